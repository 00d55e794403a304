/*
 * A progress screen that registers itself with MyApplication as the receiver of progress callbacks
 * once it is created. Each video progress value becomes the bar position and a percent label. On
 * finish it fills the bar and shows the saved path, while image progress callbacks arrive on the
 * same interface but change nothing here.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.OnProgressReceiver;

/**
 * Opened by the preview when the video is being saved: shows the video's progress and then where
 * the video was saved.
 */
public class ProgressActivity extends AppCompatActivity implements OnProgressReceiver {

    private ProgressBar progressBar;
    private TextView textPercent;
    private TextView textSavedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressBar = findViewById(R.id.progressVideo);
        textPercent = findViewById(R.id.textPercent);
        textSavedPath = findViewById(R.id.textSavedPath);
        // Registration comes only after the views are found, since every callback below writes to
        // them.
        MyApplication.getInstance().setOnProgressReceiver(this);
    }

    @Override
    public void onImageProgress(int progress) {
    }

    @Override
    public void onImageProgressUpdate(int progress) {
    }

    @Override
    public void onVideoProgressUpdate(int progress) {
        // The value is also shown as a percentage, so the bar's range is expected to be 0..100.
        progressBar.setProgress(progress);
        textPercent.setText(progress + " %");
    }

    @Override
    public void onProgressFinish(String videoPath) {
        // Setting 100 here means the bar always ends full, even if the last update was lower.
        onVideoProgressUpdate(100);
        textSavedPath.setText("Video saved to " + videoPath);
    }
}
