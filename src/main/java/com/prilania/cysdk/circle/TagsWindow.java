/*
 * Builds mask patterns from saved circle areas or from one selected node, and redraws them over
 * the app's decor views. setTags and selectViewNode both end in drawTags, which removes old masks
 * and walks the view tree with a TagMaskTraverser. The traverser reads list and selectedNode back
 * through the getters, so both must be set before drawTags runs. showTagsWindow attaches this
 * layout to the window manager, using whatever floatType is set at that moment.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.collection.ViewNodeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 不可触摸的全屏浮层：在已圈选过的元素上画遮罩（TagMaskTraverser 逐个匹配视图）
 */
public class TagsWindow extends PartFrameLayout {

    private final List<ViewNode> list = new ArrayList<>();
    private ViewNode selectedNode;
    /**
     * Read only in showTagsWindow, so setFloatType must be called before the window is shown.
     */
    private int floatType = WindowManager.LayoutParams.TYPE_TOAST;

    public TagsWindow(Context context) {
        super(context);
    }

    public void setFloatType(int type) {
        this.floatType = type;
    }

    public void showTagsWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, floatType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // The title carries the package name, so windows of different apps have distinct titles.
        lp.setTitle("TagsWindow:" + getContext().getPackageName());
        ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, lp);
    }

    /** 用已保存的元素配置作为匹配模板并重画遮罩；null 时清除 */
    public void setTags(List areas) {
        list.clear();
        if (areas != null) {
            for (Object obj : areas) {
                CircleAreaInfo info = (CircleAreaInfo) obj;
                // Only "elem" areas that have a filter become patterns; every other entry is
                // dropped.
                if ("elem".equals(info.eventType) && info.filter != null) {
                    ViewNode node = new ViewNode();
                    node.xpath = info.filter.xpath;
                    node.viewDesc = info.filter.content;
                    // An empty index becomes -2, which matches any position; "3" matches only
                    // index 3. A non-numeric index throws NumberFormatException.
                    node.viewIndexInViewGroup = TextUtils.isEmpty(info.filter.index) ? -2 : Integer.parseInt(info.filter.index);
                    list.add(node);
                }
            }
        }
        drawTags();
    }

    private void drawTags() {
        clearCircleTags();
        View[] decorViews = DecorViewHelper.getDecorViews();
        // Masks are still cleared when nothing is selected, the list is empty or there are no
        // decor views; only the walk is skipped.
        if ((selectedNode != null || !list.isEmpty()) && decorViews != null) {
            ViewNodeHelper.createViewNodeByHViewGroup(decorViews, new TagMaskTraverser(this));
        }
    }

    /** 高亮与该节点同一行 / 列（同 xpath 模板）的视图 */
    public void selectViewNode(ViewNode node) {
        // A non-null selection takes precedence over the tag list in the traverser.
        selectedNode = node;
        drawTags();
    }

    public void clearCircleTags() {
        removeAllViews();
    }

    /**
     * Unlike clearCircleTags, this also drops the patterns and the selection, so a later redraw
     * draws nothing.
     */
    public void clearTags() {
        list.clear();
        selectedNode = null;
        removeAllViews();
    }

    public ViewNode getSelectedNode() {
        return selectedNode;
    }

    public List<ViewNode> getList() {
        return list;
    }
}
