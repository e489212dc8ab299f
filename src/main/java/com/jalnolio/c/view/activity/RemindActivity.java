/*
 * Shows a pull-to-refresh list of reminder messages fetched from MessageManager. The refresh
 * indicator is switched on before the first load and on each new intent, a pull turns it on
 * itself, and both fetch callbacks switch it off. Creation, a pull and a new intent all reload
 * through initData. Going back also opens the tab screen when App.isAppRun returns false.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.view.adapter.RemindAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

/**
 * 提醒页面
 */
public class RemindActivity extends BaseActivity {

	private ImageView ivBack;
	private PullToRefreshListView lvRemind;
	private RemindAdapter adapter;

	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, RemindActivity.class);
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		initWidget();
		initContent();
		// The indicator is set before the fetch, so it stays visible until onFinish or onError
		// calls onRefreshComplete.
		lvRemind.setRefreshing();
		initData();
		initListener();
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setIntent(intent);
    	// A delivered intent empties the adapter first, so old reminders are not shown while the
    	// new list loads.
    	if(null!=adapter) {
    		adapter.setList(null);
    	}
    	lvRemind.setRefreshing();
    	initData();
    }
    
	@Override
	public void initWidget() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lvRemind = (PullToRefreshListView) findViewById(R.id.lvRemind);
	}
	
	private void initContent() {
		adapter=new RemindAdapter(this);
		lvRemind.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
	    // Both branches go back; the second also opens TabActivity when App.isAppRun returns
	    // false.
	    if (App.isAppRun()) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
            TabActivity.showActivity(this);
        }
	}
	
	@Override
	public void initData() {
		MessageManager.INSTANCE.getRemind(new SimpleListListener<SysMessage>() {
			
			@Override
			public void onFinish(ArrayList<SysMessage> t) {
				// Replaces the whole list with the fetched one instead of appending to it, so a
				// pull shows exactly the server's current reminders.
				adapter.setList(t);
				lvRemind.onRefreshComplete();
			}
			
			@Override
			public void onError(String message) {
				ToastUtil.showLongToast(RemindActivity.this, message);
				lvRemind.onRefreshComplete();
			}
		});
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lvRemind.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}

}
