package com.obvomex.ObvoMex.data;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.enums.OrderTypeEnum;
import com.obvomex.ObvoMex.enums.ScheduleViewTypeEnum;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleDateModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.Speakers;
import com.obvomex.ObvoMex.utils.OnResultListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the REST calls. Each async variant runs its request on
 * AsyncTask.THREAD_POOL_EXECUTOR, so several calls can run at once, and hands the Response to the
 * listener in onPostExecute on the main thread. A null listener is skipped, so the request still
 * runs but its result is dropped.
 */
public class RestContext {

    public final static String TAG = RestContext.class.getSimpleName();

    /**
     * Loads the schedule items for one builder and date. For signed-in users it also sets whether
     * each item is already in the user's schedule, before the listener is called.
     */
    public static void getNameDateScheduleDetailsAsync(final int scheduleBuilderId, final String date, final OnResultListener<Response> resultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId(), scheduleBuilderId);
                // Null or empty date leaves out the "date" query parameter.
                if (!TextUtils.isEmpty(date))
                    request.setQueryParameter("date", date);
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetNameDateScheduleDetails, request, TAG);
                if (response.isSuccess()) {
                    ResponseList<ScheduleItemModel> list = (ResponseList<ScheduleItemModel>) response;
                    // Guests and empty lists skip the per-user lookup, so those items are never
                    // marked as added.
                    if (!list.isEmpty() && !AppSession.getInstance().getMainUser().isGuest()) {
                        // Ids are collected first so a single getUserSchedule request covers every
                        // item on the page instead of one request per item.
                        List<String> ids = new ArrayList<>();
                        for (ScheduleItemModel model : list) {
                            ids.add(model.getId().toString());
                            model.setScheduleBuilderId(scheduleBuilderId);
                        }
                        Set<Integer> intList = getUserSchedule(scheduleBuilderId, ids);
                        // This second pass must follow the lookup. It overwrites every item's
                        // flag, so items missing from the returned set become not added.
                        for (ScheduleItemModel model : list) {
                            model.setScheduleAdded(intList.contains(model.getId()));
                        }
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (resultListener != null)
                    resultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Blocking lookup of which of scheduleIds the user has added, for one builder. The callers in
     * this class run it inside doInBackground. Returns an empty set when the request fails or the
     * body has no "ids" key, so every item then reads as not added.
     */
    public static Set<Integer> getUserSchedule(int scheduleBuilderId, List<String> scheduleIds) {
        Set<Integer> list = new HashSet<>();
        APIRequest requestContext = new APIRequest();
        requestContext.setQueryParameter("schedule_builder_id", String.valueOf(scheduleBuilderId));
        try {
            // The ids go out as one JSON array string. For example, ids 12 and 15 become
            // ["12","15"]. If building the array throws, the parameter is left out and the request
            // is still sent.
            requestContext.setQueryParameter("schedule_ids[]", new JSONArray(scheduleIds.toArray()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response response = getApiClient().requestSync(RequestType.GetUserSchedules, requestContext, TAG);
        if (response.isSuccess()) {
            JSONObject responseJSONObject = response.getResponse();
            if (responseJSONObject.has("ids")) {
                JSONArray scheduleAddedIds = responseJSONObject.optJSONArray("ids");
                for (int i = 0; i < scheduleAddedIds.length(); i++) {
                    // optInt gives 0 for an entry that is not a number, so such an entry adds 0 to
                    // the set.
                    list.add(scheduleAddedIds.optInt(i));
                }
            }
        }
        return list;
    }

    public static void addUserSchedule(final int scheduleBuilderId, final int scheduleId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return addUserSchedule(scheduleBuilderId, scheduleId);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Blocking add. The body nests both ids under "user_schedules", for example
     * {"user_schedules":{"schedule_id":5,"schedule_builder_id":2}}.
     */
    public static Response addUserSchedule(int scheduleBuilderId, int scheduleId) {
        APIRequest requestContext = new APIRequest();

        JSONObject schedule = new JSONObject();
        try {
            schedule.put("schedule_id", scheduleId);
            schedule.put("schedule_builder_id", scheduleBuilderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestContext.setKeyValue("user_schedules", schedule);

        return getApiClient().requestSync(RequestType.AddUserSchedule, requestContext, TAG);
    }

    public static void removeUserSchedule(final int scheduleBuilderId, final int scheduleId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return removeUserSchedule(scheduleBuilderId, scheduleId);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Blocking remove. It sends the same body shape as addUserSchedule and differs only in the
     * request type.
     */
    public static Response removeUserSchedule(int scheduleBuilderId, int scheduleId) {
        APIRequest requestContext = new APIRequest();

        JSONObject schedule = new JSONObject();
        try {
            schedule.put("schedule_id", scheduleId);
            schedule.put("schedule_builder_id", scheduleBuilderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestContext.setKeyValue("user_schedules", schedule);

        return getApiClient().requestSync(RequestType.RemoveUserSchedule, requestContext, TAG);
    }

    public static void getScheduleMapsAsyn(final int scheduleId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId(), String.valueOf(scheduleId));
                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleMaps, request, TAG);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Search results are nested by date, then venue, then item. All three levels are walked to
     * collect ids and again to apply the added flags.
     */
    public static void getScheduleSearchResults(final String constraint, final int scheduleId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId(), String.valueOf(scheduleId));
                request.setQueryParameter("search_query", constraint);
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.ScheduleSearch, request, TAG);
                // Unlike the details call, there is no empty-list check here, so an empty result
                // still sends the lookup with an empty id array.
                if (response.isSuccess() && !AppSession.getInstance().getMainUser().isGuest()) {
                    ResponseList<ScheduleDateModel> list = (ResponseList<ScheduleDateModel>) response;
                    List<String> ids = new ArrayList<>();
                    for (ScheduleDateModel sceduleDate : list) {
                        for (ScheduleVenueModel venueModel : sceduleDate.getVenueModels()) {
                            for (ScheduleItemModel model : venueModel.getScheduleItemModelList()) {
                                ids.add(model.getId().toString());
                                model.setScheduleBuilderId(scheduleId);
                            }
                        }
                    }
                    // One lookup covers every item across all dates and venues of the search
                    // result.
                    Set<Integer> intList = getUserSchedule(scheduleId, ids);
                    for (ScheduleDateModel sceduleDate : list) {
                        for (ScheduleVenueModel venueModel : sceduleDate.getVenueModels()) {
                            for (ScheduleItemModel model : venueModel.getScheduleItemModelList()) {
                                model.setScheduleAdded(intList.contains(model.getId()));
                            }
                        }
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Uses request instead of requestSync and returns nothing, so the caller never sees the
     * outcome.
     */
    public static void updateScheduleEventJoinTime(int scheduleId, boolean isJoined) {
        APIRequest requestContext = new APIRequest();
        requestContext.setKeyValue("schedule_id", scheduleId);
        requestContext.setKeyValue("update_joined_time", isJoined);
        getApiClient().request(RequestType.UpdateScheduleEventJoinTime, requestContext);
    }

    /**
     * Blocking call, so it must not run on the main thread. This requestSync call passes no TAG,
     * unlike most calls in this class.
     */
    public static Response getScheduleLandingPageData(int scheduleBuilderId) {
        APIRequest requestContext = new APIRequest();
        requestContext.setPathIds(AppDelegate.getInstance().getClientId(), String.valueOf(scheduleBuilderId));
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleLandingPage, requestContext);
    }

    /**
     * Only the client id goes in the path. The feed item id is sent as a query parameter.
     */
    public static void getScheduleFromFeedId(final String feedId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest requestContext = new APIRequest();
                requestContext.setPathIds(AppDelegate.getInstance().getClientId());
                requestContext.setQueryParameter("feed_item_id", feedId);
                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleByFeedId, requestContext, TAG);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    public static Response getEventRegistrationStatus(int scheduleBuilderId) {
        APIRequest requestContext = new APIRequest();
        requestContext.setQueryParameter("schedule_builder_id", String.valueOf(scheduleBuilderId));
        return getApiClient().requestSync(RequestType.GetUserEventRegistrationStatus, requestContext, TAG);
    }

    public static Response postScheduleEventRegistration(int scheduleBuilderId) {
        APIRequest requestContext = new APIRequest();
        requestContext.setKeyValue("schedule_builder_id", scheduleBuilderId);
        return getApiClient().requestSync(RequestType.PostUserEventRegistration, requestContext, TAG);
    }

    /**
     * Blocking. Fetches sessions ordered by the two enum values, then marks which ones the user
     * has added.
     */
    public static Response getSpeakerSessionData(int scheduleId, ScheduleViewTypeEnum viewTypeEnum, OrderTypeEnum orderTypeEnum) {
        APIRequest requestContext = new APIRequest();
        requestContext.setPathIds(AppDelegate.getInstance().getClientId(), String.valueOf(scheduleId));
        requestContext.setQueryParameter("order_by", viewTypeEnum.getValue());
        requestContext.setQueryParameter("order_type", orderTypeEnum.getValue());
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSpeakerSessionData, requestContext, TAG);

        if (response.isSuccess()) {
            // Only a SpeakerSessionResponse gets the added flags. Any other successful response
            // type is returned as it is.
            if (response instanceof SpeakerSessionResponse) {
                SpeakerSessionResponse speakerSessionResponse = (SpeakerSessionResponse) response;
                // Ids are taken only from the top-level schedules list. A session listed only
                // under a speaker is not in the lookup, so it is marked not added.
                ArrayList<String> scheduleIds = new ArrayList<>();
                for (ScheduleItemModel model : speakerSessionResponse.getSchedules()) {
                    scheduleIds.add(model.getId().toString());
                }
                // The builder id for the lookup comes from the response's own id, not from the
                // scheduleId argument.
                Set<Integer> intList = getUserSchedule(speakerSessionResponse.getId(), scheduleIds);
                // The flags are applied to each speaker's copy of the sessions and to the
                // top-level list, so both views agree.
                for (Speakers speakers : speakerSessionResponse.getListOfSpeakers()) {
                    for (ScheduleItemModel model : speakers.getSchedules()) {
                        model.setScheduleAdded(intList.contains(model.getId()));
                    }
                }
                for (ScheduleItemModel model : speakerSessionResponse.getSchedules()) {
                    model.setScheduleAdded(intList.contains(model.getId()));
                }

            }
        }
        return response;
    }

    public static void getSubscriptionAndPurchases(final OnResultListener<Response> onResultListener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId());
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSubscriptionAndPurchases, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    public static void getBrightcoveRtmpUrl(final OnResultListener<Response> onResultListener, String broadCastDevice) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId());
                request.setQueryParameter("user_uuid", AppDelegate.getUserManager().getUser().getId());
                request.setQueryParameter("broadcast_device", broadCastDevice);
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpUrl, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Blocking variant of the async call above. It builds the request with RequestBuilder and sets
     * the current OAuth access token on it explicitly.
     */
    public static Response getBrightcoveRtmpUrl(String mBroadCastDevice) {
        RequestBuilder.GetRTMPRequestBuilder builder = RequestBuilder.getRTMPRequestBuilder();
        builder.setPathIds(AppDelegate.getInstance().getClientId());
        MainUser user = AppDelegate.getUserManager().getUser();
        // Throws if ObvoMexOAuthManager returns no access token.
        builder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());

        builder.setQueryParameter("user_uuid", user.getId());
        builder.setQueryParameter("broadcast_device", mBroadCastDevice);

        Response mResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpUrl, builder.build(), TAG);
        return mResponse;
    }

    /**
     * Polls the state of an RTMP job by its job_id.
     */
    public static void getRtmpUrlState(final OnResultListener<Response> onResultListener, String job_id) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId());
                AppDelegate.getUserManager().getUser();


                request.setQueryParameter("job_id", job_id);

                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpState, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }


    public static void clearRtmpUrl(final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(AppDelegate.getInstance().getClientId());
                MainUser user = AppDelegate.getUserManager().getUser();


                request.setQueryParameter("user_uuid", user.getId());

                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.ClearRtmpState, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }


    /**
     * The response is cached in AppSession, so the group list is fetched only once. Later calls
     * return the cached list until something clears it.
     */
    public static Response getAllForumGroups() {
        //if no cached response exists then only call the api.
        if (AppSession.getInstance().getGroupItemListResponse() != null)
            return AppSession.getInstance().getGroupItemListResponse();

        APIRequest apiRequest = new APIRequest();
        Response response = getApiClient().requestSync(RequestType.GetAllForumGroup, apiRequest, TAG);
        // Only a successful response is cached, so a failed call is retried on the next request.
        if (response.isSuccess()) {
            //cache response
            AppSession.getInstance().setGroupItemListResponse((ResponseList) response);
        }
        return response;
    }

    public static Response getForumGroup(String groupId) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(groupId);
        return getApiClient().requestSync(RequestType.GetForumGroup, apiRequest, TAG);
    }

    public static void getForumGroupAsync(final String groupId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {

                return getForumGroup(groupId);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * groupId goes in the path and the member UUID is sent as the "pid" query parameter.
     */
    public static Response getForumGroupMembers(String groupId, String groupMemberUUID) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(groupId);
        apiRequest.setQueryParameter("pid", groupMemberUUID);
        return getApiClient().requestSync(RequestType.GetForumGroupMembers, apiRequest, TAG);
    }

    public static Response joinForumGroup(String groupId) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.setQueryParameter("id", groupId);
        return getApiClient().requestSync(RequestType.JoinForumGroup, apiRequest, TAG);
    }

    public static Response joinForumGroups(ArrayList<Long> ids) {
        APIRequest apiRequest = new APIRequest();
        try {
            // The ids are sent as a JSON array in the body, for example [3,7]. If building it
            // throws, the request goes out without "ids".
            apiRequest.setKeyValue("ids", new JSONArray(ids.toArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getApiClient().requestSync(RequestType.JoinForumGroups, apiRequest, TAG);
    }

    public static Response leaveForumGroup(String groupId) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.setQueryParameter("id", groupId);
        return getApiClient().requestSync(RequestType.LeftForumGroup, apiRequest, TAG);
    }

    /**
     * Returns null whenever the request fails, so callers must check for null before using the
     * result.
     */
    public static ScheduleModel getScheduleEvent(String scheduleId) {
        APIRequest request = new APIRequest();
        request.setPathIds(AppDelegate.getInstance().getClientId(), scheduleId);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleEventData, request, TAG);
        if (response.isSuccess()) {
            return (ScheduleModel) response;
        }
        return null;
    }

    /**
     * There are two modes. A non-empty quantityOperation sends only the operation, and quantity,
     * isGifted and giftMsg are ignored. Otherwise the absolute quantity and the gift fields are
     * sent.
     */
    public static Response addToCartOrUpdateQuantity(String productId, String productVariant, int quantity, String quantityOperation,boolean isGifted, String giftMsg, boolean clearCart){

        RequestBuilder.AddToCartOrUpdateQuantity builder = RequestBuilder.getAddToCartBuilder();
        builder.setProductVarient(productVariant);
        if(!TextUtils.isEmpty(quantityOperation))
          builder.setCartQuantityOperation(quantityOperation);
        else {
            // The quantity is sent as text, for example 3 becomes "3".
            builder.setCartQuantity( quantity+ "");
            builder.setIsGifted(isGifted);
            builder.setGift_msg(giftMsg);
        }
        // clearCart is set only when true. When false, the builder keeps whatever it has by
        // default.
        if(clearCart)
            builder.setClearCart(clearCart);
        return getApiClient().requestSync(RequestType.AddToCartOrUpdateQuantity,  builder.build());

    }

    public static Response getCartItems(String id) {
        RequestBuilder.AddToCartOrUpdateQuantity builder = RequestBuilder.getAddToCartBuilder();
        return getApiClient().requestSync(RequestType.GetAllCartItems, builder.build());
    }

    public static Response deleteCartItem(String cartItemId, String cartItemName) {
        RequestBuilder.AddToCartOrUpdateQuantity builder = RequestBuilder.getAddToCartBuilder();

        builder.setPathIds(cartItemName);

        return getApiClient().requestSync(RequestType.DeleteCartItem, builder.build());
    }
}
