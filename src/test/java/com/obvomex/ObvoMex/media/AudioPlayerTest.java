package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The home's Music button lists the albums; an album lists its tracks; a tap plays one, the play reported to the server; the album's songs download. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    static {
        // Runs once when the class loads, so the server is up before any test; the tests call
        // start() again just to get its base URL.
        StandInServer.start();
    }

    @Test
    public void albumFromTheMusicButtonPlaysItsTrack() throws Exception {
        // This must come before signIn, because signIn starts the session that loads the client's
        // settings.
        MediaTestSupport.clientSettings("{\"enable_musikhub_sso\":true}"); // the client reports each song played
        // Without this, Robolectric's MediaPlayer fails the track's URL as unknown and the
        // isPlaying wait below never succeeds.
        MediaTestSupport.hostKnowsSound(StandInServer.start() + "media/anthem2.wav");
        MediaTestSupport.signIn("listener", 0);
        // This returns only once the Music CTA button is shown.
        HomeActivity home = MediaTestSupport.home("Music");
        MediaTestSupport.tap(home, "Music");
        // next fails unless the intent the home started names this class, and it builds that
        // screen with the intent.
        AdvanceAudioPlayerActivity library = MediaTestSupport.next(home, AdvanceAudioPlayerActivity.class);
        MediaTestSupport.tap(library, "Anthems");
        // Waiting for the first title means the album's track list has loaded before the second
        // row is tapped.
        MediaTestSupport.waitFor(library, "Anthem one");
        MediaTestSupport.tap(library, "Anthem two");

        AudioPlayerInterface player = AudioPlayerInterface.getInstance(library);
        // The album has two tracks, so Anthem two, the second row, is expected at position 1.
        assertEquals(2, player.getOriginalPlaylist().size());
        assertEquals(1, player.getCurrentAudio().getPosition());
        StandInServer.idleUntil(player::isPlaying, 5000);
        // This requires exactly one analytics record for card 6006, so both a missing report and a
        // duplicate fail.
        StandInServer.idleUntil(() -> Store.get().find("audio_analytics", a -> "6006".equals(a.get("card_id").getAsString())).size() == 1, 5000);
    }

    /** Turned while the albums show, the screen's search still opens the songs found for what is typed in it. */
    @Test
    public void searchStillWorksAfterTheScreenTurns() throws Exception {
        MediaTestSupport.signIn("turning_listener", 0);
        HomeActivity home = MediaTestSupport.home("Music");
        MediaTestSupport.tap(home, "Music");
        // The screen is built from the home's started intent instead of through next(), because
        // the controller is needed to recreate it.
        ActivityController<AdvanceAudioPlayerActivity> screen = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MediaTestSupport.waitFor(screen.get(), "Anthems");
        // recreate() destroys the instance and builds a new one, so the lines below call
        // screen.get() again instead of keeping the old reference.
        screen.recreate();
        ((SearchView) screen.get().getSupportActionBar().getCustomView()).setQuery("anthem", true);
        // setQuery with submit set to true sends the search; the test passes only if a found
        // song's title appears on the new instance.
        MediaTestSupport.waitFor(screen.get(), "Season anthem");
    }

    /** "Download all songs" from a track's options, then Back to the home: each of the album's two tracks is kept with its file, and the home's Downloads lists them. */
    @Test
    public void albumDownloadsAllItsSongs() throws Exception {
        MediaTestSupport.signIn("collector", 0);
        // The Downloads CTA record must be in the store before the home is built, so the home
        // shows that button.
        MediaTestSupport.put("cta_buttons", "{\"_id\":83,\"button_type\":\"la\",\"title\":\"Downloads\",\"aap_screen\":3,\"include_in_cta\":true,\"cta_width\":\"50\"}");
        HomeActivity home = MediaTestSupport.home("Music");
        MediaTestSupport.tap(home, "Music");
        // The controller is kept so that the screen can be taken through pause, stop and destroy
        // after Back.
        ActivityController<AdvanceAudioPlayerActivity> screen = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AdvanceAudioPlayerActivity library = screen.get();
        MediaTestSupport.tap(library, "Anthems");
        ((View) MediaTestSupport.waitFor(library, "Anthem one").getParent().getParent()).findViewById(R.id.iv_more_options).performClick();
        // This is the options dialog that the Anthem one row's more-options icon opened.
        Dialog options = ShadowDialog.getLatestDialog();
        ((View) MediaTestSupport.shown(options.getWindow().getDecorView(), "Download all songs").getParent()).performClick();
        library.onBackPressed();
        assertTrue(library.isFinishing());
        screen.pause().stop().destroy(); // the user is on the home while the songs download

        for (String id : new String[]{"6005", "6006"}) {
            // The expected file for id 6005 is ObvoMex6005.mp3 at the root of external storage.
            File song = new File(Environment.getExternalStorageDirectory(), "ObvoMex" + id + ".mp3");
            // The download outlives the destroyed screen, so this waits up to 20000 ms for the
            // song record.
            StandInServer.idleUntil(() -> AppDelegate.getDataContext().getSong(id) != null, 20000);
            assertEquals(song.getPath(), AppDelegate.getDataContext().getSong(id).getFilePath());
            // A fixed length of 8044 bytes means an empty or cut-off file fails even when the
            // record exists.
            assertEquals(8044, song.length());
        }
        // The home was never destroyed, so its Downloads button can still be tapped.
        MediaTestSupport.tap(home, "Downloads");
        AdvanceAudioPlayerActivity downloads = MediaTestSupport.next(home, AdvanceAudioPlayerActivity.class);
        MediaTestSupport.waitFor(downloads, "Anthem one");
        MediaTestSupport.waitFor(downloads, "Anthem two");
    }
}
