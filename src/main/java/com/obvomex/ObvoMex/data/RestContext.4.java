package com.obvomex.ObvoMex.data;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Static wrappers around API requests. Methods returning Response block the calling thread. The
 * Async variants run on a new thread and deliver the result through uiHandler.
 */
public class RestContext {
	public static final String TAG;
	private static final Handler uiHandler;

    public static Response getChallengeSteps(int challengeID) {

        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();

        // A failed token is returned as the Response itself, so callers see the auth failure
        // through the same type as an API result.
        if (!token.isSuccess()) {
            return token;
        }

        APIRequest.Builder builder = RequestBuilder.getBuilder();

        builder.setAcccessToken(token.getAccessToken());
        builder.setPathIds(challengeID);

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexChallengeSteps, builder.build());
    }

    public static void getChallengeStepsAsync(final int challengeID, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                final Response response = getChallengeSteps(challengeID);

                // With no listener the request is still made and its response is dropped.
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

    public static Response verifyChallengeCode(int challengeID, String code) {
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();

        if (!token.isSuccess()) {
            return token;
        }


        // The code is placed in the request path, so spaces are escaped here. Only spaces are
        // changed: "AB 12" becomes "AB%2012", and other characters pass as given.
        String codeProcessed = code.replaceAll(" ", "%20");

        APIRequest.Builder builder = RequestBuilder.getBuilder();

        builder.setAcccessToken(token.getAccessToken());
        builder.setPathIds(challengeID, codeProcessed);

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.ObvoMexValidateChallengeCode, builder.build());
    }

    public static void verifyChallengeCodeAsync(final int challengeID, final String code, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                final Response response = verifyChallengeCode(challengeID, code);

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

    public static Response feedCompletion(String cardId, String feedType) {
        RequestBuilder.FeedCompletionRequestBuilder builder = RequestBuilder.getFeedCompletionBuilder();

        // Requires a logged-in main user, since its id forms the path.
        builder.setPathIds(AppSession.getInstance().getMainUser().getId());
        builder.setFeedId(cardId);
        builder.setFeedType(feedType);
        builder.setTimeZone(AppUtils.getTimeZone());
        return getApiClient().requestSync(RequestType.FeedCompletion, builder.build());
    }
    /**
     * The builder is filled on the caller's thread before the thread starts. The access token
     * comes from the caller, not from ObvoMexOAuthManager.
     */
    public static void getResumeCompletion(final String accessToken, final String feedID, final String feedType,  final OnResultListener<Response> listener){
        final RequestBuilder.ResumeCompletionRequestBuilder reqstBuilder = RequestBuilder.getResumeCompletionBuilder();
        reqstBuilder.setAccessToken(accessToken);
        reqstBuilder.setFeedID(feedID);
        reqstBuilder.setFeedType(feedType);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetResumeCompletion, reqstBuilder.build());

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
     * Fire-and-forget: the response is ignored and nothing reports success or failure.
     */
    public static void sendResumeComplitionDuration(final String accessToken, final String feedID
            , final String feedType, final long resumeDuration, final int resumed){
        final RequestBuilder.sendResumeDurationBuilder requstBuilder = RequestBuilder.sendResumeDurationBuilder();
        requstBuilder.setAccessToken(accessToken);
        requstBuilder.setFeedId(feedID);
        requstBuilder.setFeedType(feedType);
        requstBuilder.setResumeDuration(resumeDuration);
        requstBuilder.setResumed(resumed);
        new Thread(new Runnable() {

            @Override
            public void run() {
                getApiClient().requestSync(RequestType.SendResumeCompletion, requstBuilder.build());

            }
        }).start();
    }

    /**
     * Builds the same request as feedCompletion but sends it as SaveReward.
     */
    public static Response saveReward(String cardId, String feedType) {
        RequestBuilder.FeedCompletionRequestBuilder builder = RequestBuilder.getFeedCompletionBuilder();

        builder.setPathIds(AppSession.getInstance().getMainUser().getId());
        builder.setFeedId(cardId);
        builder.setFeedType(feedType);
        builder.setTimeZone(AppUtils.getTimeZone());
        return getApiClient().requestSync(RequestType.SaveReward, builder.build());
    }
	
	public static void feedCompletionAsync(final String cardId, final String feedType, final OnResultListener<Response> resultListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {


				final Response response = feedCompletion(cardId, feedType);

				// The post happens even when no listener is given, because the completion
				// broadcast must still be sent on success. The broadcast is sent before the
				// listener runs.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
                        if (response.isSuccess()) {
                            Intent oIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
                            AppDelegate.getInstance().getContext().sendBroadcast(oIntent);
                        }

						if(resultListener != null){
							resultListener.onResult(response);
						}
					}
				});
			}
		}).start();
	}

    public static Response getSubscription() {
        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
        requestBuilder.setPathIds(AppSession.getInstance().getMainUser().getId());

        return getApiClient().requestSync(RequestType.getSubscription, requestBuilder.build());
    }

    /**
     * resultListener must not be null; it is called without a check.
     */
    public static void setStripeValue(final String value,final String subscription_id, final OnResultListener<Response> resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                APIRequest requestBuilder = new APIRequest();
                requestBuilder.setPathIds(AppSession.getInstance().getMainUser().getId());
                requestBuilder.setQueryParameter("value", value);
                requestBuilder.setQueryParameter("subscription_id", subscription_id);

                final Response response = getApiClient().requestSync(RequestType.PutStripeMetaValue, requestBuilder);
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
     * String.valueOf turns a null id into the text "null" in the path.
     */
    public static Response addUserUnlockedContent(String contentID) {

        APIRequest.Builder builder = RequestBuilder.getBuilder();

        builder.setPathIds(AppSession.getInstance().getMainUser().getId(), String.valueOf(contentID));

        return getApiClient().requestSync(RequestType.UnlockContent, builder.build());
    }


    public static Response logoutUser() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        return getApiClient().requestSync(RequestType.Logout, builder.build());
    }

    public static Response getFanWallUserData(String userID) {
        RequestBuilder.FanWallPostBuilder builder = RequestBuilder.getFanWallPostBuilder();
        builder.setPathIds(userID);
        return getApiClient().requestSync(RequestType.GetWallMessageNotification, builder.build());
    }

    /**
     * Sent through AppDelegate.getAPIClient(), not the ObvoMex client used by the challenge calls.
     */
    public static Response getAltGroups(List<String> aftyIDs) {
        RequestBuilder.AltGroupsBuilder builder = RequestBuilder.getAltGroupsBuilder();
        builder.setObvoMexDiscussionIds(aftyIDs);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetAltGroups, builder.build());
    }

    public static Response getGroup(String aftyDiscussionId) {
        APIRequest requestBuilder = new APIRequest();
        requestBuilder.setPathIds(aftyDiscussionId);
        return AppDelegate.getAPIClient().requestSync(RequestType.GetGroup, requestBuilder);
    }

    public static void getGroupAsync(final Context context, final NewsFeedItem item, final OnResultListener<Response> onResultListener) {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                // An item that already has a discussion id fetches that group. Otherwise a group
                // is created for it, and the item itself is not updated with the new id.
                String id = item.getAftyDiscussionId();
                if (!TextUtils.isEmpty(id)) {
                    return getGroup(id);
                } else {
                    // A new room (first argument 1) is used only when a live chat exists and it is
                    // a live video chat. The seventh argument is true only for a live chat that is
                    // not video. For example, live_chat_created=true with liveVideoChat=false
                    // gives 0 and true.
                    boolean useNewRoom = item.getContent().isLive_chat_created() && item.getContent().isLiveVideoChat();
                    return createAltGroupForTAMM(useNewRoom ? 1 : 0, item.getDisplayTitle(context), item.getId(), item.getContent().getDescription(),
                            item.getContent().getUrl(), true, !useNewRoom && item.getContent().isLive_chat_created(),
                            item.getForum_groups());
                }
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        };

        // THREAD_POOL_EXECUTOR lets several lookups run in parallel instead of queuing on the
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getGroupAsync(final String aftyDiscussionId, final OnResultListener<Response> onResultListener) {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return getGroup(aftyDiscussionId);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (onResultListener != null)
                    onResultListener.onResult(response);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads forum page 1 on a background thread, inserts ad cards, and fills those cards from one
     * batched alt-groups request. The result is only stored in the session; no caller is notified.
     */
    public static void loadForumFirstPageResponse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest requestBuilder = new APIRequest();
                requestBuilder.setQueryParameter("page", "1");

                Response response = getApiClient().requestSync(RequestType.GetAllGroups, requestBuilder, TAG);

                if (response.isSuccess()) {
                    ResponseList list = (ResponseList) response;

                    ManualAdCardsProvider provider = new ManualAdCardsProvider();
                    list = (ResponseList) provider.insertAdCardsInList(list);

                    List<String> altIds = new ArrayList<>();
                    Dictionary<String, NewsFeedItem> adCards = new Hashtable<>();

                    // Only NewsFeedItem entries that are ad cards are collected, keyed by id. If
                    // an id repeats, altIds lists it twice but the Hashtable keeps only the last
                    // item for it.
                    for (int i = 0; i < list.size(); i++) {
                        Response item = list.get(i);
                        if (!(item instanceof NewsFeedItem)) {
                            continue;
                        }
                        NewsFeedItem newsFeedItem = (NewsFeedItem) item;
                        if (newsFeedItem.isAdCard()) {
                            altIds.add(newsFeedItem.getId());
                            adCards.put(newsFeedItem.getId(), newsFeedItem);
                        }
                    }

                    if (!altIds.isEmpty()) {
                        Response altResponse = getAltGroups(altIds);

                        if (altResponse.isSuccess()) {
                            // This cast requires a successful alt-groups response to also be a
                            // List of AltGroup.
                            List<AltGroup> altGroups = (List<AltGroup>) altResponse;

                            for (AltGroup altGroup : altGroups) {
                                NewsFeedItem newsFeedItem = adCards.get(altGroup.getAltId());

                                newsFeedItem.setAftyDiscussionId(altGroup.getId());
                                newsFeedItem.setTotalComments(altGroup.getMessagesCount());
                                newsFeedItem.setLikes_count(altGroup.getLikes_count());
                                newsFeedItem.setHas_liked(altGroup.getHas_liked());
                                newsFeedItem.setLikeFrequency(altGroup.getLikeFrequency());
                                newsFeedItem.setLikeType(altGroup.getLikeType());
                                newsFeedItem.setLikedByUsers(altGroup.getLikedByUsers());
                                newsFeedItem.setIs_favorite(altGroup.isIs_favorite());
                                // selfCreated is only touched when the group reports a creator,
                                // and the id match ignores case. Otherwise the item keeps its
                                // previous value.
                                if (altGroup.getCreatorId() != null) {
                                    newsFeedItem.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                                }
                            }
                        }
                    }
                    // The stored list is the one with ad cards inserted. If the alt-groups request
                    // fails, the cards are stored without discussion data. If the first-page
                    // request fails, the session is left unchanged.
                    AppSession.getInstance().setForumFirstPageResponseList(list);
                }
            }
        }).start();
    }

    /**
     * Location, age and gender are optional and stay null when unknown. Guests and users with no
     * main user send none of age or gender.
     */
    public static Response getSingleNewsFeedItem(Context context, String itemID) {

        String userLatitude = null;
        String userLongitude = null;
        String userAge = null;
        String userGender = null;

        Location location = AppDelegate.getInstance().getCurrentLocation();

        if (location != null) {
            // String concatenation of the doubles, for example "40.7128".
            userLatitude = "" + location.getLatitude();
            userLongitude = "" + location.getLongitude();
        }

        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();

        if (AppDelegate.getInstance() == null) {
            return null;
        }

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            try {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    // "MM/dd/yyyy" format is used
                    DateTime birthDateInDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Age counts calendar years only, as the current year minus the birth year, so
                    // the birthday's month and day are ignored. Someone born 12/31/2000 is sent as
                    // 24 on 01/01/2024.
                    int age = DateTime.now().minusYears(birthDateInDateTime.year().get()).getYear();
                    userAge = "" + age;
                }
            } catch (Exception e) {
                // A birth date that fails to parse is only logged. The age stays null and the
                // request is still sent without it.
                AndroidLogger.logException(e.getMessage());
            }
            // Gender should be in lower case
            if (AppSession.getInstance().getMainUser().getGender() != null)
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
        }

        // Returns null when no token object is available.
        if (token != null) {
            // A null itemID is sent as the text "null".
            Response response = getSingleItem(token.getAccessToken(), "" + itemID, "VirtualReality", userLatitude, userLongitude, userAge, userGender,false, context);

            return response;
        }

        return null;
    }

    /**
     * Creates the discussion group on first like and stores its id on the item, so later likes
     * reuse it.
     */
    public static Response likeNewsFeedItem(Context context, NewsFeedItem newsFeedItem) {
        String aftyDiscussionId = newsFeedItem.getAftyDiscussionId();

        if (StringUtils.isBlank(aftyDiscussionId)) {
            Response altResponse = createAltGroup(context, newsFeedItem);

            if (altResponse.isSuccess()) {
                Group group = (Group) altResponse;
                aftyDiscussionId = group.getId();
                newsFeedItem.setAftyDiscussionId(group.getId());
            } else {
                // On status 451 with an unverified email, this opens the verify-email reminder and
                // returns null, so callers must handle a null result. With a verified email, the
                // 451 response is returned like any other failure.
                if (altResponse.getHttpStatusCode() == 451) {
                    if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
                        Intent intent = new Intent(context, ReminderVerifyEmailActivity.class);
                        context.startActivity(intent);
                        return null;
                    }
                }
                return altResponse;
            }
        }
        return likeGroupImprovised(aftyDiscussionId, newsFeedItem.getLikeType().getTypeName());
    }

    /**
     * Creates the discussion group on first view when the item has none, and stores its id on the
     * item.
     */
    public static Response viewMovieItem(Context context, NewsFeedItem newsFeedItem) {
        String aftyDiscussionId = newsFeedItem.getAftyDiscussionId();

        if (StringUtils.isBlank(aftyDiscussionId)) {
            Response altResponse = createAltGroup(context, newsFeedItem);

            if (altResponse.isSuccess()) {
                Group group = (Group) altResponse;
                aftyDiscussionId = group.getId();
                newsFeedItem.setAftyDiscussionId(group.getId());
            } else {
                return altResponse;
            }
        }
        Response groupResponse;
        // Series and season UUIDs are sent only for "seasonextra" and "episode" types, compared
        // without regard to case.
        if (newsFeedItem.getType().equalsIgnoreCase("seasonextra") || newsFeedItem.getType().equalsIgnoreCase("episode")) {
            groupResponse = viewGroup(aftyDiscussionId, newsFeedItem.getContent().getTamm_series_uuid(), newsFeedItem.getContent().getTamm_season_uuid());
        } else {
            groupResponse = viewGroup(aftyDiscussionId);
        }

        if (!groupResponse.isSuccess()) {
            return groupResponse;
        }
        return groupResponse;
    }

    /**
     * Same lazy group creation as for news feed items, then a plain like with no like type.
     */
    public static Response likePhotoGalleryItem(CoverPhotoBean coverPhotoBean) {

        String aftyDiscussionId = coverPhotoBean.getAftyDiscussionId();

        if (StringUtils.isBlank(aftyDiscussionId)) {
            Response altResponse = createAltGroup(coverPhotoBean);

            if (altResponse.isSuccess()) {
                Group group = (Group) altResponse;
                aftyDiscussionId = group.getId();
                coverPhotoBean.setAftyDiscussionId(group.getId());
            } else {
                return altResponse;
            }
        }

        Response likeResponse = likeGroup(aftyDiscussionId);

        if (!likeResponse.isSuccess()) {
            return likeResponse;
        }

        return likeResponse;
    }

    public static Response createAltGroup(CoverPhotoBean coverPhotoBean) {

        // A blank caption falls back to a fixed text.
        String contentName = !StringUtils.isBlank(coverPhotoBean.getImage_caption()) ?
                coverPhotoBean.getImage_caption() : "Check out this photo";
        String backgroundImage = "";

        // The empty description becomes "ContentSummary" in createAltGroup. justCreator is false,
        // so no creator id is sent.
        Response response = createAltGroup(contentName, "" + coverPhotoBean.get_id(),
                "", "", false, coverPhotoBean.getForum_groups());

        if (response.isSuccess()) {
            Group groupResponse = (Group) response;
            coverPhotoBean.setAftyDiscussionId(groupResponse.getId());
            if (!StringUtils.isBlank(backgroundImage)) {
                final Group finalGroupResponse = groupResponse;
                ImageLoader.getInstance().loadImage(backgroundImage, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            Resources resources = AppDelegate.getInstance().getContext().getResources();
                            int croptWidth = (int) resources.getDimension(R.dimen.group_crop_width);
                            int croptHeight = (int) resources.getDimension(R.dimen.group_crop_height);

                            Bitmap thumb = bitmap;

                            if (thumb.getWidth() > croptWidth) {
                                thumb = Bitmap.createBitmap(thumb, 0, 0, croptWidth, croptHeight);
                            }

                            String orgImagePath = ImageUtils.saveBitmap(bitmap, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group");
                            String thumbImagePath = ImageUtils.saveBitmap(thumb, ImagePicker.directory(AppDelegate.getInstance().getContext()), UUID.randomUUID().toString() + "_group_thumb");
                            AWSImageManager.uploadImageFullForId(orgImagePath, finalGroupResponse.getId(), true);
                            AWSImageManager.uploadImageForId(thumbImagePath, finalGroupResponse.getId(), true);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }

        return response;
    }

    /**
     * Creates a discussion group tied to contentId. The creator id is sent only when justCreator
     * is true.
     */
    public static Response createAltGroup(String contentName, String contentId, String contentDescription,
                                          String backgroundImage, boolean justCreator, ArrayList<GroupItem> forumGroups) {
        // Names of 100 characters or more are cut to their first 99 characters, so a 100-char name
        // becomes 99 chars and a 99-char name is unchanged. This runs before the empty check,
        // which then sees only the trimmed name.
        if (contentName != null && contentName.length() >= 100) {
            contentName = contentName.substring(0, 99);
        }
        // A null or empty name or description is replaced by a fixed placeholder, so the group
        // request never carries an empty name or summary.
        if (contentName == null || (contentName != null && contentName.length() == 0)) {
            contentName = "Title";
        }
        if ((contentDescription == null || (contentDescription != null && contentDescription.length() == 0))) {
            contentDescription = "ContentSummary";
        }
        RequestBuilder.GroupBuilder groupBuilder = RequestBuilder.getGroupBuilder();
        if (justCreator) {
            groupBuilder.setCreatedBy(AppSession.getInstance().getMainUser().getId());
        }
        groupBuilder.setAltId(contentId);
        groupBuilder.setName(contentName);
        groupBuilder.setContentSummary(contentDescription);
        groupBuilder.setContentUrl(backgroundImage);
        // Forum group ids are attached only while groups are active; otherwise forumGroups is
        // ignored.
        if (AppUtils.isGroupActive()) {
            groupBuilder.setGroupIds(forumGroups);
        }

        return AppDelegate.getAPIClient().requestSync(RequestType.PutGroup, groupBuilder.build());
    }

}
