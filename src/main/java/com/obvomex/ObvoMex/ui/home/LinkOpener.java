package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

/**
 * Opens the content of the launcher's link extras on the first screen (HomeActivity or
 * FeedActivity), once the session has started. LinkType and LinkId come from
 * obvomex://app/&lt;type&gt;/&lt;id&gt;; a series link (obvomex://app/series/&lt;id&gt;/season/&lt;season&gt;/episode/&lt;episode&gt;)
 * also names the season and the episode (LinkSeason, LinkEdpisode), by id. A series link plays the
 * episode card in the series player at that season; any other link opens its card as a card link
 * does: the screen's feed opens the card id saved in the prefs on resume.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    /** Opens the intent's link, once: the extras are taken off the intent. */
    public static void open(final Activity activity) {
        Intent intent = activity.getIntent();
        final String id = intent.getStringExtra("LinkId");
        if (id == null) return;
        intent.removeExtra("LinkId");
        if (!"series".equalsIgnoreCase(intent.getStringExtra("LinkType"))) {
            ObvomexPrefs.getAppPrefs(activity).setCardIDgetfromClevertappn(id);
            return;
        }
        final Intent player = new Intent(activity, AdvancedVideoPlayerActivitySeries.class);
        try {
            player.putExtra("series_id", Long.parseLong(id));
            player.putExtra("season_id", Long.parseLong(intent.getStringExtra("LinkSeason")));
        } catch (NumberFormatException e) {
            Toast.makeText(activity, R.string.unable_to_fetch_card_deatail, Toast.LENGTH_LONG).show();
            return;
        }
        RestContext.getSingleCardAsync(intent.getStringExtra("LinkEdpisode"), activity, response -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (response == null || !response.isSuccess() || ((SingleCard) response).getCard() == null) {
                Toast.makeText(activity, R.string.unable_to_fetch_card_deatail, Toast.LENGTH_LONG).show();
                return;
            }
            player.putExtra("seasonepisode", ((SingleCard) response).getCard().toBundle());
            activity.startActivity(player);
        });
    }
}
