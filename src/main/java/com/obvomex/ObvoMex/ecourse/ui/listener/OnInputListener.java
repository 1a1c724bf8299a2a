package com.obvomex.ObvoMex.ecourse.ui.listener;

/**
 * Told by a portfolio tab which other kinds of posts exist, so the screen shows their tabs.
 */
public interface OnInputListener {

    void sendTabVisibility(boolean isVideoTabVisible, boolean isDocTabVisible);
}
