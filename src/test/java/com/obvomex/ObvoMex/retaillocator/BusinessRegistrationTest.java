/*
 * Tests the retail locator's business registration screens under Robolectric, each with a new
 * session and a member signed in by the @Before method. Screens are built straight from intents
 * carrying the extras they read ("PlanItem", "BusinessAccount"). Outcomes are checked through the
 * next started activity, a toast, or the member's rl_businesses row in Store. business() seeds a
 * row and fetches it back through the app's ApiClient, and basicPlan() supplies plan 1.
 * nextStarted polls for asynchronous navigation, and layOut forces a layout pass so RecyclerView
 * rows get bound.
 */
package com.obvomex.ObvoMex.retaillocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessAccountStepFourActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessAccountStepOneActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessAccountStepThreeActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessAccountStepTwoActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionCardActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Business registration on the stand-in back end: a plan chosen and step one sent, then the rules
 * step three and four keep (five cover images at most; a paid plan ends at checkout).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRegistrationTest {
    static {
        // Started once when the class loads, before any test.
        StandInServer.start();
    }

    /**
     * Set fresh before each test; business() and the assertions use its id to tie rows in
     * rl_businesses to this member.
     */
    private MainUser member;

    /**
     * Runs before each test, so every test starts its own session with the member "owner" signed
     * in.
     */
    @Before
    public void session() {
        RetailTestSupport.startSession();
        member = RetailTestSupport.signIn("owner");
    }

    /**
     * Measures and lays out at a fixed 1080x1920 with EXACTLY specs. A RecyclerView binds no view
     * holders without a layout pass, so findViewHolderForAdapterPosition would otherwise find
     * nothing.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static Intent nextStarted(android.app.Activity activity, Class<?> screen) {
        // A one-element array lets the lambda keep the match, because locals captured by a lambda
        // must be effectively final.
        Intent[] found = new Intent[1];
        StandInServer.idleUntil(() -> {
            // Each poll takes the next started intent off the shadow's queue; intents for other
            // screens are dropped, and polling stops at the first one whose class name matches
            // screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            return found[0] != null;
        }, RetailTestSupport.WAIT);
        return found[0];
    }

    /** A business of the signed-in member on the given plan, as the server answers it (JSON of BusinessAccountSubmit). */
    private String business(int planId, String extraJson) throws Exception {
        // The defaults describe an unsubmitted, unapproved business with counts of 1 category, 3
        // amenities, 1 promotion and 1 event.
        JsonObject b = new JsonObject();
        b.addProperty("id", Store.get().nextId("rl_businesses"));
        b.addProperty("user_id", member.getId());
        b.addProperty("name", "Corner Studio");
        b.addProperty("planId", planId);
        b.addProperty("planType", 0);
        b.addProperty("categoriesCount", 1);
        b.addProperty("amenitiesCount", 3);
        b.addProperty("promotionsCount", 1);
        b.addProperty("eventsCount", 1);
        b.addProperty("isBusinessSubmitted", false);
        b.addProperty("is_approved", false);
        // Each top-level key of extraJson is added to the row, replacing a default of the same
        // name; for example {"coverImages":[...]} adds a cover list.
        if (extraJson != null) {
            JsonObject extra = JsonParser.parseString(extraJson).getAsJsonObject();
            for (String key : extra.keySet()) b.add(key, extra.get(key));
        }
        Store.get().create("rl_businesses", b);
        // Reading the row back through the app's API service and serializing it with Gson gives
        // the intent the JSON shape of a BusinessAccountSubmit, not the raw Store row.
        BusinessAccountSubmit answer = ApiClient.INSTANCE.getApiServiceTAMM().getBusinessAccount(Store.idOf(b), false).execute().body();
        return new Gson().toJson(answer);
    }

    private static String basicPlan() {
        // The row is deep-copied so that adding isPlanTypeAnnually changes only the copy.
        JsonObject plan = Store.get().get("rl_plans", 1).deepCopy();
        plan.addProperty("isPlanTypeAnnually", false);
        return plan.toString();
    }

    /** The plans list the free and the paid plans; choosing one and sending step one creates the business and opens step two. */
    @Test
    public void aChosenPlanAndStepOneCreateTheBusiness() {
        SelectPlanActivity plans = Robolectric.buildActivity(SelectPlanActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.rvPlans);
        // Polls until the plans request has answered with three plans.
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, RetailTestSupport.WAIT);
        // The list is laid out first so that the view holder at position 1 exists.
        layOut(list);
        // Position 1 holds the plan chosen; the extra checked below shows it is "Basic", and it is
        // saved as planId 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cvPlan).performClick();
        plans.findViewById(R.id.tvSelectPlan).performClick();
        // The intent is read at once without polling, because the test expects Select Plan to
        // start step one directly.
        Intent stepOne = shadowOf(plans).getNextStartedActivity();
        assertEquals(BusinessAccountStepOneActivity.class.getName(), stepOne.getComponent().getClassName());
        assertTrue(stepOne.getStringExtra("PlanItem").contains("\"Basic\""));

        // Step one is built from the captured intent so that it receives the chosen plan in
        // "PlanItem".
        BusinessAccountStepOneActivity one = Robolectric.buildActivity(BusinessAccountStepOneActivity.class, stepOne).setup().get();
        ((EditText) one.findViewById(R.id.etBusinessName)).setText("Corner Studio");
        ((EditText) one.findViewById(R.id.etBusinessAdd)).setText("5 Lamar Blvd");
        ((EditText) one.findViewById(R.id.etBusinessCity)).setText("Austin");
        ((MultipleSelectedDropDownListLable) one.findViewById(R.id.bt_business_country)).setSigleSelectionValue(new DropDownItem("United States", "US"));
        ((MultipleSelectedDropDownListLable) one.findViewById(R.id.bt_business_state)).setSigleSelectionValue(new DropDownItem("Texas", "TX"));
        ((EditText) one.findViewById(R.id.etBusinessZip)).setText("78703");
        // Next sends step one; the business is created on the server before step two opens, so
        // nextStarted polls for it.
        one.findViewById(R.id.tvNext).performClick();

        assertNotNull(nextStarted(one, BusinessAccountStepTwoActivity.class));
        JsonObject saved = Store.get().first("rl_businesses", "user_id", member.getId());
        assertEquals("Corner Studio", saved.get("name").getAsString());
        // The saved planId matches the plan picked at position 1.
        assertEquals(1, saved.get("planId").getAsInt());
        assertEquals(1, saved.get("categoriesCount").getAsInt());
        assertFalse(saved.get("isBusinessSubmitted").getAsBoolean());
    }

    /** With five cover images a sixth is refused. */
    @Test
    public void aSixthCoverImageIsRefused() throws Exception {
        // Builds {"coverImages":[...]} with five entries whose ids run from 1 to 5, each with an
        // image_url ending in c1.jpg through c5.jpg.
        StringBuilder covers = new StringBuilder("{\"coverImages\":[");
        // The comma is written before each entry after the first, so the array has no trailing
        // comma.
        for (int i = 1; i <= 5; i++) covers.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"image_url\":\"http://127.0.0.1/c").append(i).append(".jpg\"}");
        // Appending "]}" closes the array and the object before business() merges the covers into
        // the row.
        Intent intent = new Intent().putExtra("BusinessAccount", business(1, covers.append("]}").toString())).putExtra("PlanItem", basicPlan());
        BusinessAccountStepThreeActivity three = Robolectric.buildActivity(BusinessAccountStepThreeActivity.class, intent).setup().get();
        // insertImage is called directly; with five covers already present the screen answers with
        // the limit toast.
        three.insertImage();
        assertEquals("You have added maximum cover images allowed.", ShadowToast.getTextOfLatestToast());
    }

    /** Step four of an unpaid paid plan sends the business on to checkout. */
    @Test
    public void stepFourOnAPaidPlanGoesToCheckout() throws Exception {
        // No extra keys: the business keeps the defaults and uses plan 1 from basicPlan.
        Intent intent = new Intent().putExtra("BusinessAccount", business(1, null)).putExtra("PlanItem", basicPlan());
        BusinessAccountStepFourActivity four = Robolectric.buildActivity(BusinessAccountStepFourActivity.class, intent).setup().get();
        four.findViewById(R.id.tvCheckout).performClick();
        Intent checkout = nextStarted(four, SubscriptionCardActivity.class);
        // The extra marks the checkout as entered from the retail locator.
        assertTrue(checkout.getBooleanExtra("is_from_retail_locator", false));
        JsonObject saved = Store.get().first("rl_businesses", "user_id", member.getId());
        // The server row records step 4 while the business stays unsubmitted.
        assertEquals(4, saved.get("step").getAsInt());
        assertFalse(saved.get("isBusinessSubmitted").getAsBoolean());
    }
}
