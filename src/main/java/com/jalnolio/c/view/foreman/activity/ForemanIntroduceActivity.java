/*
 * Shows a foreman's introduction for the ChiefInfoSynopsis passed as a serializable extra, and
 * closes at once when none is present. Only the introduction text comes from that object; the
 * title, experience and skill-style texts are fixed literals set in initData.
 */
package com.jalnolio.c.view.foreman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefInfoSynopsis;
import com.jalnolio.common.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ForemanIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private TextView tvTitle;
    private TextView tvIntroduce;
    private TextView tvExperience;
    private TextView tvSkillStyle;
    private static final String TAG = ForemanIntroduceActivity.class.getSimpleName();

    private ChiefInfoSynopsis mChief;

    /**
     * 启动当前activity的方法
     */
    public static void start(Context context, ChiefInfoSynopsis chief) {
        Intent starter = new Intent(context, ForemanIntroduceActivity.class);
        // Passed as a serializable extra under the key that onCreate reads back.
        starter.putExtra("chief", chief);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChief = (ChiefInfoSynopsis) getIntent().getSerializableExtra("chief");
        // A missing chief ends the activity before any layout is set, so initData never reads from
        // a null object.
        if (mChief == null) {
            finish();
        } else {
            setContentView(R.layout.activity_foreman_introduce);
            initWidget();
            initData();
            initListener();
        }
    }

    @Override
    public void initWidget() {
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
        tvExperience = (TextView) findViewById(R.id.tvExperience);
        tvSkillStyle = (TextView) findViewById(R.id.tvSkillStyle);
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tvTitle.setText("工长介绍");
        tvIntroduce.setText(mChief.description);
        tvExperience.setText("2005-2010 北京从事装修");
        tvSkillStyle.setText("简约，现代，中式");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back is the only click handled here.
            case R.id.btnBack:
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking keyed by TAG, started here and ended in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
