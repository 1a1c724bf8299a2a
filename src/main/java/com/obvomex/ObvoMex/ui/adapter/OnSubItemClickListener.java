package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * Told when a view inside a list row (a button of a card, the row itself) is tapped: the view, the
 * row's item and its position in the list.
 */
public interface OnSubItemClickListener<T> {

    void onClick(View view, T item, int position);
}
