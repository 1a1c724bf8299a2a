/*
 * Copies the genres in at construction and keeps the checked ids in selectedGenreIds, which
 * getSelectedGenreIds hands out as the live list. Each row tap runs toggle, which edits the ids
 * and redraws. The "all" row's check is never stored; onBindViewHolder works it out from how many
 * ids are checked.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The genres of a list's filter drawer, each with a check box. The row of id -1 ("all genres")
 * checks or unchecks every genre; the list is filtered by the checked genres' ids.
 */
public class GenreFilterAdapter extends RecyclerView.Adapter<GenreFilterAdapter.ViewHolder> {

    private static final int ALL = -1;

    private final Context context;
    private final List<GenreItem> genres = new ArrayList<>();
    private final ArrayList<Integer> selectedGenreIds = new ArrayList<>();

    public GenreFilterAdapter(Context context, List<GenreItem> genres) {
        this.context = context;
        this.genres.addAll(genres);
    }

    /** The checked genres (without the "all" row). */
    public ArrayList<Integer> getSelectedGenreIds() {
        return selectedGenreIds;
    }

    private void toggle(GenreItem genre) {
        if (genre.getId() == ALL) {
            // Counts on exactly one ALL row among the genres. For example, with five genres plus
            // the ALL row, fewer than five checked ids means the tap checks all five, and five
            // checked ids means it clears them.
            boolean all = selectedGenreIds.size() < genres.size() - 1;
            selectedGenreIds.clear();
            if (all) {
                for (GenreItem each : genres) {
                    if (each.getId() != ALL) {
                        selectedGenreIds.add(each.getId());
                    }
                }
            }
        } else if (!selectedGenreIds.remove(Integer.valueOf(genre.getId()))) {
            selectedGenreIds.add(genre.getId());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GenreItem genre = genres.get(position);
        holder.title.setText(genre.getName());
        // Checked when every non-all genre is checked. The isEmpty test keeps the box unchecked
        // when the list holds only the ALL row, where zero would equal genres.size() - 1.
        holder.checkBox.setChecked(genre.getId() == ALL
                ? !selectedGenreIds.isEmpty() && selectedGenreIds.size() == genres.size() - 1
                : selectedGenreIds.contains(genre.getId()));
        holder.itemView.setOnClickListener(v -> toggle(genre));
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_item);
            title = itemView.findViewById(R.id.tv_item_title);
            // The check box does not take the tap, so the row listener runs toggle.
            checkBox.setClickable(false);
        }
    }
}
