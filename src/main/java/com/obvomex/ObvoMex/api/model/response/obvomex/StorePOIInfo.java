/*
 * Reads two integer ids, list_section_id and list_section_entry_id, from a server answer through
 * PARSER, which passes the JSON and RestError to parseGson.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class StorePOIInfo extends Response {

    public static final APIParsingModule<StorePOIInfo> PARSER = new APIParsingModule<StorePOIInfo>() {
        @Override
        public StorePOIInfo parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, StorePOIInfo.class);
        }
    };

    /**
     * An int field stays 0 when its key is absent, so a value of 0 cannot be told apart from a
     * missing id.
     */
    @SerializedName("list_section_id")
    private int list_section_id;
    @SerializedName("list_section_entry_id")
    private int list_section_entry_id;

    public int getList_section_id() {
        return list_section_id;
    }

    public int getList_section_entry_id() {
        return list_section_entry_id;
    }
}
