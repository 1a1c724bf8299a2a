/*
 * Calls RestContext directly and through its async wrappers against StandInServer, then checks the
 * parsed Response and, where useful, the server Store. The static block starts the server once,
 * when the class loads and before any test runs. await idles for up to 20 seconds until a callback
 * fills the reference. register is a synchronous helper for setting up accounts; its Response JSON
 * carries the new user's id and authentication token.
 */
package com.obvomex.ObvoMex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RestContext's calls through the API clients, Volley and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RestContextTest {

    static {
        StandInServer.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static Response await(AtomicReference<Response> result) {
        // Returns whatever the reference holds when the wait ends, which is null if no callback
        // ran within 20000 ms.
        StandInServer.idleUntil(() -> result.get() != null, 20000);
        return result.get();
    }

    /**
     * The name serves as username, email prefix and password suffix, so each test picks its own
     * names.
     */
    private Response register(String name) {
        RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
        builder.setUsername(context, name);
        builder.setEmail(context, name + "@example.com");
        builder.setPassword(context, "secret-" + name);
        return RestContext.registerUser(builder.build());
    }

    /** A registration goes out, is parsed as MainUser and reaches the listener on the main thread. */
    @Test
    public void registrationReachesTheListenerOnTheMainThread() {
        RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
        builder.setUsername(context, "ann");
        builder.setEmail(context, "ann@example.com");
        builder.setPassword(context, "secret-ann");
        AtomicReference<Response> result = new AtomicReference<>();
        AtomicBoolean onMainThread = new AtomicBoolean();
        RestContext.registerUserAsync(context, builder, response -> {
            // Records which looper ran the callback; it is checked only after the wait.
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(response);
        });

        Response response = await(result);
        assertTrue(onMainThread.get());
        assertTrue(response.isSuccess());
        assertTrue(response instanceof MainUser);
        assertEquals("ann", response.getResponse().optString("username"));
        // The new user is also stored on the server under that username.
        assertNotNull(Store.get().first("users", "username", "ann"));
    }

    /** A refused login comes back as an error with the server's status and message. */
    @Test
    public void refusedLoginArrivesAsAnError() {
        register("bea");
        RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
        builder.setUsernameLogin(context, "bea");
        builder.setPasswordLogin(context, "wrong-password");
        AtomicReference<Response> result = new AtomicReference<>();
        // loginUserAsync takes the built request, while registerUserAsync above takes the builder.
        RestContext.loginUserAsync(context, builder.build(), result::set);

        Response response = await(result);
        assertFalse(response.isSuccess());
        // The 401 status and the message text come from the server's refusal.
        assertEquals(401, response.getRestError().getErrorCode());
        assertTrue(response.getRestError().getErrorMsg().contains("Invalid username or password"));
    }

    /** unFollowUser undoes a follow (it sent a follow before). */
    @Test
    public void unFollowUserUnfollows() {
        Response follower = register("rccid");
        String followed = register("rcdan").getResponse().optString("id");
        // followUser and unFollowUser take only the followed id, so the follower is the owner of
        // the access token saved to SharedPref first.
        SharedPref.getInstance(context).setAccessToken(follower.getResponse().optString("authentication_token"));
        String followerId = follower.getResponse().optString("id");

        assertTrue(RestContext.followUser(followed).isSuccess());
        // Follows are keyed followerId_followedId; for example, ids "a" and "b" give "a_b".
        assertNotNull(Store.get().get("follows", followerId + "_" + followed));
        assertTrue(RestContext.unFollowUser(followed).isSuccess());
        assertNull(Store.get().get("follows", followerId + "_" + followed));
    }

    /** A first page of extras the device may not show leads to the extras' next page. */
    @Test
    public void hiddenExtrasPageLeadsToTheNextExtrasPage() {
        // Eleven extras for season 7, extra10 to extra20; only the last one (i == 10, extra20)
        // allows android, so it is the only card the device may show.
        for (int i = 0; i < 11; i++) {
            JsonObject extra = new JsonObject();
            extra.addProperty("id", "extra" + (10 + i));
            extra.addProperty("season_id", "7");
            JsonObject device = new JsonObject();
            device.addProperty("android", i == 10);
            extra.add("device", device);
            Store.get().put("season_extras", extra);
        }
        // Uses the OAuth manager's current access token, not a signed-in user's.
        String token = ObvoMexOAuthManager.getAccessToken().getAccessToken();

        Response response = RestContext.getSeasonExtrasWithFilter(token, "7", "1", null, null, null, null, context);
        assertTrue(response.isSuccess());
        // extra20 being the first card shows that the hidden extras were passed over and the next
        // page was fetched.
        assertEquals("extra20", ((NewsFeedResponse) response).getCards().get(0).getId());
    }
}
