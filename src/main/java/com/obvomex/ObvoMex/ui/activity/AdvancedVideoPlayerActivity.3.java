package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.List;
import java.util.Observer;

/**
 * Plays feed videos from a list, with the playing item's metadata and discussion bar, using Ooyala
 * or VideoPlayer and the casting support of the base class.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface,
        ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback,
        Observer {
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private boolean askedUserAccessBeforeVideoPlay;
    private boolean isSingleVideo;
    private ListView avpVideoList;
    private CustomMediaController controller;
    private DisplayImageOptions imageOptions;
    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;
    private boolean isMediaPlayerPrepared;
    private Uri contentUri;
    private ProgressBar progressBar;
    private VideoPlayer player;
    private Ooyala mOoyala;
    private String url;
    /**
     * True until the first startVideoPlayer call; only later calls rebuild the list.
     */
    private boolean isFirstVideo = true;
    private AdvancedVideoPlayerAdapter adapter;
    private View metadataBar;
    private boolean isReplayAnimationOnGoing;
    /**
     * Start position passed to startVideo; restored from the "videoPosition" saved state key.
     */
    private long playerPosition;
    private NewsFeedItem newsFeedItem;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    private Configuration configuration;
    private FeaturedFeeds mainFeedThemeInfo;
    private View likeCountBar;
    private List<ImageView> likeEmojiList;
    private TextView tvLikeNameCount;
    private View discussionActionsLayout;
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private LinearLayout metaDataTopRightLayout;
    private View metaDataControls;
    private TextView tvComment;
    private ImageView ivLike;
    private ImageView ivComment;
    private ImageView ivCardActionMenu;
    private ImageView ivFavorite;
    private ImageView ivMetaDataLike;
    private ImageView ivMetaDataComment;
    private ImageView ivMetaDataActionMenu;
    private ImageView ivMetaDataFavorite;

    /**
     * Fills the like, comment, favourite and closed-caption controls for one item. NEW_CARD
     * layouts use their own method. A null item hides the metadata bar and the discussion
     * container and stops there.
     */
    private void populateDiscussionDetails(NewsFeedItem closedCaptioning) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(closedCaptioning);
            updateLikeMetaBar(closedCaptioning);
            return;
        }

        if (closedCaptioning == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);
        AppUtils.changeLikeCommentShareOnCondition(ivLike, ivComment, ivCardActionMenu, ivFavorite);

        // Stays 0 when there are no comments, which selects the likes-only text below.
        int openedBy = 0;
        if (closedCaptioning.getTotalComments() == 0) {
            tvComment.setVisibility(View.GONE);
        } else {
            openedBy = closedCaptioning.getTotalComments();
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.comments, openedBy,
                    StringUtils.formatRelativeNumber(openedBy))));
        }
        // Likes replace the comment-only text. For example, 12 likes and 4 comments give the likes
        // phrase, a space, then the comments phrase, while 12 likes and 0 comments give the likes
        // phrase alone. With 0 likes, the comment text or hidden view from above stays.
        int watchCount = closedCaptioning.getLikes_count();
        if (watchCount > 0) {
            tvComment.setVisibility(View.VISIBLE);
            if (openedBy > 0) {
                tvComment.setText(Html.fromHtml(String.format(
                        getResources().getQuantityString(R.plurals.likes, watchCount,
                                StringUtils.formatRelativeNumber(watchCount)) + " " + getResources().getQuantityString(R.plurals.comments, openedBy, StringUtils
                                .formatRelativeNumber(openedBy)))));
            } else {
                tvComment.setText(Html.fromHtml(String.format(
                        getResources().getQuantityString(R.plurals.likes, watchCount,
                                StringUtils.formatRelativeNumber(watchCount)))));
            }
        }

        tracker.addItem(closedCaptioning.getId(), watchCount, closedCaptioning.getTotalComments(),
                closedCaptioning.getHas_liked(),
                closedCaptioning.is_favorite());

        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        mOoyala.setClosed_captioning_button(closed_captioning_button);
        // The listener reads the closed_captioning_button field when clicked, not the view found
        // here, so a later reassignment of the field changes which view is passed.
        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);


        int iconColor = ContextCompat.getColor(this, R.color.avp_default_bg_color);
        tvComment.setTextColor(iconColor);

        tvLikeNameCount.setTextColor(iconColor);
        tvLikeNameCount.setTextColor(iconColor);
        ivCardActionMenu.setColorFilter(iconColor);
        ivComment.setColorFilter(iconColor);

        // setMetaData reassigns the ivMetaData* fields from the metadata bar, so the colour
        // filters below act on those views; the calls above it act on whatever the fields held
        // before.
        setMetaData();

        // Shown only when the content's getVr_player() is non-null and equals 3; getContent() must
        // not be null here.
        if (closedCaptioning != null && closedCaptioning.getContent().getVr_player() != null &&
                closedCaptioning.getContent().getVr_player().intValue() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        NewsFeedThemeInfo feedThemeInfo = closedCaptioning.getThemeInfo();
        // Color.parseColor throws on a malformed theme colour, which skips every remaining filter
        // in this block and leaves the earlier colours in place.
        try {
            int default_btn_color = AppUtils.getObvomexPrimaryColorCms(this);
            if (feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {
                default_btn_color = Color.parseColor(feedThemeInfo.getCard_abutton_color());
            }

            AppUtils.setLikeIconFilter(ivLike, closedCaptioning, default_btn_color, iconColor);
            AppUtils.setLikeIconFilter(ivMetaDataLike, closedCaptioning, default_btn_color, iconColor);

            ivFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_btn_color : iconColor);
            ivMetaDataFavorite.setColorFilter(!closedCaptioning.is_favorite() ? iconColor : default_btn_color);
        } catch (Exception e) {
        }
        // configuration must be set before this runs; its orientation decides the flag passed on.
        updateMetaDataBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);

        updateLikeMetaBar(closedCaptioning);
    }

    /**
     * Counts appear here as bare numbers in separate views, so tvComment is hidden. A null item
     * hides both bars and returns before any field is touched.
     */
    private void populateDiscussionDetailsForNewCard(NewsFeedItem closedCaptioning) {
        if (closedCaptioning == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }

        AppUtils.changeLikeCommentShareOnCondition(ivLike, ivComment, ivCardActionMenu, ivFavorite);
        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);

        discussionActionsLayout = findViewById(R.id.layout_discussion_container);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);

        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });
        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });
        FontManager.setFont(this, "Roboto-Light.ttf", tvLikeCount, tvCommentCount);
        tvComment.setVisibility(View.GONE);

        if (closedCaptioning != null && closedCaptioning.getContent().getVr_player() != null &&
                closedCaptioning.getContent().getVr_player().intValue() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        if (closedCaptioning.getTotalComments() == 0) {
            // INVISIBLE rather than GONE keeps the view's space in the layout when the count is
            // zero.
            tvCommentCount.setVisibility(View.INVISIBLE);
        } else {
            int commentCount = closedCaptioning.getTotalComments();
            tvCommentCount.setVisibility(View.VISIBLE);
            tvCommentCount.setText(StringUtils.formatRelativeNumber(commentCount));
        }

        int likeCount = closedCaptioning.getLikes_count();
        if (likeCount > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(StringUtils.formatRelativeNumber(likeCount));
        } else {
            tvLikeCount.setVisibility(View.INVISIBLE);
        }

        tracker.addItem(closedCaptioning.getId(), likeCount, closedCaptioning.getTotalComments(),
                closedCaptioning.getHas_liked(),
                closedCaptioning.is_favorite());

        setMetaData();

        NewsFeedThemeInfo feedThemeInfo = closedCaptioning.getThemeInfo();
        try {
            int default_text_color = ContextCompat.getColor(this, R.color.default_text_color);
            // Favourite and liked icons use the theme button colour, falling back to the CMS
            // primary colour. Other icons and text use the theme footer text colour or the default
            // text colour.
            int default_icon_color = AppUtils.getObvomexPrimaryColorCms(this);

            if (feedThemeInfo != null) {
                if (!TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {
                    default_icon_color = Color.parseColor(feedThemeInfo.getCard_abutton_color());
                }
                if (!TextUtils.isEmpty(feedThemeInfo.getFooter_text_color())) {
                    default_text_color = Color.parseColor(feedThemeInfo.getFooter_text_color());
                }
            }


            ivCardActionMenu.setColorFilter(default_text_color);
            ivComment.setColorFilter(default_text_color);
            ivMetaDataActionMenu.setColorFilter(default_text_color);
            ivMetaDataComment.setColorFilter(default_text_color);
            // This filter is replaced for the like icon by setLikeIconFilter a few lines below,
            // which must stay after it for the liked colour to show.
            ivMetaDataLike.setColorFilter(default_text_color);
            tvLikeNameCount.setTextColor(default_text_color);

            ivFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_icon_color : default_text_color);
            ivMetaDataFavorite.setColorFilter(closedCaptioning.is_favorite() ? default_icon_color : default_text_color);
            AppUtils.setLikeIconFilter(ivLike, closedCaptioning, default_icon_color, default_text_color);
            AppUtils.setLikeIconFilter(ivMetaDataLike, closedCaptioning, default_icon_color, default_text_color);


            if (tvLikeCount != null) {
                tvLikeCount.setTextColor(default_text_color);
                FontManager.setFont(this, "Roboto-Light.ttf", tvLikeCount);
            }
            if (tvCommentCount != null) {
                tvCommentCount.setTextColor(default_text_color);
                FontManager.setFont(this, "Roboto-Light.ttf", tvCommentCount);
            }

            if (discussionActionsLayout != null && feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getFooter_background_color())) {

                discussionActionsLayout.setBackgroundColor(Color.parseColor(feedThemeInfo.getFooter_background_color()));
            }

            // Applied after the theme footer colour, so a non-empty client like-bar colour wins
            // when both are set.
            if (discussionActionsLayout != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getAvp_like_bar_color())) {

                discussionActionsLayout.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAvp_like_bar_color()));
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        updateMetaDataBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Shown only when the client has improvised likes enabled and the count is non-zero;
     * newsFeedItem must not be null. The name text takes the theme title colour when that colour
     * isn't blank.
     */
    private void updateLikeMetaBar(NewsFeedItem newsFeedItem) {
        if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()
                && newsFeedItem.getLikes_count() != 0) {
            likeCountBar.setVisibility(View.VISIBLE);


            tvLikeNameCount.setText(AppUtils.getLikeUserBarText(this,
                    newsFeedItem.getLikes_count(),
                    newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId()),
                    newsFeedItem.getLikedByUsers()));

            NewsFeedThemeInfo feedThemeInfo = newsFeedItem.getThemeInfo();
            try {
                int default_text_color = ContextCompat.getColor(this, R.color.default_text_color);

                if (tvLikeNameCount != null && feedThemeInfo != null
                        && !StringUtils.isBlank(feedThemeInfo.getCard_title_color())) {
                    tvLikeNameCount.setTextColor(Color.parseColor(feedThemeInfo.getCard_title_color()));
                } else {
                    tvLikeNameCount.setTextColor(default_text_color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.setLikeCountBarEmojiImages(likeEmojiList, newsFeedItem.getLikeFrequency());
        } else {
            likeCountBar.setVisibility(View.GONE);
        }
    }

    private void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        setMetaData(metadataBar);
    }

    private void changeVisiblityWithAnimation(final boolean visible) {
        if (metadataBar != null) {
            // Made visible first so that a show, or a hide starting from INVISIBLE, is drawn
            // during the 100 ms run.
            metadataBar.setVisibility(View.VISIBLE);
            // Hiding slides the bar up by its own height and fades it: a 120 px bar goes to
            // translationY -120 and alpha 0, and showing returns both to 0 and 1. Before the first
            // layout getHeight() is 0, so a hide then only fades.
            int yMov = visible ? 0 : -metadataBar.getHeight();
            metadataBar.animate()
                    .translationY(yMov)
                    .alpha(visible ? 1f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // INVISIBLE rather than GONE keeps the bar's space in the layout while
                            // it is hidden.
                            metadataBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                        }
                    })
                    .setDuration(100);
        }
    }


    /**
     * Binds the topic logo, title and name inside layout and rebinds the ivMetaData* fields to
     * views in it, each clicking through to this activity. newsFeedItem and adapter must already
     * be set.
     */
    private void setMetaData(View layout) {
        CircularImageView logoImage = (CircularImageView) layout.findViewById(R.id.meta_data_logo);
        ImageView image = logoImage;
        ImageView metaDataReactTopic = (ImageView) layout.findViewById(R.id.meta_data_logo_rect);
        // Only SQUARE uses the rectangular logo; every other shape, including null, uses the
        // circular one. image points at whichever one is shown.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            logoImage.setVisibility(View.GONE);
            metaDataReactTopic.setVisibility(View.VISIBLE);
            image = metaDataReactTopic;
        } else {
            logoImage.setBorderWidth(0);
            logoImage.setVisibility(View.VISIBLE);
            metaDataReactTopic.setVisibility(View.GONE);
        }
        TextView metaDataTitle = (TextView) layout.findViewById(R.id.meta_data_title);
        metaDataTitle.setText(newsFeedItem.getContent().getTitle());
        TextView metaDataFeedTopic = (TextView) layout.findViewById(R.id.meta_data_feed_topic);
        metaDataFeedTopic.invalidate();

        // Topic name and logo come from the item's theme first. Next comes the main feed theme,
        // with a per-field fallback to the community. Last is the community alone. Any exception
        // is logged and the rest of the binding continues.
        try {
            if (newsFeedItem.getThemeInfo() != null) {
                String feedTopicName = newsFeedItem.getThemeInfo().getName();
                metaDataFeedTopic.setText(feedTopicName);
                image.invalidate();
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), image, imageOptions);

            } else if (mainFeedThemeInfo != null) {
                String feedTopicName = mainFeedThemeInfo.getName();
                metaDataFeedTopic.setText(feedTopicName != null ? feedTopicName : AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo
                        .getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), image, imageOptions);
            } else {
                metaDataFeedTopic.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), image,
                        imageOptions);
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        // The holder wraps the metadata bar layout itself, not a list row.
        AdvancedVideoPlayerAdapter.AvpViewHolder holder = new AdvancedVideoPlayerAdapter.AvpViewHolder(layout);

        adapter.setSubscriberInfo(newsFeedItem, holder, 0);

        metaDataControls = layout.findViewById(R.id.video_overlay_controls);
        metaDataTopRightLayout = (LinearLayout) layout.findViewById(R.id.locked_layout);

        ivMetaDataLike = (ImageView) layout.findViewById(R.id.iv_metadata_Like);
        ivMetaDataLike.setOnClickListener(this);

        ivMetaDataFavorite = (ImageView) layout.findViewById(R.id.iv_metadata_ivFavorite);
        ivMetaDataFavorite.setOnClickListener(this);

        ivMetaDataComment = (ImageView) layout.findViewById(R.id.iv_metadata_Comment);
        ivMetaDataComment.setOnClickListener(this);

        ivMetaDataActionMenu = (ImageView) layout.findViewById(R.id.iv_meta_data_CardActionMenu);
        ivMetaDataActionMenu.setOnClickListener(this);
        AppUtils.changeLikeCommentShareOnCondition(ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu,
                ivMetaDataFavorite);
        // Header text colour applies to NEW_CARD only, and only when the theme gives one.
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getHeader_text_color() != null)

                metaDataFeedTopic.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
        }

    }


    /**
     * Starts playback of newsFeedItem. An offline device only gets a warning, and the attempt
     * still goes on.
     */
    private void startVideoPlayer(Bundle savedInstanceState) {
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }
        // The previous Ooyala or VideoPlayer playback is stopped and the player released before
        // the next video is set up.
        if (mOoyala != null) mOoyala.stopOoyalaPlayer();
        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
        // The list is rebuilt on every call except the first. The flag is cleared before the
        // access check, so a first video that is blocked still counts as the first.
        if (!isFirstVideo) initList();
        isFirstVideo = false;
        // When access is refused, playback stops here with askedUserAccessBeforeVideoPlay set.
        if (!userHasAccess(newsFeedItem, true)) {
            askedUserAccessBeforeVideoPlay = true;
            return;
        }

        // A missing URL shows an error dialog titled with the video and plays nothing.
        if (newsFeedItem != null && newsFeedItem.urlNotFound) {
            showErrorPlayingDialog(newsFeedItem.getContent().getTitle(),
                    getString(R.string.video_not_available),
                    getString(R.string.button_ok));
            return;
        }

        isReplayAnimationOnGoing = false;

        // A single video plays the url field; otherwise the item's playableUrl is used.
        contentUri = Uri.parse(this.isSingleVideo ? url : newsFeedItem.playableUrl);

        getResumePlaybackPosition();

        // With saved state only playerPosition is restored from "videoPosition". A fresh start
        // instead resets the progress bar, discussion details, controller and metadata.
        if (savedInstanceState != null) {
            playerPosition = savedInstanceState.getLong("videoPosition");
        } else {
            isMediaPlayerPrepared = false;
            progressBar.setVisibility(View.VISIBLE);

            populateDiscussionDetails(newsFeedItem);
            if (controller.isShowing()) controller.hide();
            showMetaData(true);
        }

        setPlayerType(newsFeedItem);
        setupPlayersVisibility();
        setBackgroundColor();

        // During a cast session nothing plays locally, and the cast UI is updated instead.
        if (!hasChromeCastSession()) {

            startVideo(playerPosition);
        } else {
            CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
        }

        updateLayout();
        startUpdateThread();
    }

    /**
     * The label is looked up in the meta tags under "V_" plus the content id, so id 42 gives
     * "V_42". Any exception, including a null item, is logged and also skips the engaged event.
     */
    public void sendGAnalyticsOnPlayVideo() {
        try {
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY,
                            GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START,
                            newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            AppUtils.sendEngagedevent(AdvancedVideoPlayerActivity.this, null, newsFeedItem);

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

}
