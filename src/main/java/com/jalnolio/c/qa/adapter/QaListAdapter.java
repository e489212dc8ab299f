/*
 * Binds question entities into list rows and builds their image and label views by hand on each
 * bind, inside LinearLayouts that are cleared first. A row counts as recommended when is_recommend
 * is 1, the sort given to setSort is 1 and the category given to setCategory is not 0. Such a row
 * gets an icon before its title and shows its logo as one large image in place of its pictures.
 * Clicks and long clicks go to the OnItemClickLitener set through setOnItemClickLitener, and a tap
 * on a label opens LabelQaListActivity. setSort and setCategory don't refresh any rows, so they
 * take effect only on the next bind.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.CentralImageSpan;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;

import java.util.List;

/**
 * 功能：问答列表adapter
 */
public class QaListAdapter extends RecyclerView.Adapter<QaListAdapter.QaListViewHolder> {
    private List<QuestionAnswerEntity> mQaList;         //qa的集合
    private Context mContext;
    /**
     * With the defaults, sort 1 and category 0, no row counts as recommended until setCategory
     * sets a non-zero value.
     */
    private int mSort = 1;
    private int mCategory = 0;

    public QaListAdapter(List<QuestionAnswerEntity> qaList, Context context) {
        mQaList = qaList;
        mContext = context;
    }

    public void setSort(int mSort) {
        this.mSort = mSort;
    }

    public void setCategory(int mCategory) {
        this.mCategory = mCategory;
    }

    public void setQaList(List<QuestionAnswerEntity> qaList) {
        // Keeps the caller's list itself, not a copy, and redraws every row.
        mQaList = qaList;
        notifyDataSetChanged();
    }

    @Override
    public QaListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QaListViewHolder holder = new QaListViewHolder(
                LayoutInflater.from(App.getContext()).inflate(R.layout.item_qa_list, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final QaListViewHolder holder, int position) {
        //item的点击事件回调
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that has moved since it was
                    // bound reports where it is now.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // Returning false leaves the long press unconsumed, so releasing the finger
                    // can also fire the click callback.
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    //长按事件
                    return false;
                }
            });
        }

        QuestionAnswerEntity item = mQaList.get(position);
        // A recommended row puts an image span over a placeholder first character. For example,
        // "Best tea?" becomes "0 Best tea?", the span covers index 0 to 1 and the space keeps the
        // icon apart from the text. SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing if text
        // is inserted at its ends.
        if (mQaList.get(position).is_recommend == 1 && mSort == 1 && mCategory != 0) {
            String str = "0 " + item.description;
            if (!TextUtils.isEmpty(str)) {
                CentralImageSpan recommendImg = new CentralImageSpan(App.getContext(), R.drawable.ic_recommend);
                SpannableString spannableString = new SpannableString(str);
                spannableString.setSpan(recommendImg, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannableString);
            }
        } else {
            holder.title.setText(item.description);
        }

        // The text is set whether or not the view is shown, so a hidden view still receives the
        // empty or null answer.
        if (!TextUtils.isEmpty(item.content_answer_one)) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        holder.content.setText(item.content_answer_one);

        //设置回答数的文字内容
        String numberOfAnswer = App.getContext().getResources().getString(R.string.number_of_answers);
        // The resource is a format string whose argument is the count as text, e.g. 3 answers
        // fills in "3"; the view count below works the same way.
        numberOfAnswer = String.format(numberOfAnswer, item.content_answer_num + "");
        holder.numberOfAnswers.setText(numberOfAnswer);
        //设置浏览数的文字内容
        String numberOfViews = App.getContext().getResources().getString(R.string.number_of_views);
        numberOfViews = String.format(numberOfViews, item.views + "");
        holder.numberOfViews.setText(numberOfViews);

        //图片集合需要分离出来动态生成
        List<String> imgItem = item.pic_url;
        // A recycled holder still holds the image views of its last item, so they are removed
        // before new ones are added; otherwise images would pile up across binds.
        holder.qaImgs.removeAllViews();         //先做清空操作
        //设置图片
        final String imgPath = mQaList.get(position).logo;
        // This is the same test as for the title, so a recommended row shows only its logo, at 333
        // by 120 dp, and ignores pic_url.
        if(mQaList.get(position).is_recommend == 1 && mSort == 1 && mCategory != 0 ){
            //推荐项显示logo大图
            ImageView qaImg = new ImageView(App.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) Util.dp2Px(App.getContext(), 333), (int) Util.dp2Px(App.getContext(), 120));
            qaImg.setLayoutParams(params);
            qaImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.qaImgs.addView(qaImg);
            // load is called even for an empty path, and the container is then hidden.
            ImageLoader2.load(imgPath, qaImg);
            if (!TextUtils.isEmpty(imgPath)) {
                holder.qaImgs.setVisibility(View.VISIBLE);
            } else {
                holder.qaImgs.setVisibility(View.GONE);
            }
        } else if (imgItem != null && imgItem.size() > 0) {
            holder.qaImgs.setVisibility(View.VISIBLE);
            // Images are 106 dp squares, with a 7 dp left margin from the second image on, e.g.
            // three images take 3 × 106 + 2 × 7 = 332 dp.
            for (int i = 0; i < imgItem.size(); i++) {
                ImageView qaImg = new ImageView(App.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) Util.dp2Px(App.getContext(), 106), (int) Util.dp2Px(App.getContext(), 106));
                if (i > 0) {
                    params.setMargins((int) Util.dp2Px(App.getContext(), 7), 0, 0, 0);
                }
                qaImg.setLayoutParams(params);
                qaImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.qaImgs.addView(qaImg);
                ImageLoader2.load(imgItem.get(i), qaImg);
            }
        } else {   //无图片需要隐藏qaImgs
            holder.qaImgs.setVisibility(View.GONE);
        }

        //通过布局实现生成多个标签的效果
        final List<QALabelEntity> labels = item.label;
        // The labels are cleared the same way, then one chip is built per label: a 7 dp left
        // margin on every chip including the first, 7 dp side padding and 11 sp text. Null labels
        // leave the strip empty but still visible.
        holder.labels.removeAllViews();         //先做清空操作
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                TextView label = new TextView(App.getContext());
                label.setBackgroundResource(R.drawable.shape_qa_list_tag);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                label.setGravity(Gravity.CENTER);
                params.setMargins((int) Util.dp2Px(App.getContext(), 7), 0, 0, 0);
                label.setPadding((int) Util.dp2Px(App.getContext(), 7), 0, (int) Util.dp2Px(App.getContext(), 7), 0);
                label.setLayoutParams(params);
                label.setText(labels.get(i).getValue());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                label.setTextColor(App.getContext().getResources().getColor(R.color.color_a89984));
                holder.labels.addView(label);
                // A final copy of the loop index, so the listener can capture it.
                final int index = i;
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the adapter's own context, not the application context used for
                        // building the views.
                        LabelQaListActivity.showActivity(mContext, labels.get(index).getTag_id(), labels.get(index).getValue());
                    }
                });
            }
        } //标签
    }

    @Override
    public int getItemCount() {
        return mQaList.size();
    }

    /**
     * ViewHolder
     */
    class QaListViewHolder extends RecyclerView.ViewHolder {
        TextView title;             //标题
        TextView content;           //文本描述
        LinearLayout qaImgs;        //图片

        LinearLayout labels;        //标签

        TextView numberOfAnswers;   //回答
        LinearLayout bottomLine;    //底部下划线
        TextView numberOfViews;     //浏览

        public QaListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.qa_recommend_description);         //标题
            content = (TextView) itemView.findViewById(R.id.qa_recommend_answer);           //描述文本
            qaImgs = (LinearLayout) itemView.findViewById(R.id.qa_img);                     //图片内容

            bottomLine = (LinearLayout) itemView.findViewById(R.id.bottom_line);            //底部评论，浏览
            numberOfAnswers = (TextView) itemView.findViewById(R.id.number_of_answers);
            numberOfViews = (TextView) itemView.findViewById(R.id.number_of_views);

            labels = (LinearLayout) itemView.findViewById(R.id.labels);         //标签
        }
    }


    /**
     * item的点击回调接口
     */
    public interface OnItemClickLitener {
        /**
         * Both callbacks receive the row view and its layout position at the moment of the event.
         */
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Null until it is set, and while null onBindViewHolder attaches no click listeners.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
