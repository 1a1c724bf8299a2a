package com.obvomex.ObvoMex.api.model;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The client configuration read as plain data: the "client" object of v3/client, kept as JSON.
 */
public class ClientInfo extends Response {

    public static final APIParsingModule<ClientInfo> PARSER = new APIParsingModule<ClientInfo>() {
        @Override
        public ClientInfo parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject != null ? jsonObject.optJSONObject("client") : null, restError, ClientInfo.class);
        }
    };
}
