/*
 * Tests the house pictures screen, which is reached from the sketch's menu item 9, against the
 * fake measuring server held in AppTest's server. The cases cover a taken picture stored locally,
 * synced as a scene carrying the house number and a picUrl under the server's base URL, and then
 * deleted there; a sync with no server listening, which leaves the row marked modified; and
 * deleting picture 17 while picture 7 is kept. openPictures and takePicture are package-visible so
 * that HousePicEditJobsTest can reuse them. Every access here to server.state locks on it.
 */
package com.teltedor.measure.view.draw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.data.BaseDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * House photos, opened from the drawing's menu (item 9) for the house number.
 */
public class HousePicJobsTest extends AppTest {


    /**
     * Returns a deep copy made under the lock, so callers can read the scene list after the lock
     * is released without seeing later server changes.
     */
    private static JsonArray scenes() {
        synchronized (server.state) {
            return server.state.getAsJsonObject("measure").getAsJsonArray("scenes").deepCopy();
        }
    }

    /**
     * Starts a drawing for the house number through MeasureApi and builds SketchActivity from
     * SketchJobsTest.started. It then picks menu item 9 and builds the pictures activity from the
     * intent that item started.
     */
    static HousePicManagerActivity openPictures(String houseNo) {
        Application app = RuntimeEnvironment.getApplication();
        MeasureApi.startDraw(app, houseNo);
        SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, SketchJobsTest.started(app)).setup().get();
        sketch.onWindowItemSelected(9);
        Intent intent = shadowOf(sketch).getNextStartedActivity();
        HousePicManagerActivity pics = Robolectric.buildActivity(HousePicManagerActivity.class, intent).setup().get();
        // Advances the main looper by 1100 ms of fake time, so delayed work posted during setup
        // has run before the caller inspects the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return pics;
    }

    /** Takes a picture: the camera writes a JPEG where the screen asked, then returns. */
    static void takePicture(HousePicManagerActivity pics) throws Exception {
        // The camera request is intercepted instead of launched. The test checks its action and
        // then plays the camera: it writes a 960 x 1280 JPEG at quality 80 to the EXTRA_OUTPUT
        // path. RESULT_OK is delivered with a null data intent, so the screen has only that file
        // to read the picture from.
        pics.onTakePicItemClick();
        Intent camera = shadowOf(pics).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        // try-with-resources closes the stream, so the JPEG is complete on disk before the result
        // is delivered.
        try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 80, file);
        }
        shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }

    @Test
    public void pictureTakenIsSyncedAndDeletedOnTheServer() throws Exception {
        HousePicManagerActivity pics = openPictures("H-pic");
        takePicture(pics);
        RecyclerView list = pics.findViewById(R.id.house_pic_recycle);
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter shows the picture at once, but the database row is only awaited, and exactly
        // one row is expected for the house.
        waitFor(() -> new BaseDao<HousePicModel>().queryByEq(HousePicModel.class, "houseNo", "H-pic").size() == 1);

        // tv_right_2 starts the sync. The server then holds one scene for H-pic whose picUrl
        // points at the fake server.
        pics.findViewById(R.id.tv_right_2).performClick();
        waitFor(() -> scenes().size() == 1);
        assertEquals("H-pic", scenes().get(0).getAsJsonObject().get("houseNo").getAsString());
        assertTrue(scenes().get(0).getAsJsonObject().get("picUrl").getAsString().startsWith(server.baseUrl()));

        // tv_right, then a click on the first row, then ll_house_pic_delete removes the picture.
        // The list is laid out again after tv_right so that its first child exists for the click.
        pics.findViewById(R.id.tv_right).performClick();
        idle();
        layOut(list);
        list.getChildAt(0).performClick();
        pics.findViewById(R.id.ll_house_pic_delete).performClick();
        waitFor(() -> scenes().size() == 0);
    }

    @Test
    public void syncWithoutTheServerKeepsThePictureUnsynced() throws Exception {
        HousePicManagerActivity pics = openPictures("H-offline");
        takePicture(pics);
        // nothing listens there
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        MeasureConfig.host = "http://127.0.0.1:" + closed.getLocalPort() + "/measure/";
        closed.close();
        pics.findViewById(R.id.tv_right_2).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("服务器时忙，稍后请重试"));
        // After the failed sync the row's isModify is still 1, the value this test takes as not
        // yet synced.
        assertEquals(1, new BaseDao<HousePicModel>().queryByEq(HousePicModel.class, "houseNo", "H-offline").get(0).isModify);
    }

    // Mend HousePicAdapter.java
    @Test
    public void deletingAPictureKeepsTheOneWhoseNumberIsPartOfItsNumber() {
        // the house's two pictures on the measuring server, numbered 7 and 17
        synchronized (server.state) {
            // Seeds two scenes with isModify 0, numbered 7 and 17, so that one number is contained
            // in the other. Deleting 17 must then leave 7 in place.
            for (String no : new String[]{"7", "17"}) {
                HousePicModel pic = HousePicModel.newInstance(no, "H-nos");
                pic.picUrl = server.baseUrl() + "measure/files/" + no + ".jpg";
                pic.isModify = 0;
                server.state.getAsJsonObject("measure").getAsJsonArray("scenes").add(new com.google.gson.Gson().toJsonTree(pic));
            }
        }
        try {
            HousePicManagerActivity pics = openPictures("H-nos");
            RecyclerView list = pics.findViewById(R.id.house_pic_recycle);
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            pics.findViewById(R.id.tv_right).performClick();
            idle();
            layOut(list);
            HousePicAdapter adapter = (HousePicAdapter) list.getAdapter();
            // The adapter's order is not assumed: the row index is chosen by which position holds
            // number 17.
            list.getChildAt("17".equals(adapter.getDatas().get(0).no) ? 0 : 1).performClick();
            pics.findViewById(R.id.ll_house_pic_delete).performClick();
            waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("删除成功"));
            assertEquals(1, adapter.getItemCount());
            assertEquals("7", adapter.getDatas().get(0).no);
        } finally {
            // the server keeps picture 7; other cases here count the server's pictures
            synchronized (server.state) {
                // removeIf on Gson's asList() view changes the JsonArray itself, dropping every
                // H-nos scene, including the kept picture 7.
                server.state.getAsJsonObject("measure").getAsJsonArray("scenes").asList()
                        .removeIf(e -> "H-nos".equals(e.getAsJsonObject().get("houseNo").getAsString()));
            }
        }
    }
}
