/*
 * Binds question and topic entries into list rows. getView reuses a ViewHolder kept as the row's
 * tag, then branches on the entry's type. Type 1 shows a title, a three-column thumbnail grid, the
 * first answer and an answer count. Other types show a large logo, the description, a
 * total-replies count and a publish button that opens the reply screen. Tapping the row, or making
 * a short tap on the grid, opens the question detail for type 1 and the topic detail otherwise.
 * The grid keeps its current entry in its own tag, so a touch listener that is attached once per
 * row reads the entry most recently bound with images.
 */
package com.jalnolio.c.view.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionAnswerAdapter extends NiftyListAdapter<QuestionAnswerEntity> {

    /**
     * 显示时间
     */
    private boolean showTime;

    public MyQuestionAnswerAdapter(Activity context, boolean showTime) {
        super(context);
        this.showTime = showTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_qa_integration, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QuestionAnswerEntity info = getList().get(position);
        // Type 1 entries use the title, image grid and first-answer layout, and every other type
        // uses the logo and description layout; each branch sets the visibility of each view it
        // uses, because recycled rows may still carry the state of the other branch.
        if (info.type == 1) {
            holder.ivBigImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(info.description)) {
                holder.tvTitle.setVisibility(View.GONE);
            } else {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(info.description);
            }

            // A null or empty picture list hides the grid instead of binding an empty adapter.
            if (info.pic_url != null && info.pic_url.size() > 0) {
                holder.rvImages.setVisibility(View.VISIBLE);
                // The tag is null only before this row's grid has first been bound, so the touch
                // listener is added once per inflated row rather than stacking a new one on every
                // bind; the listener reads the tag when the touch happens, so it follows whatever
                // entry the row shows by then.
                boolean firstBind = holder.rvImages.getTag() == null;
                holder.rvImages.setTag(info);
                // A fresh ImageAdapter per bind replaces the previous entry's thumbnails in the
                // reused grid.
                holder.rvImages.setAdapter(new ImageAdapter(getContext(), info.pic_url));
                if (firstBind)
                holder.rvImages.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                    // Index 0 records the ACTION_DOWN position and time, and index 1 records the
                    // ACTION_UP position and time.
                    float y[] = {0, 0};
                    long t[] = {0, 0};

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        boolean intercept = false;
                        int action = e.getAction();
                        QuestionAnswerEntity entity = (QuestionAnswerEntity) holder.rvImages.getTag();
                        if (action == MotionEvent.ACTION_DOWN) {
                            y[0] = e.getY();
                            t[0] = System.currentTimeMillis();
                        }
                        // Example: a down at y=100 and t=0 followed by an up at y=105 and t=150
                        // passes both limits (150 < 200 ms and 5 < 10 px), so the detail opens;
                        // moving 12 px or holding for 250 ms falls through to normal scrolling.
                        if (action == MotionEvent.ACTION_UP) {
                            y[1] = e.getY();
                            t[1] = System.currentTimeMillis();
                            // a short tap without vertical movement opens the detail page
                            if (t[1] - t[0] < 200 && Math.abs(y[1] - y[0]) < 10) {
                                if (entity.type == 1) {
                                    QaDetailActivity.start(getContext(), entity.question_id);
                                } else {
                                    TopicDetailActivity.start(getContext(), entity.question_id);
                                }
                                intercept =  true;
                            }
                        }
                        // Returning true claims the gesture for the grid itself, so a recognised
                        // tap is not also delivered to the thumbnail under the finger.
                        return intercept || super.onInterceptTouchEvent(rv, e);
                    }
                });
            } else {
                holder.rvImages.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(info.content_answer_one)) {
                holder.tvDescribe.setVisibility(View.GONE);
            } else {
                holder.tvDescribe.setVisibility(View.VISIBLE);
                holder.tvDescribe.setText(info.content_answer_one);
            }
            holder.tvAnswer.setText(String.format(getContext().getResources().getString(R.string.number_of_answers), info.content_answer_num + ""));
            holder.rvLabel.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the publish button's space in the layout, so type 1
            // rows keep the same alignment as topic rows.
            holder.tvPublish.setVisibility(View.INVISIBLE);
        } else {

            holder.tvTitle.setVisibility(View.GONE);
            // logo must not be null here, unlike description, which goes through TextUtils; an
            // empty string hides the big image.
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
            holder.tvAnswer.setText(String.format(getContext().getResources().getString(R.string.total_replies), info.content_answer_num + ""));

            // The listener is reset on every bind so that it captures this entry's question_id and
            // not that of the entry the recycled row showed before.
            holder.tvPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicReplyActivity.showActivity(getContext(), "" + info.question_id);
                }
            });
        }
        holder.tvBrowse.setText(String.format(getContext().getResources().getString(R.string.number_of_views), info.views + ""));

        // The row click is rebound on every bind for the same reason: the anonymous listener
        // closes over the current info.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.type == 1) {
                    QaDetailActivity.start(getContext(), info.question_id);
                } else {
                    TopicDetailActivity.start(getContext(), info.question_id);
                }
            }
        });
        return convertView;
    }

    /**
     * Looks up and sizes the row's views once per inflated row; getView then only sets their
     * content.
     */
    class ViewHolder {
        View root;
        RecyclerView rvImages;
        /*标题*/
        TextView tvTitle;
        /*描述*/
        TextView tvDescribe;
        /*答案数*/
        TextView tvAnswer;
        /*浏览数*/
        TextView tvBrowse;
        RecyclerView rvLabel;
        ImageView ivBigImage;
        TextView tvPublish;


        public ViewHolder(View v) {
            root = v;

            ivBigImage = (ImageView) v.findViewById(R.id.ivBigImage);

            ViewGroup.LayoutParams paramsBig = ivBigImage.getLayoutParams();
            // The big image's height is 22% of the screen width, for example 1080 px wide gives
            // 1080*220/1000 = 237 px after integer division.
            paramsBig.height = getContext().getResources().getDisplayMetrics().widthPixels * 220 / 1000;
            ivBigImage.setLayoutParams(paramsBig);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDescribe = (TextView) v.findViewById(R.id.tvDescribe);
            rvImages = (RecyclerView) v.findViewById(R.id.rvImages);
            RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), 3);
            rvImages.setLayoutManager(manager);
            // The decoration is added in the holder constructor, so each grid gets it once; adding
            // it in getView would add extra spacing on every bind.
            rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // This must stay equal to the span count given to the GridLayoutManager above,
                    // or the column maths no longer matches the real columns.
                    int spanCount = 3;
                    int spacing = (int) Util.dp2Px(getContext(), 7);
                    int position = parent.getChildAdapterPosition(view);
                    int column = position % spanCount;
                    // With spacing s, column 0 gets left 0 and right 2s/3, column 1 gets s/3 on
                    // each side, and column 2 gets left 2s/3 and right 0. For s = 21 that gives
                    // 0/14, 7/7 and 14/0, so each inner gap totals 21 px and the outer edges stay
                    // flush.
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                }
            });
            rvLabel = (RecyclerView) v.findViewById(R.id.rvLabel);
            tvAnswer = (TextView) v.findViewById(R.id.tvAnswer);
            tvBrowse = (TextView) v.findViewById(R.id.tvBrowse);
            tvPublish = (TextView) v.findViewById(R.id.tvPublish);
        }
    }


    /**
     * Shows one square thumbnail per URL in a row's grid; the URLs are copied into the adapter's
     * own list when it is built, so the item count is fixed at construction.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private List<String> urls = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        public ImageAdapter(Context context, List<String> pic_url) {
            this.context = context;
            urls.addAll(pic_url);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            String url = urls.get(position);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader2.load(url, holder.imageView);
            } else {
                // An empty URL skips loading and tints the cell white instead.
                holder.imageView.setColorFilter(0xffffffff);
            }
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                // CENTER_CROP fills the square cell and crops any overflow instead of
                // letterboxing.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The cell's side is 320/1080 of the screen width, for example 320 px on a 1080 px
                // screen or 213 px on a 720 px screen, so three cells plus spacing fit one row.
                int size = context.getResources().getDisplayMetrics().widthPixels * 320 / 1080;
                params.height = size;
                params.width = size;
                imageView.setLayoutParams(params);
            }
        }
    }
}
