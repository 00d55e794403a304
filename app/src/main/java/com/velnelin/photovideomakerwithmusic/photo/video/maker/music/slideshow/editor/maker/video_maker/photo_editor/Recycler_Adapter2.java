/*
 * Binds one ImageView per thumbnail bitmap and keeps the tapped position in lastclicked.
 * onBindViewHolder gives that row the red background and every other row the black one. A tap
 * updates lastclicked, notifies the context when the type is EFFECTS, and then rebinds all rows so
 * the highlight follows. The bitmap list is held by reference rather than copied, so its current
 * size and order decide the rows.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

import java.util.ArrayList;

/**
 * Shows the effect thumbnails in a row and highlights the one tapped last. For EFFECTS a tap
 * calls the context's onEffectColorClicked with the thumbnail's position.
 */
public class Recycler_Adapter2 extends RecyclerView.Adapter<Recycler_Adapter2.MyViewHolder> {
    private ArrayList<Bitmap> bitmaps;
    private Temp_values.FrameType type;
    private Context listener;
    private LayoutInflater inflater;
    /**
     * Position drawn highlighted; the value passed to the constructor highlights a row before any
     * tap.
     */
    private int lastclicked = 0;

    public Recycler_Adapter2(Context listener, ArrayList<Bitmap> bitmaps, Temp_values.FrameType type, int lastclicked) {
        this.bitmaps = bitmaps;
        init(listener, type);
        // init resets lastclicked to 0, so the given position is assigned after it.
        this.lastclicked = lastclicked;
    }

    private void init(Context listener, Temp_values.FrameType type) {
        this.type = type;
        this.listener = listener;
        inflater = LayoutInflater.from(listener);
        lastclicked = 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.effect_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Rows map one to one onto the bitmap list.
        holder.imageView.setImageBitmap(bitmaps.get(position));
        holder.imageView.setContentDescription("effect " + position);
        if (lastclicked == position) {
            holder.imageView.setBackgroundResource(R.drawable.background_button_red);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.background_button_black2);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For EFFECTS the context must implement onRecyclerViewClicked_Button.
                lastclicked = position;
                // For other types a tap only moves the highlight; if the context does not
                // implement the interface, this cast throws ClassCastException.
                if (type == Temp_values.FrameType.EFFECTS) {
                    ((onRecyclerViewClicked_Button) listener).onEffectColorClicked(position);
                }
                // Rebinds every row so the highlight moves to this one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.effect_image);
        }
    }

    public interface onRecyclerViewClicked_Button {
        /**
         * Returns the boxed Void type, so an implementation can only return null.
         */
        Void onEffectColorClicked(int i);
    }
}
