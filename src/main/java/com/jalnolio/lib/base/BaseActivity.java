/*
 * Every activity built on this class hands itself to App.setCurrentActivity during onCreate, after
 * the framework's own onCreate.
 */
package com.jalnolio.lib.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalnolio.hive.util.App;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setCurrentActivity(this);
    }
}
