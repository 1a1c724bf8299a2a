/*
 * Stand-in for the app's own back end (which can't be had): the retail locator (business
 * registration and the connection directory). Its Retrofit client puts "v3/..." under the API and
 * CMS hosts plus a "/" ("api//v3/...", "cms//v3/..."), since the hosts end in "/" already.
 * The catalogue ("rl_categories"), amenities ("rl_amenities"), plans ("rl_plans") and promotions
 * ("rl_promo_images") come from the seed; business accounts ("rl_businesses", with their
 * categories, images and deals), events ("rl_events") and reviews ("rl_reviews") are stored as
 * posted. The JSON keys are the app model's property names. A business is listed in the directory
 * once it is submitted and approved; approval is the back office's, so only the seed has approved
 * ones. Payment is the commerce stand-in's, which declines, so a paid plan's business is never
 * submitted here; a free one is, when step three says so. Uploaded images are the "uploads" that
 * app/s3/signature signs (key "<business id>/<file name>").
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Serves the retail locator routes from the shared store: the catalogue lists, the plans of a
 * known community, a filtered and optionally paged directory of listed businesses or their events,
 * and the owner's edits to a business account, its categories, events and reviews. Most handlers
 * first resolve the X-Afty-Community header through community(). Every write goes through member()
 * or own(), so a guest or a non-owner is turned away before anything is stored. apply() merges one
 * posted registration step into the account, answers 422 when a step passes the plan's counts or
 * MAX_COVERS, and marks the account submitted only for plan 0 or a payment_detail matching the
 * chosen plan. Answers are built by full() and envelope(), which add the images, the events with
 * their attendance, the review count and the average rating.
 */
public final class RetailRoutes implements Routes {

    private static final String TAMM = API + "/", OBVOMEX = CMS + "/";
    private static final String BUSINESSES = "rl_businesses", EVENTS = "rl_events", REVIEWS = "rl_reviews";
    private static final int PAGE_SIZE = 10, MAX_COVERS = 5;
    /** the app reads times as yyyy-MM-dd'T'HH:mm:ss.SSSZ */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** the account fields the app sets itself (the rest are the server's or written through *Attributes) */
    private static final String[] FIELDS = {"name", "streetAddress", "city", "state", "country", "zip", "latitude",
            "longitude", "websiteUrl", "bookingUrl", "trainingUrl", "description", "businessEmail", "businessMobileNumber",
            "mobileCountryCode", "countryCode", "planId", "planType", "eventsCount", "promotionsCount", "categoriesCount",
            "amenitiesCount", "step", "videoUrl"};
    private static final String[] EVENT_FIELDS = {"name", "event_url", "address", "latitude", "longitude", "description",
            "start_date", "end_date", "start_time", "end_time", "is_recurring", "recurring_type", "is_free", "amount"};

    @Override
    public void install(Router r) {
        r.get(OBVOMEX + "v3/retail_locator_categories", req -> Reply.wrap("categories", all(req, "rl_categories")));
        r.get(OBVOMEX + "v3/amenities", req -> Reply.wrap("amenities", all(req, "rl_amenities")));
        r.get(OBVOMEX + "v3/clients/%s/retail_locator_plans", this::plans);
        r.get(TAMM + "v3/business_categories/home_categories", this::homeCategories);
        r.get(TAMM + "v3/business_accounts", this::directory);
        r.post(TAMM + "v3/business_accounts", this::create);
        r.get(TAMM + "v3/business_accounts/%s", this::account);
        r.put(TAMM + "v3/business_accounts/%s", this::update);
        r.post(TAMM + "v3/business_accounts/%s/business_categories", this::saveCategory);
        r.delete(TAMM + "v3/business_accounts/%s/business_categories/%s", this::deleteCategory);
        r.get(TAMM + "v3/business_events/%s", req -> event(req, stored(req, EVENTS, req.id(0), "Event not found"), true));
        r.post(TAMM + "v3/business_events/%s/%s", this::attend);
        r.post(TAMM + "v3/reviews", this::review);
        r.put(TAMM + "v3/reviews/%s", this::editReview);
        r.delete(TAMM + "v3/reviews/%s", this::deleteReview);
    }

    // region catalogue and plans

    private static JsonArray all(Req req, String collection) {
        community(req);
        JsonArray items = new JsonArray();
        for (JsonObject o : req.store.list(collection)) items.add(o);
        return items;
    }

    private Object plans(Req req) {
        String id = req.id(0);
        if (req.store.get("communities", id) == null && req.store.first("communities", "uuid", id) == null) {
            throw Reply.error(404, "Community not found");
        }
        JsonArray plans = new JsonArray();
        for (JsonObject p : req.store.list("rl_plans")) if (!"false".equals(AccountRoutes.text(p, "is_active"))) plans.add(p);
        return Reply.wrap("package_plans", plans);
    }

    /** The catalogue; with a location, the ids of the subcategories that have listings around it. */
    private Object homeCategories(Req req) {
        JsonObject answer = Reply.wrap("categories", all(req, "rl_categories"));
        JsonArray subIds = new JsonArray();
        if (req.query("lat") != null) {
            List<Long> seen = new ArrayList<>();
            for (JsonObject b : req.store.find(BUSINESSES, b -> listed(b) && near(req, b))) {
                for (JsonElement c : array(b, "categories")) {
                    for (JsonElement s : array(c.getAsJsonObject(), "sub_categories")) {
                        long id = s.getAsJsonObject().get("cms_id").getAsLong();
                        if (!seen.contains(id)) seen.add(id);
                    }
                }
            }
            for (Long id : seen) subIds.add(id);
        }
        answer.add("sub_categories_ids", subIds);
        return answer;
    }

    // endregion

    // region the directory

    /** A page (or, without "page", all) of the listed businesses or their events that match the filters. */
    private Object directory(Req req) {
        community(req);
        Long category = number(req.query("category_id")), sub = number(req.query("sub_category_id"));
        List<Long> specs = new ArrayList<>();
        for (String s : req.queryAll("specialized_category_ids[]")) specs.add(Long.parseLong(s));
        String search = req.query("search_keywords");
        boolean events = "Events".equalsIgnoreCase(req.query("tab_type"));
        Predicate<JsonObject> inCategory = b -> matches(b, category, sub, specs);
        List<JsonObject> businesses = req.store.find(BUSINESSES, b -> listed(b) && inCategory.test(b));

        List<JsonObject> items = new ArrayList<>();
        if (events) {
            for (JsonObject b : businesses) {
                for (JsonObject e : req.store.find(EVENTS, e -> Store.idOf(b).equals(AccountRoutes.text(e, "business_account_id")))) {
                    if (matchesName(e, search) && near(req, e.has("latitude") && !e.get("latitude").isJsonNull() ? e : b)) {
                        items.add(event(req, e, false));
                    }
                }
            }
            items.sort(Comparator.comparing(e -> day(AccountRoutes.text(e, "start_date"))));
        } else {
            for (JsonObject b : businesses) if (matchesName(b, search) && near(req, b)) items.add(full(req, b));
        }

        JsonObject answer = new JsonObject();
        Long page = number(req.query("page"));
        List<JsonObject> shown = items;
        if (page != null) {
            int from = (int) Math.min(items.size(), (page - 1) * PAGE_SIZE), to = Math.min(items.size(), from + PAGE_SIZE);
            shown = items.subList(from, to);
            answer.addProperty("next_page", to < items.size() ? page + 1 : -1);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : shown) list.add(o);
        answer.add(events ? "events" : "business_accounts", list);
        JsonArray promos = new JsonArray();
        if (page == null || page == 1) {
            for (JsonObject p : req.store.find("rl_promo_images", p -> (category == null || !p.has("category_id") || number(AccountRoutes.text(p, "category_id")).equals(category))
                    && (sub == null || !p.has("sub_category_id") || number(AccountRoutes.text(p, "sub_category_id")).equals(sub)))) {
                promos.add(p);
            }
        }
        answer.add("promo_images", promos);
        return answer;
    }

    private static boolean listed(JsonObject b) {
        return bool(b, "isBusinessSubmitted") && bool(b, "is_approved");
    }

    /** Whether one of the business's categories is the category / subcategory / a specialized one asked for. */
    private static boolean matches(JsonObject b, Long category, Long sub, List<Long> specs) {
        if (category == null && sub == null && specs.isEmpty()) return true;
        for (JsonElement ce : array(b, "categories")) {
            JsonObject c = ce.getAsJsonObject();
            if (category != null && category != c.get("cms_id").getAsLong()) continue;
            if (sub == null && specs.isEmpty()) return true;
            for (JsonElement se : array(c, "sub_categories")) {
                JsonObject s = se.getAsJsonObject();
                if (sub != null && sub != s.get("cms_id").getAsLong()) continue;
                if (specs.isEmpty()) return true;
                for (JsonElement pe : array(s, "specialized_categories")) {
                    if (specs.contains(pe.getAsJsonObject().get("cms_id").getAsLong())) return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesName(JsonObject o, String search) {
        String name = AccountRoutes.text(o, "name");
        return search == null || search.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
    }

    /** Within location_radius miles (100 when none is given) of lat/long; everything when no location is asked. */
    private static boolean near(Req req, JsonObject place) {
        Double lat = decimal(req.query("lat")), lng = decimal(req.query("long"));
        if (lat == null || lng == null) return true;
        Double plat = decimal(AccountRoutes.text(place, "latitude")), plng = decimal(AccountRoutes.text(place, "longitude"));
        if (plat == null || plng == null) return false;
        Double radius = decimal(req.query("location_radius"));
        return miles(lat, lng, plat, plng) <= (radius == null ? 100 : radius);
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // endregion

    // region business accounts

    /** One business: the user's own (my_property=true, by user id), else a listed one or the caller's own, by id. */
    private Object account(Req req) {
        community(req);
        JsonObject b;
        if ("true".equals(req.query("my_property"))) {
            b = req.store.first(BUSINESSES, "user_id", req.id(0));
            if (b == null) throw Reply.error(404, "Business not found");
        } else {
            b = stored(req, BUSINESSES, req.id(0), "Business not found");
            JsonObject user = req.user();
            if (!listed(b) && (user == null || !Store.idOf(user).equals(AccountRoutes.text(b, "user_id")))) {
                throw Reply.error(404, "Business not found");
            }
        }
        return envelope(req, b);
    }

    private Object create(Req req) {
        JsonObject user = member(req);
        if (req.store.first(BUSINESSES, "user_id", Store.idOf(user)) != null) throw Reply.error(422, "You already have a business account.");
        JsonObject b = new JsonObject();
        b.addProperty("id", req.store.nextId(BUSINESSES));
        b.addProperty("user_id", Store.idOf(user));
        b.addProperty("community_id", req.header("X-Afty-Community"));
        b.addProperty("isBusinessSubmitted", false);
        b.addProperty("is_approved", false);
        b.add("categories", new JsonArray());
        b.add("amenitiesIds", new JsonArray());
        b.add("coverImages", new JsonArray());
        b.add("deals", new JsonArray());
        b.addProperty("created_at", STAMP.format(Instant.now()));
        apply(req, b, posted(req));
        return envelope(req, req.store.create(BUSINESSES, b));
    }

    private Object update(Req req) {
        JsonObject b = own(req, req.id(0));
        apply(req, b, posted(req));
        req.store.put(BUSINESSES, b);
        return envelope(req, b);
    }

    private static JsonObject posted(Req req) {
        JsonObject body = req.json();
        if (!body.has("business_account") || !body.get("business_account").isJsonObject()) throw Reply.error(422, "business_account is missing");
        return body.getAsJsonObject("business_account");
    }

    /** The caller's own business, or a 403/404 answer. */
    private static JsonObject own(Req req, String id) {
        JsonObject user = member(req);
        JsonObject b = stored(req, BUSINESSES, id, "Business not found");
        if (!Store.idOf(user).equals(AccountRoutes.text(b, "user_id"))) throw Reply.error(403, "This is not your business.");
        return b;
    }

    /** Writes one registration step onto the stored account, within the plan's limits. */
    private void apply(Req req, JsonObject b, JsonObject in) {
        for (String f : FIELDS) if (in.has(f) && !in.get(f).isJsonNull()) b.add(f, in.get(f));
        String id = Store.idOf(b);
        if (in.has("amenitiesIds") && in.get("amenitiesIds").isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("amenitiesIds")) if (e.getAsLong() > 0 && !ids.contains(e)) ids.add(e);
            if (ids.size() > limit(b, "amenitiesCount")) throw Reply.error(422, "You have added maximum amenities allowed.");
            b.add("amenitiesIds", ids);
        }
        if (in.has("businessLogoImageAttributes")) b.add("logoImage", image(req, id, in.get("businessLogoImageAttributes"), b.get("logoImage")));
        if (in.has("businessVideoCoverImageAttributes")) b.add("vidoeCoverImage", image(req, id, in.get("businessVideoCoverImageAttributes"), b.get("vidoeCoverImage")));
        if (in.has("businessCoverImagesAttributes") && in.get("businessCoverImagesAttributes").isJsonArray()) {
            JsonArray covers = array(b, "coverImages");
            for (JsonElement e : in.getAsJsonArray("businessCoverImagesAttributes")) {
                JsonObject given = e.getAsJsonObject();
                JsonObject old = byId(covers, given);
                if (old != null) covers.remove(old);
                JsonElement kept = image(req, id, given, old);
                if (kept.isJsonObject() && kept.getAsJsonObject().has("image_url")) covers.add(kept);
            }
            if (covers.size() > MAX_COVERS) throw Reply.error(422, "You have added maximum cover images allowed.");
            b.add("coverImages", covers);
        }
        if (in.has("dealsAttributes") && in.get("dealsAttributes").isJsonArray()) deals(req, b, in.getAsJsonArray("dealsAttributes"));
        if (in.has("eventsAttributes") && in.get("eventsAttributes").isJsonArray()) events(req, b, in.getAsJsonArray("eventsAttributes"));
        // submitting needs the free plan or a payment for the chosen plan
        if (bool(in, "business_submitted")) {
            JsonObject paid = b.has("payment_detail") && b.get("payment_detail").isJsonObject() ? b.getAsJsonObject("payment_detail") : null;
            boolean free = number(AccountRoutes.text(b, "planId")) != null && number(AccountRoutes.text(b, "planId")) == 0;
            boolean paidForPlan = paid != null && String.valueOf(AccountRoutes.text(paid, "package_id")).equals(AccountRoutes.text(b, "planId"))
                    && String.valueOf(AccountRoutes.text(paid, "package_type")).equals(AccountRoutes.text(b, "planType"));
            if (free || paidForPlan) b.addProperty("isBusinessSubmitted", true);
        }
    }

    /**
     * An image as the app sends it (ImageModel): _destroy drops it, an uploaded file (image_file_name
     * under the business's key) or an image_url sets it; otherwise the previous one stays. {} is none.
     */
    private static JsonElement image(Req req, String businessId, JsonElement given, JsonElement previous) {
        JsonObject old = previous != null && previous.isJsonObject() ? previous.getAsJsonObject() : new JsonObject();
        if (given == null || !given.isJsonObject()) return old;
        JsonObject in = given.getAsJsonObject();
        if (bool(in, "_destroy")) return new JsonObject();
        String url = AccountRoutes.text(in, "image_url");
        String file = AccountRoutes.text(in, "image_file_name");
        if (file != null && req.store.get("uploads", businessId + "/" + file) != null) {
            url = "http://" + req.header("Host") + "/uploads/" + businessId + "/" + file;
        }
        if (url == null) return old;
        JsonObject img = new JsonObject();
        img.addProperty("id", old.has("id") ? old.get("id").getAsLong() : newId(req));
        img.addProperty("image_url", url);
        for (String f : new String[]{"image_height", "image_width", "image_file_name", "image_content_type"}) {
            if (in.has(f) && !in.get(f).isJsonNull()) img.add(f, in.get(f));
        }
        return img;
    }

    private static void deals(Req req, JsonObject b, JsonArray given) {
        JsonArray deals = array(b, "deals");
        for (JsonElement e : given) {
            JsonObject in = e.getAsJsonObject();
            JsonObject old = byId(deals, in);
            if (old != null) deals.remove(old);
            if (bool(in, "_destroy") || AccountRoutes.text(in, "promotion_url") == null) continue;
            JsonObject deal = new JsonObject();
            deal.addProperty("id", old != null ? old.get("id").getAsLong() : nextIn(deals));
            deal.add("promotion_url", in.get("promotion_url"));
            deal.add("description", in.has("description") ? in.get("description") : JsonNull.INSTANCE);
            JsonElement picked = in.has("promotion_cover_image_attributes") ? in.get("promotion_cover_image_attributes") : in.get("cover_image");
            deal.add("cover_image", image(req, Store.idOf(b), picked, old == null ? null : old.get("cover_image")));
            deals.add(deal);
        }
        if (deals.size() > limit(b, "promotionsCount")) throw Reply.error(422, "You have added maximum deals allowed.");
        b.add("deals", deals);
    }

    private void events(Req req, JsonObject b, JsonArray given) {
        String businessId = Store.idOf(b);
        long count = req.store.find(EVENTS, ev -> businessId.equals(AccountRoutes.text(ev, "business_account_id"))).size();
        for (JsonElement e : given) {
            JsonObject in = e.getAsJsonObject();
            if (AccountRoutes.text(in, "id") == null && !bool(in, "_destroy")) count++;
            else if (AccountRoutes.text(in, "id") != null && bool(in, "_destroy")) count--;
        }
        if (count > limit(b, "eventsCount")) throw Reply.error(422, "You have added maximum events allowed.");
        for (JsonElement e : given) {
            JsonObject in = e.getAsJsonObject();
            String id = AccountRoutes.text(in, "id");
            JsonObject old = id == null ? null : req.store.get(EVENTS, id);
            if (old != null && !businessId.equals(AccountRoutes.text(old, "business_account_id"))) throw Reply.error(403, "This is not your event.");
            if (bool(in, "_destroy")) {
                if (old != null) req.store.delete(EVENTS, id);
                continue;
            }
            JsonObject ev = old != null ? old : new JsonObject();
            for (String f : EVENT_FIELDS) if (in.has(f)) ev.add(f, in.get(f));
            String date = AccountRoutes.text(ev, "start_date");
            for (String t : new String[]{"start_time", "end_time"}) {
                String time = AccountRoutes.text(ev, t);
                if (time != null) ev.addProperty(t, isoTime(t.startsWith("end") && AccountRoutes.text(ev, "end_date") != null ? AccountRoutes.text(ev, "end_date") : date, time));
            }
            JsonElement custom = in.get("custom_recurring_event_attributes");
            if (custom != null && custom.isJsonObject()) {
                if (bool(custom.getAsJsonObject(), "_destroy")) ev.remove("custom_recurring_event");
                else {
                    JsonObject c = custom.getAsJsonObject().deepCopy();
                    c.remove("_destroy");
                    if (!c.has("id") || c.get("id").isJsonNull()) c.addProperty("id", newId(req));
                    ev.add("custom_recurring_event", c);
                }
            }
            ev.addProperty("business_account_id", businessId);
            if (old != null) req.store.put(EVENTS, ev);
            else {
                ev.add("joined_user_ids", new JsonArray());
                req.store.create(EVENTS, ev);
            }
        }
    }

    /** The time of an event as the app reads it back (yyyy-MM-dd'T'HH:mm:ss); the app sends "hh:mm a". */
    private static String isoTime(String date, String time) {
        try {
            Date t = new SimpleDateFormat("hh:mm a", Locale.US).parse(time);
            Date d = date == null ? new Date() : new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d) + "T" + new SimpleDateFormat("HH:mm:ss", Locale.US).format(t);
        } catch (ParseException e) {
            return time;
        }
    }

    // endregion

    // region categories of a business

    /** Adds a category (within the plan's count) or, with its id, edits one: subcategory and specialized categories. */
    private Object saveCategory(Req req) {
        JsonObject b = own(req, req.id(0));
        JsonObject body = req.json();
        if (!body.has("category") || !body.get("category").isJsonObject()) throw Reply.error(422, "category is missing");
        JsonObject in = body.getAsJsonObject("category");
        JsonArray categories = array(b, "categories");
        JsonObject category = byId(categories, in);
        if (category == null) {
            // the first category is always allowed (the free plan has a count of 0 and one category)
            if (categories.size() >= Math.max(1, limit(b, "categoriesCount"))) throw Reply.error(422, "You have added maximum categories allowed.");
            category = new JsonObject();
            category.addProperty("id", nextIn(categories));
            category.add("sub_categories", new JsonArray());
            categories.add(category);
        }
        if (in.get("cms_id") == null || in.get("cms_id").isJsonNull()) throw Reply.error(422, "Please select category");
        category.add("cms_id", in.get("cms_id"));
        JsonArray subs = array(category, "sub_categories");
        for (JsonElement se : array(in, "sub_categories_attributes")) {
            JsonObject subIn = se.getAsJsonObject();
            JsonObject sub = byId(subs, subIn);
            if (sub == null) {
                sub = new JsonObject();
                sub.addProperty("id", nextIn(subs));
                sub.add("specialized_categories", new JsonArray());
                subs.add(sub);
            }
            if (subIn.get("cms_id") == null || subIn.get("cms_id").isJsonNull()) throw Reply.error(422, "Please select subcategory");
            sub.add("cms_id", subIn.get("cms_id"));
            JsonArray specs = array(sub, "specialized_categories");
            for (JsonElement pe : array(subIn, "specialized_categories_attributes")) {
                JsonObject specIn = pe.getAsJsonObject();
                JsonObject spec = byId(specs, specIn);
                if (bool(specIn, "_destroy")) {
                    if (spec != null) specs.remove(spec);
                    continue;
                }
                if (specIn.get("cms_id") == null || specIn.get("cms_id").isJsonNull()) continue;
                if (spec == null) {
                    spec = new JsonObject();
                    spec.addProperty("id", nextIn(specs));
                    specs.add(spec);
                }
                spec.add("cms_id", specIn.get("cms_id"));
            }
        }
        req.store.put(BUSINESSES, b);
        return envelope(req, b);
    }

    private Object deleteCategory(Req req) {
        JsonObject b = own(req, req.id(0));
        JsonArray categories = array(b, "categories");
        JsonObject category = byId(categories, Reply.wrap("id", new JsonPrimitive(Long.parseLong(req.id(1)))));
        if (category == null) throw Reply.error(404, "Category not found");
        categories.remove(category);
        req.store.put(BUSINESSES, b);
        return done();
    }

    // endregion

    // region events

    /** An event as the app reads it: with its business, who attends, and (detail) the business's other events. */
    private JsonObject event(Req req, JsonObject stored, boolean detail) {
        JsonObject ev = attendance(req, stored);
        JsonObject b = req.store.get(BUSINESSES, AccountRoutes.text(stored, "business_account_id"));
        if (b != null) {
            JsonObject account = full(req, b);
            account.remove("events");
            ev.add("business_account", account);
            ev.add("logo_image", account.get("logoImage"));
            ev.add("categories", array(b, "categories"));
            if (!ev.has("latitude") || ev.get("latitude").isJsonNull()) {
                ev.add("latitude", b.get("latitude"));
                ev.add("longitude", b.get("longitude"));
            }
        }
        if (detail) {
            JsonArray upcoming = new JsonArray();
            String id = Store.idOf(stored);
            List<JsonObject> others = req.store.find(EVENTS, e -> !id.equals(Store.idOf(e))
                    && String.valueOf(AccountRoutes.text(stored, "business_account_id")).equals(AccountRoutes.text(e, "business_account_id")));
            others.sort(Comparator.comparing(e -> day(AccountRoutes.text(e, "start_date"))));
            for (JsonObject o : others) upcoming.add(event(req, o, false));
            ev.add("upcoming_events", upcoming);
        }
        return ev;
    }

    /** A stored event with who attends: whether the caller does, their number and the attendees. */
    private static JsonObject attendance(Req req, JsonObject stored) {
        JsonObject ev = stored.deepCopy();
        JsonArray joined = array(stored, "joined_user_ids");
        ev.remove("joined_user_ids");
        JsonObject user = req.user();
        ev.addProperty("is_joined", user != null && joined.contains(new JsonPrimitive(Store.idOf(user))));
        ev.addProperty("join_events_count", joined.size());
        JsonArray joins = new JsonArray();
        for (JsonElement u : joined) {
            JsonObject who = req.store.get("users", u.getAsString());
            if (who != null) joins.add(Reply.wrap("user", person(who)));
        }
        ev.add("join_events", joins);
        return ev;
    }

    /** join or remove the signed-in member's attendance. */
    private Object attend(Req req) {
        JsonObject user = member(req);
        JsonObject ev = stored(req, EVENTS, req.id(0), "Event not found");
        JsonArray joined = array(ev, "joined_user_ids");
        JsonPrimitive me = new JsonPrimitive(Store.idOf(user));
        switch (req.id(1)) {
            case "join":
                if (!joined.contains(me)) joined.add(me);
                break;
            case "remove":
                joined.remove(me);
                break;
            default:
                throw Reply.error(404, "Not found: " + req.id(1));
        }
        ev.add("joined_user_ids", joined);
        req.store.put(EVENTS, ev);
        JsonObject answer = done();
        answer.addProperty("join_events_count", joined.size());
        return answer;
    }

    // endregion

    // region reviews

    private Object review(Req req) {
        JsonObject user = member(req);
        JsonObject in = req.json().has("review") && req.json().get("review").isJsonObject() ? req.json().getAsJsonObject("review") : new JsonObject();
        String businessId = AccountRoutes.text(in, "reviewable_id");
        JsonObject b = stored(req, BUSINESSES, businessId, "Business not found");
        String me = Store.idOf(user);
        if (!req.store.find(REVIEWS, r -> businessId.equals(AccountRoutes.text(r, "reviewable_id")) && me.equals(AccountRoutes.text(r, "user_id"))).isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("message", "You have already reviewed this business.");
            return answer;
        }
        JsonObject review = new JsonObject();
        review.addProperty("reviewable_id", Long.parseLong(Store.idOf(b)));
        rate(review, in);
        review.addProperty("user_id", me);
        review.addProperty("created_at", STAMP.format(Instant.now()));
        review = req.store.create(REVIEWS, review);
        JsonObject answer = shown(req, review);
        answer.addProperty("success", true);
        return answer;
    }

    private Object editReview(Req req) {
        JsonObject review = ownReview(req);
        JsonObject in = req.json().has("review") && req.json().get("review").isJsonObject() ? req.json().getAsJsonObject("review") : new JsonObject();
        rate(review, in);
        req.store.put(REVIEWS, review);
        JsonObject answer = done();
        answer.add("review", shown(req, review));
        return answer;
    }

    private Object deleteReview(Req req) {
        JsonObject review = ownReview(req);
        req.store.delete(REVIEWS, Store.idOf(review));
        return done();
    }

    private static JsonObject ownReview(Req req) {
        JsonObject user = member(req);
        JsonObject review = stored(req, REVIEWS, req.id(0), "Review not found");
        if (!Store.idOf(user).equals(AccountRoutes.text(review, "user_id"))) throw Reply.error(403, "This is not your review.");
        return review;
    }

    private static void rate(JsonObject review, JsonObject in) {
        Long rating = number(AccountRoutes.text(in, "rating"));
        if (rating == null || rating < 1 || rating > 5) throw Reply.error(422, "A rating of 1 to 5 is needed");
        String comment = AccountRoutes.text(in, "comment");
        if (comment == null) throw Reply.error(422, "Please enter description");
        review.addProperty("rating", rating);
        review.addProperty("comment", comment);
    }

    private static JsonObject shown(Req req, JsonObject review) {
        JsonObject r = review.deepCopy();
        JsonObject who = req.store.get("users", AccountRoutes.text(review, "user_id"));
        if (who != null) r.add("created_by", person(who));
        return r;
    }

    // endregion

    // region answers

    /** {"business_account": ..., "reviews": [...newest first]} */
    private JsonObject envelope(Req req, JsonObject b) {
        JsonObject answer = Reply.wrap("business_account", full(req, b));
        JsonArray reviews = new JsonArray();
        List<JsonObject> found = req.store.find(REVIEWS, r -> Store.idOf(b).equals(AccountRoutes.text(r, "reviewable_id")));
        found.sort(Comparator.comparing((JsonObject r) -> AccountRoutes.text(r, "created_at")).reversed());
        for (JsonObject r : found) reviews.add(shown(req, r));
        answer.add("reviews", reviews);
        return answer;
    }

    /** A stored business as the app reads it: images ({} when none), deals, events, rating. */
    private JsonObject full(Req req, JsonObject stored) {
        JsonObject b = stored.deepCopy();
        String id = Store.idOf(stored);
        for (String f : new String[]{"logoImage", "vidoeCoverImage"}) if (!b.has(f) || !b.get(f).isJsonObject()) b.add(f, new JsonObject());
        for (String f : new String[]{"categories", "amenitiesIds", "coverImages", "deals"}) b.add(f, array(stored, f));
        if (!b.has("isBusinessSubmitted")) b.addProperty("isBusinessSubmitted", false);
        if (!b.has("is_approved")) b.addProperty("is_approved", false);
        JsonArray events = new JsonArray();
        List<JsonObject> own = req.store.find(EVENTS, e -> id.equals(AccountRoutes.text(e, "business_account_id")));
        own.sort(Comparator.comparing(e -> day(AccountRoutes.text(e, "start_date"))));
        for (JsonObject e : own) events.add(attendance(req, e));
        b.add("events", events);
        List<JsonObject> reviews = req.store.find(REVIEWS, r -> id.equals(AccountRoutes.text(r, "reviewable_id")));
        b.addProperty("reviews_count", reviews.size());
        if (!reviews.isEmpty()) {
            double sum = 0;
            for (JsonObject r : reviews) sum += r.get("rating").getAsDouble();
            b.addProperty("average_rating", sum / reviews.size());
        }
        return b;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.idOf(user));
        for (String f : new String[]{"uuid", "username", "first_name", "last_name", "avatar_thumb", "gender"}) {
            if (user.has(f)) p.add(f, user.get(f));
        }
        return p;
    }

    private static JsonObject done() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // endregion

    // region helpers

    /** The community the client names in X-Afty-Community (by id or uuid); 400/404 otherwise. */
    private static JsonObject community(Req req) {
        String id = req.header("X-Afty-Community");
        if (id == null) throw Reply.error(400, "X-Afty-Community is missing");
        JsonObject c = req.store.get("communities", id);
        if (c == null) c = req.store.first("communities", "uuid", id);
        if (c == null) throw Reply.error(404, "Community not found");
        return c;
    }

    /** The signed-in user (AUTHORIZATION_TOKEN), not a guest. */
    private static JsonObject member(Req req) {
        community(req);
        JsonObject user = req.requireUser();
        if (bool(user, Auth.GUEST)) throw Reply.error(403, "Please sign in or sign up to continue.");
        return user;
    }

    private static JsonObject stored(Req req, String collection, String id, String missing) {
        JsonObject o = id == null ? null : req.store.get(collection, id);
        if (o == null) throw Reply.error(404, missing);
        return o;
    }

    /** The plan's count for that field (no count: no limit). */
    private static long limit(JsonObject b, String field) {
        Long n = number(AccountRoutes.text(b, field));
        return n == null ? Long.MAX_VALUE : n;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The element of the list with the given object's id, or null (no id: null). */
    private static JsonObject byId(JsonArray list, JsonObject given) {
        String id = AccountRoutes.text(given, "id");
        if (id == null) return null;
        for (JsonElement e : list) {
            if (e.isJsonObject() && id.equals(AccountRoutes.text(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static long nextIn(JsonArray list) {
        long max = 0;
        for (JsonElement e : list) if (e.isJsonObject() && e.getAsJsonObject().has("id")) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    /** A new id for an image or a recurrence, unique on this server. */
    private static long newId(Req req) {
        return Long.parseLong(Store.idOf(req.store.create("rl_ids", new JsonObject())));
    }

    private static boolean bool(JsonObject o, String key) {
        String v = AccountRoutes.text(o, key);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    private static Long number(String s) {
        try {
            return s == null ? null : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double decimal(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** dd-MM-yyyy as yyyyMMdd, to sort events by date; undated last. */
    private static String day(String date) {
        if (date == null || date.length() != 10) return "99999999";
        return date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
    }

    // endregion
}
