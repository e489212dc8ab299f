package com.teltedor.measure.view.quotation;

class QuotationFragment$1 implements Runnable {
    final QuotationFragment fragment;


    QuotationFragment$1(QuotationFragment quotationFragment) {
        fragment = quotationFragment;
    }

    public void run() {
        // Posted from onActivityCreated, so the content is built on the main thread.
        fragment.initContentView();
    }
}
