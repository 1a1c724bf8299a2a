package com.obvomex.ObvoMex.listeners;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Lets the controller and adapters of the video player screen reach its orientation, autoplay,
 * alert-timer and unlock logic.
 */
public interface AvpUnlockListener {

    void updateOrientation(int rotationValue, boolean isDisableOrientationChangeListener);

    void updateShouldPlayNext();

    void updateOnPlayNext();

    void updateSetTimerOnAlert(AlertDialog dialog, boolean isTimerGoingToStart);

    void updateRequestUnlockCard(NewsFeedItem newsFeedItem);

    void updateParentIdStatus(boolean isParentId);
}
