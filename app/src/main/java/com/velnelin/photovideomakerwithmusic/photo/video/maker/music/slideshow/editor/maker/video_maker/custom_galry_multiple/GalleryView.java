/*
 * Builds a photo picker over the device's MediaStore images. fillAlbums reads every image row once
 * and keeps one Album per distinct bucket display name. fillAlbumFirst then opens a bucket named
 * "camera", or else the bucket with the most images, in the grid. Tapping an album reloads the
 * grid through fillGallery. Tapping a grid cell appends its path to the SubAlbumAdapter behind the
 * horizontal selected strip, and tapping a strip item removes it. The done button bounces and then
 * runs OpenArrangeTask, which checks the selection size and free storage before starting
 * GridBitmaps_Activity with the selected paths. The parts share state through imageUrls,
 * mAdapter.selectedPaths and the isAlbumView and shouldLoadImages flags.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryView implements OnClickListener {

    /**
     * Public static, so the value outlives this instance and the activity; here it is written only
     * from SubAlbumAdapter.getView.
     */
    public static String firstSelectedPath;
    /**
     * Upper bound enforced by SubAlbumAdapter.addElements: with 29 paths a tap adds the 30th, with
     * 30 a tap only shows the limit toast.
     */
    private int mMaxPhotoSelection = 30;
    private LinearLayout mView, mLinearBottom;
    private ListView listView;
    private SubAlbumAdapter mAdapter;
    private GalleryActivity galleryActivity;
    /**
     * Gates cover loading in AlbumAdapter.getView; set true when a row is freshly inflated or the
     * list's scroll state changes, and false right after an album tap, so rows rebound by that
     * tap's notifyDataSetChanged keep their current covers.
     */
    private boolean shouldLoadImages = true;
    /**
     * One entry per distinct bucket name, ordered by each bucket's newest image because the query
     * sorts by DATE_MODIFIED descending and the first row per name wins; albumAdapter holds this
     * same list instance.
     */
    private ArrayList<Album> mAlbumsList;
    /**
     * AlbumItemClickListener reacts only while this is true; the shown code sets it true in
     * fillAlbums and onBackPressed.
     */
    private boolean isAlbumView;
    /**
     * Paths of the bucket currently shown in the grid, replaced on every fillGallery; GridAdapter
     * and GalleryItemClickListener both index it by grid position.
     */
    private ArrayList<String> imageUrls;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private GridView mGridView;
    private AlbumAdapter albumAdapter;
    private TextView textViewEmpty;
    private ArrayList<String> mArrayUrl;
    private GridAdapter gridAdapter;

    @SuppressWarnings("deprecation")
    public GalleryView(final Context _mContext, LinearLayout _linearGallery, HListView _listImages, RelativeLayout _relaiDone) {
        mView = _linearGallery;
        galleryActivity = (GalleryActivity) _mContext;
        imageLoader = ImageLoader.getInstance();
        listView = mView.findViewById(R.id.listViewImage);
        textViewEmpty = mView.findViewById(R.id.textview_no_gallery_image);
        // Missing or empty URIs show the platform gallery icon, and decoded images are cached on
        // disk.
        try {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(android.R.drawable.ic_menu_gallery)
                    .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                    .cacheOnDisk(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HListView listSelected = _listImages.findViewById(R.id.hListView1);
        listSelected.setHeaderDividersEnabled(true);
        listSelected.setFooterDividersEnabled(true);

        mGridView = mView.findViewById(R.id.gridGallery);
        mLinearBottom = _listImages.findViewById(R.id.linearBottom);
        LinearLayout _linDone = _relaiDone.findViewById(R.id.done_main);
        // Must run before AlbumAdapter is created, because the adapter keeps a reference to the
        // mAlbumsList instance this call builds.
        fillAlbums();
        albumAdapter = new AlbumAdapter(mView.getContext(), mAlbumsList);
        // The strip starts empty; the list inside this adapter is the one OpenArrangeTask later
        // sends as the "values" extra.
        mAdapter = new SubAlbumAdapter(_mContext, new ArrayList<String>());
        listSelected.setAdapter(mAdapter);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new AlbumItemClickListener());
        listView.setOnScrollListener(new ListScrollListener());
        mGridView.setOnItemClickListener(new GalleryItemClickListener(_mContext));
        // Loaded once and reused for every click. Each click replaces the single listener, so the
        // arrange task starts only after the bounce finishes.
        final Animation animation = AnimationUtils.loadAnimation(mView.getContext(), R.anim.bounce);
        _linDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new OpenArrangeTask().execute();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

    }

    /**
     * Reattaches the album adapter and re-enables album taps; the grid keeps its current bucket.
     */
    public void onBackPressed() {
        isAlbumView = true;
        listView.setAdapter(albumAdapter);
    }

    /**
     * Queries the images whose BUCKET_ID matches, newest first, rebuilds imageUrls without
     * zero-length files, and installs a fresh GridAdapter. The checked states therefore reset on
     * every bucket change. A null cursor leaves imageUrls empty, which shows the empty message.
     * INVISIBLE keeps the grid's space in the layout while the message is shown.
     */
    private void fillGallery(String bucketId) {
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        Cursor imagecursor = mView.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, new String[]{bucketId}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        imageUrls = new ArrayList<>();
        if (imagecursor != null) {
            // Rows are visited by absolute position, so the cursor needs no prior moveToFirst.
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                checkCorruptImages(imagecursor, dataColumnIndex);
            }
            imagecursor.close();
        }
        textViewEmpty.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        gridAdapter = new GridAdapter(mView.getContext(), imageUrls);
        mGridView.setAdapter(gridAdapter);
        if (imageUrls == null || imageUrls.size() <= 0) {
            textViewEmpty.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * File.length returns 0 both for empty files and for paths that do not exist, so both are left
     * out of imageUrls and never reach the grid.
     */
    private void checkCorruptImages(Cursor _imagecursor, int dataColumnIndex) {
        File file = new File(_imagecursor.getString(dataColumnIndex));
        if (file.length() == 0) {
        } else {
            imageUrls.add(_imagecursor.getString(dataColumnIndex));
        }
    }

    /**
     * Reads all images newest first and keeps the first row seen for each display name. That row's
     * path becomes the cover and its bucket id becomes the album's id. Deduplication keys on the
     * name, so two buckets sharing a name yield a single entry that carries the bucket id of the
     * newer row.
     */
    private void fillAlbums() {
        isAlbumView = true;
        mAlbumsList = new ArrayList<>();
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        @SuppressWarnings("deprecation")
        Cursor cursor = mView.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        HashSet<String> albumSet = new HashSet<>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // An Album is built for every row; it is discarded unless its name is new to
                // albumSet.
                Album album = new Album();
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                String albumName = cursor.getString(bucketNameColumnIndex);
                album.setAlbumName(albumName);
                album.setImageUrl(cursor.getString(dataColumnIndex));
                album.bucketId = cursor.getString(bucketIdColumnIndex);
                // HashSet.add returns false for a name already present, and a null name is
                // accepted once like any other value.
                if (albumSet.add(albumName)) {
                    mAlbumsList.add(album);
                }
            }
            cursor.close();
        }
        // A failure while picking the first album is only printed, so the album list stays built
        // and the constructor continues.
        try {
            fillAlbumFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * GONE also removes the gallery from layout, unlike INVISIBLE.
     */
    public void setVisibility(boolean _isVisible) {
        if (_isVisible) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }

    }

    public void setMultiSelection(boolean _isMultiSelection) {
    }

    /**
     * Empties the mArrayUrl list and the bottom strip container, skipping either when it is null.
     */
    void clearViews() {
        if (mArrayUrl != null) {
            mArrayUrl.clear();
        }
        if (mLinearBottom != null) {
            mLinearBottom.removeAllViews();
        }
    }

    /**
     * The size cap is applied inside SubAlbumAdapter.addElements, not here.
     */
    private void addElements(String _mUrl) {
        mAdapter.addElements(_mUrl);


    }

    /**
     * The position comes from the RemoveClickListener bound in SubAlbumAdapter.getView; the
     * activity then receives the strip's new size.
     */
    private void removeElements(int _pos) {
        mAdapter.remove(_pos);
        mAdapter.notifyDataSetChanged();
        galleryActivity.onPhotoSelection(mAdapter.getCount());
    }

    /**
     * Walks mAlbumsList in order and stops at the first name equal to "camera" in any letter case.
     * Until then it tracks the album with the strictly highest image count, so ties keep the
     * earlier album. Example: A(5), B(12), C(12) with no camera selects B. With camera at index 2,
     * only A and B are counted before the break, and foundAt becomes 2. If every count is 0 or -1,
     * countPos stays -1 and nothing is preselected.
     */
    private void fillAlbumFirst() {
        boolean cameraFound = false;
        int foundAt = -1;
        if (mAlbumsList != null) {
            int maxcount = 0;
            int countPos = -1;
            for (int i = 0; i < mAlbumsList.size(); i++) {
                try {
                    // A null album name throws here; the exception is printed and the count
                    // comparison below still runs for that entry.
                    if (mAlbumsList.get(i).getAlbumName().equalsIgnoreCase("camera")) {
                        foundAt = i;
                        cameraFound = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new maximum queries the same bucket twice, once for the comparison and once
                // for the stored value.
                if (getAlbumImageCount(mAlbumsList.get(i).bucketId) > maxcount) {
                    maxcount = getAlbumImageCount(mAlbumsList.get(i).bucketId);
                    countPos = i;
                }
            }
            if (!cameraFound) {
                foundAt = countPos;
            }
        }
        // The selected flag makes AlbumAdapter draw the highlight background for this row.
        if (foundAt != -1 && listView != null) {
            mAlbumsList.get(foundAt).setSelected(true);
            fillGallery(mAlbumsList.get(foundAt).bucketId);
        }
    }

    /**
     * Counts the rows for one bucket. Returns -1 when the query throws or yields a null cursor,
     * and since maxcount starts at 0, such a bucket can never be picked as the largest.
     */
    private int getAlbumImageCount(String _bucketId) {
        Cursor imagecursor;
        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            imagecursor = mView.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, new String[]{_bucketId}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (IllegalArgumentException e) {
            imagecursor = null;
            e.printStackTrace();
        } catch (Exception e) {
            imagecursor = null;
            e.printStackTrace();
        }
        if (imagecursor == null)
            return -1;
        int count = imagecursor.getCount();
        imagecursor.close();
        return count;
    }

    /**
     * Keeps at most one album marked: all flags are cleared, then _pos is set. _pos must index
     * mAlbumsList, or get throws.
     */
    private void refreshAlbumListSelection(int _pos) {
        if (mAlbumsList != null && mAlbumsList.size() > 0) {
            for (int i = 0; i < mAlbumsList.size(); i++) {
                mAlbumsList.get(i).setSelected(false);
            }
            mAlbumsList.get(_pos).setSelected(true);
            if (albumAdapter != null)
                albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * bucketId is package-visible and is read directly by the outer class; AlbumAdapter reads
     * albumName and imageUrl as fields too.
     */
    class Album {
        String bucketId;
        private String albumName;
        private String imageUrl;
        private boolean selected;

        void setAlbumName(String _albumName) {
            albumName = _albumName;
        }

        String getAlbumName() {
            return albumName;
        }

        void setImageUrl(String _imageUrl) {
            imageUrl = _imageUrl;
        }


        boolean isSelected() {
            return selected;
        }

        void setSelected(boolean _selected) {
            selected = _selected;
        }
    }

    /**
     * Shares the mAlbumsList instance, so selection flags changed by refreshAlbumListSelection
     * show up after notifyDataSetChanged.
     */
    public class AlbumAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<Album> albums;

        AlbumAdapter(Context _context, ArrayList<Album> _albums) {
            context = _context;
            inflater = LayoutInflater.from(context);
            albums = _albums;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View _convertView, ViewGroup parent) {
            View view = _convertView;
            if (view == null) {
                // A freshly inflated row has no cover yet, so loading is switched back on for it.
                view = inflater.inflate(R.layout.grid_collage_row_album_item, null);
                shouldLoadImages = true;
            }
            ImageView imageViewAlbumCover = view.findViewById(R.id.imageView1);
            LinearLayout ll = view.findViewById(R.id.dd);
            TextView textViewAlbumName = view.findViewById(R.id.albumName);
            // Recycled rows need both branches, or a previous row's highlight would carry over.
            if (albums.get(position).isSelected()) {
                ll.setBackgroundResource(R.drawable.background_button_frm);
            } else {
                ll.setBackgroundColor(0);
            }
            if (shouldLoadImages) {
                // init runs before each display so the ImageLoader singleton is configured before
                // its first use.
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                imageLoader.displayImage("file://" + albums.get(position).imageUrl, imageViewAlbumCover, options, new AlbumImageLoadingListener());
            }
            textViewAlbumName.setText(albums.get(position).albumName);
            return view;
        }

        class AlbumImageLoadingListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        }
    }

    /**
     * Marks the tapped album and reloads the grid from its bucket, then disables cover loading.
     */
    class AlbumItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAlbumView) {
                refreshAlbumListSelection(position);
                fillGallery(mAlbumsList.get(position).bucketId);
                shouldLoadImages = false;
            }
        }
    }

    /**
     * Holds the ordered list of chosen paths shown in the horizontal strip; this list is what the
     * arrange task sends on.
     */
    public class SubAlbumAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        ArrayList<String> selectedPaths;

        SubAlbumAdapter(Context _context, ArrayList<String> paths) {
            context = _context;
            inflater = LayoutInflater.from(context);
            selectedPaths = paths;
        }

        /**
         * Appends only while the list is below mMaxPhotoSelection. Otherwise it inflates the
         * custom toast layout and shows the limit message near the bottom, 300 pixels up.
         * Duplicates are not checked, so the same photo can be added more than once.
         */
        private void addElements(String _path) {

            if (selectedPaths.size() < mMaxPhotoSelection) {
                selectedPaths.add(_path);
                notifyDataSetChanged();
            } else {
                LayoutInflater inflater = galleryActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.cust_toast, (ViewGroup) galleryActivity.findViewById(R.id.toast_layout_root));

                TextView text = layout.findViewById(R.id.text);
                text.setText("Maximum " + mMaxPhotoSelection + " photos can be selected.");

                Toast toast = new Toast(galleryActivity);
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }

        }

        /**
         * An out-of-range index is caught and printed, and the strip is refreshed either way.
         */
        private void remove(int _pos) {
            try {
                selectedPaths.remove(_pos);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return selectedPaths.size();
        }

        @Override
        public String getItem(int i) {
            return selectedPaths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each thumbnail is forced to 250 by 250 pixels, replacing whatever size the inflated
         * layout declared.
         */
        @Override
        public View getView(int _pos, View _convertView, ViewGroup parent) {
            View view = _convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.grid_collage_test_item_1, null);
            }
            ImageView imageViewAlbumCover = view.findViewById(R.id.image);
            imageViewAlbumCover.setLayoutParams(new RelativeLayout.LayoutParams(250, 250));
            try {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                imageLoader.displayImage("file://" + selectedPaths.get(_pos), imageViewAlbumCover, options, new SubImageLoadingListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Whenever a thumbnail is drawn, the first selected path is recorded in the static
            // firstSelectedPath.
            GalleryView.firstSelectedPath = selectedPaths.get(0);
            // A new listener replaces the old one on every bind, so a recycled view always removes
            // the item at its current position.
            view.setOnClickListener(new RemoveClickListener(_pos));
            return view;
        }

        class RemoveClickListener implements OnClickListener {
            private final int position;

            RemoveClickListener(int _pos) {
                position = _pos;
            }

            @Override
            public void onClick(View v) {
                removeElements(position);
            }

        }

        class SubImageLoadingListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

        }
    }

    /**
     * Adds the tapped grid image to the strip and reports the new strip size to the activity. The
     * report happens even when addElements refused the path at the cap. GalleryActivity.count is
     * incremented on every tap, including rejected ones.
     */
    class GalleryItemClickListener implements OnItemClickListener {
        private final Context context;

        GalleryItemClickListener(Context _context) {
            context = _context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GalleryActivity.count++;

            if (mAdapter.selectedPaths.size() <= 17039368) {

                // Grid positions map straight onto imageUrls, the same list GridAdapter displays.
                String imageUrl = imageUrls.get(position);
                addElements(imageUrl);
                ((GalleryActivity) context).onPhotoSelection(mAdapter.getCount());
            } else {
                GalleryActivity.count = android.R.string.no;
                Toast.makeText(context, "Maximum 30 images only", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Backs the photo grid for one bucket. checkedStates maps grid positions to checked flags and
     * is filled only through GridCheckedChangeListener.
     */
    private class GridAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray checkedStates;
        ArrayList<String> imagePaths;
        OnCheckedChangeListener checkedListener = new GridCheckedChangeListener();

        @SuppressWarnings("SameParameterValue")
        private GridAdapter(Context _context, ArrayList<String> _paths) {
            context = _context;
            inflater = LayoutInflater.from(context);
            checkedStates = new SparseBooleanArray();
            imagePaths = _paths;
        }

        @SuppressWarnings("SameParameterValue")
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedPaths = new ArrayList<>();

            for (int i = 0; i < imagePaths.size(); i++) {
                if (checkedStates.get(i)) {
                    checkedPaths.add(imagePaths.get(i));
                }
            }

            return checkedPaths;
        }

        @Override
        public int getCount() {
            // Reads the outer imageUrls directly; fillGallery passes that same list as imagePaths,
            // so both give the same size.
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; callers read paths from imageUrls by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View _convertView, ViewGroup parent) {
            View view = _convertView;
            if (view == null) {
                try {
                    view = inflater.inflate(R.layout.grid_collage_row_multiphoto_item, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Loading is skipped when inflation failed and view is still null.
            if (view != null) {
                try {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                    imageLoader.displayImage("file://"
                            + imageUrls.get(position), (ImageView) view.findViewById(R.id.imageView1), options, new GridImageLoadingListener());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return view;
        }

        class GridCheckedChangeListener implements OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // The button's tag must be an Integer position, or the cast throws
                // ClassCastException.
                checkedStates.put((Integer) cb.getTag(), isChecked);
                @SuppressWarnings("UnusedDeclaration")
                int count = gridAdapter.getCheckedItems().size();
            }
        }

        class GridImageLoadingListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

        }
    }

    /**
     * Any scroll state change re-enables cover loading in AlbumAdapter.
     */
    class ListScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            shouldLoadImages = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OpenArrangeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Needs at least four selected paths and at least 400 MB free on external storage.
                // Example: 100000 free blocks of 4096 bytes give 409600000 bytes, which divides
                // down to 390 MB, so the no-space toast is shown.
                if (mAdapter.selectedPaths.size() >= 4) {
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long bytesAvailable;
                    // From API 18 the long getters are used; older releases cast to long before
                    // multiplying so the byte product cannot overflow an int.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                    } else {
                        bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                    }
                    long megAvailable = bytesAvailable / 1048576;
                    if (megAvailable >= 400) {
                        // With an interstitial present, the next screen opens only from
                        // onAdClosed. That callback also bumps adCount, restarts the splash
                        // countdown timer and loads a new ad.
                        if (SplashScreenActivity.interstitial != null) {
                            SplashScreenActivity.interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    Intent i = new Intent(galleryActivity, GridBitmaps_Activity.class);
                                    i.putExtra("values", mAdapter.selectedPaths);
                                    mView.getContext().startActivity(i);
                                    galleryActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    galleryActivity.finish();
                                    SplashScreenActivity.adCount++;
                                    SplashScreenActivity.mCountDownTimer.start();
                                    SplashScreenActivity.interstitial.loadAd(SplashScreenActivity.adRequest);
                                }
                            });
                        } else {
                            Intent i = new Intent(galleryActivity, GridBitmaps_Activity.class);
                            i.putExtra("values", mAdapter.selectedPaths);
                            mView.getContext().startActivity(i);
                            galleryActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            galleryActivity.finish();
                        }
                        // The interstitial is shown only on the first pass before the timer ends,
                        // or after it ends once an ad has been shown. In every other case the next
                        // screen opens at once, unless the branch above already opened it.
                        if ((SplashScreenActivity.timeCompleted == false && SplashScreenActivity.adCount == 0)
                                || SplashScreenActivity.timeCompleted == true && SplashScreenActivity.adCount > 0) {
                            if (SplashScreenActivity.interstitial != null) {
                                // A loaded ad is shown and its onAdClosed opens the next screen
                                // after dismissal; an ad not yet loaded is skipped and the screen
                                // opens now.
                                if (SplashScreenActivity.interstitial.isLoaded()) {
                                    SplashScreenActivity.interstitial.show();
                                } else {
                                    Intent i = new Intent(galleryActivity, GridBitmaps_Activity.class);
                                    i.putExtra("values", mAdapter.selectedPaths);
                                    mView.getContext().startActivity(i);
                                    galleryActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    galleryActivity.finish();
                                }
                            }
                        } else if (SplashScreenActivity.interstitial != null) {
                            Intent i = new Intent(galleryActivity, GridBitmaps_Activity.class);
                            i.putExtra("values", mAdapter.selectedPaths);
                            mView.getContext().startActivity(i);
                            galleryActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            galleryActivity.finish();
                        }
                    } else {
                        LayoutInflater inflater = galleryActivity.getLayoutInflater();
                        View layout = inflater.inflate(R.layout.cust_toast, (ViewGroup) galleryActivity.findViewById(R.id.toast_layout_root));
                        TextView text = layout.findViewById(R.id.text);
                        text.setText("No space to Create Video on your Mobile..");
                        Toast toast = new Toast(galleryActivity);
                        toast.setGravity(Gravity.BOTTOM, 0, 300);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                    }
                } else if (mAdapter.selectedPaths.size() <= 4) {
                    LayoutInflater inflater = galleryActivity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.cust_toast, (ViewGroup) galleryActivity.findViewById(R.id.toast_layout_root));

                    TextView text = layout.findViewById(R.id.text);
                    text.setText("Please select atleast Four images..");
                    Toast toast = new Toast(galleryActivity);
                    toast.setGravity(Gravity.BOTTOM, 0, 300);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

}
