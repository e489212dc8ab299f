package com.prilania.cysdk.circle;

import com.prilania.cysdk.collection.PCollClassAj;

import java.util.List;

class PCircleClassM implements PCollClassAj {

    private CircleManager circleManager;

    PCircleClassM(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void onResult(List nodes) {
    }
}
