/*
 * Plain holder with public fields and no checks; setPath is the only setter, so the rest are set
 * directly or through the four-argument constructor.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple;

/**
 * One photo on the arrange screen: its id, name, file path and whether it is selected.
 */
public class Image {
    public int id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image() {
    }

    public Image(int id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
