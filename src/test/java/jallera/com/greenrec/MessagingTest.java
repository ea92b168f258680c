/*
 * Checks that the messaging service posts a notification only when someone is signed in and the
 * notifications preference is on. It does not extend AppTestBase, so no backend runs; messages are
 * handed straight to onMessageReceived, and the count of posted notifications is read from
 * NotificationManager's shadow.
 */
package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import jallera.com.greenrec.Activities.UIContainer;
import jallera.com.greenrec.Service.GREENRECFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The host's part: delivers a data message to the app's messaging service. */
    private int deliver() {
        // The data payload carries title and message, and the message becomes the notification
        // text.
        Map<String, String> data = new HashMap<>();
        data.put("title", "GreenRec");
        data.put("message", "Your request status has changed to RECEIVED.");
        Robolectric.setupService(GREENRECFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
        // Returns how many notifications are posted in total so far, not just by this call.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void messageIsPostedOnlyWithNotificationsOnAndSomeoneSignedIn() {
        // Nobody is signed in yet, so nothing is posted.
        assertEquals(0, deliver());

        AppTestBase.signIn(2, "user");
        context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putBoolean("isnotificationsavailable", false).commit();
        // Signed in, but with the notifications preference off, nothing is posted either.
        assertEquals(0, deliver());

        context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putBoolean("isnotificationsavailable", true).commit();
        assertEquals(1, deliver());
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification uses the channel whose id is the package name.
        assertEquals("jallera.com.greenrec", posted.getChannelId());
        assertEquals("Your request status has changed to RECEIVED.", shadowOf(posted).getContentText().toString());
        // Tapping the notification opens UIContainer as an activity.
        assertEquals(UIContainer.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(posted.contentIntent).isActivity());
    }
}
