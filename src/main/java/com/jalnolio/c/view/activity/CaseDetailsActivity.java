/*
 * Shows a single decoration case fetched by the id passed to start(). onCreate binds the views,
 * wires the listeners, then calls initData, whose callback hands the result to fillData. fillData
 * stores the case in mCurCase and builds three views from it: the drawer menu (menus), the
 * scrolling space list (spaceItems, with a header and an optional footer) and the header/footer
 * texts. The click, drawer and scroll handlers read mCurCase, menus and spaceItems, so they only
 * work once that load has finished. The class also toggles a collect mark on the server and
 * launches the share, cost, comment, feedback and foreman screens.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseListParticulars;
import com.jalnolio.c.entity.RecentSituation;
import com.jalnolio.c.entity.SpaceInfo;
import com.jalnolio.c.entity.SpaceItem;
import com.jalnolio.c.entity.UserFeedback;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.adapter.SpaceChoiceAdapter;
import com.jalnolio.c.view.adapter.SpaceDetailsAdapter;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.fragment.MCCaseFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * One onClick switch handles most clickable views by id. The menu icon and drawer items use their
 * own listeners. ivBack first gets this listener and then an anonymous one that replaces it; both
 * only call finish().
 */
public class CaseDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
     * onPause.
     */
    private static final String TAG = CaseDetailsActivity.class.getSimpleName();
    private ImageView ivBack;
    private ImageView ivShare;
    private ImageView ivCollect;
    private DrawerLayout drawerLayout;
    private ImageView ivMenu;
    private TextView tvSection;
    private ListView lvSpace;
    private ListView lvDrawer;
    private View headerView;
    private TextView tvSize;
    private TextView tvType;
    private TextView tvStyle;
    private TextView tvTime;
    private TextView tvAddress;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvHome;
    private TextView tvPrice;
    private TextView tvCost;
    private LinearLayout llDrawing;
    private LinearLayout llForemanDetail;
    private LinearLayout llCaseCost;
    private LinearLayout llComment;
    private TextView tvCommentCount;
    private TextView tvDescription;
    private View footerView;
    private TextView tvFeedback;
    private TextView tvFooterName;
    private TextView tvFooterHome;
    private TextView tvFooterPrice;
    private TextView tvFooterCost;
    private LinearLayout llFeedbackFooter;
    private LinearLayout llForemanDetailFooter;
    private LinearLayout llCaseCostFooter;
    private RecentSituation mRecentSituation;
    private String mCaseId;
    /**
     * 1 means the current user has collected this case. Any other value is treated as not
     * collected. fillData sets it from the server, and changeCollectStatus flips it between 0 and
     * 1 after a successful request.
     */
    private int mIsMark = 0;

    /**
     * Set only in fillData. Until the detail request succeeds it stays null, and the share, cost,
     * feedback and foreman handlers and the scroll listener all read it.
     */
    private CaseListParticulars mCurCase;
    private ImageView imageView2;
    /**
     * Copied from the loaded case in fillData. The foreman links use mCurCase.chief_id directly
     * rather than this field.
     */
    private String mChiefId;
    private NiftyProgressBar bar;
    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on the main looper. The
     * image-load callbacks rely on this to resize views.
     */
    private Handler handler;
    /**
     * Drawer menu titles in display order: the fixed intro entry, one entry per space name, then
     * the fixed feedback entry. Drawer positions index straight into this list.
     */
    private ArrayList<String> menus;
    /**
     * Flat row model for lvSpace, built in setSpaceData. List position p (after the header at 0)
     * corresponds to spaceItems.get(p - 1).
     */
    private ArrayList<SpaceItem> spaceItems;
    /**
     * Feedback entries gathered from the four groups in user_feedback. They are counted for the
     * footer text and passed whole to FeedBackActivity.
     */
    private ArrayList<UserFeedback> mUserFeedBacks = new ArrayList<>();

    private RelativeLayout rl_order_door;
    private TextView case_order_door;
    /**
     * Read in onCreate and sent with the detail request. changeCollectStatus re-reads it before
     * collecting, in case the user logged in after the screen opened.
     */
    private String mUCode;

    /**
     * Both ids go into the intent as string extras. Only a non-empty "case_id" lets onCreate build
     * the screen.
     */
    public static void start(Context context, String case_id, String id) {
        Intent intent = new Intent(context, CaseDetailsActivity.class);
        intent.putExtra("case_id", case_id);
        intent.putExtra("chief_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user code is taken before anything else so initData can send it with the case id.
        mUCode = AccountManager.getInstance().getUcode();
        mCaseId = getIntent().getStringExtra("case_id");
        handler = new Handler();
        // Without a case id there is nothing to load, so the activity closes before any layout is
        // set. initWidget and the other init steps never run in that case.
        if (TextUtils.isEmpty(mCaseId)) {
            finish();
            LogUtil.e(TAG, "case_id is null.");
        } else {
            setContentView(R.layout.activity_foreman_case_detail);
            initWidget();
            initListener();
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time covers only the period the
        // screen is in the foreground.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvSpace = (ListView) findViewById(R.id.lvSpace);
        lvDrawer = (ListView) findViewById(R.id.lvDrawer);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        tvSection = (TextView) findViewById(R.id.tvSection);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        rl_order_door = (RelativeLayout) findViewById(R.id.rl_order_door);
        case_order_door = (TextView) findViewById(R.id.case_order_door);

        // Header and footer are inflated without a parent and attached as list decorations. The
        // header is attached here. The footer is attached in setSpaceData, and only for cases
        // whose category is not "2".
        headerView = getLayoutInflater().inflate(R.layout.item_space_detail_header, null);
        footerView = getLayoutInflater().inflate(R.layout.item_space_detail_footer, null);
        lvSpace.addHeaderView(headerView);


        // A transparent scrim lets the drawer slide open without dimming the case content behind
        // it.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        AndroidUtil.disableScrollMode(lvDrawer);

        tvSize = (TextView) headerView.findViewById(R.id.tvSize);
        tvType = (TextView) headerView.findViewById(R.id.tvType);
        tvStyle = (TextView) headerView.findViewById(R.id.tvStyle);
        tvTime = (TextView) headerView.findViewById(R.id.tvTime);
        tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);
        ivHead = (ImageView) headerView.findViewById(R.id.ivHead);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        imageView2 = (ImageView) headerView.findViewById(R.id.imageView2);
        tvHome = (TextView) headerView.findViewById(R.id.tvHome);
        tvPrice = (TextView) headerView.findViewById(R.id.tvPrice);
        tvCost = (TextView) headerView.findViewById(R.id.tvCost);
        tvCommentCount = (TextView) headerView.findViewById(R.id.tvCommentCount);
        tvDescription = (TextView) headerView.findViewById(R.id.tvDescription);
        llDrawing = (LinearLayout) headerView.findViewById(R.id.llDrawing);
        llForemanDetail = (LinearLayout) headerView.findViewById(R.id.llForemanDetail);
        llCaseCost = (LinearLayout) headerView.findViewById(R.id.llCaseCost);
        llComment = (LinearLayout) headerView.findViewById(R.id.llComment);

        tvFeedback = (TextView) footerView.findViewById(R.id.tvFeedback);
        tvFooterName = (TextView) footerView.findViewById(R.id.tvFooterName);
        tvFooterHome = (TextView) footerView.findViewById(R.id.tvFooterHome);
        tvFooterPrice = (TextView) footerView.findViewById(R.id.tvFooterPrice);
        tvFooterCost = (TextView) footerView.findViewById(R.id.tvFooterCost);

        llFeedbackFooter = (LinearLayout) footerView.findViewById(R.id.llFeedbackFooter);
        llForemanDetailFooter = (LinearLayout) footerView.findViewById(R.id.llForemanDetailFooter);
        llCaseCostFooter = (LinearLayout) footerView.findViewById(R.id.llCaseCostFooter);

        // One shared progress dialog, shown by initData, changeCollectStatus and the share start,
        // and dismissed in each of their callbacks.
        bar = NiftyProgressBar.newInstance(this).withMessage("正在加载...");
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivCollect.setOnClickListener(this);

        rl_order_door.setOnClickListener(this);
        llFeedbackFooter.setOnClickListener(this);
        llCaseCost.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llCaseCostFooter.setOnClickListener(this);
        llForemanDetail.setOnClickListener(this);
        llForemanDetailFooter.setOnClickListener(this);

        // Opens the space menu from the left edge and logs the menu-open analytics event.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
                MobclickAgent.onEvent(CaseDetailsActivity.this, "119220001");
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Maps a drawer title to a position in lvSpace. The drawer is closed first, then the list
        // is scrolled.
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String target = menus.get(position);
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Only rows of type 1 are compared, and the fixed intro and feedback entries are
                // also handled inside this loop. If spaceItems holds no type-1 row, clicking any
                // entry just closes the drawer.
                for (int i = 0; i < spaceItems.size(); i++) {
                    SpaceItem item = spaceItems.get(i);
                    if (item.type == 1) {
                        if (target.equals("案例简介")) {
                            lvSpace.setSelection(0);
                        }
                        if (target.equals("回访信息")) {
                            // getCount includes the header and any footer, so selecting it moves
                            // to the end of the list, where the feedback footer sits.
                            lvSpace.setSelection(lvSpace.getAdapter().getCount());
                        }
                        if (target.equals(item.space)) {
                            // Adds one because the header occupies list position 0. For example, a
                            // space title at spaceItems index 4 is shown at list position 5.
                            lvSpace.setSelection(i + 1);
                        }
                    }
                }
            }
        });

        // Keeps tvSection in step with the scroll position: it shows the case name near the top
        // and the current space title once a space row reaches the top.
        lvSpace.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (spaceItems != null && spaceItems.size() > 0) {
                    View subView = view.getChildAt(0);
                    if (subView != null) {
                        int top = subView.getTop();
                        // While the first child is still 60 pixels or more below the top padding,
                        // the header area counts as visible, so the case name is shown.
                        if (top >= view.getPaddingTop() + 60) {
                            tvSection.setText(mCurCase.name);
                        } else if (firstVisibleItem == 0) {
                            tvSection.setText(mCurCase.name);
                        } else {
                            // Subtracts one for the header row. If the top row is not of type 1
                            // (an image or closing row), the title already shown is left
                            // unchanged.
                            SpaceItem item = spaceItems.get(firstVisibleItem - 1);
                            if (item.type == 1) {
                                tvSection.setText(item.space);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so ShareManager can process results coming back to this
        // activity from the share flow.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivCollect:
                changeCollectStatus();
                MobclickAgent.onEvent(this, "119220003");
                break;

            case R.id.ivShare:
                // The share and collect buttons become visible only after operateBtn(true) in
                // fillData, so mCurCase is loaded by the time this runs.
                String showName = mCurCase.name;
                String showICON = "http://static.example/image/share_icon.png";
                String showURL = mCurCase.share_url;
                ShareManager.shareCase(this, showName, showICON, showURL, new UMShare.OnShareStartListener() {
                    @Override
                    public void onStart() {
                        showBar();
                    }

                    @Override
                    public void onEnd() {
                        dismissBar();
                    }
                });

                MobclickAgent.onEvent(this, "119220002");
                break;

            case R.id.llCaseCost:
                // Each navigation case proceeds only when AndroidUtil.checkClick returns false for
                // the clicked view. The two cost rows log the same event, labelled by their
                // position.
                if (!AndroidUtil.checkClick(v)) {
                    ForemanCostPrice.start(this, mCurCase);
                    MobclickAgent.onEvent(this, "119220005", "上");
                }
                break;
            case R.id.llCaseCostFooter:
                if (!AndroidUtil.checkClick(v)) {
                    ForemanCostPrice.start(this, mCurCase);
                    MobclickAgent.onEvent(this, "119220005", "下");
                }
                break;
            case R.id.llComment:
                if (!AndroidUtil.checkClick(v)) {
                    // Comments need a user code. Without one, the login screen opens instead, and
                    // the analytics event is still logged.
                    if (TextUtils.isEmpty(CC.getUCode())) {
                        LoginActivity.start(this, -1, "");
                    } else {
                        ForemanCommentActivity.start(this, mCaseId);
                    }
                    MobclickAgent.onEvent(this, "119220006");
                }
                break;
            case R.id.llFeedbackFooter:
                if (!AndroidUtil.checkClick(v)) {
                    // Sends the merged feedback list together with the case name and phone number
                    // taken from the loaded case.
                    FeedBackActivity.start(this, mUserFeedBacks, mCurCase.name, mCurCase.tel);
                    MobclickAgent.onEvent(this, "119220007");
                }
                break;
            case R.id.llForemanDetail:
            case R.id.llForemanDetailFooter:
                if (!AndroidUtil.checkClick(v)) {
                    ForemanDetailActivity.start(this, mCurCase.chief_id, 0);
                }
                // This event is logged outside the checkClick guard, so it is recorded even when
                // the navigation is skipped. The label tells which of the two foreman rows was
                // tapped.
                MobclickAgent.onEvent(this, "119220004", v.getId() == R.id.llForemanDetail ? "上" : "下");
                break;
            case R.id.rl_order_door:
                OrderListActivity.showActivity(this);
                break;
        }

    }

    @Override
    public void initData() {
        showBar();
        // Loads the case with the id from the intent. Every callback dismisses the progress bar. A
        // null result, a server error or a network error all hide the share and collect buttons,
        // which keeps those handlers from running without a case.
        API.me().caseListparticulars(mCaseId,mUCode).go(new Callback<CaseListParticulars>() {

            @Override
            public void onFinish(CaseListParticulars caseListParticulars) {
                dismissBar();
                if (caseListParticulars == null) {
                    LogUtil.i(TAG, "this case is null!");
                    operateBtn(false);
                } else {
                    fillData(caseListParticulars);
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                operateBtn(false);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(CaseDetailsActivity.this, message);
                }
            }

            @Override
            public void onNetworkError(boolean isTimeoutError) {
                dismissBar();
                ToastUtil.showError(isTimeoutError);
                operateBtn(false);
            }
        });
    }

    /**
     * Repeats the null check from initData's callback. For a loaded case it shows the action
     * buttons, records the collect state, then builds the menu, the space list and the header in
     * that order.
     */
    private void fillData(CaseListParticulars caseInfo) {
        if (caseInfo == null) {
            LogUtil.i(TAG, "this case is null!");
            operateBtn(false);
        } else {
            operateBtn(true);

            // Stored before the builders run because the adapters and later click handlers read
            // the case through this field.
            mCurCase = caseInfo;
            mIsMark = caseInfo.is_mark;
            if (mIsMark == 1) {
                ivCollect.setImageResource(R.drawable.icon_collect_press);
            } else {
                ivCollect.setImageResource(R.drawable.icon_collect_normal);
            }
            mChiefId = caseInfo.chief_id;
            setMenuData(caseInfo);
            setSpaceData(caseInfo);
            setHeaderData(caseInfo);
        }
    }

    /**
     * true shows the share and collect icons. false removes them from layout with GONE.
     */
    private void operateBtn(boolean isVisibility) {
        if (isVisibility) {
            ivShare.setVisibility(View.VISIBLE);
            ivCollect.setVisibility(View.VISIBLE);
        } else {
            ivShare.setVisibility(View.GONE);
            ivCollect.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter is set on every call. The intro entry comes first and the feedback entry
     * last, with one entry per space in server order between them, so a case with two spaces gives
     * four menu entries.
     */
    private void setMenuData(CaseListParticulars caseDetail) {
        SpaceChoiceAdapter adapter = new SpaceChoiceAdapter(this);
        lvDrawer.setAdapter(adapter);
        menus = new ArrayList<>();
        menus.add("案例简介");
        if (caseDetail.space_info != null) {
            for (SpaceInfo space : caseDetail.space_info) {
                menus.add(space.space);
            }
        }
        menus.add("回访信息");
        adapter.setList(menus);
    }

    /**
     * Flattens the spaces into rows for SpaceDetailsAdapter and attaches the footer. The adapter
     * receives both the rows and the whole case.
     */
    private void setSpaceData(CaseListParticulars caseDetail) {
        SpaceDetailsAdapter spaceDetailsAdapter = new SpaceDetailsAdapter(this);
        lvSpace.setAdapter(spaceDetailsAdapter);
        // The footer is added only if the list has none yet, and never for category "2", so
        // repeated loads cannot stack footers.
        if (lvSpace.getFooterViewsCount() == 0) {
            if (!"2".equals(caseDetail.category)) {
                lvSpace.addFooterView(footerView);
            }
        }
        // For each space: one row built from its name and description, one row per thumbnail URL,
        // then one closing row with only the id. A space with 2 thumbnails therefore adds 4 rows.
        spaceItems = new ArrayList<SpaceItem>();
        if (caseDetail.space_info != null) {
            for (SpaceInfo space : caseDetail.space_info) {
                spaceItems.add(new SpaceItem(space.id, space.space, space.description));
                if (space.thumb_image != null) {
                    for (String url : space.thumb_image) {
                        spaceItems.add(new SpaceItem(space.id, url));
                    }
                }
                spaceItems.add(new SpaceItem(space.id));
            }
        }
        spaceDetailsAdapter.setData(spaceItems, caseDetail);
    }

    /**
     * Fills the header and footer texts, the badge, the avatar and the design drawings from the
     * loaded case. It dereferences user_feedback and minor_stuff directly, so it expects both in
     * the response.
     */
    private void setHeaderData(final CaseListParticulars caseDetail) {
        tvSection.setText(caseDetail.name);
        tvSize.setText("面积：" + caseDetail.area);
        tvType.setText("户型：" + caseDetail.house_type);
        tvStyle.setText("风格：" + caseDetail.style);
        tvTime.setText("工期：" + caseDetail.start_date + "~" + caseDetail.end_date);
        tvAddress.setText("楼盘地址：" + caseDetail.address);
        tvName.setText(caseDetail.chief_name);
        // Category "2" hides the header cost row. setSpaceData also skips the footer, with its
        // cost row, for the same category.
        if ("2".equals(caseDetail.category)) {
            llCaseCost.setVisibility(View.GONE);
        } else {
            llCaseCost.setVisibility(View.VISIBLE);
        }
        tvDescription.setText(caseDetail.description);
        // The badge icon is looked up by the chief's identity. An empty result hides the badge
        // view entirely.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(caseDetail.user_identity);

        if (TextUtils.isEmpty(iconUrl)) {
            imageView2.setVisibility(View.GONE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, imageView2);
        }
        tvCommentCount.setText(caseDetail.CaseSum);

        // The four groups are appended in a, b, c, d order onto the existing list, and the footer
        // text reports the combined total.
        mUserFeedBacks.addAll(caseDetail.user_feedback.a);
        mUserFeedBacks.addAll(caseDetail.user_feedback.b);
        mUserFeedBacks.addAll(caseDetail.user_feedback.c);
        mUserFeedBacks.addAll(caseDetail.user_feedback.d);

        int size = mUserFeedBacks.size();

        tvFeedback.setText("共" + size + "条回访信息");

        tvFooterName.setText(caseDetail.chief_name);

        tvFooterPrice.setText(caseDetail.minor_stuff.price);
        tvPrice.setText(caseDetail.minor_stuff.price);
        // A positive count shows the order entry with the number. Otherwise the view is made
        // INVISIBLE, so it keeps its space in the layout.
        if (caseDetail.cart_num > 0) {
            rl_order_door.setVisibility(View.VISIBLE);
            case_order_door.setText(caseDetail.cart_num + "");
        } else {
            rl_order_door.setVisibility(View.INVISIBLE);
        }

        ImageLoader
                .load(caseDetail.chief_avatar)
                .loading(R.drawable.icon_head_default)
                .in(ivHead);

        // Rebuilds the drawing strip by clearing it and adding one ImageView per design image URL
        // in list order.
        if (caseDetail.design_images != null) {
            llDrawing.removeAllViews();
            for (int i = 0; i < caseDetail.design_images.size(); i++) {
                String url = caseDetail.design_images.get(i);
                ImageView iv = new ImageView(this);
                iv.setBackgroundColor(Color.parseColor("#ededed"));
                // Placeholder height is 200 dp converted to pixels: at density 3.0 that is 600 px,
                // until the loaded bitmap replaces it.
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
                iv.setScaleType(ScaleType.CENTER_INSIDE);
                llDrawing.addView(iv);
                final String finalUrl = url;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds this drawing's position in the case's full image list, so the
                        // viewer opens at the tapped picture.
                        int index = caseDetail.getImages().indexOf(finalUrl);
                        ImageActivity.showActivity(CaseDetailsActivity.this, index, caseDetail.getImages());
                    }
                });
                ImageLoader2.loadRemote(url, iv, new CacheWorker.Builder(iv.getWidth(), iv.getHeight()).setLoadingImage(R.drawable.case_default), new BaseLoadListener() {
                    @Override
                    public void onFinish(final ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int bitmapSize) {
                        // The resize and image set are posted to the handler, so they run on the
                        // main looper whatever thread delivers onFinish.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setScaleType(ScaleType.FIT_XY);
                                int bitmapWidth = drawable.getMinimumWidth();
                                int bitmapHeight = drawable.getMinimumHeight();
                                int imageWidth = getResources().getDisplayMetrics().widthPixels;
                                // Scales the image to screen width and keeps its aspect ratio. For
                                // example, an 800×600 drawable on a 1080 px wide screen gets 600 ×
                                // 1080 / 800 = 810 px of height.
                                int imageHeight = (bitmapHeight * imageWidth) / bitmapWidth;
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
                                imageView.setImageDrawable(drawable);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Collects or removes the mark for this case on the server. A user who is not logged in is
     * sent to the login screen instead, and no request is made.
     */
    private void changeCollectStatus() {
        AccountManager.getInstance();
        if (!AccountManager.hasLogin()) {
            LoginActivity.start(this, -1, "18");
        } else {
            // 收藏或者取消收藏
            mUCode = AccountManager.getInstance().getUcode();
            String mode;
            // The mode follows the current mark: "1" is sent when the case is not yet collected.
            // When mIsMark is 1, the other mode is sent to remove the mark.
            if (mIsMark == 1) {
                mode = "";
            } else {
                mode = "1";
            }
            showBar();
            API.me()
                    .uccollection(mUCode, "2", mCaseId, mode)
                    .go(new Callback<String>() {

                        @Override
                        public void onFinish(String result) {
                            LogUtil.i(TAG, "foreman collect operate is success");
                            dismissBar();
                            // The new state is derived from mIsMark only after the server
                            // succeeds. On error or network failure the icon and flag stay as they
                            // were.
                            if (mIsMark == 0) {
                                mIsMark = 1;
                                ToastUtil.showLongToast(CaseDetailsActivity.this, "收藏成功");
                                ivCollect.setImageResource(R.drawable.icon_collect_press);
                            } else {
                                mIsMark = 0;
                                ivCollect.setImageResource(R.drawable.icon_collect_normal);
                                ToastUtil.showLongToast(CaseDetailsActivity.this, "已取消收藏");
                            }
                            // Resets the refresh time CC keeps for MCCaseFragment after each
                            // successful toggle.
                            CC.resetRefreshTime(MCCaseFragment.class);
                        }

                        @Override
                        public void onError(int code, String message) {
                            dismissBar();
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtil.showLongToast(CaseDetailsActivity.this, message);
                            }
                        }

                        @Override
                        public void onNetworkError(boolean isTimeoutError) {
                            dismissBar();
                            ToastUtil.showError(isTimeoutError);
                        }
                    });
        }
    }
}
