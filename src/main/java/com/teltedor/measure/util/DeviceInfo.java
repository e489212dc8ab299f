/*
 * Static queries about the device: network state, screen size in pixels, supported CPU ABIs and a
 * device identifier. The network checks catch any exception and return false, so callers get a
 * value instead of an error. getDeviceId keeps the device_id preference through PreferenceHelper,
 * so a generated id stays the same on later calls.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltedor.measure.ui.helper.CommonUtils;

public class DeviceInfo
{

    /**
     * Shared instance; every method is static, so it holds no state.
     */
    public static DeviceInfo instance = new DeviceInfo();

    public DeviceInfo()
    {
    }

    public static boolean isNetworkAvailable(Context context)
    {
        boolean flag;
        try
        {
            // "connectivity" is the Context.CONNECTIVITY_SERVICE name; when there is no active
            // network, the result is false.
            NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            if(networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected())
                return true;
            flag = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public static boolean isWifiConnected(Context context)
    {
        boolean flag;
        try
        {
            NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            // Unlike isNetworkAvailable, this does not require isConnected.
            if(networkinfo != null && networkinfo.isAvailable() && networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            flag = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public static int getScreenWidth(Context context)
    {
        // Sizes come from the default display's metrics in pixels.
        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static String[] getCpuAbis()
    {
        String as[];
        StringBuilder stringbuilder;
        int i;
        int j;
        // From API 21 the full SUPPORTED_ABIS list is returned; older releases give the two legacy
        // fields, and CPU_ABI2 can be empty there.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            as = android.os.Build.SUPPORTED_ABIS;
        else
            as = (new String[] {
                android.os.Build.CPU_ABI, android.os.Build.CPU_ABI2
            });
        stringbuilder = new StringBuilder();
        i = as.length;
        for(j = 0; j < i; j++)
        {
            String s = as[j];
            stringbuilder.append(s).append(',');
        }

        return as;
    }

    public static String getDeviceId(Context context)
    {
        // Starts as null, so when getDeviceId throws, s is still empty and the finally block
        // supplies a value.
        String s = null;
        try
        {
            // "phone" is the TELEPHONY_SERVICE name; the call may throw, for example without the
            // permission, or return null, and both cases reach the fallback.
            s = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // Fall back to the stored id, or generate and store a new one
            if(TextUtils.isEmpty(s))
            {
                // A stored id is used before a new one is generated, so the first generated id is
                // returned by every later call that telephony cannot answer.
                s = PreferenceHelper.getInstance().getString("device_id");
                if(TextUtils.isEmpty(s))
                {
                    s = CommonUtils.generateUuid();
                    PreferenceHelper.getInstance().setString("device_id", s);
                }
            }
        }
        return s;
    }
}
