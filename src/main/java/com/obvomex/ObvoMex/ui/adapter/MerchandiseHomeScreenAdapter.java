/*
 * Binds each NewsFeedItem of a caller's list to a grid tile. FeedCardViews fills the picture, name
 * and countdown, and the tile's LockLayout decides from the item whether to show the lock. The
 * whole tile and its buy button share one listener, which passes the holder's current position and
 * the item to OnMerchandiseClick. The list is kept rather than copied and may be null, which shows
 * nothing; showSaleTimeLeft on a holder refreshes a tile's countdown after binding.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;

import java.util.List;

/**
 * The home screen's row of merchandise: one tile per product card (picture, name, sale countdown,
 * Buy Now and the lock mark of locked content). A tap on a tile or its button goes to the
 * OnMerchandiseClick with the tile's position.
 */
public class MerchandiseHomeScreenAdapter extends RecyclerView.Adapter<MerchandiseHomeScreenAdapter.EventsViewHolder> {

    private final Activity activity;
    private final OnMerchandiseClick onMerchandiseClick;
    private final List<NewsFeedItem> newsFeedItems;

    public MerchandiseHomeScreenAdapter(Activity activity, OnMerchandiseClick onMerchandiseClick, List<NewsFeedItem> newsFeedItems) {
        this.activity = activity;
        this.onMerchandiseClick = onMerchandiseClick;
        this.newsFeedItems = newsFeedItems;
    }

    public List<NewsFeedItem> getNewsFeedItems() {
        return newsFeedItems;
    }

    @NonNull
    @Override
    public EventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventsViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_card_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final EventsViewHolder holder, int position) {
        final NewsFeedItem item = newsFeedItems.get(position);
        holder.card.bind(item);
        ((LockLayout) holder.locked_layout).checkLockCondition(item);
        // One listener serves both views, so a tap on the tile and a tap on Buy Now do the same
        // thing.
        View.OnClickListener buy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than bind time because it can shift
                // after binding; NO_POSITION (-1) means the row is being removed or not yet laid
                // out, and such taps are dropped.
                if (onMerchandiseClick != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onMerchandiseClick.onBuyNowClicked(holder.getAdapterPosition(), item);
                }
            }
        };
        holder.itemView.setOnClickListener(buy);
        holder.btnBuy.setOnClickListener(buy);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return newsFeedItems == null ? 0 : newsFeedItems.size();
    }

    /** A product tile. */
    public static class EventsViewHolder extends RecyclerView.ViewHolder {
        final FeedCardViews card;
        public final Button btnBuy;
        public final View locked_layout;

        public EventsViewHolder(View itemView) {
            super(itemView);
            card = new FeedCardViews(itemView);
            // The same Button the card holds, kept here so callers can reach it directly.
            btnBuy = card.btnBuy;
            locked_layout = itemView.findViewById(R.id.locked_layout);
        }

        /** Redraws the sale countdown of the tile's product. */
        public void showSaleTimeLeft(NewsFeedItem item) {
            card.showSaleTimeLeft(item);
            // Once the sale has ended, the button is disabled and reads sold out.
            if (item.isSaleEnded()) {
                btnBuy.setEnabled(false);
                btnBuy.setText(R.string.feed_card_sold_out);
            }
        }
    }
}
