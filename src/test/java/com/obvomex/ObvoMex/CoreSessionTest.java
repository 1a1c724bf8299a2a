/*
 * Robolectric tests against StandInServer, started in the static block, for two shared pieces: the
 * group-id filter kept in SharedPref and the OAuth token cached by ObvoMexOAuthManager.
 */
package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreSessionTest {
    static {
        StandInServer.start();
    }

    /** Group ids saved by the filter screen are found the way the lists look for them ("_3_", not "_13_"). */
    @Test
    public void groupFilterKeepsEachIdWrapped() {
        SharedPref prefs = SharedPref.getInstance(RuntimeEnvironment.getApplication());
        // Both ids go into the true-flagged list. Removing 13 must leave 3 intact, because "3" is
        // also a substring of "13".
        prefs.addGroup("3", true);
        prefs.addGroup("13", true);
        prefs.removeItemIfExist("13", true);

        String forum = SharedPref.getInstance(RuntimeEnvironment.getApplication()).getGroupList(true);
        // Only the wrapped form is matched, so "_3_" remains and "_13_" is gone. The false-flagged
        // list was never written, so it reads as empty.
        assertTrue(forum.contains("_3_"));
        assertFalse(forum.contains("_13_"));
        assertEquals("", prefs.getGroupList(false));
    }

    /** The CMS token is asked for once and then reused while it lives. */
    @Test
    public void oauthTokenIsFetchedOnceAndReused() {
        OAuthAccessToken first = ObvoMexOAuthManager.getAccessToken();
        assertTrue(first.isSuccess());
        int issued = Store.get().list("oauth_tokens").size();
        // assertSame proves the cached object comes back, and the unchanged oauth_tokens count
        // shows the server issued no second token.
        assertSame(first, ObvoMexOAuthManager.getAccessToken());
        assertEquals(issued, Store.get().list("oauth_tokens").size());
    }
}
