/*
 * Runs on IntentService's worker thread. It copies the frame paths into a numbered image sequence
 * in a freshly emptied work folder, writes the optional sticker overlay as a PNG, and runs one
 * blocking FFmpeg.execute with the arguments from buildCommand. On success it reports the file's
 * path. publishProgress drives both notification 1001 and the app's progress receiver: copying
 * takes the video's progress up to 50, and a finished encode takes it to 100. The work folder is
 * removed after both a failed and a successful encode, while the MP4 stays in the app folder under
 * a timestamped name.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.OnProgressReceiver;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Encodes the frames of MyApplication.videoImages, in order, into an MP4 in the app's folder:
 * 30 frames per getSecond() seconds, H.264 of VIDEO_WIDTH x VIDEO_HEIGHT, frame_sticker_pic laid
 * over every frame when it is set, and the chosen music (AAC) cut to the video's length.
 * Progress goes to the progress receiver and to notification 1001, which Create_Images_Service
 * filled to 25 %.
 */
public class Create_video_audio_Service extends IntentService {

    /**
     * Set in onCreate, before any intent is handled.
     */
    MyApplication app;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    /**
     * ID of the notification channel created on API 26 and later; the builder is tied to this
     * channel.
     */
    String channelId = "exampleServiceChannel";

    public Create_video_audio_Service() {
        super(Create_video_audio_Service.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = MyApplication.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    channelId, "Example Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound keeps the repeated progress updates silent on this channel.
            serviceChannel.setSound(null, null);
            mNotifyManager.createNotificationChannel(serviceChannel);
            mBuilder = new Notification.Builder(this, channelId);
        } else {
            mBuilder = new Notification.Builder(this);
        }
        mBuilder.setContentTitle("Preparing Video")
                .setContentText("Creating Video")
                .setSmallIcon(R.drawable.create_video);
        // Shows the bar at 25 % before any copying starts.
        publishProgress(0);

        // Copies the list, so later changes to videoImages do not change the frames being encoded.
        ArrayList<String> frames = new ArrayList<>(app.videoImages);
        File workDir = new File(FileUtils.TEMP_DIRECTORY, "video");
        // Emptied first so that frames left from an earlier, longer run do not continue the new
        // numbered sequence and get read by the image-sequence input.
        FileUtils.deleteFile(workDir);
        workDir.mkdirs();
        FileUtils.APP_DIRECTORY.mkdirs();
        File videoFile = new File(FileUtils.APP_DIRECTORY, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            // Frames repeat paths (a held last frame), so they are copied to a numbered sequence
            // in play order: the sequence's frame n is videoImages' entry n.
            for (int i = 0; i < frames.size(); i++) {
                Files.copy(new File(frames.get(i)).toPath(),
                        new File(workDir, String.format(Locale.US, "img%05d.jpg", i)).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                // Copying counts for the first half: with 10 frames, after the fifth copy the
                // progress is 5 * 50 / 10 = 25, shown in the notification as 25 + 25 * 75 / 100 =
                // 43 %.
                publishProgress((i + 1) * 50 / frames.size());
            }
            File overlayFile = null;
            if (MyApplication.frame_sticker_pic != null) {
                overlayFile = new File(workDir, "overlay.png");
                FileOutputStream out = new FileOutputStream(overlayFile);
                MyApplication.frame_sticker_pic.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }

            // FFmpeg.execute blocks this worker thread until the encode ends; a return of 0 means
            // success.
            int code = FFmpeg.execute(buildCommand(workDir, overlayFile, frames.size(), videoFile));
            if (code == 0) {
                publishProgress(100);
                mBuilder.setContentText("Video saved");
                mNotifyManager.notify(1001, mBuilder.build());
                final String path = videoFile.getAbsolutePath();
                // The receiver is read and called on the main thread; if no receiver is set, the
                // finish is not delivered.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        OnProgressReceiver receiver = app.getOnProgressReceiver();
                        if (receiver != null) {
                            receiver.onProgressFinish(path);
                        }
                    }
                });
            } else {
                // A max of zero with indeterminate set to false removes the bar from the
                // notification.
                mBuilder.setContentText("Video could not be created").setProgress(0, 0, false);
                mNotifyManager.notify(1001, mBuilder.build());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after success, after a failure code and after an IOException; the MP4 lies outside
        // workDir and is kept.
        FileUtils.deleteFile(workDir);
    }

    /**
     * The ffmpeg arguments: the numbered frames at 30 / getSecond() frames per second, the music
     * looped and cut to the frames' length, and the overlay PNG (when there is one) over every
     * frame.
     */
    private String[] buildCommand(File workDir, File overlayFile, int frameCount, File videoFile) {
        // As a fraction, so that e.g. 3.5 s per photo gives exactly 60/7 frames per second.
        String frameRate = 30 * 1000 + "/" + Math.round(app.getSecond() * 1000);
        // Length in seconds of frameCount frames at the rate above: 90 frames at 2 s give 90 * 2 /
        // 30 = 6.000, which matches 90 frames at 30000/2000 = 15 fps.
        String length = String.format(Locale.US, "%.3f", frameCount * app.getSecond() / 30f);
        // Input 0 is the numbered sequence and input 1 is the music; -stream_loop -1 repeats the
        // music without end, so the -t option below is what stops the output.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                "-y",
                "-framerate", frameRate,
                "-i", new File(workDir, "img%05d.jpg").getAbsolutePath(),
                "-stream_loop", "-1",
                "-i", app.getMusicData().track_data));
        // The overlay is input 2 and is laid at the top-left of each frame; its pixel size is not
        // adjusted here.
        if (overlayFile != null) {
            cmd.addAll(Arrays.asList(
                    "-i", overlayFile.getAbsolutePath(),
                    "-filter_complex", "[0:v][2:v]overlay=0:0[v]",
                    "-map", "[v]"));
        } else {
            // With no overlay, the frames go to the output unchanged.
            cmd.addAll(Arrays.asList("-map", "0:v"));
        }
        // yuv420p keeps the H.264 output playable on common players, and -t cuts both streams at
        // the frames' length.
        cmd.addAll(Arrays.asList(
                "-map", "1:a",
                "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac",
                "-t", length,
                videoFile.getAbsolutePath()));
        return cmd.toArray(new String[0]);
    }

    /** Sends the video's progress to the receiver and shows it in notification 1001 from 25 % to 100 %. */
    private void publishProgress(final int progress) {
        // Maps the video's 0..100 onto the bar's last three quarters: 0 shows 25, 50 shows 62, and
        // 100 shows 100.
        mBuilder.setProgress(100, 25 + progress * 75 / 100, false);
        mNotifyManager.notify(1001, mBuilder.build());
        // The receiver gets the unscaled 0..100 value, not the figure shown in the notification.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OnProgressReceiver receiver = app.getOnProgressReceiver();
                if (receiver != null) {
                    receiver.onVideoProgressUpdate(progress);
                }
            }
        });
    }
}
