/*
 * Shows the comments on one dynamic and lets the user post a new one. startActivity puts the
 * contract, dynamic and foreman ids into the intent and stores the caller's callback in a static
 * field. initPost loads the comment list for the dynamic id, both at start and on pull-down;
 * postData checks the input, sends it with all three ids and the city code, then reloads through
 * initPost and reports one new comment through the static callback. The back button and the back
 * key both go through setClose, which asks for confirmation only when the input box holds text.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicComment;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.util.AmountTextWatcher;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.decoration.adapter.CasesCommentAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CasesCommentActivity extends BaseActivity {
    private static final String TAG = CasesCommentActivity.class.getSimpleName();
    /**
     * The limit is handed to AmountTextWatcher together with the counter TextView and the EditText
     * in initData.
     */
    private static final int MAX_NUMBER = 50;
    private TextView mTextViewTitle;
    private Button mButtonBack;
    private PullToRefreshListView mListView;
    private Button mButtonRelease;
    private EditText mEditTextComment;
    private TextView mTextViewNummber;
    /**
     * Cleared and refilled on each successful load; the adapter is given this same list object.
     */
    private List<DynamicComment> mList = new ArrayList<DynamicComment>();
    private CasesCommentAdapter adapter;
    private View ViewNoData;
    private View ViewNoNetwork;
    private NiftyProgressBar mProgressbar;
    private RelativeLayout mRlHaveComment;
    private LinearLayout mLinNoData;
    public SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    /**
     * Static, so it belongs to the class rather than to one screen: startActivity overwrites it on
     * each call, it outlives the activity, and every instance reports to the most recently stored
     * callback.
     */
    private static Callback<Integer> callback;

    /**
     * Only dynamic_id is used for loading; all three extras are sent when posting.
     */
    public static void startActivity(Context aty, String contract_id, String chief_id, String dynamic_id, Callback<Integer> callback1) {
        Intent it = new Intent(aty, CasesCommentActivity.class);
        it.putExtra("contract_id", contract_id);
        it.putExtra("dynamic_id", dynamic_id);
        it.putExtra("chief_id", chief_id);
        callback = callback1;
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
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
        mListView = (PullToRefreshListView) findViewById(R.id.lvList);
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mEditTextComment = (EditText) findViewById(R.id.comment_bottom_ed);
        mButtonRelease = (Button) findViewById(R.id.comment_bottom_btn);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mTextViewNummber = (TextView) findViewById(R.id.comment_bottom_num);
        mRlHaveComment = (RelativeLayout) findViewById(R.id.comment_have_data);
        mLinNoData = (LinearLayout) findViewById(R.id.comment_no_data);
        ViewNoData = LayoutInflater.from(this).inflate(R.layout.view_currency_no_data, null);
        ViewNoNetwork = LayoutInflater.from(this).inflate(R.layout.view_currency_no_network, null);
        mListView.setLastUpdateTimeTag("CasesCommentActivity");
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));


    }

    @Override
    public void initListener() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断输入框是否有输入内容
                setClose();
            }
        });
        // Only the pull-down handler does anything, so the list has no paging: each pull-down
        // reloads the full list.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initPost();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mButtonRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });

    }

    @Override
    public void initData() {


        mTextViewTitle.setText(getResources().getString(R.string.tv_comment_title));
        // The watcher receives the counter view, the 50-character limit, the EditText and this
        // activity.
        mEditTextComment.addTextChangedListener(new AmountTextWatcher(mTextViewNummber, MAX_NUMBER, mEditTextComment, this));
        adapter = new CasesCommentAdapter(this);
        mListView.setAdapter(adapter);
        // The guard keeps the first load from calling show on a progress bar that is already
        // visible.
        if (!mProgressbar.isShowing())
            mProgressbar.show();
        initPost();

    }

    private void initPost() {
        // Always loads the whole comment list for the dynamic id from the intent.
        API.me().CommentDynamic(CC.getUCode(),getIntent().getStringExtra("dynamic_id")).go(new Callback<List<DynamicComment>>() {
            @Override
            public void onFinish(List<DynamicComment> dynamicComments) {
                mList.clear();
                mListView.onRefreshComplete();
                // Only a non-empty result switches from the no-data layout to the list; a null or
                // empty result leaves both visibility and the adapter unchanged.
                if (dynamicComments != null && dynamicComments.size() > 0) {
                    mRlHaveComment.setVisibility(View.VISIBLE);
                    mLinNoData.setVisibility(View.GONE);
                    mList.addAll(dynamicComments);
                    adapter.setList(mList);
                }
                // The input box is cleared after every successful load, so text typed before a
                // pull-down refresh is lost.
                mEditTextComment.setText("");
                // This dismissal also ends the progress bar that postData shows, because its
                // success path leaves the bar up and hands control to initPost.
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
            }

            @Override
            public void onError(int code, String message) {
                mListView.onRefreshComplete();
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
                ToastUtil.showLongToast(CasesCommentActivity.this, message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                mListView.onRefreshComplete();
                if (!isFinishing() && mProgressbar != null)
                    mProgressbar.dismiss();
                ToastUtil.showLongToast(CasesCommentActivity.this, "暂无网络，请稍后重试");
            }
        });
    }

    private void postData() {
        // Empty text and text that TypeConvertTextUtil.hasContent rejects get the same prompt,
        // and nothing is sent.
        if (TextUtils.isEmpty(mEditTextComment.getText().toString()))
            ToastUtil.showLongToast(CasesCommentActivity.this, "请输入评论内容");
        else if (!TypeConvertTextUtil.hasContent(mEditTextComment.getText().toString())) {
            ToastUtil.showLongToast(CasesCommentActivity.this, "请输入评论内容");
        } else {
            // On success the bar stays up until the reload started by initPost finishes; only the
            // two failure paths below dismiss it directly.
            mProgressbar.show();
            API.me().commitComment(CC.getUCode(), getIntent().getStringExtra("contract_id"),
                    getIntent().getStringExtra("dynamic_id"), this.getIntent().getStringExtra("chief_id"),
                    CC.getCityCode(), mEditTextComment.getText().toString()).go(new Callback<String>() {
                @Override
                public void onFinish(String s) {
                    mEditTextComment.setText("");
                    // Reloading fetches the new comment together with the rest, because posting
                    // returns only a string and nothing is added to the list locally.
                    initPost();
                    // The callback may be null when the caller passed none, so the check is
                    // needed.
                    if (callback != null)
                        callback.onFinish(1); // one new comment per post; the caller adds it to its count
                }

                @Override
                public void onError(int code, String message) {
                    if (!isFinishing() && mProgressbar != null)
                        mProgressbar.dismiss();
                    ToastUtil.showLongToast(CasesCommentActivity.this, message);
                }

                @Override
                public void onNetworkError(boolean timeout) {
                    if (!isFinishing() && mProgressbar != null)
                        mProgressbar.dismiss();
                    ToastUtil.showLongToast(CasesCommentActivity.this, "暂无网络，请稍后重试");
                }
            });
        }

    }

    /**
     * 监听Back键按下事件:
     * 返回值表示是否能完全处理该事件,
     * 在此处返回false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is skipped, so closing happens only through setClose.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setClose();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setClose() {
        // TextUtils.isEmpty tests only for zero length: two spaces have length 2, so they open the
        // confirmation dialog instead of closing at once.
        if (TextUtils.isEmpty(mEditTextComment.getText().toString()))
            finish();
        else {
            // The OK button finishes the activity; no cancel handler is attached here, so
            // cancelling leaves the input as it was.
            NiftyDialog.newInstance(this).withMessage("您确定要放弃吗？").withBtnOKText("确认").withBtnCancelText("取消").withBtnOkClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }

    }
}
