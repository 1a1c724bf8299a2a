package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;

public class RestContext {

    public static final String TAG;
    private static final Handler uiHandler;

    /**
     *  METHOD : getFeaturedFeedsCTARowData
     *
     *  Fetches the CTA button row data of the featured feeds.
     *
     *  @return A Response containing whether or not all was successful.
     */
    private static Response getFeaturedFeedsCTARowData(String pageToken, String searchQuery,int pageNumber,
                                                       String age, String gender) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        // A failed token fetch is returned as it is, so the caller sees the OAuth error rather
        // than an API error. The other token-checked methods here follow the same rule.
        if (!oauthResp.isSuccess()) return oauthResp;

        // get access token
        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.CTAButttonBuilder builder = RequestBuilder.getCTAButtonBuilder();
        builder.setPathIds(pageNumber);
        builder.setAccessToken(accessToken);
        // Only the ids of the user's VIP levels are sent. An empty or null list leaves the field
        // unset.
        if (AppSession.getInstance().getMainUser().getUserVip_levels()!=null &&
                AppSession.getInstance().getMainUser().getUserVip_levels().size()>0){
            ArrayList<Integer> userVip_levelsList=new ArrayList<>();
            for (VipLevels vipLevels:AppSession.getInstance().getMainUser().getUserVip_levels()){
                userVip_levelsList.add(vipLevels.get_id());
            }
            builder.setUserVipLevel(userVip_levelsList);
        }

        // Only null is skipped here, so an empty age or gender string is still sent. The
        // featured-feed method uses isBlank instead.
        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }


        MainUser mainUser=  AppSession.getInstance().getMainUser();
        if (mainUser!=null && !mainUser.isGuest()){
            builder.setVipStatus(mainUser.isObvoMexVip());
            builder.setUserLevel(mainUser.getLevel());
        }
        builder.setDeviceOs("android");
        builder.setEnableFeaturedFeed();
        builder.setCountryCode();
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCTAFeaturedFeedsData, builder.build());


        return response;
    }

   /**
    * Runs the request on a new thread and posts the result to uiHandler, so the listener runs on
    * that handler's thread. With a null listener the request is still made and its result is
    * dropped. The other async methods follow the same pattern.
    */
   public static void getFriendsAsync(final String clientId, final OnResultListener<Response> listener) {
       new Thread(new Runnable() {
           @Override
           public void run() {
               final Response r = getFriends(clientId);

               if(listener != null) {
                   uiHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           listener.onResult(r);
                       }
                   });
               }
           }
       }).start();
   }

   public static Response getFriends(String obvomexClientId) {
       APIRequest.Builder builder = RequestBuilder.getBuilder();
       builder.setPathIds(obvomexClientId);
       return getApiClient().requestSync(RequestType.GetFriends, builder.build());
   }

    public static Response getFollowing(String obvomexClientId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(obvomexClientId);
        return getApiClient().requestSync(RequestType.GetUserFriends, builder.build());
    }

   public static Response followUser(String username) {
       APIRequest request = new APIRequest();
       request.setPathIds(username);
       return AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, request, TAG);
   }

   public static Response unFollowUser(String username) {
       APIRequest request = new APIRequest();
       request.setPathIds(username);
       return AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, request, TAG);
   }


    public static void getHtmlWidget(final String latitude, final String longitude,final String age, final String gender, final OnResultListener<Response> result) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getHtmlWidgetForHome(latitude, longitude,age,gender);

                if (result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    public static Response getHtmlWidgetForHome(String latitude, String longitude,String age, String gender) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        if (!oauthResp.isSuccess()) return oauthResp;

        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.HtmlWidgetBuilder builder = RequestBuilder.getHtmlWidgetBuilder();
        builder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        builder.setAccessToken(accessToken);
        if (age != null) {
            builder.setAge(age);
        }
        if (gender != null) {
            builder.setGender(gender);
        }
        builder.setDeviceOs("android");
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHtmlWidget, builder.build());

        return response;
    }
    /**
     *  METHOD : setPollsData
     *
     *  It sets vote from user on the polls
     *
     */
    public static Response setPollsData(long voterId, String choice, NewsFeedItem item) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        if (!oauthResp.isSuccess()) return oauthResp;

        // get access token
        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        if(!AppSession.getInstance().getObvoMexClient().isCoinsDisabled()){
        // Coins are credited before the vote is sent, and a failed credit stops the vote from
        // being sent. The interaction type is sent as the enum ordinal, so reordering that enum
        // changes the value sent.
        Response response = CoinManager.incrementUserBalance(item.getContent().getTotal_points(), false, Interaction.coinInteractionType.CoinInteractionTypePollVote.ordinal());
        if (!response.isSuccess()) return response;
        }

        // The poll id in the path comes from the card content, not from the card id.
        String pollsId = String.valueOf(item.getContent().getId());

        RequestBuilder.PollsVoteBuilder builder = RequestBuilder.getPollsVoteBuilder();
        builder.setAccessToken(accessToken);
        builder.setPathIds(pollsId);
        builder.setVoteData(choice, voterId);

        Response dealsCouponCodeResp = AppDelegate.getObvoMexApiClient().requestSync(RequestType.PollsVote, builder.build());

        if (!dealsCouponCodeResp.isSuccess()) return dealsCouponCodeResp;


        return dealsCouponCodeResp;
    }

    /**
     * Fetches the force update data of the given client.
     */
    public static Response getForcUpdateDataResponse(String obvoMexClientId) {
        Response oauthResp = ObvoMexOAuthManager.getAccessToken();
        if (!oauthResp.isSuccess()) return oauthResp;

        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.ForceUpdateDataBuilder builder = RequestBuilder.getForceUpdateDataBuilder();
        builder.setPathIds(obvoMexClientId);
        builder.setAccessToken(accessToken);

        Response forceUpdateDataResp = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetForceUpdateData, builder.build());
        return forceUpdateDataResp;
    }


    public static void pollsVotyeAsync(final long voterId, final String choice,final NewsFeedItem item, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response r = setPollsData(voterId, choice,item);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(r);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Featured feeds data. Here {@code next} is the access token, {@code searchQuery} the page
     * and {@code cardId} the search query; empty pages are skipped by loading the next one.
     */
    public static Response getFeaturedFeedsWithFilter(String next, String searchQuery,int pageNumber,List<String> card_types,
                                                      String cardId, String latitude, String longitude, String age,
                                                      String gender,boolean includeAlbumPlaylist,Context context,boolean doAddGroupIds) {
        // build request
        RequestBuilder.FeaturedFeedBuilder builder = RequestBuilder.getFeaturedFeedRequestBuilder();
        // The parameters are shifted from their names, as the method comment states. Recursive
        // calls must keep this same mapping.
        builder.setAccessToken(next);
        builder.setPageNumber(searchQuery);
        builder.setCardTypes(card_types);
        builder.setPathIds(pageNumber);

        // Group ids are added only when groups are active and the caller asks for them.
        if(AppUtils.isGroupActive() && doAddGroupIds) {
            ArrayList<String> altGroupList = getFeedsGroupIds(context);
            builder.setGroupIds(altGroupList);
        }
        if (!StringUtils.isBlank(cardId)) {
            builder.setSearchQuery(cardId);
        }

        if (latitude != null && longitude != null) {
            builder.setLocation(latitude, longitude);
        }

        if(includeAlbumPlaylist){
            builder.doIncludeAlbumPlaylist();
        }

        if (!StringUtils.isBlank(age)) {
            builder.setAge(age);
        }
        if (!StringUtils.isBlank(gender)) {
            builder.setGender(gender);
        }

        builder.setDeviceOs("android");
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedDetails, builder.build());
        if (!response.isSuccess()) return response;
        NewsFeedResponse output = (NewsFeedResponse) response;
        Dictionary<String, NewsFeedItem> feedsHashTable = new Hashtable<String, NewsFeedItem>();
        List<String> cardIdsId = new ArrayList<String>();

        // adding custom Ad card between tf cards
        ManualAdCardsProvider manualAdCardsProvider = new ManualAdCardsProvider();
        // Ad cards are inserted before filtering, so they pass through shouldAddThisCard and the
        // sale checks like any other card.
        output.setCards(manualAdCardsProvider.insertAdsBetweenCards(output.getCards()));

        ArrayList<NewsFeedItem> cardListTemp = new ArrayList<>();

        // When the server sends no current_time, "today" stays at epoch 0, so every sale end time
        // counts as still in the future.
        long serverTime = 0;
        if (output.getCurrent_time() != null) {
            serverTime = ConversionHelper.parseObvomexDateServerTime(output.getCurrent_time()).getTime();
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(serverTime);
        output.setCalendar(today);

        output.setDeviceTime(SharedPref.getInstance(AppDelegate.getAppContext()).getDeviceTime());

        for (NewsFeedItem item : output.getCards()) {
            if(!shouldAddThisCard(item, latitude, longitude, age, gender, context,serverTime)) {
                continue;
            }
            if (item.getContent() != null && item.getContent().getSale_end_time() != null) {
                try {


                    // ZZ parses an offset written with a colon, such as +05:30. A parse failure,
                    // or a missing sale start time, is caught below, and the card is still added
                    // without product flags.
                    String format1 = "yyyy-MM-dd'T'HH:mm:ssZZ";
                    DateTimeFormatter formatter = DateTimeFormat.forPattern(format1).withLocale(Locale.getDefault());
                    Date endDate = formatter.parseDateTime(item.getContent().getSale_end_time()).toDate();

                    long expiryTime = endDate.getTime();
                    // This first stores the absolute expiry, which is overwritten three lines down
                    // by the time left. For example, expiry 1,000,000 ms and server time 400,000
                    // ms give 600,000 ms left.
                    item.setSaleEndTimeLeft(expiryTime);
                    output.setHasProduct(true);//set true if product is available for sale
                    long endTime = expiryTime - today.getTimeInMillis();
                    item.setSaleEndTimeLeft(endTime);//left over time of sale
                    // Ended sales are kept in the list and flagged, not dropped.
                    if (endTime <= 0) {
                        item.setSaleEnded(true);
                        cardListTemp.add(item);
                        feedsHashTable.put(item.getId(), item);
                        cardIdsId.add(item.getId());
                        continue;
                    } else {
                        item.setProduct(true);
                        Date startDate = formatter.parseDateTime(item.getContent().getSale_start_time()).toDate();
                        long startTime = startDate.getTime();
                        long currentTime = today.getTimeInMillis();
                        // Sales that have not started yet are kept but marked as not a product.
                        if (startTime > currentTime) {
                            item.setProduct(false);
                            cardListTemp.add(item);
                            feedsHashTable.put(item.getId(), item);
                            cardIdsId.add(item.getId());
                            continue;
                        } else {
                            item.setProduct(true);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Cards without sale data, sales in progress and cards whose times failed to parse all
            // end up here.
            cardListTemp.add(item);
            // Card ids must not be null, because Hashtable rejects null keys. With duplicate ids,
            // both cards stay in the list, but only the last one is in the table and receives
            // group data.
            feedsHashTable.put(item.getId(), item);
            cardIdsId.add(item.getId());
        }
        // When every card on a page is filtered out, the next page is loaded by recursion. The
        // "page" query parameter of the next link becomes the page argument. This repeats until a
        // page keeps a card or there is no next link.
        if (cardListTemp.size() == 0) {
            if(output.getPagination() != null && output.getPagination().getNext() != null) {
                String nextPage = Uri.parse(output.getPagination().getNext()).getQueryParameter("page");
                return getFeaturedFeedsWithFilter(next, nextPage, pageNumber,  card_types,
                         cardId,  latitude,  longitude,  age,
                         gender, includeAlbumPlaylist, context, doAddGroupIds);
            }
        }
        // Discussion data is fetched for all kept card ids in one call. Each group is matched back
        // to its card through altId.
        Response groupsResponse = getAltGroups(cardIdsId);
        //Group response to each card-----
        if (!groupsResponse.isSuccess()) return response;

        List<AltGroup> altGroupList = (List<AltGroup>) groupsResponse;
        for (AltGroup altGroup : altGroupList) {

            NewsFeedItem item = feedsHashTable.get(altGroup.getAltId());
            item.setAftyDiscussionId(altGroup.getId());
            item.setTotalComments(altGroup.getMessagesCount());
            item.setLikes_count(altGroup.getLikes_count());
            item.setHas_liked(altGroup.getHas_liked());
            item.setIs_favorite(altGroup.isIs_favorite());
            item.setGroup_view_count(altGroup.getGroup_view_count());
            item.setFriend_view_count(altGroup.getFriend_view_count());
            item.setLikeFrequency(altGroup.getLikeFrequency());
            item.setLikeType(altGroup.getLikeType());
            item.setLikedByUsers(altGroup.getLikedByUsers());
            if(altGroup.getCreatorId() != null) {
                // A card is marked self-created only when the group creator matches the current
                // user's id, ignoring case.
                item.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }

        }

        //setting cardItemList into output(NewsFeedResponse)
        NewsFeedResponse output1 = new NewsFeedResponse();
        output1.setCards(cardListTemp);
        output1.setCurrent_time(output.getCurrent_time());
        output1.setPagination(output.getPagination());
        output1.setCalendar(today);
        output1.setHasProduct(output.isHasProduct());
        output1.setDeviceTime(output.getDeviceTime());
        // Cards are sorted only when Deal cards were requested.
        if(card_types != null && card_types.contains("Deal")) {
            output1.sortCards();
        }
        return output1;
    }

    public static void getFeaturedFeedListAsync(final String latitude,
                                                final String longitude,final String age, final String gender, final OnResultListener<Response> result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached featured feed is returned without a request. Clear it in AppSession to
                // force a reload.
                final Response feedsResponse = AppSession.getInstance().getFeaturedFeedsResponse();
                if(feedsResponse == null){
                    final Response response = getFeedListing(latitude, longitude, age, gender);
                    if (result != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The feed is cached and the CTA row is fetched only after a
                                // successful response. Both happen inside the posted callback, so
                                // they run only when a listener is given. A successful response is
                                // assumed to be a FeaturedFeedsMain.
                                if(response.isSuccess()){
                                    AppSession.getInstance().setFeaturedFeedsResponse(response);
                                    boolean  isCtaEnable= ((FeaturedFeedsMain) response).getMain_feed().isEnable_cta_buttons_on_app();
                                    if(isCtaEnable){
                                        getMainFeedsCtaButtonsAsync(null);
                                    }

                                }
                                result.onResult(response);
                            }
                        });
                    }
                }else{
                    if (result != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.onResult(feedsResponse);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public static Response getFeedListing(String latitude, String longitude, String age, String gender) {
        // build request
        RequestBuilder.NewsFeedRequestBuilder builder = RequestBuilder.getNewsFeedRequestBuilder();

        // Location is sent only when both coordinates are present and OptimizationHelper allows it
        // for this request type.
        if (latitude != null && longitude != null && OptimizationHelper.doAddLocationDetails(RequestType.GetObvoMexFeaturedFeedList)) {
            builder.setLocation(latitude, longitude);
        }
        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }
        builder.setDeviceOs("android");
        APIRequest apiRequest = builder.build();
        // get_sub_topics is always sent, as "true" or "false", based on the client setting.
        apiRequest.setQueryParameter("get_sub_topics",String.valueOf(AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()));
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedList, apiRequest);
        return response;
    }

    public static Response getFeedTopics() {
        // A cached topic list is returned without a request.
        if (AppSession.getInstance().getFeedTopicResponse() != null){
            return AppSession.getInstance().getFeedTopicResponse();
        }else{
            APIRequest apiRequest = new APIRequest();
            if(AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    int currentYear = DateTime.now().getYear();
                    // Age here is only the difference in years, so a birthday not yet reached this
                    // year still counts. For example, a birth year 30 years back gives 30 on any
                    // day of this year.
                    int age = currentYear - birthDate.year().get();
                    apiRequest.setQueryParameter("age", String.valueOf(age));
                }

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    // Gender is sent in lower case.
                    apiRequest.setQueryParameter("gender", AppSession.getInstance().getMainUser().getGender().toLowerCase());
                }
            }

            apiRequest.setQueryParameter("device","android");
            apiRequest.setPathIds(AppDelegate.getInstance().getClientId());
            Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetFeedTopics, apiRequest);
            // Only a successful FeedTopicResponse is cached, so a failed call is retried on the
            // next request.
            if(response.isSuccess() && response instanceof FeedTopicResponse){
                AppSession.getInstance().setFeedTopicResponse((FeedTopicResponse) response);
            }
            return response;
        }
    }

    public static Response selectUserFeedTopics(List<String>topicList) {
        APIRequest apiRequest = new APIRequest();
        try {
            // If the JSON array cannot be built, the exception is only printed and the request is
            // sent without favorite_feed_topics.
            apiRequest.setKeyValue("favorite_feed_topics", new JSONArray(topicList.toArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getApiClient().requestSync(RequestType.SelectUserFeedTopic, apiRequest);
    }
    /**
     *  Method to invite the Friends.
     *  The result is delivered to the listener on the UI thread.
     */
    public static void inviteFriend(final OnResultListener<Response> result, final JSONArray jsonArray) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // invitation
                final Response referralInviteResponse = RestContext.inviteFriends(jsonArray);

                if(result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(referralInviteResponse);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the referral invitation of the current user to the given friends.
     * return A Response containing whether or not all was successful.
     */
    private static Response inviteFriends(JSONArray jsonArray) {

        // get the Oauth access token
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

        if (!accessToken.isSuccess()) return accessToken;

        MainUser currentUser = AppDelegate.getUserManager().getUser();

        RequestBuilder.FriendInvitationBuilder builder = RequestBuilder.getFriendListInvitationBuilder();
        // Username, first name and last name are passed as path ids, in that order.
        builder.setPathIds(currentUser.getUsername(), currentUser.getFirstName(), currentUser.getLastName());
        builder.setAcccessToken(accessToken.getAccessToken());
        builder.setFriendList(jsonArray);

        Response inviteFriendsResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.ReferralInvite, builder.build());

        return inviteFriendsResponse;
    }


    /**
     * Updates the referer CSV with the given user's id, username and location in the background.
     */
    public static void updateCsvForReferer(final MainUser mainUser){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                try{
                    if(mainUser.getLocation() != null){
                        // The location is URL-encoded because it goes into the request path. A
                        // null location becomes an empty segment. UTF-8 is always supported in
                        // Java, so the catch below only handles the checked exception.
                        builder.setPathIds(mainUser.getId(), mainUser.getUsername(), URLEncoder.encode(mainUser.getLocation(), "UTF-8"));
                    }else{
                        builder.setPathIds(mainUser.getId(), mainUser.getUsername(), "");
                    }
                    builder.setAcccessToken(accessToken.getAccessToken());

                    AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateRefererCSV, builder.build());
                }catch (UnsupportedEncodingException e){
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }

    public static void getPOIInfoAsync(final String clientId, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response r = getPOIInfo(clientId);

                if(listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(r);
                        }
                    });
                }
            }
        }).start();
    }

    public static Response getPOIInfo(String clientId) {
        RequestBuilder.POIInfoBuilder builder = RequestBuilder.getPOIInfoBuilder();
        // The path uses the app's client id, while the clientId argument is sent as the user name.
        builder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        builder.setPathIds(AppDelegate.getInstance().getClientId());
        builder.setUserName(clientId);
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetPOIInfo, builder.build());
    }
}
