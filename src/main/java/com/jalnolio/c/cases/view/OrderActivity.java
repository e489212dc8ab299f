/*
 * Collects a name, phone and city for a quote request and sends it through CaseManager in one of
 * two modes, chosen by the launching intent. The title mode, started by the two-argument
 * showActivity, shows the title and submits with apply. The cart mode, started with foreman ids
 * and names, lists the chosen names and submits with commitOrder, then zeroes the app's order
 * count. commit checks the three fields in order and marks the first empty one, and the listeners
 * from initErrorMarkReset restore the normal background once the user touches that field again. A
 * layout listener on the scroll view keeps the focused field above the soft keyboard.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

/**
 * 案例预约
 */
public class OrderActivity extends Activity {

    /**
     * Cart-mode entry: ids goes unchanged to commitOrder and names fill the summary line. No title
     * extra is set, so the title branches in onCreate and commit stay off.
     */
    public static void showActivity(Context aty, String ids, ArrayList<String> names) {
        final Intent it = new Intent(aty, OrderActivity.class);
        it.putExtra("IDS", ids);
        it.putExtra("NAMES", names);
        it.putExtra("TIPS", "轻松登记, 免费获取报价");
        aty.startActivity(it);
    }

    /**
     * Title-mode entry: a non-empty title makes onCreate show the order hint instead of the
     * summary and makes commit use apply. No IDS or NAMES extras are set, so ids stays null and
     * the summary list starts empty.
     */
    public static void showActivity(Context aty, String title) {
        final Intent it = new Intent(aty, OrderActivity.class);
        it.putExtra("title", title);
        it.putExtra("TIPS", "轻松登记, 免费获取3份报价");
        aty.startActivity(it);
    }

    EditText etName;
    EditText etPhone;
    EditText etCity;
    /**
     * Comma-joined foreman ids from the cart screen, or null in title mode.
     */
    String ids;

    TextView tvOrderHint;
    TextView tvCaseTitle;
    TextView tvTips;
    /**
     * Set only when the intent carries a title extra. Whether it is empty decides the mode in both
     * onCreate and commit.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_case_order);

        tvCaseTitle = (TextView) findViewById(R.id.tv_case_title);
        tvTips = (TextView) findViewById(R.id.textView47);
        // The tips text comes from the launcher, so each entry point supplies its own wording.
        tvTips.setText(getIntent().getStringExtra("TIPS"));
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            tvCaseTitle.setText(title);
        }

        tvOrderHint = (TextView) findViewById(R.id.tvOrderHint);

        TextView summary = (TextView) findViewById(R.id.textView48);

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ids = getIntent().getStringExtra("IDS");
        // The cast is unchecked. The value is null when the title entry point started this screen.
        ArrayList<String> names = (ArrayList<String>) getIntent().getSerializableExtra("NAMES");

        // In title mode the selected-names summary is hidden. Otherwise the hint is INVISIBLE
        // rather than GONE, so it still takes up its space in the layout.
        if (!TextUtils.isEmpty(title)) {
            tvOrderHint.setVisibility(View.VISIBLE);
            summary.setVisibility(View.GONE);
        } else {
            tvOrderHint.setVisibility(View.INVISIBLE);
        }

        // An empty list lets the loop below run without a null check.
        if (names == null)
            names = new ArrayList<String>();

        final StringBuffer buffer = new StringBuffer("您已选择：");
        for (final String name : names) {
            buffer.append(name);
            buffer.append("、");
        }
        // Strips the separator after the last name; for names A and B the buffer "您已选择：A、B、"
        // becomes "您已选择：A、B".
        buffer.delete(buffer.length() - 1, buffer.length());
        summary.setText(buffer.toString());

        etName = (EditText) findViewById(R.id.editText3);
        etPhone = (EditText) findViewById(R.id.editText4);
        etCity = (EditText) findViewById(R.id.editText5);

        // Must run after the three fields are looked up, because the listeners are attached to
        // them.
        initErrorMarkReset();

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commit();
            }
        });

        final ScrollView root = (ScrollView) findViewById(R.id.scroll);
        // Passes this activity so the layout listener can ask which view currently has focus.
        controlKeyboardLayout(root, this);

    }

    /**
     * Validates name, then phone, then city, and stops at the first empty one, so only one field
     * is marked per tap. Both submit paths report failures with a toast and keep the screen open
     * for another try.
     */
    private void commit() {

        final String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // The error background stays until a listener from initErrorMarkReset restores it;
            // only the background is restored there, not the hint colour.
            etName.setBackgroundResource(R.drawable.case_order_input_bg2);
            etName.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            return;
        }

        final String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            etPhone.setBackgroundResource(R.drawable.case_order_input_bg2);
            etPhone.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            return;
        }

        final String city = etCity.getText().toString();
        if (TextUtils.isEmpty(city)) {
            etCity.setBackgroundResource(R.drawable.case_order_input_bg2);
            etCity.setHintTextColor(getResources().getColor(R.color.case_order_text_error));
            return;
        }

        // City is still required above, but in this mode only phone and name go to apply.
        if (!TextUtils.isEmpty(title)) {
            // 有标题时直接提交申请
            CaseManager.getInstance().apply(phone, name, "47", new SimpleListener<String>() {

                @Override
                public void onError(String message) {
                    // The screen stays open with the entered values, so the user can tap submit
                    // again.
                    ToastUtil.showLongToast(getApplicationContext(), message);
                }

                @Override
                public void onFinish(String refer) {

                    // Closes the form first so that going back from the result screen does not
                    // return to it.
                    finish();
                    CommentOrderResultActivity.showActivity(OrderActivity.this);
                }
            });

            return;
        }

        // Cart mode sends the comma-joined ids together with all three fields.
        CaseManager.getInstance().commitOrder(ids, name, phone, city, new SimpleListener<String>() {

            @Override
            public void onError(String message) {
                ToastUtil.showLongToast(getApplicationContext(), message);
            }

            @Override
            public void onFinish(String t) {

                // 清除购物车
                ((MyApplication) (getApplication())).setOrderSize(0);

                // The same close-then-show-result order as the title branch.
                finish();

                CommentOrderResultActivity.showActivity(OrderActivity.this);
            }
        });
    }

    /**
     * Attaches reset listeners to all three fields so an error mark from commit clears as soon as
     * the user interacts with that field. Every handler sets the same normal background and
     * changes nothing else.
     */
    private void initErrorMarkReset() {
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling, so moving to
                // the next field still works.
                etName.setBackgroundResource(R.drawable.comment_order_input);
                return false;
            }
        });
        etName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key reach the field, so typing is never blocked by the
                // reset.
                etName.setBackgroundResource(R.drawable.comment_order_input);
                return false;
            }
        });
        etPhone.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                etPhone.setBackgroundResource(R.drawable.comment_order_input);
                return false;
            }
        });
        etCity.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                etCity.setBackgroundResource(R.drawable.comment_order_input);
                return false;
            }
        });

        // Only gaining focus resets the mark; losing focus leaves the background as it is.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etName.setBackgroundResource(R.drawable.comment_order_input);
                }
            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etPhone.setBackgroundResource(R.drawable.comment_order_input);
                }
            }
        });

        etCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etCity.setBackgroundResource(R.drawable.comment_order_input);
                }
            }
        });

        // Covers a tap on a field that already has focus, where no focus change fires.
        etName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etName.setBackgroundResource(R.drawable.comment_order_input);
            }
        });

        etPhone.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                etPhone.setBackgroundResource(R.drawable.comment_order_input);
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                etCity.setBackgroundResource(R.drawable.comment_order_input);
            }
        });
    }

    /**
     * 控制键盘
     */
    private void controlKeyboardLayout(final ScrollView root, final Activity context) {
        // Runs on every layout pass. A visible frame more than 100 px short of the root view's
        // height counts as the soft keyboard being open. Example: root 1920, visible bottom 1100,
        // so the gap of 820 means open; a focused field at y 1000 with height 150 ends at 1150 and
        // scrolls by 50 past the current offset. Once scrolled the field ends inside the visible
        // frame, so later passes leave the offset as it is.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);

                        int screenHeight = root.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        if (heightDifference > 100) {
                            int x[] = new int[2];
                            View focus = context.getCurrentFocus();
                            if (focus != null) {
                                focus.getLocationInWindow(x);
                                int bottom = x[1] + focus.getHeight();
                                // Scrolls only when the field's bottom edge is below the visible
                                // frame.
                                if (r.bottom < x[1] + focus.getHeight()) {
                                    root.scrollTo(0, root.getScrollY() + bottom - r.bottom);
                                }
                            }
                        } else {
                            // When the keyboard is judged closed the view returns to the top.
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }


}
