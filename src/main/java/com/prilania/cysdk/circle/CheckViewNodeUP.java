/*
 * Traversal callback run when the pointer lifts. It screens nodes with the same clickable-list or
 * unflagged-with-description rule used while moving. For each qualifying node it measures the
 * view's global area into the tip window's shared current-view rect, and keeps the node if
 * checkRect accepts that area against the part-layout rect. A kept node receives a screenshot area
 * scaled by CircleViewHelper's standard ratio and a NodeInfo holding the view type, then joins the
 * tip window's node list. Web content has a second way in, through a containment test on a rect
 * grown by 10.
 */
package com.prilania.cysdk.circle;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.cysdk.actions.NodeInfo;
import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.beans.ScreenshotParcelable;
import com.prilania.cysdk.collection.SlideViewHelper;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.utils.LogUtil;

/**
 * Description: 当抬起时候检查viewNode是否符合规范
 */

class CheckViewNodeUP extends TraverseViewNode {

    private CircleTipWindow circleTipWin;

    CheckViewNodeUP(CircleTipWindow circleTipWin) {
        this.circleTipWin = circleTipWin;
    }

    @Override
    public void collectViewNode(ViewNode viewNode) {
        boolean listItemClickable = AppHelper.checkViewOrParentIsAbsListViewIsClickable(viewNode.mView);
        if (listItemClickable || !viewNode.flag && !TextUtils.isEmpty(viewNode.viewDesc)) {
            // Overwrites the tip window's shared current-view rect; every test and screenshot
            // value below reads from it.
            AppHelper.getViewAreaInGlobal(viewNode.mView, circleTipWin.getCurViewRect(), viewNode.locationIsOrigin);

            boolean isWebViewOrHasParentIsWebView = false;//是否这个viewNode是WebView
            // A node counts as web content when its view is a WebView or when SlideViewHelper
            // reports it as one.
            if (viewNode.mView instanceof WebView || SlideViewHelper.viewIsWebView(viewNode.mView)) {
                isWebViewOrHasParentIsWebView = true;
            }

            Rect reRect = new Rect();

            // reRect is a copy of the current-view rect. Growing right and
            // bottom by 10 therefore does not change the checkRect test or the screenshot values
            // below.
            if (isWebViewOrHasParentIsWebView) {
                reRect.set(circleTipWin.getCurViewRect());
                reRect.right = circleTipWin.getCurViewRect().right + 10;
                reRect.bottom = circleTipWin.getCurViewRect().bottom + 10;
                reRect.top = circleTipWin.getCurViewRect().top;
                reRect.left = circleTipWin.getCurViewRect().left;

                // Web content passes here only if checkRectInRect accepts the grown rect against
                // the part-layout rect; otherwise the checkRect test below is the only way in.
                isWebViewOrHasParentIsWebView = isWebViewOrHasParentIsWebView
                        && circleTipWin.checkRectInRect(reRect, circleTipWin.getPartLayoutRect());
            }

            // Either the checkRect test on the unchanged current-view rect or the web-content
            // result is enough to keep the node.
            if (circleTipWin.checkRect(circleTipWin.getPartLayoutRect(), circleTipWin.getCurViewRect()) || isWebViewOrHasParentIsWebView) {
                double ratio = CircleViewHelper.getRatioStandard();
                ScreenshotParcelable screenshot = new ScreenshotParcelable();

                // Each value is the rect figure times the ratio, truncated toward zero and stored
                // as a string; for example, left 101 with ratio 0.5 gives 50.5, stored as "50".
                screenshot.left = String.valueOf((int) (circleTipWin.getCurViewRect().left * ratio));
                screenshot.top = String.valueOf((int) (circleTipWin.getCurViewRect().top * ratio));
                screenshot.width = String.valueOf((int) (circleTipWin.getCurViewRect().width() * ratio));
                screenshot.height = String.valueOf((int) (circleTipWin.getCurViewRect().height() * ratio));

                viewNode.parcel = screenshot;

                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.nodeType = AppHelper.getViewType(viewNode.mView);
                viewNode.nodeInfo = nodeInfo;

                LogUtil.i("", "===============--------------------------------找到一个匹配的====" + String.valueOf(viewNode.mView.getClass()));

                // The parent and child checks below only log, and they change nothing on the node.
                ViewParent viewParent = viewNode.mView.getParent();
                if (viewParent instanceof ListView) {
                    LogUtil.i("", "========--------------圈选的是listView");
                }

                if (viewNode.mView instanceof ViewGroup) {//是viewGroup
                    ViewGroup vpParent = (ViewGroup) viewNode.mView;
                    int childCount = vpParent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = vpParent.getChildAt(i);

                        LogUtil.i("", "========------------元素的子元素====" + String.valueOf(childView.getClass()));

                        if (childView instanceof TextView) {//获取文本内容
                            LogUtil.i("", "========------------当前圈选元素的子元素----文本内容" + ((TextView) childView).getText().toString());
                        } else if (childView instanceof ImageView) {
                            LogUtil.i("", "========------------当前圈选元素的子元素----为图片");
                        }


                    }

                }

                // The node is added to the shared list only after its parcel and nodeInfo are set.
                circleTipWin.getViewNodes().add(viewNode);
            }
        }
    }

    /**
     * Formats a rect as "(left , top , right , bottom)".
     */
    private String getRect(Rect rect) {
        return "(" + rect.left + " , " + rect.top + " , " + rect.right + " , " + rect.bottom + ")";
    }

}
