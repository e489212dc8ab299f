/*
 * Shows a list of decoration addresses passed in through the launching Intent and highlights the
 * entry at the passed index. A tap saves the chosen address id in the default SharedPreferences
 * and closes the screen. showActivity puts the list and index into extras. onCreate then runs
 * initWidget, initData and initListener in that order, so the views exist before data is bound and
 * before listeners are attached. Pull-to-refresh reruns initData, which rebuilds the list from the
 * same extras rather than loading anything new.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.DecorationAddress;
import com.jalnolio.c.view.decoration.adapter.DecorationAddressAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的装修地址
 */
public class MyDecorationAddressActivity extends BaseActivity {
    private static final String TAG = MyDecorationAddressActivity.class.getSimpleName();

    private TextView mTextViewTitle;

    private Button mButtonwBack;

    private PullToRefreshListView mListView;

    private DecorationAddressAdapter mAdapter;

    private List<DecorationAddress> mList;

    /**
     * Default preferences of the application context; chooseItem writes the key
     * decoration_selected_address_id here, so the choice outlives this screen.
     */
    private SharedPreferences sp = PreferenceManager
            .getDefaultSharedPreferences(App.getContext());

    /**
     * Position of the preselected address, read from the "index" extra with a default of 0;
     * chooseItem compares taps against it.
     */
    private int index;

    /**
     * The list is cast to Serializable, so its runtime class must be serializable or the cast
     * throws ClassCastException before the Intent is built.
     */
    public static void showActivity(Context aty ,List<DecorationAddress> mList ,int index){
        Intent it = new Intent(aty, MyDecorationAddressActivity.class);
        it.putExtra("mList", (Serializable) mList);
        it.putExtra("index", index);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_decotation_address);

        initWidget();
        initData();
        initListener();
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
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
        mButtonwBack = (Button) findViewById(R.id.btnBack);
        mListView = (PullToRefreshListView) findViewById(R.id.lvList);
        mListView.setLastUpdateTimeTag(MyDecorationAddressActivity.class.getSimpleName());
    }

    @Override
    public void initListener() {
        mButtonwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseItem(position);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    @Override
    public void initData() {
        mTextViewTitle.setText("我的装修地址");
        mList = new ArrayList<>();
        // The "mList" extra must be present, because ArrayList.addAll throws NullPointerException
        // on a null collection; copying into a fresh list also means a refresh never duplicates
        // entries.
        mList.addAll((List<DecorationAddress>) getIntent().getSerializableExtra("mList"));
        index = getIntent().getIntExtra("index", 0);
        mAdapter = new DecorationAddressAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mList);
        // Highlights only when the index is inside the list; for example, index 3 with two
        // addresses leaves nothing highlighted instead of failing.
        if (mList.size() > index) {
            mAdapter.setClick(index);
        }
        // Closes the refresh header after 500 ms on every call, including the first load, where no
        // refresh is running.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * The code treats list position 1 as the first address, so each tap is shifted down by one
     * before it is used as an index into mList.
     */
    private void chooseItem(int position) {
        mAdapter.setClick(position - 1);
        // Tapping the already highlighted entry clears the saved id. With index 0, tapping
        // position 1 stores null, and tapping position 2 stores mList.get(1).address_id; commit
        // writes synchronously before finish.
        if (index != position - 1) {
            sp.edit().putString("decoration_selected_address_id", mList.get(position-1).address_id).commit();
        } else {
            sp.edit().putString("decoration_selected_address_id", null).commit();
        }
        finish();
    }
}
