/*
 * Enum singleton that wires up Umeng push for the app, and init must run first. It starts the
 * PushAgent and installs a handler that turns each custom push message's JSON into a MessageAction
 * and posts a system notification for it. It also registers the device, passing a non-empty token
 * to UniverseManager. Notifications open PushActivity with the MessageAction as an extra, and num
 * supplies increasing ids shared by each notification and its PendingIntent.
 */
package com.jalnolio.c.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.model.MessageAction;
import com.jalnolio.c.view.activity.PushActivity;
import com.jalnolio.hive.util.App;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;

public enum PushNotifyManager {
    INSTANCE;

    /**
     * Last notification id used; the first notification gets 2, the next 3, and so on.
     */
    public int num = 1;
    public PushAgent mPushAgent;
    /**
     * Maps the current account's userid to its most recent notification id; with no account the
     * key is null, which HashMap accepts, and a later notification for the same user overwrites
     * the entry.
     */
    private HashMap<String, Integer> notifyIds = new HashMap<>();

    public void init() {
        mPushAgent = PushAgent.getInstance(App.getContext());
        mPushAgent.setDebugMode(false);
        mPushAgent.onAppStart();
        mPushAgent.setDisplayNotificationNumber(0);


        // Custom messages carry JSON in uMessage.custom; if it parses to null or is not JSON, no
        // notification is shown.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MessageAction action = null;
                        try {
                            action = new Gson().fromJson(uMessage.custom, MessageAction.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (action != null) {
                            // The raw message JSON is kept on the action so it travels to
                            // PushActivity inside the extra.
                            action.uMessage = uMessage.getRaw().toString();
                            showMessageNotify(action);
                        }
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // onFailure does nothing, so a failed registration simply leaves UniverseManager without a
        // token.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (!TextUtils.isEmpty(deviceToken)) {
                    UniverseManager.getInstance().initToken(deviceToken);
                }
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    public void cancelAllNotify() {
        NotificationManager mNotificationManager =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown, not only those from showMessageNotify.
        mNotificationManager.cancelAll();
    }

    private void showMessageNotify(MessageAction action) {
        Context context = App.getContext();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.notify_icon);
        mBuilder.setContentTitle(action.msg_title);//设置通知栏标题
        mBuilder.setContentText(action.msg_text); //设置通知栏显示内容
        mBuilder.setTicker("抢工长工长版");
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL); //使用全部默认通知方式

        Intent resultIntent = new Intent(context, PushActivity.class);
        resultIntent.putExtra("action", action);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, num + 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyId = num + 1;
        num = notifyId;
        mNotificationManager.notify(notifyId, mBuilder.build());
        UserInfo info = AccountManager.getInstance().getAccount();
        String uid = null;
        if (info != null) {
            uid = info.userid;
        }
        notifyIds.put(uid, notifyId);
    }

    public void clearPushStoreSP() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // commit() writes synchronously, so the reset index is stored before this method returns.
        sp.edit().putInt("decoration_push_jump_index", 0).commit();
    }
}
