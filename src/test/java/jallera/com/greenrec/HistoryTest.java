/*
 * Robolectric tests of the history screen. They cover the list a user or an admin sees, the empty
 * and offline messages, the drawer and feedback menu item, and the admin's clear-all actions.
 * awaitRows is shared with AdminActionsTest, and it waits because rows only appear after the
 * backend replies.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import jallera.com.greenrec.Activities.FeedBack;
import jallera.com.greenrec.Activities.UIContainer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall h2000dp screen keeps all rows laid out, so each position has a bound holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView awaitRows(UIContainer screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.history_recyclerview);
        // Both conditions are needed: the adapter is set when the reply arrives, but row 0 is
        // bound only after a layout pass.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void userSeesOwnRequests() throws Exception {
        signIn(2, "user");
        RecyclerView list = awaitRows(Robolectric.buildActivity(UIContainer.class).setup().get());
        // User 2 owns three requests in the test data.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Description: Plastic bottles", text(row, R.id.history_description));
        assertTrue(text(row, R.id.time_of_request).endsWith("ago"));
    }

    @Test
    public void adminSeesEveryRequestWithBannersOnFirstAndLast() throws Exception {
        signIn(1, "admin");
        RecyclerView list = awaitRows(Robolectric.buildActivity(UIContainer.class).setup().get());
        // An extra idle runs any work still posted after row 0 is bound, before the other rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Name: Uma User", text(first, R.id.request_name));
        assertEquals("Location: Nakuru", text(first, R.id.request_location));
        // Of the three rows, the banner shows only on the first and last, positions 0 and 2, and
        // is gone on the middle one.
        assertEquals(View.VISIBLE, first.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void noHistoryAndNetworkFailureAreShown() throws Exception {
        // User 7 has no requests in the test data, so the empty message appears instead of a list.
        signIn(7, "user");
        UIContainer screen = Robolectric.buildActivity(UIContainer.class).setup().get();
        TextView message = screen.findViewById(R.id.no_history_textview);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No history found!", message.getText().toString());

        // With the server stopped the request fails, and the same text view shows
        // R.string.network_error.
        backend.stop();
        UIContainer offline = Robolectric.buildActivity(UIContainer.class).setup().get();
        TextView offlineMessage = offline.findViewById(R.id.no_history_textview);
        waitFor(() -> offlineMessage.getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.network_error), offlineMessage.getText().toString());
        // Restarted so the server is running again when stopBackend runs after the test.
        backend.start(443);
    }

    @Test
    public void homeIconOpensDrawerAndMenuOpensFeedback() throws Exception {
        signIn(2, "user");
        UIContainer screen = Robolectric.buildActivity(UIContainer.class).setup().get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames, so each step moves the clock 16 ms and calls computeScroll
        // to advance the drawer's slide; 60 steps cover about 960 ms.
        for (int frame = 0; frame < 60; frame++) {  // frames of the slide, as the renderer would draw them
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        shadowOf(screen).clickMenuItem(R.id.misc_feedback);
        // The menu item is handled by UIContainer.onOptionsItemSelected, which starts FeedBack.
        assertEquals(FeedBack.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminClearsAllGrepsAndRequests() throws Exception {
        // Starting from 5 makes the later check for 0 show that a real change took place.
        backend.users.get(1).greps = 5;
        signIn(1, "admin");
        UIContainer screen = Robolectric.buildActivity(UIContainer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.userhome_navigation_opener_include)).getMenu();
        // These two items are visible for an admin.
        assertTrue(menu.findItem(R.id.misc_clear_all_greps).isVisible() && menu.findItem(R.id.misc_clear_all_requests).isVisible());
        shadowOf(screen).clickMenuItem(R.id.misc_clear_all_greps);
        // Each clear-all action first asks for confirmation, and the positive button sends the
        // request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("All GrePs deleted successfully!", awaitDialog(confirm));
        assertEquals(0, backend.users.get(1).greps);

        shadowOf(screen).clickMenuItem(R.id.misc_clear_all_requests);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("All requests deleted successfully!", awaitDialog(confirm));
        assertTrue(backend.requests.isEmpty());
    }
}
