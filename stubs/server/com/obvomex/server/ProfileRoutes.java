/*
 * Stand-in for the app's own back end (which can't be had): the profile endpoints beyond
 * AccountRoutes and FollowRoutes (whose "follows" say who follows whom). Ignore and stop ignoring
 * (the user's "ignored_users"), a user's followers, the users one follows, mutual friends, user
 * search, a user's own posts (the "groups" whose creator is that user), reporting a user
 * ("user_reports"), the device settings with the push token ("devices", one per signed-in session),
 * the gifts ("swags" to give, "gifts" given, each noted for its receiver as a "swag" interaction,
 * ChatRoutes'), and whether the user must choose a new password: a
 * user marked "need_password_update" must, until the password differs from the one seen when that
 * was first asked ("password_checks"). A new user may name once who referred them ("referrals"):
 * that user gets the program's coins. The place search finds the "places" whose description holds
 * the keyword, the nearest first when a position is given. asSeenBy adds what depends on who asks: the friend
 * status between the two and the follow counts; AccountRoutes' user answer carries them.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class ProfileRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.put(API + "users/%s/ignore", req -> ignore(req, true));
        r.delete(API + "users/%s/ignore", req -> ignore(req, false));
        r.get(API + "users/%s/followers", req -> followers(req, other(req)));
        r.get(API + "account/followers", req -> followers(req, req.requireUser()));
        r.get(API + "v1/users/%s/following", req -> {
            JsonObject whose = other(req);
            return users(req, u -> follows(req.store, whose, u), whose);
        });
        r.get(API + "users/%s/friends", req -> {
            JsonObject whose = other(req);
            return users(req, u -> "friends".equals(friendStatus(req.store, whose, u)), whose);
        });
        r.get(API + "users/search", this::search);
        r.get(API + "v1/users/%s/owngroups", this::ownPosts);
        r.post(API + "users/%s/flag", this::report);
        r.get(API + "account/device", this::device);
        r.post(API + "account/device", this::updateDevice);
        r.get(API + "swags", req -> req.store.list("swags"));
        r.get(API + "account/gifts/", req -> req.store.find("gifts", g -> Store.idOf(req.requireUser()).equals(AccountRoutes.text(g, "to_user_id"))));
        r.post(API + "users/%s/gift/%s", this::giveGift);
        r.get(API + "users/need_password_update", this::needPasswordUpdate);
        r.post(API + "v0/users/referral", this::referral);
        r.get(API + "v3/geo_locations/search", this::places);
    }

    static List<String> ids(JsonObject user, String key) {
        List<String> ids = new java.util.ArrayList<>();
        if (user != null && user.has(key) && user.get(key).isJsonArray()) {
            for (JsonElement e : user.getAsJsonArray(key)) ids.add(e.getAsString());
        }
        return ids;
    }

    static boolean follows(Store store, JsonObject follower, JsonObject followed) {
        return store.get("follows", Store.idOf(follower) + "_" + Store.idOf(followed)) != null;
    }

    /** How "me" and "them" follow each other, as the app's FriendStatus names it. */
    static String friendStatus(Store store, JsonObject me, JsonObject them) {
        boolean iFollow = follows(store, me, them), theyFollow = follows(store, them, me);
        return iFollow && theyFollow ? "friends" : iFollow ? "i_follow" : theyFollow ? "they_follow" : "none";
    }

    /** The user answer as the asking user sees it: the follow counts, and the friend status between the two. */
    static JsonObject asSeenBy(Store store, JsonObject viewer, JsonObject user) {
        JsonObject seen = user.deepCopy();
        String id = Store.idOf(user);
        seen.addProperty("followers_count", store.find("follows", f -> id.equals(f.get("followed_id").getAsString())).size());
        seen.addProperty("following_count", store.find("follows", f -> id.equals(f.get("follower_id").getAsString())).size());
        if (viewer != null && !Store.idOf(viewer).equals(id)) seen.addProperty("friend_status", friendStatus(store, viewer, user));
        return seen;
    }

    /** The user of the path (id or username). */
    private static JsonObject other(Req req) {
        JsonObject user = req.store.get("users", req.id(0));
        if (user == null) user = req.store.first("users", "username", req.id(0));
        if (user == null) throw Reply.error(404, "User Not Found");
        return user;
    }

    private static JsonObject setIds(Req req, JsonObject user, String key, List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) array.add(id);
        JsonObject change = new JsonObject();
        change.add(key, array);
        return req.store.update("users", Store.idOf(user), change);
    }

    private Object ignore(Req req, boolean ignore) {
        JsonObject me = req.requireUser();
        JsonObject them = other(req);
        List<String> ignored = ids(me, "ignored_users");
        ignored.remove(Store.idOf(them));
        if (ignore) ignored.add(Store.idOf(them));
        setIds(req, me, "ignored_users", ignored);
        return null;
    }

    private static Object followers(Req req, JsonObject whose) {
        return users(req, u -> follows(req.store, u, whose), whose);
    }

    /** {"users": [...]} of the matching users, each as the asking user sees them. */
    private static Object users(Req req, Predicate<JsonObject> test, JsonObject whose) {
        JsonObject viewer = req.requireUser();
        JsonArray list = new JsonArray();
        for (JsonObject u : req.store.find("users", test)) {
            if (!Store.idOf(u).equals(Store.idOf(whose))) list.add(asSeenBy(req.store, viewer, u));
        }
        return Reply.wrap("users", list);
    }

    private Object search(Req req) {
        JsonObject viewer = req.requireUser();
        String q = req.param("q");
        if (q == null) q = req.param("query");
        final String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        return users(req, u -> !needle.isEmpty() && !Boolean.TRUE.equals(bool(u, Auth.GUEST))
                && (contains(u, "username", needle) || contains(u, "first_name", needle) || contains(u, "last_name", needle)), viewer);
    }

    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : null;
    }

    private static boolean contains(JsonObject o, String key, String needle) {
        String v = AccountRoutes.text(o, key);
        return v != null && v.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** The id of a post's creator, whether "created_by" holds the user or the id. */
    private static String creatorId(JsonObject group) {
        JsonElement by = group.get("created_by");
        if (by == null || by.isJsonNull()) return null;
        return by.isJsonObject() ? Store.idOf(by.getAsJsonObject()) : by.getAsString();
    }

    private Object ownPosts(Req req) {
        req.requireUser();
        String id = Store.idOf(other(req));
        JsonArray posts = new JsonArray();
        for (JsonObject g : req.store.find("groups", g -> id.equals(creatorId(g)))) posts.add(g);
        return Reply.wrap("owngroups", posts);
    }

    private Object report(Req req) {
        JsonObject me = req.requireUser();
        JsonObject report = new JsonObject();
        report.addProperty("user_id", Store.idOf(other(req)));
        report.addProperty("reported_by", Store.idOf(me));
        report.addProperty("cause", req.param("cause"));
        report.addProperty("created_at", Instant.now().toString());
        return req.store.create("user_reports", report);
    }

    private Object device(Req req) {
        req.requireUser();
        JsonObject device = req.store.get("devices", Auth.userToken(req));
        return device == null ? new JsonObject() : device;
    }

    /** The posted settings (the push token among them) of the session's device. */
    private Object updateDevice(Req req) {
        JsonObject me = req.requireUser();
        JsonObject device = req.store.get("devices", Auth.userToken(req));
        if (device == null) {
            device = new JsonObject();
            device.addProperty("id", Auth.userToken(req));
        }
        for (java.util.Map.Entry<String, JsonElement> e : req.json().entrySet()) device.add(e.getKey(), e.getValue());
        device.addProperty("user_id", Store.idOf(me));
        return req.store.put("devices", device);
    }

    private Object needPasswordUpdate(Req req) {
        JsonObject me = req.requireUser();
        boolean need = false;
        JsonObject credential = req.store.get("credentials", Store.idOf(me));
        if (Boolean.TRUE.equals(bool(me, "need_password_update")) && credential != null) {
            JsonObject check = req.store.get("password_checks", Store.idOf(me));
            if (check == null) {
                check = new JsonObject();
                check.addProperty("id", Store.idOf(me));
                check.addProperty("digest", credential.get("digest").getAsString());
                req.store.put("password_checks", check);
            }
            need = check.get("digest").getAsString().equals(credential.get("digest").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("need_password_update", need);
        return answer;
    }

    private Object referral(Req req) {
        JsonObject me = req.requireUser();
        JsonObject referrer = AccountRoutes.findByLogin(req.store, req.param("user_name"));
        if (referrer == null || Store.idOf(referrer).equals(Store.idOf(me))) throw Reply.error(404, "User Not Found");
        if (req.store.get("referrals", Store.idOf(me)) != null) throw Reply.error(422, "Referral already redeemed");
        JsonObject program = Auth.client(req.store).getAsJsonObject("referral_program");
        double coins = CoinRoutes.number(program, "coins"); // the client's setting, not what was posted
        JsonObject referral = new JsonObject();
        referral.addProperty("id", Store.idOf(me));
        referral.addProperty("referrer_id", Store.idOf(referrer));
        referral.addProperty("coins", coins);
        req.store.put("referrals", referral);
        synchronized (CoinRoutes.class) {
            referrer = req.store.get("users", Store.idOf(referrer));
            JsonObject change = new JsonObject();
            change.addProperty("coin_balance", CoinRoutes.number(referrer, "coin_balance") + coins);
            req.store.update("users", Store.idOf(referrer), change);
        }
        return referral;
    }

    private Object places(Req req) {
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> found = req.store.find("places", p -> contains(p, "description", keyword));
        if (req.param("lat") != null && req.param("lng") != null) {
            double lat = Double.parseDouble(req.param("lat")), lng = Double.parseDouble(req.param("lng"));
            found.sort(java.util.Comparator.comparingDouble(p -> Math.hypot(p.get("lat").getAsDouble() - lat, p.get("lng").getAsDouble() - lng)));
        }
        return found;
    }

    private Object giveGift(Req req) {
        JsonObject me = req.requireUser();
        JsonObject to = other(req);
        JsonObject swag = req.store.get("swags", req.id(1));
        if (swag == null) throw Reply.error(404, "Gift not found");
        JsonObject gift = new JsonObject();
        gift.addProperty("to_user_id", Store.idOf(to));
        gift.add("from", me.deepCopy());
        gift.add("swag", swag);
        gift.addProperty("message", req.param("message"));
        gift.addProperty("created_at", Instant.now().toString());
        JsonObject note = new JsonObject();
        note.addProperty("user_id", Store.idOf(to));
        note.addProperty("type", "swag");
        note.addProperty("from_id", Store.idOf(me));
        note.add("swag", swag);
        note.addProperty("text", req.param("message"));
        note.addProperty("read", false);
        note.addProperty("created_ms", System.currentTimeMillis());
        req.store.create("notifications", note);
        return req.store.create("gifts", gift);
    }
}
