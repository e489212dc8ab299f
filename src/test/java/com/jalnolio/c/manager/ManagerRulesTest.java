package com.jalnolio.c.manager;

import com.jalnolio.c.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the small managers: the search history keeps ten entries, also when one is removed;
 * an advert setting the server's reply lacks falls back to the caller's default.
 */
public class ManagerRulesTest extends AppTest {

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
        SearchManager.cleanHistory(SearchManager.TYPE_CHIEF);
    }

    @Test
    public void advertSettingFallsBackToTheDefault() {
        AdvertManager.getInstance().initAdvert();
        waitFor(() -> AdvertManager.getInstance().getIntegerFromAdvertJSON(AdvertManager.ADVERT_LOADING_PLAYTIME, 5) == 3);
        assertEquals(2, AdvertManager.getInstance().getIntegerFromAdvertJSON(AdvertManager.ADVERT_HOME_BANNER_OFFSET, 2));
    }
}
