/*
 * Fills a list of contract notices, one row per ChiefWithContract, showing the chief's picture,
 * name and description plus a sign button. getView binds each row from the list held by
 * NiftyListAdapter. It stores the bound item on the button as its tag, so the single shared click
 * listener can read back which contract was tapped and open SignActivity with that contract_id.
 * Rows are recycled through a ViewHolder kept in the row's own tag.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefWithContract;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.decoration.view.CheckDrawingsDialog;
import com.jalnolio.c.view.decoration.view.ContactChiefDialog;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class ContractNoticeAdapter extends NiftyListAdapter<ChiefWithContract> {
	
	private String mUCode;
	
	private int orderId = 0;
	private int orderPosition;
	
	private ContactChiefDialog mChiefDialog;
	private CheckDrawingsDialog mCheckDrawingsDialog;

	public ContractNoticeAdapter(Activity context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float densityDpi = context.getResources().getDisplayMetrics().density;
		mUCode = AccountManager.getInstance().getUcode();
	}

	
	/**
	 * Row ids are just positions, so an id names a slot in the list rather than a particular
	 * chief.
	 */
	@Override 
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_contract_notice, null);
			holder.headImg = (ImageView)convertView.findViewById(R.id.ivHeader);
			holder.tvForemanName = (TextView)convertView.findViewById(R.id.tvForemanName);
			holder.tvNoticeContent = (TextView)convertView.findViewById(R.id.tvNoticeContent);
			holder.btnSign = (Button)convertView.findViewById(R.id.btnSign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Reads straight from getList(), so position must be below the list size that
		// NiftyListAdapter reports.
		ChiefWithContract chief = getList().get(position);
		ImageLoader.load(chief.pic_url).loading(R.drawable.default_head_square).in(holder.headImg);
		holder.tvForemanName.setText(chief.chief_name);
		holder.tvNoticeContent.setText(chief.desc);
		// Re-tagging on every bind matters because buttons are recycled; the listener reads
		// whichever chief was bound last to this button.
		holder.btnSign.setTag(chief);
		holder.btnSign.setOnClickListener(listener);
		
		return convertView;
	}
	
	/**
	 * One listener instance serves every row and works only because getView tags the button first;
	 * an untagged view would give a null chief here.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			ChiefWithContract chief = (ChiefWithContract)v.getTag();
			SignActivity.showActivity(getContext(), chief.contract_id);
		}
		
	};
	
	private static class ViewHolder {
		
		ImageView headImg;
		TextView tvForemanName;
		TextView tvNoticeContent;
		Button btnSign;
			
	}

}
