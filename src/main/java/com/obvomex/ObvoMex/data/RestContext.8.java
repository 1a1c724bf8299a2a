package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.BrightCoveRtmpBean;
import com.obvomex.ObvoMex.api.model.MultiPhotoUploadImagesRequest;
import com.obvomex.ObvoMex.api.model.SocialPromotionOptionsBean;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SelfPublishAccessControlBean;
import com.obvomex.ObvoMex.api.model.response.SubscriptionLevelBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.enums.BroadCastType;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Async and synchronous helpers that build and send chat card,
// live chat and photo upload requests.
public class RestContext {

    public static final String TAG;

    private static final Handler uiHandler;


    /**
     * Method to update the POI username by sending the old and new username
     *
     * @param oldUserName
     * @param newUserName
     * @param listener
     */
    public static void updateUserNamePOIAsync(final String oldUserName, final String newUserName, final OnResultListener<Response> listener) {
        // Uses a plain thread and posts the result through uiHandler, so the listener runs on that
        // handler's thread. With a null listener the request is still sent and the result is
        // dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = updateUserNamePOI(oldUserName, newUserName);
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

    /**
     * Method to update the POI username by sending the old and new username
     *
     * @param oldUserName
     * @param newUserName
     */
    public static Response updateUserNamePOI(final String oldUserName, final String newUserName) {
        // Blocks on requestSync, so it has to be called off the main thread, as
        // updateUserNamePOIAsync does.
        RequestBuilder.POIUserNameBuilder poiBuilder = RequestBuilder.getPOIUserNameBuilder();
        poiBuilder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());

        // Request params
        poiBuilder.setOldUserName(oldUserName);
        poiBuilder.setNewUserName(newUserName);


        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdatePOIUserName, poiBuilder.build());
    }


    public static void createTextLiveChatCardAsync(final SelfPublishAccessControlBean streamAccessControl,
                                                   final SocialPromotionOptionsBean socialPromotionOptionsBean,
                                                   final OnResultListener<Response> onResultListener) {
        // Creates a text live chat card. streamAccessControl and socialPromotionOptionsBean must
        // be non-null. The listener is optional; when given, it is called on the main thread.
        AsyncTask<Void, Void, Response> asyncTask = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest apiRequest = new APIRequest();
                apiRequest.setKeyValue("status", 1);
                apiRequest.setKeyValue("device_id", AppDelegate.getUserManager().getUDID());
                // exclude_from_main_feed is sent as the string "true" or "false" here, while the
                // video card sends the boolean itself.
                apiRequest.setKeyValue("exclude_from_main_feed", String.valueOf(AppDelegate.getInstance().getUserSelfPublishDetail().isDiscardSelfPublishedInMainFeed()));

                MainUser mainUser = AppDelegate.getUserManager().getUser();
                // user_id is left out when there is no user or the user's id is empty.
                if (mainUser != null && !TextUtils.isEmpty(mainUser.getId())) {
                    apiRequest.setKeyValue("user_id", mainUser.getId());
                }
                //Sending gender value only if gender firewall value is true
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
                    // A null client skips the gender instead of throwing.
                    apiRequest.setKeyValue("gender", getGenderOfUserInSingleChar());
                }

                if (streamAccessControl.getFeedTopic() != null) {
                    apiRequest.setKeyValue("feedTopicId", streamAccessControl.getFeedTopic().get_id());
                }

                if (streamAccessControl.getSinglePurchase() != null) {
                    // The single purchase id must be a numeric string. Otherwise Integer.parseInt
                    // throws NumberFormatException, which nothing here catches, so it propagates
                    // out of doInBackground.
                    apiRequest.setKeyValue("single_purchase_id", Integer.parseInt(streamAccessControl.getSinglePurchase().getId()));
                }

                //VIP
                try {

                    List<SubscriptionLevelBean> subscriptions = streamAccessControl.getSubscriptionLevelList();
                    // vip_access is derived from this list: "true" with one or more levels,
                    // "false" when the list is null or empty.
                    if (null != subscriptions && !subscriptions.isEmpty()) {
                        List<Integer> ids = new ArrayList<>();
                        for (SubscriptionLevelBean subscription : subscriptions) {
                            // Each subscription id must parse as an int. A NumberFormatException
                            // is not caught by the JSONException handler below.
                            ids.add(Integer.valueOf(subscription.getId()));
                        }
                        // new JSONArray(Object) declares JSONException, which is the only
                        // exception this try block catches.
                        apiRequest.setKeyValue("subscription_levels", new JSONArray(ids.toArray()));
                        apiRequest.setKeyValue("vip_access", String.valueOf(true));
                    } else {
                        apiRequest.setKeyValue("vip_access", String.valueOf(false));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Others

                apiRequest.setKeyValue("bronze_access", String.valueOf(streamAccessControl.isBronzeAccess()));
                apiRequest.setKeyValue("silver_access", String.valueOf(streamAccessControl.isSilverAccess()));
                apiRequest.setKeyValue("gold_access", String.valueOf(streamAccessControl.isGoldAccess()));
                apiRequest.setKeyValue("platinum_access", String.valueOf(streamAccessControl.isPlatinumAccess()));
                apiRequest.setKeyValue("coin_access", String.valueOf(streamAccessControl.isHasCoinLock()));
                // coin_access_cost is added only when the coin lock is on.
                if (streamAccessControl.isHasCoinLock()) {
                    apiRequest.setKeyValue("coin_access_cost", String.valueOf(streamAccessControl.getCoinValue()));
                }

                // The share flags go out as booleans here, while the video card sends the same
                // keys as strings. Each text is added only when its flag is checked.
                apiRequest.setKeyValue("post_to_fb", socialPromotionOptionsBean.isFacebookChecked());
                if (socialPromotionOptionsBean.isFacebookChecked()) {
                    apiRequest.setKeyValue("fb_post_text", socialPromotionOptionsBean.getFacebookMsg());
                }
                apiRequest.setKeyValue("post_to_twitter", socialPromotionOptionsBean.isTwitterChecked());
                if (socialPromotionOptionsBean.isTwitterChecked()) {
                    apiRequest.setKeyValue("twitter_post_text", socialPromotionOptionsBean.getTwitterMsg());
                }
                apiRequest.setKeyValue("send_push_notification", socialPromotionOptionsBean.isNotificationChecked());

                if (socialPromotionOptionsBean.isNotificationChecked()) {
                    apiRequest.setKeyValue("push_notification_text", socialPromotionOptionsBean.getNotificationMsg());
                }
                // The client id fills the path of the LoadChatCard request, which text and video
                // cards share.
                apiRequest.setPathIds(AppDelegate.getInstance().getClientId());

                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.LoadChatCard, apiRequest, TAG);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks. onPostExecute then delivers the result on the main thread.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a video live chat card. When rtmpBean is non-null, the Brightcove details are sent
     * and url is ignored. With no bean and an empty url, no live_through, URL or broadcast_device
     * is sent.
     */
    public static void createLiveVideoChatCardAsync(final SelfPublishAccessControlBean streamAccessControl,
                                                    final String url,
                                                    final BrightCoveRtmpBean rtmpBean,
                                                    final SocialPromotionOptionsBean socialPromotionOptionsBean,
                                                    final OnResultListener<Response> onResultListener) {
        AsyncTask<Void, Void, Response> asyncTask = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest apiRequest = new APIRequest();
                apiRequest.setKeyValue("status", 1);
                if (rtmpBean != null) {
                    apiRequest.setKeyValue("brightcove_asset_id", rtmpBean.getAssetId());
                    apiRequest.setKeyValue("live_job_id", rtmpBean.getLiveJobId());
                    apiRequest.setKeyValue("live_through", "Brightcove");
                    // Any broadcast type other than MOBILE is reported as "Computer".
                    if (rtmpBean.getBroadCastType() == BroadCastType.MOBILE) {
                        apiRequest.setKeyValue("broadcast_device", "Mobile");
                    } else {
                        apiRequest.setKeyValue("broadcast_device", "Computer");
                    }
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        apiRequest.setKeyValue("live_through", "YouTube");
                        apiRequest.setKeyValue("live_video_chat_url", url);
                        apiRequest.setKeyValue("broadcast_device", "Mobile");
                    }
                }
                apiRequest.setKeyValue("chat_type", "video");
                apiRequest.setKeyValue("device_id", AppDelegate.getUserManager().getUDID());
                // This value is sent as a boolean here, not as a string.
                apiRequest.setKeyValue("exclude_from_main_feed", AppDelegate.getInstance().getUserSelfPublishDetail().isDiscardSelfPublishedInMainFeed());

                MainUser mainUser = AppDelegate.getUserManager().getUser();
                if (mainUser != null && !TextUtils.isEmpty(mainUser.getId())) {
                    apiRequest.setKeyValue("user_id", mainUser.getId());
                }
                //Sending gender value only if gender firewall value is true
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
                    apiRequest.setKeyValue("gender", getGenderOfUserInSingleChar());
                }

                if (streamAccessControl.getFeedTopic() != null) {
                    apiRequest.setKeyValue("feedTopicId", streamAccessControl.getFeedTopic().get_id());
                }

                if (streamAccessControl.getSinglePurchase() != null) {
                    apiRequest.setKeyValue("single_purchase_id", Integer.parseInt(streamAccessControl.getSinglePurchase().getId()));
                }

                //VIP
                try {

                    List<SubscriptionLevelBean> subscriptions = streamAccessControl.getSubscriptionLevelList();
                    if (null != subscriptions && !subscriptions.isEmpty()) {
                        List<Integer> ids = new ArrayList<>();
                        for (SubscriptionLevelBean subscription : subscriptions) {
                            ids.add(Integer.valueOf(subscription.getId()));
                        }
                        apiRequest.setKeyValue("subscription_levels", new JSONArray(ids.toArray()));
                        apiRequest.setKeyValue("vip_access", String.valueOf(true));
                    } else {
                        apiRequest.setKeyValue("vip_access", String.valueOf(false));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Others
                apiRequest.setKeyValue("bronze_access", String.valueOf(streamAccessControl.isBronzeAccess()));
                apiRequest.setKeyValue("silver_access", String.valueOf(streamAccessControl.isSilverAccess()));
                apiRequest.setKeyValue("gold_access", String.valueOf(streamAccessControl.isGoldAccess()));
                apiRequest.setKeyValue("platinum_access", String.valueOf(streamAccessControl.isPlatinumAccess()));
                apiRequest.setKeyValue("coin_access", String.valueOf(streamAccessControl.isHasCoinLock()));
                if (streamAccessControl.isHasCoinLock()) {
                    apiRequest.setKeyValue("coin_access_cost", String.valueOf(streamAccessControl.getCoinValue()));
                }

                // Unlike the text card, these flags are sent as the strings "true" or "false".
                apiRequest.setKeyValue("post_to_fb", String.valueOf(socialPromotionOptionsBean.isFacebookChecked()));
                if (socialPromotionOptionsBean.isFacebookChecked()) {
                    apiRequest.setKeyValue("fb_post_text", socialPromotionOptionsBean.getFacebookMsg());
                }
                apiRequest.setKeyValue("post_to_twitter", String.valueOf(socialPromotionOptionsBean.isTwitterChecked()));
                if (socialPromotionOptionsBean.isTwitterChecked()) {
                    apiRequest.setKeyValue("twitter_post_text", socialPromotionOptionsBean.getTwitterMsg());
                }
                apiRequest.setKeyValue("send_push_notification", String.valueOf(socialPromotionOptionsBean.isNotificationChecked()));

                if (socialPromotionOptionsBean.isNotificationChecked()) {
                    apiRequest.setKeyValue("push_notification_text", socialPromotionOptionsBean.getNotificationMsg());
                }
                apiRequest.setPathIds(AppDelegate.getInstance().getClientId());

                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.LoadChatCard, apiRequest, TAG);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void endLiveChatAsync(final String liveChatCardId, final int chatType, final OnResultListener<Response> listener) {
        AsyncTask<Void, Void, Response> asyncTask = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                // Ends a live chat by reusing loadChatCard with status "0". Because status is not
                // "1", the access flags, coin cost and category are all skipped; a category of -1
                // would be skipped anyway. The null url and null share flags leave out the stream
                // URL, the share options and user_id. With chatType 5 the request still carries
                // chat_type "video" and the device id.
                return loadChatCard(ObvoMexOAuthManager.getAccessToken().getAccessToken(), "0", liveChatCardId, false, false, false, false, false, false, 0, -1, chatType);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static Response loadChatCard(String accessToken, String status, String cardId, boolean vipAccess, boolean platinum, boolean gold, boolean silver,
                                        boolean bronze,
                                        boolean coinAccess,
                                        int coinAccessCost, int caterogy, int chatType) {
        // Passes null for the URL and all share options, so no stream URL is set and the share
        // block is skipped. The int cost widens to double, so a cost of 25 goes out as "25.0".
        return loadChatCard(null, accessToken, status, cardId, vipAccess, platinum, gold, silver, bronze, coinAccess, coinAccessCost, caterogy, chatType, null, null, null, null, null, null);
    }

    /**
     * Builds and sends a LoadChatCard request synchronously. status must not be null, since it is
     * compared with equals("1"). chatType 5 marks a video chat and adds chat_type, the device id
     * and, if non-empty, the stream URL.
     */
    public static Response loadChatCard(String url, String accessToken, String status, String cardId, boolean vipAccess, boolean platinum, boolean gold, boolean silver, boolean bronze,
                                        boolean coinAccess,
                                        double coinAccessCost
            , int caterogy, int chatType, Boolean isFBchecked, Boolean isTwitterChecked, Boolean isPNChecked, String fBText, String TwitterText, String PNText) {

        RequestBuilder.ChatCardBuilder builder = RequestBuilder.getChatCardBuilder();

        //For common parameters/headers
        builder.setAccessToken(accessToken);
        // For request parameters
        builder.setStatus(status);
        if (cardId != null) {
            builder.setCardId(cardId);
        }
        if (status.equals("1")) { // Access settings are sent only when status is "1"
            builder.setVipAccess("" + vipAccess);
            builder.setPlatinumAccess("" + platinum);
            builder.setGoldAccess("" + gold);
            builder.setSilverAccess("" + silver);
            builder.setBronzeAccess("" + bronze);
            builder.setCoinAccess("" + coinAccess);
            // coinAccessCost is a double here, so "" + coinAccessCost yields text like "0.0" or
            // "25.0", never "25".
            builder.setCoinAccessCost("" + coinAccessCost);
            if (caterogy > 0) {
                builder.setFeedCategory("" + caterogy);
            }
        }
        if (chatType == 5) {
            builder.setChatType("video");
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            if (!TextUtils.isEmpty(url)) {
                builder.setStreamURL(url);
            }
        }

        // Only isFBchecked gates this block. The Twitter and notification flags and all three
        // texts are passed to the builder as given, even when null. user_id is added only inside
        // this block.
        if (isFBchecked != null) {
            builder.setisFBChecked(isFBchecked);
            builder.setisTwitterChecked(isTwitterChecked);
            builder.setisPNChecked(isPNChecked);
            builder.setFBText(fBText);
            builder.setTwitterText(TwitterText);
            builder.setPNText(PNText);

            GuestUser guestUser = AppDelegate.getUserManager().getUser();
            if (guestUser != null && !StringUtils.isBlank(guestUser.getId())) {
                builder.setUserId(guestUser.getId());
            }

        }

        //Sending gender value only if gender firewall value is true
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
            builder.setGender(getGenderOfUserInSingleChar());
        }

        builder.setPathIds(AppDelegate.getInstance().getClientId());

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.LoadChatCard, builder.build());
        if (!response.isSuccess())
            return response;

        // A successful response must be a NewsFeedResponse, or this cast throws
        // ClassCastException. Failed responses return before the cast and may be any Response
        // type.
        return (NewsFeedResponse) response;
    }


    /**
     * Sends EndLiveChat synchronously. status must not be null. Unlike loadChatCard, chatType 5
     * adds only chat_type "video", with no device id or stream URL.
     */
    public static Response endChat(String accessToken, String status, String cardId, boolean vipAccess, boolean platinum,
                                   boolean gold, boolean silver, boolean bronze, boolean coinAccess, int coinAccessCost
            , int caterogy, int chatType) {

        RequestBuilder.ChatCardBuilder builder = RequestBuilder.getChatCardBuilder();

        //For common parameters/headers
        builder.setAccessToken(accessToken);
        // For request parameters
        builder.setStatus(status);

        //Sending gender value only if gender firewall value is true
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
            builder.setGender(getGenderOfUserInSingleChar());
        }

        if (cardId != null) {
            builder.setCardId(cardId);
        }
        if (status.equals("1")) { // Access settings are sent only when status is "1"
            builder.setVipAccess("" + vipAccess);
            builder.setPlatinumAccess("" + platinum);
            builder.setGoldAccess("" + gold);
            builder.setSilverAccess("" + silver);
            builder.setBronzeAccess("" + bronze);
            builder.setCoinAccess("" + coinAccess);
            // The cost is an int here, so 25 goes out as "25", while loadChatCard sends "25.0".
            builder.setCoinAccessCost("" + coinAccessCost);
            if (caterogy > 0) {
                builder.setFeedCategory("" + caterogy);
            }
        }
        if (chatType == 5) {
            builder.setChatType("video");
        }

        builder.setPathIds(AppDelegate.getInstance().getClientId());
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.EndLiveChat, builder.build());
        if (!response.isSuccess())
            return response;
        // A successful response must be a NewsFeedItem, or this cast throws ClassCastException.
        return (NewsFeedItem) response;
    }

    public static Response checkLiveChatStatus(String accessToken, String cardId) {

        RequestBuilder.LiveChatStatus builder = RequestBuilder.getLiveChatStatus();
        //For common parameters/headers
        builder.setAccessToken(accessToken);
        builder.setCardId(cardId);
        builder.setPathIds(AppDelegate.getInstance().getClientId());
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.CheckLiveChatStatus, builder.build());
        if (!response.isSuccess())
            return response;
        return response;
    }


    /**
     * Login through the FSD Facebook API
     *
     * @param apiRequest
     * @return
     */
    public static Response loginUserFsdFacebook(APIRequest apiRequest) {
        // Goes through getAPIClient, not the ObvoMex client used for chat cards.
        return AppDelegate.getAPIClient().requestSync(RequestType.UserLoginFsdFacebook, apiRequest);
    }

    public static void loginUserAsyncFsdFacebook(final Context context, final RequestBuilder.UserBuilderFsdFacebook request, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread. The ad id is set only when non-blank, while the
                // time zone is always set. The builder is changed in place, so the caller's
                // request object keeps these values afterwards.
                if (!StringUtils.isBlank(GCMUtils.getAdvertisingID(context))) {
                    request.setAdId(GCMUtils.getAdvertisingID(context));
                }
                request.setTimeZone(AppUtils.getTimeZone());

                final Response response = loginUserFsdFacebook(request.build());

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

    //*******************************forum post changes***************************************************
    public static Response changeStatusOfImageForForumPost(String groupId, boolean hasPhoto, boolean hasVideo) {
        // isActive is always sent as true.
        RequestBuilder.ImageStatusUpdationBuilder request = RequestBuilder.getImageStatusUpdationBuilder();//Get the builder
        request.setGroupId(groupId);
        request.setHasPhoto(hasPhoto);
        request.setHasVedio(hasVideo);
        request.setIsActivie(true);
        return AppDelegate.getAPIClient().requestSync(RequestType.UpdateImageStatusForForumPost, request.build());
    }

    public static void uploadmultiplephoto(String groupId, final List<MultiPhotoUploadImagesRequest.Image> images, OnResultListener<Response> OnResultListener) {
        // The request is filled on the calling thread before the worker starts; the worker only
        // builds and sends it.
        final RequestBuilder.ImageStatusUpdationBuilder request = RequestBuilder.getImageStatusUpdationBuilder();
        request.setImageAdded(images);
        request.setPathIds(groupId);
        APIRequest aPIRequest = new APIRequest();
        aPIRequest.setPathIds(groupId);
        org.json.JSONObject rootobj = null;
        try {
            String obj = new Gson().toJson(images);
            rootobj = new JSONObject(obj);
        } catch (Exception e) {

        }

        aPIRequest.setKeyValue("image", rootobj);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UploadMultiplephotoPost,
                        request.build());
                if (OnResultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("RestContexzt", " " + new Gson().toJson(response));
                            OnResultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    public static void uploadmultiplephotoandVideo(String groupId, MultiPhotoUploadImagesRequest images, OnResultListener<Response> OnResultListener) {
        final RequestBuilder.ImageStatusUpdationBuilder request = RequestBuilder.getImageStatusUpdationBuilder();
        // images must be non-null. The image list is set only when non-empty, and the video only
        // when present. With neither, the request carries only the group id as its path.
        if (images.getListofimages() != null && images.getListofimages().size() > 0)
            request.setImageAdded(images.getListofimages());
        if (images.getVideo() != null)
            request.setVideoAdded(images.getVideo());
        request.setPathIds(groupId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UploadMultiplephotoPost,
                        request.build());
                if (OnResultListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("RestContexzt", " " + new Gson().toJson(response));
                            OnResultListener.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

}
