/*
 * Shows foremen near the user on an AMap map, with a sliding list panel beneath it. On creation it
 * polls the shared LBSManager until coordinates exist, calls the nearby-foreman API, fills the
 * RecyclerView and drops one marker per building site. Each marker's coordinates are recorded in
 * two maps, so a marker tap can find its foreman and site. Tapping a marker hides the panel and
 * fills one reusable info card with the same pack routine the list rows use. A result returned
 * from the search screen replaces the list and markers with results around a chosen place, after
 * which the center button re-runs the nearby search.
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
import android.widget.ImageView;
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
import com.jalnolio.c.entity.ChiefSummary;
import com.jalnolio.c.entity.ChiefSummarySpace;
import com.jalnolio.c.entity.NearbyChiefs;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.view.ScrollableViewHelper;
import com.jalnolio.c.view.SlidingUpPanelLayout;
import com.jalnolio.c.view.activity.FillOrderInformationActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityVicinityChief extends BaseActivity implements LocationSource, AMapLocationListener {

    private static final String TAG = ActivityVicinityChief.class.getSimpleName();
    /**
     * Backs the sliding panel's list; its data is replaced whole by setData on each search result.
     */
    VicinityChiefAdapter adapter;

    View btnBack;
    View btnCenter;
    /**
     * Last fix with error code 0, set in onLocationChanged; stays null until then, and the center
     * button does nothing while it is null.
     */
    LatLng currentLatLng;
    /**
     * Holder for the single info card in layoutInfo; created on the first marker tap and reused
     * afterwards.
     */
    VicinityViewHolder holder;
    /**
     * Marker icons: iconOff for every site marker, iconOn only for the marker whose info card is
     * showing.
     */
    BitmapDescriptor iconOff;
    BitmapDescriptor iconOn;
    /**
     * Marker last switched to iconOn, so hideInfoView or the next marker tap can switch it back to
     * iconOff.
     */
    Marker latestMarker;
    View layoutFilter;
    View layoutFilterSwitcher;
    LinearLayout layoutInfo;
    MapView mapView;
    RecyclerView rvResult;
    TextView tvSearchHint;
    TextView tvSummary;
    boolean isLoading = false;
    Handler handler = new Handler();
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    SlidingUpPanelLayout slidingLayout;
    /**
     * True while the info card is showing; back handling, map clicks and the analytics events and
     * source code passed on order taps all branch on it.
     */
    private boolean showInfo = false;
    LBSManager lbs = LBSManager.getInstance();
    /**
     * Set once a result has come back from the search screen; from then on the center button also
     * repeats the nearby search around the device.
     */
    private boolean centerRefresh = false;
    /**
     * Both maps are keyed by a "lat,lng" string built from Double.toString values, so a marker's
     * position maps back to its foreman and site; a later site with the same coordinates
     * overwrites the earlier entry.
     */
    HashMap<String, ChiefSummary> chiefMap = new HashMap<>();
    HashMap<String, ChiefSummarySpace> spaceMap = new HashMap<>();
    View llSearch;

    /**
     * Opens the screen only if LBSManager has a non-empty current city code and that city resolves
     * to a served city; otherwise a long toast is shown and nothing starts.
     */
    public static void start(Context context) {
        LBSManager lbsManager = LBSManager.getInstance();
        if (TextUtils.isEmpty(lbsManager.currentCityCode)) {
            ToastUtil.showLongToast(App.getContext(), "定位失败，无法为您找到附近工长");
        } else if (LBSManager.findCurrentCity() == null) {
            ToastUtil.showLongToast(App.getContext(), "您当前位置非服务城市，无法为您找到附近工长");
        } else {
            Intent starter = new Intent(context, ActivityVicinityChief.class);
            context.startActivity(starter);
        }
    }

    /**
     * While the info card is showing, back closes the card and collapses the panel instead of
     * leaving the screen.
     */
    public void onBackPressed() {
        if (showInfo) {
            hideInfoView();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * initWidget must run first, because initData and initListener use the views it looks up. The
     * map is then made this activity's location source, so AMap calls activate and begins feeding
     * fixes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vicinity);
        initWidget();
        initData();
        initListener();
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        map.setLocationSource(this);
        map.setMyLocationType(1);
        mapView.getMap().setMyLocationEnabled(true);
        // Starts each new screen in nearby mode, so the center button only recenters until a
        // search result arrives.
        centerRefresh = false;
    }

    /**
     * Forwards successful fixes (error code 0) to the map's listener and keeps the position for
     * the center button; failed fixes and fixes arriving after deactivate are dropped.
     */
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
            }
        }
    }

    /**
     * Called by AMap when the my-location layer needs updates. The client is created only when
     * none exists, so repeated activations don't start a second client.
     */
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and nulls it, so a later activate builds a fresh one; also
     * called from onDestroy.
     */
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    public void initWidget() {
        iconOff = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vicinity_chief_off));
        iconOn = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vicinity_chief_on));
        btnBack = findViewById(R.id.btnBack);
        layoutFilterSwitcher = findViewById(R.id.ll_filter_switcher);
        llSearch = findViewById(R.id.llSearch);
        layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
        tvSummary = (TextView) findViewById(R.id.tvResultText);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        // The panel opens anchored at 60% of its range, so the list is visible over the map at
        // first.
        slidingLayout.setAnchorPoint(0.6f);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingLayout.setScrollableViewHelper(new ScrollableViewHelper());
        layoutFilter = findViewById(R.id.layout_tab);
        mapView = (MapView) findViewById(R.id.map);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        rvResult = (RecyclerView) findViewById(R.id.recycler_view_result);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Starts with an empty list; rows appear once newSearch or a search result calls setData.
        adapter = new VicinityChiefAdapter(getLayoutInflater(), new ArrayList<ChiefSummary>());
        rvResult.setLayoutManager(linearLayoutManager);
        rvResult.setAdapter(adapter);
        rvResult.setItemAnimator(new DefaultItemAnimator());
        rvResult.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        tvSearchHint = (TextView) findViewById(R.id.tv_search_hint);
        btnCenter = findViewById(R.id.btn_center);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the result code checked for a search-screen result; the intent carries the
        // NearbyChiefs under "RESULT" and the chosen PoiItem under "KEY". The my-location layer is
        // turned off, so the map stays on the searched place.
        if (resultCode == 102) {
            centerRefresh = true;
            mapView.getMap().setMyLocationEnabled(false);
            NearbyChiefs result = (NearbyChiefs) data.getSerializableExtra("RESULT");
            if (result != null) {
                adapter.setData(result.chief_list);
                PoiItem poi = data.getParcelableExtra("KEY");
                String key = poi.getTitle();
                tvSearchHint.setText(key);
                // Titles longer than 7 characters are cut to their first 6 plus an ellipsis for
                // the summary. A 10-character title becomes 6 characters and "...", while a
                // 7-character title is kept whole. The search hint above still shows the full
                // title.
                if (key.length() > 7) {
                    key = key.substring(0, 6) + "...";
                }
                String msg = "共找到\"" + key + "\"附近的 " + result.chief_list.size() + " 个工长";
                tvSummary.setText(msg);
                // Passing the POI adds an extra default-icon marker for the searched place next to
                // the site markers.
                addMark(result.chief_list, poi);
            }
            // Any open card belongs to the old results, so it is closed and the panel is returned
            // to its anchored position.
            hideInfoView();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    /**
     * Polls every 1000 ms until LBSManager has both longitude and latitude, showing a toast on
     * each failed attempt. The loop ends when a search is issued, or when onDestroy clears the
     * handler.
     */
    public void retry() {
        if (!TextUtils.isEmpty(lbs.longitude) && !TextUtils.isEmpty(lbs.latitude)) {
            newSearch();
        } else {
            ToastUtil.showLongToast(App.getContext(), "定位失败");
            handler.postDelayed(new Runnable() {
                public void run() {
                    retry();
                }
            }, 1000);
        }
    }

    /**
     * Queries foremen near the LBSManager coordinates in the selected city. On success the list,
     * markers and summary count are all replaced; API errors and network failures leave the screen
     * as it was.
     */
    private void newSearch() {
        City city = LBSManager.getSelectedCity();
        API.me().nearbyChief(lbs.longitude, lbs.latitude, city.cityCode, city.cityName).go(new com.talmevan.engine.Callback<NearbyChiefs>() {
            public void onError(int code, String error) {
            }

            public void onNetworkError(boolean noNetwork) {
            }

            public void onFinish(NearbyChiefs nearbyChiefs) {
                adapter.setData(nearbyChiefs.chief_list);
                addMark(nearbyChiefs.chief_list);
                tvSummary.setText("共找到附近的" + nearbyChiefs.chief_list.size() + " 个工长");
            }
        });
    }

    public void initListener() {
        btnCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Recenters on the last fix and keeps the current zoom level.
                if (currentLatLng != null) {
                    mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapView.getMap().getCameraPosition().zoom));
                }
                if (centerRefresh) {
                    newSearch();
                }
            }
        });
        layoutFilterSwitcher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                super.onPanelStateChanged(panel, previousState, newState);
                // The center button is only shown while the panel is collapsed, so it is never
                // covered by the expanded list.
                btnCenter.setVisibility(newState == SlidingUpPanelLayout.PanelState.COLLAPSED ? View.VISIBLE : View.INVISIBLE);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as onBackPressed: the first press closes the info card, and only a
                // later press finishes the activity.
                if (showInfo) {
                    hideInfoView();
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    finish();
                }
            }
        });
        // A map tap first collapses any visible panel. If the panel is already hidden because the
        // card is showing, the tap closes the card and brings the panel back collapsed.
        mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                SlidingUpPanelLayout.PanelState current = slidingLayout.getPanelState();
                if (current != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if (showInfo) {
                    hideInfoView();
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        // Markers only open the card when the panel is collapsed or hidden; with the panel open,
        // the first tap just collapses it. The marker's position is turned into the same "lat,lng"
        // key addMark stored. Markers without a map entry, such as the POI marker, change nothing.
        // Returning false does not consume the event.
        mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                MobclickAgent.onEvent(ActivityVicinityChief.this, "108220003");
                SlidingUpPanelLayout.PanelState current = slidingLayout.getPanelState();
                if (current == SlidingUpPanelLayout.PanelState.COLLAPSED || current == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    LatLng l = marker.getPosition();
                    String key = l.latitude + "," + l.longitude;
                    ChiefSummary chief = chiefMap.get(key);
                    if (chief != null) {
                        showInfoView(chief, spaceMap.get(key));
                        if (latestMarker != null) {
                            latestMarker.setIcon(iconOff);
                        }
                        marker.setIcon(iconOn);
                        latestMarker = marker;
                    }
                } else {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                return false;
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(ActivityVicinityChief.this, "108220001");
                // The search screen's result comes back through onActivityResult.
                SearchMapActivity.start(ActivityVicinityChief.this, true);
            }
        });
    }

    /**
     * Turns the highlighted marker back to iconOff and hides the card but leaves latestMarker set;
     * callers choose the next panel state themselves.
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

    /**
     * Hides the panel and shows the card for one site. pack fills the shared foreman fields, then
     * the two site rows pack showed are hidden and replaced by the single tapped site's label,
     * name and house type, plus its distance.
     */
    private void showInfoView(ChiefSummary chief, ChiefSummarySpace space) {
        showInfo = true;
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (holder == null) {
            View infoView = getLayoutInflater().inflate(R.layout.item_vicinity_chief, null, false);
            layoutInfo.addView(infoView);
            holder = new VicinityViewHolder(infoView);
        }
        holder.itemView.setVisibility(View.VISIBLE);
        pack(holder, chief);
        holder.llViewA.setVisibility(View.GONE);
        holder.llViewB.setVisibility(View.GONE);
        String msg;
        holder.tvInfo.setVisibility(View.VISIBLE);
        holder.tvDistance.setVisibility(View.VISIBLE);
        // Type 1 picks the label used for a site still in progress; any other type picks the label
        // for past work, the same rule pack uses.
        String s = space.type == 1 ? "在装" : "曾装";
        // The spaces after the line break indent the house type so it lines up under the site
        // name, past the label.
        msg = String.format("%s：%s\n            %s", new Object[]{s, space.space_name, space.house_type});
        holder.tvInfo.setText(msg);
        holder.tvDistance.setText(space.distance);
        holder.line.setVisibility(View.GONE);
    }

    /**
     * Clears the summary and sets the search placeholder before starting the polling search.
     */
    public void initData() {
        tvSummary.setText("");
        tvSearchHint.setText("查找位置找工长");
        retry();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes pending retry runnables, so the one-second loop cannot call newSearch after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        deactivate();
        mapView.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        mapView.onResume();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        mapView.onPause();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Binds one foreman to a holder; used both for list rows and for the info card. The content
     * line joins the monthly contract count and the score; an empty score or "0" shows a
     * placeholder instead of the number.
     */
    public void pack(final VicinityViewHolder holder, final ChiefSummary chief) {
        ImageLoader.load(chief.pic_url).loading(R.drawable.default_head_round).error(R.drawable.default_head_round).in(holder.ivAvatar);
        holder.tvTitle.setText(chief.chief_name);
        StringBuilder builder = new StringBuilder().append("近一个月");
        int temp = chief.mouth_contract_num;
        if (temp > 0) {
            builder.append("成交").append(temp).append("单").append("，用户口碑");
        } else {
            builder.append("无成交，用户口碑");
        }
        if (TextUtils.isEmpty(chief.chief_score)) {
            temp = 0;
        } else if ("0".equals(chief.chief_score)) {
            temp = 0;
        } else {
            temp = 1;
        }
        builder.append(temp == 0 ? "暂无" : chief.chief_score);
        int working = 0;
        for (ChiefSummarySpace space : chief.space_list) {
            if (space.type == 1) {
                working++;
            }
        }
        holder.tvContent.setText(builder.toString());
        // At most two sites are shown: row A for the first entry and row B for the second. With no
        // sites both rows are hidden, and row B is hidden unless there are at least two.
        int size = chief.space_list.size();
        if (size < 1) {
            holder.llViewA.setVisibility(View.GONE);
            holder.llViewB.setVisibility(View.GONE);
        } else {
            ChiefSummarySpace space0 = chief.space_list.get(0);
            holder.llViewA.setVisibility(View.VISIBLE);
            holder.tvInfoA1.setText(space0.type == 1 ? "在装： " : "曾装： ");
            holder.tvInfoA2.setText(space0.space_name + "\n" + space0.house_type);
            holder.tvInfoA3.setText(space0.distance);
            holder.llViewB.setVisibility(View.GONE);
            if (size > 1) {
                ChiefSummarySpace space1 = chief.space_list.get(1);
                holder.llViewB.setVisibility(View.VISIBLE);
                holder.tvInfoB1.setText(space1.type == 1 ? "在装： " : "曾装： ");
                holder.tvInfoB2.setText(space1.space_name + "\n" + space1.house_type);
                holder.tvInfoB3.setText(space1.distance);
            }
        }
        // The identity badge is shown only when UniverseManager returns a non-empty icon URL for
        // the foreman's identity.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(chief.user_identity);
        if (TextUtils.isEmpty(iconUrl)) {
            holder.ivChiefIcon.setVisibility(View.GONE);
        } else {
            holder.ivChiefIcon.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, holder.ivChiefIcon);
        }
        // The star string is parsed as a float and cut to an int, so "3.7" gives 3. Values 1 to 5
        // show that many star views counting from the first: 3 shows the first three and hides the
        // last two. Any other value hides the whole star row.
        int star = (int) Float.valueOf(chief.star).floatValue();
        if (star > 0 && star <= 5) {
            holder.llStar.setVisibility(View.VISIBLE);
            int tmp = star;
            for (View v : holder.stars) {
                v.setVisibility(tmp > 0 ? View.VISIBLE : View.GONE);
                tmp--;
            }
            holder.tvStar.setVisibility(View.GONE);
            holder.tvStar.setText(starLabel(chief.star));
        } else {
            holder.llStar.setVisibility(View.GONE);
        }
        holder.line.setVisibility(View.VISIBLE);
        holder.ivNew.setVisibility(chief.is_new == 1 ? View.VISIBLE : View.GONE);
        // When show_apply is "1", both order views are hidden. Otherwise is_expected above 0 shows
        // the full indicator instead of the order button.
        if(TextUtils.equals(chief.show_apply,"1")){
            holder.orderChief.setVisibility(View.GONE);
            holder.orderFull.setVisibility(View.GONE);
        }else {
            holder.orderChief.setVisibility(chief.is_expected > 0 ? View.GONE : View.VISIBLE);
            holder.orderFull.setVisibility(chief.is_expected > 0 ? View.VISIBLE : View.GONE);
        }
        // A fresh listener is set on each bind, so a recycled row always orders the foreman it now
        // shows.
        holder.orderChief.setOnClickListener(new MyOrderListener(chief));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showInfo) {
                    MobclickAgent.onEvent(ActivityVicinityChief.this, "108220004");
                } else {
                    MobclickAgent.onEvent(ActivityVicinityChief.this, "108220002");
                }
                // The foreman id is passed as a string, together with 0 as the third argument.
                ForemanDetailActivity.start(ActivityVicinityChief.this, String.valueOf(chief.chief_id), 0);
            }
        });
    }

    /**
     * Maps "2" to "5" to their star titles; any other input, including "1", gets the one-star
     * title. in must not be null, because equals is called on it.
     */
    private String starLabel(String in) {
        String result = "一星工长";
        if (in.equals("2")) {
            result = "二星工长";
        } else if (in.equals("3")) {
            result = "三星工长";
        } else if (in.equals("4")) {
            result = "四星工长";
        } else if (in.equals("5")) {
            result = "五星工长";
        }
        return result;
    }

    private void addMark(List<ChiefSummary> list) {
        addMark(list, null);
    }

    /**
     * Builds one iconOff marker per site of every foreman and records the foreman and site under
     * the marker's coordinate key. Missing coordinates are written back into the site as "0", so
     * such sites sit at 0,0 with key "0.0,0.0". Keys use Double.toString, so "30.50" becomes
     * "30.5", which matches the key built from a marker position on tap.
     */
    private void addMark(List<ChiefSummary> list, PoiItem poi) {
        ArrayList<MarkerOptions> markers = new ArrayList();
        for (ChiefSummary chief : list) {
            for (ChiefSummarySpace space : chief.space_list) {
                if (TextUtils.isEmpty(space.latitude)) {
                    space.latitude = "0";
                }
                if (TextUtils.isEmpty(space.longitude)) {
                    space.longitude = "0";
                }
                LatLng l = new LatLng(Double.valueOf(space.latitude).doubleValue(), Double.valueOf(space.longitude).doubleValue());
                MarkerOptions mo = new MarkerOptions().position(l).icon(iconOff);
                String key = Double.valueOf(space.latitude) + "," + Double.valueOf(space.longitude);
                chiefMap.put(key, chief);
                spaceMap.put(key, space);
                markers.add(mo);
            }
        }
        if (poi != null) {
            LatLonPoint point = poi.getLatLonPoint();
            markers.add(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude())));
        }
        // Existing markers are cleared before the new set is added. The flag passed to clear is
        // true only on the nearby-search path, where no POI is given.
        mapView.getMap().clear(poi == null);
        mapView.getMap().addMarkers(markers, true);
    }

    /**
     * Adds nothing to the base holder; the adapter only creates VicinityViewHolder rows.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Starts the order form for one foreman, built from the summary fields. The location and
     * source value are "10" when the info card is showing and "9" when the tap came from the list.
     */
    public class MyOrderListener implements View.OnClickListener {
        ChiefSummary chief;

        public MyOrderListener(ChiefSummary chief) {
            this.chief = chief;
        }

        public void onClick(View v) {
            if (showInfo) {
                MobclickAgent.onEvent(ActivityVicinityChief.this, "108220006");
            } else {
                MobclickAgent.onEvent(ActivityVicinityChief.this, "108220005");
            }
            ArrayList<ForemanInfo> infos = new ArrayList();
            ForemanInfo info = new ForemanInfo();
            info.verify = chief.verify;
            info.star_type = chief.star_type;
            info.pic_url = chief.pic_url;
            info.name = chief.chief_name;
            info.foremanId = String.valueOf(chief.chief_id);
            info.location = showInfo ? "10" : "9";
            info.user_identity = chief.user_identity;
            infos.add(info);
            FillOrderInformationActivity.start(ActivityVicinityChief.this, infos, showInfo ? "10" : "9");
        }
    }

    /**
     * One row per ChiefSummary, each bound through the activity's pack method; it has no footer or
     * other view types.
     */
    public class VicinityChiefAdapter extends RecyclerView.Adapter<VicinityViewHolder> {

        List<ChiefSummary> data;
        LayoutInflater layoutInflater;

        public VicinityChiefAdapter(LayoutInflater layoutInflater) {
            this.data = new ArrayList();
            this.layoutInflater = layoutInflater;
        }

        public VicinityChiefAdapter(LayoutInflater layoutInflater, List<ChiefSummary> data) {
            this.data = new ArrayList();
            this.layoutInflater = layoutInflater;
            this.data = data;
        }

        /**
         * Keeps the caller's list object rather than copying it, then redraws every row.
         */
        public void setData(List<ChiefSummary> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Appends to whatever list is current, so after setData the list passed there is extended
         * too.
         */
        public void addBuildingSites(List<ChiefSummary> buildingSites) {
            this.data.addAll(buildingSites);
            notifyDataSetChanged();
        }

        public VicinityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VicinityViewHolder(layoutInflater.inflate(R.layout.item_vicinity_chief, parent, false));
        }

        public void onBindViewHolder(VicinityViewHolder viewHolder, int position) {
            ChiefSummary chief = data.get(position);
            pack(viewHolder, chief);
        }

        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Static, so it holds no activity reference; the activity-level logic lives in pack.
     */
    public static class VicinityViewHolder extends RecyclerView.ViewHolder {
        View ivNew;
        CircleImageView ivAvatar;
        TextView tvTitle;
        ImageView ivChiefIcon;
        TextView tvContent;
        TextView tvInfo;
        TextView tvDistance;
        View orderChief;
        View orderFull;
        View line;
        View llStar;
        ArrayList<View> stars = new ArrayList();
        TextView tvStar;
        View llViewA;
        View llViewB;
        TextView tvInfoA1;
        TextView tvInfoA2;
        TextView tvInfoA3;
        TextView tvInfoB1;
        TextView tvInfoB2;
        TextView tvInfoB3;

        public VicinityViewHolder(View itemView) {
            super(itemView);
            this.ivNew = itemView.findViewById(R.id.iv_new);
            this.ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.ivChiefIcon = (ImageView) itemView.findViewById(R.id.ivChiefIcon);
            this.tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            this.tvInfo = (TextView) itemView.findViewById(R.id.tv_detail_info);
            this.tvDistance = (TextView) itemView.findViewById(R.id.tv_detail_distance);
            this.orderChief = itemView.findViewById(R.id.iv_order_chief);
            this.orderFull = itemView.findViewById(R.id.iv_full);
            this.line = itemView.findViewById(R.id.line);
            this.llStar = itemView.findViewById(R.id.ll_star);
            // The star views are added in display order, which lets pack's countdown show the
            // first N of them.
            this.stars.add(itemView.findViewById(R.id.start1));
            this.stars.add(itemView.findViewById(R.id.start2));
            this.stars.add(itemView.findViewById(R.id.start3));
            this.stars.add(itemView.findViewById(R.id.start4));
            this.stars.add(itemView.findViewById(R.id.start5));
            this.tvStar = (TextView) itemView.findViewById(R.id.tv_star);
            this.llViewA = itemView.findViewById(R.id.ll_info_a);
            this.llViewB = itemView.findViewById(R.id.ll_info_b);
            this.tvInfoA1 = (TextView) itemView.findViewById(R.id.tv_info_a_1);
            this.tvInfoA2 = (TextView) itemView.findViewById(R.id.tv_info_a_2);
            this.tvInfoA3 = (TextView) itemView.findViewById(R.id.tv_info_a_3);
            this.tvInfoB1 = (TextView) itemView.findViewById(R.id.tv_info_b_1);
            this.tvInfoB2 = (TextView) itemView.findViewById(R.id.tv_info_b_2);
            this.tvInfoB3 = (TextView) itemView.findViewById(R.id.tv_info_b_3);
        }
    }
}
