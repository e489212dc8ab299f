/*
 * Hosts a HouseDetailFragment in save_framelayout and passes it the houseNo and orderNo extras
 * from the starting intent. Every touch to the window is first handed to each registered
 * HouseDetailTouchListener and then dispatched normally. The back key and the back view both
 * finish the activity through doFinish.
 */
package com.teltedor.measure.view.draw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.util.LogUtil2;

import java.util.ArrayList;

public class SaveDrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBackView;
    private String sketchNo;
    private String orderNo;   //发单号

    /**
     * Because this is a list, a listener added twice is called twice per event, and each remove
     * drops only one copy.
     */
    private ArrayList<HouseDetailTouchListener> houseDetailTouchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_draw);
        initViews();

        Intent it = getIntent();

        // With no intent, both numbers stay null and the fragment receives null arguments.
        if (null != it) {
            sketchNo = it.getStringExtra("houseNo");
            orderNo = it.getStringExtra("orderNo");
        }
        HouseDetailFragment mHouseDetailFragment = new HouseDetailFragment();
        Bundle bd = new Bundle();
        bd.putString("houseNo", sketchNo);
        bd.putString("orderNo", orderNo);
        mHouseDetailFragment.setArguments(bd);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added with the tag "houseDetailFragment", so it can be found again by
        // that tag.
        ft.replace(R.id.save_framelayout, mHouseDetailFragment, "houseDetailFragment");
        ft.commit();


    }

    public void registerHouseDetailTouchListener(HouseDetailTouchListener houseDetailTouchListener) {
        this.houseDetailTouchListeners.add(houseDetailTouchListener);
    }

    public void unRegisterHouseDetailTouchListener(HouseDetailTouchListener houseDetailTouchListener) {
        this.houseDetailTouchListeners.remove(houseDetailTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see each event before any view does, and their handling does not affect the
        // result, which always comes from the normal dispatch.
        for (HouseDetailTouchListener houseDetailTouchListener : houseDetailTouchListeners) {
            houseDetailTouchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        setStatusBarColor(getResources().getColor(R.color.head_red));
        mBackView=(TextView) findViewById(R.id.tv_save_back);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through doFinish, so it logs the same way as a tap on the back view.
        doFinish();
    }

    private void doFinish() {

        LogUtil2.logDebug("onback","dofinish---------");
        SaveDrawActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
            if(R.id.tv_save_back==v.getId()){
                doFinish();
            }
    }

    /**
     * Receivers stay registered until unRegisterHouseDetailTouchListener is called and get every
     * touch the activity dispatches until then.
     */
    public interface HouseDetailTouchListener {

        void onTouchEvent(MotionEvent event);
    }
}
