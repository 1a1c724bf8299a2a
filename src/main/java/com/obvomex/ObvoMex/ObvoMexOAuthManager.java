package com.obvomex.ObvoMex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The app's OAuth token for the CMS host, got with the client-credentials grant and kept until it
 * expires.
 */
public class ObvoMexOAuthManager {
    private static final String GRANT_TYPE = "client_credentials";
    static final String CLIENT_ID = "obvomex-android";
    static final String CLIENT_SECRET = "obvomex-stand-in-secret";

    private static OAuthAccessToken token;

    /**
     * A valid token, asked from the server when none is kept. This blocks while it asks, so call
     * it off the main thread. A failed request gives a token whose isSuccess() is false; never
     * null.
     */
    public static OAuthAccessToken getAccessToken() {
        return getAccessToken(true);
    }

    /**
     * With fetch false only the kept token is returned, or null when there is none; an expired
     * one is returned as well, since the caller cannot wait for a new one.
     */
    public static synchronized OAuthAccessToken getAccessToken(boolean fetch) {
        if (!fetch || (token != null && !token.isExpired())) {
            return token;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(GRANT_TYPE, CLIENT_ID, CLIENT_SECRET);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.RequestObvoMexToken, builder.build());
        if (response instanceof OAuthAccessToken && response.isSuccess()
                && !StringUtils.isBlank(((OAuthAccessToken) response).getAccessToken())) {
            token = (OAuthAccessToken) response;
            return token;
        }
        if (response instanceof OAuthAccessToken && !response.isSuccess()) {
            return (OAuthAccessToken) response;
        }
        OAuthAccessToken failed = new OAuthAccessToken();
        failed.setRestError(new RestError());
        return failed;
    }
}
