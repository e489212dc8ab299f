/*
 * Walks a view tree and adds a MaskView to the TagsWindow over each visited node that matches a
 * tag. When a node is selected, only matches of that node are masked, each with a hit background
 * and a short fade-in. Otherwise nodes are matched against every entry of the window's list and
 * masked with the tag background.
 */
package com.prilania.cysdk.circle;

import android.graphics.Rect;
import android.view.animation.AlphaAnimation;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.collection.ViewNode;

import java.util.Iterator;

class TagMaskTraverser extends TraverseViewNode {
    private TagsWindow tagsWindow;

    TagMaskTraverser(TagsWindow tagsWindow) {
        this.tagsWindow = tagsWindow;
    }

    @Override
    public void visitNode(ViewNode curNode) {
        // When getSelectedNode() is non-null only that one node is matched. Otherwise each list entry is
        // tried in turn, so a node that matches two entries gets two masks.
        if (tagsWindow.getSelectedNode() != null) {
            ViewNode selectedNode = tagsWindow.getSelectedNode();
            if (isMatch(selectedNode, curNode)) {
                addHitMask(curNode);
            }
        } else {
            Iterator iterator = tagsWindow.getList().iterator();
            while (iterator.hasNext()) {
                ViewNode node = (ViewNode) iterator.next();
                if (isMatch(node, curNode)) {
                    addHitMask(curNode);
                }
            }
        }
    }

    void addHitMask(ViewNode node) {
        MaskView maskView = new MaskView(tagsWindow.getContext());
        if (tagsWindow.getSelectedNode() != null) {
            maskView.setBackgroundDrawable(PackageHelper.getDrawableResVal("cydata_hit_view_bg"));
        } else {
            maskView.setBackgroundDrawable(PackageHelper.getDrawableResVal("cydata_tags_mask_bg"));
        }
        // The mask is added before setMaskRect because that method edits the layout params the
        // view gets when it is added to the window.
        tagsWindow.addView(maskView);
        Rect rect = new Rect();
        AppHelper.getViewAreaInGlobal(node.mView, rect, node.locationIsOrigin);
        maskView.setMaskRect(rect);
        if (tagsWindow.getSelectedNode() != null) {
            // Fades from transparent to opaque over 150 ms, beginning 30 ms after the animation
            // starts.
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(150);
            animation.setStartOffset(30);
            maskView.startAnimation(animation);
        }
    }

    boolean isMatch(ViewNode dest, ViewNode src) {
        // dest is the tag and src the visited node: the xpaths must match, a null tag description
        // matches any description, and a tag index of -2 matches any index, e.g. a tag index of 3
        // matches only nodes at index 3.
        return AppHelper.match(dest.xpath, src.xpath)
                && (dest.viewDesc == null || dest.viewDesc.equals(src.viewDesc))
                && (dest.viewIndexInViewGroup == -2 || dest.viewIndexInViewGroup == src.viewIndexInViewGroup);
    }
}
