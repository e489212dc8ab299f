/*
 * Shows the paged comment list for one case and lets the user post a new comment to it. onCreate
 * reads the case id from the launching intent and closes at once if it is empty; otherwise it
 * finds the views, attaches listeners and starts the first load. getComments fetches page `page`
 * of `pageSize` items, and mCommentList gathers every page and is handed whole to the adapter. The
 * pull gestures move `page`, and it is rolled back when a later page comes back empty or fails. A
 * successful post clears the input, returns to page 1 and reloads.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseComment;
import com.jalnolio.c.entity.CaseComments;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.adapter.ForemanCommentAdapter;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 施工员评价
 *
 */
public class ForemanCommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ForemanCommentActivity.class.getSimpleName();

    private PullToRefreshListView prListView;
    private ForemanCommentAdapter mAdapter;
    private EditText edEdit;
    private TextView tvSubmit;
    private TextView tvRemainChatCount;
    private ImageView ivBack;

    /**
     * One-based page number: page 1 replaces the list, and any higher page is appended to it.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Used only to compute the countdown shown in tvRemainChatCount.
     */
    private int mRemainChatCount = 150;


    private String mCaseId;
    /**
     * Captured once in onCreate and read again in sendComment just before posting, since the user
     * may log in from this screen after it opens.
     */
    private String mUCode;

    /**
     * Holds every loaded page in order; the adapter gets this same list after each response.
     */
    private List<CaseComment> mCommentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUCode = AccountManager.getInstance().getUcode();
        mCaseId = getIntent().getStringExtra("case_id");
        // Without a case id nothing can be loaded, so the activity finishes before setContentView
        // and none of the view fields are ever set.
        if (TextUtils.isEmpty(mCaseId)) {
            finish();
        } else {
            setContentView(R.layout.activity_forman_comment);

            initWidget();
            initListener();
            initData();
        }
    }

    /**
     * Only entry point shown; caseId is stored under "case_id", the key onCreate reads, and it
     * must be non-empty or the screen closes at once.
     */
    public static void start(Context context, String caseId) {
        Intent intent = new Intent(context, ForemanCommentActivity.class);
        intent.putExtra("case_id", caseId);
        context.startActivity(intent);
    }

    @Override
    public void initWidget() {
        edEdit = (EditText) findViewById(R.id.edEdit);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvRemainChatCount = (TextView) findViewById(R.id.tvRemainChatCount);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        prListView = (PullToRefreshListView) findViewById(R.id.prListView);
    }

    @Override
    public void initListener() {
        // A tap on the field goes to onClick, which makes it focusable and opens the soft
        // keyboard.
        edEdit.setOnClickListener(this);
        edEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Counts trimmed text, so surrounding spaces are free: "  ab " gives length 2 and
                // shows 148. The shown number goes negative past 150 characters.
                int length = s.toString().trim().length();
                int num = mRemainChatCount - length;
                tvRemainChatCount.setText(String.valueOf(num));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        prListView.setLastUpdateTimeTag(TAG);
        prListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page; the list's own pull indicator shows
                // progress, so no progress bar is requested.
                page = 1;
                getComments(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; getComments moves it back if the page
                // is empty or fails, so the next pull retries the same page.
                page++;
                getComments(false);
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new ForemanCommentAdapter(this);
        prListView.setAdapter(mAdapter);
        prListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the reply screen for the tapped comment, passing its case_id and its
                // comment_id in both of the last two arguments.
                CaseComment cmt=(CaseComment)parent.getAdapter().getItem(position);
                CommentReplyActivity.start(ForemanCommentActivity.this,cmt.case_id,cmt.comment_id,cmt.comment_id);

            }
        });
        // The first load shows the progress bar because the list has no pull indicator active yet.
        getComments(true);
    }

    private void getComments(boolean isShowBar) {
        if (isShowBar) {
            showBar();
        }
        // Every callback below calls reset first, which clears the progress bar and both pull
        // indicators, whichever one started the load.
        API.me().getCaseComments(mUCode, mCaseId, String.valueOf(pageSize), String.valueOf(page)).go(new Callback<CaseComments>() {
            @Override
            public void onFinish(CaseComments caseComments) {

                reset();
                // The old list is cleared only after the response arrives, so it stays visible
                // while page 1 reloads.
                if (page == 1) {
                    mCommentList.clear();
                }
                if (caseComments == null || caseComments.comment_list == null || caseComments.comment_list.size() == 0) {

                    // An empty later page undoes the increment: from page 3, a pull-up asks for
                    // page 4 and, if it is empty, page goes back to 3.
                    if (page > 1) {
                        page--;
                    }
                } else {
                    mCommentList.addAll(caseComments.comment_list);
                }
                // Runs even when nothing was added, so a page 1 with no results shows an empty
                // list.
                mAdapter.setList(mCommentList);

                // Pull-up stays on only while fewer items are loaded than the total in count: 20
                // loaded of 45 keeps BOTH, and 45 of 45 leaves pull-down only. count is parsed
                // with Integer.valueOf, so it must be a decimal integer string.
                if (caseComments != null && mCommentList.size() < Integer.valueOf(caseComments.count)) {
                    prListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    prListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            }

            @Override
            public void onError(int code, String message) {
                reset();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ForemanCommentActivity.this, message);
                }
                // Same rollback as for an empty page, so a failed pull-up can be retried with the
                // same page number.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onNetworkError(boolean timeout) {
                reset();
                ToastUtil.showError(timeout);
                if (page > 1) {
                    page--;
                }

            }

            private void reset() {
                dismissBar();
                prListView.onRefreshComplete();
                prListView.onLoadMoreComplete();
            }
        });
    }

    /**
     * Posting needs a login, a non-empty trimmed text and a pass from
     * TypeConvertTextUtil.hasContent. If not logged in, it shows a toast and opens login instead.
     */
    private void sendComment() {
        if (!AccountManager.getInstance().hasLogin()) {
            ToastUtil.showLongToast(this, R.string.toast_you_no_login);
            LoginActivity.start(this, -1, "");
        } else {
            String content = edEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(content) && TypeConvertTextUtil.hasContent(content)) {
                showBar();
                mUCode=AccountManager.getInstance().getUcode();
                API.me().caseComment(mUCode,mCaseId,content,"","").go(new Callback<String>() {
                    @Override
                    public void onFinish(String s) {
                        dismissBar();
                        // The string returned by the server is shown as the success message.
                        ToastUtil.showLongToast(ForemanCommentActivity.this, s);
                        edEdit.setText("");
                        // Returning to page 1 with the bar rebuilds the list from scratch instead
                        // of appending to pages already loaded.
                        page=1;
                        getComments(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissBar();
                       if(!TextUtils.isEmpty(message))
                       {
                           ToastUtil.showLongToast(ForemanCommentActivity.this, message);
                       }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        dismissBar();
                        ToastUtil.showError(timeout);

                    }
                });
            } else {
                ToastUtil.showLongToast(this, R.string.toast_please_input_comment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmit:
                sendComment();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.edEdit:
                // Focus is enabled before it is requested so the keyboard can attach to the field
                // when it is tapped.
                edEdit.setFocusable(true);
                edEdit.setFocusableInTouchMode(true);
                edEdit.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getApplicationContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edEdit, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is keyed by TAG; onPause ends the same page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
