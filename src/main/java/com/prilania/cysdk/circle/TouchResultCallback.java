/*
 * A result callback that keeps a CircleManager; onResult takes a node list and has an empty body.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.collection.ResultCallback;

import java.util.List;

class TouchResultCallback implements ResultCallback {

    private CircleManager circleManager;

    TouchResultCallback(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void onResult(List nodes) {
    }
}
