/*
 * Top-level response for the feed's content filters: the list of FeedFilter entries plus the
 * enable_all_content_filter and content_type_filter_switch flags. PARSER passes the JSON and the
 * request's error object to parseGson with this class and does not read the request type.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class FeedFilterObject extends Response {

    public static final APIParsingModule<FeedFilterObject> PARSER = new APIParsingModule<FeedFilterObject>() {
        @Override
        public FeedFilterObject parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FeedFilterObject.class);
        }
    };

    /**
     * No default is set, so getFeed_filters can return null; check for null before iterating.
     */
    @SerializedName("feed_filters")
    private List<FeedFilter> feed_filters;
    @SerializedName("enable_all_content_filter")
    private boolean enable_all_content_filter;
    @SerializedName("content_type_filter_switch")
    private boolean content_type_filter_switch;

    public List<FeedFilter> getFeed_filters() {
        return feed_filters;
    }

    public boolean isEnable_all_content_filter() {
        return enable_all_content_filter;
    }

    public boolean isContent_type_filter_switch() {
        return content_type_filter_switch;
    }
}
