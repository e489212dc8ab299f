/*
 * Binds quoted houses to an expandable list: each group row shows a house's name and quote, and
 * each child row shows one of its items with unit price, quantity and a computed total. It also
 * serves the pinned-header list: configureHeader fills the floating header for the group at the
 * top, and getHeaderState tells the list whether to hide, show or push it. Data arrives through
 * setData, which refreshes the list. Expansion state is read back from the list view, while click
 * status per group is kept in a map here.
 */
package com.jalnolio.c.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.QuotationHouse;
import com.jalnolio.c.entity.QuotationRoomItem;
import com.jalnolio.c.view.fragment.InstructionFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.PinnedHeaderExpandableListView;
import com.jalnolio.hive.util.DigitalUtil;

import java.util.HashMap;
import java.util.List;

public class QuotePreviewAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter
{
	private BaseActivity context;
	private LayoutInflater inflater;
	/**
	 * Click status per group position, written by setGroupClickStatus and read by
	 * getGroupClickStatus, which reports 0 for positions never set.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	private List<QuotationHouse> rooms;

    /**
     * Kept so header code can ask whether a group is expanded, since configureHeader and
     * getHeaderState receive no expansion flag.
     */
    private PinnedHeaderExpandableListView listView;
	
	
	public QuotePreviewAdapter(BaseActivity context,PinnedHeaderExpandableListView listView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
        this.listView = listView;

		groupStatusMap = new HashMap<Integer, Integer>();
	}
	
	public void setData(List<QuotationHouse> rooms){
		this.rooms = rooms;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A negative group position yields 0 rather than indexing the list, and a house with a
		// null item list counts as having no children.
		return groupPosition < 0 ? 0 : (rooms.get(groupPosition).room_item_list == null ? 0 : rooms.get(groupPosition).room_item_list.size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rooms == null ? 0 : rooms.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Mirrors getChildrenCount: a negative group or a null item list gives null instead of
		// throwing.
		return groupPosition < 0 ? null : (rooms.get(groupPosition).room_item_list == null ? null : rooms.get(groupPosition).room_item_list.get(childPosition));
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 为自定义HeaderView变化设置数据和状态 参数二个是当前的ExpandableListPosition
	 */
	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Negative positions leave the header unchanged.
		if(groupPosition>=0){
			QuotationHouse info = rooms.get(groupPosition);

			((TextView)header.findViewById(R.id.tvName)).setText(info.room_name);
			((TextView)header.findViewById(R.id.tvPrice)).setText(""+info.room_quote);

            // The icon comes from the list's own expansion state, so the pinned header matches the
            // row it covers.
            if(listView.isGroupExpanded(groupPosition))
            {
                ((ImageView)header.findViewById(R.id.ivIcon)).setImageResource(R.drawable.b_expanded_f);
            }
            else
            {
                ((ImageView)header.findViewById(R.id.ivIcon)).setImageResource(R.drawable.b_expanded_n);
            }
		}
	}

	/**
	 * 自定义HeaderView的状态: 0为隐藏, 1为显示, 2为最后一个子项时的推动状态
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Example with 3 children: childPosition 2 gives 2 (push), -1 on a collapsed group gives
		// 0, and anything else gives 1. With no children, childCount - 1 is -1, so the group row
		// itself returns 2 whether or not it is expanded.
		final int childCount = getChildrenCount(groupPosition);
		if(groupPosition>=0){
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1 && !this.listView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}else{
			return 0;
		}
	}
	

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		Integer status = groupStatusMap.get(groupPosition);
		if (status != null) {
			return status;
		} else {
			return 0;
		}
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so view lookups run only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.c_item_quote_preview_group, null);
            holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
        {
            holder = (ViewHolder) convertView.getTag();
        }
		
		QuotationHouse info = rooms.get(groupPosition);
		
		holder.tvName.setText(info.room_name);
		holder.tvPrice.setText(""+info.room_quote);

        // The icon is set in both branches because a recycled row may still show the other state.
        if(isExpanded)
        {
            holder.ivIcon.setImageResource(R.drawable.b_expanded_f);
        }
        else
        {
            holder.ivIcon.setImageResource(R.drawable.b_expanded_n);
        }
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		Holder holder = null ;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.c_item_quote_preview_child, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		// Assumes the group's item list is non-null here, since getChildrenCount reports 0
		// children when it is null.
		final QuotationRoomItem info = rooms.get(groupPosition).room_item_list.get(childPosition);

        holder.tvName.setText(info.item_name);
        holder.tvPrice.setText("单价:" + info.item_price + "元/" + info.item_unit);
		// The cast makes the product floating-point before it goes to DigitalUtil.getDouble. For
		// example, price 12 and quantity 3 give 36.0, and "元" is appended to the result.
		holder.tvTotalPrice.setText(DigitalUtil.getDouble((double) info.item_price * info.item_num)+"元");
		holder.tvCount.setText("工程量:"+info.item_num+info.item_unit);

		// The listener is replaced on every bind, so a recycled row opens the note of the item it
		// now shows rather than the one it showed before.
		holder.btnExplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.addFragment(android.R.id.content, InstructionFragment.newInstance(info.item_name, info.item_note), true);
			}
		});
		
		return convertView;
	}

    /**
     * Caches the name, price and icon views of a group row, so later binds skip findViewById.
     */
    public class ViewHolder
    {
        public final View root;
        public final TextView tvName;
        public final TextView tvPrice;
        public final ImageView ivIcon;

        public ViewHolder(View root)
        {
            ivIcon = (ImageView) root.findViewById(R.id.ivIcon);
            tvName = (TextView) root.findViewById(R.id.tvName);
            tvPrice = (TextView) root.findViewById(R.id.tvPrice);

            this.root = root;
        }
    }

    /**
     * Caches the views of a child row, including the explain button.
     */
    public class Holder
    {
        public final View root;
        public final TextView tvName;
        public final TextView tvTotalPrice;
        public final TextView tvCount;
        public final TextView tvPrice;
        public final TextView btnExplain;
        public final LinearLayout linMore;

        public Holder(View root)
        {
            tvName = (TextView) root.findViewById(R.id.tvName);
            tvTotalPrice = (TextView) root.findViewById(R.id.tvTotalPrice);
            tvPrice = (TextView) root.findViewById(R.id.tvPrice);
            tvCount = (TextView) root.findViewById(R.id.tvCount);
            btnExplain = (TextView) root.findViewById(R.id.btnExplain);
            linMore = (LinearLayout) root.findViewById(R.id.moreLin);

            this.root = root;
        }
    }
}
