package com.teltedor.measure.view.quotation;

import android.widget.Toast;

class QuotationFragment$3$1 implements Runnable {
    final QuotationFragment$3 saveTask;


    QuotationFragment$3$1(QuotationFragment$3 task) {
        saveTask = task;
    }

    public void run() {
        // The save runs on a worker thread, so this failure toast is posted back to the UI thread.
        Toast.makeText(saveTask.fragment.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
    }
}
