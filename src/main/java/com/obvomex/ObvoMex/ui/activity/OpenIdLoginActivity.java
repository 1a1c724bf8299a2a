/*
 * Runs an OpenID sign-in inside an embedded WebView and returns the authorization code to the
 * calling screen as an activity result. onCreate clears cookies and, only when no access token is
 * stored, builds an AppAuthWebView with client settings read from string resources. The web view
 * reports back through the IAppAuthWebViewListener callbacks. onUserAuthorize either stores the
 * token and finishes with RESULT_OK and a "code" extra, finishes with RESULT_CANCELED, or stays
 * open for one specific access_denied error.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.openid.AppAuthWebView;
import com.obvomex.ObvoMex.openid.AppAuthWebViewData;
import com.obvomex.ObvoMex.openid.IAppAuthWebViewListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import net.openid.appauth.AuthState;

public class OpenIdLoginActivity extends ParentBaseActivity implements IAppAuthWebViewListener {
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_openid_login);
        initViews();
        AppUtils.clearCookies(this);
        String accessToken = SharedPref.getInstance(getApplicationContext()).getOpenIdAccessToken();
        // With a stored token, the login flow is not started here.
        if (StringUtils.isBlank(accessToken)) {
            askUserForOuthLogin();
        }

    }

    private void initViews() {
        setActionBar();
        progressBar = findViewById(R.id.page_progress);

        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) progressBar);
    }


    /**
     * Each call builds a new AppAuthWebView on the same WebView; onForgotPassWordSuccess calls
     * this again to restart the sign-in.
     */
    private void askUserForOuthLogin() {
        (new AppAuthWebView.Builder()).webView((WebView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.webView)).authData(this.createAppViewData()).setConnectionTimeout(200000L).listener(this).build();
    }


    private void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private AppAuthWebViewData createAppViewData() {
        // Scopes come from a comma-separated string resource. A null result from the splitter is
        // passed to setScopes as is.
        String scope = this.getString(R.string.OAUTH_SCOPES);
        String[] arrSplit = splitCommaSeperatedScopes(scope);
        // The response type is fixed to "code", matching the authorization code that
        // onUserAuthorize hands back.
        AppAuthWebViewData viewData = (new AppAuthWebViewData.Builder()).setClientId(this.getString(R.string.OPENID_CLIENT_ID)).setAuthorizationEndpointUri(this.getString(R.string.OPENID_AUTHORIZATION_ENDPOINT)).setClientSecret(this.getString(R.string.OPENID_CLIENT_SECRET)).setResponseType("code").setRedirectLoginUri(this.getString(R.string.OPENID_REDIRECT_URI)).setRegistrationEndpointUri(this.getString(R.string.OPENID_TOKEN_ENDPOINT)).setScopes(arrSplit).build();
        return viewData;
    }

    private String[] splitCommaSeperatedScopes(String strComma) {
        try {
            // The pattern splits on commas and drops the spaces around them, so "openid, profile
            // ,email" gives openid, profile and email. An empty string yields one empty element,
            // and the method then returns null, as it does when splitting throws.
            String[] arrSplit = strComma.split("\\s*,\\s*");
            if (arrSplit.length > 0 && TextUtils.isEmpty(arrSplit[0])) {
                return null;
            } else {
                return arrSplit;
            }
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onUserAuthorize(AuthState authState) {
        boolean terminate = false;
        // Success needs a non-empty authorization code in the last authorization response. The
        // access token from the same state is saved, and onCreate checks it on later launches.
        if (authState != null && authState.getLastAuthorizationResponse() != null && !TextUtils.isEmpty(authState.getLastAuthorizationResponse().authorizationCode)) {
            SharedPref.getInstance(getApplicationContext()).setKeyOpenidAccessToken(authState.getAccessToken());
            setResult(RESULT_OK, new Intent().putExtra("code", authState.getLastAuthorizationResponse().authorizationCode));
            terminate = true;
        } else if (authState != null && authState.getAuthorizationException() != null
                && authState.getAuthorizationException().code == 1002
                && authState.getAuthorizationException().error != null && authState.getAuthorizationException().error.equalsIgnoreCase("access_denied")
                && authState.getAuthorizationException().errorDescription != null
                && authState.getAuthorizationException().errorDescription.contains("AADB2C90118")
        ) {
            // keep the screen open for this access_denied case
            terminate = false;
        } else {
            setResult(RESULT_CANCELED);
            terminate = true;
        }

        // Only the success branch and the general failure branch close the screen.
        if (terminate) {
            finish();
        }
    }

    @Override
    public void onForgotPassWordSuccess(AuthState authState) {
        // A null state after a password reset leaves the screen as it is.
        if (authState != null) {
            askUserForOuthLogin();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is looked up again and destroyed along with the activity.
        WebView mWebView = (WebView) findViewById(com.obvomex.ObvoMex.Nflpa.R.id.webView);

        if (mWebView != null) {
            mWebView.destroy();
        }

    }

    @Override
    public void showLoadingLayout() {
        // The web view's loading callbacks toggle the progress bar found in initViews, so
        // initViews must run before any load starts.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingLayout() {
        progressBar.setVisibility(View.GONE);
    }
}
