/*
 * Checks every mask effect in ThemesMasking on a 90 by 60 frame by summing its alpha, frame by
 * frame, and checks that reinitRect changes what the random-rectangle mask draws.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThemesMaskingTest {
    private static final int W = 90;
    private static final int H = 60;

    /** The sum of the mask's alpha over all its pixels. */
    private static long coverage(Bitmap mask) {
        int[] pixels = new int[W * H];
        mask.getPixels(pixels, 0, W, 0, 0, W, H);
        long sum = 0;
        for (int pixel : pixels) {
            // The unsigned shift takes the top byte, the alpha, as a value from 0 to 255.
            sum += pixel >>> 24;
        }
        return sum;
    }

    @Test
    public void everyMaskGrowsFromNothingToFull() {
        // The assertion pins the casted ANIMATED_FRAME to 22, so frames run from 0 to 21.
        int last = (int) ThemesMasking.ANIMATED_FRAME - 1;
        assertEquals(21, last);
        // A fully opaque mask sums to 255 × 90 × 60 = 1,377,000.
        long full = 255L * W * H;
        for (ThemesMasking.EFFECT effect : ThemesMasking.EFFECT.values()) {
            Bitmap mask = effect.getMask(W, H, 0);
            assertEquals(effect + " size", W, mask.getWidth());
            assertEquals(effect + " size", H, mask.getHeight());
            assertEquals(effect + " frame 0 is transparent", 0, coverage(mask));
            assertEquals(effect + " last frame is opaque", full, coverage(effect.getMask(W, H, last)));

            long previous = 0;
            Set<Long> distinct = new HashSet<>();
            // Frames 1 to 20 must never shrink and never be empty, and at least 8 of those 20 sums
            // must differ.
            for (int frame = 1; frame < last; frame++) {
                long covered = coverage(effect.getMask(W, H, frame));
                assertTrue(effect + " frame " + frame + " does not shrink", covered >= previous);
                assertTrue(effect + " frame " + frame + " shows something", covered > 0);
                distinct.add(covered);
                previous = covered;
            }
            // Frame 10 must be neither empty nor full.
            long middle = coverage(effect.getMask(W, H, last / 2));
            assertTrue(effect + " middle frame is partial", middle > 0 && middle < full);
            assertTrue(effect + " grows step by step", distinct.size() >= 8);
        }
    }

    @Test
    public void reintRectDrawsNewRectangles() {
        Bitmap before = ThemesMasking.EFFECT.RECT_RANDOM.getMask(W, H, 10);
        // Frame 10 is drawn before and after the call; sameAs compares pixels, so the two masks
        // must differ.
        ThemesMasking.reinitRect();
        Bitmap after = ThemesMasking.EFFECT.RECT_RANDOM.getMask(W, H, 10);
        assertTrue(!before.sameAs(after));
        assertNotEquals(0, coverage(after));
    }
}
