/*
 * Stand-in for the app's own back end (which can't be had): the route table.
 * A route is a method and a path pattern written as RequestType writes it, after its host's
 * prefix: "api/v1/users/%s", "cms/v4/clients/%1s/schedule_builders/%2s". A %s, %d, %1s... or :name
 * segment matches any one segment and becomes a path id; a "?..." tail is ignored. Where several
 * routes match, the one with more fixed segments wins ("api/v2/users/login" over "api/v2/users/%s").
 */
package com.obvomex.server;

import java.util.ArrayList;
import java.util.List;

public final class Router {

    /** the hosts' first path segments (RULES.md "Hosts") */
    public static final String API = "api/", CMS = "cms/", ANALYTICS = "analytics/";

    public interface Handler {
        /** The answer: an object Gson writes with 200 (null gives {}), or a Reply. */
        Object handle(Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int fixed;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            String p = pattern.startsWith("/") ? pattern.substring(1) : pattern;
            int q = p.indexOf('?');
            this.segments = (q < 0 ? p : p.substring(0, q)).split("/");
            this.handler = handler;
            int n = 0;
            for (String s : segments) if (!isId(s)) n++;
            this.fixed = n;
        }

        /** The path ids when the path matches, else null. */
        List<String> match(String[] path) {
            if (path.length != segments.length) return null;
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < path.length; i++) {
                if (isId(segments[i])) ids.add(path[i]);
                else if (!segments[i].equals(path[i])) return null;
            }
            return ids;
        }

        static boolean isId(String segment) {
            return segment.startsWith("%") || segment.startsWith(":");
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    public Router get(String pattern, Handler h) {
        return on("GET", pattern, h);
    }

    public Router post(String pattern, Handler h) {
        return on("POST", pattern, h);
    }

    public Router put(String pattern, Handler h) {
        return on("PUT", pattern, h);
    }

    public Router patch(String pattern, Handler h) {
        return on("PATCH", pattern, h);
    }

    public Router delete(String pattern, Handler h) {
        return on("DELETE", pattern, h);
    }

    /** The best route for the method and path; null when none; a 405 Reply when only other methods match. */
    Route find(String method, String[] path, List<String> idsOut) {
        Route best = null;
        List<String> bestIds = null;
        boolean otherMethod = false;
        for (Route r : routes) {
            List<String> ids = r.match(path);
            if (ids == null) continue;
            if (!r.method.equals(method)) {
                otherMethod = true;
            } else if (best == null || r.fixed > best.fixed) {
                best = r;
                bestIds = ids;
            }
        }
        if (best == null && otherMethod) throw Reply.error(405, "Method not allowed");
        if (best != null) idsOut.addAll(bestIds);
        return best;
    }
}
