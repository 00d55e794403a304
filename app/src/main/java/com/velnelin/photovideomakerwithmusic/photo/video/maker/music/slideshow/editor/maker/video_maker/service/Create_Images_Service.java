/*
 * Renders the slide-transition frames of a video in the background. For each pair of neighbouring
 * selected photos it scales both to the video size, blends them through the theme's animated masks
 * and writes every frame as a JPEG in a per-transition directory. onHandleIntent reads the theme
 * extra, calls the app's initArray and runs createImages, which appends each written path to the
 * app's videoImages list in playback order. Progress goes out through the static fields, a
 * notification and the app's OnProgressReceiver. Work stops when MyApplication.isBreak is set or
 * the app's current theme changes, and an edit-mode pause can rewind it to an earlier transition.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.OnProgressReceiver;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.mask.ThemesMasking;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.util.ScalingUtilities;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * As an IntentService it handles one intent at a time on a single worker thread, so the busy-wait
 * in createImages blocks only that thread.
 */
public class Create_Images_Service extends IntentService {

    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    /**
     * Reset to false for each intent and set true when rendering ends: finished, stopped by
     * isBreak during edit mode, ended by a theme change, or aborted by an error caught in
     * onHandleIntent.
     */
    public static boolean isImageComplete = false;
    /**
     * Latest percentage from calculateProgress, measured against 30 list entries per transition.
     */
    public static int imageProgress;
    MyApplication app;
    /**
     * Photo count taken at the start of createImages; progress divides by its imageCount - 1
     * transitions.
     */
    int imageCount;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    /**
     * Used by both the builder and the channel that updateNotification creates before each notify,
     * since on Android O and later a notification posted to a missing channel is not shown.
     */
    String channelId = "exampleServiceChannel";
    ArrayList<ImageData> selectedImages;
    private String selectedTheme;

    public Create_Images_Service(String name) {

        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor, which names the worker
     * thread after the class.
     */
    public Create_Images_Service() {
        this(Create_Images_Service.class.getName());
    }

    @Override
    public void onCreate() {

        super.onCreate();
        app = MyApplication.getInstance();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(this, channelId);
        } else {
            mBuilder = new Notification.Builder(this);
        }
        mBuilder.setContentTitle("Preparing Video")
                .setContentText("Creating Frames")
                .setSmallIcon(getNotificationIcon());

        this.selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
        selectedImages = this.app.getSelectedImages();
        this.app.initArray();

        isImageComplete = false;

        // Errors escaping createImages still set isImageComplete, so the flag does not stay false
        // after a failure.
        try {
            createImages();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            isImageComplete = true;
        } catch (Exception e) {
            e.printStackTrace();
            isImageComplete = true;
        }

    }

    /**
     * Pass i renders the transition from photo i to photo i+1, so n photos give n-1 transitions
     * and a single photo gives none.
     */
    private void createImages() {
        imageCount = selectedImages.size();
        // next slide; reused as the current slide of the following pass
        Bitmap image2 = null;

        for (int i = 0; i < this.selectedImages.size() - 1 && isSameTheme()
                && !MyApplication.isBreak; i++) {

            // Each transition writes into its own directory, named from the app's theme and i, so
            // the img00.jpg files of different transitions do not collide.
            File imageDir = FileUtils.getImageDirectory(MyApplication.selectedTheme.toString(), i);
            Bitmap image1 = null;

            // The first pass has no earlier image2, so it decodes photo 0 itself; the intermediate
            // bitmaps are recycled once convertSameSize has produced the video-sized copy.
            if (i == 0) {
                try {
                    Bitmap original = ScalingUtilities.checkBitmap(selectedImages.get(i).imagePath);
                    Bitmap scaleCropped = ScalingUtilities.scaleCenterCrop(original,
                            MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                    image1 = ScalingUtilities.convertSameSize(original, scaleCropped,
                            MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, 1f, 0f);
                    scaleCropped.recycle();
                    original.recycle();
                    System.gc();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // image2 is null after a restart, so the current photo must be decoded again
                    // here.
                    if (image2 == null || image2.isRecycled()) {
                        Bitmap original2 = ScalingUtilities.checkBitmap(selectedImages.get(i).imagePath);
                        Bitmap scaleCropped2 = ScalingUtilities.scaleCenterCrop(original2,
                                MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                        image2 = ScalingUtilities.convertSameSize(original2, scaleCropped2,
                                MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, 1f, 0f);
                        scaleCropped2.recycle();
                        original2.recycle();
                    }
                    image1 = image2;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    image1 = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    image1 = null;
                }
            }

            try {
                // If this decode fails, image2 keeps its old value, which from the second pass on
                // is the same bitmap as image1.
                Bitmap original2 = ScalingUtilities.checkBitmap(selectedImages.get(i + 1).imagePath);
                Bitmap scaleCropped2 = ScalingUtilities.scaleCenterCrop(original2,
                        MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                image2 = ScalingUtilities.convertSameSize(original2, scaleCropped2,
                        MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, 1f, 0f);
                scaleCropped2.recycle();
                original2.recycle();
                System.gc();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ThemesMasking.reinitRect();
            // Effects cycle through the theme's list: with 3 effects, transition 4 uses effect 4 %
            // 3 = 1.
            ThemesMasking.EFFECT effect = MyApplication.selectedTheme.getTheme().get(i % MyApplication.selectedTheme.getTheme().size());
            int frameNo = 0;
            while (frameNo < ThemesMasking.ANIMATED_FRAME && isSameTheme()
                    && !MyApplication.isBreak) {

                // The current photo is copied into this layer, then DST_OUT erases it wherever the
                // effect's mask for this frame is opaque; that cut-out is drawn over the next
                // photo, which shows through the erased area.
                Bitmap maskImage = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                Canvas maskCanvas = new Canvas(maskImage);

                try {
                    // If this draw fails, the layer stays transparent and the frame shows only the
                    // next photo.
                    maskCanvas.drawBitmap(image1, 0f, 0f, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                maskCanvas.drawBitmap(effect.getMask(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, frameNo), 0f, 0f, paint);
                Bitmap bitmap;
                try {
                    bitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    // RGB_565 needs 2 bytes per pixel instead of 4, so the frame can still be
                    // built when memory is short, and JPEG output has no alpha anyway.
                    bitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                } catch (Exception e) {
                    bitmap = null;
                    e.printStackTrace();
                }
                Canvas canvas = new Canvas(bitmap);
                try {
                    canvas.drawBitmap(image2, 0f, 0f, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                canvas.drawBitmap(maskImage, 0f, 0f, new Paint());

                // After a theme change the composed frame is not written, and the frame loop's own
                // check then ends the pass.
                if (isSameTheme()) {

                    // %02d yields img00.jpg, img01.jpg and so on, so the file names sort in frame
                    // order.
                    File file = new File(imageDir, String.format("img%02d.jpg", frameNo));

                    FileOutputStream fileOS;
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                        fileOS = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);

                        fileOS.close();
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    // wait while the user is editing; an edited position restarts from there
                    boolean isPositionChanged = false;
                    int transition = i;
                    // Spins until edit mode ends; min_pos holds 10000 while no photo has moved.
                    while (app.isEditModeEnable) {

                        // The restart is the earlier of this transition and the one ending on the first moved photo.
                        if (app.min_pos != 10000) {
                            i = Math.min(transition + 1, app.min_pos);
                            isPositionChanged = true;
                        }
                        if (MyApplication.isBreak) {
                            isImageComplete = true;
                            stopSelf();
                            return;
                        }
                    }

                    // Example: while transition 3 renders, photo 2 moves, so i = min(4, 2) = 2.
                    // The first min(size, 1 * 30) = 30 paths, those of transition 0, are kept, and
                    // i is set to 0, so the loop resumes at transition 1. With min_pos 0 nothing
                    // is kept, i becomes -1 and rendering restarts at transition 0. The frame just
                    // written is not added.
                    if (isPositionChanged) {

                        ArrayList<String> earlierFrames = new ArrayList<String>();
                        earlierFrames.addAll(app.videoImages);
                        app.videoImages.clear();

                        // The transitions before the restart stay.
                        int loop = Math.min(earlierFrames.size(), Math.max(0, i - 1) * 30);

                        for (int j = 0; j < loop; j++) {
                            app.videoImages.add(j, earlierFrames.get(j));
                        }
                        app.min_pos = 10000;
                        // The outer loop's i++ goes on from that transition, with its photos decoded anew.
                        i = Math.max(0, i - 1) - 1;
                        // Forcing a fresh decode, because the photo order may have changed.
                        image2 = null;
                        break;
                    }

                    // Checked again because the theme or isBreak may have changed during the
                    // edit-mode wait.
                    if (!isSameTheme() || MyApplication.isBreak) {
                        break;
                    }

                    this.app.videoImages.add(file.getAbsolutePath());

                    // hold the last frame of each transition a little longer
                    if (frameNo == ThemesMasking.ANIMATED_FRAME - 1.0f) {
                        for (int j = 0; j < 8 && isSameTheme()
                                && !MyApplication.isBreak; j++) {
                            this.app.videoImages.add(file.getAbsolutePath());

                        }
                    }
                    calculateProgress(i, frameNo);

                }
                frameNo++;
            }
        }
        // Glide requires clearDiskCache to run off the main thread, and this runs on the service's
        // worker thread.
        Glide.get(this).clearDiskCache();
        isImageComplete = true;
        stopSelf();
    }


    /**
     * Choosing another theme while frames render ends this run at the next check.
     */
    private boolean isSameTheme() {

        return selectedTheme.equals(this.app.getCurrentTheme());
    }


    /**
     * With 5 photos the denominator is 4 * 30 = 120, so 60 list entries give 50. Only the frame
     * loop calls this, and that loop needs at least two photos, so the denominator is never zero.
     */
    private void calculateProgress(int currentImg, int frame) {

        final int progress = (int) ((app.videoImages.size() * 100.0f) /
                ((imageCount - 1) * 30));

        imageProgress = progress;
        try {

            updateNotification(progress);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler(Looper.getMainLooper());

        // Posted to the main looper because this method runs on the worker thread, so the receiver
        // gets both callbacks on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                OnProgressReceiver onProgressReceiver = app.getOnProgressReceiver();
                if (onProgressReceiver != null) {
                    onProgressReceiver.onImageProgressUpdate(progress);
                    onProgressReceiver.onImageProgress(progress);
                }
            }
        });

    }

    private void updateNotification(int progress) {

        // The bar only fills to a quarter: progress 50 shows as 50 * 25 / 100 = 12 of 100.
        mBuilder.setProgress(100, (int) (progress * 25.0f / 100), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    this.channelId, "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // With no sound, each progress update is silent.
            serviceChannel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Reusing id 1001 replaces the same notification instead of stacking new ones.
            mNotifyManager.notify(1001, mBuilder.build());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int getNotificationIcon() {
        // From Lollipop on, create_video is used as the small icon; earlier versions get app_icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.create_video : R.drawable.app_icon;
    }

}
