/*
 * Static fields that carry a result from the photo editor back to the arrange screen. They are
 * plain static fields with no locking, shared by every screen in the process, and each keeps its
 * value until some screen writes it again.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

/**
 * Values shared between the arrange screen and the photo editor. The editor publishes the file it
 * saved here; the arrange screen puts it in place of the photo at imageFilterPosition.
 */
public class Global {
    /**
     * Name and full path of the last picture the editor saved; "" when there is none to take.
     */
    public static String newFilterImageName = "";
    public static String newFilterImagePath = "";
    /**
     * Position, in the arrange screen's order, of the photo that was sent to the editor.
     */
    public static int imageFilterPosition;
    /**
     * Set once the arrange screen has stored its order as the app's selection.
     */
    public static boolean isFromRearrange;
}
