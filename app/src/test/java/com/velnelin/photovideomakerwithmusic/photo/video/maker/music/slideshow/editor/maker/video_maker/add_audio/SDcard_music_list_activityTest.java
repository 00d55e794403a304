/*
 * Builds a small media store for the music list. A content provider under the "media" authority
 * answers the activity's queries from an in-memory SQLite table. addTrack fills that table with
 * real audio files made by ffmpeg and registers each file with ShadowMediaPlayer. The test then
 * opens the list and checks which tracks it shows and in what order, that the play control
 * toggles, that search filters titles, and that a pick is stored in MyApplication.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The device's music list: tracks the run made reach the screen through the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class SDcard_music_list_activityTest {

    /**
     * Holds the generated audio files; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: one table of audio rows, queried as the real one is. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test can insert rows and inspect the last cursor without a handle on the
         * provider instance.
         */
        static SQLiteDatabase db;
        static Cursor last;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, built fresh each time the provider is
            // created.
            db = SQLiteDatabase.create(null);
            // Column names follow the media store's audio columns, so the activity's projection,
            // selection and sort order run unchanged as SQL.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, _display_name TEXT, duration INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query reads the audio table with the activity's own
            // selection and order. The cursor is kept so the test can check that it was closed.
            last = db.query("audio", projection, selection, args, null, null, sortOrder);
            return last;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The activity never writes; rows go straight into db instead.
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

    /** Makes a 2 s tone with the machine's ffmpeg, lists it in the store and tells the player of it. */
    private String addTrack(long id, String title, String fileName, long durationMs) throws Exception {
        File file = new File(folder.getRoot(), fileName);
        // Needs ffmpeg on the PATH. Its lavfi source writes a 2 s, 440 Hz sine tone in the format
        // the file extension names.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", file.getAbsolutePath()).inheritIO().start();
        // A non-zero exit code fails the test here, rather than later with a missing file.
        assertEquals(0, process.waitFor());
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("title", title);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", fileName);
        // The stored duration need not match the file: the 0 ms row has a real 2 s file and must
        // still be left out.
        row.put("duration", durationMs);
        row.put("is_music", 1);
        MediaStoreProvider.db.insert("audio", null, row);
        // Without this, Robolectric's MediaPlayer would not know the path. With it, the player
        // reports durationMs and prepares the file with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return file.getAbsolutePath();
    }

    @Test
    public void listsQualifyingTracks_searchNarrows_pickBecomesTheAppsMusic() throws Exception {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        String morning = addTrack(1, "Morning Walk", "morning.mp3", 2000);
        String evening = addTrack(2, "Evening Rain", "evening.mp4", 2000);
        addTrack(3, "Wave Sound", "wave.wav", 2000);
        // Four rows: two that should be listed, a .wav, and a track of 0 ms.
        addTrack(4, "Empty Note", "empty.mp3", 0);

        ActivityController<SDcard_music_list_activity> controller = Robolectric.buildActivity(SDcard_music_list_activity.class).setup();
        SDcard_music_list_activity activity = controller.get();
        // The activity must close its cursor after reading the rows.
        assertTrue(MediaStoreProvider.last.isClosed());
        ListView listView = activity.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        // Sorted by title; the .wav and the 0 ms track are left out.
        assertEquals(2, adapter.getCount());
        assertEquals("Evening Rain", ((MusicData) adapter.getItem(0)).track_Title);
        assertEquals("Morning Walk", ((MusicData) adapter.getItem(1)).track_Title);

        // The play control plays a preview of its row, then stops it, also after the screen was left and came back.
        controller.pause().resume();
        // The pause and resume above check that preview still works after the screen came back.
        // Each getView call builds a fresh row, so the icon read afterwards reflects the adapter's
        // state, not the clicked view's.
        ImageView play = adapter.getView(1, null, listView).findViewById(R.id.ringtone_play);
        play.performClick();
        ImageView shown = adapter.getView(1, null, listView).findViewById(R.id.ringtone_play);
        // While it plays, that row shows the pause icon.
        assertEquals(R.drawable.pause, shadowOf(shown.getDrawable()).getCreatedFromResId());
        shown.performClick();
        shown = adapter.getView(1, null, listView).findViewById(R.id.ringtone_play);
        assertEquals(R.drawable.play, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // Search: part of a title, in another case, leaves one row.
        activity.findViewById(R.id.search_icon).performClick();
        ((EditText) activity.findViewById(R.id.editText_search)).setText("MORN");
        // Lets the filtering posted by the text change run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        // Of the two listed titles, only "Morning Walk" contains "morn" in any case.
        assertEquals(morning, ((MusicData) adapter.getItem(0)).track_data);

        // Picking it makes it the app's music and closes the screen.
        listView.performItemClick(adapter.getView(0, null, listView), 0, adapter.getItemId(0));
        MusicData music = MyApplication.getInstance().getMusicData();
        assertEquals(morning, music.track_data);
        // The stored duration is the 2000 ms from the media store row.
        assertEquals(2000, music.track_duration);
        assertEquals("Morning Walk", music.track_Title);
        assertTrue(activity.isFinishing());
    }
}
