/*
 * Shows the cards of one featured feed in a list, with search, group-tag filtering, audio and
 * video playback, and in-app purchase state. onCreate builds the NewsFeedAdapter, registers with
 * the billing manager under the fragment's own hash-code token, and listens for app broadcasts
 * about purchases, user or location changes and changes to feed cards. Each broadcast either
 * updates items in place, refreshes one card, or reloads the whole feed. A full reload always
 * follows the same steps: clear the adapter, stop the feed audio player, reset pagination, show
 * the loader, then request the feed details again. Broadcasts that arrive while the fragment is
 * paused only set doRefreshOnResume, so the reload runs later in onResume.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.PackageSubscription;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import android.location.Location;
import android.net.Uri;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.text.NumberFormat;
import java.util.Calendar;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.audioplayer.Audio;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.obvomex.ObvoMex.billing.BillingLogicImpl;
import com.obvomex.ObvoMex.ecourse.ui.activity.CourseDummyActivity;
import com.obvomex.ObvoMex.ecourse.ui.activity.CoursesHomeActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.utils.Utills;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import android.graphics.Bitmap;
import androidx.fragment.app.DialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
        IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private enum RefreshType{
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
    }

    private Handler videoPlayHandler;
    /**
     * Cancelled and purged on every pull-to-refresh, together with customRunnable.finishTask(),
     * before the list is cleared.
     *
     * Drives customRunnable every 1000 ms. Both are replaced together whenever a response with
     * products arrives.
     */
    private Timer timer;

    /**
     * Last card tapped in the image group (any type), or the last "video" card in the buy/social
     * group. Other card types in that group leave it unchanged, so it can point to an older card.
     */
    private NewsFeedItem tempVideoItem;

    /**
     * Set when playVideo launches the player and cleared by videoPlayerRunnable one second later, so
     * repeat taps within that second start no second player.
     */
    private boolean isVideoPlayerAlreadyOpen;

    /**
     * Starts null and is passed only to ApplicationPager.openArticle for articles with a layout
     * other than 1, so it must be set before such a card is tapped.
     *
     * Activity used for links, guest checks, warnings and error messages; the click and reward
     * paths use it without null checks.
     */
    private BaseActivity mBaseActivity;

    private boolean isSearched;

    private boolean doShowView;

    private boolean doRefreshOnResume = false;

    private boolean isInBackground = false;


    /**
     * Product ids of the latest page that the user has not purchased; filled on the worker thread.
     */
    private ArrayList<String> listProductId;

    /**
     * Set by fetchSkuDetailAgain when a card of that unlock type has no SKU.
     */
    private boolean isFetchingSkuDetailAgain;



    /**
     * Identifies the newest request; a worker whose tag no longer matches leaves the empty label
     * and the feed alone.
     */
    private String requestTag;

    /**
     * Key under which this fragment registers itself as a billing listener in onCreate, so the
     * billing manager can tell this instance's callbacks apart from those of other listeners.
     *
     * This fragment's hash code, used as the key under which it is removed from the billing
     * manager's listeners in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Product ids collected apart from the purchased list; the field starts empty and is never
     * null, so loops over it need no null check.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    private boolean isPurchasesFetched;

    /**
     * Sends each received action to its handler. Three different actions (feed complete, deal
     * expired, deal sold out) share one handler and differ only in the refresh type passed to
     * refreshSingleFeedCard.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                onBroadcasActionPurchase(intent);
            } else if (intent.getAction().equals("alternate_subscription_response")) {
                onBroadcastActionAlternateSubscription();
            } else if (intent.getAction() != null && (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")
                    || intent.getAction().equals("com.obvomex.ObvoMex.intent.action.USER_CHANGED"))) {
                onBroadcastActionSignificantLocation(intent);
            } else if(intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.COMPLETE_ITEM);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")){
                onBroadcastActionFeedChanged(intent);
            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_EXPIRED);
            }else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")){
                onBradcastActionFeedComplete(intent, NewsFeedFragment.RefreshType.DEAL_SOLD_OUT);
            }
        }
    };

    /**
     * adding the customRunnable variables for finish the timer & sale
     *
     * Sale countdown task; onDestroy cancels the timer and finishes the task only when this is
     * non-null.
     *
     * The sale countdown task that currently owns the timer. It is finished before a new one is
     * created, so only one countdown is ever live.
     */
    private SaleTimerTask customRunnable = null;

    /**
     * Holds adapter view holders looked up by a String key, so a single card's view can be found
     * again without walking the whole list.
     */
    private Map<String, FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

    /**
     * When run, clears the flag that marks a video player as already open, so that another video
     * can be opened afterwards.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private ImageView arrowLeft;

    private ImageView arrowRight;

    /**
     * Dereferenced without a null check by setVisiblityOfSelfPublishButton, animateFAB and
     * showSelfPublishDialog, so it must be assigned before any of them runs.
     */
    private ImageView fab;

    /**
     * Selects which branch animateFAB takes; it is set true right after showSelfPublishDialog
     * returns, so a later dismissal of the dialog closes the button.
     */
    private boolean isFabOpen;

    private ImageView imgHeroImage;

    private ImageView imgOverlayImage;

    /**
     * Package-private flag that stops feed impression analytics from repeating. It is set only
     * when the host activity has a feed item.
     *
     * Reset to false by onTabChanged only when the hosting FeaturedFeedActivity has no feed item.
     */
    boolean isImpressionEventTriggered;

    private NewsFeedItem mChatItem;

    // class variable for audio player CallBack changes
    private AudioPlayerInterface audioPlayerInterface;

    /**
     * The card whose content flags (playing, buffering, running, progress) the player listener
     * updates. All refreshChild(updateType) calls look for this card's id.
     */
    private NewsFeedItem currentPlayingSong;

    /**
     * Adapter position of the item whose audio is playing. Every adapter access goes through
     * isInvalidIndex first, and the value is set to -1 when the playing item cannot be located.
     *
     * Holds -1 after killFeedAudioPlayer clears playback, while Constants.IS_AAP_ENABLED is false.
     * Otherwise it holds the list position passed to the last successful playFeedAudio call.
     */
    private int currentPlayingSongIndex;

    /**
     * Last played time reported by the player, divided by 100 so it matches the scale of
     * songTotalDuration.
     */
    private long currentSongDuration;

    private long songTotalDuration;

    private MediaPlayer mediaPlayerOutSide;

    /**
     * Holds the progress view taken from the tag of the audio control most recently tapped while
     * the advanced player is enabled. A view without such a tag leaves it null, and a tag of
     * another type throws ClassCastException on the cast.
     */
    private RoundProgress roundProgress;

    private RoundProgress otherRoundProgress;

    int count;

    private Handler updateHandler = new Handler();

    int delay = 1000;

    // Updates the round progress from the outside media player until its position stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };

    /**
     * Refreshes only the like and comment counts of the card whose id arrives in the "itemID"
     * extra.
     */
    private void onBroadcastActionFeedChanged(Intent intent) {
        String id = intent.getStringExtra("itemID");
        refreshSingleFeedCard(id, NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
    }

    /**
     * First adds the product to the purchased list, then flags every matching card as purchased,
     * and only then redraws the adapter, so the redraw already sees the new state.
     */
    private void onBroadcasActionPurchase(Intent intent) {
        String productId = intent.getStringExtra("purchase_product_id");
        addPurchasedProductInPurchasedList(productId);
        updateNewsFeedForPurchasedProduct(productId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the broadcast has no "item" extra. Otherwise that id selects the card to
     * refresh, and the given type decides what changes on it.
     */
    private void onBradcastActionFeedComplete(Intent intent, NewsFeedFragment.RefreshType refreshLiveChatComplete) {
        if(intent.getStringExtra("item") != null){
            refreshSingleFeedCard(intent.getStringExtra("item"), refreshLiveChatComplete);
        }
    }

    private void onBroadcastActionAlternateSubscription() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * While the fragment is paused the reload is only remembered and later carried out by
     * onResume. Any exception thrown during the reload is logged, not rethrown.
     */
    private void onBroadcastActionSignificantLocation(Intent intent) {
        try {
            if (isInBackground) {
                doRefreshOnResume = true;
                return;
            }
            refreshList();

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    private boolean pendingIsTabSelected;


    /**
     * Changes only the model objects and does not notify the adapter; the caller has to redraw.
     * Every adapter item is cast to NewsFeedItem. Cards with an empty product id are skipped, and
     * every card whose product id matches is flagged, not just the first one.
     */
    private void updateNewsFeedForPurchasedProduct(String productId) {
        if (adapter == null) return;
        if (TextUtils.isEmpty(productId)) return;

        List<Response> adapterData = adapter.getAllItems();

        for (int i = 0; i < adapterData.size(); i++) {
            NewsFeedItem newsFeedItem = (NewsFeedItem) adapterData.get(i);

            if (TextUtils.isEmpty(newsFeedItem.getProductId())) continue;

            if (newsFeedItem.getProductId().equals(productId))
                newsFeedItem.setPurchased(true);
        }
    }

    /**
     * Pixel width set in getHeaderView from 270dp on tablets or 154dp on phones.
     *
     * Distance in pixels that one arrow tap scrolls the carousel. The partial-item arithmetic in
     * the arrow handlers assumes each button is about this wide.
     */
    private float slidingCtaButtonWidth;

    private ArrayList<String> cardTypes;

    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";

    public static final String EXTRA_FEATURED_FEED_LOGO_URL = "newsfeed_show_logo_url";

    public static final String EXTRA_SHOW_TITLE_OR_LOGO = "newsfeed_show_logo_or_title";

    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";

    private RelativeLayout includedRelativeLayout;


    public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";

    /**
     * Passed unchanged to every refresh and load-more request made from this fragment.
     *
     * Search text for the filter-based request; the featured request uses its own query argument
     * instead.
     */
    private String searchQuery;

    /**
     * Featured feed sent to the Featured Feed API with each page request.
     *
     * Id of the feed on screen; launchFeedTopic compares a target id against it so that a button
     * pointing at the current feed does nothing.
     *
     * Topic id compared against cards through isOfSameFeedTopic to decide whether a card stays
     * inside this screen.
     */
    private int featuredFeedId;

    /**
     * When null, the whole hero-image and theming block in onCreateView is skipped; when set, its
     * toggle decides whether the hero header is shown.
     *
     * Theme source used by updateUiWithTheme and by the hero-overlay decision. Null means no
     * overlay is shown.
     *
     * Feed settings read by getHeaderView; when this is null the CTA button row is hidden.
     */
    private FeaturedFeeds mFeaturedFeed;


    /**
     * Passed to showCardMenu along with the tapped view when the card's action menu is opened.
     *
     * Only its visible rows are scanned and redrawn by updateDownloadingStatus. It is used there
     * without a null check, so it must be set before any download callback arrives.
     */
    private ListView listView;

    private RecyclerView recyclerView;


    /**
     * Width that the right-arrow handler uses to find the free space to the right of the last
     * fully visible button. The local variable of the same name in inflateCTAButtonInHeader holds
     * a different value and does not change this field.
     */
    private int screenWidth;

    /**
     * Holds both the rows and the pagination state; a refresh clears it and resets its pagination
     * to null.
     */
    private NewsFeedAdapter adapter;

    private ManualAdCardsProvider cardProvider;


    /**
     * Static, so one value is shared by every instance; while it is true, checkStatusForLiveChat and
     * onDialogAction skip openDiscussion.
     *
     * This is static, so it is shared by every instance. onGroupEnabledForNextClick sets it to
     * true and onGroupOpen clears it.
     */
    public static boolean commentClicked = false;

    private MenuItem searchMenuItem;


    private SwipeRefreshLayout mSwipeLayout;


    /**
     * When non-null and a card belongs to this feed's topic, openFeedActivity switches this host's
     * tab instead of launching a new screen.
     */
    private FeaturedFeedActivity featuredFeedActivity;

    private TextView tvNoContent, tvNoContentIfHeaderShown;

    /**
     * Shimmer placeholder; its ll_cta child is resized to match the carousel container so the
     * placeholder takes the same space.
     */
    private View mLoaderView, newsFeedHeaderLayout, news_feed_list_header_bg_view;



    private SearchView searchView;


    /**
     * True when the last tapped card in the buy/social/video-layout group or the image group was
     * of type "video". It is assigned before the access check, so it changes even when access is
     * then refused.
     */
    private boolean hasVideoPlayed;
    /**
     * Set together with pendingNewsFeedResponse when a featured page has arrived but has not yet
     * been passed to onNewsFeedResponse.
     *
     * Cleared as the first step of onNewsFeedResponse, so it stays true only while a delivered
     * response has not yet been processed.
     */
    private boolean isCallToOnNewsFeedResponsePending;
    private NewsFeedResponse pendingNewsFeedResponse;
    /**
     * Query of the latest featured request, stored before that request's thread starts.
     */
    private String pendingSearchQuery;

    /**
     * Sets up everything that does not need the view: the screen width, the billing listener, the
     * adapter with its click and tag listeners, the broadcast receiver and the featured feed
     * lookup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();

        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The width in pixels is kept in screenWidth.
        screenWidth = displayMetrics.widthPixels;

        // Purchases count as already fetched as soon as the shared InAppItemsBean holds any
        // purchased list, even if that list is empty.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            this.isPurchasesFetched = true;
        }

        ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
         adapter = new NewsFeedAdapter(getActivity(), this, listView);
        adapter.setOnSubItemClickListener(this);
        adapter.setmOnSubItemLongClickListener(this);
        // Clicking a tag makes it the only selected group. The saved group list is cleared, this
        // group's cms id is added, the options menu and the activity's group filter are refreshed,
        // and the feed is reloaded.
        adapter.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(GroupItem item, int position) {
                item.setLocallySelected(true);
                SharedPref.getInstance(getContext()).clearGroupList(false);
                SharedPref.getInstance(getContext()).addGroup(String.valueOf(item.getCms_id()), false);
                getActivity().invalidateOptionsMenu();
                ((FeaturedFeedActivity)getActivity()).groupNavigationFragment.refreshGroupFilter();
                refreshList();
            }

        });


        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);

        cardProvider = new ManualAdCardsProvider();

        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("alternate_subscription_response");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");

        // The receiver is registered only on API 26 and later, with a not-exported flag; on lower
        // versions none of the broadcasts listed above reach this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter,AppUtils.getReceiverNotExportedFlag());
        }

        featuredFeedActivity = ( FeaturedFeedActivity) getActivity();
        // The feed id comes from the hosting activity, so this fragment has to be hosted by a
        // FeaturedFeedActivity, or the cast fails.
        featuredFeedId = featuredFeedActivity.getFeaturedFeedId();

        mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        // The options menu with search is turned on only when the featured feed is known and has
        // search enabled.
        if(mFeaturedFeed != null && mFeaturedFeed.isEnable_search()) setHasOptionsMenu(true);

        videoPlayHandler = new Handler();

    }

    /**
     * Context used by the deal-detail and non-advanced audio paths when sending engaged events,
     * and by the call-to-action URL opener. Other branches use getActivity() instead.
     */
    private Activity mActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * For CTA Buttons
     *
     * CTA buttons for the header. The row is built only when this list is non-empty and the feed
     * enables CTA buttons.
     */
    private List<CTAButtonBean> list;

    /**
     * Indices of menu items that were already hidden before search expanded, so collapsing the
     * search shows again only the items that had been visible.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is inflated until doShowView is set.
        if (!doShowView)
            return;
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Records which items the menu XML itself leaves hidden, so the search close listener does
        // not show them.
        invisibleMenuItem.clear();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible())
                invisibleMenuItem.add(i);
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {


            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Recomputes the hidden set before hiding every item, so items hidden at this
                // moment stay hidden after collapse.
                invisibleMenuItem.clear();
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible())
                        invisibleMenuItem.add(i);
                    menu.getItem(i).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                // Collapsing after a search clears the results and the search query, then loads
                // the unfiltered feed again. Without a search, collapsing only restores the menu.
                if (isSearched) {
                    if(adapter != null) {
                        adapter.clear();
                        killFeedAudioPlayer();
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    isSearched = false;
                    searchQuery = null;
                    // mLoaderView is touched only while the fragment is alive, because collapse
                    // can happen after its view is gone.
                    if (isAlive())
                        mLoaderView.setVisibility(View.VISIBLE);
                    requestFeaturedFeedsDetails(false);
                    return true;
                }
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        AppUtils.changeSearchViewCursor(getContext(), searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint_text1));
        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                return true;
            }
        });

        // Restores a saved query in the search field and submits it again, so the filtered results
        // are requested once more.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // A location or user change that arrived while paused is handled here with a full reload;
        // the flag is cleared first so the reload runs only once.
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            mLoaderView.setVisibility(View.VISIBLE);
            requestFeaturedFeedsDetails(false);
        } else {
            // Resumes video playback only for an item whose unlock type is 0, and only after a
            // video has played.
            if (hasVideoPlayed) {
                if (tempVideoItem != null && tempVideoItem.getUnlockType() == 0) {
                    playVideo(tempVideoItem);
                }
            }
            if(getActivity() != null) KeyBoard.hide(getActivity());

            getCurrentAAPPlayingSong();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the broadcast handlers to defer a reload instead of running it while the fragment
        // is not in front.
        isInBackground = true;
    }

    /**
     * Reads the card types from the arguments again and empties the list. If the hosting
     * FeaturedFeedActivity already holds one feed item, that item is shown as a one-card response
     * built on the spot, with no network request, and the activity is told the request was made.
     * In every other case the feed is requested with the current search query.
     */
    public void updateCardTypes(boolean shouldCallApi) {
        cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
        if (adapter != null) {
            adapter.clear();
            killFeedAudioPlayer();
            adapter.setPagination(null);
            adapter.notifyDataSetChanged();
        }

        if (mActivity != null && mActivity instanceof FeaturedFeedActivity) {
            if (((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            ArrayList<NewsFeedItem> items = new ArrayList<>();
            items.add(((FeaturedFeedActivity) mActivity).getFeedItem());
            NewsFeedResponse response = new NewsFeedResponse();
            response.setCards(items);
            // Passes null for the other two arguments, since this response did not come from a
            // request.
            onNewsFeedResponse(response, null,null);
            mLoaderView.setVisibility(View.GONE);
            finishRefreshing();
            ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
        }
        else {
                requestFeaturedFeedsDetails(searchQuery, shouldCallApi);
            }
        } else {
            requestFeaturedFeedsDetails(searchQuery, shouldCallApi);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Stores the index of the first visible list row under "listview_position"; nothing is
            // stored when listView is null.
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
        }
    }

    /*
     * Builds the list screen for a featured feed inside FeaturedFeedActivity. onCreateView inflates a
     * list with a hero-image header, wires pull-to-refresh, endless scrolling and tab-bar hiding on
     * scroll, and then loads content. Content comes either from the single feed item the activity
     * holds, wrapped in a NewsFeedResponse and passed to onNewsFeedResponse, or from
     * requestFeaturedFeedsDetails, which pages using the adapter's pagination object. The sale timer
     * task and its Timer are shared state: refresh stops them, and every scroll refills the task's map
     * of visible merchandise view holders, chosen by isMerchandiseItem. featuredFeedActivity is
     * dereferenced at once, so it must be assigned before onCreateView runs.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        // The activity's loader view; once the hero image is laid out, its header_image child is
        // resized to the same height.
        mLoaderView = featuredFeedActivity.getLoaderView();
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(android.R.color.white));
        list = ((FeaturedFeedActivity) getContext()).getCtaButtonBeanList();
        fab = (ImageView) view.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());

        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(R.id.relative_distance).setBackgroundColor(color);
        view.findViewById(R.id.linear_distance).setBackgroundColor(color);

        AppUtils.setProgressColor(getContext(), view, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        View headerView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);
        newsFeedHeaderLayout = headerView.findViewById(R.id.frag_newsfeed_header_layout);

        news_feed_list_header_bg_view = headerView.findViewById(R.id.item_news_feed_headerView);

        // The header background view reserves the space under the tab bar, so it is shown only
        // while the tab layout is visible.
        if (featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }

        imgHeroImage = (ImageView) headerView.findViewById(R.id.imgHeroImage);
        imgOverlayImage = (ImageView) headerView.findViewById(R.id.img_overlay);
        imgOverlayImage.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) headerView.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        // The header becomes list position 0, which is why the scroll handler skips position 0
        // when reading feed items.
        listView.addHeaderView(getHeaderView());
        listView.setAdapter(adapter);

        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Converts dp to pixels with the screen density; at density 2.0 this gives 160 px top
        // padding and 32 px side padding.
        final int dpPadding = (int) (80 * getResources().getDisplayMetrics().density);
        final int dpPaddingLeftRight = (int) (16 * getResources().getDisplayMetrics().density);
        if (tvNoContent != null) {
            tvNoContent.setPadding(dpPaddingLeftRight, dpPadding, dpPaddingLeftRight, dpPaddingLeftRight);
        }

        // Makes the refresh spinner end dpPadding pixels from the top, so it appears below the
        // header area instead of under it.
        mSwipeLayout.setProgressViewOffset(false, 0, dpPadding);
        mSwipeLayout.setBackgroundColor(0);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The sale task is stopped before the adapter is cleared so it no longer updates
                // view holders of rows that are being removed.
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                adapter.clear();
                killFeedAudioPlayer();
                // With pagination null, onLoadMore cannot request more until the fresh response
                // supplies a new pagination object.
                adapter.setPagination(null);
                requestFeaturedFeedsDetails(searchQuery, false);
            }

        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);

        // Read once when the view is created; when false the tab bar stays fixed, but the FAB
        // still hides and shows.
        final boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();

        listView.setOnScrollListener(new EndlessScrollListener() {
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Compares with the previous first visible position: a larger value means
                // scrolling down, so tabs and FAB hide; a smaller one shows them; an equal value
                // changes nothing. For example, going from 3 to 5 hides them.
                if (this.mLastFirstVisibleItem < firstVisibleItem) {
                    if (isScrollable && featuredFeedActivity != null) {
                        featuredFeedActivity.getTabHostFragment().hideTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);
                    }

                    hideFab();


                }

                if (this.mLastFirstVisibleItem > firstVisibleItem) {
                    if (isScrollable && featuredFeedActivity != null) {
                        featuredFeedActivity.getTabHostFragment().showTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }

                    showFab();

                }

                this.mLastFirstVisibleItem = firstVisibleItem;

                NewsFeedItem newsFeedItem;

                if (customRunnable != null) {
                    // Locks the map the sale task exposes, so clearing and refilling it is one
                    // step for any code that holds the same lock.
                    synchronized (customRunnable.getViewHolderMap()) {
                        customRunnable.getViewHolderMap().clear();
                        // Both positions are -1 before the list has been laid out, in which case
                        // the map is left empty.
                        if(listView.getFirstVisiblePosition() != -1 && listView.getLastVisiblePosition() != -1){
                            for (int currentListviewPosition = listView.getFirstVisiblePosition(); currentListviewPosition <= listView.getLastVisiblePosition(); currentListviewPosition++) {

                                if (currentListviewPosition != 0) {

                                    // ListView positions include the header, so this is a list
                                    // position, not an adapter index; with positions 0 to 4
                                    // visible, items 1 to 4 are checked and the map is keyed by
                                    // those list positions.
                                    newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(currentListviewPosition);

                                    if (isMerchandiseItem(newsFeedItem)) {
                                        /* Keep the visible merchandise view holders for the sale timer task */
                                        customRunnable.getViewHolderMap().put(currentListviewPosition, (NewsFeedAdapter.MerchandiseViewHolder) getViewByPosition(currentListviewPosition, listView).getTag());

                                    }
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Another page is requested only when the last response gave a non-blank next
                // link; otherwise the end of the feed has been reached.
                if (adapter.getPagination() != null
                        && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestFeaturedFeedsDetails(searchQuery, false);
                }
            }
        });

        if (featuredFeedActivity != null) {
            // Copies the tab layout's measured height onto the header background view once it is
            // laid out, so the header reserves exactly the tab bar's space.
            final ViewTreeObserver vto = featuredFeedActivity.getTabHostFragment().tabLayout
                    .getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so this sizing runs only once.
                        featuredFeedActivity.getTabHostFragment().tabLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        ViewGroup.LayoutParams layoutParams = news_feed_list_header_bg_view
                                .getLayoutParams();
                        layoutParams.height = featuredFeedActivity.getTabHostFragment().tabLayout
                                .getHeight();
                    }

                });
            }
        }
        if (mFeaturedFeed != null) {
            // With the hero image turned off, hero and overlay are hidden and the swipe layout is
            // pulled up 15 pixels.
            if (mFeaturedFeed != null && !mFeaturedFeed.isToggle_hero_image()) {
                imgHeroImage.setVisibility(View.GONE);
                imgOverlayImage.setVisibility(View.GONE);
                mSwipeLayout.setPadding(0, -15, 0, 0);
            } else {
                if (!TextUtils.isEmpty(mFeaturedFeed.getHeader_image())) {
                    android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imgHeroImage
                            .getLayoutParams();
                    // The hero takes the full screen width and half of it as height, for example
                    // 1080 by 540 pixels.
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    params.height = params.width / 2;
                    imgHeroImage.setLayoutParams(params);

                    ImageHelper.displayDefaultImage(mFeaturedFeed.getHeader_image(),
                            imgHeroImage);
                } else {
                    // With no feed-specific header image, the community's hero image is shown
                    // instead.
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity()
                            .getHeroImageUrl(), imgHeroImage);
                }
                ViewTreeObserver viewTreeObserver = imgHeroImage.getViewTreeObserver();
                // After the hero is laid out, the loader's header_image placeholder gets the same
                // height and stays invisible, so loader content starts below an area matching the
                // hero.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imgHeroImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        View headerPlaceholder = mLoaderView.findViewById(R.id.header_image);
                        android.widget.LinearLayout.LayoutParams headerParams = (android.widget.LinearLayout.LayoutParams) headerPlaceholder
                                .getLayoutParams();
                        headerParams.height = imgHeroImage.getHeight();
                        headerPlaceholder.setLayoutParams(headerParams);
                        headerPlaceholder.setVisibility(View.INVISIBLE);

                    }
                });
            }
            // This sets the overlay's final visibility from the client's enable_slant flag,
            // replacing the value set from isSlantEnabled and the hiding done when the hero is
            // off.
            if (AppDelegate.getInstance().getObvomexClient().isEnable_slant()) {
                imgOverlayImage.setVisibility(View.VISIBLE);
            } else {
                imgOverlayImage.setVisibility(View.GONE);
            }
            updateUiWithTheme();
        }
        if (mActivity != null && mActivity instanceof FeaturedFeedActivity
                && ((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
            // With the GET_TIME extra, a filtered feed request is made for the server time instead
            // of showing the held item directly.
            if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("GET_TIME")) {
                requestNewsFeedWithFilterToGetServerTime();
            } else {
                // The activity's single item is wrapped as a one-card response and shown through
                // the normal response path; the loader and refresh spinner are then stopped.
                ArrayList<NewsFeedItem> feedItems = new ArrayList<NewsFeedItem>();
                feedItems.add(((FeaturedFeedActivity) mActivity).getFeedItem());
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(feedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                dismissLoaderView();
                finishRefreshing();
                // The card type is lowercased before the stored filter lookup; when no filter is
                // stored for that type, the activity is marked with setRequestApiCalled(true).
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeaturedFeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeaturedFeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        } else {
            // Without a held feed item, the full featured feed is requested.
            requestFeaturedFeedsDetails(true);
        }

        // The downloader is set up only when Constants.IS_AAP_ENABLED is true.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        requestVerifiedSelfPublishDetail();
        return view;
    }

    /* checks whether the feed item is a merchandise card
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        // The product type must be InternalMerchandise, ExternalMerchandise or ShopifyMerchandise,
        // compared ignoring case. A category of merchandise_item or concert_ticket then qualifies
        // any of them, while ExternalMerchandise also qualifies with any other or null category.
        // For example, ShopifyMerchandise with a null category returns false, and
        // ExternalMerchandise with a null category returns true.
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null &&
                (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                ) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }

    /*
     * Loads and shows the cards of one featured feed in a list, fetching pages over the network on
     * worker threads and posting every view change back to the UI thread. Each request builds a filter
     * from the device location and, for a signed-in non-guest user, an age and a lowercase gender,
     * then pages through results using the adapter's pagination link. A random request tag set before
     * each fetch lets only the newest request decide whether the empty-content label is shown. When a
     * page contains products the user has not bought, the response is kept pending instead of being
     * shown at once. Billing and timer resources are released in onDestroy.
     */

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    /**
     * Requests the news feed using the <b>Filter Based API</b>
     */
    private void requestNewsFeedWithFilterToGetServerTime() {

        String lat = "";
        String lon = "";
        if (isAlive()) {
            Location location = ((FeedActivity) getActivity()).getCurrentLocationObject();
            // Appending the coordinate to the empty string turns it into its decimal text; with no
            // location both become null, but if the fragment is not alive they stay empty strings.
            lat = location != null ? lat+location.getLatitude() : null;
            lon = location != null ? lon+location.getLongitude(): null;
        }

        // A new tag replaces the previous one, so an older worker finishing late sees a mismatch
        // in its finally block.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The empty labels are hidden while loading so "no content" does not flash before
                // the response arrives.
                tvNoContent.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }
        });

        final String finalLat = lat;
        final String finalLon = lon;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        // With no token the worker stops early, yet the finally block still hides
                        // the loader and updates the empty label.
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoaderView.setVisibility(View.GONE);

                            }
                        });
                        return;
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String date = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                DateTime dt = DateTime.parse(date,
                                        DateTimeFormat.forPattern("MM/dd/yyyy"));

                                // The age in whole years from the full birth date, as text.
                                age = Years.yearsBetween(dt, DateTime.now()).getYears() + "";
                            }

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                        }

                        String page = getPageNumber();
                        // The first page starts a new listing, so previously placed ad cards are
                        // cleared before they are placed again.
                        if (page.equals("1")) {
                            cardProvider.clear();
                        }
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(oAuthAccessToken.getAccessToken(), page, cardTypes, searchQuery, finalLat, finalLon, age, gender, Constants.IS_AAP_ENABLED, getBaseActivity(),null,null,null);
                        List<NewsFeedItem> serverFeedItems = newsFeedResponse.getCards();

                        // An empty page only hides the loader; the adapter keeps whatever it
                        // already shows.
                        if (serverFeedItems == null || serverFeedItems.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mLoaderView.setVisibility(View.GONE);

                                }
                            });
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server cards are not displayed; the list is built from the
                                // single feed item held by the activity, wrapped in a new
                                // response.
                                List<NewsFeedItem> newsFeedItems = new ArrayList<>();
                                NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                newsFeedItems.add(feedItem);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCards(newsFeedItems);
                                onNewsFeedResponse(newsFeedResponse, null, null);

                                mLoaderView.setVisibility(View.GONE);
                                finishRefreshing();
                                ((FeedActivity)mActivity).setRequestApiCalled(true);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // the loader and empty view are updated in finally
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // Runs after every return above and after any exception, so the loader is
                    // always hidden and refreshing always ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoaderView.setVisibility(View.GONE);

                            // The "no content" label appears only when the adapter is empty and
                            // this worker still holds the newest tag.
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();

    }

    /**
     * Returns the row view for an adapter position. A visible row is taken from the list's
     * children; otherwise the adapter builds a fresh, detached view with no recycled view.
     * Example: first visible position 10 with 5 children gives last position 14; pos 12 maps to
     * child index 2, while pos 20 is built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes the adapter was created; a null adapter would throw here before the receiver and
        // billing cleanup.
        adapter.resetAdapterToNormalViews();

        // Unregistering and listener removal share one try, so if unregistering the receiver
        // fails, the billing listener is not removed either; the error is only printed.
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customRunnable != null) {
            if (timer != null) {
                // cancel stops future runs and purge drops cancelled tasks from the timer's queue
                // before the task itself is finished.
                timer.cancel();
                timer.purge();
            }
            customRunnable.finishTask();
        }
    }

    /**
     * Reads the "page" query parameter from the adapter's next-page link, for example a link
     * ending in "?page=3" gives "3"; with no adapter, pagination or next link it falls back to
     * "1".
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            return uri.getQueryParameter("page");
        } else {
            return "1";
        }
    }

    /**
     * Requests a like for the passed News Feed item and refreshes its view
     */
    private void requestLike(NewsFeedItem newsFeedItem) {
        getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem newsFeedItem) {
                // The refresh callback redraws only the affected card rather than the whole list.
                refreshChild(newsFeedItem);
            }
        });
    }

    /**
     * Convenience overload that requests the featured feed with no search query.
     */
    private void requestFeaturedFeedsDetails(boolean isSearching) {
        requestFeaturedFeedsDetails(null, isSearching);
    }

    /**
     * Requests the featured feed cards via the <b>Featured Feed API</b>
     */
    private void requestFeaturedFeedsDetails(String query, final boolean isSearching) {

        if(tvNoContentIfHeaderShown != null){
            tvNoContentIfHeaderShown.setVisibility(View.GONE);
        }

        pendingSearchQuery = query;
        // This local copy shadows the searchQuery field, so the featured request never uses the
        // field's value.
        final String searchQuery = query;

        Location currentLocation = ((FeaturedFeedActivity) getActivity()).getCurrentLocationObject();

        startRefreshing(isSearching);

        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;

        tvNoContent.setVisibility(View.GONE);
        listView.setEmptyView(null);
        // Coordinates are sent as decimal text, or null when the activity has no location.
        String currentLatitude = currentLocation != null ? currentLocation.getLatitude() + "" : null;
        String currentLongitude = currentLocation != null ? currentLocation.getLongitude() + "" : null;

        final String finalCurrentLatitude = currentLatitude;
        final String finalCurrentLongitude = currentLongitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if (oAuthAccessToken == null) {
                        // Returning here still runs the finally block, which hides the loader and
                        // ends refreshing.
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String date = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                DateTime dt = DateTime.parse(date,
                                        DateTimeFormat.forPattern("MM/dd/yyyy"));

                                age = Years.yearsBetween(dt, DateTime.now()).getYears() + "";
                            }
                            // Unlike the filter-based request, a blank gender is passed through as
                            // is; only a non-blank value is lowercased.
                            gender = AppSession.getInstance().getMainUser().getGender();
                            if (!StringUtils.isBlank(gender)) {
                                gender = gender.toLowerCase();
                            }
                        }

                        String page = getPageNumber();
                        // Starting again from page one resets the ad-card provider so ad positions
                        // are recomputed for the new listing.
                        if (page.equals("1")) {
                            cardProvider.clear();
                        }
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getFeaturedFeedsWithFilter(oAuthAccessToken.getAccessToken(), page, featuredFeedId, cardTypes, searchQuery, finalCurrentLatitude, finalCurrentLongitude, age, gender, Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                        List<NewsFeedItem> serverFeedItems = newsFeedResponse.getCards();

                        if (serverFeedItems == null || serverFeedItems.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The liveness check avoids touching views after the fragment
                                    // has gone.
                                    if (isAlive())
                                        mLoaderView.setVisibility(View.GONE);
                                }
                            });
                            return;
                        } else {

                            // product ids of the cards that are not purchased yet
                            listProductId = getListProductId(newsFeedResponse.getCards());

                            // The response is stored and flagged before deciding, so it is
                            // available whether it is shown now or later.
                            pendingNewsFeedResponse = newsFeedResponse;
                            isCallToOnNewsFeedResponsePending = true;

                            if (listProductId != null && listProductId.size() > 0) {
                                // the response stays pending until the product details are known
                            } else {
                                // Only the newest request may publish its cards; this call runs on
                                // the worker thread, not the UI thread.
                                if (currentRequestTag.equals(requestTag))
                                    onNewsFeedResponse(newsFeedResponse, searchQuery, null);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return for a missing token and the
                    // empty-page return.
                    dismissLoaderView();
                    finishRefreshing();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Collects product ids that are non-null, non-empty and absent from the purchased-items map.
     * Duplicates are kept, and with no purchase map every id counts. Example: cards with ids "a",
     * "", "b", "a" where "b" is purchased give ["a", "a"].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem feedItem : cards) {
            String productId = feedItem.getProductId();
            if (productId != null && !productId.equals("")) {
                if (purchasedItems != null && purchasedItems.containsKey(productId)) {
                    continue;
                } else {
                    listProductId.add(productId);
                }
            }
        }
        return listProductId;
    }

    /**
     * Posts the loader hide to the UI thread so worker threads can call it directly.
     */
    private void dismissLoaderView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility(View.GONE);
            }
        });
    }

    /*
     * Shows the cards of one featured feed in a list, styled with that feed's theme colours. Each
     * news-feed response is handed to the UI thread. There, each card is checked against local files,
     * gets its store SKU and purchased flag, and is added to the adapter. If the response has
     * products, a once-a-second sale timer is started, and analytics impressions are recorded. Tapping
     * a locked card either spends coins to unlock it or walks the user through a reward redemption,
     * using dialogs chained through async callbacks. Each callback checks isAlive() before it touches
     * the UI.
     *
     * Takes part in search, audio playback, billing, download, dialog and in-app-unlock callbacks
     * through the implemented interfaces. The mActivity field is cast to FeaturedFeedActivity when
     * impressions are handled, so the fragment must be hosted by that activity.
     */

    /**
     * Merges one page of cards into the adapter and refreshes every view that depends on it.
     * Loader and swipe spinner are closed first, so the UI never stays in a loading state even if
     * later steps fail.
     */
    private void onNewsFeedResponse(final NewsFeedResponse response, final String searchQuery,
                                    final HashMap<String, CustomSku> hashMapPurchasableItems) {
        isCallToOnNewsFeedResponsePending = false;
        dismissLoaderView();
        finishRefreshing();
        // Sets no-content visibility from the adapter's count before the new cards are added. The
        // second runnable sets it again once the cards are in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });
        // Sends one card-impression event per response, covering every card as an id/type pair,
        // before any card is shown.
        if (response != null) {
            if (response.getCards() != null) {
                ArrayList<IdTypePair> idTypePairList = new ArrayList<>();
                for (NewsFeedItem card : response.getCards()) {
                    IdTypePair idTypePair = new IdTypePair(card.getId(), card.getType());
                    idTypePairList.add(idTypePair);
                }

                TammAnalyticsManager.callCardImpressionAnalytics(idTypePairList);
            }
        }
// check if unlocked or not
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Card decoration must happen before adapter.addAll, so rows are first drawn with
                // their SKU and purchased state already set.
                for (NewsFeedItem nfv : response.getCards()) {

                    checkExistingFile(nfv);

                    final String productId = nfv.getProductId();
                    // Only cards with a non-empty product id are matched against the purchasable
                    // SKU map. Cards whose id is missing from the map keep whatever SKU they had.
                    if (productId != null && !productId.equals("")) {
                        if (hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(productId)) {
                            nfv.setSku(hashMapPurchasableItems.get(productId));
                        }
                    }
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null)
                        if (InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId))
                            nfv.setPurchased(true);
                }

                adapter.addAll(response.getCards());
                // Stops any previous countdown and purges its timer before starting a new one, so
                // two tasks never tick over the same rows.
                if (response.isHasProduct()) {
                    if (customRunnable != null) {
                        customRunnable.finishTask();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                    // Current device time in milliseconds minus response.getDeviceTime(). It is
                    // passed to the task as its elapsed time, so the countdown starts from that
                    // offset and not from zero.
                    final long differenceSeconds = Calendar.getInstance().getTimeInMillis() - response.getDeviceTime();

                    // The task gets the adapter's full item list, not just this page, so sale rows
                    // from earlier pages keep counting down too.
                    customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                    timer = new Timer();
                    customRunnable.setElapsed_time(differenceSeconds);
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }
                adapter.setPagination(response.getPagination());
                // Playback state is re-applied after the cards are added, so a song that is
                // already playing shows as active in the new rows.
                refreshSong();
                getCurrentAAPPlayingSong();
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
                // The no-result message appears only on the first page, meaning pagination is null
                // or has a blank prev link, and only when a query is present. For example, query
                // "abc" with no prev link shows the no-search-result string followed by "abc" in
                // quotes.
                if ((response.getPagination() == null || StringUtils.isBlank(response.getPagination().getPrev()))
                        && !StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) + " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                    listView.setEmptyView(tvNoContent);
                }
                // The first card's theme colour drives the list background and the header tint. A
                // missing theme or a bad colour string throws, the exception is only logged, and
                // the previous colours stay.
                if (response.getCards().size() > 0) {
                    try {
                        listView.setBackground(new ColorDrawable(Color.parseColor(response.getCards().get(0).getThemeInfo().getCard_bg_color())));
                        updateOverlayImageTexture(response.getCards().get(0).getThemeInfo().getCard_bg_color());
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
                // When the host activity has no feed item, the flag is never set. Impressions are
                // then recorded for every later page and refresh as well.
                if (!isImpressionEventTriggered) {
                    if (((FeaturedFeedActivity) mActivity).getFeedItem() != null) {
                        isImpressionEventTriggered = true;
                    }
                    for (NewsFeedItem nfv : response.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, nfv));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, nfv);
                    }
                }
                // The hero overlay shows only when slant is on, the first item is not a video or
                // metadata is off, the featured feed toggles its hero image, and the client
                // enables slant. Any other mix hides it.
                if (adapter.getCount() > 0) {
                    NewsFeedItem datum = adapter.getItem(0);
                    if (AppUtils.isSlantEnabled() && (!datum.getType().toLowerCase().equals("video")
                            || !AppDelegate.getInstance().isMetaDataEnabled())) {
                        if (mFeaturedFeed != null && mFeaturedFeed.isToggle_hero_image() &&
                                AppDelegate.getInstance().getObvomexClient().isEnable_slant())
                            imgOverlayImage.setVisibility(View.VISIBLE);
                        else imgOverlayImage.setVisibility(View.GONE);
                    } else imgOverlayImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies the featured feed's colours to the list, dividers, adapter and action bar. Each
     * colour step has its own try, so one malformed colour does not skip the others.
     */
    private void updateUiWithTheme() {
        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mFeaturedFeed.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null if the background colour can't be parsed, and null is passed to the adapter
        // as the divider.
        Drawable divider = null;
        try {
            int themeBgCollor = Color.parseColor(mFeaturedFeed.getBackground_color());
            // If the activity has a pattern, the divider becomes that pattern tinted with the
            // theme colour. Otherwise it is a plain colour.
            if (featuredFeedActivity.getPattern() != null) {
                divider = ActionBarUtils.getBgPattern(themeBgCollor, featuredFeedActivity.getPattern());
            } else {
                divider = new ColorDrawable(themeBgCollor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setListViewDivider(divider);
        // A theme switches the adapter to featured-feed views and clears the static textviews list
        // shared by the adapter. Without a theme the adapter goes back to normal views.
        if (mFeaturedFeed.getTheme_info() != null) {
            adapter.setFeedType(NewsFeedAdapter.FeedType.FEATURED_FEED);
            adapter.setThemeAttr(mFeaturedFeed.getTheme_info());
            NewsFeedAdapter.textviews.clear();
        } else {
            adapter.resetAdapterToNormalViews();
        }
        try {
            // A blank header colour falls back to the app's default action bar theme.
            if (StringUtils.isBlank(mFeaturedFeed.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mFeaturedFeed.getHeader_theme_color());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mFeaturedFeed.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the header background and the overlay image with the same colour. Color.parseColor
     * throws IllegalArgumentException on a bad string, so both callers wrap this call in a try.
     */
    private void updateOverlayImageTexture(String textureColor) {
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(textureColor));
        imgOverlayImage.setColorFilter(Color.parseColor(textureColor));
    }

    /**
     * Spends the card's coin cost asynchronously, then records the unlock. The progress dialog is
     * shown first and dismissed in the callback.
     */
    private void requestUnlockCard(final NewsFeedItem featuredFeed) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(featuredFeed.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback may arrive after the fragment is gone. Returning early avoids
                // touching dismissed dialogs or a detached adapter.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();

                if (response.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The content is marked as unlocked in the local session before the
                    // UnlockContent request is sent. This lets notifyDataSetChanged redraw the
                    // card as unlocked right away, without waiting for the server.
                    mainUser.addUnlockedContent(String.valueOf(featuredFeed.getId()));

                    APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                    // Path ids are the user id and then the card id, in that order.
                    requestBuilder.setPathIds(mainUser.getId(), featuredFeed.getId());

                    APIRequest apiRequest = requestBuilder.build();
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, apiRequest);
                    adapter.notifyDataSetChanged();

                } else {
                    // some kind of error happens
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Either opens a prize the user already has, or asks the user to confirm a redemption. The ask
     * depends on whether the coin balance covers the point cost.
     */
    private void unlockRewardCard(final NewsFeedItem feed) {
        MainUser user = AppSession.getInstance().getMainUser();

        // Already unlocked with a prize URL means the prize link opens directly, with no dialog
        // and no second redemption.
        if (user.hasUnlockedContent(String.valueOf(feed.getContent().getId()))
                && !StringUtils.isBlank(feed.getContent().getVirtualPrizeUrl())) {
            openLink(getActivity(), feed.getContent().getVirtualPrizeUrl(), false, true);
            return;
        }

        String title = getString(R.string.title_redeem_reward);

        // Server-supplied titles and texts replace the default strings wherever they are not
        // blank. The same pattern repeats for message and button labels below.
        if (!StringUtils.isBlank(feed.getContent().getInitial_message_title())) {
            title = feed.getContent().getInitial_message_title();
        }

        // Defaults to the lower-cased coins label. A non-blank client coin name replaces it
        // unchanged.
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        // For example, a point cost of 500 against a balance of 300 goes here. Whether coins can
        // be bought picks both the message and the buttons.
        if (feed.getContent().getPointCost() > user.getCoinBalance()) {
            String message;
            boolean showBuyCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            if (showBuyCoins) {
                message = getString(R.string.message_redeem_reward_not_enough_coins, coinName);
            } else {
                message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinName, coinName);
            }

            ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(title, message);
            if (showBuyCoins) {
                dialogBuilder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinName))
                        .addButton("cancel", getString(R.string.button_cancel))
                        .setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String dialogTag, String buttonTag) {
                                // Only the buy_coins button acts. It opens ProfileActivity with
                                // the show_purchase_coin action, and cancel just closes the
                                // dialog.
                                if (buttonTag.equals("buy_coins")) {
                                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                    intent.setAction("show_purchase_coin");
                                    startActivity(intent);
                                }
                            }
                        });
            } else {
                dialogBuilder.addButton("ok", getString(R.string.button_ok));
            }

            dialogBuilder.showDialog(getBaseActivity());

        } else {
            // The cost is formatted with the default locale's NumberFormat, so 1500 shows as
            // "1,500" in a US locale.
            String message = getString(R.string.message_redeem_reward,
                    NumberFormat.getInstance().format(feed.getContent().getPointCost()), coinName);

            if (!StringUtils.isBlank(feed.getContent().getInitial_message_description())) {
                message = feed.getContent().getInitial_message_description();
            }

            String buttonMessage = getString(R.string.button_redeem);

            if (!StringUtils.isBlank(feed.getContent().getRedeem_button_text())) {
                buttonMessage = feed.getContent().getRedeem_button_text();
            }

            new ButtonDialogFragment.Builder(title, message)
                    .addButton("redeem", buttonMessage)
                    .addButton("cancel", getString(R.string.button_cancel))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String dialogTag, String buttonTag) {
                            // Only the redeem button starts the server redemption. Cancel does
                            // nothing.
                            if (buttonTag.equals("redeem")) {
                                requestRedeemReward(feed);
                            }
                        }
                    })
                    .showDialog(getActivity());
        }
    }

    /**
     * Thin wrapper that always passes null as the final openUrl argument.
     */
    private void openLink(Context context, String link, boolean isForceOpenWebView, boolean isForceInAppBrowser) {
        AppUtils.openUrl(context, link, isForceOpenWebView, isForceInAppBrowser, null);
    }

    /**
     * Asks the server to redeem the reward, then picks one of three dialogs: an error, a
     * max-redemptions warning, or a congratulations dialog with optional follow-up links.
     */
    private void requestRedeemReward(final NewsFeedItem feedItem) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        MainUser user = AppSession.getInstance().getMainUser();

        RestContext.redeemUserRewardAsyncForFeed(user.getId(), feedItem, new OnResultListener<SaveRewardResponse>() {
            @Override
            public void onResult(final SaveRewardResponse response) {
                if (!isAlive()) {
                    return;
                }

                dismissProgressDialog();

                // Any non-empty error string is shown as "no items left", whatever the error says.
                // The OK listener takes no action.
                if (!response.getError().isEmpty()) {
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_items_not_left));
                    builder.addButton("ok", getString(R.string.button_ok))
                            .setListener(new IDialogListener() {
                                             @Override
                                             public void onDialogAction(String dialogTag, String buttonTag) {
                                                 if (buttonTag.equals("ok")) {
                                                 }
                                             }
                                         }
                            );
                    builder.showDialog(getBaseActivity());
                } else {
                    // A feed id of 0 in a successful response is treated as the user having
                    // reached the maximum number of redemptions.
                    if (response.getFeed_id() == 0) {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
                        builder.addButton("ok", getString(R.string.button_ok))
                                .setListener(new IDialogListener() {
                                                 @Override
                                                 public void onDialogAction(String dialogTag, String buttonTag) {
                                                     if (buttonTag.equals("ok")) {
                                                     }
                                                 }
                                             }
                                );
                        builder.showDialog(getBaseActivity());
                    } else {
                        // This reduces to: a non-blank follow-up URL, or a blank virtual prize
                        // URL. For example, a blank follow-up URL with a set prize URL skips the
                        // per-user redemption record.
                        if ((!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()))
                                || (StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()))) {
                            ObvomexPrefs.getAppPrefs(getContext())
                                    .setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(feedItem.getContent().getId()));
                        }
                        // The local available quantity drops by one, so the card's count updates
                        // on notifyDataSetChanged without a reload.
                        feedItem.getContent().decreaseQuantity_availableByOne();
                        String title = getString(R.string.title_congrats);

                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_message_title())) {
                            title = feedItem.getContent().getFollow_up_message_title();
                        }

                        String message = getContext().getString(R.string.text_redeem_info);

                        // Remaining = max per user minus the server's redemption count. For
                        // example, max 3 and count 1 leaves 2, and the no-URL message shows "2".
                        if (StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()) && (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()) > 0) {
                            message = getContext().getString(R.string.text_redeem_info_no_url, "" + (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()));
                        }

                        // When none are left, for example max 3 and count 3, the warning is
                        // appended to the base info text. Both cases apply only when there is no
                        // virtual prize URL.
                        if (StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl()) && (feedItem.getContent().getMax_redemption_per_user() - response.getRedemption_count()) == 0) {

                            message = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                        }

                        // A follow-up description replaces whichever message was chosen above.
                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_message_description())) {
                            message = feedItem.getContent().getFollow_up_message_description();
                        }

                        String buttonTitle = getString(R.string.button_view_reward);

                        if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_button_label())) {
                            buttonTitle = feedItem.getContent().getFollow_up_ext_button_label();
                        }

                        ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(title, message);

                        // Without any URL the dialog has only an OK button. Otherwise a redeem
                        // button with the follow-up label comes first.
                        if (StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl())) {
                            dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                        } else {
                            dialogBuilder.addButton("redeem", buttonTitle);
                            dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                        }
                        dialogBuilder.setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String dialogTag, String buttonTag) {
                                        // The follow-up URL takes priority over the virtual prize
                                        // URL. Both open in the in-app browser, not in a forced
                                        // web view.
                                        if (buttonTag.equals("redeem")) {
                                            if (!StringUtils.isBlank(feedItem.getContent().getFollow_up_ext_url())) {
                                                openLink(getActivity(), feedItem.getContent().getFollow_up_ext_url(), false,true);
                                            } else if (!StringUtils.isBlank(feedItem.getContent().getVirtualPrizeUrl())) {
                                                openLink(getActivity(), feedItem.getContent().getVirtualPrizeUrl(), false, true);
                                            }
                                        }
                                    }
                                }
                        );

                        dialogBuilder.showDialog(getActivity());
                        // Redraws the list so the decreased quantity and redemption state show at
                        // once.
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Safe to call from any thread, since the spinner update is posted to the UI thread. It does
     * nothing once the fragment is no longer alive, and it only stops the spinner if it is
     * actually refreshing.
     */
    protected void finishRefreshing() {
        if (!isAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null) {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                }

            }
        });
    }

    /*
     * Routes every tap on a featured news-feed card to the action for the view that was tapped:
     * voting, quizzes, galleries, live chat, deals, audio, video, products, articles, challenges,
     * favourites and likes. The adapter calls onClick with the tapped view, the card's data and its
     * position. Each branch runs some mix of the same gates in a fixed order: analytics events first,
     * then the guest check, then userHasAccess, then card-specific state such as completion, expiry or
     * sold-out. Only after those gates does it open an activity, a player, a link or a web view. Some
     * branches also record the last tapped video in fields so other callbacks on this fragment can
     * read them.
     *
     * Implements many callback interfaces, but the code below covers only the sub-item click callback.
     * Its type argument is Response, yet every branch casts the data to NewsFeedItem, so the adapter
     * must only deliver NewsFeedItem instances or the casts throw ClassCastException.
     */

    /**
     * Dispatches one tap. The position argument is used only by the non-advanced audio path. Each
     * case either returns early when a gate fails or breaks after starting its action. View ids
     * with no matching case do nothing.
     */
    @Override
    public void onClick(View v, Response data, int position) {

        // The && means handleAdCardClick runs only for ad cards. If it reports the tap as handled,
        // nothing else runs. Otherwise an ad card still falls through to the normal dispatch by
        // view id.
        if (((NewsFeedItem) data).isAdCard() && ((NewsFeedItem) data).handleAdCardClick(getBaseActivity(), v)) {
            return;
        }

        // Cases are chosen by the tapped view's id. One id comes from a different R class, so
        // views from both resource sets reach this switch.
        switch (v.getId()) {

            case R.id.btnvote:
                NewsFeedItem item = (NewsFeedItem) data;
                // The engaged event goes out before the guest and access gates, so a vote tap is
                // counted even when the vote is then blocked.
                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                // A chosen option id of -1 leads to the not-selected warning instead of a vote
                // request. For example, a poll where nothing was picked keeps -1 and only shows
                // the dialog.
                if (item.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;


            // Reward cards send both analytics events and then unlock only for non-guests. Unlike
            // most cases, there is no userHasAccess gate here.
            case R.id.btnReward: {
                NewsFeedItem newsFeedItem = (NewsFeedItem) data;

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, newsFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    unlockRewardCard(newsFeedItem);
                }
                break;
            }

            // Only sends analytics and may show the already-completed warning; no screen is opened
            // from this case.
            case R.id.btnCompleteQuiz: {
                NewsFeedItem quizFeedItem = (NewsFeedItem) data;

                boolean mIsUnlocked = AppSession.getInstance().getMainUser().
                        hasUnlockedContent(String.valueOf(quizFeedItem.getId()));

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, quizFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                // The warning shows only when the content is already unlocked for the user and the
                // card carries no instant reward. Any other combination just breaks out.
                if (mIsUnlocked && quizFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            }

            case R.id.btnStartQuiz: {
                NewsFeedItem quizFeedItem = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, quizFeedItem);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                // Order matters: guest check, then access, then completion. A guest sees only the
                // guest warning, even for a quiz they could not access.
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(quizFeedItem))
                    return;

                boolean mIsUnlocked = AppSession.getInstance().getMainUser().
                        hasUnlockedContent(String.valueOf(quizFeedItem.getId()));

                // An unlocked quiz can be replayed only when an instant reward is present;
                // otherwise the completed warning ends the tap.
                if (mIsUnlocked && quizFeedItem.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                // The whole card is serialized to JSON and passed under this extra key, so the
                // quiz screen needs no further lookup of the card.
                Intent i = new Intent(getActivity(), QuizFlowActivity.class);
                i.putExtra("extra_quiz_feed_item",
                        ConversionHelper.objectToJson(quizFeedItem));
                startActivity(i);

                break;
            }

            case R.id.btnViewGallery: {
                NewsFeedItem galleryItem = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, galleryItem);

                AppUtils.sendEngagedevent(getActivity(), null, galleryItem);

                if (!userHasAccess(galleryItem))
                    return;

                // Builds the gallery's colours and title from the card content. The argument order
                // must match the GalleryDetailTheme constructor, and the theme is passed on as a
                // Bundle.
                GalleryDetailTheme theme = new GalleryDetailTheme(galleryItem.getContent().getGallery_header_title(),
                        galleryItem.getContent().getBackground_color(), galleryItem.getContent().getText_color(),
                        galleryItem.getContent().getHeader_background_color(),
                        galleryItem.getContent().getGrid_button_pressed_color(), galleryItem.getContent().getHeader_text_color(),
                        galleryItem.getContent().getList_seperator_color(), galleryItem.getContent().getMessage_bubble_color(),
                        galleryItem.getContent().getMessage_text_color());
                // The content id is put on the theme so the gallery screen knows which gallery to
                // load, alongside the commenting flag sent as a separate extra.
                theme.set_id(galleryItem.getContent().getId());

                Intent i = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                i.putExtra("GALLERY_THEME", theme.toBundle());
                i.putExtra("is_commenting_enabled", galleryItem.isCommentingOn());
                getActivity().startActivity(i);

                break;
            }

            // The join button, comment icon and comment label all share one path: analytics,
            // access check, then the live-chat status check.
            case R.id.btnJoinLiveChat:
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tv_comment:
                NewsFeedItem joinLiveChat = (NewsFeedItem) data;
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, joinLiveChat);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                checkStatusForLiveChat((NewsFeedItem) data);
                break;

            case R.id.btnviewDetail:
                NewsFeedItem viewDetailCta = (NewsFeedItem) data;
                // The wait dialog appears before any check. Every early return below must dismiss
                // it. On the path that reaches getDealDetail, the dialog is left showing here.
                showProgressDialog(R.string.dialog_msg_wait);

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, viewDetailCta);

                AppUtils.sendEngagedevent(mActivity, null, ((NewsFeedItem) data));

                // Failure order is guest, access, expired, sold out. Only the first failing
                // condition shows its message.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess((NewsFeedItem) data)) {
                    dismissProgressDialog();
                    return;
                }

                // Expired and sold-out cards show the server-provided text from the card content
                // instead of a string resource.
                if (viewDetailCta.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(viewDetailCta.getContent().getDeal_expired_text());
                    return;
                }

                if (viewDetailCta.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(viewDetailCta.getContent().getSold_out_text());
                    return;
                }

                // Reached only when every gate has passed, with the progress dialog still visible.
                getDealDetail(viewDetailCta);

                break;

            case R.id.btnListenToPlaylist:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                // Albums and playlists open the full player, guarded by getActivity() so a
                // detached fragment opens nothing. Any other card type falls through to break and
                // does nothing further.
                if (((NewsFeedItem) data).isAudioAlbum()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getBaseActivity()).openPlayerForAlbum((NewsFeedItem) data, getActivity());
                    }
                    return;
                } else if (((NewsFeedItem) data).isAudioPlaylist()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getBaseActivity()).openPlayerForPlaylist((NewsFeedItem) data, getActivity());
                    }
                    return;
                }

                break;

            // All four media call-to-action buttons share this path. After the gates, the URL
            // opening is handed to AppUtils with this card.
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                AppUtils.openUrlOnCtaClick(mActivity, (NewsFeedItem) data);

                break;

            // Handles taps on the card body and on article captions or titles. The card type is
            // lower-cased for every comparison, so getType() must be non-null on this path.
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.tvCaptionArticle:
            case R.id.articleLayout:
            case R.id.tvTitleArticle:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                // Only "clientchallenge" cards need the guest check. Other types go straight to
                // the access check.
                if (((NewsFeedItem) data).getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess((NewsFeedItem) data))
                    return;
                if (((NewsFeedItem) data).getType().toLowerCase().equals("clientchallenge")) {
                    /*For  Attempts*/

                    boolean isCompleted = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(((NewsFeedItem) data).getId()));
                    // The attempt helper gets the card id plus the daily and overall participation
                    // caps from the content. It returns an int that the branches below compare to
                    // 2 and 1. When completed with 2, the per-day warning ends the tap. When
                    // completed with 1, the already-completed message ends it unless instant
                    // reward is enabled. Every other case opens the challenge.
                    int hasUserAttempt = AppSession.getInstance().getMainUser().hasUserHaveAttempts(((NewsFeedItem) data).getId(), ((NewsFeedItem) data).getContent().getPer_user_daily_participation_cap(), ((NewsFeedItem) data).getContent().getPer_user_participation_cap());
                    //First check count exhausted then completed already or not in the end if all condition not reached then open for response.

                    /*Attempts condition*/
                    if (isCompleted && hasUserAttempt == 2) {
                        String msg = getString(R.string.warning_challenge_complete_per_day);
                        getBaseActivity().showWarningDialog(msg);
                        return;
                    } else if (isCompleted && hasUserAttempt == 1) {
                        // When instant reward is on, a completed challenge with result 1 still
                        // opens the detail screen below.
                        if (!((NewsFeedItem) data).getContent().isInstantRewardEnable()) {
                            String msg = getString(R.string.message_challenge_already_completed);
                            String display;
                            // A non-blank alert description from the content replaces the default
                            // completed message.
                            if (!StringUtils.isBlank(((NewsFeedItem) data).getContent().getAlert_description()))
                                display = ((NewsFeedItem) data).getContent().getAlert_description();
                            else
                                display = msg;
                            getBaseActivity().showWarningDialog(display);
                            return;
                        }

                    }

                    // The challenge screen receives the whole card as JSON under this key.
                    Intent i = new Intent(getActivity(),
                            ChallengeDetailActivity.class);

                    i.putExtra("challenge_detail_fragment_challenge",
                            ConversionHelper.objectToJson((NewsFeedItem) data));

                    startActivity(i);

                } else if (((v.getId() == R.id.btnCallToAction) || (v.getId() == R.id.tvCaptionArticle) || (v.getId() == R.id.tvTitleArticle))
                        && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {

                    // For articles tapped on the button, caption or title, layout 1 opens the
                    // discussion view. Any other layout opens the article screen through
                    // mBaseActivity.
                    if (((NewsFeedItem) data).getContent().getLayout() == 1) {
                        openDiscussion((NewsFeedItem) data, false);
                    } else {
                        ApplicationPager.openArticle(mBaseActivity, (NewsFeedItem) data);
                    }
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("comic") || ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {

                    // A non-blank URL wins over internal content. For example, an article with a
                    // blank URL but internal content skips openLink and opens the card's bundle in
                    // a web view. If both are blank, nothing opens.
                    if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                        }
                        // The third argument is the inverse of open_externally_on_android, so the
                        // link opens in the app unless the card asks for external opening.
                        openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                    } else if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getInternalContent())) {

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                        }

                        // The web view gets the whole card as a nested bundle under this key,
                        // rather than a URL.
                        Bundle bundle = new Bundle();
                        bundle.putBundle("newsfeeditem", ((NewsFeedItem) data).toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                    }
                } else {
                    // Any card type other than challenge, comic or article, and articles tapped on
                    // the card or article layout, fall through to the discussion view.
                    openDiscussion((NewsFeedItem) data, false);
                }

                break;

            // Adding to a playlist needs both a non-guest user and access, checked in that order.
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess((NewsFeedItem) data))
                    return;
                AppUtils.openPopupAddToPlaylist(getActivity(), (NewsFeedItem) data, false, null);
                break;

            // The three audio controls share one path. When the advanced player is enabled, albums
            // and playlists open their player and single tracks open the advanced player;
            // otherwise playback stays inside the feed.
            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:
                if (!userHasAccess((NewsFeedItem) data))
                    return;

                if (Constants.IS_AAP_ENABLED) {
                    if (((NewsFeedItem) data).isAudioAlbum()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getBaseActivity()).openPlayerForAlbum((NewsFeedItem) data, getActivity());
                        }
                        return;
                    } else if (((NewsFeedItem) data).isAudioPlaylist()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getBaseActivity()).openPlayerForPlaylist((NewsFeedItem) data, getActivity());
                        }
                        return;
                    }

                    // The tapped view's tag is expected to be a RoundProgress for this path.
                    roundProgress = (RoundProgress) v.getTag();

                    // Every adapter item is paused first, so this card is the only one flagged as
                    // playing when its two state flags are set next.
                    setAllSongPause(adapter.getAllItems());
                    ((NewsFeedItem) data).getContent().setPlaying(true);
                    ((NewsFeedItem) data).getContent().setRunningMediaState(true);

                    // The player receives the card as a bundle after its playing flags have been
                    // set, so the bundle carries the updated state.
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), ((NewsFeedItem) data).toBundle());
                } else {
                    // The engaged event is sent only on the in-feed path; the advanced-player path
                    // above sends none.
                    AppUtils.sendEngagedevent(mActivity, null, ((NewsFeedItem) data));
                    playFeedAudio((NewsFeedItem) data, v, position);
                }
                break;

            case R.id.btnBuy:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvTitlesocial:
            case R.id.socialItemLayout:
            case R.id.videoLayout:

                // This group handles buy buttons, merchandise and social captions and layouts, and
                // the video layout.
                hasVideoPlayed = ((NewsFeedItem) data).getType().toLowerCase().equals("video");
                if (hasVideoPlayed) {
                    tempVideoItem = (NewsFeedItem) data;
                }

                // The interaction event is skipped for "video" and "audiotrack" cards; the engaged
                // event below is always sent.
                if (!((NewsFeedItem) data).getType().toLowerCase().equals("video") && !((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                }

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                // A buy tap on a product of type InternalMerchandise opens the in-app product
                // screen for non-guests. Every other combination goes through a URL instead.
                if (v.getId() == R.id.btnBuy && ((NewsFeedItem) data).getContent().getProductType() != null && ((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && ((NewsFeedItem) data).getType().toLowerCase().equals("product")) {
                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        openProductScreen((NewsFeedItem) data);
                    }
                } else {
                    // Audio tracks link to their store URL field; all other types use the general
                    // URL.
                    String url;
                    if (((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                        url = ((NewsFeedItem) data).getContent().getGooglePlayUrl();
                    } else {
                        url = ((NewsFeedItem) data).getContent().getUrl();
                    }
                    // A blank URL opens nothing and sends none of the follow-up analytics.
                    if (!StringUtils.isBlank(url)) {
                        openLink(getBaseActivity(), url, !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        if (((NewsFeedItem) data).getType().toLowerCase().equals("audiotrack")) {
                            AppUtils.attachAmplitudeAnalyticsAudio((NewsFeedItem) data);
                        }
                        //adding analytics for buy product
                        else if (v.getId() == R.id.btnBuy && ((NewsFeedItem) data).getType().toLowerCase().equals("product")) {
                            AppUtils.attachAmplitudeAnalyticsBuy((NewsFeedItem) data);
                        } else if (v.getId() == R.id.articleLayout && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }

                        }
                    }
                }
                break;

            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    NewsFeedItem newsFeedItem = (NewsFeedItem) data;
                    // Favouriting toggles on the current is_favorite flag: false sends a favourite
                    // request, true sends an unfavourite request. Both happen only for non-guests.
                    if (!newsFeedItem.is_favorite()) {
                        requestFavorite(getActivity(), (NewsFeedItem) data);
                    } else {
                        requestUnFavorite((NewsFeedItem) data);
                    }
                }
                break;

            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike((NewsFeedItem) data);
                }
                break;

            // The card menu opens without guest or access checks.
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu((NewsFeedItem) data, listView, v);
                break;

            // A download starts only when access is granted, with no guest check.
            case R.id.btn_download:
                if (userHasAccess((NewsFeedItem) data))
                    downloadSong((NewsFeedItem) data);
                break;

            // The who-watched screen opens with no gates.
            case R.id.layout_who_view:
                WhoWatchedActivity.start(getActivity(), (NewsFeedItem) data);
                break;

            // Sends both analytics events and runs the access check; no further action follows in
            // either outcome.
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);

                AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));

                if (userHasAccess((NewsFeedItem) data)) {
                    break;
                }
                return;

            // Whether the series opens its season list or plays directly depends on a client
            // setting. The list screen gets the constant 11 and the card.
            case R.id.btnCallToActionViewSeries: {
                NewsFeedItem viewSeriesItem = (NewsFeedItem) data;

                if (!userHasAccess((NewsFeedItem) data))
                    return;

                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), ShowsListActivity.SEASON_TYPE, (NewsFeedItem) data);
                } else {
                    // Direct playback passes "shows", the content id, 0 and the card's display
                    // title. Any exception is caught and printed, so a failure does not crash the
                    // tap handler.
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", viewSeriesItem.getContent().getId(), 0, null, getActivity(), this, ((NewsFeedItem) data).getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Image, thumbnail and video-player taps. Unlike the buy group, this group records
            // every tapped card in tempVideoItem, not only videos.
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:
            case R.id.ivVideoPlayerState: {

                hasVideoPlayed = ((NewsFeedItem) data).getType().toLowerCase().equals("video");

                tempVideoItem = (NewsFeedItem) data;

                // Both analytics events are skipped for video, movie, episode and extras types;
                // every other type sends them before the access check.
                if (!((NewsFeedItem) data).getType().toLowerCase().equals("video") && !((NewsFeedItem) data).getType().toLowerCase().equals("seasonextra") && !((NewsFeedItem) data).getType().toLowerCase().equals("episode") && !((NewsFeedItem) data).getType().toLowerCase().equals("movieextra") && !((NewsFeedItem) data).getType().toLowerCase().equals("movie")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                    AppUtils.sendEngagedevent(getActivity(), null, ((NewsFeedItem) data));
                }

                if (!userHasAccess((NewsFeedItem) data))
                    return;


                // VR photos end the tap after the access check and open nothing further.
                if (((NewsFeedItem) data).getContent().isVr_photo()) {
                    break;
                }
                // Movies, videos and social items each go to their own player and return,
                // bypassing the feed-filter logic below.
                if (((NewsFeedItem) data).getType().toLowerCase().equals("movie")) {
                    AppUtils.playVideoForMovies(0, (NewsFeedItem) data, getActivity(), this, null);
                    return;
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("video")) {
                    playVideo((NewsFeedItem) data);
                    return;
                } else if (((NewsFeedItem) data).getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial((NewsFeedItem) data);
                    return;
                }

                // The feed filter for this card type decides whether a photo tap opens the linked
                // content or a full-screen image viewer.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(((NewsFeedItem) data).getType());
                // A missing filter is treated the same as one that locks the photo to its content.
                if (feedFilter == null || feedFilter.isLockPhotoToContent()) {
                    // Comics and articles repeat the URL-then-internal-content rule of the
                    // card-body path, including the article-only coin reward.
                    if (((NewsFeedItem) data).getType().toLowerCase().equals("comic") || ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                        if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }

                            openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        } else if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && ((NewsFeedItem) data).getType().toLowerCase().equals("article")) {
                                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), ((NewsFeedItem) data).getType(), "", false, false, 7);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", ((NewsFeedItem) data).toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);

                        }
                    } else if (((NewsFeedItem) data).getType().toLowerCase().equals("product") && ((NewsFeedItem) data).getContent().getProductType() != null && (((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || ((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                        // ShopifyMerchandise products send an extra interaction event, which is
                        // the only analytics sent in this group for types skipped above.
                        if (((NewsFeedItem) data).getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, (NewsFeedItem) data);
                        }
                        if (getBaseActivity().checkGuestUserWithWarning())
                            openProductScreen((NewsFeedItem) data);
                    } else if (((NewsFeedItem) data).getType().toLowerCase().equals("product") && ((NewsFeedItem) data).getContent().getCategory() != null && (((NewsFeedItem) data).getContent().getCategory().equalsIgnoreCase("merchandise_item") || ((NewsFeedItem) data).getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                        // Products in the merchandise_item or concert_ticket category also open
                        // the product screen, but only for non-guests.
                        if (getBaseActivity().checkGuestUserWithWarning())
                            openProductScreen((NewsFeedItem) data);
                    } else {
                        // Any other type opens its URL when it is not blank; otherwise the tap
                        // ends silently.
                        if (((NewsFeedItem) data).getContent() != null && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getUrl())) {
                            openLink(getBaseActivity(), ((NewsFeedItem) data).getContent().getUrl(), !((NewsFeedItem) data).getContent().isOpen_externally_on_android(), true);
                        }
                    }
                } else {
                    // Reached only when a filter exists and does not lock photos to content.
                    Intent i = new Intent(getActivity(),
                            ImageViewActivity.class);
                    // A child card type of 1 shows the card image. Any other value uses the large
                    // discussion photo URL. For example, a photo card with child card type 2 opens
                    // the viewer on the large photo URL.
                    i.setData(Uri.parse(((NewsFeedItem) data).getContent().getChild_card_type() == 1 ? ((NewsFeedItem) data).getContent().getCard_image() : ((NewsFeedItem) data).getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(i);
                }
                break;
            }
        }
    }

    /*
     * Handles the taps and long presses on feed cards: emoji likes, favorites, live chat checks, video
     * playback, poll votes and the prompts shown when content is locked. Network work runs either on a
     * plain background thread (live chat status, ending a chat) or through RestContext's async calls
     * with OnResultListener callbacks (polls, feed completion). Progress dialogs are opened before
     * each request and closed on every exit path. Changed items are pushed back to the list through
     * refreshChild or adapter updates. The static commentClicked flag, mChatItem and the video-open
     * guard are shared between these flows, and playVideo needs videoPlayHandler to be set before it
     * runs.
     */

  /**
   * Consumes the long press only for the like icon and only when improvised likes are on. It
   * returns true there even when a VIP popup is shown or the guest check fails, so the normal
   * click does not also fire.
   */
  @Override
  public boolean onLongClick(View v, Response response, int position) {
    // VIP check; ObvomexSettings check for improvised likes
    if (getContext() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes())
      return false;

    switch (v.getId()) {
      case R.id.ivLike:
        MainUser mainUser = AppSession.getInstance().getMainUser();

        //check vip if view feed comment to vip access enable
        if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control()!=null  && AppSession.getInstance().getObvoMexClient()
                .getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
          Class<? extends Fragment> vipPopUpFragmentClass;
          if(AppUtils.isNewSubscriptionEnable()){
            vipPopUpFragmentClass = NewVipPopupFragment.class;
          }else {
            vipPopUpFragmentClass = BecomeVIPFragment.class;
          }
          new DialogActivity.Builder(getActivity())
                  .fragmentClass(vipPopUpFragmentClass)
                  .dimBackground(true)
                  .enableCloseButton(true)
                  .show();
        } else if (getBaseActivity().checkGuestUserWithWarning() && response instanceof NewsFeedItem) {
          showLikePopup(v, (NewsFeedItem) response);
        }
        return true;
    }
    return false;
  }

  /**
   * Returns at once if the activity is gone, because the popup needs a live window to attach to.
   */
  private void showLikePopup(View v, NewsFeedItem m) {
    if (getActivity() == null || getActivity().isDestroyed()) return;
    AppUtils.showLikePopup(getContext(), v, new OnEmojiLikeSelectedListener() {

      @Override
      public void onLikeSelected(LikeType likeType) {
        // The icon is updated locally before the request, so the choice shows at once.
        if (v instanceof ImageView) {
          final ImageView imageView = (ImageView) v;
          imageView.clearColorFilter();
          imageView.setImageResource(likeType.getIconRes());
        }

        LikeType oldLikeType = m.getLikeType();

        // Example: an item liked with type A and re-liked with type B has A's count reduced and
        // B's increased before requestLike. Picking A again returns with no request. An item not
        // yet liked only gets B's count increased.
        if (m.getHas_liked() == 1) {// If like already exist then replace like type
          if (oldLikeType == likeType) {
            return;
          } else {
            m.getLikeFrequency().reduceLikeCount(m.getLikeType().getTypeName()); // Reduce old like count
          }
        }
        m.setLikeType(likeType);
        m.getLikeFrequency().increaseLikeCount(likeType.getTypeName()); // Increase new like type count
        requestLike(m);
      }
    });
  }

  /**
   * The activity does the network work; the callback redraws only the changed card through
   * refreshChild.
   */
  private void requestFavorite(Context context, NewsFeedItem newsFeedItem) {
    getBaseActivity().requestFavorite(context, newsFeedItem, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  private void requestUnFavorite(NewsFeedItem newsFeedItem) {
    getBaseActivity().requestUnFavorite(newsFeedItem, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  /**
   * Three paths. With no live chat created, the discussion opens directly. With a chat whose local
   * status is off, the end-of-chat dialog shows without a request. Otherwise the server is asked
   * for the current status.
   */
  private void checkStatusForLiveChat(final NewsFeedItem item) {
    if (item.getContent().isLive_chat_created()) {
      if (item.getContent().isStatus()) {
        showProgressDialog(R.string.dialog_msg_wait);
        // The status request runs off the main thread; the adapter change below is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
          @Override
          public void run() {
            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
            if (accessToken == null) {
              dismissProgressDialog();
              showWarningDialog(getString(R.string.warning_access_token));
              return;
            }

            final Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), "" + item.getContent().getId());
            if (!response.isSuccess()) {
              dismissProgressDialog();
              showWarningDialog(getString(R.string.live_chat_msg));
              return;
            }
            LiveChatStatusResponse res = (LiveChatStatusResponse) response;
            if (res != null) {
              boolean isStatus = res.getStatus();
              if (isStatus) {
                // The chat owner ends the chat instead of joining it. endChat calls back into this
                // method after a successful end request, so the status is checked again.
                if (AppUtils.isSameUser(getGroup(item))) {
                  // endChat dismisses the progress dialog itself
                  endChat(item);
                  return;
                } else {
                  if (!commentClicked) {
                    openDiscussion(item, isStatus);
                  }
                }
              } else {
                // Kept so the "ok" button in onDialogAction can open the discussion for this item.
                mChatItem = item;
                item.getContent().setTitle(res.getTitle());
                item.getContent().setStatus(false);

                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    adapter.notifyDataSetChanged();
                  }
                });
                showDialog(getString(R.string.msg_live_chat_end));
              }
            }
            // Closes the dialog on every remaining path; the owner path returned earlier because
            // endChat closes it itself.
            dismissProgressDialog();
          }
        }).start();
      } else {
        mChatItem = item;
        showDialog(getString(R.string.msg_live_chat_end));
      }
    } else {
      if (!commentClicked) {
        openDiscussion(item, false);
      }
    }
  }

  /**
   * Returns null when the fragment is no longer alive, so callers must accept a null group.
   */
  private Group getGroup(NewsFeedItem item) {
    return isAlive() ? getBaseActivity().getGroup(item, this) : null;
  }

  /**
   * Returns early when a guest's settings have show_comment set or the fragment is gone; otherwise
   * the activity opens the discussion and refreshChild updates the card when it returns.
   */
  private void openDiscussion(final NewsFeedItem item, boolean isStatus) {
    if (AppSession.getInstance().getMainUser().isGuest() && AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null &&
      AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment())
      return;
    if (!isAlive())
      return;

    getBaseActivity().openDiscussion(item, isStatus, this, new OnItemRefreshListener() {
      @Override
      public void onItemRefresh(NewsFeedItem item) {
        refreshChild(item);
      }
    });
  }

  @Override
  public void onGroupLiveChat(Bundle bundle) {
    startLiveVideoChat(bundle);
  }

  private void startLiveVideoChat(Bundle mData) {
    ApplicationPager.openVideoLiveChat(getActivity(), mData);
  }

  /**
   * Shows two buttons tagged "cancel" and "ok". onDialogAction matches these tags because this
   * fragment is set as the listener.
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
   * Ends the chat on a background thread. On failure it shows the error and stops. On success it
   * re-enters checkStatusForLiveChat with the same item.
   */
  private void endChat(final NewsFeedItem item) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (accessToken == null) {
          dismissProgressDialog();
          showWarningDialog(getString(R.string.warning_access_token));
          return;
        }

        Response response = RestContext.endChat(accessToken.getAccessToken(), "0", "" + item.getContent().getId(), false
          , false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);
        if (!response.isSuccess()) {
          showResponseError(response);
          dismissProgressDialog();
          return;
        }

        dismissProgressDialog();
        checkStatusForLiveChat(item);
      }
    }).start();
  }

  /**
   * Only the "ok" tag acts. It logs the engagement for mChatItem and opens its discussion unless
   * commentClicked is set.
   */
  @Override
  public void onDialogAction(String fragmentTag, String buttonTag) {
    if (!StringUtils.isBlank(buttonTag)) {
      if (buttonTag.equals("cancel")) {

      } else if (buttonTag.equals("ok")) {
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, mChatItem);
        AppUtils.sendEngagedevent(getActivity(), null, mChatItem);
        if (!commentClicked)
          openDiscussion(mChatItem, false);
      }
    }
  }

  /**
   * Non-guests earn the configured watch_video coins each time, and only when coin settings exist.
   * After that the card takes one of three paths: live commenting opens the discussion, non-VR
   * video opens the player, and VR sends analytics only.
   */
  private void playVideo(NewsFeedItem item) {
    hasVideoPlayed = false;

    if(!AppSession.getInstance().getMainUser().isGuest())
      if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);

    AppUtils.attachAmplitudeAnalyticsVideo(item);

    String videoUrl = item.getContent().getUrl();
    if (item.getContent().isLive_commentingEnable()) {
      openDiscussion(item, false);
    } else if (!item.getContent().isVREnabled()) {
      {
        if (!isVideoPlayerAlreadyOpen) {
          isVideoPlayerAlreadyOpen = true;
          // Schedules the reset of the open guard one second after launch, whether or not the
          // player has loaded by then.
          videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
          showProgressDialog(R.string.dialog_msg_wait);
          AppUtils.playVideo(item, getActivity(), this);
        }
      }
    } else {
      // The label is "V_" plus the content id, so id 42 gives "V_42".
      AppDelegate.getInstance().getGoogleAnalyticsProvider()
        .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
          GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
          "V_" + item.getContent().getId());
      AppUtils.sendEngagedevent(getActivity(), null, item);

      AppDelegate.getInstance().getObvomexClient();
      item.getContent().isEnable_live_streaming();
    }
  }

  /**
   * Sends the vote for the option already stored on the item. On success it copies the server's
   * percentages into the local options and marks the item unlocked. It then reports feed
   * completion before saving the choice and refreshing the card. The progress dialog stays open
   * across both requests.
   */
  private void requestPollsVote(final NewsFeedItem item) {
    final long pollOptionId = item.getContent().getChoosen_poll_option_id();
    getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
    RestContext.pollsVotyeAsync(pollOptionId, AppSession.getInstance().getMainUser().getId(),
      item, new OnResultListener<Response>() {
        @Override
        public void onResult(Response result) {
          // Drops the result if the fragment was torn down while the request was running.
          if (!isAlive())
            return;

          if (!result.isSuccess()) {
            dismissProgressDialog();
            getBaseActivity().showResponseError(result);
            return;
          }

          PollsOption votesResponse = (PollsOption) result;

          //Update votes count on polls options
          HashMap<Long, Integer> percentagehm = new HashMap<>();
          for (int i = 0; i < votesResponse.getOptions().size(); i++) {
            percentagehm.put(votesResponse.getOptions().get(i).get_id(), votesResponse.getOptions().get(i).getPercentage());
          }
          for (int i = 0; i < item.getContent().getOptions().size(); i++) {
            if (percentagehm.containsKey(item.getContent().getOptions()
              .get(i).get_id())) {
              item.getContent().getOptions().get(i).setPercentage(percentagehm.get(
                item.getContent().getOptions().get(i).get_id()));
            }
          }

          final MainUser user = AppSession.getInstance().getMainUser();
          // Records the item id as a string in the user's unlocked content.
          user.addUnlockedContent(String.valueOf(item.getId()));

          // The second request runs only after a successful vote. Its result supplies the user's
          // updated attempt count, which is saved back into the session.
          RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
              if (!result.isSuccess()) {
                dismissProgressDialog();
                showResponseError(result);
                return;
              }
              FeedCompletionResponse feedResponse = (FeedCompletionResponse) result;
              user.setUser_attempts(feedResponse.getUser_attempts());
              AppSession.getInstance().setMainUser(user);

              AppDelegate.getInstance()
                .getGoogleAnalyticsProvider()
                .sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL,
                  item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

              // Stores the chosen option per user and item, so the choice can be restored later.
              ObvomexPrefs.getAppPrefs(getActivity())
                .setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), pollOptionId);
              dismissProgressDialog();
              // Refreshes just this card using NewsFeedFragment's refresh type.
              refreshSingleFeedCard(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
            }
          });
        }
      });
  }

  /**
   * Returns true only for items whose unlock type is not one of the listed cases. Each listed case
   * shows a prompt and returns false: the Shopify subscription dialog when that setting is
   * enabled, otherwise a guest check followed by the matching unlock or VIP popup. A null item is
   * denied.
   */
  private boolean userHasAccess(NewsFeedItem item) {
    if (item == null)
      return false;

    // A guest opening an item restricted by age or gender gets only the guest check, and its
    // result is returned without reaching the switch.
    if (AppSession.getInstance().getMainUser().isGuest()) {
      if (item.isRestrictedByAgeOrGender())
        return getBaseActivity().checkGuestUserWithWarning();
    }

    // Cleared before the switch, so it is cleared on every path past the guest check.
    SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
    switch (item.getUnlockType()) {
      case 6:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()){
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            // Without SKU details the purchase popup cannot be built, so only the refetch flag is
            // set.
            if (item.getSku() == null) {
              fetchSkuDetailAgain();
            } else {
              ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(),
                      AccessControlBean.from(item));
            }
          }
        }
        return false;
      case 4:
      case 7:
      case 10:

        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()){
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            Bundle extras = new Bundle();
            extras.putParcelable("access_control_bean", AccessControlBean.from(item));
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .withExtras(extras)
                    .enableCloseButton(true)
                    .show();
          }
        }
        return false;
      case 2:
      case 8:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
          }
        }
        return false;
      case 1:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
          }
        }
        return false;
      case 3:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
          }
        }
        return false;
      case 11:
        if(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getEnabled()) {
          showShopifySubscriptionDialog();
        }
        else {
          if (getBaseActivity().checkGuestUserWithWarning()) {
            //Show vip membership pop up as per iap state
            ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
          }
        }
        return false;
    }

    return true;
  }

  private void fetchSkuDetailAgain() {
    isFetchingSkuDetailAgain = true;
  }

  /**
   * Builds a full-screen dialog with a transparent window background; the layout's root is tinted
   * with the primary colour.
   */
  public void showInAppPurchasePopup(final CustomSku sku) {
    final Dialog inAppPurchase_dialog = new Dialog(getBaseActivity());
    inAppPurchase_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    inAppPurchase_dialog.setContentView(R.layout.dialog_inapp_purchase);
    Window window = inAppPurchase_dialog.getWindow();
    window.setGravity(Gravity.CENTER);

    // Copying the current attributes first keeps the window's other settings and changes only the
    // width and height.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(window.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    inAppPurchase_dialog.show();

    TextView inappPopText = (TextView) inAppPurchase_dialog.findViewById(R.id.inapp_pop_up_text);
    LinearLayout rootLayout = (LinearLayout) inAppPurchase_dialog.findViewById(R.id.emoji_root_layout);
    rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    Button buyInappBtn = (Button) inAppPurchase_dialog.findViewById(R.id.button_buy_inapp);

    // Without a SKU the text keeps its layout default, because the price line needs a price.
    if (sku != null)
      inappPopText.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));

    // Both buttons only close the dialog.
    buyInappBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        inAppPurchase_dialog.dismiss();
      }
    });

    Button cancelInapp = (Button) inAppPurchase_dialog.findViewById(R.id.button_cancel_inapp);
    cancelInapp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        inAppPurchase_dialog.dismiss();
      }
    });
  }

  /**
   * Forwards to the fuller overload with 0 inserted as its second argument; the other values pass
   * through unchanged.
   */
  private void rewardCoins(double coins, String analyticsEvent, String analyticsEventValue, boolean orientation, boolean justWebView, int modeOfCoin) {
    rewardCoins(coins, 0, analyticsEvent, analyticsEventValue, orientation, justWebView, modeOfCoin);
  }

    /*
     * Drives a searchable featured feed list through a NewsFeedAdapter and keeps its inline audio
     * cards in step with a shared AudioPlayerInterface. It also grants coins for content views, with
     * daily and time-based limits, and builds the list header. Submitting a search clears the adapter,
     * stops feed audio and asks for fresh feed details. Player callbacks locate the playing item by
     * adapter position, change the flags on its content and then refresh the list on the UI thread.
     * currentPlayingSongIndex, songTotalDuration and audioPlayerInterface are shared by all the audio
     * callbacks, and getCurrentAAPPlayingSong has to register this fragment with the player before any
     * of those callbacks arrive.
     */

    /**
     * Skipped when there is no main user or the user is a guest. Products and articles are each
     * capped at 2 rewards per day, counted in SharedPref against the stored date. Without
     * payPerInteraction, a video (or a socialitem with a video subType) is rewarded only when the
     * time check against the last video reward passes. Any other source goes straight to the
     * server increment.
     */
    private void rewardCoins(double coinAmount, int contentId, String source, String subType, boolean payPerInteraction, boolean isAftyCard, int buID) {

        if (AppSession.getInstance().getMainUser() == null) return;
        if (AppSession.getInstance().getMainUser().isGuest()) return;

        String today = DateUtils.getTodayDate();
        boolean pass = false;

        if (source.toLowerCase().equals("product") || source.toLowerCase().equals("article")) {

            // The counters only mean anything for the stored date, so a missing or older date
            // sends the code to the reset branch.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && today.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                //if we have current date set as today
                //we check how many times we get reward

                if (source.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2
                        || source.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {

                    pass = false;
                } else {
                    pass = true;
                }
            } else {
                // if current date is null or current date is not null and current date  is not equal to to day date
                // so we reset all values
                pass = true;
                // After this reset the pass block below counts the current reward, so the first
                // product of a new day leaves productCount at 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(today);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // Example: the articles viewed today give counts 0→1 and then 1→2; on the third, the
            // check above sees count 2, pass stays false and the method returns before CoinManager
            // is called.
            if (pass) {

                if (source.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {

                    SharedPref.getInstance(getActivity()).setProductCount((SharedPref.getInstance(getActivity()).getProductCount() + 1));

                } else if (source.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount((SharedPref.getInstance(getActivity()).getArticleCount() + 1));
                }
            } else {
                return;
            }
        } else {
            // Pay-per-interaction rewards skip the video time gate completely.
            if (!payPerInteraction) {

                if (source.toLowerCase().equals("video")
                        || (source.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

                    if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                        return;
                    }
                    // The time is stored before the server call, so the wait between video rewards
                    // restarts even when that call fails.
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                }
            }
        }

        CoinManager.incrementUserBalanceAsync(coinAmount, contentId, isAftyCard, buID, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The result can arrive after the fragment has gone, so nothing touches the UI
                // unless it is still alive. Success needs no handling here.
                if (!isAlive())
                    return;
                if (!result.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });

    }


    /**
     * Handles a submitted search and returns true to mark it handled. For a search started outside
     * this screen, it first expands the search view, fills in the text and clears the pref flag so
     * this happens only once. It then empties the list, stops feed audio and drops the pagination
     * and page info, so the results start fresh, before sending the request.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        isSearched = true;
        if (ObvomexPrefs.getAppPrefs(getActivity()).isFromOutsideSearch()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
            ObvomexPrefs.getAppPrefs(getActivity()).removeKeyIsFromOutsideSearch();
        }
        searchView.clearFocus();
        if (adapter != null) {
            adapter.clear();

            killFeedAudioPlayer();
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        searchQuery = query;

        // The loader is shown only while the fragment is alive; the request is sent in either
        // case.
        if (isAlive())
            mLoaderView.setVisibility(View.VISIBLE);

        requestFeaturedFeedsDetails(query, false);
        return true;
    }

    /**
     * Only records the text; returning false leaves SearchView its default handling. No request is
     * made until submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        return false;
    }

    /**
     * Branches on the content action. For link and photo, a missing filter for the card type or a
     * filter that locks photos to content opens the content URL, inside the app unless
     * open_externally_on_android is set. Otherwise the image viewer opens. A video action opens
     * its URL.
     */
    private void playVideoSocial(NewsFeedItem newsFeedItem) {

        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());

        String openlink = newsFeedItem.getContent().getAction();
        if (openlink.equalsIgnoreCase("link")) {


            if (feedFilter == null || feedFilter.isLockPhotoToContent()) {

                if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                    // The link opens whether or not coin settings exist.
                    openLink(
                            getBaseActivity(),
                            newsFeedItem.getContent().getUrl(),
                            !newsFeedItem.getContent().isOpen_externally_on_android(),
                            true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card's own image; any other type shows the large
                // discussion image.
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (openlink.equalsIgnoreCase("video")) {

            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {


                    rewardCoins(
                            AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                            newsFeedItem.getType(),
                            newsFeedItem.getContent().getAction(), false, false, 6);

                }

                // The video opens whether or not coin settings exist; those settings only decide
                // the reward above.
                openLink(
                        getBaseActivity(),
                        newsFeedItem.getContent().getUrl(),
                        !newsFeedItem.getContent().isOpen_externally_on_android(),
                        true);
            }
        } else if (openlink.equalsIgnoreCase("photo")) {


            if (feedFilter == null || feedFilter.isLockPhotoToContent()) {

                if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                    openLink(getBaseActivity(), newsFeedItem.getContent().getUrl(),
                            !newsFeedItem.getContent().isOpen_externally_on_android(),
                            true);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ? newsFeedItem.getContent().getCard_image() : newsFeedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        }
    }

    /**
     * Records a SKU as purchased only when the purchased map already exists. A duplicate key keeps
     * the existing CustomSku entry.
     */
    private void addPurchasedProductInPurchasedList(String skus) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> hashMapPurchased = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMapPurchased.containsKey(skus)) {
                hashMapPurchased.put(skus, new CustomSku(skus));
            }
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Indexes the fetched SKUs by id so each feed item needs one map lookup; a later entry with
     * the same SKU replaces an earlier one. Only items that have a product id and are not
     * purchased get SKU details. Every adapter item is cast to NewsFeedItem.
     */
    private void updateNewsFeedItems(List<CustomSku> mList) {
        if (mList == null) {
            return;
        }
        final HashMap<String, CustomSku> skuHashMap = new HashMap<>();
        for (CustomSku customSku : mList) {
            skuHashMap.put(customSku.getSku(), customSku);
        }
        for (Response feedItem : adapter.getAllItems()) {
            NewsFeedItem newsFeedItem = (NewsFeedItem) feedItem;
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased()) {
                if (skuHashMap.containsKey(newsFeedItem.getProductId()))
                    newsFeedItem.setSku(skuHashMap.get(newsFeedItem.getProductId()));
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Dismissing the progress is handled the same way as a resume of the current song.
     */
    @Override
    public void onDissmissProgress() {
        onSongResume();

    }

    /**
     * The duration is divided by 100, so 185000 becomes 1850, the same scale seekPositionChange
     * uses. It is stored even when the index is invalid, so onSongChangeProgress can apply it
     * later.
     */
    @Override
    public void onPreparedAudio(Audio currentAudio, int duration) {

        songTotalDuration = duration / 100;
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }


    /**
     * Ignored unless the player is on the card screen type. Clears the old item's playing flag,
     * resets every item, finds the new item in the player's original playlist by position and
     * takes its adapter position. The item is marked as playing only if the player is actually
     * playing. Any exception during the lookup leaves no current song, with the index at -1.
     */
    @Override
    public void onPlayingNextSong(int position) {

        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (currentPlayingSongIndex != -1) {
            // A stale index past the end of the list stops the update, and the list is not
            // refreshed.
            if (currentPlayingSongIndex > adapter.getCount() - 1) {
                return;
            }
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
        }


        try {
            setAllSongPause((List<Response>) (List<?>) adapter.getAllItems());
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(position);
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(audioPlayerInterface.isPlaying());
            adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
            // The progress ring starts again from zero for the new track.
            if (roundProgress != null) {
                roundProgress.setProgress(0);
            }
        } catch (Exception e) {
            currentPlayingSong = null;
            currentPlayingSongIndex = -1;
        }


        // Adapter notifications must run on the main thread, so the refresh is posted with
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only when AAP is enabled and the player has started with a current audio. It replays
     * onPlayingNextSong for the current position to mark the playing card again.
     */
    public void refreshSong() {

        if (Constants.IS_AAP_ENABLED) {

            if (audioPlayerInterface == null) {
                return;
            }

            if (audioPlayerInterface.isStarted()) {
                if (audioPlayerInterface.getCurrentAudio() == null) {
                    return;
                }
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }

    }

    /**
     * True for negative indexes or any index at or past the item count. Example: with 5 items,
     * index 5 is invalid, and with an empty adapter every index is invalid.
     */
    private boolean isInvalidIndex() {
        return ((currentPlayingSongIndex > adapter.getCount() - 1) || (currentPlayingSongIndex < 0));
    }

    @Override
    public void onSongResume() {

        // Both this and onSongPause change only the playing flag of the current card; the
        // running-media state stays as it is.
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSongPause() {
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTimeChange(long timePlayed) {
        seekPositionChange(timePlayed);
    }

    /**
     * Scales the played time by 100, so 4200 becomes 42. If the item has no max time yet, it uses
     * the player's paused-song total duration on the same scale. Only that item's view is redrawn,
     * not the whole list.
     */
    private void seekPositionChange(long timePlayed) {
        if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
            return;
        }
        if (isInvalidIndex()) {
            return;
        }

        final NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);

        currentSongDuration = (timePlayed / 100);


        if (item.getContent().getProgressMaxTime() == 0) {
            item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);
        }
        item.getContent().setProgressTimeChanged(currentSongDuration);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChild(item);
            }
        });

    }

    /**
     * Runs only when the AAP setting exists and is enabled. It registers this fragment as a player
     * callback before looking for the current item, so the callbacks stay registered even if the
     * item is not in this list. Any failure, such as a missing current audio, is logged and clears
     * currentPlayingSong.
     */
    public void getCurrentAAPPlayingSong() {
        try {
            AapSetting aapSetting = AppUtils.getAapSetting();

            if (aapSetting == null) {
                return;
            }

            if (!aapSetting.is_aap_enable()) {
                return;
            }
            audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            currentPlayingSong = audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex()) {
                return;
            }
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);


            try {
                setAllSongPause((List<Response>) (List<?>) adapter.getAllItems());
                // On any other screen type the flags have just been cleared and the method returns
                // before notifying the adapter.
                if (audioPlayerInterface.currentScreentype != AudioPlayerFragment.screen_type.CARD) {
                    return;
                }

                if (audioPlayerInterface.isPlaying()) {
                    adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
                }
                adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
                // Brings the card's progress to the player's paused position.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());

            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            currentPlayingSong = null;

        }
    }

    /**
     * Clears the playing and running-media flags on every item so that at most one card shows as
     * active. Every element is cast to NewsFeedItem.
     */
    private void setAllSongPause(List<Response> arrayList) {
        for (int x = 0; x < arrayList.size(); x++) {
            NewsFeedItemContent newsFeedItemContent = ((NewsFeedItem) arrayList.get(x)).getContent();
            newsFeedItemContent.setPlaying(false);
            newsFeedItemContent.setRunningMediaState(false);
        }
    }

    /**
     * Applies the last prepared duration to the current card.
     */
    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex()) {
            return;
        }
        adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
    }

    /**
     * Inflates the list header and sets the CTA button width. The header background is shown only
     * while the activity's tab host has a visible tab layout. The CTA row is hidden, through
     * mLoaderView, when there is no feed, the feed disables CTA buttons, or the button list is
     * null or empty, so mLoaderView must already be set when this runs.
     */
    private View getHeaderView() {
        View header = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);

        newsFeedHeaderLayout = header.findViewById(R.id.frag_newsfeed_header_layout);

        news_feed_list_header_bg_view = header.findViewById(R.id.item_news_feed_headerView);
        if (AppUtils.isTablet(getContext())) {
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(270, getContext());
        } else {
            slidingCtaButtonWidth = AppUtils.convertDpToPixelTop(154, getContext());
        }

        if (this.featuredFeedActivity != null && this.featuredFeedActivity.getTabHostFragment() != null && this.featuredFeedActivity.getTabHostFragment().tabLayout != null
                && this.featuredFeedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE
        ) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);

        }

        imgHeroImage = (ImageView) header.findViewById(R.id.imgHeroImage);

        imgOverlayImage = (ImageView) header.findViewById(R.id.img_overlay);

        tvNoContentIfHeaderShown = (TextView) header.findViewById(R.id.tvNoContent_headerView);

        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));


        if (this.mFeaturedFeed == null || !this.mFeaturedFeed.isEnable_cta_buttons_on_app() || this.list == null || this.list.isEmpty()) {
            mLoaderView.findViewById(R.id.ll_cta).setVisibility(View.GONE);
        } else {
            inflateCTAButtonInHeader(header);
        }


        return header;
    }

    /*
     * Shows a horizontal carousel of call-to-action buttons in the feed header and sends each tapped
     * button to a screen or action chosen by its button type. inflateCTAButtonInHeader builds the
     * RecyclerView over the shared list and mFeaturedFeed, adds arrow buttons that scroll by
     * slidingCtaButtonWidth, and keeps the arrows' visibility in step with the scroll position. The
     * adapter's click callback calls performOperationWhenCtaClicked, which logs analytics and then
     * runs the branch for the button type. Some branches go through helpers: getCheckCourseStatus
     * checks the subscription on a background thread, launchFeedTopic restarts the host activity on
     * another feed, and showEmojiKeyBoardPopup shows a dialog. The code reads list, mLoaderView,
     * featuredFeedActivity, mBaseActivity and mActivity but never assigns them, so they must be set
     * before the header is built or a button is tapped.
     */

    /**
     * Requires list to be non-null, because its size is read both when the method runs and on
     * later scroll events. The layout manager and arrows are captured by the listeners created
     * here, so all of them share the same instances.
     */
    void inflateCTAButtonInHeader(View fragmentView) {
        includedRelativeLayout = fragmentView.findViewById(R.id.layout_recyclerview_container);
        // This listener is used to set a specific height of the CTA layout dynamically.
        // It removes itself after the first layout pass so it runs only once.
        includedRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run only on the first layout pass,
                // not after every later layout.
                includedRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View shimmerView = mLoaderView.findViewById(R.id.ll_cta);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) shimmerView.getLayoutParams();
                int viewItemHeight = includedRelativeLayout.getHeight();
                // The height is copied from the measured container, so this only works once layout
                // has run. Making the view INVISIBLE rather than GONE keeps the space reserved
                // while hiding the shimmer.
                p.height = viewItemHeight;
                shimmerView.setLayoutParams(p);
                shimmerView.setVisibility(View.INVISIBLE);

            }
        });
        // Create LayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.home_sliding_view);
        recyclerView.setLayoutManager(layoutManager);
        // Get the left and right arrow on RecyclerView.
        arrowLeft = (ImageView) fragmentView.findViewById(R.id.left_arrow);
        arrowRight = (ImageView) fragmentView.findViewById(R.id.right_arrow);
        final int padding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
        // Set the arrow size
        arrowLeft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowLeft.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowLeft.setPadding(padding, padding, padding, padding);
        arrowLeft.setImageResource(R.drawable.ic_left);
        arrowRight.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowRight.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowRight.setPadding(padding, padding, padding, padding);
        arrowRight.setImageResource(R.drawable.ic_right);
        // Increase touch area of arrows.
        AppUtils.increaseTouchArea(arrowLeft);
        AppUtils.increaseTouchArea(arrowRight);

        // Click listener for left arrow.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no children attached there is nothing to measure, so the tap is ignored.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // If the leftmost visible item is fully shown, scroll back one whole button.
                    // Otherwise align the partly hidden item to the left edge. Example: width 300
                    // and the first fully visible item's left at 120 give a scroll of -180, which
                    // moves that item to 300 and the previous one to 0..300.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == layoutManager.findFirstVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) -slidingCtaButtonWidth, 0);
                    } else {
                        View ctaItemView = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                        recyclerView.smoothScrollBy((int) (-slidingCtaButtonWidth + ctaItemView.getLeft()), 0);
                    }
                    // Runs right after the smooth scroll starts; the scroll listener calls it
                    // again when the scroll state changes.
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }
            }
        });

        // Click listener for right arrow.
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Mirror of the left arrow. Example: screenWidth 1080, button width 300, last
                    // fully visible item ending at 900 give free space 180 and a scroll of 120, so
                    // the partly hidden next item (900..1200) ends flush at 780..1080.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.findLastCompletelyVisibleItemPosition()) {
                        recyclerView.smoothScrollBy((int) slidingCtaButtonWidth, 0);
                    } else {
                        View ctaItemView = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                        int spaceAvailableAtRight = screenWidth - ctaItemView.getRight();
                        recyclerView.smoothScrollBy((int) (slidingCtaButtonWidth - spaceAvailableAtRight), 0);
                    }
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
                }

            }
        });

        includedRelativeLayout.setVisibility(View.VISIBLE);
        // The adapter shares the same list instance that the scroll listener and the item-count
        // check below read, so they stay in step with what is shown.
        HomeSlidingViewAdapter mAdapter = new HomeSlidingViewAdapter(getActivity(), list, true,mFeaturedFeed);
        mAdapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
            @Override
            public void onctaClicked(CTAButtonBean ctaButtonBean) {
                performOperationWhenCtaClicked(ctaButtonBean);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The carousel starts at position 0, so there is nothing to scroll back to.
        arrowLeft.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The left arrow is hidden only while item 0 is fully visible. The AppUtils call
                // afterwards may still adjust both arrows.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    arrowLeft.setVisibility(View.GONE);

                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }
                // For an empty list this compares against -1, which is also what the layout
                // manager returns when no item is fully visible, so the right arrow is hidden.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == list.size() - 1) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, layoutManager);
            }
        });
        arrowLeft.setVisibility(View.GONE);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Integer count of 154-dp slots that fit across the display. Example: if dpToPx returns
        // 400 and the width is 1080 pixels, the count is 2, so a list of 2 or fewer buttons never
        // shows the right arrow.
        int screenWidth = metrics.widthPixels / AppUtils.dpToPx(getContext(), 154);
        if (screenWidth >= list.size())
            arrowRight.setVisibility(View.GONE);
    }

    /**
     * A null button or an empty type returns before analytics, so only typed buttons are counted.
     * A type that matches no case is logged and then does nothing.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean ctaButtonBean) {

        if (ctaButtonBean==null || TextUtils.isEmpty(ctaButtonBean.getButton_type())) {
            return;
        }
        com.obvomex.ObvoMex.utils.TammAnalyticsManager.callCtaInteractionAnalytics(ctaButtonBean.getId());

        switch (ctaButtonBean.getButton_type()) {

            case "rl":
                // Guests may not open buttons flagged as restricted by age or gender; they get the
                // warning and the branch stops. The same gate repeats in most of the cases below.
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                mBaseActivity.showLocationDialog();
                break;
            case "ek":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }

                showEmojiKeyBoardPopup();
                break;
            case "ct":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }

                // Only runs when the tab bar is enabled. When no tab matches the button's content
                // type, the tap has no effect.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String cardType = ctaButtonBean.getContent_type();

                    Tab tab = featuredFeedActivity.getTabOfSelectedCardType(cardType);
                    if(tab != null) {
                        if(featuredFeedActivity != null) {
                            featuredFeedActivity.moveToSelectedPosition(cardType);
                            featuredFeedActivity.onTabSelected(tab);
                        }
                    }
                }
                break;
            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                Bundle extras = null;
                // mailto: links go straight to the mail client and skip the header and browser
                // handling below.
                if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                    break;
                }
                // Custom header settings are passed as extras; when the flag is off, extras stays
                // null.
                if (ctaButtonBean.isCustom_header()) {
                    extras = new Bundle();
                    extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                    extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    extras.putString("user_header_key", ctaButtonBean.getCustom_header_setting().getHeader_user_filed());
                }
                // Asks for an external browser only when use_external_browser is set, because the
                // third argument is its negation.
                AppUtils.openUrl(getActivity(), ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
                break;
            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                // Builds a styled page from the button's title and colors; the markdown content is
                // passed where other branches pass a URL.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", ctaButtonBean.getIc_title());
                bundle.putInt("extra_css_type",0);
                bundle.putString("extra_bg_color",ctaButtonBean.getIc_background_color());
                bundle.putString("extra_font_color",ctaButtonBean.getIc_text_color());

                AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, bundle);
                break;
            case "card":
                onCardClicked(ctaButtonBean.getCard());
                break;
            case "ft":
                // The view event is sent before the access check, so it fires even when access is
                // denied. launchFeedTopic sends its own event when the id differs.
                if (ctaButtonBean.getFeatured_feed() != null) {
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                }

                // The feed is handed to userHasAccess even when it is null; the launch below still
                // checks for null.
                if (!userHasAccess(ctaButtonBean.getFeatured_feed())) {
                    break;
                }

                if (ctaButtonBean.getFeatured_feed() != null) {
                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                }
                break;
            case "la":
                // Without the AAP feature flag, every button of this type shows the not-enabled
                // warning, and the guest gate is never reached.
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        break;
                    }
                    AppUtils.launchAAPTopic(ctaButtonBean.getAap_screen(), getActivity());
                } else {
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "sl":
                try {
                    // A feed item id of 0 opens the shows list; otherwise the attached card opens.
                    // This type and "ep" and "se" pass 1 to the list screen, while "ml" and "me"
                    // pass 2.
                    if (ctaButtonBean.getFeed_item_id()==0) {

                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);

                    } else {
                        if (ctaButtonBean.getCard() != null) {

                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ml":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);

                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());
                break;
            case "ep":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            // Logs the missing card and opens nothing.
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "se":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.SERIES_TYPE);
                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "me":
                try {
                    if (ctaButtonBean.getFeed_item_id()==0) {
                        ShowsListActivity.start(getActivity(), ShowsListActivity.MOVIES_TYPE);

                    } else {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not "+ctaButtonBean.getCard());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //subscription
            case "subs":
                AppUtils.showSubscription(getBaseActivity());
                break;
            case "ar":
                // This type gets only the analytics call made above the switch.
                break;

            case "us":

                try {
                    // The search screen opens only when the guest check returns true.
                    if (mBaseActivity.checkGuestUserWithWarning()) {
                        ApplicationPager.openSearchActivity(mBaseActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "forum":
                // A non-empty message board label opens the forum directly; otherwise the forum
                // opens only if checkIfEntireForumIsLocked returns true.
                if (AppSession.getInstance().getObvoMexClient().getMessage_board_label()!=null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
                    AppUtils.openForumScreen(mBaseActivity);
                } else {
                    if (AppUtils.checkIfEntireForumIsLocked(getActivity(),mBaseActivity))
                        AppUtils.openForumScreen1(mBaseActivity);
                }

                break;
            case "feed_all":

                AppUtils.openFeedScreen(mBaseActivity);
                break;

            case "spotify_single":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                // Nothing happens without a network connection. A single playlist is sent with
                // mode 0 as a one-item list; the multiple-playlist branch below uses mode 1.
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistId = new ArrayList<>();
                    if (!TextUtils.isEmpty(ctaButtonBean.getPlaylistId())) {
                        playlistId.add(ctaButtonBean.getPlaylistId());
                        SpotifyService.INSTANCE.authenticateSpotify(0, playlistId);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;

            case "spotify_multiple":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    break;
                }
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> playlistIds = new ArrayList<>();
                    if (ctaButtonBean.getSpotify_playlists() != null && ctaButtonBean.getSpotify_playlists().size() > 0) {
                        playlistIds.addAll(ctaButtonBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1, playlistIds);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            case "clp":
                    startActivity(new Intent(getActivity(), CoursesHomeActivity.class));
                break;

            case "cdp":
                // A null course id shows a toast instead of starting the status check.
                if(ctaButtonBean.getCourseId()!=null) {
                    getCheckCourseStatus(ctaButtonBean.getCourseId());

                }
                else {
                    Toast.makeText(getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
                }

                break;
            case "ptf":
                startActivity(new Intent(getActivity(), PortfolioExplorerActivity.class));
                break;
        }
    }

    // Checks the subscription state in the background, then opens the course or the membership screen.
    public void getCheckCourseStatus(final String courseId){

        showProgressDialog(R.string.dialog_msg_wait);

        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    // Subscription and merchant details are fetched only when none are cached and
                    // the LtFlag is false.
                    if(AppSession.getInstance().getSubDetails() == null && !AppSession.getInstance().getLtFlag()) {
                        fetchSubDetail();
                        fetchMerchantDetail();
                    }

                    // When the LtFlag is set and there are still no details, a free-subscription
                    // JSON is built with the current time passed as both arguments and then
                    // processed through the billing logic.
                    if(AppSession.getInstance().getSubDetails() == null && AppSession.getInstance().getLtFlag()){
                        // Converting through Date gives back the same millisecond value, so
                        // milliSecs is the current time as a decimal string.
                        long millis=System.currentTimeMillis();
                        java.util.Date date=new java.util.Date(millis);
                        String milliSecs = String.valueOf(date.getTime());

                        JSONObject jsonObject = Utills.getFreeSubDetailsJson(milliSecs,milliSecs);

                        new BillingLogicImpl(AppSession.getInstance().getOurIabClient(), AppSession.getInstance().getOurClient()).processSubscriptionDetails(null,getActivity(),jsonObject,null,true,getActivity(),getActivity());

                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // The choice rests on the details after the attempts above. If any step threw, the
                // details stay null and the membership screen opens.
                if(AppSession.getInstance().getSubDetails() != null) {
                    // The dialog is hidden through runOnUiThread because its views belong to the
                    // main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    Intent intent = new Intent(getActivity(), CourseDummyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("courseId",courseId);
                    intent.putExtra("bundleData",bundle);
                    startActivity(intent);
                }

                else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    callIapMembershipActivity("");
                }
            }
        };
        thread.start();
    }

    /** The user's current plan as the server holds it, kept in AppSession; none is kept without an active plan. */
    private void fetchSubDetail() {
        Response subInfo = RestContext.getSubscription();
        if (!(subInfo instanceof SubscriptionResponse) || !subInfo.isSuccess()
                || ((SubscriptionResponse) subInfo).getSubscriptions() == null) {
            return;
        }
        for (PackageSubscription subscription : ((SubscriptionResponse) subInfo).getSubscriptions()) {
            if (subscription.isIs_current_active()) {
                AppSession.getInstance().setSubDetails(subscription);
            }
        }
    }

    /** The merchant's details (the client settings, with its store merchant id), fresh from the CMS into AppSession. */
    private void fetchMerchantDetail() {
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if (token == null) {
            return;
        }
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setAcccessToken(token.getAccessToken());
        Response client = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexClient, builder.build());
        if (client instanceof ObvoMexClient && client.isSuccess()) {
            AppSession.getInstance().setObvoMexClient((ObvoMexClient) client);
        }
    }

    /** Without a plan: the membership (subscription) screen, opened on the main thread. */
    private void callIapMembershipActivity(String packageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showSubscription(getBaseActivity());
            }
        });
    }

    /**
     * Builds a full-screen dialog with a transparent background whose button leads to the system
     * input-method settings.
     */
    public void showEmojiKeyBoardPopup(){
        Dialog emojiDialog = new Dialog(mBaseActivity);
        emojiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window =  emojiDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // copyFrom keeps the window's current attributes, so only the width and height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiDialog.show();
        TextView popUpText = emojiDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout rootLayout = emojiDialog.findViewById(R.id.emoji_root_layout);
        // Sets the root height to half the display width, read from the system resources and not
        // from the activity.
        rootLayout.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels/2;
        popUpText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button = (Button) emojiDialog.findViewById(R.id.button_activate_emoji_keyboard);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the settings screen starts, so it is gone when
                // the user returns.
                emojiDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * A target equal to the current feed id is ignored. A feed id that AppSession does not know
     * shows a warning. Any other id reopens the host activity on the new feed.
     */
    private void launchFeedTopic(int f_id,String feedTopicName){
        if(f_id!=featuredFeedId) {
            AppUtils.sendFeedTopicViewEvent(feedTopicName);
            FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(f_id);
            if (featuredFeeds==null){
                showWarning(R.string.error_disable_from_cms);
                return;
            }
            // Reuses the host activity's own intent, so its other extras stay while the selected
            // feed id and name are replaced. The activity is finished before the intent is started
            // again.
            Intent intent = featuredFeedActivity.getIntent();
            intent.putExtra("selected_featured_feed_id", f_id);
            intent.putExtra("selected_featured_feed_name", feedTopicName);
            featuredFeedActivity.finish();
            startActivity(intent);
        }

    }

    /*
     * Routes taps on feed cards in a featured feed screen to the right destination: a video or article
     * viewer, web view, audio player, image viewer, challenge screen or another feed screen.
     * onCardClicked first gates each card through userHasAccess and AppUtils.isAvailableToUser, then
     * dispatches on the lowercased card type, falling back to openFeedActivity. rewardCoins grants
     * coins for reading and listening, capping article and product rewards per day with SharedPref
     * counters before calling CoinManager. Download callbacks update the item's percent and
     * downloading flag, then updateDownloadingStatus redraws the one visible list row showing that
     * item. userHasAccess and unlockCoinCard handle locked feeds through dialogs and return false
     * whenever the user must act first.
     */

    /**
     * Checks run in a fixed order: null card, access gate, availability, then type dispatch. Each
     * failing check ends the tap silently, apart from any dialog it showed itself. Types are
     * compared in lowercase, so "Video" and "VIDEO" take the same branch. getType() must be
     * non-null here, or toLowerCase throws.
     */
    private void onCardClicked(final NewsFeedItem item) {
        if (item == null) return;

        // userHasAccess may open an unlock or warning dialog and return false; navigation stops so
        // the card opens only after the user acts.
        if (!userHasAccess(item))
            return;

        if (!AppUtils.isAvailableToUser(getBaseActivity(), item))
            return;

        if (item.getType().toLowerCase().equals("video")) {
            playVideo(item);
        } else if (item.getType().toLowerCase().equals("article")) {
            // Articles with layout 1 open as a discussion, with false as the second argument. Any
            // other layout goes through openArticle, which chooses between URL, internal content
            // and the feed screen.
            if (item.getContent().getLayout() == 1) {
                openDiscussion(item, false);
            } else {

                openArticle(item);
            }
        } else if (item.getType().toLowerCase().equals("comic")) {
            // A URL takes precedence over internal content. Both paths grant read-article coins,
            // but only when the client has a coin_earned config. openLink receives the inverse of
            // the card's open-externally flag as its third argument.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {

                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                }
                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {


                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
                }
                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "comic", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("socialitem")) {
            // Social items open exactly like comics but never earn coins.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "socialitem", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("product")) {
            // Products record a buy analytics event before opening, and earn no coins here.
            if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);

                openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
            } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(item);

                ApplicationPager.openWebView(mBaseActivity, item.getContent().getInternalContent(), "product", item.getContent().getIc_title());
            } else {
                openFeedActivity(item);
            }
        } else if (item.getType().toLowerCase().equals("audiotrack")) {
            // A track with a store URL opens that link and earns listen-to-song coins. Without
            // one, the in-app player is used only when IS_AAP_ENABLED; otherwise the card falls
            // back to the feed screen.
            String url = item.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(url)) {
                if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), item.getType(), "");
                }
                openLink(mBaseActivity, url, !item.getContent().isOpen_externally_on_android(), true);
            } else {
                if (Constants.IS_AAP_ENABLED) {
                    // Albums and playlists need a live activity, so when getActivity() is null the
                    // tap does nothing. Single tracks go to the advanced player with the card's
                    // bundle.
                    if (item.isAudioAlbum()) {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());

                    } else if(item.isAudioPlaylist()){
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    }
                    else
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                } else {
                    openFeedActivity(item);
                }
            }
        } else if (item.getType().toLowerCase().equals("photo") && item.getContent().getChild_card_type() != 1) {
            final FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
            // VR photos are ignored here, so tapping one opens nothing.
            if (item.getContent().isVr_photo()) {
              return;
            } else if (feedFilter == null || feedFilter.isLockPhotoToContent()) {
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                    openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                }
            } else {
                Intent i = new Intent(getActivity(), ImageViewActivity.class);
                i.setData(Uri.parse(item.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(i);
            }
        }
        // Referral challenges are handled here only with the tab bar, other challenges only without it
        else if (item.getType().toLowerCase().equals("clientchallenge") && ((item.getContent().getChild_card_type() == 1) == Constants.IS_TAB_BAR_ENABLED))
        {
            // Guests get the warning and the challenge does not open. Trace of the condition
            // above: with the tab bar on, a referral card gives true == true and enters; a plain
            // challenge gives false == true and falls through to openFeedActivity.
            if (!mBaseActivity.checkGuestUserWithWarning())
                return;

            // Referral card
            if (item.getContent().getChild_card_type() == 1) {

                // The whole card goes to the referral screen as JSON under "referral_feed_item".
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                startActivity(intent);
            } else {
                // The card's own alert text is used when non-empty; otherwise the default "already
                // completed" string is used.
                String alreadyCompleted = item.getContent().getAlert_description() != null && item.getContent().getAlert_description().length() > 0 ? item.getContent().getAlert_description() : getString(R.string.message_challenge_already_completed);

                    // A challenge whose id is in the user's unlocked content is blocked with that
                    // warning, unless the card carries an instant reward; then the detail screen
                    // still opens.
                    if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId()))
                    && item.getContent().getInstantReward()==null) {


                    mBaseActivity.showWarningDialog(alreadyCompleted);

                    return;
                }
                Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                // The card is passed as a JSON string, matching the referral path's approach.
                intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                startActivity(intent);
            }
        } else if (item.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED)
        {
            // Featured-feed cards open their topic by theme id and name only with the tab bar.
            // Without it, they reach the final else, where openFeedActivity returns at once, so
            // nothing opens.
            launchFeedTopic(item.getThemeInfo().getId(), item.getThemeInfo().getName());
        } else {
            // Every unmatched type, and every branch condition above that failed, ends here.
            openFeedActivity(item);
        }
    }

    /**
     * Same URL-then-internal-content order as comics, with read-article coins on both. Internal
     * content is shown through openWebViewWithCard with the whole card bundled under
     * "newsfeeditem" rather than as a raw string. With neither available, the card goes to the
     * feed screen.
     */
    private void openArticle(NewsFeedItem item) {

        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
            if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            openLink(mBaseActivity, item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
            if(AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "");
            }
            Bundle b = new Bundle();
            b.putBundle("newsfeeditem", item.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), b);
        } else {
            openFeedActivity(item);
        }
    }

    /**
     * Products and articles are capped at two rewards each per calendar day. Video rewards, and
     * social items whose post_type is video, are spaced by AppUtils.isTimeIsGreatorThanThreeMinute
     * against the last stored video reward time. Other types such as audio tracks and comics have
     * no limit. Example: a third article on the same day finds articleCount 2 and returns before
     * any server call.
     */
    private void rewardCoins(final double coins, final String type, final String post_type) {
        String currentDate = DateUtils.getTodayDate();
        if (!type.toLowerCase().equals("product") && !type.toLowerCase().equals("article")) {
            // && binds tighter than ||, so this reads as video, or a social item whose post_type
            // is video.
            if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && post_type.equalsIgnoreCase("video")) {
                // The timestamp is saved only when the reward goes ahead, so a refused attempt
                // does not restart the wait.
                if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward()))
                    return;
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            }

        } else {
            // A null stored date, as before the first reward ever, counts as a new day and takes
            // the reset branch.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                    return;
                } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                    return;
                }
            } else {
                // On a new day the date is stored and both counters zeroed before the increment
                // below, so the first reward of the day leaves the count at 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }

            // After the early returns and the reset, the count here is always below 2 for products
            // and articles, so the matching counter always goes up by one.
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }

        }

        // Engagement event type sent along with the coin reward
        int eventType = -1;
        // Types not listed, such as comic, keep -1 and are sent with that value.
        if (type.toLowerCase().equals("product")) {
            eventType = 9;
        } else if (type.toLowerCase().equals("article")) {
            eventType = 7;
        } else if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && post_type.equalsIgnoreCase("video")) {
            eventType = 6;
        } else if (type.toLowerCase().equals("audiotrack")) {
            eventType = 8;
        }

        // The balance change is requested asynchronously with false as the second argument. The
        // callback reports only failures; success needs no UI change here.
        CoinManager.incrementUserBalanceAsync(coins, false, eventType,new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {

            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response response) {
                // The response can arrive after the fragment is gone; without this guard,
                // getString and the error message would run on a detached fragment.
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });
    }


    /**
     * Without the tab bar nothing opens from here, which silences every fallback in onCardClicked
     * and openArticle. A card from this screen's own topic switches tabs in place. A card from
     * another featured topic opens that topic's screen, and anything else opens the generic feed
     * screen.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if(!Constants.IS_TAB_BAR_ENABLED)
            return;

        // The card is wrapped in a one-card response and fed back through onNewsFeedResponse with
        // null extras, after the host moves to the tab for the card's type.
        if (featuredFeedActivity != null && item.isOfSameFeedTopic(featuredFeedId)) {
            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
            ArrayList<NewsFeedItem> feeds = new ArrayList<>();
            feeds.add(item);
            newsFeedResponse.setCards(feeds);
            featuredFeedActivity.moveToSelectedPosition(item.getType());
            onNewsFeedResponse(newsFeedResponse,null,null);
        } else if(AppUtils.shouldOpenInFeedtopicScreen(item)){
            // If no featured feed matches the card's theme id, nothing opens. A match is gated
            // through userHasAccess with the feed's own unlock settings.
            FeaturedFeeds  feaure = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
            if(feaure !=null) {

                if (!userHasAccess(feaure))
                    return;
                final Intent intent;
                intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", feaure.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feaure.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }else {
            // The generic feed screen receives only the tab name and the card bundle, without
            // topic or logo extras.
            final Intent intent;
            intent = new Intent(mBaseActivity, FeedActivity.class);
            intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
            intent.putExtra("CARD_DATA", item.toBundle());
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }


    }

    /**
     * The card returns to its not-downloaded state: no file, audio token 0 and not downloading.
     * Its visible row is then redrawn.
     */
    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem newsFeedItem) {
        newsFeedItem.isExistingFile = false;
        newsFeedItem.audioToken = 0;
        newsFeedItem.setIsDownloading(false);
        updateDownloadingStatus(newsFeedItem);
    }


    /**
     * Re-applies the item's current download state to its visible row.
     */
    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        updateDownloadingStatus(item);
    }

    /**
     * Runs on the UI thread because it touches views. Rows are matched by id, and the state is
     * copied into the adapter's own item, which may be a different object from the callback's.
     * Only the matching row is rebound by calling getView with its existing child view. The child
     * index is the position minus the first visible position: first visible 10 and a match at 12
     * gives child 2. Items scrolled off screen are not updated.
     */
    private void updateDownloadingStatus(final NewsFeedItem item) {
        if (item == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    try {
                        NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                        if (newsFeedItem != null && item.getId().equals(newsFeedItem.getId())) {
                            int wantedPosition = i;
                            View wantedView = listView.getChildAt(wantedPosition - firstVisiblePosition);
                            ProgressBar progress_download = (ProgressBar) wantedView.findViewById(R.id.progress_download);
                            // A row already showing a visible bar at 100 ends the whole scan
                            // without changes, so later updates for that item are ignored while it
                            // stays in view.
                            if (progress_download.getProgress() == 100 && progress_download.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            // A downloading item carries its percent across; otherwise the row's
                            // percent resets to 0.
                            if (item.isDownloading()) {
                                newsFeedItem.setIsDownloading(true);
                                newsFeedItem.setPercent(item.getPercent());
                            } else {
                                newsFeedItem.setIsDownloading(false);
                                newsFeedItem.setPercent(0);
                            }
                            listView.getAdapter().getView(wantedPosition, wantedView, listView);
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure on one row, such as a cast error or missing view, is logged
                        // and the scan moves on to the next position.
                        AndroidLogger.logException(ex.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void onDownloadProcess(long id, NewsFeedItem newsFeedItem, int percent, long size) {
        // The base class handles the event first; the item is then marked as downloading at the
        // reported percent and its row redrawn.
        super.onDownloadProcess(id, newsFeedItem, percent, size);
        newsFeedItem.setPercent(percent);
        newsFeedItem.setIsDownloading(true);
        updateDownloadingStatus(newsFeedItem);
    }

    @Override
    public void onDownloadFinished(long audioToken, NewsFeedItem newsFeedItem) {
        super.onDownloadFinished(audioToken, newsFeedItem);
        // A finished download keeps the downloading flag true at 100 percent, so the row takes the
        // downloading path with a full bar, which the early return in updateDownloadingStatus then
        // checks.
        newsFeedItem.setPercent(100);
        newsFeedItem.setIsDownloading(true);

        updateDownloadingStatus(newsFeedItem);
    }

    @Override
    public void onDownloadingError(NewsFeedItem newsFeedItem) {
        // A null item is ignored; otherwise the percent resets to 0 and the item leaves the
        // downloading state before the row is redrawn.
        if (newsFeedItem == null)
            return;
        newsFeedItem.setPercent(0);

        newsFeedItem.setIsDownloading(false);

        updateDownloadingStatus(newsFeedItem);
    }

    /**
     * Returns true only for cards whose unlock type is not 1, 2, 3, 4 or 8. Every locked branch
     * first requires a non-guest, shows some UI and returns false, so the caller never opens a
     * locked card directly. For a guest on an age- or gender-restricted feed, the guest check's
     * result is returned as is and the unlock type is never examined.
     */
    private boolean userHasAccess(FeaturedFeeds item) {
        // Guests are limited on age- or gender-restricted feeds
        if (AppSession.getInstance().getMainUser().isGuest()  && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // Unlock type 4 passes an access-control bean built from the feed to the dialog activity.
        // Types 2 and 8 show the same popup without extras. In both, the popup style follows the
        // user's VIP status.
        if (item.getUnlockType() == 4) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            Bundle extra = new Bundle();
            extra.putParcelable("access_control_bean", AccessControlBean.from(item));
            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .withExtras(extra)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();

            return false;
        } else if (item.getUnlockType() == 2 || item.getUnlockType() == 8) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;

            new DialogActivity.Builder(getActivity())
                    .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();

            return false;
        } else if (item.getUnlockType() == 1) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            // Even when the user confirms spending coins, this call has already returned false;
            // any unlock happens from the dialog's OK handler.
            unlockCoinCard(item);
            return false;
        } else if (item.getUnlockType() == 3) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return false;
            // Unlock type 3 hands the feed's access-control bean to the user-level unlock flow.
            ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
            return false;
        }
        return true;
    }

    private void unlockCoinCard(final FeaturedFeeds item) {
        // The client's coin name overrides the lowercased default label when it is set and not
        // blank.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();

        // Cost is compared strictly against the balance, so a cost equal to the balance counts as
        // affordable. Example: cost 50 with balance 30 shows the shortfall dialog, while cost 30
        // with balance 30 shows the spend confirmation.
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            // When purchases are off, a different message is used that takes the coin name twice.
            String messageCoinPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(messageCoinPurchase)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // OK opens the profile's coin purchase screen only when purchases are
                            // allowed; otherwise it just closes the dialog.
                            if (canPurchaseCoins) {
                                Intent intent_gotoProfile = new Intent(getActivity(), ProfileActivity.class);
                                intent_gotoProfile.setAction("show_purchase_coin");
                                startActivity(intent_gotoProfile);
                            }
                        }
                    });

            // Cancel is added only when purchases are allowed, so a user who cannot buy coins sees
            // only OK.
            if (canPurchaseCoins) {
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
            // Buttons are styled after show(), because AlertDialog.getButton returns them only
            // once the dialog is built; the null checks cover a button that was never added.
            Button btn_neutral_1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn_neutral_1 != null) {
                btn_neutral_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_neutral_1.setAllCaps(false);
            }

            Button btn_negative_1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn_negative_1 != null) {
                btn_negative_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_negative_1.setAllCaps(false);
            }
        } else {
            // The confirmation shows the cost in relative number format together with the coin
            // name.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only this OK path requests the unlock; Cancel just closes the dialog
                            // and leaves the card locked.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();
            Button btn_neutral_1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn_neutral_1 != null) {
                btn_neutral_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_neutral_1.setAllCaps(false);
            }

            Button btn_negative_1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn_negative_1 != null) {
                btn_negative_1.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                btn_negative_1.setAllCaps(false);
            }
        }

    }

    /*
     * Shows a featured feed as a list of cards and keeps the visible rows in step with inline audio
     * playback, unlocks, deals and playback of movies and series. Player events change flags on the
     * content of the card held in currentPlayingSong. The matching visible row is then rebound in
     * place through the adapter, without a full data-set refresh. Other actions start on a card, then
     * go through an access check, a coin debit, a deal lookup or an in-app purchase popup before
     * another activity opens. refreshList and tab changes stop audio first, so no stale playing card
     * is left.
     *
     * Acts as the listener for search, audio, billing, item clicks, downloads, dialogs, in-app unlocks
     * and comment groups. All its row updates scan only the list's visible positions, and they match
     * cards by id rather than by position.
     */

    /**
     * Redraws the play/pause icon and round progress of one card, only if that card is on screen.
     * If the card has scrolled off, nothing happens and the next normal bind shows its state.
     */
    private void refreshChild(NewsFeedItem mNewsFeedItem) {
        if (mNewsFeedItem == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;
            try {
                // The cast is inside the try, so a row that is not a NewsFeedItem throws. That row
                // is logged and skipped, and the scan goes on to the next position.
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem == null || !mNewsFeedItem.getId().equals(newsFeedItem.getId())) {
                    continue;
                }

                // The item is flagged before the rebind below, so redrawing the playback state
                // does not also ask the row to reload its images.
                newsFeedItem.setDoRefreshImages(false);
                // Child views are indexed from the first visible row. For example, with
                // firstVisiblePosition 10, the card at position 12 is child 2.
                View view = listView.getChildAt(i - firstVisiblePosition);

                // The icon and the progress are updated in separate try blocks, so a missing view
                // for one does not stop the other.
                try {
                    if (!mNewsFeedItem.getContent().isPlaying()) {
                        ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_play_icon);
                    } else {
                        ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_pause_icon);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                try {
                    // While media is running, the bar shows the stored max and the last time from
                    // onTimeChanged. When it is not running, the current position comes from the
                    // player's paused duration, and only if a player exists.
                    if (mNewsFeedItem.getContent().isRunningMediaState()) {
                        RoundProgress mProgressBarForSong = view.findViewById(R.id.blue_progress_bar);
                        mProgressBarForSong.setMax(mNewsFeedItem.getContent().getProgressMaxTime());
                        mProgressBarForSong.setProgress(mNewsFeedItem.getContent().getProgressTimeChanged());
                    } else if (audioPlayerInterface != null) {
                        //here pause and get song pause time
                        RoundProgress mProgressBarForSong = view.findViewById(R.id.blue_progress_bar);
                        mProgressBarForSong.setMax(mNewsFeedItem.getContent().getProgressMaxTime());
                        mProgressBarForSong.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                // Calling getView with the existing child view rebinds that one row in place. The
                // break stops at the first id match, so duplicate ids further down are not
                // touched.
                listView.getAdapter().getView(i, view, listView);
                break;
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Applies a state change to one card by id, then rebinds its row. LIVE_CHAT_COMPLETE sets
     * status false, DEAL_EXPIRED marks the deal expired, DEAL_SOLD_OUT marks it sold out, and
     * REFRESH_LIKE_COMMENT_COUNT reloads the counts. A null refreshType only rebinds the row.
     */
    private void refreshSingleFeedCard(String card_id, NewsFeedFragment.RefreshType refreshType) {
        if (card_id == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // the adapter's copy of the card is updated when the card is not among the visible rows
        boolean cardFound = false;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;
            try {
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem != null && card_id.equals(newsFeedItem.getId())) {
                    View view = listView.getChildAt(i - firstVisiblePosition);
                    applyRefreshType(newsFeedItem, refreshType);
                    cardFound = true;
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        if (!cardFound && adapter != null) {
            applyRefreshType(adapter.getItem(card_id), refreshType);
        }
    }

    private void applyRefreshType(NewsFeedItem newsFeedItem, NewsFeedFragment.RefreshType refreshType) {
        if (newsFeedItem == null || refreshType == null) {
            return;
        }
        if (refreshType == NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT) {
            updateLikeCommentCount(newsFeedItem);
        } else {
            refreshType.applyTo(newsFeedItem);
        }
    }

    /**
     * Rebinds the row of currentPlayingSong by asking the adapter to redraw its existing child
     * view. The row then shows whatever flags the player listener has just written into the card's
     * content.
     */
    private void refreshChild(updateType which) {
        if (currentPlayingSong == null) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            NewsFeedItem newsFeedItem = null;

            try {
                newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem != null && currentPlayingSong.getId().equals(newsFeedItem.getId())) {


                    View view = listView.getChildAt(i - firstVisiblePosition);
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }

            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Debits the card's coin cost in the background while a wait dialog is shown. The callback
     * returns early if the fragment is no longer alive, so no dialog or UI is touched after
     * teardown.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response object) {
                if (!FeaturedFeedFragment.this.isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (object.isSuccess()) {
                    // On success the id is added to the session user's unlocked content first, so
                    // local checks see the card as unlocked. Then an UnlockContent request is sent
                    // with the user id and card id as path ids, and no result listener is passed
                    // here.
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(item.get_id()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(),item.get_id());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent,  builder.build());
                } else {
                    showResponseError(object);
                }
            }
        });
    }

    /**
     * Steps run in order. The spinner is shown, the rows are cleared, and audio is stopped so no
     * playing card points at a removed row. The pagination is set to null, then the feed is
     * requested again for the current searchQuery. It does nothing until both the adapter and the
     * swipe layout exist.
     */
    public void refreshList() {
        if (null == adapter || null == mSwipeLayout) {
            return;
        }
        this.mSwipeLayout.setRefreshing(true);
        adapter.clear();
        killFeedAudioPlayer();
        adapter.setPagination(null);
        requestFeaturedFeedsDetails(searchQuery, false);
    }

    public void showSearchView(boolean showSearchView) {
        doShowView = showSearchView;
    }

    /**
     * Delegates to the one-argument playFeedAudio and continues only when that returns true.
     */
    private void playFeedAudio(final NewsFeedItem newsFeedItem, View view,
                               int position) {
        if (playFeedAudio(newsFeedItem)) {
            // When a different card, compared by id, was playing, its playing, buffering and
            // running flags are cleared. Its row is then redrawn, so two cards never show a pause
            // icon at once.
            if (currentPlayingSong != null
                    && !currentPlayingSong.getId().equals(
                    newsFeedItem.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }
            currentPlayingSong = newsFeedItem;
            currentPlayingSongIndex = position;
            // Calling this again for every new song installs a fresh wrapper listener, and that
            // wrapper always reads the updated currentPlayingSong.
            setFeedAudioPlayerListener(feedAudioPlayerListener);

        }
    }


    @Override
    public void setFeedAudioPlayerListener(final FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // The wrapper turns raw player events into changes to currentPlayingSong's content and row
        // redraws. Every callback checks for a null song, because playback may have been stopped
        // already.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int lenth) {
                // Preparation gives the track length, which becomes the progress maximum used by
                // refreshChild when it draws the round progress bar.
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(lenth);
                    currentPlayingSong.getContent().setPlaying(true);
                }
                dismissProgressBar();
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                if (isBuffering) {
                    // Buffering toggles only the card's isBuffering flag, through the helpers
                    // below, followed by a progress redraw.
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    // Completion clears running, buffering and playing, but keeps
                    // currentPlayingSong. The same card stays current until another song starts or
                    // the player is killed.
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }

            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong
                            .getContent().setProgressTimeChanged(time);
                    // Time updates are posted to the UI thread before the list views are touched,
                    // unlike the other callbacks, which redraw directly.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);

                        }
                    });
                }

            }

            @Override
            public void onError(String error) {
                // The error text from the player is not shown. The message resource is formatted
                // with the word "audio" instead.
                showAlert(
                        String.format(getString(R.string.msg_error_playing_audio),
                                "audio"), R.string.error,
                        null);
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent()
                            .setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent()
                            .setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    /**
     * Stops audio and clears the manual ad card provider on every tab switch.
     */
    public void onTabChanged() {
        killFeedAudioPlayer();

        {
            cardProvider.clear();
        }
        if (((FeaturedFeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A null SKU means the product could not be fetched, so an error is shown. Otherwise the
        // SKU is wrapped in an AccessControlBean with unlock type 6 and passed to the VIP purchase
        // popup.
        if (customSku == null){
            showErrorIAPFetch();
        }else {
            AccessControlBean access = new AccessControlBean();
            access.setUnlockType(6);
            access.setProductSku(customSku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), access);
        }
    }


    private void openProductScreen(NewsFeedItem itm) {
        // Categories are compared case-insensitively. "merchandise_item" opens the product variant
        // screen and "concert_ticket" opens the concert screen. Any other category, an empty one
        // or a null item does nothing.
        if (itm != null && !TextUtils.isEmpty(itm.getContent().getCategory()) && itm.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), itm);
        } else if (itm != null && !TextUtils.isEmpty(itm.getContent().getCategory()) && itm.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), itm);
        }
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();

        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Runs the access check before anything else, and returns silently when the user lacks access.
     * The card type is then lowercased, so "Movie" and "movie" take the same branch, and unknown
     * types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem pNewsFeedItem, final Fragment frag) {
        if (pNewsFeedItem != null) {

            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), pNewsFeedItem, null)) {
                return;
            }

            switch (pNewsFeedItem.getType().toLowerCase()) {
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, pNewsFeedItem, getBaseActivity(), frag, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, pNewsFeedItem, getBaseActivity(), frag, null);
                    break;
                case "series":
                    try {
                        // The client's series setting picks the path. When the season page is
                        // enabled, the shows list opens with 11 and the card. Otherwise the series
                        // plays directly with the card wrapped in a NewsFeedResponse, the "shows"
                        // type and the card's slug.
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", pNewsFeedItem.getContent().getId());
                            bundle.putString("series_title", pNewsFeedItem.getContent().getTitle());
                            bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), ShowsListActivity.SEASON_TYPE, pNewsFeedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse mNewsFeedResponse = new NewsFeedResponse();
                            mNewsFeedResponse.setCard(pNewsFeedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", pNewsFeedItem.getContent().getId(), 0,
                                    mNewsFeedResponse,
                                    getBaseActivity(), frag, "" + pNewsFeedItem.getSlug(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Episodes and season extras share one helper that starts the series player from
                // the feed card.
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(pNewsFeedItem,
                            getBaseActivity(), frag);
                    break;
                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(pNewsFeedItem,
                            getBaseActivity(), frag);
                    break;
            }
        }else Log.e(FeaturedFeedFragment.class.getSimpleName()," News Feed item is BLANK ="+pNewsFeedItem);
    }

    /**
     * Fetches the deal on a new background thread, because RestContext.GetDealDetail returns its
     * Response directly.
     */
    private void getDealDetail(final NewsFeedItem feed) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.GetDealDetail(feed.getContent().getId() + "");
                if (response != null && response.isSuccess()) {
                    DealDetailBean d = (DealDetailBean) response;
                    // A sold-out deal only shows its sold-out text. Otherwise the fetched detail
                    // is attached to the card, and the card is passed as JSON under
                    // "extra_quiz_feed_item" to DealsDetailActivity.
                    if (d.isIs_sold_out()) {
                        FeaturedFeedFragment.this.dismissProgressDialog();
                        FeaturedFeedFragment.this.showWarningDialog(d.getSold_out_text());
                    } else {
                        feed.setDealDetailBean(d);
                        Intent i = new Intent(getActivity(), DealsDetailActivity.class);
                        i.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feed));
                        FeaturedFeedFragment.this.dismissProgressDialog();
                        FeaturedFeedFragment.this.startActivity(i);
                    }

                } else {
                    dismissProgressDialog();
                    if (response != null) {

                        // A failed response with HTTP status 406 shows the card's deal-expired
                        // text. Any other status shows a generic failure message. A null response
                        // only dismisses the progress dialog.
                        if (response.getHttpStatusCode() != 406) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feed.getContent().getDeal_expired_text());
                        }
                    }
                }
            }
        });
        t.start();
    }



    /**
     * Acts only for a logged-in, verified user. The verify detail is cached on AppDelegate, so the
     * network is used only the first time. Button visibility updates after a successful fetch, or
     * at once from the cache.
     */
    private void requestVerifiedSelfPublishDetail() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            if (user.isVarifieduser()) {
                if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
                    RestContext.requestSelfPublishVerifiedUSerdDetail(user.getId(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response object) {
                            if (object != null && object.isSuccess()) {
                                AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) object);
                                setVisiblityOfSelfPublishButton();
                            }
                        }
                    });
                } else {
                    setVisiblityOfSelfPublishButton();
                }
            }
        }
    }



    public void hideFab() {
        // Moves the button down by its own height plus its bottom margin, so it ends up fully off
        // screen. For example, a 56 px height and a 16 px margin give a translation of 72 px.
        int fabBottomMargin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showFab() {
        // A translation of zero puts the button back at its layout position. Acceleration on
        // hiding and deceleration on showing make the motion ease out of, and back into, view.
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Names the kind of change passed to refreshChild by the player callbacks. Each value leads to
     * the same full rebind of the current song's row.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    /*
     * Decides whether a floating self-publish button appears on a feed screen and what happens when it
     * is tapped. setVisiblityOfSelfPublishButton checks the user's self-publish detail and the
     * client's button placement setting, may load a custom circular image, and wires the click to
     * animateFAB. animateFAB flips isFabOpen: opening first goes through PermissionHelper and then
     * showSelfPublishDialog, and dismissing that dialog calls animateFAB again, which takes the
     * closing branch. The remaining listener callbacks have empty bodies, and doHandleLockAudio
     * returns false.
     */

    protected void startRefreshing(boolean isForced) {


    }

    // Toggles the self-publish button; opening it first makes sure the needed permissions are granted.
    private void animateFAB() {
        // The icon is swapped back to the add drawable only for the DEFAULT option, so a custom
        // image button keeps its loaded bitmap.
        if (isFabOpen) {
            if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                fab.setImageResource(R.drawable.add);
            }
            isFabOpen = false;
        } else {
            final PermissionHelper permissionHelper;
            // This callback handles the outcome of the permission request made below; its granted
            // path repeats the already-granted branch so that both routes open the dialog the same
            // way.
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // A new callback is created on each opening attempt, so this flag limits the
                // explanation dialog to once per attempt rather than once per fragment.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissions) {
                    if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                        fab.setImageResource(R.drawable.minus);
                    }
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissions);
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permission) {
                    PermissionHelper.showAlertDialog(getActivity(),
                            getString(R.string.permission_text), getString(R.string.permission_desc_msg), permission);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissions) {
                    // Uses PermissionHelper.getPermissions() instead of the permissions passed in,
                    // so the dialog always covers the full set.
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                                getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

            });
            // When permissions are missing, the request is made and nothing else happens here;
            // isFabOpen stays false until onPermissionGranted runs.
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
            } else {
                if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                    fab.setImageResource(R.drawable.minus);
                }
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }

    private void showSelfPublishDialog() {
            // Users whose email is not verified are sent to the reminder screen instead of the
            // dialog, and the DEFAULT icon is put back to add.
            if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
                isFabOpen = false;
                if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                    fab.setImageResource(R.drawable.add);
                }
                startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            } else {
                SelfPublishTypeDialog dialog = new SelfPublishTypeDialog(getActivity());
                // By the time the user dismisses the dialog, the caller has set isFabOpen to true,
                // so animateFAB takes the closing branch and restores the icon.
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogFragment dialogFragment) {
                        animateFAB();
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
            }
    }

    private void setVisiblityOfSelfPublishButton() {
        // Returns early when the fragment has no activity or isAlive() is false, because the code
        // below needs the activity for Glide and for the context.
        if (getActivity() == null || !isAlive()) {
            return;
        }
            VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
            // When the detail is null or publishing is not allowed, the method returns without
            // touching the button, so its visibility stays whatever it already was.
            if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
                // The button is set up only when the placement setting is FEED or BOTH; any other
                // value leaves it untouched.
                if ((AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED ||
                        AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH)) {
                    // The custom image is used only when the option is CUSTOM_BUTTON and the link
                    // is non-empty; otherwise the button is just made visible with its existing
                    // image.
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                        // The 100 dp value is converted to pixels once and applied to both width
                        // and height, so the circular bitmap is shown in a square frame.
                        final int size = AppUtils.dpToPx(getContext(), 100);
                        // Padding is cleared so the circular image fills the 100 dp frame.
                        fab.setPadding(0, 0, 0, 0);
                        Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // In this branch the button is made visible only once the bitmap
                                // arrives; a null resource returns early and leaves the visibility
                                // unchanged.
                                if (resource == null) return;
                                fab.getLayoutParams().height = size;
                                fab.getLayoutParams().width = size;
                                fab.setImageBitmap(AppUtils.createCircleBitmap(resource));
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        fab.setVisibility(View.VISIBLE);
                    }

                    // The click listener is attached in both the custom image branch and the
                    // default branch, right away and without waiting for the image to load.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animateFAB();
                        }
                    });
                }
            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SaleTimerTask customRunnable = this.customRunnable;
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onError(String reason) {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem groupBean) {

    }

    @Override
    public void resetPlayerInfo(int currentAudioInPlay) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onSongProgressSetZero(View view) {

    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void onDownloadCompletion() {

    }
}
