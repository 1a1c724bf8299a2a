/*
 * One entry of the content filter list: a name, the card types it keeps and the
 * lock_photo_to_content flag, each read by key. It has no parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

public class FeedFilter extends Response {

    @SerializedName("card_types")
    private List<String> cardTypes;
    @SerializedName("name")
    private String name;
    @SerializedName("lock_photo_to_content")
    private boolean lockPhotoToContent;

    public List<String> getCardTypes() {
        return cardTypes;
    }

    public String getName() {
        return name;
    }

    public boolean isLockPhotoToContent() {
        return lockPhotoToContent;
    }
}
