package com.obvomex.ObvoMex.retaillocator;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

/**
 * What the retail locator tests share: the session the app's start-up leaves (the client's
 * settings from the stand-in server, its OAuth token) and a member signed in there.
 */
final class RetailTestSupport {

    static final long WAIT = 20000;

    private RetailTestSupport() {
    }

    /** The client settings and the CMS token, as the start-up keeps them. */
    static void startSession() {
        StandInServer.start();
        JsonObject client = Store.get().list("clients").get(0);
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(client.toString(), ObvoMexClient.class));
        ObvoMexOAuthManager.getAccessToken();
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
