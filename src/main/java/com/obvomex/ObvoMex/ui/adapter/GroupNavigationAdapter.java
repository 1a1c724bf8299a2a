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
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the group filter drawer, each with a check box. With doAddAll the first row is
 * "select all": checking it checks every group, and it is checked exactly when every group is.
 * totalSelectedItems counts the checked rows, the select-all row included. A tap only changes the
 * rows' flags; the drawer's apply button saves them.
 */
public class GroupNavigationAdapter extends RecyclerView.Adapter<GroupNavigationAdapter.ViewHolder> {

    private final Context context;
    private final List<GroupItem> items = new ArrayList<>();
    private int totalSelectedItems;
    private boolean doAddAll;

    public GroupNavigationAdapter(Context context, SharedPref prefs, boolean showOnlyForumEnabled, int totalSelectedItems, boolean doAddAll) {
        this.context = context;
        this.totalSelectedItems = totalSelectedItems;
        this.doAddAll = doAddAll;
    }

    public void addAll(List<GroupItem> groups) {
        items.addAll(groups);
    }

    public List<GroupItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void setDoAddAll(boolean doAddAll) {
        this.doAddAll = doAddAll;
    }

    public void setTotalSelectedItems(int totalSelectedItems) {
        this.totalSelectedItems = totalSelectedItems;
    }

    /** Unchecks every row; the saved ids are the caller's to clear. */
    public void resetGroupFilter() {
        for (GroupItem item : items) {
            item.setLocallySelected(false);
        }
        totalSelectedItems = 0;
    }

    private void setSelected(GroupItem item, boolean selected) {
        if (item.isLocallySelected() != selected) {
            item.setLocallySelected(selected);
            totalSelectedItems += selected ? 1 : -1;
        }
    }

    private void onRowTapped(int position) {
        GroupItem item = items.get(position);
        boolean selected = !item.isLocallySelected();
        if (doAddAll && position == 0) {
            for (GroupItem each : items) {
                setSelected(each, selected);
            }
        } else {
            setSelected(item, selected);
            if (doAddAll) {
                // the select-all row follows the groups: checked when all of them are
                setSelected(items.get(0), totalSelectedItems - (items.get(0).isLocallySelected() ? 1 : 0) == items.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        GroupItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.checkBox.setChecked(item.isLocallySelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onRowTapped(holder.getAdapterPosition());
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
            checkBox.setClickable(false);
        }
    }
}
