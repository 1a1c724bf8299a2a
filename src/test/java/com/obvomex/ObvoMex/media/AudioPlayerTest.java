package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An album opened in the audio player lists its tracks; a tap makes them the player's playlist. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    static {
        StandInServer.start();
    }

    @Test
    public void albumTracksBecomeThePlaylist() throws Exception {
        MediaTestSupport.signIn("listener", 0);
        JsonObject album = MediaTestSupport.put("feeds", "{\"type\":\"album\",\"content\":{\"id\":900,\"name\":\"Album\"}}");
        for (int i = 1; i <= 2; i++) {
            MediaTestSupport.put("feeds", "{\"type\":\"audiotrack\",\"album_id\":\"" + Store.idOf(album) + "\",\"content\":{\"id\":" + (900 + i)
                    + ",\"name\":\"Track " + i + "\",\"audio_file_url\":\"" + StandInServer.start() + "media/t" + i + ".mp3\"}}");
        }
        Intent intent = new Intent(AppDelegate.getAppContext(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SCREEN_TYPE, "ALBUM")
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_ITEM, com.obvomex.ObvoMex.utils.ConversionHelper
                        .objectFromJson(album.toString(), com.obvomex.ObvoMex.api.model.response.Album.class).toBundle());
        AdvanceAudioPlayerActivity activity = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        AudioPlayerInterface player = AudioPlayerInterface.getInstance(activity);
        assertEquals(2, player.getOriginalPlaylist().size());
        assertEquals(1, player.getCurrentAudio().getPosition());
    }
}
