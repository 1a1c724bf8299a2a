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
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    private BaseViewHolder newsFeedHolder;
    public static final String ACTION_GROUP_DELETE = "action_group_delete";
    public static final String ACTION_IGNORE = "action_ignore";

    /**
     * A fresh random UUID per fragment instance, appended to request tags so two open instances
     * never share a tag; for example TAG_API becomes "discussionsfragment_requests_" followed by
     * this UUID.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    /**
     * Public and static, so it is shared across all instances and stays null until some code
     * assigns it.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    public  static boolean isreplyRefresh=false;
    private Handler videoPlayHandler;
    private long currentSongDuration;
    private long songTotalDuration;
    private MediaPlayer mediaPlayerOutSide;
    private NewsFeedItem currentPlayingSong;
    /**
     * Set together by the reply tap before onReplyClick runs: replytoID is always the tapped
     * message, while rootMessageIdOfReply is the thread root, which differs when the tapped
     * message is itself a reply.
     */
    private String replytoID,rootMessageIdOfReply;
    private Holder.DiscussionItemHolder discussionItemHolder;
    int delay =1000;

    public static final String APPROVE_KEY = "kMessage#Approved$=Key";
    public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";
    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";

    private CoverPhotoBean coverPhotoBean;
    private ViewHolder coverPhotoHolder;
    private GalleryDetailTheme galleryDetailTheme;
    private Group forumPostCard;
    public enum CardLayout {OLD_CARD, NEW_CARD};

    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * Unlike the tags above, the favorite and unfavorite tags use this instance's hashCode() as
     * their suffix rather than INSTANCE_ID.
     */
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();

    /**
     * Recomputed from the data context on the USER_DISCUSSION_GROUPS broadcast; while false,
     * confirming the user's own posted message triggers RestContext.addUserGroup for this group.
     */
    private boolean isInGroup = false;
    private String lastSyncMessageDate = null;

    public boolean IS_LIVE_CHAT_ENABLED = false;


    private LinearLayout listHeaderLayout,listFooterLayout;
    private View upperSeperatorLine,bottomSeperatorLine,footerUpperSeperatorLine,footerBottomSeperatorLine;
    private LinearLayout layout_to_hide;
    private Activity mActivity;

    /**
     * Receives a new empty Object each time the network-change broadcast finds the app online; the
     * value carries no data, and the fresh setValue only serves to notify observers.
     */
    private MutableLiveData<Object> connectSocketLiveData;

    private boolean isMetaDataEnabled;
    private ImageView ivAudioPlayerState;
    private TextView tvAudioDuration;
    private ProgressBar audioProgressBar;


    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private   TextView footerViewPreviousComments;
    private boolean isApproved=false;
    private String messageIdApproved="";
    private boolean tempStatus=false;


    /**
     * Order type sent with every reply-thread fetch made from a message_text tap.
     */
    private String messageOrderType = "chronological";
    private AudioPlayerInterface audioPlayerInterface;
    private NewsFeedItem newsFeedItem;
    private Button btnDownload;
    private ProgressBar downloadProgressBar;

    private TextView noItemTextView;
    private UserDiscussionGroup mGroup;
    private boolean chatEnabled;
    private RoundProgress roundProgress;
    public CardLayout cardLayoutView;
    private DiscussionMenuHelper mMenuHelper;

    private boolean isVideoPlayerAlreadyOpen ;

    /**
     * When run, clears isVideoPlayerAlreadyOpen; it touches nothing else.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private MessagesLoader mMessageLoader;

    private boolean isFetchDataMethodCalled = false;
    private boolean ispreviousCommentsTextClicked;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private boolean isValidated;
    private boolean isVerified;

    private MessagePopupMenuHelper mMessageMenuHelper;
    private DiscussionMessage editedDiscussionMessage;

    private boolean isEditingComment;
    /**
     * When non-null, messages from other users that arrive by broadcast are appended here as well
     * as to the adapter.
     */
    private List<DiscussionMessage> initialList;
    /**
     * FIFO queue backed by a LinkedList, so removals come out in insertion order.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private boolean isHoloIcon = false;

    int count;
    Bitmap icon;
    private DisplayImageOptions imageOptions;
    private ImageView chron;
    private ImageView upvote;
    private boolean doShowTimeStamp;
    private int lastPosition;
    private TextView viewPreviousComments;
    private int width;
    DiscussionMessageAdapter mAdapter;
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
                                        DiscussionMessage item = (DiscussionMessage) mAdapter.getItem(i);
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
            }  else if ("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION".equals(intent.getAction())) {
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
}
