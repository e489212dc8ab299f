/*
 * Builds a vertical block of a header row above a collapsible container that holds one row per
 * ServiceModel. The constructors add the header first and the container second, so the header's
 * click handler can tell from getChildCount whether the container is attached and animate it in or
 * out. Deleting a row asks for confirmation in a dialog, then shrinks the row's height to 0 before
 * removing it. Every height animation uses contentItemHeight, one measured row height, as the
 * height of each row.
 */
package com.teltedor.measure.view.quotation.widget;

import me.yokeyword.fragmentation.SupportActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;
import com.teltedor.measure.ui.helper.ViewAnimations;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.widget.DeleteCallback;
import com.teltedor.measure.widget.DeleteConfirmDialog;

import java.util.ArrayList;

public class QuoAddItemView extends LinearLayout {

    private Context mContext;
    private RelativeLayout mHeadLayout;
    LinearLayout mContentLayout;
    private TextView mHeadName;
    /**
     * Pixel height of a sub-item row, overwritten by each row when it is first laid out. It is 0
     * until then, so animations started earlier run from 0 to 0.
     */
    int contentItemHeight = 0;

    public QuoAddItemView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public QuoAddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    private void addLineView() {
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        addHeadLayout();
        addContentLayout();
    }

    /**
     * Runs after the user confirms the deletion. The row is removed only when the animation ends,
     * so the shrink stays visible.
     */
    final void performDeleteItemView(final RelativeLayout layout) {
        ValueAnimator delete = ViewAnimations
                .animateHeight(layout, contentItemHeight, 0);
        delete.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContentLayout.removeView(layout);
                // WRAP_CONTENT and MATCH_PARENT are negative constants, so only a fixed pixel
                // height is reduced by one row to match the rows that remain.
                if (mContentLayout.getLayoutParams().height >= 0) {
                    mContentLayout.getLayoutParams().height -= contentItemHeight;
                }
                mContentLayout.requestLayout();
            }
        });
        delete.start();
    }

    final void performHideContentLayout() {
        if (mContentLayout != null) {
            // For example, 3 rows of 120 px animate from 360 to 0 before the container is
            // detached.
            int heightCount = mContentLayout.getChildCount()
                    * contentItemHeight;
            ValueAnimator delete = ViewAnimations.animateHeight(
                    mContentLayout, heightCount, 0);
            delete.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(mContentLayout);
                }
            });
            delete.start();
        }
    }

    final void performShowContentLayout() {
        if (mContentLayout != null) {
            // The container is attached before the animation starts so its growth from 0 to rows
            // times row height can be drawn.
            addView(mContentLayout);
            int heightCount = mContentLayout.getChildCount()
                    * contentItemHeight;
            ValueAnimator delete = ViewAnimations.animateHeight(
                    mContentLayout, 0, heightCount);
            delete.start();
        }

    }

    public void addContentLayout() {
        // The container is created only once, so repeated calls neither duplicate it nor add it
        // again.
        if (mContentLayout == null) {
            mContentLayout = new LinearLayout(mContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mContentLayout.setLayoutParams(layoutParams);
            mContentLayout.setOrientation(LinearLayout.VERTICAL);
            addView(mContentLayout);        }
    }


    /**
     * 添加标题View
     * 在这里定义点击事件，点击后展开或收起子类目View
     */
    public void addHeadLayout() {
        mHeadLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.quo_add_item_head_layout, null);
        addView(mHeadLayout);

        // The header layout's second child is the toggle target, so reordering that layout's
        // children changes which view responds. A child count of 1 means only the header is
        // attached and the content is collapsed.
        mHeadLayout.getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getChildCount() == 1) {
                    performShowContentLayout();
                } else {
                    performHideContentLayout();
                }
            }

        });
    }

    /**
     * 为每一个标题下方是视图添加一个子类目条目View
     */
    public void addServiceSubItem(ServiceModel model) {

        final RelativeLayout serviceItemLayout = (RelativeLayout) LayoutInflater
                .from(mContext).inflate(
                        R.layout.quo_add_subitem_content_layout, null);
        // The row is added before getViewHeight so the layout listener fires after this row has
        // been laid out.
        mContentLayout.addView(serviceItemLayout);
        getViewHeight(serviceItemLayout);
        ImageView delete =
                (ImageView) serviceItemLayout
                        .findViewById(R.id.sub_item_delete_view);
        ImageView edit =
                (ImageView) serviceItemLayout
                        .findViewById(R.id.sub_item_edit_view);

        // The model is kept as a tag on both icons, but only the delete icon gets a click handler
        // here.
        delete.setTag(model);
        edit.setTag(model);

        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(serviceItemLayout);

            }
        });
    }

    /**
     * 删除对话框
     */

    final void confirmDelete(final RelativeLayout layout) {
        DeleteConfirmDialog dialog = DeleteConfirmDialog
                .newInstance("确定要删除吗?");
        // mContext must be a SupportActivity, or this cast throws.
        dialog.show(((SupportActivity) mContext).getFragmentManager(),
                "DeleteConfirmFragment");
        // onCancel leaves the row in place; only onDelete starts the removal animation.
        dialog.setCallback(new DeleteCallback() {

            @Override
            public void onDelete() {
                performDeleteItemView(layout);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * add各subViews
     */
    public void addServiceSubItems(ArrayList<ServiceModel> models) {
        if (models != null && models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                addServiceSubItem(models.get(i));
            }
        }
    }

    /**
     * 获取视图子类目条目的高度，以决定删除时候的高度动画参数
     */

    private void getViewHeight(final View view) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each row is measured once, and
                // the last row laid out sets the shared height.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentItemHeight = view.getHeight();
            }
        });

    }

    public void changToContentHeadView() {
        if (mHeadLayout != null) {
            // Expects the header's first child to be a TextView inside the RelativeLayout. The
            // name moves from left-aligned to centered, and setTextSize without a unit uses sp.
            TextView nameText = (TextView) mHeadLayout.getChildAt(0);
            RelativeLayout.LayoutParams layoutParamsName = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            layoutParamsName.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsName.addRule(RelativeLayout.CENTER_IN_PARENT);
            nameText.setLayoutParams(layoutParamsName);
            nameText.setTextSize(18);
        }
    }

    public void setHeadData(String name) {
        // Needs addHeadLayout to have run first, which both constructors ensure.
        mHeadName = (TextView) mHeadLayout.findViewById(R.id.add_item_head_name);
        mHeadName.setText(name);
    }
}
