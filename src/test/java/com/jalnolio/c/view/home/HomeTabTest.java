package com.jalnolio.c.view.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.talmevan.engine.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The home tab (issue 6): the stored user type picks the home page, which shows the server's home
 * data, and the stored type then follows the state the server reports.
 */
public class HomeTabTest extends AppTest {

    private static TabActivity tabs(int storedType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putInt("homepage_user_type", storedType).commit();
        return Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    private static Fragment home(TabActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static int count(View view, int listId) {
        ListView list = view.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void generalUserHomeShowsBannersForemenCasesAndQuestions() {
        TabActivity tabs = tabs(0);
        assertEquals(HomepageNoOwnerFragment.class, home(tabs).getClass());
        final View view = home(tabs).getView();
        waitWithClock(() -> count(view, R.id.lvStrategy) > 0);
        assertTrue(count(view, R.id.lvHotQA) > 0);
        RecyclerView foremen = view.findViewById(R.id.rvStarForeman);
        RecyclerView cases = view.findViewById(R.id.rvRecommendCase);
        assertTrue(foremen.getAdapter().getItemCount() > 0);
        assertTrue(cases.getAdapter().getItemCount() > 0);
        // the focus picture plus the city's home advert make a looping banner
        ViewPager banner = view.findViewById(R.id.loopPager);
        assertNotNull(banner.getAdapter());
    }

    @Test
    public void storedOwnerAndMeasureTypesOpenTheirHomesThenFollowTheServer() {
        Class<?>[] homes = {HomepageNoOwnerFragment.class, HomepageHasOwnerFragment.class, HomepageMeasureUserFragment.class};
        for (int type = 1; type <= 2; type++) {
            // no cached home data, which would be shown (and followed) at once
            CacheManager.getInstance().clean();
            final TabActivity tabs = tabs(type);
            assertEquals(homes[type], home(tabs).getClass());
            // nobody is logged in: the server reports the general state, the home page and the
            // stored type follow it
            waitWithClock(() -> home(tabs) instanceof HomepageNoOwnerFragment);
            assertTrue(home(tabs).isVisible());
            assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getInt("homepage_user_type", -1));
        }
    }
}
