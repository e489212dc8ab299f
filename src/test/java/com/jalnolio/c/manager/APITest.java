/*
 * Sends requests built by API.me() to the server AppTest starts and checks which Callback methods
 * run, in which order and with which data. Recorder turns each callback into a named event and
 * keeps the values it was given. The tests cover a typed upload with a prepare step, an error
 * reply carrying the server's message, a connection the server drops, and the cached reply
 * delivered before a new one. The dropped-connection test points both server addresses in Config
 * at a local socket and restores them in finally.
 */
package com.jalnolio.c.manager;

import android.os.Looper;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.entity.ServerPicInfo;
import com.jalnolio.common.Config;
import com.talmevan.engine.CacheManager;
import com.talmevan.engine.Callback;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Requests through API.me() (the IAPI proxy) against the stand-in server.
 */
public class APITest extends AppTest {

    /**
     * Initialises AppTest (its server and the "jalnolio.server" setting) before Robolectric creates
     * the first test's Application, so that MyApplication points Config at the stand-in server.
     */
    @BeforeClass
    public static void serverBeforeApplication() {
    }

    /** Records what reaches a callback, in order. */
    static class Recorder<T> implements Callback.CacheCallback<T> {
        /**
         * The waiting lambdas read this list while callbacks append to it, so a copy-on-write list
         * is used.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Each field holds the last value handed to fromCache or onFinish, for comparison after
         * the wait.
         */
        T cached, result;
        boolean onMain;

        @Override
        public void fromCache(T t) {
            cached = t;
            events.add("cache");
        }

        @Override
        public void onFinish(T t) {
            result = t;
            // The thread onFinish ran on is recorded so the first test can assert it was the main
            // looper's thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            events.add("finish");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error:" + message);
        }

        @Override
        public void onNetworkError(boolean isTimeout) {
            events.add("network");
        }
    }

    /**
     * Writes a blank w by h PNG to a temp file; the upload tests read these sizes back from the
     * server's reply.
     */
    static File png(int w, int h) throws IOException {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void typedDataReachesCallbackAfterPrepare() throws Exception {
        final List<String> prepared = new CopyOnWriteArrayList<>();
        final Recorder<ServerPicInfo> r = new Recorder<>();
        // A 3 by 2 picture is uploaded so the width and height in the reply can be checked as "3"
        // and "2".
        API.me().uploadpicV2(png(3, 2)).go(new Callback.PrepareCallback<ServerPicInfo>() {
            @Override
            public boolean prepare(String dataJson, ServerPicInfo info) {
                // prepare receives the reply's data as raw JSON along with the parsed object; the
                // raw text is kept to compare its url with the parsed one.
                prepared.add(dataJson);
                r.events.add("prepare");
                // The test returns true here and then expects onFinish to follow.
                return true;
            }

            @Override
            public void onFinish(ServerPicInfo info) {
                r.onFinish(info);
            }

            @Override
            public void onError(int code, String message) {
                r.onError(code, message);
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                r.onNetworkError(isTimeout);
            }
        });
        // Waiting until the last event is something other than "prepare" catches whichever
        // callback follows it, so an error after prepare would also end the wait and fail the
        // assertion below.
        waitFor(() -> !r.events.isEmpty() && !r.events.get(r.events.size() - 1).equals("prepare"));
        assertEquals("[prepare, finish]", r.events.toString());
        assertEquals("3", r.result.width);
        assertEquals("2", r.result.height);
        assertTrue(r.result.url.startsWith(server.baseUrl() + "upload/"));
        // The url in the raw data JSON must equal the one in the parsed object, so prepare saw the
        // same reply.
        assertEquals(r.result.url, new JSONObject(prepared.get(0)).getString("url"));
        assertTrue(r.onMain);
    }

    @Test
    public void errorReplyReachesOnErrorWithServerMessage() throws Exception {
        final Recorder<String> r = new Recorder<>();
        // Uploading with no file makes the server answer with an error, and its message must reach
        // onError unchanged.
        API.me().uploadpic(null).go(r);
        waitFor(() -> !r.events.isEmpty());
        assertEquals("[error:请选择文件]", r.events.toString());
    }

    @Test
    public void droppedConnectionReachesOnNetworkError() throws Exception {
        // Port 0 lets the system choose a free port, read back through getLocalPort.
        final ServerSocket dropping = new ServerSocket(0);
        // The thread accepts each connection, reads one byte and closes it without replying; it
        // returns once the server socket is closed and accept throws.
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = dropping.accept()) {
                    s.getInputStream().read();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.start();
        // This local named server hides the inherited field for the rest of the method; it holds
        // the old Config address.
        String server = Config.SERVER_IP, old = Config.OLD_SERVER_IP;
        // Both addresses are redirected, so whichever one the request uses reaches the dropping
        // socket.
        Config.SERVER_IP = Config.OLD_SERVER_IP = "http://127.0.0.1:" + dropping.getLocalPort() + "/";
        try {
            final Recorder<String> r = new Recorder<>();
            API.me().uploadpic(png(1, 1)).go(r);
            waitFor(() -> !r.events.isEmpty());
            assertEquals("[network]", r.events.toString());
        } finally {
            // The addresses and socket are restored in finally so later tests reach the real
            // server again.
            Config.SERVER_IP = server;
            Config.OLD_SERVER_IP = old;
            dropping.close();
        }
    }

    @Test
    public void cacheCallbackGetsLastReplyBeforeTheNewOne() throws Exception {
        // Clearing the cache first means the first request has no stored reply, so it must report
        // only "finish".
        CacheManager.getInstance().clean();
        File pic = png(1, 1);
        final Recorder<String> first = new Recorder<>();
        API.me().uploadpic(pic).go(first);
        waitFor(() -> !first.events.isEmpty());
        assertEquals("[finish]", first.events.toString());

        final Recorder<String> second = new Recorder<>();
        // The same picture is uploaded again so the request matches the one whose reply was
        // stored.
        API.me().uploadpic(pic).go(second);
        waitFor(() -> second.events.contains("finish"));
        // The stored reply must arrive through fromCache before the new one reaches onFinish.
        assertEquals("[cache, finish]", second.events.toString());
        assertEquals(first.result, second.cached);
        // The new result differs from the first, so the server's answer changes per upload and
        // fromCache is not just repeating the new reply.
        assertFalse(second.result.equals(first.result));
    }
}
