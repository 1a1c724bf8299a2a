/*
 * Builds the JSONRestCommand for an outgoing API call from a request type, a URL path and an
 * APIRequest. createCommand first marks certain request types with to_decimal, either in the query
 * string or among the request's key-value fields. It then swaps in the optimized request type from
 * OptimizationHelper and adds auth, Accept, Content-Type, device id and request-supplied headers
 * depending on the server URL in the APISetting and on that optimized type. Each built command is
 * kept in the restCommand field, replacing the previous one, before it is logged and returned.
 */
package com.obvomex.ObvoMex.api.rest;

import android.text.TextUtils;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.APIClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Collections;

import org.json.JSONObject;

public final class CommandsAPIFactory implements APIConstants {

    public static final String HEADER_DEVICE_ID = "device_id";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_VALUE_MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_TAMM_ANALYTICS = "application/vnd.analytic.v1";
    public static final String AUTH_KEY = "Authorization-Token";

    /**
     * Required and fixed for the life of the factory; it provides the server URL and device id for
     * every command.
     */
    private APIClient.APISetting mAPISetting;
    /**
     * Overwritten on each createCommand call, so it holds only the most recently built command.
     */
    private JSONRestCommand restCommand;

    public CommandsAPIFactory(APIClient.APISetting apiSetting) {
        // Fails at construction, because createCommand dereferences mAPISetting on every call.
        if (apiSetting == null) {
            throw new NullPointerException("apiSetting == NULL!!!");
        }
        this.mAPISetting = apiSetting;
    }

    public final IRestCommand<JSONObject> createCommand(String urlPath, RequestType requestType, final APIRequest request) {
        //add to_decimal to the listed APIs
        switch (requestType) {
            case GetAapSearch:
            case GetObvoMexNewsFeeds:
            case GetObvoMexFeaturedFeedDetails:
            case GetObvoMexClient:
            case GetCTAButtonData:
            case GetCTARowData:
            case GetObvoMexHomeScreenFeedList:
            case GetObvoMexFeaturedFeedList:
            case GetOverLays:
            case GetSingleCard:
            case GetUser:
            case GetInteractions:
            case GetInteraction:
            case GetGifts:
            case GetSwags:
            case GetUserSwags:
            case GetSeasonExtras:
            case GetEpisodes:
            case GetPlaylists:
            case GetPlaylistsAudios:
            case GetAlbums:
            case GetAlbumAllAudios:
            case GetMoviesListing:
            case GetMovieDetails:
            case GetObvoMexQuizDetail:
             {
                request.setQueryParameter("to_decimal", "true");
                break;
            }

            case UpdateUser:
            case PutUser:
            case UserLogin:
            case UserLoginV2:
            case UserLoginFsdFacebook:
            case FBLogin:
            case OpenIdLogin:
            case LoadChatCard:
            case ReadInteractions:
            case UpdateUserSwag:
            case UpdateUserScore:
            case TammAuthenticate:
            {
                // This group gets the flag through setKeyValue instead of as a URL query parameter
                // like the group above.
                request.setKeyValue("to_decimal", "true");
                break;
            }
        }


        // Every header rule below compares optimisedRequestType, not the caller's requestType, so
        // a type that OptimizationHelper remaps is treated by the rules for its replacement.
        RequestType optimisedRequestType = OptimizationHelper.getRespectiveOptimizedRequestType(requestType, request);
        restCommand = new JSONRestCommand(optimisedRequestType, urlPath, mAPISetting.getWebServerUrl());
        restCommand.setRequest(request);
        // Hosts are compared case-insensitively. For this host the stored access token is sent
        // under AUTH_KEY without any emptiness check.
        if (mAPISetting.getWebServerUrl().equalsIgnoreCase(Constants.API_HOST_URL)) { //If AFTY API Request

            String accessToken = SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken();
            restCommand.appendHeader(AUTH_KEY, accessToken);
        } else if (mAPISetting.getWebServerUrl().equalsIgnoreCase(Constants.OBVOMEX_API_HOST_URL)
                && restCommand.getRequestType() != RequestType.RequestObvoMexToken) { //If Obvomex API Request

            // The token request itself is left out of this branch, and every other call to this
            // host gets an Authorization header only when a non-empty token is available;
            // otherwise it is sent without one.
            OAuthAccessToken obvoMexOAuthAccessToken = ObvoMexOAuthManager.getAccessToken(false);
            if (obvoMexOAuthAccessToken != null && !TextUtils.isEmpty(obvoMexOAuthAccessToken.getAccessToken()))
                restCommand.appendHeader("Authorization", obvoMexOAuthAccessToken.getAccessToken());

        }


        // By pass this header for tamm analytics API as tamm's HEADER_ACCEPT setting is different
        if (optimisedRequestType == RequestType.FeedInteractionAnalytics ||
                optimisedRequestType == RequestType.PortfolioInteractionAnalytics ||
                optimisedRequestType == RequestType.TammCardImpressionAnalytics ||
                optimisedRequestType == RequestType.TammScreenImpressionAnalytics ||
                optimisedRequestType == RequestType.TammNewAlalytics ||
                optimisedRequestType == RequestType.TammAlalyticsGuestUser ||
                optimisedRequestType == RequestType.TammNewSessionStart ||
                optimisedRequestType == RequestType.TammNewNewSessionEnd ||
                optimisedRequestType == RequestType.TammCtaInteractionAnalytics||
                optimisedRequestType == RequestType.ThreadInteractionAnalytics ||
                optimisedRequestType == RequestType.ThreadImpressionAnalytics
                ) {
            // Analytics types get only this Accept value and skip the whole else branch, so they
            // never receive Content-Type, device_id, the community header, or headers supplied by
            // the request.
            restCommand.appendHeader(HEADER_ACCEPT, HEADER_TAMM_ANALYTICS);

        } else {    //For All requesting except Tamm Analytics
            restCommand.appendHeader(HEADER_ACCEPT, HEADER_VALUE_MEDIA_TYPE_JSON);


            // Follow, unfollow and stop-ignore commands go out without a JSON Content-Type header.
            if (optimisedRequestType != RequestType.UnfollowUser
                    && optimisedRequestType != RequestType.FollowUser
                    && optimisedRequestType != RequestType.StopIgnoreUser) {
                restCommand.appendHeader(HEADER_CONTENT_TYPE, HEADER_VALUE_MEDIA_TYPE_JSON);
            }

            // In effect, device_id is added for every type except PutUser, UserLogin, UserLoginV2
            // and GetCommunity, and only when the setting returns a non-empty id.
            if ((optimisedRequestType != RequestType.PutUser &&
                    optimisedRequestType != RequestType.UserLogin &&
                    optimisedRequestType != RequestType.UserLoginV2 &&
                    optimisedRequestType != RequestType.GetCommunity) ||
                    optimisedRequestType == RequestType.GetUserAlertnateSubscription) {
                String uid = mAPISetting.getUDID();
                if (!TextUtils.isEmpty(uid)) {
                    restCommand.appendHeader(HEADER_DEVICE_ID, uid);
                }
            }

            if (optimisedRequestType == RequestType.GetDirectmessage) {
                restCommand.appendHeader("X-Afty-Community", AppDelegate.getInstance().getCurrentCommunityId());
            }



            // Uses a reference comparison, so only the shared Collections.EMPTY_MAP instance skips
            // the loop. Request-supplied headers are appended after the defaults, and each value
            // is cast to String, which throws ClassCastException for any other type.
            if (request.getHeaderParameters() != Collections.EMPTY_MAP) {
                for (String header : request.getHeaderParameters().keySet()) {
                    restCommand.appendHeader(header, (String) request.getHeaderParameters().get(header));
                }
            }
        }
        // For these two update types, the payload and the full URL are written to the error log
        // before the usual request logging.
        if (optimisedRequestType == RequestType.UpdateUserSwag || optimisedRequestType == RequestType.UpdateUserScore) {
            AndroidLogger.logErrorMessage(restCommand.getPayload().toString());
            AndroidLogger.logErrorMessage(restCommand.getUrl());
        }

        AndroidLogger.printRequestsInOrder(optimisedRequestType, restCommand);
        return restCommand;
    }
}
