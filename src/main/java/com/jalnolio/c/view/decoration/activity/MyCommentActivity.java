/*
 * Shows one review the user received and chooses between two requests based on the "dynamic_node"
 * launch extra. When that extra equals COMPLETE, getCompereRequestData runs; otherwise getNodeData
 * runs. Both requests fill the same content, score and evaluation views, the tag cloud and the
 * photo grid. Only the completion path hides the node and measure rows and inflates per-item score
 * rows into mLinCompere through setComplete. The node path makes those rows visible instead.
 * mListPhoto is shared between the response handlers and the grid click listener, so the tapped
 * position always matches the photos last loaded.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.EvaluateComment;
import com.jalnolio.c.entity.EvaluateCommentInfo;
import com.jalnolio.c.entity.EvaluateConfig;
import com.jalnolio.c.entity.ViewScore;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.jalnolio.c.view.decoration.adapter.CommentPhotoAdapter;
import com.jalnolio.c.view.decoration.adapter.TagBaseAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 被点评界面
 */
public class MyCommentActivity extends BaseActivity {

    /**
     * Used as the page name passed to the analytics page start and end calls in onResume and
     * onPause.
     */
    private static final String TAG = MyCommentActivity.class.getSimpleName();

    /**
     * Compared with the "dynamic_node" extra in initData: an equal value selects
     * getCompereRequestData, and any other value, including a missing one, selects getNodeData.
     */
    private static final String COMPLETE = "401000";

    /**
     * 被点评的进度
     */
    private LinearLayout mLinCompere;

    /**
     * 动态节点
     */
    private LinearLayout mLinNode;

    /**
     * 动态进度
     */
    private LinearLayout mLinMeasure;

    private Button mButtonBack;

    private TextView mTextViewTitle;

    /**
     * 我的点评的标签
     */
    private TagCloudLayout mCommentTagCloud;

    /**
     * 我的点评的评语
     */
    private TextView mTvContent;

    /**
     * 我的点评的相册
     */
    private GridView mCommentGrid;

    /**
     * 我的点评的装修阶段
     */
    private TextView mTvNodeName;

    /**
     * 我的点评的分数
     */
    private TextView mTvNumber;

    /**
     * 我的点评的阶段评价
     */
    private TextView mTvEvaluate;

    /**
     * 我的点评的相册适配器
     */
    private CommentPhotoAdapter mPhotoAdapter;

    /**
     * 我的点评的相片
     */
    private ArrayList<String> mListPhoto;

    private NiftyProgressBar mProgressbar;

    /**
     * Passed to the tag cloud in initWidget; its switch has no cases, so every message it receives
     * falls through with no effect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * The three extras are read back later: "comment" is sent as the id argument of both requests,
     * "name" becomes the stage title text, and "dynamic_node" decides which request initData
     * starts.
     */
    public static void showActivity(Context aty, String comment, String name, String dynamic_node) {
        Intent it = new Intent(aty, MyCommentActivity.class);
        it.putExtra("comment", comment);
        it.putExtra("name", name);
        it.putExtra("dynamic_node", dynamic_node);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // Order matters: views must be bound before initData sets text and attaches the adapter,
        // and initData creates mListPhoto before any grid click can read it.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonBack = (Button) findViewById(R.id.btnBack);
        mCommentTagCloud = (TagCloudLayout) findViewById(R.id.comment_container);
        mCommentTagCloud.setHandler(mHandler);
        mTvContent = (TextView) findViewById(R.id.comment_preview_content);
        mCommentGrid = (GridView) findViewById(R.id.comment_preview_grid);
        mTvNodeName = (TextView) findViewById(R.id.my_comment_name);
        mTvNumber = (TextView) findViewById(R.id.comment_preview_number);
        mTvEvaluate = (TextView) findViewById(R.id.comment_preview_evaluate);
        mLinCompere = (LinearLayout) findViewById(R.id.comment_preview_compere_lin);
        mLinNode = (LinearLayout) findViewById(R.id.node_lin);
        mLinMeasure = (LinearLayout) findViewById(R.id.measure_lin);
        // Created once and shared by both requests; each request shows it, and each of its
        // callbacks dismisses it.
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(
                getString(R.string.progress_bar_loading_text));
    }

    @Override
    public void initListener() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // position indexes mListPhoto, the same list handed to the photo adapter, so the viewer
        // opens on the picture that was tapped.
        mCommentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowReportActivity.start(MyCommentActivity.this, position, mListPhoto, "");
            }
        });
    }

    @Override
    public void initData() {
        mTextViewTitle.setText(getResources().getString(R.string.tv_my_comment));
        mListPhoto = new ArrayList<>();
        mPhotoAdapter = new CommentPhotoAdapter(this);
        mCommentGrid.setAdapter(mPhotoAdapter);
        mTvNodeName.setText(getIntent().getStringExtra("name"));
        // TextUtils.equals treats a null extra as unequal to COMPLETE, so a launch without
        // "dynamic_node" takes the node path.
        if (TextUtils.equals(getIntent().getStringExtra("dynamic_node"), COMPLETE)) {
            getCompereRequestData();
        } else {
            getNodeData();
        }
    }

    /**
     * 获取被点评过程的数据
     */
    private void getCompereRequestData() {
        mProgressbar.show();
        // Sends the current user code, the "comment" extra and the fixed "5" argument; the result
        // arrives in exactly one of the three callbacks below.
        API.me().measurementEvaluate(CC.getUCode(),
                getIntent().getStringExtra("comment"), "5")
                .go(new Callback<EvaluateComment>() {
                    @Override
                    public void onFinish(EvaluateComment evaluateComment) {
                        // The isFinishing check skips dismissing the dialog once the activity is
                        // closing, which can happen if the user leaves before the response
                        // arrives.
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        // A null result only dismisses the progress bar; the views keep their
                        // layout defaults.
                        if (evaluateComment != null) {
                            mTvContent.setText(evaluateComment.content);
                            mTvNumber.setText(evaluateComment.grade);
                            mTvEvaluate.setText(evaluateComment.evaluate);
                            // The completion result has no node or measure section, so both rows
                            // are hidden; getNodeData is the path that shows them.
                            mLinNode.setVisibility(View.GONE);
                            mLinMeasure.setVisibility(View.GONE);
                            // Clearing before adding makes the shared list hold only this
                            // response's images, which the grid click listener then indexes.
                            mListPhoto.clear();
                            mListPhoto.addAll(evaluateComment.images);
                            List<EvaluateConfig> mListCommnet = getTagList(evaluateComment.evaluate_label);
                            // The tag adapter is replaced only when at least one label exists;
                            // with no labels the tag cloud keeps whatever adapter it already had.
                            if (mListCommnet != null && mListCommnet.size() > 0) {
                                TagBaseAdapter mCommentAdapter = new TagBaseAdapter(
                                        MyCommentActivity.this, mListCommnet);
                                mCommentTagCloud.setAdapter(mCommentAdapter);
                            }
                            /** 完结评分 **/
                            List<EvaluateCommentInfo> mCompere = evaluateComment.score_detail;
                            // Only this path fills mLinCompere, rebuilding it from score_detail.
                            setComplete(mCompere, mLinCompere);
                            // The adapter is given the list only when it has photos; with zero
                            // images the grid keeps its current contents.
                            if (mListPhoto != null && mListPhoto.size() > 0) {
                                mPhotoAdapter.setList(mListPhoto);
                            }
                        }
                    }


                    // A server-reported failure shows the server's message as a long toast before
                    // dismissing the progress bar.
                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showLongToast(MyCommentActivity.this, message);
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        // The timeout flag is not examined, so a timeout and a missing connection
                        // show the same toast.
                        ToastUtil.showLongToast(MyCommentActivity.this, "暂无网络，请稍后重试");
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取阶段评价的数据
     */
    private void getNodeData() {
        // Same progress and dismissal pattern as getCompereRequestData, but uses the viewScore
        // request, which takes only the user code and the "comment" extra.
        mProgressbar.show();
        API.me().viewScore(CC.getUCode(), getIntent().getStringExtra("comment"))
                .go(new Callback<ViewScore>() {
                    @Override
                    public void onFinish(ViewScore viewScore) {
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        if (viewScore != null) {
                            // Node results show the node and measure rows that the completion path
                            // hides.
                            mLinNode.setVisibility(View.VISIBLE);
                            mLinMeasure.setVisibility(View.VISIBLE);
                            mTvContent.setText(viewScore.score_content);
                            mTvNumber.setText(viewScore.score_node);
                            mTvEvaluate.setText(viewScore.score_desc);
                            mListPhoto.clear();
                            mListPhoto.addAll(viewScore.score_img);
                            // Labels come from score_label here, not evaluate_label, but are
                            // converted the same way.
                            List<EvaluateConfig> mListCommnet = getTagList(viewScore.score_label);
                            if (mListCommnet != null && mListCommnet.size() > 0) {
                                TagBaseAdapter mCommentAdapter = new TagBaseAdapter(MyCommentActivity.this, mListCommnet);
                                mCommentTagCloud.setAdapter(mCommentAdapter);
                            }
                            if (mListPhoto != null && mListPhoto.size() > 0) {
                                mPhotoAdapter.setList(mListPhoto);
                            }
                        }
                    }


                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showLongToast(MyCommentActivity.this, message);
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        ToastUtil.showLongToast(MyCommentActivity.this, "暂无网络，请稍后重试");
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                    }
                });
    }

    /**
     * Wraps each label string in an EvaluateConfig with id 0 so TagBaseAdapter can display plain
     * strings. For example, ["a","b"] gives two configs named "a" and "b", both with id 0. Null or
     * empty input returns an empty list, never null, so callers only need the size check.
     */
    private List<EvaluateConfig> getTagList(List<String> mString) {
        List<EvaluateConfig> mList = new ArrayList<>();
        if (mString != null && mString.size() > 0) {
            for (int i = 0; i < mString.size(); i++) {
                EvaluateConfig mEvaluateConfig = new EvaluateConfig();
                mEvaluateConfig.id = 0;
                mEvaluateConfig.label_name = mString.get(i);
                mList.add(mEvaluateConfig);
            }
        }
        return mList;
    }

    /**
     * 完结评价设置
     *
     * @param complete
     * @param mLinear
     */
    private void setComplete(List<EvaluateCommentInfo> complete,
                             LinearLayout mLinear) {
        // Clearing first keeps repeated calls from stacking rows; a null or empty list leaves the
        // container empty.
        mLinear.removeAllViews();
        if (complete != null && complete.size() > 0) {
            for (int i = 0; i < complete.size(); i++) {
                // Each entry inflates one item_complete_score row, filled with its name, describe
                // and score, so three entries give three rows in list order.
                View mView = LayoutInflater.from(this).inflate(
                        R.layout.item_complete_score, null);
                TextView mTvname = (TextView) mView
                        .findViewById(R.id.complete_score_name);
                TextView mTvContent = (TextView) mView
                        .findViewById(R.id.complete_score_tv);
                TextView mTvScore = (TextView) mView
                        .findViewById(R.id.comment_preview_number);
                mTvname.setText(complete.get(i).name);
                mTvContent.setText(complete.get(i).describe);
                mTvScore.setText(complete.get(i).score);
                mLinear.addView(mView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period is recorded as one page view.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
