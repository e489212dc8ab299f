/*
 * Binds CollectionChief entries to foreman rows showing avatar, badges, star level, recent sales,
 * tags and promise, plus an add-to-cart button. A row click opens ForemanDetailActivity for that
 * id. Pressing the add button calls addChiefCart on the API. On success it raises the cart count
 * in CartManager and in the shared CartView, sets the entry's is_cart, and disables the button.
 * The cart view and red-ball image come from the screen that owns the list.
 */
package com.jalnolio.c.view.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CollectionChief;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class MCForemanListAdapter extends NiftyListAdapter<CollectionChief> {
	CartView cvCart;
	ImageView ivCartRedball;

	public MCForemanListAdapter(Activity context, CartView cvCart, ImageView ivCartRedball) {
		super(context);
		this.cvCart = cvCart;
		this.ivCartRedball = ivCartRedball;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_default_foreman_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectionChief detailData = getList().get(position);
		// Shows the default square head drawable while the avatar loads.
		ImageLoader.load(detailData.pic_url).loading(R.drawable.default_head_square).in(holder.rivHead);

		if (detailData.is_new == 1) {
			holder.ivNew.setVisibility(View.VISIBLE);
		} else {
			holder.ivNew.setVisibility(View.GONE);
		}
		holder.tvName.setText(detailData.name);
		// The VIP icon URL comes from UniverseManager by user_identity. An empty result hides the
		// icon.
		String iconUrl = UniverseManager.getInstance().getChiefIcon(detailData.user_identity);
		if(TextUtils.isEmpty(iconUrl)){
			holder.ivVip.setVisibility(View.GONE);
		}else{
			holder.ivVip.setVisibility(View.VISIBLE);
			ImageLoader2.load(iconUrl, holder.ivVip);
		}
		// Values other than "1", "2" and "3", null included, hide rlLevel.
		switch (detailData.star_type == null ? "" : detailData.star_type) {
		case "1":
			holder.rlLevel.setVisibility(View.GONE);
			break;
		case "2":
		case "3":
			holder.rlLevel.setVisibility(View.VISIBLE);
			holder.rbStar.setVisibility(View.VISIBLE);
			holder.tvStarText.setVisibility(View.GONE);
			// For types "2" and "3", star must be a decimal integer string or Integer.parseInt
			// throws. Its value sets the number of stars on the rating bar.
			holder.rbStar.setNumStars(Integer.parseInt(detailData.star));
			holder.tvStarText.setText(detailData.star + "星工长");
			break;
		default:
			holder.rlLevel.setVisibility(View.GONE);
			break;
		}
		// A zero contract_last_month shows the no-deals text. Any other value shows that count
		// together with ranks.
		if (detailData.contract_last_month == 0) {
			holder.tvSalesText.setText("近一月无成交");
		} else {
			holder.tvSalesText.setText("近一月成交" + detailData.contract_last_month + "单，用户口碑" + detailData.ranks);
		}
		
		
		// The tag records which entry this button currently belongs to, so the async callback
		// below can tell whether the view was recycled.
		holder.ivAdd.setTag(detailData);
		// Already-carted entries get a disabled button. Both branches are set because views are
		// recycled.
		if (detailData.is_cart == 1) {
			holder.ivAdd.setEnabled(false);
		}else{
			holder.ivAdd.setEnabled(true);
		}
		
		// show_apply "1" hides both the add button and the order-over mark. Otherwise a num_left
		// of 0 shows order-over in place of the add button, and any other value shows the add
		// button.
		if(TextUtils.equals(detailData.show_apply, "1")){
			holder.ivOrderOver.setVisibility(View.GONE);
			holder.ivAdd.setVisibility(View.GONE);
		}else if (detailData.num_left == 0) {
			holder.ivOrderOver.setVisibility(View.VISIBLE);
			holder.ivAdd.setVisibility(View.GONE);
		}else{
			holder.ivAdd.setVisibility(View.VISIBLE);
			holder.ivOrderOver.setVisibility(View.GONE);
		}
		// The whole llOtherMsg block is hidden only when tags and promise are both empty.
		// Otherwise each text view is shown or hidden on its own.
		if (TextUtils.isEmpty(detailData.tags) && TextUtils.isEmpty(detailData.promise)) {
			holder.llOtherMsg.setVisibility(View.GONE);
		} else {
			holder.llOtherMsg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(detailData.tags)) {
				holder.tvAbility.setVisibility(View.VISIBLE);
				holder.tvAbility.setText(detailData.tags);
			} else {
				holder.tvAbility.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(detailData.promise)) {
				holder.tvCheap.setVisibility(View.VISIBLE);
				holder.tvCheap.setText(detailData.promise);
			} else {
				holder.tvCheap.setVisibility(View.GONE);
			}
		}

		// Listeners are set again on every bind so they capture this position's detailData, not an
		// entry that the recycled view showed before.
		holder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForemanDetailActivity.start(getContext(), detailData.id, 0);
			}
		});

		holder.ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request uses the current session. Results arrive later in one of the three
				// callbacks below.
				API.me().addChiefCart(detailData.id, App.getSession(), "14").go(new Callback<String>() {

					@Override
					public void onFinish(String result) {
						// Records the same analytics event id with a label that depends on whether
						// the user is logged in.
						if (AccountManager.hasLogin()) {
							MobclickAgent.onEvent(getContext(), "128220001", "登录");
						} else {
							MobclickAgent.onEvent(getContext(), "128220001", "未登录");
						}
						// Updates the global cart count first, then passes ivAdd and the red-ball
						// view to the CartView.
						CartManager.getInstance().addCartNum();
						cvCart.addCartNum(holder.ivAdd, ivCartRedball);
						// The flag is stored on the entry so a later bind of this row keeps the
						// button disabled.
						detailData.is_cart = 1;
						// The button is disabled only if it still shows this entry. If the view
						// was recycled to another entry while the request ran, that entry's button
						// is left alone.
						if (holder.ivAdd.getTag() == detailData) {
							holder.ivAdd.setEnabled(false);
						}
						
					}

					@Override
					public void onError(int errorCode, String msg) {
						// An empty error message produces no toast.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showLongToast(getContext(), msg);
						}
					}

					@Override
					public void onNetworkError(boolean timeout) {
						// The timeout flag is passed to ToastUtil.showError, which shows the
						// error.
						ToastUtil.showError(timeout);
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Looks up every child view once, when the row is inflated. root is kept so the row click
	 * listener can be attached to it.
	 */
	class ViewHolder {
		View root;
		RoundedImageView rivHead;
		ImageView ivNew;
		TextView tvName;
		ImageView ivVip;
		RelativeLayout rlLevel;
		RatingBar rbStar;
		TextView tvStarText;
		TextView tvSalesText;
		ImageView ivAdd;
		ImageView ivOrderOver;
		LinearLayout llOtherMsg;
		TextView tvAbility;
		TextView tvCheap;

		public ViewHolder(View root) {
			this.root = root;
			rivHead = (RoundedImageView) root.findViewById(R.id.rivHead);
			ivNew = (ImageView) root.findViewById(R.id.ivNew);
			tvName = (TextView) root.findViewById(R.id.tvName);
			ivVip = (ImageView) root.findViewById(R.id.ivVip);
			rlLevel = (RelativeLayout) root.findViewById(R.id.rlLevel);
			rbStar = (RatingBar) root.findViewById(R.id.rbStar);
			tvStarText = (TextView) root.findViewById(R.id.tvStarText);
			tvSalesText = (TextView) root.findViewById(R.id.tvSalesText);
			ivAdd = (ImageView) root.findViewById(R.id.ivAdd);
			ivOrderOver = (ImageView) root.findViewById(R.id.ivOrderOver);
			llOtherMsg = (LinearLayout) root.findViewById(R.id.llOtherMsg);
			tvAbility = (TextView) root.findViewById(R.id.tvAbility);
			tvCheap = (TextView) root.findViewById(R.id.tvCheap);

		}
	}
}
