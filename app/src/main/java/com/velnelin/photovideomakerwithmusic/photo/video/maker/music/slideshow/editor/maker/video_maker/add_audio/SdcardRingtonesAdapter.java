/*
 * Feeds an AdapterView with device tracks and previews them in one MediaPlayer supplied by the
 * caller. The full list stays as given, while shownTracks holds the rows that match the last
 * filter; positions refer to shownTracks. The field playing names the one track being previewed.
 * Every change to it is followed by notifyDataSetChanged, so each row redraws its play or pause
 * icon.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.add_audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.data.MusicData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of device tracks, each with its title and a play control. The control plays a preview of
 * its track in the shared MediaPlayer, or stops it when that track is already playing.
 */
public class SdcardRingtonesAdapter extends BaseAdapter {
    /**
     * The caller's list, kept by reference and never changed here; every filter starts again from
     * it.
     */
    private final ArrayList<MusicData> allTracks;
    private final List<MusicData> shownTracks;
    private final MediaPlayer mediaPlayer;
    private final LayoutInflater inflater;
    /** The track whose preview is playing, or null. */
    private MusicData playing;

    public SdcardRingtonesAdapter(ArrayList<MusicData> musicData, MediaPlayer mediaPlayer, Activity activity) {
        this.allTracks = musicData;
        // A separate copy, so filter can clear and refill it without touching allTracks.
        this.shownTracks = new ArrayList<>(musicData);
        this.mediaPlayer = mediaPlayer;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return shownTracks.size();
    }

    @Override
    public MusicData getItem(int position) {
        return shownTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The media store id rather than the position, so an id stays with its track across
        // filtering.
        return shownTracks.get(position).track_Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so everything below, the click listener too, is set again on each
            // call for the track now at this position.
            convertView = inflater.inflate(R.layout.sdcard_ringtone_row, parent, false);
        }
        final MusicData track = shownTracks.get(position);
        ((TextView) convertView.findViewById(R.id.ringtone_title)).setText(track.track_Title);
        ImageView play = convertView.findViewById(R.id.ringtone_play);
        // Compared by reference with playing, so only the very object startPlaying received shows
        // pause.
        play.setImageResource(track == playing ? R.drawable.pause : R.drawable.play);
        play.setContentDescription((track == playing ? "Stop " : "Play ") + track.track_Title);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (track == playing) {
                    stopPlaying();
                } else {
                    startPlaying(track);
                }
            }
        });
        return convertView;
    }

    /**
     * Shows only the tracks whose title contains the text, ignoring case; an empty text shows all.
     * Returns the list now shown, which row positions index.
     */
    public List<MusicData> filter(String text) {
        // text must not be null. Both sides use the default locale's lower case, so "Love" finds
        // "Lovely Day" and "MY LOVE".
        String query = text.toLowerCase(Locale.getDefault());
        shownTracks.clear();
        for (MusicData track : allTracks) {
            if (query.isEmpty() || track.track_Title.toLowerCase(Locale.getDefault()).contains(query)) {
                shownTracks.add(track);
            }
        }
        notifyDataSetChanged();
        // This is the adapter's own list, not a copy, so the caller sees later filters in it too.
        return shownTracks;
    }

    /**
     * Ends any preview and shows every row's play control again.
     */
    public void stopPlaying() {
        // The icon state is cleared before the player is reset; reset() also stops whatever was
        // playing.
        playing = null;
        notifyDataSetChanged();
        mediaPlayer.reset();
    }

    private void startPlaying(MusicData track) {
        try {
            // reset() returns the player to its idle state, the only state in which setDataSource
            // is allowed, whatever the last preview left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(track.track_data);
            // prepare() is synchronous: it returns only once the file is ready, on the calling
            // thread.
            mediaPlayer.prepare();
            // Set on every start; when a preview ends by itself, its row goes back to the play
            // icon.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = null;
                    notifyDataSetChanged();
                }
            });
            mediaPlayer.start();
            // Set only after start() returns, so a file that fails to open never shows pause.
            playing = track;
        } catch (IOException e) {
            e.printStackTrace();
            playing = null;
        }
        // Runs on both paths, so a failed start also refreshes the icons.
        notifyDataSetChanged();
    }
}
