/*
 * Backs a ListView of feed cards held in its own list, each drawn by the card's FeedCardViews with
 * the listeners given through the setters. In a featured feed with theme info, it colours each
 * card title with the theme colour and records the title view in the static textviews list until
 * the view leaves the window. When a song-progress callback is set, binding also has it set up the
 * playing card's progress view or reset an idle one. Adding or clearing items does not notify the
 * ListView, and pagination is only stored for callers.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.ui.widget.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The cards of a feed topic (FeaturedFeedFragment) in a ListView. A topic with a theme draws its
 * card titles in the theme's colour (FeedType.FEATURED_FEED).
 */
public class NewsFeedAdapter extends FeedForumParentAdapter<Response> {

    /** Which card style the client's resources choose (bool IS_CARD_LAYOUT_NEW). */
    public enum CardLayout {
        NEW_CARD,
        OLD_CARD
    }

    /** The main feed's cards, or a themed topic's. */
    public enum FeedType {
        REGULAR_FEED,
        FEATURED_FEED
    }

    /** Told when the playing audio card is drawn, so its ring can be set up. */
    public interface SongChangeProgress {
        void onSongChangeProgress(View view);

        void onSongProgressSetZero(View view);
    }

    /** The card titles drawn in a topic's theme colour, recoloured when the theme changes. */
    public static final List<TextView> textviews = new ArrayList<>();

    private final SongChangeProgress songChangeProgress;
    private final ListView listView;
    /**
     * Cards in display order; getItem casts each one to NewsFeedItem, so only NewsFeedItem objects
     * may be added.
     */
    private final List<Response> items = new ArrayList<>();
    private NewsFeedPagination pagination;
    private PageInfo pageInfo;
    private FeedType feedType = FeedType.REGULAR_FEED;
    private NewsFeedThemeInfo themeInfo;
    private Drawable listViewDivider;
    private OnSubItemClickListener<Response> onSubItemClickListener;
    private OnSubItemLongClickListener<Response> onSubItemLongClickListener;
    private TagView.OnTagClickListener onTagClickListener;

    public NewsFeedAdapter(Activity activity, SongChangeProgress songChangeProgress, ListView listView) {
        super(activity);
        this.songChangeProgress = songChangeProgress;
        this.listView = listView;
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

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsFeedItem getItem(int position) {
        // Out-of-range positions, -1 included, give null instead of throwing.
        return position >= 0 && position < items.size() ? (NewsFeedItem) items.get(position) : null;
    }

    /** The card with this id, or null. */
    public NewsFeedItem getItem(String id) {
        // A linear search that returns the first card with this id; a null id matches nothing.
        for (Response item : items) {
            if (item instanceof NewsFeedItem && id != null && id.equals(((NewsFeedItem) item).getId())) {
                return (NewsFeedItem) item;
            }
        }
        return null;
    }

    public int getItemPosition(NewsFeedItem item) {
        // Matches by equals and returns -1 when the card is not in the list.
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

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public void setThemeAttr(NewsFeedThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    /** Back to the main feed's plain cards. */
    public void resetAdapterToNormalViews() {
        feedType = FeedType.REGULAR_FEED;
        themeInfo = null;
        // Also clears the shared static list, so the themed titles recorded so far are no longer
        // tracked.
        textviews.clear();
    }

    public void setListViewDivider(Drawable divider) {
        this.listViewDivider = divider;
        // The divider is stored even when there is no ListView; a null divider leaves the list's
        // current divider in place.
        if (listView != null && divider != null) {
            listView.setDivider(divider);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsFeedItem item = getItem(position);
        // A new row gets its holder here; a recycled row already has one.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_feed_card, parent, false);
            new MerchandiseViewHolder(convertView);
        }
        // The holder is found again only through the view's tag, so this depends on the holder's
        // constructor storing itself there.
        MerchandiseViewHolder holder = (MerchandiseViewHolder) convertView.getTag();
        holder.card.bind(item, position, onTagClickListener);
        holder.card.setListeners((Response) item, position, onSubItemClickListener, onSubItemLongClickListener);
        // The title is coloured only when all hold: a featured feed, theme info, a title view and
        // a non-empty colour string.
        if (feedType == FeedType.FEATURED_FEED && themeInfo != null && holder.card.tvTitle != null
                && !TextUtils.isEmpty(themeInfo.getCard_title_color())) {
            try {
                holder.card.tvTitle.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                // Each title view is recorded once, since ListView reuses rows and would otherwise
                // add the same view on every bind.
                if (!textviews.contains(holder.card.tvTitle)) {
                    textviews.add(holder.card.tvTitle);
                    holder.card.tvTitle.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // A detached title is dropped from the static list and the listener
                            // removes itself, so neither one keeps a hold after the row goes away.
                            textviews.remove(v);
                            v.removeOnAttachStateChangeListener(this);
                        }
                    });
                }
            } catch (IllegalArgumentException ignored) {
                // a colour the server wrote wrongly leaves the default one
            }
        }
        if (songChangeProgress != null && holder.card.progress != null && item != null && item.getContent() != null) {
            // A playing card gets its progress ring set up, and a card that is neither playing nor
            // in a running media state is reset to zero; a card that is running but not playing is
            // left as it is.
            if (item.getContent().isPlaying()) {
                songChangeProgress.onSongChangeProgress(holder.card.progress);
            } else if (!item.getContent().isRunningMediaState()) {
                songChangeProgress.onSongProgressSetZero(holder.card.progress);
            }
        }
        return convertView;
    }

    /** A card row; products keep it for the sale countdown and the buy button. */
    public class MerchandiseViewHolder extends BaseViewHolder {
        public MerchandiseViewHolder(View itemView) {
            super(itemView);
        }

        /** Redraws the sale countdown of the row's product. */
        public void showSaleTimeLeft(NewsFeedItem item) {
            card.showSaleTimeLeft(item);
            // The button may be absent from the layout, hence the null check; an ended sale
            // disables it but keeps its text.
            if (item.isSaleEnded() && btnBuy != null) {
                btnBuy.setEnabled(false);
            }
        }
    }
}
