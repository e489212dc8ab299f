/*
 * Traversal callbacks used while the pointer moves. checkPointInView reports whether a visible
 * node's global area contains the tip window's current point. collectViewNode adds each qualifying
 * node to the tip window's node list. Every visible check overwrites the tip window's shared
 * current-view rect.
 */
package com.prilania.cysdk.circle;

import android.text.TextUtils;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.collection.ViewNode;

/**
 * Description: 检查viewNode,看是否可以点击
 */

class CheckViewNodeMove extends TraverseViewNode {

    private CircleTipWindow circleTipWindow;

    CheckViewNodeMove(CircleTipWindow circleTipWindow) {
        this.circleTipWindow = circleTipWindow;
    }

    @Override
    public boolean checkPointInView(ViewNode viewNode) {
        boolean flag = false;
        boolean visible = CircleTipWindow.checkViewIsVisibleToUser(viewNode.mView);
        if (visible) {
            // Fills the shared current-view rect in place, then tests the tip window's point
            // against it; an invisible view skips both steps and returns false.
            AppHelper.getViewAreaInGlobal(viewNode.mView, circleTipWindow.getCurViewRect(), viewNode.locationIsOrigin);
            flag = circleTipWindow.getCurViewRect().contains(circleTipWindow.getPoint().x, circleTipWindow.getPoint().y);
        }
        return flag;
    }

    @Override
    public void collectViewNode(ViewNode viewNode) {
        boolean listItemClickable = AppHelper.checkViewOrParentIsAbsListViewIsClickable(viewNode.mView);
        // Because && binds tighter than ||, a node qualifies either when it or a parent list is
        // clickable, or when its flag is false and it has a description.
        if (listItemClickable || !viewNode.flag && !TextUtils.isEmpty(viewNode.viewDesc)) {

            circleTipWindow.getViewNodes().add(viewNode);
        }
    }
}
