/*
 * Lists favourite items, each with a title and an image. Tapping a row's more icon hands the row's
 * current position, the item and the tapped view to the FavoriteRemoved listener, which decides
 * what follows. The adapter keeps its own copy of the items, filled by the constructor and
 * replaced as a whole by notifyFavoriteList.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import com.obvomex.ObvoMex.listeners.FavoriteRemoved;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites (cards or forum posts): title and picture; the more button asks the
 * listener to offer the removal.
 */
public class FavoriteRecyclerAdapter extends RecyclerView.Adapter<FavoriteRecyclerAdapter.ViewHolder> {

    private final Activity mActivity;
    private final FavoriteRemoved mListener;
    /**
     * This is the adapter's own copy, so later changes to a caller's list are not seen until
     * notifyFavoriteList is called with it.
     */
    private final List<FavoriteItem> mItems = new ArrayList<>();

    public FavoriteRecyclerAdapter(Activity activity, FavoriteRemoved listener, List<FavoriteItem> items) {
        mActivity = activity;
        mListener = listener;
        // items must not be null, because addAll throws NullPointerException on null.
        mItems.addAll(items);
    }

    /** Shows this list from now on. */
    public void notifyFavoriteList(List<FavoriteItem> items) {
        // Clears, then refills, then redraws every row, since any number of items may have
        // changed.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FavoriteItem item = mItems.get(position);
        holder.title.setText(item.getTitle());
        ImageHelper.displayDefaultImage(item.getImage_url(), holder.image);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves made since binding. The
                // item is the one captured when the row was bound.
                mListener.onFavoriteRemoved(holder.getAdapterPosition(), item, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final ImageView more;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_favorite_title);
            image = itemView.findViewById(R.id.iv_favorite_image);
            more = itemView.findViewById(R.id.iv_favorite_more);
        }
    }
}
