/*
 * Lists the foremen who applied for one order. Each row is filled from an OrderChief whose name,
 * order-status and measure-status fields are colon-delimited pairs split by DecorationManager. The
 * constructor takes the list, a Handler and the order id, and reads a saved schedule value once
 * from shared preferences. getView binds each row and attaches its OrderChief to the clickable
 * layout as a tag. The shared click listener reads that tag back and posts a message carrying the
 * order id and the chief to the Handler.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader;

import java.util.List;

public class ApplyChiefAdapter extends BaseAdapter {

    private List<OrderChief> clist;

    private Context context;

    /**
     * Receives the messages built by the click listener, so it must be non-null before any row is
     * clicked.
     */
    private Handler mHandler;

    private int   orderPosition;

    private final int latestSchedule;

    /**
     * Sent as arg1 of each click message.
     */
    private int orderId;
    
    public ApplyChiefAdapter(Context context,List<OrderChief> clist,Handler handler,int orderId,int orderPosition) {
        super();
        this.clist = clist;
        this.context = context;
        this.mHandler = handler; 
        this.orderPosition = orderPosition;
        this.orderId = orderId;
        SharedPreferences sp = App.getContext().getSharedPreferences("decoration_schedule", Context.MODE_PRIVATE);
        // The key ends with the current account's userid, so each account keeps its own value, and
        // -1 is used when nothing is stored. This needs AccountManager to hold an account, because
        // getAccount().userid is dereferenced.
        latestSchedule = sp.getInt("decoration_latest_schedule" + AccountManager.getInstance().getAccount().userid, -1);
        
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index clist directly and need it
        // non-null.
        return clist==null ? 0:clist.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        
    	// A new row inflates the layout once and caches its child views in the holder; a recycled
    	// row reads them back from its tag.
    	if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_foreman_bespeak_under_order_item, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.foreman_bespeak_order_item_head_img);

			holder.applyLayout = (RelativeLayout) convertView.findViewById(R.id.decoration_apply_chief_item_layout);

			holder.line = (View) convertView.findViewById(R.id.foreman_bespeak_order_item_buttom_line);
			holder.foremanOfferTx = (TextView) convertView.findViewById(R.id.foreman_order_offer_tx);
			holder.measureTimeTx = (TextView) convertView.findViewById(R.id.foreman_order_item_measure_time_tx);
			holder.name = (TextView) convertView.findViewById(R.id.foreman_order_item_name_tx);
            holder.chiefOrderStatusTx = (TextView) convertView.findViewById(R.id.apply_chief_item_order_status_tx);

            holder.chiefOrderStatusAttachTx = (TextView) convertView.findViewById(R.id.apply_chief_item_order_status_attach_tx);
            holder.chiefOrderApplyInvalidImg = (ImageView) convertView.findViewById(R.id.foreman_bespeak_order_item_apply_invalid_img);
			
			convertView.setTag(holder);
		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        OrderChief chief = clist.get(position);
        
        // Hides the divider under the last row only. The else branch is needed because a recycled
        // row may have been the last row before.
        if (clist.size() - 1 == position) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
        // This resource is used as a format string taking two arguments, and the result is
        // rendered as HTML.
        String chiefName = context.getResources().getString(R.string.decoration_apponitment_foreman_name);
        // Colours and the invalid image are reset on every bind, so a recycled row carries no
        // state over from another row.
        holder.chiefOrderStatusTx.setTextColor(Color.parseColor("#de3031"));
        holder.chiefOrderStatusAttachTx.setTextColor(Color.parseColor("#999999"));
        String measureTime = context.getResources().getString(R.string.decoration_measure_time);
        holder.chiefOrderApplyInvalidImg.setVisibility(View.GONE);
        			
		// The name field is split at ":". Two parts fill both format slots, one part leaves the
		// second slot empty, and any other count clears the text. A null array also clears the
		// text.
		String[] nametArray = DecorationManager.getInstance().convertToArray(chief.chief_name, ":");
		if(null != nametArray){
		    if(2 == nametArray.length){
		        holder.name.setText(Html.fromHtml(String.format(chiefName, nametArray[0],nametArray[1])));
		    }else if(1 == nametArray.length){
		        holder.name.setText(Html.fromHtml(String.format(chiefName, nametArray[0],"")));
		    }else{
		        holder.name.setText("");
		    }
		}else{
		    holder.name.setText("");
		}
		
		// The order status is split the same way: the first part goes to the red status text and
		// the second to the grey attachment text. For example, "A:B" shows A and B. A missing part
		// clears its text.
		String[] orderStatusArray = DecorationManager.getInstance().convertToArray(chief.chief_order_status, ":");
		if(null != orderStatusArray){
		    if(2 == orderStatusArray.length){
		        holder.chiefOrderStatusTx.setText(orderStatusArray[0]);
		        holder.chiefOrderStatusAttachTx.setText(orderStatusArray[1]);
		    }else if(1 == orderStatusArray.length){
		        holder.chiefOrderStatusTx.setText(orderStatusArray[0]);
                holder.chiefOrderStatusAttachTx.setText("");
            }else{
                holder.chiefOrderStatusTx.setText("");
                holder.chiefOrderStatusAttachTx.setText("");
            }
		}else{
		    holder.chiefOrderStatusTx.setText("");
		    holder.chiefOrderStatusAttachTx.setText("");
		}
		
		// The measure status fills the measure-time format the same way, passing an empty second
		// argument when only one part exists.
		String[] measureStatusArray = DecorationManager.getInstance().convertToArray(chief.measure_desc_status, ":");
		if(null != measureStatusArray){
		    if(2 == measureStatusArray.length){
		        holder.measureTimeTx.setText(Html.fromHtml(String.format(measureTime, measureStatusArray[0], measureStatusArray[1])));
            }else if(1 == measureStatusArray.length){
                holder.measureTimeTx.setText(Html.fromHtml(String.format(measureTime, measureStatusArray[0], "")));
            }else{
                holder.measureTimeTx.setText("");
            }
		}else{
		    holder.measureTimeTx.setText("");
		}
		// The offer text is always set to the same fixed label, whatever the chief data holds.
		holder.foremanOfferTx.setText("未报价");
		
		// Loads the chief's picture and shows the default square head until it arrives.
		ImageLoader.load(chief.pic_url).loading(R.drawable.default_head_square).in(holder.headImg);
        // The chief is tagged under its own id, so the shared listener can find this row's item
        // without a position lookup.
        holder.applyLayout.setTag(R.id.apply_chief_convertView_tag,chief);
        holder.applyLayout.setOnClickListener(listener);
        
        return convertView;

    }
    
    /**
     * Caches a row's child views and is stored as the convertView tag.
     */
    static class ViewHolder {
		RelativeLayout applyLayout;
    	TextView name;
		ImageView headImg;
		TextView chiefOrderStatusTx;
		TextView chiefOrderStatusAttachTx;
		ImageView chiefOrderApplyInvalidImg;
		TextView measureTimeTx;
		TextView foremanOfferTx;
		View line;
	}

    /**
     * A single listener instance serves every row, and only clicks on the apply layout do
     * anything.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.decoration_apply_chief_item_layout:
                    OrderChief chief = (OrderChief) v.getTag(R.id.apply_chief_convertView_tag);
                    // The message has what 50, arg1 orderId, arg2 zero and the tagged OrderChief
                    // as obj, and is delivered to the Handler.
                    mHandler.obtainMessage(50, orderId, 0x00 ,chief).sendToTarget();
                    break;
                default:
                    ;
            }
        }
    };

}
