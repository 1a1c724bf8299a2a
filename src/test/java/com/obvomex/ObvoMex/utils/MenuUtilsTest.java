/*
 * Installs the notification badge on a menu item with MenuUtils.setBadgeView, then feeds
 * setNotificationCount three counts and checks the badge's text and visibility after each.
 */
package com.obvomex.ObvoMex.utils;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvomex.ObvoMex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuUtilsTest {

    /** The bell's count shows up to 99, "99+" beyond, and disappears at zero. */
    @Test
    public void notificationCountIsCappedAndHiddenAtZero() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A PopupMenu serves only to get a real Menu to add an item to.
        MenuItem item = new PopupMenu(activity, new View(activity)).getMenu().add("notifications");
        MenuUtils.setBadgeView(activity, item);
        TextView badge = item.getActionView().findViewById(R.id.notification_count);

        MenuUtils.setNotificationCount(item, 42);
        assertEquals("42", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // 150 is over 99, so the text is capped to "99+".
        MenuUtils.setNotificationCount(item, 150);
        assertEquals("99+", badge.getText().toString());

        // At zero only visibility is checked; the text left from the last count is not.
        MenuUtils.setNotificationCount(item, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
