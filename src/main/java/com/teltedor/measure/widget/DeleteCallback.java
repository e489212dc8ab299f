package com.teltedor.measure.widget;

public interface DeleteCallback {

    void onDelete();

    /**
     * Called by the cancel button, or by DeleteConfirmDialog.onDestroy when no button was used.
     */
    void onCancel();
}
