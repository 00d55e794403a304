/*
 * Applies one of sixteen fixed colour matrices to a picture by drawing the picture through a
 * ColorMatrixColorFilter onto a fresh bitmap of the same size. coloreffects looks up the matrix by
 * index in EFFECTS, wraps it in a Paint and makes one drawBitmap call. Nothing is cached, so every
 * call allocates a full-size bitmap and leaves the source untouched. Each output channel is its
 * row's weighted sum of the input channels plus the offset, clamped to 0..255 by the filter.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The 16 colour effects of the editor's Effects panel, index 0 to 15. Each one is a 4x5 colour
 * matrix (rows R, G, B, A; columns r, g, b, a, offset in 0..255 units) drawn over the source.
 */
public class ColorEffects {
    /**
     * One matrix per effect, in the order of the thumbnails. Alpha passes through in every one.
     */
    private static final float[][] EFFECTS = {
            // 0 original
            {1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0},
            // 1 grayscale (luma weights 0.30, 0.59, 0.11)
            {0.30f, 0.59f, 0.11f, 0, 0,
                    0.30f, 0.59f, 0.11f, 0, 0,
                    0.30f, 0.59f, 0.11f, 0, 0,
                    0, 0, 0, 1, 0},
            // 2 sepia
            {0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0},
            // 3 invert
            {-1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0},
            // 4 red tint
            {1, 0, 0, 0, 60,
                    0, 0.8f, 0, 0, 0,
                    0, 0, 0.8f, 0, 0,
                    0, 0, 0, 1, 0},
            // 5 green tint
            {0.8f, 0, 0, 0, 0,
                    0, 1, 0, 0, 60,
                    0, 0, 0.8f, 0, 0,
                    0, 0, 0, 1, 0},
            // 6 blue tint
            {0.8f, 0, 0, 0, 0,
                    0, 0.8f, 0, 0, 0,
                    0, 0, 1, 0, 60,
                    0, 0, 0, 1, 0},
            // 7 red and blue swapped
            {0, 0, 1, 0, 0,
                    0, 1, 0, 0, 0,
                    1, 0, 0, 0, 0,
                    0, 0, 0, 1, 0},
            // 8 channels turned round: red from green, green from blue, blue from red
            {0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    1, 0, 0, 0, 0,
                    0, 0, 0, 1, 0},
            // 9 strong contrast (x1.6 around the middle level)
            {1.6f, 0, 0, 0, -76.5f,
                    0, 1.6f, 0, 0, -76.5f,
                    0, 0, 1.6f, 0, -76.5f,
                    0, 0, 0, 1, 0},
            // 10 faded: low contrast, lifted blacks
            {0.6f, 0, 0, 0, 70,
                    0, 0.6f, 0, 0, 70,
                    0, 0, 0.6f, 0, 70,
                    0, 0, 0, 1, 0},
            // 11 warm
            {1.2f, 0, 0, 0, 20,
                    0, 1.05f, 0, 0, 0,
                    0, 0, 0.7f, 0, 0,
                    0, 0, 0, 1, 0},
            // 12 cool
            {0.7f, 0, 0, 0, 0,
                    0, 1.05f, 0, 0, 0,
                    0, 0, 1.2f, 0, 20,
                    0, 0, 0, 1, 0},
            // 13 polaroid
            {1.438f, -0.062f, -0.062f, 0, -7.65f,
                    -0.122f, 1.378f, -0.122f, 0, 12.75f,
                    -0.016f, -0.016f, 1.483f, 0, -5.1f,
                    0, 0, 0, 1, 0},
            // 14 black and white, hard (grayscale x2 around the middle level)
            {0.60f, 1.18f, 0.22f, 0, -127.5f,
                    0.60f, 1.18f, 0.22f, 0, -127.5f,
                    0.60f, 1.18f, 0.22f, 0, -127.5f,
                    0, 0, 0, 1, 0},
            // 15 purple duotone: dark violet shadows, pink highlights
            {0.30f, 0.59f, 0.11f, 0, 60,
                    0.15f, 0.30f, 0.05f, 0, 0,
                    0.30f, 0.59f, 0.11f, 0, 90,
                    0, 0, 0, 1, 0},
    };

    /**
     * Returns a new ARGB_8888 bitmap of src with effect index (0 to 15) applied; src is left as
     * it is.
     */
    public static Bitmap coloreffects(int index, Bitmap src) {
        // The index picks a row of EFFECTS directly, so any index outside 0 to 15 throws
        // ArrayIndexOutOfBoundsException; every row holds the 20 values ColorMatrix expects. For
        // effect 3, a red of 200 becomes -1*200 + 255 = 55. For effect 9, a mid level of 127.5
        // gives 1.6*127.5 - 76.5 = 127.5 and stays put, while 200 gives 243.5 and 40 gives -12.5,
        // which is clamped to 0.
        ColorMatrix cm = new ColorMatrix(EFFECTS[index]);
        // The target is ARGB_8888 whatever the source's config, so the alpha row's pass-through
        // has a channel to land in; the new bitmap starts fully transparent.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        // The matrix is applied to each pixel while drawing and is not stored in either bitmap.
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawn at the origin, the source fills the same-sized target, and because the target
        // starts transparent the result is the filtered source with its own alpha.
        canvas.drawBitmap(src, 0, 0, paint);
        return dest;
    }
}
