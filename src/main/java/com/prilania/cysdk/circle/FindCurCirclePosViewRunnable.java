package com.prilania.cysdk.circle;

/**
 * Redraws the circled history areas over the page the circle now rests on.
 */
class FindCurCirclePosViewRunnable implements Runnable {

    private final CircleManager circleManager;

    FindCurCirclePosViewRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
        CircleTipWindow tipWindow = circleManager.getCircleTipWindow();
        if (tipWindow != null) {
            tipWindow.setTags(circleManager.getTagStore().getEventInfos());
        }
    }
}
