/*
 * Callback that receives a va string; AdsUtil queues it for checking.
 */
package com.prilania.cysdk.ads.listeners;

public interface LoadVaFinishListener {
    void loadVaFinish(String va);
}
