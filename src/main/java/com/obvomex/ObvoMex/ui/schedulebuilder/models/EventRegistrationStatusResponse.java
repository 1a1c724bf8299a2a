/*
 * Turns the answer to a registration check into an EventRegistrationStatusResponse. It declares no
 * fields of its own, so whatever it carries comes from Response.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * Whether the user is registered for an event schedule.
 */
public class EventRegistrationStatusResponse extends Response {

    public static final APIParsingModule<EventRegistrationStatusResponse> PARSER = new APIParsingModule<EventRegistrationStatusResponse>() {
        @Override
        public EventRegistrationStatusResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The whole answer object goes to the inherited parseGson together with the request's
            // error; requestType plays no part.
            return parseGson(jsonObject, restError, EventRegistrationStatusResponse.class);
        }
    };
}
