/*
 * Stand-in for the app's own back end (which can't be had): the endpoints of the screens the hub
 * brought in. Who viewed a post (POST groups/view_group records the signed-in user for each of
 * "alt_ids" in "group_views"; groups/view_group_friends answers those viewers the asking user
 * follows, as "friends"); the city guide (the client's cities, "list_sections", and a city's
 * places, "list_section_entries" with their list_section_id, narrowed by filter_id; a user's own
 * place, the one whose user_id is the user's, by username); a photo
 * gallery's photos ("cover_photos" with their gallery_id).
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class HubRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.post(API + "groups/view_group", this::viewGroup);
        r.get(API + "groups/view_group_friends", this::viewerFriends);
        r.get(CMS + "v3/clients/%s/list_sections", req -> Reply.wrap("list_sections", array(req.store.list("list_sections"))));
        r.get(CMS + "v3/clients/%s/list_sections/%s", this::places);
        r.get(CMS + "v3/clients/%s/get_poi_info", this::ownPlace);
        r.get(CMS + "v3/client/photo_galleries/%s", req -> Reply.wrap("cover_photos",
                array(req.store.find("cover_photos", p -> req.id(0).equals(AccountRoutes.text(p, "gallery_id"))))));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) out.add(item);
        return out;
    }

    /** The post ids of "alt_ids": a JSON array, or one id or a comma-separated list as text. */
    private static List<String> ids(String value) {
        List<String> ids = new ArrayList<>();
        if (value == null) return ids;
        String text = value.trim();
        if (text.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) if (!e.isJsonNull()) ids.add(e.getAsString());
        } else {
            for (String id : text.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private Object viewGroup(Req req) {
        JsonObject me = req.requireUser();
        for (String groupId : ids(req.param("alt_ids"))) {
            JsonObject view = new JsonObject();
            view.addProperty("id", Store.idOf(me) + "_" + groupId);
            view.addProperty("user_id", Store.idOf(me));
            view.addProperty("group_id", groupId);
            req.store.put("group_views", view);
        }
        return new JsonObject();
    }

    private Object viewerFriends(Req req) {
        JsonObject me = req.requireUser();
        String groupId = req.query("id");
        JsonArray friends = new JsonArray();
        for (JsonObject view : req.store.find("group_views", v -> String.valueOf(groupId).equals(AccountRoutes.text(v, "group_id")))) {
            String viewer = AccountRoutes.text(view, "user_id");
            if (viewer.equals(Store.idOf(me)) || req.store.get("follows", Store.idOf(me) + "_" + viewer) == null) continue;
            JsonObject user = req.store.get("users", viewer);
            if (user == null) continue;
            JsonObject shown = user.deepCopy();
            for (String key : new ArrayList<>(shown.keySet())) {
                if (key.contains("password") || key.equals(Auth.TOKEN)) shown.remove(key);
            }
            friends.add(shown);
        }
        return Reply.wrap("friends", friends);
    }

    /** The city's and the place's ids of the place the user of "username" owns; 404 when none. */
    private Object ownPlace(Req req) {
        JsonObject owner = req.store.first("users", "username", req.param("username"));
        JsonObject place = owner == null ? null : req.store.first("list_section_entries", "user_id", Store.idOf(owner));
        if (place == null) throw Reply.error(404, "No place of this user");
        JsonObject answer = new JsonObject();
        answer.add("list_section_id", place.get("list_section_id"));
        answer.addProperty("list_section_entry_id", Long.parseLong(Store.idOf(place)));
        return answer;
    }

    private Object places(Req req) {
        String filter = req.query("filter_id");
        return Reply.wrap("list_section_entries", array(req.store.find("list_section_entries",
                e -> req.id(1).equals(AccountRoutes.text(e, "list_section_id"))
                        && (filter == null || filter.equals(AccountRoutes.text(e, "filter_id"))))));
    }
}
