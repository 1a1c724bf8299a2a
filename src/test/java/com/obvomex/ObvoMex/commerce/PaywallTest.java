/*
 * Drives the main feed, a card's unlock popup and its alerts under Robolectric with a paused main
 * looper, and checks results against the server's stored user rather than the app's copy. Each
 * test signs in a new user through CommerceTestSupport, taps a locked card, clicks the popup's
 * coin row and confirms the alert with its neutral button. It then waits with
 * StandInServer.idleUntil until the server state and the popup agree. The helpers share the user
 * field, so feedOf or a direct signIn must set it before unlockedOnServer or coinsOnServer run.
 * The last test posts straight to server endpoints and checks that fields a client supplies for
 * VIP, coins and unlocks are not stored.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.call;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.serverUser;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.server.Auth;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Locked cards of the main feed unlocked with coins through their popup's own row: the server
 * debits the coins first, then the card opens; a short balance is refused. The server itself lets
 * no client make itself VIP or give itself coins.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaywallTest {

    /**
     * Title the helpers use to find the locked coin card; its 50-coin price matches the "Unlock
     * for 50 Coins" row, and 60 minus 50 gives the balance of 10 that the first test checks.
     */
    private static final String COIN_CARD = "Members-only interview"; // card 5, 50 coins

    /**
     * Set by feedOf or by a direct signIn and read by the server-state helpers, so it always
     * refers to the newest signed-in user.
     */
    private MainUser user;

    /** The main feed of a new user holding these coins. */
    private FeedActivity feedOf(String name, double coins) throws Exception {
        CommerceTestSupport.startApp();
        // Concatenating the double puts it into the JSON with a fraction, e.g. 60 becomes
        // "coin_balance":60.0.
        user = CommerceTestSupport.signIn(name, "{\"coin_balance\":" + coins + "}");
        // setup moves the activity through create, start and resume, so work it posts on start is
        // already queued on the paused looper before the caller waits.
        return Robolectric.buildActivity(FeedActivity.class).setup().get();
    }

    /** Taps the card; answers the screen it starts. */
    private static Intent tap(Activity feed, String title) {
        MediaTestSupport.card(feed, title).performClick();
        // With the looper paused, a started activity is only recorded after queued work runs, so
        // this idles until one appears or WAIT passes. getNextStartedActivity then consumes the
        // intent, so a second tap sees only its own.
        StandInServer.idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null, WAIT);
        return shadowOf(feed).getNextStartedActivity();
    }

    /** The card's unlock popup, once its coin row shows. */
    private static DialogActivity popup(Activity feed, String title, String coinRow) {
        Intent intent = tap(feed, title);
        // A locked card must open DialogActivity; after an unlock the same tap opens
        // DiscussionActivity instead, as the later checks show.
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The coin row only appears once the popup's data has loaded, so a click before this wait
        // would find no view; while withText returns null the wait keeps going.
        StandInServer.idleUntil(() -> withText(popup.getWindow().getDecorView(), coinRow) != null, WAIT);
        withText(popup.getWindow().getDecorView(), coinRow).performClick();
        return popup;
    }

    /** The alert shown last, with its OK (neutral) button. */
    private static Dialog alert() {
        // Returns the dialog shown most recently, so callers read it right after the action that
        // raises it.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The alert may be either an AndroidX or a framework AlertDialog, and they share no getButton,
     * so the cast matches the class; any other Dialog type fails with ClassCastException.
     */
    private static void ok(Dialog alert) {
        (alert instanceof AlertDialog ? ((AlertDialog) alert).getButton(DialogInterface.BUTTON_NEUTRAL)
                : ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
    }

    private boolean unlockedOnServer(String cardId) {
        // Matches the card id inside quotes in the array's JSON text, so "5" does not match "15";
        // a user with no unlocked_contents field counts as not unlocked.
        return serverUser(user).has("unlocked_contents") && serverUser(user).get("unlocked_contents").toString().contains("\"" + cardId + "\"");
    }

    private double coinsOnServer() {
        // Reads the balance the server holds, not the app's MainUser, so the test sees what was
        // really debited.
        return serverUser(user).get("coin_balance").getAsDouble();
    }

    @Test
    public void aCoinCardUnlockedThroughItsPopupOpens() throws Exception {
        FeedActivity feed = feedOf("coin_rich", 60);
        DialogActivity popup = popup(feed, COIN_CARD, "Unlock for 50 Coins");
        ok(alert());

        // The server unlock of card 5 and the popup closing can finish in either order, so the
        // wait needs both.
        StandInServer.idleUntil(() -> unlockedOnServer("5") && popup.isFinishing(), WAIT);
        assertEquals(10.0, coinsOnServer(), 0);
        // A second tap skips the popup and opens the discussion, which shows the app took in the
        // unlock.
        assertEquals(DiscussionActivity.class.getName(), tap(feed, COIN_CARD).getComponent().getClassName());
    }

    /** A balance short of the cost gets a warning; a debit the server refuses unlocks nothing. */
    @Test
    public void aShortBalanceIsRefused() throws Exception {
        FeedActivity feed = feedOf("coin_poor", 10);
        popup(feed, COIN_CARD, "Unlock for 50 Coins");
        Dialog warning = alert();
        assertEquals("You do not have enough Coins. Earn more Coins to unlock this.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        ok(warning);
        // Runs queued work after dismissing, so any debit the OK click set off would reach the
        // server before the balance check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10.0, coinsOnServer(), 0);

        // The app thinks it has 60 coins; the server holds 10 and refuses the debit.
        feed = feedOf("coin_stale", 10);
        // Only the app's copy is raised to 60, so the app's own balance check passes and the debit
        // request reaches the server, which still holds 10.
        user.setCoinBalance(60);
        DialogActivity popup = popup(feed, COIN_CARD, "Unlock for 50 Coins");
        ok(alert());
        // The server's refusal surfaces as a ButtonDialogFragment in the popup; waiting for it
        // means the refusal has been handled before the asserts.
        StandInServer.idleUntil(() -> popup.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ButtonDialogFragment), WAIT);
        // The popup stays open, nothing is unlocked and the 10 coins are untouched.
        assertFalse(popup.isFinishing());
        assertFalse(unlockedOnServer("5"));
        assertEquals(10.0, coinsOnServer(), 0);
    }

    /** A VIP card (unlock type 4) bought with coins through the VIP popup opens like a free one. */
    @Test
    public void aVipCardBoughtWithCoinsOpens() throws Exception {
        StandInServer.start();
        // Turns on the client's subscription setting in the store before the app starts; the later
        // startSession call picks it up.
        Store.get().update("clients", Store.idOf(Auth.client(Store.get())),
                JsonParser.parseString("{\"subscription\":{\"enabled_for_android\":true}}").getAsJsonObject());
        // Adds card 8 with unlock type 4 and a 10-coin cost, which the popup offers as "Unlock for
        // 10 Coins".
        Store.get().put("feeds", JsonParser.parseString("{\"id\":8,\"type\":\"video\",\"title\":\"VIP replay\",\"unlock_type\":4,"
                + "\"access\":{\"coin_access_cost\":10},\"content\":{\"id\":881,\"title\":\"VIP replay\"}}").getAsJsonObject());
        CommerceTestSupport.startApp();
        user = CommerceTestSupport.signIn("coin_vip_buyer", "{\"coin_balance\":25}");
        StandInServer.startSession(); // the client with its new setting
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();

        DialogActivity popup = popup(feed, "VIP replay", "Unlock for 10 Coins");
        ok(alert());
        StandInServer.idleUntil(() -> unlockedOnServer("8") && popup.isFinishing(), WAIT);
        // 25 minus the 10-coin cost leaves 15.
        assertEquals(15.0, coinsOnServer(), 0);
        assertEquals(DiscussionActivity.class.getName(), tap(feed, "VIP replay").getComponent().getClassName());
    }

    /** Rule: only the server sets VIP, coins and unlocks; a credit pays what the client's settings give its reason. */
    @Test
    public void aClientCannotMakeItselfVipOrMintCoins() throws Exception {
        StandInServer.start();
        // The same forbidden fields go into both the registration and the profile update that
        // follows.
        String claims = "\"is_obvomex_vip\":true,\"coin_balance\":1000,\"unlocked_contents\":[\"5\"]";
        JsonObject me = JsonParser.parseString(call("POST", "api/v2/users", null, "{\"username\":\"minter\","
                + "\"email\":\"minter@example.com\",\"password\":\"secret-minter\"," + claims + "}")).getAsJsonObject();
        String id = Store.idOf(me), token = me.get(Auth.TOKEN).getAsString();
        call("POST", "api/v1/users/" + id, token, "{\"first_name\":\"Minter\"," + claims + "}");
        // A direct unlock, an award_points post and a referral carrying a coins parameter each try
        // to add access or coins without the server's own rules.
        call("POST", "api/users/" + id + "/unlock/5", token, "{}");
        call("POST", "api/v1/users/" + id + "/award_points", token, "points=1000&action_id=0&reward_for=7");
        JsonObject friend = StandInServer.register("minters_friend", null);
        call("POST", "api/v0/users/referral?user_name=minter&coins=1000", friend.get(Auth.TOKEN).getAsString(), null);

        JsonObject held = Store.get().get("users", id);
        assertEquals("Minter", held.get("first_name").getAsString());
        assertFalse(held.has("is_obvomex_vip"));
        assertFalse(held.has("unlocked_contents"));
        // Of all the claimed and awarded coins, only 1.0 is stored, which the message credits to
        // the article reward the settings give.
        assertEquals("only the article reward the settings give", 1.0, held.get("coin_balance").getAsDouble(), 0);
        // The referral record is still stored, so the request went through even though the balance
        // above shows its coins parameter added nothing.
        assertNotNull(Store.get().get("referrals", Store.idOf(friend)));
    }
}
