/*
 * Builds the home screen for users whose homepage state is general. It fills a pull-to-refresh
 * scroll view with a banner, service icons, adverts and several content lists. The view tree is
 * inflated once and reused. onResume asks CC whether to call requestData. A cached result fills
 * the page only on first entry, while a network result always does. fillData hands the returned
 * index_state to the hosting TabActivity and stores it in preferences, and fills views only for
 * the general state. One onClick dispatches by view id, often reading its target from view tags
 * that fillData sets.
 */
package com.jalnolio.c.view.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.Config;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.HomepageAD;
import com.jalnolio.c.entity.HomepageDecorate;
import com.jalnolio.c.entity.HomepageFocus;
import com.jalnolio.c.entity.HomepageIcon;
import com.jalnolio.c.entity.HotQuiz;
import com.jalnolio.c.entity.HotTopic;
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
import com.jalnolio.c.view.activity.ForemanCaseActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.home.activity.ActivityVicinityBuilding;
import com.jalnolio.c.view.home.activity.BuildingMonitorActivity;
import com.jalnolio.c.view.home.activity.SearchActivity;
import com.jalnolio.c.view.home.adapter.ContractNoticeAdapter;
import com.jalnolio.c.view.home.adapter.FitmentStrategyAdapter;
import com.jalnolio.c.view.home.adapter.HomeRecommendCaseAdapter;
import com.jalnolio.c.view.home.adapter.HomepageMessageAdapter;
import com.jalnolio.c.view.home.adapter.HomepageNearbySiteAdapter;
import com.jalnolio.c.view.home.adapter.HomepageStarForemanAdapter;
import com.jalnolio.c.view.home.adapter.HotQAAdapter;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Summary: 装修首页，未拥有工地的用户看到的首页
 */
public class HomepageNoOwnerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the analytics page name, the pull-to-refresh tag, the log tag and the source label
     * passed to the banner and the hot-question adapter.
     */
    public static final String TAG = HomepageNoOwnerFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls, so widgets, adapters and listeners are set up only once per
     * fragment instance. Later calls detach it from its old parent and return it again.
     */
    private View rootView;
    private PullToRefreshScrollView prScrollView;
    private RelativeLayout rlHeaderRootView;
    private ImageView ivLineWithHeader;
    private TextView tvCity;
    private LinearLayout llSearch;
    private TextView tvKeyword;
    private ImageView ivPhone;
    private FrameLayout flMessage;
    private ImageView ivNewMessage;

    /**
     * After inflate, setVisibility on a ViewStub is applied to the inflated header. The pull
     * listener relies on this to hide and show the header.
     */
    private ViewStub vsHeader;
    private ImageView ivMsgIcon;
    /**
     * Its visibility also serves as the offline flag. onNetworkUnavailable shows it and
     * onNetworkAvailable hides it. The monitor click and the network-restored refetch both read
     * it.
     */
    private LinearLayout llNotNetTip;

    private BannerView bannerView;
    private ImageView ivOrderMeasure;
    private RelativeLayout rlInterviewForeman;
    private ImageView ivHomepageActivity;
    private RelativeLayout rlCapacityOffer;
    private ImageView ivCapacityOffer;
    private TextView tvCapacityOffer;
    private RelativeLayout rlHouseDesign;
    private ImageView ivHouseDesign;
    private TextView tvHouseDesign;
    private RelativeLayout rlVisitShop;
    private ImageView ivVisitShop;
    private TextView tvVisitShop;
    private RelativeLayout rlVisitBuildSite;
    private ImageView ivVisitBuildSite;
    private TextView tvVisitBuildSite;
    private ImageView ivBuildingMonitor;
    private LinearLayout llContractNotice;
    private RelativeLayout rlContractNotice;
    private ListViewForScrollView lvContractNotice;
    private RelativeLayout rlAdvertisement;
    private ImageView ivAdvertisement;
    private Button btnCloseAdvert;
    private RelativeLayout rlRecommendCase;
    private RecyclerView rvRecommendCase;
    private HomeRecommendCaseAdapter rcAdapter;
    private TextView tvRecommendCaseEmpty;
    private LinearLayout llStarForeman;
    private RelativeLayout rlStarForeman;
    private RecyclerView rvStarForeman;
    private TextView tvTopicEmpty;
    private RelativeLayout rlHotTopic;
    private FrameLayout flTopic;
    private RelativeLayout rlHotQA;
    private ImageView ivTopicImage;
    private TextView tvTopicDescription;
    private LinearLayout llTopicReplyArea;
    private TextView tvTopicCount;
    private TextView tvUserTopic;
    private TextView tvUserContent;
    private ListViewForScrollView lvHotQA;
    private TextView tvHotQAEmpty;

    private RelativeLayout rlStrategy;
    private ListViewForScrollView lvStrategy;

    /**
     * A null city makes requestData send no city code, and it makes every advert lookup in
     * fillData return null, which hides or omits those adverts.
     */
    private City mLocalCity;
    private LBSManager.LocationListener mLocationListener;
    private HomepageNearbySiteAdapter hnsAdapter;
    private HomepageStarForemanAdapter starForemanAdapter;
    private FitmentStrategyAdapter fsAdapter;
    private HotQAAdapter hotQAAdapter;
    private HomepageMessageAdapter hmAdapter;
    private ContractNoticeAdapter cnAdapter;
    /**
     * Lets a cached homepage fill the views only once. It turns false after the first non-null
     * cache hit and is not set back to true anywhere in this class.
     */
    private boolean firstEnter = true;
    private int shit = 2400 - Runtime.getRuntime().availableProcessors() * 400;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before onCreateView so that initData can show the city name and requestData can
        // send its code.
        mLocalCity = LBSManager.getSelectedCity(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent. initWidget must run first because initData and initListener
        // use the fields it assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homepage_no_owner, null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
            // A View can have only one parent, so the cached root is removed from its previous
            // container before it is returned. Otherwise adding it again would throw
            // IllegalStateException.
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

        // Starts the analytics page timer that onPageEnd in onPause closes, and logs a page-view
        // event with a fixed JSON payload.
        MobclickAgent.onPageStart(TAG);
        CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"HomepageNoOwnerFragment\"}");

        // If CC.allowRefreshNoTime allows it, data is requested at once. Otherwise a request runs
        // only if CC.allowQuery allows it, and the red point and banner flipping are refreshed
        // from local state. The banner is restarted only on this second path.
        if (CC.allowRefreshNoTime(HomepageNoOwnerFragment.class)) {
            requestData();
        } else {
            if (CC.allowQuery(HomepageNoOwnerFragment.class)) {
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
        // Stops banner flipping while the page is hidden. onStop stops it as well.
        bannerView.stopFlip();
    }

    private void initWidget(View view) {

        // The stub must be inflated before the header widgets below can be found in the tree.
        vsHeader = (ViewStub) view.findViewById(R.id.vsHeader);
        vsHeader.inflate();
        vsHeader.setVisibility(View.VISIBLE);

        rlHeaderRootView = (RelativeLayout) view.findViewById(R.id.rlHeaderRootView);
        ivLineWithHeader = (ImageView) view.findViewById(R.id.ivLineWithHeader);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        tvKeyword = (TextView) view.findViewById(R.id.tvKeyword);
        ivPhone = (ImageView) view.findViewById(R.id.ivPhone);
        flMessage = (FrameLayout) view.findViewById(R.id.flMessage);
        ivNewMessage = (ImageView) view.findViewById(R.id.ivNewMessage);
        ivMsgIcon = (ImageView) view.findViewById(R.id.ivMsgIcon);
        llNotNetTip = (LinearLayout) view.findViewById(R.id.llNotNetTip);

        prScrollView = (PullToRefreshScrollView) view.findViewById(R.id.prScrollView);

        ivOrderMeasure = (ImageView) view.findViewById(R.id.ivOrderMeasure);
        bannerView = (BannerView) view.findViewById(R.id.bannerView);
        rlInterviewForeman = (RelativeLayout) view.findViewById(R.id.rlInterviewForeman);
        ivHomepageActivity = (ImageView) view.findViewById(R.id.ivHomepageActivity);
        rlCapacityOffer = (RelativeLayout) view.findViewById(R.id.rlCapacityOffer);
        ivCapacityOffer = (ImageView) view.findViewById(R.id.ivCapacityOffer);
        tvCapacityOffer = (TextView) view.findViewById(R.id.tvCapacityOffer);
        rlHouseDesign = (RelativeLayout) view.findViewById(R.id.rlHouseDesign);
        ivHouseDesign = (ImageView) view.findViewById(R.id.ivHouseDesign);
        tvHouseDesign = (TextView) view.findViewById(R.id.tvHouseDesign);
        rlVisitShop = (RelativeLayout) view.findViewById(R.id.rlVisitShop);
        ivVisitShop = (ImageView) view.findViewById(R.id.ivVisitShop);
        tvVisitShop = (TextView) view.findViewById(R.id.tvVisitShop);
        rlVisitBuildSite = (RelativeLayout) view.findViewById(R.id.rlVisitBuildSite);
        ivVisitBuildSite = (ImageView) view.findViewById(R.id.ivVisitBuildSite);
        tvVisitBuildSite = (TextView) view.findViewById(R.id.tvVisitBuildSite);
        ivBuildingMonitor = (ImageView) view.findViewById(R.id.ivBuildingMonitor);
        llContractNotice = (LinearLayout) view.findViewById(R.id.llContractNotice);
        rlContractNotice = (RelativeLayout) view.findViewById(R.id.rlContractNotice);
        lvContractNotice = (ListViewForScrollView) view.findViewById(R.id.lvContractNotice);
        // Created once here. fillData later replaces its contents through setList.
        cnAdapter = new ContractNoticeAdapter(getActivity());
        lvContractNotice.setAdapter(cnAdapter);

        rlAdvertisement = (RelativeLayout) view.findViewById(R.id.rlAdvertisement);
        ivAdvertisement = (ImageView) view.findViewById(R.id.ivAdvertisement);
        btnCloseAdvert = (Button) view.findViewById(R.id.btnCloseAdvert);
        rlRecommendCase = (RelativeLayout) view.findViewById(R.id.rlRecommendCase);
        rvRecommendCase = (RecyclerView) view.findViewById(R.id.rvRecommendCase);
        tvRecommendCaseEmpty = (TextView) view.findViewById(R.id.tvRecommendCaseEmpty);
        // The recommended cases and star foremen each scroll horizontally with their own layout
        // manager. Each list starts empty and fillData adds to it.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommendCase.setLayoutManager(manager);
        rcAdapter = new HomeRecommendCaseAdapter(getActivity(), new ArrayList<>());
        rvRecommendCase.setAdapter(rcAdapter);
        llStarForeman = (LinearLayout) view.findViewById(R.id.llStarForeman);
        rlStarForeman = (RelativeLayout) view.findViewById(R.id.rlStarForeman);
        rvStarForeman = (RecyclerView) view.findViewById(R.id.rvStarForeman);
        LinearLayoutManager starLLManager = new LinearLayoutManager(getActivity());
        starLLManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvStarForeman.setLayoutManager(starLLManager);
        starForemanAdapter = new HomepageStarForemanAdapter(getActivity(), new ArrayList<>());
        rvStarForeman.setAdapter(starForemanAdapter);

        rlHotTopic = (RelativeLayout) view.findViewById(R.id.rlHotTopic);
        rlHotQA = (RelativeLayout) view.findViewById(R.id.rlHotQA);

        ivTopicImage = (ImageView) view.findViewById(R.id.ivTopicImage);
        flTopic = (FrameLayout) view.findViewById(R.id.flTopic);
        tvTopicDescription = (TextView) view.findViewById(R.id.tvTopicDescription);
        llTopicReplyArea = (LinearLayout) view.findViewById(R.id.llTopicReplyArea);
        tvTopicCount = (TextView) view.findViewById(R.id.tvTopicCount);
        tvUserTopic = (TextView) view.findViewById(R.id.tvUserTopic);
        tvUserContent = (TextView) view.findViewById(R.id.tvUserContent);
        tvTopicEmpty = (TextView) view.findViewById(R.id.tvTopicEmpty);
        lvHotQA = (ListViewForScrollView) view.findViewById(R.id.lvHotQA);
        // The adapter receives TAG as its source label.
        hotQAAdapter = new HotQAAdapter(getActivity(), TAG);
        lvHotQA.setAdapter(hotQAAdapter);
        tvHotQAEmpty = (TextView) view.findViewById(R.id.tvHotQAEmpty);

        rlStrategy = (RelativeLayout) view.findViewById(R.id.rlStrategy);
        lvStrategy = (ListViewForScrollView) view.findViewById(R.id.lvStrategy);
        fsAdapter = new FitmentStrategyAdapter(getActivity());
        lvStrategy.setAdapter(fsAdapter);

        // Shows the new-message dot from MessageManager state at creation, before any homepage
        // data arrives.
        setMessageRedPoint();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float d = getResources().getDisplayMetrics().density;

        // The topic image is sized to the screen width minus 26 dp. For example, 1080 px at
        // density 3 gives 1080 − 78 = 1002 px. The cast requires its parent to be a LinearLayout.
        int viewWidth = (int) (screenWidth - 26 * d);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivTopicImage.getLayoutParams();
        params.width = viewWidth;
        ivTopicImage.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // The banner height keeps a 570:1080 ratio to the screen width. For example, a 720 px
        // screen gives 720 × 570 / 1080 = 380 px.
        params1.height = (int) (screenWidth * 570 / 1080f);
        bannerView.setLayoutParams(params1);
    }

    private void setMessageRedPoint() {
        // GONE rather than INVISIBLE, so the dot takes no space when nothing is new.
        ivNewMessage.setVisibility(MessageManager.INSTANCE.hasNew4All() ? View.VISIBLE : View.GONE);
    }

    private void requestData() {

        // The request carries the user code, the selected city's code or null, and the coordinates
        // currently held by LBSManager.
        String uCode = AccountManager.getInstance().getUcode();
        LBSManager lbs = LBSManager.getInstance();
        API.me().getHome(uCode, mLocalCity == null ? null : mLocalCity.cityCode, lbs.longitude, lbs.latitude).go(new Callback.CacheCallback<Homepage>() {
            @Override
            public void fromCache(Homepage homepage) {

                // Cached data fills the page only on first entry. A later cache hit therefore
                // cannot overwrite views already filled from the network.
                if (firstEnter && homepage != null) {
                    fillData(homepage);
                    firstEnter = false;
                }

            }

            @Override
            public void onFinish(Homepage homepage) {

                // The first message in the list is saved as the latest time before
                // setMessageRedPoint runs at the end, so the dot is computed after the save.
                if (homepage.message.size() > 0) {
                    MessageManager.INSTANCE.saveLatestTime(homepage.message.get(0));
                }

                // Success, server error and network error all end the pull-to-refresh spinner.
                prScrollView.onRefreshComplete();
                fillData(homepage);
                setMessageRedPoint();
            }

            @Override
            public void onError(int code, String message) {
                // A server error also shows its message as a long toast.
                prScrollView.onRefreshComplete();
                ToastUtil.showLongToast(getActivity(), message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                // A network error only ends the spinner. No message is shown here.
                prScrollView.onRefreshComplete();
            }
        });
    }

    private void fillData(Homepage homepage) {

        // A null activity means the fragment is detached, and the callback can still arrive after
        // that, so nothing is filled. The cast requires the host to be a TabActivity.
        TabActivity ta = (TabActivity) getActivity();
        if (ta == null) {
            return;
        }
        // The host receives index_state for every state, including those this fragment does not
        // display.
        ta.replaceHomepage(homepage.index_state);
        ta.replaceSecondTab(homepage.index_state);

        // Only the general state fills this page. Each known state is stored under
        // homepage_user_type in the AccountInfo preferences. An unknown state is only logged.
        if (homepage.index_state == Homepage.INT_USER_STATE_GENERAL) {
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_GENERAL).apply();

            //顶端焦点图
            if (homepage.focus == null || homepage.focus.size() == 0) {
            } else {
                // Each focus item becomes a banner with its link and picture. A null or empty
                // focus list leaves the banner untouched.
                ArrayList<HomepageInfo.Banner> banners = new ArrayList<>();
                for (HomepageFocus h : homepage.focus) {
                    HomepageInfo.Banner b = new HomepageInfo.Banner();
                    b.link = h.link;
                    b.picUrl = h.pic_url;
                    banners.add(b);
                }

                // Without a selected city no advert is looked up. The advert is added as the last
                // banner, and only when both its image and its link are set.
                AdvertUnit au = (mLocalCity == null) ? null
                        : AdvertManager.getInstance().getAdvert(mLocalCity.cityCode, "chiefhomepage_focus");
                if (au != null && !TextUtils.isEmpty(au.image) && !TextUtils.isEmpty(au.link)) {
                    HomepageInfo.Banner ad = new HomepageInfo.Banner();
                    ad.link = au.link;
                    ad.picUrl = au.image;
                    banners.add(ad);
                }

                bannerView.initBanner(banners, TAG);
            }

            //工长面试
            rlInterviewForeman.setTag(homepage.activity);
            // On click, this tag is opened only when it is a HomepageAD; otherwise the services page
            // is opened instead.
            if (homepage.activity != null) {
                // The placeholder drawable is shown while the image loads, and it is used directly
                // when there is no activity.
                ImageLoader.load(homepage.activity.pic_url).loading(R.drawable.bg_interview_foreman_30p).in(ivHomepageActivity);
            } else {
                ivHomepageActivity.setImageResource(R.drawable.bg_interview_foreman_30p);
            }

            //产能计算. 室内设计。到店后选择，到场前。
            if (homepage.icon == null || homepage.icon.size() == 0) {
            } else {
                // Icons bind to four fixed slots by position. A five-item list fills slots 0 to 3
                // and breaks at index 4. With fewer items, the remaining slots keep their layout
                // defaults or the tags from an earlier fill.
                for (int i = 0; i < homepage.icon.size(); i++) {
                    HomepageIcon hIcon = homepage.icon.get(i);

                    if (i == 0) {
                        ImageLoader.load(hIcon.pic_url).loading(R.drawable.icon_capacity_offer).in(ivCapacityOffer);
                        // An empty title keeps the label's current text.
                        if (!TextUtils.isEmpty(hIcon.title)) {
                            tvCapacityOffer.setText(hIcon.title);
                        }
                        // Stored as the tag. onClick opens the icon's link only when a
                        // HomepageIcon tag is present.
                        rlCapacityOffer.setTag(hIcon);
                    } else if (i == 1) {
                        ImageLoader.load(hIcon.pic_url).loading(R.drawable.icon_house_design).in(ivHouseDesign);
                        if (!TextUtils.isEmpty(hIcon.title)) {
                            tvHouseDesign.setText(hIcon.title);
                        }
                        rlHouseDesign.setTag(hIcon);
                    } else if (i == 2) {
                        ImageLoader.load(hIcon.pic_url).loading(R.drawable.icon_visit_shop).in(ivVisitShop);
                        if (!TextUtils.isEmpty(hIcon.title)) {
                            tvVisitShop.setText(hIcon.title);
                        }
                        rlVisitShop.setTag(hIcon);
                    } else if (i == 3) {
                        ImageLoader.load(hIcon.pic_url).loading(R.drawable.icon_visit_build_site).in(ivVisitBuildSite);
                        if (!TextUtils.isEmpty(hIcon.title)) {
                            tvVisitBuildSite.setText(hIcon.title);
                        }
                        // The fourth slot's tag is stored, but onClick for this slot opens the
                        // nearby-building screen without reading it.
                        rlVisitBuildSite.setTag(hIcon);
                    } else {
                        break;
                    }
                }
            }

            //监控。是否展示
            if (homepage.camera != null && homepage.camera.status == 1) {
                // The monitor entry is shown only when the camera exists and its status equals 1.
                // Any other status hides it.
                ivBuildingMonitor.setVisibility(View.VISIBLE);
            } else {
                ivBuildingMonitor.setVisibility(View.GONE);
            }

            //合同公示。是否有合同公示
            if (homepage.contract_notice == null || homepage.contract_notice.chief_list == null || homepage.contract_notice.chief_list.size() == 0) {
                // The contract section is hidden when contract_notice, its chief_list, or the
                // list's items are missing.
                llContractNotice.setVisibility(View.GONE);
            } else {
                llContractNotice.setVisibility(View.VISIBLE);
                cnAdapter.setList(homepage.contract_notice.chief_list);
            }

            //广告位.是否展示广告
            AdvertUnit adMiddle = (mLocalCity == null) ? null
                    : AdvertManager.getInstance().getAdvert(mLocalCity.cityCode, "chiefhomepage_banner");
            // The middle advert needs a selected city, an image, a link and the show flag. The
            // close button clears that flag on Config, so after closing, the advert stays hidden
            // on later fills within the same process.
            if (adMiddle == null || TextUtils.isEmpty(adMiddle.image) || TextUtils.isEmpty(adMiddle.link) || !Config.ADVERT_HOME_BANNER_SHOW) {
                rlAdvertisement.setVisibility(View.GONE);
            } else {
                rlAdvertisement.setVisibility(View.VISIBLE);
                ImageLoader.load(adMiddle.image).loading(R.drawable.banner_loading).in(ivAdvertisement);
                // The link is stored as a String tag, which onClick checks before opening it.
                rlAdvertisement.setTag(adMiddle.link);
            }

            //推荐案例
            if (homepage.case_list == null || homepage.case_list.size() == 0) {
                // An empty or null case list swaps the list view for the empty-state text.
                rvRecommendCase.setVisibility(View.GONE);
                tvRecommendCaseEmpty.setVisibility(View.VISIBLE);
            } else {
                rvRecommendCase.setVisibility(View.VISIBLE);
                tvRecommendCaseEmpty.setVisibility(View.GONE);
                rcAdapter.addData(homepage.case_list);
            }

            //明星工长
            if (homepage.star_chief == null || homepage.star_chief.size() == 0) {
                llStarForeman.setVisibility(View.GONE);
            } else {
                llStarForeman.setVisibility(View.VISIBLE);
                starForemanAdapter.addData(homepage.star_chief);
                // An analytics event is sent each time star foremen are shown.
                MobclickAgent.onEvent(getContext(), "100260015");
            }

            //热门话题
            if (homepage.hot_topic == null) {
                ivTopicImage.setVisibility(View.GONE);
                flTopic.setVisibility(View.GONE);
                llTopicReplyArea.setVisibility(View.GONE);
                tvTopicEmpty.setVisibility(View.VISIBLE);
            } else {
                // Kept so the topic click cases can open its detail. A null hot_topic leaves any
                // earlier value in place.
                mHotTopic = homepage.hot_topic;

                ivTopicImage.setVisibility(View.VISIBLE);
                flTopic.setVisibility(View.VISIBLE);
                llTopicReplyArea.setVisibility(View.VISIBLE);
                tvTopicEmpty.setVisibility(View.GONE);
                ImageLoader.load(homepage.hot_topic.logo).loading(R.drawable.icon_sale_action).in(ivTopicImage);
                // Text longer than 32 characters is cut to 32 characters plus "..." and written
                // back into the homepage object. For example, a 40-character text becomes its
                // first 32 characters followed by "...".
                if (!TextUtils.isEmpty(homepage.hot_topic.content) && homepage.hot_topic.content.length() > 32) {
                    homepage.hot_topic.content = homepage.hot_topic.content.substring(0, 32) + "...";
                }
                tvTopicDescription.setText(homepage.hot_topic.content);
                tvTopicCount.setText(String.valueOf(homepage.hot_topic.content_answer_num) + "个观点");
                // With zero answers, the reply area is hidden. Otherwise it shows the answering
                // user, formatted through a string resource and parsed as HTML, and one answer's
                // text.
                if (homepage.hot_topic.content_answer_num == 0) {
                    llTopicReplyArea.setVisibility(View.GONE);
                } else {
                    llTopicReplyArea.setVisibility(View.VISIBLE);
                    String temp = getResources().getString(R.string.hot_topic_answer_user, homepage.hot_topic.content_answer_user);
                    tvUserTopic.setText(Html.fromHtml(temp));
                    tvUserContent.setText(homepage.hot_topic.content_answer_one);
                }


            }

            //热门问答
            if (homepage.hot_quiz == null || homepage.hot_quiz.size() == 0) {
                lvHotQA.setVisibility(View.GONE);
                tvHotQAEmpty.setVisibility(View.VISIBLE);
            } else {
                lvHotQA.setVisibility(View.VISIBLE);
                tvHotQAEmpty.setVisibility(View.GONE);
                hotQAAdapter.setList(homepage.hot_quiz);
            }

            //装修攻略
            AdvertUnit adStrategy = (mLocalCity == null) ? null
                    : AdvertManager.getInstance().getAdvert(mLocalCity.cityCode, "chiefhomepage_qianggongzhang_xinxiliu");

            // A strategy advert is appended after the server items only when its image, title and
            // link are all present. decorate_strategy must be non-null at this point.
            if (adStrategy != null && !TextUtils.isEmpty(adStrategy.image) && !TextUtils.isEmpty(adStrategy.title) && !TextUtils.isEmpty(adStrategy.link)) {
                HomepageDecorate hd = new HomepageDecorate();
                hd.title = adStrategy.title;
                hd.pic_url = adStrategy.image;
                hd.link = adStrategy.link;

                homepage.decorate_strategy.add(hd);
            }

            // The list is handed over after the append, so the advert becomes its last row.
            fsAdapter.setList(homepage.decorate_strategy);

        }
        //意向合同
        else if (homepage.index_state == Homepage.INT_USER_STATE_CONTRACT) {
            // The contract state is stored and the page views are left unfilled.
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_CONTRACT).apply();
        }
        //已签到待测量
        //已支付
        else if (homepage.index_state == Homepage.INT_USER_STATE_MEASURE
                || homepage.index_state == Homepage.INT_USER_STATE_SIGN_PAY) {
            // The measure state and the sign-pay state are each stored as they are.
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putInt("homepage_user_type", homepage.index_state).apply();
        } else {
            // An unknown state changes neither the preferences nor the views.
            LogUtil.e(TAG, "homepage user type : " + homepage.index_state);
        }

    }

    private void initData() {
        if (mLocalCity != null) {
            // Without a selected city, the label keeps its layout text.
            tvCity.setText(mLocalCity.cityName);
        }

    }

    private void initListener() {

        prScrollView.setLastUpdateTimeTag(TAG);
        prScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down refetches, and requestData ends the refresh in every outcome.
                requestData();
            }
        });
        prScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                // Only pulls from the top affect the header. It is hidden while pulling or
                // refreshing and shown again on reset.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                        vsHeader.setVisibility(View.INVISIBLE);
                    } else if (state == PullToRefreshBase.State.RESET) {
                        vsHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        prScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {

                // Header alpha rises with scroll until the header's bottom, as y / bottom × 255 ×
                // 0.85. With a 200 px header, y = 100 gives 108. Past the bottom it is fixed at
                // 216, and the icons switch drawables while the divider line is shown.
                if (y < rlHeaderRootView.getBottom()) {
                    int alpha = (int) (((float) y) / rlHeaderRootView.getBottom() * 255 * 0.85d);
                    rlHeaderRootView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    ivLineWithHeader.setVisibility(View.GONE);
                    ivPhone.setBackgroundResource(R.drawable.icon_hp_phone);
                    ivMsgIcon.setBackgroundResource(R.drawable.icon_hp_message);
                } else {
                    rlHeaderRootView.setBackgroundColor(Color.argb(216, 255, 255, 255));
                    ivPhone.setBackgroundResource(R.drawable.icon_phone_normal);
                    ivMsgIcon.setBackgroundResource(R.drawable.icon_hp_message_pull);
                    ivLineWithHeader.setVisibility(View.VISIBLE);
                }
            }
        });


        // All these views share this fragment's onClick, which switches on the view id.
        tvCity.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        flMessage.setOnClickListener(this);

        rlInterviewForeman.setOnClickListener(this);
        rlCapacityOffer.setOnClickListener(this);
        rlHouseDesign.setOnClickListener(this);
        rlVisitShop.setOnClickListener(this);
        rlVisitBuildSite.setOnClickListener(this);
        ivBuildingMonitor.setOnClickListener(this);
        rlHotTopic.setOnClickListener(this);
        rlHotQA.setOnClickListener(this);
        ivTopicImage.setOnClickListener(this);
        tvTopicDescription.setOnClickListener(this);
        flTopic.setOnClickListener(this);
        llTopicReplyArea.setOnClickListener(this);
        rlRecommendCase.setOnClickListener(this);
        rlAdvertisement.setOnClickListener(this);
        btnCloseAdvert.setOnClickListener(this);
        rlStarForeman.setOnClickListener(this);
        rlStrategy.setOnClickListener(this);
        ivOrderMeasure.setOnClickListener(this);

        lvHotQA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each hot-question row opens the detail for its quiz_id.
                HotQuiz qa = hotQAAdapter.getItem(position);
                QaDetailActivity.start(getActivity(), qa.quiz_id);
            }
        });

        lvStrategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is read from the list's adapter, so an appended advert row opens like
                // any other strategy item. The row position is sent with the analytics event.
                HomepageDecorate hd = (HomepageDecorate) parent.getAdapter().getItem(position);
                WebActivity.start(getActivity(), hd.title, hd.link);
                MobclickAgent.onEvent(getContext(), "100260020", String.valueOf(position));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //城市选择
            case R.id.tvCity:
                ChangeCityActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "100260001");
                break;
            //搜索
            case R.id.llSearch:
                SearchActivity.start(getActivity(), SearchActivity.SEARCH_TYPE_BUILDING, true);
                MobclickAgent.onEvent(getContext(), "100260002");
                break;
            //联系客服
            case R.id.ivPhone:
                // The call is placed only after the user confirms the dialog. Opening the dialog
                // and confirming it each send their own analytics event.
                NiftyDialog.newInstance(getActivity()).withMessage(getString(R.string.tip_please_contact_customer_service)).withBtnOKText(getString(R.string.confirm)).withBtnCancelText(getString(R.string.cancel_btn)).withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = getString(R.string.tel_4000102323);
                        AndroidUtil.call(phone, phone);
                        MobclickAgent.onEvent(getContext(), "100260022");
                    }
                }).show();
                MobclickAgent.onEvent(getContext(), "100260003");
                break;
            //到店前一键联系
            case R.id.ivOrderMeasure:
                // Uses the same confirm-then-call flow, with a different message and different
                // events.
                NiftyDialog.newInstance(getActivity()).withMessage(getString(R.string.tip_one_key_call)).withBtnOKText(getString(R.string.confirm)).withBtnCancelText(getString(R.string.cancel_btn)).withBtnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = getString(R.string.tel_4000102323);
                        AndroidUtil.call(phone, phone);
                        MobclickAgent.onEvent(getContext(), "100260023");
                    }
                }).show();
                MobclickAgent.onEvent(getContext(), "100260021");
                break;
            //消息
            case R.id.llMessage:
                MessageCenterActivity.start(getActivity());
                break;
            case R.id.flMessage:
                MessageCenterActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "100260004");
                break;
            //工长面试
            case R.id.rlInterviewForeman:
                // The tag holds homepage.activity from fillData. When it is not a HomepageAD, for
                // example before any data arrives or when activity was null, a fixed services page
                // under the configured web server is opened instead. A separate host is used when
                // the test-server flag is set.
                if (v.getTag() != null && v.getTag() instanceof HomepageAD) {
                    HomepageAD ad = (HomepageAD) v.getTag();
                    WebActivity.start(getActivity(), "", ad.link);
                } else {
                    String HomeInterviewForeman = com.jalnolio.common.Config.WEB_SERVER_IP + "StaticPages/services";
                    if (com.jalnolio.common.Config.test_server) {
                        HomeInterviewForeman = "http://testmobile.example/StaticPages/services";
                    }
                    WebActivity.start(getActivity(), "", HomeInterviewForeman);
                }
                MobclickAgent.onEvent(getContext(), "100260006");
                break;
            //产能
            case R.id.rlCapacityOffer:
                //选择产能报价
                if (v.getTag() != null && v.getTag() instanceof HomepageIcon) {
                    HomepageIcon hi = (HomepageIcon) v.getTag();
                    WebActivity.start(getActivity(), hi.title, hi.link);
                }
                MobclickAgent.onEvent(getContext(), "100260007");
                break;
            case R.id.rlHouseDesign:
                //选择室内设计
                if (v.getTag() != null && v.getTag() instanceof HomepageIcon) {
                    HomepageIcon hi = (HomepageIcon) v.getTag();
                    WebActivity.start(getActivity(), hi.title, hi.link);
                }
                MobclickAgent.onEvent(getContext(), "100260008");
                break;
            case R.id.rlVisitShop:
                //到店后选择，到场前
                if (v.getTag() != null && v.getTag() instanceof HomepageIcon) {
                    HomepageIcon hi = (HomepageIcon) v.getTag();
                    WebActivity.start(getActivity(), hi.title, hi.link);
                }
                MobclickAgent.onEvent(getContext(), "100260009");
                break;
            case R.id.rlVisitBuildSite:
                //附近工地
                ActivityVicinityBuilding.start(getContext());
                MobclickAgent.onEvent(getContext(), "100260010");
                break;
            case R.id.ivBuildingMonitor:
                // A visible offline tip means there is no network, so an error toast is shown
                // instead of opening the monitor screen.
                if (llNotNetTip.getVisibility() != View.VISIBLE) {
                    BuildingMonitorActivity.start(getActivity());
                } else {
                    ToastUtil.showError(false);
                }
                break;
            case R.id.rlHotTopic:
                TopicListActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "100260011");
                break;
            case R.id.ivTopicImage:
            case R.id.tvTopicDescription:
            case R.id.flTopic:
            case R.id.llTopicReplyArea:
                // A question_id of 0 is treated as no topic, and only the analytics event is sent.
                if (mHotTopic != null && mHotTopic.question_id != 0) {
                    TopicDetailActivity.start(getActivity(), mHotTopic.question_id);
                }
                MobclickAgent.onEvent(getContext(), "100260012");
                break;
            case R.id.rlHotQA:
                QaListActivity.start(getActivity(), 0);
                MobclickAgent.onEvent(getContext(), "100260013");
                break;
            case R.id.rlRecommendCase:
                ForemanCaseActivity.start(getContext());
                MobclickAgent.onEvent(getContext(), "100260017");
                break;
            case R.id.rlAdvertisement:
                if (v.getTag() != null && v.getTag() instanceof String) {
                    WebActivity.start(getContext(), "", (String) v.getTag());
                }
                break;
            case R.id.btnCloseAdvert:
                // Hides the advert and clears the flag, so fillData keeps it hidden on later
                // refreshes.
                rlAdvertisement.setVisibility(View.GONE);
                Config.ADVERT_HOME_BANNER_SHOW = false;
                break;
            case R.id.rlStarForeman:
                TabActivity t = (TabActivity) getActivity();
                // Switches the host to its tab index 1. This requires the host to be a
                // TabActivity.
                t.goFragment(1);
                break;
            case R.id.rlStrategy:
                DecorationNewsActivity.start(getContext());
                MobclickAgent.onEvent(getContext(), "100260019");
                break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2000 with non-null data updates the city. The label takes the city
        // extra, mLocalCity is re-read from LBSManager, and setRefreshing triggers the refresh
        // listener, so requestData runs with the new city code.
        if (resultCode == 2000) {
            if (data == null) return;
            String cityName = data.getStringExtra("city");
            mLocalCity = LBSManager.getSelectedCity();
            tvCity.setText(cityName);
            prScrollView.setRefreshing();
        }
    }

    /**
     * Holds the hot topic from the last general fill, for the topic click cases.
     */
    private HotTopic mHotTopic;

    @Override
    public void onStop() {
        // Banner flipping is stopped here as well as in onPause.
        bannerView.stopFlip();
        super.onStop();
    }

    @Override
    public void onNetworkAvailable() {
        // The tip is checked before it is hidden. A refetch therefore happens only when the
        // network returns after an outage was shown, not on every availability callback.
        if (llNotNetTip.getVisibility() == View.VISIBLE) {
            requestData();
        }
        llNotNetTip.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        // Showing the tip also blocks the monitor entry in onClick.
        llNotNetTip.setVisibility(View.VISIBLE);
    }

}
