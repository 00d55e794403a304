/*
 * Fills the application's selection with four solid-colour photos of different shapes, runs the
 * frame-making service for a chosen theme, and inspects the frame files it lists in the
 * application's videoImages. Each run sets the static MyApplication.selectedTheme, which tearDown
 * puts back, and makeFrames copies the list so two runs in one test can be compared. Frames are
 * checked for size and for colour at the centre and near the corners, and midway frames show how
 * far a transition has got.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.THEMES;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Create_Images_ServiceTest {
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private MyApplication app;

    @Before
    public void setUp() throws IOException {
        app = MyApplication.getInstance();
        // The selection lives on the application object; clearing it first leaves exactly these
        // four photos, in this order.
        app.removeAllSelectedImages();
        File dir = app.getCacheDir();
        for (int i = 0; i < COLOURS.length; i++) {
            // photos of different shapes, so the fit and the crop are both used
            Bitmap photo = Bitmap.createBitmap(400 + 100 * i, 500 - 50 * i, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLOURS[i]);
            File file = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ImageData data = new ImageData();
            data.setImagePath(file.getAbsolutePath());
            app.addSelectedImage(data);
        }
    }

    @After
    public void tearDown() {
        // selectedTheme is static, so a theme left by one test would otherwise carry into the
        // next.
        MyApplication.selectedTheme = THEMES.Shine;
    }

    /**
     * Runs the service for the theme and returns a copy of the frame list it made. As on a device,
     * onStartCommand hands the intent to the service's worker thread (Robolectric's own
     * startCommand would handle it on the main thread, where Glide refuses to clear its cache);
     * idling that thread's looper waits until the intent is handled.
     */
    private ArrayList<String> makeFrames(THEMES theme) {
        MyApplication.selectedTheme = theme;
        Intent intent = new Intent(app, Create_Images_Service.class)
                .putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, app.getCurrentTheme());
        Create_Images_Service service = Robolectric.buildIntentService(Create_Images_Service.class, intent)
                .create().get();
        service.onStartCommand(intent, 0, 1);
        // IntentService's private field holding its worker looper, read by reflection.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
        // A copy, so a later run that changes the application's list leaves this result as it was.
        return new ArrayList<>(app.videoImages);
    }

    private static void assertColour(String what, int expected, int actual) {
        int diff = Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // Sum of channel differences under 40; the message masks off alpha and prints six hex
        // digits.
        assertTrue(what + String.format(": expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), diff < 40);
    }

    /** Checks the centre and the four corners of the frame. */
    private static void assertFrame(String what, String path, int colour) {
        Bitmap frame = BitmapFactory.decodeFile(path);
        assertEquals(MyApplication.VIDEO_WIDTH, frame.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, frame.getHeight());
        // Samples at width - 3 and height - 3 sit 2 px in from the last column and row, just as 2
        // is from the first.
        int w = frame.getWidth() - 3, h = frame.getHeight() - 3;
        int[][] points = {{w / 2, h / 2}, {2, 2}, {w, 2}, {2, h}, {w, h}};
        for (int[] p : points) {
            assertColour(what + " at " + p[0] + "," + p[1], colour, frame.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void makesThirtyFramesPerTransitionFromOnePhotoToTheNext() {
        ArrayList<String> frames = makeFrames(THEMES.CIRCLE_IN);

        // Four photos give three transitions, from each photo to the next, of 30 frames each.
        assertEquals(3 * 30, frames.size());
        assertTrue(Create_Images_Service.isImageComplete);
        for (int t = 0; t < 3; t++) {
            // Frame 30t opens transition t on photo t alone; frame 30t + 29 ends it on photo t + 1
            // alone, corners included.
            assertFrame("transition " + t + " first frame", frames.get(t * 30), COLOURS[t]);
            assertFrame("transition " + t + " last frame", frames.get(t * 30 + 29), COLOURS[t + 1]);
        }
        // midway the circle of photo 2 has grown in the centre while the corners still show photo 1
        Bitmap middle = BitmapFactory.decodeFile(frames.get(10));
        // Frame 10 of the first transition is a third of the way through it.
        assertColour("middle frame centre", COLOURS[1], middle.getPixel(360, 360));
        assertColour("middle frame corner", COLOURS[0], middle.getPixel(2, 2));
    }

    @Test
    public void anotherThemeGivesDifferentFrames() {
        ArrayList<String> circle = makeFrames(THEMES.CIRCLE_IN);
        ArrayList<String> door = makeFrames(THEMES.OPEN_DOOR);
        assertEquals(90, door.size());

        int differing = 0;
        // Frames 3 to 19 of the first transition, 17 in all, and every one must differ between the
        // two themes.
        for (int frame = 3; frame < 20; frame++) {
            if (!BitmapFactory.decodeFile(circle.get(frame)).sameAs(BitmapFactory.decodeFile(door.get(frame)))) {
                differing++;
            }
        }
        assertEquals(17, differing);
        // the door opens from the middle: midway the top centre already shows photo 2, the left edge photo 1
        Bitmap middle = BitmapFactory.decodeFile(door.get(10));
        assertColour("door top centre", COLOURS[1], middle.getPixel(360, 2));
        assertColour("door left edge", COLOURS[0], middle.getPixel(2, 360));
    }
}
