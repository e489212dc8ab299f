package com.prilania.cysdk.utils;

import android.view.View;

/**
 * 视图 id：优先用 tag 84159240 上设置的自定义 id，其次用资源名
 */
public class ViewIdHelper {

    public static String getViewId(View view, boolean hasIDKey) {
        Object tag = view.getTag(84159240);
        if (tag != null) {
            return String.valueOf(tag);
        }
        if (hasIDKey || view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
