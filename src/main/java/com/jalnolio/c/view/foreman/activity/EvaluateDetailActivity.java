/*
 * Shows one customer evaluation of a foreman, loaded from the server by the evaluate_id in the
 * launching intent. onCreate finishes at once when the id is empty; otherwise initData triggers
 * onRefresh, which shows the loading state and calls requestData. A successful non-null response
 * goes to fillData. fillData hides each section that has no data, rebuilds the follow-up comment
 * and reply lists, and fills the rating block only when the overall score is non-zero. The loaded
 * evaluation is kept in mEvaluateInfo so that image taps can open the full image list.
 */
package com.jalnolio.c.view.foreman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.AddEvaluate;
import com.jalnolio.c.entity.ChiefEvaluateInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.c.view.adapter.ImageViewAdapter;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.FlowLayout;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.common.view.NetworkActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EvaluateDetailActivity extends NetworkActivity implements View.OnClickListener {

    private static final String TAG = EvaluateDetailActivity.class.getSimpleName();

    private Button btnBack;
    private PullToRefreshScrollView prScrollView;

    private TextView tvMainComment;
    private FlowLayout flCommentLabel;
    private GridViewForScrollView gvImages;

    private LinearLayout llExtendsComment;
    private LinearLayout llForemanReply;

    private TextView tvComprehensive;
    private TextView tvPersonCount;
    private TextView tvMeasureService;
    private TextView tvFitmentQuality;
    private TextView tvServiceAttitude;
    private TextView tvConstructProcess;
    private TextView tvBuildManager;
    private TextView tvOfferAccuracy;

    private ImageViewAdapter imgAdapter;
    private String mEvaluateId;

    private ChiefEvaluateInfo mEvaluateInfo;

    /**
     * 启动当前activity的方法
     */
    public static void start(Context context, String evaluate_id) {
        Intent starter = new Intent(context, EvaluateDetailActivity.class);
        // The extra key must match the one read back in onCreate.
        starter.putExtra("evaluate_id", evaluate_id);
        context.startActivity(starter);
    }

    @Override
    public int getContainerId() {
        // Container id returned to NetworkActivity; this class switches states through
        // showLoading, removeAll and showLoadError.
        return R.id.rlLoading;
    }

    @Override
    public void onRefresh() {
        // initData also routes through here, so the first load and every later refresh show the
        // loading state before the request.
        showLoading();
        requestData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvaluateId = getIntent().getStringExtra("evaluate_id");
        // Without an id nothing can be requested, so the activity closes before setting a layout,
        // and the widget fields stay null in that case.
        if (TextUtils.isEmpty(mEvaluateId)) {
            finish();
            LogUtil.i(TAG, "evaluate_id is null");
        } else {
            setContentView(R.layout.activity_evaluate_detail);
            initWidget();
            initListener();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking keyed by TAG; the start here pairs with the end in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        btnBack = (Button) findViewById(R.id.btnBack);
        prScrollView = (PullToRefreshScrollView) findViewById(R.id.prScrollView);
        prScrollView.setLastUpdateTimeTag("StarForemanActivity");
        llExtendsComment = (LinearLayout) findViewById(R.id.llExtendsComment);
        llForemanReply = (LinearLayout) findViewById(R.id.llForemanReply);
        flCommentLabel = (FlowLayout) findViewById(R.id.flCommentLabel);
        tvMainComment = (TextView) findViewById(R.id.tvMainComment);
        gvImages = (GridViewForScrollView) findViewById(R.id.gvImages);
        imgAdapter = new ImageViewAdapter(this);
        gvImages.setAdapter(imgAdapter);
        tvComprehensive = (TextView) findViewById(R.id.tvComprehensive);
        tvPersonCount = (TextView) findViewById(R.id.tvPersonCount);
        tvMeasureService = (TextView) findViewById(R.id.tvMeasureService);
        tvFitmentQuality = (TextView) findViewById(R.id.tvFitmentQuality);
        tvServiceAttitude = (TextView) findViewById(R.id.tvServiceAttitude);
        tvConstructProcess = (TextView) findViewById(R.id.tvConstructProcess);
        tvBuildManager = (TextView) findViewById(R.id.tvBuildManager);
        tvOfferAccuracy = (TextView) findViewById(R.id.tvOfferAccuracy);
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps before data has loaded or when the evaluation has no images.
                // Otherwise the tapped position and the whole list go to the image viewer.
                if (mEvaluateInfo == null || mEvaluateInfo.images == null || mEvaluateInfo.images.size() == 0)
                    return;
                ImageActivity.showActivity(EvaluateDetailActivity.this, position, (ArrayList) mEvaluateInfo.images);
            }
        });
    }

    @Override
    public void initData() {
        onRefresh();
    }

    private void requestData() {
        String ucode = AccountManager.getInstance().getUcode();
        API.me().chiefEvaluateInfo(ucode, mEvaluateId).go(new com.talmevan.engine.Callback<ChiefEvaluateInfo>() {
            @Override
            public void onFinish(ChiefEvaluateInfo chiefEvaluateInfo) {
                // removeAll is called whether or not the result is null; a null result leaves the
                // content views unfilled.
                removeAll();
                if (chiefEvaluateInfo != null) {
                    fillData(chiefEvaluateInfo);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Server failures and network failures switch to the same load-error state.
                showLoadError();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                showLoadError();
            }
        });
    }

    private void fillData(ChiefEvaluateInfo evaluate) {
        // Kept for the image click handler, which reads the images from this field.
        mEvaluateInfo = evaluate;
        // Each optional section below is hidden when its data is null or empty.
        if (evaluate.custom_label == null || evaluate.custom_label.size() == 0) {
            flCommentLabel.setVisibility(View.GONE);
        } else {
            flCommentLabel.setTags(evaluate.custom_label, null);
        }

        if (TextUtils.isEmpty(evaluate.content))
            tvMainComment.setVisibility(View.GONE);
        else
            tvMainComment.setText(evaluate.content);

        if (evaluate.images == null || evaluate.images.size() == 0) {
            gvImages.setVisibility(View.GONE);
        } else {
            imgAdapter.setList(evaluate.images);
        }

        if (evaluate.add_evaluate == null || evaluate.add_evaluate.size() == 0) {
            llExtendsComment.setVisibility(View.GONE);
        } else {
            // Rows are cleared before rebuilding, so a second fillData after a refresh does not
            // duplicate follow-up comments. The section is made visible again in case an earlier
            // response hid it.
            llExtendsComment.removeAllViews();
            llExtendsComment.setVisibility(View.VISIBLE);
            for (int i = 0; i < evaluate.add_evaluate.size(); i++) {
                AddEvaluate addEvaluate = evaluate.add_evaluate.get(i);
                View extendsView = LayoutInflater.from(this).inflate(R.layout.item_comment_extends, null);
                TextView tvDate = (TextView) extendsView.findViewById(R.id.tvDate);
                TextView tvExtendsContent = (TextView) extendsView.findViewById(R.id.tvExtendsContent);
                // Lets the follow-up text wrap over several lines.
                tvExtendsContent.setSingleLine(false);
                tvDate.setText(addEvaluate.add_time);
                tvExtendsContent.setText(addEvaluate.content);
                llExtendsComment.addView(extendsView);
            }
        }

        // When replay is present, its content list is checked for null before it is read.
        if (evaluate.replay == null || evaluate.replay.content == null || evaluate.replay.content.size() == 0) {
            llForemanReply.setVisibility(View.GONE);
        } else {
            // Uses the same clear-and-rebuild pattern as the follow-up comments, with one row per
            // reply entry.
            llForemanReply.removeAllViews();
            llForemanReply.setVisibility(View.VISIBLE);
            for (int i = 0; i < evaluate.replay.content.size(); i++) {
                AddEvaluate reply = evaluate.replay.content.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_comment_foreman_reply, null);
                TextView tvDate = (TextView) view.findViewById(R.id.tvReplyTime);
                TextView tvExtendsContent = (TextView) view.findViewById(R.id.tvReplyContent);
                tvDate.setText(reply.add_time);
                tvExtendsContent.setText(reply.content);
                llForemanReply.addView(view);
            }
        }

        // A missing score, or a zero written as "0" or "0.0", hides both rating blocks and returns
        // before any rating text is set. For example, "4.5" continues to the lines below, while
        // "0.0" stops here.
        if (TextUtils.isEmpty(evaluate.chief_score) || "0.0".equals(evaluate.chief_score) || "0".equals(evaluate.chief_score)) {
            findViewById(R.id.llSynthesis).setVisibility(View.GONE);
            findViewById(R.id.tlGrade).setVisibility(View.GONE);
            return;
        }

        tvComprehensive.setText(evaluate.chief_score);
        String numTempStr;
        // The count falls back to "0" when it is empty or the literal text "null", so that word
        // never reaches the label. For example, a sum_num of "12" is shown as 12 followed by the
        // fixed suffix.
        if (TextUtils.isEmpty(evaluate.sum_num) || "null".equals(evaluate.sum_num)) {
            numTempStr = "0";
        } else
            numTempStr = evaluate.sum_num;

        tvPersonCount.setText(numTempStr + "人评价");
        // Each rating is formatted into a string resource with one argument, and the result is
        // parsed as HTML so that markup in the resource is rendered.
        tvMeasureService.setText(Html.fromHtml(getString(R.string.fd_measure_service, evaluate.measurement)));
        tvFitmentQuality.setText(Html.fromHtml(getString(R.string.fd_fitment_quality, evaluate.decoration)));
        tvServiceAttitude.setText(Html.fromHtml(getString(R.string.fd_service_attitude, evaluate.serve)));
        tvConstructProcess.setText(Html.fromHtml(getString(R.string.fd_construct_process, evaluate.schedule)));
        tvBuildManager.setText(Html.fromHtml(getString(R.string.fd_build_manager, evaluate.manage)));
        tvOfferAccuracy.setText(Html.fromHtml(getString(R.string.fd_offer_accuracy1, evaluate.accurate)));

    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
        }
    }
}
