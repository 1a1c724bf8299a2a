/*
 * Parses one answer object into a SpeakerSessionResponse: a schedule builder's id, its sessions
 * under "schedules", and its speakers, each speaker with its own list of sessions.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The sessions of a schedule builder, by speaker and in all.
 */
public class SpeakerSessionResponse extends Response {

    public static final APIParsingModule<SpeakerSessionResponse> PARSER = new APIParsingModule<SpeakerSessionResponse>() {
        @Override
        public SpeakerSessionResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The whole answer and the request's error go to parseGson; requestType is ignored.
            return parseGson(jsonObject, restError, SpeakerSessionResponse.class);
        }
    };

    @SerializedName("schedules")
    private List<ScheduleItemModel> schedules;
    @SerializedName("id")
    private int id;
    /**
     * Null rather than empty when the answer has no "speakers" key, and the same holds for
     * schedules.
     */
    @SerializedName("speakers")
    private List<Speakers> listOfSpeakers;

    public List<ScheduleItemModel> getSchedules() {
        return schedules;
    }

    public int getId() {
        return id;
    }

    public List<Speakers> getListOfSpeakers() {
        return listOfSpeakers;
    }
}
