/*
 * Hosts the schedule builder screen: it installs the toolbar, optionally wires a left drawer, and
 * shows ScheduleBuilderHomeFragment once the base activity reports creation. The options menu is
 * built from app-wide Constants flags and the session client's settings. On every prepare pass,
 * the menu can move up to three items to SHOW_AS_ACTION_IF_ROOM when the counted items exceed what
 * fits. Menu item fields captured in onCreateOptionsMenu are reused later by onResume and the
 * notification-count callback. The drawer lives in the DrawerUtils singleton, which is cleared in
 * onDestroy.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.NotificationCountResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.ui.activity.VideoAnimationActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.ScheduleBuilderHomeFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DrawerUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileInputStream;

/**
 * Implements AppNavigator. Fragment changes are ignored here, and app actions are passed straight
 * to the drawer helper.
 */
public class ScheduleBuilderHomeActivity extends BaseActivity implements AppNavigator {
    /**
     * Set only when onCreateOptionsMenu inflates a menu, so it stays null until then and stays
     * null on the strong-password path that inflates nothing.
     */
    private MenuItem dmMenuItem;
    private MenuItem liveAnimationMenuItem;
    /**
     * Assigned only when the tab bar is enabled, which is why later methods null-check it before
     * touching visibility.
     */
    private View homeButtion;
    private Toolbar toolbar;
    /**
     * Caches the scaled live-animation icon, so later menu rebuilds reuse it instead of reading
     * and scaling the image again.
     */
    private Drawable liveAnimationDrawable;
    /**
     * Captured in onPrepareOptionsMenu so onResume can re-run the action-flag layout; it is null
     * before the first prepare pass.
     */
    private Menu mMenu;
    private MenuItem myActivityMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called on the next lines, or those calls would have no bar to configure.
        toolbar = AppUtils.addToolBar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        AppUtils.changeMenuItemColor(this, toolbar.getOverflowIcon());

        setDrawerCloseState();

        TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.SCHEDULER);

        if (!Constants.IS_TAB_BAR_ENABLED) {
            ActionBarUtils.hide(this);
        }

        // Location is requested only for a signed-in user; checkVideoAimVisibility later reads the
        // current location to decide whether the animation item appears.
        if (AppSession.getInstance().getMainUser() != null) {
            CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        }

        if (Constants.IS_TAB_BAR_ENABLED) {
            ActionBarUtils.setDisplayShowTitleEnabled(this, false);
            // The drawer must be instantiated in the singleton before setDrawer and the click
            // listener below use it.
            DrawerUtils.getDrawerUtils().instantiateLeftDrawer((DrawerLayout) findViewById(R.id.drawerLayout), (FrameLayout) findViewById(R.id.navDrawerContainerLayout), getSupportFragmentManager());
            homeButtion = toolbar.findViewById(R.id.home_button_ic);
            setDrawer();

            // The listener toggles this screen's own left drawer (DrawerUtils keeps the drawer of
            // the screen set up last, e.g. the feed's after a visit to the Feed).
            homeButtion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
            });

            // The hamburger menu setting combined with isPackageAndItinerary decides the initial
            // visibility.
            if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary())
                homeButtion.setVisibility(View.VISIBLE);
            else
                homeButtion.setVisibility(View.GONE);

            ActionBarUtils.setDisplayShowCustomEnabled(this, true);

            ActionBarUtils.setColor(this, AppUtils.getHeaderBarColor(this));


            // This runs after the conditional above, so the button ends up visible when the
            // toolbar provides it and the same hamburger check passes.
            if (homeButtion != null && AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary())
                homeButtion.setVisibility(View.VISIBLE);


            // The custom header logo is used only when the client exists and defines a feed
            // banner.
            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
                ActionBarUtils.setCustomHomeHeaderLOGO(ScheduleBuilderHomeActivity.this, true);
            }

        }


    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is shown from the base activity's creation hook rather than from onCreate,
        // after the toolbar and drawer setup above has run.
        getSegueBuilderTo(ScheduleBuilderHomeFragment.class).segueTo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When a strong password is required, the stored password is not strong, and the user is a
        // signed-in non-guest, no menu is inflated. In that case the menu stays empty and every
        // menu item field stays null.
        if (AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(this).isUserPasswordStrong() && AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
        } else {
            AppDelegate.getInstance().getVizbeeWrapper().addCastButtonMenuItemStateChangeObserver(this);

            int layout = R.menu.home_menu;
            // The Vizbee menu layout replaces the default one only when Vizbee reports it is
            // available; the cast-button observer is registered before inflation.
            if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
                layout = R.menu.home_menu_vizbee;
            }

            getMenuInflater().inflate(layout, menu);


            myActivityMenuItem = menu.findItem(R.id.action_activity);
            MenuItem feedMenuItem = menu.findItem(R.id.action_toggle_feed_home);
            MenuItem forumMenuItem = menu.findItem(R.id.action_community);
            MenuItem altMenu = menu.findItem(R.id.action_player);

            dmMenuItem = menu.findItem(R.id.action_dm);


            altMenu.setIcon(AppUtils.getScaledBitmap(this, R.drawable.forum_alt_icon));

            liveAnimationMenuItem = menu.findItem(R.id.action_video_animation);

            // The item starts hidden; loadAnim then sets the icon and decides the final
            // visibility.
            liveAnimationMenuItem.setVisible(false);

            // The simplified tab bar path only adjusts the feed or home icon and the animation
            // item, skipping badges, tinting and the notification count.
            if (Constants.ENABLE_SIMPLIFIED_TAB_BAR) {

                showFeedOrHomeIconHideOtherIcons(menu);

                loadAnim();
            } else {

                // The DM badge is attached only when DM is enabled, and its visibility follows the
                // unread conversation count.
                if (AppUtils.isDMEnable()) {
                    MenuUtils.setDMBadgeView(this, dmMenuItem);
                    int unReadDmCount = AppDelegate.getDataContext().getUnreadConversations();
                    MenuUtils.setVisibilityOfDmBadge(dmMenuItem, unReadDmCount);

                }

                loadAnim();


                if (homeButtion != null)
                    AppUtils.changeHeaderImageViewTintColor(this, (ImageView) homeButtion);

                MenuUtils.setBadgeView(ScheduleBuilderHomeActivity.this, myActivityMenuItem);

                // The tab bar flag picks the first set of visibilities. SHOW_PLAYER_IN_TAB_BAR
                // chooses between the forum item and the player item.
                if (Constants.IS_TAB_BAR_ENABLED) {

                    feedMenuItem.setVisible(true);

                    menu.findItem(R.id.action_profile).setVisible(true);
                    if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                        forumMenuItem.setVisible(false);
                        altMenu.setVisible(true);
                    } else {
                        forumMenuItem.setVisible(true);
                        altMenu.setVisible(false);
                    }


                    AppUtils.setVisibilityOfDMIcon(dmMenuItem);


                    menu.findItem(R.id.action_activity).setVisible(true);
                    menu.findItem(R.id.action_settings).setVisible(true);
                } else {
                    dmMenuItem.setVisible(false);

                    feedMenuItem.setVisible(false);
                    menu.findItem(R.id.action_profile).setVisible(false);
                    menu.findItem(R.id.action_community).setVisible(false);
                    altMenu.setVisible(false);
                    menu.findItem(R.id.action_activity).setVisible(false);
                    menu.findItem(R.id.action_settings).setVisible(false);
                }

                // These assignments run after the branch above, so in this path these items end up
                // hidden whatever it chose; the player item's visibility from above and the
                // animation item's from loadAnim remain.
                menu.findItem(R.id.action_dm).setVisible(false);
                menu.findItem(R.id.action_toggle_feed_home).setVisible(false);
                menu.findItem(R.id.action_community).setVisible(false);
                menu.findItem(R.id.action_profile).setVisible(false);
                menu.findItem(R.id.action_cart).setVisible(false);
                menu.findItem(R.id.action_filter).setVisible(false);
                menu.findItem(R.id.action_category).setVisible(false);
                menu.findItem(R.id.action_activity).setVisible(false);
                menu.findItem(R.id.action_settings).setVisible(false);


                AppUtils.changeMenuItemColor(this, altMenu.getIcon());
                AppUtils.changeMenuItemColor(this, liveAnimationMenuItem.getIcon());

                if (toolbar != null) {
                    AppUtils.changeMenuItemColor(this, toolbar.getOverflowIcon());

                    // The badge is seeded from the cached count right away; onResume later
                    // refreshes it from the server.
                    MenuUtils.setNotificationCount(myActivityMenuItem, SharedPref.getInstance(ScheduleBuilderHomeActivity.this).getUnreadNotificationCount());

                }

            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stored for onResume, and then the action flags are recomputed on every prepare pass,
        // including after invalidateOptionsMenu.
        mMenu = menu;
        setShowActionOFMenuItem(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The drawer is closed before any item is handled, so the new screen is not opened behind
        // an open drawer.
        DrawerUtils.getDrawerUtils().closeLeftDrawer();

        switch (itemId) {

            case R.id.action_dm:

                // The DM screen opens on the messages tab only when checkGuestUserWithWarning
                // returns true.
                if (checkGuestUserWithWarning()) {

                    ApplicationPager.openMyActivityWithDesiredTab(ScheduleBuilderHomeActivity.this, getString(R.string.title_messages));


                }
                break;
            case R.id.action_settings:

                startActivity(new Intent(this, SettingsActivity.class));

                break;
            case R.id.action_profile:
                try {

                    if (checkGuestUserWithWarning()) {

                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE);
                        ApplicationPager.openProfile(ScheduleBuilderHomeActivity.this, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_community:


                // A non-empty message board label opens the forum directly. Otherwise, the
                // locked-forum check decides whether the alternate forum screen opens.
                if ((AppSession.getInstance().getObvoMexClient().getMessage_board_label()) != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(ScheduleBuilderHomeActivity.this);
                } else if (AppUtils.checkIfEntireForumIsLocked(ScheduleBuilderHomeActivity.this, this)) {

                    AppUtils.openForumScreen1(ScheduleBuilderHomeActivity.this);

                }

                break;
            case R.id.action_player:

                // The listener routes the alternate function to either the retail locator dialog
                // or the external URL launcher, as chosen by AppUtils.
                AppUtils.launchForumAltFunctionality(this, new FeedActivity.AltForumListener() {
                    @Override
                    public void onRetialLocatorSelected() {
                        showLocationDialog();
                    }


                    @Override
                    public void onExternalUrlSelected() {

                        AppUtils.LaunchExternalUrl(ScheduleBuilderHomeActivity.this);
                    }
                });

                break;


            case R.id.action_activity:
                try {
                    if (checkGuestUserWithWarning()) {

                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY);
                        startActivity(new Intent(this, MyActivity.class));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                break;

            case R.id.action_video_animation:
                startActivity(new Intent(ScheduleBuilderHomeActivity.this, VideoAnimationActivity.class));
                break;
            case R.id.action_toggle_feed_home:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);

                startActivity(new Intent(ScheduleBuilderHomeActivity.this, FeedActivity.class));
                break;

            default:
                break;
        }

        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Compares the counted menu items with the number that fit, and adjusts one item per excess
     * slot, up to three. Example: 4 fit, and the count is 5 + 1 (animation) + 1 (DM) = 7, so the
     * excess is 3. Passes 1 to 3 then set action_activity, the Vizbee-dependent pick, and the
     * player-dependent pick to SHOW_AS_ACTION_IF_ROOM, which lets the platform move them into the
     * overflow when the bar is full. An excess of zero or less changes nothing, and excess beyond
     * 3 has no case.
     */
    private void setShowActionOFMenuItem(Menu menu) {

        // menu is null when onResume runs before the first prepare pass, so nothing is changed
        // then.
        if (AppDelegate.getInstance().getObvomexClient() != null && menu != null) {

            int possibleMenuItem = AppUtils.getPossibleNoOfVisbleMenuItems(this);
            int numItem = getNoOfMenuItem();
            numItem = (numItem - possibleMenuItem);
            if (numItem > 0) {
                for (int i = 1; i <= numItem; i++) {
                    switch (i) {
                        case 1:
                            setShowAsActionFlags(menu.findItem(R.id.action_activity));
                            break;
                        case 2:
                            if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
                                if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                                    setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                                } else {
                                    setShowAsActionFlags(menu.findItem(R.id.action_community));
                                    // A blank forum name falls back to the title_forum string, so
                                    // the item never gets an empty title.
                                    String forumName = AppSession.getInstance().getObvoMexClient().getForum_name();
                                    if (StringUtils.isBlank(forumName)) {
                                        forumName = getString(R.string.title_forum);
                                    }
                                    setMenuItemTitle(menu.findItem(R.id.action_community), forumName);
                                }
                            } else {
                                setShowAsActionFlags(menu.findItem(R.id.action_profile));
                            }
                            break;
                        case 3:
                            if (Constants.SHOW_PLAYER_IN_TAB_BAR) {
                                setShowAsActionFlags(menu.findItem(R.id.action_video_animation));
                            } else {
                                setShowAsActionFlags(menu.findItem(R.id.action_community));
                                String forumName = AppSession.getInstance().getObvoMexClient().getForum_name();
                                if (StringUtils.isBlank(forumName)) {
                                    forumName = getString(R.string.title_forum);
                                }
                                setMenuItemTitle(menu.findItem(R.id.action_community), forumName);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * The count starts at 5 and gains one for a visible live animation and one for a DM item that
     * should show. Example: animation enabled and visible, plus unread DMs, gives 7.
     */
    private int getNoOfMenuItem() {
        // setting default number of menu items as 5 from here excluding the heart icon which is only visible if anims are enabled.
        int numOfItems = 5;
        if (AppDelegate.getInstance().getObvomexClient().isLive_animation_enabled() && checkVideoAimVisibility()) {
            numOfItems = numOfItems + 1;
        }

        if (AppUtils.ifShowDmActionBarItem(AppDelegate.getDataContext().getUnreadConversations())) {
            numOfItems = numOfItems + 1;
        }
        return numOfItems;
    }

    /**
     * The cached drawable is reused when present; only the first call reads storage. Visibility is
     * recomputed on every call because location and settings can change.
     */
    private void loadAnim() {
        if (liveAnimationDrawable != null) {
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } else {
            loadImageFromStorage();
        }
        liveAnimationMenuItem.setVisible(checkVideoAimVisibility());
    }

    private void loadImageFromStorage() {
        try {
            // The image is read from app_imageDir in the app's data directory. A missing file, a
            // read error, or a null decode that makes the scaling throw all land in the bundled
            // heart_icon fallback.
            File f = new File(getApplicationInfo().dataDir + "/app_imageDir", "heartanim.png");
            FileInputStream in = new FileInputStream(f);
            Bitmap b;
            try {
                b = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(b));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
        } catch (Exception e) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.heart_icon);
            liveAnimationDrawable = new BitmapDrawable(getResources(), getScaledBitmap(b));
            liveAnimationMenuItem.setIcon(liveAnimationDrawable);
            e.printStackTrace();
        }

    }

    /**
     * The result is a square as tall as the forum action icon minus padding on both sides. The
     * cast applies to the dimension before doubling, so with a 48 px icon and a 6.5 px padding: 48
     * - 6*2 = 36, giving a 36x36 filtered bitmap.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        int id = R.drawable.ic_action_forum;
        Drawable actionForumDrawable = getResources().getDrawable(id);
        int height = actionForumDrawable.getIntrinsicHeight() - (int) getResources().getDimension(R.dimen.heart_padding) * 2;
        return Bitmap.createScaledBitmap(bitmap, height, height, true);
    }

    /**
     * Returns false unless the tab bar and video animation are both enabled, and true when no
     * geofence applies. With a geofence, a missing location also returns true; otherwise the
     * result is whether the event location is in range.
     */
    private boolean checkVideoAimVisibility() {
        //Checking for Video anims enable and for geofencing options only if TabBar enabled. If tabBar isn't enable then anims won't be shown.
        if (Constants.IS_TAB_BAR_ENABLED && AppDelegate.getInstance().doShowVideoAnimation()) {
            //Checking for geofence if enabled.
            if (AppDelegate.getInstance().doShowVideoAnimationForGeo()) {
                // Location Can be null of it is not connected to google play services to get the location.
                if (CustomGoogleAPIClient.getInstance().getCurrentLocation(this) == null) {
                    return true;
                } else {
                    return AppDelegate.getInstance().isEventLocationInRange(CustomGoogleAPIClient.getInstance().getCurrentLocation(this));
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * findItem returns null for ids absent from the inflated layout, and the Vizbee and default
     * layouts can differ, so both helpers skip null items.
     */
    private void setMenuItemTitle(MenuItem item, String title) {
        if (item != null) item.setTitle(title);
    }

    private void setShowAsActionFlags(MenuItem item) {
        if (item != null) item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Shows the cached count immediately, then asks the server. A successful
     * NotificationCountResponse updates the badge and the cache, then invalidates the menu so the
     * rebuild re-reads the new cached value. A failed or differently typed response leaves the
     * cached value in place. Nothing runs without a signed-in user or on the simplified tab bar.
     */
    private void setUnreadNotificationCount() {

        if (AppSession.getInstance().getMainUser() != null && !Constants.ENABLE_SIMPLIFIED_TAB_BAR) {

            MenuUtils.setNotificationCount(myActivityMenuItem, SharedPref.getInstance(this).getUnreadNotificationCount());

            RestContext.getUnreadNotificationCount(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (response.isSuccess()) {
                        if (response instanceof NotificationCountResponse) {
                            NotificationCountResponse notificationCountResponse = (NotificationCountResponse) response;
                            MenuUtils.setNotificationCount(myActivityMenuItem, notificationCountResponse.getNotificationCount());
                            SharedPref.getInstance(ScheduleBuilderHomeActivity.this).setUnreadNotificationCount(notificationCountResponse.getNotificationCount());
                            invalidateOptionsMenu();
                        }
                    }

                }
            });


        }


    }

    /**
     * The button is shown when the hamburger menu is on and any of three conditions holds: package
     * and itinerary, any package VME, or an enabled tab bar with enough trusted tools. Enough
     * means more than 1 when the feed is visible and more than 0 otherwise. Example: feed visible
     * with one trusted tool fails that third test. Otherwise the feed icon replaces the home icon,
     * or the home icon is turned off on the simplified bar. The status bar is always updated
     * afterwards.
     */
    public synchronized void makeVisibleHomeIcon(boolean isFeedVisible, int trustedToolCount, int packageVmeCount) {

        if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && isPackageAndItinerary()) {
            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && packageVmeCount > 0) {
            if (homeButtion != null) homeButtion.setVisibility(View.VISIBLE);
        } else if (AppSession.getInstance().getObvoMexClient().isHamburger_menu() && Constants.IS_TAB_BAR_ENABLED && ((isFeedVisible == true) ? trustedToolCount > 1 : trustedToolCount > 0)) {

            if (homeButtion != null)
                homeButtion.setVisibility(View.VISIBLE);
        } else {
            if (AppSession.getInstance().getObvoMexClient() != null && !Constants.ENABLE_SIMPLIFIED_TAB_BAR)
                getTopIcon(AppSession.getInstance().getObvoMexClient().getFeedIcon());
            else
                getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        AppUtils.changeStatusBarStuff(this);
    }

    public void goneHomeButtonVisibility() {
        if (homeButtion != null)
            homeButtion.setVisibility(View.GONE);
    }

    /**
     * Loads the image asynchronously through the shared ImageLoader. Only a completed, non-null
     * bitmap is cropped to a circle and set as the action bar icon; start, failure and cancel
     * events leave the current icon unchanged.
     */
    public void getTopIcon(String url) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap iconBitmap = AppUtils.createCircleBitmap(bitmap);
                    Drawable drawable = new BitmapDrawable(getResources(), iconBitmap);
                    ActionBarUtils.setIcon(ScheduleBuilderHomeActivity.this, drawable);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The DM count feeds getNoOfMenuItem, so when DM shows only for unread messages the action
        // flags are recomputed on return to the screen. The notification count is then refreshed.
        if (!Constants.ENABLE_SIMPLIFIED_TAB_BAR) {

            AppUtils.setVisibilityOfDMIcon(dmMenuItem);
            if (AppUtils.isDMEnable() && AppUtils.isDMShow_only_if_unread_message()) {
                setShowActionOFMenuItem(mMenu);
            }
            setUnreadNotificationCount();
        }
    }


    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }


    private void setDrawer() {
        // Sets up the drawer that onCreate instantiated in the singleton; it is called only on the
        // tab bar path.
        DrawerUtils.getDrawerUtils().setUpLeftDrawer(this, 1);
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        DrawerUtils.getDrawerUtils().onShowAppAction(action, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton's data is cleared when this activity is destroyed, so the helper does not
        // keep it for the next screen.
        DrawerUtils.getDrawerUtils().clearData();

    }
}
