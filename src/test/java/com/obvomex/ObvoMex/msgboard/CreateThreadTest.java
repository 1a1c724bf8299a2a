package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MsgBoard.CreateThreadActivity;
import com.obvomex.ObvoMex.ui.fragment.DiscussionFragment;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 4: a discussion thread written in the thread editor lands in its topic. */
@RunWith(RobolectricTestRunner.class)
public class CreateThreadTest {

    static {
        StandInServer.start();
    }

    @Test
    public void aDiscussionIsCreatedInTheCurrentTopic() throws Exception {
        resetServer();
        JsonObject me = user("writer");
        signIn(me);
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSlugValue("general");
        CreateThreadActivity editor = Robolectric.buildActivity(CreateThreadActivity.class).setup().get();
        MessageBoardTestSupport.relayout(editor.getWindow().getDecorView());
        StandInServer.idleUntil(() -> discussion(editor) != null && discussion(editor).getView() != null, WAIT);

        DiscussionFragment discussion = discussion(editor);
        ((EditText) discussion.getView().findViewById(R.id.et_thread_title)).setText("Away day travel");
        discussion.setWebViewData("<p>Who is driving?</p>");
        discussion.getView().findViewById(R.id.btn_create_thread).performClick();

        StandInServer.idleUntil(editor::isFinishing, WAIT);
        List<JsonObject> made = Store.get().find("mb_threads", t -> "Away day travel".equals(t.get("title").getAsString()));
        assertEquals(1, made.size());
        assertEquals("general", made.get(0).get("topic_slug").getAsString());
        assertEquals("discussion", made.get(0).get("thread_type").getAsString());
        assertTrue(made.get(0).getAsJsonObject("user").get("_id").getAsString().equals(Store.idOf(me)));
    }

    private static DiscussionFragment discussion(CreateThreadActivity editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscussionFragment) return (DiscussionFragment) f;
        }
        return null;
    }
}
