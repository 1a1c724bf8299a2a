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

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener
{

    Bitmap icon;

    public static final String APPROVE_KEY = "kMessage#Approved$=Key";
    public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";

    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";

    public static final String MESSAGEID_SEPERATOR_LEFT = "<!<@aam<#<";
    public static final String MESSAGEID_SEPERATOR_RIGHT = ">!>@aam>#>";

    public static final String ACTION_GROUP_DELETE = "action_group_delete";
    public static final String ACTION_IGNORE = "action_ignore";
    View inflatedviewNewArticleLAyout = null;
    /**
     * Holds whether the current user belongs to mGroup. It is refreshed on the
     * USER_DISCUSSION_GROUPS broadcast, and while it is false, echoing back the user's own message
     * triggers a join request.
     */
    private boolean isInGroup = false;
    private UserDiscussionGroup mGroup;
    private MessagesLoader mMessageLoader;
    /**
     * May be null. The receiver appends incoming messages from other users to it only when it has
     * been set, so it grows alongside the adapter.
     */
    private List<DiscussionMessage> initialList;
    private String lastSyncMessageDate = null;
    private Group forumPostCard;
    private ImageView chron;
    private ImageView upvote;
    int count;
    private DiscussionMenuHelper mMenuHelper;
    public CardLayout cardLayoutView;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    private boolean isApproved = false;
    private String messageIdApproved = "";
    private boolean tempStatus = false;
    /**
     * Sort order sent with reply fetches when a message's text is tapped. It starts as
     * "chronological".
     */
    private String messageOrderType = "chronological";
    private boolean isPhotourl = false;
    DiscussionMessageAdapterNewLayout mAdapter;
    private View bottomSeperatorLine, footerBottomSeperatorLine;
    private RobotoMediumTextView tvSuggestedText;
    private RecyclerView rvRelatedVideos;
    private ViewHolder coverPhotoHolder;
    private CoverPhotoBean coverPhotoBean;
    private LinearLayout layout_to_hide;
    private ConstraintLayout clSuggestedText;
    int delay = 1000; // One second = 1000 milliseconds.
    private Activity mActivity;
    private BaseViewHolder newsFeedHolder;
    private AudioPlayerInterface audioPlayerInterface;
    private ImageView ivAudioPlayerState;
    private ProgressBar audioProgressBar, downloadProgressBar;
    private MediaPlayer mediaPlayerOutSide;
    private TextView tvAudioDuration;
    private NewsFeedItem newsFeedItem;
    private View upperSeperatorLine, footerUpperSeperatorLine;
    private boolean doShowTimeStamp;
    private GalleryDetailTheme galleryDetailTheme;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private boolean isMetaDataEnabled;
    private boolean isValidated;
    private boolean isVerified;
    public static NewsFeedThemeInfo themeAttr = null;
    private TextView viewPreviousComments,footerViewPreviousComments;
    /**
     * Object id of the exact message the user chose to reply to. It can differ from
     * rootMessageIdOfReply when that message is itself a reply.
     */
    private String replytoID;
    private LinearLayout llArticleContent;
    private RoundProgress roundProgress;
    private Handler videoPlayHandler;
    private long currentSongDuration;
    private boolean isVideoPlayerAlreadyOpen;
    private int lastPosition;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * runnables posted here run on that thread.
     */
    private Handler updateHandler = new Handler();
    public static boolean isreplyRefresh = false;
    private long songTotalDuration;
    private NewsFeedItem currentPlayingSong;
    private boolean isEditingComment;
    private DiscussionMessage editedDiscussionMessage;
    private Button btnDownload;
    private boolean chatEnabled;
    private MutableLiveData<Object> connectSocketLiveData;
    FrameLayout container;
    private Holder.DiscussionItemHolder discussionItemHolder;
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
    private int width;
    /**
     * A fresh random value for every fragment instance. It is appended to the request tags below
     * so two open instances never share a tag. The favorite tags use hashCode() for the same
     * purpose.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    private final String TAG_FAVORITE_GROUP = "discussionsfragment_fevorite_group" + hashCode();
    private final String TAG_UN_FAVORITE_GROUP = "discussionsfragment_unfevorite_group" + hashCode();
    boolean isFirstTimeScreenOpen = true;
    /**
     * Identifies this instance's billing requests by its identity hash code.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * Clears isVideoPlayerAlreadyOpen when run, which lets the video player be opened again after
     * a posted delay.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private boolean isFetchDataMethodCalled = false;
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * FIFO queue; a LinkedList gives constant-time add at the tail and poll from the head.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private boolean isHoloIcon = false;
    /**
     * The two card layouts that cardLayoutView can select.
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
                                    DiscussionMessage exist = (DiscussionMessage) mAdapter.getItem(i);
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
            else if("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION".equals(intent.getAction()))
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

}
