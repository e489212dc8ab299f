/*
 * Hosts two ProjectDetailFragment instances in one container, one created with TYPE_MANAGER and
 * one with TYPE_FOREMAN, and switches between them with two tab labels. Both fragments stay added;
 * switchType hides one, shows the other and restyles the labels. The selected type survives
 * recreation through the saved instance state. onCreate must run initData before switchType,
 * because switchType uses the fragment fields that initData sets.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.fragment.ProjectDetailFragment;
import com.jalnolio.common.view.BaseActivity;

/**
 * 项目信息
 */
public class ProjectDetailActivity extends BaseActivity {
	/**
	 * These values are passed to ProjectDetailFragment.newInstance; switchType treats any type
	 * other than TYPE_MANAGER as foreman.
	 */
	public static final int TYPE_MANAGER = 1;
	public static final int TYPE_FOREMAN = 3;

	private int type = TYPE_MANAGER;

	private ImageView ivBack;
	private TextView tvManager;
	private TextView tvForeman;

	//Fragments
	private ProjectDetailFragment manager;
	private ProjectDetailFragment foreman;

	public static void start(Context context) {
		Intent starter = new Intent(context, ProjectDetailActivity.class);
		context.startActivity(starter);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		if (savedInstanceState != null) {
			// Restores the tab chosen before recreation; with no saved value the manager tab is
			// used.
			type = savedInstanceState.getInt("type", TYPE_MANAGER);
		}
		initWidget();
		initData();
		initListener();
		switchType();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override public void initWidget() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvManager = (TextView) findViewById(R.id.tvManager);
		tvForeman = (TextView) findViewById(R.id.tvForeman);
	}

	@Override public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});

		tvManager.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				type = TYPE_MANAGER;
				switchType();
			}
		});

		tvForeman.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				type = TYPE_FOREMAN;
				switchType();
			}
		});
	}

	@Override public void initData() {
		// After recreation the fragment manager restores the fragments it held, so looking them up
		// by tag avoids adding a second copy of each.
		manager = (ProjectDetailFragment) getSupportFragmentManager().findFragmentByTag("manager");
		foreman = (ProjectDetailFragment) getSupportFragmentManager().findFragmentByTag("foreman");
		if (manager != null && foreman != null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		manager = ProjectDetailFragment.newInstance(TYPE_MANAGER);
		foreman = ProjectDetailFragment.newInstance(TYPE_FOREMAN);
		// Both fragments go into the same container; switchType decides which one is visible.
		ft.add(R.id.flContainer, manager, "manager");
		ft.add(R.id.flContainer, foreman, "foreman");
		ft.commit();
	}

	private void switchType() {
		if (type == TYPE_MANAGER) {
			// The selected tab is fake bold and orange; the other is plain and grey.
			tvManager.getPaint().setFakeBoldText(true);
			tvManager.setTextColor(Color.parseColor("#ff9000"));

			tvForeman.getPaint().setFakeBoldText(false);
			tvForeman.setTextColor(Color.parseColor("#666666"));

			// Hiding rather than replacing keeps both fragments, and their state, alive between
			// switches.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(foreman);
			ft.show(manager);
			ft.commit();
		} else {
			tvManager.getPaint().setFakeBoldText(false);
			tvManager.setTextColor(Color.parseColor("#666666"));

			tvForeman.getPaint().setFakeBoldText(true);
			tvForeman.setTextColor(Color.parseColor("#ff9000"));

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(manager);
			ft.show(foreman);
			ft.commit();
		}
	}
}
