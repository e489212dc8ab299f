/*
 * Drives an expandable list in which each group header is a string and each group's children are
 * ServiceModel rows showing a name and a price per unit. The group titles and the child lists are
 * parallel by index. Child rows hide the delete icon and shift the edit icon to the right edge.
 * Edit starts AddQuoItemFragment for a result, passing the group and child positions.
 * confirmDelete collapses a row, removes the child, notifies the optional remove listener and then
 * redraws.
 */
package com.teltedor.measure.view.quotation.adapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;
import com.teltedor.measure.ui.helper.ViewAnimations;
import com.teltedor.measure.view.quotation.AddQuoItemFragment;
import com.teltedor.measure.view.quotation.QuotationSettingFragment;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.widget.DeleteCallback;
import com.teltedor.measure.widget.DeleteConfirmDialog;

import me.yokeyword.fragmentation.SupportActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QuoSettingExpandAdapter extends BaseExpandableListAdapter{

    /**
     * Header titles. Index g here pairs with the child list at mChildDatas index g.
     */
    private ArrayList<String> mGroupDatas;
    /**
     * The outer index is the group position and the inner index is the child position.
     */
    ArrayList<ArrayList<ServiceModel>> mChildDatas;
    Context mContext;

    /**
     * Optional listener, called after a child is removed and before the list is redrawn.
     */
    OnItemReomveListener mRemoveListener;

    public QuoSettingExpandAdapter() {
    }

    public QuoSettingExpandAdapter(Context context, ArrayList<String> groupDatas, ArrayList<ArrayList<ServiceModel>> childDatas) {
        this.mContext = context;
        this.mGroupDatas = groupDatas;
        this.mChildDatas = childDatas;
    }

    @Override
    public int getGroupCount() {
        // A null group list gives zero groups, so the child lookups are never reached.
        return mGroupDatas == null ? 0 : mGroupDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount there is no null check, so mChildDatas must hold a list for every
        // group index below the group count.
        return mChildDatas.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildDatas.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group. That is consistent with hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (view == null){
            holder = new GroupHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.quo_add_item_head_layout, null);
            holder.headView = (TextView)view.findViewById(R.id.add_item_head_name);
            view.setTag(holder);
        }else {
            holder = (GroupHolder) view.getTag();
        }
        // Group entries are the header strings themselves.
        String data = (String) getGroup(groupPosition);
        holder.headView.setText(data);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder holder = null;
        // Held as a final local so the edit listener can pass this model to the edit fragment.
        final ServiceModel item = (ServiceModel) getChild(groupPosition, childPosition);
        if (view == null){
            holder = new ChildHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.quo_add_subitem_content_layout, null);
            holder.nameView = (TextView)view.findViewById(R.id.sub_item_name_view);
            holder.priceView = (TextView)view.findViewById(R.id.sub_item_price_unit_view);
            holder.editView = (ImageView)view.findViewById(R.id.sub_item_edit_view);
            holder.deleteView = (ImageView)view.findViewById(R.id.sub_item_delete_view);
            view.setTag(holder);
        }else {
            holder = (ChildHolder) view.getTag();
        }
        ServiceModel data = mChildDatas.get(groupPosition).get(childPosition);
        holder.nameView.setText(data.name);
        // Shows price, the 元/ suffix and unit, e.g. price 45.0 with unit 个 shows 45.0元/个.
        holder.priceView.setText(data.price+"元/"+data.unit);
        // INVISIBLE still takes up layout space, so without the rule change below the edit icon
        // would sit left of an empty gap.
        holder.deleteView.setVisibility(View.INVISIBLE);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both indexes go to the edit fragment, so a result can name a child inside a
                // specific group.
                AddQuoItemFragment fragment = AddQuoItemFragment.newInstance(item, groupPosition, childPosition);
                ((SupportActivity)mContext).startForResult(fragment, QuotationSettingFragment.ADD_QUO_FRAGMENT);
            }
        });

        // 删除按钮隐藏后, 编辑按钮改为靠父布局右侧
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.editView.getLayoutParams();
        // This runs on every bind, fresh or recycled, so each reused row ends up with the same
        // right-aligned edit icon.
        layoutParams.removeRule(RelativeLayout.LEFT_OF);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.editView.setLayoutParams(layoutParams);
        // The price view background is set to white on every bind.
        holder.priceView.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Uses the view and indexes that were current when the dialog opened. The removal happens only
     * after the height animation ends.
     */
    private void confirmDelete(final View rootView, final int groupPosition, final int childPosition){
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance("确定要删除吗?");
        dialog.show(((SupportActivity) mContext).getFragmentManager(),"DeleteConfirmFragment");
        dialog.setCallback(new DeleteCallback() {
            @Override
            public void onDelete() {
                // Collapses the row from its current height to 0 before the data changes.
                ValueAnimator animator = ViewAnimations.animateHeight(rootView, rootView.getHeight(), 0);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After removal, later children in that group move up one index and the
                        // other groups are unchanged.
                        mChildDatas.get(groupPosition).remove(childPosition);
                        if (mRemoveListener != null){
                            mRemoveListener.onRemove();
                        }
                        notifyDataSetChanged();
                    }
                });
                animator.start();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row can be selected, so interaction goes only through the edit icon's listener.
        return false;
    }

    class GroupHolder {
        TextView headView;
    }

    class ChildHolder {
        TextView nameView;
        TextView priceView;
        ImageView editView;
        ImageView deleteView;
    }

    /**
     * Replaces any earlier listener. Passing null stops the removal callbacks.
     */
    public void setOnItemReomveListener(OnItemReomveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    /**
     * Lets the owner react, for example by updating totals, after a child has been deleted.
     */
    public interface OnItemReomveListener{
        void onRemove();
    }
}
