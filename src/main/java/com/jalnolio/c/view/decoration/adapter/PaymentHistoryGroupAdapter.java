/*
 * Shows each ContractPayHistory as a row with its description, time and formatted total, plus a
 * nested list of its pay_item entries. The nested entries are drawn by a
 * PaymentHistoryChildAdapter that is created anew on every bind. formatToString is the shared
 * formatter for the total.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractPayHistory;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyListAdapter;

import java.text.DecimalFormat;

public class PaymentHistoryGroupAdapter extends NiftyListAdapter<ContractPayHistory> {

	private Activity context;

	public PaymentHistoryGroupAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.c_item_contract_pay_history_group, parent, false);
			convertView.setTag(holder);
			holder.nameTx = (TextView) convertView.findViewById(R.id.contract_payment_history_group_name_tx);
			holder.sketchTx = (TextView) convertView.findViewById(R.id.contract_payment_history_group_desc_tx);
			holder.moneyTx = (TextView) convertView.findViewById(R.id.contract_payment_history_group_money_tx);
			holder.childLv = (ListViewForScrollView) convertView.findViewById(R.id.contract_payment_history_child_lv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContractPayHistory term = getItem(position);
		holder.nameTx.setText(term.pay_desc);
		holder.sketchTx.setText(term.pay_time);
		holder.moneyTx.setText("￥" + formatToString(term.pay_amount));

		// A fresh child adapter per bind means a recycled row only ever holds the current record's
		// pay items, at the cost of a new adapter on each call.
		PaymentHistoryChildAdapter mAdapter = new PaymentHistoryChildAdapter(context);
		holder.childLv.setAdapter(mAdapter);
		mAdapter.setList(term.pay_item);

		return convertView;
	}

	/**
	 * Whole amounts print without decimals, e.g. 1500.0 rounds to 1500, the difference is 0 and
	 * the result is "1500". Any other amount gets two decimals, e.g. 12.5 rounds to 13, the
	 * difference is 0.5 and the result is "12.50".
	 */
	public static String formatToString(double format) {
		if (Math.round(format) - format == 0) {
			return String.valueOf((long) format);
		}
		DecimalFormat fmt = new DecimalFormat("#0.00");
		return fmt.format(format);
	}

	static class ViewHolder {

		TextView nameTx;
		TextView sketchTx;
		TextView moneyTx;
		ListViewForScrollView childLv;

	}

}
