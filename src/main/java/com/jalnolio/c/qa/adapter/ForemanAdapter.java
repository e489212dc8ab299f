/*
 * Binds a list of foreman entities to cards in a RecyclerView: avatar, name, a sentence about last
 * month's contracts and user rank, and one to five star icons. mType picks which analytics event
 * ids a tap sends: QUESTION uses one pair and any other value another, each tagged with the item's
 * position. Tapping the card opens the foreman detail screen, and tapping the order view builds a
 * one-element ForemanInfo list and opens the order form. The list is held by reference, so addData
 * appends to whatever list the constructor or setData last stored.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.qa.model.ForemanEntity;
import com.jalnolio.c.view.activity.FillOrderInformationActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ForemanAdapter extends RecyclerView.Adapter<ForemanAdapter.ForemanViewHolder>{

    List<ForemanEntity> list = new ArrayList<>();
    private Context mContext;

    private int mType;
    public static final int TOPIC=2;
    public static final int QUESTION=1;

    /**
     * qaTopics must not be null, because getItemCount and addData use it directly.
     */
    public ForemanAdapter(List<ForemanEntity> qaTopics, Context context,int type){
        list=qaTopics;
        mContext=context;
        mType = type;
    }

    public void setData(List<ForemanEntity> qaTopics){
        list=qaTopics;
        notifyDataSetChanged();
    }

    /**
     * Appends into the stored list itself, which is the list passed to the constructor or to
     * setData, so that list must be mutable.
     */
    public void addData(List<ForemanEntity> qaTopics){
        list.addAll(qaTopics);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ForemanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ForemanViewHolder(LayoutInflater.from(App.getContext()).inflate(R.layout.item_advert_chief,viewGroup,false));

    }

    @Override
    public void onBindViewHolder(ForemanViewHolder viewHolder, final int position) {
        final ForemanEntity chief = list.get(position);

        ImageLoader.load(chief.pic_url,viewHolder.ivAvatar);
        viewHolder.tvTitle.setText(chief.name);
        StringBuilder builder = new StringBuilder();

        builder.append("近一个月");
        // contract_last_month must parse as an int, or Integer.valueOf throws; "3" appends the
        // deal wording with 3, while "0" or a negative count takes the no-deal wording.
        int conncet = Integer.valueOf(chief.contract_last_month);
        if (conncet>0) {
            builder.append("成交");
            builder.append(conncet);
            builder.append("单，用户口碑");
        }else {
            builder.append("无成交");
            builder.append("，用户口碑");
        }

        // A null, empty or "0" rank shows the placeholder in place of the rank text.
        boolean hasRanks;
        if (TextUtils.isEmpty(chief.ranks)){
            hasRanks=false;
        }else {
            if ("0".equals(chief.ranks)){
                hasRanks = false;
            }else {
                hasRanks=true;
            }
        }
        builder.append((!hasRanks?"暂无":chief.ranks));

        viewHolder.tvContent.setText(builder.toString());

        // star is parsed as a float and truncated: "3.5" gives 3, so the first three star views
        // show and the last two are gone; a value that truncates below 1 or lands above 5 hides
        // the whole star row.
        int startType= (int) Float.valueOf(chief.star).floatValue();
        if (startType>0&&startType<=5){
            viewHolder.llStar.setVisibility(View.VISIBLE);
            int hh=startType;
            for (View view : viewHolder.stars) {
                view.setVisibility(hh>0?View.VISIBLE:View.GONE);
                hh--;
            }
            viewHolder.tvStar.setVisibility(View.INVISIBLE);
            // The label is set but left invisible; starLevelName compares the raw string, so "3.5"
            // maps to the one-star name.
            viewHolder.tvStar.setText(starLevelName(chief.star));
        }else {
            viewHolder.llStar.setVisibility(View.GONE);
        }

        // Both listeners capture the position at bind time, and that is the value the analytics
        // events report.
        viewHolder.orderChief.setOnClickListener(new MyOrderListener(chief, position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                if (mType == QUESTION) {
                    MobclickAgent.onEvent(mContext, "128260031", position + "");

                } else {
                    MobclickAgent.onEvent(mContext, "128260018", position + "");

                }
                ForemanDetailActivity.start(App.getCurrentActivity(), chief.chief_id, 0);
            }
        });
        // The divider is hidden only under the last item.
        if (position!=list.size()-1){
            viewHolder.line.setVisibility(View.VISIBLE);
        }else {
            viewHolder.line.setVisibility(View.GONE);
        }
    }
    /**
     * Matches the exact strings "2" to "5"; any other input, including "1", yields the one-star
     * name, and a null input throws on equals.
     */
    private String starLevelName(String in) {
        String result = "一星工长";
        if (in.equals("2")) {
            result = "二星工长";

        } else if (in.equals("3")) {
            result = "三星工长";
        } else if (in.equals("4")) {
            result = "四星工长";
        } else if (in.equals("5")) {
            result = "五星工长";
        }
        return result;
    }


    /**
     * Holds the view lookups for item_advert_chief; stars is filled in start1 to start5 order,
     * which the star loop in onBindViewHolder relies on to show the leading icons.
     */
    class ForemanViewHolder extends RecyclerView.ViewHolder{

        ImageView ivAvatar;
        TextView tvTitle;
        TextView tvContent;
        TextView tvInfo;
        TextView tvDistance;
        View orderChief;
        View orderFull;
        View line;
        View ivNew;
        View llStar;
        TextView tvStar;
        ArrayList<View> stars = new ArrayList<>();
        View llViewA, llViewB;
        TextView tvInfoA1, tvInfoA2, tvInfoA3;
        TextView tvInfoB1, tvInfoB2, tvInfoB3;

        public ForemanViewHolder(View itemView) {
            super(itemView);
            ivNew=itemView.findViewById(R.id.iv_new);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_detail_info);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_detail_distance);
            orderChief = itemView.findViewById(R.id.iv_order_chief);
            orderFull = itemView.findViewById(R.id.iv_full);
            line=itemView.findViewById(R.id.line);
            llStar=itemView.findViewById(R.id.ll_star);

            stars.add(itemView.findViewById(R.id.start1));
            stars.add(itemView.findViewById(R.id.start2));
            stars.add(itemView.findViewById(R.id.start3));
            stars.add(itemView.findViewById(R.id.start4));
            stars.add(itemView.findViewById(R.id.start5));

            tvStar= (TextView) itemView.findViewById(R.id.tv_star);

            llViewA = itemView.findViewById(R.id.ll_info_a);
            llViewB = itemView.findViewById(R.id.ll_info_b);
            tvInfoA1 = (TextView) itemView.findViewById(R.id.tv_info_a_1);
            tvInfoA2 = (TextView) itemView.findViewById(R.id.tv_info_a_2);
            tvInfoA3 = (TextView) itemView.findViewById(R.id.tv_info_a_3);
            tvInfoB1 = (TextView) itemView.findViewById(R.id.tv_info_b_1);
            tvInfoB2 = (TextView) itemView.findViewById(R.id.tv_info_b_2);
            tvInfoB3 = (TextView) itemView.findViewById(R.id.tv_info_b_3);
        }

    }

    /**
     * Copies the entity fields the order form needs into a single ForemanInfo, with location and
     * the second start argument both set to "11".
     */
    public class MyOrderListener implements View.OnClickListener {
        ForemanEntity chief;
        int position;
        public MyOrderListener(ForemanEntity chief, int position) {
            this.chief = chief;
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            //埋点
            if (mType==QUESTION) {
                MobclickAgent.onEvent(mContext, "128260032",position+"");

            }else {
                MobclickAgent.onEvent(mContext, "128260019", position + "");

            }
            ArrayList<ForemanInfo> infos = new ArrayList<>();
            ForemanInfo info = new ForemanInfo();
            info.verify = chief.verify;
            info.star_type = chief.star_type;
            info.pic_url = chief.pic_url;
            info.name = chief.name;
            info.foremanId = chief.chief_id;
            info.location ="11";

            infos.add(info);
            FillOrderInformationActivity.start(App.getCurrentActivity(), infos, "11");
        }
    }
}
