/*
 * addAll appends to the rows already shown, so replacing the list needs clearData first.
 * onBindViewHolder shows Join or Leave, hides info when the group has no description, and gives
 * the row and its three buttons one shared click handler. The listener tells these taps apart by
 * the view it is passed.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of forum groups: picture, title, an info button, and Join or Leave by the user's
 * membership. A tap on the row or on one of its buttons goes to the OnSubItemClickListener with
 * the view tapped.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {

    private final Context context;
    private final List<GroupItem> items = new ArrayList<>();
    private OnSubItemClickListener<GroupItem> listener;

    public GroupsAdapter(Context context) {
        this.context = context;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<GroupItem> listener) {
        this.listener = listener;
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<GroupItem> groups) {
        items.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        GroupItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Glide loads the hero image asynchronously, and the placeholder shows until the image
        // arrives.
        Glide.with(context).load(item.getHeroImageUrl()).placeholder(R.drawable.ic_img_placeholder).into(holder.image);
        // Any membership state other than JOINED shows Join, so exactly one of the two buttons is
        // visible.
        boolean joined = item.getMembership_status() == GroupItem.GroupState.JOINED;
        holder.join.setVisibility(joined ? View.GONE : View.VISIBLE);
        holder.leave.setVisibility(joined ? View.VISIBLE : View.GONE);
        // A null or empty description hides the info button.
        holder.info.setVisibility(item.getDescription() == null || item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        // Looks up the item from the adapter position at tap time, not the bound item, so a list
        // changed after binding still yields the tapped row's group. Taps on a row being removed
        // are dropped.
        View.OnClickListener click = v -> {
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onClick(v, items.get(at), at);
        };
        holder.itemView.setOnClickListener(click);
        holder.join.setOnClickListener(click);
        holder.leave.setOnClickListener(click);
        holder.info.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Join and Leave are TextViews that act as buttons, and all five views come from
     * item_user_group.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final ImageView info;
        final TextView join;
        final TextView leave;

        GroupViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_group_image);
            title = itemView.findViewById(R.id.item_group_title);
            info = itemView.findViewById(R.id.iv_group_info);
            join = itemView.findViewById(R.id.item_group_btn_join);
            leave = itemView.findViewById(R.id.item_group_btn_leave);
        }
    }
}
