/*
 * Drives the concert-ticket flow end to end under Robolectric with the main looper paused, so work
 * only runs when the test idles it through StandInServer.idleUntil. The single test starts the app
 * session, signs in a fresh user, and opens ConcertActivity from a bare host activity. Each later
 * screen is built by hand from the intent the previous one recorded, because Robolectric records
 * started activities instead of launching them. The picker's result is passed back the same way.
 * Checks look both at the views and at the records the server keeps in Store.
 */
package com.obvomex.ObvoMex.commerce;

import static com.obvomex.ObvoMex.commerce.CommerceTestSupport.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertDetailActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertPickerActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A concert-ticket card: a concert not yet on sale can't be picked, the ticket choice stops at the
 * user's limit, and the chosen seats are held before the concert details, which show the concert's
 * date and count down the hold.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConcertTest {

    @Test
    public void seatsWithinTheUserLimitAreHeld() throws Exception {
        // startApp has to run first: it brings up the server and waits for the home session that
        // sign-in and the concert screen rely on.
        CommerceTestSupport.startApp();
        MainUser user = CommerceTestSupport.signIn("fan_with_tickets", null);
        // Feed 90 is read from Store and parsed into NewsFeedItem through JSON, so the card has
        // the shape the app parses from the server.
        NewsFeedItem card = ConversionHelper.objectFromJson(Store.get().get("feeds", 90).toString(), NewsFeedItem.class);
        // The bare Activity only hosts ConcertActivity.start; the intent that start records is
        // then taken from this host's shadow.
        Activity feed = Robolectric.setupActivity(Activity.class);
        ConcertActivity.start(feed, card);
        // getNextStartedActivity consumes the recorded intent, and building the screen from it
        // hands ConcertActivity the card extras.
        ConcertActivity concert = Robolectric.buildActivity(ConcertActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // the concerts are loaded once the modal wait dialog is gone
        StandInServer.idleUntil(() -> !concert.isFinishing() && !ShadowDialog.getLatestDialog().isShowing(), WAIT);

        concert.findViewById(R.id.tvSelectConcert).performClick();
        // The picker intent is kept because receiveResult below must be given the same intent the
        // request used.
        Intent pickerIntent = shadowOf(concert).getNextStartedActivity();
        ConcertPickerActivity picker = Robolectric.buildActivity(ConcertPickerActivity.class, pickerIntent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Both the adapter count and the number of laid-out children must reach 2, since
        // getChildAt below needs bound row views and not only loaded data.
        StandInServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2, WAIT);
        // Row 1 is expected to be the concert that is not yet on sale, so its view must refuse
        // clicks.
        assertFalse("a concert not yet on sale can't be picked", rows.getChildAt(1).isClickable());
        rows.getChildAt(0).performClick();
        // The picker does not deliver its result by itself here, so its result intent is handed to
        // the concert screen as RESULT_OK.
        shadowOf(concert).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        concert.findViewById(R.id.tvSelectTickets).performClick();
        ListView tickets = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The dialog lists one entry per ticket count up to the limit, so a limit of 4 gives 4
        // entries.
        assertEquals("at most the user's limit of 4", 4, tickets.getAdapter().getCount());
        // getView builds the entry at position 1 and clicks it; the hold checked below has
        // ticket_count 2, so position 1 stands for two tickets.
        tickets.getAdapter().getView(1, null, tickets).performClick();
        concert.findViewById(R.id.btnBlockTickets).performClick();

        // peekNextStartedActivity leaves the intent recorded, so the details screen can still be
        // built from it once the wait is over.
        StandInServer.idleUntil(() -> {
            Intent next = shadowOf(concert).peekNextStartedActivity();
            return next != null && ConcertDetailActivity.class.getName().equals(next.getComponent().getClassName());
        }, WAIT);
        // Exactly one hold for this user with two tickets; a second hold, or one with a different
        // count, fails the check.
        assertEquals(1, Store.get().find("seat_holds", h -> user.getId().equals(h.get("user_id").getAsString())
                && h.get("ticket_count").getAsInt() == 2).size());

        // the details show the concert's date and count down the hold (the community's 10 minutes)
        ConcertDetailActivity detail = Robolectric.buildActivity(ConcertDetailActivity.class, shadowOf(concert).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.concertTitle)).getText().toString().contains("2027"));
        // Moving the clock 2 seconds lets the countdown tick down from the 10-minute hold, so the
        // text reads 09:58 or 09:59; "09:5" accepts either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The timer's view ids come from the Nflpa R class, not the app's own R.
        assertEquals(View.VISIBLE, detail.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer).getVisibility());
        assertTrue(((TextView) detail.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime)).getText().toString().startsWith("09:5"));
    }
}
