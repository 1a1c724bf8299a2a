/*
 * Stand-in for the app's own back end (which can't be had): the coin endpoints.
 * A user's balance is the user's "coin_balance". award_points adds the posted "points" (negative
 * for a debit) to the signed-in user's balance, refusing (422) a debit larger than the balance; a
 * reward for a like ("discussion_id") is only recorded in "coin_awards". award_points_details
 * answers the balance. A credit is noted for the user as a "reward" notification (ChatRoutes
 * lists them; My Activity's Coins tab shows them).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonObject;

public final class CoinRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.post(API + "v1/users/%s/award_points", this::award);
        r.get(API + "v1/users/%s/award_points_details", req -> balanceOf(ownUser(req)));
    }

    /** The signed-in user, who must be the user of the path. */
    private static JsonObject ownUser(Req req) {
        JsonObject user = req.requireUser();
        if (!Store.idOf(user).equals(req.id(0))) throw Reply.error(403, "Not your account");
        return user;
    }

    private static JsonObject balanceOf(JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("coin_balance", user.has("coin_balance") ? user.get("coin_balance").getAsDouble() : 0.0);
        return answer;
    }

    private Object award(Req req) {
        JsonObject user = ownUser(req);
        String points = req.param("points");
        if (points == null) throw Reply.error(422, "points missing");
        if (req.param("discussion_id") != null) {
            JsonObject award = new JsonObject();
            award.addProperty("from_user_id", Store.idOf(user));
            award.addProperty("discussion_id", req.param("discussion_id"));
            award.addProperty("points", Double.parseDouble(points));
            req.store.create("coin_awards", award);
            return balanceOf(user);
        }
        synchronized (CoinRoutes.class) {
            user = req.store.get("users", Store.idOf(user));
            double balance = (user.has("coin_balance") ? user.get("coin_balance").getAsDouble() : 0.0) + Double.parseDouble(points);
            if (balance < 0) throw Reply.error(422, "Not enough coins");
            JsonObject change = new JsonObject();
            change.addProperty("coin_balance", balance);
            if (Double.parseDouble(points) > 0) noteReward(req, Store.idOf(user), Double.parseDouble(points));
            return balanceOf(req.store.update("users", Store.idOf(user), change));
        }
    }

    private static void noteReward(Req req, String userId, double points) {
        JsonObject note = new JsonObject();
        note.addProperty("user_id", userId);
        note.addProperty("type", "reward");
        note.addProperty("from_id", userId);   // the user earned it
        note.addProperty("quantity", points);
        note.addProperty("read", false);
        note.addProperty("created_ms", System.currentTimeMillis());
        req.store.create("notifications", note);
    }
}
