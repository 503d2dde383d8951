/*
 * Checks what the push library Batch receives when an existing user signs in through the sign-in
 * screen. The user is first signed up, given a profile and one bookmark, and signed out. The sport
 * opt-in is then turned off and Batch is reset, so Batch holds only what the sign-in sends. The
 * test types the credentials, clicks validate and waits until Batch carries the user's id before
 * it reads the attributes, tags and first tracked event.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.batch.android.Batch;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.BookmarkArticleRequest;
import com.ixrinor.newsdeck.ws.request.EditUserProfileRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

/**
 * What Batch is given: the pages visited, and after a sign-in the user, its attributes and
 * its push opt-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once before any test of the class, so that whatever Host.api() prepares exists before
     * the first request is sent.
     */
    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void signInTagsTheUser() throws Exception {
        final String name = Host.signUp("pushed");
        final long id = AuthManager.getCurrentUserId();
        // GregorianCalendar counts months from 0, so month 2 is March and the birthdate reads
        // 1990-03-04 further down; MRS is expected to reach Batch as the gender female.
        new EditUserProfileRequest(id, new GregorianCalendar(1990, 2, 4).getTime(), UserTitle.MRS, "Nice").asObservable().toBlocking().first();
        new BookmarkArticleRequest(1).asObservable().toBlocking().first();
        AuthManager.signOut().toBlocking().first();
        // Set while signed out and before the sign-in, so the opt-ins sent at sign-in must leave
        // sport out of the 12 expected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notifications_sport", false).commit();
        // Drops what Batch got during sign-up and the profile and bookmark requests, so the
        // identifier, attributes, tags and events read below can only come from this sign-in.
        Batch.reset();

        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login)).setText(name);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.loginValidate).performClick();
        // The sign-in finishes asynchronously; nothing is read from Batch until its identifier
        // equals the user id as text.
        assertTrue(runUntil(() -> String.valueOf(id).equals(Batch.User.getIdentifier())));
        final Map<String, Object> attributes = Batch.User.getAttributes();
        assertEquals("female", attributes.get("user_gender"));
        assertEquals("Nice", attributes.get("user_city"));
        assertEquals("1990-03-04", new SimpleDateFormat("yyyy-MM-dd").format(attributes.get("user_birthdate")));
        // Attributes come back as Object, so the count goes through Number; the one bookmark made
        // above gives 1.
        assertEquals(1L, ((Number) attributes.get("nb_favorites")).longValue());
        final Set<String> optins = Batch.User.getTags().get("push_optins");
        assertEquals(12, optins.size());
        assertTrue(optins.contains("notifications_politique") && !optins.contains("notifications_sport"));
        // After the reset, the first tracked event is the visit of the sign-in page: name
        // visited_page, label login.
        final Batch.User.TrackedEvent visit = Batch.User.getTrackedEvents().get(0);
        assertEquals("visited_page login", visit.name + " " + visit.label);
    }
}
