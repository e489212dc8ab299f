/*
 * Walks two guest booking flows through the UI against the test server. The first searches foremen
 * from the foreman tab and checks suggestions, history and the empty-result message. It then
 * switches to site search, opens a site's detail and books a visit. The second opens the
 * free-measure dialog on the tab screen and books from it. Each booking reads the SMS code the
 * server stored for its phone number in server.state, compares the order count before and after,
 * inspects the last order in the list and ends by asserting AccountManager.hasLogin.
 */
package com.jalnolio.c.view.foreman;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SearchManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.home.activity.OrderVisitActivity;
import com.jalnolio.c.view.home.activity.SearchActivity;
import com.jalnolio.c.view.home.activity.SiteDetailActivity;
import com.jalnolio.c.view.home.fragment.OrderMeasureFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Keyword search of foremen and sites (history, suggestions), a site's detail, booking a visit. */
public class SearchSiteTest extends ForemanJobsBase {

    @Test
    public void searchForemenThenSitesOpenASiteAndBookAVisit() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.goFragment(1);
        idle();
        // The search entry lives in the fragment tagged "tab1", which is looked up only after
        // goFragment(1) and idle.
        tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.llSearch).performClick();
        SearchActivity search = next(tabs, SearchActivity.class);
        EditText input = search.findViewById(R.id.et_search);
        RecyclerView suggestions = search.findViewById(R.id.rv_keyword);
        RecyclerView results = search.findViewById(R.id.rv_result);

        // foremen: typing suggests, the search key lists the match and is kept as history
        input.setText("王");
        // One suggestion for "王" shows that typing alone queries the server.
        waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
        // Pressing the keyboard's search action runs the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result adapter may not be set until the first response, so it is checked for null
        // before its items are counted.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0
                && withText(item(results, 0), "王建国") != null);
        // The last term searched comes first in the stored history.
        assertEquals("王", SearchManager.getHistory(2).get(0));
        // a search that finds nothing shows its message in place of the old results
        input.setText("无此人");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.tv_error).isShown());
        // The old 王建国 results are hidden, not left under the message.
        assertFalse(results.isShown());

        // sites: a suggestion opens its site
        click(search, R.id.tv_find_building);
        input.setText("望京");
        waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
        // Tapping the suggestion starts the search without the keyboard action.
        item(suggestions, 0).performClick();
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0
                && withText(item(results, 0), "望京花园") != null);
        item(results, 0).performClick();
        SiteDetailActivity site = next(search, SiteDetailActivity.class);
        TextView name = site.findViewById(R.id.tvHeaderSiteName);
        // The header name is filled in once the site's detail arrives, so the wait comes before
        // the foreman row is checked.
        waitFor(() -> "望京花园".contentEquals(name.getText()));
        // the foreman's row, a tap target, holds his name
        assertTrue(withText(site.findViewById(R.id.rlForemanInfo), "王建国") != null);

        // a guest books a visit with an SMS code, and is logged in by the booking
        click(site, R.id.ivOrder);
        OrderVisitActivity visit = next(site, OrderVisitActivity.class);
        // A number distinct from the other test's, so each test waits on its own SMS entry.
        String tel = "13900000088";
        ((EditText) visit.findViewById(R.id.etName)).setText("李女士");
        ((EditText) visit.findViewById(R.id.etPhone)).setText(tel);
        click(visit, R.id.btnCode);
        // The sms object may be absent until a code is sent, so it is checked with has before it
        // is read.
        waitFor(() -> server.state.has("sms") && server.state.getAsJsonObject("sms").has(tel));
        ((EditText) visit.findViewById(R.id.etCode)).setText(server.state.getAsJsonObject("sms").get(tel).getAsString());
        ((EditText) visit.findViewById(R.id.etCity)).setText("北京");
        // Counted before booking so the new order can be told apart from the seeded ones.
        int orders = server.state.getAsJsonArray("orders").size();
        click(visit, R.id.btnOrder);
        // The visit screen finishing marks the booking as accepted.
        waitFor(visit::isFinishing);
        JsonArray all = server.state.getAsJsonArray("orders");
        assertEquals(orders + 1, all.size());
        JsonObject order = all.get(all.size() - 1).getAsJsonObject();
        // chief_ids is compared as its JSON text, a one-element array.
        assertEquals("[\"1\"]", order.get("chief_ids").toString()); // the site's foreman
        // the form sends no street address: the city stands for it, not the entry code
        assertEquals("北京", order.getAsJsonObject("address").get("decoration_address").getAsString());
        assertTrue(AccountManager.hasLogin());
    }

    @Test
    public void aGuestBooksAFreeMeasureWithAnSmsCode() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        // as the home tab of an owner opens it (HomepageHasOwnerFragment, ivOrderMeasure)
        OrderMeasureFragment booking = OrderMeasureFragment.newInstance();
        // Shown directly with the tab screen's fragment manager instead of through the owner home
        // tab.
        booking.show(tabs.getSupportFragmentManager(), "order");
        idle();
        View form = booking.getView();
        String tel = "13900000099";
        // The code field's hint is checked before any input replaces it.
        assertEquals("验证码", ((EditText) form.findViewById(R.id.etPhoneCode)).getHint().toString());
        ((EditText) form.findViewById(R.id.etPhone)).setText(tel);
        form.findViewById(R.id.btnGetCode).performClick();
        waitFor(() -> server.state.has("sms") && server.state.getAsJsonObject("sms").has(tel));
        ((EditText) form.findViewById(R.id.etPhoneCode)).setText(server.state.getAsJsonObject("sms").get(tel).getAsString());
        ((EditText) form.findViewById(R.id.etCityName)).setText("北京");
        int orders = server.state.getAsJsonArray("orders").size();
        form.findViewById(R.id.btnFreeOrder).performClick();
        // A fragment tagged "success" is what this wait takes as the sign that the order was
        // placed.
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("success") != null);
        JsonArray all = server.state.getAsJsonArray("orders");
        assertEquals(orders + 1, all.size());
        JsonObject order = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(tel, order.get("mobile").getAsString());
        // The order records the mode value this form sends.
        assertEquals("47", order.get("mode").getAsString());
        assertTrue(AccountManager.hasLogin());
    }
}
