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
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Chat screen over DiscussionMessage items that also receives audio player callbacks and dialog,
 * popup and back button events.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    DiscussionMessageAdapterNewLayout mAdapter;
    /**
     * Sort mode reported by getMessageOrderType; it starts as chronological and nothing shown here
     * changes it.
     */
    private String messageOrderType = "chronological";
    /**
     * Only one of forumPostCard, newsFeedItem and coverPhotoBean needs to be set; when several are
     * set, newsFeedItem is checked first in the counter and icon logic.
     */
    private Group forumPostCard;
    private NewsFeedItem newsFeedItem;
    private GalleryDetailTheme galleryDetailTheme;
    private CoverPhotoBean coverPhotoBean;
    private ViewHolder coverPhotoHolder;
    private RoundProgress roundProgress;
    private ImageView ivAudioPlayerState;
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * Song the player reports as current; audio callbacks act only when its id equals
     * newsFeedItem's id.
     */
    private NewsFeedItem currentPlayingSong;
    /**
     * Stored in player units divided by 100, the same scale used for the progress bar.
     */
    private long songTotalDuration;
    private BaseViewHolder newsFeedHolder;
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * May still be null when counters change, so hideOrShowActionIcon returns early until both
     * views exist.
     */
    private ImageView chron;
    private ImageView upvote;
    /**
     * Written by seekPositionChange on the caller's thread and read inside the Runnable it posts
     * to the UI thread.
     */
    private long currentSongDuration;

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
     * Must be non-null before any removal method runs, because they iterate over it directly.
     */
    private List<DiscussionMessage> initialList;
    /**
     * FIFO of messages whose authors are being removed; offered when the dialog is confirmed and
     * polled once per removeBlockedUserMessage call.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<DiscussionMessage>();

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
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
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
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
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

}
