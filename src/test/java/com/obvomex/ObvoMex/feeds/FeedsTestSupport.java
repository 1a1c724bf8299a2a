package com.obvomex.ObvoMex.feeds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.server.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feeds tests share: a signed-in user made on the stand-in server, the session the root
 * screens load, and the texts and rows a screen shows once laid out.
 */
final class FeedsTestSupport {

    static final long WAIT = 20000;

    private FeedsTestSupport() {
    }

    /** A call to the stand-in server as another client would make it; the body of its answer. */
    static String call(String method, String path, String token, String json) throws Exception {
        return StandInServer.call(method, path, token, json);
    }

    /**
     * A new user with a confirmed email and this coin balance, signed in on the app, with the
     * client, community and user loaded as the root screens load them. Answers the user as the
     * server holds it, with its token.
     */
    static JsonObject signIn(String name, double coins) throws Exception {
        JsonObject user = StandInServer.register(name, "{\"email_verified\":true,\"coin_balance\":" + coins + "}");
        StandInServer.signIn(user);
        AppSession.getInstance().setGroupItemListResponse(null);
        AppSession.getInstance().setFeedFirstPageResponseList(null);   // a feed page an earlier test's home loaded
        StandInServer.startSession();
        return user;
    }

    /** The ids of the users who like the discussion of the card (none when it has no discussion). */
    static List<String> likersOfCard(String cardId) {
        List<String> likers = new ArrayList<>();
        JsonObject group = Store.get().first("groups", "alt_id", cardId);
        if (group != null && group.has("liker_ids")) {
            for (JsonElement id : group.getAsJsonArray("liker_ids")) likers.add(id.getAsString());
        }
        return likers;
    }

    /** Lays the screen out at phone size, so lists make their rows. */
    static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The texts of the shown text views under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Waits until the screen shows the text. */
    static void waitForText(Activity activity, String text) {
        StandInServer.idleUntil(() -> texts(laidOut(activity)).contains(text), WAIT);
    }

    /** The shown text view with this text, or null. */
    static TextView textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The feed card (its R.id.cardLayout) whose title is the text. */
    static View cardWithTitle(Activity activity, String title) {
        waitForText(activity, title);
        View view = textView(laidOut(activity), title);
        while (view != null && view.getId() != R.id.cardLayout) {
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        if (view == null) throw new AssertionError("no card titled " + title);
        return view;
    }

    /** Picks the entry of the card's or post's menu (its more-options icon). */
    static void pickFromPostMenu(Activity activity, String title, String entry) {
        cardWithTitle(activity, title).findViewById(R.id.iv_more_options).performClick();
        textView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
    }

    /** Shows the fragment in the screen's fragment container. */
    static <F extends Fragment> F show(FragmentActivity activity, F fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerLayout, fragment).commitNow();
        return fragment;
    }
}
