/*
 * Callback contract for reporting progress of the image and video stages as integer values, and
 * then the finished video's file path.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker;

public interface OnProgressReceiver {
    public void onImageProgress(int progress);
    public void onImageProgressUpdate(int progress);
    public void onVideoProgressUpdate(int progress);
    public void onProgressFinish(String videoPath);
}
