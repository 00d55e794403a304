/*
 * Loads the image at the file path passed in the "imageuri" extra, shrinks it to about 1.2 million
 * pixels and shows it in a CropImageView for free-form cropping. The rotate button turns the
 * picture 90 degrees and the pick button just closes the screen. The done button puts the crop in
 * the static cropped_bitmap and finishes with RESULT_OK and an empty intent, so the caller reads
 * the static field rather than the result intent. A result for request code 1 replaces the picture
 * with a gallery image decoded on a background task and switches to square cropping.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.crop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Crop_Activity extends AppCompatActivity implements View.OnClickListener {
	
	private String sourcePath;
	private MyApplication application = MyApplication.getInstance();

	/**
	 * Positions at or beyond the list size give a fresh empty ImageData instead of throwing; a
	 * negative position still reaches get and throws.
	 */
	public ImageData getItem(int position) {

		ArrayList<ImageData> imageDataArrayList = application.getSelectedImages();
		if (imageDataArrayList.size() <= position) {
			return new ImageData();
		}
		return imageDataArrayList.get(position);
	}
	ImageView pickImageButton, rotateLeftButton, doneButton;
	ImageView mainImageView;
	int screenWidth;
	int screenHeight;
	String imagePath;
	Bitmap selectedBitmap;
	private Toolbar toolbar;
	private CropImageView mCropView;
	private Bitmap bitmap;
	Uri imageUri;
	/**
	 * Static so that the caller can read the crop after this activity has finished.
	 */
	public static Bitmap cropped_bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_activity);

		toolbar = findViewById(R.id.crop_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Crop Your Face");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		toolbar.setTitleTextColor(getResources().getColor(R.color.tooltext));




		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is kept for scaleBitmap, which fits oversized gallery images to the screen
		// width.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mainImageView = findViewById(R.id.image);
		pickImageButton = findViewById(R.id.buttonPickImage);
		pickImageButton.setOnClickListener(this);
		
		rotateLeftButton = findViewById(R.id.buttonRotateLeft);
		rotateLeftButton.setOnClickListener(this);
		
		doneButton = findViewById(R.id.buttonDone);
		doneButton.setOnClickListener(this);
		
		mCropView = findViewById(R.id.cropImageView);
		// Free mode applies only to the image from the extra; a gallery pick later switches to
		// SQUARE.
		mCropView.setCropMode(CropImageView.CropMode.FREE );


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sourcePath = extras.getString("imageuri");

		}



		// The "imageuri" extra must hold a file path; without extras sourcePath stays null and
		// building the File throws.
		imageUri=getImageUri(sourcePath);
		bitmap =getBitmap( imageUri);
		mCropView.setImageBitmap(bitmap);


	}

	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	private Bitmap getBitmap(Uri selectedimg) {			
		InputStream inStream=null;
		// A pixel-count budget, not an edge length.
		int THUMBNAIL_SIZE = 1200000;
		int scaleSize = 1;   
		try
		{
			inStream = getContentResolver().openInputStream(selectedimg);

			BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
			// A bounds-only pass reads outWidth and outHeight without allocating pixels; the
			// stream is then spent, so it is reopened for the real decode.
			sizeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inStream, null, sizeOptions);

			if (inStream != null) {
				inStream.close();
			}


			// This will bring image to a pretty good size BEFORE bringing it into
			// memory
			while ((sizeOptions.outWidth * sizeOptions.outHeight) * (1 / Math.pow(scaleSize, 2)) > THUMBNAIL_SIZE) {
				scaleSize++;
			}


			inStream = getContentResolver().openInputStream(selectedimg);
			Bitmap b = null;
			if (scaleSize > 1) {				
				// Stepping back one (4 to 3 above) keeps the decoded image at or above the budget,
				// so the exact resize below only ever shrinks it.
				scaleSize--;
				BitmapFactory.Options sizeOptions2 = new BitmapFactory.Options();
				sizeOptions2.inSampleSize = scaleSize;
				Bitmap resizedBitmap = BitmapFactory.decodeStream(inStream, null, sizeOptions2);

				// resize to desired dimensions
				int height = resizedBitmap.getHeight();
				int width = resizedBitmap.getWidth();

				// Solves x*y = 1,200,000 with x/y equal to width/height; for 4:3, y =
				// sqrt(900,000) ≈ 948 and x ≈ 1264.
				double y = Math.sqrt(THUMBNAIL_SIZE
						/ (((double) width) / height));
				double x = (y / height) * width;

				b = Bitmap.createScaledBitmap(resizedBitmap, (int) x, (int) y, true);
				resizedBitmap.recycle();
				System.gc();
			} else {

				// Images already within the budget are decoded at full size.
				b = BitmapFactory.decodeStream(inStream);

			}

			if (inStream != null) {
				inStream.close();
			}
			return b;			
		}
		catch (IOException e) 
		{			
			// Failures to open the stream yield null, which is then handed to the crop view.
			return null;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.buttonDone:
			doneButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));
			// The crop is taken before finish so the static field is set when the caller resumes.
			cropped_bitmap = mCropView.getCroppedBitmap();
			Intent result = new Intent();					 	 
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
		case R.id.buttonRotateLeft:
			rotateLeftButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce));
			mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
			break;
			
		
		case R.id.buttonPickImage:
			finish();
			break;
			
		
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		// A null intent means nothing was picked, so the current image stays.
		if (requestCode == 1 && data!= null) {

			AsyncTask loadImageTask = new AsyncTask() {
				protected void onPreExecute() {
					super.onPreExecute();
				};

				@Override
				protected Object doInBackground(Object... params) {
					imageUri = data.getData();
					// The MediaStore DATA column gives a file path, so decodeFile can read the
					// image directly.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Get the cursor
					Cursor cursor = getContentResolver().query(imageUri,
							filePathColumn, null, null, null);

					// Move to first row
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imagePath = cursor.getString(columnIndex);
					cursor.close();
					try {					
						selectedBitmap = BitmapFactory.decodeFile(imagePath);

						// Only width is checked; a tall, narrow image is decoded at full size.
						if (selectedBitmap.getWidth() > 4096) {
							selectedBitmap = scaleBitmap(selectedBitmap);
						}
						
					} catch (OutOfMemoryError e) {
						System.out.println(" Out of Memory Error Occured");
						// After running out of memory the file is decoded again with a sample size
						// based on the crop view width.
						decodeScaledBitmap();
					
					}


					return null;
				}

				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// Runs on the main thread, so the crop view is touched only after the
					// background decode is done.
					mCropView.setImageBitmap(selectedBitmap);
					mCropView.setCropMode( CropImageView.CropMode.SQUARE);
				};

			};

			loadImageTask.execute();

		}
	}


	void decodeScaledBitmap() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Fills only the dimensions; inJustDecodeBounds is cleared so the second decode returns
		// pixels.
		BitmapFactory.decodeFile(imagePath, o);
		o.inJustDecodeBounds = false;
		calculateSampleSize(o);
		selectedBitmap = BitmapFactory.decodeFile(imagePath, o);
	}

	private void calculateSampleSize(BitmapFactory.Options o) {

		if (o.outWidth > mCropView.getWidth()) {
			// Integer division, so a 5000-pixel image in a 1080-pixel view gets a sample size of
			// 4; images no wider than the view keep 1.
			o.inSampleSize = o.outWidth / mCropView.getWidth();
		} else {
			o.inSampleSize = 1;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		
	}

	private Bitmap scaleBitmap(Bitmap unscaledBitmap) {
		int width = unscaledBitmap.getWidth();
		int height = unscaledBitmap.getHeight();
		// Fits to the screen width while keeping aspect: 5000x3000 on a 1080 screen gives sx ≈
		// 4.63 and a height of about 648.
		float sx = (float) width / (float) screenWidth;
		int finalWidth = screenWidth;
		int finalHeight = (int) (height / sx);
		if (finalHeight > screenHeight) {
			// Taller than the screen after scaling switches the crop view to FIT_XY, on the main
			// thread, since this runs in the load task's background step.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCropView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			});
		}
		// Filtering is off, so the downscale is done without smoothing.
		return Bitmap.createScaledBitmap(unscaledBitmap, finalWidth,
				finalHeight, false);

	}





}
