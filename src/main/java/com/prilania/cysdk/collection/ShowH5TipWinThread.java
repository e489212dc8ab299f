/*
 * Thread that, when run, passes its stored JSON node string to the circle tip window's
 * showH5NodePartLayout.
 */
package com.prilania.cysdk.collection;

import com.prilania.cysdk.circle.CircleManager;

public class ShowH5TipWinThread extends Thread
{
    private String nodeJson;

    public ShowH5TipWinThread(String nodeJson)
    {
        this.nodeJson = nodeJson;
    }

    @Override
    public void run()
    {
        CircleManager.getInstance().getCircleTipWindow().showH5NodePartLayout(nodeJson);
    }
}
