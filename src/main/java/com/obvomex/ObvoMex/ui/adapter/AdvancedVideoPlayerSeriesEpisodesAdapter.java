/*
 * Decides the highlight only from this list's own state: the row at the current position is
 * highlighted when the season tab is selected and the list holds no extras. Colours come from the
 * theme as in the movies adapter, and each setter refreshes the rows.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;

/**
 * The series player's list: the season's episodes, or the season's extras, in the colours of the
 * series' theme; the playing row is highlighted only on the episodes tab.
 */
public class AdvancedVideoPlayerSeriesEpisodesAdapter extends AdvancedVideoPlayerAdapter {

    public static class EpisodesViewHolder extends AvpViewHolder {
        public EpisodesViewHolder(View view) {
            super(view);
        }
    }

    private boolean seasonTabSelected = true;

    public AdvancedVideoPlayerSeriesEpisodesAdapter(Context context) {
        this(context, false);
    }

    public AdvancedVideoPlayerSeriesEpisodesAdapter(Context context, boolean isExtras) {
        super(context);
        isViewExtras = isExtras;
    }

    /**
     * The flag is read by isPlayingSection on the getView pass that notifyDataSetChanged triggers.
     */
    public void setMovieTabSelected(boolean seasonTabSelected) {
        this.seasonTabSelected = seasonTabSelected;
        notifyDataSetChanged();
    }

    public void setMovieTheme(MovieThemeInfo theme) {
        if (theme == null) return;
        // Empty theme values keep the colours already set.
        if (!TextUtils.isEmpty(theme.getRec_and_extra_bg_color())) rowColor = Color.parseColor(theme.getRec_and_extra_bg_color());
        if (!TextUtils.isEmpty(theme.getSelected_tab_color())) highlightedColor = Color.parseColor(theme.getSelected_tab_color());
        if (!TextUtils.isEmpty(theme.getTitle_color())) textColor = Color.parseColor(theme.getTitle_color());
        notifyDataSetChanged();
    }

    @Override
    protected boolean isPlayingSection() {
        // An extras list never highlights, whatever tab is selected.
        return seasonTabSelected && !isViewExtras;
    }
}
