/*
 * Runs ContentAccessUtil.userHasAccess under Robolectric for a guest user and a card with
 * unlock_type 1, and checks that access is refused and that the host starts TransparentActivity
 * instead.
 */
package com.obvomex.ObvoMex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentAccessUtilTest {

    /**
     * An empty concrete subclass gives the check a ParentBaseActivity to act as host.
     */
    public static class Host extends ParentBaseActivity {
    }

    /** A guest opening a coin-locked card is sent to sign in, not let in. */
    @Test
    public void coinCardIsClosedToAGuest() {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson("{\"id\":\"g1\",\"is_guest\":true}", MainUser.class));
        NewsFeedItem card = ConversionHelper.objectFromJson("{\"id\":\"c1\",\"unlock_type\":1}", NewsFeedItem.class);
        // get() without setup() gives an instance that never went through onCreate; it is only
        // used to start another activity.
        Host host = Robolectric.buildActivity(Host.class).get();

        assertFalse(ContentAccessUtil.userHasAccess(host, card, null));
        assertEquals(TransparentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
