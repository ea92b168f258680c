/*
 * Checks the login screen: the terms dialog closes only when its box is ticked and is not shown
 * again later, a correct login stores the session and opens UIContainer so the next Login skips
 * the form, and a wrong password shows the server's message and stores no session.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import jallera.com.greenrec.Activities.Login;
import jallera.com.greenrec.Activities.UIContainer;
import jallera.com.greenrec.utils.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void termsCloseOnlyWhenTickedAndStayAccepted() throws Exception {
        // Clearing removes every terms key, including the isok that startBackend wrote, so Login
        // shows the terms dialog.
        context.getSharedPreferences("terms", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(Login.class).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        terms.findViewById(R.id.continue_btn).performClick();
        // Without the tick, continuing shows a message and the terms dialog stays open.
        assertEquals("Please accept the terms of service before you proceed!", awaitDialog(terms));
        assertTrue(terms.isShowing());

        ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
        terms.findViewById(R.id.continue_btn).performClick();
        assertFalse(terms.isShowing());

        // Counts the dialogs shown so far; the second Login adds none, which proves the acceptance
        // was saved.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(Login.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginStoresSessionThatSkipsTheFormNextTime() throws Exception {
        Login login = logIn("uma@test.example", "uma12345");

        // The reply arrives asynchronously, and Login finishes only after it has started
        // UIContainer.
        waitFor(login::isFinishing);
        assertEquals(UIContainer.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored session carries the server's id 2 and status user for this account.
        assertEquals(2, AppSession.getInstance(context).getUser().getId());
        assertEquals("user", AppSession.getInstance(context).getUser().getStatus());

        // With a session stored, the new Login finishes at once and goes straight to UIContainer.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(UIContainer.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        Login login = logIn("uma@test.example", "wrong-pass");
        assertEquals("Invalid password!", awaitDialog(null));
        // A failed login writes nothing, so the stored email stays absent.
        assertFalse(AppSession.getInstance(context).isLoggedIn());
    }

    /**
     * Fills both fields and taps login without waiting; callers wait for the outcome they expect.
     */
    private static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_input_email, email);
        type(login, R.id.login_input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
