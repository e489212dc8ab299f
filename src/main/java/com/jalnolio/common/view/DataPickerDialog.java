/*
 * Builds the whole dialog in the constructor: it inflates the layout, sets both pickers to the
 * current date and time in 24-hour view, and wires the two buttons. Because of this, the with*
 * methods can change text and callbacks before show, and they chain because each returns this.
 * onCreate only stretches the window. OK reads both pickers into one epoch time, while Cancel and
 * the back key report through separate callbacks.
 */
package com.jalnolio.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.R;

import java.util.Calendar;

/**
 * Full-screen dialog for picking a date and time. On OK the clicked view gets
 * the chosen time in milliseconds as its tag.
 */
public class DataPickerDialog extends Dialog implements
        DialogInterface {

    private View mDialogView;
    private View.OnClickListener onClickListener;
    /**
     * This is the nested OnCancelListener declared below, not the DialogInterface one, and only
     * onBackPressed calls it.
     */
    private DataPickerDialog.OnCancelListener listener;
    private TimePicker timePicker;
    private Button btnOk;
    private Button btnCancle;
    private DatePicker datePicker;


    /**
     * When true, OK dismisses the dialog before calling the listener; withCancle(false) keeps the
     * dialog open after OK.
     */
    private boolean isCancle=true;


    public DataPickerDialog(Context context) {
        super(context);
        init(context);
    }

    public DataPickerDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public static DataPickerDialog newInstance(Context context) {
        // newInstance uses the dialog_untran theme and returns a new dialog each time.
        return new DataPickerDialog(context, R.style.dialog_untran);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changing the layout params after super.onCreate makes the dialog fill the screen in both
        // directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    private void init(final Context context) {

        mDialogView = View.inflate(context, R.layout.lib_view_nifty_data_dialog, null);

        setContentView(mDialogView);


        btnCancle = (Button)mDialogView.findViewById(R.id.btnCancle);
        btnOk = (Button)mDialogView.findViewById(R.id.btnOk);
        datePicker = (DatePicker)mDialogView.findViewById(R.id.datePicker);
        timePicker = (TimePicker)mDialogView.findViewById(R.id.timePicker);

        // One Calendar snapshot seeds both pickers, so they start at the same moment.
        Calendar c = Calendar.getInstance();

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        //监听小时:分钟的变化
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {

            }
        });
        //初始化
        datePicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismiss runs before the callback, so the dialog is already closing when the
                // callback runs.
                dismiss();

                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isCancle) {
                    dismiss();
                }

                // The tag is set only when an OK listener exists, so the chosen time reaches the
                // caller only through that listener.
                if (onClickListener != null) {

                    // Seconds and milliseconds are cleared, so picking 10:30 yields 10:30:00.000.
                    // DatePicker months are 0-based, matching Calendar.MONTH.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(datePicker.getYear(),datePicker.getMonth(),
                            datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Stored as an autoboxed Long; the listener reads it back with getTag on the
                    // clicked view.
                    v.setTag(calendar.getTimeInMillis());

                    onClickListener.onClick(v);
                }

            }
        });

        }

    /**
     * Works before show because the constructor has already inflated the buttons.
     */
    public DataPickerDialog withBtnCancleText(CharSequence text) {
        btnCancle.setText(text);
        return this;
    }

    public DataPickerDialog withBtnOKText(CharSequence text) {
        btnOk.setText(text);
        return this;
    }


    private View.OnClickListener cancelClickListener;
    public DataPickerDialog withBtnCancelClick(View.OnClickListener click) {
        cancelClickListener = click;
        return this;
    }

    public DataPickerDialog withBtnOkClick(View.OnClickListener click) {
        onClickListener = click;
        return this;
    }

    public DataPickerDialog withCancle(boolean isCancle) {
        this.isCancle=isCancle;
        return this;
    }

    /**
     * Hides the button only; its click listener stays set.
     */
    public DataPickerDialog withCancleGone() {
        btnCancle.setVisibility(View.GONE);
        return this;
    }

    public DataPickerDialog withCancelListener(OnCancelListener listener) {
        this.listener = listener;
        return this;
    }

    public static interface OnCancelListener {
        void onCancel();
    }

}
