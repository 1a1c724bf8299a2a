package com.obvomex.ObvoMex.data;

import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;

/**
 * The card a cast session plays, kept for the cast minibar and notification: the card, where its
 * list came from (endpoint), its place in that list, and for series the series id, title, season
 * response and theme.
 */
public class CardDetailsForMinibar {

    private NewsFeedItem newsFeedItem;
    private String endPointType, series_title;
    private int playingPosition, position;
    private long id;
    private MovieThemeInfo movieThemeInfo;
    private NewsFeedResponse newsFeedResponse;

    public NewsFeedItem getNewsFeedItem() {
        return newsFeedItem;
    }

    public void setNewsFeedItem(NewsFeedItem newsFeedItem) {
        this.newsFeedItem = newsFeedItem;
    }

    public void setEndPointType(String endPointType) {
        this.endPointType = endPointType;
    }

    public void setSeries_title(String series_title) {
        this.series_title = series_title;
    }

    /** Position in the list of the card playing; the list reopens there. */
    public int getPlayPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMovieThemeInfo(MovieThemeInfo movieThemeInfo) {
        this.movieThemeInfo = movieThemeInfo;
    }

    public void setNewsFeedResponse(NewsFeedResponse newsFeedResponse) {
        this.newsFeedResponse = newsFeedResponse;
    }

}
