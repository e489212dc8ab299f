package com.jalnolio.c.manager;

import com.jalnolio.c.AppTest;
import com.jalnolio.c.model.City;
import com.jalnolio.common.Config;
import com.jalnolio.hive.util.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The city list: the bundled list first, then the server's (app.customer.getCity) once its
 * update_time differs; it stays cached, and a chosen city is kept and becomes the session city.
 */
public class LBSManagerTest extends AppTest {

    @Before
    public void setUp() {
        if (App.getContext() != RuntimeEnvironment.getApplication()) {
            App.setApp(RuntimeEnvironment.getApplication());
            Config.SERVER_IP = Config.OLD_SERVER_IP = server.baseUrl();
        }
    }

    @Test
    public void cityListLoadsIsCachedAndACityCanBeChosen() {
        LBSManager.initCityData();
        // the bundled list (common.DefaultValue's cities) is there at once
        int bundled = LBSManager.getCities().size();
        assertTrue(bundled > 4);

        int served = server.state.getAsJsonObject("cities").getAsJsonArray("citys").size();
        waitFor(() -> LBSManager.getCities().size() == served);
        ArrayList<City> cities = LBSManager.getCities();
        assertEquals("021", cities.get(1).cityCode);
        assertEquals(2, LBSManager.getHotCities().size());

        LBSManager.selectCity(cities.get(1));
        assertEquals("021", LBSManager.getSelectedCity().cityCode);
        assertEquals("021", App.getCityCode());
        assertEquals("021", LBSManager.getLatestCities().get(0));

        // a second start keeps the stored (server) list rather than the bundled one
        LBSManager.initCityData();
        assertEquals(served, LBSManager.getCities().size());
    }
}
