/*
 * Checks the feedback screen: sending with nothing entered is refused with a message, sending a
 * rating and text reaches the backend in a fixed format, and the home item finishes the screen.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.RatingBar;

import jallera.com.greenrec.Activities.FeedBack;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppTestBase {

    @Test
    public void untouchedPromptIsRefusedAndFeedbackIsSent() throws Exception {
        FeedBack screen = Robolectric.buildActivity(FeedBack.class).setup().get();
        screen.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals("Please enter your feedback!", awaitDialog(null));
        // Kept so that the next awaitDialog waits for the new dialog and not this one.
        Dialog refused = ShadowDialog.getLatestDialog();

        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        type(screen, R.id.feedback_input, "Quick \"pick-up\"");
        screen.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals("Thank you! Your feedback has been sent.", awaitDialog(refused));
        // The rating 4 is sent as "4.0", followed by a colon and the text, with each double quote
        // replaced by a space: Quick "pick-up" becomes "Quick  pick-up ".
        assertEquals(Arrays.asList("4.0: Quick  pick-up "), backend.feedback);

        // The home item finishes the activity instead of starting a new one.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
