/*
 * Reads the pixel width of the default display of an activity's window, through the window
 * manager's display metrics.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.creations;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers.
 */
public class MyUtils {

    /**
     * The width of the activity's screen, in pixels.
     */
    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics in place; only widthPixels is used.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
