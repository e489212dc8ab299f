/*
 * Fills the measuring and completion evaluation forms and the received-evaluation preview, then
 * compares what the server appended to its "evaluations" array. A form's tags come from the server
 * or, for the completion, from labels the account manager fetched and TypeConvertTextUtil keeps; a
 * tag is tapped, text typed and submit clicked before the last stored evaluation is checked. The
 * completion test appends a dynamic to contract 1001 and restores the contract afterwards.
 */
package com.jalnolio.c.view.decoration;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.decoration.activity.CompleteCommentActivity;
import com.jalnolio.c.view.decoration.activity.MeasureHouseEvaluateActivity;
import com.jalnolio.c.view.decoration.activity.MyCommentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Evaluate the measuring, a node and the completion; the evaluation the owner received. */
public class EvaluationTest extends DecorationTest {

    /**
     * Submissions are appended, so the newest evaluation is the last entry; with none stored the
     * index is -1 and get throws.
     */
    private static JsonObject lastEvaluation() {
        JsonArray l = server.state.getAsJsonArray("evaluations");
        return l.get(l.size() - 1).getAsJsonObject();
    }

    /**
     * Each child of the tag cloud is read as a TextView.
     */
    private static String tagText(TagCloudLayout tags, int i) {
        return ((TextView) tags.getChildAt(i)).getText().toString();
    }

    @Test
    public void lowStarsOfferTheBadTagsOfTheMeasuring() {
        ownerIn();
        MeasureHouseEvaluateActivity rate = launch(c -> MeasureHouseEvaluateActivity.showActivity(c, "1", "0", "1", "1001"));
        TagCloudLayout tags = rate.findViewById(R.id.container);
        // At five stars the measuring node offers two tags, 准时 first.
        waitFor(() -> tags.getChildCount() == 2);
        assertEquals("准时", tagText(tags, 0));
        // the form starts on five stars, and its grade says so (it read 非常差)
        assertEquals("非常好", ((TextView) rate.findViewById(R.id.amount_house_evaluate_tv)).getText().toString());
        ViewGroup stars = rate.findViewById(R.id.amount_house_evaluate_ratingbar);
        // Tapping the third star (child index 2) sets three stars, which swaps in the low-score
        // set, a single 迟到 tag; the stored avg_score becomes "3".
        click(stars.getChildAt(2));
        assertEquals(1, tags.getChildCount());
        assertEquals("迟到", tagText(tags, 0));
        click(tags.getChildAt(0));
        ((EditText) rate.findViewById(R.id.amount_edittext)).setText("迟到了半小时");
        click(rate, R.id.amount_house_evaluate_btn);
        toastIs("评价成功");
        JsonObject e = lastEvaluation();
        assertEquals("measure", e.get("node").getAsString());
        assertEquals("3", e.get("avg_score").getAsString());
        assertEquals("迟到了半小时", e.get("content").getAsString());
        // the label picked is kept by its name
        assertEquals("迟到", e.get("label").getAsString());
    }

    @Test
    public void evaluateTheCompletion() {
        // The copy is taken before the extra dynamic is added, so restore removes it and any mark
        // set on it.
        JsonObject k = contract(), seeded = k.deepCopy();
        // the foreman's completion dynamic, accepted and waiting for the owner's evaluation
        JsonObject done = contract().getAsJsonArray("dynamics").get(0).getAsJsonObject().deepCopy();
        done.addProperty("dynamic_id", "1002");
        done.addProperty("dynamic_node", "401000");
        done.addProperty("dynamic_operate", 2);
        // done is added to the live array itself, so the server's later changes to it are visible
        // through this reference.
        k.getAsJsonArray("dynamics").add(done);
        try {
            ownerIn();
            // as at the next start of a logged-in app: the evaluation labels are fetched and kept
            AccountManager.getInstance().getEvaluateLabel();
            // The form reads the 401000 tags from this cache while it builds, so the labels must
            // be there before launch; that is why the tag count is asserted without waiting.
            waitFor(() -> TypeConvertTextUtil.getEvaluateTag("401000") != null);
            CompleteCommentActivity form = launch(c -> CompleteCommentActivity.showActivity(c, "1001", "1", "401000", "1002"));
            TagCloudLayout tags = form.findViewById(R.id.container);
            assertEquals(2, tags.getChildCount());
            assertEquals("省心", tagText(tags, 0));
            click(tags.getChildAt(0));
            ((EditText) form.findViewById(R.id.amount_edittext)).setText("整体满意");
            click(form, R.id.complete_submit);
            toastIs("评价成功");
            assertEquals("completion", lastEvaluation().get("node").getAsString());
            // No star was touched, so the score stays at the form's starting five.
            assertEquals("5", lastEvaluation().get("avg_score").getAsString());
            assertEquals("省心", lastEvaluation().get("label").getAsString());
            // the completion dynamic now names its evaluation
            assertEquals(lastEvaluation().get("evaluate_id").getAsString(), done.get("dynamic_markid").getAsString());
        } finally {
            restore(k, seeded);
        }
    }

    @Test
    public void myReceivedEvaluation() {
        ownerIn();
        MyCommentActivity mine = launch(c -> MyCommentActivity.showActivity(c, "1", "王建国", "1"));
        TextView content = mine.findViewById(R.id.comment_preview_content);
        // The preview text arrives in a server reply, so the test polls for it.
        waitFor(() -> "量房很专业".equals(content.getText().toString()));
        assertEquals("非常好", ((TextView) mine.findViewById(R.id.comment_preview_evaluate)).getText().toString());
    }
}
