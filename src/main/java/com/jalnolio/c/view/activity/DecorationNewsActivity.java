/*
 * Hosts DecorationNewsFragment as the whole content of a screen, started through start.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalnolio.c.view.fragment.DecorationNewsFragment;

/**
 * The must-read pages on their own screen (from the home tab's strategy row).
 */
public class DecorationNewsActivity extends FragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DecorationNewsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DecorationNewsFragment()).commit();
        }
    }
}
