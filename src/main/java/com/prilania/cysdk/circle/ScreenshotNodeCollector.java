/*
 * Traversal visitor that collects view nodes with visible description text into a list supplied by
 * the caller. It attaches to each collected node a parcel holding the node's global bounds scaled
 * by the standard ratio, and it records the largest TextView text size seen. The target node is
 * always accepted; other nodes must pass both the base rule and the AbsListView check in
 * AppHelper.
 */
package com.prilania.cysdk.circle;

import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.TextView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.beans.ScreenshotParcelable;
import com.prilania.cysdk.collection.ViewNode;

import java.util.List;

class ScreenshotNodeCollector extends TraverseViewNode {

    @Override
    public boolean accept(ViewNode node) {
        return node == mViewNode || (
                super.accept(node) && !AppHelper.checkViewOrParentIsAbsListViewIsClickable(node.mView)
        );
    }

    private EditWindowAq mEditWin;
    private ViewNode mViewNode;
    private List<ViewNode> mViewNodes;

    float mTextSize;

    /**
     * Scratch buffers reused for every visited node; each node's bounds are copied out as strings,
     * so reuse carries nothing between parcels.
     */
    int [] loc ;
    Rect rect ;

    ScreenshotNodeCollector(EditWindowAq editWin, ViewNode viewNode, List<ViewNode> viewNodes) {
        this.mEditWin = editWin;
        this.mViewNode = viewNode;
        this.mViewNodes = viewNodes;
        mTextSize = 0;

        loc = new int [2] ;
        rect = new Rect() ;
    }


    @Override
    public void visitNode(ViewNode viewNode) {
        // isGraphic needs at least one printable non-space character, so a description made only
        // of spaces is skipped.
        if (!TextUtils.isEmpty(viewNode.viewDesc) && TextUtils.isGraphic(viewNode.viewDesc)) {

            if(viewNode.mView instanceof TextView){
                float txtSize = ((TextView) viewNode.mView).getTextSize() ;
                if(txtSize >mTextSize){
                    mTextSize = txtSize ;
                }
            }

            double ratio = CircleViewHelper.getRatioStandard();

            ScreenshotParcelable parcelable = new ScreenshotParcelable();


            AppHelper.getViewAreaInGlobal(viewNode.mView,rect,viewNode.locationIsOrigin,loc) ;
            // Each edge is scaled and then truncated; for example, a left of 301 with a ratio of
            // 0.5 gives the string 150.
            parcelable.left = String.valueOf((int) (rect.left * ratio));
            parcelable.top = String.valueOf((int) (rect.top * ratio));
            parcelable.width = String.valueOf((int) (rect.width() * ratio));
            parcelable.height = String.valueOf((int) (rect.height() * ratio));

            viewNode.parcel = parcelable ;

            mViewNodes.add(viewNode);
        }
    }
}
