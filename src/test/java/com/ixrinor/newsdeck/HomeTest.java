/*
 * Exercises MainActivity's feed and side menu against the shared server, running the main looper
 * through Host until the feed holds more than ten items. The Home object in Realm serves as the
 * feed's cache: storedHome drops it to force a load from nothing, and reads it back to tell that a
 * request stored a new one. Rows are reached by scrolling with Host.row, so each check works on a
 * bound, laid-out view; rebind binds such a row again to an altered, detached copy of an article.
 * Tests that take the server down bring it back up in finally, because the whole run shares it.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinor.newsdeck.bo.ArticleItem;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.fragment.HomeFragment;
import com.ixrinor.newsdeck.recycler.HomeRecycler;
import com.smartnsoft.recyclerview.SmartRecyclerAdapter;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.Consumer;

import io.realm.Realm;

/**
 * The home screen: its feed with pull-to-refresh, the reload broadcast, the logo, and a
 * failing request with and without a cached feed; its side menu and the config links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HomeTest {

    @BeforeClass
    public static void startApi() throws Exception {
        // Only makes sure the shared server has started before the application is created.
        api();
    }

    /** Whether a Home is stored; with drop, drops it first. */
    private static boolean storedHome(boolean drop) {
        // Uses a fresh instance on each call, closed in finally, so runUntil conditions can call
        // this at every step.
        final Realm realm = Realm.getDefaultInstance();
        try {
            if (drop) {
                realm.executeTransaction(r -> r.delete(Home.class));
            }
            return realm.where(Home.class).findFirst() != null;
        } finally {
            realm.close();
        }
    }

    @Test
    public void feedShowsItsSectionsAndReloads() throws Exception {
        final MainActivity main = home();
        final RecyclerView feed = feed(main);
        // row scrolls the feed down to each row it looks for, so after these two lookups the feed
        // is no longer at its top.
        assertNotNull(row(feed, "Final whistle! The home side is through to the cup final."));
        assertNotNull(row(feed, "All Culture news"));
        main.findViewById(R.id.logo).performClick();
        // An always-true condition runs the looper for a single 100 ms step, which is enough for
        // the click's scroll.
        runUntil(() -> true);
        assertEquals(0, ((LinearLayoutManager) feed.getLayoutManager()).findFirstVisibleItemPosition());

        // Only the request stores the Home: the pull, then the reload broadcast, each bring it back
        storedHome(true);
        // SwipeRefreshLayout keeps its listener in the private mListener field; reading it by
        // reflection lets the test call onRefresh just as a pull would, without simulating the
        // gesture.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // Both parts matter: the Home was just deleted, so its return proves a request ran, and
        // the item count proves the feed was filled again.
        assertTrue(runUntil(() -> storedHome(false) && feed.getAdapter().getItemCount() > 10));
        // Dropped once more so that the broadcast, too, must bring the Home back through a
        // request.
        storedHome(true);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(HomeFragment.RELOAD_HOME_ACTION));
        assertTrue(runUntil(() -> storedHome(false) && feed.getAdapter().getItemCount() > 10));
    }

    @Test
    public void failedRequestKeepsTheCachedFeedElseShowsTheError() throws Exception {
        // Opened while the server is up, so the Home is stored and the feed is full before the
        // reload fails.
        final MainActivity cached = home();
        api().setDown(true);
        try {
            LocalBroadcastManager.getInstance(cached).sendBroadcast(new Intent(HomeFragment.RELOAD_HOME_ACTION));
            // With a cached feed the failure is only a snackbar: the text is checked, the feed
            // keeps its items and no dialog appears.
            assertTrue(runUntil(() -> cached.findViewById(android.support.design.R.id.snackbar_text) != null));
            assertEquals("No connection.", texts(cached.findViewById(android.support.design.R.id.snackbar_text)).get(0));
            assertTrue(feed(cached).getAdapter().getItemCount() > 10);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Without the cached Home, a new screen has nothing to show, so the failure must end
            // in the error dialog with the loading view hidden.
            storedHome(true);
            final MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals(View.GONE, empty.findViewById(R.id.fragmentContainer).findViewById(R.id.loading).getVisibility());
            api().setDown(false);
            // The server is back up before the retry, so the retry fills the feed.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(runUntil(() -> feed(empty).getAdapter().getItemCount() > 10));
        } finally {
            api().setDown(false);
        }
    }

    /** The colour of the first plain-colour background behind the view. */
    private static int backgroundBehind(View view) {
        // Starts with the view itself and climbs through its parents; backgrounds of any other
        // drawable type are passed over.
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void colouredSectionKeepsItsTextReadable() throws Exception {
        final RecyclerView feed = feed(home());
        // Culture: white text on a dark orange section
        assertEquals(Color.WHITE, ((TextView) row(feed, "All Culture news").findViewById(R.id.more)).getCurrentTextColor());
        assertEquals(Color.parseColor("#D84315"), backgroundBehind(row(feed, "All Culture news")));
        // The big article cards inside that section sit on a white background of their own, so
        // their titles are not drawn on the orange.
        for (String big : new String[] {"Small studio film wins the festival's top prize", "Museum reopens its restored east wing"}) {
            assertEquals(big, Color.WHITE, backgroundBehind(row(feed, big).findViewById(R.id.title)));
        }
    }

    /** Binds the row's holder, as the list does when it recycles it, to a copy of the article that the change leaves. */
    private static void rebind(MainActivity main, View row, long article, Consumer<Article> change) {
        final Realm realm = Realm.getDefaultInstance();
        // copyFromRealm gives a detached copy, so the change can alter it outside a transaction
        // without touching anything stored; that is also why the instance can be closed before the
        // change.
        final Article copy = realm.copyFromRealm(realm.where(Article.class).equalTo("identifier", article).findFirst());
        realm.close();
        change.accept(copy);
        // A separate adapter holding one ARTICLE_BIG wrapper binds into the feed's own holder at
        // position 0, which is what a recycled row goes through.
        final SmartRecyclerAdapter adapter = new SmartRecyclerAdapter(main, main.getLayoutInflater());
        adapter.setWrappers(Collections.singletonList(new HomeRecycler.ArticleWrapper(new ArticleItem(copy, ArticleItem.ARTICLE_BIG), main.getLayoutInflater())));
        adapter.onBindViewHolder(feed(main).getChildViewHolder(row), 0);
    }

    @Test
    public void recycledRowShowsNoLogoOrPictureOfTheArticleBefore() throws Exception {
        final MainActivity main = home();
        final View row = row(feed(main), "Parliament votes on the new electoral map");
        assertEquals(View.VISIBLE, row.findViewById(R.id.logo).getVisibility());
        // Article 1 without keywords must hide the logo that the holder was showing just before.
        rebind(main, row, 1L, article -> article.getKeywords().clear());
        assertEquals(View.GONE, row.findViewById(R.id.logo).getVisibility());

        // A video without a picture shows the placeholder behind its play button
        final View film = row(feed(main), "Small studio film wins the festival's top prize");
        final ImageView image = film.findViewById(R.id.image);
        // A downloaded picture is a BitmapDrawable not created from a resource, which
        // getCreatedFromResId reports as zero or less; the wait ends once that picture is shown.
        assertTrue(runUntil(() -> image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0));
        // Article 16 with its images removed must swap the downloaded bitmap for
        // R.drawable.placeholder, while the image view stays visible.
        rebind(main, film, 16L, article -> article.getImages().clear());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static Intent open(MainActivity main, String item) throws Exception {
        // The side menu's list also has the id recyclerView, so it is looked up inside
        // menuContainer rather than through feed.
        final RecyclerView menu = main.findViewById(R.id.menuContainer).findViewById(R.id.recyclerView);
        row(menu, item).performClick();
        // One looper step lets the click start its activity before the shadow is asked for it.
        runUntil(() -> true);
        // Each call takes the next started intent in turn, so every assertion below pairs a menu
        // item with its own launch.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activityClass, Intent intent) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        final Intent politics = open(main, "POLITICS");
        assertOpens(TimelineActivity.class, politics);
        final TimelineConfiguration configuration = (TimelineConfiguration) politics.getSerializableExtra("timelineConfigurationExtra");
        assertEquals(TimelineConfiguration.TIMELINE_KEYWORD, configuration.timelinePreset);
        // Keyword 1 is the one ConfigTest expects the server to label Politics.
        assertEquals(Collections.singletonList(1L), configuration.keywords);
        assertOpens(SignInActivity.class, open(main, "Sign in"));
        assertOpens(SettingsActivity.class, open(main, "Settings"));
        assertOpens(ContactActivity.class, open(main, "CONTACT US"));
        final Intent link = open(main, "PRIVACY");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is built on the shared server's base URL, the address Host gave the app.
        assertEquals(Host.api().getBaseUrl() + "api/v2/page/privacy", link.getDataString());

        // A new home screen is opened after the sign-up, and its menu must then offer the
        // signed-in entries.
        signUp("menu");
        main = home();
        assertOpens(ProfileDetailActivity.class, open(main, "My profile"));
        assertOpens(BookmarksActivity.class, open(main, "My favorites"));
    }
}
