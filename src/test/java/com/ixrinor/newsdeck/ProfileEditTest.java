package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static com.ixrinor.newsdeck.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.commonsware.cwac.cam2.CameraActivity;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.manager.AuthManager;
import com.ixrinor.newsdeck.ws.request.GetUserProfileOrMemberRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * J22 and J23: editing the profile from the profile screen, and its avatars.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * The edit screens a test opened: destroyed after it, so that their photo listeners go.
     */
    private final List<ActivityController<ProfileEditActivity>> screens = new ArrayList<>();

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<ProfileEditActivity> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void editsAreSentStoredAndShownOnTheProfile() throws Exception {
        final String name = Host.signUp("editor");
        final ActivityController<ProfileDetailActivity> profile = Robolectric.buildActivity(ProfileDetailActivity.class).setup();
        assertTrue(runUntil(() -> texts(profile.get().findViewById(R.id.fragmentContainer)).contains(name)));
        ((Toolbar) profile.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        final Intent editIntent = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        profile.pause();

        final ProfileEditActivity edit = open(editIntent);
        final View form = edit.findViewById(R.id.fragmentContainer);
        assertTrue(runUntil(() -> text(form, R.id.email).equals(name + "@example.com")));
        ((Spinner) form.findViewById(R.id.title)).setSelection(1);
        form.findViewById(R.id.birthday).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.location)).setText("Paris");
        ((EditText) form.findViewById(R.id.email)).setText("new" + name + "@example.com");
        ((EditText) form.findViewById(R.id.password)).setText("secret2");
        ((EditText) form.findViewById(R.id.confirmPassword)).setText("secret2");
        form.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(profile.get()).receiveResult(editIntent, Activity.RESULT_OK, null);
        profile.resume();
        assertTrue(runUntil(() -> texts(profile.get().findViewById(R.id.fragmentContainer)).contains("Paris")));
        assertTrue(texts(profile.get().findViewById(R.id.fragmentContainer)).contains("Mrs"));
        assertTrue(texts(profile.get().findViewById(R.id.fragmentContainer)).get(3).startsWith("Born on 20/06/1985 ("));
        assertEquals(name, AuthManager.signInWithEmailAndPassword("new" + name + "@example.com", "secret2").toBlocking().first());
    }

    @Test
    public void refusedEditsKeepTheFormAndWarnOnBack() throws Exception {
        final String other = Host.signUp("taken");
        Host.signUp("refused");
        final ProfileEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        final View form = edit.findViewById(R.id.fragmentContainer);
        assertTrue(runUntil(() -> text(form, R.id.email).endsWith("@example.com")));
        final EditText email = form.findViewById(R.id.email);
        final EditText confirmation = form.findViewById(R.id.confirmPassword);

        ((EditText) form.findViewById(R.id.password)).setText("secret2");
        form.findViewById(R.id.validate).performClick();
        assertEquals("The passwords do not match.", String.valueOf(confirmation.getError()));
        confirmation.setText("secret2");
        email.setText("not-an-e-mail");
        form.findViewById(R.id.validate).performClick();
        assertEquals("Please enter a valid e-mail address.", String.valueOf(email.getError()));

        email.setText(other + "@example.com");
        form.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(() -> texts(edit.findViewById(R.id.mainLayout)).contains("Something went wrong. Please try again.")));
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertEquals("Leave without saving your changes?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void avatarsAreTakenPickedRotatedDeletedAndUploaded() throws Exception {
        Host.signUp("avatars");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final ProfileEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        final RecyclerView strip = edit.findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> strip.getChildCount() == 1));

        // The camera, through the chooser's camera intent
        click(strip, 0, R.id.add);
        final Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        final Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        final Activity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        shadowOf(edit).receiveResult(chooser, shadowOf(cameraActivity).getResultCode(), shadowOf(cameraActivity).getResultIntent());
        assertTrue(runUntil(() -> strip.getChildCount() == 2));
        assertEquals("16x16", size(strip, 0));

        // The gallery, which answers a picture's Uri
        final File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(strip, 1, R.id.add);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(runUntil(() -> strip.getChildCount() == 3));
        assertEquals("40x20", size(strip, 1));

        click(strip, 1, R.id.rotate);
        assertTrue(runUntil(() -> "20x40".equals(size(strip, 1))));
        click(strip, 0, R.id.delete);
        assertTrue(runUntil(() -> strip.getChildCount() == 2));

        edit.findViewById(R.id.validate).performClick();
        assertTrue(runUntil(edit::isFinishing));
        final ProfileData profile = new GetUserProfileOrMemberRequest(AuthManager.getCurrentUserId()).asObservable().toBlocking().first();
        assertNull(profile.getAvatarSecond());
        final Bitmap uploaded = BitmapFactory.decodeStream(new URL(profile.getAvatarFirst().getUrl()).openStream());
        assertEquals("20x40", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void refusedPermissionsSendToTheSettings() throws Exception {
        Host.signUp("denied");
        final ProfileEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        final RecyclerView strip = edit.findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> strip.getChildCount() == 1));
        click(strip, 0, R.id.add);
        final int requestCode = shadowOf(edit).getLastRequestedPermission().requestCode;
        edit.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new int[]{-1, -1, -1});
        assertTrue(runUntil(() -> texts(edit.findViewById(R.id.mainLayout)).contains("Allow camera and storage access in the settings to add a photo.")));
    }

    private ProfileEditActivity open(Intent intent) {
        screens.add(Robolectric.buildActivity(ProfileEditActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView strip, int row, int button) {
        strip.getChildAt(row).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String size(RecyclerView strip, int row) {
        final ImageView picture = strip.getChildAt(row).findViewById(R.id.picture);
        final Bitmap bitmap = ((RoundedBitmapDrawable) picture.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
