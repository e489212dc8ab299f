package com.teltedor.measure.app;

import android.support.v4.app.Fragment;

/**
 * Base of the module's pages.
 */
public class BaseFragment extends Fragment {
}
