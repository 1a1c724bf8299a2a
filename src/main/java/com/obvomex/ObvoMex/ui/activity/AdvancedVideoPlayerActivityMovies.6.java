/*
 * Runs the player screen for a movie or a movie extra: it asks AVPMoviesViewModel for related
 * videos, and on success it builds the extras list adapter, styles the movie and extras tabs, and
 * decides whether playback starts at once. State is shared across callbacks through fields.
 * newsFeedItem and movieVideo hold the current item, isMovieTabSelected and
 * isVideoShoppingTabSelected hold the tab state, isPaused and stopPosition hold where to resume,
 * and askedUserAccessBeforeVideoPlay and tempItem hold a pending access check. onResume reads all
 * of these to restore playback, tabs, the cart badge, orientation and any cast session.
 * positionFromAdapter maps a movie id to a row in the extras list.
 */
package com.obvomex.ObvoMex.ui.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.data.NewsFeedResponseData;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.viewmodel.AVPMoviesViewModel;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Serves as the listener for player, touch, audio, billing, cast, unlock, captioning, media
 * controller, in-app purchase, popup and observer callbacks, so one activity instance receives
 * every event that changes playback or tab state.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Starts at -1 and is passed to fetchRelatedVideos and positionFromAdapter as the movie id to
     * look up.
     */
    private long _movieId = -1;
    private String parentVideoId;
    private ImageView play_icon;
    private NewsFeedItem newsFeedItem;
    private Intent intent;
    private String url;
    private MovieThemeInfo movieThemeInfo;
    private LikeCommentBar likeCommentBar = null;
    private boolean isPausedButtonClick;
    /**
     * Begins true and is cleared in onResume only after a pending item turns out to be accessible.
     */
    private boolean allCardLocked = true;
    private ProgressBar progressBar;
    private HorizontalScrollView parent_stripe;
    private ListView avpVideoList;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private TextView season_name;
    /**
     * Tells onResume which tab to restore when leaving the shopping tab: true restores the movie
     * tab, false restores the extras tab.
     */
    private boolean isMovieTabSelected = true;
    private NewsFeedItem movieVideo = null;
    /**
     * Set when playback waited on an access prompt, so the next onResume checks tempItem instead
     * of resuming normally.
     */
    private boolean askedUserAccessBeforeVideoPlay;
    private NewsFeedItem tempItem;
    private TextView season_extra_name;
    private boolean isExtraAvailable = true;
    private Integer scheduleBuilderItemId;
    private TextView videoShoppingMovies;
    private VideoShoppingAdapter videoShoppingAdapter;
    private ListView movies_shopping_list;
    private TextView learn_more;
    private LinearLayout season_detail_parent_layout;
    /**
     * While true, resumeCastFromMinibar does nothing.
     */
    private boolean isRestarting = false;
    private AVPMoviesViewModel avpMoviesViewModel = null;
    private boolean isVideoShoppingTabSelected = false;
    private ImageView series_image_image_view;
    /**
     * While null, updateCartCount leaves the badge untouched.
     */
    private View customBarView = null;
    private boolean isInLandscapeMode;
    private boolean isPlayerReady;
    /**
     * Fill colour for the season_name tab when video shopping is enabled.
     */
    String selectedTabColor = "#1894c7";

    /**
     * Shows the loader only for page "1" of the album, then observes the view model's result.
     * State 0 reports a missing access token, state 3 shows the response error, and state 4 builds
     * the screen. Any other state, or null data, is ignored.
     */
    private void initCallByMovieId() {
        try {
            if (getPageNumberAlbum().equalsIgnoreCase("1")) {
                setLoaderVisible(true);
            }

            // The observer is bound to this activity's lifecycle, so results only arrive while the
            // activity is active. The try block only covers this registration, not the later
            // onChanged calls.
            avpMoviesViewModel.fetchRelatedVideos(newsFeedItem, _movieId,
                            getPageNumber())
                    .observe(this, new androidx.lifecycle.Observer<NewsFeedResponseData>() {
                        @Override
                        public void onChanged(NewsFeedResponseData newsFeedResponseData) {
                            if (newsFeedResponseData != null)
                                switch (newsFeedResponseData.getState()) {
                                    case 0:
                                        showWarningDialog(getString(R.string.error_access_token_not_found));
                                        break;
                                    case 3:
                                        showResponseError((NewsFeedResponse) newsFeedResponseData.getNewsFeedResponse());
                                        break;
                                    // Success path: a new adapter is created on every delivery, so
                                    // earlier list state is replaced rather than merged.
                                    case 4:
                                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) newsFeedResponseData.getNewsFeedResponse();
                                        if (newsFeedResponse != null) {
                                            adapter = new AdvancedVideoPlayerMoviesExtrasAdapter(AdvancedVideoPlayerActivityMovies.this, true);
                                            adapter.setMovieTheme(newsFeedResponse.getTheme_info());

                                            movieThemeInfo = newsFeedResponse.getTheme_info();
                                            // The stripe background is coloured only when the
                                            // theme supplies a colour string; otherwise the layout
                                            // colour stays.
                                            if(movieThemeInfo!=null && movieThemeInfo.getRec_and_extra_bg_color()!=null)
                                            {
                                                parent_stripe.setBackgroundColor(Color.parseColor(movieThemeInfo.getRec_and_extra_bg_color()));
                                            }
                                            // LiveData delivers onChanged on the main thread, so
                                            // runOnUiThread runs this runnable immediately. It
                                            // therefore finishes before the adapter is attached
                                            // below and before onNewsFeedResponse runs.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The item is read again from the launching intent's
                                                    // "newsfeeditem" bundle, replacing whatever
                                                    // newsFeedItem held before.
                                                    newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(intent.getBundleExtra("newsfeeditem"));
                                                    scheduleBuilderItemId = newsFeedItem.getScheduleBuilderItemId();
                                                    // Defaults to false when the caller did not say the
                                                    // movie came from the feed.
                                                    boolean isMovieFromFeed=getIntent().getBooleanExtra("extra_movie_from_feed",false);
                                                    parentVideoId = newsFeedItem.getId();
                                                    url = newsFeedItem.getContent().getUrl();
                                                    if (movieThemeInfo != null) {
                                                        ((LikeCommentBar) findViewById(R.id.layout_discussion_container)).setBackground(movieThemeInfo.getLike_bar_background_color());
                                                    }
                                                    if (newsFeedItem != null) {
                                                        setLoaderVisible(false);
                                                        initViews(newsFeedItem);
                                                        movieVideo = newsFeedItem;
                                                        likeCommentBar = findViewById(R.id.layout_discussion_container);
                                                        likeCommentBar.setBaseParentActivity(AdvancedVideoPlayerActivityMovies.this);
                                                        likeCommentBar.populateCardInfo(newsFeedItem);
                                                        if (newsFeedResponse.getCard() != null) {
                                                            // Uses the client's movie detail label when it is
                                                            // non-blank; otherwise uses the uppercased
                                                            // movie_single_text string.
                                                            if (AppSession.getInstance().getObvoMexClient().getMovie_detail_label() != null && !AppSession.getInstance().getObvoMexClient().getMovie_detail_label().trim().isEmpty()) {
                                                                season_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_detail_label());
                                                            } else {
                                                                season_name.setText(getString(R.string.movie_single_text).toUpperCase());
                                                            }
                                                        }
                                                        isMovieTabSelected = true;
                                                        movieVideo = newsFeedItem;


                                                        // A non-null card list makes the extras stripe
                                                        // visible even when it is empty. Only the size
                                                        // decides whether the extras tab name is shown and
                                                        // what isExtraAvailable becomes.
                                                        if (newsFeedResponse.getCards() != null) {
                                                            findViewById(R.id.stripe_extra).setVisibility(View.VISIBLE);
                                                            if (newsFeedResponse.getCards().size() > 0) {
                                                                if (season_extra_name != null) {
                                                                    season_extra_name.setVisibility(View.VISIBLE);
                                                                }
                                                                isExtraAvailable = true;
                                                                GradientDrawable gradientDrawable = (GradientDrawable) season_name.getBackground();
                                                                // With shopping enabled, the movie tab is drawn as a
                                                                // filled, centred, white-text selected tab. Without
                                                                // it, the fill and stroke are cleared and the text
                                                                // is left-aligned like a plain label.
                                                                if (isVideoShoppingEnabledFromCMS()) {
                                                                    gradientDrawable.setColor(Color.parseColor(selectedTabColor));
                                                                    gradientDrawable.setStroke(0, 0);
                                                                    season_name.setGravity(Gravity.CENTER);
                                                                    season_name.setTextColor(Color.WHITE);
                                                                } else {
                                                                    if (gradientDrawable != null) {
                                                                        gradientDrawable.setColor(Color.TRANSPARENT);
                                                                        gradientDrawable.setStroke(0, 0);
                                                                        season_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                                                    }
                                                                }
                                                            } else {
                                                                // With no cards, the extras tab name is hidden and
                                                                // isExtraAvailable is false, but season_name gets
                                                                // the same styling as in the branch above.
                                                                if (season_extra_name != null) {
                                                                    season_extra_name.setVisibility(View.GONE);
                                                                    if (season_name != null) {
                                                                        isExtraAvailable = false;
                                                                        GradientDrawable gradientDrawable = (GradientDrawable) season_name.getBackground();
                                                                        if (isVideoShoppingEnabledFromCMS()) {
                                                                            gradientDrawable.setColor(Color.parseColor(selectedTabColor));
                                                                            gradientDrawable.setStroke(0, 0);
                                                                            season_name.setGravity(Gravity.CENTER);
                                                                            season_name.setTextColor(Color.WHITE);
                                                                        } else {
                                                                            if (gradientDrawable != null) {
                                                                                gradientDrawable.setColor(Color.TRANSPARENT);
                                                                                gradientDrawable.setStroke(0, 0);
                                                                                season_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                                                            }
                                                                        }

                                                                        GradientDrawable gradientDrawable1 = (GradientDrawable) videoShoppingMovies.getBackground();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // A movie extra always starts playing immediately
                                                        // and marks the extras tab as current
                                                        // (isMovieTabSelected false), so the adapter
                                                        // highlights it as an extra.
                                                        if (newsFeedItem.getType().equalsIgnoreCase("movieextra")) {
                                                            startVideoPlayer(newsFeedItem, null);
                                                            if (progressBar != null) {
                                                                setProgressBarVisibilty(true);
                                                            }
                                                            play_icon.setVisibility(View.GONE);
                                                            updateMovieExtraTab();
                                                            isMovieTabSelected = false;
                                                            adapter.setMovieTabSelected(isMovieTabSelected);
                                                            try {
                                                                learn_more.setVisibility(View.GONE);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            // A full movie starts on its own only when launched
                                                            // from the feed or when isFromVizbee is set. Even
                                                            // then, the local player is skipped while
                                                            // isChromeConnected is true, but the tab and list
                                                            // selection are still set to the first row. In all
                                                            // other cases nothing starts and play_icon stays
                                                            // visible.
                                                            if (newsFeedItem.getType().equalsIgnoreCase("movie") && (isMovieFromFeed||isFromVizbee)) {
                                                                if(!isChromeConnected)
                                                                {
                                                                    startVideoPlayer(newsFeedItem, null);
                                                                }
                                                                if (progressBar != null) {
                                                                    setProgressBarVisibilty(true);
                                                                }
                                                                play_icon.setVisibility(View.GONE);
                                                                isMovieTabSelected = true;
                                                                adapter.setMovieTabSelected(isMovieTabSelected);
                                                                adapter.setCurrentVideoPosition(0);
                                                                try {
                                                                    learn_more.setVisibility(View.GONE);
                                                                } catch (Exception e) {
                                                                    AndroidLogger.logException(e.getMessage());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                            // Runs right after the runnable above: it shows the
                                            // list spinner, tints it, applies the status bar
                                            // styling and attaches the newly built adapter to
                                            // avpVideoList.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
                                                    AppUtils.changeIndeterminateProgressColor(AdvancedVideoPlayerActivityMovies.this, (ProgressBar) findViewById(R.id.progressbar_video_list));
                                                    AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
                                                    avpVideoList.setAdapter(adapter);
                                                }
                                            });

                                            // The card list is replaced with
                                            // AppUtils.filterLiveComAndYoutubeVideos's result
                                            // before onNewsFeedResponse receives the response, so
                                            // the list only ever sees the filtered cards.
                                            newsFeedResponse.setCards(AppUtils.filterLiveComAndYoutubeVideos(newsFeedResponse));
                                            onNewsFeedResponse(newsFeedResponse);

                                        }

                                        break;
                                }
                        }
                    });
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Playback position that onResume passes to startVideo when isPaused is set.
     */
    private long stopPosition;
    /**
     * While true, the movie branch of initCallByMovieId does not start the local player.
     */
    private boolean isChromeConnected;

    /**
     * Shows the spinner, seeks to seektime, starts playback and then schedules a buffering check.
     * The seek comes before start so playback does not begin from the old position.
     */
    private void startVideo(long seektime) {
        setProgressBarVisibilty(true);
        seekTo(seektime);
        start();
        updateBufferingStatus();
    }

    /**
     * Removing any pending run before posting keeps at most one bufferingRunnable queued. Repeated
     * calls push the check back to 1000 ms after the latest call.
     */
    private void updateBufferingStatus() {
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }

    /**
     * Created while the activity is constructed, so the handler posts to the main thread's looper.
     */
    private Handler bufferingHandler = new Handler();
    private boolean isPaused;


    /**
     * Restores the screen in a fixed order: update thread, cart badge, tab state after a finished
     * video, refresh, keyboard, orientation. After that, it either handles a pending access check
     * and returns early, or resumes playback and then sets up the device listener and cast resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startUpdateThread();
        updateCartCount();
        // After the video ends, a visible shopping tab is swapped back to the video list and
        // whichever of the movie or extras tab was last active is restored.
        if (ExoPlayerSingleton.getInstance().isVideoFinished()) {
            if (isVideoShoppingTabSelected) {
                avpVideoList.setVisibility(View.VISIBLE);
                movies_shopping_list.setVisibility(View.GONE);
                isVideoShoppingTabSelected = false;

                if (isMovieTabSelected) {
                    updateSeasonNameTab();
                } else {
                    updateMovieExtraTab();
                }


            }


            // Runs whenever the video has finished, even if the shopping tab was not selected, so
            // the adapter never keeps a stale selection.
            videoShoppingAdapter.setVideoShoppingTabSelected(false);
        }
        refreshView();
        KeyBoard.hide(this);
        Log.e("onResume", "ORIENTATION isInLandscapeMode value " + isInLandscapeMode);
        // Locks landscape if the screen was last in landscape. The check below runs afterwards and
        // unlocks orientation again whenever a player exists.
        if (isInLandscapeMode)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (isPlayerExist()) {
            updateLayout();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Returning from an access prompt: the adapter is refreshed so lock states redraw. If
        // tempItem is now accessible, it becomes the current item and plays; otherwise the next
        // item plays when shouldPlayNext allows. Background audio is paused in both cases.
        if (askedUserAccessBeforeVideoPlay) {
            askedUserAccessBeforeVideoPlay = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (tempItem != null && userHasAccess(tempItem, false)) {
                allCardLocked = false;
                newsFeedItem = tempItem;
                startVideoPlayer(newsFeedItem, null);
                AudioPlayerInterface.getInstance(getApplicationContext()).pause();
            } else {
                if (shouldPlayNext()) {
                    isPlayerReady = true;
                    onPlayNext();
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                }
            }
            // This early return skips the device listener setup and cast resume below for this
            // resume.
            return;
        } else {
            try {
                // Playback resumes only when the user did not press pause. With isFromVizbee, the
                // adapter row matching _movieId plays. Otherwise a paused video restarts from
                // stopPosition and isPaused is cleared, so the next resume does not seek again.
                if (!isPausedButtonClick) {
                    if (isFromVizbee) {
                        play(positionFromAdapter(_movieId), false);
                    } else {
                        if (isPaused) {
                            isPaused = false;
                            startVideo(stopPosition);
                        }
                    }
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addVizbeeDeviceConnectionStateListener();
        resumeCastFromMinibar();
    }

    /**
     * Badge rule: 0 hides it, 1 to 99 shows the number, and anything from 100 up shows "99+". For
     * example, a count of 150 displays "99+". Exceptions, such as a missing main user, are
     * swallowed and the badge is left unchanged.
     */
    private void updateCartCount() {

        try {
            if (customBarView != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                TextView notification_text = customBarView.findViewById(R.id.notification_count);
                if (mainUser.getCart_count() == 0) {
                    notification_text.setVisibility(View.GONE);
                } else if (mainUser.getCart_count() < 100) {
                    notification_text.setText(String.valueOf(mainUser.getCart_count()));
                    notification_text.setVisibility(View.VISIBLE);
                } else {
                    notification_text.setText("99+");
                    notification_text.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only with an active cast session that the singleton marks for display, and not while
     * restarting. Local playback is stopped and rewound, the detail and series image views are
     * hidden, and the UI switches to casting mode. The cast icon is set active only if resuming
     * the session succeeds.
     */
    private void resumeCastFromMinibar() {
        if (hasChromeCastSession() && CastDataProviderSingleton.getInstance().isShowCastSession() && isRestarting == false) {
            stop();
            seekTo(0);
            checkNSetResumeSession();
            season_detail_parent_layout.setVisibility(View.GONE);
            if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
                series_image_image_view.setVisibility(View.GONE);
            }
            CastDataProviderSingleton.getInstance(this).manageUiForCasting(true, checkIsChromeCastPlaying());
            if (checkNSetResumeSession()) {
                setCastMediaIconState(true);
            }

        }
    }


    // Extras are matched by their movie id, other items by their own id.
    private int positionFromAdapter(long movieId) {
        long mediaId;
        if (adapter != null && adapter.getAllItems() != null) {
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                NewsFeedItem newsFeedItem = (NewsFeedItem) adapter.getAllItems().get(i);
                if (newsFeedItem.getType().equalsIgnoreCase("movieextra"))
                    mediaId = newsFeedItem.getContent().getMovie_id();
                else
                    mediaId = newsFeedItem.getContent().get_id();

                // The first matching row wins. For example, with rows [movie id 10, extra with
                // movie_id 42], looking up 42 returns 1.
                if (mediaId == movieId) {
                    return i;
                }
            }
        }
        // Returns 0 when nothing matches or the adapter has no items, so an unknown id falls back
        // to the first row.
        return 0;
    }

}
