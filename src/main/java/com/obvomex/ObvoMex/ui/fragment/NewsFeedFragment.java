/*
 * Shows the app's news feed as cards in a RecyclerView driven by NewsFeedAdapterFeed, and can
 * switch the list into a two-column merchandise grid. On creation the fragment registers itself
 * with the activity's billing object, requests subscription SKU details, reads its card types and
 * search query from the arguments, and registers a broadcast receiver. Each broadcast then either
 * patches one card in the adapter, marks purchased products, rebinds every row, or reloads the
 * whole list. The adapter and listWithAds are shared by the click handlers and the receiver.
 * isInBackground and doRefreshOnresume let a refresh that arrives while the fragment is paused be
 * recorded instead of run.
 */
package com.obvomex.ObvoMex.ui.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedFilterCtaResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdsManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapterRecyclerView;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRightExceptFirst;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import android.view.Menu;
import android.view.MenuInflater;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.CTAButtonHandler;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SkeletonColorSetup;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.text.NumberFormat;
import java.util.Calendar;
import android.util.Log;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.donation.DonationDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.Popup;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.Audio;
import android.location.Location;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.utils.DateUtils;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import org.joda.time.format.DateTimeFormatter;
import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import java.net.HttpURLConnection;

/**
 * The fragment passes itself as the listener for clicks, search queries, drawer events, audio
 * playback, billing, dialogs and adapter sub-item clicks, so all of those callbacks land on this
 * one instance and share its fields.
 */
public class NewsFeedFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, GroupClickListener {
    /**
     * Argument key read in onCreate; the stored value is cast to ArrayList<String>, so a caller
     * that puts any other type causes a ClassCastException there.
     */
    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
    /**
     * Static, so one value is shared by every instance of the fragment rather than held per
     * screen.
     *
     * Static, so one value is shared by every instance. While it is true, a card-body tap that
     * reaches the final fallback branch does not open the discussion.
     *
     * Static, so every instance shares one value. onGroupEnabledForNextClick sets it true and
     * onGroupOpen sets it false.
     *
     * Static, so one value is shared by every instance of this fragment; while true,
     * checkStatusForLiveChat and onDialogAction skip opening the discussion.
     */
    public static boolean commentClicked;
    /**
     * Holds the cards shown in listView; onNewsFeedResponse fills it, the sale timer task is built
     * on its items, and the ad filter and redeem flow change its list in place before calling
     * notifyDataSetChanged.
     *
     * Adapter whose full item list is walked to pause every song before the advanced audio player
     * opens for one track.
     *
     * Its item count sets the valid range for currentPlayingSongIndex and decides whether the
     * no-content message is shown after a failed load.
     */
    private NewsFeedAdapterFeed adapter;
    private SwipeRefreshLayout mSwipeLayout;
    Context mContext = getActivity();
    /**
     * Set to true in onPause; the location-change handler reads it to decide whether to refresh
     * now or only set doRefreshOnresume.
     *
     * Only reset to false here, in onResume.
     */
    boolean isInBackground = false;
    /**
     * Reset to false on every pull-to-refresh so that impressions can be reported again for the
     * reloaded feed.
     *
     * Once true, the per-card impression events in onNewsFeedResponse are not sent again for later
     * responses.
     *
     * Cleared on reload and on tab change when the activity holds no feed item.
     */
    boolean isImpressionEventTriggered;
    private SelfPublishDialogs mSelfPublishDialog;
    private TextView tvNoContent;
    /**
     * Empty-state label used when the header stays visible; onNewsFeedResponse shows it when the
     * adapter holds at most one item.
     */
    private TextView tvNoContentIfHeaderShown;
    /**
     * List that anchors the card action menu and is searched for the merchandise view holder at a
     * grid card's position.
     *
     * refreshChild reads its LinearLayoutManager to find which rows are visible.
     *
     * The feed list; getViewByPosition always reads holders from this field, whatever list is passed
     * to it.
     */
    private RecyclerView listView;
    /**
     * hideFab and showFab slide this button, and animateFAB swaps its icon only when the client's
     * go-live button option is DEFAULT.
     *
     * Self-publish button; setVisiblityOfSelfPublishButton makes it visible and gives it a click
     * handler when the user may publish and the live button belongs on the feed.
     */
    public ImageView fab;
    public ImageView imgHeroImage;
    /**
     * Positional indices of menu items that were already hidden; the restore loops skip them so
     * search does not make them visible.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    /**
     * Starts as false rather than null, so the unboxing in animateFAB's first check cannot throw.
     */
    private Boolean isFabOpen = false;
    /**
     * Kept as strings and only overwritten when the activity reports a location, so a request
     * without a fix reuses the last known coordinates, or null if none was ever known.
     *
     * Kept as strings from the last known location; when the activity has no location they keep
     * their earlier values, which may still be null.
     */
    private String latitude;
    private String longitude;
    private SearchView searchView;
    /**
     * Holds the live text after every keystroke and the query after a submit.
     *
     * Sent to the server as is, including null.
     */
    private String searchQuery;
    /**
     * Replaced with a fresh UUID on every request; a worker whose saved copy no longer matches
     * knows its result is stale.
     *
     * Replaced by a fresh UUID on every request; each worker thread keeps its own copy and
     * compares it in its finally block to learn whether it is still the latest request.
     */
    private String requestTag;
    //selected filter ids groups
    private List<String> groupFilterIds;
    private FeedActivity feedActivity;
    private MenuItem searchMenuItem;
    /**
     * View holders keyed by a String, so a second holder stored under the same key replaces the
     * first.
     */
    private Map<String, FeedForumParentAdapterRecyclerView<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();
    /**
     * Progress ring of the audio card last sent to the advanced audio player. It is read from the
     * tapped view's tag.
     */
    private RoundProgress roundProgress;
    private boolean isPushNotificationChecked;
    private ImageView ivMerchandiseFilter;
    private ImageView ivGridButton;
    private ImageView ivListButton;
    private LinearLayout listFormatButtonContainer;
    /**
     * Looked up in the host activity's layout, not in this fragment's view, so its children are
     * swapped by changeLoaderViewUI and its margin by updateHeader.
     *
     * Cast to LinearLayout in manageMarginForSkeleton and expected to contain R.id.feedSkeleton.
     */
    private View loaderView;
    /**
     * Starts true and is cleared the first time the cached first page is used, so the cache is
     * served at most once.
     */
    private boolean shouldShowCachedList = true;
    /**
     * Spacing decoration used only in grid mode; both layout switches remove it first, so it is
     * never attached twice.
     *
     * Spacing decoration built with the value 15; it is removed from the list when the fragment
     * switches to the plain linear layout for non-merchandise cards.
     */
    private SpacesItemDecorationLeftRightExceptFirst spacesItemDecorationLeftRight = new SpacesItemDecorationLeftRightExceptFirst(15);
    private RecyclerViewEndlessScrollListener endlessScrollListener = null;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private ArrayList<String> listProductId;
    private List<CustomSku> mProductSkuList;
    /**
     * The full card list including ad cards; switching back to list mode rebuilds the adapter from
     * this list so the ads reappear after grid mode.
     *
     * Emptied whenever a new category filter is applied, so results from the previous filter are
     * not mixed in.
     *
     * Cleared on every pull-to-refresh, before the adapter is trimmed.
     *
     * Collects every card from responses while "Product" is among cardTypes, and keeps the ad
     * cards that filterCardsWithOutAds removes from the adapter.
     */
    private List<NewsFeedItem> listWithAds = new ArrayList<>();
    /**
     * When true, the next onScroll skips the tab bar and button toggling once and then resets it
     * to false.
     */
    private boolean isForceScroll = false;
    /**
     * Broadcast receiver that updates the feed after product purchases, alternate subscription
     * responses, ended live chats, location changes and feed item changes.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        // Dispatches on the intent action; each branch reads its item id from a different extra
        // ("item" for completion, deal and live-chat events, "itemID" for changes and like/comment
        // updates).
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                //update NewsFeed for the purchased item
                onBroadcastActionProductPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBradcastActionAlternateSubscription();
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED") ||
                    intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED")) {
                onBroadcastActionLiveChatEnd(intent);
            } else if (intent.getAction() != null &&
                            intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                onBradcastActionSignificantLocation();
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")) {
                onBradcastActionFeedComplete(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")) {
                onBradcastActionFeedComplete(intent, RefreshType.DEAL_EXPIRED);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")) {
                onBradcastActionFeedComplete(intent, RefreshType.DEAL_SOLD_OUT);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT")) {
                updateLikeComment(intent);
            }
        }

        // Copies like, comment and favourite state from the extras straight into the adapter's
        // item object without notifying the adapter. Missing int extras become 0 and a missing
        // favourite flag becomes false, so a partial broadcast resets those counts. An unknown id
        // or a missing "itemID" extra leaves the item unchanged.
        private void updateLikeComment(Intent intent) {
            if (intent == null || !intent.hasExtra("itemID")) return;

            String itemId = intent.getStringExtra("itemID");
            NewsFeedItem newsFeedItem = adapter.getItem(itemId);
            if (newsFeedItem == null) return;
            newsFeedItem.setTotalComments(intent.getIntExtra("comment_count", 0));
            newsFeedItem.setLikes_count(intent.getIntExtra("like_count", 0));
            newsFeedItem.setHas_liked(intent.getIntExtra("is_liked", 0));
            newsFeedItem.setIs_favorite(intent.getBooleanExtra("is_favorite", false));
            // The like type is replaced only when the extra is present and non-null; otherwise the
            // item keeps its previous like type.
            if (intent.hasExtra("like_type") && intent.getStringExtra("like_type") != null) {
                newsFeedItem.setLikeType(LikeType.getValueByName(intent.getStringExtra("like_type")));
            }
            // like_frequency arrives as a JSON string and is parsed into a LikeFrequency object
            // before it is stored on the item.
            newsFeedItem.setLikeFrequency(ConversionHelper.objectFromJson(intent.getStringExtra("like_frequency"), LikeFrequency.class));
            newsFeedItem.setLikedByUsers(intent.getParcelableArrayListExtra("liked_by"));

        }

        // A changed feed item only needs its like and comment counts refreshed, so the lighter
        // REFRESH_LIKE_COMMENT_COUNT mode is used.
        private void onBroadcastActionFeedChanged(Intent intent) {
            String itemId = intent.getStringExtra("itemID");
            refreshSingleFeedCard(itemId, RefreshType.REFRESH_LIKE_COMMENT_COUNT);
        }

        // With no refresh type given, a completed feed item is refreshed in the COMPLETE_ITEM
        // mode; nothing happens when the "item" extra is absent.
        private void onBradcastActionFeedComplete(Intent intent) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, RefreshType.COMPLETE_ITEM);
            }
        }

        // Shared by the deal-expired and deal-sold-out actions, which differ only in the
        // RefreshType passed to refreshSingleFeedCard.
        private void onBradcastActionFeedComplete(Intent intent, RefreshType refreshType) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, refreshType);
            }
        }

        // While the fragment is paused, it only records that a reload is due instead of reloading
        // a list that is not on screen. Any exception from the refresh is logged by its message
        // and not rethrown, so a failed reload never crashes the receiver.
        private void onBradcastActionSignificantLocation() {
            try {
                if (isInBackground) {
                    doRefreshOnresume = true;
                } else {
                    refreshList();
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }

        // An ended live text or video chat both refresh the matching card in the
        // LIVE_CHAT_COMPLETE mode.
        private void onBroadcastActionLiveChatEnd(Intent intent) {

            if (intent.getStringExtra("item") != null) {
                String itemId = intent.getStringExtra("item");
                refreshSingleFeedCard(itemId, RefreshType.LIVE_CHAT_COMPLETE);
            }
        }

        // Only rebinds the existing rows; no data is fetched again.
        private void onBradcastActionAlternateSubscription() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The product is recorded as purchased first, then matching cards are flagged, and only
        // then are all rows rebound, so the redraw already sees the purchased state.
        private void onBroadcastActionProductPurchase(Intent intent) {
            String productId = intent.getStringExtra("purchase_product_id");
            addPurchasedProductInPurchasedList(productId);
            updateNewsFeedForPurchasedProduct(productId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


    };
    private FeedFilterCtaResponse feedFilterCtaResponse;
    /**
     * Theme of the feed this fragment shows. It is compared with a card's theme when the author
     * area is tapped. When it is null, any card that has theme info opens its featured feed. When
     * it is set, only a card whose non-blank theme name differs from it opens one.
     *
     * Supplies every color that updateUiWithTheme reads; each read sits in a try block, so a null
     * value or an unparsable color only skips that step.
     */
    private FeaturedFeeds mainFeedThemeInfo;
    private List<CTAButtonBean> mainFeedCtaList;
    /**
     * The one card whose audio is active. Every player callback writes its state into this card's
     * content, and refreshChild uses its id to find the row.
     */
    private NewsFeedItem currentPlayingSong = null;
    /**
     * Set together with currentPlayingSong whenever a new audio card starts.
     *
     * Adapter position of the card tied to the playing track; -1 marks that no card matches, and
     * isInvalidIndex guards each use.
     *
     * -1 marks no song; killFeedAudioPlayer resets it only when Constants.IS_AAP_ENABLED is false.
     */
    private int currentPlayingSongIndex;
    // used to filter news feed by card type
    /**
     * When null, no card-type checks apply. "Product" switches to merchandise layouts and
     * skeletons, and "Playlist", "Album" or "AudioTrack" select the audio skeleton on refresh.
     *
     * Card types in this feed. Containing "Product" switches the empty-feed text and the skeleton
     * style.
     *
     * Card type filter; when it contains "Product", ad cards are stripped from a flat layout and
     * responses are also added to listWithAds.
     *
     * Card type filter sent with each feed request; redirectToCard narrows it to the selected
     * card's single type, and later requests keep that narrowing.
     */
    private ArrayList<String> cardTypes;
    /**
     * Set the first time onLoadMore shows the footer spinner, so later page loads do not set the
     * visibility again.
     */
    private boolean isShowingListFooterProgress;
    /**
     * When true, collapsing the search item discards the shown results and reloads the unfiltered
     * feed; when false, collapsing only restores the header logo.
     *
     * isSearched is set on every accepted search submit; isFetchingSkuDetailAgain is set when an
     * unlock type 6 item has no SKU.
     */
    private boolean isSearched;
    private ManualAdCardsProvider cardProvider;
    private ProgrammaticAdsManager programmaticAdsManager;

    /**
     * animateFAB replaces this on each open attempt; onActivityResult forwards to it only once it
     * exists.
     */
    private PermissionHelper permissionHelper;
    /**
     * When set, the next onResume discards the loaded pages and refetches from the first page
     * instead of just redrawing.
     *
     * Set to true when a live video chat is opened, so the fragment can tell on return that it
     * left the screen for that chat.
     */
    private boolean doRefreshOnresume;
    /**
     * When false, onCreateOptionsMenu inflates nothing, so searchMenuItem and searchView are not
     * set up by that call.
     */
    private boolean doShowView;
    private ProgressBar listViewFooterProgressBarView;
    /**
     * Blocks a second video launch. playVideo sets it true and videoPlayerRunnable clears it 1000
     * ms later, so repeat taps within that second do nothing.
     */
    private boolean isVideoPlayerAlreadyOpen;
    /**
     * playVideo posts to this handler without a null check, so it must be assigned before any
     * video is played.
     */
    private Handler videoPlayHandler;
    /**
     * Clears the guard that marks the video player as open, letting the next video tap open it
     * again once this runnable has been posted and run.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private Handler updateHandler = new Handler();
    /**
     * Delay in milliseconds, used only when the runnable below reposts itself.
     */
    int delay = 1000;
    // Removes its own pending callbacks; reschedules itself only if that fails
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateHandler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };
    private String pushNotificationText;

    /**
     * Feed item that the end-of-chat dialog refers to; every path that shows that dialog sets it
     * first, because onDialogAction reads it later.
     */
    private NewsFeedItem mChatItem;
    /**
     * Runs customRunnable once per second; the two are replaced together whenever a response has
     * products.
     */
    private Timer timer;
    private String facebookShareText;
    private String twitterShareText;
    /**
     * These three flags are only written by onCheckedChanged.
     */
    private boolean isFacebookChecked;
    private boolean isTwitterChecked;
    /**
     * Video item replayed by onResume when hasVideoPlayed is set and the item's unlock type is 0.
     *
     * Card whose video was last started from the video area or from a video call-to-action button.
     * It is assigned before the playback helpers are called.
     */
    private NewsFeedItem tempVideoItem;

    //selected filter ids of feed topics
    /**
     * Topic ids kept as strings; setHeroImage parses each with Integer.valueOf, so a non-numeric
     * id throws NumberFormatException.
     *
     * Set together with groupFilterIds by applyFeedFilter and passed unchanged to the feed
     * request.
     */
    private List<String> feedTopicFilterIds;

    private String pendingSearchQuery;
    /**
     * Set together with isCallToOnNewsFeedResponsePending when the loaded cards contain products,
     * before onNewsFeedResponse is called.
     */
    private NewsFeedResponse pendingNewsFeedResponse;
    /**
     * Holds the tag of the request whose product-bearing response was parked, so that response can
     * later be checked against requestTag.
     */
    private String pendingCurrentRequestTag;
    private boolean pendingIsTabSelected;
    private View news_feed_list_header_bg_view, newsFeedHeaderLayout;
    private ImageView imgHeroImageOverlayStrip;
    private DrawerLayout merchandiseDrawerLayout;
    /**
     * Created once, lazily, the first time merchandise cards are shown with categories available;
     * later calls only bring the drawer to front.
     */
    private MerchandiseCategoriesFragment merchandiseCategoriesFragment;
    //selected filter ids of merchandise
    /**
     * A non-null, non-empty list means a category filter is active; the filter icon gets the
     * default tint then, otherwise dark gray or the client's configured colour. It holds the same
     * list object passed to onApplyFilter, not a copy.
     */
    private List<Integer> merchandiseCategoryFilterIds;
    private boolean isPurchasesFetched;
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};

    /**
     * Pixel distance each carousel arrow tap scrolls. It is set in getHeaderView from 270dp on
     * tablets or 154dp on phones, and must be set before the arrows are clicked.
     */
    private int slidingCtaButtonWidth;
    /**
     * Set to true on a video-area tap when the card type is video, seasonextra, movie, movieextra
     * or episode. The movie, movieextra, episode and seasonextra branches reset it to false before
     * their loaders run, so after a tap it stays true only for types that play directly.
     *
     * Reset to false each time playVideo starts.
     */
    private boolean hasVideoPlayed;

    /**
     * Cleared at the start of onNewsFeedResponse; the code that sets it is outside this class.
     */
    private boolean isFetchingSkuDetailAgain, isCallToOnNewsFeedResponsePending;
    /**
     * Computed once from this instance's hash code; the same token is used in onCreate both to add
     * the billing listener and to request SKU details, tying those billing calls to this instance.
     *
     * Token identifying this fragment's billing listener, passed to removeListener in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Track length divided by 100, the same scale applied to seek positions, so the card's
     * progress max and progress value can be compared directly.
     */
    private long songTotalDuration;
    /**
     * Stays null unless assigned; both the refresh handler and the scroll listener skip all of
     * their timer work while it is null.
     */
    private SaleTimerTask customRunnable = null;
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Always null-checked and type-checked before use, unlike feedActivity, which is cast
     * directly.
     *
     * Host activity passed to the engagement, live-chat and CTA helpers. Other calls in the router
     * use getActivity() or getBaseActivity() instead.
     */
    private Activity mActivity;

    @Override
    public void onClick(View view) {
        // Dispatches the filter, list and grid buttons of the merchandise header; any other view
        // id is ignored.
        switch (view.getId()) {
            case R.id.iv_filter:
                openMerchandiseCategoryFilterDrawer();
                break;
            // List mode swaps the skeleton loader and layout manager, then clears the adapter and
            // adds the header back before the full listWithAds, so the header stays at position 0.
            case R.id.iv_list:
                changeLoaderViewUI(R.layout.layout_feed_skeleton);
                this.setMerchandiseListView();
                this.setMerchandiseLayoutType(false);
                adapter.clear();
                addHeader();
                adapter.addAll(listWithAds);
                adapter.notifyDataSetChanged();
                break;
            // Ad cards are filtered out before the grid layout is applied, so the two-column grid
            // shows only non-ad cards.
            case R.id.iv_grid:
                filterCardsWithOutAds();

                changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
                this.setMerchandiseGridView();
                this.setMerchandiseLayoutType(true);
                break;
        }
    }

    /**
     * The merchandise category drawer is anchored on the right edge, so it is opened with
     * Gravity.RIGHT.
     */
    private void openMerchandiseCategoryFilterDrawer() {
        merchandiseDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void setMerchandiseGridView() {
        if (listView != null) {
            // Two spans per row; with the lookup below, position 0 fills a whole row and positions
            // 1 and 2 share the next row.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.addItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(layoutManager);
            // The endless scroll listener is set up again for each new layout manager, because the
            // old one was created for the previous manager.
            setupEndLessScrollListener(layoutManager);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header spans the full width, every other item takes one column
                    return position == 0 ? 2 : 1;
                }
            });

        }

    }

    /**
     * Uses a plain vertical layout and drops the grid spacing decoration; every card takes the
     * full width.
     */
    public void setMerchandiseListView() {
        if (listView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(linearLayoutManager);
            setupEndLessScrollListener(linearLayoutManager);
        }
    }

    /**
     * The selected button gets the default tint, and the other button gets the client's unselected
     * colour or dark grey when none is set. A non-empty colour string that Color.parseColor cannot
     * read throws IllegalArgumentException.
     */
    private void setMerchandiseLayoutType(boolean isGrid) {
        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
        if (isGrid) {
            ivGridButton.setImageResource(R.drawable.grid_active);
            ivListButton.setImageResource(R.drawable.ic_list);

            AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton);
            if (!TextUtils.isEmpty(obvoMexClient.getMerchFilterUnselectedIconColor())) {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton, Color.parseColor(obvoMexClient.getMerchFilterUnselectedIconColor()));
            } else {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton, Color.DKGRAY);
            }
        } else {
            ivListButton.setImageResource(R.drawable.list_active);
            ivGridButton.setImageResource(R.drawable.ic_grid);

            AppUtils.changeImageViewTintColor(getBaseActivity(), ivListButton);

            if (!TextUtils.isEmpty(obvoMexClient.getMerchFilterUnselectedIconColor())) {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton, Color.parseColor(obvoMexClient.getMerchFilterUnselectedIconColor()));
            } else {
                AppUtils.changeImageViewTintColor(getBaseActivity(), ivGridButton, Color.DKGRAY);
            }
        }

        // Tells the adapter which layout is active, so grid and list cards can be bound
        // differently.
        adapter.setFlatLayout(isGrid);
    }

    /**
     * Flags every card whose product id matches, so duplicate cards for one product are all
     * marked. Cards with an empty product id are skipped. Each item is cast to NewsFeedItem. The
     * adapter is not notified here; the caller does that.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null || TextUtils.isEmpty(productId)) {
            return;
        }
        for (Response response : adapter.getAllItems()) {
            NewsFeedItem item = (NewsFeedItem) response;
            if (!TextUtils.isEmpty(item.getProductId()) && item.getProductId().equals(productId)) {
                item.setPurchased(true);
            }
        }
    }

    /**
     * Shows the permission explanation alert once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().
                showPermissionAlert(getContext(), getString(R.string.permission_alert_message));
    }

    /**
     * Results are forwarded only when a PermissionHelper exists; otherwise only the superclass
     * handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registration and argument reading happen here, once per fragment instance and before any
     * view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null purchased list, even an empty one, counts as purchases already fetched.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            isPurchasesFetched = true;
        }
        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
        setHasOptionsMenu(true);
        // Topic filters are loaded only when the client enables feed sub-topics; otherwise
        // feedTopicFilterIds stays null.
        if (AppSession.getInstance().getObvoMexClient().isEnableFeedSubTopic()) {
            feedTopicFilterIds = AppSession.getInstance().getMainUser().getSelectedFeedTopics();
        }
        mActivity = getActivity();
        cardProvider = new ManualAdCardsProvider();
        programmaticAdsManager = new ProgrammaticAdsManager();
        AppUtils.requestSkuDetailsForSubscrition(getBaseActivity(), ((BaseActivity) getBaseActivity()).getBilling(), billingManagerRequestToken);
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        searchQuery = (String) getArgument("search_extra", null);

        // The filter also lists actions that onReceive has no branch for; such broadcasts reach
        // the receiver and match no branch.
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");

        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("alternate_subscription_response");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");

        // The receiver is registered only on API level 26 and above, with the flag from AppUtils
        // that keeps it from being exported to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getBaseActivity().
                    registerReceiver(contentChangedReceiver, intentFilter, AppUtils.getReceiverNotExportedFlag());
        }
        // A Handler created without a Looper binds to the looper of the thread running onCreate,
        // so posted runnables run on that thread.
        videoPlayHandler = new Handler();

    }

    /**
     * Marks the fragment as backgrounded so later broadcasts can defer work that needs a visible
     * list.
     */
    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    /**
     * Selects how refreshSingleFeedCard updates one card: after a live chat ends, when an item is
     * completed, when a deal expires or sells out, or when only like and comment counts changed.
     *
     * Passed to refreshSingleFeedCard to say why a card is reloaded. A finished poll vote uses
     * COMPLETE_ITEM.
     *
     * Chooses which change refreshSingleFeedCard applies to the matched card before redrawing it.
     */
    public enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
        DEAL_SOLD_OUT,
        REFRESH_LIKE_COMMENT_COUNT;

        /** Sets the card's flag for this refresh; COMPLETE_ITEM and the like-count refresh set none. */
        void applyTo(NewsFeedItem item) {
            switch (this) {
                case LIVE_CHAT_COMPLETE:
                    item.getContent().setStatus(false);
                    break;
                case DEAL_EXPIRED:
                    item.getContent().setDealExpired(true);
                    break;
                case DEAL_SOLD_OUT:
                    item.getContent().setIs_sold_out(true);
                    break;
            }
        }
    }

    /*
     * Shows a scrolling news feed whose layout, loading skeleton and controls depend on the card types
     * passed in the fragment arguments. updateCardTypes picks a skeleton, sets up either the
     * merchandise grid/list toggle and category filter drawer or a plain linear list, empties the
     * adapter except for a re-added header, and then either shows one card handed over by a
     * FeedActivity or requests the feed. A search item in the options menu hides the other menu items
     * while it is expanded and restores them afterwards. Filter callbacks and the search collapse
     * reset paging and request fresh data. They rely on the adapter keeping its header at index 0.
     * Fields such as searchQuery, isSearched, merchandiseCategoryFilterIds and invisibleMenuItem carry
     * state between the menu, the filter drawer and the feed requests.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!doShowView) {
            return;
        }
        inflater.inflate(R.menu.newsfeed_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);

        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());

        // Store invisible menu items so closing the search view keeps their visibility.
        invisibleMenuItem.clear();
        // Snapshot taken right after inflation, before any search expansion hides items.
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                invisibleMenuItem.add(i);
            }
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                //Store invisible menu item if some menu item is set invisible.
                invisibleMenuItem.clear();
                // Re-snapshot on expand because items may have been hidden since inflation, then
                // hide every item. Example: with three items where item 1 was hidden, the list
                // becomes [1]; on collapse only items 0 and 2 are shown again.
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible()) {
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }

                // Hide header logo while searching
                ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);
                // Returning false here would stop the search action view from expanding.
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // First show optional menu items inside search menu item
                for (int i = 0; i < menu.size(); i++) {
                    // Only items absent from the snapshot are made visible again.
                    if(!invisibleMenuItem.contains(i)){
                        menu.getItem(i).setVisible(true);
                    }
                }

                // Check whether search results are currently shown
                if (isSearched) {
                    // need to clear out old search results
                    if (adapter != null) {
                        // Clears the adapter's backing list in place, which also drops the header
                        // item, so addHeader below must run before new data arrives.
                        adapter.getAllItems().clear();
                        // Stops audio tied to cards that were just removed.
                        killFeedAudioPlayer();
                        // Null pagination makes the next request start from the first page rather
                        // than continuing the search results.
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // no longer showing search result
                    isSearched = false;

                    // request fresh data from server
                    searchQuery = null;
                    // The loader is only shown while the fragment is alive, since the view may
                    // already be gone when the menu callback fires.
                    if (isAlive()) {
                        loaderView.setVisibility(View.VISIBLE);
                    }

                    // Restores the header at index 0, which the filter callbacks later read back
                    // with get(0).
                    addHeader();
                    requestNewsFeed(false);
                } else {
                    // standard news feed is shown, the items stay as they are but the header logo is updated
                    if (AppSession.getInstance().getObvoMexClient() != null &&
                            AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
                        // The logo is brought back only when the client defines a feed banner.
                        ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
                    }
                }

                return true; // Return true to collapse action view
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        AppUtils.changeSearchViewCursor(getContext(), searchView);

        // attach search menu to fragment's onQueryTextListeners
        searchView.setOnQueryTextListener(this);

        // set search hint
        searchView.setQueryHint(getString(R.string.search_hint_text1));

        // change text color based on theme
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Restores menu items on close without clearing search results; those are only discarded
        // when the item collapses.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //  When search view containing text has been closed, show other menu items.
                for (int i = 0; i < menu.size(); i++) {
                    if(!invisibleMenuItem.contains(i)){
                        menu.getItem(i).setVisible(true);
                    }
                }
                // Returning true tells SearchView the listener handled the close, so its default
                // clearing and iconifying is skipped.
                return true;
            }
        });

        // Reapplies a stored query after the menu is recreated; submitting it triggers this
        // fragment's query-submit callback again.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }

    /**
     * Must run after listView, loaderView, mSwipeLayout, listFormatButtonContainer and adapter
     * exist, since several of them are used without null checks. The layout manager is installed
     * before any request, so new results bind to the right layout.
     */
    public void updateCardTypes(boolean onlyShowTimeline) {

        // A null argument means no type filter: the default skeleton and the linear list are used.
        cardTypes = (ArrayList<String>) getArgument("newsfeed_card_types", null);

        // When redirected, the grid default is ignored in every check below: skeleton, layout
        // manager and flat layout all fall back to list form.
        boolean isRedirect = isRedirect();

        // adjust layout to match requested types
        if (cardTypes != null && (cardTypes.contains("Playlist") ||
                cardTypes.contains("Album") ||
                cardTypes.contains("AudioTrack"))) {

            // Show audio skeleton view
            changeLoaderViewUI(R.layout.layout_feed_skeleton_audio);

        } else if (cardTypes != null && cardTypes.contains("Product")
                && AppSession.getInstance().getObvoMexClient().isShowGridListOption()
                && AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault()
                && !isRedirect){

            // Show merchandise skeleton view
            changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
        } else {
            // Show default skeleton view
            changeLoaderViewUI(R.layout.layout_feed_skeleton);
        }

        // Setup adjust for showing merchandise related object
        if(cardTypes != null && cardTypes.contains("Product")){

            // Looked up for every Product feed so the branch that hides it still has a reference.
            ivMerchandiseFilter = listFormatButtonContainer.findViewById(R.id.iv_filter);

            // Hide merchandise filter icon if no merchandise categories
            if(AppSession.getInstance().getMerchandiseCategoriesList() != null && !AppSession.getInstance().getMerchandiseCategoriesList().isEmpty()){

                // The container is shown whenever categories exist, even if the grid/list option
                // is off, so the filter icon stays reachable.
                listFormatButtonContainer.setVisibility(View.VISIBLE);

                // Update merchandise filter icon based on if there is filter value or not
                 if(merchandiseCategoryFilterIds != null && !merchandiseCategoryFilterIds.isEmpty()){

                   // The two-argument call applies the default tint used for an active filter.
                   AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter);
                }else{

                   if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMerchFilterUnselectedIconColor())){
                       // The client colour must be a string Color.parseColor accepts, otherwise it
                       // throws IllegalArgumentException.
                       int unselectedFilterICon = Color.parseColor(AppSession.getInstance().getObvoMexClient().getMerchFilterUnselectedIconColor());
                       AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
                   }else {
                       // Dark gray is the fallback when the client gives no unselected colour.
                       int unselectedFilterICon = Color.DKGRAY;
                       AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
                   }
                }

                ivMerchandiseFilter.setOnClickListener(this);

            }else{
               //  Not show merchandise filter icon
               ivMerchandiseFilter.setVisibility(View.GONE);
            }

            // Show and hide grid list option
            if(AppSession.getInstance().getObvoMexClient().isShowGridListOption()){

                listFormatButtonContainer.setVisibility(View.VISIBLE);

                // Both toggle buttons are looked up and made visible only when the client enables
                // the grid/list option.
                ivGridButton = listFormatButtonContainer.findViewById(R.id.iv_grid);
                ivListButton = listFormatButtonContainer.findViewById(R.id.iv_list);

                ivGridButton.setVisibility(View.VISIBLE);
                ivListButton.setVisibility(View.VISIBLE);

                ivGridButton.setOnClickListener(this);
                ivListButton.setOnClickListener(this);

                // Update display mode icon based on default mode
                setMerchandiseLayoutType(AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault());

            }else{

                // Remove grid/list option button if not support grid view option
                listFormatButtonContainer.findViewById(R.id.iv_grid).setVisibility(View.GONE);
                // With the option disabled, both toggle buttons are hidden, but the container may
                // stay visible for the filter icon.
                listFormatButtonContainer.findViewById(R.id.iv_list).setVisibility(View.GONE);
            }

            // Grid is used only when the client defaults to grid and the screen is not a redirect,
            // matching the skeleton choice made above.
            if(AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirect){

                // change layout manager to grid view
                setMerchandiseGridView();

            }else{


                // change layout manager to list view
                setMerchandiseListView();
            }

            // set up merchandise drawer layout when there are merchandise categories
            if (AppSession.getInstance().getMerchandiseCategoriesList() != null && !AppSession.getInstance().getMerchandiseCategoriesList().isEmpty()) {

                // Preload merchandise categories for filter data
                if (merchandiseCategoriesFragment == null){

                    // The fragment receives this as its filter callback, so onApplyFilter and
                    // onClearFilter below are invoked from the drawer.
                    merchandiseCategoriesFragment = MerchandiseCategoriesFragment.newInstance();
                    merchandiseCategoriesFragment.setMerchandiseFilterCallback(this);

                    // commit schedules the transaction rather than running it at once, so the
                    // drawer content appears on a later frame.
                    getBaseActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_nav_drawer, merchandiseCategoriesFragment).commit();
                    // The drawer is unlocked only once categories exist, so users can swipe it
                    // open.
                    merchandiseDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                // set merchandise drawer layout bring to front
                merchandiseDrawerLayout.bringToFront();
            }

            // Set flat layout for merchandise grid
            adapter.setFlatLayout(!isRedirect && AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault());

        }else{

            // Load other card objects

            // There is only list view option for non-merchandise objects
            if(listFormatButtonContainer != null){
                listFormatButtonContainer.setVisibility(View.GONE);
            }

            // Disable flat layout for non-merchandise objects
            if(adapter != null){
                adapter.setFlatLayout(false);
            }

            // Set linear layout manager for non-merchandise objects
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // Drops the spacing used by merchandise layouts before switching to a plain vertical
            // list.
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(layoutManager);
            // The endless-scroll listener is rebound to the new manager so paging follows the
            // current layout.
            setupEndLessScrollListener(layoutManager);

            adapter.setFlatLayout(false);
        }

        // Clear loaded data from previous condition from other type of card
        if (adapter != null) {
            // An empty adapter is left as is. A non-empty one is emptied and gets its header back,
            // so stale cards of another type never remain.
            if (adapter.getAllItems().size() > 0) {
                adapter.getItem(0);
                adapter.clear();
                addHeader();
            }

            killFeedAudioPlayer();
            // Resetting pagination means the request below loads page one for the new card types.
            adapter.setPagination(null);

            if (tvNoContentIfHeaderShown != null) {
                tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }


        // Single-card mode: a FeedActivity that already holds a feed item shows only that card.
        if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {

            // request the server time when the intent asks for it
            if (mActivity.getIntent() != null && mActivity.getIntent().
                    hasExtra("GET_TIME")) {
                // With the GET_TIME extra, the card is fetched through a filtered request instead;
                // pull-to-refresh stays off while a single card is shown.
                requestNewsFeedWithFilterToGetServerTime();

                // Disable pull to refresh when show a single card
                mSwipeLayout.setEnabled(false);
                loaderView.setVisibility(View.VISIBLE);
            } else {
                ArrayList<NewsFeedItem> feedItem = new ArrayList<>();
                // The held item is wrapped in a one-card response and fed through
                // onNewsFeedResponse, so it is rendered exactly like server data; the two extra
                // arguments are passed as null.
                feedItem.add(((FeedActivity) mActivity).getFeedItem());

                NewsFeedResponse response = new NewsFeedResponse();
                response.setCards(feedItem);
                onNewsFeedResponse(response, null, null);

                loaderView.setVisibility(View.GONE);
                // Enable pull to refresh
                mSwipeLayout.setEnabled(true);
                // Ends any refresh indicator, since no network request is pending in this branch.
                finishRefreshing();
                ((FeedActivity) mActivity).setRequestApiCalled(true);
            }
        } else {
            // Enable pull to refresh
            mSwipeLayout.setEnabled(true);
            // Load needed feed with initial search filter if any
            requestNewsFeedWithFilter(searchQuery, onlyShowTimeline);
        }
    }

    /**
     * Called from the category drawer. It stores the chosen ids, updates the icon, keeps only the
     * header, resets paging, requests filtered data and closes the drawer on the right edge.
     */
    @Override
    public void onApplyFilter(List<Integer> categoryIds) {

        merchandiseCategoryFilterIds = categoryIds;

        // update merchandise filter icon color and alpha based on if filter selections are applied
        if (merchandiseCategoryFilterIds != null && !merchandiseCategoryFilterIds.isEmpty()) {
            AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter);
            ivMerchandiseFilter.setAlpha(1.0f);
        } else {
            // An empty selection looks the same as a cleared filter: gray icon at half opacity.
            int unselectedFilterICon = Color.DKGRAY;
            AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
            ivMerchandiseFilter.setAlpha(0.5f);
        }

        if (adapter != null) {
            // Requires the adapter to hold at least its header at index 0; everything after it is
            // discarded.
            NewsFeedItem header = (NewsFeedItem) adapter.getAllItems().get(0);
            adapter.clear();
            adapter.add(header);
            adapter.setPagination(null);
            // Both pagination and page info are reset so the filtered request starts from the
            // first page.
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }

        // The loader covers the empty list until the filtered response arrives.
        loaderView.setVisibility(View.VISIBLE);

        listWithAds.clear();

        // Get feed with new fresh data applied to filter
        requestNewsFeedWithFilter(searchQuery, false);

        // Close nav drawer
        merchandiseDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onClearFilter() {

        if (merchandiseCategoryFilterIds != null) {
            // Clears the list in place; since it is the list given to onApplyFilter, that caller's
            // list is emptied too.
            merchandiseCategoryFilterIds.clear();
        }

        int unselectedFilterICon = Color.DKGRAY;
        AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
        // Same unselected look as applying an empty filter.
        ivMerchandiseFilter.setAlpha(0.5f);

        if (adapter != null) {
            // Same header-preserving reset as in onApplyFilter, with the same index-0
            // precondition.
            NewsFeedItem header = (NewsFeedItem) adapter.getAllItems().get(0);
            adapter.clear();
            adapter.add(header);
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }

        if (tvNoContentIfHeaderShown != null) {
            // Any "no content" message from the filtered results is hidden before the unfiltered
            // data loads.
            tvNoContentIfHeaderShown.setVisibility(View.GONE);
        }

        loaderView.setVisibility(View.VISIBLE);

        // Get feed with new fresh data applied to filter
        requestNewsFeedWithFilter(searchQuery, false);

        // Close nav drawer
        merchandiseDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Saves the first visible adapter position under "listview_position"; nothing is saved when
     * the list or its layout manager is missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // GridLayoutManager is checked first, but since it extends LinearLayoutManager both
            // branches save the same value.
            if(listView.getLayoutManager() instanceof GridLayoutManager){

                final GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();
                outState.putInt("listview_position", layoutManager.findFirstVisibleItemPosition());
            }else  if(listView.getLayoutManager() != null){

                final LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                outState.putInt("listview_position", layoutManager.findFirstVisibleItemPosition());

            }
        }
    }

    /*
     * Builds the main feed screen by inflating the list layout and putting a NewsFeedAdapterFeed into
     * a RecyclerView, with a synthetic header item always at position 0. A skeleton placeholder is
     * shown while data loads. Pull-to-refresh stops the sale timer and feed audio, trims the adapter
     * back to the header, picks a skeleton that matches the card types, and asks for the feed again.
     * An endless scroll listener pages in further results and, on each scroll, rebuilds the sale
     * task's map of visible merchandise view holders and hides or shows the tab bar and floating
     * button. The adapter's pagination, the activity-owned loader view and cardTypes are shared by all
     * these paths.
     */

    /**
     * Sets up the views, adapter and listeners. It then either shows the single feed item held by
     * the activity, requests the feed, or, when a search query is already set, requests nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view_feed, container, false);

        // The navigation analytics event is sent only when the separate home screen is disabled.
        if (!Constants.IS_HOME_ENABLED) {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION, GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
        }

        // The default skeleton goes into the activity's loader right away, before any request is
        // made.
        loaderView = getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
        changeLoaderViewUI(R.layout.layout_feed_skeleton);

        listViewFooterProgressBarView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressBar);

        // Throws ClassCastException if the host is not a FeedActivity, and the theme info and CTA
        // list read here are used later by changeLoaderViewUI.
        feedActivity = (FeedActivity) getActivity();
        mainFeedThemeInfo = feedActivity.getMainFeedThemeInfo();
        mainFeedCtaList = feedActivity.getCtaButtonBeanList();

        merchandiseDrawerLayout = view.findViewById(R.id.drawer_layout);

        listView = view.findViewById(android.R.id.list);

        // The layout manager is chosen here, before the adapter and the scroll listener are
        // attached. setupEndLessScrollListener later receives whichever manager is set on listView
        // at that point.
        if (cardTypes != null && cardTypes.contains("Product")) {

            if (AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault()) {
                setMerchandiseGridView();
            } else {
                setMerchandiseListView();
            }
        }

        adapter = new NewsFeedAdapterFeed(getActivity(), this, this);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);

        // A tag tap replaces the stored group selection with just this group's cms id. It then
        // refreshes the options menu and the activity's group filter and reloads the list.
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            public void onTagClick(GroupItem item, int position) {
                item.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup((String.valueOf(item.getCms_id())), false);
                getActivity().invalidateOptionsMenu();
                ((FeedActivity) getActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }
        });

        fab = (ImageView) view.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(R.id.relative_distance).setBackgroundColor(color);
        view.findViewById(R.id.linear_distance).setBackgroundColor(color);
        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);

        listView.setAdapter(adapter);
        addHeader();

        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Converts dp to pixels. At density 2.0 this gives topMarginPx 160 and paddingPx 32, and
        // the refresh spinner ends at the same 80dp offset as the empty-state text.
        int topMarginPx = (int) (80 * getResources().getDisplayMetrics().density);
        int paddingPx = (int) (16 * getResources().getDisplayMetrics().density);
        tvNoContent.setPadding(paddingPx, topMarginPx, paddingPx, paddingPx);
        mSwipeLayout.setProgressViewOffset(false, 0, topMarginPx);
        mSwipeLayout.setBackgroundColor(Color.WHITE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The timer is cancelled and purged before finishTask so that no queued run fires
                // against views that are about to be cleared.
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                listWithAds.clear();

                // Keep only the header item while reloading
                if (adapter.getAllItems().size() > 0) {
                    // Index 0 is the header added by addHeader. Clearing and then re-adding it
                    // leaves the adapter with exactly one item while the reload runs.
                    NewsFeedItem newsFeedItem = (NewsFeedItem) adapter.getAllItems().get(0);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    adapter.add(newsFeedItem);
                }

                // Used only to keep the grid skeleton from showing after a redirect.
                boolean isRedirected = isRedirect();

                // Audio card types take precedence over Product. The grid skeleton needs the
                // grid/list option shown, grid as the default and no redirect; every other case
                // gets the plain skeleton.
                if (cardTypes != null && (cardTypes.contains("Playlist") || cardTypes.contains("Album") || cardTypes.contains("AudioTrack"))) {
                    changeLoaderViewUI(R.layout.layout_feed_skeleton_audio);
                } else if (cardTypes != null && cardTypes.contains("Product") &&
                        AppSession.getInstance().getObvoMexClient().isShowGridListOption() &&
                        AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirected) {
                        changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
                }
                else {
                    changeLoaderViewUI(R.layout.layout_feed_skeleton);
                }
                killFeedAudioPlayer();
                // With pagination cleared, onLoadMore returns early until a new response supplies
                // it, so scrolling cannot request a stale next page during the reload.
                adapter.setPagination(null);
                // Clears the activity's stored single feed item along with the list.
                if (mActivity != null && mActivity instanceof FeedActivity) {
                    ((FeedActivity) mActivity).setFeedItem(null);
                }

                isImpressionEventTriggered = false;

                // The swipe spinner is stopped at once because the skeleton loader now shows
                // progress. The reload keeps the current search query.
                loaderView.setVisibility(View.VISIBLE);
                mSwipeLayout.setRefreshing(false);
                requestNewsFeedWithFilter(searchQuery, false);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(true);
        setupEndLessScrollListener(listView.getLayoutManager());

        updateHeader();

        // The single-item replay needs no search query, a FeedActivity holding a feed item, and an
        // intent without the "GET_TIME" extra. A null intent or that extra means no request is
        // made at all.
        if (searchQuery == null && mActivity != null && mActivity instanceof FeedActivity
                && ((FeedActivity) mActivity).getFeedItem() != null) {
            if (mActivity.getIntent() == null || mActivity.getIntent().hasExtra("GET_TIME")) {
            } else {
                ArrayList<NewsFeedItem> arrayList = new ArrayList<>();
                arrayList.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse feedResponse = new NewsFeedResponse();
                feedResponse.setCards(arrayList);
                // Wraps the stored item in a one-card NewsFeedResponse so it goes through the
                // normal response handling, with no pagination.
                onNewsFeedResponse(feedResponse, null, null);
                loaderView.setVisibility(View.GONE);
                finishRefreshing();
                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                if (AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType().toLowerCase()) == null ) {
                    // done with fetching finally. BUT NO API CALL.
                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                }
            }

    } else if (searchQuery == null && (cardTypes == null || !cardTypes.contains("Product"))) {
            // The normal first load happens only when no search query is set; a shop's is made by
            // updateCardTypes, after its merchandise buttons and filter are set up.
            requestNewsFeed(true);
    }

        // The downloader is set up only when the AAP feature flag is enabled.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        AppUtils.setGenreList(getContext());

        requestVerifiedSelfPublishDetail();

        ((BaseActivity) requireActivity()).setBottomNavigationVisibility(true);
        // The custom header logo is applied only when the session client exists and has a feed
        // banner.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
            ActionBarUtils.setCustomHomeHeaderLOGO(((BaseActivity) requireActivity()), true);
        }
        return view;

    }

    /**
     * Adds the header only when the adapter is empty, which keeps it at position 0. The scroll
     * loop skips index 0 and refresh keeps index 0 for this reason.
     */
    private void addHeader() {
        if (adapter != null && adapter.getAllItems().size() == 0) {
            NewsFeedItem newsFeedItem = new NewsFeedItem();
            newsFeedItem.setType("header");
            adapter.add(newsFeedItem);
            adapter.notifyDataSet();
        }
    }

    /**
     * The scrolling-header toggle is read once here, so later changes to it do not affect this
     * listener.
     */
    private void setupEndLessScrollListener(RecyclerView.LayoutManager layoutManager) {
        boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();
        endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {

            private int mLastFirstVisibleItem;

            @Override
            public void onLoadFromTop() {
            }

            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onScroll(int dy) {
                // Locks the holder map while it is cleared and refilled, so other code that
                // synchronises on the same map never sees it half-built.
                if (customRunnable != null) {
                    synchronized (customRunnable.getViewHolderMapFeed()) {
                        customRunnable.getViewHolderMapFeed().clear();
                        // GridLayoutManager is tested first because it extends LinearLayoutManager
                        // and would otherwise match the linear branch.
                        if (listView.getLayoutManager() instanceof GridLayoutManager) {
                            // A position of -1 means nothing is visible. Otherwise every visible
                            // position except the header is checked; for example, with first 0 and
                            // last 4, positions 1 to 4 are examined.
                            if(((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() != -1 && (((GridLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() != -1)) {
                                for (int i = ((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition(); i <= ((GridLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition(); i++) {
                                    if (i == 0)
                                        continue;
                                    NewsFeedItem newsFeedItem = adapter.getItem(i);
                                    if (isMerchandiseItem(newsFeedItem)) {
                                        NewsFeedAdapterFeed.MerchandiseViewHolder viewHolder = (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView);
                                        if (viewHolder != null)
                                            customRunnable.getViewHolderMapFeed().put(i, (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView));
                                    }
                                }
                            }
                        }
                        else if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                            if(((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition() != -1 && (((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() != -1)) {
                                for (int i = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition(); i <= ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition(); i++) {
                                    if (i == 0)
                                        continue;
                                    NewsFeedItem newsFeedItem = adapter.getItem(i);
                                    if (isMerchandiseItem(newsFeedItem)) {
                                        customRunnable.getViewHolderMapFeed().put(i, (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(i, listView));
                                    }
                                }
                            }
                        }
                    }
                }



                // A positive dy (content moving up) hides the button. When the toggle is on and
                // there are more than two tabs, it also hides the tab bar and header background;
                // any other dy shows them again.
                if (!isForceScroll) {
                    if (dy > 0) {
                        if(isScrollable && feedActivity!=null && feedActivity.getTabHostFragment()!=null
                                && feedActivity.getTabHostFragment().tabLayout.getTabCount()>2){
                            feedActivity.getTabHostFragment().hideTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.GONE);
                        }
                        hideFab();
                    }
                    else {
                        if(isScrollable && feedActivity!=null && feedActivity.getTabHostFragment()!=null
                                && feedActivity.getTabHostFragment().tabLayout.getTabCount()>2){
                            feedActivity.getTabHostFragment().showTabsBar();
                            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                        }
                        showFab();
                    }

                    mLastFirstVisibleItem = firstVisibleItem;
                }

                isForceScroll = false;
            }

            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                if (adapter.getPagination() == null || StringUtils.isBlank(adapter.getPagination().getNext())) {
                    return;
                }
                if (!isShowingListFooterProgress) {
                    isShowingListFooterProgress = true;
                    if (listViewFooterProgressBarView != null) {
                        listViewFooterProgressBarView.setVisibility(View.VISIBLE);
                    }
                }
                requestNewsFeedWithFilter(searchQuery, false);
            }
        };
        listView.addOnScrollListener(endlessScrollListener);

    }

    /**
     * Pushes the loader down by the 50dp header height, and also sizes the header background view
     * once that view exists.
     */
    private void updateHeader() {
        if (feedActivity != null) {
            int margin = (int) AppUtils.convertDpToPixelTop(50f, getBaseActivity());
            try {
                // The cast fails, and is caught, whenever the loader's parent does not use
                // DrawerLayout params, so only the header view height is updated then.
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) loaderView.getLayoutParams();
                layoutParams.topMargin = margin;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Stays null until onHeaderInstantiated passes a header view to getHeaderView.
            if (news_feed_list_header_bg_view != null) {
                news_feed_list_header_bg_view.getLayoutParams().height = margin;
            }
        }
    }

    @Override
    public void onHeaderInstantiated(View view){
        if (view != null) {
            getHeaderView(view);
            updateHeader();
        }
    }

    /**
     * Works only when the loader is a LinearLayout. It replaces the loader's children with the
     * given skeleton layout and then adjusts the skeleton to match the feed's configuration.
     */
    private void changeLoaderViewUI(int mainFeedSkeleton) {
        if (loaderView instanceof LinearLayout) {
            LinearLayout loaderViewTemp = (LinearLayout) loaderView;
            loaderViewTemp.removeAllViews();
            LayoutInflater.from(getContext()).inflate(mainFeedSkeleton, loaderViewTemp, true);
            // For Product feeds the skeleton must contain view_merchandise_option. Otherwise the
            // option is hidden only if it is present.
            if (cardTypes!=null && !cardTypes.isEmpty() && (cardTypes.contains("Product"))) {
                loaderViewTemp.findViewById(R.id.view_merchandise_option).setVisibility(View.VISIBLE);
            } else if (loaderViewTemp.findViewById(R.id.view_merchandise_option) != null) {
                loaderViewTemp.findViewById(R.id.view_merchandise_option).setVisibility(View.GONE);
            }


            // Header hero image Toggle
            if(mainFeedThemeInfo != null) {
                View heroView = loaderViewTemp.findViewById(R.id.header_image);
                if (heroView != null) {
                    // INVISIBLE keeps the hero's space in the skeleton when the hero image is
                    // enabled, while GONE removes that space when it is not.
                    if(mainFeedThemeInfo.isToggle_hero_image()){
                        heroView.setVisibility(View.INVISIBLE);
                    } else{
                        heroView.setVisibility(View.GONE);
                    }
                }
                // CTA Buttons Toggle
                View ctaView = loaderViewTemp.findViewById(R.id.ll_cta);
                if (ctaView != null) {
                    // The CTA row follows the same rule: its space is kept only when CTA buttons
                    // are enabled for the app.
                    if(mainFeedThemeInfo.isEnable_cta_buttons_on_app()){
                        ctaView.setVisibility(View.INVISIBLE);
                    } else{
                        ctaView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /*
     * Shows a scrollable news feed of NewsFeedItem cards whose list header can hold a hero image, a
     * horizontal carousel of CTA buttons with arrow controls, and a "no content" message. While the
     * feed loads, a skeleton loader is shown, offset and coloured to match the header and theme.
     * onResume is the main control point: it either rebuilds the feed from page one or refreshes the
     * existing list, resumes a pending video, and opens a card whose id was left in app preferences.
     * Likes and unlikes update the item at once and redraw the list, and unlikePost rolls the change
     * back if the server reports failure.
     */

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        // Removing the audio callback stops the shared player from calling back into a fragment
        // that is no longer visible. feedActivity is reassigned in onResume.
        super.onStop();
        feedActivity = null;
        AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // Dismissal is wrapped so a failure there cannot stop the rest of the resume work.
        try {
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedActivity = (FeedActivity) getActivity();

        // The flag is cleared first so the full reload runs once. The early return skips keyboard
        // hiding and any pending card, leaving that card id in preferences for a later resume.
        if (doRefreshOnresume) {
            doRefreshOnresume = false;
            // Pagination is cleared before the request so getPageNumber falls back to "1" and the
            // feed restarts from the first page.
            adapter.setPagination(null);
            adapter.clear();
            addHeader();
            killFeedAudioPlayer();
            loaderView.setVisibility(View.VISIBLE);
            requestNewsFeed(false);
            return;
        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (hasVideoPlayed) {
                if (tempVideoItem != null) {
                    if (tempVideoItem.getUnlockType() == 0)
                        playVideo(tempVideoItem);
                }
            }
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getMainUser().getVerified() != null) {
                AppSession.getInstance().getMainUser().getVerified().equalsIgnoreCase("true");
            }

        }


        // getActivity() is null when the fragment is detached, so the keyboard is only hidden
        // while attached.
        if (getActivity() != null)
            KeyBoard.hide(getActivity());

        getCurrentAAPPlayingSong();

        SharedPref.getInstance(getActivity()).setSelectedMetadata("");

        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);

            // The id is removed from preferences before the request is sent, so the card is opened
            // at most once even if the request fails.
            String cardID = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();

            RestContext.getSingleCardAsync(cardID, getActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // On a null or failed response a long toast is shown, but only while still
                    // attached, because getActivity() supplies both the context and the string.
                    if (response == null || !response.isSuccess()) {
                        if (getActivity() != null) {

                            Toast.makeText(getActivity(),
                                    getActivity().getString(R.string.unable_to_fetch_card_deatail),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem newsFeedItem = singleCard.getCard();
                            if (newsFeedItem != null) {
                                redirectToCard(newsFeedItem);
                            }
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every release step shares one try block, so the first exception skips the remaining
        // steps and is only printed. For example, unregisterReceiver throws
        // IllegalArgumentException when the receiver was never registered.
        try {
            if (adapter != null) {
                adapter.clear();
                adapter = null;
            }
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
            if (customRunnable != null) {
                // The timer is cancelled and purged before finishTask, so no scheduled run of the
                // task can fire after it is finished.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the header views onto fields used elsewhere, such as imgHeroImage in setHeroImage and
     * manageMarginForSkeleton. It then sets the header's visibility and text from the current
     * filters and theme, and returns the same view it was given.
     */
    private View getHeaderView(View headerView) {


        newsFeedHeaderLayout = headerView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = headerView.findViewById(R.id.item_news_feed_headerView);


        if (AppUtils.isTablet(getContext())) {
            slidingCtaButtonWidth = AppUtils.dpToPx(getContext(), 270);
        } else {
            slidingCtaButtonWidth = AppUtils.dpToPx(getContext(), 154);
        }

        // The header background is shown only while the host tab layout is visible. With
        // feedActivity null, as after onStop, it is hidden.
        if (feedActivity != null && feedActivity.getTabHostFragment() != null
                && feedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }


        listFormatButtonContainer = headerView.findViewById(R.id.ll_listFormatButtonContainer);

        imgHeroImage = headerView.findViewById(R.id.imgHeroImage);
        imgHeroImageOverlayStrip = headerView.findViewById(R.id.img_overlay);
        imgHeroImageOverlayStrip.setVisibility(View.GONE);

        tvNoContentIfHeaderShown = headerView.findViewById(R.id.tvNoContent_headerView);

        // The filter message is used only for a Product feed with at least one merchandise
        // category filter. Any other feed, including a Product feed with an empty filter list,
        // gets the generic "no posts" text.
        if(cardTypes != null && cardTypes.contains("Product") && merchandiseCategoryFilterIds != null && merchandiseCategoryFilterIds.size() > 0){
            tvNoContentIfHeaderShown.setText(getString(R.string.no_items_matched_your_filter));
        }else {
            tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        }

        // The carousel is built only when the theme enables CTA buttons and the list has entries.
        // Otherwise the skeleton offset counts only the hero image height.
        if(mainFeedThemeInfo != null && mainFeedThemeInfo.isEnable_cta_buttons_on_app() && mainFeedCtaList != null && !mainFeedCtaList.isEmpty()){

            inflateCTAButtonInHeader(headerView);
            headerView.findViewById(R.id.layout_recyclerview_container).setVisibility(View.VISIBLE);
        }else {
            manageMarginForSkeleton(null);
            headerView.findViewById(R.id.layout_recyclerview_container).setVisibility(View.GONE);
        }


        return headerView;
    }

    /**
     * Builds the horizontal CTA carousel and wires its arrows. mainFeedCtaList must be non-null,
     * since its size is read both when this runs and on every scroll-state change.
     */
    void inflateCTAButtonInHeader(View headerView) {

        RelativeLayout recyclerLayout = headerView.findViewById(R.id.layout_recyclerview_container);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = headerView.findViewById(R.id.home_sliding_view);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        manageMarginForSkeleton(recyclerView);

        ImageView arrowLeft = (ImageView) headerView.findViewById(R.id.left_arrow);
        ImageView arrowRight = (ImageView) headerView.findViewById(R.id.right_arrow);
        int paddingImg = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
        arrowLeft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowLeft.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowLeft.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
        arrowLeft.setImageResource(R.drawable.ic_left);

        arrowRight.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowRight.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowRight.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
        arrowRight.setImageResource(R.drawable.ic_right);


        AppUtils.increaseTouchArea(arrowLeft);
        AppUtils.increaseTouchArea(arrowRight);


        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no laid-out children there is nothing to scroll, so the tap is ignored.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    recyclerView.smoothScrollBy(-slidingCtaButtonWidth, 0);
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, recyclerViewLayoutManager);
                }
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    recyclerView.smoothScrollBy(slidingCtaButtonWidth, 0);
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, recyclerViewLayoutManager);
                }
            }
        });


        recyclerLayout.setVisibility(View.VISIBLE);

        // This local adapter only feeds the carousel and hides the feed adapter field.
        HomeSlidingViewAdapter adapter = new HomeSlidingViewAdapter(getActivity(), mainFeedCtaList, true , mainFeedThemeInfo);

        adapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
            @Override
            public void onctaClicked(CTAButtonBean item) {
                CTAButtonHandler.onCTAButtonClicked((BaseActivity) getBaseActivity(), item);
            }
        });
        recyclerView.setAdapter(adapter);

        arrowLeft.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                // Left arrow hides when the first button is fully visible, and right arrow hides
                // when the last one is. handleArrowVisibility then runs last and has the final
                // say.
                if (recyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    arrowLeft.setVisibility(View.GONE);
                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }
                if (recyclerViewLayoutManager.findLastCompletelyVisibleItemPosition() == mainFeedCtaList.size() - 1) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                AppUtils.handleArrowVisibility(arrowLeft, arrowRight, rv, recyclerViewLayoutManager);
            }
        });

        arrowLeft.setVisibility(View.GONE);
        // number of 154dp buttons that fit across the screen; no right arrow when all fit
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels / (int) AppUtils.convertDpToPixelTop(154f, getContext());

        // Example: if 154dp converts to 308 px on a 1080 px wide screen, integer division gives 3.
        // Three CTAs hide the right arrow, and four keep it.
        if (screenWidth >= mainFeedCtaList.size())
            arrowRight.setVisibility(View.GONE);

    }

    /**
     * Pushes the skeleton's top margin below the header parts that are shown, then colours it for
     * grid or list layout and for the dark or light theme. Measured heights are 0 before the
     * views' first layout pass, so the margin can start at 0.
     */
    private void manageMarginForSkeleton(RecyclerView recyclerView) {
        LinearLayout loaderViewLocal = ((LinearLayout) loaderView);

        if (recyclerView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loaderViewLocal.findViewById(R.id.feedSkeleton).getLayoutParams();
            params.topMargin = recyclerView.getMeasuredHeight() + imgHeroImage.getMeasuredHeight();
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loaderViewLocal.findViewById(R.id.feedSkeleton).getLayoutParams();
            params.topMargin = imgHeroImage.getMeasuredHeight();
        }


        boolean isRedirect = isRedirect();
        // The grid skeleton is used only for a Product feed whose client allows the grid/list
        // toggle and defaults merchandise to grid, while the adapter is in flat layout and the
        // screen was not opened through a card redirect. Every other case uses the list skeleton.
        if (cardTypes != null && cardTypes.contains("Product")
                && AppSession.getInstance().getObvoMexClient().isShowGridListOption() && adapter.isFlatLayout() &&
                AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirect) {
            if (AppSession.getInstance().getObvoMexClient().isBlack_theme_for_feed()) {
                SkeletonColorSetup.setGridCardSkeleton(ResourcesCompat.getColor(getResources(), R.color.c_171717, null), loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);
                SkeletonColorSetup.manageGridCardPictureSkeleton(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);

            } else {
                SkeletonColorSetup.setGridCardSkeleton(ResourcesCompat.getColor(getResources(), R.color.white_color, null), loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
                SkeletonColorSetup.manageGridCardPictureSkeleton(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
            }
        } else {
            if (AppSession.getInstance().getObvoMexClient().isBlack_theme_for_feed()) {
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_171717, null));
                SkeletonColorSetup.setDividerSkeleton(Color.BLACK, loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);
            } else {
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
            }
        }
    }

    /**
     * True when the host activity was started with a "CARD_DATA" bundle extra.
     */
    private boolean isRedirect(){

        return getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBundleExtra("CARD_DATA") != null;
    }

    private void setHeroImage() {
        // With topic filters active, the hero image is shown only when exactly one filtered feed
        // has its hero toggle on and a header image. Example: ids "5" and "7" both qualifying give
        // a count of 2, so the image is hidden.
        if (feedTopicFilterIds != null && !feedTopicFilterIds.isEmpty()) {

            List<FeaturedFeeds> featuredFeeds = new ArrayList<>();

            for (int f = 0; f < feedTopicFilterIds.size(); f++) {
                FeaturedFeeds feedTopicFilterInfo = AppSession.getInstance().getFeaturedFeedByID(Integer.valueOf(feedTopicFilterIds.get(f)));
                if (feedTopicFilterInfo != null && feedTopicFilterInfo.isToggle_hero_image() && !TextUtils.isEmpty(feedTopicFilterInfo.getHeader_image())) {
                    featuredFeeds.add(feedTopicFilterInfo);
                }
            }

            if (featuredFeeds.size() == 1 && !TextUtils.isEmpty(featuredFeeds.get(0).getHeader_image())) {

                imgHeroImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(featuredFeeds.get(0).getHeader_image()).into(imgHeroImage);
            } else {
                imgHeroImage.setVisibility(View.GONE);
            }
        } else {
            // For the unfiltered main feed the image is shown when the theme has a header image.
            // With no image, the view's visibility is left unchanged.
            if (mainFeedThemeInfo != null ) {

                if(!TextUtils.isEmpty(mainFeedThemeInfo.getHeader_image())){
                //show hero image for main feed
                    imgHeroImage.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(mainFeedThemeInfo.getHeader_image()).into(imgHeroImage);
                }
            }
        }
    }

    /**
     * Example: product type "ExternalMerchandise" with a null category returns true.
     * "InternalMerchandise" returns true only with category "merchandise_item" or
     * "concert_ticket". Any other product type returns false. getContent() is dereferenced after
     * the item null check, so it must be non-null.
     */
    private boolean isMerchandiseItem( NewsFeedItem newsFeedItem){
        if(newsFeedItem != null && newsFeedItem.getContent().getProductType() != null &&
                (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item") || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }

    private void requestVerifiedSelfPublishDetail() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Only verified users need the self-publish detail. It is cached in AppDelegate, so the
        // request is sent only when nothing is cached yet, and the button visibility is updated
        // either way.
        if (mainUser != null && mainUser.isVarifieduser()) {

            if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
                RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (response != null && response.isSuccess()) {
                            AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) response);
                            setVisiblityOfSelfPublishButton();
                        }
                    }
                });
            } else {
                setVisiblityOfSelfPublishButton();
            }
        }
    }

    /**
     * Reads the "page" query parameter from the next-page URL. Example: a next link ending
     * "?page=3" gives "3". With no adapter, pagination or next link it gives "1". A next link
     * without a page parameter gives null.
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }
        return "1";
    }

    private  void requestLike(NewsFeedItem item) {

        // The base activity sends the like. refreshChild runs when it reports the updated item.
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                refreshChild(item);
            }
        });

    }

    private void unlikePost( NewsFeedItem item){
        // The old type is captured before it is overwritten with LIKE, so the per-type count can
        // be restored if the server call fails.
        final LikeType previousLikeType = item.getLikeType();
        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        item.decreaseLikeCount();
        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        // The list is redrawn before the request completes, so the unlike shows immediately.
        adapter.notifyDataSetChanged();
        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // On failure the counts and has_liked flag are restored, but the like type stays
                // LIKE.
                if (!result.isSuccess()) {
                    item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    item.increaseLikeCount();
                    item.setHas_liked(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*
     * Builds and refreshes a scrolling news feed of cards, and handles the actions taken on those
     * cards. A feed response goes to onNewsFeedResponse, which logs impressions, stops the
     * pull-to-refresh spinner and then, on the UI thread, attaches SKU, purchase and theme data to
     * each card. It then fills the adapter, restarts a one-second sale countdown when the feed has
     * products, and sets the list background, empty-state text and hero strip from the first card.
     * Reward cards go through unlockRewardCard, which checks the user's coin balance and then calls
     * requestRedeemReward through a confirmation dialog. Favorite and unfavorite requests are handed
     * to the host activity, which calls back to redraw the one changed card.
     */

    /**
     * Hands the favorite request to the host activity, which calls back with the changed item;
     * refreshChild then redraws only that card instead of reloading the feed.
     */
    private void requestFavorite(Context context, NewsFeedItem item) {
        getBaseActivity().requestFavorite(context, item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem feedItem) {
                refreshChild(feedItem);
            }
        });
    }

    /**
     * Same as requestFavorite but removes the favorite; the activity's callback passes the updated
     * item on to refreshChild.
     */
    private void requestUnFavorite(NewsFeedItem item) {
        getBaseActivity().requestUnFavorite(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem feedItem) {
                refreshChild(feedItem);
            }
        });
    }

    /**
     * The self-publish dialog is closed before the chat opens so it does not stay over the screen,
     * and doRefreshOnresume marks that the feed should reload on return.
     */
    private void startLiveVideoChat(Bundle data) {
        doRefreshOnresume = true;
        if (mSelfPublishDialog != null) {
            mSelfPublishDialog.dismiss();
        }
        ApplicationPager.openVideoLiveChat(getActivity(), data);
    }



    /**
     * A null filter asks for the unfiltered feed; isRefresh is passed through unchanged.
     */
    private void requestNewsFeed(boolean isRefresh) {
        requestNewsFeedWithFilter(null, isRefresh);
    }



    /**
     * Collects product IDs that still need SKU details, skipping null, empty and already purchased
     * ones. For cards with IDs "a", "", null and "b", with "b" purchased, the result is ["a"]. A
     * null purchased map means nothing is skipped, and duplicate IDs are added once per card.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> skus = new ArrayList<String>();
        // skip items that are already purchased
        HashMap<String, CustomSku> purchasedItemDetails = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : cards) {
            String productID = item.getProductId();
            if (productID != null && !productID.equals("")) {
                if (purchasedItemDetails == null || !purchasedItemDetails.containsKey(productID)){
                    skus.add(productID);
                }
            }
        }
        return skus;
    }



    private void showProgressDialogOnUIThread() {
        // Guards against a detached fragment, where getBaseActivity would have no activity to show
        // the dialog in.
        if (isAlive()) {
            getBaseActivity().showProgressDialogOnUIThread();
        }
    }


    /**
     * listItemDetail maps product ID to SKU details, and searchQuery only changes the empty-state
     * text. All view work runs inside one runOnUiThread block, so the adapter is reset, refilled
     * and redrawn as a single step.
     */
    private void onNewsFeedResponse(final NewsFeedResponse response, final String searchQuery, final HashMap<String, CustomSku> listItemDetail) {
        // Cleared first, so the flag shows no response is waiting even if a later step throws.
        isCallToOnNewsFeedResponsePending = false;

        // Sends one ID/type pair per card for impression analytics, before and outside the
        // UI-thread block.
        if (response.getCards() != null) {
            ArrayList<IdTypePair> idTypePairs = new ArrayList<IdTypePair>();
            for (NewsFeedItem card : response.getCards()) {
                idTypePairs.add(new IdTypePair(card.getId(), card.getType()));
            }

            TammAnalyticsManager.callCardImpressionAnalytics(idTypePairs);
        }

        // Stops the pull-to-refresh spinner; finishRefreshing posts its own UI-thread task and
        // does nothing once the fragment is gone.
        finishRefreshing();
        runOnUiThread(() -> {
            // A page that lands after the fragment is gone (onDestroy let its adapter go, e.g. on
            // a change of tab) is dropped.
            if (adapter == null) {
                return;
            }
            // The adapter is reset before the new cards are added; the new cards are added on top
            // of whatever the adapter holds after the reset.
            adapter.resetAdapterToNormalViews();
            List<NewsFeedItem> cards = response.getCards();

            // theme of the main feed
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getContext()).getMainThemeInfoObject();

            // For each card, checks for an already downloaded file, attaches SKU details found in
            // listItemDetail, and sets the purchased flag from the shared in-app purchase list.
            for (NewsFeedItem item : cards) {
                checkExistingFile(item);
                String productID = item.getProductId();
                if (productID != null && !productID.equals("")) {
                    if (listItemDetail != null) {
                        if (listItemDetail.containsKey(productID)) {
                            item.setSku(listItemDetail.get(productID));
                        }
                    }
                }

                // mark items that are already purchased
                if (InAppItemsBean.getInstance().getPurchasedItems() != null){
                    // productID may be null or empty here because the SKU check above did not skip
                    // the card; such an ID simply finds no entry.
                    if (InAppItemsBean.getInstance().getPurchasedItems().containsKey(productID)) {
                        item.setPurchased(true);
                    }
                }
            }


            // use the main feed theme for cards whose theme is not a known featured feed
            if (mainThemeInfoObject != null){
                for (NewsFeedItem item : cards) {
                    if (item.getThemeInfo() != null){
                        // A card whose theme differs from the main theme by ID or name keeps its
                        // own theme only if that ID is a known featured feed; otherwise the main
                        // theme's colors are copied onto it.
                        if (item.getThemeInfo().getId() != mainThemeInfoObject.get_id() || !item.getThemeInfo().getName().equals(mainThemeInfoObject.getName())){
                            FeaturedFeeds feedByID = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                            if (feedByID == null){
                                item.setTheme_info(mainThemeInfoObject.getTheme_info());
                            }
                        }
                    }
                }
            }

            // The header goes in before the cards so it stays at the top; pagination is stored so
            // the adapter knows whether more pages follow.
            addHeader();
            adapter.addAll(response.getCards());
            adapter.setPagination(response.getPagination());

            if (cardTypes != null && !cardTypes.isEmpty()) {
                if (cardTypes.contains("Product")) {
                    // Ads are removed only in the flat layout, and only after the new cards are in
                    // the adapter, so the new ads are filtered as well.
                    if (adapter.isFlatLayout()) {
                        filterCardsWithOutAds();
                    }
                    listWithAds.addAll(response.getCards());
                }
            }

            // restart the sale countdown timer
            if (response.isHasProduct()) {
                // The old task's view-holder map is cleared and the old task and timer are stopped
                // before new ones are made, so only one countdown updates the list.
                if (customRunnable != null) {
                    customRunnable.getViewHolderMapFeed().clear();
                    customRunnable.finishTask();
                    if (timer != null){
                        timer.cancel();
                        timer.purge();
                    }
                }
                // How long ago the response time was recorded, by this device's clock: if now is
                // 10,000 ms and getDeviceTime is 7,500 ms, the task starts 2,500 ms along.
                long elapsed = Calendar.getInstance().getTimeInMillis() - response.getDeviceTime();
                customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                customRunnable.setElapsed_time(elapsed);
                timer = new Timer();
                // First tick at once, then every 1000 ms; the Timer runs on its own background
                // thread.
                timer.scheduleAtFixedRate(customRunnable, 0, 1000);
            }
            // The flag is raised before a one-pixel scroll so scroll handling that reads it during
            // that scroll sees it set.
            isForceScroll = true;
            listView.scrollBy(0, -1);
            if (loaderView != null)
                loaderView.setVisibility(View.GONE);

            // A count of at most one means only the header row is present, so the no-content label
            // shows under the header.
            if (tvNoContentIfHeaderShown != null && adapter != null && adapter.getItemCount() <= 1) {
                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
            } else {
                if (tvNoContentIfHeaderShown != null)
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }


            if (!response.getCards().isEmpty()) {
                NewsFeedItem firstItem = response.getCards().get(0);
                String json = ConversionHelper.objectToJson(firstItem);
                NewsFeedItem item = ConversionHelper.objectFromJson(json, NewsFeedItem.class);

                item.setType("seasonepisode");
                item.set_id(firstItem.getId());
                item.setContent(firstItem.getContent());
                item.setTheme_info(firstItem.getThemeInfo());
            }
            // The first card's theme sets one background color for the list, the header and the
            // hero strip tint together. With no theme color the three are set to white instead.
            if (adapter.getItemCount() > 0) {

                NewsFeedItem firstItemData = adapter.getItem(0);
                if (firstItemData != null && firstItemData.getThemeInfo() != null
                        && !StringUtils.isBlank(firstItemData.getThemeInfo().getCard_bg_color())) {
                    // Color.parseColor throws on a badly formatted value; the error is caught and
                    // the backgrounds keep their previous color.
                    try {
                        int bgColor = Color.parseColor(firstItemData.getThemeInfo().getCard_bg_color());
                        listView.setBackgroundColor(bgColor);
                        newsFeedHeaderLayout.setBackgroundColor(bgColor);
                        imgHeroImageOverlayStrip.setColorFilter(bgColor);

                    } catch (Exception e) {

                    }

                } else {
                    int bgColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                    listView.setBackgroundColor(bgColor);
                    newsFeedHeaderLayout.setBackgroundColor(bgColor);
                    imgHeroImageOverlayStrip.setColorFilter(bgColor);
                }
            }

            // Brings the song shown in the list back in line with the audio player after the
            // adapter was refilled.
            refreshSong();
            getCurrentAAPPlayingSong();


            adapter.notifyDataSetChanged();

            // With no items at all, a search shows the "no results" text with the quoted query,
            // and a plain load shows the label under the header.
            if (adapter.getItemCount() == 0) {
                if (!StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }
            } else {
                tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }
            // Sends one impression event per card to both analytics providers. Cards whose product
            // type is ShopifyMerchandise, in any letter case, use the merchandise event name and
            // all others use the feed content name. The flag is set only when the host
            // FeedActivity has a feed item.
            if (!isImpressionEventTriggered) {
                if (((FeedActivity)mActivity).getFeedItem() != null){
                    isImpressionEventTriggered = true;
                }
                List<NewsFeedItem> itemList = new ArrayList<>();
                for (NewsFeedItem data : response.getCards()) {
                    if (data.getContent().getProductType() != null && data.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        itemList.add(data);
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent(
                                "Shopify Merchandise Impressions",
                                AppUtils.getEventPropsImpressions(mActivity, null, data));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(
                                getContext(),
                                null, data);
                    } else {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, data));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, data);
                    }
                }
            }

            if (adapter.getItemCount() > 0){

                NewsFeedItem newsFeedItem = adapter.getItem(0);
                // The strip can show only when slant is enabled and the first card is not a video
                // with metadata enabled. It then shows only if the main feed theme turns the hero
                // image on; in every other case it is hidden.
                if (AppUtils.isSlantEnabled() && (!newsFeedItem.getType().toLowerCase().equals("video") || !AppDelegate.getInstance().isMetaDataEnabled())){
                    if (mainFeedThemeInfo != null && mainFeedThemeInfo.isToggle_hero_image()){
                        imgHeroImageOverlayStrip.setVisibility(View.VISIBLE);
                    }else {
                        imgHeroImageOverlayStrip.setVisibility(View.GONE);
                    }
                }else {
                    imgHeroImageOverlayStrip.setVisibility(View.GONE);
                }
            }



            setHeroImage();
        });

    }

    /**
     * Removes the five ad card types, compared without letter case, from the adapter's own list in
     * place. It then redraws the list, and only when "Product" is among cardTypes.
     */
    private void filterCardsWithOutAds() {
        if (cardTypes != null && !cardTypes.isEmpty() && cardTypes.contains("Product")) {
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                NewsFeedItem item = (NewsFeedItem) adapter.getAllItems().get(i);
                if (item.getType().equalsIgnoreCase("articleadvertisement") ||
                        item.getType().equalsIgnoreCase("photoadvertisement") ||
                        item.getType().equalsIgnoreCase("videoadvertisement") ||
                        item.getType().equalsIgnoreCase("gifadvertisement") ||
                        item.getType().equalsIgnoreCase("google_native_ads")) {
                    // Stepping the index back after a removal makes the next loop pass look at the
                    // item that moved into this slot; without it, two ads in a row would leave the
                    // second one in place.
                    adapter.getAllItems().remove(i);
                    i--;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A user who already completed the card and has a prize link goes straight to the link.
     * Otherwise the card's point cost is compared with the coin balance: too few coins gives a
     * dialog offering a coin purchase or just OK, and enough coins gives a confirm dialog that
     * calls requestRedeemReward.
     */
    private void unlockRewardCard(NewsFeedItem data) {
        MainUser user = AppSession.getInstance().getMainUser();


        // open the prize link directly if the user already completed this card
        if (user.hasFeedCompleted(String.valueOf(data.getContent().getId())) && !StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
            // The card decides whether the link opens in the restricted in-app browser.
            openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getVirtualPrizeUrl(), false, true);
        } else {
            // default title unless one is set for the card
            String title = getString(R.string.title_redeem_reward);
            if (!StringUtils.isBlank(data.getContent().getInitial_message_title())) {
                title = data.getContent().getInitial_message_title();
            }

            // Uses the client's own name for coins in every dialog text when it is set, and the
            // lower-cased default label otherwise.
            String defaultCoinsName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null
                    && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                defaultCoinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            // A cost equal to the balance passes; for example, a 500-point card with a 500-coin
            // balance goes to the redeem dialog.
            if (data.getContent().getPointCost() > user.getCoinBalance()) {
                boolean purchaseEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                String message = purchaseEnabled ? getString(R.string.message_redeem_reward_not_enough_coins, defaultCoinsName)
                        : getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, defaultCoinsName, defaultCoinsName);

                // build dialog fragment
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                // When purchases are on, choosing "buy_coins" opens ProfileActivity with the
                // show_purchase_coin action; "cancel" has no handler, so it only closes the
                // dialog.
                if (purchaseEnabled) {
                    builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, defaultCoinsName))
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String tag, String action) {
                                    if (action.equals("buy_coins")) {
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
                // default message unless one is set for the card
                String message = getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(data.getContent().getPointCost()), defaultCoinsName);
                if (!StringUtils.isBlank(data.getContent().getInitial_message_description())) {
                    message = data.getContent().getInitial_message_description();
                }

                String buttonText = getString(R.string.button_redeem_now);
                if (!StringUtils.isBlank(data.getContent().getRedeem_button_text())) {
                    buttonText = data.getContent().getRedeem_button_text();
                }
                new ButtonDialogFragment.Builder(title, message)
                        .addButton("redeem", buttonText)
                        .addButton("cancel", getString(R.string.button_cancel))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                if (action.equals("redeem")) {
                                    requestRedeemReward(data);
                                }
                            }
                        }).showDialog(getActivity());
            }
        }
    }

    /**
     * The progress dialog blocks the UI until the server answers. The result gives an error
     * dialog, a no-redemptions-left dialog when feed_id is 0, or a follow-up dialog after the
     * card's local counters are updated.
     */
    private void requestRedeemReward(NewsFeedItem data) {
        // lock user UI
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        RestContext.redeemUserRewardAsyncForFeed(AppSession.getInstance().getMainUser().getId(), data, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(SaveRewardResponse result) {
                // A callback that arrives after the fragment has gone shows nothing and leaves the
                // progress dialog as it is.
                if (!isAlive()) {
                    return;
                }
                // unlock UI
                dismissProgressDialog();
                // handle the error case first
                if (!TextUtils.isEmpty(result.getError())) {
                    // Any non-empty error string gives the same "no items left" message, whatever
                    // the server's error was.
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                            getString(R.string.title_error),
                            getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String tag, String action) {
                                    action.equals("ok");
                                }
                            });
                    builder.showDialog(getBaseActivity());
                } else {
                    // A success with feed_id 0 gives the no-redemptions message and leaves the
                    // card's quantity unchanged.
                    if (result.getFeed_id() == 0) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                                getString(R.string.title_congrats),
                                getString(R.string.warning_mx_no_redemptions));
                        builder.addButton("ok", getString(R.string.button_ok))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String tag, String action) {
                                        action.equals("ok");
                                    }
                                });
                        builder.showDialog(getBaseActivity());
                    } else {
                        // count the redemption when a follow-up link is set or no prize link is set
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) ||
                                (StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(data.getContent().getVirtualPrizeUrl()))) {
                            // Stored per user ID and card ID in the app preferences; the condition
                            // is true unless only a virtual prize URL is set.
                            ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(data.getContent().getId()));
                        }
                        // Lowers the card's available count locally, so the redraw at the end of
                        // this branch shows the new count without reloading the feed.
                        data.getContent().decreaseQuantity_availableByOne();


                        // default title unless one is set for the card
                        String title = getString(R.string.title_congrats);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_message_title())) {
                            title = data.getContent().getFollow_up_message_title();
                        }
                        // default message unless one is set for the card
                        String message = getContext().getString(R.string.text_redeem_info);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_message_description())) {
                            message = data.getContent().getFollow_up_message_description();
                        }
                        String buttonText = getString(R.string.button_view_reward);
                        if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_button_label())) {
                            buttonText = data.getContent().getFollow_up_ext_button_label();
                        }
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                        // With neither a follow-up link nor a prize link there is nothing to open,
                        // so only an OK button is shown. Its "cancel" tag has no handler and
                        // simply closes the dialog.
                        if (StringUtils.isBlank(data.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
                            builder.addButton("cancel", getString(R.string.button_ok));
                        } else {
                            builder.addButton("redeem", buttonText);
                            builder.addButton("cancel", getString(R.string.button_ok));
                        }
                        builder.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                // The follow-up link wins when both are set, and the prize link is
                                // used only when no follow-up link exists.
                                if (action.equals("redeem")) {
                                    if (!StringUtils.isBlank(data.getContent().getFollow_up_ext_url())) {
                                        openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getFollow_up_ext_url(), false, true);
                                    } else if (!StringUtils.isBlank(data.getContent().getVirtualPrizeUrl())) {
                                        openLink(getActivity(), data.getContent().isUse_restricted_internal_browser(), data.getContent().getVirtualPrizeUrl(), false, true);
                                    }
                                }
                            }
                        });
                        builder.showDialog(getActivity());
                        // Redraws every card so the reduced quantity shows; the whole list is
                        // redrawn, not only this card.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }

    /**
     * Safe to call from any thread, since it posts its own UI-thread task. It does nothing when
     * the fragment is gone or the spinner is not running.
     */
    protected void finishRefreshing() {
        if (!isAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /*
     * Routes taps on news-feed cards to the right destination. The tapped item is cast to
     * NewsFeedItem. Ad cards get the first chance to handle the tap. Forum-group audience flags are
     * then written into the AppSession singleton. After that, a switch on the clicked view id picks
     * one branch. Most branches pass through the same gates in order: a guest check through
     * checkGuestUserWithWarning, a content check through userHasAccess, and sometimes a VIP popup.
     * Only after these gates do they send engagement and analytics events and open an activity, using
     * an intent that carries the card as JSON or as a Bundle. The branches also update shared state:
     * the tempVideoItem and hasVideoPlayed fields, the static commentClicked flag, and playing flags
     * on adapter items.
     *
     * Of the many listener interfaces this class declares, the card click router below is the method
     * that connects a tapped view id to a destination screen, browser, player or network request.
     */

    // Dispatches a click on a feed card by the id of the clicked view.
    @Override
    public void onClick(View view, Response response, int position) {
        // The cast assumes every Response routed here is a NewsFeedItem. Any other subtype throws
        // ClassCastException before any other step runs.
        NewsFeedItem feed = ((NewsFeedItem) response);
        Log.d("Article", "onClick " + view.getId());
        // When handleAdCardClick reports that it handled the tap, nothing below runs, including
        // the session flag reset. An ad card that does not handle the tap goes on to the normal
        // routing.
        if (feed.isAdCard() && feed.handleAdCardClick(getBaseActivity(), view)) {
            return;
        }
        // The flag is cleared on every routed tap, so a value left by an earlier group card does
        // not carry over to a card without groups.
        AppSession.getInstance().setFromCommunityGroup(false);
        // Only the first forum group's male, female and other flags are copied into the session.
        // The list is assumed to be non-null, since size() is called on it directly.
        if (feed.getForum_groups().size() > 0) {
            AppSession.getInstance().setFromCommunityGroup(true);
            AppSession.getInstance().setForMale(feed.getForum_groups().get(0).isMale());
            AppSession.getInstance().setForFemale(feed.getForum_groups().get(0).isFemale());
            AppSession.getInstance().setForOther(feed.getForum_groups().get(0).isOther());

        }
        // Most cases call userHasAccess(feed) before anything else and return when it fails.
        // Because of that order, engagement and analytics events are normally sent only for taps
        // that pass the access check.
        switch (view.getId()) {
            case R.id.cardLayout:
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout:
            case R.id.topRightLayout:
            case R.id.btnCallToAction:
                // Lowercasing the type makes "ClientChallenge" and "clientchallenge" match alike.
                // A guest who gets the warning stops here, before the access check.
                if (feed.getType().toLowerCase().equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }
                if (!userHasAccess(feed)) return;
                //check if user can access this feed.
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Engagement and analytics are both sent before any type routing. A body tap that
                // passes access is therefore counted even when it ends up opening nothing, for
                // example a tap on the title of a referral card.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                // Donation types are compared case-sensitively here, unlike most type checks in
                // this method. Only the call-to-action button opens donation details. Other taps
                // on a donation card continue to the routing below.
                if (feed.getType().equals("ArticleDonation") || feed.getType().equals("VideoDonation")
                        || feed.getType().equals("PhotoDonation") || feed.getType().equals("GifDonation"))
                {
                    if (view.getId() == R.id.btnCallToAction)
                    {
                        Intent detailsIntent = new Intent(getActivity(), DonationDetailsActivity.class);
                        // The whole card is serialized with Gson under the key
                        // "referral_feed_item". The referral and challenge screens receive theirs
                        // through ConversionHelper.objectToJson instead.
                        detailsIntent.putExtra("referral_feed_item", new Gson().toJson(feed));
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(detailsIntent);
                        return;
                    }
                }

                // A card with child_card_type 1 reacts only to its call-to-action button, which
                // opens the referral details. Title, caption and layout taps on such a card do
                // nothing after the events above.
                if (feed.getContent().getChild_card_type() == 1) {
                    if (view.getId() == R.id.btnCallToAction) {
                        Intent referIntent = new Intent(getActivity(), ReferralDetailActivity.class);
                        referIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feed));
                        startActivity(referIntent);
                    }
                } else {
                    if (feed.getType().toLowerCase().equals("clientchallenge")) {
                        // The completion flag and the attempt code from hasUserHaveAttempts,
                        // computed from the daily cap and the overall cap, pick the outcome.
                        // Completed with code 2 shows the per-day warning. Completed with code 1
                        // and no instant reward shows the already-completed message, or the card's
                        // alert_description when that is not blank. Every other combination opens
                        // ChallengeDetailActivity, including code 1 with instant reward enabled.
                        boolean challengeCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                        int attempts = AppSession.getInstance().getMainUser().hasUserHaveAttempts(feed.getId(),
                                feed.getContent().getPer_user_daily_participation_cap(), feed.getContent().getPer_user_participation_cap());
                        if (challengeCompleted && attempts == 2) {
                            String message = getString(R.string.warning_challenge_complete_per_day);
                            getBaseActivity().showWarningDialog(message);
                            return;
                        }
                        if (challengeCompleted && attempts == 1 && !feed.getContent().isInstantRewardEnable()) {
                            String message = getString(R.string.message_challenge_already_completed);
                            if (!StringUtils.isBlank(feed.getContent().getAlert_description())) {
                                message = feed.getContent().getAlert_description();
                            }
                            getBaseActivity().showWarningDialog(message);
                            return;
                        }
                        Intent challengeIntent = new Intent(getActivity(), ChallengeDetailActivity.class);
                        challengeIntent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(feed));
                        startActivity(challengeIntent);
                    }
                     else if ((view.getId() == R.id.btnCallToAction || view.getId() == R.id.tvCaptionArticle || view.getId() == R.id.tvTitleArticle) && feed.getType().toLowerCase().equals("article")) { //Open article directly
                        // The external-URL flag wins. Without it, layout 1 shows the discussion
                        // screen, and any other layout value opens the article page.
                        if (feed.getContent().isEnable_external_url()) {
                            ApplicationPager.openArticle(getBaseActivity(), feed);
                        } else {
                            if (feed.getContent().getLayout() == 1) {
                                openDiscussion(feed, false);
                            } else {
                                ApplicationPager.openArticle(getBaseActivity(), feed);
                            }
                        }
                    } else if (feed.getType().toLowerCase().equals("comic") || (feed.getType().toLowerCase().equals("article"))) {
                        if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                            //coins
                            if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                if (feed.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                            feed.getType(), "", false, false, 7);
                                }
                            }
                            // The arguments choose the restricted internal browser when the card
                            // asks for it. Passing !open_externally_on_android means a card
                            // flagged for external opening gets false for in-app display.
                            AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true, null);

                        } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                            //coins
                            if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                if (feed.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                            feed.getType(), "", false, false, 7);
                                }
                            }
                            Bundle bundle = new Bundle();
                            // The card is nested under the key "newsfeeditem" inside an outer
                            // Bundle, which is what openWebViewWithCard receives.
                            bundle.putBundle("newsfeeditem", feed.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else {
                        // Fallback for every other type. The discussion opens unless
                        // commentClicked is set. A discussion card is skipped only when its live
                        // chat is created and its status is true. For example, a discussion with
                        // live chat created but status false still opens the discussion screen.
                        if (!commentClicked && (!feed.getType().equalsIgnoreCase("discussion") ||
                                (!feed.getContent().isLive_chat_created() || !feed.getContent().isStatus()))) {
                            openDiscussion(feed, false);
                        }
                    }
                }
                break;
            // Merchandise, social and video layout taps. Engagement is sent for all types, but the
            // analytics interaction is sent only for audiotrack cards.
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.videoLayout:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
                if (!userHasAccess(feed)) return;

                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                }
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Internal or Shopify products bought through the buy button go to the product
                // screen for signed-in users. The branch returns in every case, so a guest who
                // sees the warning never falls through to the link opening below. Shopify products
                // also send an analytics interaction.
                if (view.getId() == R.id.btnBuy && feed.getContent().getProductType() != null && ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                        feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) &&
                        feed.getType().toLowerCase().equals("product")) {
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    }
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                    return;
                }

                // Audio tracks link to their Google Play URL and all other types link to their
                // content URL. A blank link ends the tap after the engagement event has already
                // been sent.
                String link = feed.getType().toLowerCase().equals("audiotrack") ? feed.getContent().getGooglePlayUrl() : feed.getContent().getUrl();
                if (StringUtils.isBlank(link)) return;
                openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), link, !feed.getContent().isOpen_externally_on_android(), true);
                // Amplitude audio analytics is attached only after the audio link has been handed
                // to openLink.
                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(feed);
                } else {
                    if (view.getId() == R.id.articleLayout) {
                        if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                            if (feed.getType().toLowerCase().equals("article")) {
                                getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                        feed.getType(), "", false, false, 7);
                            }
                        }
                    }
                }
                break;
            // The favorite toggle follows the current is_favorite value. Guests see the warning
            // and nothing changes.
            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (!feed.is_favorite()) {
                        requestFavorite(getActivity(), feed);
                    } else {
                        requestUnFavorite(feed);
                    }
                }
                break;
            // A completed quiz is blocked only when it has no instant reward. A completed quiz
            // that has an instant reward can be opened again. The card goes to QuizFlowActivity as
            // JSON under "extra_quiz_feed_item".
            case R.id.btnStartQuiz:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(feed)) return;
                boolean completed = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                if (completed && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                } else {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                    Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                    startActivity(intent);
                }
                break;
            case R.id.btnViewGallery:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // Colors from the card content build the gallery theme, and its id is taken from
                // the content id so the gallery screen shows the items for this card.
                GalleryDetailTheme galleryTheme = new GalleryDetailTheme(feed.getContent().getGallery_header_title(),
                        feed.getContent().getBackground_color(), feed.getContent().getText_color(),
                        feed.getContent().getHeader_background_color(), feed.getContent().getGrid_button_pressed_color(),
                        feed.getContent().getHeader_text_color(), feed.getContent().getList_seperator_color(),
                        feed.getContent().getMessage_bubble_color(), feed.getContent().getMessage_text_color());
                galleryTheme.set_id(feed.getContent().getId());
                // Footer colors come from the card's theme info only for the NEW_CARD layout.
                // getThemeInfo() must be non-null in that layout.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    galleryTheme.setFooter_text_color(feed.getThemeInfo().getFooter_text_color());
                    galleryTheme.setFooter_background_color(feed.getThemeInfo().getFooter_background_color());
                }
                Intent galleryIntent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                galleryIntent.putExtra("GALLERY_THEME", galleryTheme.toBundle());
                // Whether commenting is on is sent as a separate extra, outside the theme bundle.
                galleryIntent.putExtra("is_commenting_enabled", feed.isCommentingOn());
                getActivity().startActivity(galleryIntent);
                break;
            // This branch has no guest or access check and opens nothing. It records events and
            // shows the already-completed warning only for a completed quiz without an instant
            // reward.
            case R.id.btnCompleteQuiz:
                boolean completedQuiz = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(feed.getId()));
                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                if (completedQuiz && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                }
                break;
            // Reward unlock requires a signed-in user and access. Both events are sent before
            // unlockRewardCard runs.
            case R.id.btnReward:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);

                unlockRewardCard(feed);
                break;

            case R.id.btnPlayNow:
            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:

                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                // With the advanced audio player enabled, albums and playlists open their own
                // player and stop. A single track first takes its progress ring from the view tag,
                // then opens the advanced player with the card bundle. Without the advanced
                // player, playFeedAudio plays the track inline, using the tapped view and
                // position.
                if (Constants.IS_AAP_ENABLED) {
                    if (feed.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(feed, getActivity());
                        break;
                    } else if (feed.isAudioPlaylist()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(feed, getActivity());
                        break;
                    }
                    roundProgress = (RoundProgress) view.getTag();
                    // Every item is paused before this card is marked as playing. If the order
                    // were reversed, the pause pass would also clear this card's playing flag.
                    setAllSongPause(adapter.getAllItems());
                    feed.getContent().setPlaying(true);
                    feed.getContent().setRunningMediaState(true);
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), feed.toBundle());
                } else {
                    playFeedAudio(feed, view, position);
                }
                break;

            // Adding to a playlist requires a signed-in user and access. The popup is opened with
            // false and null for its last two arguments.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                if (!userHasAccess(feed)) return;
                AppUtils.openPopupAddToPlaylist(getActivity(), feed, false, null);
                break;

            // A tap on a blurred GIF only records analytics and engagement once access passes. No
            // screen opens from this branch.
            case R.id.gifiImage_blur:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                break;

            // When community access control limits feed comments to VIPs, a signed-in non-VIP user
            // sees the VIP popup, new or old depending on isNewSubscriptionEnable, and the like is
            // not sent. A null main user passes this gate and reaches the guest check.
            case R.id.ivLike:
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) {
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                        if (mainUser != null && !mainUser.isObvoMexVip()) {
                            DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                                    fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                                    dimBackground(true).
                                    enableCloseButton(true);

                            builder.show();
                            return;
                        }
                    }
                }

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // has_liked equal to 1 means the card is already liked, so the tap unlikes it.
                    // Otherwise the local like count and like type are updated before requestLike
                    // is called.
                    if (feed.getHas_liked() == 1) {
                        unlikePost(feed);
                    } else {
                        feed.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                        feed.setLikeType(LikeType.LIKE);
                        requestLike(feed);
                    }
                }

                break;
            // The comment icon's id comes from com.obvomex.ObvoMex.Nflpa.R, not the app's own R.
            // Engagement is sent before the VIP gate, so taps blocked by the popup are still
            // counted.
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tv_comment:
                AppUtils.sendEngagedevent(mActivity, null, feed);
                mainUser = AppSession.getInstance().getMainUser();
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) {
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                        if (mainUser != null && !mainUser.isObvoMexVip()) {
                            DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                                    fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                                    dimBackground(true).
                                    enableCloseButton(true);

                            builder.show();
                            return;
                        }
                    }
                }
            // There is no break above. Comment taps that pass the VIP gate fall through into this
            // live-chat case and share its access check and checkStatusForLiveChat.
            case R.id.btnJoinLiveChat:


                if (!userHasAccess(feed)) return;

                // Comment taps send an analytics interaction and a second engagement event, since
                // one was already sent before the VIP gate. The live-chat button sends only the
                // live text chat event.
                if (view.getId() != R.id.btnJoinLiveChat) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                }
                if (view.getId() == R.id.btnJoinLiveChat) {
                    AppUtils.sendLivetextChatEvent(mActivity, false, feed);
                }

                checkStatusForLiveChat(feed);


                break;

            case R.id.ivVideoPlayerState:
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:

                if (!userHasAccess(feed)) return;
                // The flag is computed from the lowercased type. The loader branches below reset
                // it to false, so after this case it remains true only for plain video cards.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video") ||
                        feed.getType().toLowerCase().equals("seasonextra") || feed.getType().toLowerCase().equals("movie") ||
                        feed.getType().toLowerCase().equals("movieextra") || feed.getType().toLowerCase().equals("episode");


                // The card is stored before any branch, including the VR photo and image branches
                // that play nothing.
                tempVideoItem = feed;

                // Seasonextra and episode taps send no analytics or engagement events here.
                if (!feed.getType().toLowerCase().equals("seasonextra") &&
                        !feed.getType().toLowerCase().equals("episode")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    AppUtils.sendEngagedevent(mActivity, null, feed);
                }
                // For a VR photo the tap ends after the events, and no viewer is opened from this
                // branch.
                if (feed.getContent().isVr_photo()) {
                    AppSession.getInstance().getObvoMexClient();
                    break;
                }
                // Movies and movie extras show a wait dialog and load from position 0 through
                // playVideoForMoviesFeed, with this fragment passed as the callback.
                if (feed.getType().toLowerCase().equals("movie")) {
                    showProgressDialog(R.string.dialog_msg_wait);
                    hasVideoPlayed = false;
                    AppUtils.playVideoForMoviesFeed(0, feed, getActivity(), this, null);

                } else if (feed.getType().toLowerCase().equals("movieextra")) {
                    showProgressDialog(R.string.dialog_msg_wait);
                    hasVideoPlayed = false;
                    AppUtils.playVideoForMoviesFeed(0, feed, getActivity(), this, null);

                } else if (feed.getType().toLowerCase().equals("episode")) {
                    // Episodes and season extras go through the series player. An exception from
                    // that call is printed, and the wait dialog shown just before it is not
                    // dismissed here.
                    try {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoPlayerForSeriesFromFeed(feed, getActivity(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (feed.getType().toLowerCase().equals("seasonextra")) {
                    try {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoPlayerForSeriesFromFeed(feed, getActivity(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Video, videodonation, and discussion cards with a non-blank live video chat
                    // URL play directly. Social items use the social player.
                    if (feed.getType().toLowerCase().equals("video") || feed.getType().toLowerCase().equals("videodonation")
                            || (feed.getType().toLowerCase().equals("discussion") && !StringUtils.isBlank(feed.getContent().getLive_video_chat_url()))) {
                        playVideo(feed);
                    } else if (feed.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(feed);
                    } else {
                        // Other types check the FeedFilter for their card type. A missing filter,
                        // or one that locks photos to content, sends the image tap to the card's
                        // content. Otherwise the full image viewer opens.
                        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(feed.getType());
                        if (filter == null || filter.isLockPhotoToContent()) {
                            if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                                    //coins
                                    if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                        if (feed.getType().toLowerCase().equals("article")) {
                                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                                    feed.getType(), "", false, false, 7);
                                        }
                                    }
                                    openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                                } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                                    //coins
                                    if ((AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)) {
                                        if (feed.getType().toLowerCase().equals("article")) {
                                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                                    feed.getType(), "", false, false, 7);
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putBundle("newsfeeditem", feed.toBundle());
                                    ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                                }
                            } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null && ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                                    feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")))) {
                                if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                                }
                                if (getBaseActivity().checkGuestUserWithWarning()) {
                                    openProductScreen(feed);
                                }
                            } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && ((feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") ||
                                    feed.getContent().getCategory().equalsIgnoreCase("concert_ticket")))) {
                                if (getBaseActivity().checkGuestUserWithWarning()) {
                                    openProductScreen(feed);
                                }
                            } else {
                                // Any other type opens its content URL when that URL is not blank.
                                // Otherwise the tap does nothing.
                                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                                    openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                                }

                            }
                        } else {
                            Intent iPhoto = new Intent(getActivity(), ImageViewActivity.class);

                            // Cards with child_card_type 1 show their card_image in the viewer.
                            // All other cards use the large photo URL.
                            iPhoto.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ?
                                    feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                            startActivity(iPhoto);
                        }
                    }
                }

                break;

            // Author and header taps open the card's featured feed only when the card has theme
            // info and its theme differs from mainFeedThemeInfo, ignoring case. For example, with
            // a fragment theme "Sports", a card theme "sports" does nothing, while "Music" opens
            // Music's feed.
            case R.id.user_title_layout:
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
                if ((mainFeedThemeInfo == null && feed.getThemeInfo() != null) || (mainFeedThemeInfo != null && feed.getThemeInfo() != null && !StringUtils.isBlank(feed.getThemeInfo().getName()) && !feed.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName()))) {
                    // The topic view event is sent before the access check, so it is recorded even
                    // when access to the featured feed is denied.
                    FeaturedFeeds tempTheme = AppSession.getInstance().getFeaturedFeedByID(feed.getThemeInfo().getId());
                    AppUtils.sendFeedTopicViewEvent(feed.getThemeInfo().getName());
                    if (!userHasAccess(tempTheme)) return;
                    Intent intent = new Intent(getBaseActivity(), FeaturedFeedActivity.class);
                    intent.putExtra("selected_featured_feed_id", feed.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", feed.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", tempTheme.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", tempTheme.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    intent.setFlags(0);
                    startActivity(intent);
                }
                break;

            // The card menu is anchored to the tapped view inside the list.
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(feed, listView, view);
                break;

            // The like detail screen is keyed by the discussion id and opened with the card's
            // current like frequency.
            case R.id.like_count_bar_layout:
                ApplicationPager.openLikeDetailScreen(getContext(), feed.getAftyDiscussionId(), feed.getLikeFrequency(), false);

                break;
            case R.id.layout_who_view:
                WhoWatchedActivity.start(getActivity(), feed);
                break;
            // A grid card looks up its row holder at the given position. A disabled buy button
            // swallows the tap without any event. A null holder, for example a row that is off
            // screen, does not block the tap.
            case R.id.cardLayoutGrid:
                if (!userHasAccess(feed)) return;
                NewsFeedAdapterFeed.MerchandiseViewHolder productViewHolder = (NewsFeedAdapterFeed.MerchandiseViewHolder) getViewByPosition(position, listView);
                if (productViewHolder != null && !productViewHolder.btnBuy.isEnabled()) {
                    return;
                }

                AppUtils.sendEngagedevent(mActivity, null, feed);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                // Grid routing follows the image-tap product rules. A Shopify product sends a
                // second analytics interaction on top of the one just sent.
                if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null &&
                        ((feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") ||
                                feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")))) {
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                    }
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && ((feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") ||
                        feed.getContent().getCategory().equalsIgnoreCase("concert_ticket")))) {
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen(feed);
                    }
                } else {
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        openLink(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                    }
                }
                break;
            // The more-options popup gets no guest or access check in this branch.
            case R.id.iv_more_options:
                showMoreOptionsPopup(feed, view);
                break;
            // Only albums and playlists open a player. Other card types just send the analytics
            // interaction. Nothing opens when the fragment is detached.
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(feed)) return;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                if (feed.isAudioAlbum()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForAlbum(feed, getActivity());
                } else if (feed.isAudioPlaylist()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(feed, getActivity());
                }
                break;
            // The download starts only when access passes. A denied tap ends silently.
            case R.id.btn_download:
                //downloadSong on Click
                if (userHasAccess(feed)) {
                    downloadSong(feed);
                }
                break;

            // The VIP discount info opens the same VIP popup as the gates above, but only for
            // signed-in users.
            case R.id.tv_vip_discount_info:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    DialogActivity.Builder builder = new DialogActivity.Builder(getActivity()).
                            fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).
                            dimBackground(true).
                            enableCloseButton(true);

                    builder.show();
                }
                break;
            // The progress dialog is shown first, and every early exit dismisses it. Expiry is
            // checked before sold-out, so a deal that is both expired and sold out shows only the
            // expired text.
            case R.id.btnviewDetail:
                showProgressDialogOnUIThread();
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }
                if (!userHasAccess(feed)) {
                    dismissProgressDialog();
                    return;
                }
                if (feed.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getDeal_expired_text());
                    return;
                }
                if (feed.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getSold_out_text());
                    return;
                }
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                getDealDetail(feed);
                break;
            // Media call-to-action buttons open donation details for donation types. A video card
            // with no CTA URL plays in place. Every other card opens its CTA URL through
            // openUrlOnCtaClick.
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:


                if (!userHasAccess(feed)) return;
                //check if user can access this feed.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, feed);
                AppUtils.sendEngagedevent(mActivity, null, feed);
                if (feed.getType().equals("ArticleDonation") || feed.getType().equals("VideoDonation")
                        || feed.getType().equals("PhotoDonation") || feed.getType().equals("GifDonation"))
                {
                    Intent detailsIntent = new Intent(getActivity(), DonationDetailsActivity.class);
                    detailsIntent.putExtra("referral_feed_item", new Gson().toJson(feed));
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(detailsIntent);
                } else if (feed.getType().equalsIgnoreCase("Video") && TextUtils.isEmpty(feed.getContent().getCta_button_url())) {

                    // The enclosing condition has already matched the type "video" ignoring case,
                    // so this expression always yields true here.
                    hasVideoPlayed = feed.getType().toLowerCase().equals("video") ||
                            feed.getType().toLowerCase().equals("seasonextra") || feed.getType().toLowerCase().equals("movie") ||
                            feed.getType().toLowerCase().equals("movieextra") || feed.getType().toLowerCase().equals("episode");


                    tempVideoItem = feed;
                    playVideo(feed);

                } else {
                    AppUtils.openUrlOnCtaClick(mActivity, feed);
                }
                break;

            // When the season intermediate page is enabled, the shows list opens with mode 11.
            // Otherwise the series plays from position 0, and any exception is printed.
            case R.id.btnCallToActionViewSeries:

                if (!userHasAccess(feed)) return;

                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.SEASON_TYPE, feed);
                } else {
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", feed.getContent().getId(), 0, null, getActivity(), this, feed.getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // A chosen poll option id of -1 means nothing is selected, which shows a warning. Any
            // other id sends the vote after the guest and access checks.
            case R.id.btnvote:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess(feed)) return;
                AppUtils.sendEngagedevent(mActivity, null, feed);
                if (feed.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(feed);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }
                break;
        }
    }

    /*
     * Renders a feed of cards in a RecyclerView through NewsFeedAdapterFeed and turns card taps into
     * actions: emoji likes on long press, edit or delete of self-published posts, discussion screens,
     * poll votes, video and social-link playback, and inline audio. Audio state is shared through
     * currentPlayingSong. Playback callbacks change that card's content flags, then refreshChild
     * redraws its row if it is on screen. Poll voting chains two REST calls, the vote and then feed
     * completion, before the card is refreshed. Video launches are held back for one second by
     * isVideoPlayerAlreadyOpen, which videoPlayerRunnable clears.
     */

    /**
     * Acts only on the like icon, and only when the client has improvised likes enabled. It
     * returns true for the like icon whichever branch runs, so that long press is always consumed.
     * Every other view returns false and falls through to normal handling.
     */
    @Override
    public boolean onLongClick(View view, Response item, int position) {
        if (getContext() == null) return false;
        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }
        if (view.getId() == R.id.ivLike) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // VIP gate: when the community limits feed comments to VIPs and a logged-in user is
            // not VIP, a VIP upsell dialog is shown instead of the emoji picker.
            // AppUtils.isNewSubscriptionEnable chooses between the two popup fragments.
            if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else {
                // The picker opens only when checkGuestUserWithWarning returns true and the item
                // is a NewsFeedItem.
                if (getBaseActivity().checkGuestUserWithWarning() && item instanceof NewsFeedItem) {
                    showLikePopup(view, (NewsFeedItem) item);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Routes on the content category, ignoring case: "merchandise_item" opens the product variant
     * screen and "concert_ticket" opens the concert screen. Any other category, or a null item,
     * does nothing.
     */
    private void openProductScreen(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), newsFeedItem);
        } else if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), newsFeedItem);
        }
    }

    /**
     * Does nothing once the activity is gone or destroyed. After a pick, the icon is swapped at
     * once and the local counts are adjusted before requestLike goes to the server.
     */
    private void showLikePopup(final View v, final NewsFeedItem item) {
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        AppUtils.showLikePopup(getContext(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType selectedLikeType) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    // Clears any tint first, so the emoji icon shows its own colours.
                    imageView.clearColorFilter();
                    imageView.setImageResource(selectedLikeType.getIconRes());
                }
                LikeType prevLikeType = item.getLikeType();

                // Re-picking the type the user already has changes nothing. Switching types
                // removes the old type's count first, so the user is counted once. Example: liked
                // as "love", then picks "wow": love goes down by 1 and wow goes up by 1. With no
                // earlier like, only wow goes up by 1.
                if (item.getHas_liked() == 1) {
                    if (prevLikeType == selectedLikeType) {
                        return;
                    } else {
                        item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                    }
                }
                item.setLikeType(selectedLikeType);
                item.getLikeFrequency().increaseLikeCount(selectedLikeType.getTypeName());
                requestLike(item);
            }
        });
    }

    /**
     * Builds the card menu without the report entry and anchors it to the tapped view inside
     * listView.
     */
    private void showMoreOptionsPopup(final NewsFeedItem item, View v) {
        List<PopupItem> popupList = AppUtils.getCardMenuPopupList(getContext());
        AppUtils.removeItem(popupList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.showPopup(getActivity(), listView, v, item, popupList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int pos, Object o, Popup.DefaultPopupClickListener l) {
                // The clicked position is turned into a CardOptionsPopUp constant by ordinal. Only
                // edit and delete act here; any other choice does nothing.
                if (Constants.CardOptionsPopUp.values()[pos] == Constants.CardOptionsPopUp.MENU_EDIT) {
                    editSelfPublishPost(item);
                } else if (Constants.CardOptionsPopUp.values()[pos] == Constants.CardOptionsPopUp.MENU_DELETE) {
                    deleteSelfPublishPost(item);
                }
            }
        });
    }


    /**
     * Deletes on the server only; the local list is not changed. On success it toasts the server's
     * "message" field with a refresh hint appended. A failed result shows nothing, and a missing
     * or unreadable message is caught and printed.
     */
    private void deleteSelfPublishPost(NewsFeedItem item) {
        RestContext.deleteSelfPublishContent(item.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result.isSuccess()) {
                    try {
                        String string = result.getResponse().getString("message");
                        Toast.makeText(getContext(), string + " Please re -refresh your screen", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Passes the whole card to PublishActivity as JSON under the "news_feed_item" extra, so the
     * editor can rebuild it.
     */
    private void editSelfPublishPost(NewsFeedItem item) {
        Intent intent = new Intent(getContext(), PublishActivity.class);
        String json = ConversionHelper.objectToJson(item);
        intent.putExtra("news_feed_item", json);
        startActivity(intent);
    }

    /**
     * Returns without opening anything when the user is a guest, guest user settings exist and
     * their show_comment flag is true. Otherwise, while the fragment is alive, the base activity
     * opens the discussion, and its callback redraws the updated card through the card-based
     * refreshChild.
     */
    private void openDiscussion(NewsFeedItem card, boolean openComment) {
        if (AppSession.getInstance().getMainUser().isGuest() && AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        }
        if (isAlive()) {
            getBaseActivity().openDiscussion(card, openComment, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem card) {
                    NewsFeedFragment.this.refreshChild(card);
                }
            });
        }
    }

    /**
     * Same guest-settings gate and alive check as openDiscussion, but it opens the new layout
     * screen. The callback refreshes the returned card in the same way.
     */
    private void openNewArticleLayout(NewsFeedItem card, boolean openComment) {
        if (AppSession.getInstance().getMainUser().isGuest() && AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        }
        if (isAlive()) {
            getBaseActivity().openNewLayout(card, openComment, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem card) {
                    NewsFeedFragment.this.refreshChild(card);
                }
            });
        }
    }

    /**
     * Changes state only when the inherited single-argument playFeedAudio returns true.
     */
    private void playFeedAudio(NewsFeedItem item, View view, int position) {

        if (playFeedAudio(item)) {
            // Compared by id, so tapping the same card again does not reset its own flags.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(item.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                // These redraws run while currentPlayingSong still points at the old card, so the
                // old row loses its play and buffering indicators before the field is reassigned.
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }
            currentPlayingSong = item;
            currentPlayingSongIndex = position;

            // The argument is ignored by the override below, which always installs its own
            // listener.
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }


    /**
     * Ignores the passed listener and registers one that mirrors player events onto
     * currentPlayingSong's content. Each callback checks for null, so events that arrive when no
     * song is set change nothing.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int maxTime) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(maxTime);
                    currentPlayingSong.getContent().setPlaying(true);
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            // Only this callback routes its redraw through runOnUiThread, so the view work runs on
            // the main thread even when the player reports time from another thread.
            @Override
            public void onTimeChanged(long timeChanged) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(timeChanged);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);
                        }
                    });
                }
            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onError(String audioUrl) {
                // The generic audio error text is filled with the literal word "audio".
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                // Drives the row's spinner through the card's buffering flag rather than a dialog.
                if (isBuffering) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    /**
     * Every updateType value takes the same path: find the visible row whose item id matches
     * currentPlayingSong, request its layout, notify the adapter, and stop at the first match. A
     * song scrolled off screen is not redrawn here; its flags stay on the model for the next bind.
     * With nothing laid out, both positions are RecyclerView.NO_POSITION (-1), so the loop tries
     * index -1 once. Any exception is logged and the scan goes on.
     */
    private void refreshChild(updateType updateType) {
        if (currentPlayingSong == null)
            return;
        // The visible-position lookups below exist only on LinearLayoutManager, so any other
        // manager skips the refresh.
        if (!(listView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int firstVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            try {
                NewsFeedItem item = adapter.getItem(i);
                if (item != null && currentPlayingSong.getId().equals(item.getId())) {


                    View viewAt = ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(i);
                    viewAt.requestLayout();
                    adapter.notifyDataSet();

                    return;
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }
    }

    /**
     * Kinds of audio redraw requested by the player callbacks, spelled as declared.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    /**
     * Passes the group's bundle straight to the inherited live video chat starter.
     */
    @Override
    public void onGroupLiveChat(Bundle bundle) {
        startLiveVideoChat(bundle);
    }

    /**
     * Casts every element to NewsFeedItem, so the list must hold only feed items. Cards with null
     * content are skipped.
     */
    private void setAllSongPause(List<Response> list) {
        for (int i = 0; i < list.size(); i++) {
            NewsFeedItemContent content = ((NewsFeedItem) list.get(i)).getContent();
            if (content != null) {
                content.setPlaying(false);
                content.setRunningMediaState(false);
            }
        }
    }

    /**
     * The chosen option id must already be set on the content before this runs. A wait dialog
     * stays up across both calls, the vote and then feed completion, and every exit after a
     * failure dismisses it.
     */
    private void requestPollsVote(final NewsFeedItem item) {

        final long choosenPollOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(choosenPollOptionId, AppSession.getInstance().getMainUser().getId(), item,
                new OnResultListener<Response>() {

                    @Override
                    public void onResult(Response result) {

                        // If the fragment is gone, this returns before the wait dialog is
                        // dismissed.
                        if (!isAlive())
                            return;
                        if (!result.isSuccess()) {
                            dismissProgressDialog();
                            getBaseActivity().showResponseError(result);
                            return;
                        }
                        // The cast relies on a successful vote response being a PollsOption.
                        PollsOption pollsOption = (PollsOption) result;
                        HashMap<Object, Object> hashMap = new HashMap<>();
                        // Maps the server's option ids to percentages, then copies them onto the
                        // matching local options. Example: the server returns A=60 and B=40; local
                        // options A, B and C become A=60 and B=40, with C unchanged.
                        for (int i = 0; i < pollsOption.getOptions().size(); i++) {
                            hashMap.put(pollsOption.getOptions().get(i).get_id(), pollsOption.getOptions().get(i).getPercentage());
                        }

                        for (int i = 0; i < item.getContent().getOptions().size(); i++) {
                            if (hashMap.containsKey(item.getContent().getOptions().get(i).get_id())) {
                                item.getContent().getOptions().get(i).setPercentage((Integer) hashMap.get(item.getContent().getOptions().get(i).get_id()));
                            }
                        }

                        final MainUser user = AppSession.getInstance().getMainUser();
                        // Marks the card as unlocked locally before the completion call. If that
                        // call fails, the unlock is kept.
                        user.addUnlockedContent(String.valueOf(item.getId()));
                        RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if (!response.isSuccess()) {
                                    dismissProgressDialog();
                                    showResponseError(response);
                                    return;
                                }

                                FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                                // The completion response carries the user's updated attempt
                                // count, which is saved back into the session.
                                user.setUser_attempts(feedCompletionResponse.getUser_attempts());
                                AppSession.getInstance().setMainUser(user);

                                AppDelegate.getInstance().getGoogleAnalyticsProvider()
                                        .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                                                item.getContent().getTitle(),
                                                GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

                                // Saves the chosen option under the current user id and item id,
                                // so the choice can be read back later.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), choosenPollOptionId);
                                dismissProgressDialog();
                                // COMPLETE_ITEM reloads the card with its new results after the
                                // vote.
                                refreshSingleFeedCard(item.getId(), RefreshType.COMPLETE_ITEM);
                            }
                        });
                    }
                });
    }

    /**
     * Steps run in order: coins for non-guests, analytics, URL choice, then a branch.
     * Live-commenting cards go to the discussion screen, VR cards send engagement events, and all
     * others open the player unless a launch already happened in the last second.
     */
    private void playVideo(final NewsFeedItem item) {
        hasVideoPlayed = false;
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);
        }
        String url;
        AppUtils.attachAmplitudeAnalyticsVideo(item);
        // Discussion cards prefer a non-blank live video chat URL; every other card type uses the
        // content URL.
        if (item.getType().toLowerCase().equals("discussion")) {
            if (!StringUtils.isBlank(item.getContent().getLive_video_chat_url())) {
                url = item.getContent().getLive_video_chat_url();
            } else {
                url = item.getContent().getUrl();
            }
        } else {
            url = item.getContent().getUrl();
        }
        // This branch runs after coins were already rewarded, so live-commenting cards still earn
        // watch coins.
        if (item.getContent().isLive_commentingEnable()) {
            openDiscussion(item, false);
            return;
        }

        if (item.getContent().isVREnabled()) {

            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
                    item.getMeta_tags().getLableValue("V_" + item.getContent().getId()));
            AppUtils.sendEngagedevent(mActivity, null, item);

            AppDelegate.getInstance().getObvomexClient();
            item.getContent().isEnable_live_streaming();
        } else if (!isVideoPlayerAlreadyOpen) {
            // Debounce: the flag is cleared 1000 ms later, so a second tap 300 ms after the first
            // does nothing, while a tap at 1200 ms opens the player again.
            isVideoPlayerAlreadyOpen = true;
            videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);

            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        }
    }

    /**
     * Dispatches on the content action, ignoring case. "link" and "photo" share one rule: with no
     * filter for the card type, or a filter that locks photos to content, the URL opens through
     * openLink; otherwise the image opens full screen. "video" rewards coins and then opens the
     * URL. Any other action does nothing.
     */
    private void playVideoSocial(final NewsFeedItem item) {
        FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
        if (item.getContent().getAction().equalsIgnoreCase("link")) {
            if (filter == null || filter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    // openLink runs only when the URL is not blank. Its fourth argument is the
                    // inverse of open_externally_on_android.
                    openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card's own image; any other child type uses the
                // large discussion photo URL.
                if (item.getContent().getChild_card_type() == 1) {
                    intent.setData(Uri.parse(item.getContent().getCard_image()));
                } else {
                    intent.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                }
                startActivity(intent);
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("video")) {
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                // Coins are rewarded only when coin-earning settings exist, but the link opens
                // either way once the URL is not blank.
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), item.getContent().getAction(), false, false, 6);
                }
                openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            }
        } else if (item.getContent().getAction().equalsIgnoreCase("photo")) {
            if (filter == null || filter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Same image choice as the link branch: child type 1 uses card_image, any other
                // type uses the large photo URL.
                if (item.getContent().getChild_card_type() == 1) {
                    intent.setData(Uri.parse(item.getContent().getCard_image()));
                } else {
                    intent.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                }
                startActivity(intent);
            }
        }
    }

    /*
     * Runs a news feed screen. It searches the feed through a SearchView and gates each item by its
     * unlock type. It applies the feed theme colors to the list, header and action bar, and toggles a
     * floating button that opens the self-publish dialog after a permission check. A submitted search
     * clears the adapter's items and paging before requesting a filtered feed. The button's open state
     * lives in isFabOpen, which only animateFAB and showSelfPublishDialog change, and dismissing the
     * self-publish dialog calls animateFAB again. Session, client settings and preferences come from
     * the AppSession, SharedPref and ObvomexPrefs singletons.
     */

    /**
     * Forwards to AppUtils.openUrl with goBack and isExternal unchanged and null as the last
     * argument.
     */
    private void openLink(final Context mContext, final boolean isDownloadUrl, final String link, boolean goBack, boolean isExternal) {
        AppUtils.openUrl(mContext, isDownloadUrl, link, goBack, isExternal, null);
    }

    /**
     * Returns true only when the item is non-null, the guest restriction does not apply and the
     * unlock type matches no case below. Every listed case starts an unlock flow and returns
     * false, so callers open the item only on true. For a guest and an age- or gender-restricted
     * item, the result is whatever checkGuestUserWithWarning returns, and no unlock flow runs.
     */
    private boolean userHasAccess(NewsFeedItem item) {

        if (item == null) {
            return false;
        }

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        } else {
            // The saved item is cleared before the switch, so it is removed even when the item
            // turns out to be open and true is returned.
            SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
            // Example: an unlock type of 5 matches no case and falls through to return true, while
            // type 9 shows the start-date alert and returns false.
            switch (item.getUnlockType()) {
                case 4:
                case 7:
                case 10: {

                    // When the Shopify subscription setting is enabled, every gated type shows the
                    // Shopify dialog instead of its own flow, which is why this check leads each
                    // case.
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        // The popup opens only when the guest check passes. It receives the item
                        // as an AccessControlBean under "access_control_bean", and its variant
                        // depends on whether the user is already a VIP.
                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                            new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                        }
                    }
                    return false;
                }

                // Types 2 and 8 take the same popup path as types 4, 7 and 10.
                case 2:
                case 8: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                            new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                        }
                    }
                    return false;
                }

                // Shows an alert with the fixed-price start date from the client's subscription
                // controls; its OK button only dismisses it.
                case 9: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date())
                                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            if (dialogInterface != null) {
                                                dialogInterface.dismiss();
                                            }
                                        }
                                    }).create();
                            // The tint is applied after show, because AlertDialog creates its
                            // buttons while being shown and getButton can return null before that.
                            alertDialog.show();
                            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            if (neutralButton != null) {
                                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                            }
                        }
                    }
                    return false;
                }
                // Types 1 and 3 both go to the coin-card unlock, passing the item as an
                // AccessControlBean.
                case 1: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
                case 3: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
                case 6: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {
                        // Without a SKU only the refetch flag is set and no popup opens; with one,
                        // the in-app purchase popup opens.
                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            if (item.getSku() == null) {
                                fetchSkuDetailAgain();
                            } else {
                                ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                            }
                        }
                    }
                    return false;
                }
                // Unlike type 6, type 11 opens the in-app purchase popup without checking for a
                // SKU.
                case 11: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
            }
            // Reached only for unlock types that no case above handles.
            return true;
        }
    }

    /**
     * Wraps an HTML fragment in a page with fixed CSS. The viewport width becomes the full-screen
     * width in pixels from system metrics, so 1080 gives "width=1080px". The anchor-color marker
     * becomes the client's primary color string.
     */
    private String getHTMLdataWithCSS(String alterStr) {
        int webWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        String finalStr = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important; color: black;}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
                "<body>";

        if (finalStr.contains("device-width")) {
            finalStr = finalStr.replace("device-width", webWidth + "px");
        }
        if (finalStr.contains("x1x1xx")) {
            finalStr = finalStr.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));
        }

        // alterStr is inserted as raw markup directly after the opening body tag, before the
        // closing body and html tags.
        finalStr = finalStr + alterStr + "dgfjsdgfjkgsdhjfkgsdgfjhg sgfhds sbhf sbdhf jhbsdf </body></html>";
        return finalStr;
    }

    /**
     * Turns off wide viewport, overview mode and all zoom controls, so the page lays out at the
     * width set in its viewport meta tag. It also enables JavaScript, always allows mixed content
     * and installs a default WebChromeClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(final WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Only records the flag; it starts no request itself.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Shows a full-screen dialog whose window background is transparent, so only the
     * primary-colored root layout is seen. The layout params are copied from the window's current
     * attributes before widening, so the window's other attributes stay as they were. The price
     * text is set only when the item has a SKU; otherwise the layout's own text stays. Both
     * buttons dismiss the dialog.
     */
    public void showInAppPurchasePopup(final NewsFeedItem item) {
        final Dialog dialog = new Dialog(getBaseActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

        TextView infoText = dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout rootLayout = dialog.findViewById(R.id.emoji_root_layout);
        rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buy = dialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = item.getSku();

        if (sku != null) {
            infoText.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button cancel = dialog.findViewById(R.id.button_cancel_inapp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false, leaving default handling, when the SearchView is missing, the query is null
     * or the fragment is not alive.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (searchView != null && query != null && isAlive()) {
            isSearched = true;
            // When the search began outside this screen, the action view is expanded and the query
            // is written in with submit set to false, so this method is not re-entered. The flag
            // is then removed so this runs only once.
            if (ObvomexPrefs.getAppPrefs(mActivity).isFromOutsideSearch()) {
                MenuItemCompat.expandActionView(searchMenuItem);
                searchView.setQuery(query, false);
                ObvomexPrefs.getAppPrefs(mActivity).removeKeyIsFromOutsideSearch();
            }
            // Taking focus off the search field ends editing before the results load.
            searchView.clearFocus();
            // Clearing the items, pagination and page info means the filtered request starts from
            // an empty list with no stale paging.
            if (adapter != null) {
                adapter.clear();
                adapter.setPagination(null);
                adapter.setPageInfo(null);
                adapter.notifyDataSetChanged();
            }
            searchQuery = query;
            // The loader is shown before the filtered request; the second argument passed to
            // requestNewsFeedWithFilter is false.
            loaderView.setVisibility(View.VISIBLE);
            requestNewsFeedWithFilter(query, false);
            return true;
        }
        return false;
    }

    /**
     * Stores each edit so searchQuery matches the field before any submit. Returning false lets
     * the SearchView run its default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchQuery = newText;
        return false;
    }

    /**
     * Each theme step has its own try block, because Color.parseColor throws on a bad color
     * string. A failure there skips only that step.
     */
    private void updateUiWithTheme() {
        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable drawable = null;

        try {
            int backgroundColor = Color.parseColor(mainFeedThemeInfo.getBackground_color());
            // The divider uses the background color, laid over FeedActivity's pattern when one
            // exists. If parsing fails, the drawable stays null and setListViewDivider receives
            // null.
            drawable = feedActivity.getPattern() != null ? ActionBarUtils.getBgPattern(backgroundColor, feedActivity.getPattern()) : new ColorDrawable(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside any try block, so the adapter must already exist.
        adapter.setListViewDivider(drawable);

        try {
            // A blank header color falls back to the app's default action bar coloring.
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mainFeedThemeInfo.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mainFeedThemeInfo.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the header layout background with the card color and tints the overlay strip with it.
     * A bad color string throws to the caller, which catches it.
     */
    private void updateOverlayImageTexture(String colorCode) throws Exception {

        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colorCode));
        imgHeroImageOverlayStrip.setColorFilter(Color.parseColor(colorCode));
    }

    /**
     * Toggles the button. Closing restores the add icon and clears the flag. Opening builds a new
     * PermissionHelper; if the permissions are already granted, the dialog opens at once,
     * otherwise they are requested and onPermissionGranted opens it.
     */
    private void animateFAB() {
        if (isFabOpen) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                fab.setImageResource(R.drawable.add);
            }
            isFabOpen = false;
        } else {

            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // Limits the explanation alert to one showing per helper; a new helper is built on
                // every open attempt, so the limit resets each time.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                        fab.setImageResource(R.drawable.minus);
                    }
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    // A declined request shows the app's alert with the declined permission names,
                    // while a permanently declined one uses PermissionHelper's static dialog for
                    // that single permission.
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                                getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(final String permissionName) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissionName);
                }
            });
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
            } else {
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                    fab.setImageResource(R.drawable.minus);
                }
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }

    /**
     * With an unverified email, the button is reset to closed and the user is sent to
     * ReminderVerifyEmailActivity instead of the dialog. Otherwise SelfPublishTypeDialog opens,
     * and its dismiss listener calls animateFAB, which closes the button and restores the add icon
     * while isFabOpen is true.
     */
    private void showSelfPublishDialog() {
        if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
            isFabOpen = false;
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                fab.setImageResource(R.drawable.add);
            }
            startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
        } else {
            SelfPublishTypeDialog alert = new SelfPublishTypeDialog(getActivity());
            alert.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogFragment fragment) {
                    animateFAB();
                }
            });
            alert.show(getActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
        }
    }

    /**
     * Passes only the request code to the permission helper. The helper is null until the button
     * has been opened once, hence the check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
    }

    /**
     * Slides the button down by its own height plus the bottom margin so it fully leaves the
     * screen edge; for example, a height of 168 px and a margin of 48 px give translationY 216.
     * The accelerating interpolator makes it speed up as it exits.
     */
    public void hideFab() {
        final int marginBottom = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + marginBottom).setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Returns the button to its resting position, slowing as it arrives.
     */
    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Shows a dialog titled with the client name that has ok and cancel buttons; the listener
     * takes no action for either key.
     */
    private void showMsg(String msg) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg);
        builder.addButton("ok", getString(R.string.button_ok))
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String value) {
                    }
                });
        builder.showDialog(getBaseActivity());
    }

    /*
     * Drives a feed list of cards whose items can hold live chats, audio tracks, coin or VIP locked
     * content and in-app products, and keeps each card's state in step with server replies, the
     * billing data and a shared audio player. Live chat taps run a status check on a background thread
     * and end in one of three places: opening the discussion, ending the chat, or an end-of-chat
     * dialog whose "ok" opens the discussion for mChatItem. Audio player callbacks move the
     * currentPlayingSongIndex/currentPlayingSong pair and flip each card's playing and progress flags.
     * Seek updates repaint only the matching visible card through refreshChild rather than rebinding
     * the whole list.
     *
     * Acts as the listener for its own views, the search box, the drawer, billing, the audio player,
     * adapter item clicks and its dialogs, so all of those callbacks land on this one instance and
     * share the fields below.
     */

    /**
     * Decides what a live chat tap does. If a chat exists and is flagged live, the server is asked
     * for the real status off the main thread. If the server says live, the owner ends the chat
     * and anyone else opens the discussion; if not, the card is updated and the end dialog shown.
     * A chat flagged not live goes straight to the end dialog, and an item without a chat opens
     * the discussion directly.
     */
    private void checkStatusForLiveChat(final NewsFeedItem item) {
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                // The status request blocks, so it runs on a plain thread; each exit path must
                // dismiss the progress dialog shown just above.
                final Thread rec = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        OAuthAccessToken accessToken = ObvoMexOAuthManager
                                .getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }

                        Response response = RestContext
                                .checkLiveChatStatus(accessToken.getAccessToken(),
                                        item.getContent().getId() + "");
                        if (!response.isSuccess()) {
                            dismissProgressDialog();
                            if (item.getContent().isLiveVideoChat())
                                showWarningDialog(getString(R.string.err_live_video_chat_status_unknown));
                            else
                                showWarningDialog(getString(R.string.err_live_chat_status_unknown));
                            return;
                        }
                        LiveChatStatusResponse statusResponse = (LiveChatStatusResponse) response;
                        if (statusResponse != null) {

                            boolean status = statusResponse.getStatus();
                            if (status) {
                                // getGroup returns null once the fragment is no longer alive, and
                                // that null is passed on to isSameUser.
                                if (AppUtils.isSameUser(getGroup(item))) {
                                    // endChat dismisses the progress dialog itself
                                    endChat(item);
                                    return;
                                } else {

                                    // The static commentClicked flag suppresses opening the
                                    // discussion, so the same chat is not opened twice.
                                    if (!commentClicked)
                                        openDiscussion(item, status);
                                }

                            } else {

                                // The server reports the chat is over, so the local item takes the
                                // server's title and a false status; a later tap then takes the
                                // local not-live branch without another request.
                                mChatItem = item;
                                item.getContent().setTitle(statusResponse.getTitle());
                                item.getContent().setStatus(false);

                                // The item is changed on the worker thread, but the adapter may
                                // only be notified on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                if (item.getContent().isLiveVideoChat()) {
                                    showDialog(getString(R.string.msg_live_video_chat_end));
                                } else
                                    showDialog(getString(R.string.msg_live_chat_end));
                            }
                        }
                        dismissProgressDialog();
                    }
                });
                rec.start();


            } else {
                // Local state already says the chat ended, so no request is made; mChatItem is set
                // so that "ok" in the dialog opens this item's discussion.
                mChatItem = item;
                if (item.getContent().isLiveVideoChat()) {
                    if (mActivity != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    showDialog(getString(R.string.msg_live_video_chat_end));
                } else
                    showDialog(getString(R.string.msg_live_chat_end));
            }
        } else {
            if (!commentClicked)
                openDiscussion(item, false);
        }

    }

    /**
     * Returns null when the fragment is not alive, so callers must tolerate a missing group.
     */
    private Group getGroup(NewsFeedItem item) {
        if (isAlive()) {
            return getBaseActivity().getGroup(item, this);
        }
        return null;
    }

    /**
     * Sends the end-chat request for the owner's live chat on a worker thread. On success it marks
     * the item as ended and generated from the app, then calls checkStatusForLiveChat again. With
     * status now false, that call takes the local not-live branch and shows the end dialog, so the
     * owner sees the same confirmation as other users.
     */
    private void endChat(final NewsFeedItem item) {

        final Thread rec = new Thread(new Runnable() {

            @Override
            public void run() {

                OAuthAccessToken accessToken = ObvoMexOAuthManager
                        .getAccessToken();

                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                // The last argument is 5 for a live video chat and 4 otherwise; the other
                // arguments are fixed values.
                Response response = RestContext.endChat(
                        accessToken.getAccessToken(), "0", item.getContent()
                                .getId() + "", false, false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);

                // Both paths dismiss the progress dialog that checkStatusForLiveChat left open
                // before handing over to this method.
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                dismissProgressDialog();
                item.getContent().setStatus(false);
                item.getContent().setIsGeneratedFromApp(true);
                checkStatusForLiveChat(item);

            }
        });
        rec.start();


    }

    /**
     * Builds a two-button dialog whose action tags "cancel" and "ok" are the exact strings
     * onDialogAction compares, with this fragment as the listener.
     */
    private void showDialog(String message) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name), message,
                "ButtonDialogFragment");
        builder.addButton("cancel",
                getString(R.string.cancel_btn_text));
        builder.addButton("ok",
                getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    @Override
    public void onDialogAction(String mDialogTag, String action) {
        // Blank and "cancel" actions do nothing; any tag other than "ok" is ignored too.
        if (StringUtils.isBlank(action))
            return;
        if (action.equals("cancel"))
            return;

        if (action.equals("ok")) {

            //GoogleAnalyticsUtil sending event

            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, mChatItem);
            // The analytics and engagement events are sent before the discussion opens, so they
            // are recorded even when commentClicked blocks the open.
            AppUtils.sendEngagedevent(getActivity(), null, mChatItem);
            if (!commentClicked)
                openDiscussion(mChatItem, false);
        }
    }

    /**
     * For checking if the user has access to view the feed
     *
     * @param item Feed.
     * @return true if user has access to view the feed. false otherwise.
     */
    private boolean userHasAccess(final FeaturedFeeds item) {
        if (item == null) return false;

        // Guests are stopped from age- or gender-restricted items first, whatever the unlock type;
        // the result is whatever the guest check returns.
        if (AppSession.getInstance().getMainUser().isGuest()
                && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }

        // Every locked unlock type returns false, so the caller does not open the feed; the popup
        // or unlock flow shown here takes over instead. Only types outside this switch count as
        // accessible. Each popup appears only when the guest check passes.
        switch (item.getUnlockType()) {
            case 4:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Unlike types 2 and 8, this popup gets the item's bundle as extras.
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(item.toBundle())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            // Types 1 and 3 both start the coin-card unlock with an access bean built from the
            // item.
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;

            case 3:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;

            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            default:
                return true;
        }

    }

    /**
     * When the user has some coins to unlock the feed.
     *
     * @param feed Feed
     */
    private void requestUnlockCard(final FeaturedFeeds feed) {
        // Spends the item's coin cost through an async callback, then records the unlock locally
        // before telling the server, so the session reflects the unlock at once. The server
        // request's result is not checked here.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(feed.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        // The callback may arrive after the fragment is gone, so it stops before
                        // touching dialogs or the session.
                        if (!isAlive()) return;
                        dismissProgressDialog();
                        if (!result.isSuccess()) {
                            showResponseError(result);
                            return;
                        }
                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(feed.get_id()));

                        // Updating server with unlocked feeds. (making api calls)
                        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                        requestBuilder.setPathIds(user.getId(), feed.get_id());
                        APIRequest request = requestBuilder.build();
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
                    }
                });
    }

    @Override
    public void onSongChangeProgress(View v) {
        // Copies the scaled total duration onto the playing card so its progress ring gets a max
        // before position updates start.
        if (isInvalidIndex()) return;
        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
        if (item != null && item.getContent() != null)
            item.getContent().setProgressMaxTime(songTotalDuration);
    }

    /**
     * Adding purchased product in the InAppItemsBean.getPurchasedItems
     *
     * @param sku Product sku
     */
    private void addPurchasedProductInPurchasedList(String sku) {

        // Does nothing when the purchased map has not been loaded, and never replaces an entry
        // that is already there, so existing CustomSku data is kept.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null)
            return;

        HashMap<String, CustomSku> skuDetails = InAppItemsBean.getInstance().getPurchasedItems();
        if (skuDetails.containsKey(sku)) return;
        CustomSku cSku = new CustomSku(sku);
        skuDetails.put(sku, cSku);
    }

    /**
     * Updating CustomSku in the NewsFeedItem
     *
     * @param skuDetails ProductDetails List fetched from the billing library
     */
    private void updateNewsFeedItems(List<CustomSku> skuDetails) {

        //checking if the skuList is not null
        if (skuDetails == null) return;

        //updating product details on inapp feeds
        HashMap<String, CustomSku> listWithSkuAsKeys = new HashMap<>();
        for (CustomSku product : skuDetails) {
            listWithSkuAsKeys.put(product.getSku(), product);
        }
        List<Response> list = adapter.getAllItems();
        for (Response anItemsList : list) {
            // Every adapter item is cast to NewsFeedItem, so this assumes the list holds only feed
            // items.
            NewsFeedItem item = (NewsFeedItem) anItemsList;
            if (!TextUtils.isEmpty(item.getProductId())) {
                // Only items with a product id that are not yet purchased receive product details;
                // purchased cards keep what they had.
                if (!item.isPurchased() &&
                        listWithSkuAsKeys.containsKey(item.getProductId())) {
                    CustomSku product =
                            listWithSkuAsKeys.get(item.getProductId());
                    item.setSku(product);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * If the api call to fetch products fails
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    @Override
    public void onDissmissProgress() {
        // Re-marks the current card as playing once a progress dialog is closed.
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {

        // Scaled by 100 to match seekPositionChange, e.g. a duration of 183000 gives a max of
        // 1830, and a later currentMillis of 91500 gives 915, half the ring.
        songTotalDuration = duration / 100;
        if (isInvalidIndex())
            return;
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }

    @Override
    public void onPlayingNextSong(int endPos) {

        // Card state is only followed when the player's screen type is CARD; in any other mode
        // every card is shown paused.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            try {
                if (currentPlayingSongIndex != -1) {
                    if (isInvalidIndex()) return;
                    // The old card is cleared before the index moves, so two cards never show as
                    // playing.
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
                }
                setAllSongPause(adapter.getAllItems());
                // The new track is looked up by position in the player's original playlist and
                // then mapped to this adapter's position, since the two lists can differ in order
                // or length.
                currentPlayingSong = audioPlayerInterface.getOriginalPlaylist()
                        .get(endPos);
                currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);

                if (audioPlayerInterface.isPlaying())
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);

                adapter.getItem(currentPlayingSongIndex)
                        .getContent().setRunningMediaState(true);
                // The shared progress view restarts from zero for the new track.
                roundProgress.setProgress(0.0);
            } catch (Exception e) {
                currentPlayingSong = null;
                currentPlayingSongIndex = -1;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            setAllSongPause(adapter.getAllItems());
        }
    }

    /**
     * Re-syncs the cards with the player through the next-song path, using the current audio's
     * playlist position; it does nothing unless the feature constant is on and the player has
     * started with an audio loaded.
     */
    public void refreshSong() {
        if (Constants.IS_AAP_ENABLED) {
            if (audioPlayerInterface != null &&
                    audioPlayerInterface.isStarted() &&
                    audioPlayerInterface.getCurrentAudio() != null) {
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }
    }

    @Override
    public void onSongResume() {

        // Resume and pause only flip the current card's playing flag and redraw; they do not move
        // the index.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSongPause() {

        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            if (isInvalidIndex()) return;
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onTimeChange(long currentMillis) {
        seekPositionChange(currentMillis);
    }

    /**
     * Stores the position on the playing card, scaled by 100 like the max. If the prepared
     * callback has not set a max yet (it is still 0), the paused song's total duration scaled the
     * same way is used instead. The repaint then goes to refreshChild on the UI thread, so only
     * one visible card is touched.
     */
    private void seekPositionChange(long currentMillis) {

        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {

            if (isInvalidIndex()) return;

            final NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setProgressTimeChanged(currentMillis / 100);

            if (item.getContent().getProgressMaxTime() == 0)
                item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshChild(item);

                }

            });
        }
    }

    /*AAP related work start*/
    public void getCurrentAAPPlayingSong() {
        try {


            if (AppUtils.getAapSetting() == null) return;

            if (!AppUtils.getAapSetting().is_aap_enable()) return;

            // Registers this fragment with the shared player before reading its state, so later
            // callbacks reach the list even if restoring the current song fails below.
            audioPlayerInterface = AudioPlayerInterface.getInstance(mActivity.getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // Throws if no audio is loaded or the playlist entry is not a feed item; the outer
            // catch then clears currentPlayingSong.
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist()
                    .get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);


            if (isInvalidIndex()) return;

            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                setAllSongPause(adapter.getAllItems());
                // Outside CARD mode every card stays paused and the method returns early, skipping
                // the final notify.
                if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
                    return;
                }

                if (audioPlayerInterface.isPlaying())
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
                adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);


                // Pushes the player's current position through the normal seek path so the ring
                // matches the player right away.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
            } catch (Exception e) {

            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            currentPlayingSong = null;
        }
    }

    /**
     * Finds the given item among the visible rows by id and updates its play/pause icon and
     * progress ring in place. It then requests a layout for that row and notifies the adapter. The
     * loop stops at the first match.
     */
    private void refreshChild(NewsFeedItem item) {

        if (null == item) return;

        // Visible positions can only be read from a LinearLayoutManager; other layout managers
        // make this a no-op.
        if (listView.getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisible = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
            NewsFeedItem responseItem;

            for (int pos = firstVisible; pos <= lastVisible; pos++) {
                try {

                    responseItem = adapter.getItem(pos);
                    if (responseItem == null) continue;
                    if (item.getId().equals(responseItem.getId())) {
                        // The item's refresh-images flag is cleared before the layout request that
                        // follows.
                        responseItem.setDoRefreshImages(false);
                        // Child views are indexed from the first visible row, e.g. first visible
                        // 12 and match at 14 gives child 2.
                        View view = listView.getChildAt(pos - firstVisible);
                        /* Update the play/pause icon of the visible card. */
                        try {
                            if (!item.getContent().isPlaying()) {
                                ((ImageView) view.findViewById(R.id.ivAudioPlayerState))
                                        .setImageResource(R.drawable.media_play_icon);
                            } else {
                                ((ImageView) view.findViewById(R.id.ivAudioPlayerState))
                                        .setImageResource(R.drawable.media_pause_icon);
                            }
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }

                        try {

                            // A card in running-media state shows its stored progress; otherwise
                            // the ring shows the player's paused position.
                            if (item.getContent().isRunningMediaState()) {
                                RoundProgress progress = (RoundProgress) view.findViewById(R.id.blue_progress_bar);
                                progress.setMax(item.getContent().getProgressMaxTime());
                                progress.setProgress(item.getContent().getProgressTimeChanged());

                            } else if (audioPlayerInterface != null) {
                                RoundProgress progress = (RoundProgress) view.findViewById(R.id.blue_progress_bar);
                                progress.setMax(item.getContent().getProgressMaxTime());
                                progress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }

                        // invalidating recyclerView
                        ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(pos).requestLayout();
                        adapter.notifyDataSet();
                        break;

                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        }
    }

    /**
     * Applies one kind of change to the visible card with the given feed id and redraws that row.
     * LIVE_CHAT_COMPLETE, DEAL_EXPIRED and DEAL_SOLD_OUT set a flag on the item, COMPLETE_ITEM
     * only redraws, and REFRESH_LIKE_COMMENT_COUNT updates the counts. flag records whether a
     * visible match was found.
     */
    private void refreshSingleFeedCard(String feedId, RefreshType refreshType) {
        if (null == feedId) return;
        boolean flag = false;

        if (listView.getLayoutManager() instanceof LinearLayoutManager) {
            int firstVisible = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();


            for (int pos = firstVisible; pos <= lastVisible; pos++) {

                try {

                    NewsFeedItem responseItem = adapter.getItem(pos);
                    if (responseItem == null) continue;
                    if (feedId.equals(responseItem.getId())) {
                        flag = true;
                        View view = listView.getChildAt(pos - firstVisible);

                        applyRefreshType(responseItem, refreshType);
                        // invalidating recyclerView
                        ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(pos).requestLayout();

                        adapter.notifyDataSet();
                        break;
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        }
        // When the card is not visible, or the layout manager is not linear, the item is looked up
        // by id, the flag for refreshType is set on it, and updateLikeCommentCount runs.
        if (!flag && adapter != null) {
            NewsFeedItem offscreenItem = adapter.getItem(feedId);
            if (offscreenItem != null && refreshType != RefreshType.REFRESH_LIKE_COMMENT_COUNT) {
                applyRefreshType(offscreenItem, refreshType);
            }
            updateLikeCommentCount(offscreenItem);
        }
    }

    private void applyRefreshType(NewsFeedItem item, RefreshType refreshType) {
        if (refreshType == RefreshType.REFRESH_LIKE_COMMENT_COUNT) {
            updateLikeCommentCount(item);
        } else {
            refreshType.applyTo(item);
        }
    }

    /*
     * Loads pages of the news feed on a background thread and passes the result to the fragment's
     * display path, while view changes are posted to the UI thread. Each request gets a random tag
     * stored in requestTag. The worker keeps its own copy and drops its result if a newer request has
     * since replaced the field. The first unfiltered load can come from the session's cached first
     * page. Later loads call the REST layer with the card types, location, user details and selected
     * filters. Feeds holding products are parked in pending fields, and failures or empty results end
     * in an empty-state message.
     */

    /**
     * Valid indices run from 0 to itemCount minus 1; with 5 items, index 5 or -1 is invalid.
     */
    private boolean isInvalidIndex() {
        return currentPlayingSongIndex > adapter.getItemCount() - 1 || currentPlayingSongIndex < 0;
    }


    /**
     * Only the tag and the location are set on the calling thread; the network call, the cache
     * check and the outcome handling all run on a new thread.
     */
    private void requestNewsFeedWithFilter(final String searchQuery, boolean shouldRequestLocation) {

        pendingSearchQuery = searchQuery;
        // Location is read only while the fragment is alive, because it needs the FeedActivity
        // host.
        if (isAlive()) {
            Location mCurrentLocation = ((FeedActivity) getActivity()).getCurrentLocationObject();
            if (mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude() + "";
                longitude = mCurrentLocation.getLongitude() + "";
            }
        }
        // Recorded before the worker starts, so a later call replaces it and makes this request
        // stale.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
            }
        });
        Thread getNewsFeedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    FeedFilterObject filterObject= (FeedFilterObject) AppSession.getInstance().getMainFeedFiltersResponse();

                    final NewsFeedResponse newsFeedResponse;

                    // The cache is used only for an empty search, a non-empty cached card list,
                    // and either no card-type filter or one equal to the first feed filter's types
                    // while the all-content filter is off.
                    if(shouldShowCachedList && TextUtils.isEmpty(searchQuery) && AppSession.getInstance().getFeedFirstPageResponseList()!=null && ((NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList()).getCards()!=null && !((NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList()).getCards().isEmpty()
                            && (cardTypes==null || (cardTypes.equals(filterObject.getFeed_filters().get(0).getCardTypes()) && !filterObject.isEnable_all_content_filter()))) {
                        newsFeedResponse=(NewsFeedResponse) AppSession.getInstance().getFeedFirstPageResponseList();
                        shouldShowCachedList=false;
                    }else{
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken != null) {

                            String birthYear = null;
                            String gender = null;
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The value sent as birthYear is an age: the whole years
                                    // from the full birth date to now.
                                    DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    birthYear = Years.yearsBetween(birthDate, DateTime.now()).getYears() + "";
                                }

                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                            String pageNumber = getPageNumber();
                            // A request for the first page resets the manual ad card provider, so
                            // ad cards are rebuilt from the start.
                            if(pageNumber.equals("1"))
                                cardProvider.clear();

                            List<Integer> category_filter_ids = null;
                            // Merchandise category ids are sent only when the card types include
                            // "Product"; otherwise null is passed even if categories are selected.
                            if (cardTypes != null && !cardTypes.isEmpty() && cardTypes.contains("Product")) {
                                category_filter_ids = merchandiseCategoryFilterIds;
                            }
                            //requesting current feed page
                            newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(), pageNumber, cardTypes, searchQuery, latitude, longitude, birthYear, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), category_filter_ids, feedTopicFilterIds, groupFilterIds);
                        } else {
                            // After this return, finally still runs with isSuccess false, so the
                            // empty-state handling and finishRefreshing also run.
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loaderView.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                    }

                    //requesting custom feed filter buttons CTA
                    if (feedTopicFilterIds!=null && !feedTopicFilterIds.isEmpty()) {
                        Response responce = RestContext.getFilterFeedCtaButtons(feedTopicFilterIds);
                        if (responce.isSuccess() && responce instanceof FeedFilterCtaResponse) {
                            feedFilterCtaResponse = (FeedFilterCtaResponse) responce;
                            mainFeedCtaList = feedFilterCtaResponse.getCtaButtons();
                        }
                    }
                    else {
                        feedFilterCtaResponse=null;
                        mainFeedCtaList = feedActivity.getCtaButtonBeanList();
                    }

                    List<NewsFeedItem> mainFeedItems = newsFeedResponse.getCards();
                    // An empty page leaves isSuccess false, so finally shows the no-content or
                    // no-search-result message.
                    if ((mainFeedItems == null || mainFeedItems.size() == 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                    } else {

                        listProductId = getListProductId(mainFeedItems);

                        //feed has products: keep response pending
                        if (listProductId != null && listProductId.size() > 0) {
                            // The response and its tag are recorded; the stale-tag check and the
                            // display below still run for it.
                            pendingNewsFeedResponse = newsFeedResponse;
                            isCallToOnNewsFeedResponsePending = true;
                            pendingCurrentRequestTag = currentRequestTag;
                        }

                        //if request in progress is not of this request than lets not refresh
                        //ui/show feed
                        if (!currentRequestTag.equals(requestTag)) {
                            hideFooter();
                            return;
                        }

                        onNewsFeedResponse(newsFeedResponse, searchQuery, null);
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    // failure is handled below
                } finally {
                    if (isSuccess) {
                        hideFooter();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                                hideFooter();
                                // A non-blank search takes priority, so the message quotes the
                                // query; for "abc" it reads the no_search_result text followed by
                                // "abc" in quotes.
                                if (!TextUtils.isEmpty(searchQuery) && tvNoContent != null && !StringUtils.isBlank(searchQuery)) {
                                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else if ((adapter != null && adapter.getItemCount() <= 1) && currentRequestTag.equals(requestTag)) {
                                    //filter selected: show no-match message
                                    if (merchandiseCategoryFilterIds != null && merchandiseCategoryFilterIds.size() > 0) {
                                        tvNoContentIfHeaderShown.setText(getString(R.string.no_items_matched_your_filter));
                                    } else {
                                        //no feed items
                                        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
                                    }
                                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Called on the worker thread after the UI runnable is posted, only on the
                        // failure path.
                        finishRefreshing();
                    }
                }
            }

        });
        getNewsFeedThread.start();
    }

    /**
     * Posts to the UI thread because the workers call it from background threads. The flag makes
     * repeated calls harmless: after the first, nothing is hidden again until the flag is set once
     * more.
     */
    private void hideFooter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowingListFooterProgress) {
                    if (listViewFooterProgressBarView != null) {
                        listViewFooterProgressBarView.setVisibility(View.GONE);
                    }
                    isShowingListFooterProgress = false;
                }
            }
        });
    }

    /*
     * Shows a news feed list and keeps its cards in step with the host FeedActivity, network results,
     * filters and audio download callbacks. A feed request runs the blocking REST call on a new thread
     * and posts every view change back to the UI thread. When the server returns cards, the adapter is
     * not filled with them: it gets one card, the activity's stored feed item, stamped with sale
     * timing measured against the server clock. The field requestTag is shared between requests so a
     * late-finishing call cannot show the empty state over a newer one. Filter changes, refreshes and
     * card redirects all clear the adapter, stop feed audio and reset pagination before loading again.
     *
     * Implements many listener interfaces; the callbacks shown here handle download progress, checkbox
     * toggles and filter changes, and all route UI work through runOnUiThread.
     */

    /**
     * Reads the location, tags the request, hides the no-content text, then does all network work
     * on a new thread and returns at once.
     */
    private void requestNewsFeedWithFilterToGetServerTime() {

        if (isAlive()) {
            // Assumes the host activity is a FeedActivity; any other host throws
            // ClassCastException.
            Location location = ((FeedActivity) getActivity()).getCurrentLocationObject();
            if (location != null) {
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
            }
        }
        // The tag must be copied into a final local before the thread starts, because the field
        // may be overwritten by a newer request before this one finishes.
        requestTag = UUID.randomUUID().toString();
        final String requestTagTemp = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
            }
        });
        // run api call in new thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // Without a token the request is abandoned; the finally block still runs, so
                    // the loader is hidden and the empty-state check happens anyway.
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    String bday = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            // Birth date is reformatted to MM/dd/yyyy, and bday holds the
                            // age in whole years from the full birth date.
                            DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                            bday = "" + Years.yearsBetween(dateTime, DateTime.now()).getYears();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            // Lowercased before sending; a blank gender stays null.
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }

                    String pageNumber = getPageNumber();
                    // Page "1" means a fresh list, so the ad card provider is cleared and its
                    // cards are built again for the new results.
                    if (pageNumber.equals("1")) {
                        cardProvider.clear();
                    }
                    final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(token.getAccessToken(), pageNumber,
                            cardTypes, searchQuery, latitude, longitude, bday, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), null,
                            feedTopicFilterIds,groupFilterIds);

                    // A null or empty card list only hides the loader; the adapter keeps its
                    // current contents.
                    List<NewsFeedItem> cards = newsFeedResponse.getCards();
                    if (cards != null && cards.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Existing items are removed and the list redrawn before the
                                // single replacement card is added.
                                if (adapter != null) {
                                    adapter.getAllItems().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                String saleendtime = "";
                                String saleStartTime = "";
                                // The card shown comes from the activity, not from the server
                                // response; the server cards only decide whether this branch runs.
                                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                                saleendtime = feedItem.getContent().getSale_end_time();
                                saleStartTime = feedItem.getContent().getSale_start_time();
                                Date endTime = null;
                                NewsFeedResponse responseObj = null;
                                DateTimeFormatter formatter;
                                try {
                                    // A missing server time becomes 0, so all sale comparisons
                                    // below are measured from the epoch.
                                    long time = newsFeedResponse.getCurrent_time() != null ? ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime() : 0;
                                    formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                                    // Sale times must carry a zone offset; if either string fails
                                    // to parse, the rest of the try is skipped and the card is
                                    // still added without hasProduct or the product flags being
                                    // set.
                                    endTime = formatter.parseDateTime(saleendtime).toDate();
                                    Calendar mCal = Calendar.getInstance();
                                    mCal.setTimeInMillis(time);
                                    newsFeedResponse.setCalendar(mCal);
                                    Calendar currentTime = Calendar.getInstance();
                                    newsFeedResponse.setDeviceTime(currentTime.getTimeInMillis());

                                    long salendTime = endTime.getTime();
                                    feedItem.setSaleEndTimeLeft(salendTime);
                                    // Remaining sale time uses the server clock, not the device
                                    // clock: end at 10:00:00 with server time 09:59:30 gives 30000
                                    // ms, which overwrites the absolute end time stored just
                                    // before.
                                    long differenceSaleEndTime = salendTime - mCal.getTimeInMillis();
                                    feedItem.setSaleEndTimeLeft(differenceSaleEndTime);

                                    feedItem.setProduct(true);
                                    // A difference of zero or less marks the sale ended and turns
                                    // the product flag back off.
                                    if (differenceSaleEndTime <= 0) {
                                        feedItem.setSaleEnded(true);
                                        feedItem.setProduct(false);
                                    }

                                    Date startTime = formatter.parseDateTime(saleStartTime).toDate();
                                    // A start time later than the server time also turns the
                                    // product flag off, so the flag stays true only while the sale
                                    // is open.
                                    if (startTime.getTime() > mCal.getTimeInMillis()) {
                                        feedItem.setProduct(false);
                                    }
                                    // Reached only if both sale times parsed, so hasProduct stays
                                    // false on any parse failure.
                                    newsFeedResponse.setHasProduct(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                newsFeedItemArrayList.add(feedItem);
                                // A new response is built so only the single annotated card, the
                                // server time, hasProduct and device time reach
                                // onNewsFeedResponse.
                                responseObj = new NewsFeedResponse();
                                responseObj.setCurrent_time(newsFeedResponse.getCurrent_time());
                                responseObj.setHasProduct(newsFeedResponse.isHasProduct());
                                responseObj.setDeviceTime(newsFeedResponse.getDeviceTime());
                                responseObj.setCards(newsFeedItemArrayList);
                                onNewsFeedResponse(responseObj, null, null);
                                loaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity) mActivity).setRequestApiCalled(true);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // loader and empty state are reset in the finally block
                } finally {
                    // Runs after every outcome: success, empty result, missing token or exception.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderView.setVisibility(View.GONE);
                            // An item count of at most one shows the empty-state text, but only
                            // when this is still the latest request; a stale thread always hides
                            // it.
                            if (adapter != null && adapter.getItemCount() <= 1 && requestTagTemp.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Called from the worker thread, after the UI update above has only been
                    // posted.
                    finishRefreshing();
                }
            }
        }).start();
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem currSongObj) {
        // A deleted file is marked as absent and not downloading, with its audio token reset,
        // before the visible card is refreshed.
        currSongObj.isExistingFile = false;
        currSongObj.audioToken = 0;
        currSongObj.setIsDownloading(false);
        updateDownloadingStatus(currSongObj);
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {
        updateDownloadingStatus(newsFeedItem);
    }

    /**
     * Null items are ignored; otherwise the matching card is found among the visible rows on the
     * UI thread.
     */
    private void updateDownloadingStatus(NewsFeedItem item) {
        if (item == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update the download progress only for visible cards
                if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                    int first = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
                    int last = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
                    for (int i = first; i <= last; i++) {
                        try {
                            NewsFeedItem feedItem = adapter.getItem(i);
                            if (feedItem != null && item.getId().equals(feedItem.getId())) {
                                // Child views are indexed from the first visible row: with first =
                                // 4 and i = 6, the card is child 2.
                                View card = listView.getChildAt(i - first);
                                ProgressBar progressBar = card.findViewById(R.id.progress_download);
                                // Once a bar shows 100 and is visible, later updates for that card
                                // are ignored, so a finished download is not redrawn.
                                if (progressBar.getProgress() == 100 && progressBar.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                                if (item.isDownloading()) {
                                    feedItem.setIsDownloading(true);
                                    feedItem.setPercent(item.getPercent());
                                } else {
                                    feedItem.setIsDownloading(false);
                                    feedItem.setPercent(0);
                                }
                                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                                layoutManager.findViewByPosition(i).requestLayout();
                                adapter.notifyDataSet();
                                break;
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProcess(long downloadId, NewsFeedItem item, int progress, long directBytes) {
        // Progress is stored on the item before refreshing, so the adapter reads the new percent.
        super.onDownloadProcess(downloadId, item, progress, directBytes);
        item.setPercent(progress);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadFinished(long downloadId, NewsFeedItem item) {
        super.onDownloadFinished(downloadId, item);
        // Downloading stays true at 100 percent so the bar stays visible, which triggers the early
        // return on later updates.
        item.setPercent(100);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadingError(NewsFeedItem item) {
        // Unlike the other download callbacks, this one guards against null before touching the
        // item.
        if (item == null) {
            return;
        }
        item.setPercent(0);
        item.setIsDownloading(false);
        updateDownloadingStatus(item);
    }

    /**
     * Both lists replace the current filters as given, null included, and the feed reloads at
     * once.
     */
    public void applyFeedFilter(List<String> feedTopicFilterIds,List<String> groupFilterIds) {
        this.feedTopicFilterIds = feedTopicFilterIds;
        this.groupFilterIds = groupFilterIds;
        reloadList();
    }

    public void refreshList() {
        // Reload first; the header is added after the adapter has been cleared.
        reloadList();
        addHeader();
    }

    private void reloadList() {
        // Does nothing until both the adapter and the swipe layout exist.
        if (adapter != null && mSwipeLayout != null) {
            adapter.clear();
            killFeedAudioPlayer();
            mSwipeLayout.setRefreshing(true);
            // Clearing pagination makes the next request start from the first page.
            adapter.setPagination(null);
            // Dropping the activity's stored feed item ends any single-card view opened by
            // redirectToCard.
            if (mActivity != null && mActivity instanceof FeedActivity) {
                ((FeedActivity) mActivity).setFeedItem(null);
            }
            isImpressionEventTriggered = false;
            requestNewsFeedWithFilter(searchQuery, false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids other than the three checkboxes are ignored.
        switch (buttonView.getId()) {
            case R.id.checkbox_facebook:
                isFacebookChecked = isChecked;
                break;
            case R.id.checkbox_twitter:
                isTwitterChecked = isChecked;
                break;
            case R.id.checkbox_push_notification:
                isPushNotificationChecked = isChecked;
                break;
        }
    }

    public void showSearchView(boolean doShow) {
        // Only stores the flag; nothing in this code reads it.
        this.doShowView = doShow;
    }

    public void onTabChanged() {
        killFeedAudioPlayer();
        // Ad cards are cleared so the next tab builds its own.
        cardProvider.clear();
        if (((FeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With AAP enabled, the current song and index survive stopping the feed player.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Redirect to particular card and move to selected tab.
     * @param newsFeedItem The item to select.
     */
    private void redirectToCard(NewsFeedItem newsFeedItem) {
        // Nothing happens if the fragment is no longer attached.
        FeedActivity activity = (FeedActivity) getActivity();
        if (activity != null) {
            if (AppUtils.shouldOpenInFeedtopicScreen(newsFeedItem)) {
                // Featured feed settings are looked up by the card's theme id and copied into the
                // intent extras.
                FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(newsFeedItem.getThemeInfo().getId());
                Intent intent = new Intent(activity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(newsFeedItem.getType()));
                intent.putExtra("CARD_DATA", newsFeedItem.toBundle());
                intent.putExtra("selected_featured_feed_id", newsFeedItem.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", newsFeedItem.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", featuredFeeds.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", featuredFeeds.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                // The flags bring an existing FeaturedFeedActivity to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Start the Featured FEED activity.
                startActivity(intent);
            } else {
                // Cards whose type has no tab are ignored.
                if (activity.getTabOfSelectedCardType(newsFeedItem.getType()) != null) {
                    // store the data for specific feed item
                    activity.setFeedItem(newsFeedItem);
                    if (adapter != null) {
                        adapter.clear();
                        killFeedAudioPlayer();
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Later requests now return only this card's type until the filter is
                    // replaced.
                    cardTypes = new ArrayList<>(Arrays.asList(newsFeedItem.getType()));
                    activity.moveToSelectedPosition(newsFeedItem.getType());
                    // The list is filled from the activity's stored item, just set above, and
                    // shown without any network call.
                    ArrayList<NewsFeedItem> newsFeedItemArrayList = new ArrayList<>();
                    newsFeedItemArrayList.add(((FeedActivity) mActivity).getFeedItem());
                    addHeader();
                    NewsFeedResponse responseObj = new NewsFeedResponse();
                    responseObj.setCards(newsFeedItemArrayList);
                    onNewsFeedResponse(responseObj, null, null);
                    // When no filter is stored for this card type, the activity is marked as
                    // having called the API.
                    if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                        ((FeedActivity) mActivity).setRequestApiCalled(true);
                    }
                }
            }
        }
    }

    /*
     * Drives a news feed fragment: it decides whether the self-publish floating button appears and how
     * it looks, fetches a deal's details before opening the deal screen, and finds a row's view holder
     * in the feed list. It registers for many callbacks (drawer, audio player, billing, downloads,
     * dialogs, group clicks), most of which have empty bodies here. The button logic reads the user's
     * publish detail from AppDelegate and the post settings from AppSession on every call. The deal
     * lookup runs on its own thread and reports back through the inherited progress and warning
     * dialogs.
     */

  /**
     This function is for visiblity of self publish button.
     */
    private void setVisiblityOfSelfPublishButton() {
        // Returns early without an activity or when isAlive reports false, since the later steps
        // need a context and the button's view.
        if (getActivity() == null || !isAlive()) {
            return;
        }
        VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
        // A null detail, or a user who cannot publish, leaves the button as it is.
        if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
            // Only FEED or BOTH place the live button on this screen; any other value leaves the
            // button untouched and without a click handler.
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH) {
                // A custom button with a non-empty image link shows that image; otherwise the
                // default button is simply made visible.
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                    // Pixel size for 100 dp, final so the Glide callback below can use it as both
                    // width and height.
                    final int size = AppUtils.dpToPx(getContext(), 100);
                    // Padding is cleared so the circular image fills the whole button.
                    fab.setPadding(0, 0, 0, 0);
                    // Glide loads the link as a bitmap, caching it on disk, and hands it to the
                    // target asynchronously; in this branch the button becomes visible only once
                    // the image arrives.
                    Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                            // A null bitmap leaves the button unchanged.
                            if (bitmap == null)
                                return;
                            fab.getLayoutParams().height = size;
                            fab.getLayoutParams().width = size;
                            fab.setImageBitmap(AppUtils.createCircleBitmap(bitmap));
                            fab.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    fab.setVisibility(View.VISIBLE);
                }
                // The click handler is attached in both branches, before the custom image has
                // loaded.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateFAB();
                    }
                });
            }
        }
    }

    /**
     * Runs the deal lookup on a new thread instead of the caller's, so a progress dialog is
     * expected to be showing; every path that reaches a result dismisses it.
     */
    private void getDealDetail(final NewsFeedItem feed) {
        Thread getDetailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response restGetDealDetail = RestContext.GetDealDetail("" + feed.getContent().getId());
                if (restGetDealDetail != null && restGetDealDetail.isSuccess()) {
                    // A successful response is cast to DealDetailBean, so GetDealDetail must
                    // return that type on success.
                    final DealDetailBean bean = (DealDetailBean) restGetDealDetail;
                    // A sold-out deal shows the bean's sold-out text and never opens the detail
                    // screen.
                    if (bean.isIs_sold_out()) {

                        dismissProgressDialog();
                        showWarningDialog(bean.getSold_out_text());
                        return;
                    }
                    // The bean is stored on the item before it is turned into JSON, so the detail
                    // screen receives the deal detail with the item under the key
                    // extra_quiz_feed_item.
                    feed.setDealDetailBean(bean);
                    Intent intent = new Intent(getActivity(), DealsDetailActivity.class);
                    intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                    dismissProgressDialog();
                    startActivity(intent);
                } else {
                    dismissProgressDialog();
                    if (restGetDealDetail != null) {
                        // Status 406 (Not Acceptable) is taken as an expired deal and shows the
                        // item's expired text; any other failure shows the generic failure string,
                        // and a null response shows no warning at all.
                        if (restGetDealDetail.getHttpStatusCode() != HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feed.getContent().getDeal_expired_text());
                        }

                    }
                }
            }
        });
        getDetailThread.start();

    }

  /**
   * Returns the holder at an adapter position in the field's list, or null when no laid-out holder
   * exists there; both branches return the same lookup and differ only in the layout manager cast.
   */
  public RecyclerView.ViewHolder getViewByPosition(int position, RecyclerView listView) {
        if (this.listView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            return this.listView.findViewHolderForAdapterPosition(position);
        } else {
            ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            return this.listView.findViewHolderForAdapterPosition(position);
        }

    }

    /**
     * The download listener callbacks below have empty bodies, so download events cause no change
     * here.
     */
    @Override
    public void showDownloadingOptions() {


    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onError(String message) {

    }

    private void loadDataInWebView(WebView webView, String feedItem) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem feed) {

    }

    @Override
    public void onAutoResume() {

    }

    /**
     * Only defers to the base class; no extra teardown happens here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * The song progress and player callbacks below have empty bodies here.
     */
    @Override
    public void onSongProgressSetZero(View view) {
    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void resetPlayerInfo(int firstVisibleItemPosition) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

}
