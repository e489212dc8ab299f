/*
 * Tests chat messages sent through CC.sendMessage and IMEngine to the chat server, and the chat
 * screen. sendTextOnceConnected starts the engine for user 1001, registers a listener that records
 * deliveries in delivered and raises failed on errors, and resends a text until one delivery
 * arrives. The picture tests send after that first text, one with a small file and one with a
 * deleted path, then read the server's chat records or the failed flag. The screen test types and
 * sends a message, checks its row, and opens the more panel of the voice mode.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat through CC and IMEngine over the chat server's WebSocket: a message is confirmed
 * (sendMsgCb) and stored locally; a picture is uploaded first (app.upload.im), then sent once with
 * its URL.
 */
public class ChatTest extends AppTest {

    /**
     * Every message the engine reports as delivered lands here; the tests check its size to tell
     * which sends got through.
     */
    private final List<SMessage> delivered = new ArrayList<>();
    /**
     * Starting true makes the first pass of the wait send at once; onError sets it again, which
     * triggers a resend.
     */
    private final boolean[] failed = {true};

    /** Logs the seeded owner into the chat and sends a text, again until the socket takes it. */
    private void sendTextOnceConnected() {
        IMEngine.init("1001");
        // The engine is started for user 1001, the seeded owner, whose id matches the init call
        // above.
        IMEngine.start(true, "1001", "U5eed0wner1001", "", "张先生");
        IMEngine.registerDeliverListener(new IMEngine.DeliverListener() {
            @Override
            public void onFinish(SMessage message) {
                delivered.add(message);
            }

            @Override
            public void onError(SMessage message) {
                failed[0] = true;
            }
        });
        // Each pass after a failure clears the flag, sleeps 100 ms and sends again; a send made
        // before the socket is connected errors, which raises the flag and leads to another try.
        waitFor(() -> {
            if (failed[0]) {
                failed[0] = false;
                Thread.sleep(100);
                CC.sendMessage(new SMessage("c1", "", "你好", SMessage.Type.TEXT, ""));
            }
            return !delivered.isEmpty();
        });
    }

    @Test
    public void sentMessageIsConfirmedAndStored() {
        sendTextOnceConnected();
        // The latest stored message must be the text just sent, and its remoteID the one from the
        // delivery.
        SMessage stored = IMEngine.getLatestMessage(false);
        assertEquals("你好", stored.content);
        assertEquals(delivered.get(0).remoteID, stored.remoteID);
    }

    @Test
    public void pictureIsSentOnceWithItsUploadedUrl() throws Exception {
        sendTextOnceConnected();
        File picture = File.createTempFile("chat", ".png");
        // Three bytes are enough: the file only has to exist and upload, its content is never read
        // as a picture.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        CC.sendMessage(new SMessage("c1", picture.getPath(), "", SMessage.Type.PICTURE, ""));
        // A second delivery is the picture, the first being the text from sendTextOnceConnected.
        waitFor(() -> delivered.size() > 1);
        // The sleep and idle give any repeated send time to reach the server, so a duplicate would
        // show in the count below.
        Thread.sleep(300);
        idle();

        List<String> pictures = new ArrayList<>();
        // The server's chat records are filtered to picture messages; exactly one must exist,
        // holding the uploaded URL.
        for (JsonElement chat : server.state.getAsJsonArray("chats")) {
            if (chat.getAsJsonObject().get("msg_type").getAsInt() == SMessage.Type.PICTURE.getValue()) {
                pictures.add(chat.getAsJsonObject().get("msg_content").getAsString());
            }
        }
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).startsWith(server.baseUrl() + "upload/"));
    }

    @Test
    public void pictureWhoseUploadFailsIsReportedAsNotSent() throws Exception {
        sendTextOnceConnected();
        File picture = File.createTempFile("chat", ".png");
        // Deleting the temp file leaves a path with no file behind it, so the upload fails.
        picture.delete();
        CC.sendMessage(new SMessage("c1", picture.getPath(), "", SMessage.Type.PICTURE, ""));
        // The failed flag, cleared by sendTextOnceConnected, is raised again by the engine's
        // onError; delivered still holds only the text.
        waitFor(() -> failed[0]);
        assertEquals(1, delivered.size());
    }

    @Test
    public void chatScreenShowsTheTypedMessageAndItsMorePanel() {
        // The chat screen is opened with the owner logged in.
        loginOwner();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.showActivity(host, "c2", "", "李志强", "13900000002");
        // The intent that showActivity started from the host is used to build the chat screen,
        // which is made visible so its views are laid out.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible();
        ChatActivity a = c.get();
        ((EditText) a.findViewById(R.id.etMessage)).setText("明天几点开工");
        a.findViewById(R.id.tvSend).performClick();
        idle();
        // the list has room on screen and the sent text sits in its bubble
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvChat)).getRefreshableView();
        assertTrue(lv.getHeight() > 0);
        // The adapter's last row is the message just sent, built fresh through getView.
        View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertEquals("明天几点开工", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        // The row is measured at an exact width of 480 and free height, so its parts get sizes as
        // they would in the list.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.findViewById(R.id.flPlayVoice).getMeasuredHeight() > 0);

        // photo, camera and call wait in the more panel of the voice mode
        assertFalse(a.findViewById(R.id.tvPhoto).isShown());
        a.findViewById(R.id.ivSwitch).performClick();
        // The more panel is reached only after switching to the voice mode; the photo entry is
        // shown only then.
        a.findViewById(R.id.ivMore).performClick();
        assertTrue(a.findViewById(R.id.tvPhoto).isShown());
        // leaving drops its listeners from the engine
        c.pause().stop().destroy();
    }
}
