/*
 * RecyclerView adapter that shows each string in text as a button-style label drawn in the asset
 * font at the same position, and highlights one selected position. The selection lives in
 * lastclicked. A tap or setPosition updates it and calls notifyDataSetChanged, so every row
 * rebinds and only the matching row gets the red background and white text. For FrameType TEXTS,
 * taps are also reported to the Context, which must implement onRecyclerViewClicked.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor.Temp_values;

public class TextAdapter_recycleview extends RecyclerView.Adapter<TextAdapter_recycleview.MyViewHolder>
{
    private Temp_values.FrameType type;
    private Context listener;
    /**
     * Indexed by adapter position, so text must hold at most these 12 entries; a position of 12 or
     * more would run past this array.
     */
    private final String[] assetPaths = new String[]{"fonts/f1.ttf","fonts/f2.ttf","fonts/f3.ttf","fonts/f4.ttf","fonts/f5.ttf","fonts/f6.ttf","fonts/f7.ttf","fonts/f8.ttf","fonts/f9.ttf","fonts/f10.ttf","fonts/f11.ttf","fonts/f12.ttf"};
    private LayoutInflater inflater;
    private int lastclicked=0;
    private String[] text;

    /**
     * init resets lastclicked to 0, so the assignment after it is what applies the caller's
     * selection; passing 3, for example, leaves row 3 highlighted.
     */
    public TextAdapter_recycleview(Context listener, String[] text, Temp_values.FrameType type, int lastclicked)
    {
        this.text=text;
        init(listener,type);
        this.lastclicked=lastclicked;
    }

    private void init(Context listener, Temp_values.FrameType type)
    {
        this.type=type;
        this.listener=listener;
        inflater= LayoutInflater.from(listener);
        lastclicked=0;
    }

    public void setPosition(int i)
    {
        this.lastclicked=i;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v=inflater.inflate(R.layout.recycle_layout_text,null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        // A new Typeface is created from the asset on every bind; row 2, for example, always gets
        // fonts/f3.ttf.
        final Typeface typeface=Typeface.createFromAsset(listener.getAssets(), assetPaths[position]);
        holder.textView.setTypeface(typeface);
        holder.textView.setContentDescription("text type "+position);
        // At most one row matches; if lastclicked is outside 0..getItemCount()-1, no row is
        // highlighted.
        if (lastclicked==position)
        {
            holder.textView.setBackgroundResource(R.drawable.background_button_red);
            holder.textView.setTextColor(listener.getResources().getColor(R.color.white));
        }
        else
        {
            holder.textView.setBackgroundResource(R.drawable.background_button);
            holder.textView.setTextColor(listener.getResources().getColor(R.color.textcolor));
        }

        if (type== Temp_values.FrameType.TEXTS)
        {
            holder.textView.setText(text[position]);
        }
        else
        {
            holder.textView.setText(text[position]);
        }
        holder.textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tap is recorded before notifying, so the full rebind moves the highlight to
                // this row.
                lastclicked=position;
                // The cast requires the adapter's Context to implement onRecyclerViewClicked. For
                // other frame types no callback is made and only the highlight moves.
                if (type== Temp_values.FrameType.TEXTS)
                {
                    ((onRecyclerViewClicked) listener).onTextClicked(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return text.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        MyViewHolder(View itemView)
        {
            super(itemView);
            textView = itemView.findViewById(R.id.effect_text);
            // This background is replaced on every bind by one of the two button backgrounds.
            textView.setBackgroundResource(R.drawable.custom_bg);
        }
    }

    /**
     * Callback for taps on TEXTS-type rows; the position it receives is also that row's font
     * index.
     */
    public interface onRecyclerViewClicked
    {
        void onTextClicked(int position);
    }

}
