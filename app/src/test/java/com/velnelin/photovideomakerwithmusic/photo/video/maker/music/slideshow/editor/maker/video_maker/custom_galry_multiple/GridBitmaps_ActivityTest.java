/*
 * Tests the photo-arranging screen, started with four fresh JPEG paths in the "values" extra, the
 * way the gallery test sees them handed on. setUp writes the files, and start builds and resumes
 * the activity, then drains the looper. drag feeds a long press and finger moves into the
 * DynamicGridView, and shown reads the adapter back as path strings. Tests compare the shown order
 * against paths, then press Done and read the order kept in MyApplication's selected images.
 * Others check the scale mode and its button look across restarts.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid.DynamicGridView;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The arrange screen on four photos the run made: drag, removal, Done and the mode switch.
 */
@RunWith(RobolectricTestRunner.class)
public class GridBitmaps_ActivityTest {
    /**
     * Filled in setUp in a, b, c, d order, so index i is the file at grid place i before any drag.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            File file = new File(dir, name + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // The colour comes from the name's hash, made opaque by OR-ing in the alpha byte.
            bitmap.eraseColor(0xFF000000 | name.hashCode() * 40000);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
    }

    @Test
    public void dragThenDoneStoresTheShownOrderAndOpensThePreview() {
        GridBitmaps_Activity activity = start().get();
        DynamicGridView grid = activity.findViewById(R.id.dynamic_grid);

        // Long-press a at place 0, then slide over place 1 and place 2. a ends at place 2 and the
        // others shift left, giving b, c, a, d.
        drag(grid, 0, 1, 2);
        String a = paths.get(0), b = paths.get(1), c = paths.get(2), d = paths.get(3);
        assertEquals(Arrays.asList(b, c, a, d), shown(grid));

        activity.findViewById(R.id.toolbardone).performClick();
        GalleryActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video_preview_activity.class.getName(), next.getComponent().getClassName());
        List<String> selected = new ArrayList<>();
        // Done must have stored the shown order, not the order the paths came in.
        for (ImageData image : MyApplication.getInstance().getSelectedImages()) {
            selected.add(image.imagePath);
        }
        assertEquals(Arrays.asList(b, c, a, d), selected);
    }

    @Test
    public void doneAfterTheAdTimerOpensOnePreview() {
        // These are the same static flags as in the gallery test; timeCompleted goes back to false
        // in finally.
        SplashScreenActivity.interstitial = null;
        SplashScreenActivity.timeCompleted = true;
        try {
            GridBitmaps_Activity activity = start().get();
            activity.findViewById(R.id.toolbardone).performClick();
            GalleryActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            // A second read returning null shows that Done started the preview exactly once.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            SplashScreenActivity.timeCompleted = false;
        }
    }

    @Test
    public void removalAfterADragDropsThatPhotoAndKeepsTheOrder() {
        GridBitmaps_Activity activity = start().get();
        DynamicGridView grid = activity.findViewById(R.id.dynamic_grid);

        drag(grid, 0, 1, 2);
        // Child 3 is d after the drag, so deleting it leaves b, c, a.
        grid.getChildAt(3).findViewById(R.id.grid_delete_img).performClick();
        idle();

        assertEquals(Arrays.asList(paths.get(1), paths.get(2), paths.get(0)), shown(grid));
    }

    @Test
    public void modeSwitchSurvivesARestart() {
        ActivityController<GridBitmaps_Activity> controller = start();
        // Switches to the original mode, which the next start expects to find as scaleMode 1.
        controller.get().findViewById(R.id.original).performClick();
        idle();
        controller.pause().stop().destroy();
        // Resetting the static makes the assertion depend on what survived the destroy, not on a
        // leftover value.
        GridBitmaps_Activity.scaleMode = 0;

        start();
        assertEquals(1, GridBitmaps_Activity.scaleMode);
    }

    @Test
    public void dragSurvivesTheScreenGoingOffAndOn() {
        ActivityController<GridBitmaps_Activity> controller = start();
        GridBitmaps_Activity activity = controller.get();
        DynamicGridView grid = activity.findViewById(R.id.dynamic_grid);
        // Drags d from place 3 to place 0, so d leads.
        drag(grid, 3, 0);
        List<String> dragged = shown(grid);
        assertEquals(paths.get(3), dragged.get(0));

        // Runs pause to resume through stop and restart, as when the screen turns off and on; the
        // same activity object is kept.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(dragged, shown(grid));

        activity.findViewById(R.id.toolbardone).performClick();
        GalleryActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        List<String> selected = new ArrayList<>();
        for (ImageData image : MyApplication.getInstance().getSelectedImages()) {
            selected.add(image.imagePath);
        }
        // Done after the restart stores the dragged order.
        assertEquals(dragged, selected);
    }

    @Test
    public void restoredOriginalModeLooksAsWhenTapped() {
        // commit writes synchronously, so the value is in place before start builds the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("arrange", 1).commit();
        GridBitmaps_Activity activity = start().get();
        List<Object> restored = modeLook(activity);
        // In restored original mode, the original button's text is white.
        assertEquals(Color.WHITE, restored.get(0));

        activity.findViewById(R.id.original).performClick();
        idle();
        // Tapping the original button again must give the same colours and filters that restoring
        // it did.
        assertEquals(modeLook(activity), restored);
    }

    /**
     * Captures the mode's look as four values: both buttons' text colours and both icons' colour
     * filters. List equality compares them element by element.
     */
    private static List<Object> modeLook(GridBitmaps_Activity activity) {
        return Arrays.asList(activity.originalButton.getCurrentTextColor(), activity.scaledButton.getCurrentTextColor(),
                activity.originalImageView.getColorFilter(), activity.squareImageView.getColorFilter());
    }

    private ActivityController<GridBitmaps_Activity> start() {
        Intent intent = new Intent().putStringArrayListExtra("values", paths);
        ActivityController<GridBitmaps_Activity> controller =
                Robolectric.buildActivity(GridBitmaps_Activity.class, intent).setup();
        // setup runs create through resume, and idling lets posted loading finish before the test
        // reads the grid.
        idle();
        return controller;
    }

    /** Long-presses the cell at the first position, then slides the finger over the others and lifts it. */
    static void drag(DynamicGridView grid, int... cells) {
        // One down time serves the whole gesture, as every event in one touch sequence carries the
        // same down time.
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, grid.getChildAt(cells[0]));
        // Moves the clock past the tap and long-press timeouts plus 100 ms, so the long press
        // fires and starts edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(grid.isEditMode());
        for (int i = 1; i < cells.length; i++) {
            // Target cells are looked up as each event is built, so positions refer to the layout
            // after earlier moves.
            touch(grid, down, MotionEvent.ACTION_MOVE, grid.getChildAt(cells[i]));
            idle();
        }
        // Lifting over the last cell drops the item, and edit mode must then be off.
        touch(grid, down, MotionEvent.ACTION_UP, grid.getChildAt(cells[cells.length - 1]));
        idle();
        assertFalse(grid.isEditMode());
    }

    private static void touch(DynamicGridView grid, long down, int action, View cell) {
        // Takes the centre of the cell in the grid's own coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        // Returns the event to the pool once it has been dispatched.
        event.recycle();
    }

    private static List<String> shown(DynamicGridView grid) {
        Adapter adapter = grid.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The tests compare against path strings, so each item's toString must give its path.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
