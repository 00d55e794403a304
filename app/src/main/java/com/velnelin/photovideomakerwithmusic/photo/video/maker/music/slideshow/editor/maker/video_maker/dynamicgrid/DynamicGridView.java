/*
 * Lets a GridView's cells be dragged to new places. onTouchEvent records every touch down so
 * startEditMode knows where the finger is. During edit mode each move finds the laid-out cell
 * under the finger, moves the data through the adapter, and translates the dragged item's view so
 * it follows the finger. The adapter must be a BaseDynamicGridAdapter. Lifting the finger only
 * notifies the drop listener, while stopEditMode ends the mode and clears the translations.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid whose cells can be dragged to a new place. {@link #startEditMode(int)} (called from a
 * long press) picks up the cell at that position; it then follows the finger and changes place
 * with each cell it crosses, through {@link BaseDynamicGridAdapter#reorderItems(int, int)}.
 * Lifting the finger reports {@link OnDropListener#onActionDrop()}.
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    /**
     * Adapter position of the dragged item, updated on each reorder so it keeps pointing at the
     * item, not at the place it started.
     */
    private int dragPosition = INVALID_POSITION;
    private float downX, downY, lastX, lastY;
    /**
     * Where the finger held the cell at pick-up, relative to its top-left corner, so the cell does
     * not jump to put its corner under the finger.
     */
    private float offsetX, offsetY;
    private OnDragListener onDragListener;
    private OnDropListener onDropListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Picks up the cell at position; it follows the finger from the last touch down.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        // Uses the last touch down, so this is meant to run during the gesture that began there,
        // such as from a long-press handler.
        lastX = downX;
        lastY = downY;
        // The child index is the adapter position minus the first visible one; if the cell is off
        // screen the offsets keep their earlier values.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) {
            offsetX = downX - cell.getLeft();
            offsetY = downY - cell.getTop();
        }
        if (getParent() != null) {
            // Stops a parent from taking over the gesture, for example to scroll, while the cell
            // is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    /**
     * Drops the dragged cell in its current place.
     */
    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        // Clearing every child's translation puts a moved cell back at its laid-out place.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
            getChildAt(i).setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (editMode && dragPosition != INVALID_POSITION) {
                    lastX = event.getX();
                    lastY = event.getY();
                    // Dragging item 2 over the cell of item 5 reorders 2 to 5, so dragPosition
                    // becomes 5 and the next comparison uses 5.
                    int target = cellAt(lastX, lastY);
                    if (target != INVALID_POSITION && target != dragPosition) {
                        int old = dragPosition;
                        dragPosition = target;
                        ((BaseDynamicGridAdapter) getAdapter()).reorderItems(old, target);
                        if (onDragListener != null) {
                            onDragListener.onDragPositionsChanged(old, target);
                        }
                    }
                    followFinger();
                    // Consumed so the grid does not scroll during a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (editMode) {
                    // The grid still sees the up or cancel so its own touch handling ends;
                    // editMode itself is left set.
                    super.onTouchEvent(event);
                    if (onDropListener != null) {
                        onDropListener.onActionDrop();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (editMode) {
            // A reorder triggers a new layout with the dragged item in another child view, so the
            // translation is applied again here to the right cell.
            followFinger();
        }
    }

    /**
     * The position of the cell whose laid-out place holds the point, or INVALID_POSITION; the
     * dragged cell's shift is left out, so the cell under it is found.
     */
    private int cellAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Point and bounds are both in the grid's coordinates; only visible children are
            // checked, so a point past the last cell gives INVALID_POSITION.
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Shifts the dragged cell to stay under the finger; every other cell sits in its place.
     */
    private void followFinger() {
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            if (getFirstVisiblePosition() + i == dragPosition) {
                // Translation moves the view from its laid-out left to finger minus offset: left
                // 200, offset 50 and finger at 400 give 150, so the cell is drawn from 350 with
                // the finger 50 pixels into it.
                cell.setTranslationX(lastX - offsetX - cell.getLeft());
                cell.setTranslationY(lastY - offsetY - cell.getTop());
            } else {
                cell.setTranslationX(0);
                cell.setTranslationY(0);
            }
        }
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }
}
