/*
 * Stand-in for the app's own back end (which can't be had): the client (tenant) endpoints.
 * The OAuth token for the CMS host (client credentials checked against the client's
 * oauth_identifier/oauth_secret; tokens kept in "oauth_tokens"), the client configuration that
 * ObvoMexClient parses ({"client": {...}}), the client's static pages (StaticPagesResponse, kept
 * in "static_pages" under the client's id), and the community.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonObject;

import java.util.UUID;

public final class ClientRoutes implements Routes {

    /** seconds an OAuth token lives */
    static final long TOKEN_LIFETIME = 7200;

    @Override
    public void install(Router r) {
        r.post(CMS + "v3/oauth/token", this::token);
        r.get(CMS + "v3/client", req -> Reply.wrap("client", client(req)));
        r.get(CMS + "v4/clients/%s", req -> {
            JsonObject client = client(req);
            if (!Store.idOf(client).equals(req.id(0))) throw Reply.error(404, "Client not found");
            return Reply.wrap("client", client);
        });
        r.get(CMS + "v3/clients/%s/static_pages", req -> {
            JsonObject pages = req.store.get("static_pages", req.id(0));
            if (pages == null) throw Reply.error(404, "Client not found");
            return pages;
        });
        r.get(API + "community", req -> community(req, req.param("community_id") != null ? req.param("community_id") : req.param("id")));
        r.get(API + "v1/communities/%s", req -> community(req, req.id(0)));
    }

    private Object token(Req req) {
        JsonObject client = Auth.client(req.store);
        String grant = req.param("grant_type");
        if (!"client_credentials".equals(grant)) throw Reply.error(400, "unsupported_grant_type");
        if (client == null || !AccountRoutes.text(client, "oauth_identifier").equals(req.param("client_id"))
                || !AccountRoutes.text(client, "oauth_secret").equals(req.param("client_secret"))) {
            throw Reply.error(401, "invalid_client");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject issued = new JsonObject();
        issued.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        issued.addProperty("client_id", Store.idOf(client));
        issued.addProperty("expires_at", now + TOKEN_LIFETIME);
        req.store.create("oauth_tokens", issued);

        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", Store.idOf(issued));
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", TOKEN_LIFETIME);
        answer.addProperty("created_at", now);
        return answer;
    }

    private static JsonObject client(Req req) {
        JsonObject client = Auth.client(req.store);
        if (client == null) throw Reply.error(404, "Client not found");
        return client;
    }

    /** The community asked for, by id or uuid; without either, the first one (the app's default community). */
    private static Object community(Req req, String id) {
        JsonObject community = id == null ? req.store.list("communities").stream().findFirst().orElse(null)
                : req.store.get("communities", id) != null ? req.store.get("communities", id) : req.store.first("communities", "uuid", id);
        if (community == null) throw Reply.error(404, "Community not found");
        return community;
    }
}
