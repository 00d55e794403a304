package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.THEMES;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_Images_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The device's part in the preview's tests: photos the run makes, the frame service run as a device
 * would, the clock, and reading pixels back.
 */
class PreviewRun {

    /** Makes one solid-colour photo per colour and makes them the app's selection. */
    static MyApplication fourPhotos(int[] colours) throws Exception {
        MyApplication app = MyApplication.getInstance();
        MyApplication.selectedTheme = THEMES.Shine;
        MyApplication.isBreak = false;
        app.isFromSdCardAudio = false;
        app.isEditModeEnable = false;
        app.setSecond(2f);
        app.setFrame(-1);
        app.removeAllSelectedImages();
        File dir = app.getExternalFilesDir("photos");
        dir.mkdirs();
        for (int i = 0; i < colours.length; i++) {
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
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(FileUtils.TEMP_DIRECTORY_AUDIO, name).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        return app;
    }

    static Video_preview_activity start() throws InterruptedException {
        MyApplication app = MyApplication.getInstance();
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
        MyApplication app = MyApplication.getInstance();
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
    static void passTime(long ms) throws InterruptedException {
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
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 40);
        assertEquals(Color.green(expected), Color.green(pixel), 40);
        assertEquals(Color.blue(expected), Color.blue(pixel), 40);
    }

    static RecyclerView.ViewHolder bind(RecyclerView recyclerView, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
