package com.obvomex.ObvoMex.ui.activity;

import android.content.res.Configuration;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        CastInterface, ClosedCaptioningClick,
        ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback,
        Popup.OnPopupItemClickListener, Observer {


    private long id = -1;
    private long seriesId = -1L;
    private NewsFeedItem newsFeedItem;
    private Ooyala mOoyala;
    private boolean isBackPressedClick;

    public Configuration configuration;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;

    private boolean isChromeConnected;
    private int cCastPage = 1;

    private boolean isSeasonTabSelected = true;

    private View progressBarLoadingMore;
    private TextView tvNoContent;

    private String endPointMethodId;
    private String endPointMethodName;

    private Thread fetchSeasonThread;
    private Thread fetchEpisodeThred = null;
    private Thread fetchRelatedVideospagination;
    private Thread requestExtraListThred = null;
    private Thread requestExtraListpagination;
    private Integer scheduleBuilderItemId;

    /** ExoPlayer **/
    private VideoPlayer player;

    private VideoPlayerType currentVideoPlayerType;


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves landscape, and only in portrait releases
        // the player and finishes.
        if (isDrawerOpen()) {
            closeNavigationDrawer();
            changeCustomActionBarOnDone();
        } else {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
            } else {
                if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
                    if (null != mOoyala) {
                        mOoyala.stopOoyalaPlayer();
                        try {
                            mOoyala.getPlayer().suspend();
                            mOoyala.getPlayer().release();
                            mOoyala = null;
                            if (player != null) {
                                player.releasePlayer();
                                player = null;
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                } else if (currentVideoPlayerType == VideoPlayerType.AVP) {
                    if (null != player) {
                        player.releasePlayer();
                        player = null;
                    }
                }

                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
                } else {
                    isBackPressedClick = true;
                    // Pending fetches are interrupted before finishing. Interrupting only sets a
                    // flag, so a thread blocked in non-interruptible I/O keeps running.
                    stopThread(fetchSeasonThread);
                    stopThread(fetchEpisodeThred);
                    stopThread(fetchRelatedVideospagination);
                    stopThread(requestExtraListpagination);
                    stopThread(requestExtraListThred);
                    super.onBackPressed();
                }
            }

        }
    }

    private void stopThread(Thread theadVal) {
        // Null and already finished threads are skipped.
        if (null != theadVal && theadVal.isAlive()) {
            try {
                theadVal.interrupt();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduleBuilderItemId != null) {
            RestContext.updateScheduleEventJoinTime(scheduleBuilderItemId, false);
        }
        try {
            // A failure while resetting the singleton is caught here so the receiver is still
            // unregistered.
            try {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(false);
                ExoPlayerSingleton.getInstance().setVideoItem(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it keeps destroy from crashing.
            unregisterReceiver(contentChangedReceiver);
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        // The music bar is hidden and marked unavailable while this video player is visible.
        MusicBar.getMusicBarInstance(this.getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    private void requestExtrasList() {

        // On the season tab the adapter is emptied first, so the count check below is 0 and the
        // full-list progress bar shows instead of the load-more footer.
        if (isSeasonTabSelected) {
            adapter.removeAll(adapter.getAllItems());
        }
        // A non-empty adapter means a further page is being fetched. With a cast connection the
        // cast page counter also advances, once per call.
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                cCastPage++;

                CastDataProviderSingleton.getInstance().startCustomMessageChannel(
                        "" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
            }
        } else {
            findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        }
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));

        final List<String> lstContentTypes = new ArrayList<>();
        lstContentTypes.add(newsFeedItem.getType());

        // One-element arrays let the anonymous Runnable capture these values. Both stay null when
        // there is no location fix and are sent as null.
        final String[] latitude = {null};
        final String[] longitude = {null};
        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            latitude[0] = currentLocation.getLatitude() + "";
            longitude[0] = currentLocation.getLongitude() + "";
        }
        requestExtraListpagination = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                    // Returning here still runs the finally block, so the spinners are cleared.
                    if (accessToken == null) {
                        showWarningDialog(R.string.error_access_token_not_found);
                        return;
                    }
                    String age = null;
                    String sex = null;
                    // Age and sex stay null for guests or with no main user, and the request goes
                    // out without them.
                    if (AppSession.getInstance().getMainUser() != null) {
                        if (!AppSession.getInstance().getMainUser().isGuest()) {
                            try {
                                if (!StringUtils.isBlank(
                                        AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The stored birth date is normalized and then parsed as
                                    // MM/dd/yyyy. A parse failure is logged and leaves age null,
                                    // but sex is still read.
                                    DateTime date = DateTime.parse(
                                            DateUtils.formatBirthDate(
                                                    AppSession.getInstance().getMainUser().getBirthDate()),
                                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    // Only the year fields are used, so this is the current year
                                    // minus the birth year; a birth year 30 below the current year
                                    // gives "30" no matter the month or day.
                                    age = DateTime.now().minusYears(date.year().get()).getYear() + "";
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                            sex = AppSession.getInstance().getMainUser().getGender();
                            if (sex != null) {
                                // Gender is sent lowercased.
                                sex = sex.toLowerCase();
                            }
                        }
                    }
                    final Response seasonExtras = RestContext.getSeasonExtrasWithFilter(
                            accessToken.getAccessToken(), seriesId + "",
                            getPageNumber(), latitude[0], longitude[0], age, sex,
                            getBaseContext());
                    // The endpoint id and name are recorded whether or not the request succeeded.
                    endPointMethodId = seriesId + "";
                    endPointMethodName = "seasons_extra";
                    if (seasonExtras.isSuccess()) {
                        final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) seasonExtras;
                        adapter.isViewExtras = true;
                        adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                        adapter.setPagination(newsFeedResponse.getPagination());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetInvalidated();
                            }
                        });
                        // Cards are applied only if the extras tab is still active when the
                        // response arrives. Otherwise they are dropped, though theme and
                        // pagination were already set on the adapter above.
                        if (!isSeasonTabSelected) {
                            newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    } else {
                        // On failure the cast button is shown. The second flag is true only for
                        // the IVS player type.
                        setCastButtonVisibility(true, (currentVideoPlayerType == VideoPlayerType.IVS));
                        showResponseError(seasonExtras);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // This runs after success, error, exception and the early return for a missing
                    // token. Spinners and the empty-state text are updated only while the extras
                    // tab is active.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSeasonTabSelected) {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBarLoadingMore.setVisibility(View.GONE);
                                if (adapter != null && adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });

        requestExtraListpagination.start();
    }


}
