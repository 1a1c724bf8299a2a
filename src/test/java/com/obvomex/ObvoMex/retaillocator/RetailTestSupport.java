package com.obvomex.ObvoMex.retaillocator;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.robolectric.Robolectric;

/**
 * What the retail locator tests share: the app's session against the stand-in server (client
 * settings, OAuth token) and a member signed in there.
 */
final class RetailTestSupport {

    static final long WAIT = 20000;

    private RetailTestSupport() {
    }

    /** The app started as from the launcher, with its session (client settings, CMS token) ready. */
    static void startSession() {
        StandInServer.start();
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, WAIT);
    }

    /** A new member, signed in to the app (its token is the one the retail client sends). */
    static MainUser signIn(String name) {
        Store store = Store.get();
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        String id = Store.idOf(user);
        user.addProperty("_id", id);
        user.addProperty("username", name + id);
        user.addProperty("first_name", name);
        user.addProperty("is_guest", false);
        user.addProperty("level", "Rookie"); // as the server registers a user, for the home's status bar
        store.create("users", user);
        JsonObject session = new JsonObject();
        session.addProperty("id", "retail-token-" + id);
        session.addProperty("user_id", id);
        store.create("sessions", session);
        user.addProperty("authentication_token", "retail-token-" + id);
        MainUser mainUser = ConversionHelper.objectFromJson(user.toString(), MainUser.class);
        AppSession.getInstance().setMainUser(mainUser);
        AppDelegate.getUserManager().setUser(mainUser);
        SharedPref.getInstance(AppDelegate.getAppContext()).setAccessToken("retail-token-" + id);
        return mainUser;
    }
}
