/*
 * Stand-in for the app's own back end (which can't be had): who is calling.
 * The API host knows a user by the token issued at login or registration ("sessions": token -> user),
 * sent as Authorization-Token (AUTHORIZATION_TOKEN from the modules' clients). The CMS host knows
 * the app by the OAuth token from v3/oauth/token ("oauth_tokens"), sent as Authorization (or as
 * the oauth_token / access_token query value).
 */
package com.obvomex.server;

import com.google.gson.JsonObject;

import java.util.UUID;

public final class Auth {

    /** the user's fields the server owns (the rest is what the app posted) */
    public static final String TOKEN = "authentication_token";
    public static final String GUEST = "is_guest";
    public static final String EMAIL_VERIFIED = "email_verified";

    private Auth() {
    }

    /** A new token for the user, kept as a session with the device it was issued to. */
    public static String issueToken(Req req, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("user_id", Store.idOf(user));
        for (String key : new String[]{"device_id", "device_type", "notification_token"}) {
            if (req.param(key) != null) session.addProperty(key, req.param(key));
        }
        return Store.idOf(req.store.create("sessions", session));
    }

    public static String userToken(Req req) {
        String token = req.header("Authorization-Token");
        return token != null ? token : req.header("AUTHORIZATION_TOKEN");
    }

    public static JsonObject userOf(Req req) {
        String token = userToken(req);
        JsonObject session = token == null || token.isEmpty() ? null : req.store.get("sessions", token);
        return session == null ? null : req.store.get("users", session.get("user_id").getAsString());
    }

    /** The signed-in user, answering 451 while the client asks for verified e-mail and this one isn't. */
    public static JsonObject requireVerifiedUser(Req req) {
        JsonObject user = req.requireUser();
        JsonObject client = client(req.store);
        boolean required = client != null && client.has("enable_email_verification") && client.get("enable_email_verification").getAsBoolean();
        if (required && !(user.has(EMAIL_VERIFIED) && user.get(EMAIL_VERIFIED).getAsBoolean())) {
            throw Reply.error(451, "Please verify your email address.");
        }
        return user;
    }

    /** The OAuth token record of a CMS call, or null. */
    public static JsonObject oauthOf(Req req) {
        String token = req.header("Authorization");
        if (token == null) token = req.query("oauth_token");
        if (token == null) token = req.query("access_token");
        if (token == null) return null;
        if (token.startsWith("Bearer ")) token = token.substring(7);
        JsonObject issued = req.store.get("oauth_tokens", token);
        return issued == null || issued.get("expires_at").getAsLong() < System.currentTimeMillis() / 1000 ? null : issued;
    }

    /** The one client (tenant) this server serves: the first of "clients". */
    public static JsonObject client(Store store) {
        return store.list("clients").stream().findFirst().orElse(null);
    }
}
