/*
 * Builds the forum screen around a TabHostFragment that asks this activity for its tabs. getTabs
 * returns one tab that carries a copy of the intent's extras, onTabsInitialized stores the host,
 * and onTabSelected shows that tab's fragment with search on. The title comes from the
 * "forum_title" extra, or else from the client's forum name. When groups are active, applying the
 * right-drawer group filter refreshes the shown post list, and openDrawer reloads the groups
 * before sliding the drawer in. The bottom navigation, when shown, keeps the forum item selected
 * and hands off to the other screens.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

/**
 * The forum: its posts (DiscussionsFragment) as the screen's tab, all of them or one group's
 * ("group_item"), with the group filter in the right drawer when groups are on. Opened from the
 * bottom navigation's forum item or from a CTA ("is_from_cta_forum", which keeps the bottom
 * navigation hidden).
 */
public class ForumActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        TabHostFragment.TabListener {

    /** Opened from a call to action rather than from the bottom navigation. */
    public boolean isFromCta;
    /**
     * Null until onTabsInitialized stores it. The methods here that reach into it check for null
     * first.
     */
    private TabHostFragment tabHostFragment;
    private Menu mMenu;
    private GroupNavigationFragment groupNavigationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        // The extra's key is a string resource, looked up at run time. When the extra is absent,
        // the screen counts as opened from the bottom navigation.
        isFromCta = getIntent().getBooleanExtra(getString(R.string.is_from_cta_forum), false);
        String title = getIntent().getStringExtra("forum_title");
        // If the client is also null, the title stays empty and no title is set.
        if (TextUtils.isEmpty(title) && AppSession.getInstance().getObvoMexClient() != null) {
            title = AppSession.getInstance().getObvoMexClient().getForum_name();
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // From a CTA the bottom navigation is neither shown nor given this listener by this class.
        if (!isFromCta) {
            setBottomNavigationVisibility(true);
            BottomNavigationView bottomNavigationView = getBottomNavigation();
            bottomNavigationView.setSelectedItemId(R.id.menu_forum);
            bottomNavigationView.setOnNavigationItemSelectedListener(this);
            setNavigationIconTextColors(bottomNavigationView);
        }
        if (AppUtils.isGroupActive()) {
            setUpGroupFilter();
        }
        if (savedInstanceState == null) {
            enableTabs();
        }
    }

    /** The group filter in the right drawer; the forum's groups are fetched for it first. */
    private void setUpGroupFilter() {
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        groupNavigationFragment = new GroupNavigationFragment();
        groupNavigationFragment.setDrawer(drawerLayout);
        // On apply, the shown list reloads only if it is a DiscussionsFragment. Before the tab
        // host exists, getShownFragment returns null and nothing happens.
        groupNavigationFragment.setGroupApplyCallback(() -> {
            Fragment shown = getShownFragment();
            if (shown instanceof DiscussionsFragment) {
                ((DiscussionsFragment) shown).refreshFragment();
            }
        });
        groupNavigationFragment.showWhenGroupsLoaded(this, R.id.navDrawerContainerLayoutRight);
    }

    /**
     * The fragment currently in the tab host's container, or null before the host is known.
     */
    private Fragment getShownFragment() {
        return tabHostFragment == null ? null
                : tabHostFragment.getChildFragmentManager().findFragmentById(R.id.tab_host_container);
    }

    /** The forum's theme: the main feed's, as the featured feeds gave it. */
    public FeaturedFeeds getMainFeedThemeInfo() {
        // Read from SharedPref on each call, not kept in a field here.
        return SharedPref.getInstance(this).getMainThemeInfoObject();
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /** The tool bar's menu, which the shown list changes. */
    public void setmMenu(Menu menu) {
        this.mMenu = menu;
    }

    /** Opens the group filter. */
    public void openDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // Does nothing without the drawer view or when groups are off, because the filter fragment
        // is only made in setUpGroupFilter.
        if (drawerLayout != null && groupNavigationFragment != null) {
            // The group list is refreshed first, so the drawer opens on current groups.
            groupNavigationFragment.refreshGroupList();
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Tab[] getTabs() {
        // The tab takes the screen's title as set in onCreate. Only when getTitle gives null does
        // it fall back to the tab_all string.
        String title = getTitle() == null ? getString(R.string.tab_all) : getTitle().toString();
        // A copy of the extras, so "group_item" and the others reach DiscussionsFragment without
        // the tab holding the intent's own Bundle.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        return new Tab[]{new Tab(title, "forum", DiscussionsFragment.class, args)};
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (tabHostFragment != null) {
            // Before onTabsInitialized nothing is shown, since the host is still null.
            Fragment shown = tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
            if (shown instanceof DiscussionsFragment) {
                ((DiscussionsFragment) shown).showSearchView(true);
            }
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
    }

    /** The forum item stays selected; the other items open their screens. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // True keeps the forum item selected. The items that open another screen return false,
            // so the forum item stays selected.
            case R.id.menu_forum:
                return true;
            // REORDER_TO_FRONT brings an already running home or feed screen forward instead of
            // making a new one. This screen then finishes.
            case R.id.menu_home:
                startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                return false;
            case R.id.menu_feed:
                startActivity(new Intent(this, FeedActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                return false;
            // Activity and profile open only when checkGuestUserWithWarning returns true. This
            // screen stays open either way.
            case R.id.menu_activity:
                if (checkGuestUserWithWarning()) {
                    startActivity(new Intent(this, MyActivity.class));
                }
                return false;
            case R.id.menu_profile:
                if (checkGuestUserWithWarning()) {
                    ApplicationPager.openProfile(this, null);
                }
                return false;
        }
        // Any other item returns false and does nothing.
        return false;
    }
}
