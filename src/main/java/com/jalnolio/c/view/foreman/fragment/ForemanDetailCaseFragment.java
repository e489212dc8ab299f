/*
 * Shows a foreman's recommended cases in a list inside the hosting ForemanDetailActivity's
 * pull-to-refresh scroll view, and opens a case's details on tap. The activity does the loading:
 * initData or a later onResume asks it for recommended cases. Pages arrive through
 * fillDataOfRecommend, which merges them, toggles an empty placeholder, sets the pull mode from
 * the page size and pads short lists with a Filler row. The scroll view comes in through
 * changeMode, and setPullToRefreshMode and the posted scrolls need it set first. The view type
 * decides whether the first request happens at creation and whether taps open details.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.foreman.adapter.FinishedCaseAdapter;
import com.jalnolio.c.view.foreman.adapter.RecommendCaseAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ForemanDetailCaseFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, ForemanDetailActivity.OnChangePullModeListener {

	private final static String TAG = ForemanDetailCaseFragment.class.getSimpleName();
	
	private ListView lvRecommendCase, lvFinishedCase;
	private RecommendCaseAdapter rcAdapter;
	
	private FinishedCaseAdapter fcAdapter;
 
	private LinearLayout llEmptyRecommend;

	private View rootView;
	
	private PullToRefreshScrollView pullToRefresh;

	/**
	 * Owned by each instance. newInstance sets it, onCreate takes it from the attached activity,
	 * and onCreate reads the screen height from it.
	 */
	private ForemanDetailActivity fdActivity;

	// 设置变量
	private String mUcode;
	private String mChiefId;
	/**
	 * Overwritten in onCreate from the arguments and afterwards by setViewType; only
	 * VIEW_TYPE_RECOMMEND lets a tap open case details.
	 */
	private int mViewType = VIEW_TYPE_RECOMMEND;

	public static final int VIEW_TYPE_RECOMMEND = 0;
	public static final int VIEW_TYPE_FINISHED = 1;

	// 资源变量
	private List<CaseInfo> mCaseRec = new ArrayList<CaseInfo>();
	private List<CaseInfo> mCaseFinish = new ArrayList<CaseInfo>();
	private Drawable dabSelected, dabUnSelected;
	/**
	 * Starts as BOTH and changes only through setPullToRefreshMode.
	 */
	private PullToRefreshBase.Mode mPrbMode = PullToRefreshBase.Mode.BOTH;
	/**
	 * Counts onResume calls; the first is skipped in onResume because initData has already handled
	 * the first showing.
	 */
	private int thisShowCount = 0;

	private int screenHeight;

	private boolean finishCaseInterfaceOfRequested = false;
	/**
	 * Set when recommended cases are first requested, by initData or onResume; after that,
	 * onResume only refreshes visibility instead of requesting again.
	 */
	private boolean recommendCaseInterfaceOfRequested = false;

	public static ForemanDetailCaseFragment newInstance(ForemanDetailActivity activity, String chiefId) {
		ForemanDetailCaseFragment fragment = new ForemanDetailCaseFragment();

		Bundle bundle = new Bundle();
		bundle.putString("chief_id", chiefId);
		fragment.setArguments(bundle);
		fragment.fdActivity = activity;
		return fragment;
	}

	public ForemanDetailCaseFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化 参数
		mUcode = AccountManager.getInstance().getUcode();
		mChiefId = getArguments().getString("chief_id");
		// newInstance puts no view_type, and Bundle.getInt returns 0 for a missing key, so the
		// type reads as VIEW_TYPE_RECOMMEND unless the arguments are changed.
		mViewType = getArguments().getInt("view_type");

		fdActivity = (ForemanDetailActivity) getActivity();
		screenHeight = fdActivity.getScreenHeight();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dabSelected = getActivity().getResources().getDrawable(R.drawable.bg_w150_h4_ffff9000);
		dabUnSelected = getActivity().getResources().getDrawable(R.drawable.bg_w150_h4_ff000000);

		// The root is kept across view recreation so setup and the first request run once per
		// instance; a reused root is detached from its old parent because a view may have only
		// one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_foreman_detail_case, null);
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
	
	private void initWidget(View view){
		lvRecommendCase = (ListView)view.findViewById(R.id.lvRecommendCase);
		lvFinishedCase = (ListView)view.findViewById(R.id.lvFinishedCase);
		
		llEmptyRecommend = (LinearLayout) view.findViewById(R.id.llEmptyRecommend);

		FrameLayout.LayoutParams rParams = (FrameLayout.LayoutParams) llEmptyRecommend.getLayoutParams();
		// Placeholder height is the screen height minus the move height plus 28: 1920 and 600 give
		// 1348.
		rParams.height = screenHeight - fdActivity.getMoveHeight() + 28;
		llEmptyRecommend.setLayoutParams(rParams);

		// The adapter is created here, before any later onResume reads its count.
		rcAdapter = new RecommendCaseAdapter(getActivity());
		lvRecommendCase.setAdapter(rcAdapter);
		scrollToMoveUp(fdActivity.isThanMove());
	}
	private void scrollToMoveUp(boolean move){
		// Posted to the activity's handler, so it runs later and reads pullToRefresh at that time;
		// changeMode must have supplied it by then.
		if(move){
			fdActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.getRefreshableView().scrollTo(0,fdActivity.getMoveHeight());
				}
			});
		}
	}

	private void initData() {
		// 非已完成类型时请求推荐案例数据
		if (mViewType != VIEW_TYPE_FINISHED) {
			fdActivity.requestNetDataOfRecommend(true);
			recommendCaseInterfaceOfRequested = true;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面

		// 资源数量动态变换
		thisShowCount++;
		// From the second resume on, if cases were already requested, only the list or the
		// placeholder is shown according to the adapter's count; otherwise they are requested now
		// and the scroll is restored.
		if (thisShowCount > 1) {
			if (recommendCaseInterfaceOfRequested) {
				//显示已请求
				if (rcAdapter.getCount() == 0) {
					// 资料为空
					lvRecommendCase.setVisibility(View.GONE);
					llEmptyRecommend.setVisibility(View.VISIBLE);
				}else {
					lvRecommendCase.setVisibility(View.VISIBLE);
					llEmptyRecommend.setVisibility(View.GONE);
				}
			} else {
				//没有请求
				fdActivity.requestNetDataOfRecommend(true);
				recommendCaseInterfaceOfRequested = true;
				scrollToMoveUp(fdActivity.isThanMove());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Page 1 replaces the kept cases and later pages append; a null or empty page leaves the pull
	 * mode as it was unless the whole list is empty.
	 */
	public void fillDataOfRecommend(List<CaseInfo> caseList, int page) {
		if (page == 1)
			mCaseRec.clear();

		if (caseList != null && caseList.size() != 0) {
			mCaseRec.addAll(caseList);
			// A page shorter than 20 items drops pulling from the end; a full page restores both.
			// The mode is also kept in mPrbMode so changeMode can reapply it.
			if (caseList.size() < 20) {
				setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				setPullToRefreshMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		// An empty list shows the placeholder and allows pulling from the start only.
		if (mCaseRec.size() == 0) {
			llEmptyRecommend.setVisibility(View.VISIBLE);
			lvRecommendCase.setVisibility(View.GONE);
			setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else {
			llEmptyRecommend.setVisibility(View.GONE);
			lvRecommendCase.setVisibility(View.VISIBLE);
			rcAdapter.setList(mCaseRec);
		}
		
		if (rcAdapter.getCount() != 0 ) {
			// Short lists are padded. The first row is measured unconstrained, and its height plus
			// the divider is taken for every row. With a 180 row, a 2 divider and 4 rows, total is
			// 728; against 1340 (1920 - 600 + 20), a Filler of 612 is added.
			if (rcAdapter.getCount() < 20) {
				int height = screenHeight - fdActivity.getMoveHeight() + 20;
				int count = rcAdapter.getCount();
				View view = rcAdapter.getView(0, null, lvRecommendCase);
				view.measure(0, 0);
				int total = view.getMeasuredHeight() + lvRecommendCase.getDividerHeight();
				total = total * count;
				
				if (total < height) {
					rcAdapter.addFiller(new Filler(height - total));
				}
				scrollToMoveUp(fdActivity.isThanMove());
			}
		}
	}

	private void initListener() {
		lvRecommendCase.setOnItemClickListener(this);
		lvFinishedCase.setOnItemClickListener(this);
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int view_type) {
		this.mViewType = view_type;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is cast to CaseInfo. Only the recommended type with a non-empty case id
		// opens details, passing the chief id from the arguments, and then logs the event.
		CaseInfo info = (CaseInfo) parent.getAdapter().getItem(position);
		if(info != null && !TextUtils.isEmpty(info.case_id)){
			if(mViewType == VIEW_TYPE_RECOMMEND) {
				CaseDetailsActivity.start(getActivity(), info.case_id,
						mChiefId);
				MobclickAgent.onEvent(getContext(), "102220020");//事件统计
			}
		}
	}
	@Override
	public void changeMode(PullToRefreshScrollView pullToRefreshBase) {
		this.pullToRefresh = pullToRefreshBase;
		this.pullToRefresh.setMode(mPrbMode);
	}
	
	/**
	 * Stores the mode and then applies it through pullToRefresh, so changeMode must already have
	 * run before any page arrives.
	 */
	private void setPullToRefreshMode(PullToRefreshBase.Mode mode){
		this.mPrbMode = mode;
		this.pullToRefresh.setMode(mPrbMode);
	}
}
