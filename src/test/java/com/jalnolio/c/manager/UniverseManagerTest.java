package com.jalnolio.c.manager;

import com.jalnolio.c.AppTest;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * The supported cities' code table keeps one entry per city code.
 */
public class UniverseManagerTest extends AppTest {

    @Test
    public void hongKongAndMacauKeepTheirOwnCodes() {
        HashMap<String, String> cities = UniverseManager.getAllCities();
        assertEquals("香港", cities.get("1852"));
        assertEquals("澳门", cities.get("1853"));
    }
}
