/*
 * Abstract base for the app's screens that sets the app locale, inflates the shared
 * activity_layout (drawer, toolbar, bottom navigation, loader view) and drives the common
 * lifecycle. onCreate resolves language and country into static fields, applies them, reads the
 * network state and acquires the service binding. onResume checks the session, attaches the
 * keyboard listener, registers a local broadcast receiver and may schedule the referral popup;
 * onPause undoes the listener and receiver, and onDestroy releases the binding. Fragment
 * navigation goes through SegueBuilder into fragmentContainerLayout. The class also hosts the
 * silenced, upgrade, blocked and force-update dialogs and shared logout helpers.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.NotificationCountResponse;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.billing.Billing;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.helper.GetLocationAddress;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragmentWithCardUI;
import com.obvomex.ObvoMex.ui.fragment.dialog.ReferralProgramRedeemDialog;
import com.obvomex.ObvoMex.ui.fragment.utils.NavigationFragmentManager;
import com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.KeyboardInterface;
import com.obvomex.ObvoMex.utils.LocaleUtils;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses get back-stack tracking, fragment segues and keyboard show/hide callbacks from the
 * three interfaces, all handled here on behalf of the current fragment.
 */
public abstract class BaseActivity extends ParentBaseActivity implements FragmentManager.OnBackStackChangedListener,
		NavigationFragmentManager,KeyboardInterface
{

	/**Default tag assigned to the feed's fragment.*/
	protected static final String FEED_TAG = "feed";
	
	/**Default system country and language.*/
	public static String mDefSysCountry,mDefSysLanguage,mAppCountry;

	
	/**
	 * Looked up once in onCreate and used only by setDrawerCloseState; showNavDrawer does its own
	 * lookup of the same id.
	 */
	private DrawerLayout mDrawerLayout;
	private BottomNavigationView bottomNavigationView;
	/**
	 * Stays null until showNavDrawer runs, so onPostCreate, onConfigurationChanged and
	 * onOptionsItemSelected each test it before use.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * When set, onBackPressed asks it first and runs the default back behaviour only if it returns
	 * false.
	 */
	private BackButtonListener backButtonListener;
	/**
	 * Created in onCreate and used for the delayed referral popup and the silenced-dialog
	 * auto-dismiss, so neither can be scheduled before onCreate has run.
	 */
	private Handler mHandler;
	/**
	 * Filled by initBottomMenu from the bottom navigation menu and then customised inside its
	 * runOnUiThread block.
	 */
	private MenuItem itemHome,itemForum,itemFeed,itemActivity,itemProfile;
	/**
	 * Created in initBottomMenu; setUnreadNotificationCount dereferences it, so it must only run
	 * after the bottom menu has been initialised, as setBottomNavigationVisibility does.
	 */
	private BadgeDrawable badgeDrawable;

	/**
	 * activityCreated turns true only after the layout is set, so onDestroy calls
	 * onActivityDestroyed only when onCreate got that far. isNewUserRegistered keeps the local
	 * receiver from being registered or unregistered twice.
	 */
	private boolean activityCreated,isNewUserRegistered;
	/**
	 * A snapshot taken by checkNetworkState in onCreate; onChangeActiveNetworkType does not update
	 * it.
	 */
	private boolean isOnline;
	

	/**The local loader view displayed to represent the fragments visiting state of loading.*/
	private View loaderView;
	/**
	 * Built lazily once and kept, so the same instance that onResume adds is the one onPause
	 * removes.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	private View topBar;
	private Toolbar toolbar;
	private Locale mLocale;
	private StaticPagesResponse staticPagesResponse;

	/**
	 * Kept so showFoarceUpdatePopup can return early while a previous force-update dialog is still
	 * showing.
	 */
	private Dialog forceUpdateDialog;

	/**
	 * Set if the super call onOptionsItemSelected(MenuItem item) of this activity's current fragment call's needs to be disabled
	 */
	private boolean handleOptionsItemSelected = true;
	/**
	 * The system language must appear in langList and the system country in countryCodeList,
	 * tested independently, e.g. language "fr" with country "JP" passes while country "MX" fails
	 * and falls back to en/US.
	 */
	private String langList[]=new String[]{"en", "fr", "it", "de", "pt", "es","ca", "ru", "ja", "ko", "zh"};
	private String countryCodeList[]=new String[]{"US", "FR", "IT", "DE", "BR", "ES","RU", "JP", "CN", "TW", "KR"};
	/**Interface protocol for defining the contract for watching over the back press of this activity*/
	public interface BackButtonListener
	{
		/**
		 * Method to be called on back press if returns false allows the activity to trigger its base
		 * behaviour or a case if returns true will mean that there is some other resolved behaviour
		 * on the back press so no need to trigger the activity's default behaviour*/
		public boolean onBackButtonPressed();
	}

	/**
	 * Passes the context through unchanged; the locale is applied later in onCreate.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * Set if the super call onOptionsItemSelected(MenuItem item) of this activity's current fragment call's needs to be disabled
	 * @param handleOptionsItemSelected tells if the super call needs to be disabled
	 */
	public void setHandleOptionsItemSelected(boolean handleOptionsItemSelected)
	{
		this.handleOptionsItemSelected = handleOptionsItemSelected;
	}

	/**
	 * 
	 * @return return the instance of the local loader view of this activity
	 */
	public View getLoaderView()
	{
		return loaderView;
	}
	
	/**Sets the back button listener for listening to the back presses of this activity.
	 * @param backButtonListener the back button listener listening to the back press of this activity*/
	public void setBackButtonListener(BackButtonListener backButtonListener)
	{
		this.backButtonListener = backButtonListener;
	}

	private Billing billing;
	public Billing getBilling()
	{
		// Lazily created on first request and then reused for the life of the activity.
		if(billing==null)
			billing = new Billing(this);
		return billing;
	}

	/**In app purchase methods*/
	public boolean isBillingServiceBound()
	{
		// Does not create the billing object, so it returns false until getBilling has been called
		// at least once.
		return billing!=null && billing.isServiceBound();
	}

	/**
	 * Called from onCreate after setContentView but before the drawer, top bar, toolbar and bottom
	 * navigation fields are assigned, so overrides see those fields still null. An override that
	 * skips super skips the acquire while onActivityDestroyed still releases.
	 */
	protected void onActivityCreated(Bundle savedInstanceState)
	{
		//Acquires the service binding for this activity.
		AppDelegate.getInstance().getServiceManager().acquireBinding();
	}
	
	/**
	 * Runs from onDestroy only when activityCreated is true; DialogActivity instances are left out
	 * of the release.
	 */
	@Override
	protected void onActivityDestroyed()
	{
		//release the service binding for all activities except the dialog activity
		if (!(this instanceof DialogActivity))
			AppDelegate.getInstance().getServiceManager().releaseBinding();
		
	}
	/**
	 * 
	 * @return True if some network connection is available
	 */
	public boolean isOnline()
	{
		return isOnline;
	}
	
	/**
	 * @return true if the action of the intent that launched the current activity equals the given action
	 */
	public boolean isAction(String action)
	{
		// A missing intent or action yields false, so isAction(null) is false rather than true.
		if(getIntent()==null || getIntent().getAction()==null) return false;
		
		return getIntent().getAction().equals(action);
	}
	
	/**
	 * 
	 * @return the action of the intent that holds and lauches the current activity
	 */
	public String getAction()
	{
		if(getIntent()==null)return null;
		return getIntent().getAction();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the locale is resolved and applied before setContentView so the inflated
		// layout uses it, and the handler exists before onResume can post to it.
		super.onCreate(savedInstanceState);

		SpotifyService.INSTANCE.init(BaseActivity.this);

        // Sets the static mDefSysLanguage and mAppCountry; mLocale built from them is reapplied
        // later by onConfigurationChanged.
        getLocaleLanguageAndCountry();
		mLocale = new Locale(mDefSysLanguage,mAppCountry);
		LocaleUtils.updateConfig(BaseActivity.this, mDefSysLanguage,mAppCountry, getResources().getConfiguration());
		
		activityCreated = false;
		// Fills isOnline and tells any fragment already in the container about the current network
		// type.
		checkNetworkState();
		mHandler = new Handler();
		setContentView(R.layout.activity_layout);
		AppUtils.changeStatusBarStuff(BaseActivity.this);
		activityCreated = true;
		// The loader and progress bar ids come from a second R class; the loader is the view that
		// setBottomNavigationVisibility shifts up.
		loaderView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);

		AppUtils.setProgressColor(this,this,com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
		// Acquires the service binding; it is matched by the release in onActivityDestroyed via
		// onDestroy.
		onActivityCreated(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		topBar = findViewById(R.id.topBar);
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);

	}


	/**
	 * A null Boolean throws when unboxed. Showing also pushes the loader view up by a 70 dp bottom
	 * margin and rebuilds the bottom menu; hiding leaves that margin as it was.
	 */
	public void setBottomNavigationVisibility(Boolean visibility) {
		bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
		if (bottomNavigationView != null) {
			if(visibility){
				bottomNavigationView.setVisibility(View.VISIBLE);
				int height = AppUtils.dpToPx(BaseActivity.this, 70);
				ViewGroup.MarginLayoutParams params =
						(ViewGroup.MarginLayoutParams) loaderView.getLayoutParams();
				params.setMargins(0, 0, 0, height);
				loaderView.setLayoutParams(params);
				// Runs on every show, so menu items, badge and icons are refetched from the
				// current client data each time.
				initBottomMenu(bottomNavigationView);
				
				if (!Constants.ENABLE_SIMPLIFIED_TAB_BAR) {
					// Only the full tab bar has the activity badge count;
					// setUnreadNotificationCount also checks this flag itself.
					setUnreadNotificationCount();
				}
			}else{
				bottomNavigationView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches the five menu items and creates the badge on the activity item, coloured from the
	 * client theme when one is set. Color.parseColor throws IllegalArgumentException if the theme
	 * string is not a valid colour.
	 */
	public void initBottomMenu(BottomNavigationView bottomNavigationView) {
		Menu menuItems = bottomNavigationView.getMenu();
		itemHome = menuItems.findItem(R.id.menu_home);
		itemForum = menuItems.findItem(R.id.menu_forum);
		itemFeed = menuItems.findItem(R.id.menu_feed);
		itemActivity = menuItems.findItem(R.id.menu_activity);
		badgeDrawable =  bottomNavigationView.getOrCreateBadge(itemActivity.getItemId());
		// Limits badge text to three characters, including the plus sign the library adds when a
		// number is truncated.
		badgeDrawable.setMaxCharacterCount(3);
		if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
			badgeDrawable.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()));
		}
		badgeDrawable.setBadgeTextColor(ContextCompat.getColor(BaseActivity.this, android.R.color.white));
		itemProfile = menuItems.findItem(R.id.menu_profile);

		BaseActivity activity = BaseActivity.this;
		// Assumes getObvoMexClient() and getCustom_tab_bar() are non-null, because neither is
		// checked here. Icons are replaced only by non-null bitmaps and titles only by non-empty
		// strings. When hideIconText is set, all labels are hidden instead.
		this.runOnUiThread(() -> {
			if (Constants.IS_HOME_ENABLED) {
				itemHome.setVisible(true);
				if (AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getHomeIconBitmap() != null) {
					Drawable d = new BitmapDrawable(activity.getResources(), AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getHomeIconBitmap());
					activity.itemHome.setIcon(d);
				}
			} else {
				itemHome.setVisible(false);
			}
			if (AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getFeedIconBitmap() != null) {
				Drawable d = new BitmapDrawable(activity.getResources(), AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getFeedIconBitmap());
				activity.itemFeed.setIcon(d);
			}
			if (AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getMessageBoardIconBitmap() != null) {
				Drawable d = new BitmapDrawable(activity.getResources(), AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getMessageBoardIconBitmap());
				activity.itemForum.setIcon(d);
			}
			if (AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getActivityIconBitmap() != null) {
				Drawable d = new BitmapDrawable(activity.getResources(), AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getActivityIconBitmap());
				activity.itemActivity.setIcon(d);
			}
			if (AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getProfileIconBitmap() != null) {
				Drawable d = new BitmapDrawable(activity.getResources(), AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getProfileIconBitmap());
				activity.itemProfile.setIcon(d);
			}
			// Feed and forum titles come from top-level client fields while home, activity and
			// profile titles come from the custom tab bar; each is replaced only when non-empty.
			if (!AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().isHideIconText()) {
				if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getHome_title())) {
					activity.itemHome.setTitle(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getHome_title());
				}
				if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getFeed_name())) {
					activity.itemFeed.setTitle(AppSession.getInstance().getObvoMexClient().getFeed_name());
				}
				if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
					activity.itemForum.setTitle(AppSession.getInstance().getObvoMexClient().getMessage_board_label());
				}
				if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getActivity_title())) {
					activity.itemActivity.setTitle(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getActivity_title());
				}
				if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getProfile_title())) {
					activity.itemProfile.setTitle(AppSession.getInstance().getObvoMexClient().getCustom_tab_bar().getProfile_title());
				}
			} else {
				bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
			}
		});

	}
	 public BottomNavigationView getBottomNavigation() {
		 return bottomNavigationView;
	 }

	/**
	 * Sets Navigation Icon Text Colors.
	 */
	public void setNavigationIconTextColors(BottomNavigationView bottomNavigationView) {
		// The background is black only for the exact, case-sensitive string "black"; any other or
		// missing value gives white. Checked items take the client theme colour and unchecked
		// items a light gray, and with no theme colour the tints are left as they are.
		if(AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getBottom_nav_bar_color()!=null && AppSession.getInstance().getObvoMexClient().getBottom_nav_bar_color().equals("black")) {
			bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.black_color));
		} else {
			bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.white_color));
		}
		if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
			ColorStateList colorStateList = new ColorStateList(
					new int[][]{
							new int[]{android.R.attr.state_checked},
							new int[]{-android.R.attr.state_checked}
					},
					new int[]{

							Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()),
							ContextCompat.getColor(this, R.color.theme_gray_light)
					}
			);
			bottomNavigationView.setItemTextColor(colorStateList);
			bottomNavigationView.setItemIconTintList(colorStateList);
		}
	}

	 private void setUnreadNotificationCount() {
		// Hidden when there is no user, the tab bar is simplified or the user is a guest.
		// Otherwise the cached count is shown at once, then replaced and re-cached when the server
		// answers with a successful count; a failed answer leaves the cached value.
		if (AppSession.getInstance().getMainUser() == null || Constants.ENABLE_SIMPLIFIED_TAB_BAR ||
				AppSession.getInstance().getMainUser().isGuest()) {
			badgeDrawable.setVisible(false);
			return;
		}
		badgeDrawable.setVisible(true);
		MenuUtils.setNotificationCountOnBottomView(badgeDrawable, SharedPref.getInstance(BaseActivity.this).getUnreadNotificationCount());
		RestContext.getUnreadNotificationCount(new OnResultListener<Response>()
		{

			@Override
			public void onResult(Response result)
			{
				// The instanceof test guards the cast, so a success response of another type is
				// ignored.
				if (result.isSuccess() && result instanceof NotificationCountResponse)
				{
					NotificationCountResponse response = (NotificationCountResponse) result;
					MenuUtils.setNotificationCountOnBottomView(badgeDrawable,
							response.getNotificationCount());
					SharedPref.getInstance(BaseActivity.this).setUnreadNotificationCount(response.getNotificationCount());
				} 
			}
		});

	}



	/**
	 * Saved preferences win only when both language and country are stored; otherwise the device
	 * locale is used if both parts are supported, else en/US. For example a device set to es/MX
	 * has "es" listed but "MX" not, so it gets en/US.
	 */
	private void getLocaleLanguageAndCountry() {
		if(SharedPref.getInstance(BaseActivity.this).getLanguage()!=null && SharedPref.getInstance(BaseActivity.this).getCountry()!=null) {
			mDefSysLanguage = SharedPref.getInstance(BaseActivity.this).getLanguage();
			mAppCountry =  SharedPref.getInstance(BaseActivity.this).getCountry();
		} else if(Arrays.asList(countryCodeList).contains(Locale.getDefault().getCountry()) && Arrays.asList(langList).contains(Locale.getDefault().getLanguage())){
			mDefSysLanguage =Locale.getDefault().getLanguage();
			mAppCountry = Locale.getDefault().getCountry();
		} else{
			mDefSysLanguage ="en";
			mAppCountry ="US";
		}
	}

	/**
	 * Shows the cookie-policy text only when it is non-blank and the stored cookie flag is false;
	 * this method does not set that flag.
	 */
	public void cookieDialog() {
		staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();
		if(staticPagesResponse!=null && !StringUtils.isBlank(staticPagesResponse.getCookie_policy_popup_text()) && !SharedPref.getInstance(BaseActivity.this).getCookieDialogAlter()) {
			showMsgServerError(staticPagesResponse.getCookie_policy_popup_text());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		setKeyboardListener();
		MusicBar.getMusicBarInstance(this.getApplicationContext()).showMusicBar();
		// The flag is cleared before the strength check, so the change-password screen is offered
		// at most once per broadcast even if the conditions do not hold.
		if (ObvomexPrefs.getAppPrefs(this).isChangePasswordBrodcastFired()) {
			ObvomexPrefs.getAppPrefs(this).setIsChangePasswordBrodcastFired(false);
			if (AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(this).isUserPasswordStrong() && AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
				Intent intent = new Intent(BaseActivity.this, ChangePasswordActivity.class);
				startActivity(intent);
			}
		}
		// A screen that needs a session without one is replaced by HomeActivity, and the early
		// return skips receiver registration, the referral popup and location update. The audio
		// player and two onboarding screens are exempt.
		if(requiresSession() && !isSessionReady())
		{
			//the session is not ready, go back to home
			if(!(this instanceof AdvanceAudioPlayerActivity) && !(this instanceof NewUserGroupSelectActivity)
					&& !(this instanceof NewUserFeedTopicSelectActivity))
			{
				startActivity(new Intent(this, HomeActivity.class));
				finish();
				return;
			}
		}
		registerNewUserListener();
		if (AppDelegate.getInstance().isNewUser())
		{
			// Shows the referral popup 1.5 seconds after resume via mHandler.
			mHandler.postDelayed(showRefferalPopup, 1500);
		}
				
		autoUpdateUserLocation();
	}

	/**
	 * Only HomeActivity or FeedActivity start the geocoder, and only for a user with an id and
	 * auto location update turned on.
	 */
	protected void autoUpdateUserLocation() {
		MainUser mainUser = AppSession.getInstance().getMainUser();
		if(mainUser != null && !TextUtils.isEmpty(mainUser.getId()) &&
				mainUser.isAuto_update_location()) {
			if(this instanceof HomeActivity || this instanceof FeedActivity) {
				GetLocationAddress.getGetLocationAddress().setContext(BaseActivity.this);
				GetLocationAddress.getGetLocationAddress().initGeocoder();
			}
		}
	}

	/**
	 * topBar must already be found by onCreate; the listener reports keyboard show and hide to
	 * onShowKeyboard and onHideKeyboard.
	 */
	private void setKeyboardListener()
	{
		if(keyboardLayoutListener == null)
		{
			keyboardLayoutListener = AppUtils.getGlobalLayoutListener(this, topBar, this);
		}

		topBar.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with onResume: the listener and receiver exist only while the activity is resumed.
		removeKeyboardListener();
		unregisterNewUserListener();
	}

	private void removeKeyboardListener()
	{
		if(keyboardLayoutListener != null)
		{
			// Removes the exact instance that setKeyboardListener added, which is why that
			// instance is kept in a field.
			topBar.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
		}
	}

	/**
	 * 
	 * @return true if the calling activity should leave its screen if the session is invalid (inside the on resume)
	 */
	protected boolean requiresSession()
	{
		// Subclasses return false to opt out of the session redirect in onResume.
		return true;
	}
	
	/**
	 * Feed, Home and Splash count as always ready; any other screen asks HomeActivity when home is
	 * enabled, else FeedActivity.
	 */
	private boolean isSessionReady()
	{
		if(this instanceof FeedActivity)return true;
		if( this instanceof HomeActivity)return true;
		if( this instanceof SplashActivity)return true;

		if(Constants.IS_HOME_ENABLED)
		{
			return HomeActivity.isSessionReady();
		}
		return FeedActivity.isSessionReady();
	}
	
	@Override
	public void onBackStackChanged()
	{
		//enable back button if there are items in the fragment manager back stack
		ActionBarUtils.setDisplayHomeAsUpEnabled(BaseActivity.this, getSupportFragmentManager().getBackStackEntryCount() > 0);
		
	}


	
	protected void showNavDrawer(Class fragment)
	{
		showNavDrawer(fragment, null);
	}
	
	/**
	 * Makes the drawer container visible, unlocks the drawer and installs a toggle that forwards
	 * open and close to the overridable hooks. The drawer fragment is built by class name with
	 * args, which may be null. Calling this during onCreate lets onPostCreate sync the toggle.
	 */
	protected void showNavDrawer(Class fragment,Bundle args)
	{
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		FrameLayout navDrawerContainerLayout = (FrameLayout) findViewById(R.id.navDrawerContainerLayout);

		navDrawerContainerLayout.setVisibility(View.VISIBLE);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
				R.string.drawer_close)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				BaseActivity.this.onDrawerOpened(drawerView);

			}
			
			@Override
			public void onDrawerClosed(View drawerView)
			{
				
				super.onDrawerClosed(drawerView);
				BaseActivity.this.onDrawerClosed(drawerView);
			}
		};
		// Replaces any drawer listener set before, including a toggle from an earlier call.
		drawerLayout.setDrawerListener(mDrawerToggle);

		ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
		ActionBarUtils.setHomeButtonEnabled(this, true);
		Fragment navigationDrawerFragment = Fragment.instantiate(this, fragment.getName(), args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.navDrawerContainerLayout, navigationDrawerFragment);
		// A plain commit throws IllegalStateException if the activity state has already been
		// saved.
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		// If the listener returns true the press is fully consumed here. Without a listener the
		// default back runs directly and the music bar is not hidden.
		if (backButtonListener != null)
		{
			if (!backButtonListener.onBackButtonPressed())
			{
				if(AppDelegate
						.getUserManager()
						.getUser() != null
                        && !AppDelegate
						.getUserManager()
						.getUser()
						.isGuest())
                {
                    MusicBar.getMusicBarInstance(BaseActivity.this.getApplicationContext()).hideMusicBar();
                }
				
				super.onBackPressed();
			}
				
		} 
		else super.onBackPressed();
	}

	/**Runnable for showing the refferal program popup on the given handler post delay time*/
	private Runnable showRefferalPopup = new Runnable()
	{

		@Override
		public void run()
		{
			// Runs from mHandler after the delay posted in onResume.
			launchReferralProgram();

		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		if (mDrawerToggle != null)
		{
			// Brings the toggle icon in line with the drawer state restored during onCreate.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Configuration config = getBaseContext().getResources().getConfiguration();

		// Puts the app-chosen locale back into the default and the base resources' configuration
		// before the framework handles the change, so a system locale change does not replace it.
		Locale.setDefault(mLocale);
		config.locale = mLocale;

		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty hooks that subclasses override; the toggle created in showNavDrawer calls them after
	 * its own handling.
	 */
	protected void onDrawerClosed(View view)
	{
	}

	protected void onDrawerOpened(View view)
	{
	}

	/**
	 * Defaults for subclasses without location support: no location object and service reported
	 * inactive.
	 */
	protected Location getCurrentLoacationObject()
	{
		return null;
	}

	protected boolean isLocationServiceActive()
	{
		return false;
	}

	/**
	 * With setupOnIdle the tab host segue is retried by tabHostFragmentRunnable, first after 10 ms
	 * and then every 1000 ms, e.g. at 10, 1010 and 2010 ms, until it succeeds. Without it the
	 * segue is tried once, without the feed tag.
	 */
	protected void enableTabs(boolean setupOnIdle)
	{

		//when set up on idle, the tabs are shown from a handler that retries until the segue succeeds
		if (setupOnIdle)
		{

			tabHostFragmentHandler = new Handler();
			tabHostFragmentHandler.postDelayed(tabHostFragmentRunnable, 10);
		} 
		else
		{
			// Intent extras, when present, become the tab host fragment's arguments.
			SegueBuilder segueBuilderTo = getSegueBuilderTo(TabHostFragment.class);
			if(getIntent()!=null && getIntent().getExtras()!=null)
			{
				segueBuilderTo.withArgs(getIntent().getExtras());
			}
			segueBuilderTo.segueTo();
		}
	}


	/**
	 * Same single attempt as enableTabs(false): no retry and no feed tag.
	 */
	protected void enableTabs()
	{

			SegueBuilder segueBuilderTo = getSegueBuilderTo(TabHostFragment.class);
			if(getIntent()!=null && getIntent().getExtras()!=null)
			{
				segueBuilderTo.withArgs(getIntent().getExtras());
			}
			segueBuilderTo.segueTo();
		}


	/**
	 * Created only by enableTabs(true); onDestroy removes pending retries when it exists.
	 */
	private Handler tabHostFragmentHandler;
	private Runnable tabHostFragmentRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			SegueBuilder segueBuilderTo = getSegueBuilderTo(TabHostFragment.class).withTag(FEED_TAG);
			if(getIntent()!=null && getIntent().getExtras()!=null)
			{
				segueBuilderTo.withArgs(getIntent().getExtras());
			}
			// A null result from segueTo counts as failure and schedules the next attempt one
			// second later.
			if (segueBuilderTo.segueTo() == null)
			{
				tabHostFragmentHandler.postDelayed(tabHostFragmentRunnable, 1000);
			}
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
   	}
	
	@Override
	protected void onDestroy() {
		// After super, the geocoder is cleared, pending tab retries stopped, the binding released
		// if onCreate completed, and session info synced by the root screen.
		super.onDestroy();
		
		GetLocationAddress.getGetLocationAddress().clearGeoCoder();
		if (tabHostFragmentHandler != null)
			tabHostFragmentHandler.removeCallbacks(tabHostFragmentRunnable);

		if(activityCreated) {
			onActivityDestroyed();
		}
		checkForLastTammSession();

	}

	/**
	 * Only the root screen syncs session info: HomeActivity when home is enabled, otherwise
	 * FeedActivity.
	 */
	private void checkForLastTammSession() {
		if(Constants.IS_HOME_ENABLED)
		{
			if(this instanceof HomeActivity)
			{
              AppUtils.syncSessionInfo();
			}
		}
		else {
			if(this instanceof FeedActivity)
			{
              AppUtils.syncSessionInfo();
			}

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
	
		// With handling disabled nothing is processed, not even the home button, and false is
		// returned.
		if(!handleOptionsItemSelected)
		{
			//the current fragments doesn't need to handle options item selected
			return false;
		}
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		
		if (mDrawerToggle != null)
		{
			// The drawer toggle gets the first chance, so the home icon opens the drawer when one
			// is installed.
			if (mDrawerToggle.onOptionsItemSelected(item))
			{
				return true;
			}
		}

		// Handle your other action bar items...
		switch (item.getItemId())
		{
		// The home button pops a fragment when the back stack has any, otherwise hides the
		// keyboard and finishes the activity.
		case android.R.id.home:

			// app icon in action bar clicked; goto parent activity.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				onBackPressed();
			} else
			{
				KeyBoard.hide(BaseActivity.this);
				finish();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Calls a hook that currently does nothing.
		onContentSet();
		
	}
	
	private void onContentSet()
	{
		
		
	}
	

	@Override
	protected void onNewIntent(Intent intent){
		// Only BaseFragment content reacts. A card web view is replaced by a new instance pushed
		// on the back stack, built from the "tag" extra and "extra_bundle" of getIntent(); other
		// fragments receive the new intent.
		super.onNewIntent(intent);
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainerLayout);
		if (currentFragment instanceof BaseFragment)
		{
			if(currentFragment instanceof WebViewFragmentWithCardUI)
			{
				SegueBuilder segueBuilder = getSegueBuilderTo(WebViewFragmentWithCardUI.class).addToBackStack().withTag(getIntent().getExtras().getString("tag"))
						.withArgs(getIntent().getBundleExtra("extra_bundle"));
				segueBuilder.segueTo();
			}
			else
			{
				((BaseFragment) currentFragment).onNewIntent(intent);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**Method to launch the referral program*/
	public void launchReferralProgram()
	{		

		if (this instanceof SplashActivity) return;
		if (AppDelegate
				.getInstance().doShowReferralProgram()
				&& !AppSession
						.getInstance()
						.getObvoMexClient()
						.isCoinsDisabled())
		{
			
			try {
				// The launched flag is set before showing and reset if show throws
				// IllegalStateException, so a later attempt can show the popup. This dialog uses
				// the framework fragment manager rather than the support one.
				SharedPref
				.getInstance(BaseActivity.this)
				.setReferrralProgramLaunched(true);
				android.app.FragmentManager fm = getFragmentManager();
				ReferralProgramRedeemDialog redeemDialog = new ReferralProgramRedeemDialog();
				redeemDialog.show(fm, "referral_program_popup");
			}
			catch(IllegalStateException e)
			{
				SharedPref
				.getInstance(BaseActivity.this)
				.setReferrralProgramLaunched(false);
			}

		
		}			
	}
	
	/**Method to register the listener for the new user registration and password reset broadcasts.*/
	private void registerNewUserListener()
	{
		// The flag prevents a second registration of the same receiver across resumes.
		if (!isNewUserRegistered)
		{
			IntentFilter iff = new IntentFilter();
			// Action matching is case-sensitive, so senders must use these exact strings; the two
			// differ in "ObvoMex" and "Obvomex".
			iff.addAction("com.obvomex.ObvoMex.intent.action.RESET_PASSWORD_CALLED");
			iff.addAction("com.obvomex.Obvomex.newUserRegistered");
			LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(mNewUserRegistered, iff);
			isNewUserRegistered = true;
		}
	}
	
	/**Method to unregister the listener for the new user registration and password reset broadcasts.*/
	private void unregisterNewUserListener()
	{
		// On any failure the flag is still cleared, so the next registerNewUserListener call
		// registers again.
		try
		{
			if (isNewUserRegistered)
			{
				LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(mNewUserRegistered);
				isNewUserRegistered = false;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			isNewUserRegistered = false;
		}
	}
	
	/**Receives the new user registration and password reset broadcasts.*/
	private BroadcastReceiver mNewUserRegistered = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Actions are compared exactly; a new registration launches the referral popup, a
			// password reset offers the change-password screen.
			if (!StringUtils.isBlank(intent.getAction()))
			{
				if (intent.getAction().equals("com.obvomex.Obvomex.newUserRegistered"))
				{
					launchReferralProgram();
				} 
				else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.RESET_PASSWORD_CALLED"))

				{
					// getMainUser() is dereferenced here without a null check, unlike the similar
					// test in onResume.
					if(AppUtils.isStrongPasswordActive() && !ObvomexPrefs.getAppPrefs(BaseActivity.this).isUserPasswordStrong() && !AppSession.getInstance().getMainUser().isGuest())
					{
						Intent intent1 = new Intent(BaseActivity.this, ChangePasswordActivity.class);
						startActivity(intent1);
					}
				}

			}
		}
	};
	
	@Override
	public <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass)
	{
		// Every segue from this activity targets fragmentContainerLayout.
		return new SegueBuilder<T>(this,fragmentClass, R.id.fragmentContainerLayout);

	}

	@Override
	public <T extends BaseFragment> T segueToFragment(final SegueBuilder.PendingFragment<T> pendingFragment)
	{
		try
		{
			// An IllegalStateException from showing the fragment becomes a null return, which
			// callers such as tabHostFragmentRunnable treat as not shown.
			return SegueBuilder.showFragment(this,
					getSupportFragmentManager(), pendingFragment);
		} 
		//showFragment can throw this exception
		catch(IllegalStateException e)
		{							
			return null;
		}
	}

	@Override
	public boolean popBackStackFragment() {
		// A screen opened for an outer search query finishes and returns false. Otherwise the
		// current BaseFragment may handle the pop itself, else the manager pops; true is returned
		// even when nothing was popped or an exception was logged.
		try {
			if (getIntent() != null && getIntent().getBooleanExtra("isSearchingOuterQuery", false)) {
				finish();
				return false;

			}
			Fragment currentFragment = getSupportFragmentManager()
					.findFragmentById(R.id.fragmentContainerLayout);
			if (currentFragment instanceof BaseFragment) {
				if (!((BaseFragment) currentFragment).popBackStackFragment())
					getSupportFragmentManager().popBackStack();
			} else
				getSupportFragmentManager().popBackStack();
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
		return true;
		
	}

	private void checkNetworkState()
	{
		
		// A null network type means no active connection, so isOnline is false.
		Integer newNetworkType = AppDelegate.getInstance().getActiveNetworkType();
		isOnline = newNetworkType != null;
		onChangeActiveNetworkType(newNetworkType);
	}

	public void onChangeActiveNetworkType(Integer type)
	{
		// Only a BaseFragment in the main container is told of the new type.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
		if (currentFragment instanceof BaseFragment)
		{
			((BaseFragment) currentFragment).onNetworkTypeChange(type);
		}
	}

	/**
	 * Shows a dialog to the silenced user which is dismissed automatically after ten seconds.
	 */
	@Override
	protected void notifySilenced()
	{
		// Dismissed after 10000 ms only if still showing, so a dialog already closed by the user
		// is left alone.
		final AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(R.string.client_name)
				.setMessage(getString(R.string.silenced_message))
				.create();

		alert.show();
		Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveButton != null)
		{
				positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
		}

		Button neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (neutralButton != null)
		{
				neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
		}	
		
		
		Runnable hideRunnable = new Runnable()
		{
			
			@Override
			public void run() {
				if(alert.isShowing())
				{
					alert.dismiss();
				}
				mHandler.removeCallbacks(this);
			}
		};
		//remove it after hiding
		mHandler.postDelayed(hideRunnable,10000);
	}

	@Override
	public void showUpgradeDialog()
	{
		// Not cancelable and has only the upgrade button. The store app is tried first through the
		// market scheme, and the web store page is opened if no app handles it.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BaseActivity.this).setTitle(R.string.client_name)
				.setMessage(getString(R.string.upgrade_message));

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.upgrade_text,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						String appPackageName = getPackageName();
						// open the store app, or the store web page if no store app is available
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appPackageName))
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (ActivityNotFoundException e)
						{
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ appPackageName))
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}

					}
				});

		final AlertDialog alert = alertDialogBuilder.create();

		alert.show();

		Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		if (b != null)
		{
			b.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
		}
	}

	/**
	 * Both buttons log out, end the session, clear the stored counters, referral flag and video
	 * reward timer, and relaunch SplashActivity in a cleared task. Only the contact button then
	 * opens a support email.
	 */
	public void notifyBlocked(final String supoortMail) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this).setTitle(R.string.client_name)
				.setMessage(getString(R.string.account_suspended_message));

		alertDialogBuilder.setPositiveButton(getString(R.string.contact),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();

						try {
							// Facebook logout errors are ignored so the rest of the local cleanup
							// still runs.
							LoginManager.getInstance().logOut();
						} catch (Exception e) {
						}

						AppDelegate.getInstance().endSession(true);
						ObvomexPrefs.getAppPrefs(BaseActivity.this).removeValueByKey("fb_id");
						SharedPref.getInstance(BaseActivity.this).setReferrralProgramLaunched(false);
						AppDelegate.getInstance().setThisAsNewUser(false);
						SharedPref.getInstance(BaseActivity.this).setCurrentDate(null);
						SharedPref.getInstance(BaseActivity.this).setArticleCount(0);
						SharedPref.getInstance(BaseActivity.this).setProductCount(0);
						//also remove video reward timer
						SharedPref.getInstance(BaseActivity.this).removeTimeofVedioReward();

						AppDelegate.getInstance();
						AppDelegate.getUserManager().setNotificationsLastSyncDate(0);

						// Relaunch at the splash activity in a cleared task
						Intent relaunch = new Intent(BaseActivity.this, SplashActivity.class);
						// CLEAR_TASK with NEW_TASK removes every activity in the task, so the user
						// cannot go back into the blocked session.
						relaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(relaunch);
						dialog.dismiss();

						AppUtils.sendSupportEmail(BaseActivity.this, supoortMail);
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();

						try {
							LoginManager.getInstance().logOut();
						} catch (Exception e) {
						}

						AppDelegate.getInstance().endSession(true);
						ObvomexPrefs.getAppPrefs(BaseActivity.this).removeValueByKey("fb_id");
						SharedPref.getInstance(BaseActivity.this).setReferrralProgramLaunched(false);
						AppDelegate.getInstance().setThisAsNewUser(false);
						SharedPref.getInstance(BaseActivity.this).setCurrentDate(null);
						SharedPref.getInstance(BaseActivity.this).setArticleCount(0);
						SharedPref.getInstance(BaseActivity.this).setProductCount(0);
						//also remove video reward timer
						SharedPref.getInstance(BaseActivity.this).removeTimeofVedioReward();

						AppDelegate.getInstance();
						AppDelegate.getUserManager().setNotificationsLastSyncDate(0);

						// Relaunch at the splash activity in a cleared task
						Intent relaunch = new Intent(BaseActivity.this, SplashActivity.class);
						relaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(relaunch);
						dialog.dismiss();

					}
				});

		final AlertDialog alert = alertDialogBuilder.create();

		alert.show();

		Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		if (b != null) {
			b.setTextColor(AppUtils.getObvomexPrimaryColorCms(BaseActivity.this));
		}
		Button nb = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (nb != null) {
			nb.setTextColor(AppUtils.getObvomexPrimaryColorCms(BaseActivity.this));
		}
	}

	public void showFoarceUpdatePopup(final String url,String msg) {

		// A second call while the dialog is showing does nothing, so popups never stack.
		if(forceUpdateDialog!=null && forceUpdateDialog.isShowing()){
			return;
		}

		forceUpdateDialog = new Dialog(this);
		forceUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forceUpdateDialog.setContentView(R.layout.layout_force_update_popup);
		Window window = forceUpdateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());
		// The dialog fills the screen with a transparent background, and its root layout gets a
		// minimum height of half the screen width, e.g. 540 px on a 1080 px wide screen.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		forceUpdateDialog.setCancelable(false);
		TextView update_pop_up_text = (TextView) forceUpdateDialog.findViewById(R.id.update_pop_up_text);
		TextView update_pop_up_title = (TextView) forceUpdateDialog.findViewById(R.id.update_pop_up_title);
		LinearLayout update_root_layout =  (LinearLayout) forceUpdateDialog.findViewById(R.id.update_root_layout);
		update_root_layout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(BaseActivity.this));
		int w = Resources.getSystem().getDisplayMetrics().widthPixels;
		update_root_layout.setMinimumHeight(w/2);
		update_pop_up_text.setText(msg);
		update_pop_up_title.setText(R.string.client_name);

		int additionalSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
		Drawable drawable = getResources().getDrawable(android.R.drawable.ic_dialog_info);
		// The info icon is sized to 18 dp square before being placed left of the title.
		drawable.setBounds(0, 0, additionalSize, additionalSize);
		update_pop_up_title.setCompoundDrawables(drawable,null,null,null);
		Button update_btn = (Button) forceUpdateDialog.findViewById(R.id.button_update);
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank url makes the button do nothing; the dialog is never dismissed here and
				// cannot be cancelled.
				if (!StringUtils.isBlank(url)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
		});
		// A failure to show, such as a finishing activity, is only logged.
		try {
			forceUpdateDialog.show();
		} catch (Exception ex) {
			AndroidLogger.logException(ex.getMessage());
		}
	}

	/**Logs the user out of her session.*/
	public static void logout()
	{
		// Sets AppDelegate.distancePosition to 3, then runs both the feed and home logout routines
		// regardless of which screen is in use.
		AppDelegate.distancePosition = 3;
		
		FeedActivity.logout();
		HomeActivity.logout();
		
		AppDelegate.getInstance().setUserSelfPublishDetail(null);
	}

	@Override
	public void onHideKeyboard() {
		// The music bar is hidden while the keyboard is open and shown again when it closes.
		MusicBar.getMusicBarInstance(this.getApplicationContext()).showMusicBar();

	}

	@Override
	public void onShowKeyboard(int keyboardHeight) {
		MusicBar.getMusicBarInstance(this.getApplicationContext()).hideMusicBar();

	}


	@Override
	protected void onMusicBarShowHide() {
		super.onMusicBarShowHide();
		// The bar is marked available but only shown when no cast device is connected and there is
		// no cast session.
		MusicBar.getMusicBarInstance(this
				.getApplicationContext()).setIsAvailable(true);
		if(!CastDataProviderSingleton.getInstance().isCastConnected() &&
				!CastDataProviderSingleton.getInstance().hasCurrentSession())
			MusicBar.getMusicBarInstance(this.getApplicationContext()).showMusicBar();

	}

	/**
	 * before removing from facourite table
	 * check in shredPref userID and updated user id
	 * to make sure if going after loging from other user
	 * it was the same used before loging
	 */
	public void removeFavouriteListForDifferentUser() {

		// Runs only when the feature flag is on and a user exists. Guests always have their local
		// favourites, playlists, recent songs and genre wiped; a signed-in user is wiped only when
		// the id differs from the stored one, e.g. stored "A" and current "B" wipes and stores
		// "B", while "A" again does nothing.
		if (AppDelegate.getUserManager().getUser() != null &&
				Constants.IS_AAP_ENABLED) {
			String mainUserId = AppDelegate.getUserManager().getUser().getId();
			//remove all favourites for guest user
			if (AppDelegate.getUserManager().getUser().isGuest()
					|| (!StringUtils.isBlank(mainUserId)
					&& !mainUserId.equals(SharedPref.getInstance(BaseActivity.this).getDevicePreviousLoggedUserId()))) {
				// getting different user id
				AppDelegate.getDataContext().removeAllFavourite();
				AppDelegate.getDataContext().removeAllPlaylist();
				AppDelegate.getDataContext().removeAllRecentSongInfo();
				SharedPref.getInstance(BaseActivity.this).setSelectedGenre(null);
				SharedPref.getInstance(BaseActivity.this).setDeviceLoggedInUser(mainUserId);

			}
		}
	}

	@Override
	public void notifyBlocked(String message,String date) {
		// A blank message becomes empty and the literal string "null" as a date counts as no date.
		// Otherwise the date is formatted as "MMM dd, yyyy" in the default locale and replaces
		// every "####" in the message, so a day of 5 prints as "05".
		if(StringUtils.isBlank(message)) {
			message = "";
		}
		if(!StringUtils.isBlank(date)) {
			if(date.equalsIgnoreCase("null")) {
				date = null;
			}
		}

		if(!StringUtils.isBlank(date)) {
			Date hydrateAt = ConversionHelper.parseAffinityDate(date);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MMM dd, yyyy");
			String newDate = simpleDateFormat.format(hydrateAt);
			message = message.replace("####",newDate);
		}
		showMsgServerError(message,true);
	}

	public void showLocationDialog() {
		CityListDialog onBoardDialog = new CityListDialog(this);
		onBoardDialog.show();
	}

	public void logoutAndGoToLoginScreen() {

		// The logout request runs on a background thread; local data is cleared on the UI thread
		// only on success, so a failed request leaves the user signed in locally.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Response res = RestContext.logoutUser();

				if(res.isSuccess()) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppUtils.clearDataOnLogout(BaseActivity.this);
						}
					});
				}
			}
		}).start();
	}

	public void setDrawerCloseState() {
		// Locks both drawers closed; does nothing when the layout has no drawer.
		if(mDrawerLayout!=null){
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					Gravity.LEFT);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					Gravity.RIGHT);
		}
	}

	protected boolean isPackageAndItinerary() {

		// True when itineraries or packages are enabled on the hamburger menu and their matching
		// published field equals "Published", ignoring case; false without a client.
		if(AppSession.getInstance().getObvoMexClient() ==null)
			return false;

		boolean isItineraryPublished = false;
		boolean isSubscriptionPublished = false;
		if (AppSession.getInstance().getObvoMexClient().getItinerariesPublished() != null &&
				AppSession.getInstance().getObvoMexClient().getItinerariesPublished()
						.equalsIgnoreCase("Published")) {
			isItineraryPublished = true;
		}
		if (AppSession.getInstance().getObvoMexClient().getSubscriptionPublished() != null &&
				AppSession.getInstance().getObvoMexClient().getSubscriptionPublished()
						.equalsIgnoreCase("Published")) {
			isSubscriptionPublished = true;
		}
		boolean isItineraryFound = (AppSession.getInstance().getObvoMexClient().getItineraries() !=null &&
				AppSession.getInstance().getObvoMexClient().getItineraries().isEnableOnAppHamburgerMenu() && isItineraryPublished);
		boolean isSubscriptionFound = (AppSession.getInstance().getObvoMexClient().getPackages() !=null &&
				AppSession.getInstance().getObvoMexClient().getPackages().isEnableOnAppHamburgerMenu() && isSubscriptionPublished);
		if(isItineraryFound || isSubscriptionFound){
			return true;
		}
		return false;
	}

	public void showFeedOrHomeIconHideOtherIcons(Menu menu)
	{
		//reset the other items
		try
		{
			// The first five items are expected in the menu; if one is missing, the exception
			// stops the remaining steps and is only logged. The later items are optional and
			// checked first.
			menu.findItem(R.id.action_profile).setVisible(false);
			menu.findItem(R.id.action_community).setVisible(false);
			menu.findItem(R.id.action_settings).setVisible(false);
			menu.findItem(R.id.action_activity).setVisible(false);
			menu.findItem(R.id.action_toggle_feed_home).setVisible(true);
			AppUtils
					.changeMenuItemColor(
							this,
							menu.findItem(R.id.action_toggle_feed_home)
									.getIcon());
			menu.findItem(R.id.action_player).setVisible(false);
			if (menu.findItem(R.id.action_filter) != null)
			{
				menu.findItem(R.id.action_filter).setVisible(false);
			}
			if (menu.findItem(R.id.action_category) != null)
			{
				menu.findItem(R.id.action_category).setVisible(false);
			}
			if (menu.findItem(R.id.action_dm) != null)
			{
				menu.findItem(R.id.action_dm).setVisible(false);
			}
			if (menu.findItem(R.id.action_cart) != null)
			{
				menu.findItem(R.id.action_cart).setVisible(false);
				
			}
		} catch (Exception e)
		{
			AndroidLogger.logException(e.getMessage());
		}
	}

	public void openPlayerForAlbum(NewsFeedItem item, Activity activity) {
		// Content with at least one active track opens the advanced player wrapped in a new Album;
		// zero tracks shows a one-button message instead.
		if (item.getContent().getActive_audio_tracks_count() > 0) {
			Album album = new Album();
			album.setContent(item.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithAlbum(activity,
					album);
		} else {
			showDialogWithOneButton(AppUtils.getSongName(activity, AudioPlayerFragment.screen_type.ALBUM));
		}
	}

	public void openPlayerForPlaylist(NewsFeedItem item, Activity activity) {
		// Same as openPlayerForAlbum but wraps the content in a Playlist.
		if (item.getContent().getActive_audio_tracks_count() > 0) {
			Playlist playlist = new Playlist();
			playlist.setContent(item.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithPlaylist(activity,
					playlist);
		} else {
			showDialogWithOneButton(AppUtils.getSongName(activity, AudioPlayerFragment.screen_type.PLAYLIST));
		}
	}

	protected void setCentreHeaderLogo(ImageView tabImageView,ImageView feedCircularImageView,Context context) {
		// When a client exists and its shape is anything other than CIRCLE, the second view is
		// used instead of the first.
		if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShape() != ObvoMexClient.SHAPE_FEED_TOPIC.CIRCLE) {
			tabImageView = feedCircularImageView;
		}
		tabImageView.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams  params = (FrameLayout.LayoutParams ) tabImageView.getLayoutParams();
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;

		final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
		mActionBarSize = mActionBarSize - AppUtils.dpToPx(context, 16);//remove toolbar end icon margin
		styledAttributes.recycle();
		// Left margin is half the screen width minus the action bar size less 16 dp, e.g. 1080 px
		// wide with a 168 px bar and 16 dp as 48 px gives 540 - 120 = 420 px.
		params.setMargins(displayWidth/2 - mActionBarSize, params.topMargin, params.rightMargin, params.bottomMargin);
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getFeedIcon(), tabImageView);
		}
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}
}
