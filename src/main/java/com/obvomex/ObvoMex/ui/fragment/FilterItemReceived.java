package com.obvomex.ObvoMex.ui.fragment;

import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.List;

/**
 * Told when the filter choices of a list (the genres of the movies and series) have arrived.
 */
public interface FilterItemReceived {

    void onDataReceived(List<GenreItem> filters);
}
