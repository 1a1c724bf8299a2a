/*
 * Keeps one audio card on a discussion chat screen in step with two audio sources: the shared app
 * player, through AudioPlayerInterface callbacks, and the inline feed player, through a wrapped
 * FeedAudioPlayer listener. Both paths write the playing, buffering, running and progress flags
 * into the content of currentPlayingSong. They then redraw the play/pause icon, the spinner, the
 * duration label and the round progress ring. Each callback compares ids with newsFeedItem, so
 * only that card reacts to them. getCurrentAAPPlayingSong must run before the shared-player path
 * can match, because it registers the callback and sets currentPlayingSong. The file also runs the
 * ignore-user flow: a confirmation dialog, a blocking API call on a worker thread, then local
 * cleanup and an alert on the UI thread.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;

/**
 * Every audio callback below acts on currentPlayingSong and touches the card's views only when
 * that item has the same id as newsFeedItem.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {


    /**
     * Notified after each audio state change so message rows pick up the new playing flags.
     */
    DiscussionMessageAdapter mAdapter;
    /**
     * Swapped between the play and pause drawables, and hidden while the item is buffering.
     */
    private ImageView ivAudioPlayerState;
    /**
     * Shown in place of ivAudioPlayerState while the item is buffering.
     */
    private ProgressBar audioProgressBar;
    /**
     * Shows the item's download percent when Constants.IS_AAP_ENABLED is set.
     */
    private ProgressBar downloadProgressBar;
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * The item the active player is on, which may differ from newsFeedItem. It is set by
     * getCurrentAAPPlayingSong, onPlayingNextSong and playFeedAudio.
     */
    private NewsFeedItem currentPlayingSong;
    private TextView tvAudioDuration;
    private RoundProgress roundProgress;
    /**
     * Both hold player values divided by 100, so a reported 245000 is stored as 2450;
     * roundProgress max and progress use this same scale.
     */
    private long currentSongDuration, songTotalDuration;
    private NewsFeedItem newsFeedItem;
    /**
     * When its creator is the user being ignored, requestIgnoreUser finishes the activity.
     */
    private Group forumPostCard;
    /**
     * When non-null, getEventProps adds photo gallery properties.
     */
    private CoverPhotoBean coverPhotoBean;


    /**
     * Treated as a resume, so the card returns to the pause icon once the progress dialog ends.
     */
    @Override
    public void onDissmissProgress() {
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int i) {
        // Sets the ring's maximum only when the prepared audio belongs to this card; i is scaled
        // by 100, so 180000 gives a max of 1800.
        if(currentPlayingSong!=null&&newsFeedItem!=null) {

            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                songTotalDuration = (i / 100);
                roundProgress.setMax(songTotalDuration);
            }
        }
    }

    @Override
    public void onPlayingNextSong(final int position) {
        try {
            // Finds the new item by position in the original playlist; a bad position or a failed
            // cast lands in the catch below.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
            // The ring is reset to zero before the id check, so it also restarts when the next
            // item is this card.
            roundProgress.setProgress(0.0);
            if (currentPlayingSong != null && newsFeedItem != null) {
                // The player has moved away from this card, so the icon falls back to play.
                if (!currentPlayingSong.getId().equals(newsFeedItem.getId())) {

                    if(ivAudioPlayerState!=null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // The exception is logged and then dropped, so a failed lookup leaves
            // currentPlayingSong unchanged.
            AndroidLogger.logException(e.getMessage());



        }
    }



    /**
     * Pulls the shared player's current state into the card. It returns early when the flag is
     * off, when there is no player or when there is no current audio.
     */
    public void refreshSong() {
        if (!Constants.IS_AAP_ENABLED) return;
        if (audioPlayerInterface == null) return;
        if (audioPlayerInterface.getCurrentAudio() == null)
            return;

        if (currentPlayingSong != null && newsFeedItem != null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                if (audioPlayerInterface.isPlaying()) {

                    currentPlayingSong.getContent().setPlaying(true);

                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                } else {

                    currentPlayingSong.getContent().setPlaying(false);
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                }
                // Uses the player's paused position, so the ring shows the right point even when
                // nothing is playing.
                seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSongResume() {

        // Same id guard as onSongPause; it sets the playing flag and the pause icon so the row
        // redraws as active.
        if(currentPlayingSong!=null&&newsFeedItem!=null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(true);
                if (ivAudioPlayerState != null)
                    ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSongPause() {
        if(currentPlayingSong!=null&&newsFeedItem!=null) {
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {

                currentPlayingSong.getContent().setPlaying(false);
                if (ivAudioPlayerState != null)
                    ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTimeChange(long l) {
        // Each time tick from the shared player goes through the same id check and scaling as
        // refreshSong.
        seekPositionChange(l);
    }

    /**
     * Scales the position and posts it to the ring on the UI thread, because callbacks may arrive
     * off the main thread.
     */
    private void seekPositionChange(long l) {
        if(currentPlayingSong==null||newsFeedItem==null){
            return;
        }
        if(!currentPlayingSong.getId().equals(newsFeedItem.getId())) {
            return;
        }
        // The maximum is refreshed on every tick from the player's song duration; a duration of
        // 200000 and a position of 50000 give 2000 and 500, a quarter of the ring.
        roundProgress.setMax(audioPlayerInterface.getPlayer().getSongDuration() / 100);

        currentSongDuration = (l / 100);
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundProgress.setProgress(currentSongDuration);

                // Schedules one more redraw of the ring 500 ms later.
                roundProgress.postInvalidateDelayed(500);


                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches this fragment to the shared player and reads which item it is on. It returns when
     * the AAP setting is missing or disabled.
     */
    public void getCurrentAAPPlayingSong(NewsFeedItem newsFeedItem) {
        try {
            if (AppUtils.getAapSetting() == null) {
                return;
            }
            if (!AppUtils.getAapSetting().is_aap_enable()) {

                return;
            }


            audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);
            // Fails into the catch when there is no current audio, leaving currentPlayingSong as
            // it was.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());




            // Brings the icon and ring up to date at once instead of waiting for the next
            // callback.
            refreshSong();
        } catch (Exception e) {
            // Only exceptions that carry a message are logged; the rest are dropped silently.
            if (e.getMessage() != null)
                AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Builds the event property map. Content Type and Feed Content Name are added only when
     * coverPhotoBean is set, and Shared Via is always added.
     */
    public HashMap<String, Object> getEventProps(String shared_via) {
        HashMap<String, Object> props = new HashMap<>();

        if (coverPhotoBean != null)
        {
            props.put("Content Type", "photogallery");

            String photoCaption = "";
            // A blank caption leaves an empty name; a caption of 1500 characters keeps its first
            // 1024.
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                photoCaption = coverPhotoBean.getImage_caption();
                if (photoCaption.length() > 1024)
                    photoCaption = photoCaption.substring(0, 1024);
            }
            props.put("Feed Content Name", photoCaption);

        }

        props.put("Shared Via", shared_via);

        return props;
    }







    private void requestIgnoreUser(final DiscussionMessage directMessage) {
        // The progress dialog stays up until one of the UI-thread branches below dismisses it.
        showProgressDialog(R.string.dialog_msg_wait);
        // requestSync blocks, so the API call runs on its own thread and every view change is
        // posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ignore user
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                final GuestUser ignoredUser = GuestUser.from(directMessage.getCreatedByUser());
                builder.setPathIds(ignoredUser.getId());
                if (!AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {
                    // On failure no local state is changed; the user only sees a warning.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id is added to the stored user's ignored list and saved before
                            // any view cleanup.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoredUser.getId());
                            AppDelegate.getUserManager().save();

                            if (forumPostCard != null) {
                                // If the card's creator is the ignored user, the hosting activity
                                // closes, unless it is already finishing.
                                if (forumPostCard.getCreatedBy().get_id().equalsIgnoreCase(ignoredUser.get_id())) {
                                    if (getActivity() != null && !getActivity().isFinishing())

                                        getActivity().finish();
                                }
                                // The action_ignore broadcast is sent whenever forumPostCard is
                                // set, whether or not the activity is closing.
                                Intent intent = new Intent("action_ignore");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

                            // The user's messages are removed from the data context, from the
                            // initial message list and from the adapter, so they cannot return
                            // from any of those sources.
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoredUser.getId());
                            removeDeletedMesssageFromInitialMessageList(ignoredUser.getId());

                            mAdapter.removeListObject(ignoredUser.getId());
                            dismissProgressDialog();

                            // When no messages remain, a refresh starts to fill the list again.
                            if(mAdapter.isEmpty()){ startRefreshing();}


                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Shows a one-button dialog with the client name as its title.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.button_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        // Buttons are styled only after show(), because AlertDialog creates its buttons then; the
        // null check covers the case where there is none.
        Button btn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
    }

    /**
     * Asks for confirmation before ignoring the author of directMessage; cancel only closes the
     * dialog.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {
        GuestUser user = GuestUser.from(directMessage.getCreatedByUser());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, user.getDisplayName()));
        alertDialogBuilder.setPositiveButton(getString(R.string.menu_ignore_user), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                // The dialog closes before the request starts, so the progress dialog from
                // requestIgnoreUser is the only one on screen.
                arg0.dismiss();
                requestIgnoreUser(directMessage);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        Button btn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        Button nbtn = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        if (nbtn != null) {
            nbtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            nbtn.setAllCaps(false);
        }
    }

    private void playFeedAudio(NewsFeedItem feedItem, View viewContentView) {
        // Starting playback goes through the overload; nothing changes here when it returns false.
        if (playFeedAudio(feedItem)) {
            // The old item's flags are cleared and redrawn before currentPlayingSong moves, so its
            // card stops showing as playing or buffering.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(feedItem.getId())) {// a different song has started playing
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refershChild();
            }

            currentPlayingSong = feedItem;

            // The listener is installed after currentPlayingSong is set, because every listener
            // method reads that field.
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }

    }

    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {

        // Super gets an inner listener that writes each feed-player event into the content of
        // currentPlayingSong and then calls refershChild.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int max) {
                // Marks the item as running, stores the max and sets playing before buffering is
                // cleared; the buffering helper does the redraw.
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(max);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setRunningMediaState(false);
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                refershChild();
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setPlaying(false);
                refershChild();
            }

            @Override
            public void onPlaying() {


                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setPlaying(true);
                refershChild();
            }

            @Override
            public void onTimeChanged(long l) {

                if (currentPlayingSong == null)
                    return;
                // The position is stored first, so refershChild reads the new value when it moves
                // the ring.
                currentPlayingSong.getContent().setProgressTimeChanged(l);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refershChild();
                    }
                });

            }

            @Override
            public void onError(String errorMessage) {
                // Uses the base fragment's three-argument showAlert with an error title,
                // formatting the word audio into the message.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isStart) {
                // The buffering spinner is driven only through the item's isBuffering flag, which
                // the two helpers below set before redrawing.
                if (isStart)
                    showProgressBar();
                else
                    dismissProgressBar();
            }

            private void dismissProgressBar() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setIsBuffering(false);
                refershChild();
            }

            private void showProgressBar() {
                if (currentPlayingSong == null)
                    return;
                currentPlayingSong.getContent().setIsBuffering(true);
                refershChild();
            }

            @Override
            public void onConnectionError() {

            }
        });
    }

    /**
     * Redraws the card only from currentPlayingSong's content flags. It returns while the fragment
     * is detached and posts the rest to the activity's UI thread.
     */
    private void refershChild() {

        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentPlayingSong == null)
                    return;
                if (!currentPlayingSong.getContent().isPlaying()) {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                } else {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                }
                // While buffering, the spinner replaces the play/pause icon; otherwise the icon is
                // shown and the spinner hidden.
                if (currentPlayingSong.getContent().isBufering()) {
                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setVisibility(View.GONE);


                    if (audioProgressBar != null)
                        audioProgressBar.setVisibility(View.VISIBLE);


                } else {

                    if (ivAudioPlayerState != null)
                        ivAudioPlayerState.setVisibility(View.VISIBLE);
                    if (audioProgressBar != null)
                        audioProgressBar.setVisibility(View.GONE);
                }


                // Prefers the player's max divided by 1000 in whole seconds, so 215900 gives 215;
                // when no max is stored it uses the item's own duration.
                int duration = currentPlayingSong.getContent().getProgressMaxTime() > 0 ? (int) (currentPlayingSong.getContent().getProgressMaxTime() / 1000) : currentPlayingSong.getContent().getDuration();

                String songTime = AppUtils.getFormatedDuration(duration);

                // A blank formatted duration hides the label instead of showing empty text.
                if (tvAudioDuration != null)
                    if (!StringUtils.isBlank(songTime)) {
                        tvAudioDuration.setText(songTime);

                        tvAudioDuration.setVisibility(View.VISIBLE);
                    } else {
                        tvAudioDuration.setText("");
                        tvAudioDuration.setVisibility(View.GONE);
                    }


                // The ring moves only while the item is running, and the stored max replaces the
                // ring's max only while that max is exactly 100.
                if (roundProgress != null && currentPlayingSong.getContent().isRunningMediaState()) {
                    if (roundProgress.getMax() == 100)
                        roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
                    roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
                }

                if (Constants.IS_AAP_ENABLED) {
                    // A download bar already visible at 100 is left as it is, and this check
                    // returns before anything else runs.
                    if (downloadProgressBar.getProgress() == 100 && downloadProgressBar.getVisibility() == View.VISIBLE)
                        return;
                    if (currentPlayingSong.isDownloading()) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setProgress(currentPlayingSong.getPercent());
                    } else {
                        // When nothing is downloading, the bar is reset to 0 but its visibility is
                        // left unchanged.
                        downloadProgressBar.setProgress(0);
                    }
                }
            }

        });
    }



}
