/*
 * Shows the questions filed under one label tag as a paged list inside a pull-to-refresh scroll
 * view. initData reads the tag id and name from the launching intent. loadData fetches page p for
 * that tag, replacing the list on page 1 and appending to it on later pages. p and qEntity are
 * shared by the load callbacks, the loading view's retry, the pull listeners and item clicks.
 * mHandler message 100 switches to another tag, and scrolling past about two screens reveals an
 * ask-question button.
 */
package com.jalnolio.c.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.adapter.LabelQaListAdapter;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QuestionListEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

/**
 * @description ：标签列表
 */
public class LabelQaListActivity extends BaseActivity {

    private ImageView mIvBack;
    private ListViewForScrollView listview;

    private TextView mTvTitleTx,headerLabelDesc;
    /**
     * Accumulated questions for the current tag. Null means nothing is shown, and item clicks are
     * then ignored.
     */
    private QuestionListEntity qEntity;
    /**
     * Next page to request, starting at 1. It rises only after a page returns items, so a page
     * that came back empty is requested again on the next pull-up.
     */
    private int p = 1;
    private LabelQaListAdapter mAdapter;
    private PullToRefreshScrollView scrollView;
    private RelativeLayout createQuestion;
    private String label;
    private int labelType;
    private static final String TAG = LabelQaListActivity.class.getSimpleName();

    /**
     * @param aty 上下文
     */
    public static void showActivity(Context aty, int label_id, String label) {
        // Puts the tag id and name under the keys that initData reads back.
        Intent it = new Intent(aty, LabelQaListActivity.class);
        it.putExtra("label_type", label_id);
        it.putExtra("label", label);
        aty.startActivity(it);
    }

    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_qa_list);
        // initWidget must run first, because initData and initListener use the views it looks up.
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG for Umeng page analytics.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        createQuestion=(RelativeLayout) findViewById(R.id.to_ask_question);
        // Hidden until the user scrolls far enough down; the scroll listener controls it after
        // that.
        createQuestion.setVisibility(View.GONE);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        headerLabelDesc=(TextView)findViewById(R.id.qa_label_prf_label_tx);
        mTvTitleTx = (TextView) findViewById(R.id.tvTitleTx);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.qa_label_prf_scroll_view);
        listview = (ListViewForScrollView) findViewById(R.id.qa_label_prf);
        loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Retry from the loading view starts again from page 1.
                p = 1;
                loadData();
            }
        });
    }

    private void loadData() {
        API.me()
                .questionlist(CC.getUCode(), 3, null, 0, null, labelType + "", p)
                .go(new Callback<QuestionListEntity>() {
                    @Override
                    public void onFinish(QuestionListEntity questionListEntity) {
                        // Both ends of the pull are closed whatever the result, so no spinner is
                        // left running.
                        scrollView.onRefreshComplete();
                        scrollView.onLoadMoreComplete();
                        if (p == 1) {
                            //做第一次加载
                            if (qEntity != null && qEntity.list != null && qEntity.list.size() > 0) {
                                //缓存有数据
                                if (questionListEntity.list != null && questionListEntity.list.size() > 0) {
                                    //有网络数据
                                    p++;
                                    // On page 1 new data replaces the list. If a list is already
                                    // held and the response is empty, it is cleared and the empty
                                    // view shows.
                                    qEntity = questionListEntity;
                                    // The loading view was dismissed when the first list arrived,
                                    // so only the adapter needs updating here.
                                    mAdapter.setList(qEntity.list);
                                } else {
                                    //没有有网络数据
                                    qEntity.list.clear();
                                    mAdapter.setList(qEntity.list);
                                    // Clearing qEntity sends the next page-1 result through the
                                    // branch for no cached data, and it makes item clicks do
                                    // nothing.
                                    qEntity = null;
                                    loadingView.showEmpty();
                                }
                            } else {
                                //没有缓存有数据
                                if (questionListEntity.list != null && questionListEntity.list.size() > 0) {
                                    //有网络数据
                                    loadingView.dismiss();
                                    // After the first page loads, p becomes 2, so the next pull-up
                                    // fetches page 2.
                                    p++;
                                    qEntity = questionListEntity;
                                    mAdapter.setList(qEntity.list);
                                } else {
                                    //没有有网络数据
                                    loadingView.showEmpty();
                                }
                            }
                        } else {
                            //完整列表的后面部分
                            if (questionListEntity.list != null && questionListEntity.list.size() > 0) {
                                //有数据
                                p++;
                                // qEntity is non-null here because p only rises above 1 after a
                                // page-1 result has set it. The same list keeps growing: 20 rows
                                // plus a page of 20 give 40 rows.
                                qEntity.list.addAll(questionListEntity.list);
                                mAdapter.setList(qEntity.list);
                            } else {

                                // p is not raised, so another pull-up asks for the same page
                                // again.
                                ToastUtil.show("没有问题了");
                            }
                        }


                    }

                    @Override
                    public void onError(int code, String message) {
                        // The full-screen error appears only when page 1 failed with nothing on
                        // screen. Otherwise the current list stays and only a toast appears.
                        if (p == 1 && qEntity == null) {
                            loadingView.showLoadError();
                        }
                        scrollView.onRefreshComplete();
                        scrollView.onLoadMoreComplete();
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        // Same rule as onError; the toast text depends on whether the request
                        // timed out.
                        if (p == 1 && qEntity == null) {
                            loadingView.showLoadError();
                        }
                        scrollView.onRefreshComplete();
                        scrollView.onLoadMoreComplete();
                        ToastUtil.showError(timeout);
                    }
                });

    }

    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts paging from page 1; pull-up below keeps p and fetches the
                // next page.
                p = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        scrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l) {
                final float density = getResources().getDisplayMetrics().density;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // customScreenH is the screen height minus the status bar and a 50dp bar. With
                // density 2, a height of 1920px and a 50px status bar: 1920 - 50 - 100 = 1770. The
                // button then appears once the scroll offset passes 3540px, roughly two screens
                // down.
                int customScreenH = screenHeight - AndroidUtil.getStatusBarHeight(LabelQaListActivity.this) - (int) (50 * density);
                if (l > customScreenH * 2) {
                    createQuestion.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    // While the button shows, the scroll view gets a 46dp bottom margin; the else
                    // branch sets it back to 0. Both branches run on every scroll event.
                    lp.bottomMargin = (int) Util.dp2Px(LabelQaListActivity.this, 46);
                    scrollView.setLayoutParams(lp);
                } else {
                    createQuestion.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    lp.bottomMargin = 0;
                    scrollView.setLayoutParams(lp);
                }
            }
        });

        createQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionCreateActivity.showActivity(LabelQaListActivity.this);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks when no list is loaded or the position is past its end, for
                // example position 5 with only 5 items.
                if (qEntity == null || qEntity.list == null || qEntity.list.size() < (position + 1)) {
                    return;
                }
                QaDetailActivity.start(LabelQaListActivity.this, qEntity.list.get(position).question_id);

            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 100 carries a QALabelEntity and switches the screen to that tag. The tag
                // id and header text change, then setRefreshing starts the scroll view's refresh
                // so the list reloads under the new tag. The label field keeps its old value.
                case 100: {
                    QALabelEntity qaLabel = (QALabelEntity) msg.obj;
                    labelType = qaLabel.getTag_id();
                    refreshLabel(qaLabel.getValue());
                    scrollView.setRefreshing();
                    break;
                }

            }


        }
    };


    @Override
    public void initData() {
        // Missing extras give tag id 0 and a null label, and a null label hides the header
        // description.
        labelType = getIntent().getIntExtra("label_type", 0);
        label = getIntent().getStringExtra("label");
        refreshLabel(label);
        mAdapter = new LabelQaListAdapter(this, mHandler);
        listview.setAdapter(mAdapter);
        // Starts in the loading state; loadData later switches it to the list, the empty view or
        // the error view.
        loadingView.showLoading();
    }

    private void refreshLabel(String label) {
        mTvTitleTx.setText(label);
        // A null or empty label hides the header line. Otherwise the label is inserted into a
        // formatted string resource and the line is shown.
        if (TextUtils.isEmpty(label)) {
            headerLabelDesc.setVisibility(View.GONE);
        } else {
            headerLabelDesc.setText(String.format(getResources().getString(R.string.label_desc_below_label_list), label));
            headerLabelDesc.setVisibility(View.VISIBLE);
        }
    }
}
