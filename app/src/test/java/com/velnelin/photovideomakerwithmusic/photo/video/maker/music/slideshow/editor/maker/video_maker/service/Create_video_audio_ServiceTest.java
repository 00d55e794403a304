/*
 * Prepares what the save step reads (frame pictures listed in the application's videoImages, a
 * track set as its music data and a progress receiver), then calls the service's onHandleIntent
 * directly on the test thread. The finished mp4 is examined with the host's ffprobe and ffmpeg,
 * which must be on the path: container, codec, size, pixel format, audio, duration and the colours
 * of a picture decoded at a given second. Other checks read the collected progress values, the
 * notification with id 1001 and the views of a ProgressActivity. The static overlay
 * MyApplication.frame_sticker_pic is reset after each test.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.OnProgressReceiver;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.ProgressActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The save step on frames the test makes: 3 transitions x 30 entries (22 pictures, the last held
 * 8 more times), one solid colour per transition, 2 s per photo, the default track.
 */
@RunWith(RobolectricTestRunner.class)
public class Create_video_audio_ServiceTest {

    private static final int[] COLOURS = {Color.RED, Color.BLUE, Color.YELLOW};
    private MyApplication app;
    /**
     * Every video progress value reported, in order, so the test can check it never falls and ends
     * at 100.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * The path handed to onProgressFinish; null until the service finishes.
     */
    private String savedPath;

    @Before
    public void makeFramesAndMusic() throws Exception {
        app = MyApplication.getInstance();
        // Two seconds per photo; with three transitions the video is expected to last 6 s.
        app.setSecond(2f);
        app.initArray();
        for (int t = 0; t < COLOURS.length; t++) {
            // FileUtils gives one directory per transition index; the 22 pictures of transition t
            // go into it.
            File dir = FileUtils.getImageDirectory("Test", t);
            Bitmap picture = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
            picture.eraseColor(COLOURS[t]);
            for (int f = 0; f < 22; f++) {
                File file = new File(dir, String.format("img%02d.jpg", f));
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                app.videoImages.add(file.getAbsolutePath());
            }
            for (int j = 0; j < 8; j++) {
                // Repeats the last path added, so the eight extra entries hold the transition's
                // final picture: 22 + 8 = 30 per transition.
                app.videoImages.add(app.videoImages.get(app.videoImages.size() - 1));
            }
        }
        assertEquals(90, app.videoImages.size());

        // The audio directory may not exist yet, and FileOutputStream cannot create it.
        FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
        File track = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp3");
        try (InputStream in = app.getResources().openRawResource(R.raw.happymood);
             OutputStream out = new FileOutputStream(track)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the resource, which ends the copy; each chunk is
            // written with its real length.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        MusicData music = new MusicData();
        music.track_data = track.getAbsolutePath();
        music.track_Title = "temp";
        app.setMusicData(music);

        // Only the video progress and the finished path are recorded; the image callbacks are
        // ignored here.
        app.setOnProgressReceiver(new OnProgressReceiver() {
            public void onImageProgress(int p) { }
            public void onImageProgressUpdate(int p) { }
            public void onVideoProgressUpdate(int p) { progress.add(p); }
            public void onProgressFinish(String path) { savedPath = path; }
        });
    }

    @After
    public void clearOverlay() {
        // Reset so an overlay set by one test does not end up in another test's video.
        MyApplication.frame_sticker_pic = null;
    }

    @Test
    public void savesAnMp4WithTheFrameOverEveryPicture() throws Exception {
        // a frame: a 60 px green border around a transparent middle
        Bitmap frame = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the bitmap's edge, so half of its 120 px falls outside and a 60
        // px band shows inside.
        paint.setStrokeWidth(120);
        new Canvas(frame).drawRect(0, 0, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, paint);
        MyApplication.frame_sticker_pic = frame;

        runService();

        assertNotNull(savedPath);
        File video = new File(savedPath);
        assertTrue(video.isFile());
        assertEquals(FileUtils.APP_DIRECTORY.getAbsolutePath(), video.getParentFile().getAbsolutePath());
        // nw=1 drops the section wrappers, leaving key=value lines such as codec_name=h264 that
        // the checks below search for.
        String probe = run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height,pix_fmt:format=format_name,duration",
                "-of", "default=nw=1", savedPath);
        assertTrue(probe, probe.contains("format_name=mov,mp4"));
        assertTrue(probe, probe.contains("codec_name=h264"));
        assertTrue(probe, probe.contains("width=" + MyApplication.VIDEO_WIDTH));
        assertTrue(probe, probe.contains("height=" + MyApplication.VIDEO_HEIGHT));
        assertTrue(probe, probe.contains("pix_fmt=yuv420p"));
        assertTrue(probe, probe.contains("codec_type=audio"));
        // Takes the number after the last line starting with duration=, which is the format's
        // duration, since no stream duration is requested.
        float duration = Float.parseFloat(probe.replaceAll("(?s).*\\nduration=([0-9.]+).*", "$1"));
        // 3 transitions x 2 s = 6 s, within 0.1 s.
        assertEquals(3 * 2f, duration, 0.1f);

        // the middle of the video (3 s) is the second transition: blue, with the green frame
        int[] middle = pictureAt(savedPath, "3");
        // (10,10) lies in the 60 px band; (100,100) lies 40 px past it, on the picture.
        assertColour(Color.GREEN, middle, 10, 10);
        assertColour(Color.GREEN, middle, 700, 360);
        assertColour(Color.BLUE, middle, 360, 360);
        assertColour(Color.BLUE, middle, 100, 100);

        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void withoutFrameOrStickersThePicturesAreUnchanged() throws Exception {
        MyApplication.frame_sticker_pic = null;

        runService();

        assertNotNull(savedPath);
        // Without the overlay the corner at (10,10) shows the picture colour, where the framed
        // test saw green.
        int[] middle = pictureAt(savedPath, "3");
        assertColour(Color.BLUE, middle, 10, 10);
        assertColour(Color.BLUE, middle, 360, 360);
        // Second 5 falls in the third transition, from 4 s to 6 s: yellow.
        int[] late = pictureAt(savedPath, "5");
        assertColour(Color.YELLOW, late, 10, 10);
    }

    @Test
    public void theProgressScreenEndsShowingWhereTheVideoWasSaved() {
        // Set up before the service runs; the views read below must show this run's final state.
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();

        runService();

        ProgressBar bar = screen.findViewById(R.id.progressVideo);
        TextView percent = screen.findViewById(R.id.textPercent);
        TextView saved = screen.findViewById(R.id.textSavedPath);
        assertEquals(100, bar.getProgress());
        assertEquals("100 %", percent.getText().toString());
        String text = saved.getText().toString();
        // The path is taken from where APP_DIRECTORY starts in the text to its end, so the label
        // may have any words before it.
        String path = text.substring(text.indexOf(FileUtils.APP_DIRECTORY.getAbsolutePath()));
        assertTrue(text, path.endsWith(".mp4") && new File(path).isFile());
    }

    private void runService() {
        Create_video_audio_Service service = Robolectric.buildIntentService(Create_video_audio_Service.class).create().get();
        // Called directly, so the whole save happens on the test thread before this returns.
        service.onHandleIntent(new Intent(app, Create_video_audio_Service.class));
        // Runs what the service posted to the main thread before the checks read the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video's picture at the given second, as RGB bytes per pixel. */
    private static int[] pictureAt(String video, String second) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // -ss before -i seeks in the input; one frame is written to standard output as raw rgb24,
        // three bytes per pixel with no header.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", second, "-i", video,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        p.getInputStream().transferTo(out);
        assertEquals(0, p.waitFor());
        byte[] bytes = out.toByteArray();
        int[] rgb = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed; the mask gives 0 to 255.
            rgb[i] = bytes[i] & 0xff;
        }
        assertEquals(MyApplication.VIDEO_WIDTH * MyApplication.VIDEO_HEIGHT * 3, rgb.length);
        return rgb;
    }

    private static void assertColour(int expected, int[] rgb, int x, int y) {
        // Row-major with three bytes per pixel: (10,10) starts at (10 x width + 10) x 3.
        int i = (y * MyApplication.VIDEO_WIDTH + x) * 3;
        String seen = rgb[i] + "," + rgb[i + 1] + "," + rgb[i + 2];
        assertTrue("at " + x + "," + y + ": " + seen, Math.abs(rgb[i] - Color.red(expected)) < 30
                && Math.abs(rgb[i + 1] - Color.green(expected)) < 30
                && Math.abs(rgb[i + 2] - Color.blue(expected)) < 30);
    }

    private static String run(String... command) throws Exception {
        // Error output is merged in, so a failing probe's messages appear in the assertion text.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return text;
    }
}
