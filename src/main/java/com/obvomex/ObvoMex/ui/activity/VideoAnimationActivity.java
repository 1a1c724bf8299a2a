/*
 * Picks a video URL from the client settings and builds a VideoPlayer on the layout's PlayerView
 * with its controls hidden. It starts playback with this activity registered as the player's
 * listener. The listener finishes the screen when playback reaches STATE_ENDED, and onDestroy
 * releases the player.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;

/**
 * Plays the client's animation video (the tablet one on a tablet) full screen and closes at its
 * end; with no video it closes at once.
 */
public class VideoAnimationActivity extends AppCompatActivity implements Player.Listener {

    private VideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_animation);
        ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
        // A smallest width of 600 dp is the common tablet threshold, so a phone at 411 dp gets the
        // phone video.
        boolean tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // A tablet with an empty tablet URL falls back to the phone URL. With no client the URL is
        // null and the screen closes below.
        String url = client == null ? null : tablet && !TextUtils.isEmpty(client.getIpad_animation_video_file_url())
                ? client.getIpad_animation_video_file_url() : client.getIphone_animation_video_file_url();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        PlayerView view = findViewById(R.id.player_view);
        view.setUseController(false);
        player = new VideoPlayer(this, view);
        player.setPlayWhenReady(true);
        // Passing this activity as the listener is what lets onPlaybackStateChanged close the
        // screen at the end.
        player.initializePlayer(Uri.parse(url), this);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) finish();
    }

    @Override
    protected void onDestroy() {
        // player stays null when onCreate closed early for lack of a URL.
        if (player != null) player.releasePlayer();
        super.onDestroy();
    }
}
