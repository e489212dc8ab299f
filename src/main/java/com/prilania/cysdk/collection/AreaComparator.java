/*
 * Sorts views by area, width times height, so larger views come first.
 */
package com.prilania.cysdk.collection;

import android.view.View;

import java.util.Comparator;

/**
 * 按面积从大到小比较View。
 */
public class AreaComparator implements Comparator<View> {
    @Override
    public int compare(View o1, View o2) {
        return o2.getWidth() * o2.getHeight() - o1.getWidth() * o1.getHeight();
    }

}
