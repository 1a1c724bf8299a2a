package com.obvomex.ObvoMex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.home.SessionStarter;
import com.obvomex.server.Store;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test support for the stand-in back end (stubs/server). start() runs one server per JVM on a free
 * port and points the app's hosts at it (system property obvomex.server); call it from a static
 * block or @BeforeClass, before the app's Constants are read. The server is kept under a JVM-wide
 * key, so Robolectric sandboxes that load this class again find the running one. Tests may read and
 * change what the server holds through com.obvomex.server.Store.get().
 */
public final class StandInServer {

    private static final String RUNNING = "obvomex.server.running";

    private StandInServer() {
    }

    /** Starts the server if this JVM has none yet; returns its URL. */
    public static String start() {
        synchronized (System.getProperties()) {
            Object url = System.getProperties().get(RUNNING);
            if (url == null) {
                try {
                    url = com.obvomex.server.StandInServer.start(0).url();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                System.getProperties().put(RUNNING, url);
                System.setProperty("obvomex.server", (String) url);
            }
            return (String) url;
        }
    }

    /**
     * A call to the server as another client would make it, with the user's token when one is
     * given and a JSON (or, not starting with "{", a form) body; answers the body of the answer.
     */
    public static String call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A new user registered on the server (password "secret-" + name), with the extra fields of
     * the JSON object extraJson (or none, when null) set on the server too; answers the user with
     * its id and token.
     */
    public static JsonObject register(String name, String extraJson) throws IOException {
        JsonObject user = JsonParser.parseString(call("POST", "api/v2/users", null, "{\"username\":\"" + name
                + "\",\"first_name\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"password\":\"secret-" + name + "\"}"))
                .getAsJsonObject();
        if (extraJson != null) {
            JsonObject extra = JsonParser.parseString(extraJson).getAsJsonObject();
            Store.get().update("users", Store.idOf(user), extra);
            for (String key : extra.keySet()) user.add(key, extra.get(key));
        }
        return user;
    }

    /** Makes the server's user (as register answers it) the app's signed-in user. */
    public static MainUser signIn(JsonObject user) throws Exception {
        MainUser mainUser = MainUser.PARSER.parse(RequestType.UserLoginV2, new JSONObject(user.toString()), null);
        AppDelegate.getUserManager().setUser(mainUser);
        AppSession.getInstance().setMainUser(mainUser);
        return mainUser;
    }

    /** Loads the client, community and user as the app's root screens load them; fails if that fails. */
    public static void startSession() {
        SessionStarter.reset();
        Boolean[] started = {null};
        SessionStarter.start(AppDelegate.getAppContext(), ok -> started[0] = ok);
        idleUntil(() -> started[0] != null, 20000);
        if (!started[0]) throw new AssertionError("the session did not start");
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not done within " + timeoutMs + " ms");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
