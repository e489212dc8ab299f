package com.jalnolio.common.im;

import android.net.Uri;

import com.jalnolio.c.AppTest;
import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Chat: a message sent through IMEngine goes over the WebSocket to the chat server, is confirmed
 * (sendMsgCb) and stored in the local IM database.
 */
public class IMEngineTest extends AppTest {

    @Test
    public void sentMessageIsConfirmedAndStored() {
        App.setApp(RuntimeEnvironment.getApplication());
        Uri base = Uri.parse(server.baseUrl());
        Config.IM_SERVER = base.getHost() + ":" + base.getPort();
        final List<SMessage> delivered = new ArrayList<>();
        final boolean[] failed = {true};
        IMEngine.init("1001");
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
        // the socket needs a moment to open; a message sent before that fails and is sent again
        waitFor(() -> {
            if (failed[0]) {
                failed[0] = false;
                Thread.sleep(100);
                IMEngine.sendMessage(new SMessage("c1", "", "你好", SMessage.Type.TEXT, ""));
            }
            return !delivered.isEmpty();
        });
        SMessage sent = delivered.get(0);
        assertFalse(sent.remoteID.isEmpty());
        SMessage stored = IMEngine.getLatestMessage(false);
        assertEquals("你好", stored.content);
        assertEquals(sent.remoteID, stored.remoteID);
    }
}
