package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's Music button lists the albums; an album lists its tracks; a tap plays one, the play reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    static {
        StandInServer.start();
    }

    @Test
    public void albumFromTheMusicButtonPlaysItsTrack() throws Exception {
        MediaTestSupport.clientSettings("{\"enable_musikhub_sso\":true}"); // the client reports each song played
        MediaTestSupport.hostKnowsSound(StandInServer.start() + "media/anthem2.wav");
        MediaTestSupport.signIn("listener", 0);
        HomeActivity home = MediaTestSupport.home("Music");
        MediaTestSupport.tap(home, "Music");
        AdvanceAudioPlayerActivity library = MediaTestSupport.next(home, AdvanceAudioPlayerActivity.class);
        MediaTestSupport.tap(library, "Anthems");
        MediaTestSupport.waitFor(library, "Anthem one");
        MediaTestSupport.tap(library, "Anthem two");

        AudioPlayerInterface player = AudioPlayerInterface.getInstance(library);
        assertEquals(2, player.getOriginalPlaylist().size());
        assertEquals(1, player.getCurrentAudio().getPosition());
        StandInServer.idleUntil(player::isPlaying, 5000);
        StandInServer.idleUntil(() -> Store.get().find("audio_analytics", a -> "6006".equals(a.get("card_id").getAsString())).size() == 1, 5000);
    }
}
