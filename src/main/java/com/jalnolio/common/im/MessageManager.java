/*
 * A singleton that uploads chat images and voice clips as one task each. Both public methods go
 * through upload, which builds the request with Protocols.uploadForIM and hands the reply to a
 * text listener. That listener posts the result on the main-thread handler inherited from
 * AbstractManager.
 */
package com.jalnolio.common.im;

import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;

import java.io.File;

/**
 * Uploads the files of chat messages (app.upload.im); the listener gets the file's URL.
 */
public class MessageManager extends AbstractManager {

    private static MessageManager self;

    public static synchronized MessageManager getInstance() {
        if (self == null) {
            self = new MessageManager();
        }
        return self;
    }

    public void uploadImage(File file, SimpleListener<String> listener) {
        // An image has no length, so 0 is passed.
        upload(false, file, 0, listener);
    }

    public void uploadAudio(int length, File file, SimpleListener<String> listener) {
        upload(true, file, length, listener);
    }

    private void upload(boolean isAudio, File file, int length, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.uploadForIM(isAudio, file, length), ResultHandlerUtil.textListener(listener, null, handler));
    }
}
