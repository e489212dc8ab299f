/*
 * Shows a foreman's profile, fetched by ID through CaseManager, and lets the user dial the
 * foreman, add them to the booking list or open OrderListActivity. showActivity passes the ID as
 * the "C_ID" extra, onCreate reads it and builds the progress bar, and onStart requests the detail
 * each time the screen becomes visible, so coming back from another screen reloads it. Each
 * successful answer goes to bindData, which fills the views and registers the phone and order
 * listeners again with the latest values.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChiefDetailActivity extends Activity {

	/**
	 * The extra key must match the one read in onCreate; without the extra, chiefID stays null and
	 * that null goes into the detail request.
	 */
	public static void showActivity(Context aty,String id){
		Intent it = new Intent(aty, ChiefDetailActivity.class);
		it.putExtra("C_ID", id);
		aty.startActivity(it);
	}
	
	String chiefID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chief_detail);
		chiefID= getIntent().getStringExtra("C_ID");
		findViewById(R.id.iv_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Built here because onStart shows the bar on every start.
		bar=NiftyProgressBar.newInstance(this).withMessage("正在加载...");
		findViewById(R.id.rl_order_door).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListActivity.showActivity(ChiefDetailActivity.this);
			}
		});
	}
	private NiftyProgressBar bar;
	@Override
	protected void onStart() {
		super.onStart();
		bar.show();
		CaseManager.getInstance().getForemanDetail(chiefID,new SimpleListener<JSONObject>() {
			@Override
			public void onFinish(JSONObject jsonObject) {
				bar.dismiss();
				bindData(jsonObject);
			}
			@Override
			public void onError(String message) {
				bar.dismiss();
				Toast.makeText(ChiefDetailActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	
	/**
	 * Missing keys fall back to the opt defaults, empty strings for text and 0 for numbers, so a
	 * missing "level" lights no stars and a missing "cart_num" hides the order badge. Listeners
	 * set here replace those from any earlier call.
	 */
	private void bindData(JSONObject chiefJO){
		final String phone = chiefJO.optString("tel");
		String icon = chiefJO.optString("avatar");
		int star = chiefJO.optInt("level");
		String times = chiefJO.optInt("work_num")+"次";
		String name = chiefJO.optString("name");
		int auth  = chiefJO.optInt("auth");//是否工头
		String from = chiefJO.optString("from");//地区
		String category = chiefJO.optString("profession");//工种
		String years = chiefJO.optString("experience_years");//工龄
		// Builds HTML for Html.fromHtml: with years "5" and experience ["A","B"] the result is
		// "<font color=#000000>5 年<br/><br/>A<br/><br/>B<br/></font>". A missing or empty array
		// leaves only the years line.
		String profession = "<font color=#000000>"+years+" 年<br/>";//经验
		JSONArray experienceJA= chiefJO.optJSONArray("experience");
		// l is 0 when the array is absent, so the loop is skipped instead of calling length() on
		// null.
		for(int i=0,l=experienceJA==null?0:experienceJA.length();i<l;i++){
			profession =profession+"<br/>"+experienceJA.optString(i)+"<br/>";
		}
		profession = profession+"</font>";
		String style = chiefJO.optString("style");
		String team = chiefJO.optString("team")+"人";
		String ability = "可同时承接"+chiefJO.optString("ability")+"个家装工程";
		final int orderCount = chiefJO.optInt("cart_num");
		//电话
		findViewById(R.id.iv_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; startActivity throws
				// when no app handles it, and the catch turns that into a toast.
				Intent tel = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone ));
				try {
					startActivity(tel);
				} catch (Exception e) {
					ToastUtil.showLongToast(ChiefDetailActivity.this, "电话功能异常");
				}
			}
		});
		{
			//头像
			ImageView ivICON = (ImageView) findViewById(R.id.imageView4);
			ImageLoader.load(icon, ivICON);
		}
		{
			//星级
			int[] resIDs = {R.id.imageView5,R.id.imageView6,R.id.imageView7,R.id.imageView8,R.id.imageView9};
			// Star i is lit when i < level: level 3 lights the first three and dims two, 5 or more
			// lights all five, and 0 or below lights none.
			for (int i = 0; i < resIDs.length; i++) {
				findViewById(resIDs[i]).setBackgroundResource(i < star ? R.drawable.case_star : R.drawable.rating_star_off);
			}
		}
		{
			TextView tvTimes = (TextView) findViewById(R.id.textView27);
			tvTimes.setText(times);
		}
		{
			TextView tvTitle = (TextView) findViewById(R.id.tv_case_title);
			tvTitle.setText(name);
		}
		// Any auth value other than 1, including the 0 default, hides the badges with INVISIBLE,
		// which keeps their layout space, and swaps the cover image.
		if (auth != 1) {
			findViewById(R.id.imageView10).setVisibility(View.INVISIBLE);//是否工头
			findViewById(R.id.textView26).setVisibility(View.INVISIBLE);//是否工头
			findViewById(R.id.imageView11).setVisibility(View.INVISIBLE);//平台证书
			findViewById(R.id.imageView12).setVisibility(View.INVISIBLE);//无忧赔
			findViewById(R.id.imageView13).setVisibility(View.INVISIBLE);//金牌信赖
			((ImageView)findViewById(R.id.iv_cover)).setImageResource(R.drawable.case_cover_m);
		}else {
			findViewById(R.id.imageView10).setVisibility(View.VISIBLE);//是否工头
			findViewById(R.id.imageView11).setVisibility(View.VISIBLE);//平台证书
			findViewById(R.id.textView26).setVisibility(View.VISIBLE);//是否工头
			findViewById(R.id.imageView12).setVisibility(View.VISIBLE);//无忧赔
			findViewById(R.id.imageView13).setVisibility(View.VISIBLE);//金牌信赖
			((ImageView)findViewById(R.id.iv_cover)).setImageResource(R.drawable.case_cover);
		}
		Button order = (Button) findViewById(R.id.button);
		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a successful booking the detail is fetched again and rebound so the badge
				// shows the new cart_num. The progress bar is not shown for this reload, and if it
				// fails the old values stay.
				CaseManager.getInstance().addOrder(chiefID,new SimpleListener<Object>() {
					@Override
					public void onFinish(Object o) {
						ToastUtil.showLongToast(getApplicationContext(), "添加预订成功");
						CaseManager.getInstance().getForemanDetail(chiefID,new SimpleListener<JSONObject>() {
							@Override
							public void onFinish(JSONObject jsonObject) {
								bindData(jsonObject);
							}

							@Override
							public void onError(String message) {
							}
						});
					}

					@Override
					public void onError(String message) {
						ToastUtil.showLongToast(getApplicationContext(),message);
					}
				});
			}
		});
		{
			TextView tvFrom = (TextView) findViewById(R.id.textView29);
			tvFrom.setText(from);
		}
		{
			TextView tvCatagory = (TextView) findViewById(R.id.textView33);
			tvCatagory.setText(category);
		}
		{
			TextView tvProfession = (TextView) findViewById(R.id.textView34);
			tvProfession.setText(Html.fromHtml(profession));
		}
		{
			TextView tvstyle = (TextView) findViewById(R.id.textView30);
			tvstyle.setText(style);
		}
		{
			TextView tvteam = (TextView) findViewById(R.id.textView51);
			tvteam.setText(team);
		}
		{
			TextView tvability = (TextView) findViewById(R.id.textView54);
			tvability.setText(ability);
		}
		{
			// String.valueOf is needed because setText(int) would read the count as a string
			// resource ID.
			if (orderCount > 0){
				findViewById(R.id.rl_order_door).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.case_order_door)).setText(String.valueOf(orderCount));
			} else {
				findViewById(R.id.rl_order_door).setVisibility(View.INVISIBLE);
			}
		}

	}
}
