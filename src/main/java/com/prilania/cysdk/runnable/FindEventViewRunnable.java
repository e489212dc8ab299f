/*
 * Runs the view-node lookup on the given HViewGroup's message processor, passing false and the
 * stored location array.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.collection.HViewGroup;

public class FindEventViewRunnable extends BaseRunnable{
    private HViewGroup hviewGroup;
    private int[] loc;

    public FindEventViewRunnable(HViewGroup hviewGroup,int[] loc){
        this.hviewGroup=hviewGroup;
        this.loc=loc;
    }
    @Override
    public void doRun() {
        hviewGroup.getMessageProcessor().findViewNode(false, loc);
    }
}
