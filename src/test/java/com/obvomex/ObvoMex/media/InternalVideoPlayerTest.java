package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen player plays the URL it is given. */
@RunWith(RobolectricTestRunner.class)
public class InternalVideoPlayerTest {

    static {
        StandInServer.start();
    }

    @Test
    public void playsTheGivenUrl() throws Exception {
        MediaTestSupport.signIn("fullscreen", 0);
        Intent intent = new Intent(AppDelegate.getAppContext(), InternalVideoPlayer.class)
                .putExtra(InternalVideoPlayer.EXTRA_URL, StandInServer.start() + "media/clip.mp4");
        Robolectric.buildActivity(InternalVideoPlayer.class, intent).setup();
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null, 5000);
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }
}
