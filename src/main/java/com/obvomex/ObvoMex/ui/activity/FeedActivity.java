package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.LinkOpener;
import com.obvomex.ObvoMex.ui.home.SessionStarter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DrawerUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed screen, and the first screen after the launcher when the home screen is off. It starts
 * the session like HomeActivity and keeps the bottom navigation with the feed item selected. The
 * feed shows as tabs (TabHostFragment), one NewsFeedFragment per feed filter: the featured feeds
 * are fetched first (FeaturedFeedsResultListener), then the main feed's filters make the tabs, and
 * when the main feed shows CTA buttons those are fetched before the tabs appear. The left drawer
 * lists the topics; the right one filters the feed by group. An intent may name the tab to open
 * ("TAB_NAME", with "ct_btn_type" for a CTA's card type) and a single card to show ("CARD_DATA");
 * the launcher's link extras open their content (LinkOpener).
 */
public class FeedActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        TabHostFragment.TabListener, AppNavigator {

    /** Where the forum's alternative function leads: the retail locator or an external page. */
    public interface AltForumListener extends AppUtils.AltForumListener {
    }

    /** A single card the feed shows instead of the whole feed (e.g. opened from a link). */
    private NewsFeedItem feedItem;
    private boolean requestApiCalled;

    /** Filled by FeaturedFeedsResultListener. */
    FeaturedFeedsMain featuredFeedsMain;
    List<FeaturedFeeds> featuredFeeds;
    FeaturedFeeds mainFeedThemeInfo;
    boolean doHideMain;
    boolean isAllContentFilterEnabled;
    final ArrayList<Tab> filterTabs = new ArrayList<>();
    /** Opened from a CTA that names a card type: that type gets a tab of its own. */
    boolean isCTButtonType;
    String tabNameToBeSelected;

    /** The right drawer's group filter. */
    public GroupNavigationFragment groupNavigationFragment;
    private TabHostFragment tabHostFragment;
    List<CTAButtonBean> ctaButtonBeanList;

    public static boolean isSessionReady() {
        return SessionStarter.isStarted();
    }

    public static void logout() {
        SessionStarter.reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        if (isSessionReady()) {
            showFeed();
        } else {
            SessionStarter.start(this, started -> {
                if (isFinishing() || isDestroyed()) return;
                if (started) {
                    showFeed();
                } else {
                    showDialogWithOneButton(getString(R.string.warning_msg_no_reception));
                }
            });
        }
    }

    /** The bottom navigation, with the feed item selected, the drawers, and the feed's tabs. */
    protected void showFeed() {
        setBottomNavigationVisibility(true);
        BottomNavigationView bottomNavigationView = getBottomNavigation();
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.setSelectedItemId(R.id.menu_feed);
        setNavigationIconTextColors(bottomNavigationView);
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getFeed_name())) {
            setTitle(AppSession.getInstance().getObvoMexClient().getFeed_name());
        }
        setUpDrawers();
        readIntent(getIntent());
        LinkOpener.open(this);
        requestFeaturedFeeds();
    }

    /** The topics on the left, and the group filter on the right when groups are on. */
    protected void setUpDrawers() {
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        boolean groupFilter = AppUtils.isGroupActive();
        if (Constants.IS_TAB_BAR_ENABLED) {
            DrawerUtils.getDrawerUtils().instantiateLeftDrawer(drawerLayout,
                    findViewById(R.id.navDrawerContainerLayout), getSupportFragmentManager());
            DrawerUtils.getDrawerUtils().setUpLeftDrawer(this, groupFilter ? 2 : 1);
        }
        if (groupFilter && groupNavigationFragment == null) {
            groupNavigationFragment = new GroupNavigationFragment();
            groupNavigationFragment.setDrawer(drawerLayout);
            groupNavigationFragment.setGroupApplyCallback(this::applyGroupFilter);
            groupNavigationFragment.showWhenGroupsLoaded(this, R.id.navDrawerContainerLayoutRight);
        }
    }

    /** Hands the groups saved by the drawer (ids between underscores) to the feed on show. */
    private void applyGroupFilter() {
        List<String> groupIds = new ArrayList<>();
        for (String id : SharedPref.getInstance(this).getGroupList(false).split("_")) {
            if (!StringUtils.isBlank(id) && !id.equals("0")) {
                groupIds.add(id);
            }
        }
        Fragment shown = tabHostFragment == null ? null
                : tabHostFragment.getChildFragmentManager().findFragmentById(R.id.tab_host_container);
        if (shown instanceof NewsFeedFragment) {
            ((NewsFeedFragment) shown).applyFeedFilter(null, groupIds);
        }
    }

    /** The tab and the single card an intent asks for. */
    protected void readIntent(Intent intent) {
        tabNameToBeSelected = intent.getStringExtra("TAB_NAME");
        isCTButtonType = intent.getBooleanExtra("ct_btn_type", false);
        Bundle card = intent.getBundleExtra("CARD_DATA");
        if (card != null) {
            feedItem = ConversionHelper.objectFromBundle(card);
        }
    }

    /** The user's age (in years, as the feed requests send it) and gender, or nulls for a guest. */
    static String[] ageAndGender() {
        String age = null;
        String gender = null;
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest()) {
            if (!StringUtils.isBlank(user.getBirthDate())) {
                DateTime birth = DateTime.parse(DateUtils.formatBirthDate(user.getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                age = "" + Years.yearsBetween(birth, DateTime.now()).getYears();
            }
            if (!StringUtils.isBlank(user.getGender())) {
                gender = user.getGender().toLowerCase();
            }
        }
        return new String[]{age, gender};
    }

    private String[] latitudeAndLongitude() {
        Location location = getCurrentLocationObject();
        return location == null ? new String[]{null, null}
                : new String[]{"" + location.getLatitude(), "" + location.getLongitude()};
    }

    /** The featured feeds, then (in FeaturedFeedsResultListener) the filter tabs. */
    protected void requestFeaturedFeeds() {
        String[] place = latitudeAndLongitude();
        String[] user = ageAndGender();
        RestContext.getFeaturedFeedListAsync(place[0], place[1], user[0], user[1], new FeaturedFeedsResultListener(this));
    }

    /** The user's place, or nulls. */
    String[] latitudeAndLongitudeOfUser() {
        return latitudeAndLongitude();
    }

    /** Keeps the home's CTA buttons for the left drawer's shortcuts. */
    void fetchCTABtns() {
        String[] place = latitudeAndLongitude();
        String[] user = ageAndGender();
        RestContext.getCTAButtonDataAsync(place[0], place[1], user[0], user[1], response -> {
            if (response.isSuccess()) {
                SharedPref.getInstance(this).saveCTAButtonListObject((ResponseList<CTAButtonBean>) response);
            }
        });
    }

    /** Keeps the buttons of the mosaic home's rows for the left drawer's shortcuts. */
    void requestCTARowList() {
        String[] place = latitudeAndLongitude();
        String[] user = ageAndGender();
        RestContext.getCTARowDataAsync(place[0], place[1], user[0], user[1], response -> {
            if (response.isSuccess()) {
                ResponseList<CTAButtonBean> buttons = new ResponseList<>();
                for (Object row : (ResponseList<?>) response) {
                    buttons.addAll(((CTARowBean) row).getCta_buttons());
                }
                SharedPref.getInstance(this).saveCTAButtonListObject(buttons);
            }
        });
    }

    /** The main feed's CTA buttons (its header carousel); the tabs show once they are known. */
    void getMainFeedCtaButtons() {
        RestContext.getMainFeedsCtaButtonsAsync(response -> {
            if (isFinishing() || isDestroyed()) return;
            if (response.isSuccess()) {
                ctaButtonBeanList = (ResponseList<CTAButtonBean>) response;
            }
            enableTabs(true);
        });
    }

    public FeaturedFeeds getMainFeedThemeInfo() {
        return mainFeedThemeInfo;
    }

    public List<CTAButtonBean> getCtaButtonBeanList() {
        return ctaButtonBeanList;
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /** The background pattern drawn behind the feed's cards; none is set for this screen. */
    public Drawable getPattern() {
        return null;
    }

    @Override
    public Tab[] getTabs() {
        return filterTabs.toArray(new Tab[0]);
    }

    /**
     * Shows the tab's feed with its search in the tool bar; a search started elsewhere
     * ("search_extra") goes on in it.
     */
    @Override
    public void onTabSelected(Tab tab) {
        if (tabHostFragment == null) {
            return;
        }
        Bundle args = tab.getBundle() == null ? new Bundle() : new Bundle(tab.getBundle());
        if (getIntent().hasExtra("search_extra")) {
            args.putString("search_extra", getIntent().getStringExtra("search_extra"));
        }
        Fragment shown = tabHostFragment.showFragment(tab.getFragmentClazz(), args);
        if (shown instanceof NewsFeedFragment) {
            final NewsFeedFragment feed = (NewsFeedFragment) shown;
            feed.showSearchView(true);
            // the feed asks for the tab's cards once its view is made; its list is laid out at once,
            // so that the list header the answer fills (with the merchandise buttons) is made.
            // updateCardTypes is left to what only it does: a single card's server time, and a
            // shop's merchandise buttons and filter (then its cards, which the shop's view left to it)
            final ArrayList<String> types = args.getStringArrayList(NewsFeedFragment.EXTRA_CARD_TYPES);
            feed.getViewLifecycleOwnerLiveData().observe(this, owner -> {
                if (owner == null) return;
                View list = feed.getView().findViewById(android.R.id.list);
                DisplayMetrics screen = getResources().getDisplayMetrics();
                list.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, screen.widthPixels, screen.heightPixels);
                if (feedItem != null || types != null && types.contains("Product")) feed.updateCardTypes(false);
            });
        } else if (shown instanceof FeaturedFeedFragment) {
            ((FeaturedFeedFragment) shown).showSearchView(true);
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
        if (!TextUtils.isEmpty(tabNameToBeSelected)) {
            moveToSelectedPosition(tabNameToBeSelected);
        }
    }

    /** The tab that shows this card type (its first card type, its name, or one of its types). */
    public Tab getTabOfSelectedCardType(String cardType) {
        if (cardType == null) return null;
        for (Tab tab : filterTabs) {
            ArrayList<String> types = tab.getBundle() == null ? null : tab.getBundle().getStringArrayList(NewsFeedFragment.EXTRA_CARD_TYPES);
            if (cardType.equalsIgnoreCase(tab.getId()) || cardType.equalsIgnoreCase(tab.getTitle())) {
                return tab;
            }
            if (types != null) {
                for (String type : types) {
                    if (cardType.equalsIgnoreCase(type)) return tab;
                }
            }
        }
        return null;
    }

    /** Shows the tab of this card type. */
    public void moveToSelectedPosition(String cardType) {
        Tab tab = getTabOfSelectedCardType(cardType);
        if (tab != null && tabHostFragment != null) {
            tabHostFragment.selectTab(tab.getId());
        }
    }

    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    @Override
    protected Location getCurrentLoacationObject() {
        return getCurrentLocationObject();
    }

    public NewsFeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(NewsFeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public boolean isRequestApiCalled() {
        return requestApiCalled;
    }

    public void setRequestApiCalled(boolean requestApiCalled) {
        this.requestApiCalled = requestApiCalled;
    }

    /** Items that open another screen return false so the feed item stays selected. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_feed:
                return true;
            case R.id.menu_home:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                return false;
            case R.id.menu_forum:
                if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(this);
                } else if (AppUtils.checkIfEntireForumIsLocked(this, this)) {
                    AppUtils.openForumScreen1(this);
                }
                return false;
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
        return false;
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
