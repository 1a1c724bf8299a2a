/*
 * Opens live video screens from FeedActivity cards and checks them against StandInServer. A live
 * chat's stream plays and a chat message reaches the group_messages collection, and a
 * live-commenting video takes a comment the same way. A live-commenting video whose stream fails
 * plays again after a pause and resume. sendAndFindOnServer is the shared last step: it types the
 * message, sends it and waits for the server to hold it.
 */
package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.VideoLiveChatActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.server.Store;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Live video from the feed: a live chat's screen shows its stream and takes a message; a live-commenting video takes a comment. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveChatTest {

    static {
        StandInServer.start();
    }

    @Test
    public void liveScreenShowsAndTakesAMessage() throws Exception {
        MediaTestSupport.signIn("watcher", 0);
        // The value returned by StandInServer.start() is the base that "media/live.m3u8" is
        // appended to; the wait below looks for that file name.
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"livechat\",\"title\":\"Live: match night\",\"content\":{\"id\":880,"
                + "\"title\":\"Live: match night\",\"live_chat_created\":true,\"status\":true,\"live_video_chat\":true,"
                + "\"live_video_chat_url\":\"" + StandInServer.start() + "media/live.m3u8\"}}");
        // the session's discussion, opened by its broadcaster
        MediaTestSupport.put("groups", "{\"id\":\"9880\",\"alt_id\":\"0\",\"name\":\"Live: match night\",\"created_by\":{\"id\":\"seed-user\"},\"liker_ids\":[]}");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // The card's join button, not its play button, is what opens the live chat screen.
        MediaTestSupport.card(feed, "Live: match night").findViewById(R.id.btnJoinLiveChat).performClick();

        VideoLiveChatActivity live = MediaTestSupport.next(feed, VideoLiveChatActivity.class);
        // The message is sent only once the live stream is reported as playing.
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

    @Test
    public void liveCommentingVideoPlaysAgainAfterAnErrorWhenTheUserComesBack() throws Exception {
        MediaTestSupport.signIn("returner", 0);
        MediaTestSupport.put("feeds", "{\"id\":0,\"type\":\"video\",\"title\":\"Post-match talk\",\"content\":{\"id\":882,"
                + "\"title\":\"Post-match talk\",\"live_commentingEnable\":true,\"url\":\"" + StandInServer.start() + "media/talk.mp4\"}}");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        MediaTestSupport.card(feed, "Post-match talk").findViewById(R.id.ivVideoPlayerState).performClick();
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // can capture only effectively final locals.
        Intent[] next = {null};
        StandInServer.idleUntil(() -> (next[0] = shadowOf(feed).getNextStartedActivity()) != null, 20000);
        // The controller is kept so the test can pause and resume this screen after the error.
        ActivityController<LiveCommentingVideoActivity> video = Robolectric.buildActivity(LiveCommentingVideoActivity.class, next[0]).setup();

        // the stream fails (the host has no such video; the player's retries wait on the clock), then the user leaves
        // the screen and comes back
        StandInServer.idleUntil(() -> {
            // Each check moves the main looper clock on by 100 ms; without this the player's retry
            // delays never elapse and the error never surfaces.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ExoPlayerSingleton.getInstance().getPlayer().getPlayerError() != null;
        }, 20000);
        video.pause().resume();
        // After resume the player must hold no error and must not be idle, which shows it was
        // prepared again rather than left failed.
        assertNull(ExoPlayerSingleton.getInstance().getPlayer().getPlayerError());
        assertNotEquals(Player.STATE_IDLE, ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState());
    }

    /** Writes the message in the screen's chat box, sends it, and waits for the server to hold it. */
    private static void sendAndFindOnServer(Activity screen, String text) {
        EditText message = MediaTestSupport.laidOut(screen).findViewById(R.id.message_edittext);
        // The chat box may become visible only after the screen has loaded, so typing waits until
        // it is shown.
        StandInServer.idleUntil(message::isShown, 5000);
        message.setText(text);
        screen.findViewById(R.id.send_button).performClick();
        // Any stored message whose JSON contains the text counts, so each test sends its own
        // distinct text.
        StandInServer.idleUntil(() -> !Store.get().find("group_messages", m -> m.toString().contains(text)).isEmpty(), 5000);
    }
}
