package com.jalnolio.c;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalnolio.c.view.activity.AdvertActivity;
import com.jalnolio.c.view.activity.GuideActivity;
import com.jalnolio.c.view.activity.LoadingActivity;
import com.jalnolio.c.view.activity.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the manifest's launcher activity against the stand-in server and
 * follows it (the guide on a first run, then the main tabs with the advert on top), saving a PNG
 * of each screen under the "screens.dir" property (target/screens). With
 * -Drobolectric.graphicsMode=NATIVE the PNGs show the drawn screens.
 */
public class AppStart extends AppTest {

    @Test
    public void startFollowsSplashGuideTabsAndAdvert() throws IOException {
        Activity loading = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoadingActivity.class));
        Intent next = awaitStarted(loading);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = launch(next);
        guide.findViewById(R.id.btnGuideStart).performClick();
        next = awaitStarted(guide);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        launch(next);

        // the next start: the guide has been seen, so the splash waits for system init
        loading = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoadingActivity.class));
        Intent first = awaitStarted(loading);
        Intent second = shadowOf(loading).getNextStartedActivity();
        boolean tabFirst = TabActivity.class.getName().equals(first.getComponent().getClassName());
        Intent tab = tabFirst ? first : second;
        Intent advert = tabFirst ? second : first;
        assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
        launch(tab);
        Activity advertActivity = launch(advert);
        // the advert (the server's loading advert of the selected city) is on screen
        assertNotNull(advertActivity.findViewById(R.id.img_advert));
    }

    static Intent awaitStarted(final Activity activity) {
        waitWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the intent's activity, lets it settle, saves its PNG and prints its class. */
    static Activity launch(Intent intent) throws IOException {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        save(activity);
        idle();
        return activity;
    }

    static void save(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
