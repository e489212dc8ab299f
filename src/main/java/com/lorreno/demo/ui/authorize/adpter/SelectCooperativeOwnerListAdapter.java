/*
 * Backs a list of users with an authorize button on each row. addDatas replaces the whole backing
 * list and asks the list view to redraw, and getView binds each row's name, phone and address from
 * that list. Rows whose isAuth is 1 get a grey button that does nothing when tapped; every other
 * row gets a red button that passes the row's phone to the AuthorizeClickListener given at
 * construction. Row views are recycled through a ViewHolder kept in each view's tag, so each bind
 * must reset the button's listener, background, colour and text.
 */
package com.lorreno.demo.ui.authorize.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;

import java.util.ArrayList;
import java.util.List;

public class SelectCooperativeOwnerListAdapter extends BaseAdapter
{
    /**
     * Starts empty and is only refilled by addDatas; the positions given to getItem and getView
     * index straight into it.
     */
    private final List<AuthorizeUserBean.UserInfoBean> list;
    private final Context context;
    private final AuthorizeClickListener authorizeClickListener;

    public SelectCooperativeOwnerListAdapter(Context context, AuthorizeClickListener authorizeClickListener)
    {
        this.context = context;
        list = new ArrayList<>();
        this.authorizeClickListener = authorizeClickListener;
    }

    /**
     * Replaces rather than appends, so old rows are dropped before the new ones go in. The redraw
     * request must come after the change so the list view re-reads getCount and rebinds the rows.
     */
    public void addDatas(List<AuthorizeUserBean.UserInfoBean> resp)
    {
        list.clear();
        list.addAll(resp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so ids do not follow an item once addDatas replaces the
        // rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (null == convertView)
        {
            // Inflating with a null parent means layout params on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_coopertive_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(list.get(position).name);
        holder.telTv.setText(list.get(position).phone);
        holder.addressTv.setText(list.get(position).address);
        holder.arrowTv.setVisibility(View.GONE);

        if (list.get(position).isAuth == 1)
        {  //已授权
            // The listener is cleared because a recycled view may still carry the one set while it
            // showed an unauthorized row.
            holder.btnTv.setOnClickListener(null);
            holder.btnTv.setBackgroundResource(R.drawable.bg_f0f0f0_corner_100dp);
            holder.btnTv.setTextColor(context.getResources().getColor(R.color.color_4a4a4a));
            holder.btnTv.setText(R.string.already_authorized);
        }
        else
        {
            holder.btnTv.setBackgroundResource(R.drawable.bg_stroke_de3031_corner_100dp);
            holder.btnTv.setTextColor(context.getResources().getColor(R.color.color_de3031));
            holder.btnTv.setText(R.string.authorize_watch);
            holder.btnTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is captured when the row is bound, but the phone is read from
                    // the list when the tap happens.
                    authorizeClickListener.authorizeClick(list.get(position).phone);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder
    {
        private final TextView nameTv, telTv, addressTv, btnTv, arrowTv;

        public ViewHolder(View view)
        {
            nameTv = view.findViewById(R.id.name_tv);
            telTv = view.findViewById(R.id.tel_tv);
            addressTv = view.findViewById(R.id.address_tv);
            btnTv = view.findViewById(R.id.btn_tv);
            arrowTv = view.findViewById(R.id.item_arrow_tv);
        }
    }

    public interface AuthorizeClickListener
    {
        void authorizeClick(String phone);
    }
}
