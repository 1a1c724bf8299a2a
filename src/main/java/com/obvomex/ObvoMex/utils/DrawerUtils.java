/*
 * Keeps one shared drawer controller for the app. It holds the DrawerLayout, the left container
 * and the FragmentManager, and tracks which side drawer is open. Callers must run
 * instantiateLeftDrawer first to bind the views and reset state, then setUpLeftDrawer to attach
 * FeaturedFeedListFragment and register this object as the drawer listener. From then on, the
 * listener callbacks keep the two open flags in step with the layout and ask the current activity
 * to rebuild its options menu. Selections made in the feed list come back through onShowAppAction,
 * which opens the feed topic and closes the left drawer.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;
import com.obvomex.ObvoMex.ui.fragment.browse_communities.MyCommunitiesFragment;

/**
 * Serves both as the DrawerLayout listener and as the navigator handed to the drawer's fragments.
 */
public class DrawerUtils implements DrawerLayout.DrawerListener, AppNavigator {

    private DrawerLayout mDrawerLayout;
    /**
     * A null value means no feed list has been attached for the current layout; setUpLeftDrawer
     * checks it and instantiateLeftDrawer resets it.
     */
    private FeaturedFeedListFragment featureFeedListFragment = null;
    private FrameLayout navDrawerContainerLayout;
    private AppCompatActivity appCompatActivity = null;
    private FragmentManager fragmentManager;

    public FeaturedFeedListFragment getFeatureFeedListFragment() {
        return featureFeedListFragment;
    }

    /**
     * Set by the slide, open and close callbacks rather than by openRightDrawer, so it changes
     * only once the layout reports the drawer's movement.
     */
    private boolean isDrawerRightOpen = false;

    public FrameLayout getNavDrawerContainerLayout() {
        return navDrawerContainerLayout;
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public boolean isDrawerRightOpen() {
        return isDrawerRightOpen;
    }

    private boolean isDrawerLeftOpen = false;

    public void setDrawerLeftOpen(boolean drawerLeftOpen) {
        isDrawerLeftOpen = drawerLeftOpen;
    }

    public boolean isDrawerLeftOpen() {
        return isDrawerLeftOpen;
    }

    /**
     * Created lazily by getDrawerUtils and held statically, so every caller shares the same drawer
     * state.
     */
    private static DrawerUtils drawerUtils;

    private DrawerUtils() {

    }

    public static DrawerUtils getDrawerUtils() {
        if (drawerUtils == null) {
            drawerUtils = new DrawerUtils();
            return drawerUtils;
        } else {
            return drawerUtils;
        }
    }

    /**
     * Must run before setUpLeftDrawer for each new layout. Nulling the fragment lets the next
     * setup add a fresh FeaturedFeedListFragment to the new container.
     */
    public void instantiateLeftDrawer(DrawerLayout mDrawerLayout, FrameLayout navDrawerContainerLayout, FragmentManager fragmentManager) {
        this.mDrawerLayout = mDrawerLayout;
        this.navDrawerContainerLayout = navDrawerContainerLayout;
        this.fragmentManager = fragmentManager;
        isDrawerLeftOpen = false;
        isDrawerRightOpen = false;
        featureFeedListFragment = null;
    }

    /**
     * Does its work only once per instantiateLeftDrawer call; later calls just record the
     * activity. A drawerMode of 2 unlocks the right drawer, and any other value locks it closed.
     */
    public void setUpLeftDrawer(AppCompatActivity activity, int drawerMode) {
        this.appCompatActivity = activity;
        if (featureFeedListFragment == null && !activity.isDestroyed()) {
            navDrawerContainerLayout.setVisibility(View.VISIBLE);
            navDrawerContainerLayout.setBackgroundColor(Color.WHITE);
            FragmentTransaction transaction;
            featureFeedListFragment = new FeaturedFeedListFragment();
            transaction = fragmentManager.beginTransaction();
            // commit schedules the transaction, so the fragment may have no view yet when
            // setDrawer is called below.
            transaction.add(R.id.navDrawerContainerLayout, featureFeedListFragment);
            transaction.commit();
            // The cast requires the container to be a direct child of the DrawerLayout; otherwise
            // it throws ClassCastException.
            DrawerLayout.LayoutParams layoutParams = ((DrawerLayout.LayoutParams) navDrawerContainerLayout.getLayoutParams());
            layoutParams.gravity = Gravity.START;
            navDrawerContainerLayout.setLayoutParams(layoutParams);
            featureFeedListFragment.setDrawer(mDrawerLayout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            if (drawerMode == 2) {  //2 means both drawer
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            } else {               //1 means only left drawer
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
            // Removing first means repeated setups leave exactly one registration of this
            // listener.
            mDrawerLayout.removeDrawerListener(this);
            mDrawerLayout.addDrawerListener(this);
            navDrawerContainerLayout.bringToFront();
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Only stores the activity that openRightDrawer and the menu refreshes use.
     */
    public void setUpRightDrawer(AppCompatActivity activity) {
        this.appCompatActivity = activity;
    }

    public void openLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
            isDrawerLeftOpen = true;
        }
    }

    public void closeLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            isDrawerLeftOpen = false;
        }
    }

    public void clearData() {
        isDrawerRightOpen = false;
        isDrawerLeftOpen = false;
    }

    /**
     * Needs an activity recorded by either setup method before it can refresh the menu.
     */
    public void openRightDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Flips the flags halfway through a drag. For example, an offset of 0.6 marks the drawer
        // open, while 0.3 marks it closed.
        if (slideOffset > 0.5) {
            checkWhichDrawerOpened(drawerView);
        } else {
            checkWhichDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        checkWhichDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        checkWhichDrawerClosed(drawerView);
        // When the drawer closes, any MyCommunitiesFragment shown in the left container leaves its
        // edit mode.
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.navDrawerContainerLayout);
            if (fragment instanceof MyCommunitiesFragment) {
                ((MyCommunitiesFragment) fragment).cancelEdit();
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    /**
     * Opening one side clears the other side's flag. A view with any other id changes no flag but
     * still refreshes the menu.
     */
    private void checkWhichDrawerOpened(@NonNull View drawerView) {
        switch (drawerView.getId()) {
            case R.id.navDrawerContainerLayout:
                isDrawerLeftOpen = true;
                isDrawerRightOpen = false;
                break;

            case R.id.navDrawerContainerLayoutRight:
                isDrawerRightOpen = true;
                isDrawerLeftOpen = false;
                break;
        }
        if (appCompatActivity != null) {
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Closing clears only the matching side's flag.
     */
    private void checkWhichDrawerClosed(@NonNull View drawerView) {
        switch (drawerView.getId()) {
            case R.id.navDrawerContainerLayout:
                isDrawerLeftOpen = false;
                break;
            case R.id.navDrawerContainerLayoutRight:
                isDrawerRightOpen = false;
                break;
        }
        if (appCompatActivity != null) {
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onShowAppAction(int actionId, Object arg) {
        if (arg instanceof FeaturedFeeds) {
            FeaturedFeeds featuredFeeds = (FeaturedFeeds) arg;
            ((ParentBaseActivity) appCompatActivity).openFeedTopic(featuredFeeds);
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        } else if (arg instanceof CTAButtonBean) {
            CTAButtonBean ctaButtonBean = (CTAButtonBean) arg;
        }
    }

    @Override
    public void onContentFragmentChanged(Fragment frag) {

    }
}
