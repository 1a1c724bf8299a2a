/*
 * Builds the movie screen of the advanced video player: the title, rating and date rows, the
 * caption panel, the friends-who-watched row, the tab strip and the list of the movie and its
 * extras, plus the touch-to-play path over the ExoPlayer view. All setup runs in initViews from
 * one NewsFeedItem, wrapped in a try so that any failure is logged and the rest of the setup is
 * skipped. Shared fields such as adapter, newsFeedItem, isMovieTabSelected and
 * isExtraResponseReceived carry state between the click and touch listeners registered here. Theme
 * colors come from movieThemeInfo when it is set, and client settings from AppSession.
 */
package com.obvomex.ObvoMex.ui.activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Implements many listener interfaces so the activity itself receives player, billing, cast,
 * unlock, popup and observer callbacks. Only the view setup and its inline listeners appear in
 * this class body.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, CastInterface, AvpUnlockListener, ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    /**
     * Public so other code can reach it; it is assigned from LikeAndCommentTracker.getInstance()
     * during initViews.
     */
    public LikeAndCommentTracker tracker;
    /**
     * Stays null until initViews finds the description panel, which is why the touch listener
     * checks it for null before reading its visibility.
     */
    private View learn_more_descriptionText = null;
    private ProgressBar progressBar;
    private TextView learn_more;
    private TextView season_name;
    private TextView season_extra_name;
    private View layoutViewWho;
    private HorizontalScrollView parent_stripe;
    private TextView videoShoppingMovies;
    private Fragment videoDescriptionFragment;
    private FrameLayout forGroundToHidePreLoad;
    private LinearLayout season_detail_parent_layout;
    private TextView tvNoContent;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    /**
     * True while the movie tab is active. Every change is passed on to the adapter through
     * setMovieTabSelected so that the adapter tracks the same tab.
     */
    private boolean isMovieTabSelected = true;
    /**
     * The single item listed under the movie tab; the movie-tab click handler puts it back into
     * the adapter after clearing it.
     */
    private NewsFeedItem movieVideo = null;
    /**
     * Blocks repeat extras loads: it is set to true after the extras tab starts a fetch and reset
     * to false only when the movie tab is clicked.
     */
    private boolean isExtraResponseReceived = false;
    /**
     * Both tab handlers clear this flag, since choosing either tab hides the shopping list.
     */
    private boolean isVideoShoppingTabSelected = false;
    /**
     * Color strings later given to Color.parseColor. The end of initViews replaces both, from the
     * client's video-shopping settings or from the theme.
     */
    String selectedTabColor = "#1894c7";
    String nonSelectedColor = "#1894c7";
    private ImageView closed_captioning_button;
    private ImageView series_image_image_view;
    private ListView avpVideoList, movies_shopping_list;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private CustomMediaController controller;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private Ooyala mOoyala;
    /**
     * Which player is active; the close handler only resumes the Ooyala player when this is
     * OOYALA.
     */
    private PlayerType currentVideoPlayerType;
    private Intent intent;
    /**
     * The item in play. The touch listener reloads it from the intent's "newsfeeditem" bundle
     * before each replay.
     */
    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;
    private ImageView play_icon;
    /**
     * Set by the touch listener: true when the adapter holds exactly one item.
     */
    private boolean isSingleVideo;
    /**
     * Starts true, and a tap on the player sets it true again. It becomes false when the item is
     * of type "movieextra" or a cast session is showing.
     */
    private boolean isParentVideo = true;
    private Filters.CardFilters cardFilters = null;
    /**
     * Hidden whenever the extras tab starts a fresh fetch.
     */
    private View progressBarLoadingMore;

    /**
     * Fills the whole movie screen from item and wires its listeners. Listeners close over item,
     * so the friends-who-watched button always opens the item given here. Views are looked up in a
     * fixed order, and anything that throws ends the remaining setup.
     */
    private void initViews(final NewsFeedItem item) {

        // CardFilters is an inner class, so it needs an enclosing Filters instance. A new one
        // replaces any earlier filters on every call.
        cardFilters = new Filters().new CardFilters();

        // Wrapped separately so that a failure in subscriber info is only logged and the view
        // setup below still runs.
        try {
            setSubscriberInfo(item);

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        // From here on, one exception (a bad theme color string in Color.parseColor, a missing
        // view, a failed cast) skips every step after it and is logged by the catch at the end.
        try {

            layoutViewWho = findViewById(R.id.btn_who_view);

            learn_more = (TextView) findViewById(R.id.learn_more_title);

            if (null != learn_more)
                learn_more.setVisibility(item.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);


            // Hides the extras stripe and shows the parent stripe, so the tab strip starts in
            // movie mode.
            findViewById(R.id.stripe_extra).setVisibility(View.GONE);

            findViewById(R.id.parent_stripe).setVisibility(View.VISIBLE);

            // The season detail panel is shown only when there is no cast session and the cast
            // singleton is not showing one either.
            if (!hasChromeCastSession() && !CastDataProviderSingleton.getInstance().isShowCastSession()) {
                season_detail_parent_layout.setVisibility(View.VISIBLE);
            }

            final TextView showRatingTextView = (TextView) findViewById(R.id.rating);
            final TextView showReleaseDateTextView = (TextView) findViewById(R.id.date);
            series_image_image_view = (ImageView) findViewById(R.id.series_image_image_view);

            ((TextView) findViewById(R.id.season_title_parent)).setText("" + item.getContent().getTitle());
            ((TextView) findViewById(R.id.season_title_parent)).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.season_title_parent)).requestFocus();

            if (movieThemeInfo != null) {

                if (movieThemeInfo.getTitle_color() != null)
                    ((TextView) findViewById(R.id.season_title_parent)).setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
            }
            closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
            season_extra_name = (TextView) findViewById(R.id.season_extra_name);
            videoShoppingMovies = (TextView) findViewById(R.id.videoShoppingMovies);


            final View v = findViewById(R.id.center_vertical_line);
            // counts how many of rating and release date are missing
            int flaccidValue = 0;
            // A rating made only of spaces counts as missing, because it is trimmed before the
            // empty check.
            if (item.getContent().getRating() != null && !item.getContent().getRating().trim().isEmpty()) {
                showRatingTextView.setVisibility(View.VISIBLE);
                showRatingTextView.setText("" + item.getContent().getRating());
            } else {
                showRatingTextView.setVisibility(View.GONE);
                ++flaccidValue;
            }

            // The divider between rating and date appears only when both are present; with one or
            // none it is hidden.
            if (item.getContent().getRating() != null && !item.getContent().getRating().trim().isEmpty() && item.getContent().getRelease_date() != null && !item.getContent().getRelease_date().trim().isEmpty()) {

                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            if (item.getContent().getRelease_date() != null && !item.getContent().getRelease_date().trim().isEmpty()) {

                showReleaseDateTextView.setVisibility(View.VISIBLE);
                showReleaseDateTextView.setText("" + item.getContent().getRelease_date());
            } else {
                showReleaseDateTextView.setVisibility(View.GONE);
                ++flaccidValue;
            }

            LinearLayout ratingDateLatout = (LinearLayout) findViewById(R.id.movies_rating_date_latout);
            // The whole row is hidden only when both values are missing. For example, a rating of
            // "PG" with a blank date gives a count of 1, so the row stays visible, the date view
            // is gone and the divider is hidden.
            if (flaccidValue == 2) {
                ratingDateLatout.setVisibility(View.GONE);
            } else {
                ratingDateLatout.setVisibility(View.VISIBLE);
            }

            if (movieThemeInfo != null) {

                if (movieThemeInfo.getCategory_title_color() != null)
                    showRatingTextView.setTextColor(Color.parseColor(movieThemeInfo.getCategory_title_color()));

                if (movieThemeInfo.getDate_color() != null)
                    showReleaseDateTextView.setTextColor(Color.parseColor(movieThemeInfo.getDate_color()));
            }


            season_name = (TextView) findViewById(R.id.season_name);

            final TextView series_name = (TextView) findViewById(R.id.video_name);
            series_name.setText(item.getContent().getTitle());

            if (movieThemeInfo != null) {
                if (movieThemeInfo.getTitle_color() != null)
                    series_name.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
            }

            final TextView seriesEpisodeNumberAndDescription = (TextView) findViewById(R.id.season_title);

            // Shows the minutes left after whole hours are removed. For a duration of 5400, 5400 %
            // 3600 gives 1800 and 1800 / 60 gives 30, so the text reads "30" plus the minutes
            // string.
            seriesEpisodeNumberAndDescription.setText(
                    ((item.getContent().getDuration() % 3600) / 60) + " " + getString(R.string.mins_text)
            );

            // An inner try, so a color string that cannot be parsed only skips this tint and not
            // the rest of the setup.
            try {
                if (movieThemeInfo != null) {
                    if (movieThemeInfo.getTitle_color() != null)
                        seriesEpisodeNumberAndDescription.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final TextView viewWhoWatchedSeries = (TextView) findViewById(R.id.view_who_btn);
            final ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
            final View closeLayout = findViewById(R.id.closeLayout);

            TextView videoRatingTextView = (TextView) findViewById(R.id.video_rating);
            videoRatingTextView.setText(item.getContent().getRating());
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getCategory_title_color() != null)
                    videoRatingTextView.setTextColor(Color.parseColor(movieThemeInfo.getCategory_title_color()));
            }

            TextView videoRelaseDateTextView = (TextView) findViewById(R.id.video_date);
            // Putting "" in front turns a null release date into the text "null".
            videoRelaseDateTextView.setText("" + item.getContent().getRelease_date());
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getDate_color() != null)
                    videoRelaseDateTextView.setTextColor(Color.parseColor(movieThemeInfo.getDate_color()));
            }

            final TextView viewWhoWatchedSeriesText = (TextView) findViewById(R.id.number_of_friends_who_viewed_text);

            // The friends line needs all three: a user who is not a guest, a friend count other
            // than zero, and the friends-who-viewed client setting on. A count of 1 picks the
            // singular string; for example, 3 picks the plural and reads "3" followed by that
            // text.
            if (!AppSession.getInstance().getMainUser().isGuest() &&
                    item.getFriend_view_count() != 0 &&
                    AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled()
                    ) {

                viewWhoWatchedSeriesText.setText(item.getFriend_view_count() + " " + (item.getFriend_view_count() == 1 ? getString(R.string.friend_also_watch_this) : getString(R.string.friends_also_watch_this)));

                layoutViewWho.setVisibility(View.VISIBLE);
            } else {

                layoutViewWho.setVisibility(View.GONE);
            }

            learn_more_descriptionText = findViewById(R.id.learn_more_description_text);

            final RecyclerView listView = (RecyclerView) findViewById(R.id.right_drawer_recycler_view);

            ImageView profilePlaceHolderImage = (ImageView) findViewById(R.id.profile_place_holder_image);

            // Tints the placeholder and, below, the friends text with the primary color from
            // AppUtils.
            profilePlaceHolderImage.setColorFilter(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivityMovies.this));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                viewWhoWatchedSeriesText.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivityMovies.this));

            } else {

                viewWhoWatchedSeriesText.setTextColor(AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivityMovies.this));
            }

            final EditText videoDescription = (EditText) findViewById(R.id.video_description);

            // Falls back to the placeholder string when the caption is null, the literal "null" in
            // any case, or empty. A caption of only spaces passes these checks and is shown
            // trimmed to nothing.
            videoDescription.setText(
                    (item.getContent().getCaption() != null &&
                            !item.getContent().getCaption().equalsIgnoreCase("null") &&
                            !item.getContent().getCaption().isEmpty()) ? item.getContent().getCaption().trim() : getString(R.string.empty_caption_in_video)
            );
            try {
                if (movieThemeInfo != null) {
                    if (movieThemeInfo.getCaption_text_color() != null)
                        videoDescription.setTextColor(Color.parseColor(movieThemeInfo.getCaption_text_color()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closing the description shows the learn-more button again and resumes playback. It
            // resumes only when nothing is playing, the Ooyala player is active and it exists,
            // which undoes the pause made by the learn-more handler.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);

                    learn_more.setVisibility(View.VISIBLE);

                    if (!isPlaying() && currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                        mOoyala.resume();
                    }
                }
            });

            viewWhoWatchedSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhoWatchedActivity.start(AdvancedVideoPlayerActivityMovies.this, item);
                }
            });


            // Changes the button's background drawable in place, which needs the background to be
            // a GradientDrawable. The stroke width of 2 is in pixels. The M-and-later branch uses
            // the getColor overload that takes a Theme, here passed null.
            final GradientDrawable gD = (GradientDrawable) learn_more.getBackground();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gD.setStroke(2, Color.parseColor("#ffffff"));
                gD.setColor(getResources().getColor(R.color._mm_black_87, null));

                learn_more.setTextColor(Color.parseColor("#ffffff"));
            } else {
                gD.setStroke(2, Color.parseColor("#ffffff"));
                gD.setColor(getResources().getColor(R.color._mm_black_87));

                learn_more.setTextColor(Color.parseColor("#ffffff"));
            }

            final GradientDrawable gD_ViewWhoWatched = (GradientDrawable) viewWhoWatchedSeries.getBackground();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gD_ViewWhoWatched.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this));

                gD_ViewWhoWatched.setColor(getResources().getColor(R.color._mm_black_87, null));
                viewWhoWatchedSeries.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

            } else {

                gD_ViewWhoWatched.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this));

                gD_ViewWhoWatched.setColor(getResources().getColor(R.color._mm_black_87));
                viewWhoWatchedSeries.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }


            // Opening the description hides the learn-more button, moves focus to the close button
            // and pauses playback if it is running.
            learn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    learn_more_descriptionText.setVisibility(View.VISIBLE);

                    closeBtn.requestFocus();

                    learn_more.setVisibility(View.GONE);

                    if (isPlaying()) {
                        pause();
                    }


                }
            });

            // The adapter's highlight color is the AVP color from AppDelegate made darker by 30
            // through AppUtils.getDarkerColor.
            int adapterCurrentSelectedColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
            findViewById(R.id.list_layout).setVisibility(View.VISIBLE);

            findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);

            // Brought to the front so the list spinner and, below, the no-content text draw over
            // the list.
            findViewById(R.id.progressbar_video_list).bringToFront();


            initVideoList(adapterCurrentSelectedColor);

            tvNoContent = (TextView) findViewById(R.id.tvNoContent);

            tvNoContent.bringToFront();

            setProgressBarVisibilty(true);

            AppUtils.changeIndeterminateProgressColor(this, progressBar);

            // Set to movies/series mode so the custom controller can act for this screen.
            controller = (CustomMediaController) findViewById(R.id.controller);

            controller.bringToFront();

            controller.setInMoviesSeries(true);

            forGroundToHidePreLoad = (FrameLayout) findViewById(R.id.forGroundToHidePreLoad);

            ooyalaPlayerLayout = (CustomOoyalaPlayerLayout) findViewById(R.id.fragmentooyalaplayer_videoview);
            // The Ooyala player is built with the key and domain string resources. The
            // controller's completion listener is attached so that the end of a video reaches the
            // controller.
            mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
            mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);

            simpleExoPlayerView = (com.google.android.exoplayer2.ui.PlayerView) findViewById(R.id.player_view);
            // The built-in ExoPlayer controls are turned off; the custom controller above is used
            // instead.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap starts playback only while the description panel is hidden, nothing is
                    // playing and the play icon is visible. play_icon is assigned further down in
                    // this method, so the tap path relies on that assignment having run.
                    if (learn_more_descriptionText != null && learn_more_descriptionText.getVisibility() == View.GONE) {


                        if (!isPlaying() && play_icon.getVisibility() == View.VISIBLE) {

                            isParentVideo = true;

                            if (adapter.getCount() == 1) {
                                isSingleVideo = true;

                                adapter.setCurrentVideoPosition(0);

                            } else {
                                isSingleVideo = false;
                            }

                            // Restores the original item from the intent, so a tap always replays
                            // the parent item even after an extra was played.
                            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(intent.getBundleExtra("newsfeeditem"));

                            controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);

                            // Without a cast session the video plays locally; with one,
                            // directTapPlay handles the tap.
                            if (!hasChromeCastSession()) {
                                startVideoPlayer(newsFeedItem, null);
                            } else {
                                directTapPlay();

                                }
                        }
                    }
                    // Returning false leaves the touch event unconsumed, so other touch handling
                    // on the view still receives it.
                    return false;
                }
            });

            play_icon = (ImageView) findViewById(R.id.play_icon);

            // Tints the play icon with the theme's play-button color, but only when both
            // newsFeedItem and the theme are set.
            if (newsFeedItem != null && movieThemeInfo != null) play_icon.setColorFilter(Color.parseColor(movieThemeInfo.getPlay_button_color()), android.graphics.PorterDuff.Mode.SRC_IN);

            // While casting, the play icon is hidden and the cast icon is set to its active state.
            if (hasChromeCastSession()) {
                setCastMediaIconState(true);
                play_icon.setVisibility(View.GONE);
            }

            // An item of type "movieextra", or a showing cast session, marks the content as not
            // the parent and switches the UI to casting. Otherwise the season image is loaded.
            if (newsFeedItem.getType().equalsIgnoreCase("movieextra") || CastDataProviderSingleton.getInstance().isShowCastSession()) {

                isParentVideo = false;

                CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);

            } else {

                loadSeasonImage();

            }


            videoDescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);

            tracker = LikeAndCommentTracker.getInstance();

            updateSeasonNameTab();

            // The shopping tab is set up only when the client, its video-shopping settings and the
            // enable flag are all present; in every other case the tab is hidden.
            if (AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null
                    && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping())
                setVideoShoppingTab();
            else
                videoShoppingMovies.setVisibility(View.GONE);


            // Marks section 0 as the one playing and passes on the tab state. This needs adapter
            // to be non-null by now, or the outer catch ends the setup.
            adapter.setWhichSectionIsInPlayingMode(0);
            adapter.setMovieTabSelected(isMovieTabSelected);

            // Tab colors and labels are applied only inside this theme check. The client's labels
            // replace the defaults only when they are not blank.
            if (movieThemeInfo != null && movieThemeInfo.getTab_text_color() != null) {

                season_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));

                if (AppSession.getInstance().getObvoMexClient().getMovie_detail_label() != null &&
                        !AppSession.getInstance().getObvoMexClient().getMovie_detail_label().trim().isEmpty()) {

                    season_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_detail_label());
                }
                if (AppSession.getInstance().getObvoMexClient().getMovie_extra_label() != null &&
                        !AppSession.getInstance().getObvoMexClient().getMovie_extra_label().trim().isEmpty()) {

                    season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_extra_label());
                }

                season_extra_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));
            }

            // Switching to the movie tab rebuilds the list with only movieVideo. Its row is marked
            // as current only when it is the item in play and playback is running. A different
            // item sets the position to -1, which means no row is highlighted.
            season_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    updateSeasonNameTab();
                    isVideoShoppingTabSelected = false;
                    avpVideoList.setVisibility(View.VISIBLE);
                    movies_shopping_list.setVisibility(View.GONE);

                    isMovieTabSelected = true;
                    isExtraResponseReceived = false;
                    adapter.setMovieTabSelected(isMovieTabSelected);
                    adapter.clear();
                    if (movieVideo != null) {
                        setUrl(movieVideo);
                    }
                    adapter.add(movieVideo);
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                    initList();

                    if (newsFeedItem.getId().equalsIgnoreCase(movieVideo.getId())) {
                        if (isPlaying()) {
                            adapter.setCurrentVideoPosition(0);
                        }
                    } else {
                        adapter.setCurrentVideoPosition(-1);
                    }
                    adapter.notifyDataSetChanged();
                    tvNoContent.setVisibility(View.GONE);
                    handleVisibilityNextPrevious();
                }
            });
            season_extra_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The extras fetch runs at most once each time the movie tab is entered,
                    // because the flag is set right after the call starts and not when the
                    // response arrives.
                    if (!isExtraResponseReceived) {
                        try {
                            isVideoShoppingTabSelected = false;
                            avpVideoList.setVisibility(View.VISIBLE);
                            movies_shopping_list.setVisibility(View.GONE);
                            updateMovieExtraTab();
                            // Clears any expanded row and the view-extras state left from the
                            // earlier extras list.
                            adapter.expandedPosition = -1;
                            adapter.isViewExtras = false;

                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }

                        isMovieTabSelected = false;
                        adapter.setMovieTabSelected(isMovieTabSelected);

                        progressBarLoadingMore.setVisibility(View.GONE);

                        fetchRelatedVideosFreshCall();

                        handleVisibilityNextPrevious();

                        isExtraResponseReceived = true;

                    }


                }
            });


            // With video shopping on, the selected color comes from the primary color and the
            // non-selected color comes from the shopping header setting when that setting is not
            // empty. The movie tab starts in the non-selected color. Otherwise the theme's
            // selected tab color is used for both.
            if (AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null
                    && AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()) {

                selectedTabColor = AppUtils.getObvomexPrimaryColorCmsString(this);

                if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color())) {

                    nonSelectedColor = AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color();

                    season_name.setTextColor(Color.parseColor(nonSelectedColor));
                }
            } else {

                if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {

                    selectedTabColor = movieThemeInfo.getSelected_tab_color();
                    nonSelectedColor = selectedTabColor;

                }

            }

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

    }

    /**
     * The kinds of player the activity can drive; currentVideoPlayerType holds one of them.
     */
    private enum PlayerType {OOYALA, AVP, BRIGHTCOVE, IVS}

}
