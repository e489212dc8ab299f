/*
 * Shows a contract to the owner for review and signing: it loads the contract detail from the API,
 * renders it into text views and three list adapters, recomputes the first payment as the owner
 * ticks optional fees, then submits the signing and starts payment. `onCreate` runs `initWidget`,
 * then `initListener`, then `initData`; the listeners create the `loadingView` whose retry drives
 * `loadData`, and `loadData` feeds `fillData`. The optional-fee adapter reports ticks through
 * `handler`, which mutates the shared `sign` and `list` state before `updateContractPay`. A
 * successful `sign()` writes a SharedPreferences flag keyed by contract id; `onResume` reads it
 * after payment to close the screen and mark home screens for refresh.
 */
package com.jalnolio.c.view.decoration.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.entity.PayLinkParams;
import com.jalnolio.c.entity.SignContractDetail;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.adapter.ContractOptionalAdapter;
import com.jalnolio.c.view.decoration.adapter.ContractRequiredAdapter;
import com.jalnolio.c.view.decoration.adapter.ContractmMoneyStageAdapter;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.util.RefreshEvent;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.ImageViewCheckBox;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 合同签订界面
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name reported to the analytics agent in `onPageStart` and `onPageEnd`.
     */
    private static final String TAG = SignActivity.class.getSimpleName();
    /**
     * Entry point; the `contract_id` extra is read back in `initData` and keys both API calls and
     * the success flag.
     */
    public static void showActivity(Activity context, String contract_id) {
        Intent it = new Intent(context, SignActivity.class);
        it.putExtra("contract_id", contract_id);
        context.startActivity(it);
    }

    private TextView mTvTitle;
    private ImageView mIvBack;
    private RelativeLayout mRlTitle;

    private CircleImageView mContentHeadImg;
    private TextView mContentNameTx;
    private LinearLayout mContentPhone;
    private TextView mContentFirstPayTotalTx;                               //首付款
    private TextView mContractMoneyTotalTx;                                 //合同款
    private ListViewForScrollView mContractMoneyLv;
    private TextView mBrokerageFeeNameTx, mBrokerageFeeMoneyTx, mBrokerageFeeDescTx;   //居间服务费
    private TextView mContractStageMoneyTx, mContractStageOrderNumTx, mContractStageCurrentStageDescTx;     //合同分期款
    private ListViewForScrollView mOptionalMoneyLv;                                     //可选费用
    private RelativeLayout mContractDetailRl;                 //合同详情

    private TextView mOwnerNameTx, mOwnerPhoneTx, mOwnerIdNumTx, mOwnerHouseTypeTx, mOwnerHouseAreaTx, mOwnerDecorationAddressTx, mOwnerDecorationTimeLimitTx;
    private ListViewForScrollView mContractHirePurchaseLv;

    private PullToRefreshScrollView mPrfScrollView;

    private ContractRequiredAdapter contractRequiredAdapter;
    private ContractOptionalAdapter contractOptionalAdapter;
    private ContractmMoneyStageAdapter stageAdapter;

    private LinearLayout mBottomLl;
    private ImageViewCheckBox imgCheckBox;

    private LoadingView loadingView;

    private Button mOkBtn;
    /**
     * Starts as an empty object and is replaced whole by each successful load; the handler edits
     * the `checked` flags of its `service_fee` items, and `sign()` sends those flags back.
     */
    private SignContractDetail sign = new SignContractDetail();//合同签名
    /**
     * Optional fees currently ticked, summed by `updateContractPay`; rebuilt in `fillData` from
     * items with `checked == 1`, then edited by the handler.
     */
    private List<MoneyTermContent> list = new ArrayList<MoneyTermContent>();
    private String contractCopyIid;

    private RelativeLayout jianliFeeLayoutArea, roomFeeLayoutArea;
    private TextView jianliFeeMoneyTx, jianliFeeNameTx, jianliFeeDescTx;
    /**
     * Selects where load results are reported: true sends them to the pull-to-refresh view, false
     * to `loadingView`.
     */
    private boolean pullDown;

    /**
     * Rebuilt from zero on every `updateContractPay` call, so it never accumulates across ticks.
     */
    private BigDecimal totalPay = new BigDecimal(0.00);
    /**
     * Holds the `sign_success_<contract id>` flag shared by `sign()`, `pay()` and `onResume`.
     */
    public SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerEvent(SignActivity.class.getName());
        setContentView(R.layout.activity_sign);

        // The order matters: `initData` calls `loadingView.showLoading()`, and `loadingView` is
        // only created inside `initListener`.
        initWidget();
        initListener();
        initData();
    }

    // 200: an optional fee was checked, 201: it was unchecked
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    sign.service_fee.get(msg.arg1).checked = 1;
                    list.add((MoneyTermContent) msg.obj);
                    updateContractPay();
                    break;
                case 201:
                    // With nothing ticked there is nothing to remove, so an untick message is
                    // ignored and the item's `checked` flag is left as it was.
                    if (list.size() != 0) {
                        sign.service_fee.get(msg.arg1).checked = 0;
                        // Removes by `equals` on the item instance from `sign.service_fee`, so the
                        // item leaves `list` only if it is the same object that `fillData` or a
                        // tick added.
                        list.remove((MoneyTermContent) msg.obj);
                        updateContractPay();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

        // The flag is set only when `doConfirmSigning` succeeds. Finding it on return from the
        // payment screen means signing went through, so the screen closes and the home fragments
        // are marked for refresh.
        if (sp.getBoolean("sign_success_" + contractCopyIid, false)) {
            finish();
            // `finish()` does not stop execution, so clearing the flag and the refresh
            // notifications still run after it.
            sp.edit().remove("sign_success_" + contractCopyIid).commit();
            CC.resetRefreshNoTime(HomepageMeasureUserFragment.class);
            CC.resetRefreshNoTime(HomepageNoOwnerFragment.class);
            CC.resetRefreshNoTime(HomepageHasOwnerFragment.class);
            CC.resetRefreshNoTime(MeasureHouseFragment.class);
            EventBus.getDefault().post(new RefreshEvent(ForemanScheduleActivity.class.getName()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

    }

    @Override
    public void initWidget() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mRlTitle = (RelativeLayout) findViewById(R.id.rlTitle);

        mOkBtn = (Button) findViewById(R.id.decoration_sign_ok_btn);
        imgCheckBox = (ImageViewCheckBox) findViewById(R.id.decoration_sign_bottom_confirm_check_iv);
        mBottomLl = (LinearLayout) findViewById(R.id.decoration_sign_bottom_confirm_ll);

        mContentHeadImg = (CircleImageView) findViewById(R.id.decoration_sign_content_head_img);
        mContentNameTx = (TextView) findViewById(R.id.decoration_sign_content_name_tx);
        mContentPhone = (LinearLayout) findViewById(R.id.decoration_sign_content_phone);
        mContentFirstPayTotalTx = (TextView) findViewById(R.id.decoration_sign_content_first_payments_total_tx);
        mContractMoneyTotalTx = (TextView) findViewById(R.id.decoration_sign_content_contract_money_total_tx);//合同款
        mContractMoneyLv = (ListViewForScrollView) findViewById(R.id.decoration_sign_content_contract_money_lv);
        mBrokerageFeeNameTx = (TextView) findViewById(R.id.decoration_sign_content_brokerage_fee_name_tx);//居间服务费
        mBrokerageFeeDescTx = (TextView) findViewById(R.id.decoration_sign_content_brokerage_fee_desc_tx);//居间服务费
        mBrokerageFeeMoneyTx = (TextView) findViewById(R.id.decoration_sign_content_brokerage_fee_money_tx);
        mOptionalMoneyLv = (ListViewForScrollView) findViewById(R.id.decoration_sign_content_optional_money_lv);
        mOwnerNameTx = (TextView) findViewById(R.id.decoration_sign_content_owner_name_tx);
        mOwnerPhoneTx = (TextView) findViewById(R.id.decoration_sign_content_owner_phone_tx);//业主手机号
        mOwnerIdNumTx = (TextView) findViewById(R.id.decoration_sign_content_owner_id_num_tx);//业主身份证号码
        mOwnerHouseTypeTx = (TextView) findViewById(R.id.decoration_sign_content_owner_house_type_tx);//房屋类型
        mOwnerHouseAreaTx = (TextView) findViewById(R.id.decoration_sign_content_owner_house_area_tx);//房屋面积
        mOwnerDecorationTimeLimitTx = (TextView) findViewById(R.id.decoration_sign_content_owner_decoration_time_limit_tx);//装修时间
        mOwnerDecorationAddressTx = (TextView) findViewById(R.id.decoration_sign_content_owner_decoration_address_tx);
        mContractHirePurchaseLv = (ListViewForScrollView) findViewById(R.id.decoration_sign_content_contract_hire_purchase_lv);//分期付款
        mContractDetailRl = (RelativeLayout) findViewById(R.id.decoration_sign_content_contract_detail_rl);//合同详情点击事件

        mPrfScrollView = (PullToRefreshScrollView) findViewById(R.id.decoration_sign_prf_scroll_view);

        jianliFeeLayoutArea = (RelativeLayout) findViewById(R.id.decoration_sign_content_jianli_fee_layout_area);
        roomFeeLayoutArea = (RelativeLayout) findViewById(R.id.decoration_sign_content_brokerage_fee_layout_area);

        jianliFeeMoneyTx = (TextView) findViewById(R.id.decoration_sign_content_jianli_fee_money_tx);
        jianliFeeNameTx = (TextView) findViewById(R.id.decoration_sign_content_jianli_fee_name_tx);
        jianliFeeDescTx = (TextView) findViewById(R.id.decoration_sign_content_jianli_fee_desc_tx);
    }

    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContentPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the foreman's mobile from the loaded contract; this uses `sign.chief_info`
                // as filled by the last load.
                if (sign != null) {
                    MobclickAgent.onEvent(SignActivity.this,"122260015");
                    AndroidUtil.call(sign.chief_info.chief_mobile, "");
                }
            }
        });
        // The retry action re-runs `loadData`, which is how the initial and error-state loads
        // reach the API.
        loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        mPrfScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Marks this load as user-pulled, so failures end the pull animation instead of
                // replacing the page with an error view.
                pullDown = true;
                loadData();
            }
        });

        // The confirm button only gets a click action while the agreement box is ticked; unticking
        // greys it out and removes the listener, so signing cannot start without agreement.
        imgCheckBox.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (isChecked) {
                    mOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_nff9000_pff7200_selector));
                    mOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for explicit confirmation, naming the foreman, before `sign()`
                            // submits the contract.
                            NiftyDialog.newInstance(SignActivity.this)
                                    .withBtnOKText(getResources().getString(R.string.confirm_contract))
                                    .withMessageNoTitle(getResources().getString(R.string.confirm_contract_prefix) + sign.chief_info.chief_name + getResources().getString(R.string.confirm_contract_suffix))
                                    .withBtnOkClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(SignActivity.this,"122260017");
                                            sign();
                                        }
                                    }).show();
                        }
                    });
                } else {
                    mOkBtn.setBackgroundColor(getResources().getColor(R.color.lib_color_1));
                    mOkBtn.setOnClickListener(null);
                }
            }
        });
        mContractDetailRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SignActivity.this,"122260016");
                // When a service fee with id 5 exists, its value is appended as `jianli_fee`. For
                // example, with a value of "300", `...&jianli_fee=300` is added. Only the first
                // match is used.
                String url = sign.contract_details_url;
                if (sign.service_fee != null && sign.service_fee.size() > 0) {
                    for (int i = 0; i < sign.service_fee.size(); i++) {
                        if (sign.service_fee.get(i).id == 5) {
                            url = url + "&jianli_fee=" + sign.service_fee.get(i).value;
                            break;
                        }
                    }
                }
                WebActivity.start(SignActivity.this, "合同详情", url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reads the id but takes no action; the clicks on this screen are handled by the anonymous
        // listeners.
        v.getId();
    }

    /**
     * When the base class triggers a refresh, this screen closes instead of reloading.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        finish();
    }

    @Override
    public void initData() {
        //1.传入的合同id
        contractCopyIid = getIntent().getStringExtra("contract_id");
        //2.项目
        contractRequiredAdapter = new ContractRequiredAdapter(this);
        mContractMoneyLv.setAdapter(contractRequiredAdapter);
        //3.可选费用
        contractOptionalAdapter = new ContractOptionalAdapter(this, handler);
        mOptionalMoneyLv.setAdapter(contractOptionalAdapter);
        //4.分期付款
        stageAdapter = new ContractmMoneyStageAdapter(this);
        mContractHirePurchaseLv.setAdapter(stageAdapter);

        // Shows the loading state; the data request itself is made by `loadData`, reached through
        // this view's retry callback.
        loadingView.showLoading();
    }

    private void loadData() {
        // Requests the contract detail for the current user code and contract id; every outcome
        // goes either to the pull-to-refresh view or to `loadingView`, according to `pullDown`.
        API.me().ownersigncontract(CC.getUCode(), contractCopyIid).go(new Callback<SignContractDetail>() {
            @Override
            public void onFinish(SignContractDetail signContractDetail) {
                // A null result with no error counts as empty: after a pull it only ends the
                // animation and asks the user to retry, otherwise it shows the empty state.
                if (signContractDetail == null) {
                    if (pullDown) {
                        mPrfScrollView.onRefreshComplete();
                        ToastUtil.show("请重试");
                    } else {
                        loadingView.showEmpty();
                    }
                } else {
                    loadingView.dismiss();
                    mPrfScrollView.onRefreshComplete();
                    // Replaces the whole contract object, so fee ticks made before the reload are
                    // discarded in favour of the server's `checked` flags.
                    sign = signContractDetail;
                    fillData();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (pullDown) {
                    mPrfScrollView.onRefreshComplete();
                } else {
                    loadingView.showLoadError();
                }
                // The server message is shown in both modes; only the visual error state differs.
                ToastUtil.show(message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (pullDown) {
                    mPrfScrollView.onRefreshComplete();
                } else {
                    loadingView.showLoadError();
                }
                ToastUtil.showError(timeout);
            }
        });
    }

    /**
     * 确认签约
     */
    private void sign() {
        // Sends `__version` with the JSON of `service_fee`, including each item's `checked` flag,
        // so the server can tell whether the foreman changed the contract since this copy was
        // loaded.
        showBar();
        API.me().doConfirmSigning(CC.getUCode(), contractCopyIid, sign.__version, new Gson().toJson(sign.service_fee)).go(new Callback<PayLinkParams>() {

            @Override
            public void onFinish(PayLinkParams params) {
                dismissBar();
                ToastUtil.show(getResources().getString(R.string.sign_success_prefix) + sign.chief_info.chief_name + getResources().getString(R.string.sign_success_suffix));

                // Committed before payment starts, so `onResume` can close this screen once the
                // payment flow returns.
                sp.edit().putBoolean("sign_success_" + contractCopyIid, true).commit();
                CC.resetRefreshNoTime(TabActivity.class);

                pay(params);
            }

            @Override
            public void onError(int code, String message) {
                dismissBar();
                // Code -1 means the contract changed on the server; the screen triggers a pull
                // refresh to reload it and tells the owner to confirm again.
                if (code == -1) {
                    mPrfScrollView.setRefreshing();
                    ToastUtil.showLongToast(SignActivity.this, sign.chief_info.chief_name + "工长更新了合同内容,请重新确认");
                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                ToastUtil.showError(timeout);
            }
        });
    }

    private void pay(PayLinkParams params) {
        // Opens payment from the server-provided link parameters. Finishing or a network error
        // does nothing here, which leaves the success flag for `onResume` to handle.
        PayManager.getInstance().payByLink(this, params.pay_link_params, null, "0", new Callback<Boolean>() {

            @Override
            public void onFinish(Boolean b) {
            }

            @Override
            public void onError(int code, String message) {
                // A payment error closes the screen and clears the success flag itself. Unlike
                // `onResume`, it resets the home fragments' refresh time rather than only their
                // no-time state.
                finish();
                sp.edit().remove("sign_success_" + contractCopyIid).commit();
                CC.resetRefreshTime(HomepageMeasureUserFragment.class);
                CC.resetRefreshTime(HomepageHasOwnerFragment.class);
                CC.resetRefreshTime(HomepageNoOwnerFragment.class);
                CC.resetRefreshNoTime(MeasureHouseFragment.class);

                EventBus.getDefault().post(new RefreshEvent(ForemanScheduleActivity.class.getName()));
            }

            @Override
            public void onNetworkError(boolean timeout) {

            }
        });
    }

    /**
     * Computes the first payment as ticked optional fees + contract work money + room service fee
     * + `jianli_fee`, counting a missing or empty fee as zero. For example, ticks of 200.5 and 300
     * with work 10000, room 500 and an empty `jianli_fee` give 11000.5, shown as "11000.50".
     */
    private void updateContractPay() {
        BigDecimal tempTotal = new BigDecimal(0.00);
        totalPay = new BigDecimal(0.00);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                tempTotal = tempTotal.add(new BigDecimal(list.get(i).value));
            }
        }
        // The work money, room and `jianli` values are parsed as doubles before becoming
        // BigDecimal, so they carry the double's binary value; the two-decimal formatting below
        // rounds this off for display.
        totalPay = totalPay.add(tempTotal).add(new BigDecimal(Double.parseDouble(sign.contract_work_money.value)))
                .add(sign.room_service == null || TextUtils.isEmpty(sign.room_service.value) ? BigDecimal.ZERO : new BigDecimal(Double.parseDouble(sign.room_service.value)))
                .add(sign.jianli_fee == null || TextUtils.isEmpty(sign.jianli_fee.value) ? BigDecimal.ZERO : new BigDecimal(Double.parseDouble(sign.jianli_fee.value)));
        String totalPayStr = formatToString(totalPay.doubleValue());
        mContentFirstPayTotalTx.setText("￥" + totalPayStr);
        // Writes the recomputed figure back into the contract, replacing the server's first
        // payment value.
        sign.first_payment.value = totalPayStr;
    }

    /**
     * Renders the loaded contract. The first payment shown is the server's value until a fee is
     * ticked or unticked, which triggers `updateContractPay`.
     */
    private void fillData() {
        OrderChief chief = sign.chief_info;

        mContentNameTx.setText(chief.chief_name);
        //首付款
        mContentFirstPayTotalTx.setText("￥" + sign.first_payment.value);
        //合同款
        mContractMoneyTotalTx.setText("￥" + sign.contract_work_money.value);
        //居间服务费
        if (sign != null && sign.room_service != null && !TextUtils.isEmpty(sign.room_service.name)) {
            mBrokerageFeeNameTx.setText(sign.room_service.name);
            mBrokerageFeeMoneyTx.setText("￥" + sign.room_service.value);
            mBrokerageFeeDescTx.setText(sign.room_service.notify);
            roomFeeLayoutArea.setVisibility(View.VISIBLE);
        } else {
            roomFeeLayoutArea.setVisibility(View.GONE);
        }
        //管家服务费
        if (sign != null && sign.jianli_fee != null && !TextUtils.isEmpty(sign.jianli_fee.name)) {
            jianliFeeLayoutArea.setVisibility(View.VISIBLE);
            jianliFeeMoneyTx.setText("￥" + sign.jianli_fee.value);
            jianliFeeNameTx.setText(sign.jianli_fee.name);
            jianliFeeDescTx.setText(sign.jianli_fee.desc);
        } else {
            jianliFeeLayoutArea.setVisibility(View.GONE);
        }

        mOwnerNameTx.setText(sign.owner_info.owner_name);
        mOwnerPhoneTx.setText(sign.owner_info.owner_mobile);
        mOwnerIdNumTx.setText(sign.owner_info.identityid);
        mOwnerHouseTypeTx.setText(sign.engineering_info.decoration_style);
        mOwnerHouseAreaTx.setText(sign.engineering_info.building_area);
        mOwnerDecorationAddressTx.setText(sign.engineering_info.address);
        mOwnerDecorationTimeLimitTx.setText(sign.engineering_info.time_limit);

        // Passes the three lists to their adapters; only the optional-fee adapter was given
        // `handler` and can report ticks.
        contractRequiredAdapter.setList(sign.contract_work_money.content);
        contractOptionalAdapter.setList(sign.service_fee);
        stageAdapter.setList(sign.contract_money_stage);

        //可选费用默认选择项
        list.clear();
        // Seeds `list` with the server's default ticks (`checked == 1`), so the first recompute
        // includes them. The `list.clear()` above stops a reload from double-counting items.
        if (sign.service_fee != null && sign.service_fee.size() > 0) {
            for (int i = 0; i < sign.service_fee.size(); i++) {
                if (sign.service_fee.get(i).checked == 1) {
                    list.add(sign.service_fee.get(i));
                }
            }
        }

        // Loads the foreman's avatar; border changes go through `runOnUiThread` so the view is
        // touched on the main thread.
        ImageLoader2.loadRemote(sign.chief_info.pic_url, mContentHeadImg, new BaseLoadListener() {
            @Override
            public void onFinish(ImageView imageView, BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                super.onFinish(imageView, drawable, cacheParams, isCached);
                SignActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A loaded avatar gets a 10-pixel orange border; a failed load sets the
                        // border width to 0.
                        mContentHeadImg.setBorderColor(Color.parseColor("#ffb85b"));
                        mContentHeadImg.setBorderWidth(10);
                    }
                });
            }
            @Override
            public void onError() {
                SignActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContentHeadImg.setBorderWidth(0);
                    }
                });
            }
        });
    }

    /**
     * Whole numbers print without decimals and others with exactly two. For example, 11000.0 gives
     * "11000" and 11000.456 gives "11000.46". DecimalFormat rounds half-even and uses the default
     * locale's decimal separator.
     */
    public static String formatToString(double format) {
        if (Math.round(format) - format == 0) {
            return String.valueOf((long) format);
        }
        return new DecimalFormat("#0.00").format(format);
    }
}
