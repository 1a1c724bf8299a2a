/*
 * Drives the multi-photo editor through Robolectric against StandInServer, which the static block
 * starts for the whole class. openEditor stores a two-picture forum post in Store and opens the
 * editor on it as a Group bundle. Each test then fakes the result of the picture-list screen, taps
 * Post, and idles the main looper until the screen settles. The first test checks the name and
 * picture order the server stored. The other two add an attachment that cannot be uploaded: a
 * video whose file was never written, or a picture sent after the user's tokens are deleted. Both
 * share assertUploadFailureShown, which checks the toast, the closed dialogs and the finishing
 * editor.
 */
package com.obvomex.ObvoMex.msgboard;

import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.WAIT;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.resetServer;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.signIn;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.token;
import static com.obvomex.ObvoMex.msgboard.MessageBoardTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.MultiphotoEditDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Job 6: a forum post edited in the multi-photo editor takes the new text and its pictures' new order;
 * a failed upload closes the upload dialog and the editor with the upload error.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiphotoEditTest {

    static {
        // The server is started in a static initializer, so it is up before any test method of the
        // class runs; each test then calls resetServer before signing in.
        StandInServer.start();
    }

    @Test
    public void anEditedPostTakesTheNewTextAndItsPicturesNewOrder() throws Exception {
        resetServer();
        signIn(user("poster"));
        MultiphotoEditDiscussionActivity screen = openEditor();

        // the list screen hands the pictures back in the other order
        screen.findViewById(R.id.rl_attachment_container).performClick();
        // Tapping the attachment container starts the list screen. Robolectric only records that
        // intent, so the test reads the pictures the editor handed over from its "image_list"
        // extra.
        Intent list = shadowOf(screen).getNextStartedActivity();
        ArrayList<AttachmentModel> pictures = list.getParcelableArrayListExtra("image_list");
        // Reversing swaps a.jpg and b.jpg, so the server should now store b first.
        Collections.reverse(pictures);
        // receiveResult delivers the reversed list to the editor as if the list screen had
        // returned RESULT_OK.
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image_list", pictures));

        ((EditText) screen.findViewById(R.id.etDiscussionText)).setText("The second version of my post");
        screen.findViewById(R.id.tvPost).performClick();
        // Post saves in the background; the looper is run until the editor sets RESULT_OK, for at
        // most WAIT.
        StandInServer.idleUntil(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK, WAIT);

        // Store is read directly, so these asserts check what the server kept rather than what the
        // screen shows.
        JsonObject stored = Store.get().get("groups", "9101");
        assertEquals("The second version of my post", stored.get("name").getAsString());
        JsonArray uploads = stored.getAsJsonArray("uploads");
        assertEquals(2, uploads.size());
        // Index 0 must now be b.jpg, the picture that was second when the post was opened.
        assertEquals("http://img.example/b.jpg", uploads.get(0).getAsJsonObject().get("img_url").getAsString());
        assertEquals("http://img.example/a.jpg", uploads.get(1).getAsJsonObject().get("img_url").getAsString());
    }

    @Test
    public void aVideoThatFailsToUploadClosesTheUploadDialogWithTheUploadError() throws Exception {
        resetServer();
        signIn(user("poster"));
        MultiphotoEditDiscussionActivity screen = openEditor();
        // the video picked is no longer on the device when Post is tapped
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        // picture writes a real JPEG for the thumbnail, so the video file is the only missing
        // piece.
        postWith(screen, new AttachmentModel(picture("video-thumb.jpg"), video.getPath(), AttachmentTypeEnum.VIDEO, null, "1", null));

        assertUploadFailureShown(screen);
    }

    @Test
    public void aLastPictureThatFailsToUploadClosesTheUploadDialogWithTheUploadError() throws Exception {
        resetServer();
        JsonObject poster = user("poster");
        signIn(poster);
        MultiphotoEditDiscussionActivity screen = openEditor();
        // the user is signed out of all devices elsewhere, so the server refuses to sign the upload
        StandInServer.call("DELETE", "api/v2/users/" + Store.idOf(poster) + "/delete_tokens", token(poster), null);
        // With the token refused, the upload of this new picture is the one that fails; postWith
        // puts it last, after the post's two pictures.
        postWith(screen, new AttachmentModel(picture("new-picture.jpg"), null, AttachmentTypeEnum.IMAGE, null, "1", null));

        assertUploadFailureShown(screen);
    }

    /** The post 9101 of two pictures, stored on the server and opened in the multi-photo editor. */
    private static MultiphotoEditDiscussionActivity openEditor() throws Exception {
        // The post has id 9101 and uploads 5 (a.jpg) then 6 (b.jpg). The first test relies on that
        // order and on the starting name differing from the edited one.
        JsonObject post = JsonParser.parseString("{\"id\":\"9101\",\"type\":\"forum\",\"name\":\"The first version of my post\","
                + "\"actual_name\":\"The first version of my post\",\"uploads\":[{\"id\":\"5\",\"img_url\":\"http://img.example/a.jpg\","
                + "\"video_thumbnail\":\"false\"},{\"id\":\"6\",\"img_url\":\"http://img.example/b.jpg\",\"video_thumbnail\":\"false\"}]}")
                .getAsJsonObject();
        // The post is put in "groups" so that tapping Post has a record to update, which the test
        // reads back under 9101.
        Store.get().put("groups", post);
        // The same JSON is converted to a Group, so the editor opens the post exactly as the
        // server holds it.
        Group group = ConversionHelper.objectFromJson(post.toString(), Group.class);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), MultiphotoEditDiscussionActivity.class)
                .putExtra(NewDiscussionActivity.GROUP, group.toBundle());
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked straight away.
        return Robolectric.buildActivity(MultiphotoEditDiscussionActivity.class, edit).setup().get();
    }

    /** The list screen hands back the post's pictures and the new item; then Post is tapped. */
    private static void postWith(MultiphotoEditDiscussionActivity screen, AttachmentModel added) {
        screen.findViewById(R.id.rl_attachment_container).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        ArrayList<AttachmentModel> items = list.getParcelableArrayListExtra("image_list");
        // The added item goes at the end of the list the editor handed over, so the existing
        // pictures keep their order.
        items.add(added);
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image_list", items));
        // Post is tapped at once; the caller waits for the outcome.
        screen.findViewById(R.id.tvPost).performClick();
    }

    private static void assertUploadFailureShown(MultiphotoEditDiscussionActivity screen) {
        // The test waits for the editor to finish before reading the toast. The loop then requires
        // every dialog shown during the test, the upload dialog among them, to be closed.
        StandInServer.idleUntil(screen::isFinishing, WAIT);
        assertEquals("Failed to Upload", ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    /** A JPEG picture in the app's cache; its path. */
    private static String picture(String name) throws Exception {
        // The file is written in the app's cache directory, replacing any file of the same name.
        // Try-with-resources closes the stream before the path is returned, so the JPEG is
        // complete when the app reads it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
