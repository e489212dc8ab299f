/*
 * Pairs a readiness check with the Runnable a caller can obtain.
 */
package com.prilania.cysdk.collection;

public interface RunnableProvider
{
    public boolean isReady();
    public Runnable getRunnable();
}
