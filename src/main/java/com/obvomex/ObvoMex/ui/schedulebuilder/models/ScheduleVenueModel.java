/*
 * Holds one venue of a day and the sessions held there. It is parsed from a bare array answer by
 * PARSER_OF_ARRAY, or filled by Gson as part of a ScheduleDateModel's "venues" list.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One venue of a schedule day and its sessions.
 */
public class ScheduleVenueModel extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<ScheduleVenueModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleVenueModel>>() {
        @Override
        public ResponseList<ScheduleVenueModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleVenueModel> list = new ResponseList<>();
            // The error is set first, so a null answer yields an empty list that still carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that aren't objects are skipped, and each parsed venue shares the
                    // same error.
                    if (item != null) list.add(parseGson(item, restError, ScheduleVenueModel.class));
                }
            }
            return list;
        }
    };

    /**
     * Each session is a ScheduleItemModel, so its scheduleAdded starts false; the list is null
     * when the key is absent.
     */
    @SerializedName("schedules")
    private List<ScheduleItemModel> scheduleItemModelList;

    public List<ScheduleItemModel> getScheduleItemModelList() {
        return scheduleItemModelList;
    }
}
