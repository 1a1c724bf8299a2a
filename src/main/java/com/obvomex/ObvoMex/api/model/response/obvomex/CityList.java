/*
 * Parses a list of named entries, each with an id, a name and a description, from the answer's
 * "list_sections" array through a Gson-backed parser.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CityList extends Response {

    public static final APIParsingModule<CityList> PARSER = new APIParsingModule<CityList>() {
        @Override
        public CityList parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, CityList.class);
        }
    };

    /** The client's cities (list sections). */
    @SerializedName("list_sections")
    private List<Named> list_sections = new ArrayList<>();

    public List<Named> getList_sections() {
        return list_sections;
    }

    /** A named place or section: its id and name (and what it offers, for a section's entries). */
    public static class Named {
        /**
         * An int id, so a missing "_id" reads as 0.
         */
        @SerializedName("_id")
        private int _id;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;

        public int get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            // Returns the name, so any display that turns entries into text through toString shows
            // the name. It gives null when the name is absent.
            return name;
        }
    }
}
