/*
 * Lets the user edit one photo and save the result: the image is loaded and turned upright,
 * previewed under brightness, contrast, saturation, tint and effect filters, flipped or cropped,
 * and the displayed square is written to a file. onCreate starts LoadImageTask, which normalizes
 * the photo at the "edit_image" path into mFileTemp and decodes that file into edited_bitmap. It
 * then starts CreateEffectsTask, which builds the effect thumbnails from the same field.
 * edited_bitmap is the shared working image: slider handlers and effect taps only display filtered
 * copies of it, while flips and a crop result replace it. The done button runs SaveImageTask,
 * which captures imageLayout, writes it to external storage, records the path in Global and
 * finishes the activity.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.crop.Crop_Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Eleven views registered in onCreate send their clicks to onClick, while the done button has its
 * own listener. Of the adapter callbacks, only onEffectColorClicked does any work; the other three
 * are empty.
 */
public class PhotoEditorActivity extends AppCompatActivity  implements View.OnClickListener, MyAdapter.onAdapterClicked, Recycler_Adapter2.onRecyclerViewClicked_Button {
    ImageView galleryImage;
    RelativeLayout imageLayout;
    LinearLayout verFlipLayout, flipImageLayout, cropImageLayout, horFlipLayout;
    LinearLayout enhanceLayout, cropRotateLayout,doneLayout,addEffectsLayout;
    ImageView flipImageIcon, cropImageIcon, horFlipIcon, verFlipIcon;
    ImageView enhanceIcon, cropRotateIcon, tintIcon;
    /**
     * PI and HALF_CIRCLE_DEGREE turn a tint angle in degrees into radians in applyTintEffect.
     * RANGE is the fixed-point scale used there: a sine or cosine of 1.0 becomes the integer 256,
     * and products are divided by 256 afterwards.
     */
    public static final double PI = 3.14159;
    public static final double HALF_CIRCLE_DEGREE = 180;
    public static final double RANGE = 256;
    /**
     * Source path read from the "edit_image" extra; it stays null when the launching intent has no
     * extras.
     */
    private String image;
    /**
     * onCreate points this at temp_photo.jpg in external storage or the app files dir, but
     * gettingCameraImageOrientation repoints it to the external cache dir before anything is
     * written. From then on it is the file decodeFile reads and the path handed to the crop
     * screen.
     */
    private File mFileTemp;
    /**
     * Request code given to startActivityForResult for the crop screen; onActivityResult acts only
     * on this code.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 444;
    TextView flipImageText, cropImageText, horFlipText, verFlipText;
    TextView enhanceText, cropRotateText, tintText;
    private RelativeLayout enhance_layout;
    private RelativeLayout bottom_layout;
    /**
     * The same list instance is passed to Recycler_Adapter2 in onCreate, so CreateEffectsTask
     * fills it in place and then only has to notify the adapter. Assigning a new list here would
     * leave the adapter reading the old one.
     */
    private ArrayList<Bitmap> effects_bitmaps;
    private Recycler_Adapter2 effects_adapter;
    ImageView addEffectsIcon;
    TextView addEffectsText;
    private LinearLayout effect_layout;
    LinearLayout saturationButton, brightnessButton, contrastButton, tintButton;
    ImageView saturationIcon, brightnessIcon, contrastIcon;
    TextView saturationText, brightnessText, contrastText;
    RelativeLayout contrastLayout, brightnessLayout, saturationLayout, tintLayout;
    IndicatorSeekBar brightnessSeekBar, saturationSeekBar, contrastSeekBar, tintSeekBar;
    RelativeLayout flipLayout;
    /**
     * Working image. Slider handlers and effect selection read it but only display their output,
     * while flips and a crop result replace it. It is null until LoadImageTask's background step
     * finishes, and stays null when decoding fails; the slider and flip handlers check for that.
     */
    private Bitmap edited_bitmap;
    /**
     * Filled in onCreate and read by the one-shot layout listener that sizes imageLayout.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Adds value to the red, green and blue of every pixel through a 4x5 color matrix and leaves
     * alpha as it is. The filter clamps each channel to 0..255, so a value of 40 turns a red of
     * 100 into 140 and a red of 230 into 255; a negative value darkens. Returns a new bitmap and
     * draws nothing into the source.
     */
    public Bitmap changeBitmapBrightness(Bitmap sourceBitmap, float value) {
        float[] features = {
                1.0f, 0.0f, 0.0f, 0.0f, value, 0.0f, 1.0f, 0.0f, 0.0f, value, 0.0f,
                0.0f, 1.0f, 0.0f, value, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(features);
        ColorMatrix editCm = new ColorMatrix();
        editCm.set(cMatrix);
        Bitmap dest = null; // dst bitmap
        Canvas canvas = null; // dst bitmap canvas
        Paint p = null; // Paint class contains style and color information

        try {
            // If this allocation runs out of memory, the catch retries in RGB_565, which needs 2
            // bytes per pixel instead of 4 but has no alpha channel. An OutOfMemoryError in the
            // retry is not caught and leaves the method.
            dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        } catch (OutOfMemoryError oom) {
            dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When createBitmap threw some other Exception, dest stays null, nothing is drawn and null
        // is returned to the caller.
        if(dest != null) {
            canvas = new Canvas(dest);
        }
        p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(editCm));
        if(canvas != null) {
            canvas.drawBitmap(sourceBitmap, 0, 0, p);
        }
        return dest;
    }

    /**
     * Scales each color channel around mid-gray. contrast is shifted by 1 so an input of 0 gives
     * the identity matrix, and translate is chosen so 127.5 maps to itself. With an input of 1:
     * scale 2 and translate -127.5, so a channel of 200 becomes 272.5 and clamps to 255, while 100
     * becomes 72.5. The alpha row is identity.
     */
    public Bitmap changeBitmapContrast(Bitmap bmp, float contrast) {
        contrast += 1;
        float translate = (-.5f * contrast + .5f) * 255.f;
        float[] features = new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0};
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(features);
        Bitmap dest = null; // dst bitmap
        Canvas canvas = null; // dst bitmap canvas
        Paint p = null; // Paint class contains style and color information

        // Allocation, fallback and the null return follow the same steps as
        // changeBitmapBrightness.
        try {
            dest = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        } catch (OutOfMemoryError oom) {
            dest = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
            oom.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(dest != null) {
            canvas = new Canvas(dest);
        }
        p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        if(canvas != null) {
            canvas.drawBitmap(bmp, 0, 0, p);
        }
        return dest;
    }

    /**
     * Changes color intensity with ColorMatrix.setSaturation: 0 gives grayscale, 1 leaves colors
     * as they are, and values above 1 intensify them. The output is ARGB_8888 whatever the source
     * config, falling back to RGB_565 only on OutOfMemoryError; a failure in the fallback
     * propagates to the caller.
     */
    private Bitmap updateSat(Bitmap bMap, float value) {
        int w = bMap.getWidth(), h = bMap.getHeight();
        Bitmap output;
        try {
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            output = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            oom.printStackTrace();
        }
        Canvas c = new Canvas(output);

        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bMap, 0, 0, paint);
        return output;
    }

    /**
     * Rotates hue by angle degrees while roughly keeping brightness. Each pixel is split into a
     * luma Y and two color differences, the difference pair is rotated in 8.8 fixed point, and RGB
     * is rebuilt and clamped. It works on an int array holding every pixel (4 bytes each, about 4
     * MB for 1000x1000) and writes the result into a new bitmap. Every output pixel is opaque.
     */
    public Bitmap applyTintEffect(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Converts degrees to radians with the rounded PI. The int casts truncate toward zero, so
        // angle 90 gives cosine 0 and sine 255 rather than 256, because theta lands just below a
        // right angle.
        double theta = angle * PI / HALF_CIRCLE_DEGREE;
        int cosine = (int) (RANGE * Math.cos(theta));
        int sine = (int) (RANGE * Math.sin(theta));
        // y walks row starts in steps of width and x covers that row, so together they visit each
        // index from 0 to width*height-1 exactly once.
        for (int y = 0, length = width * height; y < length; y += width) {
            for (int x = y, x_end = y + width; x < x_end; ++x) {
                // Alpha bits 24 to 31 are not read here, so source transparency is lost.
                int r = (pixels[x] >> 16) & 0xff;
                int g = (pixels[x] >> 8) & 0xff;
                int b = pixels[x] & 0xff;
                // cy is R minus luma and cb is B minus luma, each computed at scale 100 and then
                // divided; 70r-59g-11b equals 100r minus the luma sum. Division truncates toward
                // zero, so pure red (255,0,0) gives cy 178, cb -76 and Y 76.
                int cy = (70 * r - 59 * g - 11 * b) / 100;
                int cb = (-30 * r - 59 * g + 89 * b) / 100;
                int Y = (30 * r + 59 * g + 11 * b) / 100;
                // This rotates the (cb, cy) pair by theta. At angle 0, cosine = 256 and sine = 0,
                // so redDiff = cy and blueDiff = cb, and r and b come back as the original values
                // up to integer truncation.
                int redDiff = (sine * cb + cosine * cy) / 256;
                int blueDiff = (cosine * cb - sine * cy) / 256;
                // Green's difference is solved from the luma equation 30*dr + 59*dg + 11*db = 0,
                // which gives about -0.51*dr - 0.19*db, so the rebuilt pixel keeps roughly the
                // same Y.
                int greenDiff = (-51 * redDiff - 19 * blueDiff) / 100;
                // At angle 0, pure red comes back as (254, 0, 0): redDiff 178, blueDiff -76 and
                // greenDiff -76, each added to Y 76.
                r = redDiff + Y;
                // Clamped to 0..255 because a rotated difference can push the sum outside a byte,
                // and an out-of-range value would spill into the neighboring channel's bits when
                // shifted.
                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }
                g = greenDiff + Y;
                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }
                b = blueDiff + Y;
                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }
                // Packs the three channels with alpha forced to 255.
                pixels[x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }

        Bitmap bm;
        try {
            // Falls back to RGB_565 when creating a bitmap in the source config throws an
            // Exception.
            bm = Bitmap.createBitmap(width, height, source.getConfig());
        } catch (Exception e) {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            e.printStackTrace();
        }
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }

    /**
     * Normalizes the picked photo into mFileTemp. It decodes the photo down-sampled so its longer
     * side is about 1000 px, rotates it upright from the EXIF orientation tag, and writes it
     * compressed as PNG at quality 100. Runs on LoadImageTask's worker thread, which reads the
     * file right afterwards, so the two steps must stay in that order.
     */
    private void gettingCameraImageOrientation(String imagePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only width and height into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        Bitmap bmp = null;

        int maxWidth = 1000;

        options.inJustDecodeBounds = false;

        // The sample size is the longer side divided by 1000, plus one when integer division still
        // leaves that side above 1000. A 4000x3000 photo gives 4. A 2500x1200 photo gives 2, but
        // 2500/2 = 1250 > 1000, so it becomes 3. A photo whose longer side is at most 1000 uses 1.
        if (Math.max(actualWidth, actualHeight) > maxWidth) {
            options.inSampleSize = Math.max(actualWidth, actualHeight) / maxWidth;
            if (Math.max(actualWidth, actualHeight) / options.inSampleSize > maxWidth) {
                options.inSampleSize = options.inSampleSize + 1;
            }
        } else {
            options.inSampleSize = 1;
        }

        bmp = BitmapFactory.decodeFile(imagePath, options);

        Matrix matrix = new Matrix();
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Orientation defaults to 1 when the tag is missing. Values 3, 6 and 8 map to 180, 90
            // and 270 degrees; every other value, including the mirrored ones, leaves degrees at
            // 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            int degrees = 0;
            switch (orientation) {
                case 3:
                    degrees = 180;
                    break;
                case 6:
                    degrees = 90;
                    break;
                case 8:
                    degrees = 270;
                    break;
            }

            matrix.postRotate(degrees);
            // With degrees 0 this still builds a new bitmap through the identity matrix. If
            // ExifInterface throws IOException, rotatedBitmap stays null.
            rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file goes in the app's external cache directory, replacing the path chosen in
        // onCreate.
        mFileTemp = new File(getApplicationContext().getExternalCacheDir(), "temp_photo.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFileTemp);
            // When rotatedBitmap is null the stream has still created or truncated the file, so it
            // is left empty. decodeFile then finds no image, and edited_bitmap ends up null.
            if (rotatedBitmap != null) rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rotating by 180 degrees and then mirroring along x leaves only the y mirror, which turns the
     * image upside down. createBitmap moves the transformed result back to the origin, so its size
     * is unchanged.
     */
    public Bitmap flipvert(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.setRotate(180);
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Mirrors left to right with a scale of -1 on x; width and height are kept.
     */
    public Bitmap fliphoriz(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videomaker_photo_editor_layout);

        // This first path is only a default: LoadImageTask's gettingCameraImageOrientation
        // replaces it before the file is written or read.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        doneLayout = findViewById(R.id.done_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Image Editing");
        doneLayout.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.tooltext));

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // image stays null when the launching intent has no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            image = extras.getString("edit_image");

        try {
            // execute calls onPreExecute right away on this thread, so the progress dialog shows
            // before the rest of onCreate runs. onPostExecute is posted to the main thread and can
            // only run after onCreate returns, which is why galleryImage can be looked up further
            // down.
            new LoadImageTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        brightnessLayout = findViewById(R.id.brightness_layout);
        contrastLayout = findViewById(R.id.contrast_layout);
        saturationLayout = findViewById(R.id.saturation_layout);
        tintLayout = findViewById(R.id.tint_layout);

        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        contrastSeekBar = findViewById(R.id.contrast_seekbar);
        saturationSeekBar = findViewById(R.id.saturation_seekbar);
        tintSeekBar = findViewById(R.id.tint_seekbar);

        addEffectsLayout = findViewById(R.id.add_effects);
        enhanceLayout = findViewById(R.id.enhance);
        cropImageLayout = findViewById(R.id.crop_image);
        cropRotateLayout = findViewById(R.id.crop_rotate);
        flipImageLayout = findViewById(R.id.flip_image);
        horFlipLayout = findViewById(R.id.hor_flip);
        verFlipLayout = findViewById(R.id.ver_flip);

        addEffectsIcon = findViewById(R.id.add_effects_icon);
        enhanceIcon = findViewById(R.id.enhance_icon);
        cropImageIcon = findViewById(R.id.crop_image_icon);
        cropRotateIcon = findViewById(R.id.crop_rotate_icon);
        flipImageIcon = findViewById(R.id.flip_image_icon);
        horFlipIcon = findViewById(R.id.hor_flip_icon);
        verFlipIcon = findViewById(R.id.ver_flip_icon);

        addEffectsText = findViewById(R.id.add_effects_text);
        cropImageText = findViewById(R.id.crop_image_text);
        cropRotateText = findViewById(R.id.crop_rotate_text);
        enhanceText = findViewById(R.id.enhance_text);
        flipImageText = findViewById(R.id.flip_image_text);
        horFlipText = findViewById(R.id.hor_flip_text);
        verFlipText = findViewById(R.id.ver_flip_text);

        brightnessButton = findViewById(R.id.brightness);
        contrastButton = findViewById(R.id.contrast);
        saturationButton = findViewById(R.id.saturation);
        tintButton = findViewById(R.id.tint);

        brightnessIcon = findViewById(R.id.brightness_icon);
        saturationIcon = findViewById(R.id.saturation_icon);
        contrastIcon = findViewById(R.id.contrast_icon);
        tintIcon = findViewById(R.id.tint_icon);

        brightnessText = findViewById(R.id.brightness_text);
        contrastText = findViewById(R.id.contrast_text);
        saturationText = findViewById(R.id.saturation_text);
        tintText = findViewById(R.id.tint_text);

        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);

        addEffectsLayout.setOnClickListener(this);
        horFlipLayout.setOnClickListener(this);
        verFlipLayout.setOnClickListener(this);

        cropImageLayout.setOnClickListener(this);
        cropRotateLayout.setOnClickListener(this);
        flipImageLayout.setOnClickListener(this);
        enhanceLayout.setOnClickListener(this);

        imageLayout = findViewById(R.id.image_layout);
        enhance_layout = findViewById(R.id.enhance_layout);
        flipLayout = findViewById(R.id.fliplayout);
        bottom_layout = findViewById(R.id.bottomlayout);
        effect_layout = findViewById(R.id.effect_layout);

        final RecyclerView effects_recycler = findViewById(R.id.effect_recycler);

        // The list must exist before the task below is started, because its onPreExecute clears
        // the list synchronously inside execute.
        effects_bitmaps = new ArrayList<>();
        // Queued behind LoadImageTask, so the thumbnails are built from the decoded image, not from
        // a null edited_bitmap.
        new CreateEffectsTask().execute(new Void[0]);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effects_recycler.setLayoutManager(layoutManager);
        // effects_adapter is assigned after the task is started. This works because
        // refreshEffectList runs from onPostExecute on the main thread, which is only after
        // onCreate returns.
        effects_adapter = new Recycler_Adapter2(this, effects_bitmaps, Temp_values.FrameType.EFFECTS,0);
        effects_recycler.setAdapter(effects_adapter);
        galleryImage = findViewById(R.id.gal_img);

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is a Void[] array because the raw AsyncTask hands it on as its
                // params array, and saveImageInBackground casts that array to Void[]. A bare
                // execute() would pass an Object[], and the cast would throw ClassCastException.
                new SaveImageTask().execute(new Void[0]);
            }
        });

        // One-shot listener. It removes itself first because setting the layout params below
        // triggers another layout pass, which would call it again. It then makes imageLayout a
        // square with the screen's shorter side, placed below the toolbar; for example 1080x1080
        // on a 1080x2340 display.
        imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int side = smallerSide(displayMetrics.widthPixels, displayMetrics.heightPixels);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(side, side);
                relativeParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                imageLayout.setLayoutParams(relativeParams);
            }
        });

        brightnessSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if (edited_bitmap != null) {
                    // Each change filters edited_bitmap afresh rather than the image on screen. So
                    // a slider move does not stack on its earlier positions, it replaces any other
                    // slider's preview, and edited_bitmap itself is left unchanged. The integer
                    // progress is the offset added to each channel.
                    Bitmap b = changeBitmapBrightness(edited_bitmap, brightnessSeekBar.getProgress());
                    galleryImage.setImageBitmap(b);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        contrastSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if (edited_bitmap != null) {
                    // Progress goes straight into changeBitmapContrast, so 0 shows the image
                    // unchanged and 1 doubles each channel's distance from mid-gray.
                    Bitmap contrastBitmap = changeBitmapContrast(edited_bitmap, contrastSeekBar.getProgress());
                    galleryImage.setImageBitmap(contrastBitmap);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        saturationSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Progress is divided by 256, so 256 leaves colors as they are, 128 halves
                // saturation and 0 gives grayscale.
                float saturationValue = progress / 256.0f;
                if (edited_bitmap != null) {
                    Bitmap dest = updateSat(edited_bitmap, saturationValue);
                    galleryImage.setImageBitmap(dest);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        tintSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if (edited_bitmap != null) {
                    // Progress is used as the hue rotation angle in degrees.
                    Bitmap dest = applyTintEffect(edited_bitmap, progress);
                    galleryImage.setImageBitmap(dest);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The dialog is built when the task object is created on the main thread in onCreate.
         */
        final ProgressDialog pd = new ProgressDialog(PhotoEditorActivity.this, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading, Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            try {
                // Both steps run on the worker thread and set edited_bitmap, which onPostExecute
                // and CreateEffectsTask's thumbnail loop later read. Any exception from them is
                // caught and leaves edited_bitmap as it was.
                gettingCameraImageOrientation(image);
                edited_bitmap = decodeFile(mFileTemp.getAbsolutePath());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loaded image travels through edited_bitmap rather than the return value, so null
            // is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmaps) {
            // Runs on the main thread. It sets galleryImage even when edited_bitmap is null, which
            // leaves the view empty.
            galleryImage.setImageBitmap(edited_bitmap);
            if (pd.isShowing()) {
                pd.dismiss();
            }

        }
    }

    /**
     * Decodes the file at a power-of-two sample size: scale keeps doubling while halving both
     * sides once more would still leave each at 500 or more. For 2000x1600, scale 1 gives halves
     * of 1000 and 800, so scale becomes 2; then 500 and 400, and 400 < 500 stops it at 2, about
     * 1000x800. Returns null on IOException, such as a missing file.
     */
    private Bitmap decodeFile(String filePath) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(filePath);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            final int REQUIRED_SIZE = 500;

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // A file with no readable image reports outWidth and outHeight of -1, so the loop
            // stops at once with scale 1 and the second decode returns null.
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fits bm inside newWidth by newHeight, keeping its aspect ratio and never enlarging it: width
     * is capped first, then height, with the other side scaled along. Into 100x100, a 400x200
     * image gives 100x50. A 200x400 image gives 50x100: the width pass leaves it at 200x400 and
     * the height pass halves both sides. A bitmap already inside the box is scaled to its own
     * size.
     */
    private Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight) {
        float width = bm.getWidth();
        float height = bm.getHeight();
        float scaleWidth = newWidth;
        float scaleHeight = height;
        if (width > newWidth) {
            scaleHeight = newWidth / width * height;
        } else {
            scaleWidth = width;
        }
        if (scaleHeight > newHeight) {
            scaleWidth *= newHeight / scaleHeight;
            scaleHeight = newHeight;
        }
        return Bitmap.createScaledBitmap(bm, (int) scaleWidth, (int) scaleHeight, true);
    }

    /**
     * Acts only on the crop request, and only when a data intent came back; resultCode is not
     * consulted. The cropped image is read from the static Crop_Activity.cropped_bitmap and
     * replaces edited_bitmap, so later sliders, flips and effects start from the crop. mFileTemp
     * is not rewritten here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CROP_IMAGE && data != null) {
            edited_bitmap = Crop_Activity.cropped_bitmap;
            galleryImage.setImageBitmap(edited_bitmap);
        }
    }

    /**
     * Returns height when both sides are equal, which is the same value.
     */
    private int smallerSide(int width, int height) {
        if (width < height) {
            return width;
        } else {
            return height;
        }
    }

    @Override
    public void onClick(View view) {
        // The four slider cases share one pattern: reset the other three buttons to their normal
        // look, toggle their own panel and highlight, then hide the other slider panels and the
        // effects strip. Afterwards at most one of the four slider panels is visible. The
        // main-toolbar cases below reset the other tools' highlights in the same way.
        switch (view.getId()) {

            case R.id.tint:
                brightnessButton.setBackgroundResource(R.drawable.background_button_black2);
                brightnessIcon.setImageResource(R.drawable.ic_brightness);
                brightnessText.setTextColor(getResources().getColor(R.color.textcolor));
                contrastButton.setBackgroundResource(R.drawable.background_button_black2);
                contrastIcon.setImageResource(R.drawable.ic_contrast);
                contrastText.setTextColor(getResources().getColor(R.color.textcolor));
                saturationButton.setBackgroundResource(R.drawable.background_button_black2);
                saturationIcon.setImageResource(R.drawable.ic_saturation);
                saturationText.setTextColor(getResources().getColor(R.color.textcolor));
                // Panels are hidden with INVISIBLE rather than GONE, so they keep their place in
                // the layout.
                if (tintLayout.getVisibility() == View.VISIBLE) {
                    tintLayout.setVisibility(View.INVISIBLE);
                    tintButton.setBackgroundResource(R.drawable.background_button_black2);
                    tintIcon.setImageResource(R.drawable.ic_tint);
                    tintText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    tintLayout.setVisibility(View.VISIBLE);
                    tintButton.setBackgroundResource(R.drawable.background_button_red);
                    tintIcon.setImageResource(R.drawable.ic_tint1);
                    tintText.setTextColor(getResources().getColor(R.color.white));
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (contrastLayout.getVisibility() == View.VISIBLE) {
                    contrastLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.saturation:
                brightnessButton.setBackgroundResource(R.drawable.background_button_black2);
                brightnessIcon.setImageResource(R.drawable.ic_brightness);
                brightnessText.setTextColor(getResources().getColor(R.color.textcolor));
                contrastButton.setBackgroundResource(R.drawable.background_button_black2);
                contrastIcon.setImageResource(R.drawable.ic_contrast);
                contrastText.setTextColor(getResources().getColor(R.color.textcolor));
                tintButton.setBackgroundResource(R.drawable.background_button_black2);
                tintIcon.setImageResource(R.drawable.ic_tint);
                tintText.setTextColor(getResources().getColor(R.color.textcolor));
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                    saturationButton.setBackgroundResource(R.drawable.background_button_black2);
                    saturationIcon.setImageResource(R.drawable.ic_saturation);
                    saturationText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    saturationLayout.setVisibility(View.VISIBLE);
                    saturationButton.setBackgroundResource(R.drawable.background_button_red);
                    saturationIcon.setImageResource(R.drawable.ic_saturation1);
                    saturationText.setTextColor(getResources().getColor(R.color.white));
                }
                if (tintLayout.getVisibility() == View.VISIBLE) {
                    tintLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                if (contrastLayout.getVisibility() == View.VISIBLE) {
                    contrastLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.contrast:
                brightnessButton.setBackgroundResource(R.drawable.background_button_black2);
                brightnessIcon.setImageResource(R.drawable.ic_brightness);
                brightnessText.setTextColor(getResources().getColor(R.color.textcolor));
                saturationButton.setBackgroundResource(R.drawable.background_button_black2);
                saturationIcon.setImageResource(R.drawable.ic_saturation);
                saturationText.setTextColor(getResources().getColor(R.color.textcolor));
                tintButton.setBackgroundResource(R.drawable.background_button_black2);
                tintIcon.setImageResource(R.drawable.ic_tint);
                tintText.setTextColor(getResources().getColor(R.color.textcolor));
                if (contrastLayout.getVisibility() == View.VISIBLE) {
                    contrastLayout.setVisibility(View.INVISIBLE);
                    contrastButton.setBackgroundResource(R.drawable.background_button_black2);
                    contrastIcon.setImageResource(R.drawable.ic_contrast);
                    contrastText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    contrastLayout.setVisibility(View.VISIBLE);
                    contrastButton.setBackgroundResource(R.drawable.background_button_red);
                    contrastIcon.setImageResource(R.drawable.ic_contrast1);
                    contrastText.setTextColor(getResources().getColor(R.color.white));
                }
                if (tintLayout.getVisibility() == View.VISIBLE) {
                    tintLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.brightness:
                contrastButton.setBackgroundResource(R.drawable.background_button_black2);
                contrastIcon.setImageResource(R.drawable.ic_contrast);
                contrastText.setTextColor(getResources().getColor(R.color.textcolor));
                saturationButton.setBackgroundResource(R.drawable.background_button_black2);
                saturationIcon.setImageResource(R.drawable.ic_saturation);
                saturationText.setTextColor(getResources().getColor(R.color.textcolor));
                tintButton.setBackgroundResource(R.drawable.background_button_black2);
                tintIcon.setImageResource(R.drawable.ic_tint);
                tintText.setTextColor(getResources().getColor(R.color.textcolor));
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    brightnessButton.setBackgroundResource(R.drawable.background_button_black2);
                    brightnessIcon.setImageResource(R.drawable.ic_brightness);
                    brightnessText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessButton.setBackgroundResource(R.drawable.background_button_red);
                    brightnessIcon.setImageResource(R.drawable.ic_brightness1);
                    brightnessText.setTextColor(getResources().getColor(R.color.white));
                }
                if (tintLayout.getVisibility() == View.VISIBLE) {
                    tintLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (contrastLayout.getVisibility() == View.VISIBLE) {
                    contrastLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            // Toggles the effects strip and closes the flip panel; the slider panels are left as
            // they are.
            case R.id.add_effects:
                cropImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                cropRotateLayout.setBackgroundResource(R.drawable.background_button_black2);
                enhanceLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageIcon.setImageResource(R.drawable.ic_flip);
                flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
                addEffectsIcon.setImageResource(R.drawable.ic_effects);
                addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));

                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                    addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
                    addEffectsIcon.setImageResource(R.drawable.ic_effects);
                    addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));
                } else {
                    effect_layout.setVisibility(View.VISIBLE);
                    addEffectsLayout.setBackgroundResource(R.drawable.background_button_red);
                    addEffectsIcon.setImageResource(R.drawable.ic_effects1);
                    addEffectsText.setTextColor(getResources().getColor(R.color.white));
                }

                if (flipLayout.getVisibility() == View.VISIBLE) {
                    flipLayout.setVisibility(View.INVISIBLE);
                }
                break;

            // Opens the flip panel only from INVISIBLE and otherwise hides it. Any open effects
            // strip is closed either way.
            case R.id.flip_image:
                cropImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                cropRotateLayout.setBackgroundResource(R.drawable.background_button_black2);
                addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
                enhanceLayout.setBackgroundResource(R.drawable.background_button_black2);
                addEffectsIcon.setImageResource(R.drawable.ic_effects);
                addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));

                if (flipLayout.getVisibility() == View.INVISIBLE) {
                    flipLayout.setVisibility(View.VISIBLE);
                    flipImageLayout.setBackgroundResource(R.drawable.background_button_red);
                    flipImageIcon.setImageResource(R.drawable.ic_flip1);
                    flipImageText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    flipLayout.setVisibility(View.INVISIBLE);
                    flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                    flipImageIcon.setImageResource(R.drawable.ic_flip);
                    flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
                }

                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            // Only updates highlights and closes the enhance, flip and effects panels; the image
            // is not changed.
            case R.id.crop_rotate:
                cropRotateLayout.setBackgroundResource(R.drawable.background_button_red);
                cropImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                enhanceLayout.setBackgroundResource(R.drawable.background_button_black2);
                addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageIcon.setImageResource(R.drawable.ic_flip);
                flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
                addEffectsIcon.setImageResource(R.drawable.ic_effects);
                addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));

                if (enhance_layout.getVisibility() == View.VISIBLE) {
                    enhance_layout.setVisibility(View.INVISIBLE);
                }
                if (flipLayout.getVisibility() == View.VISIBLE) {
                    flipLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            // Opens the enhance panel and hides the bottom bar in its place. Tapping again while
            // it is open changes only the highlights, and the bottom bar comes back only through
            // onBackPressed.
            case R.id.enhance:
                cropImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                cropRotateLayout.setBackgroundResource(R.drawable.background_button_black2);
                addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageIcon.setImageResource(R.drawable.ic_flip);
                flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
                addEffectsIcon.setImageResource(R.drawable.ic_effects);
                addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));

                if (enhance_layout.getVisibility() == View.INVISIBLE) {
                    enhance_layout.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.INVISIBLE);
                    enhanceLayout.setBackgroundResource(R.drawable.background_button_red);
                }
                if (flipLayout.getVisibility() == View.VISIBLE) {
                    flipLayout.setVisibility(View.INVISIBLE);
                }
                if (effect_layout.getVisibility() == View.VISIBLE) {
                    effect_layout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.crop_image:
                enhanceLayout.setBackgroundResource(R.drawable.background_button_black2);
                addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
                flipImageIcon.setImageResource(R.drawable.ic_flip);
                flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
                addEffectsIcon.setImageResource(R.drawable.ic_effects);
                addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));

                // The crop screen gets mFileTemp's path rather than edited_bitmap. That file holds
                // the image as loaded, without later flips or an earlier crop. Its result comes
                // back through onActivityResult under REQUEST_CODE_CROP_IMAGE.
                Intent in = new Intent(this, Crop_Activity.class);
                in.putExtra("imageuri", mFileTemp.getPath());
                startActivityForResult(in, REQUEST_CODE_CROP_IMAGE);
                break;

            case R.id.hor_flip:
                verFlipLayout.setBackgroundResource(R.drawable.background_button_black2);
                verFlipIcon.setImageResource(R.drawable.ic_flipver_icon1);
                verFlipText.setTextColor(getResources().getColor(R.color.textcolor));
                horFlipIcon.setImageResource(R.drawable.ic_fliphr_icon);
                horFlipText.setTextColor(getResources().getColor(R.color.white));
                horFlipLayout.setBackgroundResource(R.drawable.background_button_red);
                // Flips replace edited_bitmap, so they accumulate: two horizontal taps restore the
                // original. Any slider or effect preview on screen is replaced by the flipped base
                // image.
                if (edited_bitmap != null) edited_bitmap = fliphoriz(edited_bitmap);
                galleryImage.setImageBitmap(edited_bitmap);
                break;

            case R.id.ver_flip:
                horFlipLayout.setBackgroundResource(R.drawable.background_button_black2);
                verFlipLayout.setBackgroundResource(R.drawable.background_button_red);
                verFlipIcon.setImageResource(R.drawable.ic_flipver_icon);
                verFlipText.setTextColor(getResources().getColor(R.color.white));
                horFlipIcon.setImageResource(R.drawable.ic_fliphr_icon1);
                horFlipText.setTextColor(getResources().getColor(R.color.textcolor));
                // Vertical flips accumulate on edited_bitmap the same way, and can combine with
                // horizontal ones.
                if (edited_bitmap != null) edited_bitmap = flipvert(edited_bitmap);
                galleryImage.setImageBitmap(edited_bitmap);
                break;
        }
    }

    /**
     * Each press closes only the first open panel in this order: effects, flip, tint, saturation,
     * contrast, brightness, enhance. The activity closes only when none of them is visible. The
     * flip branch also clears both flip buttons' highlight, and the enhance branch brings the
     * bottom bar back.
     */
    @Override
    public void onBackPressed() {
        if (effect_layout.getVisibility() == View.VISIBLE) {
            effect_layout.setVisibility(View.INVISIBLE);
            addEffectsLayout.setBackgroundResource(R.drawable.background_button_black2);
            addEffectsIcon.setImageResource(R.drawable.ic_effects);
            addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));
        } else if (flipLayout.getVisibility() == View.VISIBLE) {
            flipLayout.setVisibility(View.INVISIBLE);
            verFlipLayout.setBackgroundResource(R.drawable.background_button_black2);
            horFlipLayout.setBackgroundResource(R.drawable.background_button_black2);
            verFlipIcon.setImageResource(R.drawable.ic_flipver_icon1);
            verFlipText.setTextColor(getResources().getColor(R.color.textcolor));
            horFlipIcon.setImageResource(R.drawable.ic_fliphr_icon1);
            horFlipText.setTextColor(getResources().getColor(R.color.textcolor));
            flipImageLayout.setBackgroundResource(R.drawable.background_button_black2);
            flipImageIcon.setImageResource(R.drawable.ic_flip);
            flipImageText.setTextColor(getResources().getColor(R.color.textcolor));
        } else if (tintLayout.getVisibility()==View.VISIBLE){
            tintLayout.setVisibility(View.INVISIBLE);
            tintButton.setBackgroundResource(R.drawable.background_button_black2);
            tintIcon.setImageResource(R.drawable.ic_tint);
            tintText.setTextColor(getResources().getColor(R.color.textcolor));
        }
        else if (saturationLayout.getVisibility()==View.VISIBLE){
            saturationLayout.setVisibility(View.INVISIBLE);
            saturationButton.setBackgroundResource(R.drawable.background_button_black2);
            saturationIcon.setImageResource(R.drawable.ic_saturation);
            saturationText.setTextColor(getResources().getColor(R.color.textcolor));
        }
        else if (contrastLayout.getVisibility()==View.VISIBLE){
            contrastLayout.setVisibility(View.INVISIBLE);
            contrastButton.setBackgroundResource(R.drawable.background_button_black2);
            contrastIcon.setImageResource(R.drawable.ic_contrast);
            contrastText.setTextColor(getResources().getColor(R.color.textcolor));
        }
        else if (brightnessLayout.getVisibility()==View.VISIBLE){
            brightnessLayout.setVisibility(View.INVISIBLE);
            brightnessButton.setBackgroundResource(R.drawable.background_button_black2);
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
            brightnessText.setTextColor(getResources().getColor(R.color.textcolor));
        }
        else if (enhance_layout.getVisibility() == View.VISIBLE) {
            enhance_layout.setVisibility(View.INVISIBLE);
            enhanceLayout.setBackgroundResource(R.drawable.background_button_black2);
            addEffectsIcon.setImageResource(R.drawable.ic_effects);
            addEffectsText.setTextColor(getResources().getColor(R.color.textcolor));
            bottom_layout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Raw AsyncTask started once from onCreate with a Void[] argument.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreateEffectsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside execute, so the list is empty before any thumbnail is
            // added.
            effects_bitmaps.clear();
        }

        /**
         * AsyncTask.execute runs tasks one at a time by default, so this step starts only after
         * LoadImageTask's doInBackground has set edited_bitmap. The thumbnails are then built on the
         * main thread. The Runnable is posted before this task's result, so the list is filled
         * before refreshEffectList notifies the adapter.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works only because onCreate passes new Void[0] as the params array.
            return createEffectThumbnails((Void[]) objects);
        }

        /**
         * Called on the worker thread, it only posts the thumbnail loop to the main thread and
         * returns null at once.
         */
        protected Void createEffectThumbnails(Void... voids){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    Bitmap bitmap;
                    // Builds 16 thumbnails, for effect indexes 0 to 15, or none when the photo did
                    // not load. A thumbnail's position in effects_bitmaps is the index that
                    // onEffectColorClicked later passes back to ColorEffects.coloreffects.
                    for (; i <= 15 && edited_bitmap != null; i++) {
                        bitmap = ColorEffects.coloreffects(i, edited_bitmap);
                        try {
                            // Scales each thumbnail to exactly 100x100, which can change its
                            // aspect ratio. The fallback, getResizedBitmap, keeps the ratio within
                            // 100x100.
                            bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                        } catch (Exception e) {
                            bitmap = getResizedBitmap(bitmap, 100, 100);
                        }
                        effects_bitmaps.add(bitmap);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is the null returned by createEffectThumbnails, and casting null to Void always
            // succeeds.
            refreshEffectList((Void) o);
        }

        protected void refreshEffectList(Void aVoid) {
            // AsyncTask's own onPostExecute does nothing; notifying the adapter redraws the strip
            // from the filled list.
            super.onPostExecute(aVoid);
            effects_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackgroundsClicked(int i) {

    }

    @Override
    public void onFramesClicked(int i) {

    }

    @Override
    public void onOverlaysClicked(int i) {

    }

    /**
     * Applies effect i, the tapped thumbnail's position in effects_bitmaps, to the edited_bitmap
     * held at tap time, on a worker thread. The result is only shown in galleryImage and not
     * stored, so the next slider move or flip redraws from edited_bitmap without it. A save,
     * however, captures whatever is on screen.
     */
    @Override
    public Void onEffectColorClicked(int i) {
        new CreatingSelectedEffect(i, edited_bitmap).execute();
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    private class CreatingSelectedEffect extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The constructor captures the index and the bitmap reference, so the worker uses the
         * values from the tap even if edited_bitmap is reassigned before it runs.
         */
        final ProgressDialog pd;
        int effectIndex;
        Bitmap sourceBitmap;

        CreatingSelectedEffect(int effectIndex, Bitmap sourceBitmap) {
            this.effectIndex = effectIndex;
            this.sourceBitmap = sourceBitmap;
            pd = new ProgressDialog(PhotoEditorActivity.this, R.style.MyTheme);
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading, Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // Runs on the worker thread, so the dialog stays up while the effect is computed.
            return ColorEffects.coloreffects(effectIndex, sourceBitmap);

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Back on the main thread: shows the result and dismisses the dialog only if it is
            // still showing.
            galleryImage.setImageBitmap(bitmap);

            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Captures imageLayout's drawing cache, so the saved image is exactly what the square layout
     * shows, including any slider or effect preview, at the layout's pixel size rather than the
     * photo's. The returned path, or "" on failure, is stored in Global before the screen
     * finishes.
     */
    void saveEditedImage() {
        imageLayout.setDrawingCacheEnabled(true);
        Bitmap newFilterImageBitmap = imageLayout.getDrawingCache();
        String filterImagePath = saveToInternalStorage(newFilterImageBitmap);
        Global.newFilterImagePath = filterImagePath;
        finish();
    }

    private String saveToInternalStorage(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        // The folder sits under external storage, and its leading dot hides it from file browsers
        // that skip dot-names. The mkdirs result is ignored: if the folder cannot be made, opening
        // the stream fails below and "" is returned.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "PhotoVideoEditor" + File.separator + ".FilterImages" + File.separator;
        File dir1 = new File(dirPath);
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        // The file name uses the current time in milliseconds, so each save gets a new file unless
        // two saves land in the same millisecond. Global.newFilterImageName is set before the
        // write, so it holds this name even when the write fails.
        File mypath = new File(dirPath, "filterImage" + new Date().getTime() + ".jpg");
        Global.newFilterImageName = mypath.getName();
        try {
            fos = new FileOutputStream(mypath);
            try {
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Reached when the stream cannot be opened, for example a missing folder or no write
            // access to storage; the method returns "".
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return "";
        }

        // A failed write returns "", which the arrange screen takes as no edit.
        return mypath.getAbsolutePath();
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask {
        /**
         * The dialog is built when the task is created on the main thread by the done button's
         * listener.
         */
        final ProgressDialog pd = new ProgressDialog(PhotoEditorActivity.this, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading, Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // As in CreateEffectsTask, the cast needs the Void[] array passed to execute by the
            // done button's listener.
            return saveImageInBackground((Void[]) objects);
        }

        protected Void saveImageInBackground(Void... voids) {
            try {
                // The views are drawn and the screen finished on the main thread, which owns them.
                // saveEditedImage calls finish(), so the activity starts closing while the
                // progress dialog is still up. onPostExecute dismisses the dialog afterwards.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveEditedImage();
                    }
                });
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissSaveProgress((Void) o);
        }

        protected void dismissSaveProgress(Void aVoid) {
            // The activity may already be finishing by now, so the dialog is dismissed only while
            // it still shows.
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
