/*
 * Runs a question-and-answer search screen. Pressing the keyboard's search action with a term
 * saves the term to the QA search history, resets to page 1 and requests matching questions, which
 * fill a pull-to-refresh list. Pull-down reloads page 1, and pull-up fetches the page held in the
 * shared counter p, which advances only when a page returns rows. Before any search, saved history
 * terms are shown, and they can all be cleared after a confirmation dialog. Scrolling more than
 * twice the screen height shows an ask-a-question bar and gives the result list a bottom margin,
 * using layout params read in initData.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SearchManager;
import com.jalnolio.c.qa.adapter.QASearchHistoryRecyclerAdapter;
import com.jalnolio.c.qa.adapter.QASearchRecyclerAdapter;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QASearchActivity extends BaseActivity {
	private final static String TAG = QASearchActivity.class.getSimpleName();

	public static final int RESULT_QASEARCH = 2;
	View tvSearchCancel;
	EditText etSearchContent;
	private PullToRefreshRecyclerView rvSearchResult;
	private QASearchRecyclerAdapter mQAnswerAdapter;

	View rlHistory;
	RecyclerView rvHistory;
	QASearchHistoryRecyclerAdapter historyAdapter;
	View tvCleanHistory;
	View llEmptyView;

	/**
	 * Page number sent with the next request. It is 1 for the first page, set back by resetPage
	 * and raised by one after each response that has rows.
	 */
	int p = 1;

	/**
	 * Results loaded so far across all pages. The list is cleared when a page-1 response arrives
	 * and is handed whole to the adapter after every response.
	 */
	private List<QuestionAnswerEntity> qAnswerList = new ArrayList<>();
	View btnAsk;
	private View rlAskQuestion;
	private View tvAskQuestion;
	/**
	 * Screen height in pixels, read in initData. The ask bar appears once the scroll total passes
	 * twice this value.
	 */
	private int mScreenHeight;
	/**
	 * Running sum of vertical scroll deltas since the last page-1 load. Scrolling up subtracts, so
	 * the sum can fall back below the threshold and hide the bar again.
	 */
	private int mAddHeight;
	/**
	 * Margin state last applied, so setSearchResultHeight touches the layout params only when the
	 * state flips.
	 */
	boolean isShowAsk = false;

	/**
	 * Result list layout params, fetched once in initData. bottomMargin is 36dp in pixels, for
	 * example 108 px on a screen with density 3.
	 */
	RelativeLayout.LayoutParams params;
	int bottomMargin;
	List<String> mHistories = new ArrayList<String>();

	public static void start(Context context) {
		Intent starter = new Intent(context, QASearchActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_search);
		// initData must run after initWidget, because it reads the result list's layout params and
		// fills the history adapter that initWidget creates.
		initWidget();
		initData();
		initListener();
	}

	@Override
	public void initWidget() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tvSearchCancel = findViewById(R.id.tvSearchCancel);
		etSearchContent = (EditText) findViewById(R.id.etSearchContent);
		rvSearchResult = (PullToRefreshRecyclerView) findViewById(R.id.rvSearchResult);
		rvSearchResult.setVisibility(View.GONE);
		rvSearchResult.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
		mQAnswerAdapter = new QASearchRecyclerAdapter(QASearchActivity.this, inflater);
		rvSearchResult.getRefreshableView().setAdapter(mQAnswerAdapter);

		rlHistory = findViewById(R.id.rlHistory);
		rlHistory.setVisibility(View.GONE);
		rvHistory = (RecyclerView) findViewById(R.id.rvHistory);
		rvHistory.setLayoutManager(new LinearLayoutManager(this));
		historyAdapter = new QASearchHistoryRecyclerAdapter(this, inflater);
		rvHistory.setAdapter(historyAdapter);
		tvCleanHistory = findViewById(R.id.tvCleanHistory);

		llEmptyView = findViewById(R.id.llEmptyView);
		llEmptyView.setVisibility(View.GONE);

		btnAsk  = findViewById(R.id.btnAsk);
		rlAskQuestion = findViewById(R.id.to_ask_question);
		tvAskQuestion = findViewById(R.id.tvAskQuestion);
		rlAskQuestion.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		tvSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed (returns true). Any other action returns
				// false so the default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					//执行搜索内容
					String key = v.getText().toString();
					// An empty term only shows a toast. Nothing is saved and no request is sent.
					if(TextUtils.isEmpty(key)){
						ToastUtil.show("请输入要查询的词");
					}else{//有搜索内容
						//保存搜索历史
						showBar();
						SearchManager.saveHistory(SearchManager.SEARCH_QA,key);
						// The page must be reset before the request, so the response is treated as
						// page 1: old results are cleared and the list scrolls to the top.
						resetPage();
						searchResult(key);
						rlHistory.setVisibility(View.GONE);
					}
					return true;
				}
				return false;
			}
		});

		rvSearchResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				resetPage();
				searchResult(etSearchContent.getText().toString());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// The request uses the current p, which already points past the last page that
				// returned rows, and whatever text the field holds now.
				searchResult(etSearchContent.getText().toString());
			}
		});

		rvSearchResult.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy is positive when scrolling down and negative when scrolling up, so this sum
				// tracks the net distance.
				mAddHeight +=dy;
				//如果滑动的距离超过屏幕高度的两倍
				if(mAddHeight > mScreenHeight * 2){
					//显示底部
					rlAskQuestion.setVisibility(View.VISIBLE);
					// For example, on a 1920 px tall screen the bar appears once the sum exceeds
					// 3840 px and hides again when it drops to 3840 or below.
					setSearchResultHeight(true);
				}else{//不显示
					rlAskQuestion.setVisibility(View.GONE);
					setSearchResultHeight(false);
				}
			}
		});
		btnAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionCreateActivity.showActivity(QASearchActivity.this);
			}
		});
		tvAskQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionCreateActivity.showActivity(QASearchActivity.this);
			}
		});
		tvCleanHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog's OK button clears the history. Dismissing the dialog leaves it
				// intact.
				NiftyDialog dialog = NiftyDialog.newInstance(QASearchActivity.this);
				dialog.withMessage("您确认删除所有的历史记录吗？").withBtnOkClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cleanHistories();
					}
				}).show();
			}
		});
	}

	/**
	 * Switches the result list's bottom margin between 0 and bottomMargin. It re-applies the
	 * params only on a change of state, so repeated scroll events do not trigger a layout request
	 * each time.
	 */
	private void setSearchResultHeight(boolean isShow){
		if(isShowAsk != isShow){
			if(!isShow){
				params.bottomMargin = 0;
			}else{
				params.bottomMargin=bottomMargin;
			}
			rvSearchResult.setLayoutParams(params);
			isShowAsk = isShow;
		}
	}

	public void searchResult(String key) {
		String uCode = AccountManager.getInstance().getUcode();
		// Only the key and p change between calls. Every other argument is fixed.
		API.me().questionlist(uCode, 4, key, 0, "1", "", p).go(new Callback<QuestionListEntity>() {
			@Override
			public void onFinish(QuestionListEntity rsp) {
				dismissBar();
				rvSearchResult.onRefreshComplete();
				// This is captured before p is raised, so the clearing and scroll reset below
				// still treat the response as page 1.
				boolean firstPage = p == 1;
				if(firstPage){
					qAnswerList.clear();
				}
				// A null or empty page leaves p unchanged and allows only pull-down from then on.
				if(rsp.list != null && rsp.list.size() > 0){
					qAnswerList.addAll(rsp.list);
					p ++;
					// A page shorter than 20 rows is taken as the last one, so pull-up loading is
					// turned off; a full page turns it back on.
					if(rsp.list.size() < 20){
						rvSearchResult.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						rvSearchResult.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}else{
					rvSearchResult.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// On page 1 the list jumps to the top and the scroll distance restarts from 0.
				// Later pages keep the current position.
				if(firstPage){
					rvSearchResult.getRefreshableView().scrollToPosition(0);
					mAddHeight = 0;
				}
				mQAnswerAdapter.setList(qAnswerList);
				// With any rows, the history panel is hidden and the result list is shown. With
				// none, only the empty view is made visible.
				if(!qAnswerList.isEmpty()){
					//搜索到结果
					rlHistory.setVisibility(View.GONE);
					rvSearchResult.setVisibility(View.VISIBLE);
					llEmptyView.setVisibility(View.GONE);
				}else{
					llEmptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(int errCode, String msg) {
				// After an error p is not raised, so the next pull requests the same page again.
				dismissBar();
				rvSearchResult.onRefreshComplete();
				ToastUtil.showLongToast(App.getContext(), msg);
			}

			@Override
			public void onNetworkError(boolean isTimeOut) {
				dismissBar();
				rvSearchResult.onRefreshComplete();
				ToastUtil.showError(isTimeOut);
			}
		});
	}

	/**
	 * Only fills the input field. No search is started until the search action is pressed.
	 */
	public void setSearchContent(String key){
		etSearchContent.setText(key);
	}

	//删除历史
	public void delHistory(String key){
		SearchManager.cleanItemHistory(SearchManager.SEARCH_QA, key);
	}


	public void cleanHistories(){
		// Reloading after clearing hides the history panel, because the stored list is now empty.
		SearchManager.cleanHistory(SearchManager.SEARCH_QA);
		showHistoryView();
	}

	@Override
	public void initData() {
		params = (RelativeLayout.LayoutParams) rvSearchResult.getLayoutParams();
		bottomMargin = (int) Util.dp2Px(this, 36.0F);
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		showHistoryView();
	}

	public void showHistoryView(){
		mHistories.clear();
		// The field is replaced by the list returned from the store, which the adapter then shows.
		mHistories = SearchManager.getHistory(SearchManager.SEARCH_QA);
		if (mHistories.size() > 0) {
			rlHistory.setVisibility(View.VISIBLE);
			historyAdapter.setlist(mHistories);
		}else{
			rlHistory.setVisibility(View.GONE);
		}
	}

	public void resetPage(){
		p = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page timing under the class name. onPause ends it with the same
		// name.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
