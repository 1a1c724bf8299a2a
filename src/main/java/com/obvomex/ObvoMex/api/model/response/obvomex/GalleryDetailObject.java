/*
 * Response listing a photo gallery's cover photos, filled by PARSER through parseGson into this
 * class, with the request type ignored.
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

public class GalleryDetailObject extends Response {

    public static final APIParsingModule<GalleryDetailObject> PARSER = new APIParsingModule<GalleryDetailObject>() {
        @Override
        public GalleryDetailObject parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, GalleryDetailObject.class);
        }
    };

    /** The gallery's photos, in order. */
    @SerializedName("cover_photos")
    private List<CoverPhotoBean> cover_photos = new ArrayList<>();

    public List<CoverPhotoBean> getCover_photos() {
        return cover_photos;
    }
}
