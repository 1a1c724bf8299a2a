/*
 * Response listing genres, filled by PARSER through parseGson into this class. getGenres returns
 * the parsed list with no null guard, unlike FeedTopicResponse.getFeedTopics.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class GenreResponse extends Response {

    public static final APIParsingModule<GenreResponse> PARSER = new APIParsingModule<GenreResponse>() {
        @Override
        public GenreResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, GenreResponse.class);
        }
    };

    @SerializedName("genres")
    private List<GenreItem> genres;

    public List<GenreItem> getGenres() {
        return genres;
    }
}
