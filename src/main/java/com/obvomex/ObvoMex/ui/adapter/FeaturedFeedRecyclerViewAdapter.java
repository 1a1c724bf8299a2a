/*
 * Fills the drawer from one mixed list. MenuTitleObject entries become bold section headers with
 * no icon and no tap; FeaturedFeeds entries show their name and logo; any other entry is treated
 * as a CTAButtonBean shortcut. Icons are loaded with Glide into RoundedImageViews, whose corner
 * radius makes them circles or squares according to the shape given at construction. Taps on rows
 * other than headers go to the optional OnSubItemClickListener with the item and its current
 * position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * The left drawer's rows: section titles, feed topics (their logos round or square as the client
 * chooses) and shortcut buttons. A tap on a topic or a shortcut goes to the listener.
 */
public class FeaturedFeedRecyclerViewAdapter extends RecyclerView.Adapter<FeaturedFeedRecyclerViewAdapter.ViewHolder> {

    private final Activity activity;
    private final List<MenuListObjectInterface> items;
    private final ObvoMexClient.SHAPE_FEED_TOPIC shape;
    /**
     * Optional and may be set at any time. The click lambda reads this field when tapped, so taps
     * are ignored while it is null.
     */
    private OnSubItemClickListener onSubItemClickListener;

    public FeaturedFeedRecyclerViewAdapter(Activity activity, List<MenuListObjectInterface> items, ObvoMexClient.SHAPE_FEED_TOPIC shape) {
        this.activity = activity;
        // Kept by reference and may be null, in which case getItemCount reports no rows.
        this.items = items;
        this.shape = shape;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.onSubItemClickListener = onSubItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_drawer_row, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MenuListObjectInterface item = items.get(position);
        String title;
        String icon = null;
        boolean header = item instanceof MenuTitleObject;
        if (header) {
            title = ((MenuTitleObject) item).getTitle();
        } else if (item instanceof FeaturedFeeds) {
            title = ((FeaturedFeeds) item).getName();
            icon = ((FeaturedFeeds) item).getLogo_image();
        } else {
            title = ((CTAButtonBean) item).getTitle();
            icon = ((CTAButtonBean) item).getShortcut_image();
        }
        holder.title.setText(title);
        // Typeface, visibility, radius, image and listener are all set for every kind of row,
        // because a recycled holder carries the previous row's state.
        holder.title.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        holder.icon.setVisibility(header ? View.GONE : View.VISIBLE);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.feeds_drawer_icon);
        // Half the icon size rounds the square icon into a circle; for example, a 48 px icon gets
        // radius 24. Any other shape gets square corners.
        holder.icon.setRadius(shape == ObvoMexClient.SHAPE_FEED_TOPIC.CIRCLE ? size / 2f : 0);
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(activity).load(icon).into(holder.icon);
        } else {
            // Clearing cancels any Glide load still pending for the recycled view, so an earlier
            // row's image cannot land here after the drawable is emptied.
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(header ? null : (View.OnClickListener) v -> {
            // NO_POSITION means the row was removed or is not laid out yet, so that tap is
            // dropped.
            if (onSubItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onSubItemClickListener.onClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RoundedImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_drawer_icon);
            title = itemView.findViewById(R.id.tv_drawer_title);
        }
    }
}
