/*
 * Callback that receives either a KeyBoardModel to save or a cancel notice.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.floorplan.KeyBoardModel;

public interface SaveCallback {
    public void onSaveData(KeyBoardModel keyBoardModel);
    public void onCancel();

}
