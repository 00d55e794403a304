/*
 * Shows the selectable border frames in a RecyclerView, each row with a thumbnail, a name and a
 * check mark. The chosen frame is kept in the preview activity through getFrame and setFrame. The
 * adapter only remembers which row last held the check, so it can rebind the old row and the new
 * one. When an unselected row is clicked, the adapter stores that row's resource id in the
 * activity. For any id other than -1, it then decodes the drawable, center-crops it to the video
 * size and writes it as a PNG to the shared frame file, replacing the previous file.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.util.ScalingUtilities;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;
import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    /**
     * Index 0 holds -1, meaning "no frame", and is never decoded as a resource. Every other entry
     * is a frame drawable applied to the video. This array's order must match thumbnails and text.
     */
    private int[] frames = {
            -1,
            R.drawable.border_frame_1, R.drawable.border_frame_2, R.drawable.border_frame_14, R.drawable.border_frame_3, R.drawable.border_frame_4,
            R.drawable.border_frame_5, R.drawable.border_frame_7, R.drawable.border_frame_8, R.drawable.border_frame_9, R.drawable.border_frame_10,
            R.drawable.border_frame_11, R.drawable.border_frame_12, R.drawable.border_frame_13, R.drawable.border_frame_15, R.drawable.border_frame_16,
            R.drawable.border_frame_17, R.drawable.border_frame_18, R.drawable.border_frame_19, R.drawable.border_frame_20,
    };

    /**
     * The constructor points this field at frames, so positions are resolved against frames' 20
     * entries.
     */
    private int[] drawable = {
            -1,
            R.drawable.border_frame_1, R.drawable.border_frame_2, R.drawable.border_frame_3, R.drawable.border_frame_4,
            R.drawable.border_frame_5, R.drawable.border_frame_6, R.drawable.border_frame_7, R.drawable.border_frame_8,
            R.drawable.border_frame_9, R.drawable.border_frame_10, R.drawable.border_frame_11, R.drawable.border_frame_12,
            R.drawable.border_frame_13, R.drawable.border_frame_14,
    };
    /**
     * Row pictures in the same order as frames. Entry 0 is a separate no-frame image, and the
     * other entries reuse the frame drawables themselves.
     */
    private int[] thumbnails = {
            R.drawable.no_frame1,
            R.drawable.border_frame_1, R.drawable.border_frame_2, R.drawable.border_frame_14, R.drawable.border_frame_3, R.drawable.border_frame_4,
            R.drawable.border_frame_5, R.drawable.border_frame_7, R.drawable.border_frame_8, R.drawable.border_frame_9, R.drawable.border_frame_10,
            R.drawable.border_frame_11, R.drawable.border_frame_12, R.drawable.border_frame_13, R.drawable.border_frame_15, R.drawable.border_frame_16,
            R.drawable.border_frame_17, R.drawable.border_frame_18, R.drawable.border_frame_19, R.drawable.border_frame_20,
    };

    /**
     * Labels shown under each thumbnail and used in the content description. Position i names
     * frames[i].
     */
    private String[] text = {
            "No Frame",
            "Classic 1",
            "Classic 2",
            "Classic 3",
            "Birthday 1",
            "Birthday 2",
            "Love",
            "Wedding 1",
            "Wedding 2",
            "Nature 1", "Nature 2",
            "Friends 1", "Friends 2", "Friends 3",
            "Family 1", "Family 2",
            "Flower 1", "Flower 2",
            "Splash 1", "Splash 2",
    };


    /**
     * Holds the current selection, which every bind and click reads or writes.
     */
    Video_preview_activity activity;
    private MyApplication application;
    private LayoutInflater inflater;

    /**
     * Row that currently shows the check. Notifying it after a new pick lets it redraw unchecked.
     */
    private int lastPos = 0;
    /**
     * Position of the most recent click, seeded by the caller.
     */
    private int lastclicked = 0;

    public FrameAdapter(Video_preview_activity activity, int lastclicked) {
        // All rows index drawable, thumbnails and text by the same position, so those three arrays
        // must keep equal length (20 here).
        drawable = frames;
        this.activity = activity;
        this.lastclicked = lastclicked;
        application = MyApplication.getInstance();
        // The row of the frame already chosen holds the check mark to move.
        for (int i = 0; i < drawable.length; i++) {
            // For example, if the activity's frame is border_frame_14, which sits at index 3,
            // lastPos becomes 3. If nothing matches, lastPos stays 0.
            if (drawable[i] == activity.getFrame()) lastPos = i;
        }
        inflater = LayoutInflater.from(activity);
        Glide.with(activity);
    }

    @Override
    public int getItemCount() {
        // One row per frames entry, including the no-frame row at position 0.
        return drawable.length;
    }

    public int getItem(int i) {
        // Returns a drawable id, or -1 for the no-frame row.
        return drawable[i];
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // Captured as final so the click listener acts on the frame bound here, even after the
        // holder is reused.
        final int frameRes = getItem(position);

        holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.tvThemeName.setText(text[position]);
        // The thumbnail comes from thumbnails because drawable[0] is -1, not a loadable resource.
        // thumbnails[0] supplies the "no frame" picture.
        Glide.with(application).load(thumbnails[position]).into(holder.ivThumb);
        holder.ivThumb.setContentDescription("Frame type " + text[position]);
        // The check is derived from the activity's state on every bind, so recycled holders never
        // keep a stale mark.
        holder.checkBox.setChecked(frameRes == activity.getFrame());

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lastclicked = position;

                // Clicking the row that is already selected does nothing. A selection cannot be
                // cleared this way; the user picks No Frame instead.
                if (frameRes != activity.getFrame()) {

                    holder.tvThemeName.setBackgroundResource(R.drawable.btn_bg1);

                    // This must run before the notifications, because rebinding decides each check
                    // mark by comparing against getFrame.
                    activity.setFrame(frameRes);

                    // Rebinding the previous and the new row moves the check mark.
                    notifyItemChanged(lastPos);
                    notifyItemChanged(position);

                    // Updated only after the old row was notified, so that row redraws unchecked.
                    lastPos = position;

                    // -1 means "no frame"; otherwise render the frame to the frame file
                    if (frameRes != -1) {
                        notifyItemChanged(lastPos);
                        notifyItemChanged(position);

                        lastPos = position;

                        // The previous frame image is removed before the new one is written.
                        FileUtils.deleteFile(FileUtils.frameFile);

                        try {
                            Bitmap mBitmap = BitmapFactory.decodeResource(activity.getResources(), frameRes);
                            // Scaled to the output video's dimensions so the overlay covers the
                            // whole frame.
                            mBitmap = ScalingUtilities.scaleCenterCrop(mBitmap, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                            FileOutputStream fileOutputStream = new FileOutputStream(FileUtils.frameFile);
                            // PNG keeps the frame's transparent areas; the quality argument has no
                            // effect on PNG.
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // Frees the bitmap's pixel memory once it is on disk.
                            mBitmap.recycle();
                            System.gc();

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        return new Holder(inflater.inflate(R.layout.videomaker_frame_items, viewGroup, false));
    }

    public void setOnItemClickListner(OnItemClickListner<Object> listner) {

    }

    /**
     * Caches the row's views, looked up once per inflation.
     */
    class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private TextView tvThemeName;
        private View clickableView;
        CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvThemeName = itemView.findViewById(R.id.tvThemeName);
            clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
