/*
 * Robolectric tests of the admin's actions on the request list. Each test signs in as admin, opens
 * UIContainer and waits until the first row is bound. It then works through a row's menu dialog or
 * its copy icon and checks the message dialog shown, the backend's stored requests and GreP
 * counts, the Firestore notification stored under the requester's device token, and the clipboard.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import jallera.com.greenrec.Activities.UIContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The h2000dp qualifier gives a very tall screen so every row is laid out; otherwise
 * findViewHolderForAdapterPosition would return null for rows below the fold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AdminActionsTest extends AppTestBase {

    private RecyclerView list;

    @Before
    public void openAdminList() throws Exception {
        // The session is written before the activity is built, because the screen reads it at
        // start to decide between the admin list and the user's own list.
        signIn(1, "admin");
        list = HistoryTest.awaitRows(Robolectric.buildActivity(UIContainer.class).setup().get());
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so this
        // throws NullPointerException for a removed or unbound row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and picks an action of its menu; gives the dialog that the action opens. */
    private AlertDialog choose(int position, int action) {
        // Tapping the card opens a list dialog of actions; the indices used in these tests are 0
        // to update and 2 to delete.
        row(position).findViewById(R.id.history_details_cardview).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(action);
        // After clickOnItem, the latest AlertDialog is the one the chosen action opened, not the
        // menu.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String notification(String token) {
        // Reads the msg field that the app stored in the Notifications document named by the
        // device token.
        return (String) FirebaseFirestore.getInstance().collection("Notifications").document(token).getData().get("msg");
    }

    @Test
    public void completingARequestUpdatesRowNotifiesDeviceAndAddsGrep() throws Exception {
        AlertDialog update = choose(0, 0);
        ((Spinner) update.findViewById(R.id.spinner)).setSelection(2);
        // Spinner selection callbacks are posted, so the looper has to run before the listener
        // copies the chosen status into the input field.
        shadowOf(Looper.getMainLooper()).idle();
        TextView input = update.findViewById(R.id.input);
        assertEquals("completed", input.getText().toString());
        // The field stays editable, and the status counts in any letter case.
        input.setText("Completed");
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Request status updated!", awaitDialog(null));
        // Completing a request awards one GreP, which the notification text below also states; the
        // count is updated asynchronously, so the test waits for it.
        waitFor(() -> backend.users.get(1).greps == 1);
        // "Completed" was typed, but lowercase is stored, which shows the status is normalized
        // before it is saved.
        assertEquals("completed", backend.requests.get(0).status);
        // The row's icon changes only after the list is bound again with the new status, so the
        // test polls for the drawable's resource id.
        waitFor(() -> shadowOf(((ImageView) row(0).findViewById(R.id.request_status_img)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_near_me_green);
        assertEquals("Your request status has changed to COMPLETED. You just earned one GreP! Thanks for using GreenRec!",
                notification("token-uma"));
    }

    @Test
    public void confirmingTheUnchangedStatusSendsNothing() throws Exception {
        // Row 2 already has the status processing, so confirming without changing anything must
        // send no update.
        AlertDialog update = choose(2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Nothing to update!", awaitDialog(null));
        assertEquals("processing", backend.requests.get(2).status);
    }

    @Test
    public void deletingTwoRowsInARowDeletesExactlyThose() throws Exception {
        // Captures row 1's view before row 0 is deleted, so the next actions use a view that still
        // shows the old binding.
        View below = row(1);
        choose(0, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Request deleted!", awaitDialog(null));
        // Keeps the first result dialog so that awaitDialog(first) waits for a new one and not
        // this one.
        android.app.Dialog first = ShadowDialog.getLatestDialog();

        // The row below is acted on before it is bound again.
        below.findViewById(R.id.copy_request_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The kept view still carries the Newspapers request, which was at position 1 before the
        // first delete.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Description: Newspapers"));
        below.findViewById(R.id.history_details_cardview).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Request deleted!", awaitDialog(first));
        assertEquals(1, backend.requests.size());
        // Only id 3 remains: the second delete hit the Newspapers request held by the stale view,
        // not whichever request moved into its position.
        assertEquals(3, backend.requests.get(0).id);
        assertEquals("Your request was deleted due to lack of information or invalid request type!", notification("token-uma"));
    }

    @Test
    public void copyIconPutsTheRequestOnTheClipboard() {
        row(0).findViewById(R.id.copy_request_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins label and value pairs with single spaces, in the order name,
        // location, phone, description and request time.
        assertEquals("Name: Uma User Location: Nakuru Phone: 0711000002 Description: Plastic bottles"
                        + " Request Time: 2026-12-01 09:30:00",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also shows a toast, read here from the shadow.
        assertEquals("Request copied to clipboard!", ShadowToast.getTextOfLatestToast());
    }
}
