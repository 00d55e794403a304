/*
 * A text view that paints its text with a diagonal linear gradient between the colorstart and
 * colorEnd color resources. The gradient is rebuilt from the view's current width and height
 * whenever layout reports that the bounds changed.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class GradientTextView extends TextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient runs from (0,0) to (width,height) and only needs rebuilding when the bounds
        // change. For a 200x50 view it crosses from top-left to bottom-right, and CLAMP extends
        // the end colors past those points.
        if (changed) {
            TextPaint paint = getPaint();
            Shader myShader = new LinearGradient(0, 0, getWidth(), getHeight(),
                    ContextCompat.getColor(getContext(), R.color.colorstart),
                    ContextCompat.getColor(getContext(), R.color.colorEnd),
                    Shader.TileMode.CLAMP);

            // The shader goes on the view's own paint, so all text it draws uses the gradient
            // instead of the plain text color.
            paint.setShader(myShader);

        }
    }
}
