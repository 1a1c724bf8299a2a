/*
 * Stand-in for the app's own back end (which can't be had): the feeds' endpoints.
 * Cards are the "feeds" items, each served with the theme_info of its feed (its topic's, else the
 * main feed's) unless it holds its own; a card's likes, favourites and comments live on its discussion (a
 * "groups" item whose alt_id is the card's id, made by PUT groups), as do a forum post's. A like
 * adds the user to the group's "liker_ids" (likes_count is their number); a favourite is a
 * "favorites" item (user_id, group_uuid), listed by GET v1/favorites of a "type" (feed: a card's,
 * forum: a post's); a discussion's friend_view_count counts its viewers (HubRoutes' "group_views")
 * whom the asking user follows. Lists are paged PER_PAGE
 * at a time from "page" 1, the
 * next page named in pagination.next (cards) or page_info.pid (posts). Also: the feed filters
 * ("feed_filters", by featured_feed_id, -1 the main feed), the feeds' CTA buttons (cta_buttons
 * marked main_feed, or of a featured_feed_id; as HomeRoutes answers them), votes on a poll card
 * ("poll_votes", the poll's id
 * being its content's id), redemptions (a reward card's by save_reward, its coins debited), edits
 * and deletes of a card by its publisher (user_id), an article by its content's id (the other
 * articles its suggestions),
 * verified details, forum groups (one is asked for by its cms_id; a post or card carries those of its
 * forum_group_ids) and memberships (one group's, or those of "ids" at once), the movies and series
 * (cards of that type; a card marked topic_only stays out of the main feed; a series' seasons,
 * completions and unlocks are MediaRoutes'), genres, the audio search and the merchandise
 * categories.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class FeedRoutes implements Routes {

    static final int PER_PAGE = 10;

    @Override
    public void install(Router r) {
        // cards
        r.get(CMS + "v3/client/feeds", req -> cards(req, mainFeed(req)));
        r.get(CMS + "v4/clients/%s/feeds", req -> cards(req, mainFeed(req)));
        r.get(CMS + "v3/client/featured_feeds/%s/feed", req -> cards(req, c -> inTopic(c, req.id(0))));
        r.get(CMS + "v3/client/feed/cards/%s", this::singleCard);
        r.get(CMS + "v3/client/articles/%s", this::article);
        r.get(CMS + "v3/client/feed_filters", this::feedFilters);
        r.get(CMS + "v4/clients/%s/feed_filters", this::feedFilters);
        r.get(CMS + "v3/feeds/main_feed_cta_buttons", req -> Reply.wrap("cta_buttons", HomeRoutes.buttons(req, b -> flag(b, "main_feed"))));
        r.get(CMS + "v4/clients/%s/featured_feeds/ctas", req -> {
            // the ids come as one value holding a JSON array: feed_topic_ids[]=["96"]
            List<String> topics = new ArrayList<>();
            req.queryAll("feed_topic_ids[]").forEach(v -> JsonParser.parseString(v).getAsJsonArray().forEach(t -> topics.add(t.getAsString())));
            return Reply.wrap("cta_buttons", HomeRoutes.buttons(req, b -> topics.contains(AccountRoutes.text(b, "featured_feed_id"))));
        });
        r.post(CMS + "v3/client/polls/%s/vote", this::vote);
        r.post(CMS + "v3/client/redemptions", this::redeem);
        r.post(API + "users/%s/save_reward", this::saveReward);
        r.put(CMS + "v3/clients/%s/update_self_publish_feed", this::updateOwnCard);
        r.delete(CMS + "v3/clients/%s/delete_self_publish_feed", this::deleteOwnCard);
        r.get(CMS + "v3/deals/%s", req -> orNotFound(req.store.get("deals", req.id(0))));
        r.get(API + "v0/users/%s/get_verified_details", this::verifiedDetails);
        // discussions (of a card, or forum posts)
        r.post(API + "v1/groups/alt", this::altGroups);
        r.put(API + "groups", this::createGroup);
        r.put(API + "v1/groups/%s/like", this::like);
        r.put(API + "groups/%s/like", this::like);
        r.delete(API + "v1/groups/%s/unlike", this::unlike);
        r.get(API + "v1/favorites", this::favorites);
        r.post(API + "v1/favorites", this::favorite);
        r.delete(API + "v1/favorites/%s", this::unfavorite);
        r.get(API + "v1/groups/feed/", req -> posts(req, g -> true, false));
        r.get(API + "v1/groups/following", req -> posts(req, g -> isMember(req, g), false));
        r.get(API + "v1/groups/near_me", req -> posts(req, g -> true, false));
        r.get(API + "v1/groups/popular_posts", req -> posts(req, g -> true, true));
        r.get(API + "v1/groups/search", req -> posts(req, g -> contains(AccountRoutes.text(g, "name"), req.param("q")), false));
        r.put(API + "groups/%s/ignore", this::ignore);
        r.post(API + "groups/%s/flag", this::report);
        r.delete(API + "groups/%s", this::deleteOwnPost);
        // forum groups
        r.get(API + "v0/forum_groups", req -> forumGroups(req));
        r.get(API + "v0/forum_groups/%s", req -> forumGroup(req, orNotFound(req.store.first("forum_groups", "cms_id", req.id(0)))));
        r.post(API + "v0/forum_groups/join_group", req -> membership(req, req.param("id"), true));
        r.post(API + "v0/forum_groups/join_groups", req -> {
            JsonArray joined = new JsonArray();
            for (JsonElement id : JsonParser.parseString(String.valueOf(req.param("ids"))).getAsJsonArray()) joined.add(membership(req, id.getAsString(), true));
            return Reply.wrap("forum_groups", joined);
        });
        r.post(API + "v0/forum_groups/left_group", req -> membership(req, req.param("id"), false));
        // movies, series, seasons, genres, audio search, merchandise categories
        r.get(CMS + "v3/client/movies", req -> shows(req, "movie"));
        r.get(CMS + "v3/client/series", req -> shows(req, "series"));
        r.get(CMS + "v3/client/genres", req -> Reply.wrap("genres", array(req.store.list("genres"))));
        r.get(CMS + "v3/client/aap_search", this::audioSearch);
        r.get(CMS + "v4/clients/%s/merchandise_categories", req -> array(req.store.list("merchandise_categories")));
    }

    // region helpers

    private static void requireClient(Req req) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static boolean contains(String text, String part) {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static JsonObject orNotFound(JsonObject o) {
        if (o == null) throw Reply.error(404, "Not found");
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static long idNumber(JsonObject o) {
        try {
            return Long.parseLong(Store.idOf(o));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    static int page(Req req) {
        String page = req.param("page");
        return page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
    }

    /** The server's time as the app reads it (yyyy-MM-dd'T'HH:mm:ssZZ). */
    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'"));
    }

    private static String userId(Req req) {
        JsonObject user = req.user();
        return user == null ? null : Store.idOf(user);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }

    // endregion

    // region cards

    /** The main feed: cards not kept to a topic, of the asked types, matching the search. */
    private static Predicate<JsonObject> mainFeed(Req req) {
        List<String> topics = req.queryAll("feed_topic_ids[]");
        return c -> topics.isEmpty() ? !flag(c, "topic_only") : topics.stream().anyMatch(t -> inTopic(c, t));
    }

    private static boolean inTopic(JsonObject card, String topicId) {
        return strings(card, "featured_feed_ids").contains(topicId);
    }

    /** A page of cards (in the asked merchandise categories and forum groups, by cms_id, if any), each with the asking user's like and favourite state. */
    private Object cards(Req req, Predicate<JsonObject> test) {
        requireClient(req);
        List<String> types = req.queryAll("card_types[]");
        String search = req.param("search");
        List<String> categories = req.queryAll("merchandise_filter_ids[]");
        List<String> groups = req.queryAll("group_ids[]");
        List<JsonObject> all = req.store.find("feeds", c -> test.test(c)
                && (types.isEmpty() || types.stream().anyMatch(t -> t.equalsIgnoreCase(AccountRoutes.text(c, "type"))))
                && (categories.isEmpty() || strings(c, "merchandise_category_ids").stream().anyMatch(categories::contains))
                && (groups.isEmpty() || strings(c, "forum_group_ids").stream().map(g -> req.store.get("forum_groups", g))
                        .anyMatch(g -> g != null && groups.contains(AccountRoutes.text(g, "cms_id"))))
                && (search == null || contains(AccountRoutes.text(c, "title"), search)
                || contains(c.has("content") ? AccountRoutes.text(c.getAsJsonObject("content"), "title") : null, search)));
        all.sort(Comparator.comparingLong(FeedRoutes::idNumber));
        int page = page(req);
        JsonArray cards = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
            cards.add(withDiscussion(req, all.get(i)));
        }
        JsonObject pagination = new JsonObject();
        pagination.add("next", page * PER_PAGE < all.size()
                ? new JsonPrimitive("/" + req.path + "?page=" + (page + 1)) : JsonNull.INSTANCE);
        JsonObject answer = Reply.wrap("cards", cards);
        answer.add("pagination", pagination);
        answer.addProperty("current_time", now());
        return answer;
    }

    /** The card as every route serves it: a copy with its sale times and its feed's theme_info (unless it has its own). */
    static JsonObject served(Req req, JsonObject card) {
        JsonObject out = card.deepCopy();
        saleTimes(out);
        if (!out.has("theme_info")) out.add("theme_info", feedTheme(req, card));
        return out;
    }

    /** The card as served, with its discussion's counts and the user's like and favourite. */
    private static JsonObject withDiscussion(Req req, JsonObject card) {
        JsonObject out = served(req, card);
        JsonObject group = req.store.first("groups", "alt_id", Store.idOf(card));
        if (group != null) {
            String me = userId(req);
            out.addProperty("afty_discussion_id", Store.idOf(group));
            out.addProperty("likes_count", strings(group, "liker_ids").size());
            out.addProperty("has_liked", me != null && strings(group, "liker_ids").contains(me) ? 1 : 0);
            out.addProperty("is_favorite", isFavorite(req, Store.idOf(group)));
        }
        return out;
    }

    /** The theme_info of the feed a card belongs to: its topic's own, else the main feed's. */
    private static JsonElement feedTheme(Req req, JsonObject card) {
        for (String topic : strings(card, "featured_feed_ids")) {
            JsonObject feed = req.store.get("featured_feeds", topic);
            if (feed != null && feed.has("theme_info")) return feed.get("theme_info");
        }
        return Auth.client(req.store).getAsJsonObject("main_feed").get("theme_info");
    }

    /** A product's sale start and end, seeded as seconds from now (sale_starts_in, sale_ends_in), as times. */
    private static void saleTimes(JsonObject card) {
        JsonObject content = card.has("content") ? card.getAsJsonObject("content") : null;
        if (content == null || !content.has("sale_ends_in")) return;
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        content.addProperty("sale_start_time", now.plusSeconds(content.get("sale_starts_in").getAsLong()).format(format));
        content.addProperty("sale_end_time", now.plusSeconds(content.get("sale_ends_in").getAsLong()).format(format));
    }

    /** A card the user published, as that user wrote it; another's card is refused. */
    private static JsonObject ownCard(Req req) {
        requireClient(req);
        JsonObject card = orNotFound(req.store.get("feeds", req.param("feed_id")));
        String user = req.param("user_id");
        if (user == null || !user.equals(AccountRoutes.text(card, "user_id"))) throw Reply.error(403, "Not your post");
        return card;
    }

    private Object updateOwnCard(Req req) {
        JsonObject card = ownCard(req);
        String name = req.param("name");
        String description = req.param("description");
        JsonObject content = card.has("content") ? card.getAsJsonObject("content").deepCopy() : new JsonObject();
        if (name != null) content.addProperty("title", name);
        if (description != null) {
            content.addProperty("description", description);
            content.addProperty("caption", description); // the post's text, as its card shows it
        }
        JsonObject change = new JsonObject();
        change.add("content", content);
        if (name != null) change.addProperty("title", name);
        req.store.update("feeds", Store.idOf(card), change);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Post updated.");
        return answer;
    }

    private Object deleteOwnCard(Req req) {
        req.store.delete("feeds", Store.idOf(ownCard(req)));
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Post deleted.");
        return answer;
    }

    private Object singleCard(Req req) {
        requireClient(req);
        JsonObject answer = Reply.wrap("card", withDiscussion(req, orNotFound(req.store.get("feeds", req.id(0)))));
        answer.addProperty("current_time", now());
        return answer;
    }

    /** An article card by its content's id, with the feed's other articles as its suggestions. */
    private Object article(Req req) {
        requireClient(req);
        Predicate<JsonObject> article = c -> "article".equalsIgnoreCase(AccountRoutes.text(c, "type")) && c.has("content");
        List<JsonObject> found = req.store.find("feeds", c -> article.test(c) && req.id(0).equals(AccountRoutes.text(c.getAsJsonObject("content"), "_id", "id")));
        JsonObject card = withDiscussion(req, orNotFound(found.isEmpty() ? null : found.get(0)));
        JsonArray suggestions = new JsonArray();
        for (JsonObject other : req.store.find("feeds", c -> article.test(c) && !Store.idOf(c).equals(Store.idOf(card)))) {
            suggestions.add(withDiscussion(req, other));
        }
        card.getAsJsonObject("content").add("suggestions", suggestions);
        return Reply.wrap("article", card);
    }

    private Object feedFilters(Req req) {
        requireClient(req);
        String topic = req.param("featured_feed_id") == null ? "-1" : req.param("featured_feed_id");
        JsonObject filters = req.store.first("feed_filters", "featured_feed_id", Integer.parseInt(topic));
        if (filters != null) return filters;
        JsonObject none = new JsonObject();
        none.add("feed_filters", new JsonArray());
        none.addProperty("enable_all_content_filter", true);
        none.addProperty("content_type_filter_switch", false);
        return none;
    }

    /** One vote per voter, for one of the poll's options; the answer is each option's share of the votes. */
    private Object vote(Req req) {
        requireClient(req);
        String poll = req.id(0);
        String voter = req.param("voter_id");
        String choice = req.param("choice");
        if (voter == null || choice == null) throw Reply.error(422, "choice and voter_id are needed");
        JsonObject card = req.store.find("feeds", c -> "poll".equalsIgnoreCase(AccountRoutes.text(c, "type")) && c.has("content")
                && poll.equals(AccountRoutes.text(c.getAsJsonObject("content"), "id"))).stream().findFirst().orElse(null);
        if (card == null) throw Reply.error(404, "No such poll");
        boolean known = false;
        for (JsonElement e : card.getAsJsonObject("content").getAsJsonArray("options")) known |= choice.equals(AccountRoutes.text(e.getAsJsonObject(), "_id"));
        if (!known) throw Reply.error(422, "choice is not one of the poll's options");
        synchronized (FeedRoutes.class) {
            for (JsonObject old : req.store.find("poll_votes", v -> poll.equals(AccountRoutes.text(v, "poll_id")) && voter.equals(AccountRoutes.text(v, "voter_id")))) {
                req.store.delete("poll_votes", Store.idOf(old));
            }
            JsonObject vote = new JsonObject();
            vote.addProperty("poll_id", poll);
            vote.addProperty("voter_id", voter);
            vote.addProperty("choice", choice);
            req.store.create("poll_votes", vote);
        }
        List<JsonObject> votes = req.store.find("poll_votes", v -> poll.equals(AccountRoutes.text(v, "poll_id")));
        JsonArray options = new JsonArray();
        for (JsonElement e : card.getAsJsonObject("content").getAsJsonArray("options")) {
            JsonObject option = e.getAsJsonObject().deepCopy();
            String id = AccountRoutes.text(option, "_id");
            long count = votes.stream().filter(v -> id.equals(AccountRoutes.text(v, "choice"))).count();
            option.addProperty("percentage", votes.isEmpty() ? 0 : Math.round(100.0 * count / votes.size()));
            options.add(option);
        }
        return Reply.wrap("options", options);
    }

    /** A reward redeemed by a user; the answer counts that user's redemptions of it. */
    private Object redeem(Req req) {
        requireClient(req);
        String user = req.param("user_id");
        String card = req.param("ad_id");
        JsonObject redemption = new JsonObject();
        redemption.addProperty("user_id", user);
        redemption.addProperty("feed_id", card);
        req.store.create("redemptions", redemption);
        JsonObject answer = new JsonObject();
        answer.addProperty("feed_id", card);
        answer.addProperty("redemption_count", req.store.find("redemptions",
                x -> user != null && user.equals(AccountRoutes.text(x, "user_id")) && card != null && card.equals(AccountRoutes.text(x, "feed_id"))).size());
        return answer;
    }

    /**
     * A reward card redeemed by the signed-in user (the path's): its point_cost is debited and a
     * redemption recorded, one fewer left. The answer's "error" tells of a card with none left or a
     * short balance; feed_id 0 that the user has redeemed it max_redemption_per_user times.
     */
    private Object saveReward(Req req) {
        JsonObject user = req.requireUser();
        if (!Store.idOf(user).equals(req.id(0))) throw Reply.error(403, "Not your account");
        JsonObject card = orNotFound(req.store.get("feeds", req.param("feed_id")));
        JsonObject content = card.getAsJsonObject("content");
        String me = Store.idOf(user), id = Store.idOf(card);
        JsonObject answer = new JsonObject();
        answer.addProperty("error", "");
        synchronized (CoinRoutes.class) {
            Predicate<JsonObject> mine = x -> me.equals(AccountRoutes.text(x, "user_id")) && id.equals(AccountRoutes.text(x, "feed_id"));
            int count = req.store.find("redemptions", mine).size();
            int max = content.has("max_redemption_per_user") ? content.get("max_redemption_per_user").getAsInt() : 0;
            user = req.store.get("users", me);
            double balance = user.has("coin_balance") ? user.get("coin_balance").getAsDouble() : 0.0;
            int cost = content.has("point_cost") ? content.get("point_cost").getAsInt() : 0;
            answer.addProperty("redemption_count", count);
            if (max > 0 && count >= max) {
                answer.addProperty("feed_id", 0);
            } else if (content.has("quantity_available") && content.get("quantity_available").getAsInt() <= 0) {
                answer.addProperty("error", "No items left");
            } else if (balance < cost) {
                answer.addProperty("error", "Not enough coins");
            } else {
                JsonObject change = new JsonObject();
                change.addProperty("coin_balance", balance - cost);
                req.store.update("users", me, change);
                if (content.has("quantity_available")) {
                    content.addProperty("quantity_available", content.get("quantity_available").getAsInt() - 1);
                    JsonObject left = new JsonObject();
                    left.add("content", content);
                    req.store.update("feeds", id, left);
                }
                JsonObject redemption = new JsonObject();
                redemption.addProperty("user_id", me);
                redemption.addProperty("feed_id", id);
                req.store.create("redemptions", redemption);
                answer.addProperty("feed_id", card.get("id").getAsInt());
                answer.addProperty("redemption_count", count + 1);
            }
        }
        return answer;
    }

    private Object verifiedDetails(Req req) {
        JsonObject user = req.requireUser();
        JsonObject answer = new JsonObject();
        answer.addProperty("can_publish_content", flag(user, "can_publish_content"));
        return answer;
    }

    // endregion

    // region discussions

    private static boolean isFavorite(Req req, String groupId) {
        String me = userId(req);
        return me != null && req.store.find("favorites", f -> me.equals(AccountRoutes.text(f, "user_id"))
                && groupId.equals(AccountRoutes.text(f, "group_uuid"))).size() > 0;
    }

    /** A post (or a card's discussion) as the asking user sees it. */
    static JsonObject post(Req req, JsonObject group) {
        JsonObject out = group.deepCopy();
        String me = userId(req);
        List<String> likers = strings(group, "liker_ids");
        out.remove("liker_ids");
        out.addProperty("_id", Store.idOf(group));
        out.addProperty("likes_count", likers.size());
        out.addProperty("liked_by_me", me != null && likers.contains(me));
        out.addProperty("is_favorite", isFavorite(req, Store.idOf(group)));
        JsonArray forumGroups = new JsonArray();
        for (String id : strings(group, "forum_group_ids")) {
            JsonObject forumGroup = req.store.get("forum_groups", id);
            if (forumGroup != null) forumGroups.add(forumGroup(req, forumGroup));
        }
        out.add("forum_groups", forumGroups);
        return out;
    }

    private Object altGroups(Req req) {
        req.requireUser();
        String me = userId(req);
        JsonArray answer = new JsonArray();
        for (JsonElement id : req.json().has("alt_ids") ? req.json().getAsJsonArray("alt_ids") : new JsonArray()) {
            JsonObject group = req.store.first("groups", "alt_id", id.getAsString());
            if (group == null) continue;
            List<String> likers = strings(group, "liker_ids");
            JsonObject alt = new JsonObject();
            alt.addProperty("id", Store.idOf(group));
            alt.addProperty("alt_id", id.getAsString());
            alt.addProperty("messages_count", group.has("messages_count") ? group.get("messages_count").getAsInt() : 0);
            alt.addProperty("likes_count", likers.size());
            alt.addProperty("has_liked", likers.contains(me) ? 1 : 0);
            alt.addProperty("is_favorite", isFavorite(req, Store.idOf(group)));
            alt.addProperty("friend_view_count", req.store.find("group_views", v -> Store.idOf(group).equals(AccountRoutes.text(v, "group_id"))
                    && req.store.get("follows", me + "_" + AccountRoutes.text(v, "user_id")) != null).size());
            alt.add("like_frequency", new JsonObject());
            answer.add(alt);
        }
        return answer;
    }

    /** The discussion of a card (one per alt_id), or a new post. */
    private Object createGroup(Req req) {
        JsonObject user = Auth.requireVerifiedUser(req);
        String altId = req.param("alt_id");
        synchronized (FeedRoutes.class) {
            JsonObject existing = altId == null ? null : req.store.first("groups", "alt_id", altId);
            if (existing != null) return post(req, existing);
            JsonObject group = new JsonObject();
            group.addProperty("id", String.valueOf(req.store.nextId("groups")));
            if (altId != null) group.addProperty("alt_id", altId);
            group.addProperty("name", req.param("name"));
            group.addProperty("content_summary", req.param("content_summary"));
            if (req.json().has("forum_group_ids")) group.add("forum_group_ids", req.json().get("forum_group_ids"));
            JsonObject creator = new JsonObject();
            creator.addProperty("id", Store.idOf(user));
            creator.addProperty("display_name", AccountRoutes.text(user, "display_name", "username"));
            creator.addProperty("username", AccountRoutes.text(user, "username"));
            creator.addProperty("level", AccountRoutes.text(user, "level"));
            group.add("created_by", creator);
            group.addProperty("created_at", OffsetDateTime.now(ZoneOffset.UTC).toString());
            group.add("liker_ids", new JsonArray());
            return post(req, req.store.create("groups", group));
        }
    }

    private Object like(Req req) {
        JsonObject user = req.requireUser();
        synchronized (FeedRoutes.class) {
            JsonObject group = orNotFound(req.store.get("groups", req.id(0)));
            JsonArray likers = group.has("liker_ids") ? group.getAsJsonArray("liker_ids") : new JsonArray();
            if (!likers.contains(new JsonPrimitive(Store.idOf(user)))) likers.add(Store.idOf(user));
            JsonObject change = new JsonObject();
            change.add("liker_ids", likers);
            if (req.param("vote_scope") != null) change.addProperty("like_type", req.param("vote_scope"));
            return post(req, req.store.update("groups", req.id(0), change));
        }
    }

    private Object unlike(Req req) {
        JsonObject user = req.requireUser();
        synchronized (FeedRoutes.class) {
            JsonObject group = orNotFound(req.store.get("groups", req.id(0)));
            JsonArray likers = new JsonArray();
            for (String id : strings(group, "liker_ids")) if (!id.equals(Store.idOf(user))) likers.add(id);
            JsonObject change = new JsonObject();
            change.add("liker_ids", likers);
            return post(req, req.store.update("groups", req.id(0), change));
        }
    }

    /** The user's favourites, newest first (the user's token may come as Authorization); next_page 0 when no more. */
    private Object favorites(Req req) {
        JsonObject user = req.user();
        JsonObject session = user != null || req.header("Authorization") == null ? null : req.store.get("sessions", req.header("Authorization"));
        if (session != null) user = req.store.get("users", AccountRoutes.text(session, "user_id"));
        if (user == null) throw Reply.error(401, "You need to sign in or sign up before continuing.");
        String me = Store.idOf(user);
        String type = req.param("type");
        List<JsonObject> all = req.store.find("favorites", f -> me.equals(AccountRoutes.text(f, "user_id"))
                && (type == null || type.equals(kind(req.store.get("groups", AccountRoutes.text(f, "group_uuid"))))));
        all.sort(Comparator.comparingLong(FeedRoutes::idNumber).reversed());
        int page = page(req);
        JsonArray favorites = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
            JsonObject group = req.store.get("groups", AccountRoutes.text(all.get(i), "group_uuid"));
            JsonObject item = new JsonObject();
            item.addProperty("group_uuid", AccountRoutes.text(all.get(i), "group_uuid"));
            item.addProperty("feed_id", group == null ? null : AccountRoutes.text(group, "alt_id"));
            item.addProperty("title", group == null ? null : AccountRoutes.text(group, "name"));
            item.addProperty("image_url", group == null ? null : AccountRoutes.text(group, "img_thumb_url"));
            favorites.add(item);
        }
        JsonObject answer = Reply.wrap("favorites", favorites);
        answer.addProperty("next_page", page * PER_PAGE < all.size() ? page + 1 : 0);
        return answer;
    }

    /** A favourite's type: "feed" for a card's discussion (its alt_id the card), "forum" for a post. */
    private static String kind(JsonObject group) {
        return group != null && group.has("alt_id") ? "feed" : "forum";
    }

    private Object favorite(Req req) {
        JsonObject user = req.requireUser();
        String group = req.param("group_uuid");
        orNotFound(req.store.get("groups", group));
        if (!isFavorite(req, group)) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("user_id", Store.idOf(user));
            favorite.addProperty("group_uuid", group);
            req.store.create("favorites", favorite);
        }
        return new JsonObject();
    }

    private Object unfavorite(Req req) {
        JsonObject user = req.requireUser();
        for (JsonObject f : req.store.find("favorites", f -> Store.idOf(user).equals(AccountRoutes.text(f, "user_id"))
                && req.id(0).equals(AccountRoutes.text(f, "group_uuid")))) {
            req.store.delete("favorites", Store.idOf(f));
        }
        return new JsonObject();
    }

    private static boolean isMember(Req req, JsonObject group) {
        String me = userId(req);
        return me != null && strings(group, "forum_group_ids").stream().anyMatch(
                g -> req.store.find("forum_group_members", m -> g.equals(AccountRoutes.text(m, "forum_group_id"))
                        && me.equals(AccountRoutes.text(m, "user_id"))).size() > 0);
    }

    /** A page of forum posts (not a card's discussion, not one the user hid, not by a user they ignore), newest first or most liked. */
    private Object posts(Req req, Predicate<JsonObject> test, boolean popular) {
        JsonObject user = req.requireUser();
        List<String> hidden = strings(user, "ignored_group_ids"), ignoredUsers = strings(user, "ignored_users");
        List<String> groupIds = req.queryAll("group_ids[]");
        List<JsonObject> all = req.store.find("groups", g -> !g.has("alt_id") && !hidden.contains(Store.idOf(g)) && test.test(g)
                && !ignoredUsers.contains(ChatRoutes.creatorId(g))
                && (groupIds.isEmpty() || strings(g, "forum_group_ids").stream().anyMatch(groupIds::contains)));
        all.sort(popular ? Comparator.comparingInt((JsonObject g) -> -strings(g, "liker_ids").size())
                : Comparator.comparingLong((JsonObject g) -> -idNumber(g)));
        int page = page(req);
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) posts.add(post(req, all.get(i)));
        JsonObject answer = Reply.wrap("groups", posts);
        if (page * PER_PAGE < all.size()) {
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("pid", String.valueOf(page + 1));
            pageInfo.addProperty("next", "/" + req.path + "?page=" + (page + 1));
            answer.add("page_info", pageInfo);
        }
        return answer;
    }

    /** A post the user hides is left out of the user's lists from then on. */
    private Object ignore(Req req) {
        JsonObject user = req.requireUser();
        orNotFound(req.store.get("groups", req.id(0)));
        JsonArray hidden = user.has("ignored_group_ids") ? user.getAsJsonArray("ignored_group_ids") : new JsonArray();
        if (!hidden.contains(new JsonPrimitive(req.id(0)))) hidden.add(req.id(0));
        JsonObject change = new JsonObject();
        change.add("ignored_group_ids", hidden);
        req.store.update("users", Store.idOf(user), change);
        return new JsonObject();
    }

    private Object report(Req req) {
        JsonObject user = req.requireUser();
        orNotFound(req.store.get("groups", req.id(0)));
        JsonObject report = new JsonObject();
        report.addProperty("group_id", req.id(0));
        report.addProperty("reported_by", Store.idOf(user));
        req.store.create("group_reports", report);
        return new JsonObject();
    }

    /** Only a post's creator may delete it. */
    private Object deleteOwnPost(Req req) {
        JsonObject user = req.requireUser();
        JsonObject group = orNotFound(req.store.get("groups", req.id(0)));
        if (!Store.idOf(user).equals(ChatRoutes.creatorId(group))) throw Reply.error(403, "Not your post");
        req.store.delete("groups", req.id(0));
        return new JsonObject();
    }

    // endregion

    // region forum groups

    /** The forum groups the user has joined, each as the caller sees it (a profile's "forum_groups"). */
    static JsonArray joinedGroups(Req req, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject m : req.store.find("forum_group_members", m -> userId.equals(AccountRoutes.text(m, "user_id")))) {
            JsonObject group = req.store.get("forum_groups", AccountRoutes.text(m, "forum_group_id"));
            if (group != null) out.add(forumGroup(req, group));
        }
        return out;
    }

    private static JsonObject forumGroup(Req req, JsonObject group) {
        JsonObject out = group.deepCopy();
        String me = userId(req);
        boolean joined = me != null && req.store.find("forum_group_members", m -> Store.idOf(group).equals(AccountRoutes.text(m, "forum_group_id"))
                && me.equals(AccountRoutes.text(m, "user_id"))).size() > 0;
        out.addProperty("membership_status", joined ? "joined" : "none");
        return out;
    }

    private Object forumGroups(Req req) {
        req.requireUser();
        JsonArray out = new JsonArray();
        List<JsonObject> all = req.store.list("forum_groups");
        all.sort(Comparator.comparingLong(FeedRoutes::idNumber));
        for (JsonObject g : all) out.add(forumGroup(req, g));
        return Reply.wrap("forum_groups", out);
    }

    private JsonObject membership(Req req, String group, boolean join) {
        JsonObject user = req.requireUser();
        JsonObject forumGroup = orNotFound(req.store.get("forum_groups", group));
        synchronized (FeedRoutes.class) {
            for (JsonObject m : req.store.find("forum_group_members", m -> group.equals(AccountRoutes.text(m, "forum_group_id"))
                    && Store.idOf(user).equals(AccountRoutes.text(m, "user_id")))) {
                req.store.delete("forum_group_members", Store.idOf(m));
            }
            if (join) {
                JsonObject member = new JsonObject();
                member.addProperty("forum_group_id", group);
                member.addProperty("user_id", Store.idOf(user));
                req.store.create("forum_group_members", member);
            }
        }
        return forumGroup(req, forumGroup);
    }

    // endregion

    // region shows and search

    private Object shows(Req req, String type) {
        requireClient(req);
        List<String> genres = req.queryAll("filter_ids[]");
        return cardsOf(req, req.store.find("feeds", s -> type.equals(AccountRoutes.text(s, "type"))
                && (genres.isEmpty() || strings(s, "genre_ids").stream().anyMatch(genres::contains))));
    }

    private static JsonObject cardsOf(Req req, List<JsonObject> all) {
        all.sort(Comparator.comparingLong(FeedRoutes::idNumber));
        int page = page(req);
        JsonArray cards = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) cards.add(served(req, all.get(i)));
        JsonObject pagination = new JsonObject();
        pagination.add("next", page * PER_PAGE < all.size()
                ? new JsonPrimitive("/" + req.path + "?page=" + (page + 1)) : JsonNull.INSTANCE);
        JsonObject answer = Reply.wrap("cards", cards);
        answer.add("pagination", pagination);
        answer.addProperty("current_time", now());
        return answer;
    }

    /** The audio tracks (or, asked for card type Album, the albums) whose name holds the search. */
    private Object audioSearch(Req req) {
        requireClient(req);
        String q = req.param("search");
        Predicate<JsonObject> found = c -> q == null || contains(c.has("content") ? AccountRoutes.text(c.getAsJsonObject("content"), "name") : null, q);
        String type = req.queryAll("card_types[]").stream().anyMatch("album"::equalsIgnoreCase) ? "album" : "audiotrack";
        JsonObject answer = new JsonObject();
        answer.add("album".equals(type) ? "album" : "audio_track",
                cardsOf(req, req.store.find("feeds", c -> type.equalsIgnoreCase(AccountRoutes.text(c, "type")) && found.test(c))));
        answer.addProperty("current_time", now());
        return answer;
    }

    // endregion
}
