/*
 * Stand-in for the app's own back end (which can't be had): the analytics host's events.
 * Every impression and interaction the app posts is kept in "analytics_events" with its kind (the
 * path's last segment) and what was posted. A session ("api/analytics" with event "Session") is kept
 * in "analytics_sessions" and answered with its tass_id; "api/analytics/<tass_id>" ends it. The
 * guest of this host is in AccountRoutes.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.ANALYTICS;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.UUID;

public final class AnalyticsRoutes implements Routes {

    private static final String[] KINDS = {"feed_impression_analytics", "static_page_interaction_analytics",
            "cta_interaction_analytics", "feed_interaction_analytics", "messageboard_interaction_analytics",
            "messageboard_impression_analytics", "portfolio_interaction_analytics"};

    @Override
    public void install(Router r) {
        for (String kind : KINDS) r.post(ANALYTICS + "api/" + kind, req -> record(req, kind));
        r.post(ANALYTICS + "api/analytics", this::event);
        r.put(ANALYTICS + "api/analytics/%s", this::endSession);
    }

    private static JsonObject record(Req req, String kind) {
        JsonObject event = req.json().deepCopy();
        event.addProperty("kind", kind);
        event.addProperty("received_at", Instant.now().toString());
        return req.store.create("analytics_events", event);
    }

    /** A general event, or the start of a session: {"data": {"tass_id": ...}}. */
    private Object event(Req req) {
        JsonObject posted = AccountRoutes.posted(req);
        if (!"Session".equalsIgnoreCase(AccountRoutes.text(posted, "event_name", "name"))
                && !"session".equalsIgnoreCase(AccountRoutes.text(posted, "entity_name", "entity"))) {
            return record(req, "analytics");
        }
        JsonObject session = posted.deepCopy();
        session.addProperty("id", UUID.randomUUID().toString());
        session.addProperty("started_at", Instant.now().toString());
        session = req.store.create("analytics_sessions", session);
        JsonObject data = new JsonObject();
        data.addProperty("tass_id", Store.idOf(session));
        return Reply.wrap("data", data);
    }

    private Object endSession(Req req) {
        JsonObject change = AccountRoutes.posted(req);
        change.addProperty("ended_at", Instant.now().toString());
        JsonObject session = req.store.update("analytics_sessions", req.id(0), change);
        if (session == null) throw Reply.error(404, "Session not found");
        return session;
    }
}
