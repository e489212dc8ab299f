/*
 * Loads pictures and downloads files from the server that AppTest starts, using its captcha URL as
 * a source of a new PNG. The first test loads a picture into a view, empties the memory cache and
 * loads the same URL again to see it come from disk. The second cancels one view's load and checks
 * that only the other view's load reports. The third downloads into a nested path and then asks
 * for a missing upload. The last loads a local PNG with and without a listener, and each test
 * waits through waitFor, which idles the main looper while background work posts its results
 * there.
 */
package com.jalnolio.c;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talmevan.HttpUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.net.Callback.DownloadCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Pictures through ImageLoader2 and its disk cache, and files through HttpUtil.download, from the
 * stand-in server (the login screen's captcha picture: a fresh 80x30 PNG on every GET).
 */
public class ImageAndDownloadTest extends AppTest {

    /**
     * The nanoTime session id makes the URL differ on every call, so no cache entry from an
     * earlier call or test can match it; a test that needs the same picture twice keeps one
     * returned URL.
     */
    static String captcha() {
        return server.baseUrl() + "?method=app.captcha.show&session_id=" + System.nanoTime();
    }

    @Test
    public void imageLoadsIntoViewAndComesBackFromDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loader returned here is kept because its memory cache is cleared before the second
        // load.
        ImageLoader2 loader = ImageLoader2.init(app);
        String url = captcha();
        // The waiting lambda reads this list while the loader's callback appends to it; a
        // copy-on-write list keeps both sides consistent without a lock, whatever thread the
        // callback runs on.
        final List<Integer> sources = new CopyOnWriteArrayList<>();
        BaseLoadListener listener = new BaseLoadListener() {
            @Override
            public void onFinish(ImageView imageView, BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                // The base listener's handling is kept by calling super; the listener in the
                // cancel test leaves it out and only records the event.
                super.onFinish(imageView, drawable, cacheParams, isCached);
                sources.add(isCached);
            }
        };
        final ImageView view = new ImageView(app);
        ImageLoader2.loadRemote(url, view, listener);
        // Both conditions are waited for, because the callback and the view's drawable are checked
        // separately and either could be seen first.
        waitFor(() -> !sources.isEmpty() && view.getDrawable() != null);
        // The first load of a new URL must report FROM_NETWORK, and the bitmap width of 80 matches
        // the server's captcha picture.
        assertEquals(CacheWorker.FROM_NETWORK, (int) sources.get(0));
        assertEquals(80, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // With the memory cache emptied, the repeat of the same URL cannot be answered from
        // memory, so it must be read from the disk cache written by the first load.
        loader.cleanMemoryCache();
        final ImageView again = new ImageView(app);
        ImageLoader2.loadRemote(url, again, listener);
        waitFor(() -> sources.size() > 1 && again.getDrawable() != null);
        // Index 1 holds the source of the second load, since the listener appends once per
        // finished load.
        assertEquals(CacheWorker.FROM_DISK, (int) sources.get(1));
    }

    @Test
    public void aCancelledViewGetsNoPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new CopyOnWriteArrayList<>();
        BaseLoadListener listener = new BaseLoadListener() {
            @Override
            public void onFinish(ImageView imageView, BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                events.add("finish");
            }
        };
        ImageView view = new ImageView(app);
        // The load is cancelled right after it starts, before any reply can have been handled on
        // the main looper.
        ImageLoader2.loadRemote(captcha(), view, listener);
        ImageLoader2.cancel(view);
        // A second load on another view gives the test something to wait for; once it has
        // finished, the cancelled load has had the same time to report.
        ImageLoader2.loadRemote(captcha(), new ImageView(app), listener);
        waitFor(() -> !events.isEmpty());
        // The sleep and idle after the first finish leave room for a late result of the cancelled
        // load to post and run, so a second "finish" would show in the list.
        Thread.sleep(200);
        idle();
        assertEquals("[finish]", events.toString());
        // The cancelled view must still have no drawable at all.
        assertEquals(null, view.getDrawable());
    }

    @Test
    public void downloadSavesTheFileAndLeavesNoneOnFailure() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // The target lies in a subdirectory that does not exist yet, so reading the file back
        // below shows that the download created its parent folder.
        File target = new File(dir, "sub/decoration_temp.png");
        final List<String> results = new CopyOnWriteArrayList<>();
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        };
        HttpUtil.download(captcha(), target, callback);
        waitFor(() -> !results.isEmpty());
        assertEquals("[ok]", results.toString());
        // Reading the saved file with ImageIO and checking 80 by 30 shows the whole picture was
        // written, not just a file of some size.
        BufferedImage saved = ImageIO.read(target);
        assertEquals(80, saved.getWidth());
        assertEquals(30, saved.getHeight());

        File missing = new File(dir, "missing.apk");
        // This path is one the test expects the server to refuse, so the download must end in
        // onFailure.
        HttpUtil.download(server.baseUrl() + "upload/none", missing, callback);
        waitFor(() -> results.size() > 1);
        assertEquals("failed", results.get(1));
        // A failed download must leave no file behind at the target path.
        assertFalse(missing.exists());
    }

    // Mend ImageLoader2.java: a local picture loaded with no params takes the defaults, as a remote one does
    @Test
    public void aLocalPictureLoadsWithoutParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader2.init(app);
        File file = File.createTempFile("local", ".png");
        // A blank 40 by 20 PNG is written to a temp file, so the loaded bitmap's width can be
        // checked against 40.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        final ImageView view = new ImageView(app);
        // Passing null for the params is the case under test; the load must still succeed.
        ImageLoader2.load(file.getAbsolutePath(), view, null);
        final ImageView other = new ImageView(app);
        // The four-argument form with a listener is loaded too, and the wait needs both views
        // filled.
        ImageLoader2.load(file.getAbsolutePath(), other, null, new BaseLoadListener());
        waitFor(() -> view.getDrawable() != null && other.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
