/*
 * A response type with no fields of its own: PARSER runs parseGson on the JSON into this class and
 * ignores the request type, so anything the result carries comes from the Response base class.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class ForceUpdateDataBean extends Response {

    public static final APIParsingModule<ForceUpdateDataBean> PARSER = new APIParsingModule<ForceUpdateDataBean>() {
        @Override
        public ForceUpdateDataBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ForceUpdateDataBean.class);
        }
    };
}
