/*
 * Stand-in for the app's own back end (which can't be had): the forgot-password pages the app opens
 * in its web view (the client's forgot_password_url). users/password/new asks for the e-mail; its
 * post keeps a reset token for that user ("password_resets", the mail the user is owed) and says so;
 * users/password/edit?reset_password_token= (the mail's link) asks for the new password, and its
 * post sets it (the "credentials" of AccountRoutes: a salted SHA-256 digest) and uses up the token.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HexFormat;
import java.util.UUID;

public final class PasswordResetRoutes implements Routes {

    @Override
    public void install(Router r) {
        r.get(API + "users/password/new", req -> page("Forgot password",
                "<form method=\"post\" action=\"../password\"><input name=\"email\" type=\"email\"/><button type=\"submit\">Send reset link</button></form>"));
        r.post(API + "users/password", this::requestReset);
        r.get(API + "users/password/edit", this::editForm);
        r.post(API + "users/password/update", this::reset);
    }

    static Object page(String title, String body) {
        return Reply.page(200, "<html><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private Object requestReset(Req req) {
        JsonObject user = AccountRoutes.findByLogin(req.store, req.param("email"));
        if (user != null) {
            JsonObject reset = new JsonObject();
            reset.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            reset.addProperty("user_id", Store.idOf(user));
            reset.addProperty("created_at", Instant.now().toString());
            req.store.create("password_resets", reset);
        }
        // the same answer whether or not the address is known
        return page("Check your inbox", "<p>If " + esc(req.param("email")) + " belongs to an account, a link to choose a new password is on its way.</p>");
    }

    private Object editForm(Req req) {
        String token = req.param("reset_password_token");
        if (token == null || req.store.get("password_resets", token) == null) return page("Link expired", "<p>This link is no longer valid.</p>");
        return page("Choose a new password", "<form method=\"post\" action=\"update\"><input type=\"hidden\" name=\"reset_password_token\" value=\"" + esc(token)
                + "\"/><input name=\"password\" type=\"password\"/><input name=\"password_confirmation\" type=\"password\"/><button type=\"submit\">Save</button></form>");
    }

    private Object reset(Req req) throws Exception {
        String token = req.param("reset_password_token");
        JsonObject reset = token == null ? null : req.store.get("password_resets", token);
        if (reset == null) throw Reply.error(422, "Reset password token is invalid");
        String password = req.param("password");
        if (password == null || password.length() < 6) throw Reply.error(422, "Password is too short (minimum is 6 characters)");
        if (!password.equals(req.param("password_confirmation"))) throw Reply.error(422, "Password confirmation doesn't match Password");
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltHex = HexFormat.of().formatHex(salt);
        JsonObject credential = new JsonObject();
        credential.addProperty("id", reset.get("user_id").getAsString());
        credential.addProperty("salt", saltHex);
        credential.addProperty("digest", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest((saltHex + password).getBytes(StandardCharsets.UTF_8))));
        req.store.put("credentials", credential);
        req.store.delete("password_resets", token);
        return page("Password changed", "<p>Your password was changed. Sign in with it in the app.</p>");
    }
}
