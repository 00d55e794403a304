/*
 * Callback contract reporting a clicked view together with its item.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters;

import android.view.View;

public interface OnItemClickListner<T> {
    void onItemClick(View view, T t);
}
