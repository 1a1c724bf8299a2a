/*
 * Each call builds and shows one alert from the session's client settings and the main user's coin
 * balance. The listener does all the follow-up work: orientation, unlocking, playing next and
 * timers. The class keeps no state of its own.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;

import java.text.NumberFormat;

/**
 * The coin unlock of a player's card. With enough coins the user confirms spending the card's
 * cost and the player unlocks it (coins first, then the unlock); with too few, the user is told so
 * and may go buy coins. Declining moves the player on to the next video when it autoplays. The
 * dialogs show in portrait and hold the player's timers while open.
 */
public class AvpUnlockUtils {

    /**
     * Created eagerly and holds no state, so one instance serves every caller.
     */
    private static final AvpUnlockUtils instance = new AvpUnlockUtils();

    public static AvpUnlockUtils getAvpUtils() {
        return instance;
    }

    public void unlockCoinCard(final Activity activity, final NewsFeedItem item, final AvpUnlockListener listener,
                               final boolean shouldPlayNext) {
        // Falls back to the lowercased coin label unless the session's client gives its coins a
        // non-blank name.
        String currencyName = activity.getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            currencyName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        double cost = item.getAccess().getCoinAccessCost();
        // Portrait is requested before the dialog is built. Only the decline path asks to release
        // it; the confirm and purchase buttons leave orientation to the listener.
        listener.updateOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        DialogInterface.OnClickListener decline = (dialog, which) -> {
            listener.updateOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, false);
            if (shouldPlayNext) listener.updateOnPlayNext();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The check is strictly greater, so a cost equal to the balance (50 against 50) still
        // shows the spend dialog.
        if (cost > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            builder.setMessage(canPurchaseCoins ? activity.getString(R.string.warning_msg_not_enough_coins, currencyName)
                    : activity.getString(R.string.warning_msg_not_enough_coins_purchase_disabled, currencyName, currencyName));
            if (canPurchaseCoins) {
                // Opens the profile screen on its coin purchase action. This path neither resets
                // orientation nor plays the next video.
                builder.setNeutralButton(R.string.button_ok, (dialog, which) -> {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.setAction("show_purchase_coin");
                    activity.startActivity(intent);
                });
                builder.setNegativeButton(R.string.cancel, decline);
            } else {
                // With purchase disabled, the single button acts as a decline.
                builder.setNeutralButton(R.string.button_ok, decline);
            }
        } else {
            // The cost is formatted in the default locale, so 1500.0 shows as "1,500" in a US
            // locale. OK hands the item to the listener to unlock.
            builder.setMessage(activity.getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(cost), currencyName))
                    .setNeutralButton(R.string.button_ok, (dialog, which) -> listener.updateRequestUnlockCard(item))
                    .setNegativeButton(R.string.cancel, decline);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is passed only after show(), so the listener receives it already open.
        listener.updateSetTimerOnAlert(dialog, true);
    }
}
