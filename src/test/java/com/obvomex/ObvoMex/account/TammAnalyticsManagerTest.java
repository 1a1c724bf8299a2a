/*
 * Checks that both kinds of analytics call made through TammAnalyticsManager reach the server's
 * Store. After a session and a signed-in user are set up, a registration screen impression and a
 * CTA interaction with id 7 are sent, and the test waits until each appears exactly once as an
 * analytics_events record.
 */
package com.obvomex.ObvoMex.account;

import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The analytics host gets the screen impressions (the register form's) and the interactions.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TammAnalyticsManagerTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void impressionsAndInteractionsReachTheAnalyticsHost() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServer.idleUntil(HomeActivity::isSessionReady, 20000);
        AccountTestSupport.signIn(AccountTestSupport.register("ada"));
        // The impression is stored with kind static_page_interaction_analytics and
        // static_page_type REGISTRATION.
        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.REGISTRATION);
        // The long 7 is matched as the string "7" in the event's cta_id.
        TammAnalyticsManager.callCtaInteractionAnalytics(7L);
        // has() guards each field before it is read; both counts must be 1 in the same check for
        // the wait to end.
        StandInServer.idleUntil(() -> Store.get().find("analytics_events", e -> "static_page_interaction_analytics".equals(e.get("kind").getAsString())
                && e.has("static_page_type") && "REGISTRATION".equals(e.get("static_page_type").getAsString())).size() == 1
                && Store.get().find("analytics_events", e -> "cta_interaction_analytics".equals(e.get("kind").getAsString())
                && e.has("cta_id") && "7".equals(e.get("cta_id").getAsString())).size() == 1, 20000);
    }
}
