/*
 * Shows a payment history list received as a Serializable extra, with the sum of every entry's
 * pay_amount above it. onCreate runs initWidget, initListener and initData. initData sums the
 * amounts with BigDecimal, formats the total with formatToString and gives the same list to
 * PaymentHistoryGroupAdapter.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractPayHistory;
import com.jalnolio.c.view.decoration.adapter.PaymentHistoryGroupAdapter;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class PaymentHistoryActivity extends BaseActivity {
    private static final String TAG = PaymentHistoryActivity.class.getSimpleName();
    /**
     * DecimalFormat pattern with two fixed decimals, used by formatToString only for totals that
     * are not whole numbers.
     */
    public static final String RESERVED_DIGIT = "#0.00";
    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView paiedMoneyTx;
    private ListViewForScrollView prfListView;
    private PaymentHistoryGroupAdapter groupAdapter;
    private List<ContractPayHistory> list;

    public static void showActivity(Context aty , List<ContractPayHistory> list) {
        Intent it = new Intent(aty, PaymentHistoryActivity.class);
        it.putExtra("list", (Serializable) list);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        initWidget();
        initListener();
        initData();
    }

    @Override
    public void initWidget() {
        mTvTitle = (TextView)findViewById(R.id.tvTitle);
        mIvBack = (ImageView)findViewById(R.id.ivBack);
        paiedMoneyTx = (TextView)findViewById(R.id.contract_payment_history_paied_money_tx);
        prfListView = (ListViewForScrollView) findViewById(R.id.contract_payment_history_prf);
    }

    @Override
    public void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Summing in BigDecimal keeps the total exact; rounding can only happen at the final
        // conversion to double for display. A null or empty list leaves the total at zero, which
        // is shown as "￥0".
        BigDecimal total = new BigDecimal(0);
        list = (List<ContractPayHistory>) getIntent().getSerializableExtra("list");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                total = total.add(new BigDecimal(list.get(i).pay_amount));
            }
        }
        paiedMoneyTx.setText("￥" + formatToString(total.doubleValue()));
        groupAdapter = new PaymentHistoryGroupAdapter(this);
        prfListView.setAdapter(groupAdapter);
        groupAdapter.setList(list);
    }

    /**
     * Whole values print without decimals and all others with two. 1500.0 rounds to 1500 with a
     * difference of 0, giving "1500"; 1500.5 rounds to 1501 with a difference of 0.5, giving
     * "1500.50".
     */
    public static String formatToString(double format) {
        return Math.round(format) - format == 0 ? String.valueOf((long) format) : new DecimalFormat(RESERVED_DIGIT).format(format);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
