/*
 * Base visitor for the view-tree walk: by default it accepts every visible node with a non-zero
 * size and collects all of them, and subclasses override the hooks to pick and collect nodes.
 */
package com.prilania.cysdk.actions;

import android.view.View;

import com.prilania.cysdk.collection.ViewNode;

/**
 * 视图树遍历的访问者：ViewNode.checkViewNode 先问 isTraversable，
 * 对可记录的节点调用 addViewNode（先 visitNode，命中 checkPointInView 时再 collectViewNode）
 */
public abstract class TraverseViewNode {

    /** 节点可见才继续 */
    public boolean accept(ViewNode node) {
        return node != null && node.mView != null && node.mView.getVisibility() == View.VISIBLE;
    }

    /** 宽高为 0 的节点不遍历 */
    public boolean filter(ViewNode node) {
        // Expects accept to have passed first, since it does not check mView for null.
        return node.mView.getWidth() > 0 && node.mView.getHeight() > 0;
    }

    public boolean isTraversable(ViewNode node) {
        // The && order keeps filter from running on a null node or view.
        return accept(node) && filter(node);
    }

    public void visitNode(ViewNode viewNode) {
    }

    public boolean checkPointInView(ViewNode viewNode) {
        return true;
    }

    public void collectViewNode(ViewNode viewNode) {
    }

    public void addViewNode(ViewNode viewNode) {
        // visitNode runs for every node handed in, whether or not it is then collected.
        visitNode(viewNode);
        if (checkPointInView(viewNode)) {
            collectViewNode(viewNode);
        }
    }
}
