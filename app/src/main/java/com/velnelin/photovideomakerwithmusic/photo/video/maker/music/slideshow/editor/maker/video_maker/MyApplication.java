/*
 * Holds the slideshow's shared state in the Application object and some statics, reached through
 * getInstance once onCreate has run. The selected-photo list is one list kept for the app's life
 * and handed out as it is, so callers that change it change what every screen sees. initArray
 * replaces videoImages with a new list. The volatile fields are written by the screens and read by
 * the frame service on another thread.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;

import java.util.ArrayList;

/**
 * The application: holds what the screens and services share while a slideshow is made, that is
 * the selected photos, the theme, the generated frames, the music, the seconds per photo and the
 * frame.
 */
public class MyApplication extends Application {
    /**
     * The output video size in pixels; these are statics, so every screen reads the same value.
     */
    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 720;
    public static THEMES selectedTheme = THEMES.Shine;
    /** Set to stop the frame service at its next check. */
    public static volatile boolean isBreak = false;
    /** The frame and stickers captured over the preview, laid over every video frame; null for none. */
    public static Bitmap frame_sticker_pic;
    public static ArrayList<String> arrangedImages = new ArrayList<>();
    /**
     * Null until onCreate runs; getInstance returns it as it is.
     */
    private static MyApplication instance;

    /** While set, the frame service waits (the photos are being reordered). */
    public volatile boolean isEditModeEnable = false;
    public boolean isFromSdCardAudio = false;
    /** The first reordered place, 10000 when none. */
    public volatile int min_pos = 10000;
    /** The frame files in play order. */
    public ArrayList<String> videoImages = new ArrayList<>();
    /**
     * Final and returned directly by getSelectedImages, so the adapters and screens all work on
     * this one list.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private OnProgressReceiver onProgressReceiver;
    private MusicData musicData;
    /**
     * Two seconds per photo until setSecond is called.
     */
    private float second = 2.0f;
    private int frame = -1;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for a match by class name among the running services the system reports to this
        // app; Integer.MAX_VALUE asks for every entry.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void initArray() {
        // A new list rather than a clear, so a list taken earlier keeps its old entries.
        videoImages = new ArrayList<>();
    }

    public String getCurrentTheme() {
        // The enum constant's name, for example "Shine" for the default.
        return selectedTheme.toString();
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    public void removeSelectedImage(int position) {
        // Removal is by index, and an index out of range throws IndexOutOfBoundsException.
        selectedImages.remove(position);
    }

    public void removeAllSelectedImages() {
        selectedImages.clear();
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    /** Seconds each photo is shown. */
    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    /** The frame's drawable id, -1 for no frame. */
    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }
}
