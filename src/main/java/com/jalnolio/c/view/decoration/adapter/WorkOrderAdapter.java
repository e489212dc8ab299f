/*
 * Lists orders, and for each one shows its number, its creation time and a nested list of its
 * chiefs. The node value passed in chooses the nested adapter: 1 uses ApplyChiefAdapter and 2 uses
 * MeasureChiefAdapter. Each nested adapter gets the shared Handler, the order id and the row
 * position. notifyDataSetChanged(List) swaps in a new order list and redraws.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Order;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.common.view.ListViewForScrollView;

import java.util.List;

public class WorkOrderAdapter extends BaseAdapter {
	private Activity context;
	private List<Order> workOrders;
	private Handler mHandler;
	private int node;
	private int latestShedule=-1;
	public WorkOrderAdapter(Activity context,List<Order> workOrders,int node,Handler mHandler){
		this.context=context;
		this.workOrders=workOrders;
		this.node=node;
		this.mHandler=mHandler;
	}
    
	@Override
	public int getCount() 
	{
		// A null order list shows no rows instead of failing.
		return workOrders==null?0:workOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return workOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		List<OrderChief>chiefList;
		Order order;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.view_decoration_order_item,null);
			holder.foremanLv=(ListViewForScrollView)convertView.findViewById(R.id.decoration_foreman_bespeak_under_order_lv);
			holder.orderNumberTx=(TextView)convertView.findViewById(R.id.decoration_order_number_tx);
			holder.orderCreateDateTx=(TextView)convertView.findViewById(R.id.decoration_order_create_date_tx);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		order=workOrders.get(position);
		chiefList=order.chief_list;
		// The order number is put into the tv_order_number format string as text.
		holder.orderNumberTx.setText(String.format(context.getResources().getString(R.string.tv_order_number),""+order.order_num));
		holder.orderCreateDateTx.setText(order.order_time);
		// A new nested adapter is built on every bind, so a recycled row lists the chiefs of its
		// current order.
		if(chiefList!=null && chiefList.size()>0)
		{
			if(node==1)
			{
				ApplyChiefAdapter adapter=new ApplyChiefAdapter(context,chiefList,mHandler,order.order_id,position);
				holder.foremanLv.setAdapter(adapter);
			}else if(node==2)
			{
				MeasureChiefAdapter adapter=new MeasureChiefAdapter(context,chiefList,mHandler,order.order_id,position);
				holder.foremanLv.setAdapter(adapter);
			}
		}else
		{
			// Without an adapter, a recycled row does not keep showing the previous order's
			// chiefs.
			holder.foremanLv.setAdapter(null);
		}
		return convertView;
	}
	
	/**
	 * Replaces the whole list by reference and redraws; it does not merge.
	 */
	public void notifyDataSetChanged(List<Order> orders)
	{
		workOrders=orders;
		this.notifyDataSetChanged();
	}
	
	public static class ViewHolder{
		ListViewForScrollView foremanLv;
		TextView orderNumberTx;
		TextView orderCreateDateTx;
	}
}
