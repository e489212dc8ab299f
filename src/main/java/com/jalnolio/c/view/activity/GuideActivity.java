/*
 * Shows the guide layout, whose start button opens the main tabs through TabActivity.showActivity
 * and closes the guide. initWidget and initData do nothing here. Only initListener wires the
 * button.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseActivity;

/**
 * First-run guide, shown once per version by LoadingActivity; its button opens the main tabs.
 */
public class GuideActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.btnGuideStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabActivity.showActivity(GuideActivity.this);
                // Finishing removes the guide from the back stack, so pressing back in the tabs
                // does not return to it.
                finish();
            }
        });
    }
}
