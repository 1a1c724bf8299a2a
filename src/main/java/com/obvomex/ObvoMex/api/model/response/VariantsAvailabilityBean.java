/*
 * Holds the combination_info array, read by Gson through PARSER into CombinationInfo items.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

public class VariantsAvailabilityBean extends Response {

    public static final APIParsingModule<VariantsAvailabilityBean> PARSER = new APIParsingModule<VariantsAvailabilityBean>() {
        @Override
        public VariantsAvailabilityBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, VariantsAvailabilityBean.class);
        }
    };

    /**
     * Null when the key is absent and empty for an empty array, so callers must guard against both
     * cases.
     */
    @SerializedName("combination_info")
    private List<CombinationInfo> combinationInfo;

    public List<CombinationInfo> getCombinationInfo() {
        return combinationInfo;
    }
}
