/*
 * Lists the user's consulting records for one contract id, paged by record timestamp with
 * pull-to-refresh. Every fetch goes through loadData. Before each call, currentMode is set to
 * first load, pull-down or pull-up. It later decides in refreshFinishFuture whether the page
 * replaces or appends to the adapter list. referRecords keeps the latest non-empty page, and the
 * add_timestamp of its last entry becomes the cursor for the next pull-up. Failures and empty
 * first pages swap the content for a network-error or no-data view. Tapping a record reaches
 * mHandler, which opens RecoveryRecordsActivity for that record.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ReferRecord;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.decoration.adapter.ConsultingRecordsAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的咨询记录
 */

public class MyConsultingRecordsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyConsultingRecordsActivity.class.getSimpleName();
    /**
     * Mode codes stored in currentMode before each request and read when the response arrives.
     */
    private static final int PULL_DOWN_REFRESH = 1;
    private static final int FIRST_LOAD_DATA = 2;
    private static final int PULL_UP_LOAD_MORE = 3;
    /**
     * Starts as first load so the request from initData shows the progress bar and replaces the
     * list.
     */
    private int currentMode = FIRST_LOAD_DATA;

    private Button mBtnBack;
    private TextView mTitle;
    private TextView mTxRight;
    private FrameLayout mContentLayout;
    private FrameLayout mEmptyLayout;
    private View mCoverLineView;
    private PullToRefreshScrollView mRefreshScrollView;
    private ListViewForScrollView mListView;

    /**
     * Holds only the most recent non-empty page; empty responses never overwrite it, so the paging
     * cursor survives a page with no results.
     */
    private List<ReferRecord> referRecords;
    /**
     * Codes passed to setEmptyLayout to choose which placeholder view to inflate.
     */
    private final int NETWORK_ERROR = 0x01;
    private final int NO_DATA = 0x02;
    private ConsultingRecordsAdapter recordsAdapter;

    /**
     * REORDER_TO_FRONT brings an existing instance forward, and that instance then receives the
     * new contract id through onNewIntent instead of onCreate.
     */
    public static void startActivity(Context aty, int contractId) {
        Intent it = new Intent(aty, MyConsultingRecordsActivity.class);
        it.putExtra("contract_id", contractId);
        it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consulting_records);
        initWidget();
        initListener();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including those in the refresh listeners, read
        // the new contract_id. The cursor is cleared and the mode reset so the reload shows the
        // bar and replaces the old contract's list.
        setIntent(intent);
        referRecords = null;
        currentMode = FIRST_LOAD_DATA;
        loadData(CC.getUCode(), getIntent().getIntExtra("contract_id", 0), null, null);
    }

    @Override
    public void initWidget() {
        mBtnBack = (Button) findViewById(R.id.consult_records_btnBack);
        mTxRight = (TextView) findViewById(R.id.consult_records_txRight);
        mTitle = (TextView) findViewById(R.id.consult_records_tvTitle);
        mContentLayout = (FrameLayout) findViewById(R.id.consult_records_content_layout);
        mEmptyLayout = (FrameLayout) findViewById(R.id.consult_records_empty_layout);
        mCoverLineView = findViewById(R.id.consult_records_time_line_cover_view);
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.consult_records_refresh_scroll_view);
        mListView = (ListViewForScrollView) findViewById(R.id.consult_records_content_lv);

        // Key under which the pull-to-refresh view keeps its last-update time.
        mRefreshScrollView.setLastUpdateTimeTag(MyConsultingRecordsActivity.class.getSimpleName());
    }

    @Override
    public void initListener() {
        mBtnBack.setOnClickListener(this);
        mTxRight.setOnClickListener(this);
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down requests the first page with a null timestamp, and the result
                // replaces the list.
                currentMode = PULL_DOWN_REFRESH;
                loadData(CC.getUCode(), getIntent().getIntExtra("contract_id", 0), null, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-up passes the last held record's timestamp so the server returns older
                // records, which are appended; the timestamp is null when nothing is held yet.
                currentMode = PULL_UP_LOAD_MORE;
                loadData(CC.getUCode(), getIntent().getIntExtra("contract_id", 0), getAddTimeStamp(), null);
            }
        });
    }

    @Override
    public void initData() {
        mTitle.setText("我的咨询记录");
        mTxRight.setText("继续咨询");
        mTxRight.setVisibility(View.VISIBLE);
        recordsAdapter = new ConsultingRecordsAdapter(this, mHandler);
        mListView.setAdapter(recordsAdapter);
        loadData(CC.getUCode(), getIntent().getIntExtra("contract_id", 0), null, null);
    }

    /**
     * Every caller in this class passes null for page_size; last_time is non-null only for a
     * pull-up.
     */
    private void loadData(String uCode, int contract_id, String last_time, String page_size) {
        // Only the first load shows the progress bar, because pull gestures already display their
        // own indicator.
        if (currentMode == FIRST_LOAD_DATA) {
            showBar();
        }
        API.me().referRecord(uCode, contract_id, last_time, page_size)
                .go(new Callback.PrepareCallback<List<ReferRecord>>() {
                    @Override
                    public boolean prepare(String jsonString, List<ReferRecord> referRecordList) {
                        return true;
                    }

                    @Override
                    public void onFinish(List<ReferRecord> records) {
                        // Only a non-empty result becomes the new cursor source.
                        if (records != null && records.size() > 0) {
                            referRecords = records;
                        }
                        refreshFinishFuture(records, true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // An error passes null and false, which stops the indicators but leaves
                        // the list and layouts untouched; the server message then appears as a
                        // toast.
                        refreshFinishFuture(null, false);
                        ToastUtil.showLongToast(MyConsultingRecordsActivity.this, message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        refreshFinishFuture(null, false);
                        // Unlike onError, a network failure replaces the content with the retry
                        // view.
                        setEmptyLayout(NETWORK_ERROR);
                    }
                });
    }

    /**
     * With a held page of 10 records, this returns the add_timestamp of the 10th, the last one in
     * server order. It returns null when no page is held.
     */
    private String getAddTimeStamp() {
        String addTimeStamp = null;
        if (referRecords != null && referRecords.size() > 0) {
            addTimeStamp = referRecords.get(referRecords.size() - 1).add_timestamp;
        }
        return addTimeStamp;
    }

    /**
     * 刷新结束处理
     *
     * @param records
     * @param isSuccess
     */
    private void refreshFinishFuture(List<ReferRecord> records, boolean isSuccess) {
        dismissBar();
        // Both completion calls run, so whichever indicator the current gesture started is
        // stopped.
        mRefreshScrollView.onRefreshComplete();
        mRefreshScrollView.onLoadMoreComplete();
        // Any non-null result, even an empty one, restores the content layout; an empty first page
        // then hides it again via NO_DATA.
        if (records != null) {
            mContentLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
        if (isSuccess) {
            switch (currentMode) {
                // Pull-down and first load share the same replace-or-empty handling.
                case PULL_DOWN_REFRESH:
                case FIRST_LOAD_DATA:
                    if (records != null && records.size() > 0) {
                        recordsAdapter.setList(records);
                    } else {
                        setEmptyLayout(NO_DATA);
                    }
                    break;

                // An empty pull-up page keeps the current list and shows a toast instead of the
                // empty view.
                case PULL_UP_LOAD_MORE:
                    if (records != null && records.size() > 0) {
                        recordsAdapter.addUponItems(records);
                    } else {
                        ToastUtil.showLongToast(MyConsultingRecordsActivity.this, "无更多服务记录了");
                    }
                    break;
            }
        }
    }

    private void setEmptyLayout(int emptyType) {
        // The old placeholder is removed before inflating, so repeated failures never stack views.
        mContentLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        // The cast requires mEmptyLayout's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mEmptyLayout.getLayoutParams();
        mEmptyLayout.removeAllViews();
        switch (emptyType) {
            case NETWORK_ERROR:
                view = inflater.inflate(R.layout.view_currency_no_network, null);
                // Tapping anywhere on the placeholder retries as a first load, so the progress bar
                // shows and the list is replaced.
                mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentMode = FIRST_LOAD_DATA;
                        loadData(CC.getUCode(), getIntent().getIntExtra("contract_id", 0), null, null);
                    }
                });
                lp.gravity = Gravity.CENTER;
                mEmptyLayout.setLayoutParams(lp);
                mEmptyLayout.addView(view);
                break;

            case NO_DATA:
                view = inflater.inflate(R.layout.view_load_no_data_empty, null);
                TextView noData = (TextView) view.findViewById(R.id.decoration_empty_tx);
                noData.setText("暂无内容,谢谢访问");
                lp.gravity = Gravity.CENTER;
                mEmptyLayout.setLayoutParams(lp);
                mEmptyLayout.addView(view);
                break;
        }
    }

    /**
     * Given to the adapter in initData; record taps arrive here on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // a record item was selected in the adapter
                case 100:
                    ReferRecord record = (ReferRecord) msg.obj;
                    // record.id must be a numeric string, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    RecoveryRecordsActivity.startActivity(MyConsultingRecordsActivity.this,record.comment_list,Integer.parseInt(record.id));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_records_btnBack:
            // Both the back button and the "继续咨询" text finish this screen and return to the
            // previous one.
            case R.id.consult_records_txRight:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time the page for analytics.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
