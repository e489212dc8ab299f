/*
 * Shows a list of acceptance feedback entries passed in by showActivity as an ArrayList of
 * FeedbackInfo under "FEED", with a title and a phone number. onCreate inflates one row per entry
 * in list order into the container, the back arrow finishes the screen and the phone icon opens
 * the dialer.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.FeedbackInfo;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

public class FeedbackActivity extends Activity {

    public static void showActivity(Context aty, ArrayList<FeedbackInfo> feedbackInfos,String title,String phone){
        Intent it = new Intent(aty,FeedbackActivity.class);
        it.putExtra("FEED",feedbackInfos);
        it.putExtra("TITLE",title);
        it.putExtra("PHONE",phone);

        aty.startActivity(it);
    }
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);


        // The list is iterated without a null check, so the intent must carry it; the cast to
        // ArrayList<FeedbackInfo> is unchecked.
        ArrayList<FeedbackInfo> feedbackInfos = (ArrayList<FeedbackInfo>) getIntent().getSerializableExtra("FEED");

        String title = getIntent().getStringExtra("TITLE");
        phone = getIntent().getStringExtra("PHONE");
        ((TextView)findViewById(R.id.tv_case_title)).setText(title);

        LinearLayout container = (LinearLayout) findViewById(R.id.case_feedback_container);

        LayoutInflater inflater = LayoutInflater.from(FeedbackActivity.this);
        for(FeedbackInfo info : feedbackInfos){
            container.addView(packView(info,inflater));
        }
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the number filled in but does not place the call; a toast
                // is shown if starting it throws.
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));// 用intent启动拨打电话
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    ToastUtil.showLongToast(FeedbackActivity.this, "电话功能异常");
                }
            }
        });
    }


    private View packView(FeedbackInfo info,LayoutInflater inflater){

        View view = inflater.inflate(R.layout.case_item_feedback,null,false);
        // access_step values "1" to "4" each map to one stage label, and any other value leaves
        // step empty, so the row shows a blank stage.
        String step = "";
        // access_step is dereferenced here, so each entry must have it set.
        if(info.access_step.equals("1")){
            step = "开工验收";
        }else if(info.access_step.equals("2")){
            step = "水电验收";
        }else if(info.access_step.equals("3")){
            step = "中期验收";
        }else if(info.access_step.equals("4")){
            step = "竣工验收";
        }
        ((TextView)view.findViewById(R.id.textView18)).setText(step);
        ((TextView)view.findViewById(R.id.textView19)).setText(info.access_time);
        ((TextView)view.findViewById(R.id.textView21)).setText(info.demand_desc);
        ((TextView)view.findViewById(R.id.textView22)).setText(info.result_desc);

        return view;
    }

}
