package com.jalnolio.c.view.foreman;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.home.activity.ActivityVicinityBuilding;
import com.jalnolio.c.view.home.activity.ActivityVicinityChief;
import com.jalnolio.c.view.home.activity.SearchMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby sites and nearby foremen on the map, with filters and the POI search. */
public class MapTest extends ForemanJobsBase {

    /** The sites or foremen the screen lists, the ones it marks on its map. */
    private static int listed(android.app.Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view_result)).getAdapter().getItemCount();
    }

    /** The device's fix (the location stand-in's setting): Wangjing, Beijing. */
    @Before
    public void locate() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AMapLocationClient.SETTING_PREFS, 0).edit()
                .putString(AMapLocationClient.SETTING_KEY, "39.99,116.47,010,110105,北京市").commit();
        LBSManager.getInstance().init();
        waitFor(() -> "010".equals(LBSManager.getInstance().currentCityCode));
    }

    @Test
    public void nearbySitesFilteredAndFoundAroundAPlace() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        tabs.findViewById(R.id.rlVisitBuildSite).performClick();
        ActivityVicinityBuilding map = next(tabs, ActivityVicinityBuilding.class);
        waitFor(() -> listed(map) == 2); // the two Beijing sites

        // once a sort is chosen, the next tap on 排序 opens its menu again
        click(map, R.id.tv_tab3);
        withText(map.findViewById(R.id.rl_filter_container), "评论最多").performClick();
        click(map, R.id.tv_tab3);
        assertTrue(withText(map.findViewById(R.id.rl_filter_container), "评论最多").isShown());

        // the stage filter "水电" keeps the one site at that stage
        click(map, R.id.tv_tab1);
        withText(map.findViewById(R.id.rl_filter_container), "水电").performClick();
        waitFor(() -> listed(map) == 1);

        click(map, R.id.llSearch);
        SearchMapActivity search = next(map, SearchMapActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("望京");
        RecyclerView places = search.findViewById(R.id.rv_keyword);
        waitFor(() -> places.getAdapter().getItemCount() > 0);
        item(places, 0).performClick();
        waitFor(search::isFinishing);
        assertEquals(101, shadowOf(search).getResultCode());
        shadowOf(map).receiveResult(started, 101, shadowOf(search).getResultIntent());
        idle();
        assertEquals("\"望京SOHO\"相关工地", ((TextView) map.findViewById(R.id.tvResultText)).getText().toString());
        assertEquals(2, listed(map)); // the two sites around the place
    }

    /** 附近工长 from the foreman tab, its two foremen listed. */
    private ActivityVicinityChief nearbyForemen() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.goFragment(1);
        idle();
        tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.llNearbyForeman).performClick();
        ActivityVicinityChief map = next(tabs, ActivityVicinityChief.class);
        waitFor(() -> listed(map) == 2);
        return map;
    }

    @Test
    public void nearbyForemenFromTheForemanTab() {
        ActivityVicinityChief map = nearbyForemen();
        TextView order = item(map.findViewById(R.id.recycler_view_result), 0).findViewById(R.id.iv_order_chief);
        assertEquals(android.view.View.VISIBLE, order.getVisibility());
        assertEquals("预约", order.getText().toString());
    }

    @Test
    public void aNearbyForemanShowsHisSecondSiteOnlyWhenHeHasOne() {
        // 李志强 gets a second site; 王建国 keeps his one
        com.google.gson.JsonArray sites = server.state.getAsJsonArray("sites");
        com.google.gson.JsonObject second = sites.get(1).getAsJsonObject().deepCopy();
        second.addProperty("building_site_id", "9");
        second.addProperty("building_site_name", "朝阳公园");
        second.addProperty("latitude", "39.940");
        sites.add(second);
        try {
            RecyclerView list = nearbyForemen().findViewById(R.id.recycler_view_result);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            // One row shows 李志强, listed second, and is then reused for 王建国.
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.ll_info_b).getVisibility());
            list.getAdapter().bindViewHolder(row, 0);
            assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.ll_info_b).getVisibility());
        } finally {
            sites.remove(second);
        }
    }
}
