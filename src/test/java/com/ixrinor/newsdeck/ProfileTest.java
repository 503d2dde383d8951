package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.EditUserProfileRequest;
import com.ixrinor.newsdeck.ws.request.UpdateAvatarUserRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * J20 and J21: the signed-in user's profile as the server holds it, and its avatars full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String name;

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void profileShowsWhatTheServerHolds() throws Exception {
        final ProfileDetailActivity activity = openProfile();
        final List<String> shown = texts(activity.findViewById(R.id.fragmentContainer));
        assertEquals(name, shown.get(0));
        assertEquals(Arrays.asList("Mr", "Lyon"), shown.subList(1, 3));
        assertTrue(shown.get(3), shown.get(3).startsWith("Born on 04/03/1990 ("));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void tappedAvatarOpensFullScreenOnItsPage() throws Exception {
        final ProfileDetailActivity activity = openProfile();
        final ViewPager avatars = activity.findViewById(R.id.viewPager);
        avatars.getChildAt(1).findViewById(R.id.avatar).performClick();

        final Intent intent = shadowOf(activity).getNextStartedActivity();
        final PhotoFullscreenActivity photos = Robolectric.buildActivity(PhotoFullscreenActivity.class, intent).setup().get();
        final ViewPager pager = photos.findViewById(R.id.viewPager);
        assertTrue(runUntil(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(((List<?>) intent.getSerializableExtra("businessObject")).get(1), intent.getStringExtra("currentPhotoUrlExtra"));
        assertEquals(View.GONE, photos.findViewById(R.id.toolbar).getVisibility());
        photos.findViewById(R.id.close).performClick();
        assertTrue(photos.isFinishing());
    }

    /**
     * Signs a user up, gives it a title, a birthday, a city and two avatars on the server, and
     * opens the profile screen as the menu does.
     */
    private ProfileDetailActivity openProfile() throws Exception {
        name = Host.signUp("viewer");
        final long id = AuthManager.getCurrentUserId();
        final Calendar birthday = Calendar.getInstance();
        birthday.set(1990, Calendar.MARCH, 4);
        new EditUserProfileRequest(id, birthday.getTime(), UserTitle.MR, "Lyon").asObservable().toBlocking().first();
        new UpdateAvatarUserRequest(id, Arrays.asList(picture(0), picture(1))).asObservable().toBlocking().first();
        final ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        assertTrue(runUntil(() -> texts(activity.findViewById(R.id.fragmentContainer)).contains("Lyon")));
        return activity;
    }

    private static PicturesWithIndex picture(int index) {
        return new PicturesWithIndex(index, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }
}
