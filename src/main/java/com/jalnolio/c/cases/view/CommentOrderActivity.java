/*
 * Collects a name, phone number and city, checks them in commit, and sends an apply request
 * through CaseManager with the mode that showActivity put in the intent; on success it opens
 * CommentOrderResultActivity. A failed check switches that field to an error background and
 * colour, and the key, editor-action, focus and click listeners on each field switch it back as
 * soon as the user touches the field again. onCreate must call initWidget before initListener,
 * because the listeners read the fields that initWidget sets. A global layout listener on the
 * scroll view keeps the focused field above the soft keyboard, and onStop finishes the activity so
 * it does not stay alive once hidden.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.hive.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentOrderActivity extends BaseActivity {
    private ImageView ivBack;
    private EditText etName;
    private EditText etPhone;
    private EditText etCity;

    private Button btnOrder;
    private String mode;

    /**
     * Only applyMode is taken from the detail, under the "mode" key; commit reads it back with
     * getIntExtra, which yields 0 if the extra is absent or was stored as a different type.
     */
    public static void showActivity(Context aty, ForemanDetail detail) {
        Intent it = new Intent(aty, CommentOrderActivity.class);
        it.putExtra("mode", detail.applyMode);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order);
        // initData sits between the two and is empty, so nothing there depends on the widgets.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCity = (EditText) findViewById(R.id.et_city);
        btnOrder = (Button) findViewById(R.id.btn_order);

    }

    @Override
    public void initListener() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        etName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Restores the normal look that commit may have replaced with error styling;
                // returning false lets the EditText still run its own handling of the IME action.
                etName.setBackgroundResource(R.drawable.comment_order_input);
                etName.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etName.setTextColor(getResources().getColor(R.color.order_text_hint));
                Log.e("zw", "setOnEditorActionListener");
                return false;
            }
        });

        etPhone.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                etPhone.setBackgroundResource(R.drawable.comment_order_input);
                etPhone.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etPhone.setTextColor(getResources().getColor(R.color.order_text_hint));
                return false;
            }
        });

        // Catches key events such as hardware keys and delete; returning false leaves the key to
        // be typed normally.
        etName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                etName.setBackgroundResource(R.drawable.comment_order_input);
                etName.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etName.setTextColor(getResources().getColor(R.color.order_text_hint));
                Log.e("zw", "setOnKeyListener");
                return false;
            }
        });

        etPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                etPhone.setBackgroundResource(R.drawable.comment_order_input);
                etPhone.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etPhone.setTextColor(getResources().getColor(R.color.order_text_hint));
                return false;
            }
        });

        etCity.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                etCity.setBackgroundResource(R.drawable.comment_order_input);
                etCity.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etCity.setTextColor(getResources().getColor(R.color.order_text_hint));
                return false;
            }
        });

        // Acts only when focus arrives; losing focus leaves the styling alone.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("zw","setOnFocusChangeListener");
                if(hasFocus){
                    // Name and city reset only background and hint colour, because commit's
                    // empty-field errors change only the hint colour.
                    etName.setBackgroundResource(R.drawable.comment_order_input);
                    etName.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                }

            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Phone also resets text colour, because a failed format check in commit
                    // colours the typed text, not the hint.
                    etPhone.setBackgroundResource(R.drawable.comment_order_input);
                    etPhone.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                    etPhone.setTextColor(getResources().getColor(R.color.order_text_hint));
                }
            }
        });

        etCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etCity.setBackgroundResource(R.drawable.comment_order_input);
                    etCity.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                }
            }
        });

        // Covers tapping a field that already has focus, when no focus change fires.
        etName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("zw", "setOnClickListener");
                etName.setBackgroundResource(R.drawable.comment_order_input);
                etName.setHintTextColor(getResources().getColor(R.color.order_text_hint));

            }
        });
        etPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setBackgroundResource(R.drawable.comment_order_input);
                etPhone.setHintTextColor(getResources().getColor(R.color.order_text_hint));
                etPhone.setTextColor(getResources().getColor(R.color.order_text_hint));
            }
        });

        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCity.setBackgroundResource(R.drawable.comment_order_input);
                etCity.setHintTextColor(getResources().getColor(R.color.order_text_hint));
            }
        });



        // The cast relies on R.id.scroll being a ScrollView in activity_comment_order.
        controlKeyboardLayout(((ScrollView)findViewById(R.id.scroll)), this);

    }

    @Override
    public void initData() {

    }

    /**
     * Checks run in the order name, phone, city, and each failure returns at once, so one tap
     * flags at most one field. Name and city are not trimmed, so a value of only spaces passes;
     * phone is trimmed first.
     */
    private void commit() {
        String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            etName.setBackgroundResource(R.drawable.comment_order_input_error);
            etName.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            ToastUtil.showLongToast(this, "姓名输入有误");
            return;
        }

        // mainland mobile number: 11 digits starting with 13/14/15/17/18
        String regEx = "^1[34578][0-9]{9}$";
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            etPhone.setBackgroundResource(R.drawable.comment_order_input_error);
            etPhone.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            ToastUtil.showLongToast(this, "请输入正确的手机号码");
            return;
        }
        // matches() needs the whole string to fit: "13812345678" passes, "12812345678" fails on
        // its second digit and "138123456789" fails because it has twelve digits.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(phone);
        boolean isPhone = m.matches();
        // The field holds text at this point, so the text colour is changed rather than the hint
        // colour.
        if (!isPhone) {
            etPhone.setBackgroundResource(R.drawable.comment_order_input_error);
            etPhone.setTextColor(getResources().getColor(R.color.case_order_text_error));
            ToastUtil.showLongToast(this, "请输入正确的手机号码");
            return;
        }


        String city = etCity.getText().toString();
        if (TextUtils.isEmpty(city)) {
            etCity.setBackgroundResource(R.drawable.comment_order_input_error);
            etCity.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            ToastUtil.showLongToast(this, "请输入正确的城市");
            return;
        }
        // Converts the int extra to the string that apply takes, for example 2 becomes "2", and 0
        // if the extra was missing.
        mode = String.valueOf(getIntent().getIntExtra("mode", 0));

        // Fields are not cleared on success; the new screen covers this one, and onStop then
        // finishes it. onError shows the message through the application context.
        CaseManager.getInstance().apply(phone, name, mode, new SimpleListener<String>() {
            @Override
            public void onFinish(String s) {
                CommentOrderResultActivity.showActivity(CommentOrderActivity.this);
            }
            @Override
            public void onError(String message) {
                ToastUtil.showLongToast(getApplicationContext(), message);
            }
        });


    }

    // When the soft keyboard is shown, scroll so the focused view stays above it
    private void controlKeyboardLayout(final ScrollView root, final Activity context) {
        // The callback runs on every layout pass of the tree, including the passes caused by the
        // keyboard opening and closing and by this method's own scrolling.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                // The part of the root view below the visible frame is treated as covered by the
                // keyboard once it exceeds 100 pixels: with a root height of 1920 and a visible
                // bottom of 1200, heightDiff is 720.
                int heightDiff = screenHeight - r.bottom;
                if (heightDiff > 100) {
                    int[] location = new int[2];
                    View v = context.getCurrentFocus();
                    if (v != null) {
                        v.getLocationInWindow(location);
                        // gap is how far the focused view's bottom reaches past the visible
                        // bottom: a view at y 1100 with height 150 ends at 1250, so with the
                        // visible bottom at 1200 the view scrolls down by 50 more.
                        int gap = location[1] + v.getHeight() - r.bottom;
                        if (r.bottom < location[1] + v.getHeight()) {
                            root.scrollTo(0, root.getScrollY() + gap);
                        }
                    }
                } else {
                    // Any layout pass without the keyboard sends the scroll view back to the top.
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means leaving the screen, including going to the result screen,
        // removes the form.
        finish();
    }
}
