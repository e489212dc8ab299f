/*
 * Contract list for one project. The project id arrives as the "project_id" extra and is passed to
 * DecorationInfoManager.requestMyContract, and the returned list of maps fills a MyContractAdapter
 * inside a pull-to-refresh list. The first request starts in initData with the refresh indicator
 * showing, and each later pull sends the same request again.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.DecorationInfoManager;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.c.view.adapter.MyContractAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的合同
 */
public class MyContractActivity extends BaseActivity {

	public static void showActivity(Context aty, String projectId) {
		Intent it = new Intent(aty, MyContractActivity.class);
		it.putExtra("project_id", projectId);
		aty.startActivity(it);
	}
	private PullToRefreshListView mRefreshListView;
	private MyContractAdapter mAdapter;

	/**
	 * Read in initData before the first populateData; getStringExtra gives null if the activity
	 * was started without the extra.
	 */
	private String projectId;
	private ImageView mGoBack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contract);
		initWidget();
		// initData runs before initListener, so the first load is started by a direct populateData
		// call, not through the refresh listener.
		initData();
		initListener();
	}

	@Override
	public void initWidget() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mGoBack = (ImageView) findViewById(R.id.tv_goback);

	}

	@Override
	public void initListener() {
		mGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				populateData();
			}

		});
	}

	@Override
	public void initData() {
		mAdapter = new MyContractAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
		// setRefreshing shows the refresh indicator while the first request runs, and
		// onRefreshComplete in either callback clears it.
		mRefreshListView.setRefreshing();
		projectId = getIntent().getStringExtra("project_id");
		populateData();
	}

	private void populateData() {
		DecorationInfoManager.getInstance().requestMyContract(projectId, new SimpleListListener<Map<String, String>>() {
			@Override
			public void onFinish(ArrayList<Map<String, String>> list) {
				mAdapter.setList(list);
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(String message) {
				// A failure also ends the refresh; an empty message falls back to a fixed "no
				// contracts" text.
				mRefreshListView.onRefreshComplete();
				if (!TextUtils.isEmpty(message)) {
					ToastUtil.showLongToast(MyContractActivity.this, message);
				}else {
					ToastUtil.showLongToast(MyContractActivity.this, "没有合同");
				}
			}
		});
	}
}
