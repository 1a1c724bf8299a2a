package com.obvomex.ObvoMex.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.SessionStarter;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;


import org.json.JSONObject;

/** What the media tests share: a signed-in user on the stand-in server, and content put in its store. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    static String call(String method, String path, String json) throws Exception {
        return StandInServer.call(method, path, null, json);
    }

    /** Registers a user with the given coins and makes it the app's signed-in user, its session started. */
    static MainUser signIn(String name, double coins) throws Exception {
        JsonObject user = JsonParser.parseString(call("POST", "api/v2/users",
                "{\"username\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"password\":\"secret-" + name + "\"}")).getAsJsonObject();
        JsonObject change = new JsonObject();
        change.addProperty("coin_balance", coins);
        Store.get().update("users", Store.idOf(user), change);
        user.addProperty("coin_balance", coins);
        MainUser mainUser = MainUser.PARSER.parse(RequestType.UserLoginV2, new JSONObject(user.toString()), null);
        AppDelegate.getUserManager().setUser(mainUser);
        AppSession.getInstance().setMainUser(mainUser);
        SharedPref.getInstance(AppDelegate.getAppContext()).setAccessToken(mainUser.getAuthentication_token());
        // the client's settings and community, loaded as the app's start loads them
        SessionStarter.reset();
        Boolean[] started = {null};
        SessionStarter.start(AppDelegate.getAppContext(), ok -> started[0] = ok);
        StandInServer.idleUntil(() -> started[0] != null, 20000);
        if (!started[0]) throw new AssertionError("the session did not start");
        return mainUser;
    }

    static JsonObject storedUser(MainUser user) {
        return Store.get().get("users", user.getId());
    }

    static JsonObject put(String collection, String json) {
        return Store.get().create(collection, JsonParser.parseString(json).getAsJsonObject());
    }
}
