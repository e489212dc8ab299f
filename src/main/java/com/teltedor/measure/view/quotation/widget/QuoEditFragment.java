/*
 * Shows a bottom-anchored, full-width dialog in which the user edits one number next to a unit
 * label and returns it through EditQuoListener. newInstance(count, unit) stores both values in the
 * arguments. onCreateDialog inflates the layout and binds the buttons through initView. The later
 * onActivityCreated reads the arguments, fills the field, raises the keyboard and, for quantity
 * units, strips any dot as it is typed. OK validates and rounds the value, then hands it on as a
 * string; both buttons hide the keyboard and dismiss, and setViewInputType works only once
 * onCreateDialog has created mCountView.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.DensityUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class QuoEditFragment extends DialogFragment implements View.OnClickListener {
    private View mRootView;
    private TextView mCancelView, mOkView, mUnitView;
    EditText mCountView;
    private Context mContext;
    /**
     * Stays 0 when the fragment comes from the no-argument newInstance, since no arguments are
     * then read.
     */
    private float mCount;
    String mUnit;

    /**
     * May be null; the OK button then does nothing at all, while Cancel still hides the keyboard
     * and dismisses.
     */
    private EditQuoListener editQuoListener;

    public static QuoEditFragment newInstance() {
        return new QuoEditFragment();
    }

    public static QuoEditFragment newInstance(float count, String unit) {
        QuoEditFragment editFragment = new QuoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("count", count);
        bundle.putString("unit", unit);
        editFragment.setArguments(bundle);
        return editFragment;
    }

    /**
     * Reads from mRootView, so it can only run from onCreateDialog after the inflate.
     */
    public void initView() {
        mCancelView = (TextView) mRootView.findViewById(R.id.tv_material_cancel);
        mOkView = (TextView) mRootView.findViewById(R.id.tv_material_ok);
        mCountView = (EditText) mRootView.findViewById(R.id.quo_edit_cout);
        mUnitView = (TextView) mRootView.findViewById(R.id.quo_edit_unit);
        mCancelView.setOnClickListener(this);
        mOkView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCount = bundle.getFloat("count");
            mUnit = bundle.getString("unit");
        }

        // Posts the focus request and keyboard toggle to the main thread's queue with a 30 ms
        // delay instead of doing them inside this callback; the keyboard is toggled, not shown
        // outright.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountView.setFocusable(true);
                mCountView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 30);

        if (MeasureConfig.quantityUnits.contains(mUnit)) {
            // Quantity units show the count truncated to an integer, so 3.7 appears as "3". Other
            // units show the float text, so 2.5 appears as "2.5" and 3 as "3.0".
            int count = (int)mCount;
            mCountView.setText(count+"");
        } else {
            mCountView.setText(mCount + "");
        }
        mUnitView.setText(mUnit);
        mCountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes every dot from the text, so typing "12.5" leaves "125". The setText call
                // fires this watcher again, but the second pass finds no dot and stops.
                if (MeasureConfig.quantityUnits.contains(mUnit)) {
                    String tmp = mCountView.getText().toString();
                    int n = tmp.indexOf(".");
                    if (n >= 0) {
                        tmp = tmp.replace(".", "");
                        mCountView.setText(tmp);
                        //把光标移到末尾
                        mCountView.setSelection(tmp.length());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_material_cancel:
                if (editQuoListener != null) {
                    editQuoListener.onCancel();
                }
                // Hides the keyboard first, then closes the dialog; onCancel has already been
                // called by this point.
                DensityUtil.hideSoftInput(getActivity());
                dismiss();

                break;
            case R.id.tv_material_ok:
                if (editQuoListener != null) {
                    String value = mCountView.getText().toString();
                    // Empty text and text that Float.parseFloat rejects both show the same toast
                    // and keep the dialog open.
                    if ("".equals(value)){
                        Toast.makeText(getContext(), "请输入数据",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    float d;
                    try {
                        d = Float.parseFloat(value);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "请输入数据",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The bound is on the magnitude: 10000 and -10000 pass, while 10000.5 is
                    // refused.
                    if (Math.abs(d)>10000){
                        Toast.makeText(getContext(), "输入数据过大,重新输入",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Rounds the magnitude to at most one decimal with DecimalFormat's default
                    // half-even mode. US symbols keep the separator '.', so the text parses back
                    // and the sign is dropped. Example: -2.04 becomes "2", then 2.0, and the
                    // listener receives "2.0"; 3.46 becomes "3.5".
                    DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                    String len = decimalFormat.format(Math.abs(d));//format 返回的是字符串
                    d = Float.parseFloat(len);
                    // A zero result is sent as "0" rather than the float text "0.0".
                    if (d==0){
                        editQuoListener.onOk("0");
                    }else {
                        editQuoListener.onOk(d + "");
                    }
                    DensityUtil.hideSoftInput(getActivity());
                    dismiss();
                }

                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 获取Dialog布局
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_quo_edit, null);

        // 设置Dialog样式
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mRootView);

        // Back press and taps outside close the dialog without calling onCancel on the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);          //点击外部消失
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width pins the dialog to the foot of the screen across
        // its full width.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        initView();
        return dialog;
    }

    public void setEditQuoListener(EditQuoListener editQuoListener) {
        this.editQuoListener = editQuoListener;
    }

    /**
     * Quantity units switch to digits only and reset the text to the truncated mCount. Area units
     * also allow a decimal point, and any other unit leaves the input type as it was.
     */
    public void setViewInputType(String unit) {
        if (MeasureConfig.quantityUnits.contains(unit)) {
            mCountView.setInputType(InputType.TYPE_CLASS_NUMBER);
            int a = (int)mCount;
            mCountView.setText(a+"");
        } else if (MeasureConfig.areaUnit.contains(unit)) {
            mCountView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * onOk receives the rounded, non-negative value as text; onCancel fires only from the Cancel
     * button.
     */
    public interface EditQuoListener {

        public void onOk(String count);

        public void onCancel();
    }
}
