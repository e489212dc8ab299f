/*
 * Shows the paged replies under one comment of a case and lets the user post a new reply. onCreate
 * reads the case, comment and reply ids from the Intent built by start, and closes at once if the
 * case or comment id is empty; otherwise it builds the views, wires the listeners and loads page
 * 1. getReplyList fetches the current page and merges it into mReplyList, and pull gestures change
 * page before calling it. sendComment posts the trimmed text against mReplyId, which a click on an
 * ivReply view replaces with that view's tag, then reloads from page 1.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ReplyInfo;
import com.jalnolio.c.entity.ReplyInfoList;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.adapter.CommentReplyAdapter;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CommentReplyActivity.class.getSimpleName();
    private EditText edEdit;
    private TextView tvSubmit;
    private TextView tvRemainChatCount;
    private ImageView ivBack;
    private PullToRefreshListView prListView;
    private CommentReplyAdapter mAdapter;

    /**
     * Id of the reply being answered; onCreate overwrites this default with the reply_id extra,
     * which is null if the Intent lacks it.
     */
    private String mReplyId = "";
    private String mCaseId;
    private String mCommentId;
    /**
     * 1-based page number sent with every list request; pull-up raises it before fetching, and
     * empty or failed results lower it back so it stays on the last page that loaded.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Base for the remaining-characters counter, which shows this value minus the trimmed input
     * length.
     */
    private int mRemainChatCount = 150;
    private String mUCode;

    /**
     * Replies gathered across all loaded pages; it is cleared only when a page-1 result arrives
     * and is handed whole to the adapter each time.
     */
    private List<ReplyInfo> mReplyList = new ArrayList<ReplyInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUCode = AccountManager.getInstance().getUcode();
        mCaseId = getIntent().getStringExtra("case_id");
        mCommentId = getIntent().getStringExtra("comment_id");
        mReplyId = getIntent().getStringExtra("reply_id");
        // Both ids are sent with the list request and the reply post, so without them the activity
        // ends before setContentView and the init methods never run.
        if (TextUtils.isEmpty(mCaseId) || TextUtils.isEmpty(mCommentId)) {
            finish();
        } else {
            setContentView(R.layout.activity_comment_reply);
            initWidget();
            initListener();
            initData();
        }
    }

    public static void start(Context mContext, String caseId, String commentId, String reply_id) {
        Intent intent = new Intent(mContext, CommentReplyActivity.class);
        intent.putExtra("case_id",caseId);
        intent.putExtra("comment_id",commentId);
        intent.putExtra("reply_id",reply_id);
        mContext.startActivity(intent);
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
        edEdit.setOnClickListener(this);
        edEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means surrounding spaces are not counted: "  hi " gives 2, so the
                // counter shows 148; the shown count goes negative past 150 characters.
                int length = s.toString().trim().length();
                tvRemainChatCount.setText(String.valueOf(mRemainChatCount - length));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        prListView.setLastUpdateTimeTag(TAG);
        prListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restart at the first page; onFinish then clears the old list before adding the
                // new result.
                page = 1;
                getReplyList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is advanced before the request, and each callback moves it back if nothing
                // usable came back.
                page++;
                getReplyList(false);
            }

        });
    }

    @Override
    public void initData() {
        mAdapter = new CommentReplyAdapter(this, this);
        this.prListView.setAdapter(mAdapter);
        // Only this first load passes true to show the progress bar; pull-triggered loads pass
        // false.
        getReplyList(true);
    }

    private void getReplyList(boolean isShowBar) {
        if (isShowBar)
            showBar();
        API
                .me()
                .replyList(mUCode, mCommentId, String.valueOf(pageSize), String.valueOf(page))
                .go(new Callback<ReplyInfoList>() {

                    @Override
                    public void onFinish(ReplyInfoList replyInfoList) {
                        // Runs first on every outcome so the bar and both pull indicators are
                        // always cleared.
                        reset();
                        if (page == 1) {
                            // The old list stays on screen until the page-1 response arrives, so a
                            // failed refresh keeps it.
                            mReplyList.clear();
                        }
                        if (replyInfoList == null || replyInfoList.sub == null
                                || replyInfoList.sub.size() == 0) {
                            // 已经到底了
                            if (page > 1) {
                                // An empty page means the end was passed: after an empty page 3,
                                // page drops to 2, so the next pull-up asks for page 3 again.
                                page--;
                            }
                        } else {
                            mReplyList.addAll(replyInfoList.sub);
                        }
                        mAdapter.setList(mReplyList);
                        // 判断是否有更多评论，有些要下拉加载
                        if (replyInfoList != null
                                && mReplyList.size() < Integer.valueOf(replyInfoList.sub_count).intValue()) {
                            // Pull-up stays on only while fewer replies are loaded than the
                            // server's sub_count: 40 of 45 gives BOTH, 45 of 45 allows pull-down
                            // only.
                            prListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            prListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        reset();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showLongToast(CommentReplyActivity.this, msg);
                        }
                        // Undo the increment made by pull-up so a retry requests the same page.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        reset();
                        ToastUtil.showError(isTimeout);
                        // Same rollback as for a server error.
                        if (page > 1) {
                            page--;
                        }
                    }

                    // Shared by all three callbacks so each outcome clears the same indicators.
                    private void reset() {
                        dismissBar();
                        prListView.onRefreshComplete();
                        prListView.onLoadMoreComplete();
                    }
                });
    }

    private void sendComment() {
        AccountManager.getInstance();
        // A guest gets a toast and the login screen; the typed text stays in the field for after
        // login.
        if (!AccountManager.hasLogin()) {
            Toast.makeText(this, "您还没有登录", Toast.LENGTH_LONG).show();
            LoginActivity.start(this, -1, "");
        } else {
            String str = edEdit.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                ToastUtil.showLongToast(CommentReplyActivity.this, "评论内容不能为空");
            } else {
                showBar();
                // Re-read so a login made after onCreate is used for this post and for the reload
                // that follows it.
                mUCode = AccountManager.getInstance().getUcode();
                API.me().commentReply(mUCode, mCommentId, mReplyId, str, mCaseId)
                        .go(new Callback<String>() {

                            @Override
                            public void onFinish(String info) {
                                dismissBar();
                                ToastUtil.showLongToast(CommentReplyActivity.this, info);
                                // Clearing the field also resets the counter through the
                                // TextWatcher.
                                edEdit.setText("");
                                // After a successful post the whole list is rebuilt from the first
                                // page, with the progress bar shown.
                                page = 1;
                                getReplyList(true);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                dismissBar();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showLongToast(CommentReplyActivity.this, msg);
                                }
                            }

                            @Override
                            public void onNetworkError(boolean isTimeout) {
                                dismissBar();
                                ToastUtil.showError(isTimeout);
                            }
                        });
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
            case R.id.ivReply:
                // The tapped view's tag must hold the reply id as a String; later posts answer
                // that reply until another is picked.
                mReplyId = (String) v.getTag();
                // Focus is forced onto the input before showSoftInput, which acts on the focused
                // view.
                edEdit.setFocusable(true);
                edEdit.setFocusableInTouchMode(true);
                edEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)getApplicationContext()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edEdit, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG so the analytics page time is
        // measured.
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
