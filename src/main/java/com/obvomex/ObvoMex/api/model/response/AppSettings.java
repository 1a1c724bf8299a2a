/*
 * Reads the app settings answer into an AppSettings object through parseGson, passing the JSON and
 * any REST error; the class holds no fields itself.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class AppSettings extends Response {

    public static final APIParsingModule<AppSettings> PARSER = new APIParsingModule<AppSettings>() {
        @Override
        public AppSettings parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AppSettings.class);
        }
    };
}
