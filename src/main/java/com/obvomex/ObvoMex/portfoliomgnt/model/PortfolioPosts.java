package com.obvomex.ObvoMex.portfoliomgnt.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of portfolio posts; next_page is -1 after the last page.
 */
public class PortfolioPosts {

    public int next_page = -1;

    @SerializedName("portfolio_posts")
    public List<PortfolioPost> portfolioPosts = new ArrayList<>();

    /**
     * One post: a photo, a video (with its thumbnail and length in seconds) or a document, its
     * author, caption and stars, and the discussion group its comments go to.
     */
    public static class PortfolioPost {
        public Integer id;
        public User user;
        @SerializedName("media_type")
        public String mediaType;
        @SerializedName("media_url")
        public String mediaUrl;
        @SerializedName("media_medium_url")
        public String mediaMediumUrl;
        public String video_thumbnail_url;
        public String video_thumbnail_medium_url;
        public Integer video_duration;
        public String caption;
        @SerializedName("created_at")
        public String createdAt;
        @SerializedName("total_star")
        public Long totalStar;
        public Long leaderboard_star_count;
        /** Whether the signed-in user has starred it. */
        public Boolean is_stared;
        /** Set on the explorer's deck: whether the card left it to the right (starred). */
        public transient Boolean isSwipedRight;
        public String group_uuid;

        public Boolean is_stared() {
            return is_stared;
        }

        public void set_stared(Boolean stared) {
            is_stared = stared;
        }

        public static class User {
            public String id;
            public String user_name;
            public String first_name;
            public String last_name;
            public String avatar_thumb;
        }
    }
}
