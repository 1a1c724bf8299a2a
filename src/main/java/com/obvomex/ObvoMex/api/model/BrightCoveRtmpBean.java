/*
 * Holds the live job answer that PARSER builds: the asset id and live job id as strings, and the
 * broadcast type stored as an ordinal and turned back into a BroadCastType when read.
 */
package com.obvomex.ObvoMex.api.model;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.enums.BroadCastType;

import org.json.JSONObject;

/**
 * The BrightCove live job a broadcast goes to, and where it is broadcast from.
 */
public class BrightCoveRtmpBean extends Response {

    /**
     * Builds the bean from the whole answer object through Gson and passes the call's RestError
     * along, so a failed call still yields a bean that carries its error.
     */
    public static final APIParsingModule<BrightCoveRtmpBean> PARSER = new APIParsingModule<BrightCoveRtmpBean>() {
        @Override
        public BrightCoveRtmpBean parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, BrightCoveRtmpBean.class);
        }
    };

    @SerializedName("brightcove_asset_id")
    private String assetId;
    @SerializedName("live_job_id")
    private String liveJobId;
    /**
     * A BroadCastType ordinal.
     */
    @SerializedName("broadcast_type")
    private int broadCastType;

    public String getAssetId() {
        return assetId;
    }

    public String getLiveJobId() {
        return liveJobId;
    }

    public BroadCastType getBroadCastType() {
        BroadCastType[] types = BroadCastType.values();
        // Any ordinal outside the enum's range falls back to MOBILE. A missing key leaves the int
        // field at 0, which maps to the first constant rather than to the fallback. Reordering the
        // enum's constants changes which type each stored number means.
        return broadCastType >= 0 && broadCastType < types.length ? types[broadCastType] : BroadCastType.MOBILE;
    }
}
