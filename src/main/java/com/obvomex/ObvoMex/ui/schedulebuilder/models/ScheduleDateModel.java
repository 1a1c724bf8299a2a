/*
 * Holds one schedule day with the venues it lists, parsed by PARSER_OF_ARRAY from a bare array
 * answer into a ResponseList. Gson fills the venues from the nested "venues" array as
 * ScheduleVenueModel objects.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One day of a schedule and its venues.
 */
public class ScheduleDateModel extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<ScheduleDateModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleDateModel>>() {
        @Override
        public ResponseList<ScheduleDateModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleDateModel> list = new ResponseList<>();
            // The request's error is attached first, so a null answer gives an empty list that
            // still carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if (item != null) list.add(parseGson(item, restError, ScheduleDateModel.class));
                }
            }
            return list;
        }
    };

    /**
     * Stays null when the day has no "venues" key.
     */
    @SerializedName("venues")
    private List<ScheduleVenueModel> venueModels;

    public List<ScheduleVenueModel> getVenueModels() {
        return venueModels;
    }
}
