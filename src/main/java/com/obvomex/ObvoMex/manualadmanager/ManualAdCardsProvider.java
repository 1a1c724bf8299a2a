package com.obvomex.ObvoMex.manualadmanager;

import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the client's ad cards (ManualAdPoolManager) into a list being paged in: one ad after every
 * {@link #CARDS_BETWEEN_ADS} cards, the ads taken in turn. One provider serves one list; clear()
 * starts over for a reloaded first page.
 */
public class ManualAdCardsProvider {

    static final int CARDS_BETWEEN_ADS = 5;

    /** the next ad of the pool to show */
    private int nextAd;
    /** cards of the list since the last ad */
    private int cardsSinceAd;

    public void clear() {
        nextAd = 0;
        cardsSinceAd = 0;
    }

    public List<NewsFeedItem> insertAdsBetweenCards(List<NewsFeedItem> cards) {
        if (cards == null || cards.isEmpty()) {
            return cards;
        }
        List<NewsFeedItem> ads = ManualAdPoolManager.getInstance().getAds();
        List<NewsFeedItem> out = new ArrayList<>(cards.size());
        for (NewsFeedItem card : cards) {
            out.add(card);
            NewsFeedItem ad = nextAd(ads);
            if (ad != null) {
                out.add(ad);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public ResponseList insertAdCardsInList(ResponseList list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<NewsFeedItem> ads = ManualAdPoolManager.getInstance().getAds();
        List<Object> out = new ArrayList<>(list.size());
        for (Object item : list) {
            out.add(item);
            NewsFeedItem ad = nextAd(ads);
            if (ad != null) {
                out.add(ad);
            }
        }
        list.clear();
        list.addAll(out);
        return list;
    }

    /** The ad due after the card just added, or null. */
    private NewsFeedItem nextAd(List<NewsFeedItem> ads) {
        cardsSinceAd++;
        if (ads.isEmpty() || cardsSinceAd < CARDS_BETWEEN_ADS) {
            return null;
        }
        cardsSinceAd = 0;
        return ads.get(nextAd++ % ads.size());
    }
}
