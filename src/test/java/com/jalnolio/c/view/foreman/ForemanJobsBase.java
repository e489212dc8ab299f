package com.jalnolio.c.view.foreman;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.City;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the foreman, cart, map, search and case job tests. */
public abstract class ForemanJobsBase extends AppTest {

    /**
     * Each job starts as a guest in Beijing, whatever an earlier test of this JVM left behind
     * (LBSManager keeps the preferences of the first Application it saw).
     */
    @Before
    @After
    public void guestInBeijing() {
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
        }
        for (City city : LBSManager.getCities()) {
            if ("010".equals(city.cityCode)) {
                LBSManager.selectCity(city);
            }
        }
    }

    /** The intent of the screen that next opened last. */
    protected static Intent started;

    /** Opens the screen that from started (waiting for it), with the intent it was started with. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = started = shadowOf(from).getNextStartedActivity();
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

    /** Row pos of a recycler view, bound by its own adapter (the view is not laid out). */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** The first view under root showing this text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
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
