package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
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
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_Images_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The preview of issue 7 on four photos the run makes (red, green, blue, yellow): frames played in
 * turn, the Theme tab, the Frame tab and the Duration tab.
 */
@RunWith(RobolectricTestRunner.class)
public class Video_preview_activityTest {

    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        MyApplication.selectedTheme = THEMES.Shine;
        MyApplication.isBreak = false;
        app.isFromSdCardAudio = false;
        app.isEditModeEnable = false;
        app.setSecond(2f);
        app.setFrame(-1);
        app.removeAllSelectedImages();
        File dir = app.getExternalFilesDir("photos");
        dir.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            Bitmap photo = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLOURS[i]);
            File file = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ImageData imageData = new ImageData();
            imageData.setImagePath(file.getAbsolutePath());
            app.addSelectedImage(imageData);
        }
        // The device's player knows the default track the preview copies.
        for (String name : new String[]{"temp.mp3", "temp.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(FileUtils.TEMP_DIRECTORY_AUDIO, name).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
    }

    /** Frames are made and shown in turn, with the seek bar and time following; a tap pauses. */
    @Test
    public void playsTheFramesMadeSoFar() throws Exception {
        Video_preview_activity activity = start();
        makeFrames();
        assertEquals(3 * 30, app.videoImages.size());
        // transition 1 goes from the red photo to the green one
        assertColour(Color.RED, decode(app.videoImages.get(0)));
        assertColour(Color.GREEN, decode(app.videoImages.get(29)));

        SeekBar seekBar = activity.findViewById(R.id.sbPlayTime);
        assertEquals(90, seekBar.getMax());
        passTime(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.flLoader).getVisibility());
        int progress = seekBar.getProgress();
        assertTrue("playing: " + progress, progress > 0);
        assertEquals(90, seekBar.getSecondaryProgress());
        assertNotNull(((ImageView) activity.findViewById(R.id.previewImageView1)).getDrawable());

        activity.findViewById(R.id.video_clicker).performClick();
        passTime(500);
        int paused = seekBar.getProgress();
        passTime(1000);
        assertEquals(paused, seekBar.getProgress());
        activity.findViewById(R.id.video_clicker).performClick();
        passTime(1000);
        assertTrue(seekBar.getProgress() > paused);
    }

    /** The Theme tab lists every theme; picking another one throws the frames away and makes them anew. */
    @Test
    public void themeTabPicksAnotherTheme() throws Exception {
        Video_preview_activity activity = start();
        makeFrames();
        Bitmap shineFrame = decode(app.videoImages.get(10));

        RecyclerView rvThemes = activity.findViewById(R.id.rvThemes);
        assertEquals(View.VISIBLE, rvThemes.getVisibility());
        RecyclerView.Adapter adapter = rvThemes.getAdapter();
        THEMES[] themes = THEMES.values();
        assertEquals(themes.length, adapter.getItemCount());
        for (int i = 0; i < themes.length; i++) {
            RecyclerView.ViewHolder holder = bind(rvThemes, i);
            assertEquals(themes[i].getName(), ((TextView) holder.itemView.findViewById(R.id.tvThemeName)).getText().toString());
            assertEquals(i == 0, ((CheckBox) holder.itemView.findViewById(R.id.cbSelect)).isChecked());
        }

        RecyclerView.ViewHolder pinWheel = rvThemes.findViewHolderForAdapterPosition(1);
        pinWheel.itemView.findViewById(R.id.clickableView).performClick();
        assertEquals(THEMES.PIN_WHEEL, MyApplication.selectedTheme);
        assertEquals("PIN_WHEEL", app.getCurrentTheme());
        assertTrue(app.videoImages.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flLoader).getVisibility());
        passTime(100);
        assertTrue(((CheckBox) rvThemes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbSelect)).isChecked());
        assertFalse(((CheckBox) rvThemes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbSelect)).isChecked());

        makeFrames();
        assertEquals(3 * 30, app.videoImages.size());
        assertTrue(app.videoImages.get(10).contains("PIN_WHEEL"));
        Bitmap pinWheelFrame = decode(app.videoImages.get(10));
        assertFalse(shineFrame.sameAs(pinWheelFrame));
    }

    /** The Frame tab's pick lies over the preview and is written, at the video's size, to frameFile. */
    @Test
    public void frameTabLaysTheFrameOverThePreview() throws Exception {
        Video_preview_activity activity = start();
        activity.findViewById(R.id.ibApplyFrame).performClick();
        RecyclerView rvFrame = activity.findViewById(R.id.rvFrame);
        assertEquals(View.VISIBLE, rvFrame.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvThemes).getVisibility());
        passTime(100);
        assertEquals(20, rvFrame.getAdapter().getItemCount());

        FileUtils.deleteFile(FileUtils.frameFile);
        rvFrame.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        ImageView ivFrame = activity.findViewById(R.id.ivFrame);
        assertNotNull(ivFrame.getDrawable());
        assertEquals(R.drawable.border_frame_1, app.getFrame());
        assertTrue(FileUtils.frameFile.exists());
        Bitmap frame = decode(FileUtils.frameFile.getAbsolutePath());
        assertEquals(MyApplication.VIDEO_WIDTH, frame.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, frame.getHeight());
        // a border round a see-through middle
        assertEquals(255, Color.alpha(frame.getPixel(2, 2)));
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));

        passTime(100);
        rvFrame.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickableView).performClick();
        assertNull(ivFrame.getDrawable());
        assertEquals(-1, app.getFrame());
    }

    /** Letting go of the Duration bar on its last tick (4.0 s) makes the end time 00:12 for four photos. */
    @Test
    public void durationTickSetsSecondsAndEndTime() throws Exception {
        Video_preview_activity activity = start();
        makeFrames();
        TextView tvEndTime = activity.findViewById(R.id.tvEndTime);
        assertEquals("00:06", tvEndTime.getText().toString());

        activity.findViewById(R.id.ibAddDuration).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_layout).getVisibility());
        passTime(100);
        View bar = activity.findViewById(R.id.seekbarDuration);
        assertTrue(bar.getWidth() > 0);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);

        assertEquals(4f, app.getSecond(), 0f);
        passTime(1500);
        assertEquals("00:12", tvEndTime.getText().toString());
    }

    private Video_preview_activity start() throws InterruptedException {
        Video_preview_activity activity = Robolectric.buildActivity(Video_preview_activity.class).setup().get();
        // the default track is copied on the activity's own thread, which then posts back
        for (int i = 0; i < 50 && app.getMusicData() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        passTime(100);
        return activity;
    }

    /** Plays the device's part: runs the frame service the preview started, on a worker thread as an IntentService does. */
    private void makeFrames() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(Create_Images_Service.class.getName(), intent.getComponent().getClassName());
        Create_Images_Service service = Robolectric.buildIntentService(Create_Images_Service.class, intent).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run; Glide's loads finish on their own threads meanwhile. */
    private static void passTime(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void assertColour(int expected, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 40);
        assertEquals(Color.green(expected), Color.green(pixel), 40);
        assertEquals(Color.blue(expected), Color.blue(pixel), 40);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView recyclerView, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
