/*
 * Shows a site's pending payment stages, where only the first row is special: it can switch to an
 * amount editor and it carries a check icon. refresh sets the check flag together with the list,
 * and changeEvent sets the mode string that getView compares with "编辑" whenever it next draws.
 * Every row is first reset to the plain amount view, and only row 0 then changes.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.common.view.NiftyListAdapter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 工地待付款 适配器
 */
public class ContractPendingPayAdapter extends
		NiftyListAdapter<MoneyTermContent> {

	private Activity context;
	// 当前付款金额编辑
	public String event;
	// 是否选中第一条付款阶段
	private boolean isSelected;

	public ContractPendingPayAdapter(Activity context) {
		super(context);

		this.context = context;

	}

	/**
	 * latestWorkMoney decides whether row 0 shows the checked or unchecked icon; it is stored
	 * before the list is replaced, and it has no effect on any other row.
	 */
	public void refresh(List<MoneyTermContent> contract_money_stage,
			boolean latestWorkMoney) {
		isSelected = latestWorkMoney;
		setList(contract_money_stage);
	}

	// 付款金额编辑
	public void changeEvent(String event) {
		// Only the field changes here; the new mode shows once getView draws row 0 again.
		this.event = event;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.c_item_contract_pending_pay, parent, false);
			convertView.setTag(holder);
			holder.moneyTx = (TextView) convertView
					.findViewById(R.id.pending_pay_money_total_tx);
			holder.img = (ImageView) convertView
					.findViewById(R.id.pending_pay_img);
			holder.nameTx = (TextView) convertView
					.findViewById(R.id.pending_pay_name_pay_tx);
			holder.editLy = (LinearLayout) convertView
					.findViewById(R.id.pending_pay_money_edit_ll);
			holder.moneyEt = (EditText) convertView
					.findViewById(R.id.pending_pay_money_edit_et);
			holder.normalLine = convertView
					.findViewById(R.id.pending_pay_money_normal_view);
			holder.editLine = convertView
					.findViewById(R.id.pending_pay_money_edit_view);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MoneyTermContent moneyTermContent = getItem(position);
		holder.nameTx.setText(moneyTermContent.pay_name);
		// Every row is reset to the read-only look because views are recycled: a view last drawn
		// as row 0 in edit mode would otherwise keep its editor visible at another position.
		holder.editLy.setVisibility(View.GONE);
		holder.moneyTx.setVisibility(View.VISIBLE);
		holder.normalLine.setVisibility(View.VISIBLE);
		holder.editLine.setVisibility(View.GONE);
		holder.moneyTx.setText("￥"
				+ formatToString(moneyTermContent.pay_amount));
		if (position == 0) {// 若点击了付款金额修改,编辑显示
			// TextUtils.equals also handles a null event, which leaves row 0 in the read-only
			// look.
			if (TextUtils.equals(event, "编辑")) {
				holder.editLy.setVisibility(View.VISIBLE);
				holder.moneyTx.setVisibility(View.GONE);
				holder.normalLine.setVisibility(View.GONE);
				holder.editLine.setVisibility(View.VISIBLE);
				// The current amount is set only as the hint, formatted the same way as the
				// read-only label.
				holder.moneyEt.setHint(formatToString(moneyTermContent.pay_amount));
				
			} else {
				holder.editLy.setVisibility(View.GONE);
				holder.moneyTx.setVisibility(View.VISIBLE);
				holder.normalLine.setVisibility(View.VISIBLE);
				holder.editLine.setVisibility(View.GONE);
				// 付款阶段
				holder.moneyTx.setText("￥"
						+ formatToString(moneyTermContent.pay_amount));

			}

		}

		// 只有第一条阶段显示选择状态
		if (position == 0 && isSelected) {
			holder.img.setImageResource(R.drawable.checked_54);
			holder.img.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			holder.img.setImageResource(R.drawable.uncheck_54);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			// Rows after the first use INVISIBLE rather than GONE, so the icon's space is kept and
			// their text lines up with row 0.
			holder.img.setImageResource(R.drawable.uncheck_54);
			holder.img.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView nameTx;
		TextView moneyTx;
		ImageView img;
		LinearLayout editLy;
		EditText moneyEt;
		View normalLine;
		View editLine;

	}

	/**
	 * Same rule as the paid-history adapter: 2000.0 gives "2000", while 2000.25 gives "2000.25".
	 */
	public static String formatToString(double format) {
		double format2 = Math.round(format) - format;
		if (format2 == 0.0) {
			return String.valueOf((long) format);
		} else {
			DecimalFormat form = new DecimalFormat("#0.00");
			return form.format(format);
		}

	}
}
