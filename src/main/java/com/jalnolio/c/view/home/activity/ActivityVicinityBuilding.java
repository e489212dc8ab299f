/*
 * Shows nearby building sites on an AMap map, with a sliding list panel below it and a card for
 * one site. On creation it first waits for LBSManager coordinates, then newSearch requests page 1
 * with the three current filter selections. MyCallback fills the adapter and map markers, and
 * scrolling to the footer calls loadMore for the following pages. The shared state is page,
 * isLoading, selectedCity and select1–select3, and getToken lets late replies to old filters be
 * dropped. A search result returned through onActivityResult replaces the list and adds a marker
 * for the searched place.
 */
package com.jalnolio.c.view.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.BuildingSites;
import com.jalnolio.c.entity.HouseTypeFilter;
import com.jalnolio.c.entity.SortFilter;
import com.jalnolio.c.entity.StageFilter;
import com.jalnolio.c.entity.nearbyBuildingSiteFilter;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.view.ScrollableViewHelper;
import com.jalnolio.c.view.SlidingUpPanelLayout;
import com.jalnolio.c.view.home.fragment.VicinityFilterFragment;
import com.jalnolio.c.view.test.StageImageView;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements LocationSource so the map calls activate and deactivate to start and stop location
 * updates, and AMapLocationListener so the location client delivers its fixes here.
 */
public class ActivityVicinityBuilding extends BaseActivity implements LocationSource, AMapLocationListener {
	private static final String TAG = ActivityVicinityBuilding.class.getSimpleName();
	private AMapLocationClientOption mLocationOption;
	RecyclerView rvResult;
	/**
	 * End detection and the footer row both compare against this constant, while the requests send
	 * the page size as the literal string "20".
	 */
	static final int PAGE_SIZE = 20;
	/**
	 * Blocks loadMore from firing again while a request is running. The scroll listener sets it,
	 * and the callbacks clear it, as does loadMore when there is no city.
	 */
	boolean isLoading = false;
	Handler handler = new Handler();
	MapView mapView;
	View btnBack, llSearch, btnCenter, layoutFilter, layoutFilterSwitcher;
	TextView tvSearchHint;
	TextView tvError;
	TextView tab1, tab2, tab3;
	VicinityViewHolder holder;
	TextView tvSummary;
	SlidingUpPanelLayout slidingLayout;
	LinearLayout layoutInfo;
	/**
	 * True while the single-site card is shown over the map. The back button, map taps and
	 * list-item analytics all check it.
	 */
	private boolean showInfo = false;
	/**
	 * One-based number of the last requested page. newSearch resets it to 1, loadMore
	 * pre-increments it, and a failed loadMore under unchanged filters steps it back.
	 */
	int page = 1;
	LBSManager lbs = LBSManager.getInstance();
	/**
	 * Set after a search result is shown so that the center button reloads the nearby list.
	 * onCreate sets it false.
	 */
	private boolean centerRefresh = false;
	/**
	 * Keyed by the string "latitude,longitude" of each site, so a marker tap can find its site. A
	 * later site at the same coordinates replaces the earlier entry.
	 */
	HashMap<String, BuildingSite> buildingMap = new HashMap<>();
	VicinityBuildingAdapter adapter;
	/**
	 * iconOn marks the marker whose site is shown in the card, and every other site marker uses
	 * iconOff.
	 */
	BitmapDescriptor iconOn, iconOff;
	Marker latestMarker;
	/**
	 * Last successful location fix. It stays null until one arrives, and while it is null the
	 * center button does not move the camera.
	 */
	LatLng currentLatLng;
	nearbyBuildingSiteFilter filterData;
	/**
	 * The applied filter entries that feed every request and getToken. Each starts as the first
	 * entry of its list.
	 */
	StageFilter select1;
	HouseTypeFilter select2;
	SortFilter select3;
	/**
	 * Captured by newSearch and reused by loadMore, so later pages use the city of the first page.
	 */
	City selectedCity;

	VicinityFilterFragment filterFragment1, filterFragment2, filterFragment3;

	/**
	 * 启动方法
	 */
	public static void start(Context context) {
		LBSManager lbsManager = LBSManager.getInstance();
		// Opens the screen only when a city code is known and it matches a served city. Otherwise
		// it shows a toast and launches nothing.
		if (TextUtils.isEmpty(lbsManager.currentCityCode)) {
			ToastUtil.showLongToast(App.getContext(), "定位失败，无法为您找到附近工地");
		} else {
			City city = LBSManager.findCurrentCity();
			if (city == null) {
				ToastUtil.showLongToast(App.getContext(), "您当前位置非服务城市，无法为您找到附近工地");
			} else {
				Intent starter = new Intent(context, ActivityVicinityBuilding.class);
				context.startActivity(starter);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vicinity);
		initWidget();
		initListener();
		initData();
		// Passing savedInstanceState lets the map restore itself. Setting this activity as the
		// location source and enabling the my-location layer makes the map call activate.
		mapView.onCreate(savedInstanceState);
		AMap mMap = mapView.getMap();
		mMap.setLocationSource(this);
		mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		mapView.getMap().setMyLocationEnabled(true);
		centerRefresh = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		mapView.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending retry runnables so they cannot run after destruction. The location
		// client is stopped before the map is destroyed.
		handler.removeCallbacksAndMessages(null);
		deactivate();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Forwards a fix only while the map's listener is set, between activate and deactivate,
		// and only with error code 0. A failed fix leaves currentLatLng unchanged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}
		}
	}

	private AMapLocationClient mlocationClient;
	private OnLocationChangedListener mListener;

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built once. A repeated activate only swaps the listener, and because
		// deactivate nulls the client, the next activate builds a fresh one.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void initWidget() {
		// Each bitmap is decoded once and shared by every marker.
		iconOff = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vicinity_building_off));
		iconOn =  BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vicinity_building_on));

		tab1 = (TextView) findViewById(R.id.tv_tab1);
		tab2 = (TextView) findViewById(R.id.tv_tab2);
		tab3 = (TextView) findViewById(R.id.tv_tab3);
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(1);
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(2);
			}
		});
		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(3);
			}
		});

		btnBack = findViewById(R.id.btnBack);
		layoutFilterSwitcher = findViewById(R.id.ll_filter_switcher);
		llSearch = findViewById(R.id.llSearch);
		layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		tvSummary = (TextView) findViewById(R.id.tvResultText);
		slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
		// The panel opens at 60 percent of its range, in the anchored state.
		slidingLayout.setAnchorPoint(0.6f);
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
		slidingLayout.setScrollableViewHelper(new ScrollableViewHelper());
		layoutFilter = findViewById(R.id.layout_tab);
		mapView = (MapView) findViewById(R.id.map);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

		rvResult = (RecyclerView) findViewById(R.id.recycler_view_result);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		adapter = new VicinityBuildingAdapter(getLayoutInflater(), new ArrayList<BuildingSite>());
		rvResult.setLayoutManager(linearLayoutManager);
		rvResult.setAdapter(adapter);
		rvResult.setItemAnimator(new DefaultItemAnimator());
		rvResult.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		tvSearchHint = (TextView) findViewById(R.id.tv_search_hint);
		tvError = (TextView) findViewById(R.id.tv_error);
		tvError.setVisibility(View.GONE);
		btnCenter = findViewById(R.id.btn_center);
		// Pages on scroll instead of on bind. The last position is the footer row, which
		// getItemCount adds only when there are at least PAGE_SIZE items and the list has not
		// ended.
		rvResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!isLoading && !adapter.end) {
					int latestIndex = linearLayoutManager.findLastVisibleItemPosition();
					// With 20 sites and end false the count is 21. Reaching index 20, the footer,
					// requests page 2.
					if (latestIndex == linearLayoutManager.getItemCount() - 1) {
						isLoading = true;
						loadMore();
					}
				}
			}
		});
		// The first entry of each filter list becomes the initial selection, and the entry names
		// become the labels of that tab's fragment.
		filterData = UniverseManager.getSearchFilter();
		ArrayList<String> label1 = new ArrayList<>();
		for (StageFilter f : filterData.stage_filter) {
			if (select1 == null) {
				select1 = f;
			}
			label1.add(f.name);
		}
		filterFragment1 = VicinityFilterFragment.newInstance(label1);
		filterFragment1.setListener(new VicinityFilterFragment.FilterListener() {
			@Override
			public void onClick(String key) {
				MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220004", key);
				hideFilterLayout();
				changeFilter();
				// When the "全部" label is picked, the tab goes back to its default title instead of
				// showing the label.
				tab1.setText(key.equals("全部") ? "进度" : key);
				tab1.setSelected(false);
				newSearch();
			}

			@Override
			public void onCancel() {
				click(0);
				hideFilterLayout();
			}
		});
		ArrayList<String> label2 = new ArrayList<>();
		for (HouseTypeFilter f : filterData.house_type_filter) {
			if (select2 == null) {
				select2 = f;
			}
			label2.add(f.name);
		}
		filterFragment2 = VicinityFilterFragment.newInstance(label2);
		filterFragment2.setListener(new VicinityFilterFragment.FilterListener() {
			@Override
			public void onClick(String key) {
				MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220005", key);
				hideFilterLayout();
				changeFilter();
				tab2.setText(key.equals("全部") ? "户型" : key);
				tab2.setSelected(false);
				newSearch();
			}

			@Override
			public void onCancel() {
				click(0);
				hideFilterLayout();
			}
		});
		ArrayList<String> label3 = new ArrayList<>();
		for (SortFilter f : filterData.sort_by) {
			if (select3 == null) {
				select3 = f;
			}
			label3.add(f.name);
		}
		// The sort tab starts with its first label, while the other two tabs keep the titles from
		// the layout.
		if (label3.size() > 0) {
			tab3.setText(label3.get(0));
		}
		filterFragment3 = VicinityFilterFragment.newInstance(label3);
		filterFragment3.setListener(new VicinityFilterFragment.FilterListener() {
			@Override
			public void onClick(String key) {
				MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220006", key);
				hideFilterLayout();
				changeFilter();
				tab3.setText(key);
				tab3.setSelected(false);
				newSearch();
			}

			@Override
			public void onCancel() {
				click(0);
				hideFilterLayout();
			}
		});
		// All three fragments share one container and start hidden. click then shows at most one
		// of them.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.rl_filter_container, filterFragment1).hide(filterFragment1)
				.add(R.id.rl_filter_container, filterFragment2).hide(filterFragment2)
				.add(R.id.rl_filter_container, filterFragment3).hide(filterFragment3)
				.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 101 carries a BuildingSites under "RESULT" and a PoiItem under "KEY". The
		// my-location layer is turned off and centerRefresh is set, so the center button can
		// return to the nearby search.
		if (resultCode == 101) {
			//工地搜索结果固定展现
			centerRefresh = true;
			mapView.getMap().setMyLocationEnabled(false);
			BuildingSites result = (BuildingSites) data.getSerializableExtra("RESULT");
			if (result != null) {
				// Asks each fragment to reset its selector. select1–select3 are not changed here.
				resetSelector();
				// The search result counts as the first page; loadMore pre-increments, so its next
				// request asks for page 2.
				page = 1;
				adapter.setBuildingSites(result.building_site_list);
				PoiItem poi = data.getParcelableExtra("KEY");
				addMark(result.building_site_list, poi);
				String key = poi.getTitle();
				tvSearchHint.setText(key);
				// The search hint gets the full title, but the summary shortens titles over 7
				// characters. A 10-character title becomes its first 6 characters plus "...".
				if (key.length() > 7) {
					key = key.substring(0, 6) + "...";
				}
				tvSummary.setText("\"" + key + "\"相关工地");
			}
			// Closes any open site card so the returned list is visible in the anchored panel.
			if (showInfo) {
				hideInfoView();
			}
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
		}
	}

	private void resetSelector() {
		filterFragment1.resetSelector();
		filterFragment2.resetSelector();
		filterFragment3.resetSelector();
	}

	/**
	 * 从头加载
	 */
	private void newSearch() {
		// With no selected city nothing is sent and the list stays as it is. Clearing end lets the
		// footer and paging come back, and MyCallback(false) replaces the list instead of
		// appending to it.
		page = 1;
		selectedCity = LBSManager.getSelectedCity();
		if (selectedCity != null) {
			adapter.setEnd(false);
			JSONArray tmp = new JSONArray(select1.stage);
			API.me().nearbyBuildingSite(lbs.longitude, lbs.latitude, selectedCity.cityCode, selectedCity.cityName, "20", String.valueOf(page), tmp.toString(), String.valueOf(select2.house_type), String.valueOf(select3.type)).go(new MyCallback(false));
		}
	}

	/**
	 * 当前筛选条件的标识，用于丢弃过期请求的结果
	 */
	private String getToken() {
		JSONArray tmp = new JSONArray(select1.stage);
		// Joins the stage JSON, house type and sort type with "_". If stage serializes as [1,2],
		// house_type is 3 and type is 0, the token is "[1,2]_3_0". Requests that differ only in
		// page or city share a token.
		return tmp.toString() + "_" + String.valueOf(select2.house_type) + "_" + String.valueOf(select3.type);
	}

	/**
	 * Pre-incrementing page means page 1 leads to a request for page 2. Error callbacks undo the
	 * increment when the filters are unchanged.
	 */
	private void loadMore() {
		JSONArray tmp = new JSONArray(select1.stage);
		if (selectedCity != null) {
			API.me().nearbyBuildingSite(lbs.longitude, lbs.latitude, selectedCity.cityCode, selectedCity.cityName, "20", String.valueOf(++page), tmp.toString(), String.valueOf(select2.house_type), String.valueOf(select3.type)).go(new MyCallback(true));
		} else {
			// Clearing the flag here lets a later scroll try again.
			isLoading = false;
		}
	}

	/**
	 * Toggles the tapped tab and clears the other two, while type 0 clears all three. It then
	 * hides every fragment and shows the one for the selected tab, so tapping an open tab closes
	 * it.
	 */
	private void click(int type) {
		if (type == 1) {
			tab1.setSelected(tab1.isSelected() ? false : true);
			tab2.setSelected(false);
			tab3.setSelected(false);
		} else if (type == 2) {
			tab1.setSelected(false);
			tab2.setSelected(tab2.isSelected() ? false : true);
			tab3.setSelected(false);
		} else if (type == 3) {
			tab1.setSelected(false);
			tab2.setSelected(false);
			tab3.setSelected(tab3.isSelected() ? false : true);
		}else {
			tab1.setSelected(false);
			tab2.setSelected(false);
			tab3.setSelected(false);
		}
		hideFilterLayout();
		if (tab1.isSelected()) {
			getSupportFragmentManager().beginTransaction().show(filterFragment1).commit();
		} else if (tab2.isSelected()) {
			getSupportFragmentManager().beginTransaction().show(filterFragment2).commit();
		} else if (tab3.isSelected()) {
			getSupportFragmentManager().beginTransaction().show(filterFragment3).commit();
		}
	}

	private void hideFilterLayout() {
		getSupportFragmentManager().beginTransaction().hide(filterFragment1).hide(filterFragment2).hide(filterFragment3).commit();
	}

	private void changeFilter() {
		// Each selection follows the fragment's selectedFilter by name. With no matching name the previous
		// selection stays; with repeated names the last one wins.
		String tmp = filterFragment1.selectedFilter;
		for (StageFilter f : filterData.stage_filter) {
			if (f.name.equals(tmp)) {
				select1 = f;
			}
		}
		tmp = filterFragment2.selectedFilter;
		for (HouseTypeFilter f : filterData.house_type_filter) {
			if (f.name.equals(tmp)) {
				select2 = f;
			}
		}
		tmp = filterFragment3.selectedFilter;
		for (SortFilter f : filterData.sort_by) {
			if (f.name.equals(tmp)) {
				select3 = f;
			}
		}
	}

	/**
	 * 关键请求方法
	 */
	public void retry() {
		// Until LBSManager has both coordinates, it shows a toast and reschedules itself every
		// 2000 ms. onDestroy removes the pending callback.
		if (TextUtils.isEmpty(lbs.latitude) || TextUtils.isEmpty(lbs.longitude)) {
			ToastUtil.showLongToast(App.getContext(), "定位失败");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					retry();
				}
			}, 2000);
		} else {
			newSearch();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes the site card and collapses the list panel. Only after that
		// does it leave the screen.
		if (showInfo) {
			hideInfoView();
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initListener() {
		btnCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentLatLng != null) {
					// Moves the camera to the last fix while keeping the current zoom.
					mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapView.getMap().getCameraPosition().zoom));
				}
				// After a search result is shown, this reloads the nearby list with the current
				// filters. centerRefresh stays true afterwards.
				if (centerRefresh) {
					newSearch();
				}
			}
		});
		layoutFilterSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float v) {
				// The filter tabs are visible only when the slide offset reaches 1, which is a
				// fully expanded panel.
				layoutFilter.setVisibility(v >= 1 ? View.VISIBLE : View.GONE);

			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				super.onPanelStateChanged(panel, previousState, newState);
				// The center button shows only while the panel is collapsed.
				btnCenter.setVisibility(newState == SlidingUpPanelLayout.PanelState.COLLAPSED ? View.VISIBLE : View.INVISIBLE);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showInfo) {
					hideInfoView();
					slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				} else {
					finish();
				}
			}
		});
		mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				SlidingUpPanelLayout.PanelState current = slidingLayout.getPanelState();
				// The panel is hidden only while the site card is showing. So a tap either
				// collapses the visible panel, or closes the card and brings the panel back
				// collapsed.
				if (current != SlidingUpPanelLayout.PanelState.HIDDEN) {
					slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				} else {
					if (showInfo) {
						hideInfoView();
						slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
				}
			}
		});
		mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220002");
				SlidingUpPanelLayout.PanelState current = slidingLayout.getPanelState();
				// Acts only when the panel is collapsed or hidden, and otherwise just collapses
				// the panel. The marker's position is turned into the same "lat,lng" key that
				// addMark stored. The search-place marker has no entry, so tapping it does nothing
				// else.
				if (current == SlidingUpPanelLayout.PanelState.COLLAPSED || current == SlidingUpPanelLayout.PanelState.HIDDEN) {
					LatLng position = marker.getPosition();
					String key = position.latitude + "," + position.longitude;
					BuildingSite site = buildingMap.get(key);
					if (site != null) {
						showInfoView(site);
						marker.setIcon(iconOn);
						if (latestMarker != null) {
							latestMarker.setIcon(iconOff);
						}
						latestMarker = marker;
					}
				} else {
					slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
				// Returning false leaves the map's default marker handling in place after this
				// code runs.
				return false;
			}
		});

		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220001");
					SearchMapActivity.start(ActivityVicinityBuilding.this, false);
			}
		});
	}

	/**
	 * Keeps the card's holder for reuse and only hides its view. The highlighted marker goes back
	 * to iconOff.
	 */
	private void hideInfoView() {
		showInfo = false;
		if (latestMarker != null) {
			latestMarker.setIcon(iconOff);
		}
		if (holder != null) {
			holder.itemView.setVisibility(View.GONE);
		}
	}

	private void showInfoView(BuildingSite building) {
		showInfo = true;
		slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		// The card view is inflated once into layoutInfo and reused for every later site.
		if (holder == null) {
			View infoView = getLayoutInflater().inflate(R.layout.item_vicinity_building, null, false);
			layoutInfo.addView(infoView);
			holder = new VicinityViewHolder(infoView);
		}
		holder.itemView.setVisibility(View.VISIBLE);
		pack(holder, building);
		// Set after pack, because pack makes the divider line visible for list rows.
		holder.line.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		tvSummary.setText("");
		// Starts the first nearby load, which waits in retry until coordinates exist.
		retry();
		tvSearchHint.setText("查找位置找工地");
	}

	public static class VicinityViewHolder extends RecyclerView.ViewHolder {
		StageImageView ivAvatar;
		TextView tvTitle;
		TextView tvContent;
		TextView tvChief;
		TextView tvDistance;
		View root;
		View line;

		public VicinityViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			ivAvatar = (StageImageView) itemView.findViewById(R.id.iv_avatar);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			tvContent = (TextView) itemView.findViewById(R.id.tv_content);
			tvChief = (TextView) itemView.findViewById(R.id.tv_chief);
			tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
			line = itemView.findViewById(R.id.line);
		}
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Shows one row per site and, during paging, a trailing footer row. The end flag decides
	 * whether the footer is added.
	 */
	public class VicinityBuildingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		LayoutInflater layoutInflater;
		List<BuildingSite> buildingSites = new ArrayList<>();
		boolean end = false;

		public void setEnd(boolean value) {
			end = value;
		}

		public void setBuildingSites(List<BuildingSite> buildingSites) {
			// Keeps the given list itself, so later addBuildingSites calls append into that same
			// list object.
			this.buildingSites = buildingSites;
			notifyDataSetChanged();
		}

		public void addBuildingSites(List<BuildingSite> buildingSites) {
			this.buildingSites.addAll(buildingSites);
			notifyDataSetChanged();
		}

		public VicinityBuildingAdapter(LayoutInflater layoutInflater) {
			this.layoutInflater = layoutInflater;
		}

		public VicinityBuildingAdapter(LayoutInflater layoutInflater, List<BuildingSite> buildingSites) {
			this.layoutInflater = layoutInflater;
			this.buildingSites = buildingSites;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return viewType == 0 ? new VicinityViewHolder(layoutInflater.inflate(R.layout.item_vicinity_building, parent, false)) : new FooterViewHolder(layoutInflater.inflate(R.layout.item_vicinity_footer, parent, false));
		}

		@Override
		public int getItemViewType(int position) {
			// Any position past the last site is the footer, view type 1. Everything before it is
			// a site row, view type 0.
			return position >= buildingSites.size() ? 1 : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof VicinityViewHolder) {
				VicinityViewHolder holder = (VicinityViewHolder) viewHolder;
				final BuildingSite building = buildingSites.get(position);
				pack(holder, building);
			}
		}

		@Override
		public int getItemCount() {
			// Below PAGE_SIZE items there is no footer. At or above it, the footer is added until
			// end is set. For example, 40 sites with end false give 41 rows, and 40 sites with end
			// true give 40.
			if (buildingSites.size() < PAGE_SIZE) return buildingSites.size();
			return buildingSites.size() + (end ? 0 : 1);
		}
	}

	/**
	 * Fills a row or the card from one site, and is shared by the adapter and showInfoView.
	 */
	public void pack(VicinityViewHolder holder, final BuildingSite building) {
		ImageLoader.load(building.pic_url, holder.ivAvatar);
		holder.tvTitle.setText(building.building_site_name);
		// The stage type is 0 for an empty stage name, 8 for the name "竣工" and 4 otherwise. It is
		// passed with the name to setStage.
		int type = TextUtils.isEmpty(building.stage_name) ? 0 : "竣工".equals(building.stage_name) ? 8 : 4;
		holder.ivAvatar.setStage(building.stage_name, type);
		holder.tvContent.setText(building.size + "  " + building.house_type + "   " + building.comment_num + " 条评论");
		holder.tvChief.setText(building.chief_name);
		holder.tvDistance.setText(building.distance);
		holder.line.setVisibility(View.VISIBLE);
		// The listener is set on every bind, so the analytics event chosen from showInfo reflects
		// the state at tap time.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showInfo) {
					MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220003");
				} else {
					MobclickAgent.onEvent(ActivityVicinityBuilding.this, "124220007");
				}
				SiteDetailActivity.start(ActivityVicinityBuilding.this, building.building_site_id);
			}
		});
	}

	/**
	 * Holds the filter token from the moment the request is made, so replies are matched against
	 * the filters that produced them.
	 */
	class MyCallback implements Callback<BuildingSites> {
		boolean loadMore = false;
		String token;

		public MyCallback(boolean loadMore) {
			this.loadMore = loadMore;
			token = getToken();
		}

		@Override
		public void onFinish(BuildingSites buildingSites) {
			// A reply whose token no longer matches the current filters is dropped, and isLoading
			// is not touched in that case.
			if(token.equals(getToken())) {
				// A page shorter than PAGE_SIZE ends the list. 20 sites keep paging, while 13
				// sites set end true.
				adapter.setEnd(buildingSites.building_site_list.size() < PAGE_SIZE);
				if (loadMore) {
					adapter.addBuildingSites(buildingSites.building_site_list);
				} else {
					// Only a first-page reply replaces the list, updates the summary and redraws
					// the markers. Appended pages add rows but no markers.
					adapter.setBuildingSites(buildingSites.building_site_list);
					tvSummary.setText("共找到" + LBSManager.getSelectedCity().cityName + "工地 " + buildingSites.building_site_num + " 个");
					addMark(buildingSites.building_site_list);
					// An empty first page swaps the list for the error text.
					if (buildingSites.building_site_list.size() < 1) {
						tvError.setVisibility(View.VISIBLE);
						rvResult.setVisibility(View.GONE);
					} else {
						tvError.setVisibility(View.GONE);
						rvResult.setVisibility(View.VISIBLE);
					}
				}
				isLoading = false;
			}
		}

		@Override
		public void onError(int code, String message) {
			ToastUtil.show(message);
			// Rolls back the page that loadMore pre-incremented, only when the filters are
			// unchanged. If page 3 fails, page returns to 2, so the next scroll asks for 3 again.
			if (loadMore && token.equals(getToken())) {
				page--;
			}
			isLoading = false;
		}

		@Override
		public void onNetworkError(boolean timeout) {
			ToastUtil.showError(timeout);
			if (loadMore && token.equals(getToken())) {
				page--;
			}
			isLoading = false;
		}
	}

	private void addMark(List<BuildingSite> list) {
		addMark(list, null);
	}

	private void addMark(List<BuildingSite> list, PoiItem poi) {
		ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		for (BuildingSite site : list) {
			// The key is built from the same doubles given to the marker, so it matches the key
			// that the marker click handler builds from the marker's position.
			LatLng latLng = new LatLng(Double.valueOf(site.latitude), Double.valueOf(site.longitude));
			MarkerOptions mo = new MarkerOptions().position(latLng).icon(iconOff);
			String key = Double.valueOf(site.latitude) + "," + Double.valueOf(site.longitude);
			buildingMap.put(key, site);
			markers.add(mo);
		}
		// The searched place gets a marker with the default icon and no buildingMap entry.
		if (poi != null) {
			LatLonPoint point = poi.getLatLonPoint();
			markers.add(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude())));
		}
		AMap map = mapView.getMap();
		// With no place marker, clear(true) keeps the my-location overlay. After a search it is
		// removed as well. addMarkers with true moves the view to show the new markers.
		map.clear(poi == null ? true : false);
		mapView.getMap().addMarkers(markers, true);
	}
}
