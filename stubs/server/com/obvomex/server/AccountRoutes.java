/*
 * Stand-in for the app's own back end (which can't be had): the account endpoints.
 * Register (plain or guest), login (plain and v2), get, update and delete a user, logout, remove a
 * user's tokens, change password, change e-mail, resend the e-mail confirmation, the users to mention
 * (those, guests aside, whose username starts with what was typed, a page at a time), the user's
 * favourite feed topics ("favorite_feed_topics", as picked after sign-up), and the analytics host's
 * guest. Users are kept in "users" (what the app posted, less the password and the device
 * values, plus the server's own fields, see Auth), their password digests in "credentials", their
 * tokens in "sessions", the confirmation mails owed in "confirmations".
 */
package com.obvomex.server;

import static com.obvomex.server.Router.ANALYTICS;
import static com.obvomex.server.Router.API;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class AccountRoutes implements Routes {

    /** posted values that belong to the request or the device, not to the user */
    private static final List<String> NOT_USER = Arrays.asList("password", "password_confirmation", "current_password",
            "to_decimal", "device_id", "device_type", "notification_token", "ad_id", "time_zone", "community_id", "user", "login");
    /** posted keys that the user's answer names otherwise */
    private static final Map<String, String> RENAMED = Map.of("birthdate", "birth_date", "zip", "zipcode",
            "mobile_number_country_code", "mobile_country_code");
    /** the user's fields that only the server sets (VIP, coins and what they unlocked among them) */
    private static final List<String> SERVER_OWNED = Arrays.asList("id", "_id", Auth.TOKEN, Auth.GUEST, Auth.EMAIL_VERIFIED, "created_at", "new_user",
            "is_obvomex_vip", "coin_balance", "unlocked_contents", CoinRoutes.UNLOCK_CREDIT);

    @Override
    public void install(Router r) {
        r.post(API + "v1/users", this::register);
        r.post(API + "v2/users", this::register);
        r.post(API + "users/create_guest_user", req -> createUser(req, new JsonObject(), true));
        r.post(API + "users/login", this::login);
        r.post(API + "v2/users/login", this::login);
        r.get(API + "v1/users/%s", this::getUser);
        r.post(API + "v1/users/%s", this::updateUser);
        r.post(API + "v2/users/%s", this::updateUser);
        r.get(API + "v2/users/auto_suggestion", this::mentionSuggestions);
        r.post(API + "v2/users/save_favorite_feed_topics", req -> {
            JsonObject picks = new JsonObject();
            picks.add("favorite_feed_topics", req.json().get("favorite_feed_topics"));
            return req.store.update("users", Store.idOf(req.requireUser()), picks);
        });
        r.delete(API + "users/logout", this::logout);
        r.delete(API + "v2/users/%s/delete_tokens", this::removeTokens);
        r.put(API + "users/update_password", this::updatePassword);
        r.post(API + "v0/users/update_email", this::updateEmail);
        r.get(API + "v0/users/resend_confirmation_token", this::resendConfirmation);
        r.delete(API + "users/delete_fb_user", req -> deleteUser(req, Store.idOf(req.requireUser())));
        r.delete(API + "v2/users/%s", req -> deleteUser(req, req.id(0)));
        r.post(ANALYTICS + "api/guests", this::analyticsGuest);
    }

    /** The posted user: the body's fields, with those of a nested "user" object over them, named as the user's answer names them. */
    static JsonObject posted(Req req) {
        JsonObject fields = req.json().deepCopy();
        if (fields.has("user") && fields.get("user").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject("user").entrySet()) fields.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : RENAMED.entrySet()) {
            if (fields.has(e.getKey())) fields.add(e.getValue(), fields.remove(e.getKey()));
        }
        return fields;
    }

    static String text(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) return e.getAsString().trim();
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        String v = text(o, key);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** The user whose username or e-mail (either case) is this, or null. */
    static JsonObject findByLogin(Store store, String login) {
        if (login == null) return null;
        List<JsonObject> found = store.find("users", u -> login.equalsIgnoreCase(text(u, "username"))
                || login.equalsIgnoreCase(text(u, "email")));
        return found.isEmpty() ? null : found.get(0);
    }

    private Object register(Req req) {
        JsonObject fields = posted(req);
        return createUser(req, fields, flag(fields, Auth.GUEST) || flag(fields, "guest"));
    }

    private Object createUser(Req req, JsonObject fields, boolean guest) {
        if (guest && text(fields, "username") == null) fields.addProperty("username", "guest_" + req.store.nextId("users"));
        String username = text(fields, "username"), email = text(fields, "email"), password = text(fields, "password");
        if (username == null) throw Reply.error(422, "Username can't be blank");
        if (!guest && email == null) throw Reply.error(422, "Email can't be blank");
        if (!guest && password == null) throw Reply.error(422, "Password can't be blank");
        if (findByLogin(req.store, username) != null) throw Reply.error(422, "Username has already been taken");
        if (email != null && findByLogin(req.store, email) != null) throw Reply.error(422, "Email has already been taken");

        JsonObject user = new JsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!NOT_USER.contains(e.getKey()) && !SERVER_OWNED.contains(e.getKey()) && !e.getKey().equals("guest")) user.add(e.getKey(), e.getValue());
        }
        long id = req.store.nextId("users");
        user.addProperty("id", id);
        user.addProperty("_id", String.valueOf(id));
        user.addProperty(Auth.GUEST, guest);
        user.addProperty(Auth.EMAIL_VERIFIED, false);
        user.addProperty("new_user", "true");
        user.addProperty("level", "Rookie"); // the first supporter level
        user.addProperty("verified", "false"); // not a verified (staff) member, who approves live chat messages
        user.addProperty("created_at", Instant.now().toString());
        user = req.store.create("users", user);
        setPassword(req.store, user, password == null ? UUID.randomUUID().toString() : password);
        if (!guest && email != null) owesConfirmation(req.store, user);
        return signedIn(req, user);
    }

    private Object login(Req req) {
        JsonObject fields = posted(req);
        JsonObject user = findByLogin(req.store, text(fields, "username", "login", "email"));
        if (user == null || !passwordMatches(req.store, user, text(fields, "password"))) {
            throw Reply.error(401, "Invalid username or password.");
        }
        user.addProperty("new_user", "false");
        req.store.update("users", Store.idOf(user), user);
        return signedIn(req, user);
    }

    /** The user with a new token, as login and registration answer. */
    private static JsonObject signedIn(Req req, JsonObject user) {
        JsonObject answer = user.deepCopy();
        answer.addProperty(Auth.TOKEN, Auth.issueToken(req, user));
        return answer;
    }

    /** By id or by username, with the forum groups the user has joined. */
    private Object getUser(Req req) {
        JsonObject viewer = req.requireUser();
        JsonObject user = req.store.get("users", req.id(0));
        if (user == null) user = req.store.first("users", "username", req.id(0));
        if (user == null) throw Reply.error(404, "User not found");
        JsonObject seen = ProfileRoutes.asSeenBy(req.store, viewer, user);
        seen.add("forum_groups", FeedRoutes.joinedGroups(req, Store.idOf(user)));
        return seen;
    }

    private static JsonObject self(Req req, String id) {
        JsonObject user = req.requireUser();
        if (!Store.idOf(user).equals(id)) throw Reply.error(403, "You can only change your own account");
        return user;
    }

    private Object updateUser(Req req) {
        JsonObject user = self(req, req.id(0));
        JsonObject changes = new JsonObject();
        for (Map.Entry<String, JsonElement> e : posted(req).entrySet()) {
            if (!NOT_USER.contains(e.getKey()) && !SERVER_OWNED.contains(e.getKey()) && !e.getKey().equals("email")) changes.add(e.getKey(), e.getValue());
        }
        return req.store.update("users", Store.idOf(user), changes);
    }

    /** A page of {username} of the users to mention: a bare array, as the app reads it. */
    private Object mentionSuggestions(Req req) {
        req.requireUser();
        String typed = String.valueOf(req.query("q")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = req.store.find("users", u -> !flag(u, Auth.GUEST) && text(u, "username").toLowerCase(Locale.ROOT).startsWith(typed));
        int page = FeedRoutes.page(req);
        JsonArray names = new JsonArray();
        for (JsonObject u : found.subList(Math.min(found.size(), (page - 1) * FeedRoutes.PER_PAGE), Math.min(found.size(), page * FeedRoutes.PER_PAGE))) {
            names.add(Reply.wrap("username", u.get("username")));
        }
        return names;
    }

    private Object updateEmail(Req req) {
        JsonObject user = req.requireUser();
        String email = text(posted(req), "email");
        if (email == null) throw Reply.error(422, "Email can't be blank");
        JsonObject owner = findByLogin(req.store, email);
        if (owner != null && !Store.idOf(owner).equals(Store.idOf(user))) throw Reply.error(422, "Email has already been taken");
        JsonObject changes = new JsonObject();
        changes.addProperty("email", email);
        changes.addProperty(Auth.EMAIL_VERIFIED, false);
        user = req.store.update("users", Store.idOf(user), changes);
        owesConfirmation(req.store, user);
        return user;
    }

    private Object logout(Req req) {
        req.requireUser();
        req.store.delete("sessions", Auth.userToken(req));
        return null;
    }

    private Object removeTokens(Req req) {
        JsonObject user = self(req, req.id(0));
        for (JsonObject s : req.store.find("sessions", s -> s.get("user_id").getAsString().equals(Store.idOf(user)))) {
            req.store.delete("sessions", Store.idOf(s));
        }
        return null;
    }

    private Object updatePassword(Req req) {
        JsonObject user = req.requireUser();
        JsonObject fields = posted(req);
        String current = text(fields, "current_password", "old_password"), password = text(fields, "password", "new_password");
        String confirmation = text(fields, "password_confirmation", "confirm_password");
        if (current != null && !passwordMatches(req.store, user, current)) throw Reply.error(422, "Current password is invalid");
        if (password == null) throw Reply.error(422, "Password can't be blank");
        if (confirmation != null && !confirmation.equals(password)) throw Reply.error(422, "Password confirmation doesn't match Password");
        setPassword(req.store, user, password);
        return null;
    }

    private Object resendConfirmation(Req req) {
        JsonObject user = req.requireUser();
        if (user.has(Auth.EMAIL_VERIFIED) && user.get(Auth.EMAIL_VERIFIED).getAsBoolean()) throw Reply.error(422, "Email was already confirmed");
        if (text(user, "email") == null) throw Reply.error(422, "Email can't be blank");
        owesConfirmation(req.store, user);
        return null;
    }

    private Object deleteUser(Req req, String id) {
        JsonObject user = self(req, id);
        for (JsonObject s : req.store.find("sessions", s -> s.get("user_id").getAsString().equals(id))) req.store.delete("sessions", Store.idOf(s));
        req.store.delete("credentials", id);
        req.store.delete("users", Store.idOf(user));
        return null;
    }

    /** A guest of the analytics host, known by its uuid. */
    private Object analyticsGuest(Req req) {
        JsonObject guest = new JsonObject();
        guest.addProperty("id", UUID.randomUUID().toString());
        guest.addProperty("guest_uuid", Store.idOf(guest));
        guest.addProperty("community_uuid", req.param("community_uuid"));
        guest.addProperty("platform", req.param("platform"));
        guest.addProperty(Auth.GUEST, true);
        return req.store.create("guests", guest);
    }

    /** The confirmation mail the user is owed: its token replaces any earlier one. */
    private static void owesConfirmation(Store store, JsonObject user) {
        JsonObject mail = new JsonObject();
        mail.addProperty("id", Store.idOf(user));
        mail.addProperty("email", text(user, "email"));
        mail.addProperty("token", UUID.randomUUID().toString());
        mail.addProperty("sent_at", Instant.now().toString());
        store.put("confirmations", mail);
    }

    private static void setPassword(Store store, JsonObject user, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        JsonObject credential = new JsonObject();
        credential.addProperty("id", Store.idOf(user));
        credential.addProperty("salt", HexFormat.of().formatHex(salt));
        credential.addProperty("digest", digest(HexFormat.of().formatHex(salt), password));
        store.put("credentials", credential);
    }

    private static boolean passwordMatches(Store store, JsonObject user, String password) {
        JsonObject credential = store.get("credentials", Store.idOf(user));
        return credential != null && password != null
                && credential.get("digest").getAsString().equals(digest(credential.get("salt").getAsString(), password));
    }

    private static String digest(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
