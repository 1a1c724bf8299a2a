/*
 * Reads a schedule builder's id, either from a single object answer (PARSER) or from each object
 * of a bare array answer (PARSER_OF_ARRAY). PARSER also accepts a bare array whose first item is a
 * session; in that case it takes the schedule's id from that session instead of from an "id" key.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A schedule builder (an event schedule).
 */
public class ScheduleModel extends Response {

    public static final APIParsingModule<ScheduleModel> PARSER = new APIParsingModule<ScheduleModel>() {
        @Override
        public ScheduleModel parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // GetScheduleEventData shares its path with the schedule's sessions: a bare array names its schedule
            JSONObject session = jsonObject == null ? null : optJSONArray(jsonObject, "wrap_array").optJSONObject(0);
            ScheduleModel schedule = parseGson(session == null ? jsonObject : session, restError, ScheduleModel.class);
            // The parsed "id" is the session's own, so it is replaced: an item {"id": 7,
            // "schedule_builder_id": 12} gives getId() "12", and a missing key gives an empty
            // string.
            if (session != null) schedule.id = session.optString("schedule_builder_id");
            return schedule;
        }
    };

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<ScheduleModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<ScheduleModel>>() {
        @Override
        public ResponseList<ScheduleModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<ScheduleModel> list = new ResponseList<>();
            // The error is attached first, so a null answer still gives an empty list that carries
            // it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, ScheduleModel.class));
                }
            }
            return list;
        }
    };

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
