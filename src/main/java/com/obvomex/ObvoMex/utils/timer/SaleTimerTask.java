package com.obvomex.ObvoMex.utils.timer;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * The sale countdown of a list of product cards, run once a second by a Timer. Each product's time
 * left (set from the server time when its page arrived) is counted down from the moment of that
 * answer; elapsed_time is how long ago that was. A product whose time runs out is marked as sale
 * ended. The screen keeps the holders of the rows on screen in the maps below, and each tick
 * redraws their countdowns on the main thread.
 */
public class SaleTimerTask extends TimerTask {

    /** When each product's sale ends, by the device clock, fixed the first time a task counts it. */
    private static final Map<NewsFeedItem, Long> SALE_ENDS = new WeakHashMap<>();

    private final Activity activity;
    private final List<?> items;
    private final BaseAdapter listAdapter;
    private final MerchandiseHomeScreenAdapter homeAdapter;
    private final HashMap<Integer, NewsFeedAdapterFeed.MerchandiseViewHolder> viewHolderMapFeed = new HashMap<>();
    private final HashMap<Integer, NewsFeedAdapter.MerchandiseViewHolder> viewHolderMap = new HashMap<>();
    private final HashMap<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> eventsViewHolderHashMap = new HashMap<>();
    private final HashMap<Integer, Object> videoRowHolderHashMap = new HashMap<>();
    private long elapsed_time;
    private volatile boolean finished;

    /** The main feed's cards. */
    public SaleTimerTask(Activity activity, List<?> items, RecyclerView listView, NewsFeedAdapterFeed adapter) {
        this(activity, items, (BaseAdapter) null, (MerchandiseHomeScreenAdapter) null);
    }

    /** A feed topic's cards. */
    public SaleTimerTask(Activity activity, List<?> items, ListView listView, NewsFeedAdapter adapter) {
        this(activity, items, adapter, null);
    }

    /** The home screen's merchandise row. */
    public SaleTimerTask(Activity activity, RecyclerView recyclerView, MerchandiseHomeScreenAdapter adapter) {
        this(activity, null, null, adapter);
    }

    /** A player's shopping list. */
    public SaleTimerTask(Activity activity, ListView listView, BaseAdapter adapter) {
        this(activity, null, adapter, null);
    }

    private SaleTimerTask(Activity activity, List<?> items, BaseAdapter listAdapter, MerchandiseHomeScreenAdapter homeAdapter) {
        this.activity = activity;
        this.items = items;
        this.listAdapter = listAdapter;
        this.homeAdapter = homeAdapter;
    }

    /** How long ago (ms) the times left were read from the server's answer. */
    public void setElapsed_time(long elapsed_time) {
        this.elapsed_time = elapsed_time;
    }

    public HashMap<Integer, NewsFeedAdapterFeed.MerchandiseViewHolder> getViewHolderMapFeed() {
        return viewHolderMapFeed;
    }

    public HashMap<Integer, NewsFeedAdapter.MerchandiseViewHolder> getViewHolderMap() {
        return viewHolderMap;
    }

    public HashMap<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> getEventsViewHolderHashMap() {
        return eventsViewHolderHashMap;
    }

    public HashMap<Integer, Object> getVideoRowHolderHashMap() {
        return videoRowHolderHashMap;
    }

    /** Stops the countdown; the Timer that runs it is the caller's to cancel. */
    public void finishTask() {
        finished = true;
        cancel();
    }

    /** The cards counted, at their list positions (null where a position holds no card). */
    private List<NewsFeedItem> cards() {
        List<NewsFeedItem> cards = new ArrayList<>();
        if (items != null) {
            for (Object item : new ArrayList<>(items)) {
                cards.add(item instanceof NewsFeedItem ? (NewsFeedItem) item : null);
            }
        } else if (homeAdapter != null && homeAdapter.getNewsFeedItems() != null) {
            cards.addAll(homeAdapter.getNewsFeedItems());
        } else if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                Object item = listAdapter.getItem(i);
                cards.add(item instanceof NewsFeedItem ? (NewsFeedItem) item : null);
            }
        }
        return cards;
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        final long now = System.currentTimeMillis();
        final List<NewsFeedItem> cards = cards();
        synchronized (SALE_ENDS) {
            for (NewsFeedItem card : cards) {
                if (card == null || !card.isProduct() || card.isSaleEnded()) {
                    continue;
                }
                Long end = SALE_ENDS.get(card);
                if (end == null) {
                    end = now - elapsed_time + card.getSaleEndTimeLeft();
                    SALE_ENDS.put(card, end);
                }
                long left = end - now;
                card.setSaleEndTimeLeft(Math.max(0, left));
                if (left <= 0) {
                    card.setSaleEnded(true);
                }
            }
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    redraw(cards);
                }
            }
        });
    }

    private static NewsFeedItem at(List<NewsFeedItem> cards, int position) {
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    private void redraw(List<NewsFeedItem> cards) {
        synchronized (viewHolderMapFeed) {
            for (Map.Entry<Integer, NewsFeedAdapterFeed.MerchandiseViewHolder> row : viewHolderMapFeed.entrySet()) {
                NewsFeedItem card = at(cards, row.getKey());
                if (card != null && row.getValue() != null) {
                    row.getValue().showSaleTimeLeft(card);
                }
            }
        }
        synchronized (viewHolderMap) {
            for (Map.Entry<Integer, NewsFeedAdapter.MerchandiseViewHolder> row : viewHolderMap.entrySet()) {
                NewsFeedItem card = at(cards, row.getKey());
                if (card != null && row.getValue() != null) {
                    row.getValue().showSaleTimeLeft(card);
                }
            }
        }
        synchronized (eventsViewHolderHashMap) {
            for (Map.Entry<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> row : eventsViewHolderHashMap.entrySet()) {
                NewsFeedItem card = at(cards, row.getKey());
                if (card != null && row.getValue() != null) {
                    row.getValue().showSaleTimeLeft(card);
                }
            }
        }
        synchronized (videoRowHolderHashMap) {
            if (!videoRowHolderHashMap.isEmpty() && listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
