/*
 * Home screen for a user whose home-page state is measurement or sign-and-pay: it loads the home
 * page from the API and fills the banner, activity image, messages, contract notices, quote list,
 * hot topic, hot Q&A and strategy list. The root view is inflated once, then widgets, the city
 * label and listeners are wired. onResume, pull-to-refresh, a city change or the network coming
 * back all call requestData. The cached copy is drawn only on first entry and every fresh copy
 * goes through fillData. fillData first tells the host TabActivity the state, stores it in
 * SharedPreferences, and fills this page only for the measure and sign-pay states. Rows of the
 * quote adapter call back into onUrge and onSelectTa, which send urge or pick requests. Row clicks
 * use mChiefId4Order to find the order of the tapped chief.
 */
package com.jalnolio.c.view.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.HomepageAD;
import com.jalnolio.c.entity.HomepageDecorate;
import com.jalnolio.c.entity.HomepageFocus;
import com.jalnolio.c.entity.HotQuiz;
import com.jalnolio.c.entity.HotTopic;
import com.jalnolio.c.entity.Order;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.entity.RecentSituation;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.AdvertManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.c.model.City;
import com.jalnolio.c.model.HomepageInfo;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.QaListActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicListActivity;
import com.jalnolio.c.view.BannerView;
import com.jalnolio.c.view.activity.ChangeCityActivity;
import com.jalnolio.c.view.activity.DecorationNewsActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.decoration.view.CheckDrawingsDialog;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.c.view.foreman.adapter.MyHouseNewStatusAdapter;
import com.jalnolio.c.view.home.activity.BuildingMonitorActivity;
import com.jalnolio.c.view.home.activity.SearchActivity;
import com.jalnolio.c.view.home.adapter.ContractNoticeAdapter;
import com.jalnolio.c.view.home.adapter.FitmentStrategyAdapter;
import com.jalnolio.c.view.home.adapter.HomepageMessageAdapter;
import com.jalnolio.c.view.home.adapter.HotQAAdapter;
import com.jalnolio.c.view.home.adapter.MeasureHouseQuoteAdapter;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 量房用户首页
 */
public class HomepageMeasureUserFragment extends BaseFragment implements
        View.OnClickListener,MeasureHouseQuoteAdapter.OnUrgeOrSelectTaListener{
	
	/**
	 * Static, so every instance shares it and it keeps its last value. fillData sets it from
	 * data.measure_link only on the measure and sign-pay paths. The general and contract states
	 * return earlier and leave any older value in place.
	 */
	public static String URL_MEASURE_LINK;
	public static final String TAG = HomepageMeasureUserFragment.class.getSimpleName();
	
	private PullToRefreshScrollView prScrollView;
	private ViewStub vsHeader;
	private RelativeLayout rlHeaderRootView;
	private ImageView ivLineWithHeader;
	private LinearLayout llNotNetTip;
	private ScrollView scrollView;
	
	// 头部
	private TextView tvCity;
	private LinearLayout llSearch;
	private ImageView ivPhone, ivMsgIcon, ivNewMessage;
	private FrameLayout flMessage;
	private BannerView bannerView;
	
	// 广告区
	private RelativeLayout rlInterviewForeman;
	private ImageView ivHomepageActivity, ivBuildingMonitor;
	
	// 消息通知
	private LinearLayout llMessage;
	private RelativeLayout rlMessage;
	private ListViewForScrollView lvMessage;
	
	// 合同通知
	private LinearLayout llContractNotice;
	private RelativeLayout rlContractNotice;
	private ListViewForScrollView lvContractNotice;
	
	// 报价单
	private RelativeLayout rlMeasureHouseOffer;
	private TextView tvMeasureHouseOffer;
	private ImageView ivMeasureHouseOffer;
    private ListViewForScrollView lvMeasureHouse;
    private OrderChief mOrderChief;
	
	// 热门话题
	private RelativeLayout rlHotTopic, rlHotQA;
	private ImageView ivTopicImage;
	private TextView tvTopicDescription, tvTopicCount, tvUserTopic, tvUserContent,
			tvTopicEmpty;
	private LinearLayout llTopicReplyArea;
	private FrameLayout flTopic;
	
	// 热门问答
	private ListViewForScrollView lvHotQA;

	// 精彩资讯
	private RelativeLayout rlStrategy;
	private ListViewForScrollView lvStrategy;
	
	// 最新进度
	private int latestSchedule;
	
	private HomepageMessageAdapter msgAdapter;
	private ContractNoticeAdapter cnAdapter;
	private MeasureHouseQuoteAdapter mMeasureAdapter;
	private HotQAAdapter hotQAAdapter;
	private FitmentStrategyAdapter fsAdapter;
	private MyHouseNewStatusAdapter mhnAdapter;

	private String mUCode;
	private int orderId;

    /**
     * Keyed by OrderChief.toString() and filled in fillData. Entries are only added or
     * overwritten, never removed. A chief whose string appears under several orders maps to the
     * last order seen. The row click listener reads it to find the order and address.
     */
    private Map<String, Order> mChiefId4Order = new HashMap<String, Order>();
	private City mLocalCity;
	private HotTopic mHotTopic;
	private CheckDrawingsDialog mCheckDrawingsDialog;
	private RecentSituation mRecentSituation;
	private LBSManager.LocationListener mLocationListener;
    /**
     * Lets fromCache draw only the first non-null cached page. After that, only network results
     * from onFinish refill the screen.
     */
    private boolean firstEnter = true;
    private boolean firstUrge = false;

	private int shit = 2400 - Runtime.getRuntime().availableProcessors() * 400;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are read once per fragment instance. mLocalCity is replaced later only in
		// onActivityResult after a city change.
		mUCode = AccountManager.getInstance().getUcode();
		mLocalCity = LBSManager.getSelectedCity(true);
		
		// latestSchedule falls back to -1 when the "decoration_schedule" file has no stored value
		// under that key.
		SharedPreferences sp = App.getContext().getSharedPreferences(
				"decoration_schedule", Context.MODE_PRIVATE);
		latestSchedule = sp.getInt("decoration_latest_schedule"
				+ (TextUtils.isEmpty("") ? "" : ""), -1);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only the first time, so initWidget, initData and initListener run
		// once per fragment instance. Later calls return the same cached tree with its adapters
		// and listeners still attached.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_homepage_measure_user,
					null);
			initWidget(rootView);
			initData();
			initListener();
		}else{
			//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。  
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG); // 统计页面
		CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"HomepageMeasureUserFragment\"}");

		// When allowRefreshNoTime passes, the page reloads without the extra steps of the else
		// branch. Otherwise a reload happens only if allowQuery permits. The red point and the
		// banner flipping are then refreshed either way.
		if (CC.allowRefreshNoTime(HomepageMeasureUserFragment.class)) {
			requestData();
		} else {
			if (CC.allowQuery(HomepageMeasureUserFragment.class)) {
                requestData();
			}
			setMessageRedPoint();
			bannerView.startFlip();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
		// Pairs with startFlip in onResume, so the banner does not keep flipping while the page is
		// not in front. onStop stops it as well.
		bannerView.stopFlip();
	}

	private void initWidget(View view) {

		prScrollView = (PullToRefreshScrollView) view.findViewById(R.id.prScrollView);

		vsHeader = (ViewStub) view.findViewById(R.id.vsHeader);
		// Once inflated, the ViewStub forwards later setVisibility calls to the inflated layout.
		// That is why the pull and refresh listeners can still hide and show the header through
		// vsHeader.
		vsHeader.inflate();
		vsHeader.setVisibility(View.VISIBLE);
		tvCity = (TextView) view.findViewById(R.id.tvCity);
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);// 搜索
		ivPhone = (ImageView) view.findViewById(R.id.ivPhone);// 打电话
		flMessage = (FrameLayout) view.findViewById(R.id.flMessage);
		ivMsgIcon = (ImageView) view.findViewById(R.id.ivMsgIcon);// 消息
		ivNewMessage = (ImageView) view.findViewById(R.id.ivNewMessage);//消息红点
		rlHeaderRootView = (RelativeLayout) view.findViewById(R.id.rlHeaderRootView);
		ivLineWithHeader = (ImageView) view.findViewById(R.id.ivLineWithHeader);

		llNotNetTip = (LinearLayout)view.findViewById(R.id.llNotNetTip);

		bannerView = (BannerView) view.findViewById(R.id.bannerView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bannerView.getLayoutParams();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Keeps the banner at the 1080:570 shape for any screen width. For example, a 720 px wide
		// screen gives 570 * 720 / 1080 = 380 px of height.
		params.height = (int)(570 * screenWidth / 1080f); // 1080 * 570
		bannerView.setLayoutParams(params);

		rlInterviewForeman = (RelativeLayout) view.findViewById(R.id.rlInterviewForeman);
		ivHomepageActivity = (ImageView) view.findViewById(R.id.ivHomepageActivity);
		ivBuildingMonitor = (ImageView) view.findViewById(R.id.ivBuildingMonitor);

		llMessage = (LinearLayout) view.findViewById(R.id.llMessage);
		rlMessage = (RelativeLayout) view.findViewById(R.id.rlMessage);
		lvMessage = (ListViewForScrollView) view.findViewById(R.id.lvMessage);
		msgAdapter = new HomepageMessageAdapter(getActivity());
		lvMessage.setAdapter(msgAdapter);
		
		llContractNotice = (LinearLayout) view.findViewById(R.id.llContractNotice);
		rlContractNotice = (RelativeLayout) view.findViewById(R.id.rlContractNotice);
		lvContractNotice = (ListViewForScrollView) view.findViewById(R.id.lvContractNotice);
		cnAdapter = new ContractNoticeAdapter(getActivity());
		lvContractNotice.setAdapter(cnAdapter);

		rlMeasureHouseOffer = (RelativeLayout) view.findViewById(R.id.rlMeasureHouseOffer);
		tvMeasureHouseOffer = (TextView) view.findViewById(R.id.tvMeasureHouseOffer);
		ivMeasureHouseOffer = (ImageView) view.findViewById(R.id.ivMeasureHouseOffer);
		lvMeasureHouse = (ListViewForScrollView) view.findViewById(R.id.lvMeasureHouse);

		// The fragment passes itself as the adapter's urge/select listener, so the buttons inside
		// quote rows land in onUrge and onSelectTa.
		mMeasureAdapter = new MeasureHouseQuoteAdapter(getActivity(),this);
		lvMeasureHouse.setAdapter(mMeasureAdapter);
		
		rlHotTopic = (RelativeLayout) view.findViewById(R.id.rlHotTopic);
		rlHotQA = (RelativeLayout) view.findViewById(R.id.rlHotQA);

		ivTopicImage = (ImageView) view.findViewById(R.id.ivTopicImage);
		tvTopicDescription = (TextView) view.findViewById(R.id.tvTopicDescription);
		tvTopicCount = (TextView) view.findViewById(R.id.tvTopicCount);
		llTopicReplyArea = (LinearLayout) view.findViewById(R.id.llTopicReplyArea);
		tvUserTopic = (TextView) view.findViewById(R.id.tvUserTopic);
		tvUserContent = (TextView) view.findViewById(R.id.tvUserContent);
		flTopic = (FrameLayout) view.findViewById(R.id.flTopic);
		tvTopicEmpty = (TextView) view.findViewById(R.id.tvTopicEmpty);
		lvHotQA = (ListViewForScrollView) view.findViewById(R.id.lvHotQA);
		hotQAAdapter = new HotQAAdapter(getActivity(), TAG);
		lvHotQA.setAdapter(hotQAAdapter);
		
		rlStrategy = (RelativeLayout) view.findViewById(R.id.rlStrategy);
		lvStrategy = (ListViewForScrollView) view.findViewById(R.id.lvStrategy);
		fsAdapter = new FitmentStrategyAdapter(getActivity());
		lvStrategy.setAdapter(fsAdapter);

		// The inner ScrollView wrapped by the pull-to-refresh container.
		scrollView = prScrollView.getRefreshableView();

		// Shows the red point from MessageManager's current state right away, before any network
		// result arrives.
		setMessageRedPoint();
		
		float density = getResources().getDisplayMetrics().density;
		int itemWidth = (int) ((screenWidth - 133 * density) / 5);
	}
	private void requestData() {
		LBSManager lbs = LBSManager.getInstance();
		// The city code is sent as null when no city is selected. Longitude and latitude are
		// whatever the LBSManager singleton holds at call time.
		API.me().getHome(mUCode, mLocalCity == null ? null : mLocalCity.cityCode, lbs.longitude, lbs.latitude)
				.go(new Callback.CacheCallback<Homepage>() {

					@Override
					public void fromCache(Homepage data) {
						// Cached data is used only once, and only if it is non-null. Later cache
						// hits are ignored so they cannot overwrite newer network data.
						if(firstEnter && data != null){
							firstEnter = false;
							fillData(data);
						}
					}

					@Override
					public void onFinish(final Homepage data) {
                        // Every network outcome ends the pull indicator: finish, error and network
                        // error alike.
                        prScrollView.onRefreshComplete();
						// The first message of a non-empty list goes to MessageManager before the
						// red point is recomputed at the end of this callback.
						if(data != null && data.message != null && data.message.size()>0){
							MessageManager.INSTANCE.saveLatestTime(data.message.get(0));
						}
						if (data != null) {
							fillData(data);
						}
						setMessageRedPoint();
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
                        prScrollView.onRefreshComplete();
						// Server errors are shown only when they carry text. An empty message
						// fails silently apart from stopping the refresh.
						if (!TextUtils.isEmpty(errorMessage)) {
							ToastUtil.showLongToast(getActivity(),errorMessage);
						}
					}

					@Override
					public void onNetworkError(boolean isNetError) {
                        prScrollView.onRefreshComplete();
						ToastUtil.showError(isNetError);
					}

				});

	}

	/**
	 * Shows the progress bar and sends the chief's measure_id and chief_id. Every callback, the
	 * cache one included, dismisses the bar. On success it shows a toast naming the chief and asks
	 * DecorationManager to refresh MeasureHouseFragment so that screen matches.
	 */
	private void urge(final OrderChief urgeChief) {
		showBar();
		API.me().urge(CC.getUCode(), urgeChief.measure_id, ""+ urgeChief.chief_id)
				.go(new Callback.CacheCallback<String>() {

					@Override
					public void fromCache(String s) {
                        dismissBar();
					}

					@Override
					public void onFinish(String s) {
						dismissBar();
						firstUrge = true;
						ToastUtil.show(urgeChief.name
								+ "已收到您的通知,正在赶工准备您的合同。");
						DecorationManager.getInstance().syncRefreshFrgm(MeasureHouseFragment.class);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						dismissBar();
						ToastUtil.show(errorMessage);
					}

					@Override
					public void onNetworkError(boolean isNetError) {
						dismissBar();
						ToastUtil.showError(isNetError);
					}
				});
	}

	/**
	 * 消息红点
	 */
	private void setMessageRedPoint() {
		// The new-message dot is visible when any message type has something new, and gone
		// otherwise.
		ivNewMessage.setVisibility(MessageManager.INSTANCE.hasNew4All() ? View.VISIBLE
				: View.GONE);
	}
	
	private void fillData(final Homepage data) {
		// Returns when the fragment is no longer attached, because getActivity is then null. The
		// host must be a TabActivity for this cast.
		TabActivity ta = ((TabActivity)getActivity());
		if (ta == null) {
			return;
		}
		// The tabs are switched before the state check. A general or contract result therefore
		// still reshapes the host's tabs, even though this page is not filled for those states.
		ta.replaceHomepage(data.index_state);
		ta.replaceSecondTab(data.index_state);
		
		// 普通用户与签约用户只记录类型，不填充本页
		if(data.index_state == Homepage.INT_USER_STATE_GENERAL) {
			App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_GENERAL).apply();
			return;
		}else if(data.index_state == Homepage.INT_USER_STATE_CONTRACT) {
			App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_CONTRACT).apply();
			return;
		}else if(data.index_state == Homepage.INT_USER_STATE_MEASURE) {
			App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_MEASURE).apply();
		}else if(data.index_state == Homepage.INT_USER_STATE_SIGN_PAY) {
			// This title may be replaced a few steps below by R.string.sign_pay when the result
			// carries orders.
			tvMeasureHouseOffer.setText("签约付费");
			App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_SIGN_PAY).apply();
		} else {
			LogUtil.e(TAG, "homepage user type : " + data.index_state);
			return;
		}
		
		// 首页焦点
		if (data.focus != null && data.focus.size() != 0) {
			ArrayList<HomepageInfo.Banner> banners = new ArrayList<HomepageInfo.Banner>();
			for(HomepageFocus focus : data.focus) {
				HomepageInfo.Banner one = new HomepageInfo.Banner();
				one.link = focus.link;
				one.picUrl = focus.pic_url;
				banners.add(one);
			}
			
			// Skipped when no city is selected. The advert is added after all server focus items, so
			// when present it is always the last banner, and only when both image and link are
			// non-empty.
			AdvertUnit au = mLocalCity == null ? null : AdvertManager.getInstance().getAdvert(mLocalCity.cityCode, "chiefhomepage_focus");
			if(au != null && !TextUtils.isEmpty(au.image) && !TextUtils.isEmpty(au.link)) {
				HomepageInfo.Banner ad = new HomepageInfo.Banner();
				ad.link = au.link;
				ad.picUrl = au.image;
				banners.add(ad);
			}
			
			bannerView.initBanner(banners, TAG);
		}

		// 邀请有礼
		rlInterviewForeman.setTag(data.activity);
		// The image is loaded only when data.activity is present. The tag set just above is what
		// onClick reads to pick the link for rlInterviewForeman.
		if (data.activity != null) {
			ImageLoader.load(data.activity.pic_url).loading(R.drawable.bg_interview_foreman_30p).in(ivHomepageActivity);
		}

		// Keeps only the first recent situation. An empty or missing list leaves the value from an
		// earlier load unchanged.
		if (data.recent_situation == null || data.recent_situation.size() == 0) {
			;
		} else {
			mRecentSituation = data.recent_situation.get(0);
		}
		

		// 广告 - 监控
		if (data.camera == null || data.camera.status != 1) {
			ivBuildingMonitor.setVisibility(View.GONE);
		} else {
			ivBuildingMonitor.setVisibility(View.VISIBLE);
		}

		// 消息通知
		if (data.message == null || data.message.size() == 0) {
			llMessage.setVisibility(View.GONE);
		} else {
			llMessage.setVisibility(View.VISIBLE);
			msgAdapter.setList(data.message);
		}

		// 合同通知
		if (data.contract_notice == null || data.contract_notice.chief_list == null
			|| data.contract_notice.chief_list.size() == 0) {
			llContractNotice.setVisibility(View.GONE);
		} else {
			llContractNotice.setVisibility(View.VISIBLE);
			cnAdapter.setList(data.contract_notice.chief_list);
		}

		// A missing quantity_quotation counts as no orders. When the order list is null or
		// empty, the adapter is given an empty list.
		List<Order> orders = data.quantity_quotation == null ? null : data.quantity_quotation.order_list;
		List<OrderChief> list = new ArrayList<OrderChief>();
		if(orders != null && orders.size() != 0) {
			if (data.index_state == Homepage.INT_USER_STATE_MEASURE) {
				tvMeasureHouseOffer.setText(getString(R.string.measure_house_offer));
			} else if (data.index_state == Homepage.INT_USER_STATE_SIGN_PAY) {
				tvMeasureHouseOffer.setText(getString(R.string.sign_pay));
			}
			mMeasureAdapter.setIndexState(data.index_state);
			Map<OrderChief, Integer> map = new HashMap<OrderChief, Integer>();
			// Flattens the chiefs of all orders into one adapter list, in order. For example,
			// orders with 2 and 1 chiefs give 3 rows. Each order's chief_list must be non-null,
			// because it is iterated without a check.
			for(Order order : orders){
				List<OrderChief> orderChiefs = order.chief_list;
				int orderId = order.order_id;
				for(OrderChief oc : orderChiefs){
					map.put(oc, Integer.valueOf(orderId));
					mChiefId4Order.put(oc.toString(), order);
					list.add(oc);
				}
			}
		}
		// Always called, so an empty result clears the rows from an earlier load.
		mMeasureAdapter.setList(list);
		
		// 最新热帖
		if(data.hot_topic != null) {
			mHotTopic = data.hot_topic;
			ivTopicImage.setVisibility(View.VISIBLE);
			flTopic.setVisibility(View.VISIBLE);
			llTopicReplyArea.setVisibility(View.VISIBLE);
			tvTopicEmpty.setVisibility(View.GONE);
			
			ImageLoader.load(data.hot_topic.logo).loading(R.drawable.icon_sale_action).in(ivTopicImage);
			// Cuts long content to 32 characters plus "...". For example, a 40-character text
			// becomes 35 characters on screen. The data object itself is changed.
			if(!TextUtils.isEmpty(data.hot_topic.content) && data.hot_topic.content.length() > 32){
				data.hot_topic.content = data.hot_topic.content.substring(0, 32) + "...";
			}
			tvTopicDescription.setText(data.hot_topic.content);
			tvTopicCount.setText(String.valueOf(data.hot_topic.content_answer_num) + "个观点");
			 // With zero answers the reply area is hidden. Otherwise the first answer's user goes
			 // into a formatted string resource rendered as HTML, and their answer text sits below
			 // it.
			 if(data.hot_topic.content_answer_num == 0) {
				 llTopicReplyArea.setVisibility(View.GONE);
			 } else {
				 llTopicReplyArea.setVisibility(View.VISIBLE);
				 String temp = getResources().getString(R.string.hot_topic_answer_user, data.hot_topic.content_answer_user);
				 tvUserTopic.setText(Html.fromHtml(temp));
				 tvUserContent.setText(data.hot_topic.content_answer_one);
			 }
		} else {
			ivTopicImage.setVisibility(View.GONE);
			flTopic.setVisibility(View.GONE);
			llTopicReplyArea.setVisibility(View.GONE);
			tvTopicEmpty.setVisibility(View.VISIBLE);
		}
		
		// Hot Q&A items are replaced only when the list is non-empty, so an empty result keeps the
		// earlier items.
		if(data.hot_quiz != null && data.hot_quiz.size() != 0) {
			hotQAAdapter.setList(data.hot_quiz);
		}
		
		// The strategy list is handed over as received, null included, with no check here.
		fsAdapter.setList(data.decorate_strategy);

		// 报价表链接
		URL_MEASURE_LINK = data.measure_link;
	}

	private void initData() {
		if(mLocalCity != null) {
			tvCity.setText(mLocalCity.cityName);
		}
	}
	
	/**
	 * A null city is only logged. Otherwise the label is set through runOnUiThread, so this may be
	 * called off the main thread as long as the fragment is attached.
	 */
	private void setCityInView(final City city){
		if(city == null){
			LogUtil.i("Location", "location is fail!");
		} else {
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					tvCity.setText(city.cityName);
				}
			});
		}
	}

	private void initListener() {
		prScrollView.setLastUpdateTimeTag(TAG);
		prScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Without a network the pull is ended at once and no request is sent.
				if(!CC.isNetwordConnected()){
					refreshView.onRefreshComplete();
					return;
				}
                // The header is hidden while refreshing. The pull event listener below shows it
                // again when the state returns to RESET.
                vsHeader.setVisibility(View.INVISIBLE);
				HomepageMeasureUserFragment.this.requestData();
			}
		});
        prScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>(){

            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
                    vsHeader.setVisibility(View.INVISIBLE);
                }else if(state == PullToRefreshBase.State.RESET){
                    vsHeader.setVisibility(View.VISIBLE);
                }
            }
        });
    //渐变滚动
        prScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener(){
            @Override
            public void onScroll(int y) {
                // Past the header's bottom, the header is white at 85% opacity (alpha 216) with a
                // divider line and the alternate icons. Above that point, alpha grows with the
                // scroll offset. For example, with the bottom at 200 and y at 100, alpha is 0.5 *
                // 255 * 0.85 = 108.
                if(y>=rlHeaderRootView.getBottom()){
                    rlHeaderRootView.setBackgroundColor(Color.argb((int)(255*0.85),255,255,255));
                    ivPhone.setBackgroundResource(R.drawable.icon_phone_normal);
                    ivMsgIcon.setBackgroundResource(R.drawable.icon_hp_message_pull);
                    ivLineWithHeader.setVisibility(View.VISIBLE);
                }else if(y<rlHeaderRootView.getBottom()){
                    //计算比例
                    int alpha =(int)(((float)y/(float)rlHeaderRootView.getBottom())*255*0.85);
                    rlHeaderRootView.setBackgroundColor(Color.argb(alpha,255,255,255));
                    ivLineWithHeader.setVisibility(View.GONE);
                    ivPhone.setBackgroundResource(R.drawable.icon_hp_phone);
                    ivMsgIcon.setBackgroundResource(R.drawable.icon_hp_message);
                }
            }
        });

		tvCity.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		ivPhone.setOnClickListener(this);
		ivBuildingMonitor.setOnClickListener(this);
		rlMessage.setOnClickListener(this);
		flMessage.setOnClickListener(this);
		rlMeasureHouseOffer.setOnClickListener(this);
		rlHotTopic.setOnClickListener(this);
		rlHotQA.setOnClickListener(this);
		ivTopicImage.setOnClickListener(this);
		tvTopicDescription.setOnClickListener(this);
		flTopic.setOnClickListener(this);
		llTopicReplyArea.setOnClickListener(this);
		ivMeasureHouseOffer.setOnClickListener(this);
		
		lvMeasureHouse
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Finds the chief's order by the same toString key used in fillData. If no
					// order is found, or it has no address, the tap does nothing.
					OrderChief chief = mMeasureAdapter.getItem(position);
					Integer chief_id = chief.chief_id;
					Order order = mChiefId4Order.get(chief.toString());
					if(order == null || order.address == null){
						return;
					}
					ForemanScheduleActivity.showActivity(getActivity(), String.valueOf(order.order_id), String
							.valueOf(chief_id), order.address.address_id, HomepageMeasureUserFragment.class
							.getName());
				}
		});

		rlInterviewForeman.setOnClickListener(this);
		rlStrategy.setOnClickListener(this);
		
		//精彩资讯
		lvStrategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Takes the item from the list's own adapter and opens its link in WebActivity
				// with its title as the page title.
				HomepageDecorate hd = (HomepageDecorate) parent.getAdapter().getItem(position);
				WebActivity.start(getActivity(), hd.title, hd.link);
				MobclickAgent.onEvent(getContext(), "200260022", String.valueOf(position));
			}
		});
		lvHotQA.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MobclickAgent.onEvent(getContext(), "200260020");
				// Opens the detail page for the tapped quiz's quiz_id.
				HotQuiz qa = hotQAAdapter.getItem(position);
				QaDetailActivity.start(getActivity(), qa.quiz_id);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flMessage: { // 消息
			MessageCenterActivity.start(getActivity());
			MobclickAgent.onEvent(getContext(), "200260004");
			break;
		}
		
		case R.id.ivBuildingMonitor: { // 楼盘实时监控
			// When the no-network tip is showing, the monitor page is not opened and an error
			// toast appears instead.
			if(llNotNetTip.getVisibility() == View.VISIBLE){
				ToastUtil.showError(false);
			}else{
				BuildingMonitorActivity.start(getActivity());
			}
			break;
		}

		case R.id.ivPhone: { // 打电话
			NiftyDialog
					.newInstance(getActivity())
					.withMessage(
							getString(R.string.tip_please_contact_customer_service))
					.withBtnOKText(getString(R.string.confirm))
					.withBtnCancelText(getString(R.string.cancel_btn))
					.withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phone = getString(R.string.tel_4000102323);
                            AndroidUtil.call(phone, phone);
                        }
                    }).show();

			MobclickAgent.onEvent(getContext(), "200260003");
			break;
		}

		case R.id.llSearch: { // 搜索
			SearchActivity.start(getActivity(), SearchActivity.SEARCH_TYPE_BUILDING, true);
			MobclickAgent.onEvent(getContext(), "200260002");
			break;
		}

		case R.id.rlInterviewForeman: { // 邀请有礼
			// The default link comes from Config, with a separate address when test_server is set.
			// A HomepageAD tag set by fillData from data.activity takes precedence over both.
			String HomeInterviewForeman = Config.WEB_SERVER_IP + "StaticPages/services";
			if(Config.test_server){
				HomeInterviewForeman = "http://testmobile.example/StaticPages/services";
			}
			if(v.getTag() != null) {
				HomepageAD ad = (HomepageAD) v.getTag();
				WebActivity.start(getActivity(), "", ad.link);
			} else {
			    WebActivity.start(getActivity(), "", HomeInterviewForeman);
			}
			MobclickAgent.onEvent(getContext(), "200260006");
			break;
		}

		case R.id.rlMessage: {// 消息通知
			MessageCenterActivity.start(getActivity());
			MobclickAgent.onEvent(getContext(), "200260007");
			break;
		}

		case R.id.ivMeasureHouseOffer: { // 跳转至报价单
			((TabActivity) getActivity()).goFragment(3);
			MobclickAgent.onEvent(getContext(), "200260009");
			break;
		}
		
		case R.id.rlHotTopic: { // 热门话题
			MobclickAgent.onEvent(getContext(), "200260017");
			TopicListActivity.start(getActivity());
			break;
		}
		
		case R.id.rlHotQA: { // 热门问答
			MobclickAgent.onEvent(getContext(), "200260019");
			QaListActivity.start(getActivity(), 0);
			break;
		}

		case R.id.rlStrategy: { // 精彩资讯
			DecorationNewsActivity.start(getContext());
			MobclickAgent.onEvent(getContext(), "200260021");
			break;
		}

		case R.id.tvCity: { // 选择城市
			ChangeCityActivity.start(getActivity());
			MobclickAgent.onEvent(getContext(), "200260001");
			break;
		}

		case R.id.ivTopicImage :
		case R.id.tvTopicDescription :
		case R.id.llTopicReplyArea :
		case R.id.flTopic : { // 话题
			MobclickAgent.onEvent(getContext(), "200260018");
			// The analytics event is logged before the check. A missing topic, or a question_id of
			// 0, leaves the method with return rather than break.
			if(mHotTopic == null || mHotTopic.question_id == 0)
				return;
			TopicDetailActivity.start(getActivity(), mHotTopic.question_id);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sends a pick request with the given operation code and shows the progress bar until any
	 * callback ends it. For operation 1 (the only value onSelectTa passes) a fixed success text
	 * naming the chief is shown; otherwise the server's reply is shown. On success the home page
	 * is reloaded so the quote list reflects the choice, and MeasureHouseFragment is told to
	 * refresh.
	 */
	private void requestSignOpretion(final OrderChief chief, final int operation) {
		showBar();
		API.me()
				.pick(CC.getUCode(), chief.measure_id, "" + chief.chief_id,"" + operation)
				.go(new Callback<String>() {
					@Override
					public void onFinish(String data) {
						dismissBar();
						if (1 == operation) {
							ToastUtil
									.showLongToast(getActivity(), "恭喜您,"+ chief.name + "已收到您的请求,请等待工长完善合同");
						}else{
							ToastUtil
								.showLongToast(getActivity(), data);
						}
						
                        HomepageMeasureUserFragment.this.requestData();
						DecorationManager.getInstance()
								.syncRefreshFrgm(MeasureHouseFragment.class);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						dismissBar();
						ToastUtil.showLongToast(getActivity(), errorMessage);
					}

					@Override
					public void onNetworkError(boolean isNetError) {
						dismissBar();
						ToastUtil.showLongToast(getActivity(), "网络异常");
					}

				});
	}

	/**
	 * The dialog is created once and reused. Both drawing rows send their clicks to this
	 * fragment's onClick, and the dialog is shown only if not already visible.
	 */
	private void showCheckDrawingsDialog() {
		if (mCheckDrawingsDialog == null) {
			mCheckDrawingsDialog = CheckDrawingsDialog
					.newInstance(getActivity());
			mCheckDrawingsDialog
					.view
					.findViewById(
							R.id.decoration_construction_check_measure_drawings_rl)
					.setOnClickListener(this);
			mCheckDrawingsDialog
					.view
					.findViewById(
							R.id.decoration_construction_check_design_drawings_rl)
					.setOnClickListener(this);
		}
		if (!mCheckDrawingsDialog.isShowing()) {
			mCheckDrawingsDialog.show();
		}
	}
	/**
	 * Splits on ":" and appends "的" to the name part. For example, "chief:X" gives "X的", while "X"
	 * or "a:b:c" give the first part, "X的" or "a的". A null split result gives "".
	 */
	private String getChiefName(String info){//chief:name
		String[] resultArray = StringUtil.convertToArray(info, ":");
		if(resultArray == null){
			return "";
		}else{
			return resultArray.length ==2 ? resultArray[1]+"的" : resultArray[0]+"的";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result code of 2000 that carries data is handled. The label takes the "city"
		// extra, mLocalCity is reloaded from LBSManager, and setRefreshing starts a pull refresh
		// whose listener calls requestData with the new city.
		if(resultCode == 2000 && data != null){
			String cityName = data.getStringExtra("city");
			mLocalCity = LBSManager.getSelectedCity();
			tvCity.setText(cityName);
            prScrollView.setRefreshing();
		}
	}
	
	@Override
	public void onStop() {
		// The banner is stopped before the superclass call, mirroring onPause.
		bannerView.stopFlip();
		super.onStop();
	}

	@Override
	public void onNetworkAvailable() {
		// Reloads only when the offline tip was visible, meaning the page was marked offline
		// before, then hides the tip.
		if (llNotNetTip.getVisibility() == View.VISIBLE) {
			requestData();
		}
		llNotNetTip.setVisibility(View.GONE);
	}

	@Override
	public void onNetworkUnavailable() {
		// The visible tip is also what the building monitor click checks to decide whether to open
		// the page.
		llNotNetTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUrge(final OrderChief chief) {
		// The first tap sends an urge and marks the chief right away, before the result is known.
		// Any later tap, even after a failed urge, shows a dialog offering to call the chief's
		// mobile instead. A null chief is ignored.
		if(chief != null){
			if(!chief.urging){
				urge(chief);
				chief.urging = true;
			}else{
				NiftyDialog.newInstance(getActivity()).withBtnOKText("打给工长")
				.withBtnCancelText("再等等")
				.withMessageNoTitle("已经催过" + chief.name + "工长了，直接打给他吧")
				.withBtnOkClick(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(getActivity(), "122220001", "打给工长");
						if(chief != null)
							AndroidUtil.call(chief.chief_mobile, null);
					}
				}).show();
			}
		}
	}

	@Override
	public void onSelectTa(OrderChief chief) {
		// A null chief is ignored. Otherwise operation 1 is sent for the chosen chief.
		if(chief != null){
			requestSignOpretion(chief, 1);
		}
	}
}
