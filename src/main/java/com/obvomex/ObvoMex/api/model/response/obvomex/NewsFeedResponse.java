/*
 * Holds one feed page as Gson maps it from the server's JSON, plus three transient values that
 * callers set after parsing. Two parsers build it. PARSER maps the answer as is, while
 * FETCH_RELATED_VIDEOS maps it the same way and then, when a "related_videos" array is present,
 * replaces the cards with one NewsFeedItem per object in that array. getCards creates the list on
 * first use, so sortCards and other callers need no null check, and sortCards reorders that same
 * list in place by each card's content distance.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of cards (a feed, a listing, an album's tracks, ...) with its paging links, the server's
 * time, the theme of a movie or series page, one card or article when a single item is asked
 * for, and the home screen carousel settings.
 */
public class NewsFeedResponse extends Response {

    /**
     * Maps the whole JSON object into a NewsFeedResponse; the request type is not consulted.
     */
    public static final APIParsingModule<NewsFeedResponse> PARSER = new APIParsingModule<NewsFeedResponse>() {
        @Override
        public NewsFeedResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, NewsFeedResponse.class);
        }
    };

    /**
     * A season's episodes: the cards of "related_videos" when the answer has them, else of
     * "cards".
     */
    public static final APIParsingModule<NewsFeedResponse> FETCH_RELATED_VIDEOS = new APIParsingModule<NewsFeedResponse>() {
        @Override
        public NewsFeedResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            NewsFeedResponse response = parseGson(jsonObject, restError, NewsFeedResponse.class);
            // The null check guards jsonObject itself. With no object, or with no "related_videos"
            // array, the cards stay as mapped from "cards".
            JSONArray related = jsonObject != null ? jsonObject.optJSONArray("related_videos") : null;
            // An empty "related_videos" array still counts as present: it replaces the cards with
            // an empty list, so whatever came in "cards" is dropped.
            if (related != null) {
                List<NewsFeedItem> cards = new ArrayList<>();
                for (int i = 0; i < related.length(); i++) {
                    JSONObject card = related.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array; for example [object, 5, object] gives 2 cards. Each kept
                    // entry is mapped with the same restError as the page.
                    if (card != null) cards.add(parseGson(card, restError, NewsFeedItem.class));
                }
                response.setCards(cards);
            }
            return response;
        }
    };

    /**
     * Null when the key is absent; read it through getCards, which swaps null for an empty list.
     */
    @SerializedName("cards")
    private List<NewsFeedItem> cards;
    @SerializedName("pagination")
    private NewsFeedPagination pagination;
    @SerializedName("current_time")
    private String current_time;
    @SerializedName("theme_info")
    private MovieThemeInfo theme_info;
    @SerializedName("card")
    private NewsFeedItem card;
    @SerializedName("article")
    private NewsFeedItem article;
    @SerializedName("card_type")
    private String cardType;
    /**
     * Gson leaves each boolean setting false when its key is missing from the answer.
     */
    @SerializedName("carousel_box_outline_color")
    private boolean carousel_box_outline_color;
    /**
     * Kept as the server's raw string with no parsing here, so code that draws it must parse it
     * and cope with null.
     */
    @SerializedName("carousel_border_color")
    private String carousel_border_color;
    @SerializedName("carousel_auto_rotation")
    private boolean carousel_auto_rotation;
    @SerializedName("carousel_gradient")
    private boolean carousel_gradient;
    @SerializedName("enable_countdown_clock")
    private boolean enable_countdown_clock;
    @SerializedName("countdown_clock_info")
    private String countdown_clock_info;

    /**
     * Gson skips transient fields, so these three never come from the JSON. They stay false, 0 and
     * null until a caller sets them.
     */
    private transient boolean hasProduct;
    private transient long deviceTime;
    private transient Calendar calendar;

    /**
     * Never null.
     */
    public List<NewsFeedItem> getCards() {
        // The first call on a page with no "cards" stores a new empty list in the field, so later
        // calls and sortCards all work on that same instance.
        if (cards == null) cards = new ArrayList<>();
        return cards;
    }

    /**
     * Accepts null; the next getCards call then stores a fresh empty list.
     */
    public void setCards(List<NewsFeedItem> cards) {
        this.cards = cards;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public MovieThemeInfo getTheme_info() {
        return theme_info;
    }

    public void setTheme_info(MovieThemeInfo theme_info) {
        this.theme_info = theme_info;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public void setCard(NewsFeedItem card) {
        this.card = card;
    }

    public NewsFeedItem getArticle() {
        return article;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public boolean isCarousel_box_outline_color() {
        return carousel_box_outline_color;
    }

    public void setCarousel_box_outline_color(boolean carousel_box_outline_color) {
        this.carousel_box_outline_color = carousel_box_outline_color;
    }

    public String getCarouselBorderColor() {
        return carousel_border_color;
    }

    public void setCarousel_border_color(String carousel_border_color) {
        this.carousel_border_color = carousel_border_color;
    }

    public boolean isCarousel_auto_rotation() {
        return carousel_auto_rotation;
    }

    public void setCarousel_auto_rotation(boolean carousel_auto_rotation) {
        this.carousel_auto_rotation = carousel_auto_rotation;
    }

    public boolean isCarousel_gradient() {
        return carousel_gradient;
    }

    public void setCarousel_gradient(boolean carousel_gradient) {
        this.carousel_gradient = carousel_gradient;
    }

    public boolean isEnable_countdown_clock() {
        return enable_countdown_clock;
    }

    public void setEnable_countdown_clock(boolean enable_countdown_clock) {
        this.enable_countdown_clock = enable_countdown_clock;
    }

    public String getCountdown_clock_info() {
        return countdown_clock_info;
    }

    public void setCountdown_clock_info(String countdown_clock_info) {
        this.countdown_clock_info = countdown_clock_info;
    }

    /**
     * True when a card of the page is a product on sale.
     */
    public boolean isHasProduct() {
        return hasProduct;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    /**
     * The device clock (ms) when the page was read.
     */
    public long getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Orders the cards by their content's distance from the user, nearest first (deals).
     */
    public void sortCards() {
        // Sorts the held list in place, so anyone already holding it sees the new order.
        // Collections.sort is stable, so cards with equal distance keep their server order, and so
        // do all cards without content. Example: distances 2.5, none, 0.8 become 0.8, 2.5, none.
        Collections.sort(getCards(), new Comparator<NewsFeedItem>() {
            @Override
            public int compare(NewsFeedItem a, NewsFeedItem b) {
                return Double.compare(distance(a), distance(b));
            }
        });
    }

    private static double distance(NewsFeedItem item) {
        // Cards with no content get Double.MAX_VALUE, so they sort after every real distance.
        return item.getContent() != null ? item.getContent().getDistancefromStore() : Double.MAX_VALUE;
    }
}
