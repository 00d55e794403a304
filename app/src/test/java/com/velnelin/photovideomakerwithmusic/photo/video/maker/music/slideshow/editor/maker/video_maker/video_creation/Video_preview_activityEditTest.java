/*
 * Robolectric tests of the preview's editing flows on solid-colour photos, judged by the frames
 * the frame service writes. They cover removing a photo on the arrange screen, reordering in edit
 * mode both after the frames exist and while the frame maker waits, and saving the video through
 * Done. Each test builds the preview with PreviewRun.start and runs the started services itself,
 * so the order of start, edit, startFrames and drag decides which case is hit. Frame lists are
 * checked by count, at 30 per transition, and by the colour at a transition's first and last
 * frames.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple.GridBitmaps_Activity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_video_audio_Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On four photos the run makes (red, green, blue, yellow): the Images tab through
 * the arrange screen, edit mode's drag, and saving the video through Done.
 */
@RunWith(RobolectricTestRunner.class)
public class Video_preview_activityEditTest {

    /**
     * The order matters, because frame colours in the tests are read against these indices. FIVE
     * adds magenta so that a moved fifth photo is told apart from the other four.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final int[] FIVE = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = PreviewRun.fourPhotos(COLOURS);
    }

    @After
    public void clearOverlay() {
        // frame_sticker_pic is static, and doneSavesTheVideo leaves an overlay in it. Left set, it
        // would break the null check in doneWithoutFrameTakesNoOverlay if that test ran later.
        MyApplication.frame_sticker_pic = null;
    }

    /** Images → arrange → remove the green photo → Done: frames for three photos, end time 00:04. */
    @Test
    public void imagesTabRemovesAPhoto() throws Exception {
        Video_preview_activity preview = PreviewRun.start();
        // The first frame maker runs to its end before the photo is removed.
        PreviewRun.makeFrames();
        preview.findViewById(R.id.ibAddImages).performClick();
        // receiveResult below reuses this request's intent, so this request's code is what routes
        // the arrange screen's answer back to the preview.
        ShadowActivity.IntentForResult request = shadowOf(preview).peekNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        assertEquals(GridBitmaps_Activity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(app.getSelectedImages().get(3).imagePath, request.intent.getStringArrayListExtra("values").get(3));

        // the device's part: the arrange screen, started for a result
        ActivityController<GridBitmaps_Activity> controller = Robolectric.buildActivity(GridBitmaps_Activity.class, request.intent);
        // This is set before setup, so the arrange screen sees the preview as its caller from
        // onCreate on, as it would when started for a result.
        shadowOf(controller.get()).setCallingActivity(preview.getComponentName());
        GridBitmaps_Activity arrange = controller.setup().get();
        // A 100 ms step lets the grid lay out. Child 1 is then the green photo, and the next line
        // presses its delete button, leaving red, blue and yellow.
        PreviewRun.passTime(100);
        ((ViewGroup) arrange.findViewById(R.id.dynamic_grid)).getChildAt(1).findViewById(R.id.grid_delete_img).performClick();
        arrange.findViewById(R.id.toolbardone).performClick();
        PreviewRun.waitFor(arrange::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());
        // Delivers the arrange screen's result to the preview's onActivityResult under the
        // request's code.
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(arrange).getResultIntent());

        // Three photos at 2 s each leave two transitions, and 2 × 2 s = 4 s.
        assertEquals("00:04", ((TextView) preview.findViewById(R.id.tvEndTime)).getText().toString());
        PreviewRun.passTime(1100);
        // This run takes the second start the preview made, after the removal; the first start was
        // taken by the earlier makeFrames.
        PreviewRun.makeFrames();
        // Two transitions of 30 frames each. Frame 0 is the first photo, frame 29 ends the first
        // transition on the second photo, and frame 59 ends the second transition on the third:
        // red, blue and yellow once green is gone.
        assertEquals(2 * 30, app.videoImages.size());
        PreviewRun.assertColour(Color.RED, PreviewRun.decode(app.videoImages.get(0)));
        PreviewRun.assertColour(Color.BLUE, PreviewRun.decode(app.videoImages.get(29)));
        PreviewRun.assertColour(Color.YELLOW, PreviewRun.decode(app.videoImages.get(59)));
    }

    /** Edit → drag photo 4 to place 1 → tap: the finished frame maker is started anew. */
    @Test
    public void dragAfterTheFramesWereMade() throws Exception {
        Video_preview_activity preview = PreviewRun.start();
        PreviewRun.makeFrames();
        edit(preview);
        dragLastToFirst(preview);
        tapPicture(preview);
        // makeFrames takes the start made by the tap, since the first start was taken before edit
        // mode.
        PreviewRun.makeFrames();
        assertStartsWithPhoto4();
    }

    /** The same while the frame maker waits after its first frame: it goes on from the moved place. */
    @Test
    public void dragWhileTheFrameMakerWaits() throws Exception {
        Video_preview_activity preview = PreviewRun.start();
        // Edit mode is on before the frame maker runs, so the maker waits after its first frame
        // instead of running through.
        edit(preview);
        Thread worker = PreviewRun.startFrames();
        // The drag happens only once the worker is seen in that wait, so the reorder lands while
        // the maker is parked.
        PreviewRun.awaitEditWait(worker);
        dragLastToFirst(preview);
        tapPicture(preview);
        // No new start is queued, because the waiting maker carries on with the new order itself.
        assertNull(shadowOf(app).peekNextStartedService());
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartsWithPhoto4();
    }

    /** Five photos; photo 5 dragged to place 3 while the maker waits on its first transition: that one is made too. */
    @Test
    public void dragWhileWaitingOnTheFirstTransitionKeepsIt() throws Exception {
        // fourPhotos clears the four photos setUp made and selects five instead.
        app = PreviewRun.fourPhotos(FIVE);
        Video_preview_activity preview = PreviewRun.start();
        edit(preview);
        Thread worker = PreviewRun.startFrames();
        PreviewRun.awaitEditWait(worker);
        // Moves magenta from index 4 to index 2, two places left, giving red, green, magenta,
        // blue, yellow.
        PreviewRun.drag(preview.findViewById(R.id.rvSelectedImages), 4, 2);
        tapPicture(preview);
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFiveInNewOrder();
    }

    /** After a drag once the frames were made, a second edit-mode visit with no drag keeps every frame. */
    @Test
    public void secondEditVisitWithoutDragKeepsEveryFrame() throws Exception {
        app = PreviewRun.fourPhotos(FIVE);
        Video_preview_activity preview = PreviewRun.start();
        // Frames for the first order are made before any edit.
        PreviewRun.makeFrames();
        edit(preview);
        PreviewRun.drag(preview.findViewById(R.id.rvSelectedImages), 4, 2);
        tapPicture(preview);
        // The second edit comes with no drag. The maker started for the drag is then run and
        // caught in its wait, and the tap is checked to lose no frame.
        edit(preview);
        Thread worker = PreviewRun.startFrames();
        PreviewRun.awaitEditWait(worker);
        tapPicture(preview);
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFiveInNewOrder();
    }

    /** red→green, green→magenta, magenta→blue, blue→yellow. */
    private void assertFiveInNewOrder() throws Exception {
        // Four transitions of 30 frames each. Frame i*30-1 is the last frame of transition i and
        // shows photo i of the new order; for example, frame 59 is magenta.
        assertEquals(4 * 30, app.videoImages.size());
        int[] order = {Color.RED, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.YELLOW};
        PreviewRun.assertColour(order[0], PreviewRun.decode(app.videoImages.get(0)));
        for (int i = 1; i < order.length; i++) {
            PreviewRun.assertColour(order[i], PreviewRun.decode(app.videoImages.get(i * 30 - 1)));
        }
    }

    /** Done with a frame chosen: overlay, video service and progress screen, which ends on the MP4. */
    @Test
    public void doneSavesTheVideo() throws Exception {
        Video_preview_activity preview = PreviewRun.start();
        PreviewRun.makeFrames();
        // This opens the frame list. After 100 ms of clock, the clickable view of item 1 chooses a
        // frame.
        preview.findViewById(R.id.ibApplyFrame).performClick();
        PreviewRun.passTime(100);
        ((RecyclerView) preview.findViewById(R.id.rvFrame)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.clickableView).performClick();
        Intent service = done(preview);

        // The overlay is made at the video's size. It is expected to be opaque at pixel (2,2) near
        // a corner and fully see-through at (360,360).
        Bitmap overlay = MyApplication.frame_sticker_pic;
        assertEquals(MyApplication.VIDEO_WIDTH, overlay.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, overlay.getHeight());
        assertEquals(255, Color.alpha(overlay.getPixel(2, 2)));
        assertEquals(0, Color.alpha(overlay.getPixel(360, 360)));
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());

        // the device's part: the progress screen, and the video service run
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class, next).setup().get();
        PreviewRun.saveVideo(service);
        String text = ((TextView) screen.findViewById(R.id.textSavedPath)).getText().toString();
        // The path is everything from the first '/', so any label in front of it is dropped.
        String path = text.substring(text.indexOf('/'));
        assertTrue(text, path.endsWith(".mp4") && new File(path).isFile());
        String probe = PreviewRun.probe(path);
        assertTrue(probe, probe.contains("codec_name=h264") && probe.contains("width=720")
                && probe.contains("height=720") && probe.contains("codec_type=audio"));
        // In dot-all mode, the regex keeps only the number after a line starting "duration=".
        // Three transitions of 2 s give 6 s, checked within 0.1 s.
        assertEquals(probe, 3 * 2f, Float.parseFloat(probe.replaceAll("(?s).*\\nduration=([0-9.]+).*", "$1")), 0.1f);
    }

    /** Done with no frame and no sticker takes no overlay. */
    @Test
    public void doneWithoutFrameTakesNoOverlay() throws Exception {
        Video_preview_activity preview = PreviewRun.start();
        PreviewRun.makeFrames();
        done(preview);
        assertNull(MyApplication.frame_sticker_pic);
    }

    /** Presses Done; returns the video service's start once the preview hands over. */
    private Intent done(Video_preview_activity preview) throws Exception {
        preview.findViewById(R.id.done_main).performClick();
        // The dialog is read right after the click, before the clock moves.
        ProgressDialog savingDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saving video..", shadowOf(savingDialog).getMessage().toString());
        // waitFor lets the clock and background threads run until the preview finishes, at which
        // point the service start is expected to be queued.
        PreviewRun.waitFor(preview::isFinishing);
        // This takes the start from the queue, so later calls will not see it again.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Create_video_audio_Service.class.getName(), service.getComponent().getClassName());
        return service;
    }

    private void edit(Video_preview_activity preview) {
        preview.findViewById(R.id.ibEditMode).performClick();
        // Entering edit mode hides llEdit and sets isEditModeEnable; tapPicture checks the
        // reverse.
        assertEquals(View.GONE, preview.findViewById(R.id.llEdit).getVisibility());
        assertTrue(app.isEditModeEnable);
    }

    /** Photo 4 dragged to place 1 in the reorder strip. */
    private void dragLastToFirst(Video_preview_activity preview) throws Exception {
        // The copy is taken before the drag, so the old order survives whatever the drag does to
        // the app's list.
        List<ImageData> before = new ArrayList<>(app.getSelectedImages());
        PreviewRun.drag(preview.findViewById(R.id.rvSelectedImages), 3, 0);
        // From 3 to 0, the last photo goes first and the others shift one place right: yellow,
        // red, green, blue.
        assertEquals(Arrays.asList(before.get(3), before.get(0), before.get(1), before.get(2)), app.getSelectedImages());
    }

    private void tapPicture(Video_preview_activity preview) {
        preview.findViewById(R.id.video_clicker).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.llEdit).getVisibility());
        assertFalse(app.isEditModeEnable);
    }

    private void assertStartsWithPhoto4() throws Exception {
        // Three transitions. Frame 0 shows yellow, which is now first, and frame 29 ends the first
        // transition on red, which is now second.
        assertEquals(3 * 30, app.videoImages.size());
        PreviewRun.assertColour(Color.YELLOW, PreviewRun.decode(app.videoImages.get(0)));
        PreviewRun.assertColour(Color.RED, PreviewRun.decode(app.videoImages.get(29)));
    }
}
