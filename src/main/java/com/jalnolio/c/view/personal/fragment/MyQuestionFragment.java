/*
 * Lists the questions the current account has asked, paged through API.me().myquestionanswer with
 * pull-to-refresh. Unlike the two collection lists, it shows its own NiftyProgressBar instead of
 * showBar. Its empty state is the in-layout llEmptyView, which showState swaps with the list by
 * visibility, and its button opens QuestionCreateActivity. pageNo and the adapter's list change
 * only when a non-empty page arrives; a page with fewer than 20 entries, or an empty page, turns
 * off pull-up.
 */
package com.jalnolio.c.view.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.activity.QuestionCreateActivity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.view.personal.adapter.MyQuestionAnswerAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问题列表
 */
public class MyQuestionFragment extends BaseFragment {

	private static final String TAG = MyQuestionFragment.class.getSimpleName();

	private View rootView;
	private PullToRefreshListView listView;
	private ImageView ivEmptyImg;
	private TextView tvEmptyText;
	private Button btnEmpty;
	/**
	 * Holds every loaded page in order; page 1 clears it, and the same instance is handed to the
	 * adapter.
	 */
	private List<QuestionAnswerEntity> tempQuestionAnswerEntities = new ArrayList<QuestionAnswerEntity>();
	private MyQuestionAnswerAdapter adapter;
	private LinearLayout llEmptyView;
	private NiftyProgressBar mProgressbar;

	/**
	 * Next page to request; it advances only after a non-empty response.
	 */
	private int pageNo = 1;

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
		// adapter exists by now because onCreateView runs initData before the first onResume.
		if (CC.allowQuery(MyQuestionFragment.class)||adapter.isEmpty()) {
			// Pull-up is turned back on before reloading, since an earlier short page may have
			// disabled it.
			listView.setMode(Mode.BOTH);
			pageNo = 1;
			mProgressbar.show();
			populateData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initWidget(View view) {
		// Built once in initWidget, so it exists before onResume shows it; the callbacks still
		// null-check it before dismissing.
		mProgressbar = NiftyProgressBar
				.newInstance(getActivity())
				.withMessage(getString(R.string.progress_bar_loading_text));
		listView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		// 空载设计页面
		llEmptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
		// Hidden until the first showState call decides between the list and the empty layout.
		llEmptyView.setVisibility(View.GONE);
		ivEmptyImg = (ImageView) view.findViewById(R.id.ivEmptyImg);
		tvEmptyText = (TextView) view.findViewById(R.id.tvEmptyText);
		btnEmpty = (Button) view.findViewById(R.id.btnEmpty);
	}

	private void initData() {
		adapter = new MyQuestionAnswerAdapter(getActivity(),true);
		listView.setAdapter(adapter);
		// 空页面的设计
		ivEmptyImg.setImageResource(R.drawable.icon_empty_myqa);
		// The empty-state image and texts are set once here, because this layout is reused rather
		// than inflated again.
		tvEmptyText.setText("您还没有提交过问题哦");
		btnEmpty.setText("立即提问");
	}

	private void initListener() {
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				listView.setMode(Mode.BOTH);
				pageNo = 1;
				populateData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				populateData();
			}
		});
		btnEmpty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QuestionCreateActivity.showActivity(getActivity());
			}
		});
	}

	private void populateData() {
		String ucode = AccountManager.getInstance().getUcode();
		// The second argument is passed as the fixed value 1.
		API.me().myquestionanswer(ucode, 1, pageNo)
				.go(new Callback<List<QuestionAnswerEntity>>() {

					@Override
					public void onFinish(List<QuestionAnswerEntity> result) {
						/************** 下拉刷新 **************************/
						if (mProgressbar != null)
							mProgressbar.dismiss();
						// 完成下拉刷新
						listView.onRefreshComplete();
						/************** 下拉刷新 **************************/
						if (pageNo == 1) {
							tempQuestionAnswerEntities.clear();
						}
						// For example, page 1 with 20 entries makes pageNo 2 and keeps Mode.BOTH;
						// a later empty page switches to PULL_FROM_START and leaves pageNo at 2.
						if (!result.isEmpty()) {
							tempQuestionAnswerEntities.addAll(result);
							pageNo++;
							adapter.setList(tempQuestionAnswerEntities);
							if (result.size()<20) {
								listView.setMode(Mode.PULL_FROM_START);
							}
						}else {
							listView.setMode(Mode.PULL_FROM_START);
						}
						showState();
					}

					@Override
					public void onError(int code, String message) {
						if (mProgressbar != null)
							mProgressbar.dismiss();
						listView.onRefreshComplete();
						// Uses the activity as the toast context, where the other two lists use
						// App.getContext().
						ToastUtil.showLongToast(getActivity(), message);
						// Re-evaluated on errors so a failed first load shows the empty layout
						// instead of a blank list.
						showState();
					}

					@Override
					public void onNetworkError(boolean isNetworkError) {
						if (mProgressbar != null)
							mProgressbar.dismiss();
						listView.onRefreshComplete();
						ToastUtil.showError(isNetworkError);
						showState();
					}
				});
	}

	public void showState() {
		// Runs after every response and sets both visibilities each time, so the empty layout
		// hides again once entries arrive.
		if (tempQuestionAnswerEntities != null
				&& tempQuestionAnswerEntities.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			llEmptyView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			llEmptyView.setVisibility(View.VISIBLE);
		}
	}

}
