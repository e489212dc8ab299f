/*
 * Shows a paged, pull-to-refresh list of starred chiefs for the current city and keeps the cart
 * badge in step with the cart count the server returns. initData sets up the city code, the row
 * list and the adapter, then loads page 1. Pulling down reloads page 1, pulling up asks for the
 * next page, and onResume reloads page 1 when the local cart count differs from the badge. Every
 * load goes through populateData, and its callbacks use the shared page field to drop stale
 * replies or roll the page back.
 */
package com.jalnolio.c.view.foreman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefBox;
import com.jalnolio.c.entity.ChiefInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.adapter.ForemanListStarAdapter;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的关注
 */

@Deprecated
public class StarForemanActivity extends NetworkActivity {

    private static final String TAG = StarForemanActivity.class.getSimpleName();
    private PullToRefreshListView pullListView;
    private ForemanListStarAdapter adapter;
    /**
     * Set to 1 before any request. Page 1 replaces the accumulated rows, while higher pages append
     * to them.
     */
    private int page = 0;
    private String cityCode = null;
    /**
     * Rows accumulated across pages. They go to the adapter on success and are kept on onError, so
     * rows already loaded stay visible.
     */
    private ArrayList<ChiefInfo> tempChiefBoxes;

    private CartView cvCart;
    private ImageView ivCartRedBall;
    private ImageView ivBack;

    public static void start(Context context) {
        Intent starter = new Intent(context, StarForemanActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_foreman);
        initWidget();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Reloads page 1 only when CartManager's count differs from the number shown on the badge.
        // An unchanged count sends no request.
        if (CartManager.getInstance().getCartNum() != cvCart.getTvCartNum()) {
            page = 1;
            populateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public int getContainerId() {
        return R.id.flContent;
    }

    @Override
    public void initWidget() {
        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        // The tag keys the last-update time the refresh header stores and shows.
        pullListView.setLastUpdateTimeTag(StarForemanActivity.class.getSimpleName());
        cvCart = (CartView) findViewById(R.id.cvCart);
        ivCartRedBall = (ImageView) findViewById(R.id.ivCartRedBall);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Turns pull-up paging back on, since populateData switches to PULL_FROM_START
                // once the list is short or a page comes back empty.
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                populateData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and is stepped back if the request
                // fails.
                page++;
                populateData();
            }
        });
    }

    @Override
    public void initData() {
        // The city is read once here, and every later request reuses it.
        cityCode = CC.getCityCode();
        tempChiefBoxes = new ArrayList<>();
        // Shows the header spinner. Each callback path that accepts a reply ends it with
        // onRefreshComplete.
        pullListView.setRefreshing();
        adapter = new ForemanListStarAdapter(this, cvCart, ivCartRedBall);
        pullListView.setAdapter(adapter);
        // Must be 1 before onRefresh so that the first request replaces the list instead of
        // appending.
        page = 1;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        showLoading();
        populateData();
    }

    private void populateData() {
        // Captures the page this request was sent for. For example, if a page-2 request is in
        // flight and the user pulls down, page becomes 1; the late page-2 reply then sees 2 != 1
        // and is ignored.
        final int requestPage = page;
        // The page size "20" must match the 20 in the size check in onFinish.
        API.me()
                .getStarChief(String.valueOf(page), "20", cityCode, App.getSession())
                .go(new Callback<ChiefBox>() {
                    @Override
                    public void onFinish(ChiefBox chiefBox) {
                        // A stale reply returns before touching the header, the list or the badge.
                        if (requestPage != page) {
                            return;
                        }
                        pullListView.onRefreshComplete();
                        if (chiefBox != null && !chiefBox.chief_list.isEmpty()) {
                            if (page == 1) {
                                tempChiefBoxes.clear();
                                // On page 1 the server's list object itself becomes the
                                // accumulated list, so later pages append into it. The cast
                                // requires chief_list to be an ArrayList at run time.
                                tempChiefBoxes = (ArrayList<ChiefInfo>) chiefBox.chief_list;
                            } else {
                                tempChiefBoxes.addAll(chiefBox.chief_list);
                            }
                            //一页的item个数小于规定的数量，不让翻页
                            if (tempChiefBoxes.size() < 20) {
                                // The check counts all accumulated rows, not just this page. Page
                                // 1 with 13 rows stops paging; with 20 rows it stays on, and later
                                // pages can then only stop it by coming back empty.
                                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            //如果请求回来没有数据，直接不让翻页
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        //设置红点
                        if (chiefBox != null) {
                            // The badge is updated whenever a body arrives, even when it has no
                            // rows.
                            cvCart.initCartNum(chiefBox.cart_num);
                        }

                        adapter.setList(tempChiefBoxes);
                        removeAll();
                    }

                    @Override
                    public void onError(int code, String message) {
                        pullListView.onRefreshComplete();
                        // Rolls back only when the failed reply is for the current page, and never
                        // below page 1. For example, a failed page 3 returns page to 2, so the
                        // next pull-up asks for 3 again.
                        if (requestPage == page && page > 1) {
                            page--;
                        }
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(getBaseContext(), message);
                        }
                        // Keeps showing earlier rows when there are any; the error view appears
                        // only when nothing has loaded.
                        if (!tempChiefBoxes.isEmpty()) {
                            adapter.setList(tempChiefBoxes);
                        } else {
                            showLoadError();
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        pullListView.onRefreshComplete();
                        if (requestPage == page && page > 1) {
                            page--;
                        }
                        ToastUtil.showError(timeout);
                        // Unlike onError, a network failure shows the error view even when rows
                        // are already loaded.
                        showLoadError();
                    }
                });
    }
}
