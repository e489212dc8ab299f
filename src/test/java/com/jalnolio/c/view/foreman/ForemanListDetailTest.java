/*
 * Drives the foremen tab and a foreman's detail screen against the fake server, which each test
 * seeds with extra foremen, evaluations or adverts and cleans up in finally blocks. The list tests
 * cover sorting by ranks and score, the label filter, paging by pull-up, row reuse and advert
 * rows. The detail() helper opens a detail on a chosen tab and waits until the profile name
 * arrives. The detail tests use the helpers below to count typed adapter items and to find the
 * evaluations fragment; they check label filtering and paging of evaluations, booking limits,
 * pulls on finished cases, the empty state, and collecting, sharing and recommended foremen.
 */
package com.jalnolio.c.view.foreman;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.AdvertManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.ChiefDetailData;
import com.jalnolio.c.entity.Evaluate;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.foreman.activity.EvaluateDetailActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.foreman.activity.RecommendForemanActivity;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailCaseFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanDetailCommentFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanListFragment;
import com.jalnolio.c.view.personal.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The foremen tab (filters, sort, paging), a foreman's detail, recommended foremen, an evaluation. */
public class ForemanListDetailTest extends ForemanJobsBase {

    /**
     * Counts only the adapter's items of the given type, so filler or header rows of other types
     * are ignored; it returns 0 while there is no adapter.
     */
    private static int itemsIn(ListView list, Class<?> type) {
        ListAdapter a = list.getAdapter();
        int n = 0;
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (type.isInstance(a.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the chief_id of data row row, skipping the header views.
     */
    private static String idAt(ListAdapter a, int header, int row) {
        return ((ChiefDetailData) a.getItem(header + row)).chief_id;
    }

    @Test
    public void foremanTabSortsFiltersAndLoadsTheNextPage() {
        // 22 more Beijing foremen, so that the list has a second page
        JsonArray foremen = server.state.getAsJsonArray("foremen");
        List<JsonElement> added = new ArrayList<>();
        // The copies get ids 900 to 921, ranks "1.0" to "1.21", and the tag 油漆 with no labels, so
        // the 木工 filter leaves them out.
        for (int i = 0; i < 22; i++) {
            JsonObject f = foremen.get(1).getAsJsonObject().deepCopy();
            f.addProperty("chief_id", String.valueOf(900 + i));
            f.addProperty("ranks", "1." + i);
            f.addProperty("tags", "油漆");
            f.add("label", new JsonArray());
            foremen.add(f);
            added.add(f);
        }
        try {
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            tabs.goFragment(1);
            idle();
            ForemanListFragment fragment = (ForemanListFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab1");
            PullToRefreshListView pull = fragment.getView().findViewById(R.id.pullListView);
            ListView list = pull.getRefreshableView();
            int header = list.getHeaderViewsCount();
            // 24 foremen in all, of which the first page holds 20.
            ListAdapter a = rows(list, 20);
            assertEquals("1", idAt(a, header, 0)); // best ranks first
            assertEquals("评分", ((TextView) fragment.getView().findViewById(R.id.tvScore)).getText().toString());
            assertEquals(View.GONE, fragment.getView().findViewById(R.id.llNotNetTip).getVisibility());

            // The next page appends the last four; copy 900, with the lowest ranks "1.0", ends up
            // in row 23.
            pullUp(pull);
            a = rows(list, 24);
            assertEquals("900", idAt(a, header, 23));

            // by score: 李志强 (4.6) before the copies
            fragment.getView().findViewById(R.id.tvScore).performClick();
            // Changing the sort reloads from page one.
            a = rows(list, 20);
            assertEquals("1", idAt(a, header, 0));
            assertEquals("2", idAt(a, header, 1));

            // the filter view's pick ("木工") is sent as the label list
            fragment.getView().findViewById(R.id.llFilter).performClick();
            idle();
            View filter = tabs.findViewById(R.id.filterView);
            assertEquals(View.VISIBLE, filter.getVisibility());
            // Picking 木工 and confirming leaves only foreman 2, since every copy carries an empty
            // label list.
            withText(filter, "木工").performClick();
            assertEquals("确定", ((TextView) filter.findViewById(R.id.btnOkFilter)).getText().toString());
            filter.findViewById(R.id.btnOkFilter).performClick();
            a = rows(list, 1);
            assertEquals("2", idAt(a, header, 0));
            // the cover style (封面) shows the same foremen in its own rows
            fragment.getView().findViewById(R.id.cbChange).performClick();
            idle();
            a = rows(list, 1);
            assertEquals("李志强", ((TextView) a.getView(header, null, list).findViewById(R.id.tvName)).getText().toString());
        } finally {
            // Removes every added copy even if an assertion failed.
            for (JsonElement e : added) {
                foremen.remove(e);
            }
        }
    }

    @Test
    public void aForemanWithoutAStarTypeIsListedWithoutALevel() {
        JsonArray foremen = server.state.getAsJsonArray("foremen");
        // A copy of foreman 2 with id 901, ranks 1.0 and no star_type sorts last of the three.
        JsonObject f = foremen.get(1).getAsJsonObject().deepCopy();
        f.addProperty("chief_id", "901");
        f.addProperty("ranks", "1.0");
        f.remove("star_type");
        foremen.add(f);
        try {
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            tabs.goFragment(1);
            idle();
            ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
            int header = list.getHeaderViewsCount();
            ListAdapter a = rows(list, 3);
            assertEquals("901", idAt(a, header, 2));
            // one row shows 李志强's level, then is reused for the foreman without a star type
            View row = a.getView(header + 1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.rlLevel).getVisibility());
            row = a.getView(header + 2, row, list);
            assertEquals(View.GONE, row.findViewById(R.id.rlLevel).getVisibility());
        } finally {
            foremen.remove(f);
        }
    }

    /** The Beijing adverts of the foreman list's middle row, as the app last fetched them. */
    private static int middleAdverts() {
        // Reads the cached adverts of the cheiflist_middle slot for city 010; none cached counts
        // as 0.
        List<?> adverts = AdvertManager.getInstance().getAdverts("010", "cheiflist_middle");
        return adverts == null ? 0 : adverts.size();
    }

    @Test
    public void theMiddleAdvertsTakeARowOfTheirOwn() {
        // four middle adverts for Beijing, and four more foremen (ranks 1.0 to 1.3): six rows of data
        JsonArray middle = server.state.getAsJsonObject("adverts").getAsJsonObject("cheiflist_middle").getAsJsonArray("010");
        JsonArray foremen = server.state.getAsJsonArray("foremen");
        List<JsonElement> added = new ArrayList<>();
        // Four copies named 工长0 to 工长3 with ranks 1.0 to 1.3 all sort below the two seeded
        // foremen.
        for (int i = 0; i < 4; i++) {
            JsonObject f = foremen.get(1).getAsJsonObject().deepCopy();
            f.addProperty("chief_id", String.valueOf(900 + i));
            f.addProperty("name", "工长" + i);
            f.addProperty("ranks", "1." + i);
            foremen.add(f);
            added.add(f);
        }
        // Three copies of the first middle advert make four in all.
        for (int i = 0; i < 3; i++) {
            middle.add(middle.get(0).deepCopy());
        }
        try {
            // The adverts are fetched again so the list built next sees all four.
            AdvertManager.getInstance().initAdvert();
            waitFor(() -> middleAdverts() == 4);
            TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
            tabs.goFragment(1);
            idle();
            ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
            ListAdapter a = rows(list, 7); // the advert in the fifth row, then the last two foremen
            // Row 6 after the headers is 工长0, the lowest rank, placed after the advert row.
            View last = a.getView(list.getHeaderViewsCount() + 6, null, list);
            assertEquals("工长0", ((TextView) last.findViewById(R.id.tvName)).getText().toString());
        } finally {
            for (JsonElement e : added) {
                foremen.remove(e);
            }
            // Cuts the middle adverts back to one and fetches again, so later tests do not see the
            // extra adverts.
            while (middle.size() > 1) {
                middle.remove(1);
            }
            AdvertManager.getInstance().initAdvert();
            waitFor(() -> middleAdverts() == 1);
        }
    }

    @Test
    public void closingTheBannerOfTheForemanTabCollapsesIt() {
        waitFor(() -> AdvertManager.getInstance().getAdvert("010", "cheiflist_banner") != null); // the app fetches its adverts as it starts
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.goFragment(1);
        idle();
        View close = tabs.findViewById(R.id.ivBannerAdvertClose);
        // The banner is the close button's parent; its height drops to 0 once closed.
        View banner = (View) close.getParent();
        assertTrue(banner.getHeight() > 0);
        close.performClick();
        idle();
        assertEquals(0, banner.getHeight());
    }

    /** The foreman's detail, opened on this tab (0 profile, 3 evaluations). */
    private static ForemanDetailActivity detail(String chiefId, int tab) {
        // A bare activity starts the detail screen, whose profile has loaded once the name text is
        // non-empty.
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        ForemanDetailActivity.start(host, chiefId, tab);
        ForemanDetailActivity detail = next(host, ForemanDetailActivity.class);
        TextView name = detail.findViewById(R.id.tvName);
        waitFor(() -> name.getText().length() > 0);
        return detail;
    }

    @Test
    public void bookingsOfThisMonthCountTillTheForemanIsFull() {
        // The first seeded order and the first seeded foreman, restored in the finally block.
        JsonObject order = server.state.getAsJsonArray("orders").get(0).getAsJsonObject();
        JsonObject wang = server.state.getAsJsonArray("foremen").get(0).getAsJsonObject();
        String seededTime = order.get("order_time").getAsString();
        // the seeded order, as if booked this month, takes one of his 8
        order.addProperty("order_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        try {
            // With chief_reserve 1 and one order dated this month, the detail reports him as full.
            wang.addProperty("chief_reserve", "1");
            assertEquals("本月预约已满", ((TextView) detail("1", 0).findViewById(R.id.tvOrderCount)).getText().toString());
        } finally {
            order.addProperty("order_time", seededTime);
            wang.addProperty("chief_reserve", "8");
        }
    }

    /**
     * Finds the evaluations fragment among the detail's fragments and returns its view.
     */
    private static View commentTab(ForemanDetailActivity detail) {
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForemanDetailCommentFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no evaluations tab");
    }

    /**
     * Reads the id of the first evaluation in the list's adapter.
     */
    private static String firstEvaluation(ListView list) {
        return ((Evaluate) list.getAdapter().getItem(0)).evaluate_id;
    }

    @Test
    public void theNextPageOfALabelsEvaluationsKeepsTheLabel() {
        // 李志强 gets 10 evaluations without a label, then 22 with 好评
        JsonArray evaluations = server.state.getAsJsonArray("evaluations");
        List<JsonElement> added = new ArrayList<>();
        // Copies 900 to 909 have no labels and 910 to 931 carry good: 32 evaluations for foreman
        // 2.
        for (int i = 0; i < 32; i++) {
            JsonObject e = evaluations.get(0).getAsJsonObject().deepCopy();
            e.addProperty("evaluate_id", String.valueOf(900 + i));
            e.addProperty("chief_id", "2");
            JsonArray keys = new JsonArray();
            if (i >= 10) {
                keys.add("good");
            }
            e.add("label_keys", keys);
            evaluations.add(e);
            added.add(e);
        }
        try {
            ForemanDetailActivity detail = detail("2", 3);
            ListView comments = detail.findViewById(R.id.lvComment);
            // The first unfiltered page holds 20 evaluations starting at 900.
            waitFor(() -> itemsIn(comments, Evaluate.class) == 20 && "900".equals(firstEvaluation(comments)));
            withText(commentTab(detail), "好评(22)").performClick();
            // After picking the label the list restarts at 910, the first labelled copy.
            waitFor(() -> "910".equals(firstEvaluation(comments)));
            pullUp(detail.findViewById(R.id.prScrollView));
            // The next page of that label brings the list to exactly 22.
            waitFor(() -> itemsIn(comments, Evaluate.class) == 22);
        } finally {
            for (JsonElement e : added) {
                evaluations.remove(e);
            }
        }
    }

    @Test
    public void aLabelPickedOnTheFirstOfTwoDetailsFiltersItsOwnEvaluations() {
        // 王建国 gets a second evaluation, without a label
        JsonArray evaluations = server.state.getAsJsonArray("evaluations");
        // A copy of the first evaluation with id 900 and no labels gives foreman 1 two
        // evaluations.
        JsonObject e = evaluations.get(0).getAsJsonObject().deepCopy();
        e.addProperty("evaluate_id", "900");
        e.add("label_keys", new JsonArray());
        evaluations.add(e);
        try {
            ForemanDetailActivity first = detail("1", 3);
            ListView comments = first.findViewById(R.id.lvComment);
            waitFor(() -> itemsIn(comments, Evaluate.class) == 2);
            // Opening a second foreman's detail on top must not redirect the first screen's label
            // clicks.
            detail("2", 3); // a second foreman's detail opened on top
            withText(commentTab(first), "好评(1)").performClick();
            // Only the first screen's own list narrows, to its one labelled evaluation.
            waitFor(() -> itemsIn(comments, Evaluate.class) == 1);
        } finally {
            evaluations.remove(e);
        }
    }

    @Test
    public void pullsOnTheFinishedCasesEndAtOnce() {
        ForemanDetailActivity detail = detail("1", 0);
        detail.goCaseFragment(ForemanDetailCaseFragment.VIEW_TYPE_FINISHED);
        idle();
        PullToRefreshScrollView pull = detail.findViewById(R.id.prScrollView);
        // Both a pull-down refresh and a pull-up on finished cases must end straight away instead
        // of leaving the spinner running.
        pull.setRefreshing();
        idle();
        assertFalse(pull.isRefreshing());
        pullUp(pull);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void foremanWithNoEvaluationsSaysSo() {
        // Foreman 2 has no evaluations, so the empty label shows and the summary block stays
        // hidden.
        ForemanDetailActivity detail = detail("2", 3);
        View empty = detail.findViewById(R.id.llEmptyCmtLabel);
        waitFor(empty::isShown);
        assertFalse(detail.findViewById(R.id.llSynthesis).isShown());
    }

    @Test
    public void foremanDetailTabsCollectShareRecommendedAndEvaluation() {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.goFragment(1);
        idle();
        ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.pullListView)).getRefreshableView();
        rows(list, 2);
        // The first row is foreman 1.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        ForemanDetailActivity detail = next(tabs, ForemanDetailActivity.class);
        TextView name = detail.findViewById(R.id.tvName);
        waitFor(() -> "王建国".contentEquals(name.getText()));
        ListView built = detail.findViewById(R.id.lvConstructedHouse);
        waitFor(() -> built.getAdapter() != null && built.getAdapter().getCount() == 1);
        // The constructed-house row ends with his count of active sites.
        assertTrue(((TextView) built.getAdapter().getView(0, null, built).findViewById(R.id.tvCommunityInfo)).getText().toString().endsWith("在建工地1个"));

        click(detail, R.id.tvBuilding);
        ListView sites = detail.findViewById(R.id.lvBuildingHouse);
        waitFor(() -> itemsIn(sites, BuildingSite.class) == 1); // the same filler row
        assertEquals("水电", ((TextView) sites.getAdapter().getView(0, null, sites).findViewById(R.id.tvProcessStatus)).getText().toString());
        click(detail, R.id.tvCase);
        ListView cases = detail.findViewById(R.id.lvRecommendCase);
        waitFor(() -> itemsIn(cases, CaseInfo.class) == 1); // a short list also gets the adapter's filler row
        assertEquals("案例(1)", ((TextView) detail.findViewById(R.id.tvCase)).getText().toString()); // the tab counts each case once
        click(detail, R.id.tvComment);
        ListView comments = detail.findViewById(R.id.lvComment);
        waitFor(() -> itemsIn(comments, Evaluate.class) == 1); // and a filler row when the profile came before the first layout
        assertEquals("业主张先生 5分 专业", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tvNameScoreLevel)).getText().toString());
        comments.performItemClick(null, 0, 0);
        EvaluateDetailActivity evaluation = next(detail, EvaluateDetailActivity.class);
        TextView content = evaluation.findViewById(R.id.tvMainComment);
        String said = server.state.getAsJsonArray("evaluations").get(0).getAsJsonObject().get("content").getAsString();
        waitFor(() -> said.contentEquals(content.getText()));
        assertEquals("5.0", ((TextView) evaluation.findViewById(R.id.tvComprehensive)).getText().toString());
        assertEquals(View.VISIBLE, evaluation.findViewById(R.id.flCommentLabel).getVisibility());

        // collecting needs an account
        click(detail, R.id.btnCollect);
        // As a guest, collecting starts the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        loginOwner();
        click(detail, R.id.btnCollect);
        // The fake server keeps favourites per user and type under userid:1.
        String key = AccountManager.getInstance().getAccount().userid + ":1";
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first click adds foreman 1 and the second removes him, each confirmed by a toast.
        assertTrue(server.state.getAsJsonObject("favourites").getAsJsonArray(key).contains(new JsonPrimitive("1")));
        click(detail, R.id.btnCollect);
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.state.getAsJsonObject("favourites").getAsJsonArray(key).contains(new JsonPrimitive("1")));

        click(detail, R.id.btnMore);
        assertTrue(detail.findViewById(R.id.tvShare).isShown()); // the popup holds its rows
        click(detail, R.id.tvShare);
        // Sharing from the more popup opens a dialog, dismissed so it does not get in the way of
        // the next steps.
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board != null && board.isShowing());
        board.dismiss();

        click(detail, R.id.tvRecForemanAndTip);
        RecommendForemanActivity recommended = next(detail, RecommendForemanActivity.class);
        // The recommended list shows one other foreman, 李志强.
        ListAdapter others = rows(recommended.findViewById(R.id.lv_recommend_foreman_list), 1);
        assertEquals("李志强", ((com.jalnolio.c.entity.ChiefInfo) others.getItem(0)).name);
        assertTrue(((android.widget.ImageView) recommended.findViewById(R.id.iv_back)).getDrawable() != null);
    }
}
