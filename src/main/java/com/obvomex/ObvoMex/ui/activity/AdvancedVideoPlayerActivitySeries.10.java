package com.obvomex.ObvoMex.ui.activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazonaws.ivs.player.PlayerView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {


    private Uri contentUri;

    private Ooyala mOoyala;
    private IVSPlayer ivsPlayer;
    private PlayerView ivsPlayerView;

    private VideoPlayer player;

    private NewsFeedItem newsFeedItem;
    private ProgressBar progressBar;
    private View progressBarLoadingMore;
    private boolean isBackPressedClick;


    public Configuration configuration;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private ListView avpVideoList;
    private DrawerLayout drawerLayout;
    private ImageView closed_captioning_button, closed_captioning_button_portrait;
    String selectedTabColor = "#1894c7";
    private boolean playerNeedsPrepare, isMediaPlayerPrepared, isPausedButtonClick, pauseByCallback, isChromeConnected;
    private Thread fetchRelatedVideospagination;

    private VideoPlayerType currentVideoPlayerType;
    private Thread fetchEpisodeThred = null;

    private long previousSendDuration = 0;
    Runnable runnable;
    private Handler orientationHandler;
    private ResumeDataModel resumeDataModel = null;

    private CustomMediaController controller;
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;
    
    private TextView season_extra_name, season_name, videoShoppingSeries;

    private NewsFeedResponse seasionBean;
    private int selectedPosition = 0;
    private long id = -1;
    private boolean isLoading = true;
    private NewsFeedItem directPlayVideo = null;
    private boolean isSeasonTabSelected = true;

    private long seriesId = -1;

    private TextView learn_more;
    private LinearLayout season_detail_parent_layout;
    private boolean isExtraAvailable = true;
    private LinearLayout episode_extra_stripe;
    
    @Override
    public void setResumeDuration(long currentTime) {
        // Progress is reported only for IVS playback with resume enabled, and never for time 0 or
        // for a time equal to the last one sent, so repeated callbacks for the same second send
        // one request. resumeDataModel is read only after the IVS check, so it must be set before
        // IVS playback reports progress.
        if (currentTime != 0 && currentVideoPlayerType == VideoPlayerType.IVS && resumeDataModel.getResumed() && previousSendDuration != currentTime) {
            // Resume position is reported once every 180 seconds of playback
            if (currentTime % 180L == 0) {
                // Remembered so that repeat callbacks at this same second are skipped; with the
                // 180 second step, sends happen at 180, 360, 540 and so on.
                previousSendDuration = currentTime;
                RestContext.sendResumeComplitionDuration(
                        SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(),
                        newsFeedItem.getId(),
                        newsFeedItem.getType(),
                        currentTime,
                        1);
            }
        }
    }

    @Override
    public void setSeekDuration(long currentTime) {
        // Unlike progress reports, every seek is sent at once, with no 180 second step and no
        // duplicate check.
        if (currentVideoPlayerType == VideoPlayerType.IVS && resumeDataModel.getResumed()) {
            RestContext.sendResumeComplitionDuration(
                    SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken(),
                    newsFeedItem.getId(),
                    newsFeedItem.getType(),
                    currentTime,
                    1);
        }
    }

    /**
     * Reports whether the instance for the current player type exists. Any other type, including a
     * null type, counts as existing, and so does an exception here, because the method falls
     * through to true.
     */
    public boolean isPlayerExist() {
        try {
            if (currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala == null)
                return false;
            else if (currentVideoPlayerType == VideoPlayerType.AVP && player == null)
                return false;
            else if (currentVideoPlayerType == VideoPlayerType.IVS && ivsPlayerView == null)
                return false;
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return true;
    }

    @Override
    public void pause() {
        // While a cast session is active the local player is left alone, because playback is
        // driven remotely.
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ pause");
            pauseVideoMedia();
        }
    }

    private void pauseVideoMedia() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null)
                mOoyala.pause();
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            // Unlike seekTo, this branch has no null check, so IVS must be set up before pausing
            // while IVS is the current type.
            ivsPlayer.pause();
        } else {
            if (player != null)
                player.setPlayWhenReady(false);
        }
    }

    /**
     * The AVP branch only clears play-when-ready, so that player can resume without being built
     * again.
     */
    public void stop() {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null)
                mOoyala.stopOoyalaPlayer();
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            ivsPlayer.stop();
        } else {
            if (player != null)
                player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long pos) {
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null)
                mOoyala.seekTo((int) pos);
        } else if (currentVideoPlayerType == VideoPlayerType.IVS) {
            if (ivsPlayer != null)
                ivsPlayer.seekTo(pos);
        } else {
            if (player != null)
                player.seekTo(pos);
        }
    }

    @Override
    public void start() {
        // Same cast guard as pause(): local playback does not start while casting.
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ startWithResult");
            startVideoMedia();
        }

    }

    private void startVideoMedia() {
        // After back is pressed no player may restart, even if a late callback asks for it.
        if (isBackPressedClick)
            return;
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (mOoyala != null)
                mOoyala.start();
        } else {
            // Set before preparing so that IVS and AVP both go through a fresh prepare rather than
            // reusing a stale one.
            playerNeedsPrepare = true;
            if (currentVideoPlayerType == VideoPlayerType.IVS) {
                initiatePlayerControls();
                if (ivsPlayer != null)
                    ivsPlayer.play();
            } else {
                preparePlayer(contentUri, true);
                if (player != null)
                    player.setPlayWhenReady(true);
            }
        }
        // The player is started first and then paused when autoplay is off, so it is prepared and
        // ready while staying still.
        if (!shouldAutoPlay()) {
            pause();
        }
        // Cleared on every start, so a manual pause only counts until playback is started again.
        isPausedButtonClick = false;
    }


    @Override
    public boolean isFullScreen() {
        // Read from the stored configuration, which changeOrientation updates by hand. This gives
        // the requested orientation before the system reports the change.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        // Passes false so the orientation lock is released to the sensor later, see
        // changeToUnspecifiedOrientation.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);
        }
    }

    @Override
    public void onPauseButtonClicked() {
        isPausedButtonClick = true;
    }

    @Override
    public boolean isAapPausedOnCallback() {
        return pauseByCallback;
    }


    // After a forced orientation change, hand rotation back to the sensor if auto-rotate is on
    private void changeToUnspecifiedOrientation() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Falls back to 0, meaning no auto-rotate, when the setting cannot be read, and
                // the lock is then kept.
                int sd = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                if (sd == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        // The 2 second delay lets the forced rotation settle before the sensor takes over.
        // Otherwise the device position at once could undo the toggle.
        orientationHandler.postDelayed(runnable, 2000);
    }

    private void changeOrientation(int orientation, boolean isTouchButton) {
        // With no local player and no cast session there is nothing to show full screen, so the
        // orientation is left as it is.
        if (!isPlayerExist() && !hasChromeCastSession()) {
            return;
        }
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Kept in step by hand so isFullScreen and updateLayout see the new orientation at
                // once.
                configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            default:
                break;
        }
        updateLayout();
        // A touch-driven change keeps the requested orientation locked. Only other changes hand
        // control back to the sensor.
        if (!isTouchButton) {
            changeToUnspecifiedOrientation();
        }
    }


    private String TAG = AdvancedVideoPlayerActivitySeries.class.getSimpleName();


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.season_down_carrot:
                if (!isDrawerOpen()) {
                    openNavigationDrawer();
                } else {
                    closeNavigationDrawer();
                }
                break;
            case R.id.iv_metadata_Comment:
            case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
            case R.id.tv_comment:
                if (checkGuestUserWithWarning())
                    openChat();
                break;

            case R.id.iv_metadata_ivFavorite:
            case R.id.ivFavorite:
                // Guests get a warning and no action. The favorite event is sent before the
                // request is made.
                if (checkGuestUserWithWarning()) {
                    AppUtils.sendFavoriteEvent(this, null, newsFeedItem);
                    if (!newsFeedItem.is_favorite()) {
                        requestFavorite(newsFeedItem);
                    } else {
                        requestUnFavorite(newsFeedItem);
                    }
                }
                break;

            case R.id.iv_metadata_Like:
            case R.id.ivLike:
                if (checkGuestUserWithWarning()) {
                    // The like is applied locally first (counts and has_liked) and only then sent,
                    // so the screen updates without waiting on the network.
                    if (newsFeedItem.getHas_liked() == 0) {
                        AppUtils.sendLikedevent(this, null, newsFeedItem);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(AdvancedVideoPlayerActivitySeries.this,null, newsFeedItem);
                        newsFeedItem.getLikeFrequency().increaseLikeCount(LikeType.LIKE.getTypeName());
                        newsFeedItem.setHas_liked(1);
                        newsFeedItem.increaseLikeCount();
                        requestLike(newsFeedItem, false, LikeType.LIKE);
                    } else {
                        unlikeContent(newsFeedItem);
                    }
                }
                break;
            case R.id.iv_meta_data_CardActionMenu:
            case R.id.ivCardActionMenu:
                showCardMenu(newsFeedItem, drawerLayout, view);
                break;
            case R.id.toolbar_btn_back:
                onBackPressed();
                break;
            case R.id.like_count_bar_layout:
                ApplicationPager.openLikeDetailScreen(this, newsFeedItem.getAftyDiscussionId(), newsFeedItem.getLikeFrequency(), false);
                break;
        }
    }

    public boolean onLongClick(View v, final NewsFeedItem item) {
        // Long press is consumed only on the like button and only when improvised likes are on.
        // Otherwise false lets the normal click handling run.
        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }
        if (v.getId() == R.id.ivLike) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // When feed comments are limited to VIP, a signed-in non-VIP user gets the VIP popup
            // instead of the like choices. A null user skips this gate and goes to the guest
            // check.
            if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
                new DialogActivity.Builder(this)
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            } else if (checkGuestUserWithWarning()) {
                showLikePopup(v, newsFeedItem);
            }
            return true;
        }

        return false;
    }

    private void updateSeasonWhenDrawerClose() {
        try {
            // Runs only when a season was picked in the filter. Closing the drawer without a pick
            // keeps the current list.
            if (adapter == null || filterRecyclerViewAdapter == null || !filterRecyclerViewAdapter.isGenreSelected())
                return;
            if (controller != null && controller.isShowing())
                controller.hide();
            int updatedSeasonIndex = filterRecyclerViewAdapter.selectedSeasonPosition;
            selectedPosition = filterRecyclerViewAdapter.selectedSeasonPosition;
            // Pending episode and pagination loads for the old season are interrupted so their
            // results do not mix into the new list.
            if (fetchEpisodeThred != null && !Thread.interrupted())
                fetchEpisodeThred.interrupt();
            if (fetchRelatedVideospagination != null && !Thread.interrupted())
                fetchRelatedVideospagination.interrupt();
            if (adapter != null && adapter.getCount() > 0)
                adapter.removeAll(adapter.getAllItems());
            // The list, pagination and direct-play target are reset so the new season loads from
            // its first page.
            adapter.setPagination(null);
            isLoading = true;
            directPlayVideo = null;

            try {
                if (currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala != null)
                    mOoyala.stopOoyalaPlayer();
                if (closed_captioning_button != null)
                    closed_captioning_button.setVisibility(View.GONE);
                if (closed_captioning_button_portrait != null)
                    closed_captioning_button_portrait.setVisibility(View.GONE);
                isSeasonTabSelected = true;
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                // If the loading UI cannot be shown, the season switch stops here, before the
                // current item changes.
                return;
            }
            try {
                // Kept apart so a failure to hide the footer spinner does not stop the season
                // switch.
                progressBarLoadingMore.setVisibility(View.GONE);
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

            try {
                // The filter position indexes straight into the season cards. An index out of
                // range is caught below and the switch is dropped.
                newsFeedItem = seasionBean.getCards().get(updatedSeasonIndex);
                seriesId = newsFeedItem.getContent().getId();
                isSeasonTabSelected = true;

                try {
                    isMediaPlayerPrepared = false;
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
                if (isPlaying())
                    pause();

                // The load-more footer is removed so the new list starts without a stale spinner.
                if (avpVideoList.getFooterViewsCount() > 0)
                    avpVideoList.removeFooterView(progressBarLoadingMore);

                initViews(newsFeedItem);

                try {
                    // While casting, the season details and learn more button are hidden.
                    if (!CastDataProviderSingleton.getInstance().isCastConnected()) {
                        if (learn_more != null) {
                            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
                        }
                        season_detail_parent_layout.setVisibility(View.VISIBLE);
                        season_name.setVisibility(View.VISIBLE);

                    } else {
                        learn_more.setVisibility(View.GONE);
                        season_detail_parent_layout.setVisibility(View.GONE);
                        season_name.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }

                populateDiscussionDetails(newsFeedItem);
                adapter.setPagination(null);
                /*
                 * Checks whether this season has extras, styles the season tabs accordingly
                 * and then loads the episodes
                 */
                requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                    @Override
                    public void onExtraListReceived(int total) {
                        // A total of 0 means this season has no extras. The extras tab is then
                        // hidden and the season tab is styled alone.
                        if (total == 0) {
                            // The callback may run off the main thread, so view changes are posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    episode_extra_stripe.setVisibility(View.VISIBLE);
                                    if (season_extra_name != null)
                                        season_extra_name.setVisibility(View.GONE);
                                    // Read later to decide whether the extras tab can be chosen.
                                    isExtraAvailable = false;
                                    Drawable drawable = season_name.getBackground();
                                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                                    if (isVideoShoppingEnabledFromCMS()) {
                                        gradientDrawable.setColor(Color.parseColor(selectedTabColor));
                                        gradientDrawable.setStroke(0, 0);
                                        season_name.setTextColor(Color.WHITE);
                                        season_name.setGravity(Gravity.CENTER);
                                    } else {
                                        if (gradientDrawable != null) {
                                            gradientDrawable.setColor(Color.TRANSPARENT);
                                            gradientDrawable.setStroke(0, 0);
                                            season_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                        }
                                    }

                                    // Episodes load only after the tabs are styled, so the list
                                    // fills under the right tab state.
                                    fetchRelatedVideosFreshCall();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isExtraAvailable = true;
                                    episode_extra_stripe.setVisibility(View.VISIBLE);
                                    if (season_extra_name != null)
                                        season_extra_name.setVisibility(View.VISIBLE);
                                    Drawable drawable = season_name.getBackground();
                                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                                    if (gradientDrawable != null) {
                                        gradientDrawable.setColor(Color.parseColor(selectedTabColor));
                                        gradientDrawable.setStroke(0, 0);
                                        season_name.setGravity(Gravity.CENTER);

                                        Drawable drawable1 = videoShoppingSeries.getBackground();
                                        GradientDrawable gradientDrawable1 = (GradientDrawable) drawable1;
                                        if (gradientDrawable1 != null) {
                                            gradientDrawable1.setColor(Color.parseColor(selectedTabColor));
                                            gradientDrawable1.setStroke(0, 0);
                                            videoShoppingSeries.setGravity(Gravity.CENTER);
                                        }

                                        fetchRelatedVideosFreshCall();
                                    }
                                }
                            });

                        }
                    }
                });

                try {
                    // Cleared at once, without waiting for the extras reply, so no row of the old
                    // season stays marked as playing or expanded.
                    adapter.setCurrentVideoPosition(-1);
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }

                try {
                    adapter.expandedPosition = -1;
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }

            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());

        }
    }
}
