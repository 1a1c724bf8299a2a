package com.obvomex.ObvoMex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;

/**
 * Opens the app's screens.
 */
public class ApplicationPager {

    private ApplicationPager() {
    }

    /**
     * Opens the audio player on the user's downloaded songs; isOffline when the app has no
     * network, so the player plays only what is on the device.
     */
    public static void openAdvancedAudioPlayerWithDownloads(Activity activity, boolean isOffline) {
        Intent intent = new Intent(activity, AdvanceAudioPlayerActivity.class);
        intent.putExtra("open_downloads", true);
        intent.putExtra("is_offline", isOffline);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_screen_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /** The audio player on the app's current playlist. */
    public static void openAdvancedAudioPlayer(Activity activity) {
        start(activity, new Intent(activity, AdvanceAudioPlayerActivity.class));
    }

    /** The audio player on one song card (its bundle), which it plays. */
    public static void openAdvancedAudioPlayer(Activity activity, android.os.Bundle card) {
        openAudioPlayer(activity, "CARD", card);
    }

    public static void openAdvancedAudioPlayerWithAlbum(Activity activity, com.obvomex.ObvoMex.api.model.response.Album album) {
        openAudioPlayer(activity, "ALBUM", album.toBundle());
    }

    public static void openAdvancedAudioPlayerWithPlaylist(Activity activity, com.obvomex.ObvoMex.api.model.response.Playlist playlist) {
        openAudioPlayer(activity, "PLAYLIST", playlist.toBundle());
    }

    /** type is the player screen's AudioPlayerFragment.screen_type name. */
    private static void openAudioPlayer(Activity activity, String type, android.os.Bundle item) {
        Intent intent = new Intent(activity, AdvanceAudioPlayerActivity.class);
        intent.putExtra("aap_screen_type", type);
        intent.putExtra("aap_item", item);
        start(activity, intent);
    }

    /** Who liked the item (its discussion id), a tab per reaction the item got. */
    public static void openLikeDetailScreen(android.content.Context context, String groupId,
                                            com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency likeFrequency, boolean isFromMessage) {
        java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.obvomex.LikeCountModel> counts = new java.util.ArrayList<>();
        if (likeFrequency != null) {
            for (com.obvomex.ObvoMex.enums.LikeType type : com.obvomex.ObvoMex.enums.LikeType.values()) {
                int count = likeFrequency.getCount(type.getTypeName());
                if (count > 0) counts.add(new com.obvomex.ObvoMex.api.model.response.obvomex.LikeCountModel(type, count));
            }
        }
        Intent intent = new Intent(context, LikeDetailActivity.class);
        intent.putExtra("group_key", groupId);
        intent.putParcelableArrayListExtra("like_count_model_list", counts);
        intent.putExtra("is_from_message", isFromMessage);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_screen_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A user's forum groups: the groups of the profile, whether it is the signed-in user's own, and
     * the name its title shows otherwise.
     */
    public static void openUserGroupActivity(Activity activity, java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> groups,
                                             boolean isMainUserProfile, String displayName) {
        Intent intent = new Intent(activity, com.obvomex.ObvoMex.ui.activity.UserGroupActivity.class);
        intent.putParcelableArrayListExtra("extra_group_list", groups);
        intent.putExtra("extra_is_main_user_profile", isMainUserProfile);
        intent.putExtra("extra_display_name", displayName);
        start(activity, intent);
    }

    /** The message-board threads the user (by name) has started. */
    public static void openUserThreadActivity(Activity activity, String username) {
        Intent intent = new Intent(activity, com.obvomex.ObvoMex.ui.activity.MsgBoard.ProfileThreadActivity.class);
        intent.putExtra("username", username);
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_screen_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /** Which chat the chat screen (DiscussionActivity) shows (EXTRA_CHAT_SCREEN). */
    public static final String EXTRA_CHAT_SCREEN = "chat_screen";
    public static final String CHAT_CARD_UI = "card_ui";
    public static final String CHAT_NEW_LAYOUT = "new_layout";
    public static final String CHAT_CONVERSATION = "conversation";

    /** A group's chat with its card above (the bundle: "group", "newsfeeditem", "status", "stream_url"). */
    public static void openDiscussionChat(Activity activity, android.os.Bundle args) {
        openDiscussionChatWithCardUi(activity, args);
    }

    public static void openDiscussionChatWithCardUi(Activity activity, android.os.Bundle args) {
        openChat(activity, CHAT_CARD_UI, args);
    }

    /** An article's chat, the article's details above it. */
    public static void openDiscussionChatWithCardUiNewLayout(Activity activity, android.os.Bundle args) {
        openChat(activity, CHAT_NEW_LAYOUT, args);
    }

    /** A forum post's chat, the post above it. */
    public static void openDiscussionChatOnlyWithCardUi(Activity activity, com.obvomex.ObvoMex.api.model.response.Group group) {
        android.os.Bundle args = new android.os.Bundle();
        args.putBundle("group", group.toBundle());
        openDiscussionChatWithCardUi(activity, args);
    }

    public static void openDiscussionChatOnly(Activity activity, com.obvomex.ObvoMex.api.model.response.Group group) {
        openDiscussionChatOnlyWithCardUi(activity, group);
    }

    /** The direct messages with a user (the user's bundle); conversationId is that user's id. */
    public static void openConversationChat(Activity activity, android.os.Bundle user, String conversationId) {
        android.os.Bundle args = new android.os.Bundle(user);
        args.putString("conversation_id", conversationId);
        openChat(activity, CHAT_CONVERSATION, args);
    }

    private static void openChat(Activity activity, String screen, android.os.Bundle args) {
        start(activity, new Intent(activity, com.obvomex.ObvoMex.ui.activity.DiscussionActivity.class).putExtras(args).putExtra(EXTRA_CHAT_SCREEN, screen));
    }

    /** My Activity (MyActivity, TAB_NAME) on the tab with this title, or on its first tab. */
    public static void openMyActivityWithDesiredTab(android.content.Context context, String tabName) {
        Intent intent = new Intent(context, com.obvomex.ObvoMex.ui.activity.MyActivity.class).putExtra("TAB_NAME", tabName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_screen_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An outside page (an alternate purchase page) in the app's browser, or in the phone's when
     * openInBrowser; restricted to the page's site when restricted; extras carry custom headers.
     */
    public static void openInternalWebView(Activity activity, String url, boolean restricted, android.os.Bundle extras,
                                           boolean enableRelativeHandling, boolean openInBrowser) {
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(activity, restricted, url, !openInBrowser, enableRelativeHandling, extras);
    }

    /** The in-app web page's (WebViewActivity's) fragment for a whole card, by its tag. */
    private static final String WEB_VIEW_WITH_CARD_TAG = "WebViewFragmentWithCardUI";

    /**
     * A user's profile: the user's bundle (a GuestUser's toBundle), or the signed-in user's own
     * profile when null.
     */
    public static void openProfile(android.content.Context context, android.os.Bundle user) {
        Intent intent = new Intent(context, com.obvomex.ObvoMex.ui.activity.ProfileActivity.class);
        intent.putExtras(user != null ? user : new android.os.Bundle());
        startFrom(context, intent);
    }

    /** The profile of the user with this username (a mention, a portfolio's owner). */
    public static void openUserProfile(android.content.Context context, String username) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("username", username);
        openProfile(context, args);
    }

    /** The user search of the profile screen. */
    public static void openSearchActivity(Activity activity) {
        start(activity, new Intent(activity, com.obvomex.ObvoMex.ui.activity.ProfileActivity.class).setAction(com.obvomex.ObvoMex.ui.activity.ProfileActivity.ACTION_SHOW_USER_SEARCH));
    }

    /** A card's internal content (HTML) in the in-app web page, titled with the card's title. */
    public static void openWebView(Activity activity, String internalContent, String cardType, String title) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("internal_content", internalContent);
        args.putString("card_type", cardType);
        args.putString("extra_page_title", title);
        start(activity, new Intent(activity, com.obvomex.ObvoMex.ui.activity.WebViewActivity.class).putExtra("extra_bundle", args));
    }

    /** A whole card (its bundle under "newsfeeditem") in the in-app web page. */
    public static void openWebViewWithCard(Activity activity, android.os.Bundle args) {
        start(activity, new Intent(activity, com.obvomex.ObvoMex.ui.activity.WebViewActivity.class)
                .putExtra("tag", WEB_VIEW_WITH_CARD_TAG).putExtra("extra_bundle", args));
    }

    /**
     * An article card: its link (in the app's browser unless the card opens it outside), else its
     * internal content with the card.
     */
    public static void openArticle(Activity activity, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent content = item.getContent();
        if (content != null && !com.obvomex.ObvoMex.utils.StringUtils.isBlank(content.getUrl())) {
            com.obvomex.ObvoMex.utils.AppUtils.openUrl(activity, content.isUse_restricted_internal_browser(), content.getUrl(),
                    !content.isOpen_externally_on_android(), true, null);
        } else {
            android.os.Bundle args = new android.os.Bundle();
            args.putBundle("newsfeeditem", item.toBundle());
            openWebViewWithCard(activity, args);
        }
    }

    /** A link in the phone's browser (extras: custom headers). */
    public static void openLink(android.content.Context context, String url, android.os.Bundle extras) {
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(context, url, false, false, extras);
    }

    /** The community's forum groups, to join or leave (the held list, or loaded as the group drawers load it). */
    public static void openGroupActivity(Activity activity) {
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.response.Response response = com.obvomex.ObvoMex.data.RestContext.getAllForumGroups();
            java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> groups = new java.util.ArrayList<>();
            if (response instanceof com.obvomex.ObvoMex.api.model.response.ResponseList && response.isSuccess()) {
                groups.addAll((com.obvomex.ObvoMex.api.model.response.ResponseList<com.obvomex.ObvoMex.api.model.response.GroupItem>) response);
            }
            activity.runOnUiThread(() -> openUserGroupActivity(activity, groups, true, null));
        }).start();
    }

    /** The forum's posts of one group. */
    public static void openSelectedGroupDiscussionsActivity(Activity activity, com.obvomex.ObvoMex.api.model.response.GroupItem group) {
        Intent intent = new Intent(activity, com.obvomex.ObvoMex.ui.activity.ForumActivity.class);
        intent.putExtra("group_item", (android.os.Parcelable) group);
        intent.putExtra("forum_title", group.getTitle());
        start(activity, intent);
    }

    /** The schedule builder, for the schedule with this id. */
    public static void openScheduleEventActivity(android.content.Context context, int scheduleId) {
        openScheduleEventActivity(context, String.valueOf(scheduleId));
    }

    public static void openScheduleEventActivity(android.content.Context context, String scheduleId) {
        Intent intent = new Intent(context, ScheduleBuilderHomeActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        startFrom(context, intent);
    }

    /** A live video chat (VideoLiveChatActivity): the card under "newsfeeditem", the broadcast's details. */
    public static void openVideoLiveChat(Activity activity, android.os.Bundle data) {
        Intent intent = new Intent(activity, VideoLiveChatActivity.class);
        if (data != null) intent.putExtras(data);
        start(activity, intent);
    }

    /** The audio player's arguments for an album. */
    public static android.os.Bundle createBundleFromAlbum(com.obvomex.ObvoMex.api.model.response.Album album) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("aap_screen_type", "ALBUM");
        bundle.putBundle("aap_item", album.toBundle());
        return bundle;
    }

    private static void startFrom(android.content.Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_screen_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
