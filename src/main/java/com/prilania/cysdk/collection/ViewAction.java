/*
 * Finds the touched element under a screen location in the current view tree and turns it into a
 * touch event. getActionEvents resets clickActions, locates the first HViewGroup of curView, hands
 * the location to the ActionCalculator and walks the tree from that group's first child. Only the
 * first Eventlog left in clickActions becomes a TouchEvent.
 */
package com.prilania.cysdk.collection;

import android.util.SparseArray;
import android.view.View;

import com.prilania.cysdk.actions.ActionCalculator;
import com.prilania.cysdk.actions.ActionStruct;
import com.prilania.cysdk.actions.TouchEvent;
import com.prilania.cysdk.actions.TraverseViewNode;
import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.beans.Eventlog;

import java.util.ArrayList;
import java.util.List;

public class ViewAction {

    private SparseArray sparseArr;
    private View curView;
    private long cutMills;
    private List<Eventlog> clickActions;
    private TraverseViewNode traverseViewNode;
    private String actName;
    private ViewNode viewNode;
    private final String rootPath;


    public ViewAction(String actName, long cutMills, View curView, String rootPath) {
        this.sparseArr = new SparseArray();
        // The calculator is given this instance, so during a traversal it can reach
        // getClickActions, getSparseArr and getActionStruct.
        this.traverseViewNode = new ActionCalculator(this);
        this.cutMills = cutMills;
        this.curView = curView;
        this.actName = actName;
        this.rootPath = rootPath;
    }

    public HViewGroup getFirstViewHViewGroupByCurView() {
        if (curView != null) {
            return DecorViewHelper.getFirstViewHViewGroup(this.curView);
        }
        return null;
    }

    /**
     * Synchronized because each call replaces the shared clickActions list. The result holds at
     * most one event, and is empty when curView is null, no HViewGroup is found or the list stays
     * empty.
     */
    public synchronized List<TouchEvent> getActionEvents(int[] loc) {
        // A fresh list per call keeps entries from an earlier traversal out of this result.
        this.clickActions = new ArrayList();
        HViewGroup hViewGroup = getFirstViewHViewGroupByCurView();
        if (hViewGroup != null) {
            if (this.traverseViewNode instanceof ActionCalculator) {
                ((ActionCalculator) this.traverseViewNode).setLoc(loc);
            }
            // The walk starts at child 0 of the group, not at the group itself.
            ViewNodeHelper.createViewNode(hViewGroup.getChildAt(0), this.rootPath, this.traverseViewNode);
        }
        ArrayList actionEvtList = new ArrayList(2);
        if (clickActions.size() > 0) {
            Eventlog tmp = clickActions.get(0);
            TouchEvent event = TouchEvent.createClckclazzA();
            event.log = tmp;
            actionEvtList.add(event);
        }
        return actionEvtList;
    }

    public ActionStruct getActionStruct(ViewNode viewnode) {
        ActionStruct actionstruct = new ActionStruct();
        actionstruct.xpath = viewnode.xpath;
        // curTime records when the struct is built, not when the touch happened.
        actionstruct.curTime = System.currentTimeMillis();
        actionstruct.index = viewnode.viewIndexInViewGroup;
        actionstruct.content = viewnode.viewDesc;
        return actionstruct;
    }

    public List<Eventlog> getClickActions() {
        return clickActions;
    }

    public SparseArray getSparseArr() {
        return sparseArr;
    }
}
