/*
 * Shows a discussion thread under a single card, which is a news feed item, a cover photo or a
 * forum post, and keeps that card's audio controls and download progress in step with playback and
 * download events. Playback events from the inherited feed audio player and download callbacks
 * both only change flags on the current item and then call refershChild, which redraws the play
 * icon, spinner, duration, ring progress and download bar on the UI thread. The current item is
 * the shared state between these paths. Layout helpers choose where the "view previous comments"
 * link sits, based on the message order, and tint separators from whichever theme fits the card.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * The item whose content flags (playing, buffering, running, progress, max time) and download
     * percent drive the audio views; null means nothing has been played yet, and every redraw
     * returns early in that case.
     */
    private NewsFeedItem currentPlayingSong;

    /**
     * Tag for the delete-forum request, suffixed with INSTANCE_ID, under which that request is
     * sent to the API client.
     */
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private Group forumPostCard;

    /**
     * When true, the helpers that show or hide the "previous comments" labels return at once and
     * leave those views untouched.
     */
    public boolean IS_LIVE_CHAT_ENABLED = false;

    private TextView noItemTextView;
    private View upperSeperatorLine;
    private View bottomSeperatorLine;
    private TextView viewPreviousComments;
    /**
     * Compared against "upvoting" to put the link in the footer; any other value, including this
     * default, puts it in the header.
     */
    private String messageOrderType = "chronological";
    private TextView footerViewPreviousComments;
    private View footerUpperSeperatorLine;
    private View footerBottomSeperatorLine;
    private GalleryDetailTheme galleryDetailTheme;

    /**
     * These audio views may be null, so refershChild checks each one before use, except the
     * download bar, which is used directly when IS_AAP_ENABLED is set.
     */
    private ImageView ivAudioPlayerState;
    private ProgressBar audioProgressBar;
    private TextView tvAudioDuration;
    private RoundProgress roundProgress;
    private ProgressBar downloadProgressBar;

    /**
     * Shows a dialog with the client name as title and a single OK button that only dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // change color of buttons
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            okButton.setAllCaps(false);
        }
    }

    /**
     * Asks the user to confirm before ignoring the author of the message; only the positive button
     * calls requestIgnoreUser, and Cancel just dismisses the dialog.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {
        final GuestUser user = GuestUser.from(directMessage.getCreatedByUser());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, user.getDisplayName()));

        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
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

        // change color of buttons
        Button yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (yesButton != null) {
            yesButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            yesButton.setAllCaps(false);
        }

        Button noButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (noButton != null) {
            noButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            noButton.setAllCaps(false);
        }
    }

    /**
     * The inherited one-argument playFeedAudio reports whether playback of the item started; only
     * then is the current item switched and the listener installed.
     */
    private void playFeedAudio(NewsFeedItem item, View view) {

        if (playFeedAudio(item)) {

            // When another item was already current, its flags are cleared and the views are
            // redrawn before the switch, so the old item stops showing as playing or buffering.
            // Replaying the same id skips this reset.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(item.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refershChild();
            }

            currentPlayingSong = item;
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    /**
     * The argument is not forwarded: the parent always receives the anonymous listener below,
     * which turns player events into flag changes on currentPlayingSong and then redraws.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int max) {
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(max);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refershChild();
                }
            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // refershChild posts to the UI thread itself, so this wrapper adds a second
                    // hop but changes no result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refershChild();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Uses the three-argument showAlert with the error title, not the private
                // one-argument variant above.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                if (isBuffering) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refershChild();
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refershChild();
                }
            }
        });
    }

    /**
     * Redraws the audio views from the current item's flags. It does nothing when the fragment is
     * detached, because getActivity() is then null and there is no UI thread to post to.
     */
    private void refershChild() {
        if (this.getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentPlayingSong == null){
                    return;
                }

                if (!currentPlayingSong.getContent().isPlaying()) {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }
                } else {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                    }
                }

                // While buffering, the spinner takes the place of the play/pause icon; otherwise
                // the icon is shown and the spinner hidden.
                if (currentPlayingSong.getContent().isBufering()) {

                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setVisibility(View.GONE);
                    }
                    if (audioProgressBar != null) {
                        audioProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setVisibility(View.VISIBLE);
                    }

                    if (audioProgressBar != null) {
                        audioProgressBar.setVisibility(View.GONE);
                    }
                }

                // A known max time is divided by 1000 before formatting; for example, 185000
                // becomes 185. Before the player is prepared, the max is 0, so the content's own
                // duration is used as is.
                int timeMillis = (currentPlayingSong.getContent().getProgressMaxTime() > 0) ?
                        (int) (currentPlayingSong.getContent().getProgressMaxTime() / 1000)
                        : (currentPlayingSong.getContent().getDuration());
                String duration = AppUtils.getFormatedDuration
                        (timeMillis);

                if (tvAudioDuration != null) {

                    // A blank formatted duration hides the label instead of leaving it visible and
                    // empty.
                    if (!StringUtils.isBlank(duration)) {
                        tvAudioDuration.setText(duration);
                        tvAudioDuration.setVisibility(View.VISIBLE);
                    } else {
                        tvAudioDuration.setText("");
                        tvAudioDuration.setVisibility(View.GONE);
                    }
                }

                if (roundProgress != null && currentPlayingSong.getContent().isRunningMediaState()) {

                    // The ring's max is replaced with the track's max time only while it still
                    // reads 100, so this happens once per ring. Progress is only updated while
                    // media is running.
                    if (roundProgress.getMax() == 100) {
                        roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
                    }
                    roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
                }

                if (Constants.IS_AAP_ENABLED) {

                    // A full download bar that is already visible is left as it is, so after
                    // onDownloadFinished sets 100 the completed bar stays on screen through later
                    // redraws.
                    if (downloadProgressBar.getProgress() == 100
                            && downloadProgressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (currentPlayingSong.isDownloading()) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setProgress(currentPlayingSong.getPercent());
                    } else {
                        // When no download is in progress, the bar is reset to 0 but its
                        // visibility is not changed.
                        downloadProgressBar.setProgress(0);
                    }
                }
            }
        });
    }

    /**
     * The current item is only cleared when IS_AAP_ENABLED is off; otherwise it stays set so later
     * download callbacks can still update its percent and redraw.
     */
    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSong = null;
        }
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(0);
            changeButtonText(currentPlayingSong);
        }

        refershChild();

    }

    @Override
    public void onStartDownload() {
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
        if (currentPlayingSong != null) {
            currentPlayingSong.setIsDownloading(true);
            currentPlayingSong.setPercent(0);
        }

        refershChild();
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem newsFeedItem) {

        if (currentPlayingSong != null) {
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }

    @Override
    public void onDownloadingError(NewsFeedItem newsFeedItem) {


        if (newsFeedItem == null) {
            return;
        }

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(0);
            currentPlayingSong.setIsDownloading(false);
        }

        refershChild();
    }

    @Override
    public void onDownloadProcess(long downloadId, NewsFeedItem newsFeedItem, int percent, long timeRemaining) {
        super.onDownloadProcess(downloadId, newsFeedItem, percent, timeRemaining);

        newsFeedItem.setPercent(percent);
        newsFeedItem.setIsDownloading(true);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(percent);
            currentPlayingSong.setIsDownloading(true);
        }
        refershChild();
    }

    @Override
    public void onDownloadFinished(long downloadId, NewsFeedItem newsFeedItem) {
        super.onDownloadFinished(downloadId, newsFeedItem);

        newsFeedItem.setPercent(100);
        newsFeedItem.setIsDownloading(true);

        if (currentPlayingSong != null) {
            currentPlayingSong.setPercent(100);
            currentPlayingSong.setIsDownloading(true);
        }

        refershChild();
    }

    /**
     * Sends a DeleteSelfForum request with the group's id as its path id; the result arrives
     * through the API client under TAG_GROUP_DELETE_API.
     */
    private void deleteGroupRequest(Group group) {
        APIRequest.Builder request = RequestBuilder.getBuilder();
        request.setPathIds(group.getId());
        AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, request.build(), TAG_GROUP_DELETE_API);
    }

    /**
     * Hides the footer link with both of its separators and the header link with its bottom
     * separator. The header's upper separator is left as it is.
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
     * The empty-thread label is only shown when it is requested and commenting is enabled, so a
     * thread with commenting off never shows it.
     */
    private void changeVisibilityOfNoTextLable(boolean aShowNoTextLable) {

        if (noItemTextView != null) {
            if (aShowNoTextLable && isCommentingEnabled) {
                noItemTextView.setVisibility(View.VISIBLE);
            } else {
                noItemTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With "upvoting" order the link goes to the footer with both footer separators; otherwise it
     * goes to the header with its bottom separator. Each case hides the other set.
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

    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;

    /**
     * Builds the header card from the first non-null source, checked in this order: news feed
     * item, then cover photo, then forum post. It returns null when none is set. Commenting is
     * disabled when the chosen source has it off.
     */
    private View getCardViewAccordingCardOject() {
        View view = null;
        if (newsFeedItem != null) {
            if (!newsFeedItem.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(newsFeedItem);

            // Separators take the item's own card shadow color when its theme has one;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getCard_shadow_color())) {

                upperSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_shadow_color()));

            }
        } else if (coverPhotoBean != null) {
            if (!coverPhotoBean.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(coverPhotoBean);
            // Cover photos take their separator color from the gallery detail theme's list
            // separator color, not from the item.
            if (galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())) {
                upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));


            }
        } else if (forumPostCard != null) {

            if (!forumPostCard.isCommentingOn()) {
                disableCommenting();
            }
            view = getView(null, forumPostCard);

            // Forum posts use the app-wide main theme stored in SharedPref for their separator
            // color.
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (mainThemeInfoObject != null && !StringUtils.isBlank(mainThemeInfoObject.getCard_shadow_color())) {

                upperSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
                bottomSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));

                footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
                footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(mainThemeInfoObject.getCard_shadow_color()));
            }
        }
        return view;
    }

}
