package com.jalnolio.c.view.personal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.common.bean.ImageInfo;
import com.talmevan.engine.Callback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Helpers of the personal part's tests: screens are driven as a user would, against the stand-in
 * server, whose state the tests read (the SMS code it issued, the stored user).
 */
@Config(application = MyApplication.class)
public abstract class PersonalTest extends AppTest {

    static final String OWNER_TEL = "13800000001";
    static final String OWNER_PWD = "123456";
    private static int phones;

    /** Runs before the first Application is made, so MyApplication finds the server's address. */
    @BeforeClass
    public static void serverFirst() {
        System.setProperty("jalnolio.server", server.baseUrl());
    }

    @Before
    public void loggedOut() throws InterruptedException {
        if (AccountManager.hasLogin()) {
            AccountManager.getInstance().logout();
            // logout closes the chat socket 2 s later; let that pass before the next login
            Thread.sleep(2500);
        }
    }

    static String newPhone() {
        return "1390000" + String.format("%04d", ++phones + (int) (System.nanoTime() % 5000));
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.setupActivity(type);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        idle();
    }

    static void okOnLatestDialog() {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick());
        idle();
    }

    /** Waits for a toast with this text. */
    static void toastIs(final String text) {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static JsonObject user(String tel) {
        for (JsonElement e : server.state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (tel.equals(u.get("tel").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The SMS code the server issued to this phone, once it has. */
    static String sms(final String tel) {
        waitFor(() -> server.state.has("sms") && server.state.getAsJsonObject("sms").has(tel));
        return server.state.getAsJsonObject("sms").get(tel).getAsString();
    }

    /** One picked image: a small PNG file, as the image picker hands it on. */
    static List<ImageInfo> picked() throws IOException {
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageInfo picked = new ImageInfo();
        picked.path = png.getAbsolutePath();
        return Collections.singletonList(picked);
    }

    static class Done<T> implements Callback<T> {
        T result;
        String error;

        @Override
        public void onFinish(T t) {
            result = t;
        }

        @Override
        public void onError(int code, String message) {
            error = message;
        }

        @Override
        public void onNetworkError(boolean timeout) {
            error = "network";
        }

        T await() {
            waitFor(() -> result != null || error != null);
            return result;
        }
    }

    /** Registers a new user through AccountManager and stays logged in as it; returns the phone. */
    static String registerNewUser() {
        String tel = newPhone();
        Done<String> sent = new Done<>();
        AccountManager.getInstance().sendSMS(tel, 0, sent);
        sent.await();
        Done<UserInfo> reg = new Done<>();
        AccountManager.getInstance().lejuRegister(tel, "abc123", sms(tel), reg);
        assertTrue(reg.await() != null && AccountManager.hasLogin());
        return tel;
    }
}
