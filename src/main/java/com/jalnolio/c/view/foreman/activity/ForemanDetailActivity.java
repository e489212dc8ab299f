/*
 * Shows one foreman's detail page: a header with avatar, star rating, privileges and labels, four
 * tabs (profile, building sites, cases, comments) and a bottom order bar. The profile request
 * fills the header and bottom bar through fillData. The tab fragments are created once and swapped
 * into one container by setWillShowFragment, which keeps the in-content tab row and the sticky top
 * tab row highlighted together. Pull-to-refresh sends each pull to the loader of the current tab;
 * each paged loader keeps its own page counter. A scroll listener fades in the title bar and shows
 * the sticky tabs once the scroll passes moveHeight, which is recomputed on every profile
 * response.
 */
package com.jalnolio.c.view.foreman.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSiteList;
import com.jalnolio.c.entity.ChiefInfoEvaluate;
import com.jalnolio.c.entity.ChiefInfoSynopsisBox;
import com.jalnolio.c.entity.RecommendCaseInfoList;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.FillOrderInformationActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.foreman.adapter.AuthenticationLabelAdapter;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailBuildingFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailCaseFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailCommentFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailProfileFragment;
import com.jalnolio.c.view.foreman.fragment.PrivilegeNoticeFragment;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.fragment.MCForemanListFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 工长详细页
 */
public class ForemanDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the analytics page name in onResume and onPause, as the pull view's last-update-time
     * tag and as the log tag.
     */
    private final static String TAG = ForemanDetailActivity.class.getSimpleName();
    /**
     * Page size sent with every paged request. A response holding exactly this many items, for
     * example 20 of 20, is treated as full and advances that tab's page counter.
     */
    public final int mPageSize = 20;
    /**
     * 1-based page to request next for comments. A pull-down resets it to 1, and
     * requestNetDataOfComment moves it by the same rules as the other counters.
     */
    public int mPageOfComment = 1;//评论页
    /**
     * Tab to open first, read from the "fragment_index" extra. 1, 2 and 3 select building, case
     * and comment; 0 and any other value select profile.
     */
    private int mFragmentIndex = 0;
    private boolean mFlag = false;

    /**
     * Passed with tvAddWaitList to cvCart.addCartNum when an add-to-list request succeeds.
     */
    private ImageView ivCartRedBall;//购物车上的红球
    private CircleImageView civHeader;
    private ImageView ivHeaderLine;
    private ImageView ivNew;
    private CartView cvCart;
    /**
     * Filled from the profile response name in fillData.
     */
    private TextView tvName;//foreman name
    private ImageView ivChiefIcon;
    private Button noticeBtn;
    private Button btnBack;
    private Button btnCollect;
    private LinearLayout coverLayout;
    private Button btnMore;
    private RelativeLayout rlTitle;
    private ImageView ivLineWithStubTab;
    private TextView tvShare;//分享
    private TextView tvCallCustomerService;// 联系客服
    private TextView tvAddWaitList;//添加待选名单
    private TextView tvImmediatelyOrder;//立即下单
    private LinearLayout llSubTabTitle;//标题tab栏(除后面按钮)
    private LinearLayout llSubTabTop;//标题tab栏
    private TextView tvProfileTop;//个人简介tab(title)
    private TextView tvBuildingTop;//在建工地tab(title)
    private TextView tvCaseTop;//工长案例tab(title)
    private TextView tvCommentTop;//评论tab(title)
    private ImageView ivPlay;
    private RatingBar rbStarLevel;//星级条
    private ImageView ivDepositIcon;//保证金图标
    private TextView tvStarDesc;//星级描述
    private TextView tvBuilding;
    private TextView tvCase;
    private TextView tvComment;
    private TextView tvProfile;
    private TextView tvOrderCount;
    private TextView tvRecForemanAndTip;//隐藏这个tip 显示向你推荐工长
    private FrameLayout flSubFragment;
    private TextView tvSimpleInfo;
    private FrameLayout flPopupWin;
    private LinearLayout llSubTab;//工长详细页个人简介、在建工地、工长案例、用户评价
    private LinearLayout llPrivilege;//特权
    private TextView tvPrivilegeInfo;//特权内容
    private LinearLayout llOrder;
    private RelativeLayout rlBottomView;
    private ViewStub vsTabView;

    //子fragment
    private ForemanDetailProfileFragment frgProfile;
    private ForemanDetailBuildingFragment frgBuild;
    private ForemanDetailCaseFragment frgCase;
    private ForemanDetailCommentFragment frgComment;

    /**
     * Foreman id from the "chief_id" extra; every request on this page sends it. An empty id
     * finishes the activity in onCreate.
     */
    private String mChiefId;
    private String mForemanName;
    /**
     * Mobile number and name copied from each profile response; toContacts puts them into its
     * insert intent.
     */
    private String mMobile;
    private String mShareUrl;
    /**
     * City selected at creation; its code and name are sent with the profile and building
     * requests, so a later city change is not picked up here.
     */
    private City mLocalCity;
    /**
     * Collection state from the profile response. Only 1 counts as collected, and foremanCollect
     * flips it after a successful request.
     */
    private int mMark = 0;

    //提供的工长信息
    private ChiefInfoSynopsisBox tempChiefInfo;

    private LoadingView loadingView;
    private PullToRefreshScrollView prScrollView;
    private ScrollView scrollView;
    private RecyclerView rvForemanLabel;

    /**
     * Scroll offset at which the in-content tab row meets the bottom of the title bar. It is 0
     * until the first profile response, so before that any scroll of 1 or more counts as past it.
     */
    private int moveHeight;
    /**
     * Fragment in the container and its two tab labels. setWillShowFragment resets the labels'
     * color on the next switch.
     */
    private Fragment mCurFragment;
    private TextView mCurTvTab;
    private TextView mCurTvTabTop;
    /**
     * Set by the scroll listener and read through isThanMove.
     */
    private boolean isThanMoveHeight;//滑动高度超过moveHeight

    private ArrayList<String> mNoticeList;

    private AuthenticationLabelAdapter adapter;

    private Handler handler;

    //页数
    private int mPageOfBuild = 1;
    private int mPageOfRecCase = 1;
    private int mPageOfFinishCase = 1;
    /**
     * Cached result of getScreenHeight; 0 means it has not been computed yet.
     */
    private int screenHeight;

    /**
     * Starts this screen for a foreman. fragmentIndex chooses the first tab, as described for
     * mFragmentIndex.
     */
    public static void start(Context context, String chiefId, int fragmentIndex) {
        Intent intent = new Intent(context, ForemanDetailActivity.class);
        intent.putExtra("chief_id", chiefId);
        intent.putExtra("fragment_index", fragmentIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Reloads the profile, with the progress bar, when the global cart count differs from the
        // count shown by cvCart. fillData then seeds cvCart from the response's cart_num. The
        // profile tab is selected first, so fillData also refills the profile fragment.
        if (CartManager.getInstance().getCartNum() != cvCart.getTvCartNum())
        {
            setWillShowFragment(tvProfileTop, tvProfile, frgProfile);
            requestNetDataOfProfile(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so getHandler can return the same instance.
        handler = new WeakHandler(this);
        mChiefId = getIntent().getStringExtra("chief_id");
        mFragmentIndex = getIntent().getIntExtra("fragment_index", 0);
        mLocalCity = LBSManager.getSelectedCity();
        // An empty id finishes the activity before setContentView, so no views or fragments are
        // created on this path.
        if (TextUtils.isEmpty(mChiefId)) {
            finish();
            LogUtil.i(TAG, "mUCode or mChiefId is null.");
        } else {
            // Order matters: initListener attaches to the views that initWidget finds, and
            // initData uses loadingView and rvForemanLabel, which initWidget creates.
            setContentView(R.layout.activity_foreman_detail);
            initWidget();
            initListener();
            initData();

            // The fragments are created after the views so that setWillShowFragment below can both
            // color the tab labels and hand prScrollView to the chosen fragment.
            frgProfile = ForemanDetailProfileFragment.newInstance(mChiefId);
            frgBuild = ForemanDetailBuildingFragment.newInstance(this);
            frgCase = ForemanDetailCaseFragment.newInstance(this, mChiefId);
            frgComment = ForemanDetailCommentFragment.newInstance(this);
            // mCurTvTab is still null on the first switch, so setWillShowFragment resets nothing.
            // When starting on another tab, the profile labels are set to the normal color here
            // instead.
            if (mFragmentIndex == 1 || mFragmentIndex == 2 || mFragmentIndex == 3) {
                tvProfile.setTextColor(getResources().getColor(R.color.lib_color_2));
                tvProfileTop.setTextColor(getResources().getColor(R.color.lib_color_2));
            }
            if (mFragmentIndex == 0) {
                setWillShowFragment(tvProfileTop, tvProfile, frgProfile);
            } else if (mFragmentIndex == 1) {
                setWillShowFragment(tvBuildingTop, tvBuilding, frgBuild);
            } else if (mFragmentIndex == 2) {
                setWillShowFragment(tvCaseTop, tvCase, frgCase);
            } else if (mFragmentIndex == 3) {
                setWillShowFragment(tvCommentTop, tvComment, frgComment);
            } else {
                setWillShowFragment(tvProfileTop, tvProfile, frgProfile);
            }
            // Logs the page-open event with a logged-in or not-logged-in label.
            String loginStatus = AccountManager.hasLogin() ? "登陆" : "非登陆";
            MobclickAgent.onEvent(this, "102220030", loginStatus);
        }
    }

    /**
     * True for index 0 and for any value outside 1 to 3, the same cases in which onCreate opens
     * the profile tab.
     */
    public boolean isEnterProfileFragmentInStartActivity(){
        if(mFragmentIndex != 1 &&
                mFragmentIndex != 2 &&
                mFragmentIndex != 3){
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the fragment is already current, so tapping the active tab neither
     * re-commits nor resets the page. Otherwise it greys the previous pair of labels, highlights
     * the new pair, replaces the container's fragment and lets the fragment set the pull view's
     * mode through changeMode.
     */
    private void setWillShowFragment(TextView tvTop, TextView tv, Fragment fragment) {
        if (fragment != mCurFragment) {
            if (mCurTvTab != null) {
                mCurTvTab.setTextColor(getResources().getColor(R.color.lib_color_2));
            }
            if (mCurTvTabTop != null) {
                mCurTvTabTop.setTextColor(getResources().getColor(R.color.lib_color_2));
            }
            tvTop.setTextColor(getResources().getColor(R.color.lib_color_5));
            tv.setTextColor(getResources().getColor(R.color.lib_color_5));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.flSubFragment, fragment);
            // commit schedules the replace on the main thread and does not run it at once, so the
            // changeMode calls below run before the new fragment's view is attached.
            ft.commit();
            if (fragment == frgProfile) {
                frgProfile.changeMode(prScrollView);
            } else if (fragment == frgBuild) {
                frgBuild.changeMode(prScrollView);
            } else if (fragment == frgCase) {
                // The case fragment gets its current view type as the "view_type" argument on
                // every switch, so a type set by goCaseFragment travels with it.
                Bundle bundle = new Bundle();
                bundle.putInt("view_type", frgCase.getViewType());
                frgCase.setArguments(bundle);
                frgCase.changeMode(prScrollView);
            } else if (fragment == frgComment) {
                frgComment.changeMode(prScrollView);
            }
            // Recorded so that the next switch knows which labels to reset and can skip re-showing
            // the same fragment.
            mCurTvTab = tv;
            mCurTvTabTop = tvTop;
            mCurFragment = fragment;
        }
    }

    /**
     * Switches to the building tab. It has the same effect as tapping either building label, but
     * logs no analytics event.
     */
    public void goBuildFragment() {
        setWillShowFragment(tvBuildingTop, tvBuilding, frgBuild);
    }

    public void goCaseFragment(int type) {
        // The type is set before switching so that setWillShowFragment copies it into the
        // arguments. If the case tab is already showing, the switch is skipped and only
        // setViewType takes effect.
        frgCase.setViewType(type);
        setWillShowFragment(tvCaseTop, tvCase, frgCase);
    }

    public void goCommentFragment(String key, boolean refresh) {
        // The label key is stored first, so later pull-to-refresh calls on the comment tab send
        // the same key. The request made here uses whatever page mComment holds at this point; it
        // does not reset the page.
        frgComment.setLabelIndex(key);
        if (refresh) {
            requestNetDataOfComment(true, key);
        }
        setWillShowFragment(tvCommentTop, tvComment, frgComment);
    }

    /**
     * True only after the last scroll event reported an offset beyond moveHeight.
     */
    public boolean isThanMove() {
        return isThanMoveHeight;
    }

    @Override
    public void initWidget() {
        rvForemanLabel = (RecyclerView) findViewById(R.id.rvForemanLabel);
        noticeBtn = (Button) findViewById(R.id.foreman_detail_cover_notice_btn);
        coverLayout = (LinearLayout) findViewById(R.id.foreman_detail_cover_ll);
        ivHeaderLine = (ImageView) findViewById(R.id.ivHeaderLine);
        ivNew = (ImageView) findViewById(R.id.ivNew);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        // The title bar gets this activity as its click listener. onClick has no case for its id,
        // so taps on the bar do nothing.
        rlTitle.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvName = (TextView) findViewById(R.id.tvName);
        ivChiefIcon = (ImageView) findViewById(R.id.ivChiefIcon);
        btnCollect = (Button) findViewById(R.id.btnCollect);
        btnMore = (Button) findViewById(R.id.btnMore);
        llSubTabTitle = (LinearLayout) findViewById(R.id.llSubTabTitle);//tv标题栏
        llSubTabTop = (LinearLayout) findViewById(R.id.llSubTabTop);
        tvProfileTop = (TextView) findViewById(R.id.tvProfileTop);
        tvBuildingTop = (TextView) findViewById(R.id.tvBuildingTop);
        tvCaseTop = (TextView) findViewById(R.id.tvCaseTop);
        tvCommentTop = (TextView) findViewById(R.id.tvCommentTop);
        ivLineWithStubTab = (ImageView) findViewById(R.id.ivLineWithStubTab);
        flPopupWin = (FrameLayout) findViewById(R.id.flPopupWin);
        tvCallCustomerService = (TextView) findViewById(R.id.tvCallCustomerService);
        tvShare = (TextView) findViewById(R.id.tvShare);
        prScrollView = (PullToRefreshScrollView) findViewById(R.id.prScrollView);
        civHeader = (CircleImageView) findViewById(R.id.ivAvatar);
        tvSimpleInfo = (TextView) findViewById(R.id.tvSimpleInfo);
        rbStarLevel = (RatingBar) findViewById(R.id.rbStarLevel);
        ivDepositIcon = (ImageView) findViewById(R.id.ivDepositIcon);
        tvStarDesc = (TextView) findViewById(R.id.tvStarDesc);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        llPrivilege = (LinearLayout) findViewById(R.id.llPrivilege);
        tvPrivilegeInfo = (TextView) findViewById(R.id.tvPrivilegeInfo);
        llSubTab = (LinearLayout) findViewById(R.id.llSubTab);//tv标题栏
        tvProfile = (TextView) findViewById(R.id.tvProfile);
        tvBuilding = (TextView) findViewById(R.id.tvBuilding);
        tvCase = (TextView) findViewById(R.id.tvCase);
        tvComment = (TextView) findViewById(R.id.tvComment);
        flSubFragment = (FrameLayout) findViewById(R.id.flSubFragment);//子fragment容器
        rlBottomView = (RelativeLayout) findViewById(R.id.rlBottomView);
        tvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
        tvAddWaitList = (TextView) findViewById(R.id.tvAddWaitList);
        tvImmediatelyOrder = (TextView) findViewById(R.id.tvImmediatelyOrder);
        llOrder = (LinearLayout) findViewById(R.id.llOrder);
        tvRecForemanAndTip = (TextView) findViewById(R.id.tvRecForemanAndTip);

        // The inner ScrollView that the pull view wraps.
        scrollView = prScrollView.getRefreshableView();

        cvCart = (CartView) findViewById(R.id.cvCart);
        ivCartRedBall = (ImageView) findViewById(R.id.ivCartRedBall);

        // The retry action of the loading view reloads the profile without the separate progress
        // bar.
        loadingView = new LoadingView(this, 0, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNetDataOfProfile(false);
            }
        });
    }

    @Override
    public void initListener() {
        // Tag under which the pull library keeps the last refresh time for this screen.
        prScrollView.setLastUpdateTimeTag(TAG);
        prScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down restarts the current tab at page 1. For the case tab, the view type
                // decides which of the two case counters is reset; the finished view loads
                // nothing, so its pull-down ends at once.
                if (mCurFragment == frgProfile) {
                    requestNetDataOfProfile(false);
                } else if (mCurFragment == frgBuild) {
                    mPageOfBuild = 1;
                    requestNetDataOfBuild(false);
                } else if (mCurFragment == frgCase) {
                    if (frgCase.getViewType() == ForemanDetailCaseFragment.VIEW_TYPE_FINISHED) {
                        mPageOfFinishCase = 1;
                        refreshView.onRefreshComplete();
                    } else {
                        mPageOfRecCase = 1;
                        requestNetDataOfRecommend(false);
                    }
                } else if (mCurFragment == frgComment) {
                    mPageOfComment = 1;
                    requestNetDataOfComment(false, frgComment.getLabelIndex());
                } else {
                    requestNetDataOfProfile(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Profile and building tabs do nothing on pull-up. The case tab loads more only
                // when its view type is not 1; with view type 1 the pull-up ends at once.
                if (mCurFragment == frgProfile || mCurFragment == frgBuild) {
                } else if (mCurFragment == frgCase) {
                    if (frgCase.getViewType() != ForemanDetailCaseFragment.VIEW_TYPE_FINISHED) {
                        requestNetDataOfRecommend(false);
                    } else {
                        refreshView.onRefreshComplete();
                    }
                } else if (mCurFragment == frgComment) {
                    requestNetDataOfComment(false, frgComment.getLabelIndex());
                }
            }
        });


        // Hides the title bar while the header is being pulled down so the refresh indicator is
        // not covered. The bar is shown again when either pull direction returns to RESET.
        prScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉
                    if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                        rlTitle.setVisibility(View.GONE);
                    } else if (state == PullToRefreshBase.State.RESET) {
                        rlTitle.setVisibility(View.VISIBLE);
                    }
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {//拖到底部刷新
                    if (state == PullToRefreshBase.State.RESET) {
                        rlTitle.setVisibility(View.VISIBLE);
                    }
                }

            }

        });


        prScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener() {

            @Override
            public void onScroll(int y) {
                // The title bar fades in with the scroll: alpha = 255 * y / moveHeight. For
                // example, with moveHeight 300 and y 150, scale is 0.5 and alpha 127, a
                // half-opaque white. The sticky tabs stay hidden in this range.
                if (y >= 0 && y < moveHeight) {//0-moveHeight
                    isThanMoveHeight = false;
                    llSubTabTitle.setVisibility(View.GONE);
                    float scale = (float) y / moveHeight;
                    float alpha = (255 * scale);
                    int colorPress = Color.argb((int) alpha, 255, 255, 255);
                    rlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    ivHeaderLine.setVisibility(View.INVISIBLE);
                    ivLineWithStubTab.setVisibility(View.GONE);
                } else if (y == moveHeight) {//moveHeight
                    isThanMoveHeight = false;
                    llSubTabTitle.setVisibility(View.GONE);
                    rlTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    ivHeaderLine.setVisibility(View.INVISIBLE);
                    ivLineWithStubTab.setVisibility(View.GONE);
                } else if (y > moveHeight) {
                    isThanMoveHeight = true;
                    rlTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    llSubTabTitle.setVisibility(View.VISIBLE);
                    ivHeaderLine.setVisibility(View.VISIBLE);
                    ivLineWithStubTab.setVisibility(View.VISIBLE);
                }
                // When the inner view reports offset 0 while the pull view's own scroll offset
                // sits at moveHeight, the pull view is moved back to the top.
                if (y == 0 && prScrollView.getScrollY() == moveHeight) {
                    prScrollView.scrollTo(0, 0);
                }
            }
        });
        // Every view below routes to onClick, which switches on the view id. Both tab rows map to
        // the same actions.
        noticeBtn.setOnClickListener(this);
        ivChiefIcon.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCallCustomerService.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        llPrivilege.setOnClickListener(this);
        flPopupWin.setOnClickListener(this);
        tvCallCustomerService.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvProfile.setOnClickListener(this);
        tvBuilding.setOnClickListener(this);
        tvCase.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvProfileTop.setOnClickListener(this);
        tvBuildingTop.setOnClickListener(this);
        tvCaseTop.setOnClickListener(this);
        tvCommentTop.setOnClickListener(this);
        tvAddWaitList.setOnClickListener(this);
        tvImmediatelyOrder.setOnClickListener(this);
        tvRecForemanAndTip.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The authentication labels scroll horizontally in one row; fillData supplies the
        // adapter's data.
        LinearLayoutManager starLLManager = new LinearLayoutManager(this);
        starLLManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvForemanLabel.setLayoutManager(starLLManager);
        adapter = new AuthenticationLabelAdapter(this);
        rvForemanLabel.setAdapter(adapter);

        // The full-page loading view stays up until a profile response dismisses it or shows the
        // error state.
        loadingView.showLoading();
    }

    /**
     * Hides the progress bar and ends both the pull-down and the load-more states. Each network
     * callback calls it first, so whichever pull started the request, its indicator stops whatever
     * the result.
     */
    private void dismissAndRefCpl() {
        dismissBar();
        prScrollView.onRefreshComplete();
        prScrollView.onLoadMoreComplete();
    }

    /**
     * Offset at which the sticky tab row appears, as last computed from a profile response.
     */
    public int getMoveHeight() {
        return moveHeight;
    }

    public int getScreenHeight() {
        // Computed once and cached. The value is the display height in pixels plus the top of the
        // window's visible frame. For example, 1776 plus 63 gives 1839.
        if (screenHeight != 0) {
            return screenHeight;
        } else {
            WindowManager manager = getWindowManager();
            Display display = manager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenHeight = dm.heightPixels;

            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            screenHeight += frame.top;
            return screenHeight;
        }
    }

    //获取工长信息简介
    public void requestNetDataOfProfile(boolean isShowBar) {
        // Loads the foreman summary that drives the header, the tab counts and the bottom bar.
        // isShowBar adds the progress bar on top of the loading view. The location sent comes from
        // LBSManager at call time, and the city from mLocalCity.
        if (isShowBar) {
            showBar();
        }
        API.me().chiefInfoSynopsis(CC.getUCode(),
                mChiefId,
                LBSManager.getInstance().longitude,
                LBSManager.getInstance().latitude,
                mLocalCity.cityCode,
                mLocalCity.cityName).go(new Callback<ChiefInfoSynopsisBox>() {
            @Override
            public void onFinish(ChiefInfoSynopsisBox chiefInfoSynopsisBox) {

                // Measured when the response arrives, so the value reflects the layout from before
                // this response is applied. For example, flSubFragment top 900, tab row 120 and
                // title 150 give 900 - 270 = 630.
                moveHeight = flSubFragment.getTop() - (llSubTab.getHeight() + rlTitle.getHeight());
                dismissAndRefCpl();
                // A null body shows the error view and leaves tempChiefInfo and the screen as they
                // were.
                if (chiefInfoSynopsisBox != null) {
                    loadingView.dismiss();
                    tempChiefInfo = chiefInfoSynopsisBox;
                    fillData(chiefInfoSynopsisBox);
                } else {
                    loadingView.showLoadError();
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissAndRefCpl();
                loadingView.showLoadError();
                ToastUtil.showLongToast(ForemanDetailActivity.this, message);
                finish();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissAndRefCpl();
                loadingView.showLoadError();
            }
        });
    }

    //获取工地施工信息
    public void requestNetDataOfBuild(boolean isShow) {
        // Loads one page of building sites at mPageOfBuild. The fragment is given the page the
        // data belongs to. A full page of mPageSize advances the counter: 20 items on page 1 make
        // it 2, and 5 items on page 3 leave it at 3. An empty list and any failure step it back by
        // one, but never below 1.
        if (isShow) {
            showBar();
        }
        API.me().chiefInfoBuildingSite(CC.getUCode(),
                mChiefId,
                LBSManager.getInstance().longitude,
                LBSManager.getInstance().latitude,
                mLocalCity.cityCode,
                mLocalCity.cityName,
                mPageOfBuild,
                mPageSize).go(new Callback<BuildingSiteList>() {
            @Override
            public void onFinish(BuildingSiteList buildingSites) {
                dismissAndRefCpl();
                if (buildingSites != null) {
                    frgBuild.fillData(buildingSites.list, mPageOfBuild);
                    // Only the number of items returned decides the counter; the fragment has
                    // already been filled above.
                    if (buildingSites.list != null && buildingSites.list.size() == mPageSize) {
                        mPageOfBuild++;
                    } else if (buildingSites.list == null || buildingSites.list.size() == 0) {
                        if (mPageOfBuild > 1)
                            mPageOfBuild--;
                    } else {
                        LogUtil.i(TAG, "BuildingSiteList is null or size equals 0");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissAndRefCpl();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ForemanDetailActivity.this,message);
                }
                if (mPageOfBuild > 1)
                    mPageOfBuild--;
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissAndRefCpl();
                ToastUtil.showError(timeout);

                if (mPageOfBuild > 1)
                    mPageOfBuild--;
            }
        });
    }

    //获取工长案例推荐
    public void requestNetDataOfRecommend(boolean isShow) {
        // Loads one page of recommended cases at mPageOfRecCase. Unlike the profile and building
        // requests, it sends no location or city. The counter follows the same full, partial,
        // empty and failure rules as the building loader.
        if (isShow) {
            showBar();
        }
        API.me().chiefInfoCase(CC.getUCode(),
                mChiefId,
                mPageOfRecCase,
                mPageSize).go(new Callback<RecommendCaseInfoList>() {
            @Override
            public void onFinish(RecommendCaseInfoList caseInfo) {
                dismissAndRefCpl();
                if (caseInfo != null) {
                    frgCase.fillDataOfRecommend(caseInfo.case_list, mPageOfRecCase);
                    // A full page advances the counter so the next pull-up fetches the following
                    // page.
                    if (caseInfo.case_list != null && caseInfo.case_list.size() == mPageSize) {
                        mPageOfRecCase++;
                    } else if (caseInfo.case_list == null || caseInfo.case_list.size() == 0) {
                        if (mPageOfRecCase > 1)
                            mPageOfRecCase--;
                    } else {
                        LogUtil.i(TAG, "RecommendCaseInfoList is null or size equals 0");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissAndRefCpl();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ForemanDetailActivity.this,message);
                }
                if (mPageOfRecCase > 1)
                    mPageOfRecCase--;
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissAndRefCpl();
                ToastUtil.showError(timeout);

                if (mPageOfRecCase > 1)
                    mPageOfRecCase--;
            }
        });
    }


    //获取用户评价
    public void requestNetDataOfComment(boolean isShow, String key) {
        // A null or empty label key is sent as "", so a comment request always carries a key.
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        if (isShow) {
            showBar();
        }
        // Loads one page of comments for the key at mPageOfComment. A full page advances the
        // counter, and an empty list or a failure steps it back unless it is already 1.
        API.me().chiefInfoEvaluate(CC.getUCode(),
                mChiefId,
                mPageOfComment,
                mPageSize, key).go(new Callback<ChiefInfoEvaluate>() {
            @Override
            public void onFinish(ChiefInfoEvaluate infoEvaluate) {
                dismissAndRefCpl();
                if (infoEvaluate != null) {
                    // When evaluate is absent, nothing is filled and the counter stays as it is.
                    if (infoEvaluate.evaluate != null) {
                        frgComment.fillData(infoEvaluate.evaluate, mPageOfComment);
                        if (infoEvaluate.evaluate.evaluate_list != null && infoEvaluate.evaluate.evaluate_list.size() == mPageSize) {
                            mPageOfComment++;
                        } else if (infoEvaluate.evaluate.evaluate_list == null
                                || infoEvaluate.evaluate.evaluate_list.size() == 0) {
                            if (mPageOfComment > 1)
                                mPageOfComment--;
                        } else {
                            LogUtil.i(TAG, "ChiefInfoEvaluate's evaluate_list is null or size equals 0");
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissAndRefCpl();
                ToastUtil.showLongToast(ForemanDetailActivity.this, message);
                if (mPageOfComment > 1)
                    mPageOfComment--;
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissAndRefCpl();
                ToastUtil.showError(timeout);

                if (mPageOfComment > 1)
                    mPageOfComment--;
            }
        });
    }

    /**
     * Applies a non-null profile response to the header, the privilege text, the labels and the
     * bottom bar. The profile fragment is filled only when it is showing. Each call sets every
     * view it touches, so a refresh overwrites state left by the previous response.
     */
    private void fillData(ChiefInfoSynopsisBox chief) {
        // A conceal value of 0 removes the cover; any other value shows the touch-blocking cover.
        if (chief.conceal == 0) {
            initCover(false);
        } else {
            initCover(true);
        }
        tvName.setText(chief.name);

        // The icon URL is looked up by the foreman's user_identity; when there is none, the icon
        // is hidden. The icon_link stored in the tag is what onClick opens.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(chief.user_identity);
        if (TextUtils.isEmpty(iconUrl)) {
            ivChiefIcon.setVisibility(View.GONE);
        } else {
            ivChiefIcon.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, ivChiefIcon);
            ivChiefIcon.setTag(chief.icon_link);
        }
        // Copied into fields because click handlers and toContacts read them outside this method.
        mMobile = chief.mobile;
        mForemanName = chief.name;
        mShareUrl = chief.share_url;
        // Any mark other than 1 shows the not-collected icon.
        mMark = chief.mark;
        if (mMark == 1) {
            btnCollect.setBackgroundResource(R.drawable.icon_collect_press);
        } else {
            btnCollect.setBackgroundResource(R.drawable.icon_collect_normal);
        }

        // The screen width in pixels chooses the avatar border thickness in the load callback
        // below.
        int w = getResources().getDisplayMetrics().widthPixels;

        if (chief.is_new == 1) {
            ivNew.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
        }
        // Both callbacks apply their changes through runOnUiThread. It runs the task at once when
        // already on the UI thread and posts it otherwise.
        ImageLoader2.loadRemote(chief.pic_url, civHeader, new BaseLoadListener() {

            @Override
            public void onFinish(ImageView imageView, BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                super.onFinish(imageView, drawable, cacheParams, isCached);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        civHeader.setBorderColor(Color.parseColor("#FFFFFF"));
                        // Screens 480 px wide or less get a 5 px white border, so 480 gives 5 and
                        // 720 gives 10. On a load error the default avatar is shown with no
                        // border.
                        if (w <= 480) {
                            civHeader.setBorderWidth(5);
                        } else {
                            civHeader.setBorderWidth(10);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                super.onError();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        civHeader.setImageResource(R.drawable.default_head_round);
                        civHeader.setBorderWidth(0);
                    }
                });
            }

        });

        String score = "";
        // A score of exactly "0" or "0.0" is shown as the 暂无 placeholder; any other value is put
        // into the summary text as it is.
        if ("0".equals(chief.chief_score) || "0.0".equals(chief.chief_score)) {
            score = "暂无";
        } else {
            score = chief.chief_score;
        }
        // The summary is a formatted string resource rendered as HTML, holding the native place,
        // the years of experience and the score.
        Spanned simpleSpan = Html.fromHtml(getString(R.string.fd_profile_simple, chief.native_place, String.valueOf(chief.year_num), score));
        tvSimpleInfo.setText(simpleSpan);
        // Only an exactly empty h5_url hides the play button; a null value leaves it visible. The
        // click handler then checks it again with isEmpty.
        if ("".equals(chief.h5_url)) {
            ivPlay.setVisibility(View.INVISIBLE);
        } else {
            ivPlay.setVisibility(View.VISIBLE);
        }
        // Both tab rows get the same counts. The case count is finished plus recommended cases;
        // for example, 3 + 4 shows 7.
        String sBuild = getString(R.string.fd_building, "" + chief.synopsis.building_site_count);
        tvBuilding.setText(sBuild);
        tvBuildingTop.setText(sBuild);
        String sCase = getString(R.string.fd_case, "" + (chief.synopsis.accomplish_case_count + chief.synopsis.recommend_case_count));
        tvCase.setText(sCase);
        tvCaseTop.setText(sCase);
        String sCmt = getString(R.string.fd_comment, "" + chief.synopsis.owner_evaluate_count);
        tvComment.setText(sCmt);
        tvCommentTop.setText(sCmt);

        //填充工长星级
        if (chief.star > 0 && chief.star <= 5) {
            rbStarLevel.setVisibility(View.VISIBLE);
            tvStarDesc.setVisibility(View.GONE);
            rbStarLevel.setNumStars(chief.star);
            if (chief.star == 5) {
                tvStarDesc.setText(R.string.five_star_foreman);
            } else if (chief.star == 4) {
                tvStarDesc.setText(R.string.four_star_foreman);
            } else if (chief.star == 3) {
                tvStarDesc.setText(R.string.three_star_foreman);
            } else if (chief.star == 2) {
                tvStarDesc.setText(R.string.two_star_foreman);
            } else if (chief.star == 1) {
                tvStarDesc.setText(R.string.one_star_foreman);
            } else {
                LogUtil.i(TAG, "chief's star is " + chief.star);
            }
        } else {
            rbStarLevel.setVisibility(View.GONE);
            tvStarDesc.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(chief.deposit_icon)) {
            ivDepositIcon.setVisibility(View.GONE);
        } else {
            ivDepositIcon.setVisibility(View.VISIBLE);
            ImageLoader2.load(chief.deposit_icon, ivDepositIcon);
        }

        // Notices are kept for the privilege dialog in onClick.
        mNoticeList = (ArrayList<String>) chief.notice;
        if (mNoticeList == null || mNoticeList.size() == 0) {
            tvPrivilegeInfo.setText(R.string.this_foreman_prepare_privilege_project);
        } else {
            // Joins the notices with a full-width semicolon and then drops the trailing one. For
            // example, ["A","B"] becomes "A；B；" and then "A；B".
            StringBuffer sb = new StringBuffer();
            for (String str : mNoticeList) {
                sb.append(str).append("；");
            }
            sb.deleteCharAt(sb.length() - 1);
            tvPrivilegeInfo.setText(sb.toString());
        }

        // A null or empty label list hides the label row instead of showing an empty list.
        if(chief.authentication_label == null || chief.authentication_label.size() == 0)
        {
            rvForemanLabel.setVisibility(View.GONE);
        }else{
            rvForemanLabel.setVisibility(View.VISIBLE);
            adapter.setData(chief.authentication_label);
        }

        //混合处理
        if (chief.state == 0) {//正常状态
            cvCart.initCartNum(chief.cart_num);
            rlBottomView.setVisibility(View.VISIBLE);
            if (chief.type == 1) {//可加入待选名单
                Spanned ocSpan = Html.fromHtml(getString(R.string.fd_order_count, String.valueOf(chief.chief_reserve), String.valueOf(chief.chief_residue_reserve)));
                tvOrderCount.setText(ocSpan);
                llOrder.setVisibility(View.VISIBLE);
                tvAddWaitList.setBackgroundColor(getResources().getColor(R.color.orange));
                tvAddWaitList.setEnabled(true);
                tvRecForemanAndTip.setVisibility(View.INVISIBLE);
            } else if (chief.type == 2) {//不可加入待选名单
                Spanned ocSpan = Html.fromHtml(getString(R.string.fd_order_count, String.valueOf(chief.chief_reserve), String.valueOf(chief.chief_residue_reserve)));
                tvOrderCount.setText(ocSpan);
                llOrder.setVisibility(View.VISIBLE);
                tvAddWaitList.setBackgroundColor(getResources().getColor(R.color.color_e3e3e3));
                tvAddWaitList.setEnabled(false);
                tvRecForemanAndTip.setVisibility(View.INVISIBLE);
            } else if (chief.type == 3) {//不可立即下单（有推荐工长），不可加入待选名单
                Spanned ocSpan = Html.fromHtml(getString(R.string.fd_order_count_full));
                tvOrderCount.setText(ocSpan);
                llOrder.setVisibility(View.INVISIBLE);
                tvRecForemanAndTip.setVisibility(View.VISIBLE);
                tvRecForemanAndTip.setText(R.string.fd_red_like_foreman);
                tvRecForemanAndTip.setEnabled(true);
            } else if (chief.type == 4) {//不可加入待选名单，不可以立即下单（无推荐工长）
                // For type 4, a remaining reserve of 0 shows the full-quota text; otherwise it
                // shows the usual reserved and remaining counts.
                Spanned ocSpan;
                if (Integer.valueOf(chief.chief_residue_reserve) == 0) {
                    ocSpan = Html.fromHtml(getString(R.string.fd_order_count_full));
                } else {
                    ocSpan = Html.fromHtml(getString(R.string.fd_order_count, String.valueOf(chief.chief_reserve), String.valueOf(chief.chief_residue_reserve)));
                }
                tvOrderCount.setText(ocSpan);
                llOrder.setVisibility(View.INVISIBLE);
                tvRecForemanAndTip.setVisibility(View.VISIBLE);
                tvRecForemanAndTip.setText(R.string.fd_you_order_full_in_moon);
                tvRecForemanAndTip.setBackgroundColor(getResources().getColor(R.color.color_e3e3e3));
                tvRecForemanAndTip.setEnabled(false);
            } else if (chief.type == 5) {//可以加入待选名单
                Spanned ocSpan = Html.fromHtml(getString(R.string.fd_order_count_no, String.valueOf(chief.chief_reserve), String.valueOf(chief.chief_residue_reserve)));
                tvOrderCount.setText(ocSpan);
                llOrder.setVisibility(View.VISIBLE);
                tvRecForemanAndTip.setVisibility(View.INVISIBLE);
                tvAddWaitList.setBackgroundColor(getResources().getColor(R.color.orange));
                tvAddWaitList.setEnabled(true);
            }
        } else {//非正常状态
            // Any other state stretches the scroll view to fill its parent, since the bottom bar
            // is removed, and shows an empty cart.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            prScrollView.setLayoutParams(layoutParams);

            rlBottomView.setVisibility(View.GONE);
            cvCart.initCartNum(0);
        }

        // Each tab loads its own data, so only a visible profile fragment receives the synopsis
        // here.
        if (mCurFragment == frgProfile) {
            frgProfile.fillData(chief.synopsis);
        }
    }


    private void initCover(boolean hasCover) {
        // The cover is drawn at 90% opacity, and its touch listener returns true so touches never
        // reach the page beneath. Removing the listener when hiding lets touches pass again.
        if (hasCover) {
            coverLayout.setAlpha(0.9f);
            coverLayout.setVisibility(View.VISIBLE);
            coverLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            coverLayout.setOnTouchListener(null);
            coverLayout.setVisibility(View.GONE);
        }
    }

    private void foremanCollect() {
        // mode "" asks the server to remove the collection when mMark is 1, and "1" asks it to add
        // one. Without a login the user is sent to the login screen and no request is made.
        String mode = "";
        if (mMark == 1) {
            mode = "";
        } else {
            mode = "1";
        }

        if(!AccountManager.getInstance().hasLogin()){
            LoginActivity.start(ForemanDetailActivity.this, -1, "19");
            return;
        }

        showBar();
        // The request is sent for a foreman, with "1" as its second argument.
        API.me().uccollection(CC.getUCode(),
                "1",
                mChiefId,
                mode).go(new Callback<String>() {
            @Override
            public void onFinish(String s) {
                dismissBar();

                LogUtil.i(TAG, "foreman collect operate is success");
                // On success the local mark is flipped rather than re-read from the server. The
                // favourite foremen list is then marked stale.
                if (mMark == 1) {
                    ToastUtil.showLongToast(ForemanDetailActivity.this, "已取消收藏");
                    btnCollect.setBackgroundResource(R.drawable.icon_collect_normal);
                    mMark = 0;
                } else {
                    ToastUtil.showLongToast(ForemanDetailActivity.this, "收藏成功");
                    btnCollect.setBackgroundResource(R.drawable.icon_collect_press);
                    mMark = 1;
                }

                CC.resetRefreshTime(MCForemanListFragment.class);
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ForemanDetailActivity.this,message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so that the share library can finish a share that went through another app.
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable view; the view id chooses the action.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnCollect:
                foremanCollect();
                MobclickAgent.onEvent(this, "102220001");
                break;
            case R.id.btnMore:
            case R.id.flPopupWin:
                // btnMore and the popup's own area both toggle the popup, so tapping outside the
                // popup's items closes it.
                if (flPopupWin.getVisibility() == View.VISIBLE) {
                    flPopupWin.setVisibility(View.GONE);
                } else {
                    flPopupWin.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.foreman_detail_cover_notice_btn:
                // The notice button acts only after a profile with a non-zero id has loaded;
                // before that, the click does nothing.
                if (tempChiefInfo == null || tempChiefInfo.id == 0) {

                } else {
                    noticeChief();
                }
                break;
            case R.id.ivChiefIcon:
                // The tag holds the icon_link set in fillData; an empty link does nothing.
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    WebActivity.start(this, "", (String) v.getTag());
                }
                break;
            case R.id.ivPlay:
                // Reads tempChiefInfo, which is set before fillData decides whether the play
                // button is visible. On Wi-Fi the video page opens at once; on other networks a
                // dialog warns about data charges first.
                if (!TextUtils.isEmpty(tempChiefInfo.h5_url)) {
                    if (isWiFiActive()) {
                        WebActivity.start(this, "视频介绍", tempChiefInfo.h5_url);
                    } else {
                        NiftyDialog.newInstance(this)
                                .withMessage("您正在使用非wifi网络，播放将产生流量费用，是否继续播放")
                                .withBtnOKText("继续").withBtnCancelText("取消")
                                .withBtnOkClick(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        WebActivity.start(ForemanDetailActivity.this, "视频介绍", tempChiefInfo.h5_url);
                                    }
                                }).show();
                    }
                }
                break;
            case R.id.llPrivilege:
                // The dialog opens only when there are notices, but the analytics event is logged
                // on every tap.
                if (mNoticeList != null && mNoticeList.size() != 0) {
                    PrivilegeNoticeFragment pnFragment = PrivilegeNoticeFragment.newInstance(mNoticeList);
                    pnFragment.show(getSupportFragmentManager(), "notice");
                }
                MobclickAgent.onEvent(this, "102220004");
                break;
            case R.id.tvAddWaitList://添加待选名单
                // Adds the foreman to the wait list. On success the global cart count is raised
                // first and then cvCart animates, so the two counts that onResume compares stay
                // equal.
                API.me().addChiefCart(mChiefId, App.getSession(), "13").go(new Callback<String>() {
                    @Override
                    public void onFinish(String s) {
                        CartManager.getInstance().addCartNum();
                        cvCart.addCartNum(tvAddWaitList, ivCartRedBall);
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(ForemanDetailActivity.this.getBaseContext(), message);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        ToastUtil.showError(timeout);
                    }
                });
                // The button is greyed as soon as it is tapped, before any response; it is not
                // disabled, so later taps send the request again.
                tvAddWaitList.setBackgroundColor(getResources().getColor(R.color.color_e3e3e3));
                String loginStatus = AccountManager.hasLogin() ? "登录" : "非登录";
                MobclickAgent.onEvent(this, "102220026", loginStatus);
                break;
            case R.id.tvBuilding:
            case R.id.tvBuildingTop:
                setWillShowFragment(tvBuildingTop, tvBuilding, frgBuild);
                MobclickAgent.onEvent(this, "102220016");
                break;
            case R.id.tvCallCustomerService:
                // Asks for confirmation before dialing the customer service number through
                // AndroidUtil.call, and closes the popup menu.
                NiftyDialog.newInstance(this)
                        .withMessage(getString(R.string.tip_please_contact_customer_service))
                        .withBtnOKText(getString(R.string.confirm)).withBtnCancelText(getString(R.string.cancel_btn))
                        .withBtnOkClick(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String phone = getString(R.string.tel_4000102323);
                                AndroidUtil.call(phone, phone);
                            }
                        }).show();
                flPopupWin.setVisibility(View.GONE);
                MobclickAgent.onEvent(this, "102220002");
                break;
            case R.id.tvCase:
            case R.id.tvCaseTop:
                setWillShowFragment(tvCaseTop, tvCase, frgCase);
                MobclickAgent.onEvent(this, "102220019");
                break;
            case R.id.tvComment:
            case R.id.tvCommentTop:
                setWillShowFragment(tvCommentTop, tvComment, frgComment);
                MobclickAgent.onEvent(this, "102220023");
                break;
            case R.id.tvImmediatelyOrder:
                // Builds a one-item list from the loaded profile for the order form. The constant
                // location and source values are passed on as they are.
                ArrayList<ForemanInfo> infos = new ArrayList<ForemanInfo>();
                ForemanInfo info = new ForemanInfo();
                info.verify = tempChiefInfo.assortment;
                info.star_type = tempChiefInfo.star_type;
                info.pic_url = tempChiefInfo.pic_url;
                info.name = tempChiefInfo.name;
                info.foremanId = String.valueOf(tempChiefInfo.id);
                info.location = "8";
                info.user_identity = tempChiefInfo.user_identity;
                infos.add(info);
                FillOrderInformationActivity.start(this, infos, "8");
                MobclickAgent.onEvent(this, "102220027");
                break;
            case R.id.tvProfile:
            case R.id.tvProfileTop:
                setWillShowFragment(tvProfileTop, tvProfile, frgProfile);
                MobclickAgent.onEvent(this, "102220028");
                break;
            case R.id.tvRecForemanAndTip:
                // Opens the recommended foremen for this foreman's id; the button that triggers it
                // is only shown for type 3 and type 4.
                RecommendForemanActivity.start(this, tempChiefInfo.id);
                break;
            case R.id.tvShare:
                // Sharing needs the loaded profile. The progress bar follows the share's start and
                // end callbacks.
                if (tempChiefInfo != null) {
                    String showName = tempChiefInfo.name;
                    int showYears = tempChiefInfo.year_num;
                    String showICON = tempChiefInfo.pic_url;
                    String showURL = tempChiefInfo.share_url;

                    ShareManager.shareChief(this, showName, showICON, showYears, showURL, new UMShare.OnShareStartListener() {
                        @Override
                        public void onStart() {
                            showBar();
                        }

                        @Override
                        public void onEnd() {
                            dismissBar();
                        }
                    });
                    MobclickAgent.onEvent(this, "102220003");
                }
                break;
        }
    }

    //举报工长
    private void noticeChief() {
        // Sends the foreman id and shows the server's reply string as a toast.
        showBar();
        API.me().chiefnocertified(tempChiefInfo.id).go(new Callback<String>() {
            @Override
            public void onFinish(String s) {
                dismissBar();
                ToastUtil.show(s);
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                ToastUtil.show(message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }

    /**
     * 判断当前网络是否是WIFI连接
     *
     * @return true：表示当前为wifi连接，否则不是
     */
    private boolean isWiFiActive() {
        // True only when there is an active network and it is of the Wi-Fi type. No active network
        // gives false.
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            flag = true;
        }
        return flag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 is the request code used by trySaveContacts. Each permission gets its own toast,
        // granted or not.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(permissions[i] + "权限开通了");
                } else {
                    ToastUtil.show(permissions[i] + "权限没开通了");
                }
            }
        }
    }

    @Override
    public int checkSelfPermission(String permission) {
        // Only delegates to the framework method.
        return super.checkSelfPermission(permission);
    }

    private void trySaveContacts() {
        // From API 23 on, READ_CONTACTS is requested at runtime unless it is already granted; the
        // result arrives in onRequestPermissionsResult. Below 23, only a toast is shown.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 123);
            } else {
                LogUtil.e("Permission", "have contacts permission");
            }
        } else {
            Toast.makeText(this, "6.0以下", Toast.LENGTH_SHORT).show();
        }
    }

    private void toContacts() {
        // Opens the system insert-contact screen with the foreman's name and mobile filled in; the
        // user confirms the save there.
        Intent it = new Intent("android.intent.action.INSERT", Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        it.setType("vnd.android.cursor.dir/person");
        it.putExtra("name", mForemanName);
        it.putExtra("phone", mMobile);
        it.putExtra("job_title", "示例工长");
        startActivity(it);
    }


    /**
     * Name and number pair read from the phone contacts; toString gives "name:number" for the log.
     */
    public static class ContactsInfo {
        private String name;
        private String number;

        public ContactsInfo(String name, String number) {
            this.name = name;
            this.number = number;
        }

        @Override
        public String toString() {
            return this.name + ":" + this.number;
        }
    }

    private void readContacts() {
        List<ContactsInfo> list = new ArrayList<ContactsInfo>();
        Cursor cursor = null;
        try {
            Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // Each phone row gives one entry, so a contact with two numbers appears twice. Rows
            // without a display name are skipped.
            while (cursor.moveToNext()) {
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                ContactsInfo contactsInfo = new ContactsInfo(contactName, contactNumber);
                if (contactName != null) {
                    list.add(contactsInfo);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the entries read before an exception are still logged.
            LogUtil.e("Contacts", list.toString());
        }

    }

    /**
     * Holds the activity only through a WeakReference, so a message still queued cannot keep a
     * finished activity alive.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<Activity> reference;

        public WeakHandler(Activity activity) {
            super();
            reference = new WeakReference<Activity>(activity);
        }
    }

    public Handler getHandler() {
        // Created again if the field is null, so callers always get a handler.
        if (handler == null) {
            handler = new WeakHandler(this);
        }
        return handler;
    }

    /**
     * Declares a changeMode with the same signature that setWillShowFragment calls on each tab
     * fragment to pass it the pull view.
     */
    public interface OnChangePullModeListener {
        public void changeMode(PullToRefreshScrollView prScrollView);
    }



}
