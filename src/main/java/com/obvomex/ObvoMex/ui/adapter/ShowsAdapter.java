/*
 * Keeps the shows' cards in its own list, appended page by page through addAll, and binds each
 * card to a ShowRowHolder row. It tints the title with the theme colour when one is set. The
 * pagination is only stored for its caller. A click reports the card that was bound together with
 * the row's current position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;

import java.util.ArrayList;
import java.util.List;

/**
 * The movies (shows type 2) or series (1) of the shows list, page after page; a tap on a row goes
 * to the listener with the row's card.
 */
public class ShowsAdapter extends RecyclerView.Adapter<ShowRowHolder> {

    /** Told which show was tapped. */
    public interface OnClickListItemListener {
        void onClickItem(android.view.View view, int position, NewsFeedItem newsFeedItem);
    }

    private final int showsType;
    private final Activity activity;
    private final OnClickListItemListener listener;
    private final List<NewsFeedItem> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private MovieThemeInfo themeInfo;

    public ShowsAdapter(int showsType, Activity activity, OnClickListItemListener listener) {
        this.showsType = showsType;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Appends and never replaces; the redraw happens even when a null page adds nothing.
     */
    public void addAll(List<NewsFeedItem> cards) {
        if (cards != null) {
            items.addAll(cards);
        }
        notifyDataSetChanged();
    }

    public List<NewsFeedItem> getAllItems() {
        return items;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /** The list's colours, as the server's theme for movies and series gives them. */
    public void setThemeInfo(MovieThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    @NonNull
    @Override
    public ShowRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShowRowHolder(LayoutInflater.from(activity).inflate(R.layout.item_show, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ShowRowHolder holder, int position) {
        final NewsFeedItem item = items.get(position);
        holder.bind(item);
        // The colour is set on each bind once a theme with a title colour is present; a value such
        // as "#FF8800" parses, while one Color.parseColor can't read throws and is ignored.
        if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getTitle_color())) {
            try {
                ((android.widget.TextView) holder.itemView.findViewById(R.id.tv_show_title)).setTextColor(Color.parseColor(themeInfo.getTitle_color()));
            } catch (IllegalArgumentException ignored) {
                // a colour the server wrote wrongly leaves the default one
            }
        }
        // The card is captured at bind time, but the position is read at click time; a row being
        // removed has NO_POSITION and reports nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onClickItem(v, holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
