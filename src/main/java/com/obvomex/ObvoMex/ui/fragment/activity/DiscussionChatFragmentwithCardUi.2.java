/*
 * Runs the comment or chat screen for a discussion group, shown under a card for a news feed item,
 * a cover photo or a forum post. onCreate reads the fragment arguments and resolves the group, the
 * card object and the chat mode. onActivityCreated then builds the message adapter from that state
 * and picks the card's theme. mApiListaner reacts to like, block, delete and favorite results by
 * updating the card, broadcasting locally or closing the activity. onResume copies counts changed
 * elsewhere from LikeAndCommentTracker back onto the card, and runnable polls an outside
 * MediaPlayer to drive a round progress view.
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
import android.widget.LinearLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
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
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.LinkedList;
import java.util.Queue;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener , Popup.DefaultPopupClickListener {

    /**
     * Set in onCreate from the IS_CARD_LAYOUT_NEW boolean resource: NEW_CARD when it is true,
     * OLD_CARD otherwise.
     */
    public CardLayout cardLayoutView;

    public enum CardLayout {
        OLD_CARD, NEW_CARD
    }

    /**
     * Both request tags append INSTANCE_ID, so each fragment instance gets its own tag strings;
     * mApiListaner subscribes to them in init.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;

    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group"+INSTANCE_ID;
    /**
     * The favorite tags append hashCode() rather than INSTANCE_ID, so they too differ between
     * fragment objects.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group"+ hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group"+ hashCode();

    private UserDiscussionGroup mGroup;
    private Group forumPostCard; // Post as group

    public boolean IS_LIVE_CHAT_ENABLED = false;

    DiscussionMessageAdapter mAdapter;

    private MessagePopupMenuHelper mMessageMenuHelper;
    private DiscussionMenuHelper mMenuHelper;

    /**
     * FIFO of messages whose senders are being blocked; a failed BlockUserFromDiscussion result
     * polls the oldest entry off the head.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<DiscussionMessage>();
    private NewsFeedItem newsFeedItem;

    private Holder.DiscussionItemHolder discussionItemHolder;

    private CoverPhotoBean coverPhotoBean;

    private LinearLayout layout_to_hide;
    private ViewHolder coverPhotoHolder;
    private BaseViewHolder newsFeedHolder;
    private GalleryDetailTheme galleryDetailTheme;

    private DisplayImageOptions imageOptions;

    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private RoundProgress roundProgress;
    private Handler videoPlayHandler;

    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    private boolean isMetaDataEnabled;
    private boolean doShowTimeStamp;

    private MutableLiveData<Object> connectSocketLiveData;
    private Activity mActivity;
    private MediaPlayer mediaPlayerOutSide;
    /**
     * Display width in pixels, read once in onCreate from the default display's metrics.
     */
    private int width;
    /**
     * Compared with the player position in tenths of a second; polling stops once the two match.
     */
    int count;
    /**
     * Waveform bitmap decoded from resources in onCreate.
     */
    Bitmap icon;

    private Handler updateHandler = new Handler();
    /**
     * Milliseconds between progress polls.
     */
    int delay = 1000;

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


}
