/*
 * Builds a discrete bar from attributes (range 0 to 6, seven ticks), lays it out 340 px wide, and
 * drags one finger along it while a listener writes every callback into a list in call order. Each
 * drag position falls between ticks, so the list shows which tick each position snaps to. It also
 * shows that a move staying on the same tick reports nothing, and that each progress report comes
 * before its tick report, all before the stop.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A discrete bar of 7 ticks (as the preview's duration bar): the thumb stops on ticks, and every
 * change is told as progress, then tick, so the tick is what a listener holds when tracking stops.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorSeekBarTest {
    @Test
    public void discreteBarReportsTheTickLast() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isb_seekbar_type, "discrete_ticks")
                .addAttribute(R.attr.isb_min, "0")
                .addAttribute(R.attr.isb_max, "6")
                .addAttribute(R.attr.isb_tick_num, "7")
                .build();
        IndicatorSeekBar bar = new IndicatorSeekBar(RuntimeEnvironment.getApplication(), attrs);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // The width is exact so the track length, and with it the pixels per tick, is fixed; the
        // height is left for the bar to choose, and layout then uses that measured height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 340, bar.getMeasuredHeight());
        // Each callback becomes one string, so a single list comparison checks both what was
        // reported and in which order.
        final List<String> heard = new ArrayList<>();
        bar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                heard.add("progress " + progress + " " + fromUserTouch);
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {
                heard.add("tick " + thumbPosOnTick + " " + tickBelowText);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                heard.add("start " + thumbPosOnTick);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                heard.add("stop");
            }
        });
        // The track runs from the thumb radius (9 px at this density) to 340 - 9: 322 px, 53.7 per tick.
        long t = SystemClock.uptimeMillis();
        // Down at x = 9, the track's start, is tick 0, where the thumb already sits, so only start
        // is reported.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 9 + 53.7f * 2.3f, 5, 0));
        // 2.4 tick widths still rounds to tick 2, so this move adds nothing to the list.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 9 + 53.7f * 2.4f, 5, 0));
        // Lifting at 3.8 tick widths snaps to tick 4, which is reported before stop and left as
        // the progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 9 + 53.7f * 3.8f, 5, 0));
        assertEquals(List.of("start 0", "progress 2 true", "tick 2 2", "progress 4 true", "tick 4 4", "stop"), heard);
        assertEquals(4, bar.getProgress());
    }
}
