/*
 * Stand-in for the app's own back end (which can't be had): following a user.
 * PUT users/%s/follow makes the signed-in user follow the user of the path (by id or username),
 * DELETE undoes it; both answer that user. Who follows whom is kept in "follows" (id
 * "<follower>_<followed>").
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonObject;

public final class FollowRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.put(API + "users/%s/follow", req -> follow(req, true));
        r.delete(API + "users/%s/follow", req -> follow(req, false));
    }

    private Object follow(Req req, boolean follow) {
        JsonObject follower = req.requireUser();
        JsonObject followed = req.store.get("users", req.id(0));
        if (followed == null) followed = req.store.first("users", "username", req.id(0));
        if (followed == null) throw Reply.error(404, "User not found");
        String id = Store.idOf(follower) + "_" + Store.idOf(followed);
        if (follow) {
            JsonObject link = new JsonObject();
            link.addProperty("id", id);
            link.addProperty("follower_id", Store.idOf(follower));
            link.addProperty("followed_id", Store.idOf(followed));
            req.store.put("follows", link);
        } else {
            req.store.delete("follows", id);
        }
        return followed;
    }
}
