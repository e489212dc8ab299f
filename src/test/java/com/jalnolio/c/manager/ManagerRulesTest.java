package com.jalnolio.c.manager;

import com.jalnolio.c.AppTest;
import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the small managers: the search history keeps ten entries, also when one is removed;
 * an advert setting the server's reply lacks falls back to the caller's default.
 */
public class ManagerRulesTest extends AppTest {

    @Before
    public void setUp() {
        if (App.getContext() != RuntimeEnvironment.getApplication()) {
            App.setApp(RuntimeEnvironment.getApplication());
            Config.SERVER_IP = Config.OLD_SERVER_IP = server.baseUrl();
        }
    }

    @Test
    public void searchHistoryKeepsTenEntriesWhenOneIsRemoved() {
        SearchManager.cleanHistory(SearchManager.TYPE_CHIEF);
        for (int i = 0; i < 12; i++) {
            SearchManager.saveHistory(SearchManager.TYPE_CHIEF, "key" + i);
        }
        assertEquals(10, SearchManager.getHistory(SearchManager.TYPE_CHIEF).size());
        assertEquals("key11", SearchManager.getHistory(SearchManager.TYPE_CHIEF).get(0));

        SearchManager.cleanHistory(SearchManager.TYPE_CHIEF, "key11");
        assertEquals(9, SearchManager.getHistory(SearchManager.TYPE_CHIEF).size());
        assertEquals("key10", SearchManager.getHistory(SearchManager.TYPE_CHIEF).get(0));
    }

    @Test
    public void advertSettingFallsBackToTheDefault() {
        AdvertManager.getInstance().initAdvert();
        waitFor(() -> AdvertManager.getInstance().getIntegerFromAdvertJSON(AdvertManager.ADVERT_LOADING_PLAYTIME, 5) == 3);
        assertEquals(2, AdvertManager.getInstance().getIntegerFromAdvertJSON(AdvertManager.ADVERT_HOME_BANNER_OFFSET, 2));
    }
}
