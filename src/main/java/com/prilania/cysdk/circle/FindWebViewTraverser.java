/*
 * Walks a view tree through TraverseViewNode and checks each visited node for a WebView.
 */
package com.prilania.cysdk.circle;

import android.webkit.WebView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.collection.ViewNode;

/**
 * <p>
 * 查找H5节点
 */
class FindWebViewTraverser extends TraverseViewNode {

    private CircleManager circleManager;

    FindWebViewTraverser(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void visitNode(ViewNode curNode) {

        // Only nodes whose view is a WebView are cast; every other node is passed over.
        if (curNode.mView instanceof WebView) {
            final WebView webView = (WebView) curNode.mView;
        }
    }
}
