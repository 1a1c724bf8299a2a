package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener,
        Observer {
    private View metadataBar;
    private CustomMediaController controller;
    public Configuration configuration;
    private boolean isPaused;
    private boolean isMediaPlayerPrepared;
    private NewsFeedItem newsFeedItem;
    public ImageView ivMetaDataLike, ivMetaDataFavorite;
    private ImageView ivMetaDataComment, ivMetaDataActionMenu;
    private VideoPlayer player;
    private Uri contentUri;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    private long id = -1;
    private boolean isReplayAnimationOnGoing;
    private ListView avpVideoList;
    private boolean isSeasonTabSelected = true;
    private LinearLayout season_detail_parent_layout;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private View metaDataControls;
    private View metaDataTopRightLayout;
    private TextView learn_more;
    private ImageView series_image_image_view;
    private DisplayImageOptions imageOptions;
    private Ooyala mOoyala;
    private NewsFeedItem tempItem;
    private boolean askedUserAccessBeforeVideoPlay;
    private FeaturedFeeds mainFeedThemeInfo;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private ProgressBar progressBar;
    private boolean isFirstVideo = true;
    private boolean isChromeConnected;

    public View getChromeView() {
        controller = (CustomMediaController) findViewById(R.id.controller);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
        CastDataProviderSingleton.getInstance().setPlayerLoader(progressBar);

        metaDataControls = findViewById(R.id.bottom_meta_data_bar_portrait).findViewById(R.id.video_overlay_controls);
        season_detail_parent_layout = (LinearLayout) findViewById(R.id.season_detail_parent_layout);

        // With an active cast session, the controller drives this activity as its media player,
        // and the metadata is shown right away.
        if (hasChromeCastSession()) {
            isChromeConnected = true;
            controller.setMediaPlayer(this);
            initiatePlayerControls();
            showMetaData(true);
        }
        return findViewById(R.id.bottom_meta_data_bar_portrait);
    }

    public void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        // The bar starts GONE. changeVisiblityWithAnimation makes it visible when playback begins.
        metadataBar.setVisibility(View.GONE);
        setMetaData(metadataBar);
    }

    /**
     * When hiding, the bar slides up by its own height and fades out over 100 ms; a 120 px bar
     * ends at translationY -120. It is made VISIBLE first so the slide-in can be seen.
     */
    private void changeVisiblityWithAnimation(final boolean doShow) {
        if (metadataBar != null) {
            metadataBar.setVisibility(View.VISIBLE);
            metadataBar.animate().translationY(doShow ? 0 : -metadataBar.getHeight()).alpha(doShow ? 1.0f : 0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // INVISIBLE rather than GONE keeps the bar's space and height, so the
                            // next hide still has a non-zero offset to slide by.
                            metadataBar.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
                        }
                    })
                    .setDuration(100);
        }
    }

    private void setMetaData(View view) {

        CircularImageView ivMetadataLogo = (CircularImageView) view.findViewById(R.id.meta_data_logo);
        ImageView logoImageView = ivMetadataLogo;


        ImageView ivMetadataLogo_rect = (ImageView) view.findViewById(R.id.meta_data_logo_rect);

        // SQUARE topics use the rectangular logo view; every other shape uses the circular one
        // with no border. Only the chosen view is visible.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            ivMetadataLogo.setVisibility(View.GONE);
            ivMetadataLogo_rect.setVisibility(View.VISIBLE);
            logoImageView = ivMetadataLogo_rect;
        } else {
            ivMetadataLogo.setBorderWidth(0);
            ivMetadataLogo.setVisibility(View.VISIBLE);
            ivMetadataLogo_rect.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.meta_data_title)).setText(newsFeedItem.getContent().getTitle());
        TextView feedTitle = (TextView) view.findViewById(R.id.meta_data_feed_topic);

        // Theme fallback order is the item's theme, then the main feed theme (each field falls
        // back to the community), then the community. Exceptions are logged so that the control
        // wiring below still runs.
        try {
            if (newsFeedItem.getThemeInfo() != null) {
                feedTitle.setText(newsFeedItem.getThemeInfo().getName());
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), logoImageView, imageOptions);
            } else if (mainFeedThemeInfo != null) {
                feedTitle.setText(mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo.getName() : AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(),
                        logoImageView, imageOptions);
            } else {
                feedTitle.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), logoImageView, imageOptions);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        AdvancedVideoPlayerSeriesEpisodesAdapter.EpisodesViewHolder holder =
                new AdvancedVideoPlayerSeriesEpisodesAdapter.EpisodesViewHolder(view);

        // The holder is built over the metadata bar itself, so subscriber info is bound to it at
        // position 0.
        adapter.setSubscriberInfo(newsFeedItem, holder, 0);

        metaDataControls = view.findViewById(R.id.video_overlay_controls);
        metaDataTopRightLayout = view.findViewById(R.id.locked_layout);

        ivMetaDataLike = (ImageView) view.findViewById(R.id.iv_metadata_Like);
        ivMetaDataComment = (ImageView) view.findViewById(R.id.iv_metadata_Comment);
        ivMetaDataActionMenu = (ImageView) view.findViewById(R.id.iv_meta_data_CardActionMenu);
        ivMetaDataLike.setOnClickListener(this);
        ivMetaDataComment.setOnClickListener(this);
        ivMetaDataActionMenu.setOnClickListener(this);

        ivMetaDataFavorite = (ImageView) view.findViewById(R.id.iv_metadata_ivFavorite);
        ivMetaDataFavorite.setOnClickListener(this);
        try {
            AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu, ivMetaDataFavorite);
            // The header color only applies to NEW_CARD layouts. A malformed color string throws
            // from Color.parseColor, and the catch below handles it.
            if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD && newsFeedItem.getThemeInfo() != null &&
                    newsFeedItem.getThemeInfo().getHeader_text_color() != null) {
                feedTitle.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Going offline only shows a warning; the rest of the method still runs.
     */
    private void startVideoPlayer(NewsFeedItem newsFeedItem, Bundle savedInstanceState) {
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }
        if (mOoyala != null) {
            mOoyala.stopOoyalaPlayer();
        }

        // The earlier player is released and dropped before anything else, so two players never
        // run at once.
        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());

        // The list is rebuilt on every call except the first one.
        if (!isFirstVideo) {
            initList();
        }

        isFirstVideo = false;

        // Without access, the item is kept in tempItem with the flag set, and nothing plays from
        // this call. Both players have already been stopped above.
        if (!userHasAccess(newsFeedItem, true)) {
            tempItem = newsFeedItem;
            askedUserAccessBeforeVideoPlay = true;
            return;
        }

        try {
            ImageLoader.getInstance().cancelDisplayTask(this.series_image_image_view);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        learn_more.setVisibility(View.GONE);
        season_detail_parent_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        isPaused = true;

        this.newsFeedItem = newsFeedItem;

        // If smartPlay handles the item, this method stops here, with the loading state already
        // shown.
        if (smartPlay(this.newsFeedItem, 0L)) return;

        learn_more.setVisibility(View.GONE);
        findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
        season_detail_parent_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        isPaused = true;

        if (this.series_image_image_view != null &&
                this.series_image_image_view.getVisibility() == View.VISIBLE) {
            this.series_image_image_view.setVisibility(View.GONE);
        }

        handleVisibilityNextPrevious();

        populateDiscussionDetails(this.newsFeedItem);

        String url = this.newsFeedItem.getContent().getUrl();

        // Only hosted links that have no playableUrl yet need extraction. Both branches finish
        // asynchronously and return, and their callbacks call playVideoAfterUrl themselves.
        if (this.newsFeedItem.playableUrl == null) {
            if (url.contains("vimeo")) {

                VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {

                    @Override
                    public void onSuccess(final VimeoVideo video) {
                        final String stream = video.getBestStream();
                        if (stream != null) {
                            AdvancedVideoPlayerActivitySeries.this.newsFeedItem.playableUrl = stream;
                            // Views and the player are touched here, so the work is posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                                    playVideoAfterUrl(savedInstanceState);
                                }
                            });
                        } else {
                            // Playback is attempted even without a stream. For hosted links,
                            // contentUri then keeps whatever it held before.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    playVideoAfterUrl(savedInstanceState);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failure only logs. No playback call follows, so the progress bar stays
                        // visible.
                        Log.e("Vimeo Error", throwable.getMessage());
                    }
                });

                return;

            } else if (url.contains("youtube") || url.contains("youtu.be")) {
                extractYouTubeUrl(newsFeedItem, AdvancedVideoPlayerActivitySeries.this, url, savedInstanceState);
                return;
            }
        }

        playVideoAfterUrl(savedInstanceState);
    }

    private void playVideoAfterUrl(Bundle savedInstanceState) {
        try {
            int position;
            isReplayAnimationOnGoing = false;

            // For hosted links, contentUri comes only from the extracted playableUrl. Other links
            // use the raw URL unless it is empty.
            if (newsFeedItem != null) {
                if (newsFeedItem.getContent().getUrl().contains("youtube") || newsFeedItem.getContent()
                        .getUrl().contains("youtu.be") || newsFeedItem.getContent().getUrl().contains("vimeo")) {
                    if (newsFeedItem.playableUrl != null) {
                        contentUri = Uri.parse(newsFeedItem.playableUrl);
                    }
                } else if (newsFeedItem.getContent().getUrl() != null && !newsFeedItem.getContent().getUrl().isEmpty()) {
                    contentUri = Uri.parse(newsFeedItem.getContent().getUrl());
                }
            }

            // A saved "videoPosition" overrides the resume position; getInt gives 0 if the key is
            // missing. On that restore path, the prepared flag and overlay reset below are
            // skipped.
            position = getResumePlaybackPosition();
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("videoPosition");
            } else {
                isMediaPlayerPrepared = false;
                progressBar.setVisibility(View.VISIBLE);
                populateDiscussionDetails(newsFeedItem);
                if (controller.isShowing()) {
                    controller.hide();
                }
                showMetaData(true);
            }

            // The player type has to be set before this check, because only the AVP type prepares
            // the content Uri here.
            setPlayerType(newsFeedItem);
            if ((currentVideoPlayerType == VideoPlayerType.AVP)) {
                preparePlayer(contentUri, true);
            }
            setupPlayersVisibility();

            startVideo(position);

            changeVisiblityWithAnimation(true);

            adapter.setMovieTabSelected(isSeasonTabSelected);

            progressBar.setVisibility(View.GONE);
            AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
            updateLayout();
            startUpdateThread();
            // Guest users never trigger a view request.
            if (newsFeedItem != null && !AppSession.getInstance().getMainUser().isGuest()) {
                requestViewGroup(newsFeedItem);
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    public void sendGAnalyticsOnPlayVideo() {
        try {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            // The label key is "V_" plus the content id, so id 42 is looked up as "V_42". Failures
            // are printed and never rethrown.
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category,
                    GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
                    newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            AppUtils.sendEngagedevent(this, null, newsFeedItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void extractYouTubeUrl(NewsFeedItem newsFeedItem, Context context, String url, final Bundle
            savedInstanceState) {
        new YoutubeExtractor(this, url, new YouTubeExtractionCallback() {
            @Override
            public void onUrlExtracted(String url) {

                // An empty result does not overwrite playableUrl, but playback is still attempted.
                if (!TextUtils.isEmpty(url)) {
                    AdvancedVideoPlayerActivitySeries.this.newsFeedItem.playableUrl = url;
                }

                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                playVideoAfterUrl(savedInstanceState);
            }

            @Override
            public void onFailed(String url) {
                try {
                    showWarning(R.string.video_not_available);
                    dismissProgressDialog();
                    onPlayNext();
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).extract();
    }

    private void showMetaData(boolean showWithAnimation) {
        if (metadataBar == null) return;
        // The current visibility is saved before the layout updates and restored after them, so
        // this method only changes it in the branch at the end.
        int visibility = metadataBar.getVisibility();
        // In portrait this passes true, which hides the overlay controls and the locked layout;
        // landscape passes false and shows them.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        } else {
            updateMetaDataBar(false);
        }
        metadataBar.setVisibility(visibility);
        controller.setMetaDataOverlay(metadataBar);
        if (newsFeedItem != null)
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());

        if (controller.isShowing() || showWithAnimation) {
            if (showWithAnimation) changeVisiblityWithAnimation(true);
            else metadataBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateMetaDataBar(boolean bIsLandscape) {
        if (bIsLandscape) {
            metaDataControls.setVisibility(View.GONE);
            // This layout is only found in setMetaData(View), so it can still be null here.
            // metaDataControls has no such check and must already be set.
            if (metaDataTopRightLayout != null) {
                metaDataTopRightLayout.setVisibility(View.GONE);
            }
        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            if (metaDataTopRightLayout != null) {
                ((LockLayout) metaDataTopRightLayout).checkLockCondition(newsFeedItem);
            }
        }
        setCastButtonMargin(bIsLandscape);
        controller.showHeader();
        controller.updateFullScreen();
    }
}
