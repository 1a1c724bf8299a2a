/*
 * Parses the answer of the guest-account call into this type through PARSER_SKIP_LOGIN, which
 * passes the JSON and any REST error to parseGson; the class adds no fields.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The guest account made when the user skips sign-in.
 */
public class CreateGuestUserResponseLoginSkip extends Response {

    public static final APIParsingModule<CreateGuestUserResponseLoginSkip> PARSER_SKIP_LOGIN = new APIParsingModule<CreateGuestUserResponseLoginSkip>() {
        @Override
        public CreateGuestUserResponseLoginSkip parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, CreateGuestUserResponseLoginSkip.class);
        }
    };
}
