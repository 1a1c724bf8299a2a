package com.obvomex.ObvoMex.retaillocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryBusinessDetailActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectoryCategoryListActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory.ConnectionDirectorySpecCategoryListActivity;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connection directory on the stand-in back end: category, subcategory, the businesses listed
 * there, one business's detail, and a review added to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDirectoryTest {
    static {
        StandInServer.start();
    }

    @Before
    public void session() {
        RetailTestSupport.startSession();
        RetailTestSupport.signIn("visitor");
        Location here = new Location("test");
        here.setLatitude(30.27);
        here.setLongitude(-97.74);
        AppDelegate.getInstance().setCurrentLocation(here);
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        StandInServer.idleUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            return found[0] != null;
        }, RetailTestSupport.WAIT);
        return found[0];
    }

    /** From the categories to a subcategory's businesses, to one business, where a member adds a review. */
    @Test
    public void aBusinessFoundByCategoryIsReviewed() {
        Intent start = new Intent(AppDelegate.getAppContext(), ConnectionDirectoryCategoryListActivity.class).putExtra("Type", "Business");
        ConnectionDirectoryCategoryListActivity categories = Robolectric.buildActivity(ConnectionDirectoryCategoryListActivity.class, start).setup().get();
        StandInServer.idleUntil(() -> {
            RecyclerView subs = categories.findViewById(R.id.rlSubCategory);
            return subs.getAdapter() != null && subs.getAdapter().getItemCount() == 2;
        }, RetailTestSupport.WAIT);
        laidOut(categories, R.id.rlSubCategory).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvSubCategory).performClick();
        Intent gyms = shadowOf(categories).getNextStartedActivity();
        assertEquals(ConnectionDirectorySpecCategoryListActivity.class.getName(), gyms.getComponent().getClassName());
        assertTrue(gyms.getStringExtra("SubCategory").contains("Gyms"));

        ConnectionDirectorySpecCategoryListActivity listed = Robolectric.buildActivity(ConnectionDirectorySpecCategoryListActivity.class, gyms).setup().get();
        StandInServer.idleUntil(() -> {
            RecyclerView rows = listed.findViewById(R.id.rlSpecCategoryBusiness);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        }, RetailTestSupport.WAIT);
        View row = laidOut(listed, R.id.rlSpecCategoryBusiness).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Iron Temple Gym", ((TextView) row.findViewById(R.id.tvBusinessName)).getText().toString());
        row.findViewById(R.id.clMain).performClick();
        Intent detail = nextStarted(listed, ConnectionDirectoryBusinessDetailActivity.class);

        ConnectionDirectoryBusinessDetailActivity business = Robolectric.buildActivity(ConnectionDirectoryBusinessDetailActivity.class, detail).setup().get();
        assertEquals("Iron Temple Gym", ((TextView) business.findViewById(R.id.tvBusinessName)).getText().toString());
        int before = Store.get().list("rl_reviews").size();
        business.findViewById(R.id.tvAddReview).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReviewComment)).setText("Friendly coaches.");
        dialog.findViewById(R.id.tvAddReview).performClick();
        StandInServer.idleUntil(() -> business.findViewById(R.id.tvEditReview).getVisibility() == View.VISIBLE, RetailTestSupport.WAIT);
        assertEquals("Friendly coaches.", ((TextView) business.findViewById(R.id.tvReviewDesc)).getText().toString());
        assertEquals(before + 1, Store.get().list("rl_reviews").size());
    }
}
