package com.obvomex.ObvoMex.utils;

/**
 * Told that the user dragged a row of a list from one position to another.
 */
public interface OnReOrderListener {

    void onReOrder(int fromPosition, int toPosition);
}
