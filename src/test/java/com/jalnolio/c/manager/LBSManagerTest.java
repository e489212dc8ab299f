package com.jalnolio.c.manager;

import android.content.SharedPreferences;

import com.amap.api.location.AMapLocationClient;
import com.jalnolio.c.AppTest;
import com.jalnolio.c.model.City;
import com.jalnolio.hive.util.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void aFailedFixKeepsTheLastPosition() {
        SharedPreferences amap = RuntimeEnvironment.getApplication().getSharedPreferences(AMapLocationClient.SETTING_PREFS, 0);
        amap.edit().putString(AMapLocationClient.SETTING_KEY, "39.99,116.47,010,110105,北京市").commit();
        LBSManager.getInstance().mLocationClient.startLocation();
        waitFor(() -> "39.99".equals(LBSManager.getInstance().latitude));
        // no signal: the next fix fails
        amap.edit().remove(AMapLocationClient.SETTING_KEY).commit();
        LBSManager.getInstance().mLocationClient.startLocation();
        idle();
        assertEquals("39.99", LBSManager.getInstance().latitude);
        assertEquals("116.47", LBSManager.getInstance().longitude);
    }
}
