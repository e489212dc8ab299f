/*
 * Shows, hides and toggles the soft keyboard through the InputMethodManager taken from the
 * application context. It also estimates whether the keyboard is showing by comparing the decor
 * view's height with its visible frame, less the navigation bar height. Every method that fetches
 * the manager goes through checkEmpty, which logs a missing manager, except showSoftInput.
 */
package com.lorreno.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBordUtil {

    public static void showSoftInput(final EditText edittext, Context context) {
        if (edittext == null || context == null) {
            return;
        }
        // The view is made focusable, including in touch mode, before requestFocus, because
        // requestFocus returns false for a view that can't take focus.
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        boolean r = edittext.requestFocus();
        Log.d("KeyBordUtil","requestFocus:"+r);
        boolean f = edittext.isFocused();
        Log.d("KeyBordUtil","isFocused:"+f);
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Unlike showSoftInput, this method doesn't check the EditText or context for null, so a null
     * argument throws NullPointerException.
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!checkEmpty(imm)) {
            mEditText.requestFocus();
            assert imm != null;
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private static boolean checkEmpty(InputMethodManager imm) {
        if (imm == null) {
            Log.e("KeyBordUtil", "InputMethodManager 获取为空");
            return true;
        }
        return false;
    }

    /**
     * 关闭键盘事件
     */
    public static void hideSoftInput(View v, Context context) {
        if (v == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!checkEmpty(imm)) {
            assert imm != null;
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void toggleSoftInput(Context mContext) {
        if (mContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!checkEmpty(imm)) {
            assert imm != null;
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public static boolean isSoftInputShowingNew(Activity context) {
        if (context != null) {
            Window window = context.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // 获取当前屏幕的高度
                    int screenHeight = decorView.getHeight();
                    // 获取当前View绘制的高度
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);

                    // A positive value means something taller than the navigation bar covers the
                    // bottom of the window. With a 2340px decor view, a visible bottom of 1500 and
                    // a 126px bar, 2340 - 1500 - 126 = 714 > 0 gives true. With no keyboard, the
                    // visible bottom is 2214, the result is 0, and the method returns false.
                    if (screenHeight - rect.bottom - getSoftButtonsBarHeight(context) > 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // usableHeight must be read before getRealMetrics, because that call fills the same
        // metrics object again.
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The difference is the bar height, e.g. 2340 real minus 2214 usable gives 126. A device
        // without such a bar returns 0.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }
}
