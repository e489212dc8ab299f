/*
 * Runs the analytics SDK end to end under Robolectric and checks what reaches the server's shared
 * state. Each test first calls start, which seeds an upload strategy for the app id, empties the
 * recorded logs and checks, and then calls restart. restart clears the SDK's statics by reflection
 * and traces again, so it acts as a new process that keeps the database file. The test then drives
 * the app's activities, circle windows and broadcasts, and waits until the logs, checks or saved
 * events hold the expected records. Reads of server.state take its lock and return deep copies.
 */
package com.prilania.cysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.view.PayWebActivityV2;
import com.jalnolio.c.view.activity.LoadingActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.prilania.cysdk.ads.CYAds;
import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.DecorViewHelper;
import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.circle.CircleManager;
import com.prilania.cysdk.circle.CircleTipWindow;
import com.prilania.cysdk.circle.EditWindowAq;
import com.prilania.cysdk.circle.ShowPageTargetWindow;
import com.prilania.cysdk.circle.ShowTargetWindow;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.DBAdapter;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics SDK as MyApplication starts it (CYIO.startTracing with the manifest's app id), on the
 * app's own screens (TabActivity and its tab fragments, PayWebActivityV2), against the stand-in's
 * "/cysdk/" hosts.
 */
public class CysdkTest extends AppTest {

    /**
     * Set by start. Every helper that reads app or calls restart needs start to have run first in
     * the test.
     */
    private Application app;
    /**
     * Read from the manifest meta-data. It keys the strategy on the server and forms the circle
     * link's scheme.
     */
    private String appid;
    /**
     * The tabs last opened by tabs(). It is kept so that leave can tear them down. It stays null
     * in tests that never open tabs.
     */
    private ActivityController<TabActivity> opened;

    /** Leaves the tabs, so their banner timer stops. */
    @After
    public void leave() {
        if (opened != null) {
            // Pause, stop and destroy run in the same order the framework uses when an activity
            // goes away.
            opened.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void tabPageViewsAreUploadedInBatchesOfTheServerStrategy() {
        // The strategy's "value" must equal uploadVal, or restart never sees its condition met.
        // With 3, the trace below stores one page view, then two with none sent, and the third
        // sends all three.
        start("{\"type\":\"2\",\"ext\":{\"value\":\"3\",\"position\":\"0\"}}", 3);
        TabActivity tabs = tabs(null);
        // The first tab's page view is kept in the table and not sent.
        waitFor(() -> stored() == 1);
        tabs.goFragment(2);
        waitFor(() -> stored() == 2);
        // With two of three stored, nothing has reached the client_eventu log yet.
        assertEquals(0, logs("client_eventu").size());

        tabs.goFragment(3);
        waitFor(() -> logs("client_eventu").size() == 3);
        // Each page view is matched by its "x" expand rather than by its position, so the order
        // inside the batch does not matter.
        for (String pageId : new String[]{"HomepageNoOwnerFragment", "QAHomeFragment", "MyDecorationNoOrderFragment"}) {
            JsonObject view = find(logs("client_eventu"), "x", pageView(pageId));
            assertNotNull(pageId, view);
            assertEquals("pageview", view.get("v1").getAsString());
            assertEquals(TabActivity.class.getName(), view.get("y4").getAsString());
            assertEquals(appid, view.get("a").getAsString());
        }
        // Rows are removed from the table after the send, which can happen after the server
        // already holds them, so this is a wait rather than an assert.
        waitFor(() -> stored() == 0);
    }

    @Test
    public void logsAreKeptWhileTheUploadFailsAndSentWhenTheNetworkReturns() {
        // The helper leaves the Q&A page view in the table, because the host points at a port that
        // refuses the upload.
        keepTheQaPageViewWhileTheUploadFails();
        assertNull(find(logs("client_eventu"), "x", pageView("QAHomeFragment")));

        // Pointing the host back and broadcasting a connectivity change is enough to send the kept
        // row. No new page view is needed.
        ConstFile.setHost(server.baseUrl() + "cysdk/");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> find(logs("client_eventu"), "x", pageView("QAHomeFragment")) != null);
        waitFor(() -> stored() == 0);
    }

    @Test
    public void onADeviceWithoutMobileDataTheKeptLogsAreSentWhenTheWifiReturns() {
        keepTheQaPageViewWhileTheUploadFails();

        ConstFile.setHost(server.baseUrl() + "cysdk/");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile cleared and only Wi-Fi connected, the test checks that the retry does not
        // depend on mobile data.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> find(logs("client_eventu"), "x", pageView("QAHomeFragment")) != null);
        waitFor(() -> stored() == 0);
    }

    /** The Q&A tab's page view is kept, not sent, while the host refuses the upload. */
    private void keepTheQaPageViewWhileTheUploadFails() {
        // A value of 1 with uploadVal 1 sends each page view on its own, so the first tab's view
        // goes out at once.
        start("{\"type\":\"1\",\"ext\":{\"value\":\"1\",\"position\":\"0\"}}", 1);
        TabActivity tabs = tabs(null);
        waitFor(() -> logs("client_eventu").size() == 1);
        // Port 1 on loopback refuses connections, so the next upload fails.
        ConstFile.setHost("http://127.0.0.1:1/cysdk/");
        tabs.goFragment(2);
        // The failed page view stays in the table, giving a count of 1.
        waitFor(() -> stored() == 1);
    }

    @Test
    public void aTapOnTheTabsGuideIsRecordedWithItsViewPath() {
        start("{\"type\":\"1\",\"ext\":{\"value\":\"1\",\"position\":\"0\"}}", 1);
        TabActivity tabs = tabs(null);
        // The guide's center, in screen coordinates, is the touch point. The down and up events go
        // through the decor view the way a real tap travels.
        int[] at = center(guide(tabs));
        View decor = tabs.getWindow().getDecorView();
        decor.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, at));
        decor.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, at));
        waitFor(() -> logs("client_event").size() == 1);
        assertEquals(View.GONE, guide(tabs).getVisibility());
        JsonObject click = logs("client_event").get(0).getAsJsonObject();
        // "y2" holds a view path that must end at the guide's image view with its index. The full
        // path is the failure message.
        assertTrue(click.get("y2").getAsString(), click.get("y2").getAsString().endsWith("ImageView[2]"));
        assertEquals(TabActivity.class.getName(), click.get("y4").getAsString());
    }

    @Test
    public void aCrashIsLoggedAndSentOnTheNextStart() throws Exception {
        // A value of 50 keeps a single record from being sent, so the crash row stays local until
        // the next start.
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // The exception goes uncaught on a plain thread. The stored count of one below shows that
        // the SDK recorded it before join returned.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        assertEquals(1, stored());
        assertEquals(0, logs("abnormal").size());

        // restart clears only statics, so the crash row in the database survives into the new
        // start.
        restart(50);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> logs("abnormal").size() == 1);
        JsonObject crash = logs("abnormal").get(0).getAsJsonObject();
        assertEquals("2", crash.get("a2").getAsString());
        // "a3" is itself a JSON string. It is parsed again to read the exception's class and
        // message.
        JsonObject msg = JsonParser.parseString(crash.get("a3").getAsString()).getAsJsonObject();
        assertEquals(IllegalStateException.class.getName(), msg.get("a5").getAsString());
        assertEquals("boom", msg.get("a6").getAsString());
    }

    @Test
    public void thePayPageIsLoggedAsAPageAndItsWebPageAsAnH5Page() {
        start("{\"type\":\"1\",\"ext\":{\"value\":\"1\",\"position\":\"0\"}}", 1);
        TabActivity tabs = tabs(null);
        // The query id makes this URL distinct, so its pagepath record can be found by value.
        String url = server.baseUrl() + "web/pay?id=7";
        PayWebActivityV2.showActivity(tabs, url, 0, 0);
        PayWebActivityV2 page = Robolectric.buildActivity(PayWebActivityV2.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webPay);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no page, so the chrome client is told of full progress by hand. The H5
        // pagepath record follows from that.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        waitFor(() -> find(logs("pagepath"), "qr", url) != null);
        // The URL's record carries the pay activity in "p", and the pay activity's record carries
        // the tabs in "p".
        assertEquals(PayWebActivityV2.class.getName(), find(logs("pagepath"), "qr", url).get("p").getAsString());
        assertEquals(TabActivity.class.getName(), find(logs("pagepath"), "q", PayWebActivityV2.class.getName()).get("p").getAsString());
    }

    @Test
    public void circleModeOpensFromItsDeepLinkAndChecksThePickedElement() {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // Opening the tabs from the circle link turns circle mode on and shows the floating tip.
        TabActivity page = circlePage();
        CircleTipWindow tip = CircleManager.getInstance().getCircleTipWindow();
        assertNotNull("circle tip shown", tip);

        // Dropping the tip on the search view picks that element. The SDK then posts one
        // selectEventCheck to the server.
        dragTipOnto(tip, page.findViewById(R.id.search_qa));
        waitFor(() -> checks().size() == 1);
        JsonObject check = checks().get(0).getAsJsonObject();
        assertEquals("selectEventCheck", check.get("action").getAsString());
        assertEquals(appid, check.get("appid").getAsString());
        assertEquals(TabActivity.class.getName(), check.get("page").getAsString());
        // The editor is a fragment tagged with its class name. It appears only after the check
        // returns.
        waitFor(() -> page.getFragmentManager().findFragmentByTag(EditWindowAq.class.getName()) != null);
        // its title reads on the editor's dark ground
        int ground = ((ColorDrawable) editor(page).getDialog().getWindow().getDecorView().getBackground()).getColor();
        int title = ((TextView) ((ViewGroup) editor(page).getView()).getChildAt(0)).getCurrentTextColor();
        // This is the WCAG contrast ratio: each relative luminance plus 0.05, lighter over darker,
        // must be at least 4.5. White on black gives 1.05 / 0.05 = 21.
        float a = Color.luminance(title) + 0.05f, b = Color.luminance(ground) + 0.05f;
        assertTrue(Math.max(a, b) / Math.min(a, b) >= 4.5f);
    }

    @Test
    public void theCircleLinkOpensTheAppInCircleMode() throws Exception {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // BROWSABLE is added so the lookup matches only activities that a browser link could open.
        Intent link = circleLink().addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(LoadingActivity.class.getName(), target.activityInfo.name);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
                link.setClassName(app, target.activityInfo.name)).setup();
        assertTrue(CircleManager.getInstance().isApp());
        // The next activity is only peeked here, so getNextStartedActivity below still returns it.
        waitWithClock(() -> shadowOf(loading.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        // The loading screen pauses before the next screen is created and stops after it, in the
        // order of a real activity switch. Circle mode then follows onto the new screen.
        loading.pause();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        loading.stop().destroy();
        // CircleManager must now point at the new screen, with its tip shown there.
        assertEquals(screen, CircleManager.getInstance().getActivity());
        assertNotNull(CircleManager.getInstance().getCircleTipWindow());
        assertTrue(CircleManager.getInstance().getCircleTipWindow().isShown());
    }

    @Test
    public void theAdsFingerprintIsSent() throws Exception {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        TabActivity page = tabs(null);
        // The WebView is searched from the content view down and is not expected in the layout
        // file.
        WebView hidden = findWebView(page.findViewById(android.R.id.content));
        assertNotNull(hidden);
        String pageUrl = shadowOf(hidden).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "cysdk/adskip/aid_getter.html", pageUrl);
        // the WebView engine is not run here: fetch the page and follow it as the WebView would
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The page redirects with location.replace. The regex takes the relative target from
        // between the single quotes.
        Matcher next = Pattern.compile("location.replace\\('([^']*)'\\)").matcher(html);
        assertTrue(next.find());
        String target = server.baseUrl() + "cysdk/adskip/" + next.group(1);
        // A true result means the client takes over the redirect itself, and the aidalog record
        // follows.
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, target));
        waitFor(() -> logs("aidalog").size() == 1);
        String issued;
        // The last id the server issued is read under its lock and must equal the "va" of the
        // logged record.
        synchronized (server.state) {
            JsonArray all = cysdk().getAsJsonObject("ads").getAsJsonArray("issued");
            issued = all.get(all.size() - 1).getAsString();
        }
        assertEquals(issued, logs("aidalog").get(0).getAsJsonObject().get("va").getAsString());
        waitFor(() -> CYConfig.getInstance().hasSendAdsLog());
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** A page with one button (a second pick on the tabs sends no check here). */
    public static class ButtonPage extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            Button button = new Button(this);
            // A framework id lets the test find the button without the app's resources.
            button.setId(android.R.id.button1);
            button.setText("提交订单");
            button.setOnClickListener(v -> { });
            // A fixed 400 by 200 size gives the button a known center and a corner outside its
            // drawn shape.
            root.addView(button, new LinearLayout.LayoutParams(400, 200));
            setContentView(root);
        }
    }

    @Test
    public void aCircledElementNamedAndSavedIsThenReportedDefined() throws Exception {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // Launching with the circle link starts circle mode directly on this page.
        ButtonPage page = Robolectric.buildActivity(ButtonPage.class, circleLink()).setup().get();
        // The circle's hit test needs app visibility on before the drag below.
        appVisible(page);
        View button = page.findViewById(android.R.id.button1);
        CircleTipWindow tip = CircleManager.getInstance().getCircleTipWindow();
        dragTipOnto(tip, button);
        waitFor(() -> editor(page) != null);
        // The editor's children are used by index: 0 is the title, 1 the name field and 2 the save
        // button.
        ViewGroup form = (ViewGroup) editor(page).getView();
        // Saving with an empty name only shows a toast and leaves the editor open.
        form.getChildAt(2).performClick();
        assertTrue(ShadowToast.showedToast("请输入指标名称"));
        ((EditText) form.getChildAt(1)).setText("提交订单点击");
        form.getChildAt(2).performClick();
        waitFor(() -> editor(page) == null);
        assertTrue(ShadowToast.showedToast("保存成功"));
        JsonArray events = cysdk().getAsJsonArray("events");
        JsonObject saved = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("提交订单点击", saved.get("name").getAsString());
        // The save keeps the indexid from the earlier check, which ties it to the picked element.
        assertEquals(checks().get(0).getAsJsonObject().get("indexid"), saved.get("indexid"));
        // the button's corner, outside its drawn shape, is white in the picture, not black
        try (InputStream in = new URL(saved.get("image").getAsString()).openStream()) {
            // Pixel (0,0) is the screenshot's top-left corner. A red channel above 200 means a
            // light ground, not black.
            assertTrue(Color.red(BitmapFactory.decodeStream(in).getPixel(0, 0)) > 200);
        }

        // A second pick on the same element opens the dialog for an already defined target instead
        // of the editor.
        dragTipOnto(tip, button);
        waitFor(() -> page.getFragmentManager().findFragmentByTag(ShowTargetWindow.class.getName()) != null);
        ShowTargetWindow defined = (ShowTargetWindow) page.getFragmentManager().findFragmentByTag(ShowTargetWindow.class.getName());
        // the row shows the picture the save uploaded
        waitFor(() -> shows(defined.getView(), "iv_define_rule_screenshot"));
        // Continuing from that dialog reopens the editor. The new save keeps the same indexid and
        // has type "elem".
        defined.getView().findViewById(PackageHelper.getIdResId("btn_continue_define")).performClick();
        waitFor(() -> editor(page) != null);
        form = (ViewGroup) editor(page).getView();
        ((EditText) form.getChildAt(1)).setText("提交订单");
        form.getChildAt(2).performClick();
        waitFor(() -> editor(page) == null);
        events = cysdk().getAsJsonArray("events");
        JsonObject second = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("提交订单", second.get("name").getAsString());
        assertEquals(saved.get("indexid"), second.get("indexid"));
        assertEquals("elem", second.get("type").getAsString());
    }

    @Test
    public void aCircledPageNamedAndSavedIsThenReportedDefined() {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        ButtonPage page = Robolectric.buildActivity(ButtonPage.class, circleLink()).setup().get();
        CircleTipWindow tip = CircleManager.getInstance().getCircleTipWindow();
        // A click on the tip without a drag circles the whole page rather than an element.
        tip.performClick();
        waitFor(() -> editor(page) != null);
        ViewGroup form = (ViewGroup) editor(page).getView();
        ((EditText) form.getChildAt(1)).setText("提交页");
        form.getChildAt(2).performClick();
        waitFor(() -> editor(page) == null);
        JsonArray pages = cysdk().getAsJsonArray("pages");
        // The saved page names the activity class in "control".
        assertEquals(ButtonPage.class.getName(), pages.get(pages.size() - 1).getAsJsonObject().get("control").getAsString());

        // After the save, a second click opens the page variant of the defined dialog, and it
        // shows the saved screenshot.
        tip.performClick();
        waitFor(() -> page.getFragmentManager().findFragmentByTag(ShowTargetWindow.class.getName()) instanceof ShowPageTargetWindow);
        waitFor(() -> shows(page.getFragmentManager().findFragmentByTag(ShowTargetWindow.class.getName()).getView(), "iv_screenshot_defined_page"));
    }

    @Test
    public void aDeepLinkOfAnotherSchemeStartsNoCircle() {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // The scheme is not "eju." plus the app id, so circle mode stays off and no tip is made.
        tabs(new Intent(Intent.ACTION_VIEW, Uri.parse("other.app://circle?circleType=app&userid=u1")));
        assertFalse(CircleManager.getInstance().isApp());
        assertEquals(null, CircleManager.getInstance().getCircleTipWindow());
    }

    @Test
    public void theLogTableIsCreatedWithItsIndexes() {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // The file name is the package name, an underscore and the SDK's database name. Read-only
        // access leaves the file untouched for the SDK.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getPackageName() + "_" + ConstFile.dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> indexes = new ArrayList<>();
        // sqlite_master lists each index with its table. The type and table are bound as
        // arguments.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND tbl_name = ?", new String[]{"index", ConstFile.tableName})) {
            while (c.moveToNext()) {
                indexes.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        assertTrue(indexes.toString(), indexes.contains("instant_idx") && indexes.contains("time_idx"));
    }

    @Test
    public void aSecondStartKeepsTheSdkTracing() {
        start("{\"type\":\"1\",\"ext\":{\"value\":\"1\",\"position\":\"0\"}}", 1);
        // Tracing a second time on a running SDK must keep routine mode on and still log the first
        // tab's page view.
        CYIO.startTracing(app, appid);
        assertTrue(CYIO.isRoutine());
        tabs(null);
        waitFor(() -> logs("client_eventu").size() == 1);
    }

    @Test
    public void anApkChannelWithoutAValueGivesTheDefaultChannel() throws Exception {
        start("{\"type\":\"2\",\"ext\":{\"value\":\"50\",\"position\":\"0\"}}", 50);
        // The archive has one empty entry and the archive comment "channel", which gives the
        // channel marker no value. doChannel then keeps the passed default.
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("channel");
        }
        // Pointing sourceDir at the temp file makes the SDK read this archive as the app's
        // package.
        app.getApplicationInfo().sourceDir = apk.getPath();
        CYIO.doChannel(app, "official");
        assertEquals("official", CYConfig.getInstance().getChannel());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the SDK as MyApplication does, with this strategy kept on the stand-in for the app. */
    private void start(String strategy, int uploadVal) {
        app = RuntimeEnvironment.getApplication();
        // An app id missing from the manifest meta-data gives null here.
        appid = AppHelper.getAppMetaData(app).getString("com.cyio.android.CYConfig.AppId");
        // Under the server's lock, the strategy is set for this app id and the earlier logs and
        // checks are dropped before the SDK starts.
        synchronized (server.state) {
            JsonObject cy = cysdk();
            cy.getAsJsonObject("strategies").add(appid, JsonParser.parseString(strategy));
            cy.add("logs", new JsonObject());
            cy.add("checks", new JsonArray());
        }
        restart(uploadVal);
    }

    /** A new process (Robolectric keeps statics over its per-test Applications): the SDK's singletons go, files stay. */
    private void restart(int uploadVal) {
        // Statics are cleared first, so startTracing below builds new singletons.
        resetSdk(app);
        // Tests may have pointed the host elsewhere, so it is set back before each start.
        ConstFile.setHost(server.baseUrl() + "cysdk/");
        CYIO.startTracing(app, appid);
        // The start is done once the config holds the strategy's upload value and the start-time
        // upload flag has been cleared.
        waitFor(() -> CYConfig.getInstance().getUploadVal() == uploadVal && !ConstFile.isUploadLogInStart);
    }

    /**
     * Unregisters the old lifecycle callbacks while getInstance can still reach them. It then
     * nulls each singleton and resets the public flags. A new field with state would need a line
     * here too.
     */
    private static void resetSdk(Application app) {
        // MyApplication's listener goes with the old process
        if (ActivityLifecycleListener.getInstance() != null) {
            app.unregisterActivityLifecycleCallbacks(ActivityLifecycleListener.getInstance());
        }
        if (CircleManager.getInstance() != null) {
            app.unregisterActivityLifecycleCallbacks(CircleManager.getInstance());
        }
        try {
            // The fields are private, so they are written by reflection. A renamed field throws,
            // and that becomes an AssertionError that fails the test.
            setStatic(CYIO.class, "instance", null);
            setStatic(CYIO.class, "isRoutine", false);
            setStatic(CYConfig.class, "instance", null);
            setStatic(DeviceHelper.class, "instance", null);
            setStatic(ActivityLifecycleListener.class, "instance", null);
            setStatic(DBAdapter.class, "instance", null);
            setStatic(CircleManager.class, "instance", null);
            setStatic(UIHandler.class, "handler", null);
            setStatic(PackageHelper.class, "resCtx", null);
            setStatic(CYAds.class, "isInit", false);
            setStatic(DecorViewHelper.class, "mHasInitDecorView", false);
            setStatic(DecorViewHelper.class, "mDefaultWindowManagerValue", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // These statics are public and are reset directly.
        CYConfig.adsHasInit = false;
        CYConfig.sessionId = null;
        CYConfig.last_session_id = null;
        CYConfig.hisLogCount = 0;
        ConstFile.LastResumeAct = null;
        ConstFile.webAct = null;
        ConstFile.lastUrl = null;
        ConstFile.hasLogH5 = false;
        ConstFile.lastActConWeb = false;
        ConstFile.webActPageHasSendLog = false;
        ConstFile.needChangeSessionid = false;
        // Set to true so that the wait in restart ends only when this start's own upload pass
        // clears it.
        ConstFile.isUploadLogInStart = true;
    }

    /**
     * setAccessible allows writing private fields. The null target works only because the field is
     * static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Returns null when no editor is open, which lets waits see it close.
     */
    private static EditWindowAq editor(Activity page) {
        return (EditWindowAq) page.getFragmentManager().findFragmentByTag(EditWindowAq.class.getName());
    }

    /** The named image view of a circle dialog shows a loaded picture (a failed load leaves the default). */
    private static boolean shows(View dialog, String id) {
        // A dialog without a view yet gives false, so callers keep waiting.
        View v = dialog == null ? null : dialog.findViewById(PackageHelper.getIdResId(id));
        return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable;
    }

    /** Logs kept in the SDK's table, read under its lock. */
    private static int stored() {
        // checkEvent gives a pair whose second part is the list of kept rows, or null when there
        // are none. The count is the size of that list.
        android.util.Pair<String, ?> batch = DBAdapter.getInstance().checkEvent();
        return batch == null ? 0 : ((List<?>) batch.second).size();
    }

    /** A tab fragment's page-view expand. */
    private static String pageView(String pageId) {
        // This must equal the SDK's "x" value exactly, spacing included, because find compares
        // whole strings.
        return "{\"PageType\": \"Native\", \"pageID\": \"" + pageId + "\"}";
    }

    private static JsonObject cysdk() {
        return server.state.getAsJsonObject("cysdk");
    }

    private static JsonArray logs(String type) {
        synchronized (server.state) {
            JsonObject logs = cysdk().getAsJsonObject("logs");
            // A type the server has not seen yet gives an empty array, so size checks work from
            // the start. The copy lets callers iterate outside the lock.
            return logs.has(type) ? logs.getAsJsonArray(type).deepCopy() : new JsonArray();
        }
    }

    private static JsonArray checks() {
        synchronized (server.state) {
            return cysdk().getAsJsonArray("checks").deepCopy();
        }
    }

    /**
     * Returns the first object whose value under key, read as a string, equals value. Objects
     * without the key are skipped, and the result is null when none match.
     */
    private static JsonObject find(JsonArray logs, String key, String value) {
        for (JsonElement e : logs) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** The app's tabs on a first start. */
    private TabActivity tabs(Intent intent) {
        // setup runs the activity through create, start and resume. idle then lets posted work
        // finish before the tabs are returned.
        opened = Robolectric.buildActivity(TabActivity.class, intent).setup();
        idle();
        return opened.get();
    }

    /** The first-start guide laid over the tabs. */
    private static View guide(TabActivity tabs) {
        return tabs.findViewById(R.id.ivHomepageGuide);
    }

    /** The circle-mode link: the scheme is the SDK's prefix and the app id. */
    private Intent circleLink() {
        // With app id "abc", the scheme would be "eju.abc".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("eju." + appid + "://circle?circleType=app&userid=u1&circleRoomNumber=1"));
    }

    /** The Q&A tab, opened from the circle's deep link. */
    private TabActivity circlePage() {
        TabActivity page = tabs(circleLink());
        // Clicking the guide removes it before the switch to the Q&A tab.
        guide(page).performClick();
        page.goFragment(2);
        appVisible(page);
        return page;
    }

    /** Robolectric leaves the app visibility off; the circle's hit test needs it on. */
    private static void appVisible(Activity page) {
        // dispatchAppVisibility is hidden on ViewRootImpl, so it is called by reflection with its
        // boolean parameter.
        ReflectionHelpers.callInstanceMethod(page.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle();
    }

    /** Drags the circle from where it rests onto the view and lets go. */
    private static void dragTipOnto(CircleTipWindow tip, View target) {
        android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) tip.getLayoutParams();
        // The tip's layout params give its top-left corner, and half its size gives its center.
        // For example, x 0 and width 100 give 50.
        int[] from = {lp.x + lp.width / 2, lp.y + lp.height / 2};
        int[] to = center(target);
        tip.onTouchEvent(motion(MotionEvent.ACTION_DOWN, from));
        // The midpoint move makes the gesture a drag rather than a tap.
        tip.onTouchEvent(motion(MotionEvent.ACTION_MOVE, new int[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}));
        tip.onTouchEvent(motion(MotionEvent.ACTION_MOVE, to));
        tip.onTouchEvent(motion(MotionEvent.ACTION_UP, to));
        idle();
    }

    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // getLocationOnScreen gives the top-left corner. A view at (10, 20) that is 400 by 200
        // gives (210, 120).
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private static MotionEvent motion(int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state 0 means no modifier keys.
        return MotionEvent.obtain(now, now, action, at[0], at[1], 0);
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
