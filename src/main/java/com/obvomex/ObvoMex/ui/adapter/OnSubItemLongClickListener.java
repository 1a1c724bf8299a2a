package com.obvomex.ObvoMex.ui.adapter;

import android.view.View;

/**
 * Told when a view inside a list row is long-pressed; returns true when it used the press.
 */
public interface OnSubItemLongClickListener<T> {

    boolean onLongClick(View view, T item, int position);
}
