/*
 * Keeps one process-wide session holding the signed-in user, the client and community records,
 * static pages, and a set of cached screen responses and flags. The user, client, community and
 * static pages are written as JSON to a private preferences file on each set. They are read back
 * lazily on the first get after the process starts, then served from the field. Every other value
 * lives in memory only and is gone when the process ends. Setting a different user also updates
 * the user manager and broadcasts ACTION_USER_CHANGED.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.PackageSubscription;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.billing.Billing;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.HashMap;
import java.util.List;

public class AppSession {
    /**
     * Name of the private preferences file holding the four persisted JSON records keyed below;
     * renaming it or a key leaves values saved under the old name unread.
     */
    private static final String SHARED_PREF_NAME = "appsession_prefs";
    private static final String MAINUSER_OBJECT_KEY = "mainUserObject";
    private static final String OBVOMEX_CLIENT_OBJECT_KEY = "obvomexClientObject";
    private static final String COMMUNITY_OBJECT_KEY = "communityObject";
    private static final String STATIC_PAGES_OBJECT_KEY = "staticPagesObject";
    /**
     * Broadcast by setMainUser only when one non-null user replaces another with a different id.
     */
    public static final String ACTION_USER_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_CHANGED";

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object without
     * any lazy setup.
     */
    private static final AppSession instance = new AppSession();
    private ObvoMexClient obvomexClient;
    private StaticPagesResponse staticPagesResponse;
    private MainUser mainUser;
    private Community community;
    private FeedTopicResponse feedTopicResponse;
    private ResponseList<GroupItem> groupItemListResponse;
    private Response mFeaturedFeedsResponse;
    /**
     * Index of the last featured-feeds response by feed id, rebuilt from scratch by each
     * setFeaturedFeedsResponse call.
     */
    private HashMap<Integer, FeaturedFeeds> featuredFeedsHashMap = new HashMap<>();
    private ResponseList forumFirstPageResponseList;
    private Response feedFirstPageResponseList;
    private Response mainFeedFiltersResponse;
    private ResponseList merchandiseCategoriesList;
    private ResponseList mainFeedCtaButtonList;
    /**
     * Filters keyed by the lower-cased first card type of each filter, rebuilt by
     * setFeedsFilterMap.
     */
    private HashMap<String, FeedFilter> feedFiltersMap = new HashMap<>();

    private GoogleSignInClient mSignInClient;
    private FTThemeBean ftThemeBean;
    private Boolean isFromCommunityGroup = false;
    private Boolean isFromCTA;
    /**
     * Resolved through AppDelegate on every call, so the session keeps no Context field of its
     * own.
     */
    private static Context getContext() {
        return AppDelegate.getInstance().getContext();
    }
    private static SharedPreferences getSharedPrefs() {
        return getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private Boolean forFemale;
    private Boolean forMale;
    private Boolean forOther;
    /**
     * Private so the static instance is the only AppSession.
     */
    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Unlike the other persisted getters, this one throws a RuntimeException instead of returning
     * null when nothing is stored, so setCommunity must have run on the device before the first
     * call.
     */
    public Community getCommunity() {
        if(community == null) {
            String objectJson = getSharedPrefs().getString(COMMUNITY_OBJECT_KEY, null);
            // A missing key yields null, and a blank stored string also counts as unset.
            if (StringUtils.isBlank(objectJson)) {
                throw new RuntimeException("community is not set");
            }
            // Parsed once; later calls return this field without reading preferences again.
            community = ConversionHelper.objectFromJson(objectJson, Community.class);
        }
        return community;
    }

    /**
     * Returns null when no user has been stored or the key was removed by setMainUser(null).
     */
    public MainUser getMainUser() {
        if (mainUser == null) {
            String objectJson = getSharedPrefs().getString(MAINUSER_OBJECT_KEY, null);
            if (StringUtils.isBlank(objectJson)) {
                return null;
            } else {
                mainUser  = ConversionHelper.objectFromJson(objectJson, MainUser.class);
            }
        }
        return mainUser;
    }
    public ObvoMexClient getObvoMexClient() {
        if (obvomexClient == null) {
            String objectJson = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);
            if (StringUtils.isBlank(objectJson)) {
                return null;
            } else {
                obvomexClient  = ConversionHelper.objectFromJson(objectJson, ObvoMexClient.class);
            }
        }
        return obvomexClient;
    }

    /**
     * Same lookup as getObvoMexClient. It returns the client or null, not a boolean.
     */
    public ObvoMexClient isObvoMexClientExist() {
        // Shares the obvomexClient field with getObvoMexClient, so whichever runs first loads it
        // for both.
        if (obvomexClient == null) {
            String objectJson = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);
            if (StringUtils.isBlank(objectJson)) {
                return null;
            } else {
                obvomexClient  = ConversionHelper.objectFromJson(objectJson, ObvoMexClient.class);
            }
        }
        return obvomexClient;
    }
    /**
     * Updates the cache and commits the JSON synchronously, so a cold getCommunity after a restart
     * finds it.
     */
    public void setCommunity(Community community) {
        this.community = community;
        getSharedPrefs().edit().putString(COMMUNITY_OBJECT_KEY, ConversionHelper.objectToJson(community)).commit();
    }
    /**
     * In-memory only and false until set.
     */
    public Boolean getFromCommunityGroup() {
        return isFromCommunityGroup;
    }

    public void setFromCommunityGroup(Boolean fromcommunitygroup) {
        isFromCommunityGroup = fromcommunitygroup;
    }
    /**
     * These three flags start as null, not false, so callers must check for null before unboxing
     * them.
     */
    public Boolean getForMale() { return  forMale; }

    public void setForMale(Boolean formale) { forMale = formale; }

    public Boolean getForFemale() { return  forFemale; }

    public void setForFemale(Boolean forfemale) { forFemale = forfemale; }

    public Boolean getForOther() { return forOther; }

    public void setForOther(Boolean forOther) {
        this.forOther = forOther;
    }

    /**
     * Persisted like setCommunity; getStaticPagesResponse returns null until this has run once on
     * the device.
     */
    public void setStaticPagesResponse(StaticPagesResponse staticPagesResponse) {
        this.staticPagesResponse = staticPagesResponse;
        getSharedPrefs().edit().putString(STATIC_PAGES_OBJECT_KEY, ConversionHelper.objectToJson(staticPagesResponse)).commit();
    }

    public StaticPagesResponse getStaticPagesResponse() {
        if (staticPagesResponse == null) {
            String objectJson = getSharedPrefs().getString(STATIC_PAGES_OBJECT_KEY, null);
            if (StringUtils.isBlank(objectJson)) {
                return null;
            } else {
                staticPagesResponse  = ConversionHelper.objectFromJson(objectJson, StaticPagesResponse.class);
            }
        }
        return staticPagesResponse;
    }

    /**
     * Feeds the single cache read by getObvoMexClient, isObvoMexClientExist and getOurClient.
     */
    public void setObvoMexClient(ObvoMexClient obvomexClient) {
        this.obvomexClient = obvomexClient;
        getSharedPrefs().edit().putString(OBVOMEX_CLIENT_OBJECT_KEY, ConversionHelper.objectToJson(obvomexClient)).commit();
    }

    public void setMainUser(MainUser mainUser) {
        // Compares against the in-memory field only, so a first sign-in, a sign-out, and a stored
        // user not yet loaded through getMainUser all give false. For example, replacing id 5 with
        // id 7 gives true, while saving id 5 again gives false.
        boolean userChanged = mainUser != null && this.mainUser != null && !this.mainUser.getId().equals(mainUser.getId());
        this.mainUser = mainUser;
        // Null removes the key, so a later cold getMainUser returns null rather than an old user.
        if (mainUser == null) {
            getSharedPrefs().edit().remove(MAINUSER_OBJECT_KEY).commit();
        } else {
            getSharedPrefs().edit().putString(MAINUSER_OBJECT_KEY, ConversionHelper.objectToJson(mainUser)).commit();
        }

        // Runs on every call, null included, so the user manager always mirrors the session's
        // user.
        AppDelegate.getUserManager().setUser(mainUser);

        if (userChanged) {
            // Sent after the new user is stored and handed on, so receivers that call getMainUser
            // see the new user.
            getContext().sendBroadcast(new Intent(ACTION_USER_CHANGED));
        }

    }

    /**
     * A null list keeps the previous map, while an empty list clears it.
     */
    public void setFeedsFilterMap(List<FeedFilter> feedFilter){
        if (feedFilter != null) {
            feedFiltersMap.clear();
            for (FeedFilter mfeedFilter : feedFilter) {
                String cardType = "";
                if (mfeedFilter.getCardTypes() != null && mfeedFilter.getCardTypes().size() > 0){
                    cardType = mfeedFilter.getCardTypes().get(0);
                }
                // A filter with no card types is stored under the empty key, and a later filter
                // with the same first type replaces an earlier one. For example, card types
                // [Video, Image] store the filter under video.
                feedFiltersMap.put(cardType.toLowerCase(),mfeedFilter);
            }
        }
    }

    public FeedFilter getFeedsFilterByCardType(String cardType){
        // With no filters it returns null without touching cardType; otherwise the lookup ignores
        // case, so VIDEO finds a filter stored as video.
        if (feedFiltersMap.size() > 0){
            return feedFiltersMap.get(cardType.toLowerCase());
        }
        return null;
    }

    /**
     * This getter and the plain setters below are in-memory caches with no persistence.
     */
    public FeedTopicResponse getFeedTopicResponse(){return feedTopicResponse;}

    public void setFeedTopicResponse(FeedTopicResponse feedTopicResponse) {
        this.feedTopicResponse = feedTopicResponse;
    }

    public ResponseList<GroupItem> getGroupItemListResponse() {
        return groupItemListResponse;
    }

    public void setGroupItemListResponse(ResponseList<GroupItem> groupItemListResponse) {
        this.groupItemListResponse = groupItemListResponse;
    }

    public Response getFeaturedFeedsResponse(){return mFeaturedFeedsResponse;}
    public void setFeaturedFeedsResponse(Response featuredFeedsResponse) {
        // The response is stored before indexing, so it stays set even if indexing fails. A
        // response that is not FeaturedFeedsMain, or one with a null feed list, throws inside the
        // try; the exception is logged and the index is left empty.
        try {
            this.mFeaturedFeedsResponse = featuredFeedsResponse;
            featuredFeedsHashMap.clear();
            for (FeaturedFeeds mfeaturedFeeds : ((FeaturedFeedsMain)featuredFeedsResponse).getFeatured_feeds()) {
                // When two feeds share an id, the later one wins.
                featuredFeedsHashMap.put(mfeaturedFeeds.get_id(),mfeaturedFeeds);
            }
        }catch (Exception exp){
            AndroidLogger.logException(exp.getMessage());
        }
    }

    /**
     * Returns null for an id absent from the last response, or when indexing failed.
     */
    public FeaturedFeeds getFeaturedFeedByID(int id){
        return featuredFeedsHashMap.get(id);
    }


    public FTThemeBean getFtThemeBean() {
        return ftThemeBean;
    }

    public void setFtThemeBean(FTThemeBean ftThemeBean) {
        this.ftThemeBean = ftThemeBean;
    }

    public GoogleSignInClient getGoogleSigninClient() {
        return mSignInClient;
    }

    public void setGoogleSignClient(GoogleSignInClient googleSignClient) {
      // Held in memory only, so it must be set again after a process restart.
      this.mSignInClient = googleSignClient;
    }

    public ResponseList getForumFirstPageResponseList() {
        return forumFirstPageResponseList;
    }

    public void setForumFirstPageResponseList(ResponseList forumFirstPageResponseList) {
        this.forumFirstPageResponseList = forumFirstPageResponseList;
    }

    public Response getFeedFirstPageResponseList() {
        return feedFirstPageResponseList;
    }

    public void setFeedFirstPageResponseList(Response feedFirstPageResponseList) {
        this.feedFirstPageResponseList = feedFirstPageResponseList;
    }

    public Response getMainFeedFiltersResponse() {
        return mainFeedFiltersResponse;
    }

    public void setMainFeedFiltersResponse(Response mainFeedFiltersResponse) {
        this.mainFeedFiltersResponse = mainFeedFiltersResponse;
    }

    public ResponseList getMainFeedCtaButtonList() {
        return mainFeedCtaButtonList;
    }

    public void setMainFeedCtaButtonList(ResponseList mainFeedCtaButtonList) {
        this.mainFeedCtaButtonList = mainFeedCtaButtonList;
    }

    public ResponseList<MerchandiseCategories> getMerchandiseCategoriesList() {
        return merchandiseCategoriesList;
    }

    public void setMerchandiseCategoriesList(ResponseList<MerchandiseCategories> merchandiseCategoriesList) {
        this.merchandiseCategoriesList = merchandiseCategoriesList;
    }

    /**
     * Null until setISFromCTA runs.
     */
    public Boolean isFromCTA() {
        return isFromCTA;
    }

    public void setISFromCTA(Boolean fromCTA) {
        isFromCTA = fromCTA;
    }

    // For FeaturedFeedFragment's course check, in memory only: the user's current plan, the
    // lifetime-plan flag and the store billing object. Nothing in the app sets the last two: this
    // build has no store billing.
    private PackageSubscription subDetails;
    private boolean ltFlag;
    private Billing ourIabClient;

    public PackageSubscription getSubDetails() {
        return subDetails;
    }

    public void setSubDetails(PackageSubscription subDetails) {
        this.subDetails = subDetails;
    }

    /**
     * Primitive, so it reads false, not null, while unassigned.
     */
    public boolean getLtFlag() {
        return ltFlag;
    }

    public Billing getOurIabClient() {
        return ourIabClient;
    }

    /**
     * Delegates to getObvoMexClient, so it shares that cache, its lazy load and its null result.
     */
    public ObvoMexClient getOurClient() {
        return getObvoMexClient();
    }
}
