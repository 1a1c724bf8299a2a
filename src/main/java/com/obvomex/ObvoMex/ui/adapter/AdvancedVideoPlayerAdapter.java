package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The video list beside the advanced player: thumbnail, title and lock per row, the playing row
 * highlighted, in the colours of the player's theme; the next page's link (pagination) is kept
 * with the list.
 */
public class AdvancedVideoPlayerAdapter extends BaseAdapter {

    /** The views of one row (or of the player's metadata bar, which has the same ones). */
    public static class AvpViewHolder {
        public final View itemView;
        final TextView title, subtitle;
        final ImageView thumbnail;
        final View lockLayout, divider;

        public AvpViewHolder(View view) {
            itemView = view;
            title = view.findViewById(R.id.tv_video_title);
            subtitle = view.findViewById(R.id.tv_video_subtitle);
            thumbnail = view.findViewById(R.id.iv_video_thumb);
            lockLayout = view.findViewById(R.id.locked_layout);
            divider = view.findViewById(R.id.row_divider);
        }

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /** The rows are extras (not the movie or the season's episodes). */
    public boolean isViewExtras;
    /** The row showing its description; -1 for none. */
    public int expandedPosition = -1;

    protected final Context context;
    private final List<NewsFeedItem> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private int currentVideoPosition;
    protected int rowColor = Color.BLACK, highlightedColor = Color.DKGRAY, dividerColor = Color.GRAY, textColor = Color.WHITE;

    public AdvancedVideoPlayerAdapter(Context context) {
        this.context = context;
    }

    public List<NewsFeedItem> getAllItems() {
        return items;
    }

    public void add(NewsFeedItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends NewsFeedItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeAll(Collection<NewsFeedItem> toRemove) {
        items.removeAll(new ArrayList<>(toRemove));
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        currentVideoPosition = 0;
        notifyDataSetChanged();
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public int getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    public void setCurrentVideoPosition(int currentVideoPosition) {
        this.currentVideoPosition = currentVideoPosition;
        notifyDataSetChanged();
    }

    public boolean hasNextVideo() {
        return currentVideoPosition < items.size() - 1;
    }

    public boolean hasPreviousVideo() {
        return currentVideoPosition > 0;
    }

    public void setRowColor(int rowColor) {
        this.rowColor = rowColor;
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    /** The header above the list takes the rows' colour. */
    public void setListBgColor(View listTop) {
        if (listTop != null) listTop.setBackgroundColor(rowColor);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The item at the position; null when there is none (the list not loaded yet). */
    @Override
    public NewsFeedItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows whether the item is locked for the user on the holder's lock view. */
    public void setSubscriberInfo(NewsFeedItem item, AvpViewHolder holder, int position) {
        if (holder.lockLayout instanceof LockLayout) {
            ((LockLayout) holder.lockLayout).checkLockCondition(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_avp_video, parent, false);
            convertView.setTag(new AvpViewHolder(convertView));
        }
        AvpViewHolder holder = (AvpViewHolder) convertView.getTag();
        NewsFeedItem item = items.get(position);
        boolean playing = position == currentVideoPosition && isPlayingSection();
        convertView.setBackgroundColor(playing ? highlightedColor : rowColor);
        holder.divider.setBackgroundColor(dividerColor);
        holder.title.setTextColor(textColor);
        holder.title.setText(item.getContent() != null ? item.getContent().getTitle() : "");
        holder.subtitle.setText(position == expandedPosition && item.getContent() != null ? item.getContent().getDescription()
                : item.getThemeInfo() != null ? item.getThemeInfo().getName() : "");
        if (item.getContent() != null) {
            Glide.with(context).load(item.getContent().getCard_image()).into(holder.thumbnail);
        }
        setSubscriberInfo(item, holder, position);
        return convertView;
    }

    /** Whether the list shown is the one the player plays from (the highlight shows only then). */
    protected boolean isPlayingSection() {
        return true;
    }
}
