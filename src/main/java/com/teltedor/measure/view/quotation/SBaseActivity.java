package com.teltedor.measure.view.quotation;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the quotation screens, which host their pages as a fragment stack.
 */
public class SBaseActivity extends SupportActivity {

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
