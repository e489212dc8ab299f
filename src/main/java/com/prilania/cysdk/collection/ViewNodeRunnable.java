/*
 * Runnable carrying the visitor and view node that VdsWebViewVisitor posts to the UI handler for a
 * tagged WebView.
 */
package com.prilania.cysdk.collection;

import com.prilania.cysdk.runnable.BaseRunnable;

class ViewNodeRunnable extends BaseRunnable
{
    private VdsWebViewVisitor visitor;
    private ViewNode viewNode;

    ViewNodeRunnable(VdsWebViewVisitor visitor, ViewNode viewNode)
    {
        this.visitor = visitor;
        this.viewNode = viewNode;
    }

    @Override
    public void doRun()
    {

    }
}
