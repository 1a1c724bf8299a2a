/*
 * Stand-in for the maker's Ooyala wrapper library (com.example.oyalalib), which no registry
 * serves. It owns a stand-in OoyalaPlayer shown in a CustomOoyalaPlayerLayout, registers the
 * screen (when it is an Observer) for the player's state changes, and turns those changes into
 * the controller's updates and the completion call.
 */
package com.example.oyalalib;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ooyala.android.OoyalaPlayer;

import java.util.Observable;
import java.util.Observer;

public class Ooyala {

    private final CustomOoyalaPlayerLayout layout;
    private final OoyalaPlayer player = new OoyalaPlayer();
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private boolean closedCaptioningEnabled;
    private ImageView captionButton, captionButtonPortrait;

    public Ooyala(Context context, CustomOoyalaPlayerLayout layout, String apiKey, String domain) {
        this.layout = layout;
        if (context instanceof Observer) {
            player.addObserver((Observer) context);
        }
    }

    public OoyalaPlayer getPlayer() {
        return player;
    }

    public void setEmbedCode(String embedCode) {
        player.setEmbedCode(embedCode);
    }

    public void setOnVideoCompleteListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOoyalaPlayerLayoutVisibilty(boolean visible) {
        if (layout != null) layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClosed_captioning_button(ImageView button) {
        captionButton = button;
    }

    public void setClosed_captioning_button_portrait(ImageView button) {
        captionButtonPortrait = button;
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        closedCaptioningEnabled = enabled;
        float alpha = enabled ? 1f : 0.5f;
        if (captionButton != null) captionButton.setAlpha(alpha);
        if (captionButtonPortrait != null) captionButtonPortrait.setAlpha(alpha);
    }

    public boolean isClosedCaptioningEnabled() {
        return closedCaptioningEnabled;
    }

    public void start() {
        player.play();
    }

    public void resume() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int timeMs) {
        player.seek(timeMs);
    }

    public void stopOoyalaPlayer() {
        player.suspend();
    }

    public long getCurrentPosition() {
        return player.getPlayheadTime();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Called by the screen's Observer.update with each state change of the player. */
    public void update(Observable observable, Object arg, OyalaController controller, ProgressBar progressBar) {
        OoyalaPlayer.State state = player.getState();
        if (progressBar != null) {
            progressBar.setVisibility(state == OoyalaPlayer.State.LOADING ? View.VISIBLE : View.GONE);
        }
        if (controller == null) return;
        controller.updatePausePlay();
        controller.updateProgressController();
        controller.canShowPause(state == OoyalaPlayer.State.PLAYING);
        if (state == OoyalaPlayer.State.PLAYING) {
            controller.startPlaying();
            if (!controller.isShowing()) controller.show();
        } else if (state == OoyalaPlayer.State.COMPLETED && onCompletionListener != null) {
            onCompletionListener.onCompletion(null);
        }
    }
}
