/*
 * Returns the custom id tag's text when it is set. Otherwise it returns null if hasIDKey is true
 * or the view has no id, else the resource entry name (R.id.title gives title), with null when the
 * lookup fails.
 */
package com.prilania.cysdk.utils;

import android.view.View;

import com.prilania.cysdk.collection.CYConfig;

/**
 * 视图 id：优先用 tag 84159240 上设置的自定义 id，其次用资源名
 */
public class ViewIdHelper {

    public static String getViewId(View view, boolean hasIDKey) {
        Object tag = view.getTag(CYConfig.CY_VIEW_ID_KEY);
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
