/*
 * Turns photos into frames of the video's size. checkBitmap loads a photo from disk no larger than
 * needed and turns it upright. The two drawing methods place a bitmap on a fixed w x h canvas: one
 * covers it with a centre crop, the other fits the whole picture over a dimmed, cropped copy. Both
 * drawing methods go through draw, which centres a scaled bitmap and lets the canvas clip whatever
 * falls outside it.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;

import java.io.IOException;

/**
 * Sizing of photos for the video: decoding at about the video's size, centre cropping and fitting.
 */
public class ScalingUtilities {

    /**
     * Decodes the photo at path, sampled down while it stays at least the video's size, and turned
     * upright by its EXIF orientation.
     */
    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the stored width and height, so the loop below can pick a
        // sample size without holding the full photo in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles only while halving once more still leaves both sides at least the
        // video's size. With a 1000x750 video, a 4000x3000 photo goes 1 → 2 → 4 and stops there,
        // because 4000/8 = 500 is too small; it decodes at 1000x750. The comparison uses the
        // stored, unrotated sides.
        while (options.outWidth / (sample * 2) >= MyApplication.VIDEO_WIDTH
                && options.outHeight / (sample * 2) >= MyApplication.VIDEO_HEIGHT) {
            sample *= 2;
        }
        // Fresh options switch inJustDecodeBounds off again, so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int degrees = 0;
        try {
            // Only the three plain rotations are handled. Mirrored or other orientation values,
            // and an EXIF block that throws IOException, leave degrees at 0, so the decoded bitmap
            // is returned unturned.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The unrotated decode is freed once the turned copy exists, so only the returned bitmap
        // stays usable.
        bitmap.recycle();
        return rotated;
    }

    /** A new w x h bitmap: src scaled to cover it and cut to its centre. */
    public static Bitmap scaleCenterCrop(Bitmap src, int w, int h) {
        // max picks the larger ratio, so both sides are covered. A 400x200 source for 100x100 gets
        // max(0.25, 0.5) = 0.5 and is drawn 200x100 at x -50..150; the 50 px on each side are
        // clipped.
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        return draw(src, w, h, scale, null);
    }

    /**
     * A w x h picture: cropped drawn full size as the background, darkened by dim (0 none, 1 black),
     * with the whole original fitted on top at scale times the fitting size (1 touches the edges).
     */
    public static Bitmap convertSameSize(Bitmap original, Bitmap cropped, int w, int h, float scale, float dim) {
        Bitmap result = draw(cropped, w, h, Math.max((float) w / cropped.getWidth(), (float) h / cropped.getHeight()), null);
        Canvas canvas = new Canvas(result);
        // The default mode blends black at alpha dim * 255 over the background, so dim 0.5 gives
        // alpha 127 and roughly halves its brightness.
        canvas.drawColor(Color.argb((int) (dim * 255), 0, 0, 0));
        // min makes the whole original fit. A 200x100 original on 100x100 gets min(0.5, 1) = 0.5,
        // so at scale 1 it is drawn 100x50 at y 25..75.
        float fit = scale * Math.min((float) w / original.getWidth(), (float) h / original.getHeight());
        return draw(original, w, h, fit, result);
    }

    /** Draws src centred at the given scale on target, or on a new w x h bitmap when target is null. */
    private static Bitmap draw(Bitmap src, int w, int h, float scale, Bitmap target) {
        // A new ARGB_8888 bitmap starts fully transparent, so any area the source does not cover
        // stays clear.
        Bitmap result = target != null ? target : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float sw = scale * src.getWidth(), sh = scale * src.getHeight();
        // The rectangle is centred on the canvas and may reach past its edges when the scale
        // over-covers; the canvas clips the overhang.
        RectF dst = new RectF((w - sw) / 2f, (h - sh) / 2f, (w + sw) / 2f, (h + sh) / 2f);
        // A null source rectangle draws the whole bitmap, and the filter flag smooths it as it is
        // scaled.
        new Canvas(result).drawBitmap(src, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
