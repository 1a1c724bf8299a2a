package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * An OAuth access token of the CMS host, as its token endpoint returns it. expires_in is in
 * seconds; 0 means the token does not expire.
 */
public class OAuthAccessToken extends Response {

    public static final APIParsingModule<OAuthAccessToken> PARSER = new APIParsingModule<OAuthAccessToken>() {
        @Override
        public OAuthAccessToken parse(RequestType type, JSONObject response, RestError error) {
            return parseGson(response, error, OAuthAccessToken.class);
        }
    };

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;
    /** When this side received the token, in milliseconds; not part of the server's answer. */
    private transient long receivedAt = System.currentTimeMillis();

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /** Expired a minute before the server's end of life, so a request never carries a stale one. */
    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() >= receivedAt + (expiresIn - 60) * 1000L;
    }
}
