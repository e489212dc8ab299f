/*
 * Shows MoneyTermContent items as rows with a name, notify text, a value prefixed with ¥ and a
 * check box. Items with able 0 get a fixed image chosen by their checked value, and the rest get a
 * live checked state. When the box changes, the item's checked field becomes 1 or 0. If a Handler
 * was given, message 200 or 201 is then sent with the position in arg1 and the item as the object.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.common.view.ImageViewCheckBox;
import com.jalnolio.common.view.NiftyListAdapter;

public class ContractOptionalAdapter extends NiftyListAdapter<MoneyTermContent> {

    private Activity context;
    private Handler mHandler;
    /**
     * Message code for the latest change, -1 until the first one and overwritten before each send.
     */
    private int what=-1;

    /**
     * Without a Handler, check changes only update the item's checked field.
     */
    public ContractOptionalAdapter(Activity context) {
        super(context);
        this.context = context;
    }
    
    public ContractOptionalAdapter(Activity context, Handler mHandler) {
        super(context);
        this.context = context;
        this.mHandler = mHandler;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =LayoutInflater.from(context).inflate(R.layout.c_item_contract_optional_payment, parent, false);
            // Tagging before the lookups works, because the tag holds the same holder object that
            // is filled in next.
            convertView.setTag(holder);
            holder.moneyTx=(TextView)convertView.findViewById(R.id.optional_pay_money_total_tx);
            holder.checkBoxImg=(ImageViewCheckBox)convertView.findViewById(R.id.optional_pay_check_box_img);
            holder.nameTx=(TextView)convertView.findViewById(R.id.optional_pay_name_pay_tx);
            holder.sketchTx=(TextView)convertView.findViewById(R.id.optional_pay_sketch_tx);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyTermContent moneyTerm=getItem(position);
        holder.nameTx.setText(moneyTerm.name);
        holder.sketchTx.setText(moneyTerm.notify);
        holder.moneyTx.setText("￥"+moneyTerm.value);
        // able 0 picks a fixed image from checked (1 or anything else). Any other able value sets
        // the box state from checked instead.
        if(moneyTerm.able==0){//禁止
        	if(moneyTerm.checked==1){
        		holder.checkBoxImg.setCheckDisabledResource(R.drawable.checked_54);
        	}else{
        		holder.checkBoxImg.setCheckDisabledResource(R.drawable.uncheck_54);
        	}
        }else{//启用
        	if(moneyTerm.checked==1){//同意
        		holder.checkBoxImg.setCheckState(ImageViewCheckBox.STATE_CHECKED);
        	}else{//不同意
        		holder.checkBoxImg.setCheckState(ImageViewCheckBox.STATE_UNCHECKED);
        	}
        }
        
        // A fresh listener is attached on each bind and replaces the one from the view's earlier
        // use, so it always reports the position this view now shows.
        holder.checkBoxImg.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {

            @Override
            public void onCheckStateChanged(boolean isChecked) {
            	// The item's checked field is updated here, so the handler receives the item
            	// with its new value. The what field is shared by all rows.
            	if(isChecked){
            		what=200;//同意
            		getItem(position).checked=1;
            	}else{
            		what=201;//不同意
            		getItem(position).checked=0;
            	}
            	if(mHandler != null){
						mHandler.obtainMessage(what, position, 0,getItem(position)).sendToTarget();
            	}
            }
        });
        

        return convertView;
    }

    static class ViewHolder {
        ImageViewCheckBox checkBoxImg;
        TextView moneyTx,nameTx,sketchTx;
    }

}
