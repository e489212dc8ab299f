package com.jalnolio.c;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.talmevan.engine.Callback;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared base of the app's tests: one stand-in server per JVM, whose base URL MyApplication reads
 * (system property "jalnolio.server") when Robolectric creates the Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.BlockingSleepClock.class)
public abstract class AppTest {

    /**
     * SystemClock.sleep off the main thread waits for real, as on a device (Robolectric's clock
     * would jump at once, so a timer thread such as BannerView's would flood the main looper).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class BlockingSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static final StandInServer server;

    static {
        try {
            server = StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("jalnolio.server", server.baseUrl());
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs before Robolectric creates the first Application, so the static block above has run. */
    @BeforeClass
    public static void serverUp() {
        System.setProperty("jalnolio.server", server.baseUrl());
    }

    /** Logs the seeded owner in through the app's own password login. */
    protected static void loginOwner() {
        final boolean[] done = {false};
        AccountManager.getInstance().lejuLogin("13800000001", "123456", "", new Callback<UserInfo>() {
            @Override
            public void onFinish(UserInfo userInfo) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                fail(message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                fail("network error");
            }
        });
        waitFor(() -> done[0]);
    }

    /** Idles the main looper until done is true (background replies post to it), at most 15 s. */
    protected static void waitFor(Callable<Boolean> done) {
        waitFor(done, false);
    }

    /** As waitFor, and the looper's clock moves on with the time waited, so delayed posts come due. */
    protected static void waitWithClock(Callable<Boolean> done) {
        waitFor(done, true);
    }

    private static void waitFor(Callable<Boolean> done, boolean clock) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                if (clock) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                } else {
                    idle();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
