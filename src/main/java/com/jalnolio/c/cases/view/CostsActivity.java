/*
 * Shows a cost breakdown passed in by showActivity: a serializable Cost under "COST", a title and
 * a phone number. onCreate fills in the three totals and an "includes" line built as HTML, then
 * adds one inflated row per PriceDetail, and the phone icon opens the dialer with the stored
 * number.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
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
import com.jalnolio.c.cases.model.Cost;
import com.jalnolio.c.cases.model.PriceDetail;
import com.jalnolio.hive.util.ToastUtil;

public class CostsActivity extends Activity{

    public static void showActivity(Context aty,Cost cost,String title,String phone){
        Intent it = new Intent(aty,CostsActivity.class);
        it.putExtra("COST",cost);
        it.putExtra("TITLE",title);
        it.putExtra("PHONE",phone);
        aty.startActivity(it);
    }
    Cost cost;

    TextView tvTotalPrice;
    TextView tvPriceMain;
    TextView tvPriceOther;
    TextView tvContent;
    LinearLayout llCosts;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costs);

        tvTotalPrice = (TextView) findViewById(R.id.tv_case_total);
        tvPriceMain = (TextView) findViewById(R.id.tv_case_total_a);
        tvPriceOther = (TextView) findViewById(R.id.tv_case_total_b);
        tvContent = (TextView) findViewById(R.id.textView11);
        llCosts = (LinearLayout) findViewById(R.id.ll_costs_items);

        LayoutInflater inflater = LayoutInflater.from(this);


        // The fields are read without a null check, so the intent must carry a Cost under "COST".
        cost = (Cost) getIntent().getSerializableExtra("COST");
        phone = getIntent().getStringExtra("PHONE");
        String title = getIntent().getStringExtra("TITLE");
        ((TextView)findViewById(R.id.tv_case_title)).setText(title);

        tvTotalPrice.setText(cost.priceTotal);
        tvPriceMain.setText(cost.priceMain);
        tvPriceOther.setText(cost.priceOther);
        // Html.fromHtml renders the label in grey and the value of cost.others in black within one
        // TextView.
        tvContent.setText(Html.fromHtml("<font color=#666666>包括：&nbsp;</font><font color=#000000>"+cost.others+"</font>"));

        if(cost.details != null){
            // l counts rows from 1 so that the row where l equals s is marked last; for three
            // details the flags passed are false, false, true.
            int l = 0 , s = cost.details.size();
            for(PriceDetail detail : cost.details){
                l++;
                llCosts.addView(packView(inflater,detail,l==s));
            }
        }

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; the catch shows a toast when starting the activity throws, for example
                // when no app handles the intent.
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));// 用intent启动拨打电话
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    ToastUtil.showLongToast(CostsActivity.this, "电话功能异常");
                }
            }
        });
    }

    private View packView(LayoutInflater inflater,PriceDetail detail,boolean last){
        // Inflated with a null parent, so the row root is returned and later gets default
        // LinearLayout parameters from addView.
        View view = inflater.inflate(R.layout.item_case_cost,null,false);

        // Brand and size are joined with no separator: major_project "Floor", brand "A" and size
        // "600" give "Floor（A600）".
        String title = detail.major_project + "（"+detail.brand + detail.size + "）";
        // For example, price 120 and num 3 give "￥120*3".
        String count = "￥" + detail.price + "*" + detail.num ;

        ((TextView)view.findViewById(R.id.textView14)).setText(title);
        ((TextView)view.findViewById(R.id.textView16)).setText(detail.buy_mode);
        ((TextView)view.findViewById(R.id.textView17)).setText(count);

        // Hides the divider under the final row only.
        if(last){
            view.findViewById(R.id.line_stoke).setVisibility(View.GONE);
        }

        return view;
    }

}
