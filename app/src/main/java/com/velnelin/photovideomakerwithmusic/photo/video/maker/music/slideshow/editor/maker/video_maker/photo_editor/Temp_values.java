/*
 * ENUM NAMING WHICH KIND OF ITEMS MYADAPTER SHOWS AND WHICH CALLBACK A TAP FIRES.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

public class Temp_values {
    public enum FrameType {
        BACKGROUNDS,
        OVERLAYS,
        FRAMES,
        GRID_ITEMS,
        TEXTS, EFFECTS, THEMES
    }
}
