/*
 * Drives the photo-picking gallery screen under Robolectric against a fake media store. setUp
 * writes five small JPEGs into two buckets and registers MediaProvider under the "media"
 * authority, so the activity's image queries land in its static row list. Each test taps album
 * rows and grid cells through tap, which drains the main looper after every click. It then presses
 * Done and uses waitFor until a started activity or a toast appears. The static rows and
 * albumCursors lists are shared by every test, so setUp must clear them before adding photos.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The gallery on photos the run makes: two albums served by a media store provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The device's media store: one row per photo, newest first as asked. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each row holds id, path, album name, bucket id and date, in the same order as COLUMNS.
         * The list is static because Robolectric builds the provider instance from the class, so
         * the test can only reach the data through the class.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /** The cursors handed out for one album's photos. */
        static final List<Cursor> albumCursors = new ArrayList<>();
        /**
         * query maps requested column names to row indices through this array, so its order must
         * match the Object[] rows built in photo.
         */
        static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_MODIFIED};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Filters, then sorts, then projects. A null selection returns every row. The only
            // other selection understood is bucket_id=?, matched against row[3]; any other
            // selection text returns an empty cursor.
            List<Object[]> found = new ArrayList<>();
            for (Object[] row : rows) {
                if (selection == null || (selection.equals(MediaStore.Images.Media.BUCKET_ID + "=?") && row[3].equals(args[0]))) {
                    found.add(row);
                }
            }
            // Only the exact date_modified DESC order is honoured: for bucket "2" it orders t1
            // (250) before t2 (150). Any other order leaves rows in insertion order.
            if (sortOrder != null && sortOrder.equals(MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                found.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4]));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Looks each requested column up in COLUMNS, so projection must be non-null
                    // and may only name those five columns. An unknown name gives index -1 and the
                    // array lookup throws.
                    values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            // Only filtered, per-album queries are recorded, which lets a test count album opens
            // and check that each cursor was closed.
            if (selection != null) {
                albumCursors.add(cursor);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String c1, c2, c3, t1, t2;

    @Before
    public void setUp() throws Exception {
        // Clear the static state first, since it survives between tests and would otherwise double
        // the photos.
        MediaProvider.rows.clear();
        MediaProvider.albumCursors.clear();
        // The dates give the newest-first order within each album: Camera 300, 200, 100 and Trips
        // 250, 150. Bucket ids "1" and "2" are what the album query filters on.
        c1 = photo("DCIM/Camera", "c1.jpg", "Camera", "1", 300, Color.RED);
        c2 = photo("DCIM/Camera", "c2.jpg", "Camera", "1", 200, Color.GREEN);
        c3 = photo("DCIM/Camera", "c3.jpg", "Camera", "1", 100, Color.BLUE);
        t1 = photo("Pictures/Trips", "t1.jpg", "Trips", "2", 250, Color.YELLOW);
        t2 = photo("Pictures/Trips", "t2.jpg", "Trips", "2", 150, Color.CYAN);
        // Registers the fake under the "media" authority that MediaStore URIs use, after the rows
        // exist.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // 200000 free blocks of 4096 bytes: about 780 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 200000, 200000);
    }

    @Test
    public void fourPicksFromTwoAlbumsOpenTheArrangeScreen() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        // The "Camera" album opens first: newest first, c1, c2, c3.
        tap(activity, R.id.gridGallery, 0);
        // Position 2 is c3, so the Camera picks are c1 then c3.
        tap(activity, R.id.gridGallery, 2);
        // Row 1 of the album list opens the second album, Trips.
        tap(activity, R.id.listViewImage, 1);
        // Trips: t1, t2.
        tap(activity, R.id.gridGallery, 1);
        // Tapping t2 before t1 makes the expected order follow tap order, not date order.
        tap(activity, R.id.gridGallery, 0);
        // Two Camera picks plus two Trips picks give the counter 4.
        assertEquals("4", ((TextView) activity.findViewById(R.id.textview_photo_counter)).getText().toString());

        activity.findViewById(R.id.done_main).performClick();
        // The start may come from background work, so poll for it instead of asserting at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridBitmaps_Activity.class.getName(), next.getComponent().getClassName());
        // The list passed on is the picks in tap order: c1, c3, t2, t1.
        assertEquals(Arrays.asList(c1, c3, t2, t1), next.getStringArrayListExtra("values"));
        // There are two filtered queries, one per album opened, and each must be closed by the
        // time the next screen starts.
        assertEquals(2, MediaProvider.albumCursors.size());
        for (Cursor cursor : MediaProvider.albumCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** A volume key leaves the picks alone; Done once the ad timer has run opens the arrange screen once. */
    @Test
    public void volumeKeyKeepsThePicksAndDoneAfterTheAdTimerOpensOneScreen() {
        // These static flags are shared with other tests. timeCompleted is reset in finally so a
        // failure here does not leak into later tests; interstitial is left null.
        SplashScreenActivity.interstitial = null;
        SplashScreenActivity.timeCompleted = true;
        try {
            GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            idle();
            for (int i = 0; i < 3; i++) {
                tap(activity, R.id.gridGallery, i);
            }
            // The volume key must not finish the screen or drop the three Camera picks.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(activity.isFinishing());
            // One Trips pick brings the total to four, the count that opens the next screen in the
            // first test.
            tap(activity, R.id.listViewImage, 1);
            tap(activity, R.id.gridGallery, 0);

            activity.findViewById(R.id.done_main).performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Exactly one start happened: the second read of the started-activity queue is null.
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            SplashScreenActivity.timeCompleted = false;
        }
    }

    @Test
    public void threePicksGiveTheToast() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        // One pick in Camera (c1) and two in Trips (t1, t2) make three, one short of the four the
        // toast asks for.
        tap(activity, R.id.gridGallery, 0);
        tap(activity, R.id.listViewImage, 1);
        tap(activity, R.id.gridGallery, 0);
        tap(activity, R.id.gridGallery, 1);

        activity.findViewById(R.id.done_main).performClick();
        // The toast may come after background work, so poll for it.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        Toast toast = ShadowToast.getLatestToast();
        // The toast's custom view is read through R.id.text, and its text must match exactly,
        // spelling included.
        assertEquals("Please select atleast Four images..",
                ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        // No screen is started when the toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Writes a 16 by 16 solid-colour JPEG under the shadow external storage directory and adds a
     * matching row. Ids count up from 1 in call order. The returned path is both the row's DATA
     * and what the tests expect to be passed on.
     */
    private String photo(String folder, String name, String album, String bucket, long date, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.rows.add(new Object[]{(long) MediaProvider.rows.size() + 1, file.getPath(), album, bucket, date});
        return file.getPath();
    }

    /** Taps the item at position of the list or grid with that id, as its row is shown. */
    private void tap(GalleryActivity activity, int id, int position) {
        AdapterView<?> view = activity.findViewById(id);
        // getChildAt counts on-screen children, so position equals the adapter position only while
        // the first visible row is 0. The assertion makes a view that has not been laid out fail
        // here, rather than through a null.
        assertNotNull(view.getChildAt(position));
        // The position doubles as the item id.
        view.performItemClick(view.getChildAt(position), position, position);
        // Runs the click's posted work before the next tap.
        idle();
    }

    /**
     * Runs everything due now on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the background work run until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Each round moves the looper clock 20 ms, so 250 rounds cover 5000 ms of app time. The
        // real 5 ms sleep gives worker threads a chance to post their results.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Check once more after the last round, so a condition met on the final step still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
