/*
 * Shows the image paths passed in the "values" intent extra in a three-column grid that can be
 * reordered by dragging, lets the user delete or edit single images and choose a crop or fit
 * display mode, then commits the final order. imageArr is the working list, while gridItems and
 * the adapter hold the order actually on screen, which a drag changes. keepShownOrder and the two
 * tasks copy the adapter's order back into imageArr and orderedPaths before using them. The Done
 * button runs SaveOrderTask, which replaces the application's selected images with the ordered
 * paths and then either returns a result or opens Video_preview_activity, possibly after an
 * interstitial ad. The edit icon runs OpenEditorTask, which copies the image to mFileTemp and
 * starts PhotoEditorActivity; on return, onResume swaps in any new path left in the Global fields.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.creations.MyUtils;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid.BaseDynamicGridAdapter;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid.DynamicGridView;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor.Global;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor.PhotoEditorActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GridBitmaps_Activity extends AppCompatActivity {
    /**
     * The temp copy is placed in the external storage root when it is mounted, otherwise in the
     * app's files directory.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * 0 shows cells center-cropped (the scaled/square button) and 1 fits them whole (the original
     * button). The value is persisted under the "arrange" preference key and is static so
     * MyViewHolder can read it when it is created.
     */
    public static int scaleMode;
    public RelativeLayout auto_hint;
    Button originalButton;
    Button scaledButton;
    TextView toolbarText;
    LinearLayout squareLayout;
    LinearLayout originalLayout;
    ImageView squareImageView;
    ImageView originalImageView;
    LinearLayout doneLayout;
    ImageView hintCloseImage;
    /**
     * One Image per path. After a drag it can lag behind the adapter's order until keepShownOrder
     * or a task copies that order back.
     */
    private ArrayList<Image> imageArr;
    private GridDynamicAdapter adapter;
    private DynamicGridView gridView;
    private MyApplication application;
    private String[] orderedPaths;
    /**
     * This list backs the adapter and is also published as MyApplication.arrangedImages.
     */
    private ArrayList<String> gridItems;
    /**
     * The initial empty list is replaced in onCreate by the intent extra.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Destination of the byte copy that OpenEditorTask makes before opening the editor.
     */
    private File mFileTemp;

    /**
     * Rebuilds orderedPaths, gridItems and the adapter from imageArr. This keeps orderedPaths
     * the same length as the grid, which saveRearrangedImages depends on.
     */
    public void removeImage(int position) {
        // Syncing first makes position refer to the shown order. Example: imageArr is A,B,C and a
        // drag shows B,A,C; after the sync imageArr is B,A,C, so remove(0) drops B, the item the
        // user tapped.
        keepShownOrder();
        this.imageArr.remove(position);
        this.orderedPaths = new String[imageArr.size()];
        for (int i = 0; i < imageArr.size(); i++) {
            orderedPaths[i] = imageArr.get(i).path;
        }
        gridItems.clear();
        Collections.addAll(gridItems, this.orderedPaths);
        // gridItems was cleared and refilled in place, so MyApplication.arrangedImages, which may
        // point to this same list, sees the new contents too.
        adapter = new GridDynamicAdapter(this, gridItems, 3, this);
        gridView.setAdapter(adapter);
    }

    /** The grid shows the adapter's order, which a drag may have changed: imageArr takes it. */
    private void keepShownOrder() {
        // Assumes the adapter holds at least imageArr.size() items. Only each entry's path is
        // overwritten; the other fields stay with their index.
        for (int i = 0; i < imageArr.size(); i++) {
            imageArr.get(i).setPath(String.valueOf(adapter.getItem(i)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_grid);
        auto_hint = findViewById(R.id.auto_hint);
        hintCloseImage = findViewById(R.id.hint_close);
        hintCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auto_hint.setVisibility(View.GONE);
            }
        });
        gridView = findViewById(R.id.dynamic_grid);
        toolbarText = findViewById(R.id.toolbarText1);
        ImageView backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneLayout = findViewById(R.id.toolbardone);
        originalButton = findViewById(R.id.original);
        scaledButton = findViewById(R.id.scaled);
        squareLayout = findViewById(R.id.square_layout);
        originalLayout = findViewById(R.id.original_layout);
        squareImageView = findViewById(R.id.image_sqr);
        originalImageView = findViewById(R.id.image_org);

        // Picks where the editor's temp copy lives before any edit can start.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            this.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // Defaults to 0, so on first launch the square/crop button is highlighted.
        scaleMode = defaultSharedPreferences.getInt("arrange", 0);
        // Highlights the button that matches the stored mode. A value other than 0 or 1 leaves the
        // layout's default look.
        if (scaleMode == 0) {
            originalLayout.setBackgroundResource(0);
            originalButton.setTextColor(getResources().getColor(R.color.textcolor));
            originalImageView.setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_ATOP);
            squareImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            scaledButton.setTextColor(Color.WHITE);
            squareLayout.setBackgroundResource(R.drawable.background_button_red);
        } else if (scaleMode == 1) {
            squareLayout.setBackgroundResource(0);
            originalLayout.setBackgroundResource(R.drawable.background_button_red);
            originalButton.setTextColor(Color.WHITE);
            originalImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            squareImageView.setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_ATOP);
            scaledButton.setTextColor(getResources().getColor(R.color.textcolor));
        }
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current mode, then does the ordering work in SaveOrderTask while a
                // progress dialog blocks the screen.
                edit.putInt("arrange", scaleMode).apply();
                new SaveOrderTask().execute();
            }
        });

        // Clears any leftover edit result so that onResume does not apply a stale path to this new
        // list.
        Global.newFilterImageName = "";
        Global.newFilterImagePath = "";
        imageArr = new ArrayList<>();

        // The caller must supply the "values" extra, because the loop below iterates it directly.
        selectedPaths = getIntent().getStringArrayListExtra("values");

        for (String string : this.selectedPaths) {
            Image image = new Image();
            image.setPath(string);
            this.imageArr.add(image);
        }
        // Long press enters edit mode (drag), dropping leaves it, and the drag and click listeners
        // do nothing.
        this.gridView.setOnDragListener(new OnDrag());
        this.gridView.setOnItemLongClickListener(new LongClick());
        this.gridView.setOnItemClickListener(new OnClickItem());
        this.gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                gridView.stopEditMode();
            }
        });

        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-setting the adapter forces new views, so MyViewHolder reads the new
                // scaleMode. Recycled holders would keep their old scale type.
                scaleMode = 1;
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                squareLayout.setBackgroundResource(0);
                originalLayout.setBackgroundResource(R.drawable.background_button_red);
                originalButton.setTextColor(Color.WHITE);
                scaledButton.setTextColor(getResources().getColor(R.color.textcolor));
                originalImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                squareImageView.setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_ATOP);
                edit.putInt("arrange", 1).apply();
            }
        });

        scaledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the original button: switches to crop mode, rebuilds the views and
                // swaps the highlight.
                scaleMode = 0;
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                squareLayout.setBackgroundResource(R.drawable.background_button_red);
                originalLayout.setBackgroundResource(0);
                scaledButton.setTextColor(Color.WHITE);
                originalButton.setTextColor(getResources().getColor(R.color.textcolor));
                originalImageView.setColorFilter(getResources().getColor(R.color.textcolor), PorterDuff.Mode.SRC_ATOP);
                squareImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                edit.putInt("arrange", 0).apply();
            }
        });
        // orderedPaths mirrors imageArr one-to-one; later code indexes it against adapter positions.
        this.orderedPaths = new String[this.imageArr.size()];
        for (int i = 0; i < this.imageArr.size(); i++) {
            this.orderedPaths[i] = this.imageArr.get(i).path;
        }

        this.gridItems = new ArrayList<>();


        Collections.addAll(gridItems, orderedPaths);
        adapter = new GridDynamicAdapter(this, gridItems, 3, this);
        this.gridView.setAdapter(adapter);

        // Kept so that saveRearrangedImages can replace the application's selected images.
        application = MyApplication.getInstance();
        // Shares the same list instance, so later in-place changes to gridItems are visible
        // through arrangedImages.
        MyApplication.arrangedImages = gridItems;


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the grid is built twice on first launch. Any
        // drag order is captured before imageArr is rebuilt.
        keepShownOrder();
        // A non-empty path means an edited image is waiting. It replaces the entry at
        // Global.imageFilterPosition, which the edit icon set, and keeps that entry's id and
        // isSelected. The fields are then cleared so the next resume does not apply it again.
        if (!Global.newFilterImagePath.equals("")) {
            Image image = this.imageArr.get(Global.imageFilterPosition);
            imageArr.set(Global.imageFilterPosition, new Image(image.id, Global.newFilterImageName, Global.newFilterImagePath, image.isSelected));
            Global.newFilterImageName = "";
            Global.newFilterImagePath = "";
        }

        // Rebuilt to the current size so that orderedPaths stays the same length as the grid.
        orderedPaths = new String[imageArr.size()];
        for (int i = 0; i < imageArr.size(); i++) {
            orderedPaths[i] = imageArr.get(i).path;
        }

        // A fresh list and adapter are built on every resume so edits to imageArr show.
        // arrangedImages is reassigned because the old list object is no longer used by the grid.
        gridItems = new ArrayList<>();

        Collections.addAll(gridItems, orderedPaths);
        adapter = new GridDynamicAdapter(this, gridItems, 3, this);
        gridView.setAdapter(adapter);

        MyApplication.arrangedImages = gridItems;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back leaves drag mode and clears any pending edit result, then finishes without saving
        // the order.
        if (this.gridView.isEditMode()) {
            this.gridView.stopEditMode();
        }
        Global.newFilterImageName = "";
        Global.newFilterImagePath = "";
        finish();
    }

    /**
     * Runs on the background thread of SaveOrderTask. Global.isFromRearrange marks that the
     * selection was replaced here.
     */
    void saveRearrangedImages(){

        Global.newFilterImageName = "";
        Global.newFilterImagePath = "";
        this.gridView.stopEditMode();

        // Reads the order back from the adapter, because dragging reorders the adapter's items,
        // not imageArr. This relies on orderedPaths having been rebuilt to the current item count
        // after every removal and resume.
        for (int i = 0; i < orderedPaths.length; i++) {
            orderedPaths[i] = String.valueOf(this.adapter.getItem(i));
        }

        // imageArr is emptied here; onResume rebuilds it only if this activity comes back.
        this.imageArr.clear();

        // The application's selection is rebuilt from scratch. Each path becomes a new ImageData
        // with only its path set, added in grid order, so the selection order equals the order
        // shown.
        application.removeAllSelectedImages();

        for (int i = 0; i < orderedPaths.length; i++) {
            ImageData imageObject = new ImageData();
            imageObject.setImagePath(orderedPaths[i]);
            application.addSelectedImage(imageObject);
        }
        Global.isFromRearrange = true;

    }

    @SuppressLint("StaticFieldLeak")
    public class SaveOrderTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Each task instance owns its own dialog, created along with the task.
         */
        final ProgressDialog progressDialog = new ProgressDialog(GridBitmaps_Activity.this,R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading, Please wait...");
            // Not cancelable, so the user cannot act on the grid while the order is being saved.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception is printed, and onPostExecute still runs and navigates.
            try {
                saveRearrangedImages();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Started for a result (the preview's Images tab): the selection is stored, so return.
            if (getCallingActivity() != null) {
                progressDialog.dismiss();
                setResult(RESULT_OK);
                finish();
                return;
            }

            // When an interstitial exists, a listener is installed so that closing the ad opens
            // the preview, increments adCount, restarts the countdown timer and loads the next ad.
            // Without one, the preview opens at once.
            if(SplashScreenActivity.interstitial != null){
                SplashScreenActivity.interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        Intent intent = new Intent(GridBitmaps_Activity.this, Video_preview_activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();

                        SplashScreenActivity.adCount++;
                        SplashScreenActivity.mCountDownTimer.start();
                        SplashScreenActivity.interstitial.loadAd(SplashScreenActivity.adRequest);

                    }
                });
            }else {
                Intent intent = new Intent(GridBitmaps_Activity.this, Video_preview_activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
            // && binds tighter than ||, so the ad is shown either before the timer completes with
            // no ad shown yet, or after it completes once at least one ad has been shown.
            // Otherwise the preview opens directly, unless the branch above already opened it.
            if (!SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount == 0 || (SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount > 0)) {
                if (SplashScreenActivity.interstitial != null) {
                    if (SplashScreenActivity.interstitial.isLoaded()) {
                        SplashScreenActivity.interstitial.show();
                    } else {
                        Intent intent = new Intent(GridBitmaps_Activity.this, Video_preview_activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }
            } else if (SplashScreenActivity.interstitial != null) {
                Intent intent = new Intent(GridBitmaps_Activity.this, Video_preview_activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }

            //** Dismiss the progress dialog **//
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }
    /**
     * The grid moves items itself, so nothing is tracked here; the order is read from the adapter
     * later.
     */
    private class OnDrag implements DynamicGridView.OnDragListener {
        OnDrag() {
        }

        public void onDragStarted(int itemPosition) {
        }

        public void onDragPositionsChanged(int oldPosition, int newPosition) {
        }
    }

    /**
     * Taps do nothing; delete and edit are reached through the icons on each cell.
     */
    private class OnClickItem implements AdapterView.OnItemClickListener {
        OnClickItem() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    class LongClick implements AdapterView.OnItemLongClickListener {
        LongClick() {
        }

        /**
         * Returning true consumes the long press, so no item click follows it.
         */
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            gridView.startEditMode(pos);
            return true;
        }
    }


    /**
     * Grid adapter over the path list with 3 columns. items refers to the same list passed to the
     * superclass.
     */
    public class GridDynamicAdapter extends BaseDynamicGridAdapter{
        ArrayList<String> items;
        private Activity mActivity;

        GridDynamicAdapter(Context context, ArrayList<String> items, int columnCount, Activity activity) {
            super(context, items, columnCount);
            this.mActivity = activity;

            this.items = items;

        }

        /**
         * Reads 1024-byte chunks until read returns -1 and writes only the bytes read each time.
         * Example: a 2500-byte file is written as 1024, 1024 and 452 bytes. A failed write is
         * printed and the loop goes on with the next chunk. The caller closes both streams.
         */
        void copyStream(InputStream inputStream, OutputStream fileOutputStream) throws IOException {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    try {
                        fileOutputStream.write(buffer, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder holder = null;

            // A holder is built only for a new view, so a reused view keeps the scale type fixed
            // when it was first created.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            // Every bind reloads the image and rebinds the delete and edit listeners to this
            // position, so a recycled view acts on the item it now shows.
            holder.loadImage(getItem(position).toString());
            holder.delete(position);

            return convertView;
        }

        class MyViewHolder {
            ImageView itemImage;
            ImageView deleteImage;
            ImageView editImage;

            MyViewHolder(View itemView) {
                itemImage = itemView.findViewById(R.id.item_img);
                deleteImage = itemView.findViewById(R.id.grid_delete_img);
                editImage = itemView.findViewById(R.id.ivEdit);

                // The scale type is fixed once per holder, at creation, from scaleMode.
                if (scaleMode == 1) {
                    itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    GridDynamicAdapter.this.notifyDataSetChanged();
                } else if (scaleMode == 0) {
                    itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GridDynamicAdapter.this.notifyDataSetChanged();
                }
            }

            void loadImage(String path) {
                // Each cell is made square, with a side of one third of MyUtils.getWidth for the
                // activity. Glide then loads the file into it.
                this.itemImage.setLayoutParams(new RelativeLayout.LayoutParams(MyUtils.getWidth(mActivity) / 3, MyUtils.getWidth(mActivity) / 3));
                Glide.with(mActivity).load(new File(path)).into(this.itemImage);
            }

            public void delete(final int position) {
                this.deleteImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Deletes by the position bound in getView; any exception is printed.
                            removeImage(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                this.editImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stored before the editor opens so that onResume knows which entry the
                        // edited path replaces.
                        Global.imageFilterPosition = position;
                        new OpenEditorTask(position).execute();
                    }
                });
            }
        }

        @SuppressLint("StaticFieldLeak")
        public class OpenEditorTask extends AsyncTask<Void, Integer, Void> {

            final ProgressDialog progressDialog;
            int position;

            OpenEditorTask(int position){
                this.position = position;
                progressDialog = new ProgressDialog(GridBitmaps_Activity.this,R.style.MyTheme);

            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("Loading, Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Copies the shown order into orderedPaths and rebuilds imageArr with ids equal to
                // index and empty names. Global.imageFilterPosition therefore indexes the order
                // the user saw when onResume applies the edited path.
                for (int i = 0; i < orderedPaths.length; i++) {
                    orderedPaths[i] = String.valueOf(adapter.getItem(i));
                }

                imageArr.clear();

                for (int i = 0; i < orderedPaths.length; i++) {
                    Image image = new Image(i, "", orderedPaths[i], false);
                    imageArr.add(image);
                }

                InputStream iStream = null;
                FileOutputStream fOutStream = null;

                // The source is the file at the adapter position. If either open fails, its stream
                // stays null and the copy is skipped.
                try {
                    iStream = new FileInputStream(new File(getItem(position).toString()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    fOutStream = new FileOutputStream(mFileTemp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    if (iStream != null && fOutStream != null)
                        copyStream(iStream, fOutStream);
                    // The output is closed before the input; each close runs only for a stream
                    // that was opened.
                    if (fOutStream != null)
                        fOutStream.close();

                    if (iStream != null)
                        iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // The editor receives the original path in "edit_image", not the path of
                    // mFileTemp.
                    Intent photoFilter = new Intent(GridBitmaps_Activity.this,PhotoEditorActivity.class);
                    photoFilter.putExtra("edit_image",adapter.getItem(position).toString());
                    startActivity(photoFilter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                //** Dismiss the progress dialog **//
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }
    }
}
