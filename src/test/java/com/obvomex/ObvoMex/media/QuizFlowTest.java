/*
 * Plays a one-question quiz through QuizFlowActivity and checks that the correct answer is scored
 * in the app, in the user's coin balance and in a feed completion for the quiz card. The quiz is
 * stored on the server first. Its id goes into the card JSON that the activity receives as an
 * intent extra. The test then taps like a user and waits on server-side state before asserting.
 */
package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A quiz played to its end: the right answer's points reach the coins and the card counts as completed. */
@RunWith(RobolectricTestRunner.class)
public class QuizFlowTest {

    static {
        // A static block runs once, when the class is loaded and before any test, so the server is
        // up before the activity's first request.
        StandInServer.start();
    }

    @Test
    public void quizScoreReachesFeedCompletion() throws Exception {
        MainUser user = MediaTestSupport.signIn("quizzer", 0);
        // The correct option comes first and is worth 5 points, which is why the test checks child
        // 0 and waits for a balance of 5.0; change one and the other must follow.
        JsonObject quiz = MediaTestSupport.put("quizzes", "{\"custom_url\":\"\",\"questions\":[{\"question\":\"2 + 2?\","
                + "\"options\":[{\"option\":\"4\",\"is_correct\":true,\"points\":5},{\"option\":\"5\",\"is_correct\":false,\"points\":0}]}]}");
        // The card id "quiz-card-1" is the feed_id that the completion lookup below matches on.
        String card = "{\"id\":\"quiz-card-1\",\"type\":\"quiz\",\"content\":{\"id\":" + Store.idOf(quiz) + ",\"title\":\"Sums\"}}";
        Intent intent = new Intent(AppDelegate.getAppContext(), QuizFlowActivity.class).putExtra("extra_quiz_feed_item", card);
        QuizFlowActivity quizActivity = Robolectric.buildActivity(QuizFlowActivity.class, intent).setup().get();

        // The radio group is read only once it exists, because the question's views appear after
        // the quiz has loaded.
        StandInServer.idleUntil(() -> quizActivity.findViewById(R.id.rg_options) != null, 5000);
        RadioGroup options = quizActivity.findViewById(R.id.rg_options);
        ((RadioButton) options.getChildAt(0)).setChecked(true);
        quizActivity.findViewById(R.id.btn_next).performClick();

        StandInServer.idleUntil(() -> !Store.get().find("feed_completions",
                c -> "quiz-card-1".equals(c.get("feed_id").getAsString())).isEmpty(), 5000);
        StandInServer.idleUntil(() -> MediaTestSupport.storedUser(user).get("coin_balance").getAsDouble() == 5.0, 5000);
        // One question answered correctly gives a right-answer count of 1.
        assertEquals(1, quizActivity.getRightAnswersNo());
    }
}
