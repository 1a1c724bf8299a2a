package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Static helpers that fetch feeds through requestSync, drop cards the user should not see, and
 * attach discussion-group stats to the rest. Only getSingleEpisodeAsync moves work off the calling
 * thread.
 */
public class RestContext {

    private static final Handler uiHandler;

    /**
     * Null age or gender is simply left out of the request.
     */
    public static Response getHomeScreenFeeds(String access_token, String lat, String lng, String age, String gender) {
        RequestBuilder.NewsFeedRequestBuilder requestBuilder = RequestBuilder.getNewsFeedRequestBuilder();
        requestBuilder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        requestBuilder.setAccessToken(access_token);
        // Location is sent only when both coordinates are present and the helper allows it for
        // this request type.
        if(lat!=null && lng!=null && OptimizationHelper.doAddLocationDetails(RequestType.GetObvoMexHomeScreenFeedList)) {
            requestBuilder.setLocation(lat, lng);
        }
        if (age != null) {
            requestBuilder.setAge(age);
        }
        if (gender != null) {
            requestBuilder.setGender(gender);
        }
        requestBuilder.setDeviceOs("android");
        requestBuilder.setEnableFeaturedFeed();

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHomeScreenFeedList, requestBuilder.build());
        if (!response.isSuccess()) {
            return response;
        } else {
            NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

            // The server's clock is preferred so card timing checks match the server. The device
            // clock is used only when no server time is sent.
            long currentTime;
            if (newsFeedResponse.getCurrent_time() != null) {
                Date serverTime = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time());
                currentTime = serverTime.getTime();
            }else{
                Date now = Calendar.getInstance().getTime();
                currentTime = now.getTime();
            }

            ArrayList<NewsFeedItem> items = new ArrayList<NewsFeedItem>();
            Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
            List<String> aftyIds = new ArrayList<String>();
            // Only cards passing both checks are kept, get distance data, and are looked up for
            // discussion stats.
            for (NewsFeedItem entry : newsFeedResponse.getCards()) {
                if (isCardValidateAsGroups(entry) && AppUtils.isAvailableToUser(entry)) {
                    addDistenceinDealCard(entry, lat, lng, currentTime);
                    items.add(entry);
                    // Hashtable rejects null keys, so a kept card with a null id throws here.
                    dictionary.put(entry.getId(), entry);
                    aftyIds.add(entry.getId());
                }
            }

            // One batched lookup covers all kept cards. Its failure fails the whole feed, not just
            // the stats.
            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return altGroupResponse;
            }

            // A successful lookup response is itself the list of groups.
            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                // This relies on every returned group's alt id being one of the card ids sent. If
                // two kept cards share an id, the Hashtable holds only the last one, so only that
                // card gets the stats.
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    // Ids are compared case-insensitively. This needs a main user in the session
                    // whenever a group has a creator id.
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            // A fresh response is built with only the filtered cards and the listed display
            // settings. Anything not copied here, such as the server's current time, is dropped.
            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCarousel_border_color(newsFeedResponse.getCarouselBorderColor());
            finalNewsFeedResponse.setCarousel_box_outline_color(newsFeedResponse.isCarousel_box_outline_color());
            finalNewsFeedResponse.setEnable_countdown_clock(newsFeedResponse.isEnable_countdown_clock());
            finalNewsFeedResponse.setCarousel_gradient(newsFeedResponse.isCarousel_gradient());
            finalNewsFeedResponse.setCarousel_auto_rotation(newsFeedResponse.isCarousel_auto_rotation());
            finalNewsFeedResponse.setCountdown_clock_info(newsFeedResponse.getCountdown_clock_info());
            finalNewsFeedResponse.setTheme_info(newsFeedResponse.getTheme_info());
            finalNewsFeedResponse.setCardType(newsFeedResponse.getCardType());
            finalNewsFeedResponse.setCards(items);
            finalNewsFeedResponse.setPagination(newsFeedResponse.getPagination());
            return finalNewsFeedResponse;
        }
    }


    /**
     * A successful response is expected to be a QuizDetailResponse. Any other type fails the cast.
     */
    public static Response getquizDetail(String access_token, String pathId){

            RequestBuilder.QuizDetailBuilder requestBuilder = RequestBuilder.getquizDetailRequestBuilder();
            requestBuilder.setAccessToken(access_token);
            requestBuilder.setPathIds(pathId);
            Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexQuizDetail, requestBuilder.build());
            if (!response.isSuccess()) {
                return response;
            }
        QuizDetailResponse quizDetailResponse = (QuizDetailResponse) response;

            return quizDetailResponse;
        }



    /**
     * Fetches one page of seasons. It moves on to later pages until one has a usable card or there
     * is no next page.
     */
    public static Response getSeasonsWithFilter(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {

        RequestBuilder.SessionBuilder requestBuilder = RequestBuilder.getSessionRequestBuilder();
        requestBuilder.setAccessToken(access_token);
        requestBuilder.setPathIds(pathId);
        requestBuilder.setPageNumber(pageNumber);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeasion, requestBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }

        NewsFeedResponse seasonsResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        // Without a server time this stays 0, and it is passed on as is. Unlike the home feed,
        // there is no fallback to the device clock.
        long currentTime = 0;
        if (seasonsResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(seasonsResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        for (NewsFeedItem item : seasonsResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        // Nothing usable on this page: try the next one
        if (newsFeedItems.size() == 0 && seasonsResponse.getPagination() != null && seasonsResponse.getPagination().getNext() != null) {
            // Each page with no usable card triggers another synchronous request on the same
            // thread, so a run of empty pages means as many calls and nested frames. The page
            // number comes from the "page" query parameter of the next URL and is null if that
            // parameter is absent.
            return getSeasonsWithFilter(access_token, pathId, Uri.parse(seasonsResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                // If the discussion-group lookup fails, this returns the unfiltered page response
                // instead of the lookup error.
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setCard(seasonsResponse.getCard());
            finalNewsFeedResponse.setPagination(seasonsResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(seasonsResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }

    /**
     * Same paging and filtering as the seasons fetch, for episodes.
     */
    public static Response getEpisodesWithFilters(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {
        RequestBuilder.EpisodeBuilder episodeBuilder = RequestBuilder.getEpisodesRequestBuilder();
        episodeBuilder.setAccessToken(access_token);
        episodeBuilder.setPathIds(pathId);
        episodeBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetEpisodes, episodeBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse episodeResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        long currentTime = 0;
        if (episodeResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(episodeResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }


        for (NewsFeedItem item : episodeResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        // Nothing usable on this page: try the next one
        if (newsFeedItems.size() == 0 && episodeResponse.getPagination() != null && episodeResponse.getPagination().getNext() != null) {
            return getEpisodesWithFilters(access_token, pathId, Uri.parse(episodeResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        } else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setPagination(episodeResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(episodeResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }


    /**
     * Does the fetch on a new background thread and delivers the result through uiHandler. The
     * listener gets null when there is no access token and the error response when the request
     * fails.
     */
    public static void getSingleEpisodeAsync(final String cardID, final String episodeId, final Context context, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Location location = AppDelegate.getInstance().getCurrentLocation();
                String lat = null;
                String lng = null;
                if (location != null) {
                    // Coordinates are passed as the strings Java makes from the doubles, or null
                    // when no location is known.
                    lat = "" + location.getLatitude();
                    lng = "" + location.getLongitude();
                }

                String age = null;
                String gender = null;
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    // A birth date that fails to parse is only logged. Age stays null, and gender
                    // is still filled in below.
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // This reads the birth year. Subtracting it as years from now gives
                            // current year minus birth year: an age in whole calendar years that
                            // ignores whether the birthday has passed yet.
                            int months = dateTime.year().get();
                            age = "" + ((DateTime.now()).minusYears(months).getYear());
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    // Unlike the suggestion filter, a blank gender is passed on here, lowercased.
                    gender = AppSession.getInstance().getMainUser().getGender();
                    if(gender != null) {
                        gender = gender.toLowerCase();
                    }
                }

                Response response = null;
                if (accessToken != null) {
                    // The search always starts from page 1. cardID is turned into a string, so a
                    // null becomes the text "null".
                    response = getSingleEpisode(accessToken.getAccessToken(), "" + cardID, "1", lat, lng, age, gender, context,episodeId);
                }

                final Response episodeResponse = response;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.onResult(episodeResponse);
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * Looks for one episode by content id, starting from the given page, and returns it alone in
     * the cards list when found.
     */
    public static Response getSingleEpisode(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context,String episodeId) {
        RequestBuilder.EpisodeBuilder episodeBuilder = RequestBuilder.getEpisodesRequestBuilder();
        episodeBuilder.setAccessToken(access_token);
        episodeBuilder.setPathIds(pathId);
        episodeBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetEpisodes, episodeBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse episodeResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();
        ArrayList<NewsFeedItem> finalItemsArray = new ArrayList<NewsFeedItem>();


        long currentTime = 0;
        if (episodeResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(episodeResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        Boolean isEpisodeAvaliable  = false;

        for (NewsFeedItem item : episodeResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                // Cards are matched by the string form of their content id, so episodeId must be
                // given in that same form.
                if(String.valueOf(item.getContent().get_id()).equals(episodeId)){
                    isEpisodeAvaliable = true;
                    finalItemsArray.add(item);
                }
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);

                aftyIds.add(item.getId());
            }
        }


        // Once the episode is found, newsFeedItems cannot be empty, so this test reduces to
        // isEpisodeAvaliable. Every kept card still gets its discussion stats, but only the
        // matching card is returned.
        if (isEpisodeAvaliable && (newsFeedItems.size() != 0 || episodeResponse.getPagination() == null || episodeResponse.getPagination().getNext() == null)) {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(finalItemsArray);
            finalNewsFeedResponse.setPagination(episodeResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(episodeResponse.getTheme_info());
            return finalNewsFeedResponse;
        }else {
           // This branch assumes a next page exists when the episode is not on this page. It hands
           // off to getEpisodesWithFilters, which returns that whole filtered page rather than
           // only the requested episode.
           return  getEpisodesWithFilters(access_token, pathId, Uri.parse(episodeResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }
    }

    /**
     * Fetches a page of season extras and filters it like seasons.
     */
    public static Response getSeasonExtrasWithFilter(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {
        RequestBuilder.ExtrasBuilder extrasBuilder = RequestBuilder.getExtrasRequestBuilder();
        extrasBuilder.setAccessToken(access_token);
        extrasBuilder.setPathIds(pathId);
        extrasBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeasonExtras, extrasBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse extrasResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        long currentTime = 0;
        if (extrasResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(extrasResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }


        for (NewsFeedItem item : extrasResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        if (newsFeedItems.size() == 0 && extrasResponse.getPagination() != null && extrasResponse.getPagination().getNext() != null) {
            // The page number is taken from the extras response but passed to the seasons fetch.
            return getSeasonsWithFilter(access_token, pathId, Uri.parse(extrasResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setCard(extrasResponse.getCard());
            finalNewsFeedResponse.setPagination(extrasResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(extrasResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }

    public static Response getArticleDetail(Context context,String access_token, String pathId) {

        // A null context gives null instead of an error Response, so callers must handle both.
        if(context == null){
            return null;
        }

        RequestBuilder.ArticleDetailBuilder extrasBuilder = RequestBuilder.getArticleDetailBuilder();
        extrasBuilder.setAccessToken(access_token);
        extrasBuilder.setPathIds(pathId);

        extrasBuilder.setDeviceType("android");

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetArticleDetailView, extrasBuilder.build());
        if (!response.isSuccess()) {
            return response;
        } else {
            NewsFeedResponse detailResponse = (NewsFeedResponse) response;
            if (response != null) {
               filterSuggestedCards(detailResponse,context);
            }
            return detailResponse;
        }
    }

    /**
     * Filters the article's suggestions in place and returns the same object. On any exception,
     * including a missing article or content, the error is logged and the suggestions stay as
     * received, because setSuggestions is the last step.
     */
    private static NewsFeedResponse filterSuggestedCards(NewsFeedResponse detailResponse,Context context){
      try{

        String age = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));

                int months = dateTime.year().get();
                age = "" + ((DateTime.now()).minusYears(months).getYear());
            }
            // Gender is set only when non-blank and is always lowercased.
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }


        ArrayList<NewsFeedItem> finalList = new ArrayList<NewsFeedItem>();
        ArrayList<NewsFeedItem> list = detailResponse.getArticle().getContent().getSuggestions();
        long currentTime = 0;
        if (detailResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(detailResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        // No location gives null for both coordinates in the check below.
        Location location = CustomGoogleAPIClient.getInstance().getCurrentLocation(context);
            for (NewsFeedItem newsFeedItem : list) {
                if (shouldAddThisCard(newsFeedItem, location != null ? "" + location.getLatitude() : null, location != null ? "" + location.getLongitude() : null, age, gender, context, currentTime)) {
                    finalList.add(newsFeedItem);
                }
            }

          // Replaced only after every suggestion has been checked, so a failure part way leaves
          // the original list intact.
          detailResponse.getArticle().getContent().setSuggestions(finalList);
      }catch (Exception e){
        AndroidLogger.logException(e.getMessage());
      }
    return detailResponse;
    }
}
