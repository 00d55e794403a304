/*
 * Feeds one-pixel bitmaps to the editor's brightness, contrast and tint methods and checks the
 * pixel that comes back, channel by channel within a small tolerance, except grays, which must
 * come back exactly.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's slider math on single pixels: brightness adds and clamps, contrast keeps the middle
 * level, tint turns the hue but never the grays.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderColorMathTest {
    /**
     * The activity is built but no lifecycle step runs; only its bitmap methods are called.
     */
    private final PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class).get();

    private static Bitmap pixel(int color) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, color);
        return b;
    }

    private static void assertRgb(int r, int g, int b, int actual, int tolerance) {
        assertEquals("red of " + Integer.toHexString(actual), r, Color.red(actual), tolerance);
        assertEquals("green of " + Integer.toHexString(actual), g, Color.green(actual), tolerance);
        assertEquals("blue of " + Integer.toHexString(actual), b, Color.blue(actual), tolerance);
    }

    @Test
    public void brightnessAddsAndClamps() {
        // 200 + 40 = 240, 230 + 40 = 270 clamped to 255, 20 + 40 = 60; with -40 the blue 20 goes
        // to -20, clamped to 0.
        assertRgb(240, 255, 60, editor.changeBitmapBrightness(pixel(Color.rgb(200, 230, 20)), 40).getPixel(0, 0), 1);
        assertRgb(160, 190, 0, editor.changeBitmapBrightness(pixel(Color.rgb(200, 230, 20)), -40).getPixel(0, 0), 1);
    }

    @Test
    public void contrastStretchesAroundTheMiddle() {
        assertRgb(100, 200, 128, editor.changeBitmapContrast(pixel(Color.rgb(100, 200, 128)), 0).getPixel(0, 0), 1);
        // At 1 the distance from 128 doubles: 100 is 28 below and becomes 72, 200 is 72 above and
        // would be 328, clamped to 255; 128 stays.
        assertRgb(72, 255, 128, editor.changeBitmapContrast(pixel(Color.rgb(100, 200, 128)), 1).getPixel(0, 0), 1);
    }

    @Test
    public void tintTurnsColoursButKeepsGrays() {
        for (int angle = 0; angle < 360; angle += 45) {
            for (int level : new int[]{0, 37, 128, 255}) {
                // Exact equality: a gray must survive every angle from 0 to 315 in 45 degree
                // steps, black and white included.
                assertEquals(Color.rgb(level, level, level),
                        editor.applyTintEffect(pixel(Color.rgb(level, level, level)), angle).getPixel(0, 0));
            }
        }
        assertRgb(200, 50, 50, editor.applyTintEffect(pixel(Color.rgb(200, 50, 50)), 0).getPixel(0, 0), 2);
        // Half a turn: red goes to its opposite, cyan, around the same luma.
        assertRgb(0, 140, 140, editor.applyTintEffect(pixel(Color.rgb(200, 50, 50)), 180).getPixel(0, 0), 2);
    }
}
