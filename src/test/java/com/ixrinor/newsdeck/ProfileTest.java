/*
 * Drives the profile screens against the shared server, setting up data through the app's own
 * requests before the activities are built. openProfile sends a birthday, title, city and two
 * avatars, then opens ProfileDetailActivity and keeps its controller in profileScreen. openEdit
 * opens ProfileEditActivity and keeps its controller in screen and the activity in edit; type,
 * click and size act on them, and @After destroys the screen. The tests cover the profile as
 * shown, full-screen avatars, edits sent and shown back, refused and abandoned edits, the avatars
 * strip, a retried avatar download and refused permissions.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.commonsware.cwac.cam2.CameraActivity;
import com.ixrinor.newsdeck.bo.PicturesWithIndex;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserTitle;
import com.ixrinor.newsdeck.data.query.ProfileDataQuery;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.EditUserProfileRequest;
import com.ixrinor.newsdeck.ws.request.GetUserProfileOrMemberRequest;
import com.ixrinor.newsdeck.ws.request.UpdateAvatarUserRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import io.realm.Realm;

/**
 * The signed-in user's profile as the server holds it, its avatars full screen, and
 * its edit screen with the avatars strip.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The edit screen of a test, destroyed after it so that its photo listeners go.
     */
    private ActivityController<ProfileEditActivity> screen;

    /**
     * The activity of screen, set along with it by openEdit or by a test that builds the edit
     * screen itself.
     */
    private ProfileEditActivity edit;

    /** The profile screen that openProfile opened last. */
    private ActivityController<ProfileDetailActivity> profileScreen;

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @After
    public void destroyEditScreen() {
        // Null when the test opened no edit screen.
        if (screen != null) {
            screen.destroy();
        }
    }

    @Test
    public void profileShowsWhatTheServerHolds() throws Exception {
        final String name = Host.signUp("viewer");
        // With a title given, openProfile first sends the birthday 4 March 1990, title MR, city
        // Lyon and two avatars, then waits for Lyon to show.
        final ProfileDetailActivity profile = openProfile(UserTitle.MR, "Lyon");
        final List<String> shown = texts(profile.findViewById(R.id.fragmentContainer));
        // Name, title and city lead the profile's texts, in that order.
        assertEquals(Arrays.asList(name, "Mr", "Lyon"), shown.subList(0, 3));
        // The birthday shows as day/month/year, 04/03/1990; the bracket that follows it is not
        // compared.
        assertTrue(shown.get(3), shown.get(3).startsWith("Born on 04/03/1990 ("));
        // One page per avatar sent.
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Another member's profile, asked for by another user
        final long id = AuthManager.getCurrentUserId();
        // Signing up another user makes that user current, so the request below comes from someone
        // other than the profile's owner.
        Host.signUp("other");
        assertEquals(name, new GetUserProfileOrMemberRequest(id).asObservable().toBlocking().first().getUserData().getUsername());
    }

    @Test
    public void tappedAvatarOpensFullScreenOnItsPage() throws Exception {
        Host.signUp("viewer");
        final ProfileDetailActivity profile = openProfile(UserTitle.MR, "Lyon");
        ((ViewPager) profile.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.avatar).performClick();
        final Intent intent = shadowOf(profile).getNextStartedActivity();
        // The intent holds all avatar URLs under businessObject and the tapped one under
        // currentPhotoUrlExtra, which must be the list's second entry.
        assertEquals(((List<?>) intent.getSerializableExtra("businessObject")).get(1), intent.getStringExtra("currentPhotoUrlExtra"));

        final PhotoFullscreenActivity photos = Robolectric.buildActivity(PhotoFullscreenActivity.class, intent).setup().get();
        final ViewPager pager = photos.findViewById(R.id.viewPager);
        // The pager's adapter is set only once the screen has loaded, so the wait for it comes
        // before the count.
        assertTrue(runUntil(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        photos.findViewById(R.id.close).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void editsAreSentStoredAndShownOnTheProfile() throws Exception {
        final String name = Host.signUp("editor");
        // Without a title nothing is sent to the server, and the wait is for the user's name
        // alone.
        final ProfileDetailActivity profile = openProfile(null, name);
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        final Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;

        openEdit(editIntent);
        ((Spinner) edit.findViewById(R.id.fragmentContainer).findViewById(R.id.title)).setSelection(1);
        edit.findViewById(R.id.birthday).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months also start at 0, so month 5 is June and the profile must show
        // 20/06/1985.
        picker.updateDate(1985, 5, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen date reach the form before the next fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.location, "Paris");
        // A new e-mail and password, both checked at the end by signing in with them.
        type(R.id.email, "new" + name + "@example.com");
        type(R.id.password, "secret2");
        type(R.id.confirmPassword, "secret2");
        edit.findViewById(R.id.validate).performClick();
        // Finishing is awaited because the send answers on another thread.
        assertTrue(runUntil(edit::isFinishing));

        // Hands the edit screen's result code back to the profile as the system would, which is
        // what starts the profile's refresh.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        // Paused and resumed before the refresh answers, the screen still ends its refresh
        profileScreen.pause().resume();
        assertTrue(runUntil(() -> texts(profile.findViewById(R.id.fragmentContainer)).contains("Paris")
            && !((SwipeRefreshLayout) profile.findViewById(R.id.refresh)).isRefreshing()));
        final List<String> shown = texts(profile.findViewById(R.id.fragmentContainer));
        assertEquals("Mrs", shown.get(1));
        assertTrue(shown.get(3).startsWith("Born on 20/06/1985 ("));
        // The sign-in with the new e-mail and password answers the user's name, so both changes
        // reached the server.
        assertEquals(name, AuthManager.signInWithEmailAndPassword("new" + name + "@example.com", "secret2").toBlocking().first());
    }

    @Test
    public void refusedEditsKeepTheFormAndWarnOnBack() throws Exception {
        // This user's e-mail is taken before the user under test signs up.
        final String other = Host.signUp("taken");
        Host.signUp("refused");
        openEdit(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        type(R.id.password, "secret2");
        edit.findViewById(R.id.validate).performClick();
        // A password typed without its confirmation is refused on the confirmation field.
        assertEquals("The passwords do not match.", ((EditText) edit.findViewById(R.id.confirmPassword)).getError().toString());
        type(R.id.confirmPassword, "secret2");
        type(R.id.email, "not-an-e-mail");
        edit.findViewById(R.id.validate).performClick();
        // With the passwords now matching, the malformed e-mail is the next refusal.
        assertEquals("Please enter a valid e-mail address.", ((EditText) edit.findViewById(R.id.email)).getError().toString());

        type(R.id.email, other + "@example.com");
        edit.findViewById(R.id.validate).performClick();
        // The first user's e-mail is well formed but already taken; the form shows the error and
        // stays open.
        assertTrue(runUntil(() -> texts(edit.findViewById(R.id.mainLayout)).contains("Something went wrong. Please try again.")));
        edit.onBackPressed();
        assertEquals("Leave without saving your changes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The unsaved changes make back ask before leaving.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void backWarnsAfterATypedChangeElseLeaves() throws Exception {
        Host.signUp("back");
        openProfile(UserTitle.MR, "Lyon");
        openEdit(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        // Nothing has been typed yet, so back leaves at once.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // Destroyed here because screen is about to be replaced, and @After only destroys the last
        // screen.
        screen.destroy();

        openEdit(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        type(R.id.location, "Paris");
        edit.onBackPressed();
        assertEquals("Leave without saving your changes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void avatarsAreTakenPickedRotatedDeletedAndUploaded() throws Exception {
        Host.signUp("avatars");
        // Granted up front so that clicking add goes straight to the picture chooser;
        // refusedPermissionsSendToTheSettings grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final RecyclerView strip = openEdit(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));

        // The camera, through the chooser's camera intent, then the gallery, which answers a Uri
        click(strip, 0, R.id.add);
        final Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The chooser's first extra intent is the camera's; building CameraActivity with it and
        // handing its result to the edit screen is how the test takes a photo.
        final Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        final Activity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        shadowOf(edit).receiveResult(chooser, shadowOf(cameraActivity).getResultCode(), shadowOf(cameraActivity).getResultIntent());
        // The new picture takes tile 0 and pushes the add tile to 1, so there are two children
        // with a 16x16 picture first.
        assertTrue(runUntil(() -> strip.getChildCount() == 2 && "16x16".equals(size(strip, 0))));
        final File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40x20 bitmap written as a JPEG, so its size tells it apart from the camera's
            // picture.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(strip, 1, R.id.add);
        // The gallery's answer is only a Uri pointing at that file, delivered for the next intent
        // the screen started for a result.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(runUntil(() -> strip.getChildCount() == 3 && "40x20".equals(size(strip, 1))));
        // A file that is no picture, which decodes to nothing as on a device, adds nothing: the third tile still adds
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        final File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        click(strip, 2, R.id.add);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        runUntil(() -> true);
        // Still three children: the two pictures and the add tile, which the next check finds at
        // index 2.
        assertEquals(3, strip.getChildCount());
        assertNotNull(strip.getChildAt(2).findViewById(R.id.add));

        // A rotated picture keeps its place
        click(strip, 0, R.id.rotate);
        // Rotating tile 0 leaves tile 1 unchanged straight away.
        assertEquals("40x20", size(strip, 1));
        click(strip, 1, R.id.rotate);
        // A quarter turn swaps width and height, so tile 1's 40x20 becomes 20x40; the looper is
        // run until that shows.
        assertTrue(runUntil(() -> "20x40".equals(size(strip, 1))));
        // Deleting tile 0, the camera's picture, moves the rotated picture to the first place,
        // leaving it and the add tile.
        click(strip, 0, R.id.delete);
        assertTrue(runUntil(() -> strip.getChildCount() == 2));
        edit.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(edit::isFinishing));
        final ProfileData profile = new GetUserProfileOrMemberRequest(AuthManager.getCurrentUserId()).asObservable().toBlocking().first();
        // Only one avatar was left, so the server's second avatar is null and its first must be
        // the rotated 20x40 picture.
        assertNull(profile.getAvatarSecond());
        // The uploaded file is downloaded from the server's URL and decoded so its size can be
        // compared.
        final Bitmap uploaded = BitmapFactory.decodeStream(new URL(profile.getAvatarFirst().getUrl()).openStream());
        assertEquals("20x40", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void retriedAvatarDownloadKeepsEachAvatarOnce() throws Exception {
        Host.signUp("retry");
        final long id = AuthManager.getCurrentUserId();
        final PicturesWithIndex avatar = new PicturesWithIndex(0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Sending the same 8x8 bitmap twice gives the server two avatars.
        new UpdateAvatarUserRequest(id, Arrays.asList(avatar, avatar)).asObservable().toBlocking().first();
        final ProfileData served = new GetUserProfileOrMemberRequest(id).asObservable().toBlocking().first();
        // Stored here: the second avatar first, then one the server has not been sent yet
        final String second = served.getAvatarSecond().getUrl();
        // The number in avatar-N.jpg is read from the second URL and increased by one; for
        // avatar-41.jpg, next would be 42, a file the server does not hold yet.
        final long next = Long.parseLong(second.replaceAll(".*avatar-(\\d+)\\.jpg", "$1")) + 1;
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            ProfileDataQuery.findFirst(r, id).getAvatarFirst().setUrl(second);
            // Replacing the exact avatar-N text keeps the rest of the URL, so only the number
            // differs and the edit screen's download of it fails.
            ProfileDataQuery.findFirst(r, id).getAvatarSecond().setUrl(second.replace("avatar-" + (next - 1), "avatar-" + next));
        });
        realm.close();
        // Built directly rather than through openEdit, since the wait here is for the error
        // dialog, not for a filled form.
        screen = Robolectric.buildActivity(ProfileEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).setup();
        edit = screen.get();
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        // Once the server holds it, the retry lists each avatar once, then the add tile
        new UpdateAvatarUserRequest(id, Arrays.asList(avatar)).asObservable().toBlocking().first();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final RecyclerView strip = edit.findViewById(R.id.recyclerView);
        // Three children means two avatars, each listed once, plus the add tile.
        assertTrue(runUntil(() -> strip.getChildCount() == 3));
        assertNotNull(strip.getChildAt(2).findViewById(R.id.add));
    }

    @Test
    public void refusedPermissionsSendToTheSettings() throws Exception {
        Host.signUp("denied");
        // No permissions were granted in this test, so the click asks for them.
        click(openEdit(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)), 0, R.id.add);
        // The request code the screen used is read from the shadow, and all three results are
        // answered as denied; the permission names are left null.
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode, new String[3], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(runUntil(() -> texts(edit.findViewById(R.id.mainLayout)).contains("Allow camera and storage access in the settings to add a photo.")));
    }

    /**
     * Opens the signed-in user's profile as the menu does, once it shows the text, after giving it
     * on the server, with a title, that title, a birthday, the text as city and two avatars.
     */
    private ProfileDetailActivity openProfile(UserTitle title, String text) throws Exception {
        final long id = AuthManager.getCurrentUserId();
        // A null title skips the server setup, so the screen shows only what the server already
        // holds.
        if (title != null) {
            final PicturesWithIndex avatar = new PicturesWithIndex(0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            // GregorianCalendar counts months from 0, so (1990, 2, 4) is 4 March 1990.
            new EditUserProfileRequest(id, new GregorianCalendar(1990, 2, 4).getTime(), title, text).asObservable().toBlocking().first();
            new UpdateAvatarUserRequest(id, Arrays.asList(avatar, avatar)).asObservable().toBlocking().first();
        }
        // Kept so that a test can pause and resume this screen.
        profileScreen = Robolectric.buildActivity(ProfileDetailActivity.class).setup();
        final ProfileDetailActivity profile = profileScreen.get();
        assertTrue(runUntil(() -> texts(profile.findViewById(R.id.fragmentContainer)).contains(text)));
        return profile;
    }

    /**
     * Opens the edit screen and waits for its form; answers its avatars strip.
     */
    private RecyclerView openEdit(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup();
        edit = screen.get();
        final RecyclerView strip = edit.findViewById(R.id.recyclerView);
        // A tile in the strip and a filled e-mail field together mean the profile has been loaded
        // into the form.
        assertTrue(runUntil(() -> strip.getChildCount() > 0 && ((EditText) edit.findViewById(R.id.email)).length() > 0));
        return strip;
    }

    private void type(int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    private static void click(RecyclerView strip, int row, int button) {
        strip.getChildAt(row).findViewById(button).performClick();
        // Idling after each click runs whatever it posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String size(RecyclerView strip, int row) {
        // The tile's picture is read back from its RoundedBitmapDrawable and given as width x
        // height, for example 40x20.
        final Bitmap bitmap = ((RoundedBitmapDrawable) ((ImageView) strip.getChildAt(row).findViewById(R.id.picture)).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
