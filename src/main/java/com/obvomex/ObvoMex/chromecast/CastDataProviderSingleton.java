package com.obvomex.ObvoMex.chromecast;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;

/**
 * The app's cast session: the screen it reports to, the card being cast (for the minibar and the
 * notification), its position, and the loader it drives. A session exists only while a cast
 * device is connected. This build has no cast SDK, so no device ever connects: the session stays
 * absent, and loading or seeking does nothing but keep the asked position.
 */
public class CastDataProviderSingleton {

    private static final CastDataProviderSingleton instance = new CastDataProviderSingleton();

    private CastInterface castInterface;
    private CardDetailsForMinibar cardItem;
    private ProgressBar playerLoader;
    private boolean connected, showCastSession, castPlaying;
    private long castingId, position, streamDuration;
    private String customData;

    private CastDataProviderSingleton() {
    }

    public static CastDataProviderSingleton getInstance() {
        return instance;
    }

    public static CastDataProviderSingleton getInstance(Context context) {
        return instance;
    }

    public void setInterFace(CastInterface castInterface) {
        this.castInterface = castInterface;
    }

    public boolean isCastConnected() {
        return connected;
    }

    public boolean hasCurrentSession() {
        return connected && cardItem != null;
    }

    public boolean isShowCastSession() {
        return showCastSession && connected;
    }

    public void setShowCastSession(boolean showCastSession) {
        this.showCastSession = showCastSession;
    }

    public void setPlayerLoader(ProgressBar playerLoader) {
        this.playerLoader = playerLoader;
    }

    public void saveCardItem(CardDetailsForMinibar cardItem) {
        this.cardItem = cardItem;
        if (cardItem != null && cardItem.getNewsFeedItem() != null && cardItem.getNewsFeedItem().getContent() != null) {
            castingId = cardItem.getNewsFeedItem().getContent().getId();
        }
    }

    public CardDetailsForMinibar getCardItem() {
        return cardItem;
    }

    /** Content id of the card being cast. */
    public long getCastingID() {
        return castingId;
    }

    /** Sends the saved card to the cast device; with no device connected, nothing is sent. */
    public void loadChromeData() {
        if (!connected) {
            if (playerLoader != null) playerLoader.setVisibility(View.GONE);
            return;
        }
        position = 0;
        castPlaying = true;
        NewsFeedItem item = cardItem != null ? cardItem.getNewsFeedItem() : null;
        streamDuration = item != null && item.getContent() != null ? item.getContent().getDuration() * 1000L : 0;
    }

    public void seekToPosition(long position) {
        this.position = position;
        if (castInterface != null && connected) castInterface.seekBarCastingCurrentStatus(position);
    }

    /** The custom data last sent on the message channel; null when none was. */
    public String sendCustomData() {
        return customData;
    }

    public void startCustomMessageChannel(String data, boolean start) {
        if (connected && start) customData = data;
    }

    /** Shows the cast controls while a session plays; without a session the screen's own stay. */
    public void manageUiForCasting(boolean show, boolean playing) {
        if (castInterface != null && connected && show) castInterface.startConnectingToChromeCast(playing);
    }

    public void stopCasting() {
        boolean wasConnected = connected;
        connected = false;
        showCastSession = false;
        castPlaying = false;
        cardItem = null;
        customData = null;
        if (wasConnected && castInterface != null) castInterface.onCastDeviceDisconnected();
    }

    /** The last position the session was asked to play at. */
    long getPosition() {
        return position;
    }

    long getStreamDuration() {
        return streamDuration;
    }

    boolean isCastPlaying() {
        return castPlaying;
    }

    void setCastPlaying(boolean castPlaying) {
        this.castPlaying = connected && castPlaying;
    }

    /** Moves the cast card by step places in its list. */
    void moveCard(int step) {
        if (cardItem == null) return;
        cardItem.setPlayingPosition(Math.max(0, cardItem.getPlayPosition() + step));
        position = 0;
    }
}
