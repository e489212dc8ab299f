/*
 * Displays the answers to a question or topic, with an optional header view in row 0. Each answer
 * shows an avatar, a shortened owner name, a support count, a time and content blocks that are
 * built on every bind: text views, and images scaled to the row width. The support button reports
 * an analytics event, then either opens login when no user code is set or sends a support request.
 * The response flips the local support state and the displayed count. Answer rows read from list
 * index position − 1, which assumes the header is in row 0.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.NetworkService;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.model.DetailAnswerEntity;
import com.jalnolio.c.qa.model.QuestionContentEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.jalnolio.lib.net.HttpResult;
import com.jalnolio.lib.net.RequestFactory;
import com.jalnolio.lib.util.LogUtils;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @类描述：问题/话题详情的回答列表
 */
public class TopicDetailAdapter extends RecyclerView.Adapter<TopicDetailAdapter.TopicDetailViewHolder>{

    /**
     * Holds the caller's list reference directly; no copy is made.
     */
    private List<DetailAnswerEntity> mTopicList = new ArrayList<>();//adapter的数据源
    private Context mContext;
    private View mHeaderView;
    /**
     * Holds QUESTION or TOPIC and only chooses which analytics event a support tap reports.
     */
    private int mType=QUESTION;

    //RecyclerView有3布局HEADER NORMAL FOOTER,而且RecyclerView和listView不同的是它并没有头和尾这个概念,我们只能把它加进adapter
    public static final int TYPE_HEADER = 0;
    /**
     * getItemViewType returns only TYPE_HEADER or TYPE_NORMAL.
     */
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    /**
     * QUESTION and TOPIC are values for mType, separate from the view-type constants despite
     * sharing numbers.
     */
    public static final int QUESTION = 1;
    public static final int TOPIC = 2;


    /**
     * 构造函数初始化数据源
     */
    public TopicDetailAdapter(List<DetailAnswerEntity> list,Context context,int type){
        this.mTopicList = list;
        this.mContext = context;
        mType = type;
    }

    public void setTopicList(List<DetailAnswerEntity> list){
        this.mTopicList = list;
        notifyDataSetChanged();
    }
    /**
     * 创建ViewHolder
     */
    @Override
    public TopicDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopicDetailViewHolder holder;
        // The header row wraps the very same mHeaderView instance, and the holder constructor
        // skips its view lookups for it.
        if( mHeaderView != null && viewType == TYPE_HEADER){
            holder = new TopicDetailViewHolder(mHeaderView);
        }else {
            holder = new TopicDetailViewHolder(LayoutInflater.from(App.getContext()).inflate(R.layout.item_topic_detail, parent, false));
        }
        return holder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final TopicDetailViewHolder holder, final int position) {
        // Header rows have no bound data.
        if (getItemViewType(position) == TYPE_HEADER){
            return;
        }
        // Row n maps to list index n − 1 because the header occupies row 0.
        DetailAnswerEntity answer = mTopicList.get(position - 1);
        // Sets the avatar placeholder for this load, then restores the generic placeholder used by
        // the content images below.
        ImageLoader2.setDefaultLoading(R.drawable.defalut_avatar_q);
        ImageLoader2.load(answer.getAvatar(),holder.avatar);
        ImageLoader2.setDefaultLoading(R.drawable.pic_default);

        // Names longer than 11 characters are cut. A 14-character name shows its first 11
        // characters plus "...".
        if (!TextUtils.isEmpty(answer.getOwner_name())&&answer.getOwner_name().length()>11){
            holder.nickname.setText(answer.getOwner_name().substring(0,11)+"...");
        }else{
            holder.nickname.setText(answer.getOwner_name());
        }
        holder.supports.setText(""+answer.getSupports());
        List<QuestionContentEntity> contents = answer.getContent_pic();
        // Recycled holders keep earlier children, so old content blocks are cleared before
        // rebuilding.
        holder.contents.removeAllViews();
        if (contents!=null) {
            for (QuestionContentEntity content : contents) {
                // Entries whose type is neither "text" nor "img" are skipped.
                if (content.getType().equals("text")) {
                    // 如果是文字类型
                    TextView description = new TextView(mContext);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    description.setText(content.getValue());
                    description.setLayoutParams(lp);
                    description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    description.setTextColor(mContext.getResources().getColor(R.color.lib_color_1));
                    holder.contents.addView(description);
                } else if (content.getType().equals("img")) {
                    // 如果是图片类型
                    ImageView iv = new ImageView(mContext);

                    // The image width is the screen width minus 68dp, and the height is scaled to
                    // keep the aspect ratio. At density 3 on a 1080px screen: 1080 − 204 = 876. A
                    // 600×400 image scales by 1.46, giving height 584.
                    int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    screenWidth = screenWidth - (int) Util.dp2Px(App.getContext(), 68);
                    int width = content.getWidth();
                    int height = content.getHeight();

                    float scale = (float) screenWidth / width;
                    width = screenWidth;
                    height = (int) (height * scale);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                    // Adds 17dp of spacing above each image.
                    lp.topMargin = (int) Util.dp2Px(App.getContext(), 17);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    holder.contents.addView(iv);
                    // Loads the image after the view is added, at the computed size.
                    ImageLoader2.load(content.getValue(), iv);
                }
            }
        }
        if (answer.is_support()){
            holder.suppportImg.setImageResource(R.drawable.support_p);
        }else {
            holder.suppportImg.setImageResource(R.drawable.support_n);
        }
        holder.suppportImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType==QUESTION) {
                    MobclickAgent.onEvent(mContext, "1282600033", "" + position);
                }else {
                    MobclickAgent.onEvent(mContext, "1282600020", "" + position);
                }
                // An empty user code sends the user to login instead of requesting.
                if (TextUtils.isEmpty(CC.getUCode())) {
                    LoginActivity.start(mContext, -1, "");
                } else {
                    // Disables the button until the request finishes, which stops repeated taps
                    // from sending duplicate requests. Both outcomes re-enable it.
                    holder.suppportImg.setClickable(false);
                    supportQuestion(mTopicList.get(position-1),holder);
                }
            }
        });
        holder.time.setText(answer.getCreate_time());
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
    class TopicDetailViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nickname, supports, time;
        LinearLayout contents;
        ImageView suppportImg;

        public TopicDetailViewHolder(View view) {
            super(view);
            // The header view has none of these child views, so its fields stay null.
            if (itemView == mHeaderView){
                return;
            }
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            nickname = (TextView) view.findViewById(R.id.nickname);
            supports = (TextView) view.findViewById(R.id.supports);
            time = (TextView) view.findViewById(R.id.create_time);
            suppportImg = (ImageView) view.findViewById(R.id.support_img);
            contents = (LinearLayout) view.findViewById(R.id.contents);
        }
    }

    /**
     * 网络请求点赞
     */
    private void supportQuestion(final DetailAnswerEntity answer, final TopicDetailViewHolder holder){
        // Runs the request on the IO scheduler and delivers the results on the main thread, where
        // the holder's views can be touched.
        RequestFactory.getNetworkService(NetworkService.class)
                .supportQuestion(CC.getUCode(), answer.getAnswer_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only re-enables the button; the displayed state is unchanged.
                        LogUtils.e(e.getMessage(),e);
                        holder.suppportImg.setClickable(true);
                    }

                    @Override
                    public void onNext(HttpResult<String> topicDetailEntityHttpResult) {
                        String data = topicDetailEntityHttpResult.getData();
                        // Shows the server's data string as a toast, whatever its content.
                        ToastUtil.show(data);
                        // Toggles according to the entity's current flag. For example, an
                        // unsupported answer showing "12" becomes supported and shows "13".
                        if (!answer.is_support()){
                            holder.suppportImg.setImageResource(R.drawable.support_p);
                            // The new count is parsed from the TextView's current text, not from
                            // the entity.
                            holder.supports.setText(""+(Integer.parseInt(holder.supports.getText().toString()) + 1));
                            answer.setIs_support(true);
                        }else {
                            holder.suppportImg.setImageResource(R.drawable.support_n);
                            holder.supports.setText(""+(Integer.parseInt(holder.supports.getText().toString()) - 1));
                            answer.setIs_support(false);
                        }
                        holder.suppportImg.setClickable(true);
                    }
                });
    }
}
