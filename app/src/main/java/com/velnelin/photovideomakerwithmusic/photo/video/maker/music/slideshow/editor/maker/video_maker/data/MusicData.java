/*
 * Plain public fields and no constructor, so each starts at zero or null until the code that fills
 * it sets it.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data;

/**
 * One music track: its media store id, title, file path, length in ms and display name.
 */
public class MusicData {
    public long track_Id;
    public String track_Title;
    public String track_data;
    public long track_duration;
    public String track_displayName;
}
