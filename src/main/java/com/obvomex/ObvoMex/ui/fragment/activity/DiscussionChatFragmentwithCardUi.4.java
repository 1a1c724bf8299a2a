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
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.loader.content.Loader;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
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
import java.util.List;
import java.util.Objects;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,IDialogListener, Popup.DefaultPopupClickListener{

    /**
     * Header holder for a feed item card, redrawn by updateLikeAndCommentsforFeeds whenever the
     * comment count changes.
     */
    private BaseViewHolder newsFeedHolder;
    private Holder.DiscussionItemHolder discussionItemHolder;
    private ViewHolder coverPhotoHolder;
    /**
     * When true, onSendMessage prefixes outgoing text with an approval marker, and onLoadFinished
     * leaves list scrolling untouched for chronological order.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;
    DiscussionMessageAdapter mAdapter;
    /**
     * The group's object id keys every send, fetch, loader and local cache clear, so it must be
     * set before any of those run.
     */
    private UserDiscussionGroup mGroup;
    private MessagePopupMenuHelper mMessageMenuHelper;
    /**
     * Only one card model is expected to be set; the count methods check newsFeedItem, then
     * coverPhotoBean, then forumPostCard, and update only the first non-null one.
     */
    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;
    private Group forumPostCard;
    /**
     * Edit state: while isEditingComment is true, the next send rewrites this message instead of
     * creating a new one.
     */
    private DiscussionMessage editedDiscussionMessage;
    private boolean isEditingComment;
    /**
     * Sent together with rootMessageIdOfReply when a nested reply is posted.
     */
    private String replytoID;
    private TextView noItemTextView;
    /**
     * Scroll position restored after a load when the order is "upvoting".
     */
    private int lastPosition;
    private MessagesLoader mMessageLoader;
    /**
     * Snapshot of the loader's data, captured only while older comments have not been requested,
     * and passed to one overload of addLocalMessage.
     */
    private List<DiscussionMessage> initialList;
    private boolean isVerified;
    private boolean isValidated;
    /**
     * One-shot flag: the next approved message embeds messageIdApproved, and the flag is then
     * reset to false.
     */
    private boolean isApproved = false;
    private String messageIdApproved = "";
    /**
     * Either "chronological" or "upvoting" as compared in onLoadFinished; also sent to the server
     * as the order of group messages.
     */
    private String messageOrderType = "chronological";
    /**
     * Ensures the progress dialog and the local cache clear in fetchData happen only on the first
     * fetch.
     */
    private boolean isFetchDataMethodCalled = false;
    /**
     * Once true, initialList stops being refreshed and addLocalMessage is called without it.
     */
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * A non-blank value with nested comments enabled routes the send to the reply endpoint; it is
     * cleared after that send.
     */
    private String rootMessageIdOfReply;

    /**
     * str1 and str2 are passed unchanged to MessagesService. In live chat an unverified user's
     * text gets the unapproved marker, and a verified user's text gets the approved marker, plus
     * the pending approved id wrapped in fixed delimiters when isApproved is set. A null local
     * user gets no prefix.
     */
    @Override
    public void onSendMessage(String message, String str1, String str2, Bitmap bitmap) {
        if (IS_LIVE_CHAT_ENABLED){
            final User mainUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (mainUser != null && !mainUser.getIsVerified().equalsIgnoreCase("true")) {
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
                    editedDiscussionMessage.getText(), str1, str2, hasImage);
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
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply, mGroup.getObjectId(), replytoID, message, str1, str2, id);
                setRootMessageIdNull();
            } else {
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(), message, str1, str2, id);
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
                            });
                })
                .addOnFailureListener(
                        e -> Log.e("Language download", "Failed")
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

}
