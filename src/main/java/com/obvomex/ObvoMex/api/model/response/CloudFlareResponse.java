/*
 * Holds one server flag, read by Gson through PARSER from "use_cloudflare", that tells the app
 * whether to use Cloudflare; doUseCloudflare returns it.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class CloudFlareResponse extends Response {

    /**
     * A primitive boolean, so it is false when the key is absent.
     */
    @SerializedName("use_cloudflare")
    private boolean useCloudflare;

    public static final APIParsingModule<CloudFlareResponse> PARSER = new APIParsingModule<CloudFlareResponse>() {
        @Override
        public CloudFlareResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, CloudFlareResponse.class);
        }
    };

    public boolean doUseCloudflare() {
        return useCloudflare;
    }
}
