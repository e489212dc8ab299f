/*
 * Each observe call registers an anonymous framework listener that forwards one activity's or
 * fragment's events, matched by identity, to an argument-free callback object. The listener
 * unregisters itself once that target is destroyed. Three overloads cover support fragments,
 * framework fragments and activities. Events that happened before observe was called are not
 * replayed, and each call adds another listener, so observing a target twice doubles its
 * callbacks.
 */
package com.prilania.cysdk.collection.glide_lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Forwards the lifecycle of one activity or fragment to the given callbacks, through the
 * application's or the fragment manager's own lifecycle callbacks.
 */
public class Lifecycle {

    public static void observe(final Fragment fragment, final FragmentLifecycleCallbacks cb) {
        FragmentManager manager = fragment.getFragmentManager();
        // A fragment that has no FragmentManager yet, for example before it is added, is not
        // observed, and no callback ever fires for it.
        if (manager == null) {
            return;
        }
        // recursive is false, so the listener sees only fragments held directly by this manager,
        // which includes the target because the manager came from it.
        manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                // Every fragment of the manager triggers these hooks, and the == check filters out
                // all but the observed one.
                if (f == fragment) cb.onCreate();
            }

            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f == fragment) cb.onActivityCreated();
            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, android.view.View v, Bundle savedInstanceState) {
                if (f == fragment) cb.onCreateView();
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f == fragment) cb.onStart();
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f == fragment) cb.onResume();
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                if (f == fragment) cb.onPause();
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                if (f == fragment) cb.onStop();
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f == fragment) {
                    cb.onDestroy();
                    // Unregistering comes after onDestroy, so later events from the same manager
                    // no longer reach this listener, and the manager stops holding it and the
                    // fragment it references.
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
    }

    public static void observe(final android.app.Fragment fragment, final FragmentLifecycleCallbacks cb) {
        android.app.FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            return;
        }
        // The framework variant forwards only create, start, resume, pause, stop and destroy;
        // onActivityCreated and onCreateView are never called for framework fragments.
        manager.registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(android.app.FragmentManager fm, android.app.Fragment f, Bundle savedInstanceState) {
                if (f == fragment) cb.onCreate();
            }

            @Override
            public void onFragmentStarted(android.app.FragmentManager fm, android.app.Fragment f) {
                if (f == fragment) cb.onStart();
            }

            @Override
            public void onFragmentResumed(android.app.FragmentManager fm, android.app.Fragment f) {
                if (f == fragment) cb.onResume();
            }

            @Override
            public void onFragmentPaused(android.app.FragmentManager fm, android.app.Fragment f) {
                if (f == fragment) cb.onPause();
            }

            @Override
            public void onFragmentStopped(android.app.FragmentManager fm, android.app.Fragment f) {
                if (f == fragment) cb.onStop();
            }

            @Override
            public void onFragmentDestroyed(android.app.FragmentManager fm, android.app.Fragment f) {
                if (f == fragment) {
                    cb.onDestroy();
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
    }

    public static void observe(final Activity activity, final ActivityLifecycleCallbacks cb) {
        final Application app = activity.getApplication();
        // The listener is registered on the whole application, so it receives every activity's
        // events and filters for the observed one.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                if (a == activity) cb.onCreate();
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) cb.onStart();
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) cb.onResume();
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) cb.onPause();
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) cb.onStop();
            }

            // Saving instance state is not forwarded.
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    cb.onDestroy();
                    // Unregistering after onDestroy stops the application from keeping this
                    // listener, and the destroyed activity it references, reachable.
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }
}
