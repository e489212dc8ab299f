/*
 * Static helpers for screen metrics, unit conversion and layout scaling, plus a phone-number check
 * and a read from the config preferences. Scaling rests on getScaleFactor, which divides the
 * screen height by 1280 or the width by 720; scalePixels and scaleTextSize multiply by that
 * factor. Several methods cast their Context to Activity.
 */
package com.teltedor.measure.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltedor.measure.threeDView.NativeLib;

import java.util.regex.Pattern;

public class ScreenUtil
{

    public ScreenUtil()
    {
    }

    public static float doubleDimension(float f, Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Doubles f whatever the density, so 10 gives 20; halveDimension undoes it.
        return 2.0F * f;
    }

    public static float dp2px(float f, Context context)
    {
        // No rounding, so 3 dp at density 1.5 gives 4.5 px.
        return context.getResources().getDisplayMetrics().density * f;
    }

    // The plan is drawn at two pixels a dp whatever the screen (doubleDimension), so its callers'
    // pxToDp(px) / 0.05 is the length in mm on every density.
    public static float pxToDp(float f, Context context)
    {
        return halveDimension(f, context);
    }

    public static float dpToPx(float f, Context context)
    {
        // The added 0.5 makes a later int cast round to nearest: 3 dp at density 1.5 gives 5.0,
        // which casts to 5.
        return context.getResources().getDisplayMetrics().density * f + 0.5F;
    }

    @SuppressLint("InlinedApi")
    public static void enableTranslucentStatus(Activity activity)
    {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static float getDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getNativeString()
    {
        return NativeLib.getNative();
    }

    public static float getScaleFactor(Context context)
    {
        // A Context that is not an Activity makes this cast throw ClassCastException.
        int i = getScreenHeight((Activity)context);
        int j = getScreenWidth((Activity)context);
        // Screens at or above the ratio scale by height, narrower ones by width: 1080x1920 has a
        // ratio of 0.5625 and gives 1920/1280 = 1.5, while 720x1440 has 0.5 and gives 720/720 =
        // 1.0.
        if((float)j / (float)i >= 0.526D)
            return (float)i / 1280F;
        else
            return (float)j / 720F;
    }

    public static synchronized String getConfigString(Context context, String key, String defValue)
    {
        // Reads the private LFB_CONFIG file, apart from the default preferences that
        // PreferenceHelper uses.
        return context.getSharedPreferences("LFB_CONFIG", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static int getScreenHeight(Activity activity)
    {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Activity activity)
    {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getStatusBarHeight(Activity activity)
    {
        int l;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top edge of the visible display frame is used as the status bar height.
            l = rect.top;
        } else
        {
            l = 0;
        }
        return l;
    }

    public static float halveDimension(float f, Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Halves f whatever the density: 20 gives 10.
        return f / 2.0F;
    }

    public static boolean isValidPhone(String phone)
    {
        // Matches 11 digits starting with 1, then one of 3, 4, 5, 7 or 8. A null phone throws.
        return Pattern.compile("^1[34578]\\d{9}$").matcher(phone).matches();
    }

    public static void logUi(String msg)
    {
        Log.i("lfb_app:ui", msg);
    }

    public static float spToPx(Resources resources, float f)
    {
        // scaledDensity includes the user's font-size setting, unlike the density used by dp2px.
        return resources.getDisplayMetrics().scaledDensity * f;
    }

    public static int scalePixels(int px, Context context)
    {
        // The cast truncates: 25 px at factor 1.5 gives 37.
        return (int)(px * getScaleFactor(context));
    }

    public static void scaleTextSize(TextView textview, Context context)
    {
        // getTextSize is in pixels, so the new size is set in pixels too; each call multiplies the
        // size again.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleFactor(context) * textview.getTextSize());
    }
}
