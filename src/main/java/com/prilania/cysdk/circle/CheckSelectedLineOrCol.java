/*
 * A BaseRunnable that builds a new ViewNode from the tip window's current node and passes it to
 * the tags window's selectViewNode. Nothing happens if the tip window has no node or the circle
 * manager has no activity.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;

import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.runnable.BaseRunnable;

/**
 * Description: 检查选择的是否行或者列
 */

class CheckSelectedLineOrCol extends BaseRunnable {

    private CircleTipWindow tipWindow;

    CheckSelectedLineOrCol(CircleTipWindow tipWindow) {
        this.tipWindow = tipWindow;
    }

    public void checkSelectLineOrcol() {
        Activity act = CircleManager.getInstance().getActivity();

        if (tipWindow.getViewNode() != null && act != null) {
            // The new node keeps the current node's position in parent, its id-key flag, and its
            // parent, x and root paths. Its view and last two arguments are null, and the next two
            // arguments are fixed at -2 and 0.
            ViewNode viewNode = new ViewNode(null, tipWindow.getViewNode().curViewPositionInParent, -2, 0,
                    true, true, true, tipWindow.getViewNode().hasIDKey,
                    tipWindow.getViewNode().parentPath, tipWindow.getViewNode().xpath,
                    tipWindow.getViewNode().rootPath, null, null);

            tipWindow.getTagsWindow().selectViewNode(viewNode);
        }
    }

    @Override
    public void doRun() {
        checkSelectLineOrcol();
    }
}
