/*
 * Splits a search answer into two AapSearchItem groups, albums and audio tracks, each with its own
 * cards and pagination, plus the server's current time as a string.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class AapSearchResponse extends Response {

    public static final APIParsingModule<AapSearchResponse> PARSER = new APIParsingModule<AapSearchResponse>() {
        @Override
        public AapSearchResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, AapSearchResponse.class);
        }
    };

    /**
     * Gson maps the nested "album" and "audio_track" objects onto AapSearchItem, and a missing key
     * leaves that group null.
     */
    @SerializedName("album")
    private AapSearchItem album;
    @SerializedName("audio_track")
    private AapSearchItem audio_track;
    /**
     * Kept as the raw string the server sends; it has no setter, so only parsing fills it.
     */
    @SerializedName("current_time")
    private String current_time;

    public AapSearchItem getAlbum() {
        return album;
    }

    public AapSearchItem getAudio_track() {
        return audio_track;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setAlbum(AapSearchItem album) {
        this.album = album;
    }

    public void setAudio_track(AapSearchItem audio_track) {
        this.audio_track = audio_track;
    }
}
