package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A speaker and the sessions they give.
 */
public class Speakers {

    @SerializedName("schedules")
    private List<ScheduleItemModel> schedules;

    public List<ScheduleItemModel> getSchedules() {
        return schedules;
    }
}
