package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasons of the series being browsed, shared by the seasons list and the series player (which
 * steps from season to season); cleared when the seasons list, or a series player that filled it,
 * closes.
 */
public class SeasonAdapterData {

    private static SeasonAdapterData instance;
    private final List<NewsFeedItem> seasonList = new ArrayList<>();

    private SeasonAdapterData() {
    }

    public static synchronized SeasonAdapterData getInstance() {
        if (instance == null) {
            instance = new SeasonAdapterData();
        }
        return instance;
    }

    public List<NewsFeedItem> getSeasonList() {
        return seasonList;
    }

    public void addSeasons(List<NewsFeedItem> seasons) {
        seasonList.addAll(seasons);
    }

    public void clearRecords() {
        seasonList.clear();
    }
}
