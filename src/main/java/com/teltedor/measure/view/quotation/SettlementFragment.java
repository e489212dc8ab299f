/*
 * Shows a quotation as one view per room with a running total. The user can set either a fixed
 * price (yikou) or a percentage discount, plus three service charges. The result is saved to the
 * local house record and, on request, sent to the server. newInstance puts the QuoDataModel and
 * the record key no into the arguments, and initViews reads them back. onActivityCreated then
 * starts the progress ring and a worker thread that builds each room view and sums totalExpense.
 * Dialog callbacks keep the chosen adjustments in fields and recompute the bottom label. doBack
 * and the sync button serialize the model with Gson into the row whose no matches; the sync button
 * then posts that row through HouseApi.
 */
package com.teltedor.measure.view.quotation;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.bean.UserInfo;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.houselayout.api.HouseApi;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ViewScaler;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.widget.CircleProgressView;
import com.teltedor.measure.view.quotation.widget.InputDiscountFragment;
import com.teltedor.measure.view.quotation.widget.InputTaxFragment;
import com.teltedor.measure.view.quotation.widget.QuotationItemView;
import com.teltedor.measure.widget.CustomScrollView;
import com.teltedor.measure.widget.ScrollListener;
import com.teltedor.measure.widget.WaitingDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 结算界面
public class SettlementFragment extends SBaseFragment implements View.OnClickListener {
    ViewGroup rootView;
    boolean isDestroy;
    LinearLayout ll_rootView;
    TextView bottom;
    LinearLayout ll_input;
    TextView et_discount;
    private TextView mBackView;
    private TextView mTitleView;
    TextView mRightView;

    ValueAnimator hideAnimation;
    ValueAnimator showAnimation;
    private int inputHeight;

    ArrayList<QuoDataModel.QuotationModel> mData;
    QuoDataModel quoDataModel;
    private Thread mThread;

    /**
     * -1 means "not set" for both fields. The discount dialog clears one whenever it sets the
     * other, so at most one of them is set at a time.
     */
    float yikou = -1, discount = -1;
    TextView tv_xjservice, tv_pt, tv_jlservice;
    private float rate;
    WaitingDialog dialog;

    /**
     * Sum of getTotalExpense over every room view, added up by the build thread. It is the base
     * for every recomputed total and is what the discount dialog is given.
     */
    float totalExpense;
    /**
     * Set on the UI thread after the last room is posted. The progress timer waits for it before
     * showing the content.
     */
    boolean isLoaded;
    View line;
    /**
     * Replaced in onActivityCreated by the per-user preference, with the same fallback. It is
     * passed to every QuotationItemView.
     */
    String quoId = "1211";

    public static SettlementFragment newInstance() {
        return new SettlementFragment();
    }

    /**
     * The "data" and "no" keys here must match the ones initViews reads. Built through the
     * no-argument newInstance, mData stays null, so no rooms are built and saveDataAndUpload
     * returns at once.
     */
    public static SettlementFragment newInstance(QuoDataModel quotation, String no) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", quotation);
        bundle.putString("no", no);
        SettlementFragment fragment = new SettlementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settlement, container, false);
        ll_rootView = (LinearLayout) rootView.findViewById(R.id.ll_rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no stored userId the variable is null, and the concatenated key then starts with
        // the text "null".
        String userId = ScreenUtil.getConfigString(MeasureApi.mContext, "userId", null);
        quoId = PreferenceHelper.getInstance().getString(userId + "quo_city_id", "1211");

        // Must run after quoId is read, because the build thread started from here passes quoId to
        // each room view.
        initView();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

    }

    private void initViews() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            quoDataModel = (QuoDataModel) bundle.getSerializable("data");
            mData = quoDataModel.details;
            no = bundle.getString("no");
            // Each time the screen opens, the model's buyout price is reset to 0 and its discount
            // to 1. Values from an earlier visit are overwritten before doBack reports them or
            // they are saved.
            quoDataModel.buyout_price = 0;
            quoDataModel.discount = 1;
        }

        initHeadView();

    }

    private void initHeadView() {
        float scaleFactor = ScreenUtil.getScaleFactor(_mActivity);
        ViewScaler.scaleView(rootView.findViewById(R.id.quotation_header), scaleFactor, 0);
        mBackView = (TextView) rootView.findViewById(R.id.tv_quotation_back);
        mTitleView = (TextView) rootView.findViewById(R.id.quotation_head_title);
        mRightView = (TextView) rootView.findViewById(R.id.tv_quotation_right);
        // Stays hidden until the progress timer reveals it together with the content.
        mRightView.setVisibility(View.INVISIBLE);
        mBackView.setOnClickListener(this);
        mRightView.setText("同步");
        mRightView.setTextColor(Color.parseColor("#33b371"));

        mTitleView.setText("报价清单");
    }


    private TextView discountView;


    private void initView() {

        showProgress();

        bottom = (TextView) rootView.findViewById(R.id.bottom);
        ll_input = (LinearLayout) rootView.findViewById(R.id.ll_input);
        et_discount = (TextView) rootView.findViewById(R.id.et_discount);
        tv_xjservice = (TextView) rootView.findViewById(R.id.tv_xjservice);
        tv_pt = (TextView) rootView.findViewById(R.id.tv_pt);
        tv_jlservice = (TextView) rootView.findViewById(R.id.tv_jlservice);
        line = rootView.findViewById(R.id.line);
        initCenterView();
    }

    private void initCenterView() {
        mRightView.setOnClickListener(this);
        if (mData != null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs one pass past the last index. The extra pass, where i equals the size,
                    // posts the total and sets isLoaded, then breaks. With an empty list the first
                    // pass is that final one, so the label reads 0.00.
                    for (int i = 0; i <= mData.size(); i++) {
                        // Checked on each pass, so the build stops once doBack or onDestroy has
                        // set the flag.
                        if (isDestroy) {
                            break;
                        }
                        if (i == mData.size()) {
                            // Views are touched on the main thread only, as the rooms below are.
                            final String total = "工程总价：" + formPrice(totalExpense) + "元";
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bottom.setText(total);
                                    isLoaded = true;
                                }
                            });
                            break;
                        }
                        QuoDataModel.QuotationModel quotation = mData.get(i);
                        // The room view is created and filled on the worker thread and only
                        // attached in the posted runnable. The view from getAddedDataView, not
                        // quotationView, is padded, summed and added.
                        final QuotationItemView quotationView = new QuotationItemView(getContext(), quoId);
                        quotationView.setData(quotation);
                        final QuotationItemView finalView = quotationView.getAddedDataView();

                        // Only the first room also gets 15 dp top padding. Later rooms get bottom
                        // padding only, so rooms sit 15 dp apart.
                        if (i == 0) {
                            finalView.setPadding((int) ScreenUtil.dpToPx(8, getContext()), (int) ScreenUtil.dpToPx(15, getContext()),
                                    (int) ScreenUtil.dpToPx(8, getContext()), (int) ScreenUtil.dpToPx(15, getContext()));
                        } else {
                            finalView.setPadding((int) ScreenUtil.dpToPx(8, getContext()), 0,
                                    (int) ScreenUtil.dpToPx(8, getContext()), (int) ScreenUtil.dpToPx(15, getContext()));
                        }
                        // Added on the worker thread before the post, so the final pass sees the
                        // sum of all rooms.
                        totalExpense += finalView.getTotalExpense();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_rootView.addView(finalView);
                                // The scroll view is looked up again and given a new
                                // ScrollChangeListener on every room post.
                                final CustomScrollView scrollView = (CustomScrollView) rootView.findViewById(R.id.scollview);
                                scrollView.setScrollListener(new ScrollChangeListener());

                            }
                        });


                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Shrinks the input bar from its measured height to 0 over 400 ms. inputHeight is captured on
     * the first hide and is the height showInputAnition grows back to. While hideAnimation is
     * non-null, further calls do nothing; onAnimationEnd clears it.
     */
    final void hideInputAnition() {
        if (hideAnimation == null) {
            if (inputHeight == 0) {
                inputHeight = ll_input.getHeight();
            }
            hideAnimation = ValueAnimator.ofInt(inputHeight, 0);
            hideAnimation.setDuration(400);
            hideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Writing the layout height and requesting layout on every frame is what
                    // actually resizes the bar.
                    ll_input.getLayoutParams().height = height;
                    ll_input.requestLayout();

                }
            });
            hideAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    hideAnimation = null;
                }
            });
            hideAnimation.start();
        }
    }

    final void showInputAnition() {
        if (showAnimation == null) {
            // Uses the height saved by the first hide. If no hide has run yet, inputHeight is
            // still 0 and the animation runs from 0 to 0.
            showAnimation = ValueAnimator.ofInt(0, inputHeight);
            showAnimation.setDuration(400);
            showAnimation.setInterpolator(new LinearInterpolator());
            showAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    ll_input.getLayoutParams().height = height;
                    ll_input.requestLayout();

                }
            });
            showAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    showAnimation = null;
                }
            });
            showAnimation.start();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // doBack sets isDestroy, so a back press that follows the back-button click path does not
        // save or set the result a second time.
        if (!isDestroy) {
            doBack();
        }
        return super.onBackPressedSupport();
    }

    /**
     * Marks the screen as leaving, saves the model without uploading, and returns discount and
     * buyout_price as the fragment result. Each is included only when non-zero. Discount starts at
     * 1, so it is normally present; a buyout price of 0 means none was set.
     */
    private void doBack() {
        isDestroy = true;
        Bundle bundle = new Bundle();
        if (quoDataModel.discount != 0) {
            bundle.putFloat("discount", quoDataModel.discount);
        }
        if (quoDataModel.buyout_price != 0) {
            bundle.putFloat("buyout_price", quoDataModel.buyout_price);
        }
        saveDataAndUpload(false);
        setFramgentResult(RESULT_OK, bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_quotation_back) {
            doBack();

            _mActivity.onBackPressed();
        } else if (id == R.id.et_discount) {
            showDiscountDialog();

        } else if (id == R.id.tv_xjservice) {
            // Type codes match showTaxDialog: 2 is the gz percentage, 3 the pt amount and 1 the jl
            // amount. Each passes the current value, which is -1 when unset.
            showTaxDialog(2, gzService);
        } else if (id == R.id.tv_pt) {
            showTaxDialog(3, ptService);
        } else if (id == R.id.tv_jlservice) {
            showTaxDialog(1, jlService);
        } else if (id == R.id.tv_quotation_right) {
            dialog = new WaitingDialog(_mActivity);
            dialog.showWithMessage("同步中...");
            saveDataAndUpload(true);
        }
    }

    /**
     * -1 means "not set". Totals and saved charges treat it as 0.
     */
    float gzService = -1, ptService = -1, jlService = -1;

    /**
     * Opens the tax input dialog. On confirm it stores the value for the given type, updates that
     * field's label, and recomputes the bottom total from the current adjustments.
     */
    private void showTaxDialog(final int type, float service) {
        InputTaxFragment inputTaxFragment = InputTaxFragment.newInstance(type, service);
        inputTaxFragment.show(getActivity().getFragmentManager(), "InputTaxFragment");
        inputTaxFragment.setTaxInputListener(new InputTaxFragment.TaxInputListener() {
            @Override
            public void onConfirm(float money) {
                if (quoDataModel == null) {
                    return;
                }
                // A negative entry is ignored: no field, label or total changes.
                if (money < 0) {
                    return;
                }
                // Rounds to two decimals by formatting and parsing back. If parsing fails, the
                // unrounded value is kept.
                String discountStr = CommonUtils.formatTwoDecimals(money);
                try {
                    money = Float.parseFloat(discountStr);
                } catch (Exception e) {
                }
                float totalPrice = totalExpense;

                if (quoDataModel.tax == null) {
                    quoDataModel.tax = new ChargeListData.Discount();
                }

                if (type == 2) {
                    gzService = money;
                    tv_xjservice.setText(gzService + "%");
                } else if (type == 3) {
                    ptService = money;
                    tv_pt.setText(ptService + "元");
                } else if (type == 1) {
                    jlService = money;
                    tv_jlservice.setText(jlService + "元");
                }

                // Base is yikou when set, otherwise totalExpense times discount. Then the gz
                // percentage is applied and pt and jl are added. Example: 10000 × 0.9 = 9000, ×
                // 1.05 for gz 5 = 9450, + pt 200 + jl 300 = 9950, shown as 9950.00.
                float tempTotalPrice = totalExpense;
                if (yikou != -1) {
                    tempTotalPrice = yikou;
                } else if (discount != -1) {
                    tempTotalPrice *= discount;
                }

                float gzNum = gzService == -1 ? 0 : gzService;
                // Percent becomes a multiplier, for example 5 gives 1.05. An unset value gives 1.
                tempTotalPrice *= gzNum / 100 + 1;
                tempTotalPrice += ptService == -1 ? 0 : ptService;
                tempTotalPrice += jlService == -1 ? 0 : jlService;
                bottom.setText("工程总价：" + formPrice(tempTotalPrice)+"元");
            }

            @Override
            public void onCancer() {

            }
        });
    }

    /**
     * Opens the discount dialog with totalExpense. Type 1 sets a fixed price, and type 0 sets a
     * discount on a 10-point scale. Any other type leaves the fields unchanged and recomputes from
     * totalExpense. Service charges are then reapplied as in showTaxDialog; adding allPrice × gz /
     * 100 gives the same result as multiplying.
     */
    private void showDiscountDialog() {
        InputDiscountFragment inputDiscountFragment = InputDiscountFragment.newInstance(totalExpense);
        inputDiscountFragment.show(getActivity().getFragmentManager(), "roomFragment");
        inputDiscountFragment.setDiscountInputListener(new InputDiscountFragment.DiscountInputListener() {
            @Override
            public void onConfirm(float percent, float yikou, int type) {
                if (quoDataModel != null) {
                    float allPrice = totalExpense;
                    if (type == 1) {
                        String discountStr = CommonUtils.formatTwoDecimals(yikou);
                        float tempYikou;
                        try {
                            tempYikou = Float.parseFloat(discountStr);
                        } catch (Exception e) {
                            tempYikou = yikou;
                        }
                        allPrice = yikou;
                        et_discount.setText(discountStr + "元(一口价)");
                        // The qualified name is needed because the callback parameter yikou
                        // shadows the field.
                        SettlementFragment.this.yikou = tempYikou;
                        quoDataModel.buyout_price = tempYikou;
                        // The fixed price clears any percentage discount, and the model's discount
                        // goes back to 1.
                        discount = -1;
                        quoDataModel.discount = 1;
                    } else if (type == 0) {
                        String discountStr = CommonUtils.formatTwoDecimals(percent);
                        float tempPercent;
                        try {
                            tempPercent = Float.parseFloat(discountStr);
                        } catch (Exception e) {
                            tempPercent = percent;
                        }
                        // Stored as a fraction: 8.5 becomes 0.85, which is also what doBack
                        // returns and what is saved.
                        discount = tempPercent / 10;

                        allPrice *= discount;
                        et_discount.setText(discountStr + "折(打折)");
                        quoDataModel.discount = discount;
                        // Percentage mode clears the fixed price in both the field and the model.
                        quoDataModel.buyout_price = 0;
                        SettlementFragment.this.yikou = -1;
                    }

                    float gzNum = gzService == -1 ? 0 : gzService;
                    allPrice += allPrice * gzNum / 100;
                    allPrice += ptService == -1 ? 0 : ptService;
                    allPrice += jlService == -1 ? 0 : jlService;

                    bottom.setText("工程总价：" + formPrice(allPrice)+"元");
                }
            }

            @Override
            public void onCancer() {

            }
        });
    }

    CircleProgressView cicle_progress;
    Timer timer;

    /**
     * The progress view ticks every 30 ms, so 100 steps take about 3 s. Only after that, and once
     * all items have loaded, are the content, the sync button and the input click listeners shown
     * and enabled. The timer is cancelled then.
     */
    private void showProgress() {
        cicle_progress = (CircleProgressView) rootView.findViewById(R.id.cicle_progress);
        cicle_progress.startAnimation();
        timer = new Timer();
        // Fires immediately and then every 30 ms. Each tick reads and increments the percent on
        // the UI thread, so the ring is only touched there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int percent = cicle_progress.getPercent();
                        if (percent < 100) {
                            cicle_progress.setPercent(++percent);
                        } else if (isLoaded || mData == null) {
                            cicle_progress.stopAnimation();
                            cicle_progress.setVisibility(View.GONE);
                            ll_rootView.setVisibility(View.VISIBLE);
                            bottom.setVisibility(View.VISIBLE);
                            ll_input.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                            mRightView.setVisibility(View.VISIBLE);
                            mRightView.setOnClickListener(SettlementFragment.this);
                            et_discount.setOnClickListener(SettlementFragment.this);
                            tv_xjservice.setOnClickListener(SettlementFragment.this);
                            tv_pt.setOnClickListener(SettlementFragment.this);
                            tv_jlservice.setOnClickListener(SettlementFragment.this);
                            // The timer field is not cleared here. onDestroy cancels it again and
                            // then sets it to null.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                });
            }
        }, 0, 30);
    }

    /**
     * Always gives exactly two decimals, rounded half up, with no grouping and the default
     * locale's decimal sign. For example, 1234.5 becomes "1234.50".
     */
    public String formPrice(float price) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        //如果想输出的格式用逗号隔开，可以设置成true
        nf.setGroupingUsed(false);
        return nf.format(price);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Also makes the build loop stop on its next pass.
        isDestroy = true;
    }

    /**
     * Key of the local house record, taken from the arguments. It selects the row for both the
     * save and the upload; if it is null or empty, nothing is saved.
     */
    String no;

    /**
     * Works on a new thread. It writes the service charges into the model, gives every room a
     * non-null services list, serializes the model, and compares the result with the stored row.
     * If no row matches no, it ends without writing. After a write that reports no negative count,
     * uploadData runs on the UI thread when isUpload is true.
     */
    private void saveDataAndUpload(final boolean isUpload) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mData == null || TextUtils.isEmpty(no)) {
                    return;
                }

                quoDataModel.service_charge = new QuoDataModel.ServiceCharge();
                quoDataModel.service_charge.platform = ptService == -1 ? 0 : ptService;
                // The gz percentage is stored as a fraction, so 5 becomes 0.05. The pt and jl
                // amounts are stored as entered.
                quoDataModel.service_charge.supervisor = gzService == -1 ? 0 : gzService / 100;
                quoDataModel.service_charge.supervision = jlService == -1 ? 0 : jlService;

                Gson gson = new Gson();
                // If details is null, the exception from the loop is caught and serialization goes
                // on.
                try {
                    for (QuoDataModel.QuotationModel quotationModel : quoDataModel.details) {
                        if (quotationModel.services == null) {
                            quotationModel.services = new ArrayList<>();
                        }
                    }
                } catch (Exception e) {

                }


                String quoModelStr = gson.toJson(quoDataModel);
                final BaseDao dao = new BaseDao();
                final ArrayList<HouseLayoutEntity> listEntity = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", no);
                if (listEntity != null && listEntity.size() > 0) {
                    String oldData = listEntity.get(0).getQuotationData();
                    // The write is skipped only when the row is already marked synced (non-zero
                    // yun_flag) and its stored JSON equals the new one. Otherwise the row gets the
                    // JSON, a yyyyMMddHHmmss timestamp and yun_flag 0.
                    if (!(listEntity.get(0).getYunFlag() != 0 && quoModelStr.equals(oldData))) {
                        ContentValues cv = new ContentValues();
                        cv.put("quotation_data", quoModelStr);
                        cv.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
                        cv.put("yun_flag", "0");
                        int result = dao.updateWhere(HouseLayoutEntity.class, cv, "no", no);
                        if (result >= 0) {

                            _mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isUpload) {
                                        uploadData();
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });
                        }
                    } else {
                        // Nothing has changed since the last sync, so nothing is sent and the 同步中...
                        // dialog is closed.
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Copies every column of the matching rows into maps and adds the device uuid. version, origin
     * and softdata are sent as strings, so a null becomes "null". The list is posted with the user
     * id. Called on the UI thread, so the database query runs there.
     */
    final void uploadData() {
        String userId = ScreenUtil.getConfigString(MeasureApi
                .mContext, "userId", null);
        final BaseDao dao = new BaseDao();
        final List<HouseLayoutEntity> houseLayoutEntites = dao.queryByEq(HouseLayoutEntity.class, "no", no);
        final ArrayList<Map<String, Object>> list1 = new ArrayList<>();
        String uuid = ScreenUtil.getConfigString(MeasureApi
                .mContext, "uuid", "");
        for (int i = 0; i < houseLayoutEntites.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("uuid", uuid);
            map.put("no", houseLayoutEntites.get(i).getNo());
            map.put("name", houseLayoutEntites.get(i).getName());
            map.put("user_id", houseLayoutEntites.get(i).getUserid());
            map.put("data", houseLayoutEntites.get(i).getData());
            map.put("houseType", houseLayoutEntites.get(i).getHouseType());
            map.put("area", houseLayoutEntites.get(i).getArea());
            map.put("region_name", houseLayoutEntites.get(i).getRegionName());
            map.put("yun_flag", houseLayoutEntites.get(i).getYunFlag());
            map.put("community_name", houseLayoutEntites.get(i).getCommunityName());
            map.put("city_id", houseLayoutEntites.get(i).getCityId());
            map.put("hl_desc", houseLayoutEntites.get(i).getHlDesc());
            map.put("ownername", houseLayoutEntites.get(i).getOwnername());
            map.put("mobile", houseLayoutEntites.get(i).getMobile());
            map.put("version", "" + houseLayoutEntites.get(i).getVersion());
            map.put("origin", "" + houseLayoutEntites.get(i).getOrigin());
            map.put("softdata", "" + houseLayoutEntites.get(i).getSoftdata());
            map.put("quotation_data", houseLayoutEntites.get(i).getQuotationData());
            list1.add(map);
        }

        HouseApi.saveHouseLayout(list1, userId, new Response.Listener<ResultMsg<UserInfo>>() {
            @Override
            public void onResponse(ResultMsg<UserInfo> response) {
                // Only code "10000" counts as success. Any other code, like a Volley error, closes
                // the dialog and shows the failure toast.
                if (response.getcode().equals("10000")) {
                    if (list1.size() > 0) {
                        ContentValues cv = new ContentValues();
                        // Marking the row synced lets the next save skip the write when the JSON
                        // is unchanged. The flag is set only when at least one row was sent.
                        cv.put("yun_flag", "1");
                        dao.updateWhere(HouseLayoutEntity.class,
                                cv, "no", no);
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            showToast("同步失败，请稍后重试");
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToast("同步失败，请稍后重试");
                    }
                });
            }
        });

    }

    // 列表上滑时收起输入栏，下滑时展开
    public class ScrollChangeListener implements ScrollListener {

        @Override
        public void onScrollChanged(View scrollView, final float scrollX, final float scrollY) {
            // A negative scrollY hides the bar while it still has height. Any other value shows it
            // only when it is fully collapsed, so scroll events during an animation start nothing.
            if (scrollY < 0) {
                if (ll_input.getHeight() > 0) {
                    hideInputAnition();
                }
            } else {
                if (ll_input.getHeight() == 0) {
                    showInputAnition();
                }
            }
        }
    }
}
