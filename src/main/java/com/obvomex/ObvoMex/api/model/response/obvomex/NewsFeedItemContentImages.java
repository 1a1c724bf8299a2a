/*
 * Groups four pictures that Gson maps from the "photo", "banner", "thumbnail" and "promo" keys of
 * a card's content. Each picture is an Image holding one URL string. A key missing from the answer
 * leaves its getter returning null.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The pictures of a card's content, each kept in its original size.
 */
public class NewsFeedItemContentImages extends Response {

    @SerializedName("photo")
    private Image photo;
    @SerializedName("banner")
    private Image banner;
    @SerializedName("thumbnail")
    private Image thumbnail;
    @SerializedName("promo")
    private Image promo;

    public Image getPhoto() {
        return photo;
    }

    public Image getBanner() {
        return banner;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public Image getPromo() {
        return promo;
    }

    /**
     * Promo is the only picture with a setter, so it is the only one callers can swap after
     * parsing; the other three stay as mapped.
     */
    public void setPromo(Image promo) {
        this.promo = promo;
    }

    /**
     * One picture.
     */
    public static class Image {
        /**
         * Null when the picture object has no "original_url" key. The getter is named
         * getOriginalUrl, while the setter keeps the underscore.
         */
        @SerializedName("original_url")
        private String original_url;

        public String getOriginalUrl() {
            return original_url;
        }

        public void setOriginal_url(String original_url) {
            this.original_url = original_url;
        }
    }
}
