package com.obvomex.ObvoMex.ui.home;

import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormNavigation;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DrawerUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;

/**
 * The home screen: the first screen after the launcher when IS_HOME_ENABLED. It starts the session
 * (client settings, community and user, see SessionStarter) and then shows HomeFragment, or
 * MosaicHomeFragment when IS_ZBB_HOME_ENABLED, with the bottom navigation and the toolbar menu.
 * The launcher's link extras (LinkId, LinkType, LinkSeason, LinkEdpisode) open their content
 * (LinkOpener) before the home fragment, which gets the intent's other extras as its arguments.
 */
public class HomeActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        UserFormFragment.UserFormDelegate, AppNavigator {

    private static final int REQUEST_NOTIFICATION_PERMISSION = 112;

    /** True once client, community and user are in AppSession. */
    public static boolean isSessionReady() {
        return SessionStarter.isStarted();
    }

    /** The next home screen loads the session again. */
    public static void logout() {
        SessionStarter.reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity looks the toolbar up at the end of its onCreate, so it is installed here.
        setSupportActionBar(getToolbar());
        ActionBarUtils.setDisplayShowTitleEnabled(this, false);
        if (isSessionReady()) {
            showHome(savedInstanceState);
        } else {
            SessionStarter.start(this, started -> {
                if (isFinishing() || isDestroyed()) return;
                if (started) {
                    showHome(savedInstanceState);
                } else {
                    showDialogWithOneButton(getString(R.string.warning_msg_no_reception));
                }
            });
        }
    }

    private void showHome(Bundle savedInstanceState) {
        setBottomNavigationVisibility(true);
        BottomNavigationView bottomNavigationView = getBottomNavigation();
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.setSelectedItemId(R.id.menu_home);
        setNavigationIconTextColors(bottomNavigationView);
        // The left drawer lists the featured feeds (FeaturedFeedListFragment in DrawerUtils).
        if (Constants.IS_TAB_BAR_ENABLED) {
            DrawerUtils.getDrawerUtils().instantiateLeftDrawer(findViewById(R.id.drawerLayout),
                    findViewById(R.id.navDrawerContainerLayout), getSupportFragmentManager());
            DrawerUtils.getDrawerUtils().setUpLeftDrawer(this, 1);
        } else {
            setDrawerCloseState();
        }
        LinkOpener.open(this);
        if (savedInstanceState == null) {
            Class<? extends BaseFragment> home = Constants.IS_ZBB_HOME_ENABLED ? MosaicHomeFragment.class : HomeFragment.class;
            getSegueBuilderTo(home).withArgs(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle()).segueTo();
        }
        invalidateOptionsMenu();
        cookieDialog();
    }

    @Override
    protected Location getCurrentLoacationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /** On API 33 and later, asks for the notification permission when it is not granted yet. */
    public void checkNotiPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    /** Hides the toolbar's home button (the login and register forms show their own back). */
    public void goneHomeButtonVisibility() {
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, false);
        ActionBarUtils.setHomeButtonEnabled(this, false);
    }

    /**
     * The left drawer lists the main feed, the feed topics and the CTA shortcuts: with none of
     * them (or no drawer) the toolbar's drawer button hides and the drawer stays closed.
     */
    public void makeVisibleHomeIcon(boolean doHaveMainFeed, int feedTopicCount, int shortcutCount) {
        if (Constants.IS_TAB_BAR_ENABLED && (doHaveMainFeed || feedTopicCount > 0 || shortcutCount > 0)) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
            ActionBarUtils.setHomeButtonEnabled(this, true);
            if (DrawerUtils.getDrawerUtils().getmDrawerLayout() != null) {
                DrawerUtils.getDrawerUtils().getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            }
        } else {
            goneHomeButtonVisibility();
            setDrawerCloseState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isSessionReady()) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // The bottom navigation holds home, feed, forum, activity and profile; the toolbar keeps
        // the direct messages, the settings and the player (when the tab bar shows the player).
        boolean tabBar = Constants.IS_TAB_BAR_ENABLED;
        menu.findItem(R.id.action_profile).setVisible(false);
        menu.findItem(R.id.action_toggle_feed_home).setVisible(false);
        menu.findItem(R.id.action_community).setVisible(false);
        menu.findItem(R.id.action_activity).setVisible(false);
        menu.findItem(R.id.action_video_animation).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);
        menu.findItem(R.id.action_category).setVisible(false);
        menu.findItem(R.id.action_player).setVisible(tabBar && Constants.SHOW_PLAYER_IN_TAB_BAR);
        menu.findItem(R.id.action_settings).setVisible(tabBar);
        MenuItem dm = menu.findItem(R.id.action_dm);
        dm.setVisible(false);
        if (tabBar) AppUtils.setVisibilityOfDMIcon(dm);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DrawerUtils.getDrawerUtils().closeLeftDrawer();
        switch (item.getItemId()) {
            case android.R.id.home:
                // the drawer button (makeVisibleHomeIcon) opens the home's own left drawer
                // (DrawerUtils keeps the drawer of the screen set up last, e.g. the feed's)
                ((DrawerLayout) findViewById(R.id.drawerLayout)).openDrawer(Gravity.LEFT);
                return true;
            case R.id.action_dm:
                if (checkGuestUserWithWarning()) {
                    ApplicationPager.openMyActivityWithDesiredTab(this, getString(R.string.title_messages));
                }
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_profile:
                if (checkGuestUserWithWarning()) {
                    ApplicationPager.openProfile(this, null);
                }
                return true;
            case R.id.action_community:
                openForum();
                return true;
            case R.id.action_player:
                AppUtils.launchForumAltFunctionality(this, new FeedActivity.AltForumListener() {
                    @Override
                    public void onRetialLocatorSelected() {
                        showLocationDialog();
                    }

                    @Override
                    public void onExternalUrlSelected() {
                        AppUtils.LaunchExternalUrl(HomeActivity.this);
                    }
                });
                return true;
            case R.id.action_activity:
                if (checkGuestUserWithWarning()) {
                    startActivity(new Intent(this, MyActivity.class));
                }
                return true;
            case R.id.action_toggle_feed_home:
                startActivity(new Intent(this, FeedActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Items that open another screen return false so the home item stays selected. Only
     * menu_home returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                return true;
            case R.id.menu_feed:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
                startActivity(new Intent(this, FeedActivity.class));
                return false;
            case R.id.menu_forum:
                openForum();
                return false;
            case R.id.menu_activity:
                if (checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY);
                    startActivity(new Intent(this, MyActivity.class));
                }
                return false;
            case R.id.menu_profile:
                if (checkGuestUserWithWarning()) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE);
                    ApplicationPager.openProfile(this, null);
                }
                return false;
        }
        return false;
    }

    /** With a message board label the forum opens directly, else only when not entirely locked. */
    private void openForum() {
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
            AppUtils.openForumScreen(this);
        } else if (AppUtils.checkIfEntireForumIsLocked(this, this)) {
            AppUtils.openForumScreen1(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DrawerUtils.getDrawerUtils().clearData();
    }

    // The login and register forms (UserFormFragment) shown over the home screen report here.

    /** Signed in or registered: back to the home screen, which now shows the user. */
    @Override
    public void onRetriveNewUser(MainUser user) {
        getSupportFragmentManager().popBackStack();
        invalidateOptionsMenu();
    }

    @Override
    public void onRegisterRequested() {
        UserFormNavigation.showForm(this, UserFormFragment.STATE_REGISTER_FORM);
    }

    @Override
    public void onLoginRequested() {
        UserFormNavigation.showForm(this, UserFormFragment.STATE_LOGIN_FORM);
    }

    @Override
    public void onForgotPaswordRequested() {
        UserFormNavigation.showForgotPassword(this);
    }

    /** The left drawer's topics and shortcuts report here; they go to the drawer helper. */
    @Override
    public void onContentFragmentChanged(Fragment fragment) {
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        DrawerUtils.getDrawerUtils().onShowAppAction(action, data);
    }
}
