/*
 * Binds ChiefDetailData items to ListView rows in one of two layouts, default or case, chosen by
 * setStyle. It can also splice one advert row of four images into the list, or show a single
 * empty-state row. getItemViewType picks each row's kind from the empty flag, the advert settings
 * and the style. getCount adds one row for the advert, and getView maps any row after the advert
 * back to index minus one before binding. Each bind fills the name, badges, star level, a sales
 * and reputation line, and an add-to-cart button; a successful cart call bumps CartManager and the
 * cart view.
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
import com.jalnolio.c.entity.ChiefDetailData;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForemanListDefaultAdapter extends NiftyListAdapter<ChiefDetailData> {

    /**
     * True only while the list holds the single placeholder item from setEmpty, so row 0 draws the
     * empty layout; every setList call clears it.
     */
    private boolean isEmpty = false;
    /**
     * The advert row appears only when this is on, adverts is non-null and holds exactly four
     * units (one per image slot), and advertPosition is a row the list reaches.
     */
    private boolean isShowAdvert = false;
    private int advertPosition;
    private ArrayList<AdvertUnit> adverts = null;
    private ImageView[] images = null;

    private CartView cvCart;
    private ImageView ivCartRedBall;
    /**
     * 0 lets default-style rows show the add or booked control and the tags/promise line; any
     * other value hides them. The case style never reads it.
     */
    private int state = 0;

    /**
     * These constants double as the Android view type ids, so they must stay within 0..3 to match
     * getViewTypeCount.
     */
    private final static int DEFAULT_STYLE = 0;//列表模式
    private final static int CASE_STYLE = 1;//案例模式
    private final static int EMPTY = 2;//空view
    private final static int ADVERT = 3;//广告view
    /**
     * Every data row reports this as its type, so getView only draws it when it is DEFAULT_STYLE
     * or CASE_STYLE.
     */
    private int style;

    public ForemanListDefaultAdapter(Activity context, CartView cvCart, ImageView ivCartRedBall) {
        super(context);
        this.cvCart = cvCart;
        this.ivCartRedBall = ivCartRedBall;
        style = DEFAULT_STYLE;
    }

    /**
     * setList resets isEmpty to false, so the flag has to be set after that call; in the other
     * order the flag would end up false.
     */
    public void setEmpty() {
        List<ChiefDetailData> datas = new ArrayList<>();
        datas.add(new ChiefDetailData());
        setList(datas);
        isEmpty = true;
    }

    public void setUserState(int state) {
        this.state = state;
    }

    @Override
    public void setList(List<ChiefDetailData> list) {
        // Clearing the flag here means any new data set ends the empty state, including the
        // placeholder list passed in by setEmpty.
        isEmpty = false;
        super.setList(list);
    }

    public void setShowAdvert(boolean isShowAdvert) {
        this.isShowAdvert = isShowAdvert;
    }

    public void setAdvertPosition(int advertPosition) {
        this.advertPosition = advertPosition;
    }

    public void setAdvertList(List<AdvertUnit> adverts) {
        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        this.adverts = (ArrayList<AdvertUnit>) adverts;
    }

    @Override
    public int getItemViewType(int position) {
        // While empty, getCount is 1, so only row 0 exists and it always takes the empty layout.
        if (isEmpty && position == 0)
            return EMPTY;
        // Example: with advertPosition 2 and four adverts, row 2 is the advert and every other row
        // uses the current style.
        if (isShowAdvert && position == advertPosition && adverts != null && adverts.size() == 4)
            return ADVERT;
        return style;
    }

    /**
     * The advert row takes a row of its own when a data row follows it, so the list is one row
     * longer and the last data item is still shown.
     */
    @Override
    public int getCount() {
        // Example: 10 items and advertPosition 2 give 11 rows. With 2 items and advertPosition 2,
        // the count stays 2, row 2 is never requested, and no advert shows.
        if (!isEmpty && isShowAdvert && adverts != null && adverts.size() == 4 && super.getCount() > advertPosition)
            return super.getCount() + 1;
        return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every getItemViewType result to be below this count, which covers the
        // four constants 0..3.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        switch (type) {
            case DEFAULT_STYLE:
                DefaultViewHolder defaultView;
                // A recycled view may carry a holder of another kind, so anything that is not a
                // DefaultViewHolder gets a fresh layout and holder.
                if (convertView == null || !(convertView.getTag() instanceof DefaultViewHolder)) {
                    convertView = getInflater().inflate(R.layout.item_default_foreman_list, parent, false);
                    defaultView = new DefaultViewHolder(convertView);
                    convertView.setTag(defaultView);
                } else {
                    defaultView = (DefaultViewHolder) convertView.getTag();
                }
                // Example: with advertPosition 2, row 3 binds item 2 and row 10 binds item 9, so
                // no item is skipped by the advert row.
                showDefaultStyle(isShowAdvert && adverts != null && adverts.size() == 4 && position > advertPosition ? position - 1 : position, defaultView);
                break;
            case CASE_STYLE:
                CaseViewHolder caseView;
                if (convertView == null || !(convertView.getTag() instanceof CaseViewHolder)) {
                    convertView = getInflater().inflate(R.layout.item_case_foreman_list, parent, false);
                    caseView = new CaseViewHolder(convertView);
                    convertView.setTag(caseView);
                } else {
                    caseView = (CaseViewHolder) convertView.getTag();
                }
                showCaseStyle(isShowAdvert && adverts != null && adverts.size() == 4 && position > advertPosition ?
                        position - 1 : position, caseView);
                break;
            case EMPTY:
                // The empty and advert rows are inflated anew on every call rather than reusing
                // convertView.
                convertView = getInflater().inflate(R.layout.view_foreman_list_empty, null);
                break;
            case ADVERT:
                AdvertViewHolder vh = new AdvertViewHolder();
                images = new ImageView[]{vh.ivAD01, vh.ivAD02, vh.ivAD03, vh.ivAD04};
                convertView = getInflater().inflate(R.layout.view_ad_forman_list_middle, null);
                vh.ivAD01 = (ImageView) convertView.findViewById(R.id.ivAD01);
                vh.ivAD02 = (ImageView) convertView.findViewById(R.id.ivAD02);
                vh.ivAD03 = (ImageView) convertView.findViewById(R.id.ivAD03);
                vh.ivAD04 = (ImageView) convertView.findViewById(R.id.ivAD04);

                convertView.setTag(vh);
                showAdvert(vh);
                break;
        }
        return convertView;
    }

    /**
     * 案例结构
     */
    private void showCaseStyle(final int position, final CaseViewHolder caseHolder) {
        // position has already been shifted past the advert row by getView, so it indexes the data
        // list directly.
        final ChiefDetailData caseDetailData = getList().get(position);
        ImageLoader.load(caseDetailData.pic_url).loading(R.drawable.default_head_round).in(caseHolder.civHead);
        if (TextUtils.equals(caseDetailData.is_new, "1"))
            caseHolder.ivNew.setVisibility(View.VISIBLE);
        else
            caseHolder.ivNew.setVisibility(View.GONE);
        caseHolder.tvName.setText(caseDetailData.name);
        // The badge URL comes from UniverseManager by user_identity; an empty result hides the
        // badge instead of loading anything.
        final String iconUrl = UniverseManager.getInstance().getChiefIcon(caseDetailData.user_identity);
        if (TextUtils.isEmpty(iconUrl))
            caseHolder.ivVip.setVisibility(View.GONE);
        else {
            caseHolder.ivVip.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, caseHolder.ivVip);
        }
        // Only "1", "2" and "3" can show a level. Any other value, null included, hides the level
        // view.
        switch (caseDetailData.star_type == null ? "" : caseDetailData.star_type) {
            case "1":
                caseHolder.rlLevel.setVisibility(View.GONE);
                break;
            case "2":
            case "3":
                // getNum returns a label only for "1" to "5" and null otherwise, so the parseInt
                // below only ever sees those strings. The rating bar gets that many stars, and the
                // label text is set but kept INVISIBLE.
                String sCaseStar = getNum(caseDetailData.star);
                if (!TextUtils.isEmpty(sCaseStar)) {
                    caseHolder.rlLevel.setVisibility(View.VISIBLE);
                    caseHolder.rbStar.setVisibility(View.VISIBLE);
                    caseHolder.tvStarText.setVisibility(View.INVISIBLE);
                    caseHolder.rbStar.setNumStars(Integer.parseInt(caseDetailData.star));
                    caseHolder.tvStarText.setText(sCaseStar);
                } else {
                    caseHolder.rlLevel.setVisibility(View.GONE);
                }
                break;
            default:
                caseHolder.rlLevel.setVisibility(View.GONE);
                break;
        }
        // Example: contract_last_month "5" and ranks "4.56" give "近一月成交 5 单 , 用户口碑 4.6 ". Empty or
        // "0" for either field picks the matching no-data phrase.
        String sCaseSalesText = "";
        if (TextUtils.isEmpty(caseDetailData.contract_last_month) || TextUtils.equals(caseDetailData.contract_last_month, "0"))
            sCaseSalesText += "近一月无成交";
        else
            sCaseSalesText += String.format("近一月成交 %s 单", caseDetailData.contract_last_month.trim());
        if (TextUtils.isEmpty(caseDetailData.ranks) || TextUtils.equals(caseDetailData.ranks, "0"))
            sCaseSalesText += " , 用户口碑暂无";
        else {
            // The "0.0" pattern keeps one decimal and a leading zero, so "0.46" is shown as "0.5".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String ranks = decimalFormat.format(Float.parseFloat(caseDetailData.ranks.trim()));
            sCaseSalesText += String.format(" , 用户口碑 %s ", ranks);
        }
        caseHolder.tvSalesText.setText(sCaseSalesText);
        // The tag records which item this button currently serves, so the async callback below can
        // tell whether the row has since been rebound.
        caseHolder.ivAdd.setTag(caseDetailData);
        if (caseDetailData.is_cart == 1) {
            caseHolder.ivAdd.setEnabled(false);
        } else {
            caseHolder.ivAdd.setEnabled(true);
        }
        // show_apply "1" hides both controls. Otherwise is_expected "1" shows the booked badge,
        // and any other value shows the add button.
        if (TextUtils.equals(caseDetailData.show_apply, "1")) {
            caseHolder.ivOrderOver.setVisibility(View.GONE);
            caseHolder.ivAdd.setVisibility(View.GONE);
        } else if (TextUtils.equals(caseDetailData.is_expected, "1")) {
            caseHolder.ivOrderOver.setVisibility(View.VISIBLE);
            caseHolder.ivAdd.setVisibility(View.GONE);
        } else {
            caseHolder.ivAdd.setVisibility(View.VISIBLE);
            caseHolder.ivOrderOver.setVisibility(View.GONE);
        }
        if (caseDetailData.case_list == null || caseDetailData.case_list.isEmpty())
            caseHolder.llImgs.setVisibility(View.GONE);
        else {
            caseHolder.llImgs.setVisibility(View.VISIBLE);
            // All three slots are reset first, so a recycled row never keeps images from the item
            // it showed before.
            caseHolder.ivImg1.setVisibility(View.INVISIBLE);
            caseHolder.ivImg2.setVisibility(View.INVISIBLE);
            caseHolder.ivImg3.setVisibility(View.INVISIBLE);

            int size = caseDetailData.case_list.size();
            // Only indexes 0 to 2 have slots; any further cases in case_list are ignored.
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        if (TextUtils.isEmpty(caseDetailData.case_list.get(0).pic_url))
                            caseHolder.ivImg1.setVisibility(View.INVISIBLE);
                        else {
                            caseHolder.ivImg1.setVisibility(View.VISIBLE);
                            ImageLoader.load(caseDetailData.case_list.get(0).pic_url, caseHolder.ivImg1);
                        }
                        break;
                    case 1:
                        if (TextUtils.isEmpty(caseDetailData.case_list.get(1).pic_url))
                            caseHolder.ivImg2.setVisibility(View.INVISIBLE);
                        else {
                            caseHolder.ivImg2.setVisibility(View.VISIBLE);
                            ImageLoader.load(caseDetailData.case_list.get(1).pic_url, caseHolder.ivImg2);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(caseDetailData.case_list.get(2).pic_url))
                            caseHolder.ivImg3.setVisibility(View.INVISIBLE);
                        else {
                            caseHolder.ivImg3.setVisibility(View.VISIBLE);
                            ImageLoader.load(caseDetailData.case_list.get(2).pic_url, caseHolder.ivImg3);
                        }
                        break;
                }
            }
        }

        //进入详情
        caseHolder.llItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "101220014", "案例模式");
                ForemanDetailActivity.start(getContext(), caseDetailData.chief_id, 0);
            }
        });
        caseHolder.llImgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "101220015", "案例模式");
                // Same detail screen as a row tap, but with 2 instead of 0 as the last argument
                // when the preview strip is tapped.
                ForemanDetailActivity.start(getContext(), caseDetailData.chief_id, 2);
            }
        });
        caseHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session and the literal "12" are passed to the cart API as they stand.
                API.me().addChiefCart(caseDetailData.chief_id, App.getSession(), "12")
                        .go(new Callback<String>() {
                            @Override
                            public void onFinish(String data) {
                                MobclickAgent.onEvent(getContext(), "101220012", "案例模式");
                                CartManager.getInstance().addCartNum();
                                // The row may have been recycled for another item before the
                                // response arrives; comparing the tag by identity keeps this from
                                // disabling another item's button.
                                if (caseHolder.ivAdd.getTag() == caseDetailData) {
                                    caseHolder.ivAdd.setEnabled(false);
                                }
                                // Hands the pressed button and the red-ball view to the cart view
                                // after the counter in CartManager has been incremented.
                                cvCart.addCartNum(caseHolder.ivAdd, ivCartRedBall);
                                // This writes back into the item, so the disabled state survives
                                // when the row is redrawn.
                                caseDetailData.is_cart = 1;
                            }

                            @Override
                            public void onError(int code, String message) {
                                // An error with an empty message shows no toast.
                                if (!TextUtils.isEmpty(message))
                                    ToastUtil.showLongToast(getContext(), message);
                            }

                            @Override
                            public void onNetworkError(boolean isRegular) {
                                ToastUtil.showError(isRegular);
                            }
                        });
            }
        });
    }

    /**
     * 列表默认结构
     */
    private void showDefaultStyle(final int position, final DefaultViewHolder defaultHolder) {
        // Same lookup as the case style; position is already adjusted for the advert row.
        final ChiefDetailData defaultDetailData = getList().get(position);
        ImageLoader.load(defaultDetailData.pic_url).loading(R.drawable.default_head_square).in(defaultHolder.rivHead);
        if (TextUtils.equals(defaultDetailData.is_new, "1"))
            defaultHolder.ivNew.setVisibility(View.VISIBLE);
        else
            defaultHolder.ivNew.setVisibility(View.GONE);
        defaultHolder.tvName.setText(defaultDetailData.name);
        // An empty icon URL hides the V badge; otherwise ImageLoader2 fills it.
        String iconUrl = UniverseManager.getInstance().getChiefIcon(defaultDetailData.user_identity);
        if (TextUtils.isEmpty(iconUrl))
            defaultHolder.ivVip.setVisibility(View.GONE);
        else {
            defaultHolder.ivVip.setVisibility(View.VISIBLE);
            ImageLoader2.load(iconUrl, defaultHolder.ivVip);
        }


        // This follows the same star rules as the case style: any other value, null included,
        // hides the level view.
        switch (defaultDetailData.star_type == null ? "" : defaultDetailData.star_type) {
            case "1":
                defaultHolder.rlLevel.setVisibility(View.GONE);
                break;
            case "2":
            case "3":
                String sDefaultStar = getNum(defaultDetailData.star);
                if (!TextUtils.isEmpty(sDefaultStar)) {
                    defaultHolder.rlLevel.setVisibility(View.VISIBLE);
                    defaultHolder.rbStar.setVisibility(View.VISIBLE);
                    defaultHolder.tvStarText.setVisibility(View.INVISIBLE);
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
        String sDefaultSalesText = "";
        if (TextUtils.isEmpty(defaultDetailData.contract_last_month)
                || TextUtils.equals(defaultDetailData.contract_last_month, "0"))
            sDefaultSalesText += "近一月无成交";
        else
            sDefaultSalesText += String.format("近一月成交 %s 单", defaultDetailData.contract_last_month.trim());

        if (TextUtils.isEmpty(defaultDetailData.ranks) || TextUtils.equals(defaultDetailData.ranks, "0"))
            sDefaultSalesText += " , 用户口碑暂无";
        else {
            // Unlike the case style, the ".0" pattern drops the leading zero: "0.46" becomes ".5",
            // while "4.56" still becomes "4.6".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String ranks = decimalFormat.format(Float.parseFloat(defaultDetailData.ranks.trim()));
            sDefaultSalesText += String.format(" , 用户口碑 %s ", ranks);
        }
        defaultHolder.tvSalesText.setText(sDefaultSalesText);
        defaultHolder.ivAdd.setTag(defaultDetailData);
        if (defaultDetailData.is_cart == 1)
            defaultHolder.ivAdd.setEnabled(false);
        else
            defaultHolder.ivAdd.setEnabled(true);
        // Controls show only when state is 0 and show_apply is not "1"; then is_expected "1" picks
        // the booked badge over the add button. In every other case both are hidden.
        if (state == 0 && !TextUtils.equals(defaultDetailData.show_apply, "1")) {
            if (TextUtils.equals(defaultDetailData.is_expected, "1")) {
                defaultHolder.ivOrderOver.setVisibility(View.VISIBLE);
                defaultHolder.ivAdd.setVisibility(View.GONE);
            } else {
                defaultHolder.ivAdd.setVisibility(View.VISIBLE);
                defaultHolder.ivOrderOver.setVisibility(View.GONE);
            }
        } else {
            defaultHolder.ivOrderOver.setVisibility(View.GONE);
            defaultHolder.ivAdd.setVisibility(View.GONE);
        }
        // With state 0, the extra line shows when tags or promise is non-empty, and each text view
        // shows only if its own field is non-empty.
        if (state != 0)
            defaultHolder.llOtherMsg.setVisibility(View.GONE);
        else {
            if (TextUtils.isEmpty(defaultDetailData.tags) && TextUtils.isEmpty(defaultDetailData.promise)) {
                defaultHolder.llOtherMsg.setVisibility(View.GONE);
            } else {
                defaultHolder.llOtherMsg.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(defaultDetailData.tags)) {
                    defaultHolder.tvAbility.setVisibility(View.VISIBLE);
                    defaultHolder.tvAbility.setText(defaultDetailData.tags);
                } else
                    defaultHolder.tvAbility.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(defaultDetailData.promise)) {
                    defaultHolder.tvCheap.setVisibility(View.VISIBLE);
                    defaultHolder.tvCheap.setText(defaultDetailData.promise);
                } else
                    defaultHolder.tvCheap.setVisibility(View.GONE);
            }
        }
        // The whole row opens the detail screen; this style has no separate image strip.
        defaultHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "101220013", "列表模式");
                ForemanDetailActivity.start(getContext(), defaultDetailData.chief_id, 0);
            }
        });
        defaultHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.me().addChiefCart(defaultDetailData.chief_id, App.getSession(), "12")
                        .go(new Callback<String>() {
                            @Override
                            public void onFinish(String data) {
                                // Same success path as the case style, except the cart view is
                                // updated before the button is disabled.
                                MobclickAgent.onEvent(getContext(), "101220012", "列表模式");
                                CartManager.getInstance().addCartNum();
                                cvCart.addCartNum(defaultHolder.ivAdd, ivCartRedBall);
                                if (defaultHolder.ivAdd.getTag() == defaultDetailData)
                                    defaultHolder.ivAdd.setEnabled(false);
                                // This writes back into the item, so the disabled state survives
                                // when the row is redrawn.
                                defaultDetailData.is_cart = 1;
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (!TextUtils.isEmpty(message))
                                    ToastUtil.showLongToast(getContext(), message);
                            }

                            @Override
                            public void onNetworkError(boolean isRegular) {
                                ToastUtil.showError(isRegular);
                            }
                        });
            }
        });
    }

    private void showAdvert(AdvertViewHolder vh) {
        // This local array shadows the field of the same name and is built after the holder's
        // views are found, so it holds the real views.
        ImageView[] images = new ImageView[]{vh.ivAD01, vh.ivAD02, vh.ivAD03, vh.ivAD04};
        int i = 0;
        // Only the first four adverts are used, one per slot; getItemViewType already requires
        // exactly four.
        for (AdvertUnit advert : adverts) {
            if (i < 4) {
                loadImage(advert.image, images[i]);
                registerClickEvent(images[i], advert);
            }
            i++;
        }
    }

    /**
     * Maps "1" to "5" to star label strings; any other value gives null, which callers treat as
     * "hide the level".
     */
    private String getNum(String num) {
        String sNum = null;
        // num must be non-null, because a switch on a null String throws NullPointerException.
        switch (num) {
            case "1":
                sNum = getContext().getResources().getString(R.string.one_star_foreman);
                break;
            case "2":
                sNum = getContext().getResources().getString(R.string.two_star_foreman);
                break;
            case "3":
                sNum = getContext().getResources().getString(R.string.three_star_foreman);
                break;
            case "4":
                sNum = getContext().getResources().getString(R.string.four_star_foreman);
                break;
            case "5":
                sNum = getContext().getResources().getString(R.string.five_star_foreman);
                break;
        }
        return sNum;
    }

    private void loadImage(String url, ImageView v) {
        // The cache request is sized from the view's current width and height, with advert_loading
        // shown until the remote image arrives.
        ImageLoader2.loadRemote(url, v, new CacheWorker.Builder(v.getWidth(), v.getHeight()).setLoadingImage(R.drawable.advert_loading));
    }

    private void registerClickEvent(View v, final AdvertUnit advert) {
        // A missing view or advert leaves that slot without a click handler.
        if (v == null || advert == null)
            return;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the advert's link in WebActivity, passing null as the second argument.
                WebActivity.start(getContext(), null, advert.link);
            }
        });
    }

    public void setStyle(int style) {
        // Notifying the list makes every data row rebuild with the new type and layout.
        this.style = style;
        notifyDataSetChanged();
    }

    //列表默认结构viewholder
    static class DefaultViewHolder {
        View root;
        RoundedImageView rivHead;//头像
        ImageView ivNew;//新
        TextView tvName;//名字
        ImageView ivVip;//V标志
        RelativeLayout rlLevel;//评级
        RatingBar rbStar;
        TextView tvStarText;
        TextView tvSalesText;//成交，口碑文本
        ImageView ivAdd;//加入购物车
        ImageView ivOrderOver;//已约满
        LinearLayout llOtherMsg;
        TextView tvAbility, tvCheap;

        /**
         * Looks up all child views once, so rebinding a recycled default row skips findViewById.
         */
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

    //案例模式viewholder
    static class CaseViewHolder {
        View root;
        LinearLayout llItemLayout;//整个item布局
        CircleImageView civHead;//头像
        ImageView ivNew;//新
        TextView tvName;//名字
        ImageView ivVip;//V标志
        RelativeLayout rlLevel;//评级
        RatingBar rbStar;
        TextView tvStarText;
        TextView tvSalesText;//成交，口碑文本
        ImageView ivAdd;//加入购物车
        ImageView ivOrderOver;//已约满
        LinearLayout llImgs;
        ImageView ivImg1, ivImg2, ivImg3;

        /**
         * Looks up all child views once, so rebinding a recycled case row skips findViewById;
         * llItemLayout takes the row tap and llImgs the preview-strip tap.
         */
        public CaseViewHolder(View root) {
            this.root = root;
            llItemLayout = (LinearLayout) root.findViewById(R.id.llItemLayout);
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
            llImgs = (LinearLayout) root.findViewById(R.id.llImgs);
            ivImg1 = (ImageView) root.findViewById(R.id.ivImg1);
            ivImg2 = (ImageView) root.findViewById(R.id.ivImg2);
            ivImg3 = (ImageView) root.findViewById(R.id.ivImg3);
        }
    }

    /**
     * Fields are filled in getView right after the advert layout is inflated, then read by
     * showAdvert.
     */
    static class AdvertViewHolder {
        ImageView ivAD01;
        ImageView ivAD02;
        ImageView ivAD03;
        ImageView ivAD04;
    }
}
