package com.obvomex.ObvoMex.openid;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Tells a refused user token from other failures: the back end answers 401 to a request whose
 * token it no longer knows (signed out elsewhere, account removed).
 */
public final class AppAuthTokenValidator {

    private AppAuthTokenValidator() {
    }

    public static boolean isTokenInValid(Response response) {
        return response != null && !response.isSuccess() && response.getHttpStatusCode() == 401;
    }
}
