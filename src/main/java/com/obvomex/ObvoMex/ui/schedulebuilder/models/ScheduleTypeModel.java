/*
 * Holds a schedule type, of which only the numeric id is read. PARSER_OF_ARRAY parses it from each
 * object of a bare array answer into a ResponseList.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A kind of schedule the client offers.
 */
public class ScheduleTypeModel extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<ScheduleTypeModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleTypeModel>>() {
        @Override
        public ResponseList<ScheduleTypeModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleTypeModel> list = new ResponseList<>();
            // The error goes on the list before parsing, so a null answer gives an empty list that
            // still carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that aren't objects are left out.
                    if (item != null) list.add(parseGson(item, restError, ScheduleTypeModel.class));
                }
            }
            return list;
        }
    };

    /**
     * It is 0 when the item has no "id" key.
     */
    @com.google.gson.annotations.SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
