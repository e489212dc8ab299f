/*
 * Traversal visitor that calls viewNodeInfo on each visited node; the screenshot info passed in is
 * kept in a field.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.collection.ViewNode;

class PCircleClassCu extends TraverseViewNode {

    private ScreenshotInfo screenshotInfo ;

    PCircleClassCu(ScreenshotInfo info){
        screenshotInfo = info ;
    }

    @Override
    public void visitNode(ViewNode viewNode) {
        viewNode.viewNodeInfo();
    }
}
