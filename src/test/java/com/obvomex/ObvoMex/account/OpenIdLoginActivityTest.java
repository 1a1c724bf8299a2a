/*
 * End-to-end Robolectric test of OpenID sign-in. The activity's web view loads the authorize URL,
 * and the test posts the provider's login form itself using that URL's client_id, redirect_uri and
 * state. The test then feeds the redirect from the answer to the web view's client. The activity
 * must finish with RESULT_OK and a code, which loginUserWithOpenID exchanges for the registered
 * user.
 */
package com.obvomex.ObvoMex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The OpenID sign-in: the provider's page (the stand-in provider) takes the user's name and
 * password and sends the web view back with a code, which the back end then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIdLoginActivityTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /**
     * URL-encodes a form value as UTF-8 so query values keep their meaning inside the form body.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    public void providerSignInGivesTheCodeThatSignsTheUserIn() throws Exception {
        AccountTestSupport.register("olu");
        OpenIdLoginActivity activity = Robolectric.buildActivity(OpenIdLoginActivity.class).setup().get();
        WebView webView = activity.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.webView);
        // The last URL the web view loaded is the authorize request the activity built.
        Uri authorize = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(authorize.getPath().endsWith("openid/authorize"));

        // what the provider's page posts when the user signs in there
        String page = AccountTestSupport.call("POST", "openid/authorize", null,
                "client_id=" + enc(authorize.getQueryParameter("client_id")) + "&redirect_uri=" + enc(authorize.getQueryParameter("redirect_uri"))
                        + "&state=" + enc(authorize.getQueryParameter("state")) + "&username=olu&password=secret-olu");
        // Pulls the redirect out of the page's url= attribute, up to the closing quote (the (?s)
        // flag lets .* span lines), then turns &amp; back into & so the query keeps its separate
        // parameters.
        String back = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&");
        // Hands the redirect to the activity's own WebViewClient as if the page had navigated
        // there; that is where the code is picked up.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back);

        // The activity must close itself after receiving the redirect.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String code = shadowOf(activity).getResultIntent().getStringExtra("code");
        assertNotNull(code);

        // as the home screen does with the code it got back
        RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
        // Only the authorization code is set on the builder before the request is built.
        builder.setAuthorizationCode(code);
        Response user = RestContext.loginUserWithOpenID(builder.build());
        assertTrue(user.isSuccess());
        // The username in the response body must be the one registered at the start.
        assertEquals("olu", user.getResponse().optString("username"));
    }
}
