/*
 * Shows star foremen in a RecyclerView, one row per entry of the list given to the constructor,
 * which is kept as passed in. onCreateViewHolder inflates the row layout, and MyViewHolder caches
 * its views. onBindViewHolder fills the name, avatar, an optional VIP icon and a star mark. It
 * makes the row open the foreman detail screen and log the row position as an analytics event.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.StarChief;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.CircleImageView;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@Deprecated
public class StarForemanListAdapter extends RecyclerView.Adapter<StarForemanListAdapter.MyViewHolder> {
    private List<StarChief> starForemanList;
    private Activity context;
    private int size = 0;

    public StarForemanListAdapter(Activity context, List<StarChief> starForemanList) {
        this.context = context;
        this.starForemanList = starForemanList;
        // size() is called here, so the constructor needs a non-null list, while getItemCount
        // alone also copes with null.
        size = starForemanList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_star_foreman_list, parent, false));
        return holder;
    }

    /**
     * The position is wrapped by the current list size, so 7 with size 5 gives 2. When
     * the list is empty, getItemCount returns 0 and no bind happens.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // 设置控件数据
        final StarChief starChief = starForemanList.get(position % starForemanList.size());

        holder.tvName.setText(starChief.name);
        ImageLoader.load(starChief.pic_url).loading(R.drawable.default_head_round).in(holder.civHead);

        // The VIP icon shows only when UniverseManager returns a non-empty icon URL for
        // user_identity.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(starChief.user_identity);
        if (TextUtils.isEmpty(iconUrl)) {
            holder.ivVip.setVisibility(View.GONE);
        } else {
            holder.ivVip.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, holder.ivVip);
        }

        // Only star_type "2" shows the star mark; null or any other value hides it.
        if (TextUtils.equals(starChief.star_type, "2")) {
            holder.ivStar.setVisibility(View.VISIBLE);
        } else {
            holder.ivStar.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind. position is the position at bind time, sent as
        // the event's string value, for example "4" for the fifth row.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "101220004", String.valueOf(position));
                ForemanDetailActivity.start(context, starChief.chief_id, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, otherwise one per entry. Positions therefore stay
        // below the size, and the modulo in onBindViewHolder leaves them unchanged.
        return starForemanList == null || starForemanList.isEmpty() ? 0 : starForemanList.size();
    }

    /**
     * Finds the row views once per inflated item; root takes the click listener.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        View root;
        CircleImageView civHead;
        TextView tvName;
        ImageView ivVip;
        ImageView ivStar;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            tvName = (TextView) root.findViewById(R.id.tvName);
            civHead = (CircleImageView) root.findViewById(R.id.civHead);
            ivStar = (ImageView) root.findViewById(R.id.ivStar);
            ivVip = (ImageView) root.findViewById(R.id.ivVip);
        }
    }
}
