/*
 * Keeps an EditText to at most max characters and shows the count as "(n/max)" in a TextView.
 */
package com.jalnolio.c.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnolio.hive.util.ToastUtil;

/**
 * Counts what is typed into an input as "(n/max)" and keeps it to max characters.
 */
public class AmountTextWatcher implements TextWatcher {

    private final TextView counter;
    private final int max;
    private final EditText editText;
    private final Context context;

    public AmountTextWatcher(TextView counter, int max, EditText editText, Context context) {
        this.counter = counter;
        this.max = max;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text beyond max is cut off, the cursor moves to the end, and a toast is shown. Cutting
        // the text calls this method again, and that second pass only refreshes the counter. With
        // max 10 and 14 characters pasted, characters 10 to 13 go and the counter reads "(10/10)".
        if (s.length() > max) {
            s.delete(max, s.length());
            editText.setSelection(max);
            ToastUtil.showLongToast(context, "最多输入" + max + "字");
        }
        counter.setText("(" + s.length() + "/" + max + ")");
    }
}
