/*
 * Robolectric tests for an article row in the feeds: they open the home screen through Host, click
 * parts of a known row, and check the activity or intent that follows. click returns the intent
 * the click started, open checks it targets the expected activity and builds that activity from
 * it, and loaded reads the URL its web view loaded. The star tests read bookmarks straight from
 * Realm through bookmarked and use starTap for one tap, checked in both Realm and the star
 * drawable. The tall screen qualifier gives the feed room to lay out the rows the tests look up by
 * title.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.ixrinor.newsdeck.bo.TimelineConfiguration;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.ws.request.BookmarkArticleRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import io.realm.Realm;

/**
 * An article row: opening the article in a custom tab or the web view, the AMP note, a
 * tweet's linked article, the linked articles, the video players and the star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ArticleTest {

    /**
     * Title of the row the star tests tap; its article is the one with id 8 that bookmarked
     * checks.
     */
    private static final String TITLE = "Coach signs a three-year extension";

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    /**
     * Returns the next intent the click started, or null if it started none.
     */
    private static Intent click(Activity activity, View view) throws Exception {
        view.performClick();
        runUntil(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // Fails if the intent targets another activity, before any activity is built from it.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    @Test
    public void articleOpensInTheWebViewElseInACustomTab() throws Exception {
        final MainActivity main = home();
        final View row = row(feed(main), "New folding phone promises a week of battery");
        final WebViewActivity web = open(WebViewActivity.class, click(main, row.findViewById(R.id.contentContainer)));
        // With no browser offering custom tabs, the article's AMP page (page 4 with amp=1) loads
        // in the app's web view.
        final String ampUrl = Host.api().getBaseUrl() + "api/v2/page/4?amp=1";
        assertEquals("New folding phone promises a week of battery", web.getTitle().toString());
        assertEquals(ampUrl, loaded(web));

        // The lightning icon explains AMP in a dialog instead of opening anything.
        row.findViewById(R.id.lightning).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.amp_description), texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).get(0));

        // A browser that offers the custom tabs service takes the article
        final ShadowPackageManager packageManager = shadowOf(main.getPackageManager());
        // Adds a browser activity that handles http views and a service of the same package that
        // answers the custom tabs connection action.
        final ComponentName browser = new ComponentName("org.example.browser", "Browser");
        final ComponentName tabs = new ComponentName("org.example.browser", "Tabs");
        final IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, view);
        packageManager.addServiceIfNotPresent(tabs);
        packageManager.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        // The same row click now starts a VIEW intent for the AMP URL; the session extra shows it
        // is a custom tab.
        final Intent tab = click(main, row.findViewById(R.id.contentContainer));
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(ampUrl, tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void ampNoteShowsOnlyOverTheTappedList() throws Exception {
        final MainActivity main = home();
        // A keyword timeline for keyword 4 shows the same article as the home feed.
        final TimelineConfiguration tech = new TimelineConfiguration(TimelineConfiguration.TIMELINE_KEYWORD);
        tech.keywords.add(4L);
        final TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
            new Intent(main, TimelineActivity.class).putExtra("timelineConfigurationExtra", tech)).setup().get();
        final String title = "New folding phone promises a week of battery";
        assertTrue(runUntil(() -> texts(feed(timeline)).contains(title)));
        row(feed(timeline), title).findViewById(R.id.lightning).performClick();
        runUntil(() -> true);
        // Exactly one dialog is shown, so the home feed's list behind the timeline did not open a
        // second one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tweetLinkOpensItsArticle() throws Exception {
        final MainActivity main = home();
        final View tweet = row(feed(main), "Budget: what changes for commuters from next year.");
        // The tweet row shows the title of the article it links to.
        assertEquals("Budget plan trims spending on transport", texts(tweet.findViewById(R.id.linkTitle)).get(0));
        final WebViewActivity web = open(WebViewActivity.class, click(main, tweet.findViewById(R.id.linkContainer)));
        // The tweet's link opens page 2 in the web view, without the amp parameter.
        assertEquals(Host.api().getBaseUrl() + "api/v2/page/2", loaded(web));
    }

    @Test
    public void duplicateChipOpensTheLinkedArticles() throws Exception {
        final MainActivity main = home();
        final RecyclerView chips = row(feed(main), "Budget plan trims spending on transport").findViewById(R.id.keywords);
        final View chip = row(chips, "Linked articles");
        final LinkedArticlesActivity linked = open(LinkedArticlesActivity.class, click(main, chip));
        final RecyclerView list = feed(linked);
        // The list holds three rows: the tapped article first, then the two articles linked to it.
        assertTrue(runUntil(() -> list.getChildCount() == 3));
        assertEquals("Linked articles", linked.getTitle().toString());
        assertEquals("Budget plan trims spending on transport", texts(list.getChildAt(0)).get(0));
        assertTrue(texts(list).containsAll(Arrays.asList("Transport spending cut in draft budget", "Rail projects lose funding under budget plan")));
    }

    @Test
    public void playButtonOpensTheYoutubeOrTheVideoPlayer() throws Exception {
        final MainActivity main = home();
        final View youtubeRow = row(feed(main), "Late goal sends the home side to the cup final");
        final YoutubePlayerActivity youtube = open(YoutubePlayerActivity.class, click(main, youtubeRow.findViewById(R.id.playContainer)));
        // A YouTube video loads its watch URL in the player's web view.
        assertEquals("https://www.youtube.com/watch?v=ndCupFinal1", loaded(youtube));

        final View videoRow = row(feed(main), "Small studio film wins the festival's top prize");
        final VideoPlayerActivity player = open(VideoPlayerActivity.class, click(main, videoRow.findViewById(R.id.playContainer)));
        final ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoHolder));
        // The other video plays its media file from the server in a VideoView.
        assertEquals(Host.api().getBaseUrl() + "api/v2/media/video-16.mp4", video.getVideoURIString());
        // Calling the shadow's prepared listener by hand hides the loading view and starts
        // playback; calling the completion listener closes the player.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /** Whether article 8 is stored as bookmarked; with stale, stores it so first. */
    private static boolean bookmarked(boolean stale) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            // createObject throws for a primary key already stored, so the stale bookmark is
            // created only when article 8 has none.
            if (stale && realm.where(Bookmark.class).equalTo("article", 8L).findFirst() == null) {
                realm.executeTransaction(r -> r.createObject(Bookmark.class, 8L));
            }
            return realm.where(Bookmark.class).equalTo("article", 8L).findFirst() != null;
        } finally {
            realm.close();
        }
    }

    private static boolean starTap(MainActivity main) throws Exception {
        row(feed(main), TITLE).findViewById(R.id.bookmarkContainer).performClick();
        // The expected state is the opposite of what Realm holds before the tap.
        final boolean toggled = !bookmarked(false);
        // The bookmark request runs asynchronously, so this waits until Realm holds the new state.
        assertTrue(runUntil(() -> bookmarked(false) == toggled));
        runUntil(() -> true);
        final ImageButton star = row(feed(main), TITLE).findViewById(R.id.bookmark);
        // The star icon is checked through the resource id its drawable was built from.
        assertEquals(toggled ? R.drawable.ic_star_on : R.drawable.ic_star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
        return toggled;
    }

    @Test
    public void starAsksToSignInElseTogglesTheBookmark() throws Exception {
        final MainActivity main = home();
        // Signed out, the star asks the user to register instead of bookmarking.
        row(feed(main), TITLE).findViewById(R.id.bookmarkContainer).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.you_must_register_to_be_able_to_bookmark), shadowOf(dialog).getMessage().toString());
        assertEquals(SignInActivity.class.getName(), click(main, dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getComponent().getClassName());

        // Signing in syncs the bookmarks from the server, which drops the stale local one
        bookmarked(true);
        Host.signUp("star");
        // The sign-up sync replaces local bookmarks with the server's, which has none for article
        // 8.
        assertTrue(runUntil(() -> !bookmarked(false)));
        // The first tap bookmarks the article and the second removes it again.
        assertTrue(starTap(main));
        assertTrue(!starTap(main));

        // A favorite still stored here that the server no longer holds is bookmarked again
        bookmarked(true);
        // The bookmark request returns true and leaves the article bookmarked.
        assertTrue(new BookmarkArticleRequest(8).asObservable().toBlocking().first());
        assertTrue(bookmarked(false));
    }
}
