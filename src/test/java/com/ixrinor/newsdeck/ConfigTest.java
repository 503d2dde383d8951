/*
 * Checks ConfigLoader against the Realm store while the shared server is held down for the whole
 * class, so the first values read come from the bundled assets alone. The first test wipes the
 * store and loads once offline. It then clears the default preferences, brings the server up,
 * loads again and waits for the server's configuration and keywords. Finally it saves a fetched
 * configuration a second time. The second test seeds articles of known ages, runs cleanUpArticles
 * and checks which ones survive.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.Bookmark;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.data.ConfigLoader;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.data.query.KeywordQuery;
import com.ixrinor.newsdeck.ws.request.AppConfigRequest;
import com.smartnsoft.droid4me.log.LoggerFactory;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * What the application loads at its start on a fresh install, and the old articles it drops.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * One day in milliseconds, 86,400,000, used to date the seeded articles.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Down until a test takes it up, so that no answer, the application's own start's included,
     * comes before a test has read what was loaded without the server.
     */
    @BeforeClass
    public static void startApi() throws Exception {
        Host.api().setDown(true);
    }

    @AfterClass
    public static void takeApiUp() throws Exception {
        // The server is shared by the whole run, so it is left up for the classes that come after.
        Host.api().setDown(false);
    }

    @Test
    public void freshInstallLoadsTheBundledThenTheServerConfigAndTheKeywords() throws Exception {
        final Realm realm = Realm.getDefaultInstance();
        // Deleting every object gives the loader the empty store of a fresh install.
        realm.executeTransaction(r -> r.deleteAll());
        new ConfigLoader(LoggerFactory.getInstance(NewsDeckApplication.class)).loadAppConfig(RuntimeEnvironment.getApplication());
        // Without the server: the configuration bundled in the assets, and the linked articles keyword
        assertEquals(1, ConfigQuery.findVersion());
        // The linked articles keyword is stored under identifier -1000, while its rub is the
        // positive 1000.
        final Keyword duplicates = KeywordQuery.findFirst(realm, -1000);
        assertEquals(1000, duplicates.getRub());
        assertEquals("Linked articles", duplicates.getLabel());

        // The next start past the refresh period, with the server up, brings its configuration and keywords
        Host.api().setDown(false);
        // Clearing the default shared preferences is what puts this load past the refresh period.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        new ConfigLoader(LoggerFactory.getInstance(NewsDeckApplication.class)).loadAppConfig(RuntimeEnvironment.getApplication());
        // The server's answer is stored asynchronously, so the looper is run until version 3 and
        // all 24 keywords are there.
        assertTrue(runUntil(() -> ConfigQuery.findVersion() == 3 && KeywordQuery.findAll(realm).size() == 24));
        assertEquals("Politics", KeywordQuery.findFirst(realm, 1).getLabel());

        // A configuration saved again replaces the links of the one stored before
        final ConfigApp next = new AppConfigRequest().asObservable().toBlocking().first();
        ConfigQuery.copyToRealmOrUpdate(RuntimeEnvironment.getApplication(), next);
        // The count must be two, not four: if the second save added its links to the stored ones,
        // the server's two links would be counted twice.
        assertEquals(2, ConfigQuery.findAllLinks(realm).size());
        realm.close();
    }

    @Test
    public void purgeDropsTheArticlesOlderThanAWeekButTheBookmarked() throws Exception {
        final Realm realm = Realm.getDefaultInstance();
        final long now = System.currentTimeMillis();
        final Long[] ids = {9001L, 9002L, 9003L};
        realm.executeTransaction(r -> {
            // Eight days old and not bookmarked, so this is the only one of the three the purge
            // may drop.
            r.createObject(Article.class, 9001L).setPublished(new Date(now - 8 * DAY));
            // Also eight days old, but the Bookmark created below with the same key keeps it.
            r.createObject(Article.class, 9002L).setPublished(new Date(now - 8 * DAY));
            // Six days old, within the week, so it stays.
            r.createObject(Article.class, 9003L).setPublished(new Date(now - 6 * DAY));
            r.createObject(Bookmark.class, 9002L);
        });
        new ConfigLoader(LoggerFactory.getInstance(NewsDeckApplication.class)).cleanUpArticles();
        // Only the seeded identifiers are queried, so articles stored by other tests do not change
        // the count.
        final RealmResults<Article> kept = realm.where(Article.class).in("identifier", ids).findAll();
        assertEquals(2, kept.size());
        // Two are kept, in identifier order: 9001 went, while 9002 and 9003 remain.
        assertEquals("9002 9003", kept.get(0).getIdentifier() + " " + kept.get(1).getIdentifier());
        // Removes the seeded rows so they do not outlive the test; the bookmark is found through
        // its article field, which holds the key it was created with.
        realm.executeTransaction(r -> {
            kept.deleteAllFromRealm();
            r.where(Bookmark.class).equalTo("article", 9002L).findAll().deleteAllFromRealm();
        });
        realm.close();
    }
}
