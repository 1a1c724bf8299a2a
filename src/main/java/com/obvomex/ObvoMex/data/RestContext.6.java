package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import com.google.gson.GsonBuilder;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;

/**
 * Static request helpers. Each *Async method runs the blocking requestSync call off the caller's
 * thread and posts the result through uiHandler. A null listener just drops the result.
 */
public class RestContext {
    public static final String TAG;
    private static final Handler uiHandler;

    public static Response loginUser(APIRequest apiRequest) {
        // The V2 login is used only when a ObvoMex client is loaded and has musikhub SSO turned on;
        // a missing client falls back to the plain UserLogin request.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())
            return AppDelegate.getAPIClient().requestSync(RequestType.UserLoginV2, apiRequest);
        else
            return AppDelegate.getAPIClient().requestSync(RequestType.UserLogin, apiRequest);
    }

    public static Response submitQuestion(APIRequest apiRequest) {
        return AppDelegate.getAPIClient().requestSync(RequestType.SubmitQuestion, apiRequest);
    }

    public static void refundDetails(APIRequest apiRequest, OnResultListener<Response> onResultListener) {
        // A new thread is started per call. The listener null check runs inside the posted
        // runnable, so the post happens even without a listener.
        new Thread(() -> {
            Response response = AppDelegate.getAPIClient()
                    .requestSync(RequestType.GetMerchandiseProductRefundDetail, apiRequest);

            uiHandler.post(() -> {
                if (onResultListener != null)
                    onResultListener.onResult(response);
            });
        }).start();
    }

    /**
     * Adds ad_id to the caller's request object, so that request is modified. ad_id is left out
     * when the advertising id is blank.
     */
    public static void loginUserAsync(Context context, APIRequest apiRequest, OnResultListener<Response> onResultListener) {
        new Thread(() -> {
            if (!StringUtils.isBlank(GCMUtils.getAdvertisingID(context)))
                apiRequest.setKeyValue("ad_id", GCMUtils.getAdvertisingID(context));

            final Response response = loginUser(apiRequest);
            if (onResultListener != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResultListener.onResult(response);
                    }
                });
            }

        }).start();
    }

    public static Response loginUserWithFB(APIRequest apiRequest) {
        return AppDelegate.getAPIClient().requestSync(RequestType.FBLogin, apiRequest);
    }

    public static void loginUserWithFBAsync(APIRequest apiRequest, OnResultListener<Response> onResultListener) {
        new Thread(() -> {

            final Response fbResponse = loginUserWithFB(apiRequest);
            if (onResultListener != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResultListener.onResult(fbResponse);
                    }
                });
            }

        }).start();
    }

    /**
     * Builds its own request from the Apple sign-in values and this device's UDID.
     * THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
     * AsyncTasks on the default serial executor. onPostExecute delivers the result on the UI
     * thread.
     */
    public static void loginUserWithAppleAsync(String code, String id_token, String state, OnResultListener<Response> onResultListener) {

        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest apiRequest = new APIRequest();
                apiRequest.setKeyValue("device_type", "android");
                apiRequest.setKeyValue("device_id", AppDelegate.getUserManager().getUDID());
                apiRequest.setKeyValue("code", code);
                apiRequest.setKeyValue("state", state);
                apiRequest.setKeyValue("id_token", id_token);
                return getApiClient().requestSync(RequestType.AppleLogin, apiRequest, TAG);

            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (null != onResultListener)
                    onResultListener.onResult(response);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void loginUserWithOpenIdAsync(APIRequest apiRequest, OnResultListener<Response> resultListener) {
        new Thread(() -> {
            final Response response = loginUserWithOpenID(apiRequest);
            if (resultListener != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    public static Response loginUserWithOpenID(APIRequest apiRequest) {
        return AppDelegate.getAPIClient().requestSync(RequestType.OpenIdLogin, apiRequest);
    }

    /**
     * Gets an OAuth token first; a failed token response is returned to the caller as the filter
     * result. On success the token response is cast to OAuthAccessToken.
     */
    public static Response getFeedFilters(int featuredfeed_id) {
        Response response = ObvoMexOAuthManager.getAccessToken();

        if (!response.isSuccess())
            return response;
        else {
            String accessToken = ((OAuthAccessToken) response).getAccessToken();
            RequestBuilder.FilterTypeBuilder filterTypeBuilder = RequestBuilder.getFilterTypeBuilder();
            filterTypeBuilder.setAccessToken(accessToken);

            filterTypeBuilder.setFeaturedFeedId(featuredfeed_id);

            MainUser mainUser = AppSession.getInstance().getMainUser();
            // Gender narrows the filters only for a signed-in, non-guest user.
            if (mainUser != null && !mainUser.isGuest()) {
                filterTypeBuilder.setGender(mainUser.getGender());
            }

            APIRequest request = filterTypeBuilder.build();
            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeedFilters, request);
        }
    }

    public static void getFeedFiltersAsync(final int featuredfeed_id, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getFeedFilters(featuredfeed_id);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A cached main filter response is handed back at once on the calling thread, without starting
     * a thread. Only successful responses are cached, so a failure is fetched again on the next
     * call.
     */
    public static void getMainFeedFiltersAsync(final OnResultListener<Response> onResultListener) {
        if (AppSession.getInstance().getMainFeedFiltersResponse() != null) {
            onResultListener.onResult(AppSession.getInstance().getMainFeedFiltersResponse());
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 as featured feed id is the main feed request whose result is cached in
                // AppSession.
                final Response response = getFeedFilters(-1);
                if (onResultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is written inside this posted runnable, so a call with a
                            // null listener fetches but never fills the cache.
                            if (response.isSuccess()) {
                                AppSession.getInstance().setMainFeedFiltersResponse(response);
                            }
                            onResultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Failures are posted unchanged. Success responses are enriched with distance and alt group
     * data before posting.
     */
    public static void getCTAButtonDataAsync(String latitude, String longitude, String age, String gender, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response ctaResponse = getCTAButtonData(latitude, longitude, age, gender);
                if (!ctaResponse.isSuccess()) {
                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(ctaResponse);
                            }
                        });
                    }
                } else {
                    ResponseList<CTAButtonBean> responseList = (ResponseList<CTAButtonBean>) ctaResponse;
                    Dictionary<String, CTAButtonBean> altIdToCtaButtonBeanMap = new Hashtable();
                    List<String> altIdList = new ArrayList();
                    for (CTAButtonBean ctaButtonBean : responseList) {
                        // Only "card" buttons with a card are enriched. The card id keys a
                        // Hashtable, which throws NullPointerException on a null key. A repeated
                        // id keeps only the last bean in the map but is listed twice in altIdList.
                        if (ctaButtonBean.getButton_type().equalsIgnoreCase("card") && ctaButtonBean.getCard() != null) {
                            // Each card's distance uses the current time taken at the moment that
                            // card is processed.
                            addDistenceinDealCard(ctaButtonBean.getCard(), latitude, longitude, Calendar.getInstance().getTimeInMillis());
                            altIdToCtaButtonBeanMap.put(ctaButtonBean.getCard().getId(), ctaButtonBean);
                            altIdList.add(ctaButtonBean.getCard().getId());
                        }
                    }
                    // All card ids go to the server in one getAltGroups call, and only when at
                    // least one card was found. If that call fails, the cards keep their original
                    // comment and like data and the CTA response is still delivered as a success.
                    if(altIdList.size() > 0){
                        Response altGroupResponse = getAltGroups(altIdList);
                        if(altGroupResponse.isSuccess()){
                            // The beans are updated in place inside ctaResponse before it is
                            // posted, so the listener sees the alt group data. Groups whose alt id
                            // matches no card are skipped.
                            for (AltGroup altGroup: (List<AltGroup>) (List) altGroupResponse) {
                                CTAButtonBean ctaButtonBean = altIdToCtaButtonBeanMap.get(altGroup.getAltId());

                                if(null != ctaButtonBean && null != ctaButtonBean.getCard()){
                                    ctaButtonBean.getCard().setAftyDiscussionId(altGroup.getId());
                                    ctaButtonBean.getCard().setTotalComments(altGroup.getMessagesCount());
                                    ctaButtonBean.getCard().setLikes_count(altGroup.getLikes_count());
                                    ctaButtonBean.getCard().setHas_liked(altGroup.getHas_liked());
                                }
                            }
                        }
                    }
                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(ctaResponse);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Gets an OAuth token first; a failed token response is returned as the result. Location is
     * sent only when both latitude and longitude are non-null.
     */
    private static Response getCTAButtonData(String latitude, String longitude, String age, String gender) {
        Response response = ObvoMexOAuthManager.getAccessToken();

        if (!response.isSuccess())
            return response;
        else {

            String accessToken = ((OAuthAccessToken) response).getAccessToken();
            RequestBuilder.CTAButttonBuilder ctaButttonBuilder = RequestBuilder.getCTAButtonBuilder();
            ctaButttonBuilder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());

            // VIP level ids are sent only when the list is non-empty; each id goes through
            // Integer.valueOf.
            if (AppSession.getInstance().getMainUser().getUserVip_levels() != null && AppSession.getInstance()
                    .getMainUser().getUserVip_levels().size() > 0) {
                ArrayList<Integer> vipLevels =
                        new ArrayList<Integer>();
                for (VipLevels vipLevel : AppSession.getInstance().getMainUser()
                        .getUserVip_levels()) {
                    vipLevels.add(Integer.valueOf(vipLevel.get_id()));
                }
                ctaButttonBuilder.setUserVipLevel(vipLevels);
            }
            ctaButttonBuilder.setAccessToken(accessToken);
            if (latitude != null && longitude != null) {
                ctaButttonBuilder.setLocation(latitude, longitude);
            }
            if (age != null) {
                ctaButttonBuilder.setAge(age);
            }
            if (gender != null) {
                ctaButttonBuilder.setGender(gender);
            }

            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (mainUser != null && !mainUser.isGuest()) {
                ctaButttonBuilder.setVipStatus(mainUser.isObvoMexVip());
                ctaButttonBuilder.setUserLevel(mainUser.getLevel());
            }
            ctaButttonBuilder.setDeviceOs("android");
            ctaButttonBuilder.setEnableFeaturedFeed();
            ctaButttonBuilder.setCountryCode();
            APIRequest request = ctaButttonBuilder.build();
            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCTAButtonData, request);
        }
    }

    /**
     * Same flow as getCTAButtonDataAsync, but the cards are collected from the buttons of every
     * row.
     */
    public static void getCTARowDataAsync(String latitude, String longitude, String age, String gender, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response ctaResponse = getCTARowData(latitude, longitude, age, gender);
                if (!ctaResponse.isSuccess()) {
                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(ctaResponse);
                            }
                        });
                    }
                } else {
                    ResponseList<CTARowBean> responseList = (ResponseList<CTARowBean>) ctaResponse;
                    Dictionary<String, CTAButtonBean> altIdToCtaButtonBeanMap = new Hashtable();
                    List<String> altIdList = new ArrayList();
                    for (CTARowBean bean : responseList) {
                        for (CTAButtonBean ctaButtonBean : bean.getCta_buttons()) {
                            if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")
                                    && ctaButtonBean.getCard() != null) {
                                addDistenceinDealCard(ctaButtonBean.getCard(), latitude, longitude, Calendar.getInstance().getTimeInMillis());
                                altIdToCtaButtonBeanMap.put(ctaButtonBean.getCard().getId(), ctaButtonBean);
                                altIdList.add(ctaButtonBean.getCard().getId());
                            }
                        }
                    }

                    if(altIdList.size() > 0){
                        Response altGroupResponse = getAltGroups(altIdList);
                        if(altGroupResponse.isSuccess()){
                            for (AltGroup altGroup: (List<AltGroup>) (List) altGroupResponse) {
                                CTAButtonBean ctaButtonBean = altIdToCtaButtonBeanMap.get(altGroup.getAltId());
                                if(null != ctaButtonBean && null != ctaButtonBean.getCard()){
                                    ctaButtonBean.getCard().setAftyDiscussionId(altGroup.getId());
                                    ctaButtonBean.getCard().setTotalComments(altGroup.getMessagesCount());
                                    ctaButtonBean.getCard().setLikes_count(altGroup.getLikes_count());
                                    ctaButtonBean.getCard().setHas_liked(altGroup.getHas_liked());
                                }
                            }
                        }
                    }

                    if (resultListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(ctaResponse);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * No alt group enrichment happens here; the response is forwarded as received.
     */
    public static void getFeaturedFeedsCTARowDataAsync(String latitude, String longitude, int featuredFeedId, String age, String gender, OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response ctaResponse = getFeaturedFeedsCTARowData(latitude, longitude, featuredFeedId, age, gender);
                if (resultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(ctaResponse);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Gets an OAuth token first and returns the token failure unchanged. VIP level ids, age,
     * gender, user level and VIP status are added only when present, or only for a non-guest user.
     */
    public static Response getCTARowData(String latitude, String longitude, String age, String gender) {
        Response response = ObvoMexOAuthManager.getAccessToken();

        if (!response.isSuccess())
            return response;
        else {

            String accessToken = ((OAuthAccessToken) response).getAccessToken();
            RequestBuilder.CTAButttonBuilder ctaButttonBuilder = RequestBuilder.getCTAButtonBuilder();
            ctaButttonBuilder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
            ctaButttonBuilder.setAccessToken(accessToken);
            // Unlike getCTAButtonData, location is also dropped when
            // OptimizationHelper.doAddLocationDetails says so for this request type.
            if (latitude != null && longitude != null && OptimizationHelper.doAddLocationDetails(RequestType.GetCTARowData)) {
                ctaButttonBuilder.setLocation(latitude, longitude);
            }
            if (AppSession.getInstance().getMainUser().getUserVip_levels() != null && AppSession.getInstance()
                    .getMainUser().getUserVip_levels().size() > 0) {
                ArrayList<Integer> vipLevels =
                        new ArrayList<Integer>();
                for (VipLevels vipLevel : AppSession.getInstance().getMainUser()
                        .getUserVip_levels()) {
                    vipLevels.add(Integer.valueOf(vipLevel.get_id()));
                }
                ctaButttonBuilder.setUserVipLevel(vipLevels);
            }
            if (age != null) {
                ctaButttonBuilder.setAge(age);
            }
            if (gender != null) {
                ctaButttonBuilder.setGender(gender);
            }
            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (mainUser != null && !mainUser.isGuest()) {
                ctaButttonBuilder.setUserLevel(mainUser.getLevel());
                ctaButttonBuilder.setVipStatus(mainUser.isObvoMexVip());
            }
            ctaButttonBuilder.setDeviceOs("android");
            ctaButttonBuilder.setEnableFeaturedFeed();
            ctaButttonBuilder.setCountryCode();
            APIRequest request = ctaButttonBuilder.build();
            return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCTARowData, request);
        }
    }

    /**
     * Age here is the current year minus the birth year only; month and day are ignored, so a user
     * born N years back counts as N even before this year's birthday.
     */
    public static Response getFilterFeedCtaButtons(List<String> feedTopicIds) {
        APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(AppDelegate.getInstance().getClientId());
        apiRequest.setQueryParameter("device", "android");
        // Topic ids go as one query value holding a JSON array string, for example ["3","7"].
        apiRequest.setQueryParameter("feed_topic_ids[]", new JSONArray(feedTopicIds).toString());

        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !mainUser.isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                // The stored birth date is first passed through DateUtils.formatBirthDate and must
                // then match MM/dd/yyyy; otherwise Joda's parse throws IllegalArgumentException
                // and no request is sent.
                DateTime birthday = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // age as the difference between the current year and the birth year
                apiRequest.setQueryParameter("age", String.valueOf(DateTime.now().minusYears(birthday.year().get()).getYear()));
            }

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                // Gender is lowercased before it is sent; blank gender is left out.
                apiRequest.setQueryParameter("gender", AppSession.getInstance().getMainUser().getGender().toLowerCase());
            }

            apiRequest.setQueryParameter("is_vip", String.valueOf(mainUser.isObvoMexVip()));
            apiRequest.setQueryParameter("access_level", mainUser.getLevel());

            if (AppSession.getInstance().getMainUser().getUserVip_levels() != null && AppSession.getInstance()
                    .getMainUser().getUserVip_levels().size() > 0) {
                List<Integer> vipLevels = new ArrayList<Integer>();
                for (VipLevels vipLevel : AppSession.getInstance().getMainUser()
                        .getUserVip_levels()) {
                    vipLevels.add(Integer.valueOf(vipLevel.get_id()));
                }
                // VIP level ids are sent as a JSON array string such as [1,2] under a single
                // vip_levels[] key.
                apiRequest.setQueryParameter("vip_levels[]", new GsonBuilder().create().toJsonTree(vipLevels).getAsJsonArray().toString());
            }
        }
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCtaFilterFeedData, apiRequest, TAG);
    }

    /**
     * A cached CTA list is returned at once on the calling thread. Otherwise age and gender are
     * worked out here, on the calling thread, and the request itself is built in the background.
     */
    public static final void getMainFeedsCtaButtonsAsync(final OnResultListener<Response> onResultListener) {
        if (AppSession.getInstance().getMainFeedCtaButtonList() != null) {
            onResultListener.onResult(AppSession.getInstance().getMainFeedCtaButtonList());
            return;
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        String age = null;
        String gender = null;

        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthday = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // Same year-only age as in getFilterFeedCtaButtons; the birthday within the year
                // is ignored.
                age = "" + DateTime.now().minusYears(birthday.year().get()).getYear();
            }

            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();


        }

        // The anonymous AsyncTask needs final captures, and age and gender are reassigned above,
        // so they are copied into final locals.
        final String finalAge = age;
        final String finalGender = gender;

        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest apiRequest = new APIRequest();
                apiRequest.setQueryParameter("device", "android");

                if (!TextUtils.isEmpty(finalAge))
                    apiRequest.setQueryParameter("age", finalAge);
                if (!TextUtils.isEmpty(finalGender)) {
                    apiRequest.setQueryParameter("gender", finalGender);
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (mainUser != null && !mainUser.isGuest()) {
                    apiRequest.setQueryParameter("is_vip", String.valueOf(mainUser.isObvoMexVip()));
                    apiRequest.setQueryParameter("access_level", mainUser.getLevel());
                }

                // Unlike is_vip and access_level, vip_levels[] is not limited to non-guest users;
                // any main user with VIP levels sends them.
                if (AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().getUserVip_levels() != null
                        && AppSession.getInstance().getMainUser().getUserVip_levels().size() > 0) {
                    List<Integer> vipLevels = new ArrayList<Integer>();
                    for (VipLevels vipLevel : AppSession.getInstance().getMainUser().getUserVip_levels()) {
                        vipLevels.add(Integer.valueOf(vipLevel.get_id()));
                    }
                    apiRequest.setQueryParameter("vip_levels[]", new GsonBuilder().create().toJsonTree(vipLevels).getAsJsonArray().toString());
                }


                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCtaMainFeedData, apiRequest, TAG);

            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);

                // onPostExecute runs on the UI thread. The list is cached only on success, and
                // here it is cached even when the listener is null.
                if (response.isSuccess()) {
                    ResponseList<CTAButtonBean> ctaButtonBeanResponseList = (ResponseList<CTAButtonBean>) response;
                    AppSession.getInstance().setMainFeedCtaButtonList(ctaButtonBeanResponseList);
                }
                if (null != onResultListener)
                    onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
