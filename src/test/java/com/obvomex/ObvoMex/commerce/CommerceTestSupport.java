package com.obvomex.ObvoMex.commerce;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.robolectric.Robolectric;

/**
 * What the commerce tests share: the app's session against the stand-in server, a signed-in user
 * made there, what the server holds, and the views a screen shows.
 */
final class CommerceTestSupport {

    static final long WAIT = 20000;

    private CommerceTestSupport() {
    }

    /** The app started as from the launcher, with its session (client, token) ready. */
    static void startApp() {
        StandInServer.start();
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, WAIT);
    }

    static String call(String method, String path, String token, String json) throws Exception {
        return StandInServer.call(method, path, token, json);
    }

    /** A new user, registered on the server and signed in to the app; extra fields (coins...) set on the server first. */
    static MainUser signIn(String name, String extraJson) throws Exception {
        return StandInServer.signIn(StandInServer.register(name, extraJson));
    }

    static JsonObject serverUser(MainUser user) {
        return Store.get().get("users", user.getId());
    }

    /** The first view under root showing this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
