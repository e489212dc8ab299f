/*
 * Shows the detail page of one building site, opened through start() with a site id in the Intent.
 * onCreate binds the views, then initData reads the id and calls onRefresh, which shows loading
 * and requests the detail with the current location from LBSManager. A successful callback stores
 * the response in tempSiteDetail, and fillData writes it into the header, foreman, price, image
 * carousel and progress views. The click listeners read tempSiteDetail, so they act on the most
 * recently loaded detail. LoopPagerAdapter makes a multi-image carousel look endless by reporting
 * a huge page count and mapping each position back to an image with a modulo, the same modulo the
 * page counter uses.
 */
package com.jalnolio.c.view.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSiteDetail;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.view.adapter.SiteProgressAdapter;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.fragment.LoopPhotoFragment;
import com.jalnolio.c.view.test.StageImageView;
import com.jalnolio.common.view.LinearLayoutForListView;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SiteDetailActivity extends NetworkActivity {
    /**
     * Used as the page name in the MobclickAgent page start and end calls, so both calls report
     * the same page.
     */
    private static final String TAG = SiteDetailActivity.class.getSimpleName();
    private ImageView               ivBack;                      // 返回
    private TextView                tvTitleText;                 // 标题
    /**
     * Title-bar copy of the booking button; the scroll listener shows it only once the in-page
     * ivOrder has scrolled past.
     */
    private ImageView               ivTitleOrder;                // 顶部的约工长
    private PullToRefreshScrollView pullScrollView;              // 下拉刷新控件
    private ViewPager               loopPager;                   // 轮播控件
    private LinearLayout            llPage;                      // 轮播页信息
    private TextView                tvCurrentPage;               // 当前页
    private TextView                tvTotalPage;                 // 总页数
    private RelativeLayout          rlHeader;                    // 顶部信息
    private StageImageView          ivHeaderPic;                 // 顶部图片
    private TextView                tvHeaderSiteName;            // 顶部工地名称
    private TextView                tvHeaderArea;                // 顶部项目面积
    private TextView                tvHeaderType;                // 顶部户型
    private TextView                tvHeaderComment;             // 顶部评论条数
    private TextView                tvForemanName;               // 顶部工长名称
    private TextView                tvDistance;                  // 顶部与我的距离
    private ImageView               ivOrder;                     // 顶部约工长
    private TextView                tvAddress;                   // 顶部工地地址
    private RelativeLayout          rlForemanInfo;               // 工长信息
    private TextView                tvName;                      // 工长名
    private TextView                tvScore;                     // 评分
    private TextView                tvPrice;                     // 预报价
    private TextView                tvSales;                     // 销售
    private LinearLayoutForListView llSiteProgress;              // 工地进展
    private View                    timeLine;
    private TextView                tvProjectProgress;           // 项目进展

    /**
     * Read from the "siteId" extra in initData; it stays null if the activity was started without
     * that extra.
     */
    private String                  siteId;
    public static void start(Context context, String siteId) {
        Intent intent = new Intent(context, SiteDetailActivity.class);
        // The key "siteId" must match the one read in initData.
        intent.putExtra("siteId", siteId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_detail);

        // initWidget must run first because initData and initListener use the view fields it
        // assigns; initData also starts the first request.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();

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
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        ivTitleOrder = (ImageView) findViewById(R.id.ivTitleOrder);
        // Hidden at first; only the scroll listener makes it visible.
        ivTitleOrder.setVisibility(View.GONE);
        pullScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scroll_view);
        loopPager = (ViewPager) findViewById(R.id.loopPager);
        llPage = (LinearLayout) findViewById(R.id.llPage);
        tvCurrentPage = (TextView) findViewById(R.id.tvCurrentPage);
        tvTotalPage = (TextView) findViewById(R.id.tvTotalPage);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        ivHeaderPic = (StageImageView) findViewById(R.id.ivHeaderPic);
        tvHeaderSiteName = (TextView) findViewById(R.id.tvHeaderSiteName);
        tvHeaderArea = (TextView) findViewById(R.id.tvHeaderArea);
        tvHeaderType = (TextView) findViewById(R.id.tvHeaderType);
        tvHeaderComment = (TextView) findViewById(R.id.tvHeaderComment);
        tvForemanName = (TextView) findViewById(R.id.tvForemanName);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        ivOrder = (ImageView) findViewById(R.id.ivOrder);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        rlForemanInfo = (RelativeLayout) findViewById(R.id.rlForemanInfo);
        tvName = (TextView) findViewById(R.id.tvName);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvSales = (TextView) findViewById(R.id.tvSales);
        llSiteProgress = (LinearLayoutForListView) findViewById(R.id.llSiteProgress);
        timeLine = findViewById(R.id.time_line);
        tvProjectProgress = (TextView) findViewById(R.id.tvProjectProgress);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SiteDetailActivity.this, "125220003");
                // Double.valueOf parses the latitude and longitude strings of the loaded detail
                // and throws NumberFormatException if either is not numeric.
                ShowPointActivity.start(SiteDetailActivity.this, Double.valueOf(tempSiteDetail.latitude), Double
                        .valueOf(tempSiteDetail.longitude), tempSiteDetail.building_site_name);
            }
        });

        rlForemanInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SiteDetailActivity.this, "125220004");
                // chief_id is converted to a String because ForemanDetailActivity.start takes the
                // id as text.
                ForemanDetailActivity.start(SiteDetailActivity.this, String.valueOf(tempSiteDetail.chief_id), 0);
            }
        });

        ivTitleOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SiteDetailActivity.this, "125220002");
                // Same action as the ivOrder listener below, so both booking buttons open the same
                // screen with the same arguments.
                OrderVisitActivity.start(SiteDetailActivity.this, tempSiteDetail.chief_name,
                        String.valueOf(tempSiteDetail.building_site_id), tempSiteDetail.address, "6", "6");
            }
        });

        ivOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SiteDetailActivity.this, "125220002");
                OrderVisitActivity.start(SiteDetailActivity.this, tempSiteDetail.chief_name,
                        String.valueOf(tempSiteDetail.building_site_id), tempSiteDetail.address, "6", "6");
            }
        });

        loopPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps the huge adapter position back to a 1-based image number, e.g. with 3 urls
                // position 7 gives 7 % 3 + 1 = 3; urls is always set here because the pager only
                // has pages after fillData assigned it.
                tvCurrentPage.setText(String.valueOf((position % urls.size() + 1)));
                tvTotalPage.setText(String.valueOf(urls.size()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pullScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener() {

            @Override
            public void onScroll(int y) {
                // While the scroll offset is still above the top of tvAddress, the title button
                // stays hidden. For example, with the address top at 600, y = 400 hides it, and y
                // = 700 shows it only if ivOrder is shown, so sites whose type hides ivOrder never
                // get the title button.
                if (tvAddress.getTop() > y) {
                    ivTitleOrder.setVisibility(View.GONE);
                } else {
                    if (ivOrder.isShown()) {
                        ivTitleOrder.setVisibility(View.VISIBLE);
                    } else {
                        ivTitleOrder.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // A new request is made in onRefresh with this id each time.
        siteId = getIntent().getStringExtra("siteId");

        onRefresh();
    }

    /**
     * Holds the last non-null response; a failed or empty refresh leaves the previous value in
     * place for the click listeners.
     */
    private BuildingSiteDetail tempSiteDetail;
    private void populateData(String longitude, String latitude, String siteId) {
        API.me().buildingSiteDetail(longitude, latitude, siteId)
                .go(new com.talmevan.engine.Callback<BuildingSiteDetail>() {

                    @Override
                    public void onFinish(BuildingSiteDetail response) {
                        // Each of the three callbacks ends the pull-to-refresh, so the refresh
                        // header resets on success and on failure alike.
                        pullScrollView.onRefreshComplete();
                        // A null response leaves every view as it was, but removeAll below still
                        // runs.
                        if (null != response) {
                            tempSiteDetail = response;
                            fillData(tempSiteDetail);
                        }

                        removeAll();
                    }

                    @Override
                    public void onNetworkError(boolean isNetworkUnavailable) {
                        pullScrollView.onRefreshComplete();
                        // Error paths call showLoadError instead of removeAll.
                        showLoadError();
                        ToastUtil.showError(isNetworkUnavailable);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        pullScrollView.onRefreshComplete();
                        showLoadError();
                        // The toast appears only when the server sent a non-empty message.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showLongToast(getBaseContext(), msg);
                        }
                    }
                });
    }

    private ArrayList<String> urls;
    private void fillData(BuildingSiteDetail data) {
        tvTitleText.setText(data.building_site_name);

        // With a null or empty image list, urls and the pager adapter keep whatever the previous
        // refresh set.
        if (null != data.img_list && !data.img_list.isEmpty()) {
            // The cast needs img_list to be an ArrayList at runtime.
            urls = (ArrayList<String>) data.img_list;
            
            // A single image hides the page counter, and the adapter then reports exactly one
            // page.
            if (urls.size() == 1) {
                llPage.setVisibility(View.GONE);
            } else {
                llPage.setVisibility(View.VISIBLE);
                tvCurrentPage.setText(1 + "");
                tvTotalPage.setText(String.valueOf(urls.size()));
            }

            // A new adapter is built on every refresh that has images, so the pager restarts at
            // position 0.
            LoopPagerAdapter loopAdapter = new LoopPagerAdapter(getSupportFragmentManager(),
                    urls);
            loopPager.setAdapter(loopAdapter);
        }

        ImageLoader.load(data.pic_url, ivHeaderPic);
        // The stage type passed to setStage: 0 when there is no stage name, 8 for "竣工", and 4 for
        // any other stage name.
        int type;
        if (TextUtils.isEmpty(data.stage_name)) {
            type = 0;
        } else if ("竣工".equals(data.stage_name)) {
            type = 8;
        } else {
            type = 4;
        }
        ivHeaderPic.setStage(data.stage_name, type);
        tvHeaderSiteName.setText(data.building_site_name);
        tvHeaderArea.setText(data.size);
        tvHeaderType.setText(data.house_type);
        tvHeaderComment.setText(data.comment_num + "条评论");
        tvForemanName.setText(data.chief_name + "工长");

        tvDistance.setText("距您" + data.distance);
        tvAddress.setText(data.address);
        tvName.setText(data.chief_name);

        // An empty score or a score of "0" shows the "暂无" placeholder instead of a number.
        if (TextUtils.isEmpty(data.chief_score) || "0".equals(data.chief_score)) {
            tvScore.setText("暂无");
        } else {
            tvScore.setText(data.chief_score);
        }

        // The quotation row shows only for a non-empty price other than "0"; otherwise it is
        // removed from the layout.
        if (!TextUtils.isEmpty(data.quotation_price) && !data.quotation_price.equals("0")) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText("对本工地报价" + data.quotation_price + "元");
        } else {
            tvPrice.setVisibility(View.GONE);
        }

        tvSales.setText("近一月成交" + data.mouth_contract_num + "单");

        // Any type other than 1 or 2 leaves ivOrder as the layout or a previous refresh left it,
        // and that visibility also decides the title button in the scroll listener.
        if (data.type == 1) {
            ivOrder.setVisibility(View.VISIBLE);
        } else if (data.type == 2) {
            ivOrder.setVisibility(View.GONE);
        }

        // The progress title and timeline are shown together only when there is at least one
        // dynamic entry.
        if (null != data.dynamic_list && !data.dynamic_list.isEmpty()) {
            tvProjectProgress.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.VISIBLE);
            llSiteProgress.setAdapter(new SiteProgressAdapter(this, data.dynamic_list,
                    String.valueOf(data.chief_id), String.valueOf(data.building_site_id)));
        } else {
            tvProjectProgress.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContainerId() {
        // Returns the flContent layout id from this screen's own layout as its container.
        return R.id.flContent;
    }

    @Override
    public void onRefresh() {
        // The location is read from the LBSManager singleton on each refresh, so the request uses
        // the coordinates known at that moment.
        showLoading();
        LBSManager manger = LBSManager.getInstance();
        populateData(manger.longitude, manger.latitude, siteId);
    }

    /**
     * Keeps its own reference to the image list it was built with, so each refresh's adapter pages
     * over that refresh's urls.
     */
    public class LoopPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> urls;

        public LoopPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // The count is 0 for no images and 1 for one image; for two or more the pager gets
            // Integer.MAX_VALUE pages, and getItem folds them back onto the list.
            int count;
            if (null == urls || urls.size() == 0) {
                count = 0;
            } else if (urls.size() == 1) {
                count = 1;
            } else {
                // effectively endless paging for the loop
                count = Integer.MAX_VALUE;
            }
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Folds the position into the list with a modulo, e.g. 5 urls and position 12 give
            // index 2; getItem is not reached with an empty list because getCount is then 0.
            int index = position % urls.size();
            // Each fragment gets the full list plus its index.
            return LoopPhotoFragment.newInstance(urls, index);
        }

    }

}
