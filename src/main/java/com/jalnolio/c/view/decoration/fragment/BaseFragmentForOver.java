package com.jalnolio.c.view.decoration.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnolio.hive.util.App;
import com.jalnolio.common.view.BaseFragment;

/**
 * Base of the decoration tab and its node fragments: keeps the host activity in mActivity, the
 * app's default preferences (where the decoration screens leave their one-shot flags) in sp, and
 * tells the fragment when a FragmentTransaction shows or hides it.
 */
public abstract class BaseFragmentForOver extends BaseFragment {

    protected Activity mActivity;
    protected SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHideChange();
        } else {
            onShowChange();
        }
    }

    /** The fragment was shown again after being hidden. */
    public abstract void onShowChange();

    /** The fragment was hidden. */
    public abstract void onHideChange();
}
