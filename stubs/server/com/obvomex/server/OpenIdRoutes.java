/*
 * Stand-in for the OpenID provider (outside the app, which can't be had) and for the back end's
 * sign-in with it. openid/authorize shows a sign-in page; posting a user's name and password that
 * the store knows sends the browser back to the app's redirect URI with a one-time code (kept in
 * "openid_codes"), a wrong one shows the page again with the provider's message. The back end's
 * users/login_by_openid takes that code ("authorization_code") once and signs its user in.
 */
package com.obvomex.server;

import static com.obvomex.server.Router.API;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.UUID;

public final class OpenIdRoutes implements Routes {

    static final String PROVIDER = "openid/";

    @Override
    public void install(Router r) {
        r.get(PROVIDER + "authorize", req -> form(req, null));
        r.post(PROVIDER + "authorize", this::signIn);
        r.post(API + "users/login_by_openid", this::login);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Object form(Req req, String error) {
        StringBuilder page = new StringBuilder("<html><body><h3>Sign in</h3>");
        if (error != null) page.append("<p id=\"error\">").append(esc(error)).append("</p>");
        page.append("<form method=\"post\" action=\"authorize\">");
        for (String key : new String[]{"client_id", "redirect_uri", "state", "response_type", "scope"}) {
            page.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(esc(req.param(key))).append("\"/>");
        }
        page.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/><button type=\"submit\">Sign in</button></form></body></html>");
        return Reply.page(error == null ? 200 : 401, page.toString());
    }

    private static boolean passwordMatches(Req req, JsonObject user, String password) throws Exception {
        JsonObject credential = req.store.get("credentials", Store.idOf(user));
        if (credential == null || password == null) return false;
        String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest((credential.get("salt").getAsString() + password).getBytes(StandardCharsets.UTF_8)));
        return digest.equals(credential.get("digest").getAsString());
    }

    private Object signIn(Req req) throws Exception {
        // This stub sends the browser to whatever redirect_uri is posted and never checks
        // client_id, unlike an OpenID Connect provider, which redirects only to a URI registered
        // for a known client.
        String redirect = req.param("redirect_uri");
        if (redirect == null) throw Reply.error(400, "redirect_uri missing");
        JsonObject user = AccountRoutes.findByLogin(req.store, req.param("username"));
        if (user == null || !passwordMatches(req, user, req.param("password"))) return form(req, "Invalid username or password.");
        JsonObject code = new JsonObject();
        code.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        code.addProperty("user_id", Store.idOf(user));
        code.addProperty("client_id", req.param("client_id"));
        code.addProperty("issued_at", Instant.now().toString());
        req.store.create("openid_codes", code);
        String back = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + Store.idOf(code)
                + (req.param("state") == null ? "" : "&state=" + URLEncoder.encode(req.param("state"), StandardCharsets.UTF_8));
        return Reply.page(200, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + esc(back) + "\"/></head><body></body></html>");
    }

    private Object login(Req req) {
        String codeId = req.param("authorization_code");
        // The stored issued_at is never checked here, so a code stays valid until it is used,
        // unlike an OpenID provider's authorization codes, which expire shortly after issue.
        JsonObject code = codeId == null ? null : req.store.get("openid_codes", codeId);
        if (code == null) throw Reply.error(401, "Invalid authorization code.");
        req.store.delete("openid_codes", codeId);
        JsonObject user = req.store.get("users", code.get("user_id").getAsString());
        if (user == null) throw Reply.error(401, "Invalid authorization code.");
        JsonObject answer = user.deepCopy();
        answer.addProperty(Auth.TOKEN, Auth.issueToken(req, user));
        return answer;
    }
}
