package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

/*
THIS INTERFACE DECLARES SEVERAL POSSIBLE TYPES FOR THE SEEKBAR

ALL THESE TYPES HAVE AN EXPLANATION NEXT TO THEM
 */
public interface IndicatorSeekBarType {
    /**
     * THESE ARE PLAIN INT CONSTANTS, NOT AN ENUM, SO NOTHING REJECTS A VALUE OUTSIDE 0 TO 4; EACH
     * NUMBER MUST STAY UNIQUE.
     */
    int CONTINUOUS = 0;                     // Use this value for the seekBar to have no ticks, simply a slider
    int CONTINUOUS_TEXTS_ENDS = 1;          // Use this value for the seekBar to have no ticks, instead two labels for the two endpoints
    int DISCRETE_TICKS = 2;                 // Use this value for there to be tick marks with no text displayed
    int DISCRETE_TICKS_TEXTS = 3;           // Use this value for there to be tick marks with text displayed
    int DISCRETE_TICKS_TEXTS_ENDS = 4;      // Use this value for there to be tick marks with no text displayed, instead two labels for the two endpoints
}
