package com.obvomex.ObvoMex.data;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import android.content.Context;
import android.net.Uri;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Community;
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
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import android.location.Location;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OptimizationHelper;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Calendar;
import java.util.Date;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.ImageUtils;
import java.util.UUID;
import android.app.Activity;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.utils.GCMUtils;
import java.util.Arrays;
import com.google.gson.GsonBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import org.json.JSONArray;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import android.util.Log;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.BrightCoveRtmpBean;
import com.obvomex.ObvoMex.api.model.MultiPhotoUploadImagesRequest;
import com.obvomex.ObvoMex.api.model.SocialPromotionOptionsBean;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SelfPublishAccessControlBean;
import com.obvomex.ObvoMex.api.model.response.SubscriptionLevelBean;
import com.obvomex.ObvoMex.enums.BroadCastType;
import org.json.JSONObject;
import java.util.Iterator;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import android.location.Address;
import android.location.Geocoder;
import com.obvomex.ObvoMex.api.model.response.OtherThreads;
import com.obvomex.ObvoMex.api.model.response.PinnedThreads;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import java.io.IOException;
import java.lang.ref.WeakReference;
import com.obvomex.ObvoMex.api.model.request.EditListRequest;
import com.obvomex.ObvoMex.api.model.request.ThreadListRequest;
import com.obvomex.ObvoMex.api.model.request.TicketBuyerInfo;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.cart.SaleLockId;
import com.obvomex.ObvoMex.donation.model.DonationPaymentRequest;
import java.util.Objects;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.google.android.gms.maps.model.LatLng;
import com.obvomex.ObvoMex.api.model.ChoosenSocialPromotionOption;
import com.obvomex.ObvoMex.api.model.response.CloudFlareResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.utils.ResultListener;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OutOfStockItemStatus;
import com.obvomex.ObvoMex.enums.PageDirection;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import com.obvomex.ObvoMex.enums.OrderTypeEnum;
import com.obvomex.ObvoMex.enums.ScheduleViewTypeEnum;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleDateModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.Speakers;
import java.util.HashSet;

/**
 * Static entry points for building API requests. Methods without a return value hand the builder
 * to request() and give the caller nothing back. Methods that return a Response call requestSync
 * directly. The ACTION_ strings are intent action names, and the KEY_ strings are bundle and query
 * keys.
 */
public class RestContext {
    public static final String TAG = "RestContext";
    /**
     * Bound to the main looper when the class loads, so every posted listener call runs on the UI
     * thread no matter which thread made the request.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    public static final String EXTRA_PAGE_INFO = "page_info";
    public static final int OBVOMEX_SWAG_COIN_TYPE = 5;
    public static final int OBVOMEX_SWAG_GIFT_TYPE = 6;

    public static final String KEY_SEARCH_TEXT = "search_text";
    public static final String KEY_LOCAL_ID = "localId";
    public static final String KEY_GROUP_ID = "groupID";
    public static final String KEY_ITEM_ID = "itemID";
    public static final String KEY_IS_LIVE_CHAT = "is_live_chat_tamm";
    public static final String KEY_ACTUAL_TEXT = "actual_text";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_ITEM = "item";
    public static final String KEY_DISCOUNT = "discount_code";
    public static final String KEY_LIKE_TYPE = "like_type";
    public static final String KEY_PHOTO_URL = "photo_url";
    public static final String KEY_PURCHASE_ID = "purchase_id";
    public static final String KEY_LIKE_COUNT = "like_count";
    public static final String KEY_COMMENT_COUNT = "comment_count";
    public static final String KEY_LIKE_FREQUENCY = "like_frequency";
    public static final String KEY_IS_LIKED = "is_liked";
    public static final String KEY_LAST_UPDATED = "last_updated";
    public static final String KEY_IS_FAVORITE = "is_favorite";
    public static final String KEY_GROUP = "key_group";
    public static final String KEY_MESSAGE = "message";

    public static final String KEY_PAGE = "page";
    public static final String KEY_PAGE_NO = "page";

    private static String TAG_GET_OBVOMEX_CLIENT = "restcontext_get_obvomex_client";
    public static final String KEY_LIKED_BY = "liked_by";
    private static String KEY_REWARD_TYPE = "reward_type";


    public static final String ACTION_DIRECT_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED";
    public static final String ACTION_DIRECT_MESSAGE_REMOVED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED";
    public static final String ACTION_DIRECT_MESSAGE_UPDATED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED";
    public static final String ACTION_DISCUSSION_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED";
    public static final String ACTION_REPLY_DISCUSSION_MESSAGE_ADDED = "com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED";
    public static final String ACTION_MESSAGE_SENT = "com.obvomex.ObvoMex.intent.action.MESSAGE_SENT";
    public static final String ACTION_DISCUSSION_MESSAGE_REPORTED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED";
    public static final String ACTION_DISCUSSION_MESSAGE_LIKED = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_LIKED";
    public static final String ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE = "com.obvomex.ObvoMex.intent.action.USER_IGNORED_FROM_DIRECT_MESSAGE";
    public static final String ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL = "com.obvomex.ObvoMex.intent.action.ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL";
    public static final String ACTION_GROUP_LEFT = "com.obvomex.ObvoMex.intent.action.GROUP_LEFT";
    public static final String ACTION_GROUP_JOINED = "com.obvomex.ObvoMex.intent.action.GROUP_JOINED";
    public static final String ACTION_CHANNELS = "com.obvomex.ObvoMex.intent.action.CHANNELS";
    public static final String ACTION_FOLLOWERS = "com.obvomex.ObvoMex.intent.action.FOLLOWERS";
    public static final String ACTION_FRIENDS = "com.obvomex.ObvoMex.intent.action.FRIENDS";
    public static final String ACTION_INTERACTIONS = "com.obvomex.ObvoMex.intent.action.INTERACTIONS";
    public static final String ACTION_INTERACTION_ADDED = "com.obvomex.ObvoMex.intent.action.INTERACTION_ADDED";
    public static final String ACTION_INTERACTION_UPDATED = "com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED";
    public static final String ACTION_USER_REMOVED_FROM_DISCUSSION_MESSAGE = "com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE";
    public static final String ACTION_MESSAGE_COUNT_RECIVED = "com.obvomex.ObvoMex.intent.action.message_count_recieved";
    public static final String ACTION_USER_BLOCKED = "com.obvomex.ObvoMex.intent.action.USER_BLOCKED";
    public static final String ACTION_USER_REPORTED = "com.obvomex.ObvoMex.intent.action.USER_REPORTED";
    public static final String ACTION_USER_SILENCED = "com.obvomex.ObvoMex.intent.action.USER_SILENCED";
    public static final String ACTION_GROUP_REQUESTED = "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED";
    public static final String ACTION_GROUP_MESSAGE_UPDATED = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED";
    public static final String ACTION_GROUP_REPORTED = "com.obvomex.ObvoMex.intent.action.GROUP_REPORTED";
    public static final String ACTION_DISCUSSION_MESSAGES = "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES";
    public static final String ACTION_DIRECT_MESSAGES = "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES";
    public static final String ACTION_SWAGS = "com.obvomex.ObvoMex.intent.action.SWAGS";
    public static final String ACTION_USER_SWAGS = "com.obvomex.ObvoMex.intent.action.USER_SWAGS";
    public static final String ACTION_USER_BALANCE = "com.obvomex.ObvoMex.intent.action.USER_BALANCE";
    public static final String ACTION_USER_BALANCE_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_BALANCE_UPDATED";
    public static final String ACTION_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS";
    public static final String ACTION_USER_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS";
    public static final String ACTION_RESET_PASSWORD_CALLED = "com.obvomex.ObvoMex.intent.action.RESET_PASSWORD_CALLED";
    public static final String ACTION_USER_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_UPDATED";
    public static final String ACTION_USER_FEED_CHANGED = "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED";
    public static final String ACTION_USER_FEED_COMPLETE = "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE";
    public static final String ACTION_USER_POST_UPDATED = "com.obvomex.ObvoMex.intent.action.USER_UPDATED";
    public static final String ACTION_COMENTED_AFTER_REPORTED = "com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED";
    public static final String ACTION_COMMENT_DISABLED = "com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED";
    public static final String ACTION_COMMUNITY_SUBSCRIPTIONS = "com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS";
    public static final String ACTION_DEAL_HASEXPIRED = "com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED";
    public static final String ACTION_DEAL_SOLDOUT = "com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT";
    public static final String ACTION_DEFAULT_COMMUNITY_CHANGED = "com.obvomex.ObvoMex.intent.action.DEFAULT_COMMUNITY_CHANGED";
    public static final String ACTION_FAN_WALL_POSTS = "com.obvomex.ObvoMex.intent.action.FANWALL_POSTS";
    public static final String ACTION_LIVE_CHAT_ENDED = "com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED";
    public static final String ACTION_LIVE_VIDEO_CHAT_ENDED = "com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED";
    public static final String ACTION_UPDATE_LIKE_COMMENT = "com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT";
    public static final String ACTION_USER_UNLOCKED_CONTENT_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED";

    /**
     * Returns null when the user manager has no user, and callers that pass this straight to
     * setPathIds then send a null path id.
     */
    private static String getUserId() {
        MainUser user = getUser();
        return user == null ? null : user.getId();
    }

    private static MainUser getUser() {
        return AppDelegate.getUserManager().getUser();
    }

    private static IClient getApiClient() {
        return AppDelegate.getAPIClient();
    }

    private static IClient getTammAnalyticsClient() {
        return AppDelegate.getTammClient();
    }

    /**
     * Returns the response to the caller instead of going through request(). The path id is the
     * current user's id.
     */
    public static Response getUserGroupsSync() {
        APIRequest request = new APIRequest();
        request.setPathIds(getUserId());
        return getApiClient().requestSync(RequestType.GetUserGroups, request);
    }

    public static void getUserGroups() {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(getUserId());
        request(RequestType.GetUserGroups, builder);
    }

    /**
     * With no current user this returns without sending anything. The loadHistory flag is carried
     * only in metadata, not in the request path or query.
     */
    public static void getUserDiscussions(boolean loadHistory) {
        String user = getUserId();
        if (user == null)
            return;
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user);
        Bundle b = new Bundle();
        b.putBoolean("loadHistory", loadHistory);
        builder.setMetadata(b);
        request(RequestType.GetUserGroups, builder);
    }

    /**
     * The path carries only the group id, while removeUserGroup sends the user id followed by the
     * group id.
     */
    public static Response removeUserGroupSync(String groupId) {
        APIRequest request = new APIRequest();
        request.setPathIds(groupId);
        return getApiClient().requestSync(RequestType.RemoveGroup, request);
    }

    /**
     * Path ids are ordered user id first, then group id; addUserGroup uses the same order.
     */
    public static void removeUserGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(getUserId(), groupId);
        request(RequestType.RemoveGroup, builder);
    }

    public static void deleteSelfForumGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId);
        request(RequestType.DeleteSelfForum, builder);
    }


    public static void addUserGroup(String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(getUserId(), groupId);
        request(RequestType.AddGroup, builder);
    }

    /**
     * The group id is both the path id and the KEY_GROUP_ID metadata, with no paging or ordering
     * parameters.
     */
    public static void getSingleUserGroupMessage(String groupId) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(groupId);
        Bundle b = new Bundle();
        b.putString(KEY_GROUP_ID, groupId);
        builder.setMetadata(b);
        request(RequestType.GetGroupMessages, builder);
    }



    public static void getUserGroupMessages(String groupId, String lastSyncDate, boolean isEndToEnd) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(groupId);
        Bundle b = new Bundle();
        b.putString(KEY_GROUP_ID, groupId);
        builder.setMetadata(b);
        request(RequestType.GetGroupMessages, builder);
    }

    /**
     * Paging cursor: with a null lastSyncDate, neither prior_to nor cached_votes_score is sent,
     * which requests the first page. With a non-null one, both are always sent together. A blank
     * sortBy leaves out comment_ordering entirely.
     */
    public static void getUserGroupMessages(String groupId, DiscussionMessageAdapter.LastSyncMessageDetail lastSyncDate, String sortBy) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(groupId);

        if (lastSyncDate != null) {
            builder.setQueryParameter("prior_to", lastSyncDate.lastSyncDate);
            // The numeric score becomes a query string by concatenation, so a score of 12 is sent
            // as "12".
            builder.setQueryParameter("cached_votes_score", lastSyncDate.cachedVotesScore + "");
        }
        if (!StringUtils.isBlank(sortBy)) {
            builder.setQueryParameter("comment_ordering", sortBy);
        }
        Bundle b = new Bundle();
        b.putString(KEY_GROUP_ID, groupId);
        builder.setMetadata(b);
        request(RequestType.GetGroupMessages, builder);
    }
    /**
     * Builds the same request as the DiscussionMessageAdapter overload and differs only in the
     * LastSyncMessageDetail type it reads.
     */
    public static void getUserGroupMessagesNewLayout(String groupId, DiscussionMessageAdapterNewLayout.LastSyncMessageDetail lastSyncDate, String sortBy) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(groupId);

        if (lastSyncDate != null) {
            builder.setQueryParameter("prior_to", lastSyncDate.lastSyncDate);
            builder.setQueryParameter("cached_votes_score", lastSyncDate.cachedVotesScore + "");
        }
        if (!StringUtils.isBlank(sortBy)) {
            builder.setQueryParameter("comment_ordering", sortBy);
        }
        Bundle b = new Bundle();
        b.putString(KEY_GROUP_ID, groupId);
        builder.setMetadata(b);
        request(RequestType.GetGroupMessages, builder);
    }

    /**
     * The path id is the root message, not the group. The group id travels only in metadata, next
     * to rootMessageId. A blank lastSyncDate omits prior_to, and a blank sortBy omits
     * comment_ordering.
     */
    public static void getUserGroupReplyMessages(String messageID, String groupId, String lastSyncDate, String sortBy) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(messageID);
        if (!StringUtils.isBlank(lastSyncDate))
            builder.setQueryParameter("prior_to", lastSyncDate);
        if (!StringUtils.isBlank(sortBy)) {
            builder.setQueryParameter("comment_ordering", sortBy);
        }
        Bundle b = new Bundle();
        b.putString(KEY_GROUP_ID, groupId);
        b.putString("rootMessageId", messageID);
        builder.setMetadata(b);
        request(RequestType.GetReplyMessages, builder);
    }

    /**
     * With no argument, the current user's own id is used as the recipient path id and as the
     * "userId" metadata.
     */
    public static void getDirectMessages() {
        getDirectMessages(getUserId());
    }

    public static void getDirectMessages(String recipient) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(recipient);
        Bundle b = new Bundle();
        b.putString("userId", recipient);
        builder.setMetadata(b);
        request(RequestType.GetUserDirectmessages, builder);
    }

    /**
     * Built through the builder and then build(), unlike the neighbouring sync calls, which fill
     * an APIRequest directly.
     */
    public static Response getDirectMessage(String messageID) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageID);
        return getApiClient().requestSync(RequestType.GetDirectmessage, builder.build());
    }

    public static Response getDiscussionMessage(String messageID) {
        APIRequest request = new APIRequest();
        request.setPathIds(messageID);
        return getApiClient().requestSync(RequestType.GetDiscussionMessage, request, TAG);
    }

    public static Response getPortfolioData(String currency) {
        APIRequest request = new APIRequest();
        request.setPathIds(currency);
        return getApiClient().requestSync(RequestType.GetPortfolioData, request, TAG);
    }

    /**
     * Runs the call off the caller's thread on the shared AsyncTask pool and delivers the result
     * through onPostExecute on the main thread. A null listener is allowed, and the result is then
     * dropped. Concurrent calls may run in parallel because THREAD_POOL_EXECUTOR is used rather
     * than the serial default.
     */
    public static void getDiscussionMessageAsync(String messageId, final OnResultListener<Response> listener) {

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                return RestContext.getDiscussionMessage(messageId);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (listener != null)
                    listener.onResult(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the page builder even though only a path id is set.
     */
    public static void removeMessage(String messageID) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(messageID);
        request(RequestType.RemoveMessage, builder);
    }

    /**
     * A null text is sent as an empty string. A null photoUrl leaves the photo field unset, but an
     * empty one is still set. The localId goes only into metadata.
     */
    public static void sendDirectMessage(String recipient, String text, String photoUrl, String localId) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setRecipient(recipient);
        builder.setText(text != null ? text : "");
        if (photoUrl != null)
            builder.setPhotoUrl(photoUrl);
        Bundle b = new Bundle();
        b.putString(KEY_LOCAL_ID, localId);
        builder.setMetadata(b);
        request(RequestType.PutDirectmessages, builder);
    }

    /* For updating sent DMs */
    public static void updateDirectMessage(String messageId, String text, String photoUrl) {
        RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(messageId);
        builder.setText(text);
        if (!TextUtils.isEmpty(photoUrl))
            builder.setPhotoUrl(photoUrl);
        request(RequestType.UpdateMessage, builder);
    }

    /**
     * The reported user's id is the path id, and the cause text goes in the request body.
     */
    public static void reportUser(String userId, String cause) {
        RequestBuilder.ReportuserBuilder reportuserBuilder = RequestBuilder.getReportUserBuilder();
        reportuserBuilder.setPathIds(userId);
        reportuserBuilder.setCauseText(cause);
        request(RequestType.FlagUser, reportuserBuilder);
    }

    /**
     * The page number goes out twice, as the "page" query string and as an int under the same
     * "page" key in metadata. For page 2 that is query page=2 and metadata int 2. KEY_PAGE and
     * KEY_PAGE_NO hold the same value, so either key reads the same entry.
     */
    public static void getInteractions(int page) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setQueryParameter(KEY_PAGE, page + "");
        Bundle b = new Bundle();
        b.putInt(KEY_PAGE_NO, page);
        builder.setMetadata(b);
        request(RequestType.GetInteractions, builder);
    }

    /**
     * Same paging as getInteractions, plus a reward_type filter taken from the type string of
     * InteractionType.fromCode(19).
     */
    public static void getCoinInteractions(int page) {

        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setQueryParameter(KEY_PAGE, page + "");
        builder.setQueryParameter(KEY_REWARD_TYPE, InteractionType.fromCode(19).getTypeString());
        Bundle b = new Bundle();
        b.putInt(KEY_PAGE_NO, page);
        builder.setMetadata(b);
        request(RequestType.GetInteractions, builder);
    }

    /**
     * The uuid is sent as a query parameter rather than a path id.
     */
    public static Response getInteraction(String uuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setQueryParameter("uuid", uuid);
        return getApiClient().requestSync(RequestType.GetInteraction, builder.build());
    }


    // Detects the text's language, then sends the message whether or not detection succeeded
    public static void sendDiscussionMessage(String group, final String text, String photo, String localId) {
        final RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setGroup(group);
        builder.setText(text);
        if (photo != null)
            builder.setPhotoUrl(photo);
        final Bundle b = new Bundle();
        b.putString(KEY_LOCAL_ID, localId);
        b.putString(KEY_PHOTO_URL,photo);
        builder.setMetadata(b);
        b.putString(KEY_GROUP_ID, group);
        LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
        // The message is posted only after language identification completes, so sending waits on
        // it. The Tasks completion listener, registered without an executor, runs on the main
        // thread.
        languageIdentifier
                .identifyLanguage(text)
                .addOnCompleteListener(t -> {
                    // A failed identification does not block the send. The message still goes out,
                    // just without a language code.
                    if (t.isSuccessful()) {
                        String languageCode = t.getResult();
                        builder.setLanguageCode(languageCode);
                    }
                    request(RequestType.PutMessage, builder);
                });

    }

    /**
     * The message being replied to is the path id, and replyToId is set separately on the body.
     * Metadata marks the request with isReply true and carries the root message id, the group id,
     * the local id and the photo URL. The photo URL is stored in metadata even when it is null.
     */
    public static void sendreplytoDiscussionMessage(String messageID, String group, String replyToId, String text, String photo, String localId) {
        final RequestBuilder.MessageBuilder builder = RequestBuilder.getMessageBuilder();
        builder.setPathIds(messageID);
        builder.setText(text);
        builder.setReplytoId(replyToId);
        if (photo != null) {
            builder.setPhotoUrl(photo);
        }
        final Bundle b = new Bundle();
        b.putString(KEY_PHOTO_URL,photo);
        b.putString(KEY_LOCAL_ID, localId);
        b.putString("rootMessageId", messageID);
        b.putString(KEY_GROUP_ID, group);
        b.putBoolean("isReply", true);
        builder.setMetadata(b);
        request(RequestType.PutReplyMessage, builder);
    }

    public static void likeMessage(String messageId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(messageId);
        request(RequestType.LikeMessage, builder);
    }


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
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(id, community.getId());
		builder.setMetadata(community.toBundle());
		request(RequestType.AddUserCommunity, builder);
	}
    public static void removeUserCommunity(Community community) {
        String id = AppSession.getInstance().getMainUser().getId();
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(id, community.getId());
        builder.setMetadata(community.toBundle());
        request(RequestType.RemoveUserCommunity, builder);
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
				return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCities, builder.build());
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
        } else if (response.getAudio_track() != null && response.getAudio_track().getCards() != null) {
            aapSearchCards = response.getAudio_track().getCards();
            pagination = response.getAudio_track().getPagination();
        } else {
            return response;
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
            AapSearchResponse filteredResponse = new AapSearchResponse();
            if (response.getAlbum() != null) {
                filteredResponse.setAlbum(new AapSearchItem());
                filteredResponse.getAlbum().setCards(filteredAapSearchCards);
                filteredResponse.getAlbum().setPagination(pagination);
            } else {
                filteredResponse.setAudio_track(new AapSearchItem());
                filteredResponse.getAudio_track().setCards(filteredAapSearchCards);
                filteredResponse.getAudio_track().setPagination(pagination);
            }
            return filteredResponse;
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

		return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetGalleryDetail, newsFeedRequest);
	}

    /**
     * Static helpers that fetch feeds through requestSync, drop cards the user should not see, and
     * attach discussion-group stats to the rest. Only getSingleEpisodeAsync moves work off the calling
     * thread.
     */


    /**
     * Null age or gender is simply left out of the request.
     */
    public static Response getHomeScreenFeeds(String access_token, String lat, String lng, String age, String gender) {
        RequestBuilder.NewsFeedRequestBuilder requestBuilder = RequestBuilder.getNewsFeedRequestBuilder();
        requestBuilder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        requestBuilder.setAccessToken(access_token);
        // Location is sent only when both coordinates are present and the helper allows it for
        // this request type.
        if(lat!=null && lng!=null && OptimizationHelper.doAddLocationDetails(RequestType.GetObvoMexHomeScreenFeedList)) {
            requestBuilder.setLocation(lat, lng);
        }
        if (age != null) {
            requestBuilder.setAge(age);
        }
        if (gender != null) {
            requestBuilder.setGender(gender);
        }
        requestBuilder.setDeviceOs("android");
        requestBuilder.setEnableFeaturedFeed();

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHomeScreenFeedList, requestBuilder.build());
        if (!response.isSuccess()) {
            return response;
        } else {
            NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

            // The server's clock is preferred so card timing checks match the server. The device
            // clock is used only when no server time is sent.
            long currentTime;
            if (newsFeedResponse.getCurrent_time() != null) {
                Date serverTime = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time());
                currentTime = serverTime.getTime();
            }else{
                Date now = Calendar.getInstance().getTime();
                currentTime = now.getTime();
            }

            ArrayList<NewsFeedItem> items = new ArrayList<NewsFeedItem>();
            Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
            List<String> aftyIds = new ArrayList<String>();
            // Only cards passing both checks are kept, get distance data, and are looked up for
            // discussion stats.
            for (NewsFeedItem entry : newsFeedResponse.getCards()) {
                if (isCardValidateAsGroups(entry) && AppUtils.isAvailableToUser(entry)) {
                    addDistenceinDealCard(entry, lat, lng, currentTime);
                    items.add(entry);
                    // Hashtable rejects null keys, so a kept card with a null id throws here.
                    dictionary.put(entry.getId(), entry);
                    aftyIds.add(entry.getId());
                }
            }

            // One batched lookup covers all kept cards. Its failure fails the whole feed, not just
            // the stats.
            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return altGroupResponse;
            }

            // A successful lookup response is itself the list of groups.
            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                // This relies on every returned group's alt id being one of the card ids sent. If
                // two kept cards share an id, the Hashtable holds only the last one, so only that
                // card gets the stats.
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    // Ids are compared case-insensitively. This needs a main user in the session
                    // whenever a group has a creator id.
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            // A fresh response is built with only the filtered cards and the listed display
            // settings. Anything not copied here, such as the server's current time, is dropped.
            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCarousel_border_color(newsFeedResponse.getCarouselBorderColor());
            finalNewsFeedResponse.setCarousel_box_outline_color(newsFeedResponse.isCarousel_box_outline_color());
            finalNewsFeedResponse.setEnable_countdown_clock(newsFeedResponse.isEnable_countdown_clock());
            finalNewsFeedResponse.setCarousel_gradient(newsFeedResponse.isCarousel_gradient());
            finalNewsFeedResponse.setCarousel_auto_rotation(newsFeedResponse.isCarousel_auto_rotation());
            finalNewsFeedResponse.setCountdown_clock_info(newsFeedResponse.getCountdown_clock_info());
            finalNewsFeedResponse.setTheme_info(newsFeedResponse.getTheme_info());
            finalNewsFeedResponse.setCardType(newsFeedResponse.getCardType());
            finalNewsFeedResponse.setCards(items);
            finalNewsFeedResponse.setPagination(newsFeedResponse.getPagination());
            return finalNewsFeedResponse;
        }
    }


    /**
     * A successful response is expected to be a QuizDetailResponse. Any other type fails the cast.
     */
    public static Response getquizDetail(String access_token, String pathId){

            RequestBuilder.QuizDetailBuilder requestBuilder = RequestBuilder.getquizDetailRequestBuilder();
            requestBuilder.setAccessToken(access_token);
            requestBuilder.setPathIds(pathId);
            Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexQuizDetail, requestBuilder.build());
            if (!response.isSuccess()) {
                return response;
            }
        QuizDetailResponse quizDetailResponse = (QuizDetailResponse) response;

            return quizDetailResponse;
        }



    /**
     * Fetches one page of seasons. It moves on to later pages until one has a usable card or there
     * is no next page.
     */
    public static Response getSeasonsWithFilter(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {

        RequestBuilder.SessionBuilder requestBuilder = RequestBuilder.getSessionRequestBuilder();
        requestBuilder.setAccessToken(access_token);
        requestBuilder.setPathIds(pathId);
        requestBuilder.setPageNumber(pageNumber);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeasion, requestBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }

        NewsFeedResponse seasonsResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        // Without a server time this stays 0, and it is passed on as is. Unlike the home feed,
        // there is no fallback to the device clock.
        long currentTime = 0;
        if (seasonsResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(seasonsResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        for (NewsFeedItem item : seasonsResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        // Nothing usable on this page: try the next one
        if (newsFeedItems.size() == 0 && seasonsResponse.getPagination() != null && seasonsResponse.getPagination().getNext() != null) {
            // Each page with no usable card triggers another synchronous request on the same
            // thread, so a run of empty pages means as many calls and nested frames. The page
            // number comes from the "page" query parameter of the next URL and is null if that
            // parameter is absent.
            return getSeasonsWithFilter(access_token, pathId, Uri.parse(seasonsResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                // If the discussion-group lookup fails, this returns the unfiltered page response
                // instead of the lookup error.
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setCard(seasonsResponse.getCard());
            finalNewsFeedResponse.setPagination(seasonsResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(seasonsResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }

    /**
     * Same paging and filtering as the seasons fetch, for episodes.
     */
    public static Response getEpisodesWithFilters(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {
        RequestBuilder.EpisodeBuilder episodeBuilder = RequestBuilder.getEpisodesRequestBuilder();
        episodeBuilder.setAccessToken(access_token);
        episodeBuilder.setPathIds(pathId);
        episodeBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetEpisodes, episodeBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse episodeResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        long currentTime = 0;
        if (episodeResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(episodeResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }


        for (NewsFeedItem item : episodeResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        // Nothing usable on this page: try the next one
        if (newsFeedItems.size() == 0 && episodeResponse.getPagination() != null && episodeResponse.getPagination().getNext() != null) {
            return getEpisodesWithFilters(access_token, pathId, Uri.parse(episodeResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        } else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setPagination(episodeResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(episodeResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }


    /**
     * Does the fetch on a new background thread and delivers the result through uiHandler. The
     * listener gets null when there is no access token and the error response when the request
     * fails.
     */
    public static void getSingleEpisodeAsync(final String cardID, final String episodeId, final Context context, final OnResultListener<Response> resultListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Location location = AppDelegate.getInstance().getCurrentLocation();
                String lat = null;
                String lng = null;
                if (location != null) {
                    // Coordinates are passed as the strings Java makes from the doubles, or null
                    // when no location is known.
                    lat = "" + location.getLatitude();
                    lng = "" + location.getLongitude();
                }

                String age = null;
                String gender = null;
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    // A birth date that fails to parse is only logged. Age stays null, and gender
                    // is still filled in below.
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // The age is counted in whole years from the full birth date, so a
                            // birthday not yet reached this year is not counted.
                            age = "" + Years.yearsBetween(dateTime, DateTime.now()).getYears();
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    // Unlike the suggestion filter, a blank gender is passed on here, lowercased.
                    gender = AppSession.getInstance().getMainUser().getGender();
                    if(gender != null) {
                        gender = gender.toLowerCase();
                    }
                }

                Response response = null;
                if (accessToken != null) {
                    // The search always starts from page 1. cardID is turned into a string, so a
                    // null becomes the text "null".
                    response = getSingleEpisode(accessToken.getAccessToken(), "" + cardID, "1", lat, lng, age, gender, context,episodeId);
                }

                final Response episodeResponse = response;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.onResult(episodeResponse);
                        }
                    }
                });
            }
        }).start();

    }


    /**
     * Looks for one episode by content id, starting from the given page, and returns it alone in
     * the cards list when found.
     */
    public static Response getSingleEpisode(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context,String episodeId) {
        RequestBuilder.EpisodeBuilder episodeBuilder = RequestBuilder.getEpisodesRequestBuilder();
        episodeBuilder.setAccessToken(access_token);
        episodeBuilder.setPathIds(pathId);
        episodeBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetEpisodes, episodeBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse episodeResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();
        ArrayList<NewsFeedItem> finalItemsArray = new ArrayList<NewsFeedItem>();


        long currentTime = 0;
        if (episodeResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(episodeResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        Boolean isEpisodeAvaliable  = false;

        for (NewsFeedItem item : episodeResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                // Cards are matched by the string form of their content id, so episodeId must be
                // given in that same form.
                if(String.valueOf(item.getContent().get_id()).equals(episodeId)){
                    isEpisodeAvaliable = true;
                    finalItemsArray.add(item);
                }
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);

                aftyIds.add(item.getId());
            }
        }


        // Once the episode is found, newsFeedItems cannot be empty, so this test reduces to
        // isEpisodeAvaliable. Every kept card still gets its discussion stats, but only the
        // matching card is returned.
        if (isEpisodeAvaliable && (newsFeedItems.size() != 0 || episodeResponse.getPagination() == null || episodeResponse.getPagination().getNext() == null)) {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(finalItemsArray);
            finalNewsFeedResponse.setPagination(episodeResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(episodeResponse.getTheme_info());
            return finalNewsFeedResponse;
        }else {
           // This branch assumes a next page exists when the episode is not on this page. It hands
           // off to getEpisodesWithFilters, which returns that whole filtered page rather than
           // only the requested episode.
           return  getEpisodesWithFilters(access_token, pathId, Uri.parse(episodeResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }
    }

    /**
     * Fetches a page of season extras and filters it like seasons.
     */
    public static Response getSeasonExtrasWithFilter(String access_token, String pathId, String pageNumber, String lat, String lng, String age, String gender, Context context) {
        RequestBuilder.ExtrasBuilder extrasBuilder = RequestBuilder.getExtrasRequestBuilder();
        extrasBuilder.setAccessToken(access_token);
        extrasBuilder.setPathIds(pathId);
        extrasBuilder.setPageNumber(pageNumber);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeasonExtras, extrasBuilder.build());
        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse extrasResponse = (NewsFeedResponse) response;

        Dictionary<String, NewsFeedItem> dictionary = new Hashtable<String, NewsFeedItem>();
        List<String> aftyIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<NewsFeedItem>();

        long currentTime = 0;
        if (extrasResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(extrasResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }


        for (NewsFeedItem item : extrasResponse.getCards()) {
            if (shouldAddThisCard(item, lat, lng, age, gender, context, currentTime)) {
                newsFeedItems.add(item);
                dictionary.put(item.getId(), item);
                aftyIds.add(item.getId());
            }
        }


        if (newsFeedItems.size() == 0 && extrasResponse.getPagination() != null && extrasResponse.getPagination().getNext() != null) {
            return getSeasonExtrasWithFilter(access_token, pathId, Uri.parse(extrasResponse.getPagination().getNext()).getQueryParameter("page"), lat, lng, age, gender, context);
        }else {

            Response altGroupResponse = getAltGroups(aftyIds);
            if (!altGroupResponse.isSuccess()) {
                return response;
            }

            List<AltGroup> altGroups = (List<AltGroup>) altGroupResponse;

            for (AltGroup group : altGroups) {
                NewsFeedItem entry = dictionary.get(group.getAltId());
                entry.setAftyDiscussionId(group.getId());
                entry.setTotalComments(group.getMessagesCount());
                entry.setLikes_count(group.getLikes_count());
                entry.setHas_liked(group.getHas_liked());
                entry.setIs_favorite(group.isIs_favorite());
                entry.setGroup_view_count(group.getGroup_view_count());
                entry.setFriend_view_count(group.getFriend_view_count());
                entry.setLikeFrequency(group.getLikeFrequency());
                entry.setLikeType(group.getLikeType());
                entry.setLikedByUsers(group.getLikedByUsers());
                if(group.getCreatorId() != null) {
                    entry.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }

            NewsFeedResponse finalNewsFeedResponse = new NewsFeedResponse();
            finalNewsFeedResponse.setCards(newsFeedItems);
            finalNewsFeedResponse.setCard(extrasResponse.getCard());
            finalNewsFeedResponse.setPagination(extrasResponse.getPagination());
            finalNewsFeedResponse.setTheme_info(extrasResponse.getTheme_info());
            return finalNewsFeedResponse;
        }
    }

    public static Response getArticleDetail(Context context,String access_token, String pathId) {

        // A null context gives null instead of an error Response, so callers must handle both.
        if(context == null){
            return null;
        }

        RequestBuilder.ArticleDetailBuilder extrasBuilder = RequestBuilder.getArticleDetailBuilder();
        extrasBuilder.setAccessToken(access_token);
        extrasBuilder.setPathIds(pathId);

        extrasBuilder.setDeviceType("android");

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetArticleDetailView, extrasBuilder.build());
        if (!response.isSuccess()) {
            return response;
        } else {
            NewsFeedResponse detailResponse = (NewsFeedResponse) response;
            if (response != null) {
               filterSuggestedCards(detailResponse,context);
            }
            return detailResponse;
        }
    }

    /**
     * Filters the article's suggestions in place and returns the same object. On any exception,
     * including a missing article or content, the error is logged and the suggestions stay as
     * received, because setSuggestions is the last step.
     */
    private static NewsFeedResponse filterSuggestedCards(NewsFeedResponse detailResponse,Context context){
      try{

        String age = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));

                age = "" + Years.yearsBetween(dateTime, DateTime.now()).getYears();
            }
            // Gender is set only when non-blank and is always lowercased.
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }


        ArrayList<NewsFeedItem> finalList = new ArrayList<NewsFeedItem>();
        ArrayList<NewsFeedItem> list = detailResponse.getArticle().getContent().getSuggestions();
        long currentTime = 0;
        if (detailResponse.getCurrent_time() != null) {
            Date serverTime = ConversionHelper.parseObvomexDate(detailResponse.getCurrent_time());
            currentTime = serverTime.getTime();
        }

        // No location gives null for both coordinates in the check below.
        Location location = CustomGoogleAPIClient.getInstance().getCurrentLocation(context);
            for (NewsFeedItem newsFeedItem : list) {
                if (shouldAddThisCard(newsFeedItem, location != null ? "" + location.getLatitude() : null, location != null ? "" + location.getLongitude() : null, age, gender, context, currentTime)) {
                    finalList.add(newsFeedItem);
                }
            }

          // Replaced only after every suggestion has been checked, so a failure part way leaves
          // the original list intact.
          detailResponse.getArticle().getContent().setSuggestions(finalList);
      }catch (Exception e){
        AndroidLogger.logException(e.getMessage());
      }
    return detailResponse;
    }

    /**
     * Static wrappers around API requests. Methods returning Response block the calling thread. The
     * Async variants run on a new thread and deliver the result through uiHandler.
     */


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

    /** Blocking: the client's static pages (terms and privacy links, cookie notice, sign-up consent boxes). */
    public static Response getStaticPages() {
        APIRequest request = new APIRequest();
        request.setPathIds(AppDelegate.getInstance().getClientId());
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetStaticPages, request);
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

    /**
     * Saves an edited forum post (the group built by RequestBuilder.GroupBuilder, its id the path
     * id). Waits on the caller's thread; the answer reaches the listener on the main thread.
     */
    public static void updateGroup(APIRequest request, final OnResultListener<Response> onResultListener) {
        final Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateGroup, request);
        if (onResultListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResultListener.onResult(response);
                }
            });
        }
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
                    list = provider.insertAdCardsInList(list);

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
                    // Age is counted in whole years from the full birth date, so the birthday's
                    // month and day count. Someone born 12/31/2000 is sent as 23 on 01/01/2024.
                    int age = Years.yearsBetween(birthDateInDateTime, DateTime.now()).getYears();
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

    /**
     * Static request helpers. Each *Async method runs the blocking requestSync call off the caller's
     * thread and posts the result through uiHandler. A null listener just drops the result.
     */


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
     * Age here is counted in whole years from the full birth date, so a birthday not yet reached
     * this year is not counted.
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
                // age in whole years from the full birth date
                apiRequest.setQueryParameter("age", String.valueOf(Years.yearsBetween(birthday, DateTime.now()).getYears()));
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
            if (null != onResultListener)
                onResultListener.onResult(AppSession.getInstance().getMainFeedCtaButtonList());
            return;
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        String age = null;
        String gender = null;

        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthday = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                // Same whole-years age as in getFilterFeedCtaButtons, counted from the full
                // birth date.
                age = "" + Years.yearsBetween(birthday, DateTime.now()).getYears();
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


    /**
     *  METHOD : getFeaturedFeedsCTARowData
     *
     *  Fetches the CTA button row data of the featured feeds.
     *
     *  @return A Response containing whether or not all was successful.
     */
    private static Response getFeaturedFeedsCTARowData(String pageToken, String searchQuery,int pageNumber,
                                                       String age, String gender) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        // A failed token fetch is returned as it is, so the caller sees the OAuth error rather
        // than an API error. The other token-checked methods here follow the same rule.
        if (!oauthResp.isSuccess()) return oauthResp;

        // get access token
        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.CTAButttonBuilder builder = RequestBuilder.getCTAButtonBuilder();
        builder.setPathIds(pageNumber);
        builder.setAccessToken(accessToken);
        // Only the ids of the user's VIP levels are sent. An empty or null list leaves the field
        // unset.
        if (AppSession.getInstance().getMainUser().getUserVip_levels()!=null &&
                AppSession.getInstance().getMainUser().getUserVip_levels().size()>0){
            ArrayList<Integer> userVip_levelsList=new ArrayList<>();
            for (VipLevels vipLevels:AppSession.getInstance().getMainUser().getUserVip_levels()){
                userVip_levelsList.add(vipLevels.get_id());
            }
            builder.setUserVipLevel(userVip_levelsList);
        }

        // Only null is skipped here, so an empty age or gender string is still sent. The
        // featured-feed method uses isBlank instead.
        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }


        MainUser mainUser=  AppSession.getInstance().getMainUser();
        if (mainUser!=null && !mainUser.isGuest()){
            builder.setVipStatus(mainUser.isObvoMexVip());
            builder.setUserLevel(mainUser.getLevel());
        }
        builder.setDeviceOs("android");
        builder.setEnableFeaturedFeed();
        builder.setCountryCode();
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetCTAFeaturedFeedsData, builder.build());


        return response;
    }

   /**
    * Runs the request on a new thread and posts the result to uiHandler, so the listener runs on
    * that handler's thread. With a null listener the request is still made and its result is
    * dropped. The other async methods follow the same pattern.
    */
   public static void getFriendsAsync(final String clientId, final OnResultListener<Response> listener) {
       new Thread(new Runnable() {
           @Override
           public void run() {
               final Response r = getFriends(clientId);

               if(listener != null) {
                   uiHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           listener.onResult(r);
                       }
                   });
               }
           }
       }).start();
   }

   public static Response getFriends(String obvomexClientId) {
       APIRequest.Builder builder = RequestBuilder.getBuilder();
       builder.setPathIds(obvomexClientId);
       return getApiClient().requestSync(RequestType.GetFriends, builder.build());
   }

    public static Response getFollowing(String obvomexClientId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(obvomexClientId);
        return getApiClient().requestSync(RequestType.GetUserFriends, builder.build());
    }

   public static Response followUser(String username) {
       APIRequest request = new APIRequest();
       request.setPathIds(username);
       return AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, request, TAG);
   }

   public static Response unFollowUser(String username) {
       APIRequest request = new APIRequest();
       request.setPathIds(username);
       return AppDelegate.getAPIClient().requestSync(RequestType.UnfollowUser, request, TAG);
   }


    public static void getHtmlWidget(final String latitude, final String longitude,final String age, final String gender, final OnResultListener<Response> result) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = getHtmlWidgetForHome(latitude, longitude,age,gender);

                if (result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(response);
                        }
                    });
                }
            }
        }).start();
    }

    public static Response getHtmlWidgetForHome(String latitude, String longitude,String age, String gender) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        if (!oauthResp.isSuccess()) return oauthResp;

        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.HtmlWidgetBuilder builder = RequestBuilder.getHtmlWidgetBuilder();
        builder.setPathIds(AppSession.getInstance().getObvoMexClient().getId());
        builder.setAccessToken(accessToken);
        if (age != null) {
            builder.setAge(age);
        }
        if (gender != null) {
            builder.setGender(gender);
        }
        builder.setDeviceOs("android");
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexHtmlWidget, builder.build());

        return response;
    }
    /**
     *  METHOD : setPollsData
     *
     *  It sets vote from user on the polls
     *
     */
    public static Response setPollsData(long choice, String voterId, NewsFeedItem item) {

        Response oauthResp = ObvoMexOAuthManager.getAccessToken();

        if (!oauthResp.isSuccess()) return oauthResp;

        // get access token
        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        if(!AppSession.getInstance().getObvoMexClient().isCoinsDisabled()){
        // Coins are credited before the vote is sent, and a failed credit stops the vote from
        // being sent. The interaction type is sent as the enum ordinal, so reordering that enum
        // changes the value sent.
        Response response = CoinManager.incrementUserBalance(item.getContent().getTotal_points(), false, Interaction.coinInteractionType.CoinInteractionTypePollVote.ordinal());
        if (!response.isSuccess()) return response;
        }

        // The poll id in the path comes from the card content, not from the card id.
        String pollsId = String.valueOf(item.getContent().getId());

        RequestBuilder.PollsVoteBuilder builder = RequestBuilder.getPollsVoteBuilder();
        builder.setAccessToken(accessToken);
        builder.setPathIds(pollsId);
        builder.setVoteData(choice, voterId);

        Response dealsCouponCodeResp = AppDelegate.getObvoMexApiClient().requestSync(RequestType.PollsVote, builder.build());

        if (!dealsCouponCodeResp.isSuccess()) return dealsCouponCodeResp;


        return dealsCouponCodeResp;
    }

    /**
     * Fetches the force update data of the given client.
     */
    public static Response getForcUpdateDataResponse(String obvoMexClientId) {
        Response oauthResp = ObvoMexOAuthManager.getAccessToken();
        if (!oauthResp.isSuccess()) return oauthResp;

        String accessToken = ((OAuthAccessToken) oauthResp).getAccessToken();

        RequestBuilder.ForceUpdateDataBuilder builder = RequestBuilder.getForceUpdateDataBuilder();
        builder.setPathIds(obvoMexClientId);
        builder.setAccessToken(accessToken);

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetForceUpdateData, builder.build());
    }


    public static void pollsVotyeAsync(final long choice, final String voterId,final NewsFeedItem item, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response r = setPollsData(choice, voterId,item);

                if (listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(r);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Featured feeds data. Here {@code next} is the access token, {@code searchQuery} the page
     * and {@code cardId} the search query; empty pages are skipped by loading the next one.
     */
    public static Response getFeaturedFeedsWithFilter(String next, String searchQuery,int pageNumber,List<String> card_types,
                                                      String cardId, String latitude, String longitude, String age,
                                                      String gender,boolean includeAlbumPlaylist,Context context,boolean doAddGroupIds) {
        // build request
        RequestBuilder.FeaturedFeedBuilder builder = RequestBuilder.getFeaturedFeedRequestBuilder();
        // The parameters are shifted from their names, as the method comment states. Recursive
        // calls must keep this same mapping.
        builder.setAccessToken(next);
        builder.setPageNumber(searchQuery);
        builder.setCardTypes(card_types);
        builder.setPathIds(pageNumber);

        // Group ids are added only when groups are active and the caller asks for them.
        if(AppUtils.isGroupActive() && doAddGroupIds) {
            ArrayList<String> altGroupList = getFeedsGroupIds(context);
            builder.setGroupIds(altGroupList);
        }
        if (!StringUtils.isBlank(cardId)) {
            builder.setSearchQuery(cardId);
        }

        if (latitude != null && longitude != null) {
            builder.setLocation(latitude, longitude);
        }

        if(includeAlbumPlaylist){
            builder.doIncludeAlbumPlaylist();
        }

        if (!StringUtils.isBlank(age)) {
            builder.setAge(age);
        }
        if (!StringUtils.isBlank(gender)) {
            builder.setGender(gender);
        }

        builder.setDeviceOs("android");
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedDetails, builder.build());
        if (!response.isSuccess()) return response;
        NewsFeedResponse output = (NewsFeedResponse) response;
        Dictionary<String, NewsFeedItem> feedsHashTable = new Hashtable<String, NewsFeedItem>();
        List<String> cardIdsId = new ArrayList<String>();

        // adding custom Ad card between tf cards
        ManualAdCardsProvider manualAdCardsProvider = new ManualAdCardsProvider();
        // Ad cards are inserted before filtering, so they pass through shouldAddThisCard and the
        // sale checks like any other card.
        output.setCards(manualAdCardsProvider.insertAdsBetweenCards(output.getCards()));

        ArrayList<NewsFeedItem> cardListTemp = new ArrayList<>();

        // When the server sends no current_time, "today" stays at epoch 0, so every sale end time
        // counts as still in the future.
        long serverTime = 0;
        if (output.getCurrent_time() != null) {
            serverTime = ConversionHelper.parseObvomexDateServerTime(output.getCurrent_time()).getTime();
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(serverTime);
        output.setCalendar(today);

        output.setDeviceTime(SharedPref.getInstance(AppDelegate.getAppContext()).getDeviceTime());

        for (NewsFeedItem item : output.getCards()) {
            if(!shouldAddThisCard(item, latitude, longitude, age, gender, context,serverTime)) {
                continue;
            }
            if (item.getContent() != null && item.getContent().getSale_end_time() != null) {
                try {


                    // ZZ parses an offset written with a colon, such as +05:30. A parse failure,
                    // or a missing sale start time, is caught below, and the card is still added
                    // without product flags.
                    String format1 = "yyyy-MM-dd'T'HH:mm:ssZZ";
                    DateTimeFormatter formatter = DateTimeFormat.forPattern(format1).withLocale(Locale.getDefault());
                    Date endDate = formatter.parseDateTime(item.getContent().getSale_end_time()).toDate();

                    long expiryTime = endDate.getTime();
                    // This first stores the absolute expiry, which is overwritten three lines down
                    // by the time left. For example, expiry 1,000,000 ms and server time 400,000
                    // ms give 600,000 ms left.
                    item.setSaleEndTimeLeft(expiryTime);
                    output.setHasProduct(true);//set true if product is available for sale
                    long endTime = expiryTime - today.getTimeInMillis();
                    item.setSaleEndTimeLeft(endTime);//left over time of sale
                    // Ended sales are kept in the list and flagged, not dropped.
                    if (endTime <= 0) {
                        item.setSaleEnded(true);
                        cardListTemp.add(item);
                        feedsHashTable.put(item.getId(), item);
                        cardIdsId.add(item.getId());
                        continue;
                    } else {
                        item.setProduct(true);
                        Date startDate = formatter.parseDateTime(item.getContent().getSale_start_time()).toDate();
                        long startTime = startDate.getTime();
                        long currentTime = today.getTimeInMillis();
                        // Sales that have not started yet are kept but marked as not a product.
                        if (startTime > currentTime) {
                            item.setProduct(false);
                            cardListTemp.add(item);
                            feedsHashTable.put(item.getId(), item);
                            cardIdsId.add(item.getId());
                            continue;
                        } else {
                            item.setProduct(true);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Cards without sale data, sales in progress and cards whose times failed to parse all
            // end up here.
            cardListTemp.add(item);
            // Card ids must not be null, because Hashtable rejects null keys. With duplicate ids,
            // both cards stay in the list, but only the last one is in the table and receives
            // group data.
            feedsHashTable.put(item.getId(), item);
            cardIdsId.add(item.getId());
        }
        // When every card on a page is filtered out, the next page is loaded by recursion. The
        // "page" query parameter of the next link becomes the page argument. This repeats until a
        // page keeps a card or there is no next link.
        if (cardListTemp.size() == 0) {
            if(output.getPagination() != null && output.getPagination().getNext() != null) {
                String nextPage = Uri.parse(output.getPagination().getNext()).getQueryParameter("page");
                return getFeaturedFeedsWithFilter(next, nextPage, pageNumber,  card_types,
                         cardId,  latitude,  longitude,  age,
                         gender, includeAlbumPlaylist, context, doAddGroupIds);
            }
        }
        // Discussion data is fetched for all kept card ids in one call. Each group is matched back
        // to its card through altId.
        Response groupsResponse = getAltGroups(cardIdsId);
        //Group response to each card-----
        if (!groupsResponse.isSuccess()) return response;

        List<AltGroup> altGroupList = (List<AltGroup>) groupsResponse;
        for (AltGroup altGroup : altGroupList) {

            NewsFeedItem item = feedsHashTable.get(altGroup.getAltId());
            item.setAftyDiscussionId(altGroup.getId());
            item.setTotalComments(altGroup.getMessagesCount());
            item.setLikes_count(altGroup.getLikes_count());
            item.setHas_liked(altGroup.getHas_liked());
            item.setIs_favorite(altGroup.isIs_favorite());
            item.setGroup_view_count(altGroup.getGroup_view_count());
            item.setFriend_view_count(altGroup.getFriend_view_count());
            item.setLikeFrequency(altGroup.getLikeFrequency());
            item.setLikeType(altGroup.getLikeType());
            item.setLikedByUsers(altGroup.getLikedByUsers());
            if(altGroup.getCreatorId() != null) {
                // A card is marked self-created only when the group creator matches the current
                // user's id, ignoring case.
                item.setSelfCreated(altGroup.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }

        }

        //setting cardItemList into output(NewsFeedResponse)
        NewsFeedResponse filteredResponse = new NewsFeedResponse();
        filteredResponse.setCards(cardListTemp);
        filteredResponse.setCurrent_time(output.getCurrent_time());
        filteredResponse.setPagination(output.getPagination());
        filteredResponse.setCalendar(today);
        filteredResponse.setHasProduct(output.isHasProduct());
        filteredResponse.setDeviceTime(output.getDeviceTime());
        // Cards are sorted only when Deal cards were requested.
        if(card_types != null && card_types.contains("Deal")) {
            filteredResponse.sortCards();
        }
        return filteredResponse;
    }

    public static void getFeaturedFeedListAsync(final String latitude,
                                                final String longitude,final String age, final String gender, final OnResultListener<Response> result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached featured feed is returned without a request. Clear it in AppSession to
                // force a reload.
                final Response feedsResponse = AppSession.getInstance().getFeaturedFeedsResponse();
                if(feedsResponse == null){
                    final Response response = getFeedListing(latitude, longitude, age, gender);
                    if (result != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The feed is cached and the CTA row is fetched only after a
                                // successful response. Both happen inside the posted callback, so
                                // they run only when a listener is given. A successful response is
                                // assumed to be a FeaturedFeedsMain.
                                if(response.isSuccess()){
                                    AppSession.getInstance().setFeaturedFeedsResponse(response);
                                    boolean  isCtaEnable= ((FeaturedFeedsMain) response).getMain_feed().isEnable_cta_buttons_on_app();
                                    if(isCtaEnable){
                                        getMainFeedsCtaButtonsAsync(null);
                                    }

                                }
                                result.onResult(response);
                            }
                        });
                    }
                }else{
                    if (result != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.onResult(feedsResponse);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public static Response getFeedListing(String latitude, String longitude, String age, String gender) {
        // build request
        RequestBuilder.NewsFeedRequestBuilder builder = RequestBuilder.getNewsFeedRequestBuilder();

        // Location is sent only when both coordinates are present and OptimizationHelper allows it
        // for this request type.
        if (latitude != null && longitude != null && OptimizationHelper.doAddLocationDetails(RequestType.GetObvoMexFeaturedFeedList)) {
            builder.setLocation(latitude, longitude);
        }
        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }
        builder.setDeviceOs("android");
        APIRequest apiRequest = builder.build();
        // get_sub_topics is always sent, as "true" or "false", based on the client setting.
        apiRequest.setQueryParameter("get_sub_topics",String.valueOf(AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()));
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexFeaturedFeedList, apiRequest);
    }

    public static Response getFeedTopics() {
        // A cached topic list is returned without a request.
        if (AppSession.getInstance().getFeedTopicResponse() != null){
            return AppSession.getInstance().getFeedTopicResponse();
        }else{
            APIRequest apiRequest = new APIRequest();
            if(AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Age is counted in whole years from the full birth date, so a birthday not yet
                    // reached this year does not count yet.
                    int age = Years.yearsBetween(birthDate, DateTime.now()).getYears();
                    apiRequest.setQueryParameter("age", String.valueOf(age));
                }

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    // Gender is sent in lower case.
                    apiRequest.setQueryParameter("gender", AppSession.getInstance().getMainUser().getGender().toLowerCase());
                }
            }

            apiRequest.setQueryParameter("device","android");
            apiRequest.setPathIds(AppDelegate.getInstance().getClientId());
            Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetFeedTopics, apiRequest);
            // Only a successful FeedTopicResponse is cached, so a failed call is retried on the
            // next request.
            if(response.isSuccess() && response instanceof FeedTopicResponse){
                AppSession.getInstance().setFeedTopicResponse((FeedTopicResponse) response);
            }
            return response;
        }
    }

    public static Response selectUserFeedTopics(List<String>topicList) {
        APIRequest apiRequest = new APIRequest();
        try {
            // If the JSON array cannot be built, the exception is only printed and the request is
            // sent without favorite_feed_topics.
            apiRequest.setKeyValue("favorite_feed_topics", new JSONArray(topicList.toArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getApiClient().requestSync(RequestType.SelectUserFeedTopic, apiRequest);
    }
    /**
     *  Method to invite the Friends.
     *  The result is delivered to the listener on the UI thread.
     */
    public static void inviteFriend(final OnResultListener<Response> result, final JSONArray jsonArray) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // invitation
                final Response referralInviteResponse = RestContext.inviteFriends(jsonArray);

                if(result != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onResult(referralInviteResponse);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the referral invitation of the current user to the given friends.
     * return A Response containing whether or not all was successful.
     */
    private static Response inviteFriends(JSONArray jsonArray) {

        // get the Oauth access token
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

        if (!accessToken.isSuccess()) return accessToken;

        MainUser currentUser = AppDelegate.getUserManager().getUser();

        RequestBuilder.FriendInvitationBuilder builder = RequestBuilder.getFriendListInvitationBuilder();
        // Username, first name and last name are passed as path ids, in that order.
        builder.setPathIds(currentUser.getUsername(), currentUser.getFirstName(), currentUser.getLastName());
        builder.setAcccessToken(accessToken.getAccessToken());
        builder.setFriendList(jsonArray);

        Response inviteFriendsResponse = AppDelegate.getObvoMexApiClient().requestSync(RequestType.ReferralInvite, builder.build());

        return inviteFriendsResponse;
    }


    /**
     * Updates the referer CSV with the given user's id, username and location in the background.
     */
    public static void updateCsvForReferer(final MainUser mainUser){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                try{
                    if(mainUser.getLocation() != null){
                        // The location is URL-encoded because it goes into the request path. A
                        // null location becomes an empty segment. UTF-8 is always supported in
                        // Java, so the catch below only handles the checked exception.
                        builder.setPathIds(mainUser.getId(), mainUser.getUsername(), URLEncoder.encode(mainUser.getLocation(), "UTF-8"));
                    }else{
                        builder.setPathIds(mainUser.getId(), mainUser.getUsername(), "");
                    }
                    builder.setAcccessToken(accessToken.getAccessToken());

                    AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateRefererCSV, builder.build());
                }catch (UnsupportedEncodingException e){
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }

    public static void getPOIInfoAsync(final String clientId, final OnResultListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response r = getPOIInfo(clientId);

                if(listener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(r);
                        }
                    });
                }
            }
        }).start();
    }

    public static Response getPOIInfo(String clientId) {
        RequestBuilder.POIInfoBuilder builder = RequestBuilder.getPOIInfoBuilder();
        // The path uses the app's client id, while the clientId argument is sent as the user name.
        builder.setAccessToken(ObvoMexOAuthManager.getAccessToken().getAccessToken());
        builder.setPathIds(AppDelegate.getInstance().getClientId());
        builder.setUserName(clientId);
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetPOIInfo, builder.build());
    }

    // Async and synchronous helpers that build and send chat card,
    // live chat and photo upload requests.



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
            rootobj = new JSONObject(new Gson().toJson(images));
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

    /**
     * Static helpers that build one request per endpoint. Methods returning Response wait on
     * requestSync in the calling thread, while the void ones hand off to request() or a new thread.
     */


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
        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.UpdateOverlayCount, overlayBuilder.build());
    }

    public static Response getAlternateSubscriptionInfo() {
        RequestBuilder.AlternativeSubscriptionRequestBuilder requestBuilder = RequestBuilder.getAlternativeSubscriptionRequestBuilder();

        MainUser mainUser = AppDelegate.getUserManager().getUser();

        // For a guest or an absent user no path id is set.
        if (mainUser != null && !mainUser.isGuest())
            requestBuilder.setPathIds(mainUser.getId());

        return AppDelegate.getAPIClient().requestSync(RequestType.GetUserAlertnateSubscription, requestBuilder.build());
    }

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


    /**
     * Fetches one page of series, filters its cards for this user, and merges in discussion-group
     * stats. It blocks, so call it off the main thread.
     */
    public static Response getSeriesListingWithFilter(String app_token, String pageNumber, ArrayList<Integer> filterIds,
                                                      String latitude,String longitude,String age, String gender, Context context) {
        RequestBuilder.MoviesListingBuilder builder = RequestBuilder.getMoviesListingBuilder();
        builder.setAccessToken(app_token);
        builder.setPageNumber(pageNumber);
        builder.setFilterIds(filterIds);

        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetSeriesListing, builder.build());

        if (!response.isSuccess()) {
            return response;
        }
        NewsFeedResponse feedResponse = (NewsFeedResponse ) response;
        Dictionary<String, NewsFeedItem> altIdToCardDictionary = new Hashtable<String, NewsFeedItem>();
        List<String> altIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> cards = new ArrayList<NewsFeedItem>();

        // A missing server time leaves currentTime at 0, which makes shouldAddThisCard skip its
        // start and end date checks.
        long currentTime = feedResponse.getCurrent_time() != null ? ConversionHelper.parseObvomexDate(feedResponse.getCurrent_time()).getTime() : 0;
        for(NewsFeedItem item : feedResponse.getCards()) {
            if (shouldAddThisCard(item, latitude, longitude, age, gender, context, currentTime)) {
                cards.add(item);
                altIdToCardDictionary.put(item.getId(), item);
                altIds.add(item.getId());
            }
        }

        //in case all cards are filtered out, try to load next page
        if (cards.size() == 0 && feedResponse.getPagination() != null && feedResponse.getPagination().getNext() != null) {
            // When every card on this page is filtered out, the next page is fetched by recursing
            // with the "page" query parameter of the next link. This repeats until a page keeps at
            // least one card or there is no next link. Each skipped page costs one more blocking
            // request.
            return getSeriesListingWithFilter(app_token, Uri.parse(feedResponse.getPagination().getNext()).getQueryParameter("page"), filterIds, latitude, longitude, age, gender, context);
        }

        Response altGroupsResponse = getAltGroups(altIds);

        if (!altGroupsResponse.isSuccess()) {
            // If the discussion-group lookup fails, the original server response is returned, not
            // the filtered card list built above.
            return response;
        }

        List<AltGroup> groups = (List<AltGroup> ) altGroupsResponse;
        for(AltGroup group : groups) {
            // Groups are matched back to cards by alt id, which is the card id collected during
            // filtering.
            NewsFeedItem card = altIdToCardDictionary.get(group.getAltId());
            card.setAftyDiscussionId(group.getId());
            card.setTotalComments(group.getMessagesCount());
            card.setLikes_count(group.getLikes_count());
            card.setHas_liked(group.getHas_liked());
            card.setIs_favorite(group.isIs_favorite());
            card.setGroup_view_count(group.getGroup_view_count());
            card.setFriend_view_count(group.getFriend_view_count());
            card.setLikeFrequency(group.getLikeFrequency());
            card.setLikeType(group.getLikeType());
            card.setLikedByUsers(group.getLikedByUsers());

            if(group.getCreatorId()!=null) {
                // Ownership is matched without regard to case.
                card.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
            }
        }

        NewsFeedResponse filteredResponse = new NewsFeedResponse();
        filteredResponse.setCards(cards);
        filteredResponse.setPagination(feedResponse.getPagination());
        filteredResponse.setTheme_info(feedResponse.getTheme_info());

        return filteredResponse;
    }


    public static void loadFeedFirstPageResponse(final BaseActivity baseActivity,final  List<String> cardTypes)
    {

        // Runs on a worker thread because requestSync blocks. The session keeps the first page
        // only when the request succeeds.
        new Thread(() -> {

            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            Location location = AppDelegate.getInstance().getCurrentLocation();
            String latitude = null;
            String longitude = null;
            if(location != null)
            {
                // The coordinates travel as strings and are parsed back with Double.parseDouble in
                // shouldAddThisCard.
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }
            String age = null;
            String gender = null;

            // Guests and sessions without a user send null age and gender, so age and gender
            // restrictions on cards are not applied to them.
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    //get age from birth date
                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                    DateTime now = DateTime.now();
                    // The age is counted in whole years from the full birth date, so a birthday
                    // still ahead this year is not yet counted.
                    age = "" + Years.yearsBetween(birthDate, now).getYears();
                }

                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                }
            }

            List<String> topics = null;
            if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
                // Topics are sent only when the client has feed sub-topics enabled. Otherwise
                // topics stays null and the main feed is requested.
                topics = AppSession.getInstance().getMainUser().getSelectedFeedTopics();
            }

            Response response = getNewsFeedWithFilter(token.getAccessToken(), "1", cardTypes, null, latitude, longitude, age, gender, Constants.IS_AAP_ENABLED, baseActivity, null, topics, null);
            if (response.isSuccess()) {
                AppSession.getInstance().setFeedFirstPageResponseList(response);
            }

        }).start();

    }

    /**
     * Fetches one feed page, inserts ads, filters cards for this user, and sets sale countdowns
     * from server time. It then merges discussion-group stats. It blocks, so call it off the main
     * thread.
     */
    public static Response getNewsFeedWithFilter(String app_token, String pageNumber, List<String> cardTypes, String textToSearch, String latitude,
                                                 String longitude, String age, String gender, boolean includeAlbumPlaylist, Context context, List<Integer> merchandiseFilterIds, List<String> topicIds, List<String> groupIds) {
        RequestBuilder.NewsFeedRequestBuilder builder = RequestBuilder.getNewsFeedRequestBuilder();
        builder.setAccessToken(app_token);
        builder.setPageNumber(pageNumber);
        builder.setCardTypes(cardTypes);
        builder.setGender(gender);

        // Group ids are sent only for logged-in users while groups are active.
        if(AppUtils.isGroupActive() && !AppUtils.isGuestUser() && groupIds != null && !groupIds.isEmpty()) {
            builder.setGroupIds(groupIds);
        }

        if(topicIds !=null && !topicIds.isEmpty()){
            builder.setFeedTopicIds(topicIds);
        } else {
            // With no topic ids, the request is limited to the main feed.
            builder.setMainFeedOnly();
        }

        if (includeAlbumPlaylist) {
            builder.doIncludeAlbumPlaylist();
        }
        builder.setDeviceOs("android");
        if (!TextUtils.isEmpty(textToSearch)) {
            builder.setSearchQuery(textToSearch);
        }
        builder.setMerchandiseFilterIds(merchandiseFilterIds);
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexNewsFeeds, builder.build());

        if (!response.isSuccess()) {
            return response;
        }


        NewsFeedResponse feedResponse = (NewsFeedResponse ) response;
        Dictionary<String, NewsFeedItem> altIdToCardDictionary = new Hashtable<String, NewsFeedItem>();

        //Insert manual ads between the feed cards
        feedResponse.setCards(new ManualAdCardsProvider().insertAdsBetweenCards(feedResponse.getCards()));

        List<String> altIds = new ArrayList<String>();
        ArrayList<NewsFeedItem> cards = new ArrayList<NewsFeedItem>();
        /**
         * Reading current time from server response
         */
        long currentTime = 0l;
        if (feedResponse.getCurrent_time() != null) {
            currentTime = ConversionHelper.parseObvomexDateServerTime(feedResponse.getCurrent_time()).getTime();
        }

        /**
         * Setting current time as calender value in response
         */
        Calendar c = Calendar.getInstance();
        // The Calendar holds server time, not device time. With no server time it sits at 0 ms,
        // and the sale countdowns below are measured from it.
        c.setTimeInMillis(currentTime);
        feedResponse.setCalendar(c);

        /**
         * Set Device_Time in feedResponse
         */
        feedResponse.setDeviceTime(SharedPref.getInstance(AppDelegate.getAppContext()).getDeviceTime());

        for(NewsFeedItem item : feedResponse.getCards()) {
            if (shouldAddThisCard(item, latitude, longitude, age, gender, context, currentTime)) {
                /**
                 * If it is product card, it sets time left in millisecond
                 */
                if (item.getContent()!=null && item.getContent().getSale_end_time() != null) {
                    try {
                        String endDate = item.getContent().getSale_end_time();
                        DateTimeFormatter dateStringFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
                        dateStringFormat = dateStringFormat.withLocale(Locale.getDefault());

                        long dateInMillis = dateStringFormat.parseDateTime(endDate).toDate().getTime();

                        //Store sale end time in milliseconds
                        item.setSaleEndTimeLeft(dateInMillis);

                        feedResponse.setHasProduct(true);
                        // Replaces the absolute end time stored just above with the time
                        // remaining. For example, an end 90,000 ms after server time gives 90000.
                        long timeLeft = dateInMillis - c.getTimeInMillis();
                        item.setSaleEndTimeLeft(timeLeft);
                        /**
                         * Sets as a ended sale when no time is left
                         */
                        if(timeLeft <= 0){
                            item.setSaleEnded(true);
                            cards.add(item);
                            altIdToCardDictionary.put(item.getId(), item);
                            altIds.add(item.getId());
                            continue;
                        }
                        /**
                         * Product cards whose sale has not started yet are kept but not marked as products
                         */
                        item.setProduct(true);
                        String startDate = item.getContent().getSale_start_time();
                        long dateStartInMillis = dateStringFormat.parseDateTime(startDate).toDate().getTime();
                        // A sale that has not started yet is kept, but setProduct(false) undoes
                        // the product flag set just above.
                        if(dateStartInMillis > c.getTimeInMillis()){
                            item.setProduct(false);
                            cards.add(item);
                            altIdToCardDictionary.put(item.getId(), item);
                            altIds.add(item.getId());
                            continue;
                        }

                    item.setProduct(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                cards.add(item);
                // Cards without an id are still shown, but they get no discussion-group data.
                if(!TextUtils.isEmpty(item.getId())) {
                    altIdToCardDictionary.put(item.getId(), item);
                    altIds.add(item.getId());
                }
            }
        }

        //in case all cards are filtered out, try to load next page
        if (cards.size() == 0 && feedResponse.getPagination() != null && feedResponse.getPagination().getNext() != null) {
            // When every card is filtered out, this recurses into the next page with all the same
            // filters. The page number comes from the "page" query parameter of the next link, and
            // this stops only when a page keeps a card or there is no next link.
            return getNewsFeedWithFilter(app_token, Uri.parse(feedResponse.getPagination().getNext()).getQueryParameter("page"), cardTypes, textToSearch, latitude, longitude, age, gender, includeAlbumPlaylist, context, merchandiseFilterIds, topicIds,groupIds);
        }

        Response altGroupsResponse = getAltGroups(altIds);

        if (!altGroupsResponse.isSuccess()) {
            // If the discussion-group lookup fails, this returns the server response itself, which
            // already holds the inserted ad cards but has not been filtered.
            return response;
        }
        List<AltGroup> groups = (List<AltGroup> ) altGroupsResponse;
        for(AltGroup group : groups) {
            NewsFeedItem card = altIdToCardDictionary.get(group.getAltId());
            card.setAftyDiscussionId(group.getId());
            card.setTotalComments(group.getMessagesCount());
            card.setLikes_count(group.getLikes_count());
            card.setHas_liked(group.getHas_liked());
            card.setIs_favorite(group.isIs_favorite());
            card.setGroup_view_count(group.getGroup_view_count());
            card.setFriend_view_count(group.getFriend_view_count());
            card.setLastUpdateTime(group.getLastUpdateTime());
            card.setLikeFrequency(group.getLikeFrequency());
            card.setLikeType(group.getLikeType());
            card.setLikedByUsers(group.getLikedByUsers());
            card.setIs_favorite(group.isIs_favorite());
            card.setDonors_count(group.getDonors_count());
            card.setRaised_amount(group.getRaised_amount());

            if(group.getCreatorId()!=null) {
                // Self-created is left unset when there is no main user.
                if (AppSession.getInstance().getMainUser() != null) {
                    card.setSelfCreated(group.getCreatorId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId()));
                }
            }
        }

        // The returned response carries only the kept cards, plus the server time, the Calendar,
        // the product flag and the device time.
        NewsFeedResponse filteredResponse = new NewsFeedResponse();
        filteredResponse.setCurrent_time(feedResponse.getCurrent_time());
        filteredResponse.setCards(cards);
        filteredResponse.setPagination(feedResponse.getPagination());
        filteredResponse.setCalendar(c);
        filteredResponse.setHasProduct(feedResponse.isHasProduct());
        filteredResponse.setDeviceTime(feedResponse.getDeviceTime());
        // Cards are sorted only when "Deal" is among the requested card types.
        if (cardTypes != null) {
            if(cardTypes.contains("Deal")) {
                filteredResponse.sortCards();
            }
        }
        return filteredResponse;
    }

    private static ArrayList<String> getFeedsGroupIds(Context context) {
        String mGroupList = SharedPref.getInstance(context).getGroupList(false);
        // For example, "12_0__7" yields ["12", "7"], because blank entries and "0" are dropped.
        String[] groupIds = mGroupList.split("_");
        if (groupIds == null)
            return null;

        ArrayList<String> groups = new ArrayList<>();

        for(int i = 0; i < groupIds.length; i++) {
            if (!StringUtils.isBlank(groupIds[i]) && !groupIds[i].equals("0")) {
                groups.add(groupIds[i]);
            }
        }

        return groups;
    }

    /**
     * Returns true when a feed card may be shown to this user, device and context. The checks are
     * groups, availability, geofence, age, device, gender, country, schedule, video player and
     * locked access. As a side effect, accepted cards get their deal distance set.
     */
    public static boolean shouldAddThisCard(NewsFeedItem item, String latitude, String longitude, String age, String gender,
                                            Context context, long currentTime) {

        if(!isCardValidateAsGroups(item)){
            return false;
        }

        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        // The geofence applies only when lat, lng and radius are all non-zero and the device
        // location is known. A zero value means unset. The radius is in miles.
        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            // A distance of exactly 0 is never rejected.
            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            // A min or max age of 0 means no bound. Both bounds are inclusive, so an age equal to
            // the bound is kept.
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        // A card with no device info is shown on every platform.
        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        // Gender values other than male, female or other pass every gender restriction.
        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        // An empty or null country list means the card is shown in every country.
        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        // A start or end date of 0 means that side is open. Both dates are compared against server
        // time, not the device clock.
        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        // Inside AdvancedVideoPlayerActivity with AVP disabled, only cards whose vr_player is 3
        // are kept.
        if (context instanceof AdvancedVideoPlayerActivity && !AppDelegate.getInstance().isAvpEnabled() && item != null)
        {
            if(item.getContent().getVr_player() == null || item.getContent().getVr_player().intValue() != 3) {
                return false;
            }
        }

        // When login can be skipped, cards that carry access info and have an unlock type above 0
        // are hidden.
        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION && item!= null && item.getAccess()!= null && item.getUnlockType()>0){
            return false;
        }

        // Runs only for cards that passed every check above.
        addDistenceinDealCard(item, latitude, longitude, currentTime);

        return true;
    }

    /**
     * Same checks as the Context overload except the video-player check, for callers that have no
     * Context.
     */
    public static boolean shouldAddThisCard(NewsFeedItem item, String latitude, String longitude, String age, String gender,
                                             long currentTime) {

        if(!isCardValidateAsGroups(item)){
            return false;
        }

        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION && item!= null && item.getAccess()!= null && item.getUnlockType()>0){
            return false;
        }

        addDistenceinDealCard(item, latitude, longitude, currentTime);

        return true;
    }

    /**
     * Album variant. It has no group check, no locked-access check and no deal distance step, but
     * keeps the video-player check.
     */
    public static boolean shouldAddThisCard(Album item, String latitude, String longitude, String age, String gender,
                                             Context context, long currentTime) {


        if (!AppUtils.isAvailableToUser(item)) {
            return false;
        }

        if (item.getLocation() != null && item.getLocation().isUse_lat_lng() && item.getLocation().getLat() != 0 && item.getLocation().getLng() != 0 && latitude != null && longitude != null && item.getLocation().getRadius() != 0) {

            float[] results = new float[1];
            Location.distanceBetween(item.getLocation().getLat(), item.getLocation().getLng(),
                    Double.parseDouble(latitude), Double.parseDouble(longitude), results);

            if (results[0] != 0) {
                // metres to miles
                results[0] = results[0] / 1609F;
                if (results[0] > item.getLocation().getRadius()) {
                    return false;
                }
            }
        }

        if (age != null && item.getAge() != null && item.getAge().isRestrictedByage()) {
            int ourAge = Integer.parseInt(age);
            if (item.getAge().getMin_age() != 0 && ourAge < item.getAge().getMin_age()) {
                return false;
            }
            if (item.getAge().getMax_age() != 0 && ourAge > item.getAge().getMax_age()) {
                return false;
            }
        }

        if (item.getDevice() != null && !item.getDevice().isAndroid()) {
            return false;
        }

        if (gender != null && item.getGender() != null && item.getGender().isRestrictedByGender()) {
            if (gender.equalsIgnoreCase("male") && !item.getGender().isMale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("female") && !item.getGender().isFemale()) {
                return false;
            }
            if (gender.equalsIgnoreCase("other") && !item.getGender().isOther()) {
                return false;
            }
        }

        if (item.getCountries() != null && item.getCountries().size() > 0) {
            if (!item.getCountries().contains(ObvoMexAppDelegate.mDefSysCountry))
                return false;
        }

        if (currentTime > 0) {
            if (item.getStartDate().getTime() > 0 && currentTime < item.getStartDate().getTime()) {
                return false;
            }

            if (item.getEndDate().getTime() > 0 && currentTime > item.getEndDate().getTime()) {
                return false;
            }
        }

        if (context instanceof AdvancedVideoPlayerActivity && !AppDelegate.getInstance().isAvpEnabled() && item != null)
        {
            if(item.getContent().getVr_player() == null || item.getContent().getVr_player().intValue() != 3) {
                return false;
            }
        }

        return true;
    }

    /**
     * Static helpers that build analytics requests, filter feed cards against the current user and
     * device, and run a few lookups on background threads.
     */


    /**
     * Needs a main user in AppSession, because getId is called without a null check. user_type is
     * "guest" for guest accounts and "user" otherwise.
     */
    public static void feedInteractionAnalytics(String cardId, String cardType){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("feed_item_id", cardId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("content_type", cardType);
        getTammAnalyticsClient().request(RequestType.FeedInteractionAnalytics, request);
    }
    public static void threadInteractionAnalytics(String threadId, String threadType){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("thread_id", threadId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("thread_type", threadType);
        getTammAnalyticsClient().request(RequestType.ThreadInteractionAnalytics, request);
    }


    public static void portfolioInteractionAnalytics(String cardId){
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("portfolio_post_id", cardId);
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        // Portfolio posts carry no type, so content_type is sent as an empty string.
        request.setKeyValue("content_type", "");
        getTammAnalyticsClient().request(RequestType.PortfolioInteractionAnalytics, request);
    }
    /**
     * Builds the items as a JSON array string by hand. Two threads give [{"thread_id":"a",
     * "thread_type":"b"},{...}], and an empty list sends "[]". Ids and types go in as they are,
     * without escaping.
     */
    public static void otherThreadImpressionAnalytics(ArrayList<OtherThreads> items){

        List<String> threadItemList = new ArrayList<>();

        for (OtherThreads item : items) {
            String threadItem = String.format("{\"thread_id\":\"%s\", \"thread_type\":\"%s\"}", item.getId(), item.getThreadType());
            threadItemList.add(threadItem);
        }
        String messageBoardItems = String.join(",", threadItemList);
        messageBoardItems = "[" + messageBoardItems + "]";
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", mainUser.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("messageboard_items", messageBoardItems);

        getTammAnalyticsClient().request(RequestType.ThreadImpressionAnalytics, request);

    }

    public static void pinnedThreadImpressionAnalytics(ArrayList<PinnedThreads> items){

        List<String> threadItemList = new ArrayList<>();

        for (PinnedThreads item : items) {
            String threadItem = String.format("{\"thread_id\":\"%s\", \"thread_type\":\"%s\"}", item.getId(), item.getThreadType());
            threadItemList.add(threadItem);
        }
        String messageBoardItems = String.join(",", threadItemList);
        messageBoardItems = "[" + messageBoardItems + "]";
        APIRequest request = new APIRequest();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        request.setKeyValue("user_uuid", mainUser.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(AppSession.getInstance().getMainUser().isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("messageboard_items", messageBoardItems);

        getTammAnalyticsClient().request(RequestType.ThreadImpressionAnalytics, request);

    }


    /**
     * Returns false as soon as one targeting rule rejects the card. A rule is skipped when the
     * card or the user gives no value for it. Latitude, longitude and age arrive as strings, and a
     * non-numeric value throws NumberFormatException instead of returning false.
     */
    public static boolean shouldAddThisCard(Playlist playlist,
                                            String userLatitude,
                                            String userLongitude,
                                            String userAge,
                                            String userGender,
                                            Context context,
                                            long currentTime){

        // checking card status
        if(!AppUtils.isAvailableToUser(playlist))
            return false;

        //checking location for current card
        if(playlist.getLocation() != null) {
            // Location is checked only when the card opts in, has non-zero coordinates, and the
            // user's position is known.
            if (playlist.getLocation().isUse_lat_lng()
                    && playlist.getLocation().getLat() != 0.0
                    && playlist.getLocation().getLng() != 0.0
                    && userLatitude != null
                    && userLongitude != null) {

                // A radius of 0 means the card is not limited by distance.
                if(playlist.getLocation().getRadius() != 0.0){

                    double userLatCheck = Double.parseDouble(userLatitude);
                    double userLngCheck= Double.parseDouble(userLongitude);

                    float[] results = new float[1];
                    Location.distanceBetween(playlist.getLocation().getLat(),
                            playlist.getLocation().getLng(),
                            userLatCheck,
                            userLngCheck, results);
                    // A distance of exactly 0 is never rejected. Otherwise metres become miles, so
                    // 3218 m gives 2.0 miles, compared against the radius.
                    if(results[0] != 0.0){
                        // metres to miles
                        double distance = results[0] / 1609;
                        if(distance > playlist.getLocation().getRadius())
                            return false;
                    }
                }
            }
        }

        // checking age for current card
        if(userAge != null && playlist.getAge() != null && playlist.getAge().isRestrictedByage()){
            int userAgeCheck = Integer.parseInt(userAge);
            // A min or max age of 0 means that bound is not set. For example, min 18 and max 0
            // accepts every age from 18 up.
            if(playlist.getAge().getMin_age() != 0) {
                if (userAgeCheck < playlist.getAge().getMin_age())
                    return false;
            }

            if(playlist.getAge().getMax_age() != 0) {
                if (userAgeCheck > playlist.getAge().getMax_age())
                    return false;
            }
        }


        // checking device for current card
        if(playlist.getDevice() != null && !playlist.getDevice().isAndroid())
            return false;

        // checkng for gender
        if(userGender != null && playlist.getGender() != null && playlist.getGender().isRestrictedByGender()){
            // Only "male", "female" and "other" are checked, in any case. Any other gender value
            // passes the gender rule.
            if(userGender.equalsIgnoreCase("male")){
                if(!playlist.getGender().isMale())
                    return false;
            }
            if(userGender.equalsIgnoreCase("female")){
                if(!playlist.getGender().isFemale())
                    return false;
            }
            if(userGender.equalsIgnoreCase("other")){
                if(!playlist.getGender().isOther())
                    return false;
            }

        }
        // checking for country restriction code
        if(playlist.getCountries() != null && playlist.getCountries().size() > 0){
            // Matches the country last resolved by requestGeocoderAsync. List.contains uses
            // equals, so the case must match the card's codes. An empty country list means no
            // restriction.
            String country = ObvoMexAppDelegate.mDefSysCountry;
            if(!playlist.getCountries().contains(country))
                return false;
        }

        // checking for start time, end time
        if(currentTime > 0) {
            if (playlist.getStartDate().getTime() > 0 && currentTime < playlist.getStartDate().getTime())
                return false;
            if (playlist.getEndDate().getTime() > 0 && currentTime > playlist.getEndDate().getTime())
                return false;
        }


        // Inside the advanced video player with AVP disabled, only cards whose vr_player is 3 are
        // kept. A null vr_player is rejected.
        if(context instanceof AdvancedVideoPlayerActivity){

            if(!AppDelegate.getInstance().isAvpEnabled()){
                if(playlist == null)
                    return true;

                if(playlist.getContent().getVr_player() == null || playlist.getContent().getVr_player() != 3){
                    return false;
                }
            }

        }
        return  true;
    }

    /**
     * A card with no forum groups, or any card while groups are inactive, is always valid. A
     * grouped card is never valid for guests. Otherwise it is valid only if at least one of its
     * groups shares a cms_id with one of the user's feed groups. A user with no groups sees no
     * grouped cards.
     */
    public static boolean isCardValidateAsGroups(NewsFeedItem item){
        if(item == null)
            return false;
        ArrayList<GroupItem> cardGroups = item.getForum_groups();
        if(AppUtils.isGroupActive() && cardGroups != null && cardGroups.size() > 0){
            if(AppUtils.isGuestUser())
                return false;
            ArrayList<GroupItem> myGroups = AppUtils.getAllFeedGroupList();
            boolean canIncludeCard = false;
            if(myGroups != null && myGroups.size() > 0){
                for(int i = 0; i < cardGroups.size(); i++){
                    for(int j = 0 ; j < myGroups.size(); j++){
                        if(cardGroups.get(i).getCms_id() == myGroups.get(j).getCms_id()){
                            canIncludeCard = true;
                            break;
                        }
                    }
                }
            }else{
                if(cardGroups != null && cardGroups.size() > 0){
                    canIncludeCard = false;
                }
            }
            if(!canIncludeCard)
                return false;
        }
        return true;
    }

    public static Response createTammGuestUser() {

        RequestBuilder.CreateTammGuestUser user = RequestBuilder.getCreateTammGuestUser();
        user.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        user.setPlatform("android");
        return getTammAnalyticsClient().requestSync(RequestType.TammAlalyticsGuestUser, user.build());
    }
    /**
     * Needs a main user, because getId is not null-checked. If a JSONException occurs, the loop
     * stops and the cards added so far are still sent.
     */
    public static void tammCardImpressionAnalytics( List<IdTypePair> cardIdtype){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();

        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(user.isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        JSONArray cardsArray = new JSONArray();

        try {
            for (IdTypePair item : cardIdtype) {
                JSONObject cardObj = new JSONObject();
                cardObj.put("feed_item_id", item.getId());
                cardObj.put("content_type", item.getType());

                cardsArray.put(cardObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setKeyValue("feed_items", cardsArray);

        getTammAnalyticsClient().request(RequestType.TammCardImpressionAnalytics, request);
    }
    public static void tammCtaInteractionAnalytics(String ctaId){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();

        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        request.setKeyValue("user_uuid", user.getId());
        request.setKeyValue("platform", "android");
        String userType = "user";
        if(user.isGuest())
            userType = "guest";
        request.setKeyValue("user_type", userType);
        request.setKeyValue("cta_id", ctaId);
        getTammAnalyticsClient().request(RequestType.TammCtaInteractionAnalytics, request);
    }
    /**
     * Unlike the other analytics calls, this one tolerates a missing main user. It then sends no
     * user_uuid or user_type.
     */
    public static void tammScreenImpressionAnalytics(String pageUrl){
        APIRequest request = new APIRequest();
        MainUser user = AppSession.getInstance().getMainUser();
        request.setKeyValue("community_uuid", AppDelegate.getInstance().getCurrentCommunityId());
        if(user != null){
            request.setKeyValue("user_uuid", user.getId());
            String userType = "user";
            if(user.isGuest())
                userType = "guest";
            request.setKeyValue("user_type", userType);
        }
        request.setKeyValue("platform", "android");
        request.setKeyValue("static_page_type", pageUrl);

        getTammAnalyticsClient().request(RequestType.TammScreenImpressionAnalytics, request);
    }


    /**
     * Optional fields are set on the builder only when non-null, so absent values are left out
     * rather than sent as null. The boolean fields are always set.
     */
    public static void tammNewAnalytics(String name, String type, boolean checkExpiresAt, String packageType,
                                        boolean isgift,String amount, String rewardableType, String guestId,
                                        String startDate, String lastActiveAt, String impressionCount) {

        MainUser user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setConvertIntoUser(checkExpiresAt);
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        if(packageType != null){
            analyticsBuilder.setPackageType(packageType);
        }
        analyticsBuilder.setIsGifted(isgift);
        if(amount != null){
            analyticsBuilder.setAmount(amount);
        }
        if(rewardableType != null){
            analyticsBuilder.setRewardableType(rewardableType);
        }
        if(guestId != null){
            analyticsBuilder.setGuesId(guestId);
        }
        if(startDate != null){
            analyticsBuilder.setStartDate(startDate);
        }
        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }
        if(impressionCount != null){
            analyticsBuilder.setImpressionCount(impressionCount);
        }
        getTammAnalyticsClient().request(RequestType.TammNewAlalytics, analyticsBuilder.build());
    }

    /**
     * A null user falls back to the user manager's user. If that is also null, the request goes
     * out without user fields.
     */
    public static Response tammNewAnalyticsSessionStart(String name, String type, String startDate, String lastActiveAt, MainUser user) {

        if(user == null)
            user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());
        if(startDate != null){
            analyticsBuilder.setStartDate(startDate);
        }
        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }

        return getTammAnalyticsClient().requestSync(RequestType.TammNewSessionStart, analyticsBuilder.build());
    }

    /**
     * The session id is read into path ids before it is cleared. Reversing these steps would send
     * a null session id. It is cleared even if the request then fails.
     */
    public static Response tammNewAnalyticsSessionEnd(String name, String type, String lastActiveAt) {

        MainUser user = AppDelegate.getUserManager().getUser();
        RequestBuilder.NewTammAnalyticsBuilder analyticsBuilder = RequestBuilder.getNewTammAnalyticsBuilder();
        analyticsBuilder.setEntityName(name);
        analyticsBuilder.setEventName(type);
        analyticsBuilder.setPathIds(AppDelegate.getInstance().getTassSessionID());
        if(user != null) {
            analyticsBuilder.setUserUuid(user.getId());
            if(user.isGuest())
                analyticsBuilder.setuserType("guest");
            else
                analyticsBuilder.setuserType("user");
        }
        analyticsBuilder.setPlatform("android");
        analyticsBuilder.setCommunityUuid(AppDelegate.getInstance().getCurrentCommunityId());

        if(lastActiveAt != null){
            analyticsBuilder.setLastActiveAt(lastActiveAt);
        }
        AppDelegate.getInstance().setTassSessionID(null);
        return getTammAnalyticsClient().requestSync(RequestType.TammNewNewSessionEnd, analyticsBuilder.build());
    }

    /**
     * Returns null for guests or when there is no main user. The device id stays "Unknown" if
     * reading the UDID throws.
     */
    public static Response requestSession(){
        String udid = "Unknown";
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            MainUser user = AppDelegate.getUserManager().getUser();
            try {
                udid = AppDelegate.getUserManager().getUDID();
            }catch (Exception e){
                AndroidLogger.logException(e.getMessage());
            }
            RequestBuilder.TammSessionBuilder builder = RequestBuilder.getTammSessionBuilder();
            builder.setDeviceId(udid);
            if(user != null) {
                builder.setUserId(user.getId());
                builder.setTimeZone(AppUtils.getTimeZone());
            }
            builder.setAutherization();
            return getApiClient().requestSync(RequestType.TammAuthenticate, builder.build());
        }
        return null;
    }
    /**
     * Does nothing unless an access token with a non-blank value exists.
     */
    private static void requetObvomexClient(){
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if(token != null && !StringUtils.isBlank(token.getAccessToken())) {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setAcccessToken(token.getAccessToken());
            AppDelegate.getObvoMexApiClient().request(RequestType.GetObvoMexClient, builder.build(), TAG_GET_OBVOMEX_CLIENT);
        }
    }
    /**
     * Geocoder.getFromLocation does network I/O and blocks, so it runs on its own thread. The
     * context is held weakly, so the thread does not keep it alive, and nothing happens once it is
     * gone.
     */
    public static void requestGeocoderAsync(Location location) {
        WeakReference<Context> mContextRef = new WeakReference<Context>(AppDelegate.getInstance().getContext());
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Context context = mContextRef.get();
                    if (context != null) {
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            // Falls back to "US" when the address has no country code.
                            String country = "US";
                            if (!TextUtils.isEmpty(addressList.get(0).getCountryCode()))
                                country = addressList.get(0).getCountryCode();
                            // Puerto Rico is treated as US
                            if (country.equalsIgnoreCase("PR"))
                                country = "US";
                            addressList.get(0).getCountryName();
                            // country changed: refresh the ObvoMex client
                            if (!StringUtils.isBlank(ObvoMexAppDelegate.mDefSysCountry) && !ObvoMexAppDelegate.mDefSysCountry.equalsIgnoreCase(country))
                                RestContext.requetObvomexClient();
                            // The first resolved country is only stored. A refresh is requested
                            // only when a stored, non-blank country changes. On IOException the
                            // stored country stays unchanged.
                            ObvoMexAppDelegate.mDefSysCountry = country;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Fetches one card on a background thread and delivers the result through uiHandler. The
     * listener receives null when there is no access token.
     */
    public static void getSingleCardAsync(final String cardid,
                                          final Context context,
                                          final OnResultListener<Response> result) {
        (new Thread(new Runnable() {
            public void run() {
                final Response emptyResponse = null;
                String userAge = null;
                String userGender = null;
                String lat = null;
                String lng = null;
                Location loc = AppDelegate.getInstance().getCurrentLocation();
                if (loc != null) {
                    lat = "" + loc.getLatitude();
                    lng = "" + loc.getLongitude();
                }

                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                // Age and gender are sent only for signed-in non-guest users. Guests send null for
                // both, so shouldAddThisCard skips those rules for them.
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            org.joda.time.format.DateTimeFormatter format = DateTimeFormat.forPattern("MM/dd/yyyy");
                            DateTime dt = DateTime.parse(birthDate, format);
                            // Age is counted in whole years from the full birth date. Any parse
                            // failure is logged and leaves userAge null.
                            userAge = "" + Years.yearsBetween(dt, DateTime.now()).getYears();
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    userGender = AppSession.getInstance().getMainUser().getGender();
                    if (userGender != null) {
                        // Lowercased to match the lowercase gender values used by the card filter.
                        userGender = userGender.toLowerCase();
                    }
                }
                Response cardResponse;
                if (token != null) {
                    cardResponse = RestContext.getSingleItem(token.getAccessToken(), cardid, "VirtualReality", lat, lng, userAge, userGender, false, context);
                } else {
                    cardResponse = emptyResponse;
                }

                final Response finalResponse = cardResponse;
                // Posted through uiHandler, so the listener runs on that handler's thread rather
                // than this worker thread.
                RestContext.uiHandler.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            result.onResult(finalResponse);
                        }

                    }
                });
            }
        })).start();
    }

    /**
     * Static helpers that build API requests. The methods taking an OnResultListener run the request
     * on a new thread and hand the Response back through uiHandler. The methods returning Response run
     * the request on the caller's thread.
     */


    public static void getSingleCardMovieAsync(final String cardID,
                                               final Context context, final OnResultListener<Response> resultListener) {
        // Every call starts its own thread. Results of overlapping calls can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location location = AppDelegate.getInstance().getCurrentLocation();
                String lat = null;
                String lng = null;
                // Without a known location, lat and lng stay null and are passed on as null.
                if (location != null) {
                    // Concatenating with "" turns the double into its decimal text.
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                }


                OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                String age = null;
                String gender = null;
                // Age and gender are filled only for a signed-in, non-guest user. Otherwise both
                // stay null and are passed as null.
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    try {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // The pattern requires formatBirthDate to produce MM/dd/yyyy. Any
                            // parse failure is caught below and logged, age stays null, and the
                            // request is still made.
                            DateTime dobDate = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // Age is counted in whole years from the full birth date, so it goes
                            // up only on this year's birthday.
                            age = Years.yearsBetween(dobDate, DateTime.now()).getYears() + "";
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    gender = AppSession.getInstance().getMainUser().getGender();
                    if (gender != null) {
                        // Gender is sent in lower case. A null gender is passed as null.
                        gender = gender.toLowerCase();
                    }
                }

                // With no access token, no request is made and the listener receives null, so
                // listeners must handle a null Response.
                final Response movieResponse = oAuthAccessToken != null ?
                        getMovieDetailsSingleItem(oAuthAccessToken.getAccessToken(), "" + cardID, "1", lat, lng, age, gender, context) : null;

                // The listener runs through uiHandler, never on this worker thread.
                RestContext.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.onResult(movieResponse);
                        }
                    }
                });
            }


        }).start();
    }

    public static void resendVerifyLinkAsynk(final OnResultListener<Response> onResultListener) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = resendVerificationLink();
                if (onResultListener != null) {
                    // When no listener is given, nothing is posted to uiHandler.
                    final Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    RestContext.uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void requestSelfPublishVerifiedUSerdDetail(final String pageId, final OnResultListener<Response> onResultListener) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
                builder.setPathIds(pageId);
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.GetUserVerifiedDetails, builder.build(), "VerfiedUserDetail");
                final Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // In this method the callback is always posted, and the null check runs on
                        // the handler's thread.
                        if (onResultListener != null) {
                            onResultListener.onResult(response);
                        }
                    }
                };
                RestContext.uiHandler.post(runnable1);

            }
        };
        new Thread(runnable).start();
    }


    /**
     * No thread is started. The request runs on the caller's thread, and its Response is returned
     * directly.
     */
    public static Response getCreditCards() {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        return getApiClient().requestSync(RequestType.GetCreditCards, builder.build());
    }

    public static Response saveCreditCard(String stripeToken, boolean save) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("stripeToken", stripeToken);
        // save is sent as the string "true" or "false".
        builder.setFormKeyValue("save", save ? "true" : "false");
        return getApiClient().requestSync(RequestType.SaveCreditCard, builder.build());
    }

    /**
     * cardId is passed as the path id, not as a form field.
     */
    public static Response deleteCreditCard(String cardId) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(cardId);
        return getApiClient().requestSync(RequestType.DeleteCreditCard, builder.build());
    }

    /**
     * Runs the payment request on the caller's thread and returns its Response.
     */
    public static Response makePayment(TicketPurchaseRequest ticketPurchaseRequest, int videoShoutoutPublishTypeId) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        // sale_lock_id takes one of two shapes. For a cart purchase it is a JSON array with one
        // object per locked item. Otherwise it is the single seat id.
        if (ticketPurchaseRequest.getCartProductPurchase() != null) {

            JSONArray array = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleLockId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", saleLockId.getId());
                    jsonObject.put("is_gifted", saleLockId.isIs_gifted());
                    // Concatenating with "" turns a null gift message into the text "null" rather
                    // than omitting it.
                    jsonObject.put("gift_msg", saleLockId.getGift_msg() + "");
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            builder.setFormKeyValue("sale_lock_id", array);
            builder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            builder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());
        } else {
            builder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");
        builder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());


        builder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        builder.setFormKeyValue("id", ticketPurchaseRequest.getId());
        builder.setFormKeyValue("save", ticketPurchaseRequest.getSave());


        // These booleans are sent as the strings "true" or "false". A null gift message becomes
        // "null".
        builder.setFormKeyValue("parmanent_add", ticketPurchaseRequest.isParmanent_add() + "");
        builder.setFormKeyValue("is_gifted", ticketPurchaseRequest.isIs_gifted() + "");
        builder.setFormKeyValue("gift_msg", ticketPurchaseRequest.getGift_msg() + "");
        builder.setFormKeyValue("send_reciept", ticketPurchaseRequest.isSend_reciept() + "");

        // TextUtils.isEmpty is true for both null and "", so metadata is sent only when it has
        // content.
        if (!TextUtils.isEmpty(ticketPurchaseRequest.getSelected_Stripe_Metadata())) {
            builder.setFormKeyValue("metadata", ticketPurchaseRequest.getSelected_Stripe_Metadata());
        }

        Gson gson = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name())
                .setLast_name(ticketPurchaseRequest.getLast_name())
                .setParmanent_add(ticketPurchaseRequest.isParmanent_add() + "")
                .setIs_gifted(ticketPurchaseRequest.isIs_gifted() + "")
                .setSend_reciept(ticketPurchaseRequest.isSend_reciept() + "")
                .setGift_msg(ticketPurchaseRequest.getGift_msg() + "")
                .setEmail(ticketPurchaseRequest.getEmail())
                .setPhone(ticketPurchaseRequest.getPhone())
                .setGender(ticketPurchaseRequest.getGender())
                .setShipping_address(ticketPurchaseRequest.getShipping_address())
                .setCountry(ticketPurchaseRequest.getCountry())
                .setCity(ticketPurchaseRequest.getCity())
                .setState(ticketPurchaseRequest.getState())
                .setZip_code(ticketPurchaseRequest.getZip_code())
                .setDob(ticketPurchaseRequest.getDob());

        // The Gson output is parsed back into a JSONObject, so buyer_info goes out as a nested
        // object rather than a string. By default Gson drops fields that are null. If parsing
        // fails, the payment is still sent, without buyer_info.
        try {
            builder.setFormKeyValue("buyer_info", new JSONObject(gson.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // video_shoutout_id is set on the already built request, not through the builder. It is
        // sent only when the ID is positive, and 0 or below means no shoutout.
        final APIRequest request = builder.build();
        if (videoShoutoutPublishTypeId > 0) {
            request.setKeyValue("video_shoutout_id", videoShoutoutPublishTypeId);
        }
        return getApiClient().requestSync(RequestType.MakePayment, request);
    }


    /**
     * Runs on the caller's thread. Only the fields set below are sent, and no buyer_info is added.
     */
    public static Response makePaymentForDigitalPurchase(TicketPurchaseRequest ticketPurchaseRequest) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");

        builder.setFormKeyValue("package_idempotency_key", ticketPurchaseRequest.getPackage_idempotency_key());
        builder.setFormKeyValue("digital_idempotency_key", ticketPurchaseRequest.getDigital_idempotency_key());


        builder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        builder.setFormKeyValue("id", ticketPurchaseRequest.getId());
        builder.setFormKeyValue("save", ticketPurchaseRequest.getSave());

        // getDigitalPurchase() is dereferenced without a check, so it must be set before this
        // call.
        builder.setFormKeyValue("purchase_id", ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id());

        // Cost is concatenated into text, so a numeric cost is sent as its decimal string.
        builder.setFormKeyValue("amount", ticketPurchaseRequest.getDigitalPurchase().getCost() + "");
        builder.setFormKeyValue("discount_code", ticketPurchaseRequest.getDiscount_code());
        builder.setFormKeyValue("auto_renew", ticketPurchaseRequest.is_auto_renew());
        builder.setFormKeyValue("trial", ticketPurchaseRequest.isTrial());
        builder.setFormKeyValue("package_id", ticketPurchaseRequest.getPackage_id());
        builder.setFormKeyValue("package_type", ticketPurchaseRequest.getPackage_type());
        builder.setFormKeyValue("original_amount", ticketPurchaseRequest.getDigitalPurchase().getMrp_cost());
        builder.setFormKeyValue("discount_code", ticketPurchaseRequest.getDigitalPurchase().getDiscount_code());

        if (!TextUtils.isEmpty(ticketPurchaseRequest.getSelected_Stripe_Metadata())) {
            // The digital purchase endpoint receives the metadata under stripe_metadata, not
            // metadata.
            builder.setFormKeyValue("stripe_metadata", ticketPurchaseRequest.getSelected_Stripe_Metadata());
        }

        Gson gson = new Gson();

        final APIRequest request = builder.build();
        return getApiClient().requestSync(RequestType.DigitalPurchase, request);
    }

    /**
     * The form is filled on the caller's thread, and only the network call and build() run on the
     * new thread.
     */
    public static void makePaymentForDonation(DonationPaymentRequest paymentRequest, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("screen_type", "2");
        builder.setFormKeyValue("device_type", "android");
        builder.setFormKeyValue("id", paymentRequest.getId());
        builder.setFormKeyValue("amount", paymentRequest.getAmount());
        builder.setFormKeyValue("country_code", paymentRequest.getCountry_code());
        builder.setFormKeyValue("donation_idempotency_key", paymentRequest.getDonation_idempotency_key());
        builder.setFormKeyValue("donation_lock_id", paymentRequest.getDonation_lock_id());
        builder.setFormKeyValue("feed_id", paymentRequest.getFeed_id());
        builder.setFormKeyValue("id", paymentRequest.getId());
        builder.setFormKeyValue("language_code", paymentRequest.getLanguage_code());
        builder.setFormKeyValue("payment_platform", paymentRequest.getPayment_platform());

        // Metadata is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(paymentRequest.getMetadata()))
            builder.setFormKeyValue("metadata", paymentRequest.getMetadata());
        Gson gson = new Gson();

        try {
            // Same as the ticket payment: buyer_info is sent as a nested object, null fields are
            // left out by Gson, and the payment is still sent if parsing fails.
            builder.setFormKeyValue("buyer_info", new JSONObject(gson.toJson(paymentRequest.getBuyer_info())));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // build() runs here on the worker thread, after every form field above has been
                // set.
                final Response response = getApiClient().requestSync(RequestType.MakeDonationPayment, builder.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("RestContexzt", " " + new Gson().toJson(response));
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    //MessageBoardThreads
    public static void CreateThreadApi(ThreadListRequest threadListRequest, String topicSlug, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setFormKeyValue("topic_slug", topicSlug);

        Gson gson = new Gson();
        try {
            // The thread object is sent as a nested JSON object. If parsing fails, the request is
            // sent without it.
            builder.setFormKeyValue("messageboard_thread", new JSONObject(gson.toJson(threadListRequest.getMessageboardThread())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CreateThread, builder.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void editThreadApi(EditListRequest editListRequest, String topicSlug, final OnResultListener<Response> onResultListener) {

        // A bare APIRequest is used here instead of RequestBuilder. topicSlug becomes the path id,
        // and the thread goes in as a key value.
        final APIRequest builder1 = new APIRequest();
        builder1.setPathIds(topicSlug);

        Gson gson = new Gson();
        try {
            // If the thread object cannot be parsed, the edit is sent without messageboard_thread.
            builder1.setKeyValue("messageboard_thread", new JSONObject(gson.toJson(editListRequest.getMessageboardThread())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.EditThread, builder1);
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }

            }
        };
        new Thread(runnable).start();
    }

    public static void ThreadListApi(String topicSlug, String searchText, Integer Page, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topicSlug);
        // String.valueOf on an Integer never returns null, so requireNonNull cannot throw here. A
        // null Page is sent as the text "null".
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));
        // search_text is always present, and it is sent empty when no search text is given.
        if (searchText == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchText);
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void FilterThreadListApi(String topicSlug, String searchText, Integer page, String author, String lastUpdated, String threadType, String bookmarked, String sortType, String sortTypeOrder, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topicSlug);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(page)));
        if (searchText == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchText);
        }
        // Each optional filter is sent only when it is non-null and non-empty, so an empty string
        // means no filter on that field.
        if (author != null && !author.isEmpty()) {
            req.setQueryParameter("author", author);
        }
        if (lastUpdated != null && !lastUpdated.isEmpty()) {
            req.setQueryParameter("last_updated", lastUpdated);
        }
        if (threadType != null && !threadType.isEmpty()) {
            req.setQueryParameter("thread_type", threadType);
        }
        if (bookmarked != null && !bookmarked.isEmpty()) {
            req.setQueryParameter("bookmarked", bookmarked);
        }
        if (sortType != null && !sortType.isEmpty()) {
            // sortType is sent as sort_by and sortTypeOrder as sort_by_order.
            req.setQueryParameter("sort_by", sortType);
        }
        if (sortTypeOrder != null && !sortTypeOrder.isEmpty()) {
            req.setQueryParameter("sort_by_order", sortTypeOrder);
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Thread Detail Api Call
    public static void ThreadDetailApi(String id, String query, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        // Only query becomes the path id of the request.
        apiRequest.setPathIds(query);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreadDetail, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Thread List Filter Search
    public static void ThreadListFilterApi(String topic_slug, String searchString, Integer Page, String searchText, String author, String last_Updated, String thread_type, boolean bookmarked, String sort_by, String sort_by_order, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder req = RequestBuilder.getBuilder();
        req.setQueryParameter("topic_slug", topic_slug);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));
        // Every filter is always sent here, unlike in FilterThreadListApi. A null String argument
        // is sent as the text "null", and bookmarked is sent as "true" or "false".
        req.setQueryParameter("search_text", Objects.requireNonNull(String.valueOf(searchText)));
        req.setQueryParameter("author", Objects.requireNonNull(String.valueOf(author)));
        req.setQueryParameter("last_updated", Objects.requireNonNull(String.valueOf(last_Updated)));
        req.setQueryParameter("thread_type", Objects.requireNonNull(String.valueOf(thread_type)));
        req.setQueryParameter("bookmarked", Objects.requireNonNull(String.valueOf(bookmarked)));
        req.setQueryParameter("sort_by", Objects.requireNonNull(String.valueOf(sort_by)));
        req.setQueryParameter("sort_by_order", Objects.requireNonNull(String.valueOf(sort_by_order)));

        // This second search_text comes from searchString, not from searchText. A null
        // searchString is sent as an empty value.
        if (searchString == null) {
            req.setQueryParameter("search_text", "");
        } else {
            req.setQueryParameter("search_text", searchString);
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    //Get User Api
    public static void UsersListApi(String search_string, final OnResultListener<Response> onResultListener) {

        final APIRequest.Builder req = RequestBuilder.getBuilder();
        // search_string is passed as given, with no null or empty handling.
        req.setQueryParameter("search_string", search_string);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetUsers, req.build());
                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void ProfileThreadListApi(String query, Integer Page, final OnResultListener<Response> onResultListener) {
        final APIRequest.Builder req = RequestBuilder.getBuilder();
        // Threads are filtered by author only, using query as the author value.
        req.setQueryParameter("author", query);
        req.setQueryParameter("page", Objects.requireNonNull(String.valueOf(Page)));

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetThreads, req.build());

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }

        };
        new Thread(runnable).start();
    }


    public static void postPollVoteDetail(String id, Integer query, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(id);
        // A null poll option id is sent as the text "null".
        apiRequest.setQueryParameter("poll_option_id", String.valueOf(query));

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetPollVoteDetail, apiRequest, TAG);

                response.isSuccess();

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void ThreadLikeApi(String query, String liked, String reactionType, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        apiRequest.setPathIds(query);
        // liked and reactionType are sent as given, with no null handling.
        apiRequest.setQueryParameter("liked", liked);
        apiRequest.setQueryParameter("reaction_type", reactionType);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.LikesApi, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    public static void fetchParentComment(String uuid, final OnResultListener<Response> onResultListener) {
        final APIRequest apiRequest = new APIRequest();
        // uuid is sent as a query parameter, not as a path id.
        apiRequest.setQueryParameter("uuid", uuid);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.FetchParentComment, apiRequest, TAG);

                if (onResultListener != null) {
                    Runnable runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            onResultListener.onResult(response);
                        }
                    };
                    uiHandler.post(runnable1);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Static wrappers around the API clients. Methods taking an OnResultListener start a new thread
     * per call and deliver the response on the main thread. Methods returning Response run on the
     * caller's thread.
     */




    public static void CommentLikeApi(String threadId, final String comment_id, final String liked, String reaction_type, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        // Path ids are positional: thread id first, then comment id.
        request.setPathIds(threadId, comment_id);
        request.setQueryParameter("liked", liked);
        request.setQueryParameter("reaction_type", reaction_type);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentLikeApi, request, TAG);
                // A null listener does not stop the request; it is still sent and its result is
                // discarded.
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


    public static void commentReportApi(String threadId, final String comment_id, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId, comment_id);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentReportApi, request, TAG);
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


    public static void deleteCommentApi(String threadId, final String comment_id, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId, comment_id);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.CommentDeleteApi, request, TAG);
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

    public static void ShareCountApi(String threadId, final OnResultListener<Response> resultListener) {
        final APIRequest request = new APIRequest();

        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetShareCount, request, TAG);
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

    public static void deleteThreadApi(String communityId, String threadId, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();

        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.DeleteThreads, request, TAG);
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

    public static void reportThread(String threadId, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.ReportThread, request, TAG);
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

    public static void bookmarkThread(String communityId, String threadId, String bookmark, final OnResultListener<Response> resultListener) {


        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);
        request.setQueryParameter("bookmark", bookmark);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.BookmarkThread, request, TAG);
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

    public static void bookmarkList(Integer page, final OnResultListener<Response> resultListener) {


        final APIRequest request = new APIRequest();
        // The bookmark list is always requested with bookmarked fixed to "true"; only the page
        // varies.
        request.setQueryParameter("bookmarked", "true");
        // String.valueOf turns a null page into the text "null". The same applies to
        // getCommentList.
        request.setQueryParameter("page", String.valueOf(page));


        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetBookmarkList, request, TAG);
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

    public static void getCommentList(String threadId, Integer page, String sort_order, final OnResultListener<Response> resultListener) {

        final APIRequest request = new APIRequest();
        request.setPathIds(threadId);
        request.setQueryParameter("page", String.valueOf(page));
        request.setQueryParameter("sort_order", sort_order);

        new Thread(new Runnable() {
            public void run() {
                final Response response = getApiClient().requestSync(RequestType.GetCommentList, request, TAG);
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


    //Ticket Requests
    public static Response makePaymentForShopify(TicketPurchaseRequest ticketPurchaseRequest, int videoShoutoutId) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        // With a cart, sale_lock_id is a JSON array with one object per sale lock, plus cart
        // totals. Without a cart, it is the single seat id and no totals are sent. The sale lock
        // list must be non-null; an empty list sends an empty array.
        if (ticketPurchaseRequest.getCartProductPurchase() != null) {
            JSONArray saleLockArray = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();

                // If a put fails, the partly filled object is not added, so that sale lock is
                // dropped while the rest of the request still goes out.
                try {
                    jsonObject.put("id", saleId.getId());
                    jsonObject.put("is_gifted", saleId.isIs_gifted());
                    // String concatenation turns a null gift message into the text "null" rather
                    // than leaving the key out.
                    jsonObject.put("gift_msg", "" + saleId.getGift_msg());
                    saleLockArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            apiRequestBuilder.setFormKeyValue("sale_lock_id", saleLockArray);
            apiRequestBuilder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            apiRequestBuilder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());

        } else {
            apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }

        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());
        apiRequestBuilder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        apiRequestBuilder.setFormKeyValue("id", ticketPurchaseRequest.getId());

        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        // If the Gson output cannot be parsed back into a JSONObject, buyer_info is left out and
        // the payment request is still sent.
        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {

            // Reads the shared ShopifyDraftCreated state at call time, so it must already hold the
            // draft order for this purchase. Billing comes from that singleton, while buyer_info
            // comes from ticketPurchaseRequest, so the two can differ.
            if (ShopifyDraftCreated.getInstance().getShopifyOrdersResponse() != null) {
                // same_shipping_address is set to false before the draft order id is read. If
                // anything below throws, the catch keeps the request going with false but without
                // shopify_order_id or billing_address_attributes.
                apiRequestBuilder.setFormKeyValue("same_shipping_address", false);

                apiRequestBuilder.setFormKeyValue("shopify_order_id", String.valueOf(ShopifyDraftCreated.getInstance().getShopifyOrdersResponse().getDraft_order().getId()));

                JSONObject billingJsonObject = new JSONObject();

                billingJsonObject.put("first_name", ShopifyDraftCreated.getInstance().first_name);
                billingJsonObject.put("last_name", ShopifyDraftCreated.getInstance().last_name);
                billingJsonObject.put("address", ShopifyDraftCreated.getInstance().shipping_address);
                billingJsonObject.put("city", ShopifyDraftCreated.getInstance().city);
                billingJsonObject.put("zip_code", ShopifyDraftCreated.getInstance().zip_code);
                billingJsonObject.put("country", ShopifyDraftCreated.getInstance().country);
                billingJsonObject.put("state", ShopifyDraftCreated.getInstance().state);

                apiRequestBuilder.setFormKeyValue("billing_address_attributes", billingJsonObject);

            } else {
                apiRequestBuilder.setFormKeyValue("same_shipping_address", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // video_shoutout_id is added to the built request with setKeyValue, not as a form field.
        // It is sent only when the id is above zero, so 0 or a negative value leaves it out.
        APIRequest apiRequest = apiRequestBuilder.build();
        if (videoShoutoutId > 0)
            apiRequest.setKeyValue("video_shoutout_id", videoShoutoutId);

        return getApiClient().requestSync(RequestType.MakePayment, apiRequest);
    }


    /**
     * Same sale lock layout as the payment call, but each entry carries VIP discount fields
     * instead of gift fields. Buyer info also includes email, phone and gender.
     */
    public static Response getShopifyShippingAddress(TicketPurchaseRequest ticketPurchaseRequest) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        if (ticketPurchaseRequest.getCartProductPurchase() != null) {
            JSONArray saleLockArray = new JSONArray();
            for (int i = 0; i < ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().size(); i++) {
                SaleLockId saleId = ticketPurchaseRequest.getCartProductPurchase().getSale_lock_id().get(i);
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("id", saleId.getId());
                    jsonObject.put("vip_discount_available", saleId.isVip_discount_available());
                    jsonObject.put("discount_percentage", "" + saleId.getDiscount_percentage());
                    saleLockArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            apiRequestBuilder.setFormKeyValue("sale_lock_id", saleLockArray);
            apiRequestBuilder.setFormKeyValue("total_price", ticketPurchaseRequest.getCartProductPurchase().getTotal_price());
            apiRequestBuilder.setFormKeyValue("total_quantity", ticketPurchaseRequest.getCartProductPurchase().getTotal_quantity());
        } else {
            apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        }



        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("idempotency_key", ticketPurchaseRequest.getIdempotency_key());
        // These top-level discount fields come from the ShopifyDraftCreated singleton, not from
        // ticketPurchaseRequest. Whatever it holds at call time is sent.
        apiRequestBuilder.setFormKeyValue("vip_discount_available", ShopifyDraftCreated.getInstance().isVip_discount_available());
        apiRequestBuilder.setFormKeyValue("discount_percentage", String.valueOf(ShopifyDraftCreated.getInstance().getDiscount_percentage()));

        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setEmail(ticketPurchaseRequest.getEmail()).
                setPhone(ticketPurchaseRequest.getPhone()).
                setGender(ticketPurchaseRequest.getGender()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getApiClient().requestSync(RequestType.ShopifyOrders, apiRequestBuilder.build());
    }

    /**
     * Always sends the single seat id, even if a cart is attached. It sends no idempotency_key, id
     * or totals. The boolean flags are sent as "true"/"false" strings both at top level and again
     * inside buyer_info.
     */
    public static Response makePaymentForZeroPrice(TicketPurchaseRequest ticketPurchaseRequest) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();
        apiRequestBuilder.setFormKeyValue("sale_lock_id", ticketPurchaseRequest.getSeat_id());
        apiRequestBuilder.setFormKeyValue("screen_type", "2");
        apiRequestBuilder.setFormKeyValue("device_type", "android");
        apiRequestBuilder.setFormKeyValue("stripeToken", ticketPurchaseRequest.getStripeToken());
        apiRequestBuilder.setFormKeyValue("save", ticketPurchaseRequest.getSave());
        apiRequestBuilder.setFormKeyValue("parmanent_add", "" + ticketPurchaseRequest.isParmanent_add());
        apiRequestBuilder.setFormKeyValue("is_gifted", "" + ticketPurchaseRequest.isIs_gifted());
        apiRequestBuilder.setFormKeyValue("gift_msg", "" + ticketPurchaseRequest.getGift_msg());
        apiRequestBuilder.setFormKeyValue("send_reciept", "" + ticketPurchaseRequest.isSend_reciept());


        Gson gs = new Gson();
        TicketBuyerInfo ticketBuyerInfo = new TicketBuyerInfo();
        ticketBuyerInfo.setFirst_name(ticketPurchaseRequest.getFirst_name()).
                setLast_name(ticketPurchaseRequest.getLast_name()).
                setParmanent_add("" + ticketPurchaseRequest.isParmanent_add()).
                setIs_gifted("" + ticketPurchaseRequest.isIs_gifted()).
                setSend_reciept("" + ticketPurchaseRequest.isSend_reciept()).
                setGift_msg("" + ticketPurchaseRequest.getGift_msg()).
                setEmail(ticketPurchaseRequest.getEmail()).
                setPhone(ticketPurchaseRequest.getPhone()).
                setGender(ticketPurchaseRequest.getGender()).
                setShipping_address(ticketPurchaseRequest.getShipping_address()).
                setCountry(ticketPurchaseRequest.getCountry()).
                setCity(ticketPurchaseRequest.getCity()).
                setState(ticketPurchaseRequest.getState()).
                setZip_code(ticketPurchaseRequest.getZip_code()).
                setDob(ticketPurchaseRequest.getDob());

        try {
            apiRequestBuilder.setFormKeyValue("buyer_info", new JSONObject(gs.toJson(ticketBuyerInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getApiClient().requestSync(RequestType.MakePayment, apiRequestBuilder.build());
    }

    public static Response unBlockSeats(String seat_id) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();

        apiRequestBuilder.setPathIds(seat_id);

        return getApiClient().requestSync(RequestType.UnBlockSeats, apiRequestBuilder.build());
    }

    public static Response unBlockCarMerchandise(List<String> cartProductPurchase) {

        RequestBuilder.UnBlockMerchandiseCartBuilder unBlockMerchandiseCartBuilder = RequestBuilder.getUnBlockMerchandiseCartBuilder();
        unBlockMerchandiseCartBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        unBlockMerchandiseCartBuilder.setPurchases(cartProductPurchase);

        return AppDelegate.getAPIClient().
                requestSync(RequestType.BlockMerchandiseCart, unBlockMerchandiseCartBuilder.build());
    }

    /**
     * Releases the listed cart purchases for the current community using the
     * UnBlockCartMerchandise request type.
     */
    public static Response unBlockCarMerchandiseCart(List<String> cartProductPurchase) {

        RequestBuilder.UnBlockMerchandiseCartBuilder unBlockMerchandiseCartBuilder = RequestBuilder.getUnBlockMerchandiseCartBuilder();
        unBlockMerchandiseCartBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        unBlockMerchandiseCartBuilder.setPurchases(cartProductPurchase);

        return AppDelegate.getAPIClient().
                requestSync(RequestType.UnBlockCartMerchandise, unBlockMerchandiseCartBuilder.build());
    }

    /**
     * Sends this device's UDID and the current community id along with the sale lock id as path id
     * and the shipping handle.
     */
    public static Response alignShippingLine(String sale_lock_id, String handle) {
        RequestBuilder.AlignShippingLineBuilder alignShippingLineBuilder = RequestBuilder.getShippingLineBuilder();
        alignShippingLineBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
        alignShippingLineBuilder.setCommunityId(AppDelegate.getInstance().getCurrentCommunityId());
        alignShippingLineBuilder.setPathIds(sale_lock_id);
        alignShippingLineBuilder.setHandle(handle);

        return getApiClient().requestSync(RequestType.UpdateShippingLine, alignShippingLineBuilder.build());
    }

    public static Response unBlockMerchandise(String seat_id) {
        APIRequest.Builder apiRequestBuilder = RequestBuilder.getBuilder();
        apiRequestBuilder.setPathIds(seat_id);

        return getApiClient().requestSync(RequestType.UnMerchandise, apiRequestBuilder.build());
    }

    private static Response resendVerificationLink() {
        RequestBuilder.PageBuilder verifyEmailBuilder = RequestBuilder.getPageBuilder();
        return getApiClient().requestSync(RequestType.ResendVerifyLink, verifyEmailBuilder.build());
    }

    /**
     * Runs updateUserEmail on a new thread and hands the response to the listener on the main
     * thread.
     */
    public static void updateEmailAsynk(final String userEmail, final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = updateUserEmail(userEmail);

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
     * Runs deleteUserAccount on a new thread and hands the response to the listener on the main
     * thread.
     */
    public static void deleteAccountAsynk(final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = deleteUserAccount();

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

    private static Response updateUserEmail(String userEmail) {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        userBuilder.setEmail(userEmail);
        return getApiClient().requestSync(RequestType.UpdateUserEmail, userBuilder.build());
    }



    /**
     * Needs a signed-in user, since getUser() is dereferenced on the worker thread. It uses
     * Constants.DEFAULT_COMMUNITY_ID rather than the current community.
     */
    private static Response deleteUserAccount() {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        userBuilder.setPathIds(AppDelegate.getUserManager().getUser().getId());
        userBuilder.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);

        return getApiClient().requestSync(RequestType.DeleteUserAccount, userBuilder.build());
    }


    /**
     * Returns null without sending anything when there is no access token or it is blank, so
     * callers must check for null.
     */
    public static Response GetDealDetail(String deal_id) {
        Response response = null;
        OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
        if (oAuthAccessToken != null && !StringUtils.isBlank(oAuthAccessToken.getAccessToken())) {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setAcccessToken(oAuthAccessToken.getAccessToken());
            builder.setPathIds(deal_id);

            response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetDealDetail, builder.build());

        }
        return response;
    }


    /**
     * The redeem call runs on a new thread, and its response is posted to the listener on the main
     * thread.
     */
    public static void requestRedeemDealAsynk(final String card_id, final String retailerCode, final double coins,
                                              final OnResultListener<Response> listener) {


        new Thread(new Runnable() {
            public void run() {
                final Response response = requestRedeemDeal(card_id, retailerCode, coins);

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
     * With CloudFlare enabled, the optimised request type is used and the ObvoMex community id is
     * added as a path id. Otherwise no path id is set. fetchAds and fetchProgrammaticAdsSettings
     * follow the same rule.
     */
    public static Response fetchAdsSettings(String accessToken) {
        RequestBuilder.AdSettingBuilder adSettingBuilder = RequestBuilder.getAdsSettingBuilder();
        adSettingBuilder.setAcccessToken(accessToken);
        RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetAdSettingOptimised;
            adSettingBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetAdSetting;
        }
        return AppDelegate.getObvoMexApiClient().requestSync(requestType, adSettingBuilder.build());
    }

    public static void fetchProgrammaticAdsSettings(String accessToken, final OnResultListener<Response> listener) {
        RequestBuilder.AdSettingBuilder adSettingBuilder = RequestBuilder.getAdsSettingBuilder();
        adSettingBuilder.setAcccessToken(accessToken);
        final RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetProgrammaticAdSettingOptimised;
            adSettingBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetProgrammaticAdSetting;
        }
        // Unlike the other async helpers, this one starts no thread. The request runs on the
        // caller's thread and only the listener call is posted to the main thread. The null check
        // sits inside the posted runnable, so a post happens even with no listener.
        final Response response = AppDelegate.getObvoMexApiClient().requestSync(requestType, adSettingBuilder.build());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
    }

    public static Response fetchAds(String accessToken, String pageNumber) {
        RequestBuilder.AdsRequestBuilder adsRequestBuilder = RequestBuilder.getAdsRequestBuilder();
        adsRequestBuilder.setAcccessToken(accessToken);
        adsRequestBuilder.setPageNumber(pageNumber);
        RequestType requestType;
        if (AppDelegate.getInstance().doUseCloudFlare()) {
            requestType = RequestType.GetAdsOptimised;
            adsRequestBuilder.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
        } else {
            requestType = RequestType.GetAds;
        }
        return AppDelegate.getObvoMexApiClient().requestSync(requestType, adsRequestBuilder.build());
    }

    public static Response postFeedAdsAnalytics(ArrayList<String> feedAdsAnalyticsIdList, String eventType) {
        // Only a missing token object skips the request and returns null. A token object with a
        // blank access token string still sends.
        OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
        Response response = null;
        if (oAuthAccessToken == null) return response;
        RequestBuilder.AdsAnalyticsBuilder adsAnalyticsBuilder = RequestBuilder.getAdsAnalyticsBuilder();
        adsAnalyticsBuilder.setAcccessToken(oAuthAccessToken.getAccessToken());
        adsAnalyticsBuilder.setIds(feedAdsAnalyticsIdList);
        adsAnalyticsBuilder.setEventType(eventType);
        adsAnalyticsBuilder.setPlatform("android");
        response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.FeedAdsAnalytics, adsAnalyticsBuilder.build());
        return response;
    }

    /**
     * Static helpers that build API requests and run them. Async variants run the request off the
     * calling thread and hand the result back either through uiHandler or through
     * AsyncTask.onPostExecute, which runs on the main thread.
     */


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
                return updateStatusOfVideoChat(token, postUUID, videoWidth, videoHeight);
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
                gender = user.getGender();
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
                return RestContext.getApiClient().requestSync(RequestType.GetCreditCards, builder.build());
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
                return getApiClient().requestSync(RequestType.GetLikeUsers, request, TAG);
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
                return AppDelegate.getAPIClient().requestSync(RequestType.GetPlacesSuggestion, request, TAG);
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
                return AppDelegate.getAPIClient().requestSync(RequestType.FollowUser, request, TAG);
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
                return AppDelegate.getAPIClient().requestSync(RequestType.UnfollowUser, request, TAG);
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
     * A class to tackle Rest operations
     */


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
                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetStoreData, apiRequest, TAG);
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
                            productStocksHashMap.put(String.valueOf(outOfStockItemStatus.getProduct_id()), outOfStockItemStatus.isOut_of_stock());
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
                        if (!productStocksHashMap.containsKey(String.valueOf(cardObject.getContent().get_id()))) {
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
                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetScheduleBuilders, apiRequest, TAG);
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

    /**
     * Static helpers for the REST calls. Each async variant runs its request on
     * AsyncTask.THREAD_POOL_EXECUTOR, so several calls can run at once, and hands the Response to the
     * listener in onPostExecute on the main thread. A null listener is skipped, so the request still
     * runs but its result is dropped.
     */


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
                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpUrl, request, TAG);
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

        return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpUrl, builder.build(), TAG);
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

                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetRtmpState, request, TAG);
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

                return AppDelegate.getObvoMexApiClient().requestSync(RequestType.ClearRtmpState, request, TAG);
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
