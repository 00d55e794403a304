/*
 * Maps a seek bar's progress onto a colour spectrum that is also drawn as its track, and turns the
 * platform seek-bar callbacks into colour callbacks. init sets the range and the gradient track.
 * getColor blends linearly between the two spectrum stops on either side of a progress value.
 * setOnColorSeekbarChangeListener wraps a colour listener so that every progress change reaches it
 * as the colour getColor gives.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose position picks a colour. The track shows the spectrum it picks from: white,
 * red, yellow, green, cyan, blue, magenta, black, with 256 steps between each two neighbours.
 * Progress 0 is white and the maximum is black.
 */
public class ColorPickerSeekBar extends SeekBar {
    /**
     * Progress units between two neighbouring spectrum colours; getColor and the maximum in init
     * both depend on it.
     */
    private static final int STEPS = 256;
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};

    public ColorPickerSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 256 * 7 = 1792, so progress runs from 0 to 1792 and each of the seven colour pairs gets
        // 256 units.
        setMax(STEPS * (COLORS.length - 1));
        GradientDrawable spectrum = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        // A 4 dp corner radius, converted to pixels by the display density.
        spectrum.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(spectrum);
    }

    /** The colour at the given progress, blended between the two nearest spectrum colours. */
    public int getColor(int progress) {
        // The clamp keeps segment + 1 inside the array at the maximum: 1792 / 256 = 7 would be
        // past the last pair, so it becomes 6 with fraction 1, which is exactly black. Example:
        // progress 384 gives segment 1 (red to yellow) and fraction 0.5, so green is 0 + 255 * 0.5
        // = 127.5, rounded to 128, giving rgb(255, 128, 0).
        int segment = Math.min(progress / STEPS, COLORS.length - 2);
        float fraction = (progress - segment * STEPS) / (float) STEPS;
        int from = COLORS[segment];
        int to = COLORS[segment + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    public void setOnColorSeekbarChangeListener(final OnColorSeekBarChangeListener listener) {
        // This replaces any OnSeekBarChangeListener set earlier. The given listener is called
        // directly in every callback, so it must not be null.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned into a colour here, so callers never see raw progress.
                listener.onColorChanged(seekBar, getColor(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    /** Told when the picked colour changes and when a drag on the bar starts and stops. */
    public interface OnColorSeekBarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
