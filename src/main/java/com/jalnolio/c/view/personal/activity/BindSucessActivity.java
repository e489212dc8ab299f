/*
 * Confirmation screen shown after a phone number is bound; its only action is a button that closes
 * it. It loads no data: initData is empty, and onCreate does not call it.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.common.view.BaseActivity;

public class BindSucessActivity extends BaseActivity {

    private Button mBtnGoHome;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BindSucessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_success);
        initWidget();
        initListener();
    }

    @Override
    public void initWidget() {
        mBtnGoHome = (Button) findViewById(R.id.btnBindPhoneGoHome);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mBtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the screen below; BindPhoneActivity finishes itself after
                // starting this one, so that is whichever screen opened the bind flow.
                BindSucessActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void goToHome() {
        TabActivity.startAtyToClear(this, 0);
    }

}
