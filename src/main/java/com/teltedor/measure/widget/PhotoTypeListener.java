/*
 * Receives which of the three PhotoTypePopup items was tapped: camera, album or cancel.
 */
package com.teltedor.measure.widget;

public interface PhotoTypeListener {
    void onTakePicItemClick();

    void onAlbumItemClick();

    void onCancelItemClick();
}
