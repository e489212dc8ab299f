/*
 * Lists a contract's payment terms, each row showing the term's amount with a yuan sign, its name
 * and its notice text. It uses the same inflate-once, holder-in-tag recycling as the other
 * adapters here.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractPayMentTerm;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * 合同付款条款 适配器
 */
public class ContractRequiredAdapter extends
		NiftyListAdapter<ContractPayMentTerm> {

	private Activity context;

	public ContractRequiredAdapter(Activity context) {
		super(context);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.c_item_contract_required_option, parent, false);
			convertView.setTag(holder);
			holder.money = (TextView) convertView
					.findViewById(R.id.item_contract_requires_option_money_tv);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_contract_requires_option_name_tv);
			holder.desc = (TextView) convertView
					.findViewById(R.id.item_contract_requires_option_desc_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContractPayMentTerm required = getItem(position);
		// value is appended as it stands, with none of the whole-number or two-decimal formatting
		// the payment adapters apply.
		holder.money.setText("￥" + required.value);
		holder.name.setText(required.name);
		// trim removes leading and trailing whitespace from the notice text; notify must not be
		// null here.
		holder.desc.setText(required.notify.trim());

		return convertView;
	}

	static class ViewHolder {
		TextView money;
		TextView name;
		TextView desc;
	}

}
