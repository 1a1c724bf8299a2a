package com.obvomex.ObvoMex.ecourse;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.EditPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.MyPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.PortfolioExplorerActivity;
import com.obvomex.ObvoMex.portfoliomgnt.ui.activity.StarredPortfolioActivity;
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The portfolio screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The signed-in user's portfolio, where the + button may pick from the library. */
    private static MyPortfolioActivity myPortfolio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefManager.INSTANCE.setFromMyPortfolio(RuntimeEnvironment.getApplication(), true);
        return Robolectric.buildActivity(MyPortfolioActivity.class).setup().get();
    }

    /** These pictures chosen from the library through the + button; the post screen it starts. */
    private static Intent pickFromLibrary(MyPortfolioActivity activity, ArrayList<String> paths) {
        activity.findViewById(R.id.ivplus).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (activity.getString(R.string.picker_dialog_select_photo_from_library).equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(null, i, i);
            }
        }
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_image_list", paths));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTwentyFirstFileIsRefused() throws Exception {
        resetServer();
        signIn(user("portfolioowner"));
        MyPortfolioActivity activity = myPortfolio();

        // twenty pictures from the library
        ArrayList<String> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++) twenty.add("/tmp/p" + i + ".jpg");
        pickFromLibrary(activity, twenty);

        activity.findViewById(R.id.ivplus).performClick();
        assertEquals(activity.getString(R.string.error_max_files_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A picture from the library is uploaded and posted; the post screen's progress ends and it closes. */
    @Test
    public void aPictureFromTheLibraryIsPosted() throws Exception {
        resetServer();
        signIn(user("photographer"));
        File picture = File.createTempFile("goal", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        Intent edit = pickFromLibrary(myPortfolio(), new ArrayList<>(Collections.singletonList(picture.getPath())));
        EditPortfolioActivity post = Robolectric.buildActivity(EditPortfolioActivity.class, edit).setup().get();
        ((EditText) post.findViewById(R.id.etCaption)).setText("Match day");
        post.findViewById(R.id.tvPost).performClick();
        StandInServer.idleUntil(post::isFinishing, 20000);
        assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
        String url = Store.get().first("portfolio_posts", "caption", "Match day").get("media_url").getAsString();
        assertEquals("AQIDBA==", Store.get().get("uploads", url.substring(url.indexOf("/uploads/") + 9)).get("data").getAsString());
    }

    @Test
    public void aStarredPostIsListedAsStarred() throws Exception {
        resetServer();
        // another user's post, made through the stand-in's portfolio service
        String authorId = Store.idOf(user("author"));
        post("portfolio/v3/portfolio_posts", "{\"portfolio_post\":{\"media_type\":\"image\",\"media_url\":\"http://img/a.jpg\",\"user_uuid\":\"" + authorId + "\"}}");
        signIn(user("explorer"));
        PortfolioExplorerActivity explorer = Robolectric.buildActivity(PortfolioExplorerActivity.class).setup().get();
        StandInServer.idleUntil(() -> explorer.findViewById(R.id.llaction).isShown(), 5000);
        explorer.findViewById(R.id.iv_like).performClick();
        StarredPortfolioActivity starred = Robolectric.buildActivity(StarredPortfolioActivity.class).setup().get();
        RecyclerView grid = starred.findViewById(R.id.rvPortfolio);
        StandInServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 5000);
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
