/*
 * Drives the owner's message screens under Robolectric and checks each step against the shared
 * server.state JSON: a foreman chat, system notices that are listed, paged, opened and deleted,
 * complaint and consulting messages, and the customer-service dial. Each test first logs in,
 * either as the owner or as a freshly registered user. It then opens a screen, waits on the list
 * adapter or on server.state, and inspects the UI or the intent of the next started activity. The
 * notice tests add entries to the "messages" array and remove those same element objects in a
 * finally block, so later tests see only the seeded notices.
 */
package com.jalnolio.c.view.personal;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.entity.SysMessages;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.personal.activity.ComplainAndConsultingActivity;
import com.jalnolio.c.view.personal.activity.MessageCenterActivity;
import com.jalnolio.c.view.personal.activity.MsgDetailSystemActivity;
import com.jalnolio.c.view.personal.activity.RemindActivity;
import com.jalnolio.c.view.personal.fragment.PersonalCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Message centre and a chat with a foreman, system notices, complaint, customer-service phone. */
public class MessagesJobsTest extends PersonalTest {

    /**
     * Counts the server's chat entries whose target_id equals target and whose msg_content
     * contains content, or returns 0 while no "chats" array exists. The walk holds the
     * server.state monitor, so it is serialized with any other code that synchronizes on that
     * object.
     */
    private static int chats(String target, String content) {
        int n = 0;
        synchronized (server.state) {
            if (!server.state.has("chats")) {
                return 0;
            }
            for (JsonElement e : server.state.getAsJsonArray("chats")) {
                JsonObject c = e.getAsJsonObject();
                // Matching is by substring, so chats(target, "/upload/") counts every message
                // whose content holds an upload path, a sent picture among them.
                if (target.equals(c.get("target_id").getAsString()) && c.get("msg_content").getAsString().contains(content)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void messageCentreOpensAChatWithAForeman() throws Exception {
        loginOwner();
        MessageCenterActivity centre = open(MessageCenterActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.lvChatList)).getRefreshableView();
        // Waits until the adapter exists and has at least three rows, so that position 2 is there
        // to click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // position 2: the pull-to-refresh header, the notices row, then the first foreman
        list.performItemClick(null, 2, 0);
        // The click must start ChatActivity, and its intent is reused as is so the chat screen
        // gets the same extras, targetId included.
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());

        // setup() runs create, start and resume; the controller is kept so the screen can be torn
        // down at the end of the test.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, next).setup();
        ChatActivity chat = controller.get();
        String target = next.getStringExtra("targetId");
        // a message sent before the socket is open fails; the user sends it again
        waitFor(() -> {
            // Resends only while the server still holds no such chat, so once one copy arrives
            // nothing is sent again; the 300 ms pause gives a send time to land before the check.
            if (chats(target, "什么时候开工？") == 0) {
                type(chat, R.id.etMessage, "什么时候开工？");
                chat.findViewById(R.id.tvSend).performClick();
                Thread.sleep(300);
            }
            return chats(target, "什么时候开工？") > 0;
        });
        // onMedia receives the single 8x8 PNG from picked(), as if it had been chosen in the image
        // picker.
        chat.onMedia(picked());
        waitFor(() -> chats(target, "/upload/") > 0);
        // The extra half second lets a duplicate upload arrive if one were on its way, so the
        // count of 1 shows the picture went out only once.
        Thread.sleep(500);
        assertEquals("a picture is sent once", 1, chats(target, "/upload/"));
        // closed, so that its replies reach no later test's logged-out app
        controller.pause().stop().destroy();
    }

    @Test
    public void systemNoticeOpensItsDetail() {
        loginOwner();
        // Notice 701 is addressed to user 1001 and carries a custom payload; the test finds its
        // row by id, not by position.
        JsonElement notice = JsonParser.parseString("{\"id\":\"701\",\"to\":\"1001\",\"title\":\"停水通知\","
                + "\"content\":\"小区明日停水\",\"add_timestamp\":1796518800,\"add_time\":\"2026-12-06 09:00\","
                + "\"custom\":{\"after_open_type\":\"go_activity\",\"activity_type\":\"activity_notice\"}}");
        // Added straight into the server's messages array; the finally block removes this same
        // element object.
        server.state.getAsJsonArray("messages").add(notice);
        try {
            RemindActivity remind = open(RemindActivity.class);
            ListView list = ((PullToRefreshListView) remind.findViewById(R.id.lvRemind)).getRefreshableView();
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
            ListAdapter adapter = list.getAdapter();
            // Checks every adapter position for the SysMessage with id 701 and clicks the view the
            // adapter builds for it, because its position depends on headers and on the other
            // notices.
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof SysMessage && "701".equals(((SysMessage) item).id)) {
                    adapter.getView(i, null, list).performClick();
                }
            }
            Intent next = shadowOf(remind).getNextStartedActivity();
            assertEquals(MsgDetailSystemActivity.class.getName(), next.getComponent().getClassName());
            // The detail screen is built from the started intent, and its tvContent must show the
            // notice's content field.
            MsgDetailSystemActivity detail = Robolectric.buildActivity(MsgDetailSystemActivity.class, next).setup().get();
            assertEquals("小区明日停水", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        } finally {
            server.state.getAsJsonArray("messages").remove(notice);
        }
    }

    @Test
    public void noticesScreenListsTheOwnersNoticesNewestFirstAndLoadsPast20() {
        loginOwner();
        List<JsonElement> added = new ArrayList<>();
        // Adds 20 notices for days 10 to 29 with ids 810 to 829, each one day later than the one
        // before: day 10 gets 1796518800 + 4 * 86400 and day 29 gets 1796518800 + 23 * 86400.
        for (int day = 10; day < 30; day++) {
            added.add(JsonParser.parseString("{\"id\":\"" + (800 + day) + "\",\"to\":\"1001\",\"title\":\"通知" + day + "\",\"content\":\"\","
                    + "\"add_timestamp\":" + (1796518800L + (day - 6) * 86400L) + ",\"add_time\":\"2026-12-" + day + " 09:00\"}"));
            server.state.getAsJsonArray("messages").add(added.get(added.size() - 1));
        }
        try {
            RemindActivity remind = open(RemindActivity.class);
            PullToRefreshListView pull = remind.findViewById(R.id.lvRemind);
            ListView list = pull.getRefreshableView();
            // The first page holds exactly 20 notices, and 通知29, which has the largest
            // add_timestamp, comes first.
            waitFor(() -> titles(list).size() == 20);
            assertEquals("通知29", titles(list).get(0));
            // scrolled to the end, the screen loads the notices older than the last one it holds
            pull.onScroll(list, 0, list.getCount(), list.getCount());
            // The two calls mimic a scroll that ends at the last row and then comes to rest.
            pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Two more rows arrive: after 通知10 at title index 19, the seeded 合同待签署 and 欢迎使用 take
            // indexes 20 and 21.
            waitFor(() -> titles(list).size() == 22);
            assertEquals(Arrays.asList("通知10", "合同待签署", "欢迎使用"), titles(list).subList(19, 22));
            // 合同待签署 opens the contract to sign
            list.getAdapter().getView(list.getHeaderViewsCount() + 20, null, list).performClick();
            Intent next = shadowOf(remind).getNextStartedActivity();
            assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("contract_id"));
        } finally {
            // Removes exactly the added element objects and leaves the seeded notices in place.
            added.forEach(server.state.getAsJsonArray("messages")::remove);
        }
    }

    @Test
    public void twoNoticesDeletedOneAfterTheOtherBothGo() throws Exception {
        loginOwner();
        List<JsonElement> added = new ArrayList<>();
        // Three notices, 901 to 903, whose timestamps fall by one second each, so they sort 删除0,
        // 删除1, 删除2 at the top.
        for (int i = 0; i < 3; i++) {
            added.add(JsonParser.parseString("{\"id\":\"" + (901 + i) + "\",\"to\":\"1001\",\"title\":\"删除" + i + "\",\"content\":\"\","
                    + "\"add_timestamp\":" + (1799000000L - i) + ",\"add_time\":\"2027-01-01 09:0" + i + "\"}"));
            server.state.getAsJsonArray("messages").add(added.get(i));
        }
        try {
            RemindActivity remind = open(RemindActivity.class);
            ListView list = ((PullToRefreshListView) remind.findViewById(R.id.lvRemind)).getRefreshableView();
            waitFor(() -> titles(list).size() >= 3);
            assertEquals(Arrays.asList("删除0", "删除1", "删除2"), titles(list).subList(0, 3));
            int first = list.getHeaderViewsCount();
            // the second is deleted while the first one's reply still waits on the main thread
            View row0 = list.getAdapter().getView(first, null, list), row1 = list.getAdapter().getView(first + 1, null, list);
            // A long press opens the confirm dialog, and its nifty_ok button sends the delete.
            row0.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick();
            // The server records deletions in the user's deleted_msgs array; the loop polls it
            // every 20 ms, for up to 10 s, until 901 appears.
            JsonArray deleted = user(OWNER_TEL).getAsJsonArray("deleted_msgs");
            long end = System.currentTimeMillis() + 10000;
            while ((deleted == null || !deleted.contains(new JsonPrimitive("901"))) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                deleted = user(OWNER_TEL).getAsJsonArray("deleted_msgs");
            }
            // No looper idling happens here, so the reply to the first delete is still pending
            // when row1 is long-pressed.
            Thread.sleep(300);
            row1.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.nifty_ok).performClick();
            waitFor(() -> !titles(list).contains("删除1"));
            // With 901 and 902 gone, 删除2 is the newest notice left and heads the list.
            assertEquals("删除2", titles(list).get(0));
        } finally {
            added.forEach(server.state.getAsJsonArray("messages")::remove);
        }
    }

    /** The titles of the notices the list shows. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Returns an empty list while the adapter is null. Only SysMessage items count, so header
        // rows are skipped, and each title is read from the nameTv of a freshly built row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SysMessage) {
                titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameTv)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void complaintIsSentAndKept() {
        registerNewUser();
        // The type extra selects complaint mode; the same intent is used again later to rebuild
        // the screen.
        Intent it = new Intent().putExtra("type", ComplainAndConsultingActivity.COMPLAIN);
        ComplainAndConsultingActivity c = Robolectric.buildActivity(ComplainAndConsultingActivity.class, it).setup().get();
        // An empty send is refused with a toast, and nothing is posted.
        click(c, R.id.tvSend);
        toastIs("内容不能为空");
        type(c, R.id.etMessage, "工人迟到");
        click(c, R.id.tvSend);
        ListView chat = c.findViewById(R.id.lvChat);
        // Waits for at least two chat rows after the send.
        waitFor(() -> chat.getAdapter().getCount() >= 2);
        // A second instance of the screen must show the two rows again, so the complaint outlives
        // the first screen.
        ComplainAndConsultingActivity again = Robolectric.buildActivity(ComplainAndConsultingActivity.class, it).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.lvChat)).getAdapter().getCount());
    }

    @Test
    public void consultingQuestionIsSentAndAnswered() {
        registerNewUser();
        Intent it = new Intent().putExtra("type", ComplainAndConsultingActivity.CONSULTING);
        ComplainAndConsultingActivity c = Robolectric.buildActivity(ComplainAndConsultingActivity.class, it).setup().get();
        type(c, R.id.etMessage, "水电怎么收费");
        click(c, R.id.tvSend);
        ListView chat = c.findViewById(R.id.lvChat);
        waitFor(() -> chat.getAdapter().getCount() >= 2);
        // Row 1, the row after the question, holds the 提交成功 reply.
        assertEquals("提交成功", ((TextView) chat.getAdapter().getView(1, null, chat).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void customerServicePhoneOpensTheDialer() {
        // A bare FragmentActivity hosts PersonalCenterFragment; this button needs no login.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers an activity for ACTION_DIAL with the shadow package manager, so the dial
        // intent resolves.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        // commitNow attaches the fragment synchronously, so its views can be found from the host
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalCenterFragment()).commitNow();
        click(host, R.id.llCustomerServiceTel);
        // The phone button first asks for confirmation, and the dial intent is started only after
        // OK.
        okOnLatestDialog();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }
}
