/*
 * Runs the chat screen for one discussion group. The fragment keeps the group, its message adapter
 * and a large set of UI, audio and reply state in fields. Taps on message rows go through
 * mMessageClickListener, and live updates arrive as broadcast intents handled by
 * mNotificationReceiver. The receiver switches on the intent action and decodes DiscussionMessage
 * objects from bundle extras. It then updates the adapter, the comment count, the group membership
 * or a dialog. Both handlers read mGroup and mAdapter, so those must be assigned before either can
 * fire.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.obvomex.CustomArticleRows;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.ui.widget.RobotoLightTextView;
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import androidx.appcompat.widget.Toolbar;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.net.Uri;
import android.util.Log;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.HashMap;
import java.util.Objects;
import android.text.method.LinkMovementMethod;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.utils.DateUtils;
import android.view.View.OnClickListener;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import java.util.Locale;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.ViewPager;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.text.Html;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.FontManager;
import java.util.ArrayList;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.utils.ImageUtils;
import android.text.util.Linkify;
import android.view.ViewGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import java.util.Currency;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.FavUnFavResponse;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import java.text.NumberFormat;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import android.util.TypedValue;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import java.util.Arrays;
import java.util.Date;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener
{

    /**
     * Waveform bitmap decoded once in onCreate from the drawable resource and kept for the
     * fragment's lifetime.
     */
    Bitmap icon;

    public static final String APPROVE_KEY = "kMessage#Approved$=Key";
    public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";

    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";

    public static final String MESSAGEID_SEPERATOR_LEFT = "<!<@aam<#<";
    public static final String MESSAGEID_SEPERATOR_RIGHT = ">!>@aam>#>";

    public static final String ACTION_GROUP_DELETE = "action_group_delete";
    public static final String ACTION_IGNORE = "action_ignore";
    /**
     * A caller-supplied view that `getNewsArticleView` inserts into the article card. It must be
     * set before that call and must not already have a parent, because `ViewGroup.addView` rejects
     * such a child.
     */
    View inflatedviewNewArticleLAyout = null;
    /**
     * Holds whether the current user belongs to mGroup. It is refreshed on the
     * USER_DISCUSSION_GROUPS broadcast, and while it is false, echoing back the user's own message
     * triggers a join request.
     *
     * Passed to the menu helper when live chat is on, to choose which group actions the menu
     * shows.
     */
    private boolean isInGroup = false;
    /**
     * Its object id is the key for reading and clearing this thread's locally stored messages.
     */
    private UserDiscussionGroup mGroup;
    private MessagesLoader mMessageLoader;
    /**
     * May be null. The receiver appends incoming messages from other users to it only when it has
     * been set, so it grows alongside the adapter.
     *
     * Holds the most recently loaded data. It is replaced, and pruned on deletion, only while
     * ispreviousCommentsTextClicked is false.
     *
     * Must be non-null before any removal method runs, because they iterate over it directly.
     *
     * The first page of messages. It is cleared on a reorder and shown in full when the collapsed
     * list expands.
     */
    private List<DiscussionMessage> initialList;
    /**
     * Date of the oldest synced message at the last page request; loadMore compares against it to
     * stop asking for the same page twice.
     *
     * Reset to null on a reorder, so the next fetch has no previous sync point.
     */
    private String lastSyncMessageDate = null;
    /**
     * The API callbacks dereference this post's id for coin awards and favorite broadcasts, so it
     * must be set before those results arrive.
     *
     * Source group read by fromRestObject, either from the arguments bundle or from JSON stored in
     * SharedPref.
     *
     * Its id, not the tapped message's id, is the key for LikeAndCommentTracker updates; while it
     * is null, every tracker update in the click handlers is skipped.
     *
     * Kept in step with the card argument when favourites change, and used for the redraw that
     * follows.
     *
     * Only one of forumPostCard, newsFeedItem and coverPhotoBean needs to be set; when several are
     * set, newsFeedItem is checked first in the counter and icon logic.
     */
    private Group forumPostCard;
    /**
     * Tinted in afterViewCreated only when non-null; while they stay null the tints are skipped.
     *
     * May still be null when counters change, so hideOrShowActionIcon returns early until both
     * views exist.
     */
    private ImageView chron;
    private ImageView upvote;
    /**
     * count is the reference value for the progress runnable, and delay is its repeat interval in
     * milliseconds.
     */
    int count;
    private DiscussionMenuHelper mMenuHelper;
    /**
     * Picks the discussion card layout and whether the comment icon shows on a live-chat card; a
     * null value behaves like OLD_CARD because only NEW_CARD is tested.
     *
     * Every builder compares this with NEW_CARD only, so OLD_CARD and null both select the older
     * layout resource.
     *
     * Chooses between the old and new layout resources; any value other than NEW_CARD, including
     * null, picks the old layout.
     *
     * Read by every builder. Any value other than `NEW_CARD`, including null, selects the old
     * layout.
     *
     * Picks the layout for every card builder. Only NEW_CARD selects the "_new" layouts, so
     * OLD_CARD or a null value both fall back to the older layouts.
     *
     * Compared with == against NEW_CARD by every theming helper; OLD_CARD and null both take the
     * old-layout path.
     *
     * Chooses both the inflated layout and whether the separate like and comment counters of the
     * new card are filled.
     *
     * Read both when a ViewHolder is constructed and when feed counts are updated, so a change
     * only reaches holders built afterwards.
     */
    public CardLayout cardLayoutView;
    /**
     * Set only in onCreate. It is true only for a news feed item whose content reports a created
     * live chat.
     *
     * When true, messages are forced into chronological order, unverified users get the live chat
     * hint, and a loader header replaces the article card.
     *
     * Public so the creator can switch the screen into live-chat mode; most toolbar and send
     * decisions branch on it.
     *
     * When true, chronological loads leave the list's stacking and transcript settings as they
     * are. Together with isVerified and chatEnabled it also makes a back press end the chat.
     *
     * When true, the helpers that show or hide the "previous comments" labels return at once and
     * leave those views untouched.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    /**
     * Chosen in onCreate from the client's shape. SQUARE selects the rectangular avatar image
     * options, and any other value selects the round ones.
     *
     * Decides square versus round avatar on social cards; only SQUARE selects the square view, so
     * null or any other value gives the round one.
     *
     * SQUARE picks the square avatar view in populateUserInfo; any other value, null included,
     * picks the round one.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Static, so a value stored through setFeedType is seen by all instances of this fragment.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    /**
     * One-shot flag: the next verified live-chat send embeds messageIdApproved and then resets
     * this to false.
     *
     * Set only by the answer button in the moderation panel, together with messageIdApproved.
     */
    private boolean isApproved = false;
    private String messageIdApproved = "";
    /**
     * Set to true when a live chat exists but the status argument is false, right after the chat
     * layout is removed.
     *
     * When false, a verified user in live chat gets the bar without the up arrow in onUpdateUI.
     *
     * Becomes true once the chat layout is removed after the success dialog and is never reset in
     * this class.
     */
    private boolean isChatLayoutRemoved = false;
    /**
     * Sort order sent with reply fetches when a message's text is tapped. It starts as
     * "chronological".
     *
     * Defaults to chronological and may be replaced by the community's comment_ordering value
     * unless live chat is on.
     *
     * Either "chronological" or "upvoting"; it sets which header icon is highlighted and is sent
     * with each page request.
     *
     * Holds either "chronological" or "upvoting", the two values onLoadFinished compares against.
     * fetchData sends it to the server as the sort order.
     *
     * Sort mode reported by getMessageOrderType; it starts as chronological and nothing shown here
     * changes it.
     *
     * Compared against "upvoting" to put the link in the footer; any other value, including this
     * default, puts it in the header.
     *
     * Holds "chronological" or the other order value passed to onOrderButtonClicked.
     */
    private String messageOrderType = "chronological";
    /**
     * Written synchronously by setSocialImage and read inside its onLoadingComplete callback to
     * choose between the blurred-photo layout and the thumbnail layout. Because it is a single
     * field, the callback sees the value left by the most recent setSocialImage call.
     */
    private boolean isPhotourl = false;
    /**
     * Holds the thread's messages and creates local messages; it is null after onDestroy, which
     * loadMore checks for.
     *
     * Adapter behind the chat list; the failure rollbacks and a successful redemption call
     * notifyDataSetChanged on it so rows redraw from the changed items.
     *
     * Notified after poll and like updates so that the list rebinds its rows.
     */
    DiscussionMessageAdapterNewLayout mAdapter;
    private View bottomSeperatorLine, footerBottomSeperatorLine;
    private RobotoMediumTextView tvSuggestedText;
    private RecyclerView rvRelatedVideos;
    /**
     * Holder of the most recent getView call; later redraws and async callbacks write into it, so
     * each new getView call retargets them to the newest view.
     */
    private ViewHolder coverPhotoHolder;
    private CoverPhotoBean coverPhotoBean;
    /**
     * Loader header added to the chat list in live chat mode, sized to the full display height.
     */
    private LinearLayout layout_to_hide;
    private ConstraintLayout clSuggestedText;
    int delay = 1000; // One second = 1000 milliseconds.
    /**
     * getAdvanceAudioView reads string resources through this activity, so it must be non-null
     * before that method runs.
     *
     * Supplies resources for the plural count strings, and is cast to BaseActivity to get the
     * fragment manager for the bottom sheet.
     *
     * Used by setUiPageViewController to create dot ImageViews and load drawables, so it must be
     * non-null before indicators are built.
     *
     * requestUnlockCard casts this to DiscussionActivity, so it must hold that activity type
     * before that method runs; a null value or another activity type would throw there.
     *
     * Host activity, used here only to resolve the download label string.
     *
     * Passed to the AppUtils play calls as the host activity for the player.
     *
     * Used as the Context for the video player Intent, while other intents use getActivity().
     */
    private Activity mActivity;
    /**
     * Holds the holder of the last card built by getDiscussionView; other card builders in getView
     * do not set it here.
     *
     * Every builder overwrites this with the holder of the card it just inflated.
     *
     * Holder of the most recently built movie, social, client-challenge or deal card; the
     * metadata-video and referral builders leave it unchanged.
     *
     * Overwritten by every builder, so it refers only to the most recently built card; building a
     * second card discards the reference to the first.
     *
     * Holder of the card built most recently; each get*View call overwrites it.
     *
     * Holder whose like and comment views are redrawn on every favorite or unfavorite toggle.
     *
     * The holder whose like and comment counts are refreshed after a like request completes.
     *
     * Supplies tvLikeCount and tvCommentCount for the NEW_CARD count update; those two views are
     * only looked up for NEW_CARD holders.
     */
    private BaseViewHolder newsFeedHolder;
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Assigned by both getAdvanceAudioView and getAudioView, so it holds the play or pause icon of
     * whichever of those ran last.
     *
     * These audio views may be null, so refershChild checks each one before use, except the
     * download bar, which is used directly when IS_AAP_ENABLED is set.
     */
    private ImageView ivAudioPlayerState;
    /**
     * Assigned only by getAdvanceAudioView, together with btnDownload.
     */
    private ProgressBar audioProgressBar, downloadProgressBar;
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Only getAudioView assigns this field and audioProgressBar, taking them from the card it just
     * built.
     */
    private TextView tvAudioDuration;
    /**
     * Supplies the content id requested in onViewCreated and the layout_type and colours used by
     * every article row, so it must be set before the view is created.
     */
    private NewsFeedItem newsFeedItem;
    private View upperSeperatorLine, footerUpperSeperatorLine;
    /**
     * When true the header shows the card's relative time; when false the time view's visibility
     * is not touched here.
     */
    private boolean doShowTimeStamp;
    private GalleryDetailTheme galleryDetailTheme;
    /**
     * Fallback source of the mention link colour when the feed item's own theme has none.
     *
     * Theme used when a card carries no theme info of its own.
     *
     * Fallback theme used whenever a NewsFeedItem has no theme of its own; when both are null, the
     * default white card and CMS primary button color apply.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    // set true for enable metadata with player view
    private boolean isMetaDataEnabled;
    private boolean isValidated;
    /**
     * isVerified and isValidated are true only when the local user's matching string field equals
     * "true" ignoring case. chatEnabled mirrors the "status" argument when the item has a live
     * chat.
     */
    private boolean isVerified;
    /**
     * Static and public, so it is shared by every instance; only the new-card footer reads it, as
     * the fallback between the item's theme and mainFeedAsNewsFeedThemeInfo.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    private TextView viewPreviousComments,footerViewPreviousComments;
    /**
     * Object id of the exact message the user chose to reply to. It can differ from
     * rootMessageIdOfReply when that message is itself a reply.
     *
     * Reply target ids; when the root id is set and nested comments are on, the next send goes out
     * as a reply and the ids are then cleared.
     */
    private String replytoID;
    /**
     * Receives the article rows; assigned in inflateviewinitialize and required by
     * setArticleRowData, which appends to it.
     */
    private LinearLayout llArticleContent;
    /**
     * Assigned by both audio builders from the holder's round progress widget, which is replaced
     * on every build.
     */
    private RoundProgress roundProgress;
    /**
     * The play methods post on this handler without a null check, so it has to be assigned before
     * any of them is called.
     */
    private Handler videoPlayHandler;
    /**
     * Written by seekPositionChange on the caller's thread and read inside the Runnable it posts
     * to the UI thread.
     */
    private long currentSongDuration;
    /**
     * Set to true when a video launch starts and cleared by videoPlayerRunnable, so repeated taps
     * within that second cannot open a second player.
     */
    private boolean isVideoPlayerAlreadyOpen;
    /**
     * Scroll target used when an "upvoting" load is not the first one.
     *
     * The adapter count captured just before a further page is requested.
     */
    private int lastPosition;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * runnables posted here run on that thread.
     *
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the progress runnable posts its repeats here.
     */
    private Handler updateHandler = new Handler();
    /**
     * Static, so every instance shares it. reloadListWithExistingData sets it to true before
     * merging messages into the adapter.
     */
    public static boolean isreplyRefresh = false;
    /**
     * Stored in player units divided by 100, the same scale used for the progress bar.
     */
    private long songTotalDuration;
    /**
     * Set at the start of every getAdvanceAudioView call, whether or not that item is playing, so
     * it holds the last advanced audio item rendered.
     *
     * Song the player reports as current; audio callbacks act only when its id equals
     * newsFeedItem's id.
     *
     * The item whose content flags (playing, buffering, running, progress, max time) and download
     * percent drive the audio views; null means nothing has been played yet, and every redraw
     * returns early in that case.
     */
    private NewsFeedItem currentPlayingSong;
    private boolean isEditingComment;
    /**
     * Message being edited while isEditingComment is true; the next send overwrites its text and
     * then clears both fields.
     *
     * Set by editDiscussionMessage and cleared by onEditClosed. onImageRemoved changes it only
     * while isEditingComment is also true.
     */
    private DiscussionMessage editedDiscussionMessage;
    private Button btnDownload;
    private boolean chatEnabled;
    /**
     * Posting any value to this triggers startListenGroupChat() through the observer registered in
     * onCreate.
     */
    private MutableLiveData<Object> connectSocketLiveData;
    FrameLayout container;
    /**
     * The parent context and its header view holders. The count methods act only on the first
     * non-null of newsFeedItem, coverPhotoBean and forumPostCard.
     *
     * Holds the holder of the row most recently bound by getView; every getView call overwrites
     * it.
     *
     * Holder whose views every bind writes into, including rebinds fired later from asynchronous
     * language-identification and translation callbacks.
     *
     * Holder passed to updateLikeAndCommentsforGroup each time a group like request comes back,
     * whether it succeeded or failed.
     *
     * Views that updateLikeAndCommentsforGroup writes its counts and texts into, whatever holder
     * it is passed.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Display options passed only to the community-icon fallback on social cards.
     *
     * Passed to the avatar loads and to the ad profile-bar helper in populateUserInfo.
     */
    private DisplayImageOptions imageOptions;
    private LinearLayout listFooterLayout;
    private LinearLayout listHeaderLayout;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private TextView noItemTextView;
    /**
     * Id of the top-level message a new reply belongs to. Replying to a reply keeps the original
     * thread root rather than nesting deeper.
     */
    private String rootMessageIdOfReply;
    private View viewBack;
    /**
     * Screen width in pixels, read once in onCreate from the default display's metrics.
     *
     * Width in pixels that the gallery builder uses to size its slide pager; it is not assigned in
     * these methods.
     *
     * Target pixel width for VideoWithMetaDataViewHolder images in setImage. The height is scaled
     * to keep the feed image's aspect ratio. For example, a 1000x500 feed image with width 1080
     * gets height 500 * (1080/1000) = 540.
     */
    private int width;
    /**
     * A fresh random value for every fragment instance. It is appended to the request tags below
     * so two open instances never share a tag. The favorite tags use hashCode() for the same
     * purpose.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    /**
     * INSTANCE_ID makes these tags distinct per fragment, so one instance's API results are not
     * delivered to another instance's listener.
     *
     * Tag for the delete-forum request, suffixed with INSTANCE_ID, under which that request is
     * sent to the API client.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    /**
     * INSTANCE_ID is appended so each fragment instance tags its like requests under its own name.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * hashCode() makes the request tags differ per fragment instance, so responses tagged for one
     * instance are not mixed up with another's.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();
    /**
     * Makes only the first qualifying load or count update scroll to the top. Later loads scroll
     * to lastPosition or to the size of the loaded data instead.
     */
    boolean isFirstTimeScreenOpen = true;
    /**
     * Identifies this instance's billing requests by its identity hash code.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Clears isVideoPlayerAlreadyOpen when run, which lets the video player be opened again after
     * a posted delay.
     *
     * Posted one second after a playback launch; it re-enables playback by clearing the debounce
     * flag.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    /**
     * Limits the progress dialog and the clearing of stored group messages to the first fetchData
     * call.
     */
    private boolean isFetchDataMethodCalled = false;
    /**
     * Chooses which addLocalMessage overload is used; only the false case passes initialList.
     *
     * When false, the list is collapsed to the adapter's fixed count and a tap expands it. When
     * true, each tap loads the next page.
     */
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * FIFO queue; a LinkedList gives constant-time add at the tail and poll from the head.
     *
     * Holds messages whose sender is being blocked. A failed block result drops the head with
     * poll(), so entries must be queued in the same order the block requests are sent.
     *
     * FIFO of messages whose authors are being removed; offered when the dialog is confirmed and
     * polled once per removeBlockedUserMessage call.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    /**
     * Chooses between the two drawables the like icon switches to on click; it stays false until
     * getView finds a client icon.
     */
    private boolean isHoloIcon = false;
    /**
     * The two card layouts that cardLayoutView can select.
     *
     * Picked in onCreate from the IS_CARD_LAYOUT_NEW boolean resource: true gives NEW_CARD, false
     * gives OLD_CARD.
     *
     * Selects between the old and new discussion card layouts used by getDiscussionView.
     *
     * Chooses between the two layout generations: each builder picks the matching *_new or plain
     * layout.
     *
     * Card layout variants; NEW_CARD selects the layout resources whose names end in _new.
     *
     * Selects which of each card's two layout resources is inflated.
     *
     * Selects between the older card layout and the new one with an action footer and numeric
     * counters.
     */
    public enum CardLayout{
        OLD_CARD,
        NEW_CARD,
    }

    /**
     * Dispatches every tap inside a message row by the tapped view's id. The message and its
     * adapter position come from the adapter.
     */
    private final OnSubItemClickListener<DiscussionMessage> mMessageClickListener = new OnSubItemClickListener<DiscussionMessage>() {
        @Override
        public void onClick(View view, DiscussionMessage message, int position)
        {
            int id = view.getId();
            // Guest users may only open message text and translations
            if (id != com.obvomex.ObvoMex.Nflpa.R.id.message_text && id != R.id.tv_translate
                    && !getBaseActivity().checkGuestUserWithWarning())
            {
                // Returning here skips the whole switch, so a guest tap on like, reply, menu or
                // avatar has no further effect.
                return;
            }
            switch (id)
            {
                case R.id.attachment:
                    showImage(message);
                    break;
                // Builds a LikeFrequency carrying only the like count and opens the like-detail
                // screen for this message's object id.
                case R.id.cv_like_layout:
                {
                    LikeFrequency frequency = new LikeFrequency();
                    frequency.setLikeCount(message.getLikesCount());
                    ApplicationPager.openLikeDetailScreen(getActivity(), message.getObjectId(), frequency, true);
                    break;
                }
                case R.id.ivLike:
                    likeMessage(message);
                    break;
                case R.id.ivdisLike:
                    dislikeMessage(message);
                    break;
                // Opens the per-message popup menu anchored on the tapped view.
                case com.obvomex.ObvoMex.Nflpa.R.id.message_more:
                    if (getBaseActivity().checkGuestUserWithWarning())
                    {
                        showMessageMenu(view, message);
                    }
                    break;
                case R.id.message_reply:
                {
                    MainUser user = AppDelegate.getUserManager().getUser();
                    String createdById = message.getCreatedById();
                    user.getId().equalsIgnoreCase(createdById);
                    // A reply's thread root is its root message id, and a top-level message is its
                    // own root. For example, replying to reply B under message A sets
                    // rootMessageIdOfReply to A and replytoID to B.
                    if (message.isReply())
                    {
                        rootMessageIdOfReply = message.getRootMessageId();
                    }
                    else
                    {
                        rootMessageIdOfReply = message.getObjectId();
                    }
                    replytoID = message.getObjectId();
                    onReplyClick(message);
                    break;
                }
                // Guests can reach this branch. It requests the thread's replies for this group,
                // starting after the message's last reply id, in messageOrderType order.
                case com.obvomex.ObvoMex.Nflpa.R.id.message_text:
                    RestContext.getUserGroupReplyMessages(message.getRootMessageId(), mGroup.getObjectId(),
                            message.getLastReplyMessageId(), messageOrderType);
                    break;
                case R.id.tvUserName:
                    // Inserts an @mention of the author, but never for the user's own messages.
                    // The username comparison ignores case.
                    if (getBaseActivity().checkGuestUserWithWarning()
                            && !message.getCreatedByUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername()))
                    {
                        addMentionText(message.getCreatedByUsername(), message.getCreatedByUser().getFullName());
                    }
                    break;
                case R.id.tv_translate:
                    // The translate control cycles through three cases. A translated message
                    // reverts to its original text. An untranslated one with a cached translation
                    // switches to it without a request. Only when no translation is cached does a
                    // translation request go out.
                    if (message.isTranslated())
                    {
                        message.setTranslated(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (!TextUtils.isEmpty(message.getTranslatedText()))
                    {
                        message.setTranslated(true);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    translateGrouptextLanguage(message);
                    break;
                case com.obvomex.ObvoMex.Nflpa.R.id.user_avatar:
                    // Converts the message's creator into a GuestUser to open that person's
                    // profile.
                    openUserProfile(GuestUser.from(message.getCreatedByUser()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives app-wide broadcasts and branches on the intent action string. Each branch reads
     * only the extras that action carries, and actions that match no branch are ignored.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {


            if ("com.obvomex.ObvoMex.intent.action.message_count_recieved".equals(intent.getAction()))
            {
                // A count of -1, the default when the extra is absent, skips the update. The
                // progress dialog is dismissed in either case.
                int responseCommentsCount = intent.getIntExtra("totalmessageCount", -1);
               dismissProgressDialog() ;
                if (responseCommentsCount >= 0)
                {

                    updateComentCountWhenMessageRecieved( responseCommentsCount);


                }
            }
            else if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction()))
            {
                // Recomputes membership from the local data context. It then invalidates the
                // options menu so menu items that depend on membership are rebuilt.
                isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());
                DiscussionChatFragmentwithNewLayout.this.getActivity().invalidateOptionsMenu();
            }
            else if ("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED".equals(intent.getAction()))
            {
                // Shows the error text that the socket service placed under its KEY_ERROR extra.
                String error = intent.getStringExtra(SocketIOService.KEY_ERROR);
                getBaseActivity().showMsgServerError(error, true);
            }
            else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED".equals(intent.getAction()))
            {
                PopupUtils.showPopup(getActivity(), R.string.message_reported);
            }
            else if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(intent.getAction()))
            {
                PopupUtils.showPopup(getActivity(), R.string.group_reported);
            }
            else if ("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED".equals(intent.getAction()))
            {
                    // Turns off commenting both in the input area and in the adapter. It then
                    // drops the pending item matching the localId extra, if one was sent, and
                    // shows the server's message, if any.
                    disableCommenting();
                    mAdapter.setCommentingEnabled(false);
                    if (getNoTextField() != null)
                    {
                        noItemTextView.setVisibility(View.GONE);
                    }
                String localId =  intent.getStringExtra("localId");

                if (!TextUtils.isEmpty(localId))
                {
                    mAdapter.removeItem(localId);
                }
                String errorMsg =  intent.getStringExtra("error_msg");

                if (!TextUtils.isEmpty(errorMsg))
                {
                    getBaseActivity().showWarningDialog(errorMsg);
                }
            }
            else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED".equals(intent.getAction()))
            {
                // A non-blank localId marks a message this client queued itself. Only then is the
                // comment coin reward requested. Otherwise the broadcast's total count updates the
                // comment counter instead.
                String localId = intent.getStringExtra("localId");
                String rootMessageId = intent.getStringExtra("rootMessageId");
                DiscussionMessage message;

                if (!StringUtils.isBlank(localId)) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() !=null){//for coins earned
                        // A successful reward does nothing here. On failure the error is shown
                        // only while isAlive() holds, so no dialog is raised for a fragment that
                        // is gone.
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getComment() , 0, true,10, new OnResultListener<Response>() {

                            @Override
                            public void onResult(Response result) {
                                if (result.isSuccess())
                                {

                                }
                                else if (isAlive())
                                {
                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                }
                            }
                        });
                    }
                } else {
                    // Missing counts read as -1 and are skipped, the same as in the count-received
                    // branch.
                    long totalMsgCount = intent.getLongExtra("totalmessageCount", -1);
                    if (totalMsgCount >= 0)
                        updateComentCountWhenMessageRecieved(totalMsgCount);
                }
                // A non-blank rootMessageId means the new message is a reply, so the whole list is
                // rebuilt from existing data. Only top-level messages are merged in individually.
                if (!StringUtils.isBlank(rootMessageId)) {
                    reloadListWithExistingData();
                } else {
                    message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    // Drops messages that fail to decode, have no group id, or belong to a
                    // different group than the one on screen.
                    if (message != null && message.getGroupId() != null
                            && message.getGroupId().equals(mGroup.getObjectId())) {
                        // A message counts as the user's own only when its creator id equals the
                        // main user's id. A null creator id counts as someone else's.
                        boolean myMessage = message.getCreatedById() != null
                                && message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId());
                        if (myMessage)
                        {

                            if (!StringUtils.isBlank(localId))
                            {
                                // Finds the local placeholder whose id is still the localId and
                                // stamps in the server's object id, photo, actual text and update
                                // time. The loop does not stop at the first match. The list is
                                // redrawn only when the visible text differs, so changes to the
                                // other fields alone do not trigger a refresh.
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    DiscussionMessage exist = mAdapter.getItem(i);
                                    if (exist.getObjectId().equals(localId))
                                    {
                                        exist.setObjectId(message.getObjectId());
                                        exist.setPhotoUrl(message.getPhotoUrl());
                                        exist.setActualText(message.getActualText());
                                        exist.setLastUpdateTime(message.getLastUpdateTime());
                                        if (!exist.getText().equals(message.getText()))
                                        {
                                            exist.setText(message.getText());
                                            mAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                            }
                            // Posting a message in a group the user has not joined also adds the
                            // group to the user's groups.
                            if (!isInGroup) {
                                RestContext.addUserGroup(mGroup.getObjectId());
                            }
                        } else {
                            // The no-content label is hidden before the first item arrives. The
                            // message is then added, or merged with an existing entry keyed by
                            // localId, and the list scrolls to show it.
                            if (mAdapter.getCount() == 0)
                                tvNoContent.setVisibility(View.GONE);
                            mAdapter.addOrUpdateRemoteItem(message, localId);
                            if (initialList != null) {
                                initialList.add(message);
                            }
                            animateScrollListToBottom();
                        }
                    }
                }
            }
            else if ("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED".equals(intent.getAction()))
            {
                reloadListWithExistingData();
            }
            else if ("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE".equals(intent.getAction()))
            {


               // Decodes the deleted message from the bundle and removes its conversation from the
               // list.
               if( intent!=null && intent.getBundleExtra("message")!=null) {


                   DiscussionMessage message =
                           DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                   removeConversation(message, true);
               }

            }
            else if("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE".equals(intent.getAction()))
            {
                // An edit broadcast is applied only when it carries a message bundle.
                if (intent.getBundleExtra("message") != null)
                {
                    DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    editDiscussionMessage(message);
                }
            }
            else if("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION".equals(intent.getAction()))
            {
                // Decodes the message whose author is to be removed and asks for confirmation
                // through the ignore-user dialog.
                if( intent!=null && intent.getBundleExtra("message")!=null) {
                    DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    showIgnoreUserDialog(message);
                }
            }
            else if ("action_network_change".equals(intent.getAction())) {
                // When connectivity returns, a new Object is posted to the LiveData. Because the
                // value is always a new instance, observers fire on every reconnect even though
                // the value itself carries nothing.
                if (AppDelegate.getInstance().isOnline())
                {
                    connectSocketLiveData.setValue(new Object());

                }
            }
            else if("com.obvomex.ObvoMex.intent.action.BLOCK_USER_FROM_DISCUSSION".equals(intent.getAction()))
            {
               DiscussionMessage message= DiscussionMessage.formBundle(intent.getBundleExtra("message"));
               showRemoveUserFromDiscussionDialog(message);
            }
            else if("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE".equals(intent.getAction()))
            {

                // Disables the chat input and persists the ignore action in shared preferences. It
                // then names the post's creator in the alert, which requires forumPostCard and its
                // creator to be set.
                disableChatLayout();
                SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                showUserRemoveSuccessfullAlert(getString(R.string.ignore_user_successfull_msg, forumPostCard.getCreatedBy().getDisplayName()));

            }
            else if("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED".equalsIgnoreCase(intent.getAction())) {

                // Unlike the other branches, the action here is compared without regard to case.
                // The item id, text, image, actual text and last-update time are passed to the
                // adapter, which updates the matching message.
                String messageObjectID = intent.getStringExtra("itemID");
                String messageText = intent.getStringExtra("message");
                String messageImage = intent.getStringExtra("image");
                String actualImageText = intent.getStringExtra("actual_text");
                String lsatUpdatedTime = intent.getStringExtra("last_updated");
                mAdapter.updateMessage(messageObjectID,messageText,actualImageText,messageImage,lsatUpdatedTime);

            }
        }
    };

    /*
     * Hosts the chat and comment screen for a discussion group, which may be attached to a news feed
     * item, a cover photo or a forum post. onCreate reads the fragment arguments to build the group
     * and the attached item. From those it decides the live-chat flag, the forum flag and the theme.
     * onActivityCreated then builds the message adapter from that state, so it depends on onCreate
     * having run first. A shared API listener reacts to like, block, delete and favorite results, and
     * onResume copies like and comment counts from LikeAndCommentTracker back onto the attached item.
     */

    /**
     * setHasOptionsMenu(true) lets this fragment add items to the host activity's options menu.
     */
    public DiscussionChatFragmentwithNewLayout() {
        super();
        setHasOptionsMenu(true);
    }

    /**
     * Runs after onCreate, so mGroup and the attached item are already resolved when the adapter
     * is built from them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new DiscussionMessageAdapterNewLayout(getActivity(), mGroup, this, false, 3, layout_to_hide, mListView);
        mAdapter.setIsLiveChat(IS_LIVE_CHAT_ENABLED);
        mAdapter.setOnSubItemClickListener(mMessageClickListener);
        setAdapter(mAdapter);

        if (mAdapter != null) {
            mAdapter.setLiveChat(IS_LIVE_CHAT_ENABLED);

            // A live chat gets a growing list (fixed count off), while comment and forum screens
            // keep a fixed count. For example, a feed item whose content has live_chat_created
            // true leaves IS_LIVE_CHAT_ENABLED true, so setFixedCount(false) runs.
            if (!IS_LIVE_CHAT_ENABLED) {
                mAdapter.setFixedCount(true);
            } else {
                mAdapter.setFixedCount(false);
            }

            // Theme priority is the feed item's own theme, then the main-feed theme stored for ad
            // cards, then the cover photo's gallery theme, and finally the app's main theme from
            // SharedPref.
            if (newsFeedItem != null) {
                mAdapter.setThemeObject(newsFeedItem.getThemeInfo() == null ? mainFeedAsNewsFeedThemeInfo : newsFeedItem.getThemeInfo());
            } else if (galleryDetailTheme != null) {
                mAdapter.setThemeObject(galleryDetailTheme);
            } else {
                mAdapter.setThemeObject(SharedPref.getInstance(getActivity()).getMainThemeInfoObject());
            }

        }
        if (isCommentingEnabled == false) {
            mAdapter.setCommentingEnabled(false);
        }
    }

    // Declared after the request tags, which init() subscribes to
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_API);
            addSubscription(TAG_GROUP_DELETE_API);
            addSubscription(TAG_LIKE_GROUP);
            addSubscription("remove_user_discussion");
            addSubscription(TAG_FAVORITE_GROUP);
            addSubscription(TAG_UN_FAVORITE_GROUP);
        }

        @Override
        protected void onAPIResult(String s, Response response) {
            // Dispatches on the request type carried by the response rather than on the tag string
            // s.
            RequestType requestType = response.getRequestType();
            switch (requestType) {
                // Ignoring the group closes the host activity without checking whether the
                // response succeeded.
                case IgnoreGroup:
                    getActivity().finish();
                    break;
                case LikeGroup:
                    if (response.isSuccess()) {
                        // A successful like awards coins only when the client has a coin_earned
                        // value; otherwise nothing further happens.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.awardCoinOnLike(forumPostCard.getId());
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case BlockUserFromDiscussion:
                    if (response.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal is posted with runOnUiThread so the list changes on the
                                // main thread.
                                removeBlockedUserMessage();
                            }
                        });
                    } else {
                        // On failure the head entry is discarded without touching the list, so
                        // that user's messages stay visible.
                        deleteUserMsgQueue.poll();
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case DeleteSelfForum:
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The other screens get a local "action_group_delete" broadcast
                                // before this activity finishes.
                                LocalBroadcastManager.getInstance(getActivity())
                                        .sendBroadcast(new Intent("action_group_delete"));
                                getActivity().finish();
                            }
                        });
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case FavoritePost:
                    if (response.isSuccess()) {
                        // Favoriting updates the local record and the user's favorite count, then
                        // broadcasts the group id under "favorite_action_remove" when the id is
                        // non-empty and the fragment is still attached.
                        favoriteGroup(forumPostCard.getId(), forumPostCard);
                        AppUtils.increaseFavoriteCountOfUser();
                        if (getActivity() != null && !TextUtils.isEmpty(forumPostCard.getId())) {
                            Intent intent = new Intent("favorite_action_remove");
                            intent.putExtra("group_uuid", forumPostCard.getId());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case UnFavoritePost:
                    if (response.isSuccess()) {
                        removeFavoriteGroup(forumPostCard.getId(), forumPostCard);
                        // Unfavoriting records the id in TempFavoriteItems with 0 and broadcasts
                        // "favorite_action_add" with the same group_uuid extra.
                        TempFavoriteItems.getInstance().addFavoriteItem(forumPostCard.getId(), 0);
                        if (getActivity() != null && !TextUtils.isEmpty(forumPostCard.getId())) {
                            Intent intent = new Intent("favorite_action_add");
                            intent.putExtra("group_uuid", forumPostCard.getId());
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters here. The group and attached item are resolved first, then the forum and
     * live-chat flags are derived from them, and only then are the menu helpers built with the
     * final mGroup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        // Reading resources through getActivity() requires the fragment to be attached at this
        // point.
        cardLayoutView = getActivity().getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW)
                ? CardLayout.NEW_CARD : CardLayout.OLD_CARD;

        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }

        // Only widthPixels is kept from these metrics.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;

        icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.waveform);
        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();

        // The group comes from the "group" argument bundle when present. Otherwise a Group is
        // rebuilt from the JSON stored under "group_key" in SharedPref.
        if (getArguments().getBundle("group") != null) {
            mGroup = UserDiscussionGroup.formBundle(getArguments().getBundle("group"));
        } else {
            mGroup = UserDiscussionGroup
                    .formBundle(new Gson().fromJson(SharedPref
                            .getInstance(getBaseActivity())
                            .getValueByKey("group_key", ""), Group.class).toBundle());
        }

        // The same "newsfeeditem" bundle may hold either a NewsFeedItem or a CoverPhotoBean, and
        // its runtime type decides which field is filled. A feed item always starts with playback
        // flagged off, and an ad card also loads the main-feed theme as a fallback.
        if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof NewsFeedItem) {
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            if (newsFeedItem != null) {
                if (newsFeedItem.isAdCard()) {
                    mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(getActivity());
                }
                newsFeedItem.getContent().setPlaying(false);
            }
        } else if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof CoverPhotoBean) {
            coverPhotoBean = (CoverPhotoBean) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            galleryDetailTheme = coverPhotoBean.getTheme();
        }

        // A screen with neither a feed item nor a cover photo is treated as a forum screen.
        if (newsFeedItem == null && coverPhotoBean == null) {
            setFromForum(true);
        } else {
            setFromForum(false);
        }

        // Live chat and comment mode are exclusive: a live feed item gives
        // setFromCommentScreen(false), and every other case gives true.
        IS_LIVE_CHAT_ENABLED = (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created());
        setFromCommentScreen(!IS_LIVE_CHAT_ENABLED);

        // If the group could not be built as a UserDiscussionGroup, it is retried as a
        // DiscussionGroup from the same source and its created date, name, object id and creator
        // are copied over. If that also fails, fromRestObject() is used instead.
        if (mGroup == null) {
            DiscussionGroup mDiscussionForum;

            if (getArguments().getBundle("group") != null) {
                mDiscussionForum = DiscussionGroup.formBundle(getArguments().getBundle("group"));
            } else {
                mDiscussionForum = DiscussionGroup
                        .formBundle(new Gson().fromJson(SharedPref
                                .getInstance(getBaseActivity())
                                .getValueByKey("group_key", ""), Group.class).toBundle());

            }

            if (mDiscussionForum != null) {
                mGroup = new UserDiscussionGroup();
                mGroup.setCreatedDate(mDiscussionForum.getCreatedDate());
                mGroup.setName(mDiscussionForum.getName());
                mGroup.setObjectId(mDiscussionForum.getObjectId());
                mGroup.setCreatedBy(mDiscussionForum.getCreatedById());
            } else {
                fromRestObject();
            }
        }

        mMessageMenuHelper = new MessagePopupMenuHelper(getBaseActivity());
        mMenuHelper = new DiscussionMenuHelper(getBaseActivity(), mGroup);
        // The invite-code listener is wired only when the host activity implements the interface.
        if (getActivity() instanceof DiscussionMenuHelper.DiscussionInviteCodeListener)
            mMenuHelper.setDiscussionInviteCodeListener(
                    (DiscussionMenuHelper.DiscussionInviteCodeListener) getActivity());

        videoPlayHandler = new Handler();
        connectSocketLiveData = new MutableLiveData<>();
        // Observing with this fragment as lifecycle owner means onChanged runs on the main thread,
        // only while the fragment is at least started, and the observer is removed automatically
        // when the fragment is destroyed.
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                startListenGroupChat();
            }
        });
    }

    /**
     * Unregistering here stops the shared audio player from calling back into this fragment while
     * it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exactly one source is synced, checked in the order feed item, cover photo, forum post.
        // For a feed item, a tracker count of 5 against a held count of 3 replaces the total with
        // 5, copies the favorite flag, and refreshes the card and the adapter; equal counts change
        // nothing.
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments object = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (object != null && object.comments != newsFeedItem.getTotalComments()) {
                newsFeedItem.setTotalComments(object.comments);
                newsFeedItem.setIs_favorite(object.isFavorite);
                updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
            getCurrentAAPPlayingSong(newsFeedItem);
        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker.LikeAndComments object = LikeAndCommentTracker.getInstance().getItem(coverPhotoBean.get_id());
            // Unlike the other two cases, a cover photo copies comments, likes, liked state and
            // favorite whenever the tracker has any entry, with no comparison of counts.
            if (object != null) {
                coverPhotoBean.setTotalComments(object.comments);
                coverPhotoBean.setHas_liked(object.hasLiked);
                coverPhotoBean.setLikes_count(object.likes);
                coverPhotoBean.setIs_favorite(object.isFavorite);

                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(),
                        coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

        } else if (forumPostCard != null) {
            LikeAndCommentTracker.LikeAndComments object = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            // For a forum post the tracked comment count is compared with the post's messages
            // count, and the update runs only when they differ.
            if (object != null && object.comments != forumPostCard.getMessagesCount()) {
                forumPostCard.setMessages_count(object.comments);
                forumPostCard.setIs_favorite(object.isFavorite);
                updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }

        if (getActivity() != null) {
            KeyBoard.hide(getActivity());
        }
    }

    /**
     * Fetches the article by id and, on success, passes it with both views to
     * inflateviewinitialize. A failed result is ignored, and the local item shadows the field, so
     * the field newsFeedItem is not replaced.
     */
    public void getParticularNewsFeed(String s, View inflatedView, View view) {
        RestContext.getParticleNewsFeedOnID(s, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {

                if (result.isSuccess()) {
                    NewsFeedItem newsFeedItem = ((NewsFeedResponse) result).getArticle();
                    inflateviewinitialize(newsFeedItem, inflatedView, view);
                }
            }
        });
    }
    // Polls the playback position and updates the progress until it stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Positions are compared in units of 100 ms. For example, position 2350 gives 23;
                // if count differs, the progress is set to 23 and the check repeats after 1000 ms,
                // and if they match the repeats stop.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(this);
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    /*
     * Renders a news feed article above a discussion chat. onViewCreated inflates the article layout
     * and hands it, with the root view and the item's content id, to getParticularNewsFeed.
     * inflateviewinitialize binds a feed item into that layout (suggestions, banner, background,
     * footer, one inflated row per custom article row) and ends by calling afterViewCreated.
     * afterViewCreated settles message ordering, user flags, live chat state and mentions, then
     * attaches the article as a card or, in live chat mode, adds a full-height loader header. The
     * newsFeedItem field drives per-row colours and layout choices, llArticleContent collects the
     * rows, and IS_LIVE_CHAT_ENABLED switches ordering, hint text and header.
     *
     * Chat fragment typed on DiscussionMessage through BaseChatFragment. It is also the activity's
     * back-button listener, registered in afterViewCreated, and the callback target for audio,
     * download, dialog and popup events.
     */

    /**
     * Binds a feed item into the inflated article layout theView, then calls afterViewCreated with
     * both views so that chat setup runs after the content is in place. Only the suggestion title
     * colour parse is wrapped in a try block: a malformed value there is logged and the default
     * colour kept.
     */
    @SuppressLint("ResourceAsColor")

    public void inflateviewinitialize(NewsFeedItem mNewsFeedItem, View view, View theView) {

        rvRelatedVideos = theView.findViewById(R.id.rvRelatedVideos);
        tvSuggestedText = theView.findViewById(R.id.tvSuggestedText);
        clSuggestedText = theView.findViewById(R.id.clSuggestedText);
        viewBack = theView.findViewById(R.id.viewBack);


        // The suggestions list and its header become visible only when there is at least one
        // suggestion; otherwise they keep their layout visibility.
        if (mNewsFeedItem.getContent().getSuggestions().size() > 0) {
            try {
                tvSuggestedText.setTextColor(Color.parseColor(mNewsFeedItem.getContent().getTitle_color()));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            // The strip behind the suggestions uses the app theme colour, not the item's title
            // colour.
            viewBack.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor()));
            rvRelatedVideos.setVisibility(View.VISIBLE);
            clSuggestedText.setVisibility(View.VISIBLE);
            SuggestedItemAdapter mediaRelatedImageAdapter = new
                    SuggestedItemAdapter(mNewsFeedItem.getContent().getSuggestions(), mNewsFeedItem.getContent().getTitle_color());
            rvRelatedVideos.setAdapter(mediaRelatedImageAdapter);

        }

        // TextUtils.isEmpty covers both null and empty, so with no banner URL only the image is
        // hidden and the banner title views keep whatever text the layout gives them.
        if (!TextUtils.isEmpty(mNewsFeedItem.getContent().getBanner_image())) {
            if (mNewsFeedItem.getContent().getBanner_image() != null){
                Glide.with(requireActivity()).load(mNewsFeedItem.getContent().getBanner_image()).into((ImageView)theView.findViewById(R.id.banner_image));
            }
            ((RobotoMediumTextView)theView.findViewById(R.id.banner_title)).setText(mNewsFeedItem.getContent().getBanner_title());
            if (mNewsFeedItem.getContent().getBanner_title_color() != null){
                ((RobotoMediumTextView) theView.findViewById(R.id.banner_title)).setTextColor(android.graphics.Color.parseColor(mNewsFeedItem.getContent().getBanner_title_color()));
            }
            ((RobotoMediumTextView)theView.findViewById(R.id.banner_sub_title)).setText(mNewsFeedItem.getContent().getBanner_sub_title());
            if (mNewsFeedItem.getContent().getBanner_sub_title_color() != null){
                ((RobotoMediumTextView) theView.findViewById(R.id.banner_sub_title)).setTextColor(android.graphics.Color.parseColor(mNewsFeedItem.getContent().getBanner_sub_title_color()));
            }
        } else {
            theView.findViewById(R.id.banner_image).setVisibility(View.GONE);
        }

        //set content background color
        if(mNewsFeedItem.getContent().getCustom_template_bg_color() != null) {
            // Colour strings go through Color.parseColor, which accepts forms such as "#RRGGBB" or
            // "#AARRGGBB".
            theView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor(mNewsFeedItem.getContent().getCustom_template_bg_color()));
        }
        // The footer container and its divider line, tinted with the CMS primary colour, show only
        // when footer text exists. The next block applies the same test to the footer text view
        // itself.
        if(mNewsFeedItem.getContent().getFooter() != null){
            theView.findViewById(R.id.footerlayout).setVisibility(View.VISIBLE);
            theView.findViewById(R.id.footerline).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        } else{
            theView.findViewById(R.id.footerlayout).setVisibility(View.GONE);
        }

        //set footer text and color
        if(mNewsFeedItem.getContent().getFooter() != null) {
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setText(mNewsFeedItem.getContent().getFooter());
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setVisibility(View.VISIBLE);
        }else{
            ((RobotoLightTextView)theView.findViewById(R.id.footer)).setVisibility(View.GONE);
        }

        // The footer text colour is applied on its own test, independent of whether footer text
        // exists.
        if(mNewsFeedItem.getContent().getFooter_color() != null) {
            ((RobotoLightTextView) theView.findViewById(R.id.footer)).setTextColor(Color.parseColor(mNewsFeedItem.getContent().getFooter_color()));
        }

        // Existing rows are removed first so that binding again does not duplicate them. Each row
        // is then inflated and appended in list order.
        if (mNewsFeedItem.getCustom_article_rows() != null) {
            llArticleContent = theView.findViewById(R.id.llArticleContent);
            llArticleContent.removeAllViews();
            for (CustomArticleRows summaryItem : mNewsFeedItem.getCustom_article_rows()) {
                setArticleRowData(summaryItem);
            }
        }
        afterViewCreated(view,theView);

    }

    /**
     * Inflates one article row, hides every part, then reveals only the parts whose value is
     * non-null. Colours and layout choices come from the newsFeedItem field rather than from the
     * row, so all rows of one item share them. The finished row is appended to llArticleContent.
     */
    private void setArticleRowData(CustomArticleRows articleRows) {
        View articleRowLayout = getLayoutInflater().inflate(R.layout.contentrecycleadapterrow, null);
        RobotoRegularTextView heading = articleRowLayout.findViewById(R.id.heading);
        heading.setVisibility(View.GONE);
        RobotoLightTextView subHeading = articleRowLayout.findViewById(R.id.sub_heading);
        subHeading.setVisibility(View.GONE);
        ImageView imageView = articleRowLayout.findViewById(R.id.content_image);
        imageView.setVisibility(View.GONE);
        RobotoRegularTextView title = articleRowLayout.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        RobotoRegularTextView sub_title = articleRowLayout.findViewById(R.id.sub_title);
        sub_title.setVisibility(View.GONE);

        WebView wvShortDescription = articleRowLayout.findViewById(R.id.wvshortdescription);
        wvShortDescription.setVisibility(View.GONE);
        WebView wvDescription = articleRowLayout.findViewById(R.id.wvdescription);
        wvDescription.setVisibility(View.GONE);


        ImageView content_image_bottom = articleRowLayout.findViewById(R.id.content_image_bottom);
        content_image_bottom.setVisibility(View.GONE);

        // Text is parsed as HTML in compact mode, so tags such as <b> render as text styles.
        if (articleRows.getTitle() != null) {
            title.setText(HtmlCompat.fromHtml(articleRows.getTitle(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            title.setVisibility(View.VISIBLE);

            if (newsFeedItem.getContent().getLayout_type() == 4) {
                title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
            if (newsFeedItem.getContent().getTitle_color() != null) {
                title.setTextColor(Color.parseColor(newsFeedItem.getContent().getTitle_color()));
            }
            // Layout type 4 bolds the title and always aligns it to the start. For other layouts
            // Title_Position 1 centres it; for example, position 1 centres with layout 2 but
            // aligns to the start with layout 4.
            if (articleRows.getTitle_Position() == 1 && newsFeedItem.getContent().getLayout_type() != 4) {
                title.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                title.setGravity(Gravity.START);
            }
        }
        if (articleRows.getSub_title() != null) {
            sub_title.setText(HtmlCompat.fromHtml(articleRows.getSub_title(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            sub_title.setVisibility(View.VISIBLE);
            // Unlike the title, the subtitle centres on Title_Position 1 for every layout type,
            // including 4.
            if (articleRows.getTitle_Position() == 1) {
                sub_title.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                sub_title.setGravity(Gravity.START);
            }
            if (newsFeedItem.getContent().getSub_title_color() != null) {
                sub_title.setTextColor(Color.parseColor(newsFeedItem.getContent().getSub_title_color()));
            }
        }

        if (articleRows.getHeading() != null) {
            heading.setText(HtmlCompat.fromHtml(articleRows.getHeading(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            heading.setVisibility(View.VISIBLE);
            // Headings are always centred, whatever Title_Position says.
            heading.setGravity(Gravity.CENTER_HORIZONTAL);

            if (newsFeedItem.getContent().getHeading_color() != null) {
                heading.setTextColor(Color.parseColor(newsFeedItem.getContent().getHeading_color()));
            }
        }
        if (articleRows.getSub_heading() != null) {
            subHeading.setText(HtmlCompat.fromHtml(articleRows.getSub_heading(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            subHeading.setVisibility(View.VISIBLE);

            if (newsFeedItem.getContent().getSub_heading_color() != null) {
                subHeading.setTextColor(Color.parseColor(newsFeedItem.getContent().getSub_heading_color()));
            }
        }

        // The description is shown as HTML in a WebView with scripts enabled and file and content
        // access off. Links are routed through HelloWebViewClient.
        if (articleRows.getDescription() != null) {
            wvDescription.setVisibility(View.VISIBLE);
            // enable javascript
            WebSettings webSettings = wvDescription.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Mixed content mode exists from Lollipop on. clearCache(false) drops the in-memory
            // cache but keeps disk files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wvDescription.clearCache(false);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            wvDescription.setWebViewClient(new HelloWebViewClient());
            wvDescription.setWebChromeClient(new GeoWebChromeClient());

            // Geolocation requests from page scripts go to the GeoWebChromeClient set above.
            webSettings.setGeolocationEnabled(true);

            // Matching the WebView background to the template colour keeps the row in the same
            // colour as the layout behind it.
            if(newsFeedItem.getContent().getCustom_template_bg_color() != null) {
                wvDescription.setBackgroundColor(Color.parseColor(newsFeedItem.getContent().getCustom_template_bg_color()));
            }
            String webviewDescription = articleRows.getDescription();
            String webviewText  = webviewDescription;
            // With a description colour the HTML is wrapped by getStyledFont; otherwise it is
            // loaded unchanged. A null base URL makes the page load as about:blank.
            if (newsFeedItem.getContent().getDescription_color() != null) {
                wvDescription.loadDataWithBaseURL(null, getStyledFont(webviewDescription, newsFeedItem.getContent().getDescription_color()), "text/html; charset=UTF-8", null, null);
            }else{
                wvDescription.loadDataWithBaseURL(null, webviewText, "text/html; charset=UTF-8", null, null);
            }
        }
        // Repeats the description setup on its own WebView, using the short description colour.
        if (articleRows.getShort_description() != null) {

            wvShortDescription.setVisibility(View.VISIBLE);
            // enable javascript
            WebSettings webSettings = wvShortDescription.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wvShortDescription.clearCache(false);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            wvShortDescription.setWebViewClient(new HelloWebViewClient());
            wvShortDescription.setWebChromeClient(new GeoWebChromeClient());

            webSettings.setGeolocationEnabled(true);

            if(newsFeedItem.getContent().getCustom_template_bg_color() != null) {
                wvShortDescription.setBackgroundColor(Color.parseColor(newsFeedItem.getContent().getCustom_template_bg_color()));
            }

            String webviewDescription = articleRows.getShort_description();
            String webviewText  = webviewDescription;
            if (newsFeedItem.getContent().getShort_description_color() != null) {
                wvShortDescription.loadDataWithBaseURL(null, getStyledFont(webviewDescription, newsFeedItem.getContent().getShort_description_color()), "text/html; charset=UTF-8", null, null);
            }else{
                wvShortDescription.loadDataWithBaseURL(null, webviewText, "text/html; charset=UTF-8", null, null);
            }
        }

        if (articleRows.getImage() != null) {
            // Layout type picks the image slot: 1, 3 and 4 use content_image_bottom, and 0 and 2
            // use content_image. Any other value leaves both hidden.
            switch (newsFeedItem.getContent().getLayout_type()) {
                case 1:
                case 3:
                case 4:
                    content_image_bottom.setVisibility(View.VISIBLE);

                    Glide.with(getActivity()).load(articleRows.getImage()).into(content_image_bottom);
                    break;
                case 0:
                case 2:
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(articleRows.getImage()).into(imageView);
                    break;
            }
        }


        // The row was inflated with a null parent, so its root XML layout attributes are dropped
        // and the LinearLayout supplies default params here.
        llArticleContent.addView(articleRowLayout);

    }

    /**
     * Wraps body HTML in a page that sets the text colour and loads Roboto from Google Fonts at
     * 16px with a 1.65em line height. For bodyText "<p>Hi</p>" and colour "#333333", the result
     * starts with a style block setting the body colour to #333333, followed by the head with the
     * font link, and ends with a body tag holding <p>Hi</p>. The colour code is inserted exactly
     * as given.
     */
    public String getStyledFont (String bodyText, String font_color_code) {
        String font32_open = "<style type=\"text/css\">body {color: " + font_color_code + ";}" + "</style>";
        String font32_bodytext = font32_open +
                "<html><head>" +
                "<link href=\"https://fonts.googleapis.com/css2?family=Roboto:wght@300;400;500;700&display=swap\" rel=\"stylesheet\">" +
                "</head>"+
                "<body style=\"line-height:1.65em;font-size:16px;font-weight:300;text-align:left;font-family:Roboto\">" + bodyText + "</body>";
        return font32_bodytext;
    }

    // Opens links from the article web views outside the web view
    /**
     * Keeps the WebView from navigating by itself: every URL goes to AppUtils.openUrl with the
     * application context.
     */
    class HelloWebViewClient extends WebViewClient {
        /**
         * Returning true stops the WebView from navigating, so the article HTML stays loaded while
         * AppUtils.openUrl handles the link with the application context.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.openUrl(AppDelegate.getAppContext(), url, true, true, null);
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The article layout is inflated without a parent. It is passed, with the root view, to
        // getParticularNewsFeed, keyed by the content id of newsFeedItem, which must be non-null
        // here.
        View inflateviewNewArticleLAyout = getLayoutInflater().inflate(R.layout.fragment_layout_one, null);
        container = view.findViewById(R.id.container);


        getParticularNewsFeed(String.valueOf(newsFeedItem.getContent().get_id()),view, inflateviewNewArticleLAyout);

    }

    /**
     * Runs after the article is bound. It settles message ordering and the user flags, removes the
     * chat layout when a created live chat is switched off, and registers the back listener. It
     * then either attaches the article card or, in live chat mode, a full-height loader header.
     */
    public void afterViewCreated(View view, View inflateviewNewArticleLAyout) {

        messageOrderType = "chronological";
        if (AppSession.getInstance().getCommunity() != null && !StringUtils.isBlank(AppSession.getInstance().getCommunity().getComment_ordering())) {
            messageOrderType = AppSession.getInstance().getCommunity().getComment_ordering();
        }

        // Live chat overrides any community ordering, so the final order is chronological whenever
        // IS_LIVE_CHAT_ENABLED is true.
        if (IS_LIVE_CHAT_ENABLED) {
            messageOrderType = "chronological";
        }

        // A blank or missing flag counts as not verified; any casing of "true", such as "TRUE",
        // counts as verified.
        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");

        }else{
            isVerified = false;
        }

        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())){
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");

        }else{
            isValidated = false;
        }

        // The status argument is read only for an item whose live chat was created. A false status
        // removes the chat layout and is recorded in isChatLayoutRemoved.
        if (newsFeedItem !=null && newsFeedItem.getContent().isLive_chat_created()) {
            chatEnabled = getArguments().getBoolean("status");
            if (!chatEnabled ) {
                removeChatLayout();
                isChatLayoutRemoved = true;
            }
        }

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setBackButtonListener(this);
        }

        if (chron != null) {
            chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
        }

        if (upvote != null) {
            upvote.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        }

        hideOrShowActionIcon();

        if(!IS_LIVE_CHAT_ENABLED){
            addCardUi(view, inflateviewNewArticleLAyout);
        }else{
            // The header height equals the display height in pixels, for example 1920 on a
            // 1080x1920 screen, so the loader fills the whole list area.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

            if (mActivity != null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View loaderView = inflater.inflate(R.layout.discussion_chat_loader_view, getmListView(), false);
                layout_to_hide = loaderView.findViewById(R.id.layout_to_hide);
                // The progress bar id comes from the Nflpa R class; AppUtils sets its
                // indeterminate colour.
                ProgressBar progressBar = loaderView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
                AppUtils.changeIndeterminateProgressColor(mActivity, progressBar);

                layout_to_hide.setLayoutParams(layoutParams);

                ((OverScrollListView) mListView).addHeaderView(layout_to_hide);
            }
        }

        // Downloader setup runs only when Constants.IS_AAP_ENABLED is set.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        // The mention colour prefers the item's theme link colour, then the main feed theme's.
        // With no feed item, the CMS primary colour is used. If the item exists but neither theme
        // has a link colour, setMentionColor is not called.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()){
            setMentionEnabled();
            if (newsFeedItem != null){
                if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_link_color()));
                }else{
                    if (mainFeedAsNewsFeedThemeInfo != null && mainFeedAsNewsFeedThemeInfo.getCard_link_color() != null) {
                        setMentionColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_link_color()));
                    }
                }
            }else{
                setMentionColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        }
    }

    /**
     * Verified users always get the standard hint, even in live chat. Others get the live chat
     * hint only when IS_LIVE_CHAT_ENABLED is true.
     */
    @Override
    protected int getHintID() {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())){
            if(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                return R.string.message_hint;
            }
        }
        if (IS_LIVE_CHAT_ENABLED) {
            return R.string.live_chat_message_hint;
        } else {
            return R.string.message_hint;
        }
    }

    //from rest object construction
    @SuppressWarnings("deprecation")
    @Deprecated
    private void fromRestObject() {
        // Prefers a group bundle from the arguments and otherwise falls back to JSON stored in
        // SharedPref under group_key.
        if (getArguments().getBundle("group") != null) {
            forumPostCard = (Group) ConversionHelper.objectFromBundle(getArguments().getBundle("group"));
        } else {
            forumPostCard = new Gson().fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class);
        }

            // Copies the creation date, name, id, creator id and commenting flag into a new
            // UserDiscussionGroup held in mGroup.
            mGroup = new UserDiscussionGroup();
            mGroup.setCreatedDate(forumPostCard.getCreateDate());
            mGroup.setName(forumPostCard.getName());
            mGroup.setObjectId(forumPostCard.getId());
            mGroup.setCreatedBy(forumPostCard.getCreatedBy().getId());
            mGroup.setCommentingEnabled(forumPostCard.isCommentingOn());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API listener is registered each time the fragment starts.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

        // Covers report, message add, edit, delete, reply, user removal, message count, comment
        // disabled and network change broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.BLOCK_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED");

        // The receiver is registered with the not-exported flag, and only on Android 8.0 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getActivity().registerReceiver(mNotificationReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // Setting a new value notifies the active observers of connectSocketLiveData. setValue
        // must run on the main thread, which is where onStart is called.
        connectSocketLiveData.setValue(new Object());
    }

    /*
     * Shows a discussion thread, or a live chat, in the new message layout, and sends, edits and
     * replies to messages. The options-menu and update-UI callbacks pick one of three toolbar forms
     * from the live-chat flag, the chat-enabled flag and the local user's verified flag. Sent text
     * goes first into the adapter as a local item and then to MessagesService. Older pages come from
     * RestContext in the current order mode. onStop stops the socket listening for the group, and
     * onDestroy drops the adapter, group and helpers, so mGroup must stay set until onStop has run.
     *
     * Chat screen that also acts as the audio player callback, back-button listener, downloader
     * listener, dialog listener and popup listener for its host.
     */

    /***********************************************************************************
     * Start Listening chat
     ***********************************************************************************/

    private void startListenGroupChat() {
        // Connects the socket first if needed, so the subscription below has a live connection;
        // mGroup must not be null here.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }



    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();

        // Only a verified user in live chat, with isChatLayoutRemoved false, loses the up arrow; every
        // other case shows it and clears the plain title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !isChatLayoutRemoved) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        // Clears both custom header titles, but only when the host is a BaseActivity, since those
        // helpers need its toolbar.
        if (getBaseActivity() instanceof BaseActivity) {
            ActionBarUtils.setCustomHeaderTitle(((BaseActivity) getBaseActivity()).getToolbar(), "", false);
            ActionBarUtils.setCustomHeaderCenterTitle((BaseActivity) getBaseActivity(), "", false);
        }
        disableChatLayout(forumPostCard);
    }

    @Override
    protected CharSequence getTitle() {
        // Live chat that is still running is titled as live chat; archived chats and article
        // threads get the article label.
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        }
        return getString(R.string.label_article);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reads the verified and validated flags as text, and any blank value counts as false;
        // both flags are used later when building local messages.
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        }else{
            isVerified = false;
        }
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true");
        }else{
            isValidated = false;
        }
        // Verified live-chat users and all archived live chats get the live-chat bar, and plain
        // threads get the article bar. The final else is reached only for a running live chat seen
        // by a user who is not verified.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            setCustomActionBar();
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
        } else if (!IS_LIVE_CHAT_ENABLED) {

            BaseActivity activity = (BaseActivity) getBaseActivity();
            if (activity == null) return;


            LayoutInflater layoutInflater = activity.getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.discussionchatcustomactionbar, null);

            TextView mTitle_ = (TextView) view.findViewById(R.id.custom_header_title);
            // Caps the title at half the screen width, for example 540 px on a 1080 px wide
            // screen, so it leaves room for the order icons.
            mTitle_.setMaxWidth(( (int) (getResources().getDisplayMetrics().widthPixels *0.50)));

            ActionBarUtils.setCustomView(activity, view);
            ActionBarUtils.setDisplayShowCustomEnabled(activity, true);
            // The cast expects the custom view to sit directly in a Toolbar; zero insets let the
            // view span the whole toolbar width.
            Toolbar upperToolBarParent = (Toolbar) view.getParent();
            upperToolBarParent.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), upperToolBarParent.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_header_title_article));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron=(ImageView)view.findViewById(R.id.toolbar_chron);
            upvote=(ImageView)view.findViewById(R.id.toolbar_upvote);
            AppUtils.changeHeaderImageViewTintColor(getContext(),chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);

            ((ImageView) view.findViewById(R.id.toolbar_btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Paints the active order icon in the primary colour and gives the other icon the
            // plain header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);

            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(),chron);

            }
            TextView mTitle = (TextView) view.findViewById(R.id.custom_header_title_article);
            mTitle.setText(getTitle());
            hideOrShowActionIcon();
            chron.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onOrderButtonClicked("chronological");
                }
            });
            upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("upvoting");
                }
            });

        } else {
            // The menu helper builds the menu only for a running live chat seen by a user who is
            // not verified.
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }
    }


    private void setCustomActionBar() {
        BaseActivity activity = (BaseActivity) getBaseActivity();
        if(activity == null) return;
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view= layoutInflater.inflate(R.layout.custom_action_bar_live_chat, null);

        ActionBarUtils.setCustomView(activity, view);
        ActionBarUtils.setDisplayShowCustomEnabled(activity, true);
        // A running chat hides the up arrow and wires the end button to endChat. An archived chat
        // shows the up arrow and an archived title, and hides the end button.
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(activity, false);
            view.findViewById(R.id.custom_bar_live_chat_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endChat();
                }
            });

        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(activity, true);


             // If the item, its content or its title is missing, or no date fragment is found, the
             // title is the archived label followed by a single space.
             try {
                 final String newsFeedHeader = getDate(newsFeedItem.getContent().getTitle());
                 if(newsFeedHeader != null){
                     ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " " + newsFeedHeader);
                 }else {
                     ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " ");
                 }
             }catch (Exception e){
                 ((TextView) view.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable)+ " ");

             }

            // The empty-list text shows a loading message until the archived messages arrive.
            getNoTextField().setText(getString(R.string.loading_convertation));
            // INVISIBLE keeps the end button's space in the layout, so the title does not shift.
            view.findViewById(R.id.custom_bar_live_chat_end).setVisibility(View.INVISIBLE);
        }
        Toolbar upperToolBarParent = (Toolbar) view.getParent();
        upperToolBarParent.setContentInsetsAbsolute(0, 0);
        AppUtils.changeMenuItemColor(getContext(), upperToolBarParent.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), view.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    /**
     * Returns the first substring made of "from", a space, a word, a space, digits, a comma, a
     * space and digits; it returns null for a null title or when nothing matches.
     */
    private String getDate(String newsFedHeader) {
        String date= null;
        if(newsFedHeader == null){
            return date;
        }
        String generatedDate = null;
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(newsFedHeader);
        if (matcher.find()) {
            generatedDate = matcher.group();
        }
        return generatedDate;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The first two branches leave the menu as the superclass prepared it, and with live chat
        // off no branch matches at all.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {

        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {

        } else if (IS_LIVE_CHAT_ENABLED && isVerified && !isChatLayoutRemoved) {
            mMenuHelper.removeMenu(menu);
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The helper sees every item first; leave and end-chat items then get their own handling
        // here, and the superclass result is still returned.
        mMenuHelper.onItemSelected(item.getItemId());

        if (item.getItemId() == R.id.menu_leave) {
            getActivity().onBackPressed();
        }
        if (item.getItemId() == R.id.end_chat) {
            endChat();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        // unregisterReceiver throws if the receiver was never registered, so the error is only
        // logged and the socket unsubscribe below still runs.
        try {
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        SocketIOService.Launcher.stopListenGroupChat(
                getActivity(), mGroup.getObjectId(), mGroup.getName());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the up arrow so the host's bar does not keep it once this view is gone.
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(),false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the sub-item listener before dropping the adapter, so the adapter no longer
        // points back at this fragment.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // Returns false when there is nothing to page from; the true return means a page request
        // has started and refreshing is shown.
        if (mAdapter == null || mAdapter.isEmpty()) return false;

        DiscussionMessageAdapterNewLayout.LastSyncMessageDetail lastSyncMessageDetail = mAdapter.getLastSyncedId();

        // An unchanged oldest-message date means the last request brought nothing older, so the
        // "more" labels are hidden and paging stops.
        if (lastSyncMessageDate != null &&
                (lastSyncMessageDetail.lastSyncDate != null &&
                        lastSyncMessageDetail.lastSyncDate.equals(lastSyncMessageDate))) {
            makeVisibilityOffForAllMoreLables();
            return false;
        }

        lastSyncMessageDate = lastSyncMessageDetail.lastSyncDate;
        RestContext.getUserGroupMessagesNewLayout(mGroup.getObjectId(), lastSyncMessageDetail,messageOrderType);
        startRefreshing();
        return true;
    }

    @Override
    public void onSendMessage(String messageText, String imageUrl, String videoUrl, Bitmap bitmap) {

        // In live chat, text from a user who is not verified gets the unapproved prefix; a
        // verified user's text gets the approved prefix. When isApproved is set, the approved
        // message id goes between fixed delimiters after the prefix.
        if (IS_LIVE_CHAT_ENABLED) {
            final User localUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (localUser != null && (StringUtils.isBlank(localUser.getIsVerified()) || !localUser.getIsVerified().equalsIgnoreCase("true"))) {
                messageText = "kMessage#UnApproved$=Key" + messageText;
            } else if (localUser != null && localUser.getIsVerified().equalsIgnoreCase("true")) {
                if (isApproved) {
                    messageText = "kMessage#Approved$=Key" + "<!<@aam<#<" + messageIdApproved + ">!>@aam>#>" + messageText;
                    isApproved = false;
                } else {
                    messageText = "kMessage#Approved$=Key" + messageText;
                }
            }
        }

        // Edit mode updates the stored message in place; only an attached bitmap marks the update
        // as edited for MessagesService.
        if (isEditingComment) {

            boolean isEdited  = false;

            if (bitmap != null) {
                editedDiscussionMessage.setBitmap(bitmap);
                isEdited = true;
            }

            editedDiscussionMessage.setText(messageText);
            editedDiscussionMessage.setActualText(messageText);
            editedDiscussionMessage.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
            editedDiscussionMessage.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());

            // The adapter is updated before the service call, so the edit shows at once under the
            // message's own object id.
            mAdapter.addOrUpdateItem(editedDiscussionMessage);
            MessagesService.updateDiscussionMessage(getActivity(), editedDiscussionMessage.getObjectId(), editedDiscussionMessage.getText(), imageUrl, videoUrl, isEdited);
            isEditingComment = false;
            editedDiscussionMessage = null;
        } else {
            String id;

            if(!ispreviousCommentsTextClicked) {
                 // The adapter creates the local item and returns its id, and that id is passed to
                 // the send call for this message.
                 id = mAdapter.addLocalMessage(messageText, bitmap, isVerified,isValidated,initialList,rootMessageIdOfReply,replytoID);
            }else{
                id = mAdapter.addLocalMessage(messageText, bitmap, isVerified,isValidated,rootMessageIdOfReply,replytoID);
            }
            // hide no item text field on send first item
            if (noItemTextView != null) {
                noItemTextView.setVisibility(View.GONE);
            }

            // The text goes out as a top-level message when nested comments are off or no root id
            // is set; otherwise it is sent as a reply and the reply ids are cleared.
            if (!AppUtils.isNestedCommentsEnabled() || StringUtils.isBlank(rootMessageIdOfReply))
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(), messageText, imageUrl, videoUrl, id);
            else {
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply,  mGroup.getObjectId(),replytoID, messageText, imageUrl, videoUrl, id);
                setRootMessageIdNull();
            }


            // The feed item's comment count goes up by one, for example 4 becomes 5, and the
            // thread count is raised by one too.
            if (newsFeedItem != null)
                updateLikeCommentCountsForAds(newsFeedItem.getTotalComments() + 1);
            changeCommentCount(false, true,1);

            // Only the unapproved prefix added above triggers this dialog, so only users who are
            // not verified see it in live chat.
            if (IS_LIVE_CHAT_ENABLED && messageText.contains("kMessage#UnApproved$=Key")) {
                showInfoDialog(R.string.livechat, R.string.unapproved_questionSubmitted);
            }
            scrollListToBottom();
        }
    }

    /*
     * Shows the message thread attached to one parent item and keeps that parent's comment count in
     * step with what the user and the server do. The parent is a news feed item, a cover photo or a
     * forum post card. fetchData asks RestContext for the group's messages, and a MessagesLoader reads
     * them back from the local data context. onLoadFinished then sets the list's stacking, transcript
     * mode and scroll position from the sort order. Like, dislike, edit and delete change the
     * DiscussionMessage in place, store it locally, tell the server and refresh mAdapter. Count
     * changes reach LikeAndCommentTracker, the parent object, its header holder and the analytics
     * providers.
     *
     * Listens for audio player callbacks, back presses, downloads, dialogs and default popup clicks,
     * so the hosting activity and popups send their events here.
     */

    /**
     * Lets the loader ask for the current adapter size each time it loads, instead of fixing an
     * offset when the loader is created.
     *
     * Gives MessagesLoader the current paging offset, queried at each background load.
     */
    private interface OffsetCounter {
        int getOffset();
    }

    /**
     * Moves the parent's comment count by a delta. Only the first non-null of newsFeedItem,
     * coverPhotoBean and forumPostCard is handled. The tracker entry moves by offset in both
     * directions, but the parent object is decremented by offset and incremented through its
     * by-one method. For example, deleting a top-level message with 3 replies passes offset 4.
     * Analytics events are sent only when recordGAEvent is true.
     */
    private void changeCommentCount(boolean decrementsCount, boolean recordGAEvent, int offset) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (item != null) {
                if (decrementsCount) {
                    item.comments -= offset;
                } else {
                    item.comments += offset;
                }
            }
            if (decrementsCount) {
                newsFeedItem.decreaseTotalComments(offset);
            } else {
                newsFeedItem.increaseTotalCommentsbyOne();
            }
            updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            mAdapter.notifyDataSetChanged();
            Log.d("TRACK", "1184");
            // Scrolls one row past the last visible one so a newly added comment comes into view.
            mListView.smoothScrollToPosition(mListView.getLastVisiblePosition() + 1);
            String gaCategory = newsFeedItem.getType();
            // Audio and video items are reported under the video engagement category instead of
            // their raw type.
            if (gaCategory.equalsIgnoreCase("audiotrack") || gaCategory.equalsIgnoreCase("video")) {
                gaCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            }
            if (recordGAEvent) {
                String contentName = newsFeedItem.getDisplayTitle(getContext(), true);
                // With no display title, the label becomes "No <type> title" with the type
                // lowercased. For example, "ClientChallenge" maps to the challenge constant, and
                // "audiotrack" or "video" map to the video engagement constant before being
                // lowercased.
                if (StringUtils.isBlank(contentName)) {
                    String type = newsFeedItem.getType();
                    if (type != null && type.toLowerCase().equalsIgnoreCase(("ClientChallenge").toLowerCase())) {
                        type = GoogleAnalyticsProvider.GA_EVENT_TYPE_CHALLENGE;
                    }
                    if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("audiotrack")) {
                        type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    } else if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("video")) {
                        type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    } else if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("video") && newsFeedItem.getContent().getVr_player() == 1) {
                        type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    }

                    contentName = type;
                    if (!StringUtils.isBlank(contentName))
                        contentName = contentName.toLowerCase();

                    AppDelegate.getInstance().getGoogleAnalyticsProvider().
                            sendGAEvent(gaCategory,
                                    "Feed Content Commented",
                                    newsFeedItem.getMeta_tags().getLableValue("No " + contentName + " title"));
                } else {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().
                            sendGAEvent(gaCategory,
                                    "Feed Content Commented",
                                    newsFeedItem.getMeta_tags().getLableValue(contentName));
                }
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Commented",
                        AppUtils.getEventPropsCommented(getActivity(), null, newsFeedItem));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);
            }
        } else if (coverPhotoBean != null) {
            // Unlike the feed and forum branches, the tracker entry here is rewritten by addItem
            // with the bean's current likes, comments and flags, rather than edited in place.
            LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            if (decrementsCount) {
                coverPhotoBean.decreaseTotalComments(offset);
            } else {
                coverPhotoBean.increasemessageCountbyOne();
            }
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            tracker.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(),coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
            mAdapter.notifyDataSetChanged();

            if (recordGAEvent) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().
                        sendGAEvent(CoverPhotoBean.TYPE,
                                "Feed Content Commented",
                                (StringUtils.isBlank(coverPhotoBean.getImage_caption())) ? "" : coverPhotoBean.getImage_caption());
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Commented",
                        getEventPropsCommented(coverPhotoBean));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);
            }
        } else if (forumPostCard != null) {
            LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (item != null) {
                if (decrementsCount) {
                    item.comments -= offset;
                } else {
                    item.comments += offset;
                }
            }
            if (decrementsCount) {
                forumPostCard.decreaseTotalComments(offset);
            } else {
                forumPostCard.increaseMessages_countByone();
            }
            updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
            mAdapter.notifyDataSetChanged();
            if (recordGAEvent) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().
                        sendGAEvent(forumPostCard.getTypeGA(),
                                "Forum Post Commented",
                                forumPostCard.getName());
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Forum Post Commented",
                        AppUtils.getEventPropsCommented(getActivity(), forumPostCard, null));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumComment", false, null, false, null, null, null, null, null);
            }
        }
        // Runs after whichever branch was taken, so the action icon reflects the new count.
        hideOrShowActionIcon();
    }


    /**
     * Replaces the parent's count with an absolute value from the server rather than applying a
     * delta. The long is narrowed to int. For a feed item the ad pool is updated too, and for a
     * cover photo the first such update also scrolls the list to the top.
     */
    private void updateComentCountWhenMessageRecieved(long commentCount) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (item != null) {
                item.comments = (int) commentCount;
            }
            newsFeedItem.setTotalComments((int) commentCount);
            updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            updateLikeCommentCountsForAds(commentCount);
            mAdapter.notifyDataSetChanged();

        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            coverPhotoBean.setTotalComments((int) commentCount);
            tracker.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(),coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            mAdapter.notifyDataSetChanged();
            if (isFirstTimeScreenOpen) {
                scrollListToPosition(0);
                isFirstTimeScreenOpen = false;
            }
        } else if (forumPostCard != null) {
            LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (item != null) {
                item.comments = (int) commentCount;
            }
            forumPostCard.setMessages_count((int) commentCount);
            updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
            mAdapter.notifyDataSetChanged();
        }
        hideOrShowActionIcon();
    }

    /**
     * Called only from the feed branch, where newsFeedItem is non-null. It keeps ad copies of the
     * same item showing the same comment count.
     */
    private void updateLikeCommentCountsForAds(long commentCount) {
        ManualAdPoolManager.getInstance().updateCommentCount(newsFeedItem.getId(), (int) commentCount);
        updateAdsLikeCommentCount(newsFeedItem);
    }


    /**
     * Toggles the like. A message cannot stay both liked and disliked, so liking also removes an
     * existing dislike. For example, liked=false, disliked=true, likes 2 and dislikes 5 become
     * liked=true, likes 3 and dislikes 4, and "like" is sent. Local state and the adapter update
     * without waiting for the server call.
     */
    private void likeMessage(DiscussionMessage message) {
        String state = "";
        if (message.getLiked()) {
            state = "unlike";
            message.setLiked(false);
            message.setLikesCount(message.getLikesCount() - 1);
        } else {
            state = "like";
            if (message.isDiliked()) {
                message.setDiliked(false);
                message.setDisLikesCount(message.getDisLikesCount() - 1);
            }
            message.setLiked(true);
            message.setLikesCount(message.getLikesCount() + 1);
        }
        // Replies and top-level messages are stored through separate data-context calls, so the
        // flag decides which record is rewritten.
        if (message.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(message);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(message);
        }
        RestContext.likeMessage(message.getObjectId(), state);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors likeMessage. Disliking removes an existing like and sends "dislike", while a second
     * tap sends "undislike" and drops the count by one.
     */
    private void dislikeMessage(DiscussionMessage message) {
        String state = "";
        if (message.isDiliked()) {
            state = "undislike";
            message.setDiliked(false);
            message.setDisLikesCount(message.getDisLikesCount() - 1);
        } else {
            state = "dislike";
            if (message.getLiked()) {
                message.setLiked(false);
                message.setLikesCount(message.getLikesCount() - 1);
            }
            message.setDiliked(true);
            message.setDisLikesCount(message.getDisLikesCount() + 1);
        }
        if (message.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(message);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(message);
        }
        RestContext.dislikeMessage(message.getObjectId(), state);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A photo URL takes precedence and opens in ImageViewActivity. Otherwise a YouTube link is
     * handed to any app that handles ACTION_VIEW. With neither, nothing happens.
     */
    private void showImage(DiscussionMessage message) {
        String photoUrl = message.getPhotoUrl();

        if (photoUrl != null) {
            Intent listItemIntent = new Intent(getActivity(), ImageViewActivity.class);
            listItemIntent.setData(Uri.parse(photoUrl));

            startActivity(listItemIntent);
        } else {
            String url = message.getYoutubeLink();

            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }



    protected void showMessageMenu(View view, DiscussionMessage message) {
        mMessageMenuHelper.showPopupMenu(view, mGroup, message, newsFeedItem, getmListView());
    }

    /**
     * The first call shows a wait dialog and clears this group's stored messages, so the loader
     * shows only what the server sends next. Every call refreshes the user's discussion list and
     * this group's messages in messageOrderType order.
     */
    @Override
    protected void fetchData() {
        if (!isFetchDataMethodCalled) {
            showProgressDialog(R.string.dialog_msg_wait);

            /* Clear the locally stored messages of this group before the first fetch */
            AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
            isFetchDataMethodCalled = true;
        }
        startRefreshing();
        RestContext.getUserDiscussions(false);
        RestContext.getUserGroupMessages(mGroup.getObjectId(), messageOrderType, false);
    }

    /**
     * Ties the loader to this group's id. The offset callback falls back to 0 while mAdapter is
     * still null.
     */
    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int i, Bundle arg1) {
        mMessageLoader = new MessagesLoader(getActivity(), mGroup.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return mAdapter == null ? 0 : mAdapter.getCount();
            }
        });
        return mMessageLoader;
    }

    /**
     * The base class handles the data first. Afterwards, list settings depend on the sort order:
     * "upvoting" anchors the list at the top, disables transcript mode and listens for scroll-over
     * at the bottom. Chronological loads without live chat are also top-anchored but do not listen
     * at the bottom.
     */
    @Override
    public void onLoadFinished(Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> data) {
        super.onLoadFinished(loader, data);

        try {
            if (!ispreviousCommentsTextClicked) {
                initialList = data;
            }
            if (messageOrderType.equals("upvoting")) {
                mListView.setStackFromBottom(false);
                startScrollListener.setIsListenToBottomScrollOver(true);
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            } else {
                if (!IS_LIVE_CHAT_ENABLED) {
                    mListView.setTranscriptMode(130);
                    mListView.setStackFromBottom(false);
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    startScrollListener.setIsListenToBottomScrollOver(false);
                }
            }
            // The wait dialog is dismissed only for a non-empty result, so an empty first load
            // leaves it showing.
            if (data.size() > 0)
                dismissProgressDialog();

            // The "no messages" label appears only when both the adapter and the new data are
            // empty. All "more" labels are hidden in that case.
            if (mAdapter.isEmpty() && data.isEmpty()) {
                changeVisibilityOfNoTextLable(true);
                makeVisibilityOffForAllMoreLables();
            } else {
                // The adapter already holds more rows than this load returned. After the first
                // load, chronological order scrolls to the row just past the new data; for
                // example, an adapter of 30 rows and a load of 10 scrolls to 10. "Upvoting"
                // restores lastPosition.
                if (!mAdapter.isEmpty() && (mAdapter.getCount() > data.size())) {
                    changeVisibilityOfNoTextLable(false);
                    if (messageOrderType.equals("upvoting")) {
                        if (isFirstTimeScreenOpen) {
                            scrollListToPosition(0);
                            isFirstTimeScreenOpen = false;
                        } else {
                            scrollListToPosition(lastPosition);
                        }
                    } else {
                        if (isFirstTimeScreenOpen) {
                            scrollListToPosition(0);
                            isFirstTimeScreenOpen = false;
                        } else {
                            scrollListToPosition(data.size());
                        }
                    }
                } else if (!data.isEmpty()) {
                    changeVisibilityOfNoTextLable(false);
                    if (messageOrderType.equals("upvoting")) {
                        if (isFirstTimeScreenOpen) {
                            scrollListToPosition(0);
                            isFirstTimeScreenOpen = false;
                        } else {
                            scrollListToPosition(lastPosition);
                        }
                    }
                }
            }
            handleVisibilityOfLables(data != null ? data.size() : 0);
        } catch (Exception e) {

            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Focus is requested in both branches before the keyboard is shown or hidden.
     */
    private void showKeyBoard(boolean show) {
        if (show) {
            requestFocus();
            KeyBoard.show(getActivity());
        } else {
            requestFocus();
            KeyBoard.hide(getActivity());
        }
    }

    /**
     * Builds an ML Kit translator from the message's language tag to the app's default system
     * language. requireNonNull throws if the tag is not a supported language. The downloading flag
     * is set before the model download starts, so the adapter can show progress while it runs.
     */
    private void translateGrouptextLanguage(DiscussionMessage message) {
        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(message.getLanguageCode())))
                        .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                        .build();
        final Translator translator =
                Translation.getClient(options);

        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();
        message.setTranslationModelDownloading(true);
        mAdapter.notifyDataSetChanged();
        // A one-element array lets the anonymous callbacks read a value chosen after the
        // declaration. Text containing "@", "{" and "}" is first passed through
        // AppUtils.converToEncodeString before translation.
        final String[] encodedcharText = {""};
        if (message.getActualText().contains("@") && message.getActualText().contains("{") && message.getActualText().contains("}")) {
            encodedcharText[0] = AppUtils.converToEncodeString(message.getActualText());
        } else {
            encodedcharText[0] = message.getActualText();
        }
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                translator.translate(encodedcharText[0])
                                        .addOnSuccessListener(
                                                new OnSuccessListener<String>() {
                                                    @Override
                                                    public void onSuccess(@NonNull String translatedText) {
                                                    }
                                                })
                                        .addOnFailureListener(
                                                new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                    }
                                                })
                                        .addOnCompleteListener(new OnCompleteListener<String>() {
                                            @Override
                                            public void onComplete(@NonNull Task<String> task) {
                                                // A failed translation leaves the message as it was
                                                // and only clears the downloading flag.
                                                if (task.isSuccessful()) {
                                                    message.setTranslatedText(task.getResult());
                                                    message.setUntranslatedText(message.getActualText());
                                                    message.setActualText(task.getResult());
                                                    message.setIsTranslated(true);
                                                }
                                                message.setTranslationModelDownloading(false);
                                                mAdapter.notifyDataSetChanged();
                                                translator.close();
                                            }
                                        });

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("Language download", "Failed");
                                message.setTranslationModelDownloading(false);
                                mAdapter.notifyDataSetChanged();
                                translator.close();
                            }
                        });

    }

    /**
     * Starts an edit. The comment box is filled with the message's text and photo, and the reply
     * bar is reused with an "editing" hint. editedDiscussionMessage stays set until onEditClosed
     * runs.
     */
    private void editDiscussionMessage(DiscussionMessage message) {
        isEditingComment = true;
        editedDiscussionMessage = message;
        setCommentBoxText(editedDiscussionMessage.getActualText());
        setEditedImage(editedDiscussionMessage.getPhotoUrl());
        labelReplyTo.setHint(R.string.editing);
        replyToLayout.setVisibility(View.VISIBLE);
        replyToLayout.requestLayout();
        requestFocus();
        KeyBoard.show(getActivity());
    }

    @Override
    protected void onEditClosed() {
        isEditingComment = false;
        editedDiscussionMessage = null;
    }

    /**
     * Removing the image while editing clears the photo URL on the message object itself.
     */
    @Override
    protected void onImageRemoved() {
        if (isEditingComment && editedDiscussionMessage != null) {
            editedDiscussionMessage.setPhotoUrl(null);
        }
    }

    /**
     * Removes the row and the stored message without changing any comment count.
     */
    private void removeConversation(DiscussionMessage dm) {
        removeConversation(dm, false);
    }

    /**
     * The row always leaves the adapter first. When willDeleteFromData is true, the parent count
     * drops by one plus the reply total for a top-level message; for example, 3 replies drop it by
     * 4. No analytics event is sent for a deletion.
     */
    private void removeConversation(DiscussionMessage dm, boolean willDeleteFromData) {
        mAdapter.remove(dm);
        if (willDeleteFromData) {
            int messageCount = 1;
            if (!dm.isReply()) {
                messageCount = messageCount + dm.getTotal_reply_messages();
            }
            changeCommentCount(true,false, messageCount);
            // Remove the message from the cached initial list

            if (!ispreviousCommentsTextClicked) {
                removeDeletedMesssageFromInitialMessageList(dm);
            }
            // Local deletion and the list refresh run only for messages that have a server id. The
            // server removal call after them always runs.
            if (!StringUtils.isBlank(dm.getObjectId())) {
                if (dm.isReply()) {
                    AppDelegate.getDataContext().removeReplyDiscussionMessage(dm);
                } else {
                    AppDelegate.getDataContext().removeDiscussionMessage(dm);
                }
                /*If nested comments are enabled then we need to refresh the list completely.*/
                if (AppUtils.isNestedCommentsEnabled()) {
                    reloadListWithExistingData();
                } else {
                    mAdapter.addOrUpdateItems(mAdapter.getAllItems());
                }
            }
            RestContext.removeMessage(dm.getObjectId());
            updateUnapprovedLay();
            hideOrShowActionIcon();
        } else {
            // An empty list after removal starts a refresh so the screen does not sit blank.
            if (mAdapter.isEmpty()) {
                startRefreshing();
            }
            if (dm != null && dm.getObjectId() != null)
                AppDelegate.getDataContext().removeDiscussionMessage(dm);
            RestContext.removeMessage(dm.getObjectId());
            mAdapter.addOrUpdateItems(mAdapter.getAllItems());
            updateUnapprovedLay();
        }
    }

    /**
     * Returning true consumes the back press. The emoji input gets the first chance, then an
     * active verified live chat is ended. Otherwise the activity handles the press.
     */
    @Override
    public boolean onBackButtonPressed() {
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
            return MakeMojiProxy.onBackPressed(mojiInputLayout);
        } else if (isVerified && IS_LIVE_CHAT_ENABLED && chatEnabled) {
            endChat();
            return true;
        }
        return false;
    }

    @Override
    public void onDefaultPopupClick(int which, Object data) {
        // which is used as an ordinal into PopupId, and data that is not a Group is ignored.
        Constants.PopupId id = Constants.PopupId.values()[which];
        if (data instanceof Group) {
            Group group = (Group) data;
            switch (id) {
                case MENU_REPORT:
                    reportGroupRequest(group);
                    break;
                case MENU_DELETE_DISCUSSION:
                    deleteUserDiscussion(group);
                    break;
                case COPYLINK:
                    // Copies the group's share URL to the clipboard.
                    AppUtils.copyStringToClipboard(getActivity(), AppUtils.getShareUrl(false, group.getId(), false));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns an empty map for a null bean. A blank caption becomes "", and the caption is passed
     * through the character-limit helper before it is reported.
     */
    public HashMap<String, Object> getEventPropsCommented(CoverPhotoBean bean) {
        HashMap<String, Object> props = new HashMap<>();
        if (bean != null) {
            props.put("Content Type", CoverPhotoBean.TYPE);
            props.put("Feed Content Name",
                    AppUtils.checkAndReturenMaxCharaterLimit(!StringUtils.isBlank(bean.getImage_caption())
                            ? bean.getImage_caption() : ""));
        }
        return props;
    }

    /*
     * Shows a single feed card above a live discussion chat and manages moderation of unapproved
     * messages and the end of the chat. The card view is chosen by getView from the item's type,
     * wrapped with separators and "previous comments" labels into a list header and footer by
     * addCardUi, and attached to the inherited chat list. Unapproved messages come from the adapter's
     * unapproved list; updateUnapprovedLay shows only the head of that list. Ending a chat goes from
     * endChat's dialog through onDialogAction to executeChatCardApi, which sends an end-chat marker
     * message. The fields isChatLayoutRemoved, chatEnabled and isVerified gate which of these panels and
     * dialogs appear.
     *
     * This fragment is used for showing discussion detail
     */

    /**
     * Looks up the discussion card's widgets and registers the title and caption in localTextViews
     * so setTextColor in getDiscussionView can recolor them.
     *
     * Both buttons are hidden at construction. findViewById must find them, because setVisibility
     * is called on the results without null checks.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {

        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Both buttons start hidden; getDiscussionView never shows the call-to-action button
            // again.
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    /**
     * Shows the moderation panel for the first unapproved message only when the user is verified
     * and the chat has not been closed through the success dialog (isChatLayoutRemoved); an empty list
     * always hides the panel.
     */
    public void updateUnapprovedLay() {
        if (mAdapter.getUnApprovedList().size() > 0) {
            if (isVerified && !isChatLayoutRemoved) {
                mUnApprovedMsgLay.setVisibility(View.VISIBLE);
                showUnapprovedView((DiscussionMessage) mAdapter.getUnApprovedList().get(0));
            } else {
                mUnApprovedMsgLay.setVisibility(View.GONE);
            }

        } else {
            mUnApprovedMsgLay.setVisibility(View.GONE);
        }
    }

    /**
     * This method shows unapproved views layout
     * @param message {@link DiscussionMessage}
     */
    private void showUnapprovedView(final DiscussionMessage message) {
        // Fills the shared moderation panel for one message; since the panel widgets are reused,
        // every listener below is rebound on each call and captures this message.
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);
        username.setText(message.getCreatedByUsername());

        String textMsg = message.getText();
        // Removes the approval marker text from the body so the raw marker is never shown; only
        // one of the two markers is stripped.
        if (textMsg.contains("kMessage#UnApproved$=Key")) {
            textMsg = textMsg.replace("kMessage#UnApproved$=Key", "");
        } else if (textMsg.contains("kMessage#Approved$=Key"))
            textMsg = textMsg.replace("kMessage#Approved$=Key", "");
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(textMsg), messageText);
        } else {
            messageText.setText(textMsg);
        }
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // Chooses sent or received bubble styling by comparing the message author's id with the
        // session's main user id.
        final boolean isMe = message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId());

        if (isMe) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }
        // With a photo the preview is made visible, but the thumbnail loads only if the full photo
        // URL is non-null; otherwise the YouTube preview is used, and with neither the preview is
        // hidden.
        if (message.hasPhoto()) {
            final String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null) {
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
            }
        }
        if (!message.hasPhoto()) {
            final String url = message.getYoutubePreview();
            if (url != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(url, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }
        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser guestUser = GuestUser.from(message.getCreatedByUser());
                openUserProfile(guestUser);
            }
        });


        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });


        // Skipping drops the head of the unapproved list, so the next call to updateUnapprovedLay
        // shows the following message, then hides the keyboard, clears the input and removes this
        // message's conversation.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getUnApprovedList() != null && mAdapter.getUnApprovedList().size() > 0) {
                    mAdapter.getUnApprovedList().remove(0);
                }
                showKeyBoard(false);
                clearChatBox();
                removeConversation(message);
            }
        });

        // Answering does not send anything by itself; it marks the approval state, records the
        // message id in messageIdApproved and opens the keyboard for the reply.
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isApproved = true;
                showKeyBoard(true);
                messageIdApproved = message.getObjectId();
            }
        });
    }


    /**
     * This method shows dialog for end live chat
     */
    private void endChat() {
        // The confirmation dialog uses this fragment as listener, so its "ok" button reaches
        // onDialogAction and starts executeChatCardApi, while "cancel" is ignored.
        showDialog(getString(R.string.end_live_chat_msg));
    }

    /**
     * Loads the chat card and, on success, sends the end-chat message.
     */
    private void executeChatCardApi() {
        // Calls the chat card API off the main thread; on success the end-chat marker is sent on
        // the UI thread through send, and any error response is shown instead of sending.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthAccessToken tempAccessToken = ObvoMexOAuthManager.getAccessToken();
                if (tempAccessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                boolean isRefresh = false;
                NewsFeedResponse info;
                // The card is requested by the content id of newsFeedItem, so newsFeedItem must be
                // set before the end-chat flow starts.
                Response response = RestContext.loadChatCard(tempAccessToken.getAccessToken(), "0",
                        "" + newsFeedItem.getContent().getId(), isRefresh, false, false, false, false, false, 0, -1, 4);
                if (response.isSuccess() == false) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                info = (NewsFeedResponse) response;
                if (info == null) {
                    dismissProgressDialog();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send("kMessage#End$#Chat$=Key");
                    }
                });

                dismissProgressDialog();
            }
        }).start();
    }


    /**
     * Builds a two-button cancel/ok dialog whose action tags are handled by onDialogAction.
     */
    private void showDialog(String message) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                message, "ButtonDialogFragment");
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * This method shows dialog when live chat is ended
     * @param msg dialog message
     */
    public void showEndChatDialog(final String msg) {
        // Does nothing while chatEnabled is true.
        if (chatEnabled) {
            return;
        }
        // Posting to a Handler created here defers the dialog to a later pass of the calling
        // thread's message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                        msg, "ButtonDialogFragment");
                builder.addButton("ok", getString(R.string.button_ok));
                // Uses its own listener, so this "ok" only finishes the activity and never reaches
                // onDialogAction.
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String dialogTag, String actionTag) {
                        if (StringUtils.isBlank(actionTag) == false && actionTag.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });

    }

    public void showSuccessEndDialog(String msg) {
        AppDelegate.getInstance();
        User user = AppDelegate.getDataContext().getLocalUser();
        // A local user whose verified flag equals "true" in any letter case is sent back to a
        // fresh FeedActivity with the task cleared; anyone else gets a dialog whose "success"
        // button is handled by onDialogAction.
        if (user != null && user.getIsVerified().equalsIgnoreCase("true")) {
            Intent feedActivity = new Intent(getActivity(), FeedActivity.class);
            feedActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(feedActivity);
            getActivity().finish();
        } else {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                    msg, "ButtonDialogFragment");
            builder.addButton("success", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog(getActivity());
        }
    }

    @Override
    public void onDialogAction(String dialogTag, String actionTag) {
        if (StringUtils.isBlank(actionTag)) {
            return;
        }
        if (actionTag.equals("ok")) {
            executeChatCardApi();
        } else if (actionTag.equals("success")) {
            if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
                removeChatLayout();
                // Setting isChatLayoutRemoved keeps updateUnapprovedLay from showing the moderation panel
                // again.
                isChatLayoutRemoved = true;
            }
        }
    }

    /**
     * Builds the list header and footer around the card view; if no card view can be made, it
     * returns before touching the list, so neither header nor footer is added.
     */
    private void addCardUi(View mainView, View inflatedView) {
        // Each separator is a new view because an Android view can have only one parent, so one
        // line cannot be reused in two places.
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();
        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();
        inflatedviewNewArticleLAyout = inflatedView;


        final View cardView = getCardViewAccordingCardOject();
        if (cardView == null) {
            return;
        }
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);
        viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);

        // Header order is fixed: card, separator, "start conversation" text, "view previous
        // comments" label, separator.
        listHeaderLayout = getRootLinearLayout();
        listHeaderLayout.addView(cardView, 0);
        listHeaderLayout.addView(upperSeperatorLine, 1);
        listHeaderLayout.addView(noItemTextView, 2);
        listHeaderLayout.addView(viewPreviousComments, 3);
        listHeaderLayout.addView(bottomSeperatorLine, 4);


        footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);
        // The footer puts the inherited load-more progress view first, followed by the "view more
        // comments" label between two separators.
        listFooterLayout = getRootLinearLayout();
        listFooterLayout.addView(mLoadMoreFooterProgress, 0);
        listFooterLayout.addView(footerUpperSeperatorLine, 1);
        listFooterLayout.addView(footerViewPreviousComments, 2);
        listFooterLayout.addView(footerBottomSeperatorLine, 3);


        // Runs only after every label has been created, so both header and footer labels exist
        // when it is called.
        makeVisibilityOffForAllMoreLables();

        // Assumes mListView is an OverScrollListView; the cast fails for any other list type.
        final OverScrollListView listView = (OverScrollListView) mListView;
        listView.addHeaderView(listHeaderLayout, null, true);
        listView.addFooterView(listFooterLayout, null, true);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.scrollTo(0, 0);
        setThemeOfList(listView, mainView);

        // The header and footer labels both call onViewMoreCommentClicked with the same list, so
        // they load comments the same way.
        viewPreviousComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewMoreCommentClicked(listView);
            }
        });


        footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewMoreCommentClicked(listView);
            }
        });
    }

    /**
     * Picks the card builder from the item type in lower case; "discussion" and any unknown type,
     * including one in different letter case that is still unmatched, fall through to
     * getDiscussionView.
     */
    public View getView(NewsFeedItem item) {
        View view = null;
        switch (item.getType().toLowerCase()) {
            case "photo": {
                // A photo item whose content has child_card_type 1 is shown as a gallery; other
                // photo items, and photo items without content, get a single photo card.
                if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
                    view = getPhotoGalleryView(item);
                } else {
                    view = getPhotoView(item, false);
                }
            }
            break;

            case "discussion":
            default:
                view = getDiscussionView(item);
                break;

            case "audiotrack": {
                // Audio tracks use the advanced album or playlist view only when
                // Constants.IS_AAP_ENABLED is true; otherwise the plain audio view is used.
                if (Constants.IS_AAP_ENABLED == true) {
                    if (item.isAudioAlbum() || item.isAudioPlaylist()) {
                        view = getAdvanceAudioPlaylistView(item);
                    } else {
                        view = getAdvanceAudioView(item);
                    }
                } else {
                    view = getAudioView(item);
                }
            }
            break;

            case "video": {
                view = getVideoView(item, false);
            }
            break;

            case "photoadvertisement": {
                view = getPhotoView(item, true);
            }
            break;

            case "videoadvertisement": {
                view = getVideoView(item, true);
            }
            break;
            case "quiz": {

                view = getTriviaView(item);
            }
            break;
            // Movies, movie extras and episodes share getMovieView, while series-related types
            // share getSeriesView.
            case "movie":
            case "movieextra":
            case "episode": {
                view = getMovieView(item);
            }
            break;
            case "seasonepisode":
            case "season":
            case "series":
            case "seasonextra": {
                view = getSeriesView(item);
            }
            break;
            case "article": {
                view = getNewsArticleView(item, false);
            }
            break;
            case "articleadvertisement": {
                view = getNewsArticleView(item, true);
            }
            break;
            case "product": {
                view = getMerchandiseView(item);
            }
            break;
            case "gif": {
                view = getGIFView(item, false);
            }
            break;

            case "gifadvertisement": {
                view = getGIFView(item, true);
            }
            break;

            case "poll": {
                view = getPollView(item);
            }
            break;


            case "clientchallenge": {
                view = getClientChallengeView(item);
            }
            break;


            case "deal": {
                view = getDealsView(item);
            }
            break;

            case "comic": {
                view = getComicView(item);
            }
            break;


            case "socialitem": {
                view = getSocialItemView(item);
            }
            break;
            case "reward": {
                view = getRewardView(item);
            }
            break;
        }
        return view;
    }

    private View getDiscussionView(NewsFeedItem item) {
        // The layout resource depends on cardLayoutView, and the new holder is kept in
        // newsFeedHolder.
        final View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);
        final DiscussionViewHolder holder = new DiscussionViewHolder(view);
        view.setTag(holder);
        newsFeedHolder = holder;
        if (holder.cardLayout != null) {
            // Clears only the bottom padding of the card layout, keeping the other sides as
            // inflated.
            holder.cardLayout.setPadding(holder.cardLayout.getPaddingLeft(), holder.cardLayout.getPaddingTop(), holder.cardLayout.getPaddingRight(), 0);
        }
        holder.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        populateUserInfo(item, holder);
        populateDiscussionDetails(item, holder, view);
        populateCardImageInfo(item, holder, view);
        populateThemeInfo(item, holder, null);
        String caption = item.getContent().getCaption();
        // For a live-chat discussion the title and action menu are hidden and the comment text
        // loses its click listener; a plain discussion shows its title instead.
        if (item.getContent().isLive_chat_created()) {

            holder.tvDiscussionTitle.setVisibility(View.GONE);
            if (cardLayoutView == CardLayout.NEW_CARD) {
                holder.ivComment.setVisibility(View.VISIBLE);
            } else {
                holder.ivComment.setVisibility(View.GONE);
            }
            holder.ivCardActionMenu.setVisibility(View.GONE);
            holder.tvComment.setOnClickListener(null);
            // When the live chat has ended (status false), the join button stays hidden and the
            // time text is trimmed from the caption.
            if (item.getContent().isStatus()) {
                holder.btnCallToAction.setVisibility(View.GONE);
            } else {
                holder.btnJoinLiveChat.setVisibility(View.GONE);
                // Strip the trailing time text (last 10 characters) from the caption
                if (caption.length() >= 10 && (caption.contains("am") || caption.contains("pm"))) {
                    String temp = caption.substring(caption.length() - 10, caption.length());
                    caption = caption.replace(temp, "");
                }

            }
        } else {
            holder.ivCardActionMenu.setVisibility(View.GONE);
            holder.tvDiscussionTitle.setText(item.getContent().getTitle());
            holder.btnCallToAction.setVisibility(View.GONE);
        }
        // Whatever branch ran, the call-to-action button always ends hidden.
        holder.btnCallToAction.setVisibility(View.GONE);
        // An empty or null caption hides the caption view instead of showing blank text.
        if (TextUtils.isEmpty(caption)) {
            holder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            holder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            holder.tvDiscussionCaption.setText(caption);
        }
        setTextColor(holder.localTextViews, item);
        return view;
    }

    /*
     * Builds the feed cards shown in this chat fragment: an audio track card with actions, an audio
     * playlist or album card, a plain audio card and a video card. Each builder inflates one of two
     * layouts chosen by cardLayoutView, wraps the view in a holder that is both the view's tag and the
     * newsFeedHolder field, and fills the shared user, theme and discussion sections through inherited
     * helpers. It then sets what is visible from app settings, the session user and item flags. Every
     * click listener forwards to one shared onClick(v, item, view, holder). The widget fields are
     * overwritten on each build, so they point at the most recently built card, not at any particular
     * item's card.
     */

    /**
     * Builds an audio track card that can offer add-to-playlist, play now, download and buy
     * buttons, plus an optional more-options menu; it returns a newly inflated view each call.
     */
    private View getAdvanceAudioView(NewsFeedItem item) {
        currentPlayingSong = item;

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio, null);
        final AdvanceAudioTrackViewHolder vHolder = new AdvanceAudioTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;
        btnDownload = vHolder.btnDownload;

        // A fresh layout starts from the inflated state, so both cases are set here: idle shows
        // the start-download label and no bar, while an active download shows the bar with a
        // tinted progress drawable at the item's percent.
        if (!item.isDownloading()) {
            vHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
            vHolder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            vHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            vHolder.downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            vHolder.downloadProgressBar.setProgress(item.getPercent());
        }

        populateUserInfo(item, vHolder);
        // Each call themes one button, and the last call passes null so no button is targeted.
        populateThemeInfo(item, vHolder, vHolder.btnAddToPlaylist);
        populateThemeInfo(item, vHolder, vHolder.btnPlayNow);
        populateThemeInfo(item, vHolder, vHolder.btnBuy);
        populateThemeInfo(item, vHolder, vHolder.btnDownload);
        populateThemeInfo(item, vHolder, null);
        populateDiscussionDetails(item, vHolder, view);
        setTextColor(vHolder.localTextViews, item);
        vHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        // The content, images and promo objects are read without null checks, so all of them must
        // be present for this card type.
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);

        roundProgress = vHolder.roundProgressWav;
        ivAudioPlayerState = vHolder.ivAudioPlayerState;
        downloadProgressBar = vHolder.downloadProgressBar;

        vHolder.tvAudioName.setText(item.getContent().getName());
        // A missing album and a blank album title both end with empty text.
        String albumName = null;
        if (item.getContent().getAlbum() != null) {
            albumName = item.getContent().getAlbum().getTitle();
        }
        if (!StringUtils.isBlank(albumName)) {
            vHolder.tvAlbumNameAAP.setText(albumName);
        } else {
            vHolder.tvAlbumNameAAP.setText("");
        }

        // The icon reflects the item's playing flag at build time only; later playback changes are
        // not seen by this method.
        if (!item.getContent().isPlaying()) {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // One listener serves the image area and the card body; it passes the item, the root view
        // and the holder so the shared handler can act on this card.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        // Storing the progress widget as the image layout's tag lets code holding only the clicked
        // view reach this card's progress indicator through getTag.
        vHolder.audioImageLayout.setTag(vHolder.roundProgressWav);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        vHolder.cardLayout.setOnClickListener(onClickListener);

        setTextColor(vHolder.localTextViews, item);

        // These flags default to false, so when no settings are available the playlist, play now
        // and download buttons all stay hidden.
        boolean isAddToPlaylist = false;
        boolean isPlayNow = false;
        boolean isDownload = false;
        boolean isUseerAbilityToAddToPlaylist = false;

        AapSetting aapSettings = AppUtils.getAapSetting();
        MainUser user = AppSession.getInstance().getMainUser();

        // The session user is read only when settings exist, so it must be non-null in that case.
        // Download is offered only below 100 percent: at percent 100 isDownload is false even when
        // the setting allows downloads.
        if (aapSettings != null) {
            isAddToPlaylist = aapSettings.isAdd_to_playlist();
            isUseerAbilityToAddToPlaylist = user.isAbility_to_create_playlist();
            isPlayNow = aapSettings.isPlay_now();
            isDownload = aapSettings.isDownload() && item.getPercent() < 100;
        }

        String album_release_date = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
        String durationTime = AppUtils.getFormatedDuration(item.getContent().getDuration());

        if (!StringUtils.isBlank(album_release_date)) {
            vHolder.tvReleaseDate.setVisibility(View.VISIBLE);
            vHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + album_release_date);
        } else {
            vHolder.tvReleaseDate.setVisibility(View.GONE);
            vHolder.tvReleaseDate.setText("");
        }

        if (!StringUtils.isBlank(durationTime)) {
            vHolder.tvAudioDuration.setText(durationTime);
            vHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            vHolder.tvAudioDuration.setText("");
            vHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // The playlist button needs both the app-wide setting and the user's own ability to create
        // playlists; either one false hides it.
        if (isAddToPlaylist && isUseerAbilityToAddToPlaylist) {
            vHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
            vHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnAddToPlaylist.setVisibility(View.GONE);
        }

        if (isPlayNow) {
            vHolder.btnPlayNow.setVisibility(View.VISIBLE);
            vHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnPlayNow.setVisibility(View.GONE);
        }

        // Order sets precedence: a visible Download replaces Play Now and clears its listener. For
        // example, with play_now and download enabled and percent 40, Download shows and Play Now
        // is hidden.
        if (isDownload) {
            vHolder.btnPlayNow.setVisibility(View.GONE);
            vHolder.btnPlayNow.setOnClickListener(null);
            vHolder.btnDownload.setVisibility(View.VISIBLE);
            vHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnDownload.setVisibility(View.GONE);
        }

        // A Google Play URL overrides both earlier choices: Buy shows while Play Now and Download
        // are hidden. Add-to-playlist is unaffected.
        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            vHolder.btnBuy.setVisibility(View.VISIBLE);
            vHolder.btnPlayNow.setVisibility(View.GONE);
            vHolder.btnDownload.setVisibility(View.GONE);
            vHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnBuy.setVisibility(View.GONE);
        }

        // A value of 1 shows the text description instead of the waveform. The text prefers the
        // description, falls back to the caption, and is left as inflated when both are blank. Any
        // other value, or no settings, shows the waveform.
        if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
            vHolder.tvAudioDescri.setVisibility(View.VISIBLE);
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                vHolder.tvAudioDescri.setText(item.getContent().getAap_description());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                vHolder.tvAudioDescri.setText(item.getContent().getCaption());
            }

            vHolder.waveFormLayout.setVisibility(View.GONE);
        } else {
            vHolder.tvAudioDescri.setVisibility(View.GONE);
            vHolder.waveFormLayout.setVisibility(View.VISIBLE);
        }

        // The more-options icon shows only for self-published content created by this user, and
        // only when the logged-in user's verified string equals "true", ignoring case. Its tint
        // uses the theme's card title color, and Color.parseColor throws IllegalArgumentException
        // on an unparsable string.
        if (vHolder.ivMoreOptions != null) {

            MainUser loginUser = AppSession.getInstance().getMainUser();
            if (item.getContent().isSelf_published() && item.isSelfCreated() && (item.isSelfCreated()
                    && !StringUtils.isBlank(loginUser.getVerified()) && loginUser.getVerified().equalsIgnoreCase("true"))) {
                vHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                vHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });
                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions);
                }
            } else {
                vHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // A non-null last update time marks the card as edited.
        if (item.getLastUpdateTime() != null) {
            vHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivEdited.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a playlist or album card whose listen button and artwork both open it through the
     * shared onClick handler.
     */
    private View getAdvanceAudioPlaylistView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist, null);
        final AdvanceAudioPlaylistViewHolder vHolder = new AdvanceAudioPlaylistViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;

        populateUserInfoAAP(item, vHolder);
        populateDiscussionDetails(item, vHolder, view);
        populateThemeInfo(item, vHolder, vHolder.btnListenToPlaylist);
        setTextColor(vHolder.localTextViews, item);

        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);
        // Unlike the track cards, this card hides the action menu.
        vHolder.ivCardActionMenu.setVisibility(View.GONE);
        vHolder.tvPlaylistName.setText(item.getContent().getTitle());

        // Albums get a formatted label that includes the app's album name, and playlists get a
        // fixed label.
        if (item.isAudioAlbum()) {
            vHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
        } else {
            vHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));
        }

        // The count is fixed at 1. With a blank date the text is the count followed by the song
        // name, for example "1 " plus that name. Otherwise both values and the date go through the
        // song_value_date_text format.
        String release_date = DateUtils.formatReleaseDate(item.getCardDateAsString());
        int count = 1;
        String audio = AppDelegate.getInstance().getSongName(getContext());
        vHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(release_date)) {
            vHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, count, audio, release_date));
        } else {
            vHolder.tvSongCountAndReleaseDate.setText(count + " " + audio);
        }

        // The listen button and the artwork share the same forwarding listener.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };
        vHolder.btnListenToPlaylist.setOnClickListener(onClickListener);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Builds a simple audio card with a play or pause icon, buffering spinner, duration and
     * circular progress, and records its widgets in the fields.
     */
    private View getAudioView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio, null);
        final AudioTrackViewHolder vHolder = new AudioTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;

        populateUserInfo(item, vHolder);
        populateThemeInfo(item, vHolder, vHolder.btnBuy);
        populateDiscussionDetails(item, vHolder, view);
        setTextColor(vHolder.localTextViews, item);
        vHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), vHolder.ivAudioImage);

        roundProgress = vHolder.roundProgressWav;

        vHolder.tvAudioName.setText(item.getContent().getName());
        vHolder.tvCaption.setText(item.getContent().getCaption());

        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            vHolder.btnBuy.setVisibility(View.GONE);
            vHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
                }
            });
        } else {
            vHolder.btnBuy.setVisibility(View.GONE);
        }

        // These fields now point at this card's widgets and replace those of any earlier audio
        // card.
        ivAudioPlayerState = vHolder.ivAudioPlayerState;
        audioProgressBar = vHolder.audioProgressBar;
        tvAudioDuration = vHolder.tvAudioDuration;

        if (!item.getContent().isPlaying()) {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            vHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // While buffering, the spinner takes the place of the play or pause icon, so exactly one
        // of the two is visible.
        if (item.getContent().isBufering()) {
            vHolder.ivAudioPlayerState.setVisibility(View.GONE);
            vHolder.audioProgressBar.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
            vHolder.audioProgressBar.setVisibility(View.GONE);
        }

        // progress max time is in milliseconds, duration in seconds
        int duration;
        // A known max time takes priority over the stored duration; for example 215000 becomes
        // 215, while a max of 0 or less falls back to getDuration.
        if (item.getContent().getProgressMaxTime() > 0) {
            duration = (int) (item.getContent().getProgressMaxTime() / 1000);
        } else {
            duration = item.getContent().getDuration();
        }

        String durationTime = AppUtils.getFormatedDuration(duration);
        if (!StringUtils.isBlank(durationTime)) {
            vHolder.tvAudioDuration.setText(durationTime);
            vHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            vHolder.tvAudioDuration.setText("");
            vHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Progress is restored only for a running media state. The max is replaced only while it
        // is 100, so a max already set to the track length is kept, and the progress is then set
        // to the current position.
        if (item.getContent().isRunningMediaState()) {
            if (vHolder.roundProgressWav.getMax() == 100) {
                vHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
            }
            vHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        // Stores the progress widget on the image area, as in the advanced card, so a click
        // handler can find it.
        vHolder.audioImageLayout.setTag(vHolder.roundProgressWav);
        vHolder.audioImageLayout.setOnClickListener(onClickListener);
        // The action menu uses the same forwarding listener as the artwork.
        vHolder.ivCardActionMenu.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Builds a video card; isAd decides whether the sponsored sub-header text is applied.
     */
    private View getVideoView(NewsFeedItem item, boolean isAd) {

        // With metadata enabled none of the following setup runs, including the newsFeedHolder
        // assignment.
        if (isMetaDataEnabled) {
            return getVideoViewWithMetaData(item);
        }

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video, null);
        final VideoTrackViewHolder vHolder = new VideoTrackViewHolder(view);
        view.setTag(vHolder);
        newsFeedHolder = vHolder;
        // The VR icon is tinted first, so it keeps the tinted default if no remote bitmap arrives.
        AppUtils.changeImageViewTintColor(getContext(), vHolder.vrVidIcon);
        // Only the bottom padding is cleared; left, top and right keep their inflated values.
        if (vHolder.cardLayout != null) {
            vHolder.cardLayout.setPadding(vHolder.cardLayout.getPaddingLeft(), vHolder.cardLayout.getPaddingTop(), vHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, vHolder);

        populateDiscussionDetails(item, vHolder, view);
        populateCardImageInfo(item, vHolder, view);
        setSponseredTextIfAd(isAd, item, vHolder.tvUserSubHeaderText);

        // The call-to-action button is hidden, yet it still receives a listener and theming
        // further down.
        vHolder.callToActionButton.setVisibility(View.GONE);

        vHolder.tvVideoTitle.setText(item.getContent().getTitle());

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            vHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            vHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            vHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        // The client object is dereferenced whenever VR or live streaming is enabled, so it must
        // be non-null for those items.
        ObvoMexClient tfc = AppDelegate.getInstance().getObvomexClient();
        if (item.getContent().isVREnabled()) {
            vHolder.vrVidIcon.setVisibility(View.VISIBLE);

            // The icon is fetched asynchronously through Universal Image Loader. It is applied
            // only if a bitmap arrives, so a null or failed load leaves the tinted default, and a
            // blank URL skips the load.
            if (tfc.getVr_video_icon() != null && !tfc.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(tfc.getVr_video_icon(), ImageHelper.sAudioWaveOption,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage == null) {
                                    return;
                                }

                                vHolder.vrVidIcon.setImageBitmap(loadedImage);
                            }
                        });
            }
        } else {
            vHolder.vrVidIcon.setVisibility(View.GONE);
        }

        // Live streaming shows its container and loads the client's icon into it asynchronously; a
        // null bitmap keeps the inflated image.
        if (item.getContent().isEnable_live_streaming()) {
            vHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(tfc.getLive_streaming_icon(), ImageHelper.sAudioWaveOption,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (loadedImage == null) {
                                return;
                            }

                            vHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }
                    });
        } else {
            vHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // Only the video area and the call-to-action button forward clicks to the shared handler.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, vHolder);
            }
        };

        vHolder.videoLayout.setOnClickListener(onClickListener);

        vHolder.callToActionButton.setOnClickListener(onClickListener);
        setTextColor(vHolder.localTextViews, item);

        populateThemeInfo(item, vHolder, vHolder.callToActionButton);

        // Same rule as the audio track card: shown only for self-published items created by this
        // user when the logged-in user is verified.
        if (vHolder.ivMoreOptions != null) {
            MainUser loginUser = AppSession.getInstance().getMainUser();
            if (item.getContent().isSelf_published() && item.isSelfCreated() && (!StringUtils.isBlank(loginUser.getVerified()) && loginUser.getVerified().equalsIgnoreCase("true"))) {
                vHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                vHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });

                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), vHolder.ivMoreOptions);
                }
            } else {
                vHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // Marks the card as edited exactly when a last update time exists.
        if (item.getLastUpdateTime() != null) {
            vHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            vHolder.ivEdited.setVisibility(View.GONE);
        }

        return view;
    }

    /*
     * Builds one news-feed card view for a discussion item. It handles movie, video-with-metadata,
     * social-network, challenge, referral-challenge and deal cards. Each builder inflates the old or
     * new layout according to cardLayoutView and wraps it in a view holder stored as the view's tag.
     * It then fills the card through the shared populate helpers, sets the type-specific text and
     * icons, and routes taps to the four-argument onClick with the item, root view and holder.
     * Builders that store their holder in newsFeedHolder overwrite it, so after several calls the
     * field refers to the last such card.
     *
     * Chat fragment for discussion messages that also acts as audio-player callback, back-button
     * listener, downloader listener and dialog/popup listener; the card builders here read
     * cardLayoutView and feedTopicShape and write newsFeedHolder.
     */

    /**
     * Builds a movie card with title, optional caption and optional VR and live-streaming badges,
     * whose images load asynchronously.
     */
    private View getMovieView(NewsFeedItem item) {
        View view = View.inflate(getContext(),
                cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_movie_new:R.layout.item_newsfeed_movie, null);
        final MovieViewHolder viewHolder = new MovieViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        // Not every layout has cardLayout, so the bottom padding is zeroed only when the view
        // exists; left, top and right padding are kept.
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

        // Runs after populateThemeInfo, so the call-to-action button stays hidden whatever that
        // call did with it, while the card menu is shown.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);


        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

        // A blank caption hides the caption view instead of leaving an empty line.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

        // The VR badge is made visible at once, but its image is fetched only when the client
        // supplies a non-empty icon URL; otherwise the badge keeps the layout's own drawable.
        if (item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            if (client.getVr_video_icon() != null && !client.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(client.getVr_video_icon(), ImageHelper.sAudioWaveOption,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                // A failed or empty load leaves the badge's current image in
                                // place.
                                if (loadedImage == null)
                                    return;

                                 // Writes into the captured holder of this card, not into
                                 // newsFeedHolder, so the bitmap lands on the right card even if
                                 // another card was built meanwhile.
                                 viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                            }
                        });
            }


        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }

        // Live-streaming cards show the badge container and load the client's live-streaming icon
        // into liveStreamingIcon when it arrives.
        if (item.getContent().isEnable_live_streaming()) {
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(client.getLive_streaming_icon(), ImageHelper.sAudioWaveOption,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            if (loadedImage == null)
                                return;

                            viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }
                    });
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }
        // One listener is shared by the video area and the call-to-action button so both taps
        // reach onClick with this card's item, root view and holder.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        viewHolder.videoLayout.setOnClickListener(onClickListener);
        viewHolder.callToActionButton.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a video card with a metadata header; unlike the other builders it skips the user,
     * discussion and theme helpers and does not set click listeners.
     */
    private View getVideoViewWithMetaData(NewsFeedItem item) {
        View view = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(view);
        view.setTag(viewHolder);

        populateCardImageInfo(item, viewHolder, view);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);


        return view;
    }

    /**
     * Fills the header title, topic name and logo from the item's theme when it has one, otherwise
     * from the current community.
     */
    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder videoWithMetaDataViewHolder) {
        videoWithMetaDataViewHolder.cardTitle.setText(item.getContent().getTitle());
        if (item.getThemeInfo() != null) {
            videoWithMetaDataViewHolder.cardTopic.setText(item.getThemeInfo().getName());
            // Theme logos are drawn without the circular border; the community branch leaves the
            // border width as the view has it.
            videoWithMetaDataViewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), videoWithMetaDataViewHolder.ivCardLogo);
        } else {
            videoWithMetaDataViewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), videoWithMetaDataViewHolder.ivCardLogo);
        }

        // LinkMovementMethod makes links inside the title tappable.
        videoWithMetaDataViewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());
        // A theme colour is parsed only when it starts with "#", e.g. "#FF0000" becomes red;
        // anything else, or no theme, uses obvomex_primary_color.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            videoWithMetaDataViewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else
            videoWithMetaDataViewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
    }

    /**
     * Holder adding the metadata header views to the base holder.
     *
     * Holder for video cards with metadata; it looks up four extra views by id, and
     * setMetaDataSubscriberInfo hides topRightLayout on it.
     *
     * setImage tests for this type to scale ivImage to the shared width. The constructor looks up
     * the title, topic, logo and top-right views from the row layout.
     *
     * This is the only holder that adds nothing to localTextViews, so anything the base class does
     * through that list leaves cardTitle and cardTopic untouched.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {

        TextView cardTitle;
        View topRightLayout;
        CircularImageView ivCardLogo;
        TextView cardTopic;

        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            cardTitle = (TextView) view.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
            topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }

    /**
     * Builds a card for a post from an external social network, picking the avatar icon from the
     * network name.
     */
    private View getSocialItemView(NewsFeedItem item) {
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_socialitem_new:R.layout.item_newsfeed_socialitem, null);
        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        // The extra false argument selects a different populateUserInfo overload from the other
        // card types.
        populateUserInfo(item, viewHolder, false);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // Exactly one of the round and square picture views is shown, and the visible one receives
        // the network icon below.
        ImageView thumnailView = null;
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            thumnailView = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            thumnailView = viewHolder.ivUserPicture;
        }
        // Network names are matched exactly and case-sensitively; "instagram", "twitter",
        // "facebook" and "tumblr" map to bundled drawables in the chosen shape, and any other name
        // loads the community icon.
        if (item.getContent().getNetwork().equals("instagram")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.insta_square_icn);
            } else {
                thumnailView.setImageResource(R.drawable.insta_round_icn);
            }
        } else if (item.getContent().getNetwork().equals("twitter")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.card_avatar_twitter_square);
            } else {
                thumnailView.setImageResource(R.drawable.card_avatar_twitter);
            }
        } else if (item.getContent().getNetwork().equals("facebook")) {

            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.card_avatar_facebook_square);

            } else {
                thumnailView.setImageResource(R.drawable.card_avatar_facebook);
            }
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                thumnailView.setImageResource(R.drawable.tumbler_square);

            } else {
                thumnailView.setImageResource(R.drawable.tumbler);
            }
        } else {
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), thumnailView, imageOptions);
        }
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        // The layout, title and caption each get a listener so a tap anywhere on the text or card
        // opens the same item.
        viewHolder.socialItemLayout.setOnClickListener(onClickListener);
        viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view1, item, view, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view1) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view1, item, view, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        // Passes null because social cards have no call-to-action button to theme.
        populateThemeInfo(item, viewHolder,null);
        return view;
    }

    /**
     * Holder for social cards; title and caption join localTextViews so setTextColor recolours
     * them.
     *
     * The social card only binds its title, caption and container by ids ending in social, and
     * changes no visibility.
     */
    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) view.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = view.findViewById(R.id.socialItemLayout);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a challenge card, or hands off to the referral variant when child_card_type is 1,
     * e.g. a content with child_card_type 1 never reaches the inflate below.
     */
    private View getClientChallengeView(NewsFeedItem item) {
        // Content is checked for null before reading child_card_type.
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
            return getChallengeReferralCardType(item);
        }
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_challenge_new:R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);

        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder,viewHolder.btnCallToAction);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());
        // Coin and instant-reward views are always hidden on these cards.
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };

        // Both the call-to-action button and the action menu route through onClick, which receives
        // the tapped view to tell them apart.
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds the referral variant of the challenge card, reusing the challenge layout and holder
     * but a referral-specific image helper.
     */
    private View getChallengeReferralCardType(NewsFeedItem item) {

        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_challenge_new:R.layout.item_newsfeed_challenge, null);

        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);

        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder,viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, view);
        populateReferralCardImageInfo(item, viewHolder, view);
        // Set after populateThemeInfo, so the referral program's label is the text shown on the
        // button.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        // Referral cards hide the action menu that ordinary challenge cards show.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);


        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, view, viewHolder);
            }
        };


        // The whole card and the button share one listener.
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);
        return view;

    }

    /**
     * Builds a deal card whose button label falls back to a default string when the item has no
     * call-to-action text.
     */
    private View getDealsView(NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD? R.layout.item_newsfeed_deals_new:R.layout.item_newsfeed_deals, null);

        // The local holder shadows the field of the same name, hence this.newsFeedHolder on the
        // next line.
        final DealsViewHolder newsFeedHolder = new DealsViewHolder(convertView);
        convertView.setTag(newsFeedHolder);
        this.newsFeedHolder = newsFeedHolder;
        populateUserInfo(item, newsFeedHolder);
        populateDiscussionDetails(item, newsFeedHolder, convertView);
        populateCardImageInfo(item, newsFeedHolder, convertView);
        populateThemeInfo(item, newsFeedHolder,newsFeedHolder.viewDeatil);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, newsFeedHolder);
            }
        };

        newsFeedHolder.tvDealsTitle.setText(item.getContent().getTitle());
        // A null or whitespace-only caption hides the caption view; e.g. "  " is treated as empty.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            newsFeedHolder.tvDealCaption.setText(item.getContent().getCaption());
            newsFeedHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else {
            newsFeedHolder.tvDealCaption.setVisibility(View.GONE);
        }
        newsFeedHolder.tvDealsTitle.setOnClickListener(onClickListener);
        newsFeedHolder.tvDealCaption.setOnClickListener(onClickListener);
        String lable = "";
        // A blank call-to-action uses cta_lable_view_detail; otherwise the server text is shown as
        // given.
        if (StringUtils.isBlank(item.getContent().getCallToAction())) {
            lable = getContext().getString(R.string.cta_lable_view_detail);

        } else {
            lable = item.getContent().getCallToAction();
        }
        newsFeedHolder.viewDeatil.setText(lable);
        newsFeedHolder.viewDeatil.setOnClickListener(onClickListener);

        newsFeedHolder.cardLayout.setOnClickListener(onClickListener);
        setTextColor(newsFeedHolder.localTextViews, item);
        // Stops links in the distance text from being clickable.
        newsFeedHolder.distance.setLinksClickable(false);
        return convertView;

    }


    /**
     * Non-static inner holder for deal cards, unlike the static holders above.
     *
     * Unlike every other holder here, this one is a non-static inner class, so each instance keeps
     * a reference to the enclosing fragment.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        Button viewDeatil;
        TextView distance;
        View buttonLayout;

        private DealsViewHolder(View view) {
            super(view);
            tvDealsTitle = (TextView) view.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) view.findViewById(R.id.tvQuizCaption);
            distance = (TextView) view.findViewById(R.id.textDistance);
            viewDeatil = (Button) view.findViewById(R.id.btnviewDetail);
            buttonLayout = view.findViewById(R.id.button_layout);
            // The button row is hidden as soon as the holder is built, before any item data is
            // applied.
            buttonLayout.setVisibility(View.GONE);
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            localTextViews.add(distance);
        }
    }

    /*
     * Builds the feed card that heads a discussion chat, with one builder for each card kind: comic,
     * news article, merchandise, photo, series and reward. Each builder inflates the old or new layout
     * according to `cardLayoutView`, wraps it in a view holder and tags the root view with that
     * holder. It then fills the shared sections through the inherited populate helpers and its own
     * fields, and sends every tap to the fragment's `onClick(view, item, root, holder)`. Each builder
     * returns a detached view, inflated with a null parent, for the caller to attach. `newsFeedHolder`
     * always ends up pointing at the holder of the card built last.
     */

    /**
     * Holds the title, caption, tappable article block and call-to-action button of a comic card.
     * The button starts hidden, and `getComicView` decides whether to show it.
     *
     * The comic card uses the same generic tvTitle and tvCaption ids as PhotoViewHolder, together
     * with articleLayout and btnCallToAction ids shared with the article holders. A holder is
     * therefore told apart by the layout it is given, not by its ids.
     */
    private static class ComicViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;
        private ComicViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
            articleLayout = convertView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) convertView.findViewById(R.id.btnCallToAction);
            this.btnCallToAction.setVisibility(View.GONE);

            // Registers the texts so that `setTextColor` recolours them with the item's theme.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a comic card and shows its button only when the content has somewhere to go.
     */
    private View getComicView(final NewsFeedItem newsFeedItem) {

        // With `cardLayoutView` null or `OLD_CARD`, this inflates `item_newsfeed_comic`.
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_comic_new : R.layout.item_newsfeed_comic, null);
        final ComicViewHolder viewHolder = new ComicViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Not every layout contains `cardLayout`, hence the check. Only the bottom padding is
        // cleared, and the other three sides keep their inflated values.
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The populate steps run before this card's own fields are set.
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());

        boolean showCallToAction = false;
        // The button counts as having a target when the URL is non-blank and passes
        // `AppUtils.isValidUrl`, or when there is non-blank internal content. A blank URL with
        // non-blank internal content still shows the button.
        if (newsFeedItem.getContent() != null
                && ((!StringUtils.isBlank(newsFeedItem.getContent().getUrl()) && AppUtils.isValidUrl(newsFeedItem.getContent().getUrl()))
                ||  (!StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())))) {
            showCallToAction = true;
        }
        if (showCallToAction) {
            // Falls back to the literal label when the item gives no call-to-action text.
            String callToActionTextView = StringUtils.isBlank(newsFeedItem.getContent().getCallToAction()) ? "Read Comic" : newsFeedItem.getContent().getCallToAction();
            viewHolder.btnCallToAction.setText(callToActionTextView);
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }
        // A single listener serves both the article block and the button, so both taps reach the
        // same handler with the same item, root view and holder.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.articleLayout.setOnClickListener(onClickListener);

        viewHolder.btnCallToAction.setOnClickListener(onClickListener);

        // Runs after the texts are filled, so the theme colour lands on the final text views.
        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a news article card whose visible body is the externally supplied
     * `inflatedviewNewArticleLAyout`, placed inside `newarticlelayout`.
     */
    private View getNewsArticleView(final NewsFeedItem newsFeedItem, boolean isSponsored) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_article_new : R.layout.item_newsfeed_article, null);
        ((LinearLayout)convertView.findViewById(R.id.newarticlelayout)).addView(inflatedviewNewArticleLAyout);
        final NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);

        // Runs after `populateUserInfo`, so on sponsored cards the sponsored text takes over the
        // sub-header.
        this.setSponseredTextIfAd(isSponsored, newsFeedItem, viewHolder.tvUserSubHeaderText);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());

        // Sets the caption text and visibility, but the block below hides the caption in every
        // case.
        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        // Whatever the earlier branches set, the caption, title, image, article block and header
        // are hidden here. The card therefore shows only the populated user and discussion
        // sections plus the inserted view.
        viewHolder.tvCaption.setVisibility(View.GONE);
        viewHolder.tvTitle.setVisibility(View.GONE);
        viewHolder.ivImage.setVisibility(View.GONE);
        viewHolder.articleLayout.setVisibility(View.GONE);
        viewHolder.ivHeaderLayout.setVisibility(View.GONE);

        setTextColor(viewHolder.localTextViews, newsFeedItem);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToAction);

        return convertView;
    }

    /**
     * Changes the sub-header only when `isSponsored` is true; otherwise it leaves whatever
     * `populateUserInfo` set. The sponsored text is used only when the content has sponsorship
     * enabled and the text is non-blank by `StringUtils.isBlank`; in every other sponsored case
     * the sub-header is hidden.
     */
    private void setSponseredTextIfAd(boolean isSponsored, final NewsFeedItem newsFeedItem, TextView tvUserSubHeaderText) {
        if (isSponsored) {
            String sponsoredText = null;
            if (newsFeedItem.getContent().isEnableSponsored()) {
                sponsoredText = newsFeedItem.getContent().getSponsored_text();
            }
            if (!StringUtils.isBlank(sponsoredText)) {
                tvUserSubHeaderText.setVisibility(View.VISIBLE);
                tvUserSubHeaderText.setText(sponsoredText);
            } else {
                tvUserSubHeaderText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the title, caption, tappable block and buy button of a merchandise card. Its view IDs
     * carry a `Merchandise` suffix, and the buy button starts hidden.
     *
     * Follows the same pattern as DiscussionViewHolder: views are looked up once and the buy
     * button starts hidden.
     *
     * The merchandise card keeps its own title, caption, container and buy button, all with ids
     * ending in Merchandise apart from the button.
     */
    private static class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) convertView.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = convertView.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) convertView.findViewById(R.id.btnBuy);
            this.btnBuy.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Builds a merchandise card in which the button, the block and both texts all lead to the same
     * click handler.
     */
    private View getMerchandiseView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_merchandise_new : R.layout.item_newsfeed_merchandise, null);
        final MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnBuy);

        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        // Uses the system display width rather than the fragment's own size. For example, a
        // 1080-pixel-wide screen caps the buy button at 540 pixels.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.btnBuy.setMaxWidth(displayWidth/2);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.btnBuy.setOnClickListener(onClickListener);
        viewHolder.merchandiseLayout.setOnClickListener(onClickListener);
        // The title and caption get listeners of their own, so taps on the text behave like taps
        // on the card.
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a photo card. It handles the VR badge, the sponsored sub-header, the owner's
     * more-options menu and the edited marker.
     */
    private View getPhotoView(final NewsFeedItem newsFeedItem, boolean isSponsored) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_photo_new :R.layout.item_newsfeed_photo, null);
        final PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Tints the VR badge before any image is loaded into it.
        AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrPanoImage);
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);
        this.setSponseredTextIfAd(isSponsored, newsFeedItem, viewHolder.tvUserSubHeaderText);

        // The photo call-to-action button is hidden before the theme is applied further down.
        viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);

        // Title and caption are each shown only when non-blank, so an empty one leaves no gap.
        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.photoLayout.setOnClickListener(onClickListener);

        // For VR photos the badge is shown at once, and its icon is fetched asynchronously from
        // the client's `vr_photo_icon`. A null bitmap leaves the badge as it was.
        if (newsFeedItem.getContent().isVr_photo()) {
            viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            ImageLoader.getInstance().loadImage(obvoMexClient.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    if (bitmap == null) {
                        return;
                    }
                    // Writes to the holder captured when the card was built, once loading
                    // completes.
                    viewHolder.vrPanoImage.setImageBitmap(bitmap);
                }
            });
        }
        else {
            viewHolder.vrPanoImage.setVisibility(View.GONE);
        }

        setTextColor(viewHolder.localTextViews, newsFeedItem);
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToActionPhoto);

        // Some layouts have no more-options icon. Where it exists, it shows only when the content
        // is self-published, the item was self-created and the main user's verified string equals
        // "true" in any letter case.
        if(viewHolder.ivMoreOptions != null) {
            final MainUser mainUser = AppSession.getInstance().getMainUser();
            if (newsFeedItem.getContent().isSelf_published() && newsFeedItem.isSelfCreated()) {
                if (!StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreOptionsPopup(newsFeedItem, v);
                        }
                    });
                    // Tints the icon with the card's title colour when the theme provides one.
                    // `Color.parseColor` throws on a string it cannot parse.
                    if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getCard_title_color() != null) {
                        // Change color
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            } else {
                viewHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // A non-null last-update time marks the card as edited.
        if (newsFeedItem.getLastUpdateTime() == null) {
            viewHolder.ivEdited.setVisibility(View.GONE);
        }
        else {
            viewHolder.ivEdited.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Builds a series card, which follows the same title, caption and VR-badge rules as the photo
     * card. Here the action menu is forced visible and the series button hidden.
     */
    private View getSeriesView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_series_new : R.layout.item_newsfeed_series, null);
        final SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if(viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);

        viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(newsFeedItem.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(newsFeedItem.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        viewHolder.photoLayout.setOnClickListener(onClickListener);

        // Same asynchronous VR badge handling as the photo card, which ignores a null bitmap.
        if (newsFeedItem.getContent().isVr_photo()) {
            viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            ImageLoader.getInstance().loadImage(obvoMexClient.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    if (bitmap == null) {
                        return;
                    }
                    viewHolder.vrPanoImage.setImageBitmap(bitmap);
                }
            });
        }
        else {
            viewHolder.vrPanoImage.setVisibility(View.GONE);
        }

        // This card applies the theme before `setTextColor`, whereas the photo card does it the
        // other way round.
        populateThemeInfo(newsFeedItem, viewHolder, viewHolder.btnCallToActionViewSeries);

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        return convertView;
    }

    /**
     * Builds a reward card showing the cost in coins, the remaining quantity and a redeem button
     * outlined in the theme colour.
     */
    private View getRewardView(final NewsFeedItem newsFeedItem) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_reward_new : R.layout.item_newsfeed_reward, null);
        final RewardViewHolder viewHolder = new RewardViewHolder(convertView);
        convertView.setTag(viewHolder);
        // Unlike the other builders, this one does not clear the bottom padding of `cardLayout`.
        newsFeedHolder = viewHolder;
        populateUserInfo(newsFeedItem, viewHolder);
        populateDiscussionDetails(newsFeedItem, viewHolder, convertView);
        populateCardImageInfo(newsFeedItem, viewHolder, convertView);

        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // Unlocked rewards are looked up by the content ID converted to a string.
        final String rewardIdString = String.valueOf(newsFeedItem.getContent().getId());
        viewHolder.tvTitle.setText(newsFeedItem.getContent().getTitle());

        viewHolder.tvCaption.setText(newsFeedItem.getContent().getCaption());

        // The button background is tinted here and then replaced by a new outline drawable in both
        // theme branches below.
        AppUtils.changeDrawableStrokColor(getContext(), viewHolder.btnReward.getBackground());

        if (newsFeedItem.getContent().display_quantity_available()) {
            viewHolder.availableredumptions.setVisibility(View.VISIBLE);
            // Uses grouping separators in the default locale; for example, a quantity of 12345
            // reads "12,345" under a US locale.
            viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())));
        } else {
            viewHolder.availableredumptions.setVisibility(View.GONE);
        }

        // The coin icon loads only when a client is present in the session.
        if(AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.redeem_button_coin_icon);
        }

        if (mainUser.hasUnlockedContent(rewardIdString)) {
            // This condition reduces to: the follow-up URL is blank and the virtual prize URL is
            // not. Only then does an unlocked reward show the "view" label without the coin icon
            // and redeem label. Every other case shows the formatted point cost.
            if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
                viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
            } else {
                viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
            }
        } else {
            viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
            viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
        }

        // The theme branch colours the label, amount, outline and quantity with the card title
        // colour. The fallback branch uses `getThemeColor()` and a fixed colour for the quantity.
        if(newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getCard_title_color())) {
            viewHolder.redeem_button_redeem_lable.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            viewHolder.redeem_button_coin_amount.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            // An outline-only rectangle: the corner radius is 1, the stroke is 3 pixels wide and
            // the fill is transparent.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1);
            gradientDrawable.setStroke(3, Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            viewHolder.availableredumptions.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_title_color()));
        } else {
            viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
            viewHolder.redeem_button_coin_amount.setTextColor(getThemeColor());
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(1);
            gradientDrawable.setStroke(3, getThemeColor());
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            viewHolder.btnReward.setBackground(gradientDrawable);
            viewHolder.availableredumptions.setTextColor(Color.parseColor("#545454"));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, newsFeedItem, convertView, viewHolder);
            }
        };

        // Unlike the other builders, this one has no null check before attaching the listener to
        // `cardLayout`.
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        viewHolder.btnReward.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, newsFeedItem);

        // Passes null as the button, so the theme step gets no call-to-action button for this
        // card.
        populateThemeInfo(newsFeedItem, viewHolder, null);

        return convertView;
    }

    /*
     * Builds standalone card views for trivia, photo gallery, GIF and poll news-feed items inside a
     * discussion chat screen. Each builder inflates the new or old layout based on cardLayoutView,
     * wraps it in a view holder and stores that holder both as the view's tag and in newsFeedHolder.
     * It then zeroes the card's bottom padding and fills the card through the shared populate helpers.
     * Menu and action taps go to the common onClick(view, item, convertView, holder) overload.
     * mActivity supplies strings and drawables, width sizes the gallery pager, and poll state is read
     * from AppSession and ObvomexPrefs.
     *
     * Chat fragment over DiscussionMessage that can also render a single news-feed card, and that acts
     * as the listener for audio playback, back presses, downloads, dialogs and popups.
     */

    /**
     * Inflates a trivia card, fills the shared user, discussion, image and theme sections, sets
     * title and caption, and returns the view with its TriviaViewHolder attached as the tag.
     */
    private View getTriviaView(NewsFeedItem item) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_quiz_new : R.layout.item_newsfeed_quiz, null);
        TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Some layouts lack cardLayout, hence the null check. When it exists, only its bottom
        // padding is set to 0 and the other three sides keep their current values.
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);
        populateThemeInfoTrivia(item, viewHolder, null, null);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
        viewHolder.tvQuizCaption.setText(item.getContent().getCaption());

        final TriviaViewHolder finalViewHolder = viewHolder;
        // Sends menu-icon taps to the shared onClick overload together with this card's item, root
        // view and holder, so that handler knows which card was tapped.
        View.OnClickListener custom = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        };

        viewHolder.ivCardActionMenu.setOnClickListener(custom);
        setTextColor(finalViewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);
        return convertView;
    }

    /**
     * Inflates a photo-gallery card with a swipeable pager of cover images, page dots, a caption
     * and a "view gallery" button whose text comes from the content.
     */
    private View getPhotoGalleryView(NewsFeedItem item) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery, null);
        PhotoGalleryViewHolder viewHolder = new PhotoGalleryViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The pager height is width × 0.5625, a 16:9 box. For example, width 1080 gives (int)
        // 607.5 = 607 px. invalidate() then asks for a redraw with the new size.
        viewHolder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);
        viewHolder.slideViewPager.invalidate();
        final PhotoGalleryViewHolder finalViewHolder = viewHolder;
        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);
        populateThemeInfoTrivia(item, finalViewHolder, finalViewHolder.btnViewGallery,viewHolder.btnCallToActionGallery);
        finalViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        finalViewHolder.tvGalleryTitle.setText(item.getContent().getTitle());
        finalViewHolder.btnCallToActionGallery.setVisibility(View.GONE);
        // The singular string is used only when the image count is exactly 1. Zero and every other
        // count use the plural.
        String pictureTxt = item.getContent().getGallery_images_count() == 1 ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            finalViewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        // A non-blank call-to-action replaces the default label. Otherwise the label is
        // view_gallery + " " + count + " " + the photo word; with 5 images the middle part is " 5
        // ".
        if (!StringUtils.isBlank(item.getContent().getCallToAction())) {
            finalViewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        } else {
            finalViewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + pictureTxt);
        }

        // The button is capped at half the physical screen width, taken from the system display
        // metrics rather than the activity. For example, 1080 px gives a 540 px max width.
        int widthPixel = (Resources.getSystem().getDisplayMetrics().widthPixels);
        finalViewHolder.btnViewGallery.setMaxWidth(widthPixel / 2);
        final SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        finalViewHolder.slideViewPager.setAdapter(sliderAdapter);
        // Dots are shown only when there is more than one cover image. With zero or one image, the
        // dot row is hidden.
        if (sliderAdapter.getCount() > 1) {
            finalViewHolder.dotLayout.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.dotLayout.setVisibility(View.GONE);
        }
        // The dot views are built and tinted with the theme's card_sub_text_color, the main feed's
        // theme standing in for an item without one, else the default caption grey. The page
        // listener below keeps this array to repaint dots on each page change.
        NewsFeedThemeInfo dotThemeInfo = item.getThemeInfo() != null ? item.getThemeInfo() : mainFeedAsNewsFeedThemeInfo;
        final String dotColor = dotThemeInfo != null ? dotThemeInfo.getCard_sub_text_color() : "#7a787a";
        final ImageView[] dots = setUiPageViewController(finalViewHolder.dotLayout, sliderAdapter, dotColor);
        finalViewHolder.slideViewPager.setPagingEnabled(true);
        finalViewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The same guard as the dot row's visibility, so dots are never repainted while
                // they are hidden.
                if (sliderAdapter.getCount() > 1) {
                    for (int i = 0; i < sliderAdapter.getCount(); i++) {
                        // Every dot is first reset to the unselected drawable with a SRC_OVER
                        // colour filter from the dot colour. Color.parseColor throws
                        // IllegalArgumentException if that string is not a valid colour.
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        drawable.setColorFilter(Color.parseColor(dotColor), PorterDuff.Mode.SRC_OVER);
                        dots[i].setImageDrawable(drawable);
                    }
                    // After the reset, only the dot at the selected position gets the selected
                    // drawable, recoloured by AppUtils.changeDrawableSolidColor. This leaves
                    // exactly one highlighted dot.
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable changeDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(changeDrawable);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        finalViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        });
        setTextColor(finalViewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, finalViewHolder, finalViewHolder.btnViewGallery,finalViewHolder.btnCallToActionGallery);

        return convertView;
    }

    /**
     * Inflates a GIF card. isAAPUser is passed to setSponseredTextIfAd to decide the sub-header
     * text, and populateGIFInfo runs last, after title, description and text colours are set.
     */
    private View getGIFView(NewsFeedItem item, boolean isAAPUser) {
        final View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif, null);
        GIFViewHolder viewHolder = new GIFViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        final GIFViewHolder finalViewHolder = viewHolder;
        // Both buttons take the CMS primary colour from AppUtils before the shared populate calls
        // run.
        finalViewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        finalViewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);

        setSponseredTextIfAd(isAAPUser, item, finalViewHolder.tvUserSubHeaderText);

        finalViewHolder.callToActionGIF.setVisibility(View.GONE);
        // Title and description each collapse with GONE when blank, so an empty field leaves no
        // gap on the card.
        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            finalViewHolder.tvTitle.setVisibility(View.VISIBLE);
            finalViewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            finalViewHolder.tvTitle.setVisibility(View.GONE);
        }
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvDescription.setVisibility(View.VISIBLE);
            finalViewHolder.tvDescription.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvDescription.setVisibility(View.GONE);
        }
        setTextColor(finalViewHolder.localTextViews, item);
        populateGIFInfo(item, finalViewHolder, convertView);
        return convertView;
    }

    /**
     * Inflates a poll card with up to four option rows. Each row shows either a selectable tick,
     * when the poll is open, or a result bar with a percentage, when the feed is already marked
     * completed for the main user.
     */
    private View getPollView(NewsFeedItem item) {
        final View convertView = LayoutInflater.from(getContext()).inflate(cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls, null);
        PollsViewHolder viewHolder = new PollsViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
        }
        final PollsViewHolder finalViewHolder = viewHolder;

        populateUserInfo(item, finalViewHolder);
        populateDiscussionDetails(item, finalViewHolder, convertView);
        populateCardImageInfo(item, finalViewHolder, convertView);
        // The vote and voted buttons are passed in so the poll theme helper can style both, even
        // though only one of them is visible afterwards.
        populateThemeInfoPoll(item, finalViewHolder, finalViewHolder.btnVote,finalViewHolder.btnVoted, null);
        finalViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            finalViewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            finalViewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        } else {
            finalViewHolder.tvQuizCaption.setVisibility(View.GONE);
        }
        // Caps the voted button at half the system screen width, the same rule the gallery button
        // uses.
        int widthPixel = (Resources.getSystem().getDisplayMetrics().widthPixels);
        finalViewHolder.btnVoted.setMaxWidth(widthPixel / 2);

        // Every locked-versus-open choice below depends on this flag, taken from hasFeedCompleted
        // with the item id turned into a string.
        boolean isContentLocked = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();

        // Defaults to the label_coins string and switches to the client's coins_name only when a
        // client exists and that name is not blank.
        String coinsName = getString(R.string.label_coins);
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Locked polls hide the earn text and coin icon, prefix the title with the result label,
        // and show the voted button. Its text depends on isAllow_ad_followup. Earned points appear
        // only when total_points > 0.
        if (isContentLocked) {
            finalViewHolder.tvPollEarnText.setVisibility(View.GONE);
            finalViewHolder.ivPollCoin.setVisibility(View.GONE);
            finalViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0) {
                finalViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + coinsName.toUpperCase() + "!");
                finalViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                finalViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }
            finalViewHolder.btnVote.setVisibility(View.GONE);
            finalViewHolder.btnVoted.setVisibility(View.VISIBLE);
            if (item.getContent().isAllow_ad_followup()) {
                finalViewHolder.btnVoted.setText(R.string.earn_more_point);
            } else {
                finalViewHolder.btnVoted.setText(getString(R.string.voted_text));
            }
        } else {
            // Open polls show the coin icon and the "earn" line only when total_points > 0. Here
            // the points go through the three-argument formatRelativeNumber and the coin name
            // keeps its case, whereas the locked branch upper-cases it and adds "!".
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), finalViewHolder.ivPollCoin);
            }
            finalViewHolder.tvPollTitle.setText(item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0) {
                finalViewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                finalViewHolder.ivPollCoin.setVisibility(View.VISIBLE);
                double pointsToEarn = item.getContent().getTotal_points();
                finalViewHolder.tvpollRewardpoints.setText(StringUtils.formatRelativeNumber(pointsToEarn, 1000000L, 2) + " " + coinsName);
                finalViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                finalViewHolder.tvPollEarnText.setVisibility(View.GONE);
                finalViewHolder.ivPollCoin.setVisibility(View.GONE);
                finalViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }
            finalViewHolder.btnVote.setVisibility(View.VISIBLE);
            finalViewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The option the user chose is read from app preferences, keyed by the current user's id
        // and the item id. It is compared by option _id below to pick which result bar is
        // coloured.
        final long selectedOption = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());
        // Despite its name, this holds the number of options. It sets the first hidden row and the
        // number of rows filled.
        int viewRemoved = pollsOptionContentlist.size();

        // hide the option rows that have no matching option
        for (int i = viewRemoved; i < 4; i++) {
            finalViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        // Fills one row per option, in list order: row i shows option i's description and image,
        // and populatePollImageInfo gets the index as well.
        for (int i = 0; i < viewRemoved; i++) {
            PollsOptionContent position = pollsOptionContentlist.get(i);
            final PollOptionHolder polOptionView = finalViewHolder.optionHolderArray[i];
            polOptionView.pollOptionView.setVisibility(View.VISIBLE);
            polOptionView.pollDescription.setText(position.getDescription());
            populatePollImageInfo(position, polOptionView, i);
            // The tick comes from the content's chosen-option index. The result-bar colour comes
            // from the stored preference id, so the two can be set by different sources.
            if (item.getContent().getIndexOfChoosenPollOptionId() == i) {
                getPollCheckedDrawable();
                Drawable checkedDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                polOptionView.ivTickImage.setImageDrawable(checkedDrawable);
            } else {
                polOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }
            // In a locked poll the tick is INVISIBLE rather than GONE, so it still takes up space
            // and row alignment stays the same. The bar and percentage text show
            // option.getPercentage(); for example, 40 shows "40%".
            if (isContentLocked) {
                // Only the option whose _id matches the stored choice gets the recoloured blue
                // bar. All other options get the plain grey drawable.
                if (selectedOption == position.get_id()) {
                    polOptionView.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                } else {
                    polOptionView.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                }
                polOptionView.percentageDisplay.setProgress(position.getPercentage());
                polOptionView.tvPercentage.setText(position.getPercentage() + "%");
                polOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                polOptionView.tvPercentage.setVisibility(View.VISIBLE);
                polOptionView.percentageDisplay.setVisibility(View.VISIBLE);

            } else {
                polOptionView.ivTickImage.setVisibility(View.VISIBLE);
                polOptionView.tvPercentage.setVisibility(View.GONE);
                polOptionView.percentageDisplay.setVisibility(View.GONE);
            }

            // A row tap passes through checks in order: the skip-login constant ends it, then a
            // guest user is sent to TransparentActivity with the guest sign-in extra, then
            // userHasAccess must pass.
            polOptionView.pollOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
                        return;
                    }

                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        Intent intent = new Intent(getContext(), TransparentActivity.class);
                        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(intent);
                        return;
                    }

                    if (!userHasAccess(item)) {
                        return;
                    }

                    // The selection can be changed only while the item's content is not unlocked
                    // for the main user. The chosen option id is written to the item, and the tick
                    // drawables of all filled rows are redrawn.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) {

                        int indexofoption = (Integer) view.getTag();
                        PollsOptionContent chosenOption = item.getContent().getOptions().get(indexofoption);
                        item.getContent().setChoosen_poll_option_id(chosenOption.get_id());
                        // Only rows up to the option count are touched. The row whose tag matches
                        // the tapped view gets the checked drawable and every other row gets the
                        // unchecked one.
                        for (int j = 0; j < pollsOptionContentlist.size(); j++) {
                            PollOptionHolder holder = finalViewHolder.optionHolderArray[j];

                            if (view.getTag() == holder.pollOptionView.getTag()) {
                                holder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                            } else {
                                holder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                            }
                        }
                    }
                }
            });
        }

        // The vote button forwards to the shared onClick overload only while the content is still
        // not unlocked. After that, taps do nothing.
        finalViewHolder.btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
                }
            }
        });
        // The listener is intentionally empty. Setting it makes the card clickable, so taps on the
        // card area are consumed here and reach no parent view.
        finalViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        finalViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView, finalViewHolder);
            }
        });
        setTextColor(finalViewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * On API 21 and above, the overload that takes the activity theme is used so theme attributes
     * in the drawable resolve. Older versions use the one-argument getDrawable. A new Drawable is
     * returned on each call.
     */
    private Drawable getPollCheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }
    }

    /**
     * Unselected counterpart of getPollCheckedDrawable, with the same API-level split and the same
     * activity resources.
     */
    private Drawable getPollUncheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }
    }

    /**
     * Short form that calls the three-argument populateUserInfo with true as the last argument.
     */
    private void populateUserInfo(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfo(item, holder, true);
    }

    /**
     * Short form that calls the three-argument populateUserInfoAAP with true as the last argument.
     */
    private void populateUserInfoAAP(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfoAAP(item, holder, true);
    }

    /**
     * Views for one poll option row. optionHolderArray in the poll holder keeps one per row, and
     * getPollView fills rows by index up to the option count.
     *
     * Holds the views of one poll option row, so that populatePollImageInfo can update them from
     * its load callbacks.
     *
     * Views of a single poll option row; a poll card keeps four of these in its optionHolderArray.
     *
     * Views of one poll option. They are all looked up inside pollOptionView, which the poll
     * holder assigns before the others.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar pbImageLoading;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
    }

    /*
     * Binds feed items to chat-style discussion cards: it fills the header (avatar, name, byline, lock
     * state, relative time, group tags), the footer (like and comment counts, action listeners, theme
     * colours) and the card image chosen by item type and unlock type. Every populate method reads and
     * writes views through a recycled BaseViewHolder, so each one sets visibility in both directions
     * to clear a previous card's state. Theme colours come from the item's own NewsFeedThemeInfo, then
     * the static themeAttr (new-card footer only), then mainFeedAsNewsFeedThemeInfo, then app
     * defaults. cardLayoutType decides whether the old or new footer is built, and clicks on icons and
     * images are routed back to the fragment's onClick with the item, convertView and holder.
     */

    /**
     * Header fill that always uses the round avatar view and has no main-feed theme fallback: with
     * no item theme it shows the community icon and the client's card header title. With
     * photoLoading false only the image load is skipped, while name, byline, lock, time and tags
     * are still set.
     */
    private void populateUserInfoAAP(@NonNull final NewsFeedItem item, @NonNull final BaseViewHolder holder, final boolean photoLoading) {

        final NewsFeedThemeInfo newsFeedThemeInfo = item.getThemeInfo();
        if (newsFeedThemeInfo != null) {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(newsFeedThemeInfo.getLogo_image(), holder.ivUserPicture);
            }
            holder.tvUserName.setText(newsFeedThemeInfo.getName());
        } else {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), holder.ivUserPicture);
            }
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }


        // A blank byline hides the sub-header, so a recycled holder never keeps a previous card's
        // byline.
        String profileBarText = AppUtils.getBylineText(newsFeedThemeInfo);
        if (!StringUtils.isBlank(profileBarText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(profileBarText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Only holders whose layout has a lock view get the lock check; the cast assumes that view
        // is a LockLayout.
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

        // The time view is only ever made visible here, never hidden.
        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String dataTime = DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false);
            holder.tvTime.setText(dataTime);
        }

        // When groups are not active the tag view is left in whatever state the holder already
        // had.
        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }

    }

    /**
     * Stores the locked-card list as a Serializable under the "map" key in the sheet's arguments
     * and shows it through the activity's support fragment manager; mActivity must be a
     * BaseActivity or the cast throws.
     */
    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> lockedContentCards, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetDialog = new AccessLevelBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("map", lockedContentCards);
        bottomSheetDialog.setArguments(args);
        bottomSheetDialog.show(((BaseActivity) mActivity).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");


    }

    /**
     * Header fill for the current layout: the name and logo come from the item's theme, else
     * mainFeedAsNewsFeedThemeInfo, else the community icon and client card header title.
     */
    private void populateUserInfo(@NonNull final NewsFeedItem item, @NonNull final BaseViewHolder holder, final boolean photoLoading) {
        ImageView imageView;
        NewsFeedThemeInfo newsFeedThemeInfo = item.getThemeInfo();
        if (newsFeedThemeInfo == null) {
            newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
        }
        // Exactly one of the two avatar views stays visible, and the chosen one is the view that
        // receives the logo and the ad override below.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            holder.ivUserPicture.setVisibility(View.GONE);
            holder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            imageView = holder.ivUserPictureSquare;
        } else {
            holder.ivUserPicture.setVisibility(View.VISIBLE);
            holder.ivUserPictureSquare.setVisibility(View.GONE);
            imageView = holder.ivUserPicture;
        }
        if (newsFeedThemeInfo != null) {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(newsFeedThemeInfo.getLogo_image(), imageView, imageOptions);
            }
            holder.tvUserName.setText(newsFeedThemeInfo.getName());
        } else {
            if (photoLoading) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), imageView, imageOptions);
            }
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String profileBarText = AppUtils.getBylineText(newsFeedThemeInfo);
        if (!StringUtils.isBlank(profileBarText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(profileBarText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Runs after the defaults are written, so for ad items the helper's values replace the
        // name, byline and avatar set above.
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(item, holder.tvUserSubHeaderText, holder.tvUserName, imageView, imageOptions);

        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String dataTime = DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false);
            holder.tvTime.setText(dataTime);
        }

        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }

    }

    /**
     * A null or empty group list hides the tag view; otherwise the view is shown and the groups
     * are handed to addTags.
     */
    private void setGroupTags(TagView tagView, NewsFeedItem newsFeedItem) {
        ArrayList<GroupItem> groupItems = newsFeedItem.getForum_groups();
        if (groupItems == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (groupItems.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.addTags(groupItems);
    }

    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * Ignored while the layout is NEW_CARD; otherwise the static field is changed for every
     * instance.
     */
    public void setFeedType(final NewsFeedAdapter.FeedType feedType) {
        if (cardLayoutType != NewsFeedAdapter.CardLayout.NEW_CARD)
            DiscussionChatFragmentwithNewLayout.feedType = feedType;
    }

    /**
     * Adjusts the like, comment, menu and favourite icons first, then builds either the new-card
     * footer or the old single-line summary, and in both cases finishes with setLikeDataNewsFeed.
     */
    private void populateDiscussionDetails(final NewsFeedItem item, @NonNull final BaseViewHolder holder, final View convertView) {

        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike, holder.ivComment, holder.ivCardActionMenu, holder.ivFavorite);

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item, holder, convertView);
        } else {
            // Example: 0 comments and 3 likes hides tvComment, then shows it again with only the
            // likes text; 5 comments and 2 likes first writes the comments text, then overwrites
            // it with the likes text, a space and the comments text; 0 and 0 leaves it hidden.
            int commentCount = 0;
            if (item.getTotalComments() == 0) {
                holder.tvComment.setVisibility(View.GONE);
            } else {
                commentCount = item.getTotalComments();
                holder.tvComment.setVisibility(View.VISIBLE);
                // The plural form is picked from the raw count while the shown number is the
                // compacted one from formatRelativeNumber; Html.fromHtml renders any markup in the
                // plural strings.
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
            }
            if (item.getLikes_count() > 0) {
                int likeCount = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (commentCount > 0) {
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount)) + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
                } else {
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount))));
                }
            }
            // Rebuilt on every bind, so a recycled view always reports the current item; menu,
            // favourite and like share this one listener and are told apart inside onClick by the
            // view passed in.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                }
            };
            holder.ivCardActionMenu.setOnClickListener(clickListener);
            holder.ivFavorite.setOnClickListener(clickListener);
            holder.ivLike.setOnClickListener(clickListener);
            // Whether the long press is consumed is decided by the fragment's onLongClick for this
            // item.
            holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    return DiscussionChatFragmentwithNewLayout.this.onLongClick(v, item);
                }
            });

            // Defaults when no theme applies: the default text colour for the icons and the CMS
            // primary colour for the like-name count.
            int color = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();
            if (themeInfo == null)
                themeInfo = mainFeedAsNewsFeedThemeInfo;

            // A parse failure on the first colour keeps both defaults; a failure on the second
            // keeps the first parsed colour and the default primary colour.
            try {
                if (themeInfo != null) {
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                        color = Color.parseColor(themeInfo.getCard_sub_text_color());
                    if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                        primaryColor = Color.parseColor(themeInfo.getCard_abutton_color());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applied outside the try, so the icons and like-name count are recoloured on every
            // bind, even after a parse error.
            holder.ivCardActionMenu.setColorFilter(color);
            holder.ivComment.setColorFilter(color);
            holder.tvLikeNameCount.setTextColor(primaryColor);
        }

        setLikeDataNewsFeed(holder, item);
    }

    /**
     * New-card footer: the summary line is hidden and likes and comments get their own count
     * views, each null-checked because a layout may not contain them.
     */
    private void populateDiscussionDetailsForNewCard(final NewsFeedItem item, @NonNull final BaseViewHolder holder, final View convertView) {
        holder.tvComment.setVisibility(View.GONE);

        // Example: 0 hides the comment count; any positive count is shown in the compact form that
        // formatRelativeNumber returns.
        int commentCount = item.getTotalComments();

        if (commentCount == 0) {
            if (holder.tvCommentCount != null)
                holder.tvCommentCount.setVisibility(View.GONE);
        } else {
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText(StringUtils.formatRelativeNumber(commentCount));
            }
        }

        int likeCount = item.getLikes_count();
        if (likeCount > 0) {
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.VISIBLE);
                holder.tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
            }
        } else {
            if (holder.tvLikeCount != null)
                holder.tvLikeCount.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
            }
        };
        holder.ivCardActionMenu.setOnClickListener(clickListener);
        holder.ivLike.setOnClickListener(clickListener);
        holder.ivFavorite.setOnClickListener(clickListener);
        holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                return DiscussionChatFragmentwithNewLayout.this.onLongClick(v, item);
            }
        });
        try {
            // Theme order here is the item's own theme, then the static themeAttr, then
            // mainFeedAsNewsFeedThemeInfo.
            NewsFeedThemeInfo themeInfo = item.getThemeInfo() != null ? item.getThemeInfo() : themeAttr;
            if (themeInfo == null)
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            int color = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            // Each colour is replaced only when its theme string is non-empty, so a theme can
            // override one colour and keep the default for the other.
            if (themeInfo != null) {
                if (!TextUtils.isEmpty(themeInfo.getFooter_text_color()))
                    color = Color.parseColor(themeInfo.getFooter_text_color());
                if (!TextUtils.isEmpty(themeInfo.getCard_abutton_color()))
                    primaryColor = Color.parseColor(themeInfo.getCard_abutton_color());
            }

            // These writes are inside the try, so if any colour string fails to parse, none of the
            // colours, fonts or background below are applied and the holder keeps its previous
            // look.
            holder.ivCardActionMenu.setColorFilter(color);
            holder.ivComment.setColorFilter(color);
            holder.tvLikeNameCount.setTextColor(primaryColor);
            if (holder.tvComment != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvCommentCount);
            if (holder.tvLikeCount != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvLikeCount);

            // tvLikeNameCount is first given primaryColor above and then the footer colour here,
            // so it ends up with the footer colour.
            if (holder.tvLikeCount != null)
                holder.tvLikeCount.setTextColor(color);
            if (holder.tvCommentCount != null)
                holder.tvCommentCount.setTextColor(color);
            if (holder.tvLikeNameCount != null)
                holder.tvLikeNameCount.setTextColor(color);
            // The footer background is changed only when the theme supplies a value; otherwise it
            // keeps the holder's current background.
            if (holder.discussionActionsLayout != null) {
                if (themeInfo.getFooter_background_color() != null)
                    holder.discussionActionsLayout.setBackgroundColor(Color.parseColor(themeInfo.getFooter_background_color()));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the top-right area of a metadata video card and applies the lock check when the holder
     * has a lock view.
     */
    private void setMetaDataSubscriberInfo(@NonNull final NewsFeedItem item, @NonNull final VideoWithMetaDataViewHolder holder) {
        holder.topRightLayout.setVisibility(View.GONE);
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);

    }

    /**
     * Resets the loading spinner and access overlay, shows the play icon for video-like types,
     * picks the image URL and then draws either the Facebook social block or the plain image.
     */
    private void populateCardImageInfo(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                                              }
                                          }
        );
        holder.pbImageLoading.setVisibility(View.GONE);
        if (holder.access_level_overlay != null)
            holder.access_level_overlay.setVisibility(View.GONE);


        // The type is lowercased before matching, so the lowercase case labels match any casing;
        // socialitem shows the play icon only when its content action is "video", ignoring case.
        switch (item.getType().toLowerCase()) {
            case "video":
            case "movie":
            case "seasonepisode":
            case "movieextra":
            case "episode":
            case "series":
            case "seasonextra":
                holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                break;
            case "socialitem":
                if (item.getContent().getAction().equalsIgnoreCase("video"))
                    holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                else
                    holder.ivVideoPlayerState.setVisibility(View.GONE);
                break;
            default:
                holder.ivVideoPlayerState.setVisibility(View.GONE);
                break;
        }

        // Catalogue types (movie, movieextra, season, seasonepisode, episode, seasonextra) use the
        // original URL of the content thumbnail; every other type uses the discussion image URL.
        // Example: "Season" takes the thumbnail but gets no play icon, while "video" gets the play
        // icon and the discussion image.
        String pictureUrl = "";
        if (item.getType().toLowerCase().equalsIgnoreCase("movie")
                || item.getType().toLowerCase().equalsIgnoreCase("movieextra")
                || item.getType().toLowerCase().equalsIgnoreCase("season")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonepisode")
                || item.getType().toLowerCase().equalsIgnoreCase("episode")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonextra")
        ) {
            pictureUrl = item.getContent().getImages().getThumbnail().getOriginalUrl();
        } else {
            pictureUrl = item.getAftyDiscussionImageUrl();
        }
        // Without an image, cards with one of these unlock types show the community hero image
        if ((item.getUnlockType() == 2
                || item.getUnlockType() == 4
                || item.getUnlockType() == 1
                || item.getUnlockType() == 3
                || item.getUnlockType() == 5)
                && StringUtils.isBlank(pictureUrl)) {
            pictureUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }

        // Facebook social items skip the computed pictureUrl entirely: the image view is hidden
        // and setSocialImage is called with a null URL. The network match is case-sensitive.
        if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getNetwork().equals("facebook")) {
            if (holder.relativeLayoutSocial != null)
                holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            holder.ivImage.setVisibility(View.GONE);
            setSocialImage(null, holder, item, convertView);
        } else {
            if (holder.relativeLayoutSocial != null)
                holder.relativeLayoutSocial.setVisibility(View.GONE);
            holder.ivImage.setVisibility(View.VISIBLE);
            setImage(pictureUrl, holder, item);
        }
    }

    /**
     * Referral cards always take their image from the content's card_image, never show the play
     * icon, and hide the access overlay and spinner before loading it.
     */
    private void populateReferralCardImageInfo(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  DiscussionChatFragmentwithNewLayout.this.onClick(v, item, convertView, holder);
                                              }
                                          }
        );
        holder.pbImageLoading.setVisibility(View.GONE);
        holder.access_level_overlay.setVisibility(View.GONE);
        holder.ivVideoPlayerState.setVisibility(View.GONE);

        String pictureUrl = item.getContent().getCard_image();


        setImage(pictureUrl, holder, item);
    }

    /*
     * Binds feed-item content into the view holders of a chat list: social images, single images that
     * are blurred when locked, GIFs and poll option images, each loaded asynchronously with a progress
     * bar shown during the load. The image loaders call back later, so each method captures the holder
     * and item in its listeners and sets visibility and bitmaps only once the load reports back. Two
     * fields are shared across all binds. width sizes video images, and isPhotourl is written when a
     * social bind starts and read when its load completes. setCTALayoutFonts applies one font to each
     * holder type's buttons, and the nested holder classes find their views once at construction.
     *
     * Typed on DiscussionMessage through BaseChatFragment, and it also acts as the listener for audio,
     * back-button, downloader, dialog and popup events.
     */

    /**
     * Takes the thumbnail and photo URLs from item.getContent().getImages(). getPhoto() and
     * getThumbnail() must return non-null images, because getOriginalUrl() is called on both
     * directly. The thumbnail wins when it is non-blank; otherwise the photo URL is loaded into
     * ivPhoto and a blurred copy fills the two blur views.
     */
    private void setSocialImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item, final View convertView) {
        NewsFeedItemContentImages mImages = item.getContent().getImages();
        NewsFeedItemContentImages.Image phot = mImages.getPhoto();
        NewsFeedItemContentImages.Image banner = mImages.getBanner();
        NewsFeedItemContentImages.Image thum = mImages.getThumbnail();
        String photouRl = phot.getOriginalUrl();
        String aftyDiscussionImageUrl = thum.getOriginalUrl();
        // Clears both blur views so that a recycled holder does not keep showing the previous
        // item's blurred bitmap while the new image loads. invalidate forces the redraw.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();
        // The thumbnail is shown when present, otherwise the photo is loaded into ivPhoto
        ImageView targetView;
        // Thumbnail path: clicks on the thumbnail are forwarded to the fragment's onClick together
        // with the item, row view and holder, so the fragment can react to the specific row.
        if(!StringUtils.isBlank(aftyDiscussionImageUrl)){
            isPhotourl=false;
            targetView = viewHolder.ivThumbnail;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view,item,convertView,viewHolder);
                }
            });
        }else{
            // Photo path: the listeners on both blur views, ivPhoto and ivThumbnail are replaced
            // with no-op listeners. This overwrites any forwarding listener that a recycled holder
            // kept from an earlier thumbnail bind.
            if (viewHolder.ivSocialBlur1 != null) {
                viewHolder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivSocialBlur2 != null) {
                viewHolder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (viewHolder.ivPhoto != null) {
                viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            if (viewHolder.ivThumbnail != null) {
                viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // Must be set before the load starts, because onLoadingComplete reads it to pick the
            // blurred-photo layout.
            isPhotourl = true;
            targetView = viewHolder.ivPhoto;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // The photo URL takes the place of the blank thumbnail URL so that the single load
            // below covers both paths. If the photo URL is blank as well, the whole social section
            // is hidden.
            aftyDiscussionImageUrl = photouRl;

        }

        if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {

            ImageHelper.displayDefaultImage(aftyDiscussionImageUrl, targetView, new ImageLoadingListener() {


                @Override
                public void onLoadingStarted(String s, View v) {
                    // bringToFront keeps the spinner drawn above its sibling image views. ivImage
                    // is hidden because the social layout shows the image instead.
                    viewHolder. pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View imageview, FailReason failReason) {
                    // A failed load hides the entire social section rather than showing a broken
                    // image.
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View v, Bitmap loadedImage) {
                    viewHolder. pbImageLoading.setVisibility(View.GONE);
                    viewHolder. relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    // Photo layout: the full photo is shown, and the same blurred bitmap is set
                    // into both blur views. Thumbnail layout: only the thumbnail is shown, and the
                    // photo and blur views are hidden.
                    if(isPhotourl) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);

                        // Blurs with the application context from AppDelegate, not the fragment's
                        // context.
                        Bitmap output = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);

                        viewHolder.ivSocialBlur1.setImageBitmap(output);
                        viewHolder.ivSocialBlur2.setImageBitmap(output);
                    }else {
                        viewHolder.ivPhoto.setVisibility(View.GONE);
                        viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur1.setVisibility(View.GONE);
                        viewHolder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View v) {
                    // A cancelled load hides the spinner, ivImage and the social section, leaving
                    // nothing visible for this item.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }

            });

        } else {
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Loads imageUrl into ivImage, then styles the result by item type and unlock type once the
     * load completes. Videos get the play-state icon. Items whose unlock type is one of the listed
     * codes get the access-level overlay, plus a blur for certain types. Anything else has its
     * overlay hidden. A blank URL hides ivImage and starts no load.
     */
    private void setImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(imageUrl)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(imageUrl, viewHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Only video-with-metadata rows are resized, before loading, to the shared
                    // width. If getFeed_image_width() is 0 and the height is positive, the float
                    // division gives Infinity, which the int cast turns into Integer.MAX_VALUE. If
                    // both are 0, the result is NaN, which casts to 0.
                    if (viewHolder instanceof VideoWithMetaDataViewHolder){
                        viewHolder.ivImage.getLayoutParams().width = width;
                        viewHolder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height() * ((float) width / item.getFeed_image_width()));
                    }
                    viewHolder. pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    // Type checks lowercase the type first, so "Video" and "video" match alike. A
                    // video is never checked against the unlock codes, because the video branch
                    // comes first.
                    if(item.getType().toLowerCase().equals("video")){
                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                    }else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1
                            || item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6
                            || item.getUnlockType() == 10 || item.getUnlockType() == 11 || item.getUnlockType() == 7) {
                        // Locked content: blur the image and show the access level overlay
                        Bitmap output = loadedImage;
                        // Only series, photo, gif and reward items are blurred; other locked types
                        // keep the original bitmap. NoSuchMethodError is an Error, not an
                        // Exception, so it needs its own catch. Either failure is logged, and the
                        // overlay below is still shown.
                        try {
                            if (item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif") || item.getType().toLowerCase().equals("reward")) {
                                output = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                                ((ImageView) view).setImageBitmap(output);
                            }
                            else {
                                output=loadedImage;
                                ((ImageView) view).setImageBitmap(output);
                            }
                            // When the item's live chat has been created, a colour filter is drawn
                            // over the image. SRC_ATOP tints only the image's own pixels.
                            if(item.getContent().isLive_chat_created()==true)
                                ((ImageView)view).setColorFilter(Color.parseColor("#88000000"),PorterDuff.Mode.SRC_ATOP);
                        } catch (NoSuchMethodError ex) {
                            AndroidLogger.logException(ex.getMessage());
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                        // The overlay is shown only when the holder layout has one. The play-state
                        // icon is always hidden for locked content.
                        if (viewHolder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, viewHolder);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                    }
                    else if (viewHolder.access_level_overlay != null) {
                        viewHolder.access_level_overlay.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Unlike the social image path, a cancelled load here leaves ivImage visible.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * The holder must be a GIFViewHolder with a non-null access_level_overlay, because both are
     * used without checks. The local width is the full screen width from system display metrics,
     * and it shadows the field of the same name.
     */
    private void populateGIFInfo(final NewsFeedItem item, final BaseViewHolder viewHolder,final View convertView) {

        final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
        viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
        // The overlay starts hidden on every bind. The locked path shows it again only after its
        // blurred bitmap is ready.
        viewHolder.access_level_overlay.setVisibility(View.GONE);

        String aftyDiscussionImageUrl = item.getAftyDiscussionImageUrl();

        // Locked GIFs show a blurred still image instead of the animation
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1
                || item.getUnlockType() == 3 || item.getUnlockType() == 5) {

            // A locked item without its own image falls back to the community hero image, so a
            // blurred placeholder can still be shown.
            if (StringUtils.isBlank(aftyDiscussionImageUrl)) {
                aftyDiscussionImageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            ((GIFViewHolder) viewHolder).blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(view, item, convertView,viewHolder);
                }
            });

            if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);

                // Height is at least 200 px, and square images use the screen width. For example,
                // a 150x150 image first gets 200 and then, being square, the screen width (such as
                // 1080). A 600x300 image gets 300.
                SimpleTarget target = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        viewHolder.pbImageLoading.setVisibility(View.GONE);

                        int height = resource.getHeight() > 200 ? resource.getHeight() : 200;

                        if (resource.getHeight() == resource.getWidth()) {
                            height = width;
                        }
                        ((GIFViewHolder) viewHolder).blurGifImage.setMinimumHeight(height);

                        Bitmap output = ImageUtils.blur(AppDelegate.getInstance().getContext(), resource);
                        ((GIFViewHolder) viewHolder).blurGifImage.setImageBitmap(output);

                        // The overlay is shown only once the blurred bitmap is in place, so it
                        // never appears over an empty view.
                        DiscussionChatFragmentwithNewLayout.this.showAccessLevelOverlay(item, viewHolder);
                    }
                };

                // asBitmap decodes a still image instead of an animation. DiskCacheStrategy.SOURCE
                // caches the original downloaded data rather than the transformed result.
                Glide.with(getContext())
                        .load(aftyDiscussionImageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }

        } else {

            // Unlocked path: the animated GIF is loaded straight into gifImage, with a size
            // override of width x width, and fitCenter applied.
            if (!StringUtils.isBlank(aftyDiscussionImageUrl)) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.VISIBLE);

                Glide.with(getContext())
                        .load(aftyDiscussionImageUrl)
                        .asGif()
                        .override(width, width)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(((GIFViewHolder) viewHolder).gifImage);

                // The spinner is hidden as soon as the request is issued, not when the GIF
                // finishes loading.
                viewHolder.pbImageLoading.setVisibility(View.GONE);

            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Shows the option's image when its URL is non-blank. During the load the image is INVISIBLE
     * rather than GONE, so it keeps its space and the row does not change size. Every outcome,
     * including failure and cancellation, hides the spinner and makes the image visible again.
     */
    private void populatePollImageInfo(PollsOptionContent item, final PollOptionHolder polOptionView, int bindPosition) {

        String url = item.getImage();
        if (!StringUtils.isBlank(url)) {

            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(url, polOptionView.ivOptionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), polOptionView.pbImageLoading);
                    polOptionView.pbImageLoading.setVisibility(View.VISIBLE);
                    polOptionView.ivOptionImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    polOptionView.pbImageLoading.setVisibility(View.GONE);
                    polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // With no URL, both the image and the spinner are removed from the layout, so the row
            // takes no space for an image.
            polOptionView.ivOptionImage.setVisibility(View.GONE);
            polOptionView.pbImageLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Applies Roboto-Light to each holder type's buttons and labels. The checks run in order and
     * only the first matching branch runs, so if a holder class extends another listed one, the
     * earlier check decides. Holder types not listed are left unchanged. getActivity() is passed
     * to FontManager, so the fragment is expected to be attached.
     */
    public void setCTALayoutFonts(BaseViewHolder holder) {
        if (holder instanceof NewsArticleViewHolder) {

            NewsArticleViewHolder articleHolder = (NewsArticleViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", articleHolder.btnCallToAction);

        } else if (holder instanceof DiscussionViewHolder) {

            DiscussionViewHolder discussHolder = (DiscussionViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussHolder.btnJoinLiveChat);

        } else if (holder instanceof VideoTrackViewHolder) {

            VideoTrackViewHolder videoTrackHolder = (VideoTrackViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", videoTrackHolder.callToActionButton);

        } else if (holder instanceof ClientChallengeViewHolder) {

            ClientChallengeViewHolder clientChallengeHolder = (ClientChallengeViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvChallengeCoinAmount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvInstantReward);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvPlusSign);


        } else if (holder instanceof MerchandiseViewHolder) {

            MerchandiseViewHolder merchendiseHolder = (MerchandiseViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", merchendiseHolder.btnBuy);

        } else if (holder instanceof RewardViewHolder) {

            RewardViewHolder rewardHolder = (RewardViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_redeem_lable);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_coin_amount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.availableredumptions);

        } else if (holder instanceof PhotoGalleryViewHolder) {

            PhotoGalleryViewHolder photoGalleryHolder = (PhotoGalleryViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnCallToActionGallery);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnViewGallery);

        } else if (holder instanceof PhotoViewHolder) {

            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoHolder.btnCallToActionPhoto);

        } else if (holder instanceof TriviaViewHolder) {

            TriviaViewHolder triviaHolder = (TriviaViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnStartQuiz);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnCompletedQuiz);
        } else if (holder instanceof PollsViewHolder) {

            PollsViewHolder pollsHolder = (PollsViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.tvpollRewardpoints);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVote);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVoted);


        } else if (holder instanceof GIFViewHolder) {

            GIFViewHolder gifHolder = (GIFViewHolder) holder;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", gifHolder.callToActionGIF);

        }
    }

    /*
     * Applies per-card theme colors and fonts to news-feed card views shown in a chat fragment, and
     * builds access-lock overlays and pager indicator dots for those cards. Each theming entry point
     * checks cardLayoutView and either hands off to a new-layout routine or does the old-layout
     * painting itself. The theme comes from the item's own theme info or, failing that, from
     * mainFeedAsNewsFeedThemeInfo, so both fields must be set before cards are bound. Color strings
     * from the theme are parsed with Color.parseColor inside try blocks, so a bad value is logged
     * rather than crashing the bind. setUiPageViewController also depends on mActivity being set.
     *
     * Chat fragment over DiscussionMessage items that also serves as an audio player callback,
     * back-button listener, downloader listener, dialog listener and popup click listener. Its theming
     * helpers take the layout choice from the cardLayoutView field rather than from an argument.
     */

    /**
     * Shared new-layout painter for single, trivia and poll cards: it picks the theme, paints the
     * card background, the shadow, the header strip and any number of call-to-action buttons, then
     * hides the shadow and sets CTA fonts. Null buttons in the varargs are skipped.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button... viewsToPaint) {

        NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

        if (mNewsFeedThemeInfo == null) {
            mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
        }

        // The default branch is chosen by the card background color alone, so a theme that has
        // title or shadow colors but an empty background color still gets the white default card.
        if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {
            for (Button btnCallToAction : viewsToPaint) {
                if (btnCallToAction != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", viewsToPaint);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
                }
            }


            // Default look: white card, shadow from R.color.default_shadow_color, and buttons
            // tinted with getThemeColor(), which is gray when the fragment is not alive.
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

        } else {
            // Color.parseColor throws IllegalArgumentException on an unparsable string; the catch
            // only logs it, so views painted before the failing step keep their new colors and
            // later ones keep their old colors.
            try {


                //background of card
                holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                    holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                } else {
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                }

                //Background color for call to action button.
                if (viewsToPaint != null) {
                    for (Button btnCallToAction : viewsToPaint) {
                        if (btnCallToAction != null) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", btnCallToAction);
                            // Buttons are filled with the card title color, not the background
                            // color, so they contrast with the card they sit on.
                            ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        }
                    }
                }

                // The header strip is painted only when the holder has a userProfileLayout and the
                // theme gives a non-blank header color; otherwise it is left as it was.
                if (holder.userProfileLayout != null &&
                        (!StringUtils.isBlank(mNewsFeedThemeInfo.getHeader_background_color()))) {
                    holder.userProfileLayout.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getHeader_background_color()));
                }


            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        // The shadow view ends up hidden for every new-layout card, whatever color was set above.
        if (holder.cardShadow != null) {
            holder.cardShadow.setVisibility(View.GONE);
        }

        // Runs after both branches, so the CTA layout fonts are applied whether or not a theme was
        // found.
        setCTALayoutFonts(holder);
    }


    /**
     * Entry point for cards with one call-to-action button; NEW_CARD goes to the shared painter,
     * any other value paints the old layout inline.
     */
    private void populateThemeInfo(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            // Same rule as the new layout: a missing theme or an empty background color selects
            // the defaults.
            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
                }

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    //Background color for call to action button.
                    if (btnCallToAction != null) {
                        // A title color that is null or malformed throws here after the background
                        // and shadow are already painted; the catch logs and stops.
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Two-button variant for trivia cards; both buttons get identical coloring, and either may be
     * null.
     */
    private void populateThemeInfoTrivia(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction1, Button btnCallToAction2) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction1, btnCallToAction2);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            // Example: theme with background "#FFFFFF" and title "#112233" gives a white card and
            // both buttons tinted "#112233"; with an empty background, both buttons get
            // getThemeColor() instead.
            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction1 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, getThemeColor());
                }

                if (btnCallToAction2 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, getThemeColor());
                }

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    if (btnCallToAction1 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction2 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Three-button variant for poll cards, following the same rules as the trivia version.
     */
    private void populateThemeInfoPoll(NewsFeedItem _NewsFeedItem, BaseViewHolder holder, Button btnCallToAction1, Button btnCallToAction2, Button btnCallToAction3) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(_NewsFeedItem, holder, btnCallToAction1, btnCallToAction2, btnCallToAction3);
        } else {

            NewsFeedThemeInfo mNewsFeedThemeInfo = _NewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_bg_color())) {


                if (btnCallToAction1 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, getThemeColor());
                }

                if (btnCallToAction2 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, getThemeColor());
                }

                if (btnCallToAction3 != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction3, getThemeColor());
                }
                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));

            } else {
                try {

                    //background of card
                    holder.rootView.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_bg_color()));

                    if (!StringUtils.isBlank(mNewsFeedThemeInfo.getCard_shadow_color())) {
                        holder.cardShadow.setBackgroundColor(Color.parseColor(mNewsFeedThemeInfo.getCard_shadow_color()));
                    } else {
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    }

                    if (btnCallToAction1 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction1, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction2 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction2, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }

                    if (btnCallToAction3 != null) {
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction3, Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /**
     * Colors the text views of a card. NEW_CARD is handed off; for the old layout the title color
     * decides between defaults and themed colors.
     */
    private void setTextColor(ArrayList<TextView> tvViewArr, NewsFeedItem mNewsFeedItem) {

        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(tvViewArr, mNewsFeedItem);
        } else {

            try {
                NewsFeedThemeInfo mNewsFeedThemeInfo = mNewsFeedItem.getThemeInfo();

                if (mNewsFeedThemeInfo == null) {
                    mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
                }

                // Unlike the background painters, this branch is keyed on the title color being
                // empty, so a theme with a background color but no title color still gets default
                // text colors.
                if (mNewsFeedThemeInfo == null || TextUtils.isEmpty(mNewsFeedThemeInfo.getCard_title_color())) {

                    for (TextView tvView : tvViewArr) {
                        // Caption-type views get the lighter gray; every other view in the list
                        // gets the darker gray.
                        if ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvGalleryCaption) || (tvView.getId() == R.id.tvAlbumName)) {
                            tvView.setTextColor(Color.parseColor("#7a787a"));
                        } else {
                            tvView.setTextColor(Color.parseColor("#545454"));
                        }

                        // User name and level are excluded from link handling; every other view
                        // gets a SensibleLinkMovementMethod so links in it can be tapped.
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {
                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                } else {
                    for (TextView tvView : tvViewArr) {
                        // Caption views use the card text color when it is non-null; all other
                        // views, and captions when the text color is null, use the title color.
                        if (mNewsFeedThemeInfo != null && (mNewsFeedThemeInfo.getCard_text_color() != null) && ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvGalleryCaption) || (tvView.getId() == R.id.tvAlbumName))) {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_text_color()));
                        } else {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        }
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {


                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                            // Only values beginning with '#' are applied as link color; any other
                            // value leaves the link color unchanged.
                            if (mNewsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                tvView.setLinkTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_link_color()));
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // The try wraps the whole loop, so one failing view leaves all views after it
                // untouched.
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * New-layout text painter. Nothing is changed unless a theme exists and its header text color
     * is non-empty; there is no default-color branch here, so views keep their layout colors.
     */
    private void setTextColorNewCard(ArrayList<TextView> tvViewArr, NewsFeedItem mNewsFeedItem) {
        try {
            NewsFeedThemeInfo mNewsFeedThemeInfo = mNewsFeedItem.getThemeInfo();

            if (mNewsFeedThemeInfo == null) {
                mNewsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            if (mNewsFeedThemeInfo != null && !TextUtils.isEmpty(mNewsFeedThemeInfo.getHeader_text_color())) {
                for (TextView tvView : tvViewArr) {
                    if (tvView != null) {
                        // Captions: card text color with the light font. Titles fall to the next
                        // branch, header views such as user name, level, time and coin amount to
                        // the one after, and anything else to the last.
                        if (mNewsFeedThemeInfo.getCard_text_color() != null && ((tvView.getId() == R.id.tvCaption) || (tvView.getId() == R.id.tvVideoCaption) || (tvView.getId() == R.id.tvChallengeCaption) ||
                                (tvView.getId() == R.id.tvDiscussionCaption) || (tvView.getId() == R.id.tvQuizCaption) || (tvView.getId() == R.id.tvCaptionArticle) || (tvView.getId() == R.id.tvCaptionMerchandise) || (tvView.getId() == R.id.tvCaptionsocial) || (tvView.getId() == R.id.tvAlbumName) ||
                                (tvView.getId() == R.id.tvGalleryCaption))) {
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_text_color()));
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                        } else if ((tvView.getId() == R.id.tvTitle) || (tvView.getId() == R.id.tvVideoTitle) || (tvView.getId() == R.id.tvPollsTitle) || (tvView.getId() == R.id.tvChallengeTitle) || (tvView.getId() == R.id.tvDiscussionTitle) || (tvView.getId() == R.id.tvQuizTitle) ||
                                (tvView.getId() == R.id.tvGIFTitle) || (tvView.getId() == R.id.tvTitleArticle) || (tvView.getId() == R.id.tvTitleMerchandise) || (tvView.getId() == R.id.tvTitlesocial) || (tvView.getId() == R.id.tvGalleryTitle)) {
                            // Titles use the medium font and the card title color.
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", tvView);
                            tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                        } else if (tvView.getId() == R.id.tvUserName || tvView.getId() == R.id.tvUserLevel || (tvView.getId() == R.id.ivtvTime) || tvView.getId() == R.id.tvCoinAmount || (tvView.getId() == R.id.tvDivisionView) || (tvView.getId() == com.obvomex.ObvoMex.Nflpa.R.id.tvLevel)) {
                            if (mNewsFeedThemeInfo.getHeader_text_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                                tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getHeader_text_color()));
                            }
                        } else {
                            // Any view not matched above gets the light font and the title color,
                            // but only when a title color exists; otherwise it is left untouched.
                            if (mNewsFeedThemeInfo.getCard_title_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvView);
                                tvView.setTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_title_color()));
                            }
                        }
                        if (tvView.getId() != R.id.tvUserLevel && tvView.getId() != R.id.tvUserName) {


                            // Auto-linking is turned on for web URLs, emails and map addresses so
                            // that the movement method set next has spans to act on.
                            tvView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tvView.setMovementMethod(new SensibleLinkMovementMethod());
                            if (mNewsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                tvView.setLinkTextColor(Color.parseColor(mNewsFeedThemeInfo.getCard_link_color()));
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Falls back to Color.GRAY when the fragment is not alive, since the CMS color lookup needs
     * the activity.
     */
    private int getThemeColor() {
        int color = Color.GRAY;
        if (!isAlive()) return color;
        color = AppUtils.getObvomexPrimaryColorCms(getActivity());
        return color;
    }

    /**
     * Only photo, gif and reward items, compared case-insensitively, can get an overlay; other
     * types return without touching the overlay views.
     */
    private void showAccessLevelOverlay(NewsFeedItem _NewsFeedItem, BaseViewHolder holder) {
        if (_NewsFeedItem.getType().toLowerCase().equals("photo") || _NewsFeedItem.getType().toLowerCase().equals("gif") || _NewsFeedItem.getType().toLowerCase().equals("reward")) {
            // Unlock types not listed here show no overlay
            switch (_NewsFeedItem.getUnlockType1()) {
                // Every listed unlock type ends in showVipSubscriptionAndName, so the overlay's
                // visibility and text are decided there rather than by the case.
                case 2:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 4:
                case 5:
                case 7:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                // For unlock type 1 the coin icon is loaded first, but showVipSubscriptionAndName
                // then replaces it with the large VIP icon unless it hides the overlay, in which
                // case the coin icon stays.
                case 1:
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivVipIconOverlay);
                        AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    holder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    if ("reward".equals(_NewsFeedItem.getType())) {
                        StringUtils.formatRelativeNumber(_NewsFeedItem.getContent().getPointCost());
                    } else {
                        StringUtils.formatRelativeNumber(_NewsFeedItem.getAccess().getCoinAccessCost());
                    }
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 6:
                case 11:
                    _NewsFeedItem.getSku();
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;

                case 3:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
            }


        }


    }

    /**
     * Makes the icon visible and the tap-to-join text gone in all cases, then shows or hides the
     * overlay from the client's subscription controls.
     */
    private void showVipSubscriptionAndName(LinearLayout access_level_overlay, TextView vip_only_text, ImageView ivVipIconOverlay, TextView tap_to_join_text) {
        ivVipIconOverlay.setVisibility(View.VISIBLE);
        tap_to_join_text.setVisibility(View.GONE);
        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The overlay is hidden only when controls exist and both the program name and the icon
        // are blank. Example: controls with name "" and icon "" hide it; null controls, or a
        // non-blank name, show it with the VIP text and icon.
        if (subscriptionControlBean != null
                && StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())
                && StringUtils.isBlank(subscriptionControlBean.getSubscription_icon())) {
            if (access_level_overlay != null) {
                access_level_overlay.setVisibility(View.GONE);
            }
        } else {
            if (access_level_overlay != null) {
                access_level_overlay.setVisibility(View.VISIBLE);
            }
            // The vip_only_text resource is a format string whose single argument is the VIP name
            // from AppUtils.
            vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext())));
            AppUtils.setVIPIconLarge(ivVipIconOverlay);
        }
    }


    /**
     * Returns the currency symbol for the device's default locale, e.g. "$" for Locale.US.
     * Currency.getInstance throws IllegalArgumentException when that locale's country has no ISO
     * 4217 currency.
     */
    public String getCurrency() {

        Currency currentCurrency = Currency.getInstance(Locale.getDefault());

        return currentCurrency.getSymbol();

    }


    // Builds one indicator dot per page; returns null when there is at most one page
    private ImageView[] setUiPageViewController(LinearLayout pager_indicator, SliderAdapter sliderAdapter, String activeColor) {

        // Example: an adapter with 3 pages gives 3 dots, the first drawn as selected; with 1 or 0
        // pages the indicator is left empty and null is returned.
        int dotsCount = sliderAdapter.getCount();
        // Old dots are cleared first so repeated binds on the same indicator do not pile up dots.
        if (pager_indicator.getChildCount() > 0) {
            pager_indicator.removeAllViews();
        }
        if (dotsCount > 1) {

            ImageView dots[] = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(mActivity);
                Drawable mDrawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                // activeColor must be a string parseColor accepts; otherwise the call throws and
                // no array is returned.
                mDrawable.setColorFilter(Color.parseColor(activeColor), PorterDuff.Mode.SRC_OVER);
                dots[i].setImageDrawable(mDrawable);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each dot gets equal left and right margins from the dimension resource, so
                // neighbouring dots are spaced by twice that value.
                int space_between_viewpager_dots = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);
                params.setMargins(space_between_viewpager_dots, 0, space_between_viewpager_dots, 0);

                pager_indicator.addView(dots[i], params);
            }

            // Only index 0 is marked as selected here; keeping the highlight in step with the
            // current page is left to whoever holds the returned array.
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            drawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
            dots[0].setImageDrawable(drawable);

            return dots;
        } else {
            return null;
        }


    }

    /*
     * Handles taps and long presses on feed cards shown in a discussion chat, sending each clicked
     * view id to its action: liking, poll voting, audio and video playback, downloads, links, quizzes,
     * challenges, galleries and favorites. Most branches first log engagement, then pass the
     * guest-user gate and userHasAccess, which either lets the action go ahead or shows an unlock or
     * VIP prompt and stops it. The current user and client settings come from the AppSession
     * singleton, so checks here and elsewhere read the same state. Coin unlocks charge the balance
     * asynchronously through CoinManager and, on success, record the item as unlocked locally before
     * asking the API to unlock it.
     *
     * Chat fragment over DiscussionMessage items. Its own code is the feed-card click and long-click
     * routing below; the listener interfaces it implements are declared on the class line.
     */

    /**
     * Decides whether a gated action may go ahead, based only on the item's unlock type. Types 1,
     * 2, 3, 4, 7 and 8 each show an unlock or VIP prompt and return false, so callers return at
     * once. Any other type returns true. For example, an item with unlock type 4 opens the VIP
     * dialog with its access details and the caller's tap does nothing more.
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem) {

        // The skip-login build flag grants everything and also skips the SharedPref clear below.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;


        // The saved feed item is cleared on every gated check, whether or not access is then
        // granted.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();

        // unlock types 4 and 7 show the VIP popup with the access control details attached
        if (newsFeedItem.getUnlockType() == 4 || newsFeedItem.getUnlockType() == 7) {
            // The popup reads the access details from this bundle, so the "access_control_bean"
            // key must match what the dialog side expects.
            Bundle bundle = new Bundle();
            bundle.putParcelable("access_control_bean", AccessControlBean.from(newsFeedItem));
            // Passes whether the current user is already VIP, so the dialog can choose its
            // variant.
            new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
            return false;
        } else if (newsFeedItem.getUnlockType() == 2 || newsFeedItem.getUnlockType() == 8) {
            // Types 2 and 8 show the same VIP popup but attach no access control details.
            new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true)
                    .show();
            return false;
        } else if (newsFeedItem.getUnlockType() == 1) {

            // Coin cards hand off to ContentAccessUtil. Returning false means the tapped action
            // does not run in this call, even if the unlock later succeeds.
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(newsFeedItem) );
            return false;
        } else if (newsFeedItem.getUnlockType() == 3) {

            // User-level cards are passed the activity rather than the context.
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(newsFeedItem));
            return false;
        }
        // Reached for every unlock type not listed above, including values with no branch at all.
        return true;
    }

    /**
     * Charges the item's coin access cost and, once the charge succeeds, marks the item as
     * unlocked. The progress dialog is shown before the async call and dismissed inside the
     * callback, so both outcomes of the charge clear it.
     */
    private void requestUnlockCard(NewsFeedItem newsFeedItem) {
        ((DiscussionActivity) mActivity).showProgressDialog(R.string.dialog_msg_wait);
        // The balance is decremented first; the unlock request is only sent from the success path
        // of this callback.
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!DiscussionChatFragmentwithNewLayout.this.isAlive()) {
                    return;
                }
                // Dismissed before branching, so the success and error paths both leave no dialog
                // behind.
                DiscussionChatFragmentwithNewLayout.this.dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser mainClient = AppSession.getInstance().getMainUser();
                    // The id is turned into a string key in the same way the hasUnlockedContent
                    // checks in onClick build theirs. Recording it locally first lets those checks
                    // see the unlock before the server answers.
                    mainClient.addUnlockedContent("" + newsFeedItem.getId());

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    // The unlock endpoint is addressed by the user id and then the item id as path
                    // ids.
                    builder.setPathIds(mainClient.getId(), newsFeedItem.getId());
                    // The response of this request is not handled here; only the coin charge
                    // result drives the UI.
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    // A failed charge shows the server error and records nothing, so the item
                    // stays locked locally.
                    showResponseError(response);
                }
            }
        });
    }


    /**
     * Routes a tap on a card by the tapped view's id. v is the tapped view, clickedView is handed
     * to inline audio playback, and mViewHolder goes to poll voting and reward unlocking. In every
     * case a failed guest or access check returns early, so no later step of that case runs.
     */
    public void onClick(final View v, final NewsFeedItem newsFeedItem, final View clickedView, final BaseViewHolder mViewHolder) {
        switch (v.getId()) {

            case R.id.ivLike:
                // Guests are stopped before any like count is touched.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // Toggles the like. The like path bumps the count and sets the like type on the
                // item locally before the request, so the card can reflect it at once.
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    unlikeNewsFeed(newsFeedItem);
                } else {
                    newsFeedItem.getLikeFrequency()
                            .increaseLikeCount(LikeType.LIKE.getTypeName());
                    newsFeedItem.setLikeType(LikeType.LIKE);

                    requestLike(newsFeedItem);
                }
                break;

            case R.id.btnvote:

                // Engagement is sent before the guest and access checks, so even taps that are
                // then blocked are counted.
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
               // -1 marks "no option chosen". Without a selection the user gets a warning and no
               // vote is sent.
               if(newsFeedItem.getContent().getChoosen_poll_option_id() != -1) {
                   requestPollsVote(newsFeedItem, mViewHolder);
               }else{
                   getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
               }
                break;

            // A tap on a blurred GIF only logs events and prompts an unlock; if access is granted
            // nothing further happens here.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                break;
            case R.id.audioImageLayoutAAP:
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // With the advanced audio player enabled, albums and playlists open their own
                // players and single tracks open from the item's bundle. Otherwise audio plays
                // inline, anchored on clickedView.
                if (Constants.IS_AAP_ENABLED) {
                    if (newsFeedItem.isAudioAlbum()) {
                        openPlayerForAlbum(newsFeedItem);
                    } else if (newsFeedItem.isAudioPlaylist()) {
                        openPlayerForPlaylist(newsFeedItem);
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
                    }
                } else {
                    playFeedAudio(newsFeedItem, clickedView);
                }
                break;

            case R.id.btn_download:
                // Download and button text change happen only when access is granted. There is no
                // guest check on this path.
                if (userHasAccess(newsFeedItem)) {
                    downloadSong(newsFeedItem);
                    changeButtonText(newsFeedItem);
                }
                break;

            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                AppUtils.openPopupAddToPlaylist(getActivity(), newsFeedItem, false, null);
                break;

            case R.id.videoLayout:
            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.btnBuy: {

                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // Audio tracks would use the Google Play URL, but they break out just below, so
                // the URL is only used for the other types in this group.
                String url = newsFeedItem.getType().toLowerCase().equals("audiotrack") ? newsFeedItem.getContent().getGooglePlayUrl() : newsFeedItem.getContent().getUrl();
                if (newsFeedItem.getType().toLowerCase().equals("audiotrack")) {
                    break;
                }
                // The Buy button on a product card opens the content URL, using the internal or
                // restricted browser according to the item's flag.
                if (v.getId() == R.id.btnBuy && newsFeedItem.getType().toLowerCase().equals("product")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                } else if (v.getId() == R.id.articleLayout && newsFeedItem.getType().toLowerCase().equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                    }
                }
            }
            break;

            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.topRightLayout:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout: {

                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }

                // Only challenge cards require a signed-in user here; the other types in this
                // group allow guests through to the access check.
                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // For referral child cards (child card type 1), only the call-to-action opens the
                // referral screen; every other tap on such a card ends here without doing
                // anything.
                if (newsFeedItem.getContent().getChild_card_type() == 1) {
                    if (v.getId() == R.id.btnCallToAction) {
                        Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                        // The whole item travels to the next screen as JSON under this extra key.
                        intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                        startActivity(intent);
                    }
                    return;
                }

                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    // A challenge opens when it is not yet unlocked, or when it carries an instant
                    // reward. For example, an unlocked challenge without an instant reward shows
                    // the "already completed" message instead.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "") || newsFeedItem.getContent().getInstantReward() != null) {
                        Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                        intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeedItem));
                        startActivity(intent);
                    } else {
                        String text = getString(R.string.message_challenge_already_completed);
                        String actionButonText = null;

                        // A non-empty alert description from the server replaces the default
                        // "already completed" text.
                        if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
                            text = newsFeedItem.getContent().getAlert_description();
                        }

                        if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
                            actionButonText = newsFeedItem.getContent().getAlert_button_title();
                        }

                        // Only the message text is shown in the warning dialog.
                        getBaseActivity().showWarningDialog(text);
                    }
                } else if ((v.getId() == R.id.btnCallToAction ||
                        v.getId() == R.id.tvCaptionArticle ||
                        v.getId() == R.id.tvTitleArticle) && newsFeedItem.getType().toLowerCase().equals("article")) {
                    // Articles tapped on their call-to-action or text grant read_article coins
                    // when the client config has coin_earned, whether the article has a URL or
                    // only internal content. With a URL, the coins are granted before the URL
                    // opens.
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())
                            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                    }
                } else if (newsFeedItem.getType().toLowerCase().equals("comic") || newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            // This path goes through the activity's rewardCoins overload with an
                            // extra argument, unlike the fragment-level calls elsewhere in this
                            // method.
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        ApplicationPager.openWebView(getBaseActivity(),newsFeedItem.getContent().getInternalContent(), newsFeedItem.getType().toLowerCase(),newsFeedItem.getContent().getIc_title());
                    }
                }
            }
            break;
            // Reward cards need a signed-in user and access; unlockRewardCard also receives the
            // view holder.
            case R.id.btnReward: {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                unlockRewardCard(newsFeedItem, mViewHolder);
            }
            break;


            case R.id.btnStartQuiz: {

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }

                // Uses the same rule as challenges: the quiz opens when the item is not yet
                // unlocked or has an instant reward, and otherwise shows the "quiz already
                // completed" warning.
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "") || newsFeedItem.getContent().getInstantReward() != null) {
                    Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(intent);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
            }
            break;
            case R.id.btnCompleteQuiz: {

                // Checks the unlock state before any events are sent. The only action here is the
                // warning when the quiz is already done and has no instant reward.
                boolean isAlreadyPurchased = AppSession.getInstance().getMainUser().hasUnlockedContent(newsFeedItem.getId() + "");
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);
                if (isAlreadyPurchased && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
            }
            break;
            case R.id.btnViewGallery: {

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // The gallery screen's colours and header title all come from the item content.
                // The theme is then tagged with the content id and passed to the gallery screen as
                // a bundle.
                GalleryDetailTheme theme = new GalleryDetailTheme(newsFeedItem.getContent().getGallery_header_title(), newsFeedItem.getContent().getBackground_color(), newsFeedItem.getContent().getText_color(), newsFeedItem.getContent().getHeader_background_color(), newsFeedItem.getContent().getGrid_button_pressed_color(), newsFeedItem.getContent().getHeader_text_color(), newsFeedItem.getContent().getList_seperator_color(), newsFeedItem.getContent().getMessage_bubble_color(), newsFeedItem.getContent().getMessage_text_color());
                theme.set_id(newsFeedItem.getContent().getId());
                Intent intent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(intent);
            }
            break;

            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionVideo:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // The link opens only when a call-to-action URL is set. The in-app flag passed is
                // the inverse of open_externally_on_android.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getCta_button_url())) {
                    AppUtils.openUrl(getActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getCta_button_url(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
                }
                break;

            case R.id.ivCardActionMenu:
                // The card menu is anchored to the tapped view and also receives the list view.
                getBaseActivity().showCardMenu(newsFeedItem, getmListView(), v);
                break;
            // Only albums and playlists start playback here; other items do nothing after passing
            // the access check.
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                if (newsFeedItem.isAudioAlbum()) {
                    openPlayerForAlbum(newsFeedItem);
                } else if (newsFeedItem.isAudioPlaylist()) {
                    openPlayerForPlaylist(newsFeedItem);
                }
                break;

            case R.id.ivFavorite:
                // Favourites toggle on is_favorite, and only for users who pass the guest check.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (!newsFeedItem.is_favorite()) {
                        requestFavorite(newsFeedItem);
                    } else {
                        requestUnFavorite(newsFeedItem);
                    }
                }
                break;
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:

                if (!newsFeedItem.getType().toLowerCase().equals("video") &&
                        !newsFeedItem.getType().toLowerCase().equals("video") ) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,  newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null,  newsFeedItem);

                if (!userHasAccess(newsFeedItem)) {
                    return;
                }
                // VR photos stop here after the access check, so none of the players or viewers
                // below open for them.
                if (newsFeedItem.getContent().isVr_photo()) {
                    return;
                }
                // Chooses a player by card type: video, movie or movie extra, the series family of
                // types, social items, and otherwise the full-screen image viewer.
                if (newsFeedItem.getType().toLowerCase().equals("video")) {
                    playVideo(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("movie") || newsFeedItem.getType().toLowerCase().equals("movieextra")) {
                    playVideoMovies(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("seasonepisode") || newsFeedItem.getType().toLowerCase().equals("episode") || newsFeedItem.getType().toLowerCase().equals("episode") || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("series") || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getActivity(), this);

                } else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(newsFeedItem);
                } else {

                    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
                    // The image viewer opens only when a feed filter exists for this card type and
                    // does not lock photos to content. A missing filter means the tap does
                    // nothing.
                    if(feedFilter !=null && !feedFilter.isLockPhotoToContent()) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        // Referral child cards show their card image; all other cards show the
                        // large discussion image URL.
                        Uri contentUri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                        intent.setData(contentUri);
                        startActivity(intent);
                    }

                }
                break;

        }

    }

    /**
     * Handles long presses. It returns true only when the like reaction popup is shown, which
     * marks the long press as consumed; every other path returns false. It only acts when
     * improvised likes are enabled, and only on the like icon.
     */
    public boolean onLongClick(View view, final NewsFeedItem newsFeedItem) {

        // A fragment with no context cannot show dialogs, so the long press is left unhandled.
        if (getContext() == null) {
            return false;
        }
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            switch (view.getId()) {
                case R.id.ivLike:
                    MainUser srvMainUser = AppSession.getInstance().getMainUser();
                    // When feed comments are VIP-only and the signed-in user is not VIP, a
                    // subscription popup appears instead of reactions. The popup class depends on
                    // whether the new subscription flow is enabled, and false is still returned
                    // after it is shown.
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                            AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() &&
                            srvMainUser != null &&
                            !srvMainUser.isObvoMexVip()) {
                        new DialogActivity.Builder(getActivity())
                                .fragmentClass(AppUtils.isNewSubscriptionEnable()?NewVipPopupFragment.class:BecomeVIPFragment.class)
                                .dimBackground(true).enableCloseButton(true).show();
                    } else {
                        // Guests get the usual warning, and the long press is reported as not
                        // handled.
                        if (!getBaseActivity().checkGuestUserWithWarning()) {
                            return false;
                        }

                        showLikePopupNewsFeed(view, newsFeedItem);
                        return true;
                    }
                    return false;
            }
        }

        return false;
    }

    /*
     * Handles item actions inside a discussion chat list built on BaseChatFragment: updating the
     * download button, opening the audio player for playlist or album cards, favoriting and
     * unfavoriting feed items, and redeeming reward cards. Favorite toggles change the item and its
     * holder at once, then call the server on a plain background thread and roll back through the
     * adapter on failure. Reward redemption runs in a fixed order: unlockRewardCard shows a
     * confirmation dialog, and only its "redeem" action calls requestRedeemReward. That call's async
     * result decrements the local quantity, shows a follow-up dialog, refreshes the RewardViewHolder
     * in place and then the whole adapter.
     *
     * Declares several callback interfaces; the members below are the private helpers behind those
     * item actions.
     */

	/**
	 * Sets the button and bar from the item's state; the label is changed only when not
	 * downloading, so during a download the text stays as it was.
	 */
	private void changeButtonText(NewsFeedItem newsFeedItem){
		if (!newsFeedItem.isDownloading()) {
			btnDownload.setText(mActivity.getString(R.string.text_start_download));
			downloadProgressBar.setVisibility(View.GONE);
		} else {
			downloadProgressBar.setVisibility(View.VISIBLE);
			// Rebuilds the progress drawable from aap_download_progress on each call, targeting
			// the android.R.id.progress layer, before applying the item's percent.
			downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
			downloadProgressBar.setProgress(newsFeedItem.getPercent());

		}
	}


	/**
	 * Opens the player only when the content has at least one active audio track; with zero it
	 * shows a one-button dialog for the playlist screen type. The new Playlist just wraps the
	 * item's content.
	 */
	private void openPlayerForPlaylist(NewsFeedItem newsFeedItem) {
		if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
			Playlist playlist = new Playlist();
			playlist.setContent(newsFeedItem.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
		} else {
			((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(),
					AudioPlayerFragment.screen_type.PLAYLIST));
		}
	}

	/**
	 * Same as openPlayerForPlaylist, but wraps the content in an Album and uses the album screen
	 * type for the zero-track dialog.
	 */
	private void openPlayerForAlbum(NewsFeedItem newsFeedItem) {
		if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
			Album album = new Album();
			album.setContent(newsFeedItem.getContent());
			ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
		} else {
			((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(),
					AudioPlayerFragment.screen_type.ALBUM));
		}
	}


	private void requestFavorite(final NewsFeedItem newsFeedItem) {
		if (newsFeedItem == null) {
			return;
		}
		// At the favorite limit the method returns before any local or server change.
		if (AppUtils.showWarningIfMaxFavoriteReached(getActivity())) {
			return;
		}
		// Marked favorite before the request so the holder updates at once; the background result
		// may reverse it.
		newsFeedItem.setIs_favorite(true);
		updateLikeAndCommentsforFeeds(newsFeedHolder,newsFeedItem);

		// favoriteNewsFeedItemPost returns its Response directly, so the request runs off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OAuthAccessToken accessToken =
							ObvoMexOAuthManager.getAccessToken();
					// Without a token no request is sent, and the item keeps the favorite flag set
					// above.
					if (accessToken == null) {
						showWarningDialog(getString(R.string.error_access_token_not_found));
						return;
					}

					Response response = RestContext.favoriteNewsFeedItemPost(getActivity(), newsFeedItem,
							accessToken.getAccessToken(), newsFeedItem.getAftyDiscussionId());
					// A failed response reverts the flag and redraws the list on the UI thread;
					// the adapter null check skips the redraw when no adapter is set.
					if (!response.isSuccess()) {
						newsFeedItem.setIs_favorite(false);
						// Refresh UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Refresh the list view
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						// Only a successful response raises the user's favorite count.
						AppUtils.increaseFavoriteCountOfUser();
					}

					// The remove broadcast depends only on the response type, not on success. It
					// is sent only when the fragment is still attached and the discussion id is
					// non-empty.
					if (response instanceof FavUnFavResponse) {
						if (getActivity() != null) {
							if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
								Intent intent = new Intent("favorite_action_remove");
								intent.putExtra("group_uuid", newsFeedItem.getAftyDiscussionId());

								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * Mirror of requestFavorite without the limit check: the flag is cleared locally first and
	 * restored if the server reports failure.
	 */
	private void requestUnFavorite(final NewsFeedItem newsFeedItem) {
		if (newsFeedItem == null) {
			return;
		}
		newsFeedItem.setIs_favorite(false);
		updateLikeAndCommentsforFeeds(newsFeedHolder,newsFeedItem);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OAuthAccessToken accessToken =
							ObvoMexOAuthManager.getAccessToken();
					if (accessToken == null) {
						showWarningDialog(getString(R.string.error_access_token_not_found));
						return;
					}


					// The result is cast to FavUnFavResponse; any other response type throws here
					// and ends in the catch below.
					FavUnFavResponse favUnFavResponse = (FavUnFavResponse)RestContext.unFavoritePost(

							accessToken.getAccessToken(), newsFeedItem.getAftyDiscussionId());
					if (!favUnFavResponse.isSuccess()) {
						newsFeedItem.setIs_favorite(true);

						// Refresh UI
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Refresh the list view
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						AppUtils.decreaseFavoriteCountOfUser();
					}

					// Runs on both success and failure, recording the discussion id with 0.
					TempFavoriteItems.getInstance().addFavoriteItem(newsFeedItem.getAftyDiscussionId(), 0);

					// Unlike the favorite path, this broadcast does not depend on the response
					// type; it needs only an attached fragment and a non-empty discussion id.
					if (getActivity() != null) {
						if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
							Intent intent = new Intent("favorite_action_add");
							intent.putExtra("group_uuid", newsFeedItem.getAftyDiscussionId());

							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * Has three outcomes: open the prize URL for content the user already unlocked, show a
	 * not-enough-coins dialog, or show a redeem confirmation.
	 */
	private void unlockRewardCard(NewsFeedItem newsFeedItem, BaseViewHolder mViewHolder){

		MainUser loggedInUser = AppSession.getInstance().getMainUser();

		/** If unlocked then open prize url **/
		if (loggedInUser.hasUnlockedContent(String.valueOf(newsFeedItem.getContent().getId()))
				&&
				!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())
		) {
			// Already unlocked with a prize URL: the URL opens directly, honoring the content's
			// restricted-browser flag, and no dialog is shown.
			AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
			return;
		} else {

			String dialogTitle = getString(R.string.title_redeem_reward);

			if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_title())) {
				dialogTitle = newsFeedItem.getContent().getInitial_message_title();
			}

			// The coin name comes from the client's coins_name when a client exists; otherwise it
			// is the lowercased label_coins string.
			String coinNameRaw = getString(R.string.label_coins).toLowerCase();
			if (AppSession.getInstance().getObvoMexClient() != null) {
				coinNameRaw = AppSession.getInstance().getObvoMexClient().getCoins_name();
			}

			// The comparison is strict: a cost of 500 against a balance of 300 shows this dialog,
			// while a cost of 300 against 300 goes to the redeem branch.
			if (newsFeedItem.getContent().getPointCost() > loggedInUser.getCoinBalance()) {
				boolean coinsEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
				// The message depends on whether coin purchase is enabled; the purchase-disabled
				// message is formatted with the coin name twice.
				String dialogMessage = coinsEnabled ?
						getString(R.string.message_redeem_reward_not_enough_coins, coinNameRaw) :
						getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinNameRaw, coinNameRaw);
				ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(dialogTitle, dialogMessage);
				if (coinsEnabled) {
					builder
							.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinNameRaw))
							.addButton("cancel", getString(R.string.button_cancel))
							.setListener(new IDialogListener() {
								@Override
								public void onDialogAction(String dialogTag, String actionTag) {
									// Only "buy_coins" acts, opening ProfileActivity with action
									// show_purchase_coin; "cancel" just closes the dialog.
									if (actionTag.equals("buy_coins")) {
										Intent intent = new Intent(getActivity(), ProfileActivity.class);
										intent.setAction("show_purchase_coin");
										startActivity(intent);
									}
								}
							});
				} else {
					builder.addButton("ok", getString(R.string.button_ok));
				}

				builder.showDialog(getBaseActivity());
			} else {

				// The cost is grouped by the default locale, so 1500 becomes "1,500" in English. A
				// non-blank initial description replaces the whole message.
				String redeemMessage = getString(R.string.message_redeem_reward,
						NumberFormat.getInstance().format(newsFeedItem.getContent().getPointCost()),
						coinNameRaw);

				if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_description())) {
					redeemMessage = newsFeedItem.getContent().getInitial_message_description();
				}

				String redeemButtonText = getString(R.string.button_redeem);

				if (!StringUtils.isBlank(newsFeedItem.getContent().getRedeem_button_text())) {
					redeemButtonText = newsFeedItem.getContent().getRedeem_button_text();
				}

				new ButtonDialogFragment.Builder(dialogTitle, redeemMessage)
						.addButton("redeem", redeemButtonText)
						.addButton("cancel", getString(R.string.button_cancel))
						.setListener(new IDialogListener() {
							@Override
							public void onDialogAction(String dialogTag, String actionTag) {
								// Only "redeem" starts the request; the view holder is passed
								// through so the card can be updated when the result arrives.
								if (actionTag.equals("redeem")) {
									requestRedeemReward(newsFeedItem, mViewHolder);
								}
							}
						}).showDialog(getActivity());
			}
		}

	}


	private void requestRedeemReward(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
		// The wait dialog is shown before the async call and dismissed in the callback only when
		// the fragment is still alive.
		getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);


		RestContext.redeemUserRewardAsyncForFeed(
				AppSession.getInstance().getMainUser().getId(),
				newsFeedItem,
				new OnResultListener<SaveRewardResponse>() {
					@Override
					public void onResult(SaveRewardResponse saveRewardResponse) {

						if (!isAlive()) {
							return;
						}

						dismissProgressDialog();

						// Any non-empty error shows the same items-not-left message, whatever the
						// error text; the "ok" handler does nothing.
						if (!TextUtils.isEmpty(saveRewardResponse.getError())) {

							final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
									getString(R.string.title_error),
									getString(R.string.warning_items_not_left)
							);

							builder
									.addButton("ok", getString(R.string.button_ok))
									.setListener(new IDialogListener() {
										@Override
										public void onDialogAction(String dialogTag, String actionTag) {
											if (actionTag.equals("ok")) {

											}
										}
									});

							builder.showDialog(getBaseActivity());

							return;
						}
						// A feed id of 0 shows the no-redemptions message under the congrats title
						// and returns before the quantity is decreased.
						if (saveRewardResponse.getFeed_id() == 0) {

							final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
									getString(R.string.title_congrats),
									getString(R.string.warning_mx_no_redemptions)
							);

							builder
									.addButton("ok", getString(R.string.button_ok))
									.setListener(new IDialogListener() {
										@Override
										public void onDialogAction(String dialogTag, String actionTag) {
											if (actionTag.equals("ok")) {
											}
										}
									});

							builder.showDialog(getBaseActivity());

							return;
						}

						// False only when the follow-up URL is blank and the prize URL is present;
						// in every other case the per-user redemption count is saved, keyed by
						// user id and content id.
						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
								StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) &&
								StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
							/** Save The RewardCard Redemption Quantity. **/
							ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(newsFeedItem.getContent().getId()));
						}

						// The local quantity is decremented so the remaining label set below
						// reflects this redemption without a reload.
						newsFeedItem.getContent().decreaseQuantity_availableByOne();

						// Title, description and button label each fall back to a string resource
						// when the content leaves them blank.
						String dialogTitle = getString(R.string.title_congrats);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_title())) {
							dialogTitle = newsFeedItem.getContent().getFollow_up_message_title();
						}

						String followUpDescription = getContext().getString(R.string.text_redeem_info);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_description())) {
							followUpDescription = newsFeedItem.getContent().getFollow_up_message_description();
						}

						String followUpButtonLabel = getString(R.string.button_view_reward);

						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_button_label())) {
							followUpButtonLabel = newsFeedItem.getContent().getFollow_up_ext_button_label();
						}


						final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
								dialogTitle,
								followUpDescription
						);

						// A "redeem" button appears only when there is a URL to open; the OK
						// button is tagged "cancel" and only closes the dialog.
						if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
								!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
							builder.addButton("redeem", followUpButtonLabel);
							builder.addButton("cancel", getString(R.string.button_ok));

						} else {
							builder.addButton("cancel", getString(R.string.button_ok));
						}

						builder.setListener(new IDialogListener() {
							@Override
							public void onDialogAction(String dialogTag, String actionTag) {
								// When both URLs exist, the follow-up URL wins over the prize URL.
								if (actionTag.equals("redeem")) {
									if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url())) {
										AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getFollow_up_ext_url(), false, false, null);
									} else if (!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
										AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
									}
								}
							}
						});

						builder.showDialog(getActivity());

						// Only a RewardViewHolder card is updated in place; other holders rely on
						// the adapter refresh below.
						if (mViewHolder instanceof RewardViewHolder) {
							final RewardViewHolder viewHolder = (RewardViewHolder) mViewHolder;

							// The condition reduces to a blank follow-up URL with a non-blank
							// prize URL. Then the button shows the view-reward text without coin
							// icon or label; otherwise it shows the cost via formatRelativeNumber.
							if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) &&
									(!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
											!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
								viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
								viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
								viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
							} else {
								viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
								viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
								viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
							}

							// The remaining count is grouped by the default locale, so 12345 shows
							// as "12,345" in English.
							if (newsFeedItem.getContent().display_quantity_available()) {
								viewHolder.availableredumptions.setVisibility(View.VISIBLE);
								viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining,
										String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())
								));
							} else {
								viewHolder.availableredumptions.setVisibility(View.GONE);
							}
						}

						// Redraws the whole list so every row sees the decreased quantity.
						mAdapter.notifyDataSetChanged();
					}
				});
	}

    /*
     * Renders group discussion rows in a chat list and handles the feed cards shown inside them: poll
     * votes, video playback, social items, likes and a paid-content popup. A poll vote chains two
     * async calls, the vote and then feed completion, before the poll card's holder is redrawn with
     * the returned percentages. The three video play methods share a debounce flag that a handler
     * clears one second after each launch. Coin rewards all pass through rewardCoins, which
     * rate-limits by card type using daily counters and a timestamp kept in SharedPref before calling
     * CoinManager. getView binds a row and keeps its holder in a field.
     *
     * A discussion chat fragment over DiscussionMessage items that also acts as the audio-player
     * callback, back-button listener, downloader listener, dialog listener and default popup click
     * listener.
     */

    /**
     * The item's content must already carry the chosen option id. The vote call runs first, then
     * feed completion, and only after both succeed is the poll card redrawn.
     */
    private void requestPollsVote(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        // Read once here so that the vote, the stored preference and the blue highlight all use
        // the same option id.
        final long selectedOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(selectedOptionId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The fragment may already be detached when the callback arrives, so all UI work
                // is skipped in that case.
                if (!isAlive()) return;
                dismissProgressDialog();

                if (response.isSuccess()) {
                    // A successful vote response is a PollsOption that carries the server's
                    // percentage for each option.
                    PollsOption pollsOptionNew = (PollsOption) response;
                    // Maps option id to percentage so that local options are matched by id, not by
                    // position. Example: the server returns {7:60, 9:40}, so the local option with
                    // id 9 gets 40, and a local id missing from the map keeps its old value.
                    HashMap<Long, Integer> tempList = new HashMap<>();

                    for (int index = 0; index < pollsOptionNew.getOptions().size(); index++) {
                        tempList.put(pollsOptionNew.getOptions().get(index).get_id(), pollsOptionNew.getOptions().get(index).getPercentage());
                    }
                    for (int i = 0; i < item.getContent().getOptions().size(); i++) {
                        if (tempList.containsKey(item.getContent().getOptions().get(i).get_id())) {
                            item.getContent().getOptions().get(i).setPercentage(tempList.get(item.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    final MainUser user = AppSession.getInstance().getMainUser();

                    // Runs only after a successful vote; its response supplies the user's updated
                    // attempts.
                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showResponseError(response);
                            } else {
                                FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                // Updates the cached user's attempts and stores the user back in
                                // the session.
                                user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                AppSession.getInstance().setMainUser(user);

                                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                // Persists the chosen option, keyed by the current user's id and
                                // the feed item's id.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser()
                                        .getId(), item.getId(), selectedOptionId);

                                dismissProgressDialog();

                                // Only a PollsViewHolder is redrawn; for any other holder type,
                                // nothing is updated and the adapter is not notified.
                                if (mViewHolder instanceof DiscussionChatFragmentwithNewLayout.PollsViewHolder) {
                                    PollsViewHolder pollsViewHolder = (PollsViewHolder) mViewHolder;
                                    pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
                                    // Built from the earned label, the formatted total points and
                                    // the upper-cased coin name, and closed with "!".
                                    pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                    pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                    pollsViewHolder.btnVote.setVisibility(View.GONE);
                                    pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);
                                    // The voted button invites more earning when an ad follow-up
                                    // is allowed; otherwise it reads as plain voted text.
                                    if (item.getContent().isAllow_ad_followup()) {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                    } else {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
                                    }

                                    // A poll card holds up to four option rows; hide the unused ones
                                    final int itemCount = item.getContent().getOptions().size();
                                    // Example: with 2 options, rows 2 and 3 are hidden. The loop
                                    // below indexes the four-slot array by option position, so a
                                    // card can show at most four options.
                                    for (int i = itemCount; i < 4; i++) {
                                        pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                    }
                                    for (int j = 0; j < itemCount; j++) {
                                        PollsOptionContent optionItem = item.getContent().getOptions().get(j);
                                        PollOptionHolder pollOptionHolder = pollsViewHolder.optionHolderArray[j];
                                        pollOptionHolder.pollOptionView.setVisibility(View.VISIBLE);
                                        pollOptionHolder.pollDescription.setText(optionItem.getDescription());
                                        DiscussionChatFragmentwithNewLayout.this.populatePollImageInfo(optionItem, pollOptionHolder, j);
                                        // The option the user picked gets a blue layered progress
                                        // drawable; every other option gets the grey one.
                                        if (selectedOptionId == optionItem.get_id()) {
                                            pollOptionHolder.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                                        } else {
                                            pollOptionHolder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                                        }
                                        pollOptionHolder.percentageDisplay.setProgress(optionItem.getPercentage());
                                        pollOptionHolder.tvPercentage.setText(optionItem.getPercentage() + "%");
                                        // The tick is hidden while the percentage text and bar are
                                        // shown for every visible option.
                                        pollOptionHolder.ivTickImage.setVisibility(View.INVISIBLE);

                                        pollOptionHolder.tvPercentage.setVisibility(View.VISIBLE);
                                        pollOptionHolder.percentageDisplay.setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } else {
                    // On a failed vote the activity shows the error and no feed-completion call is
                    // made.
                    getBaseActivity().showResponseError(response);
                }
            }
        });
    }

    /**
     * Rewards a non-guest user, then either sends a VR start event or launches the regular player
     * through AppUtils.playVideo, guarded by the one-second debounce.
     */
    private void playVideo(NewsFeedItem newsFeedItem) {
        // The reward runs only when the client has a coin configuration. Because watchVideo is
        // false and name is empty, a "video" card type falls under the three-minute limit in
        // rewardCoins.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            // The event label comes from a meta-tag lookup keyed by "V_" plus the content id,
            // while the movie and series variants send that key directly.
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            // Example: two taps 300 ms apart. The first sets the flag, schedules the reset at 1000
            // ms and opens the player; the second sees the flag still set and does nothing.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                // The wait dialog is shown before the launch, and this fragment is passed as the
                // player callback.
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeedItem, mActivity, this);
            }
        }
    }

    /**
     * Follows the same reward, VR and debounce flow as playVideo, but launches through
     * AppUtils.playVideoForMovies with the fixed arguments shown.
     */
    private void playVideoMovies(NewsFeedItem newsFeedItem) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeedItem.getContent().getId());
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMovies(0, newsFeedItem, mActivity, this, null);
            }
        }
    }

    /**
     * Follows the same reward, VR and debounce flow, but launches through
     * AppUtils.playVideoForMoviesAndSeries with the "shows" type, the content id and the title.
     */
    private void playVideoSeries(NewsFeedItem newsFeedItem) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "", false, false);
        }

        newsFeedItem.getContent().getUrl();

        if (newsFeedItem.getContent().isVREnabled()) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + newsFeedItem.getContent().getId());
            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        } else {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(), 0, null, mActivity, this, newsFeedItem.getContent().getTitle(), null);
            }
        }
    }

    /**
     * Dispatches on the content action, ignoring case: link, video or photo; any other action does
     * nothing. getAction is called before the null checks below, so the content must be non-null.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        // This per-card-type filter decides whether link and photo cards open the image viewer; if
        // no filter exists or photos are locked to content, they fall back to the URL.
        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        if(newsFeedItem.getContent().getAction().equalsIgnoreCase("link")){
            if (filter != null && !filter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // A child card type of 1 opens the card image; any other value opens the large
                // discussion image.
                intent.setData(Uri.parse((newsFeedItem.getContent().getChild_card_type() == 1) ?
                        newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())){
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }
        }else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("video")){
            // A non-blank URL is preferred; otherwise the internal content opens in a web view.
            // Either way, coins are awarded first with the action as name, so a socialitem card
            // hits the three-minute video limit.
            if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())){
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                ApplicationPager.openWebView(getBaseActivity(),newsFeedItem.getContent().getInternalContent(),"socialitem",newsFeedItem.getContent().getIc_title());
            }
        }else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")){
            if (filter != null && !filter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse((newsFeedItem.getContent().getChild_card_type() == 1) ?
                        newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }else if(newsFeedItem.getContent()!=null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())){
                AppUtils.openUrl(getBaseActivity(),newsFeedItem.getContent().isUse_restricted_internal_browser(),newsFeedItem.getContent().getUrl(),false,false, null);
            }
        }
    }

    /**
     * Shows a full-screen dialog with a transparent window. The dialog is shown before its views
     * are looked up and filled in, and both buttons only dismiss it.
     */
    public void showInAppPurchasePopup(NewsFeedItem newsFeedItem) {
        Dialog dialog = new Dialog(getBaseActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // The transparent window background lets the layout's root show through; that root is
        // tinted with the CMS primary colour below.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buttonPurchase = (Button) dialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = newsFeedItem.getSku();
        // When the item has no SKU, the text keeps its layout default and no price is shown.
        if (sku != null) {
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel_inapp);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Convenience overload that passes 0 as totalPoints.
     */
    private void rewardCoins(double coins, String cardType, String name, boolean watchVideo, boolean mCurrentUserPoints) {
        rewardCoins(coins, 0, cardType,name,watchVideo,mCurrentUserPoints);
    }

    /**
     * Does nothing for a missing or guest user. Rate limits can return early; otherwise it picks a
     * reason code and requests the balance increment asynchronously.
     */
    private void rewardCoins(double coins, int totalPoints, String cardType, String name, boolean watchVideo, boolean mCurrentUserPoints) {
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            String currentDate = DateUtils.getTodayDate();
            // Products and articles are rewarded at most twice a day; videos at most once every three minutes
            if (cardType.toLowerCase().equals("product") || cardType.toLowerCase().equals("article")) {
                // On the first reward ever or on a new day, both counters reset to 0, and the
                // increment below then records this reward as the first. Example: a third product
                // on the same day finds the count at 2 and returns.
                if (SharedPref.getInstance(getActivity()).getCurrentDate() == null || !currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                    SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                    SharedPref.getInstance(getActivity()).setArticleCount(0);
                    SharedPref.getInstance(getActivity()).setProductCount(0);
                } else {
                    if (cardType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2 || cardType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                        return;
                    }
                }

                if (cardType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                } else if (cardType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            } else if (!watchVideo && (cardType.toLowerCase().equals("video") || (cardType.toLowerCase().equals("socialitem") && name.equalsIgnoreCase("video")))) {
                // The timestamp moves only when a reward is allowed, so a rejected attempt does
                // not restart the three-minute window.
                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                } else {
                    return;
                }
            }

            // The reason code is 5 when watchVideo is set, 9 for a product, 7 for an article, 6
            // for a video or a socialitem with name "video", and -1 otherwise. Example: cardType
            // "Article" with watchVideo false gives 7.
            CoinManager.incrementUserBalanceAsync(coins, totalPoints, mCurrentUserPoints, watchVideo ? 5 : cardType.toLowerCase().equals("product") ? 9 : cardType.toLowerCase().equals("article") ? 7 : !watchVideo && (cardType.toLowerCase().equals("video") ||
                    cardType.toLowerCase().equals("socialitem") && name.equalsIgnoreCase("video")) ? 6 : cardType.toLowerCase().equals("product") ? 8 : -1, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) return;
                    // A failed increment shows the coin error message; success is silent.
                    if (!response.isSuccess()) {
                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            });
        }
    }

    /**
     * Delegates the like to the activity. On refresh, it updates counts through the newsFeedHolder
     * field, which therefore must be set, then rebinds the list.
     */
    private void requestLike(final NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                updateLikeAndCommentsforFeeds(newsFeedHolder, item);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Reuses the recycled row and its tagged holder, or inflates a new row when none is given. It
     * then applies the like, comment, menu and favourite icon rules and fills the row with the
     * group's data.
     */
    public final View getView(final View view, Group group) {
        Holder.DiscussionItemHolder holder;
        View view1 = view;
        if (view == null) {
            view1 = View.inflate(getContext(), R.layout.discussion_chat_new_layout, null);
            // DiscussionItemHolder is an inner class of Holder, so it needs an enclosing Holder
            // instance to be created.
            holder = new Holder().new DiscussionItemHolder(view1);
            view1.setTag(holder);
        } else {
            Object tag = view1.getTag();
            holder = (Holder.DiscussionItemHolder) tag;
        }
        // Stored in a field so that the group data binding that follows reaches this row's views.
        discussionItemHolder = holder;

        AppUtils.changeLikeCommentShareOnCondition(discussionItemHolder.ivLike,
                discussionItemHolder.ivComment, discussionItemHolder.ivCardActionMenu,
                discussionItemHolder.ivFavorite);
        setGroupDiscussionData(group);

        return view1;
    }

    /*
     * Binds one discussion Group into the fragment's header item holder: author name and avatar, a
     * title with mention, hashtag and emoji handling, an on-device translation toggle, a link preview
     * or image thumbnail, like, favourite and menu click routing, level, VIP and verified badges, a
     * trending marker, tags and a locked marker. Translation state lives on the Group itself as the
     * language code, the translated flag, the translated text and a downloading flag.
     * setGroupDiscussionData reads that state, setTranslateTextVisibility turns it into the toggle,
     * and the toggle either flips the flag or calls translateGroupTextLanguage. Each path then calls
     * setGroupDiscussionData again to redraw. The discussionItemHolder field must be assigned before
     * the first bind.
     *
     * A chat fragment over DiscussionMessage items that also acts as audio, back-button, downloader,
     * dialog and popup listener; the code here renders the discussion header that sits above the chat.
     */

    /**
     * Promotion groups skip the whole author, title, media, actions and level block, while badges,
     * trending, tags and the locked marker are set for every group. Each call resets the
     * visibilities it controls, so calling it again after a state change redraws the header
     * without leftovers from the previous bind.
     */
    final void setGroupDiscussionData(final Group group) {

        if (!group.isPromotion()) {
            AppSession.getInstance().getMainUser();
            discussionItemHolder.tvUserName.setText(group.getCreatedBy().getDisplayName());
            ImageHelper.displayAvatarImage(group.getCreatedBy().getThumbImgUrl(), discussionItemHolder.ivUserPicture);

            final String discussionTitle = group.getName();
            // The toggle is hidden first so a stale one from an earlier bind never stays; it
            // reappears only once a translatable language is known.
            discussionItemHolder.flTranslate.setVisibility(View.GONE);
            if (!StringUtils.isBlank(discussionTitle)) {
                // a title holding mention markup is converted before language identification
                String msg = discussionTitle;
                if (discussionTitle.contains("@") && discussionTitle.contains("{") && discussionTitle.contains("}")) {
                    msg = AppUtils.converToEncodeString(discussionTitle);
                }
                // Captured so the asynchronous identification callback writes into the holder that
                // was current when it was started.
                final Holder.DiscussionItemHolder itemHolder = discussionItemHolder;
                TextView tvTranslateText = itemHolder.tvTranslateText;
                tvTranslateText.setVisibility(View.GONE);
                tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

                // The identified code is stored on the group only when
                // AppUtils.isTranslatorForLanguage accepts it, so a group in an unaccepted
                // language is identified again on every bind.
                if (TextUtils.isEmpty(group.getLanguageCode())) {
                    LanguageIdentification.getClient().identifyLanguage(msg).addOnSuccessListener(language -> {
                        if (AppUtils.isTranslatorForLanguage(language)) {
                            group.setLanguageCode(language);
                            setTranslateTextVisibility(itemHolder, group);
                        }
                    });
                } else {
                    // With a cached code no identification runs, and the toggle is drawn straight
                    // away.
                    if (AppUtils.isTranslatorForLanguage(group.getLanguageCode())) {
                        setTranslateTextVisibility(itemHolder, group);
                    }
                }

                discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                discussionItemHolder.tvDiscussionTitle
                        .setOnMentionNameClickListener(new ClickableSpanListener() {
                            @Override
                            public void onMentionNameClicked(String mentionName) {
                                if (getContext() != null) {
                                    // When profile access is limited to VIPs and the main user
                                    // isn't one, the subscription dialog opens instead of the
                                    // profile; the new-subscription flag picks which dialog
                                    // fragment it shows.
                                    if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
                                        new DialogActivity.Builder(getContext())
                                                .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                                .dimBackground(true)
                                                .enableCloseButton(true)
                                                .show();
                                    } else {  // open user profile
                                        ApplicationPager.openUserProfile(getContext(), mentionName);
                                    }
                                }
                            }
                        });

                // With MakeMoji enabled the plain title is converted to its emoji rendering;
                // otherwise the raw title is set as is.
                if (MakeMojiProxy.isEnabled()) {
                    MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(discussionTitle), discussionItemHolder.tvDiscussionTitle);
                }
                else {
                    discussionItemHolder.tvDiscussionTitle.setText(discussionTitle);
                }

                // The movement method and the mention and hashtag flags are applied after the text
                // so the spans in the title receive taps.
                discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
                discussionItemHolder.tvDiscussionTitle.setMentionTagEnabled(true);
                discussionItemHolder.tvDiscussionTitle.setHashTagEnabled(true);
            } else {
                discussionItemHolder.tvDiscussionTitle.setVisibility(View.GONE);
            }

            // The edited marker depends only on whether a last-update time exists, not on its
            // value.
            if (group.getLastUpdateTime() != null)
                discussionItemHolder.ivEdited.setVisibility(View.VISIBLE);
            else
                discussionItemHolder.ivEdited.setVisibility(View.GONE);

            // URLs come from the title; a photo or video takes priority, and then no link preview
            // is drawn.
            List<String> urls = AppUtils.extractUrls(discussionTitle);
            // handle url preview
            if (urls.size() > 0 && !group.hasPhoto() && !group.hasVideo()) {
                // The last URL wins: for a title "see a.com then b.com" the preview is for b.com.
                String previewUrl = urls.get(urls.size() - 1);
                if (discussionItemHolder.lay_web_link_preview != null) {
                    // Preview data is taken first from the group, then from the process-wide cache
                    // keyed by the URL, and only then fetched fresh; a layout without the preview
                    // view skips all three.
                    if (group.hasLinkPreviewData()) {
                        discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), discussionTitle);
                    } else if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(previewUrl)) {
                        discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(
                                LinkPreviewDataCache.getInstance().getLinkPreviewData(previewUrl), discussionTitle);
                    } else {
                        discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                        // No cached data exists, so a fresh preview load starts for the same last
                        // URL with the full title passed along.
                        discussionItemHolder.lay_web_link_preview.initializeWebLinkPreview(
                                urls.get(urls.size() - 1), 0, discussionTitle, null);
                    }
                }
            } else {
                if (discussionItemHolder.lay_web_link_preview != null)
                    discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(null, discussionTitle);
                discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
                // A video is also shown through its thumbnail image, and the play overlay below is
                // what marks it as a video.
                if (group.hasPhoto() || group.hasVideo()) {
                    final Holder.DiscussionItemHolder holder = discussionItemHolder;
                    discussionItemHolder.ivDiscussionImage.setVisibility(View.VISIBLE);
                    // The listener drives the spinner and the image container: the container is
                    // shown only on completion, and it is hidden again on failure or cancel.
                    ImageLoadingListener listener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                            holder.pbImageLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.forumImageLayout.setVisibility(View.GONE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.forumImageLayout.setVisibility(View.VISIBLE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            // The play overlay is decided per load, after the image is in place.
                            if (group.hasVideo()) {
                                holder.ivDiscussionPlayIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivDiscussionPlayIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                            holder.forumImageLayout.setVisibility(View.GONE);
                        }
                    };
                    // Only the thumbnail URL is loaded, for photos and videos alike.
                    ImageHelper.displayDefaultImageWithListener(group.getImgThumbUrl(),
                            discussionItemHolder.ivDiscussionImage, listener);
                } else {
                    discussionItemHolder.forumImageLayout.setVisibility(View.GONE);
                    discussionItemHolder.ivDiscussionImage.setVisibility(View.GONE);
                }
            }

            // Creation time is shown relative to now.
            discussionItemHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));

            updateLikeAndCommentsforGroup(discussionItemHolder, group);

            // Clears the play overlay at bind time; onLoadingComplete above may show it again once
            // a video thumbnail arrives.
            discussionItemHolder.ivDiscussionPlayIcon.setVisibility(View.GONE);

            discussionItemHolder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Like, favourite, avatar, name, image, more-options and card-menu taps all go to the
            // fragment's onClick(View, Group) with the tapped view and this group.
            discussionItemHolder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });
            final Holder.DiscussionItemHolder finalDiscussionItemHolder = discussionItemHolder;
            discussionItemHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press is handled only when improvised likes are enabled; returning
                    // false leaves the press unconsumed, so the normal tap handling can still run.
                    if (getContext() != null && AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
                        // A guest who fails the check gets the warning, and the press is consumed
                        // with no reaction popup.
                        if (!getBaseActivity().checkGuestUserWithWarning())
                            return true;

                        // Authors can't react to their own discussion; the press is still
                        // consumed.
                        if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                            return true;
                        }

                        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
                            @Override
                            public void onLikeSelected(LikeType likeType) {
                                // The icon switches to the chosen reaction before the no-change
                                // check, so reselecting the same reaction leaves the icon as is
                                // and sends nothing.
                                finalDiscussionItemHolder.ivLike.clearColorFilter();
                                finalDiscussionItemHolder.ivLike.setImageResource(likeType.getIconRes());
                                boolean previousLikedByMe = group.isLikedBy();
                                LikeType previousLikeType = group.getLikeType();
                                if (previousLikedByMe && previousLikeType == likeType) {
                                    return;
                                }
                                // Counter example: moving from love to haha lowers love by one and
                                // raises haha by one with the total unchanged; a first reaction
                                // raises the total by one and haha by one.
                                if (previousLikedByMe) {
                                    group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
                                } else {
                                    group.increaseLikeCount();
                                }

                                group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                                group.setLikeType(likeType);

                                // likeGroup gets the group already updated locally, together with
                                // the liked flag and type it had before this selection.
                                likeGroup(group, previousLikedByMe, previousLikeType);
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });

            discussionItemHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });
            discussionItemHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            discussionItemHolder.ivDiscussionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            discussionItemHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            // Level
            String GroupLevel = group.getCreatedBy().getLevel().toLowerCase();
            // The level is lowercased to match the four tier names below, so getLevel must not
            // return null here.
            String userLevel = AppUtils.getSupporterLevelDisplay(GroupLevel, group.getCreatedBy().getDisplayLevel());
            String vipMeter = "";
            // A VIP creator's label uses the client's subscription program name, falling back to
            // "VIP" when that is blank; for non-VIP creators it stays empty.
            if (group.getCreatedBy().isObvoMexVip()) {
                vipMeter = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if (StringUtils.isBlank(vipMeter)) {
                    vipMeter = "VIP";
                }
            }
            // For the four tiers the VIP label is prefixed: "VIP" with level text "Gold" gives
            // "VIP - Gold", and a blank level text gives just "VIP".
            if (GroupLevel.equals("platinum") || GroupLevel.equals("gold") || GroupLevel.equals("silver") || GroupLevel.equals("bronze")) {
                if (StringUtils.isBlank(userLevel)) {
                    userLevel = vipMeter;
                } else {
                    userLevel = vipMeter + " - " + userLevel;
                }
            }

            // Without a VIP label the separator's first two characters are dropped, so " - Gold"
            // built above becomes " Gold"; other levels are left as they are.
            if (!StringUtils.isBlank(userLevel) && userLevel.startsWith(" - ")) {
                userLevel = userLevel.substring(2);
            }

            //More actions
            boolean isVerified = false;
            // The verified field counts only when it is "true" or "1", ignoring case; any other
            // value, or none, leaves it false.
            if (group.getCreatedBy() != null && !TextUtils.isEmpty(group.getCreatedBy().getVerified())
                    && (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                isVerified = true;
            }

            // Guests see the more-options menu only on posts by unverified authors.
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (!isVerified) {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                } else {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            } else {
                boolean isCommentCreator = false;
                // Usernames are compared ignoring case; a signed-in user always gets the menu on
                // their own post, and on other posts unless the author is verified.
                if (group.getCreatedBy() != null && group.getCreatedBy().getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername()))
                    isCommentCreator = true;
                if (!isCommentCreator && isVerified) {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
                } else {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                }
            }

            discussionItemHolder.tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            discussionItemHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            discussionItemHolder.tvUserLevel.setText(userLevel);

            // Theme colours are applied last, after all text and visibility for this branch are
            // set.
            populateThemeInfo(discussionItemHolder);

        }

        // From here on, the code runs for promotion groups as well.
        AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivTrending_icon);

        // Both verified views are reset so that only the checks below can show them again.
        discussionItemHolder.ivVerfied.setVisibility(View.GONE);
        discussionItemHolder.tvVerified.setVisibility(View.GONE);

        // The VIP icon image comes from the client's subscription controls, not from the creator.
        if (group.getCreatedBy() != null && group.getCreatedBy().isObvoMexVip()) {
            discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().
                    getSubscription_controls().getSubscription_small_icon(), discussionItemHolder.iVipIcon);
        } else
            discussionItemHolder.iVipIcon.setVisibility(View.GONE);

        // The badge shows for verified, tagged or validated creators, while the label text is set
        // only for verified or tagged ones; for example, a validated-only creator gets the icon
        // without the label.
        if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) || (group.getCreatedBy() != null && group.getCreatedBy().isValidatedUser())) {
            if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser()))) {
                discussionItemHolder.tvVerified.setText(group.getCreatedBy().getVerified_user_label(getActivity()));
                discussionItemHolder.tvVerified.setVisibility(View.VISIBLE);
            }

            AppUtils.setVerifiedDrawable(getContext(), group.getCreatedBy().getVerified_user_icon(), discussionItemHolder.ivVerfied);
            discussionItemHolder.ivVerfied.setVisibility(View.VISIBLE);
            // Level text and VIP icon stay visible only for a VIP who is validated but not
            // verified; otherwise both are hidden and the badge icon is tinted with the primary
            // colour.
            if (group.getCreatedBy().isObvoMexVip() && group.getCreatedBy().isValidatedUser() && !group.getCreatedBy().isVarifieduser()) {
                discussionItemHolder.tvUserLevel.setVisibility(View.VISIBLE);
                discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
            } else {
                discussionItemHolder.tvUserLevel.setVisibility(View.GONE);
                discussionItemHolder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                discussionItemHolder.iVipIcon.setVisibility(View.GONE);
            }
        }

        if (group.isTrending())
            discussionItemHolder.trendingLayout.setVisibility(View.VISIBLE);
        else
            discussionItemHolder.trendingLayout.setVisibility(View.GONE);


        // Tags appear only outside course mode and when groups are active; otherwise the tag view
        // is left as it was.
        if (!PrefManager.INSTANCE.isMyCourse() && AppUtils.isGroupActive()) {
            setGroupTags(discussionItemHolder.tagView, group);
        }

        GuestUser createdBy = group.getCreatedBy();
        // The lock shows when another user's profile opens a featured feed topic that has a
        // nonzero id, exists in the session, and has a nonzero unlock type.
        if (createdBy != null && !createdBy.getId().equals(AppSession.getInstance().getMainUser().getId()) && createdBy.isNavigateToFeedTopic() && createdBy.getNavigationFeedTopicId() != 0 && AppSession.getInstance().getFeaturedFeedByID(createdBy.getNavigationFeedTopicId()) != null && AppSession.getInstance().getFeaturedFeedByID(createdBy.getNavigationFeedTopicId()).getUnlockType() != 0) {
            discussionItemHolder.flLocked.setVisibility(View.VISIBLE);
            AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivLocked);
        } else
            discussionItemHolder.flLocked.setVisibility(View.GONE);
    }

    /**
     * The toggle has three states: a spinner while the model downloads, hidden when the group's
     * language matches the device default, or a "see original" or "see translation" label that
     * matches the translated flag.
     */
    private void setTranslateTextVisibility(Holder.DiscussionItemHolder holder, Group group) {
        if (group.isTranslationModelDownloading()) {
            holder.flTranslate.setVisibility(View.VISIBLE);
            holder.tvTranslateText.setVisibility(View.GONE);
            holder.progressTranslate.setVisibility(View.VISIBLE);
        } else {
            // The click listener is cleared as well, so a recycled view can't keep an old group's
            // toggle action.
            if (group.getLanguageCode().equalsIgnoreCase(ObvoMexAppDelegate.mDefSysLanguage)) {
                holder.flTranslate.setVisibility(View.GONE);
                holder.tvTranslateText.setOnClickListener(null);
            } else {
                holder.flTranslate.setVisibility(View.VISIBLE);
                holder.tvTranslateText.setVisibility(View.VISIBLE);
                holder.progressTranslate.setVisibility(View.GONE);
                if (group.isTranslated()) {
                    holder.tvTranslateText.setText(getContext().getText(com.obvomex.ObvoMex.R.string.txt_see_original));
                } else {
                    holder.tvTranslateText.setText(getContext().getText(com.obvomex.ObvoMex.R.string.txt_see_translation));
                }

                // Each click only changes group state and rebinds, and the next bind redraws the
                // label from that state.
                holder.tvTranslateText.setOnClickListener(v -> {
                    if (group.isTranslated()) {
                        // see original clicked.
                        group.setTranslated(false);
                        setGroupDiscussionData(group);
                    } else {
                        // A translation already stored on the group is reused, and no new download
                        // or translation runs.
                        if (!TextUtils.isEmpty(group.getTranslatedText())) {
                            group.setTranslated(true);
                            setGroupDiscussionData(group);
                        } else {
                            // Download the language model and translate on demand
                            translateGroupTextLanguage(group);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds an ML Kit translator from the group's language to the device default language;
     * requireNonNull throws when fromLanguageTag yields null for the stored code. It marks the
     * group as downloading and rebinds to show the spinner, then downloads the model if needed and
     * translates the title. On completion it clears the flag, stores the result on success, and
     * rebinds again.
     */
    private void translateGroupTextLanguage(Group group) {
        // Initialize translator.
        TranslatorOptions translatorOptions = new TranslatorOptions.Builder()
                .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                .build();

        // A new translator client is created on each request.
        final Translator translator = Translation.getClient(translatorOptions);
        // The conditions are built with no options set, so no requirement such as Wi-Fi is placed
        // on the download.
        DownloadConditions downloadConditions = new DownloadConditions.Builder()
                .build();

        // The flag must be set before this rebind, because the rebind reads it to show the
        // spinner.
        group.setTranslationModelDownloading(true);
        setGroupDiscussionData(group);

        String discussionTitle = group.getName();
        String msg = discussionTitle;
        // Uses the same markup test and conversion as the language identification, so
        // identification and translation see the same text.
        if (discussionTitle.contains("@") &&
                discussionTitle.contains("{") &&
                discussionTitle.contains("}")) {
            // a title holding mention markup is converted before translation
            msg = AppUtils.converToEncodeString(discussionTitle);
        }

        String finalMsg = msg;
        // download model if required and translate message to default system language.
        translator.downloadModelIfNeeded(downloadConditions)
                .addOnSuccessListener(v -> {
                    // The flag is cleared on any completion; a failed translation leaves the
                    // translated flag unchanged, so the toggle shows "see translation" again.
                    translator.translate(finalMsg).addOnCompleteListener(task -> {
                        group.setTranslationModelDownloading(false);
                        if (task.isSuccessful()) {
                            group.setTranslatedText(task.getResult());
                            group.setTranslated(true);
                        }
                        setGroupDiscussionData(group);
                        translator.close();
                    });
                })
                .addOnFailureListener(e -> {
                    // A model download failure is logged and clears the flag.
                    Log.e("Language download", "Failed");
                    group.setTranslationModelDownloading(false);
                    setGroupDiscussionData(group);
                    translator.close();
                });

    }

    /**
     * A null or empty group list hides the tag view; otherwise the view is shown and the groups
     * are added as tags.
     */
    private void setGroupTags(TagView tv, Group group) {
        ArrayList<GroupItem> forum_groups = group.getForum_groups();
        if (forum_groups == null) {
            tv.setVisibility(View.GONE);
            return;
        }

        if (forum_groups.size() == 0) {
            tv.setVisibility(View.GONE);
            return;
        }

        tv.setVisibility(View.VISIBLE);
        tv.addTags(forum_groups);
    }

    /*
     * A forum discussion screen built on BaseChatFragment. It colours the post card from the stored
     * theme, handles taps on the card (media, favourite, like, author, more-options menu) and runs
     * edit, delete, report and ignore-user actions. Network calls either run on plain background
     * threads that post their UI changes back through runOnUiThread, or go through async listeners.
     * Local like and favourite state is changed before the server answers and is rolled back on
     * failure. Shared state is the LikeAndCommentTracker entry keyed by forumPostCard's id and the
     * discussionItemHolder that is refreshed after a like request.
     *
     * Besides handling chat messages, the fragment is its own popup, dialog, back-button, downloader
     * and audio-player callback, so it can be passed straight to menus such as showCardMenu.
     */

    // Returns the actions layout child of the forum root view that matches the current card layout
    private View setIncludeId(View convertView) {
        // Both branches scan only the direct children of rootViewForum and differ only in the id
        // they look for: NEW_CARD layouts match actionsLayoutnew and all others match
        // actionsLayout. The first matching child is returned.
        if (cardLayoutType==NewsFeedAdapter.CardLayout.NEW_CARD) {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayoutnew)
                    return rootView.getChildAt(i);
            }
        } else {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayout)
                    return rootView.getChildAt(i);
            }
        }
        // Reached when no direct child has the wanted id, so the result may be null.
        return null;
    }

    private void populateThemeInfo(Holder.DiscussionItemHolder holder) {

        // Primary-colour defaults are set before the theme is read, so they stay in place when no
        // theme is stored.
        holder.tvDiscussionTitle.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvDiscussionTitle.setLinksClickable(true);

        // When this is null, only the primary-colour defaults above are applied.
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();

        // This tint is overwritten further down whenever the theme supplies a card title colour.
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        if (featuredFeeds != null) {
            // The blank checks only keep empty strings out; a non-blank value must still be a
            // colour string that Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            if (!StringUtils.isBlank(featuredFeeds.getCard_bg_color()))
                holder.rootView.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
            else holder.rootView.setBackgroundColor(Color.WHITE);

            // There is no else here, so the menu and comment icons keep any colour filter they
            // already had when no sub-text colour is set.
            if (!StringUtils.isBlank(featuredFeeds.getCard_sub_text_color())) {
                holder.ivCardActionMenu.setColorFilter(Color.parseColor(featuredFeeds.getCard_sub_text_color()));
                holder.ivComment.setColorFilter(Color.parseColor(featuredFeeds.getCard_sub_text_color()));
            }
            if (!StringUtils.isBlank(featuredFeeds.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
            }
            // One title colour drives the time, trending text, more-options tint and all name and
            // count labels. Without it, only the user name and level get explicit fallbacks (black
            // and getThemeColor()).
            if (!StringUtils.isBlank(featuredFeeds.getCard_title_color())) {
                holder.tvTime.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.trendingtext.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));

                holder.tvUserName.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvUserLevel.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvVerified.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvCommentsText.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvLikeNameCount.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tv_comment_count.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tv_like_count.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
            } else {
                holder.tvUserName.setTextColor(Color.BLACK);
                holder.tvUserLevel.setTextColor(getThemeColor());
            }

            // With no shadow colour, the R.color.default_shadow_color resource is used.
            if (!StringUtils.isBlank(featuredFeeds.getCard_shadow_color()))
                holder.cardShadow.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
            else
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }
    }

    /**
     * Dispatches on the id of the tapped view; the Group is the post that owns that view.
     */
    @Override
    public void onClick(final View view, final Group _discussionMessage) {

        switch (view.getId()) {

            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(_discussionMessage, getmListView(), view, this);
                break;

            case R.id.ivDiscussionImage:

                // Interaction and engagement events are sent before deciding between video and
                // image, so both paths are counted.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), _discussionMessage, null);
                AppUtils.sendEngagedevent(getActivity(), _discussionMessage, null);

                // A video takes precedence: the early return skips showImage even when the post
                // also has an image URL.
                if (_discussionMessage.hasVideo()) {
                    Intent intent = new Intent(mActivity, InternalVideoPlayer.class);
                    intent.putExtra("url", _discussionMessage.getVideoFullUrl());
                    intent.putExtra("card_content_id", _discussionMessage.getId());
                    startActivity(intent);
                    return;
                }
                showImage(_discussionMessage);
                break;

            case R.id.ivFavorite:
                // Continues only when the check returns true, which is also how the like and
                // profile branches read it.
                if (getBaseActivity().checkGuestUserWithWarning()) {

                    // The branch is chosen from the post's current favourite flag. Only the
                    // tracker entry is flipped here; the Group's own flag is not.
                    if (!_discussionMessage.isIs_favorite()) {
                        // The token lookup and the request run off the main thread. A null token
                        // ends the thread without any message to the user.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final OAuthAccessToken oAuthAccessToken = (ObvoMexOAuthManager.getAccessToken());
                                if (oAuthAccessToken == null) {
                                    return;
                                }

                                requestFavoriteGroup(oAuthAccessToken.getAccessToken(), _discussionMessage.getId());
                                // The tracker is updated right after requestFavoriteGroup returns,
                                // without checking any result.
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndComments != null) {
                                        likeAndComments.isFavorite = true;
                                    }
                                }
                            }
                        }).start();

                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final OAuthAccessToken oAuthAccessToken = (ObvoMexOAuthManager.getAccessToken());
                                if (oAuthAccessToken == null) {
                                    return;
                                }
                                requestUnFavoriteGroup(oAuthAccessToken.getAccessToken(), _discussionMessage.getId());
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndComments != null) {
                                        likeAndComments.isFavorite = false;
                                    }
                                }
                            }
                        }).start();
                    }
                }
                break;

            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                // Users cannot like their own posts. This assumes getCreatedBy() and the main user
                // are non-null.
                if (_discussionMessage.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()))
                    return;

                // A post the user already liked is unliked instead, and the method returns before
                // any like request is sent.
                if (_discussionMessage.isLikedBy()) {
                    unlikeGroup(_discussionMessage);
                    return;
                }
                // The like is applied locally first; the background request below either confirms
                // it or reverts it through removelikeGroup.
                likeGroup(_discussionMessage.getId(), _discussionMessage);

                final Group discussion = _discussionMessage;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is dereferenced without a null check, so
                        // requestLikeGroupSync must always return a Response.
                        Response response = requestLikeGroupSync(_discussionMessage);
                        if (response.isSuccess()) {

                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndComments != null) {
                                    // Only runs after a successful response, so the tracker's
                                    // counts change only for likes the server accepted.
                                    likeAndComments.likes++;
                                    likeAndComments.isLikedByMainUser = true;
                                    likeAndComments.hasLiked = 1;
                                }
                            }
                            //tammAnalytics
                            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null,null);
                            // Coins are awarded only when the client record has a non-null
                            // coin_earned value; this runs on the background thread.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                CoinManager.awardCoinOnLike(discussion.getId());
                            }
                        } else {
                            // Roll back the optimistic like when the request fails
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removelikeGroup(_discussionMessage.getId(), _discussionMessage);
                                }
                            });
                        }
                    }
                }).start();
                break;


            // Tapping the avatar or the name opens the same author profile, after the guest check.
            case R.id.ivUserPicture:
            case R.id.tvUserName:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), _discussionMessage, null);
                AppUtils.sendEngagedevent(getActivity(), _discussionMessage, null);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                openUserProfile(_discussionMessage.getCreatedBy());
                break;

            // The guest check is repeated inside showMoreOptionsPopup.
            case R.id.iv_more_options:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showMoreOptionsPopup(view, _discussionMessage);
                break;

            default:
                break;

        }
    }

    private void showMoreOptionsPopup(View anchorView, final Group _discussionMessage) {
        // Items are removed from the full forum-post menu by their CardOptionsPopUp ordinal. For
        // example, the author's own post loses Report and Ignore, while someone else's post loses
        // Edit and Delete.
        List<PopupItem> popupItemList = AppUtils.getCardMenuPopupListForumPost(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {
            if (_discussionMessage.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            } else {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }

            // Verified accounts can be neither reported nor ignored
            if (_discussionMessage.getCreatedBy() != null && !StringUtils.isBlank(_discussionMessage.getCreatedBy().getVerified()) && (_discussionMessage.getCreatedBy().getVerified().equalsIgnoreCase("true") || _discussionMessage.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }
        // The popup is shown even when the guest check failed, and in that case the list is not
        // filtered.
        Popup popup = AppUtils.showPopup(getActivity(), getmListView(), anchorView, _discussionMessage, popupItemList);
        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(final int position, Object value, Popup.DefaultPopupClickListener defaultOnClickListener) {
                // The clicked position is read directly as a CardOptionsPopUp ordinal.
                switch (Constants.CardOptionsPopUp.values()[position]) {

                    case MENU_EDIT:
                        editUserDiscussion(_discussionMessage);
                        break;

                    case MENU_DELETE:
                        deleteUserDiscussion(_discussionMessage);
                        break;

                    case MENU_REPORT:
                        reportGroupRequest(_discussionMessage);
                        break;

                    case MENU_START_IGNORE_USER:
                        showIgnoreUserDialog(_discussionMessage.getCreatedBy());
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Asks for confirmation with the author's display name. Only the positive button sends the
     * ignore request.
     */
    private void showIgnoreUserDialog(final GuestUser _user) {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, _user.getDisplayName()));
        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(_user);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The buttons are looked up after show() because AlertDialog.getButton returns null before
        // the dialog is created; the null checks cover that case.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonPositive != null) {
            buttonPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonPositive.setAllCaps(false);
        }

        Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNegative.setAllCaps(false);
        }
    }

    /**
     * Shows a progress dialog, sends IgnoreUser on a background thread, then finishes on the UI
     * thread, dismissing the dialog in both outcomes.
     */
    private void requestIgnoreUser(final GuestUser _user) {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The ignored user's id is sent as the request's path id.
                builder.setPathIds(_user.getId());

                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build());
                if (response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ignored id is added to the stored user and saved before the
                            // screen closes, so later screens see the user as ignored.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(_user.getId());
                            AppDelegate.getUserManager().save();
                            // The host activity is asked to finish before the broadcast, cache
                            // cleanup and alert. Those steps still run in the same callback.
                            if (getActivity() != null && !getActivity().isFinishing())
                                getActivity().finish();
                            // Notify other screens and drop the ignored user's discussion messages
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(_user.getId());
                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Confirms before deleting. "Yes" is the neutral button and "No" has no listener, so it only
     * closes the dialog.
     */
    private void deleteUserDiscussion(final Group _discussionMessage) {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog
                .Builder(getActivity())
                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(_discussionMessage);
                        // Local interactions for the group are deleted as soon as
                        // deleteGroupRequest returns, not from a success callback.
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(_discussionMessage.getId());
                    }
                })
                .setNegativeButton(R.string.button_no, null).create();

        alertDialog.show();
        Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (buttonNeutral != null) {
            buttonNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNeutral.setAllCaps(false);
        }
        Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNegative.setAllCaps(false);
        }
    }

    /**
     * Opens the editor with the post packed as a Bundle; the result comes back under
     * REQUEST_CODE_EDIT.
     */
    private void editUserDiscussion(Group _discussionMessage) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, _discussionMessage.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group _discussionMessage) {
        String url = _discussionMessage.getImgFullUrl();
        // When the post has no image URL, nothing happens.
        if (url != null) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    private void showLikePopupNewsFeed(final View v, final NewsFeedItem item) {
        // Returns early when the activity is gone, so the popup is never attached to a destroyed
        // window.
        if (getActivity() == null || getActivity().isDestroyed()) return;

        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType type) {
                // The item is updated only when the anchor is an ImageView, which also gets the
                // chosen reaction icon.
                if (v instanceof ImageView) {
                    ImageView likeImageView = (ImageView) v;
                    likeImageView.clearColorFilter();
                    likeImageView.setImageResource(type.getIconRes());

                    boolean isLikedByMainUser = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
                    LikeType currentLikeType = (item.getLikeType());
                    // Picking the reaction the user already has changes nothing and sends no
                    // request.
                    if (isLikedByMainUser && currentLikeType == type) {
                        return;
                    }

                    // Changing reaction moves one count between types. For example, switching LOVE
                    // to HAHA gives LOVE −1 and HAHA +1, with the total unchanged. A first like
                    // sets has_liked and raises the total by one.
                    if (isLikedByMainUser) {
                        item.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                    } else {
                        item.setHas_liked(1);
                        item.increaseLikeCount();
                    }
                    item.setLikeType(type);

                    item.getLikeFrequency().increaseLikeCount(type.getTypeName());

                    // The previous state is passed along so the request can undo this local change
                    // if it fails.
                    likeNewsFeed(item, isLikedByMainUser, currentLikeType);
                }
            }
        });
    }

    /**
     * Sends the group's current like type. On failure it reverses the local update: it restores
     * the previous type's count, or lowers the total for a first like, and always lowers the new
     * type's count.
     */
    private void likeGroup(final Group _group, final boolean hasRemovePreviousLike, final LikeType previousType) {
        RestContext.likeGroupImprovisedAsyn(_group.getId(), _group.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // Revert the local like counts when the server rejects the like
                if (!result.isSuccess()) {
                    // The type is read when the callback runs, so it is the type the local update
                    // set before the request.
                    LikeType currentLikeType = (_group.getLikeType());

                    if (hasRemovePreviousLike) {
                        _group.getLikeFrequency().increaseLikeCount(previousType.getTypeName());
                    } else {
                        _group.decreaseLikeCount();
                    }
                    _group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }

                // The holder is refreshed on both success and failure, so the card shows either
                // the confirmed or the reverted counts.
                updateLikeAndCommentsforGroup(discussionItemHolder, _group);
            }
        });
    }

    /*
     * Builds and refreshes a cover-photo card and a discussion-group header for a chat screen, keeping
     * like, comment and favourite state on the model objects in step with their views. getView
     * inflates a layout chosen by cardLayoutView, keeps its holder in coverPhotoHolder, and wires
     * clicks that act on the field coverPhotoBean. The like and unlike helpers follow one pattern:
     * change the model, redraw, call RestContext asynchronously, then undo the count changes if the
     * response reports failure. Group redraws go through the shared discussionItemHolder and end with
     * a broadcast of the item, so any receiver of that action can pick up the new counts.
     */

    public View getView(final CoverPhotoBean bean) {
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {

            // True only when the client icon value is exactly 1; with no client icon, the value
            // from an earlier call is kept.
            isHoloIcon = ((AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1));

        }
        // NEW_CARD gets the new gallery item layout; any other value, null included, falls back to
        // the old one.
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_gallery_list_image_new : R.layout.item_gallery_list_image, null);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Stored so likeCoverPhoto, unlikeCoverPhoto and setLikeCommentsNewCard can reach these
        // views after this method has returned.
        coverPhotoHolder = viewHolder;
        view.setTag(viewHolder);
        AppUtils.changeLikeCommentShareOnCondition(viewHolder.ivLike, viewHolder.ivComment, viewHolder.ivShare, viewHolder.ivFavorite);
        // A blank caption hides both the caption and its top spacer, so no empty gap is left above
        // the image.
        if (StringUtils.isBlank(bean.getImage_caption())) {
            viewHolder.txtCaption.setVisibility(View.GONE);
            viewHolder.top_margin.setVisibility(View.GONE);
        }else{
            viewHolder.top_margin.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setText(bean.getImage_caption());
            viewHolder.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            viewHolder.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Clears any bitmap already on the view and shows the spinner; the loading listener in
        // displayImage hides it again when loading ends in any way.
        viewHolder.img.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        displayImage(bean, viewHolder);
        setLikesAndCommentsForCverPhoto(bean.getTotalComments(), bean.getLikes_count(), viewHolder.ivLike, viewHolder.tvComment);

        // The listeners act on the fragment's current cover photo
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field coverPhotoBean rather than the bean argument, so a tap opens
                // whichever photo the fragment holds when the tap happens.
                AppUtils.sendInteractionEventForCoverPhoto(coverPhotoBean);
                coverPhotoBean.setTheme(galleryDetailTheme);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setAction("action_photo_gallery");
                intent.setData(Uri.parse(coverPhotoBean.getLarge_url()));
                intent.putExtra("Bundle", coverPhotoBean.toBundle());
                startActivity(intent);
            }
        });

        viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon swap and the request only happen when the guest check passes; the icon
                // changes at once, before any response arrives.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (isHoloIcon) {
                        ((ImageView) v).setImageResource(R.drawable.like_new);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    requestLike(coverPhotoBean);
                }
            }
        });

        viewHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // its click when the finger lifts.
                return false;
            }
        });
        viewHolder.ivShare.setVisibility(View.VISIBLE);
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showCardMenu(coverPhotoBean, getmListView(), v);
            }
        });
        // Apply theme for gallery detail
        int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
        if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
            // theme text colour must be in a form it accepts, such as "#RRGGBB".
            textColor = Color.parseColor(galleryDetailTheme.getText_color());
        }

        viewHolder.txtCaption.setTextColor(textColor);
        viewHolder.tvLikeNameCount.setTextColor(textColor);
        viewHolder.ivComment.setColorFilter(textColor);
        viewHolder.ivShare.setColorFilter(textColor);

        setLikeDataCoverPhoto(viewHolder, bean);

        // Only the new card has a separately themed footer, and only a gallery theme colours it;
        // the layout may lack actionsLayout, which is why that view is checked for null.
        if (cardLayoutView == CardLayout.NEW_CARD && galleryDetailTheme != null) {
            if (viewHolder.actionsLayout != null && galleryDetailTheme.getFooter_background_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                viewHolder.actionsLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getFooter_background_color()));
            }

            if (galleryDetailTheme.getFooter_text_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_text_color())) {
                viewHolder.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                viewHolder.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                viewHolder.tvLikeNameCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
            }
        }

        return view;
    }
    /**
     * Writes to the count views of coverPhotoHolder, not to views passed in. A zero count hides
     * its counter while still setting its text, for example likes 0 gives a hidden "0". The
     * combined text view is then hidden, because the new card shows the numbers in these counters
     * instead.
     */
    private void setLikeCommentsNewCard(int totalComments, int likes_count, TextView tvComment, ImageView ivLike){
        if (coverPhotoHolder.tvLikeCount != null) {

            if (likes_count == 0) {
                coverPhotoHolder.tvLikeCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvLikeCount.setVisibility(View.VISIBLE);
            }

            coverPhotoHolder.tvLikeCount.setText(String.valueOf(likes_count));

        }

        if (coverPhotoHolder.tvCommentCount != null) {
            if (totalComments == 0) {
                coverPhotoHolder.tvCommentCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvCommentCount.setVisibility(View.VISIBLE);
            }

            coverPhotoHolder.tvCommentCount.setText(String.valueOf(totalComments));

        }

        if (tvComment != null) {
            tvComment.setVisibility(View.GONE);
        }
    }
    /**
     * Comments are handled first and likes second, so the likes branch overwrites the text. For
     * example, 3 likes and 0 comments hides the view, then shows it with the likes phrase alone; 2
     * likes and 5 comments shows both phrases joined by a space. With zero comments,
     * bottomSeperatorLine is used without a null check, so it must already be set.
     */
    private void setLikesAndCommentsForCverPhoto(int totalComments, int likes_count, ImageView ivLike, TextView tvComment){
        if (totalComments == 0) {
            tvComment.setVisibility(View.GONE);
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
        } else {
            tvComment.setVisibility(View.VISIBLE);
            // mActivity supplies the resources, so it must be set before any redraw; the count is
            // passed both to select the plural form and as the format argument.
            tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
        }
        if (likes_count > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (totalComments > 0) {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, likes_count)
                        + " "+ mActivity.getResources().getQuantityString(R.plurals.comments, totalComments, totalComments)));
            } else {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, likes_count)));
            }
        }
        // The new card redraws its separate counters after the shared text has been set.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setLikeCommentsNewCard(totalComments, likes_count, tvComment, ivLike);
        }
    }
    /**
     * The thumbnail, not the large image, is loaded here; the large URL is used only when the
     * image is tapped.
     */
    private void displayImage(CoverPhotoBean coverPhotoBean, final ViewHolder viewHolder) {
        ImageHelper.displayDefaultImageWithListener(coverPhotoBean.getThumbnail_url(), viewHolder.img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.progressBar.setVisibility(View.GONE);
                // Failure and cancellation both leave the thumb_big placeholder in place of an
                // empty image.
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }

    /**
     * Only sends the request; the model is expected to hold the optimistic new like already. On
     * failure it reverts: if a like existed before, the count for the old type is restored,
     * otherwise the total is lowered and has_liked reset to 0. In both cases the count for the
     * current type is removed. For example, switching from type A to B and failing adds one back
     * to A and takes one from B. The redraw runs on success and on failure.
     */
    private void likeNewsFeed(final NewsFeedItem newsFeedItem, final boolean wasPreviouslyLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(newsFeedItem.getAftyDiscussionId(), newsFeedItem.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    // revert back
                    LikeType likeType = newsFeedItem.getLikeType();
                    if (wasPreviouslyLiked) {
                        newsFeedItem.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    } else {
                        newsFeedItem.decreaseLikeCount();
                        newsFeedItem.setHas_liked(0);
                    }
                    newsFeedItem.getLikeFrequency().reduceLikeCount(likeType.getTypeName());
                }
                updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            }
        });
    }

    /**
     * Follows the same rollback rules as likeNewsFeed, but for the cover photo, and redraws
     * through coverPhotoHolder.
     */
    private void likeCoverPhoto(final CoverPhotoBean coverPhotoBean, final boolean wasPreviouslyLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    // revert back
                    LikeType likeType = coverPhotoBean.getLikeType();
                    if (wasPreviouslyLiked) {
                        coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    } else {
                        coverPhotoBean.decreaseLikeCount();
                        coverPhotoBean.setHas_liked(0);
                    }
                    coverPhotoBean.getLikeFrequency().reduceLikeCount(likeType.getTypeName());
                }
                setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);
            }
        });
    }

    /**
     * Unlikes optimistically: the model is changed and redrawn before the request, so the UI
     * responds at once. previousLikeType is captured first because the type is reset to LIKE next,
     * and on failure the count must go back to the bucket it came from.
     */
    private void unlikeGroup(final Group group) {
        final LikeType previousLikeType = group.getLikeType();

        group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        group.decreaseLikeCount();
        group.setLikeType(LikeType.LIKE);
        group.setLikedBy(false);

        updateLikeAndCommentsforGroup(discussionItemHolder, group);

        RestContext.unlikeGroupAsync(group.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // On failure only the counts and the liked flag are put back; with success nothing
                // more is redrawn, since the optimistic state already shows.
                if (!response.isSuccess()) {
                    group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    group.increaseLikeCount();
                    group.setLikedBy(true);

                    updateLikeAndCommentsforGroup(discussionItemHolder, group);
                }
            }
        });
    }

    /**
     * Same optimistic flow as unlikeGroup for a news feed item, here using has_liked as 0 or 1
     * rather than a boolean flag.
     */
    private void unlikeNewsFeed(final NewsFeedItem newsFeedItem) {
        final LikeType previousLikeType = newsFeedItem.getLikeType();

        newsFeedItem.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        newsFeedItem.decreaseLikeCount();
        newsFeedItem.setLikeType(LikeType.LIKE);
        newsFeedItem.setHas_liked(0);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);

        RestContext.unlikeGroupAsync(newsFeedItem.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    newsFeedItem.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    newsFeedItem.increaseLikeCount();
                    newsFeedItem.setHas_liked(1);

                    updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
                }
            }
        });
    }

    /**
     * Same optimistic flow for the cover photo; the request is keyed by getAftyDiscussionId rather
     * than an item id.
     */
    private void unlikeCoverPhoto(final CoverPhotoBean coverPhotoBean) {
        final LikeType previousLikeType = coverPhotoBean.getLikeType();

        coverPhotoBean.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        coverPhotoBean.decreaseLikeCount();
        coverPhotoBean.setLikeType(LikeType.LIKE);
        coverPhotoBean.setHas_liked(0);
        setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);


        RestContext.unlikeGroupAsync(coverPhotoBean.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    coverPhotoBean.increaseLikeCount();
                    coverPhotoBean.setHas_liked(1);

                    setLikeDataCoverPhoto(coverPhotoHolder, coverPhotoBean);
                }
            }
        });
    }

    /**
     * Sends the liked events first; the count rises only when the card's id matches groupId. The
     * redraw and adapter refresh happen either way, so a mismatch still re-renders the current
     * state.
     */
    private void likeGroup(String groupId, Group card) {
        AppUtils.sendLikedevent(mActivity, card, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), card, null);
        if(card.getId().equals(groupId)){
            card.increaseLikeCount();
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, card);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of likeGroup without analytics: the count falls only on an id match, and the redraw
     * always runs.
     */
    private void removelikeGroup(String groupId, Group card) {
        if(card.getId().equals(groupId)){
            card.decreaseLikeCount();
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, card);
        mAdapter.notifyDataSetChanged();
    }


    private void reportGroupRequest(Group card) {
        // The request result is not read here, and the local model is left unchanged.
        RestContext.reportGroup(card.getId());
    }

    /**
     * Marks both the card and forumPostCard on an id match, then redraws from forumPostCard, so
     * the header follows forumPostCard even when card is a different object.
     */
    private void favoriteGroup(String groupId, Group card) {
        AppUtils.sendFavoriteEvent(getActivity(), card, null);
        if(card.getId().equals(groupId)){
            card.setIs_favorite(true);
            forumPostCard.setIs_favorite(true);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    private void removeFavoriteGroup(String groupId, Group card) {
        if(card.getId().equals(groupId)){
            card.setIs_favorite(false);
            forumPostCard.setIs_favorite(false);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The group id becomes the path id of a LikeGroup request tagged TAG_LIKE_GROUP; the response
     * is returned directly to the caller instead of through a listener.
     */
    private Response requestLikeGroupSync(Group card) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(card.getId());
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }




    /**
     * The holder argument only reaches setLikeDataGroup; all count and text views below come from
     * the field discussionItemHolder. Messages count as comments, and every number is shown
     * through StringUtils.formatRelativeNumber.
     */
    private void updateLikeAndCommentsforGroup(Holder.DiscussionItemHolder holder, Group item) {

        setLikeDataGroup(holder, item);

        int likes_count = item.getLikes_count();
        int totalMessagesCount = item.getMessagesCount();
        // With no messages, the comment text and counter are hidden and the empty-state text is
        // shown; bottomSeperatorLine is used without a null check.
        if (totalMessagesCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
            discussionItemHolder.tvCommentsText.setVisibility(View.GONE);
            if(discussionItemHolder.tv_comment_count != null)
                discussionItemHolder.tv_comment_count.setVisibility(View.GONE);
        } else {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, totalMessagesCount, StringUtils.formatRelativeNumber(totalMessagesCount))));
            if(discussionItemHolder.tv_comment_count != null) {
                discussionItemHolder.tv_comment_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_comment_count.setText(StringUtils.formatRelativeNumber(totalMessagesCount));
            }
        }
        // Likes are checked after comments so that, with both present, the text holds both
        // phrases; with likes only, it shows the likes phrase even though the comments branch hid
        // the view.
        if (likes_count > 0) {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            if (totalMessagesCount > 0) {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, StringUtils.formatRelativeNumber(likes_count))
                        + " "+ mActivity.getResources().getQuantityString(R.plurals.comments, totalMessagesCount, StringUtils.formatRelativeNumber(totalMessagesCount))));
            } else {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes_count, StringUtils.formatRelativeNumber(likes_count))));
            }

            if(discussionItemHolder.tv_like_count != null) {
                discussionItemHolder.tv_like_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_like_count.setText(StringUtils.formatRelativeNumber(likes_count));
            }
        }else
        if(discussionItemHolder.tv_like_count != null) {
            discussionItemHolder.tv_like_count.setVisibility(View.GONE);
        }
        // The broadcast needs an attached activity; while the fragment is detached the views are
        // still updated but nothing is sent.
        if(getActivity() != null){
            Intent updateIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            updateIntent.putExtra("item", item.toBundle());
            getActivity().sendBroadcast(updateIntent);
        }
    }

    /**
     * Only ad cards are announced, and only while attached; the broadcast carries just the item
     * id, so receivers must look the item up again.
     */
    private void updateAdsLikeCommentCount(NewsFeedItem item){
        if(getActivity() == null)
            return;
        if(!item.isAdCard())
            return;
        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intent.putExtra("itemID",item.getId());
        getActivity().sendBroadcast(intent);
    }

    /*
     * Shows the comment thread attached to a news feed item, a gallery cover photo or a forum group,
     * and lets the user like the cover photo, remove another user from the discussion or ignore them.
     * The message list lives in two places kept in step by hand: the adapter and initialList, and
     * every removal is also applied to the data context and the comment counters. Removing a user is
     * split in two steps that share deleteUserMsgQueue: the confirm dialog queues the message and
     * sends the request, and removeBlockedUserMessage later takes the queued message and prunes the
     * lists. When the discussion belongs to a song feed item, the audio player callbacks keep a round
     * progress bar and a play/pause icon in step with playback, but only while the playing song's id
     * equals the item's id.
     *
     * Chat screen over DiscussionMessage items that also receives audio player callbacks and dialog,
     * popup and back button events.
     */

    /**
     * Optimistic like: the count and flag change and the view is redrawn at once, then the server
     * call runs on a worker thread. For example, 4 likes show as 5 straight away and fall back to
     * 4 if the server reports failure. A photo the main user already liked is left untouched, so
     * repeated taps never count twice.
     */
    private void requestLike(final CoverPhotoBean photo) {


        if (photo.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            return;
        }
        photo.setLikes_count(photo.getLikes_count() + 1);
        photo.setHas_liked(1);
        setLikesAndCommentsForCverPhoto(photo.getTotalComments(), photo.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);

        // Without a theme the icon keeps its current tint.
        if (galleryDetailTheme != null) {
            coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The undo happens on the worker thread, and only the redraw is posted to the
                    // UI thread. An exception thrown here is only logged and leaves the in-memory
                    // like in place.
                    if (!RestContext.likePhotoGalleryItem(photo).isSuccess()) {
                        // If the request to server was unsuccessful, undo the in-memory liking of photo
                        photo.setLikes_count(photo.getLikes_count() - 1);
                        photo.setHas_liked(0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLikesAndCommentsForCverPhoto(photo.getTotalComments(), photo.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
                                if (galleryDetailTheme != null) {
                                    // The theme's text colour is the unliked tint, the counterpart
                                    // of the pressed colour applied above.
                                    coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));

                                }
                            }
                        });
                    } else {
                        AppUtils.sendLikeeventForCoverPhoto(photo);
                        // Records the new totals so other screens showing this photo can read the
                        // same counts.
                        LikeAndCommentTracker.getInstance().addItem(photo.get_id(), photo.getLikes_count(), photo.getTotalComments(), photo.getAftyDiscussionId(), photo.getHas_liked(), photo.isIs_favorite());

                        // A coin is awarded only when the client has a coin_earned value.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.awardCoinOnLike(photo.getAftyDiscussionId());
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }

    public String getMessageOrderType() {
        return messageOrderType;
    }

    /**
     * Removes only the first entry whose id matches and stops, so a duplicate id would survive.
     */
    private void removeDeletedMesssageFromInitialMessageList(DiscussionMessage message) {
        for (int i = 0; i < initialList.size(); i++) {
            if (initialList.get(i).getId() == (message.getId())) {
                initialList.remove(i);
                return;
            }
        }
    }

    /**
     * Messages are collected first and removed in one removeAll, so the indexed loop never skips
     * entries after a removal. Messages without a creator user are kept.
     */
    private void removeDeletedMesssageFromInitialMessageList(String userid) {
        List<DiscussionMessage> filterList = new ArrayList();
        for (int i = 0; i < initialList.size(); i++) {
            DiscussionMessage discussionMessage = initialList.get(i);
            User user = discussionMessage.getCreatedByUser();
            if (user != null) {
                if (user.getObjectId().equals(userid)) {
                    filterList.add(discussionMessage);
                }
            }
        }

        // Skips removeAll when nothing matched.
        if (filterList.size() > 0) initialList.removeAll(filterList);

    }

    /**
     * Icon visibility follows the comment count of the first non-null source, then the community
     * setting has the last word. For example, 3 comments with type NONE still hide both icons.
     * UP_VOTING and LIKE change only the upvote image and leave visibility as set above.
     */
    private void hideOrShowActionIcon() {
        if (chron == null || upvote == null)
            return;
        if (newsFeedItem != null) {
            if (newsFeedItem.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (null != coverPhotoBean) {
            if (coverPhotoBean.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (null != forumPostCard) {
            if (forumPostCard.getMessagesCount() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        }

        switch (AppSession.getInstance().getCommunity().getCommentUpvotingType()) {

            case NONE:
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
                break;
            case UP_VOTING:
                upvote.setImageResource(R.drawable.graph);
                break;
            case LIKE:
                upvote.setImageResource(R.drawable.ic_like_circle);
                break;
        }

    }

    /**
     * Fires the block request with the group id and user id as path ids and returns at once. It
     * changes no local list; pruning is done by removeBlockedUserMessage.
     */
    public void removeUserFromDiscussion(String groupId, String userId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(groupId, userId);
        AppDelegate.getAPIClient().request(RequestType.BlockUserFromDiscussion, builder.build(), "remove_user_discussion");
    }

    /**
     * Takes the oldest queued message and drops every message by the same author from the adapter,
     * initialList and the data context, then refreshes counters and icons. The queue must hold at
     * least one message, because poll on an empty queue returns null and the loop dereferences it.
     */
    private void removeBlockedUserMessage() {
        // Iterates over a copy because mAdapter.remove changes the adapter's list.
        List<DiscussionMessage> msgList = new ArrayList(mAdapter.getAllItems());
        DiscussionMessage msg = deleteUserMsgQueue.poll();
        for (DiscussionMessage message : msgList) {
            if (msg.getCreatedById().equals(message.getCreatedById())) {
                mAdapter.remove(message);
            }
        }
        // Same copy-then-remove approach for initialList.
        List<DiscussionMessage> ilist = new ArrayList(initialList);
        for (DiscussionMessage message : ilist) {
            if (msg.getCreatedById().equals(message.getCreatedById())) {
                initialList.remove(message);
            }
        }
        // The number of stored messages removed becomes the amount subtracted from the comment
        // totals.
        int size = AppDelegate.getDataContext().removeDiscussionMessageByUserId(msg);
        updateTotalComments(size);
        // Re-adds the remaining items before notifying so the adapter's view of the list matches
        // after the removals.
        mAdapter.addOrUpdateItems(mAdapter.getAllItems());
        updateUnapprovedLay();
        mAdapter.notifyDataSetChanged();
        hideOrShowActionIcon();
        // Records that an ignore or remove action took place.
        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

        String alertMsg = getString(R.string.remove_user_from_discussion_successfull, msg.getCreatedByUsername());
        showUserRemoveSuccessfullAlert(alertMsg);

    }

    /**
     * Confirming queues the message before the request is sent, so removeBlockedUserMessage can
     * later find it in the queue. Cancel only closes the dialog.
     */
    private void showRemoveUserFromDiscussionDialog(final DiscussionMessage message) {

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setTitle(R.string.client_name).setMessage(getString(R.string.menu_remove_message_from_discussion_msg));
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                deleteUserMsgQueue.add(message);
                removeUserFromDiscussion(message.getGroupId(), message.getCreatedById());


            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are read after show(), because AlertDialog creates them only when it is
        // shown. The null checks guard the case where they are missing.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        Button nagativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (nagativeButton != null) {
            nagativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }



    /**
     * Subtracts totalCount from whichever item owns the discussion. For example, 10 comments minus
     * 3 removed shows 7. When newsFeedItem is set, a cover photo is updated as well and its totals
     * are pushed back into the tracker. The forum group is touched only when no feed item is set.
     */
    private void updateTotalComments(final int totalCount) {
        if (null != newsFeedItem) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null) {
                // The cached tracker entry is adjusted only if one exists for this id.
                likeAndComments.comments--;
            }
            newsFeedItem.decreaseTotalComments(totalCount);
            updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            if (coverPhotoBean != null) {
                coverPhotoBean.decreaseTotalComments(totalCount);
                LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), true, coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            }
        } else if (null != forumPostCard) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (likeAndComments != null) {
                likeAndComments.comments--;
            }
            forumPostCard.decreaseTotalComments(totalCount);
            updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        }
    }

    /**
     * One-button alert tinted with the primary colour, used to confirm a completed removal.
     */
    private void showUserRemoveSuccessfullAlert(String alertMsg) {

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setTitle(R.string.client_name).setMessage(alertMsg);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    @Override
    public void onDissmissProgress() {
        // Closing the player's progress is handled as a resume, so the icon switches to pause.
        onSongResume();
    }

    /**
     * Converts the prepared length to bar units with integer division. For example, a progress of
     * 180000 gives a maximum of 1800.
     */
    @Override
    public void onPreparedAudio(Audio audio, int progress) {
        if (this.currentPlayingSong == null || this.newsFeedItem == null || !this.currentPlayingSong.getId().equals(this.newsFeedItem.getId()))
            return;
        songTotalDuration = progress / 100;
        roundProgress.setMax(songTotalDuration);
    }

    /**
     * Looks up the new song by playlist position and resets the bar. If the new song is not this
     * feed item, the icon goes back to play. A bad index or a playlist entry that is not a
     * NewsFeedItem ends up in the catch and is only logged.
     */
    @Override
    public void onPlayingNextSong(int position) {
        try {
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(position);
            roundProgress.setProgress(0.0);
            // Returns here when the new song is this feed item, leaving the icon as the resume
            // callbacks set it.
            if (null == currentPlayingSong || null == newsFeedItem) return;
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                return;
            }
            if (ivAudioPlayerState != null) {
                ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Re-syncs the playing flag, icon and bar position with the player's actual state. It does
     * nothing unless the feature flag is on, a current audio exists and that audio is this feed
     * item.
     */
    public void refreshSong() {
        if (!Constants.IS_AAP_ENABLED)
            return;
        if (this.audioPlayerInterface == null || audioPlayerInterface.getCurrentAudio() == null)
            return;
        if (currentPlayingSong == null || newsFeedItem == null || !currentPlayingSong.getId().equals(newsFeedItem.getId()))
            return;
        if (audioPlayerInterface.isPlaying()) {
            currentPlayingSong.getContent().setPlaying(true);
            if(ivAudioPlayerState!=null) {
                ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
            }
        } else {
            currentPlayingSong.getContent().setPlaying(false);
            if(ivAudioPlayerState!=null) {
                ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            }
        }
        // The paused position is used even while playing and goes through the same divide-by-100
        // scaling.
        seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSongResume() {
        if (this.currentPlayingSong == null || this.newsFeedItem == null || !this.currentPlayingSong.getId().equals(this.newsFeedItem.getId()))
            return;
        this.currentPlayingSong.getContent().setPlaying(true);
        if(ivAudioPlayerState!=null) {
            this.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSongPause() {
        if (this.currentPlayingSong == null || this.newsFeedItem == null || !this.currentPlayingSong.getId().equals(this.newsFeedItem.getId()))
            return;

        this.currentPlayingSong.getContent().setPlaying(false);
        if(ivAudioPlayerState!=null) {
            this.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        }
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeChange(long progress) {
        seekPositionChange(progress);
    }

    /**
     * Rescales both the maximum and the position by 100 on every tick. The UI work is posted with
     * runOnUiThread, so this can be called from any thread.
     */
    private void seekPositionChange(long progress) {
        if (currentPlayingSong == null || newsFeedItem == null || !currentPlayingSong.getId().equals(newsFeedItem.getId()))
            return;
        roundProgress.setMax(audioPlayerInterface.getPlayer().getSongDuration() / 100);
        currentSongDuration = progress / 100;


        getBaseActivity().runOnUiThread(new Runnable() {
            public void run() {

                roundProgress.setProgress(currentSongDuration);
                // Schedules an extra redraw half a second later.
                roundProgress.postInvalidateDelayed(500);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Registers this fragment for player callbacks and resolves the current song by the current
     * audio's playlist position, then syncs the view. It does nothing unless an AAP setting exists
     * and is enabled. Failures are logged only when they carry a message.
     */
    public void getCurrentAAPPlayingSong(NewsFeedItem newsFeedItem) {
        try {
            if (AppUtils.getAapSetting() == null)
                return;
            if (!AppUtils.getAapSetting().is_aap_enable())
                return;
            audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            refreshSong();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                AndroidLogger.logException(e.getMessage());
            }
        }


    }

    /**
     * Builds analytics properties; content type and caption are added only for a cover photo, and
     * Shared Via is always present.
     */
    public HashMap<String, Object> getEventProps(String contentName) {
        HashMap<String, Object> eventProps = new HashMap<>();
        if (coverPhotoBean != null) {
            String contentType = "photogallery";
            eventProps.put("Content Type", contentType);
            String feedCaption = "";
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                feedCaption = coverPhotoBean.getImage_caption();
                // Caption is cut to at most 1024 characters
                if (feedCaption.length() > 1024) {
                    // For example, a 1500-character caption keeps its first 1024 characters.
                    feedCaption = feedCaption.substring(0, 1024);
                }
            }
            eventProps.put("Feed Content Name", feedCaption);
        }
        eventProps.put("Shared Via", contentName);
        return eventProps;
    }

/**
 * Runs the ignore request synchronously on a worker thread behind a wait dialog, then applies the
 * result on the UI thread. Failure only dismisses the dialog and warns. On success the user is
 * saved as ignored, and their messages leave the data context, initialList and the adapter in that
 * order.
 */
private void requestIgnoreUser(final DiscussionMessage discussionMessage) {

    showProgressDialog(R.string.dialog_msg_wait);

    new Thread(new Runnable() {
        @Override
        public void run() {

            APIRequest.Builder builder = RequestBuilder.getBuilder();
            final GuestUser discussionGuestUser = GuestUser.from(discussionMessage.getCreatedByUser());
            // The guest user's id is the only path id in the request.
            builder.setPathIds(discussionGuestUser.getId());

            if (!AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showAlert(getString(R.string.warning_msg_change_not_effected));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(discussionGuestUser.getId());
                        AppDelegate.getUserManager().save();

                        if (forumPostCard != null) {
                            // Ignoring the group's own author closes the screen, since the whole
                            // discussion belongs to them.
                            if (forumPostCard.getCreatedBy().get_id().equalsIgnoreCase(discussionGuestUser.get_id())) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().finish();
                                }
                            }
                            // Broadcast whenever the discussion is a forum group, whether or not
                            // the screen is closing.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                        }
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        AppDelegate.getDataContext().removeDiscussionMessageByUserId(discussionGuestUser.getId());
                        removeDeletedMesssageFromInitialMessageList(discussionGuestUser.getId());
                        mAdapter.removeListObject(discussionGuestUser.getId());

                        dismissProgressDialog();
                        // An emptied list triggers a refresh so the screen loads content again.
                        if (mAdapter.isEmpty()) {
                            startRefreshing();
                        }

                        showAlert(getString(R.string.message_user_has_been_ignored));
                    }
                });
            }

        }
    }).start();
}

    /*
     * Shows a discussion thread under a single card, which is a news feed item, a cover photo or a
     * forum post, and keeps that card's audio controls and download progress in step with playback and
     * download events. Playback events from the inherited feed audio player and download callbacks
     * both only change flags on the current item and then call refershChild, which redraws the play
     * icon, spinner, duration, ring progress and download bar on the UI thread. The current item is
     * the shared state between these paths. Layout helpers choose where the "view previous comments"
     * link sits, based on the message order, and tint separators from whichever theme fits the card.
     */

    /**
     * Shows a dialog with the client name as title and a single OK button that only dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // change color of buttons
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            okButton.setAllCaps(false);
        }
    }

    /**
     * Asks the user to confirm before ignoring the author of the message; only the positive button
     * calls requestIgnoreUser, and Cancel just dismisses the dialog.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {
        final GuestUser user = GuestUser.from(directMessage.getCreatedByUser());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, user.getDisplayName()));

        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // change color of buttons
        Button yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (yesButton != null) {
            yesButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            yesButton.setAllCaps(false);
        }

        Button noButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (noButton != null) {
            noButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            noButton.setAllCaps(false);
        }
    }

    /**
     * The inherited one-argument playFeedAudio reports whether playback of the item started; only
     * then is the current item switched and the listener installed.
     */
    private void playFeedAudio(NewsFeedItem item, View view) {

        if (playFeedAudio(item)) {

            // When another item was already current, its flags are cleared and the views are
            // redrawn before the switch, so the old item stops showing as playing or buffering.
            // Replaying the same id skips this reset.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(item.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refershChild();
            }

            currentPlayingSong = item;
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    /**
     * The argument is not forwarded: the parent always receives the anonymous listener below,
     * which turns player events into flag changes on currentPlayingSong and then redraws.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int max) {
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(max);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refershChild();
                }
            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // refershChild posts to the UI thread itself, so this wrapper adds a second
                    // hop but changes no result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refershChild();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Uses the three-argument showAlert with the error title, not the private
                // one-argument variant above.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                if (isBuffering) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refershChild();
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refershChild();
                }
            }
        });
    }

    /**
     * Redraws the audio views from the current item's flags. It does nothing when the fragment is
     * detached, because getActivity() is then null and there is no UI thread to post to.
     */
    private void refershChild() {
        if (this.getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentPlayingSong == null){
                    return;
                }

                if (!currentPlayingSong.getContent().isPlaying()) {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }
                } else {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                    }
                }

                // While buffering, the spinner takes the place of the play/pause icon; otherwise
                // the icon is shown and the spinner hidden.
                if (currentPlayingSong.getContent().isBufering()) {

                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setVisibility(View.GONE);
                    }
                    if (audioProgressBar != null) {
                        audioProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setVisibility(View.VISIBLE);
                    }

                    if (audioProgressBar != null) {
                        audioProgressBar.setVisibility(View.GONE);
                    }
                }

                // A known max time is divided by 1000 before formatting; for example, 185000
                // becomes 185. Before the player is prepared, the max is 0, so the content's own
                // duration is used as is.
                int timeMillis = (currentPlayingSong.getContent().getProgressMaxTime() > 0) ?
                        (int) (currentPlayingSong.getContent().getProgressMaxTime() / 1000)
                        : (currentPlayingSong.getContent().getDuration());
                String duration = AppUtils.getFormatedDuration
                        (timeMillis);

                if (tvAudioDuration != null) {

                    // A blank formatted duration hides the label instead of leaving it visible and
                    // empty.
                    if (!StringUtils.isBlank(duration)) {
                        tvAudioDuration.setText(duration);
                        tvAudioDuration.setVisibility(View.VISIBLE);
                    } else {
                        tvAudioDuration.setText("");
                        tvAudioDuration.setVisibility(View.GONE);
                    }
                }

                if (roundProgress != null && currentPlayingSong.getContent().isRunningMediaState()) {

                    // The ring's max is replaced with the track's max time only while it still
                    // reads 100, so this happens once per ring. Progress is only updated while
                    // media is running.
                    if (roundProgress.getMax() == 100) {
                        roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
                    }
                    roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
                }

                if (Constants.IS_AAP_ENABLED) {

                    // A full download bar that is already visible is left as it is, so after
                    // onDownloadFinished sets 100 the completed bar stays on screen through later
                    // redraws.
                    if (downloadProgressBar.getProgress() == 100
                            && downloadProgressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (currentPlayingSong.isDownloading()) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setProgress(currentPlayingSong.getPercent());
                    } else {
                        // When no download is in progress, the bar is reset to 0 but its
                        // visibility is not changed.
                        downloadProgressBar.setProgress(0);
                    }
                }
            }
        });
    }

    /**
     * The current item is only cleared when IS_AAP_ENABLED is off; otherwise it stays set so later
     * download callbacks can still update its percent and redraw.
     */
    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSong = null;
        }
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(0);
            changeButtonText(currentPlayingSong);
        }

        refershChild();

    }

    @Override
    public void onStartDownload() {
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
        if (currentPlayingSong != null) {
            currentPlayingSong.setIsDownloading(true);
            currentPlayingSong.setPercent(0);
        }

        refershChild();
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {

        if (currentPlayingSong != null) {
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }

    @Override
    public void onDownloadingError(NewsFeedItem newsFeedItem) {


        if (newsFeedItem == null) {
            return;
        }

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(0);
            currentPlayingSong.setIsDownloading(false);
        }

        refershChild();
    }

    @Override
    public void onDownloadProcess(long downloadId, NewsFeedItem newsFeedItem, int percent, long timeRemaining) {
        super.onDownloadProcess(downloadId, newsFeedItem, percent, timeRemaining);

        newsFeedItem.setPercent(percent);
        newsFeedItem.setIsDownloading(true);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(percent);
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();
    }

    @Override
    public void onDownloadFinished(long downloadId, NewsFeedItem newsFeedItem) {
        super.onDownloadFinished(downloadId, newsFeedItem);

        newsFeedItem.setPercent(100);
        newsFeedItem.setIsDownloading(true);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(100);
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }

    /**
     * Sends a DeleteSelfForum request with the group's id as its path id; the result arrives
     * through the API client under TAG_GROUP_DELETE_API.
     */
    private void deleteGroupRequest(Group group) {
        APIRequest.Builder request = RequestBuilder.getBuilder();
        request.setPathIds(group.getId());
        AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, request.build(), TAG_GROUP_DELETE_API);
    }

    /**
     * Hides the footer link with both of its separators and the header link with its bottom
     * separator. The header's upper separator is left as it is.
     */
    private void makeVisibilityOffForAllMoreLables() {
        if (IS_LIVE_CHAT_ENABLED) {
            return;
        }
        footerViewPreviousComments.setVisibility(View.GONE);
        footerBottomSeperatorLine.setVisibility(View.GONE);
        footerUpperSeperatorLine.setVisibility(View.GONE);

        viewPreviousComments.setVisibility(View.GONE);
        bottomSeperatorLine.setVisibility(View.GONE);
    }

    /**
     * The empty-thread label is only shown when it is requested and commenting is enabled, so a
     * thread with commenting off never shows it.
     */
    private void changeVisibilityOfNoTextLable(boolean aShowNoTextLable) {

        if (noItemTextView != null) {
            if (aShowNoTextLable && isCommentingEnabled) {
                noItemTextView.setVisibility(View.VISIBLE);
            } else {
                noItemTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With "upvoting" order the link goes to the footer with both footer separators; otherwise it
     * goes to the header with its bottom separator. Each case hides the other set.
     */
    private void handleVisibilityOfMoreTextAccordingOrderType() {
        if (IS_LIVE_CHAT_ENABLED) {
            return;
        }

        if (messageOrderType.equals("upvoting")) {

            footerViewPreviousComments.setVisibility(View.VISIBLE);
            footerBottomSeperatorLine.setVisibility(View.VISIBLE);
            footerUpperSeperatorLine.setVisibility(View.VISIBLE);

            viewPreviousComments.setVisibility(View.GONE);
            bottomSeperatorLine.setVisibility(View.GONE);

        } else {

            viewPreviousComments.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.VISIBLE);

            footerViewPreviousComments.setVisibility(View.GONE);
            footerBottomSeperatorLine.setVisibility(View.GONE);
            footerUpperSeperatorLine.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the header card from the first non-null source, checked in this order: news feed
     * item, then cover photo, then forum post. It returns null when none is set. Commenting is
     * disabled when the chosen source has it off.
     */
    private View getCardViewAccordingCardOject() {
        View view = null;
        if (newsFeedItem != null) {
            if (!newsFeedItem.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(newsFeedItem);

            // Separators take the item's own card shadow color when its theme has one;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getCard_shadow_color())) {

                upperSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));

            }
        } else if (coverPhotoBean != null) {
            if (!coverPhotoBean.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(coverPhotoBean);
            // Cover photos take their separator color from the gallery detail theme's list
            // separator color, not from the item.
            if (galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())) {
                upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));


            }
        } else if (forumPostCard != null) {

            if (!forumPostCard.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(null, forumPostCard);

            // Forum posts use the app-wide main theme stored in SharedPref for their separator
            // color.
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (mainThemeInfoObject != null && !StringUtils.isBlank(mainThemeInfoObject.getCard_shadow_color())) {

                upperSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
            }
        }
        return view;
    }

    /*
     * Shows the comment thread under a news feed card, a cover photo or a forum post group in a
     * ListView with a themed header. It starts collapsed: the adapter shows a fixed number of messages
     * and a "view previous comments" label. The first tap expands to the full first page, and later
     * taps load further pages. Switching between chronological and upvote order clears the group's
     * locally stored messages, empties the adapter and fetches again. The fields mGroup, initialList,
     * messageOrderType and ispreviousCommentsTextClicked are shared by these paths, and
     * handleVisibilityOfLables shows or hides the labels to match them.
     */

	@Override
	protected void setRootMessageIdNull() {
		rootMessageIdOfReply = null;
		replytoID = null;
	}

	/**
	 * Always returns to the collapsed state before fetching. This makes the new order start from
	 * the first page instead of continuing the old paging.
	 */
	private void onOrderButtonClicked(String orderType) {

		showProgressDialog(R.string.dialog_msg_wait);
		makeVisibilityOffForAllMoreLables();
		ispreviousCommentsTextClicked = false;

		messageOrderType = orderType;
		if(initialList != null)
			initialList.clear();
		OverScrollListView mListView = ((OverScrollListView) this.mListView);
		if (orderType.equals("chronological")) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			// In chronological order the scroll listener ignores overscroll at the bottom. Upvote
			// order turns it on below.
			startScrollListener.setIsListenToBottomScrollOver(false);
			// The selected order icon takes the primary CMS colour, and the other icon goes back
			// to the header tint.
			chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);

		} else {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			startScrollListener.setIsListenToBottomScrollOver(true);
			upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(), chron);

		}
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The flag was set to false a few lines above, so the adapter returns to its fixed-count,
		// collapsed view here.
		if (!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(true);

		} else {
			mAdapter.setFixedCount(false);
		}

		// The local rows, the adapter items and the sync marker are all cleared before fetchData.
		// Otherwise messages in the old order would be merged with the new results.
		AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
		mAdapter.clear();
		mAdapter.setLastSyncMessageDetail();
		lastSyncMessageDate = null;
		fetchData();

	}


    /**
     * The first call swaps the fixed-count view for all of initialList. Every later call asks for
     * the next page instead.
     */
    private void onViewMoreCommentClicked(OverScrollListView listView) {


		if(!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(false);
        mAdapter.clear();
			// Indexes the stored messages by object id so reply lists can be matched to the first
			// page's items.
			List<DiscussionMessage> listMsgsFromDb = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
			HashMap<String, DiscussionMessage> msgMap = new HashMap<>();
			for (DiscussionMessage msg : listMsgsFromDb)
				msgMap.put(msg.getObjectId(), msg);
			// Copies a stored, non-empty replies list onto the matching first-page message. For
			// example, if item "a" has no replies but stored row "a" does, "a" takes the stored
			// list. Items with no stored row, or whose stored list is empty, keep their own
			// replies.
			for (DiscussionMessage discussionMessage : initialList) {
				if (msgMap.get(discussionMessage.getObjectId()) != null) {
					if (!TextUtils.isEmpty(msgMap.get(discussionMessage.getObjectId()).getReplies_list())) {
						discussionMessage.setReplies_list(msgMap.get(discussionMessage.getObjectId()).getReplies_list());
					}
				}
			}


        mAdapter.addOrUpdateItems(initialList);

			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			ispreviousCommentsTextClicked = true;
		}
		else {
			// Records how many items were already shown before loadMore adds the next page.
			lastPosition = mAdapter.getCount();
			loadMore();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results from the edit request are used. The updated Group is rebuilt
        // from the bundle extra, and a null result is ignored.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
			final Group group = (Group) ConversionHelper.objectFromBundle(intent.getBundleExtra(NewDiscussionActivity.GROUP));
			if (group != null) {
				onGroupUpdated(group);
			}
		}
	}

	private void onGroupUpdated(Group group) {
		// The header card is the first child of listHeaderLayout. It is passed to getView with the
		// new group so the card shows the edited data.
		getView(listHeaderLayout.getChildAt(0), group);
	}

	/**
	 * Builds the card menu without Report and Delete. Only Edit does anything, and it opens
	 * PublishActivity for the item.
	 */
	private void showMoreOptionsPopup(final NewsFeedItem item, View menuButton) {
		List<PopupItem> popupItemList = AppUtils.getCardMenuPopupList(getContext());
		AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
		AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
		AppUtils.showPopup(getActivity(), listView, menuButton, item, popupItemList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
			@Override
			public void onPopupItemClick(int itemIndex, Object popupItemObject, Popup.DefaultPopupClickListener onPopupClickListener) {
				// itemIndex is used as an ordinal into CardOptionsPopUp.values() to find the
				// chosen option.
				Constants.CardOptionsPopUp index = Constants.CardOptionsPopUp.values()[itemIndex];
				switch (index) {
					case MENU_EDIT:
						editSelfPublishFeed(item);
						break;
					default:
						break;
				}
			}
		});

	}
	private void editSelfPublishFeed(NewsFeedItem newsFeedItem) {
		Intent intent = new Intent(getContext(), PublishActivity.class);
        // The item is passed as a JSON string under "news_feed_item".
        intent.putExtra("news_feed_item", ConversionHelper.objectToJson(newsFeedItem));
		startActivity(intent);
	}

	/**
	 * The active colour is the primary CMS colour and the inactive colour is darker gray. The main
	 * theme's button colour and sub-text colour replace them when they are set. The like-count bar
	 * appears only when improvised likes are on and the group has at least one like.
	 */
	private void setLikeDataGroup(Holder.DiscussionItemHolder holder, final Group group) {

		  // Returns without change when discussionItemHolder is unset or the fragment has no
		  // context.
		  if(discussionItemHolder == null || getContext() == null)
			return;
		  FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
		  int defaultColor =AppUtils.getObvomexPrimaryColorCms(getActivity());
		  int inActiveColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
		  if(mainThemeInfoObject!=null){
			  if (!TextUtils.isEmpty(mainThemeInfoObject.getCard_abutton_color()))
				  defaultColor = Color.parseColor(mainThemeInfoObject.getCard_abutton_color());

			  if (!TextUtils.isEmpty(mainThemeInfoObject.getCard_sub_text_color()))
				  inActiveColor = Color.parseColor(mainThemeInfoObject.getCard_sub_text_color());
		  }

		if(holder.ivLike != null) {
			AppUtils.setLikeIconFilterGroup(holder.ivLike, group, defaultColor, inActiveColor);
			holder.ivLike.invalidate();
		}

		if(holder.ivFavorite != null) {
			holder.ivFavorite.setColorFilter(group.isIs_favorite() ? defaultColor : inActiveColor);
			holder.ivFavorite.invalidate();
		}
		if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && group.getLikes_count() > 0) {
			discussionItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
			int likesCount = group.getLikes_count();
			boolean isLikedBy = group.isLikedBy();
			discussionItemHolder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, isLikedBy, group.getLikedByUsers()));


			AppUtils.setLikeCountBarEmojiImages(discussionItemHolder.likeEmojiList, group.getLikeFrequency());
			discussionItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the like detail screen for this group's id and like frequencies.
					ApplicationPager.openLikeDetailScreen(getActivity(), group.getId(), group.getLikeFrequency(),false);
				}
			});

		} else {
			discussionItemHolder.likeCountBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the item's own theme, or the main feed theme when the item has none. Colours are parsed
	 * inside try, so a malformed colour string is logged and the icon tinting is skipped. The
	 * like-count bar below is still updated.
	 */
	private void setLikeDataNewsFeed(BaseViewHolder holder, final NewsFeedItem item) {
		if(holder == null || getContext() == null)
			return;
		int defaultColor = 0;
		int inActiveColor = 0;
		NewsFeedThemeInfo newsFeedThemeInfo;
		if(item.getThemeInfo() == null)
			newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
		else
			newsFeedThemeInfo =  item.getThemeInfo();

		try {
			defaultColor =AppUtils.getObvomexPrimaryColorCms(getContext());
			inActiveColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
			if (newsFeedThemeInfo != null) {
				if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_sub_text_color()))
					inActiveColor =	Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color());
				if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_abutton_color()))
					defaultColor = Color.parseColor(newsFeedThemeInfo.getCard_abutton_color());
				// For NEW_CARD the footer text colour, when set, becomes the final inactive
				// colour. For the old card the sub-text colour is applied again.
				if(cardLayoutView == CardLayout.NEW_CARD) {       // for new card
					if (!TextUtils.isEmpty(newsFeedThemeInfo.getFooter_text_color()))
						inActiveColor = Color.parseColor(newsFeedThemeInfo.getFooter_text_color());
				}
				else{
					if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_sub_text_color()))
						inActiveColor = Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color());
				}
			}
			AppUtils.setLikeIconFilter(holder.ivLike, item, defaultColor, inActiveColor);
			holder.ivFavorite.setColorFilter(item.is_favorite() ? defaultColor : inActiveColor);
		}
		catch (Exception ex){
			AndroidLogger.logException(ex.getMessage());
		}

		if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && item.getLikes_count() > 0) {
			holder.likeCountBarLayout.setVisibility(View.VISIBLE);
			int likesCount = item.getLikes_count();
			// Checks whether the signed-in main user is among the likers, which changes the
			// wording of the bar text.
			boolean isLikedBy = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
			holder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, isLikedBy, item.getLikedByUsers()));


			AppUtils.setLikeCountBarEmojiImages(holder.likeEmojiList, item.getLikeFrequency());
			holder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The like detail screen is opened with the item's afty discussion id, not the
					// feed item id.
					ApplicationPager.openLikeDetailScreen(getActivity(), item.getAftyDiscussionId(), item.getLikeFrequency(),false);
				}
			});

		} else {
			holder.likeCountBarLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Applies the first theme that applies, in this order: the news feed item's theme (or the main
	 * feed theme), then the gallery theme, then the main theme from SharedPref. The header view
	 * gets the background or separator colour, while the list and the load-more footer get the
	 * card or background colour.
	 */
	private void setThemeOfList(OverScrollListView mListView, View listheaderView) {

		if (newsFeedItem != null) {
			NewsFeedThemeInfo newsFeedThemeInfo;
			if (newsFeedItem.getThemeInfo() == null)
				newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
			else
				newsFeedThemeInfo = newsFeedItem.getThemeInfo();
			// When a news feed item is present but its theme has no card text colour, nothing is
			// themed and the later branches are not tried.
			if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getCard_text_color())) {
				viewPreviousComments.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				mListView.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getCard_bg_color()));
				mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getCard_bg_color()));
				listheaderView.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getBackground_color()));
			}
		}
		else if(galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())){
			viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			mListView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			// With a gallery theme, the header background uses the list separator colour.
			listheaderView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
		}
		else{
			FeaturedFeeds mainTheme = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
			if(mainTheme != null){
				viewPreviousComments.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				mListView.setBackgroundColor(Color.parseColor(mainTheme.getCard_bg_color()));
				mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(mainTheme.getCard_bg_color()));
				listheaderView.setBackgroundColor(Color.parseColor(mainTheme.getBackground_color()));
			}

		}


	}

	/**
	 * Returns a full-width divider view. Its height comes from the comments separator dimension
	 * and its colour is the default shadow colour.
	 */
	private View getSeperatorLine() {

		View v = new View(getContext());
		int commentDetailScreenLineSeparator = (int) getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, commentDetailScreenLineSeparator));
		v.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
		return v;

	}

	/**
	 * Builds a plain 16dip grey label with core_space margins on every side. It is centred when
	 * includeStatisticView is true and uses Roboto-Light only for NEW_CARD.
	 */
	private TextView getNoTextViewObject(String text, boolean includeStatisticView) {
		TextView noTextText = new TextView(getContext());
		int margin = (int) getResources().getDimension(R.dimen.core_space);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		noTextText.setLayoutParams(layoutParams);
		if (includeStatisticView)
			noTextText.setGravity(Gravity.CENTER_HORIZONTAL);
		noTextText.setText(text);
		noTextText.setTypeface(noTextText.getTypeface(), Typeface.NORMAL);
        noTextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		noTextText.setTextColor(Color.parseColor("#7a787a"));
		if(cardLayoutView == DiscussionChatFragmentwithNewLayout.CardLayout.NEW_CARD)
			FontManager.setFont(getContext(), "Roboto-Light.ttf", noTextText);
		return noTextText;
	}

	private LinearLayout getRootLinearLayout() {

		LinearLayout linearLayout = new LinearLayout(getContext());
		// AbsListView layout params are the type a ListView expects for the views it holds
		// directly, such as headers.
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		return linearLayout;
	}

    /**
     * Merges the stored messages back into the adapter without clearing it first. It then scrolls
     * to the position that was last visible and recomputes the labels from the stored count.
     */
    private void reloadListWithExistingData() {
        List<DiscussionMessage>messageList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
        if(mAdapter != null) {
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
			isreplyRefresh = true;
            mAdapter.addOrUpdateItems(messageList);
            scrollListToPosition(last);
            handleVisibilityOfLables(messageList!=null?messageList.size():0);
        }
    }

    /**
     * Decides whether the more label shows. A positive comment count is taken from the news feed
     * item, else the cover photo, else the forum post. When collapsed, the label needs more than 3
     * messages. When expanded, it needs at least 10, which marks a full page with more possibly
     * left. For example, 4 collapsed messages show it, while 9 expanded messages hide it.
     */
    private void handleVisibilityOfLables(int messageListSize) {

	        NewsFeedItem newsFeedItem = this.newsFeedItem;

	        if (newsFeedItem != null && newsFeedItem.getTotalComments() > 0) {
						if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
							if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						changeVisibilityOfNoTextLable(false);
            }
            else if (coverPhotoBean != null && coverPhotoBean.getTotalComments() > 0) {
                    if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
                        if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
                            makeVisibilityOffForAllMoreLables();
							}
                    }
						changeVisibilityOfNoTextLable(false);
            }
            else if (forumPostCard != null && forumPostCard.getMessagesCount() > 0) {
                    if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
                        if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
                            makeVisibilityOffForAllMoreLables();
							}
                    }
						changeVisibilityOfNoTextLable(false);
            }
            else {
					// With no comments on any source, the list counts as already expanded. The
					// no-comments label is shown and all more labels are hidden.
					ispreviousCommentsTextClicked = true;
					changeVisibilityOfNoTextLable(true);
					makeVisibilityOffForAllMoreLables();
            }

	        // An empty list always hides the more labels, even when the source reports comments.
	        if (messageListSize == 0) {
				makeVisibilityOffForAllMoreLables();
        }
    }

    /*
     * Binds like, comment and favorite state of a discussion's feed item and cover photo into view
     * holders, and tells the rest of the app about changes through LikeAndCommentTracker and a
     * broadcast intent. The feed path runs through the holder-based updateLikeAndCommentsforFeeds,
     * which writes the combined summary text and, for NEW_CARD, hands off to the overload that shows
     * separate counters. The shared field cardLayoutView decides which views ViewHolder looks up and
     * which count path runs, so it must be set before holders are built. Favorite requests, a
     * VIP-gated profile opener and an adapter for suggested items round it out; the audio, download
     * and error callbacks do nothing.
     */

    /**
     * Builds the summary line in vh.tvComment from the item's totals, then syncs the like icon,
     * the NEW_CARD counters, the tracker and a broadcast. Any exception partway through is only
     * logged, and every later step, including the broadcast, is skipped.
     */
    private void updateLikeAndCommentsforFeeds(BaseViewHolder vh, NewsFeedItem newsFeedItem) {
        try {
            int commentCount = 0;
            // With zero comments the summary is hidden here, but a nonzero like count below makes
            // it visible again with only the likes text.
            if (newsFeedItem.getTotalComments() == 0) {
                if (noItemTextView != null) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
                bottomSeperatorLine.setVisibility(View.GONE);
                vh.tvComment.setVisibility(View.GONE);

            } else {
                commentCount = newsFeedItem.getTotalComments();
                vh.tvComment.setVisibility(View.VISIBLE);
                vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.comments,
                                commentCount, commentCount)));

            }
            if (newsFeedItem.getLikes_count() > 0) {
                int likes = newsFeedItem.getLikes_count();
                vh.tvComment.setVisibility(View.VISIBLE);
                // Example: 3 likes and 2 comments give the likes plural, a space, then the
                // comments plural, replacing the comments-only text set above; 5 likes and 0
                // comments give the likes plural alone.
                if (commentCount > 0) {
                    vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, likes, likes)
                            + " " + mActivity.getResources()
                            .getQuantityString(R.plurals.comments, commentCount,
                                    commentCount)));
                } else {
                    vh.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, likes, likes)));
                }
            }

            setLikeDataNewsFeed(vh, newsFeedItem);
            // For NEW_CARD the summary line just built is hidden again and the separate numeric
            // counters take over.
            if (cardLayoutView == CardLayout.NEW_CARD) {
                updateLikeAndCommentsforFeeds(newsFeedItem, vh.ivLike, vh.tvComment, newsFeedHolder.tvLikeCount, newsFeedHolder.tvCommentCount);
            }
            // The tracker gets the same totals as the broadcast below.
            LikeAndCommentTracker.getInstance().addItem(newsFeedItem.getId(),
                    newsFeedItem.getLikes_count(),
                    newsFeedItem.getTotalComments(), newsFeedItem.getHas_liked(), newsFeedItem.is_favorite());
            // Let other screens showing this item refresh their like/comment state
            if (getActivity() != null) {
                // Extras carry the full like state: counts, flags, the like type name, the like
                // frequency as JSON and the list of liking users.
                Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
                intent.putExtra("itemID", newsFeedItem.getId());
                intent.putExtra("comment_count", newsFeedItem.getTotalComments());
                intent.putExtra("is_liked", newsFeedItem.getHas_liked());
                intent.putExtra("is_favorite", newsFeedItem.is_favorite());
                intent.putExtra("like_count", newsFeedItem.getLikes_count());
                intent.putExtra("like_type", newsFeedItem.getLikeType().getTypeName());
                intent.putExtra("like_frequency", ConversionHelper.objectToJson(newsFeedItem.getLikeFrequency()));
                intent.putParcelableArrayListExtra("liked_by", newsFeedItem.getLikedByUsers());
                getActivity().sendBroadcast(intent);

            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());

        }
    }

    /**
     * Always hides the summary line and shows raw counters instead; either counter view may be
     * null and is then skipped.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem newsFeedItem, ImageView ivLike, TextView tvComment, TextView tvLikeCount, TextView tvCommentCount) {
        tvComment.setVisibility(View.GONE);
        if (tvLikeCount != null) {
            if (newsFeedItem.getLikes_count() == 0) {
                // INVISIBLE rather than GONE keeps the counter's space, so the footer layout does
                // not shift when a count drops to zero.
                tvLikeCount.setVisibility(View.INVISIBLE);
            } else {
                tvLikeCount.setVisibility(View.VISIBLE);
                tvLikeCount.setText(String.valueOf(newsFeedItem.getLikes_count()));
            }
        }
        if (tvCommentCount != null) {
            if (newsFeedItem.getTotalComments() == 0) {
                tvCommentCount.setVisibility(View.INVISIBLE);
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
                // Comments go through StringUtils.formatRelativeNumber while likes are shown as
                // the plain number.
                tvCommentCount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getTotalComments()));
            }
        }
    }

    /**
     * Icons are tinted on the passed holder, but the like count bar is always read from the
     * coverPhotoHolder field; nothing is done when that field is null or the fragment has no
     * context.
     */
    private void setLikeDataCoverPhoto(ViewHolder holder, CoverPhotoBean coverPhotoBean) {
        if (coverPhotoHolder == null || getContext() == null)
            return;
        try {
            // Default colors come from resources and the CMS primary color; a non-empty theme
            // color replaces each one.
            int unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (galleryDetailTheme != null) {
                if (!TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
                    // Color.parseColor throws on a malformed string, which the catch turns into a
                    // log entry, leaving the icons untinted.
                    unSelectedColor = Color.parseColor(galleryDetailTheme.getText_color());
                }
                if (!TextUtils.isEmpty(galleryDetailTheme.getGrid_button_pressed_color())) {
                    selectedColor = Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color());
                }
            }
            AppUtils.setLikeIconFilterCoverPhoto(holder.ivLike, coverPhotoBean, selectedColor, unSelectedColor);

            if (holder.ivFavorite != null) {
                holder.ivFavorite.setColorFilter(coverPhotoBean.isIs_favorite() ?
                        selectedColor : unSelectedColor);
                holder.ivFavorite.invalidate();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // The bar appears only when the client enables improvised likes and there is at least one
        // like; otherwise it is hidden, so stale bars from earlier binds do not remain.
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && coverPhotoBean.getLikes_count() > 0) {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int likesCount = coverPhotoBean.getLikes_count();
            // Whether the current user is among the likers changes the bar text built by
            // AppUtils.getLikeUserBarText.
            boolean likedByMe = coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId());
            coverPhotoHolder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, likedByMe,
                    coverPhotoBean.getLikedByUser()));
            AppUtils.setLikeCountBarEmojiImages(coverPhotoHolder.likeEmojiList, coverPhotoBean.getLikeFrequency());
            // Tapping the bar opens the like detail screen for this discussion id with the current
            // like frequency.
            coverPhotoHolder.likeCountBarLayout.setOnClickListener(view -> ApplicationPager.openLikeDetailScreen(getActivity(),
                    coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeFrequency(), false));
        } else {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both favorite calls send the same auth and device headers; favoriting passes the uuid as a
     * query parameter, while unfavoriting passes it as a path id.
     */
    private void requestFavoriteGroup(String accessToken, String groupUuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setHeaderParameter("device_id",
                AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", groupUuid);
        // The result comes back under TAG_FAVORITE_GROUP rather than to this method.
        AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
    }

    private void requestUnFavoriteGroup(String accessToken, String groupUuid) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", accessToken);
        builder.setHeaderParameter("device_id",
                AppDelegate.getUserManager().getUDID());
        builder.setPathIds(groupUuid);
        AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);

    }

    /**
     * Does nothing when the base activity reports the profile as attached to the feed topic.
     * Otherwise non-VIP users see a VIP dialog if profile access is VIP-only, and everyone else
     * goes straight to the profile.
     */
    private void openUserProfile(GuestUser guestUser) {
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            MainUser user = AppSession.getInstance().getMainUser();
            if (AppUtils.isAccessToUserProfileToVip() &&
                    !user.isObvoMexVip()) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                ApplicationPager.openProfile(getActivity(),
                        guestUser.toBundle());
            }
        }
    }

    /**
     * mutate() gives this drawable its own state, so the black tint is not shared with other uses
     * of the same resource.
     */
    private Drawable getCorneredBack() {
        Drawable menuDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.bg_cornered_imageview_back);
        menuDrawable.mutate().setColorFilter(getActivity().getResources().getColor(R.color.black_color), PorterDuff.Mode.SRC_ATOP);
        return menuDrawable;
    }

    /**
     * The callbacks below come from the implemented interfaces and are left empty, so these events
     * have no effect on this screen.
     */
    @Override
    public void onError(String error) {
    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void resetPlayerInfo(int index) {

    }

    /**
     * Always reports false.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    /**
     * Caches the views of a gallery-style card; which views exist depends on cardLayoutView at
     * construction time.
     */
    public class ViewHolder {
        TextView txtCaption, tvComment;
        ImageView ivComment, img, ivLike, ivShare, ivFavorite;
        View progressBar, top_margin, likeCountBarLayout;
        TextView tvLikeNameCount;

        List<ImageView> likeEmojiList;

        View actionsLayout;
        TextView tvLikeCount, tvCommentCount;

        public ViewHolder(View view) {
            txtCaption = view.findViewById(R.id.txt_caption);
            tvComment = view.findViewById(R.id.tv_comment);
            img = view
                    .findViewById(R.id.list_image);
            ivLike = view.findViewById(R.id.ivLike);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            ivComment = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            // The comment icon starts hidden and is shown only for NEW_CARD.
            ivComment.setVisibility(View.GONE);
            ivShare = view
                    .findViewById(R.id.ivCardActionMenu);
            progressBar = view
                    .findViewById(R.id.loaderView);
            top_margin = view
                    .findViewById(R.id.gallery_list_top_margin);
            likeCountBarLayout = view.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = view
                    .findViewById(R.id.tv_like_name_count);

            // Fixed order, first to third emoji slot; setLikeCountBarEmojiImages fills them in
            // this order.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) view.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.thirdEmoji));
            // For OLD_CARD, actionsLayout, tvLikeCount and tvCommentCount stay null, which is why
            // the count overload checks its counter views for null.
            if (cardLayoutView == CardLayout.NEW_CARD) {
                ivComment.setVisibility(View.VISIBLE);
                actionsLayout = view.findViewById(R.id.footer);
                tvLikeCount = view.findViewById(R.id.tv_like_count);
                tvCommentCount = view.findViewById(R.id.tv_comment_count);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvLikeCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", tvCommentCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf", txtCaption);
            }
        }
    }

    /**
     * Shows suggested feed items as thumbnail cards with titles; tapping one opens that discussion
     * through the base activity.
     */
    private class SuggestedItemAdapter extends RecyclerView.Adapter<SuggestedItemAdapter.SuggestedItemViewHolder> {

        private ArrayList<NewsFeedItem> newsFeedItems;
        /**
         * The constructor always overwrites this default with the value passed in.
         */
        private String textColor = "#FFFFFF";

        public SuggestedItemAdapter(ArrayList<NewsFeedItem> newsFeedItems, String textColor) {
            this.newsFeedItems = newsFeedItems;
            this.textColor = textColor;
        }

        @NonNull
        @Override
        public SuggestedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.related_video_layout, null);
            return new SuggestedItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestedItemViewHolder holder, int position) {
            try {
                NewsFeedItem newsFeedItem = newsFeedItems.get(position);
                if (newsFeedItem != null) {
                    holder.suggestedViewDescription.setText(newsFeedItem.getDisplayTitle(getContext()));
                    // The listener reads the list again at the position captured during binding,
                    // rather than holding the item itself.
                    holder.itemView.setOnClickListener(view -> {
                        getBaseActivity().openDiscussion(newsFeedItems.get(position), false, null, null);
                    });
                    if (newsFeedItem != null) {
                        try {
                            // Items with a blank image URL get no background or image load, so a
                            // recycled holder can still show the previous item's image.
                            if (!StringUtils.isBlank(newsFeedItem.getAftyDiscussionImageUrl())) {
                                holder.suggestedVideoImage.setBackground(getCorneredBack());
                                // Clipping to the outline lets the cornered background round the
                                // loaded image's corners.
                                holder.suggestedVideoImage.setClipToOutline(true);
                                ImageHelper.displayDefaultImage(newsFeedItem.getAftyDiscussionImageUrl(), holder.suggestedVideoImage, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        // Retries the same URL once; passing a null listener means
                                        // a second failure does not trigger another retry.
                                        ImageHelper.displayDefaultImage(s, (ImageView) view, null);

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        // A cancelled load is retried the same way as a failed
                                        // one.
                                        ImageHelper.displayDefaultImage(s, (ImageView) view, null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list passed to the constructor, so changes to that list need
            // the adapter notified to appear.
            return newsFeedItems.size();
        }

        /**
         * Holds the thumbnail and title views of a suggested item card.
         */
        public class SuggestedItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView suggestedVideoImage;
            private TextView suggestedViewDescription;

            public SuggestedItemViewHolder(@NonNull View itemView) {
                super(itemView);
                suggestedVideoImage = itemView.findViewById(R.id.suggested_image);
                suggestedViewDescription = itemView.findViewById(R.id.suggested_video_description);
                try {
                    // Applied once per holder; a color string parseColor rejects is logged and the
                    // title keeps its layout color.
                    suggestedViewDescription.setTextColor(Color.parseColor(textColor));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }
    }

    /*
     * Defines the view holders that a chat fragment for DiscussionMessage items uses to cache the
     * child views of each kind of feed row: discussion posts, ads, polls, photo galleries, trivia,
     * rewards, GIFs and series. Each holder looks up its views once in its constructor, hides the
     * elements this layout does not show, and adds its title and caption text views to the inherited
     * localTextViews list. The discussion holder is an inner class of the fragment instance, because
     * it reads the fragment's cardLayoutType and calls setIncludeId. Those two decide which of two
     * action bars is shown and where its buttons are read from.
     *
     * Fragment that shows DiscussionMessage entries through BaseChatFragment and also serves as the
     * audio player, back button, downloader, dialog and popup callback. Its nested types cache the
     * child views of each kind of row so that binding code does not repeat findViewById calls.
     */

    /**
     * Non-static container, so its nested holders belong to a fragment instance and can reach that
     * instance's members, such as cardLayoutType and setIncludeId, without qualification.
     */
    private class Holder {

        /**
         * Plain field bag for an ad row's title, advertiser name, header and content container. It
         * has no constructor, so every field stays null until something assigns it.
         */
        private class AdColonyHolder {

            public TextView ad_title;
            public TextView advertiser_name;
            public LinearLayout contentContainer;
            public LinearLayout header_layout;
        }

        /**
         * Caches every child view of a discussion post row. Any id that is absent from the
         * inflated layout leaves its field null, and only rootView and divider_newsfeeditem are
         * null-checked before use in the constructor.
         */
        private class DiscussionItemHolder {
            public WebLinkUrlLayout lay_web_link_preview;
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private MentionTextView tvDiscussionTitle;
            private TextView tvTranslateText;
            /**
             * Final, so it is bound exactly once, in the constructor, and cannot be swapped when
             * the row is reused.
             */
            private final TagView tagView;
            private ImageView ivDiscussionImage;
            private ImageView ivLike;
            private ImageView ivFavorite;
            private ImageView ivComment;
            private TextView tvCommentsText;
            private TextView tvUserLevel;
            private ImageView ivEdited;
            private ImageView ivCardActionMenu;
            private TextView tvVerified;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private ImageView ivTrending_icon;
            private ImageView ivMoreOptions;
            private FrameLayout flLocked;
            private ImageView ivLocked;
            private View cardShadow;
            private FrameLayout flTranslate;
            private ProgressBar progressTranslate;
            private View divider_newsfeeditem;
            private View actionsLayout;
            private ImageView iVipIcon;
            private TextView trendingtext;
            private View trendingLayout;
            private ImageView ivDiscussionPlayIcon;
            private View forumImageLayout;
            private TextView tv_like_count;
            private TextView tv_comment_count;
            private View likeCountBarLayout;
            private TextView tvLikeNameCount;
            /**
             * Always holds three entries in the order first, second, third emoji, taken from
             * whichever like count bar is active. An entry is null if that id is missing in the
             * bar.
             */
            private List<ImageView> likeEmojiList;

            /**
             * The order of steps matters. Views are first looked up in itemView, and some of them
             * are hidden there. After that, the like, comment, favorite and menu buttons are
             * looked up again in the view returned by setIncludeId, which replaces those four
             * fields. The like count bar is then chosen from whichever action container matches
             * cardLayoutType.
             */
            public DiscussionItemHolder(View itemView) {

                lay_web_link_preview = (WebLinkUrlLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.lay_web_link_preview);
                ivUserPicture = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivUserPicture);
                tvUserName = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvUserName);
                // Some ids come from com.obvomex.ObvoMex.Nflpa.R and the rest from
                // com.obvomex.ObvoMex.R. The inflated layout must carry the id from the named class,
                // or the lookup returns null.
                tvTime = (TextView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
                tvDiscussionTitle = (MentionTextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionTitle);
                tvTranslateText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_translate);
                tagView = (TagView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tag_group);
                ivDiscussionImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage);
                ivLike = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                ivFavorite = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);
                ivComment = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                tvCommentsText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment);
                tvUserLevel = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvUserLevel);
                ivEdited = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.iv_edited);
                ivCardActionMenu = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                tvVerified = (TextView) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified);
                ivVerfied = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivVerified);
                pbImageLoading = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                rootView = itemView.findViewById(com.obvomex.ObvoMex.R.id.rootViewForum);
                ivTrending_icon = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivTrending_icon);
                ivMoreOptions = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.iv_more_options);

                // Sets only the bottom padding to zero and keeps the left, top and right padding
                // the layout already has. The null check allows layouts that have no
                // rootViewForum.
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), 0);
                }

                flLocked      = (FrameLayout) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fl_locked);
                ivLocked      = (ImageView)   itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_locked);

                cardShadow    = itemView.findViewById(com.obvomex.ObvoMex.R.id.cardShadow);

                flTranslate       = (FrameLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.fl_translate);
                progressTranslate = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.progressbar_translate);

                divider_newsfeeditem = itemView.findViewById(com.obvomex.ObvoMex.R.id.divider_newsfeeditem);
                actionsLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout);
                // cardShadow is hidden without a null check, while divider_newsfeeditem is hidden
                // only if the layout contains it.
                cardShadow.setVisibility(View.GONE);
                if ( divider_newsfeeditem != null) {
                    divider_newsfeeditem.setVisibility(View.GONE);
                }

                // findViewById itself returns null when the id is absent. The catch handles a
                // failing cast, for example a view with this id that is not an ImageView, in which
                // case iVipIcon stays null and construction continues.
                try{
                    iVipIcon        = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.discussion_vip_coin);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                trendingtext      = (TextView)   itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTrending);
                trendingLayout    = itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTrendinglayout);
                ivDiscussionPlayIcon = (ImageView)itemView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionPlayIcon);
                forumImageLayout  = itemView.findViewById(com.obvomex.ObvoMex.R.id.forum_image_layout);

                // This hides the comment icon found directly in itemView. Both branches below then
                // reassign ivComment from oldView, so the view later held in ivComment is hidden
                // here only if it is the same view as the one found in itemView.
                ivComment.setVisibility(View.GONE);
                tv_like_count = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_like_count);
                tv_comment_count = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment_count);
                // Action buttons are looked up in the view returned by setIncludeId
                final View oldView = setIncludeId(itemView);

                // With NEW_CARD, actionsLayoutnew is shown and actionsLayout is hidden, and the
                // otherwise-visible case reverses this. Only the visibility and the container that
                // holds the like count bar differ between the two branches; the four action
                // buttons are read from oldView in both.
                if(cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD){

                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.GONE);
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.VISIBLE);

                    // These assignments overwrite the lookups made earlier from itemView, so the
                    // row's buttons are always the ones inside the view returned by setIncludeId,
                    // not the first match in the whole item.
                    ivLike = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);

                    ivFavorite = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // The search is scoped to actionsLayoutnew because both action containers can
                    // hold a like_count_bar_layout with the same id. A search from itemView would
                    // return the first match in depth-first order, which could be the copy in the
                    // hidden container.
                    likeCountBarLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = (TextView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);

                    // A fresh list per holder, so each recycled row keeps its own three emoji
                    // views. The list is rebuilt identically in the other branch, only from a
                    // different container.
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                } else {

                    // OLD_CARD or any other value: the original action bar is visible and the new
                    // one is gone.
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.VISIBLE);
                    itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.GONE);

                    ivLike = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) oldView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // Scoped to actionsLayout so that the bar read here is the copy in the
                    // container that was just made visible.
                    likeCountBarLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = (TextView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);

                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));
                }
            }
        }
    }

    /**
     * Holder for a poll row. It keeps one PollOptionHolder per child of poll_options_layout,
     * together with the title, caption, reward and vote buttons.
     */
    private static class PollsViewHolder extends BaseViewHolder {

        /**
         * Fixed to four slots. The loop below writes slot i for every child, so the options layout
         * must have at most four children or the store throws ArrayIndexOutOfBoundsException. With
         * fewer children, the trailing slots stay null.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];
        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvpollRewardpoints;
        TextView tvPollEarnText;
        ImageView ivPollCoin;
        Button btnVote;
        Button btnVoted;
        LinearLayout polls_option_layout;

        private PollsViewHolder(View itemView) {
            super(itemView);

            tvPollTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvPollsTitle);
            tvQuizCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvpollEarnText);
            ivPollCoin = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivpollCoinIcon);
            btnVote = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnvote);
            btnVoted = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnvoted);

            polls_option_layout = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.poll_options_layout);

            // The earn text and coin icon always start hidden in this layout. tvpollRewardpoints
            // and the vote buttons keep their layout visibility.
            tvPollEarnText.setVisibility(View.GONE);
            ivPollCoin.setVisibility(View.GONE);

            // One option holder per child of the options layout
            for (int i = 0; i < polls_option_layout.getChildCount(); i++) {
                // A new holder per child, so each option's views are looked up only within that
                // option's own view, which lets every option reuse the same ids.
                PollOptionHolder holder = new PollOptionHolder();
                holder.pollOptionView = polls_option_layout.getChildAt(i);
                // The tag is the boxed Integer index i, matching the slot in optionHolderArray.
                // For example, the third child gets tag 2 and is stored in optionHolderArray[2].
                holder.pollOptionView.setTag(i);
                holder.pollDescription = (TextView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_name);
                holder.percentageDisplay = (ProgressBar) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_result_percentage_view);
                holder.tvPercentage = (TextView)holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_result_percetage);
                holder.ivTickImage = (ImageView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_tick_image);
                holder.ivOptionImage = (ImageView) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
                holder.pbImageLoading = (ProgressBar) holder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);

                // The array index equals the child position, so the view's tag and the array slot
                // always agree.
                optionHolderArray[i] = holder;
            }

            // The earn text is registered even though it was hidden above. Registration does not
            // depend on visibility.
            localTextViews.add(tvPollTitle);
            localTextViews.add(tvQuizCaption);
            localTextViews.add(tvpollRewardpoints);
            localTextViews.add(tvPollEarnText);

        }
    }

    /**
     * Holder for a photo gallery row with a CustomViewPager slider, a dot indicator and a
     * call-to-action button.
     */
    private static class PhotoGalleryViewHolder extends BaseViewHolder {

        TextView tvGalleryTitle, tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;
        View btnViewGalleryLayout;

        private PhotoGalleryViewHolder(View itemView) {
            super(itemView);

            tvGalleryTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryCaption);

            btnViewGallery = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGallery);
            btnViewGalleryLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.view_gallery_button_layout);
            // Both the view-gallery button and its surrounding layout are hidden, so neither takes
            // up space in this row.
            btnViewGalleryLayout.setVisibility(View.GONE);
            btnViewGallery.setVisibility(View.GONE);

            // Only the title and caption are added to localTextViews; button labels are not.
            localTextViews.add(tvGalleryTitle);
            localTextViews.add(tvGalleryCaption);
        }
    }

    /**
     * Holder for a trivia row. All reward and action elements start hidden, so only the title and
     * caption show unless binding code shows the others again.
     */
    private static class TriviaViewHolder extends BaseViewHolder {

        ImageView ivquizCoinIcon;
        TextView tvQuizTitle, tvQuizCaption;
        TextView tvQuizRewardPoint;
        TextView tvQuizEarnText;
        Button btnStartQuiz, btnCompletedQuiz;
        ImageView ivChallengeCoinIcon;

        private TriviaViewHolder(View convertView) {
            super(convertView);

            tvQuizTitle = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizTitle);
            tvQuizCaption = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvquizEarnText);
            btnStartQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // ivChallengeCoinIcon uses the id ivquizCoinIcon. The ivquizCoinIcon field is never
            // assigned in this constructor and stays null.
            ivChallengeCoinIcon = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.ivquizCoinIcon);

            // Hiding these in the constructor sets the default state of each newly created row.
            btnStartQuiz.setVisibility(View.GONE);
            btnCompletedQuiz.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            tvQuizEarnText.setVisibility(View.GONE);
            tvQuizRewardPoint.setVisibility(View.GONE);

            localTextViews.add(tvQuizTitle);
            localTextViews.add(tvQuizCaption);
        }
    }

    /**
     * Holder for a reward row with a custom LinearLayout redeem button that holds the coin amount,
     * label and coin icon, plus the count of redemptions still available.
     */
    private static class RewardViewHolder extends BaseViewHolder {

        TextView tvTitle, tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            tvCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            cardLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.cardLayout);
            availableredumptions = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnReward);
            redeem_button_coin_amount =(TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable =(TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon =(ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_icon);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Holder for a GIF row with a normal and a blurred image, a call-to-action button and quiz
     * start and complete buttons. Unlike the trivia holder, it hides none of its views.
     */
    private static class GIFViewHolder extends BaseViewHolder {

        TextView tvTitle, tvDescription;
        ImageView gifImage ,blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz, btnCompleteQuiz;

        private GIFViewHolder(View convertView) {
            super(convertView);

            tvTitle = (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFTitle);
            tvDescription= (TextView) convertView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFCaption);
            gifImage = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage);
            blurGifImage = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage_blur);
            callToActionGIF = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGIF);

            photoLayout = convertView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            // pbImageLoading and access_level_overlay are inherited fields that this holder
            // assigns, unlike the poll, gallery, trivia and reward holders, which leave them
            // unassigned here.
            this.pbImageLoading = (ProgressBar) convertView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) convertView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);

            btnStartQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) convertView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);

            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

    /**
     * Holder for a series row with a view count area, an image with a pano icon and a view-series
     * button. The view count fields are final, so each is bound once.
     */
    private static class SeriesViewHolder extends BaseViewHolder {

        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;
        TextView tvCaption, tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        Button btnCallToActionViewSeries;

        private SeriesViewHolder(View itemView) {
            super(itemView);

            layoutWhoView = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.layout_who_view);
            viewCountImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.viewUserIcon);
            viewCount = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCount);
            tvCaption = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            tvTitle = (TextView) itemView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            // ivImage is an inherited field. Like the inherited loading bar and overlay, it is
            // filled from this row's own layout.
            ivImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
            photoLayout = itemView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            this.pbImageLoading = (ProgressBar) itemView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) itemView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);
            this.vrPanoImage = (ImageView) itemView.findViewById(com.obvomex.ObvoMex.R.id.pano_vr_image_icon);
            btnCallToActionViewSeries = (Button) itemView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionViewSeries);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    /*
     * Holds the view holders a discussion chat fragment uses to show different kinds of message cards:
     * deals, photos, merchandise, news articles, comics, client challenges, social items, videos,
     * audio tracks and audio playlists. Each holder extends BaseViewHolder and, in its constructor,
     * looks up its child views by resource id once and keeps the references in fields. Many holders
     * hide buttons or reward views at construction. Most then add their title and caption text views
     * to the inherited localTextViews list, so the base class can reach them without knowing the
     * concrete holder type.
     *
     * The fragment is typed to DiscussionMessage through BaseChatFragment. It also implements the
     * audio player callback, back button, downloader, dialog and popup click interfaces, so the same
     * instance can be registered with each of those sources.
     */

    /**
     * The holder is static, so it holds no reference to the fragment and works only with its item
     * view.
     */
    private static class PhotoViewHolder extends BaseViewHolder {

        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        ImageView ivEdited;
        Button btnCallToActionPhoto;

        private PhotoViewHolder(View itemView) {
            super(itemView);

            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            // ivImage, pbImageLoading and access_level_overlay are not declared in this class;
            // they are inherited BaseViewHolder fields. Assigning them lets base class code work
            // on the photo's image, loading spinner and access overlay. No other holder shown
            // assigns them.
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            photoLayout = itemView.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) itemView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) itemView.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) itemView.findViewById(R.id.pano_vr_image_icon);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);
            // The photo call-to-action button keeps whatever visibility the layout gives it, while
            // the matching buttons in the article, comic, challenge and discussion holders are
            // hidden.
            btnCallToActionPhoto = (Button) itemView.findViewById(R.id.btnCallToActionPhoto);

            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    /**
     * Apart from the title and caption, the header layout and the newarticlelayout container are
     * kept as plain references, with no setup done on them here.
     */
    private static class NewsArticleViewHolder extends BaseViewHolder {

        TextView tvTitle;
        View ivHeaderLayout;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;
        LinearLayout newarticlelayout;

        private NewsArticleViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitleArticle);
            ivHeaderLayout = itemView.findViewById(R.id.ivHeaderLayout);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionArticle);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            newarticlelayout = (LinearLayout) itemView.findViewById(R.id.newarticlelayout);

            // The article call-to-action button is hidden at construction. Because findViewById
            // returns null when an id is absent, btnCallToAction must exist in the article layout.
            btnCallToAction.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }

    }


    /**
     * The challenge card has fields for coin reward views: coin layout, amount, instant reward
     * text, plus sign and coin icon.
     */
    private static class ClientChallengeViewHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvCaption;
        View challengeCoinLayout;
        TextView tvChallengeCoinAmount;
        TextView tvInstantReward;
        Button btnCallToAction;
        TextView tvPlusSign;
        ImageView ivChallengeCoinIcon;

        private ClientChallengeViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) itemView.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = itemView.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) itemView.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) itemView.findViewById(R.id.tvInstantReward);
            btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);
            // The call-to-action button is hidden right after its lookup, before the reward views
            // are looked up.
            btnCallToAction.setVisibility(View.GONE);

            tvPlusSign = (TextView) itemView.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) itemView.findViewById(R.id.ivChallengeCoinIcon);
            // All five reward views start hidden, so a new challenge card shows only its title and
            // caption until code elsewhere reveals the coin details. Each of these ids must exist
            // in the layout, or setVisibility throws.
            tvPlusSign.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            challengeCoinLayout.setVisibility(View.GONE);
            tvChallengeCoinAmount.setVisibility(View.GONE);
            tvInstantReward.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * The view count row is held in private final fields, assigned once in the constructor. The
     * other fields are package-private and mutable.
     */
    private static class MovieViewHolder extends BaseViewHolder {

        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;

        private MovieViewHolder(View itemView) {
            super(itemView);

            // layout_who_view, viewUserIcon and tvCount make up a view count row that
            // VideoTrackViewHolder does not have. The rest of the ids match that holder.
            layoutWhoView = (LinearLayout) itemView.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) itemView.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) itemView.findViewById(R.id.tvVideoCaption);
            videoLayout = itemView.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) itemView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) itemView.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) itemView.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) itemView.findViewById(R.id.vr_vid_icon);

            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }

    }

    /**
     * The video track holder shares its title, caption, container, live stream and VR icon ids
     * with MovieViewHolder. It drops the view count row and adds the iv_edited marker also used by
     * the photo and advanced audio holders.
     */
    private static class VideoTrackViewHolder extends BaseViewHolder {

        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        ImageView ivEdited;


        private VideoTrackViewHolder(View itemView) {
            super(itemView);

            tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) itemView.findViewById(R.id.tvVideoCaption);
            videoLayout = itemView.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) itemView.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) itemView.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) itemView.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) itemView.findViewById(R.id.vr_vid_icon);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);

            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }


    }


    /**
     * The audio track holder registers three text views, the duration included, where most other
     * holders register two.
     */
    private static class AudioTrackViewHolder extends BaseViewHolder {

        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        ProgressBar audioProgressBar;
        TextView tvAudioName;
        TextView tvCaption;
        TextView tvAudioDuration;
        Button btnBuy;

        private AudioTrackViewHolder(View itemView) {
            super(itemView);

            audioImageLayout = itemView.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) itemView.findViewById(R.id.blue_progress_bar);
            // The audio loading spinner is kept in its own field, bound to pbImageLoading_audio,
            // and is not assigned to the inherited pbImageLoading that PhotoViewHolder sets.
            audioProgressBar = (ProgressBar) itemView.findViewById(R.id.pbImageLoading_audio);
            tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) itemView.findViewById(R.id.tvAudioDuration);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);

            localTextViews.add(tvAudioName);
            localTextViews.add(tvCaption);
            localTextViews.add(tvAudioDuration);
        }

    }


// advance audio

    private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {

        /**
         * The playlist holder's image and player state ids carry an AAP suffix, so they stay
         * separate from the audioImageLayout, ivAudioImage and ivAudioPlayerState ids that the two
         * track holders share.
         */
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        TextView tvPlaylistName;
        TextView tvSongCountAndReleaseDate;
        Button btnListenToPlaylist;

        private AdvanceAudioPlaylistViewHolder(View itemView) {
            super(itemView);

            // All six views are looked up in one pass, and only the playlist name and the song
            // count with release date line are registered as text views.
            audioImageLayout = itemView.findViewById(R.id.audioImageLayoutAAP);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImageAAP);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerStateAAP);
            tvPlaylistName = (TextView) itemView.findViewById(R.id.tvPlaylistName);
            tvSongCountAndReleaseDate = (TextView) itemView.findViewById(R.id.tvSongCountAndReleaseDate);
            btnListenToPlaylist = (Button) itemView.findViewById(R.id.btnListenToPlaylist);

            localTextViews.add(tvPlaylistName);
            localTextViews.add(tvSongCountAndReleaseDate);
        }

    }

    /**
     * The advanced track holder reuses the AudioTrackViewHolder ids for the image, player state,
     * blue_progress_bar, name, duration and buy button. It adds album, release date, description,
     * playlist, play and download controls, a download progress bar, a waveform container and the
     * edited marker. Nothing is hidden at construction.
     */
    private static class AdvanceAudioTrackViewHolder extends BaseViewHolder {

        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        TextView tvAudioName;
        TextView tvAlbumNameAAP;
        TextView tvAudioDuration;
        TextView tvReleaseDate;
        Button btnAddToPlaylist;
        Button btnPlayNow;
        Button btnBuy;
        Button btnDownload;
        ProgressBar downloadProgressBar;
        TextView tvAudioDescri;
        View waveFormLayout;
        ImageView ivEdited;

        private AdvanceAudioTrackViewHolder(View itemView) {
            super(itemView);

            audioImageLayout = itemView.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) itemView.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) itemView.findViewById(R.id.ivAudioPlayerState);
            // As in AudioTrackViewHolder, the round progress view is cast from blue_progress_bar,
            // so that id must name a RoundProgress in this layout too.
            roundProgressWav = (RoundProgress) itemView.findViewById(R.id.blue_progress_bar);
            tvAudioName = (TextView) itemView.findViewById(R.id.tvAudioName);
            tvAlbumNameAAP = (TextView) itemView.findViewById(R.id.tvAlbumName);
            tvAudioDuration = (TextView) itemView.findViewById(R.id.tvAudioDuration);
            tvReleaseDate = (TextView) itemView.findViewById(R.id.tvReleaseDate);
            btnAddToPlaylist = (Button) itemView.findViewById(R.id.btnAddToPlaylist);
            btnPlayNow = (Button) itemView.findViewById(R.id.btnPlayNow);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);
            btnDownload = (Button) itemView.findViewById(R.id.btn_download);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
            tvAudioDescri = (TextView) itemView.findViewById(R.id.tvAudioDescri);
            waveFormLayout = itemView.findViewById(R.id.waveFormLayout);
            ivEdited = (ImageView) itemView.findViewById(R.id.iv_edited);

            // Five text views are registered, the most of any holder here: name, album,
            // description, duration and release date.
            localTextViews.add(tvAudioName);
            localTextViews.add(tvAlbumNameAAP);
            localTextViews.add(tvAudioDescri);
            localTextViews.add(tvAudioDuration);
            localTextViews.add(tvReleaseDate);

        }

    }

    /*
     * Supporting types for a chat screen built on BaseChatFragment over DiscussionMessage.
     * BaseViewHolder caches the views of one message card. Two web clients control how embedded pages
     * behave: one answers location requests and JavaScript alerts with native dialogs, the other hands
     * every navigation to AppUtils.openUrl. ImageSlideFragment and SliderAdapter show cover-photo
     * thumbnails, with a progress bar while each image loads. MessagesLoader reloads a conversation's
     * messages only after a broadcast names that conversation; it stores the broadcast's item ids and
     * reads its paging offset from an OffsetCounter at each load.
     *
     * Besides its chat role, the fragment takes audio player, back button, download, dialog and
     * default popup callbacks through the interfaces it implements.
     */

    /**
     * Looks up the views of one card row once, so later binding needs no more findViewById calls.
     * Any field can be null when the inflated layout lacks that id, so code that uses them must
     * check. The class is abstract and its constructor private, so only subclasses declared inside
     * the outer class can build it.
     */
    private abstract static class BaseViewHolder {
        View rootView;
        /**
         * The text views of the card, kept in one list so they can be handled as a group; see the
         * constructor for which ones go in.
         */
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        View cardShadow;
        View divider_newsfeeditem;
        View userProfileLayout;
        View discussionActionsLayout;
        private TagView tagView;
        ImageView ivUserPicture;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        ImageView ivUserPictureSquare;
        TextView tvDivisionView;
        TextView tvTime;
        LinearLayout userTitleLayout;
        ImageView ivMoreOptions;
        TextView tvChallengeEarnText;
        View cardLayout;
        TextView tvComment;
        ImageView ivLike, ivFavorite;
        TextView tvLikeCount, tvCommentCount;
        ImageView ivComment;
        ImageView ivCardActionMenu;
        ImageView ivImage, ivSocialBlur1, ivSocialBlur2, ivPhoto, ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text, tap_to_join_text;
        ImageView ivVideoPlayerState;
        LinearLayout locked_layout;
        View likeCountBarLayout;
        TextView tvLikeNameCount;
        /**
         * The three emoji slots, in first, second, third order; each entry is null if the layout
         * has no view with that id.
         */
        List<ImageView> likeEmojiList;


        private BaseViewHolder(View rootview) {
            this.rootView = rootview;

            // Card layouts reused here lose their shadow and divider whenever those views exist;
            // if a layout lacks them, nothing is hidden.
            cardShadow = rootview.findViewById(R.id.cardShadow);
            divider_newsfeeditem = rootview.findViewById(R.id.divider_newsfeeditem);
            if(cardShadow!=null)
                cardShadow.setVisibility(View.GONE);
            divider_newsfeeditem = rootview.findViewById(R.id.divider_newsfeeditem);
            if(divider_newsfeeditem!=null)
                divider_newsfeeditem.setVisibility(View.GONE);

            userProfileLayout = rootview.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = rootview.findViewById(R.id.actionsLayout);
            tagView = rootview.findViewById(R.id.tag_group);
            ivUserPicture = rootview.findViewById(R.id.ivUserPicture);
            tvUserName = rootview.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = rootview.findViewById(R.id.tvUserLevel);
            ivUserPictureSquare = rootview.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = rootview.findViewById(R.id.tvDivisionView);
            tvTime = rootview.findViewById(R.id.ivtvTime);
            userTitleLayout = rootview.findViewById(R.id.user_title_layout);
            ivMoreOptions = rootview.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = rootview.findViewById(R.id.tvChallengeEarnText);
            cardLayout = rootview.findViewById(R.id.cardLayout);
            tvComment = rootview.findViewById(R.id.tv_comment);
            ivLike = rootview.findViewById(R.id.ivLike);
            ivFavorite = rootview.findViewById(R.id.ivFavorite);
            tvLikeCount = rootview.findViewById(R.id.tv_like_count);
            tvCommentCount = rootview.findViewById(R.id.tv_comment_count);
            // This id comes from the com.obvomex.ObvoMex.Nflpa R class, not the app's own R. When
            // the view exists, Constants.IS_NEW_CARD_LAYOUT decides it: VISIBLE when true, GONE
            // when false.
            ivComment = rootview.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);

            if (ivComment != null) {
                if (Constants.IS_NEW_CARD_LAYOUT)
                    ivComment.setVisibility(View.VISIBLE);
                else
                    ivComment.setVisibility(View.GONE);
            }

            ivCardActionMenu = rootview.findViewById(R.id.ivCardActionMenu);
            ivImage = rootview.findViewById(R.id.ivImage);
            ivSocialBlur1 = rootview.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = rootview.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = rootview.findViewById(R.id.ivImage_photo);
            ivThumbnail = rootview.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = rootview.findViewById(R.id.rlParent);

            pbImageLoading = rootview.findViewById(R.id.pbImageLoading);
            access_level_overlay = rootview.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = rootview.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = rootview.findViewById(R.id.vip_only_text);
            tap_to_join_text = rootview.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = rootview.findViewById(R.id.ivVideoPlayerState);
            locked_layout = rootview.findViewById(R.id.locked_layout);
            likeCountBarLayout = rootview.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = rootview.findViewById(R.id.tv_like_name_count);

            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.thirdEmoji));

            // Name, sub-header, comment and time are added even when null; the challenge text is
            // added only when the layout has it.
            localTextViews.add(tvUserName);
            localTextViews.add(tvUserSubHeaderText);
            localTextViews.add(tvComment);
            localTextViews.add(tvTime);
            if (tvChallengeEarnText != null)
                localTextViews.add(tvChallengeEarnText);
        }
    }

    /**
     * Turns page requests for location into a native confirm dialog, and shows JavaScript alerts
     * as native dialogs.
     */
    class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With no activity attached no dialog can be shown, so the request is denied at once.
            // The third argument, false, means the answer is not remembered, so the page will ask
            // again next time.
            final Context context = getActivity();
            if (context == null) {
                callback.invoke(origin, false, false);
                return;
            }
            // Every path answers the callback exactly once: OK grants, Cancel or dismissing the
            // dialog denies, and a failure while building or showing the dialog denies. The page's
            // request therefore never goes unanswered.
            try {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.app_name))
                        .setMessage(origin + " would like to use your current location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                callback.invoke(origin, false, false);
            }
        }

        /**
         * Returning true tells the WebView the alert was handled here, so it shows no alert of its
         * own.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            try {
                // "451" from the page means the user's email is not verified
                if (!StringUtils.isBlank(message) && message.equals("451")) {
                    // Other receivers registered for this action handle the case; no dialog is
                    // shown.
                    view.getContext().sendBroadcast(new Intent("com.geekchat.intent.action.EMAIL_NOT_VERIFIED"));
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                            .setTitle(view.getContext().getString(R.string.app_name))
                            .setMessage(message)
                            .setPositiveButton(view.getContext().getString(R.string.button_ok), null)
                            .create();
                    alertDialog.show();
                    // The button is fetched only after show(), because the dialog's buttons do not
                    // exist before then. It gets the CMS primary colour and mixed-case text.
                    Button myButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (myButton != null) {
                        myButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(view.getContext()));
                        myButton.setAllCaps(false);
                    }
                }
                // Confirming right after the dialog is shown lets the page's script continue
                // without waiting for the user to tap OK.
                result.confirm();
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

            return true;
        }
    }


    /**
     * A non-static inner fragment: it keeps a reference to the outer fragment. The lint rule about
     * fragments needing only a default constructor is suppressed. onCreateView reads coverPhoto,
     * so the page must be built with the one-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {

        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);

            ImageView imageView = rootView
                    .findViewById(R.id.item_gallery_image);
            imageProgressBar = rootView.findViewById(R.id.pbImageLoadingGallery);

            // When the thumbnail URL is blank, nothing is loaded and the progress bar is hidden at
            // once, leaving the image view empty.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {

                // The bar shows when loading starts and hides on every end state (complete,
                // failed, cancelled), so it never stays spinning.
                ImageLoadingListener defaultImageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                };

                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, defaultImageLoadingListener);

            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            return rootView;
        }
    }

    /**
     * Builds one gallery page per cover photo on demand. The inflated view is added to the
     * container and also returned as the page key, which is why isViewFromObject compares by
     * identity.
     */
    private class SliderAdapter extends PagerAdapter {

        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> imageName) {
            this.coverPhoto = imageName;
        }

        @Override
        public int getCount() {
            // The page count is the size of the list; an empty list gives no pages.
            return this.coverPhoto.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then attached by the addView call below, as PagerAdapter
            // expects instantiateItem to do.
            View view = inflater.inflate(R.layout.fragment_item_gallery_image,
                    null);

            ImageView imageView = view
                    .findViewById(R.id.item_gallery_image);
            // Each new page replaces this field, and the listener below reads the field when a
            // load event fires.
            imageProgressBar = view.findViewById(R.id.pbImageLoadingGallery);

            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {
                ImageLoadingListener defaultImageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, defaultImageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Loads the messages of one conversation in the background, but only after an observed
     * broadcast for that conversation has supplied the ids of the items that changed.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {

        /**
         * Set once, when the loader is created, and passed unchanged to every query.
         */
        private Date lastSyncDate = new Date();
        private final String mConversationId;
        /**
         * Read at each load rather than copied, so the loader always uses the caller's current
         * paging position.
         */
        private final OffsetCounter offset;
        /**
         * Holds up to ten item ids from the latest matching broadcast; slots past
         * lastSyncItemsCount are null.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * -1 means no broadcast yet and 0 means a broadcast with no items; either way
         * loadInBackground returns an empty list.
         */
        private int lastSyncItemsCount = -1;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // For example, a first load before any broadcast returns an empty list without
            // touching the data context. After a broadcast with 3 ids, the count is 3, so the
            // conversation is marked read and the query gets the offset, lastSyncDate, the id
            // array and 3.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<DiscussionMessage>();
            }
            // The conversation is marked read on every load that passes the guard, before the
            // messages are fetched.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // The observer is tied to this loader and the DISCUSSION_MESSAGES action. isChanged
            // decides whether a received broadcast should make the loader reload.
            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {
                @Override
                protected boolean isChanged(Intent intent) {
                    try {
                        String discussionId = intent.getStringExtra("groupID");
                        String[] items = intent.getStringArrayExtra("items");
                        // Broadcasts for other conversations are ignored and leave the stored ids
                        // as they were.
                        if (!mConversationId.equals(discussionId))
                            return false;
                        // The slots are cleared first so that no ids from an earlier broadcast
                        // remain. For example, 5 stored ids followed by a broadcast of 2 leaves
                        // slots 2 to 4 null.
                        Arrays.fill(lastSyncItems, null);
                        lastSyncItemsCount = items.length;
                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(items, 0, lastSyncItems, 0, items.length);
                        }
                        // At this point the ids already match, so a matching broadcast always
                        // reports a change.
                        return mConversationId.equals(discussionId);
                    } catch (Exception ex) {
                        AndroidLogger.logAAPMessage(ex.getMessage());
                    }
                    return false;
                }
            };
        }


    }

}
