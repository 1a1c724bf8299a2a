package com.obvomex.ObvoMex.ui.activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.OoyalaStreamURLResolver;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.VideoURLResolver;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.List;
import java.util.Observer;

public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Observer {
    private ListView avpVideoList;
    private AdvancedVideoPlayerAdapter adapter;
    private NewsFeedItem newsFeedItem;
    private boolean isSingleVideo;
    private boolean isReplayAnimationOnGoing;
    private View listTop;
    private FrameLayout forGroundToHidePreLoad;
    private ImageView ivThumbnail;
    private ListView avp_video_shopping_list;
    private boolean isVideoShoppingTabSelected = false;
    private VideoShoppingAdapter videoShoppingAdapter;
    private boolean askedUserAccessBeforeVideoPlay;
    /**
     * Item and list position waiting for their playable URL to be resolved.
     */
    private NewsFeedItem tempItem;
    private int tempPosition;

    private String TAG = AdvancedVideoPlayerActivity.class.getSimpleName();
    private int castPos;

    /**
     * Starts true; while set, tapped or played positions are not written to the adapter and
     * auto-advance is off.
     */
    private boolean allCardLocked = true;
    private VideoPlayerType currentVideoPlayerType;


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Reset on every tap, before the tab check, so both tabs clear it.
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (isVideoShoppingTabSelected) {
            NewsFeedItem item = videoShoppingAdapter.getAllItems().get(position);
            // Without access, the player singleton is told the request came from video shopping
            // and is given the playing video, not the tapped product, before returning.
            if (!userHasAccess(item, true)) {
                ExoPlayerSingleton.getInstance().setFromVideoShopping(true);
                ExoPlayerSingleton.getInstance().setVideoItem(newsFeedItem);
                return;
            }
            AppUtils.sendEngagedevent(this, null, item);
            // A row whose save/continue button is disabled ignores taps.
            if (getViewByPosition(position, avp_video_shopping_list).getTag() != null && !((VideoShoppingAdapter.VideoRowHolder) getViewByPosition(position, avp_video_shopping_list).getTag()).btnsave_continue.isEnabled()) {
                return;
            }
            if (item.getContent().getProductType() != null && (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                // Products of these two merchandise types always return here, even when a guest
                // check or the concert_ticket category stops the shopping screen from opening.
                if (item.getType().toLowerCase().equals("product")) {
                    if (item.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, null, item);
                    }
                    if (checkGuestUserWithWarning() && !TextUtils.isEmpty(item.getContent().getCategory()) && !item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                        VideoShoppingActivity.start(this, videoShoppingAdapter.getItem(position), newsFeedItem);
                    }
                    return;
                }
            }
            String linkToOpen;
            // Audio tracks open their Google Play link; every other item type opens its content
            // URL.
            if (item.getType().toLowerCase().equals("audiotrack")) {
                linkToOpen = item.getContent().getGooglePlayUrl();
            } else {
                linkToOpen = item.getContent().getUrl();
            }
            if (StringUtils.isBlank(linkToOpen)) return;
            openLink(this, item.getContent().isUse_restricted_internal_browser(), linkToOpen, !item.getContent().isOpen_externally_on_android(), true);
        } else {
            NewsFeedItem item = getSelectedNewsFeedItem(position);
            if (item == null) {
                return;
            }
            // Stored on the item before playing so casting through Vizbee knows its list position.
            item.setPositionOfVideoPlayedonVizbee(position);
            if (item != null) {
                // smartPlay returning true means it has handled the tap, so local playback and
                // casting are skipped.
                if (smartPlay(item, 0)) {
                    return;
                }
            }
            if (ivThumbnail != null) {
                ivThumbnail.setVisibility(View.GONE);
            }
            if (!allCardLocked) {
                adapter.setCurrentVideoPosition(position);
            }

            setCastButtonVisibility(!item.getContent().isEnable_live_streaming(), currentVideoPlayerType == VideoPlayerType.IVS);

            // While casting, a non-live item is sent to the cast device only when it differs from
            // the one cast first; a live stream stops casting and plays on the device instead.
            if (hasChromeCastSession()) {
                if (!item.getContent().isEnable_live_streaming()) {
                    if (position != getStartCastingPos()) {
                        castPos = position;
                        seekTo(0);
                        CastDataProviderSingleton.getInstance(this).setInterFace(this);
                        CastDataProviderSingleton.getInstance().loadChromeData();
                        saveCardDetailsDataForMinibarNNoti(true);
                    }
                } else {
                    CastDataProviderSingleton.getInstance(this).stopCasting();
                    play(position, false);
                }
            } else {
                play(position, false);
            }
        }
    }


    private void openLink(Context context, boolean isFromMyFeed, String incomingUrl, boolean isDefaultBrowser, boolean isStatic) {
        AppUtils.openUrl(context, isFromMyFeed, incomingUrl, isDefaultBrowser, isStatic, null);
    }

    private void play(final int position, boolean forceReplay) {
        // A single-video screen ignores the position and restarts the one player.
        if (isSingleVideo) {
            startVideoPlayer(null);
        } else {
            final NewsFeedItem newsFeedItem = getSelectedNewsFeedItem(position);
            if (newsFeedItem == null) {
                return;
            }
            if (getPlayerType(newsFeedItem) == VideoPlayerType.BRIGHTCOVE) {
                // The black foreground is set before the same-item check, so it is applied even
                // when the tap changes nothing.
                if (forGroundToHidePreLoad != null)
                    forGroundToHidePreLoad.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.black_carousal, null));
            }
            // Matching is by object identity, so tapping the current item does nothing unless a
            // replay forces it.
            if (newsFeedItem == this.newsFeedItem && !forceReplay) {
                return;
            }
            this.newsFeedItem = newsFeedItem;
            syncOutOfStockMerchandise();
            setPlayerType(newsFeedItem);
            setupPlayersVisibility();
            // An item whose URL is still being resolved (playableUrl null, urlNotFound false) is
            // parked in tempItem/tempPosition instead of played; the extraction callback in setUrl
            // later calls updatePlaying(item, -1) for it.
            if (newsFeedItem.playableUrl == null && !newsFeedItem.urlNotFound) {
                tempItem = newsFeedItem;
                tempPosition = position;
            } else {
                updatePlaying(newsFeedItem, position);
            }
            sendGAnalyticsOnPlayVideo();
        }
    }

    private NewsFeedItem getSelectedNewsFeedItem(int position) {
        NewsFeedItem newsFeedItem;
        // Positions at or past the count fall back to the first item; null only comes back when
        // the adapter is empty.
        if (position < adapter.getCount()) {
            newsFeedItem = adapter.getItem(position);
        } else if (adapter.getCount() > 0) {
            newsFeedItem = adapter.getItem(0);
        } else {
            newsFeedItem = null;
        }
        return newsFeedItem;
    }

    private void updatePlaying(NewsFeedItem newsFeedItem, int position) {
        // Extraction callbacks can arrive after the screen is gone, so a destroyed activity
        // ignores them.
        if (isDestroyed()) {
            return;
        }
        if (!newsFeedItem.urlNotFound) {
            dismissProgressDialog();
        }
        this.newsFeedItem = newsFeedItem;
        if (!allCardLocked) {
            // -1 marks a call from an extraction callback, so the highlight uses the parked
            // tempPosition; castPos is updated only for a real list position.
            if (position == -1) {
                adapter.setCurrentVideoPosition(tempPosition);
            } else {
                adapter.setCurrentVideoPosition(position);
                castPos = position;
            }
        }
        // The running video is stopped before the player is started with the new item.
        if (isPlaying()) {
            stop();
        }
        startVideoPlayer(null);
        adapter.notifyDataSetChanged();
    }


    private void setBackgroundColor() {

        int primaryColor = AppDelegate.getInstance().getAvpColor();
        int darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);

        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            // Color.parseColor throws IllegalArgumentException for an unparseable colour string.
            primaryColor = Color.parseColor(AppDelegate.getInstance().getObvomexClient().getOoyala_player().getOoyala_bg_color());
            darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        } else if (currentVideoPlayerType == VideoPlayerType.AVP) {
            primaryColor = AppDelegate.getInstance().getAvpColor();
            darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        } else if (currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE) {
            primaryColor = Color.parseColor(AppDelegate.getInstance().getObvomexClient().getBrightcove_bg_color());
            darkerColor = AppUtils.getDarkerColor(Color.parseColor(AppDelegate.getInstance().getObvomexClient().getBrightcove_bg_color()), 30);
        }

        // A configured video-shopping theme overrides the player-type colours computed above.
        if (AppSession.getInstance().getObvoMexClient().getVideo_shopping() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getVideo_shopping().getVideo_shopping_theme())) {
            if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                setDarkTheme();
            } else {
                setLightThemeTheme();
            }
        } else {
            setAVPBackgroundColor(primaryColor, darkerColor);
        }
    }

    private void setDarkTheme() {
        int primaryColor = ContextCompat.getColor(this, R.color.black_color);
        int primaryColorLightTheme = ContextCompat.getColor(this, R.color.white);

        int darkerColor = AppUtils.getDarkerColor(primaryColor, 30);
        // Highlight is 9 steps darker than the row colour and the divider 30, matching the other
        // two colour setters.
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        adapter.setRowColor(primaryColor);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColor);
        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        videoShoppingAdapter.setRowColor(primaryColor);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColor);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColor);

        // A single video has no list to divide, so the divider is hidden.
        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }

    }

    private void setLightThemeTheme() {
        int primaryColor = ContextCompat.getColor(this, R.color.black_color);
        int primaryColorLightTheme = ContextCompat.getColor(this, R.color.white);

        int darkerColor = AppUtils.getDarkerColor(primaryColorLightTheme, 30);
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColorLightTheme, 9));
        adapter.setRowColor(primaryColorLightTheme);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColorLightTheme);

        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColorLightTheme, 9));
        videoShoppingAdapter.setRowColor(primaryColorLightTheme);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColorLightTheme);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColorLightTheme);

        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }

    }

    private void setAVPBackgroundColor(int primaryColor, int darkerColor) {
        adapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        adapter.setRowColor(primaryColor);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(primaryColor);
        adapter.setListBgColor(listTop);


        videoShoppingAdapter.setHighlightedColor(AppUtils.getDarkerColor(primaryColor, 9));
        videoShoppingAdapter.setRowColor(primaryColor);
        videoShoppingAdapter.setDividerColor(darkerColor);
        avp_video_shopping_list.setBackgroundColor(primaryColor);
        videoShoppingAdapter.setListBgColor(listTop);


        findViewById(R.id.list_layout).setBackgroundColor(primaryColor);

        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }
    }

    private boolean shouldPlayNext() {
        return !allCardLocked;
    }

    private void setUrl(NewsFeedItem item) {
        AndroidLogger.logMessage(TAG + "!!!!item! setUrl url : " + item.getContent().getUrl());

        final String url = item.getContent().getUrl();
        // Source is chosen by substring match on the URL, so the content URL must be non-null. Any
        // URL that is neither Vimeo nor YouTube is played as given.
        if (url.contains("vimeo")) {
            VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String playableUrl = video.getBestStream();
                    if (playableUrl != null) {
                        item.playableUrl = playableUrl;
                        // Only the item still waiting in tempItem is played; if the user has since
                        // tapped another video, this result just stores playableUrl on the old
                        // item for a later tap.
                        if (tempItem == item) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePlaying(item, -1);
                                }
                            });
                        }
                    } else {
                        // A missing stream marks the item as failed so play() stops parking it for
                        // resolution.
                        item.urlNotFound = true;
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Failure is only logged; playableUrl and urlNotFound stay unset, so the item
                    // keeps waiting.
                    AndroidLogger.logException(throwable.getMessage());
                }
            });
        } else if (url.contains("youtube") || url.contains("youtu.be")) {
            new YoutubeExtractor(this, url, new YouTubeExtractionCallback() {
                @Override
                public void onUrlExtracted(String extractedUrl) {
                    // An empty extracted URL is treated as a failed extraction.
                    if (!TextUtils.isEmpty(extractedUrl)) {
                        item.playableUrl = extractedUrl;
                        if (tempItem == item) {
                            updatePlaying(item, -1);
                        }
                    } else {
                        onFailed(null);
                    }
                }

                @Override
                public void onFailed(String error) {
                    item.urlNotFound = true;
                    if (tempItem == item) {
                        // Users with access get an error dialog; otherwise the item becomes
                        // current and the access prompt is flagged for later.
                        if (userHasAccess(tempItem, true)) {
                            showErrorPlayingDialog(item.getContent().getTitle(), getString(R.string.video_not_available), getString(R.string.button_ok));
                        } else {
                            AdvancedVideoPlayerActivity.this.newsFeedItem = tempItem;
                            askedUserAccessBeforeVideoPlay = true;
                        }
                    }
                    dismissProgressDialog();
                }

            }).extract();
        } else {
            item.playableUrl = url;
        }
    }

    /**
     * Only stores the resolved stream on the item; nothing starts playback here, and a failure
     * leaves playableUrl unset.
     */
    public void setOoyalaVideo(final NewsFeedItem item) {
        OoyalaStreamURLResolver ooyalaStreamURLResolver = new OoyalaStreamURLResolver(AdvancedVideoPlayerActivity.this, item);
        ooyalaStreamURLResolver.execute(new VideoURLResolver.VideoURLRequestCallback() {
            @Override
            public void onSuccess(String streamURL) {
                AndroidLogger.logMessage(TAG + "streamURL: " + streamURL);
                item.playableUrl = streamURL;
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidLogger.logMessage(TAG + "failure");
            }
        });
    }

    @Override
    public void onPlayNext() {
        // Ooyala playback is paused before switching items.
        if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
            if (isPlaying()) {
                pause();
            }
        }
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (adapter.hasNextVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition());
            playUnlockedVideos();
        } else {
            // After the last video, playback restarts at the first with replay forced, so the same
            // item still plays.
            play(0, true);
        }
        setCastButtonVisibility();
    }

    private void playUnlockedVideos() {
        int newPos = 0;
        List<NewsFeedItem> unlockedItems = adapter.getAllItems();
        boolean isUnlocked = false;
        int position = adapter.getCurrentVideoPosition() + 1;
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1) {
            position = newPos;
        }
        // Scans forward from the next position for the first item with unlock type 0, wrapping to
        // the start only when the current item is the last. With 5 items and current 1 it checks
        // 2..4; with current 4 it checks 0..4.
        for (int i = position; i < unlockedItems.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                adapter.setCurrentVideoPosition(i);
                isUnlocked = true;
                break;
            }
        }
        // When no unlocked item is found, the position only moves on by one and nothing plays.
        if (!isUnlocked) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
        } else
            play(adapter.getCurrentVideoPosition(), false);
    }

    private void setCastButtonVisibility() {
        if (newsFeedItem != null) {
            boolean isChrommeCast = !newsFeedItem.getContent().isEnable_live_streaming();
            setCastButtonVisibility(isChrommeCast, currentVideoPlayerType == VideoPlayerType.IVS);
            if (CastDataProviderSingleton.getInstance().isCastConnected() && !isChrommeCast) {
                CastDataProviderSingleton.getInstance().stopCasting();
            }
        }
    }

    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }


    @Override
    public void onPlayPrevious() {
        videoShoppingAdapter.setStartToEndTimeAdded(false);
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        } else {
            // Going back from the first video wraps to the last.
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        }
    }

    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    @Override
    public void fireAnalyticEvent(int progress) {
        if (newsFeedItem != null && !StringUtils.isBlank(newsFeedItem.getId())) {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            // Only exact quartile values send an event; any other progress is ignored. The label
            // is looked up with key "V_" plus the content id.
            if (progress == 25) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 50) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_FIFTY_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 75) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            } else if (progress == 100) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_HUNDRED_PERCENT, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            }
        }
    }

    @Override
    public void onProgress(long curDuration, long getTotalDuration) {
        updateCustomAvailableMerchandiseAt(curDuration);
        // Only an exact match with the total duration counts as the end; the shopping list is then
        // emptied and redrawn.
        if (curDuration == getTotalDuration) {
            videoShoppingAdapter.getAllItems().clear();
            videoShoppingAdapter.notifyDataSetChanged();
        }
    }

}
