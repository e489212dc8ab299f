/*
 * Extends the activity callbacks with fragment view, activity-created, visibility-hint and
 * hidden-state events.
 */
package com.prilania.cysdk.collection.glide_lifecycle;

public interface FragmentLifecycleCallbacks extends ActivityLifecycleCallbacks {
    void onCreateView();
    void onActivityCreated();
    void setUserVisibleHint(boolean isVisibleToUser);
    void onHiddenChanged(boolean hidden);
}
