/*
 * Lists music found through the MediaStore in a ListView and lets the user narrow it with a search
 * box, preview tracks, and pick one. onCreate binds the views, fetches MyApplication and then
 * builds the list, the adapter, the listeners and a phone-state receiver in initRingtoneList. The
 * adapter shares one MediaPlayer with the activity, which resets it in onPause and releases it in
 * onDestroy. A row tap stores the chosen MusicData in MyApplication through selectTrack and closes
 * the screen, and every phone-state broadcast stops any running preview.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDcard_music_list_activity extends AppCompatActivity {

    /**
     * The receiver is registered in initRingtoneList and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    private ArrayList<MusicData> musicData;
    private ListView ringtoneListView;
    private MediaPlayer mediaPlayer;
    private SdcardRingtonesAdapter ringtonesAdapter;
    /**
     * This holds the last clicked ListView position, which selectTrack uses as an index into
     * either the full list or the filtered list.
     */
    private int pos;
    private MyApplication application;
    private EditText editText_search;
    private ImageView search_icon, back_arrow;
    private LinearLayout search_layout;
    /**
     * This stays null until the search text first changes; after that selectTrack reads the
     * clicked position from this list instead of musicData.
     */
    private List<MusicData> filteredMusicData;
    private RelativeLayout search_button_layout;

    @Override
    public void onBackPressed() {

        // With the search bar open, back clears the filter, stops the preview, drops focus and
        // hides the keyboard, and then closes the screen. Otherwise it only hides the keyboard
        // before the default back handling.
        if (search_layout.getVisibility() == View.VISIBLE) {
            search_button_layout.setVisibility(View.VISIBLE);
            search_layout.setVisibility(View.INVISIBLE);
            editText_search.setText("");
            ringtonesAdapter.filter("");

            try {
                ringtonesAdapter.stopPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }

            editText_search.setFocusable(false);
            editText_search.setFocusableInTouchMode(false);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(back_arrow.getWindowToken(), 0);
            finish();

        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(back_arrow.getWindowToken(), 0);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window runs fullscreen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.default_list_layout);

        initView();

        // This has to be set before any row click can reach selectTrack().
        this.application = MyApplication.getInstance();

        initRingtoneList();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden at start so the list, not the search box, is what the user sees
        // first.
        imm.hideSoftInputFromWindow(ringtoneListView.getRootView().getWindowToken(), 0);
    }

    private void initView() {
        editText_search = findViewById(R.id.editText_search);
        ringtoneListView = findViewById(R.id.listView);
        search_icon = findViewById(R.id.search_icon);
        back_arrow = findViewById(R.id.back_arrow);
        search_layout = findViewById(R.id.search_layout);
        search_button_layout = findViewById(R.id.search_button_layout);
    }

    private void initRingtoneList() {

        // The empty view is attached only on the first build, while musicData is still null.
        if (this.musicData == null) {
            this.ringtoneListView.setEmptyView(findViewById(R.id.empty_list_item));
        }
        this.musicData = getMusicFiles();
        // One MediaPlayer is shared with the adapter. It is reset in onPause and released in onDestroy.
        this.mediaPlayer = new MediaPlayer();
        this.ringtonesAdapter = new SdcardRingtonesAdapter(this.musicData, this.mediaPlayer, this);
        this.ringtoneListView.setAdapter(this.ringtonesAdapter);

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                search_button_layout.setVisibility(View.INVISIBLE);
                editText_search.setVisibility(View.VISIBLE);
                editText_search.setFocusable(true);
                editText_search.setFocusableInTouchMode(true);
                editText_search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the soft keyboard even though the search box gained focus by
                // code rather than by touch.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        this.editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The query is lowercased with the default locale before it is handed to the
                // adapter's filter.
                String text = editText_search.getText().toString().toLowerCase(Locale.getDefault());
                filteredMusicData = ringtonesAdapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        this.ringtoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                pos = position;
                selectTrack();
            }
        });

        // The branches for ringing and for any other call state both stop playback, so every
        // phone-state change ends a preview.
        final IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    try {
                        ringtonesAdapter.stopPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        ringtonesAdapter.stopPlaying();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        registerReceiver(this.receiver, intentFilter);
    }

    /**
     * The query reads external audio marked as music, sorted by title, and keeps only rows whose
     * path passes isAudioFile and whose duration is not zero. A null cursor yields an empty list.
     */
    private ArrayList<MusicData> getMusicFiles() {
        ArrayList<MusicData> arrayList = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = "title ASC";
        String selection = "is_music != 0";
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION}, selection, null, sortOrder);
        // Column indices are resolved once before the loop; the 0 fallbacks are used only when the
        // cursor is null, and then no row is read.
        int durationColumn = 0;
        int idColumn = cursor != null ? cursor.getColumnIndex(MediaStore.Audio.Media._ID) : 0;
        int titleColumn = cursor != null ? cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) : 0;
        int displayNameColumn = cursor != null ? cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME) : 0;
        int dataColumn = cursor != null ? cursor.getColumnIndex(MediaStore.Audio.Media.DATA) : 0;
        if (cursor != null) {
            durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (isAudioFile(path)) {
                    MusicData musicData = new MusicData();
                    musicData.track_Id = cursor.getLong(idColumn);
                    musicData.track_Title = cursor.getString(titleColumn);
                    musicData.track_data = path;
                    musicData.track_duration = cursor.getLong(durationColumn);
                    musicData.track_displayName = cursor.getString(displayNameColumn);
                    // A track reporting a duration of 0 ms is skipped even when its path matches.
                    if ((musicData.track_duration != 0)) {
                        arrayList.add(musicData);
                    }
                }
            }
            cursor.close();

        }
        return arrayList;
    }

    /**
     * A null or empty path is rejected. The suffix check is case-sensitive, so a path ending in
     * ".MP3" is not accepted.
     */
    private boolean isAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.endsWith(".mp3") || path.endsWith(".mp4");
    }

    /**
     * Leaving the foreground resets the shared player, which ends any preview; the adapter keeps
     * using it when the screen comes back.
     */
    protected void onPause() {
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * The player is released here and cannot be reused afterwards. The receiver registered in
     * initRingtoneList is removed so it stops getting broadcasts after the activity is gone.
     */
    protected void onDestroy() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar home button takes the same path as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The chosen track is stored in MyApplication for other screens to read. With a search active,
     * pos indexes the filtered list: for example, if the search shows two rows, pos 1 picks the
     * second filtered track rather than musicData.get(1).
     */
    private void selectTrack() {
        if (this.filteredMusicData == null) {
            this.application.setMusicData(this.musicData.get(this.pos));
        } else {
            this.application.setMusicData(this.filteredMusicData.get(this.pos));
        }
        // The preview is stopped before finish so it does not keep playing after the screen
        // closes.
        try {
            this.ringtonesAdapter.stopPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(back_arrow.getWindowToken(), 0);
        }
    }
}
