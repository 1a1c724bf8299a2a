package com.obvomex.ObvoMex.chromecast;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.BaseAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;

/**
 * Base of the advanced video players: casting through CastDataProviderSingleton (a cast button
 * over the player, playing, pausing, moving and seeking the cast session, resuming locally where
 * the session stopped), Vizbee smart play, the caption choice shared by the players, and the
 * reaction likes of the like bar.
 */
public abstract class BaseCastAdvancedVideoPlayerActivity extends BaseAdvancedVideoPlayerActivity {

    /** The viewer's caption choice; each player applies it when it starts. */
    protected boolean isCloseCaptionEnable;
    /** True when a Vizbee device opened this screen; no Vizbee device is reachable in this build. */
    protected boolean isFromVizbee;

    /** The like and comment counts the screens share while they change. */
    protected LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();

    private View chromeView, chromeBannerView;

    /** Redraws the screen's like bar for the item. */
    protected abstract void refreshLikeBarUI(NewsFeedItem item);

    //region cast session

    /** Keeps the view that holds the cast controls; they show only while a session exists. */
    protected void initChromeCast(View chromeView) {
        this.chromeView = chromeView;
        CastDataProviderSingleton.getInstance(this).setInterFace(this instanceof CastInterface ? (CastInterface) this : null);
        setCastMediaIconState(hasChromeCastSession());
    }

    protected void setChromeBannerView(View bannerView) {
        chromeBannerView = bannerView;
    }

    protected boolean hasChromeCastSession() {
        return CastDataProviderSingleton.getInstance().hasCurrentSession();
    }

    /**
     * True when a session was running for this screen; its position becomes the local resume
     * position.
     */
    protected boolean checkNSetResumeSession() {
        CastDataProviderSingleton cast = CastDataProviderSingleton.getInstance();
        if (!cast.hasCurrentSession()) return false;
        setResumePlaybackPosition(cast.getPosition());
        return true;
    }

    protected boolean checkIsChromeCastPlaying() {
        return hasChromeCastSession() && CastDataProviderSingleton.getInstance().isCastPlaying();
    }

    protected boolean checkIsCastingPause() {
        return hasChromeCastSession() && !CastDataProviderSingleton.getInstance().isCastPlaying();
    }

    protected long getApproximateSeekBarPosition() {
        return hasChromeCastSession() ? CastDataProviderSingleton.getInstance().getPosition() : 0;
    }

    /** Length of the stream being cast; 0 without a session. */
    protected long getStreamDuration() {
        return hasChromeCastSession() ? CastDataProviderSingleton.getInstance().getStreamDuration() : 0;
    }

    protected void playChromeCast() {
        if (hasChromeCastSession()) CastDataProviderSingleton.getInstance().setCastPlaying(true);
    }

    protected void pauseChromeCast() {
        if (hasChromeCastSession()) CastDataProviderSingleton.getInstance().setCastPlaying(false);
    }

    protected void plaNextChromeCast() {
        moveCast(1);
    }

    protected void playPrevChromeCast() {
        moveCast(-1);
    }

    private void moveCast(int step) {
        if (!hasChromeCastSession() || !(this instanceof CastInterface)) return;
        CastDataProviderSingleton.getInstance().moveCard(step);
        ((CastInterface) this).setSelectedCastPosition();
    }

    /** Shows the cast controls only for a session the player can cast (not IVS). */
    protected void setCastButtonVisibility(boolean isChromeCast, boolean isIvs) {
        if (chromeView != null) chromeView.setVisibility(isChromeCast && !isIvs && hasChromeCastSession() ? View.VISIBLE : View.GONE);
    }

    protected void setCastButtonMargin(boolean isPortrait) {
        if (chromeBannerView != null) chromeBannerView.requestLayout();
    }

    protected void setCastMediaIconState(boolean enabled) {
        if (chromeView != null) chromeView.setEnabled(enabled && hasChromeCastSession());
    }

    //endregion

    //region Vizbee

    /** The Vizbee cast button of the action bar; hidden, as no Vizbee device is reachable. */
    protected void setVizbeeCastButton(View actionBarView, Context context) {
        if (chromeView != null && actionBarView != null) chromeView.setVisibility(View.GONE);
    }

    protected void addVizbeeDeviceConnectionStateListener() {
        isFromVizbee = false;
    }

    /** Plays the item on a connected Vizbee device and returns true; false with no device. */
    protected boolean smartPlay(NewsFeedItem item, long position) {
        return false;
    }

    //endregion

    //region likes

    /** The reaction picker over the like button; a pick counts the reaction and sends the like. */
    protected void showLikePopup(final View v, final NewsFeedItem item) {
        AppUtils.showLikePopup(this, v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType selectedLikeType) {
                if (v instanceof ImageView) {
                    ((ImageView) v).clearColorFilter();
                    ((ImageView) v).setImageResource(selectedLikeType.getIconRes());
                }
                boolean alreadyLiked = item.getHas_liked() == 1;
                if (alreadyLiked) {
                    if (item.getLikeType() == selectedLikeType) return;
                    item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                } else {
                    item.setHas_liked(1);
                    item.increaseLikeCount();
                }
                item.getLikeFrequency().increaseLikeCount(selectedLikeType.getTypeName());
                requestLike(item, alreadyLiked, selectedLikeType);
                refreshLikeBarUI(item);
            }
        });
    }

    /**
     * Sends a like of the given type for an item whose counts the caller has already raised. A
     * failure takes the like back; a first like earns the like coins.
     */
    protected void requestLike(final NewsFeedItem item, final boolean wasLiked, LikeType likeType) {
        final LikeType previousLikeType = item.getLikeType();
        item.setLikeType(likeType);
        new Thread(() -> {
            final Response response = RestContext.likeNewsFeedItem(BaseCastAdvancedVideoPlayerActivity.this, item);
            runOnUiThread(() -> {
                if (response == null || !response.isSuccess()) {
                    item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                    if (!wasLiked) {
                        item.decreaseLikeCount();
                        item.setHas_liked(0);
                    } else {
                        item.setLikeType(previousLikeType);
                        item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    refreshLikeBarUI(item);
                    if (response != null) showResponseError(response);
                } else if (!wasLiked && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    CoinManager.awardCoinOnLike(item.getAftyDiscussionId());
                }
            });
        }).start();
    }

    /** Marks the item a favourite; the like bar shows the result (or the server's refusal). */
    protected void requestFavorite(NewsFeedItem item) {
        requestFavorite(this, item, this::refreshLikeBarUI);
    }

    protected void requestUnFavorite(NewsFeedItem item) {
        requestUnFavorite(item, this::refreshLikeBarUI);
    }

    /** Takes the user's like off the item at once, and back if the server refuses. */
    protected void unlikeContent(final NewsFeedItem item) {
        final LikeType previousLikeType = item.getLikeType();
        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        item.decreaseLikeCount();
        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        refreshLikeBarUI(item);
        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!result.isSuccess()) {
                    item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    item.increaseLikeCount();
                    item.setLikeType(previousLikeType);
                    item.setHas_liked(1);
                    refreshLikeBarUI(item);
                }
            }
        });
    }

    //endregion
}
