package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that build one request per endpoint. Methods returning Response wait on
 * requestSync in the calling thread, while the void ones hand off to request() or a new thread.
 */
public class RestContext {

    /**
     * Fire and forget on a new thread, so the response is discarded. A null hasVedio leaves that
     * field unset, and isActivie is always true.
     */
    public static void changeStatusOfImageForForumPostAsync(final String groupId, final Boolean hasPhoto, final Boolean hasVedio) {
        new Thread(new Runnable() {
            @Override

            public void run() {

                RequestBuilder.ImageStatusUpdationBuilder updateBuilder = RequestBuilder.getImageStatusUpdationBuilder();
                updateBuilder.setGroupId(groupId);
                updateBuilder.setHasPhoto(hasPhoto);
                if (hasVedio != null) {
                    updateBuilder.setHasVedio(hasVedio);
                }
                updateBuilder.setIsActivie(true);
                AppDelegate.getAPIClient().requestSync(RequestType.UpdateImageStatusForForumPost, updateBuilder.build());
            }
        }).start();
    }

    public static Response getOverlays(String age, String gender, String latitude, String longitude) {
        // Without an access token this returns null instead of a Response, so callers must check
        // for null.
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (accessToken == null) return null;

        RequestBuilder.OverlayRequestBuilder overlayRequest = RequestBuilder.getOverlayBuilder();
        overlayRequest.setAccessToken(accessToken.getAccessToken());
        overlayRequest.setDeviceType("android");
        // A failed UDID lookup is only logged, and the request goes out without a device id.
        try {
            overlayRequest.setDeviceId(AppDelegate.getUserManager().getUDID());
        }
        catch (Exception ex){
            AndroidLogger.logException(ex.getMessage());
        }

        // Location is added only when both coordinates are present and OptimizationHelper allows
        // it for this request type.
        if (latitude != null && longitude != null && OptimizationHelper.doAddLocationDetails(RequestType.GetOverLays))
            overlayRequest.setLocation(latitude, longitude);
        if (age != null)
            overlayRequest.setAge(age);
        if (gender != null)
            overlayRequest.setGender(gender);
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetOverLays, overlayRequest.build());
    }

    public static void updateLiveChatStatus(String liveChatId, String status) {
        RequestBuilder.LiveChatStatus liveChatStatus = RequestBuilder.getLiveChatStatus();
        liveChatStatus.setAccessToken(liveChatId);
        liveChatStatus.setCardId(status);

        liveChatStatus.setPathIds(AppDelegate.getInstance().getClientId());

        // request() returns nothing here, so the caller gets no result.
        AppDelegate.getObvoMexApiClient().request(RequestType.UpdateLiveChatStatus, liveChatStatus.build());
    }

    public static Response createAltGroupForTAMM(int chatType, String title, String altId, String contentSummary, String contentUrl, boolean isCreatedByAdd, boolean isLiveChat, ArrayList<GroupItem> groupIds) {
        // Titles of 100 or more characters are cut to their first 99. A 150-character title
        // becomes 99 characters, and a 99-character title is kept whole.
        if (title != null && title.length() >= 100) {
            title = title.substring(0, 99);
        }
        //in case of title "" or null replace with "Title"
        if (title == null || (title != null && title.length() == 0)) {
            title = "Title";
        }
        // in case of empty or null for ContentSummary replace with "ContentSummary"
        if (contentSummary == null || (contentSummary != null && contentSummary.length() == 0)) {
            contentSummary = "ContentSummary";
        }
        RequestBuilder.GroupBuilder groupBuilder = RequestBuilder.getGroupBuilder();
        // createdBy is sent only for groups created by add, and this needs a main user in the
        // session.
        if (isCreatedByAdd)
            groupBuilder.setCreatedBy(AppSession.getInstance().getMainUser().getId());
        groupBuilder.setAltId(altId);
        groupBuilder.setName(title);
        groupBuilder.setContentSummary(contentSummary);
        groupBuilder.setContentUrl(contentUrl);
        groupBuilder.setIsLiveChat(isLiveChat);
        // Group ids are sent only while AppUtils.isGroupActive() is true. Otherwise the list is
        // ignored.
        if (AppUtils.isGroupActive()) {
            groupBuilder.setGroupIds(groupIds);
        }
        // -1 leaves the chat type unset in the request.
        if (chatType != -1) {
            groupBuilder.setChatType(chatType);
        }
        return AppDelegate.getAPIClient().requestSync(RequestType.PutGroup, groupBuilder.build());
    }

    public static void getUserGroupTAMMMessages(String groupId, String clubId, String lastMessageId, int isLiveChat) {
        RequestBuilder.MessageBuilder messageBuilder = RequestBuilder.getMessageBuilder();
        messageBuilder.setPathIds(groupId);
        if (clubId != null)
            messageBuilder.setQueryParameter("message_uuid", clubId);
        // The int is sent as text, so 1 becomes "1".
        messageBuilder.setQueryParameter("need_appproved_messages", "" + isLiveChat);
        // Blank or null ids leave last_message_id out of the query.
        if (!StringUtils.isBlank(lastMessageId))
            messageBuilder.setQueryParameter("last_message_id", lastMessageId);
        // groupID travels as request metadata, not as a query parameter.
        Bundle b = new Bundle();
        b.putString("groupID", groupId);
        messageBuilder.setMetadata(b);


        request(RequestType.GetGroupMessagesTAMM, messageBuilder);
    }

    public static void sendDiscussionMessageForTAMM(String groupId, String text, String photoUrl, String localId, String replyMessageId) {
        RequestBuilder.MessageBuilder messageBuilder = RequestBuilder.getMessageBuilder();
        messageBuilder.setGroup(groupId);
        messageBuilder.setText(text);
        if (photoUrl != null)
            messageBuilder.setPhotoUrl(photoUrl);
        if (replyMessageId != null)
            messageBuilder.setReplyMessageId(replyMessageId);

        // localId, the live chat flag and groupID travel as metadata, not in the message body.
        Bundle b = new Bundle();
        b.putString("localId", localId);
        b.putBoolean("is_live_chat_tamm", true);
        b.putString("groupID", groupId);
        messageBuilder.setMetadata(b);

        request(RequestType.PutLiveMessage, messageBuilder);
    }

    public static Response getUserGroupCustomiszedTAMMMessages(String groupId, String clubId, int isLiveChat) {
        RequestBuilder.MessageBuilder messageBuilder = RequestBuilder.getMessageBuilder();
        messageBuilder.setPathIds(groupId);
        if (clubId != null)
            messageBuilder.setQueryParameter("message_uuid", clubId);
        messageBuilder.setQueryParameter("need_appproved_messages", "" + isLiveChat);
        Bundle b = new Bundle();
        b.putString("groupID", groupId);
        messageBuilder.setMetadata(b);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetGroupMessagesTAMM, messageBuilder.build());
    }

    public static void clearUnapprovedMsgsFromServerOnEndChat(String groupId) {
        RequestBuilder.MessageBuilder messageBuilder = RequestBuilder.getMessageBuilder();
        messageBuilder.setPathIds(groupId);
        request(RequestType.ClearUnApprovedMsgsTAMM, messageBuilder);
    }

    public static Response getAudioCollection(String id, String accessToken, String pageNumber, String latitude, String longitude, String age, String gender, boolean isPlaylist, boolean getAll, Context context) {
        RequestBuilder.NewsFeedRequestBuilder newsFeedRequestBuilder = RequestBuilder.getNewsFeedRequestBuilder();
        newsFeedRequestBuilder.setAccessToken(accessToken);
        // With getAll no page number is sent. getAll and isPlaylist together pick one of four
        // request types.
        if (!getAll)
            newsFeedRequestBuilder.setPageNumber(pageNumber);
        newsFeedRequestBuilder.setPathIds(id);
        if (latitude != null && longitude != null)
            newsFeedRequestBuilder.setLocation(latitude, longitude);
        if (age != null)
            newsFeedRequestBuilder.setAge(age);
        if (gender != null)
            newsFeedRequestBuilder.setGender(gender);
        newsFeedRequestBuilder.setDeviceOs("android");
        Response response = null;
        if (!getAll) {
            if (isPlaylist)
                response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetPlaylistsAudios, newsFeedRequestBuilder.build());
            else
                response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetAlbumAudios, newsFeedRequestBuilder.build());
        } else {
            if (isPlaylist)
                response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetPlaylistsAllAudios, newsFeedRequestBuilder.build());
            else
                response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetAlbumAllAudios, newsFeedRequestBuilder.build());
        }
        if (!response.isSuccess()) return response;
        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

        List<NewsFeedItem> cardList = new ArrayList<>();

        // Stays 0 when the server sends no current time. That 0 is what shouldAddThisCard
        // receives.
        long currentTimeMillis = 0;
        if (newsFeedResponse.getCurrent_time() != null)
            currentTimeMillis = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();

        List<NewsFeedItem> cards = newsFeedResponse.getCards();
        NewsFeedPagination pagination = newsFeedResponse.getPagination();
        Iterator<NewsFeedItem> iterator = cards.iterator();
        while (iterator.hasNext()) {
            NewsFeedItem card = iterator.next();
            if (!shouldAddThisCard(card, latitude, longitude, age, gender, context, currentTimeMillis))
                continue;

            cardList.add(card);
        }

        // nothing visible on this page: try the next one
        if (cardList.size() == 0 && pagination != null && pagination.getNext() != null) {
            // The page number comes from the "page" query parameter of the next link, so
            // ".../audios?page=3" gives "3". If the link has no such parameter, null is passed on
            // as the page number.
            Uri uri = Uri.parse(pagination.getNext());
            String page = uri.getQueryParameter("page");
            return getAudioCollection(id, accessToken, page, latitude, longitude, age, gender, isPlaylist, getAll, context);
        }

        // The fresh response carries only the filtered cards and the original pagination. Other
        // fields of the server response are not copied here.
        newsFeedResponse = new NewsFeedResponse();
        newsFeedResponse.setCards(cardList);
        newsFeedResponse.setPagination(pagination);


        // Hashtable rejects null keys and values, so a card with a null id makes put throw
        // NullPointerException. With duplicate ids, the later card replaces the earlier one here
        // while altIdList keeps both ids, so only the last card receives group data.
        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<>();
        List<String> altIdList = new ArrayList<>();
        for (NewsFeedItem card : newsFeedResponse.getCards()) {
            dictionary.put(card.getId(), card);
            altIdList.add(card.getId());
        }

        Response groupResponse = RestContext.getAltGroups(altIdList);

        // On failure this returns the group lookup response itself, not the filtered cards.
        if (!groupResponse.isSuccess()) return groupResponse;
        // The double cast through the raw List is unchecked. The group response is taken to be a
        // list of AltGroup, and a different element type fails with ClassCastException inside the
        // loop.
        for (AltGroup altGroup : (List<AltGroup>) (List) groupResponse) {
            // Every alt id in the group response is expected to be one of the ids requested. Any
            // other id gives a null card here.
            NewsFeedItem card = dictionary.get(altGroup.getAltId());
            card.setAftyDiscussionId(altGroup.getId());
            card.setTotalComments(altGroup.getMessagesCount());
            card.setLikes_count(altGroup.getLikes_count());
            card.setHas_liked(altGroup.getHas_liked());
            card.setLikeFrequency(altGroup.getLikeFrequency());
            card.setLikeType(altGroup.getLikeType());
            card.setLikedByUsers(altGroup.getLikedByUsers());
            card.setIs_favorite(altGroup.isIs_favorite());

            if (altGroup.getCreatorId() != null) {
                String creatorId = altGroup.getCreatorId();

                // The creator is compared case-insensitively with the session user, who must be
                // present. Cards whose group has no creator keep their previous selfCreated value.
                card.setSelfCreated(creatorId.equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        return newsFeedResponse;
    }

    public static Response updateOverlayCount(OAuthAccessToken oAuthAccessToken, String overlayId) {
        // "Unknown" keeps the second path id non-null when the UDID lookup throws.
        String udid = "Unknown";
        try {
            udid = AppDelegate.getUserManager().getUDID();
        }
        catch (Exception ex){
            AndroidLogger.logException(ex.getMessage());
        }

        RequestBuilder.UpdateOverlayBuilder overlayBuilder = RequestBuilder.getUpdateOverlayBuilder();
        // No null check here, unlike getOverlays. A null token object throws NullPointerException.
        overlayBuilder.setAccessToken(oAuthAccessToken.getAccessToken());
        overlayBuilder.setPathIds(overlayId, udid);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateOverlayCount, overlayBuilder.build());
        return response;
    }

    public static Response getAlternateSubscriptionInfo() {
        RequestBuilder.AlternativeSubscriptionRequestBuilder requestBuilder = RequestBuilder.getAlternativeSubscriptionRequestBuilder();

        MainUser mainUser = AppDelegate.getUserManager().getUser();

        // For a guest or an absent user no path id is set.
        if (mainUser != null && !mainUser.isGuest())
            requestBuilder.setPathIds(mainUser.getId());

        return AppDelegate.getAPIClient().requestSync(RequestType.GetUserAlertnateSubscription, requestBuilder.build());
    }

    private static final Handler uiHandler;

    /**
     * The request runs on a new thread, and the result is posted through uiHandler so onResult
     * runs on that handler's thread. With a null listener the request is still sent and the result
     * is dropped.
     */
    public static void deleteUserAsync(final String userId, final OnResultListener<Response> listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = deletUser(userId);
                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    private static Response deletUser(String userId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        return getApiClient().requestSync(RequestType.DeleteUser, builder.build());
    }

    public static Response getMoviesListingWithFilter(String deviceId, String pageNo, ArrayList<Integer> filterList, String latitude, String longitude, String age, String gender, Context context) {
        RequestBuilder.MoviesListingBuilder moviesListingBuilder = RequestBuilder.getMoviesListingBuilder();
        moviesListingBuilder.setAccessToken(deviceId);
        moviesListingBuilder.setPageNumber(pageNo);
        moviesListingBuilder.setFilterIds(filterList);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMoviesListing, moviesListingBuilder.build());
        if (!response.isSuccess()) return response;
        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<>();
        List<String> altIdList = new ArrayList<>();


        List<NewsFeedItem> cards = newsFeedResponse.getCards();
        NewsFeedPagination pagination = newsFeedResponse.getPagination();
        ArrayList<NewsFeedItem> cardList = new ArrayList<>();
        long currentTimeMillis = 0;
        if (newsFeedResponse.getCurrent_time() != null)
            currentTimeMillis = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();


        List<NewsFeedItem> tempCardlist = cards;

        for (NewsFeedItem card : tempCardlist) {
            if (!shouldAddThisCard(card, latitude, longitude, age, gender, context, currentTimeMillis))
                continue;
            cardList.add(card);
            dictionary.put(card.getId(), card);
            altIdList.add(card.getId());
        }

        if (cardList.size() == 0 && newsFeedResponse.getPagination() != null && newsFeedResponse.getPagination().getNext() != null) {
            Uri uri = Uri.parse(newsFeedResponse.getPagination().getNext());
            String page = uri.getQueryParameter("page");
            return getMoviesListingWithFilter(deviceId, page, filterList, latitude, longitude, age, gender, context);
        }

        Response groupResponse = RestContext.getAltGroups(altIdList);

        // On group lookup failure this returns the unfiltered listing as the server sent it, not
        // cardList.
        if (!groupResponse.isSuccess()) return response;
        for (AltGroup altGroup : (List<AltGroup>) (List) groupResponse) {
            NewsFeedItem card = dictionary.get(altGroup.getAltId());
            card.setAftyDiscussionId(altGroup.getId());
            card.setTotalComments(altGroup.getMessagesCount());
            card.setLikes_count(altGroup.getLikes_count());
            card.setHas_liked(altGroup.getHas_liked());
            card.setIs_favorite(altGroup.isIs_favorite());
            card.setGroup_view_count(altGroup.getGroup_view_count());
            card.setFriend_view_count(altGroup.getFriend_view_count());
            card.setLikeFrequency(altGroup.getLikeFrequency());
            card.setLikeType(altGroup.getLikeType());
            card.setLikedByUsers(altGroup.getLikedByUsers());

            if (altGroup.getCreatorId() != null) {
                card.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        // Unlike the audio path, theme info from the server listing is carried over.
        newsFeedResponse = new NewsFeedResponse();
        newsFeedResponse.setCards(cardList);
        newsFeedResponse.setPagination(pagination);
        newsFeedResponse.setTheme_info(((NewsFeedResponse) response).getTheme_info());

        return newsFeedResponse;
    }

    public static Response getMovieDetailsWithFilter(String deviceId, String movieID, String pageNo, String latitude, String longitude, String age, String gender) {
        RequestBuilder.MoviesListingBuilder moviesListingBuilder = RequestBuilder.getMoviesListingBuilder();
        moviesListingBuilder.setAccessToken(deviceId);
        moviesListingBuilder.setPageNumber(pageNo);
        moviesListingBuilder.setPathIds(movieID);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMovieDetails, moviesListingBuilder.build());
        if (!response.isSuccess()) return response;
        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<>();
        List<String> altIdList = new ArrayList<>();

        ArrayList<NewsFeedItem> cardList = new ArrayList<>();
        long currentTimeMillis = 0;
        if (newsFeedResponse.getCurrent_time() != null)
            currentTimeMillis = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();


        List<NewsFeedItem> tempCardlist = newsFeedResponse.getCards();
        for (NewsFeedItem card : tempCardlist) {
            // This overload of shouldAddThisCard takes no Context.
            if (!shouldAddThisCard(card, latitude, longitude, age, gender, currentTimeMillis))
                continue;
            cardList.add(card);
            dictionary.put(card.getId(), card);
            altIdList.add(card.getId());
        }

        if (cardList.size() == 0 && newsFeedResponse.getPagination() != null && newsFeedResponse.getPagination().getNext() != null) {
            Uri uri = Uri.parse(newsFeedResponse.getPagination().getNext());
            String page = uri.getQueryParameter("page");
            return getMovieDetailsWithFilter(deviceId, movieID, page, latitude, longitude, age, gender);
        }

        Response groupResponse = RestContext.getAltGroups(altIdList);

        if (!groupResponse.isSuccess()) return response;
        for (AltGroup altGroup : (List<AltGroup>) (List) groupResponse) {
            NewsFeedItem card = dictionary.get(altGroup.getAltId());
            card.setAftyDiscussionId(altGroup.getId());
            card.setTotalComments(altGroup.getMessagesCount());
            card.setLikes_count(altGroup.getLikes_count());
            card.setHas_liked(altGroup.getHas_liked());
            card.setIs_favorite(altGroup.isIs_favorite());
            card.setGroup_view_count(altGroup.getGroup_view_count());
            card.setFriend_view_count(altGroup.getFriend_view_count());
            card.setLikeFrequency(altGroup.getLikeFrequency());
            card.setLikeType(altGroup.getLikeType());
            card.setLikedByUsers(altGroup.getLikedByUsers());

            if (altGroup.getCreatorId() != null) {
                card.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        newsFeedResponse = new NewsFeedResponse();
        newsFeedResponse.setCards(cardList);
        newsFeedResponse.setCard(((NewsFeedResponse) response).getCard());
        newsFeedResponse.setPagination(((NewsFeedResponse) response).getPagination());
        newsFeedResponse.setTheme_info(((NewsFeedResponse) response).getTheme_info());

        return newsFeedResponse;
    }

    public static Response getMovieDetailsSingleItem(String deviceId, String movieID, String pageNo, String latitude, String longitude, String age, String gender, Context context) {
        RequestBuilder.MoviesListingBuilder moviesListingBuilder = RequestBuilder.getMoviesListingBuilder();
        moviesListingBuilder.setAccessToken(deviceId);
        moviesListingBuilder.setPageNumber(pageNo);
        moviesListingBuilder.setPathIds(movieID);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMovieDetails, moviesListingBuilder.build());
        if (!response.isSuccess()) return response;
        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<>();
        List<String> altIdList = new ArrayList<>();

        ArrayList<NewsFeedItem> cardList = new ArrayList<>();
        long currentTimeMillis = 0;
        if (newsFeedResponse.getCurrent_time() != null)
            currentTimeMillis = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();

        NewsFeedItem tempCard = newsFeedResponse.getCard();
        if (shouldAddThisCard(tempCard, latitude, longitude, age, gender, currentTimeMillis)) {
            cardList.add(tempCard);
            dictionary.put(tempCard.getId(), tempCard);
            altIdList.add(tempCard.getId());
        }

        // When the single card is filtered out and a next page exists, this hands off to the list
        // variant. From then on the result is built from getCards(), not getCard().
        if (cardList.size() == 0 && newsFeedResponse.getPagination() != null && newsFeedResponse.getPagination().getNext() != null) {
            Uri uri = Uri.parse(newsFeedResponse.getPagination().getNext());
            String page = uri.getQueryParameter("page");
            return getMovieDetailsWithFilter(deviceId, movieID, page, latitude, longitude, age, gender);
        }

        Response groupResponse = RestContext.getAltGroups(altIdList);

        if (!groupResponse.isSuccess()) return response;
        for (AltGroup altGroup : (List<AltGroup>) (List) groupResponse) {
            NewsFeedItem card = dictionary.get(altGroup.getAltId());
            card.setAftyDiscussionId(altGroup.getId());
            card.setTotalComments(altGroup.getMessagesCount());
            card.setLikes_count(altGroup.getLikes_count());
            card.setHas_liked(altGroup.getHas_liked());
            card.setIs_favorite(altGroup.isIs_favorite());
            card.setGroup_view_count(altGroup.getGroup_view_count());
            card.setFriend_view_count(altGroup.getFriend_view_count());
            card.setLikeFrequency(altGroup.getLikeFrequency());
            card.setLikeType(altGroup.getLikeType());
            card.setLikedByUsers(altGroup.getLikedByUsers());

            if (altGroup.getCreatorId() != null) {
                card.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        newsFeedResponse = new NewsFeedResponse();
        newsFeedResponse.setCards(cardList);
        // The server's single card is copied even when the filter rejected it, so cards can be
        // empty while card is set.
        newsFeedResponse.setCard(((NewsFeedResponse) response).getCard());
        newsFeedResponse.setPagination(((NewsFeedResponse) response).getPagination());
        newsFeedResponse.setTheme_info(((NewsFeedResponse) response).getTheme_info());

        return newsFeedResponse;
    }

}
