package com.obvomex.ObvoMex.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

/** What the media tests share: a signed-in user on the stand-in server, and content put in its store. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    static String call(String method, String path, String json) throws Exception {
        return StandInServer.call(method, path, null, json);
    }

    /** Registers a user with the given coins and makes it the app's signed-in user, its session started. */
    static MainUser signIn(String name, double coins) throws Exception {
        MainUser mainUser = StandInServer.signIn(StandInServer.register(name, "{\"coin_balance\":" + coins + "}"));
        SharedPref.getInstance(AppDelegate.getAppContext()).setAccessToken(mainUser.getAuthentication_token());
        // the client's settings and community, loaded as the app's start loads them
        StandInServer.startSession();
        return mainUser;
    }

    static JsonObject storedUser(MainUser user) {
        return Store.get().get("users", user.getId());
    }

    static JsonObject put(String collection, String json) {
        return Store.get().create(collection, JsonParser.parseString(json).getAsJsonObject());
    }
}
