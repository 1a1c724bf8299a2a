/*
 * Stand-in for the app's own back end (which can't be had): the coin endpoints.
 * A user's balance is the user's "coin_balance". award_points adds the posted "points" (negative
 * for a debit) to the signed-in user's balance, refusing (422) a debit larger than the balance; a
 * credit pays at most what the client's settings give its reason ("reward_for"), and a debit is
 * kept as the user's "unlock_credit", which content unlocks spend (MediaRoutes); a reward for a
 * like ("discussion_id") is only recorded in "coin_awards". award_points_details answers the
 * balance. A credit is noted for the user as a "reward" notification (ChatRoutes lists them;
 * My Activity's Coins tab shows them).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public final class CoinRoutes implements Routes {

    /** the user's coins debited and not yet spent on an unlock */
    static final String UNLOCK_CREDIT = "unlock_credit";
    /**
     * The client's coin_earned settings a reward for each reason may pay (the largest of them);
     * quiz play (0) pays up to a quiz's points, a poll vote (1) up to a poll card's total_points.
     */
    private static final Map<String, List<String>> EARNED_FOR = Map.of("-1", List.of("share"), "5", List.of("share", "watch_video"),
            "6", List.of("watch_video"), "7", List.of("read_article"), "8", List.of("listen_to_song"), "9", List.of("read_article"),
            "10", List.of("comment"));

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
        answer.addProperty("coin_balance", number(user, "coin_balance"));
        return answer;
    }

    /** The number the object holds under the key; 0 when it holds none. */
    static double number(JsonObject o, String key) {
        String v = o == null ? null : AccountRoutes.text(o, key);
        return v == null ? 0.0 : Double.parseDouble(v);
    }

    /** The most one reward for the reason may pay, from the server's settings and content. */
    private static double allowed(Store store, String reason) {
        double most = 0;
        if ("0".equals(reason)) {
            for (JsonObject quiz : store.list("quizzes")) {
                double points = 0;
                for (JsonElement question : quiz.getAsJsonArray("questions")) {
                    double best = 0;
                    for (JsonElement option : question.getAsJsonObject().getAsJsonArray("options")) {
                        best = Math.max(best, number(option.getAsJsonObject(), "points"));
                    }
                    points += best;
                }
                most = Math.max(most, points);
            }
        } else if ("1".equals(reason)) {
            for (JsonObject poll : store.find("feeds", f -> "poll".equals(AccountRoutes.text(f, "type")) && f.has("content"))) {
                most = Math.max(most, number(poll.getAsJsonObject("content"), "total_points"));
            }
        }
        JsonObject earned = Auth.client(store).getAsJsonObject("coin_earned");
        for (String key : EARNED_FOR.getOrDefault(reason, List.of())) most = Math.max(most, number(earned, key));
        return most;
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
            double amount = Double.parseDouble(points);
            if (amount > 0) amount = Math.min(amount, allowed(req.store, req.param("reward_for")));
            double balance = number(user, "coin_balance") + amount;
            if (balance < 0) throw Reply.error(422, "Not enough coins");
            JsonObject change = new JsonObject();
            change.addProperty("coin_balance", balance);
            if (amount < 0) change.addProperty(UNLOCK_CREDIT, number(user, UNLOCK_CREDIT) - amount);
            if (amount > 0) noteReward(req, Store.idOf(user), amount);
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
