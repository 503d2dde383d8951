/*
 * Drives the favorites screen against the local API server. Bookmarks are made through the app's
 * own requests, then BookmarksActivity is built in Robolectric and the main looper is run until
 * its list shows them. One test empties the local bookmark store and takes the server down, so the
 * screen must show an error; it then brings the server back and retries from the dialog. The last
 * test checks that, with no user signed in, the screen hands its own intent to the sign-in screen
 * and finishes.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrinor.newsdeck.bo.realm.Bookmark;

import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.BookmarkArticleRequest;
import com.ixrinor.newsdeck.ws.request.GetUserBookmarksListRequest;
import com.smartnsoft.droid4me.app.ActivityController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * "My favorites" as the menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BookmarksTest {

    @BeforeClass
    public static void startApi() throws Exception {
        // Starts the shared server, if no earlier class did, before Robolectric creates the
        // application; the returned server is not kept here.
        Host.api();
    }

    @Test
    public void listsTheServersFavoritesNewestFirst() throws Exception {
        // Each call makes a new user, so the favorites listed are only this test's two.
        Host.signUp("bookmarks");
        // Blocking on the request makes the server hold the bookmark before the screen asks for
        // the list.
        new BookmarkArticleRequest(12).asObservable().toBlocking().single();
        // Article 7 is bookmarked after article 12, so newest first puts 7 in row 0. The second
        // test shows that 12 alone lists the port strike, so the tennis title belongs to 7.
        new BookmarkArticleRequest(7).asObservable().toBlocking().single();
        // The sign-up's own sync of the bookmarks may still run: this one ends after it.
        new GetUserBookmarksListRequest(1, 50, AuthManager.getCurrentUserId()).asObservable().toBlocking().single();

        final BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both counts are awaited because the adapter may hold two items before the RecyclerView
        // has laid them out, and getChildAt below needs laid-out rows.
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        assertEquals(Arrays.asList("My favorites"), texts(activity.findViewById(R.id.toolbar)));
        final List<String> first = texts(list.getChildAt(0));
        final List<String> second = texts(list.getChildAt(1));
        // The row's texts serve as the failure message, so a wrong order shows what each row held.
        assertTrue(first.toString(), first.contains("Teenager reaches her first tennis semi-final"));
        assertTrue(second.toString(), second.contains("Port strike delays deliveries across the region"));
    }

    @Test
    public void failedRequestWithNothingStoredShowsTheErrorAndRetryListsTheFavorites() throws Exception {
        Host.signUp("bookmarks");
        // As in the first test, this waits past the sign-up's own sync, so that sync has ended
        // before the bookmark is made and the local copies deleted.
        new GetUserBookmarksListRequest(1, 50, AuthManager.getCurrentUserId()).asObservable().toBlocking().single();
        new BookmarkArticleRequest(12).asObservable().toBlocking().single();
        final Realm realm = Realm.getDefaultInstance();
        // Emptying the Bookmark table leaves the screen nothing stored to fall back on, so the
        // failed request below must end in the error dialog.
        realm.executeTransaction(r -> r.delete(Bookmark.class));
        realm.close();
        // Taken down before the activity is built, so the screen's very first request fails.
        Host.api().setDown(true);
        try {
            final BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
            assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            // Brought back up before the dialog's positive button is pressed, so the retry it
            // starts is answered.
            Host.api().setDown(false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            final RecyclerView list = activity.findViewById(R.id.recyclerView);
            assertTrue(runUntil(() -> texts(list).contains("Port strike delays deliveries across the region")));
            assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).findViewById(R.id.loading).getVisibility());
        } finally {
            // Repeated in finally because the server is shared by every class of the run; a failed
            // assertion above would otherwise leave it down.
            Host.api().setDown(false);
        }
    }

    @Test
    public void signedOutUserIsSentToSignInWithTheCallingIntent() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class);
        // Only create() is called, because the redirect is expected to happen during onCreate.
        final BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class, intent).create().get();
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in intent carries the original intent under CALLING_INTENT, and that intent's
        // component must still be BookmarksActivity.
        assertEquals(intent.getComponent(), ((Intent) next.getParcelableExtra(ActivityController.CALLING_INTENT)).getComponent());
        assertTrue(activity.isFinishing());
    }
}
