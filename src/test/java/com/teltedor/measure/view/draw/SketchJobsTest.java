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
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.widget.DrawView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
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
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), intent.getComponent().getClassName());
        final SketchActivity activity = Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.sketch_draw_view) != null
                && ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener().getmDrawModel() != null);
        // the house loads on a thread that waits 400 ms before it hands the plan (event 26) on
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
        return activity;
    }

    /** Walls of the given lengths (plan units), turning 90 degrees each time, from the start corner. */
    static void drawWalls(SketchTouchListener t, PointF from, float... lengths) {
        CornerPoint start = t.mDrawModel.getOrCreatePoint(from);
        t.drawView.setStartPoint(start);
        float x = from.x, y = from.y;
        int[][] dirs = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < lengths.length; i++) {
            x += dirs[i % 4][0] * lengths[i];
            y += dirs[i % 4][1] * lengths[i];
            KeyBoardModel k = new KeyBoardModel(31);
            k.wallHeight = 2800;
            k.wallThick = 240;
            t.caluWalls(new PointF(x, y), k);
            t.mDrawModel.rebuildRooms();
            t.storeOldStep(t.mDrawModel);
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
    public void planSavedFromTheDetailsIsReloadedAndItsAreasHandedToTheHost() {
        SketchActivity activity = open("H-save");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 500, 400, 500, 400);
        waitFor(() -> new FloorPlan(com.teltedor.measure.util.PreferenceHelper.getInstance().getString("sketch_data", "{}")).getWalls().size() == 4);

        activity.onWindowItemSelected(4);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveDrawActivity.class.getName(), detail.getComponent().getClassName());
        SaveDrawActivity form = Robolectric.buildActivity(SaveDrawActivity.class, detail).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.et_save_lou_name)).setText("阳光花园");
        form.findViewById(R.id.btn_save_commit).performClick();
        idle();
        HouseLayoutEntity row = new BaseDao<HouseLayoutEntity>().queryByEq(HouseLayoutEntity.class, "no", "H-save").get(0);
        assertEquals(4, new FloorPlan(row.getData()).getWalls().size());

        SketchActivity again = open("H-save");
        waitFor(() -> again.getDrawModel().getRooms().size() == 1);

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
    }

    private static void tap(android.app.DialogFragment dialog, int... keys) {
        for (int key : keys) {
            dialog.getDialog().findViewById(key).performClick();
        }
        idle();
    }

    @Test
    public void doorSizedOnTheKeyboardWithTheLaserMeterIsPlacedOnTheWall() {
        SketchActivity activity = open("H-door");
        DrawView drawView = activity.findViewById(R.id.sketch_draw_view);
        SketchTouchListener t = drawView.getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);

        // the finger touches 100 right and 80 below the point it places, so it stays visible
        place(t, 1003, 6800, 7480);
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment keyboard = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("keyboardfragment");
        assertNotNull(keyboard);

        // the width from the laser meter (0.9 m), the rest from the defaults
        com.teltedor.measure.view.bluetooth.BluetoothJobsTest.meterReads(9000);
        idle();
        tap(keyboard, R.id.tv_close);
        assertEquals(1, activity.getDrawModel().getFixtures().size());
        assertEquals(900f, activity.getDrawModel().getFixtures().get(0).width, 0.5f);
        assertEquals(1003, activity.getDrawModel().getFixtures().get(0).openingType);
    }

    /** Chooses a tool of the drawing's tool bar (event 6) and places it with the finger at x, y. */
    private static void place(SketchTouchListener t, int tool, float x, float y) {
        com.teltedor.measure.util.CountEvent type = new com.teltedor.measure.util.CountEvent();
        type.size = tool;
        EventBus2.dispatchEvent(6, type);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent move = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0);
        if (tool == 3001) {
            t.onDrawTextPre(move);
        } else if (tool == 4001) {
            t.onDrawRoomPre(move);
        } else {
            t.onDrawOpeningPre(move);
        }
        t.onTouch(t.drawView, android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void quickRoomSizedOnTheKeyboardIsAddedToThePlan() {
        SketchActivity activity = open("H-quick");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        place(t, 4001, 6700, 7550);
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment keyboard = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("keyboardfragment");
        // 4000 mm on tab one, 3000 mm on tab two
        tap(keyboard, R.id.tv_four, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero,
                R.id.tv02, R.id.tv_three, R.id.tv_zero, R.id.tv_zero, R.id.tv_zero, R.id.tv_ok);
        assertEquals(1, t.mDrawModel.getRooms().size());
        assertEquals(12f, Math.abs(t.mDrawModel.computeRoomArea(t.mDrawModel.getRooms().get(0))), 0.5f);
    }

    @Test
    public void textLabelIsWrittenOnThePlan() {
        SketchActivity activity = open("H-text");
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);

        place(t, 3001, 6700, 7550);
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment label = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("edittextfragment");
        assertNotNull(label);
        ((EditText) label.getDialog().findViewById(R.id.edit_textmodel)).setText("承重墙");
        label.getDialog().findViewById(R.id.commit_textmodel).performClick();
        idle();
        assertEquals(1, activity.getDrawModel().getLabels().size());
        assertEquals("承重墙", activity.getDrawModel().getLabels().get(0).textString);
    }
}
