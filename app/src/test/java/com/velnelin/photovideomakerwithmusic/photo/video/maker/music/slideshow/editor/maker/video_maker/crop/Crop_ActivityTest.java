/*
 * Tests Crop_Activity and CropImageView on a picture with a known split. Setup writes a 200x100
 * PNG, red for x 0..99 and blue for x 100..199, opens the screen on its path and clears the static
 * result. Each test then works the screen or the mapping and reads pixel colours from the returned
 * bitmap, so any mix-up of columns or sides shows as a wrong colour.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen on a 200x100 picture whose left half is red and right half blue. */
@RunWith(RobolectricTestRunner.class)
public class Crop_ActivityTest {

    private static final int W = 200, H = 100;
    private Crop_Activity activity;
    private CropImageView cropView;

    @Before
    public void openScreen() throws Exception {
        Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, W / 2, H, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(W / 2, 0, W, H, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra carries a file path, under the key "imageuri".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Crop_Activity.class)
                .putExtra("imageuri", file.getAbsolutePath());
        activity = Robolectric.buildActivity(Crop_Activity.class, intent).setup().get();
        // Runs work the screen posted while loading, so the view has its picture and size before
        // any test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        cropView = activity.findViewById(R.id.cropImageView);
        // Cleared after setup, so the bitmap read later can only come from this test's Done click.
        Crop_Activity.cropped_bitmap = null;
    }

    @Test
    public void draggingTheRightEdgeThenDoneReturnsTheFramedPart() {
        assertTrue(cropView.getWidth() > 0 && cropView.getHeight() > 0);
        // the picture fitted and centred in the view
        float scale = Math.min(cropView.getWidth() / (float) W, cropView.getHeight() / (float) H);
        // The fit the view is expected to use: the smaller ratio, with the leftover space split
        // evenly on the other axis.
        float left = (cropView.getWidth() - W * scale) / 2f;
        float top = (cropView.getHeight() - H * scale) / 2f;
        // Middle height of the picture, so the drag grabs the right edge away from the corners.
        // Every drag point is a picture coordinate times scale, plus the offset.
        float y = top + H / 2f * scale;
        // the frame starts on the whole picture: its right edge goes from x 200 to x 150
        drag(cropView, left + W * scale, y, left + 150 * scale, y);

        activity.findViewById(R.id.buttonDone).performClick();

        Bitmap crop = Crop_Activity.cropped_bitmap;
        // The frame now covers x 0..149 at full height, so red ends at column 99 and blue starts
        // at 100.
        assertEquals(150, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(0, 0));
        assertEquals(Color.RED, crop.getPixel(99, 99));
        assertEquals(Color.BLUE, crop.getPixel(100, 0));
        assertEquals(Color.BLUE, crop.getPixel(149, 99));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateThenDoneReturnsThePictureTurned() {
        activity.findViewById(R.id.buttonRotateLeft).performClick();
        activity.findViewById(R.id.buttonDone).performClick();

        Bitmap crop = Crop_Activity.cropped_bitmap;
        // A quarter turn swaps the sides, so 200x100 becomes 100x200.
        assertEquals(100, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // turned clockwise: the left (red) half is now on top
        assertEquals(Color.RED, crop.getPixel(0, 0));
        assertEquals(Color.RED, crop.getPixel(99, 99));
        assertEquals(Color.BLUE, crop.getPixel(0, 100));
        assertEquals(Color.BLUE, crop.getPixel(99, 199));
    }

    @Test
    public void cropArithmetic() {
        // a 200x100 picture in a 320x400 view: scale 1.6, centred vertically
        CropImageView.Mapping m = new CropImageView.Mapping(320, 400, 200, 100);
        // min(320/200, 400/100) = min(1.6, 4) = 1.6, so the picture is shown 320x160.
        assertEquals(1.6f, m.scale, 1e-4);
        assertEquals(0f, m.left, 1e-4);
        // Centred vertically: (400 - 160) / 2 = 120. The picture fills the width, so left is 0.
        assertEquals(120f, m.top, 1e-4);
        // View x 240 → (240 - 0) / 1.6 = 150, and view y 200 → (200 - 120) / 1.6 = 50.
        assertEquals(150f, m.toBitmapX(240), 1e-3);
        assertEquals(50f, m.toBitmapY(200), 1e-3);
        // The bitmap rect 50..150 by 0..100 maps to 80..240 and 120..280 in view coordinates.
        // Below, sourceRect rounds 49.6 to 50 and 150.4 to 150, and clamps -2 and 100.3 to 0 and
        // 100.
        assertEquals(new RectF(80, 120, 240, 280), m.toView(new RectF(50, 0, 150, 100)));
        // a frame rounds to whole source pixels and stays inside the picture
        assertEquals(new Rect(50, 0, 150, 100), CropImageView.sourceRect(new RectF(49.6f, -2f, 150.4f, 100.3f), 200, 100));
        // SQUARE starts on the largest centred square
        cropView.setCropMode(CropImageView.CropMode.SQUARE);
        // The largest centred square of 200x100 is 100x100 at x 50..149. Square column 49 is
        // picture column 99 (red), and column 50 is picture column 100 (blue).
        Bitmap square = cropView.getCroppedBitmap();
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertEquals(Color.RED, square.getPixel(49, 50));
        assertEquals(Color.BLUE, square.getPixel(50, 50));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // One gesture: a down, a move to the midpoint, a move to the end and an up, 10 ms apart
        // and sharing one down time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
