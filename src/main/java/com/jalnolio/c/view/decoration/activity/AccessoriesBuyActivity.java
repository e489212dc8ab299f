/*
 * Shows the auxiliary goods the foreman bought for one contract, as a list under a prompt header.
 * showActivity passes the contract id as an intent extra; onCreate binds the views, then initData
 * shows the progress bar, attaches the adapter and makes the first request, and only then are the
 * listeners set. A pull-down refresh repeats the same request through getRequestData. Its callback
 * fills the header text and the adapter when goods come back, or swaps the list for the no-data
 * layout, and every outcome ends the refresh state.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BssInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.decoration.adapter.AccessoriesBuyAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class AccessoriesBuyActivity extends BaseActivity {
    private static final String TAG = AccessoriesBuyActivity.class.getSimpleName();
    private TextView mTextViewTitle;
    private Button mButtonBack;
    private PullToRefreshListView mListView;
    private AccessoriesBuyAdapter adapter;
    private NiftyProgressBar mProgressbar;
    private View mHeader;
    private TextView mTextViewPrompt;
    private LinearLayout mLinNoData;
    private TextView mTvNoDataOne;
    private TextView mTvNoDataTwo;

    /**
     * The contract string goes in as the "contract" extra, which getRequestData reads again on
     * every request, so callers must supply it here.
     */
    public static void showActivity(Context aty, String contract) {
        Intent it = new Intent(aty, AccessoriesBuyActivity.class);
        it.putExtra("contract", contract);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories_buy);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are both keyed by TAG, so each visible period of
        // this screen is reported as one page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mListView = (PullToRefreshListView) findViewById(R.id.lvList);
        // The header is inflated with no parent and added to the inner ListView here, before
        // initData calls setAdapter; older Android releases reject addHeaderView after an adapter
        // is set, so the order of initWidget and initData matters.
        mHeader = getLayoutInflater().inflate(R.layout.view_accessories_buy_header, null);
        mTextViewPrompt = (TextView) mHeader.findViewById(R.id.accessories_buy_header_tv);
        mListView.getRefreshableView().addHeaderView(mHeader);
        mLinNoData = (LinearLayout) findViewById(R.id.buy_no_data);
        mTvNoDataOne=(TextView)findViewById(R.id.buy_no_data_tv_one);
        mTvNoDataTwo=(TextView)findViewById(R.id.buy_no_data_tv_two);
        mListView.setLastUpdateTimeTag("AccessoriesBuyActivity");
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        // 返回监听
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A pull-down re-sends the request for the same contract, and a successful result replaces
        // the adapter contents through setList.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getRequestData();
            }
        });
    }

    @Override
    public void initData() {
        mProgressbar.show();
        mProgressbar.show();
        mTextViewTitle.setText(getResources().getString(R.string.tv_accessories_buy_title));

        adapter = new AccessoriesBuyAdapter(this);
        mListView.setAdapter(adapter);
        getRequestData();
    }
    private void getRequestData(){
        // The arguments are the user code from CC, the contract extra and the fixed third argument
        // "1"; the callback's three paths each dismiss the progress bar only while the activity is
        // not finishing.
        API.me().bssinfo(CC.getUCode(), getIntent().getStringExtra("contract"),"1").go(new Callback<BssInfo>() {
            @Override
            public void onFinish(BssInfo bssInfo) {
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
                // A null list and an empty list both take the else branch; nothing in this class
                // makes the list visible again, so once the no-data layout is shown it remains for
                // the rest of this activity's life.
                if (bssInfo.goodslist != null && bssInfo.goodslist.size() > 0) {
                    // The foreman name from the response is placed into the header prompt that
                    // sits above the goods rows.
                    mTextViewPrompt.setText("在您的装修工程中，" + bssInfo.chief + "工长在抢工长平台下单，购买了如下辅料：");
                    adapter.setList(bssInfo.goodslist);
                } else {
                    mTvNoDataOne.setText(bssInfo.chief + "工长还未在抢工长平台下单购买辅料");
                    mTvNoDataTwo.setText("请联系工长确认");
                    mLinNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                // Called on every path, including the first load, when no pull-down is in
                // progress.
                mListView.onRefreshComplete();

            }

            @Override
            public void onError(int code, String message) {
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
                // The server's message is shown as it is, and the list keeps whatever it showed
                // before.
                ToastUtil.showLongToast(AccessoriesBuyActivity.this, message);
                mListView.onRefreshComplete();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
                ToastUtil.showLongToast(AccessoriesBuyActivity.this, "暂无网络，请稍后重试");
                mListView.onRefreshComplete();
            }
        });
    }
}
