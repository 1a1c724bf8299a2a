/*
 * Stand-in for the app's own back end (which can't be had): one request as a handler sees it.
 * Path ids (the %s/%d segments of the route), query values, headers, and the body read as JSON,
 * as a form, or as multipart parts. param(key) looks in the query, then in the body.
 */
package com.obvomex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** the path without its leading "/", host segment included ("api/v1/users/7") */
    public final String path;
    public final Store store = Store.get();
    private final List<String> ids;
    private final Map<String, List<String>> query;
    private final Headers headers;
    private final byte[] body;
    private JsonObject json;
    private Map<String, Part> parts;

    Req(String method, String path, List<String> ids, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.ids = ids;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    /** The i-th path id, from 0. */
    public String id(int i) {
        return ids.get(i);
    }

    public String query(String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a repeated query key ("vip_levels[]"). */
    public List<String> queryAll(String key) {
        return query.getOrDefault(key, new ArrayList<>());
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The body as it came (a file PUT to the upload store). */
    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object: parsed JSON, form fields, or multipart text fields; {} when empty. */
    public JsonObject json() {
        if (json != null) return json;
        String type = String.valueOf(header("Content-Type")).toLowerCase();
        String text = bodyText().trim();
        json = new JsonObject();
        if (type.startsWith("multipart/")) {
            for (Part p : parts().values()) {
                if (p.filename == null) json.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        } else if (text.startsWith("{")) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw Reply.error(400, "Malformed JSON body");
            }
        } else if (!text.isEmpty() && !text.startsWith("[")) {
            for (Map.Entry<String, List<String>> e : parseForm(text).entrySet()) {
                json.addProperty(e.getKey(), e.getValue().get(0));
            }
        }
        return json;
    }

    /** A body value as text (objects and arrays as their JSON), else the query value; null if neither. */
    public String param(String key) {
        String q = query(key);
        if (q != null) return q;
        JsonElement e = json().get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The parts of a multipart body by name. */
    public Map<String, Part> parts() {
        if (parts != null) return parts;
        parts = new LinkedHashMap<>();
        String type = String.valueOf(header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;   // after the boundary and its CRLF
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // less the CRLF before the boundary
            String name = headerAttr(head, "name"), filename = headerAttr(head, "filename"), contentType = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
            }
            if (name != null) parts.put(name, new Part(name, filename, contentType, data));
            pos = next;
        }
        return parts;
    }

    /** The signed-in user of the API host (Authorization-Token header), or null. */
    public JsonObject user() {
        return Auth.userOf(this);
    }

    /** The signed-in user, or a 401 answer. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) throw Reply.error(401, "You need to sign in or sign up before continuing.");
        return user;
    }

    private static String headerAttr(String head, String attr) {
        int at = head.indexOf("; " + attr + "=\"");
        if (at < 0) return null;
        int from = at + attr.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return values;
    }
}
