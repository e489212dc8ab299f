/*
 * Callback receiving a fragment's new visibility, true when it becomes visible.
 */
package com.prilania.cysdk.collection.glide_lifecycle;

public interface OnFragmentVisibilityChangedListener {
    void onFragmentVisibilityChanged(boolean visible);
}
