/*
 * Holds the client's featured-feed setup as read from a JSON response: the topic list, the main
 * feed, a flag for hiding that feed, and the strings and flags that style the topic boxes. PARSER
 * passes the JSON and the request's error object to parseGson with this class, so each field is
 * filled from the key named in its SerializedName. The getters hand back what parsing left, and
 * getHamburgerMenuFeedTopicListSize counts menu topics in whatever list it is given.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The client's feed topics (featured feeds), its main feed, and the look of the feed-topic boxes.
 */
public class FeaturedFeedsMain extends Response {

    /**
     * The request type is not read, so the result depends only on the JSON and the error object.
     */
    public static final APIParsingModule<FeaturedFeedsMain> PARSER = new APIParsingModule<FeaturedFeedsMain>() {
        @Override
        public FeaturedFeedsMain parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FeaturedFeedsMain.class);
        }
    };

    /**
     * No default is set here, so getFeatured_feeds can return null;
     * getHamburgerMenuFeedTopicListSize accepts a null list.
     */
    @SerializedName("featured_feeds")
    private List<FeaturedFeeds> featured_feeds;
    @SerializedName("main_feed")
    private FeaturedFeeds main_feed;
    @SerializedName("hide_main_feed")
    private boolean hide_main_feed;
    @SerializedName("ft_title")
    private String ft_title;
    @SerializedName("ft_font")
    private String ft_font;
    @SerializedName("ft_box_fill")
    private String ft_box_fill;
    @SerializedName("ft_box_border")
    private String ft_box_border;
    @SerializedName("ft_apply_texture")
    private boolean ft_apply_texture;
    @SerializedName("ft_box_bg_image")
    private String ft_box_bg_image;
    @SerializedName("ft_box_outline_color")
    private boolean ft_box_outline_color;

    public List<FeaturedFeeds> getFeatured_feeds() {
        return featured_feeds;
    }

    public FeaturedFeeds getMain_feed() {
        return main_feed;
    }

    public boolean isHide_main_feed() {
        return hide_main_feed;
    }

    public String getFt_title() {
        return ft_title;
    }

    public String getFt_font() {
        return ft_font;
    }

    public String getFt_box_fill() {
        return ft_box_fill;
    }

    public String getFt_box_border() {
        return ft_box_border;
    }

    public boolean getFt_apply_texture() {
        return ft_apply_texture;
    }

    public String getFt_box_bg_image() {
        return ft_box_bg_image;
    }

    public boolean isFt_box_outline_color() {
        return ft_box_outline_color;
    }

    /**
     * How many of these feed topics show in the hamburger menu.
     */
    public int getHamburgerMenuFeedTopicListSize(List<FeaturedFeeds> featuredFeeds) {
        // Works on the list passed in, not on featured_feeds; a null list and null entries add
        // nothing. Example: three entries, two with show_in_ham_menu set and one null, give 2.
        int count = 0;
        if (featuredFeeds != null) {
            for (FeaturedFeeds feed : featuredFeeds) {
                if (feed != null && feed.isShow_in_ham_menu()) count++;
            }
        }
        return count;
    }
}
