/*
 * Drives the settings screen to check three things: content filters chosen there are saved to the
 * server when Back is pressed, they remove the filtered type from the home feed, and push opt-ins
 * follow the taps. Each test builds a fresh SettingsActivity. The signed-in test first signs up
 * and waits for filter 2 to be stored, while the signed-out test opens the screen with no user.
 * After each test includeAll clears every filter, so later tests start with all types shown.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.batch.android.Batch;
import com.ixrinor.newsdeck.data.query.ConfigQuery;
import com.ixrinor.newsdeck.manager.AuthManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import apistub.ApiServer;
import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The settings screen as the menu opens it: content filters saved to the server on Back, and the
 * push opt-ins given to Batch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsTest {

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @After
    public void includeAll() {
        ConfigQuery.updateFilters(Collections.<Long>emptyList());
    }

    @Test
    public void filtersAreSavedOnBackAndLeaveTheHomeFeed() throws Exception {
        Host.signUp("settings");
        final Realm realm = Realm.getDefaultInstance();
        // Waits until filter 2 is stored in Realm, so the screen opened next has the filter rows
        // to list.
        assertTrue(runUntil(() -> ConfigQuery.findFirstFilter(realm, 2) != null));
        realm.close();

        final SettingsActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // For a signed-in user the list opens on the filter heading; the signed-out test expects
        // it to open on Notifications instead.
        assertEquals("Do not display", texts(list).get(0));
        // Host.row is handed only a text, so each tap lands on the row it finds for that text; the
        // checks below expect filter 2 to be saved and the opt-ins to hold sport but not
        // politique.
        Host.row(list, "Sport").performClick();
        Host.row(list, "Politics").performClick();
        // Rows the list binds to other items, as it does when it recycles them, leave these two as they are
        rebind(list, "Sport", "Business");
        rebind(list, "Politics", "International");
        final Set<String> optins = Batch.User.getTags().get("push_optins");
        assertTrue(optins.toString(), optins.contains("notifications_sport") && !optins.contains("notifications_politique"));

        // A refused save shows the error and stays; Back again saves.
        final String token = AuthManager.getApiToken();
        // A token the server does not know makes the save on Back fail; the error dialog appears
        // and, after its positive button, the activity must still be open.
        AuthManager.setApiToken("forgotten by the server");
        activity.onBackPressed();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        // With the real token back, the second Back saves, finishes the activity and sets
        // RESULT_OK.
        AuthManager.setApiToken(token);
        activity.onBackPressed();
        assertTrue(runUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reads the options straight from the server with the saved token, proving filter 2
        // reached the server and not only local storage.
        final String options = new OkHttpClient().newCall(new Request.Builder()
                .url(Host.api().getBaseUrl() + "api/v2/user/" + AuthManager.getCurrentUserId() + "/options")
                .header(ApiServer.HEADER_API_KEY, ApiServer.API_KEY).header(ApiServer.HEADER_API_TOKEN, token).build()).execute().body().string();
        assertTrue(options, options.contains("\"user_content_types_filters\":[2]"));

        // A new home screen is built after the save; its feed must then leave out the Sport
        // article but keep the politics one.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = main.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> texts(feed).contains("Twitter selection")));
        final List<String> shown = texts(feed);
        // The slice runs from the Right now heading up to, but not including, Twitter selection;
        // if Right now were missing, indexOf would give -1 and subList would throw.
        final List<String> currently = shown.subList(shown.indexOf("Right now"), shown.indexOf("Twitter selection"));
        assertTrue(currently.toString(), currently.contains("Parliament votes on the new electoral map")
                && !currently.contains("Late goal sends the home side to the cup final"));
    }

    @Test
    public void signedOutUserHasOnlyTheOptInsAndLeavesOnBack() throws Exception {
        final SettingsActivity activity = open();
        final List<String> shown = texts(activity.findViewById(R.id.recyclerView));
        // With no user the list starts at the opt-ins and has no filter section, and Back finishes
        // the activity at once, with no wait for a server answer.
        assertEquals("Notifications", shown.get(0));
        assertFalse(shown.contains("Do not display"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Binds the holder of the first row that shows one text to the item of the first row that shows another. */
    private static void rebind(RecyclerView list, String from, String to) {
        final int position = list.getChildAdapterPosition(Host.row(list, to));
        // Calls the adapter directly instead of scrolling: the holder of from now shows the item
        // of to, while the holder of to is left as it was.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(Host.row(list, from)), position);
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start and resume before the test reads its
        // views.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }
}
