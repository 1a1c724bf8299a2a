/*
 * Stand-in for the app's own back end (which can't be had): the media part's endpoints.
 * Cards live in "feeds" (type movie, series, season, episode, audiotrack, ...): a movie's extras
 * carry its "movie_id", a series' seasons "series_id", a season's episodes "season_id", an album's
 * tracks "album_id" (the album content's _id) and a playlist's tracks "playlist_ids". The user's resume points are in
 * "resume_feeds", completed feeds in "feed_completions" (with the user's "user_attempts"),
 * unlocked contents in the user's "unlocked_contents" (paid with coins, see CoinRoutes), played
 * tracks in "audio_analytics".
 * Quizzes are "quizzes"; schedules "schedule_types", "schedule_builders" (a builder's landing card
 * is its "feed_item_id"), "schedule_items", "schedule_maps", the user's picks "user_schedules"; the
 * itinerary "itinerary_events" (as the
 * home screen's). Who liked a discussion is its "liker_ids". The CMS calls need the app's OAuth token, the API calls a
 * signed-in user.
 * It also serves the seed's media files under media/ (an image, a sound; no video).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class MediaRoutes implements Routes {

    static final int PER_PAGE = 10;

    @Override
    public void install(Router r) {
        r.get(API + "v2/users/get_resume_feed", this::getResume);
        r.post(API + "v2/users/save_resume_feed", this::saveResume);
        r.get(CMS + "v3/client/quizzes/%s", this::quiz);
        r.post(API + "users/%s/feed_completion", this::feedCompletion);
        r.post(API + "users/%s/unlock/%s", this::unlock);
        r.get(CMS + "v3/client/movies/%s", this::movie);
        r.get(CMS + "v3/client/series/%s", this::series);
        r.get(CMS + "v3/client/seasons/%s/episodes", req -> children(req, "season_id", null));
        r.get(CMS + "v4/client/albums/%s/audio_tracks", req -> children(req, "album_id", null));
        r.get(CMS + "v4/client/albums/%s/all_audio_tracks", req -> children(req, "album_id", Integer.MAX_VALUE));
        r.get(CMS + "v4/client/playlists/%s/audio_tracks", req -> children(req, "playlist_ids", null));
        r.get(CMS + "v4/client/playlists/%s/all_audio_tracks", req -> children(req, "playlist_ids", Integer.MAX_VALUE));
        r.post(API + "v2/audio_track_analytics", this::audioAnalytics);
        r.get(CMS + "v4/clients/%s/schedule_builders", req -> all(req, "schedule_types", o -> true));
        r.get(CMS + "v4/clients/%s/schedule_types/%s/schedule_builders",
                req -> all(req, "schedule_builders", o -> req.id(1).equals(AccountRoutes.text(o, "schedule_type_id"))));
        r.get(CMS + "v4/clients/%s/schedule_builders/obtain_by_feed_item_id", this::scheduleOfFeedItem);
        r.get(CMS + "v4/clients/%s/schedule_builders/%s",
                req -> all(req, "schedule_items", o -> req.id(1).equals(AccountRoutes.text(o, "schedule_builder_id"))));
        r.get(CMS + "v4/clients/%s/schedule_builders/%s/map",
                req -> all(req, "schedule_maps", o -> req.id(1).equals(AccountRoutes.text(o, "schedule_builder_id"))));
        r.get(API + "v3/user_schedules", this::userSchedules);
        r.post(API + "v3/user_schedules", req -> pickSchedule(req, true));
        r.post(API + "v3/user_schedules/remove", req -> pickSchedule(req, false));
        r.put(API + "v3/user_schedules/update_joined_left_time", this::joinTime);
        r.get(CMS + "v3/itineraries/all_itineraries", this::itineraries);
        r.get(API + "v2/groups/like_users", this::likeUsers);
        r.get("media/%s", this::mediaFile);
    }

    private static void requireClient(Req req) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
    }

    /** The signed-in user; the resume calls may name the user's token as access_token instead. */
    private static JsonObject user(Req req) {
        JsonObject user = req.user();
        String token = req.query("access_token");
        if (user == null && token != null) {
            JsonObject session = req.store.get("sessions", token);
            if (session != null) user = req.store.get("users", session.get("user_id").getAsString());
        }
        if (user == null) throw Reply.error(401, "Not signed in");
        return user;
    }

    private static JsonObject ownUser(Req req) {
        JsonObject user = user(req);
        if (!Store.idOf(user).equals(req.id(0))) throw Reply.error(403, "Not your account");
        return user;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // ---- resume points

    private JsonObject resumeOf(Req req, JsonObject user, String feedId) {
        String userId = Store.idOf(user);
        List<JsonObject> found = req.store.find("resume_feeds",
                o -> userId.equals(AccountRoutes.text(o, "user_id")) && String.valueOf(feedId).equals(AccountRoutes.text(o, "feed_id")));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject resumeAnswer(JsonObject resume, String feedId) {
        JsonObject data = new JsonObject();
        data.addProperty("id", resume == null ? 0 : number(Store.idOf(resume)));
        data.addProperty("feed_id", number(feedId));
        data.addProperty("resumed", resume != null && resume.get("resumed").getAsBoolean());
        data.addProperty("resume_duration", resume == null ? 0 : resume.get("resume_duration").getAsLong());
        return Reply.wrap("data", data);
    }

    private Object getResume(Req req) {
        String feedId = req.param("feed_id");
        return resumeAnswer(resumeOf(req, user(req), feedId), feedId);
    }

    private Object saveResume(Req req) {
        JsonObject user = user(req);
        String feedId = req.param("feed_id");
        if (feedId == null) throw Reply.error(422, "feed_id missing");
        JsonObject change = new JsonObject();
        change.addProperty("user_id", Store.idOf(user));
        change.addProperty("feed_id", feedId);
        change.addProperty("feed_type", req.param("feed_type"));
        change.addProperty("resume_duration", number(req.param("resume_duration")));
        change.addProperty("resumed", "1".equals(req.param("resumed")) || "true".equals(req.param("resumed")));
        synchronized (MediaRoutes.class) {
            JsonObject resume = resumeOf(req, user, feedId);
            resume = resume == null ? req.store.create("resume_feeds", change) : req.store.update("resume_feeds", Store.idOf(resume), change);
            return resumeAnswer(resume, feedId);
        }
    }

    // ---- quizzes and feed completion

    private Object quiz(Req req) {
        requireClient(req);
        JsonObject quiz = req.store.get("quizzes", req.id(0));
        if (quiz == null) throw Reply.error(404, "Quiz not found");
        return quiz;
    }

    /** Records the user's completion of a feed and counts the user's attempts at it (all, today). */
    private Object feedCompletion(Req req) {
        JsonObject user = ownUser(req);
        String feedId = req.param("feed_id");
        if (feedId == null) throw Reply.error(422, "feed_id missing");
        String today = LocalDate.now().toString();
        JsonObject completion = new JsonObject();
        completion.addProperty("user_id", Store.idOf(user));
        completion.addProperty("feed_id", feedId);
        completion.addProperty("feed_type", req.param("feed_type"));
        completion.addProperty("date", today);
        synchronized (MediaRoutes.class) {
            req.store.create("feed_completions", completion);
            String userId = Store.idOf(user);
            JsonArray attempts = new JsonArray();
            Set<String> feeds = new HashSet<>();
            for (JsonObject c : req.store.find("feed_completions", o -> userId.equals(AccountRoutes.text(o, "user_id")))) {
                feeds.add(AccountRoutes.text(c, "feed_id"));
            }
            for (String feed : feeds) {
                List<JsonObject> mine = req.store.find("feed_completions",
                        o -> userId.equals(AccountRoutes.text(o, "user_id")) && feed.equals(AccountRoutes.text(o, "feed_id")));
                JsonObject attempt = new JsonObject();
                attempt.addProperty("feed_id", feed);
                attempt.addProperty("total_attempts", mine.size());
                attempt.addProperty("today_attempts", mine.stream().filter(o -> today.equals(AccountRoutes.text(o, "date"))).count());
                attempts.add(attempt);
            }
            JsonObject change = new JsonObject();
            change.add("user_attempts", attempts);
            req.store.update("users", userId, change);
            return Reply.wrap("user_attempts", attempts);
        }
    }

    /**
     * The content opens to the user for good, paid from the coins the app debited before (the
     * user's unlock credit): refused (402) when those don't cover the coin cost of the card, topic
     * or genre the server holds under that id.
     */
    private Object unlock(Req req) {
        JsonObject user = ownUser(req);
        synchronized (CoinRoutes.class) {
            user = req.store.get("users", Store.idOf(user));
            JsonArray unlocked = user.has("unlocked_contents") && user.get("unlocked_contents").isJsonArray()
                    ? user.getAsJsonArray("unlocked_contents") : new JsonArray();
            boolean present = false;
            for (JsonElement e : unlocked) present |= e.getAsString().equals(req.id(1));
            if (present) return new JsonObject();
            double cost = 0, credit = CoinRoutes.number(user, CoinRoutes.UNLOCK_CREDIT);
            for (String kind : new String[]{"feeds", "featured_feeds", "genres"}) {
                JsonObject item = req.store.get(kind, req.id(1));
                if (cost == 0 && item != null && item.get("access") instanceof JsonObject) cost = CoinRoutes.number(item.getAsJsonObject("access"), "coin_access_cost");
            }
            if (cost <= 0 || credit < cost) throw Reply.error(402, "Not paid for");
            unlocked.add(req.id(1));
            JsonObject change = new JsonObject();
            change.add("unlocked_contents", unlocked);
            change.addProperty(CoinRoutes.UNLOCK_CREDIT, credit - cost);
            req.store.update("users", Store.idOf(user), change);
        }
        return new JsonObject();
    }

    // ---- cards: movies, seasons, episodes, album and playlist tracks

    private static boolean refersTo(JsonObject card, String key, String id) {
        JsonElement v = card.get(key);
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (e.getAsString().equals(id)) return true;
            return false;
        }
        return v.getAsString().equals(id);
    }

    private static long contentId(JsonObject card) {
        JsonObject content = card.has("content") && card.get("content").isJsonObject() ? card.getAsJsonObject("content") : null;
        return content != null && content.has("id") ? content.get("id").getAsLong() : -1;
    }

    private static JsonObject page(Req req, List<JsonObject> all, int perPage) {
        all.sort(Comparator.comparingLong(o -> number(Store.idOf(o))));
        int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        JsonArray cards = new JsonArray();
        long from = (long) (page - 1) * perPage;
        for (long i = from; i < Math.min(all.size(), from + perPage); i++) cards.add(FeedRoutes.served(req, all.get((int) i)));
        JsonObject pagination = new JsonObject();
        if ((long) page * perPage < all.size()) {
            pagination.addProperty("next", "/" + req.path + "?page=" + (page + 1));
        } else {
            pagination.add("next", JsonNull.INSTANCE);
        }
        JsonObject answer = Reply.wrap("cards", cards);
        answer.add("pagination", pagination);
        return answer;
    }

    private Object children(Req req, String key, Integer perPage) {
        requireClient(req);
        String id = req.id(0);
        return page(req, req.store.find("feeds", card -> refersTo(card, key, id)), perPage == null ? PER_PAGE : perPage);
    }

    /** The movie (card whose content id is the path's) first, then its extras; with the movie's theme. */
    private Object movie(Req req) {
        requireClient(req);
        String id = req.id(0);
        List<JsonObject> cards = req.store.find("feeds", card -> refersTo(card, "movie_id", id)
                || "movie".equals(AccountRoutes.text(card, "type")) && String.valueOf(contentId(card)).equals(id));
        return withShow(page(req, cards, PER_PAGE), cards, "movie");
    }

    /** A series' seasons, with the series (card whose content id is the path's) and its theme. */
    private Object series(Req req) {
        requireClient(req);
        // its episodes carry the series' id too
        JsonObject answer = page(req, req.store.find("feeds", card -> "season".equals(AccountRoutes.text(card, "type"))
                && refersTo(card, "series_id", req.id(0))), PER_PAGE);
        return withShow(answer, req.store.find("feeds", card -> String.valueOf(contentId(card)).equals(req.id(0))), "series");
    }

    /** The answer with the card of the given type among cards, as "card", and its "theme_info". */
    private static JsonObject withShow(JsonObject answer, List<JsonObject> cards, String type) {
        for (JsonObject card : cards) {
            if (type.equals(AccountRoutes.text(card, "type"))) {
                answer.add("card", card);
                if (card.has("theme_info")) answer.add("theme_info", card.get("theme_info"));
            }
        }
        return answer;
    }

    /**
     * Who liked a card's discussion (card_uuid; scope "message": a chat message) with like_type when
     * one is asked (the type the item holds), each "followed" or not by the asking user.
     */
    private Object likeUsers(Req req) {
        String me = Store.idOf(req.requireUser()), type = req.param("like_type");
        JsonObject liked = req.store.get("message".equals(req.param("scope")) ? "group_messages" : "groups", req.param("card_uuid"));
        if (liked == null) throw Reply.error(404, "Not found");
        JsonArray users = new JsonArray();
        boolean ofType = type == null || type.isEmpty() || type.equals(AccountRoutes.text(liked, "like_type"));
        for (JsonElement id : ofType && liked.has("liker_ids") ? liked.getAsJsonArray("liker_ids") : new JsonArray()) {
            JsonObject user = req.store.get("users", id.getAsString());
            if (user == null) continue;
            JsonObject shown = new JsonObject();
            for (String key : new String[]{"id", "username", "first_name", "last_name"}) shown.add(key, user.get(key));
            shown.addProperty("followed", req.store.get("follows", me + "_" + Store.idOf(user)) != null);
            users.add(shown);
        }
        return Reply.wrap("users", users);
    }

    private Object audioAnalytics(Req req) {
        JsonObject user = req.requireUser();
        JsonObject play = new JsonObject();
        play.addProperty("user_id", Store.idOf(user));
        play.addProperty("card_id", req.param("card_id"));
        play.addProperty("played_at", System.currentTimeMillis());
        return req.store.create("audio_analytics", play);
    }

    // ---- schedules and itinerary

    /** A bare array (the app reads it as "wrap_array"). */
    private Object all(Req req, String collection, Predicate<JsonObject> test) {
        requireClient(req);
        List<JsonObject> found = req.store.find(collection, test);
        found.sort(Comparator.comparingLong(o -> number(Store.idOf(o))));
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        return array;
    }

    /** The schedule builder whose landing card is the feed item. */
    private Object scheduleOfFeedItem(Req req) {
        requireClient(req);
        JsonObject builder = req.store.first("schedule_builders", "feed_item_id", req.param("feed_item_id"));
        if (builder == null) throw Reply.error(404, "Schedule not found");
        return builder;
    }

    private Object userSchedules(Req req) {
        String userId = Store.idOf(req.requireUser());
        String builder = req.param("schedule_builder_id");
        Set<String> asked = new HashSet<>();
        String ids = req.param("schedule_ids[]");
        if (ids != null) {
            for (JsonElement e : JsonParser.parseString(ids).getAsJsonArray()) asked.add(e.getAsString());
        }
        JsonArray picked = new JsonArray();
        for (JsonObject pick : req.store.find("user_schedules", o -> userId.equals(AccountRoutes.text(o, "user_id"))
                && (builder == null || builder.equals(AccountRoutes.text(o, "schedule_builder_id"))))) {
            String id = AccountRoutes.text(pick, "schedule_id");
            if (asked.isEmpty() || asked.contains(id)) picked.add(number(id));
        }
        return Reply.wrap("ids", picked);
    }

    private Object pickSchedule(Req req, boolean add) {
        String userId = Store.idOf(req.requireUser());
        JsonObject body = req.json().has("user_schedules") ? req.json().getAsJsonObject("user_schedules") : req.json();
        String schedule = AccountRoutes.text(body, "schedule_id");
        if (schedule == null || req.store.get("schedule_items", schedule) == null) throw Reply.error(404, "Schedule not found");
        synchronized (MediaRoutes.class) {
            List<JsonObject> mine = req.store.find("user_schedules",
                    o -> userId.equals(AccountRoutes.text(o, "user_id")) && schedule.equals(AccountRoutes.text(o, "schedule_id")));
            if (add && mine.isEmpty()) {
                JsonObject pick = new JsonObject();
                pick.addProperty("user_id", userId);
                pick.addProperty("schedule_id", schedule);
                pick.addProperty("schedule_builder_id", AccountRoutes.text(body, "schedule_builder_id"));
                req.store.create("user_schedules", pick);
            } else if (!add) {
                for (JsonObject pick : mine) req.store.delete("user_schedules", Store.idOf(pick));
            }
        }
        return Reply.wrap("success", new com.google.gson.JsonPrimitive(true));
    }

    /** Notes when the user joined or left a scheduled live event. */
    private Object joinTime(Req req) {
        String userId = Store.idOf(req.requireUser());
        String schedule = req.param("schedule_id");
        boolean joined = Boolean.parseBoolean(req.param("update_joined_time"));
        for (JsonObject pick : req.store.find("user_schedules",
                o -> userId.equals(AccountRoutes.text(o, "user_id")) && String.valueOf(schedule).equals(AccountRoutes.text(o, "schedule_id")))) {
            JsonObject change = new JsonObject();
            change.addProperty(joined ? "joined_at" : "left_at", System.currentTimeMillis());
            req.store.update("user_schedules", Store.idOf(pick), change);
        }
        return new JsonObject();
    }

    /** The itinerary's events, those not yet over as future events. */
    private Object itineraries(Req req) {
        requireClient(req);
        long now = System.currentTimeMillis() / 1000;
        JsonArray all = new JsonArray(), future = new JsonArray();
        for (JsonObject event : req.store.list("itinerary_events")) {
            JsonObject shown = HomeRoutes.event(event, now);
            all.add(shown);
            if (event.get("ends_in").getAsLong() > 0) future.add(shown);
        }
        JsonObject answer = new JsonObject();
        answer.add("itinerary_events", all);
        answer.add("itinerary_future_events", future);
        answer.addProperty("current_time", HomeRoutes.time(now));
        return answer;
    }

    /**
     * The seed's media files ("{server}media/<name>"), made here: an image is a plain square of one
     * colour, a sound one second of silence (or as many seconds as its name ends with: "drill-30s.wav").
     * There is no video file: a video's URL answers 404.
     */
    private Object mediaFile(Req req) throws IOException {
        String name = req.id(0);
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x2E7D32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Reply.raw("image/png", png.toByteArray());
        }
        if (name.endsWith(".wav")) {
            int rate = 8000;   // 8-bit mono PCM: silence is 128
            int size = rate * (name.matches(".*-\\d+s\\.wav") ? Integer.parseInt(name.replaceAll(".*-(\\d+)s\\.wav", "$1")) : 1);
            ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
            while (wav.hasRemaining()) wav.put((byte) 128);
            return Reply.raw("audio/wav", wav.array());
        }
        throw Reply.error(404, "No media file " + name);
    }
}
