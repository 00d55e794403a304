/*
 * Robolectric tests of what the preview's Sticker, Text and Music controls change. A picked
 * sticker is added to sticker_view and follows a drag sent through the overlay. Typed text becomes
 * a TextSticker whose drawing follows the font list and the colour bar, and a music item replaces
 * the app's track and rewinds playback. Each test starts from the same preview over four
 * solid-colour photos, built in setUp. Results are judged from state the views expose and from
 * pixels of the views drawn into bitmaps.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.*;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.ColorPickerSeekBar;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers.*;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers.Sticker_Selection;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;

/** Stickers and text over the preview and the Music buttons, from the preview screen. */
@RunWith(RobolectricTestRunner.class)
public class Video_preview_activityOverlayTest {
    private MyApplication app;
    private Video_preview_activity activity;

    @Before
    public void setUp() throws Exception {
        app = PreviewRun.fourPhotos(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW});
        activity = PreviewRun.start();
    }

    /** With the ad timer run out and no ad to show, the Sticker tab opens one picker. */
    @Test
    public void stickerTabAfterTheAdTimerOpensOnePicker() {
        // Both fields are static on the splash screen, so timeCompleted is put back in finally for
        // later tests.
        SplashScreenActivity.interstitial = null;
        SplashScreenActivity.timeCompleted = true;
        try {
            activity.findViewById(R.id.ibAddSticker).performClick();
            assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
            // getNextStartedActivityForResult removes each start it returns, so a null second read
            // shows that exactly one picker was started.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            SplashScreenActivity.timeCompleted = false;
        }
    }

    /** Sticker tab → a pick in the picker's grid → it stands on sticker_view; a drag moves it, its handle deletes it. */
    @Test
    public void pickedStickerStandsOnTheLayerAndDrags() throws Exception {
        activity.findViewById(R.id.ibAddSticker).performClick();
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Sticker_Selection.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(Sticker_Selection.class, started.intent).setup().get();
        PreviewRun.passTime(100);
        GridView grid = picker.findViewById(R.id.sticker_grid);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent, read from its shadow, are handed to the preview as
        // the answer to its request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StickerViewSticker stickers = activity.findViewById(R.id.sticker_view);
        assertEquals(1, stickers.getStickerCount());
        RectF before = stickers.getCurrentSticker().getMappedBound();
        // The sticker's left edge is measured twice: once from its mapped bounds and once from the
        // first fully opaque column of the drawn layer. The drag is therefore checked both in the
        // model and on screen.
        int leftBefore = firstOpaqueColumn(draw(stickers));
        // down on the sticker, then left and down; through the overlay's layers, text layer on top
        View overlay = activity.findViewById(R.id.captureRelativeLayout);
        float x = before.centerX(), y = before.centerY();
        // dx moves the sticker halfway toward the left edge, and dy moves it halfway down the
        // space below it. With a left of 200 and 300 px below, dx is -100 and dy is 150.
        int dx = -Math.round(before.left / 2), dy = Math.round((stickers.getHeight() - before.bottom) / 2);
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        // Two moves, first halfway and then all the way, carry the finger the full distance in
        // steps.
        touch(overlay, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f);
        touch(overlay, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(overlay, MotionEvent.ACTION_UP, x + dx, y + dy);
        // This guards against a zero-length drag, which would let the position checks pass without
        // any movement.
        assertTrue(Math.hypot(dx, dy) > 10);
        RectF after = stickers.getCurrentSticker().getMappedBound();
        assertEquals(before.left + dx, after.left, 0.5f);
        assertEquals(before.top + dy, after.top, 0.5f);
        assertEquals(leftBefore + dx, firstOpaqueColumn(draw(stickers)), 1);

        // A tap at the moved bound's top-left corner lands on the handle there.
        touch(overlay, MotionEvent.ACTION_DOWN, after.left, after.top);
        touch(overlay, MotionEvent.ACTION_UP, after.left, after.top);
        assertEquals(0, stickers.getStickerCount());
    }

    /** Text tab: empty text is refused; "Hello" becomes a text sticker whose font and colour the bars change. */
    @Test
    public void textStickerTakesFontAndColour() throws Exception {
        activity.findViewById(R.id.ibAddText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with the field still empty only shows the toast and keeps the dialog open.
        dialog.findViewById(R.id.donetext_button).performClick();
        assertEquals("Fields are empty...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edittext_dialog)).setText("Hello");
        dialog.findViewById(R.id.donetext_button).performClick();
        assertFalse(dialog.isShowing());

        StickerViewSticker texts = activity.findViewById(R.id.stickerView_text);
        assertEquals(1, texts.getStickerCount());
        TextSticker text = (TextSticker) texts.getCurrentSticker();
        assertEquals("Hello", text.getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_layout).getVisibility());
        RecyclerView fonts = activity.findViewById(R.id.text_scroll);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        PreviewRun.passTime(100);
        texts.disable();
        Bitmap inF1 = draw(texts);
        // Before any colour change the text is drawn near white, so more than 50 such pixels are
        // expected.
        assertTrue(countNear(inF1, Color.WHITE) > 50);
        fonts.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.effect_text).performClick();
        // sameAs compares the two drawings pixel by pixel, so any change in the glyphs makes them
        // unequal.
        assertFalse("the font tap changes the drawn text", inF1.sameAs(draw(texts)));

        // a touch at 5/7 of the bar picks blue
        ColorPickerSeekBar bar = activity.findViewById(R.id.text_color);
        // The touchable track runs between the paddings. With a width of 700 and no padding, the
        // touch lands at x = 500.
        float at = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 5f / 7;
        touch(bar, MotionEvent.ACTION_DOWN, at, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, at, bar.getHeight() / 2f);
        // The colour is read back from the bar at its progress after the touch; it needs red and
        // green under 24 and blue over 230.
        int picked = bar.getColor(bar.getProgress());
        assertTrue(Color.red(picked) < 24 && Color.green(picked) < 24 && Color.blue(picked) > 230);
        Bitmap blue = draw(texts);
        // No white pixel may remain, and more than 50 pixels must be near the picked colour.
        assertEquals(0, countNear(blue, Color.WHITE));
        assertTrue(countNear(blue, picked) > 50);
    }

    /** The Music tab's third button makes the copied love track the app's music and rewinds the preview. */
    @Test
    public void musicButtonCopiesTheLoveTrack() throws Exception {
        PreviewRun.makeFrames();
        // 1.5 s of clock lets playback move the seek bar past 0, so the later 0 shows a rewind.
        PreviewRun.passTime(1500);
        SeekBar seekBar = activity.findViewById(R.id.sbPlayTime);
        assertTrue(seekBar.getProgress() > 0);
        activity.findViewById(R.id.ibAddMusic).performClick();
        RecyclerView rvmusic = activity.findViewById(R.id.rvmusic);
        assertEquals(View.VISIBLE, rvmusic.getVisibility());
        PreviewRun.passTime(100);
        rvmusic.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_recycle).performClick();

        // The copy is temp.mp4 in the temp audio folder, one of the two paths fourPhotos
        // registered with the player.
        File copy = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp4");
        assertEquals(copy.getAbsolutePath(), app.getMusicData().track_data);
        assertArrayEquals(raw(R.raw.love), Files.readAllBytes(copy.toPath()));
        // The two raw tracks differ, so matching love's bytes shows that love was copied and not
        // happymood.
        assertFalse(Arrays.equals(raw(R.raw.love), raw(R.raw.happymood)));
        assertEquals(0, seekBar.getProgress());
    }

    private byte[] raw(int id) throws IOException {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and x and y are in the view's own
        // coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must be laid out: createBitmap
        // rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int firstOpaqueColumn(Bitmap b) {
        // Scans column by column from the left, so the result is the smallest x holding any fully
        // opaque pixel, or -1 for a bitmap with none.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) == 255) return x;
        return -1;
    }

    /** Opaque pixels within 24 of the colour in each channel. */
    private static int countNear(Bitmap b, int c) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // A pixel counts only at full alpha. For white, (240,240,240) counts because each
                // channel is 15 away, but (230,255,255) does not, because red is 25 away.
                n += Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(c)) < 24
                        && Math.abs(Color.green(p) - Color.green(c)) < 24 && Math.abs(Color.blue(p) - Color.blue(c)) < 24 ? 1 : 0;
            }
        return n;
    }
}
