/*
 * Lists every theme as a thumbnail row in a RecyclerView and switches the slideshow's theme on a
 * tap. The current theme is held in the static MyApplication.selectedTheme. Binding reads it to
 * set each check box. A tap writes it, asks the activity to reset, and starts
 * Create_Images_Service with the new theme. Only the two rows whose check state changes are
 * rebound.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.R;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.MyApplication;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.THEMES;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.service.Create_Images_Service;
import com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker.video_maker.video_creation.Video_preview_activity;
import com.bumptech.glide.Glide;

/**
 * The preview's theme row: one item per THEMES value, with its picture and name. Picking another
 * theme makes it current and makes the frames anew with its effects; the current one is checked.
 */
public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.Holder> {

    /**
     * Taken from THEMES.values(), so a theme's index here equals its ordinal(); the click handler
     * relies on this to find the row that was checked before.
     */
    private THEMES[] themes = THEMES.values();
    Video_preview_activity activity;
    private MyApplication application;
    private LayoutInflater inflater;

    public ThemesAdapter(Video_preview_activity activity) {
        this.activity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }

    public THEMES getItem(int i) {
        return themes[i];
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final THEMES theme = getItem(position);

        holder.tvThemeName.setText(theme.getName());
        // Glide is given the application rather than the activity, so the load follows the
        // application's lifecycle instead of the screen's.
        Glide.with(application).load(theme.getThemeDrawable()).into(holder.ivThumb);
        holder.ivThumb.setContentDescription("Theme " + theme.getName());
        // The current theme lives in the application, so the check state is read from it on
        // every bind.
        holder.checkBox.setChecked(theme == MyApplication.selectedTheme);

        // position is captured at bind; the theme array is never replaced, so it stays this row's
        // position.
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current theme does nothing, so its frames are kept.
                if (theme != MyApplication.selectedTheme) {
                    // Read before selectedTheme is overwritten, and since ordinal() matches the
                    // array index this is the previously checked row; with the third theme current
                    // and the first tapped, rows 2 and 0 are rebound.
                    int lastPos = MyApplication.selectedTheme.ordinal();
                    // A running frame service sees the theme change and stops; the frames made
                    // so far are thrown away by reset().
                    MyApplication.selectedTheme = theme;
                    activity.reset();
                    // The service is started only after reset(), and gets the theme through
                    // EXTRA_SELECTED_THEME from application.getCurrentTheme().
                    Intent serviceIntent = new Intent(activity.getApplicationContext(), Create_Images_Service.class);
                    serviceIntent.putExtra(Create_Images_Service.EXTRA_SELECTED_THEME, application.getCurrentTheme());
                    activity.startService(serviceIntent);

                    // Rebinding the previous and the new row moves the check mark.
                    notifyItemChanged(lastPos);
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewGroup is still
        // passed so the layout's parameters are read against it.
        return new Holder(inflater.inflate(R.layout.videomaker_theme_items, viewGroup, false));
    }

    /**
     * Looks up the row's views once so later binds don't search the layout again; taps go to
     * clickableView, while checkBox is only set from onBindViewHolder and never listened to.
     */
    class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private TextView tvThemeName;
        private View clickableView;
        CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvThemeName = itemView.findViewById(R.id.tvThemeName);
            clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
