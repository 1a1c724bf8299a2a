/*
 * Parses a login answer through the parser that RequestType.UserLogin carries, with no network,
 * and checks that the resulting Response is a successful MainUser whose id, token, guest, VIP and
 * email-verified fields come from the JSON.
 */
package com.obvomex.ObvoMex.api.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.api.client.RequestType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working org.json, which a plain JVM test of Android code lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainUserParserTest {

    /** A login answer parsed by the login request's own parser gives the signed-in user. */
    @Test
    public void loginAnswerBecomesTheMainUser() throws Exception {
        JSONObject answer = new JSONObject("{\"_id\":\"u1\",\"username\":\"fan\",\"authentication_token\":\"t0k\","
                + "\"is_guest\":false,\"is_obvomex_vip\":true,\"email_verified\":true}");

        // The request type is passed both as the owner of the parser and as its first argument;
        // the third argument is null.
        Response response = RequestType.UserLogin.parsingModule.parse(RequestType.UserLogin, answer, null);

        assertTrue(response.isSuccess());
        // The login parser's result is expected to be a MainUser, so the cast holds when parsing
        // succeeds.
        MainUser user = (MainUser) response;
        assertEquals("u1", user.getId());
        assertEquals("t0k", user.getAuthentication_token());
        assertFalse(user.isGuest());
        assertTrue(user.isObvoMexVip());
        assertTrue(user.isEmailVerified());
    }
}
