/*
 * Keeps the categories to show and, separately, the list of those checked. Binding reads a row's
 * check mark from that list, and a tap on the row adds or removes its category and then redraws
 * that row. Membership is decided by the categories' equals. getSelectedItems hands out the live
 * list, so any change a caller makes to it shows on the rows' next bind.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchandise categories of the filter drawer, each with a check box; a tap on a row checks
 * or unchecks it. getSelectedItems is the adapter's own list of checked categories, in the order
 * they were checked.
 */
public class MerchandiseCategoryAdapter extends RecyclerView.Adapter<MerchandiseCategoryAdapter.ViewHolder> {

    private final Activity activity;
    private final List<MerchandiseCategories> items = new ArrayList<>();
    /**
     * Checked categories in tap order; setAllSelected replaces it with every loaded item, in load
     * order.
     */
    private final List<MerchandiseCategories> selectedItems = new ArrayList<>();

    public MerchandiseCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends rather than replaces, so calling twice with the same categories lists them twice.
     */
    public void addAll(List<MerchandiseCategories> categories) {
        items.addAll(categories);
        notifyDataSetChanged();
    }

    public List<MerchandiseCategories> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Changes only the list, not the rows on screen, which show the new state once they are
     * rebound.
     */
    public void setAllSelected(boolean allSelected) {
        selectedItems.clear();
        if (allSelected) {
            selectedItems.addAll(items);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MerchandiseCategories category = items.get(position);
        holder.title.setText(category.getName());
        holder.checkBox.setChecked(selectedItems.contains(category));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the category was not checked, so this one step
                // unchecks a checked row and otherwise checks it.
                if (!selectedItems.remove(category)) {
                    selectedItems.add(category);
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_item);
            title = itemView.findViewById(R.id.tv_item_title);
            // The box only mirrors the state: while it is unclickable, taps reach the row's
            // listener, which does the toggling.
            checkBox.setClickable(false);
        }
    }
}
