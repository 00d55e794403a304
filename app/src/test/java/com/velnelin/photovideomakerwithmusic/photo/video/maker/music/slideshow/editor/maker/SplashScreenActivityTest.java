/*
 * Drives the start of the app on the main looper's fake clock. At 2 s nothing may have started,
 * and a receiver for ACTION_CLOSE_SYSTEM_DIALOGS must be registered. By 4.5 s the home screen must
 * have been started, the splash must be finishing, and the receiver must be gone. The home screen
 * is then built from that intent and its create button clicked.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/**
 * Starting the app: the splash hands over to the home screen after its delay (no ad ever loads),
 * and the home screen's button opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashOpensHomeAndHomeOpensGallery() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Used only to ask whether any receiver would take this broadcast, the one sent when the
        // home key closes system dialogs.
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 2000 ms is below both delays, so no activity may have been started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(app.hasReceiverForIntent(homeKey));

        // past the longest delay (4000 ms online, 2200 ms offline)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity_main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The receiver must be unregistered by the time the splash hands over.
        assertFalse(app.hasReceiverForIntent(homeKey));

        // Built from the intent the splash sent, so the home screen gets the same extras it would
        // on a device.
        StartActivity_main home = Robolectric.buildActivity(StartActivity_main.class, next).setup().get();
        home.findViewById(R.id.create_video_button).performClick();
        // The click must start the gallery directly, with no screen in between.
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }
}
