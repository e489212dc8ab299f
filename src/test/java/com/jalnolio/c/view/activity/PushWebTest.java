/*
 * Sends a custom push message through the push agent's message handler and waits for the
 * notification it posts. It then replays that notification's tap intent into PushActivity and
 * follows the WebActivity that PushActivity starts. The test checks three things: msg_title
 * reaches the notification title, target_url from the test server loads in the web view, and the
 * page's title bar stays empty.
 */
package com.jalnolio.c.view.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message becomes a notification whose tap opens PushActivity, which routes a "go_url"
 * message to the web page screen.
 */
public class PushWebTest extends AppTest {

    @Test
    public void pushedPageOpensInTheWebScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "web/StaticPages/services";
        // The action travels as a JSON string inside "custom", and after_open_type "go_url" is the
        // value that routes the tap to the web screen.
        JSONObject action = new JSONObject().put("after_open_type", "go_url").put("target_url", url)
                .put("msg_title", "平台服务").put("msg_text", "先验收后付款");
        UMessage message = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", UMessage.DISPLAY_TYPE_CUSTOM)
                .put("custom", action.toString()));
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, message);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler posts the notification asynchronously, so the test polls until exactly one
        // notification exists.
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("平台服务", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        Intent web = null;
        // This drains every intent PushActivity started and keeps the last one naming WebActivity,
        // so any other started screen is skipped.
        for (Intent started; (started = shadowOf(push).getNextStartedActivity()) != null; ) {
            if (WebActivity.class.getName().equals(started.getComponent().getClassName())) {
                web = started;
            }
        }
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The message's msg_title only reaches the notification; the web page's own title view is
        // expected to stay empty.
        assertEquals("", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
    }
}
