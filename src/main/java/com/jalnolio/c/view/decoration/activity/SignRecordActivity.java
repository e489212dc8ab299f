/*
 * Shows a list of schedule nodes handed in by the caller. showActivity puts the list into the
 * launching intent as a serializable extra under "list". onCreate builds the views, wires the back
 * button to finish, then reads that extra back and gives it to a ForemanScheduleAdapter. Page
 * start and end are reported to MobclickAgent on resume and pause.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ScheduleNode;
import com.jalnolio.c.view.decoration.adapter.ForemanScheduleAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 工长签到签退的记录
 *
 */
public class SignRecordActivity extends BaseActivity {
    private static final String TAG = SignRecordActivity.class.getSimpleName();
    private TextView mTvTitle;
    private ImageView mIvBack;
    private List<ScheduleNode> list;
    private ListViewForScrollView mListView;
    private ForemanScheduleAdapter adapter;

    public static void showActivity(Context aty,List<ScheduleNode> list) {
        Intent intent = new Intent(aty, SignRecordActivity.class);
        // The cast throws ClassCastException if the passed List implementation is not
        // Serializable; the key "list" must match the one read in initData.
        intent.putExtra("list", (Serializable) list);
        aty.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record);
        initWidget();
        initListener();
        // initData runs after initWidget because it sets the adapter on mListView, which
        // initWidget looks up.
        initData();

    }

    @Override
    public void initWidget() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mListView = (ListViewForScrollView) findViewById(R.id.lv_content);
    }

    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        list = (List<ScheduleNode>) getIntent().getSerializableExtra("list");
        adapter = new ForemanScheduleAdapter(this);
        mListView.setAdapter(adapter);
        // A null or empty extra still leaves the adapter attached to the list view, but setList is
        // never called.
        if(list!=null && list.size()>0){
            adapter.setList(list);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // TAG, the simple class name, is the page name; onPause sends the same string to onPageEnd
        // so the two calls pair up.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
