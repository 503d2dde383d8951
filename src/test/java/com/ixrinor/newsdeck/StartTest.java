package com.ixrinor.newsdeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

/**
 * The start, as a phone makes it: the launcher activity of the manifest, created with the
 * application, runs through to the home screen, whose feed and menu come from the API stand-in.
 * It prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StartTest {
    /**
     * Before any application is created, as the client keeps the first address it is given. One
     * server serves the whole test run.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("newsdeck.api.url") == null) {
            System.setProperty("newsdeck.api.url", ApiServer.start(0).getBaseUrl());
        }
    }

    /**
     * Runs the main looper, with its clock, until the condition holds, for 20 s at the most.
     */
    static boolean runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void launcherRunsToTheHomeFeedAndTheMenu() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof NewsDeckApplication);
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity splash = Robolectric.buildActivity(NewsDeckSplashScreenActivity.class, launch).setup().get();
        final Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final RecyclerView feed = main.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerView);
        final RecyclerView menu = main.findViewById(R.id.menuContainer).findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> feed.getAdapter().getItemCount() > 10 && menu.getAdapter().getItemCount() > 5));

        System.out.println("== " + main.getTitle() + " ==");
        for (int i = 0; i < feed.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", texts(feed.getChildAt(i), new ArrayList<>())));
        }
        final List<String> feedTexts = texts(feed, new ArrayList<>());
        assertTrue(feedTexts.toString(), feedTexts.contains("Parliament votes on the new electoral map"));
        final List<String> menuTexts = texts(menu, new ArrayList<>());
        System.out.println("== menu ==\n  " + String.join(" | ", menuTexts));
        assertTrue(menuTexts.toString(), menuTexts.contains("POLITICS") && menuTexts.contains("ECONOMY"));
    }
}
