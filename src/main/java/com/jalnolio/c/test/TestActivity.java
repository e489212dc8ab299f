/*
 * Screen with a button that opens CapturingPhotoFragment over the content area, and a
 * pull-to-refresh list fed by TestAdapter. onCreate sets the layout, then calls initWidget,
 * initData and initListener in that order, since the later two use the views found first. Each
 * capture callback appends the photo path to list and hands the list to the adapter.
 */
package com.jalnolio.c.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoFragment;

import java.util.ArrayList;

public class TestActivity extends BaseActivity implements CapturingPhotoFragment.OnCapturingPhotoListener 
{
	Button btn;
	PullToRefreshListView lv;
	ArrayList<String> list;
	private TestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_activity);

		initWidget();
		initData();
		initListener();
	}

	@Override
	public void initWidget()
	{
		btn = (Button) findViewById(R.id.btn);
		lv = (PullToRefreshListView) findViewById(R.id.lvChat);
	}

	@Override
	public void initListener() 
	{
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				TestActivity.this.addFragment(android.R.id.content, CapturingPhotoFragment.newInstance(-2, -5), true);
			}
		});
		
		
	}

	@Override
	public void initData()
	{
		list = new ArrayList<String>();
		adapter = new TestAdapter(this);
		// The adapter starts without the list and first receives it on a capture.
		lv.setAdapter(adapter);
	}

	@Override
	public void onCapturingPhoto(String path)
	{
		list.add(path);
		// The same list instance is passed each time, so it holds every path captured so far.
		adapter.setList(list);
	}
}
