package com.teltedor.measure.widget;

public interface DeleteCallback {

    void onDelete();

    /**
     * Called by the cancel button and by every DeleteConfirmDialog.onDestroy.
     */
    void onCancel();
}
