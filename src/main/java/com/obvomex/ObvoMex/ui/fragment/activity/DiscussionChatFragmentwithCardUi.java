/*
 * Shows one discussion group's chat with a card header, and turns message taps and app-wide
 * broadcasts into updates of that chat. Taps on a message row go to mMessageClickListener. It
 * first applies a guest check and a community-group gender check, then dispatches on the tapped
 * view's id to reply, like, translate, profile or mention actions. mNotificationReceiver handles
 * socket and service broadcasts: it patches the adapter, comment counts, group membership and coin
 * balance. Both paths dereference mGroup, mAdapter and getBaseActivity(), so those must be set
 * before taps or broadcasts arrive.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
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
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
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
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import androidx.appcompat.widget.Toolbar;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.net.Uri;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;
import androidx.loader.content.Loader;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.Objects;
import android.text.method.LinkMovementMethod;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import java.util.HashMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.utils.DateUtils;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import java.util.Locale;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.ViewPager;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.text.Html;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintSet;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.FontManager;
import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.utils.ImageUtils;
import android.text.util.Linkify;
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
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import java.util.Map;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.obvomex.ObvoMex.dao.Uploads;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.widget.IconImageWidget;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.activity.GalleryPagerView;
import com.obvomex.ObvoMex.ui.activity.MultiphotoEditDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import android.graphics.Typeface;
import android.util.TypedValue;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import android.annotation.SuppressLint;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import java.util.Arrays;
import java.util.Date;

/**
 * Chat fragment whose list items are DiscussionMessage objects; besides the chat base it also acts
 * as audio player callback, back button listener, downloader listener, dialog listener and default
 * popup click listener.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener,Popup.DefaultPopupClickListener
{

    public static final String MESSAGEID_SEPERATOR_LEFT = "<!<@aam<#<";
    public static final String MESSAGEID_SEPERATOR_RIGHT = ">!>@aam>#>";
    /**
     * Static, so one value is shared by every instance of this fragment; it starts as the regular
     * feed type.
     *
     * Static, so a feed type set through one fragment instance is what every instance's
     * getFeedType returns.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    /**
     * Header holder for a feed item card, redrawn by updateLikeAndCommentsforFeeds whenever the
     * comment count changes.
     *
     * Holds the holder of the last discussion card built by getDiscussionView.
     *
     * Replaced by every builder, so it refers only to the card built last.
     *
     * Holder of the last card built by the movie, social, challenge or deals builders; each of
     * those calls overwrites it, while the metadata video and referral builders leave it
     * unchanged.
     *
     * Holds only the holder built by the most recent builder call; each builder overwrites it, so
     * after building several cards it refers to the last one.
     *
     * Holds the holder of the card built most recently; every builder overwrites it, so only one
     * card is tracked at a time.
     *
     * The card that requestFavorite and requestUnFavorite redraw right away when they change the
     * favorite flag.
     *
     * Passed to updateLikeAndCommentsforFeeds in the like callback, so a like refresh updates
     * whichever holder this field holds at the time.
     *
     * Redrawn by the news feed like and unlike callbacks.
     *
     * Source of the new-card like and comment count views used by updateLikeAndCommentsforFeeds,
     * whatever holder that method was given.
     */
    private BaseViewHolder newsFeedHolder;
    public static final String ACTION_GROUP_DELETE = "action_group_delete";
    public static final String ACTION_IGNORE = "action_ignore";

    /**
     * A fresh random UUID per fragment instance, appended to request tags so two open instances
     * never share a tag; for example TAG_API becomes "discussionsfragment_requests_" followed by
     * this UUID.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    /**
     * Both request tags append INSTANCE_ID, so each fragment instance gets its own tag strings;
     * mApiListaner subscribes to them in init.
     *
     * INSTANCE_ID is part of the tag, so each fragment instance sends its delete request under its
     * own tag.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    /**
     * Public and static, so it is shared across all instances and stays null until some code
     * assigns it.
     *
     * Shared by all instances; the new-card footer uses it as the second theme fallback, after the
     * item's own theme and before mainFeedAsNewsFeedThemeInfo.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * Static, so it is shared by every instance of this fragment; reloadListWithExistingData sets
     * it to true before it refreshes the adapter.
     */
    public  static boolean isreplyRefresh=false;
    /**
     * Must be non-null before a non-VR video is opened, because the play methods post the reset
     * runnable to it without a null check.
     */
    private Handler videoPlayHandler;
    /**
     * Both hold player values divided by 100, so a reported 245000 is stored as 2450;
     * roundProgress max and progress use this same scale.
     */
    private long currentSongDuration;
    private long songTotalDuration;
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Set only by getAdvanceAudioView, to the item it is building.
     *
     * The item the active player is on, which may differ from newsFeedItem. It is set by
     * getCurrentAAPPlayingSong, onPlayingNextSong and playFeedAudio.
     *
     * The audio item that every download callback mirrors progress into; it may be null, and each
     * callback checks for that.
     */
    private NewsFeedItem currentPlayingSong;
    /**
     * Set together by the reply tap before onReplyClick runs: replytoID is always the tapped
     * message, while rootMessageIdOfReply is the thread root, which differs when the tapped
     * message is itself a reply.
     *
     * Sent together with rootMessageIdOfReply when a nested reply is posted.
     *
     * A non-blank value with nested comments enabled routes the send to the reply endpoint; it is
     * cleared after that send.
     */
    private String replytoID,rootMessageIdOfReply;
    /**
     * Overwritten on every getView call, so it always holds the holder of the most recently bound
     * row, not of any fixed row.
     *
     * Holder whose views every bind call writes into; it must be assigned before
     * setGroupDiscussionData runs, because that method dereferences it on every path without a
     * null check.
     *
     * Post card holder; updateLikeAndCommentsforGroup writes its count views through this field
     * whatever holder it is passed.
     *
     * The null check in setLikeDataGroup is on this field, and the like-count bar is written into
     * it rather than into the holder passed in.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Milliseconds between progress polls.
     */
    int delay =1000;

    public static final String APPROVE_KEY = "kMessage#Approved$=Key";
    public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";
    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";

    /**
     * When non-null, getEventProps adds photo gallery properties.
     */
    private CoverPhotoBean coverPhotoBean;
    /**
     * Redrawn by the cover photo like and unlike callbacks.
     *
     * Set by getView and reused by requestLike, the rollback and updateTotalComments, so getView
     * must run before any of them.
     *
     * Must be non-null for setLikeDataCoverPhoto to do anything; its like-count bar is the one
     * filled there.
     */
    private ViewHolder coverPhotoHolder;
    private GalleryDetailTheme galleryDetailTheme;
    // Post as group
    /**
     * Used as the key into LikeAndCommentTracker after favourite and like requests; while it is
     * null, those tracker updates are skipped.
     *
     * Post card whose favorite flag is set together with the matching group; the favorite methods
     * redraw this object rather than the group they were given.
     *
     * When its creator is the user being ignored, requestIgnoreUser finishes the activity.
     */
    private Group forumPostCard;
    /**
     * Picks one of two layout resources for each card kind.
     *
     * Selects between the two layout families used by every card builder.
     *
     * Two card designs; the value only chooses which layout resource is inflated.
     *
     * The methods shown compare cardLayoutType with NewsFeedAdapter.CardLayout, not with this
     * enum.
     *
     * Selects between the two card layouts, and with them the themed styling applied to views and
     * buttons.
     *
     * Selects the card styling; in the code shown, only NEW_CARD changes anything, switching the
     * empty-text font in getNoTextViewObject.
     *
     *  Enum used to identify card Layouts.
     */
    public enum CardLayout {OLD_CARD, NEW_CARD};

    /**
     * Built once per instance from INSTANCE_ID and passed as the request tag in
     * requestLikeGroupSync.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * Unlike the tags above, the favorite and unfavorite tags use this instance's hashCode() as
     * their suffix rather than INSTANCE_ID.
     *
     * The favorite tags append hashCode() rather than INSTANCE_ID, so they too differ between
     * fragment objects.
     *
     * Appending hashCode() gives each fragment instance its own request tag, so two live instances
     * do not share favorite responses.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();

    /**
     * Recomputed from the data context on the USER_DISCUSSION_GROUPS broadcast; while false,
     * confirming the user's own posted message triggers RestContext.addUserGroup for this group.
     *
     * Passed to the menu helper in onPrepareOptionsMenu when it updates the live chat menu.
     */
    private boolean isInGroup = false;
    /**
     * Last sync date already requested by loadMore; null until the first page request, and used to
     * avoid asking twice for the same page.
     *
     * Set back to null in onOrderButtonClicked, together with the adapter's sync detail, before a
     * fresh fetch.
     */
    private String lastSyncMessageDate = null;

    /**
     * Public flag read throughout: when true it forces chronological order, the live chat hint for
     * unverified users and the live chat toolbar.
     *
     * When true, onSendMessage prefixes outgoing text with an approval marker, and onLoadFinished
     * leaves list scrolling untouched for chronological order.
     *
     * When true, both label-visibility helpers return at once, so the older-comments controls keep
     * whatever state they already have.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;


    private LinearLayout listHeaderLayout,listFooterLayout;
    /**
     * Hidden when the cover photo has no comments; setLikesAndCommentsForCverPhoto uses it without
     * a null check, so it must be assigned before that method runs.
     */
    private View upperSeperatorLine,bottomSeperatorLine,footerUpperSeperatorLine,footerBottomSeperatorLine;
    private LinearLayout layout_to_hide;
    /**
     * Used for the download button text in getAdvanceAudioView, so it must be set before that card
     * is built.
     *
     * Used for string lookups, drawables and the theme in the gallery and poll paths and in the
     * checkbox drawable helpers.
     *
     * Used by setUiPageViewController to create dot ImageViews and load dot drawables, so it must
     * be non-null before dots are built.
     *
     * requestUnlockCard casts this to DiscussionActivity, so it must hold a DiscussionActivity
     * before that method runs.
     *
     * Used in changeButtonText to look up string resources.
     *
     * Used as the launching context for the AppUtils video players, so it must be set before any
     * playVideo variant runs.
     *
     * Supplies the Resources for the plural comment and like strings, so it must be set before
     * updateLikeAndCommentsforFeeds runs.
     */
    private Activity mActivity;

    /**
     * Receives a new empty Object each time the network-change broadcast finds the app online; the
     * value carries no data, and the fresh setValue only serves to notify observers.
     */
    private MutableLiveData<Object> connectSocketLiveData;

    /**
     * When true, getVideoView hands the whole build to getVideoViewWithMetaData and none of the
     * video layout code below runs.
     */
    private boolean isMetaDataEnabled;
    /**
     * Play or pause icon of the last audio or advance audio card built.
     *
     * Swapped between the play and pause drawables, and hidden while the item is buffering.
     */
    private ImageView ivAudioPlayerState;
    /**
     * Duration label of the last plain audio card built.
     */
    private TextView tvAudioDuration;
    /**
     * audioProgressBar comes from the last plain audio card and downloadProgressBar from the last
     * advance audio card; the other builders leave them unchanged.
     *
     * Shown in place of ivAudioPlayerState while the item is buffering.
     */
    private ProgressBar audioProgressBar;


    /**
     * Theme used when an item has no theme info of its own, both for the header in
     * populateUserInfo and for the footer colours.
     *
     * Fragment-wide fallback theme, used only when a NewsFeedItem carries no theme of its own.
     * When it is null too, cards get the built-in defaults.
     *
     * Fallback theme for news items whose own theme info is null.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private   TextView footerViewPreviousComments;
    /**
     * One-shot flag: the next approved message embeds messageIdApproved, and the flag is then
     * reset to false.
     *
     * Set to true when the answer button is pressed for an unapproved message.
     */
    private boolean isApproved=false;
    /**
     * Object id of the message being answered, recorded together with isApproved.
     */
    private String messageIdApproved="";
    /**
     * Set to true whenever the chat input is removed; onUpdateUI and onPrepareOptionsMenu check
     * it.
     *
     * Once true, updateUnapprovedLay always hides the unapproved panel. It is set after a
     * "success" dialog action when the chat was created live.
     */
    private boolean isChatLayoutRemoved=false;


    /**
     * Order type sent with every reply-thread fetch made from a message_text tap.
     *
     * Sent with every page request; the order buttons and the community setting switch it between
     * "chronological" and "upvoting".
     *
     * Either "chronological" or "upvoting" as compared in onLoadFinished; also sent to the server
     * as the order of group messages.
     *
     * Starts as "chronological" and is read through getMessageOrderType.
     *
     * Either "chronological" or "upvoting"; any value other than "upvoting" selects the non-footer
     * label variant.
     */
    private String messageOrderType = "chronological";
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Only one card model is expected to be set; the count methods check newsFeedItem, then
     * coverPhotoBean, then forumPostCard, and update only the first non-null one.
     *
     * The card this screen is built around; its content id becomes the match id in the chat-card
     * request.
     */
    private NewsFeedItem newsFeedItem;
    /**
     * Download button of the last advance audio card built.
     *
     * The download button and its progress bar, both updated together by changeButtonText.
     */
    private Button btnDownload;
    /**
     * Shows the item's download percent when Constants.IS_AAP_ENABLED is set.
     */
    private ProgressBar downloadProgressBar;

    /**
     * Shown only when a feed item has zero comments; it may be null, so it is checked before use.
     */
    private TextView noItemTextView;
    /**
     * The group's object id keys every send, fetch, loader and local cache clear, so it must be
     * set before any of those run.
     */
    private UserDiscussionGroup mGroup;
    /**
     * Read from the "status" argument only when the item has live chat created; false means the
     * chat is shown as archived with its input removed.
     */
    private boolean chatEnabled;
    /**
     * Progress ring of the last audio or advance audio card built; both builders overwrite it.
     */
    private RoundProgress roundProgress;
    /**
     * Set in onCreate from the IS_CARD_LAYOUT_NEW boolean resource: NEW_CARD when it is true,
     * OLD_CARD otherwise.
     *
     * Chooses which discussion layout getDiscussionView inflates; any value other than NEW_CARD
     * gives the old layout.
     *
     * Left null, every builder falls back to the old layouts, because each check compares only
     * against NEW_CARD.
     *
     * Layout family for every card builder; only NEW_CARD selects the item_newsfeed_*_new layouts,
     * and any other value, including null, falls back to the older layouts.
     *
     * Picks which layout every builder inflates; only NEW_CARD selects the "_new" layouts, so a
     * null value falls through to the old layouts.
     *
     * Selects the layout for every builder: NEW_CARD picks the "_new" layouts, and any other
     * value, including null, falls back to the older layouts.
     *
     * Chooses the theming path for every card. The checks only compare against NEW_CARD, so both
     * null and OLD_CARD take the old-layout branches.
     *
     * Chooses the layout and whether the separate count views are filled. A null value acts like
     * OLD_CARD, because the code only ever tests for NEW_CARD.
     *
     * Read when a ViewHolder is built and each time counts or colors are bound, so it must be set
     * before holders are created; holders built while it is OLD_CARD never get the new-card views.
     */
    public CardLayout cardLayoutView;
    private DiscussionMenuHelper mMenuHelper;

    /**
     * Debounce flag for the non-VR video paths: once set, further taps are ignored until
     * videoPlayerRunnable clears it.
     */
    private boolean isVideoPlayerAlreadyOpen ;

    /**
     * When run, clears isVideoPlayerAlreadyOpen; it touches nothing else.
     *
     * Posted with a 1000 ms delay each time a player opens; it only clears the flag, so a second
     * tap within that second is dropped and a later tap opens a new player.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private MessagesLoader mMessageLoader;

    /**
     * Ensures the progress dialog and the local cache clear in fetchData happen only on the first
     * fetch.
     */
    private boolean isFetchDataMethodCalled = false;
    /**
     * Once true, initialList stops being refreshed and addLocalMessage is called without it.
     *
     * While false, removing a message from the server also removes it from the initial message
     * list.
     *
     * False while the adapter shows a fixed short set. It turns true after the first view-more
     * tap, and later taps then page with loadMore. handleVisibilityOfLables also sets it to true
     * when the card has no comments.
     */
    private boolean ispreviousCommentsTextClicked;
    /**
     * Decides whether the social card shows its square or round avatar view; only SQUARE gives the
     * square variant, and null counts as round.
     *
     * SQUARE switches the header to the square avatar view; any other value, including null, keeps
     * the circular one.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private boolean isValidated;
    /**
     * isVerified and isValidated are recomputed from the local user's string fields in
     * onViewCreated and onCreateOptionsMenu; each is true only when the string equals "true"
     * ignoring case, and a blank value gives false.
     */
    private boolean isVerified;

    private MessagePopupMenuHelper mMessageMenuHelper;
    /**
     * Edit state: while isEditingComment is true, the next send rewrites this message instead of
     * creating a new one.
     */
    private DiscussionMessage editedDiscussionMessage;

    private boolean isEditingComment;
    /**
     * When non-null, messages from other users that arrive by broadcast are appended here as well
     * as to the adapter.
     *
     * Snapshot of the loader's data, captured only while older comments have not been requested,
     * and passed to one overload of addLocalMessage.
     *
     * Message list kept alongside the adapter; the removal methods drop the same messages from it.
     * It is used without a null check, so it must be set before any removal runs.
     *
     * Holds the first set of messages. onViewMoreCommentClicked merges stored replies into them
     * and hands them to the adapter, and onOrderButtonClicked clears them.
     */
    private List<DiscussionMessage> initialList;
    /**
     * FIFO queue backed by a LinkedList, so removals come out in insertion order.
     *
     * FIFO of messages whose senders are being blocked; a failed BlockUserFromDiscussion result
     * polls the oldest entry off the head.
     *
     * FIFO queue of messages whose authors the user chose to remove. The dialog adds one per
     * confirmation and removeBlockedUserMessage polls one per call, so requests and removals pair
     * up in the order they were made.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    /**
     * Chooses which drawable marks a like. getView recomputes it, and it is true only when the
     * client icon value is 1.
     */
    private boolean isHoloIcon = false;

    /**
     * Compared with the player position in tenths of a second; polling stops once the two match.
     */
    int count;
    /**
     * Waveform bitmap decoded from resources in onCreate.
     */
    Bitmap icon;
    /**
     * Passed to every avatar load in populateUserInfo, including the ad profile bar, but not to
     * populateUserInfoAAP.
     */
    private DisplayImageOptions imageOptions;
    /**
     * hideOrShowActionIcon does nothing unless both of these icons are set.
     */
    private ImageView chron;
    private ImageView upvote;
    /**
     * Controls only whether the timestamp is shown; when false the bind methods leave tvTime's
     * visibility untouched, and the else branch in populateUserInfo also reads it to choose where
     * the pin icon is placed.
     */
    private boolean doShowTimeStamp;
    /**
     * Scroll position restored after a load when the order is "upvoting".
     *
     * Adapter count recorded just before loadMore pages in more messages.
     */
    private int lastPosition;
    private TextView viewPreviousComments;
    /**
     * Display width in pixels, read once in onCreate from the default display's metrics.
     *
     * Used only for the gallery slider height, so it must hold the available width in pixels
     * before getPhotoGalleryView runs.
     *
     * Target pixel width for VideoWithMetaDataViewHolder images. setImage sets ivImage to this
     * width and scales the height to match. At its default of 0, both computed dimensions are 0.
     */
    private int width;
    /**
     * Notified after a favorite request fails, so the list redraws with the restored flag, and
     * after a redemption finishes. Each background callback checks it for null before use.
     *
     * Shared by the like and poll callbacks, which call notifyDataSetChanged on it after changing
     * item data or a holder.
     *
     * Notified after each audio state change so message rows pick up the new playing flags.
     */
    DiscussionMessageAdapter mAdapter;
    /**
     * Set by setSocialImage to true when it falls back to the full photo, and to false when a
     * thumbnail is used. The load listener reads it when the bitmap arrives to choose between the
     * blurred-photo and thumbnail layouts. It is one field shared by every holder, read at
     * completion time.
     */
    private boolean isPhotourl = false;
    /**
     * Initialized once at construction from this instance's hashCode().
     */
    private int billingManagerRequestToken = hashCode();


    /**
     * Handles clicks on sub-views of message rows; position is not used, and the tapped view's id
     * selects the action.
     */
    private final OnSubItemClickListener<DiscussionMessage> mMessageClickListener = new OnSubItemClickListener<DiscussionMessage>() {

        @Override
        public void onClick(View view, final DiscussionMessage item, int position) {
            int id = view.getId();
            // Guests may open replies and translate; everything else needs a signed-in user.
            if (id != com.obvomex.ObvoMex.Nflpa.R.id.message_text && id != R.id.tv_translate
                    && !getBaseActivity().checkGuestUserWithWarning()) {
                return;
            }
            // In a community group, taps are ignored unless the session allows the author's
            // gender. For example, gender "Female" with getForFemale() false returns early. Any
            // gender other than male, female or other also returns.
            if (AppSession.getInstance().getFromCommunityGroup())
            {
                String gender = item.getGender();
                if (!TextUtils.isEmpty(gender))
                {
                    if (gender.equalsIgnoreCase("male")) {
                        if(!AppSession.getInstance().getForMale())
                            return;

                    }else
                    if (gender.equalsIgnoreCase("female")) {
                        if(!AppSession.getInstance().getForFemale())
                            return;

                    }else
                    if (gender.equalsIgnoreCase("other")) {
                        if(!AppSession.getInstance().getForOther())
                            return;

                    }else {
                        return;
                    }

                }else {
                    // A message with no gender is only actionable when all three gender flags are
                    // enabled.
                    if (!(AppSession.getInstance().getForMale() && AppSession.getInstance().getForFemale() && AppSession.getInstance().getForOther())) {
                        return;
                    }
                }
            }
            switch (id) {
                case com.obvomex.ObvoMex.Nflpa.R.id.message_more:
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        showMessageMenu(view, item);
                    }
                    break;
                case com.obvomex.ObvoMex.Nflpa.R.id.user_avatar:
                    openUserProfile(GuestUser.from(item.getCreatedByUser()));
                    break;

                case com.obvomex.ObvoMex.Nflpa.R.id.message_text:
                    // Starts a REST fetch of the thread's replies, using the root id, this group's
                    // id and the last reply id as its cursor. No callback is passed, so this
                    // listener does not touch the list.
                    RestContext.getUserGroupReplyMessages(item.getRootMessageId(), mGroup.getObjectId(), item.getLastReplyMessageId(),messageOrderType);
                    break;

                case R.id.tv_translate:
                    // Cycles through three states. A translated message flips back to the original
                    // text. A cached translation is shown again without a network call. Only a
                    // message with no translated text calls translateGrouptextLanguage.
                    if (item.isTranslated()) {
                        item.setTranslated(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (!TextUtils.isEmpty(item.getTranslatedText())) {
                        item.setTranslated(true);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    translateGrouptextLanguage(item);
                    break;

                case R.id.message_reply:
                    final MainUser user = AppDelegate.getUserManager().getUser();
                    final String createdById = item.getCreatedById();
                    boolean isEditable = user.getId().equalsIgnoreCase(createdById);
                    // Replies point to their thread root, top-level messages to themselves.
                    // Example: tapping reply R under root A gives root A and replytoID R; tapping
                    // A gives A for both.
                    if (item.isReply()) {
                        rootMessageIdOfReply = item.getRootMessageId();

                    } else {
                        rootMessageIdOfReply = item.getObjectId();
                    }
                    replytoID = item.getObjectId();
                    onReplyClick(item);
                    break;

                case R.id.ivLike:
                    likeMessage(item);
                    break;

                case R.id.ivdisLike:
                    dislikeMessage(item);
                    break;

                case R.id.attachment:
                    showImage(item);
                    break;

                // The like-detail screen is given only the like count in a new LikeFrequency, plus
                // the message id.
                case R.id.cv_like_layout:
                    LikeFrequency likeFrequency = new LikeFrequency();
                    likeFrequency.setLikeCount(item.getLikesCount());
                    ApplicationPager.openLikeDetailScreen(getActivity(), item.getObjectId(), likeFrequency, true);

                    break;

                case R.id.tvUserName:
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        // Skips mentioning oneself: the author's username is compared
                        // case-insensitively with the signed-in user's username.
                        if (!item.getCreatedByUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername()))
                            addMentionText(item.getCreatedByUsername(), item.getCreatedByUser().getFullName());
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Routes broadcast actions to chat updates. Branches are tested in order and the first match
     * wins, so an action string listed twice only reaches its first branch.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.message_count_recieved".equals(intent.getAction())) {
                // -1 marks a missing extra and is filtered out by the count >= 0 check; the
                // progress dialog is dismissed either way.
                int count = intent.getIntExtra("totalmessageCount", -1);
                dismissProgressDialog();
                if (count >= 0) {
                    updateComentCountWhenMessageRecieved(count);

                }

            } else if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction())) {
                // Membership is re-read from the data context, and the options menu is invalidated
                // so it is rebuilt with the new isInGroup value.
                isInGroup = AppDelegate.getDataContext().isUserGroup(mGroup.getObjectId());
                getActivity().invalidateOptionsMenu();
            } else if ("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED".equals(intent.getAction())) {
                String error = intent.getStringExtra(SocketIOService.KEY_ERROR);
                getBaseActivity().showMsgServerError(error, true);
            } else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED".equals(intent.getAction())) {
                PopupUtils.showPopup(getActivity(), R.string.message_reported);
            } else if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(intent.getAction())) {
                PopupUtils.showPopup(getActivity(), R.string.group_reported);
            }else if (("com.obvomex.ObvoMex.intent.action.ACTION_COMMENT_DISABLED").equals(intent.getAction())) {
                // Disabling commenting blocks input and the adapter. The optimistic item with the
                // given localId is removed, and the server's error text is shown in a warning
                // dialog when present.
                disableCommenting();
                mAdapter.setCommentingEnabled(false);
                if (getNoTextField() != null) {
                    noItemTextView.setVisibility(View.GONE);
                }
                String localId = intent.getStringExtra("localId");
                if (!TextUtils.isEmpty(localId)) {
                    mAdapter.removeItem(localId);
                }
                String errorMsg = intent.getStringExtra("error_msg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    getBaseActivity().showWarningDialog(errorMsg);
                }
            } else if (("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED").equals(intent.getAction())) {
                // A non-blank localId marks the server's confirmation of a message this device
                // sent, which earns the comment coin reward. Without a localId, the total count
                // extra (read as a long here) updates the count instead.
                String localId = intent.getStringExtra("localId");
                String rootMessageId = intent.getStringExtra("rootMessageId");
                if (!StringUtils.isBlank(localId)) {

                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {

                        // Coins are only granted when the client config has a coin_earned entry.
                        // On failure the error is shown only if the fragment is still alive,
                        // because the callback may arrive after it is gone.
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getComment(), 0, true, 10, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response r) {
                                if (!r.isSuccess()) {
                                    if (!isAlive()) {
                                        return;
                                    }
                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                }
                            }
                        });
                    }
                } else {
                    long count = intent.getLongExtra("totalmessageCount", -1);
                    if (count >= 0) {
                        updateComentCountWhenMessageRecieved(count);
                    }
                }
                // A non-blank rootMessageId means the message is a reply inside a thread, so the
                // whole list is reloaded from existing data rather than patched.
                if (!StringUtils.isBlank(rootMessageId)) {
                     reloadListWithExistingData();
                } else {
                    DiscussionMessage discussionMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                        // Top-level messages are applied only when their group id equals this
                        // fragment's group; messages for other groups are dropped.
                        if (discussionMessage != null && discussionMessage.getGroupId() != null && discussionMessage.getGroupId().equals(mGroup.getObjectId())) {
                            boolean isMyMessage = (discussionMessage.getCreatedById() != null && discussionMessage.getCreatedById().equals(AppSession.getInstance().getMainUser().getId()));

                            // For the user's own message, the optimistic entry whose id equals
                            // localId takes the server's id, photo, actual text and update time.
                            // The list is only redrawn when the text itself changed.
                            if (isMyMessage) {
                                if (!StringUtils.isBlank(localId)) {
                                    for (int i = 0; i < mAdapter.getCount(); i++) {
                                        DiscussionMessage item = mAdapter.getItem(i);
                                        if (item.getObjectId().equals(localId)) {
                                            item.setObjectId(discussionMessage.getObjectId());
                                            item.setPhotoUrl(discussionMessage.getPhotoUrl());
                                            item.setActualText(discussionMessage.getActualText());
                                            item.setLastUpdateTime(discussionMessage.getLastUpdateTime());
                                            // Update message text only when they differ.
                                            if (!item.getText().equals(discussionMessage.getText())) {
                                                item.setText(discussionMessage.getText());
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                                // Posting a message makes the user a member: the group is added
                                // for them when isInGroup is false.
                                if (!isInGroup) {
                                    RestContext.addUserGroup(mGroup.getObjectId());
                                }
                            } else {
                                // For other users' messages, the empty-state text is hidden when
                                // the adapter is empty, the message is added or merged by localId,
                                // then mirrored into initialList and the list scrolls to the
                                // bottom.
                                if (mAdapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                                mAdapter.addOrUpdateRemoteItem(discussionMessage, localId);
                                if (initialList != null) {
                                    initialList.add(discussionMessage);
                                }
                                animateScrollListToBottom();
                            }
                        }
                }
            } else if (("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED").equals(intent.getAction())) {
                // A new reply may land anywhere in a thread, so the list is reloaded instead of
                // appending.
                reloadListWithExistingData();
            } else if (("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE").equals(intent.getAction())) {
                // Only acts when a message bundle is present; removeConversation is called with
                // true.
                if(intent!=null&&intent.getBundleExtra("message")!=null) {
                    DiscussionMessage discussionMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    removeConversation(discussionMessage, true);
                }
            }else if (("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE").equals(intent.getAction())) {
                // The edited message is rebuilt from the bundle and passed to
                // editDiscussionMessage; without a bundle nothing happens.
                if (intent.getBundleExtra("message") != null) {
                    DiscussionMessage discussionMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    editDiscussionMessage(discussionMessage);
                }
            }else if (("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION").equals(intent.getAction())) {
               // The message bundle is rebuilt and shown in the ignore-user dialog.
               if(intent!=null&&intent.getBundleExtra("message")!=null) {
                   DiscussionMessage directMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                   showIgnoreUserDialog(directMessage);
               }
            } else if ("action_network_change".equals(intent.getAction())) {

                // Offline network changes are ignored; only reconnecting emits on
                // connectSocketLiveData.
                if (AppDelegate.getInstance().isOnline()) {
                    connectSocketLiveData.setValue(new Object());
                }
            }  else if ("com.obvomex.ObvoMex.intent.action.BLOCK_USER_FROM_DISCUSSION".equals(intent.getAction())) {
                      DiscussionMessage discussionMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                    showRemoveUserFromDiscussionDialog(discussionMessage);
            }  else if ("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE".equals(intent.getAction())) {

                // After removal the chat input is disabled and the ignore flag is saved in shared
                // preferences. The alert reads the card creator's display name, so forumPostCard
                // must be non-null here.
                disableChatLayout();
                SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                showUserRemoveSuccessfullAlert(getString(R.string.ignore_user_successfull_msg, forumPostCard.getCreatedBy().getDisplayName()));
            } else if ("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED".equalsIgnoreCase(intent.getAction())) {
                String itemID = intent.getStringExtra("itemID");
                String message = intent.getStringExtra("message");
                String photoUrl = intent.getStringExtra("image");
                String actualtext = intent.getStringExtra("actual_text");
                String last_updated = intent.getStringExtra("last_updated");
                mAdapter.updateMessage(itemID,message,actualtext,photoUrl,last_updated);
            }
        }
    };

    /**
     * Created at construction with the no-argument Handler constructor, so it posts to the Looper
     * of the thread that builds the fragment.
     */
    private Handler updateHandler=new Handler();

    /*
     * Runs the comment or chat screen for a discussion group, shown under a card for a news feed item,
     * a cover photo or a forum post. onCreate reads the fragment arguments and resolves the group, the
     * card object and the chat mode. onActivityCreated then builds the message adapter from that state
     * and picks the card's theme. mApiListaner reacts to like, block, delete and favorite results by
     * updating the card, broadcasting locally or closing the activity. onResume copies counts changed
     * elsewhere from LikeAndCommentTracker back onto the card, and runnable polls an outside
     * MediaPlayer to drive a round progress view.
     */

    // Updates the round progress from the outside media player position until it stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // getCurrentPosition is in milliseconds, so dividing by 100 gives tenths of a
                // second: 12345 ms gives 123. A different value updates the progress and schedules
                // another poll; an equal value removes the pending callback, ending the loop.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                // Any exception, such as a player in the wrong state, is logged and the poll is
                // rescheduled, so the loop keeps running after a failure.
                AndroidLogger.logException(e.getMessage());
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            // Only results carrying these tags reach onAPIResult; "remove_user_discussion" is a
            // fixed string shared by all instances.
            addSubscription(TAG_API);
            addSubscription(TAG_GROUP_DELETE_API);
            addSubscription(TAG_LIKE_GROUP);
            addSubscription("remove_user_discussion");
            addSubscription(TAG_FAVORITE_GROUP);
            addSubscription(TAG_UN_FAVORITE_GROUP);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            RequestType requestType = response.getRequestType();
            // Dispatch is by the response's request type, not by the tag, so any subscribed tag
            // can deliver any of these cases.
            switch (requestType) {
                // Closes the hosting activity whatever the response's success.
                case IgnoreGroup:
                    DiscussionChatFragmentwithCardUi.this.getActivity().finish();
                    break;
                case LikeGroup:
                    if (response.isSuccess()) {
                        // Coins are awarded only on a successful like, and only when the client's
                        // coin_earned value is set.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.awardCoinOnLike(forumPostCard.getId());
                        }
                        // The break inside the success branch means the error is shown only on
                        // failure; the same pattern recurs in the cases below.
                        break;
                    }
                    DiscussionChatFragmentwithCardUi.this.getBaseActivity().showResponseError(response);
                    break;
                case BlockUserFromDiscussion:
                    if (response.isSuccess()) {
                        // Removal of the blocked user's messages is posted to the UI thread.
                        DiscussionChatFragmentwithCardUi.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeBlockedUserMessage();
                            }
                        });
                        break;
                    }
                    // On failure the oldest pending message is dropped so the queue does not keep
                    // a user who was never blocked.
                    deleteUserMsgQueue.poll();
                    DiscussionChatFragmentwithCardUi.this.getBaseActivity().showResponseError(response);
                    break;
                case DeleteSelfForum:
                    // The progress dialog is dismissed before the success check, so it closes on
                    // both outcomes.
                    DiscussionChatFragmentwithCardUi.this.dismissProgressDialog();
                    if (response.isSuccess()) {
                        DiscussionChatFragmentwithCardUi.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Broadcasts "action_group_delete" before finishing, so local
                                // receivers learn of the deletion while the activity is still
                                // alive.
                                LocalBroadcastManager.getInstance(DiscussionChatFragmentwithCardUi.this.getActivity())
                                        .sendBroadcast(new Intent("action_group_delete"));
                                DiscussionChatFragmentwithCardUi.this.getActivity().finish();
                            }
                        });
                        break;
                    }
                    DiscussionChatFragmentwithCardUi.this.getBaseActivity().showResponseError(response);
                    break;
                case FavoritePost:
                    if (response.isSuccess()) {
                        // On success the post is marked favorite, the user's favorite count goes
                        // up, and a "favorite_action_remove" broadcast carries the group id.
                        favoriteGroup(forumPostCard.getId(), forumPostCard);
                        AppUtils.increaseFavoriteCountOfUser();
                        // The broadcast is skipped when the fragment is detached or the post has
                        // no id.
                        if (DiscussionChatFragmentwithCardUi.this.getActivity() != null && !TextUtils.isEmpty(forumPostCard.getId())) {
                            Intent intent = new Intent("favorite_action_remove");
                            intent.putExtra("group_uuid", forumPostCard.getId());
                            LocalBroadcastManager.getInstance(DiscussionChatFragmentwithCardUi.this.getActivity()).sendBroadcast(intent);
                        }
                        break;
                    }
                    DiscussionChatFragmentwithCardUi.this.getBaseActivity().showResponseError(response);
                    break;
                case UnFavoritePost:
                    if (response.isSuccess()) {
                        removeFavoriteGroup(forumPostCard.getId(), forumPostCard);
                        // Records a 0 for this post in TempFavoriteItems after unfavoriting, then
                        // sends "favorite_action_add" with the id.
                        TempFavoriteItems.getInstance().addFavoriteItem(forumPostCard.getId(), 0);
                        if (DiscussionChatFragmentwithCardUi.this.getActivity() != null && !TextUtils.isEmpty(forumPostCard.getId())) {
                            Intent intent = new Intent("favorite_action_add");
                            intent.putExtra("group_uuid", forumPostCard.getId());
                            LocalBroadcastManager.getInstance(DiscussionChatFragmentwithCardUi.this.getActivity()).sendBroadcast(intent);
                        }
                        break;
                    }
                    DiscussionChatFragmentwithCardUi.this.getBaseActivity().showResponseError(response);
                    break;
                default:
                    break;
            }
        }
    };

    public DiscussionChatFragmentwithCardUi() {
        // Enables the options menu for this fragment.
        this.setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreate having resolved mGroup, which runs before onActivityCreated.
        mAdapter = new DiscussionMessageAdapter(getActivity(), mGroup, this, false, 3, layout_to_hide, mListView);
        mAdapter.setIsLiveChat(IS_LIVE_CHAT_ENABLED);
        mAdapter.setOnSubItemClickListener(mMessageClickListener);
        setAdapter(mAdapter);

        if (mAdapter != null) {
            mAdapter.setLiveChat(IS_LIVE_CHAT_ENABLED);
            // Without live chat the adapter uses a fixed count; live chat turns it off.
            if (!IS_LIVE_CHAT_ENABLED) {
                mAdapter.setFixedCount(true);
            } else {
                mAdapter.setFixedCount(false);
            }
            // Theme precedence: the feed item's own theme; if it has none, the main feed theme,
            // which onCreate sets only for ad cards; then the cover photo's gallery theme; and
            // last the main theme stored in SharedPref.
            if (newsFeedItem != null) {
                mAdapter.setThemeObject(newsFeedItem.getThemeInfo() == null ? mainFeedAsNewsFeedThemeInfo : newsFeedItem.getThemeInfo());
            } else if (galleryDetailTheme != null) {
                mAdapter.setThemeObject(galleryDetailTheme);
            } else {
                mAdapter.setThemeObject(SharedPref.getInstance(getActivity()).getMainThemeInfoObject());
            }
        }
        // isCommentingEnabled comes from the base class; the adapter is only ever switched off
        // here, never back on.
        if (!isCommentingEnabled) {
            mAdapter.setCommentingEnabled(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        // Reading resources through getActivity() requires the fragment to be attached when
        // onCreate runs.
        cardLayoutView = getActivity().getResources().getBoolean(com.obvomex.ObvoMex.R.bool.IS_CARD_LAYOUT_NEW) ? CardLayout.NEW_CARD : CardLayout.OLD_CARD;
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        // SQUARE topics use rectangular avatar options; every other shape uses the default avatar
        // options.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;

        icon = BitmapFactory.decodeResource(mActivity.getResources(), com.obvomex.ObvoMex.R.drawable.waveform);

        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();

        // The group comes from the "group" bundle argument; when that is missing, the JSON stored
        // under "group_key" is parsed into a Group and converted to a bundle first.
        if (getArguments().getBundle("group") != null) {
            mGroup = UserDiscussionGroup.formBundle(getArguments().getBundle("group"));
        } else {
            mGroup = UserDiscussionGroup.formBundle((new Gson().fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class)).toBundle());
        }


        // The "newsfeeditem" argument may hold either a NewsFeedItem or a CoverPhotoBean; its type
        // decides which card field is filled, and the other stays null.
        if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof NewsFeedItem) {
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            if (newsFeedItem != null) {
                if (newsFeedItem.isAdCard()) {
                    mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(getActivity());
                }
                // Clears the content's playing flag so the card starts out not playing.
                newsFeedItem.getContent().setPlaying(false);
            }
        } else if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof CoverPhotoBean) {
            coverPhotoBean = (CoverPhotoBean) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            galleryDetailTheme = coverPhotoBean.getTheme();
        }

        // Forum mode is set only when neither a feed item nor a cover photo was passed, so the
        // card is a forum post.
        if (newsFeedItem == null && coverPhotoBean == null) {
            setFromForum(true);
        } else {
            setFromForum(false);
        }

        // Live chat requires a feed item whose content has a live chat created; the comment-screen
        // flag is always set to the opposite.
        IS_LIVE_CHAT_ENABLED = newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created() ? true : false;
        setFromCommentScreen(!IS_LIVE_CHAT_ENABLED);

        // When the group bundle cannot be read as a UserDiscussionGroup, the same source is tried
        // as an older DiscussionGroup, and its date, name, id and creator are copied across. If
        // that also fails, fromRestObject is used.
        if (mGroup == null) {
            DiscussionGroup oldDiscussionGroup;
            if (getArguments().getBundle("group") != null) {
                oldDiscussionGroup = DiscussionGroup.formBundle(getArguments().getBundle("group"));
            } else {
                oldDiscussionGroup = DiscussionGroup.formBundle((new Gson().fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class)).toBundle());
            }
            if (oldDiscussionGroup != null) {

                mGroup = new UserDiscussionGroup();
                mGroup.setCreatedDate(oldDiscussionGroup.getCreatedDate());
                mGroup.setName(oldDiscussionGroup.getName());
                mGroup.setObjectId(oldDiscussionGroup.getObjectId());
                mGroup.setCreatedBy(oldDiscussionGroup.getCreatedById());

            } else {
                fromRestObject();
            }
        }

        // Built after mGroup is resolved, because DiscussionMenuHelper is given the group.
        mMessageMenuHelper = new MessagePopupMenuHelper(getBaseActivity());
        mMenuHelper = new DiscussionMenuHelper(getBaseActivity(), mGroup);
        // The invite-code listener is attached only when the host activity implements it.
        if (getActivity() instanceof DiscussionMenuHelper.DiscussionInviteCodeListener) {
            mMenuHelper.setDiscussionInviteCodeListener((DiscussionMenuHelper.DiscussionInviteCodeListener) getActivity());
        }

        videoPlayHandler = new Handler();

        // Observed with the fragment as lifecycle owner, so a posted value calls
        // startListenGroupChat only while the fragment is active.
        connectSocketLiveData = new MutableLiveData<>();
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                startListenGroupChat();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Unregisters this fragment from audio player callbacks when it pauses; the null check
            // skips this if the fragment is detached.
            AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(DiscussionChatFragmentwithCardUi.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a feed item, the tracker's values are copied only when its comment count differs
        // from the item's; the favorite flag is updated only on that same condition.
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null && likeAndComments.comments != newsFeedItem.getTotalComments()) {
                newsFeedItem.setTotalComments(likeAndComments.comments);
                newsFeedItem.setIs_favorite(likeAndComments.isFavorite);

                updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Runs on every resume for feed items, whether or not the counts changed.
            getCurrentAAPPlayingSong(newsFeedItem);
        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(coverPhotoBean.get_id());
            // For a cover photo, any tracker entry overwrites comments, liked state, likes and
            // favorite, with no comparison first.
            if (likeAndComments != null) {
                coverPhotoBean.setTotalComments(likeAndComments.comments);
                coverPhotoBean.setHas_liked(likeAndComments.hasLiked);
                coverPhotoBean.setLikes_count(likeAndComments.likes);
                coverPhotoBean.setIs_favorite(likeAndComments.isFavorite);
                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (forumPostCard != null) {
                LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                // For a forum post, the tracker's comment count is compared with the post's
                // message count; for example 5 against 4 updates the post to 5 and refreshes its
                // holder.
                if (likeAndComments != null && likeAndComments.comments != forumPostCard.getMessagesCount()) {
                    forumPostCard.setMessages_count(likeAndComments.comments);
                    forumPostCard.setIs_favorite(likeAndComments.isFavorite);

                    updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (getActivity() != null) {
            // Hides the soft keyboard each time the screen resumes.
            KeyBoard.hide(getActivity());
        }
    }

    /*
     * Shows the message list of one discussion group or live chat and shapes its hint, title, toolbar
     * and menu from three things: whether live chat is on, whether the chat is still open, and the
     * local user's verified flag. onViewCreated reads the session and user data, settles the message
     * order ("chronological" or "upvoting") and may remove the chat input. onCreateOptionsMenu then
     * builds one of two custom toolbars. onStart registers the API listener and a broadcast receiver
     * and pushes a value into connectSocketLiveData; onStop unregisters the receiver and stops group
     * chat listening using mGroup, so mGroup must be set before then. loadMore pages older messages
     * from the adapter's last synced point using the current order type.
     *
     * Chat fragment over DiscussionMessage items that also receives audio player, back button,
     * downloader, dialog and popup callbacks, so the host activity and helpers call back into this one
     * instance.
     */

    @Override
    protected int getHintID() {
        // Verified users always get the regular hint, even in live chat, so only an unverified
        // user in live chat sees the live chat hint; for example isVerified "TRUE" gives
        // message_hint.
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())
                && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
            return R.string.message_hint;
        } else if (IS_LIVE_CHAT_ENABLED) {
            return R.string.live_chat_message_hint;
        } else {
            return R.string.message_hint;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, then the community setting overrides it, then live chat
        // forces it back; a community value of "upvoting" with live chat on ends as
        // "chronological".
        messageOrderType = "chronological";
        if (AppSession.getInstance().getCommunity() != null && !StringUtils.isBlank(AppSession.getInstance().getCommunity().getComment_ordering())) {
            messageOrderType = AppSession.getInstance().getCommunity().getComment_ordering();
        }
        if (IS_LIVE_CHAT_ENABLED) {
            messageOrderType = "chronological";
        }
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true : false;
        } else isVerified = false;
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true") ? true : false;
        } else isValidated = false;
        // For a live chat item the "status" argument decides whether the input stays; false
        // removes the chat layout and records that in isChatLayoutRemoved.
        if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
            chatEnabled = getArguments().getBoolean("status");
            if (!chatEnabled) {
                removeChatLayout();
                isChatLayoutRemoved = true;
            }
        }
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setBackButtonListener(this);
        // chron and upvote are assigned when the discussion toolbar is built in
        // onCreateOptionsMenu, so these tints are skipped while they are still null.
        if (chron != null)
            chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
        if (upvote != null)
            upvote.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.SRC_IN);
        hideOrShowActionIcon();
        // Discussions add the card above the messages; live chat instead inflates a loader view
        // whose layout_to_hide is sized to the full screen height, e.g. a 1920 px tall screen
        // gives a MATCH_PARENT by 1920 px layout.
        if (!IS_LIVE_CHAT_ENABLED) {
            addCardUi(view);
        } else {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            int height = mDisplayMetrics.heightPixels;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            if (mActivity != null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View progressView = inflater.inflate(R.layout.discussion_chat_loader_view, getmListView(), false);
                layout_to_hide = (LinearLayout) progressView.findViewById(R.id.layout_to_hide);
                ProgressBar progressBar = (ProgressBar) progressView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
                AppUtils.changeIndeterminateProgressColor(mActivity, progressBar);
                layout_to_hide.setLayoutParams(lp);
                OverScrollListView listView = (OverScrollListView) mListView;
            }
        }
        // The downloader is set up only when the IS_AAP_ENABLED constant is on.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        // Mention colour picks the item's theme link colour first, then the main feed theme's, and
        // falls back to the CMS primary colour only when there is no item; an item with neither
        // theme colour keeps the default mention colour.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            setMentionEnabled();
            if (newsFeedItem != null) {
                if (newsFeedItem.getThemeInfo() != null &&
                        newsFeedItem.getThemeInfo().getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_link_color()));
                } else if (mainFeedAsNewsFeedThemeInfo != null &&
                        mainFeedAsNewsFeedThemeInfo.getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_link_color()));
                }
            } else {
                setMentionColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        }
        // A Discussion item whose content status is false loses its input, the same way as an
        // archived live chat.
        if (newsFeedItem != null && newsFeedItem.getType().equals("Discussion")) {
            if (!newsFeedItem.getContent().isStatus()) {
                removeChatLayout();
                isChatLayoutRemoved = true;
            }
        }
    }

    /**
     * Builds forumPostCard and mGroup from the "group" bundle argument, or from JSON stored under
     * "group_key" in SharedPref when that bundle is absent; the card and its creator must be
     * non-null because their fields are copied without checks.
     */
    @Deprecated
    private void fromRestObject() {

        Group card;
        Bundle groupBundle = getArguments().getBundle("group");
        if (groupBundle != null) {
            card = (Group) ConversionHelper.objectFromBundle(
                    getArguments().getBundle("group"));
        } else {
            String card_string = SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", "");
            card = new Gson().fromJson(card_string, Group.class);
        }
        forumPostCard = card;
        mGroup = new UserDiscussionGroup();
        mGroup.setCreatedDate(card.getCreateDate());
        mGroup.setName(card.getName());
        mGroup.setObjectId(card.getId());
        mGroup.setCreatedBy(card.getCreatedBy().getId());
        mGroup.setCommentingEnabled(card.isCommentingOn());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start so API responses reach mApiListaner while the fragment is
        // visible.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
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
        // The receiver is registered only on API 26 and later, with the not-exported flag, so on
        // older versions no broadcasts arrive; onStop's try block covers unregistering a receiver
        // that was never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mNotificationReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // A fresh Object is set on each start, so observers of connectSocketLiveData fire every
        // time even though no data is carried; setValue must run on the main thread.
        connectSocketLiveData.setValue(new Object());
    }

    /**
     * Connects the socket service first when it is not connected, then subscribes to the group's
     * chat by mGroup's id and name, so mGroup must be non-null.
     */
    private void startListenGroupChat() {
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(this.getActivity(), mGroup.getObjectId(), mGroup.getName());
    }


    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // A verified user in an open live chat loses the up arrow, since the call passes false;
        // every other case shows the up arrow with an empty action bar title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !isChatLayoutRemoved) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        if (getBaseActivity() instanceof BaseActivity) {
            ActionBarUtils.setCustomHeaderTitle(((BaseActivity) getBaseActivity()).getToolbar(), "", false);
            ActionBarUtils.setCustomHeaderCenterTitle(((BaseActivity) getBaseActivity()), "", false);
        }
        // Applied again on every UI update, so the chat input follows the current state of
        // forumPostCard.
        disableChatLayout(forumPostCard);
    }

    @Override
    protected CharSequence getTitle() {
        // The live chat title appears only while the chat is open; archived live chats and
        // discussions show the discussion title.
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        } else {
            return getString(R.string.discussion_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") ? true : false;
        } else isVerified = false;
        if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated())) {
            isValidated = AppDelegate.getInstance().getDataContext().getLocalUser().getIs_validated().equalsIgnoreCase("true") ? true : false;
        } else isValidated = false;
        // Branch order matters: a verified user in live chat or an archived live chat gets the
        // live chat toolbar and no inflated menu; discussions get the order toolbar; the final
        // branch is reached only for an unverified user in an open live chat, where the helper
        // inflates the menu.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            setCustomActionBar();
            return;
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
            return;
        } else if (!IS_LIVE_CHAT_ENABLED) {
            final BaseActivity baseActivity = (BaseActivity) getBaseActivity();
            if (baseActivity == null) {
                return;
            }
            LayoutInflater inflater1 = baseActivity.getLayoutInflater();
            View v = inflater1.inflate(R.layout.discussionchatcustomactionbar, null);
            TextView title = (TextView) v.findViewById(R.id.custom_header_title);
            // The title is capped at half the screen width, e.g. 1080 px wide gives a maximum of
            // 540 px, leaving room for the order icons.
            final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5);
            title.setMaxWidth(width);
            ActionBarUtils.setCustomView(baseActivity, v);
            ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
            // Casting the parent to Toolbar relies on the preceding setCustomView call having
            // attached v directly to the toolbar.
            Toolbar parent = (Toolbar) v.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), parent.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_header_title));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron = (ImageView) v.findViewById(R.id.toolbar_chron);
            upvote = (ImageView) v.findViewById(R.id.toolbar_upvote);
            AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            ImageView close = (ImageView) v.findViewById(R.id.toolbar_btn_back);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // The active order icon is tinted with the CMS primary colour and the other keeps the
            // header tint; any other order value leaves both with the header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            }
            title.setText(getTitle());
            hideOrShowActionIcon();
            // Each icon passes its order string to onOrderButtonClicked, which uses the same
            // strings as messageOrderType.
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
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }
    }

    /**
     * An open chat gets an end-chat button and no up arrow; an archived one gets the up arrow, an
     * archived title, a loading text and a hidden end button.
     */
    private void setCustomActionBar() {
        final BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        LayoutInflater inflater1 = baseActivity.getLayoutInflater();
        View v = inflater1.inflate(R.layout.custom_action_bar_live_chat, null);
        ActionBarUtils.setCustomView(baseActivity, v);
        ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, false);
            View endChat = v.findViewById(R.id.custom_bar_live_chat_end);
            endChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    endChat();
                }
            });
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, true);
            // Archived chat title, with the date taken from the item title when present
            try {
                // getDate returns null when the title has no match, and the catch covers missing
                // content, so the title always falls back to the plain archived label.
                String date = getDate(newsFeedItem.getContent().getTitle());
                if (date != null) {
                    ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " " + date);
                } else {
                    ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
                }
            } catch (Exception ex) {
                ((TextView) v.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            }
            getNoTextField().setText(getString(R.string.loading_convertation));
            View endChat = v.findViewById(R.id.custom_bar_live_chat_end);
            // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
            endChat.setVisibility(View.INVISIBLE);
        }
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        AppUtils.changeMenuItemColor(getContext(), parent.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), v.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    /**
     * Returns the first text matching "from", a word, a number, a comma and a number, including
     * the word "from" itself; it returns null for a null source or no match.
     */
    private String getDate(String source) {
        if (source == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The two live chat toolbar cases leave the menu untouched; otherwise live chat menus are
        // updated with group membership, and discussions are left unchanged here.
        if (isVerified && IS_LIVE_CHAT_ENABLED) {
            return;
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            return;
        } else if (IS_LIVE_CHAT_ENABLED && isVerified && !isChatLayoutRemoved) {
            mMenuHelper.removeMenu(menu);
            return;
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper sees every item first; leave also triggers a back press and end_chat
        // ends the chat, and super still runs afterwards.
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
        // Wrapped in try because unregistering a receiver that was never registered throws, and
        // the exception is only logged.
        try {
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
        // Stops the group chat subscription made by startListenGroupChat; mGroup must still be set
        // here, which holds because it is cleared only in onDestroy.
        SocketIOService.Launcher.stopListenGroupChat(this.getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The up arrow is turned off when the view goes, so the host toolbar does not keep it.
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sub-item listener is detached before the references are dropped; any code that runs
        // after onDestroy sees these fields as null.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // Returns false on an empty adapter. If the adapter's last synced date equals the one
        // already requested, the "more" labels are hidden and no request is made. For example, the
        // first call stores date D1 and sends a request; a later call that still sees D1 returns
        // false.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            final DiscussionMessageAdapter.LastSyncMessageDetail lastSyncedId = mAdapter.getLastSyncedId();
            if (lastSyncMessageDate != null &&
                    lastSyncedId.lastSyncDate != null && lastSyncedId.lastSyncDate.equals(lastSyncMessageDate)) {
                makeVisibilityOffForAllMoreLables();
                return false;
            }
            lastSyncMessageDate = lastSyncedId.lastSyncDate;
            // The current order type goes with the request, so pages keep the order the user
            // picked.
            RestContext.getUserGroupMessages(mGroup.getObjectId(), lastSyncedId, messageOrderType);
            startRefreshing();
            return true;
        }
        return false;
    }

    /*
     * Runs the comment chat for one discussion group attached to a card, which is a feed item, a cover
     * photo or a forum post. Outgoing text goes through onSendMessage. It either updates the message
     * being edited, or adds a local row and posts it through MessagesService, and then adjusts comment
     * counters. Each counter is kept in step in three places: the card model, the
     * LikeAndCommentTracker singleton and the header view holder. fetchData requests server data, and
     * the loader delivers rows to onLoadFinished, which sets scrolling by order type and toggles the
     * empty label. editDiscussionMessage sets the edit state, which is cleared after a send or in
     * onEditClosed.
     */

    /**
     * imageUrl and videoUrl are passed unchanged to MessagesService. In live chat an unverified user's
     * text gets the unapproved marker, and a verified user's text gets the approved marker, plus
     * the pending approved id wrapped in fixed delimiters when isApproved is set. A null local
     * user gets no prefix.
     */
    @Override
    public void onSendMessage(String message, String imageUrl, String videoUrl, Bitmap bitmap) {
        if (IS_LIVE_CHAT_ENABLED){
            final User mainUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (mainUser != null && (StringUtils.isBlank(mainUser.getIsVerified()) || !mainUser.getIsVerified().equalsIgnoreCase("true"))) {
                message="kMessage#UnApproved$=Key"+message;
            }else if(mainUser != null && mainUser.getIsVerified().equalsIgnoreCase("true")){
                if(isApproved){
                    message="kMessage#Approved$=Key<!<@aam<#<"+messageIdApproved+">!>@aam>#>"+message;
                    isApproved=false;
                }else{
                    message="kMessage#Approved$=Key"+message;
                }
            }
        }
        // The live-chat prefix above has already been applied, so edited text carries the marker
        // too. hasImage is true only when a new bitmap was supplied.
        if (isEditingComment) {
            boolean hasImage = false;
            if (bitmap != null) {
                editedDiscussionMessage.setBitmap(bitmap);
                hasImage = true;
            }
            // Text and actual text both take the new value, and the verified label and icon are
            // refreshed from the current main user.
            editedDiscussionMessage.setText(message);
            editedDiscussionMessage.setActualText(message);
            editedDiscussionMessage.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
            editedDiscussionMessage.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());
            // The adapter is updated before the server call, so the edit shows at once.
            mAdapter.addOrUpdateItem(editedDiscussionMessage);
            MessagesService.updateDiscussionMessage(getActivity(),
                    editedDiscussionMessage.getObjectId(),
                    editedDiscussionMessage.getText(), imageUrl, videoUrl, hasImage);
            // Resetting here makes the next send create a new message.
            isEditingComment = false;
            editedDiscussionMessage = null;

        } else {
            // The id returned for the local row is handed to the send call, so the local row and
            // the request share the same id.
            String id;
            if (!ispreviousCommentsTextClicked) {
                id = mAdapter.addLocalMessage(message, bitmap, isVerified, isValidated, initialList, rootMessageIdOfReply, replytoID);
            } else {
                id = mAdapter.addLocalMessage(message, bitmap, isVerified, isValidated, rootMessageIdOfReply, replytoID);
            }

            if (noItemTextView != null) {
                noItemTextView.setVisibility(View.GONE);
            }
            if (AppUtils.isNestedCommentsEnabled() && !StringUtils.isBlank(rootMessageIdOfReply)) {
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply, mGroup.getObjectId(), replytoID, message, imageUrl, videoUrl, id);
                setRootMessageIdNull();
            } else {
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(), message, imageUrl, videoUrl, id);
            }
            // The ad count is computed before changeCommentCount increments the item. With 4
            // comments the ad gets 5, and the item then rises to 5.
            if (newsFeedItem != null) {
                updateLikeCommentCountsForAds(newsFeedItem.getTotalComments() + 1);
            }

            // Adds one comment to whichever card is set and records analytics for it.
            changeCommentCount(false, true, 1);
            // Only an unverified live-chat sender gets this dialog, since only that path adds the
            // unapproved marker.
            if (IS_LIVE_CHAT_ENABLED && message.contains("kMessage#UnApproved$=Key")) {
                showInfoDialog(R.string.livechat, R.string.unapproved_questionSubmitted);
            }
            scrollListToBottom();
        }
    }

    /**
     * isRemove subtracts commentsCount from the tracker and the model; on the add path the tracker
     * gains commentsCount, while the model's increment methods add exactly one.
     */
    private void changeCommentCount(boolean isRemove, boolean shouldTrack, int commentsCount) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null) {
                if (isRemove) {
                    likeAndComments.comments -= commentsCount;
                } else {
                    likeAndComments.comments += commentsCount;
                }
            }
            if (isRemove) {
                newsFeedItem.decreaseTotalComments(commentsCount);
            } else {
                newsFeedItem.increaseTotalCommentsbyOne();
            }

            updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            mAdapter.notifyDataSetChanged();
            String type = newsFeedItem.getType();
            // Audio tracks and videos are reported under the video engagement category rather than
            // their raw type.
            if (type.equalsIgnoreCase("audiotrack") || type.equalsIgnoreCase("video")) {
                type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            }
            if (shouldTrack) {
                String title = newsFeedItem.getDisplayTitle(getContext(), true);
                // With a blank title, the label is built as "No " plus the lower-cased type plus "
                // title". A client challenge first becomes the challenge event type.
                if (StringUtils.isBlank(title)) {
                    String typegaLevent =  newsFeedItem.getType();
                    if (typegaLevent != null && typegaLevent.toLowerCase().equalsIgnoreCase("ClientChallenge".toLowerCase())) {
                        typegaLevent = GoogleAnalyticsProvider.GA_EVENT_TYPE_CHALLENGE;
                    }
                    if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("audiotrack")) {
                        typegaLevent= GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    } else if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("video")) {
                        typegaLevent= GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    } else if (newsFeedItem.getType() != null && newsFeedItem.getType().equalsIgnoreCase("video") && newsFeedItem.getContent().getVr_player() == 1) {
                        typegaLevent= GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    }
                    if (!StringUtils.isBlank(typegaLevent)) {
                        typegaLevent= typegaLevent.toLowerCase();
                    }
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(type, "Feed Content Commented", newsFeedItem.getMeta_tags().getLableValue("No " + typegaLevent + " title"));
                } else {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(type, "Feed Content Commented", newsFeedItem.getMeta_tags().getLableValue(title));
                }
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Commented", AppUtils.getEventPropsCommented(getActivity(), null, newsFeedItem));
                //Tamm Analytics Call For Engagement
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);

            }
        } else if (coverPhotoBean != null) {
            // For a cover photo, the tracker entry is rewritten with addItem from all current
            // values rather than adjusted by a delta.
            LikeAndCommentTracker instance = LikeAndCommentTracker.getInstance();
            if (isRemove) {
                coverPhotoBean.decreaseTotalComments(commentsCount);
            } else {
                coverPhotoBean.increasemessageCountbyOne();
            }
            // coverPhotoHolder must be set whenever coverPhotoBean is set, because its views are
            // used directly here.
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            instance.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
            mAdapter.notifyDataSetChanged();
            if (shouldTrack) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(CoverPhotoBean.TYPE, "Feed Content Commented", StringUtils.isBlank(coverPhotoBean.getImage_caption()) ? "" : coverPhotoBean.getImage_caption());
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Commented", getEventPropsCommented(coverPhotoBean));
                //Tamm Analytics Call For Engagement
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);
            }
        } else if (forumPostCard != null) {
            // Forum posts mirror the feed item path, but report under forum post events and use
            // the post's name as the label.
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (likeAndComments != null) {
                if (isRemove) {
                    likeAndComments.comments -= commentsCount;
                } else {
                    likeAndComments.comments += commentsCount;
                }
            }
            if (isRemove) {
                forumPostCard.decreaseTotalComments(commentsCount);
            } else {
                forumPostCard.increaseMessages_countByone();
            }
            updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
            mAdapter.notifyDataSetChanged();
            if (shouldTrack) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(forumPostCard.getTypeGA(), "Forum Post Commented", forumPostCard.getName());
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Forum Post Commented", AppUtils.getEventPropsCommented(getActivity(), forumPostCard, null));
                //Tamm Analytics Call For Engagement
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumComment", false, null, false, null, null, null, null, null);

            }
        }
        // Runs after any card update, and also when no card is set.
        hideOrShowActionIcon();
    }

    /**
     * Sets the absolute count reported by the server instead of applying a delta; the long is
     * narrowed to int for every store.
     */
    private void updateComentCountWhenMessageRecieved(long commentscount) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null) {
                likeAndComments.comments = (int) commentscount;
            }
            newsFeedItem.setTotalComments((int) commentscount);
            updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
            // Ad counts are synced only for feed items, which updateLikeCommentCountsForAds
            // dereferences.
            updateLikeCommentCountsForAds(commentscount);
            mAdapter.notifyDataSetChanged();
        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker instance = LikeAndCommentTracker.getInstance();
            coverPhotoBean.setTotalComments((int) commentscount);
            instance.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            mAdapter.notifyDataSetChanged();
        } else if (forumPostCard != null) {
            LikeAndCommentTracker.LikeAndComments item = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (item != null) {
                item.comments = (int) commentscount;
            }
            forumPostCard.setMessages_count((int) commentscount);
            updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
            mAdapter.notifyDataSetChanged();
        }
        hideOrShowActionIcon();
    }

    /**
     * Requires newsFeedItem to be non-null; both callers check it first.
     */
    private void updateLikeCommentCountsForAds(long commentscount) {
        ManualAdPoolManager.getInstance().updateCommentCount(newsFeedItem.getId(), (int) commentscount);
        updateAdsLikeCommentCount(newsFeedItem);

    }

    /**
     * Like and dislike exclude each other. With liked false, disliked true, 3 likes and 2
     * dislikes, the result is 4 likes, 1 dislike and the type "like". The change is saved to the
     * reply table or the message table according to isReply, and then sent to the server.
     */
    private void likeMessage(DiscussionMessage msg) {
        String type = "like";

        if (msg.getLiked()) {
            msg.setLiked(false);
            msg.setLikesCount(msg.getLikesCount() - 1);
            type = "unlike";
        } else {
            if (msg.isDiliked()) {
                msg.setDiliked(false);
                msg.setDisLikesCount(msg.getDisLikesCount() - 1);
            }
            msg.setLiked(true);
            msg.setLikesCount(msg.getLikesCount() + 1);
        }
        if (msg.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(msg);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(msg);
        }

        RestContext.likeMessage(msg.getObjectId(), type);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of likeMessage. Disliking an already-disliked message sends "undislike", and a
     * dislike removes an existing like first.
     */
    private void dislikeMessage(DiscussionMessage msg) {
        String type = "dislike";

        if (msg.isDiliked()) {
            msg.setDiliked(false);
            msg.setDisLikesCount(msg.getDisLikesCount() - 1);
            type = "undislike";
        } else {
            if (msg.getLiked()) {
                msg.setLiked(false);
                msg.setLikesCount(msg.getLikesCount() - 1);
            }
            msg.setDiliked(true);
            msg.setDisLikesCount(msg.getDisLikesCount() + 1);
        }
        if (msg.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(msg);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(msg);
        }
        RestContext.dislikeMessage(msg.getObjectId(), type);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A photo URL takes precedence and opens in ImageViewActivity. Otherwise a YouTube link opens
     * through ACTION_VIEW, and with neither nothing happens.
     */
    private void showImage(DiscussionMessage msg) {
        String url = msg.getPhotoUrl();
        if (url != null) {
            Intent i = new Intent(getActivity(), ImageViewActivity.class);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            url = msg.getYoutubeLink();
            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    }


    /**
     * The helper receives the group, the feed item and the list, so its menu actions can act on
     * them.
     */
    protected void showMessageMenu(View v, DiscussionMessage msg) {
        mMessageMenuHelper.showPopupMenu(v, mGroup, msg, newsFeedItem, getmListView());
    }

    /**
     * The first call clears this group's locally stored messages, so the server list replaces
     * them. Later calls only refresh, requesting user discussions and the group's messages in the
     * current order.
     */
    @Override
    protected void fetchData() {
        if (!isFetchDataMethodCalled) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
            isFetchDataMethodCalled = true;
        }
        startRefreshing();
        RestContext.getUserDiscussions(false);
        RestContext.getUserGroupMessages(mGroup.getObjectId(), messageOrderType, false);
    }

    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle args) {
        // The offset is the adapter's row count, so paging continues after the rows already shown;
        // it is 0 before the adapter exists.
        mMessageLoader = new MessagesLoader(getActivity(), mGroup.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return (mAdapter == null) ? 0 : mAdapter.getCount();
            }
        });
        return mMessageLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> data) {
        super.onLoadFinished(loader, data);
        try {
            if (!ispreviousCommentsTextClicked) {
                // initialList keeps the first-page data and is not overwritten once older comments
                // are being loaded.
                initialList = data;
            }
            // Upvoting order stacks from the top, listens for reaching the bottom and turns off
            // transcript auto-scroll.
            if (messageOrderType.equals("upvoting")) {
                mListView.setStackFromBottom(false);
                startScrollListener.setIsListenToBottomScrollOver(true);
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            } else if (!IS_LIVE_CHAT_ENABLED) {
                mListView.setTranscriptMode(130);
                mListView.setStackFromBottom(false);
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                startScrollListener.setIsListenToBottomScrollOver(false);
            }
            // An empty result leaves the progress dialog showing at this point.
            if (data.size() > 0) {
                dismissProgressDialog();
            }
            // If both the adapter and the data are empty, the no-items label shows and the "more"
            // labels are hidden. If the adapter holds more rows than this load, for example 30
            // against 10, the list scrolls to position 10, or to lastPosition in upvoting order.
            if (mAdapter.isEmpty() && data.isEmpty()) {
                changeVisibilityOfNoTextLable(true);
                makeVisibilityOffForAllMoreLables();
            } else if (!mAdapter.isEmpty() && mAdapter.getCount() > data.size()) {
                changeVisibilityOfNoTextLable(false);
                if (messageOrderType.equals("upvoting")) {
                    scrollListToPosition(lastPosition);

                } else {
                    scrollListToPosition(data.size());
                }
            } else if (!data.isEmpty()) {
                changeVisibilityOfNoTextLable(false);
                if (messageOrderType.equals("upvoting")) {
                    scrollListToPosition(lastPosition);

                }

            }
            // Label visibility follows the size of this load, with null counted as zero.
            handleVisibilityOfLables(data != null ? data.size() : 0);
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Focus is requested in both branches before the keyboard is shown or hidden.
     */
    private void showKeyBoard(boolean open) {
        if (open) {
            requestFocus();
            KeyBoard.show(getActivity());
        } else {
            requestFocus();
            KeyBoard.hide(getActivity());
        }
    }

    /**
     * Lets the loader read the current adapter count lazily instead of taking a fixed offset.
     *
     * Supplies the current paging offset to MessagesLoader each time it loads, letting the caller
     * change the offset between loads without rebuilding the loader.
     */
    private interface OffsetCounter {
        int getOffset();
    }

    /**
     * The source language comes from the message's language code; requireNonNull throws if ML Kit
     * does not recognise that tag. The target is the device's default language. The downloading
     * flag is set, and the list is redrawn so the row can show progress.
     */
    private void translateGrouptextLanguage(DiscussionMessage msg) {

        TranslatorOptions options;
        options = new TranslatorOptions.Builder()
                .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(msg.getLanguageCode())))
                .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                .build();
        final Translator msgTranslatortoTargeLanguage =
                Translation.getClient(options);
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        msg.setTranslationModelDownloading(true);

        mAdapter.notifyDataSetChanged();
        String textTotranslate = msg.getActualText();
        // Text containing "@", "{" and "}" together is encoded by AppUtils before translation.
        if (msg.getActualText().contains("@")&&msg.getActualText().contains("{")&&msg.getActualText().contains("}")){
            textTotranslate= AppUtils.converToEncodeString(msg.getActualText());
        }
        String finalTextTotranslate = textTotranslate;
        // The model is downloaded first, and only then is the text translated.
        msgTranslatortoTargeLanguage.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(v -> {
                    msgTranslatortoTargeLanguage.translate(finalTextTotranslate)
                            .addOnSuccessListener(translatedText -> {
                            })
                            .addOnFailureListener(
                                    e -> {

                                    })
                            .addOnCompleteListener(task -> {
                                // The complete listener handles both outcomes. Success stores the
                                // translation, while failure clears it and shows a toast. Either
                                // way the message is saved and the list redrawn.
                                msg.setTranslationModelDownloading(false);
                                if (task.isSuccessful()) {
                                    String translatedText = task.getResult();
                                    msg.setTranslationModelDownloaded(true);
                                    if (translatedText != null) {
                                        msg.setTranslation(translatedText);
                                        msg.setTranslationModelDownloaded(true);
                                    }
                                } else {
                                    msg.setTranslationModelDownloaded(false);
                                    msg.setTranslation(null);
                                    Toast.makeText(getContext(), "Translation Failed", Toast.LENGTH_SHORT).show();
                                }
                                AppDelegate.getInstance().getDataContext().updateDiscussionMessage(msg);
                                mAdapter.notifyDataSetChanged();
                                msgTranslatortoTargeLanguage.close();
                            });
                })
                .addOnFailureListener(
                        e -> {
                            Log.e("Language download", "Failed");
                            msg.setTranslationModelDownloading(false);
                            mAdapter.notifyDataSetChanged();
                            msgTranslatortoTargeLanguage.close();
                        }
                );
    }

    /**
     * The comment box is filled with the message's actual text and image, and the reply bar shows
     * an editing hint. The next onSendMessage then takes the edit branch.
     */
    private void editDiscussionMessage(DiscussionMessage msg) {
        isEditingComment = true;
        editedDiscussionMessage = msg;
        setCommentBoxText(editedDiscussionMessage.getActualText());
        setEditedImage(editedDiscussionMessage.getPhotoUrl());
        labelReplyTo.setHint(R.string.editing);
        replyToLayout.setVisibility(View.VISIBLE);
        replyToLayout.requestLayout();
        requestFocus();
        KeyBoard.show(getActivity());
    }

    /**
     * Closing the edit bar drops the edit state, so the next send creates a new message.
     */
    @Override
    protected void onEditClosed() {
        isEditingComment = false;
        editedDiscussionMessage = null;
    }

    /**
     * The photo URL is cleared only while an edit is active; otherwise removing an image changes
     * no message.
     */
    @Override
    protected void onImageRemoved() {
        if (isEditingComment && editedDiscussionMessage != null) {
            editedDiscussionMessage.setPhotoUrl(null);
        }
    }

    /**
     * Calls the two-argument overload with false.
     */
    private void removeConversation(DiscussionMessage msg) {
        removeConversation(msg, false);
    }

    /*
     * Builds a chat screen for a single news-feed card. The card view goes in the list header, above
     * the discussion messages, and the footer holds a load-more control. Verified users get a panel
     * that shows the first unapproved message, with skip and answer buttons. Back presses and dialog
     * results drive the end of a live chat: the "ok" button runs the chat-card request off the UI
     * thread, and after that request succeeds an end marker is sent as a message. The "success" button
     * removes the chat layout and sets isChatLayoutRemoved, which keeps the unapproved panel hidden from then
     * on.
     */

    @Override
    public boolean onBackButtonPressed() {
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
            return MakeMojiProxy.onBackPressed(mojiInputLayout);
        } else {
            if (isVerified && IS_LIVE_CHAT_ENABLED && chatEnabled) {
                endChat();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onDefaultPopupClick(int i, Object o) {
        Constants.PopupId id = Constants.PopupId.values()[i];
        if (o instanceof Group) {
            Group mGroup = (Group) o;
            switch (id) {
                case MENU_REPORT:
                    reportGroupRequest(mGroup);
                    break;
                case MENU_DELETE_DISCUSSION:
                    deleteUserDiscussion(mGroup);
                    break;
                case COPYLINK:
                    AppUtils.copyStringToClipboard(getActivity(), AppUtils.getShareUrl(false, mGroup.getId(), false));
                    break;
            }
        }
    }

    /**
     * Builds the analytics properties for a commented cover photo. A null bean gives an empty map,
     * and a blank caption is passed to the length limiter as "".
     */
    public HashMap<String, Object> getEventPropsCommented(CoverPhotoBean coverPhotoBean) {
        HashMap<String, Object> eventProps = new HashMap<>();
        if (coverPhotoBean != null) {
            eventProps.put("Content Type", CoverPhotoBean.TYPE);
            eventProps.put("Feed Content Name", AppUtils.checkAndReturenMaxCharaterLimit(!StringUtils.isBlank(coverPhotoBean.getImage_caption()) ? coverPhotoBean.getImage_caption() : ""));
        }
        return eventProps;
    }


    /**
     * Shows the panel for the head of the adapter's unapproved list, but only for a verified user
     * and before isChatLayoutRemoved is set. An empty list, or any other case, hides it.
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
     * Fills the unapproved-message panel and rebinds its click listeners to this message on every
     * call, so the buttons always act on the message currently shown.
     */
    private void showUnapprovedView(final DiscussionMessage message) {
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);
        username.setText(message.getCreatedByUsername());

        // Strip the approval marker keys from the shown text
        String text = message.getText();
        if (text.contains("kMessage#UnApproved$=Key")) {
            text = text.replace("kMessage#UnApproved$=Key", "");
        } else if (text.contains("kMessage#Approved$=Key")) {
            text = text.replace("kMessage#Approved$=Key", "");
        }
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(text), messageText);
        } else {
            messageText.setText(text);
        }
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // The bubble style depends on whether the logged-in main user wrote the message.
        if (message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }

        // A photo message makes the preview visible even when its URL is null; the thumbnail is
        // only loaded for a non-null URL.
        if (message.hasPhoto()) {
            String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null) {
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
            }
        }
        // Without a photo, the YouTube preview is used if one exists, otherwise the preview is
        // hidden.
        if (!message.hasPhoto()) {
            String youtubePreview = message.getYoutubePreview();
            if (youtubePreview != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(youtubePreview, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }

        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser user = GuestUser.from(message.getCreatedByUser());
                openUserProfile(user);
            }
        });
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });
        // Skipping drops the head of the unapproved list, so the next updateUnapprovedLay shows
        // the following message, then removes this message from the conversation.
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
        // Answering opens the keyboard and records which message is being answered, without
        // removing it from the list.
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
     * The adapter entry is removed first in both paths. fromServer selects the full clean-up path:
     * it updates the comment count, local storage and the pending list.
     */
    private void removeConversation(final DiscussionMessage message, boolean fromServer) {
        mAdapter.remove(message);
        if (fromServer) {
            // A reply lowers the count by 1. A top-level message also takes its replies with it,
            // so one with 3 replies lowers the count by 4.
            changeCommentCount(true, false,
                    message.isReply() ?
                            1 : message.getTotal_reply_messages() + 1);
            if (!ispreviousCommentsTextClicked) {
                removeDeletedMesssageFromInitialMessageList(message);
            }
            // A blank object id means the message only ever existed locally, so there is nothing
            // in storage to remove.
            if (StringUtils.isBlank(message.getObjectId())) {
                /** Do nothing.. It's a local message and it is already deleted from the UI */
            } else {
                if (message.isReply()) {
                    AppDelegate.getDataContext().removeReplyDiscussionMessage(message);
                } else {
                    AppDelegate.getDataContext().removeDiscussionMessage(message);
                }
                // With nested comments the list is rebuilt from existing data so replies regroup;
                // otherwise the current items are re-added to refresh the adapter.
                if (AppUtils.isNestedCommentsEnabled()) {
                    reloadListWithExistingData();
                } else {
                    mAdapter.addOrUpdateItems(mAdapter.getAllItems());
                }
            }
            RestContext.removeMessage(message.getObjectId());
            updateUnapprovedLay();
            hideOrShowActionIcon();
        } else {
            // Once the last message is gone, a refresh is started.
            if (mAdapter.isEmpty()) {
                startRefreshing();
            }
            if (message != null && message.getObjectId() != null) {
                AppDelegate.getDataContext().removeDiscussionMessage(message);
            }
            RestContext.removeMessage(message.getObjectId());
            mAdapter.addOrUpdateItems(mAdapter.getAllItems());
            updateUnapprovedLay();
        }
    }

    /**
     * Only asks for confirmation. The end itself runs when the dialog reports "ok" to
     * onDialogAction.
     */
    private void endChat() {
        String alertMessage = getString(R.string.end_live_chat_msg);
        showDialog(alertMessage);
    }

    /**
     * The progress dialog opens on the calling thread, while the network request runs on a new
     * thread. Only send() is posted back to the UI thread.
     */
    private void executeChatCardApi() {
        showProgressDialog(R.string.dialog_msg_wait);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                // Without an access token the request is not made, and the method returns before
                // the progress dialog is dismissed.
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                // Prefixing "" turns the content id into the string match id the request takes.
                String matchId = "" + newsFeedItem.getContent().getId();
                Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "0", matchId, false, false, false, false, false, false, 0, -1, 4);
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                // Casts the successful response to NewsFeedResponse; a null result only closes the
                // progress dialog, and nothing is sent.
                if (newsFeedResponse == null) {
                    dismissProgressDialog();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The end-chat marker is sent as an ordinary chat message once the
                        // chat-card request has succeeded.
                        send("kMessage#End$#Chat$=Key");
                    }
                });
                dismissProgressDialog();

            }
        });
        thread.start();
    }

    /**
     * Tags the buttons "cancel" and "ok" and sends the result to this fragment's onDialogAction,
     * where "ok" starts executeChatCardApi.
     */
    private void showDialog(String message) {
        final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Does nothing while chat is enabled. The dialog is posted to a Handler so it is shown on a
     * later message-loop turn. Its own listener closes the activity on "ok" rather than reaching
     * this fragment's onDialogAction.
     */
    public void showEndChatDialog(final String msg) {
        if(chatEnabled){
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
                builder.addButton("ok", getString(R.string.button_ok));
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String s, String s1) {
                        if (!StringUtils.isBlank(s1) && s1.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });
    }

    public void showSuccessEndDialog(String msg) {
        // A local user whose verified flag is the string "true", in any case, goes back to the
        // feed with the task cleared. Anyone else gets a dialog whose "success" button is handled
        // in onDialogAction.
        AppDelegate.getInstance();
        User localuser = AppDelegate.getDataContext().getLocalUser();
        if (((localuser != null) && (localuser.getIsVerified().equalsIgnoreCase("true")))) {
            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            final ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg, "ButtonDialogFragment");
            builder.addButton("success", getString(R.string.button_ok));
            builder.setListener(this);
            builder.showDialog(getActivity());
        }
    }

    @Override
    public void onDialogAction(String pTag, String input) {

        if (!StringUtils.isBlank(input) && !input.equals("cancel")) {
            if (input.equals("ok")) {
                executeChatCardApi();
            } else if (input.equals("success")) {
                // The chat layout is only removed when the card's chat was created live;
                // isChatLayoutRemoved then keeps the unapproved panel hidden.
                if(newsFeedItem != null) {
                    if (newsFeedItem.getContent().isLive_chat_created()) {
                        removeChatLayout();
                        isChatLayoutRemoved = true;
                    }
                }
            }
        }
    }

    /**
     * The header and footer are built only when a card view exists; otherwise nothing is added to
     * the list and the label fields stay null.
     */
    private void addCardUi(View root) {
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();
        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();

        View showView = getCardViewAccordingCardOject();
        if (showView != null) {
            showView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);

            viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);

            listHeaderLayout = getRootLinearLayout();

            // Header order: card, separator, empty-chat text, "view previous" label, separator.
            listHeaderLayout.addView(showView, 0);
            listHeaderLayout.addView(upperSeperatorLine, 1);
            listHeaderLayout.addView(noItemTextView, 2);
            listHeaderLayout.addView(viewPreviousComments, 3);
            listHeaderLayout.addView(bottomSeperatorLine, 4);

            footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);

            listFooterLayout = getRootLinearLayout();

            // Footer order: load-more progress, separator, "view more" label, separator.
            listFooterLayout.addView(mLoadMoreFooterProgress, 0);
            listFooterLayout.addView(footerUpperSeperatorLine, 1);
            listFooterLayout.addView(footerViewPreviousComments, 2);
            listFooterLayout.addView(footerBottomSeperatorLine, 3);

            makeVisibilityOffForAllMoreLables();

            final OverScrollListView listView = (OverScrollListView) mListView;
            // The header and footer must be attached through OverScrollListView's addHeaderView
            // and addFooterView so they scroll with the messages.
            listView.addHeaderView(listHeaderLayout, null, true);
            listView.addFooterView(listFooterLayout, null, true);
            listView.setOverScrollMode(OverScrollListView.OVER_SCROLL_NEVER);
            setThemeOfList(listView, root);
            // The header and footer labels share one handler, so both load more comments the same
            // way.
            viewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
            footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
        }
    }

    /**
     * Picks the card builder from the item type in lower case, so matching ignores case. Unknown
     * types fall through to the discussion card, and a null type throws a NullPointerException.
     */
    public View getView(NewsFeedItem item) {
        switch (item.getType().toLowerCase()) {
            case "video":
                return getVideoView(item, false);

            case "audiotrack":
                // Audio tracks use the advanced views when Constants.IS_AAP_ENABLED is set, with a
                // separate view for albums and playlists.
                if (Constants.IS_AAP_ENABLED) {
                    if (item.isAudioAlbum() || item.isAudioPlaylist()) {
                        return getAdvanceAudioPlaylistView(item);
                    } else {
                        return getAdvanceAudioView(item);
                    }
                } else {
                    return getAudioView(item);
                }


            case "movie":
            case "episode":
            case "movieextra":
                return getMovieView(item);

            case "socialitem":
                return getSocialItemView(item);

            case "clientchallenge":
                return getClientChallengeView(item);

            case "deal":
                return getDealsView(item);

            case "comic":
                return getComicView(item);
            case "videoadvertisement":
                return getVideoView(item, true);
            case "articleadvertisement":
                return getNewsArticleView(item, true);

            case "article":
                return getNewsArticleView(item, false);

            case "product":
                return getMerchandiseView(item);

            case "photoadvertisement":
                return getPhotoView(item, true);

            case "photo":
                // A photo whose content has child_card_type 1 is shown as a gallery; missing
                // content or any other value gives a single photo.
                if (item.getContent() != null)
                    if (item.getContent().getChild_card_type() == 1) {
                        return getPhotoGalleryView(item);
                    } else {
                        return getPhotoView(item, false);
                    }
                else
                    return getPhotoView(item, false);
            case "seasonepisode":
            case "seasonextra":
            case "series":
            case "season":
                return getSeriesView(item);
            case "gifadvertisement":
                return getGIFView(item, true);
            case "gif":
                return getGIFView(item, false);
            case "reward":
                return getRewardView(item);
            case "quiz":
                return getTriviaView(item);
            case "poll":
                return getPollView(item);

            case "discussion":
            default:
                return getDiscussionView(item);
        }
    }


    /**
     * Builds the discussion card, stores its holder in newsFeedHolder, and hides or trims parts of
     * it according to the live-chat state.
     */
    private View getDiscussionView(NewsFeedItem currentItem) {
        final View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);
        final DiscussionViewHolder vh = new DiscussionViewHolder(view);
        view.setTag(vh);
        newsFeedHolder = vh;
        // The card's bottom padding is set to zero, keeping its left, top and right padding.
        if (vh.cardLayout != null) {
            vh.cardLayout.setPadding(vh.cardLayout.getPaddingLeft(), vh.cardLayout.getPaddingTop(), vh.cardLayout.getPaddingRight(), 0);
        }

        vh.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(currentItem, vh);
        populateDiscussionDetails(currentItem, vh, view);
        populateCardImageInfo(currentItem, vh, view);
        populateThemeInfo(currentItem, vh, null);

        String desc = currentItem.getContent().getCaption();
        // A card created for a live chat hides its title and action menu, and the comment icon
        // appears only on the new layout.
        if (currentItem.getContent().isLive_chat_created()) {
            vh.tvDiscussionTitle.setVisibility(View.GONE);
            if (cardLayoutView == CardLayout.NEW_CARD) {
                vh.ivComment.setVisibility(View.VISIBLE);
            } else {
                vh.ivComment.setVisibility(View.GONE);
            }
            vh.ivCardActionMenu.setVisibility(View.GONE);

            vh.tvComment.setOnClickListener(null);
            if (currentItem.getContent().isStatus()) {
                vh.btnCallToAction.setVisibility(View.GONE);
            } else {
                vh.btnJoinLiveChat.setVisibility(View.GONE);
                // Drop the trailing time text from the caption
                if (desc != null && desc.length() >= 10 && (desc.contains("am") || desc.contains("pm"))) {
                    desc = desc.replace(desc.substring(desc.length() - 10, desc.length()), "");
                }
            }
        } else {
            vh.ivCardActionMenu.setVisibility(View.GONE);
            vh.tvDiscussionTitle.setText(currentItem.getContent().getTitle());
            vh.btnCallToAction.setVisibility(View.GONE);
        }
        // The call-to-action button is hidden on every path, whatever the branches above did.
        vh.btnCallToAction.setVisibility(View.GONE);
        // An empty or null caption hides the caption view instead of showing blank text.
        if (TextUtils.isEmpty(desc)) {
            vh.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            vh.tvDiscussionCaption.setVisibility(View.VISIBLE);
            vh.tvDiscussionCaption.setText(desc);
        }

        // Recolors the title and caption, which the holder added to localTextViews.
        setTextColor(vh.localTextViews, currentItem);
        return view;
    }

    /**
     * Both buttons start hidden; getDiscussionView only ever hides them further. Title and caption
     * are registered in localTextViews so setTextColor reaches them.
     *
     * Discussion card holder. Both buttons start hidden, and only the title and caption are added
     * to localTextViews.
     *
     * Discussion card holder with title, caption, join-live-chat and call-to-action buttons.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View view) {
            super(view);
            tvDiscussionTitle = view.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = view.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = view.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = view.findViewById(R.id.btnCallToAction);
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);


            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    /*
     * Builds one inflated card view per news feed item, for advance audio tracks, advance audio
     * playlists or albums, plain audio and video. Each builder picks the old or new layout from
     * cardLayoutView, wraps it in a view holder stored as the view's tag, and fills the shared
     * sections through the populate helpers of the base chat fragment. Every clickable part is wired
     * to one onClick(v, item, convertView, viewHolder) handler, so click handling stays in one place.
     * The builders write shared fields: newsFeedHolder always holds the holder of the most recently
     * built card, and the audio builders also replace the stored player widgets, so those fields track
     * the last card built rather than the one on screen.
     *
     * Builds the card views for advance audio, advance audio playlist, audio and video news feed items.
     */

    /**
     * Builds an advance audio track card. It applies the download state, the theme and the
     * metadata, then works out which action buttons to show from the app setting, the user and the
     * item, and finally sets the description or waveform area and the owner's options menu.
     */
    private View getAdvanceAudioView(final NewsFeedItem item) {
        currentPlayingSong = item;
        // A fresh view is inflated on each call, so no state carries over from an earlier card.
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio, null);
        final AdvanceAudioTrackViewHolder viewHolder = new AdvanceAudioTrackViewHolder(convertView);
        // Keeps the holder reachable from the view itself.
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        btnDownload = viewHolder.btnDownload;
        // A card that is not downloading gets the start text and no bar. A card that is
        // downloading gets a bar whose progress drawable is rebuilt from the download drawable and
        // set to the item's current percent.
        if (!item.isDownloading()) {
            viewHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
            viewHolder.downloadProgressBar.setVisibility(View.GONE);
        } else {
            viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            viewHolder.downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            viewHolder.downloadProgressBar.setProgress(item.getPercent());
        }

        // The theme is applied to each action button in turn, and the last call passes no button.
        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnAddToPlaylist);
        populateThemeInfo(item, viewHolder, viewHolder.btnPlayNow);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
        populateThemeInfo(item, viewHolder, viewHolder.btnDownload);
        populateThemeInfo(item, viewHolder, null);
        populateDiscussionDetails(item, viewHolder, convertView);
        setTextColor(viewHolder.localTextViews, item);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        // Needs content, images and promo all non-null, or a NullPointerException is thrown here.
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        // These captures let player callbacks elsewhere in the fragment update this card.
        roundProgress = viewHolder.roundProgressWav;
        ivAudioPlayerState = viewHolder.ivAudioPlayerState;
        downloadProgressBar = viewHolder.downloadProgressBar;
        viewHolder.tvAudioName.setText(item.getContent().getName());

        // A missing album and a blank album title both end with the album label cleared.
        String albumName = null;
        if (item.getContent().getAlbum() != null)
            albumName = item.getContent().getAlbum().getTitle();

        if (!StringUtils.isBlank(albumName))
            viewHolder.tvAlbumNameAAP.setText(albumName);
        else
            viewHolder.tvAlbumNameAAP.setText("");

        // The icon shows only the playing flag as it was when the card was built.
        if (!item.getContent().isPlaying()) {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        // The image layout carries the progress ring as its tag, so code that has only the clicked
        // view can reach the ring.
        viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        viewHolder.cardLayout.setOnClickListener(listener);
        setTextColor(viewHolder.localTextViews, item);

        // All flags stay false when there is no app setting, which hides Add to Playlist, Play Now
        // and Download. When a setting exists, the main user is dereferenced without a null check.
        AapSetting aapSetting = AppUtils.getAapSetting();
        MainUser mainUser = AppSession.getInstance().getMainUser();

        boolean isDownloadVisible = false;
        boolean isPlayNowEnable = false;
        boolean isAddToPlaylist = false;
        boolean isCreatePlaylist = false;
        if (aapSetting != null) {
            isAddToPlaylist = aapSetting.isAdd_to_playlist();
            isCreatePlaylist = mainUser.isAbility_to_create_playlist();
            isPlayNowEnable = aapSetting.isPlay_now();
            // Download is offered only while the file is incomplete: 99 percent shows the button
            // and 100 hides it.
            isDownloadVisible = aapSetting.isDownload() && item.getPercent() < 100;
        }

        String dateStr = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
        String durationStr = AppUtils.getFormatedDuration(item.getContent().getDuration());

        // Blank date or duration strings hide their labels instead of leaving them empty.
        if (!StringUtils.isBlank(dateStr)) {
            viewHolder.tvReleaseDate.setVisibility(View.VISIBLE);
            viewHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + dateStr);
        } else {
            viewHolder.tvReleaseDate.setVisibility(View.GONE);
            viewHolder.tvReleaseDate.setText("");
        }
        if (!StringUtils.isBlank(durationStr)) {
            viewHolder.tvAudioDuration.setText(durationStr);
            viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAudioDuration.setText("");
            viewHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Add to Playlist needs both the app-level switch and the user's ability to create
        // playlists.
        if (isAddToPlaylist && isCreatePlaylist) {
            viewHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
            viewHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnAddToPlaylist.setVisibility(View.GONE);

        if (isPlayNowEnable) {
            viewHolder.btnPlayNow.setVisibility(View.VISIBLE);
            viewHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnPlayNow.setVisibility(View.GONE);

        // A visible Download button replaces Play Now. For example, with play_now on, download on
        // and the item at 40 percent, only Download appears, and the Play Now listener set above
        // is removed.
        if (isDownloadVisible) {
            viewHolder.btnPlayNow.setVisibility(View.GONE);
            viewHolder.btnPlayNow.setOnClickListener(null);
            viewHolder.btnDownload.setVisibility(View.VISIBLE);
            viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        }
        else
            viewHolder.btnDownload.setVisibility(View.GONE);


        // A Google Play URL takes precedence over the other buttons: Buy is shown and both Play
        // Now and Download are hidden. Add to Playlist is left as it was.
        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            viewHolder.btnPlayNow.setVisibility(View.GONE);
            viewHolder.btnDownload.setVisibility(View.GONE);
            viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnBuy.setVisibility(View.GONE);


        if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
            // 1 shows the description instead of the waveform
            viewHolder.tvAudioDescri.setVisibility(View.VISIBLE);

            // The description falls back to the caption. If both are blank, the view stays visible
            // with whatever text the layout gives it.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                viewHolder.tvAudioDescri.setText(item.getContent().getAap_description());
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvAudioDescri.setText(item.getContent().getCaption());
            }

            viewHolder.waveFormLayout.setVisibility(View.GONE);

        } else {

            // Any value other than 1, or a missing setting, shows the waveform.
            viewHolder.tvAudioDescri.setVisibility(View.GONE);
            viewHolder.waveFormLayout.setVisibility(View.VISIBLE);

        }

        // The null check skips layouts that have no options icon.
        if (viewHolder.ivMoreOptions != null) {
            MainUser currentUser = AppSession.getInstance().getMainUser();
            // The menu appears only when the content is self-published, the item is self-created
            // and the current user's verified string equals "true", ignoring case.
            if (item.getContent().isSelf_published() && item.isSelfCreated() &&
                    item.isSelfCreated() && (!StringUtils.isBlank(currentUser.getVerified()) &&
                    currentUser.getVerified().equalsIgnoreCase("true"))) {
                viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOptionsPopup(item, v);
                    }
                });
                // Color.parseColor throws IllegalArgumentException for a theme color string it
                // cannot parse.
                if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                } else {
                    AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                }
            } else {
                viewHolder.ivMoreOptions.setVisibility(View.GONE);
            }
        }

        // Any non-null last update time marks the card as edited.
        if (item.getLastUpdateTime() != null) {
            viewHolder.ivEdited.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivEdited.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds the playlist or album card. It uses the AAP user-info variant and a single listen
     * button, and it does not touch the stored player widget fields, which keep pointing at the
     * previously built audio card.
     */
    private View getAdvanceAudioPlaylistView(final NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist, null);
        final AdvanceAudioPlaylistViewHolder viewHolder = new AdvanceAudioPlaylistViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;


        // populateUserInfoAAP is used here instead of populateUserInfo.
        populateUserInfoAAP(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnListenToPlaylist);
        setTextColor(viewHolder.localTextViews, item);


        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        // The action menu is hidden on this card kind.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);
        viewHolder.tvPlaylistName.setText(item.getContent().getTitle());
        // Album items format the dynamic album name into the listen label, and all other items get
        // the fixed playlist label.
        if (item.isAudioAlbum())
            viewHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
        else
            viewHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));

        // The count passed is always 1. With a date, both values go into the song_value_date_text
        // string. Without one, the text is just the count, a space and the song name.
        String dateString = DateUtils.formatReleaseDate(item.getCardDateAsString());
        String song = AppDelegate.getInstance().getSongName(getContext());
        viewHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(dateString))
            viewHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, 1, song, dateString));
        else
            viewHolder.tvSongCountAndReleaseDate.setText(1 + " " + song);


        // The listen button and the artwork both open the item through the same handler.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.btnListenToPlaylist.setOnClickListener(listener);
        viewHolder.audioImageLayout.setOnClickListener(listener);

        return convertView;
    }


    /**
     * Builds the plain audio card. It shows the play state, the buffering spinner, the duration
     * and the live playback progress, and it stores this card's player widgets in the shared
     * fields.
     */
    private View getAudioView(final NewsFeedItem item) {
        View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio, null);
        final AudioTrackViewHolder viewHolder = new AudioTrackViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;


        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

        populateDiscussionDetails(item, viewHolder, convertView);
        setTextColor(viewHolder.localTextViews, item);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        // The default image display is used here, where the advance audio card uses the thumbnail
        // variant.
        ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
        roundProgress = viewHolder.roundProgressWav;
        viewHolder.tvAudioName.setText(item.getContent().getName());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
            viewHolder.btnBuy.setVisibility(View.GONE);
            viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
        } else
            viewHolder.btnBuy.setVisibility(View.GONE);

        // These three fields now point at this card, replacing those of any earlier audio card.
        ivAudioPlayerState = viewHolder.ivAudioPlayerState;
        audioProgressBar = viewHolder.audioProgressBar;
        tvAudioDuration = viewHolder.tvAudioDuration;
        if (!item.getContent().isPlaying()) {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
        } else {
            viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
        }

        // While buffering, the spinner takes the place of the play or pause icon.
        if (item.getContent().isBufering()) {
            viewHolder.ivAudioPlayerState.setVisibility(View.GONE);
            viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
            viewHolder.audioProgressBar.setVisibility(View.GONE);
        }

        // progressMaxTime is in milliseconds, so it is divided down to seconds. For example,
        // 185000 gives 185. When it is zero or less, the content's own duration is used as it
        // stands.
        int durationInSec = item.getContent().getProgressMaxTime() > 0 ? (int) (item.getContent().getProgressMaxTime() / 1000) : item.getContent().getDuration();
        String durationStr = AppUtils.getFormatedDuration(durationInSec);
        if (!StringUtils.isBlank(durationStr)) {
            viewHolder.tvAudioDuration.setText(durationStr);
            viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAudioDuration.setText("");
            viewHolder.tvAudioDuration.setVisibility(View.GONE);
        }

        // Progress is restored only for content in a running media state. A ring whose max is
        // still 100 gets the real maximum first. For example, with a max of 185000 and a progress
        // of 61000, the ring shows about a third.
        if (item.getContent().isRunningMediaState()) {

            if (viewHolder.roundProgressWav.getMax() == 100) {
                viewHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
            }
            viewHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        // Same ring-as-tag arrangement as the advance audio card.
        viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
        viewHolder.audioImageLayout.setOnClickListener(listener);
        // The action menu shares the card's listener, so onClick tells them apart by the view it
        // receives.
        viewHolder.ivCardActionMenu.setOnClickListener(listener);

        return convertView;
    }


    /**
     * Builds the video card. isAd is used only on the non-metadata path, where it adds the
     * sponsored text under the user header.
     */
    private View getVideoView(final NewsFeedItem item, boolean isAd) {

        if (isMetaDataEnabled) {
            return getVideoViewWithMetaData(item);
        } else {

            View convertView = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video, null);
            final VideoTrackViewHolder viewHolder = new VideoTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            newsFeedHolder = viewHolder;

            // The VR icon is tinted with the default color before any remote icon replaces its
            // image.
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
            // Only the bottom padding is zeroed, and layouts without cardLayout skip this step.
            if (viewHolder.cardLayout != null) {
                viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
            }

            populateUserInfo(item, viewHolder);

            populateDiscussionDetails(item, viewHolder, convertView);
            populateCardImageInfo(item, viewHolder, convertView);
            // Runs after the user info is filled, so the sponsored text is written over the
            // sub-header.
            setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);

            // The call-to-action button is hidden, though it still gets the listener and the theme
            // below.
            viewHolder.callToActionButton.setVisibility(View.GONE);
            viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

            if (!StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
            } else
                viewHolder.tvVideoCaption.setVisibility(View.GONE);

            // The client is dereferenced only when VR or live streaming is enabled on the content.
            final ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (item.getContent().isVREnabled()) {

                viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
                // A remote VR icon is fetched only for a non-empty URL; otherwise the tinted
                // layout icon stays.
                if (obvomexClient.getVr_video_icon() != null && !obvomexClient.getVr_video_icon().equals("")) {

                    // The load is asynchronous, so the bitmap is set later on this holder, which
                    // may belong to a card no longer shown. A null bitmap leaves the current image
                    // in place.
                    ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (loadedImage == null) return;
                            viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                        }
                    });
                }
            } else {
                viewHolder.vrVidIcon.setVisibility(View.GONE);
            }
            // Live streaming shows its container and fills the live icon from the client's icon
            // URL when the load finishes.
            if (item.getContent().isEnable_live_streaming()) {
                viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage == null) return;
                        viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                    }
                });
            } else {
                viewHolder.liveVrConatiner.setVisibility(View.GONE);
            }

            // The video area and the call-to-action button share one listener.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.videoLayout.setOnClickListener(listener);
            viewHolder.callToActionButton.setOnClickListener(listener);
            setTextColor(viewHolder.localTextViews, item);
            populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

            // Same owner-only options rule as the advance audio card: self-published, self-created
            // and a verified current user.
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && item.isSelfCreated() && (!StringUtils.isBlank(mainUser.getVerified()) &&
                        mainUser.getVerified().equalsIgnoreCase("true"))) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreOptionsPopup(item, v);
                        }
                    });
                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }

            // Any non-null last update time marks the card as edited.
            if (item.getLastUpdateTime() != null) {
                viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /*
     * Builds the card views that show news feed items inside a discussion chat. Each builder picks an
     * old or new layout from cardLayoutView and wraps it in a view holder stored as the view's tag. It
     * then fills the holder through the shared populate helpers and sends every click to one
     * onClick(v, item, view, holder) dispatcher. Text views gathered in each holder's localTextViews
     * are recoloured per item by setTextColor, and remote icons arrive asynchronously through
     * ImageLoader, which updates the holder once a bitmap is loaded.
     *
     * Chat fragment over DiscussionMessage that renders feed cards; besides the chat base it also acts
     * as audio, back-button, downloader, dialog and popup listener.
     */

    /**
     * Builds a movie card: inflates the layout, fills the shared user, discussion, image and theme
     * sections, then sets title, caption and the VR and live-streaming badges before wiring
     * clicks.
     */
    private View getMovieView(final NewsFeedItem item) {
        View view;

        // NEW_CARD takes the item_newsfeed_movie_new layout and every other value takes
        // item_newsfeed_movie, so both layouts must supply the ids MovieViewHolder looks up.
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_movie_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_movie, null);

        // The holder is final so the image-loading callbacks and click listener below can capture
        // it.
        final MovieViewHolder viewHolder = new MovieViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        // Not every layout has a cardLayout, hence the null check; when it exists, only its bottom
        // padding is cleared and the left, top and right values are copied back unchanged.
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // The populate helpers all take the holder, and the discussion and image helpers also take
        // the root view, so the holder must be built and tagged before they run.
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

        // This runs after populateThemeInfo has received the button, so the movie card ends with
        // the call-to-action hidden whatever that call set; the button still gets the click
        // listener below.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());
        // A blank caption hides its view entirely instead of leaving an empty line in the card.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else
            viewHolder.tvVideoCaption.setVisibility(View.GONE);


        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();


        // VR-enabled content shows the VR badge at once; its client-configured icon replaces the
        // layout's image only when the URL is non-null and non-empty.
        if (item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            if (obvomexClient.getVr_video_icon()!= null &&
                    !obvomexClient.getVr_video_icon().equals("")) {
                // loadImage returns immediately and the bitmap lands in the callback later, so
                // until then the badge keeps whatever image the layout supplies.
                ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // A null bitmap leaves the current badge image as it is instead of
                        // clearing it.
                        if (loadedImage == null) return;
                        viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                    }
                });
            }
        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }
        // Live-streaming content shows the whole liveVrConatiner and loads the client's live icon
        // asynchronously; other content hides the container.
        if (item.getContent().isEnable_live_streaming()) {
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage == null) return;
                    viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                }
            });
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // One listener serves both the video area and the call-to-action button; it passes the
        // item, root view and holder so the shared onClick can tell which card was tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.videoLayout.setOnClickListener(clickListener);
        viewHolder.callToActionButton.setOnClickListener(clickListener);
        // Runs after all text is set, recolouring the views the holder listed in localTextViews
        // for this item.
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a video card with a metadata header from one fixed layout, whatever cardLayoutView
     * is; it wires no click listener, skips setTextColor and does not update newsFeedHolder.
     */
    private View getVideoViewWithMetaData(final NewsFeedItem item) {
        View view = View.inflate(getContext(), R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(view);
        view.setTag(viewHolder);
        populateCardImageInfo(item, viewHolder, view);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);
        return view;
    }

    /**
     * Fills the metadata header: title, then topic name and logo from the item's theme if it has
     * one, otherwise from the current community in AppSession.
     */
    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(item.getContent().getTitle());
        // With a theme the logo border width is set to 0; the community branch leaves the border
        // at its layout value.
        if (item.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(item.getThemeInfo().getName());
            viewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), viewHolder.ivCardLogo);
        } else {
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }
        // LinkMovementMethod makes links inside the title clickable, and their colour is chosen
        // just below.
        viewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());
        // The theme link colour is used only when it starts with "#"; for example "#FF0000" is
        // parsed to red, while a value without "#" falls back to the app's primary colour
        // resource.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            viewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else {
            viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
        }
    }

    /**
     * Builds a card for a social network post: title and caption shown only when non-blank, an
     * avatar chosen by feed shape and network, and clicks routed from the layout, title and
     * caption.
     */
    private View getSocialItemView(final NewsFeedItem item) {
        View view;

        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_socialitem_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_socialitem, null);

        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {

            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Social cards call the three-argument form of populateUserInfo with false, unlike the
        // other builders.
        populateUserInfo(item, viewHolder, false);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else
            viewHolder.tvTitle.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else
            viewHolder.tvCaption.setVisibility(View.GONE);

        ImageView ivSocialIcon;
        // Only one of the two avatar views stays visible; ivSocialIcon points at it so the network
        // icon below lands in the visible one.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            ivSocialIcon = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            ivSocialIcon = viewHolder.ivUserPicture;
        }

        // The network string picks a bundled square or round icon for instagram, twitter, facebook
        // and tumblr; any other value falls back to the community icon loaded with imageOptions.
        if (item.getContent().getNetwork().equals("instagram")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.insta_square_icn);
            else
                ivSocialIcon.setImageResource(R.drawable.insta_round_icn);
        } else if (item.getContent().getNetwork().equals("twitter")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.card_avatar_twitter_square);
            else
                ivSocialIcon.setImageResource(R.drawable.card_avatar_twitter);
        } else if (item.getContent().getNetwork().equals("facebook")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.card_avatar_facebook_square);
            else
                ivSocialIcon.setImageResource(R.drawable.card_avatar_facebook);
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
                ivSocialIcon.setImageResource(R.drawable.tumbler_square);
            else
                ivSocialIcon.setImageResource(R.drawable.tumbler);
        } else
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), ivSocialIcon, imageOptions);

        // The layout uses this shared listener, while title and caption each get their own
        // listener that makes the same onClick call.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.socialItemLayout.setOnClickListener(clickListener);
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        setTextColor(viewHolder.localTextViews, item);
        // Theme styling runs last here and gets null as its button, since the social card passes
        // no call-to-action button to theme.
        populateThemeInfo(item, viewHolder, null);
        return view;
    }

    /**
     * Builds a challenge card, or hands off to the referral builder when the content's child card
     * type is 1; in both cases coin and instant-reward views are hidden.
     */
    private View getClientChallengeView(final NewsFeedItem item) {
        // Content is null-checked only for this routing test; the challenge path below reads title
        // and caption from it directly.
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1)
            return getChallengeReferralCardType(item);

        View view;
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge, null);

        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null) {

            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(),
                    viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.btnCallToAction.setOnClickListener(clickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds the referral variant of the challenge card with the same layouts and holder; unlike
     * the plain challenge card it does not clear the bottom padding or set newsFeedHolder.
     */
    private View getChallengeReferralCardType(final NewsFeedItem item) {
        View view;
        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(view);
        view.setTag(viewHolder);
        // Here populateThemeInfo runs before populateDiscussionDetails, and the referral image
        // helper replaces populateCardImageInfo.
        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, view);
        populateReferralCardImageInfo(item, viewHolder, view);
        // Set after populateThemeInfo, so the referral program text from AppDelegate is the final
        // button label.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        // The action menu is hidden on referral cards, so taps come only from the whole card and
        // the call-to-action button.
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        // cardLayout is used here without the null check the other builders apply, so both
        // challenge layouts must contain it.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        viewHolder.btnCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        });
        setTextColor(viewHolder.localTextViews, item);
        return view;
    }

    /**
     * Builds a deals card: title, optional caption and a call-to-action label, with title,
     * caption, button and whole card all sending taps to the same listener.
     */
    private View getDealsView(final NewsFeedItem item) {
        View view;

        if (cardLayoutView == CardLayout.NEW_CARD)
            view = View.inflate(getContext(), R.layout.item_newsfeed_deals_new, null);
        else
            view = View.inflate(getContext(), R.layout.item_newsfeed_deals, null);

        final DealsViewHolder viewHolder = new DealsViewHolder(view);
        view.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, view);
        populateCardImageInfo(item, viewHolder, view);
        populateThemeInfo(item, viewHolder, viewHolder.viewDeatil);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, view, viewHolder);
            }
        };
        viewHolder.tvDealsTitle.setText(item.getContent().getTitle());
        // A caption that is null or only whitespace, such as "  ", hides the caption view.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            viewHolder.tvDealCaption.setText(item.getContent().getCaption());
            viewHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else
            viewHolder.tvDealCaption.setVisibility(View.GONE);
        viewHolder.tvDealsTitle.setOnClickListener(clickListener);
        viewHolder.tvDealCaption.setOnClickListener(clickListener);

        // A blank call-to-action from the content falls back to the cta_lable_view_detail string
        // resource.
        String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ?
                getContext().getString(R.string.cta_lable_view_detail) : item.getContent().getCallToAction();
        viewHolder.viewDeatil.setText(cta);
        viewHolder.viewDeatil.setOnClickListener(clickListener);
        viewHolder.cardLayout.setOnClickListener(clickListener);
        setTextColor(viewHolder.localTextViews, item);
        // Links in the distance text are not clickable, so a tap there is not handled as a link.
        viewHolder.distance.setLinksClickable(false);
        return view;
    }

    /**
     * Holder for deals cards; the deals layouts reuse the tvQuizTitle and tvQuizCaption ids for
     * the title and caption.
     *
     * Deals card holder. Unlike its siblings it is a non-static inner class, so it can only be
     * created through an enclosing fragment instance and keeps a reference to that instance.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View view) {
            super(view);
            this.tvDealsTitle = (TextView) view.findViewById(R.id.tvQuizTitle);
            this.tvDealCaption = (TextView) view.findViewById(R.id.tvQuizCaption);
            this.distance = (TextView) view.findViewById(R.id.textDistance);
            this.viewDeatil = (Button) view.findViewById(R.id.btnviewDetail);
            this.buttonLayout = view.findViewById(R.id.button_layout);
            // button_layout is hidden as soon as the holder is built, so every deals card starts
            // without it.
            this.buttonLayout.setVisibility(View.GONE);


            // Only views added to localTextViews are recoloured by setTextColor.
            this.localTextViews.add(tvDealsTitle);
            this.localTextViews.add(this.tvDealCaption);
            this.localTextViews.add(distance);
        }
    }

    /**
     * Holder for social cards; title and caption are registered for recolouring, and
     * socialItemLayout gets the card's main click listener.
     *
     * Social item card holder with social-specific title and caption ids; it hides nothing at
     * construction.
     */
    private static class SocialItemViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View socialItemLayout;

        private SocialItemViewHolder(View view) {
            super(view);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitlesocial);
            this.tvCaption = (TextView) view.findViewById(R.id.tvCaptionsocial);
            this.socialItemLayout = view.findViewById(R.id.socialItemLayout);
            this.localTextViews.add(tvTitle);
            this.localTextViews.add(tvCaption);
        }
    }

    /**
     * Holder for the metadata video card; it adds nothing to localTextViews, and
     * getVideoViewWithMetaData never calls setTextColor on it.
     *
     * Adds the view lookups needed by metadata video rows; setMetaDataSubscriberInfo is the method
     * that uses topRightLayout.
     *
     * Holder for video cards with a title, a topic and a circular logo. It hides nothing and adds
     * nothing to localTextViews. setImage checks for this type to resize ivImage to the width
     * field.
     *
     * Holder for a video card with metadata: title, topic, circular logo and a top-right area.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        /**
         * Takes title, topic and logo views by their meta_data ids; the logo must be a
         * CircularImageView for the cast and the setBorderWidth call in setMetaData.
         */
        private VideoWithMetaDataViewHolder(View view) {
            super(view);
            this.cardTitle = (TextView) view.findViewById(R.id.meta_data_title);
            this.cardTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
            this.ivCardLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
            this.topRightLayout = view.findViewById(R.id.topRightLayout);
        }
    }

    /*
     * Builds the card views for single news-feed items of several kinds: comic, article, merchandise,
     * photo, series and reward. Each builder inflates the new or the old card layout according to
     * cardLayoutView and wraps the view in a matching holder, which it stores both as the view's tag
     * and in newsFeedHolder. It then runs the shared populate helpers for user info, discussion
     * details, card image and theme before filling its own fields. Taps on the card route to one
     * onClick(view, item, convertView, viewHolder) method, and setTextColor recolors the title and
     * caption that each holder registers in localTextViews.
     */

	/**
	 * Builds a comic card: title and caption are always set, and the call-to-action button appears
	 * only when the item has a usable link or internal content.
	 */
	private View getComicView(NewsFeedItem item) {
		// A null root means the inflated view is not attached to any parent here; the caller has
		// to place it.
		View convertView = View
				.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_comic_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_comic), null);
		ComicViewHolder viewHolder = new ComicViewHolder(convertView);
		// Storing the holder as the tag lets code that only has the view get back to its child
		// views without more findViewById lookups.
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		// Not every layout variant need contain cardLayout, hence the null check; the bottom
		// padding is set to zero while the other three sides are kept.
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		// The shared helpers run before the comic-specific fields are filled, so the values set
		// below win over anything they put into the same views.
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

		viewHolder.tvTitle.setText(item.getContent().getTitle());

		viewHolder.tvCaption.setText(item.getContent().getCaption());

		// The && binds the null check to the whole OR. For example, a blank URL with non-blank
		// internal content still shows the button, while an invalid URL with no internal content
		// hides it.
		if (item.getContent() != null
				&& (!StringUtils.isBlank((item.getContent().getUrl()))
						&& AppUtils.isValidUrl(item.getContent().getUrl())
						|| (!StringUtils.isBlank(item.getContent().getInternalContent())))) {
			// Falls back to the fixed label "Read Comic" when the item supplies no call-to-action
			// text.
			String callToAction = !StringUtils
					.isBlank(item.getContent().getCallToAction())
							? item.getContent().getCallToAction()
							: "Read Comic";

			viewHolder.btnCallToAction.setText(callToAction);
			viewHolder.btnCallToAction.setVisibility(View.VISIBLE);

		} else {
			viewHolder.btnCallToAction.setVisibility(View.GONE);
		}

		// One listener is shared by the card body and the button, so both taps reach onClick with
		// the same item, view and holder.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.articleLayout.setOnClickListener(clickListener);
		viewHolder.btnCallToAction.setOnClickListener(clickListener);

		// Runs after the text is set, so the per-item colors apply to the final title and caption.
		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	// New Article View

	/**
	 * News article card holder, built the same way as the merchandise holder. The call-to-action
	 * button is hidden, and only the title and caption are added to localTextViews.
	 *
	 * News article card holder that uses article-specific title and caption ids.
	 */
	private static class NewsArticleViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private NewsArticleViewHolder(View view) {

			super(view);

			tvTitle = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvTitleArticle);

			tvCaption = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionArticle);

			articleLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.articleLayout);

			btnCallToAction = view
					.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			// Registering title and caption here is what lets setTextColor recolor them for each
			// item.
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getNewsArticleView(final NewsFeedItem item, boolean isAdd) {

		View convertView = View
				.inflate(getContext(),
						(cardLayoutView == CardLayout.NEW_CARD
								? com.obvomex.ObvoMex.R.layout.item_newsfeed_article_new
								: com.obvomex.ObvoMex.R.layout.item_newsfeed_article),
						null);

		NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(
				convertView);

		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// Runs after the populate helpers, so for ads the sponsored text replaces whatever they
		// put in the sub-header.
		setSponseredTextIfAd(isAdd, item, viewHolder.tvUserSubHeaderText);

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		// A blank caption hides its view entirely rather than leaving an empty line in the card.
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
		return convertView;
	}

	/**
	 * Changes the sub-header only for ads; for a non-ad it leaves the view exactly as the populate
	 * helpers left it.
	 */
	private void setSponseredTextIfAd(boolean isAdd, NewsFeedItem item,
			TextView tvArticleUserSubHeaderText) {
		if (isAdd) {
			// Sponsored text counts only when the content enables it; otherwise null is used,
			// which hides the sub-header below.
			String str = item.getContent().isEnableSponsored()
					? item.getContent().getSponsored_text()
					: null;
			if (!StringUtils.isBlank(str)) {
				tvArticleUserSubHeaderText.setVisibility(View.VISIBLE);
				tvArticleUserSubHeaderText.setText(str);
			} else {
				tvArticleUserSubHeaderText.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private View getMerchandiseView(final NewsFeedItem item) {
		View convertView = View.inflate(getContext(),
				(cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_merchandise_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_merchandise),
				null);
		MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(
				convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnBuy);

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());

		// Resources.getSystem() gives the whole display's metrics, not this fragment's window.
		int widthInPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

		// Caps the buy button at half the screen width; for example, a 1080 px wide display limits
		// it to 540 px.
		viewHolder.btnBuy.setMaxWidth(widthInPixels / 2);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.btnBuy.setOnClickListener(clickListener);
		viewHolder.merchandiseLayout.setOnClickListener(clickListener);
		// Title and caption get their own listeners with the same effect as clickListener, so
		// tapping the text behaves like tapping the card.
		viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});
		viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	/**
	 * Holder for merchandise cards; the buy button starts hidden.
	 *
	 * Merchandise card holder. The buy button starts hidden, and only the title and caption join
	 * the inherited localTextViews list.
	 *
	 * Merchandise card holder that reads merchandise-specific ids for title and caption.
	 */
	private static class MerchandiseViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View merchandiseLayout;
		Button btnBuy;

		private MerchandiseViewHolder(View view) {
			super(view);

			tvTitle = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvTitleMerchandise);
			tvCaption = view
					.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionMerchandise);
			merchandiseLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.merchandiseLayout);
			btnBuy = view.findViewById(com.obvomex.ObvoMex.R.id.btnBuy);
			btnBuy.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getPhotoView(final NewsFeedItem item, boolean isAdd) {

		View convertView = View
				.inflate(getContext(),
						(cardLayoutView == CardLayout.NEW_CARD
								? com.obvomex.ObvoMex.R.layout.item_newsfeed_photo_new
								: com.obvomex.ObvoMex.R.layout.item_newsfeed_photo),
						null);
		PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		// Tints the VR badge before it is shown, so the icon loaded later appears in the tinted
		// color.
		AppUtils.changeImageViewTintColor(getContext(),
				viewHolder.vrPanoImage);

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		setSponseredTextIfAd(isAdd, item, viewHolder.tvUserSubHeaderText);

		// The photo card's call-to-action button is always hidden here, before populateThemeInfo
		// receives it.
		viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);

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

		viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		// For VR photos the badge becomes visible at once, and its icon arrives later from an
		// asynchronous image load.
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient obvomexClient = AppDelegate.getInstance()
					.getObvomexClient();
			// The icon URL comes from the app-wide client object, so every VR card loads the same
			// image.
			ImageLoader.getInstance().loadImage(obvomexClient.getVr_photo_icon(),
					ImageHelper.sAudioWaveOption,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// A null bitmap leaves the badge showing whatever image it already
							// had, instead of clearing it.
							if (loadedImage == null) {
								return;
							}
							viewHolder.vrPanoImage
									.setImageBitmap(loadedImage);
						}
					});

		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}

		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionPhoto);

		// Some layout variants have no more-options icon, so the whole menu block is skipped when
		// it is missing.
		if (viewHolder.ivMoreOptions != null) {

			MainUser mainUser = AppSession.getInstance().getMainUser();

			// The menu is shown only when all four conditions hold: the content is self-published,
			// the item is self-created, and the main user's verified value equals "true" ignoring
			// case. If any one fails, the icon is hidden.
			if (!item.getContent().isSelf_published()
					|| !item.isSelfCreated()
					|| StringUtils.isBlank(mainUser.getVerified())
					|| !mainUser.getVerified().equalsIgnoreCase("true")) {

				viewHolder.ivMoreOptions.setVisibility(View.GONE);

			} else {

				viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				viewHolder.ivMoreOptions
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showMoreOptionsPopup(item, view);
							}
						});

				// Uses the theme's card title color for the menu icon when there is one.
				// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
				if (item.getThemeInfo() != null
						&& item.getThemeInfo()
								.getCard_title_color() != null) {
					AppUtils.changeImageViewTintColor(getContext(),
							viewHolder.ivMoreOptions, Color.parseColor(
									item.getThemeInfo().getCard_title_color()));
				} else {
					AppUtils.changeImageViewTintColor(getContext(),
							viewHolder.ivMoreOptions);
				}
			}
		}

		// Any non-null last-update time marks the photo as edited.
		if (item.getLastUpdateTime() != null) {
			viewHolder.ivEdited.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivEdited.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder for comic cards; its call-to-action button starts hidden until getComicView decides
	 * whether to show it.
	 *
	 * Comic card holder that shares the articleLayout and btnCallToAction ids with the news
	 * article holder but reads the generic tvTitle and tvCaption ids.
	 */
	private static class ComicViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;
		Button btnCallToAction;

		private ComicViewHolder(View view) {
			super(view);

			tvTitle = view.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
			tvCaption = view.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
			articleLayout = view
					.findViewById(com.obvomex.ObvoMex.R.id.articleLayout);
			btnCallToAction = view
					.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	@SuppressWarnings("unchecked")
	private View getSeriesView(final NewsFeedItem item) {
		View convertView = View.inflate(getContext(),
				(cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_series_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_series), null);
		SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(
					viewHolder.cardLayout.getPaddingLeft(),
					viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// The series call-to-action button is hidden and the card action menu is forced visible,
		// both after the populate helpers have run.
		viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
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

		viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		});

		// Same VR badge handling as the photo card: shown at once and filled asynchronously.
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient obvomexClient = AppDelegate.getInstance()
					.getObvomexClient();
			ImageLoader.getInstance().loadImage(obvomexClient.getVr_photo_icon(),
					ImageHelper.sAudioWaveOption,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);

							// A failed or empty load keeps the badge's previous image.
							if (loadedImage == null) {
								return;
							}
							viewHolder.vrPanoImage
									.setImageBitmap(loadedImage);
						}
					});

		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}

		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionViewSeries);

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private View getRewardView(final NewsFeedItem item) {
		// Unlike the other builders, this one leaves cardLayout's padding unchanged, and it uses
		// cardLayout below as a click target without a null check.
		View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD
						? com.obvomex.ObvoMex.R.layout.item_newsfeed_reward_new
						: com.obvomex.ObvoMex.R.layout.item_newsfeed_reward),
				null);
		RewardViewHolder viewHolder = new RewardViewHolder(convertView);
		convertView.setTag(viewHolder);

		newsFeedHolder = viewHolder;

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		// The card action menu is always hidden on reward cards.
		viewHolder.ivCardActionMenu.setVisibility(View.GONE);
		MainUser mainUser = AppSession.getInstance().getMainUser();
		// The numeric content id is turned into a string because hasUnlockedContent takes the id
		// in that form.
		String id = String.valueOf(item.getContent().getId());
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());
		AppUtils.changeDrawableStrokColor(getContext(),
				viewHolder.btnReward.getBackground());

		// The remaining count uses locale grouping via "%,d"; for example, 12345 becomes "12,345"
		// under a US default locale.
		if (item.getContent().display_quantity_available()) {

			viewHolder.availableredumptions.setVisibility(View.VISIBLE);
			viewHolder.availableredumptions.setText(
					getContext().getString(com.obvomex.ObvoMex.R.string.remaining,
							String.format(Locale.getDefault(), "%,d",
									item.getContent().getQuantity_available())));

		} else {
			viewHolder.availableredumptions.setVisibility(View.GONE);
		}

		// The coin icon image loads only when a client object is present; otherwise the icon view
		// keeps its current image.
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(
					AppSession.getInstance().getObvoMexClient().getCoins_icon(),
					viewHolder.redeem_button_coin_icon);
		}
		if (mainUser.hasUnlockedContent(id)) {
			// The first test requires a blank follow-up URL, so the second only passes through a
			// non-blank virtual prize URL. In effect an unlocked reward shows the view label only
			// when it has a virtual prize URL and no follow-up URL.
			if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
					&& (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
							|| !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
				viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
				viewHolder.redeem_button_redeem_lable
						.setVisibility(View.GONE);
				viewHolder.redeem_button_coin_amount
						.setText(getContext()
								.getString(com.obvomex.ObvoMex.R.string.text_view_reward));
			} else {
				// An unlocked reward without a qualifying URL shows the coin cost again, just like
				// a locked one.
				viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_redeem_lable
						.setVisibility(View.VISIBLE);

				viewHolder.redeem_button_coin_amount.setText(StringUtils
						.formatRelativeNumber(item.getContent().getPointCost()));
			}

		} else {
			// Reward & Redeem
			viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);

			viewHolder.redeem_button_coin_amount.setText(StringUtils
					.formatRelativeNumber(item.getContent().getPointCost()));
		}

		// A non-blank theme color drives the label, amount, button border and remaining-count
		// text. Without one, the theme color from getThemeColor is used and the remaining count is
		// a fixed gray.
		if (item.getThemeInfo() != null
				&& !StringUtils
						.isBlank(item.getThemeInfo().getCard_title_color())) {

			viewHolder.redeem_button_redeem_lable.setTextColor(Color
					.parseColor(item.getThemeInfo().getCard_title_color()));
			viewHolder.redeem_button_coin_amount.setTextColor(Color
					.parseColor(item.getThemeInfo().getCard_title_color()));

			// Builds an outline background: a 3 px stroke, corner radius 1 and a transparent fill,
			// so only the border shows the color.
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1.0F);
			drawable.setStroke(3,
					Color.parseColor(
							item.getThemeInfo().getCard_title_color()));
			drawable.setColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);

			viewHolder.availableredumptions.setTextColor(Color.parseColor(item
					.getThemeInfo().getCard_title_color()));
		} else {

			viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
			viewHolder.redeem_button_coin_amount
					.setTextColor(getThemeColor());
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1.0F);
			drawable.setStroke(3, getThemeColor());
			drawable.setColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);

			viewHolder.availableredumptions
					.setTextColor(Color.parseColor("#545454"));
		}
		// The card body and the reward button share one listener that passes this card's item and
		// holder to onClick.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiscussionChatFragmentwithCardUi.this.onClick(view, item,
						convertView, viewHolder);
			}
		};

		viewHolder.cardLayout.setOnClickListener(clickListener);
		viewHolder.btnReward.setOnClickListener(clickListener);
		setTextColor(viewHolder.localTextViews, item);
		// Passing null as the button tells populateThemeInfo there is no call-to-action button on
		// this card.
		populateThemeInfo(item, viewHolder, null);
		return convertView;
	}

    /*
     * Builds standalone card views for news-feed items shown inside a discussion chat: trivia, photo
     * gallery, GIF and poll cards. Each builder picks an old or new layout from cardLayoutView and
     * inflates it with no parent. It wraps the view in a view holder, stores that holder as the view's
     * tag and in newsFeedHolder, fills the shared header, details and theme through the populate
     * helpers, and then fills its own fields. Card menus and the poll vote button all forward to the
     * fragment's onClick with the item, root view and holder. Poll cards read completion from the
     * session's main user and the stored chosen option from app preferences. The gallery and poll
     * builders read strings and drawables through mActivity, so it must be non-null before they run.
     *
     * Chat fragment over DiscussionMessage that also acts as audio-player callback, back-button,
     * downloader, dialog and popup listener; the card builders below produce single views rather than
     * adapter rows.
     */

    /**
     * Builds a trivia card: inflate, attach the holder, fill the shared sections, set the quiz
     * title and caption, and route the menu icon to the fragment's onClick.
     */
    private View getTriviaView(final NewsFeedItem item) {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_quiz_new : R.layout.item_newsfeed_quiz;
        // Inflated with a null root, so the view has no layout params until a caller adds it to a
        // parent.
        final View convertView = View.inflate(getContext(), itemLayout, null);

        final TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
        // The tag lets code holding only the view recover its holder.
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        // The card keeps its left, top and right padding, but the bottom padding is forced to 0 so
        // the card sits flush with whatever follows it.
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);
        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);
        // First pass applies the theme with no buttons; the call after setTextColor below repeats
        // it with the start and completed buttons.
        populateThemeInfoTrivia(item, viewHolder, null, null);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
        viewHolder.tvQuizCaption.setText(item.getContent().getCaption());

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Forwards to the fragment-level handler with everything it needs to act on this
                // particular card.
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, viewHolder);
            }
        };

        viewHolder.ivCardActionMenu.setOnClickListener(clickListener);

        setTextColor(viewHolder.localTextViews, item);
        // Runs after setTextColor, so the theme step is applied to the quiz buttons last.
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);

        return convertView;
    }

    /**
     * Builds a gallery card with a swipeable cover-image slider, page dots, caption and a
     * call-to-action button whose label falls back to a photo count.
     */
    private View getPhotoGalleryView(final NewsFeedItem item)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery;
        final View convertView = View.inflate(getContext(), itemLayout, null);

        final PhotoGalleryViewHolder viewHolder = new PhotoGalleryViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        // 16:9 slider height
        viewHolder.slideViewPager.getLayoutParams().height = (int) (width * 0.5625);
        // With width 1080 the height above becomes 607 pixels (1080 × 0.5625 = 607.5, truncated by
        // the int cast); invalidate asks the pager to redraw at that size.
        viewHolder.slideViewPager.invalidate();

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        //Setup footerView
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnViewGallery, viewHolder.btnCallToActionGallery);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvGalleryTitle.setText(item.getContent().getTitle());

        // The secondary call-to-action button is always hidden on gallery cards; only
        // btnViewGallery shows the action.
        viewHolder.btnCallToActionGallery.setVisibility(View.GONE);

        // A count of exactly 1 picks the singular string resource; 0 or more than 1 picks the
        // plural one.
        String photosString = item.getContent().getGallery_images_count() == 1 ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);

        // A blank caption hides the view entirely with GONE, so it takes no space in the card.
        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            viewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            viewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        }
        else
        {
            viewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        //Set call to action
        if (!StringUtils.isBlank(item.getContent().getCallToAction()))
        {
            // A non-blank callToAction from the content wins over the generated label.
            viewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        }
        else
        {
            // Otherwise the label is built as the view_gallery string, the image count and the
            // photo word, separated by spaces; for 5 images that is view_gallery, "5", then the
            // plural word.
            viewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + photosString);
        }

        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Caps the button at half the physical screen width from the system display metrics, for
        // example 540 px on a 1080 px display.
        viewHolder.btnViewGallery.setMaxWidth(deviceWidth/2);

        // One page per cover image.
        SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        viewHolder.slideViewPager.setAdapter(sliderAdapter);

        // A single image needs no indicator, so dots appear only when there are at least two
        // pages.
        if (sliderAdapter.getCount() > 1)
        {
            viewHolder.dotLayout.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.dotLayout.setVisibility(View.GONE);
        }

        // Builds one dot per page inside dotLayout, passing the card's sub-text colour (the main
        // feed theme's when the card has no theme, else the default caption grey), and returns
        // the dots in page order so the listener below can index them by position.
        NewsFeedThemeInfo dotTheme = item.getThemeInfo() != null ? item.getThemeInfo() : mainFeedAsNewsFeedThemeInfo;
        final String dotColor = dotTheme != null ? dotTheme.getCard_sub_text_color() : "#7a787a";
        final ImageView[] dots = setUiPageViewController(viewHolder.dotLayout, sliderAdapter, dotColor);

        viewHolder.slideViewPager.setPagingEnabled(true);

        final SliderAdapter finalSliderAdapter = sliderAdapter;
        viewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With one page or none nothing is repainted, which matches the hidden dot row.
                if (finalSliderAdapter.getCount() > 1) {
                    // Every dot is first reset to the unselected drawable tinted with the card
                    // sub-text colour (SRC_OVER), so the previously selected dot loses its
                    // highlight.
                    for (int i = 0; i < finalSliderAdapter.getCount(); i++) {

                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        drawable.setColorFilter(Color.parseColor(dotColor), PorterDuff.Mode.SRC_OVER);
                        dots[i].setImageDrawable(drawable);
                    }

                    // The selected dot is then given a solid-colour version of the selected
                    // drawable from AppUtils; on page 2, dots[2] is highlighted and all others
                    // show the tinted unselected shape.
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable changedDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(changedDrawable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Menu clicks go to the fragment's shared onClick, just as on trivia cards.
        viewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        populateThemeInfoTrivia(item, viewHolder, viewHolder.btnViewGallery, viewHolder.btnCallToActionGallery);

        return convertView;
    }

    /**
     * Builds a GIF card; isSponsored only controls the sponsored text in the user sub-header.
     */
    private View getGIFView(final NewsFeedItem item, boolean isSponsored)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif;
        final View convertView = View.inflate(getContext(), itemLayout, null);

        GIFViewHolder viewHolder = new GIFViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;
        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);


        // Both quiz-style buttons take the CMS primary colour before any theme or GIF data is
        // applied.
        viewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms( getContext()));
        viewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms( getContext()));

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);
        // Runs after populateDiscussionDetails, so the sponsored label goes into the sub-header
        // after that step.
        setSponseredTextIfAd(isSponsored, item, viewHolder.tvUserSubHeaderText);

        // The GIF call-to-action starts hidden on every GIF card at this point.
        viewHolder.callToActionGIF.setVisibility(View.GONE);

        // Title and caption each hide with GONE when blank, so an empty field leaves no gap.
        if (!StringUtils.isBlank(item.getContent().getTitle()))
        {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        }
        else
        {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
            viewHolder.tvDescription.setText(item.getContent().getCaption());
        }
        else
        {
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        setTextColor(viewHolder.localTextViews, item);
        // GIF-specific content is filled last, after the text colours are applied.
        populateGIFInfo(item, viewHolder, convertView);
        return convertView;
    }

    /**
     * Builds a poll card with up to four option rows, each a tick image or result bar, plus vote
     * and voted buttons that swap depending on whether the user has completed this poll.
     */
    private View getPollView(final NewsFeedItem item)
    {
        int itemLayout = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls;
        final View convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);

        final PollsViewHolder viewHolder = new PollsViewHolder(convertView);
        convertView.setTag(viewHolder);
        newsFeedHolder = viewHolder;

        if (viewHolder.cardLayout != null)
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);
        populateCardImageInfo(item, viewHolder, convertView);

        //Setup footerView
        populateThemeInfoPoll(item, viewHolder, viewHolder.btnVote, viewHolder.btnVoted, null);

        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            viewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvQuizCaption.setVisibility(View.GONE);
        }

        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The voted button is capped at half the screen width, the same way as the gallery button.
        viewHolder.btnVoted.setMaxWidth(deviceWidth/2);

        // Completion is looked up by the item id as a string in the main user's record, and it
        // drives both the header and every option row below.
        boolean isCompletedPoll = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();
        // Starts from the default coins label and is replaced only when a client exists with a
        // non-blank coins name.
        String coins_name = getString(R.string.label_coins);

        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();

        if (isCompletedPoll) {

            viewHolder.tvPollEarnText.setVisibility(View.GONE);
            viewHolder.ivPollCoin.setVisibility(View.GONE);

            // A completed poll prefixes its title with the result label and hides the "earn" text
            // and coin icon.
            viewHolder.tvPollTitle.setText(getString(R.string.poll_result_label)+" "+item.getContent().getTitle());

            if (item.getContent().getTotal_points() > 0) {
                viewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label)+" "+StringUtils.formatRelativeNumber(item.getContent().getTotal_points())+" "+AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase()+"!");
                viewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            viewHolder.btnVote.setVisibility(View.GONE);
            viewHolder.btnVoted.setVisibility(View.VISIBLE);

            // After voting, the button reads either an earn-more prompt, when ad follow-up is
            // allowed, or the plain voted text.
            if (item.getContent().isAllow_ad_followup()) {
                viewHolder.btnVoted.setText(R.string.earn_more_point);

            } else {
                viewHolder.btnVoted.setText(getString(R.string.voted_text));
            }

        } else {
            // The coin icon is loaded only when a client is present; otherwise the image view
            // keeps whatever the layout gives it.
            if (AppSession.getInstance().getObvoMexClient() != null) {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivPollCoin);
            }

            viewHolder.tvPollTitle.setText(item.getContent().getTitle());

            // A reward of 0 or less hides the earn text, coin and points; a positive reward shows
            // all three, with the points followed by coins_name.
            if (item.getContent().getTotal_points() > 0) {
                viewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                viewHolder.ivPollCoin.setVisibility(View.VISIBLE);

                double points = item.getContent().getTotal_points();
                String pointsString = StringUtils.formatRelativeNumber(points, 1000000L, 2);

                viewHolder.tvpollRewardpoints.setText(pointsString + " " + coins_name);
                viewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);

            } else {

                viewHolder.tvPollEarnText.setVisibility(View.GONE);
                viewHolder.ivPollCoin.setVisibility(View.GONE);
                viewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            viewHolder.btnVote.setVisibility(View.VISIBLE);
            viewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The option the user chose is read from preferences, keyed by the user's id and the
        // poll's item id, and is compared below with each option's id.
        final long choosenPollOptionId = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());

        // The layout holds four option rows; rows from the option count up to index 3 are hidden,
        // so with two options rows 2 and 3 become GONE.
        int maxItem = 4;
        int availableSize = pollsOptionContentlist.size();
        for (int i = availableSize; i < maxItem; i++) {
            viewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        for (int i=0; i<availableSize; i++) {
            final PollsOptionContent pollOption = pollsOptionContentlist.get(i);
            final PollOptionHolder optionHolder = viewHolder.optionHolderArray[i];
            optionHolder.pollOptionView.setVisibility(View.VISIBLE);
            optionHolder.pollDescription.setText(pollOption.getDescription());

            // Option image loading is delegated to populatePollImageInfo, together with the row
            // index.
            populatePollImageInfo(pollOption, optionHolder, i);

            // The content records its chosen option as an index, so the tick follows the row
            // position: index 1 ticks the second row and unticks the rest.
            int chosenOptionId= item.getContent().getIndexOfChoosenPollOptionId();
            if (chosenOptionId == i){
                Drawable drawable = getPollCheckedDrawable();
                drawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                optionHolder.ivTickImage.setImageDrawable(drawable);
            }
            else{
                optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }

            // Once completed, each row shows its percentage instead of a tick; the stored chosen
            // id gets the recoloured blue bar and the others get the grey bar.
            if (isCompletedPoll) {
                if (choosenPollOptionId == pollOption.get_id()) {
                    Drawable color = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress);
                    optionHolder.percentageDisplay.setProgressDrawable(color);
                } else {
                    optionHolder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                }

                // The same value feeds both the bar and the label, so 42 sets progress 42 and the
                // text "42%".
                optionHolder.percentageDisplay.setProgress(pollOption.getPercentage());
                optionHolder.tvPercentage.setText(pollOption.getPercentage() + "%");

                // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not
                // shift between states.
                optionHolder.ivTickImage.setVisibility(View.INVISIBLE);
                optionHolder.tvPercentage.setVisibility(View.VISIBLE);
                optionHolder.percentageDisplay.setVisibility(View.VISIBLE);

            } else {

                optionHolder.ivTickImage.setVisibility(View.VISIBLE);
                optionHolder.tvPercentage.setVisibility(View.GONE);
                optionHolder.percentageDisplay.setVisibility(View.GONE);
            }

            optionHolder.pollOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With skip-login enabled, option taps do nothing at all.
                    if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION){
                        return;
                    }

                    // Guests are sent to TransparentActivity with the
                    // SplashContainerFragmentGuestSignIn extra set to true, and the tap is not
                    // recorded.
                    if (AppSession.getInstance().getMainUser().isGuest()) { // guest users are sent to sign in
                        Intent intent = new Intent(getContext(), TransparentActivity.class);
                        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(intent);

                        return;
                    }

                    // A selection is recorded only when userHasAccess allows it and the content is
                    // not already unlocked for this user.
                    if (userHasAccess(item)) {
                            if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) { // If user has voted, cant re-vote

                                // The tapped view's tag is used as an index into the options list,
                                // and that option's id becomes the chosen option on the content.
                                item.getContent().setChoosen_poll_option_id(item.getContent().getOptions().get((Integer) v.getTag()).get_id());

                                // Every visible row is repainted so that only the row whose tag
                                // matches the tapped view shows the checked drawable.
                                for (int i=0; i<pollsOptionContentlist.size(); i++) {
                                    PollOptionHolder optionHolder = viewHolder.optionHolderArray[i];

                                    if (v.getTag() == optionHolder.pollOptionView.getTag()) {
                                        optionHolder.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                                    } else {
                                        optionHolder.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                                    }
                                }
                            }
                    }
                }
            });

        }

        // The vote button forwards to the fragment's onClick only while the content is still
        // locked for the user, so a second vote is ignored.
        viewHolder.btnVote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))) { // If user has voted, cant re-vote
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            }
        });

        // Registering even an empty listener makes the card clickable, so taps on its empty areas
        // are handled here instead of reaching the views behind it.
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Menu clicks go to the same shared onClick as on the other cards.
        viewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * From API 21 the drawable is resolved against the activity theme; older versions use the
     * single-argument getDrawable.
     */
    private Drawable getPollCheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }
    }

    /**
     * Same version split as the checked drawable, for the unselected checkbox background.
     */
    private Drawable getPollUncheckedDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        } else {
            return mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }
    }

    /**
     * Shortcut that always passes true as the third argument of the three-argument overload.
     */
    private void populateUserInfo(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfo(item, holder, true);
    }

    /**
     * Shortcut that always passes true as the third argument of populateUserInfoAAP.
     */
    private void populateUserInfoAAP(NewsFeedItem item, BaseViewHolder holder) {
        populateUserInfoAAP(item, holder, true);
    }

    /**
     * Views of one poll option row; PollsViewHolder keeps four of these in optionHolderArray,
     * indexed by option position.
     *
     * Views of a single poll option row. populatePollImageInfo switches ivOptionImage and
     * pbImageLoading on it while the option image loads.
     *
     * One poll option row's views; PollsViewHolder keeps these in optionHolderArray, which the
     * result code indexes from 0 up to 3.
     *
     * Keeps the views of one poll answer row. It is filled field by field in PollsViewHolder's
     * loop rather than through a constructor.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public ImageView ivOptionImage, ivTickImage;
        public TextView pollDescription, tvPercentage;
        public ProgressBar percentageDisplay;
        public ProgressBar pbImageLoading;
    }

    /*
     * Binds news-feed style cards into the rows of a discussion chat list. Each populate method fills
     * one part of a shared BaseViewHolder from a NewsFeedItem: the header (avatar, name, byline, lock
     * state, timestamp, pin icon, group tags), the footer (like and comment counts, action listeners,
     * theme colours) and the card image. Styling comes from the item's own theme info when present,
     * otherwise from fallbacks such as mainFeedAsNewsFeedThemeInfo, the static themeAttr or the
     * community and client settings in AppSession. Taps and long presses on card views are all
     * forwarded to this fragment's onClick and onLongClick with the item, row view and holder. The
     * static themeAttr and feedType are shared by every instance of the fragment, so setting them in
     * one instance affects all others.
     */

    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * The new type is stored only when cardLayoutType is not NEW_CARD; with the new layout the
     * call is silently ignored and the previous static value remains.
     */
    public void setFeedType(NewsFeedAdapter.FeedType type) {
        if (cardLayoutType != NewsFeedAdapter.CardLayout.NEW_CARD) {
            DiscussionChatFragmentwithCardUi.feedType = type;
        }
    }

    /**
     * Fills the header with the single circular avatar and default image options. Unlike
     * populateUserInfo, it does not fall back to mainFeedAsNewsFeedThemeInfo, apply the ad profile
     * bar or move the pin icon; it still applies the lock check, the timestamp and group tags.
     */
    private void populateUserInfoAAP(final NewsFeedItem item, final BaseViewHolder holder,
                                     boolean loadImage) {

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();

        if (themeInfo != null) {
            // loadImage false lets a caller refresh the texts without reloading the avatar.
            if (loadImage)
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), holder.ivUserPicture);
            holder.tvUserName.setText(themeInfo.getName());
        } else {
            // Without item theme info, the avatar and name come from the community icon and the
            // client's card header title.
            if (loadImage)
                ImageHelper.displayAvatarImage(
                        AppSession.getInstance().getCommunity().getIconUrl(),
                        holder.ivUserPicture);
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }
        String bylineText = AppUtils.getBylineText(themeInfo);
        // The byline row is collapsed (GONE, not INVISIBLE) when the text is blank, so the header
        // does not keep empty space for it.
        if (!StringUtils.isBlank(bylineText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(bylineText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // The lock check runs only for layouts that contain a lock view; its boolean result is not
        // used here.
        if (holder.locked_layout != null) {
            ((LockLayout) holder.locked_layout).checkLockCondition(item);
        }

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        // Tags are refreshed only while groups are active; otherwise the tag view keeps whatever
        // state it already had.
        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }
    }

    /**
     * The list goes to the sheet as a Serializable argument under the key "map", which the sheet
     * must read back with the same key. The cast needs mActivity to be a BaseActivity, or show
     * fails with a ClassCastException.
     */
    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> map, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        bottomSheetFragment.setArguments(bundle);
        bottomSheetFragment.show(((BaseActivity) mActivity).getSupportFragmentManager(),
                "Bottom Sheet Dialog Fragment");
    }

    /**
     * Full header bind used by the card rows. The order matters: the avatar view is chosen first,
     * then the theme texts are set, then the ad profile bar may change them, and last the lock
     * result decides where the pin icon is anchored.
     */
    private void populateUserInfo(final NewsFeedItem item, final BaseViewHolder holder,
                                  boolean loadImage) {

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        // Items without their own theme take the main feed's theme; only when that is also null do
        // the community icon and client title below apply.
        if (themeInfo == null) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        }

        ImageView ivUserPicture = holder.ivUserPicture;

        // The view not chosen is set to GONE each time, because recycled holders may still show
        // whichever view a previous bind made visible.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            holder.ivUserPicture.setVisibility(View.GONE);
            holder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            ivUserPicture = holder.ivUserPictureSquare;
        } else {
            holder.ivUserPicture.setVisibility(View.VISIBLE);
            holder.ivUserPictureSquare.setVisibility(View.GONE);
        }

        if (themeInfo != null) {
            if (loadImage)
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), ivUserPicture, imageOptions);
            holder.tvUserName.setText(themeInfo.getName());
        } else {
            if (loadImage)
                ImageHelper.displayAvatarImage(
                        AppSession.getInstance().getCommunity().getIconUrl(),
                        ivUserPicture, imageOptions);
            holder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }
        String bylineText = AppUtils.getBylineText(themeInfo);
        if (!StringUtils.isBlank(bylineText)) {
            holder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            holder.tvUserSubHeaderText.setText(bylineText);
        } else {
            holder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Runs after the theme values are set, so any changes it makes to the name, byline or
        // avatar take precedence for ad items.
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(
                item, holder.tvUserSubHeaderText, holder.tvUserName, ivUserPicture, imageOptions);

        // Stays false for layouts without a lock view, which sends the pin placement to the
        // timestamp branch or leaves it as it is.
        boolean condition = false;
        if (holder.locked_layout != null) {
            condition = ((LockLayout) holder.locked_layout).checkLockCondition(item);
        }

        if (doShowTimeStamp) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        // clone copies the layout's current constraints, so only the three pin constraints set
        // below change. If the card is neither locked nor showing a timestamp, the pin keeps the
        // constraints and margin it already had, which may come from an earlier bind of a recycled
        // holder.
        if (condition) {// if condition is true then it means card is locked
            // For example, 12 dp on a screen with density 2.0 gives a 24 px top margin, which
            // lines the pin up with the lock view.
            int dpToPx = AppUtils.dpToPx(getContext(), 12);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.ivPinned.getLayoutParams();
            layoutParams.topMargin = dpToPx;
            holder.ivPinned.setLayoutParams(layoutParams);

            // The pin is anchored to the left of the lock view and centred on it vertically, so
            // the two icons sit side by side.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);

            set.connect(holder.ivPinned.getId(), ConstraintSet.END,
                    holder.locked_layout.getId(), ConstraintSet.START);
            set.connect(holder.ivPinned.getId(), ConstraintSet.TOP, holder.locked_layout.getId(), ConstraintSet.TOP);
            set.connect(holder.ivPinned.getId(), ConstraintSet.BOTTOM, holder.locked_layout.getId(), ConstraintSet.BOTTOM);
            set.applyTo(holder.constraintLayout);
        } else if (doShowTimeStamp) {

            // The margin is reset to 0 because a locked card bound earlier in this holder may have
            // left the 12 dp margin in place.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.ivPinned.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.ivPinned.setLayoutParams(layoutParams);

            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);

            set.connect(holder.ivPinned.getId(), ConstraintSet.END, holder.topRightLayout.getId(), ConstraintSet.START);
            set.connect(holder.ivPinned.getId(), ConstraintSet.TOP, holder.topRightLayout.getId(), ConstraintSet.TOP);
            set.connect(holder.ivPinned.getId(), ConstraintSet.BOTTOM, holder.topRightLayout.getId(), ConstraintSet.BOTTOM);

            set.applyTo(holder.constraintLayout);
        }

        // The tint is set each time before showing, so a featured card always takes the current
        // tint colour.
        if (item.getFeatured()) {
            AppUtils.changeImageViewTintColor(getContext(), holder.ivPinned);
            holder.ivPinned.setVisibility(View.VISIBLE);
        } else
            holder.ivPinned.setVisibility(View.GONE);

        if (AppUtils.isGroupActive()) {
            setGroupTags(holder.tagView, item);
        }
    }

    /**
     * Null and empty lists both hide the tag view, so a recycled row never shows another item's
     * groups.
     */
    private void setGroupTags(TagView tagView, NewsFeedItem item) {
        ArrayList<GroupItem> groups = item.getForum_groups();
        if (groups == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (groups.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        // addTags is called on every bind with a non-empty list; clearing tags already in the view
        // is left to TagView.
        tagView.addTags(groups);
    }

    /**
     * The action-icon setup runs before the layout branch and setLikeDataNewsFeed after it, so
     * both old and new cards get them. The old-card branch puts counts into the single tvComment
     * text and draws its colours from card_sub_text_color.
     */
    private void populateDiscussionDetails(final NewsFeedItem item, final BaseViewHolder holder,
                                           final View convertView) {
        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike,
                holder.ivComment, holder.ivCardActionMenu, holder.ivFavorite);

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item, holder, convertView);
        } else {
            int totalComments = 0;
            // totalComments stays 0 here, so the like block below writes the likes-only text.
            if (item.getTotalComments() == 0) {
                holder.tvComment.setVisibility(View.GONE);
            } else {
                totalComments = item.getTotalComments();
                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments,
                        totalComments, StringUtils.formatRelativeNumber(totalComments))));
            }
            // check like
            if (item.getLikes_count() > 0) {
                int totalLikes = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (totalComments > 0)
                    holder.tvComment.setText(Html
                            .fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                                    totalLikes, StringUtils.formatRelativeNumber(totalLikes))
                                    + " "
                                    + mActivity.getResources().getQuantityString(R.plurals.comments,
                                    totalComments, StringUtils.formatRelativeNumber(totalComments))));
                else
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources()
                            .getQuantityString(R.plurals.likes, totalLikes,
                                    StringUtils.formatRelativeNumber(totalLikes))));
            }
            // One shared listener serves the menu, favourite and like icons; onClick tells them
            // apart by the view it receives.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, holder);
                }
            };
            holder.ivCardActionMenu.setOnClickListener(clickListener);
            holder.ivFavorite.setOnClickListener(clickListener);
            holder.ivLike.setOnClickListener(clickListener);

            holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return DiscussionChatFragmentwithCardUi.this.onLongClick(v, item);
                }
            });

            int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());

            // The old card skips the static themeAttr and falls back straight to the main feed
            // theme.
            NewsFeedThemeInfo feedTheme;
            if (item.getThemeInfo() == null) {
                feedTheme = mainFeedAsNewsFeedThemeInfo;
            } else {
                feedTheme = item.getThemeInfo();
            }

            if (feedTheme != null) {
                // If parsing fails, the catch leaves whatever was parsed so far. For example, a
                // valid sub-text colour with a malformed button colour keeps the parsed text
                // colour and the default primary colour.
                try {
                    if (!TextUtils.isEmpty(feedTheme.getCard_sub_text_color())) {
                        textColor = Color.parseColor(feedTheme.getCard_sub_text_color());
                    }
                    if (!TextUtils.isEmpty(feedTheme.getCard_abutton_color())) {
                        primaryColor = Color.parseColor(feedTheme.getCard_abutton_color());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            holder.ivCardActionMenu.setColorFilter(textColor);
            holder.ivComment.setColorFilter(textColor);
            holder.tvLikeNameCount.setTextColor(primaryColor);
        }

        setLikeDataNewsFeed(holder, item);
    }

    /**
     * The new card hides the shared tvComment line and shows likes and comments as separate short
     * numbers. Views missing from a layout are null-checked, and the footer is styled from the
     * footer colours.
     */
    private void populateDiscussionDetailsForNewCard(NewsFeedItem item, BaseViewHolder holder, View convertView) {
        holder.tvComment.setVisibility(View.GONE);

        int totalComments = 0;
        // With no comments the count view is hidden instead of showing 0; likes below follow the
        // same rule.
        if (item.getTotalComments() == 0) {
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.GONE);
            }
        } else {
            totalComments = item.getTotalComments();
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText(StringUtils.formatRelativeNumber(totalComments));
            }
        }
        // check like
        if (item.getLikes_count() > 0) {
            int totalLikes = item.getLikes_count();
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.VISIBLE);
                holder.tvLikeCount.setText(StringUtils.formatRelativeNumber(totalLikes));
            }
        } else {
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setVisibility(View.GONE);
            }
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, convertView, holder);
            }
        };
        holder.ivCardActionMenu.setOnClickListener(clickListener);
        holder.ivLike.setOnClickListener(clickListener);
        holder.ivFavorite.setOnClickListener(clickListener);

        holder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return DiscussionChatFragmentwithCardUi.this.onLongClick(v, item);
            }
        });

        // Every theme step is inside one try, so a malformed colour string stops the styling that
        // follows it in this block. Views not yet reached keep the colours they had before, which
        // can come from an earlier bind of a recycled holder.
        try {
            // The fallback order is the item's theme, then the static themeAttr, then
            // mainFeedAsNewsFeedThemeInfo.
            NewsFeedThemeInfo feedTheme = item.getThemeInfo() != null ? item.getThemeInfo() : themeAttr;
            if (feedTheme == null)
                feedTheme = mainFeedAsNewsFeedThemeInfo;

            int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            int primaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (feedTheme != null) {
                if (!TextUtils.isEmpty(feedTheme.getFooter_text_color())) {
                    textColor = Color.parseColor(feedTheme.getFooter_text_color());
                }
                if (!TextUtils.isEmpty(feedTheme.getCard_abutton_color())) {
                    primaryColor = Color.parseColor(feedTheme.getCard_abutton_color());
                }
            }

            holder.ivCardActionMenu.setColorFilter(textColor);
            holder.ivComment.setColorFilter(textColor);
            holder.tvLikeNameCount.setTextColor(primaryColor);

            if (holder.tvComment != null) {
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvCommentCount);
            }
            if (holder.tvLikeCount != null) {
                FontManager.setFont(getContext(), "Roboto-Light.ttf", holder.tvLikeCount);
            }

            // This runs after tvLikeNameCount was set to the primary colour above, and the text
            // colour set here replaces it.
            if (holder.tvLikeCount != null) {
                holder.tvLikeCount.setTextColor(textColor);
            }
            if (holder.tvCommentCount != null) {
                holder.tvCommentCount.setTextColor(textColor);
            }
            if (holder.tvLikeNameCount != null) {
                holder.tvLikeNameCount.setTextColor(textColor);
            }

            // The footer background is changed only when the theme supplies a colour, so otherwise
            // the layout keeps its previous background.
            if (holder.discussionActionsLayout != null && feedTheme.getFooter_background_color() != null) {
                holder.discussionActionsLayout.setBackgroundColor(Color.parseColor(feedTheme.getFooter_background_color()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metadata video rows always hide the top-right block, then apply the lock state when the
     * layout has a lock view.
     */
    private void setMetaDataSubscriberInfo(final NewsFeedItem item, VideoWithMetaDataViewHolder holder) {
        holder.topRightLayout.setVisibility(View.GONE);
        if (holder.locked_layout != null)
            ((LockLayout) holder.locked_layout).checkLockCondition(item);
    }

    /**
     * Binds the image area: the tap listener, play icon, image URL and whether the Facebook social
     * block or the plain image is shown. The progress bar and access overlay are reset to GONE
     * first, so a recycled holder never keeps them from an earlier item.
     */
    private void populateCardImageInfo(final NewsFeedItem item,
                                       final BaseViewHolder holder,
                                       final View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, holder);
            }
        });

        holder.pbImageLoading.setVisibility(View.GONE);
        if (holder.access_level_overlay != null)
            holder.access_level_overlay.setVisibility(View.GONE);

        // Types are compared in lower case, so "Video" and "video" match. Social items show the
        // play icon only when their content action is "video", matched case-insensitively.
        if (item.getType().toLowerCase().equals("video")
                || item.getType().toLowerCase().equals("movie")
                || item.getType().toLowerCase().equals("seasonepisode")
                || item.getType().toLowerCase().equals("movieextra")
                || item.getType().toLowerCase().equals("episode")
                || item.getType().toLowerCase().equals("series")
                || item.getType().toLowerCase().equals("seasonextra")) {
            holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("socialitem")
                && item.getContent().getAction().equalsIgnoreCase("video")) {
            holder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideoPlayerState.setVisibility(View.GONE);
        }

        String image_url = "";

        // Catalogue types take the content thumbnail's original URL, and all others use the
        // discussion image URL. The two type lists differ, so for example "series" shows the play
        // icon but uses the discussion image, while "season" uses the thumbnail without the icon.
        if (item.getType().toLowerCase().equalsIgnoreCase("movie")
                || item.getType().toLowerCase().equalsIgnoreCase("movieextra")
                || item.getType().toLowerCase().equalsIgnoreCase("season")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonepisode")
                || item.getType().toLowerCase().equalsIgnoreCase("episode")
                || item.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
            image_url = item.getContent().getImages().getThumbnail().getOriginalUrl();
        } else {
            image_url = item.getAftyDiscussionImageUrl();
        }

        // locked cards without an image fall back to the community hero image
        if (item.getUnlockType() == 2 ||
                item.getUnlockType() == 4 ||
                item.getUnlockType() == 1 ||
                item.getUnlockType() == 3 ||
                item.getUnlockType() == 5)
            if (StringUtils.isBlank(image_url))
                image_url = AppSession.getInstance().getCommunity().getHeroImageUrl();

        // Facebook social items hide the plain image and draw through setSocialImage, which gets a
        // null URL, so the URL worked out above is used only in the else branch.
        if (item.getType().toLowerCase().equals("socialitem")
                && item.getContent().getNetwork().equals("facebook")) {
            if (holder.relativeLayoutSocial != null) {
                holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            }
            holder.ivImage.setVisibility(View.GONE);
            setSocialImage(null, holder, item, convertView);
        } else {
            if (holder.relativeLayoutSocial != null) {
                holder.relativeLayoutSocial.setVisibility(View.GONE);
            }
            holder.ivImage.setVisibility(View.VISIBLE);
            setImage(image_url, holder, item);
        }
    }

    /**
     * Referral cards always hide the progress bar, access overlay and play icon, and take their
     * image only from the content's card_image, with no hero-image fallback.
     */
    private void populateReferralCardImageInfo(final NewsFeedItem item,
                                               final BaseViewHolder holder,
                                               final View convertView) {
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, holder);
            }
        });

        holder.pbImageLoading.setVisibility(View.GONE);
        holder.access_level_overlay.setVisibility(View.GONE);
        holder.ivVideoPlayerState.setVisibility(View.GONE);

        String image_url = item.getContent().getCard_image();
        setImage(image_url, holder, item);
    }

    /*
     * Fills feed cards shown inside a discussion chat with images and fonts. The small holder classes
     * look up their card views, hide their action buttons and register title and caption in
     * localTextViews. The helper methods then load images into a holder. setSocialImage chooses
     * between a thumbnail and a blurred photo. setImage loads the main image and, for locked items,
     * blurs it and shows an access overlay. populateGIFInfo plays a GIF through Glide, or shows a
     * blurred still when the item is locked. populatePollImageInfo loads a poll option's picture.
     * Every load is asynchronous, so the listeners later update the holder that was passed in. They
     * read two fragment-wide fields: width and isPhotourl. setCTALayoutFonts styles the buttons of
     * whatever holder subtype it gets.
     *
     * Discussion chat fragment
     */

    /**
     * Loads a social-post image into the holder's social layout. A non-blank thumbnail URL goes
     * into ivThumbnail. Otherwise the full photo goes into ivPhoto and is also blurred into the
     * two side views. item.getContent().getImages(), getPhoto() and getThumbnail() must all be
     * non-null. Example: thumbnail blank and photo set gives the photo URL, ivPhoto as target and
     * isPhotourl true.
     */
    private void setSocialImage(String url, final BaseViewHolder holder, final NewsFeedItem item, final View currentView) {
        NewsFeedItemContentImages imageURLs = item.getContent().getImages();
        NewsFeedItemContentImages.Image photoImage = imageURLs.getPhoto();
        imageURLs.getBanner();
        NewsFeedItemContentImages.Image thumbnail = imageURLs.getThumbnail();
        String imageUrl = photoImage.getOriginalUrl();
        String tumbnailUrl = thumbnail.getOriginalUrl();

        // Clears both blur views before the new load starts, so blurred bitmaps from an earlier
        // binding of this holder don't stay on screen while waiting.
        holder.ivSocialBlur1.setImageBitmap(null);
        holder.ivSocialBlur2.setImageBitmap(null);
        holder.ivSocialBlur1.invalidate();
        holder.ivSocialBlur2.invalidate();

        // view the image is loaded into: thumbnail if present, otherwise the photo
        ImageView targetView;

        // Thumbnail path. ivThumbnail forwards clicks to the fragment's onClick along with the
        // item, current view and holder.
        if (!(StringUtils.isBlank(tumbnailUrl))) {
            url = tumbnailUrl;
            isPhotourl = false;
            targetView = holder.ivThumbnail;

            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, currentView, holder);
                }
            });

        } else {
            if (holder.ivSocialBlur1 != null) {
                holder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivSocialBlur2 != null) {
                holder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivPhoto != null) {
                holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (holder.ivThumbnail != null) {
                holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // The flag and target view switch to the full photo before the load begins, so
            // onLoadingComplete takes the blurred branch.
            isPhotourl = true;
            targetView = holder.ivPhoto;
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            url = imageUrl;
        }


        // A blank chosen URL hides the whole social layout and starts no load.
        if (!(StringUtils.isBlank(url))) {
            ImageHelper.displayDefaultImage(url, targetView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Raises the spinner above its siblings and hides ivImage, so only the social
                    // area shows progress.
                    holder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                    holder.pbImageLoading.setVisibility(View.VISIBLE);
                    holder.ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the whole social layout is hidden.
                    holder.relativeLayoutSocial.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    holder.ivImage.setVisibility(View.GONE);

                    // Photo case: the bitmap is blurred once, and the same blurred copy is set on
                    // both side views around the sharp photo. Thumbnail case: only the thumbnail
                    // shows, with no blur.
                    if (isPhotourl) {
                        holder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        holder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        holder.ivPhoto.setVisibility(View.VISIBLE);
                        holder.ivThumbnail.setVisibility(View.GONE);
                        Bitmap blurredBitmap = ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(), loadedImage);
                        holder.ivSocialBlur1.setImageBitmap(blurredBitmap);
                        holder.ivSocialBlur2.setImageBitmap(blurredBitmap);
                    } else {
                        holder.ivPhoto.setVisibility(View.GONE);
                        holder.ivThumbnail.setVisibility(View.VISIBLE);
                        holder.ivSocialBlur1.setVisibility(View.GONE);
                        holder.ivSocialBlur2.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load ends like a failure, with the spinner, ivImage and the
                    // social layout all hidden.
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.ivImage.setVisibility(View.GONE);
                    holder.relativeLayoutSocial.setVisibility(View.GONE);
                }

            });
        } else {
            holder.relativeLayoutSocial.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a card's main image into ivImage. When the image arrives, the item gets one of three
     * looks: a video with its player icon, a locked image that is blurred with an access overlay,
     * or a plain image. A blank url hides ivImage and loads nothing.
     */
    private void setImage(String url, final BaseViewHolder holder, final NewsFeedItem item) {
        if (!(StringUtils.isBlank(url))) {
            holder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(url, holder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Video-with-metadata cards are sized before the bitmap arrives: width comes
                    // from the field, and height is scaled by the feed image's aspect ratio.
                    // Example: width 1080 and a feed image 1920 wide by 1080 high gives 1080 *
                    // (1080 / 1920f) = 607.5, cast to 607. The float cast avoids integer division.
                    // A feed width of 0 makes the ratio infinite, so the cast yields
                    // Integer.MAX_VALUE, or 0 when the feed height is also 0.
                    if (holder instanceof VideoWithMetaDataViewHolder) {
                        holder.ivImage.getLayoutParams().width = width;
                        holder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height() * (width / (float) item.getFeed_image_width()));
                    }
                    holder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                    holder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.pbImageLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.pbImageLoading.setVisibility(View.GONE);

                    // The type check is case-insensitive, and getType() must be non-null. Videos
                    // hide any access overlay and show the player-state icon.
                    if ((item.getType().toLowerCase().equals("video"))) {
                        if (holder.access_level_overlay != null) {
                            holder.access_level_overlay.setVisibility(View.GONE);
                        }
                        holder.ivVideoPlayerState.setVisibility(View.VISIBLE);

                    } else if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5 || item.getUnlockType() == 6 || item.getUnlockType() == 10 || item.getUnlockType() == 11 || item.getUnlockType() == 7) {
                        // Locked items, meaning the unlockType values listed above: series, photo,
                        // gif and reward types get a blurred copy, while other types get the
                        // loaded bitmap set again unchanged. When a live chat exists, the view is
                        // also tinted with a SRC_ATOP color filter, which keeps the bitmap's
                        // alpha.
                        try {
                            Bitmap blurredBitmap = loadedImage;
                            if (item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif") || item.getType().toLowerCase().equals("reward")) {
                                blurredBitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                            }

                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(blurredBitmap);
                            if (item.getContent().isLive_chat_created()) {
                                imageView.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }

                        } catch (NoSuchMethodError error) {
                            // NoSuchMethodError needs its own clause because it is an Error, not
                            // an Exception. Both failures are only logged, and the view keeps
                            // whatever the loader already displayed.
                            AndroidLogger.logException(error.getMessage());
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        // The overlay and the hidden player icon apply even when blurring threw.
                        if (holder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, holder);
                        }
                        holder.ivVideoPlayerState.setVisibility(View.GONE);
                    } else {
                        // Unlocked non-video items only hide the overlay. ivVideoPlayerState keeps
                        // whatever visibility it had.
                        if (holder.access_level_overlay != null) {
                            holder.access_level_overlay.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Unlike setSocialImage, a cancelled load here leaves ivImage visible.
                    holder.pbImageLoading.setVisibility(View.GONE);
                    holder.ivImage.setVisibility(View.VISIBLE);
                }

            });
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a GIF card. For the listed locked unlockType values, it loads the image as a still
     * bitmap, blurs it and adds the access overlay. Otherwise Glide plays the animated GIF. holder
     * must be a GIFViewHolder, because every branch casts it without a check.
     */
    private void populateGIFInfo(final NewsFeedItem item, final BaseViewHolder holder, final View currentView) {

        // get screen width
        int screenwidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // The spinner shows and the overlay hides until a result arrives. Only the locked path's
        // onResourceReady brings the overlay back.
        AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
        holder.pbImageLoading.setVisibility(View.VISIBLE);
        holder.access_level_overlay.setVisibility(View.GONE);

        String url = item.getAftyDiscussionImageUrl();

        // This unlockType list is shorter than the one in setImage: values 6, 7, 10 and 11 take
        // the animated path here. The locked path also gives blurGifImage a click handler that
        // forwards to the fragment's onClick.
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5) {
            if (StringUtils.isBlank(url)) {
                // With no discussion image, the community hero image is used, so the blurred
                // placeholder still has something to show.
                url = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }

            ((GIFViewHolder) holder).blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, currentView, holder);
                }
            });

            // Only the blurred still shows on this path; the animated view stays hidden.
            if (!(StringUtils.isBlank(url))) {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);

                //load original size bitmap image
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    // Called when Glide delivers the full-size bitmap. It sizes the view, blurs
                    // the bitmap and then shows the lock overlay.
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        holder.pbImageLoading.setVisibility(View.GONE);

                        // The minimum height is the bitmap height, raised to at least 200 px.
                        // Square bitmaps use the screen width instead. Example: 300 wide by 150
                        // high gives 200, 640 by 480 gives 480, and 500 by 500 gives the screen
                        // width, such as 1080.
                        int newHeight = bitmap.getHeight();
                        if (newHeight <= 200)
                            newHeight = 200;

                        if (bitmap.getHeight() == bitmap.getWidth())
                            newHeight = screenwidth;

                        ((GIFViewHolder) holder).blurGifImage.setMinimumHeight(newHeight);

                        // blur image
                        Bitmap blurredBitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), bitmap);
                        ((GIFViewHolder) holder).blurGifImage.setImageBitmap(blurredBitmap);

                        // show access lock
                        showAccessLevelOverlay(item, holder);
                    }
                };
                // asBitmap decodes a single still frame even from a GIF URL. SOURCE caches the
                // original downloaded data rather than the transformed result.
                Glide.with(getContext()).load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);

            } else {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);
            }

        } else {
            // Unlocked path: the animated view shows and the blurred view hides. The GIF is
            // bounded to a screen-width square and fit inside it.
            if (!(StringUtils.isBlank(url))) {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.VISIBLE);

                //load GIF
                Glide.with(getContext()).load(url)
                        .asGif()
                        .override(screenwidth, screenwidth)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(((GIFViewHolder) holder).gifImage);

                // Hidden right after the request is queued, not when the GIF finishes, because no
                // listener is attached to this load.
                holder.pbImageLoading.setVisibility(View.GONE);

            } else {
                ((GIFViewHolder) holder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) holder).gifImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a poll option's picture into its row. A blank URL hides both the image and its
     * spinner.
     */
    private void populatePollImageInfo(PollsOptionContent item, final PollOptionHolder polOptionView, final int position) {

        String url = item.getImage();

        if (!(StringUtils.isBlank(url))) {

            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);

            ImageHelper.displayDefaultImage(url, polOptionView.ivOptionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), polOptionView.pbImageLoading);
                    polOptionView.pbImageLoading.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the image's layout space while the spinner
                    // shows.
                    polOptionView.ivOptionImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure, completion and cancellation all end the same way: spinner hidden
                    // and image view visible, even when no bitmap was set.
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
            polOptionView.ivOptionImage.setVisibility(View.GONE);
            polOptionView.pbImageLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the Roboto-Light font to the action buttons and labels of the given holder, chosen
     * by runtime type. The instanceof chain stops at the first match, so a holder matching several
     * listed types gets only the first branch. Unlisted types are left untouched.
     */
    public void setCTALayoutFonts(final BaseViewHolder holder) {
        if (holder instanceof NewsArticleViewHolder) {
            NewsArticleViewHolder card = ((NewsArticleViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
        } else if (holder instanceof DiscussionViewHolder) {
            DiscussionViewHolder card = ((DiscussionViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnJoinLiveChat);
        } else if (holder instanceof VideoTrackViewHolder) {
            VideoTrackViewHolder card = ((VideoTrackViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.callToActionButton);
        } else if (holder instanceof ClientChallengeViewHolder) {
            // Challenge cards also style the coin amount, instant reward and plus-sign labels, not
            // only the button.
            ClientChallengeViewHolder card = ((ClientChallengeViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvChallengeCoinAmount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvInstantReward);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvPlusSign);
        } else if (holder instanceof MerchandiseViewHolder) {
            MerchandiseViewHolder card = ((MerchandiseViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnBuy);
        } else if (holder instanceof RewardViewHolder) {
            // Reward cards style the redeem label, the coin amount and the available-redemptions
            // text.
            RewardViewHolder card = ((RewardViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.redeem_button_redeem_lable);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.redeem_button_coin_amount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.availableredumptions);
        } else if (holder instanceof PhotoGalleryViewHolder) {
            PhotoGalleryViewHolder card = ((PhotoGalleryViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToActionGallery);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnViewGallery);
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder card = ((PhotoViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCallToActionPhoto);
        } else if (holder instanceof TriviaViewHolder) {
            // Both quiz buttons are styled, whichever one is currently visible.
            TriviaViewHolder card = ((TriviaViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnStartQuiz);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnCompletedQuiz);
        } else if (holder instanceof PollsViewHolder) {
            // Poll cards style the reward points label along with the vote and voted buttons.
            PollsViewHolder card = ((PollsViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.tvpollRewardpoints);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnVote);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.btnVoted);
        } else if (holder instanceof GIFViewHolder) {
            GIFViewHolder card = ((GIFViewHolder) holder);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", card.callToActionGIF);
        }

    }

    /*
     * Styles news feed cards that appear inside a discussion chat fragment: it applies background,
     * shadow, button, text and link colors and fonts, shows the locked-content overlay, and builds
     * gallery page dots. Every theming step looks for a theme in the same order: first the item's own
     * theme, then the fragment-wide mainFeedAsNewsFeedThemeInfo, and finally built-in defaults.
     * cardLayoutView decides the path. NEW_CARD goes through populateThemeInfoForNewCard and
     * setTextColorNewCard, and any other value goes through the inline old-layout branches. Color
     * parse failures are caught and logged, so a bad theme string leaves a card partly styled instead
     * of stopping the binding.
     *
     * Chat fragment typed on DiscussionMessage that also acts as the audio, back-button, downloader,
     * dialog and popup callback target, and themes the feed cards it shows.
     */

    /**
     * New-layout theming for any number of call-to-action buttons. Single-button cards pass one
     * button, trivia passes two and polls pass three, so one body serves them all. Backgrounds,
     * shadow, header background, button fonts and button colors come from the resolved theme.
     * Without a usable theme, it falls back to white and the app's primary color.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem model, final BaseViewHolder holder, final Button... btn) {
        NewsFeedThemeInfo newsFeedTheme = null;

        // The item's own theme always wins over the fragment fallback, even when the item theme is
        // missing some colors.
        if (model.getThemeInfo() != null) {
            newsFeedTheme = model.getThemeInfo();
        } else if (mainFeedAsNewsFeedThemeInfo != null) {
            newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
        }

        // Only the card background color is checked here. If any later color fails to parse,
        // control jumps to the catch, and the steps already done stay applied while the rest are
        // skipped.
        if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
            try {
                holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                // A blank shadow color falls back to the default_shadow_color resource instead of
                // being parsed.
                if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                    holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                else
                    holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                // In this layout every button takes card_title_color as its call-to-action color
                // and the Roboto-Light font. Null slots in the varargs array are skipped.
                if (btn != null && btn.length > 0)
                    for (Button b : btn) {
                        if (b != null) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", b);
                            ThemeUtils.
                                    setBtnCallToActionTheme(getContext(),
                                            b,
                                            Color.parseColor(newsFeedTheme.getCard_title_color()));
                        }
                    }
                // The header background is set only when the holder has a profile layout and the
                // theme gives a non-blank header color. Otherwise the layout keeps whatever it
                // already had.
                if (holder.userProfileLayout != null) {
                    if (!StringUtils.isBlank(newsFeedTheme.getHeader_background_color()))
                        holder.userProfileLayout.setBackgroundColor(Color.parseColor(newsFeedTheme.getHeader_background_color()));
                }
            } catch (Exception e) {
                // Only the exception message is logged. The card keeps whatever styling was
                // applied before the failure.
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            // With no theme, or a theme with an empty background color, buttons use getThemeColor
            // and the card goes white with the default shadow.
            for (Button b : btn) {
                if (b != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", btn);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), b, getThemeColor());
                }
            }
            holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }

        // The new layout always hides the shadow after coloring it. The color set above only shows
        // if something makes the shadow visible again.
        if (holder.cardShadow != null)
            holder.cardShadow.setVisibility(View.GONE);

        // Runs after backgrounds and buttons, on both the themed and the default branch.
        setCTALayoutFonts(holder);
    }

    /**
     * Theming entry point for single-button cards. The old layout repeats the theme resolution
     * inline but never changes fonts and never touches the header or the shadow's visibility.
     */
    private void populateThemeInfo(NewsFeedItem model, BaseViewHolder holder, Button btn) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    // A null button is allowed, so cards without a call to action can share this
                    // method.
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                // The fallback uses getThemeColor, which returns gray once the fragment is no
                // longer alive.
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Two-button variant for trivia cards. NEW_CARD forwards both buttons to the varargs method,
     * and the old layout colors each non-null button the same way.
     */
    private void populateThemeInfoTrivia(NewsFeedItem model, BaseViewHolder holder, Button btn, Button btn2) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn, btn2);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    // Both buttons share card_title_color, so a single unparsable title color
                    // skips both of them along with anything after.
                    if (btn2 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                if (btn2 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, getThemeColor());

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Three-button variant for poll cards. Same rules as the trivia version, with a third optional
     * button.
     */
    private void populateThemeInfoPoll(NewsFeedItem model, BaseViewHolder holder, Button btn, Button btn2, Button btn3) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(model, holder, btn, btn2, btn3);
        } else {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_bg_color())) {
                try {
                    holder.rootView.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_bg_color()));
                    if (!StringUtils.isBlank(newsFeedTheme.getCard_shadow_color()))
                        holder.cardShadow.setBackgroundColor(Color.parseColor(newsFeedTheme.getCard_shadow_color()));
                    else
                        holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
                    if (btn != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    if (btn2 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, Color.parseColor(newsFeedTheme.getCard_title_color()));
                    // Every button is null-checked on its own, so a poll holder with fewer than
                    // three options can pass nulls.
                    if (btn3 != null)
                        ThemeUtils.setBtnCallToActionTheme(getContext(), btn3, Color.parseColor(newsFeedTheme.getCard_title_color()));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else {
                if (btn != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn, getThemeColor());
                if (btn2 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn2, getThemeColor());
                if (btn3 != null) ThemeUtils.setBtnCallToActionTheme(getContext(), btn3, getThemeColor());

                holder.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

    /**
     * Colors a card's text views and makes links clickable. NEW_CARD goes to setTextColorNewCard.
     * The old layout is gated on card_title_color and uses fixed hex colors when no theme applies.
     */
    private void setTextColor(ArrayList<TextView> views, NewsFeedItem model) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(views, model);
        } else {
            try {
                NewsFeedThemeInfo newsFeedTheme = null;
                if (model.getThemeInfo() != null) {
                    newsFeedTheme = model.getThemeInfo();
                } else if (mainFeedAsNewsFeedThemeInfo != null) {
                    newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
                }
                // In the old layout the gate is the title color, not the background color used by
                // populateThemeInfo, so a card can get themed text on a default background or the
                // other way round.
                if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getCard_title_color())) {
                    for (TextView tv : views) {
                        if (newsFeedTheme.getCard_text_color() != null) {
                            // Caption-type ids take card_text_color and every other view takes
                            // card_title_color. If card_text_color is null, captions fall back to
                            // the title color as well.
                            if (tv.getId() == R.id.tvCaption ||
                                    tv.getId() == R.id.tvVideoCaption ||
                                    tv.getId() == R.id.tvChallengeCaption ||
                                    tv.getId() == R.id.tvDiscussionCaption ||
                                    tv.getId() == R.id.tvQuizCaption ||
                                    tv.getId() == R.id.tvCaptionArticle ||
                                    tv.getId() == R.id.tvCaptionMerchandise ||
                                    tv.getId() == R.id.tvCaptionsocial ||
                                    tv.getId() == R.id.tvGalleryCaption ||
                                    tv.getId() == R.id.tvAlbumName)
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_text_color()));
                            else tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        } else {
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        }
                        // User name and level are left out of link handling, so taps on them are
                        // not captured as link taps.
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            // The link color is applied only when it starts with '#'. Other values
                            // leave the view's existing link color.
                            if (newsFeedTheme.getCard_link_color().startsWith("#"))
                                tv.setLinkTextColor(Color.parseColor(newsFeedTheme.getCard_link_color()));
                        }
                    }

                } else {
                    // No theme: non-caption views get one fixed hex color and the listed caption
                    // ids get another. Link handling is still installed, but no link color is set.
                    for (TextView tv : views) {
                        if (tv.getId() != R.id.tvCaption &&
                                tv.getId() != R.id.tvVideoCaption &&
                                tv.getId() != R.id.tvChallengeCaption &&
                                tv.getId() != R.id.tvDiscussionCaption &&
                                tv.getId() != R.id.tvQuizCaption &&
                                tv.getId() != R.id.tvCaptionArticle &&
                                tv.getId() != R.id.tvCaptionMerchandise &&
                                tv.getId() != R.id.tvCaptionsocial &&
                                tv.getId() != R.id.tvGalleryCaption &&
                                tv.getId() != R.id.tvAlbumName)
                            tv.setTextColor(Color.parseColor("#545454"));
                        else tv.setTextColor(Color.parseColor("#7a787a"));
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * New-layout text styling, gated on header_text_color. When the theme or that color is
     * missing, nothing is changed at all: no default colors, fonts or links. Null entries in the
     * list are skipped.
     */
    private void setTextColorNewCard(ArrayList<TextView> views, NewsFeedItem model) {
        try {
            NewsFeedThemeInfo newsFeedTheme = null;
            if (model.getThemeInfo() != null) {
                newsFeedTheme = model.getThemeInfo();
            } else if (mainFeedAsNewsFeedThemeInfo != null) {
                newsFeedTheme = mainFeedAsNewsFeedThemeInfo;
            }
            if (newsFeedTheme != null && !TextUtils.isEmpty(newsFeedTheme.getHeader_text_color())) {
                for (TextView tv : views) {
                    if (tv != null) {
                        // Captions need a non-null card_text_color. Without one, a caption falls
                        // through the later checks and, since it is neither a title nor a header
                        // id, ends up in the final else with the title color.
                        if (newsFeedTheme.getCard_text_color() != null && (tv.getId() == R.id.tvCaption ||
                                tv.getId() == R.id.tvVideoCaption ||
                                tv.getId() == R.id.tvChallengeCaption ||
                                tv.getId() == R.id.tvDiscussionCaption ||
                                tv.getId() == R.id.tvQuizCaption ||
                                tv.getId() == R.id.tvCaptionArticle ||
                                tv.getId() == R.id.tvCaptionMerchandise ||
                                tv.getId() == R.id.tvCaptionsocial ||
                                tv.getId() == R.id.tvAlbumName ||
                                tv.getId() == R.id.tvGalleryCaption)) {
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_text_color()));
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                        } else if (tv.getId() == R.id.tvTitle ||
                                tv.getId() == R.id.tvVideoTitle ||
                                tv.getId() == R.id.tvPollsTitle ||
                                tv.getId() == R.id.tvChallengeTitle ||
                                tv.getId() == R.id.tvDiscussionTitle ||
                                tv.getId() == R.id.tvQuizTitle ||
                                tv.getId() == R.id.tvGIFTitle ||
                                tv.getId() == R.id.tvTitleArticle ||
                                tv.getId() == R.id.tvTitleMerchandise ||
                                tv.getId() == R.id.tvTitlesocial ||
                                tv.getId() == R.id.tvGalleryTitle) {
                            // Titles are the only views set in Roboto-Medium. Everything else set
                            // here uses Roboto-Light.
                            FontManager.setFont(getContext(), "Roboto-Medium.ttf", tv);
                            tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                        } else if (tv.getId() == R.id.tvUserName || tv.getId() == R.id.tvUserLevel ||
                                tv.getId() == R.id.ivtvTime ||
                                tv.getId() == R.id.tvCoinAmount ||
                                tv.getId() == R.id.tvDivisionView ||
                                tv.getId() == com.obvomex.ObvoMex.Nflpa.R.id.tvLevel) // obvomex header
                        {
                            // Header views (name, level, time, coins, division and the tvLevel id
                            // from the Nflpa R class) take the header text color.
                            if (newsFeedTheme.getHeader_text_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getHeader_text_color()));
                            }
                        } else {
                            // Any id not matched above gets the title color, but only when one is
                            // given. Otherwise the view is left untouched.
                            if (newsFeedTheme.getCard_title_color() != null) {
                                FontManager.setFont(getContext(), "Roboto-Light.ttf", tv);
                                tv.setTextColor(Color.parseColor(newsFeedTheme.getCard_title_color()));
                            }
                        }
                        if (tv.getId() != R.id.tvUserLevel && tv.getId() != R.id.tvUserName) {
                            // The auto-link mask for web, email and map addresses is set before
                            // the movement method, so plain text with addresses becomes tappable
                            // links.
                            tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            if (newsFeedTheme.getCard_link_color().startsWith("#"))
                                tv.setLinkTextColor(Color.parseColor(newsFeedTheme.getCard_link_color()));
                        }
                    }
                }

            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Returns gray once the fragment is not alive, so getActivity is only used while it is.
     */
    private int getThemeColor() {
        if (!isAlive())
            return Color.GRAY;

        return AppUtils.getObvomexPrimaryColorCms(getActivity());
    }

    /**
     * Only photo, gif and reward items get an overlay, and the type is matched after lowercasing,
     * so "Photo" also counts. Any other type, or an unlock type with no case, changes nothing.
     */
    private void showAccessLevelOverlay(NewsFeedItem model, BaseViewHolder holder) {
        String type = model.getType();
        if (type.toLowerCase().equals("photo") || type.toLowerCase().equals("gif") || type.toLowerCase().equals("reward")) {
            int unlock_type1 = model.getUnlockType1();
            // Every listed unlock value ends in showVipSubscriptionAndName. The cases differ only
            // in the work done before that call.
            switch (unlock_type1) {
                case 4:
                case 5:
                case 7:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
                case 1:
                case 6:
                case 11:
                    // Values 6 and 11 share the case with 1 but return right after the overlay, so
                    // they skip the coin icon and cost lookup.
                    if (unlock_type1 == 6 || unlock_type1 == 11) {
                        CustomSku name = model.getSku();
                        showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                        return;
                    }

                    String name, costAsString;
                    // The coin icon is loaded into the overlay icon view only when a ObvoMex client
                    // exists. Either way the icon view is made visible next.
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        String logo = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                        ImageHelper.displayDefaultImage(logo, holder.ivVipIconOverlay);
                        name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    holder.ivVipIconOverlay.setVisibility(View.VISIBLE);

                    // Reward items are priced from the content's point cost, and all other items
                    // from the access coin cost. Both go through formatRelativeNumber.
                    if ("reward".equals(model.getType())) costAsString = StringUtils.formatRelativeNumber(model.getContent().getPointCost());
                    else costAsString = StringUtils.formatRelativeNumber(model.getAccess().getCoinAccessCost());

                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);

                    break;
                case 3:
                case 2:
                    showVipSubscriptionAndName(holder.access_level_overlay, holder.vip_only_text, holder.ivVipIconOverlay, holder.tap_to_join_text);
                    break;
            }
        }
    }

    /**
     * Shows the icon, hides the tap-to-join text, and then shows or hides the whole overlay based
     * on the client's subscription controls. It reads getObvoMexClient without a null check, so a
     * client must be present.
     */
    private void showVipSubscriptionAndName(LinearLayout access_level_overlay, TextView vip_only_text, ImageView ivVipIconOverlay, TextView tap_to_join_text) {
        ivVipIconOverlay.setVisibility(View.VISIBLE);
        tap_to_join_text.setVisibility(View.GONE);
        SubscriptionControlBean subscriptionData = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The overlay is hidden only when subscription data exists and both the program name and
        // the icon are blank. If the data is null, the overlay is shown.
        if (subscriptionData != null && StringUtils.isBlank(subscriptionData.getSubscription_program_name()) && StringUtils.isBlank(subscriptionData.getSubscription_icon())) {
            if (access_level_overlay != null)
            access_level_overlay.setVisibility(View.GONE);
        } else {
            if (access_level_overlay != null)
            access_level_overlay.setVisibility(View.VISIBLE);
            // The overlay text is the vip_only_text format string with the VIP name filled in. The
            // large VIP icon then replaces whatever icon was loaded earlier.
            vip_only_text.setText(String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext())));
            AppUtils.setVIPIconLarge(ivVipIconOverlay);
        }
    }

    /**
     * Returns the currency symbol for the country of the device's default locale.
     * Currency.getInstance throws IllegalArgumentException when that locale has no country.
     */
    public String getCurrency() {
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getSymbol();
    }


    /*********************************************
     * Builds the page indicator dots for an image gallery
     */
    private ImageView[] setUiPageViewController(LinearLayout layout, final SliderAdapter mAdapter, String number_of_images_background) {
        // The adapter's count decides how many dots are built. Existing children are cleared
        // first, so calling this again rebuilds instead of appending.
        int count = mAdapter.getCount();
        //Remove all dots first and then create them again
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        // Galleries with zero or one image get no dots. The layout is left empty and null is
        // returned, so callers must handle null.
        if (count > 1) {

            ImageView dots[] = new ImageView[count];

            for (int i = 0; i < count; i++) {
                dots[i] = new ImageView(mActivity);

                // Each dot gets the non-selected drawable tinted with number_of_images_background
                // using SRC_OVER. An unparsable color string throws from parseColor.
                Drawable nonSelectedItemDrawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                nonSelectedItemDrawable.setColorFilter(Color.parseColor(number_of_images_background),
                        PorterDuff.Mode.SRC_OVER);

                dots[i].setImageDrawable(nonSelectedItemDrawable);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );


                // The margin is applied to both sides of each dot, so neighbouring dots sit twice
                // the dimension apart. For example, a 4px dimension gives 8px between dots and 4px
                // at each end.
                int margin = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);

                params.setMargins(margin, 0, margin, 0);

                layout.addView(dots[i], params);
            }

            // making the first item selected so the first dot is drawn in the selected color
            Drawable selectedItemDrawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            // The selected dot drawable is recolored through AppUtils before use.
            Drawable wrapDrawable = AppUtils.changeDrawableSolidColor(mActivity, selectedItemDrawable);

            // Only dot 0 is marked selected. The others keep the tinted non-selected drawable
            // until something replaces it.
            dots[0].setImageDrawable(wrapDrawable);

            // The array is returned so its ImageViews can later be swapped between selected and
            // non-selected drawables.
            return dots;
        }
        return null;
    }

    /*
     * Handles taps and long presses on news-feed cards shown inside a discussion chat. Each tapped
     * view id is routed to analytics, an access check, and then the matching action: opening a URL,
     * player, gallery, quiz, challenge or referral screen, or sending a like, favorite or vote
     * request. Most branches keep one order: interaction and engagement events first, then a guest
     * check where needed, then userHasAccess, which either lets the action run or opens an unlock
     * popup and stops it. Shared state lives in the AppSession singleton and in the feed item itself,
     * and requestUnlockCard updates the session user before it notifies the API.
     *
     * The click handlers take the tapped view together with its NewsFeedItem and view holder as
     * arguments, so whoever calls them must pass all three. The long-press handler takes the view and
     * item only.
     */

    /**
     * Returns true when the item may be opened. Otherwise it opens the matching unlock popup and
     * returns false, so callers just return. For example, an item with unlock type 1 starts the
     * coin unlock flow and yields false, while an unlock type not listed in the switch, such as 5,
     * yields true with no popup.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        // With the skip-login constant on, every card is treated as open, and the saved item below
        // is not cleared.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        }
        // This runs before the switch, so the saved item is cleared on every check, whether or not
        // access is then granted.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();
        // Each unlock type opens its own popup and blocks access; other types are open.
        switch (item.getUnlockType()) {
            // Types 2 and 8 get the dialog with no extras; only the user's VIP flag selects its
            // popup type.
            case 2:
            case 8:
                new DialogActivity.Builder(getContext())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
                return false;
            case 1:
                // Coin and user-level unlocks are delegated with the item's access data; the level
                // variant receives the activity rather than the context.
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                return false;
            case 3:
                ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
                return false;
            case 4:
            case 7:
                Bundle bundle = new Bundle();
                // The access data travels under the "access_control_bean" key so the dialog can
                // read the card's access settings.
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                new DialogActivity.Builder(getContext()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();

                return false;
            default:
                return true;
        }
    }

    /**
     * Spends the card's coin access cost and then marks the card unlocked. A progress dialog
     * covers the async balance call. On success the item id is added to the session user's
     * unlocked content and an UnlockContent request is sent with the user id and item id as path
     * ids. On failure the response error is shown and nothing is recorded.
     */
    private void requestUnlockCard(NewsFeedItem item) {
        ((DiscussionActivity) mActivity).showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback may arrive after the fragment is gone; stopping here avoids
                // touching dialogs or views of a dead fragment.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Ids are stored as strings, matching the String.valueOf lookups in onClick.
                    // For example, item 42 is stored as "42", so a later quiz or challenge tap
                    // sees it as unlocked at once.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), item.getId());
                    // The local unlock is recorded before this request goes out, and the request's
                    // own result is not awaited here.
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * v is the tapped view and its id picks the branch. view is handed to in-feed audio playback,
     * and mViewHolder to poll voting and reward unlocks. Type strings are lower-cased before
     * comparison, so a type of "Video" still matches "video".
     */
    public void onClick(View v, final NewsFeedItem newsFeedItem, View view, BaseViewHolder mViewHolder) {
        switch (v.getId()) {
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.tvTitleMerchandise:
            case R.id.tvTitlesocial:
            case R.id.videoLayout:
                // Video cards skip the analytics interaction event; the engagement event below is
                // sent for every type.
                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // The events above are already sent, even when the access check then blocks the
                // tap.
                if (!userHasAccess(newsFeedItem)) return;

                // Audio tracks use their Google Play URL and other types use the content URL.
                String url = newsFeedItem.getType().toLowerCase().equals("audiotrack") ?
                        newsFeedItem.getContent().getGooglePlayUrl() :
                        newsFeedItem.getContent().getUrl();

                // Audio tracks leave here without opening anything.
                if (newsFeedItem.getType().toLowerCase().equals("audiotrack"))
                    return;
                // Within this group, the buy button on a product card opens the URL, in the
                // browser mode the item requests.
                if (v.getId() == R.id.btnBuy && newsFeedItem.getType().toLowerCase().equals("product")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                } else if (v.getId() == R.id.articleLayout && newsFeedItem.getType().toLowerCase().equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, false, false, null);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                }
                break;

            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // Nothing opens when the CTA URL is blank. The fourth argument is the inverse of
                // the item's open-externally-on-Android flag.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getCta_button_url())) {
                    AppUtils.openUrl(getActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(),
                            newsFeedItem.getContent().getCta_button_url(), !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
                }
                break;

            case R.id.btnvote:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                // An option id of -1 means no choice yet. For example, with option 3 chosen the
                // vote is sent; with -1 the user gets a warning instead.
                if (newsFeedItem.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(newsFeedItem, mViewHolder);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }
                break;
            // The blurred GIF only sends events and runs the access check, so on a locked card the
            // tap just opens the unlock popup.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                break;
            case R.id.video_layout:
            case R.id.ivImage:
            case R.id.ivImage_thumb:
                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // VR photos end after the access check with no viewer opened.
                if (newsFeedItem.getContent().isVr_photo()) return;

                // Dispatch goes by the lower-cased type. For example, "MovieExtra" becomes
                // "movieextra" and goes to playVideoMovies, and series-like types go to AppUtils
                // with this fragment as callback.
                if (newsFeedItem.getType().toLowerCase().equals("video")) {
                    playVideo(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("movie")
                        || newsFeedItem.getType().toLowerCase().equals("movieextra")) {
                    playVideoMovies(newsFeedItem);
                } else if (newsFeedItem.getType().toLowerCase().equals("seasonepisode")
                        || newsFeedItem.getType().toLowerCase().equals("episode")
                        || newsFeedItem.getType().toLowerCase().equals("episode")
                        || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("series")
                        || newsFeedItem.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeedItem, getActivity(), this);

                } else if (newsFeedItem.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(newsFeedItem);
                } else {
                    // Other types open the full image only when a feed filter exists for the card
                    // type and does not lock photos to content. A missing filter means the tap
                    // does nothing. Child card type 1 shows its card image; other cards show the
                    // large discussion image URL.
                    FeedFilter feedsFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
                    if (feedsFilter != null && !feedsFilter.isLockPhotoToContent()) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnCompleteQuiz:
                // The unlock state is read before the events are sent, and the events are sent
                // whatever that state is.
                boolean isUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // A quiz already unlocked and without an instant reward counts as completed, so
                // the user is warned instead.
                if (isUnlocked && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.btnReward:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                // Guests are stopped with a warning before the access check, so they never see
                // unlock popups from this button.
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                unlockRewardCard(newsFeedItem, mViewHolder);
                break;
            // This branch sends no analytics or engagement events.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                AppUtils.openPopupAddToPlaylist(getActivity(), newsFeedItem, false, null);
                break;
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(newsFeedItem)) return;
                // Albums take priority over playlists; an item that is neither does nothing.
                if (newsFeedItem.isAudioAlbum())
                    openPlayerForAlbum(newsFeedItem);
                else if (newsFeedItem.isAudioPlaylist())
                    openPlayerForPlaylist(newsFeedItem);
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // The gallery screen is themed from the item's header title and colors; the
                // content id is set on the theme afterwards.
                GalleryDetailTheme theme = new GalleryDetailTheme(
                        newsFeedItem.getContent().getGallery_header_title(),
                        newsFeedItem.getContent().getBackground_color(),
                        newsFeedItem.getContent().getText_color(),
                        newsFeedItem.getContent().getHeader_background_color(),
                        newsFeedItem.getContent().getGrid_button_pressed_color(),
                        newsFeedItem.getContent().getHeader_text_color(),
                        newsFeedItem.getContent().getList_seperator_color(),
                        newsFeedItem.getContent().getMessage_bubble_color(),
                        newsFeedItem.getContent().getMessage_text_color()
                );
                theme.set_id(newsFeedItem.getContent().getId());
                Intent detailIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                // The theme travels as a bundle under the "GALLERY_THEME" key.
                detailIntent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(detailIntent);
                break;

            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!userHasAccess(newsFeedItem)) return;
                // With the advanced audio player enabled, albums and playlists get their own
                // players and single items open the advanced player from the item's bundle.
                // Otherwise playback stays in the feed, using the tapped view.
                if (Constants.IS_AAP_ENABLED) {
                    if (newsFeedItem.isAudioAlbum())
                        openPlayerForAlbum(newsFeedItem);
                    else if (newsFeedItem.isAudioPlaylist())
                        openPlayerForPlaylist(newsFeedItem);
                    else
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeedItem.toBundle());
                } else {
                    playFeedAudio(newsFeedItem, view);
                }
                break;
            case R.id.btn_download:
                if (userHasAccess(newsFeedItem)) {
                    downloadSong(newsFeedItem);
                    // The button text is updated right after the download starts, and only for
                    // cards that passed the access check.
                    changeButtonText(newsFeedItem);
                }
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(newsFeedItem)) return;
                boolean quizAlreadyUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                // This is the same completed-quiz rule as the complete button, but here it blocks
                // the quiz screen from opening.
                if (quizAlreadyUnlocked && newsFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                // The whole item is passed as JSON under "extra_quiz_feed_item" for the quiz flow
                // to rebuild.
                intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                startActivity(intent);
                break;
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.btnCallToAction:
            case R.id.articleLayout:
            case R.id.tvCaptionArticle:
            case R.id.tvTitleArticle:
            case R.id.topRightLayout:
            case R.id.cardLayout:
                AppUtils.sendEngagedevent(getActivity(), null, newsFeedItem);

                if (!newsFeedItem.getType().toLowerCase().equals("video")
                        && !newsFeedItem.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);
                }

                // Only challenge cards require a non-guest user in this group; other types go
                // straight to the access check.
                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge"))
                    if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(newsFeedItem)) return;

                // Child card type 1 is handled as a referral card. Only its CTA button opens the
                // referral screen, and any other tap on it ends here.
                if (newsFeedItem.getContent().getChild_card_type() == 1) {
                    if (!(v.getId() == R.id.btnCallToAction)) return;
                    Intent referralIntent = new Intent(getActivity(), ReferralDetailActivity.class);
                    referralIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(referralIntent);
                    return;
                }

                if (newsFeedItem.getType().toLowerCase().equals("clientchallenge")) {
                    // A challenge already unlocked and without an instant reward counts as
                    // completed and shows a warning instead of the detail screen.
                    boolean hasUnlockedContent = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeedItem.getId()));
                    if (hasUnlockedContent && newsFeedItem.getContent().getInstantReward() == null) {
                        String alert_description = getString(R.string.message_challenge_already_completed);

                        // The item's own alert text replaces the default message only when it is
                        // non-null and non-empty.
                        if (newsFeedItem.getContent().getAlert_description() != null && newsFeedItem.getContent().getAlert_description().length() > 0) {
                            alert_description = newsFeedItem.getContent().getAlert_description();
                        }

                        String alert_button_title = null;

                        if (newsFeedItem.getContent().getAlert_button_title() != null && newsFeedItem.getContent().getAlert_button_title().length() > 0) {
                            alert_button_title = newsFeedItem.getContent().getAlert_button_title();
                        }

                        getBaseActivity().showWarningDialog(alert_description);
                        return;
                    }

                    Intent chaallengeIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                    chaallengeIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeedItem));
                    startActivity(chaallengeIntent);
                } else if ((v.getId() == R.id.btnCallToAction || v.getId() == R.id.tvCaptionArticle || v.getId() == R.id.tvTitleArticle)
                        && newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);
                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                    }
                } else if (newsFeedItem.getType().toLowerCase().equals("comic") || newsFeedItem.getType().toLowerCase().equals("article")) {
                    if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), false, false, null);

                    } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && newsFeedItem.getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItem.getType(), "", false, false);
                        }
                        ApplicationPager.openWebView(getBaseActivity(), newsFeedItem.getContent().getInternalContent(), newsFeedItem.getType().toLowerCase(), newsFeedItem.getContent().getIc_title());
                    }

                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // Liking is a toggle keyed on the current user's id in the item's likes.
                if (newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    unlikeNewsFeed(newsFeedItem);
                } else {
                    // The like count and type are updated on the item before the request, so the
                    // card shows the like at once.
                    newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                    newsFeedItem.setLikeType(LikeType.LIKE);
                    requestLike(newsFeedItem);
                }
                break;

            case R.id.ivFavorite:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // The favorite state is read from the item's flag, and the opposite request is
                // sent.
                if (!newsFeedItem.is_favorite()) {
                    requestFavorite(newsFeedItem);
                } else {
                    requestUnFavorite(newsFeedItem);
                }
                break;

            case R.id.ivCardActionMenu:
                // The card menu receives the list view and is anchored to the tapped view.
                getBaseActivity().showCardMenu(newsFeedItem, getmListView(), v);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the like-type popup is shown. It returns false without a context,
     * when improvised likes are off, for views other than the like icon, and after the VIP popup.
     */
    public boolean onLongClick(View view, NewsFeedItem newsFeedItem) {
        if (getContext() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes())
            return false;
        if (view.getId() == R.id.ivLike) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // The VIP gate applies only when the client limits feed comments to VIPs and a non-VIP
            // user is signed in. A null user skips it and goes on to the guest check.
            if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null &&
                    AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
                    && mainUser != null && !mainUser.isObvoMexVip())) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                if (!getBaseActivity().checkGuestUserWithWarning()) return false;
                showLikePopupNewsFeed(view, newsFeedItem);
                return true;
            }
        }
        return false;
    }

    /*
     * Shows a discussion chat whose messages are drawn as feed-item cards, and handles the card
     * actions: showing download state, opening the audio player for a playlist or album, favoriting
     * and unfavoriting, and redeeming reward cards. Favorite changes are applied to the item and the
     * card first, then a background thread calls the server and reverts the flag if the call fails.
     * Reward redemption runs as a chain of dialogs. unlockRewardCard checks the user's coins and shows
     * a confirm dialog, whose redeem button calls requestRedeemReward, which then updates the reward
     * card and the adapter. The helpers read mActivity, btnDownload, downloadProgressBar,
     * newsFeedHolder and mAdapter, so these must be set before they are called.
     */

    /**
     * Shows the "start download" label and hides the bar when the item is idle. While it
     * downloads, it shows the bar with the item's percent and leaves the button text unchanged.
     */
    private void changeButtonText(NewsFeedItem newsFeedItem) {
        if (!newsFeedItem.isDownloading()) {
            btnDownload.setText(mActivity.getString(R.string.text_start_download));
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            // Sets the progress drawable, tinted through AppUtils, before the progress value is
            // applied.
            downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress));
            downloadProgressBar.setProgress(newsFeedItem.getPercent());
        }
    }

    /**
     * Wraps the item's content in a new Playlist and opens the advanced player with it. The player
     * opens only if the content has at least one active audio track; otherwise a one-button dialog
     * is shown.
     */
    private void openPlayerForPlaylist(NewsFeedItem newsFeedItem) {
        if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
            Playlist playlist = new Playlist();
            playlist.setContent(newsFeedItem.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.PLAYLIST));
        }
    }

    /**
     * Does the same as openPlayerForPlaylist, but wraps the content in an Album and uses the album
     * screen type for the empty-case dialog.
     */
    private void openPlayerForAlbum(NewsFeedItem newsFeedItem) {
        if (newsFeedItem.getContent().getActive_audio_tracks_count() > 0) {
            Album album = new Album();
            album.setContent(newsFeedItem.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.ALBUM));
        }
    }

    /**
     * Marks the item as favorite before the server answers. A null item, or a user who has reached
     * the favorite limit, changes nothing.
     */
    private void requestFavorite(final NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        // Stops here when the limit warning has been shown, so the flag and the card stay
        // untouched.
        if (AppUtils.showWarningIfMaxFavoriteReached(getActivity())) {
            return;
        }
        newsFeedItem.setIs_favorite(true);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
        // The network call runs on a plain thread. Any UI work after it is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                Response response;
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // With no access token the request is skipped and the item keeps the favorite
                    // flag set above.
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    response = RestContext.favoriteNewsFeedItemPost(getActivity(), newsFeedItem, token.getAccessToken(), newsFeedItem.getAftyDiscussionId());
                    if (response.isSuccess()) {
                        AppUtils.increaseFavoriteCountOfUser();
                    } else {
                        // Reverts the flag set earlier, then redraws the list on the UI thread so
                        // the card no longer shows as a favorite.
                        newsFeedItem.setIs_favorite(false);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    // Sends the local broadcast only when the response is a FavUnFavResponse, the
                    // fragment is still attached and the item has a discussion id. The broadcast
                    // runs whether the call succeeded or failed.
                    if (response instanceof FavUnFavResponse && getActivity() != null) {
                        if (!TextUtils.isEmpty(newsFeedItem.getAftyDiscussionId())) {
                            Intent intent = new Intent("favorite_action_remove");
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
     * Mirrors requestFavorite. It clears the flag first, redraws the card, then calls the
     * unfavorite endpoint on a background thread, with no limit check.
     */
    private void requestUnFavorite(final NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        newsFeedItem.setIs_favorite(false);
        updateLikeAndCommentsforFeeds(newsFeedHolder, newsFeedItem);
        new Thread(new Runnable() {
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    // The response is cast straight to FavUnFavResponse. A response of another
                    // type throws ClassCastException, which the catch below only logs.
                    FavUnFavResponse response = (FavUnFavResponse) RestContext.unFavoritePost(token.getAccessToken(), newsFeedItem.getAftyDiscussionId());
                    if (response.isSuccess()) {
                        AppUtils.decreaseFavoriteCountOfUser();
                    } else {
                        // On failure the item becomes a favorite again, and the list is redrawn to
                        // match.
                        newsFeedItem.setIs_favorite(true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // Records the discussion id with the value 0 in TempFavoriteItems. This runs
                    // whether or not the server call succeeded.
                    TempFavoriteItems.getInstance().addFavoriteItem(newsFeedItem.getAftyDiscussionId(), 0);
                    // Sends the "favorite_action_add" broadcast with the discussion id, under the
                    // same attached and non-empty-id conditions as in requestFavorite.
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
     * Starts redeeming a reward card. A user who has already unlocked the content and has a prize
     * URL goes straight to that URL. Otherwise a dialog either reports too few coins or asks the
     * user to confirm the redeem.
     */
    private void unlockRewardCard(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
        MainUser user = AppSession.getInstance().getMainUser();

        // The unlocked-content lookup uses the content id turned into a String, for example 42
        // becomes "42".
        boolean hasUnlockedContent = user.hasUnlockedContent(String.valueOf(newsFeedItem.getContent().getId()));

        if (hasUnlockedContent && !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
            AppUtils.openUrl(this.getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);
            return;
        }

        // A non-blank initial message title from the content replaces the default redeem title.
        String title = getString(R.string.title_redeem_reward);
        if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_title())) {
            title = newsFeedItem.getContent().getInitial_message_title();

        }

        // The coin unit name is the lowercased label_coins resource, unless a ObvoMex client is
        // present, in which case the client's own coins name is used.
        String coins_name = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null) {
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // Example: a cost of 500 with a balance of 300 takes this branch. A cost equal to the
        // balance goes to the redeem branch.
        if (newsFeedItem.getContent().getPointCost() > user.getCoinBalance()) {
            boolean bCanPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            // The message depends on whether the client lets users buy coins. The
            // purchase-disabled message takes the coin name twice.
            String message = bCanPurchaseCoins ? getString(R.string.message_redeem_reward_not_enough_coins,
                coins_name) : getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled,
                coins_name, coins_name);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
            if (bCanPurchaseCoins) {
                builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coins_name))
                    .addButton("cancel", getString(R.string.button_cancel))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String key, String buttonId) {
                            // Opens ProfileActivity with the "show_purchase_coin" action. Pressing
                            // cancel does nothing.
                            if (buttonId.equals("buy_coins")) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            } else {
                // When purchasing is off, only an OK button is added, with no listener.
                builder.addButton("ok", getString(R.string.button_ok));
            }
            builder.showDialog(getBaseActivity());
        } else {
            // Formats the cost with the default locale. For example, 1500 shows as "1,500" in an
            // English locale. A non-blank initial description replaces this whole message.
            String message = getString(R.string.message_redeem_reward,
                NumberFormat.getInstance().format(newsFeedItem.getContent().getPointCost()),
                coins_name);
            if (!StringUtils.isBlank(newsFeedItem.getContent().getInitial_message_description())) {
                message = newsFeedItem.getContent().getInitial_message_description();
            }
            String btn_title = getString(R.string.button_redeem);
            if (!StringUtils.isBlank(newsFeedItem.getContent().getRedeem_button_text())) {
                btn_title = newsFeedItem.getContent().getRedeem_button_text();

            }
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
            builder.addButton("redeem", btn_title)
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String buttonId) {
                        // Only the redeem button starts the server request, and it passes along
                        // the view holder so the card can be updated afterwards.
                        if (buttonId.equals("redeem")) {
                            requestRedeemReward(newsFeedItem, mViewHolder);
                        }
                    }
                });
            builder.showDialog(getActivity());
        }
    }

    /**
     * Shows a wait dialog, then sends the redeem request asynchronously. The listener dismisses
     * the dialog and shows either an error, a no-redemptions notice or a success dialog. On
     * success it also updates the card and the adapter.
     */
    private void requestRedeemReward(final NewsFeedItem newsFeedItem, final BaseViewHolder mViewHolder) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsyncForFeed(AppSession.getInstance().getMainUser().getId(), newsFeedItem, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(final SaveRewardResponse response) {
                // The result can arrive after the fragment has gone. In that case nothing runs,
                // including dismissing the progress dialog.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                // Any non-empty error string shows the same "no items left" message, whatever the
                // server sent.
                if (!TextUtils.isEmpty(response.getError())) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.title_error), getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String key, String buttonId) {
                                if (buttonId.equals("ok")) {

                                }
                            }
                        });
                    builder.showDialog(getBaseActivity());
                    return;
                }

                // A feed id of 0 in a response without an error is treated as the user having no
                // redemptions left.
                if (response.getFeed_id() == 0) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.title_congrats), getString(R.string.warning_mx_no_redemptions));
                    builder.addButton("ok", getString(R.string.button_ok))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String key, String buttonId) {
                                if (buttonId.equals("ok")) {

                                }
                            }
                        });
                    builder.showDialog(getBaseActivity());
                    return;

                }

                // The condition is false only when the follow-up URL is blank and a virtual prize
                // URL is set. In every other case the per-user redemption count for this card is
                // saved in prefs.
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) ||
                    (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {

                    ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(newsFeedItem.getContent().getId()));
                }
                // Lowers the card's available quantity on the client by one, so the remaining
                // count below already reflects this redemption.
                newsFeedItem.getContent().decreaseQuantity_availableByOne();
                String title = getString(R.string.title_congrats);
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_title())) {
                    title = newsFeedItem.getContent().getFollow_up_message_title();
                }
                String message = getContext().getString(R.string.text_redeem_info);
                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_message_description())) {
                    message = newsFeedItem.getContent().getFollow_up_message_description();
                }
                String redeem_msg = getString(R.string.button_view_reward);

                if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_button_label())) {
                    redeem_msg = newsFeedItem.getContent().getFollow_up_ext_button_label();
                }

                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                // A "redeem" button is added when either the follow-up URL or the virtual prize
                // URL is set. When both are blank, only an OK button is shown.
                if (!(StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                    builder.addButton("redeem", redeem_msg);
                    builder.addButton("cancel", getString(R.string.button_ok));
                } else {
                    builder.addButton("cancel", getString(R.string.button_ok));
                }
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String buttonId) {
                        // The follow-up URL takes priority over the virtual prize URL. Each opens
                        // with the content's restricted-browser setting.
                        if (buttonId.equals("redeem")) {
                            if (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url())) {
                                AppUtils.openUrl(getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                                    newsFeedItem.getContent().getFollow_up_ext_url(), false, false, null);

                            } else if (!StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl())) {
                                AppUtils.openUrl(getBaseActivity(), (newsFeedItem.getContent().isUse_restricted_internal_browser()),
                                    newsFeedItem.getContent().getVirtualPrizeUrl(), false, false, null);

                            }
                        }
                    }
                });
                builder.showDialog(getActivity());
                // Only reward card holders are updated here. Other holder types just get the
                // adapter refresh below.
                if (mViewHolder instanceof RewardViewHolder) {
                    RewardViewHolder mRewardViewHolder = (RewardViewHolder) mViewHolder;
                    // This reduces to "follow-up URL blank and prize URL set". Example: with no
                    // follow-up URL and a prize URL, the coin icon and label are hidden and the
                    // button reads "view reward". With a follow-up URL set, the button shows the
                    // cost again.
                    if (StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(newsFeedItem.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(newsFeedItem.getContent().getVirtualPrizeUrl()))) {
                        mRewardViewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                        mRewardViewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
                        mRewardViewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
                    } else {
                        mRewardViewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                        mRewardViewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                        mRewardViewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost()));
                    }
                    if (newsFeedItem.getContent().display_quantity_available()) {
                        mRewardViewHolder.availableredumptions.setVisibility(View.VISIBLE);
                        // Formats the decreased quantity with grouping in the default locale. For
                        // example, 1234 shows as "1,234" in an English locale.
                        mRewardViewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", newsFeedItem.getContent().getQuantity_available())));
                    } else {
                        mRewardViewHolder.availableredumptions.setVisibility(View.GONE);
                    }
                }
                // Runs on every success path, whatever type of holder was passed in.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /*
     * Drives a discussion chat screen whose cards cover polls, videos, social items, likes, coin
     * rewards and an in-app purchase dialog. A poll vote runs as a chain: the vote request merges the
     * returned percentages into the feed item, a feed-completion request then updates the user's
     * attempts, and only after that is the row redrawn as a results view. Video opening is debounced
     * by a flag that a Handler clears one second later. Coin rewards pass through daily counters and a
     * video time gap kept in SharedPref before CoinManager is called. getView reuses row views through
     * a tag-stored holder that is also kept in a shared field.
     */

    /**
     * Precondition: the item's content already carries the chosen option id, and a main user is in
     * the session. The progress dialog shown here is dismissed after the vote reply and again
     * after the completion reply.
     */
    private void requestPollsVote(final NewsFeedItem feeditem,
                                  final BaseViewHolder oldViewHolder) {
        // Captured once as a final local so both nested callbacks and the stored preference use
        // the same option id, even if the content changes meanwhile.
        final long pollId = feeditem.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(
                pollId,
                AppSession.getInstance().getMainUser().getId(),
                feeditem,
                new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response response) {
                        // The reply can arrive after the fragment is gone, so it stops here before
                        // touching dialogs or views.
                        if (!isAlive()) {
                            return;
                        }
                        dismissProgressDialog();

                        // On failure the feed-completion step is skipped, so the vote is neither
                        // stored in prefs nor shown as results.
                        if (!response.isSuccess()) {
                            getBaseActivity().showResponseError(response);
                            return;
                        }

                        // A successful vote reply is cast to PollsOption, which carries the fresh
                        // percentage for each option.
                        final PollsOption pollsOption = (PollsOption)response;
                        // Percentages are merged by option id, not by position, because the
                        // reply's option order need not match the local list. Example: reply
                        // {101:60, 102:40} and local options 101, 102, 103 give 101 = 60 and 102 =
                        // 40, while 103 keeps its old value.
                        Map<Long,Integer> newPollCountsMap = new HashMap();
                        for(int j = 0; j< pollsOption.getOptions().size(); j++) {
                            newPollCountsMap.put(pollsOption.getOptions().get(j).get_id(), pollsOption.getOptions().get(j).getPercentage());
                        }
                        for(int j = 0; j< feeditem.getContent().getOptions().size(); j++) {
                            // Local options with no id in the reply are left unchanged instead of
                            // being set to zero.
                            if(newPollCountsMap.containsKey(feeditem.getContent().getOptions().get(j).get_id())) {
                                feeditem.getContent().getOptions().get(j).setPercentage(newPollCountsMap.get(feeditem.getContent().getOptions().get(j).get_id()));
                            }
                        }
                        // The session user is read before the second request, and only its
                        // attempts field is changed and saved back.
                        final MainUser user = AppSession.getInstance().getMainUser();
                        // Runs only after the vote succeeded, so attempts and the stored choice
                        // follow a recorded vote.
                        RestContext.feedCompletionAsync(feeditem.getId(),
                                feeditem.getType(), new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(Response response) {

                                        // A completion failure leaves the merged percentages in
                                        // the item but does not redraw the row as results.
                                        if (!response.isSuccess()) {
                                            dismissProgressDialog();
                                            showResponseError(response);
                                            return;
                                        }
                                        FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                        user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                        AppSession.getInstance().setMainUser(user);
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                                                .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                                                        feeditem.getContent().getTitle(),
                                                        GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                        // Keyed by current user id and feed id, so the same poll
                                        // can hold a different stored choice for each user on the
                                        // device.
                                        ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(
                                                AppDelegate.getUserManager().getUser().getId(), feeditem.getId(), pollId);
                                        dismissProgressDialog();
                                        // Only a PollsViewHolder is redrawn; any other holder type
                                        // gets no view changes and no adapter refresh.
                                        if(oldViewHolder instanceof  PollsViewHolder) {
                                            PollsViewHolder newHolder = (PollsViewHolder)oldViewHolder;
                                            // The title gets the result label prefix and the
                                            // reward line shows total points plus the client's
                                            // coin name in upper case.
                                            newHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + feeditem.getContent().getTitle());
                                            newHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(feeditem.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                            newHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                            newHolder.btnVote.setVisibility(View.GONE);
                                            newHolder.btnVoted.setVisibility(View.VISIBLE);
                                            // When an ad follow-up is allowed the voted button
                                            // invites earning more; otherwise it only marks the
                                            // poll as voted.
                                            if(feeditem.getContent().isAllow_ad_followup()) {
                                                newHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                            }
                                            else {
                                                newHolder.btnVoted.setText(getString(R.string.voted_text));
                                            }
                                            long pollOptionId = pollId;
                                            // Rows beyond the item's option count are hidden.
                                            // Example: three options hide only row index 3; two
                                            // options hide rows 2 and 3.
                                            for(int i = feeditem.getContent().getOptions().size(); i < 4; i++) {
                                                newHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                            }
                                            for(int i = 0; i< feeditem.getContent().getOptions().size(); i++) {
                                                PollsOptionContent eachOption = feeditem.getContent().getOptions().get(i);
                                                PollOptionHolder holder =  newHolder.optionHolderArray[i];
                                                holder.pollOptionView.setVisibility(View.VISIBLE);
                                                holder.pollDescription.setText(eachOption.getDescription());
                                                populatePollImageInfo(eachOption, holder, i);
                                                // The option matching the voted id gets the blue
                                                // progress drawable and every other option gets
                                                // grey, so the user's choice stands out among the
                                                // percentages.
                                                if(pollOptionId == eachOption.get_id()) {   //selected option in prgress bar
                                                    holder.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue  , android.R.id.progress));
                                                }
                                                else {
                                                    holder.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey ));
                                                }
                                                holder.percentageDisplay.setProgress(eachOption.getPercentage());
                                                holder.tvPercentage.setText(eachOption.getPercentage() + "%");
                                                // The tick is made invisible rather than gone, so
                                                // the row keeps its layout while percentage text and
                                                // bar are shown.
                                                holder.ivTickImage.setVisibility(View.INVISIBLE);
                                                holder.tvPercentage.setVisibility(View.VISIBLE);
                                                holder.percentageDisplay.setVisibility(View.VISIBLE);
                                            }
                                            // Holder views were changed directly; this refresh
                                            // makes the adapter rebind using the updated item
                                            // data.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                });
    }
    /**
     * Logged-in users get the watch-video coins before playback; rewardCoins still drops the award
     * if the video time gap since the last video reward is too short.
     */
    private void playVideo(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        // Non-VR videos go to the AppUtils player behind the debounce; VR videos only send a start
        // analytics event here.
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                // Scheduled before the player opens, so the flag is cleared after one second
                // whether or not the player started.
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideo(newsFeedItem, mActivity, this );
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // The event label comes from the item's meta tags looked up with the key "V_" plus the
            // content id, unlike the movie and series paths which send that key itself.
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, newsFeedItem.getMeta_tags().getLableValue("V_"+newsFeedItem.getContent().getId()));

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Same flow as playVideo, but non-VR playback goes through the movies player starting at 0
     * with no extra listener object.
     */
    private void playVideoMovies(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMovies(0,newsFeedItem, mActivity, this , null);
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, "V_"+newsFeedItem.getContent().getId());

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Same flow as playVideo, but non-VR playback opens the "shows" player by content id and
     * title, starting at 0.
     */
    private void playVideoSeries(NewsFeedItem newsFeedItem) {
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),newsFeedItem.getType() ,"",false,false);
        }
        newsFeedItem.getContent().getUrl();
        if(!newsFeedItem.getContent().isVREnabled()) {
            if(!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);

                AppUtils.playVideoForMoviesAndSeries("shows", newsFeedItem.getContent().getId(),0,null, mActivity, this,newsFeedItem.getContent().getTitle() , null);
            }
        }
        // VR support
        else {

            String actionName = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, actionName, "V_"+newsFeedItem.getContent().getId());

            SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            AppDelegate.getInstance().getObvomexClient();
            newsFeedItem.getContent().isEnable_live_streaming();
        }
    }
    /**
     * Chooses by the content action, compared ignoring case, so the action must be non-null;
     * actions other than link, video and photo do nothing.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        // Looked up by card type; a null filter sends link and photo items to the URL branch
        // instead of the image viewer.
        FeedFilter feeditem = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        if(newsFeedItem.getContent().getAction().equalsIgnoreCase("link")) {      // Start web
            if (feeditem != null && !feeditem.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card image; any other value shows the large
                // discussion photo URL.
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            }

        } else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("video")) {        // Play Video
            // A non-blank URL wins over internal content; coins are rewarded in both branches only
            // when coin settings exist, and the action is passed so rewardCoins can apply the
            // video rules to social items.
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl() )) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(  AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(),newsFeedItem.getContent().getAction(),false,false);
                }
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getInternalContent())) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins( AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), newsFeedItem.getContent().getAction(), false, false);
                }
                // Internal content is shown in an in-app web view under the social item type with
                // the content's own title.
                ApplicationPager.openWebView(getBaseActivity(), newsFeedItem.getContent().getInternalContent(), "socialitem", newsFeedItem.getContent().getIc_title());

            }

        } else if(newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")) {        // Play Image
            if (feeditem != null && !feeditem.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(),  false, false, null);
            }
        }
    }

    /**
     * The refresh callback updates the shared newsFeedHolder, not a holder found from the item,
     * then refreshes the whole list.
     */
    private void requestLike(final NewsFeedItem newsFeedItem) {
        getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                updateLikeAndCommentsforFeeds(newsFeedHolder, item);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Convenience overload that passes 0 as the coin reward count.
     */
    private void rewardCoins(double points, String type, String action,boolean isVoucherClaim,boolean shouldShowSuccessSnackBar) {
        rewardCoins(points,0, type, action,isVoucherClaim,shouldShowSuccessSnackBar);
    }

    /**
     * Precondition: type is non-null, since it is lower-cased on every path; action is read only
     * for social items. Guests and a missing user get nothing, and a non-positive throttle check
     * returns before any request.
     */
    private void rewardCoins(double points, int coinreward, String type, String action,boolean isVoucherClaim,boolean shouldShowSuccessSnackBar) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;
        String date = DateUtils.getTodayDate();
        // Product and article rewards are capped per day; every other type goes through the video
        // time-gap rule only.
        if (!type.toLowerCase().equals("product") && !type.toLowerCase().equals("article") ) {
            if (!isVoucherClaim) {
                // Both plain videos and social items whose action is video share one stored
                // timestamp, so one of them within the gap blocks the other as well.
                if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && action.equalsIgnoreCase("video"))) {
                    long currentTime = System.currentTimeMillis();
                    // Returns without saving the time, so a refused attempt does not restart the
                    // gap; the time is stored only when the reward goes ahead.
                    if(!AppUtils.isTimeIsGreatorThanThreeMinute(currentTime, SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                        return;
                    }
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(currentTime);
                }
            }
        }

        else  {
            // Same stored date means the daily counters still apply: a product or article already
            // counted twice today is refused.
            if( SharedPref.getInstance(getActivity()).getCurrentDate()!=null && date.equals(SharedPref.getInstance(getActivity()).getCurrentDate())){
                if((type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
                        || (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) )
                    return;

            }
            else {
                // A new day or no stored date resets both counters to 0 and stores today's date
                // before counting.
                SharedPref.getInstance(getActivity()).setCurrentDate(date);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // Example: first article of a new day resets the counters, then moves the article
            // count from 0 to 1; after the second article it is 2, and a third that day returns
            // above before reaching this point.
            if(type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            }
            else if(type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        }


        // Selects the reward code in order: voucher claims first, then product, article, and
        // video-like items; types that match none send -1.
        int rewardFor = -1;
        if(isVoucherClaim) {
            rewardFor = 5;
        }
        else if(type.toLowerCase().equals("product")){
            rewardFor = 9;
        }
        else if(type.toLowerCase().equals("article")){
            rewardFor = 7;
        }
        else if(!isVoucherClaim && ( type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && action.equalsIgnoreCase("video")) )){
            rewardFor = 6;
        }
        else if(type.toLowerCase().equals("product")){
            rewardFor = 8;
        }


        // Runs without waiting; a failure only shows an error message, and the daily counter or
        // video time already saved is not rolled back.
        CoinManager.incrementUserBalanceAsync(points, coinreward,shouldShowSuccessSnackBar, rewardFor,new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {

                // Skips showing any error once the fragment is no longer alive.
                if (!isAlive()) {
                    return;
                }

                if (!response.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });
    }

    /**
     * Builds a full-screen dialog with a transparent window background, so only the layout's own
     * content is visible over the screen.
     */
    public void showInAppPurchasePopup(final NewsFeedItem newsFeedItem) {
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so only width and height change, keeping the
        // gravity set just before.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();
        TextView inappText = (TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout emoji_root_layout = (LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout);
        // The emoji area is tinted with the primary colour from the CMS settings.
        emoji_root_layout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button button_ok = (Button) inAppDialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = newsFeedItem.getSku();
        // Without an SKU the text keeps whatever the layout defines, with no price filled in.
        if(sku!=null){
            inappText.setText(getBaseActivity().getString(R.string.inapp_purchase_title,sku.getPrice()));

        }
        // Both buttons only dismiss the dialog; no purchase is started from this method.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppDialog.dismiss();
            }
        });

        Button button_cancel = (Button) inAppDialog.findViewById(R.id.button_cancel_inapp);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inAppDialog.dismiss();
            }
        });
    }

    /**
     * Standard list row reuse: a new row is inflated and given a holder in its tag, and a recycled
     * row gets its holder back from that tag.
     */
    public final View getView(View convertView,
                              final Group group) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.discuaaion_card_layout, null);
            // Holder is an outer class, so an instance of it is created first to build the inner
            // DiscussionItemHolder.
            discussionItemHolder = new Holder().new DiscussionItemHolder(convertView);
            convertView.setTag(discussionItemHolder);

        } else {
            discussionItemHolder = (Holder.DiscussionItemHolder) convertView.getTag();
        }
        // The like, comment, menu and favourite icons are set again on every bind, so a recycled
        // row does not keep another group's state.
        AppUtils.changeLikeCommentShareOnCondition(discussionItemHolder.ivLike,
                discussionItemHolder.ivComment, discussionItemHolder.ivCardActionMenu,discussionItemHolder.ivFavorite);
     // The shared holder field is reassigned before this call, so any code reading
     // discussionItemHolder during it sees this row's holder.
     setGroupDiscussionData(group);
        return convertView;
    }

    /*
     * Binds one discussion post (a Group) onto a reusable card view holder inside a chat-style
     * fragment. Promotional groups skip the author, text, media, like and badge binding, while every
     * group gets the pinned, trending, verification, tag and lock states. The title text feeds three
     * paths: async language detection for a translate option, mention and hashtag linking, and URL
     * extraction that picks either a link preview or an image grid of up to three thumbnails. Most
     * taps are funnelled into one shared onClick(view, group) handler, and the long-press on like
     * mutates the group's like counters locally before calling likeGroup.
     *
     * Chat fragment that also shows the discussion post itself as a card above the messages, and acts
     * as listener for audio playback, back presses, downloads, dialogs and popups.
     */

	/**
	 * Binds a group discussion item to its card views: text, images, likes, comments,
	 * user badges and trending or locked states.
	 */
	final void setGroupDiscussionData(final Group group) {

		// Promotions skip everything up to the pinned check, so their holder keeps whatever
		// author, text and media state was bound before.
		if (!group.isPromotion()) {
			AppSession.getInstance().getMainUser();

			discussionItemHolder.tvUserName.setText(group.getCreatedBy().getDisplayName());
			ImageHelper.displayAvatarImage(group.getCreatedBy().getThumbImgUrl(), discussionItemHolder.ivUserPicture);
			String discussionTitle = group.getName();
			// Translate control starts hidden and is only revealed through
			// setTranslateTextVisibility once a supported language is known.
			discussionItemHolder.flTranslate.setVisibility(View.GONE);
			if (StringUtils.isBlank(discussionTitle)) {

				discussionItemHolder.tvDiscussionTitle.setVisibility(View.GONE);
			} else {
				String discTitle = discussionTitle;
				// The encoded form is used only as input to language detection; the title shown to
				// the user further down is still the raw discussionTitle.
				if (discussionTitle.contains("@") && discussionTitle.contains("{") && discussionTitle.contains("}")) {
					discTitle = AppUtils.converToEncodeString(discussionTitle);
				}
				// Captured in a local so the async language callback refers to the holder as it
				// was at bind time.
				Holder.DiscussionItemHolder titleHolder = discussionItemHolder;
				TextView textView=titleHolder.tvTranslateText;
				textView.setVisibility(View.GONE);
				textView.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
				// With no stored code, ML Kit identifies the language asynchronously; a supported
				// result is written back onto the group, so a later bind of the same group takes
				// the else-if branch and skips detection.
				if (TextUtils.isEmpty(group.getLanguageCode())) {

					LanguageIdentification.getClient().identifyLanguage(discTitle)
							.addOnSuccessListener(
									languageCode -> {
										if (AppUtils.isTranslatorForLanguage(languageCode)) {
											group.setLanguageCode(languageCode);
											setTranslateTextVisibility(titleHolder,group);
										}

									});
				} else if (AppUtils.isTranslatorForLanguage(group.getLanguageCode())) {
					setTranslateTextVisibility(titleHolder,group);
				}


				discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
				discussionItemHolder.tvDiscussionTitle.setOnMentionNameClickListener(new ClickableSpanListener() {
					@Override
					public void onMentionNameClicked(String name) {
						if (getContext()==null)
							return;
						// Profile access can be gated: a non-VIP viewer gets the subscription
						// popup (new or old style, per AppUtils) instead of the tapped user's
						// profile.
						if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
							new DialogActivity.Builder(getContext())
									.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
									.dimBackground(true)
									.enableCloseButton(true)
									.show();
						} else {
							ApplicationPager.openUserProfile(getContext(), name);
						}
					}
				});
				// MakeMoji rendering, when enabled, replaces plain setText so emoji markup in the
				// title displays.
				if (MakeMojiProxy.isEnabled()) {
					MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(discussionTitle), discussionItemHolder.tvDiscussionTitle);
				} else {
					discussionItemHolder.tvDiscussionTitle.setText(discussionTitle);
				}
				discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
				discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
				discussionItemHolder.tvDiscussionTitle.setMentionTagEnabled(true);
				discussionItemHolder.tvDiscussionTitle.setHashTagEnabled(true);
			}

			// The edited marker depends only on whether a last-update time exists, not on its
			// value.
			if(group.getLastUpdateTime()!=null)
				discussionItemHolder.ivEdited.setVisibility(View.VISIBLE);
			else
				discussionItemHolder.ivEdited.setVisibility(View.GONE);

			java.util.List<String> list = AppUtils.extractUrls(discussionTitle);

			// A link preview is used only when the text contains a URL and the post has no photo
			// or video; the URL chosen is the last one found, despite the variable name.
			if (list.size() > 0 && !group.hasPhoto() && !group.hasVideo()) {
				String firstLink = list.get(list.size() - 1);
				if (discussionItemHolder.lay_web_link_preview != null) {
					// Preview data is taken in priority order: data already on the group, then the
					// shared cache keyed by URL, and only otherwise a fresh preview load.
					if (group.hasLinkPreviewData()) {
						discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), discussionTitle);
					} else if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(firstLink)) {
						discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(LinkPreviewDataCache.getInstance().getLinkPreviewData(firstLink), discussionTitle);
					} else {
						discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
						discussionItemHolder.lay_web_link_preview.initializeWebLinkPreview(list.get(list.size() - 1), 0, discussionTitle, null);
					}
				}
			} else {
				if (discussionItemHolder.lay_web_link_preview != null)
					discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(null, discussionTitle);
				// Media path: all three image slots and the second-row container are hidden first,
				// so only slots filled below become visible.
				discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
				discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
				discussionItemHolder.ll_image_row_container.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage1.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage2.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage3.setVisibility(View.GONE);

				if (group.getUploads().size() > 0) {
					final int row1Width = LinearLayout.LayoutParams.MATCH_PARENT;
					final int row2Width = LinearLayout.LayoutParams.MATCH_PARENT;
					// 230 dp converted to pixels; for example at density 2.0 the row height is 460
					// px.
					final int row1Height = (int) (230 * getActivity().getResources().getDisplayMetrics().density);
					final int row2Height = (int) (230 * getActivity().getResources().getDisplayMetrics().density);

					final float row1Weighted1 = 1;
					final float row2Weighted1 = 0.7f;
					final float row2Weighted2 = 0.3f;
					// Three or more uploads: the first image takes weight 0.3 and the second-row
					// container 0.7, and inside that container image 2 and the count overlay split
					// the height equally (height 0, weight 1 each).
					if (group.getUploads().size() > 2) {
						discussionItemHolder.ll_image_row_container.setVisibility(View.VISIBLE);
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row2Weighted2));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, row2Weighted1));
						discussionItemHolder.ivDiscussionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
						discussionItemHolder.fl_image_count_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
					} else if (group.getUploads().size() == 2) {
						discussionItemHolder.ll_image_row_container.setVisibility(View.VISIBLE);
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row1Weighted1));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, row1Weighted1));
						discussionItemHolder.ivDiscussionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
						discussionItemHolder.fl_image_count_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
					} else {
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row1Weighted1));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, 0));
					}

					List<IconImageWidget> views = new ArrayList<>();
					views.add(discussionItemHolder.ivDiscussionImage1);
					views.add(discussionItemHolder.ivDiscussionImage2);
					views.add(discussionItemHolder.ivDiscussionImage3);
					// Uploads map onto the three slots in order; with one or two uploads the loop
					// ends before the last slot, and with more than three the break at the last
					// slot keeps views.get(i) in range.
					for (int i = 0; i < group.getUploads().size(); i++) {
						Uploads uploadsObj = group.getUploads().get(i);
						IconImageWidget imgView = views.get(i);
						imgView.setVisibility(View.VISIBLE);
						imgView.setImage(uploadsObj.getImg_url());

						// Video uploads are flagged by the literal string "true" and get a play
						// icon over the thumbnail.
						if(uploadsObj.getVideo_thumbnail().equals("true"))
							imgView.showIcon();
						else imgView.hideIcon();

						if (i == views.size() - 1) {
							discussionItemHolder.fl_image_count_container.setVisibility(View.VISIBLE);
							// The third slot carries the overflow count, and the number shown
							// includes that slot itself: 5 uploads give imagesLeft = 5 - 3 = 2 and
							// display 3; exactly 3 uploads give 0 and hide the overlay.
							int imagesLeft = group.getUploads().size() - views.size();
							if (imagesLeft != 0) {
								discussionItemHolder.tvImageCountOverlay.setVisibility(View.VISIBLE);
								discussionItemHolder.tvImageCountOverlay.setText(getActivity().getString(R.string.images_count_more, String.valueOf(imagesLeft + 1)));
							} else {
								discussionItemHolder.tvImageCountOverlay.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
			}

			discussionItemHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));

			// Like and comment counts and icons are filled by the shared helper before the
			// listeners that change them are attached.
			updateLikeAndCommentsforGroup(discussionItemHolder, group);
			discussionItemHolder.ivComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			// Like, favorite, avatar, name, attachment, more-options and card-menu taps all go to
			// one handler that receives the tapped view and the group.
			discussionItemHolder.ivLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			Holder.DiscussionItemHolder finalDiscussionItemHolder = discussionItemHolder;
			finalDiscussionItemHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press so no normal click follows; returning
					// false (reaction likes off, or no context) lets the press fall through.
					if (getContext() == null) return false;
					if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
						if (!getBaseActivity().checkGuestUserWithWarning()) {
							return true;
						}
						//Check if Current user own group.
						if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
							return true;
						}
							AppUtils.showLikePopup(getActivity(), view, new OnEmojiLikeSelectedListener() {
								@Override
								public void onLikeSelected(LikeType likeType) {
									// The icon changes to the chosen reaction before the duplicate
									// check, so picking the same reaction again leaves the counts
									// and the server call untouched.
									finalDiscussionItemHolder.ivLike.clearColorFilter();
									finalDiscussionItemHolder.ivLike.setImageResource(likeType.getIconRes());
									boolean wasPreviouslyLiked = group.isLikedBy();
									LikeType previousLikeType = group.getLikeType();
									if (wasPreviouslyLiked) {
										if (previousLikeType == likeType) {
											return;
										}
									}
									// Switching reaction moves one count between types without
									// touching the total, while a first like raises the total; for
									// example, liked with type A and now choosing B gives A -1, B
									// +1, total unchanged.
									if (wasPreviouslyLiked) {
										group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
									}else {
										group.increaseLikeCount();
									}
									group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
									group.setLikeType(likeType);
									// The previous liked state and type are passed so likeGroup
									// knows whether this was a new like or a change of reaction.
									likeGroup(group, wasPreviouslyLiked, previousLikeType);

								}
							});
						return true;
					}
					return false;
				}
			});
			discussionItemHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			discussionItemHolder.ivDiscussionImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each thumbnail records its index on the group, then triggers the attachment
					// container's click, so the shared handler opens the viewer at that position.
					group.setSelectedImagePosition(0);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.ivDiscussionImage2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					group.setSelectedImagePosition(1);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.ivDiscussionImage3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					group.setSelectedImagePosition(2);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.rl_attachment_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			discussionItemHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			discussionItemHolder.tvCommentsText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			discussionItemHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			boolean isThisMyMessage;

			// The level is lowercased before the tier comparison below, so the match ignores case.
			String level = group.getCreatedBy().getLevel().toLowerCase();
			String createLevel = AppUtils.getSupporterLevelDisplay(level,group.getCreatedBy().getDisplayLevel());
			String isVip = "";
			if (group.getCreatedBy().isObvoMexVip()) {
				// VIP label is the client's subscription program name, falling back to "VIP" when
				// that name is blank.
				isVip = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
				if (StringUtils.isBlank(isVip)) {
					isVip = group.getCreatedBy().isObvoMexVip() ? "VIP" : "";
				}
			}

			// Only the four tier levels get the VIP prefix; for example, program name "Club" with
			// tier display "Gold" gives "Club - Gold".
			if (level.equals("platinum") ||
					level.equals("gold") ||
					level.equals("silver") ||
					level.equals("bronze")) {
				if (StringUtils.isBlank(createLevel)) {
					createLevel = isVip;
				} else {
					createLevel = isVip + " - " + createLevel;
				}
			}

			// Runs when a tier level got an empty VIP prefix, and drops the label's first two
			// characters, the start of the " - " separator left by that prefix.
			if (!StringUtils.isBlank(createLevel) && createLevel.startsWith(" - ")) {
				createLevel = createLevel.substring(2);
			}
			// The creator counts as verified when the field reads "true" or "1", ignoring case.
			boolean isUserVerified = group.getCreatedBy() != null && !TextUtils.isEmpty(group.getCreatedBy().getVerified()) && (group.getCreatedBy().getVerified().equalsIgnoreCase("true")
					|| group.getCreatedBy().getVerified().equalsIgnoreCase("1"));
			// Guests see the options menu only on posts by unverified creators; signed-in users
			// also see it on their own posts.
			if (AppSession.getInstance().getMainUser().isGuest()) {
				if (!isUserVerified) {
					discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				} else {
					discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
				}
			} else {
				isThisMyMessage = group.getCreatedBy() != null && group.getCreatedBy().getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername());
				if (isThisMyMessage || !isUserVerified) {
					discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				} else {
					discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
				}
			}
			discussionItemHolder.tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			discussionItemHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

			discussionItemHolder.tvUserLevel.setText(createLevel);

			// Theme styling runs after all text and colours are set for the non-promotion card.
			populateThemeInfo(discussionItemHolder);
		}
			// Pinned and everything below apply to promotions as well, since they sit outside the
			// promotion check.
			if (group.isPinned() != 0){
				AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivPinned);
				discussionItemHolder.ivPinned.setVisibility(View.VISIBLE);
			}else {
				discussionItemHolder.ivPinned.setVisibility(View.GONE);
			}

		//trendingLayout
		AppUtils.changeImageViewTintColor(getContext(),discussionItemHolder.ivTrending_icon);
		// Verified views start hidden on every bind so a previous post's badge does not stay
		// visible on the reused holder.
		discussionItemHolder.ivVerfied.setVisibility(View.GONE);
		discussionItemHolder.tvVerified.setVisibility(View.GONE);

		if (group.getCreatedBy() != null && group.getCreatedBy().isObvoMexVip()) {
			discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_small_icon(), discussionItemHolder.iVipIcon);
		} else {
			discussionItemHolder.iVipIcon.setVisibility(View.GONE);
		}



		// True when the creator exists and is verified, tagged or validated; the text label is
		// shown only for verified or tagged creators, while the icon shows for all three.
		if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) || (group.getCreatedBy() != null && group.getCreatedBy().isValidatedUser())) {

			if (group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) {
				discussionItemHolder.tvVerified.setText(group.getCreatedBy().getVerified_user_label(getActivity()));
				discussionItemHolder.tvVerified.setVisibility(View.VISIBLE);
			}
			AppUtils.setVerifiedDrawable(getContext(),group.getCreatedBy().getVerified_user_icon(),discussionItemHolder.ivVerfied);
			discussionItemHolder.ivVerfied.setVisibility(View.VISIBLE);

			// A VIP, validated but not verified creator keeps the level text and VIP icon; any
			// other badged creator loses both, and the verified icon is tinted with the primary
			// colour.
			if (group.getCreatedBy().isObvoMexVip() && group.getCreatedBy().isValidatedUser() && !group.getCreatedBy().isVarifieduser()) {
				discussionItemHolder.tvUserLevel.setVisibility(View.VISIBLE);
				discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
			}else {
				discussionItemHolder.tvUserLevel.setVisibility(View.GONE);
				discussionItemHolder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
				discussionItemHolder.iVipIcon.setVisibility(View.GONE);
			}
		}
		if (group.isTrending()) {
			discussionItemHolder.trendingLayout.setVisibility(View.VISIBLE);
		}
		else
			discussionItemHolder.trendingLayout.setVisibility(View.GONE);

		// Tags are drawn only outside the course mode and when groups are active.
		if(!PrefManager.INSTANCE.isMyCourse() && AppUtils.isGroupActive()){
			setGroupTags(discussionItemHolder.tagView,group);
		}

		GuestUser creator = group.getCreatedBy();
		//Show the lock when the creator is another user whose navigation feed topic is locked
		if (creator != null &&
				!creator.getId().equals(AppSession.getInstance().getMainUser().getId()) &&
				creator.isNavigateToFeedTopic() &&
				creator.getNavigationFeedTopicId() != 0 &&
				AppSession.getInstance().getFeaturedFeedByID(creator.getNavigationFeedTopicId()) != null &&
				AppSession.getInstance().getFeaturedFeedByID(creator.getNavigationFeedTopicId()).getUnlockType() != 0){
			discussionItemHolder.flLocked.setVisibility(View.VISIBLE);
			AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivLocked);
		}else {
			discussionItemHolder.flLocked.setVisibility(View.GONE);
		}

	}

    /*
     * Renders one forum post card in a discussion chat screen and handles the taps on it. It applies
     * theme colours and tags to the card's views and switches the post text between the original and
     * an on-device ML Kit translation. Taps on the card's controls are routed to favourite, like,
     * profile, more-options and attachment actions. Translation state is kept on the Group itself, and
     * every change is followed by setGroupDiscussionData(group), so the card redraws from that state.
     * Network requests run on plain background threads, and any view work they trigger goes back
     * through runOnUiThread.
     */

    /**
     * Picks one of three states for the translate row from the Group flags. While the model is
     * downloading, only the spinner shows. If the post is already in the system language, the row
     * is hidden. Otherwise the label reads "see original" when translated and "see translation"
     * when not.
     */
    private void setTranslateTextVisibility(Holder.DiscussionItemHolder itemHolder, Group group) {
        if (group.isTranslationModelDownloading()) {
            itemHolder.flTranslate.setVisibility(View.VISIBLE);
            itemHolder.tvTranslateText.setVisibility(View.GONE);
            itemHolder.progressTranslate.setVisibility(View.VISIBLE);
        } else {
            // The comparison ignores case, so a post tagged "EN" on an "en" system hides the row.
            // getLanguageCode() must be non-null here.
            if (group.getLanguageCode().equalsIgnoreCase(ObvoMexAppDelegate.mDefSysLanguage)) {
                itemHolder.flTranslate.setVisibility(View.GONE);
                // The listener is cleared so a recycled row cannot fire a translate action for a
                // post that needs none.
                itemHolder.tvTranslateText.setOnClickListener(null);
            } else {
                itemHolder.flTranslate.setVisibility(View.VISIBLE);
                itemHolder.tvTranslateText.setVisibility(View.VISIBLE);
                itemHolder.progressTranslate.setVisibility(View.GONE);
                if (group.isTranslated())
                    itemHolder.tvTranslateText.setText(getContext().getText(R.string.txt_see_original));
                else
                    itemHolder.tvTranslateText.setText(getContext().getText(R.string.txt_see_translation));
                // There are three outcomes on tap. A translated post reverts to its original text.
                // A post with cached translated text shows it without calling the translator
                // again. Any other post starts a new translation.
                itemHolder.tvTranslateText.setOnClickListener(v -> {
                    if (group.isTranslated()) {
                        group.setTranslated(false);
                        setGroupDiscussionData(group);
                    } else if (!TextUtils.isEmpty(group.getTranslatedText())) {
                        //after translation is done we will only have to show the translated text
                        group.setTranslated(true);
                        setGroupDiscussionData(group);
                    } else {
                        translateGroupTextLanguage(group);
                    }
                });
            }
        }
    }

    /**
     * translate the text of a forum post into the system language
     *
     * @param group forum post
     */
    private void translateGroupTextLanguage(Group group) {
        // fromLanguageTag returns null for a tag the translator does not support, and
        // requireNonNull then throws before any Group flag is changed.
        TranslatorOptions options = new TranslatorOptions.Builder()
                .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                .build();
        Translator translator = Translation.getClient(options);
        // The builder sets no requirements, so the model may download on any network.
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();
        // The downloading flag is set and the card redrawn first, so the spinner shows for the
        // whole model download and translation.
        group.setTranslationModelDownloading(true);
        setGroupDiscussionData(group);
        String name = group.getName();
        // A name containing "@", "{" and "}" is first passed through
        // AppUtils.converToEncodeString; any other name is translated as it is.
        if (group.getName().contains("@") && group.getName().contains("{") && group.getName().contains("}")) {
            name = AppUtils.converToEncodeString(name);
        }
        // The lambda below can only capture an effectively final variable, and name may have been
        // reassigned, so it is copied into finalName.
        String finalName = name;
        // Translation runs only after the model download succeeds; the completion listener then
        // records the result on the Group.
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(
                        unused -> translator.translate(finalName)
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        // On success the text is stored and the post is marked
                                        // translated and available. The card then shows the
                                        // translation with the "see original" label.
                                        if (task.isSuccessful()) {
                                            group.setTranslationAvailable(true);
                                            group.setTranslatedText(task.getResult());
                                            group.setTranslated(true);
                                            group.setTranslationModelDownloading(false);
                                            setGroupDiscussionData(group);
                                        } else {
                                            // Error.
                                            group.setTranslationError("Failed");
                                            group.setTranslated(false);
                                            group.setTranslationAvailable(false);
                                            group.setTranslationModelDownloading(false);
                                            setGroupDiscussionData(group);
                                        }
                                        translator.close();
                                    }
                                })

                )
                .addOnFailureListener(
                        e -> {
                            // A failed model download is logged and clears the flag, and
                            // translate is never called.
                            Log.e("Language download", "Failed");
                            group.setTranslationModelDownloading(false);
                            setGroupDiscussionData(group);
                            translator.close();
                        });
    }

    /**
     * The tag view is hidden when forum_groups is null or empty; otherwise the groups are passed
     * to addTags.
     */
    private void setGroupTags(TagView tvTags, Group group) {
        ArrayList<GroupItem> forumGroups = group.getForum_groups();
        if (forumGroups == null) {
            tvTags.setVisibility(View.GONE);
            return;
        }
        if (forumGroups.size() == 0) {
            tvTags.setVisibility(View.GONE);
            return;
        }
        tvTags.setVisibility(View.VISIBLE);
        tvTags.addTags(forumGroups);
    }

    /**
     * Returns the direct child of rootViewForum with the actions layout id. A NEW_CARD layout
     * looks for actionsLayoutnew and any other layout looks for actionsLayout. Returns null when
     * no direct child matches, because nested views are not searched. rootViewForum must exist and
     * be a LinearLayout, or the cast fails.
     */
    private View setIncludeId(View holder) {
        if (cardLayoutType != null && NewsFeedAdapter.CardLayout.NEW_CARD.equals(cardLayoutType)) {
            LinearLayout linearLayoutRootView = (LinearLayout) holder.findViewById(R.id.rootViewForum);
            for (int i = 0; i < linearLayoutRootView.getChildCount(); i++) {
                if (linearLayoutRootView.getChildAt(i).getId() == R.id.actionsLayoutnew) {
                    return linearLayoutRootView.getChildAt(i);
                }
            }
        } else {
            LinearLayout linearLayoutRootView = (LinearLayout) holder.findViewById(R.id.rootViewForum);
            for (int i = 0; i < linearLayoutRootView.getChildCount(); i++) {
                if (linearLayoutRootView.getChildAt(i).getId() == R.id.actionsLayout) {
                    return linearLayoutRootView.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * apply obvomex theme info on card
     *
     * @param holder reference of views
     */
    private void populateThemeInfo(Holder.DiscussionItemHolder holder) {
        // Link colour, the more-options tint and the translate label colour always use the CMS
        // primary colour, and the theme blocks below may override them.
        holder.tvDiscussionTitle.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvDiscussionTitle.setLinksClickable(true);
        FeaturedFeeds themeInfo = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));


        // With no stored theme, only the primary-colour defaults above are applied.
        if (themeInfo != null) {

            // card background color
            if (!StringUtils.isBlank(themeInfo.getCard_bg_color())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // every non-blank theme colour must be in a form it accepts, such as "#RRGGBB".
                holder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            } else {
                holder.rootView.setBackgroundColor(Color.WHITE);
            }
            // card sub text color
            if (!StringUtils.isBlank(themeInfo.getCard_sub_text_color())) {
                holder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                holder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
            }
            // card text color
            if (!StringUtils.isBlank(themeInfo.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
            }

            // card title color
            if (!StringUtils.isBlank(themeInfo.getCard_title_color())) {
                holder.tvTime.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                // This replaces the primary-colour tint set on ivMoreOptions earlier in the
                // method.
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(themeInfo.getCard_title_color()));
                holder.trendingtext.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvUserName.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvUserLevel.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvVerified.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tvCommentsText.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tvLikeNameCount.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tv_comment_count.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tv_like_count.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));

            } else {
                // Without a title colour, only the user name and level get fallback colours; the
                // other title-coloured views keep their layout colours.
                holder.tvUserName.setTextColor(Color.BLACK);
                holder.tvUserLevel.setTextColor(getThemeColor());
            }
            //card shadow
            if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                holder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
            } else {
                holder.cardShadow.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.default_shadow_color)));
            }
        }

    }

    /**
     * Sends a tap on a card control to its action, chosen by the view's id.
     */
    public void onClick(View v, final Group group) {
        switch (v.getId()) {
            case R.id.ivCardActionMenu:
                // Passes this fragment as the listener, so the card menu reports back through its
                // Popup.DefaultPopupClickListener.
                getBaseActivity().showCardMenu(group, getmListView(), v, this);
                break;
            case R.id.ivFavorite:
                //check for guest user
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                // Picks favourite or unfavourite from the Group's current is_favorite value. The
                // request runs on a background thread because it blocks while fetching the token
                // and sending the request. The Group's own flag is not changed here.
                if (!group.isIs_favorite()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            // Without an access token nothing is sent and the tracker is left
                            // unchanged.
                            if (accessToken == null) {
                                return;
                            }

                            requestFavoriteGroup(accessToken.getAccessToken(), group.getId());
                            // The tracker entry is updated after the request call returns.
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndcomment != null) {
                                    likeAndcomment.isFavorite = true;
                                }
                            }
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            if (accessToken == null) {
                                return;
                            }
                            requestUnFavoriteGroup(accessToken.getAccessToken(), group.getId());
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndcomment != null) {
                                    likeAndcomment.isFavorite = false;
                                }
                            }
                        }
                    }).start();


                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // Authors cannot like their own post, and the tap is silently ignored.
                if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                    return;
                }
                if (group.isLikedBy()) {
                    unlikeGroup(group);
                } else {
                    // The like is shown at once by likeGroup, before the server replies. If the
                    // blocking request then fails, removelikeGroup undoes it on the UI thread.
                    likeGroup(group.getId(), group);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the tracker count goes up by one, for example from 4 to
                            // 5, and the liked flags are set. The analytics event is sent, and a
                            // coin is awarded only when the client's coin_earned is non-null.
                            if (requestLikeGroupSync(group).isSuccess()) {
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndcomment != null) {
                                        likeAndcomment.likes = likeAndcomment.likes + 1;
                                        likeAndcomment.isLikedByMainUser = true;
                                        likeAndcomment.hasLiked = 1;
                                    }
                                }
                                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null, null);
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                    CoinManager.awardCoinOnLike(group.getId());
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removelikeGroup(group.getId(), group);
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.ivUserPicture:
            case R.id.tvUserName:
                // Both engagement events are sent before the guest check, so they are recorded
                // even when a guest is stopped next.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);

                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // When the session came from a community group, profile access depends on the
                // author's gender. "male", "female" and "other", in any case, map to their session
                // flags, and any other value leaves isAllowed false. For example, "Female" with
                // getForFemale() false shows the alert and returns.
                if (AppSession.getInstance().getFromCommunityGroup()) {
                    String gender = group.getCreatedBy().getGender();
                    if (!TextUtils.isEmpty(gender)) {
                        boolean isAllowed = false;
                        if (gender.equalsIgnoreCase("male")) {
                            isAllowed = AppSession.getInstance().getForMale();
                        } else if (gender.equalsIgnoreCase("female")) {
                            isAllowed = AppSession.getInstance().getForFemale();
                        } else if (gender.equalsIgnoreCase("other")) {
                            isAllowed = AppSession.getInstance().getForOther();
                        }
                        if (!isAllowed) {
                            showAlert(getString(R.string.profile_not_accesible),
                                    -1, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                            return;
                        }
                    } else if (AppSession.getInstance().getForMale() && AppSession.getInstance().getForFemale() && AppSession.getInstance().getForOther()) {

                    } else {
                        showAlert(getString(R.string.profile_not_accesible),
                                -1, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                        return;
                    }
                }

                // A missing author means no profile is opened.
                if (group.getCreatedBy() != null) {
                    openUserProfile(group.getCreatedBy());
                }
                break;

            case R.id.iv_more_options:
                //check for guest user
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // The guest check is repeated inside showMoreOptionsPopup, where it also controls
                // how the list is trimmed.
                showMoreOptionsPopup(v, group);
                break;
            case R.id.rl_attachment_container:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);

                // The same engagement events are sent before the image viewer opens, but this path
                // has no guest check.
                showImage(group);
                break;
        }
    }

    /**
     * show more options popup
     *
     * @param v     reference of views
     * @param group model reference
     */
    private void showMoreOptionsPopup(View v, Group group) {

        // A fresh list is built on every open, so items removed below do not carry over to the
        // next popup.
        List<PopupItem> popupItems = AppUtils.getCardMenuPopupListForumPost(getContext());
        // Items are removed only when the guest check passes.
        if (getBaseActivity().checkGuestUserWithWarning()) {
            // The author loses Report and Ignore, and anyone else loses Edit and Delete. Items are
            // located by CardOptionsPopUp ordinal.
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            } else {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }

            // A verified author, whose flag reads "true" or "1" in any case, cannot be reported or
            // ignored by anyone.
            if (group.getCreatedBy() != null && !StringUtils.isBlank(group.getCreatedBy().getVerified()) && (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }

        AppUtils.showPopup(getActivity(), getmListView(), v, group, popupItems).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object item, Popup.DefaultPopupClickListener listener) {
                // The clicked position is read as a CardOptionsPopUp ordinal, so the popup must
                // report each item's enum ordinal rather than its index in the trimmed list.
                switch (Constants.CardOptionsPopUp.values()[position]) {
                    case MENU_EDIT:
                        editUserDiscussion(group);
                        break;
                    case MENU_DELETE:
                        deleteUserDiscussion(group);
                        break;
                    case MENU_REPORT:
                        reportGroupRequest(group);
                        break;
                    case MENU_START_IGNORE_USER:
                        showIgnoreUserDialog(group.getCreatedBy());
                        break;
                }
            }
        });
    }


    /**
     * show ignore user dialog
     *
     * @param ignoreUser user to ignore
     */
    private void showIgnoreUserDialog(final GuestUser ignoreUser) {

        // Asks for confirmation and names the user by display name; the ignore request is sent
        // only when the positive button is pressed.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, ignoreUser.getDisplayName()));
        alert.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request starts, and requestIgnoreUser then shows
                // its own progress dialog.
                dialog.dismiss();
                requestIgnoreUser(ignoreUser);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // AlertDialog.getButton returns buttons only after show(), so the buttons are styled
        // afterwards and null-checked.
        AlertDialog dialog = alert.create();
        dialog.show();
        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (posButton != null) {
            posButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            posButton.setAllCaps(false);
        }

        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negButton != null) {
            negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negButton.setAllCaps(false);
        }

    }

    /**
     * api call of user ignore
     *
     * @param ignoreUser user info
     */
    private void requestIgnoreUser(final GuestUser ignoreUser) {
        // The progress dialog is shown on the calling UI thread, and each outcome below dismisses
        // it on the UI thread.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The user's id is the only path id of the IgnoreUser request.
                builder.setPathIds(ignoreUser.getId());
                // On failure nothing local changes; the user only sees a warning that the change
                // did not take effect.
                if (!AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the id is added to the stored ignored list and saved before
                        // the activity finishes. The closing alert is shown after finish() has
                        // been called.
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoreUser.getId());
                        AppDelegate.getUserManager().save();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }

                        // A local "action_ignore" broadcast is sent so that registered receivers
                        // in the app can refresh.
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_ignore"));

                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        // Stored discussion messages from this user are removed, so they are not
                        // shown again from the local data.
                        AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoreUser.getId());
                        dismissProgressDialog();
                        showAlert(getString(R.string.message_user_has_been_ignored));
                    }
                });
            }
        }).start();

    }

    /*
     * Keeps the like, unlike, favorite, delete, edit and gallery actions of a discussion post, a news
     * feed item and a cover photo in step with the backend and with the views that show them. Each
     * like or unlike changes the model, redraws the matching holder and then sends an asynchronous
     * RestContext request; if that request fails, the callback undoes the counts and redraws again.
     * Post counts are drawn by updateLikeAndCommentsforGroup, which also broadcasts the updated group
     * so other screens can refresh. The holder fields, bottomSeperatorLine and mActivity are used
     * there without null checks, so they must be set before any of these methods run.
     */

    /**
     * Asks for confirmation before deleting the post; "yes" is the neutral button, and "no" has no
     * listener, so it only closes the dialog.
     */
    private void deleteUserDiscussion(final Group group) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog appears before the request, and the local
                        // interactions stored for this group id are removed at once, without
                        // waiting for the server's answer.
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(group);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create();

        dialog.show();

        // getButton returns null until the dialog has been shown, so the buttons are restyled only
        // after show().
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL); //Set the colour please.
        if (neutralButton != null) {
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            neutralButton.setAllCaps(false);
        }

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //Set the colour please.
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void editUserDiscussion(Group group) {
        // The group travels as a Bundle under NewDiscussionActivity.GROUP, and the result comes
        // back to onActivityResult with REQUEST_CODE_EDIT.
        Intent launchEditForumPost = new Intent(getActivity(), MultiphotoEditDiscussionActivity.class);
        launchEditForumPost.putExtra(NewDiscussionActivity.GROUP, group.toBundle());

        startActivityForResult(launchEditForumPost, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group group) {
        // A post with no uploads opens nothing; otherwise the whole group is passed to the gallery
        // as a Gson JSON string under the "Group" key.
        if (group.getUploads().size() > 0) {
            Intent intent = new Intent(getActivity(), GalleryPagerView.class);
            intent.putExtra("Group", new Gson().toJson(group));

            startActivity(intent);
        }
    }

    /**
     * Shows the emoji picker for a news feed item and applies the chosen reaction to the item
     * before the server confirms it.
     */
    private void showLikePopupNewsFeed(final View v, final NewsFeedItem item) {
        // A missing or destroyed activity cannot host the popup, so nothing is shown.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType type) {
                // Only an ImageView anchor is handled; the icon is swapped to the chosen type
                // before the same-type check, so reselecting the current reaction still redraws
                // the icon.
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    iv.clearColorFilter();
                    iv.setImageResource(type.getIconRes());

                    // isLiked and previousLikeType are read before the item changes, so the
                    // callback in likeNewsFeed can roll back to the earlier state.
                    boolean[] isLiked = new boolean[]{item.isLikedBy(AppSession.getInstance().getMainUser().getId())};
                    LikeType previousLikeType = item.getLikeType();

                    if(isLiked[0] && previousLikeType == type){
                        return;//do nothing
                    }

                    //set the like details
                    if(isLiked[0]){
                        // Switching reactions moves one count from the old type to the new one, so
                        // the total stays the same: with a total of 5, the old type's count drops
                        // by one, the new type's rises by one and the total is still 5. A first
                        // like instead sets has_liked, raises the total from 5 to 6 and adds one
                        // to the new type.
                        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        item.setHas_liked(1);
                        item.increaseLikeCount();
                    }

                    item.setLikeType(type);
                    item.getLikeFrequency().increaseLikeCount(type.getTypeName());

                    //update to backend
                    likeNewsFeed(item, isLiked[0],previousLikeType);
                }
            }
        });
    }

    /**
     * Sends the group's current like type; on failure it undoes what the caller applied: it
     * restores the previous type's count if the post was already liked, or otherwise lowers the
     * total, and in both cases it removes one from the current type.
     */
    private void likeGroup(final Group group, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(group.getId(), group.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = group.getLikeType();
                    if(isLiked) {
                        group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        group.decreaseLikeCount();
                    }
                    group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                // The post card is redrawn after success as well as after a rollback.
                updateLikeAndCommentsforGroup(discussionItemHolder, group);
            }
        });
    }
    /**
     * Same rollback as likeGroup, applied to a news feed item and keyed by its discussion id; a
     * first like that fails also clears has_liked.
     */
    private void likeNewsFeed(final NewsFeedItem item, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(item.getAftyDiscussionId(), item.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = item.getLikeType();
                    if(isLiked) {
                        item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        item.decreaseLikeCount();
                        item.setHas_liked(0);
                    }
                    item.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                updateLikeAndCommentsforFeeds(newsFeedHolder,item);
            }
        });
    }
    /**
     * Same rollback as likeNewsFeed, applied to the cover photo and redrawn through
     * coverPhotoHolder.
     */
    private void likeCoverPhoto(final CoverPhotoBean coverPhotoBean, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = coverPhotoBean.getLikeType();
                    if(isLiked) {
                        coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        coverPhotoBean.decreaseLikeCount();
                        coverPhotoBean.setHas_liked(0);
                    }
                    coverPhotoBean.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);
            }
        });
    }
    /**
     * Removes the reaction immediately: one is taken from the previous type and one from the
     * total, the type is reset to LIKE and has_liked to 0, and then the view is redrawn.
     */
    private void unlikeCoverPhoto(final CoverPhotoBean coverPhotoBean) {
        final LikeType previousLikeType = coverPhotoBean.getLikeType();

        coverPhotoBean.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        coverPhotoBean.decreaseLikeCount();

        coverPhotoBean.setLikeType(LikeType.LIKE);
        coverPhotoBean.setHas_liked(0);
        setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);

        RestContext.unlikeGroupAsync(coverPhotoBean.getAftyDiscussionId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        // On failure the counts and has_liked are restored; the like type stays
                        // LIKE, so previousLikeType is used only to put its count back.
                        if (!result.isSuccess()) {
                            coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            coverPhotoBean.increaseLikeCount();
                            coverPhotoBean.setHas_liked(1);
                            setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);
                        }
                    }
                }
        );
    }
    /**
     * Unlike for a news feed item, applied at once and reverted with the same steps as
     * unlikeCoverPhoto if the request fails.
     */
    private void unlikeNewsFeed(final NewsFeedItem item) {
        final LikeType previousLikeType = item.getLikeType();

        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        item.decreaseLikeCount();

        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        updateLikeAndCommentsforFeeds(newsFeedHolder,item);

        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        if (!result.isSuccess()) {
                            item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            item.increaseLikeCount();
                            item.setHas_liked(1);
                            updateLikeAndCommentsforFeeds(newsFeedHolder,item);
                        }
                    }
                }
        );
    }
    /**
     * Unlike for the post, tracked with setLikedBy rather than has_liked; on failure the counts
     * are restored, likedBy is set back to true and the card is redrawn.
     */
    private void unlikeGroup(final Group group) {
        final LikeType previousLikeType = group.getLikeType();

        group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        group.decreaseLikeCount();

        group.setLikeType(LikeType.LIKE);
        group.setLikedBy(false);
        updateLikeAndCommentsforGroup(discussionItemHolder, group);

        RestContext.unlikeGroupAsync(group.getId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!response.isSuccess()) {
                            group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            group.increaseLikeCount();
                            group.setLikedBy(true);
                            updateLikeAndCommentsforGroup(discussionItemHolder, group);
                        }
                    }
                }
        );
    }

    /**
     * Sends the liked events to both analytics paths, then raises the total only when groupId
     * matches this group; the card and the list are redrawn in either case.
     */
    private void likeGroup(String groupId, Group group) {
        AppUtils.sendLikedevent(mActivity, group, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
        if (group.getId().equals(groupId))
            group.increaseLikeCount();

        updateLikeAndCommentsforGroup(discussionItemHolder, group);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lowers the total only for a matching id; unlike likeGroup, it sends no events.
     */
    private void removelikeGroup(String groupId, Group group) {
        if (group.getId().equals(groupId))
            group.decreaseLikeCount();

        updateLikeAndCommentsforGroup(discussionItemHolder, group);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Common method to handle the report functionality for groups (posts).
     */
    private void reportGroupRequest(Group group) {
        // Fire and forget: no result is read and nothing on screen changes.
        RestContext.reportGroup(group.getId());
    }

    /**
     * Sends the favorite event even when the ids differ; on a match, both the group and
     * forumPostCard are flagged so the redraw of forumPostCard shows the change.
     */
    private void favoriteGroup(String groupId, Group group) {
        AppUtils.sendFavoriteEvent(getActivity(), group, null);

        if (group.getId().equals(groupId)) {
            group.setIs_favorite(true);
            forumPostCard.setIs_favorite(true);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of favoriteGroup for removal, with no event sent.
     */
    private void removeFavoriteGroup(String groupId, Group group) {
        if (group.getId().equals(groupId)) {
            group.setIs_favorite(false);
            forumPostCard.setIs_favorite(false);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the sync call to the API and returns the response.
     */
    private Response requestLikeGroupSync(Group group) {
        // The group id is the only path id of the LikeGroup request, and the call returns whatever
        // requestSync yields.
        final RequestBuilder.PageBuilder pageBuilder = RequestBuilder.getPageBuilder();
        pageBuilder.setPathIds(group.getId());

        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, pageBuilder.build(), TAG_LIKE_GROUP);
    }

    /**
     * Common method to update the comment and like count in group (post).
     */
    private void updateLikeAndCommentsforGroup(Holder.DiscussionItemHolder holder, Group group) {

        // The holder argument is used only here; everything below writes through
        // discussionItemHolder.
        setLikeDataGroup(holder, group);

        int likeCount = group.getLikes_count();
        int commentCount = group.getMessagesCount();

        // With no comments, the empty-state text is shown and the separator and comment views are
        // hidden; the like branch below may show tvCommentsText again.
        if (commentCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
            discussionItemHolder.tvCommentsText.setVisibility(View.GONE);
            if (discussionItemHolder.tv_comment_count != null)
                discussionItemHolder.tv_comment_count.setVisibility(View.GONE);
        } else {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber((double) commentCount))));
            if (discussionItemHolder.tv_comment_count != null) {
                discussionItemHolder.tv_comment_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_comment_count.setText(StringUtils.formatRelativeNumber((double) commentCount));
            }
        }

        // Likes replace the summary text: with 3 likes and 2 comments it is the likes plural, a
        // space, then the comments plural; with 3 likes and 0 comments only the likes plural. With
        // 0 likes the comment-only text from above stays.
        if (likeCount > 0) {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            if (commentCount > 0) {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount)) + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
            } else {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount))));
            }
            if (discussionItemHolder.tv_like_count != null) {
                discussionItemHolder.tv_like_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_like_count.setText(StringUtils.formatRelativeNumber(likeCount));
            }
        } else if (discussionItemHolder.tv_like_count != null) {
            discussionItemHolder.tv_like_count.setVisibility(View.GONE);
        }


        // The broadcast carries the whole group as a Bundle, and is sent only while the fragment
        // is attached to an activity.
        if(getActivity() != null) {
            Intent likeIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            likeIntent.putExtra("item", group.toBundle());
            getActivity().sendBroadcast(likeIntent);
        }
    }

    /**
     * Broadcasts a feed change carrying only the item id, and only for ad cards while the fragment
     * is attached.
     */
    private void updateAdsLikeCommentCount(NewsFeedItem item) {
        if (getActivity() == null)
            return;
        if (!item.isAdCard())
            return;

        Intent likeIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        likeIntent.putExtra("itemID", item.getId());
        getActivity().sendBroadcast(likeIntent);
    }

    /*
     * Builds the header card for a cover photo in a discussion chat and handles likes and user removal
     * for the discussion under it. getView inflates one of two layouts chosen by cardLayoutView, fills
     * in the caption, image, counts and theme colours, and keeps the holder in coverPhotoHolder so
     * that requestLike and updateTotalComments can later redraw the same views. A like changes the
     * bean and the UI at once, then calls the server on a worker thread and undoes the change if the
     * call fails. Removing a user starts with a confirmation dialog that queues the message and sends
     * a block request; removeBlockedUserMessage then takes the queued message and strips that author's
     * messages from the adapter, initialList and the local store. hideOrShowActionIcon shows the
     * ordering icons only when the shown card has comments and the community settings allow them.
     *
     * Chat fragment over DiscussionMessage items whose header is one of three card sources:
     * newsFeedItem, coverPhotoBean or forumPostCard. The helpers below check them in that order and
     * use the first one that is non-null.
     */

    /**
     * The parameter hides the field of the same name. The setup code uses the parameter, but the
     * click handlers read the field, so the field must hold the same bean by the time the user
     * taps.
     */
    public View getView(final CoverPhotoBean coverPhotoBean) {

        // With no client icon, isHoloIcon keeps its previous value, which starts as false.
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            isHoloIcon = (AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1);
        }

        View v = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_gallery_list_image_new : R.layout.item_gallery_list_image, null);
        AppUtils.setProgressColor(getContext(), v, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        final ViewHolder vh = new ViewHolder(v);
        // Stored both in the field and as the view tag, so that later count and like updates
        // redraw this exact card.
        coverPhotoHolder = vh;
        v.setTag(vh);

        AppUtils.changeLikeCommentShareOnCondition(vh.ivLike, vh.ivComment, vh.ivShare, vh.ivFavorite);

        // The caption and its spacer are shown or hidden together, so a blank caption leaves no
        // gap.
        if (StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
            vh.txtCaption.setVisibility(View.GONE);
            vh.top_margin.setVisibility(View.GONE);
        } else {
            vh.top_margin.setVisibility(View.VISIBLE);
            vh.txtCaption.setVisibility(View.VISIBLE);
            vh.txtCaption.setText(coverPhotoBean.getImage_caption());
            vh.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            vh.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Clears any old bitmap and shows the spinner before the asynchronous load; the listener
        // in displayImage hides the spinner again.
        vh.img.setImageBitmap(null);
        vh.progressBar.setVisibility(View.VISIBLE);
        displayImage(coverPhotoBean, vh);
        // Note the argument order: comment count first, then like count.
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), vh.ivLike,
                vh.tvComment);

        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image sends an interaction event, attaches the current theme to the
                // bean so it travels in the bundle, and opens ImageViewActivity with the large URL
                // as its data.
                AppUtils.sendInteractionEventForCoverPhoto(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);

                DiscussionChatFragmentwithCardUi.this.coverPhotoBean.setTheme(galleryDetailTheme);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setAction("action_photo_gallery");
                intent.setData(Uri.parse(DiscussionChatFragmentwithCardUi.this.coverPhotoBean.getLarge_url()));
                intent.putExtra("Bundle", DiscussionChatFragmentwithCardUi.this.coverPhotoBean.toBundle());
                startActivity(intent);
            }
        });

        vh.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the guest check passes. The icon is switched before requestLike,
                // which returns early for a bean the user already liked, so in that case the icon
                // simply stays in its liked look.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (isHoloIcon) {
                        ((ImageView) v).setImageResource(R.drawable.like_new);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    requestLike(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);
                }
            }
        });
        vh.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        vh.ivShare.setVisibility(View.VISIBLE);

        vh.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().showCardMenu(DiscussionChatFragmentwithCardUi.this.coverPhotoBean, getmListView(), view);
            }
        });


        // Falls back to the default colour unless the theme gives a text colour. Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        int textColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
        if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
            textColor = Color.parseColor(galleryDetailTheme.getText_color());
        }
        vh.txtCaption.setTextColor(textColor);
        vh.tvLikeNameCount.setTextColor(textColor);
        vh.ivComment.setColorFilter(textColor);
        vh.ivShare.setColorFilter(textColor);

        setLikeDataCoverPhoto(vh, coverPhotoBean);

        // The footer colours are applied after the general text colour, so on the new card with a
        // gallery theme the footer text colour overrides the tvLikeNameCount colour set above.
        if (cardLayoutView == CardLayout.NEW_CARD && galleryDetailTheme != null) {

            if (vh.actionsLayout != null && galleryDetailTheme.getFooter_background_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                vh.actionsLayout.setBackgroundColor(Color.parseColor(galleryDetailTheme.getFooter_background_color()));
            }
            if (galleryDetailTheme.getFooter_text_color() != null && !StringUtils.isBlank(galleryDetailTheme.getFooter_text_color())) {
                vh.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                vh.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                vh.tvLikeNameCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
            }
        }

        return v;
    }

    /**
     * Reads the count views from coverPhotoHolder rather than from its parameters. Each count is
     * hidden at zero, but its text is still set, so it is already correct when it is shown again.
     * For example, 3 likes and 0 comments shows the like count "3" and hides the comment count.
     */
    private void setLikeCommentsNewCard(int commentsCount, int likecount, TextView tvComment, ImageView ivLike) {
        if (coverPhotoHolder.tvLikeCount != null) {
            if (likecount == 0) {
                coverPhotoHolder.tvLikeCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvLikeCount.setVisibility(View.VISIBLE);
            }
            coverPhotoHolder.tvLikeCount.setText(String.valueOf(likecount));
        }

        if (coverPhotoHolder.tvCommentCount != null) {
            if (commentsCount == 0) {
                coverPhotoHolder.tvCommentCount.setVisibility(View.GONE);
            } else {
                coverPhotoHolder.tvCommentCount.setVisibility(View.VISIBLE);
            }
            coverPhotoHolder.tvCommentCount.setText(String.valueOf(commentsCount));
        }

        // The new card shows the counts separately, so the combined text is hidden
        if (tvComment != null) {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the combined count text. For 0 comments and 0 likes, the text and the separator are
     * hidden and noItemTextView is shown. For 0 comments and 4 likes, the text is made visible
     * again with the likes string only. For 2 comments and 1 like, it shows the likes plural, a
     * space, then the comments plural.
     */
    private void setLikesAndCommentsForCverPhoto(int comments, int likes, ImageView ivLike, TextView tvComment) {
        if (comments == 0) {
            tvComment.setVisibility(View.GONE);

            if (noItemTextView != null) {
                noItemTextView.setVisibility(View.VISIBLE);
            }
            bottomSeperatorLine.setVisibility(View.GONE);

        } else {
            tvComment.setVisibility(View.VISIBLE);
            // The plural strings go through Html.fromHtml, so any markup in those resources is
            // rendered rather than shown as text.
            tvComment.setText(Html.fromHtml(
                    mActivity.getResources().getQuantityString(R.plurals.comments, comments, comments)));
        }
        if (likes > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (comments > 0) {
                tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likes,
                        likes) + " "
                        + mActivity.getResources().getQuantityString(R.plurals.comments, comments, comments)));
            } else {
                tvComment.setText(Html.fromHtml(
                        mActivity.getResources().getQuantityString(R.plurals.likes, likes, likes)));
            }
        }

        // On the new card the separate counters are filled, and the combined text set above is
        // hidden again.
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setLikeCommentsNewCard(comments, likes, tvComment, ivLike);
        }
    }

    private void displayImage(CoverPhotoBean coverPhotoBean, ViewHolder vh) {
        // Loads the thumbnail, not the large URL. A failed or cancelled load shows the thumb_big
        // placeholder, while a completed load leaves the bitmap set by the loader and only hides
        // the spinner.
        ImageHelper.displayDefaultImageWithListener(coverPhotoBean.getThumbnail_url(), vh.img, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                vh.progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                vh.progressBar.setVisibility(View.GONE);
                vh.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                vh.progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                vh.progressBar.setVisibility(View.GONE);
                vh.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }

    /**
     * Does nothing if the main user already likes the bean. Otherwise the like is applied at once,
     * for example 5 likes becomes 6 with has_liked set to 1, and the card is redrawn and tinted
     * with the theme's pressed colour before the server answers.
     */
    private void requestLike(final CoverPhotoBean coverPhotoBean) {
        if (coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            return;
        }
        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() + 1);
        coverPhotoBean.setHas_liked(1);
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(),
                coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
        if (galleryDetailTheme != null) {
            coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
        }

        // The network call runs off the main thread. Views are touched only through runOnUiThread,
        // because Android allows view changes only on the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!RestContext.likePhotoGalleryItem(coverPhotoBean).isSuccess()) {
                        // Roll back the optimistic like
                        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() - 1);
                        coverPhotoBean.setHas_liked(0);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(),
                                        coverPhotoBean.getLikes_count(), coverPhotoHolder.ivLike,
                                        coverPhotoHolder.tvComment);
                                if (galleryDetailTheme != null) {
                                    // The rollback restores the icon tint to the theme text
                                    // colour.
                                    coverPhotoHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                                }
                            }
                        });
                    } else {

                        // On success, the code sends an analytics event and records the item's new
                        // counts and liked state in the tracker under its id.
                        AppUtils.sendLikeeventForCoverPhoto(coverPhotoBean);

                        LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(),
                                coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(),
                                coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
                        // Coins are awarded only when the client's coin_earned value is non-null.
                        boolean awardCoin = AppSession.getInstance().getObvoMexClient().getCoin_earned() != null;
                        if (awardCoin) {
                            CoinManager.awardCoinOnLike(coverPhotoBean.getAftyDiscussionId());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the request, the tracker or the coin award is logged by
                    // its message and not rethrown.
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        thread.start();
    }

    public String getMessageOrderType() {
        return messageOrderType;
    }

    /**
     * Stops at the first message with a matching id, so at most one entry is removed.
     */
    private void removeDeletedMesssageFromInitialMessageList(DiscussionMessage msg) {
        for (int i = 0; i < initialList.size(); i++) {
            if (initialList.get(i).getId() == msg.getId()) {
                initialList.remove(i);
                break;
            }
        }
    }

    /**
     * Collects the matches first and removes them afterwards, which avoids shifting indices while
     * looping. Messages with no creating user are always kept.
     */
    private void removeDeletedMesssageFromInitialMessageList(String objectID) {
        List<DiscussionMessage> messageToRemoved = new ArrayList<>();
        for (int i = 0; i < initialList.size(); i++) {
            DiscussionMessage msg = initialList.get(i);
            User user = msg.getCreatedByUser();
            if (user != null) {
                if (user.getObjectId().equals(objectID)) {
                    messageToRemoved.add(msg);
                }
            }
        }
        if (messageToRemoved.size() > 0) {
            initialList.removeAll(messageToRemoved);
        }
    }

    /**
     * First sets visibility from the comment count of the first non-null card (news feed item,
     * then cover photo, then forum post). The community voting type may then hide both icons or
     * change the upvote image, and the portfolio flag hides both last. Later steps override
     * earlier ones; for example, a cover photo with 3 comments under type NONE ends with both
     * icons hidden.
     */
    private void hideOrShowActionIcon() {
        if (chron == null || upvote == null) return;
        if (newsFeedItem != null) {
            if (newsFeedItem.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);

            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }

        } else if (coverPhotoBean != null) {
            if (coverPhotoBean.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);

            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (forumPostCard != null) {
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
            // UP_VOTING and LIKE only change the image and keep the visibility chosen above.
            case UP_VOTING:
                upvote.setImageResource(R.drawable.graph);
                break;
            case LIKE:
                upvote.setImageResource(R.drawable.ic_like_circle);
                break;
        }

        if (com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager.INSTANCE.fromPortfolio()) {
            chron.setVisibility(View.GONE);
            upvote.setVisibility(View.GONE);
        }
    }


    public void removeUserFromDiscussion(final String discussionId, final String userId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        // The path ids are given in order: discussion id first, then user id.
        builder.setPathIds(discussionId, userId);
        AppDelegate.getAPIClient().request(RequestType.BlockUserFromDiscussion, builder.build(),
                "remove_user_discussion");
    }

    // Drops every message of the next queued blocked user from the adapter, the initial list and the local store
    private void removeBlockedUserMessage() {
        // Loops over a copy, so removing from the adapter does not change the list being looped
        // over. The polled message supplies the creator id that every item is compared with.
        List<DiscussionMessage> items = new ArrayList<>(mAdapter.getAllItems());
        DiscussionMessage blockedUserMsg = deleteUserMsgQueue.poll();
        for (DiscussionMessage message : items) {
            if (blockedUserMsg.getCreatedById().equals(message.getCreatedById())) {
                mAdapter.remove(message);
            }
        }
        // A copy again, so initialList can be changed while looping.
        List<DiscussionMessage> temp = new ArrayList<>(initialList);
        for (DiscussionMessage message : temp) {
            if (blockedUserMsg.getCreatedById().equals(message.getCreatedById())) {
                initialList.remove(message);
            }
        }

        // The local store returns how many messages it removed, and that number lowers the comment
        // totals.
        int blockedMsgCount = AppDelegate.getDataContext().removeDiscussionMessageByUserId(blockedUserMsg);
        updateTotalComments(blockedMsgCount);

        // Feeds the remaining items back in, refreshes the unapproved layout and notifies the
        // adapter. The icons are recomputed last because the comment count has just changed.
        mAdapter.addOrUpdateItems(mAdapter.getAllItems());
        updateUnapprovedLay();
        mAdapter.notifyDataSetChanged();
        hideOrShowActionIcon();
        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

        showUserRemoveSuccessfullAlert(getString(R.string.remove_user_from_discussion_successfull, blockedUserMsg.getCreatedByUsername()));
    }

    /**
     * OK queues the message before sending the request, so removeBlockedUserMessage can later poll
     * the same message. The group id and creator id are taken from the message.
     */
    private void showRemoveUserFromDiscussionDialog(final DiscussionMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.menu_remove_message_from_discussion_msg));

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteUserMsgQueue.add(msg);
                removeUserFromDiscussion(msg.getGroupId(), msg.getCreatedById());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialg = builder.create();
        dialg.show();
        Button button;
        // Buttons are tinted only after show(), because AlertDialog creates its buttons when it is
        // shown and getButton returns null before then.
        button = dialg.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        button = dialg.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

    }

    /**
     * For a news feed item, the tracker entry (if any) drops by one, the item total drops by
     * blockedMsgCount (for example 10 with 3 removed gives 7), and the cover photo bean's total, if
     * there is one, is lowered the same way, stored in the tracker again and redrawn. For a forum
     * post only the group's counts are changed and redrawn.
     */
    private void updateTotalComments(int blockedMsgCount) {
        if (newsFeedItem != null) {
            NewsFeedItem item = newsFeedItem;

            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likeAndComments != null) {

                likeAndComments.comments--;
            }
            item.decreaseTotalComments(blockedMsgCount);
            updateLikeAndCommentsforFeeds(newsFeedHolder, item);

            if (coverPhotoBean != null) {
                coverPhotoBean.decreaseTotalComments(blockedMsgCount);
                LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(),
                        coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), true,
                        coverPhotoBean.getHas_liked(), coverPhotoBean.isIs_favorite());
                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(),
                        coverPhotoHolder.ivLike, coverPhotoHolder.tvComment);
            }
        } else if (forumPostCard != null) {
            Group item = forumPostCard;

            LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (likeAndComments != null) {

                likeAndComments.comments--;
            }
            item.decreaseTotalComments(blockedMsgCount);
            updateLikeAndCommentsforGroup(discussionItemHolder, item);

        }
    }

    /**
     * One-button confirmation that shows the given text; its button is tinted after show() for the
     * same reason as in the removal dialog.
     */
    private void showUserRemoveSuccessfullAlert(String userMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(userMessage);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialg = builder.create();
        dialg.show();
        Button button;
        button = dialg.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    /*
     * Keeps one audio card on a discussion chat screen in step with two audio sources: the shared app
     * player, through AudioPlayerInterface callbacks, and the inline feed player, through a wrapped
     * FeedAudioPlayer listener. Both paths write the playing, buffering, running and progress flags
     * into the content of currentPlayingSong. They then redraw the play/pause icon, the spinner, the
     * duration label and the round progress ring. Each callback compares ids with newsFeedItem, so
     * only that card reacts to them. getCurrentAAPPlayingSong must run before the shared-player path
     * can match, because it registers the callback and sets currentPlayingSong. The file also runs the
     * ignore-user flow: a confirmation dialog, a blocking API call on a worker thread, then local
     * cleanup and an alert on the UI thread.
     *
     * Every audio callback below acts on currentPlayingSong and touches the card's views only when
     * that item has the same id as newsFeedItem.
     */

    /**
     * Treated as a resume, so the card returns to the pause icon once the progress dialog ends.
     */
    @Override
    public void onDissmissProgress() {
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int i) {
        // Sets the ring's maximum only when the prepared audio belongs to this card; i is scaled
        // by 100, so 180000 gives a max of 1800.
        if(currentPlayingSong!=null&&newsFeedItem!=null) {

            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                songTotalDuration = (i / 100);
                roundProgress.setMax(songTotalDuration);
            }
        }
    }

    @Override
    public void onPlayingNextSong(final int position) {
        try {
            // Finds the new item by position in the original playlist; a bad position or a failed
            // cast lands in the catch below.
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(position);
            // The ring is reset to zero before the id check, so it also restarts when the next
            // item is this card.
            roundProgress.setProgress(0.0);
            if (currentPlayingSong != null && newsFeedItem != null) {
                // The player has moved away from this card, so the icon falls back to play.
                if (!currentPlayingSong.getId().equals(newsFeedItem.getId())) {

                    if(ivAudioPlayerState!=null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // The exception is logged and then dropped, so a failed lookup leaves
            // currentPlayingSong unchanged.
            AndroidLogger.logException(e.getMessage());



        }
    }



    /**
     * Pulls the shared player's current state into the card. It returns early when the flag is
     * off, when there is no player or when there is no current audio.
     */
    public void refreshSong() {
        if (!Constants.IS_AAP_ENABLED) return;
        if (audioPlayerInterface == null) return;
        if (audioPlayerInterface.getCurrentAudio() == null)
            return;

        if (currentPlayingSong != null && newsFeedItem != null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                if (audioPlayerInterface.isPlaying()) {

                    currentPlayingSong.getContent().setPlaying(true);

                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                } else {

                    currentPlayingSong.getContent().setPlaying(false);
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                }
                // Uses the player's paused position, so the ring shows the right point even when
                // nothing is playing.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSongResume() {

        // Same id guard as onSongPause; it sets the playing flag and the pause icon so the row
        // redraws as active.
        if(currentPlayingSong!=null&&newsFeedItem!=null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(true);
                if (ivAudioPlayerState != null)
                    ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSongPause() {
        if(currentPlayingSong!=null&&newsFeedItem!=null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {

                currentPlayingSong.getContent().setPlaying(false);
                if (ivAudioPlayerState != null)
                    ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTimeChange(long l) {
        // Each time tick from the shared player goes through the same id check and scaling as
        // refreshSong.
        seekPositionChange(l);
    }

    /**
     * Scales the position and posts it to the ring on the UI thread, because callbacks may arrive
     * off the main thread.
     */
    private void seekPositionChange(long l) {
        if(currentPlayingSong==null||newsFeedItem==null){
            return;
        }
        if(!currentPlayingSong.getId().equals(newsFeedItem.getId())) {
            return;
        }
        // The maximum is refreshed on every tick from the player's song duration; a duration of
        // 200000 and a position of 50000 give 2000 and 500, a quarter of the ring.
        roundProgress.setMax(audioPlayerInterface.getPlayer().getSongDuration() / 100);

        currentSongDuration = (l / 100);
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundProgress.setProgress(currentSongDuration);

                // Schedules one more redraw of the ring 500 ms later.
                roundProgress.postInvalidateDelayed(500);


                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches this fragment to the shared player and reads which item it is on. It returns when
     * the AAP setting is missing or disabled.
     */
    public void getCurrentAAPPlayingSong(NewsFeedItem newsFeedItem) {
        try {
            if (AppUtils.getAapSetting() == null) {
                return;
            }
            if (!AppUtils.getAapSetting().is_aap_enable()) {

                return;
            }


            audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // Fails into the catch when there is no current audio, leaving currentPlayingSong as
            // it was.
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());




            // Brings the icon and ring up to date at once instead of waiting for the next
            // callback.
            refreshSong();
        } catch (Exception e) {
            // Only exceptions that carry a message are logged; the rest are dropped silently.
            if (e.getMessage() != null)
                AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Builds the event property map. Content Type and Feed Content Name are added only when
     * coverPhotoBean is set, and Shared Via is always added.
     */
    public HashMap<String, Object> getEventProps(String shared_via) {
        HashMap<String, Object> props = new HashMap<>();

        if (coverPhotoBean != null)
        {
            props.put("Content Type", "photogallery");

            String photoCaption = "";
            // A blank caption leaves an empty name; a caption of 1500 characters keeps its first
            // 1024.
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                photoCaption = coverPhotoBean.getImage_caption();
                if (photoCaption.length() > 1024)
                    photoCaption = photoCaption.substring(0, 1024);
            }
            props.put("Feed Content Name", photoCaption);

        }

        props.put("Shared Via", shared_via);

        return props;
    }







    private void requestIgnoreUser(final DiscussionMessage directMessage) {
        // The progress dialog stays up until one of the UI-thread branches below dismisses it.
        showProgressDialog(R.string.dialog_msg_wait);
        // requestSync blocks, so the API call runs on its own thread and every view change is
        // posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ignore user
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                final GuestUser ignoredUser = GuestUser.from(directMessage.getCreatedByUser());
                builder.setPathIds(ignoredUser.getId());
                if (!AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {
                    // On failure no local state is changed; the user only sees a warning.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id is added to the stored user's ignored list and saved before
                            // any view cleanup.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoredUser.getId());
                            AppDelegate.getUserManager().save();

                            if (forumPostCard != null) {
                                // If the card's creator is the ignored user, the hosting activity
                                // closes, unless it is already finishing.
                                if (forumPostCard.getCreatedBy().get_id().equalsIgnoreCase(ignoredUser.get_id())) {
                                    if (getActivity() != null && !getActivity().isFinishing())

                                        getActivity().finish();
                                }
                                // The action_ignore broadcast is sent whenever forumPostCard is
                                // set, whether or not the activity is closing.
                                Intent intent = new Intent("action_ignore");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

                            // The user's messages are removed from the data context, from the
                            // initial message list and from the adapter, so they cannot return
                            // from any of those sources.
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoredUser.getId());
                            removeDeletedMesssageFromInitialMessageList(ignoredUser.getId());

                            mAdapter.removeListObject(ignoredUser.getId());
                            dismissProgressDialog();

                            // When no messages remain, a refresh starts to fill the list again.
                            if(mAdapter.isEmpty()){ startRefreshing();}


                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Shows a one-button dialog with the client name as its title.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.button_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // Buttons are styled only after show(), because AlertDialog creates its buttons then; the
        // null check covers the case where there is none.
        Button btn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
    }

    /**
     * Asks for confirmation before ignoring the author of directMessage; cancel only closes the
     * dialog.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {
        GuestUser user = GuestUser.from(directMessage.getCreatedByUser());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, user.getDisplayName()));
        alertDialogBuilder.setPositiveButton(getString(R.string.menu_ignore_user), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                // The dialog closes before the request starts, so the progress dialog from
                // requestIgnoreUser is the only one on screen.
                arg0.dismiss();
                requestIgnoreUser(directMessage);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        Button btn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        Button nbtn = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        if (nbtn != null) {
            nbtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            nbtn.setAllCaps(false);
        }
    }

    private void playFeedAudio(NewsFeedItem feedItem, View viewContentView) {
        // Starting playback goes through the overload; nothing changes here when it returns false.
        if (playFeedAudio(feedItem)) {
            // The old item's flags are cleared and redrawn before currentPlayingSong moves, so its
            // card stops showing as playing or buffering.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(feedItem.getId())) {// a different song has started playing
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refershChild();
            }

            currentPlayingSong = feedItem;

            // The listener is installed after currentPlayingSong is set, because every listener
            // method reads that field.
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }

    }

    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {

        // Super gets an inner listener that writes each feed-player event into the content of
        // currentPlayingSong and then calls refershChild.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int max) {
                // Marks the item as running, stores the max and sets playing before buffering is
                // cleared; the buffering helper does the redraw.
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(max);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setRunningMediaState(false);
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                refershChild();
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setPlaying(false);
                refershChild();
            }

            @Override
            public void onPlaying() {


                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setPlaying(true);
                refershChild();
            }

            @Override
            public void onTimeChanged(long l) {

                if (currentPlayingSong == null)
                    return;
                // The position is stored first, so refershChild reads the new value when it moves
                // the ring.
                currentPlayingSong.getContent().setProgressTimeChanged(l);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refershChild();
                    }
                });

            }

            @Override
            public void onError(String errorMessage) {
                // Uses the base fragment's three-argument showAlert with an error title,
                // formatting the word audio into the message.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isStart) {
                // The buffering spinner is driven only through the item's isBuffering flag, which
                // the two helpers below set before redrawing.
                if (isStart)
                    showProgressBar();
                else
                    dismissProgressBar();
            }

            private void dismissProgressBar() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setIsBuffering(false);
                refershChild();
            }

            private void showProgressBar() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setIsBuffering(true);
                refershChild();
            }

            @Override
            public void onConnectionError() {

            }
        });
    }

    /**
     * Redraws the card only from currentPlayingSong's content flags. It returns while the fragment
     * is detached and posts the rest to the activity's UI thread.
     */
    private void refershChild() {

        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentPlayingSong == null)
                    return;
                if (!currentPlayingSong.getContent().isPlaying()) {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                } else {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                }
                // While buffering, the spinner replaces the play/pause icon; otherwise the icon is
                // shown and the spinner hidden.
                if (currentPlayingSong.getContent().isBufering()) {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setVisibility(View.GONE);


                    if (audioProgressBar != null)
                        audioProgressBar.setVisibility(View.VISIBLE);


                } else {

                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setVisibility(View.VISIBLE);
                    if (audioProgressBar != null)
                        audioProgressBar.setVisibility(View.GONE);
                }


                // Prefers the player's max divided by 1000 in whole seconds, so 215900 gives 215;
                // when no max is stored it uses the item's own duration.
                int duration = currentPlayingSong.getContent().getProgressMaxTime() > 0 ? (int) (currentPlayingSong.getContent().getProgressMaxTime() / 1000) : currentPlayingSong.getContent().getDuration();

                String songTime = AppUtils.getFormatedDuration(duration);

                // A blank formatted duration hides the label instead of showing empty text.
                if (tvAudioDuration != null)
                    if (!StringUtils.isBlank(songTime)) {
                        tvAudioDuration.setText(songTime);

                        tvAudioDuration.setVisibility(View.VISIBLE);
                    } else {
                        tvAudioDuration.setText("");
                        tvAudioDuration.setVisibility(View.GONE);
                    }


                // The ring moves only while the item is running, and the stored max replaces the
                // ring's max only while that max is exactly 100.
                if (roundProgress != null && currentPlayingSong.getContent().isRunningMediaState()) {
                    if (roundProgress.getMax() == 100)
                        roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
                    roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
                }

                if (Constants.IS_AAP_ENABLED) {
                    // A download bar already visible at 100 is left as it is, and this check
                    // returns before anything else runs.
                    if (downloadProgressBar.getProgress() == 100 && downloadProgressBar.getVisibility() == View.VISIBLE)
                        return;
                    if (currentPlayingSong.isDownloading()) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setProgress(currentPlayingSong.getPercent());
                    } else {
                        // When nothing is downloading, the bar is reset to 0 but its visibility is
                        // left unchanged.
                        downloadProgressBar.setProgress(0);
                    }
                }
            }

        });
    }

    /*
     * Shows a discussion thread for one card (a news-feed item, a gallery cover photo or a forum post
     * group), with the card as the list header and its comments below. Wherever the code picks a card,
     * it checks newsFeedItem, then coverPhotoBean, then forumPostCard, and the first non-null one
     * wins. Audio download callbacks update the item they are given and currentPlayingSong, then
     * redraw through refershChild. Switching the order between chronological and upvoting wipes the
     * cached messages for the group and fetches again. Tapping view-more first expands initialList
     * from the local store and pages with loadMore after that.
     *
     * Built on BaseChatFragment with DiscussionMessage as the item type, and it also acts as the
     * audio, download, back-button, dialog and popup listener for this screen.
     */

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With the flag set, the reference survives when the player is killed, so later download
        // callbacks still update it.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSong = null;
        }
    }


    /**
     * Sends DeleteSelfForum with the group id as its path id, tagged with this instance's delete
     * tag.
     */
    private void deleteGroupRequest(Group group) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(group.getId());
        AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, builder.build(), TAG_GROUP_DELETE_API);


    }


    /**
     * Hides both variants of the older-comments label and their separators; upperSeperatorLine is
     * left unchanged.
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
     * Shows the empty text only if the caller asks for it and commenting is enabled. It does
     * nothing while noItemTextView is unassigned.
     */
    private void changeVisibilityOfNoTextLable(boolean isVisible) {
        if (noItemTextView != null) {
            if (isVisible && isCommentingEnabled) {
                noItemTextView.setVisibility(View.VISIBLE);
            } else {
                noItemTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * In upvoting order, the footer label and its two separators show, matching the bottom-scroll
     * listening that onOrderButtonClicked turns on for that order. In any other order,
     * viewPreviousComments and its bottom separator show and the footer set is hidden.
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
     * Clears the deleted file's flags and token. currentPlayingSong drops to 0% and its button
     * text is refreshed before the list redraws.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem feedItem) {
        feedItem.isExistingFile = false;
        feedItem.audioToken = 0;
        feedItem.setIsDownloading(false);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(0);
            changeButtonText(currentPlayingSong);
        }

        refershChild();

    }

    @Override
    public void onStartDownload() {


        // Without a progress bar the song state is still reset and the list still redraws.
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
        if(currentPlayingSong!=null){

            currentPlayingSong.setIsDownloading(true);
            currentPlayingSong.setPercent(0);

        }

        refershChild();
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem feedItem) {

        if(currentPlayingSong!=null){
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();
    }

    @Override
    public void onDownloadingError(NewsFeedItem feedItem) {
        // A null item ends the call with no state change and no redraw.
        if (feedItem == null) {
            return;
        }
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(0);
            currentPlayingSong.setIsDownloading(false);
        }
        refershChild();
    }

    /**
     * The parent handles the progress first. The same percent then goes to the given item and to
     * the current song; for example, percent 42 makes both show 42 before the redraw.
     */
    @Override
    public void onDownloadProcess(long id, NewsFeedItem feedItem, int percent, long downloadSpeed) {
        super.onDownloadProcess(id, feedItem, percent, downloadSpeed);
        feedItem.setPercent(percent);
        feedItem.setIsDownloading(true);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(percent);
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();


    }

    /**
     * Both the finished item and the current song are set to 100% before the redraw.
     */
    @Override
    public void onDownloadFinished(long id, NewsFeedItem item) {
        super.onDownloadFinished(id, item);
        // Update progress as 100%

        item.setPercent(100);
        item.setIsDownloading(true);
        if(currentPlayingSong!=null){
            currentPlayingSong.setPercent(100);
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }

    /**
     * Shows a wait dialog, hides the labels and resets expansion so the list goes back to a fixed
     * short count. It then tints the chosen order button, wipes the stored messages, adapter and
     * both sync markers, and calls fetchData. Both orders turn transcript mode off; only upvoting
     * makes the scroll listener react to reaching the bottom.
     */
    private void onOrderButtonClicked(String type) {
        showProgressDialog(R.string.dialog_msg_wait);
        makeVisibilityOffForAllMoreLables();
        ispreviousCommentsTextClicked = false;
        this.messageOrderType = type;
        final OverScrollListView view = (OverScrollListView) mListView;
        if (this.initialList != null) {
            this.initialList.clear();
        }
        if (type.equals("chronological")) {
            view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            startScrollListener.setIsListenToBottomScrollOver(false);
            this.chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
        } else {
            view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            startScrollListener.setIsListenToBottomScrollOver(true);
            this.upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
            AppUtils.changeHeaderImageViewTintColor(getContext(), this.chron);

        }
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The flag was set to false a few lines above, so the adapter is always set to a fixed
        // count here.
        if (!ispreviousCommentsTextClicked) {
            this.mAdapter.setFixedCount(true);
        } else {
            this.mAdapter.setFixedCount(false);
        }


        // Stored messages for the group, the adapter contents and both sync markers are all reset
        // before fetchData runs for the new order.
        AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
        this.mAdapter.clear();
        this.mAdapter.setLastSyncMessageDetail();
        lastSyncMessageDate = null;
        fetchData();

    }


    /**
     * On the first tap, lifts the fixed count and rebuilds the list from initialList. On later
     * taps, records the current count in lastPosition and calls loadMore.
     */
    private void onViewMoreCommentClicked(final OverScrollListView view) {
        if (!ispreviousCommentsTextClicked) {
            mAdapter.setFixedCount(false);
            mAdapter.clear();


            // Indexes stored messages by object id. For example, if stored message "a" has a
            // non-empty replies list, the initialList entry "a" takes that list, while entries
            // that are missing from the store or have empty replies keep their own.
            List<DiscussionMessage> allMessages = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
            HashMap<String, DiscussionMessage> currentMessageMap = new HashMap<>();
            for (DiscussionMessage message : allMessages) {
                currentMessageMap.put(message.getObjectId(), message);
            }
            // initialList must be non-null here, since it is iterated without a check.
            for (DiscussionMessage message : initialList) {

                if (currentMessageMap.get(message.getObjectId()) != null && !TextUtils.isEmpty(currentMessageMap.get(message.getObjectId()).getReplies_list())) {
                    message.setReplies_list(currentMessageMap.get(message.getObjectId()).getReplies_list());
                }
            }


            mAdapter.addOrUpdateItems(initialList);
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ispreviousCommentsTextClicked = true;
        } else {

            lastPosition = mAdapter.getCount();
            loadMore();

        }


    }

    /**
     * Takes colors from the news-feed item's theme, falling back to mainFeedAsNewsFeedThemeInfo.
     * If there is no news-feed item, it uses the gallery theme, and failing that the app-wide
     * FeaturedFeeds from SharedPref. Only the text color is checked for emptiness, so the
     * background colors must also be strings that Color.parseColor accepts.
     */
    private void setThemeOfList(OverScrollListView view, View headerView) {
        NewsFeedThemeInfo themeInfo = null;
        if (newsFeedItem != null) {
            themeInfo = newsFeedItem.getThemeInfo();
            if (themeInfo == null) {
                themeInfo = mainFeedAsNewsFeedThemeInfo;
            }


            if (themeInfo != null && !TextUtils.isEmpty(themeInfo.getCard_text_color())) {
                viewPreviousComments.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                footerViewPreviousComments.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                noItemTextView.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
                view.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                // For news items the header takes the page background color, not the card color.
                headerView.setBackgroundColor(Color.parseColor(themeInfo.getBackground_color()));

            }

        } else {
            if (galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())) {


                viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                view.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
                // For gallery themes the header takes the list separator color.
                headerView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));


            } else {
                // This branch also serves forum post cards, since they never set newsFeedItem or a
                // gallery theme.
                FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
                if (featuredFeeds != null) {
                    viewPreviousComments.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));

                    footerViewPreviousComments.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
                    noItemTextView.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
                    view.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
                    mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
                    headerView.setBackgroundColor(Color.parseColor(featuredFeeds.getBackground_color()));
                }
            }
        }


    }


    /**
     * Builds the header card from the first non-null source and turns commenting off when that
     * card has it disabled. It tints the four separator lines with that source's shadow or
     * separator color, and returns null when no source is set.
     */
    private View getCardViewAccordingCardOject() {
        View cardView = null;
        if (newsFeedItem != null) {

            if (!newsFeedItem.isCommentingOn()) {
                disableCommenting();

            }


            cardView = getView(newsFeedItem);
            // Only news items with their own theme tint the separators; the fallback theme used by
            // setThemeOfList is not consulted here.
            if (newsFeedItem.getThemeInfo() != null) {
                String shadowString = newsFeedItem.getThemeInfo().getCard_shadow_color();
                if (!StringUtils.isBlank(shadowString)) {
                    this.upperSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));
                    this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(shadowString));

                }
            }
        } else if (coverPhotoBean != null) {
            if (!coverPhotoBean.isCommentingOn()) {
                disableCommenting();

            }
            cardView = getView(coverPhotoBean);
            if (galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())) {
                this.upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));

            }
        } else if (forumPostCard != null) {
            if (!forumPostCard.isCommentingOn()) {
                disableCommenting();

            }
            cardView = getView(null, forumPostCard);
            FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (featuredFeeds != null && !StringUtils.isBlank(featuredFeeds.getCard_shadow_color())) {
                this.upperSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.bottomSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
                this.footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));

            }
        }

        return cardView;

    }

    /**
     * A full-width line whose height comes from a dimension resource, drawn in the default shadow
     * color; callers may tint it again later.
     */
    private View getSeperatorLine() {
        View seperatorLine = new View(getContext());
        int height = (int) getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
        seperatorLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        seperatorLine.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
        return seperatorLine;
    }

    /**
     * Creates a margined TextView at 16dp in a fixed grey, centered only on request; only NEW_CARD
     * layouts switch it to Roboto-Light.
     */
    private TextView getNoTextViewObject(String text, boolean canAlignCenter) {
        TextView textView = new TextView(getContext());

        int space = (int) getResources().getDimension(R.dimen.core_space);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(space, space, space, space);
        textView.setLayoutParams(params);

        if (canAlignCenter)
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

        textView.setText(text);
        Typeface type = textView.getTypeface();
        textView.setTypeface(type, Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#7a787a"));

        if (cardLayoutView == CardLayout.NEW_CARD) {
            FontManager.setFont(getContext(), "Roboto-Light.ttf", textView);
        }

        return textView;
    }

    /**
     * Uses AbsListView.LayoutParams, the type a ListView expects for its child and header views.
     */
    private LinearLayout getRootLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        return linearLayout;
    }


    /**
     * Reloads every stored message for the group into the adapter, keeps the scroll position and
     * updates the labels. If the store returns null, the size counts as 0.
     */
    private void reloadListWithExistingData() {
        int visiblePostion;


        List<DiscussionMessage> updatedList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());

        if (mAdapter != null) {
            // The first visible row is read before the adapter changes, so the list can scroll
            // back to the same row afterwards.
            visiblePostion = mListView.getFirstVisiblePosition();
            isreplyRefresh = true;
            mAdapter.addOrUpdateItems(updatedList);
            scrollListToPosition(visiblePostion);
            int size = 0;
            if (updatedList != null) {
                size = updatedList.size();
            }
            handleVisibilityOfLables(size);
        }

    }

    @Override
    protected void setRootMessageIdNull() {
        replytoID = null;
        rootMessageIdOfReply = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on an edit result with RESULT_OK; data must then be non-null and carry the
        // group bundle.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
                Group group = (Group) ConversionHelper.objectFromBundle(bundle);
                if (group != null) {
                    onGroupUpdated(group);
                }
            }
        }
    }

    /**
     * Assumes the header layout's first child is the card view, and rebinds it in place with the
     * edited group.
     */
    private void onGroupUpdated(Group group) {
        // Get header view and update UI
        View header = listHeaderLayout.getChildAt(0);
        getView(header, group);
    }

    /**
     * The threshold is 4 before expansion and 10 after. For example, a news item with comments and
     * an unexpanded list of 3 hides the labels, while 4 shows them for the current order; once
     * expanded, 9 hides and 10 shows. With no comments it marks the list as expanded, shows the
     * empty text and hides the labels.
     */
    private void handleVisibilityOfLables(int listSize) {


        if (newsFeedItem != null && newsFeedItem.getTotalComments() > 0) {
            int sizeA;
            if (this.ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) { // more than 3 items at first, a full page of 10 once older comments are shown
               
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else if (coverPhotoBean != null && coverPhotoBean.getTotalComments() > 0) {
            int sizeA;
            if (ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) {
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else if (forumPostCard != null && forumPostCard.getMessagesCount() > 0) {
            int sizeA;
            if (ispreviousCommentsTextClicked) {
                sizeA = 10;
            } else {
                sizeA = 4;
            }
            if (listSize >= sizeA) {
                handleVisibilityOfMoreTextAccordingOrderType();
            } else {
                makeVisibilityOffForAllMoreLables();
            }
            changeVisibilityOfNoTextLable(false);
        } else {
            // Make no more text visible and hide more text
            ispreviousCommentsTextClicked = true;
            changeVisibilityOfNoTextLable(true);
            makeVisibilityOffForAllMoreLables();
        }
        // An empty list hides the labels even when the card reports comments.
        if (listSize == 0) {
            makeVisibilityOffForAllMoreLables();
        }
    }

    /**
     * Show popup to show more options
     */
    private void showMoreOptionsPopup(final NewsFeedItem item, View view) {
        // Offers the card menu without the report and delete entries.
        List<PopupItem> menuPopupItems = AppUtils.getCardMenuPopupList(getContext());

        AppUtils.removeItem(menuPopupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.removeItem(menuPopupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());

        AppUtils.showPopup(getActivity(), listView, view, item, menuPopupItems)
                .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object obj, Popup.DefaultPopupClickListener popupListener) {
                // The clicked position is read as a CardOptionsPopUp ordinal, and only MENU_EDIT
                // triggers an action.
                Constants.CardOptionsPopUp type = Constants.CardOptionsPopUp.values()[position];
                switch (type) {
                    case MENU_EDIT:
                        editSelfPublishFeed(item);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Edit feed which is published by self
     */
    private void editSelfPublishFeed(NewsFeedItem item) {
        // Passes the item as JSON under "news_feed_item". The activity starts without a request
        // code, so no result comes back to onActivityResult.
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("news_feed_item", ConversionHelper.objectToJson(item));
        startActivity(intent);
    }

    /*
     * Binds like, favorite and comment state onto discussion, news-feed and cover-photo cards in a
     * chat fragment, and sends group favorite and unfavorite requests. Each setLikeData method picks a
     * selected and an unselected tint, from the app's primary color and a fallback gray or text color
     * unless a theme gives its own, and then fills an optional like-count bar. The public
     * cardLayoutView field selects old or new card behavior, both when a ViewHolder is built and when
     * counts are drawn. updateLikeAndCommentsforFeeds also records the new counts in
     * LikeAndCommentTracker and broadcasts them so other screens can refresh. The audio and download
     * callbacks do nothing here.
     */

    /**
     * Inner, not static, class, so its constructor reads the fragment's current cardLayoutView and
     * context.
     */
    public class ViewHolder {
        TextView txtCaption;
        TextView tvComment;
        ImageView img;
        View progressBar;
        View top_margin;
        ImageView ivLike;
        ImageView ivFavorite;
        ImageView ivComment;
        ImageView ivShare;
        View likeCountBarLayout;
        View actionsLayout;
        TextView tvLikeNameCount, tvLikeCount,tvCommentCount;
        List<ImageView> likeEmojiList;

        public ViewHolder(View view) {
            txtCaption = view.findViewById(R.id.txt_caption);
            tvComment = view.findViewById(R.id.tv_comment);
            img = view.findViewById(R.id.list_image);
            ivLike = view.findViewById(R.id.ivLike);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            // Looked up through a different R class than the other views.
            ivComment = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            // Hidden by default and made visible again only for NEW_CARD below, so old cards never
            // show a comment button.
            ivComment.setVisibility(View.GONE);
            ivShare = view.findViewById(R.id.ivCardActionMenu);
            progressBar = view.findViewById(R.id.loaderView);
            top_margin = view.findViewById(R.id.gallery_list_top_margin);
            likeCountBarLayout = view.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = view.findViewById(R.id.tv_like_name_count);
            // Always three slots in this order, to be filled by
            // AppUtils.setLikeCountBarEmojiImages from the like frequency.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) view.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) view.findViewById(R.id.thirdEmoji));
            // These views exist only on new cards; for OLD_CARD actionsLayout, tvLikeCount and
            // tvCommentCount stay null, which is why later code checks the count views for null.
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
     * Tints the like and favorite icons of a group card, then shows or hides the like-count bar.
     * Colors start as the CMS primary color (selected) and darker gray (unselected); a non-empty
     * button color or sub-text color in the saved main theme replaces each one.
     */
    private void setLikeDataGroup(final Holder.DiscussionItemHolder groupItemHolder, final Group group) {
        if (discussionItemHolder == null || getContext() == null)
            return;
        FeaturedFeeds feeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();

        int selectedColor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        int unSelectedColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        if (feeds != null) {
            if (!TextUtils.isEmpty(feeds.getCard_abutton_color())) {
                selectedColor = Color.parseColor(feeds.getCard_abutton_color());
            }
            if (!TextUtils.isEmpty(feeds.getCard_sub_text_color())) {
                unSelectedColor = Color.parseColor(feeds.getCard_sub_text_color());
            }
        }
        //Updating Like and Un-like icon
        if (groupItemHolder.ivLike != null) {
            AppUtils.setLikeIconFilterGroup(groupItemHolder.ivLike, group, selectedColor, unSelectedColor);
            groupItemHolder.ivLike.invalidate();
        }
        if (groupItemHolder.ivFavorite != null) {
            // Selected tint when the group is a favorite, unselected otherwise.
            groupItemHolder.ivFavorite.setColorFilter(!group.isIs_favorite() ? unSelectedColor : selectedColor);
            groupItemHolder.ivFavorite.invalidate();
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && group.getLikes_count() > 0) {
            discussionItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = group.getLikes_count();
            boolean isLiked = group.isLikedBy();
            discussionItemHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount, isLiked, group.getLikedByUsers()));
            AppUtils.setLikeCountBarEmojiImages(discussionItemHolder.likeEmojiList, group.getLikeFrequency());
            // The listener captures this group, so a tap opens the like detail for the group's id
            // with its current like frequency.
            discussionItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationPager.openLikeDetailScreen(getActivity(), group.getId(), group.getLikeFrequency(), false);
                }
            });
        } else {
            discussionItemHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same tinting flow as for groups, but colors come from the item's own theme, or the main feed
     * theme when the item has none.
     */
    private void setLikeDataNewsFeed(final BaseViewHolder newsItemHolder, final NewsFeedItem item) {
        if (newsItemHolder == null || getContext() == null)
            return;

        NewsFeedThemeInfo theme;
        if (item.getThemeInfo() == null) {
            theme = mainFeedAsNewsFeedThemeInfo;
        } else {
            theme = item.getThemeInfo();
        }
        // Icon tinting failures, such as a theme color string Color.parseColor rejects, are logged
        // and skipped; the like-count bar below is still updated.
        try {

            int selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            int unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            if (theme != null) {
                if (!TextUtils.isEmpty(theme.getCard_sub_text_color())) {
                    unSelectedColor = Color.parseColor(theme.getCard_sub_text_color());
                }
                if (!TextUtils.isEmpty(theme.getCard_abutton_color())) {
                    selectedColor = Color.parseColor(theme.getCard_abutton_color());
                }
                // For NEW_CARD a non-empty footer text color overrides the sub-text color chosen
                // above. For example, with both set, the unselected tint is the footer color. Old
                // cards keep the sub-text color.
                if (cardLayoutView == CardLayout.NEW_CARD) {
                    if (!TextUtils.isEmpty(theme.getFooter_text_color())) {
                        unSelectedColor = Color.parseColor(theme.getFooter_text_color());
                    }
                } else {
                    if (!TextUtils.isEmpty(theme.getCard_sub_text_color())) {
                        unSelectedColor = Color.parseColor(theme.getCard_sub_text_color());
                    }
                }
            }

            AppUtils.setLikeIconFilter(newsItemHolder.ivLike, item, selectedColor, unSelectedColor);
            newsItemHolder.ivFavorite.setColorFilter(!item.is_favorite() ? unSelectedColor : selectedColor);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && item.getLikes_count() > 0) {
            newsItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = item.getLikes_count();
            // Liked state is worked out from the signed-in main user's id rather than a stored
            // flag.
            boolean isLiked = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
            newsItemHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount,
                            isLiked, item.getLikedByUsers()));
            AppUtils.setLikeCountBarEmojiImages(newsItemHolder.likeEmojiList, item.getLikeFrequency());
            newsItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like details for a feed item are keyed by its discussion id, not its item
                    // id.
                    ApplicationPager.openLikeDetailScreen(getActivity(), item.getAftyDiscussionId(), item.getLikeFrequency(), false);
                }
            });
        } else {
            newsItemHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the combined comment and like summary, tints icons, fills new-card counters, then
     * shares the new state. A failure at any step logs the message and skips every step after it,
     * including the tracker update and the broadcast.
     */
    private void updateLikeAndCommentsforFeeds(BaseViewHolder holder, NewsFeedItem item) {
        try {
            int commentcount = 0;
            // Zero comments shows the empty-state text, hides the separator and hides the summary
            // line; a like count below can make the summary visible again.
            if (item.getTotalComments() == 0) {
                if (noItemTextView != null) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
                bottomSeperatorLine.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
            } else {
                commentcount = item.getTotalComments();

                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentcount, commentcount)));
            }

            // A positive like count replaces the comment-only text. For example, 3 likes and 2
            // comments give the likes plural for 3, a space, then the comments plural for 2; 3
            // likes and 0 comments give only the likes plural.
            if (item.getLikes_count() > 0) {
                int likeCount = item.getLikes_count();
                holder.tvComment.setVisibility(View.VISIBLE);
                if (commentcount > 0)
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)
                            + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentcount, commentcount)));
                else
                    holder.tvComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, likeCount)));
            }


            /*
             * Update the card like and favorite
             */
            setLikeDataNewsFeed(holder, item);


            /*
             * Update comments count for new card
             */
            if (cardLayoutView == CardLayout.NEW_CARD) {
                // The count views come from the newsFeedHolder field, while the like and comment
                // views come from the holder argument.
                updateLikeAndCommentsforFeeds(item, holder.ivLike, holder.tvComment, newsFeedHolder.tvLikeCount, newsFeedHolder.tvCommentCount);
            }

            /*
             * Update item like and comment from any activity
             * */
            LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(), item.getTotalComments(), item.getHas_liked(), item.is_favorite());

            // Broadcasts the same state under a fixed action so registered receivers can update
            // their copy of the item; like frequency is sent as JSON and likers as a parcelable
            // list.
            if (getActivity() != null) {  // Broadcast code
                Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
                intent.putExtra("itemID", item.getId());
                intent.putExtra("comment_count", item.getTotalComments());
                intent.putExtra("is_liked", item.getHas_liked());
                intent.putExtra("is_favorite", item.is_favorite());
                intent.putExtra("like_count", item.getLikes_count());
                intent.putExtra("like_type", item.getLikeType().getTypeName());
                intent.putExtra("like_frequency", ConversionHelper.objectToJson(item.getLikeFrequency()));
                intent.putParcelableArrayListExtra("liked_by", item.getLikedByUsers());
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * New-card counters: hides the summary line and shows bare numbers next to the icons. A zero
     * count becomes INVISIBLE, not GONE, so the icon row keeps its spacing.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem item, ImageView like, TextView cmnt, TextView likeCount, TextView commentCount) {
        cmnt.setVisibility(View.GONE);
        if (likeCount != null) {
            if (item.getLikes_count() == 0) {
                likeCount.setVisibility(View.INVISIBLE);
            } else {
                likeCount.setVisibility(View.VISIBLE);
                // Likes are shown as the raw number, while comments pass through
                // StringUtils.formatRelativeNumber.
                likeCount.setText(String.valueOf(item.getLikes_count()));
            }
        }
        if (commentCount != null) {
            if (item.getTotalComments() == 0) {
                commentCount.setVisibility(View.INVISIBLE);

            } else {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(StringUtils.formatRelativeNumber(item.getTotalComments()));

            }

        }

    }

    /**
     * Cover-photo variant: defaults are the default text color (unselected) and the CMS primary
     * color (selected), replaced by a non-empty text color and pressed grid button color from
     * galleryDetailTheme.
     */
    private void setLikeDataCoverPhoto(final ViewHolder photoItemHolder, final CoverPhotoBean coverPhotoBean) {
        if (coverPhotoHolder == null || getContext() == null)
            return;
        int selectedColor = 0;
        int unSelectedColor = 0;
        try {
            unSelectedColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
            selectedColor = AppUtils.getObvomexPrimaryColorCms(getContext());
            if (galleryDetailTheme != null) {
                if (!TextUtils.isEmpty(galleryDetailTheme.getText_color())) {
                    unSelectedColor = Color.parseColor(galleryDetailTheme.getText_color());
                }
                if (!TextUtils.isEmpty(galleryDetailTheme.getGrid_button_pressed_color())) {
                    selectedColor = Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color());
                }
            }

            // Color errors are caught, logged and skipped, and the like-count bar is still handled
            // after them.
            AppUtils.setLikeIconFilterCoverPhoto(photoItemHolder.ivLike, coverPhotoBean, selectedColor, unSelectedColor);
            if (photoItemHolder.ivFavorite != null) {
                photoItemHolder.ivFavorite.setColorFilter(coverPhotoBean.isIs_favorite() ? selectedColor : unSelectedColor);
                photoItemHolder.ivFavorite.invalidate();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        //Like Count Bar Layout
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && coverPhotoBean.getLikes_count() > 0) {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
            int totalLikeCount = coverPhotoBean.getLikes_count();
            boolean isLiked = coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId());
            coverPhotoHolder.tvLikeNameCount.setText(
                    AppUtils.getLikeUserBarText(getContext(), totalLikeCount, isLiked,
                            coverPhotoBean.getLikedByUser()));
            AppUtils.setLikeCountBarEmojiImages(coverPhotoHolder.likeEmojiList, coverPhotoBean.getLikeFrequency());
            coverPhotoHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens like details using the photo's discussion id.
                    ApplicationPager.openLikeDetailScreen(getActivity(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeFrequency(), false);
                }
            });
        } else {
            coverPhotoHolder.likeCountBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks to mark a group as a favorite, passing the group id as a query parameter; uuid is sent
     * as the Authorization header with the device UDID.
     */
    private void requestFavoriteGroup(String uuid, String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", uuid);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setQueryParameter("group_uuid", groupId);
        // The response is matched to this instance by TAG_FAVORITE_GROUP.
        AppDelegate.getAPIClient().request(RequestType.FavoritePost, builder.build(), TAG_FAVORITE_GROUP);
    }

    /**
     * Removing a favorite sends the group id as a path id instead of a query parameter, under its
     * own tag.
     */
    private void requestUnFavoriteGroup(String uuid, String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", uuid);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setPathIds(groupId);
        AppDelegate.getAPIClient().request(RequestType.UnFavoritePost, builder.build(), TAG_UN_FAVORITE_GROUP);
    }

    /**
     * Does nothing when the profile is already attached to the feed topic. Otherwise it opens the
     * profile directly, unless profile access is limited to VIP users and the main user is not
     * VIP; then it shows a dimmed, closable dialog, the new VIP popup if new subscriptions are on
     * and the older become-VIP screen if not.
     */
    private void openUserProfile(GuestUser guestUser) {
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            //If profile access is limited to VIP users, show the VIP popup to a user who is not VIP
            if (AppUtils.isAccessToUserProfileToVip()) {
                if (mainUser.isObvoMexVip()) {
                    ApplicationPager.openProfile(getActivity(), guestUser.toBundle());
                } else {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ?
                                    NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
            } else {
                ApplicationPager.openProfile(getActivity(), guestUser.toBundle());
            }

        }
    }

    /**
     * Download and audio callbacks from the implemented listener interfaces; none of them does
     * anything here.
     */
    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onAutoResume() {

    }

    /**
     * Returning false means this fragment never asks to handle the lock-screen audio.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void resetPlayerInfo(int playerView) {

    }

    /*
     * Defines a discussion chat screen built on BaseChatFragment over DiscussionMessage, and the view
     * holders its cards use. Each holder takes an already inflated card view and looks up its child
     * views once in its constructor, keeping the references in fields for later binding. Some holders
     * also set a fixed starting visibility, for example hiding a shadow, divider or coin icon.
     * DiscussionItemHolder reads the fragment's cardLayoutType while it is being built and chooses one
     * of two action bars. Later changes to cardLayoutType therefore do not affect holders that already
     * exist. Most BaseViewHolder subclasses add their title and caption views to the inherited
     * localTextViews list.
     *
     * As a BaseChatFragment typed on DiscussionMessage, it handles DiscussionMessage items. It also
     * registers as the listener for back-button, download, audio-player, popup and dialog callbacks
     * through the interfaces it implements.
     */

    /**
     * Holder and DiscussionItemHolder are non-static inner classes, so each needs an enclosing
     * fragment instance. They can read the fragment's fields directly, which is how the
     * constructor below reaches cardLayoutType.
     */
    private class Holder {
        /**
         * Has no constructor, so its public fields stay null until the code that creates it
         * assigns them.
         */
        private class AdColonyHolder {
            public TextView ad_title;
            public TextView advertiser_name;
            public LinearLayout contentContainer;
            public LinearLayout header_layout;
        }

        /**
         * Keeps the views of one discussion card. Several icon fields are assigned twice in the
         * constructor, and only the second assignment is kept.
         */
        private class DiscussionItemHolder {
            private View forumImageLayout;
            private ImageView ivDiscussionPlayIcon;
            public WebLinkUrlLayout lay_web_link_preview;
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private MentionTextView tvDiscussionTitle;
            private TextView tvTranslateText;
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
            private LinearLayout ll_image_row_container;
            private LinearLayout rl_attachment_container;
            private RelativeLayout fl_image_count_container;
            private TextView tvImageCountOverlay;
            private IconImageWidget ivDiscussionImage1;
            private IconImageWidget ivDiscussionImage2;
            private IconImageWidget ivDiscussionImage3;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private ImageView ivTrending_icon;
            private ImageView ivPinned;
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
            private TextView tv_like_count;
            private TextView tv_comment_count;
            private View likeCountBarLayout;
            private TextView tvLikeNameCount;
            private List<ImageView> likeEmojiList;

            /**
             * mainView must be the inflated card layout. findViewById returns null for an id that
             * is not in the tree, and cardShadow, ivComment, includeView and likeCountBarLayout
             * are then used without checks, so a layout without them throws NullPointerException
             * here.
             */
            public DiscussionItemHolder(View mainView) {
                lay_web_link_preview = (WebLinkUrlLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.lay_web_link_preview);
                ivUserPicture = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivUserPicture);
                tvUserName = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvUserName);
                tvTime = (TextView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
                tvDiscussionTitle = (MentionTextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionTitle);
                tvTranslateText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_translate);
                tagView = (TagView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tag_group);
                ivDiscussionImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage);
                ivLike = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                ivFavorite = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);
                ivComment = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                tvCommentsText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment);
                tvUserLevel = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvUserLevel);
                ivEdited = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.iv_edited);
                ivCardActionMenu = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                tvVerified = (TextView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified);
                ll_image_row_container = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.ll_image_row_container);
                rl_attachment_container = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.rl_attachment_container);
                fl_image_count_container = (RelativeLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.fl_image_count_container);
                tvImageCountOverlay = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_image_count_overlay);
                ivDiscussionImage1 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage1);
                ivDiscussionImage2 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage2);
                ivDiscussionImage3 = (IconImageWidget) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivDiscussionImage3);
                ivVerfied = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivVerified);
                pbImageLoading = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                rootView = mainView.findViewById(com.obvomex.ObvoMex.R.id.rootViewForum);

                // When fromPortfolio() is true, the whole card root is hidden. The lookups below
                // still run, so the holder's fields are filled either way.
                if (com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager.INSTANCE.fromPortfolio()) {
                    rootView.setVisibility(View.GONE);
                }

                ivTrending_icon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivTrending_icon);
                ivPinned = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivPinned);
                ivMoreOptions = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.iv_more_options);

                // remove the bottom padding of the card root
                if (rootView != null) {
                    // Reads the current left, top and right padding so that only the bottom
                    // changes. For example, padding of 16, 8, 16, 8 becomes 16, 8, 16, 0.
                    int paddingLeft = rootView.getPaddingLeft();
                    int paddingTop = rootView.getPaddingTop();
                    int paddingRight = rootView.getPaddingRight();
                    int paddingBottom = 0;
                    rootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

                // flLocked, ivLocked and the ivComment lookup above use ids from the
                // com.obvomex.ObvoMex.Nflpa package, not from com.obvomex.ObvoMex. They are still
                // searched within the same mainView.
                flLocked = (FrameLayout) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fl_locked);
                ivLocked = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_locked);
                cardShadow = mainView.findViewById(com.obvomex.ObvoMex.R.id.cardShadow);
                flTranslate = (FrameLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.fl_translate);
                progressTranslate = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.progressbar_translate);
                divider_newsfeeditem = mainView.findViewById(com.obvomex.ObvoMex.R.id.divider_newsfeeditem);
                actionsLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout);

                //hide shadow for forum
                cardShadow.setVisibility(View.GONE);

                //hide divider for forum
                if (divider_newsfeeditem != null) {
                    // Guarded because a card layout may not contain this divider. When it is
                    // missing, the step is skipped and the field stays null.
                    divider_newsfeeditem.setVisibility(View.GONE);
                }

                // findViewById returns null rather than throwing when the id is absent. An
                // exception here can only come from the cast, if the found view is not an
                // ImageView. In that case the stack trace is printed, iVipIcon stays null and
                // construction continues.
                try {
                    iVipIcon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.discussion_vip_coin);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                trendingtext = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTrending);
                trendingLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTrendinglayout);

                // This hides the comment icon found under mainView. Both branches below reassign
                // ivComment to the icon found under includeView, so the view hidden here and the
                // view the field holds afterwards are not necessarily the same one.
                ivComment.setVisibility(View.GONE);

                tv_like_count = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_like_count);
                tv_comment_count = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tv_comment_count);

                // The view returned here is the root for the like, comment, menu and favorite
                // lookups in both branches. It must not be null, or those lookups throw.
                View includeView = setIncludeId(mainView);

                // The check is reference equality on the enum value. NEW_CARD takes this branch,
                // while OLD_CARD and a null cardLayoutType both fall through to the else branch
                // and get the old action bar.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    // Exactly one of the two action bars is left visible. Without these two calls,
                    // both bars, or neither, could show, depending on the layout's defaults.
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.GONE);
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.VISIBLE);
                    // These four lookups replace the references found earlier from mainView.
                    // Binding and click code must use these fields, which point into includeView.
                    ivLike = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // The like-count bar is searched inside actionsLayoutnew, the bar that was
                    // just made visible, so the holder ends up with the copy that is actually
                    // shown.
                    likeCountBarLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);
                    // A fresh list is made for each holder. It always holds exactly three entries
                    // in the order first, second and third emoji. Any entry can be null if that id
                    // is missing from the bar.
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                } else {
                    // Mirrors the NEW_CARD branch with the two bars swapped: actionsLayout is
                    // shown and actionsLayoutnew is hidden.
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayoutnew).setVisibility(View.GONE);
                    ivLike = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivCardActionMenu);
                    ivFavorite = (ImageView) includeView.findViewById(com.obvomex.ObvoMex.R.id.ivFavorite);

                    // Here the like-count bar and its emoji views come from inside actionsLayout.
                    // Each bar has its own copy under the same ids, so the parent chosen decides
                    // which copy is bound.
                    likeCountBarLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.actionsLayout).findViewById(com.obvomex.ObvoMex.R.id.like_count_bar_layout);
                    tvLikeNameCount = likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.tv_like_name_count);
                    likeEmojiList = new ArrayList<>();
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.firstEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.secondEmoji));
                    likeEmojiList.add((ImageView) likeCountBarLayout.findViewById(com.obvomex.ObvoMex.R.id.thirdEmoji));

                }

            }
        }
    }

    /**
     * Keeps a poll card: its title, caption, reward and vote/voted buttons, and one
     * PollOptionHolder for each child row of the options layout.
     */
    private static class PollsViewHolder extends BaseViewHolder {

        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvpollRewardpoints;
        TextView tvPollEarnText;
        ImageView ivPollCoin;
        Button btnVote;
        Button btnVoted;
        LinearLayout polls_option_layout;
        /**
         * The array has a fixed size of four. The loop writes index j for every child of
         * polls_option_layout, so a fifth child throws ArrayIndexOutOfBoundsException. With fewer
         * than four children, the last slots stay null.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];


        private PollsViewHolder(View mainView) {
            super(mainView);
            tvPollTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvPollsTitle);
            tvQuizCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvpollRewardpoints = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvpollEarnText);
            ivPollCoin = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivpollCoinIcon);
            btnVote = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnvote);
            btnVoted = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnvoted);
            polls_option_layout = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.poll_options_layout);
            // The earn text and coin icon start hidden on every poll card. Any code that needs
            // them must make them visible again.
            tvPollEarnText.setVisibility(View.GONE);
            ivPollCoin.setVisibility(View.GONE);

            // Goes through the option rows in layout order, so option index j maps to the j-th
            // child of polls_option_layout and to optionHolderArray[j].
            for (int j = 0; j < polls_option_layout.getChildCount(); j++) {
                PollOptionHolder pollOptionHolder = new PollOptionHolder();
                pollOptionHolder.pollOptionView = polls_option_layout.getChildAt(j);
                // Stores the row's index as its tag. Code that holds only the row view, such as a
                // click listener, can then get its position back with getTag.
                pollOptionHolder.pollOptionView.setTag(j);
                pollOptionHolder.pollDescription = (TextView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_name);
                pollOptionHolder.percentageDisplay = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_result_percentage_view);
                pollOptionHolder.tvPercentage = (TextView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.tvpoll_option_result_percetage);
                pollOptionHolder.ivTickImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.poll_option_tick_image);
                pollOptionHolder.ivOptionImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.ivImage);
                pollOptionHolder.pbImageLoading = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
                optionHolderArray[j] = pollOptionHolder;
            }

            // Appends these four text views, in this order, to the localTextViews list that comes
            // from BaseViewHolder.
            localTextViews.add(tvPollTitle);
            localTextViews.add(tvQuizCaption);
            localTextViews.add(tvpollRewardpoints);
            localTextViews.add(tvPollEarnText);
        }
    }

    /**
     * Keeps a photo gallery card: its title, caption, slide pager, dot indicator layout and
     * call-to-action button.
     */
    private static class PhotoGalleryViewHolder extends BaseViewHolder {

        TextView tvGalleryTitle;
        TextView tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;
        View btnViewGalleryLayout;

        private PhotoGalleryViewHolder(View mainView) {
            super(mainView);
            tvGalleryTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGalleryCaption);
            btnViewGallery = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGallery);
            btnViewGalleryLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.view_gallery_button_layout);
            // Both the view-gallery button and the layout around it are hidden when the holder is
            // built. Only title and caption are added to localTextViews.
            btnViewGalleryLayout.setVisibility(View.GONE);
            btnViewGallery.setVisibility(View.GONE);
            localTextViews.add(tvGalleryTitle);
            localTextViews.add(tvGalleryCaption);
        }
    }

    /**
     * Keeps a trivia card. In the shown code, only its title and caption are added to
     * localTextViews.
     */
    private static class TriviaViewHolder extends BaseViewHolder {

        TextView tvQuizTitle;
        TextView tvQuizCaption;
        TextView tvQuizRewardPoint;
        TextView tvQuizEarnText;
        Button btnStartQuiz;
        Button btnCompletedQuiz;
        ImageView ivquizCoinIcon;
        ImageView ivChallengeCoinIcon;

        private TriviaViewHolder(View mainView) {
            super(mainView);
            tvQuizTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizTitle);
            tvQuizCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvquizEarnText);
            btnStartQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // The view with id ivquizCoinIcon is stored in ivChallengeCoinIcon. The field named
            // ivquizCoinIcon is not assigned in this constructor.
            ivChallengeCoinIcon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.ivquizCoinIcon);
            // The start and completed buttons, coin icon, earn text and reward amount all start
            // hidden. Only the title and caption remain visible from this constructor.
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
     * Keeps a reward card: its title, caption, card layout, available-redemption count and the
     * redeem button with its coin amount, label and icon.
     */
    private static class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View mainView) {
            super(mainView);
            tvTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvTitle);
            tvCaption = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvCaption);
            cardLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.cardLayout);
            availableredumptions = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnReward);
            redeem_button_coin_amount = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.redeem_button_coin_icon);
            // Only the title and caption are added to localTextViews. The redemption count and the
            // redeem button's texts are not added.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Keeps a GIF card: a title, a description, the GIF image and its blurred copy, a
     * call-to-action button, and start/complete buttons.
     */
    private static class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz;
        Button btnCompleteQuiz;

        private GIFViewHolder(View mainView) {
            super(mainView);
            tvTitle = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFTitle);
            tvDescription = (TextView) mainView.findViewById(com.obvomex.ObvoMex.R.id.tvGIFCaption);
            gifImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage);
            blurGifImage = (ImageView) mainView.findViewById(com.obvomex.ObvoMex.R.id.gifiImage_blur);
            callToActionGIF = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCallToActionGIF);
            photoLayout = mainView.findViewById(com.obvomex.ObvoMex.R.id.photoLayout);
            // pbImageLoading and access_level_overlay are not declared in this class, so they are
            // fields inherited from BaseViewHolder that this constructor fills.
            pbImageLoading = (ProgressBar) mainView.findViewById(com.obvomex.ObvoMex.R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) mainView.findViewById(com.obvomex.ObvoMex.R.id.access_level_overlay);
            btnStartQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) mainView.findViewById(com.obvomex.ObvoMex.R.id.btnCompleteQuiz);
            // As in the other holders, the title and description are added to localTextViews after
            // all lookups are done.
            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

    /*
     * Declares a discussion chat fragment, built on the generic chat base for DiscussionMessage items,
     * together with a family of private view holders, one per card layout. Each holder's constructor
     * receives an already inflated item view, looks up that layout's child views by id and keeps them
     * in fields so later binding does not search the view tree again. Several constructors hide
     * optional buttons or badges up front, so a fresh card shows them only if later code makes them
     * visible. The text views each holder wants tracked are appended to the inherited localTextViews
     * collection in a fixed order.
     *
     * Besides the chat base, the class takes on five listener roles (audio player callbacks, back
     * button handling, downloader events, dialog results and default popup clicks), so an instance can
     * be passed directly to each of those sources as the receiver.
     */

	/**
	 * Holder for a series card: caption, title, image with loading spinner and access overlay, a
	 * VR icon, a call-to-action button and a row showing a view count.
	 */
	private static class SeriesViewHolder extends BaseViewHolder {

		/**
		 * These three view-count fields are final and private, so they are fixed once at
		 * construction and reachable only from code inside this outer class.
		 */
		private final LinearLayout layoutWhoView;
		private final ImageView viewCountImage;
		private final TextView viewCount;
		TextView tvCaption;
		TextView tvTitle;
		View photoLayout;
		ImageView vrPanoImage;
		Button btnCallToActionViewSeries;
		

		/**
		 * Every lookup is scoped to v, so an id shared by several card layouts resolves to this
		 * card's own view. A missing id gives null, which the cast accepts silently, while a view
		 * of another type throws ClassCastException.
		 */
		private SeriesViewHolder(View v) {
			super(v);
			layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
			viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
			viewCount = (TextView) v.findViewById(R.id.tvCount);
			
			tvCaption =  (TextView) v.findViewById(R.id.tvCaption);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			// ivImage, pbImageLoading and access_level_overlay are not declared in this holder, so
			// they are inherited fields that this constructor fills in for the base class.
			ivImage = (ImageView) v.findViewById(R.id.ivImage);
			photoLayout = v.findViewById(R.id.photoLayout);
			pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
			access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);

			// initialize VR assets
			vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
			
			btnCallToActionViewSeries = (Button) v.findViewById(R.id.btnCallToActionViewSeries);

			// Caption is registered before title here and in the photo holder, while the other
			// holders register title first.
			localTextViews.add(tvCaption);
			localTextViews.add(tvTitle);
		}
	}

	/**
	 * Photo card holder that mirrors the series holder's image, caption and VR fields, drops the
	 * view-count row, and adds an ivEdited image and its own call-to-action button.
	 */
	private static class PhotoViewHolder extends BaseViewHolder {

		TextView tvCaption;
		TextView tvTitle;
		View photoLayout;
		ImageView vrPanoImage;
		ImageView ivEdited;
		Button btnCallToActionPhoto;

		private PhotoViewHolder(View v) {
			super(v);
			tvCaption =  (TextView) v.findViewById(R.id.tvCaption);
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			ivImage = (ImageView) v.findViewById(R.id.ivImage);
			photoLayout = v.findViewById(R.id.photoLayout);
			pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
			access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);

			// initialize VR assets
			vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
			// The iv_edited id is also read by the video track and advanced audio track holders,
			// each resolving it within its own layout.
			ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
			btnCallToActionPhoto = (Button)v.findViewById(R.id.btnCallToActionPhoto);
			
			localTextViews.add(tvCaption);
			localTextViews.add(tvTitle);

		}
	}

	/**
	 * Client challenge card holder with title, caption, a coin amount area, a plus sign and coin
	 * icon, an instant reward label and a call-to-action button.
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

		private ClientChallengeViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.tvChallengeTitle);
			tvCaption = (TextView) v.findViewById(R.id.tvChallengeCaption);
			challengeCoinLayout = v.findViewById(R.id.challengeCoinLayout);
			tvChallengeCoinAmount = (TextView) v.findViewById(R.id.tvChallengeCoinAmount);
			tvInstantReward = (TextView) v.findViewById(R.id.tvInstantReward);
			btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
			btnCallToAction.setVisibility(View.GONE);

			tvPlusSign = (TextView) v.findViewById(R.id.tvPlusSign);
			ivChallengeCoinIcon = (ImageView) v.findViewById(R.id.ivChallengeCoinIcon);
			// Every coin and reward view is hidden along with the call-to-action button, so a new
			// challenge card shows only its title and caption. Each of these lookups must succeed,
			// or the setVisibility calls throw.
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
		 * Movie card holder that combines the video fields of the track holder with the same
		 * view-count row as the series holder.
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


			private MovieViewHolder(View v) {
				super(v);
				layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
				viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
				viewCount = (TextView) v.findViewById(R.id.tvCount);
				tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
				tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
				videoLayout = v.findViewById(R.id.video_layout);
				liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
				liveStreamingIcon =  (ImageView) v.findViewById(R.id.live_stream_red);
				callToActionButton =  (Button) v.findViewById(R.id.btnCallToActionVideo);
				vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);

				localTextViews.add(tvVideoTitle);
				localTextViews.add(tvVideoCaption);
			}
		}

		/**
		 * Video track card holder that uses the movie holder's video ids without the view-count
		 * row and adds ivEdited.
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

			private VideoTrackViewHolder(View v) {
				super(v);
				tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
				tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
				videoLayout = v.findViewById(R.id.video_layout);
				liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
				liveStreamingIcon =  (ImageView) v.findViewById(R.id.live_stream_red);
				callToActionButton =  (Button) v.findViewById(R.id.btnCallToActionVideo);
				vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
				ivEdited = (ImageView) v.findViewById(R.id.iv_edited);

				localTextViews.add(tvVideoTitle);
				localTextViews.add(tvVideoCaption);
			}
		}

		/**
		 * Audio track card holder with artwork, a play-state image, a RoundProgress, a loading
		 * bar, name, caption, duration and a buy button that, unlike the merchandise one, is not
		 * hidden here.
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

			private AudioTrackViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayout);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
				roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
				// The loading bar is read from pbImageLoading_audio into its own field, so the
				// inherited pbImageLoading is not set by this constructor.
				audioProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoading_audio);
				tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
				tvCaption = (TextView) v.findViewById(R.id.tvCaption);
				tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
				btnBuy = (Button) v.findViewById(R.id.btnBuy);

				localTextViews.add(tvAudioName);
				localTextViews.add(tvCaption);
				// Duration is registered as well, for three tracked text views.
				localTextViews.add(tvAudioDuration);
			}
		}

		/**
		 * Advanced audio playlist holder whose image views use AAP-suffixed ids rather than the
		 * audio track holder's ids, plus a playlist name, a song-count line and a listen button.
		 */
		private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {
			View audioImageLayout;
			ImageView ivAudioImage;
			ImageView ivAudioPlayerState;
			TextView tvPlaylistName;
			TextView tvSongCountAndReleaseDate;
			Button btnListenToPlaylist;

			private AdvanceAudioPlaylistViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayoutAAP);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImageAAP);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerStateAAP);
				tvPlaylistName = (TextView) v.findViewById(R.id.tvPlaylistName);
				tvSongCountAndReleaseDate = (TextView) v.findViewById(R.id.tvSongCountAndReleaseDate);
				btnListenToPlaylist = (Button) v.findViewById(R.id.btnListenToPlaylist);

				localTextViews.add(tvPlaylistName);
				localTextViews.add(tvSongCountAndReleaseDate);
			}
		}

		/**
		 * Advanced audio track holder, the largest one: artwork and player state, RoundProgress,
		 * tvAudioName, tvAlbumNameAAP, duration, release date, tvAudioDescri, a waveform area,
		 * ivEdited, and buttons for adding to a playlist, playing, buying and downloading, with a
		 * download progress bar.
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

			/**
			 * Nothing is hidden here, so every button starts with whatever visibility the layout
			 * declares.
			 */
			private AdvanceAudioTrackViewHolder(View v) {
				super(v);
				audioImageLayout = v.findViewById(R.id.audioImageLayout);
				ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
				ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
				roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
				tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
				tvAlbumNameAAP = (TextView) v.findViewById(R.id.tvAlbumName);
				tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);
				tvReleaseDate = (TextView) v.findViewById(R.id.tvReleaseDate);
				btnAddToPlaylist = (Button) v.findViewById(R.id.btnAddToPlaylist);
				btnPlayNow = (Button) v.findViewById(R.id.btnPlayNow);
				btnBuy = (Button) v.findViewById(R.id.btnBuy);
				btnDownload = (Button) v.findViewById(R.id.btn_download);
				downloadProgressBar = (ProgressBar) v.findViewById(R.id.progress_download);
				tvAudioDescri = (TextView) v.findViewById(R.id.tvAudioDescri);
				waveFormLayout = v.findViewById(R.id.waveFormLayout);
				ivEdited = (ImageView) v.findViewById(R.id.iv_edited);

				// Five text views are registered in this order: tvAudioName, tvAlbumNameAAP,
				// tvAudioDescri, tvAudioDuration, tvReleaseDate.
				localTextViews.add(tvAudioName);
				localTextViews.add(tvAlbumNameAAP);
				localTextViews.add(tvAudioDescri);
				localTextViews.add(tvAudioDuration);
				localTextViews.add(tvReleaseDate);
			}
		}

    /*
     * Displays a discussion's messages in a chat fragment and supplies what its message cards and
     * cover-image slider need. MessagesLoader listens for a discussion-messages broadcast. When the
     * group id matches this conversation, it keeps the ids of up to ten items that the broadcast
     * names. On the next background load it marks the discussion read and fetches messages from the
     * data context, using those ids, a date and the offset from OffsetCounter. BaseViewHolder looks up
     * the views of one message card once, at construction. ImageSlideFragment and SliderAdapter each
     * show a cover photo's thumbnail, with a progress bar tied to the image load.
     */

    /**
     * A loader whose background load depends on state written by its broadcast observer. isChanged
     * must have stored at least one item id before loadInBackground returns anything but an empty
     * list.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {

        /**
         * The group id a broadcast must carry in its "groupID" extra to be handled. It also
         * selects which discussion is marked read and queried.
         */
        private final String mConversationId;

        /**
         * The date passed to the message query, set here when the loader is created.
         */
        private Date lastSyncDate = new Date();

        /**
         * Holds at most ten item ids from the latest matching broadcast. Slots past
         * lastSyncItemsCount are null.
         */
        private final String[] lastSyncItems = new String[10];

        /**
         * The number of valid entries in lastSyncItems. It starts at -1, so no query runs before
         * the first matching broadcast, and it becomes 0 after a broadcast with an empty item
         * list.
         */
        private int lastSyncItemsCount = -1;

        /**
         * Read on every load, so the query uses whatever offset the counter reports at that
         * moment.
         */
        private final OffsetCounter offset;

        /**
         * The conversation id and offset source stay fixed for the loader's life.
         */
        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // An observer tied to this loader for the discussion-messages action. Its isChanged
            // result tells it whether a broadcast counts as a change.
            return new BaseObserver<List<DiscussionMessage>>(this,
                    ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES")) {

                @Override
                protected boolean isChanged(Intent intent) {

                    // A missing "items" array or a null mConversationId throws inside this block.
                    // The catch logs the message, and the broadcast is treated as unchanged.
                    try {
                        String receivedConversationId = intent.getStringExtra("groupID");
                        String[] receivedItems = intent.getStringArrayExtra("items");
                        // A null or different group id returns before the stored ids are touched,
                        // so the ids from the previous matching broadcast remain.
                        if (!mConversationId.equals(receivedConversationId)) {
                            return false;
                        }
                        // remember the ids of the synced items for the next load
                        Arrays.fill(lastSyncItems, null);
                        // Clearing first drops ids from an earlier broadcast, and then only the
                        // first ten received ids are kept. For example, 15 received ids give a
                        // count of 10 and copy indexes 0 to 9, while 3 ids give 3 and leave slots
                        // 3 to 9 null.
                        lastSyncItemsCount = Math.min(receivedItems.length, lastSyncItems.length);
                        // An empty array gives a count of 0. The copy is skipped, but the
                        // broadcast still counts as a change, and the next load then returns an
                        // empty list.
                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(receivedItems, 0, lastSyncItems, 0, lastSyncItemsCount);
                        }
                        return mConversationId.equals(receivedConversationId);
                    } catch (Exception e) {
                        AndroidLogger.logAAPMessage(e.getMessage());
                    }
                    return false;
                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // Covers both the initial -1 and an empty last broadcast: nothing is marked read and
            // no query is made.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<>();
            }
            // Marks the discussion read before querying, and only when there are stored ids to
            // load with.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            // The query gets the conversation id, the offset read now, lastSyncDate, and the
            // stored ids together with their count, so slots past the count should not be read.
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(),
                    lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }

    /**
     * Looks up every view of one message card once, so binding code can reuse the references.
     * Views that a layout lacks come back null.
     */
    private static abstract class BaseViewHolder {
        View rootView;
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
        ImageView ivPinned;
        ConstraintLayout constraintLayout;
        LinearLayout topRightLayout;
        LinearLayout userTitleLayout;
        ImageView ivMoreOptions;
        TextView tvChallengeEarnText;

        View cardLayout;
        TextView tvComment;
        ImageView ivLike;
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        ImageView ivFavorite;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivComment, ivCardActionMenu, ivImage, ivSocialBlur1, ivSocialBlur2, ivPhoto, ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;

        ImageView ivVideoPlayerState;
        LinearLayout locked_layout;
        View likeCountBarLayout;
        TextView tvLikeNameCount;
        List<ImageView> likeEmojiList;

        private BaseViewHolder(View rootView) {
            this.rootView = rootView;
            cardShadow = rootView.findViewById(R.id.cardShadow);
            divider_newsfeeditem = rootView.findViewById(R.id.divider_newsfeeditem);

            // The shadow and divider are optional in the layout and are hidden only when present.
            if (cardShadow != null) {
            cardShadow.setVisibility(View.GONE);
            }


            divider_newsfeeditem = rootView.findViewById(R.id.divider_newsfeeditem);
            if (divider_newsfeeditem != null) {
            divider_newsfeeditem.setVisibility(View.GONE);
            }


            userProfileLayout = rootView.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = rootView.findViewById(R.id.actionsLayout);
            tagView = (TagView) rootView.findViewById(R.id.tag_group);
            ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) rootView.findViewById(R.id.tvUserLevel);

            ivUserPictureSquare = (ImageView) rootView.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = (TextView) rootView.findViewById(R.id.tvDivisionView);

            tvTime = (TextView) rootView.findViewById(R.id.ivtvTime);
            ivPinned = (ImageView) rootView.findViewById(R.id.ivPinned);
            constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout);
            topRightLayout = (LinearLayout) rootView.findViewById(R.id.topRightLayout);
            userTitleLayout = (LinearLayout) rootView.findViewById(R.id.user_title_layout);
            ivMoreOptions = (ImageView) rootView.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = (TextView) rootView.findViewById(R.id.tvChallengeEarnText);

            cardLayout = rootView.findViewById(R.id.cardLayout);
            tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
            ivLike = (ImageView) rootView.findViewById(R.id.ivLike);
            ivFavorite = (ImageView) rootView.findViewById(R.id.ivFavorite);
            tvLikeCount = (TextView) rootView.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) rootView.findViewById(R.id.tv_comment_count);
            // This id comes from a different R class than the other lookups.
            ivComment = (ImageView) rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            if (ivComment != null) {
                // The comment icon is shown only when the new card layout flag is on, and hidden
                // otherwise.
                if (Constants.IS_NEW_CARD_LAYOUT) {
                    ivComment.setVisibility(View.VISIBLE);

                } else {
                    ivComment.setVisibility(View.GONE);

                }
            }

            ivCardActionMenu = (ImageView) rootView.findViewById(R.id.ivCardActionMenu);
            ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) rootView.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) rootView.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) rootView.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) rootView.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) rootView.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = (ImageView) rootView.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) rootView.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) rootView.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = (ImageView) rootView.findViewById(R.id.ivVideoPlayerState);
            locked_layout = (LinearLayout) rootView.findViewById(R.id.locked_layout);
            likeCountBarLayout = rootView.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = (TextView) rootView.findViewById(R.id.tv_like_name_count);
            // Three emoji views are held in a fixed order: first, second, third.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.thirdEmoji));
            // Collects the card's text views for handling as a group. tvChallengeEarnText is added
            // only when found, while the other four are added as looked up, even if null.
            localTextViews.add(tvUserName);
            localTextViews.add(tvUserSubHeaderText);
            localTextViews.add(tvComment);
            localTextViews.add(tvTime);
            if (tvChallengeEarnText != null) {
                localTextViews.add(tvChallengeEarnText);
            }

        }
    }


    /**
     * A page fragment showing one cover photo's thumbnail. onCreateView reads coverPhoto, which
     * only the one-argument constructor sets.
     */
    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {
        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean c) {
            coverPhoto = c;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            // With a blank thumbnail URL no load starts, and the progress bar is hidden straight
            // away.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {

                // Shows the progress bar when loading starts and hides it on every ending:
                // failure, completion or cancellation.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        imageProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }


            return rootView;
        }

    }


    /**
     * A pager adapter that builds one gallery page per cover photo, in list order. The page count
     * is the list size, so position indexes straight into the list.
     */
    private class SliderAdapter extends PagerAdapter {
        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            return coverPhoto.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.fragment_item_gallery_image, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.item_gallery_image);
            // The field is overwritten each time a new page is created, so a listener reading the
            // field later would hide another page's bar.
            imageProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoadingGallery);
            // each page's listener keeps its own progress bar
            final ProgressBar itemProgressBar = imageProgressBar;
            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {

                // The same start, fail, complete and cancel handling as the single-photo fragment,
                // applied to this page's own bar.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        itemProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        itemProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        itemProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        itemProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            // The inflated page is added to the container and also returned as its key, which
            // isViewFromObject matches by identity.
            container.addView(v);
            return v;
        }

        /**
         * Casts the container to CustomViewPager and removes the page view that instantiateItem
         * returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
