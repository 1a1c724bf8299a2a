/*
 * Walks the connection directory screens under Robolectric, starting from the home's CTA buttons.
 * Each test begins with a new session, a signed-in "visitor", and a fixed current location set in
 * AppDelegate. The private helpers chain: directory opens the category list for a CTA title, gyms
 * waits for two subcategories, taps the first and waits for its single listed row, and gym opens
 * that row's business detail. Screens reached through intents are built by Robolectric from the
 * captured intent, and results are read from views, dialogs, the latest popup window and the Store
 * tables rl_reviews, rl_events and rl_businesses. Returning to an open screen is simulated by
 * passing the captured intent to callActivityOnNewIntent.
 */
package com.obvomex.ObvoMex.retaillocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryAutoCompleteActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryBusinessDetailActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryEventDetailActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySeeAllListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connection directory on the stand-in back end, from the home's CTA buttons: category,
 * subcategory, the businesses listed there, one business's detail, and a review added to it; an
 * event attended; a place searched.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDirectoryTest {
    static {
        // Started once when the class loads, before any test.
        StandInServer.start();
    }

    /**
     * Runs before each test, so each test starts its own session.
     */
    @Before
    public void session() {
        RetailTestSupport.startSession();
        RetailTestSupport.signIn("visitor");
        // Setting the location before any screen opens gives every test the same starting place;
        // "test" is only the provider's label.
        Location here = new Location("test");
        here.setLatitude(30.27);
        here.setLongitude(-97.74);
        AppDelegate.getInstance().setCurrentLocation(here);
    }

    /**
     * Lays the list out at a fixed 1080x1920 so that its view holders are bound before they are
     * looked up.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda keep the matching intent, because locals captured by
        // a lambda must be effectively final.
        Intent[] found = new Intent[1];
        StandInServer.idleUntil(() -> {
            // Each poll takes the next started intent off the queue; intents for other screens are
            // dropped until one names screen's class.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            return found[0] != null;
        }, RetailTestSupport.WAIT);
        return found[0];
    }

    /** The directory the home's CTA button with this title opens. */
    private static ConnectionDirectoryCategoryListActivity directory(String cta) {
        // home builds the home screen with a CTA of this title, tap clicks it, and next captures
        // the category list it started.
        HomeActivity home = MediaTestSupport.home(cta);
        MediaTestSupport.tap(home, cta);
        return MediaTestSupport.next(home, ConnectionDirectoryCategoryListActivity.class);
    }

    /** The directory of the home's CTA button with this title at its first subcategory, Gyms, once listed. */
    private static ConnectionDirectorySpecCategoryListActivity gyms(String cta, int listId) {
        ConnectionDirectoryCategoryListActivity categories = directory(cta);
        // Waits for exactly two subcategories to be listed; the first is expected to be Gyms.
        StandInServer.idleUntil(() -> {
            RecyclerView subs = categories.findViewById(R.id.rlSubCategory);
            return subs.getAdapter() != null && subs.getAdapter().getItemCount() == 2;
        }, RetailTestSupport.WAIT);
        // The list is laid out just before the tap so that position 0 has a view holder to click.
        laidOut(categories, R.id.rlSubCategory).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvSubCategory).performClick();
        // Read at once without polling: the test expects the subcategory click to start the list
        // screen directly.
        Intent gyms = shadowOf(categories).getNextStartedActivity();
        assertEquals(ConnectionDirectorySpecCategoryListActivity.class.getName(), gyms.getComponent().getClassName());
        // The subcategory travels as a string extra, and checking that it contains "Gyms" confirms
        // which row position 0 was.
        assertTrue(gyms.getStringExtra("SubCategory").contains("Gyms"));

        ConnectionDirectorySpecCategoryListActivity listed = Robolectric.buildActivity(ConnectionDirectorySpecCategoryListActivity.class, gyms).setup().get();
        // Both business and event rows sit on this screen, so listId picks the list to wait on;
        // exactly one row is expected in it.
        StandInServer.idleUntil(() -> {
            RecyclerView rows = listed.findViewById(listId);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        }, RetailTestSupport.WAIT);
        return listed;
    }

    /** The detail of the gym listed, opened from its row. */
    private static ConnectionDirectoryBusinessDetailActivity gym(ConnectionDirectorySpecCategoryListActivity listed) {
        // Row 0 is checked to be the expected gym by name before its detail is opened.
        View row = laidOut(listed, R.id.rlSpecCategoryBusiness).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Iron Temple Gym", ((TextView) row.findViewById(R.id.tvBusinessName)).getText().toString());
        row.findViewById(R.id.clMain).performClick();
        Intent detail = nextStarted(listed, ConnectionDirectoryBusinessDetailActivity.class);
        return Robolectric.buildActivity(ConnectionDirectoryBusinessDetailActivity.class, detail).setup().get();
    }

    /** The reviews the server holds for the business with this id. */
    private static java.util.List<JsonObject> gymReviews(String gymId) {
        // Both sides are compared as strings, so a numeric reviewable_id still matches the string
        // id from Store.idOf.
        return Store.get().find("rl_reviews", r -> gymId.equals(r.get("reviewable_id").getAsString()));
    }

    /** From the categories to a subcategory's businesses, to one business, where a member adds a review. */
    @Test
    public void aBusinessFoundByCategoryIsReviewed() {
        ConnectionDirectoryBusinessDetailActivity business = gym(gyms("Business directory", R.id.rlSpecCategoryBusiness));
        assertEquals("Iron Temple Gym", ((TextView) business.findViewById(R.id.tvBusinessName)).getText().toString());
        // Counting every review first lets the test check that exactly one was added.
        int before = Store.get().list("rl_reviews").size();
        business.findViewById(R.id.tvAddReview).performClick();
        // The add-review tap opens a dialog, and the latest dialog is that one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReviewComment)).setText("Friendly coaches.");
        // This tvAddReview belongs to the dialog and sends the review; the detail screen's button
        // of the same id only opened the dialog.
        dialog.findViewById(R.id.tvAddReview).performClick();
        // The edit button becomes visible once the detail holds the member's review, which marks
        // that the response was shown.
        StandInServer.idleUntil(() -> business.findViewById(R.id.tvEditReview).getVisibility() == View.VISIBLE, RetailTestSupport.WAIT);
        assertEquals("Friendly coaches.", ((TextView) business.findViewById(R.id.tvReviewDesc)).getText().toString());
        assertEquals(before + 1, Store.get().list("rl_reviews").size());
    }

    /** The gym's only review, the member's, deleted on the reviews screen is gone from the business's detail after back. */
    @Test
    public void theLastReviewDeletedLeavesTheDetailWithoutReviews() {
        String gymId = Store.idOf(Store.get().first("rl_businesses", "name", "Iron Temple Gym"));
        // Deletes every other review of the gym so that the member's review becomes its only one.
        for (JsonObject other : gymReviews(gymId)) Store.get().delete("rl_reviews", Store.idOf(other));
        JsonObject own = new JsonObject();
        // reviewable_id is stored as a number parsed from the string id, the same form the
        // comparison in gymReviews accepts.
        own.addProperty("reviewable_id", Long.parseLong(gymId));
        own.addProperty("rating", 4);
        own.addProperty("comment", "Friendly coaches.");
        // The user_id of the signed-in user makes this review the member's own.
        own.addProperty("user_id", AppDelegate.getUserManager().getUser().get_id());
        own.addProperty("created_at", "2024-06-01T10:00:00.000Z");
        Store.get().create("rl_reviews", own);
        ConnectionDirectoryBusinessDetailActivity business = gym(gyms("Business directory", R.id.rlSpecCategoryBusiness));
        // Waits for the review section to become visible, which shows the seeded review has
        // loaded.
        StandInServer.idleUntil(() -> business.findViewById(R.id.clReviewMain).getVisibility() == View.VISIBLE, RetailTestSupport.WAIT);

        // Tapping the review count opens the full review list.
        business.findViewById(R.id.tvReviewCount).performClick();
        Intent opened = nextStarted(business, ConnectionDirectorySeeAllListActivity.class);
        ConnectionDirectorySeeAllListActivity reviews = Robolectric.buildActivity(ConnectionDirectorySeeAllListActivity.class, opened).setup().get();
        // The first row is the only review; its delete asks for confirmation, and tvYes in the
        // latest dialog confirms it.
        laidOut(reviews, R.id.rvReview).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDeleteReview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        // Polls the Store rather than the screen until the deletion has reached the server.
        StandInServer.idleUntil(() -> gymReviews(gymId).isEmpty(), RetailTestSupport.WAIT);
        reviews.onBackPressed();

        // Back on the reviews screen is expected to start the business detail again with an
        // intent, which is captured here.
        Intent back = nextStarted(reviews, ConnectionDirectoryBusinessDetailActivity.class);
        assertNotNull(back);
        // Passing that intent to the detail that is still open mimics its return; the review
        // section is then expected to be hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(business, back);
        assertEquals(View.GONE, business.findViewById(R.id.clReviewMain).getVisibility());
    }

    /** An event attended from the events directory shows its attendee on its business's detail. */
    @Test
    public void anEventAttendedShowsOnItsBusinessDetail() {
        // Called with the events list id, so gyms waits for the one event row rather than a
        // business row.
        ConnectionDirectorySpecCategoryListActivity listed = gyms("Event directory", R.id.rlSpecCategoryEvents);
        View event = laidOut(listed, R.id.rlSpecCategoryEvents).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Open Gym Saturday", ((TextView) event.findViewById(R.id.tvEventName)).getText().toString());
        event.findViewById(R.id.tvAttend).performClick();
        // Polls until event 1 records exactly one joined user, which shows the attend request
        // reached the server.
        StandInServer.idleUntil(() -> Store.get().get("rl_events", "1").getAsJsonArray("joined_user_ids").size() == 1, RetailTestSupport.WAIT);

        // tvBusiness switches the same screen to its businesses list, so the wait checks that this
        // list is visible as well as filled.
        listed.findViewById(R.id.tvBusiness).performClick();
        StandInServer.idleUntil(() -> {
            RecyclerView rows = listed.findViewById(R.id.rlSpecCategoryBusiness);
            return rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        }, RetailTestSupport.WAIT);
        // The detail opened from that list reports the one attendee added above.
        assertEquals("1 Person Attending", ((TextView) gym(listed).findViewById(R.id.tvPersonAttending)).getText().toString());
    }

    /** An event with no other event of its business stays open when its empty "Next Event" row is tapped. */
    @Test
    public void anEventWithoutANextEventStaysOpenOnTap() {
        ConnectionDirectorySpecCategoryListActivity listed = gyms("Event directory", R.id.rlSpecCategoryEvents);
        // Opening the event row leads to its detail screen, which is built from the captured
        // intent.
        laidOut(listed, R.id.rlSpecCategoryEvents).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clMain).performClick();
        Intent opened = nextStarted(listed, ConnectionDirectoryEventDetailActivity.class);
        ConnectionDirectoryEventDetailActivity event = Robolectric.buildActivity(ConnectionDirectoryEventDetailActivity.class, opened).setup().get();
        // The "Next Event" row is tapped while the business has no other event.
        event.findViewById(R.id.tvEventNameList).performClick();
        // Runs the tasks pending on the main looper, so that any finish or start posted by the tap
        // happens before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(event.isFinishing());
        assertNull(shadowOf(event).getNextStartedActivity());
    }

    /** An address typed in the directory's location search becomes the place the directory shows. */
    @Test
    public void aTypedAddressSelectsAPlace() {
        ConnectionDirectoryCategoryListActivity directory = directory("Business directory");
        // The location type opens a popup window, found as the latest popup the application shows.
        directory.findViewById(R.id.tvLocationType).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Change location is expected to start the autocomplete search screen.
        menu.getContentView().findViewById(R.id.llChangeLoc).performClick();
        Intent searching = nextStarted(directory, ConnectionDirectoryAutoCompleteActivity.class);

        ConnectionDirectoryAutoCompleteActivity search = Robolectric.buildActivity(ConnectionDirectoryAutoCompleteActivity.class, searching).setup().get();
        // The autocomplete fragment's root view is cast to EditText, so the test types into it
        // directly.
        EditText field = (EditText) search.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        field.setText("Boston");
        // The search action submits the text, after which the search screen starts the category
        // list with the chosen place.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // That intent is passed to the directory that is still open, as when it is brought back to
        // the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(directory, nextStarted(search, ConnectionDirectoryCategoryListActivity.class));
        // The address line then shows the formatted place the search returned for the typed text.
        assertEquals("Boston, MA, USA", ((TextView) directory.findViewById(R.id.tvUserAddress)).getText().toString());
    }
}
