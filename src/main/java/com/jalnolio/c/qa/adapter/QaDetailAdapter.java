/*
 * Shows an answer list below an optional header view, and every answer moves down one position
 * while the header is set. setmHeaderView stores the header and reports an insertion at position
 * 0. getItemViewType and getItemCount both read mHeaderView, so position 0 maps to the header only
 * while it is set. onCreateViewHolder hands back the stored header view for the header type and
 * inflates item_answer_list for every other type.
 */
package com.jalnolio.c.qa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.model.AnswerEntity;
import com.jalnolio.hive.util.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：问答详情页面adapter
 */

public class QaDetailAdapter extends RecyclerView.Adapter<QaDetailAdapter.QaDetailViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的

    private View mHeaderView;       //头布局

    private List<AnswerEntity> mAnswerList = new ArrayList<>();  //回答list


    public QaDetailAdapter(List<AnswerEntity> mAnswerList) {
        // Keeps the caller's list, not a copy, so the row count follows that list; the caller has
        // to notify the adapter after changing it.
        this.mAnswerList = mAnswerList;
    }


    @Override
    public QaDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // Wraps the single stored header view instead of inflating a row.
            return new QaDetailViewHolder(mHeaderView);
        }

        QaDetailViewHolder holder = new QaDetailViewHolder(
                LayoutInflater.from(App.getContext()).inflate(R.layout.item_answer_list, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(final QaDetailViewHolder holder, int position) {
        //头布局item不绑定数据
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 answers with a header give 6 rows at positions 0 to 5, with answer i at
        // position i + 1.
        int begin = mHeaderView == null ? 0 : 1;      //如果头布局为空，不插入，否则插入mHeaderView
        int end = 0;                                //默认没有尾布局来凑数
        return mAnswerList.size() + begin + end;
    }


    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        // Reports an insertion at 0, so existing rows move down by one without a full redraw.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;        //插入返回正常itemview
        if (position == 0) return TYPE_HEADER;              //插入的是第一个，返回头布局itemview
        return TYPE_NORMAL;
    }

    /**
     * ViewHolder
     */
    class QaDetailViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        ImageView praiseImg;
        TextView numberOfPraise;
        ImageView avatar;
        TextView nickname;
        TextView time;

        public QaDetailViewHolder(View view) {
            super(view);
            // The header layout lacks the answer-row views, so the lookups are skipped for it;
            // itemView is the view just passed to super.
            if (itemView == mHeaderView) {
                return;
            } else {
                avatar = (ImageView) view.findViewById(R.id.avatar);
                content = (TextView) view.findViewById(R.id.reply_content);
                nickname = (TextView) view.findViewById(R.id.nickname);
                praiseImg = (ImageView) view.findViewById(R.id.praise_img);
                numberOfPraise = (TextView) view.findViewById(R.id.number_of_praise);
                time = (TextView) view.findViewById(R.id.create_time);
            }
        }
    }
}
