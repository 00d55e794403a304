/*
 * A mutable holder with one public field; setImagePath and direct assignment do the same.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data;

/**
 * One photo of the slideshow, by its file path.
 */
public class ImageData {
    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
