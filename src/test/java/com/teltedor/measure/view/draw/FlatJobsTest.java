/*
 * Opens the furniture layout and the 3D views from a drawn sketch. drawnRoom draws four walls
 * through the sketch view's touch listener. furnitureLayout picks menu 7, answers the confirm
 * dialog with its negative button and builds FLDisplayActivity from the intent the sketch started.
 * touch sends one MotionEvent and lets the looper run. The plan tests place, select, move and
 * delete a piece through FLDrawView and read the results from its ModelLifeManager. The last two
 * tests drive ModelLifeManager without a view to check redo after an edit and undo of a zoom step
 * stopped at its bound.
 */
package com.teltedor.measure.view.draw;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.view.flat.FLDisplayActivity;
import com.teltedor.measure.widget.DrawView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The furniture layout (menu 7) and the 3D views (menu 8, and the layout's 3D page), entered from SketchActivity.
 */
public class FlatJobsTest extends AppTest {

    /**
     * Opens a fresh sketch under the given number and draws walls from (6500, 7400) through the
     * view's own touch listener, as a finger would.
     */
    private static SketchActivity drawnRoom(String no) {
        SketchActivity activity = SketchJobsTest.open(no);
        SketchTouchListener t = ((DrawView) activity.findViewById(R.id.sketch_draw_view)).getTouchListener();
        SketchJobsTest.drawWalls(t, new PointF(6500, 7400), 400, 300, 400, 300);
        return activity;
    }

    /** The device reports OpenGL ES 3 (the renderer itself is the NativeLib stand-in). */
    private static void glEs3() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x30000 reads as ES 3.0.
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    private static FLDisplayActivity furnitureLayout(SketchActivity sketch) {
        // Menu 7 first asks for confirmation in a fragment tagged confirmFragment;
        // executePendingTransactions makes that fragment exist before it is looked up.
        sketch.onWindowItemSelected(7);
        sketch.getFragmentManager().executePendingTransactions();
        android.app.AlertDialog ask = (android.app.AlertDialog) ((android.app.DialogFragment) sketch.getFragmentManager()
                .findFragmentByTag("confirmFragment")).getDialog();
        // After this click the sketch starts the layout, and the test builds FLDisplayActivity
        // from that started intent.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        FLDisplayActivity layout = Robolectric.buildActivity(FLDisplayActivity.class, shadowOf(sketch).getNextStartedActivity()).setup().get();
        // The plan view may appear only after setup, so the test waits for it.
        waitFor(() -> layout.findViewById(R.id.fl_draw_view) != null);
        return layout;
    }

    @Test
    public void planAndFurnitureLayoutOpenIn3D() {
        // Must run before the sketch opens, so the 3D page sees a device reporting ES 3.
        glEs3();
        SketchActivity sketch = drawnRoom("F-3d");
        // Menu 8 puts the 3D page in a support fragment tagged Dimension3Fragment, whose view
        // holds gl_view.
        sketch.onWindowItemSelected(8);
        idle();
        assertNotNull(sketch.getSupportFragmentManager().findFragmentByTag("Dimension3Fragment").getView().findViewById(R.id.gl_view));

        FLDisplayActivity layout = furnitureLayout(sketch);
        // Item 1 of the layout's menu opens its own 3D page, checked through gl_fl_view.
        layout.onWindowItemSelected(1);
        idle();
        assertNotNull(layout.findViewById(R.id.gl_fl_view));
    }

    private static void touch(android.view.View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are the same uptime, with no meta state; idle then runs
        // whatever the touch posted to the main looper.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    @Test
    public void furniturePlacedMovedAndRemoved() {
        // The sketch comes from QuotationJobsTest.savedRoom rather than drawnRoom.
        FLDisplayActivity layout = furnitureLayout(QuotationJobsTest.savedRoom("F-fur"));
        com.teltedor.measure.view.flat.FLDrawView plan = layout.findViewById(R.id.fl_draw_view);
        // Waits for both a drawing model and a laid-out width, since the touches below are aimed
        // at the view's centre.
        waitFor(() -> plan.getDrawModel() != null && plan.getWidth() > 0);
        java.util.List<com.teltedor.measure.bean.FurnitureModel> models = plan.getLifeManager().getDrawModels();

        // the icon chosen in the bottom panel, then dragged onto the plan
        plan.onViewSelected(layout.findViewById(R.id.model_10001), 10001);
        float x = plan.getWidth() / 2f, y = plan.getHeight() / 2f;
        touch(plan, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(plan, android.view.MotionEvent.ACTION_MOVE, x + 80, y + 80);
        touch(plan, android.view.MotionEvent.ACTION_UP, x + 80, y + 80);
        assertEquals(1, plan.getLifeManager().getDrawModels().size());
        com.teltedor.measure.bean.FurnitureModel bed = plan.getLifeManager().getDrawModels().get(0);
        // Keeps the placed piece's centre so that the later drag can be measured against it.
        float cx = bed.centerPoint.x, cy = bed.centerPoint.y;

        // tapped, it is selected; dragged, it moves
        touch(plan, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(plan, android.view.MotionEvent.ACTION_UP, x, y);
        assertEquals(android.view.View.VISIBLE, layout.findViewById(R.id.edit_ll).getVisibility());
        touch(plan, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(plan, android.view.MotionEvent.ACTION_MOVE, x + 60, y);
        touch(plan, android.view.MotionEvent.ACTION_UP, x + 60, y);
        bed = plan.getLifeManager().getDrawModels().get(0);
        // The 60-pixel drag to the right must move the centre by more than 10 in x while y stays
        // within 1 of where it was.
        assertTrue(bed.centerPoint.x > cx + 10);
        assertEquals(cy, bed.centerPoint.y, 1f);

        // removed from the tool bar, after the confirmation
        layout.findViewById(R.id.iv_delete).performClick();
        // Makes the delete confirmation fragment, tagged DeleteFragment, exist before its positive
        // button is clicked.
        layout.getFragmentManager().executePendingTransactions();
        ((android.app.AlertDialog) ((android.app.DialogFragment) layout.getFragmentManager().findFragmentByTag("DeleteFragment"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, plan.getLifeManager().getDrawModels().size());
    }

    // Mend FLDrawView.java: a piece chosen and then tapped onto the plan, without a drag, is placed there
    @Test
    public void furnitureTappedOntoPlanIsPlaced() {
        FLDisplayActivity layout = furnitureLayout(QuotationJobsTest.savedRoom("F-tap"));
        com.teltedor.measure.view.flat.FLDrawView plan = layout.findViewById(R.id.fl_draw_view);
        waitFor(() -> plan.getDrawModel() != null && plan.getWidth() > 0);
        plan.onViewSelected(layout.findViewById(R.id.model_10001), 10001);
        float x = plan.getWidth() / 2f + 80, y = plan.getHeight() / 2f + 80;
        // Down and up at one point with no move between them, 80 pixels right of and below the
        // centre.
        touch(plan, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(plan, android.view.MotionEvent.ACTION_UP, x, y);
        assertEquals(1, plan.getLifeManager().getDrawModels().size());
        // A set roomNo shows the piece was tied to a room, not just added to the list.
        assertNotNull(plan.getLifeManager().getDrawModels().get(0).roomNo);
    }

    // Mend ModelLifeManager.java: an edit after an undo leaves nothing to redo, so redo cannot replay it
    @Test
    public void editAfterUndoLeavesNothingToRedo() {
        // ModelLifeManager is used without any view; setFlatDrawModels gives it an empty
        // FLDrawModel to hold the pieces.
        com.teltedor.measure.view.flat.ModelLifeManager life = new com.teltedor.measure.view.flat.ModelLifeManager();
        life.setFlatDrawModels(new com.teltedor.measure.bean.FLDrawModel());
        com.teltedor.measure.bean.FurnitureModel bed = com.teltedor.measure.bean.FurnitureModel.createModleByType(10001);
        life.addModel(bed);
        life.rotateModel(bed, 15f);
        // The history is add, rotate, undo of the rotate, then delete; redo must not bring the bed
        // back.
        life.doRepeal();
        life.deleteModel(bed);
        // Redo runs only if it is offered, so the test passes whether canRetreat is false or the
        // redo leaves the list empty.
        if (life.canRetreat()) {
            life.doRetreat();
        }
        assertEquals(0, life.getDrawModels().size());
    }

    // Mend ModelLifeManager.java: undo of a zoom step cut short at the bound gives back the scale before it
    @Test
    public void undoOfZoomCutAtBoundRestoresScale() {
        com.teltedor.measure.view.flat.ModelLifeManager life = new com.teltedor.measure.view.flat.ModelLifeManager();
        life.setFlatDrawModels(new com.teltedor.measure.bean.FLDrawModel());
        com.teltedor.measure.bean.FurnitureModel bed = com.teltedor.measure.bean.FurnitureModel.createModleByType(10001);
        life.addModel(bed);
        // The scale is set directly on the model, outside the manager's history, so the zoom step
        // is the only recorded change to it.
        bed.scale = 1.9f;
        life.scaleModel(bed, com.teltedor.measure.view.flat.ModelLifeManager.ZOOM_OUT);
        // The zoom-out step stops at the bound of 2, so the undo below must return exactly the 1.9
        // held before it.
        assertEquals(2f, bed.scale, 0f);
        life.doRepeal();
        assertEquals(1.9f, bed.scale, 1e-4f);
    }
}
