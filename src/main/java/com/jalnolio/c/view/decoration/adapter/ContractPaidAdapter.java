/*
 * Fills each paid-history row with a payment's description, time and amount, reusing recycled row
 * views through a holder kept in the view's tag. Amounts go through formatToString.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractPayHistory;
import com.jalnolio.common.view.NiftyListAdapter;

import java.text.DecimalFormat;

/**
 * 已付款历史记录 适配器
 */
public class ContractPaidAdapter extends NiftyListAdapter<ContractPayHistory> {

	private Activity context;

	public ContractPaidAdapter(Activity context) {
		super(context);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated once and its three text views cached in the holder; a recycled row
		// gets them back from its tag instead of searching the layout again.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.c_item_contract_paid, parent, false);
			convertView.setTag(holder);
			holder.nameTx = (TextView) convertView
					.findViewById(R.id.contract_paied_name_tx);
			holder.timeTx = (TextView) convertView
					.findViewById(R.id.contract_paied_time_tx);
			holder.moneyTx = (TextView) convertView
					.findViewById(R.id.contract_paied_money_tx);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContractPayHistory contractPayHistory = getItem(position);
		holder.nameTx.setText(contractPayHistory.pay_desc);
		holder.moneyTx.setText("￥" + formatToString(contractPayHistory.pay_amount));
		holder.timeTx.setText(contractPayHistory.pay_time);
		return convertView;
	}

	static class ViewHolder {
		TextView nameTx;
		TextView timeTx;
		TextView moneyTx;
	}

	/**
	 * Math.round minus the value is zero only for whole numbers, which print without decimals,
	 * e.g. 1500.0 gives "1500"; any fraction uses two places, e.g. 1500.5 gives "1500.50" and 0.5
	 * gives "0.50".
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
