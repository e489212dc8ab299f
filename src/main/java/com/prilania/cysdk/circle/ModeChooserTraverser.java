/*
 * Traversal visitor that keeps the base acceptance rule unchanged and does nothing at each visited
 * node; the chooser passed in is only stored in a field.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.collection.ViewNode;

class ModeChooserTraverser extends TraverseViewNode{

    private CircleModeChooserDialog modeChooser ;

    ModeChooserTraverser(CircleModeChooserDialog chooser){
        modeChooser = chooser ;
    }

    @Override
    public boolean accept(ViewNode node) {
        return super.accept(node) ;
    }

    @Override
    public void visitNode(ViewNode viewNode) {}
}
