package com.obvomex.ObvoMex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The favourites taken off while the favourites list is open (by group id, with the row they
 * stood at), so that favouriting one again elsewhere puts it back where it was.
 */
public class TempFavoriteItems {

    private static final TempFavoriteItems INSTANCE = new TempFavoriteItems();

    private final Map<String, Integer> tempFavoriteList = new HashMap<>();

    private TempFavoriteItems() {
    }

    public static TempFavoriteItems getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getTempFavoriteList() {
        return tempFavoriteList;
    }

    public void addFavoriteItem(String groupId, int index) {
        tempFavoriteList.put(groupId, index);
    }

    public void clearAll() {
        tempFavoriteList.clear();
    }
}
