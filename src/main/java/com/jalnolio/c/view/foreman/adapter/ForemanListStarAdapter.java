/*
 * Binds a list of ChiefInfo records to star-foreman rows. Each row shows a head image, a
 * new-person badge, an identity icon looked up through UniverseManager, an optional star level, a
 * one-line summary of last-month deals and reputation, and either an add button or an order-over
 * marker. Rows are recycled through a ViewHolder kept in the view's tag, so most fields are set in
 * both branches to clear what the previous item left behind. Tapping a row opens
 * ForemanDetailActivity. Tapping add calls addChiefCart; on success the callback marks the item,
 * raises CartManager's count and passes the button and red-ball view to the shared CartView.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class ForemanListStarAdapter extends NiftyListAdapter<ChiefInfo> {

    /**
     * Both views come from the hosting screen and are shared by every row. They are used only in
     * the add-success callback to run CartView.addCartNum.
     */
    private CartView cvCart;
    private ImageView ivCartRedBall;

    public ForemanListStarAdapter(Activity context, CartView cvCart, ImageView ivCartRedBall) {
        super(context);
        this.cvCart = cvCart;
        this.ivCartRedBall = ivCartRedBall;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the add-button callback uses it after getView has returned,
        // possibly after the row was recycled.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_star_foreman_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below can capture it. They act on this item even if the row
        // is rebound later.
        final ChiefInfo info = getList().get(position);
        ImageLoader.load(info.pic_url).loading(R.drawable.default_head_round).in(holder.civHead);
        if (TextUtils.equals(info.is_new, "1")) {//1=新人
            holder.ivNew.setVisibility(View.VISIBLE);
        } else {
            holder.ivNew.setVisibility(View.GONE);
        }
        holder.tvName.setText(info.name);
        // An empty icon URL from UniverseManager for this identity hides the VIP badge. Otherwise
        // the badge is shown and loaded.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(info.user_identity);
        if (TextUtils.isEmpty(iconUrl)) {
            holder.ivVip.setVisibility(View.GONE);
        } else {
            holder.ivVip.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, holder.ivVip);
        }
        // "1" hides the level block, and "2" or "3" try to show a star level. Any other value,
        // null included, hides it.
        switch (info.star_type == null ? "" : info.star_type) {
            case "1":
                holder.rlLevel.setVisibility(View.GONE);
                break;
            case "2":
            case "3":
                // getNum turns star into a label, for example star "3" gives "三星工长". A null label
                // hides the level block, so setNumStars below only runs for a star string from "1"
                // to "5".
                String num = getNum(info.star);
                if (TextUtils.isEmpty(num)) {
                    holder.rlLevel.setVisibility(View.GONE);
                } else {
                    holder.rlLevel.setVisibility(View.VISIBLE);
                    holder.rbStar.setVisibility(View.VISIBLE);
                    // The label text is still set but kept INVISIBLE, which keeps its layout
                    // space, while the RatingBar is the visible form of the level.
                    holder.tvStarText.setVisibility(View.INVISIBLE);
                    holder.rbStar.setNumStars(Integer.parseInt(info.star));
                    holder.tvStarText.setText(num);
                }
                break;
            default:
                holder.rlLevel.setVisibility(View.GONE);
                break;
        }
        String strText;
        // An empty or "0" count gives the no-deals text. For example, contract_last_month " 12 "
        // is trimmed and yields "近一月成交 12 单".
        if (TextUtils.isEmpty(info.contract_last_month) || TextUtils.equals(info.contract_last_month, "0")) {
            strText = "近一月无成交";
        } else {
            strText = String.format("近一月成交 %s 单", info.contract_last_month.trim());
        }
        if (TextUtils.isEmpty(info.ranks) || TextUtils.equals(info.ranks, "0")) {
            strText += " , 用户口碑暂无";
        } else {
            // Pattern ".0" keeps exactly one fractional digit. For example, ranks "4.56" parses to
            // 4.56 and formats as "4.6".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String ranks = decimalFormat.format(Float.parseFloat(info.ranks.trim()));
            strText += String.format(" , 用户口碑 %s ", ranks);
        }
        holder.tvSalesText.setText(strText);
        // The tag records which item this recycled button shows now. The success callback compares
        // against it before changing the button.
        holder.ivAdd.setTag(info);
        // Already-in-cart items get a disabled add button. The else branch re-enables it, because
        // a recycled row may carry the state of an earlier item.
        if (info.is_cart == 1) {
            holder.ivAdd.setEnabled(false);
        } else {
            holder.ivAdd.setEnabled(true);
        }
        // show_apply "1" takes precedence and hides both controls. Otherwise is_expected "1" shows
        // the order-over marker in place of add. Any other combination shows only the add button.
        if (TextUtils.equals(info.show_apply, "1")) {
            holder.ivOrderOver.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.GONE);
        } else if (TextUtils.equals(info.is_expected, "1")) {
            holder.ivOrderOver.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);
        } else {
            holder.ivAdd.setVisibility(View.VISIBLE);
            holder.ivOrderOver.setVisibility(View.GONE);
        }

        // Empty star_details hides the whole extra-message block. Otherwise the reason text is
        // shown with that string.
        if (TextUtils.isEmpty(info.star_details)) {
            holder.llOtherMsg.setVisibility(View.GONE);
        } else {
            holder.llOtherMsg.setVisibility(View.VISIBLE);
            holder.tvReason.setVisibility(View.VISIBLE);
            holder.tvReason.setText(info.star_details);
        }

        // A fresh listener is attached on each bind and replaces the one from the row's previous
        // item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "107220001");
                ForemanDetailActivity.start(getContext(), info.chief_id, 0);
            }
        });
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request uses the current session from App and the fixed "17" argument as
                // given. The result arrives in one of the three callbacks below.
                API.me().addChiefCart(info.chief_id, App.getSession(), "17").go(new Callback<String>() {
                    @Override
                    public void onFinish(String s) {
                        // The analytics label reflects the login state when the request finishes,
                        // not when the button was tapped.
                        if (AccountManager.hasLogin()){
                            MobclickAgent.onEvent(getContext(), "107220002", "登录");
                        }else {
                            MobclickAgent.onEvent(getContext(), "107220002", "未登录");
                        }
                        // Mark the item, bump the global cart count and disable the button if the
                        // row still shows this item before animating, so it cannot be added twice.
                        info.is_cart = 1;
                        CartManager.getInstance().addCartNum();
                        // This is a reference comparison against the tag set during bind. If the
                        // row now shows another item, that row keeps its own state, and this item
                        // shows as disabled when rebound because is_cart is already 1.
                        if (holder.ivAdd.getTag() == info) {
                            holder.ivAdd.setEnabled(false);
                        }
                        cvCart.addCartNum(holder.ivAdd,ivCartRedBall);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Errors with an empty message show no toast.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(getContext(),message);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        ToastUtil.showError(timeout);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Maps the strings "1" to "5" to their star-foreman labels. Any other string returns null,
     * which getView treats as "hide the level block".
     */
    private String getNum(String star) {
        String s = null;
        switch (star) {
            case "1":
                s = "一星工长";
                break;
            case "2":
                s = "二星工长";
                break;
            case "3":
                s = "三星工长";
                break;
            case "4":
                s = "四星工长";
                break;
            case "5":
                s = "五星工长";
                break;
        }
        return s;
    }

    /**
     * Looks up every child view once per inflated row, so rebinding does not repeat the
     * findViewById calls.
     */
    static class ViewHolder {

        View root;

        CircleImageView civHead;

        ImageView ivNew;

        TextView tvName;

        ImageView ivVip;

        RelativeLayout rlLevel;

        RatingBar rbStar;

        TextView tvStarText;

        TextView tvSalesText;

        ImageView ivAdd;

        ImageView ivOrderOver;

        LinearLayout llOtherMsg;

        TextView tvReason;

        public ViewHolder(View root) {
            this.root = root;
            civHead = (CircleImageView) root.findViewById(R.id.civHead);
            ivNew = (ImageView) root.findViewById(R.id.ivNew);
            tvName = (TextView) root.findViewById(R.id.tvName);
            ivVip = (ImageView) root.findViewById(R.id.ivVip);
            rlLevel = (RelativeLayout) root.findViewById(R.id.rlLevel);
            rbStar = (RatingBar) root.findViewById(R.id.rbStar);
            tvStarText = (TextView) root.findViewById(R.id.tvStarText);
            tvSalesText = (TextView) root.findViewById(R.id.tvSalesText);
            ivAdd = (ImageView) root.findViewById(R.id.ivAdd);
            ivOrderOver = (ImageView) root.findViewById(R.id.ivOrderOver);
            llOtherMsg = (LinearLayout) root.findViewById(R.id.llOtherMsg);
            tvReason = (TextView) root.findViewById(R.id.tvReason);
        }
    }
}
