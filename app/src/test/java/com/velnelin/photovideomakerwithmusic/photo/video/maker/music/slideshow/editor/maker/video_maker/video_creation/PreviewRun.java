/*
 * Helpers that let Robolectric tests drive the video preview as a device would. fourPhotos writes
 * solid-colour JPEGs and makes them the app's selection, and start launches Video_preview_activity
 * and waits for its default music. startFrames, makeFrames and saveVideo run the services the
 * preview asked to start, because Robolectric only records those starts. The main looper is
 * paused, so passTime and waitFor move its clock in steps while sleeping real time for the worker
 * threads. Results are then checked by decoding frame pixels, by probing with the host's ffprobe,
 * or by sending touch events into views.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.assertEquals;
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
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.THEMES;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_Images_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_video_audio_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part in the preview's tests: photos the run makes, the frame service run as a device
 * would, the clock, and reading pixels back.
 */
class PreviewRun {

    /** Makes one solid-colour photo per colour and makes them the app's selection. */
    static MyApplication fourPhotos(int[] colours) throws Exception {
        // Every field the preview reads is set explicitly, and removeAllSelectedImages clears the
        // earlier selection. A second call in the same test, as the five-photo tests make after
        // setUp, therefore replaces the photos rather than adding to them, and photo0.jpg onward
        // are overwritten in place.
        MyApplication app = MyApplication.getInstance();
        MyApplication.selectedTheme = THEMES.Shine;
        MyApplication.isBreak = false;
        app.isFromSdCardAudio = false;
        app.isEditModeEnable = false;
        // The tests' durations follow from this value: n photos give n-1 transitions of 2 s each,
        // so four photos make a 6 s video and three photos make the 00:04 end time.
        app.setSecond(2f);
        app.setFrame(-1);
        app.removeAllSelectedImages();
        File dir = app.getExternalFilesDir("photos");
        dir.mkdirs();
        for (int i = 0; i < colours.length; i++) {
            // Each photo is a single colour, so any pixel read back shows which photo a frame came
            // from; JPEG loss is why assertColour allows 40 per channel.
            Bitmap photo = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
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
            // Robolectric's ShadowMediaPlayer needs MediaInfo registered for a data source before
            // that source can be prepared. Each path gets a 10000 ms duration and no preparation
            // delay, so either copy of the default track prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(FileUtils.TEMP_DIRECTORY_AUDIO, name).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        return app;
    }

    static Video_preview_activity start() throws InterruptedException {
        MyApplication app = MyApplication.getInstance();
        // setup() runs onCreate, onStart and onResume. The loop below then polls up to 50 times,
        // sleeping 20 ms and running the main looper's posted work each time, which gives the copy
        // about a second of real time; it stops as soon as getMusicData is non-null.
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
    static void makeFrames() throws Exception {
        // join waits for onHandleIntent to return. Only then is the main looper idled, so whatever
        // the service posted back to the main thread runs after every frame has been written.
        startFrames().join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the frame service the preview started on its worker thread, without waiting for it. */
    static Thread startFrames() {
        MyApplication app = MyApplication.getInstance();
        // getNextStartedService removes the intent from the shadow's queue, so each call takes the
        // earliest start not yet taken. This is how a test's second makeFrames finds the start the
        // preview made after an edit.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(Create_Images_Service.class.getName(), intent.getComponent().getClassName());
        // Only create() runs. onStartCommand is skipped, and onHandleIntent, which is protected,
        // is called by reflection on a plain thread in its place.
        Create_Images_Service service = Robolectric.buildIntentService(Create_Images_Service.class, intent).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        worker.start();
        return worker;
    }

    /**
     * Waits until the worker spins in the frame maker's edit-mode wait: that loop only reads fields,
     * so the worker's top frame stays in createImages, where everywhere else it is mostly in the
     * bitmap calls.
     */
    static void awaitEditWait(Thread worker) throws InterruptedException {
        // seen counts consecutive samples, taken 10 ms apart, whose top frame is createImages, and
        // it resets on any other frame. For example, createImages, createImages, a bitmap call,
        // then five more createImages reach 5 on the eighth sample. The loop gives up after about
        // 3000 samples, or when the worker ends.
        for (int seen = 0, i = 0; seen < 5; i++) {
            if (i > 3000 || !worker.isAlive()) {
                throw new AssertionError("the frame maker never waited");
            }
            StackTraceElement[] stack = worker.getStackTrace();
            seen = stack.length > 0 && stack[0].getMethodName().equals("createImages") ? seen + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Lets the clock and the background work run until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the clock 20 ms and sleeps 5 ms of real time for the other threads. The
        // final assert fails with "timed out" if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the device's clock run; Glide's loads finish on their own threads meanwhile. */
    static void passTime(long ms) throws InterruptedException {
        // The clock moves in 50 ms steps, each followed by 20 ms of real sleep. passTime(100) is
        // two steps, and passTime(120) rounds up to three steps, 150 ms of clock.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void assertColour(int expected, Bitmap bitmap) {
        // Only the centre pixel is read, and each channel may differ by up to 40, so a JPEG-coded
        // red near (255,0,0) still passes.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 40);
        assertEquals(Color.green(expected), Color.green(pixel), 40);
        assertEquals(Color.blue(expected), Color.blue(pixel), 40);
    }

    static RecyclerView.ViewHolder bind(RecyclerView recyclerView, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        // The holder is made and bound directly by the adapter, outside any layout, so the
        // position need not be on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y is always the view's vertical middle, and down time and event time are the same
        // instant.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Long-presses the strip's item at from and slides it one item at a time to place to, then
     * lifts. Past the strip's end ItemTouchHelper scrolls on every frame the finger stays, and the
     * paused clock would never leave that, so the finger lifts right after the last step.
     */
    static void drag(RecyclerView strip, int from, int to) throws InterruptedException {
        // The item must already be laid out, since findViewHolderForAdapterPosition returns null
        // for a position that has no view.
        View item = strip.findViewHolderForAdapterPosition(from).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(strip, down, MotionEvent.ACTION_DOWN, x, y);
        // Only the clock moves here. Holding for the long-press timeout plus 100 ms is what lets
        // ItemTouchHelper start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = from; i != to; i += Integer.signum(to - from)) {
            // Each step moves the finger 1.1 item widths, a little more than one place. From 3 to
            // 0 the sign is -1, so three steps end 3.3 widths left of the start.
            x += Integer.signum(to - from) * item.getWidth() * 1.1f;
            send(strip, down, MotionEvent.ACTION_MOVE, x, y);
            if (i + Integer.signum(to - from) != to) {
                passTime(100);
            }
        }
        send(strip, down, MotionEvent.ACTION_UP, x, y);
        // After the lift, 500 ms of clock gives the drop's settling work time to run.
        passTime(500);
    }

    private static void send(View view, long down, int action, float x, float y) {
        // Every event of one gesture keeps the press's down time, while its event time is the
        // current clock.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Plays the device's part: runs the video service the preview started. */
    static void saveVideo(Intent intent) {
        // Unlike the frame service, this runs on the test's own thread. The method returns only
        // after the service's work is done and its main-thread posts have run.
        Create_video_audio_Service service = Robolectric.buildIntentService(Create_video_audio_Service.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ffprobe's streams (type, codec, size) and format duration, one key=value a line. */
    static String probe(String path) throws Exception {
        // ffprobe must be on the host's path. -v error keeps warnings out, and default=nw=1 prints
        // bare key=value lines with no section headers.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height:format=duration", "-of", "default=nw=1", path).start();
        // Standard output is read to its end before waitFor, so a full pipe cannot block the
        // process; standard error is never read.
        String text = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return text;
    }
}
