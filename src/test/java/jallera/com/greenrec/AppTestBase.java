/*
 * Shared setup for the app's Robolectric tests. Before each test a new BackendServer is loaded
 * from test-data.tsv with a fresh temporary uploads directory and started on port 443; after each
 * test it is stopped. The helpers run the main looper until a condition holds, read the message of
 * the newest AppCompat AlertDialog, type into views and write a session through AppSession.
 */
package jallera.com.greenrec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import jallera.com.greenrec.Model.User;
import jallera.com.greenrec.utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in on the tests' own data, at the app's own address. */
public abstract class AppTestBase {

    protected BackendServer backend;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // A new server per test means data changed by one test, such as deleted requests, cannot
        // leak into the next.
        backend = new BackendServer(Paths.get("src/test/resources/test-data.tsv"), Files.createTempDirectory("uploads"));
        backend.start(443);
        // commit writes synchronously, so the activity built next in the test reads isok as false.
        context.getSharedPreferences("terms", Context.MODE_PRIVATE).edit().putBoolean("isok", false).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive there. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 seconds before the wait fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper, including replies that network threads
            // hand over to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is what ends the loop on timeout.
                fail("timed out");
            }
            // The short sleep gives background threads time to progress between passes.
            Thread.sleep(20);
        }
    }

    /** Waits for a message dialog of the app's (other than the one before) and gives its message. */
    protected static String awaitDialog(Dialog before) throws InterruptedException {
        // The instanceof test skips framework AlertDialogs such as the row menus, so only the
        // app's own message dialogs count; passing null accepts the first one found.
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void signIn(int id, String status) {
        // The status argument decides the admin or user view, and the non-null email makes
        // isLoggedIn true.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).userLogin(new User(id, "Name " + id, id + "@test.example", status, "Empty", "07", "Here"));
    }
}
