/*
 * Static helpers for the view tracking and SDK setup: unit conversion, the app's meta-data, a
 * view's screen rectangle and type, a clickability test, calling a JS function in a WebView, xpath
 * pattern matching and writing bytes to a file.
 */
package com.prilania.cysdk.appInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视图区域、类型、资源单位换算与 H5 调用等公共方法
 */
public class AppHelper {

    /** xpath 中的 "#id" 部分 */
    public static Matcher matcher = Pattern.compile("#[^/\\[\\]]*").matcher("");

    public static int dp2px(Context ctx, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5, giving 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context ctx, float sp) {
        // scaledDensity includes the user's font size setting, so text sizes follow it.
        return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** 应用 meta-data，读取失败时为空 Bundle */
    public static Bundle getAppMetaData(Context ctx) {
        try {
            // Without GET_META_DATA the metaData field is not filled.
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Callers get an empty Bundle, never null.
        return new Bundle();
    }

    public static void getViewAreaInGlobal(View view, Rect rect, boolean locationIsOrigin) {
        getViewAreaInGlobal(view, rect, locationIsOrigin, new int[2]);
    }

    /** 视图在屏幕上的矩形，loc 作为位置缓冲 */
    public static void getViewAreaInGlobal(View view, Rect rect, boolean locationIsOrigin, int[] loc) {
        // Screen coordinates, so the rectangle matches raw touch points.
        view.getLocationOnScreen(loc);
        rect.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    /**
     * Order matters: EditText and Button extend TextView, so they are tested first; a Button gives
     * "button", not "text".
     */
    public static String getViewType(View view) {
        if (view instanceof WebView) {
            return "webview";
        } else if (view instanceof EditText) {
            return "input";
        } else if (view instanceof Button) {
            return "button";
        } else if (view instanceof TextView) {
            return "text";
        } else if (view instanceof ImageView) {
            return "image";
        } else if (view.getParent() instanceof AbsListView) {
            return "item";
        }
        return view.isClickable() ? "button" : "view";
    }

    /** 可点击，或是列表容器的直接子项 */
    public static boolean checkViewOrParentIsAbsListViewIsClickable(View view) {
        if (view == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        return view.isClickable() || parent instanceof AbsListView;
    }

    /** 调用页面中的 JS 方法（页面没有该方法时不调用），字符串参数按 JSON 写入 */
    public static void callJSCircle(View view, String function, Object... args) {
        if (!(view instanceof WebView)) {
            return;
        }
        // Splits at the last dot: "a.b.c" calls c on window.a.b.
        int dot = function.lastIndexOf('.');
        String obj = function.substring(0, dot);
        String fn = function.substring(dot + 1);
        // The script checks that the object exists and the member is a function, so a page without
        // it does nothing.
        StringBuilder sb = new StringBuilder("javascript:(function(){var o=window.").append(obj)
                .append(";if(o&&typeof o.").append(fn).append("==='function'){o.").append(fn).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            Object arg = args[i];
            // Strings are quoted and escaped as JSON, others written as String.valueOf: ("x", 2)
            // becomes o.fn("x",2), and null becomes null.
            sb.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        sb.append(");}})()");
        ((WebView) view).loadUrl(sb.toString());
    }

    /** 模式 xpath 与实际 xpath 是否相符：模式里的 * 可代表任意一段 */
    public static boolean match(String pattern, String xpath) {
        if (pattern == null || xpath == null) {
            // Two nulls match; one null never does.
            return pattern == xpath;
        }
        // An exact match skips building a regex.
        if (pattern.equals(xpath)) {
            return true;
        }
        String regex = Pattern.quote(pattern).replace("*", "\\E[^/]*\\Q");
        return xpath.matches(regex);
    }

    public static void writeData2File(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Missing parent folders are made first; an existing file is overwritten.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // Failures are only printed; the caller gets no sign the write failed.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closed in finally so the stream is released on success or failure.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
