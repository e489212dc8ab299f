package com.jalnolio.common.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolio.c.R;

/**
 * The loading screen that NetworkActivity shows while a page's data is on its way.
 */
public class LoadingFragment extends Fragment {

	public static LoadingFragment newInstance() {
		return new LoadingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment_loading, container, false);
	}
}
