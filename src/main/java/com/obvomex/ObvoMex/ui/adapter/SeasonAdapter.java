package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;

import java.util.List;

/**
 * The seasons of a series, page after page, in the list the screen keeps (and in
 * SeasonAdapterData, where the series player finds them); a tap goes to the listener with the
 * row's position.
 */
public class SeasonAdapter extends RecyclerView.Adapter<ShowRowHolder> {

    /** Told which season was tapped. */
    public interface OnClickListItemListener {
        void onClickItem(View view, int position);
    }

    private final Activity activity;
    private final List<NewsFeedItem> seasons;
    private final OnClickListItemListener listener;
    private NewsFeedPagination pagination;
    private MovieThemeInfo themeInfo;

    public SeasonAdapter(Activity activity, List<NewsFeedItem> seasons, OnClickListItemListener listener) {
        this.activity = activity;
        this.seasons = seasons;
        this.listener = listener;
    }

    public void addAll(List<NewsFeedItem> cards) {
        if (cards != null) {
            // the first page starts the shared list afresh: a series player may have left its seasons there
            if (seasons.isEmpty()) SeasonAdapterData.getInstance().clearRecords();
            seasons.addAll(cards);
            SeasonAdapterData.getInstance().addSeasons(cards);
        }
        notifyDataSetChanged();
    }

    public List<NewsFeedItem> getAllItems() {
        return seasons;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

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
        holder.bind(seasons.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onClickItem(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }
}
