/*
 * Confirmation screen shown after a successful apply. The button, the back arrow and the hardware
 * back key all open TabActivity rather than going back to the form, and onStop finishes this
 * screen so it does not stay alive once hidden.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.TabActivity;

public class CommentOrderResultActivity extends Activity {

    public static void showActivity(Context aty){
       Intent it = new Intent(aty,CommentOrderResultActivity.class);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order_result);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabActivity.showActivity(CommentOrderResultActivity.this);
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabActivity.showActivity(CommentOrderResultActivity.this);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TabActivity.showActivity(this);
            // Returning true consumes the back key, so the default behaviour of finishing the
            // activity does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
