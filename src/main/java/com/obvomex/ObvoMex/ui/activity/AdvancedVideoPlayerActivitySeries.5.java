package com.obvomex.ObvoMex.ui.activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries  extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private ListView avpVideoList;
    private ProgressBar progressBar;

    public LikeAndCommentTracker tracker;

    private long id = -1;
    private ListView series_shopping_list;

    private boolean isPlayerReady,isMediaPlayerPrepared;
    private Filters.CardFilters cardFilters;

    private MovieThemeInfo movieThemeInfo;
    private TextView season_name,season_extra_name,videoShoppingSeries;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private String series_title;

    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;

    private FrameLayout frame_parent_video_player_view;
    private FrameLayout forGroundToHidePreLoad;
    private View layoutViewWho;
    private TextView learn_more;
    private CustomMediaController controller;

    private NewsFeedResponse seasionBean;
    private HorizontalScrollView parent_stripe;

    private ImageView series_image_image_view;
    private TextView tvNoContent;
    private LinearLayout season_detail_parent_layout;
    private View progressBarLoadingMore;
    private LinearLayout episode_extra_stripe,parent_over_lay_details;

    private VideoPlayerType currentVideoPlayerType;
    private Ooyala mOoyala;
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private Fragment videodescriptionFragment;

    private int selectedPosition = 0;
    private NewsFeedItem directPlayVideo = null;
    private boolean isSeasonTabSelected = true;

    /**
     * Each thread stays null until its first request. Callers check for null and isAlive before
     * interrupting.
     */
    private Thread fetchEpisodeThred=null;
    private Thread requestExtraListThred=null;

    private boolean isVideoShoppingTabSelected = false;
    /**
     * Both colours start as the same value and only diverge when video shopping supplies a
     * non-selected colour.
     */
    String selectedTabColor = "#1894c7";
    String nonSelectedColor = "#1894c7";
    private boolean isExtraAvailable = true;

    /**
     * Expects controller, progressBar, adapter, avpVideoList, series_shopping_list,
     * progressBarLoadingMore, episode_extra_stripe and parent_over_lay_details to be assigned
     * already, because they are used here without null checks. seasionBean and its theme info must
     * be non-null and hold colour strings that Color.parseColor accepts. movieThemeInfo, by
     * contrast, may be null.
     */
    private void initViews(NewsFeedItem card) {
        cardFilters = new Filters().new CardFilters();

        layoutViewWho = findViewById(R.id.btn_who_view);
        frame_parent_video_player_view = (FrameLayout) findViewById(R.id.frame_parent);



        frame_parent_video_player_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap shows the controller only after one of the players has reported
                // readiness. Before that, tapping the video frame does nothing.
                if (controller !=null && !controller.isShowing() && (isMediaPlayerPrepared ||isPlayerReady )){
                    controller.show();
                }
            }
        });
        learn_more = (TextView) findViewById(R.id.learn_more_title);
        if (learn_more != null){
            learn_more.setVisibility(card.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
        }

        season_detail_parent_layout = findViewById(R.id.season_detail_parent_layout);

        TextView season_title_parent = (TextView) findViewById(R.id.season_title_parent);
        TextView rating = findViewById(R.id.rating);
        TextView date = findViewById(R.id.date);
        TextView season_name_parent = (TextView) findViewById(R.id.season_name_parent);
        if (series_title != null) {
            season_title_parent.setText(series_title);
        }
        // Theme colours are applied only when a colour string is present. The layout colour stays
        // otherwise.
        if(movieThemeInfo!=null&& movieThemeInfo.getTitle_color()!=null) {
            season_title_parent.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
        }
        series_image_image_view = findViewById(R.id.series_image_image_view);
        season_extra_name = (TextView) findViewById(R.id.season_extra_name);
        videoShoppingSeries = (TextView) findViewById(R.id.videoShoppingSeries);

        season_name_parent.setText(card.getContent().getTitle());

        season_name_parent.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));
        LinearLayout rating_layout=findViewById(R.id.rating_layout);
        LinearLayout date_layout=findViewById(R.id.date_layout);
        if (card.getContent().getRating() != null && !card.getContent().getRating().trim().isEmpty()) {
            rating_layout.setVisibility(View.VISIBLE);
            rating.setText("" + card.getContent().getRating());
            rating.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));

        }else{
            rating_layout.setVisibility(View.GONE);
        }

        if (card.getContent().getRelease_date() != null && !card.getContent().getRelease_date().trim().isEmpty()) {
            date_layout.setVisibility(View.VISIBLE);
            date.setText("" + card.getContent().getRelease_date());
            date.setTextColor(Color.parseColor(seasionBean.getTheme_info().getDate_color()));
        }else{
            date_layout.setVisibility(View.GONE);
        }

        findViewById(R.id.parent_stripe).setVisibility(View.VISIBLE);
        season_name = (TextView) findViewById(R.id.season_name);
        // A configured episode label wins when it is non-blank. Otherwise the plural resource is
        // shown upper-cased.
        if(AppSession.getInstance().getObvoMexClient().getEpisode_detail_label()!=null&&!AppSession.getInstance().getObvoMexClient().getEpisode_detail_label().trim().isEmpty()) {
            season_name.setText(AppSession.getInstance().getObvoMexClient().getEpisode_detail_label());
        }else {
            season_name.setText(getResources().getString(R.string.epishods_plural).toUpperCase());
        }
        if(movieThemeInfo!=null&&movieThemeInfo.getTab_text_color()!=null) {
            season_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));


            if(AppSession.getInstance().getObvoMexClient().getSeason_extra_label()!=null&&!AppSession.getInstance().getObvoMexClient().getSeason_extra_label().trim().isEmpty()) {
                season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getSeason_extra_label());
            }
            season_extra_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));
            videoShoppingSeries.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));
        }

        TextView video_name = (TextView) findViewById(R.id.video_name);
        video_name.setText("" + series_title);
        if(movieThemeInfo!=null && movieThemeInfo.getTitle_color()!=null) {
            video_name.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
        }

        TextView season_title = (TextView) findViewById(R.id.season_title);
        season_title.setText(card.getContent().getTitle());
        season_title.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));

        TextView viewBtnWho = (TextView) findViewById(R.id.view_who_btn);
        ImageView close = (ImageView) findViewById(R.id.close_btn);
        View closeLayout = findViewById(R.id.closeLayout);
        TextView rating_text = (TextView) findViewById(R.id.video_rating);
        rating_text.setText(card.getContent().getRating());
        rating_text.setTextColor(Color.parseColor(seasionBean.getTheme_info().getCategory_title_color()));
        TextView date_text = (TextView) findViewById(R.id.video_date);
        date_text.setText(card.getContent().getRelease_date());
        date_text.setTextColor(Color.parseColor(seasionBean.getTheme_info().getDate_color()));

        TextView tv_number_of_friends_who_viewed_text = (TextView) findViewById(R.id.number_of_friends_who_viewed_text);
        ImageView iv_profile_place_holder_image = findViewById(R.id.profile_place_holder_image);
        iv_profile_place_holder_image.setColorFilter(AppUtils.getObvomexPrimaryColorCms(this));
        // The count row appears only for a non-guest user with a non-zero friend count and the
        // series setting enabled. A count of 1 picks the singular string, so 1 gives "1 " plus the
        // singular text and 3 gives "3 " plus the plural text.
        if (!AppSession.getInstance().getMainUser().isGuest() && card.getFriend_view_count() != 0 && AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled()) {
            tv_number_of_friends_who_viewed_text.setText(card.getFriend_view_count() + " " + (card.getFriend_view_count() == 1 ? getString(R.string.friend_also_watch_this) : getString(R.string.friends_also_watch_this)));
            layoutViewWho.setVisibility(View.VISIBLE);
        } else {
            layoutViewWho.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            tv_number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        } else {
            tv_number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }


        EditText video_description = (EditText) findViewById(R.id.video_description);
        // A caption equal to the text "null" in any letter case counts as absent, just like null
        // or empty. In that case the empty-caption string is shown.
        video_description.setText(card.getContent().getCaption() != null && !card.getContent().getCaption().equalsIgnoreCase("null") && !card.getContent().getCaption().isEmpty() ? card.getContent().getCaption().trim() : getString(R.string.empty_caption_in_video));
        // If the caption colour cannot be parsed, only the exception message is logged, and the
        // description keeps its layout colour instead of crashing setup.
        try {
            video_description.setTextColor(Color.parseColor(seasionBean.getTheme_info().getCaption_text_color()));

        }catch (Exception ex){
            AndroidLogger.logException(ex.getMessage());
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                learn_more.setVisibility(View.VISIBLE);
                // Playback resumes only on the Ooyala player and only if it is not already
                // playing. This undoes the pause made when the learn-more text was opened.
                if (!isPlaying() && currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala != null){
                    mOoyala.resume();
                }
            }
        });
        viewBtnWho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhoWatchedActivity.start(AdvancedVideoPlayerActivitySeries.this, card);
            }
        });

        List<GenreItem> genres = new ArrayList<>();
        List<GenreItem> unique_genres = new ArrayList<>();

        // Filter entries come from the shared season list when it has items. Otherwise they come
        // from the cards of seasionBean.
        if(SeasonAdapterData.getInstance().getSeasonList()!=null
                &&SeasonAdapterData.getInstance().getSeasonList().size()>0){
            for (NewsFeedItem item : SeasonAdapterData.getInstance().getSeasonList()) {
                genres.add(new GenreItem(item));
            }
        }else{
            for (NewsFeedItem item : seasionBean.getCards()) {
                genres.add(new GenreItem(item));
            }
        }


        // drop genres whose id is already present
        try {
            boolean isExists;
            // Keeps the first genre seen for each id and preserves the input order. For example,
            // ids 5, 7, 5 become 5, 7. The nested scan is quadratic, which matters only for long
            // season lists.
            for (int i = 0; i < genres.size(); i++) {
                isExists = false;
                for (int j = 0; j < unique_genres.size(); j++) {
                    if (genres.get(i).getId() == unique_genres.get(j).getId()) {
                        isExists = true;
                    }
                }
                if (!isExists) {
                    unique_genres.add(genres.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The same list object is refilled rather than replaced, so the adapter built below
        // receives the de-duplicated genres.
        genres.clear();
        genres.addAll(unique_genres);

        filterRecyclerViewAdapter = new FilterRecyclerViewAdapterSeries(this,null,genres);
        // Single selection. selectedPosition defaults to 0, so the first genre starts highlighted
        // unless changed before this point.
        filterRecyclerViewAdapter.IS_MULTIPLE_SELECTION = false;
        filterRecyclerViewAdapter.setSelectedPosition(selectedPosition);

        RecyclerView parentRecyclerView = findViewById(R.id.right_drawer_recycler_view);
        parentRecyclerView.setAdapter(filterRecyclerViewAdapter);
        filterRecyclerViewAdapter.notifyData();
        // The learn-more and who-watched backgrounds must be GradientDrawable in the layout, or
        // these casts throw ClassCastException. Both get a 2 px stroke.
        GradientDrawable drawable = (GradientDrawable) learn_more.getBackground();
        // From API 23 the theme-aware getColor overload is used. The older overload gives the same
        // colour on earlier versions.
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.setStroke(2, Color.parseColor("#ffffff")); // set stroke width and stroke color
            drawable.setColor(getResources().getColor(R.color._mm_black_87,null));
            learn_more.setTextColor(Color.parseColor("#ffffff"));
        }else{
            drawable.setStroke(2, Color.parseColor("#ffffff")); // set stroke width and stroke color
            drawable.setColor(getResources().getColor(R.color._mm_black_87));
            learn_more.setTextColor(Color.parseColor("#ffffff"));
        }


        GradientDrawable dr = (GradientDrawable) viewBtnWho.getBackground();
        if (Build.VERSION.SDK_INT >= 23) {
            dr.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this)); // set stroke width and stroke color
            dr.setColor(getResources().getColor(R.color._mm_black_87,null));
            viewBtnWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }else{
            dr.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this)); // set stroke width and stroke color
            dr.setColor(getResources().getColor(R.color._mm_black_87));
            viewBtnWho.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }


        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                findViewById(R.id.learn_more_description_text).setVisibility(View.VISIBLE);
                learn_more.setVisibility(View.GONE);
                if (isPlaying()) pause();
            }
        });

        // The list colour is the AVP colour darkened by 30 and passed to the list setup. The
        // surrounding list_layout is forced to black.
        int avpVideoListColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);



        findViewById(R.id.progressbar_video_list).bringToFront();
        initVideoList(avpVideoListColor);

        tvNoContent = (TextView) findViewById(R.id.tvNoContent);
        tvNoContent.bringToFront();

        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        // The loading spinner is shown only when no cast session is being displayed.
        if (!CastDataProviderSingleton.getInstance().isShowCastSession()) {
            progressBar.setVisibility(View.VISIBLE);
        }


        controller.bringToFront();
        controller.requestLayout();
        controller.setInMoviesSeries(true);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);
        forGroundToHidePreLoad=findViewById(R.id.forGroundToHidePreLoad);

        ooyalaPlayerLayout =  findViewById(R.id.fragmentooyalaplayer_videoview);
        mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
        // When an Ooyala video completes, the controller's listener is called.
        mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);
        if (hasChromeCastSession()) setCastMediaIconState(true);

        // The season image is loaded only when no single video was handed in for direct play.
        if (directPlayVideo == null) loadSeasonImage();


        videodescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);

        setCustomActionBar();

        tracker = LikeAndCommentTracker.getInstance();


        // This runs whatever the theme, so the extras label always ends up set, using the string
        // resource as fallback. The earlier assignment only happened when a tab text colour was
        // present.
        if(AppSession.getInstance().getObvoMexClient().getSeason_extra_label()!=null&&!AppSession.getInstance().getObvoMexClient().getSeason_extra_label().trim().isEmpty()) {
            season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getSeason_extra_label());
        }else {
            season_extra_name.setText(getString(R.string.extras_plural));
        }

        // The screen opens with the extras stripe hidden, the overlay details visible and the
        // episodes tab styled as selected.
        episode_extra_stripe.setVisibility(View.GONE);
        parent_over_lay_details.setVisibility(View.VISIBLE);
        setSeasonTabSelected();

        if(AppSession.getInstance().getObvoMexClient()!=null&&AppSession.getInstance().getObvoMexClient().getVideo_shopping()!=null
                &&AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping()){
            setVideoShoppingTab();
        }else{
            videoShoppingSeries.setVisibility(View.GONE);
        }


        // The adapter has to exist before this call. It is told which tab is active so it can
        // render rows for that tab.
        adapter.setMovieTabSelected(isSeasonTabSelected);

        season_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVideoShoppingTabSelected = false;
                findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);

                avpVideoList.setBackgroundColor(Color.BLACK);
                // Tab styling switches back to episodes only when extras exist or the current item
                // is a video-shopping item. The list itself is reloaded either way.
                if(isExtraAvailable || getSelectedNewsFeedItem(adapter.getCurrentVideoPosition()).isVideo_shopping()) {
                    setSeasonTabSelected();
                }
                avpVideoList.setVisibility(View.VISIBLE);
                series_shopping_list.setVisibility(View.GONE);

                // Resetting expandedPosition to -1 collapses any expanded row before the list is
                // reloaded. isViewExtras marks which tab the rows belong to.
                try {
                    adapter.expandedPosition=-1;
                    adapter.isViewExtras = false;
                }catch (Exception e){
                    e.printStackTrace();
                }


                progressBarLoadingMore.setVisibility(View.GONE);
                isSeasonTabSelected = true;
                adapter.setMovieTabSelected(isSeasonTabSelected);

                // The other tab's loader is interrupted before a fresh episodes request starts.
                // Interrupt only sets a flag, so a thread that never checks it keeps running until
                // it finishes on its own.
                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
                if(requestExtraListThred!=null&&requestExtraListThred.isAlive()){
                    requestExtraListThred.interrupt();
                }
                // Paging state is cleared so the fresh request does not continue from the previous
                // tab's position.
                adapter.setPagination(null);


                fetchRelatedVideosFreshCall();
                handleVisibilityNextPrevious();
            }
        });

        season_extra_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findViewById(R.id.list_layout).setBackgroundColor(Color.BLACK);
                avpVideoList.setBackgroundColor(Color.BLACK);
                isVideoShoppingTabSelected = false;
                updateExtraSelectedTab();
                avpVideoList.setVisibility(View.VISIBLE);
                series_shopping_list.setVisibility(View.GONE);
                try {
                    adapter.expandedPosition=-1;
                    adapter.isViewExtras = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                progressBarLoadingMore.setVisibility(View.GONE);
                isSeasonTabSelected = false;
                adapter.setMovieTabSelected(isSeasonTabSelected);

                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
                // This mirrors the episodes tab: the episode loader is interrupted and paging is
                // cleared before extras are requested.
                if(fetchEpisodeThred!=null&&fetchEpisodeThred.isAlive()) {
                    fetchEpisodeThred.interrupt();
                }
                adapter.setPagination(null);

                requestExtrasListFreshCall();
                handleVisibilityNextPrevious();

            }
        });

        // With video shopping enabled, the selected tab uses the CMS primary colour, and the
        // unselected colour comes from the shopping config only when it is non-empty. Otherwise
        // both colours take the theme's selected tab colour. Unselected tabs then look the same as
        // the selected one.
        if(AppSession.getInstance().getObvoMexClient()!=null&&AppSession.getInstance().getObvoMexClient().getVideo_shopping()!=null&&AppSession.getInstance().getObvoMexClient().getVideo_shopping().isEnable_video_shopping() ) {
            selectedTabColor = AppUtils.getObvomexPrimaryColorCmsString(this);
            if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color())){
                nonSelectedColor =  AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVs_non_selected_header_color();
                season_name.setTextColor(Color.parseColor(nonSelectedColor));
            }
        }else{
            if(movieThemeInfo!=null&&movieThemeInfo.getSelected_tab_color()!=null) {
                selectedTabColor = movieThemeInfo.getSelected_tab_color();
                nonSelectedColor = selectedTabColor;
            }
        }
    }
}
