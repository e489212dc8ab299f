/*
 * Visits view nodes and, for each one that is a WebView or that SlideViewHelper reports as one,
 * converts every CircleAreaInfo returned by the CircleManager's tag store into JSON, then queries
 * the history-area setting on CYConfig.
 */
package com.prilania.cysdk.circle;

import android.view.View;
import android.webkit.WebView;

import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.SlideViewHelper;
import com.prilania.cysdk.collection.ViewNode;

import java.util.Iterator;

import org.json.JSONArray;

class DoH5HistoryCircleArea extends TraverseViewNode {

    private CircleManager circleManager ;

    DoH5HistoryCircleArea(CircleManager manager){
        circleManager = manager ;
    }

    @Override
    public void visitNode(ViewNode node) {
        View view = node.mView;
        if (view instanceof WebView || SlideViewHelper.viewIsWebView(view)) {
            //for historyCircle
            JSONArray array = new JSONArray();
            // The tag store is queried again for each matching node, so a screen with two web
            // views builds the array twice.
            Iterator<CircleAreaInfo> itr = circleManager.getTagStore().doCacheEventInfos().iterator() ;
            while(itr.hasNext()){
                CircleAreaInfo areaInfo = itr.next() ;
                array.put(areaInfo.toJson()) ;
            }
            CYConfig config = CYConfig.getInstance() ;
            config.isShowHistoryArea();
        }
    }
}
