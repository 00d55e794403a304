/*
 * Custom seek bar view that reads its settings once from layout attributes, draws itself in onDraw
 * and turns touches into value changes. All geometry comes from trackLeft and trackRight: xOf maps
 * a value to an x on the track, and moveThumb maps a touch x back to a value, so the two must stay
 * inverse to each other. On the discrete types, tickValue and nearestTick keep the value snapped
 * to a tick, and thumbPosOnTick is kept in step with it. During a drag the listener hears start,
 * then progress and tick changes, then stop.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;

/**
 * A seek bar drawn as a track, the progress part of it and a round thumb. Its type
 * (IndicatorSeekBarType), range, start value and ticks come from the isb_ attributes of the
 * layout. A continuous bar takes any value from min to max; a discrete bar has tick_num ticks
 * spread evenly from min to max (both ends included) and its thumb only stops on a tick.
 */
public class IndicatorSeekBar extends View {
    /**
     * These are fixed at construction and have no setters, so a bar's type, range and ticks come
     * only from its layout attributes.
     */
    private final int seekBarType;
    private final float min;
    private final float max;
    private final int tickNum;
    private final int tickType;
    /**
     * Always lies within min..max, and on a discrete bar it always equals some tickValue.
     */
    private float progress;
    /**
     * Index of the tick the thumb stands on (discrete bars), -1 on a continuous bar.
     */
    private int thumbPosOnTick = -1;
    /**
     * Sizes in pixels, converted from dp in the constructor.
     */
    private final int trackHeight;
    private final int thumbRadius;
    private final int tickSize;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        seekBarType = a.getInt(R.styleable.IndicatorSeekBar_isb_seekbar_type, IndicatorSeekBarType.CONTINUOUS);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100);
        // The start value is clamped into the range; for example, isb_progress 150 with max 100
        // becomes 100.
        progress = Math.max(min, Math.min(max, a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min)));
        // The default of 2 gives only the two end ticks, at min and max.
        tickNum = a.getInt(R.styleable.IndicatorSeekBar_isb_tick_num, 2);
        tickType = a.getInt(R.styleable.IndicatorSeekBar_isb_tick_type, TickType.OVAL);
        trackPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_track_color, 0xFF9E9E9E));
        progressPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_progress_color, 0xFFE91E63));
        a.recycle();

        trackHeight = IndicatorUtils.dpToPx(context, 2);
        thumbRadius = IndicatorUtils.dpToPx(context, 9);
        tickSize = IndicatorUtils.dpToPx(context, 4);
        // A discrete bar's start value moves to its nearest tick, so progress and thumbPosOnTick
        // agree from the first draw.
        if (isDiscrete()) {
            thumbPosOnTick = nearestTick(progress);
            progress = tickValue(thumbPosOnTick);
        }
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The current value, rounded to a whole number.
     */
    public int getProgress() {
        // Rounds half up: 2.5 reports 3 and -2.5 reports -2.
        return Math.round(progress);
    }

    private boolean isDiscrete() {
        return seekBarType == IndicatorSeekBarType.DISCRETE_TICKS
                || seekBarType == IndicatorSeekBarType.DISCRETE_TICKS_TEXTS
                || seekBarType == IndicatorSeekBarType.DISCRETE_TICKS_TEXTS_ENDS;
    }

    private float tickValue(int tick) {
        // Ticks split the range into tickNum - 1 equal steps; with min 0, max 10 and 5 ticks, tick
        // 2 is 0 + 2 * 10 / 4 = 5.
        return min + tick * (max - min) / (tickNum - 1);
    }

    private int nearestTick(float value) {
        // Inverse of tickValue with rounding: on the same bar, 6 gives 6 / 10 * 4 = 2.4, so tick
        // 2, and 6.25 gives 2.5, which rounds up to tick 3.
        return Math.round((value - min) / (max - min) * (tickNum - 1));
    }

    /**
     * The tick's value as text: "2" for a whole number, "1.5" otherwise.
     */
    private String tickText(int tick) {
        float value = tickValue(tick);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float trackLeft() {
        // The track is inset by the thumb's radius at both ends, so a thumb centred on min or max
        // still fits inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        // Maps a value to x linearly; with the track running from 20 to 220 and a range of 0..100,
        // the value 25 lands at x = 70.
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the thumb plus the vertical padding; the width is whatever the parent
        // allows.
        int height = 2 * thumbRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical centre of the content area; the track, the ticks and the thumb are all drawn on
        // it.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = xOf(progress);
        canvas.drawRect(trackLeft(), cy - trackHeight / 2f, trackRight(), cy + trackHeight / 2f, trackPaint);
        // The progress colour covers the track from its left end to the thumb, painted over the
        // grey track.
        canvas.drawRect(trackLeft(), cy - trackHeight / 2f, thumbX, cy + trackHeight / 2f, progressPaint);
        if (isDiscrete() && tickType != TickType.NONE) {
            for (int i = 0; i < tickNum; i++) {
                float x = xOf(tickValue(i));
                // Ticks at or left of the thumb take the progress colour, so they read as passed.
                Paint paint = x <= thumbX ? progressPaint : trackPaint;
                if (tickType == TickType.OVAL) {
                    canvas.drawCircle(x, cy, tickSize / 2f, paint);
                } else {
                    // Any tick type other than OVAL and NONE is drawn as a bar half a tickSize
                    // wide and twice tickSize tall.
                    canvas.drawRect(x - tickSize / 4f, cy - tickSize, x + tickSize / 4f, cy + tickSize, paint);
                }
            }
        }
        canvas.drawCircle(thumbX, cy, thumbRadius, progressPaint);
    }

    /**
     * Down starts tracking and moves the thumb under the finger, a move follows the finger, up
     * leaves the thumb where it is (on the nearest tick of a discrete bar) and stops tracking.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once a drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Reported before the thumb moves, so a discrete bar passes the tick it held
                    // before the touch, and a continuous bar passes -1.
                    listener.onStartTrackingTouch(this, thumbPosOnTick);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            // A cancelled gesture ends tracking without moving the thumb.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the value under x (snapped to the nearest tick on a discrete bar). A change is
     * reported by onProgressChanged and, on a discrete bar, then by onSectionChanged with the new
     * tick, so that the tick is always the last thing a listener hears.
     */
    private void moveThumb(float x) {
        // The ratio is 0 at the track's left end and 1 at its right; touches beyond either end are
        // clamped to min or max.
        float ratio = (x - trackLeft()) / (trackRight() - trackLeft());
        float value = min + Math.max(0, Math.min(1, ratio)) * (max - min);
        if (isDiscrete()) {
            value = tickValue(nearestTick(value));
        }
        // A touch that lands on the current value, such as a move that stays nearest the same
        // tick, sends no callbacks and causes no redraw.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            // Passes both the rounded value and the exact one.
            listener.onProgressChanged(this, getProgress(), progress, true);
        }
        if (isDiscrete()) {
            // The tick index is derived from the snapped value just stored.
            thumbPosOnTick = nearestTick(progress);
            if (listener != null) {
                listener.onSectionChanged(this, thumbPosOnTick, tickText(thumbPosOnTick), true);
            }
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
