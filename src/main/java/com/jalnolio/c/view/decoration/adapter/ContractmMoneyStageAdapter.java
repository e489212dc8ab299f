/*
 * Shows the payment stages on the project-progress screen, one row per stage with its amount and
 * description, recycling row views through a holder stored as the view's tag.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * 工程进度 付款详情适配器
 */
public class ContractmMoneyStageAdapter extends
		NiftyListAdapter<MoneyTermContent> {

	private Activity context;

	public ContractmMoneyStageAdapter(Activity context) {
		super(context);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.c_item_contract_stage, parent, false);
			convertView.setTag(holder);
			holder.moneyTx = (TextView) convertView
					.findViewById(R.id.contract_stage_money_tx);
			holder.currentStageDescTx = (TextView) convertView
					.findViewById(R.id.contract_stage_current_stage_desc_tx);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MoneyTermContent moneyTerms = getItem(position);
		// The amount is taken from value and printed unformatted, while the pending-pay adapter
		// shows pay_amount of the same entity through formatToString.
		holder.moneyTx.setText("￥" + moneyTerms.value);
		holder.currentStageDescTx.setText(moneyTerms.desc);

		return convertView;
	}

	static class ViewHolder {
		TextView moneyTx;
		TextView currentStageDescTx;
	}

}
