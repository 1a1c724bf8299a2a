package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.cart.model.BlockSeat;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class RestContext {

	public static final String TAG = RestContext.class.getSimpleName();

	/**
	 * With a message reference, asks for messages before it; without one, asks with last_sync set
	 * to 0.
	 */
	public static void getUserDirectMessages(String userId, String target_id, String messageRef) {
		RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
		builder.setPathIds(userId, target_id);        
		if(messageRef != null)
			builder.setQueryParameter("prior_to", messageRef);
		else
			builder.setQueryParameter("last_sync", "0");
		
		// add target id to metadata for matching when results returned
		Bundle metadata = new Bundle();
		// The target id travels as metadata so the returned messages can be matched to the
		// conversation that asked for them.
		metadata.putString("groupID", target_id);
		builder.setMetadata(metadata);		
	    
	    request(RequestType.GetUserDirectMessages, builder);
	}

	
	/**
	 * Liking and disliking build the same request and attach the same coin amount; only the
	 * request type differs. The coin is sent only when the client and its coin settings are
	 * loaded.
	 */
	public static void likeMessage(String message_id, String state){
		RequestBuilder.LikeMessageBuilder builder = RequestBuilder.getLikeMessageBuilder();
		builder.setPathIds(message_id);
		builder.setState(state);
		if (AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null)
			builder.setcoin(Double.toString(AppSession.getInstance().getObvoMexClient().getCoin_earned().getAnother_user_like_ur_comment()));
		request(RequestType.LikeMessage, builder);
	}
	
	public static void dislikeMessage(String message_id, String state){
		RequestBuilder.LikeMessageBuilder builder = RequestBuilder.getLikeMessageBuilder();
		builder.setPathIds(message_id);
		builder.setState(state);
		if (AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null)
			builder.setcoin(Double.toString(AppSession.getInstance().getObvoMexClient().getCoin_earned().getAnother_user_like_ur_comment()));
		request(RequestType.DisLikeMessage, builder);
	}	
	
	public static void reportMessage(String message_id) {
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(message_id);
		request(RequestType.FlagMessage, builder);
	}
	
    /**
     * Fire-and-forget request tagged with this class name; the result is not returned to the
     * caller.
     */
    private static void request(RequestType type, APIRequest.Builder builder) {    	
    	getApiClient().request(type, builder.build(), TAG);
    }

	/**
	 * Reporting a group sends two requests, a flag and then an ignore, each built from its own
	 * builder.
	 */
	public static void reportGroup(String group_id) {
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(group_id);
		request(RequestType.FlagGroup, builder);
		
		builder = RequestBuilder.getBuilder();
		builder.setPathIds(group_id);
		request(RequestType.IgnoreGroup, builder);
	}

	/**
	 * The community's bundle rides along as metadata so its data is on hand when the add result
	 * comes back.
	 */
	public static void addUserCommunity(Community community) {
		String id = AppSession.getInstance().getMainUser().getId();
		APIRequest.Builder builder1 = RequestBuilder.getBuilder();
		builder1.setPathIds(id, community.getId());
		builder1.setMetadata(community.toBundle());
		request(RequestType.AddUserCommunity, builder1);
	}
    public static void removeUserCommunity(Community community) {
        String id = AppSession.getInstance().getMainUser().getId();
        APIRequest.Builder builder1 = RequestBuilder.getBuilder();
        builder1.setPathIds(id, community.getId());
        builder1.setMetadata(community.toBundle());
        request(RequestType.RemoveUserCommunity, builder1);
    }

    public static void updateUserCommunity(String id, String communityId) {
		RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
		builder.setPathIds(id);
		builder.setCommunity(communityId);
		request(RequestType.UpdateUser, builder);
	}
    public static void requestCommunity(String communityId) {
		RequestBuilder.CommunityBuilder builder = RequestBuilder.getCommunityBuilder();
		builder.setCommunityId(communityId);
		request(RequestType.GetCommunity, builder);
	}
    /**
     * Blocks the calling thread until the response arrives; use requestGetCitiesAsync from the UI
     * thread.
     */
    public static Response requestGetCities() {
        RequestBuilder.GetCityRequestBuilder builder = RequestBuilder.getCityRequestBuilder();
        builder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        builder.setPathIds(AppDelegate.getInstance().getClientId());
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCities, builder.build());
    }
    /**
     * Runs on the thread pool executor, so calls can overlap instead of queuing behind other
     * AsyncTasks. The listener is called on the UI thread and may be null.
     */
    public static void requestGetCitiesAsync(final OnResultListener<Response> listener){
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... values) {
				RequestBuilder.GetCityRequestBuilder builder = RequestBuilder.getCityRequestBuilder();
				builder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
				builder.setPathIds(AppDelegate.getInstance().getClientId());
				Response getCityResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCities, builder.build());
				return getCityResponse;
			}

			@Override
			protected void onPostExecute(Response result) {
				super.onPostExecute(result);
				if (listener!=null)
					listener.onResult(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs synchronously and may issue several requests: when a page yields no card that passes
     * shouldAddThisCard, it follows the next page link and tries again. Age, gender and the search
     * query are sent only when not blank, and location only when both coordinates are given.
     */
    public static Response getAapSearchResult(String accessToken, String pageNumber, List<String> cardTypes,
                                              String searchQuery, String latitude, String longitude,
                                              String age, String gender, boolean mainFeedOnly,
                                              Context context) {

        RequestBuilder.AapSearchRequestBuilder aapSearchRequestBuilder = RequestBuilder.getAapSearchRequestBuilder();
        aapSearchRequestBuilder.setAccessToken(accessToken);
        aapSearchRequestBuilder.setPageNumber(pageNumber);
        aapSearchRequestBuilder.setCardTypes(cardTypes);

        if (mainFeedOnly) {
            aapSearchRequestBuilder.setMainFeedOnly();
        }

        if (latitude != null && longitude != null) {
            aapSearchRequestBuilder.setLocation(latitude, longitude);
        }

        if (!StringUtils.isBlank(age)) {
            aapSearchRequestBuilder.setAge(age);
        }

        if (!StringUtils.isBlank(gender)) {
            aapSearchRequestBuilder.setGender(gender);
        }

        aapSearchRequestBuilder.setDeviceOs("android");

        if (!StringUtils.isBlank(searchQuery)) {
            aapSearchRequestBuilder.setSearchQuery(searchQuery);
        }

        Response aapSearchResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetAapSearch, aapSearchRequestBuilder.build());
        if (!aapSearchResponse.isSuccess()) {
            return aapSearchResponse;
        }


        AapSearchResponse response = (AapSearchResponse) aapSearchResponse;
        ArrayList<NewsFeedItem> filteredAapSearchCards = new ArrayList<>();
        // Stays 0 when the response has no current_time; that 0 is what shouldAddThisCard then
        // receives.
        long currentTime = 0;

        if (response.getCurrent_time() != null) {
            currentTime = ConversionHelper.parseObvomexDate(response.getCurrent_time()).getTime();
        }
        List<NewsFeedItem> aapSearchCards;
        NewsFeedPagination pagination;
        // A response carries its cards either under album or under audio_track; the album branch
        // wins when present, and the returned response keeps the same branch.
        if (response.getAlbum() != null) {
            aapSearchCards = response.getAlbum().getCards();
            pagination = response.getAlbum().getPagination();
        } else {
            aapSearchCards = response.getAudio_track().getCards();
            pagination = response.getAudio_track().getPagination();
        }
        for (NewsFeedItem aapSearchItem : aapSearchCards) {
            if (shouldAddThisCard(aapSearchItem, latitude, longitude, age, gender, context, currentTime)) {
                filteredAapSearchCards.add(aapSearchItem);
            }
        }
        // Loading next page if no item found
        if (filteredAapSearchCards.size() == 0 && pagination!= null && pagination.getNext() != null) {
            Uri uri = Uri.parse(pagination.getNext());
            // Only the page query parameter of the next link is reused; every other filter is
            // passed again from this call's own arguments.
            String nextPageNumber = uri.getQueryParameter("page");
            return getAapSearchResult(accessToken, nextPageNumber, cardTypes, searchQuery,
                    latitude, longitude, age, gender, mainFeedOnly, context);
        } else {
            // The returned response holds only the filtered cards and the pagination of the last
            // page fetched, so the caller continues paging from there rather than from the page it
            // asked for.
            AapSearchResponse aapSearchResponse1 = new AapSearchResponse();
            if (response.getAlbum() != null) {
                aapSearchResponse1.setAlbum(new AapSearchItem());
                aapSearchResponse1.getAlbum().setCards(filteredAapSearchCards);
                aapSearchResponse1.getAlbum().setPagination(pagination);
            } else {
                aapSearchResponse1.setAudio_track(new AapSearchItem());
                aapSearchResponse1.getAudio_track().setCards(filteredAapSearchCards);
                aapSearchResponse1.getAudio_track().setPagination(pagination);
            }
            return aapSearchResponse1;
        }
    }


    public static Response getAapGenresResult(String accessToken) {

        RequestBuilder.AapGenresRequestBuilder aapGenresBuilder = RequestBuilder.getAapGenresBuilder();
        aapGenresBuilder.setAccessToken(accessToken);
        aapGenresBuilder.setDeviceOs("android");

        Response getAapGenresResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetAapGenres, aapGenresBuilder.build());
        if (!getAapGenresResponse.isSuccess()) {
            return getAapGenresResponse;
        }
        return getAapGenresResponse;
    }

    /**
     * Fetches one card, applies the same filter as the search, and on success overlays its
     * discussion data from the alt group lookup. A rejected card is returned as a successful
     * response with a null card.
     */
    public static Response getSingleItem(String accessToken, String cardId, String cardType, String latitude,
                                         String longitude, String age, String gender, boolean mainFeedOnly,
                                         Context context) {

        RequestBuilder.SingleCardRequestBuilder singleCardBuilder = RequestBuilder.getSingleCardBuilder();
        singleCardBuilder.setAccessToken(accessToken);
        singleCardBuilder.setDeviceOs("android");
        singleCardBuilder.setPathIds(cardId);

        List<String> preCheckCards = new ArrayList<>();
        preCheckCards.add(cardType);

        Response singleCardResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSingleCard, singleCardBuilder.build());
        if (!singleCardResponse.isSuccess()) {
            return singleCardResponse;
        }

        SingleCard singleCard = (SingleCard) singleCardResponse;
        long currentTime = 0;

        if (singleCard.getCurrent_time() != null) {
            currentTime = ConversionHelper.parseObvomexDate(singleCard.getCurrent_time()).getTime();
        }

        if (!shouldAddThisCard(singleCard.getCard(), latitude, longitude, age, gender, context, currentTime)) {
            singleCard.setCard(null);
        }

        // The map is keyed by card id so each alt group is matched back to its card through
        // getAltId.
        if (singleCard.getCard() != null) {
            Dictionary<String, NewsFeedItem> beforeMap = new Hashtable<String, NewsFeedItem>();

            beforeMap.put(singleCard.getCard().getId(), singleCard.getCard());
            List<String> altIds = new ArrayList<String>();
            altIds.add(singleCard.getCard().getId());
            Response altGroupResponse = getAltGroups(altIds);
            // When the alt group lookup fails the card is still returned, just without the
            // discussion counts, likes and favourite state.
            if (!altGroupResponse.isSuccess()) {
                return singleCardResponse;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;
            for (AltGroup altGroup : altGroups) {
                NewsFeedItem item = beforeMap.get(altGroup.getAltId());

                item.setAftyDiscussionId(altGroup.getId());

                item.setTotalComments(altGroup.getMessagesCount());
                item.setLikes_count(altGroup.getLikes_count());
                item.setHas_liked(altGroup.getHas_liked());
                item.setIs_favorite(altGroup.isIs_favorite());
                item.setGroup_view_count(altGroup.getGroup_view_count());
                item.setFriend_view_count(altGroup.getFriend_view_count());
                item.setLikeFrequency(altGroup.getLikeFrequency());
                item.setLikeFrequency(altGroup.getLikeFrequency());
                item.setLikeType(altGroup.getLikeType());
                item.setLikedByUsers(altGroup.getLikedByUsers());

                // Without a creator id the self-created flag is left as the card already had it;
                // the match against the main user ignores case.
                if (altGroup.getCreatorId() != null) {
                    item.setSelfCreated(altGroup.getCreatorId()
                            .equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }
        }

        return singleCardResponse;
    }

    /**
     * Uses the genres builder with genre_type set to video and its own request type.
     */
    public static Response getMoviesSeriesGenresResult(String accessToken) {

        RequestBuilder.AapGenresRequestBuilder aapGenresBuilder = RequestBuilder.getAapGenresBuilder();
        aapGenresBuilder.setAccessToken(accessToken);
        aapGenresBuilder.setDeviceOs("android");
        aapGenresBuilder.setQueryParameter("genre_type", "video");

        Response getAapGenresResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMoviesGenres, aapGenresBuilder.build());
        if (!getAapGenresResponse.isSuccess()) {
            return getAapGenresResponse;
        }
        return getAapGenresResponse;
    }

    public static Response getConcerts(String accessToken,String communityId) {
    	RequestBuilder.ConcertsRequestBuilder builder = RequestBuilder.getConcertsRequestBuilder();
    	builder.setAccessToken(accessToken);
    	builder.setMerchandiseId(communityId);
    	return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexConcerts, builder.build());
    }
    
    /**
     * These cart calls go through the general API client, not the ObvoMex client used by the search
     * and detail calls above.
     */
    public static Response blockTicketPurchase(String ticketId,String ticketCount) {
    	RequestBuilder.BlockTicketPurchaseBuilder builder = RequestBuilder.getBlockTicketPurchaseBuilder();
    	builder.setConcertId(ticketId);
    	builder.setTicketCount(ticketCount);
    	return AppDelegate.getAPIClient().requestSync(RequestType.BlockTicketPurchase, builder.build());
    }
    
    public static Response blockMerchandise(String itemId,String itemCount) {
    	RequestBuilder.BlockMerchandiseBuilder builder = RequestBuilder.getBlockMerchandiseBuilder();
    	// The ticket builder's setters carry the merchandise item id and count.
    	builder.setConcertId(itemId);
    	builder.setTicketCount(itemCount);
    	return AppDelegate.getAPIClient().requestSync(RequestType.BlockMerchandise, builder.build());
    }
    /**
     * The block is scoped to the current community id.
     */
    public static Response blockMerchandiseCart(List<BlockSeat> cartJson) {
    	RequestBuilder.BlockMerchandiseCartBuilder builder = RequestBuilder.getBlockMerchandiseCartBuilder();
    	builder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
    	builder.setCartItems(cartJson);
    	return AppDelegate.getAPIClient().requestSync(RequestType.BlockMerchandiseCart, builder.build());
    }

	public static Response getTicketAvailability(List<String> productIds) {
		RequestBuilder.AvailableTicketBuilder builder = RequestBuilder.getAvailableTicketBuilder();
		builder.setConcertIds(productIds);
    	return AppDelegate.getAPIClient().requestSync(RequestType.GetAvailableTicket, builder.build());
	}

	public static Response getMerchandiseAvailability(List<String> variantIds) {
		RequestBuilder.AvailableMerchandiseBuilder builder = RequestBuilder.getAvailableMerchandiseBuilder();
		builder.setVariantsIds(variantIds);
    	return AppDelegate.getAPIClient().requestSync(RequestType.GetAvailableMerchandise, builder.build());
	}
	public static Response getOutOfStockInformation(List<String> productIds) {
		RequestBuilder.OutOfStockMerchandiseBuilder builder = RequestBuilder.getOutOfStockMerchandiseBuilder();
		builder.setProductIds(productIds);
		builder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
		builder.setDeviceId(AppDelegate.getUserManager().getUDID());
    	return AppDelegate.getAPIClient().requestSync(RequestType.OutOfStockMerchandise, builder.build());
	}
	public static Response getMerchandiseProductDetail(String accessToken, String productId) {
		RequestBuilder.GetMerchandiseProductDetail merchandiseProductBuilder = RequestBuilder.getMerchandiseProductDetailRequestBuilder();
		merchandiseProductBuilder.setAccessToken(accessToken);
		merchandiseProductBuilder.setProductId(productId);

		return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMerchandiseProductDetail, merchandiseProductBuilder.build());
	}

	public static Response postMerchandiseShoutOutForm(APIRequest request) {
		return getApiClient().requestSync(RequestType.PostMerchandiseShoutOut, request, TAG);
	}
    /**
     * Categories are cached in AppSession. With a non-empty cache the listener is called at once
     * on the caller's thread; otherwise it is called later on the UI thread after a fetch.
     */
    public static void getMerchandiseCategories(final OnResultListener<Response> listener){
		if (AppSession.getInstance().getMerchandiseCategoriesList() != null && !AppSession.getInstance().getMerchandiseCategoriesList().isEmpty()) {
			if (listener!=null)
				listener.onResult(AppSession.getInstance().getMerchandiseCategoriesList());
		} else {
			new AsyncTask<Void, Void, Response>() {
				@Override
				protected Response doInBackground(Void... values) {
					APIRequest request = new APIRequest();
					request.setPathIds(AppDelegate.getInstance().getClientId());

					Response getMerchandiseCategoriesResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMerchandiseCategories, request);

					return getMerchandiseCategoriesResponse;
				}

				@Override
				protected void onPostExecute(Response result) {
					super.onPostExecute(result);
					// Only successful results are cached, so a failed fetch is delivered but the
					// next call fetches again. An empty cached list also leads to a new fetch.
					if (result.isSuccess()) {
						AppSession.getInstance().setMerchandiseCategoriesList((ResponseList)result);
					}
					if (listener!=null)
						listener.onResult(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
    }


    /**
     * Only builds the request; the caller sends it.
     */
    public static APIRequest getSubscriptionPackageDetails(String accessToken) {

        RequestBuilder.GetSubscriptionPackageBuilder builder = RequestBuilder.getSubscriptionPackageRequestBuilder();

        builder.setAccessToken(accessToken);
        builder.setPathId(AppDelegate.getInstance().getClientId());
        builder.setDeviceId(AppDelegate.getUserManager().getUDID());

        return builder.build();
    }


    public static Response getPurchaseHistory(String accessToken, String purchaseType, String pageNumber) {

        RequestBuilder.GetPurchaseHistoryBuilder subscriptionPackageBuilder = RequestBuilder.getPurchaseHistoryRequestBuilder();

        subscriptionPackageBuilder.setAccessToken(accessToken);
        subscriptionPackageBuilder.setPurchaseType(purchaseType);
        subscriptionPackageBuilder.setPageNumber(pageNumber);

        subscriptionPackageBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());

        return getApiClient().requestSync(RequestType.GetPurchaseHistory, subscriptionPackageBuilder.build());
    }

	public static Response getFavorite(String accessToken, String selectedItem, String pageNumber) {

		APIRequest.Builder builder = RequestBuilder.getBuilder();

		// The token is put into the Authorization header exactly as given; no prefix is added
		// here.
		builder.setHeaderParameter("Authorization", accessToken);
		builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
		builder.setQueryParameter("type", selectedItem);
		builder.setQueryParameter("page", pageNumber);

		return getApiClient().requestSync(RequestType.GetFavoriteItems, builder.build());
	}

    public static Response raiseRefund(String accessToken, String transactionId, String description) {

        RequestBuilder.GetRefundRequestBuilder getRefundRequestBuilder = RequestBuilder.getRefundRequestBuilder();

        getRefundRequestBuilder.setAccessToken(accessToken);
        getRefundRequestBuilder.setTransactionId(transactionId);
        getRefundRequestBuilder.setDescription(description);
        getRefundRequestBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());

        return getApiClient().requestSync(RequestType.SendRefundCancelRequest,
                getRefundRequestBuilder.build());
    }


    /**
     * Same refund request as above, with the merchandise id and model name added.
     */
    public static Response raiseRefund(String accessToken, String transactionId, String description,
                                       String keyMerchandiseId, String keyModelName) {

        RequestBuilder.GetRefundRequestBuilder getRefundRequestBuilder = RequestBuilder.getRefundRequestBuilder();

        getRefundRequestBuilder.setAccessToken(accessToken);
        getRefundRequestBuilder.setTransactionId(transactionId);
        getRefundRequestBuilder.setDescription(description);
        getRefundRequestBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());

        getRefundRequestBuilder.setKeyMerchandiseId(keyMerchandiseId);
        getRefundRequestBuilder.setKeyModelName(keyModelName);

        return getApiClient().requestSync(RequestType.SendRefundCancelRequest,
                getRefundRequestBuilder.build());
    }

	public static Response getGalleryDetail(String id, String page) {
		// A failed token lookup is returned as the response itself, so callers see it like any
		// other failed request.
		OAuthAccessToken accessTokenResponse = ObvoMexOAuthManager.getAccessToken();
		if (!accessTokenResponse.isSuccess()) {
			return accessTokenResponse;
		}

		// The gallery is fetched with the news feed builder: id as the path, page as the page
		// number.
		RequestBuilder.NewsFeedRequestBuilder builder = RequestBuilder.getNewsFeedRequestBuilder();
		builder.setAccessToken(accessTokenResponse.getAccessToken());
		builder.setPageNumber(page);
		builder.setPathIds(id);

		APIRequest newsFeedRequest = builder.build();

		Response newsFeedResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetGalleryDetail, newsFeedRequest);
		return newsFeedResponse;
	}

}
