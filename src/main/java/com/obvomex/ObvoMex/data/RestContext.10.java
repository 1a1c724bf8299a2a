package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RestContext  {

    /**
     * Fetches one page of series, filters its cards for this user, and merges in discussion-group
     * stats. It blocks, so call it off the main thread.
     */
    public static Response getSeriesListingWithFilter(String app_token, String pageNumber, ArrayList<Integer> filterIds,
                                                      String latitude,String longitude,String age, String gender, Context context) {
        RequestBuilder.MoviesListingBuilder builder = RequestBuilder.getMoviesListingBuilder();
        builder.setAccessToken(app_token);
        builder.setPageNumber(pageNumber);
        builder.setFilterIds(filterIds);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeriesListing, builder.build());

        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse feedResponse = (NewsFeedResponse ) response;
        Dictionary<String, NewsFeedItem> altIdToCardDictionary = new Hashtable<String, NewsFeedItem>();
        List<String> altIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> cards = new ArrayList<NewsFeedItem>();

        // A missing server time leaves currentTime at 0, which makes shouldAddThisCard skip its
        // start and end date checks.
        long currentTime = feedResponse.getCurrent_time() != null ? ConversionHelper.parseObvomexDate(feedResponse.getCurrent_time()).getTime() : 0;
        for(NewsFeedItem item : feedResponse.getCards()) {
            if (shouldAddThisCard(item, latitude, longitude, age, gender, context, currentTime)) {
                cards.add(item);
                altIdToCardDictionary.put(item.getId(), item);
                altIds.add(item.getId());
            }
        }

        //in case all cards are filtered out, try to load next page
        if (cards.size() == 0 && feedResponse.getPagination() != null && feedResponse.getPagination().getNext() != null) {
            // When every card on this page is filtered out, the next page is fetched by recursing
            // with the "page" query parameter of the next link. This repeats until a page keeps at
            // least one card or there is no next link. Each skipped page costs one more blocking
            // request.
            return getSeriesListingWithFilter(app_token, Uri.parse(feedResponse.getPagination().getNext()).getQueryParameter("page"), filterIds, latitude, longitude, age, gender, context);
        }

        Response altGroupsResponse = getAltGroups(altIds);

        if (!altGroupsResponse.isSuccess()) {
            // If the discussion-group lookup fails, the original server response is returned, not
            // the filtered card list built above.
            return response;
        }

        List<AltGroup> groups = (List<AltGroup> ) altGroupsResponse;
        for(AltGroup group : groups) {
            // Groups are matched back to cards by alt id, which is the card id collected during
            // filtering.
            NewsFeedItem card = altIdToCardDictionary.get(group.getAltId());
            card.setAftyDiscussionId(group.getId());
            card.setTotalComments(group.getMessagesCount());
            card.setLikes_count(group.getLikes_count());
            card.setHas_liked(group.getHas_liked());
            card.setIs_favorite(group.isIs_favorite());
            card.setGroup_view_count(group.getGroup_view_count());
            card.setFriend_view_count(group.getFriend_view_count());
            card.setLikeFrequency(group.getLikeFrequency());
            card.setLikeType(group.getLikeType());
            card.setLikedByUsers(group.getLikedByUsers());

            if(group.getCreatorId()!=null) {
                // Ownership is matched without regard to case.
                card.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        NewsFeedResponse response1 = new NewsFeedResponse();
        response1.setCards(cards);
        response1.setPagination(feedResponse.getPagination());
        response1.setTheme_info(feedResponse.getTheme_info());

        return response1;
    }


    public static void loadFeedFirstPageResponse(final BaseActivity baseActivity,final  List<String> cardTypes)
    {

        // Runs on a worker thread because requestSync blocks. The session keeps the first page
        // only when the request succeeds.
        new Thread(() -> {

            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            Location location = AppDelegate.getInstance().getCurrentLocation();
            String latitude = null;
            String longitude = null;
            if(location != null)
            {
                // The coordinates travel as strings and are parsed back with Double.parseDouble in
                // shouldAddThisCard.
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
            String age = null;
            String gender = null;

            // Guests and sessions without a user send null age and gender, so age and gender
            // restrictions on cards are not applied to them.
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    //get age from birth date
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                    DateTime now = DateTime.now();
                    // The age is the current year minus the birth year, ignoring month and day.
                    // Someone whose birthday is still ahead this year is counted one year older.
                    age = "" + now.minusYears(birthDate.year().get()).getYear();
                }

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }
            }

            List<String> topics = null;
            if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
                // Topics are sent only when the client has feed sub-topics enabled. Otherwise
                // topics stays null and the main feed is requested.
                topics = AppSession.getInstance().getMainUser().getSelectedFeedTopics();
            }

            Response response = getNewsFeedWithFilter(token.getAccessToken(), "1", cardTypes, null, latitude, longitude, age, gender, Constants.IS_AAP_ENABLED, baseActivity, null, topics, null);
            if (response.isSuccess()) {
                AppSession.getInstance().setFeedFirstPageResponseList(response);
            }

        }).start();

    }

    /**
     * Fetches one feed page, inserts ads, filters cards for this user, and sets sale countdowns
     * from server time. It then merges discussion-group stats. It blocks, so call it off the main
     * thread.
     */
    public static Response getNewsFeedWithFilter(String app_token, String pageNumber, List<String> cardTypes, String textToSearch, String latitude,
                                                 String longitude, String age, String gender, boolean includeAlbumPlaylist, Context context, List<Integer> merchandiseFilterIds, List<String> topicIds, List<String> groupIds) {
        RequestBuilder.NewsFeedRequestBuilder builder = RequestBuilder.getNewsFeedRequestBuilder();
        builder.setAccessToken(app_token);
        builder.setPageNumber(pageNumber);
        builder.setCardTypes(cardTypes);
        builder.setGender(gender);

        // Group ids are sent only for logged-in users while groups are active.
        if(AppUtils.isGroupActive() && !AppUtils.isGuestUser() && groupIds != null && !groupIds.isEmpty()) {
            builder.setGroupIds(groupIds);
        }

        if(topicIds !=null && !topicIds.isEmpty()){
            builder.setFeedTopicIds(topicIds);
        } else {
            // With no topic ids, the request is limited to the main feed.
            builder.setMainFeedOnly();
        }

        if (includeAlbumPlaylist) {
            builder.doIncludeAlbumPlaylist();
        }
        builder.setDeviceOs("android");
        if (!TextUtils.isEmpty(textToSearch)) {
            builder.setSearchQuery(textToSearch);
        }
        builder.setMerchandiseFilterIds(merchandiseFilterIds);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexNewsFeeds, builder.build());

        if (!response.isSuccess()) {
            return response;
        }


        NewsFeedResponse feedResponse = (NewsFeedResponse ) response;
        Dictionary<String, NewsFeedItem> altIdToCardDictionary = new Hashtable<String, NewsFeedItem>();

        //Insert manual ads between the feed cards
        feedResponse.setCards(new ManualAdCardsProvider().insertAdsBetweenCards(feedResponse.getCards()));

        List<String> altIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> cards = new ArrayList<NewsFeedItem>();
        /**
         * Reading current time from server response
         */
        long currentTime = 0l;
        if (feedResponse.getCurrent_time() != null) {
            currentTime = ConversionHelper.parseObvomexDateServerTime(feedResponse.getCurrent_time()).getTime();
        }

        /**
         * Setting current time as calender value in response
         */
        Calendar c = Calendar.getInstance();
        // The Calendar holds server time, not device time. With no server time it sits at 0 ms,
        // and the sale countdowns below are measured from it.
        c.setTimeInMillis(currentTime);
        feedResponse.setCalendar(c);

        /**
         * Set Device_Time in feedResponse
         */
        feedResponse.setDeviceTime(SharedPref.getInstance(AppDelegate.getAppContext()).getDeviceTime());

        for(NewsFeedItem item : feedResponse.getCards()) {
            if (shouldAddThisCard(item, latitude, longitude, age, gender, context, currentTime)) {
                /**
                 * If it is product card, it sets time left in millisecond
                 */
                if (item.getContent()!=null && item.getContent().getSale_end_time() != null) {
                    try {
                        String endDate = item.getContent().getSale_end_time();
                        DateTimeFormatter dateStringFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
                        dateStringFormat = dateStringFormat.withLocale(Locale.getDefault());

                        long dateInMillis = dateStringFormat.parseDateTime(endDate).toDate().getTime();

                        //Store sale end time in milliseconds
                        item.setSaleEndTimeLeft(dateInMillis);

                        feedResponse.setHasProduct(true);
                        // Replaces the absolute end time stored just above with the time
                        // remaining. For example, an end 90,000 ms after server time gives 90000.
                        long timeLeft = dateInMillis - c.getTimeInMillis();
                        item.setSaleEndTimeLeft(timeLeft);
                        /**
                         * Sets as a ended sale when no time is left
                         */
                        if(timeLeft <= 0){
                            item.setSaleEnded(true);
                            cards.add(item);
                            altIdToCardDictionary.put(item.getId(), item);
                            altIds.add(item.getId());
                            continue;
                        }
                        /**
                         * Product cards whose sale has not started yet are kept but not marked as products
                         */
                        item.setProduct(true);
                        String startDate = item.getContent().getSale_start_time();
                        long dateStartInMillis = dateStringFormat.parseDateTime(startDate).toDate().getTime();
                        // A sale that has not started yet is kept, but setProduct(false) undoes
                        // the product flag set just above.
                        if(dateStartInMillis > c.getTimeInMillis()){
                            item.setProduct(false);
                            cards.add(item);
                            altIdToCardDictionary.put(item.getId(), item);
                            altIds.add(item.getId());
                            continue;
                        }

                    item.setProduct(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                cards.add(item);
                // Cards without an id are still shown, but they get no discussion-group data.
                if(!TextUtils.isEmpty(item.getId())) {
                    altIdToCardDictionary.put(item.getId(), item);
                    altIds.add(item.getId());
                }
            }
        }

        //in case all cards are filtered out, try to load next page
        if (cards.size() == 0 && feedResponse.getPagination() != null && feedResponse.getPagination().getNext() != null) {
            // When every card is filtered out, this recurses into the next page with all the same
            // filters. The page number comes from the "page" query parameter of the next link, and
            // this stops only when a page keeps a card or there is no next link.
            return getNewsFeedWithFilter(app_token, Uri.parse(feedResponse.getPagination().getNext()).getQueryParameter("page"), cardTypes, textToSearch, latitude, longitude, age, gender, includeAlbumPlaylist, context, merchandiseFilterIds, topicIds,groupIds);
        }

        Response altGroupsResponse = getAltGroups(altIds);

        if (!altGroupsResponse.isSuccess()) {
            // If the discussion-group lookup fails, this returns the server response itself, which
            // already holds the inserted ad cards but has not been filtered.
            return response;
        }
        List<AltGroup> groups = (List<AltGroup> ) altGroupsResponse;
        for(AltGroup group : groups) {
            NewsFeedItem card = altIdToCardDictionary.get(group.getAltId());
            card.setAftyDiscussionId(group.getId());
            card.setTotalComments(group.getMessagesCount());
            card.setLikes_count(group.getLikes_count());
            card.setHas_liked(group.getHas_liked());
            card.setIs_favorite(group.isIs_favorite());
            card.setGroup_view_count(group.getGroup_view_count());
            card.setFriend_view_count(group.getFriend_view_count());
            card.setLastUpdateTime(group.getLastUpdateTime());
            card.setLikeFrequency(group.getLikeFrequency());
            card.setLikeType(group.getLikeType());
            card.setLikedByUsers(group.getLikedByUsers());
            card.setIs_favorite(group.isIs_favorite());
            card.setDonors_count(group.getDonors_count());
            card.setRaised_amount(group.getRaised_amount());

            if(group.getCreatorId()!=null) {
                // Self-created is left unset when there is no main user.
                if (AppSession.getInstance().getMainUser() != null) {
                    card.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }
        }

        // The returned response carries only the kept cards, plus the server time, the Calendar,
        // the product flag and the device time.
        NewsFeedResponse response1 = new NewsFeedResponse();
        response1.setCurrent_time(feedResponse.getCurrent_time());
        response1.setCards(cards);
        response1.setPagination(feedResponse.getPagination());
        response1.setCalendar(c);
        response1.setHasProduct(feedResponse.isHasProduct());
        response1.setDeviceTime(feedResponse.getDeviceTime());
        // Cards are sorted only when "Deal" is among the requested card types.
        if (cardTypes != null) {
            if(cardTypes.contains("Deal")) {
                response1.sortCards();
            }
        }
        return response1;
    }

    private static ArrayList<String> getFeedsGroupIds(Context context) {
        String mGroupList = SharedPref.getInstance(context).getGroupList(false);
        // For example, "12_0__7" yields ["12", "7"], because blank entries and "0" are dropped.
        String[] groupIds = mGroupList.split("_");
        if (groupIds == null)
            return null;

        ArrayList<String> groups = new ArrayList<>();

        for(int i = 0; i < groupIds.length; i++) {
            if (!StringUtils.isBlank(groupIds[i]) && !groupIds[i].equals("0")) {
                groups.add(groupIds[i]);
            }
        }

        return groups;
    }

    /**
     * Returns true when a feed card may be shown to this user, device and context. The checks are
     * groups, availability, geofence, age, device, gender, country, schedule, video player and
     * locked access. As a side effect, accepted cards get their deal distance set.
     */
    public static boolean shouldAddThisCard(NewsFeedItem item, String latitude, String longitude, String age, String gender,
                                            Context context, long currentTime) {

        if(!isCardValidateAsGroups(item)){
            return false;
        }

        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        // The geofence applies only when lat, lng and radius are all non-zero and the device
        // location is known. A zero value means unset. The radius is in miles.
        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            // A distance of exactly 0 is never rejected.
            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            // A min or max age of 0 means no bound. Both bounds are inclusive, so an age equal to
            // the bound is kept.
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        // A card with no device info is shown on every platform.
        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        // Gender values other than male, female or other pass every gender restriction.
        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        // An empty or null country list means the card is shown in every country.
        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        // A start or end date of 0 means that side is open. Both dates are compared against server
        // time, not the device clock.
        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        // Inside AdvancedVideoPlayerActivity with AVP disabled, only cards whose vr_player is 3
        // are kept.
        if (context instanceof AdvancedVideoPlayerActivity && !AppDelegate.getInstance().isAvpEnabled() && item != null)
        {
            if(item.getContent().getVr_player() == null || item.getContent().getVr_player().intValue() != 3) {
                return false;
            }
        }

        // When login can be skipped, cards that carry access info and have an unlock type above 0
        // are hidden.
        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION && item!= null && item.getAccess()!= null && item.getUnlockType()>0){
            return false;
        }

        // Runs only for cards that passed every check above.
        addDistenceinDealCard(item, latitude, longitude, currentTime);

        return true;
    }

    /**
     * Same checks as the Context overload except the video-player check, for callers that have no
     * Context.
     */
    public static boolean shouldAddThisCard(NewsFeedItem item, String latitude, String longitude, String age, String gender,
                                             long currentTime) {

        if(!isCardValidateAsGroups(item)){
            return false;
        }

        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION && item!= null && item.getAccess()!= null && item.getUnlockType()>0){
            return false;
        }

        addDistenceinDealCard(item, latitude, longitude, currentTime);

        return true;
    }

    /**
     * Album variant. It has no group check, no locked-access check and no deal distance step, but
     * keeps the video-player check.
     */
    public static boolean shouldAddThisCard(Album item, String latitude, String longitude, String age, String gender,
                                             Context context, long currentTime) {


        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        if (context instanceof AdvancedVideoPlayerActivity && !AppDelegate.getInstance().isAvpEnabled() && item != null)
        {
            if(item.getContent().getVr_player() == null || item.getContent().getVr_player().intValue() != 3) {
                return false;
            }
        }

        return true;
    }

}
