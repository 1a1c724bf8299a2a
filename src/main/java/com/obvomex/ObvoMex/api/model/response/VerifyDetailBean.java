/*
 * Publishing permissions read by Gson through PARSER: whether content can be published, and
 * whether self-published items stay out of the main feed.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class VerifyDetailBean extends Response {

    public static final APIParsingModule<VerifyDetailBean> PARSER = new APIParsingModule<VerifyDetailBean>() {
        @Override
        public VerifyDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, VerifyDetailBean.class);
        }
    };

    @SerializedName("can_publish_content")
    private boolean can_publish_content;
    /**
     * The JSON key is snake_case while the field is camelCase, and SerializedName does the
     * mapping. Renaming the field is harmless, but changing the string breaks parsing.
     */
    @SerializedName("discard_self_published_in_main_feed")
    private boolean discardSelfPublishedInMainFeed;

    public boolean isCan_publish_content() {
        return can_publish_content;
    }

    public boolean isDiscardSelfPublishedInMainFeed() {
        return discardSelfPublishedInMainFeed;
    }
}
