/*
 * Binds MoneyTermContent items to payment rows in the v2 row layout, each with a name, notify
 * text, a value prefixed with ¥ and a check box. Items with able 0 show a fixed image for their
 * checked value; otherwise the box state follows checked. A change writes checked back through
 * getList(). When a Handler was given, it then sends 200 for checked or 201 for unchecked, with
 * the position in arg1 and the item.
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

public class ContractOptionalV2Adapter extends NiftyListAdapter<MoneyTermContent> {

    private Activity context;
    private Handler mHandler;
    /**
     * Code of the latest change, one field for every row, -1 until the first change.
     */
    private int what=-1;

    /**
     * Without a Handler, changes only update the stored item.
     */
    public ContractOptionalV2Adapter(Activity context) {
        super(context);
        this.context = context;
    }
    
    public ContractOptionalV2Adapter(Activity context, Handler mHandler) {
        super(context);
        this.context = context;
        this.mHandler = mHandler;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =LayoutInflater.from(context).inflate(R.layout.c_item_contract_optional_payment_v2, parent, false);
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
        // able 0 picks a fixed image from checked. Any other able value sets the check state, and
        // only checked 1 counts as checked.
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
        
        // Replaced on each bind so a recycled view reports the position it now shows.
        holder.checkBoxImg.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {

            @Override
            public void onCheckStateChanged(boolean isChecked) {
            	// The flag is written to the item in getList(), and the item sent is the one
            	// getItem returns for the same position.
            	if(isChecked){
            		what=200;//同意
            		getList().get(position).checked=1;
            	}else{
            		what=201;//不同意
            		getList().get(position).checked=0;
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
