package com.obvomex.ObvoMex.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.Arrays;
import java.util.UUID;

public class RestContext {

    /**
     * Tag passed with the score fetch request.
     */
    public static final String TAG;

    /**
     * The Thread-based helpers post listener results through this handler, so callbacks run on the
     * handler's thread and not on the worker thread.
     */
    private static final Handler uiHandler;


    public static Response createAltGroup(Context context, NewsFeedItem newsFeedItem) {
        int liveChatMode;
        // Mode 1 needs both flags. A video chat flag without a created chat still gives mode 0.
        if (newsFeedItem.getContent().isLive_chat_created() && newsFeedItem.getContent().isLiveVideoChat()) {
            liveChatMode = 1;
        } else {
            liveChatMode = 0;
        }
        // The seventh argument is true only when a live chat exists but is not a video chat. For
        // example, created with video gives mode 1 and false, created without video gives mode 0
        // and true, and not created gives mode 0 and false.
        Response altGroupCreateResponse = createAltGroupForTAMM(liveChatMode, newsFeedItem.getDisplayTitle(context), newsFeedItem.getId(),
                newsFeedItem.getContent().getDescription(), newsFeedItem.getContent().getUrl(), false,
                liveChatMode != 1 && newsFeedItem.getContent().isLive_chat_created(), newsFeedItem.getForum_groups());
        if (altGroupCreateResponse.isSuccess()) {
            final Group group = (Group) altGroupCreateResponse;
            // The discussion id is stored before the image load starts, so the item is linked even
            // if the image never loads.
            newsFeedItem.setAftyDiscussionId(group.getId());
            String imageUrl = newsFeedItem.getAftyDiscussionImageUrl();
            if (!StringUtils.isBlank(imageUrl)) {
                // upload the group image and a cropped thumbnail once it has loaded
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // getDimension returns pixels as a float. The cast truncates the
                            // fraction.
                            int cropWidth = (int) AppDelegate.getInstance().getContext().getResources()
                                    .getDimension(R.dimen.group_crop_width);
                            int cropHeight = (int) AppDelegate.getInstance().getContext().getResources()
                                    .getDimension(R.dimen.group_crop_height);
                            // Only the width is compared. An image no wider than the crop width is
                            // reused whole as the thumbnail. Otherwise the top-left cropWidth x
                            // cropHeight region is cut. For example, with a 300x200 crop, an
                            // 800x600 image yields its top-left 300x200 part, while a 250-wide
                            // image is uploaded unchanged.
                            Bitmap thumbnail = loadedImage.getWidth() <= cropWidth ? loadedImage
                                    : Bitmap.createBitmap(loadedImage, 0, 0, cropWidth, cropHeight);
                            // Separate random names for the full image and the thumbnail keep
                            // saves from overwriting each other.
                            String imagePath = ImageUtils.saveBitmap(loadedImage,
                                    ImagePicker.directory(AppDelegate.getInstance().getContext()),
                                    UUID.randomUUID().toString() + "_group");
                            String thumbnailPath = ImageUtils.saveBitmap(thumbnail,
                                    ImagePicker.directory(AppDelegate.getInstance().getContext()),
                                    UUID.randomUUID().toString() + "_group_thumb");
                            // Both uploads are keyed by the new group id, so that id must exist
                            // before this runs.
                            AWSImageManager.uploadImageFullForId(imagePath, group.getId(), true);
                            AWSImageManager.uploadImageForId(thumbnailPath, group.getId(), true);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        }
        return altGroupCreateResponse;
    }

    /**
     * This blocks until the request finishes. Callers run it off the UI thread, as the async
     * wrappers here do.
     */
    public static Response likeGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build());
    }

    public static Response likeGroupImprovised(String groupId, String vote_scope) {
        APIRequest request = new APIRequest();
        request.setPathIds(groupId);
        request.setKeyValue("vote_scope", vote_scope);
        return getApiClient().requestSync(RequestType.LikeGroupImprovised, request);
    }


    /**
     * Running on THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
     * queuing behind them on the default serial executor. onPostExecute delivers the result on the
     * UI thread, and a null listener is allowed.
     */
    public static void likeGroupImprovisedAsyn(final String groupId, final String vote_scope, final OnResultListener<Response> resultListener) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {
                return likeGroupImprovised(groupId, vote_scope);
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
     * Runs as a parallel AsyncTask. The listener, if not null, is called on the UI thread.
     */
    public static void unlikeGroupAsync(final String groupId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest request = new APIRequest();
                request.setPathIds(groupId);
                return getApiClient().requestSync(RequestType.UnLikeGroup, request);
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


    /**
     * A blank group id first creates the discussion for this item. Its id is then stored on the
     * item and used for the favorite request.
     */
    public static Response favoriteNewsFeedItemPost(Context context, NewsFeedItem newsFeedItem, String accessToken, String groupId) {
        if (StringUtils.isBlank(groupId)) {
            Response altGroupCreateResponse = RestContext.createAltGroup(context, newsFeedItem);
            if (!altGroupCreateResponse.isSuccess()) {
                // A 451 status for a user whose email is unverified opens the verification
                // reminder and returns null. Callers must treat null as "already handled" rather
                // than as a response.
                if (altGroupCreateResponse.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                    // not verified
                    context.startActivity(new Intent(context, ReminderVerifyEmailActivity.class));
                    return null;
                } else {
                    return altGroupCreateResponse;
                }
            }
            Group group = (Group) altGroupCreateResponse;
            groupId = group.getId();
            newsFeedItem.setAftyDiscussionId(group.getId());
        }

        APIRequest.Builder favoritePostBuilder = RequestBuilder.getBuilder();
        // Both favorite requests carry the access token and the device id as headers.
        favoritePostBuilder.setHeaderParameter("Authorization", accessToken);
        favoritePostBuilder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        favoritePostBuilder.setQueryParameter("group_uuid", groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.FavoritePost, favoritePostBuilder.build());
    }


    public static Response favoriteCoverPhotoPost(Context context, CoverPhotoBean coverPhotoBean, String accessToken, String groupId) {
        // The context is cast to Activity, so callers must pass an Activity. A null return here
        // means the max-favorite warning was shown and nothing was sent.
        if (AppUtils.showWarningIfMaxFavoriteReached((Activity) context)) {
            return null;
        }
        // A blank group id means no discussion exists yet. One is created first, and its id is
        // used both for the favorite request and on the bean.
        if (StringUtils.isBlank(groupId)) {
            Response altGroupCreateResponse = RestContext.createAltGroup(coverPhotoBean);
            if (!altGroupCreateResponse.isSuccess()) {

                // Same rule as for feed items: a 451 status with an unverified email shows the
                // reminder and returns null.
                if (altGroupCreateResponse.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                    // not verified
                    context.startActivity(new Intent(context, ReminderVerifyEmailActivity.class));
                    return null;
                } else {
                    return altGroupCreateResponse;
                }
            }

            Group group = (Group) altGroupCreateResponse;
            groupId = group.getId();
            coverPhotoBean.setAftyDiscussionId(group.getId());
        }

        APIRequest.Builder favoritePostBuilder = RequestBuilder.getBuilder();
        favoritePostBuilder.setHeaderParameter("Authorization", accessToken);
        favoritePostBuilder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        favoritePostBuilder.setQueryParameter("group_uuid", groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.FavoritePost, favoritePostBuilder.build());
    }

    /**
     * Unlike favoriting, which sends group_uuid as a query parameter, the group id goes in the
     * path here.
     */
    public static Response unFavoritePost(String accessToken, String groupId) {
        APIRequest.Builder unFavoritePostBuilder = RequestBuilder.getBuilder();
        unFavoritePostBuilder.setHeaderParameter("Authorization", accessToken);
        unFavoritePostBuilder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        unFavoritePostBuilder.setPathIds(groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.UnFavoritePost, unFavoritePostBuilder.build());
    }


    /**
     * Any number of ids is accepted. Zero ids sends an empty list, and the list is a fixed-size
     * view of the varargs array.
     */
    public static Response viewGroup(String... groupIds) {
        RequestBuilder.ViewGroupBuilder viewGroupBuilder = RequestBuilder.getViewGroupBuilder();
        viewGroupBuilder.setObvoMexDiscussionIds(Arrays.asList(groupIds));
        return AppDelegate.getAPIClient().requestSync(RequestType.ViewGroup, viewGroupBuilder.build());
    }


    public static Response getGroupFriends(String groupId) {
        APIRequest.Builder getGroupFriendsBuilder = RequestBuilder.getBuilder();
        getGroupFriendsBuilder.setQueryParameter("id", groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetGroupFriends, getGroupFriendsBuilder.build());
    }


    private static Response saveUserSubscriptionServerOneTime(String packageID, boolean isMerchandise, String size,
                                                              String orderId, int subscriptionType, String subscriptionId, String PurchaseDate, String expiryDate) {
        RequestBuilder.UserSubscriptionBuilderServerBased userSubscriptionBuilderServerBased = RequestBuilder.getUserSubscriptionBuilderServerBased();
        userSubscriptionBuilderServerBased.setOrderId(orderId);
        userSubscriptionBuilderServerBased.setSubscriptionType(subscriptionType);
        userSubscriptionBuilderServerBased.setApplicationId("com.obvomex.ObvoMex.Nflpa");
        userSubscriptionBuilderServerBased.setsubscriptionId(subscriptionId);
        userSubscriptionBuilderServerBased.setStartDate(PurchaseDate);
        userSubscriptionBuilderServerBased.setEndDate(expiryDate);

        // The package fields are sent only with a non-empty package id. An empty id also drops
        // merchandize and size. The merchandize flag is sent as the string "true" or "false", and
        // the key is sent exactly as spelled.
        if (!TextUtils.isEmpty(packageID)) {
            userSubscriptionBuilderServerBased.setFormKeyValue("package_id", packageID);
            userSubscriptionBuilderServerBased.setFormKeyValue("merchandize", isMerchandise ? "true" : "false");
            if (!TextUtils.isEmpty(size)) {
                userSubscriptionBuilderServerBased.setFormKeyValue("size", size);
            }
        }

        return getApiClient().requestSync(RequestType.AddSubscriptionServerBased, userSubscriptionBuilderServerBased.build());
    }

    /**
     * This builder setup repeats the synchronous variant field by field. A change to one must be
     * mirrored in the other.
     */
    public static void saveUserSubscriptionServerOneTimeAsync(String packageID, boolean isMerchandise, String size,
                                                              String orderId, int subscriptionType, String subscriptionId, String PurchaseDate, String expiryDate, String tag) {
        RequestBuilder.UserSubscriptionBuilderServerBased userSubscriptionBuilderServerBased = RequestBuilder.getUserSubscriptionBuilderServerBased();
        userSubscriptionBuilderServerBased.setOrderId(orderId);
        userSubscriptionBuilderServerBased.setSubscriptionType(subscriptionType);
        userSubscriptionBuilderServerBased.setApplicationId("com.obvomex.ObvoMex.Nflpa");
        userSubscriptionBuilderServerBased.setsubscriptionId(subscriptionId);
        userSubscriptionBuilderServerBased.setStartDate(PurchaseDate);
        userSubscriptionBuilderServerBased.setEndDate(expiryDate);

        if (!TextUtils.isEmpty(packageID)) {
            userSubscriptionBuilderServerBased.setFormKeyValue("package_id", packageID);
            userSubscriptionBuilderServerBased.setFormKeyValue("merchandize", isMerchandise ? "true" : "false");
            if (!TextUtils.isEmpty(size)) {
                userSubscriptionBuilderServerBased.setFormKeyValue("size", size);
            }
        }
        // With a null tag the builder goes through request(). Otherwise the tag is passed to the
        // client so the result can be matched by that tag.
        if (tag == null) {
            request(RequestType.AddSubscriptionServerBased, userSubscriptionBuilderServerBased);
        } else {
            getApiClient().request(RequestType.AddSubscriptionServerBased, userSubscriptionBuilderServerBased.build(), tag);
        }
    }

    /**
     * Each call starts a new thread. The listener is skipped when null, and otherwise it runs on
     * uiHandler's thread.
     */
    public static void cancelUserSubscription(final String product_id, final String subscription_id, final String application_id, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = cancelUserSubscriptionSync(product_id, subscription_id, application_id);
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

    private static Response cancelUserSubscriptionSync(String productid, String subscriptionid, String application_id) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        return getApiClient().requestSync(RequestType.CancelUsersubscription, builder.build());
    }


    /**
     * This overload always sends isMerchandise false and no size, and it passes subs_name as the
     * subscription id.
     */
    public static void sendingPurchaseDetails(String orderId, int subscriptionType, String subs_name, String package_id,
                                              String PurchaseDate, String expiryDate, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = saveUserSubscriptionServerOneTime(package_id, false, null, orderId, subscriptionType, subs_name, PurchaseDate, expiryDate);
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

    public static void sendingPurchaseDetails(final String packageID, final boolean isMerchandise, final String sizefinal, final String orderId, final int subscriptionType,
                                              final String subscriptionId, final String purchaseDate, final String expiryDate,
                                              final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = saveUserSubscriptionServerOneTime(packageID, isMerchandise, sizefinal, orderId, subscriptionType, subscriptionId, purchaseDate, expiryDate);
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
     * Sends the device time zone with the user lookup. The username lookup below uses the same
     * request type without it.
     */
    public static Response getUser(String userId) {
        APIRequest.Builder getUserBuilder = RequestBuilder.getBuilder();
        getUserBuilder.setPathIds(userId);
        getUserBuilder.setTimeZone(AppUtils.getTimeZone());
        return getApiClient().requestSync(RequestType.GetUser, getUserBuilder.build());
    }

    /**
     * Without a current location, no request is made and null is returned. Callers must handle
     * null.
     */
    public static Response updateUserLocation(String userId, String locationName) {
        APIRequest.Builder getUserBuilder = RequestBuilder.getBuilder();
        getUserBuilder.setPathIds(userId);
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            getUserBuilder.setFormKeyValue("latitude", location.getLatitude());
            getUserBuilder.setFormKeyValue("longitude", location.getLongitude());
            getUserBuilder.setFormKeyValue("location", locationName);
            return getApiClient().requestSync(RequestType.UpdateUserLocation, getUserBuilder.build());
        }

        return null;
    }

    /**
     * Uses the username as the path id for the same GetUser request type.
     */
    public static Response getUserFormUserName(String userName) {
        APIRequest.Builder getUserBuilder = RequestBuilder.getBuilder();
        getUserBuilder.setPathIds(userName);
        return getApiClient().requestSync(RequestType.GetUser, getUserBuilder.build());
    }

    /**
     * A new thread per call. The result is posted to uiHandler only when a listener is given.
     */
    public static void getUserAsync(final String userId, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getUser(userId);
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


    public static void getUserFromUserNameAsync(final String userName, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getUserFormUserName(userName);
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
     * The request carries no parameters beyond the builder defaults.
     */
    public static void getAutoRenewResponse(final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder getUserBuilder = RequestBuilder.getBuilder();
                final Response response = getApiClient().requestSync(RequestType.autoRenew, getUserBuilder.build());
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
     * The result is not returned. The request is tagged with TAG, so whoever listens for that tag
     * receives the score.
     */
    public static void updateUserScore() {
        APIRequest request = new APIRequest();
        // This needs a signed-in main user, because its id is the path parameter.
        request.setPathIds(AppSession.getInstance().getMainUser().get_id());
        getApiClient().request(RequestType.FetchUserScore, request, TAG);
    }

    /**
     * Runs the synchronous overload on a new thread and posts the result to uiHandler when a
     * listener is given.
     */
    public static void addReferralPoint(final String userName, final double coins_value, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = addReferralPoint(userName, coins_value);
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

    public static Response addReferralPoint(String userName, double coins_value) {
        APIRequest.Builder addReferralPoint = RequestBuilder.getBuilder();
        addReferralPoint.setQueryParameter("user_name", userName);
        // The double is concatenated into the query, so 5 is sent as "5.0".
        addReferralPoint.setQueryParameter("coins", coins_value + "");
        return getApiClient().requestSync(RequestType.Add_Referral_Point, addReferralPoint.build());
    }


    // redeeming rewards

    public static SaveRewardResponse redeemUserRewardForFeed(String userId, NewsFeedItem newsFeedItem) {
        Response response = saveReward(newsFeedItem.getId(), newsFeedItem.getType());
        if (!response.isSuccess()) {
            return new SaveRewardResponse();
        }
        return (SaveRewardResponse) response;
    }

    /**
     * Steps run in a fixed order: token, coin decrement, redeem, feed completion. The first
     * failing response is returned as is, and later steps are skipped.
     */
    public static Response redeemUserReward(String userId, NewsFeedItem newsFeedItem) {
        Response tokenResponse = ObvoMexOAuthManager.getAccessToken();
        if (!tokenResponse.isSuccess()) {
            return tokenResponse;
        }

        String accessToken = ((OAuthAccessToken) tokenResponse).getAccessToken();

        Response decrementUserBalanceResponse = CoinManager.decrementUserBalance(newsFeedItem.getContent().getPointCost());
        if (!decrementUserBalanceResponse.isSuccess()) {
            return decrementUserBalanceResponse;
        }

        // The same ad id string is used for the redemption and for the completion check, so both
        // must refer to the content id.
        String adId = String.valueOf(newsFeedItem.getContent().getId());
        RequestBuilder.RedeemRewardBuilder redeemRewardBuilder = RequestBuilder.getRedeemRewardBuilder();
        redeemRewardBuilder.setAcccessToken(accessToken);
        redeemRewardBuilder.setRedemption(userId, adId);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.RedeemReward, redeemRewardBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Feed completion is requested only once per ad. If the ad is already completed, the
        // redeem response is returned. Otherwise the completion response is returned and the
        // user's attempt count is updated from it.
        if (!mainUser.hasFeedCompleted(adId)) {
            response = feedCompletion(adId, newsFeedItem.getType());
            if (!response.isSuccess()) {
                return response;
            }
            FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
            mainUser.setUser_attempts(feedCompletionResponse.getUser_attempts());
        }
        return response;
    }

    /**
     * The listener gets a non-null response, because failures become an empty SaveRewardResponse.
     */
    public static void redeemUserRewardAsyncForFeed(final String userId, final NewsFeedItem newsFeedItem, final OnResultListener<SaveRewardResponse> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final SaveRewardResponse response = redeemUserRewardForFeed(userId, newsFeedItem);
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
     * The listener may receive a token, balance, redeem or completion response, depending on which
     * step ended the chain.
     */
    public static void redeemUserRewardAsync(final String userId, final NewsFeedItem newsFeedItem, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = redeemUserReward(userId, newsFeedItem);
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

    public static Response registerUser(APIRequest request) {
        return AppDelegate.getAPIClient().requestSync(RequestType.PutUser, request);
    }

    /**
     * The advertising ID is read on the worker thread. It is set only when non-blank, so a blank
     * ID leaves the builder's ad id untouched.
     */
    public static void registerUserAsync(final Context context, final RequestBuilder.UserBuilder request, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isBlank(GCMUtils.getAdvertisingID(context))) {
                    request.setAdId(GCMUtils.getAdvertisingID(context));
                }
                final Response response = registerUser(request.build());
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

    public static void resetPasswordAsync(Context context, final RequestBuilder.ResetPasswordBuilder request, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdatePassword, request.build());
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
     * Runs as a parallel AsyncTask and reports on the UI thread. A null listener just drops the
     * result.
     */
    public static void removeLoginTokens(final String userId, final OnResultListener<Response> onResultListener) {
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... voids) {
                APIRequest request = new APIRequest();
                request.setPathIds(userId);
                return getApiClient().requestSync(RequestType.RemoveLoginTokens, request);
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
