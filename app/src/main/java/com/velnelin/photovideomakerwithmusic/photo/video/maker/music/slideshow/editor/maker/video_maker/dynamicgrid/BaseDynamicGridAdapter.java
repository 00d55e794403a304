/*
 * Base of the reorderable grid's adapters: it keeps the items in its own list so DynamicGridView
 * can move them while a cell is dragged, and subclasses supply getView.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a {@link DynamicGridView}: holds its own copy of the items, in the order shown,
 * which the grid changes while a cell is dragged.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Object> items = new ArrayList<>();

    /**
     * columnCount is the grid's number of columns; the grid itself lays the cells out.
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // Copied, so moves made here do not change the caller's list.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    /**
     * Moves the item at from to position to; the items between shift by one place.
     */
    public void reorderItems(int from, int to) {
        // Remove then insert: [A, B, C, D] with 0 to 2 gives [B, C, A, D], and 3 to 1 gives [A, D,
        // B, C]; an index out of range throws.
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    /**
     * The context the adapter was made with.
     */
    public Context getContext() {
        return context;
    }
}
