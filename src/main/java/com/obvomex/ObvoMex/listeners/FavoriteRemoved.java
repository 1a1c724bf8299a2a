package com.obvomex.ObvoMex.listeners;

import android.view.View;

import com.obvomex.ObvoMex.api.model.response.FavoriteItem;

/**
 * Told when the user removes an item from the favourites list.
 */
public interface FavoriteRemoved {

    void onFavoriteRemoved(int position, FavoriteItem favoriteItem, View v);
}
