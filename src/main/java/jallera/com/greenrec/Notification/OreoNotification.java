/*
 * Creates the app's notification channel on API 26 and later and hands out notification builders
 * bound to it. The constructor registers the channel twice under the same id: first with light,
 * vibration and lock-screen settings, then with a description. The system keeps one channel per
 * id, so the second call only updates the name and description. getOreoNotification must use the
 * same id string as the channel. getManager lazily caches the system NotificationManager, which
 * callers use to post the built notification.
 */
package jallera.com.greenrec.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import jallera.com.greenrec.R;

public class OreoNotification extends ContextWrapper {

    private NotificationManager notificationManager;

    public OreoNotification(Context base) {
        super(base);

        // Channels exist only from API 26, so older devices get no channel setup here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            setupChannels();
            createNotificationChannel();
        }
    }

    //Setup notification channel
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "jallera.com.greenrec";
            String channelName = "GREENREC";
            String channelDescription = "channel_desc";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            channel.setDescription(channelDescription);
            // This looks the manager up by class instead of through getManager, so the cached
            // field stays unset by this path.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setupChannels(){
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        //Create channel
        String channelId = "jallera.com.greenrec";
        String channelName = "GREENREC";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(false);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // The manager comes through getManager, so this first call also fills the cached field.
        getManager().createNotificationChannel(notificationChannel);

    }


    public NotificationManager getManager() {
        if(notificationManager==null)
        {
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getOreoNotification(String title, String body,
                                                    PendingIntent contentIntent, Uri soundUri){

        // On API 26 and later the channel's importance and sound decide how the notification
        // alerts, not setPriority and setSound here.
        return new Notification.Builder(getApplicationContext(), "jallera.com.greenrec")
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntent);
    }
}
