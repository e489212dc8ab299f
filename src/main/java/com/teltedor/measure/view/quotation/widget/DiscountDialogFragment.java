/*
 * Bottom-anchored dialog listing discount and tax entries in two list views inside a scroll view,
 * with each rate editable in place. onCreateDialog inflates and binds the views, onActivityCreated
 * stores the context rows inflate with, and onResume builds fresh adapters filled with default
 * entries. Each row checks its value when the field loses focus, rounding it and restoring the
 * earlier text if it is out of range. The cancel and OK buttons report to an optional
 * EditQuoListener and close the dialog.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.view.quotation.adapter.BaseListAdapter;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.widget.NoScrollListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * 折扣/税对话框
 */

public class DiscountDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated and used by the row adapter to inflate rows, so rows must not be
     * built before that callback.
     */
    private Context mContext;

    private View mRootView;
    private NoScrollListView mTaxListView,mDiscountListView;
    private TextView mNoTaxview,mNoDiscountView;
    private TextView mCancelView,mOkView;

    private QuoDiscountAdapter mTaxAdapter ,mDiscountAdapter;
    private EditQuoListener editQuoListener;
    ScrollView mScrollView;

    public static DiscountDialogFragment newInstance() {
        return new DiscountDialogFragment();
    }

    public DiscountDialogFragment() {
    }

    /**
     * Needs mRootView, so it is called from onCreateDialog after inflation; both buttons route to
     * onClick.
     */
    public void initView(){
        mCancelView = (TextView) mRootView.findViewById(R.id.tv_material_cancel);
        mOkView = (TextView) mRootView.findViewById(R.id.tv_material_ok);

        mTaxListView = (NoScrollListView) mRootView.findViewById(R.id.tax_list_view);
        mDiscountListView = (NoScrollListView) mRootView.findViewById(R.id.discount_list_view);
        mNoTaxview = (TextView) mRootView.findViewById(R.id.no_tax_tv);
        mNoDiscountView = (TextView) mRootView.findViewById(R.id.no_discount_tv);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.quo_dialog_scroll_view);
        mCancelView.setOnClickListener(this);
        mOkView.setOnClickListener(this);
    }

    // 折扣须在 (0, 10) 内，税率须在 (0, 100) 内
    final boolean checkRang(float data,int type){
        // Any type other than 0 or 1 passes unchecked. Bounds are exclusive: a discount of 10 or a
        // tax of 0 is rejected, while 9.5 and 0.1 pass.
        if(type == 0){
            if(data<=0||data>=10) return false;
        }

        if(type == 1){
            if(data<=0||data>=100) return false;
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel notifies the listener before hiding the keyboard and dismissing; OK below
        // dismisses first and notifies afterwards, always with an empty string.
        if (id == R.id.tv_material_cancel) {
            if (editQuoListener != null) {
                editQuoListener.onCancel();
            }

            DensityUtil.hideSoftInput(getActivity());
            this.dismiss();
        } else if (id == R.id.tv_material_ok) {

            //暂不修改
            DensityUtil.hideSoftInput(getActivity());
            this.dismiss();
            if (editQuoListener != null) {
                editQuoListener.onOk("");
            }
        }
    }

    /**
     * Callbacks for the two buttons; onClick passes onOk an empty string.
     */
    public interface EditQuoListener {
        void onCancel();

        void onOk(String data);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mRootView = inflater.inflate(R.layout.fragment_discount_dialog, null);
        final Dialog dialog = new Dialog(getActivity(),R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mRootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Anchoring the window to the bottom at full width makes the dialog sit along the bottom
        // edge of the screen.
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        // Views are bound here rather than in onCreateView, so they exist before onResume attaches
        // adapters.
        initView();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adapters and their data are rebuilt on every resume, so returning to the foreground
        // shows the defaults again.
        mDiscountAdapter = new QuoDiscountAdapter(getContext());
        mTaxAdapter = new QuoDiscountAdapter(getContext());

        mDiscountListView.setAdapter(mDiscountAdapter);
        mTaxListView.setAdapter(mTaxAdapter);

        List<ChargeListData.Discount> discounts = new ArrayList<>();
        for(int i=0;i<3;i++){       //暂时模拟数据
            discounts.add(ChargeListData.Discount.getDefaultDiscount());
        }

        List<ChargeListData.Discount> taxes = new ArrayList<>();
        for(int i=0;i<2;i++){       //暂时模拟数据
            taxes.add(ChargeListData.Discount.getDefaultTax());
        }

        mTaxAdapter.changeData(taxes);
        mDiscountAdapter.changeData(discounts);

        // Deferred by 50 ms so the scroll to the top runs after the freshly filled lists are laid
        // out; the Handler is created on the main thread and posts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        }, 50);

    }

    /**
     * Optional; without a listener the buttons still hide the keyboard and dismiss.
     */
    public void setEditQuoListener(final EditQuoListener editQuoListener) {
        this.editQuoListener = editQuoListener;
    }

    public class QuoDiscountAdapter extends BaseListAdapter<ChargeListData.Discount> {
        public QuoDiscountAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new row caches its three views in its tag, and a recycled row
            // reuses them.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.quo_discount_dialog_item,null);

                holder.nameView = (TextView) convertView.findViewById(R.id.quo_discount_name_view);
                holder.valueView = (EditText) convertView.findViewById(R.id.quo_discount_value_view);
                holder.unitView = (TextView) convertView.findViewById(R.id.quo_discount_unit_view);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ChargeListData.Discount item = this.getItem(position);
            // A null item leaves the recycled row's previous texts in place.
            if(item!=null){
                holder.nameView.setText(item.name);
                // rate + "" prints the float form, so a rate of 9 shows as 9.0.
                holder.valueView.setText(item.rate+"");

                if(item.type == 0){
                    holder.unitView.setText("折");
                }else if(item.type ==1){
                    holder.unitView.setText("%");
                }
            }

            // Captured after the texts are set, so it holds the value just bound for this row and
            // is what invalid input resets to.
            final String oldData = holder.valueView.getText().toString();
            // The listener is replaced on every bind, so it always refers to the item currently
            // shown in this row.
            holder.valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText editText = (EditText) v;
                        String data = editText.getText().toString();

                        try {
                            // Empty or non-numeric text throws here and is handled by the catch
                            // below, which shows the error toast and restores oldData.
                            float num = Float.parseFloat(data);
                            // US symbols keep the decimal separator a dot, so Float.parseFloat can
                            // read the formatted text back in any locale.
                            DecimalFormat decimaFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            DecimalFormat decimaFormat2 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

                            // The sign is dropped, discounts keep one decimal and taxes two: -9.46
                            // as a discount becomes 9.5, 3.141 as a tax becomes 3.14, and 0.04 as
                            // a discount rounds to 0 and is then rejected by checkRang.
                            if (item.type == 0) {
                                String formate = decimaFormat2.format(Math.abs(num));
                                num = Float.parseFloat(formate);
                            } else if (item.type == 1) {
                                String formate = decimaFormat.format(Math.abs(num));
                                num = Float.parseFloat(formate);
                            }

                            // Accepted values are written back in float form, e.g. 9.5; the item's
                            // rate field is left unchanged.
                            if (DiscountDialogFragment.this.checkRang(num, item.type)) {
                                editText.setText(num + "");
                            } else {
                                Toast.makeText(DiscountDialogFragment.this.getContext(), "输入数据有误", Toast.LENGTH_SHORT).show();
                                editText.setText(oldData);
                            }
                        } catch (Exception e) {
                            Toast.makeText(DiscountDialogFragment.this.getContext(), "输入数据有误", Toast.LENGTH_SHORT).show();
                            editText.setText(oldData);
                        }

                    } else {
                        //获得焦点时将光标移到末尾
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Resetting the text to itself and then selecting at its length
                                // puts the cursor after the last character; running 2 ms later
                                // lets the focus change finish first.
                                EditText editText = (EditText) v;
                                editText.setText(editText.getText().toString());
                                Editable etext = editText.getText();
                                Selection.setSelection(etext, etext.length());
                            }
                        }, 2);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's name, value and unit views so recycled rows skip findViewById.
         */
        class ViewHolder{
            TextView nameView,unitView;
            EditText valueView;
        }
    }
}
