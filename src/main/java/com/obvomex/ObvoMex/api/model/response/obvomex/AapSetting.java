/*
 * A Gson-filled settings holder with no PARSER of its own. It holds on/off flags for the player
 * and for adding to a playlist, playing now and downloading, a background colour string, a VIP
 * description, and the waveform-or-description selector.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The client's settings for the advanced audio player.
 */
public class AapSetting extends Response {

    @SerializedName("is_aap_enable")
    private boolean is_aap_enable;
    /**
     * The colour is kept as the server's string; nothing here parses or checks its format.
     */
    @SerializedName("aap_bck_color")
    private String aap_bck_color;
    @SerializedName("add_to_playlist")
    private boolean add_to_playlist;
    @SerializedName("play_now")
    private boolean play_now;
    @SerializedName("download")
    private boolean download;
    @SerializedName("aap_vip_desc")
    private String aap_vip_desc;
    /**
     * 1 shows the track's waveform, anything else its description.
     */
    @SerializedName("waveform_or_description")
    private int waveform_or_description;

    public boolean is_aap_enable() {
        return is_aap_enable;
    }

    public String getAap_bck_color() {
        return aap_bck_color;
    }

    public boolean isAdd_to_playlist() {
        return add_to_playlist;
    }

    public boolean isPlay_now() {
        return play_now;
    }

    public boolean isDownload() {
        return download;
    }

    public String getAap_vip_desc() {
        return aap_vip_desc;
    }

    /**
     * Returns the int itself, not a boolean, so a value such as 0 or 2 has to be compared with 1
     * by the caller to choose the waveform.
     */
    public int isWaveform_or_description() {
        return waveform_or_description;
    }
}
