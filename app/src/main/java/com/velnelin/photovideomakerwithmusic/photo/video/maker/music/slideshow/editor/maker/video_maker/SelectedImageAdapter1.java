/*
 * RecyclerView adapter that shows the images held in the shared MyApplication selection as square
 * thumbnails, each with a remove button. Item count and view type both read the live list from
 * MyApplication, so removing through the button edits that shared list and then rebinds every
 * cell. When isExpanded is false, twenty extra invisible cells follow the real images. Real cells
 * are view type 0 and padding cells are type 1.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters.OnItemClickListner;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class SelectedImageAdapter1 extends RecyclerView.Adapter<SelectedImageAdapter1.Holder> {

    private MyApplication application;
    private DisplayMetrics displayMetrics;
    private RequestManager glide;
    private LayoutInflater inflater;
    private OnItemClickListner<Object> clickListner;

    /**
     * Chooses between the exact image count (true) and the count padded with twenty hidden cells
     * (false); both getItemCount and getItemViewType read it.
     */
    public boolean isExpanded = false;
    Video_preview_activity previewActivity;

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    public SelectedImageAdapter1(Video_preview_activity activity) {
        this.previewActivity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        glide = Glide.with(activity);
    }

    @Override
    public int getItemCount() {
        ArrayList<ImageData> selectedImages = application.getSelectedImages();
        if(isExpanded){
            return selectedImages.size();
        }else {
            // Example: 3 selected images give 23 items, and positions 3 through 22 become the
            // hidden type-1 padding.
            return selectedImages.size() + 20;
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (!isExpanded) {
            // Positions past the end of the selection count as padding only while not expanded;
            // when expanded the count equals the list size, so every position is a real image.
            if ( position >= application.getSelectedImages().size()) {
                return 1; // load null grid
            }
        }
        return 0;
    }

    public ImageData getItem(int position) {
        ArrayList<ImageData> selectedImages = application.getSelectedImages();
        // An out-of-range position gets a fresh empty ImageData instead of an exception.
        if (selectedImages.size() <= position) {
            return new ImageData();
        }
        return selectedImages.get(position);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Padding cells are hidden but keep their space, since an INVISIBLE view is still laid
        // out.
        if (getItemViewType(position) == 1) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        displayMetrics = previewActivity.getResources().getDisplayMetrics();
        // Thumbnails are square at half the screen width, e.g. 540 by 540 pixels on a
        // 1080-pixel-wide screen.
        holder.ivThumb.getLayoutParams().width = displayMetrics.widthPixels / 2;
        holder.ivThumb.getLayoutParams().height = displayMetrics.widthPixels / 2;
        holder.rootView.setVisibility(View.VISIBLE);
        final ImageData item = getItem(position);
        glide.load(item.imagePath).into(holder.ivThumb);

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(final View v) {
                // The position is the one captured at bind time; notifyDataSetChanged below
                // rebinds every cell, so later clicks capture indices that match the shortened
                // list.
                application.removeSelectedImage(position);

                if (clickListner != null) {
                    // The listener receives the removed item after it has already left the shared
                    // selection.
                    clickListner.onItemClick(v, item);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videomaker_grid_selected_item1, parent, false);
        Holder holder = new Holder(view);
        // Visibility set here is always overwritten, because onBindViewHolder sets rootView
        // visibility for both view types.
        if (getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private View clickableView;
        View rootView;
        private ImageView ivThumb;
        private ImageView ivRemove;

        public Holder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            clickableView = itemView.findViewById(R.id.clickableView);
        }

        /**
         * Forwards a click to the adapter's listener and does nothing when none has been set.
         */
        public void onItemClick(View view, Object object) {
            if (clickListner != null)
                clickListner.onItemClick(view, object);
        }
    }
}
