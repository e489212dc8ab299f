package com.jalnolio.c.view.decoration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.util.TypeConvertTextUtil;
import com.jalnolio.c.view.TagCloudLayout;
import com.jalnolio.c.view.activity.MyMeasureActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.activity.MyCommentActivity;
import com.jalnolio.c.view.decoration.activity.NodeAmountActivity;
import com.jalnolio.c.view.decoration.fragment.AppointmentAcceptFragment;
import com.jalnolio.c.view.decoration.fragment.CompleteCommentFragment;
import com.jalnolio.c.view.decoration.fragment.ConstructionManagerFragment;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationHasOrderFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationNoOrderFragment;
import com.jalnolio.c.view.decoration.view.EmptyView;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.view.draw.SketchActivity;
import com.teltedor.measure.view.flat.FLDisplayActivity;
import com.teltedor.measure.view.flat.FLDrawView;
import com.teltedor.measure.view.flat.HouseRender;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void measuredForemansPlanOpensForTheOwnerAndANumberTheServerLacksOpensEmpty() {
        ownerIn();
        TabActivity tab = decorationTab();
        MeasureHouseFragment measure = shown(tab.getSupportFragmentManager().findFragmentByTag("tab3"), MeasureHouseFragment.class);
        // foreman 1's plan is kept on the measuring server under his number; the phone has none
        measureDrawingOf(measure, 0);
        Intent draw = awaitStarted(tab);
        assertEquals(SketchActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("M1001-1", draw.getStringExtra("houseNo"));
        SketchActivity plan = open(SketchActivity.class, draw);
        waitFor(() -> plan.getDrawModel().getRooms().size() == 2);
        // 面积清单: the total, then each room's floor
        plan.onWindowItemSelected(3);
        idle();
        LinearLayout areas = plan.findViewById(com.teltedor.measure.R.id.ll_root_area);
        assertEquals(3, areas.getChildCount());
        assertEquals("地面面积: 12.0㎡", ((TextView) areas.getChildAt(1).findViewById(com.teltedor.measure.R.id.area_tv)).getText().toString());
        assertEquals("地面面积: 7.5㎡", ((TextView) areas.getChildAt(2).findViewById(com.teltedor.measure.R.id.area_tv)).getText().toString());
        // 测量图 from the menu: 制图时间 is the day of the plan's last save, as the measuring server keeps it
        plan.findViewById(com.teltedor.measure.R.id.iv_sketch_list).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.teltedor.measure.R.id.tv_fg_pingmian).performClick();
        waitWithClock(() -> plan.findViewById(com.teltedor.measure.R.id.tv_fcade_time) != null && !words(plan.findViewById(com.teltedor.measure.R.id.tv_fcade_time)).isEmpty());
        String saved = server.state.getAsJsonObject("measure").getAsJsonArray("houses").get(0).getAsJsonObject().get("modify_time").getAsString();
        assertEquals("制图时间: " + saved.substring(0, 4) + "-" + saved.substring(4, 6) + "-" + saved.substring(6, 8), words(plan.findViewById(com.teltedor.measure.R.id.tv_fcade_time)));
        // its outer wall lines, as its view loads them: each room's four walls, once each
        FloorPlan simple = plan.getDrawModel().simplifyWalls(plan.getDrawModel());
        simple.rebuildWallPoints();
        assertEquals(8, ((List<?>) simple.getFlatView().get("outsideWalls")).size());
        // 平面布局 from the menu, the 3D models not downloaded: the layout draws the plan's rooms on its surface
        // (Robolectric's SurfaceView has none, so the layout's house renderer draws on a bitmap instead)
        plan.findViewById(com.teltedor.measure.R.id.iv_sketch_list).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.teltedor.measure.R.id.tv_fg_pingmianbuju).performClick();
        idle();
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        FLDrawView layout = open(FLDisplayActivity.class, started(plan)).findViewById(com.teltedor.measure.R.id.fl_draw_view);
        waitWithClock(() -> layout.getDrawModel() != null);
        new HouseRender(layout).draw(new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888)));

        // foreman 2's number is not on the server: an empty plan, kept for the logged-in owner
        measureDrawingOf(measure, 1);
        // (the drawing above asked for its permissions as it opened: that request is passed over)
        Intent second;
        do {
            second = awaitStarted(tab);
        } while (second.getComponent() == null);
        assertEquals("M1001-2", second.getStringExtra("houseNo"));
        HouseLayoutEntity empty = new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "M1001-2").get(0);
        assertEquals(null, empty.getData());
        assertEquals(1001, empty.getUserid());
    }

    @Test
    public void ratedNodeRowShowsTheEvaluationInsteadOfTheForm() {
        JsonObject k = contract(), seeded = k.deepCopy();
        // the contract is signed and paid, and its 水电 dynamic passed acceptance: it waits for the owner's evaluation
        k.addProperty("signed", "1");
        k.addProperty("paid", "1");
        JsonObject dyn = k.getAsJsonArray("dynamics").get(0).getAsJsonObject();
        dyn.addProperty("dynamic_operate", 2);
        // and the foreman's 开工 dynamic, which the list keeps beside it
        JsonObject start = dyn.deepCopy();
        start.addProperty("dynamic_id", "1002");
        start.addProperty("dynamic_node", "1");
        start.addProperty("dynamic_name", "开工");
        k.getAsJsonArray("dynamics").add(start);
        try {
            ownerIn();
            // as at the next start of a logged-in app: the evaluation labels are fetched and kept
            AccountManager.getInstance().getEvaluateLabel();
            waitFor(() -> TypeConvertTextUtil.getEvaluateTag("2") != null);
            TabActivity tab = decorationTab();
            Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
            shown(has, MeasureHouseFragment.class);
            click(has.getView().findViewById(R.id.decoration_header_construction_img));
            ConstructionManagerFragment construction = shown(has, ConstructionManagerFragment.class);
            ListView rows = construction.getView().findViewById(R.id.decoration_construction_lv);
            waitFor(() -> "去评价".equals(operation(rows)));
            click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.construction_progress_item_opration_btn));

            // the node's form offers the node's tags
            NodeAmountActivity node = open(NodeAmountActivity.class, started(tab));
            TagCloudLayout tags = node.findViewById(R.id.container);
            assertEquals(1, tags.getChildCount());
            assertEquals("规范", ((TextView) tags.getChildAt(0)).getText().toString());
            click(tags.getChildAt(0));
            ((EditText) node.findViewById(R.id.amount_edittext)).setText("水电做得规范");
            click(node, R.id.release_comment_btn);
            toastIs("评价成功");
            JsonArray all = server.state.getAsJsonArray("evaluations");
            JsonObject e = all.get(all.size() - 1).getAsJsonObject();
            assertEquals("水电做得规范", e.get("content").getAsString());
            assertEquals("5", e.get("avg_score").getAsString());
            assertEquals("规范", e.get("label").getAsString());
            // the evaluated dynamic now names its evaluation, and the tab's row offers it for viewing
            assertEquals(e.get("evaluate_id").getAsString(), dyn.get("dynamic_markid").getAsString());
            waitFor(() -> "查看评价".equals(operation(rows)));
            assertEquals(2, rows.getAdapter().getCount());
            // the evaluation opens for viewing
            click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.construction_progress_item_opration_btn));
            open(MyCommentActivity.class, started(tab));
        } finally {
            restore(k, seeded);
        }
    }

    @Test
    public void nodeWithDynamicsOpensAfterAnEmptyConstructionNode() {
        JsonObject k = contract(), seeded = k.deepCopy();
        // the contract is signed and paid, and no dynamic is posted yet
        k.addProperty("signed", "1");
        k.addProperty("paid", "1");
        JsonArray dynamics = k.getAsJsonArray("dynamics");
        k.add("dynamics", new JsonArray());
        try {
            ownerIn();
            TabActivity tab = decorationTab();
            Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
            shown(has, MeasureHouseFragment.class);
            click(has.getView().findViewById(R.id.decoration_header_construction_img));
            ConstructionManagerFragment construction = shown(has, ConstructionManagerFragment.class);
            android.support.v7.widget.RecyclerView nodes = construction.getView().findViewById(R.id.decoration_construct_node_rv);
            waitFor(() -> nodes.getAdapter() != null && nodes.getAdapter().getItemCount() == 3);
            // the foreman posts his 水电 dynamic, and the owner picks the 水电 node: it lists it
            k.add("dynamics", dynamics);
            android.support.v7.widget.RecyclerView.Adapter a = nodes.getAdapter();
            android.support.v7.widget.RecyclerView.ViewHolder node = a.createViewHolder(nodes, a.getItemViewType(1));
            a.bindViewHolder(node, 1);
            click(node.itemView);
            ListView rows = construction.getView().findViewById(R.id.decoration_construction_lv);
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
            assertTrue(rows.isShown());
        } finally {
            restore(k, seeded);
        }
    }

    /** The first foreman row of the first order in a node's order list. */
    private static android.view.View chiefRow(ListView orders) {
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        ListView chiefs = orders.getAdapter().getView(0, null, orders).findViewById(R.id.decoration_foreman_bespeak_under_order_lv);
        return chiefs.getAdapter().getView(0, null, chiefs);
    }

    /** The text of the first construction row's action button. */
    private static String operation(ListView rows) {
        if (rows.getAdapter() == null || rows.getAdapter().getCount() == 0) {
            return "";
        }
        TextView b = rows.getAdapter().getView(0, null, rows).findViewById(R.id.construction_progress_item_opration_btn);
        return b.getVisibility() == android.view.View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void scheduleArrivingAfterTheTabWasLeftStillOpensItsNode() {
        ownerIn();
        ActivityController<TabActivity> tab;
        // the schedule's reply is held until the tab's activity is paused and its state saved, as when the owner leaves at once
        synchronized (server.state) {
            tab = Robolectric.buildActivity(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("index", 3)).setup();
            tab.pause().saveInstanceState(new Bundle()).stop();
        }
        Fragment has = tab.get().getSupportFragmentManager().findFragmentByTag("tab3");
        waitFor(() -> !has.getChildFragmentManager().getFragments().isEmpty());
        tab.start().resume();
        shown(has, MeasureHouseFragment.class);
    }

    @Test
    public void changeFooterGoesOnceTheOwnerIsNoLongerDissatisfied() {
        JsonObject owner = server.state.getAsJsonArray("users").get(0).getAsJsonObject(), seeded = owner.deepCopy();
        owner.addProperty("dissatisfied", "1");
        try {
            ownerIn();
            MeasureHouseFragment measure = shown(decorationTab().getSupportFragmentManager().findFragmentByTag("tab3"), MeasureHouseFragment.class);
            ListView orders = measure.getView().findViewById(R.id.decoration_measure_house_lv);
            waitFor(() -> orders.getFooterViewsCount() == 1);
            // pulled down while still dissatisfied: the one 我想换工长 footer stays
            android.widget.ListAdapter first = orders.getAdapter();
            measure.notifyToRefresh();
            waitFor(() -> orders.getAdapter() != first);
            assertEquals(1, orders.getFooterViewsCount());
            // pulled down again once the mark is gone: the footer goes
            owner.remove("dissatisfied");
            measure.notifyToRefresh();
            waitFor(() -> orders.getFooterViewsCount() == 0);
        } finally {
            restore(owner, seeded);
        }
    }

    @Test
    public void tappingAFailedLoadRetries() {
        EmptyView empty = new EmptyView(RuntimeEnvironment.getApplication());
        final int[] retries = new int[1];
        empty.setOnRetryListener(() -> retries[0]++);
        empty.notifyStateChanged(EmptyView.State.LOAD_ERROR);
        click(empty);
        assertEquals(1, retries[0]);
    }

    @Test
    public void loggedOutTabHasNoOrders() {
        TabActivity tab = decorationTab();
        Fragment none = tab.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(none instanceof MyDecorationNoOrderFragment);
        // the steps show (the line above them once took the whole height), and tapping one tells of it
        View row = none.getView().findViewById(R.id.decoration_header_construction);
        assertTrue(row.getHeight() > 0);
        click(row);
        assertEquals(tab.getString(R.string.tv_construction_content_one),
                ((TextView) none.getView().findViewById(R.id.decoration_no_content_one)).getText().toString());
    }

    @Test
    public void myMeasuringGivesEachForemanHisOwnTime() {
        ownerIn();
        MyMeasureActivity mine = launch(c -> MyMeasureActivity.showActivity(c, contract().get("contract_id").getAsString()));
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // each row reads its foreman's measuring time
        java.util.function.IntFunction<String> row = i -> words(rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows));
        assertTrue(row.apply(0).contains("服务时间：2026-10-05 10:00"));
        assertTrue(row.apply(1).contains("服务时间：2026-10-06 15:00"));
    }

    @Test
    public void ownerWalksTheFourNodesOfHisOrder() {
        ownerIn();
        TabActivity tab = decorationTab();
        Fragment has = tab.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(has instanceof MyDecorationHasOrderFragment);
        // the order is measured, so the tab opens on the measuring node
        MeasureHouseFragment measure = shown(has, MeasureHouseFragment.class);
        // a foreman's row, which opens his schedule when tapped, holds his name, his measuring time and his quote
        String row = words(chiefRow(measure.getView().findViewById(R.id.decoration_measure_house_lv)).findViewById(R.id.measure_chief_item_root_rl));
        assertTrue(row, row.contains("王建国") && row.contains("量房时间：2026-10-05 10:00") && row.contains("报价2100元"));
        // his drawing is there, so the designer entrance shows and opens the design page
        click(tab, R.id.designer_entrance);
        assertTrue(started(tab).getStringExtra("url").endsWith("web/StaticPages/design"));

        click(has.getView().findViewById(R.id.decoration_header_appointment_img));
        AppointmentAcceptFragment appointment = shown(has, AppointmentAcceptFragment.class);
        assertTrue(words(chiefRow(appointment.getView().findViewById(R.id.decoration_appointment_lv)).findViewById(R.id.decoration_apply_chief_item_layout)).contains("王建国"));

        click(has.getView().findViewById(R.id.decoration_header_construction_img));
        ConstructionManagerFragment construction = shown(has, ConstructionManagerFragment.class);
        // his contract waits to be signed on the measuring node: the construction node has none yet and leads back there
        waitFor(() -> construction.getView().findViewById(R.id.view_afater_order_empty_btn) != null);
        assertFalse(construction.getView().findViewById(R.id.decoration_header_construct_manager_ll).isShown());

        click(has.getView().findViewById(R.id.decoration_header_complete_img));
        CompleteCommentFragment complete = shown(has, CompleteCommentFragment.class);
        assertFalse(construction.isVisible());

        // share the decoration story: no platform app is installed here
        click(has.getView().findViewById(R.id.decoration_title_share_fl));
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        board.getListView().performItemClick(null, 0, 0);
        toastIs("应用未安装");
    }
}
