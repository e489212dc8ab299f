/*
 * Shows a non-cancelable dialog for entering one service fee value, with the title, hint and
 * allowed range chosen by an integer type. newInstance stores the type and the current value in
 * the arguments, and onCreate reads them into type and oldExpense. onCreateDialog inflates the
 * layout, and then initView and setData fill in the title and either the current value or a hint.
 * On confirm the text is checked by checkInput, parsed again and passed to
 * TaxInputListener.onConfirm before the dialog closes.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InputTaxFragment extends DialogFragment implements OnClickListener {
    private View rootView;
    private Dialog mDialog;
    private TaxInputListener mTaxInputListener;
    private float oldExpense;
    private Button btn_confirm;
    private EditText et_input_rate;
    private ImageView iv_close;
    private TextView tv_title;


    /**
     * Type codes that choose the title. SERVICE_GZ also selects the percent hint and the smaller
     * range in checkInput.
     */
    public final static int SERVICE_JL = 1;
    public final static int SERVICE_GZ = 2;
    public final static int SERVICE_PT = 3;
    /**
     * setData reads these while the dialog is built, so changes made after onCreateDialog do not
     * reach the title.
     */
    public String gzTitle = "工长星级服务费";
    public String ptTitle = "平台服务费";
    public String jltitle = "监理服务费";

    /**
     * Stays SERVICE_JL when the fragment has no arguments.
     */
    private int type = 1;

    /**
     * Only price is examined. Returns true when the text parses and its rounded value is in range;
     * every other outcome shows a toast and returns false.
     */
    private boolean checkInput(String dis, String price) {
        float expense = 0;
        boolean b = false;
        if (TextUtils.isEmpty(price) || "".equals(price)) {
            Toast.makeText(MeasureApi.mContext, "请输入服务费", Toast.LENGTH_SHORT).show();
        } else {
            try {
                expense = Float.parseFloat(price);
                // Locale.US symbols make the formatted text use a dot as the decimal separator, so
                // parseFloat can read it back whatever the device locale.
                DecimalFormat fnum = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                // The range check uses the value rounded to two decimals. For example, 3.14159
                // is checked as 3.14.
                float f = Float.parseFloat(fnum.format(expense));
                // SERVICE_GZ allows values from 0 up to but not including 100, so 99.999 rounds to
                // 100 and is rejected. Other types allow 0 through 1000000 inclusive.
                if (type == SERVICE_GZ) {
                    if (f < 0 || f >= 100) {
                        Toast.makeText(MeasureApi.mContext, "输入数值超出范围(0-100)", Toast.LENGTH_SHORT).show();
                        return b;
                    }
                } else {
                    if (f < 0 || f > 1000000) {
                        Toast.makeText(MeasureApi.mContext, "输入数值超出范围(0-1000000)", Toast.LENGTH_SHORT).show();
                        return b;
                    }

                }
                b = true;
            } catch (Exception e) {
                Toast.makeText(MeasureApi.mContext, "输入数值有误！", Toast.LENGTH_SHORT).show();
            }
        }

        return b;
    }

    private void initView() {
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        btn_confirm.setOnClickListener(this);
        et_input_rate = (EditText) rootView.findViewById(R.id.et_input_rate);
        setData();

    }


    /**
     * The value is shown in the field when it is 0 or more, and a negative value makes setData
     * show a hint instead.
     */
    public static InputTaxFragment newInstance(int type, float value) {
        InputTaxFragment frag = new InputTaxFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putFloat("value", value);
        frag.setArguments(args);
        return frag;
    }

    private void setData() {
        switch (type) {
            case SERVICE_JL:
                tv_title.setText(jltitle);
                break;
            case SERVICE_GZ:
                tv_title.setText(gzTitle);
                break;
            case SERVICE_PT:
                tv_title.setText(ptTitle);
                break;
            default:
                break;
        }
        // For example, newInstance(SERVICE_GZ, -1) gives an empty field with the percent hint,
        // while newInstance(SERVICE_PT, 12.5f) shows 12.5.
        if (oldExpense >= 0f) {
            et_input_rate.setText(String.valueOf(oldExpense));
        } else {
            if (type == 2) {
                et_input_rate.setHint("请输入服务费(%)");
            } else {
                et_input_rate.setHint("请输入服务费(元)");

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (null != mTaxInputListener) {
                    mTaxInputListener.onCancer();
                }
                mDialog.dismiss();
                break;
            case R.id.btn_confirm:
                String value = et_input_rate.getText().toString();
                if (checkInput("", value)) {
                    // The listener receives the value as typed, not the two-decimal value that
                    // checkInput tested. The dialog is dismissed only when a listener is set.
                    float floatValue = Float.parseFloat(value);
                    if (null != mTaxInputListener) {
                        mTaxInputListener.onConfirm(floatValue);
                        mDialog.dismiss();
                    }
                }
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
            oldExpense = args.getFloat("value");
            type = (Integer) args.get("type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        rootView = mInflater.inflate(R.layout.layout_quo_tax, null);
        initView();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        mDialog = builder.create();
        // Back presses and outside touches do not close the dialog, which leaves the close icon
        // and an accepted confirm as its only ways out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setTaxInputListener(TaxInputListener taxInputListener) {
        this.mTaxInputListener = taxInputListener;
    }

    public interface TaxInputListener {
        public void onConfirm(float newTaxRate);

        public void onCancer();
    }
}
