/*
 * Carries one itinerary entry: its name, its location and the start and end of its row. Both dates
 * stay as the server's raw strings, with no parsing done here; Gson fills the entry inside the
 * lists of ItineraryResponse.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ItineraryEvents extends Response {

    @SerializedName("row_start_date")
    private String row_start_date;
    @SerializedName("row_end_date")
    private String row_end_date;
    @SerializedName("name")
    private String name;
    @SerializedName("location")
    private String location;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getRow_start_date() {
        return row_start_date;
    }

    public String getRow_end_date() {
        return row_end_date;
    }
}
