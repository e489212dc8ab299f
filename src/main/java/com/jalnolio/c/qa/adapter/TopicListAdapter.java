/*
 * Lists topics and questions, with an optional header view in row 0. Each row shows a logo, a
 * description, and point and view counts formatted from string resources. A "make a point" button
 * opens a question reply screen when the type is 1, or otherwise a topic reply screen. Whole-row
 * click and long-click callbacks are attached only if a listener was registered. Rows read from
 * list index position − 1, which assumes the header is in row 0.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.QuestionReplyActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 话题列表适配器
 */
public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicListViewHolder>{

    /**
     * Holds the caller's list reference directly; no copy is made.
     */
    private List<QuestionAnswerEntity> mTopicList = new ArrayList<>();//adapter的数据源
    private Context mContext;
    private View mHeaderView;

    //RecyclerView有3布局HEADER NORMAL FOOTER,而且RecyclerView和listView不同的是它并没有头和尾这个概念,我们只能把它加进adapter
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    /**
     * getItemViewType returns only TYPE_HEADER or TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 2;

    /**
     * 构造函数初始化数据源
     */
    public TopicListAdapter(List<QuestionAnswerEntity> list,Context context){
        this.mTopicList = list;
        this.mContext = context;
    }
    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the view refreshes only
     * when the caller notifies.
     */
    public void setTopicList(List<QuestionAnswerEntity> list){
        this.mTopicList = list;
    }
    /**
     * 创建ViewHolder
     */
    @Override
    public TopicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopicListViewHolder holder;
        // The header row wraps the same mHeaderView instance, and the holder constructor skips its
        // lookups for it.
        if( mHeaderView != null && viewType == TYPE_HEADER){
            holder = new TopicListViewHolder(mHeaderView);
        }else {
            holder = new TopicListViewHolder(LayoutInflater.from(App.getContext()).inflate(R.layout.item_topic_list, parent, false));
        }
        return holder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final TopicListViewHolder holder,final int position) {
        if (getItemViewType(position) == TYPE_HEADER){
            return;
        }
        // With an empty list, a non-header row is left unbound.
        if (mTopicList.size()>0) {
            final QuestionAnswerEntity topic = mTopicList.get(position - 1);
            // The resource is a format string that takes the count as its string argument.
            String numberOfPoints = App.getContext().getResources().getString(R.string.number_of_points);
            numberOfPoints = String.format(numberOfPoints, "" + topic.content_answer_num);
            holder.numberOfPoints.setText(numberOfPoints);

            String numberOfViews = App.getContext().getResources().getString(R.string.number_of_views);
            numberOfViews = String.format(numberOfViews, "" + topic.views);
            holder.numberOfViews.setText(numberOfViews);

            ImageLoader2.load(topic.logo, holder.img);
            holder.content.setText(topic.description);
            holder.makingPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens the question reply screen. Any other value reports an analytics
                    // event with the row position and opens the topic reply screen.
                    if (topic.type == 1){
                        // 问题
                        QuestionReplyActivity.showActivity(App.getCurrentActivity(), topic.question_id + "");
                    }else {
                        MobclickAgent.onEvent(mContext, "128260013", "" + position);
                        TopicReplyActivity.showActivity(App.getCurrentActivity(),topic.question_id+"");
                    }
                }
            });
            // The listener is checked at bind time, so rows bound before setOnItemClickLitener get
            // no row click handlers until they are bound again.
            if (mOnItemClickLitener != null) {
                //如果设置了RecyclerView.OnemClickListener就回调出去
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so the callback gets the current row
                        // index, which counts the header row.
                        int pos = holder.getLayoutPosition();//getLayoutPosition和getAdapterPosition()都能获取到RecyclerView中Item的点击过来的位置。
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }
    /**
     * 返回Item的个数
     */
    @Override
    public int getItemCount() {
        // Adds one row for the header when one is set.
        return mHeaderView == null ? mTopicList.size() : mTopicList.size() + 1;
    }

    //获取HeaderView
    public View getmHeaderView(){
        return mHeaderView;
    }

    //设置HeaderView
    public void setmHeaderView( View mHeaderView){
        this.mHeaderView = mHeaderView;
        // Reports an insertion at row 0 so the header appears without a full refresh.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null){
            return  TYPE_NORMAL;
        }else if(position == 0){
            return TYPE_HEADER;
        }else {
            return TYPE_NORMAL;
        }
    }

    /**
     * 定义ViewHolder
     */
    class TopicListViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView numberOfPoints;
        TextView numberOfViews;
        TextView makingPoint;
        TextView content;

        public TopicListViewHolder(View view) {
            super(view);
            // The header view has no item children, so its fields stay null.
            if (itemView == mHeaderView){
                return;
            }
            img = (ImageView) view.findViewById(R.id.img);
            content = (TextView) view.findViewById(R.id.content);
            numberOfPoints = (TextView) view.findViewById(R.id.number_of_points);
            numberOfViews = (TextView) view.findViewById(R.id.number_of_views);
            makingPoint = (TextView) view.findViewById(R.id.make_a_point);

        }
    }
    //define interface
    public static interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * When null, no row click or long-click handlers are attached during binding.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
