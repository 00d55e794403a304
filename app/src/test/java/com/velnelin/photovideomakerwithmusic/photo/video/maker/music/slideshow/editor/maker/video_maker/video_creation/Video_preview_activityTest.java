/*
 * Checks the video preview screen under Robolectric on four single-colour photos that PreviewRun
 * sets up in a fresh MyApplication before each test. Each test starts the activity through
 * PreviewRun and lets frames be made with makeFrames. It advances time with passTime or the main
 * looper's idleFor, then reads views by id, MyApplication fields and FileUtils files. State is
 * shared through the app object and the statics MyApplication.selectedTheme and
 * FileUtils.frameFile. Order therefore matters: frames must be made before videoImages or the seek
 * bar are read, and a tab must be opened and laid out before its rows are touched.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.THEMES;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The preview on four photos the run makes (red, green, blue, yellow): frames played in
 * turn, the Theme tab, the Frame tab and the Duration tab.
 */
@RunWith(RobolectricTestRunner.class)
public class Video_preview_activityTest {

    /**
     * The order sets the transitions: each one runs from one colour to the next, so frame colours
     * can be checked against their photo.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = PreviewRun.fourPhotos(COLOURS);
    }

    /** Frames are made and shown in turn, with the seek bar and time following; a tap pauses. */
    @Test
    public void playsTheFramesMadeSoFar() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        PreviewRun.makeFrames();
        // Four photos give three transitions between neighbours, and each makes 30 frames, so 3 *
        // 30 = 90.
        assertEquals(3 * 30, app.videoImages.size());
        // transition 1 goes from the red photo to the green one
        PreviewRun.assertColour(Color.RED, PreviewRun.decode(app.videoImages.get(0)));
        // Frame 0 is the first frame of the first transition and frame 29 its last, so the two
        // ends show each photo whole.
        PreviewRun.assertColour(Color.GREEN, PreviewRun.decode(app.videoImages.get(29)));

        SeekBar seekBar = activity.findViewById(R.id.sbPlayTime);
        // The seek bar counts frames, not time, so its maximum equals the 90 frames made.
        assertEquals(90, seekBar.getMax());
        PreviewRun.passTime(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.flLoader).getVisibility());
        int progress = seekBar.getProgress();
        assertTrue("playing: " + progress, progress > 0);
        // The secondary progress marks how many frames are ready; it reads 90 because makeFrames
        // has already made them all.
        assertEquals(90, seekBar.getSecondaryProgress());
        assertNotNull(((ImageView) activity.findViewById(R.id.previewImageView1)).getDrawable());

        // The tap on video_clicker toggles playback: this tap pauses and the tap below resumes.
        activity.findViewById(R.id.video_clicker).performClick();
        // Half a second passes before the paused value is read, so that any tick already queued
        // when the tap landed has run and cannot move the bar afterwards.
        PreviewRun.passTime(500);
        int paused = seekBar.getProgress();
        PreviewRun.passTime(1000);
        assertEquals(paused, seekBar.getProgress());
        activity.findViewById(R.id.video_clicker).performClick();
        PreviewRun.passTime(1000);
        assertTrue(seekBar.getProgress() > paused);
    }

    /** The first playback advances one frame per tick (seconds * 50 ms), though both init() and setTheme() call play(). */
    @Test
    public void firstPlaybackOneFramePerTick() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        PreviewRun.makeFrames();
        SeekBar seekBar = activity.findViewById(R.id.sbPlayTime);
        int before = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // a tick every 100 ms at 2.0 s, which drawing may delay but never hasten
        int advanced = seekBar.getProgress() - before;
        // At 2.0 s per photo a tick comes every 100 ms, so one second allows at most 10 frames. If
        // play() had started two tick loops, the bar would move about 20, which this bound
        // rejects.
        assertTrue("advanced " + advanced, advanced > 0 && advanced <= 10);
    }

    /** The Theme tab lists every theme; picking another one throws the frames away and makes them anew. */
    @Test
    public void themeTabPicksAnotherTheme() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        PreviewRun.makeFrames();
        // Frame 10 of the starting theme is kept so the same frame can be compared after the theme
        // changes.
        Bitmap shineFrame = PreviewRun.decode(app.videoImages.get(10));

        RecyclerView rvThemes = activity.findViewById(R.id.rvThemes);
        assertEquals(View.VISIBLE, rvThemes.getVisibility());
        RecyclerView.Adapter adapter = rvThemes.getAdapter();
        THEMES[] themes = THEMES.values();
        assertEquals(themes.length, adapter.getItemCount());
        for (int i = 0; i < themes.length; i++) {
            RecyclerView.ViewHolder holder = PreviewRun.bind(rvThemes, i);
            assertEquals(themes[i].getName(), ((TextView) holder.itemView.findViewById(R.id.tvThemeName)).getText().toString());
            // Only row 0, the theme in use at start, is checked.
            assertEquals(i == 0, ((CheckBox) holder.itemView.findViewById(R.id.cbSelect)).isChecked());
        }

        // Row 1 holds THEMES.values()[1], which the assertion below expects to be PIN_WHEEL.
        RecyclerView.ViewHolder pinWheel = rvThemes.findViewHolderForAdapterPosition(1);
        pinWheel.itemView.findViewById(R.id.clickableView).performClick();
        assertEquals(THEMES.PIN_WHEEL, MyApplication.selectedTheme);
        assertEquals("PIN_WHEEL", app.getCurrentTheme());
        // The old frames are cleared at once, with the loader shown, before any new frame exists.
        assertTrue(app.videoImages.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flLoader).getVisibility());
        // The short wait lets the list rebind, so that the checkboxes read below show the new
        // choice.
        PreviewRun.passTime(100);
        assertTrue(((CheckBox) rvThemes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbSelect)).isChecked());
        assertFalse(((CheckBox) rvThemes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbSelect)).isChecked());

        PreviewRun.makeFrames();
        assertEquals(3 * 30, app.videoImages.size());
        // Each frame path carries the theme name, so new frames can be told apart from leftovers
        // of the old theme.
        assertTrue(app.videoImages.get(10).contains("PIN_WHEEL"));
        Bitmap pinWheelFrame = PreviewRun.decode(app.videoImages.get(10));
        // sameAs compares pixels, so this proves the new theme draws a different picture and not
        // just a file under a new name.
        assertFalse(shineFrame.sameAs(pinWheelFrame));
    }

    /** The Frame tab's pick lies over the preview and is written, at the video's size, to frameFile. */
    @Test
    public void frameTabLaysTheFrameOverThePreview() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        activity.findViewById(R.id.ibApplyFrame).performClick();
        RecyclerView rvFrame = activity.findViewById(R.id.rvFrame);
        assertEquals(View.VISIBLE, rvFrame.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvThemes).getVisibility());
        PreviewRun.passTime(100);
        // The frame list is only counted after the wait, once it has been laid out.
        assertEquals(20, rvFrame.getAdapter().getItemCount());

        // The old file is deleted first, so that exists() below proves this click wrote it rather
        // than an earlier test.
        FileUtils.deleteFile(FileUtils.frameFile);
        rvFrame.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        ImageView ivFrame = activity.findViewById(R.id.ivFrame);
        assertNotNull(ivFrame.getDrawable());
        // Row n maps to border_frame_n; row 0 means no frame, which gives -1, as the end of the
        // test shows.
        assertEquals(R.drawable.border_frame_1, app.getFrame());
        assertTrue(FileUtils.frameFile.exists());
        Bitmap frame = PreviewRun.decode(FileUtils.frameFile.getAbsolutePath());
        assertEquals(MyApplication.VIDEO_WIDTH, frame.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, frame.getHeight());
        // a border round a see-through middle
        assertEquals(255, Color.alpha(frame.getPixel(2, 2)));
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));

        PreviewRun.passTime(100);
        rvFrame.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickableView).performClick();
        assertNull(ivFrame.getDrawable());
        assertEquals(-1, app.getFrame());
    }

    /** A frame chosen on an earlier visit is the checked row; picking another one takes the mark off it. */
    @Test
    public void earlierFrameLosesItsMarkWhenAnotherIsPicked() throws Exception {
        // The frame is set before the activity starts, so the opening list must already show it;
        // border_frame_2 belongs to row 2.
        app.setFrame(R.drawable.border_frame_2);
        Video_preview_activity activity = PreviewRun.start();
        activity.findViewById(R.id.ibApplyFrame).performClick();
        RecyclerView rvFrame = activity.findViewById(R.id.rvFrame);
        PreviewRun.passTime(100);
        assertTrue(checked(rvFrame, 2));
        rvFrame.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        // The longer wait gives the list time to rebind both rows before their checkboxes are
        // read.
        PreviewRun.passTime(500);
        assertTrue(checked(rvFrame, 1));
        assertFalse(checked(rvFrame, 2));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this helper
     * only works on rows already on screen.
     */
    private static boolean checked(RecyclerView rvFrame, int row) {
        return ((CheckBox) rvFrame.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cbSelect)).isChecked();
    }

    /** Back drops the frames made so far and stops the frame maker; the next preview makes all its frames. */
    @Test
    public void backStopsTheFramesAndTheNextPreviewMakesThem() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Even with time to make frames, none appear after back, which shows the frame maker has
        // stopped.
        PreviewRun.makeFrames();
        assertTrue(app.videoImages.isEmpty());

        // A second start on the same app must make all 90 frames, so the stop must not carry over
        // into the next preview.
        PreviewRun.start();
        PreviewRun.makeFrames();
        assertEquals(3 * 30, app.videoImages.size());
    }

    /** Letting go of the Duration bar on its last tick (4.0 s) makes the end time 00:12 for four photos. */
    @Test
    public void durationTickSetsSecondsAndEndTime() throws Exception {
        Video_preview_activity activity = PreviewRun.start();
        PreviewRun.makeFrames();
        TextView tvEndTime = activity.findViewById(R.id.tvEndTime);
        // The default 2.0 s per transition times three transitions gives 6 seconds.
        assertEquals("00:06", tvEndTime.getText().toString());

        activity.findViewById(R.id.ibAddDuration).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_layout).getVisibility());
        PreviewRun.passTime(100);
        View bar = activity.findViewById(R.id.seekbarDuration);
        // The bar has a width only after layout, which is why time passes before the touch.
        assertTrue(bar.getWidth() > 0);
        // The player is read by reflection before the touch, because the new pace replaces it and
        // the old one is checked afterwards.
        MediaPlayer before = ReflectionHelpers.getField(activity, "mPlayer");
        // A touch on the last pixel lands on the last tick. Both down and up are sent because the
        // value takes effect when the bar is let go.
        PreviewRun.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        PreviewRun.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);

        assertEquals(4f, app.getSecond(), 0f);
        // the track playing at the old pace is let go, not left to sound under the new one
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        PreviewRun.passTime(1500);
        // 4.0 s times three transitions gives 12 seconds, shown after time has passed for the end
        // time to refresh.
        assertEquals("00:12", tvEndTime.getText().toString());
    }
}
