/*
 * Holds the server's answer to a gift code check: the subscription id and the package id and type
 * the code grants, filled from JSON through PARSER.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class CheckGiftCodeResponse extends Response {

    /**
     * Ignores the request type and passes the JSON object and any RestError to the inherited
     * parseGson, with this class as the target type.
     */
    public static final APIParsingModule<CheckGiftCodeResponse> PARSER = new APIParsingModule<CheckGiftCodeResponse>() {
        @Override
        public CheckGiftCodeResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, CheckGiftCodeResponse.class);
        }
    };

    /**
     * A key missing from the JSON leaves the matching field at its Java default, so 0 here.
     */
    @SerializedName("subscription_id")
    private long subscriptionId;

    /** The package plan and subscription type (0 monthly ... 3 fixed period) the code is for. */
    @SerializedName("package_id")
    private long packageId;
    @SerializedName("package_type")
    private int packageType;

    public long getPackageId() {
        return packageId;
    }

    public int getPackageType() {
        return packageType;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }
}
