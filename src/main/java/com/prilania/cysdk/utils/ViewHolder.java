/*
 * Caches child views per item view in a SparseArray stored as the item's tag, keyed by the id that
 * PackageHelper resolves from a resource name.
 */
package com.prilania.cysdk.utils;

import android.util.SparseArray;
import android.view.View;

import com.prilania.cysdk.appInfo.PackageHelper;

/**
 * 适配器条目的视图缓存，按资源名查找子视图
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getByName(View convertView, String idName) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        int id = PackageHelper.getIdResId(idName);
        View child = holder.get(id);
        if (child == null) {
            // A child that is not found is stored as null, so it is searched for again on the next
            // call.
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
