/*
 * Parses the reply sent when a feed is completed: PARSER hands the JSON object and RestError to
 * parseGson, which fills the user_attempts list that getUser_attempts returns.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class FeedCompletionResponse extends Response {

    public static final APIParsingModule<FeedCompletionResponse> PARSER = new APIParsingModule<FeedCompletionResponse>() {
        @Override
        public FeedCompletionResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FeedCompletionResponse.class);
        }
    };

    @SerializedName("user_attempts")
    private List<MainUser.UserAttempt> user_attempts;

    /**
     * Returns the parsed list itself, not a copy; it is null when the reply had no user_attempts
     * key, because the field has no initializer.
     */
    public List<MainUser.UserAttempt> getUser_attempts() {
        return user_attempts;
    }
}
