package com.obvomex.ObvoMex.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the media tests share: a signed-in user on the stand-in server, content put in its store, and
 * the user's path from the home screen: a shown text tapped, the screen it opens.
 */
public final class MediaTestSupport {

    private MediaTestSupport() {
    }

    static String call(String method, String path, String json) throws Exception {
        return StandInServer.call(method, path, null, json);
    }

    /** Registers a user with the given coins and makes it the app's signed-in user, its session started. */
    static MainUser signIn(String name, double coins) throws Exception {
        MainUser mainUser = StandInServer.signIn(StandInServer.register(name, "{\"coin_balance\":" + coins + "}"));
        SharedPref.getInstance(AppDelegate.getAppContext()).setAccessToken(mainUser.getAuthentication_token());
        // the client's settings and community, loaded as the app's start loads them
        StandInServer.startSession();
        return mainUser;
    }

    /** Makes a new guest the app's signed-in user, its session started. */
    static void signInAsGuest() throws Exception {
        MainUser guest = StandInServer.signIn(JsonParser.parseString(StandInServer.call("POST", "api/users/create_guest_user", null, "{}")).getAsJsonObject());
        SharedPref.getInstance(AppDelegate.getAppContext()).setAccessToken(guest.getAuthentication_token());
        StandInServer.startSession();
    }

    static JsonObject storedUser(MainUser user) {
        return Store.get().get("users", user.getId());
    }

    static JsonObject put(String collection, String json) {
        return Store.get().create(collection, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Changes the client's settings on the server (before the session loads the client), e.g. {"avp_enabled":true}. */
    static void clientSettings(String json) {
        Store.get().update("clients", Store.idOf(Store.get().list("clients").get(0)), JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The host's MediaPlayer (Robolectric's) prepares only the sounds it is told of, and fails any
     * other as unknown: tells it the length of the sound at the URL, read from its WAV header as a
     * device's player reads it.
     */
    static void hostKnowsSound(String url) throws IOException {
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            in.readFully(header);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int ms = (int) (1000L * wav.getInt(40) / wav.getInt(28)); // data size / bytes a second
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The app's video player plays the file of this name. */
    public static boolean plays(String file) {
        ExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        return player != null && player.getPlayWhenReady() && player.getCurrentMediaItem() != null
                && player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/" + file);
    }

    /** The home screen, once it shows the CTA button with this title. */
    public static HomeActivity home(String cta) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(home, cta);
        return home;
    }

    /** Waits until the screen shows the text; answers the view shown with it. */
    public static TextView waitFor(Activity activity, String text) {
        TextView[] found = {null};
        StandInServer.idleUntil(() -> (found[0] = shown(laidOut(activity), text)) != null, 20000);
        return found[0];
    }

    /** Taps the text the screen shows (the nearest clickable view holding it, or its row in a list). */
    public static void tap(Activity activity, String text) {
        View view = waitFor(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int row = list.getPositionForView(view);
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The feed card (its R.id.cardLayout) the screen shows with this title. */
    public static View card(Activity activity, String title) {
        View view = waitFor(activity, title);
        while (view.getId() != R.id.cardLayout) view = (View) view.getParent();
        return view;
    }

    /** The screen the activity opened (of this type), started and shown. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent[] next = {null};
        StandInServer.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        if (!type.getName().equals(next[0].getComponent().getClassName())) throw new AssertionError("opened " + next[0].getComponent());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Lays the screen out at phone size, so lists make their rows. */
    public static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** A finger put down and lifted on the middle of the view, as the screen receives it. */
    static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first seek bar in the view's tree. */
    static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The visible text view with this text under the view, or null. */
    public static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the screen's own code (its classes) still has waiting on the main looper, a second after it went. */
    static List<Runnable> pendingOf(Class<? extends Activity> screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        List<Runnable> pending = new ArrayList<>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(screen.getName() + "$")) pending.add(m.getCallback());
            }
        }
        return pending;
    }
}
