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

/**
 * Static entry points for building API requests. Methods without a return value hand the builder
 * to request() and give the caller nothing back. Methods that return a Response call requestSync
 * directly. The ACTION_ strings are intent action names, and the KEY_ strings are bundle and query
 * keys.
 */
public class RestContext {
    public static final String TAG = "RestContext";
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

}
