/*
 * Runs the slideshow preview and editing screen: a background image service renders frames into
 * application.videoImages, and a handler-driven tick loop shows them one by one over a seek bar
 * while a looping MediaPlayer plays the chosen track. Panels opened from a row of tab buttons let
 * the user pick a theme, frame, built-in or device music, seconds per image, image stickers and
 * text stickers, while the arrange screen edits the photo list and restarts frame generation when
 * it changed. State shared with the rest of the app lives on MyApplication: selected images, music
 * data, seconds per image, frame, edit and break flags, and min_pos. Saving sets saveRequested,
 * waits for the image service to report 100 through onImageProgress, then captures the frame and
 * sticker overlay as a bitmap, starts the video service and hands over to the progress screen.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.ColorPickerSeekBar;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.SplashScreenActivity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.TextAdapter_recycleview;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers.DrawableSticker;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers.Sticker;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers.StickerViewSticker;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.stickerviewforstickers.TextSticker;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.OnProgressReceiver;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.SelectedImageAdapter1;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters.FrameAdapter;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters.ImageEditAdapter;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters.OnItemClickListner;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters.ThemesAdapter;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio.ButtonsAdapter_recycler;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio.SDcard_music_list_activity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.custom_galry_multiple.GridBitmaps_Activity;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.ImageData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor.IndicatorSeekBar;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.photo_editor.Temp_values;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_Images_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_video_audio_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers.Resource_Class;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.stickers.Sticker_Selection;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_ffmpeg.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Video_preview_activity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextAdapter_recycleview.onRecyclerViewClicked, OnProgressReceiver, ButtonsAdapter_recycler.onRecyclerViewClicked_Button {
    public static int selectedTrack;
    /**
     * Raw resource that createAudio copies to the temp track; onMusicClicked sets it before each
     * copy, and being static it keeps the last choice for later instances of the screen.
     */
    public static int music_id = R.raw.happymood;
    /**
     * Request code for the sticker picker; onActivityResult matches it together with RESULT_OK
     * before reading the chosen position.
     */
    private static final int STICKERS_RESULT = 420;
    public LinearLayout done_main;
    private MyApplication application;
    private View flLoader, ivPlayPause;
    private MediaPlayer mPlayer;
    private int id;
    /**
     * Seconds per image, indexed by the duration seek bar's tick: index 0 gives 1.0 and each step
     * adds 0.5, up to 4.0 at index 6. An index outside 0 to 6 throws in the duration listener's
     * onStopTrackingTouch.
     */
    private Float[] duration = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f};
    private LinearLayout llEdit, sdcard_music;
    private LinearLayout title_layout;
    private ImageView ivPreview, ivFrame;
    private SelectedImageAdapter1 selectedImageAdapter;
    private ArrayList<ImageData> selectedImages;
    private TextView tvEndTime, tvTime;
    private RequestManager glide;
    private SeekBar seekBar;
    private RecyclerView rvmusic;
    private RelativeLayout captureRelativeLayout;

    private RecyclerView rvSelectedImages, rvThemes, rvFrame;
    private ImageEditAdapter imageEditAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Created while the activity is built on the main thread, so every tick of playbackRunnable
     * runs on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler();
    private PlaybackRunnable playbackRunnable = new PlaybackRunnable();
    /**
     * Seconds each image is shown; it sets the tick delay (seconds * 50 ms), the timer texts and
     * the music seek position. It is replaced from the application in init and by the duration
     * seek bar.
     */
    private float seconds = 2;
    /**
     * True only while the user drags the playback seek bar; displayImage then leaves the bar's
     * progress alone, and onProgressChanged draws and seeks instead.
     */
    boolean tracking = false;
    /**
     * Snapshot of the selected images taken before opening the arrange screen; isNeedRestart
     * compares it with the list that comes back.
     */
    ArrayList<ImageData> savedImages = new ArrayList<>();
    ItemTouchHelper.Callback touchCallback = new ReorderTouchCallback();
    private int saveRequested = 0;
    private ProgressDialog framesDialog, savingDialog;
    /**
     * newTextSticker is the last text sticker created from the dialog; selectedTextSticker is the
     * one the font list and colour picker act on, and the text layer's listener keeps it updated.
     */
    private TextSticker newTextSticker, selectedTextSticker;
    LinearLayout applyThemeButton, applyFrameButton, addImagesButton, addMusicButton, addStickerButton, addDurationButton,
            addTextButton;
    int frameResource;
    TextView themeLabel, frameLabel, musicLabel, textLabel, timeLabel, stickerLabel;
    ImageView themeIcon, frameIcon, musicIcon, textIcon, timeIcon, stickerIcon;
    ArrayList<ImageView> songIcons;

    RecyclerView textScroll;
    private String textForSticker;

    ColorPickerSeekBar colorPicker;
    LinearLayout textLayout;
    EditText textInput;
    private Sticker addedSticker;
    private StickerViewSticker stickerView, stickerView_text;

    /**
     * Index of the next frame in application.videoImages to show. It runs from 0 up to the seek
     * bar's max, 30 per transition between images, and is reset to 0 whenever playback restarts.
     */
    int currentFrame = 0;

    /**
     * Labels for the font list, one per entry of fontPaths. A label's adapter position is used
     * directly as the index into fontPaths, so both arrays must keep the same length.
     */
    private String[] fontValues = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
    String[] fontPaths = {"fonts/f1.ttf", "fonts/f2.ttf", "fonts/f3.ttf", "fonts/f4.ttf", "fonts/f5.ttf", "fonts/f6.ttf",
            "fonts/f7.ttf", "fonts/f8.ttf", "fonts/f9.ttf", "fonts/f10.ttf", "fonts/f11.ttf", "fonts/f12.ttf"};


    /**
     * Returns a length in milliseconds for a raw resource id (Integer), a path (String) or a File
     * by preparing a throwaway MediaPlayer. Any other type leaves the player without a source, so
     * prepare fails; that and any load error give 0. The player is released in every case.
     */
    public static long getDurationOfSound(Context context, Object src) {
        int duration;
        MediaPlayer player = new MediaPlayer();
        try {
            Class srcClass = src.getClass();
            if (srcClass == Integer.class) {
                // A raw resource is read through its file descriptor with offset and length,
                // because it sits inside the package rather than as a file of its own.
                AssetFileDescriptor afd = context.getResources().openRawResourceFd((Integer) src);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (srcClass == String.class) {
                player.setDataSource((String) src);
            } else if (srcClass == File.class) {
                player.setDataSource(((File) src).getAbsolutePath());
            }
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            duration = 0;
        } finally {
            player.release();
        }
        return duration;
    }

    /**
     * Copies the raw track in music_id to temp.mp4 in the temp audio folder and stores a MusicData
     * for it on the application, so later players are built from that file path. Returns false
     * when copying or preparing throws, and the caller then leaves playback as it was.
     */
    private boolean createAudio() {
        FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
        File tempMusic = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp4");
        // An older copy is removed first so the new track fully replaces it.
        if (tempMusic.exists()) {
            FileUtils.deleteFile(tempMusic);
        }
        InputStream inputStream = getResources().openRawResource(music_id);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(tempMusic);
            int nRead;
            byte[] data = new byte[1024];
            // Copies in 1 KB blocks until read returns -1 at the end of the stream; a 600 KB track
            // takes about 600 passes.
            while ((nRead = inputStream.read(data)) > 0) {
                fileOutputStream.write(data, 0, nRead);
            }
            inputStream.close();
            fileOutputStream.close();
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(tempMusic.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            MusicData musicData = new MusicData();
            try {
                musicData.track_data = tempMusic.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The helper's duration is tried first, with the prepared player as fallback. When
            // both report 0 the activity is finished; the rest of the method still runs, stores
            // the data and returns true.
            long duration = getDurationOfSound(this, tempMusic);
            if (duration != 0) {
                musicData.track_duration = duration;
            } else if (player.getDuration() != 0) {
                musicData.track_duration = player.getDuration();
            } else {
                finish();
            }
            player.release();
            musicData.track_Title = "temp";
            application.setMusicData(musicData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onImageProgress(int progress) {
        // saveRequested is 1 only after the save button's task ran. Progress events reaching 100 at
        // other times are ignored.
        if (saveRequested == 1) {
            // Only the final report matters: dismissing the frames dialog and calling loadProgress
            // leaves this screen, and clearing saveRequested keeps a second report of 100 from
            // starting another save.
            if (progress == 100) {
                if (framesDialog != null)
                    if (framesDialog.isShowing()) {
                        framesDialog.dismiss();
                    }
                loadProgress();
                saveRequested = 0;
            }
        }
    }

    /**
     * Intermediate image and video progress and the finish event are not acted on by this screen.
     */
    @Override
    public void onImageProgressUpdate(int progress) {
    }

    @Override
    public void onVideoProgressUpdate(int progress) {

    }

    @Override
    public void onProgressFinish(String videoPath) {

    }

    /**
     * Registers this activity with the application on every resume, so image progress reaches the
     * instance currently shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        application.setOnProgressReceiver(this);
    }

    @Override
    public void onMusicClicked(int position) {
        // selectedTrack keeps the last chosen track position in a static field, so it outlives this
        // activity instance.
        selectedTrack = position;
        // Positions 0 to 6 map to seven built-in tracks; any other position does nothing. Each
        // case copies its track with createAudio and, only on success, marks the music as chosen,
        // rewinds to frame 0, rebuilds the player and shows the loader before resuming 800 ms
        // later.
        switch (position) {
            case 0:
                application.isFromSdCardAudio = false;
                music_id = R.raw.happymood;
                if (createAudio()) {
                    // With isFromSdCardAudio true, setTheme reuses this stored track instead of
                    // restoring the default one.
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    // While the loader is visible playMusic does not start the player;
                    // displayImage hides the loader and starts the music once playback has moved
                    // past frame 0, so picture and sound begin together.
                    flLoader.setVisibility(View.VISIBLE);
                    // The new Handler is tied to the main thread, so play() runs on the UI thread
                    // after the 800 ms pause.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 1:
                application.isFromSdCardAudio = false;
                music_id = R.raw.birthday1;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 2:
                music_id = R.raw.love;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 3:
                music_id = R.raw.peaceful;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 4:
                music_id = R.raw.inspire;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 5:
                music_id = R.raw.kids;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }
                break;
            case 6:
                music_id = R.raw.beach;
                if (createAudio()) {
                    application.isFromSdCardAudio = true;
                    currentFrame = 0;
                    pauseMusic();
                    reinitMusic();
                    seekBar.setProgress(currentFrame);
                    playbackRunnable.stop();
                    playbackRunnable.pause();
                    flLoader.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playbackRunnable.play();
                        }
                    }, 800);

                }

                break;
            default:
                break;

        }
    }

    /**
     * Calls straight through to the inherited method; the annotation only silences a lint check.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * Both view-inflation hooks defer unchanged to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Rebuilds mPlayer from the stored music path and does nothing when the application holds no
     * music data yet. It is called after stop() and after every change of track or duration,
     * because a stopped player cannot simply be started again.
     */
    private void reinitMusic() {
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            try {
                // A fresh player is built from the current music path each time, and the previous
                // one is released so it stops sounding. Looping lets short tracks cover longer
                // slideshows.
                if (mPlayer != null) mPlayer.release();
                // MediaPlayer.create gives null when it cannot open the source, which is why
                // mPlayer is checked before each use below.
                mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mPlayer != null) {
                mPlayer.setLooping(true);
            }
            try {
                if (mPlayer != null) {
                    mPlayer.prepare();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the player only when the loader is hidden and the player exists and is idle;
     * otherwise the start is left to displayImage.
     */
    private void playMusic() {
        if (flLoader.getVisibility() != View.VISIBLE) {
            if (mPlayer != null) {
                if (!mPlayer.isPlaying()) {
                    mPlayer.start();
                }
            }
        }
    }

    /**
     * Pauses only a playing player, so repeated calls and calls before any track is loaded have no
     * effect.
     */
    private void pauseMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = MyApplication.getInstance();
        // Frames from an earlier preview are cleared and isBreak and edit mode (both set on leaving
        // it) are reset before the image service starts, so generation begins fresh with the
        // current theme.
        application.videoImages.clear();
        MyApplication.isBreak = false;
        application.isEditModeEnable = false;
        // The service receives the current theme as an extra and fills application.videoImages in
        // the background; playback shows frames only as they appear there.
        Intent serviceIntent = new Intent(getApplicationContext(), Create_Images_Service.class);
        serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
        startService(serviceIntent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videomaker_activity_preview);
        // Keeps the screen on for the whole preview, since playback may run a long time without
        // touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // No overlay bitmap from an earlier save carries into this session; loadProgress sets it
        // again only when a frame or a sticker exists.
        MyApplication.frame_sticker_pic = null;
        applyThemeButton = findViewById(R.id.ibApplyTheme);
        applyFrameButton = findViewById(R.id.ibApplyFrame);
        addImagesButton = findViewById(R.id.ibAddImages);
        addMusicButton = findViewById(R.id.ibAddMusic);
        addStickerButton = findViewById(R.id.ibAddSticker);
        addDurationButton = findViewById(R.id.ibAddDuration);
        addTextButton = findViewById(R.id.ibAddText);
        themeIcon = findViewById(R.id.theme);
        frameIcon = findViewById(R.id.frame);
        musicIcon = findViewById(R.id.music);
        textIcon = findViewById(R.id.text);
        timeIcon = findViewById(R.id.time);
        stickerIcon = findViewById(R.id.sticker);


        themeLabel = findViewById(R.id.themetext);
        frameLabel = findViewById(R.id.frametext);
        musicLabel = findViewById(R.id.musictext);
        textLabel = findViewById(R.id.texttext);
        timeLabel = findViewById(R.id.timetext);
        stickerLabel = findViewById(R.id.stickertext);

        // The theme tab starts highlighted with a red background, filled icon and white label,
        // while every other tab gets the black background and the default label colour. Each tab
        // handler below repeats this pattern for its own button.
        applyThemeButton.setBackgroundResource(R.drawable.background_button_red);
        applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
        addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
        addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
        addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
        addTextButton.setBackgroundResource(R.drawable.background_button_black2);
        addDurationButton.setBackgroundResource(R.drawable.background_button_black2);
        themeIcon.setImageResource(R.drawable.ic_animation1);

        frameIcon.setImageResource(R.drawable.ic_frames);
        musicIcon.setImageResource(R.drawable.ic_music);
        textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
        timeIcon.setImageResource(R.drawable.ic_time);
        stickerIcon.setImageResource(R.drawable.ic_tag_faces);
        themeLabel.setTextColor(Color.WHITE);
        frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
        musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
        textLabel.setTextColor(getResources().getColor(R.color.textcolor));
        timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
        stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));

        // bindView must run first because init reads the seek bar and text views it finds, and
        // addListner needs the imageEditAdapter that init creates through setUpThemeAdapter.
        bindView();
        init();
        addListner();
        stickerView = findViewById(R.id.sticker_view);
        stickerView_text=findViewById(R.id.stickerView_text);
        stickerView.setLocked(false);
        stickerView_text.setLocked(false);
        captureRelativeLayout = findViewById(R.id.captureRelativeLayout);
        RelativeLayout relativeLayout = findViewById(R.id.scaleRelLayout);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        // The scaling layout, the capture layout and the preview image all get 53% of the display
        // height, so the captured overlay matches what the user sees; a 1920 px tall display gives
        // (int) 1017.6 = 1017 px.
        params.height = (int) (outMetrics.heightPixels * 0.53);
        params = captureRelativeLayout.getLayoutParams();
        params.height = (int) (outMetrics.heightPixels * 0.53);
        params = ivPreview.getLayoutParams();
        params.height = (int) (outMetrics.heightPixels * 0.53);
        // Touching the preview area away from any sticker deselects both sticker layers; returning
        // true consumes the touch.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
                return true;
            }
        });
        // Any interaction with the text layer clears selection on the image-sticker layer, so only
        // one layer shows handles at a time. The touched TextSticker becomes selectedTextSticker, the
        // target of the font and colour controls.
        stickerView_text.setOnStickerOperationListener(new StickerViewSticker.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if(sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker)sticker;

                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Clicking a text sticker switches to the text tab: the font list and colour
                // picker appear and the other panels close. Unlike the drag and touch callbacks,
                // this one leaves the tab icons and labels as they were.
                textLayout.setVisibility(View.VISIBLE);
                textScroll.setVisibility(View.VISIBLE);
                addTextButton.setBackgroundResource(R.drawable.background_button_red);
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;


                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
            }

            @Override
            public void onStickerEdit() {

                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                // The edit callback carries no sticker, so the most recently created text sticker
                // is taken as the selection.
                if (newTextSticker instanceof TextSticker) {
                    selectedTextSticker = newTextSticker;

                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                textLayout.setVisibility(View.VISIBLE);
                textScroll.setVisibility(View.VISIBLE);
                addTextButton.setBackgroundResource(R.drawable.background_button_red);
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp1);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(Color.WHITE);
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));

                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;


                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;

                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;


                }
            }

            @Override
            public void OnStickerTouch(@NonNull Sticker sticker) {
                textLayout.setVisibility(View.VISIBLE);
                textScroll.setVisibility(View.VISIBLE);
                addTextButton.setBackgroundResource(R.drawable.background_button_red);
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp1);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(Color.WHITE);
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;


                }

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;

                }

            }
        });


        // Mirrors the text layer's listener: any event on the image-sticker layer deselects the
        // text layer, so handles show on one layer at a time.
        stickerView.setOnStickerOperationListener(new StickerViewSticker.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerEdit() {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void OnStickerTouch(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
            }
        });

        // Saving runs through SaveVideoTask, which waits for frame generation before loadProgress
        // leaves this screen.
        done_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveVideoTask().execute();


            }
        });

        // This local IndicatorSeekBar shadows the playback seekBar field for the rest of onCreate.
        IndicatorSeekBar seekBar = findViewById(R.id.seekbarDuration);
        seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            // Tick index chosen by the user; it later indexes the duration array.
            private int sectionValue;

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // A plain progress change stores progress + 1, while section and touch events
                // store the tick position directly; whatever value is held at release is used.
                sectionValue = progress + 1;
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch) {
                sectionValue = thumbPosOnTick;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
                sectionValue = thumbPosOnTick;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Releasing on tick 3, for example, gives duration[3] = 2.5 s per image, so each
                // tick then waits Math.round(2.5 * 50) = 125 ms. The value is stored on the
                // application, the player is rebuilt, and playback restarts from frame 0 behind
                // the loader after 800 ms.
                seconds = duration[sectionValue];
                application.setSecond(seconds);
                try {
                    reinitMusic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playbackRunnable.stop();
                playbackRunnable.pause();
                flLoader.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playbackRunnable.play();
                    }
                }, 800);


            }
        });
        sdcard_music = findViewById(R.id.sdcard_music);
        sdcard_music.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View v) {

                // The loader is hidden before opening the device music list; the request 101
                // result resumes playback.
                flLoader.setVisibility(View.GONE);

                id = R.id.ibAddMusic;
                loadSongSelection();


                // When songIcons has entries, the song buttons go back to their play icon and dark
                // background; indices 0 to 4 are read directly, so at least five entries are
                // needed.
                if (songIcons != null) {
                    for (int i = 0; i < songIcons.size() - 1; i++) {
                        songIcons.get(i).setImageResource(R.drawable.play);

                    }
                    songIcons.get(0).setBackgroundResource(R.drawable.background_button_black2);
                    songIcons.get(1).setBackgroundResource(R.drawable.background_button_black2);
                    songIcons.get(2).setBackgroundResource(R.drawable.background_button_black2);
                    songIcons.get(3).setBackgroundResource(R.drawable.background_button_black2);
                    songIcons.get(4).setBackgroundResource(R.drawable.background_button_black2);


                }


            }
        });


    }

    /**
     * Applies the font at position, 0 to 11, to the selected text sticker; position 2, for
     * example, loads fonts/f3.ttf from assets. With no sticker selected only a redraw happens.
     */
    private void textfont(int position) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);

        if (stickerView_text != null) {
            if (selectedTextSticker != null) {
                stickerView_text.setLocked(false);

                selectedTextSticker.setTypeface(typeface);


            }

        }
        stickerView_text.invalidate();

    }
    private void bindView() {
        flLoader = findViewById(R.id.flLoader);
        ivPreview = findViewById(R.id.previewImageView1);
        // Scale mode chosen on the arrange screen: 1 fits the whole photo, 0 crops to fill, and
        // any other value keeps the layout's scale type.
        if (GridBitmaps_Activity.scaleMode == 1) {
            ivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (GridBitmaps_Activity.scaleMode == 0) {
            ivPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        seekBar = findViewById(R.id.sbPlayTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvTime = findViewById(R.id.tvTime);
        llEdit = findViewById(R.id.llEdit);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        ivFrame = findViewById(R.id.ivFrame);
        rvSelectedImages = findViewById(R.id.rvSelectedImages);

        RecyclerView rvimages = findViewById(R.id.rvimages);
        rvThemes = findViewById(R.id.rvThemes);
        rvFrame = findViewById(R.id.rvFrame);
        rvmusic = findViewById(R.id.rvmusic);
        textScroll = findViewById(R.id.text_scroll);
        textLayout = findViewById(R.id.text_layout);
        colorPicker = findViewById(R.id.text_color);


        title_layout = findViewById(R.id.title_layout);


        // The font list scrolls horizontally with one entry per fontValues label; a tap reaches
        // onTextClicked with its position, which textfont uses as the font index.
        LinearLayoutManager textLayoutManager
                = new LinearLayoutManager(this);
        textLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textScroll.setLayoutManager(textLayoutManager);
        TextAdapter_recycleview textAdapter = new TextAdapter_recycleview(this, fontValues, Temp_values.FrameType.TEXTS, 0);
        textScroll.setAdapter(textAdapter);
        if (colorPicker != null) {


            colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    // The colour applies to selectedTextSticker only. With no text sticker selected, the view
                    // is just redrawn.
                    if (stickerView_text != null) {
                        if (selectedTextSticker != null) {
                            stickerView_text.setLocked(false);

                            selectedTextSticker.setTextColor(color);

                        }
                    }
                    stickerView_text.invalidate();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            });

        }

        // Horizontal strip of the selected photos, filled by SelectedImageAdapter1 for this
        // activity.
        selectedImageAdapter = new SelectedImageAdapter1(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvimages.setLayoutManager(layoutManager);
        rvimages.setAdapter(selectedImageAdapter);
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextClicked(int position) {
        textfont(position);

    }

    /**
     * Sets up the toolbar, reads seconds per image and the selected photos, sizes the seek bar and
     * end time, builds the adapters, shows the first photo and starts music and playback.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        done_main = findViewById(R.id.done_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Video Preview");
        done_main.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.tooltext));
        seconds = application.getSecond();
        layoutInflater = LayoutInflater.from(this);
        glide = Glide.with(this);
        application = MyApplication.getInstance();
        selectedImages = application.getSelectedImages();

        // Thirty frames per transition between consecutive images: 5 images give 4 transitions and
        // a max of 120. A single image gives a max of 0, so displayImage stops at its first tick.
        seekBar.setMax(30 * ((selectedImages.size() - 1)));
        // Shown length is seconds times transitions; 5 images at 2 s give 8, printed as 00:08 from
        // 8 / 60 and 8 % 60.
        int durationSec = (int) (seconds * (selectedImages.size() - 1));
        tvEndTime.setText(String.format("%02d:%02d", durationSec / 60, durationSec % 60));
        setUpThemeAdapter();
        try {
            // The first photo appears at once, before any generated frame is ready; a failure here
            // is only logged.
            glide.load(application.getSelectedImages().get(0).imagePath).into(ivPreview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setTheme also reaches play(), either at once or from its music thread; since play()
        // clears pending ticks before posting, only one tick chain runs.
        setTheme();
        playbackRunnable.play();


    }

    /**
     * Wires four horizontal lists: themes, the reorderable photo strip, frames, and the built-in
     * music buttons whose taps come back to onMusicClicked. Only the photo strip gets the drag
     * helper.
     */
    private void setUpThemeAdapter() {
        ThemesAdapter themesAdapter = new ThemesAdapter(this);
        LinearLayoutManager selectedImagesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvThemes.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        rvThemes.setItemAnimator(new DefaultItemAnimator());
        rvThemes.setAdapter(themesAdapter);

        imageEditAdapter = new ImageEditAdapter(this);
        rvSelectedImages.setLayoutManager(selectedImagesLayoutManager);
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImages.setAdapter(imageEditAdapter);

        // Dragging photos goes through ReorderTouchCallback, which swaps adapter items and records
        // the earliest moved position in min_pos.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(rvSelectedImages);


        FrameAdapter frameAdapter = new FrameAdapter(this, 0);
        rvFrame.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        rvFrame.setItemAnimator(new DefaultItemAnimator());
        rvFrame.setAdapter(frameAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvmusic.setLayoutManager(layoutManager);
        ButtonsAdapter_recycler buttonsAdapter = new ButtonsAdapter_recycler(this,
                Resource_Class.musicButtons, Resource_Class.musicButtonLabels,
                com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio.Temp_values.FrameType.STICKERS,
                0);
        rvmusic.setAdapter(buttonsAdapter);

    }

    /**
     * Every tab button, the preview tap area and the back and edit-mode buttons route to onClick;
     * the playback seek bar reports to this activity's seek callbacks.
     */
    private void addListner() {
        findViewById(R.id.ibApplyTheme).setOnClickListener(this);
        findViewById(R.id.ibApplyFrame).setOnClickListener(this);
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddSticker).setOnClickListener(this);
        findViewById(R.id.ibAddText).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibEditMode).setOnClickListener(this);
        imageEditAdapter.setOnItemClickListner(new ImageEditClickListener());
    }

    /**
     * The tick loop: each run draws one frame through displayImage and, unless paused, posts
     * itself again after Math.round(seconds * 50) ms, so 2 s per image gives a 100 ms tick. The
     * paused flag decides whether a tick posts the next one.
     */
    class PlaybackRunnable implements Runnable {
        ArrayList<ImageData> images = new ArrayList<>();
        boolean paused = false;

        @Override
        public void run() {
            displayImage();
            // pause() leaves an already posted tick in the queue; that tick still draws one frame
            // and then, seeing paused, posts no further tick.
            if (!paused) {
                handler.postDelayed(playbackRunnable, Math.round(seconds * 50));
            }
        }

        public boolean isPause() {
            return paused;
        }

        public void play() {
            paused = false;
            playMusic();
            // One chain of ticks, however often play() is called.
            handler.removeCallbacks(playbackRunnable);
            handler.postDelayed(playbackRunnable, Math.round(seconds * 50));

            // The play/pause icon fades out over 500 ms and is hidden when the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new FadeOutListener());
            ivPlayPause.startAnimation(alphaAnimation);

            // llEdit is hidden only by the edit-mode button; resuming playback brings the panel
            // back, leaves edit mode and, if the image service had finished, starts it again with
            // min_pos reset to 10000 so frames are rebuilt for the current theme.
            if (llEdit.getVisibility() != View.VISIBLE) {
                llEdit.setVisibility(View.VISIBLE);
                application.isEditModeEnable = false;
                if (Create_Images_Service.isImageComplete) {
                    application.min_pos = 10000;
                    Intent serviceIntent = new Intent(getApplicationContext(), Create_Images_Service.class);
                    serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
                    startService(serviceIntent);
                }
            }
        }

        /**
         * Stops rescheduling and music and fades the play/pause icon back in over 500 ms; the
         * final opacity stays because of fillAfter.
         */
        public void pause() {
            paused = true;
            pauseMusic();

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            ivPlayPause.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new FadeInListener());
        }

        /**
         * Rewinds to frame 0 and rebuilds the player, since a stopped MediaPlayer must be prepared
         * again before it can restart and reinitMusic replaces it with a fresh one. The loop stays
         * paused until play() is called.
         */
        public void stop() {
            pause();
            currentFrame = 0;
            if (mPlayer != null) mPlayer.stop();
            reinitMusic();
            seekBar.setProgress(currentFrame);
        }

        class FadeInListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        class FadeOutListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }
    }


    /**
     * Receives each decoded frame from Glide and puts it in the preview; a new target is made for
     * every frame.
     */
    class PreviewImageTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            ivPreview.setImageBitmap(bitmap);
        }
    }

    /**
     * Draws one frame per tick or seek. At the end it rewinds and stops; otherwise it hides the
     * loader once playback has moved past frame 0 and starts the music at that point, so sound
     * waits for the first frame.
     */
    private synchronized void displayImage() {
        try {
            if (currentFrame >= seekBar.getMax()) {
                currentFrame = 0;
                playbackRunnable.stop();
            } else {
                if (currentFrame > 0 && flLoader.getVisibility() == View.VISIBLE) {
                    flLoader.setVisibility(View.GONE);
                    if (mPlayer != null) {
                        if (!mPlayer.isPlaying()) {
                            mPlayer.start();
                        }
                    }
                }
                // Secondary progress marks how many frames the image service has produced so far;
                // a frame is drawn and currentFrame advanced only while progress is behind it.
                // With 40 frames ready and progress at 40, ticks draw nothing until the service
                // adds more.
                seekBar.setSecondaryProgress(application.videoImages.size());
                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                    // The modulo keeps the index inside videoImages, and the time-based signature
                    // makes Glide load the file again instead of reusing a cached bitmap for the
                    // same path.
                    currentFrame %= application.videoImages.size();
                    glide.load(application.videoImages.get(currentFrame)).asBitmap()
                            .signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new PreviewImageTarget());

                    currentFrame++;
                    // During a user drag the bar already shows the dragged position, so it is not
                    // overwritten here.
                    if (!tracking) {
                        seekBar.setProgress(currentFrame);
                    }
                    // Elapsed time is frames / 30 times seconds per image: frame 45 at 2 s gives
                    // (int) 3.0 = 3, shown as 00:03.
                    int timerSec = (int) ((currentFrame / 30f) * seconds);
                    tvTime.setText(String.format("%02d:%02d", timerSec / 60, timerSec % 60));

                    int durationSec = (int) (seconds * (selectedImages.size() - 1));
                    tvEndTime.setText(String.format("%02d:%02d", durationSec / 60, durationSec % 60));


                }
            }

        } catch (Exception e) {
            // Any failure is absorbed and the Glide request manager recreated, so the next tick
            // tries again.
            glide = Glide.with(this);
        }
    }

    /**
     * Hides the keyboard for the text dialog; textInput must have been set by opening that dialog
     * first.
     */
    public void closekeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

    }

    /**
     * Forces the keyboard up so the dialog's field can be typed into straight away.
     */
    public void showkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);


    }

    @Override
    public void onClick(View v) {
        // Dispatches every tab and control tap. Most tab cases follow one pattern: highlight their
        // own button, dim the rest, show their own panel, hide the others and deselect both
        // sticker layers.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.video_clicker:
                // A tap on the preview toggles playback; either way both sticker layers are
                // deselected.
                if (playbackRunnable.isPause()) {
                    playbackRunnable.play();
                    if (stickerView != null) {
                        stickerView.setLocked(false);
                        stickerView.disable();
                    }
                    if (stickerView_text != null) {
                        stickerView_text.setLocked(false);
                        stickerView_text.disable();
                    }
                } else {
                    playbackRunnable.pause();
                    if (stickerView != null) {
                        stickerView.setLocked(false);
                        stickerView.disable();
                    }
                    if (stickerView_text != null) {
                        stickerView_text.setLocked(false);
                        stickerView_text.disable();
                    }
                }

                break;

            // Edit mode hides the tab bar and every panel and pauses; play() brings them back when
            // playback resumes.
            case R.id.ibEditMode:
                llEdit.setVisibility(View.GONE);
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                flLoader.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                application.isEditModeEnable = true;

                playbackRunnable.pause();
                break;
            case R.id.ibAddSticker:


                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_red);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces1);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(getResources().getColor(R.color.textcolor));
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(Color.WHITE);

                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }

                if (SplashScreenActivity.interstitial != null)
                {
                    // With an interstitial present, the sticker picker opens from this listener
                    // once the ad is closed.
                    SplashScreenActivity.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intent = new Intent(Video_preview_activity.this, Sticker_Selection.class);
                            startActivityForResult(intent, STICKERS_RESULT);
                        }
                    });

                }
                else
                {
                    Intent intent = new Intent(this, Sticker_Selection.class);
                    startActivityForResult(intent, STICKERS_RESULT);
                }

                // The ad is shown either before the timer has completed with no ads shown yet, or
                // after it has completed once at least one ad was shown. An interstitial that is
                // not loaded opens the picker directly; without one, the branch above opened it.
                if ((!SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount == 0)
                        || SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount > 0) {


                    if (SplashScreenActivity.interstitial != null) {
                        if (SplashScreenActivity.interstitial.isLoaded())
                            SplashScreenActivity.interstitial.show();
                        else {
                            Intent intent = new Intent(this, Sticker_Selection.class);
                            startActivityForResult(intent, STICKERS_RESULT);
                        }
                    }
                } else if (SplashScreenActivity.interstitial != null) {
                    Intent intent = new Intent(this, Sticker_Selection.class);
                    startActivityForResult(intent, STICKERS_RESULT);
                }

                break;
            case R.id.ibAddText:
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_red);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp1);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(Color.WHITE);
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));

                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
                // The text dialog cannot be dismissed by back or an outside touch; only its cancel
                // and done buttons close it.
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                dialog.setContentView(R.layout.custom_dialog_text);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
                textInput = dialog.findViewById(R.id.edittext_dialog);
                showkeyboard();
                dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closekeyboard();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.donetext_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input keeps the dialog open with a toast; otherwise the keyboard
                        // closes, the dialog goes and, after a 200 ms pause on the UI thread, the
                        // sticker is built.
                        if (textInput.getText().toString().equals("")) {
                            Toast.makeText(Video_preview_activity.this, "Fields are empty...", Toast.LENGTH_LONG).show();
                        } else {
                            closekeyboard();
                            dialog.dismiss();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            textForSticker = textInput.getText().toString();
                            // A new text sticker starts with the first font, in white and centred.
                            // It then becomes selectedTextSticker, so the font and colour controls act on it.
                            newTextSticker = new TextSticker(Video_preview_activity.this);
                            newTextSticker.setText(textForSticker);
                            newTextSticker.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/f1.ttf"));
                            newTextSticker.setTextColor(Color.WHITE);
                            newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            newTextSticker.resizeText();
                            stickerView_text.setConstrained(true);
                            stickerView_text.addSticker(newTextSticker);
                            // The view's current sticker becomes the selection when it is a
                            // TextSticker; otherwise the previous selection stays.
                            addedSticker=stickerView_text.getCurrentSticker();
                            if(addedSticker instanceof TextSticker)
                            {
                                selectedTextSticker=(TextSticker)addedSticker;

                            }

                            textLayout.setVisibility(View.VISIBLE);
                            textScroll.setVisibility(View.VISIBLE);

                        }
                    }
                });
                dialog.show();

                break;
            case R.id.ibApplyTheme:
                // Theme choices come from ThemesAdapter in rvThemes; this case only reveals that
                // list and updates the tabs.
                rvThemes.setVisibility(View.VISIBLE);
                rvFrame.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                applyThemeButton.setBackgroundResource(R.drawable.background_button_red);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                themeIcon.setImageResource(R.drawable.ic_animation1);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(Color.WHITE);
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(getResources().getColor(R.color.textcolor));
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }


                break;
            case R.id.ibApplyFrame:
                // Frame choices come from FrameAdapter in rvFrame; this case only reveals that
                // list and updates the tabs.
                rvFrame.setVisibility(View.VISIBLE);
                rvThemes.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_red);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);
                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames1);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(Color.WHITE);
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(getResources().getColor(R.color.textcolor));
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }

                break;


            case R.id.ibAddDuration:
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_red);
                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
                timeIcon.setImageResource(R.drawable.ic_time1);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(getResources().getColor(R.color.textcolor));
                textLabel.setTextColor(getResources().getColor(R.color.textcolor));
                timeLabel.setTextColor(Color.WHITE);
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                // title_layout is the panel shown for the duration tab, and only this case makes
                // it visible.
                title_layout.setVisibility(View.VISIBLE);
                rvmusic.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                sdcard_music.setVisibility(View.GONE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
                break;

            case R.id.ibAddImages:
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_red);
                addMusicButton.setBackgroundResource(R.drawable.background_button_black2);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);

                sdcard_music.setVisibility(View.GONE);
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                flLoader.setVisibility(View.GONE);
                rvmusic.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                // Before the arrange screen opens, isBreak and edit mode are set and the current
                // list is copied into savedImages, so the request 102 result can tell whether
                // photos were removed or reordered.
                MyApplication.isBreak = true;
                application.isEditModeEnable = true;
                savedImages.clear();
                savedImages.addAll(selectedImages);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }
                // The arrange screen edits the chosen photos and returns with request 102.
                ArrayList<String> paths = new ArrayList<>();
                for (ImageData imageData : selectedImages) {
                    paths.add(imageData.imagePath);
                }
                startActivityForResult(new Intent(this, GridBitmaps_Activity.class).putStringArrayListExtra("values", paths), 102);
                break;
            case R.id.ibAddMusic:
                applyThemeButton.setBackgroundResource(R.drawable.background_button_black2);
                applyFrameButton.setBackgroundResource(R.drawable.background_button_black2);
                addImagesButton.setBackgroundResource(R.drawable.background_button_black2);
                addMusicButton.setBackgroundResource(R.drawable.background_button_red);
                addStickerButton.setBackgroundResource(R.drawable.background_button_black2);
                addTextButton.setBackgroundResource(R.drawable.background_button_black2);
                addDurationButton.setBackgroundResource(R.drawable.background_button_black2);
                themeIcon.setImageResource(R.drawable.ic_animation);
                frameIcon.setImageResource(R.drawable.ic_frames);
                musicIcon.setImageResource(R.drawable.ic_music1);
                textIcon.setImageResource(R.drawable.ic_text_fields_black_24dp);
                timeIcon.setImageResource(R.drawable.ic_time);
                stickerIcon.setImageResource(R.drawable.ic_tag_faces);
                themeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                frameLabel.setTextColor(getResources().getColor(R.color.textcolor));
                musicLabel.setTextColor(Color.WHITE);
                textLabel.setTextColor(getResources().getColor(R.color.textcolor));
                timeLabel.setTextColor(getResources().getColor(R.color.textcolor));
                stickerLabel.setTextColor(getResources().getColor(R.color.textcolor));
                // The music tab shows both the built-in track list and the entry that opens the
                // device music list.
                sdcard_music.setVisibility(View.VISIBLE);
                rvThemes.setVisibility(View.GONE);
                rvFrame.setVisibility(View.GONE);
                title_layout.setVisibility(View.GONE);
                flLoader.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                id = R.id.ibAddMusic;

                rvmusic.setVisibility(View.VISIBLE);
                if (stickerView != null) {
                    stickerView.setLocked(false);
                    stickerView.disable();
                }
                if (stickerView_text != null) {
                    stickerView_text.setLocked(false);
                    stickerView_text.disable();
                }


                break;

            default:
                break;
        }


    }


    /**
     * Opens the device music list with request 101, which onActivityResult handles.
     */
    private void loadSongSelection() {
        Intent intent = new Intent(this, SDcard_music_list_activity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Leaving the screen pauses ticks and music; the loop resumes only through play().
     */
    @Override
    protected void onPause() {
        super.onPause();
        playbackRunnable.pause();
    }

    /**
     * The player is released when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) mPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    // Crops the bitmap to the bounding box of its non-transparent pixels; null if all are transparent.
    Bitmap trimTransparent(Bitmap source) {
        // smallX and smallY start past the far edges and largeX and largeY at -1, so the first
        // opaque pixel sets all four.
        int smallX = source.getWidth();
        int smallY = source.getHeight();
        int largeX = -1;
        int largeY = -1;

        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // The alpha channel is the top byte of the ARGB int returned by getPixel.
                int alpha = (source.getPixel(x, y) >> 24) & 255;

                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < smallX) {
                        smallX = x;
                    }
                    if (x > largeX) {
                        largeX = x;
                    }
                    if (y < smallY) {
                        smallY = y;
                    }
                    if (y > largeY) {
                        largeY = y;
                    }
                }
            }
        }

        // Bounds still at their start values mean no opaque pixel was found. Example: opaque
        // pixels only between x 10 and 19 and y 5 and 7 give a 10 by 3 bitmap cut from (10, 5).
        if (largeX < smallX || largeY < smallY) return null;

        int newWidth = largeX - smallX + 1;
        int newHeight = largeY - smallY + 1;
        return Bitmap.createBitmap(source, smallX, smallY, newWidth, newHeight);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen ends edit mode, whichever request it answers.
        application.isEditModeEnable = false;
        if (requestCode == STICKERS_RESULT && resultCode == RESULT_OK) {
            // The result's position indexes Resource_Class.stickerImages. The extra is read only for
            // RESULT_OK, since a cancelled picker may return no data.
            int drawableResId = data.getIntExtra("sticker_position", 0);

            // The chosen sticker is trimmed to its visible pixels before being added, so its
            // handles fit the artwork; the static scales of 1.5 are set just before adding.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Resource_Class.stickerImages[drawableResId]);
            bitmap=  trimTransparent(bitmap);
            stickerView.setConstrained(true);
            StickerViewSticker.widthScale = 1.5f;
            StickerViewSticker.heightScale = 1.5f;
            stickerView.addSticker(new DrawableSticker(bitmap));
        }
        switch (requestCode) {

            // Request 101 from the device music list runs for any result code: the stored music is
            // treated as chosen, playback rewinds to frame 0 and the player is rebuilt before
            // playing.
            case 101:
                application.isFromSdCardAudio = true;
                currentFrame = 0;
                reinitMusic();
                playbackRunnable.play();

                break;
            case 102:
                // After the arrange screen, a removed or reordered photo stops the image service
                // and playback, and generation restarts one second later through
                // RestartImagesRunnable; otherwise generation restarts at once only when the
                // service had already finished.
                if (isNeedRestart()) {
                    stopService(new Intent(getApplicationContext(), Create_Images_Service.class));
                    playbackRunnable.stop();
                    seekBar.postDelayed(new RestartImagesRunnable(), 1000);


                } else {
                    if (Create_Images_Service.isImageComplete) {
                        MyApplication.isBreak = false;
                        application.videoImages.clear();
                        application.min_pos = 10000;
                        Intent serviceIntent = new Intent(getApplicationContext(), Create_Images_Service.class);
                        serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
                        startService(serviceIntent);
                        currentFrame = 0;
                        seekBar.setProgress(currentFrame);
                    }

                }
                // Seek bar max and end time follow the new photo count: 6 photos at 2.5 s give a
                // max of 150 and 2.5 * 5 = 12.5, cut to 12, shown as 00:12.
                selectedImages = application.getSelectedImages();
                int durationSec = (int) (seconds * (selectedImages.size() - 1));
                seekBar.setMax(30 * (application.getSelectedImages().size() - 1));
                tvEndTime.setText(String.format("%02d:%02d", durationSec / 60, durationSec % 60));

                break;
            case 103:
                // Request 103 stops playback, restarts generation when the service finished or is
                // no longer running, and then resizes the seek bar and end time for the current
                // photos.
                playbackRunnable.stop();
                if (Create_Images_Service.isImageComplete || !MyApplication.isMyServiceRunning(application, Create_Images_Service.class)) {
                    MyApplication.isBreak = false;
                    application.videoImages.clear();
                    application.min_pos = 10000;
                    Intent serviceIntent = new Intent(getApplicationContext(), Create_Images_Service.class);
                    serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
                    startService(serviceIntent);
                }
                currentFrame = 0;
                seekBar.setProgress(currentFrame);
                selectedImages = application.getSelectedImages();
                int durationSec1 = (int) (seconds * (selectedImages.size() - 1));
                seekBar.setMax(30 * (application.getSelectedImages().size() - 1));
                tvEndTime.setText(String.format("%02d:%02d", durationSec1 / 60, durationSec1 % 60));
                break;
            default:
                break;

        }
    }


    /**
     * Reports whether the photo list changed so that frames must be rebuilt from scratch, setting
     * isBreak when it did. Fewer photos than the snapshot counts as a change; otherwise each
     * snapshot position is compared by path, so [a,b,c] to [a,b,c,d] returns false and [a,c,b]
     * returns true at index 1. The size check first also keeps the loop within the current list.
     */
    private boolean isNeedRestart() {

        if (savedImages.size() > application.getSelectedImages().size()) {
            MyApplication.isBreak = true;
            return true;
        }
        for (int i = 0; i < savedImages.size(); i++) {
            if (!savedImages.get(i).imagePath.equals(application.getSelectedImages().get(i).imagePath)) {
                MyApplication.isBreak = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, including those displayImage makes, moves currentFrame; only a user drag
        // draws and seeks.
        currentFrame = progress;
        if (tracking) {
            try {
                // A drag is held within the frames generated so far: with 60 frames ready,
                // dragging to 90 sets the bar back to 60, and that setProgress call re-enters this
                // method with the clamped value.
                if (progress <= seekBar.getSecondaryProgress()) {
                    seekBar.setProgress(progress);
                } else {
                    seekBar.setProgress(seekBar.getSecondaryProgress());
                }
                displayImage();
                seekMediaPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                // Music position follows the frame: frame 90 at 2 s gives 6000 ms, and with a 5000
                // ms track the remainder 1000 ms is used, in step with the looping. The cast
                // applies before %, and a zero duration throws the ArithmeticException caught
                // here.
                mPlayer.seekTo((int) ((currentFrame / 30f) * seconds * 1000) % mPlayer.getDuration());
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;

    }

    /**
     * Clears generated frames, stops playback, drops Glide's memory cache here and its disk cache
     * on a worker thread, removes temp files, shows the loader and restarts music and playback
     * through setTheme.
     */
    public void reset() {
        MyApplication.isBreak = false;
        application.videoImages.clear();
        handler.removeCallbacks(playbackRunnable);
        playbackRunnable.stop();

        // Glide clears its memory cache on the main thread and its disk cache off it, hence the
        // split with ClearDiskCacheThread.
        Glide.get(this).clearMemory();
        new ClearDiskCacheThread().start();
        FileUtils.deleteTempDir();
        glide = Glide.with(this);
        flLoader.setVisibility(View.VISIBLE);
        setTheme();
    }

    @Override
    public void onBackPressed() {


        // Cancels notification 1001, then runs Goback as if its positive button were pressed,
        // which finishes this activity before the default back handling.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1001);
        new Goback().onClick(null, DialogInterface.BUTTON_POSITIVE);
        super.onBackPressed();


    }

    /**
     * Leaves the preview: clears generated frames, sets isBreak and edit mode, snapshots the
     * selected photos, hides the loader and finishes the activity.
     */
    class Goback implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            application.videoImages.clear();
            MyApplication.isBreak = true;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1001);


            flLoader.setVisibility(View.GONE);
            MyApplication.isBreak = true;
            application.isEditModeEnable = true;
            savedImages.clear();
            savedImages.addAll(selectedImages);
            finish();
        }
    }

    class StayHere implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {


        }
    }


    /**
     * Picks the music before playback starts: a track already chosen from the device or the
     * built-in list is reused; otherwise DefaultMusicThread copies the default track off the UI
     * thread and then starts playback.
     */
    public void setTheme() {
        if (application.isFromSdCardAudio) {
            reinitMusic();
            playbackRunnable.play();
            return;
        }
        Thread audioThread = new DefaultMusicThread();
        audioThread.start();

    }


    /**
     * Runs once the image service reports 100 after a save request. The frame and sticker overlay
     * is captured only when a frame is set (anything but -1) or a sticker exists; otherwise
     * frame_sticker_pic stays null from onCreate.
     */
    private void loadProgress() {
        if (application.getFrame() != -1 || stickerView.getStickerCount() != 0 || stickerView_text.getStickerCount() != 0) {
            if (stickerView.getStickerCount() > 0) {
                // Sticker handles are hidden before the drawing cache is built, so they do not
                // appear in the captured overlay.
                stickerView.disable();
            }
            if (stickerView_text.getStickerCount() > 0) {
                stickerView_text.disable();
            }
            captureRelativeLayout.setDrawingCacheEnabled(true);
            captureRelativeLayout.buildDrawingCache(true);
            // The capture is scaled to the video width and height so it lines up with the rendered
            // frames.
            MyApplication.frame_sticker_pic = Bitmap.createScaledBitmap(captureRelativeLayout.getDrawingCache(), MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, true);

        }
        try {
            startService(new Intent(this, Create_video_audio_Service.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Stickers are cleared after the capture, then the progress screen opens as a new task and
        // this activity finishes.
        stickerView.removeAllStickers();
        stickerView_text.removeAllStickers();

        Intent intent = new Intent(this, ProgressActivity.class);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public int getFrame() {
        return application.getFrame();
    }

    /**
     * id is a drawable resource, or -1 for no frame; the application keeps the choice so getFrame
     * and loadProgress can read it.
     */
    public void setFrame(int id) {
        frameResource = id;
        if (id == -1) {
            ivFrame.setImageDrawable(null);
        } else {
            ivFrame.setImageResource(id);

        }
        application.setFrame(id);
    }


    /**
     * Restarts frame generation for the current theme; in the request 102 path it is posted one
     * second after stopService.
     */
    class RestartImagesRunnable implements Runnable {

        @Override
        public void run() {
            MyApplication.isBreak = false;
            application.videoImages.clear();
            application.min_pos = 10000;
            Intent serviceIntent = new Intent(getApplicationContext(), Create_Images_Service.class);
            serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
            startService(serviceIntent);
        }
    }


    /**
     * Any tap in the photo strip resizes the seek bar to 30 frames per transition for the current
     * photo count.
     */
    class ImageEditClickListener implements OnItemClickListner<Object> {

        @Override
        public void onItemClick(View view, Object data) {
            seekBar.setMax(30 * (selectedImages.size() - 1));
        }
    }

    /**
     * Drag-only reordering in all four directions; the swipe flags are zero, so the empty swipe
     * callbacks are not used.
     */
    class ReorderTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.START | ItemTouchHelper.UP |
                    ItemTouchHelper.DOWN | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Every move is accepted here; the swap itself happens in onMoved.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            imageEditAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // min_pos keeps the smallest position touched since it was last reset to 10000: moving
            // 3 to 2 and then 5 to 6 leaves 2.
            application.min_pos = Math.min(application.min_pos, Math.min(fromPos, toPos));
        }
    }

    class ClearDiskCacheThread extends Thread {
        @Override
        public void run() {
            Glide.get(Video_preview_activity.this).clearDiskCache();
        }
    }

    /**
     * Copies the default happymood track to temp.mp3, stores its path as the music data and fills
     * the duration when the prepared callback runs. Music and playback are then started on the UI
     * thread, also after a failure, since the exception is caught before that step.
     */
    class DefaultMusicThread extends Thread {
        @Override
        public void run() {

            try {
                FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
                File tempMusic = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp3");
                if (tempMusic.exists()) {
                    FileUtils.deleteFile(tempMusic);
                }
                InputStream inputStream = getResources().openRawResource(R.raw.happymood);
                FileOutputStream fileOutputStream = new FileOutputStream(tempMusic);
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data)) > 0) {
                    fileOutputStream.write(data, 0, nRead);
                }
                inputStream.close();
                fileOutputStream.close();
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(tempMusic.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                MusicData musicData = new MusicData();
                try {
                    musicData.track_data = tempMusic.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Registered before prepare, so the prepared event always finds it.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        musicData.track_duration = mp.getDuration();
                        mp.stop();
                        mp.release();
                    }
                });
                player.prepare();
                musicData.track_Title = "temp";
                application.setMusicData(musicData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new StartPlaybackRunnable());


        }

        /**
         * reinitMusic and play() touch views and the UI handler, so they run on the main thread.
         */
        class StartPlaybackRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    reinitMusic();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                playbackRunnable.play();

            }
        }
    }

    /**
     * Shows a saving dialog, then on the UI thread marks the save as requested and either waits
     * behind a frames dialog or, when frames are already complete, goes straight to
     * onImageProgress(100) and on to loadProgress.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveVideoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            savingDialog = new ProgressDialog(Video_preview_activity.this, R.style.MyTheme);
            savingDialog.setMessage("Saving video..");
            savingDialog.setCancelable(false);
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                saveRequested = 1;
                framesDialog = new ProgressDialog(Video_preview_activity.this, R.style.MyTheme);
                // Below 100 the frames dialog stays up until the image service reports 100 through
                // onImageProgress, which dismisses it.
                if (Create_Images_Service.imageProgress < 100) {
                    framesDialog.setMessage("Creating Frames");
                    framesDialog.setCancelable(false);
                    framesDialog.show();
                } else if (Create_Images_Service.imageProgress == 100) {
                    onImageProgress(Create_Images_Service.imageProgress);
                }
            } catch (Exception e) {
            }
            // The saving dialog is closed last, after the hand-off above has started.
            if (savingDialog.isShowing()) {
                savingDialog.dismiss();
            }
        }

    }
}
