/*
 * Narrows the base adapter's highlight by comparing the tab shown in this list with the section
 * the player reports as playing, and replaces its colours from a theme. Each setter calls
 * notifyDataSetChanged so the rows are rebuilt with the new state.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;

/**
 * The movie player's list: the movie, or its extras, in the colours of the movie's theme. The
 * playing row is highlighted only in the section (movie 0, extras 1) the player plays from.
 */
public class AdvancedVideoPlayerMoviesExtrasAdapter extends AdvancedVideoPlayerAdapter {

    public static class EpisodesViewHolder extends AvpViewHolder {
        public EpisodesViewHolder(View view) {
            super(view);
        }
    }

    private boolean movieTabSelected = true;
    /**
     * 0 for the movie, 1 for extras; starts at 0.
     */
    private int whichSectionIsInPlayingMode;

    public AdvancedVideoPlayerMoviesExtrasAdapter(Context context) {
        this(context, false);
    }

    public AdvancedVideoPlayerMoviesExtrasAdapter(Context context, boolean isExtras) {
        super(context);
        isViewExtras = isExtras;
    }

    public void setMovieTabSelected(boolean movieTabSelected) {
        this.movieTabSelected = movieTabSelected;
        notifyDataSetChanged();
    }

    public void setWhichSectionIsInPlayingMode(int section) {
        whichSectionIsInPlayingMode = section;
        notifyDataSetChanged();
    }

    public void setMovieTheme(MovieThemeInfo theme) {
        if (theme == null) return;
        // An empty theme value leaves the colour already set, so the defaults or an earlier theme
        // stay.
        if (!TextUtils.isEmpty(theme.getRec_and_extra_bg_color())) rowColor = Color.parseColor(theme.getRec_and_extra_bg_color());
        if (!TextUtils.isEmpty(theme.getSelected_tab_color())) highlightedColor = Color.parseColor(theme.getSelected_tab_color());
        if (!TextUtils.isEmpty(theme.getTitle_color())) textColor = Color.parseColor(theme.getTitle_color());
        notifyDataSetChanged();
    }

    @Override
    protected boolean isPlayingSection() {
        // Example: an extras list (isViewExtras true) gives 1, so its playing row is highlighted
        // only after setWhichSectionIsInPlayingMode(1).
        int shown = movieTabSelected && !isViewExtras ? 0 : 1;
        return shown == whichSectionIsInPlayingMode;
    }
}
