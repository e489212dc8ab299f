/*
 * Binds search results, each a QuestionAnswerEntity, into one shared row layout, choosing in
 * onBindViewHolder between a question layout (type 1) and a topic layout (any other type).
 * Question rows fill two nested RecyclerViews that each holder configures once: LabelAdapter shows
 * label chips that open LabelQaListActivity, and ImageAdapter shows pic_url in a three-column
 * grid. Topic rows instead show the logo as a banner and a reply button. A tap on a row, or on a
 * question row's image grid, opens QaDetailActivity for type 1 and TopicDetailActivity otherwise,
 * keyed by question_id. Rows appear only after setList supplies data.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.util.Util;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：搜索页面适配器
 */

public class QASearchRecyclerAdapter extends RecyclerView.Adapter<QASearchRecyclerAdapter.QAnswerViewHolder> {

    private Context context;
    private LayoutInflater inflate;
    /**
     * Owned by the adapter: setList copies entries in rather than keeping the caller's list, so
     * later changes to that list do not reach the rows.
     */
    private List<QuestionAnswerEntity> qAnswers = new ArrayList<QuestionAnswerEntity>();

    public QASearchRecyclerAdapter(Context context, LayoutInflater inflate) {
        this.context = context;
        this.inflate = inflate;
    }

    /**
     * Replaces all rows and redraws every row; addAll throws on a null list.
     */
    public void setList(List<QuestionAnswerEntity> list) {
        qAnswers.clear();
        qAnswers.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public QAnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both kinds of row, so each branch of onBindViewHolder sets the
        // visibility of every part; otherwise a recycled row would keep the other kind's state.
        return new QAnswerViewHolder(inflate.inflate(R.layout.item_qa_integration, parent, false));
    }

    @Override
    public void onBindViewHolder(QAnswerViewHolder holder, int position) {
        final QuestionAnswerEntity info = qAnswers.get(position);
        // A question shows its description as the title, its first answer as the body, and adds
        // the image grid, the labels and the answer count.
        if (info.type ==1) {
            holder.ivBigImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(info.description)) {
                holder.tvTitle.setVisibility(View.GONE);
            } else {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(info.description);
            }
            // pic_url is read without a null check, so a type 1 entity needs a non-null list,
            // which may be empty.
            if (info.pic_url.size() > 0) {
                holder.rvImages.setVisibility(View.VISIBLE);
                // A new ImageAdapter is made on each bind, and it reads info.pic_url directly.
                holder.rvImages.setAdapter(new ImageAdapter(context, info));
                // Holders are recycled, so the previous bind's listener is removed first;
                // otherwise each rebind would add another listener and one tap would start the
                // detail screen several times.
                if (holder.imagesTouchListener != null) {
                    holder.rvImages.removeOnItemTouchListener(holder.imagesTouchListener);
                }
                holder.imagesTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // Only ACTION_UP is intercepted, returning true so the grid's cells don't
                        // handle the release and the tap opens the detail screen like the rest of
                        // the row; other actions return false and reach the grid as usual.
                        int action = MotionEventCompat.getActionMasked(e);
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                if (info.type ==1) {
                                    QaDetailActivity.start(context, info.question_id);
                                } else {
                                    TopicDetailActivity.start(context, info.question_id);
                                }
                                return true;
                        }
                        return false;
                    }
                };
                holder.rvImages.addOnItemTouchListener(holder.imagesTouchListener);
            } else {
                holder.rvImages.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.content_answer_one)) {
                holder.tvDescribe.setVisibility(View.GONE);
            } else {
                holder.tvDescribe.setVisibility(View.VISIBLE);
                holder.tvDescribe.setText(info.content_answer_one);
            }
            // number_of_answers is a format string whose argument is the count as text, e.g.
            // content_answer_num 12 fills in "12".
            holder.tvAnswer.setText(String.format(context.getResources().getString(R.string.number_of_answers), info.content_answer_num + ""));
            // A null or empty label list hides the label strip.
            if (info.label == null || info.label.size() <= 0) {
                holder.rvLabel.setVisibility(View.GONE);
            } else {
                holder.rvLabel.setVisibility(View.VISIBLE);
                holder.rvLabel.setAdapter(new LabelAdapter(context, info.label));
            }
            // INVISIBLE keeps the reply button's space in the layout, and an invisible view gets
            // no taps, so a click listener left from an earlier topic bind cannot fire here.
            holder.tvPublish.setVisibility(View.INVISIBLE);
        } else {
            // Any non-type-1 entity is shown as a topic: no title, the logo as a banner, the
            // description as the body, the reply button and a total replies count.
            holder.tvTitle.setVisibility(View.GONE);
            // logo is dereferenced directly, so a topic entity needs a non-null logo; an empty
            // string hides the banner.
            if (info.logo.isEmpty()) {
                holder.ivBigImage.setVisibility(View.GONE);
            } else {
                holder.ivBigImage.setVisibility(View.VISIBLE);
                ImageLoader2.load(info.logo, holder.ivBigImage);
            }
            if (TextUtils.isEmpty(info.description)) {
                holder.tvDescribe.setVisibility(View.GONE);
            } else {
                holder.tvDescribe.setVisibility(View.VISIBLE);
                holder.tvDescribe.setText(info.description);
            }
            holder.rvImages.setVisibility(View.GONE);
            holder.tvPublish.setVisibility(View.VISIBLE);
            holder.rvLabel.setVisibility(View.GONE);
            holder.tvAnswer.setText(String.format(context.getResources().getString(R.string.total_replies), info.content_answer_num + ""));
            // Opens the reply screen for this topic, passing its id as a string.
            holder.tvPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicReplyActivity.showActivity(context, info.question_id+"");
                }
            });
        }

        // The view count is shown for both kinds of row, formatted like the answer count.
        holder.tvBrowse.setText(String.format(context.getResources().getString(R.string.number_of_views), info.views + ""));
        // Reassigned on every bind so a recycled row opens the entity it now shows, not the one it
        // was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.type ==1) {
                    QaDetailActivity.start(context, info.question_id);
                } else {
                    TopicDetailActivity.start(context, info.question_id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return qAnswers.size();
    }

    /**
     * An inner (non-static) class because its constructor reads the adapter's context. Layout
     * managers and decorations are set here, once per holder, so binding only swaps adapters;
     * adding decorations at bind time would stack their offsets on each rebind.
     */
    class QAnswerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView rvLabel;
        RecyclerView rvImages;
        /**
         * Kept so that the next bind can remove it.
         */
        RecyclerView.OnItemTouchListener imagesTouchListener;
        TextView tvBrowse;
        TextView tvAnswer;
        TextView tvDescribe;
        TextView tvTitle;
        TextView tvPublish;
        ImageView ivBigImage;


        QAnswerViewHolder(View itemView) {
            super(itemView);
            rvLabel = itemView.findViewById(R.id.rvLabel);
            rvLabel.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Each label chip gets a 3 dp left offset, the first one included.
            rvLabel.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    final int paddingRight = (int) Util.dp2Px(context, 3);
                    outRect.left = paddingRight;
                }
            });
            rvImages = itemView.findViewById(R.id.rvImages);
            rvImages.setLayoutManager(new GridLayoutManager(context, 3));
            // Spreads a 7 dp gap over three columns so each inner gap gets the full space and the
            // outer edges get none. With space = 21 px: column 0 gets left 0 and right 14, column
            // 1 gets 7 and 7, column 2 gets 14 and 0, so each gap between columns is 14 + 7 = 21
            // px. Position % 3 gives the column because every cell spans one column.
            rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    final int spanCount = 3;
                    final int space = (int) Util.dp2Px(context, 7);
                    final int spacePosition = parent.getChildAdapterPosition(view) % spanCount;
                    outRect.left = spacePosition * space / spanCount;
                    outRect.right = space - (spacePosition + 1) * space / spanCount;
                }
            });
            ivBigImage = itemView.findViewById(R.id.ivBigImage);
            ViewGroup.LayoutParams params = ivBigImage.getLayoutParams();
            // The banner height is 220/1000 of the screen width in pixels, e.g. a 1080 px wide
            // screen gives 237 px because integer division drops the fraction.
            params.height = context.getResources().getDisplayMetrics().widthPixels * 220 / 1000;
            ivBigImage.setLayoutParams(params);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescribe = itemView.findViewById(R.id.tvDescribe);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
            tvBrowse = itemView.findViewById(R.id.tvBrowse);
            tvPublish = itemView.findViewById(R.id.tvPublish);
        }
    }

    /**
     * Shows one chip per label; tapping a chip opens LabelQaListActivity with that label's tag id
     * and text.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Filled from the constructor argument, so this list is separate from the entity's own
         * label list.
         */
        private List<QALabelEntity> labels = new ArrayList<QALabelEntity>();

        public LabelAdapter(Context context, List<QALabelEntity> label) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            labels.clear();
            labels.addAll(label);
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(inflater.inflate(R.layout.item_textview, parent, false));
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            // The id and text are read once per bind and captured by the click listener.
            final int id = labels.get(position).getTag_id();
            final String value = labels.get(position).getValue();
            holder.textView.setText(value);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LabelQaListActivity.showActivity(context,id,value);
                }
            });
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public LabelViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView);
            }
        }
    }

    /**
     * Shows one entity's pic_url as images; it keeps the entity itself, so both the count and the
     * URLs come from that entity's current list.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private Context context;
        private QuestionAnswerEntity info;
        private LayoutInflater inflater;

        public ImageAdapter(Context context, QuestionAnswerEntity info) {
            this.context = context;
            this.info = info;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            String url = info.pic_url.get(position);
            ImageLoader2.load(url, holder.imageView);
        }

        @Override
        public int getItemCount() {
            return info.pic_url.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Each cell is a square of 320/1080 of the screen width, e.g. a 1080 px screen
                // gives 320 px and a 720 px screen gives 213 px.
                int s = context.getResources().getDisplayMetrics().widthPixels * 320 / 1080;
                params.height = s;
                params.width = s;
                imageView.setLayoutParams(params);
            }
        }
    }

}
