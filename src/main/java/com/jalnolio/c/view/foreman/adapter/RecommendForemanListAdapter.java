/*
 * Shows foreman entries as rows, or a single empty-state row when given no data. setList replaces
 * a null or empty list with a one-item placeholder list through setEmpty. The isEmpty flag then
 * makes getItemViewType return EMPTY for position 0, so getView inflates the empty layout. Real
 * rows go through showDefaultStyle, which fills the recycled DefaultViewHolder from the ChiefInfo
 * at that index. It wires a row click to the foreman detail screen and an add button that sends an
 * add-to-cart request. On success the item is marked as in the cart, and the CartView and red-ball
 * image from the constructor are passed to addCartNum.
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
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendForemanListAdapter extends NiftyListAdapter<ChiefInfo> {
    private int style;
    /**
     * Row type for a real foreman entry; EMPTY is the type of the single placeholder row.
     */
    private static final int DEFAULT = 0;//普通风格
    private static final int EMPTY = 1;
    /**
     * True only while the list holds the placeholder made by setEmpty.
     */
    private boolean isEmpty = false;

    private CartView cvCart;
    private ImageView ivCartRedBall;

    /**
     * When true, and adverts holds exactly four units, getView reads list entries after
     * advertPosition one index lower than the row position.
     */
    private boolean isShowAdvert = false;

    private ArrayList<AdvertUnit> adverts = null;

    private ImageView[] images = null;

    private int advertPosition;

    public RecommendForemanListAdapter(Activity context, CartView cvCart, ImageView ivCartRedBall) {
        super(context);
        this.cvCart = cvCart;
        this.ivCartRedBall = ivCartRedBall;
        style = DEFAULT;
    }

    /**
     * Builds a one-item list with a blank ChiefInfo so the list view has a row to draw. The flag
     * is set after setList, because setList clears it first.
     */
    public void setEmpty() {
        List<ChiefInfo> datas = new ArrayList<>();
        datas.add(new ChiefInfo());
        setList(datas);
        isEmpty = true;
    }

    @Override
    public void setList(List<ChiefInfo> items) {
        // Clearing the flag first makes any real list leave the empty state. A null or empty list
        // goes through setEmpty, which sets the flag again after its inner setList call returns.
        isEmpty = false;
        if (items == null || items.isEmpty()) {
            setEmpty();
            return;
        }
        super.setList(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position of the placeholder list is EMPTY; with isEmpty false, every row
        // is DEFAULT.
        if (isEmpty && position == 0) {
            return EMPTY;
        } else {
            return DEFAULT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultViewHolder defaultHolder;
        int type = getItemViewType(position);
        switch (type) {
            case EMPTY:
                // The empty layout is inflated every time and gets no holder tag.
                convertView = getInflater().inflate(R.layout.view_foreman_list_empty, null);
                break;
            case DEFAULT:

                // A reused view is taken only when it carries a DefaultViewHolder, so an
                // empty-state view is never filled as a foreman row.
                if (convertView != null && convertView.getTag() instanceof DefaultViewHolder) {
                    defaultHolder = (DefaultViewHolder) convertView.getTag();
                } else {
                    convertView = getInflater().inflate(R.layout.item_default_foreman_list, parent, false);
                    defaultHolder = new DefaultViewHolder(convertView);
                    convertView.setTag(defaultHolder);
                }

                // When the advert condition holds, rows after advertPosition read one entry
                // earlier. With advertPosition 3, position 6 reads entry 5, while position 3 reads
                // entry 3.
                showDefaultStyle(isShowAdvert && adverts != null && adverts.size() == 4 && position > advertPosition ? position - 1 : position, defaultHolder);
                break;
        }
        return convertView;
    }

    private void showDefaultStyle(final int position, final DefaultViewHolder defaultHolder) {
        final ChiefInfo defaultDetailData = getList().get(position);
        ImageLoader.load(defaultDetailData.pic_url).loading(R.drawable.default_head_square).in(defaultHolder.rivHead);
        if (TextUtils.equals(defaultDetailData.is_new, "1")) {
            defaultHolder.ivNew.setVisibility(View.VISIBLE);
        } else {
            defaultHolder.ivNew.setVisibility(View.GONE);
        }

        defaultHolder.tvName.setText(defaultDetailData.name);

        // The VIP icon shows only when UniverseManager maps user_identity to a non-empty icon URL.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(defaultDetailData.user_identity);
        if (TextUtils.isEmpty(iconUrl)) {
            defaultHolder.ivVip.setVisibility(View.GONE);
        } else {
            defaultHolder.ivVip.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, defaultHolder.ivVip);
        }

        // "1" hides the level block, and "2"/"3" show it only for a star of "1" to "5". Any other
        // value, null included, hides it.
        switch (defaultDetailData.star_type == null ? "" : defaultDetailData.star_type) {
            case "1":
                defaultHolder.rlLevel.setVisibility(View.GONE);
                break;
            case "2":
            case "3":
                // getNum turns "1" to "5" into a label and returns null for anything else, and
                // null hides the level block.
                String sDefaultStar = getNum(defaultDetailData.star);
                if (!TextUtils.isEmpty(sDefaultStar)) {
                    defaultHolder.rlLevel.setVisibility(View.VISIBLE);
                    defaultHolder.rbStar.setVisibility(View.VISIBLE);
                    // The label is set but its view stays INVISIBLE, which keeps its layout space
                    // while the rating bar shows the stars.
                    defaultHolder.tvStarText.setVisibility(View.INVISIBLE);

                    // star is one of "1" to "5" here, since getNum returned a label, so the parse
                    // succeeds; "4" gives four stars.
                    defaultHolder.rbStar.setNumStars(Integer.parseInt(defaultDetailData.star));
                    defaultHolder.tvStarText.setText(sDefaultStar);
                } else {
                    defaultHolder.rlLevel.setVisibility(View.GONE);
                }
                break;
            default:
                defaultHolder.rlLevel.setVisibility(View.GONE);
                break;
        }

        String sDefaultSalesText = null;
        // Builds one line from two parts. For example, contract_last_month "3" and ranks "4" give
        // "近一月成交 3 单 , 用户口碑 4.0 ".
        if (TextUtils.isEmpty(defaultDetailData.contract_last_month) || TextUtils.equals(defaultDetailData.contract_last_month, "0")) {
            sDefaultSalesText = "近一月无成交";
        } else {
            sDefaultSalesText = String.format("近一月成交 %s 单", defaultDetailData.contract_last_month.trim());
        }

        if (TextUtils.isEmpty(defaultDetailData.ranks) || TextUtils.equals(defaultDetailData.ranks, "0")) {
            sDefaultSalesText += " , 用户口碑暂无";
        } else {
            // ranks is trimmed, parsed as a float and printed with one decimal; a non-numeric
            // value makes parseFloat throw.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String ranks = decimalFormat.format(Float.parseFloat(defaultDetailData.ranks.trim()));
            sDefaultSalesText += String.format(" , 用户口碑 %s ", ranks);
        }
        defaultHolder.tvSalesText.setText(sDefaultSalesText);

        // The tag records which item this button was last bound to, so the add callback can tell
        // whether the row has been recycled since.
        defaultHolder.ivAdd.setTag(defaultDetailData);
        // An item already in the cart keeps the button disabled.
        if (defaultDetailData.is_cart == 1) {
            defaultHolder.ivAdd.setEnabled(false);
        } else {
            defaultHolder.ivAdd.setEnabled(true);
        }

        // show_apply "1" hides both the add button and the order-over mark. Failing that,
        // is_expected "1" shows the mark instead of the button. Otherwise only the button shows.
        if (TextUtils.equals(defaultDetailData.show_apply, "1")) {
            defaultHolder.ivOrderOver.setVisibility(View.GONE);
            defaultHolder.ivAdd.setVisibility(View.GONE);
        } else if (TextUtils.equals(defaultDetailData.is_expected, "1")) {
            defaultHolder.ivOrderOver.setVisibility(View.VISIBLE);
            defaultHolder.ivAdd.setVisibility(View.GONE);
        } else {
            defaultHolder.ivAdd.setVisibility(View.VISIBLE);
            defaultHolder.ivOrderOver.setVisibility(View.GONE);
        }

        // The extra-info block shows when tags or promise is non-empty, and each text inside shows
        // only for its own non-empty value.
        if (TextUtils.isEmpty(defaultDetailData.tags) && TextUtils.isEmpty(defaultDetailData.promise)) {
            defaultHolder.llOtherMsg.setVisibility(View.GONE);
        } else {
            defaultHolder.llOtherMsg.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(defaultDetailData.tags)) {
                defaultHolder.tvAbility.setVisibility(View.VISIBLE);
                defaultHolder.tvAbility.setText(defaultDetailData.tags);
            } else {
                defaultHolder.tvAbility.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(defaultDetailData.promise)) {
                defaultHolder.tvCheap.setVisibility(View.VISIBLE);
                defaultHolder.tvCheap.setText(defaultDetailData.promise);
            } else {
                defaultHolder.tvCheap.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every bind, replacing those of the item this recycled row showed
        // before.
        defaultHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "104220001");
                ForemanDetailActivity.start(getContext(), defaultDetailData.chief_id, 0);
            }
        });

        defaultHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.me().addChiefCart(defaultDetailData.chief_id, App.getSession(), "15").go(new Callback<String>() {
                    @Override
                    public void onFinish(String s) {
                        MobclickAgent.onEvent(getContext(), "104220002");
                        CartManager.getInstance().addCartNum();
                        // Marking the item makes later binds of it disable the button, even after
                        // the row is redrawn.
                        defaultDetailData.is_cart = 1;
                        cvCart.addCartNum(defaultHolder.ivAdd, ivCartRedBall);
                        // The button is disabled only if it still belongs to this item. If the row
                        // was recycled while the request was pending, the tag points to another
                        // item and the button is left alone.
                        if (defaultHolder.ivAdd.getTag() == defaultDetailData) {
                            defaultHolder.ivAdd.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Server errors show a toast only when they carry a message; network
                        // errors go to ToastUtil.showError with the timeout flag.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showLongToast(getContext(), message);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        ToastUtil.showError(timeout);
                    }
                });
            }
        });
    }

    /**
     * Maps "1" to "5" to a star label; any other value gives null.
     */
    private String getNum(String star) {
        switch (star) {
            case "1":
                star = "一星工长";
                break;
            case "2":
                star = "二星工长";
                break;
            case "3":
                star = "三星工长";
                break;
            case "4":
                star = "四星工长";
                break;
            case "5":
                star = "五星工长";
                break;

            default:
                star = null;
                break;
        }
        return star;
    }

    /**
     * Holds the row views found once per inflated layout; root is kept so the whole row can take
     * the click listener.
     */
    static class DefaultViewHolder {
        View root;

        RoundedImageView rivHead;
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
        TextView tvAbility, tvCheap;

        public DefaultViewHolder(View root) {
            this.root = root;

            rivHead = (RoundedImageView) root.findViewById(R.id.rivHead);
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
            tvAbility = (TextView) root.findViewById(R.id.tvAbility);
            tvCheap = (TextView) root.findViewById(R.id.tvCheap);
        }

    }
}
