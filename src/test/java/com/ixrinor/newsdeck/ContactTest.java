/*
 * Fills in and sends ContactActivity's form, built with Robolectric and driven by clicks, against
 * the shared server, and reads back the support messages that server received. Each test opens its
 * own screen through open(); field() and answer() then act on that screen. The first test checks
 * that a signed-in user's details are prefilled, that the message arrives with every field, and
 * that closing the thank-you dialog ends the screen. The second leaves the form incomplete and
 * checks the field errors, that nothing is sent, and the confirmation asked before leaving.
 */
package com.ixrinor.newsdeck;

import static com.ixrinor.newsdeck.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The contact form, from the menu's "Contact us".
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Set by open() in each test and null until then; field() reads from it.
     */
    private ContactActivity contact;

    @BeforeClass
    public static void startApi() throws Exception {
        Host.api();
    }

    @Test
    public void messageOfTheSignedInUserReachesTheSupport() throws Exception {
        // The form is prefilled from this user's name and e-mail, so only the subject and message
        // are typed.
        final String name = Host.signUp("writer");
        open();
        assertEquals(name + "@example.com", field(R.id.email).getText().toString());
        field(R.id.object).setText("Widget");
        field(R.id.message).setText("It shows no picture.");
        contact.findViewById(R.id.contactSend).performClick();

        // A ProgressDialog is itself an AlertDialog, so the wait skips it and ends only on the
        // dialog shown once the send has answered.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        // The last message the server received, in its map form, must hold the prefilled name and
        // e-mail and the typed subject and message.
        assertEquals("{name=" + name + ", email=" + name + "@example.com, subject=Widget, message=It shows no picture.}",
            String.valueOf(Host.api().getSupportMessages().get(Host.api().getSupportMessages().size() - 1)));
        assertEquals("Thank you, your message has been sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void incompleteFormIsRefusedAndLeavingAsks() throws Exception {
        open();
        // Messages that earlier tests sent to the shared server are counted first, so only a new
        // message would fail the later check.
        final int sent = Host.api().getSupportMessages().size();
        // The name is left empty, as its error below shows, and the e-mail gets a malformed value,
        // so all four fields are refused at once.
        field(R.id.email).setText("nobody");
        contact.findViewById(R.id.contactSend).performClick();
        assertEquals("Please enter your name.", String.valueOf(field(R.id.name).getError()));
        assertTrue(String.valueOf(field(R.id.email).getError()).contains("Invalid email"));
        assertEquals("Please enter a subject.", String.valueOf(field(R.id.object).getError()));
        assertEquals("Please enter a message.", String.valueOf(field(R.id.message).getError()));
        // Running the looper gives any send the chance to reach the server before the count is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Host.api().getSupportMessages().size());

        contact.findViewById(R.id.close).performClick();
        assertEquals("Your message has not been sent. Leave anyway?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Here the positive button keeps the user on the form, so the screen must not finish.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(contact.isFinishing());
        contact.onBackPressed();
        // The back key asks the same question, and the negative button is the one that leaves.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(contact.isFinishing());
    }

    private void open() {
        // setup() runs create through resume; idling then runs whatever the screen posted while
        // starting.
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return contact.findViewById(id);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets the dialog's handling run, so a finish it triggers is seen
        // by the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
