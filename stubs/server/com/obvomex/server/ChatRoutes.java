/*
 * Stand-in for the app's own back end (which can't be had): the chats' endpoints.
 * A group's discussion ("groups", whose creation, likes, favourites, reports and hiding are
 * FeedRoutes') has members ("group_members", id "<user>_<group>"), users its creator removed
 * ("group_blocks", "<group>_<user>"), and messages ("group_messages": group_id, the author's
 * author_id, text, photo_url, language_code, liker_ids, disliker_ids; a reply has the parent_id
 * of its thread's first message and the reply_to_id it answers). A page holds PAGE messages,
 * oldest first, or by votes (likes less dislikes); a message comes with its thread's last
 * REPLIES_SHOWN replies. Direct messages ("direct_messages": sender_id, recipient_id, text,
 * photo_url, read, deleted_for) are read by sender and recipient. Nobody reads the messages of a
 * user they ignore (the user's "ignored_users", ProfileRoutes'), nor of one removed from the group;
 * a page of messages tells the reader the group's messages_count (kept as messages are posted and deleted),
 * whether the group's creator removed them and, for a live
 * chat's discussion, names its card once the chat has ended (LiveChatRoutes). A user held as blocked
 * (the user's "blocked_at", the time) sends no message.
 * What others do with the user's messages is noted for the user ("notifications", HomeRoutes
 * counts the unread). Reported messages go to "message_reports". Pictures are PUT to the upload
 * store ("uploads", under the key a signature named) at the URL app/s3/signature gives.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public final class ChatRoutes implements Routes {

    static final int PAGE = 10;
    static final int DM_PAGE = 20;
    static final int REPLIES_SHOWN = 3;
    private static final String GROUPS = "groups", MEMBERS = "group_members", BLOCKS = "group_blocks",
            MESSAGES = "group_messages", DMS = "direct_messages", NOTES = "notifications";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    @Override
    public void install(Router r) {
        // groups and who is in them
        r.get(API + "v1/groups/%s", req -> group(req, orNotFound(req.store.get(GROUPS, req.id(0)))));
        r.get(API + "v1/users/%s/groups", this::userGroups);
        r.post(API + "v1/users/%s/add_group/%s", req -> membership(req, true));
        r.post(API + "users/%s/removeGroup/%s", req -> membership(req, false));
        r.put(API + "groups/%s/block/%s", this::block);
        // group messages
        r.get(API + "v2/groups/%s/messages", this::messages);
        r.get(API + "messages/%s/reply_messages", this::replies);
        r.post(API + "v1/messages", req -> send(req, null));
        r.post(API + "v1/messages/%s/reply_message", req -> send(req, req.id(0)));
        r.put(API + "v1/messages/%s", this::edit);
        r.get(API + "v1/comments/%s", req -> message(req, ownMessage(req, false), true));
        r.post(API + "messages/%s/flag", this::reportMessage);
        r.post(API + "messages/%s/remove", this::remove);
        r.put(API + "messages/%s/like", req -> vote(req, "liker_ids", "disliker_ids", "like"));
        r.put(API + "messages/%s/dislike", req -> vote(req, "disliker_ids", "liker_ids", "dislike"));
        // direct messages
        r.get(API + "users/%s/directmessages", this::inbox);
        r.get(API + "users/%s/conversations/%s/messages", this::conversation);
        r.put(API + "directmessages", this::sendDirect);
        r.get(API + "directmessages/%s", req -> direct(req, visibleDirect(req, req.id(0))));
        r.post(API + "users/%s/read_directmessages", this::readDirect);
        // the user's notifications
        r.get(API + "v3/accounts/interactions", this::interactions);
        r.post(API + "v1/accounts/read_interaction", this::readInteraction);
        r.get(API + "accounts/interaction_detail", req -> interaction(req, ownNote(req, req.param("uuid"))));
        // the upload store
        r.get(API + "app/s3/signature", this::signature);
        r.put("uploads/%s", this::upload);
        r.put("uploads/%s/%s", this::upload);
    }

    // region helpers

    private static JsonObject orNotFound(JsonObject o) {
        if (o == null) throw Reply.error(404, "Not found");
        return o;
    }

    private static String text(JsonObject o, String key) {
        return AccountRoutes.text(o, key);
    }

    private static List<String> ids(JsonObject o, String key) {
        return ProfileRoutes.ids(o, key);
    }

    private static JsonArray array(List<String> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return a;
    }

    private static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static String creatorId(JsonObject group) {
        JsonElement by = group.get("created_by");
        return by == null || by.isJsonNull() ? null : by.isJsonObject() ? Store.idOf(by.getAsJsonObject()) : by.getAsString();
    }

    /** What others see of a user. */
    private static JsonObject brief(Store store, String userId) {
        JsonObject user = userId == null ? null : store.get("users", userId);
        JsonObject out = new JsonObject();
        out.addProperty("id", userId);
        if (user == null) return out;
        for (String key : new String[]{"username", "first_name", "last_name", "avatar_thumb", "avatar_org", "gender",
                "verified", "is_validated", "verified_user_label", "verified_user_icon", "level"}) {
            if (user.has(key)) out.add(key, user.get(key));
        }
        return out;
    }

    /** Whether the reader hides this author: ignored, or removed from the group. */
    private static boolean hidden(Req req, JsonObject reader, String authorId, String groupId) {
        return ids(reader, "ignored_users").contains(authorId)
                || groupId != null && req.store.get(BLOCKS, groupId + "_" + authorId) != null;
    }

    private static void note(Req req, String toUserId, JsonObject from, String type, JsonObject group, String text) {
        if (toUserId == null || toUserId.equals(Store.idOf(from))) return;
        JsonObject note = new JsonObject();
        note.addProperty("user_id", toUserId);
        note.addProperty("type", type);
        note.addProperty("from_id", Store.idOf(from));
        if (group != null) {
            note.addProperty("group_id", Store.idOf(group));
            note.addProperty("group_name", text(group, "name"));
        }
        note.addProperty("text", text);
        note.addProperty("read", false);
        note.addProperty("created_ms", System.currentTimeMillis());
        req.store.create(NOTES, note);
    }

    /** A cursor the app sends back: milliseconds, or a date. */
    private static long millis(String value) {
        if (value == null || value.isEmpty()) return Long.MAX_VALUE;
        if (value.chars().allMatch(Character::isDigit)) return Long.parseLong(value);
        return Instant.parse(value.replace("+0000", "Z").replace("+00:00", "Z")).toEpochMilli();
    }

    // endregion

    // region groups

    private static JsonObject group(Req req, JsonObject group) {
        JsonObject out = group.deepCopy();
        JsonObject me = req.user();
        List<String> likers = ids(group, "liker_ids");
        out.remove("liker_ids");
        out.addProperty("_id", Store.idOf(group));
        out.addProperty("likes_count", likers.size());
        out.addProperty("liked_by_me", me != null && likers.contains(Store.idOf(me)));
        out.addProperty("is_favorite", me != null && !req.store.find("favorites", f -> Store.idOf(me).equals(text(f, "user_id"))
                && Store.idOf(group).equals(text(f, "group_uuid"))).isEmpty());
        out.addProperty("messages_count", number(group, "messages_count"));
        out.add("created_by", brief(req.store, creatorId(group)));
        return out;
    }

    /** The groups the user joined or started, the latest active first. */
    private Object userGroups(Req req) {
        JsonObject me = req.requireUser();
        String id = req.id(0);
        List<JsonObject> groups = req.store.find(GROUPS, g -> req.store.get(MEMBERS, id + "_" + Store.idOf(g)) != null
                || id.equals(creatorId(g)));
        groups.sort(Comparator.comparingLong((JsonObject g) -> -number(g, "last_message_ms")));
        JsonArray out = new JsonArray();
        for (JsonObject g : groups) if (!ids(me, "ignored_group_ids").contains(Store.idOf(g))) out.add(group(req, g));
        return out;
    }

    private Object membership(Req req, boolean join) {
        JsonObject me = req.requireUser();
        if (!Store.idOf(me).equals(req.id(0))) throw Reply.error(403, "Not your membership");
        orNotFound(req.store.get(GROUPS, req.id(1)));
        String id = req.id(0) + "_" + req.id(1);
        if (join) {
            JsonObject member = new JsonObject();
            member.addProperty("id", id);
            member.addProperty("user_id", req.id(0));
            member.addProperty("group_id", req.id(1));
            req.store.put(MEMBERS, member);
        } else {
            req.store.delete(MEMBERS, id);
        }
        return me;
    }

    /** The group's creator removes a user from it. */
    private Object block(Req req) {
        JsonObject me = req.requireUser();
        JsonObject group = orNotFound(req.store.get(GROUPS, req.id(0)));
        if (!Store.idOf(me).equals(creatorId(group))) throw Reply.error(403, "Only the discussion's creator may remove its users");
        JsonObject block = new JsonObject();
        block.addProperty("id", req.id(0) + "_" + req.id(1));
        block.addProperty("group_id", req.id(0));
        block.addProperty("user_id", req.id(1));
        req.store.put(BLOCKS, block);
        return new JsonObject();
    }

    // endregion

    // region group messages

    private static long votes(JsonObject m) {
        return ids(m, "liker_ids").size() - ids(m, "disliker_ids").size();
    }

    private static final Comparator<JsonObject> OLDEST_FIRST = Comparator.comparingLong((JsonObject m) -> number(m, "created_ms"))
            .thenComparingLong(m -> Long.parseLong(Store.idOf(m)));

    /** The message as the reader sees it; a thread's first message with its last replies. */
    private static JsonObject message(Req req, JsonObject m, boolean withReplies) {
        JsonObject me = req.user();
        String myId = me == null ? null : Store.idOf(me);
        JsonObject out = new JsonObject();
        out.addProperty("_id", Store.idOf(m));
        for (String key : new String[]{"text", "actual_text", "group_id", "parent_id", "reply_to_id", "photo_url", "language_code",
                "created_at", "last_update_time"}) {
            if (m.has(key)) out.add(key, m.get(key));
        }
        out.add("created_by", brief(req.store, text(m, "author_id")));
        out.addProperty("liked", ids(m, "liker_ids").contains(myId));
        out.addProperty("likes_count", ids(m, "liker_ids").size());
        out.addProperty("disliked", ids(m, "disliker_ids").contains(myId));
        out.addProperty("dislikes_count", ids(m, "disliker_ids").size());
        out.addProperty("cached_votes_score", votes(m));
        out.addProperty("is_approved", true);
        if (!m.has("parent_id")) {
            List<JsonObject> replies = visible(req, x -> Store.idOf(m).equals(text(x, "parent_id")));
            replies.sort(OLDEST_FIRST);
            out.addProperty("total_reply_messages", replies.size());
            if (withReplies) {
                JsonArray shown = new JsonArray();
                for (JsonObject reply : replies.subList(Math.max(0, replies.size() - REPLIES_SHOWN), replies.size())) {
                    shown.add(message(req, reply, false));
                }
                out.add("replies", shown);
            }
        }
        return out;
    }

    /** The group messages the reader may see. */
    private static List<JsonObject> visible(Req req, Predicate<JsonObject> test) {
        JsonObject me = req.user();
        return req.store.find(MESSAGES, m -> test.test(m) && (me == null || !hidden(req, me, text(m, "author_id"), text(m, "group_id"))));
    }

    /** A page of a group's thread-starting messages before the cursor, oldest first or by votes. */
    private Object messages(Req req) {
        JsonObject me = req.requireUser();
        String groupId = req.id(0);
        boolean byVotes = "upvoting".equals(req.param("comment_ordering"));
        long before = millis(req.param("prior_to"));
        long score = req.param("cached_votes_score") == null ? Long.MAX_VALUE : Long.parseLong(req.param("cached_votes_score"));
        List<JsonObject> page = visible(req, m -> groupId.equals(text(m, "group_id")) && !m.has("parent_id")
                && (byVotes ? votes(m) < score || votes(m) == score && number(m, "created_ms") < before : number(m, "created_ms") < before));
        page.sort(byVotes ? Comparator.comparingLong((JsonObject m) -> -votes(m)).thenComparing(OLDEST_FIRST.reversed()) : OLDEST_FIRST);
        page = byVotes ? page.subList(0, Math.min(PAGE, page.size())) : page.subList(Math.max(0, page.size() - PAGE), page.size());
        JsonArray out = new JsonArray();
        for (JsonObject m : page) out.add(message(req, m, true));
        JsonObject answer = Reply.wrap("messages", out);
        JsonObject group = req.store.get(GROUPS, groupId);
        answer.addProperty("messages_count", group == null ? 0 : number(group, "messages_count"));
        answer.addProperty("removed_from_discussion", req.store.get(BLOCKS, groupId + "_" + Store.idOf(me)) != null);
        answer.addProperty("live_chat_ended", LiveChatRoutes.endedCardOf(req.store, groupId));
        return answer;
    }

    /** A page of a thread's replies before the given reply, oldest first. */
    private Object replies(Req req) {
        req.requireUser();
        String root = req.id(0);
        JsonObject cursor = req.param("prior_to") == null ? null : req.store.get(MESSAGES, req.param("prior_to"));
        List<JsonObject> replies = visible(req, m -> root.equals(text(m, "parent_id"))
                && (cursor == null || OLDEST_FIRST.compare(m, cursor) < 0));
        replies.sort(OLDEST_FIRST);
        JsonArray out = new JsonArray();
        for (JsonObject m : replies.subList(Math.max(0, replies.size() - PAGE), replies.size())) out.add(message(req, m, false));
        return out;
    }

    /** A user the server holds as blocked (since its "blocked_at") sends nothing: refused as blocked, with that time. */
    private static void refuseBlocked(JsonObject user) {
        if (!user.has("blocked_at")) return;
        JsonObject errors = new JsonObject();
        errors.addProperty("error", "Your account was blocked on ####.");
        errors.addProperty("is_blocked", true);
        errors.add("reported_time", user.get("blocked_at"));
        throw Reply.json(403, Reply.wrap("errors", errors));
    }

    /** A new message of a group, or a reply in the thread of rootId. */
    private Object send(Req req, String rootId) {
        JsonObject me = req.requireUser();
        refuseBlocked(me);
        JsonObject root = rootId == null ? null : orNotFound(req.store.get(MESSAGES, rootId));
        String groupId = root != null ? text(root, "group_id") : req.param("group");
        JsonObject group = orNotFound(req.store.get(GROUPS, groupId));
        if (req.store.get(BLOCKS, groupId + "_" + Store.idOf(me)) != null) {
            throw Reply.error(403, "You were removed from this discussion.");
        }
        if (group.has("commenting_on") && !group.get("commenting_on").getAsBoolean()) {
            JsonObject errors = new JsonObject();
            errors.addProperty("error", "Commenting is turned off for this discussion.");
            errors.addProperty("commenting_disabled", true);
            throw Reply.json(403, Reply.wrap("errors", errors));
        }
        String text = req.param("text");
        if ((text == null || text.isEmpty()) && req.param("photo_url") == null) throw Reply.error(422, "A message needs a text or a picture");
        long now = System.currentTimeMillis();
        JsonObject m = new JsonObject();
        m.addProperty("group_id", groupId);
        m.addProperty("author_id", Store.idOf(me));
        m.addProperty("text", text);
        m.addProperty("actual_text", text);
        if (req.param("photo_url") != null) m.addProperty("photo_url", req.param("photo_url"));
        if (req.param("language_code") != null) m.addProperty("language_code", req.param("language_code"));
        m.addProperty("created_ms", now);
        m.addProperty("created_at", DATE.format(Instant.ofEpochMilli(now)));
        m.addProperty("last_update_time", String.valueOf(now));
        m.add("liker_ids", new JsonArray());
        m.add("disliker_ids", new JsonArray());
        if (root != null) {
            m.addProperty("parent_id", rootId);
            String replyTo = req.param("reply_to_id") != null ? req.param("reply_to_id") : rootId;
            m.addProperty("reply_to_id", replyTo);
            JsonObject answered = req.store.get(MESSAGES, replyTo);
            note(req, answered == null ? null : text(answered, "author_id"), me, "reply", group, text);
        } else {
            note(req, creatorId(group), me, "comment", group, text);
        }
        JsonObject created = req.store.create(MESSAGES, m);
        JsonObject change = new JsonObject();
        change.addProperty("messages_count", number(group, "messages_count") + 1);
        change.addProperty("last_message_ms", now);
        req.store.update(GROUPS, groupId, change);
        return message(req, created, false);
    }

    /** The message of the path, which may have to be the reader's own. */
    private static JsonObject ownMessage(Req req, boolean mine) {
        JsonObject me = req.requireUser();
        JsonObject m = orNotFound(req.store.get(MESSAGES, req.id(0)));
        if (mine && !Store.idOf(me).equals(text(m, "author_id"))) throw Reply.error(403, "Not your message");
        return m;
    }

    private Object edit(Req req) {
        JsonObject m = ownMessage(req, true);
        JsonObject change = new JsonObject();
        change.addProperty("text", req.param("text"));
        change.addProperty("actual_text", req.param("text"));
        if (req.param("photo_url") != null) change.addProperty("photo_url", req.param("photo_url"));
        change.addProperty("last_update_time", String.valueOf(System.currentTimeMillis()));
        return message(req, req.store.update(MESSAGES, Store.idOf(m), change), false);
    }

    private Object reportMessage(Req req) {
        JsonObject me = req.requireUser();
        JsonObject m = orNotFound(req.store.get(MESSAGES, req.id(0)));
        JsonObject report = new JsonObject();
        report.addProperty("message_id", req.id(0));
        report.addProperty("reported_by", Store.idOf(me));
        req.store.create("message_reports", report);
        return message(req, m, false);
    }

    /**
     * A group message goes, with its thread, when its author or the group's creator removes it; a
     * direct message is only taken off the list of the one who removes it.
     */
    private Object remove(Req req) {
        JsonObject me = req.requireUser();
        String myId = Store.idOf(me);
        JsonObject dm = req.store.get(DMS, req.id(0));
        if (dm != null) {
            if (!myId.equals(text(dm, "sender_id")) && !myId.equals(text(dm, "recipient_id"))) throw Reply.error(403, "Not your message");
            List<String> deletedFor = ids(dm, "deleted_for");
            if (!deletedFor.contains(myId)) deletedFor.add(myId);
            JsonObject change = new JsonObject();
            change.add("deleted_for", array(deletedFor));
            req.store.update(DMS, req.id(0), change);
            return new JsonObject();
        }
        JsonObject m = orNotFound(req.store.get(MESSAGES, req.id(0)));
        JsonObject group = req.store.get(GROUPS, text(m, "group_id"));
        if (!myId.equals(text(m, "author_id")) && (group == null || !myId.equals(creatorId(group)))) {
            throw Reply.error(403, "Not your message");
        }
        List<JsonObject> gone = req.store.find(MESSAGES, x -> req.id(0).equals(text(x, "parent_id")));
        gone.add(m);
        for (JsonObject x : gone) req.store.delete(MESSAGES, Store.idOf(x));
        if (group != null) {
            JsonObject change = new JsonObject();
            change.addProperty("messages_count", Math.max(0, number(group, "messages_count") - gone.size()));
            req.store.update(GROUPS, Store.idOf(group), change);
        }
        return message(req, m, false);
    }

    /** state "like"/"dislike" adds the reader's vote (taking back the other one), "unlike"/"undislike" takes it back. */
    private Object vote(Req req, String key, String otherKey, String kind) {
        JsonObject me = req.requireUser();
        String state = req.param("state");
        synchronized (ChatRoutes.class) {
            JsonObject m = orNotFound(req.store.get(MESSAGES, req.id(0)));
            List<String> votes = ids(m, key), other = ids(m, otherKey);
            votes.remove(Store.idOf(me));
            if (kind.equals(state)) {
                votes.add(Store.idOf(me));
                other.remove(Store.idOf(me));
                if (kind.equals("like")) note(req, text(m, "author_id"), me, "like", req.store.get(GROUPS, text(m, "group_id")), text(m, "text"));
            }
            JsonObject change = new JsonObject();
            change.add(key, array(votes));
            change.add(otherKey, array(other));
            JsonObject updated = req.store.update(MESSAGES, req.id(0), change);
            JsonObject answer = new JsonObject();
            answer.addProperty("_id", req.id(0));
            answer.addProperty("type", kind);
            answer.addProperty("quantity", votes(updated));
            return answer;
        }
    }

    // endregion

    // region direct messages

    private static JsonObject direct(Req req, JsonObject dm) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", Store.idOf(dm));
        for (String key : new String[]{"text", "photo_url", "created_at"}) if (dm.has(key)) out.add(key, dm.get(key));
        out.addProperty("has_read", dm.has("read") && dm.get("read").getAsBoolean());
        out.addProperty("deleted", false);
        out.add("created_by", brief(req.store, text(dm, "sender_id")));
        out.add("recipient", brief(req.store, text(dm, "recipient_id")));
        return out;
    }

    /** The reader's direct messages: sent or received, not removed, not from a user the reader ignores. */
    private static List<JsonObject> myDirect(Req req, Predicate<JsonObject> test) {
        JsonObject me = req.requireUser();
        String myId = Store.idOf(me);
        List<JsonObject> list = req.store.find(DMS, dm -> (myId.equals(text(dm, "sender_id")) || myId.equals(text(dm, "recipient_id")))
                && !ids(dm, "deleted_for").contains(myId) && !ids(me, "ignored_users").contains(text(dm, "sender_id")) && test.test(dm));
        list.sort(OLDEST_FIRST);
        return list;
    }

    private static JsonObject visibleDirect(Req req, String id) {
        List<JsonObject> found = myDirect(req, dm -> id.equals(Store.idOf(dm)));
        if (found.isEmpty()) throw Reply.error(404, "Not found");
        return found.get(0);
    }

    private static JsonArray directs(Req req, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject dm : list) out.add(direct(req, dm));
        return out;
    }

    private Object inbox(Req req) {
        if (!Store.idOf(req.requireUser()).equals(req.id(0))) throw Reply.error(403, "Not your messages");
        return directs(req, myDirect(req, dm -> true));
    }

    /** A page of the conversation with the other user, before the given message (prior_to), oldest first. */
    private Object conversation(Req req) {
        if (!Store.idOf(req.requireUser()).equals(req.id(0))) throw Reply.error(403, "Not your messages");
        String other = req.id(1);
        JsonObject cursor = req.param("prior_to") == null ? null : req.store.get(DMS, req.param("prior_to"));
        List<JsonObject> list = myDirect(req, dm -> (other.equals(text(dm, "sender_id")) || other.equals(text(dm, "recipient_id")))
                && (cursor == null || OLDEST_FIRST.compare(dm, cursor) < 0));
        return directs(req, list.subList(Math.max(0, list.size() - DM_PAGE), list.size()));
    }

    private Object sendDirect(Req req) {
        JsonObject me = req.requireUser();
        refuseBlocked(me);
        String to = req.param("recipient");
        orNotFound(to == null ? null : req.store.get("users", to));
        String text = req.param("text");
        if ((text == null || text.isEmpty()) && req.param("photo_url") == null) throw Reply.error(422, "A message needs a text or a picture");
        long now = System.currentTimeMillis();
        JsonObject dm = new JsonObject();
        dm.addProperty("sender_id", Store.idOf(me));
        dm.addProperty("recipient_id", to);
        dm.addProperty("text", text);
        if (req.param("photo_url") != null) dm.addProperty("photo_url", req.param("photo_url"));
        dm.addProperty("created_ms", now);
        dm.addProperty("created_at", DATE.format(Instant.ofEpochMilli(now)));
        dm.addProperty("read", false);
        return direct(req, req.store.create(DMS, dm));
    }

    /** Marks read what others sent the reader: all of it, or from one sender up to a message. */
    private Object readDirect(Req req) {
        JsonObject me = req.requireUser();
        String myId = Store.idOf(me);
        boolean all = "true".equals(req.param("all"));
        String sender = req.param("sender_id");
        JsonObject upTo = req.param("last_comment_uuid") == null ? null : req.store.get(DMS, req.param("last_comment_uuid"));
        for (JsonObject dm : req.store.find(DMS, dm -> myId.equals(text(dm, "recipient_id"))
                && (all || sender != null && sender.equals(text(dm, "sender_id")) && (upTo == null || OLDEST_FIRST.compare(dm, upTo) <= 0)))) {
            JsonObject change = new JsonObject();
            change.addProperty("read", true);
            req.store.update(DMS, Store.idOf(dm), change);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("notification_count", myDirect(req, dm -> myId.equals(text(dm, "recipient_id"))
                && !(dm.has("read") && dm.get("read").getAsBoolean())).size());
        return answer;
    }

    // endregion

    // region notifications

    private static JsonObject interaction(Req req, JsonObject note) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", Store.idOf(note));
        out.addProperty("type", text(note, "type"));
        out.addProperty("created_at", DATE.format(Instant.ofEpochMilli(number(note, "created_ms"))));
        out.addProperty("unread", !(note.has("read") && note.get("read").getAsBoolean()));
        out.add("created_by", brief(req.store, text(note, "from_id")));
        out.add("interacted_with", brief(req.store, text(note, "user_id")));
        for (String key : new String[]{"group_id", "group_name", "text", "quantity", "swag"}) if (note.has(key)) out.add(key, note.get(key));
        return out;
    }

    private static JsonObject ownNote(Req req, String id) {
        JsonObject me = req.requireUser();
        JsonObject note = orNotFound(id == null ? null : req.store.get(NOTES, id));
        if (!Store.idOf(me).equals(text(note, "user_id"))) throw Reply.error(404, "Not found");
        return note;
    }

    /** A page (DM_PAGE) of the user's notifications, newest first; reward_type: of that type only. */
    private Object interactions(Req req) {
        String me = Store.idOf(req.requireUser());
        String type = req.param("reward_type");
        List<JsonObject> notes = req.store.find(NOTES, n -> me.equals(text(n, "user_id")) && (type == null || type.equals(text(n, "type"))));
        notes.sort(Comparator.comparingLong((JsonObject n) -> -number(n, "created_ms")));
        int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        JsonArray out = new JsonArray();
        for (JsonObject n : notes.subList(Math.min(notes.size(), (page - 1) * DM_PAGE), Math.min(notes.size(), page * DM_PAGE))) {
            out.add(interaction(req, n));
        }
        return Reply.wrap("interactions", out);
    }

    private Object readInteraction(Req req) {
        JsonObject note = ownNote(req, req.param("interaction_id"));
        JsonObject change = new JsonObject();
        change.addProperty("read", true);
        req.store.update(NOTES, Store.idOf(note), change);
        JsonObject answer = new JsonObject();
        String me = text(note, "user_id");
        answer.addProperty("notification_count", req.store.find(NOTES, n -> me.equals(text(n, "user_id"))
                && !(n.has("read") && n.get("read").getAsBoolean())).size());
        return answer;
    }

    // endregion

    // region uploads

    /** Where to PUT a file under the key: this server's upload store, with a one-time signature. */
    private Object signature(Req req) {
        req.requireUser();
        String key = req.param("key");
        if (key == null || key.isEmpty()) throw Reply.error(422, "A key is needed");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "http://" + req.header("Host") + "/uploads/" + key + "?signature=" + UUID.randomUUID());
        return answer;
    }

    /**
     * The signature that the URL from signature carries is never checked here, so any PUT to
     * uploads/ is stored. S3, which refuses a PUT whose presigned signature is missing, expired or
     * does not match, would not accept such a request.
     */
    private Object upload(Req req) {
        String key = req.path.substring("uploads/".length());
        byte[] data = req.body();
        JsonObject file = new JsonObject();
        file.addProperty("id", key);
        file.addProperty("content_type", req.header("Content-Type"));
        file.addProperty("size", data.length);
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        req.store.put("uploads", file);
        return new JsonObject();
    }

    // endregion
}
