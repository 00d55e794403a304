package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

//INTS FOR THE POSSIBLE TYPES OF SEEK BAR INDICATOR
public interface IndicatorType {
    /**
     * PLAIN INTS, SO EACH VALUE MUST STAY UNIQUE WITHIN THIS SET.
     */
    int RECTANGLE = 0;
    int RECTANGLE_ROUNDED_CORNER = 1;
    int CIRCULAR_BUBBLE = 2;
    int CUSTOM = 3;
}
