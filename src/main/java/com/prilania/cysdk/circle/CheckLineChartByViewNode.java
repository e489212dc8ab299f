/*
 * A BaseRunnable whose doRun asks the EditWindowAq given at construction to check its line chart
 * data; it keeps no other state.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

/**
 * Description:通过当前节点去状态折线图最近的父节点的数据
 */

public class CheckLineChartByViewNode extends BaseRunnable {

    private EditWindowAq mEditwin;

    public CheckLineChartByViewNode(EditWindowAq editwin) {
        mEditwin = editwin;
    }

    @Override
    public void doRun() {
        mEditwin.checkLineChartData();
    }
}
