/*
 * Stand-in for the app's own back end (which can't be had): a season's extras.
 * GET v3/client/seasons/%s/season_extras answers the "season_extras" whose season_id is the path's,
 * in id order, PER_PAGE a page ("page" from 1), with pagination.next naming the next page while
 * there is one. Needs the app's OAuth token.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public final class SeasonRoutes implements Routes {

    static final int PER_PAGE = 10;

    @Override
    public void install(Router r) {
        r.get(CMS + "v3/client/seasons/%s/season_extras", this::extras);
    }

    private Object extras(Req req) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
        String season = req.id(0);
        List<JsonObject> all = req.store.find("season_extras", e -> season.equals(AccountRoutes.text(e, "season_id")));
        all.sort(Comparator.comparing(Store::idOf));
        int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        JsonArray cards = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) cards.add(all.get(i));
        JsonObject pagination = new JsonObject();
        if (page * PER_PAGE < all.size()) {
            pagination.addProperty("next", "/" + req.path + "?page=" + (page + 1));
        } else {
            pagination.add("next", JsonNull.INSTANCE);
        }
        JsonObject answer = Reply.wrap("cards", cards);
        answer.add("pagination", pagination);
        return answer;
    }
}
