/*
 * Drives the owner's consult flow against the test server's shared state. An empty question must
 * be refused with a toast, and a typed one must be stored as a refer tied to contract 1001. Then
 * the records list opens, the first row's comment link leads to the reply screen, and the reply is
 * stored as that refer's first comment.
 */
package com.jalnolio.c.view.decoration;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnolio.c.R;
import com.jalnolio.c.view.decoration.activity.MyConsultingRecordsActivity;
import com.jalnolio.c.view.decoration.activity.RecoveryRecordsActivity;
import com.jalnolio.c.view.decoration.activity.SiteStaffAdvisoryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Ask the site consultant, the consulting records, and a reply to one. */
public class ConsultingTest extends DecorationTest {

    /**
     * Scans the server's "refers" array and returns the first entry whose content equals the given
     * text, or null, so a missing refer makes the caller's get() throw.
     */
    private static JsonObject refer(String content) {
        for (JsonElement e : server.state.getAsJsonArray("refers")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void askTheConsultantThenReplyInTheRecords() {
        ownerIn();
        SiteStaffAdvisoryActivity ask = launch(c -> SiteStaffAdvisoryActivity.startActivity(c, 1001));
        // Tapping submit before any text is typed must be refused, and the toast confirms the
        // empty-input check.
        click(ask, R.id.site_staff_submit_btn);
        toastIs("总得说点啥吧");
        ((EditText) ask.findViewById(R.id.amount_edittext)).setText("水电什么时候验收");
        click(ask, R.id.site_staff_submit_btn);
        toastIs("提交成功");
        assertEquals("1001", refer("水电什么时候验收").get("contract_id").getAsString());

        MyConsultingRecordsActivity records = open(MyConsultingRecordsActivity.class, awaitStarted(ask));
        ListView list = records.findViewById(R.id.consult_records_content_lv);
        // Rows arrive after the server answers, so the test waits for a non-empty adapter before
        // building row 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // newest first
        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(R.id.llComment));

        RecoveryRecordsActivity replies = open(RecoveryRecordsActivity.class, started(records));
        ((EditText) replies.findViewById(R.id.recovery_records_edEdit)).setText("好的，谢谢");
        click(replies, R.id.recovery_records_tvSubmit);
        toastIs("发送成功");
        // The reply is checked on the server's stored refer, at index 0 of comment_list, rather
        // than on screen.
        assertEquals("好的，谢谢", refer("水电什么时候验收").getAsJsonArray("comment_list").get(0).getAsJsonObject().get("content").getAsString());
    }
}
