package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** The full-screen player plays the URL it is given. */
@RunWith(RobolectricTestRunner.class)
public class InternalVideoPlayerTest {

    static {
        // Starts the server before any test; the tests call start() again for its base URL.
        StandInServer.start();
    }

    @Test
    public void playsTheGivenUrl() throws Exception {
        MediaTestSupport.signIn("fullscreen", 0);
        Intent intent = new Intent(AppDelegate.getAppContext(), InternalVideoPlayer.class)
                .putExtra(InternalVideoPlayer.EXTRA_URL, StandInServer.start() + "media/clip.mp4");
        Robolectric.buildActivity(InternalVideoPlayer.class, intent).setup();
        // The singleton's player may be created asynchronously, so the test waits before reading
        // it.
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null, 5000);
        // playWhenReady set to true means playback starts with no user action.
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }

    /**
     * A video the user paused and moved on along its bar goes on from there when the screen turns,
     * the screen made again from its saved state (a 300 s sound: the stand-in server has no video file).
     */
    @Test
    public void turnedScreenGoesOnWhereTheVideoWas() throws Exception {
        MediaTestSupport.signIn("fullscreenturner", 0);
        Intent intent = new Intent(AppDelegate.getAppContext(), InternalVideoPlayer.class)
                .putExtra(InternalVideoPlayer.EXTRA_URL, StandInServer.start() + "media/drill-300s.wav");
        ActivityController<InternalVideoPlayer> player = Robolectric.buildActivity(InternalVideoPlayer.class, intent).setup();
        // Laying out at 1080×1920 gives the views real positions for the touch that follows.
        View screen = MediaTestSupport.laidOut(player.get());
        // A touch on the middle of the screen brings up the controller whose buttons are used
        // next.
        MediaTestSupport.touch(player.get(), screen);
        ViewGroup controller = player.get().findViewById(R.id.controller);
        ((ViewGroup) controller.getChildAt(1)).getChildAt(1).performClick(); // pause
        // Seeking needs the length, which is 300000 ms for this 300 s sound.
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer().getDuration() == 300000, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second layout gives the shown seek bar a size, so its middle is a real point.
        MediaTestSupport.laidOut(player.get());
        SeekBar bar = MediaTestSupport.seekBar(controller);
        MediaTestSupport.touch(player.get(), bar);
        // The player is paused, so this position should not move before the rebuilt screen reads
        // it.
        long position = ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition();
        assertTrue(position >= 10000);

        Bundle saved = new Bundle();
        // Saving state before destroy mirrors a turn, and the Bundle is the only thing passed to
        // the new instance.
        player.pause().saveInstanceState(saved).stop().destroy();
        // The same intent is used, so only the saved state can restore the position.
        Robolectric.buildActivity(InternalVideoPlayer.class, intent).create(saved);
        assertEquals(position, ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition());
    }

    /** A video card of the home's Videos button plays full screen; once the user goes back, nothing of the player keeps running. */
    @Test
    public void closedPlayerLeavesNothingRunning() throws Exception {
        // This must precede sign-in, because the session loads the client's settings.
        MediaTestSupport.clientSettings("{\"avp_enabled\":false}");
        MediaTestSupport.signIn("fullscreencloser", 0);
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Warm-up drill\",\"content\":{\"id\":893,"
                + "\"title\":\"Warm-up drill\",\"vr_player\":1,\"url\":\"" + StandInServer.start() + "media/clip.mp4\"}}");
        HomeActivity home = MediaTestSupport.home("Videos");
        MediaTestSupport.tap(home, "Videos");
        FeedActivity feed = MediaTestSupport.next(home, FeedActivity.class);
        MediaTestSupport.card(feed, "Warm-up drill").findViewById(R.id.ivVideoPlayerState).performClick();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] opened = {null};
        StandInServer.idleUntil(() -> (opened[0] = shadowOf(feed).getNextStartedActivity()) != null, 5000);
        ActivityController<InternalVideoPlayer> player = Robolectric.buildActivity(InternalVideoPlayer.class, opened[0]).setup();
        // plays() requires a current item whose URI ends in /clip.mp4 and playWhenReady set to
        // true.
        StandInServer.idleUntil(() -> MediaTestSupport.plays("clip.mp4"), 5000);

        player.get().onBackPressed();
        player.pause().stop().destroy();
        // pendingOf idles one second and then lists main-looper messages whose callbacks are
        // nested classes of InternalVideoPlayer; any of them fails the test.
        assertEquals(Collections.emptyList(), MediaTestSupport.pendingOf(InternalVideoPlayer.class));
        // A null player shows the singleton released it on close.
        assertNull(ExoPlayerSingleton.getInstance().getPlayer());
    }
}
