/*
 * Holds the FrameType enum, whose only value is STICKERS.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio;

public class Temp_values {
    public enum FrameType {
        STICKERS,
    }
}
