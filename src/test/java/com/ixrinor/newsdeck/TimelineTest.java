/*
 * Opens TimelineActivity with several TimelineConfiguration extras and checks what its list shows:
 * the global selection, a keyword's three tabs, a keyword whose tweets tab is empty, and the
 * search reached from the home toolbar. Before each test, excludeSport waits for filter 2 to be
 * stored and marks it excluded; after each test, includeAll clears the filters. The search test
 * also holds a Realm write transaction so that an older search answer is stored only after a newer
 * search has failed, then checks that the late answer does not refill the list.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Timeline;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.TimelineQuery;
import com.ixrinor.newsdeck.recycler.WrapperType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

/**
 * Timelines as the home, the menu and the keyword chips open them, and the search of the home's
 * toolbar, against the API stand-in. The content type Sport (2) is excluded in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TimelineTest {

    /**
     * A Sport article: hidden where filter 2 applies, but shown on the keyword timeline's first
     * tab and in search results.
     */
    private static final String SPORT_ARTICLE = "Late goal sends the home side to the cup final";

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Before
    public void excludeSport() throws Exception {
        final Realm realm = Realm.getDefaultInstance();
        // Waits for filter 2 to be stored in Realm before updateFilter marks it excluded.
        assertTrue(runUntil(() -> ConfigQuery.findFirstFilter(realm, 2) != null));
        realm.close();
        ConfigQuery.updateFilter(2, true);
    }

    @After
    public void includeAll() {
        ConfigQuery.updateFilters(Collections.<Long>emptyList());
    }

    @Test
    public void selectionHidesExcludedTypesAndLoadsTheNextPageAtTheEnd() throws Exception {
        // The number of analytics hits sent so far; sentHit is given it as the point from which to
        // look for this test's screen view.
        final int hits = Tracker.getSentHits().size();
        final RecyclerView list = open(new TimelineConfiguration(TimelineConfiguration.TIMELINE_GLOBAL)).findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() > 10));
        final List<String> shown = texts(list);
        // The first two rows are the timeline's title and its description; the articles follow
        // them.
        assertEquals("Timeline", shown.get(0));
        assertEquals("The stories our editors picked for you.", shown.get(1));
        assertTrue(shown.toString(), shown.contains("Parliament votes on the new electoral map") && !shown.contains(SPORT_ARTICLE));

        // The last row, a loader, asks for the next page when shown; past the last page none is added.
        final int firstPage = list.getAdapter().getItemCount();
        // Each poll scrolls to the last row so the loader is shown and asks for page 2. The poll
        // is done when the count has grown and the last row shows text, meaning it is an article
        // of the new page and not the loader.
        assertTrue(runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > firstPage && !texts(list.getChildAt(list.getChildCount() - 1)).isEmpty();
        }));
        // Page 2 of 2 is the last: no loader row asks for a third
        runUntil(() -> true);
        // Compares the last item's view type with the ordinal of the Loading wrapper type.
        assertNotEquals(WrapperType.Loading.ordinal(), list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
        assertTrue(Host.sentHit(hits, "type", "screenview", "screen", "timeline_selection_2"));
    }

    @Test
    public void keywordTimelineKeepsExcludedTypesAndSwitchesWithItsTabs() throws Exception {
        final TimelineActivity activity = openKeyword(3L);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(runUntil(() -> texts(list).contains(SPORT_ARTICLE)));
        assertEquals("Our selection on this topic.", texts(list).get(0));
        // Toolbar and tab texts are joined into one string, so a single assert checks both the
        // keyword name and the tab order.
        assertEquals("[Sport][TIMELINE, RIGHT NOW, TWEETS]", texts(activity.findViewById(R.id.toolbar)) + "" + texts(tabs));

        tabs.getTabAt(1).select();
        assertTrue(runUntil(() -> texts(list).contains("Goalkeeper injured in training")));
        assertEquals("Everything published on this topic today.", texts(list).get(0));
        // The second tab applies the filter: the Sport article is gone while another article on
        // the topic is shown.
        assertFalse(texts(list).contains(SPORT_ARTICLE));

        tabs.getTabAt(2).select();
        assertTrue(runUntil(() -> texts(list).contains("@newsdeck Final whistle! The home side is through to the cup final.")));
        assertEquals("Posts about this topic.", texts(list).get(0));
    }

    @Test
    public void emptyTweetsTabEndsItsLoadingOnEveryVisit() throws Exception {
        final TimelineActivity activity = openKeyword(40L);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final TabLayout tabs = activity.findViewById(R.id.tabLayout);
        final View loading = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.loading);
        assertTrue(runUntil(() -> texts(list).contains("Parliament votes on the new electoral map")));
        tabs.getTabAt(2).select();
        // On the empty tweets tab the empty view must show and the loading view must be GONE; the
        // same check is repeated after a trip through tab 1.
        assertTrue(runUntil(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE));
        // The second visit finds the empty tab stored, which the answer leaves unchanged
        tabs.getTabAt(1).select();
        assertTrue(runUntil(() -> texts(list).contains("Opposition calls for a recount in two districts")));
        tabs.getTabAt(2).select();
        assertTrue(runUntil(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE));
    }

    @Test
    public void searchFromTheHomeToolbarAsksTheServer() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar).findViewById(R.id.search).performClick();
        // The search click only records an intent; the test builds TimelineActivity from that
        // intent itself.
        final TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        final EditText input = activity.findViewById(R.id.searchInput);
        assertEquals(Collections.singletonList("Search"), texts(activity.findViewById(R.id.toolbar)));

        input.setText("FINAL");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is tracked as soon as it is submitted, as an event labelled with the query
        // exactly as typed.
        assertTrue(Host.sentHit(0, "type", "event", "category", "search", "action", "search", "label", "FINAL"));
        assertTrue(runUntil(() -> texts(list).contains(SPORT_ARTICLE)));
        // The first row repeats the query; the results include the Sport article even though
        // filter 2 is excluded, and leave out articles that do not match.
        assertEquals("FINAL", texts(list).get(0));
        assertTrue(texts(list).contains("Teenager reaches her first tennis semi-final"));
        assertFalse(texts(list).contains("Parliament votes on the new electoral map"));

        input.setText("no such words");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runUntil(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
        // A query with no match shows the empty view and leaves the adapter with zero items.
        assertEquals(0, list.getAdapter().getItemCount());

        // An answer held back past the next search, which fails, no longer fills the list
        final Realm realm = Realm.getDefaultInstance();
        // The number of stored Timeline rows before the held search; a higher count later shows
        // that its answer has been written.
        final int stored = realm.where(Timeline.class).findAll().size();
        // A Realm write transaction held on this thread keeps any other thread from writing, so
        // the cup answer cannot be stored until cancelTransaction.
        realm.beginTransaction();
        input.setText("cup");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Its answer has come and waits to be stored
        assertTrue(runUntil(() -> Thread.getAllStackTraces().values().stream()
            .anyMatch(trace -> Arrays.stream(trace).anyMatch(call -> call.getClassName().equals(TimelineQuery.class.getName())))));
        // With the server down, the newer search fails and shows an alert dialog while the older
        // answer is still waiting.
        Host.api().setDown(true);
        try {
            input.setText("parliament");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        } finally {
            // Done in finally so the server comes back up and the transaction is released even if
            // the wait fails.
            Host.api().setDown(false);
            realm.cancelTransaction();
        }
        // Once released, the held cup answer is stored, raising the Timeline count; the list must
        // still not show its Sport article.
        assertTrue(runUntil(() -> realm.where(Timeline.class).findAll().size() > stored));
        runUntil(() -> true);
        realm.close();
        assertFalse(texts(list).contains(SPORT_ARTICLE));
    }

    private static TimelineActivity openKeyword(long keyword) {
        final TimelineConfiguration configuration = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
        // A keyword configuration with a single keyword id added to its keywords.
        configuration.keywords.add(keyword);
        return open(configuration);
    }

    private static TimelineActivity open(TimelineConfiguration configuration) {
        // The configuration is passed in the timelineConfigurationExtra extra, which
        // TimelineActivity reads to know what to load.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class).putExtra("timelineConfigurationExtra", configuration);
        return Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
    }
}
