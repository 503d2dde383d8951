package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * J26: the contact form, from the menu's "Contact us".
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void messageOfTheSignedInUserReachesTheSupport() throws Exception {
        final String name = Host.signUp("writer");
        final ContactActivity contact = open();
        assertEquals(name, text(contact, R.id.name));
        assertEquals(name + "@example.com", text(contact, R.id.email));
        ((EditText) contact.findViewById(R.id.object)).setText("Widget");
        ((EditText) contact.findViewById(R.id.message)).setText("It shows no picture.");
        contact.findViewById(R.id.contactSend).performClick();

        final Map<String, String> sent = new LinkedHashMap<>();
        sent.put("name", name);
        sent.put("email", name + "@example.com");
        sent.put("subject", "Widget");
        sent.put("message", "It shows no picture.");
        assertTrue(runUntil(() -> Host.api().getSupportMessages().contains(sent) && ShadowAlertDialog.getLatestAlertDialog() != null));
        final AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, your message has been sent.", String.valueOf(shadowOf(done).getMessage()));
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void incompleteFormIsRefusedAndLeavingAsks() throws Exception {
        final ContactActivity contact = open();
        final int before = Host.api().getSupportMessages().size();
        ((EditText) contact.findViewById(R.id.email)).setText("nobody");
        contact.findViewById(R.id.contactSend).performClick();
        assertEquals("Please enter your name.", error(contact, R.id.name));
        assertTrue(error(contact, R.id.email).contains("Invalid email"));
        assertEquals("Please enter a subject.", error(contact, R.id.object));
        assertEquals("Please enter a message.", error(contact, R.id.message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Host.api().getSupportMessages().size());

        contact.findViewById(R.id.close).performClick();
        final AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your message has not been sent. Leave anyway?", String.valueOf(shadowOf(leave).getMessage()));
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contact.isFinishing());
        contact.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contact.isFinishing());
    }

    private static ContactActivity open() throws Exception {
        final ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return contact;
    }

    private static String text(ContactActivity contact, int id) {
        return ((EditText) contact.findViewById(id)).getText().toString();
    }

    private static String error(ContactActivity contact, int id) {
        return String.valueOf(((EditText) contact.findViewById(id)).getError());
    }
}
