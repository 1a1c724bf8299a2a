package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.VideoLiveChatActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A finished live session opens its recording in the streaming player. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveChatTest {

    static {
        StandInServer.start();
    }

    @Test
    public void streamPlays() throws Exception {
        MediaTestSupport.signIn("watcher", 0);
        NewsFeedItem item = ConversionHelper.objectFromJson("{\"id\":\"live-1\",\"type\":\"video\",\"content\":{\"status\":false,"
                + "\"live_video_chat_url\":\"" + StandInServer.start() + "media/live.m3u8\"}}", NewsFeedItem.class);
        Intent intent = new Intent(AppDelegate.getAppContext(), VideoLiveChatActivity.class).putExtra("newsfeeditem", item.toBundle());
        // Not made visible: the fragment's keyboard listener brings its bar to the front on every layout pass.
        Robolectric.buildActivity(VideoLiveChatActivity.class, intent).create().start().postCreate(null).resume();
        StandInServer.idleUntil(() -> ExoPlayerSingleton.getInstance().getPlayer() != null, 5000);
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }
}
