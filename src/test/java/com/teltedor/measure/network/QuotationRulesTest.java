/*
 * Checks the quotation's pricing rules and four of their edge cases. QuotationCalculator.fillAreas
 * copies a room's surface areas into square-metre items. QuoServiceManager keeps a user's saved
 * price through applyServicePrices only when the downloaded range holds it. ChargeSyncListener
 * must fail the callback when a reply lacks its list, and QuotationApi.syncChargeList must deliver
 * a plus sign unchanged. calculateCounts must give F-suffixed items a count of 0. Tests that use
 * storage, the network or a FloorPlan first call MeasureApi.measureInit with the Robolectric
 * application.
 */
package com.teltedor.measure.network;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The pricing rules under the quotation: counts of a hand-added room's items, and the user's own
 * prices kept across a charge-list download.
 */
public class QuotationRulesTest extends AppTest {

    /**
     * Builds a ServiceModel holding only the fields these rules read; the varargs range becomes
     * price_list, so a call without range values leaves a zero-length array.
     */
    private static ServiceModel item(String no, String type, String unit, float price, float... range) {
        ServiceModel m = new ServiceModel();
        m.no = no;
        m.type = type;
        m.unit = unit;
        m.price = price;
        m.price_list = range;
        return m;
    }

    @Test
    public void handAddedRoomItemsTakeTheAreaOfTheirSurface() {
        // QuotationModel is an inner class, so it can only be created through an instance of
        // QuoDataModel.
        QuoDataModel.QuotationModel room = new QuoDataModel().new QuotationModel();
        room.area_list = new float[]{5, 6, 7, 0};   // top, floor, wall
        ArrayList<ServiceModel> items = new ArrayList<>();
        items.add(item("a", "顶面", "平米", 10));
        items.add(item("b", "地面", "平米", 10));
        items.add(item("c", "墙面", "平米", 10));
        // This item has the floor type, but its unit is not square metres, so the test expects its
        // count to stay 0 even though the floor area is 6.
        items.add(item("d", "地面", "个", 10));
        // A square-metre item whose type matches none of the three surfaces also stays at 0.
        items.add(item("e", "水电", "平米", 10));
        // fillAreas writes counts into the list's own objects, so the assertions read the same
        // items back.
        new QuotationCalculator().fillAreas(room, items);
        assertEquals(5f, items.get(0).count, 0f);
        assertEquals(6f, items.get(1).count, 0f);
        assertEquals(7f, items.get(2).count, 0f);
        assertEquals(0f, items.get(3).count, 0f);
        assertEquals(0f, items.get(4).count, 0f);

        // a room without its areas prices nothing
        room.area_list = new float[]{5};
        // Item b still holds 6 from the first call, so reading 0 afterwards shows that a one-entry
        // area_list resets the count rather than leaving it untouched.
        new QuotationCalculator().fillAreas(room, items);
        assertEquals(0f, items.get(1).count, 0f);
    }

    @Test
    public void ownPricesSurviveADownloadOnlyInsideTheNewRange() {
        MeasureApi.measureInit(RuntimeEnvironment.getApplication());
        QuoServiceManager manager = new QuoServiceManager();
        ArrayList<ServiceModel> own = new ArrayList<>();
        own.add(item("s1", "地面", "平米", 40));
        own.add(item("s2", "墙面", "平米", 50));
        own.add(item("s3", "水电", "个", 18));
        // Saves the user's prices under id u1; applyServicePrices and loadServices below use the
        // same id.
        manager.saveServices("u1", own);

        ChargeListData download = new ChargeListData();
        download.service_package = new ArrayList<>();
        download.service_package.add(item("s1", "地面", "平米", 35, 35, 45));
        download.service_package.add(item("s2", "墙面", "平米", 28, 28, 38));
        download.service_package.add(item("s3", "水电", "个", 15, 15));
        // Each saved price is weighed against the downloaded price_list. 40 lies in 35..45 and
        // stays, 50 lies above 28..38 and gives way to 28, and s3's list holds a single value, so
        // 18 is replaced by 15.
        manager.applyServicePrices("u1", download);

        // The list is read back after the apply, in the saved order s1, s2, s3.
        ArrayList<ServiceModel> kept = manager.loadServices("u1");
        assertEquals(40f, kept.get(0).price, 0f);   // inside 35..45: the user's
        assertEquals(28f, kept.get(1).price, 0f);   // outside 28..38: the server's
        assertEquals(15f, kept.get(2).price, 0f);   // no range: the server's
    }

    // Mend ChargeSyncParser.java: a sync reply whose data lacks the charge list fails the callback
    @Test
    public void chargeSyncReplyWithoutItsListFailsTheCallback() {
        MeasureApi.measureInit(RuntimeEnvironment.getApplication());
        QuoServiceManager manager = new QuoServiceManager();
        // A one-slot array lets the anonymous callback record which method ran; null means neither
        // has run yet.
        final String[] heard = {null};
        manager.callback = new ChargeListCallback() {
            @Override
            public void onSuccess(ChargeListData data) {
                heard[0] = "success " + data;
            }

            @Override
            public void onFail(String msg) {
                heard[0] = "fail";
            }
        };
        // Gson builds a reply whose data object has only an available field, so ChargeListResp's
        // list stays unset while code is present.
        com.teltedor.measure.bean.ResultMsg<com.teltedor.measure.view.quotation.model.ChargeListResp> reply = new com.google.gson.Gson().fromJson(
                "{\"code\":\"10000\",\"data\":{\"available\":\"1\"}}",
                new com.google.gson.reflect.TypeToken<com.teltedor.measure.bean.ResultMsg<com.teltedor.measure.view.quotation.model.ChargeListResp>>() {}.getType());
        new ChargeSyncListener(manager, "u2", "0").handleResponse(reply);
        // The callback may run later, so the test waits until one of its methods has written
        // heard[0].
        waitFor(() -> heard[0] != null);
        assertEquals("fail", heard[0]);
    }

    // Mend QuotationApi.java: an item name with a plus sign reaches the server as typed
    @Test
    public void syncedChargeListKeepsAPlusSign() {
        MeasureApi.measureInit(RuntimeEnvironment.getApplication());
        ChargeListData list = new ChargeListData();
        list.service_package = new ArrayList<>();
        list.service_package.add(item("s9", "墙面", "平米", 30));
        // In form or URL encoding a plus sign decodes as a space, so the name is read back from
        // the server's stored copy.
        list.service_package.get(0).name = "石膏板+龙骨";
        // waits for the reply, so that Volley finishes the request before the next one to this address
        boolean[] replied = {false};
        QuotationApi.syncChargeList("u3", list, r -> replied[0] = true, e -> { });
        waitFor(() -> replied[0]);
        // The test server's JSON tree is read under its own lock, at measure, chargelists, the
        // user id, chargelistdata.
        synchronized (server.state) {
            assertEquals("石膏板+龙骨", server.state.getAsJsonObject("measure").getAsJsonObject("chargelists").getAsJsonObject("u3")
                    .getAsJsonObject("chargelistdata").getAsJsonArray("service_package").get(0).getAsJsonObject().get("name").getAsString());
        }
    }

    // Mend QuotationCalculator.java: an item of an F kind, whose count has no getter, is counted 0 and not -1
    @Test
    public void itemsOfTheFKindsAreNotCountedMinusOne() {
        MeasureApi.measureInit(RuntimeEnvironment.getApplication());
        ArrayList<ServiceModel> items = new ArrayList<>();
        // One F item is a square-metre floor type and the other uses unit 项, so the expected 0
        // does not depend on the unit.
        items.add(item("f1", "地面F1", "平米", 10));
        items.add(item("f2", "其它F2", "项", 10));
        // calculateCounts gets the 水电 category, null for its third argument and an empty
        // FloorPlan.
        new QuotationCalculator().calculateCounts("水电", items, null, new com.teltedor.measure.floorplan.FloorPlan());
        assertEquals(0f, items.get(0).count, 0f);
        assertEquals(0f, items.get(1).count, 0f);
    }
}
