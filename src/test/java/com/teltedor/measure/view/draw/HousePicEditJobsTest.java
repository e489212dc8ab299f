/*
 * Drives the house photo editor end to end under Robolectric. A picture is taken through the house
 * pictures screen and its row is clicked, and HousePicEditActivity is built from the intent that
 * click started. The tests then work it with clicks and synthetic touches. The main case marks two
 * lines, one typed and one from a simulated laser reading, places a text sign, renames the picture
 * and leaves. It then reads the stored HousePicModel back through BaseDao and parses its descFile
 * to check that the name, the lines and the sign were kept.
 */
package com.teltedor.measure.view.draw;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.view.bluetooth.BluetoothJobsTest;
import com.teltedor.measure.widget.imgview.MeasureImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor: a measured line whose length is typed or taken from the laser meter, and the
 * picture's new name, kept when the editor is left.
 */
public class HousePicEditJobsTest extends AppTest {


    /**
     * Measures and lays out the view at exactly 1080 x 1600 pixels. Until this runs, a
     * RecyclerView has no child views, so getChildAt(0) would return null, and touches would land
     * on a zero-sized image.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }

    /**
     * Uses the HousePicJobsTest helpers to open the house's pictures and take one picture, so the
     * list has exactly one row to click.
     */
    private static HousePicEditActivity openEditor(String houseNo) throws Exception {
        HousePicManagerActivity pics = HousePicJobsTest.openPictures(houseNo);
        HousePicJobsTest.takePicture(pics);
        RecyclerView list = pics.findViewById(R.id.house_pic_recycle);
        layOut(list);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(pics).getNextStartedActivity();
        final HousePicEditActivity editor = Robolectric.buildActivity(HousePicEditActivity.class, intent).setup().get();
        final MeasureImageView image = editor.findViewById(R.id.img_edit);
        // The image's data model arrives later than setup, so the wait keeps the caller's
        // getDataModel() calls from seeing null.
        waitFor(() -> image.getDataModel() != null);
        // The whole decor view is laid out so that button clicks and image touches reach sized
        // views.
        layOut(editor.getWindow().getDecorView());
        return editor;
    }

    /** Draws a line on the picture with the finger, as in the "标注长度" mode. */
    private static void drawLine(MeasureImageView image) {
        // One down, two moves and an up, all at y 300 and sharing the down time t. The image
        // therefore sees a single horizontal stroke from x 100 to x 600, 500 pixels long. idle()
        // then runs whatever the gesture posted to the main looper.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 600, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 600, 300, 0));
        idle();
    }

    @Test
    public void measuredLinesTakeATypedLengthAndALaserReadingAndAreKept() throws Exception {
        HousePicEditActivity editor = openEditor("H-edit");
        MeasureImageView image = editor.findViewById(R.id.img_edit);
        EditText length = editor.findViewById(R.id.et_pic_line_input);

        // Each line needs the length-mark mode chosen before the stroke. After the first stroke,
        // exactly one entry is expected in lineArray.
        editor.findViewById(R.id.ll_mark_length).performClick();
        drawLine(image);
        assertEquals(1, image.getDataModel().lineArray.size());
        length.setText("2400");
        // Committing takes the typed "2400" from the field and stores it as the first line's
        // lineContent, 2400.
        editor.findViewById(R.id.img_pic_line_commit).performClick();
        assertEquals(2400, image.getDataModel().lineArray.get(0).lineContent);

        editor.findViewById(R.id.ll_mark_length).performClick();
        drawLine(image);
        // A meter reading of 40030 is expected to fill the length field with "4003". Committing
        // then stores 4003 on the second line, at index 1.
        BluetoothJobsTest.meterReads(40030);
        idle();
        assertEquals("4003", length.getText().toString());
        editor.findViewById(R.id.img_pic_line_commit).performClick();
        assertEquals(4003, image.getDataModel().lineArray.get(1).lineContent);

        // 标注文字: a tap places a sign, whose text is typed
        editor.findViewById(R.id.ll_mark_text).performClick();
        // A tap is a down and an up at the same point, 400,600, with no move between them, in
        // text-mark mode.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 600, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 600, 0));
        ((EditText) editor.findViewById(R.id.et_pic_text_input)).setText("插座");
        editor.findViewById(R.id.img_pic_text_commit).performClick();

        // tv_right shows the rename DialogFragment through a transaction.
        // executePendingTransactions runs it now, so findFragmentByTag does not return null.
        editor.findViewById(R.id.tv_right).performClick();
        editor.getFragmentManager().executePendingTransactions();
        DialogFragment rename = (DialogFragment) editor.getFragmentManager().findFragmentByTag("EDIT_PIC_DIALOG_FRAGMENT");
        assertNotNull(rename);
        ((EditText) rename.getDialog().findViewById(R.id.et_pic_name)).setText("客厅北墙");
        rename.getDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("客厅北墙", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        // Leaving the editor is the step that stores the edits. The row is found by editor.picNo,
        // and its descFile JSON must hold both lines and the typed sign.
        editor.onBackPressed();
        HousePicModel saved = new BaseDao<HousePicModel>().queryByEq(HousePicModel.class, "no", editor.picNo).get(0);
        assertEquals("客厅北墙", saved.picName);
        ImgMeasureModel marks = ImgMeasureModel.fromJson(saved.descFile);
        assertEquals(2, marks.lineArray.size());
        assertEquals("插座", marks.textSignArray.get(0).textContent);
    }

    @Test
    public void theMeterButtonOpensThePairingScreen() throws Exception {
        HousePicEditActivity editor = openEditor("H-meter");
        editor.findViewById(R.id.iv_bluetooth).performClick();
        assertEquals(BluetoothActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    // Mend HousePicEditActivity.java
    @Test
    public void aPictureWhoseFileIsGoneStillLeavesTheEditorUsable() throws Exception {
        // The picture file is removed between taking the picture and opening the editor. The case
        // passes once a dialog has been shown and is no longer showing, so the editor must not
        // leave its dialog up when the file is missing.
        HousePicManagerActivity pics = HousePicJobsTest.openPictures("H-gone");
        HousePicJobsTest.takePicture(pics);
        RecyclerView list = pics.findViewById(R.id.house_pic_recycle);
        layOut(list);
        // The path comes from the first adapter item's localUrl. That is the same row that is
        // clicked next.
        new java.io.File(((HousePicAdapter) list.getAdapter()).getDatas().get(0).localUrl).delete();
        list.getChildAt(0).performClick();
        Robolectric.buildActivity(HousePicEditActivity.class, shadowOf(pics).getNextStartedActivity()).setup();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
