package com.jalnolio.c.view.decoration;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.fragment.AppointmentAcceptFragment;
import com.jalnolio.c.view.decoration.fragment.CompleteCommentFragment;
import com.jalnolio.c.view.decoration.fragment.ConstructionManagerFragment;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationHasOrderFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationNoOrderFragment;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.view.draw.SketchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "my decoration" tab with and without orders, its four nodes, the measuring drawing, and sharing the story. */
public class DecorationTabTest extends DecorationTest {

    static TabActivity decorationTab() {
        TabActivity tab = open(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("index", 3));
        waitFor(() -> tab.getSupportFragmentManager().findFragmentByTag("tab3") != null);
        return tab;
    }

    /** Waits until the node fragment of this class is the one shown. */
    static <T extends Fragment> T shown(Fragment parent, Class<T> type) {
        waitFor(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && !f.isHidden() && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        return parent.getChildFragmentManager().findFragmentByTag(type.getName()) == null ? null
                : type.cast(parent.getChildFragmentManager().findFragmentByTag(type.getName()));
    }

    /** On the measuring node, this foreman's 更多 → 查看测量图, as the owner taps them. */
    private static void measureDrawingOf(MeasureHouseFragment measure, int chief) {
        ListView orders = measure.getView().findViewById(R.id.decoration_measure_house_lv);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        ListView chiefs = orders.getAdapter().getView(0, null, orders).findViewById(R.id.decoration_foreman_bespeak_under_order_lv);
        click(chiefs.getAdapter().getView(chief, null, chiefs).findViewById(R.id.measure_foreman_order_item_more_btn));
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.dailog_list_lv_sc);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if ("查看测量图".equals(actions.getAdapter().getItem(i))) {
                actions.performItemClick(null, i, i);
                idle();
            }
        }
    }

    @Test
    public void measuredForemansDrawingOpensForTheOwnerAndAnUnmeasuredOneHasNone() {
        JsonObject order = server.state.getAsJsonArray("orders").get(0).getAsJsonObject();
        JsonObject seeded = order.deepCopy();
        // foreman 2 has not measured yet
        order.getAsJsonArray("measured").remove(new JsonPrimitive("2"));
        order.getAsJsonObject("house_nums").remove("2");
        try {
            ownerIn();
            TabActivity tab = decorationTab();
            MeasureHouseFragment measure = shown(tab.getSupportFragmentManager().findFragmentByTag("tab3"), MeasureHouseFragment.class);
            measureDrawingOf(measure, 0);
            Intent draw = started(tab);
            assertEquals(SketchActivity.class.getName(), draw.getComponent().getClassName());
            assertEquals("M1001-1", draw.getStringExtra("houseNo"));
            // the measuring module keeps the house for the logged-in owner
            assertEquals(1001, new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "M1001-1").get(0).getUserid());

            measureDrawingOf(measure, 1);
            toastIs("工长还未提供测量图哦");
        } finally {
            restore(order, seeded);
        }
    }

    @Test
    public void loggedOutTabHasNoOrders() {
        TabActivity tab = decorationTab();
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag("tab3") instanceof MyDecorationNoOrderFragment);
    }

    @Test
    public void ownerWalksTheFourNodesOfHisOrder() {
        ownerIn();
        TabActivity tab = decorationTab();
        Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(has instanceof MyDecorationHasOrderFragment);
        // the order is measured, so the tab opens on the measuring node
        shown(has, MeasureHouseFragment.class);

        click(has.getView().findViewById(R.id.decoration_header_appointment_img));
        shown(has, AppointmentAcceptFragment.class);

        click(has.getView().findViewById(R.id.decoration_header_construction_img));
        ConstructionManagerFragment construction = shown(has, ConstructionManagerFragment.class);
        TextView sn = construction.getView().findViewById(R.id.decoration_construct_check_contract_num_tx);
        waitFor(() -> sn.getText().toString().equals("合同编号 : HT1001"));

        click(has.getView().findViewById(R.id.decoration_header_complete_img));
        shown(has, CompleteCommentFragment.class);
        assertFalse(construction.isVisible());

        // share the decoration story: no platform app is installed here
        click(has.getView().findViewById(R.id.decoration_title_share_fl));
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 0, 0);
        toastIs("应用未安装");
    }
}
