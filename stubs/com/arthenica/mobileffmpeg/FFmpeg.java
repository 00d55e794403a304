/*
 * Unlike the library's in-app run with output to Android's log, this waits on a child ffmpeg
 * process and prints its output; a missing ffmpeg binary yields 1.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the mobile-ffmpeg library (com.arthenica:mobile-ffmpeg), which no registry here
 * serves; Android's own encoder is a device part that Robolectric does not run. Only the member
 * the app calls is kept: execute runs the machine's ffmpeg (Debian package ffmpeg) with the same
 * arguments, as the library runs its bundled one.
 */
public class FFmpeg {

    /** Runs ffmpeg with these arguments (without the program name) and returns its exit code, 0 on success. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            // The library logs ffmpeg's output; reading it also keeps the pipe from filling up.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println("mobile-ffmpeg: " + line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }
}
