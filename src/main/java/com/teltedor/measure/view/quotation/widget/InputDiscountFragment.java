/*
 * Shows a non-cancelable dialog where the user sets either a fixed price or a discount rate
 * against an original amount, checks the entry and reports the result through
 * DiscountInputListener. newInstance stores the original amount in the arguments, and onCreate
 * reads it back into oldExpense. onCreateDialog inflates the layout, wires the views in initView
 * and keeps the dialog in mDialog so onClick can dismiss it. The radio buttons are kept mutually
 * exclusive by hand in onClick, which also swaps which input field and unit label are visible.
 * Confirm runs checkInput, which both validates and notifies the listener, and the dialog closes
 * only when it returns true.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;

public class InputDiscountFragment extends DialogFragment implements OnClickListener {

    private View rootView;
    private Dialog mDialog;
    private DiscountInputListener mDiscountInputListener;
    /**
     * Upper bound for a fixed price, read from the arguments in onCreate. It stays 0 when no
     * arguments are set, and then only a price of 0 passes checkInput.
     */
    private float oldExpense;
    private Button btn_confirm;
    private EditText et_input_discount1, et_input_discount2;
    private ImageView iv_close;
    private RadioButton radio_btn1, radio_btn2;
    private TextView tv_yuan, tv_zhe;
    /**
     * Passed as the type argument of onConfirm, so the listener knows which of its two numbers
     * holds the value.
     */
    private static final int TYPE_DISCOUNT = 0;
    private static final int TYPE_YIKOU = 1;

    /**
     * Validates the field that belongs to the checked radio button and, on success, also calls the
     * listener, so callers must not notify it again. Each failure shows a toast and returns false
     * without touching the listener.
     */
    private boolean checkInput() {
        String dis = et_input_discount2.getText().toString();
        String price = et_input_discount1.getText().toString();
        float discount = 0;
        float expense = 0;
        if (radio_btn2.isChecked()) {
            if ("".equals(dis)) {
                Toast.makeText(MeasureApi.mContext, "请输入折扣！", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                try {
                    discount = Float.parseFloat(dis);
                } catch (Exception e) {
                    Toast.makeText(MeasureApi.mContext, "输入有误！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The rate must lie strictly between 0 and 10. For example, 8.5 passes, while 0
                // and 10 are both rejected.
                if (discount <= 0 || discount >= 10) {
                    Toast.makeText(MeasureApi.mContext, "您输入的折扣有误！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        if (radio_btn1.isChecked()) {
            if ("".equals(price)) {
                Toast.makeText(MeasureApi.mContext, "请输入一口价！", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                try {
                    expense = Float.parseFloat(price);
                } catch (Exception e) {
                    Toast.makeText(MeasureApi.mContext, "输入有误！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // A price equal to oldExpense is accepted. Negative values and values above it are
                // rejected.
                if (expense < 0) {
                    Toast.makeText(MeasureApi.mContext, "输入有误！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (expense > oldExpense) {
                    Toast.makeText(MeasureApi.mContext, "超出原价，请重设！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // One of the two numbers is filled and the other is sent as 0. With neither button
        // checked, onCancer is called and true is still returned, so the dialog closes.
        if (null != mDiscountInputListener) {
            if (radio_btn1.isChecked()) {
                mDiscountInputListener.onConfirm(0, expense, TYPE_YIKOU);
            } else if (radio_btn2.isChecked()) {
                mDiscountInputListener.onConfirm(discount, 0, TYPE_DISCOUNT);
            } else {
                mDiscountInputListener.onCancer();
            }
        }
        return true;
    }

    private void initView() {
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        radio_btn1 = (RadioButton) rootView.findViewById(R.id.radio_btn1);
        radio_btn2 =
                (RadioButton) rootView.findViewById(R.id.radio_btn2);
        radio_btn1.setOnClickListener(this);
        radio_btn2.setOnClickListener(this);
        et_input_discount1 = (EditText) rootView.findViewById(R.id.et_input_discount1);
        et_input_discount2 = (EditText) rootView.findViewById(R.id.et_input_discount2);
        tv_zhe = (TextView) rootView.findViewById(R.id.tv_zhe);
        tv_yuan = (TextView) rootView.findViewById(R.id.tv_yuan);
        // Starts in fixed-price mode. INVISIBLE, unlike GONE, keeps the hidden views' space in the
        // layout.
        radio_btn1.setChecked(true);
        et_input_discount2.setVisibility(View.INVISIBLE);
        tv_zhe.setVisibility(View.INVISIBLE);
        et_input_discount1.setSelection(et_input_discount1.getText().toString().length());

    }

    /**
     * Passing the amount through the arguments lets onCreate read it back even when the system
     * recreates the fragment.
     */
    public static InputDiscountFragment newInstance(float oldExpense) {
        InputDiscountFragment frag = new InputDiscountFragment();
        Bundle args = new Bundle();
        args.putFloat("oldExpense", oldExpense);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The listener may be null, and the dialog is dismissed either way.
                if (null != mDiscountInputListener) {
                    mDiscountInputListener.onCancer();
                }
                mDialog.dismiss();
                break;
            case R.id.btn_confirm:
                // Invalid input leaves the dialog open so the user can correct it after the toast.
                if (checkInput()) {
                    mDialog.dismiss();
                }

                break;
            case R.id.radio_btn1:
                if (radio_btn2.isChecked()) {
                    radio_btn2.setChecked(false);
                }
                et_input_discount1.setVisibility(View.VISIBLE);
                tv_yuan.setVisibility(View.VISIBLE);
                tv_zhe.setVisibility(View.INVISIBLE);
                et_input_discount2.setVisibility(View.INVISIBLE);
                // Enabling and focusing the newly shown field, then moving the cursor to the end,
                // lets the user continue typing there.
                et_input_discount1.setEnabled(true);
                et_input_discount1.setFocusable(true);
                et_input_discount1.setFocusableInTouchMode(true);
                et_input_discount1.requestFocus();
                et_input_discount1.setSelection(et_input_discount1.getText().toString().length());
                break;
            case R.id.radio_btn2:
                if (radio_btn1.isChecked()) {
                    radio_btn1.setChecked(false);
                }
                et_input_discount2.setVisibility(View.VISIBLE);
                et_input_discount1.setVisibility(View.INVISIBLE);
                tv_yuan.setVisibility(View.INVISIBLE);
                tv_zhe.setVisibility(View.VISIBLE);
                et_input_discount2.setEnabled(true);
                et_input_discount2.setFocusable(true);
                et_input_discount2.setFocusableInTouchMode(true);
                et_input_discount2.requestFocus();
                et_input_discount2.setSelection(et_input_discount2.getText().toString().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            oldExpense = args.getFloat("oldExpense");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches do not close this dialog, so the close icon and an
        // accepted confirm are its only ways out.
        super.onCreateDialog(savedInstanceState);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        rootView = mInflater.inflate(R.layout.layout_quo_discount, null);
        initView();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener is held only in a field and not in the arguments, so it must be set again after
     * the fragment is recreated.
     */
    public void setDiscountInputListener(DiscountInputListener discountInputListener) {
        this.mDiscountInputListener = discountInputListener;
    }

    /**
     * 输入折扣/一口价的监听接口
     */
    public interface DiscountInputListener {
        /**
         * newDiscountRate is set for TYPE_DISCOUNT and newPrice for TYPE_YIKOU, and the other
         * value is 0. onCancer comes from the close icon, or from confirm when no mode is checked.
         */
        public void onConfirm(float newDiscountRate, float newPrice, int type);

        public void onCancer();
    }
}
