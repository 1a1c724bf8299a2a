/*
 * Hosts the My Activity screen: a tabbed area for notifications, discussions, optional bookmarks,
 * messages and an optional coins tab, plus the bottom navigation bar. onActivityCreated reads an
 * optional tab name from the intent, colours the toolbar, selects the Activity item in the
 * navigation bar and then calls enableTabs. Through the TabListener callbacks, getTabs supplies
 * the tab list, onTabsInitialized stores the TabHostFragment, and onTabSelected swaps the fragment
 * it shows. Other navigation items open other screens, and only the Activity item reports itself
 * as selected.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.activity.MyDiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.CoinNotificationFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.FavoritesFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.NotificationsFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;

public class MyActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, TabHostFragment.TabListener {

    public static final String TAB_NAME = "TAB_NAME";
    private TabHostFragment tabHostFragment;
    private Toolbar toolbar;
    /**
     * Holds the name of a tab to open on start; empty means none was requested.
     */
    private String tabNameToBeSelected = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra(TAB_NAME)) {
            tabNameToBeSelected = getIntent().getStringExtra(TAB_NAME);
        }
        toolbar = AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        // The header colour comes from the saved theme info when it holds a non-blank colour;
        // otherwise the default themed colour is used.
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(this).getMainThemeInfoObject();
        if (featuredFeeds != null && !StringUtils.isBlank(featuredFeeds.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, featuredFeeds.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }

        setBottomNavigationVisibility(true);
        BottomNavigationView bottomNavigationView = getBottomNavigation();
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // The listener is attached first, so this selection also goes through
        // onNavigationItemSelected, which returns true for the Activity item.
        bottomNavigationView.setSelectedItemId(R.id.menu_activity);

        setNavigationIconTextColors(bottomNavigationView);
        super.enableTabs();
    }

    @Override
    public Tab[] getTabs() {
        // Tabs are added in a fixed order. With bookmarks shown and coins enabled there are five
        // tabs: Notifications, Discussions, Bookmarks, Messages and coins. With both optional tabs
        // off, three remain.
        ArrayList<Tab> tabs = new ArrayList<>();

        tabs.add(new Tab(getString(R.string.title_notifications), NotificationsFragment.class));
        tabs.add(new Tab(getString(R.string.title_discussions), MyDiscussionsFragment.class));
        if (AppSession.getInstance().getObvoMexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_favorite()) {
            tabs.add(new Tab(getString(R.string.bookmarks), FavoritesFragment.class));
        }
        tabs.add(new Tab(getString(R.string.title_messages), ConversationsFragment.class));
        // The coins tab uses the client's custom coin name when it is non-blank; otherwise it uses
        // the lower-cased coins label.
        if (!AppSession.getInstance().getObvoMexClient().isCoinsDisabled())
            tabs.add(new Tab(
                    AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()) ? AppSession.getInstance().getObvoMexClient().getCoins_name() : getString(R.string.label_coins).toLowerCase(),
                    CoinNotificationFragment.class));

        return tabs.toArray(new Tab[tabs.size()]);
    }

    @Override
    public void onTabSelected(Tab tab) {

        // Selections that arrive before onTabsInitialized has stored the host are ignored.
        if (tabHostFragment != null) {
            tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
        }

    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;

        // On displays wider than 480 pixels, the tabs become scrollable while still filling the
        // width, and the third tab view in the tab strip gets a layout weight of 1.08.
        if (getScreenWidth() > 480) {
            tabHostFragment.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabHostFragment.tabLayout.setFillViewport(true);
            tabHostFragment.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            ((LinearLayout.LayoutParams) ((LinearLayout) ((LinearLayout) tabHostFragment.tabLayout.getChildAt(0)).getChildAt(2)).getLayoutParams()).weight = 1.08f;
        }

        // The fragment container is placed below the tab bar inside its RelativeLayout parent.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabHostFragment.container.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, tabHostFragment.tabLayout.getId());

        // A tab name passed in the intent is selected once the host exists, and the host's
        // isFanwall flag is set alongside it.
        if (tabNameToBeSelected != null && !tabNameToBeSelected.equals("")) {

            this.tabHostFragment.selectTab(tabNameToBeSelected);

            this.tabHostFragment.isFanwall = true;
        }
    }

    /**
     * Reads the width of the whole device display in pixels from the system resources, not from
     * this activity's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both header titles are reapplied on every resume.
        ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.title_myactivity), false);
        ActionBarUtils.setCustomHeaderCenterTitle(this, getString(R.string.title_myactivity), true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false keeps the tapped item from being shown as selected, so Activity stays
        // highlighted while the other screens open.
        switch (item.getItemId()) {
            case R.id.menu_home:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                        GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                        GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);
                // REORDER_TO_FRONT brings an existing HomeActivity to the front instead of
                // starting a new one, and this screen is then finished.
                Intent intent = new Intent(MyActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();

                return false;
            case R.id.menu_feed:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                        GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                        GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
                // Feed opens on top without finishing this screen.
                startActivity(new Intent(MyActivity.this, FeedActivity.class));

                return false;
            case R.id.menu_forum: {
                // With a message-board label set, the forum opens directly. Otherwise the forum
                // lock check decides whether openForumScreen1 runs.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(this);
                } else if (AppUtils.checkIfEntireForumIsLocked(this, this)) {
                    AppUtils.openForumScreen1(this);
                }
            }
            return false;
            case R.id.menu_profile:
                try {
                    // Profile opens only when checkGuestUserWithWarning returns true. Any
                    // exception on the way is printed and ignored.
                    if (checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                                GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                                GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                                GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE);
                        ApplicationPager.openProfile(this, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case R.id.menu_activity:
                return true;
        }
        return false;
    }


    private void incShareCount(String isMessageBoardShareApi) {
        RestContext.ShareCountApi(isMessageBoardShareApi, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {
                if (!response.isSuccess())
                    AppUtils.showToast(MyActivity.this, "Something went wrong");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
