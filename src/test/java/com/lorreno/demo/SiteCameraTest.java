/*
 * Drives the site-camera screens reached from BuildingMonitorActivity under Robolectric: the
 * device list with its flow figures and banners, live and recorded playback, device settings,
 * Wi-Fi setup, watch authorization and the data-flow charge page. Most tests call loadList(),
 * which logs in as the owner, opens the monitor and waits for three devices with remaining flow.
 * They then build rows with adapter.getView, click them, and open each started intent as the next
 * screen through open(). Results are checked on the UI and in the server's "lorreno" JSON, which
 * several tests change and then restore, either in a finally block or by removing the
 * authorization they added. leave() runs after every test to drain pending replies, destroy the
 * monitor and log out.
 */
package com.lorreno.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.home.activity.BuildingMonitorActivity;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.entity.DeviceListSuper;
import com.lorreno.demo.ui.authorize.AuthorizeActivity;
import com.lorreno.demo.ui.authorize.AuthorizeWatchList;
import com.lorreno.demo.ui.authorize.CooperativeOwnerActivity;
import com.lorreno.demo.ui.authorize.SelectCoopertiveOwnerActivity;
import com.lorreno.demo.ui.authorize.adpter.dialog.IntentionClientAuthorizeDialog;
import com.lorreno.demo.ui.listview.RecordListActivity;
import com.lorreno.demo.ui.listview.adapter.ChannalAdapter;
import com.lorreno.demo.ui.manager.ChargeFlowActivity;
import com.lorreno.demo.ui.manager.DeviceSetActivity;
import com.lorreno.demo.ui.manager.RenameActivity;
import com.lorreno.demo.ui.manager.WifiListActivity;
import com.lorreno.demo.ui.mediaplay.MediaPlayActivity;
import com.lorreno.demo.ui.mediaplay.fragment.MediaPlayBackFragment;
import com.lorreno.demo.ui.mediaplay.fragment.MediaPlayOnlineFragment;
import com.lorreno.demo.utils.SharePrefUtil;
import com.lorreno.demo.utils.webview.WebViewActivity;
import com.lorreno.demo.widget.DeviceListView;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.talmevan.engine.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site-camera jobs from BuildingMonitorActivity: it gets the owner's camera tokens, starts
 * ForemanSDK and shows DeviceListView, against the stand-in's "lorreno" state.
 */
public class SiteCameraTest extends AppTest {
    /**
     * The monitor that openMonitor() built; leave() destroys it when it is non-null.
     */
    private ActivityController<BuildingMonitorActivity> monitor;
    private BuildingMonitorActivity host;
    /**
     * deviceList and adapter are looked up again on every openMonitor(). adapter is unwrapped from
     * the HeaderViewListAdapter of list_devices, so positions on it do not count the list's
     * headers.
     */
    private DeviceListView deviceList;
    private ChannalAdapter adapter;

    private void openMonitor() {
        // Fresco's SoLoader reads the native library folder, which Robolectric leaves unset
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // setup() takes the monitor through create, start and resume before its views are looked
        // up.
        monitor = Robolectric.buildActivity(BuildingMonitorActivity.class).setup();
        host = monitor.get();
        deviceList = host.findViewById(R.id.deviceView);
        adapter = (ChannalAdapter) ((HeaderViewListAdapter) ((ListView) deviceList.findViewById(R.id.list_devices))
                .getAdapter()).getWrappedAdapter();
    }

    @After
    public void leave() throws InterruptedException {
        // a reply still on its way lands here, not in the next test
        Thread.sleep(300);
        // idle() then runs whatever those replies posted to the main looper while this test's
        // screens still exist.
        idle();
        if (monitor != null) {
            // Destroyed only after the replies are drained.
            monitor.pause().stop().destroy();
        }
        // Logging out last lets the next test start with no account.
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    private void loadList() {
        loginOwner();
        openMonitor();
        // Waiting on the count alone could let a test read item 0 before getRemainFlow() is set,
        // so the wait checks both.
        waitFor(() -> adapter.getCount() == 3 && adapter.getItem(0).getRemainFlow() != null);
    }

    /**
     * Returns the device entry with this numeric id from lorreno.devices, or null. The object
     * returned is the server's own Gson element, so tests that change it change the server's data.
     */
    private JsonObject device(int id) {
        for (JsonElement e : server.state.getAsJsonObject("lorreno").getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Clicks a button of a device's row and returns the activity the click starts. */
    private Intent clickRow(int position, int viewId) {
        // A fresh row view is built for the position, and the click acts on that unattached view.
        View row = adapter.getView(position, null, deviceList);
        row.findViewById(viewId).performClick();
        // Peeks first so the wait does not consume the intent; getNextStartedActivity then takes
        // it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the screen from a started intent so its extras arrive, then idles so work posted
        // during setup has run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idles first so pending fragment transactions are applied. It then returns the first
        // fragment of the type among those the support manager holds, and fails with an
        // AssertionError that names the type if there is none.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Callable<Boolean> toast(String text) {
        // A condition for waitFor that turns true once the latest toast has exactly this text.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceListLoadsWithFlowAndBanners() {
        loadList();
        DeviceListSuper site = adapter.getItem(0);
        assertEquals("4K0A1B2C3D", site.getElement().deviceId);
        assertTrue(site.matching);
        assertEquals("3.20G", site.getRemainFlow());
        // Row 1 is a device shared with the owner (USER_ATTEND), and its remaining views are
        // varied later in this test.
        assertEquals(DeviceListSuper.USER_ATTEND, adapter.getItem(1).authType);
        waitFor(() -> deviceList.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE);
        // Waits until watchMinutes reads 10 in shared preferences; authCounts must read 3 by then.
        waitFor(() -> (Integer) SharePrefUtil.getParam("watchMinutes", -1, host) == 10);
        assertEquals(3, (int) (Integer) SharePrefUtil.getParam("authCounts", -1, host));

        // 使用说明 has words and opens the questions page
        TextView useDirection = (TextView) host.findViewById(R.id.tvUseDirection);
        assertTrue(useDirection.length() > 0);
        useDirection.performClick();
        assertEquals("常见问题", shadowOf(host).getNextStartedActivity().getStringExtra("title"));

        // views used up cover the row; given views again, the same row, back on the page, is uncovered
        JsonObject auth = server.state.getAsJsonObject("lorreno").getAsJsonArray("auths").get(1).getAsJsonObject();
        auth.addProperty("times", 0);
        // Pause then resume makes the monitor load the list again, which the wait then sees.
        monitor.pause().resume();
        waitFor(() -> adapter.getItem(1).times == 0);
        View row = adapter.getView(1, null, deviceList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_auth_cover).getVisibility());
        auth.addProperty("times", 2);
        monitor.pause().resume();
        waitFor(() -> adapter.getItem(1).times == 2);
        // Passing the same row back as convertView checks that a reused row resets its cover to
        // GONE.
        assertEquals(View.GONE, adapter.getView(1, row, deviceList).findViewById(R.id.list_auth_cover).getVisibility());
    }

    @Test
    public void aBannerWithoutALinkLeavesTheNextBannerItsOwnPage() {
        JsonObject first = server.state.getAsJsonObject("lorreno").getAsJsonObject("ads").getAsJsonArray("bannerAd")
                .get(0).getAsJsonObject();
        // The first banner loses its url for this test, and the same element is put back in
        // finally.
        JsonElement url = first.remove("url");
        try {
            loadList();
            waitFor(() -> deviceList.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE);
            // The banner view's private pages list is read by reflection; page 1 is the second
            // banner.
            List<View> pages = ReflectionHelpers.getField(deviceList.findViewById(R.id.bannerView), "pages");
            pages.get(1).performClick();
            // The second banner must open its own services page, not a link shifted from the first
            // banner.
            assertEquals(server.baseUrl() + "web/StaticPages/services",
                    shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        } finally {
            first.add("url", url);
        }
    }

    @Test
    public void fromHomeToTheMonitorAndBackBeforeItsTokenArrives() {
        loginOwner();
        // Clearing the cache keeps the monitor from starting with data left over from earlier
        // tests.
        CacheManager.getInstance().clean();
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
        // Waits until the tab0 fragment is the owner's homepage and its monitor icon is visible.
        waitWithClock(() -> {
            Fragment home = tabs.get().getSupportFragmentManager().findFragmentByTag("tab0");
            return home instanceof HomepageHasOwnerFragment && home.getView() != null
                    && home.getView().findViewById(R.id.ivBuildingMonitor).getVisibility() == View.VISIBLE;
        });
        tabs.get().getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.ivBuildingMonitor)
                .performClick();
        Intent start = shadowOf(tabs.get()).getNextStartedActivity();
        // the user goes back while the camera token is still on its way
        synchronized (server.state) {
            monitor = Robolectric.buildActivity(BuildingMonitorActivity.class, start).setup();
            host = monitor.get();
            host.findViewById(R.id.btnBack).performClick();
            assertTrue(host.isFinishing());
            monitor.pause().stop().destroy();
        }
        // Set to null so leave() does not destroy this controller a second time.
        monitor = null;
        // the late token reaches the closed screen without a crash
        TextView title = (TextView) host.findViewById(R.id.tvTitle);
        // The destroyed activity's views remain reachable, and the title changing to 工地监控 shows
        // that the late reply was handled.
        waitFor(() -> "工地监控".equals(title.getText().toString()));
        // Torn down here because leave() only handles monitor.
        tabs.pause().stop().destroy();
    }

    @Test
    public void offlineDeviceCheckedAgainLosesItsShade() {
        // Device 2 backs row 1. It is put offline for this test, and its original online value is
        // restored in finally.
        JsonObject camera = device(2);
        int online = camera.get("online").getAsInt();
        camera.addProperty("online", 0);
        try {
            loadList();
            View row = adapter.getView(1, null, deviceList);
            // An offline row shows the list_shade overlay.
            assertEquals(View.VISIBLE, row.findViewById(R.id.list_shade).getVisibility());
            camera.addProperty("online", 1);
            // tvCheckAgain asks the server again, and the adapter item then reads status 1.
            row.findViewById(R.id.tvCheckAgain).performClick();
            waitFor(() -> adapter.getItem(1).getElement().status == 1);
            assertEquals(View.GONE, adapter.getView(1, row, deviceList).findViewById(R.id.list_shade).getVisibility());
            // The check must only lift the shade and must not start any screen.
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            camera.addProperty("online", online);
        }
    }

    @Test
    public void aRowReusedWhileItsDeviceIsCheckedPlaysThatDeviceAndCanConnect() {
        JsonObject camera = device(2);
        int online = camera.get("online").getAsInt();
        camera.addProperty("online", 0);
        try {
            loadList();
            View row = adapter.getView(0, null, deviceList);
            // Clicks live video on row 0's view; the play waits on an online check for that
            // device.
            row.findViewById(R.id.list_device_livevideo).performClick();
            // scrolled before the online check answers: the row shows the offline device, then the unconnected one
            adapter.getView(1, row, deviceList);
            adapter.getView(2, row, deviceList);
            // After the rebinding, the connect button of the unconnected device must be clickable.
            assertTrue(row.findViewById(R.id.list_device_connect).isClickable());
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            // The play must carry the device that was clicked, not the one the row shows now.
            assertEquals("4K0A1B2C3D", shadowOf(host).getNextStartedActivity().getStringExtra("deviceId"));
            // Rebinding must leave offline device 2 at status 0.
            assertEquals(0, adapter.getItem(1).getElement().status);
        } finally {
            camera.addProperty("online", online);
        }
    }

    @Test
    public void withoutCameraTokensTheProductPageShowsAndAnOfflineDeviceIsRefused() {
        // Without loginOwner there are no camera tokens: the list hides, web_view shows and the
        // adapter stays empty.
        openMonitor();
        waitFor(() -> deviceList.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, host.findViewById(R.id.web_view).getVisibility());
        assertEquals(0, adapter.getCount());
        // Destroyed here, because loadList replaces monitor with a new controller.
        monitor.pause().stop().destroy();

        loadList();
        // Row 1 is device 2, which the server's data keeps offline, so live video is refused with
        // a toast and no screen opens.
        adapter.getView(1, null, deviceList).findViewById(R.id.list_device_livevideo).performClick();
        waitFor(toast("当前设备已离线"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void connectDeviceOpensTheAddingPagesOfTheServer() {
        loadList();
        // 望京花园卧室, not yet connected, offers 连接设备 in place of its controls
        View row = adapter.getView(2, null, deviceList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_list_bottom_unactived).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_list_bottom_normal).getVisibility());
        // The adding page's url extra points at the server's first factory page.
        Intent start = clickRow(2, R.id.list_device_connect);
        String first = start.getStringExtra("url");
        assertEquals(server.baseUrl() + "lorreno/factory_first.html", first);
        String next = "ljlivesdk://h5Action_GoWaitLink";
        // The WebViewActivity opened from that intent must have loaded the same url.
        WebView web = (WebView) open(WebViewActivity.class, start).findViewById(R.id.webView);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // A ljlivesdk action URL is fed to the WebViewClient as if the page had navigated to it.
        // The client must take it over, returning true, and load the second factory page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        String second = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "lorreno/factory_second.html", second);
    }

    @Test
    public void livePlayAndRecordListOpen() {
        loadList();
        MediaPlayActivity live = open(MediaPlayActivity.class, clickRow(0, R.id.list_device_livevideo));
        // The play window lives in the MediaPlayOnlineFragment of MediaPlayActivity and plays as
        // soon as the page opens.
        LCOpenSDK_PlayWindow window = (LCOpenSDK_PlayWindow) fragment(live, MediaPlayOnlineFragment.class)
                .getView().findViewById(R.id.play_window);
        assertTrue(window.isPlaying());
        // pause, full screen, and back: first out of full screen, then out of the page
        TextView pause = (TextView) live.findViewById(R.id.live_play);
        // live_play toggles playback; once paused, its text reads 播放.
        pause.performClick();
        assertFalse(window.isPlaying());
        assertEquals("播放", pause.getText().toString());
        live.findViewById(R.id.live_full_screen).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.title).getVisibility());
        live.onBackPressed();
        assertEquals(View.VISIBLE, live.findViewById(R.id.title).getVisibility());
        assertFalse(live.isFinishing());
        live.onBackPressed();
        assertTrue(live.isFinishing());

        // The records intent is kept: it opens local records first and, with TYPE added, cloud
        // records later.
        Intent records = clickRow(0, R.id.list_device_localvideo);
        RecordListActivity list = open(RecordListActivity.class, records);
        ListView listView = (ListView) list.findViewById(R.id.record_list);
        // There are two local records, and clicking position 1 must pass L1002 as the recordInfo
        // extra.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        listView.performItemClick(null, 1, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals("L1002", ((com.lorreno.demo.entity.RecordInfo) play.getSerializableExtra("recordInfo")).recordId);
        // The playback page hosts MediaPlayBackFragment, whose window plays the record.
        MediaPlayActivity back = open(MediaPlayActivity.class, play);
        assertTrue(((LCOpenSDK_PlayWindow) fragment(back, MediaPlayBackFragment.class).getView()
                .findViewById(R.id.play_window)).isPlaying());

        // cloud records: the playback page gets the device and the record as well
        records.putExtra("TYPE", MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD);
        RecordListActivity cloud = open(RecordListActivity.class, records);
        ListView cloudView = (ListView) cloud.findViewById(R.id.record_list);
        waitFor(() -> cloudView.getAdapter().getCount() == 1);
        cloudView.performItemClick(null, 0, 0);
        MediaPlayActivity cloudBack = open(MediaPlayActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertTrue(((LCOpenSDK_PlayWindow) fragment(cloudBack, MediaPlayBackFragment.class).getView()
                .findViewById(R.id.play_window)).isPlaying());
    }

    private DeviceSetActivity openSettings() {
        loadList();
        DeviceSetActivity set = open(DeviceSetActivity.class, clickRow(0, R.id.list_device_setting));
        TextView wifiName = (TextView) set.findViewById(R.id.wifiNameTv);
        // Waits until the shown Wi-Fi name equals device 1's ssid on the server, so the settings
        // reply has been applied before a test reads the screen.
        waitFor(() -> device(1).get("ssid").getAsString().equals(wifiName.getText().toString()));
        return set;
    }

    @Test
    public void deviceSettingsFlipAndRename() {
        DeviceSetActivity set = openSettings();
        // The flow statistic row opens a dialog fragment with the period and used flow, which
        // commit_tv closes.
        set.findViewById(R.id.flowStatisticLayout).performClick();
        waitFor(() -> !set.getSupportFragmentManager().getFragments().isEmpty());
        View flow = fragment(set, DialogFragment.class).getView();
        assertEquals("2026-12-01至2026-12-31\n本期已用:0.80G", ((TextView) flow.findViewById(R.id.msg_tv)).getText().toString());
        flow.findViewById(R.id.commit_tv).performClick();

        ToggleButton reverse = (ToggleButton) set.findViewById(R.id.reverseBtn);
        boolean reversed = "reverse".equals(device(1).get("direction").getAsString());
        // Waits until the toggle mirrors the server's direction, where reverse means checked.
        waitFor(() -> reverse.isChecked() == reversed);
        reverse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        reverse.performClick();
        // The click must flip the server's direction to the other value.
        waitFor(() -> device(1).get("direction").getAsString().equals(reversed ? "normal" : "reverse"));

        set.findViewById(R.id.renameLayout).performClick();
        // Rename is started for a result. peek leaves the intent in place for the receiveResult
        // call below.
        RenameActivity rename = open(RenameActivity.class, shadowOf(set).peekNextStartedActivityForResult().intent);
        // The name varies between runs, so a name left by an earlier run cannot pass the check.
        String newName = "工地" + System.nanoTime() % 1000;
        ((EditText) rename.findViewById(R.id.etDeviceName)).setText(newName);
        rename.findViewById(R.id.title_tight_tv).performClick();
        // Saving asks for confirmation in a dialog fragment, and commonconfirmTv confirms it.
        fragment(rename, DialogFragment.class).getView().findViewById(R.id.commonconfirmTv).performClick();
        waitFor(rename::isFinishing);
        assertEquals(newName, device(1).get("name").getAsString());
        // RenameActivity's result is handed to the settings screen through its shadow, and the
        // screen must then show the new name.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals(newName, ((TextView) set.findViewById(R.id.rename_tv)).getText().toString());
    }

    @Test
    public void wifiListAndSetup() {
        DeviceSetActivity set = openSettings();
        set.findViewById(R.id.wifiLayout).performClick();
        WifiListActivity wifi = open(WifiListActivity.class, shadowOf(set).getNextStartedActivityForResult().intent);
        ListView networks = (ListView) wifi.findViewById(R.id.lvWifiList);
        waitFor(() -> networks.getAdapter().getCount() == 3);
        // the first network the device is not on
        int other = device(1).get("ssid").getAsString().equals("JN-Site") ? 1 : 0;
        String ssid = other == 1 ? "JN-Office" : "JN-Site";
        networks.performItemClick(null, other, other);
        View dialog = fragment(wifi, DialogFragment.class).getView();
        EditText password = (EditText) dialog.findViewById(R.id.etPassword);

        // A wrong password is refused inside the dialog, which stays open and shows WiFi密码错误.
        password.setText("wrong-password");
        dialog.findViewById(R.id.commit_tv).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.tvErrorMsg);
        waitFor(() -> "WiFi密码错误".equals(error.getText().toString()));

        // With the right password, the current name, the server's ssid and the currentName result
        // extra all change to the chosen network.
        password.setText(other == 1 ? "office2026" : "site2026");
        dialog.findViewById(R.id.commit_tv).performClick();
        waitFor(() -> ssid.equals(((TextView) wifi.findViewById(R.id.tvCurrentWifiName)).getText().toString()));
        assertEquals(ssid, device(1).get("ssid").getAsString());
        assertEquals(ssid, shadowOf(wifi).getResultIntent().getStringExtra("currentName"));
    }

    @Test
    public void wifiConfigOfOfflineDeviceReportsThroughItsHandler() {
        loadList();
        Context app = host.getApplicationContext();
        // The phone appears to be on Wi-Fi JN-Office, and the config dialog offers that network
        // for the device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo phoneWifi = ShadowWifiInfo.newInstance();
        shadowOf(phoneWifi).setSSID("JN-Office");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phoneWifi);

        // Row 1 is offline device 2, whose row offers tvCofigNewWifi.
        adapter.getView(1, null, deviceList).findViewById(R.id.tvCofigNewWifi).performClick();
        DialogFragment dialog = fragment(host, DialogFragment.class);
        assertEquals("JN-Office", ((TextView) dialog.getView().findViewById(R.id.tvWifiName)).getText().toString());
        EditText password = (EditText) dialog.getView().findViewById(R.id.etPassword);
        password.setText("office2025");
        dialog.getView().findViewById(R.id.commit_tv).performClick();
        // No success comes back for this password. Moving the main looper 60 seconds ahead lets
        // the dialog's timeout run, so the dialog shows 请求超时 and the device stays offline.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        TextView error = (TextView) dialog.getView().findViewById(R.id.tvErrorMsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("请求超时", error.getText().toString());
        assertEquals(0, device(2).get("online").getAsInt());
        assertEquals(0, adapter.getItem(1).getElement().status);

        // The correct password closes the dialog, shows 连接成功, brings device 2 online on the server
        // and sets row 1's status to 1.
        password.setText("office2026");
        dialog.getView().findViewById(R.id.commit_tv).performClick();
        waitFor(() -> !dialog.isAdded());
        assertTrue(ShadowToast.showedToast("连接成功"));
        assertEquals(1, device(2).get("online").getAsInt());
        waitFor(() -> adapter.getItem(1).getElement().status == 1);
    }

    @Test
    public void grantAndCancelWatchAuthorization() {
        DeviceSetActivity set = openSettings();
        TextView authCount = (TextView) set.findViewById(R.id.auth_add_tv);
        // The count label ends with 人 once the settings reply has filled it in.
        waitFor(() -> authCount.getText().toString().endsWith("人"));
        set.findViewById(R.id.wifiItemLayout).performClick();
        AuthorizeWatchList watchList = open(AuthorizeWatchList.class, shadowOf(set).getNextStartedActivity());
        LinearLayout owners = (LinearLayout) watchList.findViewById(R.id.cooperative_owner_item_ll);
        // One authorized owner is seeded.
        waitFor(() -> owners.getChildCount() == 1);

        watchList.findViewById(R.id.add_new_user_rl).performClick();
        AuthorizeActivity authorize = open(AuthorizeActivity.class, shadowOf(watchList).getNextStartedActivity());
        ((EditText) authorize.findViewById(R.id.phone_et)).setText("13800000003");
        authorize.findViewById(R.id.auth_add_tv).performClick();
        waitFor(() -> !authorize.getSupportFragmentManager().getFragments().isEmpty());
        // The grant to this phone is confirmed in a dialog; the screen then finishes and starts a
        // fresh watch list.
        fragment(authorize, DialogFragment.class).getView().findViewById(R.id.commit_tv).performClick();
        waitFor(authorize::isFinishing);

        AuthorizeWatchList granted = open(AuthorizeWatchList.class, shadowOf(authorize).getNextStartedActivity());
        LinearLayout grantedOwners = (LinearLayout) granted.findViewById(R.id.cooperative_owner_item_ll);
        waitFor(() -> grantedOwners.getChildCount() == 2);
        // The new entry shows 赵先生, the name the server holds for that phone.
        assertEquals("赵先生", ((TextView) grantedOwners.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());

        grantedOwners.getChildAt(1).performClick();
        CooperativeOwnerActivity owner = open(CooperativeOwnerActivity.class, shadowOf(granted).getNextStartedActivity());
        // the name stays beside 已授权
        assertTrue(owner.findViewById(R.id.name_tv).getWidth() > 0);
        // Cancelling is confirmed in a dialog. Afterwards no server authorization holds the phone,
        // so the seeded list is back.
        owner.findViewById(R.id.cancel_authorize_tv).performClick();
        fragment(owner, DialogFragment.class).getView().findViewById(R.id.commit_tv).performClick();
        waitFor(owner::isFinishing);
        for (JsonElement e : server.state.getAsJsonObject("lorreno").getAsJsonArray("auths")) {
            assertFalse(e.getAsJsonObject().get("phone").getAsString().equals("13800000003"));
        }
    }

    @Test
    public void grantReplyAfterTheDialogIsCancelledStillShows() {
        loadList();
        // The started intent is read from the host's shadow, since the host is the context passed
        // in.
        AuthorizeActivity.startAuthorizeActivity(host, "1");
        AuthorizeActivity authorize = open(AuthorizeActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) authorize.findViewById(R.id.phone_et)).setText("13800000003");
        authorize.findViewById(R.id.auth_add_tv).performClick();
        waitFor(() -> !authorize.getSupportFragmentManager().getFragments().isEmpty());
        View dialog = fragment(authorize, DialogFragment.class).getView();
        // Confirm, then cancel at once: the grant is already requested, and its success toast must
        // still show after the dialog is gone.
        dialog.findViewById(R.id.commit_tv).performClick();
        dialog.findViewById(R.id.cancel_tv).performClick();
        waitFor(toast(authorize.getString(R.string.add_success)));
        JsonArray auths = server.state.getAsJsonObject("lorreno").getAsJsonArray("auths");
        // the next tests start from the seeded authorizations
        auths.remove(auths.get(auths.size() - 1));
    }

    @Test
    public void grantACooperativeOwnerPickedFromTheList() {
        loadList();
        AuthorizeActivity.startAuthorizeActivity(host, "1");
        AuthorizeActivity authorize = open(AuthorizeActivity.class, shadowOf(host).getNextStartedActivity());
        authorize.findViewById(R.id.select_to_proprietor_tv).performClick();
        SelectCoopertiveOwnerActivity select = open(SelectCoopertiveOwnerActivity.class, shadowOf(authorize).getNextStartedActivity());
        ListView owners = (ListView) select.findViewById(R.id.list);
        // Two cooperative owners are listed.
        waitFor(() -> owners.getAdapter().getCount() == 2);
        // 赵先生 is not authorized yet; his row shows his name beside the button
        View row = owners.getAdapter().getView(1, null, owners);
        // A row from getView is not attached to a window, so it is measured at 480 px wide and
        // laid out by hand; only then does name_tv have a width.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertEquals("赵先生", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertTrue(row.findViewById(R.id.name_tv).getWidth() > 0);
        // btn_tv grants 赵先生, and the select screen then finishes and starts the watch list.
        row.findViewById(R.id.btn_tv).performClick();
        waitFor(select::isFinishing);
        JsonArray auths = server.state.getAsJsonObject("lorreno").getAsJsonArray("auths");
        JsonObject granted = auths.get(auths.size() - 1).getAsJsonObject();
        // the next tests start from the seeded authorizations
        auths.remove(granted);
        // The last authorization is taken out before the checks, so it is removed even when an
        // assertion below fails.
        assertEquals("13800000003", granted.get("phone").getAsString());
        assertEquals(AuthorizeWatchList.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intentionClientDialogOpensWithAShortMessage() {
        // Opened directly with id 1, with no login and no device list.
        AuthorizeActivity authorize = open(AuthorizeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class).putExtra("id", "1"));
        AuthorizeUserBean bean = new AuthorizeUserBean();
        bean.userType = 2;
        bean.info = new AuthorizeUserBean.UserInfoBean();
        bean.info.phone = "13800000003";
        bean.info.message1 = "授权意向客户:小王";
        // A bean with userType 2 and message1 set is shown through the dialog, and phone_msg_tv
        // must show message1 as given.
        IntentionClientAuthorizeDialog.getInstance(bean).onShow(authorize);
        TextView message = fragment(authorize, IntentionClientAuthorizeDialog.class).getView().findViewById(R.id.phone_msg_tv);
        assertEquals("授权意向客户:小王", message.getText().toString());
    }

    @Test
    public void dataFlowChargePage() {
        JsonObject sim = server.state.getAsJsonObject("lorreno").getAsJsonArray("sims").get(0).getAsJsonObject();
        // notice 1 on the first sim makes the page show flowChargeTv; the click on flowChargeIv
        // below sets it back to 0 on the server.
        sim.addProperty("notice", 1);
        loadList();
        // list_ll_remain on row 0 opens the charge page.
        ChargeFlowActivity charge = open(ChargeFlowActivity.class, clickRow(0, R.id.list_ll_remain));
        TextView used = (TextView) charge.findViewById(R.id.usedTv);
        waitFor(() -> used.getText().length() > 0);
        assertEquals("已用流量：0.80G", used.getText().toString());
        assertEquals(View.VISIBLE, charge.findViewById(R.id.flowChargeTv).getVisibility());
        assertEquals(View.GONE, charge.findViewById(R.id.flowLimitTv).getVisibility());

        // The click must clear the sim's notice on the server.
        charge.findViewById(R.id.flowChargeIv).performClick();
        waitFor(() -> sim.get("notice").getAsInt() == 0);
        // phoneTv starts a dial intent for the service number.
        charge.findViewById(R.id.phoneTv).performClick();
        Intent dial = shadowOf(charge).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
