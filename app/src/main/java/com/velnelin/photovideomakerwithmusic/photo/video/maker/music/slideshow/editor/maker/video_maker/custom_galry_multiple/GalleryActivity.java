/*
 * Hosts a photo picker whose GalleryView is built from the layout, a horizontal HListView and the
 * top bar, and shows the running selection count through onPhotoSelection. The static finish flag
 * is reset to 0 on create; if it reads -1 on a later resume, the screen closes itself. Each resume
 * first clears the gallery's views. The back key and the top-bar image both close the screen.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

import it.sephiroth.android.library.widget.HListView;

public class GalleryActivity extends AppCompatActivity  {


	public static int count = 0;
	
	/**
	 * Other code can set this to -1 so that the next onResume finishes the activity.
	 */
	public static int finish = 0;

	private TextView textviewCounter;
	private GalleryView mGalleryPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_collage_gallery);

		findViewById(R.id.image_tb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GalleryActivity.this.onBackPressed();
				finish();
			}
		});
		
		// A failure while building the gallery only prints the stack trace.
		try {
			HListView hListView = findViewById(R.id.hListView1);
			LinearLayout mainLayout = findViewById(R.id.layoutGalleryPhoto);
													RelativeLayout Topbar = findViewById(R.id.toolbar_grid);
													
													textviewCounter = findViewById(R.id.textview_photo_counter);
													
													mGalleryPhoto = new GalleryView(GalleryActivity.this, mainLayout, hListView,Topbar);
												} catch (Exception e) {
													e.printStackTrace();

												}
	
		finish = 0;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every other key, volume included, keeps its usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Shows the count the caller passes in; nothing here keeps a total of its own.
	 */
	public void onPhotoSelection(int count) {
		textviewCounter.setText(String.valueOf(count));
	}



	@Override
	protected void onResume() {

		// Views are cleared on every resume, before the finish flag is checked.
		mGalleryPhoto.clearViews();

		if (finish == -1) {
			finish();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
	
}
