/*
 * Covers the path from a drawn room to an uploaded quotation. That path runs through house details
 * saved via SaveDrawActivity (menu 4), the charge list edited in QuotationSettingActivity (menu
 * 5), and the quotation (menu 6) with its items, hand-added rooms and settlement. In the
 * settlement, discount and fee dialogs change the shown total. The helpers build on one another:
 * savedRoom draws a 400 x 300 room and saves it; the quotation cases open and finish the settings
 * first, which fetches the charge list; pricedRoom adds 地面找平 to the room; and settlement opens the
 * settlement and asserts its 420.00 total. Server checks read a deep copy of the fake server's
 * measure state. The locale cases set GERMANY as the default and restore the old locale in
 * finally.
 */
package com.teltedor.measure.view.draw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.network.QuoServiceManager;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.view.quotation.QuotationActivity;
import com.teltedor.measure.view.quotation.QuotationSettingActivity;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.widget.DrawView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * House details, quotation settings, the quotation with its settlement, entered from SketchActivity's menu.
 */
public class QuotationJobsTest extends AppTest {

    /** A 4 m x 3 m room drawn for the house, its details filled in and saved from menu 4. */
    static SketchActivity savedRoom(String no) {
        // Walls of 400, 300, 400 and 300 starting at (6500, 7400) close one room. The 12 m2
        // asserted later equals 400 x 300 = 120000 square units at 10000 per m2.
        SketchActivity activity = SketchJobsTest.open(no);
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        SketchJobsTest.drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        // Waits until the sketch_data preference both mentions walls and parses to exactly one
        // room, so the save form is opened on a closed room.
        waitFor(() -> PreferenceHelper.getInstance().getString("sketch_data", "{}").contains("walls")
                && new com.teltedor.measure.floorplan.FloorPlan(PreferenceHelper.getInstance().getString("sketch_data", "{}")).getRooms().size() == 1);
        activity.onWindowItemSelected(4);
        SaveDrawActivity form = Robolectric.buildActivity(SaveDrawActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.et_save_lou_name)).setText("阳光花园");
        ((EditText) form.findViewById(R.id.et_save_cell_name)).setText("3-2");
        ((EditText) form.findViewById(R.id.et_save_cell_type)).setText("A");
        ((EditText) form.findViewById(R.id.et_detail_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_detail_phone_num)).setText("13800000002");
        form.findViewById(R.id.btn_save_commit).performClick();
        idle();
        // The form finishing shows that it accepted the fields and saved the house row.
        assertTrue(form.isFinishing());
        return activity;
    }

    private static HouseLayoutEntity row(String no) {
        // Exactly one row per layout number is required; the assertion fails on none or on
        // duplicates.
        List<HouseLayoutEntity> rows = new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", no);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Fragment top(android.support.v4.app.FragmentActivity a) {
        // Idling first lets pending fragment transactions commit. The last fragment in the support
        // manager's list is then taken as the one on screen, and an empty list throws.
        idle();
        List<Fragment> list = a.getSupportFragmentManager().getFragments();
        return list.get(list.size() - 1);
    }

    private static JsonObject measureState() {
        synchronized (server.state) {
            return server.state.getAsJsonObject("measure").deepCopy();
        }
    }

    /** Opens the quotation settings (menu 5), which fetch the user's charge list from the server. */
    private static QuotationSettingActivity settings(SketchActivity sketch) {
        sketch.onWindowItemSelected(5);
        Intent intent = shadowOf(sketch).getNextStartedActivity();
        assertEquals(QuotationSettingActivity.class.getName(), intent.getComponent().getClassName());
        QuotationSettingActivity a = Robolectric.buildActivity(QuotationSettingActivity.class, intent).setup().get();
        // The settings are ready once the expandable list has an adapter, which happens only after
        // the charge list arrives.
        waitFor(() -> ((android.widget.ExpandableListView) a.findViewById(R.id.expand_service_listview)).getExpandableListAdapter() != null);
        return a;
    }

    /** Opens the quotation of the drawing (its menu item 6). */
    private static QuotationActivity openQuotation(SketchActivity sketch) {
        sketch.onWindowItemSelected(6);
        QuotationActivity a = Robolectric.buildActivity(QuotationActivity.class, shadowOf(sketch).getNextStartedActivity()).setup().get();
        // Gives the quotation 100 ms of fake time to load its rooms before the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return a;
    }

    /** Adds the special room 阳台 by hand: top 5, floor 6, walls 7 m2. */
    private static void addBalcony(QuotationActivity a) {
        // The add-room button pushes a new fragment, so a second top() call returns the
        // special-room form rather than the quotation.
        top(a).getView().findViewById(R.id.quo_add_room_tv).performClick();
        View special = top(a).getView();
        ((EditText) special.findViewById(R.id.special_room_name)).setText("阳台");
        ((EditText) special.findViewById(R.id.special_room_top)).setText("5");
        ((EditText) special.findViewById(R.id.special_room_bottom)).setText("6");
        ((EditText) special.findViewById(R.id.special_room_wall)).setText("7");
        special.findViewById(R.id.special_room_commit).performClick();
        idle();
    }

    @Test
    public void houseDetailsAreSavedOnTheHouseRow() {
        savedRoom("Q-detail");
        HouseLayoutEntity house = row("Q-detail");
        // The name joins the three form fields with hyphens. The area only needs to be within 0.5
        // of 12 m2, and the saved plan data must still parse to one room.
        assertEquals("阳光花园-3-2-A", house.getName());
        assertEquals("3—2-A", house.getHlDesc());
        assertEquals("张三", house.getOwnername());
        assertEquals("13800000002", house.getMobile());
        assertEquals(12f, house.getArea(), 0.5f);
        assertEquals(1, new com.teltedor.measure.floorplan.FloorPlan(house.getData()).getRooms().size());
    }

    @Test
    public void quotationSettingEditedAndSyncedToTheServer() {
        SketchActivity sketch = savedRoom("Q-set");
        QuotationSettingActivity a = settings(sketch);
        android.widget.ExpandableListView list = a.findViewById(R.id.expand_service_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // "地面找平" (subtype 基础) is under the last group, 其它
        int group = adapter.getGroupCount() - 1;
        // The child view is built straight from the adapter with a null convertView, so no list
        // layout is needed to reach its edit button.
        View child = adapter.getChildView(group, 0, false, null, list);
        assertEquals("地面找平", ((TextView) child.findViewById(R.id.sub_item_name_view)).getText().toString());
        child.findViewById(R.id.sub_item_edit_view).performClick();
        View edit = top(a).getView();
        // editing a known item: its name is shown, not the new item's name field
        assertEquals(View.GONE, edit.findViewById(R.id.add_quo_name_edit_content).getVisibility());
        ((EditText) edit.findViewById(R.id.add_quo_price_content)).setText("50");
        edit.findViewById(R.id.add_quo_commit_btn).performClick();
        idle();
        // outside 35..45: refused, the form stays
        assertEquals(edit, top(a).getView());
        ((EditText) edit.findViewById(R.id.add_quo_price_content)).setText("40");
        edit.findViewById(R.id.add_quo_commit_btn).performClick();
        idle();

        // tv_quotation_right sends the edited list. The wait ends when the server's chargelists
        // text contains the new price, 40.0.
        a.findViewById(R.id.tv_quotation_right).performClick();
        waitFor(() -> measureState().getAsJsonObject("chargelists").toString().contains("40.0"));
        // the list fetched and the list synced are the same user's: nobody, here
        JsonElement synced = measureState().getAsJsonObject("chargelists").get("");
        // Only the entry numbered s1 is checked; the other entries pass whatever their prices.
        for (JsonElement s : synced.getAsJsonObject().getAsJsonObject("chargelistdata").getAsJsonArray("service_package")) {
            if ("s1".equals(s.getAsJsonObject().get("no").getAsString())) {
                assertEquals(40f, s.getAsJsonObject().get("price").getAsFloat(), 0.01f);
            }
        }
    }

    @Test
    public void priceEditedInTheSettingsIsTheLoggedInUsersAndPricesTheQuotation() {
        // With the owner logged in, the server's chargelists is expected to gain a key 1001, the
        // list that the settings fetched.
        loginOwner();
        SketchActivity sketch = savedRoom("Q-user");
        QuotationSettingActivity a = settings(sketch);
        // the settings fetched the logged-in owner's own charge list
        assertTrue(measureState().getAsJsonObject("chargelists").has("1001"));
        android.widget.ExpandableListView list = a.findViewById(R.id.expand_service_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        adapter.getChildView(adapter.getGroupCount() - 1, 0, false, null, list).findViewById(R.id.sub_item_edit_view).performClick();
        View edit = top(a).getView();
        ((EditText) edit.findViewById(R.id.add_quo_price_content)).setText("40");
        edit.findViewById(R.id.add_quo_commit_btn).performClick();
        idle();
        // leaving the settings keeps the edit for the user
        a.onBackPressed();
        waitFor(() -> new QuoServiceManager().loadServices("1001").stream().anyMatch(m -> "s1".equals(m.no) && m.price == 40f));

        QuotationActivity q = openQuotation(sketch);
        View room = ((android.widget.LinearLayout) top(q).getView().findViewById(R.id.quo_room_content_layout)).getChildAt(0);
        // Category 6 is the group whose first entry is 地面找平. The quotation must price it at the
        // edited 40 instead of 35.
        addItem(q, room, 6);
        ListView items = room.findViewById(R.id.lv_service_content);
        ServiceModel floor = (ServiceModel) items.getAdapter().getItem(0);
        assertEquals("地面找平", floor.name);
        assertEquals(40f, floor.price, 0.01f);
    }

    /** Checks the first item of the list's category (AddItemFragment) and adds it to the room. */
    private static void addItem(QuotationActivity a, View room, int category) {
        // Opens the add-item fragment for the room, selects the class list row at the category's
        // position, and checks entry 0 of the detail list. That list gets a freshly built row
        // view, because the ListView itself is not laid out. The right-hand button then confirms
        // and adds the checked entry to the room.
        room.findViewById(R.id.fl_add_service_quo).performClick();
        View add = top(a).getView();
        ListView classes = add.findViewById(R.id.lv_class);
        classes.performItemClick(null, category, category);
        ListView detail = add.findViewById(R.id.lv_detail);
        detail.performItemClick(detail.getAdapter().getView(0, null, detail), 0, 0);
        add.findViewById(R.id.tv_quotation_right).performClick();
        idle();
    }

    private static String total(View settlement) {
        return ((TextView) settlement.findViewById(R.id.bottom)).getText().toString();
    }

    private static android.app.Dialog dialog(QuotationActivity a, String tag) {
        // Runs pending platform-fragment transactions so the tagged DialogFragment is attached. If
        // none carries the tag, the cast result is null and getDialog() throws.
        a.getFragmentManager().executePendingTransactions();
        return ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void planPricedRoomByRoomSettledAndUploaded() {
        SketchActivity sketch = savedRoom("Q-price");
        settings(sketch).finish();
        QuotationActivity a = openQuotation(sketch);
        View quotation = top(a).getView();
        android.widget.LinearLayout rooms = quotation.findViewById(R.id.quo_room_content_layout);

        // the drawn room: 地面找平 (35 元/平米, in 其它) takes the room's 12 m2 floor, edited to 15
        addItem(a, rooms.getChildAt(0), 6);
        ListView items = rooms.getChildAt(0).findViewById(R.id.lv_service_content);
        assertEquals(12f, ((com.teltedor.measure.view.quotation.model.ServiceModel) items.getAdapter().getItem(0)).count, 0.01f);
        items.getAdapter().getView(0, null, items).findViewById(R.id.sub_item_edit_view).performClick();
        idle();
        android.support.v4.app.DialogFragment edit = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("QuoEditFragment");
        ((EditText) edit.getDialog().findViewById(R.id.quo_edit_cout)).setText("15");
        edit.getDialog().findViewById(R.id.tv_material_ok).performClick();
        idle();

        // a special room added by hand; 墙面乳胶漆 (28 元/平米) takes its wall area, 7
        int before = rooms.getChildCount();
        addBalcony(a);
        assertEquals(before + 1, rooms.getChildCount());
        View balcony = rooms.getChildAt(before - 1);
        ListView classes;
        balcony.findViewById(R.id.fl_add_service_quo).performClick();
        View add = top(a).getView();
        (classes = add.findViewById(R.id.lv_class)).performItemClick(null, 6, 6);
        ListView detail = add.findViewById(R.id.lv_detail);
        // Detail entry 1 in category 6 is 墙面乳胶漆, and its count is taken from the balcony's wall
        // area, 7.
        detail.performItemClick(detail.getAdapter().getView(1, null, detail), 1, 1);
        add.findViewById(R.id.tv_quotation_right).performClick();
        idle();

        // settlement: 15 x 35 + 7 x 28 = 721, 9折, 3% tax
        quotation.findViewById(R.id.tv_quotation_right).performClick();
        View settle = top(a).getView();
        // The settlement fills in later. The wait ends once the discount field has a click
        // listener and the total text contains 元.
        waitFor(() -> settle.findViewById(R.id.et_discount).hasOnClickListeners() && total(settle).contains("元"));
        // 15 x 35 = 525 for the floor plus 7 x 28 = 196 for the walls gives 721.00.
        assertEquals("工程总价：721.00元", total(settle));
        settle.findViewById(R.id.et_discount).performClick();
        android.app.Dialog discount = dialog(a, "roomFragment");
        assertEquals("一口价", ((TextView) discount.findViewById(R.id.radio_btn1)).getText().toString());
        // refused: a fixed price above the total, a "discount" of 10
        discount.findViewById(R.id.radio_btn1).performClick();
        ((EditText) discount.findViewById(R.id.et_input_discount1)).setText("800");
        // A fixed price of 800 is above the 721 total and is refused, and so is a discount of 10.
        // The dialog stays open and the total is unchanged.
        discount.findViewById(R.id.btn_confirm).performClick();
        discount.findViewById(R.id.radio_btn2).performClick();
        ((EditText) discount.findViewById(R.id.et_input_discount2)).setText("10");
        discount.findViewById(R.id.btn_confirm).performClick();
        assertEquals("工程总价：721.00元", total(settle));
        assertTrue(discount.isShowing());
        ((EditText) discount.findViewById(R.id.et_input_discount2)).setText("9");
        discount.findViewById(R.id.btn_confirm).performClick();
        // A discount of 9 multiplies by 0.9: 721 x 0.9 = 648.90.
        assertEquals("工程总价：648.90元", total(settle));
        settle.findViewById(R.id.tv_xjservice).performClick();
        android.app.Dialog tax = dialog(a, "InputTaxFragment");
        ((EditText) tax.findViewById(R.id.et_input_rate)).setText("3");
        tax.findViewById(R.id.btn_confirm).performClick();
        // A 3 percent fee multiplies by 1.03: 648.90 x 1.03 = 668.367, shown rounded as 668.37.
        assertEquals("工程总价：668.37元", total(settle));

        settle.findViewById(R.id.tv_quotation_right).performClick();
        // The row's yunFlag turning 1 marks the upload as done. The house is then found in the
        // server's houses by its number.
        waitFor(() -> row("Q-price").getYunFlag() == 1);
        JsonObject uploaded = null;
        for (JsonElement h : measureState().getAsJsonArray("houses")) {
            if ("Q-price".equals(h.getAsJsonObject().get("no").getAsString())) {
                uploaded = h.getAsJsonObject();
            }
        }
        // quotation_data is a JSON string nested in the house object, so it is parsed a second
        // time. It must carry the discount as 0.9 and the fee as 0.03 under
        // service_charge.supervisor.
        JsonObject quote = JsonParser.parseString(uploaded.get("quotation_data").getAsString()).getAsJsonObject();
        assertEquals(0.9f, quote.get("discount").getAsFloat(), 0.001f);
        assertEquals(0.03f, quote.getAsJsonObject("service_charge").get("supervisor").getAsFloat(), 0.001f);
        assertEquals(2 + 4, quote.getAsJsonArray("details").size());

        // 同步 again with nothing changed: nothing is sent, and 同步中... closes
        settle.findViewById(R.id.tv_quotation_right).performClick();
        // A second sync with nothing changed still shows the syncing dialog, and the test waits
        // for that dialog to close.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // Mend QuotationApi.java, the same form body in HouseApi: a house name with a plus sign is saved as typed
    @Test
    public void houseNamedWithAPlusSignIsSaved() {
        // MeasureApi is initialised with the application before HouseApi is called directly,
        // without any activity.
        com.teltedor.measure.app.MeasureApi.measureInit(org.robolectric.RuntimeEnvironment.getApplication());
        java.util.Map<String, Object> house = new java.util.HashMap<>();
        house.put("no", "Q-plus");
        house.put("name", "阳光花园-3+2");
        java.util.ArrayList<java.util.Map<String, Object>> houses = new java.util.ArrayList<>();
        houses.add(house);
        // waits for the reply, so that Volley finishes the request before the next one to this address
        boolean[] replied = {false};
        // In a form-encoded body, a literal + is read as a space. The name therefore reaches the
        // server unchanged only if the plus is percent-encoded.
        com.teltedor.measure.houselayout.api.HouseApi.saveHouseLayout(houses, "", r -> replied[0] = true, e -> { });
        waitFor(() -> replied[0]);
        assertTrue(measureState().getAsJsonArray("houses").toString().contains("Q-plus"));
        for (JsonElement h : measureState().getAsJsonArray("houses")) {
            if ("Q-plus".equals(h.getAsJsonObject().get("no").getAsString())) {
                assertEquals("阳光花园-3+2", h.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    // Mend QuotationCalculator.java, QuotationFragment.java: a room of 12.15 m2 quoted where the decimal separator is a comma
    @Test
    public void fractionalRoomQuotedUnderACommaLocale() {
        SketchActivity sketch = SketchJobsTest.open("Q-comma");
        SketchTouchListener t = ((DrawView) sketch.findViewById(R.id.sketch_draw_view)).getTouchListener();
        // Walls of 405 and 300 give 405 x 300 = 121500 square units, which is 12.15 m2, a
        // fractional area.
        SketchJobsTest.drawWalls(t, new PointF(6500, 7400), 405, 300, 405, 300);
        waitFor(() -> new com.teltedor.measure.floorplan.FloorPlan(PreferenceHelper.getInstance().getString("sketch_data", "{}")).getRooms().size() == 1);
        settings(sketch).finish();
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under GERMANY the decimal separator is a comma, so 12.15 formatted with the default
        // locale reads 12,15. The item's count must still come out as 12.15.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            QuotationActivity q = openQuotation(sketch);
            View room = ((android.widget.LinearLayout) top(q).getView().findViewById(R.id.quo_room_content_layout)).getChildAt(0);
            addItem(q, room, 6);
            ListView items = room.findViewById(R.id.lv_service_content);
            assertEquals(12.15f, ((ServiceModel) items.getAdapter().getItem(0)).count, 0.001f);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    // Mend QuotationFragment.java: a room added by hand to a layout number that has no saved row
    @Test
    public void roomAddedByHandToALayoutWithoutARow() {
        // The settings are opened for another number only to fetch the charge list. The quotation
        // is then built directly for Q-unsaved, which has no house row.
        settings(SketchJobsTest.open("Q-norow")).finish();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QuotationActivity.class).putExtra("no", "Q-unsaved");
        QuotationActivity a = Robolectric.buildActivity(QuotationActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View quotation = top(a).getView();
        android.widget.LinearLayout rooms = quotation.findViewById(R.id.quo_room_content_layout);
        addBalcony(a);
        // The balcony is the only room, at index 0 beside the layout's last child. 地面找平 therefore
        // takes the floor area of 6 that was typed by hand.
        assertEquals(2, rooms.getChildCount());
        // 地面找平 takes the room's floor, 6
        addItem(a, rooms.getChildAt(0), 6);
        ListView items = rooms.getChildAt(0).findViewById(R.id.lv_service_content);
        assertEquals(6f, ((ServiceModel) items.getAdapter().getItem(0)).count, 0.01f);
    }

    /** The quotation of a saved room with 地面找平 (35 元/平米) on its 12 m2 floor. */
    private static QuotationActivity pricedRoom(String no) {
        SketchActivity sketch = savedRoom(no);
        settings(sketch).finish();
        QuotationActivity a = openQuotation(sketch);
        addItem(a, ((android.widget.LinearLayout) top(a).getView().findViewById(R.id.quo_room_content_layout)).getChildAt(0), 6);
        return a;
    }

    /** Opens the settlement of {@link #pricedRoom}: 12 x 35 = 420. */
    private static View settlement(QuotationActivity a) {
        // The right-hand button of the quotation fragment opens the settlement, which then becomes
        // the top fragment.
        top(a).getView().findViewById(R.id.tv_quotation_right).performClick();
        View settle = top(a).getView();
        waitFor(() -> settle.findViewById(R.id.et_discount).hasOnClickListeners() && total(settle).contains("元"));
        assertEquals("工程总价：420.00元", total(settle));
        return settle;
    }

    // Mend InputDiscountFragment.java: a negative fixed price
    @Test
    public void negativeFixedPriceIsRefused() {
        QuotationActivity a = pricedRoom("Q-neg");
        View settle = settlement(a);
        settle.findViewById(R.id.et_discount).performClick();
        android.app.Dialog discount = dialog(a, "roomFragment");
        ((EditText) discount.findViewById(R.id.et_input_discount1)).setText("-100");
        discount.findViewById(R.id.btn_confirm).performClick();
        assertTrue(discount.isShowing());
        assertEquals("工程总价：420.00元", total(settle));
    }

    // Mend InputTaxFragment.java: a fractional fee under a comma-decimal locale
    @Test
    public void fractionalFeeIsTakenUnderACommaLocale() {
        QuotationActivity a = pricedRoom("Q-fee");
        View settle = settlement(a);
        java.util.Locale old = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            settle.findViewById(R.id.tv_xjservice).performClick();
            android.app.Dialog tax = dialog(a, "InputTaxFragment");
            ((EditText) tax.findViewById(R.id.et_input_rate)).setText("3.5");
            tax.findViewById(R.id.btn_confirm).performClick();
            assertTrue(!tax.isShowing());
            assertEquals("3.5%", ((TextView) settle.findViewById(R.id.tv_xjservice)).getText().toString());
        } finally {
            java.util.Locale.setDefault(old);
        }
    }

    // Mend QuoEditFragment.java: text, a large negative, a decimal under a comma-decimal locale
    @Test
    public void quantityEditRefusesTextAndLargeNegativesAndTakesDecimalsUnderACommaLocale() {
        QuotationActivity a = pricedRoom("Q-edit");
        ListView items = ((android.widget.LinearLayout) top(a).getView().findViewById(R.id.quo_room_content_layout)).getChildAt(0).findViewById(R.id.lv_service_content);
        ServiceModel floor = (ServiceModel) items.getAdapter().getItem(0);
        items.getAdapter().getView(0, null, items).findViewById(R.id.sub_item_edit_view).performClick();
        idle();
        android.support.v4.app.DialogFragment edit = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("QuoEditFragment");
        EditText count = edit.getDialog().findViewById(R.id.quo_edit_cout);
        // Neither "abc" nor "-20000" may change the count, which stays at the room's 12 after each
        // confirm.
        for (String refused : new String[]{"abc", "-20000"}) {
            count.setText(refused);
            edit.getDialog().findViewById(R.id.tv_material_ok).performClick();
            idle();
            assertEquals(12f, floor.count, 0.01f);
        }
        java.util.Locale old = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // A decimal typed with a point under GERMANY must be taken as 2.5. The locale is
            // restored before the final check.
            count.setText("2.5");
            edit.getDialog().findViewById(R.id.tv_material_ok).performClick();
            idle();
        } finally {
            java.util.Locale.setDefault(old);
        }
        assertEquals(2.5f, floor.count, 0.01f);
    }
}
