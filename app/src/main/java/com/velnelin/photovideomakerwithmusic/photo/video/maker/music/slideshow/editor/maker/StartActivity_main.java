/*
 * Entry screen: it shows the start layout and opens GalleryActivity when the create-video button
 * is tapped. No extras are put on the intent. This activity is not finished, so Back from the
 * gallery returns here.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple.GalleryActivity;

/**
 * The home screen the splash opens: one button that starts a video by opening the gallery.
 */
public class StartActivity_main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_main);

        // The layout must contain create_video_button, because the result of findViewById is used
        // without a check.
        findViewById(R.id.create_video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity_main.this, GalleryActivity.class));
            }
        });
    }
}
