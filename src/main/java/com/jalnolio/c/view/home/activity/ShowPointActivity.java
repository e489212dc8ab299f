/*
 * Shows a single marker on an AMap map at the latitude and longitude passed in the intent, with
 * the name as the title and a back button that finishes the activity. start packs the three
 * extras. onCreate hands savedInstanceState to MapView.onCreate before the map is used, and the
 * later callbacks forward onResume, onPause and onDestroy to the MapView, as the map SDK expects.
 */
package com.jalnolio.c.view.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseActivity;

import java.util.ArrayList;

/**
 * One place (a building site) on the map, with its name as the title.
 */
public class ShowPointActivity extends BaseActivity {

    private MapView mapView;

    public static void start(Context context, double lat, double lng, String name) {
        Intent starter = new Intent(context, ShowPointActivity.class);
        starter.putExtra("lat", lat);
        starter.putExtra("lng", lng);
        starter.putExtra("name", name);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_point);
        mapView = (MapView) findViewById(R.id.map);
        // MapView.onCreate has to run before getMap is used in initData, which is why it comes
        // ahead of the init calls.
        mapView.onCreate(savedInstanceState);
        initWidget();
        initListener();
        initData();
    }

    @Override
    public void initWidget() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra reads as 0, so an intent without coordinates puts the marker at latitude
        // 0, longitude 0.
        LatLng point = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        AMap map = mapView.getMap();
        ArrayList<MarkerOptions> options = new ArrayList<>();
        options.add(new MarkerOptions().position(point));
        // Passing false keeps addMarkers from moving the camera. The animateCamera call below
        // centres the point instead.
        map.addMarkers(options, false);
        // Animates to the point at zoom level 16 instead of jumping there.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
