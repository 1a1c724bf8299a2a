/*
 * Stand-in for the app's own back end (which can't be had): the portfolio service, under
 * "portfolio/". Posts are kept in "portfolio_posts" (each with its author and a discussion group
 * made for its comments), stars in "portfolio_stars" and seen marks in "portfolio_seen". The
 * portfolio client sends no session, so stars are the device user's; the explorer's and the
 * lists' user is the user_uuid they send.
 */
package com.obvomex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class PortfolioRoutes implements Routes {

    private static final String P = "portfolio/", POSTS = "portfolio_posts", STARS = "portfolio_stars",
            SEEN = "portfolio_seen";
    private static final int PAGE = 10;

    @Override
    public void install(Router r) {
        r.post(P + "v3/portfolio_posts", this::create);
        r.get(P + "v3/portfolio_posts", this::userPosts);
        r.put(P + "v3/portfolio_posts/%s", this::edit);
        r.delete(P + "v3/portfolio_posts/%s", this::delete);
        r.get(P + "v3/portfolio_posts/home_posts", this::homePosts);
        r.post(P + "v3/seen_portfolios", this::seen);
        r.post(P + "v3/star_portfolios", req -> star(req, req.param("portfolio_post_id"), true));
        r.delete(P + "v3/star_portfolios/%s", req -> star(req, req.id(0), false));
        r.get(P + "v3/portfolio_posts/star_posts", req -> page(req, filter(req, p ->
                req.store.get(STARS, Store.idOf(p)) != null && ofType(p, req.query("type")))));
        r.get(P + "v3/portfolio_posts/leaderboard_posts", this::leaderboard);
        r.get(P + "v3/groups/%s", req -> {
            JsonObject group = req.store.get("groups", req.id(0));
            if (group == null) throw Reply.error(404, "Group not found");
            return group;
        });
    }

    private interface Test {
        boolean test(JsonObject post);
    }

    private static boolean ofType(JsonObject post, String type) {
        return type == null || type.equals(post.get("media_type").getAsString());
    }

    /** The posts that pass, newest first, each with whether it is starred. */
    private static List<JsonObject> filter(Req req, Test test) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : req.store.list(POSTS)) {
            if (!test.test(post)) continue;
            post.addProperty("is_stared", req.store.get(STARS, Store.idOf(post)) != null);
            posts.add(post);
        }
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("created_at").getAsString()).reversed());
        return posts;
    }

    private static JsonObject page(Req req, List<JsonObject> posts) {
        int page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(posts.size(), page * PAGE); i++) items.add(posts.get(i));
        JsonObject answer = new JsonObject();
        answer.add("portfolio_posts", items);
        answer.addProperty("next_page", page * PAGE < posts.size() ? page + 1 : -1);
        return answer;
    }

    private Object create(Req req) {
        JsonObject body = req.json().has("portfolio_post") ? req.json().getAsJsonObject("portfolio_post") : req.json();
        if (!body.has("media_url") || !body.has("media_type")) throw Reply.error(422, "media_url and media_type are required");
        JsonObject author = body.has("user_uuid") ? req.store.get("users", body.get("user_uuid").getAsString()) : null;
        if (author == null) throw Reply.error(422, "Unknown user");
        JsonObject user = new JsonObject();
        user.addProperty("id", Store.idOf(author));
        for (String key : new String[]{"user_name", "first_name", "last_name", "avatar_thumb"})
            if (author.has(key)) user.add(key, author.get(key));
        if (!user.has("user_name") && author.has("username")) user.add("user_name", author.get("username"));
        JsonObject group = new JsonObject();
        group.addProperty("id", UUID.randomUUID().toString());
        group.addProperty("name", body.has("caption") && !body.get("caption").isJsonNull() ? body.get("caption").getAsString() : "Portfolio");
        req.store.put("groups", group);
        JsonObject post = new JsonObject();
        for (String key : new String[]{"media_type", "media_url", "video_thumbnail_url", "video_duration", "caption"})
            if (body.has(key)) post.add(key, body.get(key));
        post.add("media_medium_url", body.get("media_url"));
        post.add("video_thumbnail_medium_url", body.get("video_thumbnail_url"));
        post.add("user", user);
        post.addProperty("group_uuid", Store.idOf(group));
        post.addProperty("total_star", 0);
        post.addProperty("leaderboard_star_count", 0);
        post.addProperty("created_at", Instant.now().toString());
        return Reply.wrap("portfolio_post", req.store.create(POSTS, post));
    }

    private Object userPosts(Req req) {
        String user = req.query("user_uuid");
        return page(req, filter(req, p -> p.getAsJsonObject("user").get("id").getAsString().equals(user)
                && ofType(p, req.query("type"))));
    }

    private static JsonObject post(Req req, String id) {
        JsonObject post = req.store.get(POSTS, id);
        if (post == null) throw Reply.error(404, "Portfolio not found");
        return post;
    }

    private Object edit(Req req) {
        post(req, req.id(0));
        JsonObject changes = new JsonObject();
        changes.addProperty("caption", req.query("caption"));
        return Reply.wrap("portfolio_post", req.store.update(POSTS, req.id(0), changes));
    }

    private Object delete(Req req) {
        post(req, req.id(0));
        req.store.delete(POSTS, req.id(0));
        req.store.delete(STARS, req.id(0));
        return Reply.wrap("message", new JsonPrimitive("Portfolio deleted successfully"));
    }

    /** Others' posts the user has not seen: the ids still on the user's deck first. */
    private Object homePosts(Req req) {
        String user = req.query("user_uuid");
        String unseen = req.query("unseen_ids");
        List<JsonObject> posts = filter(req, p -> !p.getAsJsonObject("user").get("id").getAsString().equals(user)
                && req.store.get(SEEN, user + "_" + Store.idOf(p)) == null
                && (unseen == null || !(("," + unseen.replaceAll("[\\[\\] ]", "") + ",").contains("," + Store.idOf(p) + ","))));
        return page(req, posts);
    }

    private Object seen(Req req) {
        String id = req.param("portfolio_post_id");
        post(req, id);
        JsonObject seen = new JsonObject();
        seen.addProperty("id", req.param("user_uuid") + "_" + id);
        req.store.put(SEEN, seen);
        return Reply.wrap("message", new JsonPrimitive("Seen"));
    }

    private Object star(Req req, String id, boolean star) {
        JsonObject post = post(req, id);
        boolean starred = req.store.get(STARS, id) != null;
        if (star == starred) return Reply.wrap("message", new JsonPrimitive(star ? "Already starred" : "Not starred"));
        JsonObject changes = new JsonObject();
        int delta = star ? 1 : -1;
        changes.addProperty("total_star", post.get("total_star").getAsLong() + delta);
        changes.addProperty("leaderboard_star_count", post.get("leaderboard_star_count").getAsLong() + delta);
        req.store.update(POSTS, id, changes);
        if (star) {
            JsonObject mark = new JsonObject();
            mark.addProperty("id", id);
            mark.addProperty("from_home_cta", "true".equals(req.param("from_home_cta")));
            req.store.put(STARS, mark);
        } else {
            req.store.delete(STARS, id);
        }
        return Reply.wrap("message", new JsonPrimitive(star ? "Starred" : "Unstarred"));
    }

    private Object leaderboard(Req req) {
        List<JsonObject> posts = filter(req, p -> p.get("leaderboard_star_count").getAsLong() > 0);
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("leaderboard_star_count").getAsLong()).reversed());
        return page(req, posts);
    }
}
