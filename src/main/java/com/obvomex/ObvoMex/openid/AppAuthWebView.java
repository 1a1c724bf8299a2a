package com.obvomex.ObvoMex.openid;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvomex.ObvoMex.Constants;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Runs the OpenID authorization-code flow inside the app's own WebView: it opens the provider's
 * authorization page and, when the provider sends the browser to the redirect URI, reads the code
 * (or the provider's error) from it into an AuthState for the listener. The code itself is handed
 * to the back end, which exchanges it. A provider error "access_denied" whose description holds
 * AADB2C90118 means the user chose "forgot password" on the provider's page; the next successful
 * redirect then ends that reset and is reported through onForgotPassWordSuccess. An endpoint given
 * as a relative path is on the stand-in server (Constants.SERVER_URL).
 */
public class AppAuthWebView {

    private static final String FORGOT_PASSWORD_CODE = "AADB2C90118";

    private final WebView webView;
    private final AppAuthWebViewData data;
    private final IAppAuthWebViewListener listener;
    private final long connectionTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthorizationRequest request;
    private AuthState authState;
    private boolean pageLoaded;
    private boolean resettingPassword;

    private AppAuthWebView(Builder builder) {
        webView = builder.webView;
        data = builder.data;
        listener = builder.listener;
        connectionTimeout = builder.connectionTimeout;
    }

    static Uri endpoint(String uri) {
        Uri parsed = Uri.parse(uri);
        return parsed.getScheme() != null ? parsed : Uri.parse(Constants.SERVER_URL + uri);
    }

    private void start() {
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                endpoint(data.getAuthorizationEndpointUri()), endpoint(data.getRegistrationEndpointUri()));
        AuthorizationRequest.Builder requestBuilder = new AuthorizationRequest.Builder(configuration,
                data.getClientId(), data.getResponseType(), Uri.parse(data.getRedirectLoginUri()));
        if (data.getScopes() != null) {
            requestBuilder.setScopes(data.getScopes());
        }
        request = requestBuilder.build();
        authState = new AuthState(configuration);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthClient());
        pageLoaded = false;
        webView.loadUrl(request.toUri().toString());
        if (connectionTimeout > 0) {
            handler.postDelayed(() -> {
                if (!pageLoaded) {
                    webView.stopLoading();
                    listener.hideLoadingLayout();
                    authState.update((AuthorizationResponse) null, AuthorizationException.GeneralErrors.NETWORK_ERROR);
                    listener.onUserAuthorize(authState);
                }
            }, connectionTimeout);
        }
    }

    /**
     * True when the url is the redirect URI and has been handled.
     */
    boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(data.getRedirectLoginUri())) {
            return false;
        }
        handler.removeCallbacksAndMessages(null);
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter(AuthorizationException.PARAM_ERROR) != null) {
            AuthorizationException error = AuthorizationException.fromOAuthRedirect(uri);
            authState.update((AuthorizationResponse) null, error);
            resettingPassword = error.errorDescription != null && error.errorDescription.contains(FORGOT_PASSWORD_CODE);
            listener.onUserAuthorize(authState);
            return true;
        }
        AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(uri).build();
        if (!TextUtils.equals(response.state, request.state)) {
            authState.update((AuthorizationResponse) null, AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH);
            listener.onUserAuthorize(authState);
            return true;
        }
        authState.update(response, null);
        if (resettingPassword) {
            resettingPassword = false;
            listener.onForgotPassWordSuccess(authState);
        } else {
            listener.onUserAuthorize(authState);
        }
        return true;
    }

    private class AuthClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleRedirect(url)) {
                view.stopLoading();
                return;
            }
            listener.showLoadingLayout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoaded = true;
            listener.hideLoadingLayout();
        }
    }

    public static class Builder {

        private WebView webView;
        private AppAuthWebViewData data;
        private IAppAuthWebViewListener listener;
        private long connectionTimeout;

        public Builder webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder authData(AppAuthWebViewData data) {
            this.data = data;
            return this;
        }

        /** how long the provider's first page may take, in milliseconds */
        public Builder setConnectionTimeout(long connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder listener(IAppAuthWebViewListener listener) {
            this.listener = listener;
            return this;
        }

        /** Opens the provider's authorization page in the web view. */
        public AppAuthWebView build() {
            AppAuthWebView appAuthWebView = new AppAuthWebView(this);
            appAuthWebView.start();
            return appAuthWebView;
        }
    }
}
