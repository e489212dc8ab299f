package com.jalnolio.common.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolio.c.R;

/**
 * The error screen that NetworkActivity shows when a page could not load; its button asks the
 * activity to retry.
 */
public class LoadErrorFragment extends Fragment {

	public static LoadErrorFragment newInstance() {
		return new LoadErrorFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_fragment_load_error, container, false);
		view.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof NetworkErrorClickListener) {
					((NetworkErrorClickListener) getActivity()).onNetworkErrorClick();
				}
			}
		});
		return view;
	}
}
