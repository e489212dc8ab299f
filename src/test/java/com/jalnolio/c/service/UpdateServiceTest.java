/*
 * Drives UpdateService under Robolectric. One test starts it with an intent carrying a URL, title
 * and description, then taps the dialog's OK button. It compares the saved file byte for byte with
 * what the same URL serves. The other test calls onStartCommand with a null intent and passes as
 * long as nothing throws.
 */
package com.jalnolio.c.service;

import android.content.Intent;
import android.os.Environment;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

/**
 * The upgrade: UpdateService asks, and on "更新" downloads the file it is given to external storage.
 */
public class UpdateServiceTest extends AppTest {

    @Test
    public void upgradeDownloadSavesTheGivenFile() throws Exception {
        String url = server.baseUrl() + "web/StaticPages/upgradeApp2.html";
        final File saved = new File(Environment.getExternalStorageDirectory(), "decoration_temp.html");
        // Deleting first means the length check in the wait cannot be met by a file left from an
        // earlier run.
        saved.delete();

        Intent intent = new Intent().putExtra("apkUrl", url).putExtra("title", "版本更新").putExtra("descriptions", "新版本");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick();

        // Both conditions must hold: a non-empty file and a dialog no longer showing.
        waitFor(() -> saved.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        byte[] expected;
        // The expected bytes are fetched from the URL itself, so the test holds no copy of the
        // page.
        try (InputStream in = new URL(url).openStream()) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void restartWithoutAnIntentKeepsRunning() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // a sticky service that the system starts again gets no intent
        service.onStartCommand(null, 0, 1);
    }
}
