package com.prilania.cysdk.circle;

import com.prilania.cysdk.collection.ResultCallback;

import java.util.List;

class PCircleClassM implements ResultCallback {

    private CircleManager circleManager;

    PCircleClassM(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void onResult(List nodes) {
    }
}
