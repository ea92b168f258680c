/*
 * Checks password recovery: an unknown email is refused with a message, a registered one gets a
 * recovery mail and clears the field, and the link text opens Login.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import jallera.com.greenrec.Activities.Login;
import jallera.com.greenrec.Activities.PasswordRecovery;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest extends AppTestBase {

    @Test
    public void recoveryMailGoesOnlyToRegisteredUsers() throws Exception {
        PasswordRecovery screen = Robolectric.buildActivity(PasswordRecovery.class).setup().get();
        type(screen, R.id.forgot_input_email, "nobody@test.example");
        screen.findViewById(R.id.btn_password_recovery).performClick();
        // The server refuses an email that is not registered, and the app shows its message.
        assertEquals("Not a registered user!", awaitDialog(null));
        // Kept so that the next awaitDialog waits for a new dialog and not this one.
        Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        type(screen, R.id.forgot_input_email, "uma@test.example");
        screen.findViewById(R.id.btn_password_recovery).performClick();
        assertEquals(screen.getString(R.string.password_reset_success), awaitDialog(first));
        assertEquals("", ((TextView) screen.findViewById(R.id.forgot_input_email)).getText().toString());
        // Only one mail was recorded, so the refused attempt sent none.
        assertEquals(Arrays.asList("uma@test.example"), backend.recoveryMails);

        // This text leads to Login through an explicit intent.
        screen.findViewById(R.id.register_login_here_text).performClick();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
