/*
 * Shows a paged, pull-to-refresh list of entries for the selected city, with a banner header and a
 * sort/filter tab bar that exists twice: once as a list header (tabHeader) and once as a floating
 * copy (rlTabHeader) pinned above the list. onResume decides whether a reload is due, populateData
 * requests one page using the current page, city, sort and filter, and fillData merges the
 * response into tempForemanListData, which the adapter displays. Every setShowTab and setFilterTab
 * call updates both tab bars, and the scroll listener shows the floating copy once the in-list one
 * scrolls away. setListViewFilling pads short lists with a footer so the tab bar can reach the
 * top, and jumps there when needListToTab is set. Click handlers write page, currentSort,
 * lastFilter and needListToTab before calling populateData, which reads them when it builds the
 * request.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefDetailData;
import com.jalnolio.c.entity.ChiefListBox;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AdvertManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.foreman.FilterView;
import com.jalnolio.c.view.foreman.adapter.ForemanListDefaultAdapter;
import com.jalnolio.c.view.home.activity.ActivityVicinityChief;
import com.jalnolio.c.view.home.activity.SearchActivity;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选工长
 */
public class ForemanListFragment extends BaseFragment {

	private static final String TAG = ForemanListFragment.class.getSimpleName();

	/**
	 * Layout styles passed to the adapter's setStyle; changeStyle toggles currentStyle between
	 * these two values.
	 */
	private static final int DEFAULT_STYLE = 0;
	private static final int CASE_STYLE = 1;
	/**
	 * Sort codes sent to getChiefList as a string through currentSort; setShowTab also uses them
	 * to pick which tab pair is selected.
	 */
	private static final int DEFAULT_SORT = 1;
	private static final int SALES_SORT = 2;
	private static final int SCORE_SORT = 3;

	/**
	 * Cached across onCreateView calls so widgets, data and listeners are set up once per fragment
	 * instance.
	 */
	private View rootView;

	private LinearLayout llSearchAndNear;
	private LinearLayout llFilterView;

	/**
	 * Views inside tabHeader, the tab bar added as a list header; each has a twin in rlTabHeader
	 * (the tv/iv/cb/ll fields below), and every tab method updates both so they look the same.
	 */
	private View tabHeader;
	private LinearLayout tabFilter;
	private LinearLayout tabFilterView;
	private TextView tabDefault;
	private TextView tabSales;
	private TextView tabScore;
	private TextView tabFilterText;
	private TextView tabDescText;
	private ImageView tabFilterIcon;
	private CheckBox tabChange;

	private NiftyProgressBar bar;
	private LinearLayout llLoading;
	private View llNotNetTip;
	private LinearLayout llLoadingError;

	private LinearLayout llSearch;
	private LinearLayout llNearbyForeman;

	private PullToRefreshListView pullListView;
	private ListView realListView;
	private View llFilling;

	private FilterView filterView;

	/**
	 * Floating copy of the tab bar in the fragment layout, made visible by the scroll listener
	 * when the in-list tabHeader is out of view or the filter is open.
	 */
	private RelativeLayout rlTabHeader;
	private LinearLayout llTabFilter;
	private TextView tvTabDefault;
	private TextView tvTabSales;
	private TextView tvTabScore;
	private TextView tvTabFilterText;
	private TextView tvTabDescText;
	private ImageView ivTabFilterIcon;
	private CheckBox cbTabChange;

	private TextView tvTitleMy;

	private CartView cvCart;
	private ForemanListDefaultAdapter foremanListDefaultAdapter;
	private View bannerAdvertHeader;/* banner广告栏 */
	private ImageView ivBannerAdvert;
	private ImageView ivBannerAdvertClose;
	/**
	 * Banner target set by showAdvert and opened by the banner click handler.
	 */
	private String link;
	private ImageView ivCartRedBall;
	private boolean isOpenFilter = false;/* 是否打开筛选，默认没打开 */
	/**
	 * Read at the end of setListViewFilling, so a value set before a request takes effect once
	 * that response has been drawn.
	 */
	private boolean needListToTab = false;/* 是否要listview回到tab，默认false不回去 */
	private int currentStyle = DEFAULT_STYLE;/* 0默认风格 1案例风格 */
	private int currentSort = DEFAULT_SORT;/* 默认1 2销量排序 3评分排序 */

	/**
	 * One-based; the pull-up handler increments it before requesting, and the failure callbacks
	 * roll it back when that page fails.
	 */
	private int page;/* 页码 */
	/**
	 * Rows for all loaded pages; a page-1 response replaces its contents, later pages append, and
	 * this same list is handed to the adapter.
	 */
	private ArrayList<ChiefDetailData> tempForemanListData = new ArrayList<ChiefDetailData>();
	private String lastCityCode;/* 上一个城市code**/
	private boolean isCloseAdvert = false;/* 是否关闭广告，切换城市会显示，默认没关 */
	/**
	 * Holds a Gson JSON array of the chosen filter strings; empty means no filter, which is what
	 * picks filter-tab flag 1 over 3.
	 */
	private String lastFilter = "";/* 上一次发送的筛选条件 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused rootView may still be attached to the previous container; it is detached before
		// being returned because an Android view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_foreman_list, null);
			initWidget(inflater, rootView);
			initData();
			initListener();
		} else {
			final ViewGroup parent = (ViewGroup) rootView.getParent();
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
		CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"ForemanListFragment\"}");

		// Fallback city code used when no city is selected or the selected city has an empty code.
		String curCityCode = "010";
		if (LBSManager.getSelectedCity() != null && !TextUtils.isEmpty(LBSManager.getSelectedCity().cityCode)) {
			curCityCode = LBSManager.getSelectedCity().cityCode;
		}
		// On the first resume (lastCityCode still null) or after a city change, banner,
		// scroll-to-tab and filter state are reset and CC's refresh time for this class is reset
		// before CC.allowQuery is checked below.
		if (TextUtils.isEmpty(lastCityCode) || !lastCityCode.equals(curCityCode)) {
			lastCityCode = curCityCode;
			isCloseAdvert = false;/* 切换城市，重新显示广告位 */
			needListToTab = false;/* 设置下拉不定位 */
			lastFilter = "";
			filterView.initlastSelect();
			// Collapses the banner with a negative top padding equal to its measured height, e.g.
			// a 120px banner gets padding -120 and takes no space; showAdvert below may open it
			// again.
			if (bannerAdvertHeader.getMeasuredHeight() > 0) {
				bannerAdvertHeader.setPadding(0, -bannerAdvertHeader.getMeasuredHeight(), 0, 0);
			}
			CC.resetRefreshTime(ForemanListFragment.class);/* 切换城市，需要重新拉一次选工长列表 */
		}
		if (!isCloseAdvert) {
			showAdvert(lastCityCode);
		}
		// A pull-down refresh is started programmatically: mode PULL_FROM_START makes
		// setRefreshing fire onPullDownToRefresh, which calls populateData. Otherwise the list is
		// reloaded only when CartManager's count differs from the one cvCart shows.
		if (CC.allowQuery(ForemanListFragment.class)) {
			page = 1;
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullListView.setRefreshing();
		} else {/* 不需要拉列表 */
			int cartNum = CartManager.getInstance().getCartNum();
			if (cartNum != cvCart.getTvCartNum()) {/* 如果购物车变了 */
				needListToTab = false;/* 设置下拉不定位 */
				cvCart.setVisibility(View.INVISIBLE);
				page = 1;
				populateData(page);
			}
		}
	}

	/**
	 * Inflates the filling footer, banner and tab header with realListView as parent but
	 * unattached, so they get AbsListView layout params; banner is added before tab, making
	 * tabHeader the last header.
	 */
	private void initWidget(LayoutInflater inflater, View rootView) {
		tvTitleMy = (TextView) rootView.findViewById(R.id.tvTitleMy);
		llSearchAndNear = (LinearLayout) rootView.findViewById(R.id.llSearchAndNear);

		llNotNetTip = rootView.findViewById(R.id.llNotNetTip);
		bar = NiftyProgressBar.newInstance(this.getActivity());
		llLoading = (LinearLayout) rootView.findViewById(R.id.llLoading);
		llLoading.setVisibility(View.VISIBLE);
		llLoadingError = (LinearLayout) rootView.findViewById(R.id.llLoadingError);
		llLoadingError.setVisibility(View.GONE);

		llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);
		llNearbyForeman = (LinearLayout) rootView.findViewById(R.id.llNearbyForeman);

		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pullListView);
		pullListView.setLastUpdateTimeTag(TAG);
		realListView = pullListView.getRefreshableView();
		llFilling = inflater.inflate(R.layout.view_filling, realListView, false);

		rlTabHeader = (RelativeLayout) rootView.findViewById(R.id.rlTabHeader);
		// Floating tab starts invisible; the scroll listener controls it from then on.
		rlTabHeader.setVisibility(View.INVISIBLE);
		tvTabDefault = (TextView) rlTabHeader.findViewById(R.id.tvDefault);
		tvTabSales = (TextView) rlTabHeader.findViewById(R.id.tvSales);
		tvTabScore = (TextView) rlTabHeader.findViewById(R.id.tvScore);
		llTabFilter = (LinearLayout) rlTabHeader.findViewById(R.id.llFilter);
		llFilterView = (LinearLayout) rlTabHeader.findViewById(R.id.llFilterView);
		tvTabFilterText = (TextView) rlTabHeader.findViewById(R.id.tvFilterText);
		tvTabDescText = (TextView) rlTabHeader.findViewById(R.id.tvDescText);
		ivTabFilterIcon = (ImageView) rlTabHeader.findViewById(R.id.ivFilterIcon);
		cbTabChange = (CheckBox) rlTabHeader.findViewById(R.id.cbChange);

		bannerAdvertHeader = inflater.inflate(R.layout.view_banner_ad_header, realListView, false);
		ivBannerAdvert = (ImageView) bannerAdvertHeader.findViewById(R.id.ivBannerAdvert);
		ivBannerAdvertClose = (ImageView) bannerAdvertHeader.findViewById(R.id.ivBannerAdvertClose);

		tabHeader = inflater.inflate(R.layout.view_foreman_tab_header, realListView, false);
		tabDefault = (TextView) tabHeader.findViewById(R.id.tvDefault);
		tabSales = (TextView) tabHeader.findViewById(R.id.tvSales);
		tabScore = (TextView) tabHeader.findViewById(R.id.tvScore);
		tabFilter = (LinearLayout) tabHeader.findViewById(R.id.llFilter);
		tabFilterView = (LinearLayout) tabHeader.findViewById(R.id.llFilterView);
		tabFilterText = (TextView) tabHeader.findViewById(R.id.tvFilterText);
		tabDescText = (TextView) tabHeader.findViewById(R.id.tvDescText);
		tabFilterIcon = (ImageView) tabHeader.findViewById(R.id.ivFilterIcon);
		tabChange = (CheckBox) tabHeader.findViewById(R.id.cbChange);

		// FilterView is in the activity's layout, not this fragment's, so the activity's content
		// view must already exist when this runs.
		filterView = (FilterView) getActivity().findViewById(R.id.filterView);
		filterView.setVisibility(View.GONE);

		cvCart = (CartView) rootView.findViewById(R.id.cvCart);
		cvCart.setVisibility(View.INVISIBLE);
		ivCartRedBall = (ImageView) rootView.findViewById(R.id.ivCartRedBall);

		realListView.addHeaderView(bannerAdvertHeader);
		realListView.addHeaderView(tabHeader);
	}

	private void initData() {
		// measure(0, 0) measures with an unspecified spec, giving the banner's natural height
		// before layout so it can be collapsed at once.
		bannerAdvertHeader.measure(0, 0);
		bannerAdvertHeader.setPadding(0, -bannerAdvertHeader.getMeasuredHeight(), 0, 0);
		foremanListDefaultAdapter = new ForemanListDefaultAdapter(getActivity(), cvCart, ivCartRedBall);
		realListView.setAdapter(foremanListDefaultAdapter);
		// Both tab bars start with the default sort selected and the filter tab in its unfiltered
		// look (flag 1).
		setShowTab(DEFAULT_SORT);
		setFilterTab(1);
		page = 1;
	}

	/**
	 * Builds the request from lastCityCode, currentSort and lastFilter as they are at call time;
	 * the page argument is captured so the callbacks can compare it with the field later.
	 */
	private void populateData(final int page) {
		// The progress dialog is shown only for requests not started by a pull gesture, which
		// already shows its own indicator.
		if (!pullListView.isRefreshing()) {
			bar.show();
		}
		// Pull-up stays enabled while the request runs; fillData narrows the mode to
		// PULL_FROM_START when the returned page is short or empty.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		API.me().getChiefList(CC.getUCode(), String.valueOf(page), lastCityCode, String.valueOf(currentSort), lastFilter, "", "", App.getSession(), "0").go(new Callback.CacheCallback<ChiefListBox>() {

			@Override
			public void fromCache(ChiefListBox data) {
				// Cached data is drawn at once and hides the loading and error views; a null cache
				// leaves them as they are until a network callback arrives.
				if (data != null) {
					fillData(data, page);
					llLoading.setVisibility(View.GONE);
					llLoadingError.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish(ChiefListBox data) {
				pullListView.onRefreshComplete();
				if (bar.isShowing()) {
					bar.cancel();
				}
				fillData(data, page);
				llLoading.setVisibility(View.GONE);
				llLoadingError.setVisibility(View.GONE);
			}

			@Override
			public void onError(int code, String error) {
				pullListView.onRefreshComplete();
				if (bar.isShowing()) {
					bar.cancel();
				}
				// Undo the pull-up increment only while this request is still the latest: e.g.
				// page went 2→3 and page 3 fails, so page returns to 2 and the next pull-up asks
				// for 3 again; if a refresh has reset page to 1, nothing changes.
				if (page > 1 && ForemanListFragment.this.page == page) {
					ForemanListFragment.this.page = page - 1;
				}
				if (error != null) {
					ToastUtil.showLongToast(getActivity(), error);
				}
				llLoading.setVisibility(View.GONE);
				llLoadingError.setVisibility(View.GONE);
			}

			@Override
			public void onNetworkError(boolean isTimeout) {
				pullListView.onRefreshComplete();
				if (bar.isShowing()) {
					bar.cancel();
				}
				llLoading.setVisibility(View.GONE);
				// The error view with its retry tap is shown only when nothing is loaded;
				// otherwise the rows already shown stay visible.
				if (tempForemanListData == null || tempForemanListData.isEmpty()) {
					llLoadingError.setVisibility(View.VISIBLE);
				} else {
					llLoadingError.setVisibility(View.GONE);
				}
				if (page > 1 && ForemanListFragment.this.page == page) {
					ForemanListFragment.this.page = page - 1;
				}
				ToastUtil.showError(isTimeout);
			}
		});
	}

	/**
	 * The response's state picks the header parts and the row source: state 0 uses
	 * chief_list.data, any other state uses measure_list and shows measure_desc in both tab bars
	 * instead of the filter.
	 */
	private void fillData(ChiefListBox data, int page) {
		if (data.state == 0) {/* 可以查看工长列表 */
			tvTitleMy.setVisibility(View.GONE);
			llSearchAndNear.setVisibility(View.VISIBLE);
		} else {/* 不可以查看工长列表 */
			tvTitleMy.setVisibility(View.VISIBLE);
			llSearchAndNear.setVisibility(View.GONE);
		}
		if (data.state == 0) {
			tabFilterView.setVisibility(View.VISIBLE);
			llFilterView.setVisibility(View.VISIBLE);
			tabDescText.setVisibility(View.GONE);
			tvTabDescText.setVisibility(View.GONE);
		} else {
			tabFilterView.setVisibility(View.GONE);
			llFilterView.setVisibility(View.GONE);
			tabDescText.setVisibility(View.VISIBLE);
			tvTabDescText.setVisibility(View.VISIBLE);
			tabDescText.setText(data.measure_desc);
			tvTabDescText.setText(data.measure_desc);
		}
		foremanListDefaultAdapter.setUserState(data.state);

		// The mid-list advert goes in only with exactly four units, the default sort and state 0;
		// its row offset is read from the advert JSON, with 4 as the default.
		ArrayList<AdvertUnit> advertUnits = AdvertManager.getInstance().getAdverts(lastCityCode, "cheiflist_middle");
		if (advertUnits != null && advertUnits.size() == 4 && currentSort == DEFAULT_SORT && data.state == 0) {
			foremanListDefaultAdapter.setShowAdvert(true);
			foremanListDefaultAdapter.setAdvertList(advertUnits);
			foremanListDefaultAdapter.setAdvertPosition(AdvertManager.getInstance().getIntegerFromAdvertJSON("cheiflist_middle_offset", 4));
		} else {
			foremanListDefaultAdapter.setShowAdvert(false);
		}

		if (data.state == 0) {/* 可以查看工长列表 */
			// Empty page: pull-up is turned off; for page > 1 the rows already loaded are kept,
			// for page 1 the list is cleared.
			if (data.chief_list.data == null || data.chief_list.data.isEmpty()) {/* 没有数据 */
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (page > 1) {
					foremanListDefaultAdapter.setList(tempForemanListData);
					setListViewFilling(tempForemanListData);
				} else {
					tempForemanListData.clear();
					foremanListDefaultAdapter.setEmpty();
					setListViewFilling(tempForemanListData);
				}
			} else {
				// A page shorter than 20 rows is taken as the last, e.g. 13 rows disables pull-up,
				// while exactly 20 keeps it so the next pull-up requests the following page.
				if (data.chief_list.data.size() < 20) {/* 没有更多 */
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (page > 1) {/* 加载更多 */
					tempForemanListData.addAll(data.chief_list.data);
				} else {
					tempForemanListData.clear();
					tempForemanListData.addAll(data.chief_list.data);
				}
				foremanListDefaultAdapter.setList(tempForemanListData);
				setListViewFilling(tempForemanListData);
			}
		} else {
			if (data.measure_list == null || data.measure_list.isEmpty()) {/* 没有数据 */
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (page > 1) {
					foremanListDefaultAdapter.setList(tempForemanListData);
					setListViewFilling(tempForemanListData);
				} else {
					tempForemanListData.clear();
					foremanListDefaultAdapter.setEmpty();
					setListViewFilling(tempForemanListData);
				}
			} else {
				// Same rule as the other list, with 10 rows as the full page size.
				if (data.measure_list.size() < 10) {/* 没有更多 */
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (page > 1) {/* 加载更多 */
					tempForemanListData.addAll(data.measure_list);
				} else {
					tempForemanListData.clear();
					tempForemanListData.addAll(data.measure_list);
				}
				foremanListDefaultAdapter.setList(tempForemanListData);
				setListViewFilling(tempForemanListData);
			}
		}
		if (page == 1 && data.state == 0) {/* 可以查看工长列表 */
			// Cart count arrives as a string; null or empty becomes 0 and surrounding spaces are
			// trimmed so parseInt sees only the digits.
			cvCart.initCartNum(Integer.parseInt(TextUtils.isEmpty(data.cart_num) ? "0" : data.cart_num.trim()));/* 选工长列表会返回购物车数量 */
		}
	}

	/**
	 * Opens the banner (zero padding) only when the city has an advert with both a link and an
	 * image; otherwise collapses it and sets isCloseAdvert, so onResume stops calling this until
	 * the city changes.
	 */
	private void showAdvert(String city_code) {
		AdvertUnit advert = AdvertManager.getInstance().getAdvert(city_code, "cheiflist_banner");
		if (advert != null && !TextUtils.isEmpty(advert.link) && !TextUtils.isEmpty(advert.image)) {
			bannerAdvertHeader.setPadding(0, 0, 0, 0);
			link = advert.link;
			ImageLoader.load(advert.image).loading(R.drawable.banner_sample).in(ivBannerAdvert);
			isCloseAdvert = false;
		} else {
			if (bannerAdvertHeader.getMeasuredHeight() > 0) {
				bannerAdvertHeader.setPadding(0, -bannerAdvertHeader.getMeasuredHeight(), 0, 0);
			}
			isCloseAdvert = true;
		}
	}

	private void initListener() {
		llLoadingError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reuses the pull-down path: setRefreshing fires onPullDownToRefresh, which
				// resets page to 1 and reloads.
				pullListView.setRefreshing();
				llLoadingError.setVisibility(View.GONE);
				llLoading.setVisibility(View.VISIBLE);
			}
		});
		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220001", "搜索");
				SearchActivity.start(getActivity(), SearchActivity.SEARCH_TYPE_CHIEF, true);
			}
		});
		llNearbyForeman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220002");
				ActivityVicinityChief.start(getActivity());
			}
		});
		ivBannerAdvert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.start(getActivity(), "", link);
			}
		});
		ivBannerAdvertClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCloseAdvert = true;
				// getHeight is the laid-out height here, since the banner is on screen when its
				// close button is tapped.
				bannerAdvertHeader.setPadding(0, -bannerAdvertHeader.getHeight(), 0, 0);
			}
		});
		// Each tab action has an in-list handler and a floating one. Choosing a new sort reloads
		// from page 1; this in-list version scrolls back to the tab only when tabHeader has moved
		// above the list top (getTop below 0). Reselecting the current sort just restyles the tabs
		// and closes the filter.
		tabDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220005");
				setShowTab(DEFAULT_SORT);
				// setShowTab resets the filter look, so it is set again: flag 3 while a filter is
				// active, 1 otherwise.
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != DEFAULT_SORT) {
					currentSort = DEFAULT_SORT;
					page = 1;
					populateData(page);
					if (tabHeader.getTop() >= 0) {
						needListToTab = false;
					} else {
						needListToTab = true;
					}
				}
			}
		});
		// The floating tab is only visible after scrolling, so its handler always asks to scroll
		// back to the tab.
		tvTabDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220005");
				setShowTab(DEFAULT_SORT);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != DEFAULT_SORT) {
					currentSort = DEFAULT_SORT;
					page = 1;
					populateData(page);
					needListToTab = true;
				}
			}
		});
		tabSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220006");
				setShowTab(SALES_SORT);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != SALES_SORT) {
					currentSort = SALES_SORT;
					page = 1;
					populateData(page);
					if (tabHeader.getTop() >= 0) {
						needListToTab = false;
					} else {
						needListToTab = true;
					}
				}
			}
		});
		tvTabSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220006");
				setShowTab(SALES_SORT);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != SALES_SORT) {
					currentSort = SALES_SORT;
					page = 1;
					populateData(page);
					needListToTab = true;
				}
			}
		});
		tabScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220007");
				setShowTab(SCORE_SORT);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != SCORE_SORT) {
					currentSort = SCORE_SORT;
					page = 1;
					populateData(page);
					if (tabHeader.getTop() >= 0) {
						needListToTab = false;
					} else {
						needListToTab = true;
					}
				}
			}
		});
		tvTabScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "101220007");
				setShowTab(SCORE_SORT);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				if (currentSort != SCORE_SORT) {
					currentSort = SCORE_SORT;
					page = 1;
					populateData(page);
					needListToTab = true;
				}
			}
		});
		// Opening scrolls the tab header to the top, shows the pressed look (flag 2) and the
		// FilterView; closing keeps the flag 1 or 3 look set at the start of the handler.
		tabFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					MobclickAgent.onEvent(getActivity(), "101240016", "收起");
					hideFilter();
				} else {
					MobclickAgent.onEvent(getActivity(), "101240016", "打开");
					needListToTab = true;
					doListToTab();
					setFilterTab(2);
					showFilter();
				}
			}
		});
		llTabFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					MobclickAgent.onEvent(getActivity(), "101240016", "收起");
					hideFilter();
				} else {
					MobclickAgent.onEvent(getActivity(), "101240016", "打开");
					needListToTab = true;
					doListToTab();
					setFilterTab(2);
					showFilter();
				}
			}
		});
		// Chosen conditions become a JSON array, or an empty string when none; the list then
		// reloads from page 1 and scrolls to the tab once drawn.
		filterView.setListener(new FilterView.FilterListener() {
			@Override
			public void onFinish(ArrayList<String> condition) {
				if (condition != null && !condition.isEmpty()) {
					lastFilter = new Gson().toJson(condition);
				} else {
					lastFilter = "";
				}
				hideFilter();
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				needListToTab = true;
				newSearch();
			}
		});
		// Style toggles close the filter and keep the scroll position instead of jumping to the
		// tab; changeStyle may still set needListToTab.
		tabChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(currentSort);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				needListToTab = false;
				changeStyle();
			}
		});
		cbTabChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShowTab(currentSort);
				setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
				if (isOpenFilter) {
					hideFilter();
				}
				needListToTab = false;
				changeStyle();
			}
		});
		// Floating tab visibility: always shown while the filter is open; otherwise shown once the
		// first visible position is past the header count, or once the in-list tab is more than
		// 3px above the top, e.g. getTop() of -10 shows it and -2 hides it.
		realListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isOpenFilter) {
					rlTabHeader.setVisibility(View.VISIBLE);
				} else {
					if (firstVisibleItem > realListView.getHeaderViewsCount()) {
						rlTabHeader.setVisibility(View.VISIBLE);
					} else {
						if (tabHeader.getTop() < -3) {
							rlTabHeader.setVisibility(View.VISIBLE);
						} else {
							rlTabHeader.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {/* 下拉刷新 */
				// Pull-down always restarts at page 1 and leaves the scroll position alone.
				page = 1;
				needListToTab = false;
				populateData(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {/* 加载更多 */
				// Incremented before requesting; onError and onNetworkError roll it back if this
				// page fails.
				page++;
				needListToTab = false;
				populateData(page);
			}
		});
	}

	/** 开启新的搜索 */
	private void newSearch() {
		// Reloads from the first page with the current sort and filter.
		page = 1;
		populateData(page);
	}

	/** 加载更多 */
	private void loadmore() {

	}

	private void doListToTab() {
		// Selecting the last header, which is tabHeader, puts the tab bar at the top of the list.
		realListView.setSelection(realListView.getHeaderViewsCount() - 1);
	}

	private void hideFilter() {
		// isOpenFilter must change together with the FilterView, since the scroll listener and tab
		// handlers read only the flag.
		isOpenFilter = false;
		filterView.hide();
	}

	private void showFilter() {
		isOpenFilter = true;
		filterView.show();
	}

	/**
	 * Flag 1 means no filter; 2 means the filter panel is open; any other value (the code passes
	 * 3) means a filter is active but the panel is closed. Both tab bars get the same look.
	 */
	private void setFilterTab(int showFlag) {
		if (showFlag == 1) {
			tvTabFilterText.setSelected(false);
			tabFilterText.setSelected(false);
			tabFilterIcon.setImageResource(R.drawable.ic_filter_n);
			ivTabFilterIcon.setImageResource(R.drawable.ic_filter_n);
		} else if (showFlag == 2) {
			tvTabFilterText.setSelected(true);
			tabFilterText.setSelected(true);
			tabFilterIcon.setImageResource(R.drawable.ic_filter_p);
			ivTabFilterIcon.setImageResource(R.drawable.ic_filter_p);
		} else {
			tvTabFilterText.setSelected(true);
			tabFilterText.setSelected(true);
			tabFilterIcon.setImageResource(R.drawable.ic_filter_n2);
			ivTabFilterIcon.setImageResource(R.drawable.ic_filter_n2);
		}
	}

	/**
	 * Clears selection on the three sort tabs and on the filter text and icon in both bars, then
	 * selects the pair for the given sort; a value outside the three sorts leaves none selected.
	 */
	private void setShowTab(int showFlag) {
		tabFilterIcon.setImageResource(R.drawable.ic_filter_n);
		ivTabFilterIcon.setImageResource(R.drawable.ic_filter_n);
		tabDefault.setSelected(false);
		tvTabDefault.setSelected(false);
		tabSales.setSelected(false);
		tvTabSales.setSelected(false);
		tabScore.setSelected(false);
		tvTabScore.setSelected(false);
		tvTabFilterText.setSelected(false);
		tabFilterText.setSelected(false);
		switch (showFlag) {
		case DEFAULT_SORT:
			tabDefault.setSelected(true);
			tvTabDefault.setSelected(true);
			break;
		case SALES_SORT:
			tabSales.setSelected(true);
			tvTabSales.setSelected(true);
			break;
		case SCORE_SORT:
			tabScore.setSelected(true);
			tvTabScore.setSelected(true);
			break;
		}
	}

	/**
	 * 封面风格
	 */
	private void changeStyle() {
		// Position is read before restyling and restored with setSelection after the filling
		// footer is recalculated.
		int currentPoint = 0;
		currentPoint = realListView.getFirstVisiblePosition() + 1;
		// Checkbox state is set from the style being left: leaving DEFAULT_STYLE unchecks both
		// boxes, leaving CASE_STYLE checks both, so the two copies always agree.
		switch (currentStyle) {
		case DEFAULT_STYLE:
			cbTabChange.setChecked(false);
			tabChange.setChecked(false);
			currentStyle = CASE_STYLE;
			foremanListDefaultAdapter.setStyle(currentStyle);
			MobclickAgent.onEvent(getActivity(), "101220010", "列表模式");
			break;
		case CASE_STYLE:
			cbTabChange.setChecked(true);
			tabChange.setChecked(true);
			currentStyle = DEFAULT_STYLE;
			foremanListDefaultAdapter.setStyle(currentStyle);
			MobclickAgent.onEvent(getActivity(), "101220010", "案例模式");
			break;
		}
		// Both style handlers clear needListToTab before calling here, so this is the only case in
		// which the filling pass below scrolls to the tab.
		if (tempForemanListData == null || rlTabHeader.getTop() == 0) {
			needListToTab = true;
		}
		setListViewFilling(tempForemanListData);
		realListView.setSelection(currentPoint);
	}

	/** 填充listview */
	private void setListViewFilling(ArrayList<ChiefDetailData> list) {
		// The footer is removed first so it is never added twice and a long list ends up without
		// one.
		if (realListView.getFooterViewsCount() > 0) {
			realListView.removeFooterView(llFilling);
		}
		// With fewer than 5 rows the list may not fill the screen, so a footer sized to the
		// leftover height lets the tab header still scroll to the top.
		if (list == null || list.size() < 5) {
			float pointY = 0;
			float listViewAndTabHeight = 0;
			float headerMerge = 0;

			DisplayMetrics metric = getResources().getDisplayMetrics();
			int screenHeight = metric.heightPixels;// 屏幕高度
			Rect outRect = new Rect();
			this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			int headerMergeHeight = outRect.top;// 系统头部高度
			int tabHeaderHeight = tabHeader.getHeight();// tab高度
			int realListViewHeight = getHeightForListView(realListView);// listview高度
			if (realListViewHeight < 0) {
				return;
			}
			float scale = getResources().getDisplayMetrics().density;
			// Leftover = screen height − 100dp − measured content − tab height + visible-frame
			// top, e.g. 1920px screen, density 3 (300px), content 600, tab 150, top 72:
			// 1920−300−600−150+72 = 942px.
			listViewAndTabHeight = screenHeight - 100 * scale - realListViewHeight - tabHeaderHeight;
			headerMerge = headerMergeHeight;
			pointY = listViewAndTabHeight + headerMerge;

			int height = (int) pointY;
			// The footer is added only for a positive height, but its layout params are updated
			// either way.
			if (height > 0) {
				realListView.addFooterView(llFilling);
			}

			// The cast holds because llFilling was inflated with realListView as parent.
			AbsListView.LayoutParams lp = (android.widget.AbsListView.LayoutParams) llFilling.getLayoutParams();
			lp.height = height;
			llFilling.setLayoutParams(lp);
			llFilling.setPadding(0, 0, 0, 0);
			llFilling.setVisibility(View.VISIBLE);
		}

		// Runs after every fill, so a pending scroll-to-tab request applies to the newly drawn
		// rows.
		if (needListToTab) {
			doListToTab();
		}
	}

	/**
	 * Sums natural heights, measured with unspecified specs, of adapter positions from one before
	 * the header count up to getCount; returns -1 without an adapter so the caller skips the
	 * footer.
	 */
	private int getHeightForListView(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return -1;
		}
		int totalHeight = 0;
		int start = realListView.getHeaderViewsCount() - 1;
		int count = listAdapter.getCount();
		for (int i = start; i < count; i++) {
			// getAdapter on a list with headers returns a wrapper that includes them, so the
			// starting index is the last header.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		hideFilter();
		pullListView.onRefreshComplete();
		pullListView.onLoadMoreComplete();
	}

	/**
	 * Closes an open filter and restores the flag 1 or 3 look; with the filter closed it changes
	 * nothing.
	 */
	public void onBack() {
		if (isOpenFilter) {/* 打开了筛选，关闭筛选 */
			setFilterTab(TextUtils.isEmpty(lastFilter) ? 1 : 3);
			hideFilter();
		}
	}

	@Override
	public void onNetworkAvailable() {
		// Only the no-network tip is hidden; the list is not reloaded here.
		llNotNetTip.setVisibility(View.GONE);
	}

	@Override
	public void onNetworkUnavailable() {
		llNotNetTip.setVisibility(View.VISIBLE);
		// Same rule as onNetworkError: the error view appears only when no rows are loaded.
		if (tempForemanListData == null || tempForemanListData.isEmpty()) {
			llLoadingError.setVisibility(View.VISIBLE);
		} else {
			llLoadingError.setVisibility(View.GONE);
		}
	}

}
