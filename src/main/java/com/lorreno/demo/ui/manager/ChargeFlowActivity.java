/*
 * Shows the data plan of one SIM. Each time the screen resumes, it posts simid and deviceId to the
 * flow-charge detail endpoint and fills the limit, recharge, cycle, used, remaining and phone
 * labels from the returned FlowChargeBean. After the texts are set, parts of them are recolored,
 * and the two top notices are shown or hidden depending on whether their source fields are empty.
 * Closing the recharge notice also reports to the server, and tapping charge hands deviceId, simid
 * and the stored rate plan to a callback registered in ForemanCallback.
 */
package com.lorreno.demo.ui.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.FlowChargeBean;
import com.lorreno.demo.entity.StatustBean;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.main.ForemanCallback;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.ResourceUtil;
import com.lorreno.demo.utils.SpanUtil;
import com.lorreno.demo.utils.SystemUtil;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;

public class ChargeFlowActivity extends BaseActivity implements View.OnClickListener {
    private TextView flowLimitTv, flowChargeTv, cycleTv, usedTv, remainTv, chargeTv, phoneTv;
    private ImageView flowLimitIv,flowChargeIv;//关闭
    private String simid,deviceId;
    private String phone = "";
    /**
     * Copied from the last successful response; it stays 0, the int default, if charge is tapped
     * before any data has arrived.
     */
    private int currentRatePlan;//当前资费计划

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_flow;
    }

    @Override
    protected void initView() {
        findIds();
        initListener();
        initTitle();
        initIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the details reload when the user comes back
        // to this screen; it relies on simid and deviceId already read by initIntentData.
        initData();
    }

    //网络数据
    private void initData() {
        HttpUtil.sendPost(context, Constant.FLOW_CHARGE_DETAIL, "simid=" + simid + "&deviceId=" + deviceId, new BaseObjectHttpCallback<FlowChargeBean>(FlowChargeBean.class) {
            @Override
            protected void onSuccessCallback(FlowChargeBean object) {
                // A null body only shows a message and leaves the labels and currentRatePlan as
                // they were.
                if (object == null) {
                    showLog("获取数据为空");
                } else {
                    currentRatePlan = object.currentRatePlan;
                    updateUI(object);
                }
            }

            @Override
            protected void onFailureCallback(String toast) {
                showLog(toast);
            }
        });
    }

    //更新界面
    private void updateUI(FlowChargeBean object) {
        // Each label is built from a format string resource filled with the matching bean field;
        // the recharge message takes three values: buy date, plan and expected date.
        flowLimitTv.setText(String.format(ResourceUtil.getString(context, R.string.msg_limit), object.residualRate));
        flowChargeTv.setText(String.format(ResourceUtil.getString(context, R.string.msg_charge), object.buyDate, object.ratePlan, object.expectDate));
        cycleTv.setText(String.format(ResourceUtil.getString(context, R.string.billing_cycle), object.cycleDate));
        usedTv.setText(String.format(ResourceUtil.getString(context, R.string.flow_used), object.dataUsage));
        remainTv.setText(String.format(ResourceUtil.getString(context, R.string.flow_remain), object.dataSurplus));
        phoneTv.setText(String.format(ResourceUtil.getString(context, R.string.flow_phone), object.phone));
        // Kept so that a click on the phone label dials the number from the latest response.
        phone = object.phone;
        // Must run after the setText calls above, because setSpanText reads each label's current
        // text to find where the highlighted value sits.
        setRedText(object);
        showTopMsgOrNot(object);
    }

    //显示上提状态栏
    private void showTopMsgOrNot(FlowChargeBean object) {
        // An empty residualRate hides the limit notice together with its close icon; the same rule
        // applies below to ratePlan and the recharge notice.
        if (TextUtils.isEmpty(object.residualRate)) {
            hideFlowLimit();
        } else {
            showFlowLimit();
        }
        if (TextUtils.isEmpty(object.ratePlan)) {
            hideFlowCharge();
        } else {
            showFlowCharge();
        }
    }

    //字体变红
    private void setRedText(FlowChargeBean object) {
        setSpanText(flowLimitTv, object.residualRate);
        setSpanText(flowChargeTv, object.ratePlan);
        // For usage and remaining, only the number extracted by SpanUtil.getNumber is colored, not
        // the whole value.
        setSpanText(usedTv, SpanUtil.getNumber(object.dataUsage));
        setSpanText(remainTv, SpanUtil.getNumber(object.dataSurplus));
    }

    //部分字体变色
    private void setSpanText(TextView textView, String targetStr) {
        // Works on the already formatted text: the two values from SpanUtil.getIndex mark where
        // targetStr lies inside it, and that range is painted in color_de3031.
        String limit = textView.getText().toString();
        int[] limitIndex = SpanUtil.getIndex(limit, targetStr);
        textView.setText(SpanUtil.changeColor(limit, context.getResources().getColor(R.color.color_de3031), limitIndex[0], limitIndex[1]));
    }

    //界面传值
    private void initIntentData() {
        Intent intent = getIntent();
        // Without an intent, both ids fall back to the string -1; with an intent, a missing extra
        // comes back as null.
        simid = intent == null ? "-1" : intent.getStringExtra("simId");
        deviceId = intent == null ? "-1" : intent.getStringExtra("deviceId");
    }

    //标题
    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.count_flow);
    }

    //控件初始化
    private void findIds() {
        flowLimitTv = (TextView) findViewById(R.id.flowLimitTv);
        flowLimitIv = (ImageView) findViewById(R.id.flowLimitIv);
        flowChargeTv = (TextView) findViewById(R.id.flowChargeTv);
        flowChargeIv = (ImageView) findViewById(R.id.flowChargeIv);
        cycleTv = (TextView) findViewById(R.id.cycleTv);
        usedTv = (TextView) findViewById(R.id.usedTv);
        remainTv = (TextView) findViewById(R.id.remainTv);
        chargeTv = (TextView) findViewById(R.id.chargeTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
    }

    //点击监听
    private void initListener() {
        flowLimitIv.setOnClickListener(this);
        flowChargeIv.setOnClickListener(this);
        chargeTv.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Closing the limit notice only hides it locally, so the next resume shows it again if
        // residualRate is still non-empty; closing the recharge notice also tells the server
        // through noticeClose.
        if (v == flowLimitIv) {
            //隐藏限流警告
            hideFlowLimit();
        } else if (v == flowChargeIv) {
            //隐藏充值成功消息
            hideFlowCharge();
            //关闭流量充值消息
            noticeClose();
        } else if (v == chargeTv) {
            //点击充值
            flowChargeCallback();
        } else if (v == phoneTv) {
            //拨打电话
            SystemUtil.callPhone(context, phone);
        }
    }

    //隐藏充值成功消息
    private void hideFlowCharge() {
        flowChargeTv.setVisibility(View.GONE);
        flowChargeIv.setVisibility(View.GONE);
    }

    //显示充值成功消息
    private void showFlowCharge() {
        flowChargeTv.setVisibility(View.VISIBLE);
        flowChargeIv.setVisibility(View.VISIBLE);
    }

    //隐藏剩余限流 关闭
    private void hideFlowLimit() {
        flowLimitTv.setVisibility(View.GONE);
        flowLimitIv.setVisibility(View.GONE);
    }

    //显示剩余限流
    private void showFlowLimit() {
        flowLimitTv.setVisibility(View.VISIBLE);
        flowLimitIv.setVisibility(View.VISIBLE);
    }

    //关闭流量充值消息
    private void noticeClose() {
        // Only simid is sent; the outcome is just logged, with status 1 counted as success, and
        // nothing on screen changes.
        HttpUtil.sendPost(context, Constant.FLOW_NOTICE, "simid=" + simid, new BaseObjectHttpCallback<StatustBean>(StatustBean.class) {
            @Override
            protected void onFailureCallback(String toast) {
                Log.e("ChargeFlowActivity", toast);
            }

            @Override
            protected void onSuccessCallback(StatustBean object) {
                if (object != null && object.status == 1) {
                    Log.d("ChargeFlowActivity", "上报服务器 成功");
                } else {
                    Log.e("ChargeFlowActivity", "上报服务器 失败");
                }
            }
        });
    }

    //点击充值
    private void flowChargeCallback() {
        // The charge action is delegated to whatever FlowCallback is registered on the
        // ForemanCallback singleton; if none is registered, only an error message is shown.
        ForemanCallback.FlowCallback flowClick = ForemanCallback.getInstance().getFlowClick();
        if (flowClick != null) {
            flowClick.onChargeBtnClick(deviceId, simid, currentRatePlan);
        } else {
            showLog("Error：充值回调未指定");
        }
    }
}
