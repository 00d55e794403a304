/*
 * Keeps an ordered list of stickers, draws them in that order with the selected one's border and
 * handles on top, and turns single-finger touches into select, move, zoom-and-rotate, flip, edit
 * and delete. The touch down picks the mode: first a handle of the selected sticker, else the
 * topmost sticker under the finger, else the selection is dropped. Moves then rebuild the
 * sticker's matrix from the copy saved at the touch down. The touch up completes the gesture in
 * finishGesture and tells the listener. When constrained, every move and zoom ends with
 * keepInside. The size factors are statics, so they are shared by all instances.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A transparent layer holding stickers. The selected sticker shows a border and four handles:
 * delete (top-left), flip (top-right), edit (bottom-left) and zoom-and-rotate (bottom-right).
 * A touch on a sticker selects it and a drag moves it. A touch on no sticker and no handle drops
 * the selection and is not consumed, so it reaches the views below.
 */
public class StickerViewSticker extends FrameLayout {
    /**
     * Size factors of the next added sticker. Its default size fits its box into half the view's
     * width and half its height (aspect kept); widthScale multiplies that width and heightScale that
     * height. For example 1.5 and 1.5 make it fit three quarters of the view.
     */
    public static float widthScale = 1, heightScale = 1;

    /**
     * NONE also means the current touch is not this view's, so onTouchEvent returns false for it.
     */
    private static final int NONE = 0, DRAG = 1, DELETE = 2, ZOOM = 3, FLIP = 4, EDIT = 5;

    /**
     * List order is drawing order: the last sticker is drawn on top, and findSticker searches from
     * the end for the same reason.
     */
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels. It is both the drawn radius of a handle and the distance within which a touch
     * hits it.
     */
    private final float handleRadius;
    private final int touchSlop;
    /**
     * The selected sticker's matrix at the touch down. Each move starts again from it, so offsets
     * from successive move events do not add up.
     */
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * Becomes true once the finger has gone past the touch slop and stays true for the rest of the
     * gesture. It decides between a drag and a tap.
     */
    private boolean moved;
    private float downX, downY;
    /**
     * The sticker's centre in view coordinates, fixed at the touch down, so the pivot of zoom and
     * rotation does not drift during the gesture.
     */
    private PointF zoomCenter;
    /**
     * The release time and sticker of the last tap; finishGesture uses them to detect a second tap
     * on the same sticker.
     */
    private long lastTapUpTime;
    private Sticker lastTapSticker;

    public StickerViewSticker(Context context) {
        this(context, null);
    }

    public StickerViewSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout does not call onDraw by default; clearing the flag lets the stickers and
        // handles be drawn.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        // A dark grey at alpha 200 of 255, so the handles are slightly see-through.
        handlePaint.setColor(Color.argb(200, 33, 33, 33));
        handleTextPaint.setColor(Color.WHITE);
        handleTextPaint.setTextSize(14 * density);
        handleTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Adds the sticker centred on the view, sized by widthScale and heightScale, and selects it. */
    public void addSticker(@NonNull Sticker sticker) {
        // Call this after the view is laid out, because the base comes from getWidth and
        // getHeight. Example: in a 1000 x 800 view a 400 x 200 sticker gets min(500 / 400, 400 /
        // 200) = 1.25, so it becomes 500 x 250; with widthScale 1.5 it becomes 750 wide.
        float base = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        float scaleX = base * widthScale;
        float scaleY = base * heightScale;
        Matrix matrix = sticker.getMatrix();
        // The reset drops any earlier placement, so adding a sticker again centres it afresh.
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        // Centres the scaled box. In the example, (1000 - 400 * 1.25) / 2 = 250 on the left and
        // (800 - 200 * 1.25) / 2 = 275 at the top.
        matrix.postTranslate((getWidth() - sticker.getWidth() * scaleX) / 2f,
                (getHeight() - sticker.getHeight() * scaleY) / 2f);
        // Added last, so it is drawn on top and found first by findSticker.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    /** The selected sticker, or null when none is selected. */
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** A locked view ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Drops the selection, so no border or handles are drawn. */
    public void disable() {
        currentSticker = null;
        mode = NONE;
        invalidate();
    }

    /** When set, a sticker cannot be moved or zoomed out of the view's bounds. */
    public void setConstrained(boolean constrained) {
        // Takes effect at the next move or zoom; stickers already outside the view are not moved
        // now.
        this.constrained = constrained;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void removeAllStickers() {
        // The listener is not told of this removal.
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            // The border goes from top-left to top-right, bottom-right, bottom-left and back, so a
            // turned sticker gets its true outline.
            float[] c = currentSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            // The corner each mark sits on must match the corner findHandle tests for that mode.
            drawHandle(canvas, c[0], c[1], "X");
            drawHandle(canvas, c[2], c[3], "F");
            drawHandle(canvas, c[4], c[5], "E");
            drawHandle(canvas, c[6], c[7], "Z");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, String mark) {
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        Paint.FontMetrics metrics = handleTextPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down by half the glyph height and centres the mark on the circle.
        canvas.drawText(mark, x, y - (metrics.ascent + metrics.descent) / 2, handleTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // Returning false while locked lets touches reach the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Handles are checked before stickers, so a handle wins even when it lies over
                // another sticker.
                mode = findHandle(x, y);
                if (mode != NONE) {
                    // currentSticker is not null here, because findHandle returns NONE when
                    // nothing is selected.
                    downMatrix.set(currentSticker.getMatrix());
                    zoomCenter = currentSticker.getMappedCenter();
                    return true;
                }
                Sticker touched = findSticker(x, y);
                if (touched == null) {
                    if (currentSticker != null) {
                        disable();
                    }
                    // Returning false for the down means this view gets no further events of this
                    // gesture, so they go to the views below.
                    return false;
                }
                currentSticker = touched;
                mode = DRAG;
                downMatrix.set(touched.getMatrix());
                invalidate();
                if (onStickerOperationListener != null) {
                    // Called at every touch down on a sticker, before it is known whether the
                    // touch is a tap or a drag.
                    onStickerOperationListener.OnStickerTouch(touched);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger jitter within the touch slop never moves the sticker, so the touch still
                // counts as a tap.
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                // Moves are ignored in the delete, flip and edit modes; those act on release,
                // wherever the finger ends up.
                if (mode == DRAG && moved) {
                    currentSticker.getMatrix().set(downMatrix);
                    // Sets the matrix to the one at the touch down plus the whole offset from the
                    // down point.
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                    keepInside(currentSticker);
                    invalidate();
                } else if (mode == ZOOM) {
                    zoomAndRotate(x, y);
                    invalidate();
                }
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                // Only a release completes a gesture. A cancel just clears the mode, so it does
                // not delete, flip or notify the listener.
                finishGesture(event);
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Reached by other actions, such as a second pointer, which are claimed only while a
        // gesture is in progress.
        return mode != NONE;
    }

    private void finishGesture(MotionEvent event) {
        Sticker sticker = currentSticker;
        // The selection can be cleared during a gesture, by disable or removeAllStickers.
        if (sticker == null) {
            return;
        }
        OnStickerOperationListener listener = onStickerOperationListener;
        switch (mode) {
            case DRAG:
                if (moved) {
                    if (listener != null) {
                        listener.onStickerDragFinished(sticker);
                    }
                    // A drag ends any pending double tap.
                    lastTapSticker = null;
                } else {
                    if (listener != null) {
                        // Each tap is reported as a click; the second tap of a double tap is
                        // reported as a click as well as a double tap.
                        listener.onStickerClicked(sticker);
                    }
                    // A second tap on the same sticker soon after the first one's release.
                    boolean doubleTap = sticker == lastTapSticker
                            && event.getDownTime() - lastTapUpTime <= ViewConfiguration.getDoubleTapTimeout();
                    if (doubleTap && listener != null) {
                        listener.onStickerDoubleTapped(sticker);
                    }
                    // After a double tap the pair is cleared, so a third quick tap starts a new
                    // pair instead of firing again.
                    lastTapSticker = doubleTap ? null : sticker;
                    lastTapUpTime = event.getEventTime();
                }
                break;
            case DELETE:
                // The sticker is removed on release, even if the finger has left the handle.
                stickers.remove(sticker);
                currentSticker = null;
                invalidate();
                if (listener != null) {
                    listener.onStickerDeleted(sticker);
                }
                break;
            case ZOOM:
                if (listener != null) {
                    listener.onStickerZoomFinished(sticker);
                }
                break;
            case FLIP:
                // Toggles the flag; Sticker.draw mirrors only the content, so the border and
                // handles stay in place.
                sticker.setFlippedHorizontally(!sticker.isFlippedHorizontally());
                invalidate();
                if (listener != null) {
                    listener.onStickerFlipped(sticker);
                }
                break;
            case EDIT:
                if (listener != null) {
                    listener.onStickerEdit();
                }
                break;
        }
    }

    /** Which handle of the selected sticker lies under (x, y), or NONE. */
    private int findHandle(float x, float y) {
        if (currentSticker == null) {
            return NONE;
        }
        float[] c = currentSticker.getMappedCorners();
        // On a small sticker the circles can overlap; the check order then gives delete, then
        // zoom, then flip, then edit.
        if (Math.hypot(x - c[0], y - c[1]) <= handleRadius) return DELETE;
        if (Math.hypot(x - c[6], y - c[7]) <= handleRadius) return ZOOM;
        if (Math.hypot(x - c[2], y - c[3]) <= handleRadius) return FLIP;
        if (Math.hypot(x - c[4], y - c[5]) <= handleRadius) return EDIT;
        return NONE;
    }

    /** The topmost sticker under (x, y), or null. */
    private Sticker findSticker(float x, float y) {
        // Searches from the end of the list, so the topmost sticker on screen wins when several
        // overlap the point.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Scales and turns the sticker around its centre by how the finger's distance and angle from
     * that centre changed since the touch down. When constrained, a size that no longer fits the
     * view is refused and the last one stays.
     */
    private void zoomAndRotate(float x, float y) {
        float downDistance = (float) Math.hypot(downX - zoomCenter.x, downY - zoomCenter.y);
        // A touch down exactly on the centre gives no reference distance, and dividing by it would
        // give an infinite or undefined scale, so nothing changes.
        if (downDistance == 0) {
            return;
        }
        // Example: the finger starts 100 px from the centre and is now 150 px away, at 90 degrees
        // from its start, so the sticker is scaled by 1.5 and turned 90 degrees about its centre.
        float scale = (float) Math.hypot(x - zoomCenter.x, y - zoomCenter.y) / downDistance;
        float degrees = (float) Math.toDegrees(Math.atan2(y - zoomCenter.y, x - zoomCenter.x)
                - Math.atan2(downY - zoomCenter.y, downX - zoomCenter.x));
        Matrix matrix = currentSticker.getMatrix();
        // Kept so that a size refused under the constraint can be undone.
        Matrix previous = new Matrix(matrix);
        // Rebuilt from the matrix at the touch down, so scale and angle are totals since then and
        // do not compound.
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
        matrix.postRotate(degrees, zoomCenter.x, zoomCenter.y);
        RectF bound = currentSticker.getMappedBound();
        // The upright bounding rectangle is what is compared, so a turned sticker is refused by
        // the space its bounds take.
        if (constrained && (bound.width() > getWidth() || bound.height() > getHeight())) {
            matrix.set(previous);
            return;
        }
        keepInside(currentSticker);
    }

    /** When constrained, shifts the sticker back so that its bounds stay inside the view. */
    private void keepInside(Sticker sticker) {
        if (!constrained) {
            return;
        }
        RectF bound = sticker.getMappedBound();
        float dx = 0, dy = 0;
        // Left is checked before right, and top before bottom, so bounds wider or taller than the
        // view are aligned to the left or top edge. Example: left -20 gives dx = 20; right 1050 in
        // a 1000-wide view gives dx = -50.
        if (bound.left < 0) {
            dx = -bound.left;
        } else if (bound.right > getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.top < 0) {
            dy = -bound.top;
        } else if (bound.bottom > getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /** Told of each sticker gesture, after the view has acted on it. */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        /**
         * No sticker is passed here; getCurrentSticker still returns the sticker whose edit handle
         * was tapped.
         */
        void onStickerEdit();

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        /**
         * Fires at the touch down on a sticker, before any click, drag or double tap.
         */
        void OnStickerTouch(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
