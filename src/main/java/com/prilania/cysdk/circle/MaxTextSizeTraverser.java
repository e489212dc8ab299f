/*
 * Walks a view tree and records in maxTextSize the largest text size, in pixels, of TextView nodes
 * whose description has visible characters; read maxTextSize after the traversal ends.
 */
package com.prilania.cysdk.circle;

import android.text.TextUtils;
import android.widget.TextView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.collection.ViewNode;

class MaxTextSizeTraverser extends TraverseViewNode {

    private CircleManager circleManager;
    private ViewNode targetNode;
    float maxTextSize;

    MaxTextSizeTraverser(CircleManager circleManager, ViewNode targetNode) {
        this.circleManager = circleManager;
        this.targetNode = targetNode;
        this.maxTextSize = 0f;
    }

    @Override
    public boolean filter(ViewNode curNode) {
        // The target node is always visited; any other node must pass the base filter and also
        // make AppHelper.checkViewOrParentIsAbsListViewIsClickable return false.
        if (curNode == targetNode) {
            return true;
        }
        return super.filter(curNode) && !AppHelper.checkViewOrParentIsAbsListViewIsClickable(curNode.mView);
    }

    @Override
    public void visitNode(ViewNode curNode) {
        if (!TextUtils.isEmpty(curNode.viewDesc) && TextUtils.isGraphic(curNode.viewDesc)) {
            float textSize = 0f;
            // Non-TextView nodes count as size 0, so they never raise the maximum, which starts at
            // 0.
            if (curNode.mView instanceof TextView) {
                TextView textView = (TextView) curNode.mView;
                textSize = textView.getTextSize();
            }
            if (textSize > maxTextSize) maxTextSize = textSize;
        }
    }
}
