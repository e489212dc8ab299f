/*
 * Turns incoming chat messages into system notifications. The IM listener is attached and removed
 * through registerOnIM and unRegisterOnIM. For each message that is not outgoing and not from the
 * current targetId, showNotify looks up the sender among MessageManager's friends and builds a
 * notification that opens ChatActivity for that sender. Notifications use the sender id as the tag
 * and 0 as the id, so cancelById can remove them.
 */
package com.jalnolio.c.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalnolio.c.R;
import com.jalnolio.c.model.Friend;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.hive.util.App;

import java.util.ArrayList;

/**
 * Shows a notification for each chat message that comes in, except from the chat that is open
 * (the target id). One notification per sender, tagged with the sender's id.
 */
public enum NotifyManager {
    INSTANCE;

    /**
     * Starts empty, so until setTargetId is called, messages from every sender are notified.
     */
    private String targetId = "";

    /**
     * A single listener instance is kept so that unregistering removes the same object that was
     * registered.
     */
    private final IMEngine.IMListener listener = new IMEngine.IMListener() {
        @Override
        public void onReceiveMessage(ArrayList<SMessage> messages, boolean local, boolean loadmore) {
            for (SMessage message : messages) {
                if (!message.isOutgoing && !message.targetID.equals(targetId)) {
                    showNotify(message);
                }
            }
        }
    };

    public void registerOnIM() {
        IMEngine.registerIMListener(listener);
    }

    public void unRegisterOnIM() {
        IMEngine.unregisterIMListener(listener);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void cancelById(String targetId) {
        manager().cancel(targetId, 0);
    }

    private void showNotify(SMessage message) {
        Context context = App.getContext();
        Friend sender = new Friend();
        // If no friend matches, an empty Friend is used. If several match, the last one wins.
        for (Friend friend : MessageManager.INSTANCE.getFriends()) {
            if (message.targetID.equals(friend.userId)) {
                sender = friend;
            }
        }
        sender.toFriend(message);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("targetId", message.targetID);
        intent.putExtra("header", sender.headerUrl);
        intent.putExtra("name", sender.name);
        intent.putExtra("tel", sender.tel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from the sender id, so each sender gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras for each new message.
        PendingIntent pending = PendingIntent.getActivity(context, message.targetID.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(sender.name == null ? context.getString(R.string.app_name) : sender.name)
                .setContentText(sender.lastMsg)
                .setAutoCancel(true)
                .setContentIntent(pending);
        // Tag plus id 0 means a newer message from the same sender replaces that sender's
        // notification, and cancelById clears it.
        manager().notify(message.targetID, 0, builder.build());
    }

    private NotificationManager manager() {
        return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
