/*
 * Starts the splash and tab screens under Robolectric against the server AppTest starts. The
 * splash test raises the server's upgrade version by one, waits for the dialog with the looper
 * clock moving, and restores the value in finally. The tab test selects tabs 0 to 3 freely, then
 * shows that tab 4 opens the login screen until the seeded owner logs in. The logout after each
 * test keeps a login from leaking into the next test.
 */
package com.jalnolio.c;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.LoadingActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash's upgrade check and the five main tabs.
 */
public class StartTest extends AppTest {

    @After
    public void logout() {
        // Logging out only when logged in; the tab test logs in, the splash test does not.
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    @Test
    public void splashShowsUpdateDialogWhenServerHasNewerVersion() {
        JsonObject upgrade = server.state.getAsJsonObject("system").getAsJsonObject("upgrade");
        int cver = upgrade.get("cver").getAsInt();
        // One above the server's current version makes the splash's check see a newer release.
        upgrade.addProperty("cver", cver + 1);
        try {
            final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // The clock-moving wait is needed here, since idling alone would not run posts the
            // splash schedules for later.
            waitWithClock(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // No next activity means the update dialog holds the splash rather than moving on.
            assertEquals(null, shadowOf(loading).getNextStartedActivity());
        } finally {
            // The version is restored in finally, because server.state is shared with every later
            // test in the JVM.
            upgrade.addProperty("cver", cver);
        }
    }

    @Test
    public void eachOfTheFiveTabsCanBeSelected() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        // Tabs 0 to 3 need no account, so each must become current with its fragment tagged "tab"
        // plus its index visible.
        for (int i = 0; i < 4; i++) {
            tabs.goFragment(i);
            idle();
            assertEquals(i, tabHost.getCurrentTab());
            assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab" + i).isVisible());
        }
        // the personal centre needs an account: without one the login screen opens instead
        tabs.goFragment(4);
        // The tab stays at 3, the one selected last in the loop, while the login screen is started
        // instead.
        assertEquals(3, tabHost.getCurrentTab());
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // After login the same call to goFragment(4) must now switch to the personal tab.
        loginOwner();
        tabs.goFragment(4);
        idle();
        assertEquals(4, tabHost.getCurrentTab());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab4").isVisible());
    }
}
