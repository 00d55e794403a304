/*
 * Fixed locations under the external storage root, with the root made as the class loads.
 * Temporary frames sit in a folder per theme and transition under the hidden .temp, which
 * deleteTempDir wipes as a whole.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: the saved videos, the frames of each theme and
 * transition, the copied music and the chosen frame.
 */
public class FileUtils {
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "PhotoVideoEditor");
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    public static final File TEMP_DIRECTORY_AUDIO = new File(APP_DIRECTORY, ".temp_audio");
    /**
     * Not final, so other code can point the chosen frame elsewhere.
     */
    public static File frameFile = new File(APP_DIRECTORY, ".frame.png");

    static {
        // Runs once, when the class is first used; the result of mkdirs is not checked.
        APP_DIRECTORY.mkdirs();
    }

    /** The folder of one transition's frames, e.g. .temp/Shine/3; made if missing. */
    public static File getImageDirectory(String theme, int transition) {
        // Theme "Shine" and transition 3 give .temp/Shine/3, and mkdirs also makes .temp and the
        // theme folder on the way.
        File dir = new File(new File(TEMP_DIRECTORY, theme), String.valueOf(transition));
        dir.mkdirs();
        return dir;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so those are simply
        // deleted. A folder's contents go first, because a folder that still holds anything is not
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteTempDir() {
        // .temp itself is removed too; getImageDirectory makes it again on its next call.
        deleteFile(TEMP_DIRECTORY);
    }
}
