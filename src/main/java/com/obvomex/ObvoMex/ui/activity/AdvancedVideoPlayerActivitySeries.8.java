package com.obvomex.ObvoMex.ui.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Player screen for a series. Seasons load on a background thread in fetchSeasons, and every view
 * change is posted back with runOnUiThread. The season list is held in the shared
 * SeasonAdapterData singleton rather than in this activity.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick,
        ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback,
        Popup.OnPopupItemClickListener, Observer {

    private ProgressBar progressBar;
    private View progressBarLoadingMore;
    private DrawerLayout drawerLayout;

    private HorizontalScrollView parent_stripe;

    /**
     * Holds the most recent seasons response page. It is overwritten on every fetch and read later
     * on the UI thread for pagination and theme colours.
     */
    private NewsFeedResponse seasionBean;
    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;


    private String url;
    private Bitmap thumb;

    /**
     * An index into the shared SeasonAdapterData season list, not into a single response page.
     * When a video is played directly, it is set from the position of the matching card in the
     * latest page.
     */
    private int selectedPosition = 0;

    /**
     * -1 means no series id was given. In that case fetchSeasons sends no request and only hides
     * the loader.
     */
    private long id = -1;
    private boolean isLoading = true;
    private TextView tvNoContentMain;

    private NewsFeedItem directPlayVideo = null;

    private LikeCommentBar likeCommentBar = null;


    private boolean isSeasonTabSelected = true;
    /**
     * Parsed with Color.parseColor, so it must stay a "#RRGGBB" or "#AARRGGBB" string. Any other
     * form throws at parse time.
     */
    String selectedTabColor = "#1894c7";

    private TextView season_name, season_extra_name;
    private LinearLayout episode_extra_stripe;

    /**
     * Stays -1 until a season is picked. It is compared with each card's content id to find the
     * direct-play season, then overwritten with the id of the season actually shown.
     */
    private long seriesId = -1;
    private String selectedSeasonTitle = null;


    /**
     * False only after the extras request returns an empty list. In that case the season tab is
     * drawn as the only tab.
     */
    private boolean isExtraAvailable = true;

    /**
     * The loader is shown only for the first page ("1"). Later pages rely on
     * progressBarLoadingMore, so a full-screen loader does not cover a list that is already shown.
     */
    private void fetchSeasons() {
        if (getPageNumberAlbum().equalsIgnoreCase("1")) {
            setLoaderVisible(true);
        }

        // Network and thumbnail work block, so they run here and not on the UI thread. Each call
        // replaces fetchSeasonThread and does not stop a thread that is still running.
        fetchSeasonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();

                    if (oAuthAccessToken != null) {
                        String birthYear = null;
                        String gender = null;

                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        // Guests and signed-out users send neither age nor gender. Both stay null.
                        boolean isLoggedIn = mainUser != null && !AppSession.getInstance().getMainUser().isGuest();

                        if (isLoggedIn) {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {

                                String birth_date = AppSession.getInstance().getMainUser().getBirthDate();

                                birth_date = DateUtils.formatBirthDate(birth_date);

                                // formatBirthDate must return "MM/dd/yyyy". Otherwise
                                // DateTime.parse throws, the outer catch only logs, and no seasons
                                // load.
                                DateTime birthDt = DateTime.parse(birth_date, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                DateTime currentTime = DateTime.now();
                                // This is the current year minus the birth year, which is an age,
                                // despite the variable name birthYear. Month and day are ignored.
                                // For a user born 30 years before the current year, it sends "30"
                                // even before the birthday has passed.
                                int year = currentTime.minusYears(birthDt.year().get()).getYear();

                                birthYear = year + "";
                            }
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }

                        }

                        String longitude = null;
                        String latitude = null;

                        // A failed location lookup is logged and the request still goes out with
                        // null latitude and longitude.
                        try {
                            Location location = AppDelegate.getInstance().getCurrentLocation();
                            if (location != null) {
                                latitude = location.getLatitude() + "";
                                longitude = location.getLongitude() + "";
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        Response response = null;

                        if (id != -1) {

                            response = RestContext.getSeasonsWithFilter(oAuthAccessToken.getAccessToken(), id + "",
                                    getPageNumberAlbum(), latitude, longitude, birthYear, gender, AdvancedVideoPlayerActivitySeries.this);

                            // The cast assumes the seasons endpoint answers with a
                            // NewsFeedResponse. A null response leaves seasionBean null.
                            seasionBean = (NewsFeedResponse) response;

                            endPointMethodId = String.valueOf(id);
                            endPointMethodName = "seasons";

                            // The series title is optional. A card without content is logged and
                            // the rest of the load continues.
                            if(seasionBean!=null && seasionBean.getCard()!=null){
                               try {
                                   series_title = seasionBean.getCard().getContent().getTitle();
                               }catch (Exception e){
                                   AndroidLogger.logException(e.getMessage());
                               }
                            }

                            boolean seasonsAdded = false;
                            // Seasons are added to the shared list only while it is empty. This
                            // keeps later pages or repeat fetches from adding the same seasons
                            // twice.
                            if (SeasonAdapterData.getInstance().getSeasonList().size() == 0) {
                                if (seasionBean != null && seasionBean.getCards() != null) {
                                    SeasonAdapterData.getInstance().addSeasons(seasionBean.getCards());
                                    seasonsAdded = true;
                                }
                            }

                            // On direct play, this page's cards are appended even if the list
                            // already has entries, unless the block above just added them. The
                            // loop then picks the card whose content id equals seriesId. If
                            // several match, the last one wins.
                            if (directPlayVideo != null) {
                                if (seasionBean != null && seasionBean.getCards() != null && !seasonsAdded) {
                                    SeasonAdapterData.getInstance().addSeasons(seasionBean.getCards());
                                }
                                for (int i = 0; i < seasionBean.getCards().size(); i++) {
                                    NewsFeedItem card = seasionBean.getCards().get(i);
                                    if (seriesId == card.getContent().getId())
                                        selectedPosition = i;
                                }
                            }

                            // An empty season page shows the "no season" text and locks the drawer
                            // closed, so no season can be picked.
                            if (seasionBean != null && seasionBean.getCards().size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvNoContentMain.setVisibility(View.VISIBLE);
                                        tvNoContentMain.setText(R.string.no_season_available);
                                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    }
                                });
                            } else {
                                try {
                                    // If the position is out of range, the error is only logged
                                    // and selectedSeasonTitle keeps its earlier value.
                                    NewsFeedItem seasonfeedItem = SeasonAdapterData.getInstance().getSeasonList().get(selectedPosition);
                                    selectedSeasonTitle = seasonfeedItem.getContent().getTitle();
                                } catch (Exception e) {
                                    AndroidLogger.logException(e.getMessage());
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvNoContentMain.setVisibility(View.GONE);
                                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    }
                                });

                                // This guards the index so the shared list is never read past its
                                // end.
                                if (SeasonAdapterData.getInstance().getSeasonList().size() > selectedPosition) {
                                    newsFeedItem = SeasonAdapterData.getInstance().getSeasonList().get(selectedPosition);

                                    // Copies the direct-play URL onto the chosen season item, so
                                    // the player starts that video instead of the season's own
                                    // URL.
                                    if (newsFeedItem != null && directPlayVideo != null && directPlayVideo.playableUrl != null) {
                                        newsFeedItem.playableUrl = directPlayVideo.playableUrl;
                                    }

                                    seriesId = newsFeedItem.getContent().getId();
                                    url = newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl();
                                    // Runs on this background thread because creating the
                                    // thumbnail is blocking work.
                                    thumb = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);

                                    adapter.setPagination(seasionBean.getPagination());

                                    movieThemeInfo = seasionBean.getTheme_info();
                                    if (movieThemeInfo != null) {
                                        if (movieThemeInfo.getRec_and_extra_bg_color() != null) {
                                            // The colour comes from the server and goes through
                                            // Color.parseColor. A malformed value throws, which
                                            // the outer catch only logs, and that skips the rest
                                            // of the setup below.
                                            parent_stripe.setBackgroundColor(Color.parseColor(movieThemeInfo.getRec_and_extra_bg_color()));
                                        }
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // initViews must run before the like/comment bar is
                                            // set up. isLoading is cleared only once the views
                                            // exist.
                                            initViews(newsFeedItem);
                                            isLoading = false;

                                            likeCommentBar = findViewById(R.id.layout_discussion_container);
                                            likeCommentBar.setBaseParentActivity(AdvancedVideoPlayerActivitySeries.this);
                                            // The bar keeps the item as JSON in its tag, alongside
                                            // the populated card info.
                                            likeCommentBar.setTag(ConversionHelper.objectToJson(newsFeedItem));
                                            likeCommentBar.setBackground(seasionBean.getTheme_info().getLike_bar_background_color());
                                            likeCommentBar.populateCardInfo(newsFeedItem);

                                            if (directPlayVideo != null) {
                                                // A direct-play extra opens straight on the Extras
                                                // tab. expandedPosition -1 collapses any expanded
                                                // row.
                                                if (directPlayVideo.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                                                    try {
                                                        episode_extra_stripe.setVisibility(View.VISIBLE);
                                                        adapter.expandedPosition = -1;
                                                        adapter.isViewExtras = true;
                                                        isSeasonTabSelected = false;
                                                    } catch (Exception e) {
                                                        AndroidLogger.logException(e.getMessage());
                                                    }

                                                    updateExtraSelectedTab();

                                                    adapter.setMovieTabSelected(isSeasonTabSelected);

                                                    progressBarLoadingMore.setVisibility(View.GONE);
                                                    // The Extras tab is already selected here, so no
                                                    // size callback is needed.
                                                    requestExtrasListFreshCall();
                                                } else {
                                                    // For other direct-play types, the extras count
                                                    // decides the tab layout. Related videos are fetched
                                                    // only after that decision, in both branches.
                                                    requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                                                        @Override
                                                        public void onExtraListReceived(int extraListSize) {
                                                            // With no extras, the extras label is hidden and the
                                                            // season label becomes a lone header.
                                                            if (extraListSize == 0) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        episode_extra_stripe.setVisibility(View.VISIBLE);
                                                                        isExtraAvailable = false;
                                                                        if (season_extra_name != null)
                                                                            season_extra_name.setVisibility(View.GONE);
                                                                        GradientDrawable drawable = (GradientDrawable) season_name.getBackground();

                                                                        // With video shopping on, the season label is a
                                                                        // filled, centred tab. Without it, it becomes a
                                                                        // transparent, left-aligned header with no border.
                                                                        if(isVideoShoppingEnabledFromCMS()){
                                                                            drawable.setColor(Color.parseColor(selectedTabColor));
                                                                            drawable.setStroke(0, 0);
                                                                            season_name.setGravity(Gravity.CENTER);
                                                                            season_name.setTextColor(Color.WHITE);
                                                                        } else {
                                                                            if (drawable != null) {
                                                                                drawable.setColor(Color.TRANSPARENT);
                                                                                drawable.setStroke(0, 0);
                                                                                season_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                                                            }
                                                                        }

                                                                        fetchRelatedVideos();
                                                                    }
                                                                });
                                                            } else {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // With extras present, both labels show, and the
                                                                        // season label is filled with the selected colour to
                                                                        // mark it as the active tab.
                                                                        isExtraAvailable = true;
                                                                        episode_extra_stripe.setVisibility(View.VISIBLE);
                                                                        if (season_extra_name != null)
                                                                            season_extra_name.setVisibility(View.VISIBLE);


                                                                        if(isVideoShoppingEnabledFromCMS())
                                                                            season_name.setTextColor(Color.WHITE);

                                                                        GradientDrawable drawable = (GradientDrawable) season_name.getBackground();
                                                                        drawable.setColor(Color.parseColor(selectedTabColor));
                                                                        fetchRelatedVideos();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {
                                                // Same tab layout as the direct-play branch above,
                                                // used when the screen opens without a direct-play
                                                // video.
                                                requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                                                    @Override
                                                    public void onExtraListReceived(int extraListSize) {
                                                        if (extraListSize == 0) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    episode_extra_stripe.setVisibility(View.VISIBLE);
                                                                    isExtraAvailable = false;
                                                                    if (season_extra_name != null)
                                                                        season_extra_name.setVisibility(View.GONE);
                                                                    GradientDrawable drawable = (GradientDrawable) season_name.getBackground();

                                                                    if(isVideoShoppingEnabledFromCMS()){
                                                                        drawable.setColor(Color.parseColor(selectedTabColor));
                                                                        season_name.setTextColor(Color.WHITE);
                                                                        drawable.setStroke(0, 0);
                                                                        season_name.setGravity(Gravity.CENTER);

                                                                    } else {
                                                                        if (drawable != null) {
                                                                            drawable.setColor(Color.TRANSPARENT);
                                                                            drawable.setStroke(0, 0);
                                                                            season_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                                                        }
                                                                    }

                                                                    fetchRelatedVideos();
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

                                                                    if(isVideoShoppingEnabledFromCMS())
                                                                        season_name.setTextColor(Color.WHITE);

                                                                    GradientDrawable drawable = (GradientDrawable) season_name.getBackground();
                                                                    drawable.setColor(Color.parseColor(selectedTabColor));
                                                                    fetchRelatedVideos();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    } else {
                        // Without an access token the user is warned, loaders are hidden, and the
                        // thread returns early, skipping the success path below.
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    setLoaderVisible(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                    // Reached only when nothing above throws. The outer catch only logs, so an
                    // exception leaves the first-page loader on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoaderVisible(false);
                        }
                    });

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        fetchSeasonThread.start();

    }


    /**
     * Holds only the latest fetch thread. Earlier threads may still be running and writing to the
     * same fields.
     */
    private Thread fetchSeasonThread;

    /**
     * Set to the series id and "seasons" once a seasons request has been made.
     */
    private String endPointMethodId;
    private String endPointMethodName;

    private String series_title;

}
