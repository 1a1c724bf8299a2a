package com.obvomex.ObvoMex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.testing.StandInServer;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher, the route it takes and the home screen it reaches, against the stand-in
 * server. Run alone, it prints the home screen's texts and saves its picture (README "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Starts the launcher with the intent and returns the intent it started. */
    private static Intent launch(Intent intent) {
        Activity launcher = Robolectric.buildActivity(AppLauncherActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        return next;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void startReachesHomeShowingTheServersCtas() throws Exception {
        Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        List<String> titles = new ArrayList<>();
        Store.get().list("cta_buttons").forEach(b -> titles.add(b.get("title").getAsString()));
        StandInServer.idleUntil(() -> {
            List<String> shown = new ArrayList<>();
            texts(root, shown);
            return shown.containsAll(titles);
        }, 20000);

        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("Screen reached: " + home.getClass().getSimpleName());
        shown.forEach(t -> System.out.println("  " + t));

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/app-start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    @Test
    public void unsetProfileFlagRoutesToProfileCompletion() {
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setProfileUpdate(false);
        Intent next = launch(new Intent(RuntimeEnvironment.getApplication(), AppLauncherActivity.class));
        assertEquals(ProfileCompletionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void seriesDeepLinkGivesItsExtras() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obvomex://app/series/42/season/2/episode/7"));
        Intent next = launch(link);
        assertEquals("series", next.getStringExtra("LinkType"));
        assertEquals("42", next.getStringExtra("LinkId"));
        assertEquals("2", next.getStringExtra("LinkSeason"));
        assertEquals("7", next.getStringExtra("LinkEdpisode"));
    }

    @Test
    public void feedTabOpensTheFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> home.getBottomNavigation() != null
                && home.getBottomNavigation().getVisibility() == View.VISIBLE, 20000);
        BottomNavigationView nav = home.getBottomNavigation();
        nav.setSelectedItemId(R.id.menu_feed);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(nav.getMenu().findItem(R.id.menu_home).isChecked());
    }
}
