/*
 * Stand-in for the app's own back end (which can't be had): the live chats of chat cards.
 * A live chat is a feed card whose content has live_chat_created; the content's "status" holds
 * whether it is live (a live video card's too). get_chat_status answers the status and title of
 * the card whose content id is card_id (what a user's "Join chat" asks before joining); get_chat_card with status "0" ends
 * the chat, "1" opens it again, and answers the card (as it is, and under "card"); without a
 * card_id it makes the publisher's (user_id) text chat card first, in the main feed unless
 * exclude_from_main_feed. The chat's
 * messages are its discussion's (ChatRoutes), the host's end-of-chat message among them; a page of
 * them names the card once its chat has ended (endedCardOf).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonObject;

import java.util.List;

public final class LiveChatRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.get(CMS + "v3/clients/%s/get_chat_status", this::status);
        r.post(CMS + "v3/clients/%s/get_chat_card", this::setStatus);
    }

    /** The id of the card whose live chat is this discussion, once that chat has ended; else null. */
    static String endedCardOf(Store store, String groupId) {
        JsonObject group = store.get("groups", groupId);
        JsonObject card = group == null || !group.has("alt_id") ? null : store.get("feeds", group.get("alt_id").getAsString());
        JsonObject content = card == null || !card.has("content") ? null : card.getAsJsonObject("content");
        return content != null && FeedRoutes.flag(content, "live_chat_created") && !FeedRoutes.flag(content, "status") ? Store.idOf(card) : null;
    }

    /** The card of the request's card_id (its content's id). */
    private static JsonObject chatCard(Req req) {
        String contentId = req.param("card_id");
        List<JsonObject> found = req.store.find("feeds", c -> c.has("content") && contentId != null
                && contentId.equals(AccountRoutes.text(c.getAsJsonObject("content"), "id")));
        if (found.isEmpty()) throw Reply.error(404, "Card not found");
        return found.get(0);
    }

    private static JsonObject newChatCard(Req req) {
        JsonObject user = req.store.get("users", req.param("user_id"));
        if (user == null) throw Reply.error(404, "User not found");
        long id = req.store.nextId("feeds");
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        content.addProperty("title", "Live chat with " + AccountRoutes.text(user, "username"));
        content.addProperty("live_chat_created", true);
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("type", "discussion");
        card.add("title", content.get("title"));
        card.addProperty("user_id", Store.idOf(user));
        card.addProperty("topic_only", "true".equals(req.param("exclude_from_main_feed")));
        card.add("content", content);
        return card;
    }

    private Object status(Req req) {
        JsonObject content = chatCard(req).getAsJsonObject("content");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", FeedRoutes.flag(content, "status"));
        answer.addProperty("title", AccountRoutes.text(content, "title"));
        return answer;
    }

    private Object setStatus(Req req) {
        synchronized (LiveChatRoutes.class) {
            JsonObject card = req.param("card_id") == null ? newChatCard(req) : chatCard(req);
            card.getAsJsonObject("content").addProperty("status", "1".equals(req.param("status")));
            req.store.put("feeds", card);
            JsonObject answer = card.deepCopy();
            answer.add("card", card);
            return answer;
        }
    }
}
