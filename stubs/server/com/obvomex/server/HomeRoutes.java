/*
 * Stand-in for the app's own back end (which can't be had): the home screen's endpoints.
 * The CTA buttons ("cta_buttons"), the mosaic rows of buttons ("cta_rows": row_type, row_height and
 * the ids of their buttons in "button_ids"), the carousel cards (the "feeds" items marked
 * home_screen), the HTML widget ("html_widgets", the first one), the featured feeds
 * ("featured_feeds", with the client's main_feed; those of type feed_topic the client's feed
 * topics), the merchandise cards (the "feeds" items of type
 * product), the events ("itinerary_events", their times seeded as seconds from now) and the unread
 * notification count of the signed-in user ("notifications" not yet read). All on the CMS host but
 * the count.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class HomeRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.get(CMS + "v3/clients/%s/cta_buttons", req -> Reply.wrap("cta_buttons", buttons(req, b -> true)));
        r.get(CMS + "v3/clients/%s/zbb_cta_buttons", this::rows);
        r.get(CMS + "v4/clients/%s/mosaic_cta_buttons", this::rows);
        r.get(CMS + "v3/clients/%s/home_screen_feeds", req -> cards(req, card -> flag(card, "home_screen")));
        r.get(CMS + "v4/clients/%s/home_screen_feeds", req -> cards(req, card -> flag(card, "home_screen")));
        r.get(CMS + "v3/clients/%s/home_screen_widget", this::widget);
        r.get(CMS + "v3/client/featured_feeds", this::featuredFeeds);
        r.get(CMS + "v4/clients/%s/featured_feeds", this::featuredFeeds);
        r.get(CMS + "v4/clients/%s/featured_feeds/feed_topics", req -> {
            JsonArray topics = new JsonArray();
            req.store.find("featured_feeds", f -> "feed_topic".equals(AccountRoutes.text(f, "type"))).forEach(topics::add);
            return Reply.wrap("feed_topics", topics);
        });
        r.get(CMS + "v3/home_screens/products", req -> cards(req, card -> "product".equals(AccountRoutes.text(card, "type"))));
        r.get(CMS + "v3/home_screens/events", this::events);
        r.get(API + "v1/accounts/unread_notification", this::unreadCount);
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** The CMS calls carry the client's OAuth token. */
    private static void requireClient(Req req) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
    }

    private static long idNumber(JsonObject o) {
        try {
            return Long.parseLong(Store.idOf(o));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** The buttons in their stored order (by id), those for the asking user's gender only; each with its feed_item_id's card. */
    static JsonArray buttons(Req req, Predicate<JsonObject> test) {
        requireClient(req);
        String gender = req.query("gender");
        JsonArray out = new JsonArray();
        List<JsonObject> all = req.store.find("cta_buttons", test);
        all.sort(Comparator.comparingLong(HomeRoutes::idNumber));
        for (JsonObject button : all) {
            if (gender != null && button.has("genders") && button.get("genders").isJsonArray()
                    && !button.getAsJsonArray("genders").contains(new com.google.gson.JsonPrimitive(gender))) continue;
            JsonObject card = button.has("feed_item_id") ? req.store.get("feeds", button.get("feed_item_id").getAsString()) : null;
            if (card != null) {
                button = button.deepCopy();
                button.add("card", FeedRoutes.served(req, card));
            }
            out.add(button);
        }
        return out;
    }

    /** The mosaic rows, each with its buttons; answered as a bare array. */
    private Object rows(Req req) {
        requireClient(req);
        JsonArray out = new JsonArray();
        List<JsonObject> rows = req.store.list("cta_rows");
        rows.sort(Comparator.comparingLong(HomeRoutes::idNumber));
        for (JsonObject row : rows) {
            JsonArray ids = row.has("button_ids") ? row.getAsJsonArray("button_ids") : new JsonArray();
            JsonObject answer = row.deepCopy();
            answer.remove("button_ids");
            answer.add("cta_buttons", buttons(req, b -> ids.contains(b.get("_id"))));
            out.add(answer);
        }
        return out;
    }

    private Object cards(Req req, Predicate<JsonObject> test) {
        requireClient(req);
        JsonArray cards = new JsonArray();
        for (JsonObject card : req.store.find("feeds", test)) cards.add(FeedRoutes.served(req, card));
        JsonObject answer = Reply.wrap("cards", cards);
        answer.addProperty("current_time", FeedRoutes.now());
        return answer;
    }

    private Object widget(Req req) {
        requireClient(req);
        JsonObject widget = req.store.list("html_widgets").stream().findFirst().orElse(null);
        if (widget != null) return widget;
        JsonObject none = new JsonObject();
        none.addProperty("hs_widget_enabled", false);
        return none;
    }

    private Object featuredFeeds(Req req) {
        requireClient(req);
        JsonArray feeds = new JsonArray();
        List<JsonObject> all = req.store.list("featured_feeds");
        all.sort(Comparator.comparingLong(HomeRoutes::idNumber));
        all.forEach(feeds::add);
        JsonObject answer = Reply.wrap("featured_feeds", feeds);
        JsonObject client = Auth.client(req.store);
        JsonElement mainFeed = client == null ? null : client.get("main_feed");
        answer.add("main_feed", mainFeed == null ? new JsonObject() : mainFeed);
        answer.addProperty("hide_main_feed", client != null && flag(client, "hide_main_feed"));
        return answer;
    }

    private Object events(Req req) {
        requireClient(req);
        long now = System.currentTimeMillis() / 1000;
        JsonArray events = new JsonArray();
        req.store.list("itinerary_events").forEach(event -> events.add(event(event, now)));
        JsonObject answer = Reply.wrap("itinerary_events", events);
        answer.add("itinerary_future_events", new JsonArray());
        answer.addProperty("current_time", time(now));
        return answer;
    }

    /** An event with its start and end (seeded as seconds from now: starts_in, ends_in) as times. */
    static JsonObject event(JsonObject stored, long now) {
        JsonObject event = stored.deepCopy();
        event.addProperty("row_start_date", time(now + stored.get("starts_in").getAsLong()));
        event.addProperty("row_end_date", time(now + stored.get("ends_in").getAsLong()));
        return event;
    }

    /** A time (epoch seconds) as the app reads the events' dates and their current_time: 2030-05-01T18:00:00+0000. */
    static String time(long epochSecond) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").format(Instant.ofEpochSecond(epochSecond).atOffset(ZoneOffset.UTC));
    }

    private Object unreadCount(Req req) {
        JsonObject user = req.requireUser();
        String id = Store.idOf(user);
        long unread = req.store.find("notifications", n -> id.equals(AccountRoutes.text(n, "user_id")) && !flag(n, "read")).size();
        JsonObject answer = new JsonObject();
        answer.addProperty("notification_count", unread);
        return answer;
    }
}
