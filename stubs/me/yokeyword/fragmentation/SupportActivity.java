// Stand-in for SupportActivity of the Fragmentation library (me.yokeyword.fragmentation, 0.7-era
// API, which the app's obfuscated a.a.a.g and app.fragment.support.FragmentHostActivity stand for):
// hosts a stack of SupportFragments in one container; back pops the top one and hands its result
// to the fragment that started it.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {
    private int containerId;

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    /** The fragment on top starts toFragment; its result comes back to that fragment's onFragmentResult. */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        startForResult(getTopFragment(), toFragment, requestCode);
    }

    void startForResult(SupportFragment from, SupportFragment toFragment, int requestCode) {
        toFragment.requestCode = requestCode;
        toFragment.resultTarget = from;
        start(from, toFragment);
    }

    private void start(SupportFragment from, SupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        ft.add(containerId, toFragment, toFragment.getClass().getName())
                .addToBackStack(toFragment.getClass().getName())
                .commit();
    }

    /** The topmost visible SupportFragment, or null. */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            if (top != null && top.resultTarget != null) {
                top.resultTarget.onFragmentResult(top.requestCode, top.resultCode, top.resultData);
            }
        } else {
            super.onBackPressed();
        }
    }
}
