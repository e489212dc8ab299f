/*
 * Builds a read-only vertical summary of one room's quotation and keeps its running cost. After
 * setData, getAddedDataView inflates a header row with the category, then one detail row per
 * service separated by 1-pixel lines. It then writes the sum of material and service expenses into
 * the header's price field. getDetailView renders each row and adds price times count to the
 * matching total, so getTotalExpense has a value only after getAddedDataView. The inflating
 * methods use mInflater, which only the (Context) and (Context, String) constructors set.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.view.quotation.model.MaterialModel;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

public class QuotationItemView extends LinearLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private View itemView;
    private QuoDataModel.QuotationModel mData;
    /**
     * Running sums that are only ever added to; totalExpense is their sum, taken at the end of
     * getAddedDataView.
     */
    private float materialExpense, serviceExpense, totalExpense;
    private TextView tv_service_price, tv_room_price;
    /**
     * Compared only against "3511" in getDetailView; this default stays when the two-argument
     * constructor is not used.
     */
    private String quoId = "1211";

    /**
     * 在布局中申明时需要添加的
     *
     * @param context
     * @param attrs
     */
    public QuotationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public QuotationItemView(Context context, String quoId) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setOrientation(LinearLayout.VERTICAL);
        this.quoId = quoId;
    }

    public QuotationItemView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setOrientation(LinearLayout.VERTICAL);
    }

    /*设置报价数据数据*/
    public void setData(QuoDataModel.QuotationModel mData) {
        this.mData = mData;
    }

    /*添加第一层的布局*/
    public void addHeadView() {
        // Keeps tv_room_price, which getAddedDataView fills once all rows are added.
        itemView = mInflater.inflate(R.layout.item2_quotation_list, null);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_roomname);
        tv_room_price = (TextView) itemView.findViewById(R.id.tv_room_price);
        titleView.setText(mData.category);
        this.addView(itemView);
    }

    /*添加第二层的布局*/
    public void addSecondView(String unit) {
        itemView = mInflater.inflate(R.layout.item3_quotation_list, null);
        tv_service_price = (TextView) itemView.findViewById(R.id.tv_service_price);
        TextView tv_service = (TextView) itemView.findViewById(R.id.tv_service);
        tv_service.setText(unit);
        this.addView(itemView);
    }

    /**
     * * 数据格式转换 保留两位小数位
     */
    public String formPrice(float price) {
        // Always two decimals, half-up, no grouping, with the default locale's separator: 1234.5
        // gives "1234.50" and 0 gives "0.00".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(price);
    }

    /*将集合的数据适配到界面*/
    public QuotationItemView getAddedDataView() {
        QuotationItemView view = this;
        addHeadView();
        ArrayList<ServiceModel> serviceModels = mData.services;
        if (serviceModels != null) {
            // Dividers go only between services; the line after the loop closes the block even
            // when there are no services.
            for (int i = 0; i < serviceModels.size(); i++) {
                view.addView(getDetailView(serviceModels.get(i), 0));
                if (i != serviceModels.size() - 1) {
                    view.addView(getLineView(Color.parseColor("#d9d9d9")));
                }
            }
        }
        view.addView(getLineView(Color.parseColor("#d9d9d9")));

        // 空间费用 = 材料费用 + 服务费用
        totalExpense = (materialExpense + serviceExpense);
        tv_room_price.setText(formPrice(totalExpense) + "元");
        return view;
    }

    /*得到低层的View*/
    public View getDetailView(Object o, int pos) {

        itemView = mInflater.inflate(R.layout.item1_quotation_list, null);
        TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        TextView tv_area = (TextView) itemView.findViewById(R.id.tv_area);
        // Changes tv_detail's own layout params in place to drop the left margin; both branches
        // set them back on the view.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv_detail.getLayoutParams();
        lp.leftMargin = 0;
        // pos 0 treats o as a ServiceModel; any other value casts it to MaterialModel.
        switch (pos) {
            case 0:
                ServiceModel serviceItem = (ServiceModel) o;
                tv_title.setVisibility(GONE);
                tv_detail.setLayoutParams(lp);
                // Turns full-width parentheses into ASCII ones and strips ideographic and ASCII
                // spaces from the name.
                tv_detail.setText(serviceItem.name.replace("（", "(").replace("）", ")").replace("　", "").replace(" ", "").replace("　", ""));
                // Quantity units show the count truncated, so 2.5 appears as "2". A zero count
                // shows "0", and other counts get two decimals, so 12.5 appears as "12.50".
                if (MeasureConfig.quantityUnits.contains(serviceItem.unit)) {
                    tv_area.setText((int)serviceItem.count + serviceItem.unit);
                }else if (serviceItem.count ==0){
                    tv_area.setText("0" +serviceItem.unit);
                }else {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    numberFormat.setMinimumFractionDigits(2);
                    numberFormat.setRoundingMode(RoundingMode.HALF_UP);
                    numberFormat.setGroupingUsed(false);
                    tv_area.setText(numberFormat.format(serviceItem.count) + serviceItem.unit);
                }
                float ser_price;
                // For quoId "3511" the unit price includes material_price. Example: price 30,
                // material_price 20 and count 2.5 show "50.00元" and add 125 to serviceExpense. The
                // untruncated count is used even when the row shows it as an integer.
                if (quoId.equals("3511")) {
                    ser_price = serviceItem.price + serviceItem.material_price;
                } else {
                    ser_price = serviceItem.price;
                }

                tv_price.setText(formPrice(ser_price) + "元");
                serviceExpense += ser_price * serviceItem.count;
                break;

            default:
                MaterialModel materialItem = (MaterialModel) o;
                tv_title.setVisibility(GONE);
                tv_detail.setLayoutParams(lp);
                tv_detail.setText(materialItem.name);
                // Shows the count as raw float text, e.g. "3.0" followed by the unit.
                tv_area.setText(materialItem.count + materialItem.unit);
                float price = materialItem.price;
                tv_price.setText(formPrice(price)
                        + "元");
                materialExpense += price * materialItem.count;
                break;
        }
        return itemView;
    }

    /*分割线*/
    public View getLineView(int color) {
        View lineView = new View(mContext);
        // One pixel tall, spanning the full width.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineView.setLayoutParams(lp);
        lineView.setBackgroundColor(color);

        return lineView;
    }

    /**
     * 得到原始花费
     */
    public float getTotalExpense() {
        return totalExpense;
    }
}
