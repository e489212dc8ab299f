package com.teltedor.measure.view.quotation;

import me.yokeyword.fragmentation.SupportFragment;

import android.widget.Toast;

import com.teltedor.measure.util.LogUtil2;

public class SBaseFragment extends SupportFragment {

    /**
     * Show toast
     *
     * @param message The message that to show
     */
    public void showToast(String message) {
        // Uses the host activity as context, so the fragment must be attached.
        Toast.makeText(_mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show log info
     *
     * @param tag     The tag that to query log info.
     * @param message The message that to show
     */
    public void showLog(String tag, String message) {
        LogUtil2.logDebug(tag, message);
    }
}
