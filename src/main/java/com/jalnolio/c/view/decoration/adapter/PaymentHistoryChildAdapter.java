/*
 * Renders PayItem records as rows with the amount prefixed by a currency sign, the charge name and
 * the description. PaymentHistoryGroupAdapter uses it as the nested list inside each
 * payment-history row.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.PayItem;
import com.jalnolio.common.view.NiftyListAdapter;

public class PaymentHistoryChildAdapter extends NiftyListAdapter<PayItem> {

	private Activity context;

	public PaymentHistoryChildAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching applies the parent's layout params
			// while leaving it to the ListView to add the returned view.
			convertView = LayoutInflater.from(context).inflate(R.layout.c_item_contract_required_option, parent, false);
			// Tagging the holder before its fields are filled works because the tag holds the same
			// object that the next lines populate.
			convertView.setTag(holder);
			holder.money = (TextView) convertView.findViewById(R.id.item_contract_requires_option_money_tv);
			holder.name = (TextView) convertView.findViewById(R.id.item_contract_requires_option_name_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.item_contract_requires_option_desc_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayItem term = getItem(position);
		// The amount is concatenated as it is, without the whole-number formatting that the group
		// adapter applies to totals.
		holder.money.setText("￥" + term.amount);
		holder.name.setText(term.charges);
		holder.desc.setText(term.description);

		return convertView;
	}

	static class ViewHolder {
		TextView money;
		TextView name;
		TextView desc;
	}

}
