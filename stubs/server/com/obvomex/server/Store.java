/*
 * Stand-in for the app's own back end (which can't be had): the server's JSON store.
 * Collections of JSON objects keyed by id. What it holds is kept in plain JDK maps (id -> JSON text)
 * under one JVM-wide key, so every class loader (Robolectric's sandboxes, the server's threads, a
 * test) that asks for Store.get() sees the same data. It starts with the content of seed.json.
 */
package com.obvomex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Store {

    private static final String KEY = "obvomex.server.store";

    /** collection name -> (id -> object as JSON text); each collection map is its own lock */
    private final Map<String, Map<String, String>> data;

    private Store(Map<String, Map<String, String>> data) {
        this.data = data;
    }

    /** The JVM-wide store, loaded from the seed the first time. */
    @SuppressWarnings("unchecked")
    public static Store get() {
        synchronized (System.getProperties()) {
            Object shared = System.getProperties().get(KEY);
            if (shared == null) {
                shared = new ConcurrentHashMap<String, Map<String, String>>();
                System.getProperties().put(KEY, shared);
                new Store((Map<String, Map<String, String>>) shared).load();
            }
            return new Store((Map<String, Map<String, String>>) shared);
        }
    }

    /** Forgets everything and loads the seed again. */
    public void reset() {
        data.clear();
        load();
    }

    private Map<String, String> coll(String name) {
        return data.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** The object's id: its "id", else its "_id", as text; null when it has neither. */
    public static String idOf(JsonObject o) {
        JsonElement id = o.has("id") ? o.get("id") : o.get("_id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    /** The next free numeric id of a collection. */
    public long nextId(String collection) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            long max = 0;
            for (String id : c.keySet()) {
                try {
                    max = Math.max(max, Long.parseLong(id));
                } catch (NumberFormatException ignored) {
                }
            }
            return max + 1;
        }
    }

    /** Stores a new object; one with neither "id" nor "_id" gets a numeric "id". */
    public JsonObject create(String collection, JsonObject o) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            if (idOf(o) == null) o.addProperty("id", nextId(collection));
            c.put(idOf(o), o.toString());
            return o.deepCopy();
        }
    }

    /** Stores the object under its id, replacing what was there. */
    public JsonObject put(String collection, JsonObject o) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            c.put(Objects.requireNonNull(idOf(o), "id"), o.toString());
            return o.deepCopy();
        }
    }

    public JsonObject get(String collection, Object id) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            String json = id == null ? null : c.get(String.valueOf(id));
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        }
    }

    /** Every object of the collection, in the order they were stored. */
    public List<JsonObject> list(String collection) {
        return find(collection, o -> true);
    }

    public List<JsonObject> find(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        Map<String, String> c = coll(collection);
        synchronized (c) {
            for (String json : c.values()) {
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                if (test.test(o)) found.add(o);
            }
        }
        return found;
    }

    /** The first object whose key holds this value (compared as text), or null. */
    public JsonObject first(String collection, String key, Object value) {
        List<JsonObject> found = find(collection, o -> o.has(key) && !o.get(key).isJsonNull()
                && o.get(key).getAsString().equals(String.valueOf(value)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Copies the given fields onto the stored object; null when there is no such object. */
    public JsonObject update(String collection, Object id, JsonObject changes) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            JsonObject o = get(collection, id);
            if (o == null) return null;
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) o.add(e.getKey(), e.getValue());
            c.put(String.valueOf(id), o.toString());
            return o;
        }
    }

    public boolean delete(String collection, Object id) {
        Map<String, String> c = coll(collection);
        synchronized (c) {
            return c.remove(String.valueOf(id)) != null;
        }
    }

    /** seed.json: {"collection": [objects...], "_note": ...} */
    private void load() {
        File seed = findSeed();
        if (seed == null) throw new IllegalStateException("stubs/server/seed.json not found");
        try {
            // "{server}" in the seed stands for this server's URL (the media files it serves)
            String text = Files.readString(seed.toPath(), StandardCharsets.UTF_8)
                    .replace("{server}", System.getProperty("obvomex.server", "http://127.0.0.1:8765/"));
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().startsWith("_")) continue;   // a note
                for (JsonElement o : e.getValue().getAsJsonArray()) create(e.getKey(), o.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** -Dobvomex.server.seed, else stubs/server/seed.json above the working folder or the compiled classes. */
    private static File findSeed() {
        String given = System.getProperty("obvomex.server.seed");
        if (given != null) return new File(given);
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        for (File dir : starts) {
            for (; dir != null; dir = dir.getParentFile()) {
                File seed = new File(dir, "stubs/server/seed.json");
                if (seed.isFile()) return seed;
            }
        }
        return null;
    }
}
