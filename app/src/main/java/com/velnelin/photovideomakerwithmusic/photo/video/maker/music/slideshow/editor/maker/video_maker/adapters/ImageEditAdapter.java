/*
 * Lists the selected photos as thumbnails in a RecyclerView and lets the preview reorder them. The
 * count, the items and each bind all read MyApplication's list again, so the adapter keeps no
 * copy. swap changes that shared list directly and tells the RecyclerView about the move. Taps are
 * passed, with the bound ImageData, to the click listener if one is set.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * The preview's reorder strip: the images held in MyApplication's selected-image list, in order.
 * The list is fetched again on every call, so it follows changes made elsewhere.
 */
public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.Holder> {

    /**
     * MyApplication.getInstance must already be set when the adapter is built, because every count
     * and item goes through this reference.
     */
    private MyApplication application;
    private RequestManager glide;
    private LayoutInflater inflater;
    private OnItemClickListner<Object> clickListner;
    Video_preview_activity previewActivity;

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    public ImageEditAdapter(Video_preview_activity activity) {
        this.previewActivity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        // A Glide request manager tied to the activity, so thumbnail loads follow the activity's
        // lifecycle.
        glide = Glide.with(activity);
    }

    @Override
    public int getItemCount() {
        return application.getSelectedImages().size();
    }

    public ImageData getItem(int position) {
        return application.getSelectedImages().get(position);
    }

    /**
     * Moves the image at from to the place to, shifting those between. A drag calls this once per
     * place crossed.
     */
    public void swap(int from, int to) {
        ArrayList<ImageData> selectedImages = application.getSelectedImages();
        // Example: with [A, B, C, D], swap(0, 2) removes A to get [B, C, D], then inserts it at 2
        // to get [B, C, A, D]. The move is the same one that notifyItemMoved reports.
        selectedImages.add(to, selectedImages.remove(from));
        // Reports a move rather than a full change, so the dragged row keeps its view and its
        // animation.
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The ImageData object is captured rather than the position, so after moves without a
        // rebind a tap still reports the photo that is shown.
        final ImageData item = getItem(position);
        // Loading into the same ImageView replaces any earlier request for it, so a recycled
        // holder does not show the previous thumbnail.
        glide.load(item.imagePath).into(holder.ivThumb);
        // A recycled holder gets a new listener on every bind, which replaces the one from its
        // earlier item.
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListner != null) {
                    clickListner.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, because the RecyclerView adds the item view itself.
        return new Holder(inflater.inflate(R.layout.videomaker_edit_image_item, parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {
        private View clickableView;
        private ImageView ivThumb;

        public Holder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
