/*
 * Drives the photo editor activity under Robolectric on generated input: first a sideways JPEG
 * with four coloured quarters, then bytes that decode to nothing. The editor loads pictures and
 * effect thumbnails in the background, so steps that depend on them go through waitFor, which runs
 * the main looper until a condition holds. Sliders are moved with synthetic touches, and colours
 * are checked at quarter centres with a tolerance for JPEG loss. The main test runs its steps in
 * sequence, each starting from the picture the previous one left; it writes
 * Crop_Activity.cropped_bitmap and reads Global.newFilterImagePath, statics shared with the
 * activity.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.crop.Crop_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The editor on a photo stored sideways (EXIF orientation 6): it shows it upright, a slider and
 * an effect change what is shown, a flip mirrors it, Crop hands over the prepared file, Back
 * closes the open panel first, and Done saves what is shown under PhotoVideoEditor/.FilterImages.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    /**
     * A 200x100 JPEG with red, green / blue, yellow quarters (top row / bottom row), tagged as
     * taken with the camera turned (orientation 6: turn 90 degrees clockwise to show).
     */
    private static File sidewaysPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(RED);
        c.drawRect(0, 0, 100, 50, p);
        p.setColor(GREEN);
        c.drawRect(100, 0, 200, 50, p);
        p.setColor(BLUE);
        c.drawRect(0, 50, 100, 100, p);
        p.setColor(YELLOW);
        c.drawRect(100, 50, 200, 100, p);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sideways.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 is lossy, so later reads are compared within a tolerance, not
            // exactly.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The tag is added to the finished file; the pixels stay stored sideways and only the tag
        // says to turn them.
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Reads the tag back through a fresh ExifInterface, so a fixture that failed to save fails
        // here rather than as a wrong colour later.
        assertEquals(6, new ExifInterface(f.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
        return f;
    }

    /**
     * Lets the main looper and the app's background tasks run until cond holds.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, about five seconds plus the work done while
        // idling; the sleep gives background threads time to finish.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs results posted during the last round before the final check, which
        // fails the test if time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    private static Bitmap shown(ImageView view) {
        // Null when nothing is shown or the drawable holds no bitmap, which the undecodable-photo
        // test relies on.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static void assertColor(int expected, int actual) {
        // Sum of the channel differences, alpha ignored: (240,10,5) against red gives 15 + 10 + 5
        // = 30, under the 60 allowed.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected %08x, got %08x", expected, actual), d < 60);
    }

    /**
     * The quarters of a 100x200 picture, at the middle of each: top left, top right, bottom
     * left, bottom right.
     */
    private static void assertQuarters(Bitmap b, int tl, int tr, int bl, int br) {
        // Only a picture turned to 100 x 200 passes, since the stored one is 200 x 100; each
        // sample sits at the centre of a 50 x 100 quarter.
        assertEquals(100, b.getWidth());
        assertEquals(200, b.getHeight());
        assertColor(tl, b.getPixel(25, 50));
        assertColor(tr, b.getPixel(75, 50));
        assertColor(bl, b.getPixel(25, 150));
        assertColor(br, b.getPixel(75, 150));
    }

    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void editsAndSavesWhatIsShown() throws Exception {
        File photo = sidewaysPhoto();
        // Cleared so the wait after Done only passes on a path this run publishes.
        Global.newFilterImagePath = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("edit_image", photo.getAbsolutePath());
        // setup runs create, start and resume; the photo and the thumbnails then load off the main
        // thread, hence the wait below.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView shownView = activity.findViewById(R.id.gal_img);
        RecyclerView effects = activity.findViewById(R.id.effect_recycler);
        waitFor(() -> shown(shownView) != null && effects.getAdapter().getItemCount() == 16);

        // Upright: the left column of the stored picture is now the top row.
        Bitmap upright = shown(shownView);
        // Turning clockwise brings the stored bottom-left corner to the top left, so the stored
        // left column, red over blue, becomes the top row blue then red.
        assertQuarters(upright, BLUE, RED, YELLOW, GREEN);

        // Enhance, Brightness, drag the slider to its right end: everything gets lighter.
        activity.findViewById(R.id.enhance).performClick();
        activity.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.brightness_layout).getVisibility());
        View brightness = activity.findViewById(R.id.brightness_seekbar);
        assertTrue(brightness.getWidth() > 0);
        // From the middle to the right end; the assertion below shows the right end is the bar's
        // 100.
        drag(brightness, brightness.getWidth() / 2f, brightness.getWidth());
        assertEquals(100, ((IndicatorSeekBar) brightness).getProgress());
        // Each quarter with 100 added per channel and clamped at 255: blue (0,0,255) becomes
        // (100,100,255), yellow (255,255,0) becomes (255,255,100).
        assertQuarters(shown(shownView), Color.rgb(100, 100, 255), Color.rgb(255, 100, 100),
                Color.rgb(255, 255, 100), Color.rgb(100, 255, 100));

        // Back closes the slider first, then the Enhance panel.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.brightness_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enhance_layout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.enhance_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomlayout).getVisibility());

        // Effects: 16 thumbnails; the fourth (invert) shows the photo inverted.
        activity.findViewById(R.id.add_effects).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effect_layout).getVisibility());
        // Idling lets the RecyclerView lay out its items; before that the view holder looked up
        // below can be null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder thumb = effects.findViewHolderForAdapterPosition(3);
        assertNotNull(thumb);
        // Kept so the wait can notice a different bitmap object arriving; the comparison is by
        // reference.
        Bitmap lighter = shown(shownView);
        thumb.itemView.findViewById(R.id.effect_image).performClick();
        waitFor(() -> shown(shownView) != lighter);
        // These are the inverses of the upright quarters, not of the lightened ones: lightened
        // blue inverted would be (155,155,0), too far from yellow, so the effect starts from the
        // photo without the brightness change.
        assertQuarters(shown(shownView), YELLOW, Color.CYAN, BLUE, Color.MAGENTA);

        // Crop gets the upright file prepared from the photo; its result is then shown.
        activity.findViewById(R.id.crop_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop_Activity.class.getName(), crop.intent.getComponent().getClassName());
        // The file named by the imageuri extra already holds the turned picture, so the turn is
        // applied before Crop receives it.
        assertQuarters(BitmapFactory.decodeFile(crop.intent.getStringExtra("imageuri")), BLUE, RED, YELLOW, GREEN);
        // The result travels in this static field, and the data Intent passed back is empty; here
        // it is the upright top half, blue then red.
        Crop_Activity.cropped_bitmap = Bitmap.createBitmap(upright, 0, 0, 100, 100);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Crop_Activity.cropped_bitmap, shown(shownView));

        // Flip, Horizontal: the cropped top half (blue, red) mirrored to (red, blue).
        activity.findViewById(R.id.flip_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fliplayout).getVisibility());
        activity.findViewById(R.id.hor_flip).performClick();
        Bitmap flipped = shown(shownView);
        assertColor(RED, flipped.getPixel(25, 50));
        assertColor(BLUE, flipped.getPixel(75, 50));

        // Done saves the picture area as shown and publishes the path.
        shadowOf(Looper.getMainLooper()).idle();
        Matrix toView = shownView.getImageMatrix();
        activity.findViewById(R.id.done_main).performClick();
        // The save runs in the background; the wait needs both the published path and the activity
        // finishing.
        waitFor(() -> !Global.newFilterImagePath.isEmpty() && activity.isFinishing());
        File saved = new File(Global.newFilterImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoVideoEditor/.FilterImages"),
                saved.getParentFile());
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        View area = activity.findViewById(R.id.image_layout);
        assertEquals(area.getWidth(), file.getWidth());
        assertEquals(area.getWidth(), area.getHeight());
        // Bitmap coordinates of the flipped picture's red and blue samples, mapped through the
        // ImageView's matrix into view coordinates; the file is read there, which takes its pixels
        // to line up with the view's.
        float[] points = {25, 50, 75, 50};
        toView.mapPoints(points);
        assertColor(RED, file.getPixel((int) points[0], (int) points[1]));
        assertColor(BLUE, file.getPixel((int) points[2], (int) points[3]));
    }

    /** A photo that can't be decoded: the editor opens empty, and Saturation and Tint leave it so. */
    @Test
    public void undecodablePhotoOpensEmptyAndTheSlidersKeepItSo() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.jpg");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("edit_image", bad.getAbsolutePath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // the load and the thumbnails run one after the other on the serial executor: this waits behind them
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        // Five seconds at most; failing here means the queued tasks never finished.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.enhance).performClick();
        // Each pair is a button that opens a slider and that slider's bar; the drag goes from its
        // middle to its right end.
        for (int[] ids : new int[][]{{R.id.saturation, R.id.saturation_seekbar}, {R.id.tint, R.id.tint_seekbar}}) {
            activity.findViewById(ids[0]).performClick();
            View bar = activity.findViewById(ids[1]);
            drag(bar, bar.getWidth() / 2f, bar.getWidth());
        }
        // With no picture loaded, neither slider may put a bitmap into the view.
        assertNull(shown(activity.findViewById(R.id.gal_img)));
    }
}
