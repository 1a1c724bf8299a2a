/*
 * Stand-in for the app's own back end (which can't be had): an answer with an HTTP status.
 * A handler returns its answer (any object Gson can write; null gives {}), or returns or throws a
 * Reply for another status. Errors carry {"status": message, "errors": {"error": message}}, the two
 * shapes the app reads an error message from.
 */
package com.obvomex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply extends RuntimeException {

    public final int status;
    public final Object body;

    public Reply(int status, Object body) {
        super(null, null, false, false);
        this.status = status;
        this.body = body;
    }

    public static Reply json(int status, Object body) {
        return new Reply(status, body);
    }

    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", message);
        JsonObject errors = new JsonObject();
        errors.addProperty("error", message);
        body.add("errors", errors);
        return new Reply(status, body);
    }

    /** A page for a browser (the OpenID provider's): sent as it stands, not as JSON. */
    public static final class Page {
        public final String html;

        Page(String html) {
            this.html = html;
        }
    }

    public static Reply page(int status, String html) {
        return new Reply(status, new Page(html));
    }

    /** Bytes sent as they stand, with their content type (an uploaded image). */
    public static final class Raw {
        public final String contentType;
        public final byte[] data;

        Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static Reply raw(String contentType, byte[] data) {
        return new Reply(200, new Raw(contentType, data));
    }

    /** {"key": value}: the envelopes the app's parsers read ({"client":{}}, {"cta_buttons":[]}, ...). */
    public static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
