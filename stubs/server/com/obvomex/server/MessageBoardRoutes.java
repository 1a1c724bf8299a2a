/*
 * Stand-in for the app's own back end (which can't be had): the message board's endpoints.
 * Topics ("mb_topics", from seed.json), threads ("mb_threads": discussions and polls of a topic, by
 * slug) and their comments ("mb_comments"). A thread keeps its author, its likes and bookmarks (by
 * user id), its views and shares, and for a poll its options and each user's votes. Lists are paged
 * PER_PAGE at a time from "page" 1. JSON calls name the user by Authorization-Token; the multipart
 * ones (thread and comment create/edit, with an image) carry the app's OAuth token and the device
 * id, and the user is the one last seen calling from that device. Uploaded images are kept
 * ("mb_images") and served back. Also the comment editor page the app loads in a WebView
 * (ckeditor/), the forum-post edit of the post editor (PUT v0/groups, groups/populate_media) and
 * the page of a thread's share link (thread-view/).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class MessageBoardRoutes implements Routes {

    static final int PER_PAGE = 10;
    /** the closing time's form, as the app parses it */
    private static final DateTimeFormatter CLOSING = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String TOPICS = "mb_topics", THREADS = "mb_threads", COMMENTS = "mb_comments",
            IMAGES = "mb_images", DEVICES = "mb_devices", REPORTS = "mb_reports";
    /** the multipart calls' base is API_HOST_URL + "/messageboard/...": an empty segment after api/ */
    private static final String MP = API + "/messageboard/";
    private static final String MB = API + "messageboard/";

    @Override
    public void install(Router r) {
        r.get(API + "v0/messageboard/topics", this::topics);
        r.get(MB + "threads", this::threads);
        r.post(MB + "threads", this::createThread);
        r.post(MP + "threads", this::createThread);
        r.get(MB + "users/search", this::searchUsers);
        r.get(MB + "threads/%s", this::thread);
        r.put(MB + "threads/%s", this::editThread);
        r.put(MP + "threads/%s", this::editThread);
        r.delete(MB + "threads/%s", this::deleteThread);
        r.get(MB + "threads/%s/report_thread", req -> report(req, "thread", thread(req, req.id(0)), "The thread has been reported."));
        r.post(MB + "threads/%s/react", req -> react(req, THREADS, thread(req, req.id(0))));
        r.post(MB + "threads/%s/vote", this::vote);
        r.post(MB + "threads/%s/favorite", this::bookmark);
        r.patch(MB + "threads/%s/share", this::share);
        r.get(MB + "threads/%s/comments", this::comments);
        r.post(MP + "threads/%s/comments", this::createComment);
        r.post(MB + "threads/%s/comments", this::createComment);
        r.patch(MP + "threads/%s/comments/%s", this::editComment);
        r.patch(MB + "threads/%s/comments/%s", this::editComment);
        r.delete(MB + "threads/%s/comments/%s", this::deleteComment);
        r.get(MB + "threads/%s/comments/%s/report_comment", req -> report(req, "comment", comment(req, req.id(0), req.id(1)), "The comment has been reported."));
        r.post(MB + "threads/%s/comments/%s/react", req -> react(req, COMMENTS, comment(req, req.id(0), req.id(1))));
        r.get(MB + "fetch_parent_comment", this::parentComment);
        r.get(MB + "images/%s", this::image);
        r.get("ckeditor", req -> Reply.page(200, EDITOR_PAGE));
        // the page a thread's share link opens
        r.get("thread-view/%s", req -> {
            JsonObject t = thread(req, req.id(0));
            return PasswordResetRoutes.page(PasswordResetRoutes.esc(text(t, "title")), text(t, "description"));
        });
        // the forum-post editor's save: the post's text, then its media
        r.put(API + "v0/groups/%s", this::updateGroup);
        r.post(API + "groups/%s/populate_media", this::populateMedia);
    }

    // region who is calling

    /** The user: by Authorization-Token (remembered for the device), else the user last seen on the device of an OAuth call. */
    static JsonObject caller(Req req) {
        JsonObject user = req.user();
        String device = req.header("device_id");
        if (user != null) {
            if (device != null && !device.isEmpty()) {
                JsonObject seen = new JsonObject();
                seen.addProperty("id", device);
                seen.addProperty("user_id", Store.idOf(user));
                req.store.put(DEVICES, seen);
            }
            return user;
        }
        if (device == null || Auth.oauthOf(req) == null) return null;
        JsonObject seen = req.store.get(DEVICES, device);
        return seen == null ? null : req.store.get("users", seen.get("user_id").getAsString());
    }

    static JsonObject requireCaller(Req req) {
        JsonObject user = caller(req);
        if (user == null) throw Reply.error(401, "You need to sign in or sign up before continuing.");
        return user;
    }

    // endregion

    // region topics

    private Object topics(Req req) {
        caller(req);
        String search = req.param("search_text");
        List<JsonObject> all = req.store.find(TOPICS, t -> search == null || search.isEmpty() || contains(text(t, "title"), search));
        all.sort(Comparator.comparingLong(t -> number(t, "position")));
        JsonArray out = new JsonArray();
        int page = page(req);
        List<JsonObject> shown = pageOf(all, page);
        for (JsonObject t : shown) {
            JsonObject topic = t.deepCopy();
            List<JsonObject> threads = req.store.find(THREADS, th -> text(t, "slug").equals(text(th, "topic_slug")));
            int messages = 0;
            String last = null;
            for (JsonObject th : threads) {
                messages += req.store.find(COMMENTS, c -> Store.idOf(th).equals(text(c, "thread_id"))).size();
                String at = text(th, "last_activity_at");
                if (at != null && (last == null || at.compareTo(last) > 0)) last = at;
            }
            topic.addProperty("threads_count", threads.size());
            topic.addProperty("threads_count_text", String.valueOf(threads.size()));
            topic.addProperty("messages_count", messages);
            topic.addProperty("messages_count_text", String.valueOf(messages));
            if (last != null) topic.addProperty("last_activity_at", last);
            out.add(topic);
        }
        JsonObject answer = new JsonObject();
        answer.add("topics", out);
        paging(answer, all.size(), page);
        return answer;
    }

    private static JsonObject topic(Req req, String slug) {
        JsonObject topic = slug == null ? null : req.store.first(TOPICS, "slug", slug);
        if (topic == null) throw Reply.error(422, "Topic not found");
        return topic;
    }

    // endregion

    // region threads

    private Object threads(Req req) {
        JsonObject me = caller(req);
        String meId = me == null ? null : Store.idOf(me);
        String topic = req.param("topic_slug"), search = req.param("search_text"), author = req.param("author");
        String type = req.param("thread_type"), lastUpdated = req.param("last_updated");
        boolean bookmarked = "true".equals(req.param("bookmarked"));
        Instant since = since(lastUpdated);
        Predicate<JsonObject> test = t -> (topic == null || topic.isEmpty() || topic.equals(text(t, "topic_slug")))
                && (author == null || author.isEmpty() || isAuthor(t.getAsJsonObject("user"), author))
                && (type == null || type.isEmpty() || type.equals("all") || type.equalsIgnoreCase(text(t, "thread_type")))
                && (!bookmarked || (meId != null && has(t, "bookmarks", meId)))
                && (since == null || Instant.parse(text(t, "last_activity_at")).isAfter(since))
                && (search == null || search.isEmpty() || contains(text(t, "title"), search) || contains(text(t, "description"), search));
        List<JsonObject> all = req.store.find(THREADS, test);
        sort(all, req.param("sort_by"), req.param("sort_by_order"));
        // within a topic, its pinned threads come first in their own list (with page 1)
        boolean splitPinned = topic != null && !topic.isEmpty();
        List<JsonObject> pinned = new ArrayList<>(), other = new ArrayList<>();
        for (JsonObject t : all) (splitPinned && flag(t, "pinned") ? pinned : other).add(t);
        int page = page(req);
        JsonArray pinnedOut = new JsonArray(), otherOut = new JsonArray();
        if (page == 1) for (JsonObject t : pinned) pinnedOut.add(render(req, t, meId, search));
        for (JsonObject t : pageOf(other, page)) otherOut.add(render(req, t, meId, search));
        JsonObject answer = new JsonObject();
        answer.add("pinned_threads", pinnedOut);
        answer.add("threads", otherOut);
        paging(answer, other.size(), page);
        return answer;
    }

    private Object thread(Req req) {
        JsonObject me = caller(req);
        JsonObject t = thread(req, req.id(0));
        t.addProperty("views", number(t, "views") + 1);
        req.store.put(THREADS, t);
        return detail(req, t, me == null ? null : Store.idOf(me));
    }

    private Object createThread(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject fields = threadFields(req);
        JsonObject topic = topic(req, req.param("topic_slug"));
        String title = text(fields, "title"), description = text(fields, "description");
        if (title == null || description == null) throw Reply.error(422, "Title and description can't be blank");
        String type = "poll".equalsIgnoreCase(text(fields, "thread_type")) ? "poll" : "discussion";
        JsonObject t = new JsonObject();
        long id = 1;
        for (JsonObject other : req.store.list(THREADS)) id = Math.max(id, number(other, "_id") + 1);
        String now = now();
        t.addProperty("_id", String.valueOf(id));
        t.addProperty("slug", slugOf(title) + "-" + id);
        t.addProperty("topic_slug", text(topic, "slug"));
        t.addProperty("thread_type", type);
        t.add("user", userOf(me));
        t.addProperty("pinned", false);
        t.addProperty("active", true);
        t.addProperty("created_at", now);
        t.addProperty("last_activity_at", now);
        t.addProperty("last_activity_type", "created");
        t.add("poll_options", new JsonArray());
        apply(req, t, fields);
        if (type.equals("poll") && t.getAsJsonArray("poll_options").size() < 2) {
            throw Reply.error(422, "A poll needs at least two responses");
        }
        // stored under its slug, which every later call names it by
        t.addProperty("id", text(t, "slug"));
        req.store.put(THREADS, t);
        JsonObject answer = detail(req, t, Store.idOf(me));
        answer.addProperty("message", "Thread created successfully");
        return answer;
    }

    private Object editThread(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject t = thread(req, req.id(0));
        if (!isOwner(t, me)) throw Reply.error(403, "You can edit only your own threads");
        JsonObject fields = threadFields(req);
        if (text(fields, "title") == null && fields.has("title")) throw Reply.error(422, "Title can't be blank");
        apply(req, t, fields);
        t.addProperty("updated_at", now());
        req.store.put(THREADS, t);
        JsonObject answer = detail(req, t, Store.idOf(me));
        answer.addProperty("message", "Thread updated successfully");
        return answer;
    }

    private Object deleteThread(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject t = req.store.get(THREADS, req.id(0));
        if (t == null) throw Reply.error(404, "This thread has already been deleted.");
        if (!isOwner(t, me)) throw Reply.error(403, "You can delete only your own threads");
        req.store.delete(THREADS, req.id(0));
        for (JsonObject c : req.store.find(COMMENTS, c -> Store.idOf(t).equals(text(c, "thread_id")))) req.store.delete(COMMENTS, Store.idOf(c));
        return message("The thread has been deleted.");
    }

    private Object vote(Req req) {
        JsonObject me = requireCaller(req);
        String meId = Store.idOf(me);
        JsonObject t = thread(req, req.id(0));
        if (!"poll".equals(text(t, "thread_type"))) throw Reply.error(422, "This thread is not a poll");
        if (isClosed(t)) throw Reply.error(422, "This poll is closed");
        int option = (int) number(req.param("poll_option_id"));
        boolean known = false;
        for (JsonElement o : t.getAsJsonArray("poll_options")) known |= o.getAsJsonObject().get("id").getAsInt() == option;
        if (!known) throw Reply.error(422, "No such response");
        JsonObject votes = t.has("votes") ? t.getAsJsonObject("votes") : new JsonObject();
        JsonArray mine = votes.has(meId) ? votes.getAsJsonArray(meId) : new JsonArray();
        boolean editable = flag(t, "vote_editable");
        int max = (int) number(t, "maximum_responses_allowed");
        JsonArray next = new JsonArray();
        if (contains(mine, option)) {
            // a second vote on the same response takes it back, where votes may change
            if (!editable) throw Reply.error(422, "Votes on this poll cannot be changed");
            for (JsonElement v : mine) if (v.getAsInt() != option) next.add(v);
        } else if (max > 0 && mine.size() >= max) {
            // at the limit, a single-choice poll whose votes may change moves the vote
            if (!(max == 1 && editable)) throw Reply.error(422, "You have reached the number of responses you may vote for");
            next.add(option);
        } else {
            next.addAll(mine);
            next.add(option);
        }
        votes.add(meId, next);
        t.add("votes", votes);
        t.addProperty("last_activity_at", now());
        t.addProperty("last_activity_type", "voted");
        req.store.put(THREADS, t);
        JsonObject answer = new JsonObject();
        answer.addProperty("voted_option_id", option);
        answer.add("user_votes", next);
        answer.addProperty("votes_count", votesCount(t));
        answer.addProperty("display_votes", flag(t, "display_votes"));
        JsonArray options = new JsonArray();
        for (JsonElement o : t.getAsJsonArray("poll_options")) {
            JsonObject out = new JsonObject();
            int id = o.getAsJsonObject().get("id").getAsInt();
            out.addProperty("id", id);
            out.addProperty("votes_count", votesFor(t, id));
            options.add(out);
        }
        answer.add("poll_options", options);
        return answer;
    }

    private Object bookmark(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject t = thread(req, req.id(0));
        boolean on = "true".equals(req.param("bookmark"));
        setMember(t, "bookmarks", Store.idOf(me), on);
        req.store.put(THREADS, t);
        JsonObject answer = new JsonObject();
        answer.addProperty("bookmarked", on);
        return answer;
    }

    private Object share(Req req) {
        requireCaller(req);
        JsonObject t = thread(req, req.id(0));
        t.addProperty("shares", number(t, "shares") + 1);
        req.store.put(THREADS, t);
        JsonObject answer = new JsonObject();
        answer.addProperty("shares_count", String.valueOf(number(t, "shares")));
        return answer;
    }

    /** The thread's form values: the JSON "messageboard_thread" object, or the multipart messageboard_thread[...] fields. */
    private static JsonObject threadFields(Req req) {
        JsonObject body = req.json();
        if (body.has("messageboard_thread") && body.get("messageboard_thread").isJsonObject()) {
            return body.getAsJsonObject("messageboard_thread");
        }
        JsonObject fields = new JsonObject();
        JsonArray options = new JsonArray();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith("messageboard_thread[")) continue;
            String[] parts = key.substring("messageboard_thread".length()).replace("]", "").substring(1).split("\\[");
            if (parts[0].equals("poll_options_attributes") && parts.length == 3) {
                int i = Integer.parseInt(parts[1]);
                while (options.size() <= i) options.add(new JsonObject());
                options.get(i).getAsJsonObject().add(parts[2], e.getValue());
            } else if (parts.length == 1) {
                fields.add(parts[0], e.getValue());
            }
        }
        if (options.size() > 0) fields.add("poll_options_attributes", options);
        return fields;
    }

    /** Copies the posted fields onto the stored thread: text, poll settings, responses and the image. */
    private static void apply(Req req, JsonObject t, JsonObject fields) {
        for (String key : new String[]{"title", "description"}) {
            if (text(fields, key) != null) t.addProperty(key, text(fields, key));
        }
        for (String key : new String[]{"vote_editable", "display_votes", "display_results_without_voting",
                "display_results_after_user_votes", "display_results_after_poll_closes"}) {
            if (fields.has(key)) t.addProperty(key, flag(fields, key));
        }
        if (fields.has("maximum_responses_allowed")) t.addProperty("maximum_responses_allowed", number(fields, "maximum_responses_allowed"));
        if (fields.has("closing_days")) {
            long days = number(fields, "closing_days");
            t.addProperty("closing_days", days);
            Instant from = t.has("created_at") ? Instant.parse(text(t, "created_at")) : Instant.now();
            if (days > 0) t.addProperty("closing_datetime", CLOSING.format(from.plus(days, ChronoUnit.DAYS)));
            else t.remove("closing_datetime");
        }
        if (fields.has("poll_options_attributes")) {
            JsonArray options = t.getAsJsonArray("poll_options");
            for (JsonElement e : fields.getAsJsonArray("poll_options_attributes")) {
                JsonObject o = e.getAsJsonObject();
                String title = text(o, "title");
                long id = o.has("id") ? number(o, "id") : 0;
                if (id > 0) {
                    // a kept response takes its new title; one sent with an empty title is removed
                    JsonArray kept = new JsonArray();
                    for (JsonElement old : options) {
                        JsonObject x = old.getAsJsonObject();
                        if (x.get("id").getAsLong() != id) kept.add(x);
                        else if (title != null) {
                            x.addProperty("title", title);
                            kept.add(x);
                        }
                    }
                    options = kept;
                } else if (title != null) {
                    long next = 1;
                    for (JsonElement old : options) next = Math.max(next, old.getAsJsonObject().get("id").getAsLong() + 1);
                    for (JsonObject other : req.store.list(THREADS)) {
                        if (other.has("poll_options")) for (JsonElement old : other.getAsJsonArray("poll_options")) {
                            next = Math.max(next, old.getAsJsonObject().get("id").getAsLong() + 1);
                        }
                    }
                    JsonObject added = new JsonObject();
                    added.addProperty("id", next);
                    added.addProperty("title", title);
                    options.add(added);
                }
            }
            t.add("poll_options", options);
        }
        if (flag(fields, "remove_thread_image")) t.remove("thread_image_url");
        String image = saveImage(req, "messageboard_thread[thread_image_attributes][image]");
        if (image != null) t.addProperty("thread_image_url", image);
    }

    private static JsonObject thread(Req req, String slug) {
        JsonObject t = req.store.get(THREADS, slug);
        if (t == null) throw Reply.error(404, "This thread has already been deleted.");
        return t;
    }

    /** A thread as the lists show it (T). */
    private static JsonObject render(Req req, JsonObject t, String meId, String search) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", text(t, "_id"));
        for (String key : new String[]{"title", "slug", "description", "thread_image_url", "thread_type",
                "created_at", "updated_at", "last_activity_at", "last_activity_type", "closing_datetime"}) {
            if (t.has(key)) out.add(key, t.get(key));
        }
        out.addProperty("active", true);
        out.addProperty("pinned", flag(t, "pinned"));
        if (search != null && !search.isEmpty()) out.addProperty("searched_on", contains(text(t, "title"), search) ? "title" : "description");
        JsonObject topic = req.store.first(TOPICS, "slug", text(t, "topic_slug"));
        if (topic != null) {
            JsonObject tp = new JsonObject();
            tp.addProperty("_id", Store.idOf(topic));
            for (String key : new String[]{"title", "title_color", "slug", "hero_image_url", "topic_settings"}) {
                if (topic.has(key)) tp.add(key, topic.get(key));
            }
            out.add("topic", tp);
        }
        out.add("user", t.get("user"));
        int comments = req.store.find(COMMENTS, c -> Store.idOf(t).equals(text(c, "thread_id"))).size();
        JsonObject likes = t.has("likes") ? t.getAsJsonObject("likes") : new JsonObject();
        out.addProperty("views_count", String.valueOf(number(t, "views")));
        out.addProperty("likes_count", String.valueOf(likes.size()));
        out.addProperty("comments_count", String.valueOf(comments));
        out.addProperty("shares_count", String.valueOf(number(t, "shares")));
        out.addProperty("votes_count", String.valueOf(votesCount(t)));
        if (t.has("maximum_responses_allowed")) out.addProperty("maximum_responses_allowed", String.valueOf(number(t, "maximum_responses_allowed")));
        for (String key : new String[]{"vote_editable", "display_votes", "display_results_without_voting"}) {
            if (t.has(key)) out.add(key, t.get(key));
        }
        out.addProperty("bookmarked", meId != null && has(t, "bookmarks", meId));
        out.addProperty("liked", meId != null && likes.has(meId));
        if (meId != null && likes.has(meId)) out.add("liked_scope", likes.get(meId));
        out.addProperty("share_url", System.getProperty("obvomex.server") + "thread-view/" + text(t, "slug"));
        return out;
    }

    /** One thread (GET threads/{slug}): T with the viewer's reaction and, for a poll, its settings. */
    private static JsonObject detail(Req req, JsonObject t, String meId) {
        JsonObject out = render(req, t, meId, null);
        if (out.has("topic")) out.getAsJsonObject("topic").remove("slug");
        if ("poll".equals(text(t, "thread_type"))) {
            JsonObject poll = new JsonObject();
            poll.addProperty("maximum_responses_allowed", number(t, "maximum_responses_allowed"));
            if (t.has("closing_datetime")) poll.add("closing_datetime", t.get("closing_datetime"));
            poll.addProperty("poll_closing_text", !t.has("closing_datetime") ? "" : isClosed(t) ? "This poll is closed"
                    : "This poll closes on " + text(t, "closing_datetime").substring(0, 10));
            for (String key : new String[]{"display_votes", "display_results_without_voting", "vote_editable",
                    "display_results_after_user_votes", "display_results_after_poll_closes"}) {
                poll.addProperty(key, flag(t, key));
            }
            poll.addProperty("closing_days", number(t, "closing_days"));
            poll.addProperty("votes_count", votesCount(t));
            JsonArray mine = meId != null && t.has("votes") && t.getAsJsonObject("votes").has(meId)
                    ? t.getAsJsonObject("votes").getAsJsonArray(meId) : new JsonArray();
            JsonArray options = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("poll_options")) {
                JsonObject o = new JsonObject();
                int id = e.getAsJsonObject().get("id").getAsInt();
                o.addProperty("id", id);
                o.addProperty("thread_uuid", text(t, "_id"));
                o.add("title", e.getAsJsonObject().get("title"));
                o.addProperty("votes_count", votesFor(t, id));
                o.addProperty("voted_by_current_user", contains(mine, id));
                options.add(o);
            }
            poll.add("poll_options", options);
            out.add("poll_settings", poll);
        }
        return out;
    }

    private static boolean isClosed(JsonObject t) {
        String closing = text(t, "closing_datetime");
        return closing != null && Instant.from(CLOSING.parse(closing)).isBefore(Instant.now());
    }

    private static int votesFor(JsonObject t, int option) {
        int n = 0;
        if (t.has("votes")) for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("votes").entrySet()) {
            if (contains(e.getValue().getAsJsonArray(), option)) n++;
        }
        return n;
    }

    private static int votesCount(JsonObject t) {
        int n = 0;
        if (t.has("votes")) for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("votes").entrySet()) n += e.getValue().getAsJsonArray().size();
        return n;
    }

    private static void sort(List<JsonObject> threads, String by, String order) {
        String key = by == null || by.isEmpty() ? "last_activity_at" : by;
        Comparator<JsonObject> c;
        switch (key) {
            case "title":
                c = Comparator.comparing(t -> String.valueOf(text(t, "title")).toLowerCase(Locale.ROOT));
                break;
            case "views_count":
                c = Comparator.comparingLong(t -> number(t, "views"));
                break;
            case "comments_count":
            case "reactions_score":
                String field = key.equals("reactions_score") ? "likes" : "comments";
                c = Comparator.comparingInt(t -> field.equals("likes") ? (t.has("likes") ? t.getAsJsonObject("likes").size() : 0)
                        : (int) number(t, "comment_count"));
                break;
            case "created_at":
                c = Comparator.comparing(t -> String.valueOf(text(t, "created_at")));
                break;
            default:
                c = Comparator.comparing(t -> String.valueOf(text(t, "last_activity_at")));
        }
        threads.sort("asc".equals(order) ? c : c.reversed());
    }

    private static Instant since(String period) {
        if (period == null || period.isEmpty() || period.equals("any")) return null;
        long n = Long.parseLong(period.substring(0, period.length() - 1));
        switch (period.charAt(period.length() - 1)) {
            case 'd': return Instant.now().minus(n, ChronoUnit.DAYS);
            case 'm': return Instant.now().minus(30 * n, ChronoUnit.DAYS);
            case 'y': return Instant.now().minus(365 * n, ChronoUnit.DAYS);
            default: return null;
        }
    }

    // endregion

    // region comments

    private Object comments(Req req) {
        JsonObject me = caller(req);
        JsonObject t = thread(req, req.id(0));
        List<JsonObject> all = req.store.find(COMMENTS, c -> Store.idOf(t).equals(text(c, "thread_id")));
        Comparator<JsonObject> byTime = Comparator.comparingLong(c -> number(c, "id"));
        all.sort("asc".equals(req.param("sort_order")) ? byTime : byTime.reversed());
        int page = page(req);
        JsonArray out = new JsonArray();
        for (JsonObject c : pageOf(all, page)) out.add(renderComment(req, c, me == null ? null : Store.idOf(me), all.size()));
        JsonObject answer = new JsonObject();
        answer.add("threads", out);
        paging(answer, all.size(), page);
        return answer;
    }

    private Object createComment(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject t = thread(req, req.id(0));
        JsonObject body = req.json();
        String text = text(body, "thread_comment[text]");
        String image = saveImage(req, "thread_comment[image]");
        if (text == null && image == null) throw Reply.error(422, "Please enter a comment or add an image");
        JsonObject c = new JsonObject();
        long id = req.store.nextId(COMMENTS);
        c.addProperty("id", id);
        c.addProperty("_id", String.valueOf(id));
        c.addProperty("thread_id", Store.idOf(t));
        c.addProperty("thread_uuid", text(t, "_id"));
        c.addProperty("text", text);
        if (image != null) c.addProperty("comment_image_url", image);
        c.addProperty("type", image != null ? "media" : "text");
        String parent = text(body, "thread_comment[messageable_uuid]");
        if (parent != null && !parent.equals("null") && req.store.get(COMMENTS, parent) != null) {
            c.addProperty("messageable_uuid", parent);
            c.addProperty("messageable_type", "ThreadComment");
            c.addProperty("parent_uuid", Long.parseLong(parent));
        } else {
            c.addProperty("messageable_type", "MessageboardThread");
        }
        c.add("user", userOf(me));
        c.addProperty("user_id", number(me, "id"));
        c.addProperty("created_at", now());
        req.store.create(COMMENTS, c);
        t.addProperty("last_activity_at", now());
        t.addProperty("last_activity_type", "commented");
        t.addProperty("comment_count", number(t, "comment_count") + 1);
        req.store.put(THREADS, t);
        return Reply.json(201, renderComment(req, c, Store.idOf(me), 0));
    }

    private Object editComment(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject c = comment(req, req.id(0), req.id(1));
        if (!Store.idOf(me).equals(text(c.getAsJsonObject("user"), "_id"))) throw Reply.error(403, "You can edit only your own comments");
        JsonObject body = req.json();
        if (body.has("thread_comment[text]")) c.addProperty("text", text(body, "thread_comment[text]"));
        if ("1".equals(text(body, "thread_comment[thread_comment_image_destroy]"))) c.remove("comment_image_url");
        String image = saveImage(req, "thread_comment[image]");
        if (image != null) c.addProperty("comment_image_url", image);
        c.addProperty("type", c.has("comment_image_url") ? "media" : "text");
        c.addProperty("updated_at", now());
        req.store.put(COMMENTS, c);
        return renderComment(req, c, Store.idOf(me), 0);
    }

    private Object deleteComment(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject t = thread(req, req.id(0));
        JsonObject c = req.store.get(COMMENTS, req.id(1));
        if (c == null) throw Reply.error(404, "This comment is no longer available.");
        if (!Store.idOf(me).equals(text(c.getAsJsonObject("user"), "_id"))) throw Reply.error(403, "You can delete only your own comments");
        req.store.delete(COMMENTS, req.id(1));
        int left = req.store.find(COMMENTS, x -> Store.idOf(t).equals(text(x, "thread_id"))).size();
        t.addProperty("comment_count", left);
        req.store.put(THREADS, t);
        JsonObject answer = message("The comment has been deleted.");
        answer.addProperty("total_comments", String.valueOf(left));
        return answer;
    }

    private Object parentComment(Req req) {
        JsonObject me = caller(req);
        JsonObject c = req.store.get(COMMENTS, req.param("uuid"));
        if (c == null) throw Reply.error(404, "This comment is no longer available.");
        return renderComment(req, c, me == null ? null : Store.idOf(me), 0);
    }

    private static JsonObject comment(Req req, String slug, String id) {
        JsonObject t = thread(req, slug);
        JsonObject c = req.store.get(COMMENTS, id);
        if (c == null || !Store.idOf(t).equals(text(c, "thread_id"))) throw Reply.error(404, "This comment is no longer available.");
        return c;
    }

    /** A comment as the app reads it (C), with the comment it answers. */
    private static JsonObject renderComment(Req req, JsonObject c, String meId, int total) {
        JsonObject out = c.deepCopy();
        out.remove("id");
        out.remove("thread_id");
        out.remove("likes");
        JsonObject likes = c.has("likes") ? c.getAsJsonObject("likes") : new JsonObject();
        out.addProperty("own_message", meId != null && meId.equals(text(c.getAsJsonObject("user"), "_id")));
        out.addProperty("liked", meId != null && likes.has(meId));
        if (meId != null && likes.has(meId)) out.add("liked_scope", likes.get(meId));
        out.addProperty("total_comments", String.valueOf(total));
        out.addProperty("is_removed", false);
        String parent = text(c, "messageable_uuid");
        JsonObject p = parent == null ? null : req.store.get(COMMENTS, parent);
        if (p != null) {
            JsonObject po = new JsonObject();
            for (String key : new String[]{"_id", "text", "comment_image_url", "user", "created_at"}) {
                if (p.has(key)) po.add(key, p.get(key));
            }
            out.add("parent_comment", po);
        }
        return out;
    }

    // endregion

    // region reactions, reports, images

    private Object react(Req req, String collection, JsonObject item) {
        JsonObject me = requireCaller(req);
        JsonObject likes = item.has("likes") ? item.getAsJsonObject("likes") : new JsonObject();
        boolean liked = "true".equals(req.param("liked"));
        String scope = req.param("reaction_type");
        if (liked) likes.addProperty(Store.idOf(me), scope == null || scope.isEmpty() || scope.equals("null") ? "thumb" : scope);
        else likes.remove(Store.idOf(me));
        item.add("likes", likes);
        req.store.put(collection, item);
        JsonObject answer = new JsonObject();
        answer.addProperty("liked", liked);
        if (liked) answer.add("liked_scope", likes.get(Store.idOf(me)));
        answer.addProperty("like_count", String.valueOf(likes.size()));
        return answer;
    }

    private Object report(Req req, String what, JsonObject item, String done) {
        JsonObject me = requireCaller(req);
        JsonObject r = new JsonObject();
        r.addProperty("type", what);
        r.addProperty("item_id", Store.idOf(item));
        r.addProperty("user_id", Store.idOf(me));
        req.store.create(REPORTS, r);
        return message(done);
    }

    /** Keeps the uploaded file of this form name; its URL on this server, or null when none was sent. */
    private static String saveImage(Req req, String name) {
        Req.Part part = req.parts().get(name);
        if (part == null || part.filename == null || part.data.length == 0) return null;
        JsonObject image = new JsonObject();
        image.addProperty("content_type", part.contentType == null ? "image/jpeg" : part.contentType);
        image.addProperty("data", Base64.getEncoder().encodeToString(part.data));
        image = req.store.create(IMAGES, image);
        return "http://" + req.header("Host") + "/" + MB + "images/" + Store.idOf(image);
    }

    private Object image(Req req) {
        JsonObject image = req.store.get(IMAGES, req.id(0));
        if (image == null) throw Reply.error(404, "No such image");
        return Reply.raw(text(image, "content_type"), Base64.getDecoder().decode(text(image, "data")));
    }

    // endregion

    // region users

    private Object searchUsers(Req req) {
        caller(req);
        String q = req.param("search_string");
        JsonArray out = new JsonArray();
        for (JsonObject u : req.store.find("users", u -> !flag(u, Auth.GUEST) && q != null && isAuthorLike(u, q))) {
            JsonObject o = new JsonObject();
            o.addProperty("full_name", fullName(u));
            o.addProperty("user_image", text(u, "avatar_thumb"));
            out.add(o);
        }
        return out;
    }

    /** The user as a thread or comment shows its author (U). */
    private static JsonObject userOf(JsonObject u) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", text(u, "_id") != null ? text(u, "_id") : Store.idOf(u));
        for (String key : new String[]{"first_name", "last_name", "username", "avatar_thumb", "avatar_org", "level", "verified"}) {
            if (u.has(key)) out.add(key, u.get(key));
        }
        return out;
    }

    private static String fullName(JsonObject u) {
        String name = ((text(u, "first_name") == null ? "" : text(u, "first_name")) + " "
                + (text(u, "last_name") == null ? "" : text(u, "last_name"))).trim();
        return name.isEmpty() ? text(u, "username") : name;
    }

    /** Whether the thread's author is the one named: by username, full name or display name. */
    private static boolean isAuthor(JsonObject user, String name) {
        if (user == null) return false;
        String n = name.trim();
        return n.equalsIgnoreCase(text(user, "username")) || n.equalsIgnoreCase(fullName(user))
                || n.equalsIgnoreCase(text(user, "first_name"));
    }

    private static boolean isAuthorLike(JsonObject u, String q) {
        return contains(text(u, "username"), q) || contains(fullName(u), q);
    }

    private static boolean isOwner(JsonObject thread, JsonObject me) {
        return Store.idOf(me).equals(text(thread.getAsJsonObject("user"), "_id"));
    }

    // endregion

    // region the forum-post editor (a "groups" post of FeedRoutes)

    private Object updateGroup(Req req) {
        JsonObject me = requireCaller(req);
        JsonObject group = req.store.get("groups", req.id(0));
        if (group == null) throw Reply.error(404, "No such post");
        JsonObject body = req.json();
        if (text(body, "name") != null) group.addProperty("name", text(body, "name"));
        if (body.has("forum_group_ids")) group.add("forum_group_ids", body.get("forum_group_ids"));
        if (body.has("remove_img_ids") && group.has("uploads")) {
            JsonArray removed = body.get("remove_img_ids").isJsonArray() ? body.getAsJsonArray("remove_img_ids") : new JsonArray();
            JsonArray kept = new JsonArray();
            for (JsonElement u : group.getAsJsonArray("uploads")) {
                boolean gone = false;
                for (JsonElement id : removed) gone |= id.getAsString().equals(text(u.getAsJsonObject(), "id"));
                if (!gone) kept.add(u);
            }
            group.add("uploads", kept);
        }
        group.addProperty("updated_by", Store.idOf(me));
        req.store.put("groups", group);
        return FeedRoutes.post(req, group);
    }

    private Object populateMedia(Req req) {
        requireCaller(req);
        JsonObject group = req.store.get("groups", req.id(0));
        if (group == null) throw Reply.error(404, "No such post");
        JsonObject body = req.json();
        JsonArray uploads = new JsonArray();
        JsonArray old = group.has("uploads") ? group.getAsJsonArray("uploads") : new JsonArray();
        long next = 1;
        for (JsonElement u : old) next = Math.max(next, number(u.getAsJsonObject(), "id") + 1);
        if (body.has("images") && body.get("images").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("images")) {
                JsonObject img = e.getAsJsonObject();
                JsonObject kept = null;
                for (JsonElement u : old) if (text(img, "id") != null && text(img, "id").equals(text(u.getAsJsonObject(), "id"))) kept = u.getAsJsonObject();
                if (kept == null) {
                    kept = img.deepCopy();
                    kept.addProperty("id", next++);
                }
                uploads.add(kept);
            }
        }
        if (body.has("video") && body.get("video").isJsonObject()) {
            JsonObject video = body.getAsJsonObject("video").deepCopy();
            if (!video.has("id")) video.addProperty("id", next);
            uploads.add(video);
        }
        group.add("uploads", uploads);
        req.store.put("groups", group);
        return group;
    }

    // endregion

    // region helpers

    private static int page(Req req) {
        long p = number(req.param("page"));
        return p < 1 ? 1 : (int) p;
    }

    private static List<JsonObject> pageOf(List<JsonObject> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        return all.subList(from, Math.min(all.size(), from + PER_PAGE));
    }

    private static void paging(JsonObject answer, int total, int page) {
        answer.addProperty("total_count", total);
        answer.addProperty("total_pages", Math.max(1, (total + PER_PAGE - 1) / PER_PAGE));
        answer.addProperty("current_page", page);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static String now() {
        return CLOSING.format(Instant.now());
    }

    private static String slugOf(String title) {
        String s = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
        return s.isEmpty() ? "thread" : s.length() > 40 ? s.substring(0, 40) : s;
    }

    static String text(JsonObject o, String key) {
        return AccountRoutes.text(o, key);
    }

    private static boolean flag(JsonObject o, String key) {
        String v = text(o, key);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    private static long number(JsonObject o, String key) {
        return number(text(o, key));
    }

    private static long number(String v) {
        if (v == null) return 0;
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean contains(String text, String part) {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    private static boolean has(JsonObject o, String key, String id) {
        if (!o.has(key)) return false;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(id)) return true;
        return false;
    }

    private static void setMember(JsonObject o, String key, String id, boolean on) {
        JsonArray out = new JsonArray();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) if (!e.getAsString().equals(id)) out.add(e);
        if (on) out.add(id);
        o.add(key, out);
    }

    // endregion

    /** The comment and thread editor the app loads in a WebView: the page calls AndroidFunction.receiveDataFromWebView with its HTML on every change, and the app fills it through setDataInEditor. */
    static final String EDITOR_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{margin:0;font-family:sans-serif}#bar button{margin:2px;min-width:32px}"
            + "#editor{min-height:120px;padding:8px;border:1px solid #bbb;outline:none}</style></head><body>"
            + "<div id=\"bar\"><button onclick=\"fmt('bold')\"><b>B</b></button><button onclick=\"fmt('italic')\"><i>I</i></button>"
            + "<button onclick=\"fmt('underline')\"><u>U</u></button><button onclick=\"fmt('insertUnorderedList')\">&bull;</button></div>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>var editor=document.getElementById('editor');"
            + "function send(){if(window.AndroidFunction){AndroidFunction.receiveDataFromWebView(editor.innerHTML);}}"
            + "function fmt(c){document.execCommand(c,false,null);editor.focus();send();}"
            + "function setDataInEditor(html){editor.innerHTML=html||'';send();}"
            + "editor.addEventListener('input',send);</script></body></html>";
}
