/*
 * Hosts QuotationSettingFragment in the same activity_quotation container that QuotationActivity
 * uses, with a translucent status bar instead of a tinted one.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.teltedor.measure.R;
import com.teltedor.measure.util.ScreenUtil;

public class QuotationSettingActivity extends SBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        ScreenUtil.enableTranslucentStatus(this);
        // 如果是app杀死重启时恢复Fragment,不要重复加载Fragment
        if (savedInstanceState == null) {
            loadRootFragment(R.id.quotation_container, QuotationSettingFragment.newInstance());
        }
    }
}
