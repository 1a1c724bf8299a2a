package com.obvomex.ObvoMex.msgboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the message-board tests share: users of the stand-in server, the app signed in as one, the rows of a list. */
public final class MessageBoardTestSupport {

    static final long WAIT = 20000;

    private MessageBoardTestSupport() {
    }

    /** The server's content seeded again; the OAuth tokens it issued stay valid, as the app keeps its own. */
    public static void resetServer() {
        List<JsonObject> tokens = Store.get().list("oauth_tokens");
        Store.get().reset();
        for (JsonObject token : tokens) Store.get().put("oauth_tokens", token);
    }

    /** A call to the stand-in server as another client makes it; its JSON answer. */
    static JsonObject call(String method, String path, String token, String json) throws Exception {
        String body = StandInServer.call(method, path, token, json).trim();
        return body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    /** A new user of the server (its answer holds its id and token). */
    public static JsonObject user(String name) throws Exception {
        return StandInServer.register(name, null);
    }

    static String token(JsonObject user) {
        return user.get("authentication_token").getAsString();
    }

    /** The app signed in as the user, with the session the screens read loaded. */
    public static void signIn(JsonObject user) throws Exception {
        StandInServer.signIn(user);
        StandInServer.startSession();
    }

    /** A thread the user starts in the topic, by the server's JSON call; its slug. */
    static String thread(JsonObject author, String topic, String title, String pollOptions) throws Exception {
        String poll = pollOptions == null ? "\"thread_type\":\"discussion\""
                : "\"thread_type\":\"poll\",\"maximum_responses_allowed\":0,\"vote_editable\":true,\"display_votes\":true,"
                + "\"poll_options_attributes\":[" + pollOptions + "]";
        return call("POST", "api/messageboard/threads", token(author), "{\"topic_slug\":\"" + topic
                + "\",\"messageboard_thread\":{\"title\":\"" + title + "\",\"description\":\"<p>" + title + "</p>\"," + poll + "}}")
                .get("slug").getAsString();
    }

    static JsonObject stored(String collection, String id) {
        return Store.get().get(collection, id);
    }

    /** The activity the last startActivity asked for, started. */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " (" + intent + ")");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the list's rows now laid out, top to bottom. */
    static List<String> rowTexts(RecyclerView list) {
        relayout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(String.join(" | ", texts(list.getChildAt(i))));
        return texts;
    }

    /** The laid-out row showing this text. */
    static View row(RecyclerView list, String text) {
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.join(" | ", texts(list.getChildAt(i))).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + rowTexts(list));
    }

    static void relayout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Taps the button with this label in the dialog the screen shows (ButtonDialogFragment). */
    static void answerDialog(androidx.fragment.app.FragmentActivity screen, String label) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        if (dialog == null || dialog.getView() == null) throw new AssertionError("no dialog");
        for (View b : buttons(dialog.getView())) {
            if (label.equals(((TextView) b).getText().toString())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static List<View> buttons(View view) {
        List<View> found = new ArrayList<>();
        if (view instanceof android.widget.Button) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
