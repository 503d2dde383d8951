/*
 * Shared helpers for the app's Robolectric tests. api() starts one ApiServer for the whole JVM run
 * and passes its address to the app through a system property; every test class calls it in
 * @BeforeClass, so all of them see the same server, with its users and its down state. runUntil
 * advances the main looper's clock and sleeps in turn, so that work posted by the app's worker
 * threads, and the server's replies, reach the UI. home, feed and row build on it to reach a
 * loaded feed and a bound row, and texts reads what a view shows.
 */
package com.ixrinor.newsdeck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.ixrinor.newsdeck.manager.AuthManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/**
 * What the app's tests share: the API stand-in, and the main looper run while the app's worker
 * threads and the server do their part.
 */
final class Host {
    /**
     * Null until the first api() call; static, so it outlives every test and class of the run.
     */
    private static ApiServer server;

    private Host() {
    }

    /**
     * Starts the API stand-in once for the whole run and points the app at it. Call it from
     * {@code @BeforeClass}, which runs before any application is created: the client keeps the
     * first address it is given.
     */
    static synchronized ApiServer api() throws IOException {
        // The check runs under the class lock, so the server is started only once even if callers
        // race.
        if (server == null) {
            // Port 0 lets the system pick a free port, and getBaseUrl then carries whichever port
            // was chosen.
            server = ApiServer.start(0);
            System.setProperty("newsdeck.api.url", server.getBaseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper, with its clock, until the condition holds, for 20 s at the most.
     */
    static boolean runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // The looper's clock moves 100 ms, running the main-thread work due by then; the real
            // sleep that follows gives worker threads and the server time to answer. Two hundred
            // rounds make the 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The condition is checked after each step, so one that already holds returns after a
            // single step; the tests pass () -> true for exactly that.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        // A timeout gives false, not an exception; callers wrap the call in assertTrue where the
        // condition must hold.
        return false;
    }

    /**
     * The texts the view shows, in layout order.
     */
    static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Signs a new user up through the app's AuthManager, as the sign-up screen does, with the
     * password "secret1" and the e-mail "NAME@example.com"; returns the name.
     */
    static String signUp(String prefix) {
        // System.nanoTime makes each name new, so each call creates an account the shared server
        // has not seen before.
        final String name = prefix + System.nanoTime();
        // Blocks until the first emission, so the caller continues only once the server has
        // answered.
        AuthManager.createAccountWithEmail(name, name + "@example.com", "secret1", "secret1").toBlocking().first();
        return name;
    }

    /**
     * Whether the analytics tracker was sent, after its first {@code from} hits, one with these
     * parameters, given as name and value pairs.
     */
    static boolean sentHit(int from, String... parameters) {
        final List<Map<String, String>> hits = Tracker.getSentHits();
        // Only hits from index from onward are searched. A hit matches when every named parameter
        // has the given value, and parameters not named are ignored; for example, sentHit(2, "a",
        // "x") passes if some hit after the first two has a=x.
        return hits.subList(from, hits.size()).stream().anyMatch(hit -> {
            // Parameters are read in name and value pairs, so their count must be even.
            for (int i = 0; i < parameters.length; i += 2) {
                if (!parameters[i + 1].equals(hit.get(parameters[i]))) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void collectTexts(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped along with their whole subtree, since nothing in
        // them is seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, and the else keeps a TextView from being searched as a
        // group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Visits children in index order, depth first, which gives the layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The home screen as the splash opens it, once its feed shows.
     */
    static MainActivity home() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final RecyclerView feed = feed(main);
        // The wait's outcome is not checked, so home() returns after 20 s even if the feed never
        // filled.
        runUntil(() -> feed.getAdapter().getItemCount() > 10);
        return main;
    }

    /**
     * The list of the screen's fragment.
     */
    static RecyclerView feed(Activity activity) {
        // Scoped to the fragment container so that the menu's own recyclerView is not found
        // instead.
        return activity.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerView);
    }

    /**
     * Scrolls the list to the first row with a text that contains the given one and returns that
     * row, or null.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and a 20 ms idle make the RecyclerView lay out and bind position i;
            // without them, findViewHolderForAdapterPosition gives null for rows off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Matches any shown text that contains the given one, so part of a title is enough;
            // the list is left scrolled to the row found.
            if (holder != null && texts(holder.itemView).stream().anyMatch(shown -> shown.contains(text))) {
                return holder.itemView;
            }
        }
        return null;
    }
}
