/*
 * Plays a chosen feed video on a movies and extras screen, beside a list of related items.
 * startVideoPlayer stops any running player, checks access, then gets a playable stream by Vimeo
 * extraction, YouTube extraction or the direct content URL, and always ends in playVideoAfterUrl.
 * playVideoAfterUrl either opens InternalVideoPlayer when AVP is off, or builds contentUri,
 * prepares the AVP player, starts playback when no cast session exists, and tells the extras
 * adapter which section is playing. setMetaData and showMetaData/updateMetaDataBar fill the
 * metadata overlay and switch its controls by orientation. The newsFeedItem field is shared:
 * startVideoPlayer assigns it before the extraction callbacks write playableUrl into it and
 * playVideoAfterUrl reads it.
 */
package com.obvomex.ObvoMex.ui.activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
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
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.listeners.AvpUnlockListener;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.Observer;

/**
 * Registers itself as the listener for clicks, list items, player, billing, cast, unlock,
 * captioning and popup events, so all of these callbacks act on this activity's fields.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
        AvpUnlockListener, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    /**
     * Set by setPlayerType from the current item; playVideoAfterUrl calls preparePlayer only for
     * AVP.
     */
    private enum PlayerType {
        OOYALA,
        AVP,
        BRIGHTCOVE,
        IVS
    }

    private ListView avpVideoList;
    /**
     * Released and set to null at the start of every startVideoPlayer call, so each video gets a
     * new player.
     */
    private VideoPlayer player;
    /**
     * Stopped, not cleared, before each new video starts.
     */
    private Ooyala mOoyala;
    public Configuration configuration;

    private CustomMediaController controller;
    /**
     * Reset to false when playback starts without saved state, meaning the new stream has not been
     * prepared yet.
     */
    private boolean isMediaPlayerPrepared;


    private View metadataBar, metaDataControls;
    private LinearLayout metaDataTopRightLayout;
    public ImageView ivMetaDataFavorite;
    public ImageView ivMetaDataLike;


    /**
     * The first startVideoPlayer call skips initList and clears this flag; every later call
     * rebuilds the list first.
     */
    private boolean isFirstVideo = true;
    private ProgressBar progressBar;
    private DisplayImageOptions imageOptions;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private ImageView ivMetaDataActionMenu;
    private ImageView ivMetaDataComment;
    private Uri contentUri;
    private boolean isReplayAnimationOnGoing;

    private Intent intent;
    private PlayerType currentVideoPlayerType;
    /**
     * 0 until a video plays, then 1 when the movie tab is selected and 2 otherwise; passed on to
     * the adapter.
     */
    private int whichSectionIsInPlayingMode = 0;
    private boolean isMovieTabSelected = true;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    /**
     * Set when startVideoPlayer stops because the user lacks access to the item.
     */
    private boolean askedUserAccessBeforeVideoPlay;
    private LinearLayout season_detail_parent_layout;
    private ImageView play_icon, series_image_image_view;
    private TextView learn_more;
    private FeaturedFeeds mainFeedThemeInfo;
    private NewsFeedItem newsFeedItem;
    /**
     * Set to the id of the item being played each time startVideoPlayer gets past the access and
     * smartPlay checks.
     */
    private String parentVideoId;
    /**
     * Read by the Vimeo fetch and the youtu.be check in startVideoPlayer; it is a separate field
     * from the local url there.
     */
    private String url;

    /**
     * Fills the metadata header view from newsFeedItem, so newsFeedItem and adapter must be set
     * before it runs. Only one of the two avatar views is visible, and the visible one gets the
     * logo.
     */
    private void setMetaData(View holder) {
        ImageView iv;
        final CircularImageView avatar = (CircularImageView) holder.findViewById(R.id.meta_data_logo);
        iv = avatar;
        final ImageView avatar2 = (ImageView) holder.findViewById(R.id.meta_data_logo_rect);
        // Square topics show the rectangular image; every other shape shows the circular one with
        // no border.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            avatar.setVisibility(View.GONE);
            avatar2.setVisibility(View.VISIBLE);
            iv = avatar2;
        } else {
            avatar.setBorderWidth(0);
            avatar.setVisibility(View.VISIBLE);
            avatar2.setVisibility(View.GONE);
        }

        ((TextView) holder.findViewById(R.id.meta_data_title)).setText(newsFeedItem.getContent().getTitle());
        final TextView tvSubtitle = (TextView) holder.findViewById(R.id.meta_data_feed_topic);
        // Subtitle and logo fall back in order: the item's theme, then the main feed theme with
        // each missing field taken from the session community, then the community alone. Any
        // exception is logged and the rest of the method still runs.
        try {
            if (newsFeedItem.getThemeInfo() != null) {
                tvSubtitle.setText(newsFeedItem.getThemeInfo().getName());
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), iv, imageOptions);
            } else if (mainFeedThemeInfo != null) {
                tvSubtitle.setText(mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo.getName() : AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), iv, imageOptions);
            } else {
                tvSubtitle.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), iv, imageOptions);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // Lets the adapter fill the subscriber fields of this header by wrapping it as an episodes
        // row at position 0.
        adapter.setSubscriberInfo(newsFeedItem, new AdvancedVideoPlayerMoviesExtrasAdapter.EpisodesViewHolder(holder), 0);


        // Kept so updateMetaDataBar can hide it in portrait or, in landscape, cast it to
        // LockLayout and run its lock check.
        metaDataTopRightLayout = (LinearLayout) holder.findViewById(R.id.locked_layout);

        ivMetaDataLike = (ImageView) holder.findViewById(R.id.iv_metadata_Like);
        ivMetaDataLike.setOnClickListener(this);
        ivMetaDataFavorite = (ImageView) holder.findViewById(R.id.iv_metadata_ivFavorite);
        ivMetaDataFavorite.setOnClickListener(this);

        // Color.parseColor throws on a malformed color string; any exception in this block skips
        // the remaining icon and color setup and is only printed.
        try {
            ivMetaDataComment = (ImageView) holder.findViewById(R.id.iv_metadata_Comment);
            ivMetaDataActionMenu = (ImageView) holder.findViewById(R.id.iv_meta_data_CardActionMenu);
            ivMetaDataComment.setOnClickListener(this);
            ivMetaDataActionMenu.setOnClickListener(this);
            AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu, ivMetaDataFavorite);

            // Defaults are the CMS primary color and the default gray. Each is replaced only when
            // the theme gives a non-empty color, e.g. a footer color of "#333333" replaces only
            // the gray.
            int filterColor = AppUtils.getObvomexPrimaryColorCms(this);
            int grayColor = ContextCompat.getColor(this, R.color.default_text_color);
            NewsFeedThemeInfo themeInfo = newsFeedItem.getThemeInfo();
            if (themeInfo != null) {
                if (!TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                    filterColor = Color.parseColor(themeInfo.getCard_abutton_color());
                }
                if (!TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                    grayColor = Color.parseColor(themeInfo.getFooter_text_color());
                }
            }
            AppUtils.setLikeIconFilter(ivMetaDataLike, newsFeedItem, filterColor, grayColor);

            // The header text color is applied only for the NEW_CARD layout, and only when the
            // theme defines one.
            if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getHeader_text_color() != null)
                    tvSubtitle.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for each video. It clears the previous player, checks access and smartPlay, then
     * picks how to resolve the stream URL. Every playable path ends in playVideoAfterUrl, either
     * directly or from an extraction callback.
     */
    private void startVideoPlayer(NewsFeedItem newsFeedItem, final Bundle savedInstanceState) {
        // Only warns when offline; the method keeps going.
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }

        // Both player kinds are stopped before the new item is examined, so one that fails the
        // access check leaves nothing playing.
        if (mOoyala != null) {
            mOoyala.stopOoyalaPlayer();
        }
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        // Scrolls to the position the adapter already holds as current.
        if (avpVideoList != null) {
            avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
        }
        if (!isFirstVideo) {
            initList();
        }
        isFirstVideo = false;

        // Without access the method returns before newsFeedItem is replaced. With an empty list,
        // position -1 marks no row as playing.
        if (!userHasAccess(newsFeedItem, true)) {
            askedUserAccessBeforeVideoPlay = true;
            if (adapter.getCount() == 0) {
                adapter.setCurrentVideoPosition(-1);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        try {
            // Cancels any pending image load into the series image, which is hidden below once
            // playback goes ahead.
            ImageLoader.getInstance().cancelDisplayTask(series_image_image_view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.newsFeedItem = newsFeedItem;
        // When smartPlay returns true it has handled the item, and nothing below runs.
        if (smartPlay(this.newsFeedItem, getCurrentPosition())) return;

        if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
            series_image_image_view.setVisibility(View.GONE);
        }

        populateDiscussionDetails(this.newsFeedItem);
        setPlayerType(this.newsFeedItem);
        setupPlayersVisibility();

        // The season details, learn-more link and play icon are hidden for the whole time the
        // video plays.
        learn_more.setVisibility(View.GONE);
        season_detail_parent_layout.setVisibility(View.GONE);
        if (play_icon != null) play_icon.setVisibility(View.GONE); //set it gone once video is playing

        //fetch vimeo url
        parentVideoId = this.newsFeedItem.getId();
        String url = this.newsFeedItem.getContent().getUrl();

        // Vimeo URLs are resolved asynchronously and the method returns at once. The callback
        // stores the best stream, or keeps the old playableUrl when there is none, and then plays
        // on the UI thread.
        if (url != null && url.contains("vimeo")) {
            try {
                setProgressBarVisibilty(true);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            VimeoExtractor.getInstance().fetchVideoWithURL(this.url, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String bestStream = video.getBestStream();
                    if (bestStream != null) {
                        AdvancedVideoPlayerActivityMovies.this.newsFeedItem.playableUrl = bestStream;
                        setProgressBarVisibilty(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playVideoAfterUrl(savedInstanceState);
                            }
                        });

                    } else {
                        dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playVideoAfterUrl(savedInstanceState);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
            return;
        } else if ((url == null || !url.contains("youtube")) && (this.url == null || !this.url.contains("youtu.be"))) {
            playVideoAfterUrl(savedInstanceState);
            return;
        }
        try {
            setProgressBarVisibilty(true);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        extractYouTubeUrl(this.newsFeedItem, this, url, savedInstanceState);
    }

    /**
     * Starts playback of newsFeedItem once its stream URL is known. Also called after failed
     * extraction, so it must work with whatever playableUrl holds.
     */
    private void playVideoAfterUrl(Bundle savedInstanceState) {
        isReplayAnimationOnGoing = false;
        Bundle bundle = new Bundle();
        // With AVP disabled, any item whose vr_player is not 3 is handed to InternalVideoPlayer
        // with its URL, content id, label and live flag. A view is recorded first for non-guest
        // users.
        if (!AppDelegate.getInstance().isAvpEnabled() && (newsFeedItem == null || newsFeedItem.getContent().getVr_player() == null || newsFeedItem.getContent().getVr_player() != 3)) {
            //start internal video player activity
            intent = new Intent(this, InternalVideoPlayer.class);
            bundle.putString("url", newsFeedItem.playableUrl);
            bundle.putString("card_content_id", newsFeedItem.getContent().getId() + "");
            bundle.putString("labelText", "" + newsFeedItem.getMeta_tags().getLableValue(""));
            bundle.putBoolean("islivevideo", newsFeedItem.getContent().isEnable_live_streaming());
            intent.putExtras(bundle);
            if (this.newsFeedItem != null && !AppSession.getInstance().getMainUser().isGuest()) {
                requestViewGroup(this.newsFeedItem);
            }
            startActivity(intent);
            return;
        }

        // URLs that are not YouTube or Vimeo are played directly when non-empty. The others use
        // the extracted playableUrl. When neither applies, contentUri keeps its previous value.
        if (!newsFeedItem.getContent().getUrl().contains("youtube") && !newsFeedItem.getContent().getUrl().contains("youtu.be") && !newsFeedItem.getContent().getUrl().contains("vimeo")) {
            if (newsFeedItem.getContent().getUrl() != null && !newsFeedItem.getContent().getUrl().isEmpty()) {
                contentUri = Uri.parse(newsFeedItem.getContent().getUrl());
            }
        } else if (newsFeedItem.playableUrl != null) {
            contentUri = Uri.parse(newsFeedItem.playableUrl);
        }

        // Resume position by default; a saved state overrides it with its "videoPosition" entry.
        int videoPosition = getResumePlaybackPosition();
        // Only a fresh start resets the prepared flag, reloads the discussion details, hides the
        // controller and animates the metadata in; a restore keeps the current overlay state.
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getInt("videoPosition");
        } else {
            //we need to start video again
            isMediaPlayerPrepared = false;

            setProgressBarVisibilty(false);
            populateDiscussionDetails(this.newsFeedItem);

            if (controller.isShowing()) {
                controller.hide();
            }
            showMetaData(true);
        }
        // The player type is set again here because the earlier setPlayerType call is skipped on
        // the extraction callback paths. Preparation is posted to the UI thread since this method
        // can run from an extractor callback.
        setPlayerType(this.newsFeedItem);
        if (currentVideoPlayerType == PlayerType.AVP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preparePlayer(contentUri, true);
                }
            });
        }

        // While a Chromecast session exists, local playback is not started.
        if (!hasChromeCastSession()) {
            startVideo(videoPosition);
        }

        setProgressBarVisibilty(false);
        try {
            progressBar.setVisibility(View.GONE);
            play_icon.setVisibility(View.GONE);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }


        // The section number comes from the tab selected when playback starts, and the adapter
        // uses it to mark the playing row.
        if (isMovieTabSelected)
            whichSectionIsInPlayingMode = 1;
        else
            whichSectionIsInPlayingMode = 2;

        adapter.setWhichSectionIsInPlayingMode(whichSectionIsInPlayingMode);
        adapter.setMovieTabSelected(isMovieTabSelected);
        // Refreshes the layout, then starts the update thread for the new video, and records a
        // view for non-guest users.
        updateLayout();
        startUpdateThread();
        if (this.newsFeedItem != null && !AppSession.getInstance().getMainUser().isGuest()) {
            requestViewGroup(this.newsFeedItem);
        }
    }

    /**
     * Always posts to the UI thread, so it can be called from extractor callbacks. Showing is
     * suppressed while a cast session is shown; hiding also refreshes the status bar.
     */
    private void setProgressBarVisibilty(boolean bool) {
        if (bool) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!CastDataProviderSingleton.getInstance().isShowCastSession()) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);
                }
            });
        }
    }

    /**
     * Both outcomes call playVideoAfterUrl. An empty extracted URL, or a failure, leaves the
     * previous playableUrl in place, and a failure inside the failure path is only logged.
     */
    private void extractYouTubeUrl(NewsFeedItem newsFeedItem, Context context, final String url, final Bundle savedInstanceState) {
        YoutubeExtractor extract = new YoutubeExtractor(this, url, new YouTubeExtractionCallback() {
            @Override
            public void onUrlExtracted(String url) {
                if (!TextUtils.isEmpty(url)) newsFeedItem.playableUrl = url;
                setProgressBarVisibilty(false);
                playVideoAfterUrl(savedInstanceState);
            }

            @Override
            public void onFailed(String exception) {
                try {
                    dismissProgressDialog();
                    playVideoAfterUrl(savedInstanceState);
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        });

        // Starts the extraction; the result arrives later through the callback above.
        extract.extract();
    }

    /**
     * Rebuilds the overlay for the current orientation while keeping its current visibility, then
     * attaches it to the controller with the item's live flag. With checkToAnimate it is shown
     * with an animation; otherwise it is made visible only while the controller is showing.
     */
    private void showMetaData(boolean checkToAnimate) {
        if (metadataBar == null) {
            return;
        }
        final int visibility = metadataBar.getVisibility();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        } else {
            updateMetaDataBar(false);
        }
        metadataBar.setVisibility(visibility);
        controller.setMetaDataOverlay(metadataBar);
        if (newsFeedItem != null) {
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
        }
        if (controller.isShowing() || checkToAnimate) {
            if (checkToAnimate) {
                changeVisiblityWithAnimation(true);
            } else {
                metadataBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Portrait hides the overlay controls and the lock layout. Landscape shows the controls and
     * lets LockLayout decide about the lock. Both then adjust the cast button margin and the
     * controller's header and full-screen state.
     */
    public void updateMetaDataBar(boolean isPortrait) {
        if (isPortrait) {
            metaDataControls.setVisibility(View.GONE);
            if (metaDataTopRightLayout != null) metaDataTopRightLayout.setVisibility(View.GONE);
        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            if (metaDataTopRightLayout != null) ((LockLayout) metaDataTopRightLayout).checkLockCondition(newsFeedItem);
        }
        setCastButtonMargin(isPortrait);
        controller.showHeader();
        controller.updateFullScreen();
    }

}
