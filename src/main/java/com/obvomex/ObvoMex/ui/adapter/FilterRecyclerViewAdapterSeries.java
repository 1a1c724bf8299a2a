/*
 * Keeps the selection as two public positions that both the caller and the row taps read and
 * write. setSelectedPosition changes the selection without a redraw, which notifyData then
 * performs. getSelectedItem turns the position into an item, or null when it lies outside the
 * list, such as -1. Each tap saves the old position, sets genreSelected, redraws every row and
 * only then tells the listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.List;

/**
 * The season picker of the series player's drawer: one row per season, the selected one marked.
 * A tap selects the row (remembering the previous selection); with IS_MULTIPLE_SELECTION off only
 * one row is selected at a time.
 */
public class FilterRecyclerViewAdapterSeries extends RecyclerView.Adapter<FilterRecyclerViewAdapterSeries.Holder> {

    public boolean IS_MULTIPLE_SELECTION = true;
    /**
     * Both start at 0, so before any call the first season is drawn as selected, although
     * isGenreSelected is still false.
     */
    public int selectedSeasonPosition, previousSelectedPosition;

    private final Context context;
    /**
     * The caller's list itself, so changes the caller makes to it show after notifyData.
     */
    private final List<GenreItem> items;
    private final OnSubItemClickListener<GenreItem> listener;
    private boolean genreSelected;

    public FilterRecyclerViewAdapterSeries(Context context, OnSubItemClickListener<GenreItem> listener, List<GenreItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    public List<GenreItem> getAllItems() {
        return items;
    }

    public void setSelectedPosition(int position) {
        selectedSeasonPosition = position;
    }

    /** True once the user picked a season here. */
    public boolean isGenreSelected() {
        return genreSelected;
    }

    public GenreItem getSelectedItem() {
        return selectedSeasonPosition >= 0 && selectedSeasonPosition < items.size() ? items.get(selectedSeasonPosition) : null;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_season_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // Every row is recoloured on bind because rows are recycled: the chosen row gets white
        // text and the selected state, and all others get light grey.
        holder.name.setTextColor(position == selectedSeasonPosition ? Color.WHITE : Color.LTGRAY);
        holder.itemView.setSelected(position == selectedSeasonPosition);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_season_name);
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A row being removed has no adapter position, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                previousSelectedPosition = selectedSeasonPosition;
                selectedSeasonPosition = position;
                genreSelected = true;
                // Redraws all rows because both the old and the new selected row must change
                // colour.
                notifyDataSetChanged();
                if (listener != null) listener.onClick(v, items.get(position), position);
            });
        }
    }
}
