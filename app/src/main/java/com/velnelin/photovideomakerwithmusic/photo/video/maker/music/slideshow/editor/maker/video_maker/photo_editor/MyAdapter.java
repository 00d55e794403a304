/*
 * SHOWS A ROW OF DRAWABLE ICONS LOADED WITH GLIDE AND MARKS THE SELECTED ONE BY SCALING IT TO 1.1.
 * LASTCLICKED IS THE ONLY SELECTION STATE; SETPOSITION AND TAPS BOTH CHANGE IT AND THEN REBIND
 * EVERY ROW. ON A TAP THE CONTEXT IS CAST TO ONADAPTERCLICKED AND THE CALLBACK MATCHING THE
 * FRAMETYPE IS CALLED, SO FOR BACKGROUNDS, OVERLAYS AND FRAMES THE CONTEXT MUST IMPLEMENT THAT
 * INTERFACE.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.bumptech.glide.Glide;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private int[] icons;
    private int lastclicked=0;
    private Temp_values.FrameType type;
    private Context listener;
    private LayoutInflater inflater;
    private String[] text_name;

    public MyAdapter(Context listener, int[] icons, Temp_values.FrameType t,int lastclicked) {
        this.icons = icons;

        init(listener,t);
        // SET AFTER INIT BECAUSE INIT RESETS LASTCLICKED TO 0 AND WOULD WIPE THIS VALUE.
        this.lastclicked = lastclicked;
    }
    public MyAdapter(Context listener, int[] icons, Temp_values.FrameType t) {
        this.icons = icons;
        init(listener,t);
    }

    private void init(Context context, Temp_values.FrameType t) {
        this.type = t;
        listener = context;
        inflater = LayoutInflater.from(context);
        // THE THREE-ARGUMENT CONSTRUCTOR THEREFORE STARTS WITH THE FIRST ICON SELECTED.
        lastclicked = 0;
    }


    public void setPosition(int id) {
        lastclicked = id;
        // REBINDS ALL ROWS SO THE OLD SELECTION SHRINKS BACK AND THE NEW ONE GROWS.
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewitem = inflater.inflate(R.layout.videomaker_recycle_layout, null);
        MyViewHolder viewholder = new MyViewHolder(viewitem);

        return viewholder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // BOTH BRANCHES SET THE SCALE BECAUSE HOLDERS ARE RECYCLED; A REUSED HOLDER WOULD
        // OTHERWISE KEEP 1.1.
        if(lastclicked==position){
            holder.iv.setScaleX(1.1f);
            holder.iv.setScaleY(1.1f);
        }else {
            holder.iv.setScaleX(1f);
            holder.iv.setScaleY(1f);
        }

        // THUMBNAIL(0.1F) SHOWS A TENTH-SIZE IMAGE FIRST WHILE THE FULL ONE LOADS.
        Glide.with(listener).load(icons[position]).thumbnail(0.1f).into(holder.iv);
        final int pos=position;
        holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastclicked = pos;

                        // THEMES, TEXTS, EFFECTS AND GRID_ITEMS ONLY MOVE THE SELECTION AND CALL
                        // NO CALLBACK.
                        switch (type) {
                            case BACKGROUNDS:
                                ((onAdapterClicked) listener).onBackgroundsClicked(pos);
                                break;
                            case THEMES:
                                break;
                            case OVERLAYS:
                                ((onAdapterClicked) listener).onOverlaysClicked(pos);
                                break;
                            case FRAMES:
                                ((onAdapterClicked) listener).onFramesClicked(pos);
                                break;
                            case TEXTS:
                                break;
                            case EFFECTS:
                                break;

                            case GRID_ITEMS:
                                break;
                        }

                        // REDRAWS EVERY ROW SO THE SCALE HIGHLIGHT FOLLOWS THE NEW LASTCLICKED.
                        notifyDataSetChanged();
                    }
                }
        );

    }


    @Override
    public int getItemCount() {
        return icons.length;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv;


        MyViewHolder(View itemView) {
            super(itemView);

            iv = itemView.findViewById(R.id.effect);
            // PADDING IS IN RAW PIXELS, NOT DP.
            iv.setPadding(10,10,10,10);
        }


    }



    public interface onAdapterClicked {
        void onBackgroundsClicked(int pos);

        void onFramesClicked(int pos);

        void onOverlaysClicked(int pos);


    }
}
