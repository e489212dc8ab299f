package com.jalnolio.c.manager;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.model.City;
import com.jalnolio.hive.util.App;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The city list: MyApplication's start loads the server's list (app.customer.getCity) over the
 * bundled one; it stays stored, and a chosen city is kept and becomes the session city.
 */
public class LBSManagerTest extends AppTest {

    @Test
    public void cityListLoadsIsCachedAndACityCanBeChosen() {
        int served = server.state.getAsJsonObject("cities").getAsJsonArray("citys").size();
        waitFor(() -> LBSManager.getCities().size() == served);
        ArrayList<City> cities = LBSManager.getCities();
        assertEquals("021", cities.get(1).cityCode);
        assertEquals(2, LBSManager.getHotCities().size());

        City before = LBSManager.getSelectedCity();
        try {
            LBSManager.selectCity(cities.get(1));
            assertEquals("021", LBSManager.getSelectedCity().cityCode);
            assertEquals("021", App.getCityCode());
            assertEquals("021", LBSManager.getLatestCities().get(0));

            // a later start keeps the stored (server) list rather than the bundled one
            LBSManager.initCityData();
            assertEquals(served, LBSManager.getCities().size());
        } finally {
            // the other tests' requests go out with the default city
            LBSManager.selectCity(before);
        }
    }
}
