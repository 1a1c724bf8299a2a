/*
 * Stand-in for the app's own back end (which can't be had): the commerce endpoints.
 * Subscriptions: the client's package plans ("package_plans") and package page labels
 * ("subscription_pages"), the users' subscriptions ("subscriptions": cancel, auto-renew, the
 * chosen Stripe metadata value) and coupons ("coupons"); discount codes ("discount_codes",
 * "digital_discount_codes" on "digital_products"), gift and redemption codes ("gift_codes",
 * "redemption_codes"). Merchandise ("merchandises": a product's variants and their stock and
 * per-user limits, and the concerts of a concert-ticket product), holds on merchandise and seats
 * ("merchandise_holds", "seat_holds"), the cart ("cart_items"), store draft orders
 * ("draft_orders"), video shout-out forms ("shout_outs"); the users' cards ("cards"); claims of
 * purchases made outside the app ("purchase_claims", kept and declined).
 * Every payment (subscriptions, products, tickets, digital purchases, donations) is declined, no
 * code is redeemed and no card is verified here: no payment service runs beside this server, and
 * no account turns VIP through it.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;
import static com.obvomex.server.Router.CMS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class CommerceRoutes implements Routes {

    private static final String DECLINED = "Your card was declined.";

    @Override
    public void install(Router r) {
        // subscriptions
        r.get(CMS + "v3/clients/%s/package_plans", req -> packagePlans(req, false));
        r.get(CMS + "v4/clients/%s/package_plans", req -> packagePlans(req, true));
        r.get(API + "v0/users/%s/get_subscriptions", this::subscriptions);
        r.post(API + "v2/packages/cancel", this::cancel);
        r.post(API + "v1/purchases/update_auto_renew", this::autoRenew);
        // a purchase made outside the app, sent with its order id: kept, but not verified here
        r.post(API + "v1/purchases", this::outsidePurchase);
        r.put(API + "v0/users/%s/update_stripe_meta_value", this::stripeMetaValue);
        r.post(API + "users/%s/get_subscription_status", this::subscriptionStatus);
        r.post(API + "v2/packages/check_discount_code", this::discountCode);
        r.post(API + "v3/digital_purchases/check_discount_code", this::digitalDiscountCode);
        r.post(API + "v2/packages/check_gift_code", req -> checkCode(req, "gift_codes", "gift_code"));
        r.post(API + "v2/packages/check_redemption_code", req -> checkCode(req, "redemption_codes", "redemption_code"));
        r.post(API + "v2/packages/gift_redeem", req -> refuseCode(req, "gift_codes", "gift_code"));
        r.post(API + "v2/packages/redemption_redeem", req -> refuseCode(req, "redemption_codes", "redemption_code"));
        r.put(API + "v2/packages/update_basic_details", this::basicDetails);
        r.put(API + "v1/users/update_basic_details", this::basicDetails);
        // payments: all declined
        for (String path : new String[]{"v2/packages/payment", "v2/packages/retail_payment", "v1/cards/payment",
                "v3/digital_purchases/payment", "v3/donations/payment"}) {
            r.post(API + path, this::decline);
        }
        // cards
        r.get(API + "cards", this::savedCard);
        r.post(API + "cards", req -> {
            req.requireUser();
            throw Reply.error(402, "The card could not be verified.");
        });
        r.delete(API + "cards/%s", this::deleteCard);
        // merchandise and tickets
        r.get(CMS + "v3/internal_merchandises/%s", this::merchandise);
        r.get(API + "merchandise_variants/available_variant", this::availableVariants);
        r.get(API + "merchandise_variants/out_of_stock", this::outOfStock);
        r.post(API + "merchandise_variants/block", this::blockMerchandise);
        r.delete(API + "merchandise_variants/%s", req -> release(req, "merchandise_holds", req.id(0)));
        r.post(API + "merchandise_variants/block_cart_items", this::blockCart);
        r.post(API + "merchandise_variants/destroy_multiple", this::releaseCart);
        r.get(API + "v2/concerts/available_ticket", this::availableTickets);
        r.post(API + "concerts/block_seats", this::blockSeats);
        r.delete(API + "concerts/%s", req -> release(req, "seat_holds", req.id(0)));
        r.post(API + "v3/cart_items", this::addToCart);
        r.get(API + "v3/cart_items", req -> Reply.wrap("cart_items", array(cart(req, req.requireUser()))));
        r.delete(API + "v3/cart_items/%s", this::removeCartItem);
        r.post(API + "v2/shopify_orders", this::draftOrder);
        r.patch(API + "v2/shopify_orders/%s", this::shippingLine);
        r.post(API + "v2/users/update_videoshoutout_details", this::shoutOut);
    }

    // ---------------------------------------------------------------- helpers

    private static String uid(JsonObject user) {
        return Store.idOf(user);
    }

    private static boolean owns(JsonObject o, JsonObject user) {
        return uid(user).equals(AccountRoutes.text(o, "user_id"));
    }

    private static int num(JsonObject o, String key, int otherwise) {
        String v = AccountRoutes.text(o, key);
        try {
            return v == null ? otherwise : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double dbl(String v, double otherwise) {
        try {
            return v == null ? otherwise : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** Ids posted as a JSON array, a repeated query key ("key[]") or one value. */
    private static List<String> ids(Req req, String key) {
        List<String> ids = new ArrayList<>(req.queryAll(key + "[]"));
        JsonElement e = req.json().get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) ids.add(id.isJsonObject() ? String.valueOf(Store.idOf(id.getAsJsonObject())) : id.getAsString());
        } else if (ids.isEmpty() && req.param(key) != null) {
            ids.add(req.param(key));
        }
        return ids;
    }

    private static Reply quantityError(int status, String message) {
        JsonObject body = (JsonObject) Reply.error(status, message).body;
        JsonArray list = new JsonArray();
        list.add(message);
        body.add("quantity", list);
        return Reply.json(status, body);
    }

    // ---------------------------------------------------------------- subscriptions

    private Object packagePlans(Req req, boolean detail) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
        JsonObject answer = detail && !req.store.list("subscription_pages").isEmpty()
                ? req.store.list("subscription_pages").get(0) : new JsonObject();
        answer.addProperty("show_change_subscription_level", true);
        answer.add("package_plans", array(req.store.list("package_plans")));
        return answer;
    }

    private static List<JsonObject> subscriptionsOf(Req req, JsonObject user) {
        return req.store.find("subscriptions", s -> owns(s, user));
    }

    /** The user's subscription that is running (active and not yet ended), or null. */
    private static JsonObject activeSubscription(Req req, JsonObject user) {
        for (JsonObject s : subscriptionsOf(req, user)) {
            if ("Active".equalsIgnoreCase(AccountRoutes.text(s, "package_type"))) return s;
        }
        return null;
    }

    private Object subscriptions(Req req) {
        JsonObject user = req.requireUser();
        if (!uid(user).equals(req.id(0))) throw Reply.error(403, "Not your account");
        List<JsonObject> subscriptions = subscriptionsOf(req, user);
        JsonObject answer = new JsonObject();
        JsonArray listed = new JsonArray();
        for (JsonObject s : subscriptions) {
            // every subscription carries its Stripe metadata object, empty when the plan has none
            JsonObject copy = s.deepCopy();
            if (!copy.has("stripe_metadata") || !copy.get("stripe_metadata").isJsonObject()) copy.add("stripe_metadata", new JsonObject());
            listed.add(copy);
        }
        answer.add("subscriptions", listed);
        JsonObject active = activeSubscription(req, user);
        answer.addProperty("auto_renew", active != null && flag(active, "auto_renew"));
        answer.addProperty("devicetype", subscriptions.isEmpty() ? "Android" : AccountRoutes.text(subscriptions.get(0), "device_type"));
        answer.add("coupons", array(req.store.list("coupons")));
        for (JsonObject page : req.store.list("subscription_pages")) {
            for (String key : new String[]{"presales_hide_text", "presales_hide_for_trial_users", "merchandise_hide_for_trial_users",
                    "merchandise_hide_text", "change_my_plan_url", "change_my_plan_url_embedded"}) {
                if (page.has(key)) answer.add(key, page.get(key));
            }
        }
        return answer;
    }

    /** Stops the running subscription from renewing; access lasts until its end date. */
    private Object cancel(Req req) {
        JsonObject user = req.requireUser();
        JsonObject active = activeSubscription(req, user);
        if (active == null) throw Reply.error(404, "No active subscription");
        if (flag(active, "created_by_admin")) throw Reply.error(422, "This subscription can't be cancelled here");
        if (flag(active, "is_canceled")) throw Reply.error(422, "This subscription is already cancelled");
        JsonObject change = new JsonObject();
        change.addProperty("is_canceled", true);
        change.addProperty("auto_renew", false);
        req.store.update("subscriptions", Store.idOf(active), change);
        JsonObject answer = new JsonObject();
        answer.addProperty("_obvomex_vip", flag(user, "is_obvomex_vip"));
        answer.addProperty("trial_subscription", flag(active, "is_in_trial"));
        return answer;
    }

    /** Turns auto-renew of the running web subscription on or off: not for admin-made, trial or fixed-period ones. */
    private Object autoRenew(Req req) {
        JsonObject user = req.requireUser();
        JsonObject active = activeSubscription(req, user);
        if (active == null) throw Reply.error(404, "No active subscription");
        if (!"web".equalsIgnoreCase(AccountRoutes.text(active, "device_type")) || flag(active, "created_by_admin")
                || flag(active, "is_in_trial") || "Fixed Period".equalsIgnoreCase(AccountRoutes.text(active, "type"))) {
            throw Reply.error(422, "Auto-renew can't be changed for this subscription");
        }
        JsonObject change = new JsonObject();
        change.addProperty("auto_renew", !flag(active, "auto_renew"));
        return req.store.update("subscriptions", Store.idOf(active), change);
    }

    private Object stripeMetaValue(Req req) {
        JsonObject user = req.requireUser();
        JsonObject subscription = req.store.get("subscriptions", req.param("subscription_id"));
        if (subscription == null || !owns(subscription, user)) throw Reply.error(400, "Invalid subscription id");
        JsonObject meta = subscription.has("stripe_metadata") && subscription.get("stripe_metadata").isJsonObject()
                ? subscription.getAsJsonObject("stripe_metadata") : new JsonObject();
        meta.addProperty("selected_value", req.param("value"));
        JsonObject change = new JsonObject();
        change.add("stripe_metadata", meta);
        return req.store.update("subscriptions", Store.idOf(subscription), change);
    }

    private Object subscriptionStatus(Req req) {
        JsonObject user = req.requireUser();
        JsonObject answer = new JsonObject();
        answer.addProperty("_obvomex_vip", flag(user, "is_obvomex_vip"));
        return answer;
    }

    private static final String[] PERIOD_AMOUNTS = {"monthly_amount", "annually_amount", "season_pass_amount", "fixed_period_amount"};

    /** The plan's price for a period less the code's percentage; the code may be tied to one plan. */
    private Object discountCode(Req req) {
        req.requireUser();
        JsonObject code = req.store.first("discount_codes", "code", String.valueOf(req.param("discount_code")).trim());
        JsonObject plan = req.store.get("package_plans", req.param("package_id"));
        int type = (int) dbl(req.param("package_type"), -1);
        if (code == null || plan == null || type < 0 || type > 3
                || (code.has("package_id") && !AccountRoutes.text(code, "package_id").equals(Store.idOf(plan)))) {
            throw Reply.error(422, "This discount code is not valid.");
        }
        double price = dbl(AccountRoutes.text(plan, PERIOD_AMOUNTS[type]), 0);
        return effectivePrice(price, code);
    }

    private Object digitalDiscountCode(Req req) {
        req.requireUser();
        JsonObject code = req.store.first("digital_discount_codes", "code", String.valueOf(req.param("discount_code")).trim());
        JsonObject product = req.store.first("digital_products", "web_product_id", String.valueOf(req.param("purchase_id")));
        if (code == null || product == null || (code.has("web_product_id")
                && !AccountRoutes.text(code, "web_product_id").equals(AccountRoutes.text(product, "web_product_id")))) {
            throw Reply.error(422, "This discount code is not valid.");
        }
        return effectivePrice(dbl(AccountRoutes.text(product, "cost"), 0), code);
    }

    private static JsonObject effectivePrice(double price, JsonObject code) {
        double percent = dbl(AccountRoutes.text(code, "percent_off"), 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("effective_price", Math.round(price * (100 - percent)) / 100.0);
        answer.addProperty("message", "Discount code applied");
        return answer;
    }

    /** A gift or redemption code the server holds and that is not yet used: the plan and period it is for. */
    private Object checkCode(Req req, String collection, String key) {
        req.requireUser();
        JsonObject code = req.store.first(collection, "code", String.valueOf(req.param(key)).trim());
        if (code == null || flag(code, "redeemed")) throw Reply.error(422, "This code is not valid.");
        JsonObject answer = new JsonObject();
        answer.addProperty("package_id", num(code, "package_id", 0));
        answer.addProperty("package_type", num(code, "package_type", 0));
        return answer;
    }

    /** Redeeming a code grants a subscription, a payment this server can't take: refused. */
    private Object refuseCode(Req req, String collection, String key) {
        checkCode(req, collection, key);
        throw Reply.error(402, "This code could not be redeemed.");
    }

    /** The buyer's name, phone and address (and a merchandise size) kept on the user. */
    private Object basicDetails(Req req) {
        JsonObject user = req.requireUser();
        JsonObject fields = req.json();
        if (fields.has("user_detail") && fields.get("user_detail").isJsonObject()) fields = fields.getAsJsonObject("user_detail");
        JsonObject change = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "gender", "mobile_number", "address", "city", "state", "country",
                "zipcode", "zip_code", "size"}) {
            if (fields.has(key) && fields.get(key).isJsonPrimitive()) change.add(key, fields.get(key));
        }
        req.store.update("users", uid(user), change);
        return new JsonObject();
    }

    /** Keeps the user's claim of an outside purchase ("purchase_claims"); no store verifies it here, so it is declined. */
    private Object outsidePurchase(Req req) {
        JsonObject claim = req.json().deepCopy();
        claim.addProperty("user_id", Store.idOf(req.requireUser()));
        req.store.create("purchase_claims", claim);
        throw Reply.error(402, "The purchase could not be verified.");
    }

    private Object decline(Req req) {
        req.requireUser();
        throw Reply.error(402, DECLINED);
    }

    // ---------------------------------------------------------------- cards

    private Object savedCard(Req req) {
        JsonObject user = req.requireUser();
        List<JsonObject> cards = req.store.find("cards", c -> owns(c, user));
        JsonObject answer = new JsonObject();
        if (!cards.isEmpty()) answer.add("card", cards.get(cards.size() - 1));
        return answer;
    }

    private Object deleteCard(Req req) {
        JsonObject user = req.requireUser();
        JsonObject card = req.store.get("cards", req.id(0));
        if (card == null || !owns(card, user)) throw Reply.error(404, "No such card");
        req.store.delete("cards", req.id(0));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- merchandise and tickets

    /** A product (variants, concerts) without its stock figures, which stay on the server. */
    private Object merchandise(Req req) {
        if (Auth.oauthOf(req) == null) throw Reply.error(401, "invalid_token");
        JsonObject product = req.store.get("merchandises", req.id(0));
        if (product == null) throw Reply.error(404, "No such product");
        List<JsonElement> items = new ArrayList<>();
        if (product.has("product_detail_with_variant") && product.getAsJsonObject("product_detail_with_variant").has("variant_combinations")) {
            product.getAsJsonObject("product_detail_with_variant").getAsJsonArray("variant_combinations").forEach(items::add);
        }
        if (product.has("concerts")) product.getAsJsonArray("concerts").forEach(items::add);
        for (JsonElement item : items) {
            item.getAsJsonObject().remove("stock");
            item.getAsJsonObject().remove("limit_per_user");
        }
        return product;
    }

    /** A variant combination and its product: {product, combination}, or null. */
    private static JsonObject[] combination(Req req, String id) {
        for (JsonObject product : req.store.list("merchandises")) {
            JsonObject detail = product.getAsJsonObject("product_detail_with_variant");
            if (detail == null || !detail.has("variant_combinations")) continue;
            for (JsonElement c : detail.getAsJsonArray("variant_combinations")) {
                if (id.equals(Store.idOf(c.getAsJsonObject()))) return new JsonObject[]{product, c.getAsJsonObject()};
            }
        }
        return null;
    }

    /** How many of a combination are held or in carts: in all, and by this user. */
    private static int[] taken(Req req, String combinationId, JsonObject user) {
        int all = 0, mine = 0;
        for (JsonObject hold : req.store.find("merchandise_holds", h -> combinationId.equals(AccountRoutes.text(h, "combination_id")))) {
            all += num(hold, "quantity", 0);
            if (owns(hold, user)) mine += num(hold, "quantity", 0);
        }
        return new int[]{all, mine};
    }

    private static int[] remaining(Req req, JsonObject combination, JsonObject user) {
        int[] taken = taken(req, Store.idOf(combination), user);
        int stock = Math.max(0, num(combination, "stock", 0) - taken[0]);
        int perUser = Math.max(0, num(combination, "limit_per_user", Integer.MAX_VALUE) - taken[1]);
        return new int[]{stock, Math.min(stock, perUser)};
    }

    private Object availableVariants(Req req) {
        JsonObject user = req.requireUser();
        JsonArray info = new JsonArray();
        for (String id : ids(req, "variant_ids")) {
            JsonObject[] found = combination(req, id);
            if (found == null) continue;
            int[] left = remaining(req, found[1], user);
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(id));
            o.addProperty("total_remaining_inventory", left[0]);
            o.addProperty("remaining_combination_per_user", left[1]);
            info.add(o);
        }
        return Reply.wrap("combination_info", info);
    }

    /** Each asked product with variants, out of stock when none of its combinations has any left: a bare array. */
    private Object outOfStock(Req req) {
        JsonObject user = req.requireUser();
        JsonArray answer = new JsonArray();
        for (String id : ids(req, "product_ids")) {
            JsonObject product = req.store.get("merchandises", id);
            if (product == null || !product.has("product_detail_with_variant")) continue;
            boolean out = true;
            for (JsonElement c : product.getAsJsonObject("product_detail_with_variant").getAsJsonArray("variant_combinations")) {
                out &= remaining(req, c.getAsJsonObject(), user)[0] == 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("product_id", Long.parseLong(id));
            o.addProperty("out_of_stock", out);
            answer.add(o);
        }
        return answer;
    }

    /** Holds a quantity of a combination for the user's checkout, within the stock and the user's limit. */
    private JsonObject hold(Req req, JsonObject user, String combinationId, int quantity, String cartItemId) {
        JsonObject[] found = combination(req, combinationId);
        if (found == null) throw Reply.error(404, "No such item");
        if (quantity < 1) throw quantityError(422, "Choose a quantity");
        int[] left = remaining(req, found[1], user);
        if (quantity > left[0]) throw quantityError(422, left[0] == 0 ? "Out of stock" : "Only " + left[0] + " left");
        if (quantity > left[1]) throw quantityError(422, "You can buy at most " + left[1] + " more");
        JsonObject hold = new JsonObject();
        hold.addProperty("user_id", uid(user));
        hold.addProperty("combination_id", combinationId);
        hold.addProperty("quantity", quantity);
        if (cartItemId != null) hold.addProperty("cart_item_id", cartItemId);
        return req.store.create("merchandise_holds", hold);
    }

    private Object blockMerchandise(Req req) {
        JsonObject user = req.requireUser();
        synchronized (CommerceRoutes.class) {
            JsonObject hold = hold(req, user, String.valueOf(req.param("concert_id")), (int) dbl(req.param("ticket_count"), 0), null);
            JsonObject answer = new JsonObject();
            answer.addProperty("purchase_id", Integer.parseInt(Store.idOf(hold)));
            return answer;
        }
    }

    private Object release(Req req, String collection, String id) {
        JsonObject user = req.requireUser();
        JsonObject hold = req.store.get(collection, id);
        if (hold == null || !owns(hold, user)) throw Reply.error(404, "Nothing held");
        req.store.delete(collection, id);
        return new JsonObject();
    }

    /** Holds every line of the user's cart, or none when one can't be held. */
    private Object blockCart(Req req) {
        JsonObject user = req.requireUser();
        synchronized (CommerceRoutes.class) {
            List<JsonObject> lines = cart(req, user);
            if (lines.isEmpty()) throw Reply.error(422, "Your cart is empty");
            List<JsonObject> holds = new ArrayList<>();
            try {
                for (JsonObject line : lines) {
                    holds.add(hold(req, user, AccountRoutes.text(line, "merchandise_variant_id"), num(line, "quantity", 0), Store.idOf(line)));
                }
            } catch (Reply refused) {
                for (JsonObject h : holds) req.store.delete("merchandise_holds", Store.idOf(h));
                throw refused;
            }
            JsonArray held = new JsonArray(), locks = new JsonArray();
            double total = 0;
            int count = 0;
            for (int i = 0; i < holds.size(); i++) {
                JsonObject line = lines.get(i);
                JsonObject seat = new JsonObject();
                seat.addProperty("purchase_id", Integer.parseInt(Store.idOf(holds.get(i))));
                seat.addProperty("cart_item_id", Integer.parseInt(Store.idOf(line)));
                held.add(seat);
                JsonObject lock = new JsonObject();
                lock.addProperty("id", Integer.parseInt(Store.idOf(holds.get(i))));
                lock.addProperty("is_gifted", flag(line, "is_gifted"));
                lock.addProperty("gift_msg", AccountRoutes.text(line, "gift_msg"));
                locks.add(lock);
                count += num(line, "quantity", 0);
                total += num(line, "quantity", 0) * dbl(AccountRoutes.text(line.getAsJsonObject("merchandise"), "price"), 0);
            }
            JsonObject answer = new JsonObject();
            answer.add("wrap_array", held);
            answer.add("sale_lock_id", locks);
            answer.addProperty("total_price", total);
            answer.addProperty("total_quantity", count);
            return answer;
        }
    }

    private Object releaseCart(Req req) {
        JsonObject user = req.requireUser();
        for (String id : ids(req, "purchases")) {
            JsonObject hold = req.store.get("merchandise_holds", id);
            if (hold != null && owns(hold, user)) req.store.delete("merchandise_holds", id);
        }
        return new JsonObject();
    }

    /** A concert of a concert-ticket product, or null. */
    private static JsonObject concert(Req req, String id) {
        for (JsonObject product : req.store.list("merchandises")) {
            if (!product.has("concerts")) continue;
            for (JsonElement c : product.getAsJsonArray("concerts")) {
                if (id.equals(Store.idOf(c.getAsJsonObject()))) return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static int[] ticketsLeft(Req req, JsonObject concert, JsonObject user) {
        int all = 0, mine = 0;
        String id = Store.idOf(concert);
        for (JsonObject hold : req.store.find("seat_holds", h -> id.equals(AccountRoutes.text(h, "concert_id")))) {
            all += num(hold, "ticket_count", 0);
            if (owns(hold, user)) mine += num(hold, "ticket_count", 0);
        }
        int total = Math.max(0, num(concert, "total_ticket", 0) - all);
        return new int[]{total, Math.min(total, Math.max(0, num(concert, "limit_per_user", Integer.MAX_VALUE) - mine))};
    }

    private Object availableTickets(Req req) {
        JsonObject user = req.requireUser();
        JsonObject availability = new JsonObject();
        for (String id : ids(req, "concert_ids")) {
            JsonObject concert = concert(req, id);
            if (concert == null) continue;
            int[] left = ticketsLeft(req, concert, user);
            JsonObject o = new JsonObject();
            o.addProperty("total_remaining_tickets", left[0]);
            o.addProperty("remaining_ticket_per_user", left[1]);
            availability.add(id, o);
        }
        return Reply.wrap("availability", availability);
    }

    /** Holds seats of a concert on sale, within the seats left and the user's ticket limit. */
    private Object blockSeats(Req req) {
        JsonObject user = req.requireUser();
        synchronized (CommerceRoutes.class) {
            JsonObject concert = concert(req, String.valueOf(req.param("concert_id")));
            if (concert == null) throw Reply.error(404, "No such concert");
            if (concert.has("sale_started") && !flag(concert, "sale_started")) throw Reply.error(422, "Sales have not begun");
            int count = (int) dbl(req.param("ticket_count"), 0);
            int[] left = ticketsLeft(req, concert, user);
            if (count < 1) throw Reply.error(422, "Choose a number of tickets");
            if (count > left[0]) throw Reply.error(422, left[0] == 0 ? "Sold out" : "Only " + left[0] + " tickets left");
            if (count > left[1]) throw Reply.error(422, "You can buy at most " + left[1] + " more tickets");
            JsonObject hold = new JsonObject();
            hold.addProperty("user_id", uid(user));
            hold.addProperty("concert_id", Store.idOf(concert));
            hold.addProperty("ticket_count", count);
            hold = req.store.create("seat_holds", hold);
            JsonObject answer = new JsonObject();
            answer.addProperty("seat_id", Integer.parseInt(Store.idOf(hold)));
            return answer;
        }
    }

    private static List<JsonObject> cart(Req req, JsonObject user) {
        return req.store.find("cart_items", c -> owns(c, user));
    }

    /** Adds a variant to the cart or changes its line ("increment", "decrement"), within the stock and the user's limit. */
    private Object addToCart(Req req) {
        JsonObject user = req.requireUser();
        synchronized (CommerceRoutes.class) {
            String variant = String.valueOf(req.param("product_variant"));
            JsonObject[] found = combination(req, variant);
            if (found == null) throw Reply.error(404, "No such item");
            if ("true".equalsIgnoreCase(req.param("clear_cart"))) {
                for (JsonObject line : cart(req, user)) req.store.delete("cart_items", Store.idOf(line));
            }
            JsonObject line = null;
            for (JsonObject l : cart(req, user)) {
                if (variant.equals(AccountRoutes.text(l, "merchandise_variant_id"))) line = l;
            }
            String operation = req.param("quantity_operation");
            int quantity = line == null ? 0 : num(line, "quantity", 0);
            if ("increment".equalsIgnoreCase(operation)) quantity++;
            else if ("decrement".equalsIgnoreCase(operation)) quantity--;
            else quantity = (int) dbl(req.param("quantity"), 0) + quantity;
            int[] left = remaining(req, found[1], user);
            if (quantity < 1) throw quantityError(422, "Choose a quantity");
            if (quantity > left[0]) throw quantityError(422, left[0] == 0 ? "Out of stock" : "Only " + left[0] + " left");
            if (quantity > left[1]) throw quantityError(422, "You can buy at most " + left[1] + " more");
            if (line == null) {
                line = new JsonObject();
                line.addProperty("user_id", uid(user));
                line.addProperty("merchandise_variant_id", Integer.parseInt(variant));
                JsonObject merchandise = new JsonObject();
                JsonObject detail = found[0].getAsJsonObject("product_detail_with_variant");
                merchandise.addProperty("title", AccountRoutes.text(detail, "title"));
                merchandise.add("price", found[1].get("price"));
                if (found[1].has("images") && found[1].getAsJsonArray("images").size() > 0) {
                    JsonObject image = new JsonObject();
                    image.addProperty("small", AccountRoutes.text(found[1].getAsJsonArray("images").get(0).getAsJsonObject(), "thumb", "large"));
                    merchandise.add("image", image);
                }
                line.add("merchandise", merchandise);
            }
            line.addProperty("quantity", quantity);
            if (operation == null || operation.isEmpty()) {
                line.addProperty("is_gifted", "true".equalsIgnoreCase(req.param("is_gifted")));
                line.addProperty("gift_msg", req.param("gift_msg"));
            }
            line = Store.idOf(line) == null ? req.store.create("cart_items", line) : req.store.put("cart_items", line);
            int count = 0;
            for (JsonObject l : cart(req, user)) count += num(l, "quantity", 0);
            line.addProperty("cart_count", count);
            return line;
        }
    }

    private Object removeCartItem(Req req) {
        JsonObject user = req.requireUser();
        JsonObject line = req.store.get("cart_items", req.id(0));
        if (line == null || !owns(line, user)) throw Reply.error(404, "No such cart item");
        req.store.delete("cart_items", req.id(0));
        return new JsonObject();
    }

    /** A store draft order for the held items and the buyer's address (the order is paid for later). */
    private Object draftOrder(Req req) {
        JsonObject user = req.requireUser();
        JsonObject order = new JsonObject();
        order.addProperty("user_id", uid(user));
        order.addProperty("sale_lock_id", req.param("sale_lock_id"));
        if (req.json().has("buyer_info")) order.add("buyer_info", req.json().get("buyer_info"));
        order = req.store.create("draft_orders", order);
        return Reply.wrap("draft_order", order);
    }

    private Object shippingLine(Req req) {
        JsonObject user = req.requireUser();
        JsonObject order = req.store.get("draft_orders", req.id(0));
        if (order == null || !owns(order, user)) throw Reply.error(404, "No such order");
        JsonObject change = new JsonObject();
        change.addProperty("shipping_handle", req.param("handle"));
        return Reply.wrap("draft_order", req.store.update("draft_orders", req.id(0), change));
    }

    private Object shoutOut(Req req) {
        JsonObject user = req.requireUser();
        JsonObject form = new JsonObject();
        form.addProperty("user_id", uid(user));
        form.addProperty("merchandise_id", req.param("merchandise_id"));
        if (req.json().has("shout_out_details")) form.add("shout_out_details", req.json().get("shout_out_details"));
        return req.store.create("shout_outs", form);
    }
}
