/*
 * Feeds custom push messages to the message handler of PushNotifyManager's push agent and follows
 * the notification it posts. tapPush builds the message JSON with the custom payload in its body
 * and checks that the notification count rises by one. It then starts PushActivity with the intent
 * saved in the content intent of the last listed notification. The tests check that a chief_list
 * push opens TabActivity at index 1 and that an earlier notification still routes to its own
 * screen after a second push. A body that is not JSON posts nothing.
 */
package com.jalnolio.c.view.foreman;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.view.activity.PushActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message's notification opens its screen (the web page case: view/activity/PushWebTest). */
public class WebPushTest extends ForemanJobsBase {

    /** Delivers a custom push message and opens PushActivity through the notification it shows. */
    private static PushActivity tapPush(String custom) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted first because notifications from earlier pushes may already be present.
        int before = shadowOf(nm).size();
        JSONObject raw = new JSONObject().put("msg_id", "m1").put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom));
        PushNotifyManager.INSTANCE.mPushAgent.getMessageHandler().dealWithCustomMessage(app, new UMessage(raw));
        // Lets the handler's posted work run before the notifications are read.
        idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(before + 1, shown.size());
        // The PendingIntent's saved intent is what a tap on the notification would fire.
        Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(PushActivity.class, tap).setup().get();
    }

    @Test
    public void pushForTheForemanListOpensThatTab() throws Exception {
        Robolectric.buildActivity(TabActivity.class).setup();
        PushActivity push = tapPush("{\"after_open_type\":\"go_activity\",\"activity_type\":\"chief_list\"}");
        Intent tab = shadowOf(push).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
        // getIntExtra defaults to 0, so this fails unless the extra is actually set to 1.
        assertEquals(1, tab.getIntExtra("index", 0));
    }

    @Test
    public void anEarlierNotificationStillOpensItsOwnScreen() throws Exception {
        Robolectric.buildActivity(TabActivity.class).setup();
        tapPush("{\"after_open_type\":\"go_activity\",\"activity_type\":\"chief_list\"}");
        // num after the first push is later used as that notification's id.
        int first = PushNotifyManager.INSTANCE.num;
        tapPush("{\"after_open_type\":\"go_url\",\"target_url\":\"http://127.0.0.1/\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // If the two notifications shared one PendingIntent whose extras the second push replaced,
        // this tap would open the web page instead.
        Intent tap = shadowOf(shadowOf(nm).getNotification(first).contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        assertEquals(TabActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushThatIsNotJsonShowsNoNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();
        JSONObject raw = new JSONObject().put("msg_id", "m2").put("display_type", "custom")
                .put("body", new JSONObject().put("custom", "明天上午停水"));
        PushNotifyManager.INSTANCE.mPushAgent.getMessageHandler().dealWithCustomMessage(app, new UMessage(raw));
        idle();
        // A plain-text body yields no notification at all.
        assertEquals(before, shadowOf(nm).size());
    }

}
