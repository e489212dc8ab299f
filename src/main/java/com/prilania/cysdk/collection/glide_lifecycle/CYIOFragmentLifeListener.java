/*
 * Attaches page-tracking lifecycle callbacks to an activity or fragment and records fragment-name
 * changes in static fields of ConstansTools. The static get factories build an instance whose
 * constructor picks the target: a fragment gets its own callback, while an activity gets a
 * callback for its first user-visible support fragment if there is one, or else an activity
 * callback. When a fragment callback's onCreate runs, the previous current name moves to last, the
 * new class name becomes current, and a page-change log task is queued; onDestroy clears both
 * names. Because the names are static, every callback instance reads and overwrites the same pair.
 */
package com.prilania.cysdk.collection.glide_lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.PageChangeForFragmentLogRunnable;
import com.prilania.cysdk.utils.ConstansTools;
import com.prilania.cysdk.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CYIOFragmentLifeListener {

    /**
     * Remembers which support fragment managers already have the global callbacks; weak keys let
     * an entry go once its manager is garbage collected.
     */
    private static final Map<FragmentManager, Boolean> registeredManagers =
            new WeakHashMap<FragmentManager, Boolean>();

    private CYIOFragmentLifeListener(Fragment fragment) {
        initActivyOrFragment(fragment);
    }

    private CYIOFragmentLifeListener(android.app.Fragment fragment) {
        initActivyOrFragment(fragment);
    }

    private CYIOFragmentLifeListener(Activity activity) {
        initActivyOrFragment(activity);
    }

    private void initActivyOrFragment(Fragment fragment) {
        if (fragment != null) {
            Lifecycle.observe(fragment,
                    new FragmentLifeCycleV4(fragment));
        }
    }

    private void initActivyOrFragment(android.app.Fragment fragment) {
        if (fragment != null) {
            Lifecycle.observe(fragment,
                    new FragmentLifeCycle(fragment));
        }
    }

    /**
     * When the activity shows a visible support fragment, that fragment is observed instead of the
     * activity, so tracking is by fragment name; a plain Activity or an activity with no such
     * fragment falls back to activity callbacks.
     */
    private void initActivyOrFragment(Activity activity) {
        Fragment fragment = hasFragment(activity);
        if (fragment != null) {
            Lifecycle.observe(fragment, new FragmentLifeCycleV4(fragment));
        } else {
            Lifecycle.observe(activity, new ActivityLifecycle());
        }
    }

    /**
     * Returns the first fragment, in getFragments order, that is non-null with a true user-visible
     * hint, or null for any activity that is not an AppCompatActivity. Fragments keep the default
     * hint of true unless setUserVisibleHint(false) was called, so with [null, A (hint false), B]
     * the result is B. A manager whose fragments all fail the test is not registered.
     */
    public static Fragment hasFragment(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
            List<Fragment> fragmentList = manager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment fragment = fragmentList.get(i);
                if (fragment != null && fragment.getUserVisibleHint()) {
                    // Registered before returning, and only when a match exists; true also covers
                    // nested child fragments. Each fragment manager is registered only once.
                    if (!registeredManagers.containsKey(manager)) {
                        registeredManagers.put(manager, Boolean.TRUE);
                        manager.registerFragmentLifecycleCallbacks(new FragmentLifecycleCallBackForV4(), true);
                    }
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Each call builds a new instance and runs the constructor's observe step again, with no check
     * for an earlier call on the same activity.
     */
    public static CYIOFragmentLifeListener get(Activity activity) {
        return new CYIOFragmentLifeListener(activity);
    }

    public static CYIOFragmentLifeListener get(Fragment fragment) {
        return new CYIOFragmentLifeListener(fragment);
    }

    public void doRequest() {

    }

    public void stopRequest() {

    }

    /**
     * Forwards create and stop to the enclosing instance's doRequest and stopRequest; the other
     * events are not used.
     */
    private class ActivityLifecycle implements ActivityLifecycleCallbacks {

        @Override
        public void onCreate() {
            CYIOFragmentLifeListener.this.doRequest();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {
            CYIOFragmentLifeListener.this.stopRequest();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {

        }
    }

    @SuppressLint("ValidFragment")
    private class FragmentLifeCycleV4 implements FragmentLifecycleCallbacks {
        private String tag = "FragmentLifeCycle";
        Fragment curentFragment;

        public FragmentLifeCycleV4(Fragment fragment) {
            this.curentFragment = fragment;
        }


        @Override
        public void onCreate() {
            // Hidden fragments change no names and queue no report.
            if (!curentFragment.isHidden()) {
                String tempCurrentFragmentName = curentFragment.getClass().getName();
                // Names compare case-insensitively. With current "" the else branch sets current
                // to the new name and leaves last untouched; with current A and new B, last
                // becomes A and current B; with current A and new A, only current is rewritten.
                if (!"".equalsIgnoreCase(ConstansTools.currentFragmentName) &&
                        !tempCurrentFragmentName.equalsIgnoreCase(ConstansTools.currentFragmentName)) {
                    ConstansTools.lastFragmentName = ConstansTools.currentFragmentName;
                    ConstansTools.currentFragmentName = tempCurrentFragmentName;
                } else {
                    ConstansTools.currentFragmentName = tempCurrentFragmentName;
                }
                // Queued only after both names are updated.
                uploadReport();

                LogUtil.e(tag, "oncreate() \n 当前页面名---->" + ConstansTools.currentFragmentName);
                LogUtil.e(tag, "oncreate() \n 上个页面名---->" + ConstansTools.lastFragmentName);
            }
        }

        private void uploadReport() {
            // Hands this fragment and this callback to ExecutorManager as a page-change log task,
            // one per non-hidden onCreate.
            ExecutorManager.add(new PageChangeForFragmentLogRunnable(curentFragment, this, true, false));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }


        @Override
        public void onDestroy() {
            // Clearing both names makes the next onCreate take the else branch, so the following
            // page starts with an empty last name.
            ConstansTools.currentFragmentName = "";
            ConstansTools.lastFragmentName = "";
        }


        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            LogUtil.e(tag, curentFragment + "hidden()");
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
        }

        @Override
        public void onCreateView() {
            LogUtil.e(tag, curentFragment + "onCreateView()");

        }

        @Override
        public void onActivityCreated() {
            LogUtil.e(tag, curentFragment + "onActivityCreated()");
        }
    }

    @SuppressLint("ValidFragment")
    private class FragmentLifeCycle implements FragmentLifecycleCallbacks {
        private String tag = "FragmentLifeCycle";
        android.app.Fragment curentFragment;

        public FragmentLifeCycle(android.app.Fragment fragment) {
            this.curentFragment = fragment;
        }


        @Override
        public void onCreate() {
            // Hidden framework fragments are skipped just like hidden support fragments.
            if (!curentFragment.isHidden()) {
                String tempCurrentFragmentName = curentFragment.getClass().getName();
                if (!"".equalsIgnoreCase(ConstansTools.currentFragmentName) &&
                        !tempCurrentFragmentName.equalsIgnoreCase(ConstansTools.currentFragmentName)) {
                    ConstansTools.lastFragmentName = ConstansTools.currentFragmentName;
                    ConstansTools.currentFragmentName = tempCurrentFragmentName;
                } else {
                    ConstansTools.currentFragmentName = tempCurrentFragmentName;
                }
                uploadReport();

                LogUtil.e(tag, "oncreate() \n 当前页面名---->" + ConstansTools.currentFragmentName);
                LogUtil.e(tag, "oncreate() \n 上个页面名---->" + ConstansTools.lastFragmentName);
            }
        }

        private void uploadReport() {
            ExecutorManager.add(new PageChangeForFragmentLogRunnable(curentFragment, this, true, false));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }


        @Override
        public void onDestroy() {
            // Any destroy, even of a fragment that is no longer current, resets the shared names
            // for both fragment kinds.
            ConstansTools.currentFragmentName = "";
            ConstansTools.lastFragmentName = "";
        }


        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            LogUtil.e(tag, curentFragment + "hidden()");
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
        }

        @Override
        public void onCreateView() {
            LogUtil.e(tag, curentFragment + "onCreateView()");

        }

        @Override
        public void onActivityCreated() {
            LogUtil.e(tag, curentFragment + "onActivityCreated()");
        }
    }

}
