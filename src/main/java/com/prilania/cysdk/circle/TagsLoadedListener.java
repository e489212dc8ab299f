package com.prilania.cysdk.circle;

/**
 * Told when the stored circle tags have finished loading.
 */
public interface TagsLoadedListener {
    void finishLoading();
}
