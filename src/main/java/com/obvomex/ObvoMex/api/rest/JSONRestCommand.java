package com.obvomex.ObvoMex.api.rest;

import com.android.volley.Request;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call whose body is JSON. The URL is the server's base URL, the request's path, its query
 * parameters and, for GET and DELETE (which carry no body), its form values. The payload is the
 * request's key values and, for the other methods, its form values.
 */
public class JSONRestCommand implements IRestCommand<JSONObject>, APIConstants {

    private final RequestType requestType;
    private final String baseUrl;
    private String urlPath;
    private APIRequest request = new APIRequest();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public JSONRestCommand(RequestType requestType, String urlPath, String baseUrl) {
        this.requestType = requestType;
        this.urlPath = urlPath;
        this.baseUrl = baseUrl;
    }

    /**
     * When the request's path ids fit this command's type, the path is made from them, so a type
     * swapped for its twin (OptimizationHelper) gets the twin's path.
     */
    @Override
    public void setRequest(APIRequest request) {
        this.request = request;
        try {
            urlPath = requestType.generatePath(request.getPathIds());
        } catch (IllegalArgumentException e) {
            // the ids were made for the path given; keep it
        }
    }

    @Override
    public APIRequest getRequest() {
        return request;
    }

    @Override
    public RequestType getRequestType() {
        return requestType;
    }

    @Override
    public void appendHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        return requestType.methodType;
    }

    private boolean hasBody() {
        int method = getMethod();
        return method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH;
    }

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder(baseUrl).append(urlPath);
        char separator = urlPath.indexOf('?') < 0 ? '?' : '&';
        Map<String, Object> query = new LinkedHashMap<>(request.getQueryParameters());
        if (!hasBody()) {
            query.putAll(request.getFormKeyValues());
        }
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Collection || value.getClass().isArray()) {
                Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray() : toArray(value);
                for (Object element : values) {
                    url.append(separator).append(encode(entry.getKey() + "[]")).append('=').append(encode(String.valueOf(element)));
                    separator = '&';
                }
            } else {
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(value)));
                separator = '&';
            }
        }
        return url.toString();
    }

    @Override
    public JSONObject getPayload() {
        try {
            JSONObject payload = new JSONObject(request.getKeyValues().toString());
            if (hasBody()) {
                for (Map.Entry<String, Object> entry : request.getFormKeyValues().entrySet()) {
                    if (!payload.has(entry.getKey())) {
                        payload.put(entry.getKey(), APIRequest.toJson(entry.getValue()));
                    }
                }
            }
            return payload;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body to send, or null for GET and DELETE and for an empty payload. */
    @Override
    public byte[] getBody() {
        JSONObject payload = getPayload();
        if (!hasBody() || payload.length() == 0) {
            return null;
        }
        try {
            return payload.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] toArray(Object array) {
        Object[] values = new Object[Array.getLength(array)];
        for (int i = 0; i < values.length; i++) {
            values[i] = Array.get(array, i);
        }
        return values;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getMethod() + " " + getUrl() + " " + headers.keySet();
    }
}
