/*
 * Maps an itinerary answer through PARSER, which passes the whole JSON object and the request's
 * RestError to parseGson. The answer holds two lists of ItineraryEvents, one under
 * itinerary_future_events and one under itinerary_events, plus the server's current time as a raw
 * string.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class ItineraryResponse extends Response {

    public static final APIParsingModule<ItineraryResponse> PARSER = new APIParsingModule<ItineraryResponse>() {
        @Override
        public ItineraryResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ItineraryResponse.class);
        }
    };

    @SerializedName("itinerary_future_events")
    private List<ItineraryEvents> itinerary_future_events;
    @SerializedName("itinerary_events")
    private List<ItineraryEvents> itinerary_events;
    @SerializedName("current_time")
    private String current_time;

    public List<ItineraryEvents> getItinerary_future_events() {
        return itinerary_future_events;
    }

    public List<ItineraryEvents> getItinerary_events() {
        return itinerary_events;
    }

    public String getCurrent_time() {
        return current_time;
    }

    /**
     * Replaces the parsed list, and the getter then returns this one. Either list may be null when
     * its key was missing from the JSON.
     */
    public void setItinerary_events(List<ItineraryEvents> itinerary_events) {
        this.itinerary_events = itinerary_events;
    }

    public void setItinerary_future_events(List<ItineraryEvents> itinerary_future_events) {
        this.itinerary_future_events = itinerary_future_events;
    }
}
