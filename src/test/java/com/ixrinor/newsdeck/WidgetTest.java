package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrinor.newsdeck.appWidget.Widget;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * J28: the home-screen widget, as the launcher adds it and the user taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private ShadowAppWidgetManager host;

    private int id;

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void widgetPagesTheHomeArticlesAndOpensThem() throws Exception {
        host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        id = host.createWidget(Widget.class, R.layout.widget);
        assertTrue(runUntil(() -> title().equals("Parliament votes on the new electoral map")));
        final String date = ((TextView) host.getViewFor(id).findViewById(R.id.widget_date_article)).getText().toString();
        assertTrue(date, date.matches("\\d\\d/\\d\\d \\d\\dh\\d\\d"));
        assertTrue(open().getDataString().endsWith("/page/1"));

        tap(R.id.widget_next_article, "Budget plan trims spending on transport");
        tap(R.id.widget_next_article, "Late goal sends the home side to the cup final");
        final Intent video = open();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("ndCupFinal1", video.getStringExtra("youtubeUrlExtra"));
        tap(R.id.widget_next_article, "New folding phone promises a week of battery");
        assertTrue(open().getDataString().endsWith("/page/4?amp=1"));
        tap(R.id.widget_next_article, "Probe sends first pictures from the ice moon");
        tap(R.id.widget_next_article, "Parliament votes on the new electoral map");
        tap(R.id.widget_next_article, "Budget plan trims spending on transport");
        tap(R.id.widget_refresh, "Parliament votes on the new electoral map");
    }

    private String title() {
        return texts(host.getViewFor(id)).size() == 4 ? texts(host.getViewFor(id)).get(1) : "";
    }

    private void tap(int button, String title) throws Exception {
        host.getViewFor(id).findViewById(button).performClick();
        assertTrue(title, runUntil(() -> title().equals(title)));
    }

    /**
     * Taps the article's picture and answers the activity started for it.
     */
    private Intent open() {
        host.getViewFor(id).findViewById(R.id.widget_img_article).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
