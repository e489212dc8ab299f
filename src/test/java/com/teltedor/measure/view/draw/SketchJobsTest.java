package com.teltedor.measure.view.draw;

import android.app.Application;
import android.content.Intent;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.app.Callback;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.widget.DrawView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawing, entered as the host enters it: MeasureApi.startDraw for a house number.
 */
public class SketchJobsTest extends AppTest {

    /** The host's measuring button: AifuwoManager.startDraw for the house number. */
    static SketchActivity open(String houseNo) {
        Application app = RuntimeEnvironment.getApplication();
        com.jalnolio.c.aifuwo.AifuwoManager.getInstance().startDraw(app, houseNo, "W-" + houseNo);
        // a number without a plan on the phone is first asked of the measuring server
        Intent intent = started(app);
        assertEquals(SketchActivity.class.getName(), intent.getComponent().getClassName());
        final SketchActivity activity = Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.sketch_draw_view) != null
                && ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener().getmDrawModel() != null);
        // the house loads on a thread that waits 400 ms before it hands the plan (event 26) on
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
        return activity;
    }

    /** Waits until the app starts a screen, and gives its intent (a drawing's permission request is passed over). */
    static Intent started(Application app) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** A finger on the drawing: down at the first point, moved through the others, lifted at the last. */
    static void finger(SketchTouchListener t, PointF... points) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            t.onTouch(t.drawView, MotionEvent.obtain(now, now + 10 * i, action, points[i].x, points[i].y, 0));
        }
    }

    static android.app.DialogFragment dialog(SketchActivity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Types a number on the open keyboard dialog, then the given key (tv_ok, tv_close). */
    static void type(SketchActivity activity, int value, int key) {
        android.app.DialogFragment dialog = dialog(activity, "keyboardfragment");
        int[] digits = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five,
                R.id.tv_six, R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};
        for (char c : String.valueOf(value).toCharArray()) {
            dialog.getDialog().findViewById(digits[c - '0']).performClick();
        }
        tap(dialog, key);
    }

    /**
     * A room drawn by finger: from the given corner (a finger put down where no wall is being drawn
     * starts there) each wall is dragged out, turning 90 degrees, and its length (mm) typed on the
     * keyboard; the last one closes the room.
     */
    static void drawWalls(SketchTouchListener t, PointF from, float... lengths) {
        SketchActivity activity = (SketchActivity) t.mContext;
        // the empty plan's start marker is taken to where the room is wanted
        t.drawView.setStartPoint(null);
        PointF at = from;
        int[][] dirs = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < lengths.length; i++) {
            // the finger goes a little past the corner; the typed length decides where the wall ends
            float reach = lengths[i] / 10 + 30;
            PointF to = new PointF(at.x + dirs[i % 4][0] * reach, at.y + dirs[i % 4][1] * reach);
            finger(t, at, new PointF((at.x + to.x) / 2, (at.y + to.y) / 2), to);
            type(activity, (int) lengths[i] * 10, i == lengths.length - 1 && i == 3 ? R.id.tv_close : R.id.tv_ok);
            at = t.drawView.getStartPoint() == null ? from : t.drawView.getStartPoint().toPointF();
        }
    }

    @Test
    public void startDrawCreatesTheHouseRowOnce() {
        open("H-row");
        open("H-row");
        List<HouseLayoutEntity> rows = new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "H-row");
        assertEquals(1, rows.size());
        assertNotNull(MeasureApi.mContext);
    }

    @Test
    public void theToolbarMenuNamesItsPagesAndOpensTheAreaList() {
        SketchActivity activity = open("H-menu");
        activity.findViewById(R.id.iv_sketch_list).performClick();
        LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("面积清单".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        assertEquals("面积清单", ((TextView) activity.findViewById(R.id.sketch_head_title)).getText().toString());
    }

    @Test
    public void twoRoomsAreDrawnByFingerAndAWallAcrossThemIsRefused() {
        SketchActivity activity = open("H-rooms");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        // the second room is not lined up with the first: 0.5 m lower
        drawWalls(t, new PointF(7100, 7450), 300, 250, 300, 250);
        assertEquals(2, t.mDrawModel.getRooms().size());
        assertEquals(8, t.mDrawModel.getWalls().size());

        // a closed room ends the walls: the finger starts the next one in the first room, through its right wall
        finger(t, new PointF(6700, 7550), new PointF(6800, 7550), new PointF(6950, 7550));
        type(activity, 3000, R.id.tv_ok);
        assertEquals("与其他墙相交", ShadowToast.getTextOfLatestToast());
        assertEquals(8, t.mDrawModel.getWalls().size());
    }

    @Test
    public void wallsCloseIntoARoomAndUndoOpensItAgain() {
        SketchActivity activity = open("H-draw");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        assertEquals(1, t.mDrawModel.getRooms().size());
        // 400 x 300 plan units are 4 m x 3 m
        assertEquals(12f, Math.abs(t.mDrawModel.computeRoomArea(t.mDrawModel.getRooms().get(0))), 0.5f);

        EventBus2.sendEvent(2);
        idle();
        FloorPlan undone = activity.getDrawModel();
        assertEquals(0, undone.getRooms().size());
        assertEquals(3, undone.getWalls().size());
    }

    @Test
    public void laserReadingSizesAWallOnTheKeyboard() {
        SketchActivity activity = open("H-laser");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        t.drawView.setStartPoint(null);
        finger(t, new PointF(6500, 7400), new PointF(6600, 7400), new PointF(6930, 7400));
        android.app.DialogFragment keyboard = dialog(activity, "keyboardfragment");
        // the meter reads 4.003 m; the keyboard rounds lengths up to even millimetres
        com.teltedor.measure.view.bluetooth.BluetoothJobsTest.meterReads(40030);
        idle();
        tap(keyboard, R.id.tv_ok);
        assertEquals(4004f, activity.getDrawModel().getWalls().get(0).distance, 0f);
    }

    @Test
    public void planSavedFromTheDetailsIsReloadedAndItsAreasHandedToTheHost() {
        SketchActivity activity = open("H-save");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 500, 400, 500, 400);
        waitFor(() -> stored().getWalls().size() == 4);
        // a label written and then undone is not saved with the plan
        place(t, 3001, new PointF(6700, 7550));
        android.app.DialogFragment label = dialog(activity, "edittextfragment");
        ((EditText) label.getDialog().findViewById(R.id.edit_textmodel)).setText("承重墙");
        label.getDialog().findViewById(R.id.commit_textmodel).performClick();
        waitFor(() -> stored().getLabels().size() == 1);
        EventBus2.sendEvent(2);
        waitFor(() -> stored().getLabels().isEmpty());

        activity.onWindowItemSelected(4);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveDrawActivity.class.getName(), detail.getComponent().getClassName());
        SaveDrawActivity form = Robolectric.buildActivity(SaveDrawActivity.class, detail).setup().get();
        idle();
        assertEquals("楼盘名称", ((EditText) form.findViewById(R.id.et_save_lou_name)).getHint().toString());
        ((EditText) form.findViewById(R.id.et_save_lou_name)).setText("阳光花园");
        form.findViewById(R.id.btn_save_commit).performClick();
        idle();
        HouseLayoutEntity row = new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "H-save").get(0);
        assertEquals(4, new FloorPlan(row.getData()).getWalls().size());
        assertEquals(0, new FloorPlan(row.getData()).getLabels().size());

        SketchActivity again = open("H-save");
        waitFor(() -> again.getDrawModel().getRooms().size() == 1);
        assertEquals(0, again.getDrawModel().getLabels().size());

        // the quotation of the saved plan lists its room, then the row to add one
        again.onWindowItemSelected(6);
        Intent quote = shadowOf(again).getNextStartedActivity();
        com.teltedor.measure.view.quotation.QuotationActivity quotation =
                Robolectric.buildActivity(com.teltedor.measure.view.quotation.QuotationActivity.class, quote).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("H-save", quotation.getNo());
        LinearLayout quoted = quotation.findViewById(R.id.quo_room_content_layout);
        assertTrue(quoted.getChildAt(0) instanceof com.teltedor.measure.view.quotation.widget.QuoRoomItemView);
        assertNotNull(quoted.getChildAt(quoted.getChildCount() - 1).findViewById(R.id.quo_add_room_tv));

        // the furniture layout opens on the saved plan, without the 3D model pack
        again.onWindowItemSelected(7);
        again.getFragmentManager().executePendingTransactions();
        android.app.AlertDialog ask = (android.app.AlertDialog) ((android.app.DialogFragment) again.getFragmentManager()
                .findFragmentByTag("confirmFragment")).getDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent furniture = shadowOf(again).getNextStartedActivity();
        final com.teltedor.measure.view.flat.FLDisplayActivity layout =
                Robolectric.buildActivity(com.teltedor.measure.view.flat.FLDisplayActivity.class, furniture).setup().get();
        waitFor(() -> layout.findViewById(R.id.fl_draw_view) != null);

        AtomicReference<String> areas = new AtomicReference<>();
        MeasureApi.getHouseAreasData("H-save", new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                areas.set(data);
            }

            @Override
            public void onError(String msg) {
                areas.set("error " + msg);
            }
        });
        waitFor(() -> areas.get() != null);
        JsonArray list = JsonParser.parseString(areas.get()).getAsJsonArray();
        assertEquals(2, list.size());
        assertEquals("总面积", list.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(20f, list.get(0).getAsJsonObject().get("groundArea").getAsFloat(), 1f);
    }

    /** The plan as last stored for the house details to save. */
    private static FloorPlan stored() {
        return new FloorPlan(com.teltedor.measure.util.PreferenceHelper.getInstance().getString("sketch_data", "{}"));
    }

    @Test
    public void areasOfAHouseWithoutAPlanAreAnError() {
        AtomicReference<String> result = new AtomicReference<>();
        MeasureApi.getHouseAreasData("H-none", new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                result.set("ok");
            }

            @Override
            public void onError(String msg) {
                result.set("error");
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("error", result.get());
    }

    /** Lays the view out at 1080 x 1600 and draws it, as the screen would. */
    private static void render(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void measuredPlanElevationsAndAreaListOfTheDrawing() throws Exception {
        SketchActivity activity = open("H-views");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        render(activity.findViewById(R.id.sketch_draw_view));

        activity.onWindowItemSelected(3);
        idle();
        LinearLayout rows = activity.findViewById(R.id.ll_root_area);
        assertEquals(2, rows.getChildCount());
        assertEquals("地面面积: 12.0㎡", ((TextView) rows.getChildAt(1).findViewById(R.id.area_tv)).getText().toString());

        activity.onWindowItemSelected(1);
        idle();
        Thread.sleep(300);
        idle();
        render(activity.findViewById(R.id.flat_draw_view));

        activity.onWindowItemSelected(2);
        idle();
        Thread.sleep(300);
        idle();
        render(activity.findViewById(R.id.facade_draw_view));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FacadeFragment"));
        // a tap on the bottom wall's 查看 shows that wall's side view
        View side = activity.findViewById(R.id.side_draw_view);
        View facade = activity.findViewById(R.id.facade_draw_view);
        long now = android.os.SystemClock.uptimeMillis();
        facade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 6700, 7660, 0));
        facade.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6700, 7660, 0));
        assertEquals(View.VISIBLE, side.getVisibility());

        // the quotation of the drawn plan, before its details are saved, lists its room
        activity.onWindowItemSelected(6);
        com.teltedor.measure.view.quotation.QuotationActivity quotation = Robolectric.buildActivity(
                com.teltedor.measure.view.quotation.QuotationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        LinearLayout quoted = quotation.findViewById(R.id.quo_room_content_layout);
        assertTrue(quoted.getChildAt(0) instanceof com.teltedor.measure.view.quotation.widget.QuoRoomItemView);
    }

    private static void tap(android.app.DialogFragment dialog, int... keys) {
        for (int key : keys) {
            dialog.getDialog().findViewById(key).performClick();
        }
        idle();
    }

    @Test
    public void doorBoxAndArcWallSizedOnTheKeyboardArePlacedInTheRoom() {
        SketchActivity activity = open("H-door");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 450, 320, 450, 320);

        // the door tool, touched on the tool bar, shows as chosen; so do the arc wall and the room, each in its own place
        for (int tool : new int[]{R.id.tv_doors, R.id.tv_arc_wall, R.id.iv_room}) {
            View icon = activity.findViewById(tool);
            int[] on = new int[2];
            icon.getLocationOnScreen(on);
            long now = android.os.SystemClock.uptimeMillis();
            activity.findViewById(R.id.sketch_tools).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, on[0] + 5, on[1] + 5, 0));
            assertTrue(icon.isSelected());
        }
        // only the last one touched is in force, and only it shows as chosen
        assertFalse(activity.findViewById(R.id.tv_doors).isSelected());
        assertFalse(activity.findViewById(R.id.tv_arc_wall).isSelected());
        // a tap with the door tool; the finger touches 100 right and 80 below the point it places
        place(t, 1003, new PointF(6800, 7480));
        type(activity, 900, R.id.tv_ok);
        assertEquals(1, activity.getDrawModel().getFixtures().size());
        assertEquals(900f, activity.getDrawModel().getFixtures().get(0).width, 0.5f);
        assertEquals(1003, activity.getDrawModel().getFixtures().get(0).openingType);
        // it is drawn 900 wide at the plan's scale (a wall of 3000 runs 300), whatever the screen's density
        assertEquals(90f, com.teltedor.measure.util.geometry.GeometryUtil.distance(activity.getDrawModel().getFixtures().get(0).points.get(0),
                activity.getDrawModel().getFixtures().get(0).points.get(1)), 0.5f);

        // the box is dragged from 100,200 to 140,250 of the room; the tools place the item left of
        // and above the finger (the box 120 and 80), here 20 from the left wall: it sits flush on that wall
        place(t, 2001, new PointF(6600, 7600), new PointF(6620, 7625), new PointF(6640, 7650), new PointF(6640, 7650));
        com.teltedor.measure.floorplan.StructureModel flush = t.drawView.getTempBoxModel();
        assertEquals(6500f, flush.points.get(0).x, 0f);
        assertEquals(6500f, flush.points.get(1).x, 0f);
        assertEquals(new PointF(6500, 7570), flush.droopPoint);
        render(activity.findViewById(R.id.sketch_draw_view));
        // 0.3 m from the wall it stands at and 0.5 m from the one across
        tap(dialog(activity, "keyboardfragment"), R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero,
                R.id.tv05, R.id.tv_five, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(1, activity.getDrawModel().getLineSegments().size());
        assertEquals(new PointF(6530, 7450), activity.getDrawModel().getLineSegments().get(0).circleCentre);
        // one let go in the middle of the room stands where it was let go, clear of the walls
        place(t, 2001, new PointF(6900, 7640), new PointF(6940, 7660), new PointF(6940, 7660));
        assertEquals(new PointF(6820, 7580), t.drawView.getTempBoxModel().circleCentre);
        tap(dialog(activity, "keyboardfragment"), R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero,
                R.id.tv05, R.id.tv_five, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(2, activity.getDrawModel().getLineSegments().size());

        // the arc wall (100 left of and 80 above the finger) is dragged onto the bottom wall, 1.5 m wide
        place(t, 3002, new PointF(6700, 7740), new PointF(6700, 7800), new PointF(6700, 7800));
        assertEquals("进深", ((TextView) dialog(activity, "keyboardfragment").getDialog().findViewById(R.id.tv02)).getText().toString());
        type(activity, 1500, R.id.tv_ok);
        assertTrue(activity.getDrawModel().getWalls().stream().anyMatch(w -> w.isArcwall == 1));
        render(activity.findViewById(R.id.sketch_draw_view));
    }

    /** Chooses a tool of the drawing's tool bar (event 6) and places it with the finger: a tap or a drag. */
    private static void place(SketchTouchListener t, int tool, PointF... at) {
        com.teltedor.measure.util.CountEvent type = new com.teltedor.measure.util.CountEvent();
        type.size = tool;
        EventBus2.dispatchEvent(6, type);
        finger(t, at.length == 1 ? new PointF[]{at[0], at[0]} : at);
    }

    @Test
    public void quickRoomSizedOnTheKeyboardIsAddedToThePlan() {
        SketchActivity activity = open("H-quick");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        place(t, 4001, new PointF(6700, 7550));
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment keyboard = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("keyboardfragment");
        // 4000 mm on tab one, 3000 mm on tab two, the room's width
        assertEquals("宽", ((TextView) keyboard.getDialog().findViewById(R.id.tv02)).getText().toString());
        tap(keyboard, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(1, t.mDrawModel.getRooms().size());
        assertEquals(12f, Math.abs(t.mDrawModel.computeRoomArea(t.mDrawModel.getRooms().get(0))), 0.5f);
    }

    /** 房间 4200 x 3000, placed with its bottom wall at y 7550 and its top wall at y 7250. */
    private static void placeRoom(SketchActivity activity, SketchTouchListener t) {
        place(t, 4001, new PointF(6700, 7550));
        tap(dialog(activity, "keyboardfragment"), R.id.tv_four, R.id.tv_two, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
    }

    @Test
    public void arcWallOnAQuickRoomKeepsItsThicknessAndThePlanDraws() {
        SketchActivity activity = open("H-quickarc");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        placeRoom(activity, t);
        // 弧形墙 dragged onto it: 宽 1500, 进深 400, 边距 600, 厚 240 (the wall's own)
        place(t, 3002, new PointF(6800, 7570), new PointF(6800, 7630), new PointF(6800, 7630));
        tap(dialog(activity, "keyboardfragment"), R.id.tv_one, R.id.tv_five, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv03, R.id.tv_six, R.id.tv_zero, R.id.tv_zero,
                R.id.tv05, R.id.tv_two, R.id.tv_four, R.id.tv_zero, R.id.tv_ok);
        assertEquals(240f, activity.getDrawModel().getWalls().stream().filter(w -> w.isArcwall == 1).findFirst().get().length, 0f);
        assertEquals(6, activity.getDrawModel().getRooms().get(0).points.size());
        render(activity.findViewById(R.id.sketch_draw_view));
        // one as wide as the 3000 side wall (宽 3000, 进深 400) turns that whole wall into an arc
        place(t, 3002, new PointF(7000, 7480), new PointF(7010, 7480), new PointF(7010, 7480));
        tap(dialog(activity, "keyboardfragment"), R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(2, activity.getDrawModel().getWalls().stream().filter(w -> w.isArcwall == 1).count());
        assertEquals(6, activity.getDrawModel().getRooms().get(0).points.size());
        render(activity.findViewById(R.id.sketch_draw_view));
    }

    @Test
    public void arcWallAfterADoorKeepsItsThicknessAndThePiecesBesideItTheirLengths() {
        SketchActivity activity = open("H-doorarc");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        placeRoom(activity, t);
        // 门洞 900 tapped onto the top wall: its corners lie on that wall
        place(t, 1003, new PointF(6800, 7330));
        type(activity, 900, R.id.tv_ok);
        assertEquals(1, activity.getDrawModel().getFixtures().size());
        // 弧形墙 dragged onto the bottom wall: 宽 1500, 进深 400, 边距 600, 厚 120
        place(t, 3002, new PointF(6800, 7570), new PointF(6800, 7630), new PointF(6800, 7630));
        tap(dialog(activity, "keyboardfragment"), R.id.tv_one, R.id.tv_five, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv03, R.id.tv_six, R.id.tv_zero, R.id.tv_zero,
                R.id.tv05, R.id.tv_one, R.id.tv_two, R.id.tv_zero, R.id.tv_ok);
        FloorPlan plan = activity.getDrawModel();
        com.teltedor.measure.floorplan.WallModel arc = plan.getWalls().stream().filter(w -> w.isArcwall == 1).findFirst().get();
        render(activity.findViewById(R.id.sketch_draw_view));
        assertEquals(120f, arc.length, 0f);
        // the door's corners are no corners of the room: one wall to each of its six sides
        assertEquals(6, plan.getRooms().get(0).points.size());
        assertEquals(6, plan.getRooms().get(0).realityWalls.size());
        // the straight pieces beside the arc are labelled with their lengths: the 边距 and 4200 - 600 - 1500
        assertEquals("[600.0, 2100.0]", plan.getWalls().stream().filter(w -> w.endCorner == arc.startCorner || w.startCorner == arc.endCorner)
                .map(w -> w.distance).sorted().collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void textLabelIsWrittenOnThePlan() {
        SketchActivity activity = open("H-text");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);

        place(t, 3001, new PointF(6700, 7550));
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment label = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("edittextfragment");
        assertNotNull(label);
        ((EditText) label.getDialog().findViewById(R.id.edit_textmodel)).setText("承重墙");
        label.getDialog().findViewById(R.id.commit_textmodel).performClick();
        idle();
        assertEquals(1, activity.getDrawModel().getLabels().size());
        assertEquals("承重墙", activity.getDrawModel().getLabels().get(0).textString);
    }

    @Test
    public void toolsShowsThePaletteAgainForASecondToolAfterARoomIsPlaced() {
        SketchActivity activity = open("H-palette");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        View palette = activity.findViewById(R.id.sketch_tools);
        View tools = activity.findViewById(R.id.iv_sketch_tools);
        // 房间 4000 x 3000 placed: the palette hides and 工具 turns grey
        place(t, 4001, new PointF(6700, 7550));
        tap(dialog(activity, "keyboardfragment"), R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(View.INVISIBLE, palette.getVisibility());
        assertFalse(tools.isSelected());

        // 工具 shows it again, and a door goes on the bottom wall (the finger 100 right of and 80 below the point)
        tools.performClick();
        assertEquals(View.VISIBLE, palette.getVisibility());
        assertTrue(tools.isSelected());
        place(t, 1003, new PointF(6800, 7630));
        type(activity, 900, R.id.tv_ok);
        assertEquals(1003, activity.getDrawModel().getFixtures().get(0).openingType);
        assertFalse(tools.isSelected());
    }

    /** The stored form of a 400 x 300 room drawn on the phone. */
    private static org.json.JSONObject drawnPlan(String no) {
        SketchActivity activity = open(no);
        drawWalls(((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener(), new PointF(6500, 7400), 400, 300, 400, 300);
        return activity.getDrawModel().toJson();
    }

    /** Stores the plan on the phone under the house number, then opens its drawing. */
    private static SketchActivity reopen(String no, org.json.JSONObject plan) {
        HouseLayoutEntity row = new HouseLayoutEntity();
        row.setNo(no);
        row.setData(plan.toString());
        new BaseDao<HouseLayoutEntity>().insert(row);
        return open(no);
    }

    // Mend LayoutAdjuster.java: an old plan (type 0) whose room label was never placed is converted and stored
    @Test
    public void anOldPlanWithAnUnplacedRoomLabelIsConvertedAndStored() throws Exception {
        org.json.JSONObject plan = drawnPlan("H-old");
        plan.getJSONObject("settings").put("type", 0);
        plan.getJSONArray("rooms").getJSONObject(0).put("labelX", 0).put("labelY", 0);
        reopen("H-old2", plan);
        waitFor(() -> new FloorPlan(new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "H-old2")
                .get(0).getData()).getSettings().type == 1);
    }

    // Mend Room.java: a stored room without its points does not stop the plan from opening
    @Test
    public void aStoredRoomWithoutPointsStillOpensThePlan() throws Exception {
        org.json.JSONObject plan = drawnPlan("H-nopoints");
        plan.getJSONArray("rooms").getJSONObject(0).remove("points");
        SketchActivity again = reopen("H-nopoints2", plan);
        waitFor(() -> again.getDrawModel().getWalls().size() == 4);
    }

    // Mend Settings2.java: settings stored without a scale are written again whole, so the plan reloads
    @Test
    public void aPlanWhoseSettingsLackTheScaleIsStoredWithItsSettings() throws Exception {
        org.json.JSONObject plan = drawnPlan("H-noscale");
        plan.getJSONObject("settings").remove("scale");
        SketchActivity again = reopen("H-noscale2", plan);
        waitFor(() -> again.getDrawModel().getWalls().size() == 4);
        assertEquals(1f, new FloorPlan(again.getDrawModel().toJson().toString()).getSettings().scale, 0f);
    }

    // Mend WallMerger.java: the facing walls of two rooms 150 mm apart are merged in the plan sent with the details
    @Test
    public void theDoubleWallBetweenTwoRoomsIsMergedInTheExportedPlan() throws Exception {
        SketchActivity activity = open("H-double");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        drawWalls(t, new PointF(6915, 7420), 300, 250, 300, 250);
        org.json.JSONArray corners = activity.getDrawModel().toMergedJson().getJSONArray("corners");
        java.util.TreeSet<Long> xs = new java.util.TreeSet<>();
        for (int i = 0; i < corners.length(); i++) {
            xs.add(Math.round(corners.getJSONObject(i).getDouble("x")));
        }
        // the two outer sides and one line between the rooms
        assertEquals("[6488, 6907, 7227]", xs.toString());
    }

    // Mend HouseAreaFragment.java
    @Test
    public void areaListOfARoomWithFractionsShowsUnderALocaleWritingDecimalCommas() {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            SketchActivity activity = open("H-comma");
            SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
            drawWalls(t, new PointF(6500, 7400), 405, 300, 405, 300);
            activity.onWindowItemSelected(3);
            idle();
            LinearLayout rows = activity.findViewById(R.id.ll_root_area);
            assertEquals("地面面积: 12.15㎡", ((TextView) rows.getChildAt(0).findViewById(R.id.area_tv)).getText().toString());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    // Mend SketchTouchListener.java
    @Test
    public void aWallDrawnFromADoorCornerLeavesTheDoorOnTheRoomWall() {
        SketchActivity activity = open("H-doorwall");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        placeRoom(activity, t);
        // 门洞 900 on the top wall
        place(t, 1003, new PointF(6800, 7330));
        type(activity, 900, R.id.tv_ok);
        com.teltedor.measure.floorplan.Opening door = activity.getDrawModel().getFixtures().get(0);
        String wall = door.wallName;
        // a wall of 1000 drawn up from the door's outer corner; a wall across the door is added with it
        PointF corner = door.points.get(4);
        finger(t, corner, new PointF(corner.x, corner.y - 50), new PointF(corner.x, corner.y - 130));
        type(activity, 1000, R.id.tv_ok);
        assertEquals(6, activity.getDrawModel().getWalls().size());
        assertEquals(wall, door.wallName);
    }

    @Test
    public void aDoorNearAWallEndLeftFreeByADeletedWallIsPlaced() {
        SketchActivity activity = open("H-freeend");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 450, 320, 450, 320);
        // the right wall is deleted; the room stays, and the top wall's right end now joins no wall
        t.removeWall(activity.getDrawModel().getWalls().stream().filter(w -> w.startCorner.posX == 6950 && w.endCorner.posX == 6950).findFirst().get());
        // 门洞 900 tapped near that end
        place(t, 1003, new PointF(7000, 7480));
        type(activity, 900, R.id.tv_ok);
        assertEquals(1, activity.getDrawModel().getFixtures().size());
    }

    // Mend SideView.java: the side view's area label under a locale that writes decimals with a comma
    @Test
    public void sideViewOfAWallDrawsUnderADecimalCommaLocale() {
        SketchActivity activity = open("H-side");
        placeRoom(activity, ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener());
        com.teltedor.measure.widget.SideView side = new com.teltedor.measure.widget.SideView(activity);
        side.setDrawMode(activity.getDrawModel());
        side.setSingalWall(activity.getDrawModel().getWalls().get(0));
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            render(side);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    // Mend FlatLoadedTask.java: the plan page, loaded again when it resumes, keeps the plan fitted
    @Test
    public void thePlanPageKeepsItsFitWhenItResumes() throws Exception {
        SketchActivity activity = open("H-fit");
        drawWalls(((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener(), new PointF(6500, 7400), 400, 300, 400, 300);
        activity.onWindowItemSelected(1);
        idle();
        View flat = activity.findViewById(R.id.flat_draw_view);
        waitWithClock(() -> flat.getScaleX() != 1f);
        float fitted = flat.getScaleX();
        // back from a screen opened over the drawing: the page resumes and loads the plan again
        android.app.Instrumentation screen = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(activity);
        flat.setScaleX(-1f); // marks the view until the new load sets its scale
        screen.callActivityOnResume(activity);
        waitWithClock(() -> flat.getScaleX() != -1f);
        assertEquals(fitted, flat.getScaleX(), 1e-4f);
    }

    // Mend SideView.java: the wall's area label is drawn inside the side view, not above it
    @Test
    public void sideViewDrawsTheWallAreaInsideTheView() {
        SketchActivity activity = open("H-sidearea");
        placeRoom(activity, ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener());
        com.teltedor.measure.widget.SideView side = new com.teltedor.measure.widget.SideView(activity);
        side.setDrawMode(activity.getDrawModel());
        side.setSingalWall(activity.getDrawModel().getWalls().get(0));
        render(side);
        android.graphics.RectF label = new android.graphics.RectF();
        side.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, android.graphics.Path path, float hOffset, float vOffset, android.graphics.Paint paint) {
                path.computeBounds(label, true);
            }
        });
        // the text (30 px) stands on the path, so the path is at least that far below the top
        assertTrue(label.top >= 30 && label.bottom <= 1600);
    }

    // Mend ModelNameCancelListener.java: the text dialog's cancel button reports onCancel once
    @Test
    public void cancelOnTheTextDialogIsHeardOnce() {
        SketchActivity activity = open("H-textcancel");
        place(((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener(), 3001, new PointF(6700, 7550));
        com.teltedor.measure.widget.ModelNameDialog label = (com.teltedor.measure.widget.ModelNameDialog) dialog(activity, "edittextfragment");
        int[] cancels = new int[1];
        label.setCallback(new com.teltedor.measure.widget.ModelNameCallback() {
            @Override
            public void onCommit(String text) {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        label.getDialog().findViewById(R.id.cancel_textmodel).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        assertEquals(1, cancels[0]);
    }

    // Mend SketchActivity.java: a closed drawing does not take the number of a house saved after it
    @Test
    public void aClosedDrawingKeepsItsNumberWhenAnotherHouseIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        com.jalnolio.c.aifuwo.AifuwoManager.getInstance().startDraw(app, "H-closed", "W-H-closed");
        SketchActivity closed = Robolectric.buildActivity(SketchActivity.class, started(app)).setup().pause().stop().destroy().get();
        com.teltedor.measure.util.NoteEvent saved = new com.teltedor.measure.util.NoteEvent();
        saved.note = "H-saved";
        EventBus2.dispatchEvent(19, saved);
        assertEquals("H-closed", closed.sketchNO);
    }

    // Mend SketchToolsView.java: a palette taken off the screen is not hidden by the drawing, and is again once put back
    @Test
    public void aPaletteOffTheScreenIsNotHiddenUntilItIsPutBack() {
        SketchActivity activity = open("H-offpalette");
        View palette = activity.findViewById(R.id.sketch_tools);
        android.view.ViewGroup parent = (android.view.ViewGroup) palette.getParent();
        int at = parent.indexOfChild(palette);
        parent.removeView(palette);
        EventBus2.sendEvent(5);
        assertEquals(View.VISIBLE, palette.getVisibility());
        parent.addView(palette, at);
        EventBus2.sendEvent(5);
        assertEquals(View.INVISIBLE, palette.getVisibility());
    }

    // Mend FloorPlanDrawer.java: a fixture without a name is drawn as a plain item, not as a 下水位
    @Test
    public void aFixtureWithoutANameIsDrawnAsAPlainItem() {
        MeasureApi.measureInit(RuntimeEnvironment.getApplication());
        com.teltedor.measure.floorplan.StructureModel item = new com.teltedor.measure.floorplan.StructureModel(2001);
        item.circleCentre = new PointF(100, 100);
        List<Float> radii = new java.util.ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                radii.add(radius);
            }
        };
        com.teltedor.measure.widget.FloorPlanDrawer.drawSymbolByName(canvas, item, false, false, true, new FloorPlan());
        // the plain item's circle (radius 15), not the 下水位's (radius 5.5)
        assertEquals("[15.0]", radii.toString());
    }
}
