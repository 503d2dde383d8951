/*
 * Adds the home-screen widget through Robolectric's AppWidgetManager shadow and drives it by
 * clicking its views. Each test first sets the launcher and id fields, which the helpers shows,
 * tap and open then read. One test steps through the home articles with the next button, checks
 * where taps on the picture lead, wraps back to the first article and refreshes. The other test
 * shifts the default Joda time zone so that the first article's time reads 00h10.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixrinor.newsdeck.appWidget.Widget;
import com.ixrinor.newsdeck.bo.realm.Article;

import io.realm.Realm;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget, as the launcher adds it and the user taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private ShadowAppWidgetManager launcher;

    private int id;

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void widgetPagesTheHomeArticlesAndOpensThem() throws Exception {
        launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        id = launcher.createWidget(Widget.class, R.layout.widget);
        assertTrue(runUntil(() -> shows("Parliament votes on the new electoral map", true)));
        // The first text is the time stamp: two digits, a slash, two digits, a space, two digits,
        // an h and two digits.
        assertTrue(texts(launcher.getViewFor(id)).get(0).matches("\\d\\d/\\d\\d \\d\\dh\\d\\d"));
        // The first article's picture opens an intent whose data ends in its page path.
        assertTrue(open().getDataString().endsWith("/page/1"));

        tap(R.id.widget_next_article, "Budget plan trims spending on transport", true);
        tap(R.id.widget_next_article, "Late goal sends the home side to the cup final", true);
        // The third article, the Sport one, opens YoutubePlayerActivity and passes its video
        // address in the youtubeUrlExtra extra, not as data.
        final Intent video = open();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=ndCupFinal1", video.getStringExtra("youtubeUrlExtra"));
        tap(R.id.widget_next_article, "New folding phone promises a week of battery", true);
        assertTrue(open().getDataString().endsWith("/page/4?amp=1"));
        // The fifth article has no brand logo, so shows expects the logo image to stay unloaded.
        tap(R.id.widget_next_article, "Probe sends first pictures from the ice moon", false);
        // Next after the fifth article wraps back to the first; refresh also returns to the first.
        tap(R.id.widget_next_article, "Parliament votes on the new electoral map", true);
        tap(R.id.widget_next_article, "Budget plan trims spending on transport", true);
        tap(R.id.widget_refresh, "Parliament votes on the new electoral map", true);
    }

    @Test
    public void timeJustAfterMidnightReadsFromZero() throws Exception {
        launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        id = launcher.createWidget(Widget.class, R.layout.widget);
        assertTrue(runUntil(() -> shows("Parliament votes on the new electoral map", true)));
        final Realm realm = Realm.getDefaultInstance();
        // Article 1's publication time in UTC; getMillisOfDay gives how far into the UTC day it
        // came out.
        final DateTime published = new DateTime(realm.where(Article.class).equalTo("identifier", 1L).findFirst().getPublished(), DateTimeZone.UTC);
        realm.close();
        // In a zone where the article came out at 00:10
        final DateTimeZone zone = DateTimeZone.getDefault();
        // Offset = 10 minutes minus the millis of day. For example, an article published at 14:30
        // UTC gives 600000 - 52200000 = -51600000, which is UTC-14:20, where 14:30 reads 00:10.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(10 * 60000 - published.getMillisOfDay()));
        try {
            // Refresh redraws the widget, so the time is formatted again in the new zone.
            launcher.getViewFor(id).findViewById(R.id.widget_refresh).performClick();
            assertTrue(runUntil(() -> shows("Parliament votes on the new electoral map", true)
                && texts(launcher.getViewFor(id)).get(0).endsWith(" 00h10")));
        } finally {
            // Restored in finally so that later tests run in the zone they started with.
            DateTimeZone.setDefault(zone);
        }
    }

    /**
     * Whether the widget shows the title with the article's picture and, when it has a brand
     * keyword, the brand's logo, both loaded (loads still running could redraw an older article).
     */
    private boolean shows(String title, boolean logo) {
        final View widget = launcher.getViewFor(id);
        return texts(widget).size() == 4 && texts(widget).get(1).equals(title) && loaded(widget, R.id.widget_img_article)
            && loaded(widget, R.id.widget_logo) == logo;
    }

    /** Whether the image shows a loaded picture, not the placeholder resource. */
    private static boolean loaded(View widget, int image) {
        final Drawable drawable = ((ImageView) widget.findViewById(image)).getDrawable();
        // Robolectric records the resource id a drawable was created from; zero or less means a
        // bitmap loaded at runtime rather than the placeholder.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() <= 0;
    }

    private void tap(int button, String title, boolean logo) throws Exception {
        launcher.getViewFor(id).findViewById(button).performClick();
        assertTrue(title, runUntil(() -> shows(title, logo)));
    }

    /**
     * Taps the article's picture; answers the activity started for it.
     */
    private Intent open() {
        launcher.getViewFor(id).findViewById(R.id.widget_img_article).performClick();
        // Idling the main looper runs the click's pending work, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
