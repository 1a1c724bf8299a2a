/*
 * Four flags read by key from JSON; there is no parser of its own.
 * NewsFeedItem.isRestrictedByAgeOrGender reads only restrictedByGender from it, and the male,
 * female and other flags are left to whatever code decides who sees a card.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A gender limit: when restricted, the item shows only to the genders marked.
 */
public class GenderBean extends Response {

    @SerializedName("restricted_by_gender")
    private boolean restrictedByGender;
    @SerializedName("male")
    private boolean male;
    @SerializedName("female")
    private boolean female;
    @SerializedName("other")
    private boolean other;

    public boolean isRestrictedByGender() {
        return restrictedByGender;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isFemale() {
        return female;
    }

    public boolean isOther() {
        return other;
    }
}
