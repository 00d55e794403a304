/*
 * Checks how ColorPickerSeekBar maps progress to a colour. The ends are white and black, and every
 * 256 steps between them reach the next spectrum colour, with blends in between. Moving the bar
 * must hand the same colour to its listener.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerSeekBarTest {

    @Test
    public void positionPicksTheSpectrumColour() {
        ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication());
        // An array, so the anonymous listener can store the last colour it was given.
        final int[] picked = new int[1];
        bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                picked[0] = color;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        assertEquals(Color.WHITE, bar.getColor(0));
        assertEquals(Color.RED, bar.getColor(256));
        // 384 is halfway from red (256) to yellow (512), so green is at half: 255, 128, 0.
        assertEquals(Color.rgb(255, 128, 0), bar.getColor(384));
        assertEquals(Color.BLUE, bar.getColor(5 * 256));
        assertEquals(Color.BLACK, bar.getColor(bar.getMax()));
        // setProgress from code still fires the listener, so picked then holds the colour at 512.
        bar.setProgress(2 * 256);
        assertEquals(Color.YELLOW, picked[0]);
        bar.setProgress(bar.getMax());
        assertEquals(Color.BLACK, picked[0]);
    }
}
