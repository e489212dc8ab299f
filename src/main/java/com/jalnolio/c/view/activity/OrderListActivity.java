/*
 * Shows the user's cart of foremen as a hand-built list of rows, lets them pick at most three, and
 * sends the picks on to the order form. populateData fetches the cart and passes it to updateData,
 * which rebuilds every row through getView and then restores a selection by clicking row
 * selectors. The field limit holds the current picks in order. Each selector click edits limit and
 * calls refreshSelected, which copies the first three picks into the thumbnail slots and the
 * commit bar and then sets the tip through setTip. Deleting a foreman by long-press reloads
 * through populateData, and the submit button joins the picked ids for a server check before
 * opening FillOrderInformationActivity.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Cheif4Cart;
import com.jalnolio.c.entity.Cheif4CartInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity {
	private static final String TAG = OrderListActivity.class.getSimpleName();
	
	private NiftyProgressBar bar;
	private ImageView ivBack;
	private LinearLayout lvOrders;
	private LayoutInflater inflater;
	private ImageView ivSelected1;
	private ImageView ivSelected2;
	private ImageView ivSelected3;
	
	/**
	 * Foremen currently picked, in pick order; the selector listener refuses a fourth, and
	 * updateData clears the list on every reload.
	 */
	private ArrayList<Cheif4Cart> limit = new ArrayList<Cheif4Cart>();
	private String mobile=null;
	private TextView tvTipA;
	private TextView tvTipB;
	private View btOrder;
	private View commit;
	/**
	 * Count of foremen in the last list given to updateData; setTip uses it to choose between the
	 * per-selection tips (three or fewer) and one fixed tip (more than three).
	 */
	int total = 0;

	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, OrderListActivity.class);
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_order_list);
		this.initWidget();
		this.initData();
		this.initListener();
		MobclickAgent.onEvent(this, "103220003", AccountManager.hasLogin() ? "登陆":"非登录");
	}	

	@Override
	public void initWidget() {
		bar = NiftyProgressBar.newInstance(this).withMessage("正在加载...");
		lvOrders = (LinearLayout) this.findViewById(R.id.ll_list);
		inflater = LayoutInflater.from(this);
		ivSelected1 = (ImageView) this.findViewById(R.id.imageView14);
		ivSelected2 = (ImageView) this.findViewById(R.id.imageView15);
		ivSelected3 = (ImageView) this.findViewById(R.id.imageView16);
		tvTipA = (TextView) this.findViewById(R.id.tv_tip_a);
		tvTipB = (TextView) this.findViewById(R.id.tv_tip_b);
		btOrder = this.findViewById(R.id.textView37);
		commit = this.findViewById(R.id.rl_order_goto);
		// Stays hidden until refreshSelected sees at least one pick.
		commit.setVisibility(View.INVISIBLE);
		
		ivBack = (ImageView) this.findViewById(R.id.iv_goback);
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar is cancelled in each of the three callbacks below.
				bar.show();
				// Copies the picks field by field into ForemanInfo objects for the next screen;
				// being final, the list can be handed on from inside the callback.
				final ArrayList<ForemanInfo> foremanInfos = new ArrayList<ForemanInfo>();
				String ids = "";
				for (Cheif4Cart foreman : limit) {
					ForemanInfo info =  new ForemanInfo();
					info.foremanId = foreman.chief_id;
					info.name = foreman.name;
					info.pic_url = foreman.pic_url;
					info.star_type = foreman.star_type;
					info.verify = foreman.verify;
					info.location = foreman.place;
					info.user_identity = foreman.user_identity;
					foremanInfos.add(info);
					ids += foreman.chief_id+",";
				}
				// Drops the trailing comma the loop appends; for example, picks with ids 7 and 9
				// build "7,9," and leave "7,9".
				ids = ids.substring(0, ids.length() - 1);
                API.me().checkApplyChiefTimeLimit(CC.getUCode(), ids).go(new Callback<String>() {

                    @Override
                    public void onFinish(String s) {
                    	MobclickAgent.onEvent(OrderListActivity.this, "103220002");
                    	bar.cancel();
                    	// A non-empty reply is shown as a toast but does not stop navigation; the
                    	// order form opens either way.
                    	if(!TextUtils.isEmpty(s)){
    						ToastUtil.showLongToast(OrderListActivity.this, s);
    					}
                    	FillOrderInformationActivity.start(OrderListActivity.this, foremanInfos, "20");
                    }

                    @Override
                    public void onError(int error, String errorMessage) {
                    	bar.cancel();
                    	// On a server error the user stays on this list, and only a non-empty
                    	// message is shown.
                    	if(!TextUtils.isEmpty(errorMessage)){
    						ToastUtil.showLongToast(OrderListActivity.this, errorMessage);
    					}
                    }

                    @Override
                    public void onNetworkError(boolean noNetwork) {
                    	bar.cancel();
    					ToastUtil.showError(noNetwork);
                    }
                });
			}
		
		});
	}

	@Override
	public void initData() {
		mobile = AccountManager.getInstance().getMobile();
		// populateData's callback dismisses the bar, or cancels it on failure.
		bar.show();
		populateData();
	}

	private void populateData() {

		// Also called after each delete, so every reply rebuilds the screen, either through
		// updateData or through the empty branch below.
		API.me().chiefCartList(App.getSession(),CC.getUCode())
				.go(new Callback<Cheif4CartInfo>() {

					@Override
					public void onFinish(Cheif4CartInfo cheif4CartInfo) {
						// Skips the dismiss when the activity is finishing or the bar is already
						// closed, as after a row delete that cancelled it first.
						if (!isFinishing() && bar != null && bar.isShowing()) {
							bar.dismiss();
						}
						if (cheif4CartInfo != null) {
							tvTipA.setText(cheif4CartInfo.notify_a);
						}
						// A null reply or an empty list clears the rows, hides the commit bar and
						// shows the zero-pick tip without reaching updateData.
						if (cheif4CartInfo == null
								|| cheif4CartInfo.chief_list.isEmpty()) {
							lvOrders.removeAllViews();
							commit.setVisibility(View.INVISIBLE);
							setTip(0);
							return;
						}
						updateData((ArrayList<Cheif4Cart>) cheif4CartInfo.chief_list);
					}

					@Override
					public void onError(int error, String errorMessage) {
						bar.cancel();
						ToastUtil.showLongToast(OrderListActivity.this,
								errorMessage);
					}

					@Override
					public void onNetworkError(boolean noNetwork) {
						bar.cancel();
						ToastUtil.showError(noNetwork);
					}
				});

	}

	private void updateData(final ArrayList<Cheif4Cart> cheif4Carts) {
		final ArrayList<View> prepares = new ArrayList<View>();
		
		// Ids of the previous picks, kept only when rows were already on screen; it stays null on
		// a first load, which getView reads as "any non-full foreman qualifies".
		ArrayList<String> latest = null;
		if(lvOrders.getChildCount() > 0){
			latest = new ArrayList<String>();
			for (Cheif4Cart foreman : limit) {
				latest.add(foreman.chief_id);
			}
		}
		// Rows and picks are cleared before rebuilding, so the clicks below start from an empty
		// limit.
		lvOrders.removeAllViews();
		limit.clear();
		
		total= 0;
		int hasFull = 0;
		// total counts all foremen, hasFull counts the fully booked ones, and prepares collects
		// the selectors of rows to pick again.
		for (Cheif4Cart cheif4Cart : cheif4Carts) {
			total ++;
			if(cheif4Cart.hasFull){
				hasFull++;
			}
			lvOrders.addView(getView(cheif4Cart,prepares,latest));
		}

		// limit is empty at this point, so this hides all three slots and the commit bar before
		// any re-selection.
		refreshSelected();
		// When every foreman is full, prepares is empty, so no click below calls refreshSelected
		// again and this tip is the one left on screen.
		if(hasFull == cheif4Carts.size()){
			tvTipB.setText("工期已满，换个人呗");
		}
		
		// re-select at most the first three prepared foremen
		int count = 3;
		// Here limit is the loop's View and shadows the field. Each performClick runs the selector
		// listener from getView, which adds that foreman to the field limit; on a first load of
		// five free foremen, the first three are picked.
		for (View limit : prepares) {
			if(count-- > 0){
				limit.performClick();
			}
		}
		
		
		
	}

	/***
	 * 刷新提示语
	 * @param size
	 */
	private void setTip(int size){
		// With three or fewer foremen listed, the tip follows the pick count (0, 1, or 2 and
		// more); with more than three listed, one fixed tip is used whatever the picks are.
		if(total <= 3){
			String tip = "暂无待约工长哦，赶紧去添加吧";
			if(size == 1){
				tip = "眼光很不错哦，一眼就挑中他啦";
			}else if(size > 1){
				tip = "您选中的都是最棒的，赶紧约吧";
			}
			tvTipB.setText(tip);
		}else {
			tvTipB.setText("比一比，择优约吧");
		}
	}
	/***
	 * 刷新选择
	 */
	private void refreshSelected(){
		// Slot n (1 to 3) shows pick n's picture when limit has at least n entries and is hidden
		// otherwise; for example, two picks show slots 1 and 2 and hide slot 3.
		int count = limit.size();
		if(count > 0){
			Cheif4Cart foreman = limit.get(0);
			ivSelected1.setVisibility(View.VISIBLE);
			ImageLoader.load(foreman.pic_url).
			loading(R.drawable.default_head_square).in(ivSelected1);
			// The commit bar follows slot 1, so it is visible exactly when at least one foreman is
			// picked.
			commit.setVisibility(View.VISIBLE);
		}else {
			ivSelected1.setVisibility(View.INVISIBLE);
			commit.setVisibility(View.INVISIBLE);
		}
		
		if(count > 1){
			Cheif4Cart foreman = limit.get(1);
			ivSelected2.setVisibility(View.VISIBLE);
			ImageLoader.load(foreman.pic_url).
			loading(R.drawable.default_head_square).in(ivSelected2);
		}else {
			ivSelected2.setVisibility(View.INVISIBLE);
		}
		
		if(count > 2){
			Cheif4Cart foreman = limit.get(2);
			ivSelected3.setVisibility(View.VISIBLE);
			ImageLoader.load(foreman.pic_url).
			loading(R.drawable.default_head_square).in(ivSelected3);
		}else {
			ivSelected3.setVisibility(View.INVISIBLE);
		}
		
		setTip(count);
	}

	/**
	 * Builds one row for a foreman and wires its selector and delete gestures; it also adds the
	 * row's selector to prepares when updateData should click it afterwards.
	 */
	public View getView(final Cheif4Cart foreman, ArrayList<View> prepares,ArrayList<String> latest) {
		View convertView = inflater.inflate(R.layout.case_item_order_list,
				null, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imageView18);
		ImageLoader.load(foreman.pic_url).loading(
				R.drawable.default_head_square).in(icon);
		 
		final ImageView selector = (ImageView) convertView.findViewById(R.id.imageView17);
		// On a first load every non-full foreman qualifies; on a reload only those whose id was
		// among the previous picks and who are still not full.
		if(latest == null){
			if(!foreman.hasFull){
				prepares.add(selector);
			}
		}else if(latest.contains(foreman.chief_id)){
			if(!foreman.hasFull){
				prepares.add(selector);
			}
		}
	
		TextView tvName = (TextView) convertView.findViewById(R.id.textView38);
		TextView tvArea = (TextView) convertView.findViewById(R.id.textView41);
		TextView tvFrom = (TextView) convertView.findViewById(R.id.textView42);
		TextView tvYear = (TextView) convertView.findViewById(R.id.textView43);
		TextView tvCases = (TextView) convertView.findViewById(R.id.textView46);
		View cover = convertView.findViewById(R.id.ll_cover);
		// Full foremen get a cover over the row and a hidden selector, so they cannot be picked.
		cover.setVisibility(foreman.hasFull ? View.VISIBLE:View.GONE);
		if(foreman.hasFull){
			selector.setVisibility(View.INVISIBLE);
			// The empty listener still makes the cover clickable, so taps land on it and do
			// nothing.
			cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// A long-press deletes the foreman after a confirm dialog; on success the bar stays up
			// until populateData's callback dismisses it.
			cover.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					NiftyDialog.newInstance(OrderListActivity.this).withMessage(
							"确认删除工长？").withBtnOkClick(new OnClickListener() {

								@Override
								public void onClick(View v) {
									bar.show();
									API.me().delChiefCart(foreman.chief_id, App.getSession())
											.go(new Callback<String>() {

												@Override
												public void onFinish(String s) {
													MobclickAgent.onEvent(OrderListActivity.this, "103220001");
													Toast.makeText(OrderListActivity.this,
															"删除成功",
															Toast.LENGTH_SHORT).show();
													// Keeps the shared cart count in step with the
													// server before the list is reloaded.
													CartManager.getInstance().delCartNum();
													populateData();
												}

												@Override
												public void onError(int error,
														String errorMessage) {
													bar.cancel();
													if (!TextUtils.isEmpty(errorMessage)) {
														ToastUtil.showLongToast(OrderListActivity.this
																.getBaseContext(),
																errorMessage);
													}
												}

												@Override
												public void onNetworkError(boolean noNetwork) {
													bar.cancel();
													ToastUtil.showError(noNetwork);
												}
											});
								}
							}).show();
					return true;
				}
			});
			
		}
		
		// Every row starts with the unpicked image, and a re-selection click switches it.
		selector.setImageResource(R.drawable.case_order_s);
		tvName.setText(foreman.name);
		tvArea.setText(foreman.service_area);
		tvFrom.setText(foreman.hometown);
		tvYear.setText(foreman.year_num + "年");
		tvCases.setText(foreman.contract_last_month + "单");
		selector.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the foreman in limit; membership is tested with the list's contains, so
				// it relies on Cheif4Cart equality.
				if(limit.contains(foreman)){
					limit.remove(foreman);
					selector.setImageResource(R.drawable.case_order_s);
					refreshSelected();
				}else {
					// A size above 2 means three are already picked, so a fourth is refused with a
					// toast and nothing changes.
					if(limit.size() > 2){
						ToastUtil.showLongToast(OrderListActivity.this , 
								"最多选3名，别太贪心哦");
						return;
					}
					limit.add(foreman);
					selector.setImageResource(R.drawable.case_order_sp);
					refreshSelected();
				}
			}
		});
		
		// A tap on the row body does nothing; picking happens only through the selector.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Same confirm-and-delete flow as the cover, except the bar is cancelled before reloading,
		// so populateData's dismiss check finds it already closed.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				NiftyDialog.newInstance(OrderListActivity.this).withMessage(
						"确认删除工长？").withBtnOkClick(new OnClickListener() {

							@Override
							public void onClick(View v) {
								bar.show();
								API.me().delChiefCart(foreman.chief_id, App.getSession())
										.go(new Callback<String>() {

											@Override
											public void onFinish(String s) {
												MobclickAgent.onEvent(OrderListActivity.this, "103220001");
												Toast.makeText(OrderListActivity.this,
														"删除成功",
														Toast.LENGTH_SHORT).show();
												CartManager.getInstance().delCartNum();
												bar.cancel();
												populateData();
											}

											@Override
											public void onError(int error,
													String errorMessage) {
												bar.cancel();
												if (!TextUtils.isEmpty(errorMessage)) {
													ToastUtil.showLongToast(OrderListActivity.this
															.getBaseContext(),
															errorMessage);
												}
											}

											@Override
											public void onNetworkError(boolean noNetwork) {
												bar.cancel();
												ToastUtil.showError(noNetwork);
											}
										});
							}
						}).show();
				return true;
			}
		});
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause pair page start and end under TAG for analytics page timing.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
