package com.obvomex.ObvoMex;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.utils.AnalyticsProvider;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Application: holds the three API clients, the local store, the user manager, the analytics
 * wrappers, the device location and the flags of the running session. The user, client and
 * community themselves are kept by AppSession.
 */
public class AppDelegate extends ObvoMexAppDelegate {
    public static final String TAG_CHECK_STRONG_PASSWORD = "appdelegate_check_strong_password";
    private static final String CHANNEL_ID_GENERAL = "obvomex_general";
    private static final String CHANNEL_ID_PERSONAL = "obvomex_personal";

    /** A guest account to sign in again after an unfinished profile is deleted. */
    public static MainUser guestUser;
    /** The distance filter chosen on the people screens; a sign-out resets it. */
    public static int distancePosition = 3;
    /** Set while a video screen is in front, which holds back dialogs. */
    public static boolean isVideoActivity;

    private APIClient apiClient;
    private APIClient obvoMexApiClient;
    private APIClient tammClient;
    private DataContext dataContext;
    private UserManager userManager;

    /** Whether the draw-over-apps permission was asked in this run. */
    public boolean isPermissionChecked;

    private GoogleAnalyticsProvider googleAnalyticsProvider;
    private AnalyticsProvider analyticsProvider;
    private final ServiceManager serviceManager = new ServiceManager();
    private final VizbeeWrapper vizbeeWrapper = new VizbeeWrapper();
    private Location currentLocation;
    private boolean newUser;
    private boolean passwordCheckApiCalled;
    private boolean useCloudFlare;
    private boolean videoPlayerVisible;
    private boolean aapPlaying;
    private int displayDensityDpi;
    private String fbId;
    private String tassSessionID;
    private VerifyDetailBean userSelfPublishDetail;
    private SubscriptionPackageData subscriptionPlans;
    private final Map<Long, String> packageIds = new HashMap<>();
    private boolean subscriptionPlansLoading;

    public static AppDelegate getInstance() {
        return (AppDelegate) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mDefSysLanguage = Locale.getDefault().getLanguage();
        mDefSysCountry = Locale.getDefault().getCountry();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_GENERAL,
                    getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_PERSONAL,
                    getString(R.string.notification_channel_personal), NotificationManager.IMPORTANCE_HIGH));
        }
        // the Facebook SDK set up as its start-up provider does (where no provider starts, too), and
        // the image loader that the discussions call without ImageHelper
        FacebookSdk.sdkInitialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public Context getContext() {
        return this;
    }

    public static Context getAppContext() {
        return instance;
    }

    // clients and stores

    /** The main back end. Also answers the strong-password check that sign-in starts. */
    public static APIClient getAPIClient() {
        AppDelegate app = getInstance();
        synchronized (app) {
            if (app.apiClient == null) {
                app.apiClient = new APIClient(app, Constants.API_HOST_URL);
                app.apiClient.registerListener(strongPasswordListener);
                // the local store listens for the answers of RestContext's requests from the first one
                getDataContext();
            }
            return app.apiClient;
        }
    }

    public static APIClient getObvoMexApiClient() {
        AppDelegate app = getInstance();
        synchronized (app) {
            if (app.obvoMexApiClient == null) {
                app.obvoMexApiClient = new APIClient(app, Constants.OBVOMEX_API_HOST_URL);
            }
            return app.obvoMexApiClient;
        }
    }

    public static APIClient getTammClient() {
        AppDelegate app = getInstance();
        synchronized (app) {
            if (app.tammClient == null) {
                app.tammClient = new APIClient(app, Constants.TAMM_API_HOST_URL);
            }
            return app.tammClient;
        }
    }

    public static DataContext getDataContext() {
        AppDelegate app = getInstance();
        synchronized (app) {
            if (app.dataContext == null) {
                app.dataContext = new DataContext(app);
            }
            return app.dataContext;
        }
    }

    public static UserManager getUserManager() {
        AppDelegate app = getInstance();
        synchronized (app) {
            if (app.userManager == null) {
                app.userManager = new UserManager(app);
            }
            return app.userManager;
        }
    }

    public synchronized GoogleAnalyticsProvider getGoogleAnalyticsProvider() {
        if (googleAnalyticsProvider == null) {
            googleAnalyticsProvider = new GoogleAnalyticsProvider(this);
        }
        return googleAnalyticsProvider;
    }

    public synchronized AnalyticsProvider getAnalyticsProvider() {
        if (analyticsProvider == null) {
            analyticsProvider = new AnalyticsProvider(this);
        }
        return analyticsProvider;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public VizbeeWrapper getVizbeeWrapper() {
        return vizbeeWrapper;
    }

    // session

    public MainUser getMainUser() {
        return AppSession.getInstance().getMainUser();
    }

    public void setMainUser(MainUser mainUser) {
        AppSession.getInstance().setMainUser(mainUser);
    }

    public ObvoMexClient getObvomexClient() {
        return AppSession.getInstance().getObvoMexClient();
    }

    /** The CMS client's id, null until the client settings are loaded. */
    public String getClientId() {
        ObvoMexClient client = getObvomexClient();
        return client == null ? null : String.valueOf(client.getId());
    }

    /** The community in use, or the app's default community before one is chosen. */
    public String getCurrentCommunityId() {
        try {
            Community community = AppSession.getInstance().getCommunity();
            Object id = community == null ? null : community.getId();
            if (id != null && !StringUtils.isBlank(String.valueOf(id))) {
                return String.valueOf(id);
            }
        } catch (RuntimeException e) {
            // no community stored yet
        }
        return Constants.DEFAULT_COMMUNITY_ID;
    }

    /** Drops the signed-in user: a full end also drops the stored client and community. */
    public void endSession(boolean fullReset) {
        AppSession.getInstance().setMainUser(null);
        getUserManager().setUser(null);
        tassSessionID = null;
        userSelfPublishDetail = null;
        newUser = false;
        if (fullReset) {
            getSharedPreferences("appsession_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** Forgets the current user, in memory and stored, before another one signs in. */
    public void invalidateCurrentUser() {
        AppSession.getInstance().setMainUser(null);
        getUserManager().setUser(null);
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setThisAsNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isPasswordCheckApiCallled() {
        return passwordCheckApiCalled;
    }

    public void setPasswordCheckApiCallled(boolean called) {
        passwordCheckApiCalled = called;
    }

    /** The server's answer to the strong-password check decides whether a change is asked for. */
    private static final SimpleClientAPIListaner strongPasswordListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_CHECK_STRONG_PASSWORD);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            if (!TAG_CHECK_STRONG_PASSWORD.equals(tag) || !response.isSuccess() || response.getResponse() == null) {
                return;
            }
            ObvomexPrefs prefs = ObvomexPrefs.getAppPrefs(getAppContext());
            prefs.setIsUserPasswordStrong(!response.getResponse().optBoolean("need_password_update", false));
            prefs.setIsChangePasswordBrodcastFired(true);
        }
    };

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getTassSessionID() {
        return tassSessionID;
    }

    public void setTassSessionID(String tassSessionID) {
        this.tassSessionID = tassSessionID;
    }

    public VerifyDetailBean getUserSelfPublishDetail() {
        return userSelfPublishDetail;
    }

    public void setUserSelfPublishDetail(VerifyDetailBean userSelfPublishDetail) {
        this.userSelfPublishDetail = userSelfPublishDetail;
    }

    // device

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public void setDisplayMatrics(int densityDpi) {
        displayDensityDpi = densityDpi;
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), null when offline. */
    public Integer getActiveNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : null;
    }

    public boolean isOnline() {
        return getActiveNetworkType() != null;
    }

    /** Offline, the app opens only the downloaded audio. */
    public void handleOfflineSupport(Activity activity) {
        ApplicationPager.openAdvancedAudioPlayerWithDownloads(activity, true);
    }

    /** Drops songs whose download did not finish, so they can be fetched again. */
    public static void clearUnfinishedDownloads() {
        for (Song song : new ArrayList<>(getDataContext().getSongList())) {
            if (!Boolean.TRUE.equals(song.getDownloaded())) {
                AppUtils.deleteSongFromDB(song.getSongId());
            }
        }
    }

    // client settings

    public boolean isGCMEnabled() {
        return getObvomexClient() != null && getObvomexClient().isEnablePushNotifications();
    }

    public boolean isAvpEnabled() {
        return getObvomexClient() != null && getObvomexClient().isAvp_enabled();
    }

    /** The video player's colour from the client settings, else the app's primary colour. */
    public int getAvpColor() {
        ObvoMexClient client = getObvomexClient();
        if (client != null && !StringUtils.isBlank(client.getAvp_background_color())) {
            try {
                return Color.parseColor(client.getAvp_background_color());
            } catch (IllegalArgumentException e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        return AppUtils.getObvomexPrimaryColorCms(this);
    }

    public boolean isMetaDataEnabled() {
        return getObvomexClient() != null && getObvomexClient().isVideo_metadata_overlay();
    }

    public boolean doShowTimeStamp() {
        return getObvomexClient() != null && getObvomexClient().isCard_time_stamp();
    }

    public boolean doShowReferralProgram() {
        return getObvomexClient() != null && getObvomexClient().getReferral_program() != null
                && getObvomexClient().getReferral_program().isEnabled();
    }

    public String getReferralProgramCtaText() {
        return doShowReferralProgram() ? getObvomexClient().getReferral_program().getCta_text() : null;
    }

    public boolean doShowVideoAnimation() {
        return getObvomexClient() != null && getObvomexClient().isLive_animation_enabled();
    }

    /** The animation is tied to a place when the client names one with a radius. */
    public boolean doShowVideoAnimationForGeo() {
        ObvoMexClient client = getObvomexClient();
        return client != null && client.getDestinationRadius() > 0
                && !StringUtils.isBlank(client.getLatitude()) && !StringUtils.isBlank(client.getLongitude());
    }

    /** Within the client's radius (in km, or miles unless the client measures in km) of its place. */
    public boolean isEventLocationInRange(Location location) {
        ObvoMexClient client = getObvomexClient();
        if (location == null || !doShowVideoAnimationForGeo()) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(client.getLatitude()), Double.parseDouble(client.getLongitude()), distance);
        double metresPerUnit = "km".equalsIgnoreCase(client.getDistanceMeasurement()) ? 1000.0 : 1609.344;
        return distance[0] <= client.getDestinationRadius() * metresPerUnit;
    }

    public boolean doUseCloudFlare() {
        return useCloudFlare;
    }

    public void setIsCouldFlareEnable(boolean useCloudFlare) {
        this.useCloudFlare = useCloudFlare;
    }

    /** The client's singular name for a song. */
    public String getSongName(Context context) {
        return AppUtils.getSongDynamicName(context);
    }

    public String getCHANNEL_ID_GENERAL() {
        return CHANNEL_ID_GENERAL;
    }

    public String getCHANNEL_ID_PERSONAL() {
        return CHANNEL_ID_PERSONAL;
    }

    public void setVideoPlayerVisible(boolean visible) {
        videoPlayerVisible = visible;
    }

    public void setAapPlaying(boolean playing) {
        aapPlaying = playing;
    }

    // subscription plans

    /**
     * The client's package plans, loaded when the session starts. A call before they are loaded
     * starts loading them in the background and returns null.
     */
    public synchronized SubscriptionPackageData getSubscriptionPlans() {
        if (subscriptionPlans == null && !subscriptionPlansLoading) {
            subscriptionPlansLoading = true;
            new Thread(this::loadSubscriptionPlans).start();
        }
        return subscriptionPlans;
    }

    /** Ids of the client's package plans, mapped to their titles. */
    public synchronized Map<Long, String> getPackageIds() {
        getSubscriptionPlans();
        return packageIds;
    }

    /** Blocking: loads the client's package plans (SessionStarter does, with the client). */
    public void loadSubscriptionPlans() {
        Response response = null;
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if (token.isSuccess() && getClientId() != null) {
            APIRequest request = new APIRequest();
            request.setPathIds(getClientId(), "android");
            response = getObvoMexApiClient().requestSync(RequestType.GetSubscriptionPackages, request);
        }
        synchronized (this) {
            subscriptionPlansLoading = false;
            if (response instanceof SubscriptionPackageData && response.isSuccess()) {
                subscriptionPlans = (SubscriptionPackageData) response;
                JSONArray plans = response.getResponse() == null ? null : response.getResponse().optJSONArray("package_plans");
                for (int i = 0; plans != null && i < plans.length(); i++) {
                    JSONObject plan = plans.optJSONObject(i);
                    if (plan != null && plan.has("id")) {
                        packageIds.put(plan.optLong("id"), plan.optString("title"));
                    }
                }
            }
        }
    }

    // coins

    /**
     * Rewards the signed-in user, with the daily limits the screens apply: two product and two
     * article rewards a day, and video rewards (outside background play) at least three minutes
     * apart. Guests earn nothing.
     */
    public static void rewardCoins(double coins, int actionId, String type, String subTypeName, boolean isVideoBackgroundPlay,
                                   boolean async, int componentIdentifier, Context context) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest()) {
            return;
        }
        SharedPref prefs = SharedPref.getInstance(context);
        if (!StringUtils.isBlank(type)) {
            String kind = type.toLowerCase();
            if (kind.equals("product") || kind.equals("article")) {
                String today = DateUtils.getTodayDate();
                if (!today.equals(prefs.getCurrentDate())) {
                    prefs.setCurrentDate(today);
                    prefs.setArticleCount(0);
                    prefs.setProductCount(0);
                }
                if (kind.equals("product")) {
                    if (prefs.getProductCount() >= 2) {
                        return;
                    }
                    prefs.setProductCount(prefs.getProductCount() + 1);
                } else {
                    if (prefs.getArticleCount() >= 2) {
                        return;
                    }
                    prefs.setArticleCount(prefs.getArticleCount() + 1);
                }
            } else if (!isVideoBackgroundPlay && (kind.equals("video") || (kind.equals("socialitem") && "video".equalsIgnoreCase(subTypeName)))) {
                if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), prefs.getTimeofVedioReward())) {
                    return;
                }
                prefs.saveTimeofVedioReward(System.currentTimeMillis());
            }
        }
        CoinManager.incrementUserBalanceAsync(coins, actionId, async, componentIdentifier, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    AndroidLogger.logErrorMessage("coin reward failed: " + type);
                }
            }
        });
    }

    /** Counts the screens holding the app's services; the services live while any holds them. */
    public static class ServiceManager {
        private int bindings;

        public synchronized void acquireBinding() {
            bindings++;
        }

        public synchronized void releaseBinding() {
            if (bindings > 0) {
                bindings--;
            }
        }
    }

    /**
     * The cast button of the Vizbee casting service. The service's SDK is not part of this build,
     * so casting is never available and the cast button stays hidden.
     */
    public static class VizbeeWrapper {
        private final List<Object> castButtonObservers = new ArrayList<>();

        public boolean isVizbeeAvailable() {
            return false;
        }

        public void addCastButtonMenuItemStateChangeObserver(Object observer) {
            if (!castButtonObservers.contains(observer)) {
                castButtonObservers.add(observer);
            }
        }
    }
}
