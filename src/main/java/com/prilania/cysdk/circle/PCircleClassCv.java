/*
 * Traversal visitor whose visit step does nothing; it only keeps the screenshot info it was given.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.collection.ViewNode;

class PCircleClassCv extends TraverseViewNode {

    private ScreenshotInfo screenshotInfo ;

    PCircleClassCv(ScreenshotInfo info){
        screenshotInfo = info ;
    }

    @Override
    public void visitNode(ViewNode viewNode) {
    }
}
