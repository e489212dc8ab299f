/*
 * Covers the case screens and the city chooser, driving each from the tab activity through the
 * base class's next(), which builds whatever screen the previous one started. The first test walks
 * a case's detail: its drawer, drawing images, visit records, a posted comment and reply, and its
 * foreman. The second adds twenty case copies so a drawer filter has a second page, and removes
 * them afterwards. The third searches for a city, picks 上海 and feeds the chooser's result back to
 * the tabs, then checks that the foreman list follows the new city; the base class's @After
 * selects Beijing again.
 */
package com.jalnolio.c.view.foreman;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefDetailData;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.activity.ChangeCityActivity;
import com.jalnolio.c.view.activity.FeedBackActivity;
import com.jalnolio.c.view.activity.CommentReplyActivity;
import com.jalnolio.c.view.activity.ForemanCaseActivity;
import com.jalnolio.c.view.activity.ForemanCommentActivity;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Case detail (spaces, images, comments and replies, its foreman) and changing the city. */
public class CaseCityTest extends ForemanJobsBase {

    @Test
    public void caseDetailWithSpacesImagesCommentsAndItsForeman() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        // rlRecommendCase on the home tab opens the case list.
        tabs.findViewById(R.id.rlRecommendCase).performClick();
        ForemanCaseActivity cases = next(tabs, ForemanCaseActivity.class);
        ListView list = ((PullToRefreshListView) cases.findViewById(R.id.lvListview)).getRefreshableView();
        rows(list, 2); // the Beijing cases
        // the funnel opens the filter drawer
        waitFor(() -> ((android.widget.LinearLayout) cases.findViewById(R.id.llCaseFiltrate)).getChildCount() > 0);
        click(cases, R.id.ivFiltrate);
        android.support.v4.widget.DrawerLayout drawer = cases.findViewById(R.id.id_drawerLayout);
        // The drawer only counts as visible once its slide animation has advanced, so each poll
        // steps it.
        waitWithClock(() -> {
            drawer.computeScroll(); // what a drawn frame does: the drawer slides on
            return drawer.isDrawerVisible(android.view.Gravity.RIGHT);
        });
        // its style row offers what the quick tabs offer, 全部 first
        android.widget.GridView styles = ((android.view.ViewGroup) cases.findViewById(R.id.llSections)).getChildAt(0).findViewById(R.id.gvSection);
        // The drawer's first section offers as many styles as the quick radio tabs above the list.
        assertEquals(((android.widget.RadioGroup) cases.findViewById(R.id.rdgRadioGroup)).getChildCount(), styles.getAdapter().getCount());
        int header = list.getHeaderViewsCount();
        // performItemClick takes the header count as its position, so this opens the first case.
        list.performItemClick(null, header, 0);
        CaseDetailsActivity detail = next(cases, CaseDetailsActivity.class);

        // the drawer lists the introduction, each space and the visits
        ListView menu = detail.findViewById(R.id.lvDrawer);
        // Three drawer entries: the introduction at 0, one space at 1 and the visits at 2.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        assertEquals("客厅", menu.getAdapter().getItem(1));
        // The menu list must sit directly in the DrawerLayout to act as a drawer.
        assertEquals(detail.findViewById(R.id.drawerLayout), menu.getParent());
        // No comments exist yet, so the count reads 0.
        assertEquals("0", ((TextView) detail.findViewById(R.id.llComment).findViewById(R.id.tvCommentCount)).getText().toString());
        LinearLayout drawings = detail.findViewById(R.id.llDrawing);
        // Tapping the first drawing opens the image viewer.
        drawings.getChildAt(0).performClick();
        ImageActivity images = next(detail, ImageActivity.class);
        assertTrue(((android.widget.ImageView) images.findViewById(R.id.ivBack)).getDrawable() != null);
        // the drawer's 回访信息 goes to the footer; the visits it opens name their inspection
        menu.performItemClick(null, 2, 0);
        waitWithClock(() -> detail.findViewById(R.id.llFeedbackFooter) != null);
        click(detail, R.id.llFeedbackFooter);
        FeedBackActivity visits = next(detail, FeedBackActivity.class);
        View visit = ((LinearLayout) visits.findViewById(R.id.case_feedback_container)).getChildAt(0);
        // The visit's text is the inspection name the server returns for its step.
        assertEquals("水电验收", ((TextView) visit.findViewById(R.id.textView18)).getText().toString()); // the stand-in's step "2"

        // comments need an account: post one, then reply to it
        loginOwner();
        // Logging in before opening the comment screen lets posting go through.
        click(detail, R.id.llComment);
        ForemanCommentActivity comments = next(detail, ForemanCommentActivity.class);
        ListView commentList = ((PullToRefreshListView) comments.findViewById(R.id.prListView)).getRefreshableView();
        ((EditText) comments.findViewById(R.id.edEdit)).setText("做工很细");
        // After submitting, the list must reload and show the new comment as its only row.
        click(comments, R.id.tvSubmit);
        rows(commentList, 1);
        // Opening that comment goes to its reply screen, where the same post-and-reload check
        // repeats.
        commentList.performItemClick(null, commentList.getHeaderViewsCount(), 0);
        CommentReplyActivity replies = next(comments, CommentReplyActivity.class);
        ListView replyList = ((PullToRefreshListView) replies.findViewById(R.id.prListView)).getRefreshableView();
        ((EditText) replies.findViewById(R.id.edEdit)).setText("谢谢");
        click(replies, R.id.tvSubmit);
        rows(replyList, 1);

        // The case's foreman button opens his detail with chief_id 1.
        click(detail, R.id.llForemanDetail);
        ForemanDetailActivity foreman = next(detail, ForemanDetailActivity.class);
        assertEquals("1", foreman.getIntent().getStringExtra("chief_id"));
    }

    @Test
    public void drawerFilterLoadsItsNextPageBelowTheFirst() {
        // Twenty copies of the first case, with case_id 900 to 919, give the list more than one
        // page.
        JsonArray stored = server.state.getAsJsonArray("cases");
        List<JsonElement> added = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            JsonObject copy = stored.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("case_id", String.valueOf(900 + i));
            added.add(copy);
            stored.add(copy);
        }
        try {
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            idle();
            tabs.findViewById(R.id.rlRecommendCase).performClick();
            ForemanCaseActivity cases = next(tabs, ForemanCaseActivity.class);
            PullToRefreshListView pull = cases.findViewById(R.id.lvListview);
            ListView list = pull.getRefreshableView();
            // The unfiltered first page stops at 20 rows.
            rows(list, 20);
            // the drawer's 现代: 21 Beijing cases, 20 a page
            cases.setPage(1);
            cases.setFilter("style_1", true);
            rows(list, 20);
            // Pulling up must append the second page's single case after the first 20, not replace
            // them.
            pullUp(pull);
            rows(list, 21);
        } finally {
            // Removes the copies by identity, leaving the seeded cases.
            added.forEach(stored::remove);
        }
    }

    @Test
    public void changingTheCityReloadsHomeAndTheForemanList() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        // The city label in the home tab opens the chooser.
        tabs.findViewById(R.id.tvCity).performClick();
        ChangeCityActivity cities = next(tabs, ChangeCityActivity.class);
        // a search that finds no city shows its message in the result overlay, which an empty query hides
        EditText query = cities.findViewById(R.id.et_search);
        query.setText("无此城");
        View error = cities.findViewById(R.id.rl_search_result).findViewById(R.id.tv_error);
        // A query matching no city shows the error inside the result overlay; clearing the query
        // hides it again.
        assertTrue(error.isShown());
        query.setText("");
        assertFalse(error.isShown());
        ListView list = cities.findViewById(R.id.lv_content);
        View shanghai = withText(list.getAdapter().getView(0, null, list), "上海"); // the list's header: hot cities
        shanghai.performClick();
        // Picking finishes the chooser with result code 2000, which is handed back to the tabs
        // together with the started intent saved by next().
        assertEquals(2000, shadowOf(cities).getResultCode());
        shadowOf(tabs).receiveResult(started, 2000, shadowOf(cities).getResultIntent());
        idle();
        assertEquals("上海", ((TextView) tabs.findViewById(R.id.tvCity)).getText().toString());
        // The choice is stored in LBSManager as well as shown, with city code 021.
        assertEquals("021", LBSManager.getSelectedCity().cityCode);

        tabs.goFragment(1);
        idle();
        ListView foremen = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
        // After the switch the foremen tab loads only that city's foremen: one row, id 3.
        rows(foremen, 1);
        assertEquals("3", ((ChiefDetailData) foremen.getAdapter().getItem(foremen.getHeaderViewsCount())).chief_id);
    }
}
