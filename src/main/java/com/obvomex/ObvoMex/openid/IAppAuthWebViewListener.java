package com.obvomex.ObvoMex.openid;

import net.openid.appauth.AuthState;

/**
 * What the screen hosting an {@link AppAuthWebView} hears: the outcome of the provider's sign-in
 * (an authorization code, or the provider's error, in the AuthState), the outcome of a password
 * reset begun on the provider's page, and when a page of the provider starts and stops loading.
 */
public interface IAppAuthWebViewListener {

    void onUserAuthorize(AuthState authState);

    void onForgotPassWordSuccess(AuthState authState);

    void showLoadingLayout();

    void hideLoadingLayout();
}
