package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnolio.common.view.BaseFragment;

/**
 * One tab of ProjectDetailActivity, for the project manager (type 1) or the foreman (type 3); the
 * type is kept in the arguments. It shows an empty pane: the screen passes no project to show.
 */
public class ProjectDetailFragment extends BaseFragment {

	public static ProjectDetailFragment newInstance(int type) {
		ProjectDetailFragment fragment = new ProjectDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
