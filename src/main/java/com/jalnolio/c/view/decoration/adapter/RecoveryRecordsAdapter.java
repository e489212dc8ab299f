/*
 * Lists RecordComment entries with name, add time and content. Entries with identity 2 show the
 * name in the site-staff view and all others in the common view. Only the last row shows the full
 * bottom line, and every other row shows the padded one.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RecordComment;
import com.jalnolio.common.view.NiftyListAdapter;

public class RecoveryRecordsAdapter extends NiftyListAdapter<RecordComment>{

	public RecoveryRecordsAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=getInflater().inflate(R.layout.item_recovery_records, null);
			
			holder.commonNameTx = (TextView) convertView.findViewById(R.id.recovery_records_item_name_tx);
			holder.siteStaffNameTx = (TextView) convertView.findViewById(R.id.recovery_records_item_site_staff_name_tx);
			holder.dateTx = (TextView) convertView.findViewById(R.id.recovery_records_item_date_tx);
			holder.contentTx = (TextView) convertView.findViewById(R.id.recovery_records_item_content_tx);
			holder.buttomLine = convertView.findViewById(R.id.recovery_records_item_btm_line);
			holder.buttomLinePadding =  convertView.findViewById(R.id.recovery_records_item_btm_line_p);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordComment record ;
		record = getList().get(position);
		holder.dateTx.setText(record.add_time);
		holder.contentTx.setText(record.content);
		// Both branches set both name views' visibility because rows are recycled; e.g. identity 2
		// hides the common view and fills the site-staff view, any other identity does the
		// reverse.
		if(2 == record.identity){
			holder.commonNameTx.setVisibility(View.GONE);
			holder.siteStaffNameTx.setVisibility(View.VISIBLE);
			holder.siteStaffNameTx.setText(record.name);
		}else{
			holder.siteStaffNameTx.setVisibility(View.GONE);
			holder.commonNameTx.setVisibility(View.VISIBLE);
			holder.commonNameTx.setText(record.name);
		}
		
		// The last position swaps the padded divider for the full-width one; every other row gets
		// the padded divider back, which resets a recycled view that was last at the end.
		if(position == getList().size() -1){
			holder.buttomLinePadding.setVisibility(View.GONE);
			holder.buttomLine.setVisibility(View.VISIBLE);
		}else{
			holder.buttomLine.setVisibility(View.GONE);
			holder.buttomLinePadding.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	  /**
	   * Caches the row's views so lookups happen only when a row is first inflated.
	   */
	  static class ViewHolder {
		  TextView commonNameTx,siteStaffNameTx,dateTx,contentTx;
		  View buttomLine,buttomLinePadding;
		 
	  }

}
