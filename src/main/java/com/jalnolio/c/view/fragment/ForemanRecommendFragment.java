/*
 * Renders one foreman card from a ChiefInfo passed in the arguments Bundle, and lets the user add
 * that foreman to the cart. onCreateView inflates the card and binds its views. onActivityCreated
 * then reads the ChiefInfo, fills in the avatar, badges, star level, sales and rating line, tags
 * and button states, and wires the add button. A successful add request raises the shared
 * CartManager count, animates the host activity's cart view and disables the button. Page start
 * and end are reported to analytics on resume and pause.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class ForemanRecommendFragment extends BaseFragment {
    /**
     * Page name sent to analytics; onResume and onPause pass this same value so that start and end
     * events match.
     */
    private static final String TAG = ForemanRecommendFragment.class.getSimpleName();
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
    TextView tvAbility;
    TextView tvCheap;

    private ChiefInfo chiefInfo;

    private CartView cvCart;

    private ImageView ivCartRedBall;

    private View spaceLine;

    public static ForemanRecommendFragment newInstance(ChiefInfo chiefInfo) {
        ForemanRecommendFragment fragment = new ForemanRecommendFragment();
        Bundle args = new Bundle();
        args.putSerializable("chiefInfo", chiefInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false gives the card the parent's layout params
        // without adding it to the parent; the fragment manager attaches the returned view.
        root = inflater.inflate(R.layout.item_default_foreman_list,
                container, false);
        initWidget(root);
        return root;
    }

    private void initWidget(View rootView) {
        rivHead = (RoundedImageView) rootView.findViewById(R.id.rivHead);
        ivNew = (ImageView) rootView.findViewById(R.id.ivNew);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        ivVip = (ImageView) rootView.findViewById(R.id.ivVip);
        rlLevel = (RelativeLayout) rootView.findViewById(R.id.rlLevel);
        rbStar = (RatingBar) rootView.findViewById(R.id.rbStar);
        tvStarText = (TextView) rootView.findViewById(R.id.tvStarText);
        tvSalesText = (TextView) rootView.findViewById(R.id.tvSalesText);
        ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);
        ivOrderOver = (ImageView) rootView.findViewById(R.id.ivOrderOver);
        llOtherMsg = (LinearLayout) rootView.findViewById(R.id.llOtherMsg);
        tvAbility = (TextView) rootView.findViewById(R.id.tvAbility);
        tvCheap = (TextView) rootView.findViewById(R.id.tvCheap);

        // The cart view and red ball are looked up in the host activity, not in the card, so the
        // host layout must contain cvCart and ivCartRedBall; the add animation runs from ivAdd to
        // these views.
        cvCart = (CartView) getActivity().findViewById(R.id.cvCart);
        ivCartRedBall = (ImageView) getActivity().findViewById(R.id.ivCartRedBall);
        spaceLine = rootView.findViewById(R.id.spaceLine);
        // The layout's spaceLine divider is always hidden in this fragment.
        spaceLine.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initListener, because it sets chiefInfo, which the add button's
        // click handler reads.
        initData();
        initListener();
    }

    private void initData() {
        // Missing arguments leave chiefInfo null, and the card then stays as inflated, with no
        // click handler on root.
        chiefInfo = getArguments() == null ? null : (ChiefInfo) getArguments().getSerializable("chiefInfo");
        if (chiefInfo != null) {
            ImageLoader.load(chiefInfo.pic_url)
                    .loading(R.drawable.default_head_square)
                    .in(rivHead);
            if (TextUtils.equals(chiefInfo.is_new, "1")) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
            tvName.setText(chiefInfo.name);

            // 用户身份图标
            String iconUrl = UniverseManager.getInstance().getChiefIcon(chiefInfo.user_identity);
            if (TextUtils.isEmpty(iconUrl)) {
                ivVip.setVisibility(View.GONE);
            } else {
                ivVip.setVisibility(View.VISIBLE);
                ImageLoader2.load(iconUrl, ivVip);
            }

            // Any star_type other than "1", "2" or "3", null included, leaves rlLevel as the layout
            // set it.
            switch (chiefInfo.star_type == null ? "" : chiefInfo.star_type) {
                case "1": // 无等级
                    rlLevel.setVisibility(View.GONE);
                    break;
                case "2": // 有等级
                case "3":
                    // Worked case: star "4" gives "四", the bar shows 4 stars and the text reads
                    // "四星工长". A star outside "1" to "5" makes getNum return null and hides the
                    // level row, so parseInt below only sees a digit from 1 to 5.
                    String sDefaultStar = getNum(chiefInfo.star);
                    if (!TextUtils.isEmpty(sDefaultStar)) {
                        rlLevel.setVisibility(View.VISIBLE);
                        rbStar.setVisibility(View.VISIBLE);
                        tvStarText.setVisibility(View.VISIBLE);
                        rbStar.setNumStars(Integer.parseInt(chiefInfo.star));
                        tvStarText.setText(sDefaultStar + "星工长");
                    } else {
                        rlLevel.setVisibility(View.GONE);
                    }
                    break;
            }

            // 成交单数 与 口碑
            String sDefaultSalesText;
            // Null, empty and "0" all count as no deals in the last month; otherwise the trimmed
            // count is inserted, e.g. " 12 " gives "近一月成交 12 单".
            if (TextUtils.isEmpty(chiefInfo.contract_last_month) || TextUtils.equals(chiefInfo.contract_last_month, "0")) {
                sDefaultSalesText = "近一月无成交";
            } else {
                sDefaultSalesText = String.format("近一月成交 %s 单", chiefInfo.contract_last_month.trim());
            }
            if (TextUtils.isEmpty(chiefInfo.ranks) || TextUtils.equals(chiefInfo.ranks, "0")) {
                sDefaultSalesText += " , 用户口碑暂无";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
                // Pattern ".0" rounds to one decimal with DecimalFormat's default half-even
                // rounding, e.g. "4.83" becomes "4.8"; no integer digit is required, so "0.5"
                // becomes ".5".
                String ranks = decimalFormat.format(Float.parseFloat(chiefInfo.ranks.trim()));
                sDefaultSalesText += String.format(" , 用户口碑 %s ", ranks);
            }
            tvSalesText.setText(sDefaultSalesText);

            // 当前模式 是否已在购物车中
            if (chiefInfo.is_cart == 1) {
                ivAdd.setEnabled(false);
            } else {
                ivAdd.setEnabled(true);
            }
            // 是否已约满
            if (TextUtils.equals(chiefInfo.show_apply, "1")) {
                ivOrderOver.setVisibility(View.GONE);
                ivAdd.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(chiefInfo.is_expected, "1")) {
                    ivOrderOver.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.GONE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                    ivOrderOver.setVisibility(View.GONE);
                }
            }
            // The extra-info row is hidden only when both tags and promise are empty; otherwise
            // each text view is shown or hidden on its own.
            if (TextUtils.isEmpty(chiefInfo.tags) && TextUtils.isEmpty(chiefInfo.promise)) {
                llOtherMsg.setVisibility(View.GONE);
            } else {
                llOtherMsg.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(chiefInfo.tags)) {
                    tvAbility.setVisibility(View.VISIBLE);
                    tvAbility.setText(chiefInfo.tags);
                } else {
                    tvAbility.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(chiefInfo.promise)) {
                    tvCheap.setVisibility(View.VISIBLE);
                    tvCheap.setText(chiefInfo.promise);
                } else {
                    tvCheap.setVisibility(View.GONE);
                }
            }
            // Tapping anywhere on the card opens the foreman detail screen for chief_id, with 0 as
            // the third argument.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //师傅详情
                    ForemanDetailActivity.start(getContext(), chiefInfo.chief_id, 0);
                }
            });
        }
    }

    private void initListener() {
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the current session. Only onFinish changes the UI; the error
                // callbacks just show a toast and leave the button as it was.
                API.me().addChiefCart(chiefInfo.chief_id, App.getSession(), "16")
                        .go(new Callback<String>() {
                            @Override
                            public void onFinish(String s) {
                                MobclickAgent.onEvent(getActivity(), "106220001");
                                // The shared cart count is raised before the animation, then the
                                // button is disabled so the same foreman cannot be added again
                                // from this card.
                                CartManager.getInstance().addCartNum();
                                cvCart.addCartNum(ivAdd, ivCartRedBall);
                                ivAdd.setEnabled(false);
                            }

                            @Override
                            public void onError(int code, String message) {
                                // An empty or null error message shows no toast.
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
     * Maps "1" to "5" to Chinese numerals for the level text; any other string returns null, which
     * initData treats as no level.
     */
    private String getNum(String star) {
        String sStar = null;
        switch (star) {
            case "1":
                sStar = "一";
                break;
            case "2":
                sStar = "二";
                break;
            case "3":
                sStar = "三";
                break;
            case "4":
                sStar = "四";
                break;
            case "5":
                sStar = "五";
                break;
        }

        return sStar;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
