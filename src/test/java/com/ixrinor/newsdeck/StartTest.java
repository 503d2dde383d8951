/*
 * Follows the app's launch path. The launcher intent from the manifest opens the splash activity,
 * which must start MainActivity and finish; the home screen is then built from that same intent.
 * The test waits until both the feed and the menu have filled. It prints the title, each visible
 * feed row and the menu texts to standard output, and last checks for one known article and two
 * menu sections.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The start, as a phone makes it: the launcher activity of the manifest, created with the
 * application, runs through to the home screen, whose feed and menu come from the API stand-in.
 * It prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StartTest {

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void launcherRunsToTheHomeFeedAndTheMenu() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Robolectric created the manifest's application class, so the app's own startup has
        // already run before the splash is built.
        assertTrue(context instanceof NewsDeckApplication);
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity splash = Robolectric.buildActivity(NewsDeckSplashScreenActivity.class, launch).setup().get();
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // hands an intent out only once, so the first non-null answer must be stored.
        final Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final RecyclerView feed = main.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerView);
        final RecyclerView menu = main.findViewById(R.id.menuContainer).findViewById(R.id.recyclerView);
        // Both counts must pass in the same poll, so neither list is read while the other is still
        // loading.
        assertTrue(runUntil(() -> feed.getAdapter().getItemCount() > 10 && menu.getAdapter().getItemCount() > 5));

        System.out.println("== " + main.getTitle() + " ==");
        // getChildCount counts only the rows laid out on screen; the 1400dp tall qualifier makes
        // room for many of them.
        for (int i = 0; i < feed.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", texts(feed.getChildAt(i))));
        }
        final List<String> menuTexts = texts(menu);
        System.out.println("== menu ==\n  " + String.join(" | ", menuTexts));
        final List<String> feedTexts = texts(feed);
        assertTrue(feedTexts.toString(), feedTexts.contains("Parliament votes on the new electoral map"));
        assertTrue(menuTexts.toString(), menuTexts.contains("POLITICS") && menuTexts.contains("ECONOMY"));
    }
}
