/*
 * Shows the cost breakdown of a case from a CaseListParticulars passed in the intent under "COST":
 * title, total, minor and major prices, minor stuff info as formatted text, and one row per major
 * stuff item. initData writes into the views that initWidget finds, so onCreate calls initWidget
 * first. The phone button opens the dialer with the case's tel, and the back button closes the
 * screen.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseListParticulars;
import com.jalnolio.c.entity.MajorStuff;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class ForemanCostPrice extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ForemanCostPrice.class.getSimpleName();

    /**
     * The value travels as a Serializable extra, and initData reads it without a null check, so
     * callers must always pass a non-null cost.
     */
    public static void start(Context aty, CaseListParticulars cost) {
        Intent it = new Intent(aty, ForemanCostPrice.class);
        it.putExtra("COST", cost);
        aty.startActivity(it);
    }

    private TextView tvTitle;

    private LinearLayout llCosts;

    private TextView tvTotalPrice;
    private TextView tvPriceMain;
    private TextView tvPriceOther;
    private TextView tvContent;

    private LayoutInflater inflater;

    private CaseListParticulars cost;
    /**
     * Copied from cost.tel in initData and used only to build the tel: URI for the dialer.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foreman_cost_price);
        initWidget();
        initData();
        initListener();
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

    @Override
    public void initWidget() {

        inflater = LayoutInflater.from(this);
        tvTotalPrice = (TextView) findViewById(R.id.tv_case_total);
        tvPriceMain = (TextView) findViewById(R.id.tv_case_total_a);
        tvPriceOther = (TextView) findViewById(R.id.tv_case_total_b);
        tvContent = (TextView) findViewById(R.id.tvContent);

        llCosts = (LinearLayout) findViewById(R.id.ll_costs_items);

        tvTitle = (TextView) findViewById(R.id.tv_case_title);
    }

    @Override
    public void initListener() {

        findViewById(R.id.iv_goback).setOnClickListener(this);
        findViewById(R.id.iv_phone).setOnClickListener(this);
    }

    @Override
    public void initData() {

        cost = (CaseListParticulars) getIntent().getSerializableExtra("COST");
        phone=cost.tel;

        tvTitle.setText(cost.name);
        tvTotalPrice.setText(cost.cost);
        // minor_stuff is dereferenced directly, unlike major_stuff below, so it must be present.
        tvPriceMain.setText(cost.minor_stuff.price);
        tvPriceOther.setText(cost.major_price);

        // The info text is inserted into a string resource as a format argument and rendered with
        // Html.fromHtml, so markup in the resource takes effect.
        tvContent.setText(Html.fromHtml(getString(R.string.cost_minor_stuff_info,cost.minor_stuff.info)));

        // l counts rows as they are added so that only the final one gets last == true; with 3
        // items only the third row hides its divider.
        if (cost.major_stuff != null) {
            int l = 0;
            int s = cost.major_stuff.size();
            for (MajorStuff detail : cost.major_stuff) {
                l++;
                llCosts.addView(packView(inflater, detail, l == s));
            }
        }
    }

    private View packView(LayoutInflater inflater, MajorStuff detail, boolean last) {

        // Inflated without a parent and left unattached; llCosts.addView attaches it afterwards.
        View view = inflater.inflate(R.layout.item_case_cost, null, false);
        // Title reads the project name, then brand and size inside full-width parentheses; money
        // reads as the price with a "￥" sign, then "*", then the quantity.
        String title = detail.major_project + "（" + detail.brand + detail.size + "）";
        String money = "￥" + detail.price + "*" + detail.num;

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvCount)).setText(detail.buy_mode);
        ((TextView) view.findViewById(R.id.tvMoney)).setText(money);
        if (last) {
            view.findViewById(R.id.line_stoke).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_phone:
                // Logs an analytics event before dialing. ACTION_DIAL only opens the dialer with
                // the number filled in, and a failure to start it, such as no dialer app, is
                // caught and shown as a toast.
                MobclickAgent.onEvent(this, "120220001");
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    ToastUtil.showLongToast(this, R.string.toast_telephone_function_exception);
                }
                break;
            case R.id.iv_goback:
                finish();
                break;
        }
    }
}
