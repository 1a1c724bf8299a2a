package com.obvomex.ObvoMex.ecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.MyPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.StarredPortfolioActivity;
import androidx.recyclerview.widget.RecyclerView;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.obvomex.ObvoMex.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The portfolio screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void aTwentyFirstFileIsRefused() {
        PrefManager.INSTANCE.setFromMyPortfolio(RuntimeEnvironment.getApplication(), true);
        MyPortfolioActivity activity = Robolectric.buildActivity(MyPortfolioActivity.class).setup().get();
        ArrayList<AttachmentModel> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++)
            twenty.add(new AttachmentModel("/tmp/p" + i + ".jpg", null, AttachmentTypeEnum.IMAGE, null, "1", null));
        shadowOf(activity).receiveResult(new Intent(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("image_list", twenty));
        activity.findViewById(R.id.ivplus).performClick();
        assertEquals(activity.getString(R.string.error_max_files_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStarredPostIsListedAsStarred() throws Exception {
        // another user's post, made through the stand-in's portfolio service
        String userId = StandInServer.signUpUser("author@obvomex.test");
        post("portfolio/v3/portfolio_posts", "{\"portfolio_post\":{\"media_type\":\"image\",\"media_url\":\"http://img/a.jpg\",\"user_uuid\":\"" + userId + "\"}}");
        PortfolioExplorerActivity explorer = Robolectric.buildActivity(PortfolioExplorerActivity.class).setup().get();
        StandInServer.idleUntil(() -> explorer.findViewById(R.id.llaction).isShown(), 5000);
        explorer.findViewById(R.id.iv_like).performClick();
        StarredPortfolioActivity starred = Robolectric.buildActivity(StarredPortfolioActivity.class).setup().get();
        RecyclerView grid = starred.findViewById(R.id.rvPortfolio);
        StandInServer.idleUntil(() -> grid.getAdapter().getItemCount() == 1, 5000);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }
}
