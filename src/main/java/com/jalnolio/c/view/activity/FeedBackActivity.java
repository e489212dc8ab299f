/*
 * Shows a case title and the inspection feedback records handed in by start, with a back button
 * and a button that opens the phone dialer. All work happens in initWidget: it reads the three
 * extras, sets the title and adds one row per UserFeedback to the container through packView, in
 * list order. initListener and initData are empty. The dial button takes its number from a string
 * resource rather than from the PHONE extra.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserFeedback;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FeedBackActivity extends BaseActivity {
    private static final String TAG = FeedBackActivity.class.getSimpleName();
    private String phone;

    public static void start(Context aty, ArrayList<UserFeedback> feedbackInfos, String caseTitle,String phone) {
        Intent it = new Intent(aty, FeedBackActivity.class);
        // The list goes in as a Serializable extra and is read back with getSerializableExtra in
        // initWidget.
        it.putExtra("FEED", feedbackInfos);
        it.putExtra("TITLE", caseTitle);
        it.putExtra("PHONE", phone);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initWidget();
        initListener();
        initData();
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
        // Expects the list passed by start under FEED; the loop below iterates it directly.
        ArrayList<UserFeedback> feedbackInfos = (ArrayList<UserFeedback>)getIntent().getSerializableExtra("FEED");
        String title = getIntent().getStringExtra("TITLE");
        phone = getIntent().getStringExtra("PHONE");
        ((TextView)findViewById(R.id.tv_case_title)).setText(title);
        LinearLayout container = (LinearLayout)findViewById(R.id.case_feedback_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        for(UserFeedback info:feedbackInfos)
            container.addView(packView(info, inflater));
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event before the dialer is opened.
                MobclickAgent.onEvent(FeedBackActivity.this, "121220001");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                final Intent tel = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.tel_4000102323)));
                // If no app can handle the dial Intent, startActivity throws and the toast is
                // shown instead.
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    ToastUtil.showLongToast(FeedBackActivity.this, "电话功能异常");
                }
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
    }

    private View packView(UserFeedback info, LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller attaches the row through addView.
        View view = inflater.inflate(R.layout.case_item_feedback, null, false);
        String step = "";
        // Step codes "1" to "4" map to the start-of-work, plumbing-and-electrical, mid-term and
        // completion inspection labels; any other code leaves the label empty.
        if(info.access_step.equals("1")) {
            step = "开工验收";
        } else if(info.access_step.equals("2")) {
            step = "水电验收";
        } else if(info.access_step.equals("3")) {
            step = "中期验收";
        } else if(info.access_step.equals("4")) {
            step = "竣工验收";
        }

        ((TextView)view.findViewById(R.id.textView18)).setText(step);
        ((TextView)view.findViewById(R.id.textView19)).setText(info.access_time);
        ((TextView)view.findViewById(R.id.textView21)).setText(info.demand_desc);
        ((TextView)view.findViewById(R.id.textView22)).setText(info.result_desc);
        // The returned row is filled but not yet attached to any parent.
        return view;
    }
}
