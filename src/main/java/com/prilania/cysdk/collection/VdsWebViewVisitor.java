/*
 * Tree visitor that, for each node whose view is a WebView with a tag that
 * VdsManager.viewTagIsVdsjsHelper accepts, posts a ViewNodeRunnable to the UI handler.
 */
package com.prilania.cysdk.collection;

import android.view.View;
import android.webkit.WebView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.UIHandler;

class VdsWebViewVisitor extends TraverseViewNode
{
    public VdsManager vdsManager;

    VdsWebViewVisitor(VdsManager vdsManager)
    {
        this.vdsManager = vdsManager;
    }

    @Override
    public void visitNode(ViewNode viewNode)
    {
        View view = viewNode.mView;
        if ((view instanceof WebView) && VdsManager.viewTagIsVdsjsHelper((WebView) view))
        {
            UIHandler.postRun(new ViewNodeRunnable(this, viewNode));
        }
        else if (SlideViewHelper.viewIsWebView(viewNode.mView) && VdsManager.viewTagIsVdsjsHelper(viewNode.mView))
        {
        }
    }

}
