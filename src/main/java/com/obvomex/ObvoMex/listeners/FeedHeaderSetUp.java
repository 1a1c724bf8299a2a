package com.obvomex.ObvoMex.listeners;

import android.view.View;

/**
 * Told when the feed list has made its header view.
 */
public interface FeedHeaderSetUp {

    void onHeaderInstantiated(View view);
}
