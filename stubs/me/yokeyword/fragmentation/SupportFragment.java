// Stand-in for SupportFragment of the Fragmentation library (me.yokeyword.fragmentation, 0.7-era
// API, which the app's obfuscated a.a.a.h stands for): a fragment of a SupportActivity's stack
// that can start others for a result.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    protected SupportActivity _mActivity;

    int requestCode;
    SupportFragment resultTarget;
    int resultCode = RESULT_CANCELED;
    Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onEnterAnimationEnd();
                }
            }
        });
    }

    /** Called once the fragment has come on screen (there are no enter animations here). */
    protected void onEnterAnimationEnd() {
    }

    /** Back was pressed while this fragment is on top: true if it handled it, false to let it be popped. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        _mActivity.startForResult(this, toFragment, requestCode);
    }

    /** The result handed to the starting fragment when this one is popped. */
    public void setFramgentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }
}
