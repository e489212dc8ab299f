package com.prilania.cysdk.collection.glide_lifecycle;

/**
 * Lifecycle of one observed activity or fragment, without arguments.
 */
public interface ActivityLifecycleCallbacks {
    void onCreate();
    void onStart();
    void onStop();
    void onResume();
    void onPause();
    void onDestroy();
}
