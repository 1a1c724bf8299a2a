/*
 * Keeps the songs in a list and the loader only as a flag, so the loader's position is always
 * items.size() and it counts once in getItemCount. Download progress is kept per item id in a map
 * apart from the items and read back at bind, so updateDownloading can refresh a single row. The
 * three constructor flags switch the playing mark, the progress bar and the more-options button on
 * or off for the whole list.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The songs of an album, playlist or search: name, length, download progress and a more-options
 * button per row, the playing song marked, and a loading row at the end while the next page comes.
 * A tap on a row or its more-options button goes to the OnItemClickListener with the view tapped.
 */
public class AudioPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int TYPE_SONG = 0, TYPE_LOADER = 1;

    private final Context context;
    private final boolean showPlaying, showDownloads, showMoreOptions;
    private final List<NewsFeedItem> items = new ArrayList<>();
    /**
     * Last reported percent per item id; rows with no entry show 0.
     */
    private final Map<String, Integer> downloadPercents = new HashMap<>();
    private OnItemClickListener itemClickListener;
    private NewsFeedPagination pagination;
    private boolean loaderShown;
    /**
     * -1 marks no song as playing, since no position matches it.
     */
    private int playingPosition = -1;

    public AudioPlayerAdapter(Context context, boolean showPlaying, boolean showDownloads, boolean showMoreOptions) {
        this.context = context;
        this.showPlaying = showPlaying;
        this.showDownloads = showDownloads;
        this.showMoreOptions = showMoreOptions;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public List<NewsFeedItem> getItems() {
        return items;
    }

    public NewsFeedItem getItem(int position) {
        return items.get(position);
    }

    public void updateList(List<NewsFeedItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addLoader() {
        // The flag makes a second call do nothing, so at most one loader row exists.
        if (!loaderShown) {
            loaderShown = true;
            // The loader takes the slot right after the last song, index items.size().
            notifyItemInserted(items.size());
        }
    }

    public void removeLoader() {
        if (loaderShown) {
            loaderShown = false;
            // items is unchanged here, so items.size() is still the loader's index.
            notifyItemRemoved(items.size());
        }
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        notifyDataSetChanged();
    }

    /** Shows the download state of the row holding this card. */
    public void updateDownloading(NewsFeedItem item, int percent, boolean isDownloading) {
        for (int i = 0; i < items.size(); i++) {
            NewsFeedItem row = items.get(i);
            // Rows are matched by id, not by object, so a different instance of the same card
            // still updates its row; only the first match changes.
            if (row.getId() != null && row.getId().equals(item.getId())) {
                // Example: percent 40 while downloading shows progress; percent 100 ends the
                // download state and marks the file as present.
                row.setIsDownloading(isDownloading && percent < 100);
                row.isExistingFile = percent >= 100;
                downloadPercents.put(row.getId(), percent);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (loaderShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the songs can only be the loader's.
        return position < items.size() ? TYPE_SONG : TYPE_LOADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADER) {
            return new RecyclerView.ViewHolder(new ProgressBar(context)) {
            };
        }
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.row_audio_player_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SongHolder)) return;
        SongHolder h = (SongHolder) holder;
        NewsFeedItem item = items.get(position);
        h.name.setText(item.getContent() != null ? item.getContent().getName() : "");
        int seconds = item.getContent() != null ? item.getContent().getDuration() : 0;
        // Example: 125 seconds gives 2:05; Locale.US keeps the digit format the same whatever the
        // device language.
        h.duration.setText(String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        // The playing song is marked through the row's selected state, and how that looks is left
        // to the row's layout.
        h.itemView.setSelected(showPlaying && position == playingPosition);
        h.progress.setVisibility(showDownloads && item.isDownloading() ? View.VISIBLE : View.GONE);
        Integer percent = downloadPercents.get(item.getId());
        // Every field is set on each bind, since recycled holders keep the previous song's state.
        h.progress.setProgress(percent != null ? percent : 0);
        h.moreOptions.setVisibility(showMoreOptions ? View.VISIBLE : View.GONE);
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, duration;
        final ProgressBar progress;
        final View moreOptions;

        SongHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_song_name);
            duration = view.findViewById(R.id.tv_song_duration);
            progress = view.findViewById(R.id.pb_song_download);
            moreOptions = view.findViewById(R.id.iv_more_options);
            view.setOnClickListener(this);
            // The row and the more-options button share this handler; the listener tells them
            // apart by the view passed.
            moreOptions.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position is read at tap time; NO_POSITION or an index past the songs is dropped.
            if (itemClickListener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }
}
