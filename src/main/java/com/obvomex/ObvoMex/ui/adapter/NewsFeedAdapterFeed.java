/*
 * Backs the main feed's RecyclerView from its own list of NewsFeedItems. For each position,
 * getItemViewType picks one of three holders: the header, a full card, or, when the flat layout is
 * on, a grid tile for products. The header view is inflated here but filled by the FeedHeaderSetUp
 * callback when it is created, and binding skips it. Cards are drawn by FeedCardViews with the
 * listeners from the setters, the stored divider drawable and the song-progress callback. Changes
 * made through add, addAll and clear reach the screen only after notifyDataSet or another notify
 * call.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.ui.widget.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The cards of the main feed (NewsFeedFragment) in a RecyclerView. The item of type "header" at
 * position 0 is the feed's header (hero image, CTA carousel, no-content text), handed to the
 * fragment when it is made; every other item is a card. In the flat layout (the merchandise grid)
 * products are drawn as grid tiles.
 */
public class NewsFeedAdapterFeed extends FeedForumParentAdapterRecyclerView<Response> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CARD = 1;
    private static final int TYPE_GRID = 2;

    /** Told when the playing audio card is drawn, so its ring can be set up. */
    public interface SongChangeProgress {
        void onSongChangeProgress(View view);

        void onSongProgressSetZero(View view);
    }

    private final FeedHeaderSetUp feedHeaderSetUp;
    private final SongChangeProgress songChangeProgress;
    /**
     * getItem reads every element as a NewsFeedItem, so only NewsFeedItems may be added.
     */
    private final List<Response> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private PageInfo pageInfo;
    private boolean flatLayout;
    /**
     * Used as the background of each card's card_divider view at bind time.
     */
    private Drawable listViewDivider;
    private OnSubItemClickListener<Response> onSubItemClickListener;
    private OnSubItemLongClickListener<Response> onSubItemLongClickListener;
    private TagView.OnTagClickListener onTagClickListener;

    public NewsFeedAdapterFeed(Activity activity, FeedHeaderSetUp feedHeaderSetUp, SongChangeProgress songChangeProgress) {
        super(activity);
        this.feedHeaderSetUp = feedHeaderSetUp;
        this.songChangeProgress = songChangeProgress;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<Response> listener) {
        this.onSubItemClickListener = listener;
    }

    public void setmOnSubItemLongClickListener(OnSubItemLongClickListener<Response> listener) {
        this.onSubItemLongClickListener = listener;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void add(Response item) {
        items.add(item);
    }

    public void addAll(Collection<? extends Response> cards) {
        if (cards != null) {
            items.addAll(cards);
        }
    }

    public void clear() {
        items.clear();
    }

    public List<Response> getAllItems() {
        return items;
    }

    public NewsFeedItem getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < items.size() ? (NewsFeedItem) items.get(position) : null;
    }

    /** The card with this id, or null. */
    public NewsFeedItem getItem(String id) {
        for (Response item : items) {
            // The first card with this id wins; a null id matches nothing.
            if (item instanceof NewsFeedItem && id != null && id.equals(((NewsFeedItem) item).getId())) {
                return (NewsFeedItem) item;
            }
        }
        return null;
    }

    public int getItemPosition(NewsFeedItem item) {
        // Matches by equals and returns -1 when the card is absent.
        return items.indexOf(item);
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean isFlatLayout() {
        return flatLayout;
    }

    public void setFlatLayout(boolean flatLayout) {
        this.flatLayout = flatLayout;
        // Notifying rebinds every row, so getItemViewType is asked again and products switch
        // between card and tile.
        notifyDataSetChanged();
    }

    /** Back to the plain cards of the list layout. */
    public void resetAdapterToNormalViews() {
        // Unlike setFlatLayout, this does not notify, so rows already on screen keep their layout
        // until the next notify.
        flatLayout = false;
    }

    public void setListViewDivider(Drawable divider) {
        this.listViewDivider = divider;
    }

    public void notifyDataSet() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsFeedItem item = getItem(position);
        // The header type is matched case-sensitively, unlike the product check below.
        if (item != null && "header".equals(item.getType())) {
            return TYPE_HEADER;
        }
        // Example: with flatLayout on, a "Product" item gives TYPE_GRID; with it off, or for any
        // other type or a null item, the result is TYPE_CARD.
        return flatLayout && item != null && "product".equalsIgnoreCase(item.getType()) ? TYPE_GRID : TYPE_CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            View header = inflater.inflate(R.layout.fragment_newsfeed_header, parent, false);
            if (feedHeaderSetUp != null) {
                // Called each time RecyclerView creates a header holder, so the fragment receives
                // the fresh header view to fill.
                feedHeaderSetUp.onHeaderInstantiated(header);
            }
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the header
            // needs no fields.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new MerchandiseViewHolder(inflater.inflate(viewType == TYPE_GRID ? R.layout.item_feed_card_grid : R.layout.item_feed_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders are not bound here; their content is set through the view handed to
        // FeedHeaderSetUp.
        if (!(holder instanceof MerchandiseViewHolder)) {
            return;
        }
        MerchandiseViewHolder cardHolder = (MerchandiseViewHolder) holder;
        NewsFeedItem item = getItem(position);
        cardHolder.card.bind(item, position, onTagClickListener);
        cardHolder.card.setListeners((Response) item, position, onSubItemClickListener, onSubItemLongClickListener);
        // Looked up on each bind; a layout without a card_divider view, or an adapter with no
        // divider set, keeps its own look.
        View divider = cardHolder.itemView.findViewById(R.id.card_divider);
        if (divider != null && listViewDivider != null) {
            divider.setBackground(listViewDivider);
        }
        // Same progress rule as the card list: a playing card sets up the ring, a card neither
        // playing nor running resets it to zero, and one that is running but not playing is left
        // alone.
        if (songChangeProgress != null && cardHolder.card.progress != null && item.getContent() != null) {
            if (item.getContent().isPlaying()) {
                songChangeProgress.onSongChangeProgress(cardHolder.card.progress);
            } else if (!item.getContent().isRunningMediaState()) {
                songChangeProgress.onSongProgressSetZero(cardHolder.card.progress);
            }
        }
    }

    /** A card row; products keep it for the sale countdown and the buy button. */
    public class MerchandiseViewHolder extends BaseViewHolder {
        public MerchandiseViewHolder(View itemView) {
            super(itemView);
        }

        /** Redraws the sale countdown of the row's product. */
        public void showSaleTimeLeft(NewsFeedItem item) {
            card.showSaleTimeLeft(item);
            // btnBuy may be absent from the layout, hence the null check.
            if (item.isSaleEnded() && btnBuy != null) {
                btnBuy.setEnabled(false);
            }
        }
    }
}
