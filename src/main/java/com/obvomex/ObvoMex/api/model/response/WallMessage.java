/*
 * A wall message with an id, text and author as a GuestUser, read by Gson. PARSER reads one
 * object, PARSER_OF_ARRAY reads a wrapped array into a ResponseList, and toBundle hands the
 * instance to ConversionHelper to build an Android Bundle.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.os.Bundle;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message posted on a fan wall.
 */
public class WallMessage extends Response {

    /**
     * Filled from "_id" or "id", so either key shape is accepted; when both are present, Gson
     * keeps the one read last.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("text")
    private String text;
    @SerializedName("created_by")
    private GuestUser createdBy;

    public static final APIParsingModule<WallMessage> PARSER = new APIParsingModule<WallMessage>() {
        @Override
        public WallMessage parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, WallMessage.class);
        }
    };

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<WallMessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<WallMessage>>() {
        @Override
        public ResponseList<WallMessage> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<WallMessage> list = new ResponseList<>();
            list.setRestError(restError);
            // Null input returns an empty list that still has restError. Elements that are not
            // objects are skipped, and the others are parsed in array order.
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, WallMessage.class));
                }
            }
            return list;
        }
    };

    /**
     * Conversion is left to ConversionHelper.bundleFromObject, the same call SwagContent uses for
     * its own toBundle.
     */
    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }
}
