/*
 * Declares no fields. PARSER sends the JSON, the request's error and this class to parseGson, so
 * only Response's own members can hold data.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class UserVipDetailBean extends Response {

    public static final APIParsingModule<UserVipDetailBean> PARSER = new APIParsingModule<UserVipDetailBean>() {
        @Override
        public UserVipDetailBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, UserVipDetailBean.class);
        }
    };
}
