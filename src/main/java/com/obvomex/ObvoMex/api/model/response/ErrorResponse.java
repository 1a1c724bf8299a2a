package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.exeption.RestError;

/**
 * An answer that carries only an error message.
 */
public class ErrorResponse extends Response {

    public ErrorResponse(String error) {
        setRestError(new RestError(RestError.NO_CONNECTION, error));
        setHttpStatusMsg(error);
    }
}
