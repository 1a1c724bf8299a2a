package com.obvomex.ObvoMex.chromecast;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * What the cast layer asks of a player screen: the list and page it casts from, where casting
 * starts, and the screen's updates when a session starts, moves or ends.
 */
public interface CastInterface {

    void onCastDeviceConnected();

    void onCastDeviceDisconnected();

    int getStartCastingPos();

    int getPageNo();

    void seekBarCastingCurrentStatus(long position);

    void setSelectedCastPosition();

    String getEndPointMethodName();

    String getMethodId();

    NewsFeedItem getFirstCardItem();

    void startChromeCastConnecting();

    void startConnectingToChromeCast(boolean isConnected);

    /** Stops local playback while the cast device plays. */
    void stop();
}
