/*
 * Models the server's answer listing a city's places: PARSER maps the JSON body through Gson onto
 * list_section_entries, which SectionListActivity reads back through the getter.
 */
package com.obvomex.ObvoMex.visit_mobile.models;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class StoreData extends Response {

    /**
     * Shared parser handed to the request layer; it passes the raw JSON and the RestError to
     * parseGson, and the request type is not used.
     */
    public static final APIParsingModule<StoreData> PARSER = new APIParsingModule<StoreData>() {
        @Override
        public StoreData parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, StoreData.class);
        }
    };

    /** The city's places (the list section's entries). */
    @SerializedName("list_section_entries")
    private List<CityList.Named> list_section_entries = new ArrayList<>();

    /**
     * Returns the field itself, so callers share the stored list and any change they make to it.
     */
    public List<CityList.Named> getList_section_entries() {
        return list_section_entries;
    }
}
