/*
 * Shows one channel's recordings as a list of time ranges and opens the player for the one tapped.
 * initView builds the list and its adapter, then calls loadRecords, which asks Business for the
 * records of the deviceId and channalId extras, from the cloud or from the card as the TYPE extra
 * decides. The callback replaces the adapter's data and shows the empty text when nothing came
 * back or the query failed. The extras this activity was started with travel on unchanged to
 * MediaPlayActivity, with the tapped RecordInfo added.
 */
package com.lorreno.demo.ui.listview;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.entity.RecordInfo;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.main.MyBaseAdapter;
import com.lorreno.demo.ui.mediaplay.MediaPlayActivity;

import java.util.List;

/**
 * 录像列表: the recordings of one channel, on the device's card (TYPE 2) or in the cloud (TYPE 3);
 * a tap plays the recording in MediaPlayActivity with the same extras.
 */
public class RecordListActivity extends BaseActivity {
    private ListView recordList;
    private TextView emptyTv;
    private RecordAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    protected void initView() {
        // The title is the string resource passed as MEDIA_TITLE; -1 is the fallback when the
        // extra is missing.
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, getIntent().getIntExtra("MEDIA_TITLE", -1));
        recordList = (ListView) findViewById(R.id.record_list);
        emptyTv = (TextView) findViewById(R.id.record_empty);
        adapter = new RecordAdapter();
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copying the incoming intent carries every extra (deviceId, channalId, TYPE,
                // MEDIA_TITLE) to the player; setClass then replaces only the target.
                Intent intent = new Intent(getIntent());
                intent.setClass(context, MediaPlayActivity.class);
                // The key must stay "recordInfo", the name MediaPlayBackFragment reads from its
                // arguments.
                intent.putExtra("recordInfo", adapter.getItem(position));
                startActivity(intent);
            }
        });
        // Runs after setAdapter so the callback always has an adapter to fill.
        loadRecords();
    }

    private void loadRecords() {
        // Any TYPE other than the cloud value, including a missing extra, queries the card's
        // recordings.
        boolean cloud = getIntent().getIntExtra("TYPE", MediaPlayActivity.IS_VIDEO_REMOTE_RECORD)
                == MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD;
        Business.getInstance().queryRecordList(getIntent().getStringExtra("deviceId"),
                getIntent().getIntExtra("channalId", 0), cloud, new Business.BusinissCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Business.RetObject retObject) {
                        // The callback's result is untyped; this cast relies on queryRecordList
                        // returning a list of RecordInfo.
                        List<RecordInfo> records = (List<RecordInfo>) retObject.resp;
                        adapter.addDatas(records, true);
                        emptyTv.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLog(msg);
                        // A failure leaves the list as it was and shows the empty text, with the
                        // message logged.
                        emptyTv.setVisibility(View.VISIBLE);
                    }
                });
    }

    private class RecordAdapter extends MyBaseAdapter<RecordInfo> {
        RecordAdapter() {
            super(RecordListActivity.this);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_record_list;
        }

        @Override
        protected MyHolder initHolder(View convertView) {
            return new RecordHolder(convertView);
        }

        @Override
        protected void initView(MyHolder holder, int position) {
            // The start shows date and time and the end only the time of day, so a row reads like
            // "MM-dd HH:mm:ss - HH:mm:ss" with the start's date.
            RecordInfo record = getItem(position);
            ((RecordHolder) holder).timeTv.setText(DateFormat.format("MM-dd HH:mm:ss", record.beginTime)
                    + " - " + DateFormat.format("HH:mm:ss", record.endTime));
        }

        private class RecordHolder extends MyHolder {
            final TextView timeTv;

            RecordHolder(View view) {
                timeTv = (TextView) view.findViewById(R.id.tvRecordTime);
            }
        }
    }
}
