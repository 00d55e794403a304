/*
 * Renders a string as sticker content in a fixed box sized from the display density. The box never
 * changes with the text; only the text size does. Setters return the sticker so calls can be
 * chained. Changing the text, typeface or alignment does not resize anything, so resizeText must
 * be called afterwards for the text to fit. Every draw and every fit test builds a fresh
 * StaticLayout from the current text and paint.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker showing text in a fixed box of 240 x 80 dp, over a transparent background. The text
 * wraps to the box's width; {@link #resizeText()} picks the largest text size whose wrapped lines
 * fit the box's height. The lines are centred vertically in the box.
 */
public class TextSticker extends Sticker {
    /**
     * The lower bound, in dp, of the size that resizeText searches.
     */
    private static final float MIN_TEXT_SIZE_DP = 6;
    private final float density;
    private final int width;
    private final int height;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String text = "";

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2 the box is 480 x 160 px.
        width = Math.round(240 * density);
        height = Math.round(80 * density);
        paint.setColor(Color.BLACK);
        // 24 dp until resizeText picks a size.
        paint.setTextSize(24 * density);
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public float getTextSize() {
        // In pixels, as set on the paint.
        return paint.getTextSize();
    }

    /**
     * Sets the largest text size, between 6 dp and the box's height, at which the wrapped text
     * fits the box's height. For example "Hello" in the 80 dp high box ends near 60 dp, one line.
     */
    public TextSticker resizeText() {
        // The search runs from 6 dp up to the box height in pixels, since no single line can be
        // taller than the box.
        float low = MIN_TEXT_SIZE_DP * density;
        float high = height;
        // Bisection on the size: the wrapped height grows with the text size.
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            paint.setTextSize(mid);
            // The wrapped text's height at this size is measured at the box's width, exactly as in
            // drawContent.
            if (makeLayout().getHeight() <= height) {
                low = mid;
            } else {
                high = mid;
            }
        }
        // The largest size found that fits; the paint keeps it for drawing.
        paint.setTextSize(low);
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        StaticLayout layout = makeLayout();
        canvas.save();
        // Centres the lines in the box: a 100 px layout in a 160 px box is moved down 30 px. A
        // taller layout gets a negative shift and spills equally above and below.
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout makeLayout() {
        // A spacing multiplier of 1, no extra spacing and no font padding, so the layout height is
        // just the sum of the line heights.
        return new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
    }
}
