/*
 * Backs a flat list of MaterialModel rows, each showing a name and a price per unit, with an edit
 * icon and a delete icon. Rows reuse inflated views through ViewHolder tags. Edit starts
 * AddQuoItemFragment for a result through the hosting SupportActivity. Delete shows a confirmation
 * dialog, collapses the row's height to zero, and removes the item from the shared list only when
 * that animation ends.
 */
package com.teltedor.measure.view.quotation.adapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;
import com.teltedor.measure.ui.helper.ViewAnimations;
import com.teltedor.measure.view.quotation.AddQuoItemFragment;
import com.teltedor.measure.view.quotation.QuotationSettingFragment;
import com.teltedor.measure.view.quotation.model.MaterialModel;
import com.teltedor.measure.widget.DeleteCallback;
import com.teltedor.measure.widget.DeleteConfirmDialog;

import me.yokeyword.fragmentation.SupportActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MaterialSettingAdapter extends BaseAdapter{

    /**
     * Must be a SupportActivity, because both click handlers cast it to start fragments and show
     * the dialog.
     */
    public Context mContext;

    public ArrayList<MaterialModel> mDatas;

    public MaterialSettingAdapter() {
    }

    public MaterialSettingAdapter(Context mContext, ArrayList datas) {
        this.mContext = mContext;
        // Keeps the caller's list reference, so deletions made here change that same list.
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Held as a final local so the edit listener can hand this exact model to the edit
        // fragment.
        final MaterialModel item = (MaterialModel) getItem(position);
        ViewHolder holder = null;
        if (view == null){
            holder = new ViewHolder();
            // The view is inflated with no parent, so it has no layout params until the list
            // attaches it.
            view = LayoutInflater.from(mContext).inflate(R.layout.quo_add_subitem_content_layout, null);
            holder.nameView = (TextView)view.findViewById(R.id.sub_item_name_view);
            holder.priceView = (TextView)view.findViewById(R.id.sub_item_price_unit_view);
            holder.editView = (ImageView)view.findViewById(R.id.sub_item_edit_view);
            holder.deleteView = (ImageView)view.findViewById(R.id.sub_item_delete_view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
            // A recycled row may have been collapsed by the delete animation, so restore its height.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        }
        MaterialModel data = mDatas.get(position);
        holder.nameView.setText(data.name);
        // The price text joins price, the 元/ suffix and unit, e.g. price 30.0 with unit 米 shows
        // 30.0元/米.
        holder.priceView.setText(data.price+"元/"+data.unit);
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the group index, because this list has no groups, together with the
                // row position.
                AddQuoItemFragment fragment = AddQuoItemFragment.newInstance(item, -1, position);
                ((SupportActivity)mContext).startForResult(fragment,QuotationSettingFragment.ADD_QUO_FRAGMENT);
            }
        });
        // The whole row is captured so that delete animates the row, not just the icon.
        final View tempRootView = view;
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(tempRootView,position);
            }
        });
        return view;
    }

    /**
     * position is the index captured at bind time, and the removal uses that index after the
     * dialog and the animation finish.
     */
    final void confirmDelete(final View rootView, final int position) {
        final DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance("确定要删除吗?");
        dialog.show(((SupportActivity) mContext).getFragmentManager(),"DeleteConfirmFragment");
        dialog.setCallback(new DeleteCallback() {
            @Override
            public void onDelete() {
                // Animates from the row's current measured height down to 0.
                ValueAnimator animator = ViewAnimations.animateHeight(rootView, rootView.getHeight(), 0);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal waits for the collapse to finish. notifyDataSetChanged then
                        // rebinds the rows, later items move up one index, and getView restores
                        // the height of the reused view.
                        mDatas.remove(position);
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

    /**
     * Caches the four child views of a row layout so that rebinding skips findViewById.
     */
    class ViewHolder {
        TextView nameView;
        TextView priceView;
        ImageView editView;
        ImageView deleteView;
    }
}
