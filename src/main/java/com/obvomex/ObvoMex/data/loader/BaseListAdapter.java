/*
 * Keeps the rows of a paged list in one ordered list, along with the page info of the last load
 * and the row-level click listeners that subclasses read when they build row views. Each mutator
 * reports its change through notifyDataSetChanged, except a remove that found nothing.
 */
package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the paged list adapters: holds the rows, the page info of the last page loaded and the
 * listeners for taps and long presses inside a row. Subclasses build the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    private final List<T> mItems = new ArrayList<>();
    /**
     * setPageInfo maps null back to PageInfo.NULL, so getPageInfo gives PageInfo.NULL, not null,
     * before any page is set or after a null one.
     */
    private PageInfo mPageInfo = PageInfo.NULL;
    private OnSubItemClickListener<T> mOnSubItemClickListener;
    private OnSubItemLongClickListener<T> mOnSubItemLongClickListener;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed above.
        return position;
    }

    public List<T> getAllItems() {
        // Returns the backing list itself, so changes made through it skip notifyDataSetChanged
        // and callers must notify themselves.
        return mItems;
    }

    public void add(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Only the first row equal to item is removed, and the view is notified only if one was
        // found.
        if (mItems.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /** Drops every row of the forum post (or card) with this id. */
    public void removeListObjectFromGroupId(String id) {
        // Removing through the iterator lets several matching rows go in one pass. Rows that are
        // neither Group nor NewsFeedItem have no id and stay. The view is notified even when
        // nothing matched.
        java.util.Iterator<T> it = mItems.iterator();
        while (it.hasNext()) {
            T item = it.next();
            String itemId = item instanceof com.obvomex.ObvoMex.api.model.response.Group
                    ? ((com.obvomex.ObvoMex.api.model.response.Group) item).getId()
                    : item instanceof com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
                    ? ((com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) item).getId() : null;
            if (itemId != null && itemId.equals(id)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        mPageInfo = pageInfo == null ? PageInfo.NULL : pageInfo;
    }

    public OnSubItemClickListener<T> getOnSubItemClickListener() {
        return mOnSubItemClickListener;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        mOnSubItemClickListener = listener;
    }

    public OnSubItemLongClickListener<T> getmOnSubItemLongClickListener() {
        return mOnSubItemLongClickListener;
    }

    public void setmOnSubItemLongClickListener(OnSubItemLongClickListener<T> listener) {
        mOnSubItemLongClickListener = listener;
    }
}
