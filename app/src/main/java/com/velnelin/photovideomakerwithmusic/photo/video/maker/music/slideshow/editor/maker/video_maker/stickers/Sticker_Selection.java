/*
 * A grid screen for picking one sticker. The adapter reads Resource_Class.stickerImages on every
 * call, so the grid shows exactly that array in its order. A tap hands the tapped index back to
 * whichever screen started this one for a result, then closes the screen.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

/**
 * Shows the stickers of Resource_Class.stickerImages in a grid. Picking one returns its index as
 * "sticker_position" with RESULT_OK and closes the screen; Back closes it without a result.
 */
public class Sticker_Selection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_selection);

        GridView gridView = findViewById(R.id.sticker_grid);
        // The adapter keeps no copy of the array: count, items and views all index stickerImages
        // directly, so a grid position and an array index are the same number.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Resource_Class.stickerImages.length;
            }

            @Override
            public Object getItem(int position) {
                return Resource_Class.stickerImages[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is. The cast means the root of sticker_item must
                // be an ImageView, or this line and the inflate path throw ClassCastException.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = (ImageView) getLayoutInflater().inflate(R.layout.sticker_item, parent, false);
                }
                imageView.setImageResource(Resource_Class.stickerImages[position]);
                // Descriptions count from 1 for spoken feedback, so position 0 is read as "Sticker
                // 1".
                imageView.setContentDescription("Sticker " + (position + 1));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller receives the grid position, which is the index it should look up in
                // stickerImages.
                intent.putExtra("sticker_position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
