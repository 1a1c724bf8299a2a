package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** A player's resume point, saved as the player sends it and read back as the player asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCompletionTest {

    static {
        StandInServer.start();
    }

    @Test
    public void resumePositionIsSavedAndReadBack() throws Exception {
        MediaTestSupport.signIn("resumer", 0);
        String token = SharedPref.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        RestContext.sendResumeComplitionDuration(token, "501", "video", 360L, 1);
        AtomicReference<Response> answer = new AtomicReference<>();
        AtomicBoolean pending = new AtomicBoolean();
        // the save is sent without an answer: ask again until the saved point comes back
        StandInServer.idleUntil(() -> {
            if (answer.get() != null && resumed(answer.get())) return true;
            if (pending.compareAndSet(false, true)) {
                RestContext.getResumeCompletion(token, "501", "video", r -> {
                    answer.set(r);
                    pending.set(false);
                });
            }
            return false;
        }, 5000);
        JSONObject data = answer.get().getResponse().getJSONObject("data");
        assertTrue(data.getBoolean("resumed"));
        assertEquals(360L, data.getLong("resume_duration"));
    }

    private static boolean resumed(Response response) {
        try {
            return response.getResponse().getJSONObject("data").getBoolean("resumed");
        } catch (Exception e) {
            return false;
        }
    }
}
