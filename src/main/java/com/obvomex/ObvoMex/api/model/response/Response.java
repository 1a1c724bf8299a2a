package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * Base of every parsed answer. The client fills in the request type, the HTTP status, the raw JSON
 * and the request's metadata; a RestError marks a failed request. Its fields are transient so that
 * Gson reads and writes only the models' own fields.
 */
public class Response {

    /**
     * Keeps the raw JSON only (read back through getResponse()).
     */
    public static final APIParsingModule<Response> PARSER = new APIParsingModule<Response>() {
        @Override
        public Response parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            Response response = new Response();
            response.setResponse(jsonObject);
            response.setRestError(restError);
            return response;
        }
    };

    private transient RestError restError;
    private transient JSONObject response;
    private transient RequestType requestType;
    private transient int httpStatusCode;
    private transient String httpStatusMsg;
    private transient Bundle requstMetadata;

    public boolean isSuccess() {
        return restError == null;
    }

    /**
     * True when the request failed without any answer from the server.
     */
    public boolean hasNoConnection() {
        return restError != null && restError.getErrorCode() == RestError.NO_CONNECTION;
    }

    public RestError getRestError() {
        return restError;
    }

    public void setRestError(RestError restError) {
        this.restError = restError;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * The raw error body of a failed request (null on success).
     */
    public String getHttpStatusMsg() {
        return httpStatusMsg;
    }

    public void setHttpStatusMsg(String httpStatusMsg) {
        this.httpStatusMsg = httpStatusMsg;
    }

    public Bundle getRequstMetadata() {
        return requstMetadata;
    }

    public void setRequstMetadata(Bundle requstMetadata) {
        this.requstMetadata = requstMetadata;
    }
}
