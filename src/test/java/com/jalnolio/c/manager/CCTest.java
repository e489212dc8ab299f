package com.jalnolio.c.manager;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.jalnolio.c.AppTest;
import com.jalnolio.common.Config;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.hive.util.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A chat picture is uploaded first (app.upload.im) and then sent once, carrying the uploaded URL.
 */
public class CCTest extends AppTest {

    @Test
    public void pictureIsSentOnceWithItsUploadedUrl() throws Exception {
        App.setApp(RuntimeEnvironment.getApplication());
        Config.SERVER_IP = Config.OLD_SERVER_IP = server.baseUrl();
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
        waitFor(() -> {
            if (failed[0]) {
                failed[0] = false;
                Thread.sleep(100);
                CC.sendMessage(new SMessage("c1", "", "在吗", SMessage.Type.TEXT, ""));
            }
            return !delivered.isEmpty();
        });

        File picture = File.createTempFile("chat", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        CC.sendMessage(new SMessage("c1", picture.getPath(), "", SMessage.Type.PICTURE, ""));
        waitFor(() -> delivered.size() > 1);
        Thread.sleep(300);
        idle();

        List<String> pictures = new ArrayList<>();
        for (JsonElement chat : server.state.getAsJsonArray("chats")) {
            if (chat.getAsJsonObject().get("msg_type").getAsInt() == SMessage.Type.PICTURE.getValue()) {
                pictures.add(chat.getAsJsonObject().get("msg_content").getAsString());
            }
        }
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).startsWith(server.baseUrl() + "upload/"));
    }
}
