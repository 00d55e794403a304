/*
 * Tests StickerViewSticker's touch handling and drawing on a 400x400 view. Each test adds a
 * sticker and sends a gesture event by event on a fake clock. It then checks the sticker's mapped
 * bound, pixels of a rendered copy of the view, and the order of listener callbacks. Recorder
 * writes each callback into calls, so a test can compare the whole sequence as one string.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewStickerTest {
    private StickerViewSticker view;
    /**
     * Listener calls in order, compared as a list string such as "[touch, dragFinished]".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Fake event clock: touch adds 20 ms per event, so two taps land well inside a double-tap
     * interval.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        view = new StickerViewSticker(RuntimeEnvironment.getApplication());
        // The view is sized and laid out before any sticker is added, because the sticker's
        // placement depends on the view's size: a 100 px bitmap comes out 200 px, half of this 400
        // px view.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOnStickerOperationListener(new Recorder());
        // These are static fields shared by every view, so they are reset in each test to keep an
        // earlier value from carrying over.
        StickerViewSticker.widthScale = 1;
        StickerViewSticker.heightScale = 1;
    }

    /** A 100 px red square: it fits half the 400 px view, so it stands at 100..300. */
    private Sticker addRedSquare() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Sticker sticker = new DrawableSticker(bitmap);
        view.addSticker(sticker);
        return sticker;
    }

    @Test
    public void dragMovesTheStickerAndFiresDragFinished() {
        Sticker sticker = addRedSquare();
        // The 100 px bitmap is mapped to 200 px and centred, at 100..300 on both axes.
        assertEquals(new RectF(100, 100, 300, 300), sticker.getMappedBound());
        view.disable();
        assertEquals(Color.RED, pixel(120, 120));
        // (320, 330) is outside 100..300, so nothing is drawn there and the pixel reads
        // transparent 0.
        assertEquals(0, pixel(320, 330));

        long down = time;
        // A down inside the sticker must be consumed; the moves and the up that follow form one
        // gesture with it.
        assertTrue(touch(down, MotionEvent.ACTION_DOWN, 200, 200));
        touch(down, MotionEvent.ACTION_MOVE, 220, 230);
        touch(down, MotionEvent.ACTION_MOVE, 250, 260);
        touch(down, MotionEvent.ACTION_UP, 250, 260);

        // The finger moved (50, 60) in all, so the bound shifts from 100..300 to 150..350 and
        // 160..360.
        assertEquals(new RectF(150, 160, 350, 360), sticker.getMappedBound());
        view.disable();
        assertEquals(0, pixel(120, 120));
        assertEquals(Color.RED, pixel(320, 330));
        // touch fires on the down, and dragFinished fires once on the up, not on each move.
        assertEquals("[touch, dragFinished]", calls.toString());
    }

    @Test
    public void constrainedDragStopsAtTheEdge() {
        Sticker sticker = addRedSquare();
        view.setConstrained(true);
        long down = time;
        touch(down, MotionEvent.ACTION_DOWN, 200, 200);
        // Unconstrained, a move of (200, -200) would put the sticker at 300..500 and -100..100.
        // Constrained, it stops against the view's right and top edges, at 200..400 and 0..200.
        touch(down, MotionEvent.ACTION_MOVE, 400, 0);
        touch(down, MotionEvent.ACTION_UP, 400, 0);
        assertEquals(new RectF(200, 0, 400, 200), sticker.getMappedBound());
    }

    @Test
    public void deleteHandleRemovesTheSticker() {
        Sticker sticker = addRedSquare();
        long down = time;
        // (102, 98) is next to the top-left corner (100, 100), where the delete handle is hit.
        // This records only "deleted", with no touch callback.
        touch(down, MotionEvent.ACTION_DOWN, 102, 98);
        touch(down, MotionEvent.ACTION_UP, 102, 98);
        assertEquals(0, view.getStickerCount());
        assertNull(view.getCurrentSticker());
        assertEquals("[deleted]", calls.toString());
        // Nothing is drawn at the centre once the sticker is gone.
        assertEquals(0, pixel(200, 200));
    }

    @Test
    public void touchOnEmptySpaceIsNotConsumedAndDropsTheSelection() {
        addRedSquare();
        // (20, 380) lies outside 100..300, so the down is not consumed, the selection is dropped
        // and no callback fires.
        assertFalse(touch(time, MotionEvent.ACTION_DOWN, 20, 380));
        assertNull(view.getCurrentSticker());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void zoomFlipAndDoubleTap() {
        Sticker sticker = addRedSquare();
        // bottom-right handle from 141 px off the centre to 212 px: 1.5 times the size
        long down = time;
        // (300, 300) is the bottom-right corner of 100..300, where the zoom handle sits. Scaling
        // about the centre (200, 200) by 1.5 makes the 200 px sticker 300 px, at 50..350.
        touch(down, MotionEvent.ACTION_DOWN, 300, 300);
        touch(down, MotionEvent.ACTION_MOVE, 350, 350);
        touch(down, MotionEvent.ACTION_UP, 350, 350);
        RectF bound = sticker.getMappedBound();
        assertEquals(50, bound.left, 0.01);
        assertEquals(350, bound.right, 0.01);
        // top-right handle mirrors it
        down = time;
        // After the zoom, the top-right corner is at (350, 50), which is where the flip handle now
        // is.
        touch(down, MotionEvent.ACTION_DOWN, 350, 50);
        touch(down, MotionEvent.ACTION_UP, 350, 50);
        assertTrue(sticker.isFlippedHorizontally());
        // two quick taps on the sticker
        for (int i = 0; i < 2; i++) {
            down = time;
            touch(down, MotionEvent.ACTION_DOWN, 200, 200);
            touch(down, MotionEvent.ACTION_UP, 200, 200);
        }
        // The handles fire only their own callbacks. Each tap on the body gives touch then
        // clicked, and the second tap, 40 ms after the first, adds doubleTapped.
        assertEquals("[zoomFinished, flipped, touch, clicked, touch, clicked, doubleTapped]", calls.toString());
    }

    @Test
    public void textStickerFitsItsBoxAndTakesItsColour() {
        TextSticker text = new TextSticker(RuntimeEnvironment.getApplication());
        text.setText("Hello");
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(Color.WHITE);
        text.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // resizeText is expected to choose a text size between half and all of the sticker's
        // height.
        text.resizeText();
        assertTrue(text.getTextSize() > text.getHeight() / 2f);
        assertTrue(text.getTextSize() <= text.getHeight());
        view.addSticker(text);
        view.disable();
        // Counted after the sticker is added. Only exactly white pixels count, so anti-aliased
        // edges are left out.
        assertTrue(countPixels(Color.WHITE) > 200);
        text.setTextColor(Color.BLUE);
        // A colour change shows on the next render with no other call, and no white is left.
        assertEquals(0, countPixels(Color.WHITE));
        assertTrue(countPixels(Color.BLUE) > 200);
    }

    private boolean touch(long downTime, int action, float x, float y) {
        time += 20;
        // All events of a gesture share downTime. Each event is recycled once dispatched, since
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Draws the view on a fresh, transparent 400x400 bitmap, so every pixel the view leaves
        // untouched reads 0.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int x, int y) {
        return render().getPixel(x, y);
    }

    private int countPixels(int color) {
        Bitmap bitmap = render();
        int count = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    private class Recorder implements StickerViewSticker.OnStickerOperationListener {
        /**
         * Adding is checked, not recorded: the added sticker must already be the current one when
         * this runs, so no recorded sequence includes it.
         */
        @Override public void onStickerAdded(@NonNull Sticker sticker) { assertSame(sticker, view.getCurrentSticker()); }
        @Override public void onStickerClicked(@NonNull Sticker sticker) { calls.add("clicked"); }
        @Override public void onStickerDeleted(@NonNull Sticker sticker) { calls.add("deleted"); }
        @Override public void onStickerEdit() { calls.add("edit"); }
        @Override public void onStickerDragFinished(@NonNull Sticker sticker) { calls.add("dragFinished"); }
        @Override public void onStickerZoomFinished(@NonNull Sticker sticker) { calls.add("zoomFinished"); }
        @Override public void onStickerFlipped(@NonNull Sticker sticker) { calls.add("flipped"); }
        @Override public void OnStickerTouch(@NonNull Sticker sticker) { calls.add("touch"); }
        @Override public void onStickerDoubleTapped(@NonNull Sticker sticker) { calls.add("doubleTapped"); }
    }
}
