package com.obvomex.ObvoMex.api.exeption;

/**
 * A failed request: the HTTP status code (0 when no answer came) and the server's message (the
 * raw error body, often JSON).
 */
public class RestError {

    /**
     * The request never reached the server (no network, no route, time-out before any answer).
     */
    public static final int NO_CONNECTION = 0;

    private final int errorCode;
    private final String errorMsg;

    public RestError() {
        this(NO_CONNECTION, null);
    }

    public RestError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "RestError{" + errorCode + ", " + errorMsg + "}";
    }
}
