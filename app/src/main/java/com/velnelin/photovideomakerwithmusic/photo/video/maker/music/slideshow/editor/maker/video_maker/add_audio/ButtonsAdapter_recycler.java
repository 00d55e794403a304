/*
 * A RecyclerView adapter that shows one row per entry in images, loaded with Glide into an
 * inflated bg_recycle item, and tracks a single selected row in lastclicked. For the STICKERS
 * frame type it also shows the row's label and swaps the icon and backgrounds between a selected
 * and an unselected look, and a tap reports the position to the hosting context through
 * onRecyclerViewClicked_Button. Both setPosition and a tap change lastclicked and then rebind
 * every row, so only one row at a time looks selected.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.bumptech.glide.Glide;

public class ButtonsAdapter_recycler extends RecyclerView.Adapter<ButtonsAdapter_recycler.MyViewHolder> {
    private Temp_values.FrameType type;
    private LayoutInflater inflater;
    /**
     * This is the same context that is used for Glide and, for STICKERS, is cast to
     * onRecyclerViewClicked_Button on each tap, so it must implement that interface.
     */
    private Context listener;
    private int[] images;
    private String[] text;
    /**
     * This is the index of the row drawn as selected; 0 means the first row.
     */
    private int lastclicked = 0;

    public ButtonsAdapter_recycler(Video_preview_activity video_preview_activity, int[] images,
            String[] labels, Temp_values.FrameType type, int lastclicked) {
        this.images = images;
        text = labels;
        init(video_preview_activity, type);
        // init resets lastclicked to 0, so this assignment must come after it or the caller's
        // value is lost.
        this.lastclicked = lastclicked;

    }

    private void init(Context listener, Temp_values.FrameType type) {
        this.type = type;
        this.listener = listener;
        this.inflater = LayoutInflater.from(listener);
        this.lastclicked = 0;
    }

    /**
     * Rebinding every row clears the old highlight and draws the new one; a position outside the
     * item range leaves no row highlighted.
     */
    public void setPosition(int lastclicked) {
        this.lastclicked = lastclicked;
        notifyDataSetChanged();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the root's layout params in bg_recycle are
        // not resolved against the RecyclerView.
        return new MyViewHolder(this.inflater.inflate(R.layout.bg_recycle, null));
    }

    @SuppressLint("RecyclerView")
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // Labels, selection colours and play/pause icons apply only to STICKERS, and text must
        // have at least as many entries as images.
        if (type == Temp_values.FrameType.STICKERS) {
            myViewHolder.stk_text.setVisibility(View.VISIBLE);
            myViewHolder.stk_text.setText(text[position]);
            myViewHolder.lin_slct.setBackgroundResource(R.drawable.transbg1);
            myViewHolder.imageView.setContentDescription("Frame type " + text[position]);
            if (lastclicked == position) {
                myViewHolder.imageView.setImageResource(R.drawable.play);
                myViewHolder.lin_slct.setBackgroundResource(R.drawable.btn_bg);
                myViewHolder.stk_text.setBackgroundResource(R.drawable.btn_bg1);
                myViewHolder.stk_text.setTextColor(Color.parseColor("#ffffff"));
            } else {
                myViewHolder.imageView.setImageResource(R.drawable.pause);
                myViewHolder.lin_slct.setBackgroundResource(R.drawable.transbg1);
                myViewHolder.stk_text.setBackgroundResource(R.drawable.btn_bg2);
                myViewHolder.stk_text.setTextColor(Color.parseColor("#9A07D1"));
            }
        }

        // Glide loads images[position] into the same ImageView after the play or pause icon is
        // set.
        Glide.with(listener).load(images[position]).into(myViewHolder.imageView);
        myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position captured at bind time becomes the selection, for example tapping
                // the third row sets lastclicked to 2 before all rows are redrawn.
                lastclicked = position;
                if (type == Temp_values.FrameType.STICKERS) {
                    ((onRecyclerViewClicked_Button) listener).onMusicClicked(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return images.length;
    }

    /**
     * The host implements this to receive the adapter position of a tapped STICKERS row.
     */
    public interface onRecyclerViewClicked_Button {
        void onMusicClicked(int i);
    }

    /**
     * Looks up the icon, label and background container from bg_recycle once per holder so binding
     * can reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView stk_text;
        private final LinearLayout lin_slct;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_recycle);
            stk_text = itemView.findViewById(R.id.stk_text);
            lin_slct = itemView.findViewById(R.id.lin_slct);
        }
    }
}
