/*
 * Reads the device settings answer into this type via parseGson, passing the JSON object and any
 * REST error; no fields are declared.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class DeviceSettings extends Response {

    public static final APIParsingModule<DeviceSettings> PARSER = new APIParsingModule<DeviceSettings>() {
        @Override
        public DeviceSettings parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, DeviceSettings.class);
        }
    };
}
