/*
 * Shows the current account's collected question-and-answer entries in a paged pull-to-refresh
 * list through API.me().questioncollectionlist. Like the foreman list, it inflates its view once,
 * reuses it, and reloads from page 1 on resume when CC.allowQuery permits or the adapter is empty.
 * populateData turns pull-up back on before every request, and onFinish turns it off again when a
 * page has fewer than 20 entries. Error paths also call showState, so a failed first load still
 * gets the empty view, whose button sends the user to TabActivity at tab 2 and closes the hosting
 * activity.
 */
package com.jalnolio.c.view.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.adapter.MyQuestionAnswerAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏-问答列表
 */
public class MCInterlocutionFragment extends BaseFragment {

	private static final String TAG = MCInterlocutionFragment.class
			.getSimpleName();

	private View rootView;
	private PullToRefreshListView listView;
	private ArrayList<QuestionAnswerEntity> mForemanList = new ArrayList<QuestionAnswerEntity>();
	private MyQuestionAnswerAdapter adapter;

	private int pageNo = 1;

    /**
     * Belongs to the hosting activity's layout; this fragment only hides it.
     */
    CartView cvCart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_colection_list,
					null);
			initWidget(rootView);
			initData();
			initListener();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Unlike the foreman list, the cart count is not part of the reload check.
		if (CC.allowQuery(MCInterlocutionFragment.class)||adapter.isEmpty()) {
			pageNo = 1;
			showBar();
			populateData();
		}
        // Runs on every resume, whether or not a reload happens, so the activity's cart view stays
        // hidden while this page is shown.
        cvCart.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initWidget(View view) {
        cvCart = (CartView) getActivity().findViewById(R.id.cvCart);
        listView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
	}

	private void initData() {
		mForemanList = new ArrayList<QuestionAnswerEntity>();
		adapter = new MyQuestionAnswerAdapter(getActivity(),false);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				listView.setMode(Mode.BOTH);
				populateData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				populateData();
			}
		});
	}

	private void populateData() {
		// Set before each request, including pull-up, so only the latest response decides whether
		// more pages can be pulled.
		listView.setMode(Mode.BOTH);
		String ucode = AccountManager.getInstance().getUcode();
		// No page size is sent; the check against 20 below assumes the server returns 20 entries
		// per full page.
		API.me().questioncollectionlist(ucode,pageNo)
				.go(new Callback<List<QuestionAnswerEntity>>() {

					@Override
					public void onFinish(List<QuestionAnswerEntity> result) {
						if (pageNo == 1) {
							mForemanList.clear();
						}
						if (result !=null && result.size()>0) {
							mForemanList.addAll(result);
							if (result.size()<20) {
								listView.setMode(Mode.PULL_FROM_START);
							}
						}else {
							listView.setMode(Mode.PULL_FROM_START);
						}
						adapter.setList(mForemanList);
						showState();
						// Advances after any successful response, empty or not; error paths keep
						// pageNo so that a retry asks for the same page.
						pageNo ++;
						dismissBar();
						// 完成下拉刷新
						listView.onRefreshComplete();
					}

					@Override
					public void onError(int code, String message) {
						dismissBar();
						listView.onRefreshComplete();
						ToastUtil.showLongToast(App.getContext(), message);
						// A failed first load leaves the list empty, and this installs the empty
						// view with its button.
						showState();
					}

					@Override
					public void onNetworkError(boolean isNetworkError) {
						dismissBar();
						listView.onRefreshComplete();
						ToastUtil.showError(isNetworkError);
						showState();
					}
				});
	}

	public void showState() {
		if (mForemanList == null || mForemanList.size() <= 0) {
			// A new empty view is inflated on each empty call and replaces any earlier one.
			final View vEmpty = getActivity().getLayoutInflater().inflate(
					R.layout.view_empty_my_interlocution, null);
			Button btnEmpty = (Button) vEmpty.findViewById(R.id.btnEmptyView);
			btnEmpty.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到问答标签页
					TabActivity.startAtyToClearSingle(getActivity(), 2);
					// Closes the hosting activity after starting TabActivity at tab 2.
					getActivity().finish();
				}
			});
			listView.setEmptyView(vEmpty);
		}
	}

}
