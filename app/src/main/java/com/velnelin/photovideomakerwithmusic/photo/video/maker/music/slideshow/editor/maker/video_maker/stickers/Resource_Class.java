package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

/**
 * Image and label tables shared by the preview's music buttons and the sticker picker.
 */
public class Resource_Class {

    /**
     * The music buttons, in the order of the preview's tracks 0 to 6.
     */
    public static int[] musicButtons = {
            R.drawable.music_happymood, R.drawable.music_birthday1, R.drawable.music_love, R.drawable.music_peaceful,
            R.drawable.music_inspire, R.drawable.music_kids, R.drawable.music_beach
    };

    /**
     * The labels of the music buttons, in the same order as musicButtons.
     */
    public static String[] musicButtonLabels = {
            "Happy", "Birthday", "Love", "Peaceful", "Inspire", "Kids", "Beach"
    };

    /**
     * The sticker images offered by Sticker_Selection; a pick returns its index here.
     */
    public static int[] stickerImages = {
            R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03, R.drawable.sticker_04,
            R.drawable.sticker_05, R.drawable.sticker_06, R.drawable.sticker_07, R.drawable.sticker_08,
            R.drawable.sticker_09, R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12
    };
}
