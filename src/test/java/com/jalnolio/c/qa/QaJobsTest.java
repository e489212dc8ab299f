/*
 * Walks the Q&A screens against the server's JSON state. Each test starts a screen through its
 * static starter from the plain host activity, launches the recorded intent, and waits for the
 * server's replies to fill lists. Several tests add, remove or change questions in server.state
 * inside a block synchronized on that object, and most undo their change in finally because the
 * state is shared by all tests in the JVM. The helpers build activities from intents, bind list
 * rows straight through adapters, draw a slow drag, log in the seeded owner, and look up or count
 * questions.
 */
package com.jalnolio.c.qa;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.activity.QASearchActivity;
import com.jalnolio.c.qa.activity.QaDetailActivity;
import com.jalnolio.c.qa.activity.QaListActivity;
import com.jalnolio.c.qa.activity.QuestionCreateActivity;
import com.jalnolio.c.qa.activity.QuestionReplyActivity;
import com.jalnolio.c.qa.activity.TopicDetailActivity;
import com.jalnolio.c.qa.activity.TopicListActivity;
import com.jalnolio.c.qa.activity.TopicReplyActivity;
import com.jalnolio.c.view.personal.activity.MyInterlocutionActivity;
import com.jalnolio.c.quote.manager.QuoteManager;
import com.jalnolio.c.quote.model.QuotationDetail;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.bean.ImageInfo;
import com.talmevan.engine.Callback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Q&A jobs, each from the Q&A tab or the screen's own starter, against the stand-in server.
 */
public class QaJobsTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        // The activity class is resolved from the intent's component name; an unknown class
        // becomes an AssertionError so the test fails plainly.
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // visible() attaches the window so views get laid out and have sizes, which the drag
            // and scroll helpers need; idle then runs what setup posted.
            T a = Robolectric.buildActivity(c, intent).setup().visible().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the starters are called from. */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The intent the code under test started last from the host screen. */
    Intent started() {
        // Each call takes the next intent the host started, so tests call it once per starter.
        return startedBy(host);
    }

    static Intent startedBy(Activity a) {
        // Robolectric removes the intent it returns, so a second call returns the next one or
        // null, and null fails the assertion.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing was started", i);
        return i;
    }

    static RecyclerView list(Activity a, int id) {
        // The screens' lists are PullToRefreshRecyclerView wrappers; the inner RecyclerView holds
        // the adapter.
        return ((PullToRefreshRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    /** The row the list's adapter binds at a position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A fresh holder of the position's view type is created and bound, so the row exists even
        // if the list never laid it out; it is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A finger drawn up half the view's height, held still before it lifts (no fling). */
    static void dragUp(View v) {
        // The finger starts at three quarters of the height and moves up in ten steps of a
        // twentieth each, 20 ms apart; for a height of 800 that is y 600, 560 and so on to 200.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() * 3 / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - i * v.getHeight() / 20f, 0));
        }
        // The last move repeats the end point at 1000 ms, so the speed at lift-off is near zero
        // and the list does not fling but stops where it was drawn.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - v.getHeight() / 2f, 0));
        idle();
    }

    static void login() {
        final boolean[] done = new boolean[1];
        // Logs in the seeded owner like AppTest.loginOwner, but turns an error or network failure
        // into an AssertionError from the callback.
        AccountManager.getInstance().lejuLogin("13800000001", "123456", "", new Callback<UserInfo>() {
            public void onFinish(UserInfo u) { done[0] = true; }
            public void onError(int code, String msg) { throw new AssertionError(msg); }
            public void onNetworkError(boolean timeout) { throw new AssertionError("network"); }
        });
        waitFor(() -> done[0]);
    }

    static JsonObject question(String id) {
        // The question is looked up in the server's state by id; a missing id fails the test.
        for (JsonElement e : server.state.getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("question_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no question " + id);
    }

    /** Adds n questions without answers in a category, and answers how many questions (type 1) there are. */
    static int addQuestions(int n, int category) {
        // The lock on server.state is held while the array is changed and counted.
        synchronized (server.state) {
            JsonArray qs = server.state.getAsJsonArray("questions");
            for (int i = 0; i < n; i++) {
                // The question at index 1 is the template; deepCopy keeps changes to the copy off
                // the original.
                JsonObject q = qs.get(1).getAsJsonObject().deepCopy();
                // The id is 100 plus the size before adding, so each copy gets a new one; with 5
                // questions the next is "105".
                q.addProperty("question_id", String.valueOf(100 + qs.size()));
                q.addProperty("category_id", category);
                q.addProperty("title", "问题" + i);
                // Copies get no labels and no answers, so they appear only in category and full
                // lists.
                q.add("label", new JsonArray());
                q.add("answers", new JsonArray());
                qs.add(q);
            }
            // Type "1" entries are counted over the whole array, including copies earlier tests
            // left in place, so callers compare against the count rather than a fixed number.
            int count = 0;
            for (JsonElement e : qs) {
                count += e.getAsJsonObject().get("type").getAsString().equals("1") ? 1 : 0;
            }
            return count;
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void qaTabShowsHotTopicCategoriesLabelsAndRecommended() {
        // Adding none just returns the current number of type "1" questions.
        int questions = addQuestions(0, 0);
        // Index 2 opens the tab activity on its Q&A tab.
        TabActivity.showActivity(host, 2);
        Activity tab = launch(started());
        final RecyclerView rv = list(tab, R.id.qa_recommend);
        // The recommended list shows one item besides the questions and at most 20 of those per
        // page; with 25 questions it holds 21 items.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + Math.min(20, questions));
        assertEquals("装修预算怎么控制", ((TextView) tab.findViewById(R.id.hot_topic_description)).getText().toString());
        // The category list holds the two categories the server has.
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.qa_category)).getAdapter().getItemCount());
        // the label grid starts with its "hot labels" title
        assertEquals(1 + 3, ((RecyclerView) tab.findViewById(R.id.qa_label)).getAdapter().getItemCount());
    }

    @Test
    public void questionListFiltersByCategoryAndSortAndPages() {
        // 21 extra questions in category 2 push the total above one page of 20, so a second page
        // must load.
        final int questions = addQuestions(21, 2);
        QaListActivity.start(host, 0);
        final Activity a = launch(started());
        final RecyclerView rv = list(a, R.id.qa_list);
        // The first page holds exactly 20 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // Mode BOTH lets the list be pulled at both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshRecyclerView) a.findViewById(R.id.qa_list)).getMode());
        // Scrolling far past the end reaches the last row, which makes the list ask for the next
        // page; the wait runs until every question is shown.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == questions);

        // sort 最热 (most answers first) puts the answered question 1 on top, before newer ones
        a.findViewById(R.id.sort_rl).performClick();
        // The sort choices appear in the latest popup window; its content is the list of choices.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 is the second choice, the one the comment above names.
        items.performItemClick(items, 1, 1);
        // A new sort reloads from the first page, so the count drops back to 20.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("淋浴区墙面防水做多高合适？", ((TextView) row(rv, 0).findViewById(R.id.qa_recommend_description)).getText().toString());

        // category 施工 (id 1) holds only question 1
        a.findViewById(R.id.type_rl).performClick();
        items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 of the category popup is category 1.
        items.performItemClick(items, 1, 1);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("施工", ((TextView) a.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void questionDetailShowsAnswersAndCollectsLikesShares() {
        // Collecting and liking require the owner to be logged in.
        login();
        QaDetailActivity.start(host, 1);
        Activity a = launch(started());
        final RecyclerView rv = list(a, R.id.qa_detail);
        // Two items: the one answer counted in total_answers and one more.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(((TextView) a.findViewById(R.id.total_answers)).getText().toString().startsWith("1"));

        a.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps favourites under the user id and kind, so question 1 must now appear in
        // the list for "1001:question".
        assertTrue(server.state.getAsJsonObject("favourites").getAsJsonArray("1001:question").toString().contains("\"1\""));

        // The answer row is bound directly so its like button and count can be used.
        View answer = row(rv, 1);
        final TextView supports = answer.findViewById(R.id.supports);
        answer.findViewById(R.id.support_img).performClick();
        // The count in the row goes from 1 to 2, and the server's stored supports for that answer
        // must match.
        waitFor(() -> "2".equals(supports.getText().toString()));
        assertEquals(2, question("1").getAsJsonArray("answers").get(0).getAsJsonObject().get("supports").getAsInt());

        a.findViewById(R.id.ivShare).performClick();
        // Sharing opens an alert dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void topicListOpensTopicDetail() {
        TopicListActivity.start(host);
        Activity list = launch(started());
        final TextView hot = list.findViewById(R.id.hot_topic_content);
        // The hot topic is tapped only after its text has arrived, since the tap uses the loaded
        // topic.
        waitFor(() -> hot.getText().length() > 0);
        list.findViewById(R.id.hot_topic).performClick();
        // The detail screen is started from the list screen, not from the host.
        Activity detail = launch(startedBy(list));
        final TextView title = detail.findViewById(R.id.topic_title);
        waitFor(() -> "装修预算怎么控制".equals(title.getText().toString()));
        // The detail list holds one item besides the topic's answers, counted from the server
        // state.
        assertEquals(1 + question("3").getAsJsonArray("answers").size(), list(detail, R.id.topic_detail).getAdapter().getItemCount());
    }

    @Test
    public void hotTopicOfAnEmptyTopicListOpensNothing() {
        // Topics are the type "2" entries; they are collected first and removed after the loop so
        // the array is not changed while iterated.
        JsonArray qs = server.state.getAsJsonArray("questions");
        List<JsonElement> topics = new ArrayList<>();
        synchronized (server.state) {
            for (JsonElement e : qs) {
                if ("2".equals(e.getAsJsonObject().get("type").getAsString())) {
                    topics.add(e);
                }
            }
            topics.forEach(qs::remove);
        }
        try {
            TopicListActivity.start(host);
            final Activity list = launch(started());
            // The wait ends once flContainer is no longer found in the list screen's views, which
            // the test takes as the empty reply having been handled.
            waitFor(() -> list.findViewById(R.id.flContainer) == null);
            list.findViewById(R.id.hot_topic).performClick();
            // With no topics, the tap must start no activity.
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            synchronized (server.state) {
                // The topics are added back at the end of the array, so their order changes
                // against other entries.
                topics.forEach(qs::add);
            }
        }
    }

    @Test
    public void searchFindsQuestionsAndKeepsHistory() {
        QASearchActivity.start(host);
        Activity a = launch(started());
        EditText et = a.findViewById(R.id.etSearchContent);
        et.setText("防水");
        // The search action on the editor runs the search, as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView rv = list(a, R.id.rvSearchResult);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // topics are found too
        et.setText("预算");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both the count and the row text are checked, because the list already held one row from
        // the first search.
        waitFor(() -> rv.getAdapter().getItemCount() == 1
                && "大家分享一下控制预算的经验".equals(((TextView) row(rv, 0).findViewById(R.id.tvDescribe)).getText().toString()));
        // a topic row offers to reply in words
        assertEquals("发表观点", ((TextView) row(rv, 0).findViewById(R.id.tvPublish)).getText().toString());

        // A new search screen must show both earlier keywords in its history.
        QASearchActivity.start(host);
        Activity again = launch(started());
        RecyclerView history = again.findViewById(R.id.rvHistory);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlHistory).getVisibility());
        // a keyword is deleted with its 删除
        TextView delete = row(history, 0).findViewById(R.id.iv_clean);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // The list is looked up again and must hold one keyword.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rvHistory)).getAdapter().getItemCount());
    }

    @Test
    public void labelListsItsQuestions() {
        // Label 2 is opened with its name, and it holds one question in the seeded state.
        LabelQaListActivity.showActivity(host, 2, "选材");
        Activity a = launch(started());
        final ListView lv = a.findViewById(R.id.qa_label_prf);
        // The adapter is null until the first reply has been handled.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("客厅铺地板还是瓷砖？", ((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.item_label_qa_list_question_area)).getText().toString());
    }

    @Test
    public void labelListLoadsThePageAfterTwentyAtTheEnd() {
        // 20 copies of the question at index 1 keep its labels, so with the one already under the
        // label it holds 21.
        JsonArray qs = server.state.getAsJsonArray("questions");
        List<JsonElement> added = new ArrayList<>();
        synchronized (server.state) {
            for (int i = 0; i < 20; i++) {
                JsonObject q = qs.get(1).getAsJsonObject().deepCopy();
                q.addProperty("question_id", String.valueOf(600 + i));
                qs.add(q);
                added.add(q);
            }
        }
        try {
            LabelQaListActivity.showActivity(host, 2, "选材");
            Activity a = launch(started());
            final ListView lv = a.findViewById(R.id.qa_label_prf);
            // The first page shows 20 of them.
            waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
            // scrolling to the end of the page loads the 21st
            final ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.qa_label_prf_scroll_view)).getRefreshableView();
            // The scroll view is pushed to its end again on every pass until the 21st row arrives.
            waitFor(() -> {
                sv.scrollTo(0, sv.getScrollY() + 100000);
                return lv.getAdapter().getCount() == 21;
            });
        } finally {
            synchronized (server.state) {
                // The copies are removed in finally so later tests see the seeded list.
                added.forEach(qs::remove);
            }
        }
    }

    @Test
    public void labelListEmptiesWhenARefreshFindsNoQuestions() {
        LabelQaListActivity.showActivity(host, 2, "选材");
        Activity a = launch(started());
        final ListView lv = a.findViewById(R.id.qa_label_prf);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // Question 2's labels are emptied so a refresh finds nothing under the label; the original
        // array is kept and put back in finally.
        JsonObject q = question("2");
        JsonArray labels = q.getAsJsonArray("label");
        synchronized (server.state) {
            q.add("label", new JsonArray());
        }
        try {
            ((PullToRefreshScrollView) a.findViewById(R.id.qa_label_prf_scroll_view)).setRefreshing();
            waitFor(() -> lv.getAdapter().getCount() == 0);
        } finally {
            synchronized (server.state) {
                q.add("label", labels);
            }
        }
    }

    @Test
    public void askingNeedsLoginThenPostsWithPictures() throws Exception {
        // Logged out, the create screen must send the user to login instead.
        AccountManager.getInstance().logout();
        QuestionCreateActivity.showActivity(host);
        Activity out = launch(started());
        assertEquals(LoginActivity.class.getName(), startedBy(out).getComponent().getClassName());

        login();
        QuestionCreateActivity.showActivity(host);
        QuestionCreateActivity a = launch(started());
        final ListView[] cats = new ListView[1];
        // A tap opens the category popup; if the categories have not arrived yet, a second tap
        // closes it again so the next pass can reopen it with fresh data.
        waitFor(() -> {
            // the category list opens with the categories once they have arrived; a second tap closes it
            a.findViewById(R.id.qa_question_create_label_area_rl).performClick();
            cats[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qa_question_create_pop_lv);
            boolean loaded = cats[0].getAdapter().getCount() == 2;
            if (!loaded) {
                a.findViewById(R.id.qa_question_create_label_area_rl).performClick();
            }
            return loaded;
        });
        // Position 1 picks category 2, checked on the stored question below.
        cats[0].performItemClick(cats[0], 1, 1);
        ((EditText) a.findViewById(R.id.qa_question_create_editor_area)).setText("墙面开裂了应该怎么修补才好呢");
        ArrayList<ImageInfo> pics = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // a wide picture, then a tall one
            File pic = File.createTempFile("qapic", ".png");
            // The first picture is 40 by 30 and the second 30 by 40.
            ImageIO.write(new BufferedImage(40 - 10 * i, 30 + 10 * i, BufferedImage.TYPE_INT_RGB), "png", pic);
            ImageInfo info = new ImageInfo();
            info.path = pic.getPath();
            pics.add(info);
        }
        // onMedia takes the picked pictures directly, in place of a picker screen.
        a.onMedia(pics);
        final TextView num = a.findViewById(R.id.qa_question_create_pic_num_tx);
        // "(2/3)" shows two pictures of at most three.
        waitFor(() -> num.getText().toString().equals("(2/3)"));
        a.findViewById(R.id.tvPost).performClick();
        waitFor(() -> a.isFinishing());
        // When the screen finishes it starts the new question's detail, whose id is read from the
        // intent.
        Intent detail = startedBy(a);
        String id = String.valueOf(detail.getIntExtra(QaDetailActivity.QUESTION_ID, 0));
        JsonObject q = question(id);
        assertEquals(2, q.get("category_id").getAsInt());

        Activity shown = launch(detail);
        final RecyclerView rv = list(shown, R.id.qa_detail);
        LinearLayout body = shown.findViewById(R.id.qa_imgs);
        // Three children in the body: its text, read as child 0 by firstText, and the two
        // pictures.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && body.getChildCount() == 3);
        // the pictures are as high as their width and height make them, in the order they were picked
        int wide = body.getChildAt(1).getLayoutParams().height, tall = body.getChildAt(2).getLayoutParams().height;
        int width = body.getChildAt(1).getLayoutParams().width;
        assertEquals(width * 30 / 40, wide, 1);
        assertEquals(width * 40 / 30, tall, 1);

        // my questions list it with its two pictures
        MyInterlocutionActivity.start(host);
        FragmentActivity mine = launch(started());
        mine.findViewById(R.id.btnMyQuestion).performClick();
        idle();
        // Tapping the questions button shows the list in the activity's first fragment.
        final ListView rows = ((PullToRefreshListView) mine.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.pullListView)).getRefreshableView();
        // More rows than headers means at least one question is listed.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        RecyclerView pictures = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.rvImages);
        assertEquals(2, pictures.getAdapter().getItemCount());
    }

    @Test
    public void myQuestionsLoadThePageAfterTwentyAtTheEnd() {
        login();
        JsonArray qs = server.state.getAsJsonArray("questions");
        List<JsonElement> added = new ArrayList<>();
        // The owner's existing questions are counted before adding, so the expected total does not
        // rest on the seeded data.
        int before = 0;
        synchronized (server.state) {
            for (JsonElement e : qs) {
                before += "1001".equals(e.getAsJsonObject().get("userid").getAsString()) ? 1 : 0;
            }
            // 25 copies owned by user 1001, ids 500 to 524, make more than one page of 20.
            for (int i = 0; i < 25; i++) {
                JsonObject q = qs.get(1).getAsJsonObject().deepCopy();
                q.addProperty("question_id", String.valueOf(500 + i));
                q.addProperty("userid", "1001");
                qs.add(q);
                added.add(q);
            }
        }
        try {
            int mine = before + 25;
            MyInterlocutionActivity.start(host);
            FragmentActivity a = launch(started());
            a.findViewById(R.id.btnMyQuestion).performClick();
            idle();
            ListView rows = ((PullToRefreshListView) a.getSupportFragmentManager().getFragments().get(0).getView()
                    .findViewById(R.id.pullListView)).getRefreshableView();
            // Headers and footers are subtracted so only question rows are compared with 20.
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 20);
            // the user drags the list up until its end loads the rest
            waitFor(() -> {
                dragUp(rows);
                return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == mine;
            });
        } finally {
            synchronized (server.state) {
                added.forEach(qs::remove);
            }
        }
    }

    @Test
    public void answerAQuestionAndReplyToATopic() throws Exception {
        login();
        QuestionReplyActivity.showActivity(host, "2");
        QuestionReplyActivity a = launch(started());
        ((EditText) a.findViewById(R.id.qa_question_reply_editor_area)).setText("地板脚感好，瓷砖好打理");
        ArrayList<ImageInfo> pics = new ArrayList<>();
        // Three pictures 60, 50 and 40 wide, all 30 high, so their order can be told from the
        // widths.
        for (int i = 0; i < 3; i++) {
            File pic = File.createTempFile("qareply", ".png");
            ImageIO.write(new BufferedImage(60 - 10 * i, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
            ImageInfo info = new ImageInfo();
            info.path = pic.getPath();
            pics.add(info);
        }
        a.onMedia(pics);
        final TextView num = a.findViewById(R.id.qa_question_reply_pic_num_tx);
        // "(3/3)" shows the limit of three is reached.
        waitFor(() -> num.getText().toString().equals("(3/3)"));
        a.findViewById(R.id.tvPost).performClick();
        waitFor(() -> a.isFinishing());
        // The test reads the first answer of question 2 as the one just posted.
        JsonObject answer = question("2").getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("地板脚感好，瓷砖好打理", answer.get("description").getAsString());
        // the pictures go with the answer in the order they were picked
        JsonArray sent = JsonParser.parseString(answer.get("pic_url").getAsString()).getAsJsonArray();
        for (int i = 0; i < 3; i++) {
            assertEquals(60 - 10 * i, sent.get(i).getAsJsonObject().get("width").getAsInt());
        }
        // The finished screen starts the detail of question 2.
        assertEquals(2, startedBy(a).getIntExtra(QaDetailActivity.QUESTION_ID, 0));

        TopicReplyActivity.showActivity(host, "3");
        Activity t = launch(started());
        // The answer count is read before posting so the check below does not rest on the seeded
        // number.
        int before = question("3").getAsJsonArray("answers").size();
        ((EditText) t.findViewById(R.id.qa_topoic_reply_editor_area)).setText("先做预算表，再按表采购");
        t.findViewById(R.id.tvPost).performClick();
        waitFor(() -> t.isFinishing());
        assertEquals(before + 1, question("3").getAsJsonArray("answers").size());
    }

    @Test
    public void leavingAnAnswerWithOnlyPicturesAsksFirst() throws Exception {
        login();
        QuestionReplyActivity.showActivity(host, "2");
        QuestionReplyActivity a = launch(started());
        File pic = File.createTempFile("qaleave", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
        ImageInfo info = new ImageInfo();
        info.path = pic.getPath();
        ArrayList<ImageInfo> pics = new ArrayList<>();
        pics.add(info);
        a.onMedia(pics);
        final TextView num = a.findViewById(R.id.qa_question_reply_pic_num_tx);
        waitFor(() -> num.getText().toString().equals("(1/3)"));
        // With pictures picked and no text, back must leave the screen open.
        a.findViewById(R.id.ivBack).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void bannedUserSeesTheBannedMessage() {
        login();
        JsonArray bannedUsers = server.state.getAsJsonObject("qa").getAsJsonArray("banned");
        synchronized (server.state) {
            // Adding 1001 to the banned list makes the detail screen hide the question from the
            // logged-in owner.
            bannedUsers.add("1001");
        }
        QaDetailActivity.start(host, 1);
        Activity a = launch(started());
        final View banned = a.findViewById(R.id.banned);
        waitFor(() -> banned.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.qa_detail).getVisibility());
        assertEquals("您已被禁言，暂时无法查看", ((TextView) banned).getText().toString());
        synchronized (server.state) {
            // The last entry, the one just added, is removed again.
            bannedUsers.remove(bannedUsers.size() - 1);
        }
    }

    @Test
    public void quoteDetailLoadsThroughQuoteManager() {
        login();
        final QuotationDetail[] got = new QuotationDetail[1];
        // The quote detail of id "1001" is fetched through QuoteManager; an error fails the test.
        QuoteManager.getInstance().getQuotationDetail("1001", new SimpleListener<QuotationDetail>() {
            public void onFinish(QuotationDetail d) { got[0] = d; }
            public void onError(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> got[0] != null);
        assertEquals("望京花园报价", got[0].quotation.name);
        assertEquals("客厅", got[0].rooms.get(0).name);
        // The total price is derived from the detail and must come out above zero.
        assertTrue(got[0].getTotalPrice() > 0);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    static String firstText(LinearLayout body) {
        // An empty body gives "", so the wait can run before the body is filled.
        return body.getChildCount() == 0 ? "" : ((TextView) body.getChildAt(0)).getText().toString();
    }

    @Test
    public void reusedDetailScreenLoadsTheQuestionOfTheNewIntent() {
        QaDetailActivity.start(host, 1);
        // The controller is kept so the same activity can be paused, stopped and given a new
        // intent.
        ActivityController<QaDetailActivity> c = Robolectric.buildActivity(QaDetailActivity.class, started()).setup().visible();
        final LinearLayout body = c.get().findViewById(R.id.qa_imgs);
        waitFor(() -> "淋浴区墙面防水做多高合适？".equals(firstText(body)));
        // an answer posted to question 2 (from a screen on top) comes back to this screen
        c.pause().stop();
        // The single-instance starter asks for question 2, and its intent is delivered to the
        // existing screen.
        QaDetailActivity.startSingleActivty(host, 2);
        // After newIntent, restart and resume, the same screen must load question 2 into the same
        // body view.
        c.newIntent(started()).restart().resume();
        waitFor(() -> "客厅铺地板还是瓷砖？".equals(firstText(body)));
    }

    @Test
    public void likingAnAnswerLoggedOutOpensLogin() {
        AccountManager.getInstance().logout();
        TopicDetailActivity.start(host, 3);
        Activity a = launch(started());
        final RecyclerView rv = list(a, R.id.topic_detail);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        // The supports count is read before the tap so the check below shows it did not change.
        int supports = question("3").getAsJsonArray("answers").get(0).getAsJsonObject().get("supports").getAsInt();
        row(rv, 1).findViewById(R.id.support_img).performClick();
        // Logged out, liking starts the login screen and the server's count stays the same.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(supports, question("3").getAsJsonArray("answers").get(0).getAsJsonObject().get("supports").getAsInt());
    }
}
