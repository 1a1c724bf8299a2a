/*
 * Hosts the chat and comment screen for a discussion group, which may be attached to a news feed
 * item, a cover photo or a forum post. onCreate reads the fragment arguments to build the group
 * and the attached item. From those it decides the live-chat flag, the forum flag and the theme.
 * onActivityCreated then builds the message adapter from that state, so it depends on onCreate
 * having run first. A shared API listener reacts to like, block, delete and favorite results, and
 * onResume copies like and comment counts from LikeAndCommentTracker back onto the attached item.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.LinkedList;
import java.util.Queue;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * The API callbacks dereference this post's id for coin awards and favorite broadcasts, so it
     * must be set before those results arrive.
     */
    private Group forumPostCard;
    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Screen width in pixels, read once in onCreate from the default display's metrics.
     */
    private int width;
    /**
     * Waveform bitmap decoded once in onCreate from the drawable resource and kept for the
     * fragment's lifetime.
     */
    Bitmap icon;
    private boolean isMetaDataEnabled, doShowTimeStamp;

    DiscussionMessageAdapterNewLayout mAdapter;

    private UserDiscussionGroup mGroup;
    private DisplayImageOptions imageOptions;
    private LinearLayout layout_to_hide;
    private ViewHolder coverPhotoHolder;
    private Holder.DiscussionItemHolder discussionItemHolder;
    private BaseViewHolder newsFeedHolder;
    public CardLayout cardLayoutView;
    /**
     * Chosen in onCreate from the client's shape. SQUARE selects the rectangular avatar image
     * options, and any other value selects the round ones.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private RoundProgress roundProgress;
    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private Handler videoPlayHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the progress runnable posts its repeats here.
     */
    private Handler updateHandler = new Handler();
    /**
     * Holds messages whose sender is being blocked. A failed block result drops the head with
     * poll(), so entries must be queued in the same order the block requests are sent.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    /**
     * Posting any value to this triggers startListenGroupChat() through the observer registered in
     * onCreate.
     */
    private MutableLiveData<Object> connectSocketLiveData;
    private GalleryDetailTheme galleryDetailTheme;


    /**
     * Picked in onCreate from the IS_CARD_LAYOUT_NEW boolean resource: true gives NEW_CARD, false
     * gives OLD_CARD.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * setHasOptionsMenu(true) lets this fragment add items to the host activity's options menu.
     */
    public DiscussionChatFragmentwithNewLayout() {
        super();
        setHasOptionsMenu(true);
    }

    private Activity mActivity;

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

    /**
     * INSTANCE_ID makes these tags distinct per fragment, so one instance's API results are not
     * delivered to another instance's listener.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();

    /**
     * Set only in onCreate. It is true only for a news feed item whose content reports a created
     * live chat.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;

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

    /**
     * count is the reference value for the progress runnable, and delay is its repeat interval in
     * milliseconds.
     */
    int count;
    int delay = 1000;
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

}
