/*
 * Lets the user choose a crop rectangle on a bitmap and cut it out. The rectangle lives in bitmap
 * pixels. Mapping converts between view and bitmap coordinates the same way for drawing and for
 * touches, so what is drawn and what is cut agree. A touch down decides from the frame's edges
 * whether the gesture resizes, moves or is ignored. Each move then applies bitmap-pixel deltas
 * through resize or keepInside, and setImageBitmap, setCropMode and rotateImage all start the
 * frame anew.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred in the view under a crop frame. A touch inside the frame moves
 * it, a touch near an edge or corner resizes it (SQUARE keeps it square); the frame stays inside
 * the image. The frame is kept in bitmap pixels, so getCroppedBitmap cuts exactly what it covers.
 */
public class CropImageView extends ImageView {

    public enum CropMode { FREE, SQUARE }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    /** The crop frame, in bitmap pixels. */
    private final RectF frame = new RectF();
    /**
     * 24 dp in pixels: how close a touch must be to an edge to grab it, and, doubled, the smallest
     * frame side while resizing.
     */
    private final float touchTolerance;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on touch down and used by every move of the same gesture; one horizontal and one
     * vertical flag together make a corner drag.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    /**
     * The last touch point in bitmap pixels, so move deltas are in bitmap pixels too.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchTolerance = 24 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * Where a bitmap stands when fitted, centred, in the view: one scale and the image's top-left
     * corner. All conversions between view and bitmap coordinates go through it.
     */
    static class Mapping {
        final float scale, left, top;

        Mapping(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
            // The smaller ratio fits the whole bitmap and the other axis is centred. For a 1080 x
            // 1920 view and a 2000 x 1000 bitmap, scale = min(0.54, 1.92) = 0.54, left = 0 and top
            // = (1920 - 540) / 2 = 690. View point (540, 960) then maps to bitmap (1000, 500).
            scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
            left = (viewWidth - bitmapWidth * scale) / 2f;
            top = (viewHeight - bitmapHeight * scale) / 2f;
        }

        float toBitmapX(float viewX) {
            return (viewX - left) / scale;
        }

        float toBitmapY(float viewY) {
            return (viewY - top) / scale;
        }

        RectF toView(RectF bitmapRect) {
            return new RectF(left + bitmapRect.left * scale, top + bitmapRect.top * scale,
                    left + bitmapRect.right * scale, top + bitmapRect.bottom * scale);
        }
    }

    /** The whole source pixels a frame covers, rounded and kept inside a width x height bitmap. */
    static Rect sourceRect(RectF frame, int width, int height) {
        // Edges are rounded, then each far side is kept at least one pixel past its near side and
        // within the bitmap; a frame from 10.2 to 10.4 gives left = 10 and right = max(11, 10) =
        // 11, one column.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(width, Math.max(left + 1, Math.round(frame.right)));
        int bottom = Math.min(height, Math.max(top + 1, Math.round(frame.bottom)));
        return new Rect(left, top, right, bottom);
    }

    private Mapping mapping() {
        // Built anew on each call from the current sizes, so a layout change or a rotated bitmap
        // is taken into account; bitmap must be set.
        return new Mapping(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Every new bitmap, a rotated one included, gets a fresh frame sized to it.
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        // Changing mode drops the user's frame.
        resetFrame();
    }

    /** Turns the shown bitmap clockwise by the given degrees; the frame starts anew. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        // For 90 degrees the copy has width and height swapped; filter is true so the rotated
        // pixels are smoothed.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The part of the bitmap under the frame, in the bitmap's own pixels. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect r = sourceRect(frame, bitmap.getWidth(), bitmap.getHeight());
        // A new bitmap of exactly that sub-rectangle; the frame itself is left as it is.
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** FREE: the whole image; SQUARE: the largest centred square. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (cropMode == CropMode.SQUARE) {
            float size = Math.min(w, h);
            // For a 1200 x 800 bitmap, size = 800 and the frame is 200..1000 by 0..800.
            frame.set((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
        } else {
            frame.set(0, 0, w, h);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Mapping m = mapping();
        // ImageView's own drawing is not called, so its scale type plays no part; the bitmap is
        // placed with the same Mapping the touches use.
        canvas.drawBitmap(bitmap, null, m.toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())), null);
        RectF v = m.toView(frame);
        // Four bands dim everything outside the frame. The first two are full-width, above and
        // below it. The other two fill left and right between its top and bottom, so no area is
        // dimmed twice.
        canvas.drawRect(0, 0, getWidth(), v.top, dimPaint);
        canvas.drawRect(0, v.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, v.top, v.left, v.bottom, dimPaint);
        canvas.drawRect(v.right, v.top, getWidth(), v.bottom, dimPaint);
        canvas.drawRect(v, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Mapping m = mapping();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF v = m.toView(frame);
                boolean nearRows = y > v.top - touchTolerance && y < v.bottom + touchTolerance;
                boolean nearColumns = x > v.left - touchTolerance && x < v.right + touchTolerance;
                // Left wins over right and top over bottom when a narrow frame puts both edges in
                // reach, so one touch never drags opposite edges.
                dragLeft = nearRows && Math.abs(x - v.left) < touchTolerance;
                dragRight = nearRows && !dragLeft && Math.abs(x - v.right) < touchTolerance;
                dragTop = nearColumns && Math.abs(y - v.top) < touchTolerance;
                dragBottom = nearColumns && !dragTop && Math.abs(y - v.bottom) < touchTolerance;
                // Only a touch inside the frame and on no edge moves it.
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && v.contains(x, y);
                lastX = m.toBitmapX(x);
                lastY = m.toBitmapY(y);
                // Returning false on touch down means this view gets no further events of that
                // gesture, so a touch away from the frame is left to others.
                return dragLeft || dragRight || dragTop || dragBottom || moving;
            case MotionEvent.ACTION_MOVE:
                float bx = m.toBitmapX(x), by = m.toBitmapY(y);
                if (moving) {
                    frame.offset(bx - lastX, by - lastY);
                    keepInside();
                } else {
                    // The minimum side is twice the tolerance in bitmap pixels: at 3x density and
                    // scale 0.54, 144 / 0.54 ≈ 267.
                    resize(bx - lastX, by - lastY, 2 * touchTolerance / m.scale);
                }
                lastX = bx;
                lastY = by;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flags keeps the next gesture from inheriting this one's mode.
                dragLeft = dragTop = dragRight = dragBottom = moving = false;
                return true;
        }
        return true;
    }

    /** Moves the dragged edges by dx, dy bitmap pixels, keeping at least minSize and the image's bounds. */
    private void resize(float dx, float dy, float minSize) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // On an image smaller than the minimum, its smaller side becomes the minimum so the clamps
        // below keep a valid range.
        minSize = Math.min(minSize, Math.min(w, h));
        if (dragLeft) frame.left = clamp(frame.left + dx, 0, frame.right - minSize);
        if (dragRight) frame.right = clamp(frame.right + dx, frame.left + minSize, w);
        if (dragTop) frame.top = clamp(frame.top + dy, 0, frame.bottom - minSize);
        if (dragBottom) frame.bottom = clamp(frame.bottom + dy, frame.top + minSize, h);
        if (cropMode == CropMode.SQUARE) {
            boolean horizontal = dragLeft || dragRight, vertical = dragTop || dragBottom;
            // an edge sets the side; a corner takes the smaller side, so the fixed corner stays
            float size = horizontal && vertical ? Math.min(frame.width(), frame.height())
                    : horizontal ? frame.width() : frame.height();
            size = Math.min(size, Math.min(w, h));
            float cx = frame.centerX(), cy = frame.centerY();
            // Take SQUARE on a 1000 x 800 image with the frame at 100..500 by 100..500. Dragging
            // the right edge by +100 makes the width 500, so right becomes 600. The height, which
            // was not dragged, is recentred round 300 as 50..550.
            if (dragLeft) frame.left = frame.right - size;
            else if (dragRight) frame.right = frame.left + size;
            else { frame.left = cx - size / 2f; frame.right = cx + size / 2f; }
            if (dragTop) frame.top = frame.bottom - size;
            else if (dragBottom) frame.bottom = frame.top + size;
            else { frame.top = cy - size / 2f; frame.bottom = cy + size / 2f; }
            // Squaring can push the other axis past the image; the side is at most min(w, h), so
            // it always fits after this shift.
            keepInside();
        }
    }

    /** Shifts the frame back inside the image. */
    private void keepInside() {
        // Each axis moves forward by any overhang before 0 and back by any overhang past the size:
        // a frame at -20..980 in a 1000-pixel-wide image moves by +20 to 0..1000.
        frame.offset(Math.max(0, -frame.left) - Math.max(0, frame.right - bitmap.getWidth()),
                Math.max(0, -frame.top) - Math.max(0, frame.bottom - bitmap.getHeight()));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
