package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {
    static {
        StandInServer.start();
    }

    /** A user with this balance on the server, signed in on the app; returns the user's id. */
    private static String signIn(double balance) {
        Store store = Store.get();
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        String id = Store.idOf(user);
        user.addProperty("_id", id);
        user.addProperty("username", "coins" + id);
        user.addProperty("coin_balance", balance);
        store.create("users", user);
        JsonObject session = new JsonObject();
        session.addProperty("id", "token" + id);
        session.addProperty("user_id", id);
        store.create("sessions", session);
        user.addProperty("authentication_token", "token" + id);
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(user.toString(), MainUser.class));
        return id;
    }

    private static double serverBalance(String id) {
        return Store.get().get("users", id).get("coin_balance").getAsDouble();
    }

    /** A debit larger than the balance is refused, saying why, and takes nothing; one within it is taken on the server. */
    @Test
    public void debitIsRefusedOnAShortBalance() {
        String id = signIn(5);

        Response refused = CoinManager.decrementUserBalance(10);
        assertFalse(refused.isSuccess());
        assertEquals(422, refused.getRestError().getErrorCode());
        // what a screen's showResponseError shows for it
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_coin_balance_short), refused.getHttpStatusMsg());
        assertEquals(5.0, serverBalance(id), 0);

        assertTrue(CoinManager.decrementUserBalance(3).isSuccess());
        assertEquals(2.0, serverBalance(id), 0);
        assertEquals(2.0, AppSession.getInstance().getMainUser().getCoinBalance(), 0);
    }

    /** Article rewards are paid twice a day; the third is not. */
    @Test
    public void articleRewardsStopAtTwoADay() throws InterruptedException {
        String id = signIn(0);
        for (int i = 0; i < 3; i++) {
            AppDelegate.rewardCoins(1, 0, "article", "", false, false, 7, RuntimeEnvironment.getApplication());
        }
        StandInServer.idleUntil(() -> serverBalance(id) == 2.0, 5000);
        Thread.sleep(300);
        assertEquals(2.0, serverBalance(id), 0);
    }
}
