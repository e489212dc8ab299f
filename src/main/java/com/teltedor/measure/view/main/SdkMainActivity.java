/*
 * Shows the main scheme-selection screen and opens the drawing screen, SketchActivity, when
 * new_house_btn is tapped. That is the one button it wires up.
 */
package com.teltedor.measure.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.view.draw.SketchActivity;

/**
 * 主方案选择界面
 */
public class SdkMainActivity extends BaseActivity implements View.OnClickListener {
    private Button newBtn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_house_btn:
                // 进入画图界面
                startActivity(new Intent(this, SketchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_main);

        newBtn = (Button) findViewById(R.id.new_house_btn);
        // The activity is the click listener itself, so onClick must dispatch on view id. Any
        // other id falls into the empty default branch.
        newBtn.setOnClickListener(this);
    }
}
