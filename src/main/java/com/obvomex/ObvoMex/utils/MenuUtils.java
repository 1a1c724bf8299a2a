/*
 * Static helpers that install custom action views on toolbar menu items for notifications, direct
 * messages and the cart, and update their badges. The set*BadgeView methods must run first to
 * inflate each action view. The count and visibility setters then look up badge views inside it
 * and return quietly when the item or its action view is null. Each installed view forwards clicks
 * to activity.onMenuItemSelected with feature id 0, so a tap follows the same path as selecting
 * the menu item.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.badge.BadgeDrawable;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;

public class MenuUtils {
    private MenuUtils() {

    }

    /**
     * Caps the displayed text: a count of 5 shows "5" and 150 shows "99+". Zero or a negative
     * count hides the badge. The action view must contain notification_count.
     */
    public static void setNotificationCount(final MenuItem menuItem, int count) {

        if (menuItem == null)
            return;

        final View v = menuItem.getActionView();

        if (v == null) return;

        TextView badge = v.findViewById(R.id.notification_count);
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            if (count < 100)
                badge.setText(String.valueOf(count));
            else
                badge.setText("99+");
        } else {
            badge.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the exact number on a bottom-navigation badge; a count of zero or less hides it.
     */
    public static void setNotificationCountOnBottomView(BadgeDrawable badgeDrawable, int count) {
        if (count > 0) {
            badgeDrawable.setVisible(true);
            badgeDrawable.setNumber(count);
        } else {
            badgeDrawable.setVisible(false);
        }
    }

    public static void setBadgeView(final Activity activity, final MenuItem menuItem) {

        // A custom action view takes the item's clicks, so the listener below forwards them to the
        // activity.
        MenuItemCompat.setActionView(menuItem, R.layout.action_bar_notification_icon);
        final View v = menuItem.getActionView();

        ImageView bellImage = v.findViewById(R.id.imgBell);
        AppUtils.changeHeaderImageViewTintColor(activity, bellImage);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onMenuItemSelected(0, menuItem);
            }
        });
    }

    public static void setDMBadgeView(final Activity activity, final MenuItem menuItem) {

        if (menuItem == null)
            return;

        MenuItemCompat.setActionView(menuItem, R.layout.action_bar_dm_notification_icon);
        final View v = menuItem.getActionView();

        ImageView bellImage = v.findViewById(R.id.imgDM);
        ImageView notificationBadge = v.findViewById(R.id.notification_badge);
        // Tints the DM dot with the primary colour read through AppUtils.
        notificationBadge.setColorFilter(AppUtils.getObvomexPrimaryColorCms(activity), PorterDuff.Mode.SRC_IN);

        // Replaces the DM icon with a scaled bitmap before tinting it.
        bellImage.setImageDrawable(AppUtils.getScaledRectangleBitmap(activity, R.drawable.ic_dm));
        AppUtils.changeHeaderImageViewTintColor(activity, bellImage);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onMenuItemSelected(0, menuItem);
            }
        });
    }
    public static void setCartBadgeView(final Activity activity, final MenuItem menuItem) {

        if (menuItem == null)
            return;

        MenuItemCompat.setActionView(menuItem, R.layout.action_bar_cart_notification_icon);
        final View v = menuItem.getActionView();

        ImageView bellImage = v.findViewById(R.id.cartIcon);
        TextView notificationBadge = v.findViewById(R.id.notification_badge);

        // Loads the cart icon through Glide only when the session has a client with shopping-cart
        // settings; otherwise the layout's own image stays.
        if (AppSession.getInstance().getObvoMexClient() != null) {
            if (AppSession.getInstance().getObvoMexClient().getShopping_cart() != null) {
                Glide.with(activity)
                        .load(AppSession.getInstance().getObvoMexClient().getShopping_cart().getCart_icon())
                        .into(bellImage);
            }
        }

        AppUtils.changeHeaderImageViewTintColor(activity, bellImage);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onMenuItemSelected(0, menuItem);
            }
        });
    }

    /**
     * Shows the DM badge only as a dot, with no number, whenever count is positive.
     */
    public static void setVisibilityOfDmBadge(final MenuItem menuItem, long count) {
        if (menuItem == null) {
            return;
        }
        final View v = menuItem.getActionView();
        if (v == null) return;
        ImageView notificationBadge = v.findViewById(R.id.notification_badge);
        notificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
    /**
     * Reads the cart count from the session's main user. For example, 100 shows "99+". With no
     * user the badge is hidden.
     */
    public static void setVisibilityOfCartBadge(final MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        final View v = menuItem.getActionView();
        if (v == null) return;
        TextView cartCount = v.findViewById(R.id.notification_badge);
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null) {
            try {
                if (mainUser.getCart_count() < 100)
                    cartCount.setText(String.valueOf(mainUser.getCart_count()));
                else
                    cartCount.setText("99+");
            } catch (Exception e) {
                e.printStackTrace();
            }
            cartCount.setVisibility(mainUser.getCart_count() >0 ? View.VISIBLE : View.GONE);
        } else {
            cartCount.setVisibility(View.GONE);
        }
    }

}
