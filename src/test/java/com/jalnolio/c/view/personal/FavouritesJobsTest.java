/*
 * Checks the three tabs of the favourites screen and the two tabs of the my-questions screen
 * against the test server. The first test collects one foreman, one case and one topic through the
 * API, then switches tabs and checks the single row each list shows. The second adds two questions
 * tied to the new user to the server state, checks one row per tab, and removes them again. The
 * rows helper finds the shown fragment of the wanted type and polls its pull-to-refresh list until
 * the count without header views matches.
 */
package com.jalnolio.c.view.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.personal.activity.MyFavoritesActivity;
import com.jalnolio.c.view.personal.activity.MyInterlocutionActivity;
import com.jalnolio.c.view.personal.fragment.MCCaseFragment;
import com.jalnolio.c.view.personal.fragment.MCForemanListFragment;
import com.jalnolio.c.view.personal.fragment.MCInterlocutionFragment;
import com.jalnolio.c.view.personal.fragment.MyQuestionFragment;
import com.jalnolio.c.view.personal.fragment.MyReplyFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My favourites (foremen, cases, Q&A) and my questions and replies. */
public class FavouritesJobsTest extends PersonalTest {

    /** Waits until the list of the shown fragment of this type has n rows; returns the list. */
    private static ListView rows(FragmentActivity a, Class<? extends Fragment> type, int n) {
        // A one-element array lets the lambda hand the list out, since captured locals must be
        // effectively final.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            // Each poll checks only the first matching fragment that has a view; until one exists
            // the wait goes on.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    ListView l = ((PullToRefreshListView) f.getView().findViewById(R.id.pullListView)).getRefreshableView();
                    list[0] = l;
                    // Header views are subtracted, so n counts data rows: with one header and one
                    // row the adapter count is 2, and 2 − 1 = 1 matches.
                    return l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() == n;
                }
            }
            return false;
        });
        // Returns the list found on the last poll.
        return list[0];
    }

    @Test
    public void favouritesOfThreeKinds() {
        registerNewUser();
        String ucode = AccountManager.getInstance().getUcode();
        // Each call runs in the initializer of an anonymous Done that passes itself as the
        // callback; await returns the server's answer, which must be non-null.
        assertNotNull(new Done<String>() {{ API.me().uccollection(ucode, "1", "1", "1").go(this); }}.await());
        assertNotNull(new Done<String>() {{ API.me().uccollection(ucode, "2", "2", "1").go(this); }}.await());
        assertNotNull(new Done<String>() {{ API.me().questioncollection(ucode, 1, 3, 1).go(this); }}.await());

        MyFavoritesActivity fav = open(MyFavoritesActivity.class);
        click(fav, R.id.btnMylMyFavoriteForeman);
        // Exactly one favourite foreman is expected after the collection above.
        ListView foremen = rows(fav, MCForemanListFragment.class, 1);
        // a foreman of star_type 1 shows no star row: the hidden rlLevel holds the stars
        waitFor(() -> foremen.findViewById(R.id.rbStar) != null);
        assertFalse(foremen.findViewById(R.id.rbStar).isShown());
        // he has bookings left this month: the row offers the add control, not the booked-out mark
        assertTrue(foremen.findViewById(R.id.ivAdd).isShown());
        click(fav, R.id.btnMylMyFavoriteCase);
        // Switching tabs shows the case fragment, whose single row carries the seeded address.
        ListView cases = rows(fav, MCCaseFragment.class, 1);
        waitFor(() -> cases.findViewById(R.id.tvAddress) != null);
        assertEquals("幸福小区", ((TextView) cases.findViewById(R.id.tvAddress)).getText().toString());
        click(fav, R.id.btnMylMyFavoriteInterlocution);
        // The topic tab also lists exactly one row, for the question collected above.
        ListView qa = rows(fav, MCInterlocutionFragment.class, 1);
        // the collected topic's row offers its reply control in words
        waitFor(() -> qa.findViewById(R.id.tvPublish) != null);
        assertEquals("发表观点", ((TextView) qa.findViewById(R.id.tvPublish)).getText().toString());
    }

    @Test
    public void myQuestionsAndReplies() {
        registerNewUser();
        String uid = AccountManager.getInstance().getAccount().userid;
        // one question of this user, and an answer of this user to another question
        JsonArray questions = server.state.getAsJsonArray("questions");
        // deepCopy leaves the seeded questions unchanged; the new ids keep the copies distinct
        // from them.
        JsonObject asked = questions.get(0).getAsJsonObject().deepCopy();
        asked.addProperty("question_id", "801");
        asked.addProperty("userid", uid);
        // The asked question gets the current user as author and no answers.
        asked.add("answers", new JsonArray());
        JsonObject answered = questions.get(1).getAsJsonObject().deepCopy();
        answered.addProperty("question_id", "802");
        // The other copy keeps its author but gets one answer by this user, so it belongs in the
        // replies list.
        answered.add("answers", JsonParser.parseString("[{\"answer_id\":\"9\",\"userid\":\"" + uid + "\",\"description\":\"实木\"}]"));
        questions.add(asked);
        questions.add(answered);
        // The copies are removed in finally so later tests see the seeded questions.
        try {
            MyInterlocutionActivity mine = open(MyInterlocutionActivity.class);
            click(mine, R.id.btnMyQuestion);
            // Each tab must list exactly one row: the asked question under questions, the answered
            // one under replies.
            rows(mine, MyQuestionFragment.class, 1);
            click(mine, R.id.btnMyReply);
            rows(mine, MyReplyFragment.class, 1);
        } finally {
            questions.remove(asked);
            questions.remove(answered);
        }
    }
}
