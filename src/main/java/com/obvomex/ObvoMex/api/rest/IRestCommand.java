package com.obvomex.ObvoMex.api.rest;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;

import java.util.Map;

/**
 * One HTTP call, ready to send: method, full URL, headers and payload.
 */
public interface IRestCommand<T> {

    void setRequest(APIRequest request);

    APIRequest getRequest();

    RequestType getRequestType();

    void appendHeader(String name, String value);

    Map<String, String> getHeaders();

    /** one of Volley's Request.Method values */
    int getMethod();

    String getUrl();

    T getPayload();

    /** the bytes sent as the body, or null for none */
    byte[] getBody();
}
