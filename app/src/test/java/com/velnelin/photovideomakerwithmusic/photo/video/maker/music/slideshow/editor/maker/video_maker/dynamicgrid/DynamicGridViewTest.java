/*
 * Checks BaseDynamicGridAdapter.reorderItems directly, then runs a full drag on a DynamicGridView
 * built in code, recording what its drag and drop listeners receive. The test adapter makes
 * fixed-height text cells, so layout gives predictable cell positions. The long-click listener
 * starts edit mode and the drop listener stops it, so the grid leaves edit mode only through that
 * callback.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reorder of the adapter, and a drag on the grid calling it with the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewTest {

    static class Adapter extends BaseDynamicGridAdapter {
        Adapter(Activity activity, List<String> items) {
            // Three columns, matching setNumColumns in the drag test.
            super(activity, items, 3);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new 80-pixel-high TextView on each call, ignoring convertView, so every
            // cell is fresh and shows its item's text.
            TextView view = new TextView(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
            view.setText(getItem(position).toString());
            return view;
        }
    }

    @Test
    public void reorderMovesOneItemAndShiftsTheOthers() {
        Adapter adapter = new Adapter(Robolectric.buildActivity(Activity.class).get(), Arrays.asList("a", "b", "c", "d"));
        // Moving from 0 to 2 takes a out and reinserts it at 2: b, c, a, d.
        adapter.reorderItems(0, 2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), items(adapter));
        // Moving from 3 to 0 brings d to the front and shifts the rest right: d, b, c, a.
        adapter.reorderItems(3, 0);
        assertEquals(Arrays.asList("d", "b", "c", "a"), items(adapter));
    }

    @Test
    public void dragBackwardsSwapsWithEachCrossedCellAndDrops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DynamicGridView grid = new DynamicGridView(activity);
        // With three columns the five items sit as a b c over d e, so e is place 4 and a is place
        // 0.
        grid.setNumColumns(3);
        final Adapter adapter = new Adapter(activity, Arrays.asList("a", "b", "c", "d", "e"));
        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            grid.startEditMode(position);
            return true;
        });
        final List<String> events = new ArrayList<>();
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            public void onDragStarted(int position) {
                events.add("start " + position);
            }

            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                events.add(oldPosition + ">" + newPosition);
            }
        });
        grid.setOnDropListener(() -> {
            events.add("drop");
            grid.stopEditMode();
        });
        activity.setContentView(grid);
        idle();

        long down = SystemClock.uptimeMillis();
        // Press on e, then wait out the tap and long-press timeouts plus 100 ms, so the long click
        // starts edit mode at 4.
        touch(grid, down, MotionEvent.ACTION_DOWN, 4, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Moving onto place 3 swaps e with d, reported as 4>3.
        touch(grid, down, MotionEvent.ACTION_MOVE, 3, 10);
        // The dragged cell now sits in place 3 and follows the finger, 10 pixels right of its middle.
        assertEquals(10f, grid.getChildAt(3).getTranslationX(), 0.5f);
        // The cell now in place 4 is d, which does not follow the finger.
        assertEquals(0f, grid.getChildAt(4).getTranslationX(), 0f);
        // Moving onto place 1 is reported as a single change, 3>1.
        touch(grid, down, MotionEvent.ACTION_MOVE, 1, 0);
        touch(grid, down, MotionEvent.ACTION_UP, 1, 0);
        idle();

        assertEquals(Arrays.asList("start 4", "4>3", "3>1", "drop"), events);
        // e ends at place 1 and b, c, d shift right: a, e, b, c, d.
        assertEquals(Arrays.asList("a", "e", "b", "c", "d"), items(adapter));
        assertFalse(grid.isEditMode());
    }

    /** A touch dx pixels right of the middle of the cell in that place. */
    private static void touch(DynamicGridView grid, long down, int action, int cell, float dx) {
        View view = grid.getChildAt(cell);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                view.getLeft() + view.getWidth() / 2f + dx, view.getTop() + view.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        // Idles after each event so the grid's posted layout runs before the next event reads
        // child positions.
        idle();
    }

    private static List<String> items(BaseDynamicGridAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
