/*
 * Shows a foreman's building sites as a list inside the pull-to-refresh scroll view of the hosting
 * ForemanDetailActivity. When the view is first built, the fragment asks the activity to load
 * building sites. Pages arrive through fillData, which merges them, switches between the list and
 * an empty placeholder, and pads short lists with a Filler row. The activity must hand over its
 * scroll view through changeMode before any posted scroll runs, because those runnables read
 * pullToRefresh and scroll it down by the activity's move height.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.foreman.adapter.ConstructingCaseAdapter;
import com.jalnolio.c.view.home.activity.SiteDetailActivity;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ForemanDetailBuildingFragment extends BaseFragment implements
AdapterView.OnItemClickListener, ForemanDetailActivity.OnChangePullModeListener {

	private final static String TAG = ForemanDetailBuildingFragment.class.getSimpleName();

	private ListViewForScrollView lvBuildingHouse;
	private LinearLayout llEmptyBuild;

	private View rootView;
	private ConstructingCaseAdapter adapter;
	
	private PullToRefreshScrollView pullToRefresh;

	/**
	 * Replaced in onCreate by the attached activity, so the value set in newInstance only serves
	 * until then.
	 */
	private ForemanDetailActivity fdActivity;

	// 设置变量
	private String mUcode;
	private String mChiefId;

	// 资源变量
	private List<BuildingSite> mListBuild = new ArrayList<BuildingSite>();
	
	/**
	 * Read once in onCreate and used with the activity's move height to size the empty placeholder
	 * and the filler row.
	 */
	private int screenHeight;

	public static ForemanDetailBuildingFragment newInstance(ForemanDetailActivity activity) {
		ForemanDetailBuildingFragment fragment = new ForemanDetailBuildingFragment();

		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		fragment.fdActivity = activity;

		return fragment;
	}

	public ForemanDetailBuildingFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化 参数
		mUcode = AccountManager.getInstance().getUcode();
		mChiefId = (String) getArguments().get("chief_id");
		
		fdActivity = (ForemanDetailActivity) getActivity();
		screenHeight = fdActivity.getScreenHeight();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreation, so widget setup and the first data
		// request run only once per fragment instance.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_foreman_detail_building, null);
			initWidget(rootView);
			initData();
			initListener();
		}else {
			// A reused view may still be attached to its previous container, and a view can have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
		}
		
		// Posted to the activity's handler, so the scroll runs later from its queue instead of
		// during view creation; it needs pullToRefresh, which changeMode supplies.
		if(fdActivity.isThanMove()){
			fdActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.getRefreshableView().scrollTo(0,fdActivity.getMoveHeight());
				}
			});
		}

		return rootView;
	}
	private void initWidget(View view){
		lvBuildingHouse = (ListViewForScrollView)view.findViewById(R.id.lvBuildingHouse);
		llEmptyBuild = (LinearLayout) view.findViewById(R.id.llEmptyBuild);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llEmptyBuild.getLayoutParams();
		// The placeholder fills the screen below the move height plus 18 units: a 1920 screen and
		// a 600 move height give 1338.
		params.height = screenHeight - fdActivity.getMoveHeight() + 18;
		llEmptyBuild.setLayoutParams(params);
		
		if(fdActivity.isThanMove()){
			fdActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.getRefreshableView().scrollTo(0,fdActivity.getMoveHeight());
				}
			});
		}
	}


	private void initData(){
		adapter = new ConstructingCaseAdapter(getActivity(), 1);
		lvBuildingHouse.setAdapter(adapter);
		// Loading is left to the activity; this fragment only renders what fillData receives.
		fdActivity.requestNetDataOfBuild(true);
	}

	/**
	 * Page 1 replaces the kept list and later pages are appended; a null or empty page adds
	 * nothing but still refreshes the list-or-placeholder state.
	 */
	public void fillData(List<BuildingSite> list, int page){
		if(page == 1)
			mListBuild.clear();
		if(list != null && list.size() != 0){
			mListBuild.addAll(list);
		}
		
		if(mListBuild == null || mListBuild.size() == 0){
			llEmptyBuild.setVisibility(View.VISIBLE);
			lvBuildingHouse.setVisibility(View.GONE);
		}else {
			llEmptyBuild.setVisibility(View.GONE);
			lvBuildingHouse.setVisibility(View.VISIBLE);
			adapter.setList(mListBuild);
		}
		
		// Only lists under 20 rows are padded. The first row is measured unconstrained (measure(0,
		// 0) is an UNSPECIFIED spec), and its height plus the divider is taken as every row's
		// height. With a 200 row, a 2 divider and 3 rows, total is 606; against a target of 1338,
		// a 732-tall Filler is added so the content can still scroll to the move height.
		if(adapter.getCount() != 0){
			if(adapter.getCount() < 20){
				int height = screenHeight - fdActivity.getMoveHeight() + 18;
				View view = adapter.getView(0, null, lvBuildingHouse);
				view.measure(0, 0);
				int total = view.getMeasuredHeight() + lvBuildingHouse.getDividerHeight();
				total = total * adapter.getCount();
				
				if(total<height){
					adapter.addFiller(new Filler(height-total));
				}
				
				if(fdActivity.isThanMove()){
					fdActivity.getHandler().post(new Runnable() {
						@Override
						public void run() {
							pullToRefresh.getRefreshableView().scrollTo(0,fdActivity.getMoveHeight());
						}
					});
				}
			}
		}
	}
	
	private void initListener(){
		lvBuildingHouse.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the site detail and logs the analytics event only for a non-null item with a
		// non-empty site id.
		BuildingSite bs = (BuildingSite) parent.getAdapter().getItem(position);
		if(bs != null && !TextUtils.isEmpty(bs.building_site_id)) {
			SiteDetailActivity.start(getActivity(), bs.building_site_id);
			MobclickAgent.onEvent(getContext(), "102220017");//事件统计
		}
	}

	@Override
	public void changeMode(PullToRefreshScrollView pullToRefreshBase) {
		// Keeps the activity's scroll view for later posted scrolls and restricts it to pulling
		// from the start, so no loading from the end is offered here.
		this.pullToRefresh = pullToRefreshBase;
		this.pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the page's analytics time covers only the resumed
		// period.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}


}
