package com.obvomex.ObvoMex.openid;

/**
 * The OpenID client's settings for one sign-in: who the app is at the provider, where the
 * provider's authorization and token endpoints are, where the provider sends the browser back,
 * what is asked for (response type, scopes).
 */
public class AppAuthWebViewData {

    private String clientId;
    private String clientSecret;
    private String authorizationEndpointUri;
    private String registrationEndpointUri;
    private String redirectLoginUri;
    private String responseType;
    private String[] scopes;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAuthorizationEndpointUri() {
        return authorizationEndpointUri;
    }

    /** the provider's token endpoint */
    public String getRegistrationEndpointUri() {
        return registrationEndpointUri;
    }

    public String getRedirectLoginUri() {
        return redirectLoginUri;
    }

    public String getResponseType() {
        return responseType;
    }

    /** null when no scope is asked for */
    public String[] getScopes() {
        return scopes;
    }

    public static class Builder {

        private final AppAuthWebViewData data = new AppAuthWebViewData();

        public Builder setClientId(String clientId) {
            data.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            data.clientSecret = clientSecret;
            return this;
        }

        public Builder setAuthorizationEndpointUri(String uri) {
            data.authorizationEndpointUri = uri;
            return this;
        }

        public Builder setRegistrationEndpointUri(String uri) {
            data.registrationEndpointUri = uri;
            return this;
        }

        public Builder setRedirectLoginUri(String uri) {
            data.redirectLoginUri = uri;
            return this;
        }

        public Builder setResponseType(String responseType) {
            data.responseType = responseType;
            return this;
        }

        public Builder setScopes(String[] scopes) {
            data.scopes = scopes;
            return this;
        }

        public AppAuthWebViewData build() {
            return data;
        }
    }
}
