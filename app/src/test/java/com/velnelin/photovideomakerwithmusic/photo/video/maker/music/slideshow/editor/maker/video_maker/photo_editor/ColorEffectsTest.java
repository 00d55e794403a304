/*
 * Runs each of the 16 effects of ColorEffects.coloreffects on an eight-pixel, one-row palette
 * bitmap. effect checks that each call returns a new bitmap of the same size and leaves the source
 * pixels untouched. It then hands back the result's pixels, which the tests compare against each
 * other and against per-pixel formulas.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 16 colour effects: each is a new picture, 0 is the original, no two look alike, and the
 * plain ones do what their names say.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorEffectsTest {
    /**
     * Primaries, two mixed colours, mid grey, white and black, so each channel takes both high and
     * low values.
     */
    private static final int[] PALETTE = {Color.RED, Color.GREEN, Color.BLUE, Color.rgb(200, 120, 40),
            Color.rgb(30, 60, 90), Color.rgb(128, 128, 128), Color.WHITE, Color.BLACK};

    private static Bitmap palette() {
        Bitmap b = Bitmap.createBitmap(PALETTE.length, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(PALETTE, 0, PALETTE.length, 0, 0, PALETTE.length, 1);
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static int[] effect(int index) {
        Bitmap src = palette();
        Bitmap out = ColorEffects.coloreffects(index, src);
        assertNotSame(src, out);
        assertArrayEquals("the source stays as it was", PALETTE, pixels(src));
        assertEquals(src.getWidth(), out.getWidth());
        assertEquals(src.getHeight(), out.getHeight());
        return pixels(out);
    }

    /**
     * Returns the largest difference in any red, green or blue channel at any pixel; alpha is
     * ignored.
     */
    private static int largestChannelDifference(int[] a, int[] b) {
        int max = 0;
        for (int i = 0; i < a.length; i++) {
            max = Math.max(max, Math.abs(Color.red(a[i]) - Color.red(b[i])));
            max = Math.max(max, Math.abs(Color.green(a[i]) - Color.green(b[i])));
            max = Math.max(max, Math.abs(Color.blue(a[i]) - Color.blue(b[i])));
        }
        return max;
    }

    @Test
    public void sixteenEffectsAllVisiblyDifferent() {
        int[][] results = new int[16][];
        for (int i = 0; i < 16; i++) {
            results[i] = effect(i);
        }
        assertArrayEquals("effect 0 is the original", PALETTE, results[0]);
        // All 120 pairs must differ by at least 30 in some channel at some pixel.
        for (int i = 0; i < 16; i++) {
            for (int j = i + 1; j < 16; j++) {
                assertTrue("effects " + i + " and " + j + " look alike",
                        largestChannelDifference(results[i], results[j]) >= 30);
            }
        }
    }

    @Test
    public void grayscaleInvertAndSwapDoWhatTheySay() {
        int[] gray = effect(1);
        int[] inverted = effect(3);
        int[] swapped = effect(7);
        for (int i = 0; i < PALETTE.length; i++) {
            int c = PALETTE[i];
            // Weighted luma, rounded. For rgb(200, 120, 40) it is 60 + 70.8 + 4.4 = 135.2, so 135,
            // with a tolerance of 1 per channel.
            int luma = Math.round(0.30f * Color.red(c) + 0.59f * Color.green(c) + 0.11f * Color.blue(c));
            assertEquals(luma, Color.red(gray[i]), 1);
            assertEquals(luma, Color.green(gray[i]), 1);
            assertEquals(luma, Color.blue(gray[i]), 1);
            // Inversion is checked exactly and as opaque, since Color.rgb sets alpha to 255; red
            // becomes cyan.
            assertEquals(Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)), inverted[i]);
            // Effect 7 exchanges red and blue, so rgb(200, 120, 40) becomes rgb(40, 120, 200).
            assertEquals(Color.rgb(Color.blue(c), Color.green(c), Color.red(c)), swapped[i]);
        }
    }
}
