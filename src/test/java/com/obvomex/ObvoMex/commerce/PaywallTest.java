package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.serverUser;
import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The VIP popup of a coin-locked card (unlock type 4) shown through DialogActivity: its coin
 * option debits the coins on the server first and only then unlocks the card.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaywallTest {

    /** The popup for a card costing 10 coins, opened from the home screen. */
    private DialogActivity openPopup(String cardId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(HomeActivity::isSessionReady, WAIT);
        NewsFeedItem card = ConversionHelper.objectFromJson(
                "{\"id\":\"" + cardId + "\",\"unlock_type\":4,\"access\":{\"coin_access_cost\":10}}", NewsFeedItem.class);
        Bundle args = new Bundle();
        args.putParcelable("access_control_bean", AccessControlBean.from(card));
        new DialogActivity.Builder(home).fragmentClass(NewVipPopupFragment.class).withExtras(args).show();
        DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandInServer.idleUntil(() -> withText(popup.getWindow().getDecorView(), "Unlock for 10 Coins") != null, WAIT);
        return popup;
    }

    private static boolean unlockedOnServer(MainUser user, String cardId) {
        return serverUser(user).has("unlocked_contents") && serverUser(user).get("unlocked_contents").toString().contains(cardId);
    }

    @Test
    public void coinUnlockDebitsTheCoinsThenUnlocksTheCard() throws Exception {
        StandInServer.start();
        MainUser user = CommerceTestSupport.signIn("coin_rich", "{\"coin_balance\":25}");
        DialogActivity popup = openPopup("card-rich");

        withText(popup.getWindow().getDecorView(), "Unlock for 10 Coins").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        StandInServer.idleUntil(() -> unlockedOnServer(user, "card-rich"), WAIT);
        assertEquals(15.0, serverUser(user).get("coin_balance").getAsDouble(), 0);
    }

    /** A balance short of the cost gets a warning; a debit the server refuses unlocks nothing. */
    @Test
    public void shortBalanceIsRefusedAndNothingUnlocksWithoutTheDebit() throws Exception {
        StandInServer.start();
        MainUser poor = CommerceTestSupport.signIn("coin_poor", "{\"coin_balance\":5}");
        DialogActivity popup = openPopup("card-poor");
        withText(popup.getWindow().getDecorView(), "Unlock for 10 Coins").performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You do not have enough Coins. Earn more Coins to unlock this.", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5.0, serverUser(poor).get("coin_balance").getAsDouble(), 0);

        // The app thinks it has 2000 coins (more than the home's status bar refreshes from the
        // server); the server holds 5 and refuses the debit.
        MainUser stale = CommerceTestSupport.signIn("coin_stale", "{\"coin_balance\":5}");
        stale.setCoinBalance(2000);
        DialogActivity second = openPopup("card-stale");
        withText(second.getWindow().getDecorView(), "Unlock for 10 Coins").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The server's refusal is shown as an error dialog and the popup stays open.
        StandInServer.idleUntil(() -> second.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ButtonDialogFragment), WAIT);
        assertFalse(second.isFinishing());
        assertFalse(unlockedOnServer(stale, "card-stale"));
        assertEquals(5.0, serverUser(stale).get("coin_balance").getAsDouble(), 0);
    }
}
