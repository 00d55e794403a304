/*
 * Walks the app screen by screen under Robolectric. It resolves the launcher activity, builds and
 * shows it, waits, and captures the window as a PNG. It then follows whatever activity that screen
 * started, until a screen starts none. Every wait runs on the main looper's fake clock, so no real
 * time passes.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): plays the device. It opens the manifest's launcher activity,
 * lets time pass as a device would, opens each screen the app starts, and saves a PNG of every
 * screen it reached to target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system property "screens" overrides the output folder.
        File screens = new File(System.getProperty("screens", "target/screens"));
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest must declare a launcher activity for this package; otherwise launcher is
        // null and the next line throws.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, launcher.activityInfo.name));
        // The counter numbers the files in the order the screens were reached, e.g.
        // 1-SplashScreenActivity.png.
        for (int screen = 1; intent != null; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and becoming visible, so it
            // has a laid-out window to capture.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // 1.5 s of posted work runs before the capture, so the picture shows the screen after
            // its first delayed updates.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            File png = new File(screens, screen + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Screen " + screen + ": " + type.getSimpleName() + " -> " + png.getAbsolutePath());
            // the splash waits before it hands over: let the device's clock run on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Only the first activity a screen started is followed, and null ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View view, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size, which must be above zero for
        // createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
