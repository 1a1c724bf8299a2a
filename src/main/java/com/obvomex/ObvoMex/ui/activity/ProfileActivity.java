/*
 * Hosts the profile area. onCreate picks a starting fragment from the launching intent's action,
 * and onShowAppAction later swaps fragments in response to numeric action codes sent through the
 * AppNavigator interface. The action bar is themed from a stored header color. The shared bottom
 * navigation is shown with the profile tab selected, while the other tabs launch their own
 * activities. onResume invalidates the options menu so that onCreateOptionsMenu recomputes the
 * cast button's visibility each time the screen returns.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.DigitalIdFragment;
import com.obvomex.ObvoMex.ui.fragment.MangeSubscriptionFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.BrowseGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.GiftDetailFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.UserGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.VizbeeProxy;

public class ProfileActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, AppNavigator {

    public static final String ACTION_SHOW_GIFTS = "show_gifts";
    public static final String ACTION_SHOW_GIFT_DETAILS = "show_gift_details";
    public static final String ACTION_SHOW_PURCHASE_COIN = "show_purchase_coin";
    public static boolean isIgnoreUserActionPerformed = false;

    public static final String ACTION_PROFILE_INFO = "com.obvomex.ObvoMex.intent.action.PROFILE_INFO";
    public static final String ACTION_SHOW_SUBSCRIPTION = "show_subscription";
    /** ApplicationPager.openSearchActivity: the user search. */
    public static final String ACTION_SHOW_USER_SEARCH = "show_user_search";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(ProfileActivity.this, true);
        setDrawerCloseState();

        // A stored header theme color wins when present and non-blank; a null FeaturedFeeds or a
        // blank color falls back to the default themed action bar.
        FeaturedFeeds featuredFeeds =SharedPref.getInstance(this).getMainThemeInfoObject();
        if(featuredFeeds!=null && !StringUtils.isBlank(featuredFeeds.getHeader_theme_color())){
            ActionBarUtils.setColor(this,featuredFeeds.getHeader_theme_color());
        }else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }

        // The intent action chooses the first fragment, with the actions checked in this order,
        // and the intent extras pass straight through as that fragment's arguments. An unmatched
        // or absent action opens ProfileFragment. None of these initial segues calls
        // addToBackStack.
        if(isAction(ACTION_SHOW_GIFTS)){
            getSegueBuilderTo(UserGiftsFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();

        }else  if(isAction(ACTION_SHOW_GIFT_DETAILS)){

            getSegueBuilderTo(GiftDetailFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();

        }else  if (isAction(ACTION_SHOW_PURCHASE_COIN)){
            getSegueBuilderTo(PurchaseCoinsFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();
        }else  if (isAction(ACTION_SHOW_SUBSCRIPTION)){

            getSegueBuilderTo(MangeSubscriptionFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();
        }else  if (isAction(ACTION_SHOW_USER_SEARCH)){
            getSegueBuilderTo(UserSearchFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();
        }else {
            getSegueBuilderTo(ProfileFragment.class)
                    .withArgs(getIntent().getExtras())
                    .segueTo();
        }


        // setSelectedItemId behaves like a tap. Because the listener is registered first,
        // onNavigationItemSelected runs once with menu_profile, which only returns true and leaves
        // the activity in place.
        setBottomNavigationVisibility(true);
        BottomNavigationView navigationView = getBottomNavigation();
        navigationView.setOnNavigationItemSelectedListener(this);
        navigationView.setSelectedItemId(R.id.menu_profile);
        setNavigationIconTextColors(navigationView);
    }

    /**
     * Content fragment changes reported through this callback need no handling on this screen.
     */
    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }

    @Override
    public void onShowAppAction(int action, Object intentData) {
        // intentData must be null or a Bundle; any other type makes this cast throw
        // ClassCastException.
        Bundle bundle = (intentData != null) ? (Bundle) intentData : null;

        // Each known action code opens one fragment with the given bundle as its arguments, and
        // unknown codes are ignored.
        switch (action) {
            // This is the only case that does not call addToBackStack, so it replaces the current
            // content without a back entry.
            case 121:
                getSegueBuilderTo(ProfileFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .segueTo();
                break;
            case 115:
                getSegueBuilderTo(ProfileEditFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;

            case 119:
                getSegueBuilderTo(FollowersFragment.class)
                        .animate(true)
                        .withArgs(bundle)
                        .addToBackStack()
                        .segueTo();
                break;

            case 120:
                getSegueBuilderTo(FriendsFragment.class)
                        .animate(true)
                        .withArgs(bundle)
                        .addToBackStack()
                        .segueTo();
                break;

            case 122:
                // Unlike the other cases, this segue omits animate(true).
                getSegueBuilderTo(UserSearchFragment.class)
                        .withArgs(bundle)
                        .addToBackStack()
                        .segueTo();
                break;

            case 128:
                getSegueBuilderTo(DigitalIdFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;

            case 116:
                getSegueBuilderTo(UserGiftsFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;

            case 117:
                getSegueBuilderTo(BrowseGiftsFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;

            case 114:
                getSegueBuilderTo(GiftDetailFragment.class)
                        .animate(true)
                        .withArgs(bundle)
                        .addToBackStack()
                        .segueTo();
                break;
            case 118:
                getSegueBuilderTo(PurchaseCoinsFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;
            case 127:
                getSegueBuilderTo(MangeSubscriptionFragment.class)
                        .withArgs(bundle)
                        .animate(true)
                        .addToBackStack()
                        .segueTo();
                break;
            default:
                // Unknown action, do nothing
                break;
        }
    }

    @Override
    protected void onResume() {
        // Invalidating before super.onResume makes the framework call onCreateOptionsMenu again,
        // so the cast button reflects whether casting is available now rather than when the menu
        // was first built.
        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast-button menu is inflated on every call, and the button is then shown or hidden
        // according to isVizbeeAvailable.
        getMenuInflater().inflate(R.menu.vizbee_menu_cast_button, menu);
        if(AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
            VizbeeProxy.setCastButtonVisibility(menu, true);
        } else {
            VizbeeProxy.setCastButtonVisibility(menu, false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning false keeps the tapped item from being shown as selected, because every tab
        // except profile leaves this screen; only menu_profile returns true.
        switch (menuItem.getItemId()) {
            case R.id.menu_home:
                final GoogleAnalyticsProvider googleAnalyticsProvider = AppDelegate.getInstance().getGoogleAnalyticsProvider();
                googleAnalyticsProvider.sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);
                Intent i = new Intent(ProfileActivity.this, HomeActivity.class);
                // REORDER_TO_FRONT brings an existing HomeActivity in the task forward instead of
                // stacking a new one, and finish() then removes this profile screen.
                i.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                finish();
                return false;
            case R.id.menu_feed:
                final GoogleAnalyticsProvider googleAnalyticsProvider1 = AppDelegate.getInstance().getGoogleAnalyticsProvider();
                googleAnalyticsProvider1.sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);

                // The feed is started without finish(), so pressing back from it returns here.
                Intent intent = new Intent(this, FeedActivity.class);
                startActivity(intent);
                return false;
            case R.id.menu_activity:
                try {
                    // MyActivity opens only when checkGuestUserWithWarning returns true. Any
                    // exception is logged by its message only, and the tab still stays unselected.
                    if (checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                                GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY);
                        Intent myActivityIntent = new Intent(ProfileActivity.this, MyActivity.class);
                        startActivity(myActivityIntent);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                return false;

            case R.id.menu_forum:
                // A non-empty message board label opens the forum directly. Otherwise the forum
                // opens through openForumScreen1, and only if checkIfEntireForumIsLocked returns
                // true.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null
                        && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(ProfileActivity.this);
                } else {
                    if (AppUtils.checkIfEntireForumIsLocked(this, this)) {
                        AppUtils.openForumScreen1(this);
                    }
                }
                return false;
            case R.id.menu_profile:
                return true;
            default:
                return false;

        }

    }
}
