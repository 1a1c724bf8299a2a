/*
 * Holds the coins each user action earns, as one double per action key, plus one string for the
 * shopping reward image.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class CoinEarnedBean extends Response {

    /**
     * Doubles allow fractional rewards such as 0.5. A missing key reads as 0.0, which cannot be
     * told apart from a reward of zero.
     */
    @SerializedName("listen_to_song")
    private double listen_to_song;
    @SerializedName("share")
    private double share;
    @SerializedName("comment")
    private double comment;
    @SerializedName("read_article")
    private double read_article;
    @SerializedName("watch_video")
    private double watch_video;
    /**
     * The only text field here. The value is kept as the server sends it, and it is null when
     * absent.
     */
    @SerializedName("shopping_coin_reward_image")
    private String shoppingCoinRewardImage;
    @SerializedName("another_user_like_ur_comment")
    private double another_user_like_ur_comment;

    public double getListen_to_song() {
        return listen_to_song;
    }

    public double getShare() {
        return share;
    }

    public double getComment() {
        return comment;
    }

    public double getRead_article() {
        return read_article;
    }

    public double getWatch_video() {
        return watch_video;
    }

    public String getShoppingCoinRewardImage() {
        return shoppingCoinRewardImage;
    }

    public double getAnother_user_like_ur_comment() {
        return another_user_like_ur_comment;
    }
}
