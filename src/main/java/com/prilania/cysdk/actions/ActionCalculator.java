/*
 * Finds, during a view-tree walk, the clickable views whose screen rectangle holds the touch point
 * set by setLoc, and prepends each one's event log to the ViewAction's click list.
 */
package com.prilania.cysdk.actions;

import android.graphics.Rect;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.collection.ViewAction;
import com.prilania.cysdk.collection.ViewNode;

/**
 * 找出点击位置 loc 下可点击的视图，把它的 Eventlog 放到 ViewAction 的点击列表；
 * 后遍历到的（更深、更靠上的）视图排在前面
 */
public class ActionCalculator extends TraverseViewNode {

    private final ViewAction viewAction;
    private int[] loc;
    private final Rect rect = new Rect();

    public ActionCalculator(ViewAction viewAction) {
        this.viewAction = viewAction;
    }

    public void setLoc(int[] loc) {
        this.loc = loc;
    }

    @Override
    public boolean checkPointInView(ViewNode viewNode) {
        // With no point set, or a view that is neither clickable nor a direct child of a list,
        // nothing is collected.
        if (loc == null || !AppHelper.checkViewOrParentIsAbsListViewIsClickable(viewNode.mView)) {
            return false;
        }
        // One Rect is reused for every node, so this object is not meant for walks on several
        // threads.
        AppHelper.getViewAreaInGlobal(viewNode.mView, rect, viewNode.locationIsOrigin);
        return rect.contains(loc[0], loc[1]);
    }

    @Override
    public void collectViewNode(ViewNode viewNode) {
        // Inserting at 0 puts the node visited last, deeper in the tree, first in the list.
        viewAction.getClickActions().add(0, viewNode.getEventLog());
    }
}
