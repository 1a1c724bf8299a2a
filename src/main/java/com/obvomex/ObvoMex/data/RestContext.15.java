package com.obvomex.ObvoMex.data;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.obvomex.ObvoMex.enums.PageDirection;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A class to tackle Rest operations
 */
public class RestContext {

    public static final String TAG;
    private static final Handler uiHandler;

    public static void getVisitMobileStoreData(final int cityId, final int filterId, final OnResultListener<Response> onResultListener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {

                APIRequest apiRequest = new APIRequest();
                apiRequest.setPathIds(Constants.OBVOMEX_COMMUNITY_ID, String.valueOf(cityId));
                // A filterId of 0 means no filter, and the filter_id parameter is left off the
                // request.
                if (filterId != 0) {
                    apiRequest.setQueryParameter("filter_id", String.valueOf(filterId));
                }
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetStoreData, apiRequest, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    public static void getDiscussionReplies(final String parentId, final PageDirection pageDirection, final String replyMessageId, final String priorTo, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest apiRequest = new APIRequest();
                if (!TextUtils.isEmpty(parentId)) {
                    apiRequest.setQueryParameter("parent_id", parentId);
                }
                if (!TextUtils.isEmpty(replyMessageId)) {
                    apiRequest.setQueryParameter("comment_id", replyMessageId);
                }
                // pageDirection is required and must not be null. The other three values are
                // optional, and empty or null ones are left out of the query.
                apiRequest.setQueryParameter("page_direction", pageDirection.getName());
                if (!TextUtils.isEmpty(priorTo)) {
                    apiRequest.setQueryParameter("prior_to", priorTo);
                }
                return getApiClient().requestSync(RequestType.GetReplyComments, apiRequest, TAG);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void ignoreUserAsync(final String userId, final OnResultListener<Response> resultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest apiRequest = new APIRequest();
                // The user id is the only path id of the ignore request.
                apiRequest.setPathIds(userId);
                return getApiClient().requestSync(RequestType.IgnoreUser, apiRequest, TAG);
            }

            @Override
            protected void onPostExecute(Response s) {
                super.onPostExecute(s);
                if (resultListener != null)
                    resultListener.onResult(s);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sends the analytics request on the caller's thread and returns its response directly. The
     * platform is always reported as "android", and the device id comes from the user manager.
     */
    public static Response createAudioAnalytics(String tokenId, String playtime, String assetId) {
        RequestBuilder.CreateAudioAnalaytics createTammAudioAnalayticsSSO = RequestBuilder.getCreateTammAudioAnalayticsSSO();
        createTammAudioAnalayticsSSO.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        createTammAudioAnalayticsSSO.setPlatform("android");
        createTammAudioAnalayticsSSO.setAccessToken(tokenId);
        createTammAudioAnalayticsSSO.setAudioPlayTime(playtime);
        createTammAudioAnalayticsSSO.setCardId(assetId);
        createTammAudioAnalayticsSSO.setDeviceId(AppDelegate.getUserManager().getUDID());
        return AppDelegate.getAPIClient().requestSync(RequestType.PostAudioAnalaytics, createTammAudioAnalayticsSSO.build());
    }

    public static void getHomeScreenProductDataAsync(final BaseActivity baseActivity, final OnResultListener<Response> resultListener, final String latitude,
                                                     final String longitude, final String userAge, final String userGender) {
        final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        // Without a valid access token the method returns before any request, and the listener is
        // never called.
        if (!accessToken.isSuccess()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                final RequestBuilder.NewsFeedRequestBuilder newsFeedRequestBuilder = RequestBuilder.getNewsFeedRequestBuilder();

                newsFeedRequestBuilder.setAccessToken(accessToken.getAccessToken());
                // Location is sent only when both coordinates are present and OptimizationHelper
                // allows location details for the home-screen feed request type.
                if (latitude != null && longitude != null && OptimizationHelper.doAddLocationDetails(RequestType.GetObvoMexHomeScreenFeedList)) {
                    newsFeedRequestBuilder.setLocation(latitude, longitude);
                }
                if (userAge != null)
                    newsFeedRequestBuilder.setAge(userAge);
                if (userGender != null)
                    newsFeedRequestBuilder.setGender(userGender);

                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetHomeScreenProducts, newsFeedRequestBuilder.build());
                // A failed response is handed to the listener as it is, without any card
                // processing.
                if (!response.isSuccess()) {

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(response);
                            }
                        });
                    }
                    return;
                }
                final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                if (newsFeedResponse == null)
                    return;

                final List<NewsFeedItem> cards = new ArrayList<NewsFeedItem>();
                // If the server sends no current time, this stays 0 (the epoch). Then every sale
                // end lies in the future and every sale start lies after "now", so such cards are
                // kept as not yet started.
                long utcTime = 0;
                if (newsFeedResponse.getCurrent_time() != null) {
                    Date obvomexDateServerTime = ConversionHelper.parseObvomexDateServerTime(newsFeedResponse.getCurrent_time());
                    utcTime = obvomexDateServerTime.getTime();
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(utcTime);
                newsFeedResponse.setCalendar(calendar);
                newsFeedResponse.setDeviceTime(SharedPref.getInstance(AppDelegate.getAppContext()).getDeviceTime());

                List<String> productListIds = new ArrayList<>();
                for (int i = 0; i < newsFeedResponse.getCards().size(); i++) {
                    NewsFeedItem newsFeedItem = newsFeedResponse.getCards().get(i);
                    // Cards rejected by shouldAddThisCard are skipped before their id is
                    // collected, so only accepted cards reach the stock lookup and the list.
                    if (!shouldAddThisCard(newsFeedItem, latitude, longitude, userAge, userGender, baseActivity, utcTime)) {
                        continue;
                    }
                    // The product id is collected before the sale checks, so cards whose sale has
                    // not started or has ended are also sent to the stock lookup.
                    try {
                        productListIds.add(String.valueOf(newsFeedItem.getContent().getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newsFeedItem.getContent() != null && newsFeedItem.getContent().getSale_end_time() != null) {
                        try {
                            String sale_end_time = newsFeedItem.getContent().getSale_end_time();
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                            DateTime dateTime = formatter.parseDateTime(sale_end_time);
                            long endTime = dateTime.toDate().getTime();
                            newsFeedItem.setSaleEndTimeLeft(endTime);
                            // Time left is measured against the server clock, not the device
                            // clock. For example, an end time 90000 ms after the server's current
                            // time gives 90000, about a minute and a half. Zero or less marks the
                            // sale as ended.
                            long timeleft = endTime - calendar.getTimeInMillis();
                            newsFeedResponse.setHasProduct(true);
                            newsFeedItem.setSaleEndTimeLeft(timeleft);
                            if (timeleft > 0) {
                                newsFeedItem.setProduct(true);
                                DateTime dateTime1 = formatter.parseDateTime(newsFeedItem.getContent().getSale_start_time());
                                long startTime = dateTime1.toDate().getTime();
                                // A sale that has not started yet is kept as a card but not
                                // flagged as a product, and the loop moves on without reaching the
                                // cap check below.
                                if (startTime > calendar.getTimeInMillis()) {
                                    newsFeedItem.setProduct(false);
                                    cards.add(newsFeedItem);
                                    continue;
                                } else {
                                    newsFeedItem.setProduct(true);
                                }
                            } else {
                                newsFeedItem.setSaleEnded(true);
                                cards.add(newsFeedItem);
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cards.add(newsFeedItem);
                    // After 9 cards the list is written back and the loop stops. Cards added
                    // through the continue branches above are not counted against the cap at that
                    // moment.
                    if (cards.size() >= 9) {
                        newsFeedResponse.setCards(cards);
                        break;
                    }
                }

                Map<String, Boolean> productStocksHashMap = new HashMap<>();
                OutOfStockResponse outOfStockResponse = (OutOfStockResponse) getOutOfStockInformation(productListIds);
                if (outOfStockResponse != null && outOfStockResponse.isSuccess()) {

                    for (int i = 0; i < outOfStockResponse.getWrap_array().size(); i++) {

                        OutOfStockItemStatus outOfStockItemStatus = outOfStockResponse.getWrap_array().get(i);
                        // Only items flagged out of stock are stored, so the map's size tells
                        // whether any filtering is needed.
                        if (outOfStockItemStatus.isOut_of_stock()) {
                            productStocksHashMap.put(outOfStockItemStatus.getProduct_id(), outOfStockItemStatus.isOut_of_stock());
                        }
                    }
                }

                List<NewsFeedItem> feedItemList = new ArrayList<>();
                // Only ids reported out of stock are in the map. When it is empty, the cards built
                // above are kept unchanged. Otherwise cards is rebuilt from
                // newsFeedResponse.getCards(), which holds the capped list only if the 9-card cap
                // was reached.
                if (productStocksHashMap.size() > 0) {
                    for (int i = 0; i < newsFeedResponse.getCards().size(); i++) {
                        NewsFeedItem cardObject = newsFeedResponse.getCards().get(i);
                        if (!productStocksHashMap.containsKey(cardObject.getContent().get_id())) {
                            feedItemList.add(cardObject);
                        }
                    }
                    cards.clear();
                    cards.addAll(feedItemList);
                }

                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The card list is set on the handler's thread just before the
                            // listener runs. The listener receives response, which is the same
                            // object as newsFeedResponse.
                            newsFeedResponse.setCards(cards);
                            resultListener.onResult(response);
                        }
                    });
                }
            }


        }).start();
    }


    public static void getHomeScreenEventsDataAsync(final OnResultListener<Response> resultListener) {
        final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (!accessToken.isSuccess()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                final RequestBuilder.NewsFeedRequestBuilder newsFeedRequestBuilder = RequestBuilder.getNewsFeedRequestBuilder();

                newsFeedRequestBuilder.setAccessToken(accessToken.getAccessToken());

                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetHomeScreenItineraries, newsFeedRequestBuilder.build());
                if (!response.isSuccess()) {

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(response);
                            }
                        });
                    }
                    return;
                }
                final ItineraryResponse itineraryResponse = (ItineraryResponse) response;
                final List<ItineraryEvents> cards = new ArrayList<>();
                long utcTime = 0;
                if (itineraryResponse.getCurrent_time() != null) {
                    Date obvomexDateServerTime = ConversionHelper.parseObvomexDateServerTime(itineraryResponse.getCurrent_time());
                    utcTime = obvomexDateServerTime.getTime();
                }
                if (itineraryResponse == null || itineraryResponse.getItinerary_events() == null)
                    return;

                for (int i = 0; i < itineraryResponse.getItinerary_events().size(); i++) {
                    ItineraryEvents itineraryEvents = itineraryResponse.getItinerary_events().get(i);
                    try {
                        // A null date becomes the text "null", which fails to parse. That event is
                        // then skipped through the ParseException branch.
                        Date sdate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse("" + itineraryEvents.getRow_start_date());
                        Date edate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse("" + itineraryEvents.getRow_end_date());
                        // Only events running at the server's current time are kept. Both bounds
                        // are strict, so an event starting or ending exactly at that millisecond
                        // is dropped. With utcTime left at 0, no event passes.
                        if (sdate.getTime() < utcTime && edate.getTime() > utcTime) {
                            cards.add(itineraryEvents);
                            // Once 9 running events are found, the result is sent at once and the
                            // thread ends, so the check on the last index below never runs a
                            // second time.
                            if (cards.size() >= 9) {
                                itineraryResponse.setItinerary_events(cards);
                                sendItineraryResult(resultListener, itineraryResponse);
                                return;
                            }
                        }
                        // The result is sent only when the last index is processed. An empty event
                        // list, or a parse failure on the last event, means the listener is never
                        // called.
                        if (i == itineraryResponse.getItinerary_events().size() - 1) {
                            itineraryResponse.setItinerary_events(cards);
                            sendItineraryResult(resultListener, itineraryResponse);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the filtered itinerary through uiHandler so callers of the thread-based methods get
     * their result there rather than on the worker thread.
     */
    private static void sendItineraryResult(final OnResultListener<Response> resultListener, final ItineraryResponse itineraryResponse) {
        if (resultListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult(itineraryResponse);
                }
            });
        }
    }

    public static void getAllItineraryDataAsync(final OnResultListener<Response> resultListener) {
        final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (!accessToken.isSuccess()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                final RequestBuilder.NewsFeedRequestBuilder newsFeedRequestBuilder = RequestBuilder.getNewsFeedRequestBuilder();

                newsFeedRequestBuilder.setAccessToken(accessToken.getAccessToken());

                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetAllitineraries, newsFeedRequestBuilder.build());
                if (!response.isSuccess()) {

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(response);
                            }
                        });
                    }
                    return;
                }
                final ItineraryResponse itineraryResponse = (ItineraryResponse) response;
                final List<ItineraryEvents> cards = new ArrayList<>();
                long utcTime = 0;
                if (itineraryResponse.getCurrent_time() != null) {
                    Date obvomexDateServerTime = ConversionHelper.parseObvomexDateServerTime(itineraryResponse.getCurrent_time());
                    utcTime = obvomexDateServerTime.getTime();
                }
                if (itineraryResponse == null || itineraryResponse.getItinerary_future_events() == null)
                    return;

                for (int i = 0; i < itineraryResponse.getItinerary_future_events().size(); i++) {
                    ItineraryEvents itineraryEvents = itineraryResponse.getItinerary_future_events().get(i);
                    try {
                        Date sdate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse("" + itineraryEvents.getRow_start_date());
                        Date edate = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse("" + itineraryEvents.getRow_end_date());
                        if (sdate.getTime() < utcTime && edate.getTime() > utcTime) {
                            cards.add(itineraryEvents);
                        }
                        // As with the home-screen events, delivery depends on reaching the last
                        // index. An empty list or a parse failure on the last entry sends nothing.
                        // Unlike the home-screen events, this list has no cap.
                        if (i == itineraryResponse.getItinerary_future_events().size() - 1) {
                            itineraryResponse.setItinerary_future_events(cards);
                            sendItineraryResult(resultListener, itineraryResponse);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void getScheduleBuilderTypeAsync(final int page, final OnResultListener<Response> resultListener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {

                APIRequest apiRequest = new APIRequest();
                apiRequest.setPathIds(AppDelegate.getInstance().getClientId());
                apiRequest.setQueryParameter("page", String.valueOf(page));
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar calendar = Calendar.getInstance();
                // Sets local midnight, then formats it in UTC. For example, at UTC+2 the value is
                // 22:00 of the previous day with a trailing Z. Milliseconds are not cleared, so
                // .SSS carries the current millisecond value.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                apiRequest.setQueryParameter("date", utcFormat.format(calendar.getTime()));

                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleBuilderType, apiRequest, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                // resultListener is called without a null check, so callers must pass one. The
                // same holds for the two schedule methods below.
                resultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getSchedulesAsync(final int scheduleTypeId, final int page, final OnResultListener<Response> resultListener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {

                APIRequest apiRequest = new APIRequest();
                apiRequest.setPathIds(AppDelegate.getInstance().getClientId(), String.valueOf(scheduleTypeId));
                apiRequest.setQueryParameter("page", String.valueOf(page));
                apiRequest.setQueryParameter("date", AppUtils.getCurrentDateInUTC());
                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleBuilders, apiRequest, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                resultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getGridScheduleDetailsAsync(final int scheduleBuilderId, final String date, final OnResultListener<Response> resultListener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest apiRequest = new APIRequest();
                apiRequest.setPathIds(AppDelegate.getInstance().getClientId(), scheduleBuilderId);
                apiRequest.setQueryParameter("date", date);

                Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetGridScheduleDetails, apiRequest, TAG);
                ResponseList responseList = (ResponseList) response;
                // Only a successful, non-empty response for a non-guest user gets the per-user
                // schedule lookup. Every other case falls through to stamping the builder id only.
                if (response.isSuccess() && !responseList.isEmpty() && !AppSession.getInstance().getMainUser().isGuest()) {
                    List<String> scheduleValueList = new ArrayList<>();
                    for (ScheduleVenueModel scheduleVenueModel : (ResponseList<ScheduleVenueModel>) responseList) {
                        for (ScheduleItemModel scheduleItemModel : scheduleVenueModel.getScheduleItemModelList()) {
                            // Ids are sent to getUserSchedule as strings, while the returned set
                            // is checked against getId() directly below.
                            scheduleValueList.add(scheduleItemModel.getId().toString());
                            scheduleItemModel.setScheduleBuilderId(scheduleBuilderId);
                        }
                    }
                    Set<Integer> userScheduleSet = getUserSchedule(scheduleBuilderId, scheduleValueList);
                    for (ScheduleVenueModel scheduleVenueModel : (ResponseList<ScheduleVenueModel>) responseList) {
                        for (ScheduleItemModel scheduleItemModel : scheduleVenueModel.getScheduleItemModelList()) {
                            // Each item is marked as added exactly when the user's schedule set
                            // contains its id.
                            scheduleItemModel.setScheduleAdded(userScheduleSet.contains(scheduleItemModel.getId()));
                        }
                    }
                    return response;
                }
                // Items get the schedule builder id in this branch as well, so it is set on every
                // returned item whether or not the schedule lookup ran.
                for (ScheduleVenueModel scheduleVenueModel : (ResponseList<ScheduleVenueModel>) responseList) {
                    Iterator<ScheduleItemModel> iterator = scheduleVenueModel.getScheduleItemModelList().iterator();
                    while (iterator.hasNext()) {
                        iterator.next().setScheduleBuilderId(scheduleBuilderId);
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                resultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
