/*
 * Drives the foreman screens, favourites and cart against the test server and checks the rules
 * they rely on. Collecting a foreman makes CC.allowQuery report the favourite-foremen list as due
 * again. Each favourites row opens the detail of the foreman it holds, and the cart lets at most
 * three foremen be picked at once. A city result handled with no home tab present adds none.
 * Server calls run to completion through await, which waits with waitFor until the task's callback
 * finishes. The cart test removes its extra foreman and cart from server.state in a finally block,
 * and the favourite tests end with uccollection calls whose last argument is empty.
 */
package com.jalnolio.c.view.foreman;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CollectionChief;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.activity.ChangeCityActivity;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.personal.activity.MyFavoritesActivity;
import com.jalnolio.c.view.personal.fragment.MCForemanListFragment;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the foreman and cart jobs rest on. */
public class ForemanRulesTest extends ForemanJobsBase {

    /**
     * Runs a task and returns once onFinish has fired. An error or network callback throws
     * AssertionError instead of setting the flag, so waitFor never sees completion.
     */
    private static void await(com.talmevan.engine.ITask<String> task) {
        // A one-element array is used because the anonymous callback can capture only effectively
        // final locals but must still flip the flag.
        final boolean[] done = {false};
        task.go(new Callback<String>() {
            @Override
            public void onFinish(String s) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                throw new AssertionError("network");
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void collectingAForemanMarksTheFavouriteForemenListStale() {
        loginOwner();
        // The first call's result is ignored. It only counts as the list having just been queried,
        // which the assertion below depends on.
        CC.allowQuery(MCForemanListFragment.class);
        assertFalse(CC.allowQuery(MCForemanListFragment.class)); // just loaded: not due within the hour

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ForemanDetailActivity.start(tabs, "1", 0);
        ForemanDetailActivity detail = next(tabs, ForemanDetailActivity.class);
        // Waiting for the name means the foreman's detail has loaded before the collect button is
        // tapped.
        waitFor(() -> "王建国".contentEquals(((android.widget.TextView) detail.findViewById(R.id.tvName)).getText()));
        click(detail, R.id.btnCollect);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CC.allowQuery(MCForemanListFragment.class)); // the list is due again
        // Repeats the collection call for foreman "1", with an empty last argument, once the
        // test's checks are done.
        await(API.me().uccollection(CC.getUCode(), "1", "1", ""));
    }

    @Test
    public void eachFavouriteForemanRowOpensItsOwnForeman() {
        loginOwner();
        // Two favourites, foremen "1" and "2", give the list two rows to tell apart.
        await(API.me().uccollection(CC.getUCode(), "1", "1", "1"));
        await(API.me().uccollection(CC.getUCode(), "1", "2", "1"));
        MyFavoritesActivity favourites = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        click(favourites, R.id.btnMylMyFavoriteForeman);
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.pullListView)).getRefreshableView();
        rows(list, 2);
        for (int row = 0; row < 2; row++) {
            // ListView positions count header views, which the pull-to-refresh list adds. With one
            // header, row 0 is position 1, and the same position is used to read the item from the
            // list's adapter.
            int position = list.getHeaderViewsCount() + row;
            list.performItemClick(null, position, 0);
            ForemanDetailActivity opened = next(favourites, ForemanDetailActivity.class);
            // The started detail must carry the clicked row's id, not a fixed id or the first
            // row's.
            assertEquals(((CollectionChief) list.getAdapter().getItem(position)).id, opened.getIntent().getStringExtra("chief_id"));
        }
        await(API.me().uccollection(CC.getUCode(), "1", "1", ""));
        await(API.me().uccollection(CC.getUCode(), "1", "2", ""));
    }

    @Test
    public void theCartPicksAtMostThreeForemen() {
        JsonArray foremen = server.state.getAsJsonArray("foremen");
        // A deep copy of the second foreman, so setting its chief_id to "4" leaves the seeded
        // entry unchanged.
        JsonObject fourth = foremen.get(1).getAsJsonObject().deepCopy();
        fourth.addProperty("chief_id", "4");
        foremen.add(fourth);
        try {
            for (String id : new String[]{"1", "2", "3", "4"}) {
                await(API.me().addChiefCart(id, App.getSession(), "12"));
            }
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            OrderListActivity.showActivity(tabs);
            OrderListActivity cart = next(tabs, OrderListActivity.class);
            LinearLayout rowsView = cart.findViewById(R.id.ll_list);
            waitFor(() -> rowsView.getChildCount() == 4);
            // the first three are picked on opening; a fourth is refused
            rowsView.getChildAt(3).findViewById(R.id.imageView17).performClick();
            // The fourth row's pick control, tapped while the first three are picked, raises the
            // limit toast.
            assertEquals("最多选3名，别太贪心哦", ShadowToast.getTextOfLatestToast());
            // unpicking one makes room for it
            rowsView.getChildAt(0).findViewById(R.id.imageView17).performClick();
            // Clears the earlier toast so the null check that follows only sees what the next tap
            // shows.
            ShadowToast.reset();
            rowsView.getChildAt(3).findViewById(R.id.imageView17).performClick();
            // No toast means the fourth foreman was picked once a place was free.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even if an assertion fails, so the fourth foreman and this session's cart do
            // not leak into other tests.
            foremen.remove(fourth);
            server.state.getAsJsonObject("carts").remove(App.getSession());
        }
    }

    @Test
    public void aCityResultWithoutAHomeTabIsIgnored() {
        // an unknown stored user type adds no home fragment ("tab0")
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putInt("homepage_user_type", 9).commit();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ChangeCityActivity.start(tabs);
        next(tabs, ChangeCityActivity.class);
        // Delivers result code 2000 with a city extra to the request recorded as started, as if
        // the city picker had returned.
        shadowOf(tabs).receiveResult(started, 2000, new android.content.Intent().putExtra("city", "上海"));
        idle();
        // With stored user type 9 no fragment is tagged "tab0", and handling the city result
        // leaves it that way.
        assertEquals(null, tabs.getSupportFragmentManager().findFragmentByTag("tab0"));
    }
}
