/*
 * Parses an availability answer into a map from id string to Concert.TicketAvailability. PARSER
 * passes the JSON and RestError to parseGson, and Gson builds each map value from its JSON object.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class TicketAvailabilityResponse extends Response {

    public static final APIParsingModule<TicketAvailabilityResponse> PARSER = new APIParsingModule<TicketAvailabilityResponse>() {
        @Override
        public TicketAvailabilityResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, TicketAvailabilityResponse.class);
        }
    };

    /** The availability of each asked concert, by concert id. */
    @SerializedName("availability")
    private Map<String, Concert.TicketAvailability> availability;

    /**
     * Returns the field itself, which is null when the answer has no availability key.
     */
    public Map<String, Concert.TicketAvailability> getAvailability() {
        return availability;
    }
}
