/*
 * Gson-mapped result of a resume request: whether playback resumed, the item and feed ids and a
 * resume duration. The setters let callers fill or change these values after parsing, or without
 * parsing at all.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResumeDataModel extends Response {

    @SerializedName("resumed")
    private boolean resumed;
    @SerializedName("id")
    private int id;
    @SerializedName("feed_id")
    private int feedId;
    /**
     * Held as a long, so a duration beyond int range is kept intact; it stays 0 when the key is
     * absent from the JSON.
     */
    @SerializedName("resume_duration")
    private long resumeDuration;

    public boolean getResumed() {
        return resumed;
    }

    public int getId() {
        return id;
    }

    public long getResumeDuration() {
        return resumeDuration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setResumeDuration(long resumeDuration) {
        this.resumeDuration = resumeDuration;
    }
}
