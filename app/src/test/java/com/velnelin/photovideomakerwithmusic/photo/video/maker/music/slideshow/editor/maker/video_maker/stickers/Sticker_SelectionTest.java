/*
 * Robolectric tests of how Sticker_Selection answers its caller. The grid shows one cell per entry
 * in Resource_Class.stickerImages. A tap finishes the screen with RESULT_OK and the tapped
 * position under "sticker_position", and Back finishes it with RESULT_CANCELED. Each test builds
 * its own activity through the whole lifecycle with setup(), so no state passes between the two
 * tests.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Sticker_SelectionTest {

    @Test
    public void pickingStickerThreeReturnsItsPosition() {
        Sticker_Selection activity = Robolectric.buildActivity(Sticker_Selection.class).setup().get();
        GridView grid = activity.findViewById(R.id.sticker_grid);
        assertEquals(Resource_Class.stickerImages.length, grid.getAdapter().getCount());

        // The view passed in is freshly made by the adapter rather than taken from the grid's
        // children, so the click does not depend on the grid having laid out its cells; position
        // and id are both 3.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 means a missing extra fails the check instead of passing as some
        // position.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("sticker_position", -1));
    }

    @Test
    public void backClosesWithoutResult() {
        Sticker_Selection activity = Robolectric.buildActivity(Sticker_Selection.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
