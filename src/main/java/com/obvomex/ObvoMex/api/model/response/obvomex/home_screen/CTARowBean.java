/*
 * Describes a row of CTAButtonBean buttons with its height and type ints. PARSER_OF_ARRAY turns an
 * array answer into a ResponseList of rows.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTARowBean extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<CTARowBean>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CTARowBean>>() {
        @Override
        public ResponseList<CTARowBean> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            // The list is created and given the RestError before anything else, so a null
            // jsonObject still returns an empty list that carries the error.
            ResponseList<CTARowBean> list = new ResponseList<>();
            list.setRestError(restError);
            if (jsonObject != null) {
                // This is the same key string as APIConstants.KEY_WRAP_ARRAY, under which a
                // top-level array arrives.
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // optJSONObject yields null for an entry that is not an object, so such
                    // entries are skipped. For [{...}, 5, {...}], the list holds two rows, each
                    // parsed with the same restError.
                    if (item != null) list.add(parseGson(item, restError, CTARowBean.class));
                }
            }
            return list;
        }
    };

    @SerializedName("cta_buttons")
    private List<CTAButtonBean> cta_buttons;
    @SerializedName("row_height")
    private int row_height;
    @SerializedName("row_type")
    private int row_type;

    public List<CTAButtonBean> getCta_buttons() {
        return cta_buttons;
    }

    public int getRow_height() {
        return row_height;
    }

    public int getRow_type() {
        return row_type;
    }

    public void setCta_buttons(List<CTAButtonBean> cta_buttons) {
        this.cta_buttons = cta_buttons;
    }
}
