package com.obvomex.ObvoMex.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.media.MediaTestSupport;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the chat tests share: users of the stand-in server, the app signed in as one, the chat's rows. */
final class ChatTestSupport {

    static final long WAIT = 20000;

    private ChatTestSupport() {
    }

    /** A call to the stand-in server as another client (another user's phone) makes it. */
    static JsonObject call(String method, String path, String token, String json) throws Exception {
        String body = StandInServer.call(method, path, token, json).trim();
        return body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
    }

    /** A new user of the server (its answer holds its id and token). */
    static JsonObject user(String name) throws Exception {
        return StandInServer.register(name, null);
    }

    static String token(JsonObject user) {
        return user.get("authentication_token").getAsString();
    }

    /** The app signed in as the user, with the session the screens read loaded. */
    static void signIn(JsonObject user) throws Exception {
        StandInServer.signIn(user);
        StandInServer.startSession();
    }

    /** A forum post of the user; its id. */
    static String post(JsonObject author, String name) throws Exception {
        return Store.idOf(call("PUT", "api/groups", token(author), "{\"name\":\"" + name + "\"}"));
    }

    /** A message of the user in the group; its id. */
    static String message(JsonObject author, String groupId, String text, String language) throws Exception {
        return Store.idOf(call("POST", "api/v1/messages", token(author),
                "{\"group\":\"" + groupId + "\",\"text\":\"" + text + "\",\"language_code\":\"" + language + "\"}"));
    }

    /** The activity the screen asks for next (once it does), started. */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent[] intent = {null};
        StandInServer.idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, WAIT);
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The shown text view with this text on the screen laid out at phone size, or null. */
    static TextView shown(Activity screen, String text) {
        return MediaTestSupport.shown(MediaTestSupport.laidOut(screen), text);
    }

    /** Taps the button with this label in the dialog the screen shows. */
    static void answer(FragmentActivity screen, String label) {
        StandInServer.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null, WAIT);
        MediaTestSupport.shown(screen.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment").getView(), label).performClick();
    }

    /** Writes the text in the chat box and sends it. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_edittext)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
    }

    /** The group chat's rows (messages and replies) as they stand in the list, top to bottom. */
    static List<DiscussionMessage> rows(Activity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(android.R.id.list)).getAdapter();
        List<DiscussionMessage> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DiscussionMessage) rows.add((DiscussionMessage) adapter.getItem(i));
        }
        return rows;
    }

    static List<String> rowTexts(Activity chat) {
        List<String> texts = new ArrayList<>();
        for (DiscussionMessage row : rows(chat)) texts.add(row.getText());
        return texts;
    }

    /** The row view of the message with this text, laid out. */
    static View rowView(Activity chat, String text) {
        ListView list = chat.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DiscussionMessage && text.equals(((DiscussionMessage) item).getText())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
