/*
 * Backs a RecyclerView with one list in which album items and a single null entry share positions,
 * and the view type is read from whether the entry is null. Pages arrive through updateList, and
 * the spinner is appended and taken away around each load. The pagination object is only stored
 * here, for the caller to read back when it asks for the next page.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums an audio search found, page after page; while the next page loads the last row is a
 * spinner (addLoader). A tap on an album goes to the listener with its position.
 */
public class AapSearchAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which album was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * View types returned by getItemViewType: a null entry maps to TYPE_LOADER, anything else to
     * TYPE_ALBUM.
     */
    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_LOADER = 1;

    private final Activity activity;
    /** the albums, and null for the spinner row */
    private final List<Object> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private OnItemClickListener itemClickListener;

    public AapSearchAlbumAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<Object> getItems() {
        return items;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /** Adds a page of albums. */
    public void updateList(List<NewsFeedItem> albums) {
        items.addAll(albums);
        notifyDataSetChanged();
    }

    /** The spinner row at the end, while the next page loads. */
    public void addLoader() {
        // A null at the end means the spinner is already there, so repeated calls leave at most
        // one; an empty list still gets it.
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeLoader() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            // After the removal, items.size() equals the removed index: with 10 albums and the
            // spinner, index 10 is removed and position 10 is reported.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_LOADER : TYPE_ALBUM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADER) {
            // RecyclerView.ViewHolder is abstract, so the spinner row uses an empty anonymous
            // subclass around a ProgressBar.
            return new RecyclerView.ViewHolder(new ProgressBar(activity)) {
            };
        }
        return new ShowRowHolder(LayoutInflater.from(activity).inflate(R.layout.item_show, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The spinner row has nothing to bind.
        if (!(holder instanceof ShowRowHolder)) {
            return;
        }
        ((ShowRowHolder) holder).bind((NewsFeedItem) items.get(position));
        ((android.widget.TextView) holder.itemView.findViewById(R.id.tv_show_title)).setTextColor(
                activity.getResources().getColor(R.color.feeds_card_text));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is tapped rather than captured at bind, since
            // inserts and the spinner's removal shift rows; NO_POSITION means the row is leaving
            // the list.
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
