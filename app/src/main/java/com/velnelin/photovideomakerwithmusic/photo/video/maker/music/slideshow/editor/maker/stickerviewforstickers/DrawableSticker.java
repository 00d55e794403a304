/*
 * Uses a bitmap as a sticker's content. The sticker's own size is the bitmap's pixel size, and the
 * bitmap is drawn at the origin, so Sticker.draw's matrix and flip alone decide where it appears
 * and how large.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sticker showing a bitmap at its own size; the view's matrix scales it.
 */
public class DrawableSticker extends Sticker {
    private final Bitmap bitmap;
    /**
     * Bitmap filtering smooths the image when the matrix scales or turns it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DrawableSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
