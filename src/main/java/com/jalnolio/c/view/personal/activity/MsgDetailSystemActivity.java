/*
 * Shows one system message passed in through its launch intent. showActivity packs the SysMessage
 * into the intent under the key "message", and onCreate reads it back before touching any view.
 * onCreate runs its steps in a fixed order: set the layout, find the views, fill them, then attach
 * the back listener, because each step uses what the one before it set up.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.common.view.BaseActivity;

/**
 * One system notice (title, time, content), opened from a notice whose action is
 * "activity_notice".
 */
public class MsgDetailSystemActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private SysMessage message;

    public static void showActivity(Context context, SysMessage message) {
        Intent intent = new Intent(context, MsgDetailSystemActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail_system);
        // Read back under the same "message" key that showActivity writes. If the extra is absent,
        // message stays null and initData leaves the text views as the layout defines them.
        message = (SysMessage) getIntent().getSerializableExtra("message");
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void initData() {
        if (message != null) {
            tvTitle.setText(message.title);
            tvTime.setText(message.add_time);
            tvContent.setText(message.content);
        }
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
