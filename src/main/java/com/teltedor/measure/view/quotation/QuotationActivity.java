/*
 * Hosts QuotationFragment in quotation_container, passing it the "no" string and the "deleteId"
 * string list taken from the launching intent.
 */
package com.teltedor.measure.view.quotation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.teltedor.measure.R;

import java.util.ArrayList;

public class QuotationActivity extends SBaseActivity {
    private String       no;

    public String getNo() {
        return no;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        setStatusBarColor(Color.parseColor("#26000000"));
        ArrayList<String> deleteList = new ArrayList<>();
        if (getIntent() != null) {
            setNo(getIntent().getStringExtra("no"));
            // Replaces the empty default list. If the extra is absent, getStringArrayListExtra
            // returns null, and that null is what reaches the fragment.
            deleteList = getIntent().getStringArrayListExtra("deleteId");
        }
        // 如果是app杀死重启时恢复Fragment,不要重复加载Fragment
        if (savedInstanceState == null) {
            loadRootFragment(R.id.quotation_container, QuotationFragment.newInstance(no, deleteList));
        }
    }

    public void setNo(String no) {
        this.no = no;
    }
}
