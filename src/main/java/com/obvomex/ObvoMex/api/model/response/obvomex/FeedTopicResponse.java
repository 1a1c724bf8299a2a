/*
 * Response holding the client's feed topics, filled by PARSER through parseGson. The getter
 * replaces a missing list with an empty one so that the result can always be iterated.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class FeedTopicResponse extends Response {

    public static final APIParsingModule<FeedTopicResponse> PARSER = new APIParsingModule<FeedTopicResponse>() {
        @Override
        public FeedTopicResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FeedTopicResponse.class);
        }
    };

    @com.google.gson.annotations.SerializedName("feed_topics")
    private java.util.List<com.obvomex.ObvoMex.api.model.response.FeedTopic> feedTopics;

    /** the client's feed topics; never null */
    public java.util.List<com.obvomex.ObvoMex.api.model.response.FeedTopic> getFeedTopics() {
        // The empty list is a new ArrayList on each call and is not stored, so items added to it
        // are lost; a parsed list is returned as it is.
        return feedTopics == null ? new java.util.ArrayList<>() : feedTopics;
    }
}
