package com.jalnolio.c.view.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.design.HouseDesignFragment;
import com.jalnolio.c.view.fragment.DecorationNewsFragment;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.c.view.personal.activity.RemindActivity;
import com.talmevan.engine.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: the stored user type picks the home page, which shows the server's home
 * data, and the stored type then follows the state the server reports.
 */
public class HomeTabTest extends AppTest {

    private static TabActivity tabs(int storedType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putInt("homepage_user_type", storedType).commit();
        return Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    private static Fragment home(TabActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static int count(View view, int listId) {
        ListView list = view.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fails when a text of this view or a row of its lists shows "null". */
    private static void noNull(View view) {
        if (view instanceof TextView) {
            assertTrue(((TextView) view).getText().toString(), !((TextView) view).getText().toString().contains("null"));
        } else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                noNull(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                noNull(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The seeded owner logs in; the tabs open on the general home, as after a fresh install. */
    private static TabActivity ownerTabs() {
        loginOwner();
        CacheManager.getInstance().clean();
        return tabs(0);
    }

    /** The tabs of the next test start logged out; the account manager keeps a login across tests. */
    @After
    public void loggedOut() throws InterruptedException {
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
            // logout closes the chat socket 2 s later
            Thread.sleep(2500);
            idle();
        }
    }

    @Test
    public void generalUserHomeShowsBannersForemenCasesAndQuestions() {
        TabActivity tabs = tabs(0);
        assertEquals(HomepageNoOwnerFragment.class, home(tabs).getClass());
        final View view = home(tabs).getView();
        waitWithClock(() -> count(view, R.id.lvStrategy) > 0);
        assertTrue(count(view, R.id.lvHotQA) > 0);
        RecyclerView foremen = view.findViewById(R.id.rvStarForeman);
        RecyclerView cases = view.findViewById(R.id.rvRecommendCase);
        assertTrue(foremen.getAdapter().getItemCount() > 0);
        assertTrue(cases.getAdapter().getItemCount() > 0);
        // each icon's tap target holds its title; the star foremen sit in the section that hides them
        assertEquals("附近工地", text(view.findViewById(R.id.rlVisitBuildSite), R.id.tvVisitBuildSite));
        assertNotNull(view.findViewById(R.id.llStarForeman).findViewById(R.id.rvStarForeman));
        // the focus picture plus the city's home advert make a looping banner
        ViewPager banner = view.findViewById(R.id.loopPager);
        assertNotNull(banner.getAdapter());
        assertTrue(banner.getHeight() > 0); // beside its dots
        // the city's middle advert shows; its close button (关闭) hides it
        View advert = view.findViewById(R.id.rlAdvertisement);
        assertEquals(View.VISIBLE, advert.getVisibility());
        assertEquals("关闭", text(advert, R.id.btnCloseAdvert));
        advert.findViewById(R.id.btnCloseAdvert).performClick();
        assertEquals(View.GONE, advert.getVisibility());
        com.jalnolio.c.Config.ADVERT_HOME_BANNER_SHOW = true;
    }

    @Test
    public void storedOwnerAndMeasureTypesOpenTheirHomesThenFollowTheServer() {
        Class<?>[] homes = {HomepageNoOwnerFragment.class, HomepageHasOwnerFragment.class, HomepageMeasureUserFragment.class};
        for (int type = 1; type <= 2; type++) {
            // no cached home data, which would be shown (and followed) at once
            CacheManager.getInstance().clean();
            final TabActivity tabs = tabs(type);
            assertEquals(homes[type], home(tabs).getClass());
            // nobody is logged in: the server reports the general state, the home page and the
            // stored type follow it
            waitWithClock(() -> home(tabs) instanceof HomepageNoOwnerFragment);
            assertTrue(home(tabs).isVisible());
            assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getInt("homepage_user_type", -1));
        }
    }

    @Test
    public void contractOwnerSeesHisStagesLatestDynamicAndTheNewsTab() {
        TabActivity tabs = ownerTabs();
        // the server reports a contract owner: his home takes tab 0 and fills from the server
        waitWithClock(() -> home(tabs) instanceof HomepageHasOwnerFragment && home(tabs).getView() != null
                && count(home(tabs).getView(), R.id.lvNewStatus) > 0);
        View view = home(tabs).getView();
        ListView status = view.findViewById(R.id.lvNewStatus);
        View contract = status.getAdapter().getView(0, null, status);
        assertEquals("水电 水电开槽完成", text(contract, R.id.tvSecond));
        assertEquals("2026-11-10 17:00 工长：水电", text(contract, R.id.tvStatus));
        assertEquals(View.VISIBLE, contract.findViewById(R.id.gvImages).getVisibility());
        // the status line sits in the block that a site without pictures hides
        assertEquals("2026-11-10 17:00 工长：水电", text(contract.findViewById(R.id.llNewStatus), R.id.tvStatus));
        assertNotNull(view.findViewById(R.id.llMessage).findViewById(R.id.lvMessage));
        // the hot topic's first answer
        assertEquals("王建国 回答：", text(view, R.id.tvUserTopic));
        assertEquals("先定主材，再定辅料。", text(view, R.id.tvUserContent));
        noNull(view);

        // tab 1 is the news tab: the web server's must-read page
        assertEquals("装修必读", text(tabs.getWindow().getDecorView(), R.id.tabText));
        tabs.goFragment(1);
        idle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab1") instanceof DecorationNewsFragment);
        WebView news = tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "web/StaticPages/news", shadowOf(news).getLastLoadedUrl());
    }

    @Test
    public void contractOwnersHomeFillsWhenNoActivityRuns() {
        // no campaign runs: the home data carries no activity
        JsonObject home = server.state.getAsJsonObject("home");
        JsonElement activity = home.get("activity");
        synchronized (server.state) {
            home.remove("activity");
        }
        try {
            TabActivity tabs = ownerTabs();
            waitWithClock(() -> home(tabs) instanceof HomepageHasOwnerFragment && home(tabs).getView() != null
                    && count(home(tabs).getView(), R.id.lvNewStatus) > 0);
            noNull(home(tabs).getView());
        } finally {
            synchronized (server.state) {
                home.add("activity", activity);
            }
        }
    }

    @Test
    public void aNewNoticeLightsTheOwnersBadge() {
        TabActivity tabs = ownerTabs();
        waitWithClock(() -> home(tabs) instanceof HomepageHasOwnerFragment && home(tabs).getView() != null
                && count(home(tabs).getView(), R.id.lvNewStatus) > 0);
        View badge = home(tabs).getView().findViewById(R.id.ivNewMessage);
        // reading the notices (newest first) marks them read
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView notices = ((PullToRefreshListView) remind.findViewById(R.id.lvRemind)).getRefreshableView();
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() >= 2);
        PullToRefreshScrollView pull = home(tabs).getView().findViewById(R.id.prScrollView);
        pull.setRefreshing();
        waitWithClock(() -> !pull.isRefreshing());
        assertEquals(View.GONE, badge.getVisibility());

        JsonElement notice = JsonParser.parseString("{\"id\":\"702\",\"to\":\"all\",\"title\":\"新版上线\",\"content\":\"新版上线\","
                + "\"add_timestamp\":1796608800,\"add_time\":\"2026-12-07 10:00\"}");
        JsonArray all = server.state.getAsJsonArray("messages");
        synchronized (server.state) {
            all.add(notice);
        }
        try {
            pull.setRefreshing();
            waitWithClock(() -> badge.getVisibility() == View.VISIBLE);
            // the message centre opens with its notices row marked unread too
            MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
            ListView rows = ((PullToRefreshListView) centre.findViewById(R.id.lvChatList)).getRefreshableView();
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
            assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.messageNumberImg).getVisibility());
        } finally {
            synchronized (server.state) {
                all.remove(notice);
            }
        }
    }

    @Test
    public void measureUserGetsTheHouseDesignTab() {
        // the seeded owner without his contract has only his order: a measure user
        JsonArray contracts = server.state.getAsJsonArray("contracts");
        JsonElement contract = contracts.get(0);
        synchronized (server.state) {
            contracts.remove(contract);
        }
        try {
            TabActivity tabs = ownerTabs();
            waitWithClock(() -> home(tabs) instanceof HomepageMeasureUserFragment && home(tabs).getView() != null
                    && count(home(tabs).getView(), R.id.lvMeasureHouse) > 0 && "家居设计".equals(text(tabs.getWindow().getDecorView(), R.id.tabText)));
            noNull(home(tabs).getView());
            tabs.goFragment(1);
            idle();
            assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("tab1") instanceof HouseDesignFragment);
            View design = tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView();
            ListView cases = ((PullToRefreshListView) design.findViewById(R.id.lvListview)).getRefreshableView();
            waitWithClock(() -> cases.getAdapter() != null && cases.getAdapter().getCount() > cases.getHeaderViewsCount() + cases.getFooterViewsCount());
            // the quick filter 现代 lists the modern case only
            android.widget.RadioGroup quick = design.findViewById(R.id.rdgRadioGroup);
            quick.getChildAt(1).performClick();
            waitWithClock(() -> cases.getAdapter().getCount() == cases.getHeaderViewsCount() + cases.getFooterViewsCount() + 1
                    && "现代".equals(((com.jalnolio.c.entity.CaseInfo) cases.getAdapter().getItem(cases.getHeaderViewsCount())).style));
            // the funnel opens the filter drawer
            waitWithClock(() -> ((android.view.ViewGroup) design.findViewById(R.id.llCaseFiltrate)).getChildCount() > 0);
            design.findViewById(R.id.ivFiltrate).performClick();
            android.support.v4.widget.DrawerLayout drawer = design.findViewById(R.id.id_drawerLayout);
            waitWithClock(() -> {
                drawer.computeScroll(); // what a drawn frame does: the drawer slides on
                return drawer.isDrawerVisible(android.view.Gravity.RIGHT);
            });
        } finally {
            synchronized (server.state) {
                contracts.add(contract);
            }
        }
    }
}
