package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obvomex.ObvoMex.data.loader.BaseListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages of a chat, kept in their order (getOrder) and merged by object id: a message the
 * list already holds is replaced by its newer copy, any other is added. Taps on a row's views go
 * to the sub-item listener with the row's message.
 */
public abstract class BaseMessageAdapter<T> extends BaseListAdapter<T> {

    protected final LayoutInflater mInflater;

    protected BaseMessageAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    protected abstract String getObjectId(T item);

    protected abstract Comparator<T> getOrder();

    public void addOrUpdateItems(List<T> items) {
        if (items != getAllItems()) {
            for (T item : items) {
                put(item);
            }
        }
        Collections.sort(getAllItems(), getOrder());
        notifyDataSetChanged();
    }

    public void addOrUpdateItem(T item) {
        put(item);
        Collections.sort(getAllItems(), getOrder());
        notifyDataSetChanged();
    }

    /** Replaces the item with this object id; false when there is none. */
    protected boolean replace(String objectId, T item) {
        List<T> items = getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (objectId != null && objectId.equals(getObjectId(items.get(i)))) {
                items.set(i, item);
                return true;
            }
        }
        return false;
    }

    private void put(T item) {
        if (!replace(getObjectId(item), item)) {
            getAllItems().add(item);
        }
    }

    protected void bindClick(View view, T item, int position) {
        bindSubItemClick(this, view, item, position);
    }

    /** Sends taps on the view (of a row of the adapter) to the adapter's sub-item listener. */
    static <I> void bindSubItemClick(final BaseListAdapter<I> adapter, View view, final I item, final int position) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getOnSubItemClickListener() != null) {
                    adapter.getOnSubItemClickListener().onClick(v, item, position);
                }
            }
        });
    }
}
