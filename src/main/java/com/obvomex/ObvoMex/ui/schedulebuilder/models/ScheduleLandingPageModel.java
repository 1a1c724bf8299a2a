/*
 * Parses a schedule builder's landing-page answer as a whole into a ScheduleLandingPageModel,
 * which adds no fields to Response.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The landing page of a schedule builder.
 */
public class ScheduleLandingPageModel extends Response {

    public static final APIParsingModule<ScheduleLandingPageModel> PARSER = new APIParsingModule<ScheduleLandingPageModel>() {
        @Override
        public ScheduleLandingPageModel parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The full answer object and the request's error go to parseGson; requestType is not
            // used.
            return parseGson(jsonObject, restError, ScheduleLandingPageModel.class);
        }
    };
}
