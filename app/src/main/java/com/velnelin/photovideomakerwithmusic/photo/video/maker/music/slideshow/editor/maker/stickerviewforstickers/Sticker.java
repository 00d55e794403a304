/*
 * Holds one sticker's placement matrix and flip flag, and maps its box between its own coordinates
 * and the view's. Subclasses give the size and draw the content. draw wraps drawContent in the
 * matrix and the flip. The mapping helpers give the corners, bounding rectangle, centre and hit
 * test that the view uses for handles, bounds and selection.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One item on a {@link StickerViewSticker}: content of its own size (getWidth() x getHeight())
 * placed on the view by its matrix (move, scale, turn). A horizontal flip mirrors the content
 * inside its box, so the box and its corners stay where they are.
 */
public abstract class Sticker {
    /**
     * Returned by getMatrix and changed in place by callers, so every change is seen at the next
     * draw and the next hit test.
     */
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in the sticker's own coordinates, from (0,0) to (getWidth(),getHeight()). */
    protected abstract void drawContent(Canvas canvas);

    /** Draws the sticker where its matrix places it. */
    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix and flip from carrying over to the next
        // sticker drawn on the same canvas.
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            // Applied after the matrix, so the mirror happens in the sticker's own coordinates. x
            // becomes width - x: in a 200-wide box, 0 maps to 200 and 50 maps to 150, so the box
            // stays where it is.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The sticker's own matrix: changing it moves the sticker. */
    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    /** The box's corners on the view: top-left, top-right, bottom-left, bottom-right, as x,y pairs. */
    public float[] getMappedCorners() {
        // The view reads these by index (0,1 / 2,3 / 4,5 / 6,7) for its border and its handles, so
        // the order must not change.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** The smallest upright rectangle on the view that holds the (possibly turned) box. */
    public RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        // mapRect replaces the rectangle with the bounds of the four mapped corners.
        matrix.mapRect(bound);
        return bound;
    }

    public PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Whether the view point (x, y) lies on the sticker's box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse, so such a sticker can never be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // Maps the touch into the sticker's own coordinates, so a turned box is tested by its true
        // shape rather than by its bounding rectangle. Points on the edges count as inside.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
