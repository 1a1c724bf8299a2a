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
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.media.MediaTestSupport;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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
        // Started once for the class; each test calls resetServer itself before signing in.
        StandInServer.start();
    }

    /** The signed-in user's portfolio, where the + button may pick from the library. */
    private static MyPortfolioActivity myPortfolio() {
        // Both the per-media read permissions and the older storage permissions are granted, so
        // the picker path is not held up by a permission request, whichever set the platform
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These preferences are set before the activity is built, and the user id comes from the
        // current session, so signIn must already have run.
        PrefManager.INSTANCE.setFromMyPortfolio(RuntimeEnvironment.getApplication(), true);
        PrefManager.INSTANCE.setUserId(AppSession.getInstance().getMainUser().get_id());
        return Robolectric.buildActivity(MyPortfolioActivity.class).setup().get();
    }

    /** These pictures chosen from the library through the + button; the post screen it starts. */
    private static Intent pickFromLibrary(MyPortfolioActivity activity, ArrayList<String> paths) {
        // The chooser's result carries the chosen paths under "selected_image_list".
        return pick(activity, R.string.picker_dialog_select_photo_from_library, new Intent().putStringArrayListExtra("selected_image_list", paths));
    }

    /** The + button's choice, the chooser answering with the result; the post screen it starts. */
    private static Intent pick(MyPortfolioActivity activity, int choice, Intent result) {
        // The + button shows an AlertDialog list; entries are matched by their label text. If no
        // label matches, nothing is clicked and no chooser starts.
        activity.findViewById(R.id.ivplus).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (activity.getString(choice).equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(null, i, i);
            }
        }
        // The started chooser is answered with RESULT_OK and the given data, and the portfolio
        // then starts the post screen, whose intent is returned.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, result);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTwentyFirstFileIsRefused() throws Exception {
        resetServer();
        signIn(user("portfolioowner"));
        MyPortfolioActivity activity = myPortfolio();

        // twenty pictures from the library
        ArrayList<String> twenty = new ArrayList<>();
        // Twenty paths, p0.jpg to p19.jpg, fill the allowed number of files.
        for (int i = 0; i < 20; i++) twenty.add("/tmp/p" + i + ".jpg");
        pickFromLibrary(activity, twenty);

        // A twenty-first press of + is refused with a toast, and no chooser is started.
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
        // These four bytes are checked at the end: the stored upload's data is their Base64 form.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        Intent edit = pickFromLibrary(myPortfolio(), new ArrayList<>(Collections.singletonList(picture.getPath())));
        EditPortfolioActivity post = Robolectric.buildActivity(EditPortfolioActivity.class, edit).setup().get();
        ((EditText) post.findViewById(R.id.etCaption)).setText("Match day");
        post.findViewById(R.id.tvPost).performClick();
        // Uploading and posting are asynchronous, so this idles for up to 20000 ms until the post
        // screen finishes itself.
        StandInServer.idleUntil(post::isFinishing, 20000);
        assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
        String url = Store.get().first("portfolio_posts", "caption", "Match day").get("media_url").getAsString();
        // The upload's id follows "/uploads/" in the media URL; 9 is that marker's length, so
        // ".../uploads/x1" gives "x1".
        assertEquals("AQIDBA==", Store.get().get("uploads", url.substring(url.indexOf("/uploads/") + 9)).get("data").getAsString());
    }

    /** The device's media reader: Robolectric's, which reads no frame by index, reading the frame at time 0. */
    @Implements(MediaMetadataRetriever.class)
    public static class FrameReader extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getFrameAtIndex(int frameIndex) {
            // The frame registered at time 0 is returned for any index.
            return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        }
    }

    /** A video from the library is posted; the portfolio's Videos tab then lists it with its length. */
    @Test
    @Config(shadows = FrameReader.class)
    public void aPostedVideoIsListedInItsTab() throws Exception {
        resetServer();
        signIn(user("filmmaker"));
        File video = File.createTempFile("goal", ".mp4");
        Files.write(video.toPath(), new byte[]{5, 6, 7, 8});
        // the device's media reader on that file: a video of 75 seconds, one frame
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        // A single 4 by 4 frame at time 0 gives the post screen something to read as its thumbnail
        // through FrameReader.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent edit = pick(myPortfolio(), R.string.picker_dialog_select_video_from_library, new Intent().setData(Uri.fromFile(video)));
        EditPortfolioActivity post = Robolectric.buildActivity(EditPortfolioActivity.class, edit).setup().get();
        post.findViewById(R.id.tvPost).performClick();
        StandInServer.idleUntil(post::isFinishing, 20000);

        // A new portfolio screen reloads the user's posts from the server, now including the
        // video.
        MyPortfolioActivity portfolio = myPortfolio();
        TabLayout tabs = portfolio.findViewById(R.id.tlView);
        // Tab 1, the Videos tab, is only clicked once all three tabs exist.
        StandInServer.idleUntil(() -> tabs.getTabCount() == 3, 5000);
        tabs.getTabAt(1).view.performClick();
        StandInServer.idleUntil(() -> MediaTestSupport.shown(MediaTestSupport.laidOut(portfolio), "01:15") != null, 5000);
    }

    @Test
    public void aStarredPostIsListedAsStarred() throws Exception {
        resetServer();
        // another user's post, made through the stand-in's portfolio service
        String authorId = Store.idOf(user("author"));
        // The post is created over HTTP under the author's id before the explorer signs in, so the
        // explorer sees someone else's post.
        post("portfolio/v3/portfolio_posts", "{\"portfolio_post\":{\"media_type\":\"image\",\"media_url\":\"http://img/a.jpg\",\"user_uuid\":\"" + authorId + "\"}}");
        signIn(user("explorer"));
        PortfolioExplorerActivity explorer = Robolectric.buildActivity(PortfolioExplorerActivity.class).setup().get();
        // The action row shows only once a post has loaded, so iv_like has a post to act on.
        StandInServer.idleUntil(() -> explorer.findViewById(R.id.llaction).isShown(), 5000);
        explorer.findViewById(R.id.iv_like).performClick();
        StarredPortfolioActivity starred = Robolectric.buildActivity(StarredPortfolioActivity.class).setup().get();
        RecyclerView grid = starred.findViewById(R.id.rvPortfolio);
        // Exactly one starred post is expected: the one just liked.
        StandInServer.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 5000);
    }

    /** A like of a post already starred, then the rewind button: the post keeps its star. */
    @Test
    public void rewindingALikeOfAStarredPostKeepsItsStar() throws Exception {
        resetServer();
        String authorId = Store.idOf(user("author"));
        for (String url : new String[]{"http://img/a.jpg", "http://img/b.jpg"}) {
            post("portfolio/v3/portfolio_posts", "{\"portfolio_post\":{\"media_type\":\"image\",\"media_url\":\"" + url + "\",\"user_uuid\":\"" + authorId + "\"}}");
            // Each post is starred right after it is created, by looking up its id through its
            // media URL.
            post("portfolio/v3/star_portfolios", "{\"portfolio_post_id\":\"" + Store.idOf(Store.get().first("portfolio_posts", "media_url", url)) + "\"}");
        }
        signIn(user("explorer"));
        PortfolioExplorerActivity explorer = Robolectric.buildActivity(PortfolioExplorerActivity.class).setup().get();
        StandInServer.idleUntil(() -> explorer.findViewById(R.id.llaction).isShown(), 5000);
        explorer.findViewById(R.id.iv_like).performClick();
        // One portfolio_seen record means the like has reached the server before the rewind is
        // tapped.
        StandInServer.idleUntil(() -> Store.get().list("portfolio_seen").size() == 1, 5000);
        explorer.findViewById(R.id.ivUndo).performClick();
        // The undo button turning disabled marks the rewind as done.
        StandInServer.idleUntil(() -> !explorer.findViewById(R.id.ivUndo).isEnabled(), 5000);
        // This idles a further second so that any request sent late by the rewind runs before the
        // stars are counted.
        long settled = System.currentTimeMillis() + 1000;
        StandInServer.idleUntil(() -> System.currentTimeMillis() > settled, 2000);
        // Both stars are still there after the rewind.
        assertEquals(2, Store.get().list("portfolio_stars").size());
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
