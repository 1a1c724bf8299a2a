/*
 * Parses a poll answer whose "options" array Gson maps into PollsOptionContent entries.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONObject;

public class PollsOption extends Response {

    /**
     * The request type is ignored, and the whole answer object is mapped.
     */
    public static final APIParsingModule<PollsOption> PARSER = new APIParsingModule<PollsOption>() {
        @Override
        public PollsOption parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, PollsOption.class);
        }
    };

    @SerializedName("options")
    private List<PollsOptionContent> options;

    /**
     * Null, not empty, when the answer has no "options" key, since nothing here replaces a missing
     * list.
     */
    public List<PollsOptionContent> getOptions() {
        return options;
    }
}
