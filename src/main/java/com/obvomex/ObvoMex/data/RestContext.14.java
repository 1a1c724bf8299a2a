package com.obvomex.ObvoMex.data;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.ChoosenSocialPromotionOption;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.CloudFlareResponse;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.ResultListener;
import java.util.Objects;

/**
 * Static helpers that build API requests and run them. Async variants run the request off the
 * calling thread and hand the result back either through uiHandler or through
 * AsyncTask.onPostExecute, which runs on the main thread.
 */
public class RestContext {
    public static final String TAG;

    private static final Handler uiHandler;

    /**
     * Returns null when there is no OAuth access token, before any request is built, so callers
     * must handle null. Otherwise the request runs on the calling thread through requestSync.
     */
    public static Response getCloudFlareSetting() {

        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

        if (accessToken == null) {
            return null;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        builder.setAcccessToken(accessToken.getAccessToken());

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.CheckCloudFlareLayer, builder.build());
    }

    /**
     * The CloudFlare flag changes only on a non-null, successful response. With no token or a
     * failed call it keeps its previous value. The listener is called in every case, directly on
     * the worker thread and not through uiHandler.
     */
    public static void checkForCloudFlare(final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = getCloudFlareSetting();
                if (response != null) {
                    if (response.isSuccess()) {
                        // The cast relies on a successful CheckCloudFlareLayer response being a
                        // CloudFlareResponse.
                        AppDelegate.getInstance().setIsCouldFlareEnable(((CloudFlareResponse) response).doUseCloudflare());
                    }

                }
                if (listener != null) {
                    listener.onResult();
                }
            }
        }).start();
    }

    /**
     * Points go out through string concatenation of a double, so 150 is sent as "150.0" and 12.5
     * as "12.5".
     */
    private static Response requestRedeemDeal(String dealId, String secret, double points) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("deal_id", dealId);
        builder.setQueryParameter("platform", "Android");
        builder.setQueryParameter("secret", secret);
        builder.setQueryParameter("points", points + "");

        return getApiClient().requestSync(RequestType.RequestRedeem, builder.build());
    }

    /**
     * Only items whose type equals "deal", ignoring case, are touched; other types are left
     * unchanged.
     */
    private static void addDistenceinDealCard(NewsFeedItem feedItem, String userLatitude, String userLongitude,
                                              long timeInMillis) {
        if (feedItem.getType() != null && feedItem.getType().equalsIgnoreCase("deal")) {

            // Distance is set only for store deals. Non-store deals keep whatever distance they
            // already had.
            if (feedItem.getContent().isStoreDeal()) {
                NewsFeedItemContent.LocationObject location = feedItem.getContent().getLocation();
                // Blank coordinates go to the else branch. Non-numeric but non-empty strings reach
                // parseDouble and throw NumberFormatException.
                if (!TextUtils.isEmpty(userLatitude) && !TextUtils.isEmpty(userLongitude) && location != null && location.isLatLongAvailable()) {
                    // distanceBetween writes the distance in metres into index 0. Bearings are
                    // written only into longer arrays, so one slot is enough here.
                    float[] toInt = new float[1];
                    Location.distanceBetween(location.getLat(), location.getLng(), Double.parseDouble(userLatitude), Double.parseDouble(userLongitude), toInt);
                    feedItem.getContent().setDistancefromStore(toInt[0]);
                } else {
                    // Double.MAX_VALUE is a value larger than any real distance, used when either
                    // side has no position.
                    feedItem.getContent().setDistancefromStore(Double.MAX_VALUE);
                }
            }

            // A timeInMillis of zero or less skips the expiry check entirely.
            if (timeInMillis > 0) {
                // Strictly later than expiry: a time equal to the expiry date does not mark the
                // deal expired. The flag is only ever set to true here, never cleared.
                if (feedItem.getContent().getExpiryDate() != null && timeInMillis > feedItem.getContent().getExpiryDate().getTime()) {
                    feedItem.getContent().setExpired(true);
                }
            }

        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of queueing on
     * the serial default executor. The listener is optional and runs on the main thread.
     */
    public static void updateStatusOfVideoChatAsync(final String token, final String postUUID, final int videoWidth, final int videoHeight, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                Response response = updateStatusOfVideoChat(token, postUUID, videoWidth, videoHeight);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the shared ChoosenSocialPromotionOption instance at call time, so its current checkbox
     * and text state is what gets sent.
     */
    public static Response updateStatusOfVideoChat(String accessToken, String feedId, int videoHeight, int videoWidth) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("feed_id", feedId);
        builder.setHeaderParameter("Authorization", accessToken);

        ChoosenSocialPromotionOption choosenSocialPromotionOption = ChoosenSocialPromotionOption.getInstance();
        // Boolean concatenation sends the literal strings "true" or "false".
        builder.setQueryParameter("post_to_fb", choosenSocialPromotionOption.isFacebookChecked() + "");
        builder.setQueryParameter("fb_post_text", choosenSocialPromotionOption.getFacebookShareText());

        builder.setQueryParameter("post_to_twitter", choosenSocialPromotionOption.isTwitterChecked() + "");
        builder.setQueryParameter("twitter_post_text", choosenSocialPromotionOption.getTwitterShareText());

        builder.setQueryParameter("send_push_notification", choosenSocialPromotionOption.isPushNotificationChecked() + "");
        builder.setQueryParameter("push_notification_text", choosenSocialPromotionOption.getPushNotificationText());

        // A dimension of 0 is treated as unknown and left out of the request.
        if (videoWidth != 0) {
            builder.setQueryParameter("video_width", String.valueOf(videoWidth));
        }

        if (videoHeight != 0) {
            builder.setQueryParameter("video_height", String.valueOf(videoHeight));
        }

        GuestUser user = AppDelegate.getUserManager().getUser();
        // user_id is sent only for a user with a non-empty id; otherwise the parameter is absent.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            builder.setQueryParameter("user_id", user.getId());
        }

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateStatusOFVideoChat, builder.build());
    }

    /**
     * Sets path ids on the caller's request before the thread starts, so the passed object is
     * changed even if the call later fails. The listener may be null.
     */
    public static void updateUserShippingAddress(final APIRequest request, final OnResultListener<Response> listener) {
        request.setPathIds(getUserId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.UpdateUserShipping, request);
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
     * Fire-and-forget. The result is delivered only through the API client under the tag
     * "appdelegate_update_device".
     */
    public static void updateNotificationToken(String notificationToken) {
        RequestBuilder.DeviseSettingsBuilder builder = RequestBuilder.getDeviseSettingsBuilder();
        builder.setNotificationToken(notificationToken);
        AppDelegate.getAPIClient().request(RequestType.UpdateDeviceSettings, builder.build(), "appdelegate_update_device");
    }

    /**
     * Nothing is returned to the caller. Any result goes through the API client under TAG.
     */
    public static void readAllMyActivityNotifications() {
        APIRequest request = new APIRequest();
        request.setKeyValue("all", true);
        getApiClient().request(RequestType.ReadInteractions, request, TAG);
    }

    public static void readMyActivityNotification(String interactionUUID) {
        APIRequest request = new APIRequest();
        request.setKeyValue("interaction_id", interactionUUID);
        getApiClient().request(RequestType.ReadInteractions, request, TAG);
    }

    public static void readAllMyActivityConversations() {
        APIRequest request = new APIRequest();
        request.setPathIds(getUserId());
        request.setKeyValue("all", true);
        getApiClient().request(RequestType.ReadUserDirectMessages, request, TAG);
    }

    /**
     * Returns without a request when the sender id equals the current user id. senderId must not
     * be null, or equals throws.
     */
    public static void readMyActivityConversation(String senderId, String messageUUID) {
        if (senderId.equals(getUserId())) {
            return;
        }
        APIRequest request = new APIRequest();
        request.setPathIds(getUserId());
        request.setKeyValue("sender_id", senderId);
        request.setKeyValue("last_comment_uuid", messageUUID);
        getApiClient().request(RequestType.ReadUserDirectMessages, request, TAG);
    }

    /**
     * The listener is called without a null check, so it must be non-null. A null here throws on
     * the handler's thread.
     */
    public static void getUnreadNotificationCount(final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();

                final Response notificationCount = getApiClient().requestSync(RequestType.GetNotificationCount, request, TAG);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(notificationCount);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns an empty string when there is no user or the gender is empty; otherwise it returns
     * the stored gender value unchanged.
     */
    private static String getGenderOfUserInSingleChar() {

        String gender = "";

        GuestUser user = null;
        user = AppDelegate.getUserManager().getUser();

        if (user != null && !TextUtils.isEmpty(user.getGender())) {
            try {
                String sex = user.getGender();
                gender = sex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gender;
    }

    /**
     * The result listener is called without a null check and must be non-null. packageId and
     * packageType go out as typed key values.
     */
    public static void applyDiscountCode(final String discountCoupon, final long packageId, final int packageType, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("discount_code", discountCoupon);
                request.setKeyValue("package_id", packageId);
                request.setKeyValue("package_type", packageType);
                final Response response = getApiClient().requestSync(RequestType.CheckDiscountCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * The result listener must be non-null. Only the code and the purchase id are sent.
     */
    public static void applyDigitalDiscountCode(final String discountCoupon, final String purchaseId, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("discount_code", discountCoupon);
                request.setKeyValue("purchase_id", purchaseId);
                final Response response = getApiClient().requestSync(RequestType.CheckDigitalDiscountCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();

    }

    /**
     * Page is sent as a decimal string; searchText is passed through as given. The request runs on
     * the calling thread.
     */
    public static Response getTopicsReq(int page, String searchText) {

        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
        requestBuilder.setQueryParameter("page", Objects.requireNonNull(String.valueOf(page)));
        requestBuilder.setQueryParameter("search_text", searchText);

        return RestContext.getApiClient().requestSync(RequestType.GetTopics, requestBuilder.build());
    }

    /**
     * The boxed page is unboxed on the worker thread, so a null page throws NullPointerException
     * there rather than at the call site.
     */
    public static void getTopics(final Integer page, final String searchQuery,
                                 final OnResultListener<Response> listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getTopicsReq(page, searchQuery);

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
     * The result listener must be non-null. This only checks the gift code; redeemGiftCode
     * performs the redemption.
     */
    public static void checkGiftCode(final String giftCode, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("gift_code", giftCode);
                final Response response = getApiClient().requestSync(RequestType.CheckGiftCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    public static void redeemGiftCode(final String giftCode, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("gift_code", giftCode);
                final Response response = getApiClient().requestSync(RequestType.RedeemGiftCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * The result listener must be non-null. This only checks the code; redeemRedemptionCode
     * performs the redemption.
     */
    public static void checkRedemptionCode(final String redemptionCode, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("redemption_code", redemptionCode);
                final Response response = getApiClient().requestSync(RequestType.CheckRedemptionCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    public static void redeemRedemptionCode(final String redemptionCode, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest request = new APIRequest();
                request.setKeyValue("redemption_code", redemptionCode);
                final Response response = getApiClient().requestSync(RequestType.RedeemRedemptionCode, request, TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * No null check before listener.onResult, so a listener is required.
     */
    public static void getCreditCardsAsync(final OnResultListener<Response> listener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                Response response = RestContext.getApiClient().requestSync(RequestType.GetCreditCards, builder.build());
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                listener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The result listener must be non-null. The card is saved through saveCreditCard on the worker
     * thread.
     */
    public static void savePaymentCardAsync(final String stripeToken, final boolean doSaveCard, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = saveCreditCard(stripeToken, doSaveCard);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * The payment request is sent as given; the caller builds all of its fields. The result
     * listener must be non-null.
     */
    public static void makeSubscriptionPayment(final APIRequest paymentRequest, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.SubscriptionPayment, paymentRequest,
                        TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    public static void makeRetailLocatorPayment(final APIRequest paymentRequest, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.RetailLocatorPayment, paymentRequest,
                        TAG);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike updateUserShippingAddress, no path ids are set here; the request is sent as built by
     * the caller.
     */
    public static void updateUserAddress(final APIRequest request, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.UpdateUserAddress, request);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns silently, with no callback, when the constraint is empty or there is no listener.
     * The query text is sent as q and is also attached to the request metadata under "constraint".
     */
    public static void getMentionUsernameList(final String constraint, final OnResultListener<Response> resultListener, final int page) {
        if (TextUtils.isEmpty(constraint) || resultListener == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
                builder.setQ(constraint);
                builder.setPage(String.valueOf(page));
                Bundle bundle = new Bundle();
                bundle.putString("constraint", constraint);
                builder.setMetadata(bundle);

                final Response idDataResponse = getApiClient().requestSync(RequestType.GetMentionUsernameSuggestion, builder.build(), TAG);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(idDataResponse);
                    }
                });

            }
        }).start();
    }

    /**
     * The request is built on the calling thread, so client id and main user are read at call
     * time. Both session objects must be non-null or this throws before any thread starts.
     */
    public static void updateSelfPublishContent(final String feedId, final String name, final String description, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();
        request.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        request.setKeyValue("feed_id", feedId);
        request.setKeyValue("name", name);
        request.setKeyValue("description", description);
        request.setKeyValue("user_id", AppSession.getInstance().getMainUser().getId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateSelfPublishContent, request, TAG);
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
     * Needs a current access token and main user. Either being null throws on the calling thread
     * before the request is sent.
     */
    public static void deleteSelfPublishContent(final String feedId, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();
        request.setPathIds(AppDelegate.getInstance().getClientId());
        request.setQueryParameter("oauth_token", ObvoMexOAuthManager.getAccessToken().getAccessToken());
        request.setQueryParameter("feed_id", feedId);
        request.setQueryParameter("user_id", AppSession.getInstance().getMainUser().getId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.DeleteSelfPublishContent, request, TAG);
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
     * The access token is read on the calling thread and must exist; a null token throws before
     * the thread starts.
     */
    public static void getParticleNewsFeedOnID(final String newsFeedId, final OnResultListener<Response> resultListener) {
        final RequestBuilder.ArticleDetailBuilder requestBuilder = RequestBuilder.getArticleDetailBuilder();
        requestBuilder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        requestBuilder.setPathIds(newsFeedId);

        requestBuilder.setDeviceType("android");

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetArticleDetailView, requestBuilder.build());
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
     * Every parameter is sent as a query parameter, with page as a decimal string. The listener is
     * optional and runs on the main thread.
     */
    public static void getLikeUsersAsync(final String groupId, final String likeType, final String voteScope, final int page,
                                         final OnResultListener<Response> resultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setQueryParameter("card_uuid", groupId);
                request.setQueryParameter("like_type", likeType);
                request.setQueryParameter("scope", voteScope);
                request.setQueryParameter("page", String.valueOf(page));
                Response response = getApiClient().requestSync(RequestType.GetLikeUsers, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (resultListener != null) {
                    resultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * lat and lng are sent only when a current position is given; otherwise the search is by
     * keyword alone.
     */
    public static void getPlacesSuggestions(final String constraint, final LatLng currentLatLng, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setQueryParameter("keyword", constraint);
                if (currentLatLng != null) {
                    request.setQueryParameter("lat", String.valueOf(currentLatLng.latitude));
                    request.setQueryParameter("lng", String.valueOf(currentLatLng.longitude));
                }
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetPlacesSuggestion, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The user id is the only path id. The listener is optional and runs on the main thread.
     */
    public static void followUserAsync(final String userId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(userId);
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mirrors followUserAsync with the UnfollowUser request type.
     */
    public static void unfollowUserAsync(final String userId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                APIRequest request = new APIRequest();
                request.setPathIds(userId);
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.UnfollowUser, request, TAG);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null) {
                    onResultListener.onResult(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
