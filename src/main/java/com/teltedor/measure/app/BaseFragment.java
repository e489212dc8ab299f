package com.teltedor.measure.app;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the module's pages.
 */
public class BaseFragment extends Fragment {

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
