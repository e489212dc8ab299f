// Stand-in for AMap location (com.amap.api.location.AMapLocationClient). There is no location
// service: startLocation() reports, on the main thread, the fix given by the setting
// "latitude,longitude,cityCode,adCode[,city]" - the SharedPreferences "amap" key "location", else
// the system property "amap.location". Without a setting the fix fails (error code 12).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String SETTING_PROPERTY = "amap.location";
    public static final String SETTING_PREFS = "amap";
    public static final String SETTING_KEY = "location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, whereas the real client applies its mode, interval and other
     * settings to how it locates.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Each call delivers a single fix after removing any pending one, while the real client keeps
     * locating at the option's interval unless it is set to locate once.
     */
    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation readLocation() {
        String setting = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE).getString(SETTING_KEY, null);
        if (setting == null) {
            setting = System.getProperty(SETTING_PROPERTY);
        }
        AMapLocation location = new AMapLocation("lbs");
        String[] parts = setting == null ? new String[0] : setting.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setCityCode(parts.length > 2 ? parts[2].trim() : "");
            location.setAdCode(parts.length > 3 ? parts[3].trim() : "");
            location.setCity(parts.length > 4 ? parts[4].trim() : "");
        } catch (RuntimeException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        return location;
    }
}
