/*
 * One group of search results: a list of NewsFeedItem cards with its NewsFeedPagination.
 * AapSearchResponse holds one group for albums and one for audio tracks, and Gson or the setters
 * fill them.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class AapSearchItem extends Response {

    @SerializedName("cards")
    private List<NewsFeedItem> cards;
    @SerializedName("pagination")
    private NewsFeedPagination pagination;

    public List<NewsFeedItem> getCards() {
        return cards;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setCards(List<NewsFeedItem> cards) {
        this.cards = cards;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }
}
