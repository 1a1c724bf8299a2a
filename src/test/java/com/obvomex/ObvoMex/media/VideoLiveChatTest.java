package com.obvomex.ObvoMex.media;

import android.app.Activity;
import android.widget.EditText;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.VideoLiveChatActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live video from the feed: a live chat's screen shows its stream and takes a message; a live-commenting video takes a comment. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveChatTest {

    static {
        StandInServer.start();
    }

    @Test
    public void liveScreenShowsAndTakesAMessage() throws Exception {
        MediaTestSupport.signIn("watcher", 0);
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"livechat\",\"title\":\"Live: match night\",\"content\":{\"id\":880,"
                + "\"title\":\"Live: match night\",\"live_chat_created\":true,\"status\":true,\"live_video_chat\":true,"
                + "\"live_video_chat_url\":\"" + StandInServer.start() + "media/live.m3u8\"}}");
        // the session's discussion, opened by its broadcaster
        MediaTestSupport.put("groups", "{\"id\":\"9880\",\"alt_id\":\"0\",\"name\":\"Live: match night\",\"created_by\":{\"id\":\"seed-user\"},\"liker_ids\":[]}");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        MediaTestSupport.card(feed, "Live: match night").findViewById(R.id.btnJoinLiveChat).performClick();

        VideoLiveChatActivity live = MediaTestSupport.next(feed, VideoLiveChatActivity.class);
        StandInServer.idleUntil(() -> MediaTestSupport.plays("live.m3u8"), 5000);
        sendAndFindOnServer(live, "Great goal!");
    }

    @Test
    public void liveCommentingVideoTakesAComment() throws Exception {
        MediaTestSupport.signIn("commenter", 0);
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Press conference\",\"content\":{\"id\":881,"
                + "\"title\":\"Press conference\",\"live_commentingEnable\":true,\"url\":\"" + StandInServer.start() + "media/press.mp4\"}}");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        MediaTestSupport.card(feed, "Press conference").findViewById(R.id.ivVideoPlayerState).performClick();

        LiveCommentingVideoActivity video = MediaTestSupport.next(feed, LiveCommentingVideoActivity.class);
        sendAndFindOnServer(video, "Who asked that?");
    }

    /** Writes the message in the screen's chat box, sends it, and waits for the server to hold it. */
    private static void sendAndFindOnServer(Activity screen, String text) {
        EditText message = MediaTestSupport.laidOut(screen).findViewById(R.id.message_edittext);
        StandInServer.idleUntil(message::isShown, 5000);
        message.setText(text);
        screen.findViewById(R.id.send_button).performClick();
        StandInServer.idleUntil(() -> !Store.get().find("group_messages", m -> m.toString().contains(text)).isEmpty(), 5000);
    }
}
