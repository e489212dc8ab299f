/*
 * Shows the home screen for a signed-in owner: a pull-to-refresh scroll page with a city and
 * search header, a banner, message and contract lists, home status, a hot topic, hot Q&A and
 * strategy lists. onCreateView builds the widgets once and wires listeners. Data arrives through
 * requestData, from onResume, a pull, an EventBus event, a city change or a restored network. Each
 * response goes to fillData, which reports index_state to the host TabActivity and saves it. Only
 * the contract state fills the widgets. onClick then routes taps to other screens and records an
 * analytics event for most of them.
 */
package com.jalnolio.c.view.home.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.jalnolio.c.view.foreman.adapter.MyHouseNewStatusAdapter;
import com.jalnolio.c.view.home.activity.BuildingMonitorActivity;
import com.jalnolio.c.view.home.activity.SearchActivity;
import com.jalnolio.c.view.home.adapter.ContractNoticeAdapter;
import com.jalnolio.c.view.home.adapter.FitmentStrategyAdapter;
import com.jalnolio.c.view.home.adapter.HomepageMessageAdapter;
import com.jalnolio.c.view.home.adapter.HotQAAdapter;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.util.CheckSuccessEvent;
import com.jalnolio.common.util.DynamicRefreshEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomepageHasOwnerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the analytics page name, the pull-to-refresh time tag and the adapter tag.
     */
    public static final String TAG = HomepageHasOwnerFragment.class.getSimpleName();

    private PullToRefreshScrollView prScrollView;
    private ImageView ivOrderMeasure;

    private ViewStub vsHeader;
    private TextView tvCity;
    private LinearLayout llSearch;
    private ImageView ivPhone;
    private FrameLayout flMessage;
    private ImageView ivNewMessage;
    private ImageView ivMsgIcon;
    private RelativeLayout rlHeaderRootView;
    private ScrollView scrollView;
    private ImageView ivLineWithHeader;
    private LinearLayout llNotNetTip;
    private BannerView bannerView;
    private RelativeLayout rlInterviewForeman;
    private ImageView ivHomepageActivity;
    private ImageView ivBuildingMonitor;
    private LinearLayout llMessage;
    private RelativeLayout rlMessage;
    private ListViewForScrollView lvMessage;
    private HomepageMessageAdapter msgAdapter;
    private LinearLayout llContractNotice;
    private RelativeLayout rlContractNotice;
    private ListViewForScrollView lvContractNotice;
    private ContractNoticeAdapter cnAdapter;

    private RelativeLayout rlMyHomeNewStatus;
    private TextView tvEmptyMyHomeStatus;
    private ListViewForScrollView lvNewStatus;
    private MyHouseNewStatusAdapter mhnAdapter;

    private RelativeLayout rlHotTopic;
    private RelativeLayout rlHotQA;
    private ImageView ivTopicImage;
    private TextView tvTopicDescription;
    private LinearLayout llTopicReplyArea;
    private TextView tvTopicCount;
    private TextView tvUserTopic;
    private TextView tvUserContent;
    private FrameLayout flTopic;
    private TextView tvTopicEmpty;
    private ListViewForScrollView lvHotQA;
    private HotQAAdapter hotQAAdapter;

    private RelativeLayout rlStrategy;
    private ListViewForScrollView lvStrategy;
    private FitmentStrategyAdapter fsAdapter;

    /**
     * Read once in onCreate, so every request for this fragment instance sends the same ucode.
     */
    private String mUCode;
    /**
     * The selected city; it is null until one is known, and then requests send a null city code
     * and the advert lookup is skipped. onActivityResult replaces it.
     */
    private City mLocalCity;
    private LBSManager.LocationListener mLocationListener;

    /**
     * Kept from the last response that had a hot topic; a later response without one hides the
     * topic views but leaves this value, which the topic click handler then checks.
     */
    private HotTopic mHotTopic;
    private RecentSituation mRecentSituation;

    /**
     * Cached so a second onCreateView call reuses the inflated tree instead of building and
     * loading it again.
     */
    private View rootView;

    /**
     * Lets the cached Homepage fill the page only on the first request that returns one; later
     * cache hits are ignored and only network results refresh the page.
     */
    private boolean firstEnter = true;
    private int shit = 2400 - Runtime.getRuntime().availableProcessors() * 400;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUCode = AccountManager.getInstance().getUcode();
        mLocalCity = LBSManager.getSelectedCity(true);
        // Registered here and unregistered in onDestroy, so the event handlers below follow the
        // fragment's life, not the view's, and can call requestData while no view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated and set up; later calls hand back the same view
        // after detaching it from its old parent, because a view that already has a parent cannot
        // be added to a new container.
        if (rootView == null) {
            // Inflated with a null parent; the caller attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_homepage_owner, null);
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
        // Records a page view through CYIO with a fixed JSON body naming this fragment as a native
        // page.
        CYIO.getInstance().setEventId("pageview", "{\"PageType\": \"Native\", \"pageID\": \"HomepageHasOwnerFragment\"}");
        // When CC.allowRefreshNoTime is true the page only reloads. Otherwise it reloads only if
        // CC.allowQuery is true, and it always updates the red dot and restarts the banner
        // flipping that onPause stopped.
        if (CC.allowRefreshNoTime(HomepageHasOwnerFragment.class)) {
            requestData();
        } else {
            if (CC.allowQuery(HomepageHasOwnerFragment.class)) {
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
        bannerView.stopFlip();
    }

    /**
     * Both EventBus handlers just reload the page; the event bodies are not read.
     */
    @Subscribe
    public void onMessageEvent(DynamicRefreshEvent event) {
        requestData();
    }

    @Subscribe
    public void onMessageEvent(CheckSuccessEvent event) {
        requestData();
    }

    private void initWidget(View view) {
        prScrollView = (PullToRefreshScrollView) view.findViewById(R.id.prScrollView);
        ivOrderMeasure = (ImageView) view.findViewById(R.id.ivOrderMeasure);

        // The header stub must be inflated before the header children below can be found by id in
        // the same root view.
        vsHeader = (ViewStub) view.findViewById(R.id.vsHeader);
        vsHeader.inflate();
        vsHeader.setVisibility(View.VISIBLE);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        ivPhone = (ImageView) view.findViewById(R.id.ivPhone);
        flMessage = (FrameLayout) view.findViewById(R.id.flMessage);
        ivMsgIcon = (ImageView) view.findViewById(R.id.ivMsgIcon);
        ivNewMessage = (ImageView) view.findViewById(R.id.ivNewMessage);
        rlHeaderRootView = (RelativeLayout) view.findViewById(R.id.rlHeaderRootView);
        ivLineWithHeader = (ImageView) view.findViewById(R.id.ivLineWithHeader);

        llNotNetTip = (LinearLayout) view.findViewById(R.id.llNotNetTip);
        bannerView = (BannerView) view.findViewById(R.id.bannerView);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps the banner at a 1080:570 ratio of the screen width; for example a 720 px wide
        // screen gives (720 * 570) / 1080 = 380 px high.
        params1.height = (int) ((screenWidth * 570) / 1080f);
        bannerView.setLayoutParams(params1);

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

        rlMyHomeNewStatus = (RelativeLayout) view.findViewById(R.id.rlMyHomeNewStatus);
        tvEmptyMyHomeStatus = (TextView) view.findViewById(R.id.tvEmptyMyHomeStatus);
        lvNewStatus = (ListViewForScrollView) view.findViewById(R.id.lvNewStatus);
        mhnAdapter = new MyHouseNewStatusAdapter(getActivity());
        lvNewStatus.setAdapter(mhnAdapter);

        rlHotTopic = (RelativeLayout) view.findViewById(R.id.rlHotTopic);
        rlHotQA = (RelativeLayout) view.findViewById(R.id.rlHotQA);
        ivTopicImage = (ImageView) view.findViewById(R.id.ivTopicImage);
        tvTopicDescription = (TextView) view.findViewById(R.id.tvTopicDescription);
        llTopicReplyArea = (LinearLayout) view.findViewById(R.id.llTopicReplyArea);
        tvTopicCount = (TextView) view.findViewById(R.id.tvTopicCount);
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

        // The inner ScrollView wrapped by the pull-to-refresh view.
        scrollView = prScrollView.getRefreshableView();

        // Shows the unread dot from stored message state before any data has loaded.
        setMessageRedPoint();

        float d = getResources().getDisplayMetrics().density;
        int i = (int) ((screenWidth - 133f * d) / 5f);
    }

    /**
     * 首页
     */
    private void requestData() {
        // Sends the user code, the city code (null when no city is chosen) and the last longitude
        // and latitude held by LBSManager.
        LBSManager lbs = LBSManager.getInstance();
        API.me().getHome(
                mUCode,
                (mLocalCity == null) ? null : mLocalCity.cityCode
                , lbs.longitude
                , lbs.latitude)
                .go(new Callback.CacheCallback<Homepage>() {
                    @Override
                    public void fromCache(Homepage homepage) {
                        // A cached page is only shown when nothing has been filled yet; this gives
                        // a quick first screen and then firstEnter blocks the cache.
                        if (firstEnter && homepage != null) {
                            firstEnter = false;
                            fillData(homepage);
                        }
                    }

                    @Override
                    public void onFinish(Homepage homepage) {
                        // Every result path ends the refresh animation, so a pull never stays
                        // stuck in the refreshing state.
                        prScrollView.onRefreshComplete();
                        if (homepage != null && homepage.message != null && homepage.message.size() > 0) {
                            // The first message is passed to MessageManager.saveLatestTime;
                            // setMessageRedPoint is called after it, so the dot reflects what was
                            // just stored.
                            MessageManager.INSTANCE.saveLatestTime(homepage.message.get(0));
                        }
                        if (homepage != null) {
                            fillData(homepage);
                        }
                        setMessageRedPoint();
                    }

                    @Override
                    public void onError(int code, String message) {
                        prScrollView.onRefreshComplete();
                        // Errors with an empty message show nothing, so a failed request then only
                        // stops the refresh.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(getActivity(), message);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        prScrollView.onRefreshComplete();
                        // Shows the network error toast; the timeout flag from the callback is
                        // passed on unchanged.
                        ToastUtil.showError(timeout);
                    }
                });
    }

    /**
     * 设置红点
     */
    private void setMessageRedPoint() {
        // The dot is visible only when MessageManager.hasNew4All returns true; otherwise it is
        // removed from layout.
        ivNewMessage.setVisibility(MessageManager.INSTANCE.hasNew4All() ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies one Homepage response. The host activity is told the user state first, then the
     * state is saved under "homepage_user_type" in the "AccountInfo" preferences. Only the
     * contract state fills the widgets in this fragment; the measure and sign-pay states are saved
     * with nothing drawn, and unknown states are only logged.
     */
    private void fillData(Homepage homepage) {
        TabActivity ta = (TabActivity) getActivity();
        // getActivity is null once the fragment is detached, which can happen when a response
        // comes back late; the whole fill is then skipped.
        if (ta == null) {
            return;
        }
        // Both tab updates run before the state branch, so they happen for every index_state,
        // including unknown ones.
        ta.replaceHomepage(homepage.index_state);
        ta.replaceSecondTab(homepage.index_state);

        if (homepage.index_state == Homepage.INT_USER_STATE_GENERAL) {
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_GENERAL)
                    .apply();
        } else if (homepage.index_state == Homepage.INT_USER_STATE_CONTRACT) {
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .edit().putInt("homepage_user_type", Homepage.INT_USER_STATE_CONTRACT)
                    .apply();

            // BannerView
            if (homepage.focus == null || homepage.focus.size() == 0) {
                // no banner
            } else {
                // Server focus items become banners in their order, and at most one advert goes at
                // the end. For example three focus items plus a valid advert give four pages.
                ArrayList<HomepageInfo.Banner> banners = new ArrayList<>();
                for (HomepageFocus h : homepage.focus) {
                    HomepageInfo.Banner b = new HomepageInfo.Banner();
                    b.link = h.link;
                    b.picUrl = h.pic_url;
                    banners.add(b);
                }
                // The advert is added only when a city is known and the advert has both an image
                // and a link; a missing half drops it. It is never shown when the server sends no
                // focus items.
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

            // The tag carries the activity item to onClick; a null tag there makes the click open
            // the fallback services page.
            rlInterviewForeman.setTag(homepage.activity);
            if (homepage.activity != null) {
                // The local placeholder shows while the image loads, and it is also used when
                // there is no activity.
                ImageLoader.load(homepage.activity.pic_url).loading(R.drawable.bg_interview_foreman_30p).in(ivHomepageActivity);
            } else {
                ivHomepageActivity.setImageResource(R.drawable.bg_interview_foreman_30p);
            }

            // 楼盘监控
            if (homepage.camera == null || homepage.camera.status != 1) {
                // The monitor entry shows only when camera status is exactly 1; a missing camera
                // or any other status hides it.
                ivBuildingMonitor.setVisibility(View.GONE);
            } else {
                ivBuildingMonitor.setVisibility(View.VISIBLE);
            }

            // 消息
            if (homepage.message == null || homepage.message.size() == 0) {
                llMessage.setVisibility(View.GONE);
            } else {
                llMessage.setVisibility(View.VISIBLE);
                // Each list section shows only when its list has items; an empty or null list
                // hides the whole section, so old rows are not left in view.
                msgAdapter.setList(homepage.message);
            }

            // 签约提醒
            if (homepage.contract_notice == null || homepage.contract_notice.chief_list == null || homepage.contract_notice.chief_list.size() == 0) {
                llContractNotice.setVisibility(View.GONE);
            } else {
                llContractNotice.setVisibility(View.VISIBLE);
                // The notice section is hidden if any level of contract_notice.chief_list is
                // missing or the list is empty.
                cnAdapter.setList(homepage.contract_notice.chief_list);
            }

            // 我家最新状况
            if (homepage.construction_management == null || homepage.construction_management.size() == 0) {
                // empty
                tvEmptyMyHomeStatus.setVisibility(View.VISIBLE);
                lvNewStatus.setVisibility(View.GONE);
            } else {
                tvEmptyMyHomeStatus.setVisibility(View.GONE);
                lvNewStatus.setVisibility(View.VISIBLE);
                mhnAdapter.setList(homepage.construction_management);
            }

            // 热门话题
            if (homepage.hot_topic != null) {
                mHotTopic = homepage.hot_topic;
                ivTopicImage.setVisibility(View.VISIBLE);
                flTopic.setVisibility(View.VISIBLE);
                llTopicReplyArea.setVisibility(View.VISIBLE);
                tvTopicEmpty.setVisibility(View.GONE);

                ImageLoader.load(homepage.hot_topic.logo).loading(R.drawable.icon_sale_action).in(ivTopicImage);
                // Content longer than 32 characters is cut to its first 32 plus "...". For example
                // 40 characters become 35. The cut is written back into the response object, not
                // just the view.
                if (!TextUtils.isEmpty(homepage.hot_topic.content)&&homepage.hot_topic.content.length()>32){
                    homepage.hot_topic.content=homepage.hot_topic.content.substring(0,32)+"...";
                }
                tvTopicDescription.setText(homepage.hot_topic.content);
                // The count is shown even when it is zero, but the reply preview below is hidden
                // in that case.
                tvTopicCount.setText(String.valueOf(homepage.hot_topic.content_answer_num) + "个观点");

                if (homepage.hot_topic.content_answer_num == 0) {
                    llTopicReplyArea.setVisibility(View.GONE);
                } else {
                    llTopicReplyArea.setVisibility(View.VISIBLE);
                    // The answer user is put into a string resource that is then parsed as HTML,
                    // so the resource can carry markup.
                    String temp = getResources().getString(R.string.hot_topic_answer_user, homepage.hot_topic.content_answer_user);
                    tvUserTopic.setText(Html.fromHtml(temp));
                    tvUserContent.setText(homepage.hot_topic.content_answer_one);
                }
            } else {
                // empty
                ivTopicImage.setVisibility(View.GONE);
                flTopic.setVisibility(View.GONE);
                llTopicReplyArea.setVisibility(View.GONE);
                tvTopicEmpty.setVisibility(View.VISIBLE);
            }

            // 热门问答
            if (homepage.hot_quiz == null || homepage.hot_quiz.size() == 0) {
                lvHotQA.setVisibility(View.GONE);
            } else {
                lvHotQA.setVisibility(View.VISIBLE);
                hotQAAdapter.setList(homepage.hot_quiz);
            }

            // 装修攻略
            fsAdapter.setList(homepage.decorate_strategy);
            // Stores the measure link in a static field of HomepageMeasureUserFragment so it can
            // be read from there.
            HomepageMeasureUserFragment.URL_MEASURE_LINK = homepage.measure_link;
        } else if (homepage.index_state == Homepage.INT_USER_STATE_MEASURE
                || homepage.index_state == Homepage.INT_USER_STATE_SIGN_PAY) {
            App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .edit().putInt("homepage_user_type", homepage.index_state)
                    .apply();
            // measure 量房
            // sign_pay 签约和支付

        } else {
            LogUtil.e(TAG, "homepage user type : " + homepage.index_state);
        }
    }

    /**
     * Shows the known city name at start; if no city is known the label keeps its layout text.
     */
    private void initData() {

        if (mLocalCity != null) {
            tvCity.setText(mLocalCity.cityName);
        }
    }

    private void setCityInView(final City city) {
        if (city == null) {
            LogUtil.i("Location", "location is fail!");
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvCity.setText(city.cityName);
                }
            });
        }
    }

    private void initListener() {
        // The tag keys the "last updated" time that the pull-to-refresh library keeps for this
        // screen.
        prScrollView.setLastUpdateTimeTag(TAG);
        prScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With no network the pull ends at once and no request is made.
                if (!CC.isNetwordConnected()) {
                    refreshView.onRefreshComplete();
                } else {
                    // The floating header is hidden during a pull and the refresh. The RESET state
                    // in the pull listener below brings it back.
                    vsHeader.setVisibility(View.INVISIBLE);
                    requestData();
                }
            }
        });
        prScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    vsHeader.setVisibility(View.INVISIBLE);
                } else if (state == PullToRefreshBase.State.RESET) {
                    vsHeader.setVisibility(View.VISIBLE);
                }
            }
        });
        prScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                // Below the header bottom the background fades in with scroll depth. For example a
                // bottom of 200 and y of 100 give (100 / 200) * 255 * 0.85 = 108. At or past the
                // bottom it is fixed at 216, which is about the same 0.85 cap, and the icons and
                // divider change to the scrolled look.
                if (y < rlHeaderRootView.getBottom()) {
                    int alpha = (int) (((float) y / rlHeaderRootView.getBottom()) * 255 * 0.85);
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

        tvCity.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivBuildingMonitor.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        flMessage.setOnClickListener(this);
        rlInterviewForeman.setOnClickListener(this);
        rlHotTopic.setOnClickListener(this);
        rlHotQA.setOnClickListener(this);
        ivTopicImage.setOnClickListener(this);
        tvTopicDescription.setOnClickListener(this);
        flTopic.setOnClickListener(this);
        llTopicReplyArea.setOnClickListener(this);
        lvHotQA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from hotQAAdapter itself, so a header added to the list would
                // shift the position.
                HotQuiz qa = hotQAAdapter.getItem(position);
                QaDetailActivity.start(getActivity(), qa.quiz_id);
            }
        });
        rlMyHomeNewStatus.setOnClickListener(this);
        rlStrategy.setOnClickListener(this);
        lvStrategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the parent's adapter, then opened as a web page; the list position
                // is sent as the event value.
                HomepageDecorate hd = (HomepageDecorate) parent.getAdapter().getItem(position);
                WebActivity.start(getActivity(), hd.title, hd.link);
                MobclickAgent.onEvent(getContext(), "300260021", String.valueOf(position));
            }
        });
        ivOrderMeasure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps on all the views that use this fragment as their click listener; views with
        // no case here do nothing.
        switch (v.getId()) {
            case R.id.flMessage:
                MessageCenterActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "300260004");
                break;

            case R.id.tvCity:
                ChangeCityActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "300260001");
                break;

            case R.id.ivOrderMeasure:
                getActivity().getSupportFragmentManager().beginTransaction();
                OrderMeasureFragment orderMeasureFragment = OrderMeasureFragment.newInstance();
                // Shows the order-measure dialog fragment with the tag "order".
                orderMeasureFragment.show(getActivity().getSupportFragmentManager(), "order");
                break;
            case R.id.llSearch:
                SearchActivity.start(getActivity(), SearchActivity.SEARCH_TYPE_BUILDING, true);
                MobclickAgent.onEvent(getContext(), "300260002");
                break;

            case R.id.ivPhone:  // 联系客服
                // A confirm dialog comes first; the call is made only from its OK button.
                NiftyDialog.newInstance(getActivity())
                        .withMessage(getString(R.string.tip_please_contact_customer_service))
                        .withBtnOKText(getString(R.string.confirm))
                        .withBtnCancelText(getString(R.string.cancel_btn))
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number comes from a string resource and is passed as both
                                // arguments of AndroidUtil.call.
                                String phone = getString(R.string.tel_4000102323);
                                AndroidUtil.call(phone, phone);
                            }
                        }).show();
                MobclickAgent.onEvent(getContext(), "300260003");
                break;

            case R.id.ivBuildingMonitor:
                // The no-network tip's visibility is used as the offline flag; while it shows, a
                // tap gives the network error toast and does not open monitoring.
                if (llNotNetTip.getVisibility() != View.VISIBLE) {
                    BuildingMonitorActivity.start(getActivity());
                } else {
                    ToastUtil.showError(false);
                }
                break;

            case R.id.rlMessage:
                MessageCenterActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "300260007");
                break;

            case R.id.rlInterviewForeman:
                // 首页管家的点击
                if (v.getTag() != null) {
                    HomepageAD ad = (HomepageAD) v.getTag();
                    WebActivity.start(getActivity(), "", ad.link);
                } else {
                    String HomeInterviewForeman = Config.WEB_SERVER_IP + "StaticPages/services";
                    if (Config.test_server) {
                        HomeInterviewForeman = "http://testmobile.decor.example/StaticPages/services";
                    }
                    WebActivity.start(getActivity(), "", HomeInterviewForeman);
                }
                MobclickAgent.onEvent(getContext(), "300260006");
                break;

            case R.id.rlMyHomeNewStatus:
                ((TabActivity) getActivity()).goFragment(3);
                MobclickAgent.onEvent(getContext(), "300260009");
                break;

            case R.id.rlHotTopic:
                MobclickAgent.onEvent(getContext(), "300260016");
                TopicListActivity.start(getActivity());
                break;

            case R.id.ivTopicImage:
            case R.id.tvTopicDescription:
            case R.id.flTopic:
            case R.id.llTopicReplyArea:
                // The event is always recorded, but the detail opens only when a hot topic was
                // loaded and its question id is non-zero.
                MobclickAgent.onEvent(getContext(), "300260017");
                if (mHotTopic != null && mHotTopic.question_id != 0) {
                    TopicDetailActivity.start(getActivity(), mHotTopic.question_id);
                }
                break;

            case R.id.rlHotQA:
                MobclickAgent.onEvent(getContext(), "300260018");
                // Opens the Q&A list with 0 as its argument.
                QaListActivity.start(getActivity(), 0);
                break;

            case R.id.rlStrategy:
                DecorationNewsActivity.start(getContext());
                MobclickAgent.onEvent(getContext(), "300260020");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2000 with data counts as a city change; other results and a null Intent
        // are ignored.
        if (resultCode == 2000&&data!=null) {
            String cityName = data.getStringExtra("city");

            // The label uses the returned "city" extra, while the request city is read again from
            // LBSManager.
            mLocalCity = LBSManager.getSelectedCity();
            tvCity.setText(cityName);
            // Starting the refreshing state triggers the refresh listener set in initListener, so
            // the page reloads for the new city the same way a pull does.
            prScrollView.setRefreshing();
        }
    }

    @Override
    public void onStop() {
        // Flipping stops before the superclass call. onPause also stops it, and onResume restarts
        // it only on its non-refresh-only branch.
        bannerView.stopFlip();
        super.onStop();
    }

    @Override
    public void onNetworkAvailable() {
        // Reloads only if the tip was visible, meaning the network had been lost; the check must
        // come before the tip is hidden below.
        if (llNotNetTip.getVisibility() == View.VISIBLE) {
            requestData();
        }
        llNotNetTip.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        // The shown tip also makes the building-monitor button show an error toast instead of
        // opening.
        llNotNetTip.setVisibility(View.VISIBLE);
    }

}
