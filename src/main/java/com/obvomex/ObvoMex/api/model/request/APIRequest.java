package com.obvomex.ObvoMex.api.model.request;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one call sends besides its RequestType: the ids that fill the path's placeholders, query
 * parameters, the JSON body (key values), form values (sent in the query of a GET or DELETE and in
 * the JSON body otherwise), extra headers, and metadata that stays on the device and comes back
 * with the Response.
 */
public class APIRequest {

    private Object[] pathIds;
    private final Map<String, Object> queryParameters = new LinkedHashMap<>();
    private final JSONObject keyValues = new JSONObject();
    private final Map<String, Object> formKeyValues = new LinkedHashMap<>();
    /**
     * Collections.EMPTY_MAP until the first header is set; CommandsAPIFactory tells "no headers"
     * by that identity.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> headerParameters = Collections.EMPTY_MAP;
    private Bundle metadata;

    public void setPathIds(Object... pathIds) {
        this.pathIds = pathIds;
    }

    public Object[] getPathIds() {
        return pathIds;
    }

    /**
     * A Collection or array value is sent as one "key[]" entry per element.
     */
    public void setQueryParameter(String key, Object value) {
        queryParameters.put(key, value);
    }

    public Map<String, Object> getQueryParameters() {
        return queryParameters;
    }

    /**
     * A value of the JSON body. Collections, arrays and maps become JSON arrays and objects, other
     * objects their Gson form; a null value removes the key.
     */
    public void setKeyValue(String key, Object value) {
        try {
            keyValues.put(key, toJson(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public JSONObject getKeyValues() {
        return keyValues;
    }

    public void setFormKeyValue(String key, Object value) {
        formKeyValues.put(key, value);
    }

    public Map<String, Object> getFormKeyValues() {
        return formKeyValues;
    }

    public void setHeaderParameter(String key, String value) {
        if (headerParameters == Collections.EMPTY_MAP) {
            headerParameters = new HashMap<>();
        }
        headerParameters.put(key, value);
    }

    public Map<String, Object> getHeaderParameters() {
        return headerParameters;
    }

    public void setMetadata(Bundle metadata) {
        this.metadata = metadata;
    }

    public Bundle getMetadata() {
        return metadata;
    }

    /**
     * A value as org.json holds it: JSON values as they are, collections, arrays and maps element by
     * element, plain values through JSONObject.wrap, and any other object through its Gson form.
     */
    public static Object toJson(Object value) {
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int length = items != null ? items.length : Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJson(items != null ? items[i] : Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(String.valueOf(entry.getKey()), e);
                }
            }
            return object;
        }
        Object wrapped = JSONObject.wrap(value);
        if (wrapped != null) {
            return wrapped;
        }
        String json = ConversionHelper.objectToJson(value);
        try {
            return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Fills an APIRequest step by step; RequestBuilder's typed builders add named setters.
     */
    public static class Builder {

        protected final APIRequest request = new APIRequest();

        public Builder setPathIds(Object... pathIds) {
            request.setPathIds(pathIds);
            return this;
        }

        public Builder setQueryParameter(String key, Object value) {
            request.setQueryParameter(key, value);
            return this;
        }

        public Builder setKeyValue(String key, Object value) {
            request.setKeyValue(key, value);
            return this;
        }

        public Builder setFormKeyValue(String key, Object value) {
            request.setFormKeyValue(key, value);
            return this;
        }

        public Builder setHeaderParameter(String key, String value) {
            request.setHeaderParameter(key, value);
            return this;
        }

        public Builder setMetadata(Bundle metadata) {
            request.setMetadata(metadata);
            return this;
        }

        /**
         * The OAuth token of a CMS call, sent as the access_token query value.
         */
        public Builder setAcccessToken(String accessToken) {
            return setQueryParameter("access_token", accessToken);
        }

        public Builder setAccessToken(String accessToken) {
            return setAcccessToken(accessToken);
        }

        public Builder setTimeZone(String timeZone) {
            return setFormKeyValue("time_zone", timeZone);
        }

        public APIRequest build() {
            return request;
        }
    }
}
