package com.jalnolio.c.view.foreman;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.manager.AccountManager;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the foreman, cart, map, search and case job tests. */
public abstract class ForemanJobsBase extends AppTest {

    @After
    public void logout() {
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    /** Opens the screen that from started last, with the intent it was started with. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view", v);
        v.performClick();
        idle();
    }

    /** Waits until the list's adapter holds n rows. */
    protected static ListAdapter rows(ListView list, int n) {
        try {
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                    - list.getFooterViewsCount() == n);
        } catch (AssertionError e) {
            throw new AssertionError("rows: " + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getCount()
                    - list.getHeaderViewsCount() - list.getFooterViewsCount()) + ", expected " + n);
        }
        return list.getAdapter();
    }

    /** The pull-up gesture that loads the next page. */
    protected static void pullUp(PullToRefreshBase<?> pull) {
        try {
            Method m = PullToRefreshBase.class.getDeclaredMethod("onReachEnd");
            m.setAccessible(true);
            m.invoke(pull);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
