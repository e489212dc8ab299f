/*
 * Binds a list of OrderChief records to rows that show each chief's name, status, measure time,
 * quote and head image, plus up to two action buttons. Whether a row is drawn as invalid depends
 * on a per-account schedule value read once in the constructor and on the chief's contract_id.
 * Clicks never act directly: they are forwarded to the Handler passed in as messages. Those
 * messages carry either the chief or the outer order position (orderPosition) with the row
 * position. The list is held by reference and read directly on every getCount and getView call.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader;

import java.util.List;

public class MeasureChiefAdapter extends BaseAdapter {
	private List<OrderChief> clist;
	private Activity context;
	private Handler mHandler;
	private int orderId;
	/**
	 * Read once at construction and defaulting to -1 when nothing is stored, so no row is marked
	 * invalid until a stored value of at least 3 exists; a later change to the preference is only
	 * seen by a new adapter.
	 */
	private final int latestSchedule;
	/**
	 * Sent as arg1 of messages 52 and 61 so the handler can tell which outer order this chief list
	 * belongs to; arg2 carries the row position.
	 */
	private int orderPosition;

	public MeasureChiefAdapter(Activity context, List<OrderChief> clist, Handler mHandler, int orderId, int position) {
		this.clist = clist;
		this.context = context;
		this.mHandler = mHandler;
		this.orderId = orderId;
		this.orderPosition = position;
		SharedPreferences schedulePref =
				App.getContext().getSharedPreferences("decoration_schedule",
						Context.MODE_PRIVATE);
		// The key ends with the current account's userid, so each account keeps its own value; the
		// account returned by AccountManager is dereferenced here and must be present when the
		// adapter is built.
		latestSchedule =
				schedulePref.getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid,
						-1);

		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly and rely on
		// being called only for positions below this count.
		return clist == null ? 0 : clist.size();
	}

	@Override
	public Object getItem(int position) {
		return clist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are recycled through the holder, so every later step sets each visibility, color
		// and text it touches in all branches; otherwise a reused row would keep the previous
		// chief's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_foreman_measure_under_order_item, null);
			holder.aboutSignBtn = (Button) convertView.findViewById(R.id.measure_foreman_order_item_operate_btn);
			holder.moreBtn = (Button) convertView.findViewById(R.id.measure_foreman_order_item_more_btn);
			holder.headImg = (ImageView) convertView.findViewById(R.id.measure_foreman_order_item_head_img);
			holder.measureChiefRootRl = (RelativeLayout) convertView.findViewById(R.id.measure_chief_item_root_rl);
			holder.line = convertView.findViewById(R.id.measure_foreman_order_item_buttom_line);
			holder.foremanOfferTx = (TextView) convertView.findViewById(R.id.foreman_order_offer_tx);
			holder.foremanMeasureTimeTx = (TextView) convertView.findViewById(R.id.foreman_order_item_measure_time_tx);

			holder.foremanNameTx = (TextView) convertView.findViewById(R.id.measure_foreman_order_item_name_tx);
			holder.foremanStatusTx = (TextView) convertView.findViewById(R.id.measure_foreman_order_item_status_tx);
			holder.foremanStatusDescTx = (TextView) convertView
					.findViewById(R.id.measure_foreman_order_item_status_desc_tx);
			holder.invalidApplyImg = (ImageView) convertView.findViewById(R.id.measure_foreman_order_item_apply_invalid_img);
			holder.rightBtnListll = (LinearLayout) convertView.findViewById(R.id.measure_foreman_order_item_content_right_ll);
			holder.outsideOprateBtn = (Button) convertView.findViewById(R.id.measure_foreman_order_item_operate_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderChief chief = clist.get(position);
		// 设置分割线显示,和隐藏
		if (clist.size() - 1 == position) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		boolean isInvalid = false;

		String chiefNameFormat = "";
		String measureTimeFormat = "";

		// A row is invalid when the schedule is at least 3 and the chief has no contract, e.g.
		// latestSchedule 3 with contract_id 0 gives the invalid name and time formats, grey status
		// colors, the invalid marker and a hidden action button. With latestSchedule -1 no row is
		// ever invalid.
		if (latestSchedule >= 3 && chief.contract_id <= 0) {
			isInvalid = true;
			chiefNameFormat = context.getResources().getString(R.string.decoration_apponitment_foreman_name_invalid);
			measureTimeFormat = context.getResources().getString(R.string.decoration_measure_time_invalid);
			holder.foremanStatusTx.setTextColor(Color.parseColor("#999999"));
			holder.foremanStatusDescTx.setTextColor(Color.parseColor("#999999"));
			holder.invalidApplyImg.setVisibility(View.VISIBLE);
			holder.outsideOprateBtn.setVisibility(View.GONE);
		} else {
			isInvalid = false;
			chiefNameFormat = context.getResources().getString(R.string.decoration_apponitment_foreman_name);
			measureTimeFormat = context.getResources().getString(R.string.decoration_measure_time);
			holder.invalidApplyImg.setVisibility(View.GONE);
			holder.foremanStatusTx.setTextColor(Color.parseColor("#de3031"));
			holder.foremanStatusDescTx.setTextColor(Color.parseColor("#999999"));
		}

		// 根据锁定状态决定是否显示操作按钮
		if (chief.chief_lock == 10 || chief.chief_lock == 0) {
			holder.outsideOprateBtn.setVisibility(View.VISIBLE);
		} else {
			holder.outsideOprateBtn.setVisibility(View.GONE);
		}

		// 判断外部操作按钮
		String outSideWhat = null;
		// The label picked here later selects the message in handleOutSide. Without a contract, a
		// non-empty contract_copy_id always yields the sign label; otherwise chief_lock 10 gives
		// the urge label, and chief_lock 0 with chief_status 30 or 40 gives the select label. Any
		// other combination hides the button. With a contract, contract_payment chooses between
		// the view-construction and pay-online labels.
		if (isInvalid) {
			holder.outsideOprateBtn.setVisibility(View.GONE);
		} else if (chief.contract_id <= 0) {
			holder.outsideOprateBtn.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(chief.contract_copy_id)) {
				if (10 == chief.chief_lock) {
					outSideWhat = "催他";
				} else if (chief.chief_lock == 0) {
					if (30 == chief.chief_status
							|| 40 == chief.chief_status) {
						outSideWhat = "选他签约";
					} else {
						holder.outsideOprateBtn.setVisibility(View.GONE);
					}
				} else {
					holder.outsideOprateBtn.setVisibility(View.GONE);
				}
			} else {
				outSideWhat = "去签约";
			}
		} else {
			holder.outsideOprateBtn.setVisibility(View.VISIBLE);
			if (chief.contract_payment) {
				outSideWhat = "查看施工";
			} else {
				outSideWhat = "在线支付";
			}
		}
		holder.outsideOprateBtn.setText(outSideWhat);
		// Chiefs with is_platform 2 never get the urge or select action, even after the chain
		// above made the button visible.
		if ((TextUtils.equals(outSideWhat, "催他") || TextUtils.equals(outSideWhat, "选他签约"))
				&& chief.is_platform == 2) {
			holder.outsideOprateBtn.setVisibility(View.GONE);
		}

		// The label and chief are stored as view tags and read back on click, so the listener
		// always acts on the chief last bound to this recycled button. A visible button always has
		// a non-null label, so handleOutSide's switch never receives null from here.
		if (holder.outsideOprateBtn.getVisibility() == View.VISIBLE) {
			holder.outsideOprateBtn.setTag(R.id.measure_outside_what, outSideWhat);
			holder.outsideOprateBtn.setTag(R.id.measure_outside_chief_obj, chief);
			holder.outsideOprateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleOutSide(orderId, (String) v.getTag(R.id.measure_outside_what), (OrderChief) v
							.getTag(R.id.measure_outside_chief_obj));
				}
			});
		}

		// moreActions decides both whether the more button appears and the action payload; the
		// payload rides as the button tag and is sent as the obj of message 52.
		DecorationManager.OperationsManager operationsManager = DecorationManager.getInstance().moreActions(chief);
		if (operationsManager.visible) {
			holder.moreBtn.setVisibility(View.VISIBLE);
			holder.moreBtn.setTag(operationsManager.actions);
			holder.moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(52, orderPosition, position, v.getTag())
							.sendToTarget();
				}
			});
		} else {
			holder.moreBtn.setVisibility(View.GONE);
		}
		// The right-hand container collapses only when both buttons are hidden, so it takes no
		// space on rows with no action.
		if (holder.outsideOprateBtn.getVisibility() == View.GONE && holder.moreBtn.getVisibility() == View.GONE) {
			holder.rightBtnListll.setVisibility(View.GONE);
		} else {
			holder.rightBtnListll.setVisibility(View.VISIBLE);
		}
		// chief_name is split on ':'. Two parts fill both placeholders of the format; a single part
		// leaves the second empty. A null array leaves the name text untouched.
		String[] foremanNameArray = DecorationManager.getInstance().convertToArray(chief.chief_name, ":");
		if (foremanNameArray != null) {
			if (2 == foremanNameArray.length) {
				holder.foremanNameTx.setText(Html.fromHtml(String.format(chiefNameFormat, foremanNameArray[0],
						foremanNameArray[1])));
			} else if (1 == foremanNameArray.length) {
				holder.foremanNameTx
						.setText(Html.fromHtml(String.format(chiefNameFormat,
								foremanNameArray[0], "")));
			} else {
				holder.foremanNameTx.setText("");
			}
		}

		// Status text is split the same way as the name: the first part goes to the status view
		// and the second to its description; a missing second part clears the description.
		String[] foremanStatusArray = DecorationManager.getInstance().convertToArray(chief.chief_order_status, ":");

		if (foremanStatusArray != null) {
			if (2 == foremanStatusArray.length) {
				holder.foremanStatusTx.setText(foremanStatusArray[0]);
				holder.foremanStatusDescTx.setText(foremanStatusArray[1]);
			} else if (1 == foremanStatusArray.length) {
				holder.foremanStatusTx.setText(foremanStatusArray[0]);
				holder.foremanStatusDescTx.setText("");
			} else {
				holder.foremanStatusTx.setText("");
				holder.foremanStatusDescTx.setText("");
			}
		}

		String[] measureTimeArray = DecorationManager.getInstance().convertToArray(chief.measure_desc_status, ":");
		if (measureTimeArray != null) {
			if (2 == measureTimeArray.length) { // 将全角冒号替换为半角冒号
				if (measureTimeArray[1].contains("：")) {
					measureTimeArray[1] = measureTimeArray[1].replace("：", ":");
				}
				holder.foremanMeasureTimeTx.setText(Html.fromHtml(String.format(measureTimeFormat,
						measureTimeArray[0], measureTimeArray[1])));
			} else if (1 == measureTimeArray.length) {
				holder.foremanMeasureTimeTx.setText(Html.fromHtml(String.format(measureTimeFormat,
						measureTimeArray[0], "")));
			} else {
				holder.foremanMeasureTimeTx.setText("");
			}
		}

		// The quote number is pulled out of new_quota_desc_status and inserted between the fixed
		// prefix and unit. Invalid rows show the raw status text in grey instead. A valid row with
		// no number found shows the fixed unquoted text.
		String offer = "<font color='#666666'>报价</font><font color='#de3031'>%s</font><font color='#666666'>元</font>";
		String quote = AndroidUtil.getNumberInStr(chief.new_quota_desc_status);
		if (isInvalid) {
			offer = "<font color='#999999'>" + chief.new_quota_desc_status + "</font>";
		} else {
			if (!TextUtils.isEmpty(quote)) {
				offer = String.format(offer, quote);
			} else {
				offer = "<font color='#666666'>未报价</font>";
			}
		}
		holder.foremanOfferTx.setText(Html.fromHtml(offer));
		ImageLoader.load(chief.pic_url).loading(R.drawable.default_head_square).in(holder.headImg);
		// The click sends message 61 with the outer order position, the row position and the chief
		// captured for this bind.
		holder.measureChiefRootRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(61, orderPosition, position, chief)
						.sendToTarget();

			}
		});

		return convertView;
	}

	/**
	 * Maps each action label to a Handler message code with the chief as obj: urge 53, view
	 * construction 54, pay online 55, sign 56, select 101; any other label is ignored.
	 */
	private void handleOutSide(int orderId, String what, OrderChief chief) {
		switch (what) {
		case "催他":
			mHandler.obtainMessage(53, chief).sendToTarget();
			break;
		case "查看施工":
			mHandler.obtainMessage(54, chief).sendToTarget();
			break;
		case "在线支付":
			mHandler.obtainMessage(55, chief).sendToTarget();
			break;
		case "去签约":
			mHandler.obtainMessage(56, chief).sendToTarget();
			break;
		case "选他签约":
			mHandler.obtainMessage(101, chief).sendToTarget();
			break;
		default:
			break;
		}

	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView foremanNameTx, foremanStatusTx, foremanStatusDescTx, foremanOfferTx, foremanMeasureTimeTx;
		Button aboutSignBtn, outsideOprateBtn, moreBtn;
		RelativeLayout measureChiefRootRl;
		ImageView invalidApplyImg, headImg;
		LinearLayout rightBtnListll;
		View line;

	}
}
