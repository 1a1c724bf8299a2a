/*
 * Shows the message thread attached to one parent item and keeps that parent's comment count in
 * step with what the user and the server do. The parent is a news feed item, a cover photo or a
 * forum post card. fetchData asks RestContext for the group's messages, and a MessagesLoader reads
 * them back from the local data context. onLoadFinished then sets the list's stacking, transcript
 * mode and scroll position from the sort order. Like, dislike, edit and delete change the
 * DiscussionMessage in place, store it locally, tell the server and refresh mAdapter. Count
 * changes reach LikeAndCommentTracker, the parent object, its header holder and the analytics
 * providers.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Listens for audio player callbacks, back presses, downloads, dialogs and default popup clicks,
 * so the hosting activity and popups send their events here.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Makes only the first qualifying load or count update scroll to the top. Later loads scroll
     * to lastPosition or to the size of the loaded data instead.
     */
    boolean isFirstTimeScreenOpen = true;
    /**
     * When true, chronological loads leave the list's stacking and transcript settings as they
     * are. Together with isVerified and chatEnabled it also makes a back press end the chat.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    DiscussionMessageAdapterNewLayout mAdapter;
    private UserDiscussionGroup mGroup;
    /**
     * Holds either "chronological" or "upvoting", the two values onLoadFinished compares against.
     * fetchData sends it to the server as the sort order.
     */
    private String messageOrderType = "chronological";
    private MessagePopupMenuHelper mMessageMenuHelper;
    /**
     * Holds the most recently loaded data. It is replaced, and pruned on deletion, only while
     * ispreviousCommentsTextClicked is false.
     */
    private List<DiscussionMessage> initialList;
    /**
     * Set by editDiscussionMessage and cleared by onEditClosed. onImageRemoved changes it only
     * while isEditingComment is also true.
     */
    private DiscussionMessage editedDiscussionMessage;
    private boolean isEditingComment;
    /**
     * Limits the progress dialog and the clearing of stored group messages to the first fetchData
     * call.
     */
    private boolean isFetchDataMethodCalled = false;
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * Scroll target used when an "upvoting" load is not the first one.
     */
    private int lastPosition;
    private boolean chatEnabled;
    private boolean isVerified;

    /**
     * Lets the loader ask for the current adapter size each time it loads, instead of fixing an
     * offset when the loader is created.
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
        String li = message.getPhotoUrl();

        if (li != null) {
            Intent listItemIntent = new Intent(getActivity(), ImageViewActivity.class);
            listItemIntent.setData(Uri.parse(li));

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

    private MessagesLoader mMessageLoader;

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
                                                message.setTranslatedText(task.getResult());
                                                message.setUntranslatedText(message.getActualText());
                                                message.setActualText(task.getResult());
                                                message.setIsTranslated(true);
                                                message.setTranslationModelDownloading(false);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("Language download", "Failed");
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

    /**
     * The parent context and its header view holders. The count methods act only on the first
     * non-null of newsFeedItem, coverPhotoBean and forumPostCard.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    private CoverPhotoBean coverPhotoBean;
    private Group forumPostCard;
    private ViewHolder coverPhotoHolder;
    private NewsFeedItem newsFeedItem;
    private BaseViewHolder newsFeedHolder;
}
