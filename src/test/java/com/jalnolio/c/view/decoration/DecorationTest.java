package com.jalnolio.c.view.decoration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.MyApplication;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.PayWebActivityV2;
import com.talmevan.engine.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the decoration part's tests: the seeded owner (with one order and contract 1001) logs
 * in, screens are driven as a user would, and the stand-in server's state is read back.
 */
@Config(application = MyApplication.class)
public abstract class DecorationTest extends AppTest {

    /**
     * Runs in the sandbox before the Application is made, so AppTest's server is up and named in
     * "jalnolio.server" when MyApplication reads it, even for the first test of the JVM.
     */
    @BeforeClass
    public static void serverFirst() {
        System.setProperty("jalnolio.server", server.baseUrl());
    }

    /**
     * Replies to requests that a screen of this test sent are let in while the screen still
     * lives, so none reaches the next test's main looper.
     */
    @After
    public void letRepliesIn() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            idle();
        }
        loggedOut();
    }

    /** Each test starts and ends logged out; the account manager keeps a login across tests otherwise. */
    @Before
    public void loggedOut() throws InterruptedException {
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
            // logout closes the chat socket 2 s later; let that pass before the next login
            Thread.sleep(2500);
            idle();
        }
    }

    /** The seeded owner, who has one order and contract 1001, logs in through the app's password login. */
    static void ownerIn() {
        final Object[] done = new Object[1];
        AccountManager.getInstance().lejuLogin("13800000001", "123456", "", new Callback<UserInfo>() {
            @Override
            public void onFinish(UserInfo u) {
                done[0] = u;
            }

            @Override
            public void onError(int code, String error) {
                done[0] = error;
            }

            @Override
            public void onNetworkError(boolean timeout) {
                done[0] = "network";
            }
        });
        waitFor(() -> done[0] != null);
        assertTrue(String.valueOf(done[0]), AccountManager.hasLogin());
    }

    /** Lets the screen's own starter build the intent (from a plain host activity), then opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Consumer<Activity> starter) {
        Activity host = Robolectric.setupActivity(Activity.class);
        starter.accept(host);
        Intent i = started(host);
        try {
            return (T) open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent that this activity's code started last. */
    static Intent started(Activity a) {
        Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Waits until this activity's code starts another screen (often after a server reply). */
    static Intent awaitStarted(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void okOnLatestDialog() {
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.jalnolio.c.R.id.nifty_ok));
    }

    static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /** The words a tap target shows: the text of the visible text views inside it. */
    static String words(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all.append(words(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Whether this part sits inside the tap target or shown/hidden container, so that it is tapped and switched with it. */
    static boolean holds(View container, View part) {
        for (android.view.ViewParent p = part.getParent(); p instanceof View; p = p.getParent()) {
            if (p == container) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a toast with this text; any earlier toast is forgotten once it has come. */
    static void toastIs(final String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShadowToast.reset();
        }
    }

    /** Puts a state object kept with deepCopy back as it was, for the other tests. */
    static void restore(JsonObject live, JsonObject saved) {
        synchronized (server.state) {
            for (String key : new java.util.ArrayList<>(live.keySet())) {
                live.remove(key);
            }
            for (String key : saved.keySet()) {
                live.add(key, saved.get(key));
            }
        }
    }

    static JsonObject lastPayOrder() {
        com.google.gson.JsonArray l = server.state.getAsJsonArray("pay_orders");
        return l.get(l.size() - 1).getAsJsonObject();
    }

    /** The pay page the app opened: the server's link for an unpaid pay order. */
    static PayWebActivityV2 payPage(Activity from) {
        Intent pay = awaitStarted(from);
        assertEquals(PayWebActivityV2.class.getName(), pay.getComponent().getClassName());
        assertEquals("0", lastPayOrder().get("paid").getAsString());
        return open(PayWebActivityV2.class, pay);
    }

    /** Follows the link with this text on the page that the pay page's WebView loaded, as a tap would. */
    static void follow(PayWebActivityV2 page, String text) {
        WebView web = page.findViewById(com.jalnolio.c.R.id.webPay);
        try {
            URL url = new URL(shadowOf(web).getLastLoadedUrl());
            String html;
            try (java.io.InputStream in = url.openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html);
            assertTrue(html, link.find());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(url, link.group(1)).toString());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void alipayInstalled() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = PayManager.ALI_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    static void sleepIdle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static JsonObject contract() {
        for (JsonElement e : server.state.getAsJsonArray("contracts")) {
            if ("1001".equals(e.getAsJsonObject().get("contract_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
