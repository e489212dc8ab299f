/*
 * Drives the construction-dynamic screens through DecorationTest's helpers and checks each result
 * against the JSON state the test server keeps for contract 1001. A test that changes shared
 * seeded state (the 泥瓦 node's tag list, the contract's signed and paid flags) saves it first and
 * puts it back in a finally block, so later tests see the seed unchanged. Posting tests count the
 * contract's dynamics before launching and read the new entry at that old size. The comment test
 * reads the first dynamic's comment array the same way.
 */
package com.jalnolio.c.view.decoration;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.activity.CasesCommentActivity;
import com.jalnolio.c.view.decoration.activity.ReleaseDynamicActivity;
import com.jalnolio.c.view.decoration.fragment.ConstructionManagerFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Post a construction dynamic, and comment on one. */
public class DynamicTest extends DecorationTest {

    /**
     * Read afresh from server.state on every call, so a size taken before a post and an index read
     * after it refer to the same live array.
     */
    private static JsonArray dynamics() {
        return contract().getAsJsonArray("dynamics");
    }

    @Test
    public void postADynamicWithATag() {
        ownerIn();
        int before = dynamics().size();
        // launch lets showActivity build the intent from a plain host activity, then opens the
        // screen that intent names, so the starter's own extras are what the screen receives.
        ReleaseDynamicActivity post = launch(c -> ReleaseDynamicActivity.showActivity(c, "1001", "1"));
        TagCloudLayout tags = post.findViewById(R.id.container);
        // The tag cloud fills only after the node's labels arrive from the server, so the test
        // waits for the single seeded tag instead of reading it at once.
        waitFor(() -> tags.getChildCount() == 1);
        // the node chooser shows the node, and the add-picture control its words
        assertEquals("水电", words(post.findViewById(R.id.release_dynamic_choose_node_rl)));
        // With no description typed, submitting is refused with a toast before anything is sent.
        click(post, R.id.release_dynamic_submit);
        toastIs("总得说点啥吧");
        // Tapping the only tag selects it, so the post carries label "1".
        click(tags.getChildAt(0));
        ((EditText) post.findViewById(R.id.amount_edittext)).setText("水电管线已经走完");
        click(post, R.id.release_dynamic_submit);
        toastIs("发布成功");
        assertTrue(post.isFinishing());
        // Posts are appended, so the new dynamic sits at the index equal to the count taken before
        // launching; node "2" is the 水电 node the chooser showed.
        JsonObject added = dynamics().get(before).getAsJsonObject();
        assertEquals("2", added.get("dynamic_node").getAsString());
        assertEquals("水电管线已经走完", added.get("dynamic_desc").getAsString());
        assertEquals("1", added.get("dynamic_label").getAsString());
    }

    @Test
    public void postOnANodeWithoutTagsAfterTaggingAnother() {
        // the 泥瓦 node offers no tags
        JsonObject mud = server.state.getAsJsonObject("filters").getAsJsonArray("dynamic_nodes").get(1).getAsJsonObject();
        // The original tag array is kept so the finally block can put it back; the empty array
        // stands only for this test.
        JsonArray tagsOfMud = mud.getAsJsonArray("dynamic_label");
        mud.add("dynamic_label", new JsonArray());
        try {
            ownerIn();
            int before = dynamics().size();
            ReleaseDynamicActivity post = launch(c -> ReleaseDynamicActivity.showActivity(c, "1001", "1"));
            TagCloudLayout tags = post.findViewById(R.id.container);
            waitFor(() -> tags.getChildCount() == 1);
            // Tagging the first node before switching checks that a picked tag is dropped on a
            // node without tags: the post below must send an empty label.
            click(tags.getChildAt(0));
            // the owner then picks 泥瓦 and posts there, with no tag
            click(post, R.id.release_dynamic_choose_node_rl);
            ListView nodes = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.popup_node_list);
            // Position 1 of the popup list is the second node, the one emptied above; the server
            // records it as node "3".
            nodes.performItemClick(null, 1, 1);
            ((EditText) post.findViewById(R.id.amount_edittext)).setText("瓷砖开始铺了");
            click(post, R.id.release_dynamic_submit);
            toastIs("发布成功");
            JsonObject added = dynamics().get(before).getAsJsonObject();
            assertEquals("3", added.get("dynamic_node").getAsString());
            assertEquals("", added.get("dynamic_label").getAsString());
        } finally {
            mud.add("dynamic_label", tagsOfMud);
        }
    }

    @Test
    public void commentOnADynamic() {
        // the construction node lists the dynamics once the contract is paid
        JsonObject seeded = contract().deepCopy();
        // The seeded copy is taken before these flags are set, so restore undoes both along with
        // any comments added below.
        contract().addProperty("signed", "1");
        contract().addProperty("paid", "1");
        try {
            ownerIn();
            // before is the first dynamic's comment count; the new comments are looked for at
            // indexes before and before + 1.
            int before = dynamics().get(0).getAsJsonObject().getAsJsonArray("comments").size();
            // the dynamic's screen: the construction node of the decoration tab, its first dynamic's comment button
            TabActivity tab = DecorationTabTest.decorationTab();
            // "tab3" is the decoration tab's fragment; tapping its construction header image swaps
            // in ConstructionManagerFragment.
            Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
            click(has.getView().findViewById(R.id.decoration_header_construction_img));
            ConstructionManagerFragment construction = DecorationTabTest.shown(has, ConstructionManagerFragment.class);
            ListView dynamicList = construction.getView().findViewById(R.id.decoration_construction_lv);
            waitFor(() -> dynamicList.getAdapter() != null && dynamicList.getAdapter().getCount() > 0);
            assertEquals(String.valueOf(before), commentsShown(dynamicList));
            // The row is built fresh from the adapter; its comment control starts
            // CasesCommentActivity from the tab activity, whose intent started() then reads.
            click(dynamicList.getAdapter().getView(0, null, dynamicList).findViewById(R.id.construction_progress_item_comment_ll));
            CasesCommentActivity comments = open(CasesCommentActivity.class, started(tab));
            // The list must sit inside the has-data container, so showing or hiding that container
            // shows or hides the comments with it.
            assertTrue(holds(comments.findViewById(R.id.comment_have_data), comments.findViewById(R.id.lvList)));
            click(comments, R.id.comment_bottom_btn);
            toastIs("请输入评论内容");
            ((EditText) comments.findViewById(R.id.comment_bottom_ed)).setText("进度不错");
            click(comments, R.id.comment_bottom_btn);
            ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lvList)).getRefreshableView();
            // Waits until the list holds its header views plus before + 1 rows and the server's
            // comment at index before is the new text; with 2 seeded comments and 1 header view,
            // the adapter must reach 4.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + before + 1 && comment(before).equals("进度不错"));
            assertEquals(String.valueOf(before + 1), dynamics().get(0).getAsJsonObject().get("comment_count").getAsString());
            ((EditText) comments.findViewById(R.id.comment_bottom_ed)).setText("再来一条");
            click(comments, R.id.comment_bottom_btn);
            waitFor(() -> comment(before + 1).equals("再来一条"));
            // The dynamic list is re-read from its adapter each poll, since its count catches up
            // with the server only after a reply.
            waitFor(() -> String.valueOf(before + 2).equals(commentsShown(dynamicList)));
        } finally {
            // restore clears the live contract's keys under the server.state lock and copies the
            // seeded ones back.
            restore(contract(), seeded);
        }
    }

    @Test
    public void dynamicPicturesEnlargedWithTheirControls() {
        // The detail is built by hand, with one picture the test server serves, so no login or
        // server state is needed.
        com.jalnolio.c.model.ConstructionDetail d = new com.jalnolio.c.model.ConstructionDetail();
        d.pictures = new java.util.ArrayList<>(java.util.Arrays.asList(server.baseUrl() + "img/1.png"));
        d.dateB = "今天";
        d.publishTime = "10:30";
        d.progress = "水电";
        d.description = "线管已走完";
        d.worker = new com.jalnolio.c.model.Worker();
        com.jalnolio.c.view.activity.ConstructionEnlargeDetailActivity big = launch(c -> com.jalnolio.c.view.activity.ConstructionEnlargeDetailActivity.showActivity(c, d, 0));
        // The title joins dateB and publishTime with a single space.
        assertEquals("今天 10:30", ((TextView) big.findViewById(R.id.tvTitle)).getText().toString());
        // no recording: the voice area hides with its play control
        assertFalse(big.findViewById(R.id.tv_voice).isShown());
    }

    /** The comment count the first dynamic's row shows. */
    private static String commentsShown(ListView dynamicList) {
        // A null convertView makes the adapter build a new row from its current data rather than
        // reuse an old one.
        View row = dynamicList.getAdapter().getView(0, null, dynamicList);
        // the count is shown in the comment control that opens the comments
        return words(row.findViewById(R.id.construction_progress_item_comment_ll)).replace("评论 ", "");
    }

    /**
     * Returns "" instead of failing while the index is not there yet, so waitFor can keep polling
     * until the server has the comment.
     */
    private static String comment(int i) {
        JsonArray l = dynamics().get(0).getAsJsonObject().getAsJsonArray("comments");
        return l.size() > i ? l.get(i).getAsJsonObject().get("comment_content").getAsString() : "";
    }
}
