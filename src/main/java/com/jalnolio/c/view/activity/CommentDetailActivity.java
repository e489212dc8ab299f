/*
 * Shows a comment detail screen with a back button, an image grid and six rating lines. Each
 * rating line is filled with the fixed value 3.5 through its own format string. Tapping a grid
 * image opens ImageActivity at the tapped position.
 */
package com.jalnolio.c.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.adapter.ImageViewAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.GridViewForScrollView;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own click listener and grid-item listener; initListener wires both.
 */
public class CommentDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CommentDetailActivity.class.getSimpleName();
    private Button btnBack;
    private TextView tvTitle;
    private TextView tvMainContent, tvComprehensive, tvPersonCount, tvMeasureService, tvFitmentQuality, tvServiceAttitude, tvConstructProcess,
            tvBuildManager, tvOfferAccuracy;
    private GridViewForScrollView gvImages;

    private ImageViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; the view, listener and data setup sit in the BaseActivity
        // init hooks below.
        setContentView(R.layout.activity_comment_detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing runs from onResume to onPause here, while ChatActivity ends it in
        // onStop.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The field tvMainContent is bound to the layout id tvMainComment.
        tvMainContent = (TextView) findViewById(R.id.tvMainComment);
        gvImages = (GridViewForScrollView) findViewById(R.id.gvImages);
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
        gvImages.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Each rating passes String.valueOf(3.5F), which gives "3.5", into its own format string.
        tvTitle.setText(R.string.comment_detail);
        adapter = new ImageViewAdapter(this);
        gvImages.setAdapter(adapter);
        tvMeasureService.setText(getString(R.string.fd_measure_service,
                String.valueOf(3.5F)));
        tvFitmentQuality.setText(getString(R.string.fd_fitment_quality,
                String.valueOf(3.5F)));
        tvServiceAttitude.setText(getString(R.string.fd_service_attitude,
                String.valueOf(3.5F)));
        tvConstructProcess.setText(getString(R.string.fd_construct_process,
                String.valueOf(3.5F)));
        tvBuildManager.setText(getString(R.string.fd_build_manager,
                String.valueOf(3.5F)));
        tvOfferAccuracy.setText(getString(R.string.fd_offer_accuracy1,
                String.valueOf(3.5F)));
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Passes the tapped grid position and null for the image list to ImageActivity.
        ImageActivity.showActivity(this, i, null);
    }
}
