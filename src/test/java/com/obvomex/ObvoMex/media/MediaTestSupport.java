package com.obvomex.ObvoMex.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** What the media tests share: a signed-in user on the stand-in server, and content put in its store. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    static String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.start() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a user with the given coins and makes it the app's signed-in user. */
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
        return mainUser;
    }

    static JsonObject storedUser(MainUser user) {
        return Store.get().get("users", user.getId());
    }

    static JsonObject put(String collection, String json) {
        return Store.get().create(collection, JsonParser.parseString(json).getAsJsonObject());
    }
}
