/*
 * Callback that receives a raw, untyped List of results through onResult.
 */
package com.prilania.cysdk.collection;

import java.util.List;

public interface ResultCallback {
    void onResult(List results);
}
