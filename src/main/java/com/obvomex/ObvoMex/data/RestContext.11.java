package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.OtherThreads;
import com.obvomex.ObvoMex.api.model.response.PinnedThreads;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build analytics requests, filter feed cards against the current user and
 * device, and run a few lookups on background threads.
 */
public class RestContext {
    private static final Handler uiHandler;
    private static String TAG_GET_OBVOMEX_CLIENT;

    /**
     * Needs a main user in AppSession, because getId is called without a null check. user_type is
     * "guest" for guest accounts and "user" otherwise.
     */
    public static void feedInteractionAnalytics(String cardId, String cardType){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("feed_item_id", cardId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("content_type", cardType);
        getTammAnalyticsClient().request(RequestType.FeedInteractionAnalytics, request);
    }
    public static void threadInteractionAnalytics(String threadId, String threadType){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("thread_id", threadId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("thread_type", threadType);
        getTammAnalyticsClient().request(RequestType.ThreadInteractionAnalytics, request);
    }


    public static void portfolioInteractionAnalytics(String cardId){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("portfolio_post_id", cardId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        // Portfolio posts carry no type, so content_type is sent as an empty string.
        request.setKeyValue("content_type", "");
        getTammAnalyticsClient().request(RequestType.PortfolioInteractionAnalytics, request);
    }
    /**
     * Builds the items as a JSON array string by hand. Two threads give [{"thread_id":"a",
     * "thread_type":"b"},{...}], and an empty list sends "[]". Ids and types go in as they are,
     * without escaping.
     */
    public static void otherThreadImpressionAnalytics(ArrayList<OtherThreads> items){

        List<String> threadItemList = new ArrayList<>();

        for (OtherThreads item : items) {
            String threadItem = String.format("{\"thread_id\":\"%s\", \"thread_type\":\"%s\"}", item.getId(), item.getThreadType());
            threadItemList.add(threadItem);
        }
        String messageBoardItems = String.join(",", threadItemList);
        messageBoardItems = "[" + messageBoardItems + "]";
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", mainUser.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("messageboard_items", messageBoardItems);

        getTammAnalyticsClient().request(RequestType.ThreadImpressionAnalytics, request);

    }

    public static void pinnedThreadImpressionAnalytics(ArrayList<PinnedThreads> items){

        List<String> threadItemList = new ArrayList<>();

        for (PinnedThreads item : items) {
            String threadItem = String.format("{\"thread_id\":\"%s\", \"thread_type\":\"%s\"}", item.getId(), item.getThreadType());
            threadItemList.add(threadItem);
        }
        String messageBoardItems = String.join(",", threadItemList);
        messageBoardItems = "[" + messageBoardItems + "]";
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", mainUser.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("messageboard_items", messageBoardItems);

        getTammAnalyticsClient().request(RequestType.ThreadImpressionAnalytics, request);

    }


    /**
     * Returns false as soon as one targeting rule rejects the card. A rule is skipped when the
     * card or the user gives no value for it. Latitude, longitude and age arrive as strings, and a
     * non-numeric value throws NumberFormatException instead of returning false.
     */
    public static boolean shouldAddThisCard(Playlist playlist,
                                            String userLatitude,
                                            String userLongitude,
                                            String userAge,
                                            String userGender,
                                            Context context,
                                            long currentTime){

        // checking card status
        if(!AppUtils.isAvailableToUser(playlist))
            return false;

        //checking location for current card
        if(playlist.getLocation() != null) {
            // Location is checked only when the card opts in, has non-zero coordinates, and the
            // user's position is known.
            if (playlist.getLocation().isUse_lat_lng()
                    && playlist.getLocation().getLat() != 0.0
                    && playlist.getLocation().getLng() != 0.0
                    && userLatitude != null
                    && userLongitude != null) {

                // A radius of 0 means the card is not limited by distance.
                if(playlist.getLocation().getRadius() != 0.0){

                    double userLatCheck = Double.parseDouble(userLatitude);
                    double userLngCheck= Double.parseDouble(userLongitude);

                    float[] results = new float[1];
                    Location.distanceBetween(playlist.getLocation().getLat(),
                            playlist.getLocation().getLng(),
                            userLatCheck,
                            userLngCheck, results);
                    // A distance of exactly 0 is never rejected. Otherwise metres become miles, so
                    // 3218 m gives 2.0 miles, compared against the radius.
                    if(results[0] != 0.0){
                        // metres to miles
                        double distance = results[0] / 1609;
                        if(distance > playlist.getLocation().getRadius())
                            return false;
                    }
                }
            }
        }

        // checking age for current card
        if(userAge != null && playlist.getAge() != null && playlist.getAge().isRestrictedByage()){
            int userAgeCheck = Integer.parseInt(userAge);
            // A min or max age of 0 means that bound is not set. For example, min 18 and max 0
            // accepts every age from 18 up.
            if(playlist.getAge().getMin_age() != 0) {
                if (userAgeCheck < playlist.getAge().getMin_age())
                    return false;
            }

            if(playlist.getAge().getMax_age() != 0) {
                if (userAgeCheck > playlist.getAge().getMax_age())
                    return false;
            }
        }


        // checking device for current card
        if(playlist.getDevice() != null && !playlist.getDevice().isAndroid())
            return false;

        // checkng for gender
        if(userGender != null && playlist.getGender() != null && playlist.getGender().isRestrictedByGender()){
            // Only "male", "female" and "other" are checked, in any case. Any other gender value
            // passes the gender rule.
            if(userGender.equalsIgnoreCase("male")){
                if(!playlist.getGender().isMale())
                    return false;
            }
            if(userGender.equalsIgnoreCase("female")){
                if(!playlist.getGender().isFemale())
                    return false;
            }
            if(userGender.equalsIgnoreCase("other")){
                if(!playlist.getGender().isOther())
                    return false;
            }

        }
        // checking for country restriction code
        if(playlist.getCountries() != null && playlist.getCountries().size() > 0){
            // Matches the country last resolved by requestGeocoderAsync. List.contains uses
            // equals, so the case must match the card's codes. An empty country list means no
            // restriction.
            String country = ObvoMexAppDelegate.mDefSysCountry;
            if(!playlist.getCountries().contains(country))
                return false;
        }

        // checking for start time, end time
        if(currentTime > 0) {
            if (playlist.getStartDate().getTime() > 0 && currentTime < playlist.getStartDate().getTime())
                return false;
            if (playlist.getEndDate().getTime() > 0 && currentTime > playlist.getEndDate().getTime())
                return false;
        }


        // Inside the advanced video player with AVP disabled, only cards whose vr_player is 3 are
        // kept. A null vr_player is rejected.
        if(context instanceof AdvancedVideoPlayerActivity){

            if(!AppDelegate.getInstance().isAvpEnabled()){
                if(playlist == null)
                    return true;

                if(playlist.getContent().getVr_player() == null || playlist.getContent().getVr_player() != 3){
                    return false;
                }
            }

        }
        return  true;
    }

    /**
     * A card with no forum groups, or any card while groups are inactive, is always valid. A
     * grouped card is never valid for guests. Otherwise it is valid only if at least one of its
     * groups shares a cms_id with one of the user's feed groups. A user with no groups sees no
     * grouped cards.
     */
    public static boolean isCardValidateAsGroups(NewsFeedItem item){
        if(item == null)
            return false;
        ArrayList<GroupItem> cardGroups = item.getForum_groups();
        if(AppUtils.isGroupActive() && cardGroups != null && cardGroups.size() > 0){
            if(AppUtils.isGuestUser())
                return false;
            ArrayList<GroupItem> myGroups = AppUtils.getAllFeedGroupList();
            boolean canIncludeCard = false;
            if(myGroups != null && myGroups.size() > 0){
                for(int i = 0; i < cardGroups.size(); i++){
                    for(int j = 0 ; j < myGroups.size(); j++){
                        if(cardGroups.get(i).getCms_id() == myGroups.get(j).getCms_id()){
                            canIncludeCard = true;
                            break;
                        }
                    }
                }
            }else{
                if(cardGroups != null && cardGroups.size() > 0){
                    canIncludeCard = false;
                }
            }
            if(!canIncludeCard)
                return false;
        }
        return true;
    }

    public static Response createTammGuestUser() {

        RequestBuilder.CreateTammGuestUser user = RequestBuilder.getCreateTammGuestUser();
        user.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        user.setPlatform("android");
        return getTammAnalyticsClient().requestSync(RequestType.TammAlalyticsGuestUser, user.build());
    }
    /**
     * Needs a main user, because getId is not null-checked. If a JSONException occurs, the loop
     * stops and the cards added so far are still sent.
     */
    public static void tammCardImpressionAnalytics( List<IdTypePair> cardIdtype){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();

        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(user.isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        JSONArray cardsArray = new JSONArray();

        try {
            for (IdTypePair item : cardIdtype) {
                JSONObject cardObj = new JSONObject();
                cardObj.put("feed_item_id", item.getId());
                cardObj.put("content_type", item.getType());

                cardsArray.put(cardObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setKeyValue("feed_items", cardsArray);

        getTammAnalyticsClient().request(RequestType.TammCardImpressionAnalytics, request);
    }
    public static void tammCtaInteractionAnalytics(String ctaId){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();

        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(user.isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("cta_id", ctaId);
        getTammAnalyticsClient().request(RequestType.TammCtaInteractionAnalytics, request);
    }
    /**
     * Unlike the other analytics calls, this one tolerates a missing main user. It then sends no
     * user_uuid or user_type.
     */
    public static void tammScreenImpressionAnalytics(String pageUrl){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        if(user != null){
            request.setKeyValue("user_uuid", user.getId());
            String userType = "user";
            if(user.isGuest())
                userType = "guest";
            request.setKeyValue("user_type", userType);
        }
        request.setKeyValue("platform", "android");
        request.setKeyValue("static_page_type", pageUrl);

        getTammAnalyticsClient().request(RequestType.TammScreenImpressionAnalytics, request);
    }


    /**
     * Optional fields are set on the builder only when non-null, so absent values are left out
     * rather than sent as null. The boolean fields are always set.
     */
    public static void tammNewAnalytics(String name, String type, boolean checkExpiresAt, String packageType,
                                        boolean isgift,String amount, String rewardableType, String guestId,
                                        String startDate, String lastActiveAt, String impressionCount) {

        MainUser user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setConvertIntoUser(checkExpiresAt);
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        if(packageType != null){
            analyticsBuilder.setPackageType(packageType);
        }
        analyticsBuilder.setIsGifted(isgift);
        if(amount != null){
            analyticsBuilder.setAmount(amount);
        }
        if(rewardableType != null){
            analyticsBuilder.setRewardableType(rewardableType);
        }
        if(guestId != null){
            analyticsBuilder.setGuesId(guestId);
        }
        if(startDate != null){
            analyticsBuilder.setStartDate(startDate);
        }
        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }
        if(impressionCount != null){
            analyticsBuilder.setImpressionCount(impressionCount);
        }
        getTammAnalyticsClient().request(RequestType.TammNewAlalytics, analyticsBuilder.build());
    }

    /**
     * A null user falls back to the user manager's user. If that is also null, the request goes
     * out without user fields.
     */
    public static Response tammNewAnalyticsSessionStart(String name, String type, String startDate, String lastActiveAt, MainUser user) {

        if(user == null)
            user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        if(startDate != null){
            analyticsBuilder.setStartDate(startDate);
        }
        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }

        return getTammAnalyticsClient().requestSync(RequestType.TammNewSessionStart, analyticsBuilder.build());
    }

    /**
     * The session id is read into path ids before it is cleared. Reversing these steps would send
     * a null session id. It is cleared even if the request then fails.
     */
    public static Response tammNewAnalyticsSessionEnd(String name, String type, String lastActiveAt) {

        MainUser user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        analyticsBuilder.setPathIds(AppDelegate.getInstance().getTassSessionID());
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());

        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }
        AppDelegate.getInstance().setTassSessionID(null);
        return getTammAnalyticsClient().requestSync(RequestType.TammNewNewSessionEnd, analyticsBuilder.build());
    }

    /**
     * Returns null for guests or when there is no main user. The device id stays "Unknown" if
     * reading the UDID throws.
     */
    public static Response requestSession(){
        String udid = "Unknown";
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            MainUser user = AppDelegate.getUserManager().getUser();
            try {
                udid = AppDelegate.getUserManager().getUDID();
            }catch (Exception e){
                AndroidLogger.logException(e.getMessage());
            }
            RequestBuilder.TammSessionBuilder builder = RequestBuilder.getTammSessionBuilder();
            builder.setDeviceId(udid);
            if(user != null) {
                builder.setUserId(user.getId());
                builder.setTimeZone(AppUtils.getTimeZone());
            }
            builder.setAutherization();
            return getApiClient().requestSync(RequestType.TammAuthenticate, builder.build());
        }
        return null;
    }
    /**
     * Does nothing unless an access token with a non-blank value exists.
     */
    private static void requetObvomexClient(){
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if(token != null && !StringUtils.isBlank(token.getAccessToken())) {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setAcccessToken(token.getAccessToken());
            AppDelegate.getObvoMexApiClient().request(RequestType.GetObvoMexClient, builder.build(), TAG_GET_OBVOMEX_CLIENT);
        }
    }
    /**
     * Geocoder.getFromLocation does network I/O and blocks, so it runs on its own thread. The
     * context is held weakly, so the thread does not keep it alive, and nothing happens once it is
     * gone.
     */
    public static void requestGeocoderAsync(Location location) {
        WeakReference<Context> mContextRef = new WeakReference<Context>(AppDelegate.getInstance().getContext());
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Context context = (Context) mContextRef.get();
                    if (context != null) {
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            // Falls back to "US" when the address has no country code.
                            String country = "US";
                            if (!TextUtils.isEmpty(((Address) addressList.get(0)).getCountryCode()))
                                country = ((Address) addressList.get(0)).getCountryCode();
                            // Puerto Rico is treated as US
                            if (country.equalsIgnoreCase("PR"))
                                country = "US";
                            ((Address) addressList.get(0)).getCountryName();
                            // country changed: refresh the ObvoMex client
                            if (!StringUtils.isBlank(ObvoMexAppDelegate.mDefSysCountry) && !ObvoMexAppDelegate.mDefSysCountry.equalsIgnoreCase(country))
                                RestContext.requetObvomexClient();
                            // The first resolved country is only stored. A refresh is requested
                            // only when a stored, non-blank country changes. On IOException the
                            // stored country stays unchanged.
                            ObvoMexAppDelegate.mDefSysCountry = country;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Fetches one card on a background thread and delivers the result through uiHandler. The
     * listener receives null when there is no access token.
     */
    public static void getSingleCardAsync(final String cardid,
                                          final Context context,
                                          final OnResultListener<Response> result) {
        (new Thread(new Runnable() {
            public void run() {
                final Response emptyResponse = null;
                String userAge = null;
                String userGender = null;
                String lat = null;
                String lng = null;
                Location loc = AppDelegate.getInstance().getCurrentLocation();
                if (loc != null) {
                    lat = "" + loc.getLatitude();
                    lng = "" + loc.getLongitude();
                }

                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                // Age and gender are sent only for signed-in non-guest users. Guests send null for
                // both, so shouldAddThisCard skips those rules for them.
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String ago = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            org.joda.time.format.DateTimeFormatter format = DateTimeFormat.forPattern("MM/dd/yyyy");
                            DateTime dt = DateTime.parse(ago, format);
                            // Age is the current year minus the birth year, ignoring month and
                            // day: birth year Y gives now.year − Y. Any parse failure is logged
                            // and leaves userAge null.
                            dt = DateTime.now().minusYears(dt.year().get());
                            userAge = "" + dt.getYear();
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    userGender = AppSession.getInstance().getMainUser().getGender();
                    if (userGender != null) {
                        // Lowercased to match the lowercase gender values used by the card filter.
                        userGender = userGender.toLowerCase();
                    }
                }
                Response cardResponse;
                if (token != null) {
                    cardResponse = RestContext.getSingleItem(token.getAccessToken(), cardid, "VirtualReality", lat, lng, userAge, userGender, false, context);
                } else {
                    cardResponse = emptyResponse;
                }

                final Response finalResponse = cardResponse;
                // Posted through uiHandler, so the listener runs on that handler's thread rather
                // than this worker thread.
                RestContext.uiHandler.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            result.onResult(finalResponse);
                        }

                    }
                });
            }
        })).start();
    }
}
