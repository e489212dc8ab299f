/*
 * Exercises the foreman cart end to end against the fake server's JSON state (server.state), which
 * the tests both seed and read back. Foremen are added from the foremen tab, listed and removed on
 * the cart screen, and ordered through the order form by a guest who confirms his phone with an
 * SMS code. The cart() helper reads the current session's cart from that state, so each UI step
 * can wait until the server agrees. Tests that seed a cart, a foreman's chief_reserve or extra
 * orders undo the change in finally blocks, so the state goes back to its seeded values.
 */
package com.jalnolio.c.view.foreman;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.view.activity.FillOrderInformationActivity;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.c.view.activity.OrderSuccessActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.hive.util.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The foreman cart: add from the list, list, remove, fill the order form, order success. */
public class CartTest extends ForemanJobsBase {

    /**
     * Looks up the cart stored under carts for App.getSession(). When there is no carts object
     * yet, or no entry for this session, it returns a fresh empty array, so size checks read 0
     * instead of failing before the first add.
     */
    private static JsonArray cart() {
        JsonObject carts = server.state.getAsJsonObject("carts");
        return carts == null || !carts.has(App.getSession()) ? new JsonArray() : carts.getAsJsonArray(App.getSession());
    }

    @Test
    public void addListRemoveAndOrder() {
        // The order count taken now lets the end check that exactly one order was appended.
        int orders = server.state.getAsJsonArray("orders").size();
        // Index 1 is the foremen tab, whose fragment is tagged tab1; idle() lets its first page
        // load.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.goFragment(1);
        idle();
        ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
        // Waits for two data rows, with header and footer views not counted.
        rows(list, 2);
        for (int i = 0; i < 2; i++) {
            // Each row is built by the adapter at the header offset plus i, the same position a
            // click on the list would use.
            View add = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.ivAdd);
            assertEquals(View.VISIBLE, add.getVisibility());
            assertTrue(((android.widget.ImageView) add).getDrawable() != null);
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) add).getDrawable().getCurrent();
            add.performClick();
            // A copy of i for the lambda: the first add must bring the cart to 1, the second to 2.
            int n = i + 1;
            waitFor(() -> cart().size() == n);
            // once he is added, his control is off and shows another picture
            waitFor(() -> !add.isEnabled());
            assertNotSame(shown, ((android.widget.ImageView) add).getDrawable().getCurrent());
        }

        // The cart badge lives in the tab1 fragment's view, not in the activity's own layout.
        tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.cvCart)
                .findViewById(R.id.rlCart).performClick();
        OrderListActivity cartScreen = next(tabs, OrderListActivity.class);
        LinearLayout rowsView = cartScreen.findViewById(R.id.ll_list);
        // Both added foremen appear as child rows of ll_list rather than as rows of an adapter.
        waitFor(() -> rowsView.getChildCount() == 2);
        // a long press on the second foreman removes him
        rowsView.getChildAt(1).performLongClick();
        // nifty_ok confirms the removal dialog that the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick();
        // Waits until the server cart and the screen both drop to one, so neither side lags the
        // other.
        waitFor(() -> cart().size() == 1 && rowsView.getChildCount() == 1);

        // the order bar that a pick shows holds the control that goes on to the form
        assertEquals("立即预约", ((android.widget.TextView) cartScreen.findViewById(R.id.rl_order_goto).findViewById(R.id.textView37)).getText().toString());
        // The click goes to textView37 itself, the control checked above.
        click(cartScreen, R.id.textView37);
        FillOrderInformationActivity form = next(cartScreen, FillOrderInformationActivity.class);
        // a guest's code row (hidden once logged in) holds the code field and its send control
        assertEquals("验证码", ((EditText) form.findViewById(R.id.llVerify).findViewById(R.id.etVerify)).getHint().toString());
        ((EditText) form.findViewById(R.id.etName)).setText("张先生");
        // a guest confirms the phone with an SMS code, and the order logs him in
        String tel = "13900000077";
        ((EditText) form.findViewById(R.id.etPhone)).setText(tel);
        // Requesting a code makes the fake server record it under sms keyed by the phone, which
        // the next lines wait for and type back in.
        click(form, R.id.tvCaptcha);
        waitFor(() -> server.state.has("sms") && server.state.getAsJsonObject("sms").has(tel));
        ((EditText) form.findViewById(R.id.etVerify)).setText(server.state.getAsJsonObject("sms").get(tel).getAsString());
        // Submitting as a guest both places the order and logs the user in with that phone, as the
        // final asserts check.
        click(form, R.id.btn_order);
        OrderSuccessActivity success = next(form, OrderSuccessActivity.class);
        ViewPager pager = success.findViewById(R.id.viewpager);
        // The success screen's pager is ready once its adapter holds two pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("继续选工长", ((android.widget.TextView) success.findViewById(R.id.btnContinue)).getText().toString());

        // The new order is the last in the array; its chief_ids is ["1"] because foreman 2 was
        // removed from the cart.
        JsonArray all = server.state.getAsJsonArray("orders");
        assertEquals(orders + 1, all.size());
        JsonObject order = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("[\"1\"]", order.get("chief_ids").toString());
        assertEquals("张先生", order.get("user_name").getAsString());
        // Ordering empties the server cart for this session.
        assertEquals(0, cart().size());
        assertEquals(tel, AccountManager.getInstance().getMobile());
        assertTrue(AccountManager.hasLogin());
    }

    /**
     * Builds the cart directly on the server with foremen 1 and 2, creating the carts object when
     * no earlier test did.
     */
    @Test
    public void aRemovalLeavesTheCartUnpickedOnceTheUserUnpickedAll() {
        if (!server.state.has("carts")) {
            server.state.add("carts", new JsonObject());
        }
        JsonArray both = new JsonArray();
        both.add("1");
        both.add("2");
        server.state.getAsJsonObject("carts").add(App.getSession(), both);
        try {
            // A bare activity serves only as the context that starts the cart screen.
            android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
            OrderListActivity.showActivity(host);
            OrderListActivity cartScreen = next(host, OrderListActivity.class);
            LinearLayout rowsView = cartScreen.findViewById(R.id.ll_list);
            waitFor(() -> rowsView.getChildCount() == 2);
            View bar = cartScreen.findViewById(R.id.rl_order_goto);
            assertEquals(View.VISIBLE, bar.getVisibility()); // both picked on opening
            // imageView17 toggles each row's pick; after both are unpicked the order bar goes
            // INVISIBLE.
            for (int i = 0; i < 2; i++) {
                rowsView.getChildAt(i).findViewById(R.id.imageView17).performClick();
            }
            assertEquals(View.INVISIBLE, bar.getVisibility());
            // Removing a row once nothing is picked must leave the bar hidden rather than bring it
            // back.
            rowsView.getChildAt(1).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick();
            waitFor(() -> cart().size() == 1 && rowsView.getChildCount() == 1);
            assertEquals(View.INVISIBLE, bar.getVisibility());
        } finally {
            // Drops this session's cart even when an assertion fails, so the next test starts
            // without it.
            server.state.getAsJsonObject("carts").remove(App.getSession());
        }
    }

    /** The owner orders 李志强 through the order form. */
    private static FillOrderInformationActivity orderLi() {
        // Only foremanId is set on the ForemanInfo, and the order screen is started with a
        // one-element list of it.
        ForemanInfo li = new ForemanInfo();
        li.foremanId = "2";
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        FillOrderInformationActivity.start(host, new java.util.ArrayList<>(java.util.Collections.singletonList(li)), "20");
        FillOrderInformationActivity form = next(host, FillOrderInformationActivity.class);
        ((EditText) form.findViewById(R.id.etName)).setText("张先生");
        // Returns the form without waiting, so the caller can either expect the success screen or
        // look for a refusal toast.
        click(form, R.id.btn_order);
        return form;
    }

    @Test
    public void aBookedOutForemanIsMarkedAndRefused() {
        // The second seeded foreman, the one orderLi books.
        JsonObject li = server.state.getAsJsonArray("foremen").get(1).getAsJsonObject();
        JsonArray orders = server.state.getAsJsonArray("orders");
        int before = orders.size();
        li.addProperty("chief_reserve", "1"); // one booking of him left this month
        try {
            loginOwner();
            // The first booking succeeds and uses up his last one.
            next(orderLi(), OrderSuccessActivity.class); // the last one
            // Logging out shows the list as a guest sees it.
            AccountManager.getInstance().logout();
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            tabs.goFragment(1);
            idle();
            ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
            // Row 1 after the headers is the second foreman.
            View row = rows(list, 2).getView(list.getHeaderViewsCount() + 1, null, list);
            // A booked-out foreman shows the ivOrderOver mark and loses his add control.
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivOrderOver).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.ivAdd).getVisibility());
            // in 预约清单 a visible cover lies over his row
            if (!server.state.has("carts")) {
                server.state.add("carts", new JsonObject());
            }
            JsonArray picked = new JsonArray();
            picked.add("2");
            server.state.getAsJsonObject("carts").add(App.getSession(), picked);
            OrderListActivity.showActivity(tabs);
            LinearLayout rowsView = next(tabs, OrderListActivity.class).findViewById(R.id.ll_list);
            waitFor(() -> rowsView.getChildCount() == 1);
            View cover = rowsView.getChildAt(0).findViewById(R.id.ll_cover);
            assertTrue(cover.isShown() && cover.getBackground() != null);
            // Clears the seeded cart before logging the owner in again.
            server.state.getAsJsonObject("carts").remove(App.getSession());

            // A second booking is refused with a toast, and the order count stays one above the
            // starting count.
            loginOwner();
            orderLi();
            waitFor(() -> "李志强本月预约已满".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(before + 1, orders.size());
        } finally {
            // Puts chief_reserve back to 8 and trims the orders array to its old size by removing
            // at index before until none are left past it.
            li.addProperty("chief_reserve", "8");
            while (orders.size() > before) {
                orders.remove(before);
            }
        }
    }
}
