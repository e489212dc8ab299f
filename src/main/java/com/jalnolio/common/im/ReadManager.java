package com.jalnolio.common.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnolio.hive.util.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the read times that could not reach the server, and sends them again once the network is back.
 * The key "SYS" holds the read time of the system messages.
 */
public class ReadManager {

    private static final String SP_NAME = "READ_WAIT_SYNC";
    private static final String SYS = "SYS";

    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void waitSync(String targetID, long time) {
        if (time > sp().getLong(targetID, 0)) {
            sp().edit().putLong(targetID, time).commit();
        }
    }

    public static synchronized void tryUpload() {
        Map<String, ?> all = sp().getAll();
        if (all.isEmpty()) {
            return;
        }
        sp().edit().clear().commit();
        HashMap<String, Long> map = new HashMap<String, Long>();
        long sysTime = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            long time = (Long) entry.getValue();
            if (SYS.equals(entry.getKey())) {
                sysTime = time;
            } else {
                map.put(entry.getKey(), time);
            }
        }
        IMEngine.syncRead(map, sysTime);
    }
}
