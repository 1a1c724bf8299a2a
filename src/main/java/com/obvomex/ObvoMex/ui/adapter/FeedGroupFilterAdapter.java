/*
 * Keeps the selection in two separate pieces: selectedIds for the individual groups, and the
 * allSelected flag, which only the select-all row's check box reads. A tap never changes the
 * selection here. The listener decides what to change and then calls selectAllGroups,
 * unSelectAllGroups, or edits the list from getSelectedIds. areAllGroupsSelected lets the caller
 * work out the select-all flag after a single group changes.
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
import com.obvomex.ObvoMex.api.model.response.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The joined groups of the feed's group filter, each with a check box; the first row (cms_id -1)
 * is "select all". The checked groups are the cms ids in selectedIds; a tap on a row's root goes
 * to the listener, which changes them.
 */
public class FeedGroupFilterAdapter extends RecyclerView.Adapter<FeedGroupFilterAdapter.ViewHolder> {

    private final Activity activity;
    private final List<GroupItem> items = new ArrayList<>();
    /**
     * Holds cms ids, not positions, so the selection survives addAll replacing the rows.
     * getSelectedIds hands out this list itself, so edits made through it show only after the next
     * redraw.
     */
    private final List<Integer> selectedIds = new ArrayList<>();
    /**
     * Is not derived from selectedIds. setAllSelected neither redraws nor touches the ids, so the
     * flag and the ids can disagree until the caller aligns them.
     */
    private boolean allSelected;
    private OnSubItemClickListener<GroupItem> onSubItemClickListener;

    public FeedGroupFilterAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<GroupItem> listener) {
        this.onSubItemClickListener = listener;
    }

    public void addAll(List<GroupItem> groups) {
        items.clear();
        items.addAll(groups);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /** True when every group (not the select-all row) is checked. */
    public boolean areAllGroupsSelected() {
        // Skips the -1 row. With no groups, or only the select-all row, nothing is missing and the
        // result is true.
        for (GroupItem item : items) {
            if (item.getCms_id() != -1 && !selectedIds.contains(item.getCms_id())) {
                return false;
            }
        }
        return true;
    }

    public void selectAllGroups() {
        // Clears first, so ids of groups no longer in items are dropped and no id is added twice.
        selectedIds.clear();
        for (GroupItem item : items) {
            if (item.getCms_id() != -1) {
                selectedIds.add(item.getCms_id());
            }
        }
        allSelected = true;
        notifyDataSetChanged();
    }

    public void unSelectAllGroups() {
        selectedIds.clear();
        allSelected = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final GroupItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The -1 row shows the flag instead of a lookup, because selectAllGroups never puts -1
        // into selectedIds.
        holder.checkBox.setChecked(item.getCms_id() == -1 ? allSelected : selectedIds.contains(item.getCms_id()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound one, since rows may have
                // moved after binding. NO_POSITION means the row is being removed, and the tap is
                // dropped.
                if (onSubItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onSubItemClickListener.onClick(v, item, holder.getAdapterPosition());
                }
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
            // The check box ignores touches, so a tap anywhere reaches the itemView listener, and
            // the box changes only on rebinding.
            checkBox.setClickable(false);
        }
    }
}
