/*
 * Orders view nodes so that nodes whose view is not an AdapterView come before nodes whose view is
 * one.
 */
package com.prilania.cysdk.circle;

import android.widget.AdapterView;

import com.prilania.cysdk.collection.ViewNode;

import java.util.Comparator;

class ComparateByAdapterView implements Comparator<ViewNode>{

    private CircleTipWindow tipWindow ;

    ComparateByAdapterView(CircleTipWindow window){
        tipWindow = window ;
    }

    @Override
    public int compare(ViewNode viewNode, ViewNode other) {

        int rank ;
        if (viewNode.mView instanceof AdapterView) {
            rank = -1;
        } else {
            rank = 1;
        }
        // Each rank is -1 or 1, so the result is 0 for two of the same kind, 2 when only viewNode
        // is an AdapterView (it sorts later) and -2 in the reverse case.
        return (other.mView instanceof AdapterView ? -1 : 1) - rank;
    }
}
